/*
 * Converts selected SVG graphics elements into path elements and runs path operations on them:
 * outline to path, stroke to path, combine, break apart, and the Area boolean operations union,
 * subtract, intersect and exclusive-or. Most public operations read the graphics elements of the
 * canvas selection, build a java.awt Shape from their Batik graphics nodes, write it back as a new
 * SVG path through convertToDOM, and put it in the document with replaceSVGElement, all inside one
 * undo step. Multi-element operations work in global coordinates and map the result back through
 * the inverse global transform of the last selected element, whose place the result takes.
 * Afterwards each operation sets the selection to the resulting elements, restarts the active tool
 * and refreshes the canvas.
 */
package renmevan.sketsa.tool;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;

import org.apache.batik.ext.awt.geom.ExtendedGeneralPath;
import org.apache.batik.ext.awt.geom.ExtendedPathIterator;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.gvt.ShapeNode;
import org.apache.batik.gvt.ShapePainter;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGCircleElement;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGEllipseElement;
import org.w3c.dom.svg.SVGLineElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSegArcAbs;
import org.w3c.dom.svg.SVGPathSegClosePath;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticAbs;
import org.w3c.dom.svg.SVGPathSegLinetoAbs;
import org.w3c.dom.svg.SVGPathSegMovetoAbs;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGRectElement;
import org.w3c.dom.svg.SVGTextElement;

/**
 * SVG Path modifier implementation
 */
public class PathModifier {

    private VectorCanvas canvas;

    /**
     * Same as objectToPath, to which it delegates.
     */
    @Deprecated
    public void convertToPath(VectorCanvas canvas) {
        objectToPath(canvas);
    }

    /**
     * Replaces each convertible selected element with a path that traces its outline in the
     * element's own user space. replaceSVGElement copies the transform attribute, so the outline
     * is not transformed twice. Elements that cannot be converted stay in place and stay selected,
     * in their original order.
     */
    public void objectToPath(VectorCanvas canvas) {
        // The selection is filtered down to graphics elements. An empty result returns before an
        // undo step is opened, so nothing is recorded.
        List<SVGElement> l = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
        if (l.isEmpty()) {
            return;
        }
        this.canvas = canvas;

        CanvasModel model = canvas.getModel();
        SVGDocument doc = model.getSVGDocument();

        List<SVGElement> newList = new ArrayList<SVGElement>();

        DOMUndoManager undoManager = canvas.getUndoManager();
        // start and end are paired through the finally block, so every replacement falls into one
        // undo entry and end still runs if a DOM call throws.
        undoManager.start("Object To Path");

        try {
            for (int i=0; i < l.size(); i++) {
                SVGElement elt = l.get(i);
                if (isConvertableGraphicsElement(elt)) {
                    Shape shape = convertToShape(canvas, elt);
                    // A null transform makes the iterator return the outline coordinates
                    // unchanged.
                    SVGElement newElt = convertToDOM(doc, shape.getPathIterator(null));

                    replaceSVGElement(elt, newElt);

                    newList.add(newElt);
                } else {
                    newList.add(elt);
                }
            }
        } finally {
            undoManager.end();
        }
        // The selection is set only after the undo step is closed, and it holds the new paths in
        // the same positions as the elements they replaced.
        canvas.getCanvasSelection().setSelectionList(newList);
        if (canvas.getTool() != null) {
            // The active tool, if there is one, is restarted once the selection has changed, and
            // then the canvas is repainted.
            canvas.getTool().startTool();
        }
        canvas.refresh();
    }

