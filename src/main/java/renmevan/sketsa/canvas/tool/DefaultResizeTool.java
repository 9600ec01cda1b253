/*
 * Resizes the selected SVG elements by dragging one of the eight selection border handles.
 * mousePressed finds the handle under the pointer, stores the selection's graphics elements and
 * their outlines in canvas coordinates, and moves the drag origin onto that handle. mouseDragged
 * records the pointer and rescales the outlines through createTransform, and paint draws them.
 * mouseReleased rebuilds the same kind of transform from the final pointer state; inside one undo
 * step, updateDOM rewrites each element's geometry attributes with it before control returns to
 * the previous tool. setVectorCanvas must be called first, since paint and the mouse handlers
 * dereference the canvas.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.GeomUtilities;

import org.apache.batik.ext.awt.geom.ExtendedGeneralPath;
import org.apache.batik.gvt.GraphicsNode;
import org.w3c.dom.svg.SVGCircleElement;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGEllipseElement;
import org.w3c.dom.svg.SVGImageElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGLineElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegArcAbs;
import org.w3c.dom.svg.SVGPathSegArcRel;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicRel;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicSmoothAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicSmoothRel;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticRel;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticSmoothAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticSmoothRel;
import org.w3c.dom.svg.SVGPathSegLinetoAbs;
import org.w3c.dom.svg.SVGPathSegLinetoHorizontalAbs;
import org.w3c.dom.svg.SVGPathSegLinetoHorizontalRel;
import org.w3c.dom.svg.SVGPathSegLinetoRel;
import org.w3c.dom.svg.SVGPathSegLinetoVerticalAbs;
import org.w3c.dom.svg.SVGPathSegLinetoVerticalRel;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGPathSegMovetoAbs;
import org.w3c.dom.svg.SVGPathSegMovetoRel;
import org.w3c.dom.svg.SVGPoint;
import org.w3c.dom.svg.SVGPointList;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGRectElement;
import org.w3c.dom.svg.SVGTextElement;
import org.w3c.dom.svg.SVGUseElement;

/**
 * Keeps the state of one drag in its fields between press and release. startX/startY, newX/newY,
 * direction and constraint together decide the transform that createTransform builds, so the
 * preview and the final DOM update match when those fields are the same at release as during the
 * last drag.
 */
public class DefaultResizeTool extends AbstractTool implements ResizeTool {

    /**
     * Target canvas. It supplies the selection and its handle rectangles, the view transform, the
     * model, the grid settings and the undo manager.
     */
    private VectorCanvas canvas;
    /**
     * One-pixel stroke for the individual element outlines; the overall bounding box uses the
     * selection's own stroke instead.
     */
    private Stroke stroke;
    /**
     * Drag origin. mousePressed first stores the click point, then replaces it with the handle's
     * anchor on the selection bounds. Resize deltas are therefore measured from the edge itself,
     * not from wherever inside the handle the click landed.
     */
    private int startX,  startY;
    /**
     * Latest pointer position, rounded to the grid when snapping is on; createTransform reads newX
     * - startX and newY - startY as the displacement of the dragged edge.
     */
    private int newX,  newY;
    /**
     * True while Shift is held during a drag or at release; it makes createTransform apply one
     * factor to both axes.
     */
    private boolean constraint;
    /**
     * Graphics elements collected at press; this is the list that updateDOM rewrites. It is
     * replaced on each press that hits a handle and cleared after a committed release or by
     * endTool.
     */
    private List<SVGElement> selectionList;
    /**
     * Outlines captured at press, already mapped into canvas coordinates so the resize transform
     * can be applied to them directly.
     */
    private List<Shape> outlineList;
    /**
     * Outlines after the current resize transform. paint draws this list, so it is emptied
     * whenever nothing should be previewed.
     */
    private List<Shape> newOutlineList;
    /**
     * Area covered by the last drawn preview. Each drag repaints its union with the new preview
     * area so the old outlines are erased.
     */
    private Rectangle2D bounds;
    /**
     * Handle index from determineDirection, laid out 1 2 3 / 4 5 6 / 7 8 9 over the selection; -1
     * means the press missed every handle.
     */
    private int direction = -1;

    /**
     * Starts with empty lists and no Shift constraint; the canvas is supplied later through
     * setVectorCanvas.
     */
    public DefaultResizeTool() {
        stroke = new BasicStroke(1.0f);
        selectionList = new ArrayList<SVGElement>();
        outlineList = new ArrayList<Shape>();
        newOutlineList = new ArrayList<Shape>();
        constraint = false;
    }

    /**
     * Draws the drag preview. First comes the bounding box of all resized outlines with the
     * selection's stroke, then every outline with the thin stroke, both in the selection's stroke
     * paint. The box is skipped when the list is empty, and the caller's paint and stroke are
     * restored afterwards so later painting is unaffected.
     */
    public void paint(Graphics2D g2d) {
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();

        g2d.setPaint(canvas.getCanvasSelection().getStrokePaint());
        if (newOutlineList.size() > 0) {
            g2d.setStroke(canvas.getCanvasSelection().getStroke());
            Rectangle2D rBounds = GeomUtilities.getBounds2D(newOutlineList);
            g2d.draw(rBounds);
        }
        g2d.setStroke(stroke);

        for (int i = 0; i < newOutlineList.size(); i++) {
            Shape shape = (Shape) newOutlineList.get(i);
            g2d.draw(shape);
        }

        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
    }

    public void setVectorCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Resets the handle and Shift state left by any earlier use and shows the drag hint. The lists
     * are emptied by endTool and on release, not here.
     */
    public void startTool() {
        direction = -1;
        constraint = false;
        fireMessageReceived(0, "Drag to resize selection");
    }

    /**
     * Drops all element and outline references so no stale preview is painted; direction and the
     * drag coordinates are left as they are.
     */
    public void endTool() {
        selectionList.clear();
        outlineList.clear();
        newOutlineList.clear();
    }

    /**
     * Returns the index of the first handle rectangle, checked in order 1 to 9, that contains (x,
     * y), or -1 when none does. Handles are looked up in the border map by their index as a
     * string, so keys "1" to "4" and "6" to "9" must be present, because each rectangle is
     * dereferenced. When handles overlap, the lower index wins: a point inside both 2 and 3
     * returns 2.
     */
    protected int determineDirection(int x, int y) {
        Rectangle2D r = null;
        int dir = -1;
        Map<String, Rectangle2D> border = canvas.getCanvasSelection().getBorder();

        for (int i = 1; i <= 9; i++) {
            if (i == 5) {// ignore CENTER
                continue;
            }
            r = border.get(Integer.toString(i));
            if (r.contains(x, y)) {
                dir = i; // found a direction
                if (dir > 0) {
                    return dir;
                }
            }
        }

        return dir;
    }

