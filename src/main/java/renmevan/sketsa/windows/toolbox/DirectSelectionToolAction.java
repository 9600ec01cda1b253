package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.DirectSelectionTool;

import org.openide.util.NbBundle;

public class DirectSelectionToolAction extends AbstractToolAction
{
   /**
    * One DirectSelectionTool is created per action and reused for every editor this action is
    * bound to.
    */
   public DirectSelectionToolAction()
   {
      this.tool = new DirectSelectionTool();
   }

   /**
    * The human presentable name of the action.
    * @return the name of the action
    */
   @Override
   public String getName()
   {
      return NbBundle.getMessage(DirectSelectionToolAction.class, "CTL_DirectSelectionToolAction");
   }

   /**
    * The icon path comes from the bundle, so this key must exist there.
    */
   protected String iconResource()
   {
      return NbBundle.getMessage(DirectSelectionToolAction.class, "ICON_DirectSelectionToolAction");
   }
}
