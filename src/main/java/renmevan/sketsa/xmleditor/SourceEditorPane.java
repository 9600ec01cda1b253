/*
 * Hosts a Swing XML text editor for the SVG source of a VectorCanvas, with a toolbar, a popup
 * menu, key bindings and a status bar showing the caret's line and column. setVectorCanvas
 * serializes the canvas document into the editor and selects the first selected node's text, while
 * parseText and apply turn the edited text back into an SVGDocument and hand it to the canvas. A
 * document listener keeps the modified flag current, and it is cleared only after a load or a
 * successful apply. Every toolbar button, popup entry and keystroke goes through one EditorAction
 * per command name, and the find and replace dialogs report button presses back through property
 * change events.
 */
package renmevan.sketsa.xmleditor;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.TextAction;

import renmevan.sketsa.Application;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.io.NodeRange;
import renmevan.sketsa.io.SVGWriter;
import renmevan.swing.statusbar.StatusBar;
import renmevan.swing.statusbar.StatusBarItem;
import renmevan.swing.text.xml.XMLDocument;
import renmevan.swing.util.MenuFactory;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;

/**
 * 'SVG Source Code Editor' pane
 * 
 */
public class SourceEditorPane extends JPanel 
{

    private static final String PARSE_ACTION_COMMAND = "Parse";
    private static final String APPLY_ACTION_COMMAND = "Apply";
    private static final String UNDO_ACTION_COMMAND = "Undo";
    private static final String REDO_ACTION_COMMAND = "Redo";
    private static final String CUT_ACTION_COMMAND = "Cut";
    private static final String COPY_ACTION_COMMAND = "Copy";
    private static final String PASTE_ACTION_COMMAND = "Paste";
    private static final String FIND_ACTION_COMMAND = "Find";
    private static final String FIND_NEXT_ACTION_COMMAND = "FindNext";
    private static final String REPLACE_ACTION_COMMAND = "Replace";
    private static final String GOTO_ACTION_COMMAND = "Goto";
    /**
     * Supplies the action labels, the popup layout and the syntax error title, all looked up by
     * key.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("renmevan.sketsa.xmleditor.SourceEditorPane");
    /**
     * Set only by setVectorCanvas, which must run before parseText or apply because both read the
     * canvas document.
     */
    private VectorCanvas canvas;
    private StatusBar statusBar;
    /**
     * True after any edit and false after a load or a successful apply; SourceEditorWindow checks
     * it before closing.
     */
    private boolean modified;
    private FindPane findPane;
    private ReplacePane replacePane;
    private JPopupMenu popup;    
    private JScrollPane jScrollPane1;
    private JPanel statusBarPane;
    private JToolBar toolBar;
    private JEditorPane xmlTextEditor;

