/*
 * Edits one SVG radial gradient element through a Swing form: text fields for id, cx, cy, r, fx
 * and fy, combos for gradient units and spread method, a table of gradient stops and a live
 * preview. setSVGElement stores the element, then refreshProperties copies its base values into
 * the controls and updatePreview redraws the preview from the stop table. Pressing Enter in a
 * field, clicking Apply or picking a combo item writes values back inside a named undo step, and
 * each of these paths ends by reloading the form. The editing and refreshing flags keep the two
 * directions, element to form and form to element, from feeding into each other.
 */
package renmevan.sketsa.windows.defs.gradient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.windows.defs.AbstractElementProperty;

import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGGradientElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGRadialGradientElement;
import org.w3c.dom.svg.SVGUnitTypes;

/**
 * Relies on the element and canvas inherited from AbstractElementProperty; element must be an
 * SVGRadialGradientElement, because every read and write casts it to that type.
 */
public class RadialGradientProperties extends AbstractElementProperty {
    /**
     * Holds the stop rows; its model feeds updatePreview, where column 0 is the offset text and
     * column 1 the Color.
     */
    private GradientStopTable gradientStopTable;
    /**
     * Draws the gradient from the fractions and colors computed in updatePreview, and sits in the
     * center of previewPane.
     */
    private DefaultPreviewComponent previewComponent;
    /**
     * True while a handler is writing to the element, so a refreshProperties call during the write
     * returns early and leaves the fields alone; each handler clears it in its finally block and
     * then refreshes.
     */
    private boolean editing;
    /**
     * True while refreshProperties pushes values into the combos; setSelectedIndex fires item
     * events, and the combo handlers return early on this flag, so loading neither writes back to
     * the element nor opens an undo step.
     */
    private boolean refreshing;

    /** Creates new form RadialGradientProperties */
    public RadialGradientProperties() {
        // The controls must exist before the table and preview are placed into the scroll pane and
        // preview panel, and before listeners are attached to them.
        initComponents();
        gradientStopTable = new GradientStopTable();
        gradientStopScrollPane.setViewportView(gradientStopTable);
        previewComponent = new DefaultPreviewComponent();
        previewPane.add(previewComponent, BorderLayout.CENTER);
        // Called only after the table exists, because the first listener registers on the table's
        // model.
        initEventHandler();
        editing = false;
        refreshing = false;
    }

