/*
 * Runs the Object menu actions on a canvas opened in a temporary folder and checks the child
 * order, transforms and drawn bounds they leave. Each action is bound to the current canvas and
 * performed through run. The Transform dialog is driven by transform, which picks a card by its
 * action command, fills the showing text fields in order, may press a button and then presses OK.
 * The read-back helpers give child ids in order, a shape's global transform, and its bounds on the
 * drawing, so the checks measure where shapes are drawn, not only their attributes.
 */
package renmevan.sketsa.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static renmevan.sketsa.tool.EditorFixture.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.tool.TransformPane;

import org.apache.batik.gvt.GraphicsNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGElement;

/**
 * The Object menu jobs: group, ungroup, arrange, flip and the Transform dialog.
 */
public class ObjectActionsTest {

    /**
     * Each test gets its own folder, deleted after the test, to hold the canvas file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VectorCanvas canvas;

    /**
     * Sets canvas; call it before any helper that reads the canvas.
     */
    private void open(String content) throws Exception {
        canvas = canvas(content, new File(folder.getRoot(), "test.svg"));
    }

    /**
     * Binds the shared action instance to the current canvas on every call, so a test can run
     * several actions in a row.
     */
    private void perform(Class<? extends AbstractEditorAction> type) throws Exception {
        AbstractEditorAction action = bind(SystemAction.get(type), canvas);
        run(() -> action.performAction());
    }

