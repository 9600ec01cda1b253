package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.PanTool;

import org.openide.util.NbBundle;

public class PanToolAction extends AbstractToolAction
{

   /**
    * One PanTool instance is reused across every run of this action.
    */
   public PanToolAction()
   {
      this.tool = new PanTool();
   }

   /**
    * The human presentable name of the action. This should be
    * presented as an item in a menu.
    * @return the name of the action
    */
   @Override
   public String getName()
   {
      return NbBundle.getMessage(PanToolAction.class, "CTL_PanToolAction");
   }

   /**
    * The icon path comes from the bundle, so this key must exist there.
    */
   protected String iconResource()
   {
      return NbBundle.getMessage(PanToolAction.class, "ICON_PanToolAction");
   }
}
