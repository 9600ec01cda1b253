/*
 * Drives a canvas window's Edit jobs from start to finish. Each test opens a fresh window on rect
 * a, circle b and rect c inside group g, which is shifted 100 to the right. It then selects by id,
 * runs an action-map entry by its key, and checks the document, the selection and the undo state.
 * The helpers below all read through the canvas set in open. The undo test records canUndo/canRedo
 * on each change event of the window's UndoRedo, so the states list follows the order of the
 * edits.
 */
package renmevan.sketsa.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static renmevan.sketsa.actions.CanvasWindowFixture.*;
import static renmevan.sketsa.tool.EditorFixture.run;
import static renmevan.sketsa.tool.EditorFixture.select;

import java.awt.geom.Rectangle2D;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.windows.canvas.CanvasTopComponent;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.junit.Before;
import org.junit.Test;
import org.openide.awt.UndoRedo;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;

/**
 * The Edit menu jobs on a canvas window: the platform's Undo and Redo use its UndoRedo, and its
 * Cut, Copy, Paste and Delete run the handlers it maps under their action keys.
 */
public class EditActionsTest {

    /**
     * Set again before every test by open, so no test sees another test's edits or undo history.
     */
    private CanvasTopComponent tc;
    private VectorCanvas canvas;

    @Before
    public void open() throws Exception {
        // This gives two rects and one circle in all, and c, at x 10 inside translate(100,0), is
        // drawn at x 110.
        tc = window("<rect id='a' x='10' y='10' width='20' height='20'/><circle id='b' cx='80' cy='80' r='10'/>"
                + "<g id='g' transform='translate(100,0)'><rect id='c' x='10' y='10' width='20' height='20'/></g>");
        canvas = tc.getVectorCanvas();
    }

    /**
     * Counts SVG-namespace elements with this tag anywhere in the document, nested ones included;
     * at the start rect gives 2 (a and c) and circle gives 1.
     */
    private int count(String tag) {
        return canvas.getSVGDocument().getElementsByTagNameNS("http://www.w3.org/2000/svg", tag).getLength();
    }

    /**
     * The first selected element; an empty selection makes get(0) throw, so call it only after an
     * action that selects something.
     */
    private SVGElement selected() {
        return canvas.getCanvasSelection().getSelectionList().get(0);
    }

    /**
     * Bounds on the drawing: the outline goes through the node's global transform, so c, at x 10
     * inside translate(100,0), measures from x 110.
     */
    private Rectangle2D bounds(SVGElement elt) {
        GraphicsNode gn = canvas.getModel().getGraphicsNode(elt);
        return gn.getGlobalTransform().createTransformedShape(gn.getOutline()).getBounds2D();
    }

    @Test
    public void undoAndRedoAnEdit() throws Exception {
        UndoRedo undoRedo = tc.getUndoRedo();
        // what the platform's Undo and Redo read on each change
        List<String> states = new ArrayList<String>();
        // Each change event appends one "canUndo/canRedo" entry, so a single delete must leave
        // exactly one entry, true/false.
        undoRedo.addChangeListener(evt -> states.add(undoRedo.canUndo() + "/" + undoRedo.canRedo()));
        SVGElement circle = (SVGElement) canvas.getSVGDocument().getElementById("b");
        select(canvas, "b");
        perform(tc, "delete");
        run(() -> { });
        assertEquals(Arrays.asList("true/false"), states);
        assertEquals("Delete Selection", undoRedo.getUndoPresentationName());
        // The undo must restore the circle both as an element and as a rendered node, and the
        // third state must be false/true.
        run(() -> undoRedo.undo());
        assertEquals(1, count("circle"));
        assertNotNull(canvas.getModel().getGraphicsNode(circle));
        assertEquals("false/true", states.get(1));
        assertEquals("Delete Selection", undoRedo.getRedoPresentationName());
        // what the redo takes out of the document leaves the selection
        select(canvas, "b");
        // Index 2 is the third change event: the delete, the undo and the redo each add one.
        run(() -> undoRedo.redo());
        assertEquals(0, count("circle"));
        assertTrue(canvas.getCanvasSelection().getSelectionList().isEmpty());
        assertEquals("true/false", states.get(2));

        // a new edit after an undo leaves nothing to redo, and a new document nothing to undo
        run(() -> undoRedo.undo());
        // A redo is pending after the undo; deleting a instead must drop it, so the last state is
        // true/false again.
        select(canvas, "a");
        perform(tc, "delete");
        run(() -> { });
        assertEquals("true/false", states.get(states.size() - 1));
        // Setting an empty document of its own on the canvas must clear the whole history, ending
        // at false/false.
        SVGDocument other = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName())
                .createSVGDocument("file:/tmp/other.svg", new StringReader("<svg xmlns='http://www.w3.org/2000/svg'/>"));
        run(() -> canvas.setSVGDocument(other));
        assertEquals("false/false", states.get(states.size() - 1));
    }

    @Test
    public void cutAShapeAndPasteItBack() throws Exception {
        // c sits in g, translated by 100, so cutting it leaves only a among the rects.
        select(canvas, "c");
        perform(tc, "cut-to-clipboard");
        assertNull(canvas.getSVGDocument().getElementById("c"));
        assertEquals(1, count("rect"));
        perform(tc, "paste-from-clipboard");
        assertEquals(2, count("rect"));
        // out of its moved group, the shape keeps its place on the drawing
        assertEquals(canvas.getSVGDocument().getDocumentElement().getLastChild(), selected());
        // The pasted c is 20 by 20 at (110,10), the place it had through the group's translate.
        assertEquals(new Rectangle2D.Double(110, 10, 20, 20), bounds(selected()));
    }

    @Test
    public void copyAndPasteMakesASecondShape() throws Exception {
        // Copying a and pasting gives three rects (a, c and the copy); the copy is a new element
        // lying exactly over a.
        select(canvas, "a");
        perform(tc, "copy-to-clipboard");
        perform(tc, "paste-from-clipboard");
        assertEquals(3, count("rect"));
        SVGElement a = (SVGElement) canvas.getSVGDocument().getElementById("a");
        assertNotSame(a, selected());
        assertEquals(bounds(a), bounds(selected()));
        // The paste is recorded as one undo step named Paste.
        assertEquals("Paste", canvas.getUndoManager().getUndoPresentationName());
    }

    @Test
    public void deleteRemovesOneShape() throws Exception {
        // Deleting a leaves c and the circle, so the counts are 1 and 1, and the selection is
        // empty.
        select(canvas, "a");
        perform(tc, "delete");
        assertNull(canvas.getSVGDocument().getElementById("a"));
        assertEquals(Arrays.asList(1, 1), Arrays.asList(count("rect"), count("circle")));
        assertEquals(0, canvas.getCanvasSelection().getSelectionList().size());
    }

    @Test
    public void cutWithNothingSelectedChangesNothing() throws Exception {
        // b is copied first so the clipboard holds a circle; select with no ids clears the
        // selection, so the cut removes nothing and records no undo step.
        select(canvas, "b");
        perform(tc, "copy-to-clipboard");
        select(canvas);
        perform(tc, "cut-to-clipboard");
        assertEquals(Arrays.asList(2, 1), Arrays.asList(count("rect"), count("circle")));
        assertFalse(tc.getUndoRedo().canUndo());
        // the clipboard still holds what was copied before
        perform(tc, "paste-from-clipboard");
        // The paste adds the circle copied earlier, making 2.
        assertEquals(2, count("circle"));
    }
}
