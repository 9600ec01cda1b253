/*
 * Opens the canvas background dialog on a white canvas, checks that the colour button starts at
 * the canvas colour, picks blue and confirms that OK applies it to the canvas.
 */
package renmevan.sketsa.tool;

import static org.junit.Assert.assertEquals;
import static renmevan.sketsa.tool.EditorFixture.*;

import java.awt.Color;
import java.io.File;

import renmevan.sketsa.actions.CanvasBackgroundAction;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.swing.button.ColorChooserButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.util.actions.SystemAction;

/**
 * The canvas background dialog changes the background on OK.
 */
public class CanvasBackgroundPaneTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void okSetsTheChosenBackground() throws Exception {
        VectorCanvas canvas = canvas("", new File(folder.getRoot(), "test.svg"));
        // White is set first so the button's starting colour can be compared with a known value.
        canvas.setBackground(Color.WHITE);
        // bind sets the action's editor cookie by reflection, so performAction works on this
        // canvas without an editor window.
        CanvasBackgroundAction action = bind(SystemAction.get(CanvasBackgroundAction.class), canvas);
        answer(() -> action.performAction(), dialog -> {
            ColorChooserButton button = find(dialog, ColorChooserButton.class);
            assertEquals(Color.WHITE, button.getColor());
            button.setColor(Color.BLUE);
            click(dialog, "OK");
        });
        assertEquals(Color.BLUE, canvas.getBackground());
    }
}
