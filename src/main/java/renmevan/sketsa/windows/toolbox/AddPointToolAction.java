package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.point.AddPointTool;

import org.openide.util.NbBundle;

/**
 * Add Point Tool Action
 */
public class AddPointToolAction extends AbstractToolAction
{

   /**
    * Each action owns a single AddPointTool, which is installed on the active canvas when the
    * action runs.
    */
   public AddPointToolAction()
   {
      this.tool = new AddPointTool();
   }

   /**
    * The human presentable name of the action.
    * @return the name of the action
    */
   @Override
   public String getName()
   {
      return NbBundle.getMessage(AddPointToolAction.class, "CTL_AddPointToolAction");
   }

   /**
    * NbBundle throws if this key is missing from the bundle.
    */
   protected String iconResource()
   {
      return NbBundle.getMessage(AddPointToolAction.class, "ICON_AddPointToolAction");
   }
}
