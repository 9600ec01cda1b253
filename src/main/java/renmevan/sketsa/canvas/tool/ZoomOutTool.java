/*
 * Zoom tool that lowers the canvas zoom to the next smaller preset value on each left click. It
 * uses a custom zoom-out cursor when the platform supports one.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class ZoomOutTool extends ZoomTool {
    private Cursor zoomOutCursor;    
    
    public ZoomOutTool() {
	Toolkit toolkit = Toolkit.getDefaultToolkit();

        try {
            Dimension dim = toolkit.getBestCursorSize(32, 32);
            // A best cursor size of zero means custom cursors are unsupported; throwing here leads
            // to the default-cursor fallback.
            if (dim.getWidth() == 0 || dim.getHeight() == 0) {
                throw new RuntimeException("doesn't support custom cursor");
            }

            Image cursorImage = toolkit.getImage(getClass().getResource("/renmevan/sketsa/canvas/tool/zoom-out-cursor32.png"));
            zoomOutCursor = toolkit.createCustomCursor(cursorImage, new Point(12, 12), "ZOOM_OUT_CURSOR");
        } catch (Exception e) {
           zoomOutCursor = Cursor.getDefaultCursor();
        }
    }    

    @Override
    public void startTool() {
        super.startTool();
        canvas.setCursor(zoomOutCursor);
        fireMessageReceived(0, "Click on canvas to Zoom Out");
    }    

    @Override
    public void mouseReleased(MouseEvent evt) {
        if (SwingUtilities.isLeftMouseButton(evt) == false) return;
        double zoomFactor = canvas.getZoomFactor();
        // Starting past the last index marks "no smaller preset found".
        int index = presetZoomFactor.length;

        // Scans from the end for the last preset strictly below the current zoom. For example,
        // with presets {0.5, 1, 2} and zoom 1, index 0 gives 0.5.
        for (int i = presetZoomFactor.length - 1; i >= 0; i--) {
            double preset = presetZoomFactor[i];
            if (zoomFactor > preset) {
                index = i;
                break;
            }
        }

        // If no preset is below the current zoom, nothing changes.
        if (index < presetZoomFactor.length) {
            double newZoomFactor = presetZoomFactor[index];

            if (zoomFactor > newZoomFactor) {
                canvas.setZoomFactor(newZoomFactor);
            }
        }
    }    
}
