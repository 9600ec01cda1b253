/*
 * Checks the dropper tool in a real window, so it runs only when a display exists. The canvas with
 * a red square is shown in a frame, the tool is set, and a release at (50,50) is sent on the event
 * thread. A Swing timer presses OK in any dialog that is showing, and the property change listener
 * records the colour the tool reports.
 */
package renmevan.sketsa.canvas.tool;

import static org.junit.Assert.assertEquals;
import static renmevan.sketsa.canvas.tool.DrawTestSupport.*;

import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import renmevan.sketsa.canvas.VectorCanvas;

import org.junit.Assume;
import org.junit.Test;

/** The dropper samples the colour under the pointer and offers it in the dropper dialog. */
public class DrawDropperToolTest {

    @Test
    public void pickColourFromCanvas() throws Exception {
        // Headless runs skip the test instead of failing it, because the test opens a frame and
        // uses Robot.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final VectorCanvas canvas = canvas("<rect width='200' height='200' fill='#ff0000'/>");
        final DropperTool tool = new DropperTool();
        final JFrame frame = new JFrame();
        // A one-element array lets the listener lambda store the reported colour.
        final Color[] picked = new Color[1];
        tool.addPropertyChangeListener(e -> picked[0] = (Color) e.getNewValue());
        SwingUtilities.invokeAndWait(() -> {
            frame.getContentPane().add(canvas);
            frame.pack();
            frame.setVisible(true);
            canvas.setTool(tool);
        });
        // Waiting for idle, then sleeping, gives the frame time to show and lay out before the
        // release is sent.
        new Robot().waitForIdle();
        Thread.sleep(300);

        // confirm the dialog as soon as it shows
        Timer timer = new Timer(50, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    // Setting OK as the option pane's value answers the dialog.
                    findOptionPane((Container) w).setValue(JOptionPane.OK_OPTION);
                }
            }
        });
        timer.start();
        try {
            SwingUtilities.invokeAndWait(() -> release(canvas, 50, 50));
        } finally {
            timer.stop();
            frame.dispose();
        }
        assertEquals(Color.RED, picked[0]);
    }

    /**
     * Searches the component tree depth first and returns the first JOptionPane found, or null
     * when there is none.
     */
    private static JOptionPane findOptionPane(Container c) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof JOptionPane) {
                return (JOptionPane) child;
            }
            if (child instanceof Container && findOptionPane((Container) child) != null) {
                return findOptionPane((Container) child);
            }
        }
        return null;
    }
}