    /** Creates new form SourceEditorPane */
    public SourceEditorPane() 
    {
        initComponents();
        this.modified = false;            
        // The status bar gets three items. Item 0 is rewritten with "line:col" on each caret move,
        // and the "INS" and blank items are not touched again in this class.
        this.statusBar = new StatusBar();
        StatusBarItem statusBarItem = new StatusBarItem(" ", 100, 0);
        this.statusBar.addItem(statusBarItem);
        statusBarItem = new StatusBarItem("INS", 30, 0);
        this.statusBar.addItem(statusBarItem);        
        statusBarItem = new StatusBarItem(" ", 150, 2);
        this.statusBar.addItem(statusBarItem);
        this.statusBarPane.add(this.statusBar, BorderLayout.CENTER);
        this.xmlTextEditor.addCaretListener(new CaretListener()
        {
            public void caretUpdate(CaretEvent evt)
            {
                SourceEditorPane.this.editorCaretUpdate(evt);
            }
        });
        Document doc = this.xmlTextEditor.getDocument();
        // Any insert, remove or attribute change marks the text as modified, including the
        // programmatic setText calls made by setVectorCanvas and replaceAll.
        doc.addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(DocumentEvent e) 
            {
                SourceEditorPane.this.modified = true;
            }
            public void insertUpdate(DocumentEvent e) 
            {
                SourceEditorPane.this.modified = true;
            }
            public void removeUpdate(DocumentEvent e) 
            {
                SourceEditorPane.this.modified = true;
            }
        });        
        
        PropertyChangeListener findListener = new PropertyChangeListener()
        {
            /** This method gets called whenever a bound property is changed.
             * @param evt A PropertyChangeEvent object describing the event source 
             * and the property that has changed.
             */
            public void propertyChange(PropertyChangeEvent evt)
            {
                SourceEditorPane.this.findPropertyChange(evt);
            }
        };
        // The find and replace dialogs are created once and reused. Their button choices come back
        // as "value_property" changes.
        this.findPane = new FindPane();
        this.findPane.addPropertyChangeListener(findListener);
        
        PropertyChangeListener replaceListener = new PropertyChangeListener()
        {
            /** This method gets called whenever a bound property is changed.
             * @param evt A PropertyChangeEvent object describing the event source 
             * and the property that has changed.
             */
            public void propertyChange(PropertyChangeEvent evt)
            {
                SourceEditorPane.this.replacePropertyChange(evt);
            }
        };
        this.replacePane = new ReplacePane();
        this.replacePane.addPropertyChangeListener(replaceListener);
        
        this.initActions();
                
        // The popup trigger is tested on both press and release because platforms differ on which
        // of the two mouse events reports it.
        this.xmlTextEditor.addMouseListener(new MouseInputAdapter()
        {
            public void mousePressed(MouseEvent evt) 
            {
                if (evt.isPopupTrigger()) 
                {
                    showPopup(evt);
                }
            }
            
            public void mouseReleased(MouseEvent evt) 
            {
                if (evt.isPopupTrigger()) 
                {
                    showPopup(evt);
                }
            }
            
            private void showPopup(MouseEvent evt) 
            {
                popup.show(evt.getComponent(), evt.getX(), evt.getY());
            }
        });
        
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        // The editor is an XMLTextEditor, so its undo, redo and gotoLine, and the XMLDocument find
        // used below, are reached by casting.
        this.toolBar = new javax.swing.JToolBar();
        this.jScrollPane1 = new javax.swing.JScrollPane();
        this.xmlTextEditor = new renmevan.sketsa.xmleditor.XMLTextEditor();
        this.statusBarPane = new javax.swing.JPanel();

        this.setLayout(new java.awt.BorderLayout());

        this.toolBar.setRollover(true);
        this.toolBar.setFocusable(false);
        this.add(this.toolBar, java.awt.BorderLayout.NORTH);

        this.jScrollPane1.setAutoscrolls(true);
        this.jScrollPane1.setViewportView(this.xmlTextEditor);

        this.add(this.jScrollPane1, java.awt.BorderLayout.CENTER);

        this.statusBarPane.setFocusable(false);
        this.statusBarPane.setLayout(new java.awt.BorderLayout());
        this.add(this.statusBarPane, java.awt.BorderLayout.SOUTH);
    }

    private void initActions()
    {
        // The map is keyed by command name. The same Action instances are shared by the toolbar,
        // the popup menu and the key bindings, so each command has one handler.
        Map<String, Action> actionMap = new HashMap<String, Action>();
        actionMap.put(PARSE_ACTION_COMMAND, new EditorAction(PARSE_ACTION_COMMAND));
        actionMap.put(APPLY_ACTION_COMMAND, new EditorAction(APPLY_ACTION_COMMAND));
        actionMap.put(UNDO_ACTION_COMMAND, new EditorAction(UNDO_ACTION_COMMAND));
        actionMap.put(REDO_ACTION_COMMAND, new EditorAction(REDO_ACTION_COMMAND));
        actionMap.put(CUT_ACTION_COMMAND, new EditorAction(CUT_ACTION_COMMAND));
        actionMap.put(COPY_ACTION_COMMAND, new EditorAction(COPY_ACTION_COMMAND));
        actionMap.put(PASTE_ACTION_COMMAND, new EditorAction(PASTE_ACTION_COMMAND));
        actionMap.put(FIND_ACTION_COMMAND, new EditorAction(FIND_ACTION_COMMAND));
        actionMap.put(FIND_NEXT_ACTION_COMMAND, new EditorAction(FIND_NEXT_ACTION_COMMAND));
        actionMap.put(REPLACE_ACTION_COMMAND, new EditorAction(REPLACE_ACTION_COMMAND));
        actionMap.put(GOTO_ACTION_COMMAND, new EditorAction(GOTO_ACTION_COMMAND));
        // The actions are configured from the bundle before the toolbar, popup and key bindings
        // below read them.
        MenuFactory.configureActionMap(bundle, actionMap);


        // configure tool bar
        this.toolBar.add(this.createToolBarButton(actionMap.get(PARSE_ACTION_COMMAND)));
        this.toolBar.add(this.createToolBarButton(actionMap.get(APPLY_ACTION_COMMAND)));
        this.toolBar.addSeparator();
        this.toolBar.add(this.createToolBarButton(actionMap.get(UNDO_ACTION_COMMAND)));
        this.toolBar.add(this.createToolBarButton(actionMap.get(REDO_ACTION_COMMAND)));
        this.toolBar.addSeparator();
        this.toolBar.add(this.createToolBarButton(actionMap.get(CUT_ACTION_COMMAND)));
        this.toolBar.add(this.createToolBarButton(actionMap.get(COPY_ACTION_COMMAND)));
        this.toolBar.add(this.createToolBarButton(actionMap.get(PASTE_ACTION_COMMAND)));
        this.toolBar.addSeparator();
        this.toolBar.add(this.createToolBarButton(actionMap.get(FIND_ACTION_COMMAND)));  
        this.toolBar.add(this.createToolBarButton(actionMap.get(FIND_NEXT_ACTION_COMMAND)));
        this.toolBar.add(this.createToolBarButton(actionMap.get(REPLACE_ACTION_COMMAND)));
        this.toolBar.add(this.createToolBarButton(actionMap.get(GOTO_ACTION_COMMAND)));
        
        // The popup is built from the same action map, with "PopupMenu" as its bundle key.
        this.popup = MenuFactory.createPopupMenu(bundle, actionMap, "PopupMenu");

        // configure keys and shortcuts: each key names its action object, which the action map
        // resolves, and fires while the editor inside this pane has focus
        InputMap keys = this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        for (Action a : actionMap.values()) {
            this.getActionMap().put(a, a);
        }

        Action action = actionMap.get(UNDO_ACTION_COMMAND);
        // PARSE and APPLY get no keystroke here, so they are reachable only from the toolbar and
        // the popup.
        keys.put((KeyStroke)action.getValue(Action.ACCELERATOR_KEY), action);

        action = actionMap.get(REDO_ACTION_COMMAND);
        keys.put((KeyStroke)action.getValue(Action.ACCELERATOR_KEY), action);

        action = actionMap.get(CUT_ACTION_COMMAND);
        keys.put((KeyStroke)action.getValue(Action.ACCELERATOR_KEY), action);

        action = actionMap.get(COPY_ACTION_COMMAND);
        keys.put((KeyStroke)action.getValue(Action.ACCELERATOR_KEY), action);

        action = actionMap.get(PASTE_ACTION_COMMAND);
        keys.put((KeyStroke)action.getValue(Action.ACCELERATOR_KEY), action);

        action = actionMap.get(FIND_ACTION_COMMAND);
        keys.put((KeyStroke)action.getValue(Action.ACCELERATOR_KEY), action);

        action = actionMap.get(FIND_NEXT_ACTION_COMMAND);
        keys.put((KeyStroke)action.getValue(Action.ACCELERATOR_KEY), action);

        action = actionMap.get(REPLACE_ACTION_COMMAND);
        keys.put((KeyStroke)action.getValue(Action.ACCELERATOR_KEY), action);

        action = actionMap.get(GOTO_ACTION_COMMAND);
        keys.put((KeyStroke)action.getValue(Action.ACCELERATOR_KEY), action);
    }

    private JButton createToolBarButton(Action action) 
    {
        JButton button = new JButton(action);
        // The label is cleared so the button shows only what the action supplies besides text.
        // Non-focusable buttons leave keyboard focus, and with it the caret, in the editor.
        button.setText("");
        button.setFocusable(false);
        button.setMargin(new Insets(0, 0, 0, 0));
        return button;
    }

    public void setVectorCanvas(VectorCanvas canvas)
    {
        this.canvas = canvas;
        // Writes the whole document, with the first selected node passed as a NodeRange to
        // SVGWriter, and then selects that node's text span. Only element 0 of the selection list
        // is used, and with an empty selection the caret goes to the start.
        SVGDocument doc = canvas.getSVGDocument();
        try
        {
            // first try to obtain selection
            NodeRange nodeRange = null;
            List list = canvas.getCanvasSelection().getSelectionList();
            if (list.size() > 0)
            {
                nodeRange = new NodeRange((Node)list.get(0));
            }

            StringWriter sw = new StringWriter();
            BufferedWriter bw = new BufferedWriter(sw);
            SVGWriter.write(doc, bw, nodeRange);
            bw.flush();
            bw.close();
            // setText fires document events that set modified to true. That is why the flag is
            // reset at the end of the try block.
            this.xmlTextEditor.setText(sw.getBuffer().toString());

            if (nodeRange == null)
            {
                this.xmlTextEditor.setCaretPosition(0);
            }
            else // show selected node range
            {
                Caret caret = this.xmlTextEditor.getCaret();
                int startIndex = (int)nodeRange.getStartIndex();
                int endIndex = (int)nodeRange.getEndIndex();
                // Negative indices are clamped. For example, start -1 and end 0 become start 0 and
                // end 0, which leaves an empty selection at the top. A positive start with a
                // non-positive end gives an empty selection at the start.
                startIndex = (startIndex > 0) ? startIndex : 0;
                endIndex = (endIndex > 0) ? endIndex : startIndex;
                // setDot anchors the mark at the start, and moveDot extends the selection to the
                // end while keeping that anchor.
                caret.setDot(startIndex);
                caret.moveDot(endIndex);
            }
            this.modified = false;
        } 
        catch (IOException ex) 
        {
            // On a write failure the old text and the modified flag are left unchanged.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Source Editor Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Check if source document was modified
     */
    public boolean isModified()
    {
        return this.modified;
    }

    /**
     * Parses the whole editor text with Batik's SVG document factory and the configured SAX
     * parser, using the current canvas document's URL as the new document's URI. It returns the
     * new document, or null after showing an error dialog. The canvas is not changed here.
     */
    public SVGDocument parseText()
    {
        SVGDocument doc = null;
        String uri = this.canvas.getSVGDocument().getURL();
        StringReader reader = new StringReader(this.xmlTextEditor.getText());
        try
        {
            String parser = XMLResourceDescriptor.getXMLParserClassName();
            SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);
            doc = f.createSVGDocument(uri, reader);
        }
        catch (OutOfMemoryError ex)
        {
            JOptionPane.showMessageDialog(this,Application.getMessage("MSG_OutOfMemoryError.Text"),
                Application.getMessage("MSG_OutOfMemoryError.Title"), 
                JOptionPane.ERROR_MESSAGE);
            // Out of memory is caught separately so that a localized message is shown instead of
            // the parser's text.
            return doc;
        }
        catch (Exception ex)
        {
            // syntax error
            doc = null;
            String msg = ex.getMessage();
            // Any parse failure, whether a syntax or an I/O error, is shown with the exception
            // message under the bundle's syntax error title.
            JOptionPane.showMessageDialog(SourceEditorPane.this, msg, bundle.getString("MSG_SyntaxError.Title"), JOptionPane.ERROR_MESSAGE);
            return doc;
        }
        finally
        {
            // Runs on every path, including the early returns inside the catch blocks.
            reader.close();
        }
        return doc;
    }

    /**
     * Returns the document now shown by the canvas, or null if parsing or setSVGDocument failed. A
     * null result leaves modified true, which SourceEditorWindow uses to keep the window open.
     */
    public SVGDocument apply()
    {
        SVGDocument newDoc = this.parseText();
        if (newDoc != null)
        {
            try
            {
                this.canvas.setSVGDocument(newDoc);
                this.modified = false;
            }
            catch (Exception ex)
            {
                newDoc = null;
                // A parse failure returns null without touching the flag, so the text stays marked
                // as modified on both failure paths.
                this.modified = true;
                JOptionPane.showMessageDialog(SourceEditorPane.this, ex.getMessage(), bundle.getString("MSG_SyntaxError.Title"), JOptionPane.ERROR_MESSAGE);
            }
        }
        return newDoc;
    }

    protected void find()
    {
        this.findPane.showDialog(this);
    }

    protected void findNext()
    {
        // After a previous match is selected the caret sits at its end, so repeated calls step
        // from match to match.
        findNext(this.xmlTextEditor.getCaretPosition());
    }

    protected void findNext(int fromIndex)
    {
        String text = this.findPane.getFindText();
        // With no search text yet, the find dialog opens instead. Its "find next" button later
        // re-enters through findPropertyChange.
        if (text == null)
        {
            find();
            return;
        }

        Map<String, Object> optionMap = this.findPane.getOptionMap();
        
        boolean caseSensitive = ((Boolean)optionMap.get("case_sensitive")).booleanValue();

        int offset = -1;
        try 
        {
            offset = ((XMLDocument)this.xmlTextEditor.getDocument()).find(text, fromIndex, caseSensitive);
            // Wraps around once. For example, with the caret at 50 and no match after it, the
            // search restarts at 0. With fromIndex 0 a second search would repeat the first, so it
            // is skipped.
            if (offset == -1 && fromIndex > 0) 
            {
                offset = ((XMLDocument)this.xmlTextEditor.getDocument()).find(text, 0, caseSensitive);
            }
        } 
        catch (BadLocationException ex) 
        {
            offset = -1;
        }
        if (offset != -1) 
        {
            // Selects the match: the mark goes to the start and the caret to the end, offset +
            // text.length().
            this.xmlTextEditor.setCaretPosition(offset);
            this.xmlTextEditor.moveCaretPosition(offset + text.length());
        }
    }

    protected void replace()
    {
        String selected = this.xmlTextEditor.getSelectedText();
        if (selected != null)
        {
            int pos = this.xmlTextEditor.getCaretPosition();
            // Setting the caret to its current position collapses any selection before the replace
            // dialog opens.
            this.xmlTextEditor.setCaretPosition(pos);
        }
        this.replacePane.showDialog(this);
    }

    protected void replaceFindNext()
    {
        replaceFindNext(this.xmlTextEditor.getCaretPosition());
    }

    /**
     * Uses the same search as findNext(int), but with the replace dialog's text and options, and
     * does not fall back to opening a dialog.
     */
    protected void replaceFindNext(int fromIndex)
    {
        String text = this.replacePane.getFindText();
        Map<String, Object> optionMap = this.replacePane.getOptionMap();

        boolean caseSensitive = ((Boolean)optionMap.get("case_sensitive")).booleanValue();

        int offset = -1;
        try 
        {
            offset = ((XMLDocument)this.xmlTextEditor.getDocument()).find(text, fromIndex, caseSensitive);
            if (offset == -1 && fromIndex > 0) 
            {
                offset = ((XMLDocument)this.xmlTextEditor.getDocument()).find(text, 0, caseSensitive);
            }
        } 
        catch (BadLocationException ex) 
        {
            offset = -1;
        }
        if (offset != -1) 
        {
            this.xmlTextEditor.setCaretPosition(offset);
            this.xmlTextEditor.moveCaretPosition(offset + text.length());
        }
    }

    protected void replaceNext()
    {
        String selected = this.xmlTextEditor.getSelectedText();
        String replaceText = this.replacePane.getReplaceText();
        if (selected != null)
        {
            // Only a selected span is replaced, usually the match selected by the previous find.
            // The caret then ends after the inserted text, and the next search starts there.
            this.xmlTextEditor.replaceSelection(replaceText);
        }
        replaceFindNext();
    }

    protected void replaceAll()
    {
        String findText = this.replacePane.getFindText();
        String replaceText = this.replacePane.getReplaceText();
        Map<String, Object> optionMap = this.replacePane.getOptionMap();

        boolean caseSensitive = ((Boolean)optionMap.get("case_sensitive")).booleanValue();
        if (!caseSensitive)
        {
            // The find text is used as a regular expression with String.replaceAll, and the
            // replacement as a regex replacement string. The inline (?iu) flags make matching
            // case-insensitive with Unicode case folding.
            findText = "(?iu)" + findText;
        }

        int pos = this.xmlTextEditor.getCaretPosition();
        String str = this.xmlTextEditor.getText();
        str = str.replaceAll(findText, replaceText);
        // The whole text is replaced in one setText, which fires document events and marks the
        // text modified.
        this.xmlTextEditor.setText(str);

        // The old caret offset is restored only if it still lies within the shorter or longer
        // text. Otherwise the caret stays where setText left it.
        if (pos < this.xmlTextEditor.getDocument().getLength())
        {
            this.xmlTextEditor.setCaretPosition(pos);
        }
    }

    protected void gotoLine()
    {
        // A cancelled dialog returns null. parseInt then throws NumberFormatException, so line
        // stays -1 and nothing happens.
        String inputValue = JOptionPane.showInputDialog(this, "Go to Line ", "Go to Line", JOptionPane.QUESTION_MESSAGE);
        int line = -1;
        try
        {
            line = Integer.parseInt(inputValue);
        }
        catch (NumberFormatException nfe)
        {
        }
        // The user enters a 1-based line number, and gotoLine receives it 0-based. For example,
        // entering 1 moves to line index 0.
        if (line > 0)
        {
            ((XMLTextEditor)this.xmlTextEditor).gotoLine(line-1);
        }
    }

    private void editorCaretUpdate(CaretEvent e)
    {
        // With a selection, the larger of dot and mark is reported. For example, if the line at
        // index 2 starts at offset 40 and the offset is 45, the status shows "3:6".
        int offset = Math.max(e.getDot(), e.getMark());
        Element element = this.xmlTextEditor.getDocument().getDefaultRootElement();
        int line = element.getElementIndex(offset);
        int col = (offset - element.getElement(line).getStartOffset());
        line++;  col++;
        this.statusBar.getItem(0).setText(line + ":" +  col);
    }

    private void findPropertyChange(PropertyChangeEvent e)
    {
        String prop = e.getPropertyName();
        if (!prop.equals("value_property"))
        {
            return;
        }
        // Value 0 is the dialog's find-next choice. Other values are ignored.
        int value = ((Integer)e.getNewValue()).intValue();
        if (value == 0)
        {
            this.findNext(); // find next
        }
    }

    private void replacePropertyChange(PropertyChangeEvent e)
    {
        String prop = e.getPropertyName();
        if (!prop.equals("value_property"))
        {
            return;
        }
        // The dialog's choices are 0 for find next, 1 for replace then find, and 2 for replace
        // all. Any other value is ignored.
        int value = ((Integer)e.getNewValue()).intValue();
        if (value == 0)
        {
            this.replaceFindNext(); // replace find next
        }
        else if (value == 1)
        {
            this.replaceNext(); // replace next
        }
        else if (value == 2)
        {
            this.replaceAll(); // replace all
        }
    }

    private class EditorAction extends TextAction
    {
        public EditorAction(String name)
        {
            super(name);
            // Setting the action command to the name makes the name the ActionEvent's command,
            // whether the action is fired from a button, a menu item or a key binding. The
            // dispatch below relies on that.
            this.putValue(javax.swing.Action.ACTION_COMMAND_KEY, name);
        }

        public void actionPerformed(ActionEvent e)
        {
            String command = e.getActionCommand();
            // Commands are compared case-insensitively against the constants, and an unmatched
            // command does nothing.
            if (command.equalsIgnoreCase(PARSE_ACTION_COMMAND))
            {
                SourceEditorPane.this.parseText();
            }
            else if (command.equalsIgnoreCase(APPLY_ACTION_COMMAND))
            {
                SourceEditorPane.this.apply();
            }
            else if (command.equalsIgnoreCase(CUT_ACTION_COMMAND))
            {
                SourceEditorPane.this.xmlTextEditor.cut();
            }
            else if (command.equalsIgnoreCase(COPY_ACTION_COMMAND))
            {
                SourceEditorPane.this.xmlTextEditor.copy();
            }
            else if (command.equalsIgnoreCase(PASTE_ACTION_COMMAND))
            {
                SourceEditorPane.this.xmlTextEditor.paste();
            }
            else if (command.equalsIgnoreCase(UNDO_ACTION_COMMAND))
            {
                ((XMLTextEditor)SourceEditorPane.this.xmlTextEditor).undo();
            }
            else if (command.equalsIgnoreCase(REDO_ACTION_COMMAND))
            {
                ((XMLTextEditor)SourceEditorPane.this.xmlTextEditor).redo();
            }
            else if (command.equalsIgnoreCase(FIND_ACTION_COMMAND))
            {
                SourceEditorPane.this.find();
            }
            else if (command.equalsIgnoreCase(FIND_NEXT_ACTION_COMMAND))
            {
                SourceEditorPane.this.findNext();
            }
            else if (command.equalsIgnoreCase(REPLACE_ACTION_COMMAND))
            {
                SourceEditorPane.this.replace();
            }
            else if (command.equalsIgnoreCase(GOTO_ACTION_COMMAND))
            {
                SourceEditorPane.this.gotoLine();
            }
        }
    }            

}
