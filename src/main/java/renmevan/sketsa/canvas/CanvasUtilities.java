/*
 * Hit-tests the canvas's SVG document. It finds the elements under a mouse point or within a
 * rectangle's bounds, finds a text element under a point, and flattens selected containers into
 * their graphic elements. Each search walks the DOM with a TreeWalker limited by
 * SVGSelectableNodeFilter, starting at the last child and stepping to previous siblings, so
 * elements painted later come first in the result. Hit tests map each element's shape into screen
 * space through the canvas transform concatenated with the element's global transform. Every
 * recursive helper saves the walker's current node and restores it on exit, which lets its caller
 * resume with previousSibling.
 */
package renmevan.sketsa.canvas;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.gvt.ShapeNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGAElement;
import org.w3c.dom.svg.SVGCircleElement;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGEllipseElement;
import org.w3c.dom.svg.SVGGElement;
import org.w3c.dom.svg.SVGImageElement;
import org.w3c.dom.svg.SVGLineElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGRectElement;
import org.w3c.dom.svg.SVGSVGElement;
import org.w3c.dom.svg.SVGTRefElement;
import org.w3c.dom.svg.SVGTSpanElement;
import org.w3c.dom.svg.SVGTextElement;
import org.w3c.dom.svg.SVGUseElement;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

/**
 * CanvasUtilities
 * 
 *
 */
public class CanvasUtilities {
    
    /* Check if SVG Element is a supported graphics
     */
    public static boolean isSelectableGraphicsElement(Element elt) {
        // Accepts shapes, images, use references and the three text kinds; tspan and tref count as
        // graphics here even though they sit inside a text element.
        boolean selectable = false;
        if (elt instanceof SVGRectElement ||
                elt instanceof SVGCircleElement ||
                elt instanceof SVGEllipseElement ||
                elt instanceof SVGLineElement ||
                elt instanceof SVGPolylineElement ||
                elt instanceof SVGPolygonElement ||
                elt instanceof SVGPathElement ||
                elt instanceof SVGImageElement ||
                elt instanceof SVGUseElement ||
                elt instanceof SVGTextElement ||
                elt instanceof SVGTSpanElement ||
                elt instanceof SVGTRefElement) {
            
            selectable = true;
        }
        return selectable;
    }
    
    /* Check if SVG Element is a supported graphics container
     */
    public static boolean isSelectableContainerElement(Element elt) {
        boolean selectable = false;
        // Only svg, g and a elements count as containers; the flattening helpers recurse into
        // exactly these.
        if (elt instanceof SVGSVGElement ||
                elt instanceof SVGGElement ||
                elt instanceof SVGAElement) {
            
            selectable = true;
        }
        return selectable;
    }

    /* Check if SVG Element is a supported graphics or container element
     */
    public static boolean isSelectableElement(Element elt) {
        // True when either test above matches; the two sets share no element type, so the order of
        // the checks does not change the result.
        boolean selectable = false;
        if (isSelectableGraphicsElement(elt)) {
            selectable = true;
            
        } else if (isSelectableContainerElement(elt)) {
            selectable = true;
        }
       
        return selectable;
    }
    
    // get Sensitive SVGElement using outline shape
    public static List<SVGElement> getSVGElementAt(VectorCanvas canvas, Shape shape, boolean direct) {

        // The walker starts at the document element, and the helper only iterates what lies below
        // it, so the root element itself is never tested.
        SVGSelectableNodeFilter filter = new SVGSelectableNodeFilter();
        SVGDocument doc = canvas.getSVGDocument();
        DocumentTraversal travelsal = (DocumentTraversal) doc;
        TreeWalker treeWalker = travelsal.createTreeWalker(doc.getDocumentElement(),
            NodeFilter.SHOW_ELEMENT, filter, false);
        
        List<SVGElement> list = new ArrayList<SVGElement>();
        getSVGElementAt(canvas, shape, direct, treeWalker, list);
        return list;
    }

