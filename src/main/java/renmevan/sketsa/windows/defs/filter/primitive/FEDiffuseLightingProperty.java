package renmevan.sketsa.windows.defs.filter.primitive;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;
import renmevan.sketsa.util.DataTypeUtilities;
import renmevan.swing.button.ColorChooserButton;

import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGColor;
import org.w3c.dom.svg.SVGFEDiffuseLightingElement;
import org.w3c.dom.svg.SVGStylable;

/**
 * Property panel for an feDiffuseLighting filter primitive. It shows the x, y, width, height, in,
 * result, surfaceScale, diffuseConstant and lighting-color of the element and writes edits back
 * to the DOM inside one undo step. The light source is a child added from the filter editor.
 */
public class FEDiffuseLightingProperty extends AbstractFilterPrimitiveProperty {

    /** always check this before updating the DOM to avoid unnecessary update */
    private boolean editing = false;
    /** always check this before updating the DOM to avoid unnecessary GUI update */
    private boolean refreshing = false;

    protected JTextField xField;
    protected JTextField yField;
    protected JTextField wField;
    protected JTextField hField;
    private JComboBox inCombo;
    protected JTextField resultField;
    private JTextField surfaceScaleField;
    private JTextField diffuseConstantField;
    private JButton colorButton;

    /** Creates new form FEDiffuseLightingProperty */
    public FEDiffuseLightingProperty() {
        initComponents();
        initEventHandler();
    }

    private void initComponents() {
        xField = new JTextField();
        yField = new JTextField();
        wField = new JTextField();
        hField = new JTextField();
        inCombo = new JComboBox();
        resultField = new JTextField();
        surfaceScaleField = new JTextField();
        diffuseConstantField = new JTextField();
        // Held as a JButton, so colour access needs the casts to ColorChooserButton below.
        colorButton = new ColorChooserButton();
        JPanel lightingPanel = new JPanel();

        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setLayout(new GridBagLayout());
        addRow(this, 0, "x", xField);
        addRow(this, 1, "y", yField);
        addRow(this, 2, "width", wField);
        addRow(this, 3, "height", hField);
        // Editable, so another primitive's result name can be typed in.
        inCombo.setEditable(true);
        inCombo.setModel(new DefaultComboBoxModel(new String[] { "SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint" }));
        addRow(this, 4, "in", inCombo);
        addRow(this, 5, "result", resultField);

        lightingPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Diffuse Lighting"), BorderFactory.createEmptyBorder(0, 6, 6, 6)));
        lightingPanel.setLayout(new GridBagLayout());
        colorButton.setText(" ");
        colorButton.setFocusPainted(false);
        // These are rows 0 to 2 of the lighting panel, which itself spans row 6 of this panel.
        addRow(lightingPanel, 0, "lighting color", colorButton);
        addRow(lightingPanel, 1, "surface scale", surfaceScaleField);
        addRow(lightingPanel, 2, "diffuse constant", diffuseConstantField);
        addSpan(this, 6, lightingPanel, 0.0);
        // The filler row takes the extra height, so the rows above stay packed at the top.
        addSpan(this, 7, new JPanel(), 1.0);
    }

