/*
 * Builds a panel of toggle buttons, one per drawing tool, from a resource bundle named after this
 * class, and keeps a map from tool class name to one reflectively created Tool instance. Each
 * button or popup menu item carries its tool's class name as its action command, so a click
 * reaches ActionHandler, which looks the Tool up in the map, ends the previous tool and installs
 * the new one on the current document's canvas. The document comes in through setSVGEditorCookie;
 * while it is null, clicks change no tool. Messages from every mapped tool are routed by
 * ToolMessageHandler to the current document's status text.
 */
package renmevan.sketsa.windows.toolbox;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.MenuElement;

import renmevan.sketsa.canvas.CanvasSelection;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.tool.MoveTool;
import renmevan.sketsa.canvas.tool.ResizeTool;
import renmevan.sketsa.canvas.tool.SelectionTool;
import renmevan.sketsa.canvas.tool.Tool;
import renmevan.sketsa.cookies.SVGEditorCookie;
import renmevan.sketsa.event.MessageEvent;
import renmevan.sketsa.event.MessageListener;
import renmevan.swing.button.ComboToggleButton;

@Deprecated
public class Toolbox extends JPanel {
    /**
     * Suffixes appended to a tool name to form bundle keys; for example "RectangleTool" plus
     * ".class" gives the key "RectangleTool.class", whose value is the class to instantiate.
     */
    private static final String TYPE_SUFFIX = ".type";
    private static final String TEXT_SUFFIX = ".text";
    private static final String ICON_SUFFIX = ".icon";
    private static final String CLASS_SUFFIX = ".class";
    private static final String SELECTED_SUFFIX = ".selected";
    private static final String COMMAND_SUFFIX = ".command";
    
    /**
     * Values of a tool's ".type" key: ITEM creates the tool directly, while COMBO reads a
     * whitespace-separated list of item names stored under the bare tool name and builds a popup
     * menu from it.
     */
    private static final String TYPE_ITEM = "ITEM";
    private static final String TYPE_COMBO = "COMBO";
    private static final String TYPE_COMBO_ITEM = "COMBO_ITEM";
    
    /**
     * Static, yet assigned in every constructor call; the configure methods read it, so it must be
     * loaded before the first button is configured.
     */
    private static ResourceBundle bundle;
    
    private Tool selectedTool;
    /**
     * Keys are fully qualified class names, taken from ".class" entries or from the two hidden
     * tools, so they match the action commands set on buttons and menu items.
     */
    private Map<Object,Tool> toolMap;
    private SelectionTool selectionTool;
    private MoveTool moveTool;
    private ResizeTool resizeTool;
    
    /**
     * Hidden member of the tool button group; since a ButtonGroup keeps at most one button
     * selected, selecting this one deselects every visible tool button.
     */
    private JToggleButton noneButton;
    private ButtonGroup buttonGroup;
    
    // handler
    private ActionHandler actionHandler = new ActionHandler();
    private ToolMessageHandler toolMessageHandler = new ToolMessageHandler();
    
    // current document 
    private SVGEditorCookie editorCookie;
        
    /**
     * Applied as both preferred and maximum size, so every tool button stays 28 by 28 pixels
     * whatever its icon.
     */
    private Dimension toolComponentSize = new Dimension(28, 28);
    private Insets toolComponentMargin = new Insets(2, 2, 2, 2);
    
    /** Creates new form Toolbox */
    public Toolbox() {
        // The bundle, the buttons and the tool map are all built here, before any document is
        // attached.
        initComponents();
        initCustomComponents();
    }
    
    private void initComponents() {
    }
    