    /**
     * Tests the current node's children, last first. Without direct, only those children are
     * tested and containers match as a whole. With direct, each child's subtree is searched first
     * and then the child itself unless it is a container, so nested graphics are found and groups
     * never are.
     */
    private static void getSVGElementAt(VectorCanvas canvas, Shape shape, boolean direct, TreeWalker treeWalker, List<SVGElement> list) {
        
        Node n = treeWalker.getCurrentNode();
        
        for(Node child = treeWalker.lastChild(); 
                child!= null; 
                child = treeWalker.previousSibling()) {
            
            if (direct) {
                // This recursion runs while the walker sits on the child, so a child's descendants
                // are added before the child itself and before its earlier siblings.
                getSVGElementAt(canvas, shape, direct, treeWalker, list);
            }
            SVGElement elt = (SVGElement) child;
            // Skipping happens after the recursion, so a container's contents are still searched
            // even though the container itself is never added.
            if (direct && isSelectableContainerElement(elt)) {
                continue; // skip container element
            }
            
            CanvasModel model = canvas.getModel();
            AffineTransform at = canvas.getTransform();
            // Basic shapes are tested by the shape node's sensitive area; an element whose
            // graphics node is missing or not a ShapeNode is skipped.
            if (elt instanceof SVGRectElement ||
                    elt instanceof SVGEllipseElement ||
                    elt instanceof SVGCircleElement ||
                    elt instanceof SVGLineElement ||
                    elt instanceof SVGPolylineElement ||
                    elt instanceof SVGPolygonElement ||
                    elt instanceof SVGPathElement) {
                
                GraphicsNode gn = model.getGraphicsNode(elt);
                if (gn instanceof ShapeNode) {
                    ShapeNode sn = (ShapeNode) gn;
                    Shape ts = null;
                    // A NullPointerException from getSensitiveArea is treated as no area, so the
                    // element is skipped instead of aborting the whole search.
                    try {
                        ts = sn.getSensitiveArea();
                    } catch (NullPointerException ex) {
                        ts = null;
                    }
                    
                    if (ts != null) {
                        // The canvas transform is cloned so that concatenating the element's
                        // global transform leaves the canvas's own transform unchanged. For
                        // example, a canvas transform scaling by 2 and an element translated by 5,
                        // 5 map the element point 0, 0 to 10, 10.
                        AffineTransform tmpAt = (AffineTransform) at.clone();
                        tmpAt.concatenate(gn.getGlobalTransform());
                        ts = tmpAt.createTransformedShape(ts);
                        // Only the bounding box of the given shape is tested, so a rotated or
                        // irregular selection shape acts as its enclosing rectangle.
                        Rectangle2D bounds = shape.getBounds2D();
                        if (direct) {
                            // With direct, a shape that lies inside the box, crosses its edge or
                            // encloses the whole box matches, as a click inside it does.
                            if (ts.intersects(bounds)) {
                                list.add(elt);
                            }
                        } else {
                            if (ts.intersects(bounds)) {
                                list.add(elt);
                            }
                        }
                    }
                }
            } else if (elt instanceof SVGTextElement ||
                    elt instanceof SVGImageElement ||
                    elt instanceof SVGUseElement) {
                
                // we use outline shape for these
                GraphicsNode gn = model.getGraphicsNode(elt);
                if (gn != null) {
                    Shape ts = gn.getOutline();
                    if (ts != null) {
                        AffineTransform tmpAt = (AffineTransform) at.clone();
                        tmpAt.concatenate(gn.getGlobalTransform());
                        ts = tmpAt.createTransformedShape(ts);
                        if (ts.intersects(shape.getBounds2D())) {
                            list.add(elt);
                        }
                    }
                }
            } else if (isSelectableContainerElement(elt)) {
                // for container element let's get the outline shape and
                // check whether shape is inside elt 
                // this perhaps can be slow process
                GraphicsNode gn = model.getGraphicsNode(elt);
                if (gn != null) {
                    // A container is matched by the outline of its whole graphics node; this
                    // branch only runs when direct is false, because direct skips containers
                    // above.
                    Shape ts = gn.getOutline();
                    if (ts != null) {
                        AffineTransform tmpAt = (AffineTransform) at.clone();
                        tmpAt.concatenate(gn.getGlobalTransform());
                        ts = tmpAt.createTransformedShape(ts);
                        if (ts.intersects(shape.getBounds2D())) {
                            list.add(elt);
                        }
                    }
                }
            }
        }
        // Restoring the walker to the node it held on entry lets the caller's previousSibling step
        // continue among its own children.
        treeWalker.setCurrentNode(n);
    }

