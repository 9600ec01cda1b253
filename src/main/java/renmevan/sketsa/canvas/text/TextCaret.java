/*
 * Draws a blinking caret and a selection highlight over a Batik TextNode shown in a VectorCanvas,
 * and reports each caret move to CaretListeners. prepareCaret must come first, since setDot,
 * moveDot and paint all use the canvas and text node it stores. setDot places the caret and
 * collapses the selection, while moveDot moves only dot, so the range runs from the fixed mark to
 * it. Shapes are kept in document coordinates and mapped through the canvas transform when painted
 * or damaged. A Swing Timer repaints the caret area, and paint flips blinkVisible on each call to
 * make it blink.
 */
package renmevan.sketsa.canvas.text;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;

import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.EventListenerList;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.event.TextCaretEvent;

import org.apache.batik.gvt.TextNode;
import org.apache.batik.gvt.text.Mark;

/**
 * Caret for text selection 
 */
public class TextCaret {

    private VectorCanvas canvas;
    private TextNode textNode;
    private Timer blinker;
    /**
     * Blink interval in milliseconds; only read when the constructor builds the timer.
     */
    private int rate = 500; // 500 ms
    /**
     * dot is the moving end and mark the anchor; equal values mean no selection.
     */
    private int dot, mark;
    /**
     * Marker before the anchor character, set only by setDot and reused as the selection start by
     * moveDot.
     */
    private Mark marker1;
    private Mark marker2;
    private int thickness = 2;
    /**
     * Highlight of the single character at dot, used as the caret block; starts as an empty path
     * so its bounds can be read before any placement.
     */
    private Shape caretShape = new GeneralPath();
    /**
     * Selection shape in document coordinates, or null when dot equals mark.
     */
    private Shape selectionHighlight;
    private Color caretColor = Color.BLACK;

    private Color selectionBackground = new Color(100, 100, 255, 100);
    private BlinkHandler blinkHandler;
    /**
     * Whether the next paint draws the caret; paint inverts it on each call.
     */
    private boolean blinkVisible = false;    
    private EventListenerList listenerList = new EventListenerList();
        
    public TextCaret() {        
        blinkHandler = new BlinkHandler();
        blinker = new Timer(rate, blinkHandler);
        
        // Use the same selection color as used by TextArea/TextField
        Color col = UIManager.getColor("textHighlight");
        // Keeps the look-and-feel highlight hue but at alpha 128 of 255, so the selection is drawn
        // translucently over the text.
        selectionBackground = new Color(col.getRed(), col.getGreen(), col.getBlue(), 128);
    }
    
    /**
     * Repaints the caret's canvas area by mapping caretShape through the canvas transform and
     * padding its bounds by 2 pixels on every side, e.g. bounds (10.7, 5.2, 2, 12) give repaint(8,
     * 3, 6, 16); any failure reading the transform skips the repaint.
     */
    protected final synchronized void repaint() {
        if (canvas != null) {
            AffineTransform at;
            try {
                at = canvas.getTransform();
            } catch (Exception ex) {
                return;
            }    
            Shape shape = at.createTransformedShape(caretShape); 
            Rectangle2D rect = shape.getBounds2D();
            canvas.repaint((int) rect.getX() - 2, (int) rect.getY() - 2, (int) rect.getWidth() + 4, (int) rect.getHeight() + 4);
        }
    }
    
    /**
     * Expects bounds already in canvas coordinates and pads them by 2 pixels like repaint; null is
     * ignored.
     */
    protected synchronized void damage(Rectangle2D r) {
        if (r == null)
            return;
        canvas.repaint((int) r.getX() - 2, (int) r.getY() - 2, (int) r.getWidth() + 4, (int) r.getHeight() + 4);
        
    }

    /** Damages the canvas area of a shape in document coordinates; null damages nothing. */
    private void damageTransformed(Shape shape) {
        if (shape != null) {
            damage(canvas.getTransform().createTransformedShape(shape).getBounds2D());
        }
    }