    /**
     * Buttons are added to the panel in the order of the calls below. Any exception, such as a
     * missing bundle, a missing required key, an unknown class or a failed cast, shows an error
     * dialog and skips the remaining buttons; construction then continues with the dummy button,
     * so clearSelectedButton still has something to click.
     */
    private void initCustomComponents() {
        setPreferredSize(new Dimension(110, 250));
                        
        toolMap = new HashMap<Object,Tool>();
        
        buttonGroup = new ButtonGroup();
        JToggleButton defaultButton = null;
        try {
            bundle = ResourceBundle.getBundle(Toolbox.class.getName());     
            
            // Selection Tool
            String toolName = "SelectionTool";
            // A tool whose ".type" is COMBO must be given a ComboToggleButton, because
            // configureJToggleButton casts the button to reach its popup menu; a plain
            // JToggleButton would raise a ClassCastException that ends the loading above.
            defaultButton = new ComboToggleButton(); // JPopupMenu component            
            configureJToggleButton(toolName, defaultButton, this, buttonGroup);                                  

            toolName = "LassoTool";
            configureJToggleButton(toolName, new JToggleButton(), this, buttonGroup);

            toolName = "RectangleTool";
            configureJToggleButton(toolName, new JToggleButton(), this, buttonGroup);  

            toolName = "EllipseTool";
            configureJToggleButton(toolName, new JToggleButton(), this, buttonGroup);

            toolName = "LineTool";
            configureJToggleButton(toolName, new JToggleButton(), this, buttonGroup);

            toolName = "PolyTool";
            configureJToggleButton(toolName, new JToggleButton(), this, buttonGroup);

            toolName = "PencilTool";
            configureJToggleButton(toolName, new JToggleButton(), this, buttonGroup);

            toolName = "PenTool";
            configureJToggleButton(toolName, new JToggleButton(), this, buttonGroup);

            toolName = "ImageTool";
            configureJToggleButton(toolName, new JToggleButton(), this, buttonGroup);

            toolName = "TextTool";
            configureJToggleButton(toolName, new JToggleButton(), this, buttonGroup);

            toolName = "PointTool";
            configureJToggleButton(toolName, new ComboToggleButton(), this, buttonGroup);

            toolName = "TranslateTool";
            configureJToggleButton(toolName, new JToggleButton(), this, buttonGroup);

            toolName = "ScaleTool";
            configureJToggleButton(toolName, new JToggleButton(), this, buttonGroup);

            toolName = "RotateTool";
            configureJToggleButton(toolName, new JToggleButton(), this, buttonGroup);

            toolName = "SkewTool";
            configureJToggleButton(toolName, new JToggleButton(), this, buttonGroup);

            toolName = "PanTool";
            configureJToggleButton(toolName, new JToggleButton(), this, buttonGroup);

            toolName = "ZoomTool";
            configureJToggleButton(toolName, new ComboToggleButton(), this, buttonGroup);
            
            // get DefaultSelectionTool
            selectionTool = (SelectionTool) getTool("renmevan.sketsa.canvas.tool.DefaultSelectionTool");
            
            // default MoveTool create and add to Tool Map
            String className = "renmevan.sketsa.canvas.tool.DefaultMoveTool";
            // The move and resize tools have no button; they are registered only so their messages
            // reach the status text and so getTool can return them by class name.
            Tool tool = (Tool) Class.forName(className).newInstance();
            putTool(className, tool); // hidden tool
            moveTool = (MoveTool) tool;
            
            // default ResizeTool create and add to Tool Map
            className = "renmevan.sketsa.canvas.tool.DefaultResizeTool";
            tool = (Tool) Class.forName(className).newInstance();
            putTool(className, tool); // hidden tool
            resizeTool = (ResizeTool) tool;
  
        } catch (Exception ex) {
            // Tool and its properties file
            JOptionPane.showMessageDialog(this, 
                                          "Unable to load Toolbox. \n" +
                                          "Application Quit.",
                                          "Toolbox Error", 
                                          JOptionPane.ERROR_MESSAGE);
        }
        
        // a dummy button
        noneButton = new JToggleButton();
        // Added to the group after every tool button but never to the panel, so it stays
        // invisible.
        buttonGroup.add(noneButton);
        
        // clear selected
        clearSelectedButton();
    }
    
