package renmevan.sketsa.canvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * The grid of a VectorCanvas: lines every grid size canvas pixels from the
 * canvas origin. Tools snap to it when snapping is on.
 */
public class CanvasGrid {

    /**
     * Must stay above zero, since paint divides by it and steps by it.
     */
    private int gridSize = 10;
    /** Translucent, so strokes lying on grid lines still show through. */
    private Color color = new Color(0, 0, 0, 35);

    /**
     * Returns the grid spacing.
     * @return the spacing in canvas pixels
     */
    public int getGridSize() {
        return gridSize;
    }

    /**
     * Paints the grid lines inside the area.
     * @param g2d the Graphics2D in canvas pixels
     * @param area the area to cover
     */
    void paint(Graphics2D g2d, Rectangle area) {
        Color oldColor = g2d.getColor();
        g2d.setColor(color);
        int x2 = area.x + area.width;
        int y2 = area.y + area.height;
        for (int x = area.x / gridSize * gridSize; x < x2; x += gridSize) {
            g2d.drawLine(x, area.y, x, y2);
        }
        for (int y = area.y / gridSize * gridSize; y < y2; y += gridSize) {
            g2d.drawLine(area.x, y, x2, y);
        }
        g2d.setColor(oldColor);
    }
}
