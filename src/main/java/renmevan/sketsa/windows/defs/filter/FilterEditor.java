/*
 * Swing panel for editing one SVG filter element. A FilterTree on the left lists the filter's
 * child elements, a toolbar below it adds, removes and reorders them, and the right pane shows a
 * property editor for the selected node. setSVGFilterElement stores the canvas and loads the tree,
 * and it must run before selections can bind editors to a canvas. Tree selection drives
 * filterTreeValueChanged, which picks a property panel by the DOM node's SVG interface. The four
 * toolbar buttons and every popup menu item share one ActionListener, and buttonActionPerformed
 * routes their events by action command.
 */
package renmevan.sketsa.windows.defs.filter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.windows.defs.filter.primitive.AbstractFilterPrimitiveProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FEBlendProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FEComponentTransferFunctionProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FEComponentTransferProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FECompositeProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FEDiffuseLightingProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FEDisplacementMapProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FEDistantLightProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FEFloodProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FEGaussianBlurProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FEMergeNodeProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FEMergeProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FEMorphologyProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FEOffsetProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FEPointLightProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FESpecularLightingProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FESpotLightProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FETileProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FETurbulenceProperty;
import renmevan.sketsa.windows.defs.filter.primitive.FilterPrimitiveProperty;

import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGComponentTransferFunctionElement;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGFEBlendElement;
import org.w3c.dom.svg.SVGFEComponentTransferElement;
import org.w3c.dom.svg.SVGFECompositeElement;
import org.w3c.dom.svg.SVGFEDiffuseLightingElement;
import org.w3c.dom.svg.SVGFEDisplacementMapElement;
import org.w3c.dom.svg.SVGFEDistantLightElement;
import org.w3c.dom.svg.SVGFEFloodElement;
import org.w3c.dom.svg.SVGFEGaussianBlurElement;
import org.w3c.dom.svg.SVGFEMergeElement;
import org.w3c.dom.svg.SVGFEMergeNodeElement;
import org.w3c.dom.svg.SVGFEMorphologyElement;
import org.w3c.dom.svg.SVGFEOffsetElement;
import org.w3c.dom.svg.SVGFEPointLightElement;
import org.w3c.dom.svg.SVGFESpecularLightingElement;
import org.w3c.dom.svg.SVGFESpotLightElement;
import org.w3c.dom.svg.SVGFETileElement;
import org.w3c.dom.svg.SVGFETurbulenceElement;
import org.w3c.dom.svg.SVGFilterElement;

/**
 * A SVGFilterElement Editor Component.
 * 
 */
public class FilterEditor extends JPanel {
    
    /** A resource bundle */
    private static ResourceBundle bundle = ResourceBundle.getBundle("renmevan.sketsa.windows.defs.filter.FilterEditor");

    /**
     * Action commands for the four toolbar buttons, compared ignoring case in
     * buttonActionPerformed. None of them starts with "fe", so they never collide with the
     * menu-item commands, which are element names.
     */
    private static final String ADD_ACTION        = "add";
    private static final String REMOVE_ACTION     = "remove";
    private static final String MOVE_UP_ACTION    = "moveUp";
    private static final String MOVE_DOWN_ACTION  = "moveDown";
        

    /**
     * Canvas handed to every property panel built in filterTreeValueChanged; it stays null until
     * setSVGFilterElement is called.
     */
    private VectorCanvas canvas;
    private FilterTree filterTree;
    /**
     * Single placeholder reused as the detail view whenever nothing is selected or the selected
     * node has no matching editor.
     */
    private JPanel emptyPane = new JPanel();

    /**
     * Popup opened by the add button, holding four submenus; the last three are enabled or
     * disabled per selection before each showing.
     */
    private JPopupMenu popupMenu;
    private JMenu filterPrimitiveMenu;
    private JMenu lightSourceMenu;
    private JMenu mergeMenu;    
    private JMenu transferFunctionMenu;
    private JButton addButton;
    private JToolBar buttonBar;
    private JScrollPane detailPane;
    private JScrollPane filterTreeScrollPane;
    private JButton moveDownButton;
    private JButton moveUpButton;
    private JButton removeButton;
    private JSplitPane splitPaneHor;
    private JPanel treePane;
    