    /**
     * Because blinkVisible flips on every call, the caret is filled on every other paint,
     * whichever call caused it; the selection is drawn beneath it, and the paint, stroke and
     * antialiasing hint are put back afterwards.
     */
    public void paint(Graphics2D g2d) {
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        
        // Enable aa 
        Object oldAntiAlias = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        AffineTransform at = canvas.getTransform();
        
        // Draw selection first, and then caret
        if (dot != mark && selectionHighlight != null) {
            Shape shape = at.createTransformedShape(selectionHighlight);
            g2d.setPaint(selectionBackground);
            g2d.fill(shape); 
        }
        
        if (blinkVisible) {
            Shape shape = at.createTransformedShape(caretShape);
            g2d.setPaint(caretColor);
            g2d.fill(shape); 
            blinkVisible = false;
        } else {
            blinkVisible = true;
        }
        
        // Restore state
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntiAlias);
        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
    }
        
    /**
     * Adds a listener the caret events.
     *
     * @param listener the listener
     */
    public void addCaretListener(CaretListener listener) {
        listenerList.add(CaretListener.class, listener);
    }

    /**
     * Removes a listener from the caret events.
     *
     * @param listener the listener
     */
    public void removeCaretListener(CaretListener listener) {
        listenerList.remove(CaretListener.class, listener);
    }

    
    /**
     * Called when the caret position is updated.
     */
    protected void fireCaretUpdate() {
        // EventListenerList stores class and listener in alternating slots, so the loop walks
        // pairs from the end and the most recently added listener hears first; all listeners share
        // one event.
        Object[] listeners = listenerList.getListenerList();
        CaretEvent event = new TextCaretEvent(this, dot, mark);
        // notify listener
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CaretListener.class) {
                ((CaretListener) listeners[i + 1]).caretUpdate(event);
            }
        }
    }
    
    /**
     * Binds the caret to a canvas and text node, then places it with setDot; call this before any
     * other placement or paint.
     */
    public void prepareCaret(VectorCanvas canvas, TextNode textNode, int dot) {
        this.canvas = canvas;
        this.textNode = textNode;
        setDot(dot);
    }
    
    /**
     * Starting only arms the timer; stopping also clears blinkVisible and repaints, so the next
     * paint skips the caret.
     */
    public void setVisible(boolean visible) {
        if (visible) {            
            blinker.start();
        } else {
            blinker.stop();
            blinkVisible = false;
            repaint();
        }                 
    }
    
    /**
     * Places the caret at a clamped position with both markers on that character, drops any
     * selection and damages where the old one was, then notifies listeners.
     */
    public void setDot(int dot) {
        dot = setCaretPosition(dot);
        this.dot = dot;
        this.mark = dot;
        this.marker1 = textNode.getMarkerForChar(dot, true);
        this.marker2 = textNode.getMarkerForChar(dot, false);
        Shape oldSelectionHighlight = selectionHighlight;
        selectionHighlight = null; // dot == mark;
        damageTransformed(oldSelectionHighlight);
        fireCaretUpdate();
    }
    
    public void moveDot(int dot) {
        dot = setCaretPosition(dot);
        this.dot = dot;
        // end marker is taken at the character before dot
        this.marker2 = textNode.getMarkerForChar((dot - 1) > 0 ? (dot - 1) : dot, false);
        Shape oldSelectionHighlight = selectionHighlight;
        // setCaretPosition above has just set the node's selection to one character, so the range
        // from marker1 to marker2 is set again before its highlight is read.
        if (dot != mark) {
            textNode.setSelection(marker1, marker2);
            // kept in document coordinates, as caretShape is; paint transforms it
            selectionHighlight = textNode.getHighlightShape();
            damageTransformed(selectionHighlight);
        } else {
            selectionHighlight = null;
        }
        // Damaging the old highlight as well clears the part that a new, shorter selection no
        // longer covers.
        damageTransformed(oldSelectionHighlight);
        fireCaretUpdate();
    }
    
    /**
     * setCaretPosition yields -1 when the iterator's end index is 0, which this reports as 0.
     */
    public int getDot() {
        if (dot < 0) {
            return 0;
        } else {
            return dot;
        } 
    }
    
    @Deprecated
    public void setMark(int mark) {
        // Changes only the anchor, with no markers, highlight or listener notification, so marker1
        // keeps the old anchor.
        this.mark = mark;    
    }
    
    public int getMark() {
        if (mark < 0 ) {
            return 0;
        } else {
            return mark;
        }
    }
    
    /**
     * Internally set caret position without alter the selection
     */
    protected int setCaretPosition(int dot) {
        // Clamps to the range 0 to end index minus 1, e.g. end index 10 turns 15 into 9 and -3
        // into 0, then rebuilds caretShape, repainting the new area and damaging the old one; with
        // no iterator it returns 0 and changes nothing. createCaretShape leaves the node's
        // selection on the character at dot.
        AttributedCharacterIterator aci = this.textNode.getAttributedCharacterIterator();
        if (aci == null) {
            return 0;
        }
        
        if (dot < 0) {
            dot = 0;
        } else if (dot >= aci.getEndIndex()) {
            dot = aci.getEndIndex() - 1;
        }
        Rectangle2D oldR = caretShape.getBounds2D();
        caretShape = createCaretShape(dot);
        repaint();        
        damageTransformed(oldR);  
        return dot;
    }
    
    /**
     * Builds the caret as the node's highlight for a one-character selection at dot, leaving that
     * selection set on the node.
     */
    private Shape createCaretShape(int dot) {
        this.textNode.getAttributedCharacterIterator();
        Mark marker1 = textNode.getMarkerForChar(dot, true);
        Mark marker2 = textNode.getMarkerForChar(dot, false);
        textNode.setSelection(marker1, marker2);
        Shape shape = textNode.getHighlightShape();
        return shape;
    }

    /**
     * Each timer tick repaints the caret area, and paint's toggle then makes the caret appear on
     * alternate ticks.
     */
    protected class BlinkHandler implements ActionListener {
                        
        /**
         * Called when the timer fires.
         */
        public void actionPerformed(ActionEvent evt) {
            TextCaret.this.repaint();
        }
    }
}
