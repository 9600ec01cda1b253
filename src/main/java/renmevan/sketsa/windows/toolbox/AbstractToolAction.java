/*
 * Base for the toolbox actions, each of which stores one Tool in the tool field from its
 * constructor. setSVGEditorCookie records the editor to act on, and actionPerformed installs the
 * stored tool on that editor's vector canvas.
 */
package renmevan.sketsa.windows.toolbox;

import java.awt.event.ActionEvent;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.tool.Tool;
import renmevan.sketsa.cookies.SVGEditorCookie;

import org.openide.ErrorManager;
import org.openide.util.HelpCtx;
import org.openide.util.actions.BooleanStateAction;

/**
 * Tool Action
 */
public abstract class AbstractToolAction extends BooleanStateAction
{
   /**
    * The HelpCtx associated with this action.
    * @return the help context for this action
    */
   @Override
   public HelpCtx getHelpCtx()
   {
      return HelpCtx.DEFAULT_HELP;
   }
   /** The current instance of SVGEditorCookie */
   protected SVGEditorCookie editorCookie;

   /**
    * Replacing a previous editor clears the tool on the old canvas. With no previous editor,
    * endTool is called on this action's tool instead. The new value may be null, which makes later
    * actions do nothing.
    */
   public void setSVGEditorCookie(SVGEditorCookie editorCookie)
   {
      SVGEditorCookie oldEditorCookie = this.editorCookie;
      this.editorCookie = editorCookie;
      if (oldEditorCookie != null)
      {
         /** disable */
         VectorCanvas canvas = oldEditorCookie.getVectorCanvas();
         canvas.setTool(null);
      }
      else
      {
         if (tool != null)
         {
            tool.endTool();
         }
      }
   }
   protected Tool tool;

   protected Tool getTool()
   {
      return tool;
   }

   @Override
   public void actionPerformed(ActionEvent evt)
   {
      // No editor is known yet, so the action is ignored silently.
      if (editorCookie == null)
      {
         return;
      }
      if (tool == null)
      {
         // A subclass that set no tool is reported through ErrorManager, and the canvas is left
         // unchanged.
         ErrorManager.getDefault().notify(ErrorManager.EXCEPTION,
                 new RuntimeException("Tool can't be null"));
         return;
      }
      VectorCanvas canvas = editorCookie.getVectorCanvas();
      canvas.setTool(tool);
   }
}
