package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.TextTool;

import org.openide.util.NbBundle;

public class TextToolAction extends AbstractToolAction
{

   /**
    * Each action owns a single TextTool, which is installed on the active canvas when the action
    * runs.
    */
   public TextToolAction()
   {
      this.tool = new TextTool();
   }

   /**
    * The human presentable name of the action. This should be
    * presented as an item in a menu.
    * @return the name of the action
    */
   @Override
   public String getName()
   {
      return NbBundle.getMessage(TextToolAction.class, "CTL_TextToolAction");
   }

   /**
    * NbBundle throws if this key is missing.
    */
   protected String iconResource()
   {
      return NbBundle.getMessage(TextToolAction.class, "ICON_TextToolAction");
   }
}