    /** Creates new form */
    public FilterEditor() {
        // Order matters: initComponents creates the buttons and scroll panes that
        // initCustomComponents then wires, so swapping these calls would hit null fields.
        initComponents();
        initCustomComponents();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        splitPaneHor = new JSplitPane();
        treePane = new JPanel();
        filterTreeScrollPane = new JScrollPane();
        buttonBar = new JToolBar();
        addButton = new JButton();
        moveUpButton = new JButton();
        moveDownButton = new JButton();
        removeButton = new JButton();
        detailPane = new JScrollPane();

        setLayout(new BorderLayout());

        // Initial width in pixels for the tree side; filterTreeValueChanged keeps whatever
        // position the user drags it to.
        splitPaneHor.setDividerLocation(150);
        treePane.setLayout(new BorderLayout());

        // BorderLayout constraint strings: the tree fills the centre and the toolbar sits under it
        // at "South".
        treePane.add(filterTreeScrollPane, "Center");

        // A fixed, non-floating toolbar; the buttons are made non-focusable so clicking them
        // leaves keyboard focus and selection on the tree.
        buttonBar.setFloatable(false);
        buttonBar.setRollover(true);
        addButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/actions/new.png")));
        addButton.setToolTipText(bundle.getString("CTL_Add.Tooltip"));
        addButton.setFocusPainted(false);
        addButton.setFocusable(false);
        buttonBar.add(addButton);

        moveUpButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/windows/domeditor/up.png")));
        moveUpButton.setToolTipText(bundle.getString("CTL_MoveUp.Tooltip"));
        moveUpButton.setFocusPainted(false);
        moveUpButton.setFocusable(false);
        buttonBar.add(moveUpButton);

        moveDownButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/windows/domeditor/down.png")));
        moveDownButton.setToolTipText(bundle.getString("CTL_MoveDown.Tooltip"));
        moveDownButton.setFocusPainted(false);
        moveDownButton.setFocusable(false);
        buttonBar.add(moveDownButton);

        removeButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/windows/domeditor/delete.png")));
        removeButton.setToolTipText(bundle.getString("CTL_Remove.Tooltip"));
        removeButton.setFocusPainted(false);
        removeButton.setFocusable(false);
        buttonBar.add(removeButton);

        treePane.add(buttonBar, "South");

        splitPaneHor.setLeftComponent(treePane);

        detailPane.setBorder(null);
        splitPaneHor.setRightComponent(detailPane);

        // The split pane fills the whole editor panel.
        add(splitPaneHor, "Center");

    }
    
