package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.RectangleTool;

import org.openide.util.NbBundle;

public class RectangleToolAction extends AbstractToolAction
{

   /**
    * Each action owns a single RectangleTool, which is installed on the active canvas when the
    * action runs.
    */
   public RectangleToolAction()
   {
      this.tool = new RectangleTool();
   }

   /**
    * The human presentable name of the action. This should be
    * presented as an item in a menu.
    * @return the name of the action
    */
   @Override
   public String getName()
   {
      return NbBundle.getMessage(RectangleToolAction.class, "CTL_RectangleToolAction");
   }

   /**
    * NbBundle throws if this key is missing.
    */
   protected String iconResource()
   {
      return NbBundle.getMessage(RectangleToolAction.class, "ICON_RectangleToolAction");
   }
}
