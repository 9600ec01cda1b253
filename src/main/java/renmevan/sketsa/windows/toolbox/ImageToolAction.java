package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.ImageTool;

import org.openide.util.NbBundle;

public class ImageToolAction extends AbstractToolAction
{

   /**
    * One ImageTool instance is reused across every run of this action.
    */
   public ImageToolAction()
   {
      this.tool = new ImageTool();
   }

   /**
    * The human presentable name of the action.
    * @return the name of the action
    */
   @Override
   public String getName()
   {
      return NbBundle.getMessage(ImageToolAction.class, "CTL_ImageToolAction");
   }

   /**
    * NbBundle throws if this key is missing from the bundle.
    */
   protected String iconResource()
   {
      return NbBundle.getMessage(ImageToolAction.class, "ICON_ImageToolAction");
   }
}