    /**
     * Replaces each selected shape element with a path covering the area its ShapePainter paints,
     * as reported by getPaintedArea. The rest of the flow (undo step, selection update, tool
     * restart, refresh) matches objectToPath.
     */
    public void strokeToPath(VectorCanvas canvas) {
        List<SVGElement> l = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
        if (l.isEmpty()) {
            return;
        }
        this.canvas = canvas;

        CanvasModel model = canvas.getModel();
        SVGDocument doc = model.getSVGDocument();

        List<SVGElement> newList = new ArrayList<SVGElement>();

        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Stroke To Path");

        try {
            for (int i=0; i < l.size(); i++) {
                SVGElement elt = l.get(i);
                if (isConvertableGraphicsElement(elt)) {
                    Shape shape = convertToShape(canvas, elt, false);
                    GraphicsNode gn = model.getGraphicsNode(elt);
                    // Elements whose graphics node is not a ShapeNode have no ShapePainter to ask,
                    // so they are kept unchanged and stay selected.
                    if (gn instanceof ShapeNode) {
                        ShapeNode sn = (ShapeNode) gn;
                        ShapePainter painter = sn.getShapePainter();
                        // The painted area is in the node's local coordinates, and the copied
                        // transform attribute positions it.
                        shape = painter.getPaintedArea();

                        SVGElement newElt = convertToDOM(doc, shape.getPathIterator(null));

                        replaceSVGElement(elt, newElt);

                        // set stroke-width to 1
                        newElt.setAttributeNS(null, "stroke-width", "1");

                        newList.add(newElt);
                    } else {
                        newList.add(elt);
                    }
                } else {
                    newList.add(elt);
                }
            }

        } finally {
            undoManager.end();
        }

        canvas.getCanvasSelection().setSelectionList(newList);
        if (canvas.getTool() != null) {
            canvas.getTool().startTool();
        }
        canvas.refresh();
    }

    @Deprecated
    private void simplify(VectorCanvas canvas) {
    }

    /**
     * These are the element types accepted by every conversion and boolean operation. breakApart
     * applies its own, narrower check that accepts only path elements.
     */
    private boolean isConvertableGraphicsElement(SVGElement elt) {
        boolean b = false;
        if (elt instanceof SVGRectElement
            ||elt instanceof SVGEllipseElement
            ||elt instanceof SVGCircleElement
            ||elt instanceof SVGLineElement
            ||elt instanceof SVGPolylineElement
            ||elt instanceof SVGPolygonElement
            ||elt instanceof SVGPathElement
            ||elt instanceof SVGTextElement) {

            b = true;
        }
        return b;
    }

    @Deprecated
    private Shape convertToShape(VectorCanvas canvas, SVGElement elt) {
        return convertToShape(canvas, elt, false);
    }

    /**
     * Returns null for an element that cannot be converted, so callers test
     * isConvertableGraphicsElement first. The outline is in the node's local coordinates. With
     * includeTransform the global transform maps it into common coordinates, so outlines from
     * elements with different transforms can be merged or combined with Area operations.
     */
    private Shape convertToShape(VectorCanvas canvas, SVGElement elt, boolean includeTransform) {
        Shape shape = null;

        CanvasModel model = canvas.getModel();
        if (isConvertableGraphicsElement(elt)) {
            GraphicsNode gn = model.getGraphicsNode(elt);
            shape = gn.getOutline(); 

            if (includeTransform) {
                AffineTransform at = gn.getGlobalTransform();
                shape = at.createTransformedShape(shape);
            }
        }
        return shape;
    }

    @Deprecated
    private SVGElement convertToDOM(SVGDocument doc, Shape shape) {
        return convertToDOM(doc, shape.getPathIterator(null));
    }

