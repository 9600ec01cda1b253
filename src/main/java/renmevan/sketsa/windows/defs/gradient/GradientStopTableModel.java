package renmevan.sketsa.windows.defs.gradient;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;

import org.apache.batik.util.SVGConstants;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGColor;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGGradientElement;
import org.w3c.dom.svg.SVGStopElement;

/**
 * Table Model for Gradient Stop
 */
public class GradientStopTableModel extends AbstractTableModel {
    private String[] columnNames = {
        "offset",
        "color",
        "opacity"
    };
    
    private List<SVGStopElement> data = new ArrayList<SVGStopElement>();
    private SVGGradientElement element;
    /**
     * Kept in step with data by newRow, removeRow and refresh; each stop's computed style is
     * fetched once, when the stop is added.
     */
    private Map<SVGStopElement, CSSStyleDeclaration> computedStyleMap = new HashMap<SVGStopElement, CSSStyleDeclaration>();
    
    /**
     * Creates default GradientStopTableModel
     */
    public GradientStopTableModel() {
    }

    
    /**
     * Returns the column name at 'col' index
     * @param col the column index
     * @return the column name
     */
    public String getColumnName(int col) {
        return columnNames[col];
    }

    /**
     * Returns column length
     * @return the column length
     */
    public int getColumnCount() { 
        return columnNames.length; 
    }

    /**
     * Returns the Value Class at the given column index
     * @param c the column index
     * @return the class
     */
    public Class getColumnClass(int c) {
        // The class comes from the first row: String, Color and String for the three columns.
        return getValueAt(0, c).getClass();
    }

    /**
     * Returns the row count
     * @return the row count
     */
    public int getRowCount() {
        return data.size();
    }

    /**
     * Returns the value at (row, col) index
     * @param row the row index
     * @param col the column index
     * @return the value at (row, col)
     */
    public Object getValueAt(int row, int col) {
        SVGStopElement elt = data.get(row);
        CSSStyleDeclaration computedStyle = computedStyleMap.get(elt);

        Object obj = null;
        if (col == 0) {
            // Returned as the raw attribute text, such as "50%" or "0.5", not as a number.
            obj = elt.getAttributeNS(null, SVGConstants.SVG_OFFSET_ATTRIBUTE);
        } else if (col == 1) {
            // Black is used when the stop color is neither an RGB value nor currentColor.
            Color color = Color.BLACK;
            SVGColor svgColor = 
                (SVGColor) computedStyle.getPropertyCSSValue(
                    SVGConstants.CSS_STOP_COLOR_PROPERTY);
            if (svgColor.getColorType() == SVGColor.SVG_COLORTYPE_RGBCOLOR) {
                color = ColorConvertion.getColor(svgColor);
            } else if (svgColor.getColorType() == SVGColor.SVG_COLORTYPE_CURRENTCOLOR) {
                // svgColor can return the literal value like 'currentColor'
                color = ColorConvertion.getColor(svgColor.getCssText());
            }
            obj = (Color) color;   
        } else if (col == 2) {
            obj = computedStyle.getPropertyValue("stop-opacity");
        }
        return obj;        
    }

    public void setValueAt(Object value, int row, int col) {
        SVGStopElement elt = data.get(row);
        if (col == 0) {
            String str = (String) value;
            // Validation runs before the DOM is touched, so a rejected value leaves the stop
            // unchanged and fires no event.
            validateOffset(str);
            elt.setAttributeNS(null, 
                    SVGConstants.SVG_OFFSET_ATTRIBUTE, str);
        } else if (col == 1) {
            Color color = (Color) value;
            DOMUtilities.updateProperty(elt, null, 
                     SVGConstants.CSS_STOP_COLOR_PROPERTY, 
                     ColorConvertion.toHexString(color));
        } else if (col == 2) {
            String str = (String) value;
            validateOpacity(str);
            DOMUtilities.updateProperty(elt, null, 
                    "stop-opacity", str);
        } else {
            throw new RuntimeException("Invalid column");
        }
        fireTableCellUpdated(row, col);
    }
    
