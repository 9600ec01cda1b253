/*
 * Collects the selected rect, line, circle, ellipse, polygon, polyline and path elements of a
 * VectorCanvas and turns each one's geometry into PathSegment lists of editable points in canvas
 * coordinates, plus an outline Shape built from those points. refresh clears all state, then adds
 * each supported element to the ordered element list and calls updatePointList. updatePointList
 * maps the element's user-space coordinates through the canvas transform combined with the node's
 * global transform. Outlines are built on demand: updatePointList drops any cached outline, and
 * updateOutline must then be called with the element's index to rebuild it from the current
 * points. Index-based lookups go through elementList, while both maps are keyed by the element
 * itself. A resize listener on the current canvas reruns refresh, which also resets the selected
 * element, segment and point.
 */
package renmevan.sketsa.canvas.tool.point;

import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.VectorCanvas;

import org.apache.batik.ext.awt.geom.ExtendedGeneralPath;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.gvt.ShapeNode;
import org.w3c.dom.svg.SVGCircleElement;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGEllipseElement;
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

/**
 * Singleton holding the editable points and the outlines of the supported
 * shapes in the canvas selection. The points are kept in canvas
 * coordinates and are rebuilt whenever the canvas is resized.
 */
public class PointToolModel {
/**
 * Created on the first getInstance call; the private constructor means no other instance can be
 * made.
 */
private static PointToolModel instance;
/**
 * Point data per element, in canvas coordinates. An entry exists only for elements whose graphics
 * node was a ShapeNode when updatePointList last ran.
 */
private Map<SVGElement, List<PathSegment>> pathSegmentListMap = new HashMap<SVGElement, List<PathSegment>>();            
    /**
     * Cached outline per element. An entry appears only after updateOutline and is removed by
     * updatePointList, so callers must expect null until updateOutline has run again.
     */
    private Map<SVGElement, Shape> outlineMap = new HashMap<SVGElement, Shape>();   
    /**
     * Supplies the index used by get, indexOf and the index-based accessors; refresh fills it in
     * the order of the canvas selection list.
     */
    private List<SVGElement> elementList = new ArrayList<SVGElement>();
    /**
     * Supplies the selection, model and transform used by refresh and updatePointList; while null,
     * refresh only empties the model.
     */
    private VectorCanvas canvas;
    
    /**
     * The three selection fields are only stored and returned here; clear resets all of them, and
     * remove resets them when the removed element is the selected one.
     */
    private PointShape selectedPoint;
    private PathSegment selectedPathSegment;
    private SVGElement selectedElement;
    
    /**
     * Synchronized so that two threads making the first call at the same moment cannot each create
     * an instance.
     */
    public static synchronized PointToolModel getInstance() {
        if (instance == null) {
            instance = new PointToolModel();
        }
        return instance;
    }
    
    private PointToolModel() {
    }
    
    /**
     * Held in a field so setVectorCanvas can detach exactly the listener object it attached
     * earlier.
     */
    private ComponentAdapter canvasComponentListener = new ComponentAdapter() {
        @Override
        public void componentResized(ComponentEvent evt) {
            // A resize rebuilds every point list from the current selection, so cached outlines
            // and the selected point, segment and element are all discarded.
            refresh();
        }
    };
    
    public void setVectorCanvas(VectorCanvas canvas) {
        // The listener is removed from the previous canvas first, so resizes of that canvas stop
        // refreshing this model.
        VectorCanvas oldCanvas = this.canvas;
        if (oldCanvas != null) {
            oldCanvas.removeComponentListener(canvasComponentListener);
        }
        
        this.canvas = canvas;
        // The model is rebuilt before the listener is attached. Passing null leaves the model
        // empty and attached to no canvas.
        refresh();
        
        if (canvas != null) {
            canvas.addComponentListener(canvasComponentListener);
        }
    }

    
    /**
     * Returns null when updateOutline has not run for the element since its points were last
     * built. An index outside 0..size()-1 throws IndexOutOfBoundsException from get.
     */
    public Shape getOutline(int index) {
        SVGElement element = get(index);
        return outlineMap.get(element);
    }
    
    /**
     * Returns the list held in the map itself, so point changes made through it are what
     * updateOutline later reads. The result is null when updatePointList found no ShapeNode for
     * the element.
     */
    public List<PathSegment> getPathSegmentList(int index) {
        SVGElement element = get(index);
        return pathSegmentListMap.get(element);
    }
    
    /**
     * All three collections are emptied together so that indices and map keys stay consistent, and
     * any selection state is forgotten.
     */
    public void clear() {
        pathSegmentListMap.clear();
        outlineMap.clear();
        elementList.clear();
        
        selectedElement = null;
        selectedPathSegment = null;
        selectedPoint = null;
    }
    
    public void refresh() {
        clear();
        // With no canvas the model simply stays empty after clear.
        if (canvas == null) return;
        // The list is raw, and each item is cast to SVGElement; an item of any other type would
        // throw ClassCastException.
        List selectionList = canvas.getCanvasSelection().getSelectionList();
        for (int i = 0; i < selectionList.size(); i++) {
            SVGElement element = (SVGElement) selectionList.get(i);
            // Point extraction exists only for these seven element types. Other selected elements
            // are skipped and get no index.
            if (element instanceof SVGRectElement ||
                element instanceof SVGLineElement ||
                element instanceof SVGCircleElement ||
                element instanceof SVGEllipseElement ||
                element instanceof SVGPolygonElement ||
                element instanceof SVGPolylineElement ||
                element instanceof SVGPathElement) {
                
                // add has to run first, because updatePointList looks the element up by the index
                // that add gives it.
                add(element);
                updatePointList(indexOf(element));
            }
        }
    }