    private void clearSelectedButton() {
        // The click fires item events, so the item listener clears the border and fill of
        // whichever button was selected; noneButton has no ActionHandler, so selectedTool is left
        // unchanged.
        noneButton.doClick();
    }
    
    /**
     * The ".class" key is required here: a missing key raises an unchecked
     * MissingResourceException. The class needs an accessible no-argument constructor, and
     * creating the same name twice replaces the earlier instance in the map.
     */
    private void createToolboxTool(String name) throws ClassNotFoundException, 
                                               InstantiationException,
                                               IllegalAccessException {
        String className = bundle.getString(name + CLASS_SUFFIX);
        Tool tool = (Tool) Class.forName(className).newInstance();
        putTool(className, tool);
    }
    
    /**
     * Icon, tooltip, class and type keys are each optional; a missing key skips only that step.
     * The icon path is resolved through getResource relative to this class.
     */
    private void configureJToggleButton(String name, JToggleButton button,
                                        Container container, ButtonGroup buttonGroup)
                                        throws ClassNotFoundException, 
                                               InstantiationException,
                                               IllegalAccessException {
        // Icon
        try {
            String url = bundle.getString(name + ICON_SUFFIX);
            ImageIcon icon = new ImageIcon(getClass().getResource(url));
            button.setIcon(icon);              
        } catch (MissingResourceException ex) {
            // optional resource
        }
        
        // Tooltip
        try {
            String text = bundle.getString(name + TEXT_SUFFIX);
            button.setToolTipText(text);
        } catch (MissingResourceException ex) {
            // optional resource
        }        

        try {
            // className as ActionCommand
            String className = bundle.getString(name + CLASS_SUFFIX);
            // Using the class name as the action command is what lets ActionHandler find the tool,
            // since the same name is the tool map key.
            button.setActionCommand(className);    
            // default handler
            button.addActionListener(actionHandler);    
        } catch (MissingResourceException ex) {
            // optional resource
        }                        
        
        button.setMargin(toolComponentMargin);
        button.setPreferredSize(toolComponentSize);
        button.setMaximumSize(toolComponentSize); // fix the button width
        button.setFocusPainted(false);
        button.setRolloverEnabled(true);   
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        // add Mouse Listener to fire Mouse rollover event
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                AbstractButton btn = (AbstractButton) evt.getSource();
                if (btn.isSelected() == false) {
                    btn.setBorderPainted(true);
                    btn.setContentAreaFilled(true);
                }
            }
        