    /**
     * Builds a new, detached path element from the iterator using absolute segments only; the
     * caller must insert it into the tree. Each line and quadratic is written as a cubic, so the
     * resulting path contains only moveto, cubic curveto and closepath segments.
     */
    private SVGElement convertToDOM(SVGDocument doc, PathIterator pi) {
        SVGPathElement pathElement = null;

        pathElement = (SVGPathElement) doc.createElementNS("http://www.w3.org/2000/svg", "path");
        // Six floats is the most any PathIterator segment fills, which is what a cubic needs.
        float[] coords = new float[6];
        // Current point and start of the current subpath, needed to raise a quadratic to a cubic.
        float curX = 0, curY = 0, startX = 0, startY = 0;
        while (!pi.isDone()) {

            int segment = pi.currentSegment(coords);
            if (segment == pi.SEG_MOVETO) {
                SVGPathSegMovetoAbs svgMoveTo = pathElement.createSVGPathSegMovetoAbs(coords[0], coords[1]);
                curX = startX = coords[0];
                curY = startY = coords[1];
                pathElement.getPathSegList().appendItem(svgMoveTo);
            } else if (segment == pi.SEG_CLOSE) {
                // Closing a subpath returns the current point to the subpath's start, which the
                // next quadratic conversion depends on.
                SVGPathSegClosePath svgClosePath = pathElement.createSVGPathSegClosePath();
                curX = startX;
                curY = startY;
                pathElement.getPathSegList().appendItem(svgClosePath);
            } else if (segment == pi.SEG_LINETO) {
                // A cubic whose two control points both sit on its end point traces a straight
                // line from the current point.
                SVGPathSegCurvetoCubicAbs svgCubic = pathElement.createSVGPathSegCurvetoCubicAbs(coords[0], coords[1], coords[0], coords[1], coords[0], coords[1]);
                curX = coords[0];
                curY = coords[1];
                pathElement.getPathSegList().appendItem(svgCubic);
            } else if (segment == pi.SEG_QUADTO) {
                // The quadratic's end point (coords[2], coords[3]) becomes the cubic's end, and
                // its control point gives two cubic control points, two thirds of the way to it
                // from the start and from the end point.
                float c1x = curX + 2f / 3f * (coords[0] - curX);
                // Worked example: current point (0,0), control (3,3), end (6,0) gives c1 = (2,2)
                // and c2 = 6 + 2/3·(3−6), 0 + 2/3·3 = (4,2).
                float c1y = curY + 2f / 3f * (coords[1] - curY);
                float c2x = coords[2] + 2f / 3f * (coords[0] - coords[2]);
                float c2y = coords[3] + 2f / 3f * (coords[1] - coords[3]);
                SVGPathSegCurvetoCubicAbs svgCubic = pathElement.createSVGPathSegCurvetoCubicAbs(coords[2], coords[3], c1x, c1y, c2x, c2y);
                curX = coords[2];
                curY = coords[3];
                pathElement.getPathSegList().appendItem(svgCubic);
            } else if (segment == pi.SEG_CUBICTO) {
                // PathIterator puts the control points first and the end point in coords[4] and
                // coords[5], while the SVG DOM factory takes the end point first, so the arguments
                // are reordered.
                SVGPathSegCurvetoCubicAbs svgCubic = pathElement.createSVGPathSegCurvetoCubicAbs(coords[4], coords[5], coords[0], coords[1], coords[2], coords[3]);
                curX = coords[4];
                curY = coords[5];
                pathElement.getPathSegList().appendItem(svgCubic);
            }
            pi.next();
        }
        
        return pathElement;
    }

    /**
     * Copies the listed attributes, including id and transform, from elt1 to elt2, then puts elt2
     * in elt1's place under the same parent. elt1 must be attached to a parent, otherwise
     * getParentNode returns null.
     */
    private void replaceSVGElement(SVGElement elt1, SVGElement elt2) {

        // get some node that needs to be transfered
        List<String> l = new ArrayList<String>();
        l.add("id");
        l.add("style");
        l.add("fill");
        l.add("fill-opacity");
        l.add("fill-rule");
        l.add("stroke");
        l.add("stroke-dasharray");
        l.add("stroke-dashoffset");
        l.add("stroke-linecap");
        l.add("stroke-linejoin");
        l.add("stroke-miterlimit");
        l.add("stroke-opacity");
        l.add("stroke-width");
        l.add("filter");
        l.add("transform");
        
        for (int i=0; i < l.size(); i++) {
            Attr attr = elt1.getAttributeNodeNS(null, l.get(i));
            if (attr != null) {
                // The attribute is cloned because a DOM Attr node can belong to only one element,
                // and elt1 still owns the original.
                elt2.setAttributeNodeNS((Attr)attr.cloneNode(true));
            }
        }

        Node parent = elt1.getParentNode();
        parent.replaceChild(elt2, elt1);
    }

