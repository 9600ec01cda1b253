package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.PolyTool;

import org.openide.util.NbBundle;

/**
 * Polygon Tool Action
 */
public class PolyToolAction extends AbstractToolAction
{

   /**
    * One PolyTool instance is reused across every run of this action.
    */
   public PolyToolAction()
   {
      this.tool = new PolyTool();
   }

   /**
    * The human presentable name of the action.
    * @return the name of the action
    */
   @Override
   public String getName()
   {
      return NbBundle.getMessage(PolyToolAction.class, "CTL_PolyToolAction");
   }

   /**
    * NbBundle throws if this key is missing from the bundle.
    */
   protected String iconResource()
   {
      return NbBundle.getMessage(PolyToolAction.class, "ICON_PolyToolAction");
   }
}