    /**
     * The element is dropped from all three collections, and elements after it shift down one
     * index. The element must be non-null because equals is called on it.
     */
    public void remove(SVGElement element) {
        pathSegmentListMap.remove(element);
        outlineMap.remove(element);
        elementList.remove(element);
        if (element.equals(selectedElement)) {
            selectedElement = null;
            selectedPathSegment = null;
            selectedPoint = null;
        }
    }
    
    /**
     * Rebuilds and caches the outline from the element's current point list, for example after
     * points have been moved. The result replaces any earlier outline and is null for an empty
     * list.
     */
    public void updateOutline(int index) {
        SVGElement element = get(index);
        List pathSegmentList = getPathSegmentList(index);
        Shape outline = generateOutline(element, pathSegmentList);
        outlineMap.put(element, outline);
    }
    
    /**
     * Needs a non-null canvas. If the graphics node is missing or is not a ShapeNode, nothing
     * changes, and any earlier list and outline for the element remain.
     */
    public void updatePointList(int index) {
        SVGElement element = get(index);

        CanvasModel model = canvas.getModel();
        AffineTransform canvasAt = canvas.getTransform();
        GraphicsNode gn = model.getGraphicsNode(element);
        if (gn != null && gn instanceof ShapeNode) {
            ShapeNode shapeNode = (ShapeNode) gn;
            // The clone keeps concatenate from altering the canvas's own transform. After the
            // concatenation, a user-space point goes first through the node's global transform and
            // then through the canvas transform.
            AffineTransform at = (AffineTransform) canvasAt.clone();
            at.concatenate(shapeNode.getGlobalTransform());
            pathSegmentListMap.put(element, generatePathSegmentList(element, at));
            // The old outline no longer matches the new points; updateOutline has to be called to
            // get a fresh one.
            outlineMap.remove(element);
        }
    }
    
    /**
     * A new element is appended at the end. An element already present is inserted again at its
     * first index, so the list then holds it twice and indexOf still reports the first entry.
     */
    public void add(SVGElement element) {
        int indexOf = elementList.indexOf(element);
        if (indexOf < 0) {
            indexOf = elementList.size();
        }
        elementList.add(indexOf, element); // maintain the order in selection
    }
    
    /**
     * Returns -1 when the element is absent, and the first position when it appears more than
     * once.
     */
    public int indexOf(SVGElement element) {
        return elementList.indexOf(element);
    }
    
    public SVGElement get(int index) {
        return (SVGElement) elementList.get(index);
    }
    
    public int size() {
        return elementList.size();
    }
    
    /**
     * The setters only store the reference; nothing checks that the point, segment or element
     * belongs to this model's lists.
     */
    public void setSelectedPoint(PointShape point) {
        this.selectedPoint = point;
    }
    
    public PointShape getSelectedPoint() {
        return selectedPoint;
    }
    
    public void setSelectedPathSegment(PathSegment pathSegment) {
        this.selectedPathSegment = pathSegment;
    }
    
    public PathSegment getSelectedPathSegment() {
        return selectedPathSegment;
    }
    
    public void setSelectedElement(SVGElement element) {
        this.selectedElement = element;
    }
    
    public SVGElement getSelectedElement() {
        return selectedElement;
    }
    
    /**
     * Null when no element is selected, or when the selected element has no cached outline.
     */
    public Shape getSelectedOutline() {
        return outlineMap.get(getSelectedElement());
    }
    
