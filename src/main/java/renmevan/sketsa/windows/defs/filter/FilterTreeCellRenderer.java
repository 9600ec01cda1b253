package renmevan.sketsa.windows.defs.filter;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.Element;

/**
 * Renders the nodes of a FilterTree: the element name (filter, feGaussianBlur, ...) followed by
 * the id of the filter or the result name of a primitive, when there is one.
 */
public class FilterTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * @inheritDoc
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The superclass call sets the icon, colours and default text. Only an Element user object
        // gets its text replaced below.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object obj = (value instanceof DefaultMutableTreeNode) ? ((DefaultMutableTreeNode) value).getUserObject() : null;
        if (obj instanceof Element) {
            Element elt = (Element) obj;
            // An absent attribute reads as an empty string, so id wins and result is the fallback.
            // A blur with result "b" shows as "feGaussianBlur (b)".
            String name = elt.getAttributeNS(null, "id");
            if (name.length() == 0) {
                name = elt.getAttributeNS(null, "result");
            }
            setText(name.length() == 0 ? elt.getNodeName() : elt.getNodeName() + " (" + name + ")");
        }
        return this;
    }
}
