package renmevan.sketsa.canvas.tool;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.text.TextCaret;
import renmevan.sketsa.canvas.text.TextEditor;
import renmevan.sketsa.undo.DOMUndoManager;

import org.w3c.dom.Text;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGTSpanElement;
import org.w3c.dom.svg.SVGTextElement;

/** Text Tool
 * 
 */
public class TextTool extends AbstractTool {
    /**
     * The last release point in canvas pixels, snapped when snapping is on. createSVGElement
     * converts it to user space.
     */
    private VectorCanvas canvas;
    private int x, y;
    /**
     * New text elements start with this text, fully selected after startEdit. Its length sets the
     * selection end.
     */
    private String initialText = "here is the text ";
     
    /** Paints some visual cues (if any) to show what
     * the tool's intent/action is.
     * @param g2d the Graphics2D
     */
    @Override
    public void paint(Graphics2D g2d) {
    }
    
    @Override
    public void setVectorCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }
    
    /** Called when this tool become active */
    @Override
    public void startTool() {
        // Any edit in progress is stopped before the tool takes over.
        canvas.getTextEditor().stopEdit();
        canvas.getCanvasSelection().setEnabledVisible(false, false, false);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        fireMessageReceived(0, "Text tool");
    }

    /** Called when this tool is no longer active */
    @Override
    public void endTool() {
        // endTool can run before a canvas has been set.
        if (canvas != null) {
            canvas.getTextEditor().stopEdit();
            canvas.getTextEditor().setSVGTextElement(null);
        }
    }
    
    /**
     * Creates SVGTextElement 
     */
    private SVGElement createSVGElement() {
        CanvasModel model = canvas.getModel();
        SVGDocument svgDocument = model.getSVGDocument();
        String svgNS = "http://www.w3.org/2000/svg";
        SVGElement element = (SVGElement)svgDocument.createElementNS(svgNS, "text");
        
        // we need to set the position in user space
        double srcPts[] = new double[2];
        double dstPts[] = new double[2];
        
        srcPts[0] = x;
        srcPts[1] = y;
        
        // The inverse of the canvas transform takes the click point into document user space for
        // the x and y attributes.
        AffineTransform at = canvas.getTransform(true);
        
        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException ignore) {
        }
        at.transform(srcPts, 0, dstPts, 0, 1);

        element.setAttributeNS(null, "x", Float.toString((float)dstPts[0]));
        element.setAttributeNS(null, "y", Float.toString((float)dstPts[1]));
        
        Text text = svgDocument.createTextNode(initialText);
        SVGTSpanElement tspan = (SVGTSpanElement)svgDocument.createElementNS(svgNS, "tspan");
        // xml:space preserve keeps the initial text's trailing space from being collapsed.
        tspan.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:space", "preserve");
        tspan.appendChild(text);
        element.appendChild(tspan);
        return element;        
    }
        
    /** Invoked when the mouse button has been clicked (pressed and released) on a component.
     * @param evt the MouseEvent
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        
        TextEditor editor = canvas.getTextEditor();
        // Mouse and key events reach the editor only while it is editing; otherwise they are
        // ignored.
        if (editor.isEditable()) {
            editor.mouseClicked(evt);
        }
    }
    
    /** Invoked when a mouse button has been pressed on a component.
     * @param evt the MouseEvent
     */
    @Override
    public void mousePressed(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        
        TextEditor editor = canvas.getTextEditor();
        if (editor.isEditable()) {
            editor.mousePressed(evt);
        }
    }
    
    /** Invoked when a mouse button has been released on a component.
     * @param evt the MouseEvent
     */
    @Override
    public void mouseReleased(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        
        TextEditor editor = canvas.getTextEditor();
        if (editor.isEditable()) {
            // A release during editing belongs to the editor and does not place or pick text.
            editor.mouseReleased(evt);
            return;
        }

        x = evt.getX(); y = evt.getY();
        
        // check to see whether we need to snap to grid
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            x = gridSize * Math.round((float)x/gridSize);
            y = gridSize * Math.round((float)y/gridSize); 
        }

        boolean newText = false;
        // The hit test uses the raw event point, not the snapped x and y.
        SVGTextElement element = CanvasUtilities.getSVGTextElementAt(canvas, evt.getPoint());
        
        CanvasModel model = canvas.getModel();
        
        // With no text under the pointer, a new element is appended as one undoable step. The
        // refresh follows so the canvas reflects it before editing starts.
        if (element == null) {
            element = (SVGTextElement)createSVGElement();
            DOMUndoManager undoManager = canvas.getUndoManager();
            undoManager.start("Insert Text");
            try {
                model.appendChild(element);
                newText = true;
            } finally {
                undoManager.end();
            }
            canvas.refresh();
        }

        // The element is given to the editor and made the only selection before editing starts.
        editor.setSVGTextElement(element);
        List<SVGElement> selectionList = new ArrayList<SVGElement>(1);
        selectionList.add(element);
        canvas.getCanvasSelection().setSelectionList(selectionList);

        editor.startEdit();
        
        // Only new text gets its placeholder selected: dot 0, then moveDot to its length, so
        // typing replaces it.
        if (newText) {
            int length = initialText.length();
            TextCaret caret = editor.getCaret();
            caret.setDot(0);
            caret.moveDot(length);
        }

    }
    
    /** Invoked when a mouse button is pressed on a component 
     * and then dragged.  <code>MOUSE_DRAGGED</code> events
     * will continue to be delivered to the component
     * where the drag originated until the mouse button is
     * released (regardless of whether the mouse position is
     * within the bounds of the component).
     * @param evt the MouseEvent
     */
    @Override
    public void mouseDragged(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        
        TextEditor editor = canvas.getTextEditor();
        if (editor.isEditable()) {
            editor.mouseDragged(evt);
        }
    }
    
    /** Invoked when a key has been typed. */
    @Override
    public void keyTyped(KeyEvent evt) {
        TextEditor editor = canvas.getTextEditor();
        if (editor.isEditable()) {
            editor.keyTyped(evt);
        }
    }

    /** Invoked when a key has been pressed. */
    @Override
    public void keyPressed(KeyEvent evt) {
        TextEditor editor = canvas.getTextEditor();
        if (editor.isEditable()) {
            editor.keyPressed(evt);
        }
    }
    
    /** Invoked when a key has been released. */
    @Override
    public void keyReleased(KeyEvent evt) {
        TextEditor editor = canvas.getTextEditor();
        if (editor.isEditable()) {
            editor.keyReleased(evt);
        }
    }
}