    /**
     * Merges every convertible selected element into one path whose subpaths keep their own
     * shapes; no boolean operation is applied. The merged path replaces the last selected element,
     * and the other convertible elements are removed.
     */
    public void combine(VectorCanvas canvas) {
        List<SVGElement> l = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
        if (l.isEmpty()) {
            return;
        }

        // Fewer than two graphics elements leaves nothing to combine.
        if (l.size() <= 1) {
            return;
        }

        Shape shape =null;
        Shape curShape = null;
        // Iterates from last to first, so the last selected element's outline becomes the first
        // subpath. append with false starts each following shape as a new subpath instead of
        // joining it to the previous one with a line.
        for (int i=l.size()-1 ;i >= 0; i--) {
            SVGElement elt = l.get(i);
            if (isConvertableGraphicsElement(elt)) {
                curShape = convertToShape(canvas, elt, true);
                if (shape == null) {
                    shape = new ExtendedGeneralPath(curShape);
                } else {
                    ((ExtendedGeneralPath) shape).append(curShape, false);
                }
            }
        }

        CanvasModel model = canvas.getModel();
        SVGDocument doc = model.getSVGDocument();

        List<SVGElement> newList = new ArrayList<SVGElement>();

        // shape is still null only when no selected element was convertible. In that case the
        // method returns before an undo step is opened.
        if (shape == null) {
            return;
        }

        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Combine");

        try {
            // transform the shape using the reverse (inverse) global transform
            AffineTransform invAt = null;
            // The last selected element is the base: the result takes its position and, through
            // replaceSVGElement, its id, style and transform.
            SVGElement baseElt = l.get(l.size()-1);
            if (isConvertableGraphicsElement(baseElt)) {
                GraphicsNode gn = model.getGraphicsNode(baseElt);
                try {
                    // The inverse maps the global coordinates back into the base's user space.
                    // Because the base's transform attribute is copied onto the new path, the
                    // result renders where the source shapes were. If the transform cannot be
                    // inverted, invAt stays null and the coordinates are written unchanged.
                    invAt = gn.getGlobalTransform().createInverse();
                } catch (NoninvertibleTransformException ex) {
                    // ignore
                }

            }

            
            SVGElement newElt = convertToDOM(doc, shape.getPathIterator(invAt));
            replaceSVGElement(baseElt, newElt);
            newList.add(newElt);

            if (l.size() > 1) {
                // for now remove all the elements except the last one
                for (int i=0; i < l.size()-1; i++) {
                    SVGElement elt = l.get(i);
                    if (isConvertableGraphicsElement(elt)) {
                        elt.getParentNode().removeChild(elt);
                    }
                }
            }
        } finally {
            undoManager.end();
        }

        canvas.getCanvasSelection().setSelectionList(newList);
        if (canvas.getTool() != null) {
            canvas.getTool().startTool();
        }
        canvas.refresh();
    }

