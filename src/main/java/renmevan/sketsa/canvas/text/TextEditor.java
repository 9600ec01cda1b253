/*
 * Edits the text of an SVG text element in place on a VectorCanvas. Key and mouse events from the
 * canvas move a TextCaret and edit a TextDocument. The document reports inserts, removals and
 * changes back through a listener registered in the constructor, and each of those handlers
 * repaints the union of the previous and new screen bounds of the element's graphics node. Caret
 * moves select the SVG element under the caret on the canvas. The canvas must be set, then the
 * element, before startEdit, which reads the element from the document and its graphics node from
 * the canvas model; stopEdit hands the whole element back to the canvas selection and clears it.
 */
package renmevan.sketsa.canvas.text;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.event.TextAdapter;
import renmevan.sketsa.canvas.event.TextEvent;
import renmevan.sketsa.canvas.event.TextListener;

import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.gvt.TextNode;
import org.apache.batik.gvt.renderer.StrokingTextPainter;
import org.apache.batik.gvt.text.TextHit;
import org.apache.batik.gvt.text.TextSpanLayout;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGTextElement;

public class TextEditor {
    private VectorCanvas canvas;
    private TextNode textNode;
    private Shape selectionHighlight;
    private boolean editable;
    /**
     * Pointer positions in canvas component coordinates, before the inverse canvas transform is
     * applied.
     */
    private int startX, startY;
    private int newX, newY;
    /**
     * Last known device-space bounds of the edited element's graphics node; each text update
     * unions it with the new bounds to form the repaint area, then replaces it.
     */
    private Rectangle2D bounds = new Rectangle2D.Double();
    private TextCaret caret = new TextCaret();
    private TextDocument document = new TextDocument();
    /**
     * SVG element at the caret's last position, compared in textCaretUpdate so the canvas
     * selection is reset only when the caret crosses into another element.
     */
    private SVGElement currentElement;
    /**
     * Code of the most recent key press, kept because keyTyped events carry no key code; keyTyped
     * uses it to skip Delete, Backspace and Escape.
     */
    private int keyCodePressed;

