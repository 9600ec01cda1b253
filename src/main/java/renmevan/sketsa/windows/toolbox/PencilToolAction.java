package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.PencilTool;

import org.openide.util.NbBundle;

public class PencilToolAction extends AbstractToolAction
{
   /**
    * Each action owns a single PencilTool, which is installed on the active canvas when the action
    * runs.
    */
   public PencilToolAction()
   {
      this.tool = new PencilTool();
   }

   /**
    * The human presentable name of the action. This should be
    * presented as an item in a menu.
    * @return the name of the action
    */
   @Override
   public String getName()
   {
      return NbBundle.getMessage(PencilToolAction.class, "CTL_PencilToolAction");
   }

   /**
    * NbBundle throws if this key is missing.
    */
   protected String iconResource()
   {
      return NbBundle.getMessage(PencilToolAction.class, "ICON_PencilToolAction");
   }
}
