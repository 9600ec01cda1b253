/*
 * Paints point-editing overlays on the canvas. It draws the outline of the model's selected
 * element, a filled marker at each path segment's end point, and the control points and handles of
 * the selected segment. All element, outline and segment data comes from the model returned by
 * PointToolModel.getInstance(). setVectorCanvas must be called before paint, because paint reads
 * the canvas selection's stroke paint.
 */
package renmevan.sketsa.canvas.tool.point;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.List;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.tool.AbstractTool;

import org.w3c.dom.svg.SVGElement;

public abstract class AbstractPointTool extends AbstractTool implements PointTool {

    protected VectorCanvas canvas;
    protected PointToolModel model;
    /**
     * One-pixel stroke used for the outline, the point markers and the handle lines.
     */
    protected Stroke stroke = new BasicStroke(1);

    public AbstractPointTool() {
        model = PointToolModel.getInstance();
    }

    @Override
    public void paint(Graphics2D g2d) {
        // The caller's paint and stroke are saved here and restored at the end, so the Graphics2D
        // is left as it was received.
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();

        g2d.setStroke(stroke);
        g2d.setPaint(canvas.getCanvasSelection().getStrokePaint());

        // paint selected element outline
        SVGElement selectedElement = model.getSelectedElement();
        if (selectedElement != null) {
            // The outline is looked up by the element's position in the model, not by the element
            // itself.
            int index = model.indexOf(selectedElement);
            Shape outline = model.getOutline(index);
            if (outline != null) {
                g2d.draw(outline);
            }
        }

        for (int i = 0; i < model.size(); i++) {
            List pathSegmentList = model.getPathSegmentList(i);
            // Elements that have no segment list get no point markers.
            if (pathSegmentList == null) continue;
            PointShape point = null;
            PointShape prevPoint = null;
            PointShape ctrlPoint = null;
            for (int j = 0; j < pathSegmentList.size(); j++) {
                PathSegment pathSegment = (PathSegment) pathSegmentList.get(j);
                // segments of type 1 only advance the previous point
                if (pathSegment.getType() == 1) {
                    prevPoint = point;
                    continue;
                }
                // The old point becomes prevPoint before point moves on, so handles can reach the
                // end point of the previous segment.
                prevPoint = point;
                point = (PointShape) pathSegment.getPoint(0);
                // fill point
                g2d.fill(point);
                if (pathSegment == model.getSelectedPathSegment()) {
                    // Only the selected segment shows its control points. For the first drawn
                    // segment prevPoint is still null, so the first handle is skipped.
                    if (pathSegment.getPointCount() == 3) {
                        // draw the first control point and its handle to the previous point
                        ctrlPoint = (PointShape) pathSegment.getPoint(1);
                        g2d.draw(ctrlPoint);
                        if (prevPoint != null) {
                            // Coordinates are truncated to ints for drawLine.
                            g2d.drawLine((int) ctrlPoint.x, (int) ctrlPoint.y, (int) prevPoint.x, (int) prevPoint.y);
                        }
                        // draw the second control point and its handle to the current point
                        ctrlPoint = (PointShape) pathSegment.getPoint(2);
                        g2d.draw(ctrlPoint);
                        if (point != null) {
                            g2d.drawLine((int) ctrlPoint.x, (int) ctrlPoint.y, (int) point.x, (int) point.y);
                        }
                    } else {
                        // For any other point count, each control point from index 1 on is joined
                        // to this segment's end point.
                        for (int k = 1; k < pathSegment.getPointCount(); k++ ) {
                            ctrlPoint = (PointShape) pathSegment.getPoint(k);
                            g2d.draw(ctrlPoint);
                            if (point != null) {
                                g2d.drawLine((int) ctrlPoint.x, (int) ctrlPoint.y, (int) point.x, (int) point.y);
                            }
                        }
                    }
                }
            }
        }

        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
    }

    @Override
    public void setVectorCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
        // The model gets the same canvas, so both work on one view.
        model.setVectorCanvas(canvas);
    }

    public PointToolModel getModel() {
        return model;
    }

    @Override
    public void endTool() {
        // When the tool ends, the model's contents are cleared.
        model.clear();
    }
}