    /**
     * Routes document edits and caret moves to the private handlers below, so every edit repaints
     * and every caret move can update the selection.
     */
    public TextEditor() {
        // add TextListener to the document
        TextListener textListener = new TextAdapter() {
            public void changedUpdate(TextEvent evt) {
                                TextEditor.this.textChangedUpdate(evt);
                        }

                        public void insertUpdate(TextEvent evt) {
                                TextEditor.this.textInsertUpdate(evt);
                        }

                        public void removeUpdate(TextEvent evt) {
                                TextEditor.this.textRemoveUpdate(evt);
                        }
        };
        this.document.addTextListener(textListener);

        // add Caret listener
        CaretListener caretListener = new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                TextEditor.this.textCaretUpdate(evt);
            }
        };
        this.caret.addCaretListener(caretListener);
    }

    public void paint(Graphics2D g2d) {
        // Outside edit mode nothing is drawn; in edit mode only the caret is painted here.
        if (!this.isEditable()) {
            return;
        }

        this.caret.paint(g2d);
     }

     /**
      * Sets parent VectorCanvas
      * @param canvas the VectorCanvas object
      */
     public void setVectorCanvas(VectorCanvas canvas) {
         this.canvas = canvas;
         this.document.setVectorCanvas(canvas);
         // stopEdit reads the canvas selection, so the canvas must be stored first; setting a
         // canvas always leaves edit mode and clears the edited element.
         this.stopEdit();
     }

     /**
      * Sets the edited SVGTextElement
      * @param element the SVGTextElement object
      */
     public void setSVGTextElement(SVGTextElement element) {
         this.document.setSVGTextElement(element);
     }

     public TextDocument getDocument() {
         return this.document;
     }

     /**
      * Gets text caret
      */
     public TextCaret getCaret() {
         return this.caret;
     }

     public boolean isEditable() {
       return this.editable;
     }

     /**
      * Stops the edit mode
      */
     public void stopEdit() {
         this.editable = false;
         this.currentElement = null;
         this.caret.setVisible(false);

         // The element is read before setSVGTextElement(null) clears it, so the whole text element
         // becomes the canvas selection; with no element the selection becomes empty.
         SVGElement elt = this.document.getSVGTextElement();
         List<SVGElement> list = new ArrayList<SVGElement>(1);
         if (elt!=null){
             list.add(elt);
         }
         this.canvas.getCanvasSelection().setSelectionList(list);

         this.setSVGTextElement(null);
     }

    /**
    * Starts the edit mode
    */
    public void startEdit() {

        SVGElement element = this.document.getSVGTextElement();
        // gets the graphics node
        this.textNode = (TextNode)this.canvas.getModel().
                                   getGraphicsNode(element);
        // sets the caret location
        this.caret.prepareCaret(this.canvas, this.textNode, 0);
        // The caret starts at offset 0 of the text node.
        this.caret.setVisible(true);

        // enter edit mode
        this.editable = true;

        // get initial the graphics node bounds
        GraphicsNode gn = this.canvas.getModel().getGraphicsNode(element);
        // Bounds are taken in device space through the node's global transform and rounded out to
        // whole pixels, the form later repaint unions use.
        if (gn != null) {
            AffineTransform at = gn.getGlobalTransform();
            Shape shape = gn.getBounds();
            shape = at.createTransformedShape(shape);
            this.bounds = shape.getBounds();
        }
    }

    // maps the canvas point back through the canvas transform and finds the character hit in the text runs
    private TextHit hitTestChar(double x, double y) {
        double [] srcPts = new double[2];
        double [] dstPts = new double[2];
        srcPts[0] = x;
        srcPts[1] = y;
        AffineTransform at = this.canvas.getTransform(true);
        try {
            at = at.createInverse();
        } catch(NoninvertibleTransformException e) {
            // can not create inverse
        }
        at.transform(srcPts, 0, dstPts, 0, 1);
        x = dstPts[0];
        y = dstPts[1];

        List textRuns = this.textNode.getTextRuns();
            for (int i=0; i < textRuns.size(); i++) {
                StrokingTextPainter.TextRun textRun = (StrokingTextPainter.TextRun)textRuns.get(i);
                TextSpanLayout layout = textRun.getLayout();
                TextHit textHit = layout.hitTestChar((float)x, (float)y);
                // A hit is accepted only when the point also lies inside that run's layout bounds;
                // the first such run wins, and null means the point misses every run.
                if (textHit != null && layout != null) {
                    Rectangle2D lBounds = layout.getBounds2D();
                    if (lBounds != null && layout.getBounds2D().contains(x,y)) {
                        return textHit;
                    }
                }
            }
            return null;
        }

    /**
     * Invoked when a key has been pressed.
     */
    public void keyPressed(KeyEvent evt) {
        // Consuming marks the event as handled; only the key code is kept, since editing acts on
        // release and on typed characters.
        evt.consume();
        this.keyCodePressed = evt.getKeyCode();
    }

    /**
     * Navigation and deletion act on key release; Up and Down do nothing.
     */
    public void keyReleased(KeyEvent evt) {
        evt.consume();
        int keyCode = evt.getKeyCode();
        int modifiers = evt.getModifiersEx();
        if (keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_KP_RIGHT) {
            // The modifiers must equal Shift alone, so Shift with Ctrl or Alt moves the caret
            // without extending the selection; moveDot keeps the mark, setDot collapses it.
            if (modifiers == KeyEvent.SHIFT_DOWN_MASK) {
                this.caret.moveDot(this.caret.getDot()+1);
            } else {
                this.caret.setDot(this.caret.getDot()+1);
            }
        } else if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_KP_LEFT) {
            if (modifiers == KeyEvent.SHIFT_DOWN_MASK) {
                this.caret.moveDot(this.caret.getDot()-1);
            } else {
                this.caret.setDot(this.caret.getDot()-1);
            }
        } else if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_KP_UP) {
        } else if (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_KP_DOWN) {
        } else if (keyCode == KeyEvent.VK_DELETE) {
            // With no selection one character after the caret is removed; otherwise the range
            // between dot and mark, so dot 5 and mark 2 swap to remove(2, 3) with the caret left
            // at 2. A failed remove leaves text and caret unchanged.
            int dot = this.caret.getDot();
            int mark = this.caret.getMark();
            try {
                if (dot == mark) {
                    this.document.remove(dot, 1);
                } else {
                    if (dot > mark) {int swap=dot;dot=mark;mark=swap;}
                    this.document.remove(dot, (mark-dot));
                }
                this.caret.setDot(dot);
            } catch (BadLocationException ex) {
            }
        } else if (keyCode == KeyEvent.VK_BACK_SPACE) {
            int dot = this.caret.getDot();
            int mark = this.caret.getMark();
            int length = this.document.getLength();
            try {
                // With no selection the character before the caret goes, so dot 4 removes index 3
                // and leaves the caret at 3; a selection is removed the same way Delete removes
                // it.
                if (mark == dot) {
                    // remove one character backward
                    dot = (dot > length) ? length : dot - 1;
                    // Nothing lies before offset 0, so Backspace there removes nothing.
                    if (dot < 0) {return;}
                    this.document.remove(dot, 1);
                } else {
                    if (dot > mark) {int swap=dot;dot=mark;mark=swap;}
                    this.document.remove(dot, (mark-dot));
                }
                this.caret.setDot(dot);
            } catch (BadLocationException ex) {
            }
        } else if (keyCode == KeyEvent.VK_ENTER) {
            int dot = this.caret.getDot();
            try {
                // The caret is put back at the insertion offset after the new line is inserted.
                this.document.insertNewLine(dot);
                this.caret.setDot(dot);
            } catch (BadLocationException ex) {
            }
        }
    }

    public void keyTyped(KeyEvent evt) {

        // check if the key is any of the trapped key; control characters and keys typed with
        // Ctrl or Alt held are not text
        if (this.keyCodePressed == KeyEvent.VK_DELETE ||
            this.keyCodePressed == KeyEvent.VK_BACK_SPACE ||
            this.keyCodePressed == KeyEvent.VK_ESCAPE ||
            Character.isISOControl(evt.getKeyChar()) ||
            evt.isControlDown() || evt.isAltDown()) {return;}

        // The typed character replaces the selection, or is inserted when dot equals mark since
        // len is then 0; dot 6 and mark 2 swap, replace four characters and leave the caret at 3.
        char keyChar = evt.getKeyChar();
        int dot = this.caret.getDot();
        int mark = this.caret.getMark();
        int len = 1;

        try {
            if (dot > mark) {
                int swap=dot;dot=mark;mark=swap;
            }
            len = mark - dot;
            this.document.replace(dot, len, keyChar + "");
            this.caret.setDot(dot + 1);
        } catch (BadLocationException ex) {
        }

    }

     public void mouseClicked(MouseEvent evt) {

    }

     /**
      * Dragging extends the selection to the character under the pointer.
      */
     public void mouseDragged(MouseEvent evt) {

         // if not button 1 return
         if (!SwingUtilities.isLeftMouseButton(evt)) {return;}

         this.newX = evt.getX();
         this.newY = evt.getY();

         TextHit textHit = this.hitTestChar(this.newX, this.newY);
         if (textHit != null && this.caret.getDot() > -1) {
             // The +1 puts the dot after the hit character, so the character under the pointer is
             // included in the selection.
             this.caret.moveDot(textHit.getCharIndex()+1);
         }
     }

     public void mouseEntered(MouseEvent evt) {

    }

     public void mouseExited(MouseEvent evt) {

    }

     public void mouseMoved(MouseEvent evt) {

    }

     public void mousePressed(MouseEvent evt) {

         // if not button 1 return
         if (!SwingUtilities.isLeftMouseButton(evt)) {return;}

         this.startX = this.newX = evt.getX();
         this.startY = this.newY = evt.getY();

         // The press is mapped back through the inverse canvas transform and tested against the
         // text node's bounds; inside, the caret moves to the hit character, outside, editing
         // stops.
         double [] srcPts = new double[2];
         double [] dstPts = new double[2];
         srcPts[0] = newX;
         srcPts[1] = newY;
         AffineTransform at = this.canvas.getTransform(true);
         try {
             at = at.createInverse();
         } catch(NoninvertibleTransformException ex) {}
         at.transform(srcPts, 0, dstPts, 0, 1);

         Rectangle2D r = this.textNode.getBounds();
         if (r.contains(dstPts[0], dstPts[1])) {
             TextHit textHit = this.hitTestChar(this.newX, this.newY);
             if (textHit != null) {
                 this.caret.setDot(textHit.getCharIndex());
             }
         } else {
             this.stopEdit();
         }

     }

     public void mouseReleased(MouseEvent evt) {

         // if not button 1 return
         if (!SwingUtilities.isLeftMouseButton(evt)) {return;}

         this.newX = evt.getX();
         this.newY = evt.getY();

         // Coordinates are stored before this check, which skips the hit test when the press
         // already ended edit mode.
         if (!this.editable) {
             return;
         }

         TextHit textHit = this.hitTestChar(this.newX, this.newY);
         if (textHit != null && this.caret.getDot() > -1) {
             // Unlike a drag, the release puts the dot at the hit character itself, not after it.
             this.caret.moveDot(textHit.getCharIndex());
         }

     }

     private void textInsertUpdate(TextEvent evt) {
         // newBounds starts as the old bounds, so when no graphics node is found the repaint
         // covers only the old area.
         Rectangle2D newBounds = this.bounds;
         SVGElement elt = this.document.getSVGTextElement();
         GraphicsNode gn = this.canvas.getModel().getGraphicsNode(elt);
         if (gn != null) {
             AffineTransform at = gn.getGlobalTransform();
             Shape shape = gn.getBounds();
             if (shape != null) {
             shape = at.createTransformedShape(shape);
                 newBounds = shape.getBounds();
             } else {
                 newBounds = this.bounds.getBounds2D();
             }
         }
         // bounds will have the union of old and update
         Rectangle2D.union(this.bounds, newBounds, this.bounds);
         this.bounds.getBounds();
         this.canvas.refresh(this.bounds);
         this.bounds = newBounds;
     }

     private void textRemoveUpdate(TextEvent evt) {
         Rectangle2D newBounds = this.bounds;
         SVGElement elt = this.document.getSVGTextElement();
         GraphicsNode gn = this.canvas.getModel().getGraphicsNode(elt);
         if (gn != null) {
             AffineTransform at = gn.getGlobalTransform();
             Shape shape = gn.getBounds();
             if (shape != null) {
             shape = at.createTransformedShape(shape);
                 newBounds = shape.getBounds();
             }
         }
         // dirty bounds will have the union of old and update
         Rectangle2D.union(this.bounds, newBounds, this.bounds);
         this.canvas.refresh(this.bounds);
         this.bounds = newBounds;

         // A removal that leaves the document without an element ends editing, which also resets
         // the canvas selection.
         if (elt == null) {
             this.stopEdit();
         }

     }

     private void textChangedUpdate(TextEvent evt) {
         if (this.isEditable()) {
             int dot = evt.getOffset();
             int mark = evt.getOffset() + evt.getLength();
             // swap
             int iTemp = mark; mark = dot; dot = iTemp;
             // The swap leaves the mark at the start and the dot at the end of the changed range,
             // so offset 3 and length 4 select from 3 to 7 while editing.
             this.caret.setDot(mark);
             this.caret.moveDot(dot);
         }

         Rectangle2D newBounds = this.bounds;
         SVGElement elt = this.document.getSVGTextElement();
         GraphicsNode gn = this.canvas.getModel().getGraphicsNode(elt);
         if (gn != null) {
             AffineTransform at = gn.getGlobalTransform();
             Shape shape = gn.getBounds();
             if (shape != null) {
                 shape = at.createTransformedShape(shape);
                 newBounds = shape.getBounds();
             }
         }
         // dirty bounds will have the union of old and update
         Rectangle2D.union(this.bounds, newBounds, this.bounds);
         this.canvas.refresh(this.bounds);
         this.bounds = newBounds;
     }

     private void textCaretUpdate(CaretEvent evt) {
         SVGElement oldElement = this.currentElement;
         // The document maps the caret offset to the SVG element that holds it; an offset with no
         // element leaves currentElement null, so the next element found is selected again.
         this.currentElement = this.document.getSVGElement(evt.getDot());

         if (this.currentElement == null) {
             return;
         }
         // do nothing if the svgElement is the same/equal
         if (this.currentElement.equals(oldElement)) {
             return;
         }

         List<SVGElement> list = new ArrayList<SVGElement>(1);
         list.add(this.currentElement);
         this.canvas.getCanvasSelection().setSelectionList(list);

     }

}