    /**
     * Reads the base (not animated) attribute values, which are in user space, and maps them
     * through the given transform into canvas coordinates. Every produced point becomes a
     * PointShape inside a PathSegment. An element of none of the handled types yields an empty
     * list.
     */
    private List<PathSegment> generatePathSegmentList(SVGElement element,
        AffineTransform at) {
            List<PathSegment> pathSegmentList = new ArrayList<PathSegment>();
            // This value is passed unchanged to every PointShape built in this method.
            final int size = 6;
            // Sixteen doubles hold eight x,y pairs, the most any branch transforms in one call
            // (the rect's eight points).
            double srcPts[] = new double[4 * 4];
            double dstPts[] = new double[4 * 4];
            
            if (element instanceof SVGRectElement) {
                SVGRectElement elt = (SVGRectElement) element;
                // note that the attribute SVG_X, SVG_Y, etc are in the user
                // space coordinate system so we must take the transform
                // into account
                SVGLength eX = elt.getX().getBaseVal();
                SVGLength eY = elt.getY().getBaseVal();
                SVGLength eW = elt.getWidth().getBaseVal();
                SVGLength eH = elt.getHeight().getBaseVal();
                SVGLength eRx = elt.getRx().getBaseVal();
                SVGLength eRy = elt.getRy().getBaseVal();
    
                // Note that order does matter !!
                srcPts[0] = eX.getValue() + eRx.getValue();
                // A rect gives two points per side, clockwise from the top-left: top edge, right
                // edge, bottom edge, left edge, each pair inset by the corner radii. Example x=10,
                // y=20, w=100, h=50, rx=ry=5 gives (15,20), (105,20), (110,25), (110,65),
                // (105,70), (15,70), (10,65), (10,25).
                srcPts[1] = eY.getValue();
                srcPts[2] = eX.getValue() + eW.getValue() - eRx.getValue();
                srcPts[3] = eY.getValue();
                
                srcPts[4] = eX.getValue() + eW.getValue();
                srcPts[5] = eY.getValue() + eRy.getValue();                
                srcPts[6] = eX.getValue() + eW.getValue();
                srcPts[7] = eY.getValue() + eH.getValue() - eRy.getValue();
                
                srcPts[8] = eX.getValue() + eW.getValue() - eRx.getValue();
                srcPts[9] = eY.getValue() + eH.getValue();                
                srcPts[10] = eX.getValue() + eRx.getValue();
                srcPts[11] = eY.getValue() + eH.getValue();
    
                srcPts[12] = eX.getValue();
                srcPts[13] = eY.getValue() + eH.getValue() - eRy.getValue();                
                srcPts[14] = eX.getValue();
                srcPts[15] = eY.getValue() + eRy.getValue();
   
                // transform
                at.transform(srcPts, 0, dstPts, 0, 8);
                for (int i = 0; i < dstPts.length; i += 2) {
                    PathSegment pathSegment = new PathSegment();
                    pathSegment.setType(SVGPathSeg.PATHSEG_UNKNOWN);
                    pathSegmentList.add(pathSegment);
                    PointShape point = new PointShape(dstPts[i], dstPts[i+1], size);
                    pathSegment.addPoint(point);
                }
                
            } else if (element instanceof SVGEllipseElement) {
                SVGEllipseElement elt = (SVGEllipseElement) element;
                        
                // note that the attribute SVG_CX, SVG_CY, etc are in the user
                // space coordinate system so we must take the transform
                // into account
                SVGLength eCx = elt.getCx().getBaseVal();
                SVGLength eCy = elt.getCy().getBaseVal();
                SVGLength eRx = elt.getRx().getBaseVal();
                SVGLength eRy = elt.getRy().getBaseVal();
    
                // Note that order does matter !!
                srcPts[0] = eCx.getValue();
                // An ellipse gives four points in the order top, right, bottom, left;
                // generateOutline relies on the first three.
                srcPts[1] = eCy.getValue() - eRy.getValue();
                srcPts[2] = eCx.getValue() + eRx.getValue();
                srcPts[3] = eCy.getValue();
                
                srcPts[4] = eCx.getValue();
                srcPts[5] = eCy.getValue() + eRy.getValue();
                srcPts[6] = eCx.getValue() - eRx.getValue();
                srcPts[7] = eCy.getValue();
    
                // transform
                at.transform(srcPts, 0, dstPts, 0, 4);
                for (int i = 0; i < 4 * 2; i += 2) {
                    PathSegment pathSegment = new PathSegment();                    
                    pathSegment.setType(SVGPathSeg.PATHSEG_UNKNOWN);
                    pathSegmentList.add(pathSegment);
                    PointShape point = new PointShape(dstPts[i], dstPts[i+1], size);
                    pathSegment.addPoint(point);
                }      
                
            } else if (element instanceof SVGCircleElement) {
                SVGCircleElement elt = (SVGCircleElement) element;

                // note that the attribute SVG_CX, SVG_CY, etc are in the user
                // space coordinate system so we must take the transform
                // into account
                SVGLength eCx = elt.getCx().getBaseVal();
                SVGLength eCy = elt.getCy().getBaseVal();
                // The single radius r is read twice, so a circle gives the same four points as an
                // ellipse whose rx equals ry.
                SVGLength eRx = elt.getR().getBaseVal();
                SVGLength eRy = elt.getR().getBaseVal();
    
                // Note that order does matter !!
                srcPts[0] = eCx.getValue();
                srcPts[1] = eCy.getValue() - eRy.getValue();
                srcPts[2] = eCx.getValue() + eRx.getValue();
                srcPts[3] = eCy.getValue();
                
                srcPts[4] = eCx.getValue();
                srcPts[5] = eCy.getValue() + eRy.getValue();
                srcPts[6] = eCx.getValue() - eRx.getValue();
                srcPts[7] = eCy.getValue();
    
                // transform
                at.transform(srcPts, 0, dstPts, 0, 4);
                for (int i = 0; i < 4 * 2; i += 2) {
                    PathSegment pathSegment = new PathSegment();
                    pathSegment.setType(SVGPathSeg.PATHSEG_UNKNOWN);
                    pathSegmentList.add(pathSegment);
                    PointShape point = new PointShape(dstPts[i], dstPts[i+1], size);
                    pathSegment.addPoint(point);
                }

            } else if (element instanceof SVGLineElement) {
                SVGLineElement elt = (SVGLineElement) element;

                // note that the attribute SVG_X1, SVG_Y1, etc are in the user
                // space coordinate system so we must take the transform
                // into account
                SVGLength eX1 = elt.getX1().getBaseVal();
                SVGLength eY1 = elt.getY1().getBaseVal();
                SVGLength eX2 = elt.getX2().getBaseVal();
                SVGLength eY2 = elt.getY2().getBaseVal();
                // A line gives two one-point segments: start first, then end.
                srcPts[0] = eX1.getValue();
                srcPts[1] = eY1.getValue();
                srcPts[2] = eX2.getValue();
                srcPts[3] = eY2.getValue();
    
                // transform
                at.transform(srcPts, 0, dstPts, 0, 2);
                PathSegment pathSegment = new PathSegment();
                pathSegment.setType(SVGPathSeg.PATHSEG_UNKNOWN);
                pathSegmentList.add(pathSegment);
                PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                pathSegment.addPoint(point);
    
                pathSegment = new PathSegment();
                pathSegment.setType(SVGPathSeg.PATHSEG_UNKNOWN);
                pathSegmentList.add(pathSegment);
                point = new PointShape(dstPts[2], dstPts[3], size);
                pathSegment.addPoint(point);   
    
            } else if (element instanceof SVGPolylineElement) {
                SVGPolylineElement elt = (SVGPolylineElement) element;
                SVGPointList pList = elt.getPoints();
                // Each vertex is transformed on its own and gets its own segment. An empty points
                // list gives an empty segment list, and so a null outline.
                for (int j = 0; j < pList.getNumberOfItems(); j++) {
                    SVGPoint p = pList.getItem(j);
                    // note that the attribute SVG_X and SVG_Y are in the user
                    // coordinate system so we must take the transform
                    // into account
                    srcPts[0] = p.getX();
                    srcPts[1] = p.getY();
                    // transform
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    PathSegment pathSegment = new PathSegment();
                    pathSegment.setType(SVGPathSeg.PATHSEG_UNKNOWN);
                    pathSegmentList.add(pathSegment);
                    PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                    pathSegment.addPoint(point);
                }
            } else if (element instanceof SVGPolygonElement) {
                SVGPolygonElement elt = (SVGPolygonElement) element;
                SVGPointList pList = elt.getPoints();
                // Handled the same way as a polyline; the closing edge back to the first vertex is
                // added only in generateOutline.
                for (int j = 0; j < pList.getNumberOfItems(); j++) {
                    SVGPoint p = pList.getItem(j);
                    // note that the attribute SVG_X and SVG_Y are in the user
                    // coordinate system so we must take the transform
                    // into account
                    srcPts[0] = p.getX();
                    srcPts[1] = p.getY();
                    // transform
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    PathSegment pathSegment = new PathSegment();
                    pathSegment.setType(SVGPathSeg.PATHSEG_UNKNOWN);
                    pathSegmentList.add(pathSegment);
                    PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                    pathSegment.addPoint(point);
                }
            } else if (element instanceof SVGPathElement) {
                SVGPathElement elt = (SVGPathElement) element;
                // the relative segments are converted to absolute points
                // here, without altering the path data of the document
                SVGPathSegList segList = elt.getPathSegList();
                // lastPts holds the current point in user space, and each relative segment is
                // resolved against it.
                double lastPts[] = new double[2]; // keep track the last point
                // Set by each moveto so that a closepath can return the current point to the start
                // of its subpath.
                double startPts[] = new double[2]; // start of the current subpath
                lastPts[0] = 0.0;
                lastPts[1] = 0.0; 
                // note the initial (0.0,0.0) point will be used if first
                // segment is relative ones
                srcPts[0] = 0.0;
                srcPts[1] = 0.0;
                // Each SVG segment yields exactly one PathSegment of the same type, so list
                // indices match segList. Points per segment: none for closepath; one for moves,
                // lines, arcs and smooth quadratics; two for quadratics and smooth cubics; three
                // for cubics.
                for (int j = 0; j < segList.getNumberOfItems(); j++) {
                    SVGPathSeg pathSeg = segList.getItem(j);
                    short type = pathSeg.getPathSegType();
                    PathSegment pathSegment = new PathSegment();
                    pathSegment.setType(type);
                    pathSegmentList.add(pathSegment);
                    
                    if (type == SVGPathSeg.PATHSEG_MOVETO_ABS) {
                        SVGPathSegMovetoAbs moveTo = (SVGPathSegMovetoAbs) pathSeg;
                        srcPts[0] = moveTo.getX();
                        srcPts[1] = moveTo.getY();
                        startPts[0] = srcPts[0];
                        startPts[1] = srcPts[1];
                        // store the last point
                        lastPts[0] = srcPts[0];
                        lastPts[1] = srcPts[1];                        
                        // transform
                        at.transform(srcPts, 0, dstPts, 0, 1);
                        PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                        pathSegment.addPoint(point);
                        
                    } else if (type == SVGPathSeg.PATHSEG_MOVETO_REL) {
                        SVGPathSegMovetoRel moveTo = (SVGPathSegMovetoRel) pathSeg;
                        // need to convert the relative points
                        srcPts[0] = lastPts[0] + moveTo.getX();
                        srcPts[1] = lastPts[1] + moveTo.getY();
                        startPts[0] = srcPts[0];
                        startPts[1] = srcPts[1];
                        // store the last point
                        lastPts[0] = srcPts[0];
                        lastPts[1] = srcPts[1];                        
                        // transform
                        at.transform(srcPts, 0, dstPts, 0, 1);
                        PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                        pathSegment.addPoint(point);
                        
                    } else if (type == SVGPathSeg.PATHSEG_CLOSEPATH) {
                        // the current point returns to the start of the subpath
                        srcPts[0] = startPts[0];
                        srcPts[1] = startPts[1];
                        lastPts[0] = startPts[0];
                        lastPts[1] = startPts[1];

                    } else if (type == SVGPathSeg.PATHSEG_ARC_ABS) {
                        SVGPathSegArcAbs arc = (SVGPathSegArcAbs) pathSeg;
                        // Only the arc's end point is kept; its radii, rotation and flags are not
                        // read here.
                        srcPts[0] = arc.getX();
                        srcPts[1] = arc.getY();
                        // store the last point
                        lastPts[0] = srcPts[0];
                        lastPts[1] = srcPts[1];                        
                        // transform
                        at.transform(srcPts, 0, dstPts, 0, 1);
                        PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                        pathSegment.addPoint(point);

                    } else if (type == SVGPathSeg.PATHSEG_ARC_REL) {
                        SVGPathSegArcRel arc = (SVGPathSegArcRel) pathSeg;
                        // need to convert the relative points
                        srcPts[0] = lastPts[0] + arc.getX();
                        srcPts[1] = lastPts[1] + arc.getY();
                        // store the last point
                        lastPts[0] = srcPts[0];
                        lastPts[1] = srcPts[1];                        
                        // transform
                        at.transform(srcPts, 0, dstPts, 0, 1);
                        PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                        pathSegment.addPoint(point);
                    
                    } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS) {
                        SVGPathSegCurvetoCubicAbs cubic = (SVGPathSegCurvetoCubicAbs) pathSeg;
                        // The end point is stored first and then both control points.
                        // generateOutline reads them back as index 0 for the end, 1 for the first
                        // control and 2 for the second control.
                        srcPts[0] = cubic.getX();
                        srcPts[1] = cubic.getY();
                        srcPts[2] = cubic.getX1();
                        srcPts[3] = cubic.getY1();
                        srcPts[4] = cubic.getX2();
                        srcPts[5] = cubic.getY2();
                        // store the last point
                        lastPts[0] = srcPts[0];
                        lastPts[1] = srcPts[1];                        
                        // transform
                        at.transform(srcPts, 0, dstPts, 0, 3);
                        PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                        pathSegment.addPoint(point);
                        point = new PointShape(dstPts[2], dstPts[3], size);
                        pathSegment.addPoint(point);
                        point = new PointShape(dstPts[4], dstPts[5], size);
                        pathSegment.addPoint(point);

                    } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL) {
                        SVGPathSegCurvetoCubicRel cubic = (SVGPathSegCurvetoCubicRel) pathSeg;
                        // need to convert the relative points
                        srcPts[0] = lastPts[0] + cubic.getX();
                        srcPts[1] = lastPts[1] + cubic.getY();
                        srcPts[2] = lastPts[0] + cubic.getX1();
                        srcPts[3] = lastPts[1] + cubic.getY1();
                        srcPts[4] = lastPts[0] + cubic.getX2();
                        srcPts[5] = lastPts[1] + cubic.getY2();
                        // store the last point
                        lastPts[0] = srcPts[0];
                        lastPts[1] = srcPts[1];                        
                        // transform
                        at.transform(srcPts, 0, dstPts, 0, 3);
                        PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                        pathSegment.addPoint(point);
                        point = new PointShape(dstPts[2], dstPts[3], size);
                        pathSegment.addPoint(point);
                        point = new PointShape(dstPts[4], dstPts[5], size);
                        pathSegment.addPoint(point);                        

                    } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS) {
                        SVGPathSegCurvetoCubicSmoothAbs cubic = (SVGPathSegCurvetoCubicSmoothAbs) pathSeg;
                        srcPts[0] = cubic.getX();
                        srcPts[1] = cubic.getY();
                        // The end point and the second control are stored; the first control is
                        // derived later in generateOutline from the previous segment.
                        srcPts[2] = cubic.getX2();
                        srcPts[3] = cubic.getY2();
                        // store the last point
                        lastPts[0] = srcPts[0];
                        lastPts[1] = srcPts[1];                        
                        // transform
                        at.transform(srcPts, 0, dstPts, 0, 2);
                        PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                        pathSegment.addPoint(point);
                        point = new PointShape(dstPts[2], dstPts[3], size);
                        pathSegment.addPoint(point);
                        
                    } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL) {
                        SVGPathSegCurvetoCubicSmoothRel cubic = (SVGPathSegCurvetoCubicSmoothRel) pathSeg;
                        // need to convert the relative points
                        srcPts[0] = lastPts[0] + cubic.getX();
                        srcPts[1] = lastPts[1] + cubic.getY();
                        // Both values are offsets from the segment's start point, which is still
                        // held in lastPts at this step.
                        srcPts[2] = lastPts[0] + cubic.getX2();
                        srcPts[3] = lastPts[1] + cubic.getY2();
                        // store the last point
                        lastPts[0] = srcPts[0];
                        lastPts[1] = srcPts[1];                        
                        // transform
                        at.transform(srcPts, 0, dstPts, 0, 2);
                        PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                        pathSegment.addPoint(point);
                        point = new PointShape(dstPts[2], dstPts[3], size);
                        pathSegment.addPoint(point);     
                    
                    } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS) {
                        SVGPathSegCurvetoQuadraticAbs quad = (SVGPathSegCurvetoQuadraticAbs) pathSeg;
                        srcPts[0] = quad.getX();
                        srcPts[1] = quad.getY();
                        // Stored as the end point followed by the single control point.
                        srcPts[2] = quad.getX1();
                        srcPts[3] = quad.getY1();
                        // store the last point
                        lastPts[0] = srcPts[0];
                        lastPts[1] = srcPts[1];                        
                        // transform
                        at.transform(srcPts, 0, dstPts, 0, 2);
                        PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                        pathSegment.addPoint(point);
                        point = new PointShape(dstPts[2], dstPts[3], size);
                        pathSegment.addPoint(point);   
                        
                    } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL) {
                        SVGPathSegCurvetoQuadraticRel quad = (SVGPathSegCurvetoQuadraticRel) pathSeg;
                        // need to convert the relative points
                        srcPts[0] = lastPts[0] + quad.getX();
                        srcPts[1] = lastPts[1] + quad.getY();
                        // The control point is resolved against the same start point as the end
                        // point, before lastPts is updated.
                        srcPts[2] = lastPts[0] + quad.getX1();
                        srcPts[3] = lastPts[1] + quad.getY1();
                        // store the last point
                        lastPts[0] = srcPts[0];
                        lastPts[1] = srcPts[1];                        
                        // transform
                        at.transform(srcPts, 0, dstPts, 0, 2);
                        PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                        pathSegment.addPoint(point);
                        point = new PointShape(dstPts[2], dstPts[3], size);
                        pathSegment.addPoint(point);               
                        
                    } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS) {
                        SVGPathSegCurvetoQuadraticSmoothAbs quad = (SVGPathSegCurvetoQuadraticSmoothAbs) pathSeg;
                        // Only the end point is stored; generateOutline derives the control point.
                        srcPts[0] = quad.getX();
                        srcPts[1] = quad.getY();
                        // store the last point
                        lastPts[0] = srcPts[0];
                        lastPts[1] = srcPts[1];                        
                        // transform
                        at.transform(srcPts, 0, dstPts, 0, 2);
                        PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                        pathSegment.addPoint(point);                   

                    } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL) {
                        SVGPathSegCurvetoQuadraticSmoothRel quad = (SVGPathSegCurvetoQuadraticSmoothRel) pathSeg;
                        // need to convert the relative points
                        srcPts[0] = lastPts[0] + quad.getX();
                        srcPts[1] = lastPts[1] + quad.getY();
                        // store the last point
                        lastPts[0] = srcPts[0];
                        lastPts[1] = srcPts[1];                        
                        // transform
                        at.transform(srcPts, 0, dstPts, 0, 2);
                        PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                        pathSegment.addPoint(point);                   
                        
                    } else if (type == SVGPathSeg.PATHSEG_LINETO_ABS) {
                        SVGPathSegLinetoAbs line = (SVGPathSegLinetoAbs) pathSeg;
                        srcPts[0] = line.getX();
                        srcPts[1] = line.getY();
                        // store the last point
                        lastPts[0] = srcPts[0];
                        lastPts[1] = srcPts[1];                        
                        // transform
                        at.transform(srcPts, 0, dstPts, 0, 1);
                        PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                        pathSegment.addPoint(point);   
                        
                    } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS) {
                        SVGPathSegLinetoHorizontalAbs line = (SVGPathSegLinetoHorizontalAbs) pathSeg;
                        // srcPts[1] still holds the current y left by the previous branch, so the
                        // point is (x, current y). Example: current (30,10) and H 50 give (50,10).
                        srcPts[0] = line.getX();
                        // store the last point
                        lastPts[0] = srcPts[0];
                        // transform
                        at.transform(srcPts, 0, dstPts, 0, 1);
                        PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                        pathSegment.addPoint(point);  
                        
                    } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL) {
                        SVGPathSegLinetoHorizontalRel line = (SVGPathSegLinetoHorizontalRel) pathSeg;
                        // need to convert the relative points
                        srcPts[0] = lastPts[0] + line.getX();
                        // store the last point
                        lastPts[0] = srcPts[0];
                        // transform
                        at.transform(srcPts, 0, dstPts, 0, 1);
                        PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                        pathSegment.addPoint(point);                        
                        
                    } else if (type == SVGPathSeg.PATHSEG_LINETO_REL) {
                        SVGPathSegLinetoRel line = (SVGPathSegLinetoRel) pathSeg;
                        // need to convert the relative points
                        srcPts[0] = lastPts[0] + line.getX();
                        srcPts[1] = lastPts[1] + line.getY();
                        // store the last point
                        lastPts[0] = srcPts[0];
                        lastPts[1] = srcPts[1];                        
                        // transform
                        at.transform(srcPts, 0, dstPts, 0, 1);
                        PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                        pathSegment.addPoint(point);
                        
                    } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS) {
                        SVGPathSegLinetoVerticalAbs line = (SVGPathSegLinetoVerticalAbs) pathSeg;
                        // srcPts[0] still holds the current x, so only y changes. Example: current
                        // (30,10) and V 40 give (30,40).
                        srcPts[1] = line.getY();
                        // store the last point
                        lastPts[1] = srcPts[1];                        
                        // transform
                        at.transform(srcPts, 0, dstPts, 0, 1);
                        PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                        pathSegment.addPoint(point);  
                        
                    } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL) {
                        SVGPathSegLinetoVerticalRel line = (SVGPathSegLinetoVerticalRel) pathSeg;
                        // need to convert the relative points
                        srcPts[1] = lastPts[1] + line.getY();
                        // store the last point
                        lastPts[1] = srcPts[1];                        
                        // transform
                        at.transform(srcPts, 0, dstPts, 0, 1);
                        PointShape point = new PointShape(dstPts[0], dstPts[1], size);
                        pathSegment.addPoint(point);                    
                    }
                }
            }
        
        // The list order matches the element's points or path segments, which generateOutline
        // depends on.
        return pathSegmentList;
    }
    
    /**
     * Builds the outline in canvas coordinates from the point list, choosing the shape by element
     * type. It returns null for an empty list, or when the element is of none of the handled
     * types.
     */
    private Shape generateOutline(SVGElement element, List pathSegmentList) {
        if (pathSegmentList.size() <= 0) return null;
        
        Shape outline = null;
        if (element instanceof SVGRectElement) {
            // Using the rect example points: x = 10 from index 7, y = 20 from index 0, w = 110 -
            // 10 = 100 from index 2, h = 70 - 20 = 50 from index 5.
            double x = ((PathSegment) pathSegmentList.get(7)).getPoint(0).getX();
            double y = ((PathSegment) pathSegmentList.get(0)).getPoint(0).getY();
            double w = ((PathSegment) pathSegmentList.get(2)).getPoint(0).getX() - 
                ((PathSegment) pathSegmentList.get(7)).getPoint(0).getX();
            double h = ((PathSegment) pathSegmentList.get(5)).getPoint(0).getY() - 
                ((PathSegment) pathSegmentList.get(0)).getPoint(0).getY();
            // These are the insets of the top edge's first point and of the left edge's upper
            // point. In the example both are 5, and they are passed as the arc width and height.
            double rx = ((PathSegment) pathSegmentList.get(0)).getPoint(0).getX() - x; 
            double ry = ((PathSegment) pathSegmentList.get(7)).getPoint(0).getY() - y; 
            RoundRectangle2D r = new RoundRectangle2D.Double(x, y, w, h, rx, ry);
            outline = r;
        
        } else if (element instanceof SVGLineElement) {
            double x1 = ((PathSegment) pathSegmentList.get(0)).getPoint(0).getX();
            double y1 = ((PathSegment) pathSegmentList.get(0)).getPoint(0).getY();
            double x2 = ((PathSegment) pathSegmentList.get(1)).getPoint(0).getX();
            double y2 = ((PathSegment) pathSegmentList.get(1)).getPoint(0).getY();
            Line2D l = new Line2D.Double(x1, y1, x2, y2);
            outline = l;            
        
        } else if (element instanceof SVGEllipseElement || 
                   element instanceof SVGCircleElement) {
                // For cx=50, cy=40, rx=20, ry=10, the points are top (50,30), right (70,40) and
                // bottom (50,50). The center is (50,40), taking x from the top point and y from
                // the right point.
                double cx = ((PathSegment) pathSegmentList.get(0)).getPoint(0).getX();
                double cy = ((PathSegment) pathSegmentList.get(1)).getPoint(0).getY();
                double rx = ((PathSegment) pathSegmentList.get(1)).getPoint(0).getX(); 
                double ry = ((PathSegment) pathSegmentList.get(2)).getPoint(0).getY();
                Ellipse2D e = new Ellipse2D.Double();
                // The rx and ry values here are really the right point's x and the bottom point's
                // y. setFrameFromCenter treats them as a corner, so the example frame spans x
                // 30..70 and y 30..50.
                e.setFrameFromCenter(cx, cy, rx, ry);
                outline = e;
        
        } else if (element instanceof SVGPolylineElement || 
                   element instanceof SVGPolygonElement) {
            // The first vertex starts the path and each later vertex is joined by a straight line
            // in list order. GeneralPath takes floats, so coordinates are narrowed.
            GeneralPath path = new GeneralPath();
            Point2D point = ((PathSegment) pathSegmentList.get(0)).getPoint(0);
            path.moveTo((float) point.getX(), (float) point.getY());
            for (int i = 1; i < pathSegmentList.size(); i++) {
                point = ((PathSegment) pathSegmentList.get(i)).getPoint(0);
                path.lineTo((float) point.getX(), (float) point.getY());
            }
            if (element instanceof SVGPolygonElement) {
                // Only a polygon gets the closing edge back to its first vertex.
                path.closePath();
            }
            outline = path;
        
        } else if (element instanceof SVGPathElement) {
            // outline is set before the loop, so a path with no handled segment types still
            // returns an empty path rather than null.
            ExtendedGeneralPath path = new ExtendedGeneralPath();
            outline = path;
            for (int j = 0; j < pathSegmentList.size(); j++) {
                PathSegment pathSeg = (PathSegment) pathSegmentList.get(j);
                short type = pathSeg.getType();
                // type always absolute so we don't need to take care
                // the relative ones
                if (type == SVGPathSeg.PATHSEG_MOVETO_ABS ||
                    type == SVGPathSeg.PATHSEG_MOVETO_REL) {
                    Point2D point = pathSeg.getPoint(0);
                    path.moveTo((float) point.getX(), (float) point.getY());
                                    
                } else if (type == SVGPathSeg.PATHSEG_ARC_ABS || 
                           type == SVGPathSeg.PATHSEG_ARC_REL) {
                    Point2D point = pathSeg.getPoint(0);
                    double x = point.getX();
                    double y = point.getY();
                    // Since only the arc's end point was stored, the outline draws each arc as a
                    // straight line to that point.
                    path.lineTo((float) x, (float) y);
                        
                } else if (type == SVGPathSeg.PATHSEG_CLOSEPATH) {
                    // A closepath segment has no points; closePath returns to the current
                    // subpath's start inside the path.
                    path.closePath();
                    
                } else if (type == SVGPathSeg.PATHSEG_LINETO_ABS ||
                           type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS ||
                           type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL ||
                           type == SVGPathSeg.PATHSEG_LINETO_REL ||
                           type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS ||
                           type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL) {
                    Point2D point = pathSeg.getPoint(0);
                    path.lineTo((float) point.getX(), (float) point.getY());
                            
                } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS ||
                           type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL) {
                    Point2D point = pathSeg.getPoint(0);
                    double x = point.getX();                            
                    double y = point.getY();                            
                    point = pathSeg.getPoint(1);
                    double cpx1 = point.getX();
                    double cpy1 = point.getY();
                    point = pathSeg.getPoint(2);
                    double cpx2 = point.getX();
                    double cpy2 = point.getY();
                    // curveTo takes both controls first and the end last, which is the reverse of
                    // the stored order.
                    path.curveTo((float) cpx1, (float) cpy1, (float) cpx2
                        , (float) cpy2, (float) x, (float) y);
                                    
                } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS ||
                           type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL) {
                    Point2D point = pathSeg.getPoint(0);
                    double x = point.getX();                            
                    double y = point.getY();                            
                    point = pathSeg.getPoint(1);
                    double cpx2 = point.getX();
                    double cpy2 = point.getY();
                    double cpx1 = x;
                    double cpy1 = y;
                    // Without a usable previous cubic, the first control is the current point. The
                    // end point is used only when the path has no current point.
                    Point2D current = path.getCurrentPoint();
                    if (current != null) {
                        cpx1 = current.getX();
                        cpy1 = current.getY();
                    }
                    // Only a directly preceding cubic (plain or smooth) is reflected. After any
                    // other segment the first control point falls back to the current point.
                    if (j - 1 >= 0) {
                        PathSegment prevPathSeg = (PathSegment) pathSegmentList.get(j - 1);
                        short prevType = prevPathSeg.getType();
                        if (prevType == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS ||
                            prevType == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL ||
                            prevType == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS ||
                            prevType == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL) {
                            // Point 0 of the previous cubic is its end, and its last point is its
                            // second control (index 2 for a plain cubic, 1 for a smooth one). The
                            // new first control is that control reflected through the end.
                            // Example: end (10,10) and control (6,4) give (14,16).
                            point = (PointShape) prevPathSeg.getPoint(0);
                            double midx = point.getX();
                            double midy = point.getY();
                            point = (PointShape) prevPathSeg.getPoint(prevPathSeg.getPointCount() - 1);    
                            cpx1 = midx + (midx - point.getX());
                            cpy1 = midy + (midy - point.getY());
                        }
                    } 
                    path.curveTo((float) cpx1, (float) cpy1, (float) cpx2
                        , (float) cpy2, (float) x, (float) y);
                    
                } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS ||
                           type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL) {
                    Point2D point = pathSeg.getPoint(0);
                    double x = point.getX();                            
                    double y = point.getY();                            
                    point = pathSeg.getPoint(1);
                    double cpx1 = point.getX();
                    double cpy1 = point.getY();
                    // quadTo also takes the control first and the end last.
                    path.quadTo((float) cpx1, (float) cpy1, (float) x, (float) y);
                                    
                } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS || 
                           type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL) {
                    Point2D point = pathSeg.getPoint(0);
                    double x = point.getX();                            
                    double y = point.getY();
                    // When nothing is reflected, the control is the end point itself, which makes
                    // the segment a straight line.
                    double cpx1 = x;
                    double cpy1 = y;
                    if (j - 1 >= 0) {
                        PathSegment prevPathSeg = (PathSegment) pathSegmentList.get(j - 1);
                        short prevType = prevPathSeg.getType();
                        // Only a directly preceding plain quadratic is reflected. After a smooth
                        // quadratic or any other segment, the control stays at the end point.
                        if (prevType == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS ||
                            prevType == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL) {
                            point = (PointShape) prevPathSeg.getPoint(0);
                            double midx = point.getX();
                            double midy = point.getY();                            
                            point = (PointShape) prevPathSeg.getPoint(prevPathSeg.getPointCount() - 1);    
                            // Example: a previous end of (20,0) with control (10,10) reflects to
                            // (30,-10).
                            cpx1 = midx + (midx - point.getX());
                            cpy1 = midy + (midy - point.getY());
                        }
                    }
                    path.quadTo((float) cpx1, (float) cpy1, (float) x, (float) y);
                }
            }
        }
        // The result is null when the element matches none of the handled types.
        return outline;
    }
}
