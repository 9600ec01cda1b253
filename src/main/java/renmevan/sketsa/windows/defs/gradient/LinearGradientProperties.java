/*
 * Swing panel that edits an SVG linear gradient element: its id, the x1, y1, x2 and y2 lengths,
 * the gradient units, the spread method and the gradient stops, with a preview of the stops.
 * setSVGElement loads the element into the widgets through refreshProperties and then builds the
 * preview from the stop table's model. Pressing Enter in a text field or clicking Apply writes the
 * id and all four lengths back in one undo step. Each combo writes its own attribute when its
 * selection changes, and stop-table edits only repaint the preview. The editing and refreshing
 * flags keep these write and load paths from triggering each other.
 */
package renmevan.sketsa.windows.defs.gradient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.windows.defs.AbstractElementProperty;

import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGGradientElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGLinearGradientElement;
import org.w3c.dom.svg.SVGUnitTypes;

/**
 * Uses the inherited element and canvas fields; element is cast to SVGLinearGradientElement, so it
 * must be a linear gradient whenever refreshProperties or a value handler runs.
 */
public class LinearGradientProperties extends AbstractElementProperty {

    public LinearGradientProperties() {
        // Must run first, because it creates the scroll pane and preview pane that the next lines
        // fill.
        initComponents();

        gradientStopTable = new GradientStopTable();
        gradientStopScrollPane.setViewportView(gradientStopTable);

        previewComponent = new DefaultPreviewComponent();
        previewPane.add(previewComponent, BorderLayout.CENTER);

        // Listeners are attached only after the stop table exists, since initEventHandler reads
        // the table's model.
        initEventHandler();

        editing = false;
        refreshing = false;
    }