    /**
     * Splits a single selected path element into one new path per subpath, each inserted where the
     * original stood, and then removes the original. Any other selection returns without changes.
     */
    public void breakApart(VectorCanvas canvas) {
        List<SVGElement> l = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
        if (l.isEmpty()) {
            return;
        }

        // Exactly one graphics element must be selected.
        if (l.size() != 1) {
            return;
        }

        // only applicable for 1 path object
        SVGElement elt = l.get(0);

        if (!(elt instanceof SVGPathElement)) {
            return;
        }

        ExtendedGeneralPath baseShape = (ExtendedGeneralPath) convertToShape(canvas, elt, false);
        // The extended iterator can report arcs as SEG_ARCTO segments, which are written back
        // below as SVG arc segments.
        ExtendedPathIterator pi = baseShape.getExtendedPathIterator();

        CanvasModel model = canvas.getModel();
        SVGDocument doc = model.getSVGDocument();

        List<SVGPathElement> pathList = new ArrayList<SVGPathElement>();
        SVGPathElement pathElement = null;
        // Seven floats hold an arc segment: two radii, rotation angle, large-arc flag, sweep flag
        // and end point.
        float[] coords = new float[7];
        while (!pi.isDone()) {
            int segment = pi.currentSegment(coords);
            // Each moveto opens a new path element, so the pieces correspond one to one with
            // subpaths. Coordinates stay in the original element's user space because no transform
            // was applied, and the transform attribute is copied later.
            if (segment == pi.SEG_MOVETO) {

                pathElement = (SVGPathElement) doc.createElementNS("http://www.w3.org/2000/svg", "path");
                pathList.add(pathElement);

                SVGPathSegMovetoAbs svgPathSeg = pathElement.createSVGPathSegMovetoAbs(coords[0], coords[1]);
                pathElement.getPathSegList().appendItem(svgPathSeg);
            } else if (segment == pi.SEG_CLOSE) {
                SVGPathSegClosePath svgPathSeg = pathElement.createSVGPathSegClosePath();
                pathElement.getPathSegList().appendItem(svgPathSeg);
            } else if (segment == pi.SEG_LINETO) {
                SVGPathSegLinetoAbs svgPathSeg = pathElement.createSVGPathSegLinetoAbs(coords[0], coords[1]);
                pathElement.getPathSegList().appendItem(svgPathSeg);
            } else if (segment == pi.SEG_QUADTO) {
                SVGPathSegCurvetoQuadraticAbs svgPathSeg = pathElement.createSVGPathSegCurvetoQuadraticAbs(coords[2], coords[3], coords[0], coords[1]);
                pathElement.getPathSegList().appendItem(svgPathSeg);
            } else if (segment == pi.SEG_CUBICTO) {
                SVGPathSegCurvetoCubicAbs svgPathSeg = pathElement.createSVGPathSegCurvetoCubicAbs(coords[4], coords[5], coords[0], coords[1], coords[2], coords[3]);
                pathElement.getPathSegList().appendItem(svgPathSeg);
            } else if (segment == pi.SEG_ARCTO) {
                // The iterator stores the arc flags as floats, so any nonzero value is read as
                // true.
                SVGPathSegArcAbs svgPathSeg = pathElement.createSVGPathSegArcAbs(coords[5], coords[6], coords[0], coords[1], coords[2], coords[3]!=0, coords[4]!=0);
                pathElement.getPathSegList().appendItem(svgPathSeg);
            }
            pi.next();
        }

        // A single subpath means the path is already one piece, so the method returns before any
        // DOM change or undo step.
        if (pathList.size() == 1) {
            // nothing to do
            return;
        }

        // get some node that needs to be transfered
        List<String> attrNameList = new ArrayList<String>();
        
        // Same list as in replaceSVGElement minus id, so the pieces carry no id and no id is
        // duplicated across them.
        attrNameList.add("style");
        attrNameList.add("fill");
        attrNameList.add("fill-opacity");
        attrNameList.add("fill-rule");
        attrNameList.add("stroke");
        attrNameList.add("stroke-dasharray");
        attrNameList.add("stroke-dashoffset");
        attrNameList.add("stroke-linecap");
        attrNameList.add("stroke-linejoin");
        attrNameList.add("stroke-miterlimit");
        attrNameList.add("stroke-opacity");
        attrNameList.add("stroke-width");
        attrNameList.add("filter");
        attrNameList.add("transform");

        List<Attr> attrList = new ArrayList<Attr>();
        Attr attr = null;
        for (int i=0; i < attrNameList.size(); i++) {
           attr = elt.getAttributeNodeNS(null, attrNameList.get(i));
           if (attr != null) {
                attrList.add(attr);
           }
        }

        List<SVGElement> newList = new ArrayList<SVGElement>();
        SVGPathElement newElt = null;
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Break Apart");
        try {
            Node parentNode = elt.getParentNode();
            // The sibling is captured before any insertion. Every piece is inserted before that
            // same node, so the pieces keep subpath order at the original's position. When the
            // original was the last child, the pieces are appended instead.
            Node sibling = elt.getNextSibling();
            for (int i=0;i < pathList.size(); i++) {
                // copy the attributes of the original path
                newElt = pathList.get(i);

                if (attrList.size() > 0) {
                    for (int j=0; j < attrList.size(); j++) {
                        attr = attrList.get(j);
                        // Each piece receives its own clone, because an Attr node can belong to
                        // only one element at a time.
                        newElt.setAttributeNodeNS((Attr)attr.cloneNode(true));
                    }
                }

                newList.add(newElt);

                // insert the newElt at the position of the old one
                if (sibling == null) {
                    parentNode.appendChild(newElt);
                } else {
                    parentNode.insertBefore(newElt, sibling);
                }
            }
            // The original is removed only after all pieces have been inserted, which keeps the
            // captured sibling and the position valid.
            parentNode.removeChild(elt);
        } finally {
            undoManager.end();
        }
        
        canvas.getCanvasSelection().setSelectionList(newList);
        if (canvas.getTool() != null) {
            canvas.getTool().startTool();
        }
        canvas.refresh();
    }