    // get Sensitive SVGElement using mouse point
    // if direct parameter is true, prevent container element to be selected
    // if direct parameter is false then look for all supported element
    public static List<SVGElement> getSVGElementAt(VectorCanvas canvas, Point2D point, boolean direct) {

        SVGSelectableNodeFilter filter = new SVGSelectableNodeFilter();
        SVGDocument doc = canvas.getSVGDocument();
        DocumentTraversal travelsal = (DocumentTraversal) doc;
        TreeWalker treeWalker = travelsal.createTreeWalker(doc.getDocumentElement(),
            NodeFilter.SHOW_ELEMENT, filter, false);
        
        List<SVGElement> list = new ArrayList<SVGElement>();
        getSVGElementAt(canvas, point, direct, treeWalker, list);
        return list;
    }

    /**
     * Same walk and same direct rules as the rectangle search, but an element matches only when
     * its screen-space shape contains the point.
     */
    private static void getSVGElementAt(VectorCanvas canvas, Point2D point, boolean direct, TreeWalker treeWalker, List<SVGElement> list) {
        
        Node n = treeWalker.getCurrentNode();
        
        for(Node child = treeWalker.lastChild(); 
                child!= null; 
                child = treeWalker.previousSibling()) {
            
            if (direct) {
                getSVGElementAt(canvas, point, direct, treeWalker, list);
            }
            SVGElement elt = (SVGElement) child;
            if (direct && isSelectableContainerElement(elt)) {
                continue; // skip container element
            }
            
            CanvasModel model = canvas.getModel();
            AffineTransform at = canvas.getTransform();
            if (elt instanceof SVGRectElement ||
                    elt instanceof SVGEllipseElement ||
                    elt instanceof SVGCircleElement ||
                    elt instanceof SVGLineElement ||
                    elt instanceof SVGPolylineElement ||
                    elt instanceof SVGPolygonElement ||
                    elt instanceof SVGPathElement) {
                
                GraphicsNode gn = model.getGraphicsNode(elt);
                if (gn instanceof ShapeNode) {
                    ShapeNode sn = (ShapeNode) gn;
                    Shape ts = null;
                    try {
                        // As in the rectangle search, a failing sensitive-area lookup simply drops
                        // the element.
                        ts = sn.getSensitiveArea();
                    } catch (NullPointerException ex) {
                        ts = null;
                    }
                    
                    if (ts != null) {
                        AffineTransform tmpAt = (AffineTransform) at.clone();
                        tmpAt.concatenate(gn.getGlobalTransform());
                        ts = tmpAt.createTransformedShape(ts);
                        if (ts.contains(point)) {
                            list.add(elt);
                        }
                    }
                }
            } else if (elt instanceof SVGTextElement ||
                    elt instanceof SVGImageElement ||
                    elt instanceof SVGUseElement) {
                
                // we use outline shape for these
                GraphicsNode gn = model.getGraphicsNode(elt);
                if (gn != null) {
                    Shape ts = gn.getOutline();
                    if (ts != null) {
                        AffineTransform tmpAt = (AffineTransform) at.clone();
                        tmpAt.concatenate(gn.getGlobalTransform());
                        ts = tmpAt.createTransformedShape(ts);
                        if (ts.contains(point)) {
                            list.add(elt);
                        }
                    }
                }
            } else if (isSelectableContainerElement(elt)) {
                // for container element let's get the outline shape and
                // check whether shape is inside elt 
                // this perhaps can be slow process
                GraphicsNode gn = model.getGraphicsNode(elt);
                if (gn != null) {
                    Shape ts = gn.getOutline();
                    if (ts != null) {
                        AffineTransform tmpAt = (AffineTransform) at.clone();
                        tmpAt.concatenate(gn.getGlobalTransform());
                        ts = tmpAt.createTransformedShape(ts);
                        if (ts.contains(point)) {
                            list.add(elt);
                        }
                    }
                }
            }
        }
        treeWalker.setCurrentNode(n);
    }
        