            @Override
            public void mouseExited(MouseEvent evt) {
                AbstractButton btn = (AbstractButton) evt.getSource();
                if (btn.isSelected() == false) {
                    btn.setBorderPainted(false);
                    btn.setContentAreaFilled(false);
                }
            }
        });
        // Ties border and fill to the selection state; when the group moves the selection, the old
        // button is cleared and the new one highlighted.
        button.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                AbstractButton btn = (AbstractButton) evt.getSource();
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    btn.setBorderPainted(true);
                    btn.setContentAreaFilled(true);
                } else {
                    btn.setBorderPainted(false);     
                    btn.setContentAreaFilled(false);
                }
            }        
        });
        
        // check if the tool is a return tool as well as combo menu                               
        try {
            // Without a ".type" key no tool is created for this button, so a click finds nothing
            // in the map and ActionHandler installs a null tool.
            String type = bundle.getString(name + TYPE_SUFFIX);            
            // check type
            if (type.equals(TYPE_COMBO)) {
                // this is combo menu item            
                JPopupMenu popupMenu = ((ComboToggleButton)button).getPopupMenu();
                ButtonGroup popupMenuGroup = new ButtonGroup();
                
                // get the combo menu items
                String itemStr = bundle.getString(name);
                List<String> itemList = new ArrayList<String>();
                // The default delimiters split on whitespace; for example a value of "A B"
                // configures menu items A and then B, in that order.
                StringTokenizer st = new StringTokenizer(itemStr);
                while (st.hasMoreTokens()) {
                    itemList.add(st.nextToken());
                }

                for (int i = 0; i < itemList.size(); i++) {
                    configureComboItem(itemList.get(i), new JRadioButtonMenuItem(), 
                                         popupMenu, popupMenuGroup);               
                }
            } else if (type.equals(TYPE_ITEM)) {                
                // just create the return tool
                createToolboxTool(name);
            }
        } catch (MissingResourceException ex) {
            // optional resource
        }

        // The button joins the group only after the popup items are built, so any item preselected
        // during configuration does not touch the tool button group.
        container.add(button);
        buttonGroup.add(button);
    }
    
    /**
     * Creates the item's tool first, so a missing ".class" key raises an exception before the menu
     * item is added. The class-name lookup below also sits outside its try block, so a missing key
     * propagates from there as well.
     */
    private void configureComboItem(String name, JMenuItem menuItem, 
                                    JPopupMenu popupMenu, ButtonGroup buttonGroup) 
                                    throws ClassNotFoundException, 
                                           InstantiationException,
                                           IllegalAccessException {
        createToolboxTool(name);
        // Icon
        try {
            String url = bundle.getString(name + ICON_SUFFIX);
            ImageIcon icon = new ImageIcon(getClass().getResource(url));
            menuItem.setIcon(icon);              
        } catch (MissingResourceException ex) {
            // optional resource
        }
        
        // Text
        try {
            String text = bundle.getString(name + TEXT_SUFFIX);
            menuItem.setText(text);
        } catch (MissingResourceException ex) {
            // optional resource
        }
                
        String className = bundle.getString(name + CLASS_SUFFIX);
        try {
            // className as ActionCommand
            menuItem.setActionCommand(className);    
            // default handler
            menuItem.addActionListener(actionHandler);    
        } catch (MissingResourceException ex) {
            // optional resource
        }
        
        // The item must be in both the popup and its radio group before the doClick below, so that
        // selecting it deselects its siblings.
        popupMenu.add(menuItem);
        buttonGroup.add(menuItem);
        
        // Selected
        try {
            // Clicking an item marked "true" selects it and fires ActionHandler; during
            // construction editorCookie is still null, so the handler returns at once and no tool
            // is installed.
            String selected = bundle.getString(name + SELECTED_SUFFIX);
            if (selected.equals("true")) {
                menuItem.doClick();
            }
        } catch (MissingResourceException ex) {
            // optional resource
        }        
    }    
    
    /** 
     * SVGEditorCookie applies on VectorCanvas
     */
    public void setSVGEditorCookie(SVGEditorCookie editorCookie) {
        // A null cookie only detaches the document; selectedTool and the other tools are kept for
        // the next document.
        if (editorCookie == null) {
            this.editorCookie = null;
            return;
        }
        
        VectorCanvas canvas = editorCookie.getVectorCanvas();
        
        // The current tool is installed only when the document changes, which includes the first
        // non-null cookie after null. The selection tool below is reapplied on every call.
        if (editorCookie.equals(this.editorCookie) == false) {
            this.editorCookie = editorCookie;            
            // current active tool
            canvas.setTool(selectedTool);
        }
        
        // apply the CanvasSelection on the canvas
        CanvasSelection canvasSelection = canvas.getCanvasSelection();
        canvasSelection.setSelectionTool(selectionTool);
    }    
    
    /**
     * Return current active tool
     */
    public Tool getSelectedTool() {
        return selectedTool;
    }
    
    /**
     * Return Default SelectionTool
     */
    public SelectionTool getDefaultSelectionTool() {
        return selectionTool;
    }    
    
    /**
     * Searches the tool button group for the control whose action command equals the class name,
     * returning null if none matches. For a combo button only its popup menu items are compared,
     * not the button's own command.
     */
    private AbstractButton getToolComponent(String className) {
        AbstractButton button = null;
        Enumeration e = buttonGroup.getElements();
        while (e.hasMoreElements()) {
            AbstractButton tButton = (AbstractButton) e.nextElement();
            if (tButton instanceof ComboToggleButton) {
                JPopupMenu popupMenu = ((ComboToggleButton)tButton).getPopupMenu();
                MenuElement[] menus = popupMenu.getSubElements();
                boolean found = false;
                for (int i = 0; i < menus.length; i++) {
                    MenuElement menu = menus[i];
                    JMenuItem menuItem = (JMenuItem) menu.getComponent();
                    String command = menuItem.getActionCommand();
                    if (command.equals(className)) {
                        button = menuItem;
                        found = true;
                        break;
                    }
                }
                if (found == true) {
                    break;
                }
            } else {
                String command = tButton.getActionCommand();
                if (command.equals(className)) {
                    button = tButton;
                    break;
                }
            }
        }
        return button;
    }
    
    /**
     *  Add a tool to Tool Map
     */
    private void putTool(Object key, Tool tool) {
        // Rejects null explicitly, because HashMap would accept a null key or value.
        if (key == null || tool == null) {
            throw new NullPointerException("key or tool is null");
        }
        
        // detach the message handler from the old tool
        Tool oldTool = getTool(key);
        if (oldTool != null) {
            oldTool.removeMessageListener(toolMessageHandler);
        }        
                
        // add the tool into map
        toolMap.put(key, tool);
        tool.addMessageListener(toolMessageHandler);
    }
    
    /**
     *  Get the tool of class name
     */
    public Tool getTool(Object key) {
        // The instanceof test also covers an absent key, for which the map returns null.
        Tool tool = null;
        Object obj = toolMap.get(key);
        if (obj instanceof Tool) {
            tool = (Tool) obj;
        }

        return tool;
    }
    
    /**
     * Swaps tools in a fixed order: the old tool is ended and detached from the canvas before the
     * new one is installed, and the canvas selection is updated afterwards so it uses the latest
     * selection tool.
     */
    public class ActionHandler implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            if (editorCookie == null) {
                return;
            }
            VectorCanvas canvas = editorCookie.getVectorCanvas();
            
            Tool tool = null;            
            // get the toolName from its ActionCommand
            String className = evt.getActionCommand();
            
            try {
                // get the tool class instance
                tool = getTool(className);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null,
                                              "Unable to invoke the requested Tool.",
                                              "Toolbox",
                                              JOptionPane.ERROR_MESSAGE);
            }

            // Skipped on the first click after construction, when no tool has been chosen yet.
            if (selectedTool != null) {
                selectedTool.endTool();
                selectedTool.setVectorCanvas(null);
            }
            
            selectedTool = tool;
            // Remembers the most recently chosen selection, move or resize tool, so a later
            // setSVGEditorCookie applies the same selection tool to a new document.
            if (tool instanceof SelectionTool) {
                selectionTool = (SelectionTool) tool;
            } else if (tool instanceof MoveTool) {
                moveTool = (MoveTool) tool;
            } else if (tool instanceof ResizeTool) {
                resizeTool = (ResizeTool) tool;
            }
                        
            // this is to initialize the canvas
            canvas.setTool(tool);   
            // need to update the selectionTool explicitly
            CanvasSelection canvasSelection = canvas.getCanvasSelection();
            canvasSelection.setSelectionTool(selectionTool);
            // update the canvas
            canvas.repaint();            
        }
    }
    
    /**
     * Messages that arrive while no document is attached are dropped.
     */
    private class ToolMessageHandler implements MessageListener {
        public void messageReceived(MessageEvent evt) {
            if (editorCookie == null) {
                return;
            }
            // Each message is shown as the status text of the document that is current when it
            // arrives.
            editorCookie.getVectorCanvasTopComponent().setStatusText(evt.getMessage());
        }
    }
}