    private void initEventHandler() {
        ActionListener fieldActionHandler = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateDOM();
            }
        };
        xField.addActionListener(fieldActionHandler);
        yField.addActionListener(fieldActionHandler);
        wField.addActionListener(fieldActionHandler);
        hField.addActionListener(fieldActionHandler);
        resultField.addActionListener(fieldActionHandler);
        surfaceScaleField.addActionListener(fieldActionHandler);
        diffuseConstantField.addActionListener(fieldActionHandler);

        inCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Only SELECTED is handled, so one change writes the DOM once.
                if (evt.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }
                updateDOM();
            }
        });

        // The button fires only after a colour was picked in its dialog.
        colorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateDOMColorProperty();
            }
        });
    }

    /**
     * Refresh feDiffuseLighting properties to match SVG properties
     */
    public void refreshProperties() {
        if (element == null) {
            return;
        }
        if (editing) {
            return;
        }
        // Setting the in combo fires an item event. This flag makes updateDOM ignore it, so
        // loading values never writes back to the DOM.
        refreshing = true;
        try {
            // The element is assumed to be an feDiffuseLighting; any other type fails this cast.
            SVGFEDiffuseLightingElement elt = (SVGFEDiffuseLightingElement) element;
            xField.setText(elt.getX().getBaseVal().getValueAsString());
            yField.setText(elt.getY().getBaseVal().getValueAsString());
            wField.setText(elt.getWidth().getBaseVal().getValueAsString());
            hField.setText(elt.getHeight().getBaseVal().getValueAsString());
            resultField.setText(elt.getResult().getBaseVal());
            // The combo is editable, so a result name not in the list is still selected and shown.
            inCombo.setSelectedItem(elt.getIn1().getBaseVal());

            surfaceScaleField.setText(Float.toString(elt.getSurfaceScale().getBaseVal()));
            diffuseConstantField.setText(Float.toString(elt.getDiffuseConstant().getBaseVal()));

            // The computed style also shows an inherited or default lighting-color.
            ViewCSS viewCSS = (ViewCSS) element.getOwnerDocument().getDocumentElement();
            SVGColor svgColor = (SVGColor) viewCSS.getComputedStyle(element, null).getPropertyCSSValue("lighting-color");
            ((ColorChooserButton) colorButton).setColor(ColorConvertion.getColor(svgColor));
        } finally {
            refreshing = false;
        }
    }

    /**
     * Writes every field to the element in order: x, y, width, height, result, in, surfaceScale,
     * diffuseConstant.
     */
    private void updateDOM() {
        if (refreshing) {
            return;
        }
        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        // Every write below lands in one undo step. end runs in finally, so the step is closed
        // even when a value is rejected.
        undoManager.start("Change feDiffuseLighting properties");
        try {
            // A rejected value stops the writes at that point. Attributes written before it stay
            // in the DOM and in this undo step.
            setSubregion(xField.getText().trim(), yField.getText().trim(), wField.getText().trim(),
                    hField.getText().trim());

            setOrRemove("result", resultField.getText().trim(), null);
            setOrRemove("in", inCombo.getSelectedItem().toString().trim(), null);

            String text = surfaceScaleField.getText().trim();
            // Checked before writing, so text such as "abc" never reaches surfaceScale. result and
            // in are already written by then.
            DataTypeUtilities.validateNumber(text);
            setOrRemove("surfaceScale", text, "1");
            text = diffuseConstantField.getText().trim();
            // Zero passes; only values below zero, such as "-0.5", are rejected. By then result,
            // in and surfaceScale are already written in this step.
            if (DataTypeUtilities.validateNumber(text).floatValue() < 0) {
                throw new RuntimeException("A negative diffuse constant value is an error.");
            }
            setOrRemove("diffuseConstant", text, "1");
        } catch (Exception ex) {
            // The dialog is modal, so the fields are reloaded only after it is closed.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            undoManager.end();
            editing = false;
            // Reloads every field, which also replaces rejected text with the stored values.
            refreshProperties();
        }
    }

    /**
     * Writes the picked colour as the lighting-color property, in its own undo step.
     */
    private void updateDOMColorProperty() {
        // A colour set by the refresh is ignored here, so loading the computed colour never writes
        // it back as a property.
        if (refreshing) {
            return;
        }
        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        // This is a separate undo step from updateDOM under the same name, so undoing a colour
        // change leaves the other edits in place.
        undoManager.start("Change feDiffuseLighting properties");
        try {
            Color color = ((ColorChooserButton) colorButton).getColor();
            // The colour is written as a hex string on the element's style, for the lighting-color
            // property only.
            DOMUtilities.updateProperty((SVGStylable) element, null, "lighting-color", ColorConvertion.toHexString(color));
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            undoManager.end();
            editing = false;
            // Reading back through the computed style shows the colour as the document now
            // resolves it.
            refreshProperties();
        }
    }
}