    /** Extract SVG Graphics Element from container element supported 
     * by the SVGSelectableNodeFilter
     */
    public static List<SVGElement> getGraphicsElement(List<SVGElement> source) {
        

        // Graphics elements are copied over as they are, and each container is replaced by the
        // graphics found under it at any depth; other elements are dropped, and an empty source
        // gives an empty list.
        List<SVGElement> dest = new ArrayList<SVGElement>();
        
        for (int i=0; i<source.size(); i++) {
            SVGElement elt = source.get(i);
            
            if (isSelectableGraphicsElement(elt)) {
                dest.add(elt);
            } else if (isSelectableContainerElement(elt)) {
                // traverse the Node
                SVGSelectableNodeFilter filter = new SVGSelectableNodeFilter();
                Document doc = elt.getOwnerDocument();
                DocumentTraversal travelsal = (DocumentTraversal) doc;
                // A new walker rooted at the container limits the search to that container's
                // subtree.
                TreeWalker treeWalker = travelsal.createTreeWalker(elt,
                    NodeFilter.SHOW_ELEMENT, filter, false);
                getGraphicsElement(treeWalker, dest);
            }    
        }
        
        return dest;
    }
        
    /**
     * Nested containers are recursed into and never added; only graphic elements are collected,
     * last child first.
     */
    private static void getGraphicsElement(TreeWalker treeWalker, List<SVGElement> list) {
        
        Node n = treeWalker.getCurrentNode();
        
        for(Node child = treeWalker.lastChild(); 
                child!= null; 
                child = treeWalker.previousSibling()) {
            
            SVGElement elt = (SVGElement) child;
            if (isSelectableContainerElement(elt)) {
                getGraphicsElement(treeWalker, list);
            } else if (isSelectableGraphicsElement(elt)) {
                list.add(elt);
            }
        }
        treeWalker.setCurrentNode(n);
    }
    
    /**
     * Returns the first text element collected, or null when none contains the point; the cast
     * holds because the helper adds text elements only.
     */
    public static SVGTextElement getSVGTextElementAt(VectorCanvas canvas, Point2D point) {

        SVGSelectableNodeFilter filter = new SVGSelectableNodeFilter();
        SVGDocument doc = canvas.getSVGDocument();
        DocumentTraversal travelsal = (DocumentTraversal) doc;
        TreeWalker treeWalker = travelsal.createTreeWalker(doc.getDocumentElement(),
            NodeFilter.SHOW_ELEMENT, filter, false);
        
        List<SVGElement> list = new ArrayList<SVGElement>();
        getSVGTextElementAt(canvas, point, treeWalker, list);
        
        SVGTextElement elt = null;
        if (!list.isEmpty()) {
            elt = (SVGTextElement) list.get(0);
        }
        
        return elt;
    }

    private static void getSVGTextElementAt(VectorCanvas canvas, Point2D point, TreeWalker treeWalker, List<SVGElement> list) {
        
        Node n = treeWalker.getCurrentNode();
        
        // top down 
        for(Node child = treeWalker.lastChild(); 
                child!= null; 
                child = treeWalker.previousSibling()) {
            
            // Each child's subtree is searched before the child itself, so a text element nested
            // inside a later sibling is collected before an earlier sibling text.
            getSVGTextElementAt(canvas, point, treeWalker, list);
            SVGElement elt = (SVGElement) child;
            if (elt instanceof SVGTextElement) {
                CanvasModel model = canvas.getModel();
                AffineTransform at = canvas.getTransform();
                GraphicsNode gn = model.getGraphicsNode(elt);
                if (gn != null) {
                    // since text is not shape then we use bounds
                    Shape ts = gn.getBounds();
                    if (ts != null) {
                        AffineTransform tmpAt = (AffineTransform) at.clone();
                        tmpAt.concatenate(gn.getGlobalTransform());
                        ts = tmpAt.createTransformedShape(ts);
                        if (ts.contains(point)) {
                            list.add(elt);
                            // break stops this level after its first hit, but outer levels keep
                            // walking and may add more; only the list's first entry is used.
                            break;
                        }
                    }
                }
            }
        }
        
        treeWalker.setCurrentNode(n);
    }
}