    private void initEventHandler() {
        TableModel model = gradientStopTable.getModel();
        // Any change to the stop model, whether from an edit, the add or remove buttons or a
        // reload, repaints the preview.
        model.addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent evt) {
                    gradientStopTableChanged(evt);
                }
            });

        ActionListener gradientStopButtonActionHandler = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    gradientStopButtonActionPerformed(evt);
                }
            };

        // The add and remove buttons share one handler that tells them apart by these command
        // strings, so renaming either one needs the same change in
        // gradientStopButtonActionPerformed.
        addGradientStopButton.setActionCommand("add");
        addGradientStopButton.addActionListener(gradientStopButtonActionHandler);
        removeGradientStopButton.setActionCommand("remove");
        removeGradientStopButton.addActionListener(gradientStopButtonActionHandler);

        ActionListener fieldActionHandler = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    fieldActionPerformed(evt);
                }
            };

        // A JTextField fires its action on Enter; all five fields share one handler, which writes
        // all four lengths and the id together, not just the field that was edited.
        idField.addActionListener(fieldActionHandler);

        x1Field.addActionListener(fieldActionHandler);
        y1Field.addActionListener(fieldActionHandler);
        x2Field.addActionListener(fieldActionHandler);
        y2Field.addActionListener(fieldActionHandler);

        // An item listener fires a DESELECTED event for the old entry and a SELECTED event for the
        // new one; the handlers filter out the first.
        gradientUnitsCombo.addItemListener(new ItemListener() {
                public void itemStateChanged(final ItemEvent evt) {
                    gradientUnitsComboItemStateChanged(evt);
                }
            });

        spreadMethodCombo.addItemListener(new ItemListener() {
                public void itemStateChanged(final ItemEvent evt) {
                    spreadMethodComboItemStateChanged(evt);
                }
            });

    }

    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        javax.swing.JLabel idLabel = new javax.swing.JLabel();
        javax.swing.JLabel x1Label = new javax.swing.JLabel();
        javax.swing.JLabel y1Label = new javax.swing.JLabel();
        javax.swing.JLabel x2Label = new javax.swing.JLabel();
        javax.swing.JLabel y2Label = new javax.swing.JLabel();
        idField = new javax.swing.JTextField();
        x1Field = new javax.swing.JTextField();
        y1Field = new javax.swing.JTextField();
        x2Field = new javax.swing.JTextField();
        y2Field = new javax.swing.JTextField();
        javax.swing.JLabel gradientUnitsLabel = new javax.swing.JLabel();
        gradientUnitsCombo = new javax.swing.JComboBox();
        javax.swing.JLabel spreadMethodLabel = new javax.swing.JLabel();
        spreadMethodCombo = new javax.swing.JComboBox();
        gradientStopPane = new javax.swing.JPanel();
        gradientStopScrollPane = new javax.swing.JScrollPane();
        javax.swing.JToolBar gradientStopToolBar = new javax.swing.JToolBar();
        addGradientStopButton = new javax.swing.JButton();
        removeGradientStopButton = new javax.swing.JButton();
        previewPane = new javax.swing.JPanel();
        javax.swing.JSeparator jSeparator1 = new javax.swing.JSeparator();
        buttonPane = new javax.swing.JPanel();
        javax.swing.JButton applyButton = new javax.swing.JButton();

        // Two-column grid inside a 12-pixel empty border: labels sit right-aligned in column 0 and
        // editors in column 1; the stop pane, preview, separator and buttons span both columns
        // below.
        setBorder(BorderFactory.createEmptyBorder(12,12,12,12));
        setLayout(new java.awt.GridBagLayout());

        idLabel.setText("id");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 12);
        add(idLabel, gridBagConstraints);

        x1Label.setText("x1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 12);
        add(x1Label, gridBagConstraints);

        y1Label.setText("y1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 12);
        add(y1Label, gridBagConstraints);

        x2Label.setText("x2");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 12);
        add(x2Label, gridBagConstraints);

        y2Label.setText("y2");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 12);
        add(y2Label, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add(idField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        add(x1Field, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        add(y1Field, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        add(x2Field, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        add(y2Field, gridBagConstraints);

        gradientUnitsLabel.setText("gradient units");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 12);
        add(gradientUnitsLabel, gridBagConstraints);

        // Item order matters: refreshProperties selects index 0 for objectBoundingBox and 1 for
        // userSpaceOnUse, so reordering these strings would show the wrong unit.
        gradientUnitsCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "objectBoundingBox", "userSpaceOnUse" }));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        add(gradientUnitsCombo, gridBagConstraints);

        spreadMethodLabel.setText("spread method");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 12);
        add(spreadMethodLabel, gridBagConstraints);

        // Same index contract for the spread method: refreshProperties selects 0 for pad, 1 for
        // reflect and 2 for repeat.
        spreadMethodCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "pad", "reflect", "repeat" }));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        add(spreadMethodCombo, gridBagConstraints);

        gradientStopPane.setPreferredSize(new java.awt.Dimension(75, 75));
        gradientStopPane.setLayout(new java.awt.BorderLayout());

        gradientStopPane.add(gradientStopScrollPane, java.awt.BorderLayout.CENTER);

        gradientStopToolBar.setFloatable(false);
        gradientStopToolBar.setOrientation(javax.swing.SwingConstants.VERTICAL);
        gradientStopToolBar.setRollover(true);
        // Icons are loaded as classpath resources from an absolute path, so the images must ship
        // at that package location.
        addGradientStopButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/windows/defs/gradient/plus.png")));
        addGradientStopButton.setFocusPainted(false);
        addGradientStopButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
        gradientStopToolBar.add(addGradientStopButton);

        removeGradientStopButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/windows/defs/gradient/minus.png")));
        removeGradientStopButton.setFocusPainted(false);
        removeGradientStopButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
        gradientStopToolBar.add(removeGradientStopButton);

        gradientStopPane.add(gradientStopToolBar, java.awt.BorderLayout.EAST);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        // The stop pane spans both columns and takes weighty 0.8, so it gets most of any extra
        // height; the rows above have no weight and stay at their preferred height.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.8;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 0, 0);
        add(gradientStopPane, gridBagConstraints);

        // White backing with a border in the look-and-feel separator shadow color; the preview
        // component is later added to its center.
        previewPane.setBackground(new java.awt.Color(255, 255, 255));
        previewPane.setBorder(BorderFactory.createLineBorder(UIManager.getDefaults().getColor("Separator.shadow")));
        previewPane.setMinimumSize(new java.awt.Dimension(50, 50));
        previewPane.setPreferredSize(new java.awt.Dimension(50, 50));
        previewPane.setLayout(new java.awt.BorderLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 0, 0);
        add(previewPane, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(12, 0, 12, 0);
        add(jSeparator1, gridBagConstraints);

        // One row with any number of columns; it holds only the Apply button.
        buttonPane.setLayout(new java.awt.GridLayout(1, 0));

        applyButton.setMnemonic('A');
        applyButton.setText("Apply");
        applyButton.setFocusPainted(false);
        applyButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    applyButtonActionPerformed(evt);
                }
            });

        buttonPane.add(applyButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 2;
        add(buttonPane, gridBagConstraints);

    }


    private void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        updateVectorCanvas();
    }




    /**
     * Sets the element for this property component
     * @param element The element to set
     */
    @Override
    public void setSVGElement(SVGElement element) {
        // The superclass call comes first so the element is set before refreshProperties reads it,
        // and refreshing runs before updatePreview so the stop table is loaded from the element
        // before the preview reads its model.
        super.setSVGElement(element);

        // we refresh stuff now
        refreshProperties();
        updatePreview();
    }


    /**
     * Refresh the property of the element
     * @deprecated instead use refreshProperties
     *
     */
    @Deprecated
    public void refreshProperty() {
        refreshProperties();
    }


    /** Refreshes the SVGElement's properties **/
    public void refreshProperties() {
        // With no element there is nothing to load, and the widgets keep whatever they last
        // showed.
        if (element == null) {
            return;
        }

        // While a handler is writing to the element, a reload would overwrite the fields it is
        // still reading, so this waits for the handler's own final refresh.
        if (editing) {
            return;
        }

        // Set so that the item events fired by setSelectedIndex below are ignored by the combo
        // handlers; the finally block clears it even if a getter or the cast throws.
        refreshing = true;

        try {
            SVGLinearGradientElement elt = (SVGLinearGradientElement) element;

            idField.setText(elt.getId());

            // Base values are shown, and getValueAsString keeps the unit, so a length stored as
            // 50% shows as "50%" rather than as a number.
            SVGLength length = elt.getX1().getBaseVal();
            x1Field.setText(length.getValueAsString());

            length = elt.getY1().getBaseVal();
            y1Field.setText(length.getValueAsString());

            length = elt.getX2().getBaseVal();
            x2Field.setText(length.getValueAsString());

            length = elt.getY2().getBaseVal();
            y2Field.setText(length.getValueAsString());

            short value = elt.getGradientUnits().getBaseVal();
            // A unit value that matches neither constant leaves the combo on its previous
            // selection.
            if (value == SVGUnitTypes.SVG_UNIT_TYPE_OBJECTBOUNDINGBOX) {
                gradientUnitsCombo.setSelectedIndex(0);

            } else if (value == SVGUnitTypes.SVG_UNIT_TYPE_USERSPACEONUSE) {
                gradientUnitsCombo.setSelectedIndex(1);
            }

            value = elt.getSpreadMethod().getBaseVal();
            if (value == SVGGradientElement.SVG_SPREADMETHOD_PAD) {
                spreadMethodCombo.setSelectedIndex(0);

            } else if (value == SVGGradientElement.SVG_SPREADMETHOD_REFLECT) {
                spreadMethodCombo.setSelectedIndex(1);

            } else if (value == SVGGradientElement.SVG_SPREADMETHOD_REPEAT) {
                spreadMethodCombo.setSelectedIndex(2);
            }

            // The stop table is pointed at the same element, so its rows come from this gradient's
            // stops.
            gradientStopTable.setGradientElement((SVGGradientElement) element);


        } finally {
            refreshing = false;
        }
    }


    /**
     * The id and the four lengths are applied here. Combo values are written by their own handlers.
     */
    public void updateVectorCanvas() {
        // The id is read up front but used only in the no-canvas branch; the canvas branch reads
        // the field again inside fieldActionPerformed.
        String newId = idField.getText();

        if (canvas != null) {
            // Reuses the Enter-key handler, which never reads its event argument, so null is fine;
            // it applies the id and lengths in one undo step and reloads the fields.
            fieldActionPerformed(null);
        } else {
            // Without a canvas only the id is passed on; the length fields are not written on this
            // path.
            updateReferenceElement(newId);
        }

        if (canvas != null) {
            // The selection is refreshed before the whole canvas so the redraw reflects the
            // changed gradient.
            canvas.refreshSelection();
            canvas.refresh();
        }
    }

    /**
     * Update the preview component using new values
     */
    public void updatePreview() {
        // A hidden panel skips the work, so the preview stays stale until the next stop-model
        // change or setSVGElement call while visible.
        if (!isVisible()) {
            return;
        }

        // set the fraction and colors value to the previewComponent
        GradientStopTableModel model = (GradientStopTableModel) gradientStopTable.getModel();

        // Tracks the largest offset so far so that offsets can be forced into ascending order; it
        // starts at 0 because offsets are clamped to 0 through 1.
        float largest = 0f;
        float f;
        float[] fractions = new float[model.getRowCount()];
        Color[] colors = new Color[model.getRowCount()];

        for (int i=0; i<model.getRowCount(); i++) {
            // Column 0 holds the offset as text and column 1 the stop Color, and each row is cast
            // on that assumption.
            String str = (String) model.getValueAt(i,0);

            // A percent is divided by 100 and a plain number is used as is, so "50%" and "0.5"
            // both give 0.5; text that is not a number makes parseFloat throw
            // NumberFormatException out of this method.
            if (str.endsWith("%")) {
                f = Float.parseFloat(str.substring(0,str.length() - 1));
                f /= 100f;

            } else {
                // plain number
                f = Float.parseFloat(str);
            }

            // Clamped to 0 through 1, so "150%" gives 1.5 and becomes 1, and "-0.2" becomes 0.
            if (f > 1f) {
                f = 1f;
            }

            if (f < 0f) {
                f = 0f;
            }

            // An offset below an earlier one is raised to match it: offsets 0.2, 0.7, 0.4 become
            // 0.2, 0.7, 0.7.
            if (f < largest) {
                // the fraction must be ascending
                f = largest;
            }

            largest = Math.max(f, largest);

            fractions[i] = f;
            colors[i] = (Color) model.getValueAt(i,1);
        }

        // 1 selects the linear preview type
        previewComponent.setType(1);
        previewComponent.setFractions(fractions);
        previewComponent.setColors(colors);
        previewComponent.repaint();
    }

    /**
     * Updates the reference element.
     */
    protected void updateReferenceElement(String newId) {
        // Delegates the id change for the current element to SVGGradientUtilities.
        SVGGradientUtilities.updateReferenceElement(element, newId);
    }


    private void gradientStopTableChanged(TableModelEvent evt) {
        updatePreview();
    }

    private void gradientStopButtonActionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equalsIgnoreCase("add")) {
            GradientStopTableModel model = (GradientStopTableModel) gradientStopTable.getModel();
            model.newRow();

        } else if (evt.getActionCommand().equalsIgnoreCase("remove")) {
            // getSelectedRow returns -1 when no row is selected, so remove does nothing then.
            int index = gradientStopTable.getSelectedRow();
            if (index < 0)
                return;

            GradientStopTableModel model = (GradientStopTableModel) gradientStopTable.getModel();
            model.removeRow(index);
        }
    }



    //============ handling value ======================//

    private void fieldActionPerformed(ActionEvent evt) {
        SVGLinearGradientElement elt = (SVGLinearGradientElement) element;

        // While set, refreshProperties returns at once, so no reload happens mid-write; it is
        // cleared in the finally block.
        editing = true;

        // undo manager begin
        DOMUndoManager undoManager = canvas.getUndoManager();
        // Every write below belongs to one named undo step; end is called in the finally block so
        // the step is closed even when a value is rejected.
        undoManager.start("Change Linear Gradient attributes");

        try {
            SVGLength length = elt.getX1().getBaseVal();
            // The writes run in order x1, y1, x2, y2, then id; if, say, y2 is rejected, x1, y1 and
            // x2 are already changed inside the same undo step and the id is not applied.
            length.setValueAsString(x1Field.getText());

            length = elt.getY1().getBaseVal();
            length.setValueAsString(y1Field.getText());

            length = elt.getX2().getBaseVal();
            length.setValueAsString(x2Field.getText());

            length = elt.getY2().getBaseVal();
            length.setValueAsString(y2Field.getText());

            String newId = idField.getText();
            updateReferenceElement(newId);

        } catch (Exception ex) {
            // The finally block still runs after this return: it closes the undo step and reloads
            // the fields, which replaces the rejected text with the value stored on the element.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;

        } finally {
            undoManager.end();
            // editing must be cleared before the reload, or refreshProperties would return at once
            // and the fields would not be refreshed.
            editing = false;

            // and update all other values
            refreshProperties();
        }
    }

    private void gradientUnitsComboItemStateChanged(java.awt.event.ItemEvent evt) {
        // the event is fired twice
        if (evt.getStateChange() == java.awt.event.ItemEvent.DESELECTED) {
            return;
        }

        // A selection made by refreshProperties mirrors the element, so writing it back would add
        // a needless undo step.
        if (refreshing) {
            // ignore it
            return;
        }

        editing = true;

        // undo manager begin
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change Gradient units attributes");

        try {
            String str = (String) gradientUnitsCombo.getSelectedItem();
            // Defaults to objectBoundingBox, and only "userSpaceOnUse", compared without case,
            // selects user space.
            short unitType = SVGUnitTypes.SVG_UNIT_TYPE_OBJECTBOUNDINGBOX;
            if (str.equalsIgnoreCase("userSpaceOnUse")) {
                unitType = SVGUnitTypes.SVG_UNIT_TYPE_USERSPACEONUSE;
            }

            SVGLinearGradientElement elt = (SVGLinearGradientElement) element;
            elt.getGradientUnits().setBaseVal(unitType);

            String newId = idField.getText();
            // The id field's current text is applied along with the unit, so an id typed without
            // pressing Enter is committed here too.
            updateReferenceElement(newId);

        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;

        } finally {
            undoManager.end();
            editing = false;

            // and update all other values
            refreshProperties();
        }
    }

    private void spreadMethodComboItemStateChanged(java.awt.event.ItemEvent evt) {
        // the event is fired twice
        if (evt.getStateChange() == java.awt.event.ItemEvent.DESELECTED) {
            return;
        }

        if (refreshing) {
            // ignore it
            return;
        }

        editing = true;

        // undo manager begin
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change Gradient Spread Method attributes");

        try {
            String str = (String) spreadMethodCombo.getSelectedItem();
            // Holds a spread method despite its name; "pad" and any string not matched below give
            // PAD.
            short unitType = SVGGradientElement.SVG_SPREADMETHOD_PAD;
            if (str.equalsIgnoreCase("reflect")) {
                unitType = SVGGradientElement.SVG_SPREADMETHOD_REFLECT;

            } else if (str.equalsIgnoreCase("repeat")) {
                unitType = SVGGradientElement.SVG_SPREADMETHOD_REPEAT;
            }

            SVGLinearGradientElement elt = (SVGLinearGradientElement) element;
            elt.getSpreadMethod().setBaseVal(unitType);

            String newId = idField.getText();
            // As with the units combo, pending id text is applied in the same undo step.
            updateReferenceElement(newId);

        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;

        } finally {
            undoManager.end();
            editing = false;

            // and update all other values
            refreshProperties();
        }
    }


    // ============== Variables declaration ==================== //
    private javax.swing.JButton addGradientStopButton;
    private javax.swing.JPanel buttonPane;
    private javax.swing.JPanel gradientStopPane;
    private javax.swing.JScrollPane gradientStopScrollPane;
    private javax.swing.JComboBox gradientUnitsCombo;
    private javax.swing.JTextField idField;
    private javax.swing.JPanel previewPane;
    private javax.swing.JButton removeGradientStopButton;
    private javax.swing.JComboBox spreadMethodCombo;
    private javax.swing.JTextField x1Field;
    private javax.swing.JTextField x2Field;
    private javax.swing.JTextField y1Field;
    private javax.swing.JTextField y2Field;

    // ============== Variables declaration ==================== //

    private GradientStopTable gradientStopTable;
    private DefaultPreviewComponent previewComponent;
    /**
     * True while a handler writes to the element; refreshProperties checks it and skips reloading.
     */
    private boolean editing;
    /**
     * True while refreshProperties loads the widgets; the combo handlers check it and skip writing
     * back.
     */
    private boolean refreshing;



}
