package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.RotateTool;

import org.openide.util.NbBundle;

public class RotateToolAction extends AbstractToolAction
{
   /**
    * Each action owns a single RotateTool, which is installed on the active canvas when the action
    * runs.
    */
   public RotateToolAction()
   {
      this.tool = new RotateTool();
   }

   /**
    * The human presentable name of the action. This should be
    * presented as an item in a menu.
    * @return the name of the action
    */
   @Override
   public String getName()
   {
      return NbBundle.getMessage(RotateToolAction.class, "CTL_RotateToolAction");
   }

   /**
    * NbBundle throws if this key is missing.
    */
   protected String iconResource()
   {
      return NbBundle.getMessage(RotateToolAction.class, "ICON_RotateToolAction");
   }
}