    /**
     * Unions all convertible selected shapes in global coordinates using Area. The result replaces
     * the last selected element and takes its attributes; the other convertible elements are
     * removed.
     */
    public void add(VectorCanvas canvas) {
        List<SVGElement> l = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
        if (l.isEmpty()) {
            return;
        }

        if (l.size() <= 1) {
            return;
        }

        Area area = new Area();
        for (int i=l.size()-1 ;i >= 0; i--) {
            SVGElement elt = l.get(i);
            if (isConvertableGraphicsElement(elt)) {
                Shape shape = convertToShape(canvas, elt, true);
                // Each shape is turned into an Area, which treats it as a filled region; the
                // running union grows one element at a time.
                area.add(new Area(shape));
            }
        }

        CanvasModel model = canvas.getModel();
        SVGDocument doc = model.getSVGDocument();

        List<SVGElement> newList = new ArrayList<SVGElement>();

        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Union");

        try {
            // transform the shape using the reverse (inverse) global transform
            AffineTransform invAt = null;
            SVGElement baseElt = l.get(l.size()-1);
            if (isConvertableGraphicsElement(baseElt)) {
                GraphicsNode gn = model.getGraphicsNode(baseElt);
                try {
                    invAt = gn.getGlobalTransform().createInverse();
                } catch (NoninvertibleTransformException ex) {
                    // ignore
                }

            }

            
            // The iterator from area already applies the base's inverse transform, so convertToDOM
            // receives coordinates in the base's user space.
            SVGElement newElt = convertToDOM(doc, area.getPathIterator(invAt));
            replaceSVGElement(baseElt, newElt);
            newList.add(newElt);

            if (l.size() > 1) {
                // for now remove all the elements except the last one
                for (int i=0; i < l.size()-1; i++) {
                    SVGElement elt = l.get(i);
                    if (isConvertableGraphicsElement(elt)) {
                        elt.getParentNode().removeChild(elt);
                    }
                }
            }
        } finally {
            undoManager.end();
        }

        canvas.getCanvasSelection().setSelectionList(newList);
        if (canvas.getTool() != null) {
            canvas.getTool().startTool();
        }
        canvas.refresh();
    }

    /**
     * Subtracts every other convertible selected shape from the last selected one. For a selection
     * [A, B, C], the result is C minus B minus A, and it takes C's place and attributes.
     */
    public void subtract(VectorCanvas canvas) {
        List<SVGElement> l = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
        if (l.isEmpty()) {
            return;
        }

        if (l.size() <= 1) {
            return;
        }

        Area area = new Area();
        for (int i=l.size()-1 ;i >= 0; i--) {
            SVGElement elt = l.get(i);
            if (isConvertableGraphicsElement(elt)) {
                Shape shape = convertToShape(canvas, elt, true);
                // Only the last index seeds the area; every earlier index is removed from it.
                if (i == l.size()-1) {
                    area.add(new Area(shape));
                } else {
                    area.subtract(new Area(shape));
                }
            }
        }

        CanvasModel model = canvas.getModel();
        SVGDocument doc = model.getSVGDocument();

        List<SVGElement> newList = new ArrayList<SVGElement>();

        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Subtract");

        try {
            // transform the shape using the reverse (inverse) global transform
            AffineTransform invAt = null;
            SVGElement baseElt = l.get(l.size()-1);
            if (isConvertableGraphicsElement(baseElt)) {
                GraphicsNode gn = model.getGraphicsNode(baseElt);
                try {
                    invAt = gn.getGlobalTransform().createInverse();
                } catch (NoninvertibleTransformException ex) {
                    // ignore
                }

            }

            
            // The result replaces the base, and the elements removed below were already folded
            // into the area.
            SVGElement newElt = convertToDOM(doc, area.getPathIterator(invAt));
            replaceSVGElement(baseElt, newElt);
            newList.add(newElt);

            if (l.size() > 1) {
                // for now remove all the elements except the last one
                for (int i=0; i < l.size()-1; i++) {
                    SVGElement elt = l.get(i);
                    if (isConvertableGraphicsElement(elt)) {
                        elt.getParentNode().removeChild(elt);
                    }
                }
            }
        } finally {
            undoManager.end();
        }

        canvas.getCanvasSelection().setSelectionList(newList);
        if (canvas.getTool() != null) {
            canvas.getTool().startTool();
        }
        canvas.refresh();
    }

