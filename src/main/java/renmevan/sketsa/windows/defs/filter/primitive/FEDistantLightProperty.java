/*
 * Edits the two angles of a distant light source, azimuth and elevation, through two text fields.
 * Pressing Enter in either field runs fieldActionPerformed, which validates both values and writes
 * them to the element inside one undo step. It then calls refreshProperties, so the fields show
 * what the DOM now holds. The editing and refreshing flags keep the two directions apart: a
 * refresh is skipped while an edit runs, and an edit is skipped while a refresh fills the fields.
 */
package renmevan.sketsa.windows.defs.filter.primitive;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGFEDistantLightElement;

/**
 * Property panel for an feDistantLight element. It edits the azimuth and elevation of the light
 * direction and writes changes back in one undo step.
 */
public class FEDistantLightProperty extends AbstractFilterPrimitiveProperty {

    /** always check this before updating the DOM to avoid unnecessary update */
    private boolean editing = false;
    /** always check this before updating the DOM to avoid unnecessary GUI update */
    private boolean refreshing = false;
    /**
     * Both fields share one handler, so pressing Enter in either one writes both attributes.
     */
    protected JTextField azimuthField;
    protected JTextField elevationField;

    /** Creates new form FEDistantLightProperty */
    public FEDistantLightProperty() {
        initComponents();
        initEventHandler();
    }

    /**
     * The grid has two columns: labels sit in column 0, and the fields in column 1 stretch with
     * the panel width through weightx.
     */
    private void initComponents() {
        JLabel azimuthLabel = new JLabel();
        JLabel elevationLabel = new JLabel();
        azimuthField = new JTextField();
        elevationField = new JTextField();

        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setLayout(new GridBagLayout());

        azimuthLabel.setText("azimuth");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        add(azimuthLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(azimuthField, gridBagConstraints);

        elevationLabel.setText("elevation");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // The top inset of 6 spaces the second row below the first.
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(elevationLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(elevationField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The filler row absorbs extra height so the two rows stay at the top.
        gridBagConstraints.weighty = 1.0;
        add(new JPanel(), gridBagConstraints);
    }

    private void initEventHandler() {
        ActionListener fieldActionHandler = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fieldActionPerformed(e);
            }
        };
        azimuthField.addActionListener(fieldActionHandler);
        elevationField.addActionListener(fieldActionHandler);
    }

    /**
     * Refresh feDistantLight properties to match SVG properties
     */
    public void refreshProperties() {
        if (element == null) {
            return;
        }
        // An edit in progress is not refreshed midway; fieldActionPerformed clears editing before
        // it makes its own final refresh.
        if (editing) {
            return;
        }
        refreshing = true;
        try {
            SVGFEDistantLightElement elt = (SVGFEDistantLightElement) element;
            // Base values are shown through Float.toString, so an azimuth of 45 appears as "45.0".
            azimuthField.setText(Float.toString(elt.getAzimuth().getBaseVal()));
            elevationField.setText(Float.toString(elt.getElevation().getBaseVal()));
        } finally {
            refreshing = false;
        }
    }

    /**
     * Writes azimuth and elevation in that order; a value equal to "0" removes the attribute.
     */
    private void fieldActionPerformed(ActionEvent e) {
        if (refreshing) {
            return;
        }
        // The cast requires element to be an SVGFEDistantLightElement; any other type throws
        // before the undo step starts.
        SVGFEDistantLightElement elt = (SVGFEDistantLightElement) element;

        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        // Every attribute change made until end() is grouped under this label, so one undo reverts
        // both angles together.
        undoManager.start("Change feDistantLight properties");
        try {
            String[] attrNames = { "azimuth", "elevation" };
            JTextField[] fields = { azimuthField, elevationField };
            // Fields are handled in array order, so if elevation fails validation, azimuth has
            // already been written within the same undo step.
            for (int i = 0; i < attrNames.length; i++) {
                String text = fields[i].getText().trim();
                DataTypeUtilities.validateNumber(text);
                if (!DataTypeUtilities.identicalLength(text, "0")) {
                    elt.setAttributeNS(null, attrNames[i], text);
                } else {
                    elt.removeAttributeNS(null, attrNames[i]);
                }
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            // The return still runs the finally block, so the undo step is closed and the fields
            // are reloaded on failure too.
            return;
        } finally {
            undoManager.end();
            editing = false;
            // Reloading after editing is cleared replaces rejected text with the stored values and
            // reformats accepted text, so "30" becomes "30.0".
            refreshProperties();
        }
    }
}
