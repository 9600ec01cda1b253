/*
 * Zoom tool that raises the canvas zoom to the next preset value on each left click. It uses a
 * custom zoom-in cursor when the platform supports one.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class ZoomInTool extends ZoomTool {
    private Cursor zoomInCursor;
    
    public ZoomInTool() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();

        try {
            Dimension dim = toolkit.getBestCursorSize(32, 32);
            // A best cursor size of zero means custom cursors are unsupported; throwing here sends
            // control to the same fallback as an image load failure.
            if (dim.getWidth() == 0 || dim.getHeight() == 0) {
                throw new RuntimeException("doesn't support custom cursor");
            }

            Image cursorImage = toolkit.getImage(getClass().getResource("/renmevan/sketsa/canvas/tool/zoom-in-cursor32.png"));
            // The hotspot at (12, 12) is the cursor's active point within the 32-pixel image.
            zoomInCursor = toolkit.createCustomCursor(cursorImage, new Point(12, 12), "ZOOM_IN_CURSOR");
        } catch (Exception e) {
            // use default cursor
            zoomInCursor = Cursor.getDefaultCursor();
        }
    }    
    
    @Override
    public void startTool() {
        super.startTool();
        canvas.setCursor(zoomInCursor);
        fireMessageReceived(0, "Click on canvas to Zoom In");
    }
    
    @Override
    public void mouseReleased(MouseEvent evt) {
        if (SwingUtilities.isLeftMouseButton(evt) == false) return;
        double zoomFactor = canvas.getZoomFactor();
        int index = 0;
        
        // Finds the first preset strictly above the current zoom. For example, with presets {0.5,
        // 1, 2} and zoom 1, index 2 gives 2.
        for (int i = 0; i < presetZoomFactor.length; i++) {
            double preset = presetZoomFactor[i];
            if (zoomFactor < preset) {
                index = i;
                break;
            }
        }
        double newZoomFactor = presetZoomFactor[index];
        
        // When no preset is higher, index stays 0 and that preset is not above the current zoom,
        // so the zoom is left unchanged.
        if (zoomFactor < newZoomFactor) {
            canvas.setZoomFactor(newZoomFactor); 
        }
    }    
}
