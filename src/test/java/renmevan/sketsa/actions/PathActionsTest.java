/*
 * Runs each path action on a fresh canvas and checks the resulting paths by count, attribute and
 * outline. perform opens the drawing, selects the given ids in order, binds the action and runs
 * it. The results are then read back from the selection the action leaves. Most tests use two 20
 * by 20 squares, a in red at the origin and b in blue at (10,10), which overlap in the square from
 * (10,10) to (20,20).
 */
package renmevan.sketsa.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static renmevan.sketsa.tool.EditorFixture.*;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.List;

import renmevan.sketsa.canvas.VectorCanvas;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPathElement;

/**
 * Each path operation run through its action on shapes of the drawing.
 */
public class PathActionsTest {

    /**
     * Together the two squares span (0,0) to (30,30).
     */
    private static final String TWO_RECTS = "<rect id='a' x='0' y='0' width='20' height='20' fill='red'/>"
            + "<rect id='b' x='10' y='10' width='20' height='20' fill='blue'/>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VectorCanvas canvas;

    /** Runs the action on the drawing with the given shapes selected in order. */
    private void perform(Class<? extends AbstractPathAction> type, String content, String... ids) throws Exception {
        // A new canvas on every call, so each test runs exactly one action on an unchanged
        // drawing.
        canvas = canvas(content, new File(folder.getRoot(), "test.svg"));
        // Order matters: subtract, for one, cuts the other shapes out of the last one selected.
        select(canvas, ids);
        AbstractPathAction action = bind(SystemAction.get(type), canvas);
        run(() -> action.performAction());
    }

    /**
     * The action's results as the selection holds them; the tests read them by index.
     */
    private List<SVGElement> paths() {
        return canvas.getCanvasSelection().getSelectionList();
    }

    /**
     * The outline in the element's own coordinates, without its transform.
     */
    private Shape outline(SVGElement elt) {
        return canvas.getModel().getGraphicsNode(elt).getOutline();
    }

    private int count(String tag) {
        return canvas.getSVGDocument().getElementsByTagNameNS("http://www.w3.org/2000/svg", tag).getLength();
    }

    @Test
    public void objectToPathReplacesTheShapeWithAPathOfTheSameOutline() throws Exception {
        // Only a is converted, so one rect, b, remains.
        perform(ObjectToPathAction.class, TWO_RECTS, "a");
        assertEquals(1, count("rect"));
        // The path keeps a's id and its red fill.
        SVGElement path = (SVGElement) canvas.getSVGDocument().getElementById("a");
        assertTrue(path instanceof SVGPathElement);
        assertEquals("red", path.getAttribute("fill"));
        assertEquals(new Rectangle2D.Double(0, 0, 20, 20), outline(path).getBounds2D());
    }

    @Test
    public void strokeToPathOutlinesFillAndStroke() throws Exception {
        // A 10-wide stroke is centred on the edge, so the outline reaches 5 beyond each side and
        // runs from 5 to 35, giving (5,5,30,30).
        perform(StrokeToPathAction.class, "<rect id='a' x='10' y='10' width='20' height='20' stroke='black' stroke-width='10'/>", "a");
        SVGElement path = paths().get(0);
        assertTrue(path instanceof SVGPathElement);
        // The new path's own stroke width is set to 1.
        assertEquals("1", path.getAttribute("stroke-width"));
        assertEquals(new Rectangle2D.Double(5, 5, 30, 30), outline(path).getBounds2D());
    }

    @Test
    public void combineMakesOnePathOfTwoSubpaths() throws Exception {
        perform(CombinePathAction.class, TWO_RECTS, "a", "b");
        assertEquals(0, count("rect"));
        assertEquals(1, count("path"));
        // Counting the M and m commands in d gives the number of subpaths: two, one for each rect.
        assertEquals(2, paths().get(0).getAttribute("d").replaceAll("[^Mm]", "").length());
    }

    @Test
    public void breakApartSplitsAPathIntoItsSubpaths() throws Exception {
        perform(BreakApartPathAction.class, "<path id='p' d='M0 0 L10 0 L10 10 Z M20 20 L30 20 L30 30 Z'/>", "p");
        assertEquals(2, count("path"));
        // The second result is the second subpath, the 10 by 10 square at (20,20).
        assertEquals(new Rectangle2D.Double(20, 20, 10, 10), outline(paths().get(1)).getBounds2D());
    }

    @Test
    public void addOnTwoOverlappingRectanglesLeavesOnePathCoveringBoth() throws Exception {
        perform(AddPathAction.class, TWO_RECTS, "a", "b");
        assertEquals(0, count("rect"));
        assertEquals(1, count("path"));
        Shape shape = outline(paths().get(0));
        // The union spans both squares from 0 to 30; (15,15) lies in the overlap, and (25,5) lies
        // in neither square.
        assertEquals(new Rectangle2D.Double(0, 0, 30, 30), shape.getBounds2D());
        assertTrue(shape.contains(15, 15));
        assertFalse(shape.contains(25, 5));
    }

    @Test
    public void subtractCutsTheOtherShapesOutOfTheLastSelected() throws Exception {
        perform(SubtractPathAction.class, TWO_RECTS, "a", "b");
        Shape shape = outline(paths().get(0));
        // This is b minus a: the bounds stay b's, (15,15) in the overlap is cut out, (25,25) lies
        // only in b, and the fill stays b's blue.
        assertEquals(new Rectangle2D.Double(10, 10, 20, 20), shape.getBounds2D());
        assertFalse(shape.contains(15, 15));
        assertTrue(shape.contains(25, 25));
        assertEquals("blue", paths().get(0).getAttribute("fill"));
    }

    @Test
    public void intersectKeepsTheCommonArea() throws Exception {
        perform(IntersectPathAction.class, TWO_RECTS, "a", "b");
        assertEquals(1, count("path"));
        // One path is left, the common square from (10,10) to (20,20).
        assertEquals(new Rectangle2D.Double(10, 10, 10, 10), outline(paths().get(0)).getBounds2D());
    }

    @Test
    public void exclusiveOrDropsTheOverlap() throws Exception {
        perform(ExclusiveOrPathAction.class, TWO_RECTS, "a", "b");
        Shape shape = outline(paths().get(0));
        // Points in only one square, (5,5) and (25,25), stay, while the overlap point (15,15) is
        // dropped.
        assertTrue(shape.contains(5, 5));
        assertTrue(shape.contains(25, 25));
        assertFalse(shape.contains(15, 15));
    }

    @Test
    public void withNothingSelectedTheActionShowsItsMessageAndChangesNothing() throws Exception {
        // No shape is selected: the action shows a dialog that must contain the empty-selection
        // message, and the drawing keeps its two rects and gains no path.
        canvas = canvas(TWO_RECTS, new File(folder.getRoot(), "test.svg"));
        AbstractPathAction action = bind(SystemAction.get(AddPathAction.class), canvas);
        String[] shown = new String[1];
        answer(() -> action.performAction(), dialog -> {
            shown[0] = text(dialog);
            dialog.dispose();
        });
        assertTrue(shown[0], shown[0].contains(NbBundle.getMessage(AbstractPathAction.class, "MSG_SelectionEmpty.Text")));
        assertEquals(2, count("rect"));
        assertEquals(0, count("path"));
    }
}