    private void initCustomComponents() {
        // The tree is created here rather than in initComponents and installed as the viewport of
        // the scroll pane made there.
        filterTree = new FilterTree();
        // Every selection change, including a cleared selection, is forwarded to
        // filterTreeValueChanged so the right pane always tracks the tree.
        filterTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                filterTreeValueChanged(e);
            }
        });
        filterTreeScrollPane.setViewportView(filterTree);
        
        // One listener serves both the toolbar buttons and all menu items; buttonActionPerformed
        // tells them apart only by action command.
        ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buttonActionPerformed(e);
            }
        };
        
        addButton.setActionCommand(ADD_ACTION);
        addButton.addActionListener(actionListener);
        removeButton.setActionCommand(REMOVE_ACTION);
        removeButton.addActionListener(actionListener);
        moveUpButton.setActionCommand(MOVE_UP_ACTION);
        moveUpButton.addActionListener(actionListener);
        moveDownButton.setActionCommand(MOVE_DOWN_ACTION);
        moveDownButton.addActionListener(actionListener);
        
        popupMenu = new JPopupMenu();
        JMenu menu;
        JMenuItem menuItem;
        String str;
        
        // Submenu for top-level filter primitives. buttonActionPerformed never disables it, so it
        // is offered whatever is selected. Each item's label equals its action command, the SVG
        // element name later passed to filterTree.add.
        menu = new JMenu("Filter Primitive");
        popupMenu.add(menu); 
        filterPrimitiveMenu = menu;
        str = "feBlend";        
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem); 
        
        str = "feComponentTransfer";
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem); 
        
        str = "feComposite";
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        str = "feDiffuseLighting";
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        str = "feDisplacementMap";
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        str = "feFlood";
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        str = "feGaussianBlur";
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        str = "feMerge";
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        str = "feMorphology";
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        str = "feOffset";
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        str = "feSpecularLighting";
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        str = "feTile";
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        str = "feTurbulence";
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        // Light-source elements; buttonActionPerformed enables this submenu only when a diffuse or
        // specular lighting node is selected.
        menu = new JMenu("Light Source");
        popupMenu.add(menu);
        lightSourceMenu = menu;
        
        str = "feDistantLight";
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        str = "fePointLight";
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        str = "feSpotLight";
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        // Merge-node children; enabled only while an feMerge node is selected.
        menu = new JMenu("Merge");
        popupMenu.add(menu); 
        mergeMenu = menu;
        
        str = "feMergeNode";        
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem); 
        
        // Per-channel transfer functions; enabled only while an feComponentTransfer node is
        // selected.
        menu = new JMenu("Transfer Function");
        popupMenu.add(menu); 
        transferFunctionMenu = menu;        
        
        str = "feFuncR";
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        str = "feFuncG";
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        str = "feFuncB";
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        str = "feFuncA";
        menuItem = new JMenuItem(str);
        menuItem.setActionCommand(str);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
    }
    
    /**
     * Set an SVGFilterElement to be edited
     */
    public void setSVGFilterElement(VectorCanvas canvas, SVGFilterElement element) {
        // Canvas is stored before the tree is loaded, so selection events fired during or after
        // loading already see it.
        this.canvas = canvas;
        filterTree.setSVGFilterElement(canvas, element);
    }
    
    private void filterTreeValueChanged(TreeSelectionEvent e) {
        // Divider position is captured before the right view is swapped and restored at the end,
        // so changing the detail panel leaves the tree's width where it was.
        int div = splitPaneHor.getDividerLocation();

        // A count of zero means the selection was cleared, for example after a removal, and the
        // empty placeholder is shown instead.
        if (filterTree.getSelectionCount() != 0) {
            // Assumes tree nodes are DefaultMutableTreeNode objects whose user object is a DOM
            // Node; the node comes from the event's path rather than a fresh query of the tree.
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
            Node domNode = (Node)treeNode.getUserObject();            
            
            // Each branch builds a new property panel, binds it to the canvas and element, and
            // shows it; panels are never cached, so every selection gets a fresh editor. The cast
            // assumes each concrete panel extends AbstractFilterPrimitiveProperty, since
            // setViewportView needs a Component.
            if (domNode instanceof SVGFEBlendElement) {
                FilterPrimitiveProperty primitivePane = new FEBlendProperty();
                primitivePane.setSVGElement(canvas, (SVGElement)domNode);
                detailPane.setViewportView((AbstractFilterPrimitiveProperty)primitivePane);
            } else if (domNode instanceof SVGFEComponentTransferElement) {
                FilterPrimitiveProperty primitivePane = new FEComponentTransferProperty();
                primitivePane.setSVGElement(canvas, (SVGElement)domNode);
                detailPane.setViewportView((AbstractFilterPrimitiveProperty)primitivePane);
            } else if (domNode instanceof SVGFECompositeElement) {
                FilterPrimitiveProperty primitivePane = new FECompositeProperty();
                primitivePane.setSVGElement(canvas, (SVGElement)domNode);
                detailPane.setViewportView((AbstractFilterPrimitiveProperty)primitivePane);
            } else if (domNode instanceof SVGFEDiffuseLightingElement) {
                FilterPrimitiveProperty primitivePane = new FEDiffuseLightingProperty();
                primitivePane.setSVGElement(canvas, (SVGElement)domNode);
                detailPane.setViewportView((AbstractFilterPrimitiveProperty)primitivePane);
            } else if (domNode instanceof SVGFEDisplacementMapElement) {
                FilterPrimitiveProperty primitivePane = new FEDisplacementMapProperty();
                primitivePane.setSVGElement(canvas, (SVGElement)domNode);
                detailPane.setViewportView((AbstractFilterPrimitiveProperty)primitivePane);
            } else if (domNode instanceof SVGFEFloodElement) {
                FilterPrimitiveProperty primitivePane = new FEFloodProperty();
                primitivePane.setSVGElement(canvas, (SVGElement)domNode);
                detailPane.setViewportView((AbstractFilterPrimitiveProperty)primitivePane);
            } else if (domNode instanceof SVGFEGaussianBlurElement) {
                FilterPrimitiveProperty primitivePane = new FEGaussianBlurProperty();
                primitivePane.setSVGElement(canvas, (SVGElement)domNode);
                detailPane.setViewportView((AbstractFilterPrimitiveProperty)primitivePane);
            } else if (domNode instanceof SVGFEMergeElement) {
                FilterPrimitiveProperty primitivePane = new FEMergeProperty();
                primitivePane.setSVGElement(canvas, (SVGElement)domNode);
                detailPane.setViewportView((AbstractFilterPrimitiveProperty)primitivePane);
            } else if (domNode instanceof SVGFEMorphologyElement) {
                FilterPrimitiveProperty primitivePane = new FEMorphologyProperty();
                primitivePane.setSVGElement(canvas, (SVGElement)domNode);
                detailPane.setViewportView((AbstractFilterPrimitiveProperty)primitivePane);
            } else if (domNode instanceof SVGFEOffsetElement) {
                FilterPrimitiveProperty primitivePane = new FEOffsetProperty();
                primitivePane.setSVGElement(canvas, (SVGElement)domNode);
                detailPane.setViewportView((AbstractFilterPrimitiveProperty)primitivePane);
            } else if (domNode instanceof SVGFESpecularLightingElement) {
                FilterPrimitiveProperty primitivePane = new FESpecularLightingProperty();
                primitivePane.setSVGElement(canvas, (SVGElement)domNode);
                detailPane.setViewportView((AbstractFilterPrimitiveProperty)primitivePane);
            } else if (domNode instanceof SVGFETileElement) {
                FilterPrimitiveProperty primitivePane = new FETileProperty();
                primitivePane.setSVGElement(canvas, (SVGElement)domNode);
                detailPane.setViewportView((AbstractFilterPrimitiveProperty)primitivePane);
            } else if (domNode instanceof SVGFETurbulenceElement) {
                FilterPrimitiveProperty primitivePane = new FETurbulenceProperty();
                primitivePane.setSVGElement(canvas, (SVGElement)domNode);
                detailPane.setViewportView((AbstractFilterPrimitiveProperty)primitivePane);
            } else if (domNode instanceof SVGFEDistantLightElement) {
                FilterPrimitiveProperty primitivePane = new FEDistantLightProperty();
                primitivePane.setSVGElement(canvas, (SVGElement)domNode);
                detailPane.setViewportView((AbstractFilterPrimitiveProperty)primitivePane);                                    
            } else if (domNode instanceof SVGFEPointLightElement) {
                FilterPrimitiveProperty primitivePane = new FEPointLightProperty();
                primitivePane.setSVGElement(canvas, (SVGElement)domNode);
                detailPane.setViewportView((AbstractFilterPrimitiveProperty)primitivePane);              
            } else if (domNode instanceof SVGFESpotLightElement) {
                FilterPrimitiveProperty primitivePane = new FESpotLightProperty();
                primitivePane.setSVGElement(canvas, (SVGElement)domNode);
                detailPane.setViewportView((AbstractFilterPrimitiveProperty)primitivePane);               
            } else if (domNode instanceof SVGFEMergeNodeElement) {
                FilterPrimitiveProperty primitivePane = new FEMergeNodeProperty();
                primitivePane.setSVGElement(canvas, (SVGElement)domNode);
                detailPane.setViewportView((AbstractFilterPrimitiveProperty)primitivePane);                 
            } else if (domNode instanceof SVGComponentTransferFunctionElement) {
                FilterPrimitiveProperty primitivePane = new FEComponentTransferFunctionProperty();
                primitivePane.setSVGElement(canvas, (SVGElement)domNode);
                detailPane.setViewportView((AbstractFilterPrimitiveProperty)primitivePane);                
            } else {            
                detailPane.setViewportView(emptyPane);
            }
        } else {
            detailPane.setViewportView(emptyPane);
        }
        splitPaneHor.setDividerLocation(div);
    }
    
    private void buttonActionPerformed(ActionEvent e) {
        // Reset the three nested submenus to disabled, then enable at most one that matches the
        // selection. Example: with an feMerge node selected, only Filter Primitive and Merge are
        // usable; with nothing selected, only Filter Primitive.
        if (e.getActionCommand().equalsIgnoreCase(ADD_ACTION)) {
            lightSourceMenu.setEnabled(false);
            mergeMenu.setEnabled(false);
            transferFunctionMenu.setEnabled(false);
            Object obj = filterTree.getLastSelectedPathComponent();
            if (obj != null) {
                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)obj;
                Node domNode = (Node)treeNode.getUserObject();                
                if ( (domNode instanceof SVGFEDiffuseLightingElement) || 
                     (domNode instanceof SVGFESpecularLightingElement )) {
                    lightSourceMenu.setEnabled(true);
                } else if (domNode instanceof SVGFEMergeElement) {
                    mergeMenu.setEnabled(true);
                } else if (domNode instanceof SVGFEComponentTransferElement) {
                    transferFunctionMenu.setEnabled(true);
                }
            }            
            // The popup is shown with the button as invoker. The offsets are the button's position
            // within the toolbar, applied in the button's own coordinate space.
            JComponent comp = (JComponent)e.getSource();
            popupMenu.show(comp, comp.getX(), comp.getY());
            // Return stops this command from reaching the later checks.
            return;
        }
        // Removal needs a selection; without one an error dialog explains why and nothing changes.
        if (e.getActionCommand().equalsIgnoreCase(REMOVE_ACTION)) {
            Object obj = filterTree.getLastSelectedPathComponent();
            if (obj == null) {
                JOptionPane.showMessageDialog(this, bundle.getString("MSG_NothingSelected.Text"),
                bundle.getString("MSG_Exception.Title"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // Only an explicit Yes removes; No or closing the dialog leaves the tree and the
            // document untouched.
            int result = JOptionPane.showConfirmDialog(this, bundle.getString("MSG_ConfirmRemove.Text"),
            bundle.getString("MSG_Exception.Title"), JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                filterTree.removeSelected();
            }
            return;
        }
        
        // Move up and move down share the same selection guard and hand the reordering to the
        // tree.
        if (e.getActionCommand().equalsIgnoreCase(MOVE_UP_ACTION)) {
            Object obj = filterTree.getLastSelectedPathComponent();
            if (obj == null) {
                JOptionPane.showMessageDialog(this, bundle.getString("MSG_NothingSelected.Text"),
                bundle.getString("MSG_Exception.Title"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            filterTree.moveSelectedUp();
            return;
        }
        
        if (e.getActionCommand().equalsIgnoreCase(MOVE_DOWN_ACTION)) {
            Object obj = filterTree.getLastSelectedPathComponent();
            if (obj == null) {
                JOptionPane.showMessageDialog(this, bundle.getString("MSG_NothingSelected.Text"),
                bundle.getString("MSG_Exception.Title"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            filterTree.moveSelectedDown();
            return;
        }
        
        // menu items carry the element name (feBlend, feFuncR, ...) as action command
        if (e.getActionCommand().startsWith("fe")) {
            // The element name from the menu item is passed unchanged to the tree, together with a
            // true flag. This prefix check is case-sensitive, unlike the button checks, but those
            // run first and return.
            filterTree.add(e.getActionCommand(), true);
            return;
        }        
    }  
}