    /**
     * Builds a scale about the anchor opposite the dragged handle, so the anchor stays fixed and
     * the dragged edge or corner follows the pointer. For a left or top handle the factor is (size
     * - delta) / size; for a right or bottom handle it is (size + delta) / size. A side handle
     * leaves the other axis at 1. Example for handle 9 with bounds (10, 20, 100, 50), start (110,
     * 70) and pointer (130, 80): sx = 120 / 100 = 1.2, sy = 60 / 50 = 1.2, the anchor is (10, 20),
     * and the corner maps to (130, 80).
     */
    protected AffineTransform createTransform() {
        // The selection bounds give both the anchor and the sizes that the pointer displacement is
        // divided by, so they must still describe the elements being resized.
        Rectangle2D r = canvas.getCanvasSelection().getSelectionBounds2D();

        float x = (float) r.getX();
        float y = (float) r.getY();
        float w = (float) r.getWidth();
        float h = (float) r.getHeight();
        float sx = 1.0f;
        float sy = 1.0f;

        // Avoids division by zero for a flat selection such as a horizontal line. A zero size
        // counts as 1, so the factor becomes 1 plus or minus the raw displacement.
        if (w == 0) w = 1.0f;
        if (h == 0) h = 1.0f;

        // directions are the border handle indexes: 1 2 3 / 4 (5) 6 / 7 8 9
        if (direction == 1) {
            // Top-left handle: the anchor is the bottom-right corner, and dragging left or up (a
            // negative delta) enlarges. Example: w = 100 with the pointer 20 left of the start
            // gives sx = (100 + 20) / 100 = 1.2.
            x += w;
            y += h;

            sx = (w - (newX - startX)) / w;
            sy = (h - (newY - startY)) / h;

            // A uniform corner scale uses sx on both axes, except when sx is non-negative and sy
            // is negative; then the flip in sy wins. Example: sx = 1.5, sy = 0.8 gives 1.5 on
            // both; sx = 0.5, sy = -0.3 gives -0.3 on both.
            if (constraint) {
                if (sx >= 0 && sy < 0) {
                    sx = sy;
                }
                sy = sx;
            }

        } else if (direction == 2) {
            // Top handle: only y scales, anchored on the bottom edge.
            y += h;

            sy = (h - (newY - startY)) / h;
            // Shift on a side handle copies the factor to x and moves the x anchor to the centre,
            // so the width grows equally on both sides instead of away from the left edge.
            if (constraint) {
                sx = sy;
                // re compute x
                x = (float) r.getCenterX();
            }
        } else if (direction == 3) {
            // Top-right handle: anchored at the bottom-left corner; dragging right enlarges x and
            // dragging up enlarges y. The Shift rule is the same as for the top-left corner.
            y += h;

            sx = (w + (newX - startX)) / w;
            sy = (h - (newY - startY)) / h;

            if (constraint) {
                if (sx >= 0 && sy < 0) {
                    sx = sy;
                }
                sy = sx;
            }

        } else if (direction == 4) {
            // Left handle: only x scales, anchored on the right edge; with Shift the factor is
            // copied to y and the scale is centred vertically.
            x += w;

            sx = (w - (newX - startX)) / w;
            if (constraint) {
                sy = sx;
                // re compute y
                y = (float) r.getCenterY();
            }
        } else if (direction == 6) {
            // Right handle: the anchor stays on the left edge, at x as read from the bounds.
            sx = (w + (newX - startX)) / w;
            if (constraint) {
                sy = sx;
                // re compute y
                y = (float) r.getCenterY();
            }

        } else if (direction == 7) {
            // Bottom-left handle: anchored at the top-right corner.
            x += w;

            sx = (w - (newX - startX)) / w;
            sy = (h + (newY - startY)) / h;
            if (constraint) {
                if (sx >= 0 && sy < 0) {
                    sx = sy;
                }
                sy = sx;
            }

        } else if (direction == 8) {
            // Bottom handle: the anchor stays on the top edge.
            sy = (h + (newY - startY)) / h;
            if (constraint) {
                sx = sy;
                // re compute x
                x = (float) r.getCenterX();
            }
        } else { // 9 and default
            // Bottom-right handle, and any other direction value including -1: anchored at the
            // top-left corner, with both deltas added.
            sx = (w + (newX - startX)) / w;
            sy = (h + (newY - startY)) / h;
            if (constraint) {
                if (sx >= 0 && sy < 0) {
                    sx = sy;
                }
                sy = sx;
            }
        }

        // Translate, scale, translate back composes to a scale about (x, y). A point p maps to
        // anchor + s * (p - anchor), so the anchor itself does not move. A negative factor mirrors
        // across the anchor, and zero collapses that axis onto it.
        AffineTransform newAt = new AffineTransform();
        newAt.translate(x, y);
        newAt.scale(sx, sy);
        newAt.translate(-x, -y);

        return newAt;
    }

    // swap two entries of the array
    protected void swap(double[] array, int index1, int index2) {        
        // updateDOM uses this to put a box's corners back in min/max order after a mirroring
        // scale.
        double td = array[index1];
        array[index1] = array[index2];
        array[index2] = td;
    }    
    
