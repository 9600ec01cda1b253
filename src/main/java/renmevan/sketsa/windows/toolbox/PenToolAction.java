package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.PenTool;

import org.openide.util.NbBundle;

public class PenToolAction extends AbstractToolAction
{
   /**
    * One PenTool instance is reused across every run of this action.
    */
   public PenToolAction()
   {
      this.tool = new PenTool();
   }

   /**
    * The human presentable name of the action. This should be
    * presented as an item in a menu.
    * @return the name of the action
    */
   @Override
   public String getName()
   {
      return NbBundle.getMessage(PenToolAction.class, "CTL_PenToolAction");
   }

   /**
    * NbBundle throws if this key is missing from the bundle.
    */
   protected String iconResource()
   {
      return NbBundle.getMessage(PenToolAction.class, "ICON_PenToolAction");
   }
}
