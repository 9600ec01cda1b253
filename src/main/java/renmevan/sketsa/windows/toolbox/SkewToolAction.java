package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.SkewTool;

import org.openide.util.NbBundle;

public class SkewToolAction extends AbstractToolAction
{
   /**
    * Each action owns a single SkewTool, which is installed on the active canvas when the action
    * runs.
    */
   public SkewToolAction()
   {
      this.tool = new SkewTool();
   }

   /**
    * The human presentable name of the action. This should be
    * presented as an item in a menu.
    * @return the name of the action
    */
   @Override
   public String getName()
   {
      return NbBundle.getMessage(SkewToolAction.class, "CTL_SkewToolAction");
   }

   /**
    * NbBundle throws if this key is missing.
    */
   protected String iconResource()
   {
      return NbBundle.getMessage(SkewToolAction.class, "ICON_SkewToolAction");
   }
}
