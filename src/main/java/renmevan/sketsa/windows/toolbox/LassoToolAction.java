package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.LassoTool;

import org.openide.util.NbBundle;

public class LassoToolAction extends AbstractToolAction
{
   /**
    * One LassoTool instance is reused across every run of this action.
    */
   public LassoToolAction()
   {
      this.tool = new LassoTool();
   }
   
   /**
    * The human presentable name of the action.
    * @return the name of the action
    */
   @Override
   public String getName()
   {
      return NbBundle.getMessage(LassoToolAction.class, "CTL_LassoToolAction");
   }
   
   /**
    * The icon path comes from the bundle, so this key must exist there.
    */
   protected String iconResource()
   {
      return NbBundle.getMessage(LassoToolAction.class, "ICON_LassoToolAction");
   }
}
