package renmevan.sketsa.windows.defs.filter.primitive;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGElement;

/**
 * Base panel that holds the canvas and the filter primitive element being edited.
 */
public abstract class AbstractFilterPrimitiveProperty extends JPanel implements FilterPrimitiveProperty {

    protected SVGElement element;
    protected VectorCanvas canvas;

    @Override
    public void setSVGElement(VectorCanvas canvas, SVGElement element) {
        this.canvas = canvas;
        this.element = element;
        // The panel fields are reloaded from the new element straight away.
        refreshProperties();
    }

    @Deprecated
    public void refreshProperty() {
       refreshProperties();
    }

    /**
     * Adds a label and a component in the given grid row.
     */
    protected static void addRow(JPanel panel, int row, String label, JComponent comp) {
        int top = (row == 0) ? 0 : 6;
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(top, 0, 0, 6);
        panel.add(new JLabel(label), gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(top, 0, 0, 0);
        panel.add(comp, gridBagConstraints);
    }

    /**
     * Writes the value, or removes the attribute when it equals the default; with a null default
     * an empty value removes it.
     * @throws ParseException if there is a default and the value is not a length
     */
    protected void setOrRemove(String attrName, String text, String defaultStr) throws ParseException {
        boolean isDefault = (defaultStr == null) ? (text.length() == 0)
                : (text.equals(defaultStr) || DataTypeUtilities.identicalLength(text, defaultStr));
        if (isDefault) {
            element.removeAttributeNS(null, attrName);
        } else {
            element.setAttributeNS(null, attrName, text);
        }
    }

    /**
     * Writes a keyword, or removes the attribute when it is the default keyword.
     */
    protected void setOrRemoveKeyword(String attrName, String keyword, String defaultStr) throws ParseException {
        setOrRemove(attrName, keyword.equals(defaultStr) ? "" : keyword, null);
    }

    /**
     * Writes the x, y, width and height of the primitive subregion, each removed when it is the
     * default; a negative width or height is an error.
     */
    protected void setSubregion(String x, String y, String width, String height) throws ParseException {
        setOrRemove("x", x, "0%");
        setOrRemove("y", y, "0%");
        if (DataTypeUtilities.validateLength(width).floatValue() < 0) {
            throw new RuntimeException("A negative width value is an error.");
        }
        setOrRemove("width", width, "100%");
        if (DataTypeUtilities.validateLength(height).floatValue() < 0) {
            throw new RuntimeException("A negative height value is an error.");
        }
        setOrRemove("height", height, "100%");
    }

    /**
     * Adds a component spanning both columns; weighty 1 makes it take the extra height.
     */
    protected static void addSpan(JPanel panel, int row, JComponent comp, double weighty) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = weighty;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        panel.add(comp, gridBagConstraints);
    }
}