    /**
     * Applies the current resize to every element in selectionList by rewriting its own geometry
     * attributes rather than adding a transform. Each point goes through three steps. The
     * element's global transform combined with the canvas transform takes it to the space the
     * outlines were drawn in. resizeAt scales it there, and the inverse takes it back to the
     * element's user space. The caller wraps this in an undo step, and an empty selection does
     * nothing.
     */
    protected void updateDOM() {
        if (selectionList.isEmpty()) {
            return;
        }
        // Clears the preview so it is not drawn over the updated elements.
        newOutlineList.clear();

        // Shared scratch buffer for up to three points as x, y pairs, reused for every element and
        // segment.
        double[] dstPts = new double[6];
        // Built once from the final pointer state, so every element gets the same scale and
        // anchor.
        AffineTransform resizeAt = this.createTransform();
        AffineTransform canvasAt = canvas.getTransform();
        CanvasModel model = canvas.getModel();
        for (int i = 0; i < selectionList.size(); i++) {
            // Elements with no graphics node in the model are skipped and keep their attributes.
            GraphicsNode gn = model.getGraphicsNode(selectionList.get(i));
            if (gn == null) {
                continue;
            }

            // Cloned so that concatenating this element's transform leaves canvasAt unchanged for
            // the next element.
            AffineTransform at = (AffineTransform) canvasAt.clone();
            at.concatenate(gn.getGlobalTransform());
            AffineTransform invAt = null;
            // If the combined transform cannot be inverted, invAt stays null. Each branch below
            // then writes the points as they come out of resizeAt, without the step back into user
            // space.
            try {
                invAt = at.createInverse();
            } catch (NoninvertibleTransformException ex) {}

            SVGElement element = model.getSVGElement(gn);
            // An image is stored as a box. Two opposite corners are mapped, so the result is the
            // axis-aligned box spanned by those two points in user space.
            if (element instanceof SVGImageElement) {
                SVGImageElement svgElement = (SVGImageElement) element;
                SVGLength ex = svgElement.getX().getBaseVal();
                SVGLength ey = svgElement.getY().getBaseVal();
                SVGLength ew = svgElement.getWidth().getBaseVal();
                SVGLength eh = svgElement.getHeight().getBaseVal();

                dstPts[0] = ex.getValue();
                dstPts[1] = ey.getValue();
                dstPts[2] = ex.getValue() + ew.getValue();
                dstPts[3] = ey.getValue() + eh.getValue();

                // The order matters: element transforms first, then the resize, then the inverse;
                // each call maps two points, which is four doubles.
                at.transform(dstPts, 0, dstPts, 0, 2);
                resizeAt.transform(dstPts, 0, dstPts, 0, 2);
                if (invAt != null) {
                    invAt.transform(dstPts, 0, dstPts, 0, 2);    
                }
                
                // need for negative width and height
                if (dstPts[0] > dstPts[2]) {
                    // Example: x = 0 and width = 10 mirrored about 0 give corners 0 and -10; after
                    // the swap, x = -10 and width = 10.
                    swap(dstPts, 0, 2);
                }            
                if (dstPts[1] > dstPts[3]) {
                    swap(dstPts, 1, 3);
                }              

                ex.setValue((float) dstPts[0]);
                ey.setValue((float) dstPts[1]);
                // Width and height are taken from the float values just stored, so x + width lands
                // on the mapped corner within float precision.
                ew.setValue((float) dstPts[2] - ex.getValue());
                eh.setValue((float) dstPts[3] - ey.getValue());
            } else if (element instanceof SVGRectElement) {
                SVGRectElement svgElement = (SVGRectElement) element;
                SVGLength ex = svgElement.getX().getBaseVal();
                SVGLength ey = svgElement.getY().getBaseVal();
                SVGLength ew = svgElement.getWidth().getBaseVal();
                SVGLength eh = svgElement.getHeight().getBaseVal();

                dstPts[0] = ex.getValue();
                dstPts[1] = ey.getValue();
                dstPts[2] = ex.getValue() + ew.getValue();
                dstPts[3] = ey.getValue() + eh.getValue();

                at.transform(dstPts, 0, dstPts, 0, 2);
                resizeAt.transform(dstPts, 0, dstPts, 0, 2);
                if (invAt != null) {
                    invAt.transform(dstPts, 0, dstPts, 0, 2);    
                }                
                
                // need for negative width and height
                if (dstPts[0] > dstPts[2]) {
                    swap(dstPts, 0, 2);
                }            
                if (dstPts[1] > dstPts[3]) {
                    swap(dstPts, 1, 3);
                }              

                ex.setValue((float) dstPts[0]);
                ey.setValue((float) dstPts[1]);
                ew.setValue((float) dstPts[2] - ex.getValue());
                eh.setValue((float) dstPts[3] - ey.getValue());                
            } else if (element instanceof SVGEllipseElement) {
                SVGEllipseElement svgElement = (SVGEllipseElement) element;
                SVGLength ecx = svgElement.getCx().getBaseVal();
                SVGLength ecy = svgElement.getCy().getBaseVal();
                SVGLength erx = svgElement.getRx().getBaseVal();
                SVGLength ery = svgElement.getRy().getBaseVal();

                // resize the bounding box of the ellipse
                dstPts[0] = ecx.getValue() - erx.getValue();
                dstPts[1] = ecy.getValue() - ery.getValue();
                dstPts[2] = ecx.getValue() + erx.getValue();
                dstPts[3] = ecy.getValue() + ery.getValue();

                at.transform(dstPts, 0, dstPts, 0, 2);
                resizeAt.transform(dstPts, 0, dstPts, 0, 2);
                if (invAt != null) {
                    invAt.transform(dstPts, 0, dstPts, 0, 2);    
                }                

                // need for negative width and height
                if (dstPts[0] > dstPts[2]) {
                    swap(dstPts, 0, 2);
                }            
                if (dstPts[1] > dstPts[3]) {
                    swap(dstPts, 1, 3);
                }  
                
                // The new centre is the middle of the mapped box, and the radii are half its
                // sides. Example: cx = 50 and rx = 10 span 40 to 60; a factor of 2 anchored at 40
                // gives 40 to 80, so cx = 60 and rx = 20.
                float cx = (float) ((dstPts[0] + dstPts[2]) / 2);
                float cy = (float) ((dstPts[1] + dstPts[3]) / 2);
                float rx = (float) dstPts[2] - cx;
                float ry = (float) dstPts[3] - cy;
                
                ecx.setValue(cx);
                ecy.setValue(cy);
                // After the swap a radius cannot be negative, but a collapsed box gives zero,
                // which in SVG disables rendering of an ellipse; 1 is written instead.
                erx.setValue((rx > 0) ? rx : 1);
                ery.setValue((ry > 0) ? ry : 1);
            } else if (element instanceof SVGCircleElement) {
                SVGCircleElement svgElement = (SVGCircleElement) element;
                SVGLength ecx = svgElement.getCx().getBaseVal();
                SVGLength ecy = svgElement.getCy().getBaseVal();
                SVGLength er = svgElement.getR().getBaseVal();

                // resize the bounding box of the circle
                dstPts[0] = ecx.getValue() - er.getValue();
                dstPts[1] = ecy.getValue() - er.getValue();
                dstPts[2] = ecx.getValue() + er.getValue();
                dstPts[3] = ecy.getValue() + er.getValue();

                at.transform(dstPts, 0, dstPts, 0, 2);
                resizeAt.transform(dstPts, 0, dstPts, 0, 2);
                if (invAt != null) {
                    invAt.transform(dstPts, 0, dstPts, 0, 2);    
                }                
                
                // need for negative width and height
                if (dstPts[0] > dstPts[2]) {
                    swap(dstPts, 0, 2);
                }            
                if (dstPts[1] > dstPts[3]) {
                    swap(dstPts, 1, 3);
                }                
                
                // The radius comes from the horizontal extent only, while the vertical extent
                // still moves the centre. For example, r = 10 scaled by 2 in x and 1 in y gives r
                // = 20.
                float cx = (float) ((dstPts[0] + dstPts[2]) / 2);
                float cy = (float) ((dstPts[1] + dstPts[3]) / 2);
                float rad = (float) dstPts[2] - cx;
                
                ecx.setValue(cx);
                ecy.setValue(cy);
                er.setValue((rad > 0) ? rad : 1);
            } else if (element instanceof SVGLineElement) {
                // Both endpoints are mapped directly and never swapped, since their order defines
                // the line's direction.
                SVGLineElement svgElement = (SVGLineElement) element;
                SVGLength lengthX1 = svgElement.getX1().getBaseVal();
                SVGLength lengthY1 = svgElement.getY1().getBaseVal();
                SVGLength lengthX2 = svgElement.getX2().getBaseVal();
                SVGLength lengthY2 = svgElement.getY2().getBaseVal();

                // resize line
                dstPts[0] = lengthX1.getValue();
                dstPts[1] = lengthY1.getValue();
                dstPts[2] = lengthX2.getValue();
                dstPts[3] = lengthY2.getValue();

                at.transform(dstPts, 0, dstPts, 0, 2);
                resizeAt.transform(dstPts, 0, dstPts, 0, 2); 
                if (invAt != null) {
                    invAt.transform(dstPts, 0, dstPts, 0, 2);    
                }                
                
                lengthX1.setValue((float) dstPts[0]);
                lengthY1.setValue((float) dstPts[1]);
                lengthX2.setValue((float) dstPts[2]);
                lengthY2.setValue((float) dstPts[3]);

            } else if (element instanceof SVGPolylineElement) {
                // Each vertex is mapped on its own, one point per call, and written back into the
                // element's point list.
                SVGPolylineElement svgElement = (SVGPolylineElement) element;
                SVGPointList pointList = svgElement.getPoints();
                for (int j = 0; j < pointList.getNumberOfItems(); j++) {
                    SVGPoint p = pointList.getItem(j);

                    dstPts[0] = p.getX();
                    dstPts[1] = p.getY();
                    at.transform(dstPts, 0, dstPts, 0, 1);
                    resizeAt.transform(dstPts, 0, dstPts, 0, 1);
                    if (invAt != null) {
                        invAt.transform(dstPts, 0, dstPts, 0, 1);    
                    }                
                    
                    p.setX((float) dstPts[0]);
                    p.setY((float) dstPts[1]);
                }
            } else if (element instanceof SVGPolygonElement) {
                // The same per-vertex mapping as the polyline.
                SVGPolygonElement svgElement = (SVGPolygonElement) element;
                SVGPointList pointList = svgElement.getPoints();
                SVGPoint p = null;

                for (int j = 0; j < pointList.getNumberOfItems(); j++) {
                    p = pointList.getItem(j);
                    p = pointList.getItem(j);
                    
                    dstPts[0] = p.getX();
                    dstPts[1] = p.getY();
                    at.transform(dstPts, 0, dstPts, 0, 1);
                    resizeAt.transform(dstPts, 0, dstPts, 0, 1);
                    if (invAt != null) {
                        invAt.transform(dstPts, 0, dstPts, 0, 1);    
                    }                    
                    
                    p.setX((float) dstPts[0]);
                    p.setY((float) dstPts[1]);
                }
            } else if (element instanceof SVGPathElement) {
                // Path segments are rewritten one at a time. Absolute segments are mapped like
                // points. Relative segments are offsets from the current point, so they need the
                // absolute position both before and after the resize.
                SVGPathElement svgElement = (SVGPathElement) element;
                SVGPathSegList segList = svgElement.getPathSegList();
                SVGPathSeg pathSeg = null;

                // last point before (0, 1) and after (2, 3) the resize
                double[] lastPts = new double[4];

                // Worked example for a relative segment, with identity element and canvas
                // transforms and a factor of 2 about the origin. The current point is (10, 10)
                // before and (20, 20) after, and the segment is a relative line (5, 0). Its old
                // absolute end is (15, 10), which maps to (30, 20), so the offset written back is
                // (30, 20) - (20, 20) = (10, 0).
                for (int j = 0; j < segList.getNumberOfItems(); j++) {
                    pathSeg = segList.getItem(j);
                    short type = pathSeg.getPathSegType();

                    // An absolute move sets both tracked points: the original end before mapping
                    // and the written value after.
                    if (type == SVGPathSeg.PATHSEG_MOVETO_ABS) {                        
                        SVGPathSegMovetoAbs moveTo = (SVGPathSegMovetoAbs) pathSeg;
                        
                        dstPts[0] = moveTo.getX();
                        dstPts[1] = moveTo.getY();

                        lastPts[0] = moveTo.getX();
                        lastPts[1] = moveTo.getY();
                        
                        at.transform(dstPts, 0, dstPts, 0, 1);
                        resizeAt.transform(dstPts, 0, dstPts, 0, 1);
                        if (invAt != null) {
                            invAt.transform(dstPts, 0, dstPts, 0, 1);    
                        }                         
                        
                        moveTo.setX((float) dstPts[0]);
                        moveTo.setY((float) dstPts[1]);
                        
                        lastPts[2] = moveTo.getX();
                        lastPts[3] = moveTo.getY();                        
                        continue;
                    }
                    // The new offset is measured from the resized current point. That point is
                    // then advanced by the offset as stored, so float rounding carries into the
                    // next segment consistently.
                    if (type == SVGPathSeg.PATHSEG_MOVETO_REL) {
                        SVGPathSegMovetoRel moveTo = (SVGPathSegMovetoRel) pathSeg;
                        
                        dstPts[0] = lastPts[0] + moveTo.getX();
                        dstPts[1] = lastPts[1] + moveTo.getY();

                        lastPts[0] += moveTo.getX();
                        lastPts[1] += moveTo.getY();
                        
                        at.transform(dstPts, 0, dstPts, 0, 1);
                        resizeAt.transform(dstPts, 0, dstPts, 0, 1);
                        if (invAt != null) {
                            invAt.transform(dstPts, 0, dstPts, 0, 1);    
                        }                                                 
                        
                        moveTo.setX((float) dstPts[0] - ((float) lastPts[2]));
                        moveTo.setY((float) dstPts[1] - ((float) lastPts[3]));

                        lastPts[2] += moveTo.getX();
                        lastPts[3] += moveTo.getY();                        
                        continue;
                    }
                    // Arc radii cannot be scaled as plain points, so the arc is rebuilt as an
                    // Arc2D from the original current point. The end point, the ellipse centre and
                    // the top-left of its frame are mapped together, and each new radius is the
                    // distance between the mapped centre and the mapped corner on one axis. The
                    // rotation angle and both flags are kept.
                    if (type == SVGPathSeg.PATHSEG_ARC_ABS) {
                        SVGPathSegArcAbs arc = (SVGPathSegArcAbs) pathSeg;

                        Arc2D awtArc = ExtendedGeneralPath.computeArc(lastPts[0], lastPts[1],
                                arc.getR1(), arc.getR2(), arc.getAngle(), arc.getLargeArcFlag(),
                                arc.getSweepFlag(), arc.getX(), arc.getY());

                        dstPts[0] = arc.getX();
                        dstPts[1] = arc.getY();
                        dstPts[2] = awtArc.getCenterX();
                        dstPts[3] = awtArc.getCenterY();
                        dstPts[4] = awtArc.getX(); // without start
                        dstPts[5] = awtArc.getY();

                        lastPts[0] = arc.getX();
                        lastPts[1] = arc.getY();
                        
                        at.transform(dstPts, 0, dstPts, 0, 3);
                        resizeAt.transform(dstPts, 0, dstPts, 0, 3);
                        if (invAt != null) {
                            invAt.transform(dstPts, 0, dstPts, 0, 3);    
                        }                                                 
                        
                        // approximate the radius from the resized arc center and corner
                        float r1 = (float) (dstPts[2] - dstPts[4]);
                        // Absolute values are needed because a mirroring scale puts the corner on
                        // the other side of the centre. Example: centre (50, 50) and corner (40,
                        // 45) give r1 = 10 and r2 = 5; scaled by 2 about the origin they become
                        // (100, 100) and (80, 90), giving 20 and 10.
                        if (r1 < 0) r1 = 0 - r1;
                        float r2 = (float) (dstPts[3] - dstPts[5]);
                        if (r2 < 0) r2 = 0 - r2;
                        
                        arc.setX((float) dstPts[0]);
                        arc.setY((float) dstPts[1]);

                        arc.setR1(r1); // use the new radius
                        arc.setR2(r2); 
                        
                        lastPts[2] = arc.getX();
                        lastPts[3] = arc.getY();
                        
                        continue;
                    }
                    // A relative arc maps its end, lastPts[0..1] plus the offset, together with
                    // the centre and frame corner. It stores the end as an offset from the resized
                    // current point and takes the radii as in the absolute case.
                    if (type == SVGPathSeg.PATHSEG_ARC_REL) {
                        SVGPathSegArcRel arc = (SVGPathSegArcRel) pathSeg;

                        Arc2D awtArc = ExtendedGeneralPath.computeArc(lastPts[2], lastPts[3],
                                arc.getR1(), arc.getR2(), arc.getAngle(), arc.getLargeArcFlag(),
                                arc.getSweepFlag(), lastPts[2] + arc.getX(), lastPts[3] + arc.getY());

                        dstPts[0] = lastPts[0] + arc.getX();
                        dstPts[1] = lastPts[1] + arc.getY();
                        dstPts[2] = awtArc.getCenterX();
                        dstPts[3] = awtArc.getCenterY();
                        dstPts[4] = awtArc.getX(); // without start
                        dstPts[5] = awtArc.getY();

                        lastPts[0] += arc.getX();
                        lastPts[1] += arc.getY();
                        
                        at.transform(dstPts, 0, dstPts, 0, 3);
                        resizeAt.transform(dstPts, 0, dstPts, 0, 3);
                        if (invAt != null) {
                            invAt.transform(dstPts, 0, dstPts, 0, 3);    
                        }                                                 
                        
                        // approximate the radius from the resized arc center and corner
                        float r1 = (float) (dstPts[2] - dstPts[4]);
                        if (r1 < 0) r1 = 0 - r1;
                        float r2 = (float) (dstPts[3] - dstPts[5]);
                        if (r2 < 0) r2 = 0 - r2;
                        
                        arc.setX(((float) dstPts[0]) - ((float) lastPts[2]));
                        arc.setY(((float) dstPts[1]) - ((float) lastPts[3]));
                        
                        arc.setR1(r1); // use the new radius
                        arc.setR2(r2);                         
                        
                        lastPts[2] += arc.getX();
                        lastPts[3] += arc.getY();
                        
                        continue;
                    }
                    // An absolute cubic maps its end and both control points in one call of three
                    // points.
                    if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS) {                        
                        SVGPathSegCurvetoCubicAbs cubic = (SVGPathSegCurvetoCubicAbs) pathSeg;
                        
                        dstPts[0] = cubic.getX();
                        dstPts[1] = cubic.getY();                        
                        dstPts[2] = cubic.getX1();
                        dstPts[3] = cubic.getY1();                        
                        dstPts[4] = cubic.getX2();
                        dstPts[5] = cubic.getY2();                        

                        lastPts[0] = cubic.getX();
                        lastPts[1] = cubic.getY();

                        at.transform(dstPts, 0, dstPts, 0, 3);
                        resizeAt.transform(dstPts, 0, dstPts, 0, 3);
                        if (invAt != null) {
                            invAt.transform(dstPts, 0, dstPts, 0, 3);    
                        }                                                 
                        
                        cubic.setX((float) dstPts[0]);
                        cubic.setY((float) dstPts[1]);
                        cubic.setX1((float) dstPts[2]);
                        cubic.setY1((float) dstPts[3]);
                        cubic.setX2((float) dstPts[4]);
                        cubic.setY2((float) dstPts[5]);
                                                
                        lastPts[2] = cubic.getX();
                        lastPts[3] = cubic.getY();                          
                        continue;
                    }
                    // In a relative cubic both control points are offsets from the segment's
                    // start, like the end point, so all three are built from and written back
                    // against the same current point.
                    if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL) {
                        SVGPathSegCurvetoCubicRel cubic = (SVGPathSegCurvetoCubicRel) pathSeg;
                        
                        dstPts[0] = lastPts[0] + cubic.getX();
                        dstPts[1] = lastPts[1] + cubic.getY();                        
                        dstPts[2] = lastPts[0] + cubic.getX1();
                        dstPts[3] = lastPts[1] + cubic.getY1();                        
                        dstPts[4] = lastPts[0] + cubic.getX2();
                        dstPts[5] = lastPts[1] + cubic.getY2();                        

                        lastPts[0] += cubic.getX();
                        lastPts[1] += cubic.getY();
                        
                        at.transform(dstPts, 0, dstPts, 0, 3);
                        resizeAt.transform(dstPts, 0, dstPts, 0, 3);
                        if (invAt != null) {
                            invAt.transform(dstPts, 0, dstPts, 0, 3);    
                        }                                                 
                        
                        cubic.setX(((float) dstPts[0]) - ((float) lastPts[2]));
                        cubic.setY(((float) dstPts[1]) - ((float) lastPts[3]));                        
                        cubic.setX1(((float) dstPts[2]) - ((float) lastPts[2]));
                        cubic.setY1(((float) dstPts[3]) - ((float) lastPts[3]));                        
                        cubic.setX2(((float) dstPts[4]) - ((float) lastPts[2]));
                        cubic.setY2(((float) dstPts[5]) - ((float) lastPts[3]));                                                
                        
                        lastPts[2] += cubic.getX();
                        lastPts[3] += cubic.getY();
                        continue;
                    }
                    // Only the end and the second control point are stored. The first control
                    // point is the reflection of the previous segment's, so it follows the resize
                    // without being written.
                    if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS) {
                        SVGPathSegCurvetoCubicSmoothAbs cubic = (SVGPathSegCurvetoCubicSmoothAbs) pathSeg;                                                
                        
                        dstPts[0] = cubic.getX();
                        dstPts[1] = cubic.getY();                        
                        // use 2nd control point only
                        dstPts[2] = cubic.getX2();
                        dstPts[3] = cubic.getY2();                        

                        lastPts[0] = cubic.getX();
                        lastPts[1] = cubic.getY();
                        
                        at.transform(dstPts, 0, dstPts, 0, 2);
                        resizeAt.transform(dstPts, 0, dstPts, 0, 2);
                        if (invAt != null) {
                            invAt.transform(dstPts, 0, dstPts, 0, 2);    
                        }                                                 
                        
                        cubic.setX((float) dstPts[0]);
                        cubic.setY((float) dstPts[1]);
                        cubic.setX2((float) dstPts[2]);
                        cubic.setY2((float) dstPts[3]);                        

                        lastPts[2] = cubic.getX();
                        lastPts[3] = cubic.getY();
                        continue;
                    }
                    if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL) {
                        SVGPathSegCurvetoCubicSmoothRel cubic = (SVGPathSegCurvetoCubicSmoothRel) pathSeg;                        
                        
                        dstPts[0] = lastPts[0] + cubic.getX();
                        dstPts[1] = lastPts[1] + cubic.getY();                        
                        dstPts[2] = lastPts[0] + cubic.getX2();
                        dstPts[3] = lastPts[1] + cubic.getY2();                        
                        
                        lastPts[0] += cubic.getX();
                        lastPts[1] += cubic.getY();                        
                        
                        at.transform(dstPts, 0, dstPts, 0, 2);
                        resizeAt.transform(dstPts, 0, dstPts, 0, 2);
                        if (invAt != null) {
                            invAt.transform(dstPts, 0, dstPts, 0, 2);    
                        }                                                 
                        
                        cubic.setX(((float) dstPts[0]) - ((float) lastPts[2]));
                        cubic.setY(((float) dstPts[1]) - ((float) lastPts[3]));
                        cubic.setX2(((float) dstPts[2]) - ((float) lastPts[2]));
                        cubic.setY2(((float) dstPts[3]) - ((float) lastPts[3]));
                        
                        lastPts[2] += cubic.getX();
                        lastPts[3] += cubic.getY(); 
                        continue;
                    }
                    // A quadratic has one control point plus the end, so two points go through
                    // each call.
                    if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS) {
                        SVGPathSegCurvetoQuadraticAbs quad = (SVGPathSegCurvetoQuadraticAbs) pathSeg;                                                
                        
                        dstPts[0] = quad.getX();
                        dstPts[1] = quad.getY();                        
                        dstPts[2] = quad.getX1();
                        dstPts[3] = quad.getY1();                                                

                        lastPts[0] = quad.getX();
                        lastPts[1] = quad.getY();
                        
                        at.transform(dstPts, 0, dstPts, 0, 2);
                        resizeAt.transform(dstPts, 0, dstPts, 0, 2);
                        if (invAt != null) {
                            invAt.transform(dstPts, 0, dstPts, 0, 2);    
                        }                                                 

                        quad.setX((float) dstPts[0]);
                        quad.setY((float) dstPts[1]);
                        quad.setX1((float) dstPts[2]);
                        quad.setY1((float) dstPts[3]);                        
                        
                        lastPts[2] = quad.getX();
                        lastPts[3] = quad.getY();                        
                        continue;
                    }
                    if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL) {
                        SVGPathSegCurvetoQuadraticRel quad = (SVGPathSegCurvetoQuadraticRel) pathSeg;                        

                        dstPts[0] = lastPts[0] + quad.getX();
                        dstPts[1] = lastPts[1] + quad.getY();                        
                        dstPts[2] = lastPts[0] + quad.getX1();
                        dstPts[3] = lastPts[1] + quad.getY1();                                                

                        lastPts[0] += quad.getX();
                        lastPts[1] += quad.getY();
                        
                        at.transform(dstPts, 0, dstPts, 0, 2);
                        resizeAt.transform(dstPts, 0, dstPts, 0, 2);
                        if (invAt != null) {
                            invAt.transform(dstPts, 0, dstPts, 0, 2);    
                        }                                                 

                        quad.setX(((float) dstPts[0]) - ((float) lastPts[2]));
                        quad.setY(((float) dstPts[1]) - ((float) lastPts[3]));                        
                        quad.setX1(((float) dstPts[2]) - ((float) lastPts[2]));
                        quad.setY1(((float) dstPts[3]) - ((float) lastPts[3]));                                                

                        lastPts[2] += quad.getX();
                        lastPts[3] += quad.getY();                        
                        continue;
                    }
                    // Only the end point is stored; the control point is implied by the previous
                    // segment.
                    if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS) {
                        SVGPathSegCurvetoQuadraticSmoothAbs quad = (SVGPathSegCurvetoQuadraticSmoothAbs) pathSeg;                        

                        dstPts[0] = quad.getX();
                        dstPts[1] = quad.getY();                        

                        lastPts[0] = quad.getX();
                        lastPts[1] = quad.getY();
                        
                        at.transform(dstPts, 0, dstPts, 0, 1);
                        resizeAt.transform(dstPts, 0, dstPts, 0, 1);
                        if (invAt != null) {
                            invAt.transform(dstPts, 0, dstPts, 0, 1);    
                        }                                                 

                        quad.setX((float) dstPts[0]);
                        quad.setY((float) dstPts[1]);                                                

                        lastPts[2] = quad.getX();
                        lastPts[3] = quad.getY();                        
                        continue;
                    }
                    if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL) {
                        SVGPathSegCurvetoQuadraticSmoothRel quad = (SVGPathSegCurvetoQuadraticSmoothRel) pathSeg;                           
                        
                        dstPts[0] = lastPts[0] + quad.getX();
                        dstPts[1] = lastPts[1] + quad.getY();                        

                        lastPts[0] += quad.getX();
                        lastPts[1] += quad.getY();
                        
                        at.transform(dstPts, 0, dstPts, 0, 1);
                        resizeAt.transform(dstPts, 0, dstPts, 0, 1);
                        if (invAt != null) {
                            invAt.transform(dstPts, 0, dstPts, 0, 1);    
                        }                                                 

                        quad.setX(((float) dstPts[0]) - ((float) lastPts[2]));
                        quad.setY(((float) dstPts[1]) - ((float) lastPts[3]));                                                

                        lastPts[2] += quad.getX();
                        lastPts[3] += quad.getY();                                                
                        continue;
                    }
                    if (type == SVGPathSeg.PATHSEG_LINETO_ABS) {
                        SVGPathSegLinetoAbs line = (SVGPathSegLinetoAbs) pathSeg;
                        
                        dstPts[0] = line.getX();
                        dstPts[1] = line.getY();                        

                        lastPts[0] = line.getX();
                        lastPts[1] = line.getY();
                        
                        at.transform(dstPts, 0, dstPts, 0, 1);
                        resizeAt.transform(dstPts, 0, dstPts, 0, 1);
                        if (invAt != null) {
                            invAt.transform(dstPts, 0, dstPts, 0, 1);    
                        }                                                 

                        line.setX((float) dstPts[0]);
                        line.setY((float) dstPts[1]);                                                

                        lastPts[2] = line.getX();
                        lastPts[3] = line.getY();                                                
                        continue;
                    }
                    // A horizontal line stores only x. A y from the tracked current point is
                    // supplied so the point can be mapped, but only the mapped x is written back.
                    // lastPts[1] and lastPts[3] stay as they were, because the segment does not
                    // change y.
                    if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS) {
                        SVGPathSegLinetoHorizontalAbs line = (SVGPathSegLinetoHorizontalAbs) pathSeg;
                        
                        dstPts[0] = line.getX();
                        dstPts[1] = lastPts[3]; // use last y point                        

                        lastPts[0] = line.getX();
                        
                        at.transform(dstPts, 0, dstPts, 0, 1);
                        resizeAt.transform(dstPts, 0, dstPts, 0, 1);
                        if (invAt != null) {
                            invAt.transform(dstPts, 0, dstPts, 0, 1);    
                        }                                                 

                        line.setX((float) dstPts[0]);

                        lastPts[2] = line.getX();

                        continue;
                    }
                    // The same as the absolute case, with x taken as an offset from the original
                    // and from the resized current x.
                    if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL) {
                        SVGPathSegLinetoHorizontalRel line = (SVGPathSegLinetoHorizontalRel) pathSeg;
                        
                        dstPts[0] = lastPts[0] + line.getX();
                        dstPts[1] = lastPts[1];                        

                        lastPts[0] += line.getX();
                        
                        at.transform(dstPts, 0, dstPts, 0, 1);
                        resizeAt.transform(dstPts, 0, dstPts, 0, 1);
                        if (invAt != null) {
                            invAt.transform(dstPts, 0, dstPts, 0, 1);    
                        }                                                 

                        line.setX(((float) dstPts[0]) - (float) lastPts[2]);

                        lastPts[2] += line.getX();                        
                        continue;
                    }
                    if (type == SVGPathSeg.PATHSEG_LINETO_REL) {
                        SVGPathSegLinetoRel line = (SVGPathSegLinetoRel) pathSeg;
                        
                        dstPts[0] = lastPts[0] + line.getX();
                        dstPts[1] = lastPts[1] + line.getY();                        

                        lastPts[0] += line.getX();
                        lastPts[1] += line.getY();
                        
                        at.transform(dstPts, 0, dstPts, 0, 1);
                        resizeAt.transform(dstPts, 0, dstPts, 0, 1);
                        if (invAt != null) {
                            invAt.transform(dstPts, 0, dstPts, 0, 1);    
                        }                                                 

                        line.setX(((float) dstPts[0]) - (float) lastPts[2]);
                        line.setY(((float) dstPts[1]) - (float) lastPts[3]);                                                

                        lastPts[2] += line.getX();
                        lastPts[3] += line.getY();                                                                        
                        continue;
                    }
                    // A vertical line stores only y. The original current x fills in the other
                    // coordinate, and only y is written and tracked.
                    if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS) {
                        SVGPathSegLinetoVerticalAbs line = (SVGPathSegLinetoVerticalAbs) pathSeg;

                        dstPts[0] = lastPts[0]; // use x coord from last position
                        dstPts[1] = line.getY();                        

                        lastPts[1] = line.getY();                        
                        
                        at.transform(dstPts, 0, dstPts, 0, 1);
                        resizeAt.transform(dstPts, 0, dstPts, 0, 1);
                        if (invAt != null) {
                            invAt.transform(dstPts, 0, dstPts, 0, 1);    
                        }                                                 
                        
                        line.setY((float) dstPts[1]);                                                                        
                        
                        lastPts[3] = line.getY();
                        continue;
                    }
                    // The same as the absolute vertical case, with y as an offset from the
                    // original and from the resized current y.
                    if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL) {
                        SVGPathSegLinetoVerticalRel line = (SVGPathSegLinetoVerticalRel) pathSeg;

                        dstPts[0] = lastPts[0]; 
                        dstPts[1] = lastPts[1] + line.getY();                        

                        lastPts[1] += line.getY();
                        
                        at.transform(dstPts, 0, dstPts, 0, 1);
                        resizeAt.transform(dstPts, 0, dstPts, 0, 1);
                        if (invAt != null) {
                            invAt.transform(dstPts, 0, dstPts, 0, 1);    
                        }                                                 

                        line.setY(((float) dstPts[1]) - (float) lastPts[3]);                                                                        
                        lastPts[3] += line.getY();
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Recomputes the preview from the press-time outlines on every call, never from the previous
     * preview, so the scale does not compound across drag events.
     */
    protected void updateOutline() {
        newOutlineList.clear();
        AffineTransform at = createTransform();

        for (int i = 0; i < outlineList.size(); i++) {
            Shape shape = (Shape) outlineList.get(i);
            shape = at.createTransformedShape(shape);
            newOutlineList.add(shape);
        }
    }

    /**
     * Ignores other buttons and drags with nothing to resize. Shift is read on every event, so
     * pressing or releasing it mid-drag switches between free and uniform scaling right away.
     */
    public void mouseDragged(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }

        if (selectionList.size() < 1) {
            return;
        }

        newX = evt.getX();
        newY = evt.getY();

        if ((evt.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK) {
            constraint = true;
        } else {
            constraint = false;
        }

        // Snapping rounds to the nearest grid multiple. With grid 10, x = 37 gives round(3.7) = 4,
        // so newX = 40, while x = 34 gives 30.
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            newX = gridSize * Math.round((float) newX / gridSize);
            newY = gridSize * Math.round((float) newY / gridSize);
        }

        updateOutline();

        // Repaints the union of the old and new preview areas, widened by one pixel on each side
        // for the outline strokes. The new area is then kept for the next drag to erase, so the
        // repaint region does not grow across events. bounds must already be set by mousePressed.
        Rectangle2D newBounds = GeomUtilities.getBounds2D(newOutlineList);
        Rectangle2D.union(bounds, newBounds, bounds);
        Rectangle r = bounds.getBounds();
        canvas.repaint(r.x - 1, r.y - 1, r.width + 2, r.height + 2);
        bounds = newBounds;
    }

    /**
     * Starts a drag only on a left-button press inside a handle. The outlines are emptied before
     * the handle test, so a press that misses leaves no preview and returns without touching
     * selectionList or the selection display.
     */
    public void mousePressed(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        startX = evt.getX();
        startY = evt.getY();
        newX = startX;
        newY = startY;
        outlineList.clear();
        newOutlineList.clear();
        direction = this.determineDirection(startX, startY);
        if (direction == -1) {
            return;
        }

        // A private copy of the view transform, used as the base for every element's outline.
        AffineTransform canvasAt = (AffineTransform) canvas.getTransform().clone();
        CanvasModel model = canvas.getModel();
        // The list from CanvasUtilities.getGraphicsElement replaces the previous selectionList and
        // is what updateDOM later changes.
        selectionList = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());

        // create the outline
        for (int i = 0; i < selectionList.size(); i++) {
            SVGElement elt = selectionList.get(i);
            GraphicsNode gn = model.getGraphicsNode(elt);
            // Text and use elements get no outline, and updateDOM has no branch for them, so they
            // keep their geometry; elements without a node are skipped as well.
            if ((gn == null) || (elt instanceof SVGTextElement) ||
                    (elt instanceof SVGUseElement)) {
                continue;
            }

            // The node's outline is in its own coordinates. Applying its global transform and then
            // the canvas transform puts it in the same space in which updateDOM later scales the
            // element.
            Shape shape = gn.getOutline();
            AffineTransform at = (AffineTransform) canvasAt.clone();
            at.concatenate(gn.getGlobalTransform());
            shape = at.createTransformedShape(shape);

            outlineList.add(shape);
        }

        // reassign start pos according to the direction
        Rectangle2D r = canvas.getCanvasSelection().getSelectionBounds2D();

        // Moves the origin onto the handle's point on the selection bounds, following the handle
        // grid; for example, handle 6 uses the right edge at mid-height. The values are truncated
        // to whole pixels.
        if (direction == 1) {
            this.startX = (int) r.getX();
            this.startY = (int) r.getY();
        } else if (direction == 2) {
            this.startX = (int) (r.getCenterX());
            this.startY = (int) (r.getY());
        } else if (direction == 3) {
            this.startX = (int) (r.getX() + r.getWidth());
            this.startY = (int) r.getY();
        } else if (direction == 4) {
            this.startX = (int) (r.getX());
            this.startY = (int) (r.getCenterY());
        } else if (direction == 6) {
            this.startX = (int) (r.getX() + r.getWidth());
            this.startY = (int) (r.getCenterY());
        } else if (direction == 7) {
            this.startX = (int) (r.getX());
            this.startY = (int) (r.getY() + r.getHeight());
        } else if (direction == 8) {
            this.startX = (int) (r.getCenterX());
            this.startY = (int) (r.getY() + r.getHeight());
        } else { // 9 and default
            this.startX = (int) (r.getX() + r.getWidth());
            this.startY = (int) (r.getY() + r.getHeight());
        }

        // No movement yet, so createTransform would give the identity.
        newX = startX;
        newY = startY;

        // The first area for mouseDragged to repaint; it covers the unscaled outlines.
        bounds = GeomUtilities.getBounds2D(outlineList);

        // Turns the selection's three flags off for the drag, so only the preview is drawn;
        // mouseReleased turns all three back on.
        canvas.getCanvasSelection().setEnabledVisible(false, false, false);
        // refresh the canvas
        canvas.repaint();
    }

    /**
     * Commits the resize. Shift and grid snapping are read again here, so the DOM update uses the
     * state at release; snapping a value already on the grid leaves it unchanged.
     */
    public void mouseReleased(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }

        if ((evt.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK) {
            constraint = true;
        } else {
            constraint = false;
        }

        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            newX = gridSize * Math.round((float) newX / gridSize);
            newY = gridSize * Math.round((float) newY / gridSize);
        }

        // Emptied before the DOM update so the preview is not painted over the updated canvas.
        outlineList.clear();
        newOutlineList.clear();

        if (selectionList.size() > 0) {
            Cursor prevCursor = canvas.getCursor();
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // create undo action; it is always ended, even if the update fails
            DOMUndoManager undoManager = canvas.getUndoManager();
            // Every DOM change made by updateDOM is grouped into one undoable step. end runs in
            // finally, so the step is closed, the list cleared and the cursor restored even if the
            // update throws.
            undoManager.start("Resize selections");
            try {
                updateDOM();
                // Refreshed after updateDOM and still inside the undo step.
                canvas.refresh();
            } finally {
                undoManager.end();
                selectionList.clear();
                canvas.setCursor(prevCursor);
            }
        }

        canvas.getCanvasSelection().setEnabledVisible(true, true, true);
        // After any left-button release, the selection flags come back on and the canvas switches
        // to its previous tool, even when nothing was resized, so each resize is a single press,
        // drag and release.
        canvas.setTool(canvas.getPreviousTool());
    }
}