    /**
     * Create the new row with default data
     */
    public void newRow() {
        // Taken before the add, so it equals the index of the new last row.
        int index = data.size();
        
        String ns = SVGConstants.SVG_NAMESPACE_URI;
        SVGDocument svgDocument = (SVGDocument) element.getOwnerDocument();            
        SVGStopElement stopElement = 
            (SVGStopElement) svgDocument.createElementNS(ns, SVGConstants.SVG_STOP_TAG);
        // A new stop defaults to offset 100%, black and opacity 1, and goes after all existing
        // stops.
        stopElement.setAttributeNS(null, 
                SVGConstants.SVG_OFFSET_ATTRIBUTE, "100%");
        DOMUtilities.updateProperty(stopElement, null, 
                 SVGConstants.CSS_STOP_COLOR_PROPERTY, 
                 ColorConvertion.toHexString(Color.BLACK));
        DOMUtilities.updateProperty(stopElement, null, 
                    "stop-opacity", "1");
        
        element.appendChild(stopElement);
        data.add(stopElement);
        
        ViewCSS viewCSS = (ViewCSS) stopElement.getOwnerDocument().getDocumentElement();
        computedStyleMap.put(stopElement, viewCSS.getComputedStyle(stopElement, null));
        
        
        fireTableRowsInserted(index, index);
    }

    /**
     * Remove the row
     * @param index the row index
     */
    public void removeRow(int index) {
        // The node is kept so its computed style entry can still be removed after the list entry
        // is gone.
        Node node = data.get(index);
        element.removeChild(node);
        data.remove(index);
        computedStyleMap.remove(node);
        fireTableRowsDeleted(index, index);
    }  

    
    /**
     * Validate Offset as defined on the specification by checking <percentage>
     * value is between 0-100% and <number> value between 0-1
     * @param text the offset text
     */
    protected void validateOffset(String text) {
        // string must end either with % or digit
        String errorMsg = "For <percentage> value must be between 0-100%.\n"
                        +"For <number> value must be between 0-1";
        float f;
        // "50%" passes and "150%" fails; "%" alone or a non-numeric body throws
        // NumberFormatException from parseFloat.
        if (text.endsWith("%")) {
            String str = text.substring(0, text.length()-1);
            f = Float.parseFloat(str);
            if (f < 0 || f > 100) {
                // throw error
                throw new RuntimeException(errorMsg);
            }
        } else {
            // The last-digit check rejects text that parseFloat would accept, such as "0.5f" or
            // "1d"; an empty string throws StringIndexOutOfBoundsException here.
            if (Character.isDigit(text.charAt(text.length()-1))) {
                f = Float.parseFloat(text);
                if (f < 0 || f > 1) {
                    // throw error
                    throw new RuntimeException(errorMsg);
                }
            } else {
                // throw error
                throw new RuntimeException(errorMsg);
            }
        }

    }    
    
    /**
     * Validate the opacity value, must be between 0-1
     * @param text the opacity text
     */
    protected void validateOpacity(String text) {
        String errorMsg = "Value must be between 0-1";
        // Unlike offset, no percentage form is accepted: "0.5" passes, while "50%" and "1.5" fail.
        if (Character.isDigit(text.charAt(text.length()-1))) {
            float f = Float.parseFloat(text);
            if (f < 0 || f > 1) {
                // throw error
                throw new RuntimeException(errorMsg);
            }
        } else {
            // throw error
            throw new RuntimeException(errorMsg);
        }
    }
    
    /**
     * Returns true if it is editable at the specified cell
     * @param row the row index
     * @param col the column index
     */
    public boolean isCellEditable(int row, int col)
      { return true; }

    /**
     * Set the Gradient Element that is held by this table model
     * @param element the gradient element
     */
    public void setGradientElement(SVGGradientElement element) {
        this.element = element;
        // The element must not be null, since refresh reads its owner document.
        refresh();
    }

    /**
     * Returns the current gradient element
     * @return the gradient element
     */
    public SVGGradientElement getGradientElement() {
        return element;
    }
    
    /**
     * Refreshing the table data
     */
    public void refresh() {
        data.clear();
        computedStyleMap.clear();
        ViewCSS viewCSS = (ViewCSS) element.getOwnerDocument().getDocumentElement();

        // Matches stop elements at any depth under the gradient, in document order, which sets the
        // row order.
        NodeList nodeList = element.getElementsByTagName(SVGConstants.SVG_STOP_TAG);
        for(int i = 0; i < nodeList.getLength(); i++) {
            SVGStopElement elt = (SVGStopElement) nodeList.item(i);
            data.add(elt);
            computedStyleMap.put(elt, viewCSS.getComputedStyle(elt, null));
        }
        this.fireTableDataChanged();
    }   
}