    /**
     * Keeps only the region shared by all convertible selected shapes. For [A, B, C] the result is
     * C ∩ B ∩ A. If they share no region, the Area is empty and the new path, with no segments,
     * still replaces the base.
     */
    public void intersect(VectorCanvas canvas) {
        List<SVGElement> l = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
        if (l.isEmpty()) {
            return;
        }

        if (l.size() <= 1) {
            return;
        }

        Area area = new Area();
        for (int i=l.size()-1 ;i >= 0; i--) {
            SVGElement elt = l.get(i);
            if (isConvertableGraphicsElement(elt)) {
                Shape shape = convertToShape(canvas, elt, true);
                if (i == l.size()-1) {
                    // The base seeds the area; intersecting starting from the empty Area would
                    // always give an empty result.
                    area.add(new Area(shape));
                } else {
                    area.intersect(new Area(shape));
                }
            }
        }

        CanvasModel model = canvas.getModel();
        SVGDocument doc = model.getSVGDocument();

        List<SVGElement> newList = new ArrayList<SVGElement>();

        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Intersect");

        try {
            // transform the shape using the reverse (inverse) global transform
            AffineTransform invAt = null;
            SVGElement baseElt = l.get(l.size()-1);
            if (isConvertableGraphicsElement(baseElt)) {
                GraphicsNode gn = model.getGraphicsNode(baseElt);
                try {
                    invAt = gn.getGlobalTransform().createInverse();
                } catch (NoninvertibleTransformException ex) {
                    // ignore
                }

            }

            // Same inverse mapping and replacement as in add and subtract.
            SVGElement newElt = convertToDOM(doc, area.getPathIterator(invAt));
            replaceSVGElement(baseElt, newElt);
            newList.add(newElt);

            if (l.size() > 1) {
                // for now remove all the elements except the last one
                for (int i=0; i < l.size()-1; i++) {
                    SVGElement elt = l.get(i);
                    if (isConvertableGraphicsElement(elt)) {
                        elt.getParentNode().removeChild(elt);
                    }
                }
            }
        } finally {
            undoManager.end();
        }

        canvas.getCanvasSelection().setSelectionList(newList);
        if (canvas.getTool() != null) {
            canvas.getTool().startTool();
        }
        canvas.refresh();
    }

    /**
     * Folds exclusive-or over the convertible selected shapes, starting from the last one. With
     * three shapes the result is (C xor B) xor A, so a region remains only if it is covered by an
     * odd number of them.
     */
    public void exclusiveOr(VectorCanvas canvas) {
        List<SVGElement> l = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
        if (l.isEmpty()) {
            return;
        }

        if (l.size() <= 1) {
            return;
        }

        Area area = new Area();
        for (int i=l.size()-1 ;i >= 0; i--) {
            SVGElement elt = l.get(i);
            if (isConvertableGraphicsElement(elt)) {
                Shape shape = convertToShape(canvas, elt, true);
                if (i == l.size()-1) {
                    area.add(new Area(shape));
                } else {
                    // Each step keeps the parts covered by exactly one of the current area and the
                    // next shape.
                    area.exclusiveOr(new Area(shape));
                }
            }
        }

        CanvasModel model = canvas.getModel();
        SVGDocument doc = model.getSVGDocument();

        List<SVGElement> newList = new ArrayList<SVGElement>();

        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Exclusive Or");

        try {
            // transform the shape using the reverse (inverse) global transform
            AffineTransform invAt = null;
            SVGElement baseElt = l.get(l.size()-1);
            if (isConvertableGraphicsElement(baseElt)) {
                GraphicsNode gn = model.getGraphicsNode(baseElt);
                try {
                    invAt = gn.getGlobalTransform().createInverse();
                } catch (NoninvertibleTransformException ex) {
                    // ignore
                }

            }

            // The result takes the base's place and attributes, and the loop below removes the
            // other convertible elements.
            SVGElement newElt = convertToDOM(doc, area.getPathIterator(invAt));
            replaceSVGElement(baseElt, newElt);
            newList.add(newElt);

            if (l.size() > 1) {
                // for now remove all the elements except the last one
                for (int i=0; i < l.size()-1; i++) {
                    SVGElement elt = l.get(i);
                    if (isConvertableGraphicsElement(elt)) {
                        elt.getParentNode().removeChild(elt);
                    }
                }
            }
        } finally {
            undoManager.end();
        }

        canvas.getCanvasSelection().setSelectionList(newList);
        if (canvas.getTool() != null) {
            canvas.getTool().startTool();
        }
        canvas.refresh();
    }
}
