package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.EllipseTool;

import org.openide.util.NbBundle;

public class EllipseToolAction extends AbstractToolAction
{

   /**
    * Each action owns a single EllipseTool, which is installed on the active canvas when the
    * action runs.
    */
   public EllipseToolAction()
   {
      this.tool = new EllipseTool();
   }

   /**
    * The human presentable name of the action. This should be
    * presented as an item in a menu.
    * @return the name of the action
    */
   @Override
   public String getName()
   {
      return NbBundle.getMessage(EllipseToolAction.class, "CTL_EllipseToolAction");
   }

   /**
    * NbBundle throws if this key is missing from the bundle.
    */
   protected String iconResource()
   {
      return NbBundle.getMessage(EllipseToolAction.class, "ICON_EllipseToolAction");
   }
}