    private void initEventHandler() {
        // Any change in the stop model, whether an edit, an add or a remove, redraws the preview.
        TableModel model = gradientStopTable.getModel();
        model.addTableModelListener(new TableModelListener() {
           public void tableChanged(TableModelEvent evt) {
               gradientStopTableChanged(evt);
           }
        });

        // Both stop buttons share one listener, which branches on the action command set next.
        ActionListener gradientStopButtonActionHandler = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                gradientStopButtonActionPerformed(evt);
            }
        };

        addGradientStopButton.setActionCommand("add");
        addGradientStopButton.addActionListener(gradientStopButtonActionHandler);
        removeGradientStopButton.setActionCommand("remove");
        removeGradientStopButton.addActionListener(gradientStopButtonActionHandler);

        // All six text fields share one handler, so Enter in any of them applies all five lengths
        // and the id together, not just the edited field.
        ActionListener fieldActionHandler = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fieldActionPerformed(evt);
            }
        };
        idField.addActionListener(fieldActionHandler);
        cxField.addActionListener(fieldActionHandler);
        cyField.addActionListener(fieldActionHandler);
        rField.addActionListener(fieldActionHandler);
        fxField.addActionListener(fieldActionHandler);
        fyField.addActionListener(fieldActionHandler);

        gradientUnitsCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                gradientUnitsComboItemStateChanged(evt);
            }
        });

        spreadMethodCombo.addItemListener(new ItemListener() {
           public void itemStateChanged(ItemEvent evt) {
                spreadMethodComboItemStateChanged(evt);
           }
        });
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Builds a two-column GridBagLayout with labels in column 0 and editors in column 1 for
        // rows 0 to 7, then full-width rows for the stop table (8), the preview (9), a separator
        // (10) and the Apply button (11).
        jLabel1 = new JLabel();
        JLabel jLabel3 = new JLabel();
        JLabel jLabel2 = new JLabel();
        JLabel jLabel4 = new JLabel();
        JLabel jLabel5 = new JLabel();
        JLabel jLabel6 = new JLabel();
        idField = new JTextField();
        cxField = new JTextField();
        cyField = new JTextField();
        rField = new JTextField();
        fxField = new JTextField();
        fyField = new JTextField();
        JLabel jLabel7 = new JLabel();
        gradientUnitsCombo = new JComboBox<>();
        JLabel jLabel8 = new JLabel();
        spreadMethodCombo = new JComboBox<>();
        gradientStopPane = new JPanel();
        gradientStopScrollPane = new JScrollPane();
        JToolBar jToolBar1 = new JToolBar();
        addGradientStopButton = new JButton();
        removeGradientStopButton = new JButton();
        previewPane = new JPanel();
        JSeparator jSeparator1 = new JSeparator();
        buttonPane = new JPanel();
        JButton applyButton = new JButton();

        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        setLayout(new GridBagLayout());

        jLabel1.setText("id");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 12);
        add(jLabel1, gridBagConstraints);

        jLabel3.setText("cx");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(jLabel3, gridBagConstraints);

        jLabel2.setText("cy");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(jLabel2, gridBagConstraints);

        jLabel4.setText("r");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(jLabel4, gridBagConstraints);

        jLabel5.setText("fx");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(jLabel5, gridBagConstraints);

        jLabel6.setText("fy");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(jLabel6, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(idField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(cxField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(cyField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(rField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(fxField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(fyField, gridBagConstraints);

        jLabel7.setText("gradient units");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(jLabel7, gridBagConstraints);

        // Item order matters: refreshProperties selects by index 0 or 1, while the item handler
        // compares the selected string.
        gradientUnitsCombo.setModel(new DefaultComboBoxModel<>(new String[] { "objectBoundingBox", "userSpaceOnUse" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(gradientUnitsCombo, gridBagConstraints);

        jLabel8.setText("spread method");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(jLabel8, gridBagConstraints);

        // Indices 0, 1 and 2 must stay pad, reflect and repeat to match the index mapping in
        // refreshProperties.
        spreadMethodCombo.setModel(new DefaultComboBoxModel<>(new String[] { "pad", "reflect", "repeat" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(spreadMethodCombo, gridBagConstraints);

        gradientStopPane.setPreferredSize(new Dimension(75, 75));
        gradientStopPane.setLayout(new BorderLayout());
        gradientStopPane.add(gradientStopScrollPane, BorderLayout.CENTER);

        jToolBar1.setFloatable(false);
        jToolBar1.setOrientation(SwingConstants.VERTICAL);
        jToolBar1.setRollover(true);

        // The plus and minus icons are loaded from the classpath, next to this package.
        addGradientStopButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/windows/defs/gradient/plus.png")));
        addGradientStopButton.setFocusPainted(false);
        addGradientStopButton.setMargin(new Insets(1, 1, 1, 1));
        jToolBar1.add(addGradientStopButton);

        removeGradientStopButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/windows/defs/gradient/minus.png")));
        removeGradientStopButton.setFocusPainted(false);
        removeGradientStopButton.setMargin(new Insets(1, 1, 1, 1));
        jToolBar1.add(removeGradientStopButton);

        gradientStopPane.add(jToolBar1, BorderLayout.EAST);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // This is the only row with a vertical weight, so the stop table takes the spare height;
        // the preview row has none and stays near its preferred 50 pixels.
        gridBagConstraints.weighty = 0.8;
        gridBagConstraints.insets = new Insets(8, 0, 0, 0);
        add(gradientStopPane, gridBagConstraints);

        previewPane.setBackground(new Color(255, 255, 255));
        previewPane.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor("Separator.shadow")));
        previewPane.setMinimumSize(new Dimension(50, 50));
        previewPane.setPreferredSize(new Dimension(50, 50));
        previewPane.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(8, 0, 0, 0);
        add(previewPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(12, 0, 12, 0);
        add(jSeparator1, gridBagConstraints);

        buttonPane.setLayout(new GridLayout(1, 0));

        applyButton.setMnemonic('A');
        applyButton.setText("Apply");
        applyButton.setFocusPainted(false);
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });
        buttonPane.add(applyButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = 2;
        add(buttonPane, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void applyButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_applyButtonActionPerformed
        // Apply goes through updateVectorCanvas and writes the five lengths and the id; combo
        // changes never wait for Apply, since their own handlers write them at once.
        updateVectorCanvas();
    }//GEN-LAST:event_applyButtonActionPerformed

    @Override
    public void setSVGElement(SVGElement e) {
        // Order matters: the element must be stored before refreshProperties reads it, and
        // refreshProperties loads the stop table that updatePreview then reads.
        super.setSVGElement(e);
        refreshProperties();
        updatePreview();
    }

    @Deprecated
    public void refreshProperty() {
        // Forwards to refreshProperties unchanged.
        refreshProperties();
    }

    public void refreshProperties() {
        // With no element there is nothing to show, and the controls keep their previous values.
        if (element == null) {
            return;
        }

        if (editing) {
            return;
        }

        // The finally block clears the flag even if a cast or a read throws, so the combo handlers
        // are not left ignoring user picks.
        refreshing = true;
        try {
            SVGRadialGradientElement elt = (SVGRadialGradientElement)element;
            idField.setText(elt.getId());

            // Base values are shown, not animated ones, and getValueAsString keeps the unit
            // suffix, so a cx of 50% appears as 50%.
            SVGLength length = elt.getCx().getBaseVal();
            cxField.setText(length.getValueAsString());

            length = elt.getCy().getBaseVal();
            cyField.setText(length.getValueAsString());

            length = elt.getR().getBaseVal();
            rField.setText(length.getValueAsString());

            length = elt.getFx().getBaseVal();
            fxField.setText(length.getValueAsString());

            length = elt.getFy().getBaseVal();
            fyField.setText(length.getValueAsString());

            // A unit type other than these two leaves the combo at its previous selection; the
            // spread method below follows the same rule.
            short s = elt.getGradientUnits().getBaseVal();
            if (s == SVGUnitTypes.SVG_UNIT_TYPE_OBJECTBOUNDINGBOX) {
                gradientUnitsCombo.setSelectedIndex(0); // objectBoundingBox
            } else if (s == SVGUnitTypes.SVG_UNIT_TYPE_USERSPACEONUSE) {
                gradientUnitsCombo.setSelectedIndex(1); // userSpaceOnUse
            }

            s = elt.getSpreadMethod().getBaseVal();
            if (s == SVGGradientElement.SVG_SPREADMETHOD_PAD) {
                spreadMethodCombo.setSelectedIndex(0); // pad
            } else if (s == SVGGradientElement.SVG_SPREADMETHOD_REFLECT) {
                spreadMethodCombo.setSelectedIndex(1); // reflect
            } else if (s == SVGGradientElement.SVG_SPREADMETHOD_REPEAT) {
                spreadMethodCombo.setSelectedIndex(2); // repeat
            }

            // Reloads the stop rows from the same element, and updatePreview reads these rows
            // afterwards.
            gradientStopTable.setGradientElement((SVGGradientElement)element);
        } finally {
            refreshing = false;
        }
    }

    /**
     * Applies the id field, which renames the element and repoints matching fill and stroke
     * references, and with a canvas the five lengths too, then repaints the canvas if there is one.
     */
    public void updateVectorCanvas(){
        // Read up front, but only used on the path without a canvas.
        String newId = idField.getText();
        if (canvas != null) {
            // Passing null works because fieldActionPerformed never reads its event; this path
            // writes inside an undo step, while the else branch only renames without one.
            fieldActionPerformed(null);
        } else {
            updateReferenceElement(newId);
        }

        if (canvas != null) {
            canvas.refreshSelection();
            canvas.refresh();
        }
    }

    public void updatePreview() {
        // A hidden panel skips the work; setSVGElement calls this again when a new element
        // arrives.
        if (!isVisible()) {
            return;
        }
        // The cast assumes the table always uses a GradientStopTableModel.
        GradientStopTableModel model = (GradientStopTableModel)gradientStopTable.getModel();
        // Tracks the largest fraction so far, so the fractions never decrease.
        float largest = 0f;
        float[] fractions = new float[model.getRowCount()];
        Color[] colors = new Color[model.getRowCount()];

        // Example: stops 20%, 0.5, 0.3 and 150% give 0.2, 0.5, 0.5 (raised to the earlier 0.5) and
        // 1.0 (clamped), so every fraction lies in [0, 1] and none is below an earlier one; with
        // no rows both arrays are empty.
        for (int i=0; i < model.getRowCount(); i++) {
            String str = (String)model.getValueAt(i, 0);
            float f;
            // A trailing % divides by 100, so 40% becomes 0.4, and any other text is parsed as a
            // plain number; text that parses as neither throws NumberFormatException out of this
            // method.
            if (str.endsWith("%")) {
                f = Float.parseFloat(str.substring(0, str.length()-1));
                f = f / 100f;
            } else {
                f = Float.parseFloat(str);
            }
            if (f > 1f) {
                f = 1f;
            }

            if (f < 0) {
                f = 0f;
            }

            if (f < largest) {
                f = largest;
            }

            largest = Math.max(f, largest);

            fractions[i] = f;
            // Column 1 of each row must hold a java.awt.Color.
            colors[i] = (Color)model.getValueAt(i, 1);
        }
        previewComponent.setType(2); // radial
        previewComponent.setFractions(fractions);
        previewComponent.setColors(colors);
        previewComponent.repaint();
    }

    /**
     * Every write path ends here with the id field's text, so Enter, Apply or a combo change also
     * renames the element and repoints references whenever the id field was edited.
     */
    protected void updateReferenceElement(String newId) {
        SVGGradientUtilities.updateReferenceElement(element, newId);
    }
    private void gradientStopTableChanged(TableModelEvent evt) {
        // update the preview
        updatePreview();
    }

    private void gradientStopButtonActionPerformed(ActionEvent evt) {
        // The commands were set in initEventHandler, and the comparison ignores case.
        if (evt.getActionCommand().equalsIgnoreCase("add")) {
            GradientStopTableModel model = (GradientStopTableModel)gradientStopTable.getModel();
            model.newRow();
        } else if (evt.getActionCommand().equalsIgnoreCase("remove")) {
            int index = gradientStopTable.getSelectedRow();
            // -1 means no row is selected, so remove does nothing.
            if (index < 0) {
                return;
            }
            GradientStopTableModel model = (GradientStopTableModel)gradientStopTable.getModel();
            model.removeRow(index);
        }
    }

    private void fieldActionPerformed(ActionEvent evt) {
        SVGRadialGradientElement elt = (SVGRadialGradientElement)element;

        editing = true;
        // Takes the undo manager from the canvas, so the five length writes and the rename form
        // one undo step with the name below.
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change Radial Gradient attributes");

        try {
            // Lengths are written in the order cx, cy, r, fx, fy; if one rejects its text, the
            // ones already written stay set, the rest and the rename are skipped, and the message
            // is shown.
            SVGLength length = elt.getCx().getBaseVal();
            length.setValueAsString(cxField.getText());

            length = elt.getCy().getBaseVal();
            length.setValueAsString(cyField.getText());

            length = elt.getR().getBaseVal();
            length.setValueAsString(rField.getText());

            length = elt.getFx().getBaseVal();
            length.setValueAsString(fxField.getText());

            length = elt.getFy().getBaseVal();
            length.setValueAsString(fyField.getText());

            String newId = idField.getText();
            updateReferenceElement(newId);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            // The return still runs the finally block, so the undo step is closed and the form
            // reloads from the element, replacing any rejected text with the stored value.
            return;
        } finally {
            undoManager.end();
            editing = false;
            refreshProperties();
        }
    }

    private void gradientUnitsComboItemStateChanged(ItemEvent evt) {
        // Changing the selection fires a DESELECTED event for the old item and a SELECTED one for
        // the new; only the latter writes, so each pick makes one undo step.
        if (evt.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }

        if (refreshing) {
            return;
        }

        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        // The unit change and the rename below share this one undo step.
        undoManager.start("Change Gradient units");

        try {
            String str = (String)gradientUnitsCombo.getSelectedItem();
            // setting default to objectBoundingBox
            short unitType = SVGUnitTypes.SVG_UNIT_TYPE_OBJECTBOUNDINGBOX;
            if (str.equalsIgnoreCase("userSpaceOnUse")) {
                unitType = SVGUnitTypes.SVG_UNIT_TYPE_USERSPACEONUSE;
            }

            SVGRadialGradientElement elt = (SVGRadialGradientElement)element;
            elt.getGradientUnits().setBaseVal(unitType);

            String newId = idField.getText();
            updateReferenceElement(newId);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            undoManager.end();
            editing = false;
            refreshProperties();
        }
    }

    private void spreadMethodComboItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }

        if (refreshing) {
            return;
        }

        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change Gradient Spread Method");

        try {
            String str = (String)spreadMethodCombo.getSelectedItem();
            // Any item other than reflect or repeat falls back to pad.
            short unitType = SVGGradientElement.SVG_SPREADMETHOD_PAD;
            if (str.equalsIgnoreCase("reflect")) {
                unitType = SVGGradientElement.SVG_SPREADMETHOD_REFLECT;
            } else if (str.equalsIgnoreCase("repeat")) {
                unitType = SVGGradientElement.SVG_SPREADMETHOD_REPEAT;
            }

            SVGRadialGradientElement elt = (SVGRadialGradientElement)element;
            elt.getSpreadMethod().setBaseVal(unitType);

            String newId = idField.getText();
            updateReferenceElement(newId);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            undoManager.end();
            editing = false;
            refreshProperties();
        }
    }

    // Variables declaration//GEN-BEGIN:variables
    private JButton addGradientStopButton;
    private JPanel buttonPane;
    private JTextField cxField;
    private JTextField cyField;
    private JTextField fxField;
    private JTextField fyField;
    private JPanel gradientStopPane;
    private JScrollPane gradientStopScrollPane;
    /**
     * Raw type, so the handlers cast the selected item to String.
     */
    private JComboBox gradientUnitsCombo;
    private JTextField idField;
    private JLabel jLabel1;
    private JPanel previewPane;
    private JTextField rField;
    private JButton removeGradientStopButton;
    private JComboBox spreadMethodCombo;
    // End of variables declaration//GEN-END:variables

}
