/*
 * Finds id attributes shared by more than one element in the canvas document and lists every such
 * element, so the user can select them on the canvas. setVectorCanvas walks the document
 * recursively with collect, groups the elements by id and fills two parallel lists: elements holds
 * the nodes and listModel their labels, index for index. Choosing rows in the JList runs
 * selectElements, which maps the chosen indices back through elements and hands the selectable
 * ones to the canvas selection. setVectorCanvas must run before any row can be chosen, since the
 * listener uses the stored canvas.
 */
package renmevan.sketsa.tool;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;

import org.openide.util.NbBundle;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGElement;

/**
 * Lists the elements of the document whose id another element also has. Selecting entries
 * selects those elements on the canvas.
 */
public class DuplicateIdFinderPane extends JPanel {

    private VectorCanvas canvas;
    /**
     * Parallel to listModel: row i of the list shows elements.get(i), so both are cleared and
     * filled together.
     */
    private List<Element> elements = new ArrayList<Element>();
    private DefaultListModel<String> listModel = new DefaultListModel<String>();
    private JList<String> list = new JList<String>(listModel);
    private JLabel messageLabel = new JLabel();

    /** Creates new DuplicateIdFinderPane */
    public DuplicateIdFinderPane() {
        super(new BorderLayout(0, 6));
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        add(messageLabel, BorderLayout.NORTH);
        list.setVisibleRowCount(12);
        add(new JScrollPane(list), BorderLayout.CENTER);
        list.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent evt) {
                // Acts only once the selection settles, so a drag across rows updates the canvas a
                // single time.
                if (!evt.getValueIsAdjusting()) {
                    selectElements();
                }
            }
        });
    }

    /**
     * Set the canvas and list the duplicate ids of its document
     * @param canvas the VectorCanvas
     */
    public void setVectorCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
        // LinkedHashMap keeps the ids in the order they are first met in the document; for example
        // a rect and a circle with id a and a g with id b give the rows a <rect> and a <circle>,
        // while b has one element and is left out.
        Map<String, List<Element>> map = new LinkedHashMap<String, List<Element>>();
        collect(canvas.getSVGDocument().getDocumentElement(), map);
        elements.clear();
        listModel.clear();
        for (Map.Entry<String, List<Element>> entry : map.entrySet()) {
            if (entry.getValue().size() > 1) {
                for (Element elt : entry.getValue()) {
                    elements.add(elt);
                    listModel.addElement(entry.getKey() + "  <" + elt.getNodeName() + ">");
                }
            }
        }
        messageLabel.setText(NbBundle.getMessage(DuplicateIdFinderPane.class,
                elements.isEmpty() ? "MSG_NoDuplicateId.Text" : "MSG_DuplicateId.Text"));
    }

    /** Adds elt and its descendants with a non-empty id to the map, in document order */
    private void collect(Element elt, Map<String, List<Element>> map) {
        // An absent id attribute yields an empty string, so elements without an id are skipped.
        String id = elt.getAttributeNS(null, "id");
        if (id.length() > 0) {
            if (!map.containsKey(id)) {
                map.put(id, new ArrayList<Element>());
            }
            map.get(id).add(elt);
        }
        for (Node n = elt.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                collect((Element) n, map);
            }
        }
    }

    /** Selects on the canvas the selectable elements among the chosen entries */
    private void selectElements() {
        List<SVGElement> selection = new ArrayList<SVGElement>();
        for (int index : list.getSelectedIndices()) {
            Element elt = elements.get(index);
            // Elements the canvas cannot select are dropped, so the canvas selection may hold
            // fewer items than the rows chosen.
            if (CanvasUtilities.isSelectableElement(elt) && !selection.contains(elt)) {
                selection.add((SVGElement) elt);
            }
        }
        canvas.getCanvasSelection().setSelectionList(selection);
        canvas.repaint();
    }

    /**
     * Returns the dialog title
     */
    public String getTitle() {
        return NbBundle.getMessage(DuplicateIdFinderPane.class, "CTL_DuplicateIdFinderTitle.Text");
    }
}
