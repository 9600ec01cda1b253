/*
 * Provides a Swing panel for editing an ordered list of font sets, where each set is an ordered
 * list of font family names, plus a static helper that shows the panel in an OK/Cancel dialog. The
 * constructor's list is drawn into the font set list as one comma-joined string per set, and from
 * then on those row strings are the only store of edits. Selecting a set parses its string into
 * the chosen-fonts list, and every add or remove there rebuilds the string back into the selected
 * row. Font names come from the local graphics environment plus five generic family keywords, and
 * are picked through a text field that mirrors the selection. generateFontSetList parses the rows
 * back into lists, and showDialog saves that result into FontSetOptions when OK is pressed.
 */
package renmevan.sketsa.windows.textstyle;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import renmevan.sketsa.options.FontSetOptions;

public class FontChooserPane extends javax.swing.JPanel 
{
    /**
     * Loaded once per class; every label, tooltip and the dialog title are looked up here by key,
     * so a missing key makes construction throw MissingResourceException.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("renmevan.sketsa.windows.textstyle.FontChooserPane");
    
    /**
     * Input only: read by loadFontSetList during construction and never written back, since the
     * edited state lives in the fontSetList model rows.
     */
    private List<List<String>> fontSetListData;
    
    /**
     * Starts with no font sets; loadFontSetList treats null as an empty list.
     */
    public FontChooserPane() 
    {
        this(null);
    }
    
    public FontChooserPane(List<List<String>> fontSetListData) 
    {
        this.fontSetListData = fontSetListData;
        
        // initComponents must run first, because initCustomComponents installs models and
        // listeners on the widgets it creates.
        initComponents();
        initCustomComponents();
    }
    
