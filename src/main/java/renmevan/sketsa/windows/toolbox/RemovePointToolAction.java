package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.point.RemovePointTool;

import org.openide.util.NbBundle;

public class RemovePointToolAction extends AbstractToolAction
{

   /**
    * Each action owns a single RemovePointTool, which is installed on the active canvas when the
    * action runs.
    */
   public RemovePointToolAction()
   {
      this.tool = new RemovePointTool();
   }

   /**
    * The human presentable name of the action. This should be
    * presented as an item in a menu.
    * @return the name of the action
    */
   @Override
   public String getName()
   {
      return NbBundle.getMessage(RemovePointToolAction.class, "CTL_RemovePointToolAction");
   }

   /**
    * NbBundle throws if this key is missing.
    */
   protected String iconResource()
   {
      return NbBundle.getMessage(RemovePointToolAction.class, "ICON_RemovePointToolAction");
   }
}
