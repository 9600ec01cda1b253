package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.DefaultSelectionTool;

import org.openide.util.NbBundle;

public class DefaultSelectionToolAction extends AbstractToolAction
{
   /**
    * One DefaultSelectionTool is created per action and reused for every editor this action is
    * bound to.
    */
   public DefaultSelectionToolAction()
   {
      this.tool = new DefaultSelectionTool();
   }

   /**
    * The human presentable name of the action. This should be
    * presented as an item in a menu.
    * @return the name of the action
    */
   @Override
   public String getName()
   {
      return NbBundle.getMessage(DefaultSelectionToolAction.class, "CTL_DefaultSelectionToolAction");
   }

   /**
    * The icon path comes from the bundle, so this key must exist there.
    */
   protected String iconResource()
   {
      return NbBundle.getMessage(DefaultSelectionToolAction.class, "ICON_DefaultSelectionToolAction");
   }
}