    /**
     * Builds a two-part layout. The upper panel holds the chosen-fonts list, a vertical toolbar of
     * arrow buttons, and the available-fonts field and list side by side. The lower panel holds a
     * header row with its toolbar above the font set list. Each half gets weighty 0.5, so extra
     * height is split evenly between them.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
        java.awt.GridBagConstraints gridBagConstraints;

        jPanel1 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        javax.swing.JLabel jLabel2 = new javax.swing.JLabel();
        javax.swing.JLabel jLabel3 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        choosenFontList = new javax.swing.JList();
        jScrollPane3 = new javax.swing.JScrollPane();
        availableFontList = new javax.swing.JList();
        availableFontField = new javax.swing.JTextField();
        jToolBar1 = new javax.swing.JToolBar();
        addChoosenFontButton = new javax.swing.JButton();
        removeChoosenFontButton = new javax.swing.JButton();
        jPanel6 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
        jToolBar2 = new javax.swing.JToolBar();
        addFontSetButton = new javax.swing.JButton();
        moveUpFontSetButton = new javax.swing.JButton();
        moveDownFontSetButton = new javax.swing.JButton();
        removeFontSetButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        fontSetList = new javax.swing.JList();

        setPreferredSize(new java.awt.Dimension(480, 350));
        setLayout(new java.awt.GridBagLayout());

        jPanel1.setLayout(new java.awt.GridBagLayout());

        jPanel4.setLayout(new java.awt.GridBagLayout());

        jLabel2.setText(bundle.getString("CTL_ChoosenFonts.Text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        jPanel4.add(jLabel2, gridBagConstraints);

        jLabel3.setText(bundle.getString("CTL_AvailableFonts.Text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        jPanel4.add(jLabel3, gridBagConstraints);

        // Single selection keeps getSelectedIndex as the one index the remove handler works on.
        choosenFontList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane2.setViewportView(choosenFontList);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Spans rows 1 and 2 so its height matches the field plus the available list to its right.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.4;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 0, 0);
        jPanel4.add(jScrollPane2, gridBagConstraints);

        availableFontList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane3.setViewportView(availableFontList);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        // Row 2 puts the available list under the text field, which sits in row 1.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.4;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 0, 0);
        jPanel4.add(jScrollPane3, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 0, 0);
        jPanel4.add(availableFontField, gridBagConstraints);

        jToolBar1.setFloatable(false);
        jToolBar1.setOrientation(javax.swing.SwingConstants.VERTICAL);
        jToolBar1.setRollover(true);
        // getResource returns null if the image is not on the classpath, and ImageIcon then
        // throws, so each icon path must exist for the pane to build.
        addChoosenFontButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/windows/textstyle/left.png")));
        addChoosenFontButton.setToolTipText(bundle.getString("CTL_AddChoosenFontList.Tooltip"));
        addChoosenFontButton.setFocusPainted(false);
        addChoosenFontButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToolBar1.add(addChoosenFontButton);

        removeChoosenFontButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/windows/textstyle/right.png")));
        removeChoosenFontButton.setToolTipText(bundle.getString("CTL_RemoveChoosenFontList.Tooltip"));
        removeChoosenFontButton.setFocusPainted(false);
        removeChoosenFontButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToolBar1.add(removeChoosenFontButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        // Column 1 places the arrow toolbar between the chosen list in column 0 and the available
        // field and list in column 2.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new java.awt.Insets(8, 8, 0, 8);
        jPanel4.add(jToolBar1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.5;
        jPanel1.add(jPanel4, gridBagConstraints);

        jPanel6.setLayout(new java.awt.GridBagLayout());

        jPanel3.setLayout(new java.awt.GridBagLayout());

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel1.setText(bundle.getString("CTL_FontSetList.Text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        jPanel3.add(jLabel1, gridBagConstraints);

        jToolBar2.setFloatable(false);
        jToolBar2.setRollover(true);
        addFontSetButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/actions/new.png")));
        addFontSetButton.setToolTipText(bundle.getString("CTL_AddFontSet.Tooltip"));
        addFontSetButton.setFocusPainted(false);
        addFontSetButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToolBar2.add(addFontSetButton);

        moveUpFontSetButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/windows/domeditor/up.png")));
        moveUpFontSetButton.setToolTipText(bundle.getString("CTL_MoveUpFontSet.Tooltip"));
        moveUpFontSetButton.setFocusPainted(false);
        moveUpFontSetButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToolBar2.add(moveUpFontSetButton);

        moveDownFontSetButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/windows/domeditor/down.png")));
        moveDownFontSetButton.setToolTipText(bundle.getString("CTL_MoveDownFontSet.Tooltip"));
        moveDownFontSetButton.setFocusPainted(false);
        moveDownFontSetButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToolBar2.add(moveDownFontSetButton);

        removeFontSetButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/windows/domeditor/delete.png")));
        removeFontSetButton.setToolTipText(bundle.getString("CTL_RemoveFontSet.Tooltip"));
        removeFontSetButton.setFocusPainted(false);
        removeFontSetButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToolBar2.add(removeFontSetButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        jPanel3.add(jToolBar2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel6.add(jPanel3, gridBagConstraints);

        fontSetList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(fontSetList);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 0, 0);
        jPanel6.add(jScrollPane1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 0, 0);
        jPanel1.add(jPanel6, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanel1, gridBagConstraints);

    }// </editor-fold>//GEN-END:initComponents
    
    private void initCustomComponents() 
    {
        // Each list gets its own DefaultListModel because later code casts getModel() back to
        // DefaultListModel to edit rows.
        DefaultListModel availableFontListModel = new DefaultListModel();
        DefaultListModel choosenFontListModel = new DefaultListModel();
        DefaultListModel fontSetListModel = new DefaultListModel();
        
        availableFontList.setModel(availableFontListModel);
        choosenFontList.setModel(choosenFontListModel);
        fontSetList.setModel(fontSetListModel);
  
        // Listeners are attached before the lists are filled, so the selection made at the end of
        // this method runs fontSetListValueChanged and fills the chosen list.
        availableFontList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                availableFontListValueChanged(evt);
            }
        });  
        
        choosenFontList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                choosenFontListValueChanged(evt);
            }
        }); 
        
        fontSetList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                fontSetListValueChanged(evt);
            }
        });   
        
        addChoosenFontButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addChoosenFontButtonActionPerformed(evt);
            }
        });
        
        removeChoosenFontButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeChoosenFontButtonActionPerformed(evt);
            }
        });
        
        addFontSetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addFontSetButtonActionPerformed(evt);
            }
        });
        
        removeFontSetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeFontSetButtonActionPerformed(evt);
            }
        });
        
        moveUpFontSetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                moveUpFontSetButtonActionPerformed(evt);
            }
        });
        
        moveDownFontSetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                moveDownFontSetButtonActionPerformed(evt);
            }
        });
        
        // Both lists must be loaded before the initial selection below.
        refreshAvailableFontList();
        loadFontSetList(); // load from this.fontSetListData
      
        // Both stay off until a selection in the matching list enables them.
        addChoosenFontButton.setEnabled(false);
        removeChoosenFontButton.setEnabled(false);
        
        // With no sets, nothing is selected and the chosen list stays empty; the set toolbar
        // handlers then return early on their index checks.
        if (fontSetListModel.size() > 0)
        {
            fontSetList.setSelectedIndex(0); // trigger the fontSetListValueChanged()
        }
    }
    
    /**
     * Rebuilds the rows from fontSetListData with one listToString row per sub-list. For example,
     * [Arial, serif] shows as "Arial, serif", and an empty sub-list shows as a single space. Null
     * data leaves the list empty.
     */
    private void loadFontSetList()
    {
        DefaultListModel fontSetListModel = (DefaultListModel) fontSetList.getModel();
        fontSetListModel.clear();
        
        if (fontSetListData != null)
        {
            for (int i = 0; i < fontSetListData.size(); i++)
            {
                List<String> subList = fontSetListData.get(i);
                String str = listToString(subList);
                fontSetListModel.addElement(str);
            }
        }
    }
    
