/*
 * Shows an SVG document on a Batik canvas and reports progress and pointer position in a two-slot
 * status bar below it. Slot 0 shows the mouse coordinates while the pointer moves or drags over
 * the canvas and is blanked when it leaves. Slot 1 follows the document load, GVT tree build and
 * rendering phases in turn, and is blanked once rendering completes. The constructor adds both
 * status items before wiring the listeners, because every listener addresses the slots by index 0
 * and 1.
 */
package renmevan.sketsa.tool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

import renmevan.swing.statusbar.StatusBar;
import renmevan.swing.statusbar.StatusBarItem;

import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.swing.svg.GVTTreeBuilderAdapter;
import org.apache.batik.swing.svg.GVTTreeBuilderEvent;
import org.apache.batik.swing.svg.SVGDocumentLoaderAdapter;
import org.apache.batik.swing.svg.SVGDocumentLoaderEvent;
import org.w3c.dom.svg.SVGDocument;

/**
 * Panel that previews an SVG document with a status bar below it
 */
public class PreviewPane extends JPanel {

    /**
     * Status slots are looked up by position, so the order of the addItem calls fixes which index
     * each listener writes to.
     */
    private StatusBar statusBar = new StatusBar();
    private JSVGCanvas svgCanvas;

    public PreviewPane() {
        super();
        // Added first, this item becomes index 0, the coordinate slot; the next one becomes index
        // 1, the progress slot.
        StatusBarItem statusBarItem = new StatusBarItem(" ", 100, 0);
        statusBar.addItem(statusBarItem);
        statusBarItem = new StatusBarItem(" ", 150, 2);
        statusBar.addItem(statusBarItem);

        svgCanvas = new JSVGCanvas();
        svgCanvas.setDoubleBufferedRendering(true);
        svgCanvas.addSVGDocumentLoaderListener(new SVGDocumentLoaderAdapter() {
            @Override
            public void documentLoadingStarted(SVGDocumentLoaderEvent e) {
                statusBar.getItem(1).setText("Document Loading...");
            }

            @Override
            public void documentLoadingCompleted(SVGDocumentLoaderEvent e) {
                statusBar.getItem(1).setText("Document Loaded.");          }
        });
        svgCanvas.addGVTTreeBuilderListener(new GVTTreeBuilderAdapter() {
            @Override
            public void gvtBuildStarted(GVTTreeBuilderEvent e) {
                statusBar.getItem(1).setText("Build Started...");
            }

            @Override
            public void gvtBuildCompleted(GVTTreeBuilderEvent e) {
                statusBar.getItem(1).setText("Build Done.");
            }
        });
        svgCanvas.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
            @Override
            public void gvtRenderingPrepare(GVTTreeRendererEvent e) {
                statusBar.getItem(1).setText("Rendering Started...");
            }

            @Override
            public void gvtRenderingCompleted(GVTTreeRendererEvent e) {
                // Resets the progress slot to the same single-space text it starts with.
                statusBar.getItem(1).setText(" ");
            }
        });
        // A MouseInputAdapter is used for both registrations: here it only receives moved and
        // dragged events, and below only the exit event.
        svgCanvas.addMouseMotionListener(new MouseInputAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                canvasMouseMoved(e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
               canvasMouseDragged(e);
            }
        });

        svgCanvas.addMouseListener(new MouseInputAdapter() {
            @Override
            public void mouseExited(java.awt.event.MouseEvent e) {
                canvasMouseExited(e);
            }

        });

        // The same 640 by 480 size is set as both actual and preferred size, so the BorderLayout
        // parent gets it as its preferred size.
        Dimension size = new Dimension(640, 480);
        this.setSize(size);
        this.setPreferredSize(size);

        this.setLayout(new BorderLayout());
        this.add(svgCanvas, BorderLayout.CENTER);
        this.add(statusBar, BorderLayout.SOUTH);
    }

    /**
     * Set Document
     * @param doc the document to preview or null for no preview
     */
    public void setSVGDocument(SVGDocument doc) {
        // Passed straight to the canvas; per the doc comment, null leaves no preview.
        svgCanvas.setSVGDocument(doc);
    }

    /**
     * handle Mouse Action
     * @param e the MouseEvent
     */
    private void canvasMouseMoved(MouseEvent e) {
        // Coordinates are in canvas component pixels, written as "x,y", for example a pointer at
        // 12,34 shows "12,34".
        statusBar.getItem(0).setText(e.getX() + "," + e.getY());
    }
    private void canvasMouseDragged(MouseEvent e) {
        // Dragging reports the position exactly as moving does.
        statusBar.getItem(0).setText(e.getX() + "," + e.getY());
    }

    private void canvasMouseExited(MouseEvent e) {
        // Blanked with a single space, matching the initial slot text.
        statusBar.getItem(0).setText(" ");
    }
}