    /**
     * Ids of the element children in document order, skipping other nodes; a child with no id
     * attribute gives "", as DOM getAttribute does.
     */
    private static List<String> ids(Node parent) {
        List<String> ids = new ArrayList<String>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                ids.add(((Element) n).getAttribute("id"));
            }
        }
        return ids;
    }

    /**
     * The node's transform onto the drawing, which includes the transforms of its ancestors.
     */
    private AffineTransform global(String id) {
        return canvas.getModel().getGraphicsNode((SVGElement) canvas.getSVGDocument().getElementById(id)).getGlobalTransform();
    }

    /**
     * Bounds where the shape is drawn: its outline put through the global transform.
     */
    private Rectangle2D bounds(String id) {
        GraphicsNode gn = canvas.getModel().getGraphicsNode((SVGElement) canvas.getSVGDocument().getElementById(id));
        return gn.getGlobalTransform().createTransformedShape(gn.getOutline()).getBounds2D();
    }

    /** Runs the Transform dialog on r: chooses the card, fills its first fields, maybe a button, then OK. */
    private void transform(String card, String button, String... values) throws Exception {
        // The dialog always works on the shape r, so every test that calls transform needs an
        // element with id r.
        select(canvas, "r");
        TransformDialogAction action = bind(SystemAction.get(TransformDialogAction.class), canvas);
        answer(() -> action.performAction(), dialog -> {
            // A null card keeps the card the dialog shows first.
            if (card != null) {
                command(dialog, card).doClick();
            }
            // Only showing fields are gathered, in component order, so the values fill the visible
            // card from its first field; more values than fields would throw.
            List<JTextField> fields = new ArrayList<JTextField>();
            shownFields(dialog, fields);
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
            if (button != null) {
                click(dialog, button);
            }
            click(dialog, "OK");
        });
    }

    /**
     * Depth-first search for the first button whose action command equals the given one; gives
     * null when none matches.
     */
    private static AbstractButton command(Component c, String command) {
        if (c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand())) {
            return (AbstractButton) c;
        }
        // A component that is not a container has no children, so the loop runs over an empty
        // array.
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            AbstractButton found = command(child, command);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Adds every showing text field under c in depth-first order; fields on hidden cards are not
     * showing, so they are left out.
     */
    private static void shownFields(Component c, List<JTextField> fields) {
        if (c instanceof JTextField && c.isShowing()) {
            fields.add((JTextField) c);
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            shownFields(child, fields);
        }
    }

    @Test
    public void groupTwoShapesThenUngroupThem() throws Exception {
        // The root holds a, g and c; g is shifted 10 to the right and holds b, scaled by 2, and
        // circle d.
        open("<rect id='a' width='5' height='5'/><g id='g' transform='translate(10,0)'>"
                + "<rect id='b' width='5' height='5' transform='scale(2)'/><circle id='d' r='5'/></g><rect id='c' width='5' height='5'/>");
        Element root = canvas.getSVGDocument().getDocumentElement();
        // chosen out of document order and apart: the group keeps document order, at the place of the topmost
        select(canvas, "c", "a");
        perform(GroupAction.class);
        SVGElement group = canvas.getCanvasSelection().getSelectionList().get(0);
        assertEquals("g", group.getLocalName());
        // Inside the new group a comes before c, in document order, though c was selected first.
        assertEquals(Arrays.asList("a", "c"), ids(group));
        assertEquals(Arrays.asList("g", ""), ids(root));
        assertNotNull(canvas.getModel().getGraphicsNode(group));
        // the children take the group's place and transform, and become the selection
        select(canvas, "g");
        perform(UnGroupAction.class);
        assertEquals(Arrays.asList("b", "d", ""), ids(root));
        Element b = canvas.getSVGDocument().getElementById("b");
        Element d = canvas.getSVGDocument().getElementById("d");
        // Ungrouping puts g's translate before each child's own transform: b gets translate then
        // scale, and d, which had no transform, gets only the translate.
        assertEquals("translate(10,0) scale(2)", b.getAttribute("transform"));
        assertEquals("translate(10,0)", d.getAttribute("transform"));
        assertEquals(Arrays.asList(b, d), canvas.getCanvasSelection().getSelectionList());
    }

    @Test
    public void moveToTopBottomUpAndDownChangesTheOrder() throws Exception {
        // Four lines, a to d; the later a sibling comes, the higher it is drawn.
        open("<line id='a'/><line id='b'/><line id='c'/><line id='d'/>");
        Element root = canvas.getSVGDocument().getDocumentElement();
        // a block chosen out of document order moves as one and keeps its order
        select(canvas, "c", "b");
        // b and c move to the end as a block, in document order.
        perform(MoveTopAction.class);
        assertEquals(Arrays.asList("a", "d", "b", "c"), ids(root));
        // at the top already: up changes nothing
        perform(MoveUpAction.class);
        assertEquals(Arrays.asList("a", "d", "b", "c"), ids(root));
        perform(MoveBottomAction.class);
        assertEquals(Arrays.asList("b", "c", "a", "d"), ids(root));
        // From b c a d, up moves the block one step past a, giving a b c d; down then moves it
        // back, giving b c a d.
        perform(MoveUpAction.class);
        assertEquals(Arrays.asList("a", "b", "c", "d"), ids(root));
        perform(MoveDownAction.class);
        assertEquals(Arrays.asList("b", "c", "a", "d"), ids(root));
    }

    @Test
    public void flipHorizontallyAndVertically() throws Exception {
        // A triangle whose bounds run from x 10 to 40 and from y 20 to 30.
        open("<path id='p' d='M10 20 L40 20 L10 30 Z'/>");
        select(canvas, "p");
        perform(FlipHorizontalAction.class);
        // The horizontal flip mirrors about the centre x 25, so the point (10,20) is drawn at
        // (50-10, 20) = (40,20).
        assertEquals(new Point2D.Double(40, 20), global("p").transform(new Point2D.Double(10, 20), null));
        perform(FlipVerticalAction.class);
        // The vertical flip then mirrors about y 25, so y 20 becomes 30 and the point ends at
        // (40,30).
        assertEquals(new Point2D.Double(40, 30), global("p").transform(new Point2D.Double(10, 20), null));
        // Mirroring about its own centre leaves the shape's bounds where they were, from (10,20)
        // to (40,30).
        assertEquals(new Rectangle2D.Double(10, 20, 30, 10), bounds("p"));
    }

    @Test
    public void rotateBy45DegreesAboutTheSelectionCenter() throws Exception {
        // The rect's centre is (30,30), and the point (40,30) lies 10 to its right.
        open("<rect id='r' x='20' y='20' width='20' height='20'/>");
        transform(TransformPane.TRANSFORM_ROTATE, "Selection Center", "45");
        Point2D p = global("r").transform(new Point2D.Double(40, 30), null);
        // Turning (10,0) by 45 degrees gives (10 cos 45, 10 sin 45) = (√50, √50), so the point
        // lands at 30+√50 on both axes, checked within 1e-4.
        assertEquals(30 + Math.sqrt(50), p.getX(), 1e-4);
        assertEquals(30 + Math.sqrt(50), p.getY(), 1e-4);
        // The whole dialog run is recorded as one undo step with this name.
        assertEquals("Apply Transform", canvas.getUndoManager().getUndoPresentationName());
    }

    @Test
    public void scaleBy200PercentKeepsTheTopLeftCornerAtAnyZoom() throws Exception {
        open("<rect id='r' x='20' y='20' width='20' height='10'/>");
        // the selection bounds come in canvas pixels; the corner kept is that of the document
        run(() -> canvas.setZoomFactor(1.5));
        transform(TransformPane.TRANSFORM_SCALE, null, "2");
        // At 200 percent the 20 by 10 rect becomes 40 by 20, with its corner still at (20,20) on
        // the document.
        assertEquals(new Rectangle2D.Double(20, 20, 40, 20), bounds("r"));
    }

    @Test
    public void translateInTheCardShownFirst() throws Exception {
        open("<rect id='r' x='20' y='20' width='20' height='10'/>");
        // the dialog opens on the translate card: tx and ty, then OK, with no card button clicked
        transform(null, null, "5", "0");
        // tx 5 and ty 0 move the rect from x 20 to x 25 and leave its size as it was.
        assertEquals(new Rectangle2D.Double(25, 20, 20, 10), bounds("r"));
    }

    @Test
    public void withNothingSelectedTheTransformDialogShowsItsMessageInstead() throws Exception {
        open("<rect id='r' width='5' height='5'/>");
        // With no select call the selection is empty, so the action shows a dialog with a message.
        TransformDialogAction action = bind(SystemAction.get(TransformDialogAction.class), canvas);
        String[] shown = new String[1];
        answer(() -> action.performAction(), dialog -> {
            // That dialog holds no TransformPane, and its text must contain the empty-selection
            // message.
            assertNull(find(dialog, TransformPane.class));
            shown[0] = text(dialog);
            dialog.dispose();
        });
        assertTrue(shown[0], shown[0].contains(NbBundle.getMessage(FlipHorizontalAction.class, "MSG_SelectionEmpty.Text")));
    }
}
