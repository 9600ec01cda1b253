package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.ScaleTool;

import org.openide.util.NbBundle;

public class ScaleToolAction extends AbstractToolAction
{
   /**
    * Each action owns a single ScaleTool, which is installed on the active canvas when the action
    * runs.
    */
   public ScaleToolAction()
   {
      this.tool = new ScaleTool();
   }

   /**
    * The human presentable name of the action. This should be
    * presented as an item in a menu.
    * @return the name of the action
    */
   @Override
   public String getName()
   {
      return NbBundle.getMessage(ScaleToolAction.class, "CTL_ScaleToolAction");
   }

   /**
    * NbBundle throws if this key is missing.
    */
   protected String iconResource()
   {
      return NbBundle.getMessage(ScaleToolAction.class, "ICON_ScaleToolAction");
   }
}
