package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.LineTool;

import org.openide.util.NbBundle;

/**
 * Line Tool Action
 */
public class LineToolAction extends AbstractToolAction
{

   /**
    * One LineTool instance is reused across every run of this action.
    */
   public LineToolAction()
   {
      this.tool = new LineTool();
   }

   /**
    * The human presentable name of the action.
    * @return the name of the action
    */
   @Override
   public String getName()
   {
      return NbBundle.getMessage(LineToolAction.class, "CTL_LineToolAction");
   }

   /**
    * The icon path comes from the bundle, so this key must exist there.
    */
   protected String iconResource()
   {
      return NbBundle.getMessage(LineToolAction.class, "ICON_LineToolAction");
   }
}
