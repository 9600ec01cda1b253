package renmevan.sketsa.windows.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;

/** The platform Undo and Redo act on canvas edits. */
public class CanvasUndoRedoTest {

    @Test
    public void editUndoneAndRedone() throws Exception {
        SVGDocument doc = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName())
                .createSVGDocument("file:/tmp/test.svg", new StringReader(
                "<svg xmlns='http://www.w3.org/2000/svg' width='100' height='50'><rect id='r' width='10' height='10'/></svg>"));
        VectorCanvas canvas = new VectorCanvas();
        CanvasUndoRedo undoRedo = new CanvasUndoRedo(canvas);
        // what the platform actions would read on each change
        final List<String> states = new ArrayList<String>();
        undoRedo.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
                states.add(undoRedo.canUndo() + "/" + undoRedo.canRedo());
            }
        });
        canvas.setSVGDocument(doc);

        Element rect = doc.getElementById("r");
        Element circle = doc.createElementNS("http://www.w3.org/2000/svg", "circle");
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Edit");
        try {
            rect.setAttributeNS(null, "width", "30");
            doc.getDocumentElement().appendChild(circle);
        } finally {
            undoManager.end();
        }
        EventQueue.invokeAndWait(() -> { });
        canvas.getCanvasSelection().setSelectionList(new ArrayList<SVGElement>(Arrays.asList((SVGElement) circle)));
        assertEquals(Arrays.asList("false/false", "true/false"), states);
        assertEquals("Edit", undoRedo.getUndoPresentationName());

        undoRedo.undo();
        assertEquals("10", rect.getAttribute("width"));
        assertEquals(10, canvas.getModel().getGraphicsNode(rect).getBounds().getWidth(), 1e-6);
        assertTrue(canvas.getCanvasSelection().getSelectionList().isEmpty());
        assertEquals("false/true", states.get(2));
        assertEquals("Edit", undoRedo.getRedoPresentationName());

        undoRedo.redo();
        assertEquals(30, canvas.getModel().getGraphicsNode(rect).getBounds().getWidth(), 1e-6);
        assertEquals(circle, doc.getDocumentElement().getLastChild());
        assertEquals("true/false", states.get(3));

        // a new edit after an undo leaves nothing to redo
        undoRedo.undo();
        undoManager.start("Other");
        rect.setAttributeNS(null, "height", "5");
        undoManager.end();
        EventQueue.invokeAndWait(() -> { });
        assertEquals("true/false", states.get(states.size() - 1));
    }
}
