package renmevan.sketsa.windows.defs.gradient;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import org.openide.util.NbBundle;
import org.w3c.dom.svg.SVGGradientElement;

/**
 * Table of the stops of a gradient: offset, colour and opacity. It keeps one
 * GradientStopTableModel for its whole life, since the gradient panels listen to that instance.
 * The colour column shows a swatch and is edited with a colour chooser; rejected values are
 * reported in a dialog and leave the stop unchanged.
 */
public class GradientStopTable extends JTable {

    /**
     * Creates a table with an empty GradientStopTableModel.
     */
    public GradientStopTable() {
        super(new GradientStopTableModel());
        // Only one stop is selected at a time.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The model reads row 0 for every column class, so the colour column gets its own
        // renderer and editor instead of class based defaults.
        getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                // Called after the selection colours are set, so the swatch wins.
                setBackground((Color) value);
            }
        });
        // The colour column is edited through the chooser dialog, not by typing into the cell.
        getColumnModel().getColumn(1).setCellEditor(new ColorCellEditor());
    }

    /**
     * Shows the stops of the given gradient; null is ignored.
     * @param element the gradient element
     */
    public void setGradientElement(SVGGradientElement element) {
        // A null element leaves the stops of the previous gradient on show.
        if (element != null) {
            ((GradientStopTableModel) getModel()).setGradientElement(element);
        }
    }

    /**
     * Writes the value to the stop; a value the model rejects is reported instead of thrown.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        try {
            // Edits from the colour editor also come through here, so a colour the model rejects
            // is reported in the same way.
            super.setValueAt(value, row, column);
        } catch (RuntimeException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(),
                    NbBundle.getMessage(GradientStopTable.class, "MSG_ValueError.Title"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Colour editor: a double click opens a colour chooser; OK stores the colour, Cancel keeps
     * the old one.
     */
    private class ColorCellEditor extends AbstractCellEditor implements TableCellEditor {
        private Color color;
        private JLabel swatch = new JLabel();

        /**
         * A JLabel paints no background unless it is opaque, so the swatch would stay blank
         * without this.
         */
        public ColorCellEditor() {
            swatch.setOpaque(true);
        }

        @Override
        public boolean isCellEditable(EventObject evt) {
            // Keyboard and programmatic starts are always accepted; a single click only selects
            // the row.
            return !(evt instanceof MouseEvent) || ((MouseEvent) evt).getClickCount() >= 2;
        }

        public Object getCellEditorValue() {
            return color;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The old colour is shown in the cell and preselected in the chooser.
            color = (Color) value;
            swatch.setBackground(color);
            // The dialog is opened after the table has installed the editor.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The chooser is modal, so this blocks until the user closes it; it returns
                    // null for Cancel or for closing the window.
                    Color c = JColorChooser.showDialog(GradientStopTable.this,
                            NbBundle.getMessage(GradientStopTable.class, "CTL_StopColor.Title"), color);
                    if (c == null) {
                        // The editor value is never read, so the stop keeps its colour.
                        cancelCellEditing();
                    } else {
                        color = c;
                        // The table then passes this colour to setValueAt, where a rejected value
                        // becomes a dialog.
                        stopCellEditing();
                    }
                }
            });
            // The cell shows the old colour while the chooser is open.
            return swatch;
        }
    }
}