    /**
     * Clears and refills the available list with the installed family names, in the order
     * GraphicsEnvironment returns them, followed by five generic family keywords.
     */
    public void refreshAvailableFontList() 
    {
        DefaultListModel availableFontListModel = (DefaultListModel) availableFontList.getModel();
        availableFontListModel.clear();
        
        String[] fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (int i = 0; i < fontList.length; i++) 
        {
            // Inserting at i on a list that was just cleared is the same as appending.
            availableFontListModel.add(i, fontList[i]);
        }
        
        availableFontListModel.addElement("serif");
        availableFontListModel.addElement("sans-serif");
        availableFontListModel.addElement("monospace");
        availableFontListModel.addElement("cursive");
        availableFontListModel.addElement("fantasy");
    }
    
    // write the chosen fonts back into the selected font set entry
    private void updateFontSetFromChoosenFontList()
    {
        // Nothing is written when no set is selected. Fonts added then stay only in the chosen
        // list until a set is selected, which reloads and replaces that list.
        int index = fontSetList.getSelectedIndex();
        if (index < 0) return;
        
        ListModel choosenFontListModel = choosenFontList.getModel();
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < choosenFontListModel.getSize(); i++)
        {
            list.add((String)choosenFontListModel.getElementAt(i));
        }
        
        String str = listToString(list);
        DefaultListModel fontSetListModel = (DefaultListModel) fontSetList.getModel();
        // set replaces the row text in place, keeping the row's position and the current
        // selection. For example, a chosen list of [Arial, serif] writes "Arial, serif", and an
        // emptied chosen list writes " ".
        fontSetListModel.set(index, str);
    }
    
    /**
     * Splits on commas, trims each piece and drops empty ones. So "Arial, , serif " gives [Arial,
     * serif], and the placeholder " " gives an empty list.
     */
    private List<String> stringToList(String text)
    {
        List<String> list = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(text, ",");
        
        while(st.hasMoreTokens())
        {
            String str = st.nextToken().trim();
            if (str.length() > 0)
            {
                list.add(str);
            }
        }
        
        return list;
    }
    /**
     * Inverse of stringToList: it prefixes every item with ", " and then deletes the first two
     * characters, so [Arial, serif] builds ", Arial, serif" and returns "Arial, serif". An empty
     * list returns a single space rather than an empty string, and stringToList maps that back to
     * an empty list.
     */
    private String listToString(List<String> list)
    {
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < list.size(); i++)
        {
            Object obj = list.get(i);
            sb.append(", " + obj);
        }
        if (sb.length() > 0)
        {
            sb.delete(0, 2);
        }
        else
        {
            sb.append(" ");
        }
        
        return sb.toString();
    }
    
    /**
     * Parses every row in display order. Rows that parse to no fonts, such as a newly added set
     * left empty, are left out, so the result can be shorter than the list shown.
     */
    public List<List<String>> generateFontSetList()
    {
        List<List<String>> list = new ArrayList<List<String>>();
        ListModel listModel = fontSetList.getModel();
        
        for (int i = 0; i < listModel.getSize(); i++)
        {
            String fonts = (String) fontSetList.getModel().getElementAt(i);
            List<String> subList = stringToList(fonts);
            if (subList.size() > 0)
            {
                list.add(subList);
            }
        }
        
        return list;
    }
    
    /**
     * Blocks in a modal OK/Cancel dialog around a new pane built from fontSetList. Only OK with
     * updateList true stores anything, replacing the FontSetOptions list with the parsed rows. The
     * pane is local, so in every other case the edits are dropped and the caller gets only the
     * JOptionPane choice, such as CANCEL_OPTION, or CLOSED_OPTION when the dialog is closed.
     */
    public static int showDialog(Component parentComponent, List<List<String>> fontSetList, boolean updateList)
    {
        FontChooserPane fontChooserPane = new FontChooserPane(fontSetList);
        int choice = JOptionPane.showConfirmDialog(parentComponent, fontChooserPane, bundle.getString("CTL_Title.Text"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        
        if(choice == JOptionPane.OK_OPTION && updateList)
        {
            FontSetOptions opts = FontSetOptions.getInstance();
            List<List<String>> list = fontChooserPane.generateFontSetList();
            opts.setFontSetList(list);
        }
        
        return choice;
    }
    
    /**
     * Mirrors the selected name into the text field, which is what the add button reads. It
     * enables adding unless that name is already in the chosen list.
     */
    private void availableFontListValueChanged(ListSelectionEvent evt) 
    {
        if (evt.getValueIsAdjusting())
        {
            // ignore duplicate messages
            return;
        }
        
        // A cleared selection disables adding but leaves the field text as it was.
        int index = availableFontList.getSelectedIndex();
        if (index < 0)
        {
            addChoosenFontButton.setEnabled(false);
            return;
        }
        
        addChoosenFontButton.setEnabled(true);
        ListModel model = availableFontList.getModel();
        String str = (String) model.getElementAt(index);
        availableFontField.setText(str);
        
        ListModel choosenFontListModel = choosenFontList.getModel();
        // The comparison ignores case, so selecting "Serif" while "serif" is chosen keeps the add
        // button disabled.
        for (int i = 0; i < choosenFontListModel.getSize(); i++)
        {
            String choosenFont = (String)choosenFontListModel.getElementAt(i);
            if (str.equalsIgnoreCase(choosenFont))
            {
                addChoosenFontButton.setEnabled(false);
                break;
            }
        }
        
    }
    
    /**
     * Enables removal only while a chosen font is selected.
     */
    private void choosenFontListValueChanged(ListSelectionEvent evt) 
    {
        if (evt.getValueIsAdjusting())
        {
            // ignore duplicate messages
            return;
        }
        
        int index = choosenFontList.getSelectedIndex();
        if (index < 0)
        {
            removeChoosenFontButton.setEnabled(false);
            return;
        }
        
        removeChoosenFontButton.setEnabled(true);
    }
    
    /**
     * Reloads the chosen list from the selected row's string, replacing whatever it held, and
     * enables the three set buttons. With no selection it empties the chosen list and disables
     * those buttons.
     */
    private void fontSetListValueChanged(ListSelectionEvent evt)
    {
        if (evt.getValueIsAdjusting())
        {
            // ignore duplicate messages
            return;
        }
        
        DefaultListModel choosenFontListModel = (DefaultListModel) choosenFontList.getModel();
        int index = fontSetList.getSelectedIndex();
        
        if (index < 0)
        {
            choosenFontListModel.clear();
            removeFontSetButton.setEnabled(false);
            moveUpFontSetButton.setEnabled(false);
            moveDownFontSetButton.setEnabled(false);
            return;
        }
        
        // The move buttons are enabled even at the ends of the list; their handlers return early
        // on the first or last row.
        removeFontSetButton.setEnabled(true);
        moveUpFontSetButton.setEnabled(true);
        moveDownFontSetButton.setEnabled(true);
        choosenFontListModel.clear();
        String fontString = (String) fontSetList.getModel().getElementAt(index);
        // Parsing the row text here is what makes the row string the stored form of the set.
        List list = stringToList(fontString);
        for (int i = 0; i < list.size(); i++)
        {
            choosenFontListModel.addElement(list.get(i));
        }
    }
    
    /**
     * Adds the field text, not the list selection, so a name typed into the field is added as
     * typed after trimming; blank text is ignored.
     */
    private void addChoosenFontButtonActionPerformed(ActionEvent evt) 
    {
        String str = availableFontField.getText().trim();
        if (str.length() <= 0) return;
        
        DefaultListModel listModel = (DefaultListModel) choosenFontList.getModel();
        listModel.addElement(str);
        // Writes the new chosen list back into the selected set row at once.
        updateFontSetFromChoosenFontList();
        // Disabled after adding so one selection cannot be added twice; a new selection in the
        // available list runs the duplicate check again.
        addChoosenFontButton.setEnabled(false);
    }  
    
    private void removeChoosenFontButtonActionPerformed(ActionEvent evt) 
    {
        int index = choosenFontList.getSelectedIndex();
        if (index < 0) return;
        
        DefaultListModel listModel = (DefaultListModel) choosenFontList.getModel();
        listModel.remove(index);
        
        // Keeps a selection near the removed row. Removing index 2 of three rows leaves two and
        // selects index 1; removing index 0 of three selects the new index 0; removing the only
        // row makes no new selection.
        int len = listModel.size();
        if (index == len && len > 0)
        {
            choosenFontList.setSelectedIndex(index - 1);
        }
        else if (index < len && len > 0)
        {
            choosenFontList.setSelectedIndex(index);
        }
        
        // Syncs after the removal so the set row no longer lists the font.
        updateFontSetFromChoosenFontList();
    }  
    
    /**
     * Appends the single-space placeholder that listToString uses for an empty set and selects it,
     * which clears the chosen list through fontSetListValueChanged. If no fonts are added,
     * generateFontSetList drops this row.
     */
    private void addFontSetButtonActionPerformed(ActionEvent evt) 
    {
        DefaultListModel listModel = (DefaultListModel) fontSetList.getModel();
        listModel.addElement(" ");
        fontSetList.setSelectedIndex(listModel.getSize() - 1);
    }
    
    private void removeFontSetButtonActionPerformed(ActionEvent evt) 
    {
        int index = fontSetList.getSelectedIndex();
        if (index < 0) return;
        
        DefaultListModel listModel = (DefaultListModel) fontSetList.getModel();
        listModel.remove(index);
        // Uses the same selection rule as removing a chosen font: the next row takes the index, or
        // the previous row when the last was removed, and that selection reloads the chosen list.
        // With no rows left, no new selection is made.
        int len = listModel.size();
        
        if (index == len && len > 0)
        {
            fontSetList.setSelectedIndex(index - 1);
        }
        else if (index < len && len > 0)
        {
            fontSetList.setSelectedIndex(index);
        }
    }
    
    /**
     * Swaps the selected row with the one above by removing and reinserting it, then reselects it.
     * For example, with index 2 the row moves to index 1 and index 1 is selected. Index 0 or no
     * selection returns at once.
     */
    private void moveUpFontSetButtonActionPerformed(ActionEvent evt) 
    {
        int index = fontSetList.getSelectedIndex();
        if (index <= 0) return;
        
        DefaultListModel listModel = (DefaultListModel) fontSetList.getModel();
        Object obj = listModel.remove(index);
        listModel.add(index - 1, obj);
        fontSetList.setSelectedIndex(index - 1);
    }
    
    /**
     * Mirror of moving up. It returns when nothing is selected or the last row is selected, for
     * example index 3 of 4 rows, since 3 >= 4 - 1.
     */
    private void moveDownFontSetButtonActionPerformed(ActionEvent evt) 
    {
        int index = fontSetList.getSelectedIndex();
        DefaultListModel listModel = (DefaultListModel) fontSetList.getModel();
        
        if (index < 0 || index >= (listModel.size() -1)) return;
        
        Object obj = listModel.remove(index);
        listModel.add(index + 1, obj);
        fontSetList.setSelectedIndex(index + 1);
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addChoosenFontButton;
    private javax.swing.JButton addFontSetButton;
    /**
     * Holds the name the add button adds; it is set from the available list selection and can also
     * be edited by hand.
     */
    private javax.swing.JTextField availableFontField;
    /**
     * System families plus generic keywords, filled by refreshAvailableFontList.
     */
    private javax.swing.JList availableFontList;
    /**
     * Fonts of the selected set, in order; rebuilt on every set selection.
     */
    private javax.swing.JList choosenFontList;
    /**
     * One comma-joined string per font set; these rows are the state that generateFontSetList
     * reads.
     */
    private javax.swing.JList fontSetList;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JToolBar jToolBar2;
    private javax.swing.JButton moveDownFontSetButton;
    private javax.swing.JButton moveUpFontSetButton;
    private javax.swing.JButton removeChoosenFontButton;
    private javax.swing.JButton removeFontSetButton;
    // End of variables declaration//GEN-END:variables
    
}
