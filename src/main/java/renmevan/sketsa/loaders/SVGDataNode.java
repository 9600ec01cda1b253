package renmevan.sketsa.loaders;

import org.openide.loaders.DataNode;
import org.openide.nodes.Children;

/**
 * The node of a {@link SVGDataObject}: it carries the SVG icon and exposes the
 * cookies of the data object (editor, save, save as and revert).
 */
public class SVGDataNode extends DataNode {
    
    /**
     * Creates a new instance of SVGDataNode.
     * @param obj the data object
     */
    public SVGDataNode(SVGDataObject obj) {
        // Children.LEAF: a file shows no child nodes. Passing the object's lookup puts its cookies
        // on the node.
        super(obj, Children.LEAF, obj.getLookup());
        setIconBaseWithExtension("renmevan/sketsa/loaders/svg.png");
    }
}
