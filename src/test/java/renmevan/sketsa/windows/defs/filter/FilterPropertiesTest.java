/*
 * Exercises the filter editor on a filter element held in defs. Primitives are added by sending
 * the add button's listeners an action whose command is the primitive's name. Values are entered
 * by setting the panels' private text fields and firing Enter. A primitive is removed by selecting
 * its tree node and answering the confirmation through DefsTestSupport. Each step is checked on
 * the DOM elements and, for the removal, on the undo name.
 */
package renmevan.sketsa.windows.defs.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static renmevan.sketsa.windows.defs.DefsTestSupport.*;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.windows.defs.filter.primitive.FEGaussianBlurProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FEMorphologyProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FEOffsetProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FESpotLightProperty;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGElement;

/**
 * A filter is built in the filter editor from a Gaussian blur and an offset, their values are
 * edited and a primitive is removed after confirmation (the question needs a display).
 */
public class FilterPropertiesTest {

    /** What picking an entry of the add menu does. */
    private static void add(FilterProperties pane, String name) {
        // Every listener of the "add" button gets an action whose command is the primitive name,
        // the same event picking that entry from the menu sends.
        JButton addButton = button(pane, "add");
        for (ActionListener l : addButton.getActionListeners()) {
            l.actionPerformed(new ActionEvent(addButton, ActionEvent.ACTION_PERFORMED, name));
        }
    }

    /**
     * Finds a button by its action command rather than its label; returns null when no button has
     * that command.
     */
    private static JButton button(FilterProperties pane, String command) {
        for (JButton b : all(pane, JButton.class)) {
            if (command.equals(b.getActionCommand())) return b;
        }
        return null;
    }

    @Test
    public void filterBuiltEditedAndPrimitiveRemoved() throws Exception {
        // The filter starts empty, so the first primitive added becomes its first child.
        VectorCanvas canvas = canvas("<defs><filter id='f'/></defs><rect width='50' height='50' filter='url(#f)'/>");
        final FilterProperties pane = panel(new FilterProperties(), canvas, "f");
        SVGElement filter = element(canvas, "f");

        add(pane, "feGaussianBlur");
        FEGaussianBlurProperty blurPane = all(pane, FEGaussianBlurProperty.class).get(0);
        // X is only set and Y is entered, so a single Enter must commit both, giving "2.0 3.0".
        field(blurPane, "stdDeviationXField").setText("2");
        enter(field(blurPane, "stdDeviationYField"), "3");
        enter(field(blurPane, "resultField"), "blur");
        Element blur = (Element) filter.getFirstChild();
        assertEquals("feGaussianBlur", blur.getLocalName());
        assertEquals("2.0 3.0", blur.getAttribute("stdDeviation"));
        assertEquals("blur", blur.getAttribute("result"));

        // The offset goes after the blur, as its next sibling.
        add(pane, "feOffset");
        FEOffsetProperty offsetPane = all(pane, FEOffsetProperty.class).get(0);
        enter(field(offsetPane, "dxField"), "5");
        Element offset = (Element) blur.getNextSibling();
        assertEquals("5", offset.getAttribute("dx"));

        FilterTree tree = all(pane, FilterTree.class).get(0);
        // The tree model maps the blur element to its node, and selecting that node makes it the
        // target of remove.
        DefaultMutableTreeNode blurNode = (DefaultMutableTreeNode) ((FilterTreeModel) tree.getModel()).getTreeNode(blur);
        tree.setSelectionPath(new TreePath(blurNode.getPath()));
        final JButton removeButton = button(pane, "remove");
        // YES confirms the removal; a non-null message shows that a question was actually asked.
        String question = answerDialog(new Runnable() {
            public void run() {
                removeButton.doClick();
            }
        }, JOptionPane.YES_OPTION);
        assertNotNull(question);
        // Only the offset is left, and the removal is recorded as "Remove node".
        Node first = filter.getFirstChild();
        assertEquals("feOffset", first.getLocalName());
        assertNull(first.getNextSibling());
        assertEquals("Remove node", canvas.getUndoManager().getUndoPresentationName());
    }

    /** The spot light panel shows every value of the light, so an edit of one keeps the others. */
    @Test
    public void spotLightEditKeepsItsOtherValues() throws Exception {
        // Only specularExponent is set on the light, so keeping it is what an edit of x must not
        // lose.
        VectorCanvas canvas = canvas("<defs><filter id='f'><feDiffuseLighting><feSpotLight specularExponent='3'/>"
                + "</feDiffuseLighting></filter></defs>");
        FilterProperties pane = panel(new FilterProperties(), canvas, "f");
        Element light = (Element) element(canvas, "f").getFirstChild().getFirstChild();
        FilterTree tree = all(pane, FilterTree.class).get(0);
        DefaultMutableTreeNode lightNode = (DefaultMutableTreeNode) ((FilterTreeModel) tree.getModel()).getTreeNode(light);
        tree.setSelectionPath(new TreePath(lightNode.getPath()));
        FESpotLightProperty lightPane = all(pane, FESpotLightProperty.class).get(0);
        // The panel shows the existing value, formatted as "3.0".
        assertEquals("3.0", field(lightPane, "specularExponentField").getText());
        enter(field(lightPane, "xField"), "7");
        assertEquals("7", light.getAttribute("x"));
        // The value is parsed and compared with a tolerance, so the check does not depend on how
        // the number is formatted.
        assertEquals(3f, Float.parseFloat(light.getAttribute("specularExponent")), 1e-4);
    }

    @Test
    public void keywordWrittenUnlessDefaultAndInvalidLengthRefused() throws Exception {
        VectorCanvas canvas = canvas("<defs><filter id='f'/></defs>");
        FilterProperties pane = panel(new FilterProperties(), canvas, "f");
        add(pane, "feMorphology");
        FEMorphologyProperty morphPane = all(pane, FEMorphologyProperty.class).get(0);
        Element morph = (Element) element(canvas, "f").getFirstChild();
        // The operator combo is the one whose first item is "erode"; the panel may hold other
        // combos.
        JComboBox operator = all(morphPane, JComboBox.class).stream()
                .filter(c -> "erode".equals(c.getItemAt(0))).findFirst().get();
        // "dilate" is written, and choosing "erode" again removes the attribute instead of writing
        // it.
        operator.setSelectedItem("dilate");
        assertEquals("dilate", morph.getAttribute("operator"));
        operator.setSelectedItem("erode");
        assertFalse(morph.hasAttribute("operator"));

        JTextField x = field(morphPane, "xField");
        // Invalid text shows a message, answered with OK, that quotes the input, and no x
        // attribute is written.
        String message = answerDialog(() -> enter(x, "abc"), JOptionPane.OK_OPTION);
        assertTrue(message, message.contains("abc"));
        assertFalse(morph.hasAttribute("x"));
    }
}
