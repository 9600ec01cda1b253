package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.point.MovePointTool;

import org.openide.util.NbBundle;

/**
 * Move a point tool action
 */
public class MovePointToolAction extends AbstractToolAction
{

   /**
    * Each action owns a single MovePointTool, which is installed on the active canvas when the
    * action runs.
    */
   public MovePointToolAction()
   {
      this.tool = new MovePointTool();
   }

   /**
    * The human presentable name of the action. This should be
    * presented as an item in a menu.
    * @return the name of the action
    */
   @Override
   public String getName()
   {
      return NbBundle.getMessage(MovePointToolAction.class, "CTL_MovePointToolAction");
   }

   /**
    * The icon path comes from the bundle, so this key must exist there.
    */
   protected String iconResource()
   {
      return NbBundle.getMessage(MovePointToolAction.class, "ICON_MovePointToolAction");
   }
}
