package renmevan.sketsa.canvas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.DecimalFormat;

import javax.swing.JComponent;

/**
 * A horizontal or vertical ruler for the VectorCanvas, used as a scroll pane
 * header. Zero is at the canvas origin; the ticks follow the zoom factor and
 * the unit (px, mm, cm or in at 96 dpi).
 */
public class Ruler extends JComponent {

    private static final int SIZE = 18;
    // pixels per unit for px, mm, cm, in
    private static final double[] UNIT_PIXELS = {1, 96 / 25.4, 96 / 2.54, 96};
    private VectorCanvas canvas;
    private int orientation;
    private int unitType;

    /**
     * Creates a ruler
     * @param canvas the VectorCanvas it measures
     * @param orientation 0 horizontal, 1 vertical
     * @param unitType 0 px, 1 mm, 2 cm, 3 in
     */
    public Ruler(VectorCanvas canvas, int orientation, int unitType) {
        this.canvas = canvas;
        this.orientation = orientation;
        this.unitType = unitType;
        // The 9 point font fits the 18 pixel strip, with labels drawn at baseline 9.
        setFont(new Font("SansSerif", Font.PLAIN, 9));
        setOpaque(true);
        // zoom and centering move or resize the canvas
        canvas.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent evt) {
                revalidate();
                repaint();
            }

            @Override
            public void componentMoved(ComponentEvent evt) {
                revalidate();
                repaint();
            }
        });
    }

    /**
     * Sets the unit
     * @param unitType 0 px, 1 mm, 2 cm, 3 in
     */
    public void setUnitType(int unitType) {
        // Must be 0 to 3. It indexes UNIT_PIXELS in paintComponent, and any other value throws
        // there.
        this.unitType = unitType;
        repaint();
    }

    /**
     * As long as the panel that holds the canvas, so it scrolls with it.
     */
    @Override
    public Dimension getPreferredSize() {
        // The ruler is as long as the canvas's parent panel, so it lines up with the whole
        // scrolled view, including any margin around a centered canvas.
        Component view = canvas.getParent() != null ? canvas.getParent() : canvas;
        return orientation == 0 ? new Dimension(view.getWidth(), SIZE) : new Dimension(SIZE, view.getHeight());
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        Rectangle clip = g2d.getClipBounds();
        if (clip == null) {
            clip = new Rectangle(getWidth(), getHeight());
        }
        g2d.setColor(getBackground() != null ? getBackground() : Color.LIGHT_GRAY);
        g2d.fillRect(clip.x, clip.y, clip.width, clip.height);
        g2d.setColor(Color.BLACK);
        if (orientation == 0) {
            g2d.drawLine(clip.x, SIZE - 1, clip.x + clip.width, SIZE - 1);
        } else {
            g2d.drawLine(SIZE - 1, clip.y, SIZE - 1, clip.y + clip.height);
        }

        // Screen pixels per unit at the current zoom. For mm at 200% this is 96 / 25.4 × 2 ≈ 7.56.
        double unitPixels = UNIT_PIXELS[unitType] * canvas.getZoomFactor();
        // labels at least 50 px apart, on a 1, 2, 5 x 10^n unit step
        double base = Math.pow(10, Math.floor(Math.log10(50 / unitPixels)));
        double step = base;
        for (int k = 1; step * unitPixels < 50; k++) {
            step = base * new int[] {1, 2, 5, 10}[k];
        }
        // Labels 100 px or more apart get 10 subticks, closer ones get 5. In the example above,
        // 75.6 px gives 5 ticks of about 15.1 px.
        int ticks = step * unitPixels >= 100 ? 10 : 5;
        double tickPixels = step * unitPixels / ticks;

        // Zero sits at the canvas's offset within the panel the ruler spans.
        int origin = orientation == 0 ? canvas.getX() : canvas.getY();
        int from = orientation == 0 ? clip.x : clip.y;
        int to = from + (orientation == 0 ? clip.width : clip.height);
        DecimalFormat format = new DecimalFormat("0.##");
        // Starts one tick before the clip, so a label that begins left of the clip and reaches
        // into it is still drawn.
        int first = (int) Math.floor((from - origin) / tickPixels) - 1;
        for (int i = first; origin + i * tickPixels <= to; i++) {
            int p = origin + (int) Math.round(i * tickPixels);
            // Java's remainder keeps the sign, but the tests are only against zero, so negative
            // ticks left of or above the origin are ranked the same way. Labelled ticks are long,
            // the middle one of ten is half the size, and the rest are a quarter.
            int len = i % ticks == 0 ? SIZE - 2 : (ticks == 10 && i % 5 == 0 ? SIZE / 2 : SIZE / 4);
            if (orientation == 0) {
                g2d.drawLine(p, SIZE - 1 - len, p, SIZE - 1);
            } else {
                g2d.drawLine(SIZE - 1 - len, p, SIZE - 1, p);
            }
            if (i % ticks == 0) {
                // i is a multiple of ticks here, so the division is exact. For example, i = -10
                // with 5 ticks labels -2 steps.
                String label = format.format(i / ticks * step);
                if (orientation == 0) {
                    g2d.drawString(label, p + 2, 9);
                } else {
                    Graphics2D rg = (Graphics2D) g2d.create();
                    // Vertical labels are turned to read upward, around their own text origin, on
                    // a copy so g2d keeps its transform.
                    rg.rotate(-Math.PI / 2, 9, p - 2);
                    rg.drawString(label, 9, p - 2);
                    rg.dispose();
                }
            }
        }
        g2d.dispose();
    }
}
