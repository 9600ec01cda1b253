package renmevan.sketsa.windows.textstyle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.event.CanvasSelectionAdapter;
import renmevan.sketsa.canvas.event.CanvasSelectionEvent;
import renmevan.sketsa.canvas.event.CanvasSelectionListener;
import renmevan.sketsa.canvas.text.TextCaret;
import renmevan.sketsa.canvas.text.TextEditor;
import renmevan.sketsa.options.FontSetOptions;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DOMUtilities;
import renmevan.sketsa.util.DataTypeUtilities;

import org.openide.util.NbBundle;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGTextContentElement;

/**
 * The text style panel: font family (offered from the font sets), size, weight, style, anchor and
 * decoration of the selected text. While text is edited on the canvas with a range selected,
 * changes apply to that range only; otherwise to every selected text content element.
 */
public class TextStyleProperties extends JPanel {

    /**
     * PROPERTIES, LABELS and ITEMS share indexes. Family 0, size 1 and weight 2 are also used by
     * number in computedValue, changeProperty and setEditable.
     */
    private static final String[] PROPERTIES = {"font-family", "font-size", "font-weight",
        "font-style", "text-anchor", "text-decoration"};
    private static final String[] LABELS = {"CTL_FontFamily.Text", "CTL_FontSize.Text",
        "CTL_FontWeight.Text", "CTL_FontStyle.Text", "CTL_TextAnchor.Text", "CTL_TextDecoration.Text"};
    /**
     * The family list starts empty; loadFontSets fills it from the font sets.
     */
    private static final String[][] ITEMS = {{},
        {"8", "9", "10", "11", "12", "14", "16", "18", "20", "24", "28", "32", "36", "48", "72"},
        {"normal", "bold", "100", "200", "300", "500", "600", "800", "900"},
        {"normal", "italic", "oblique"}, {"start", "middle", "end"},
        {"none", "underline", "overline", "line-through"}};

    private VectorCanvas canvas;
    private final JComboBox[] combos = new JComboBox[PROPERTIES.length];
    /**
     * refreshing mutes the combo listener while the panel sets values itself. editing stops
     * selection events during a write from reloading mid-edit.
     */
    private boolean refreshing;
    private boolean editing;
    /**
     * Only selection changes matter here; the adapter ignores the other events.
     */
    private final CanvasSelectionListener selectionListener = new CanvasSelectionAdapter() {
        @Override
        public void valueChanged(CanvasSelectionEvent evt) {
            refresh();
        }
    };

    /**
     * Creates the panel, with the font families of the stored font sets.
     */
    public TextStyleProperties() {
        JPanel mainPane = new JPanel(new GridBagLayout());
        mainPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        ActionListener comboListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // an edited combo also fires "comboBoxEdited"; only a changed value is written
                if (!refreshing && "comboBoxChanged".equals(evt.getActionCommand())) {
                    changeProperty((JComboBox) evt.getSource());
                }
            }
        };
        for (int i = 0; i < PROPERTIES.length; i++) {
            combos[i] = new JComboBox(ITEMS[i]);
            // family and size accept typed values
            combos[i].setEditable(i < 2);
            combos[i].addActionListener(comboListener);
            gbc.gridy = i;
            gbc.gridx = 0;
            gbc.weightx = 0;
            mainPane.add(new JLabel(NbBundle.getMessage(TextStyleProperties.class, LABELS[i])), gbc);
            gbc.gridx = 1;
            gbc.weightx = 1;
            mainPane.add(combos[i], gbc);
        }
        JButton fontSetButton = new JButton("...");
        fontSetButton.setToolTipText(NbBundle.getMessage(TextStyleProperties.class, "CTL_EditFontSets.Tooltip"));
        fontSetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editFontSets();
            }
        });
        gbc.gridy = 0;
        gbc.gridx = 2;
        gbc.weightx = 0;
        mainPane.add(fontSetButton, gbc);
        setLayout(new BorderLayout());
        add(mainPane, BorderLayout.NORTH);
        // Font sets are loaded before refresh so the family combo has items to match.
        loadFontSets();
        refresh();
    }

    /**
     * Sets the canvas whose selected text this panel edits; the panel follows its selection.
     * @param canvas the VectorCanvas, or <code>null</code> for none
     */
    public void setVectorCanvas(VectorCanvas canvas) {
        // The same canvas again would register the listener twice.
        if (this.canvas == canvas) {
            return;
        }
        if (this.canvas != null) {
            this.canvas.getCanvasSelection().removeSelectionListener(selectionListener);
        }
        this.canvas = canvas;
        if (canvas != null) {
            canvas.getCanvasSelection().addSelectionListener(selectionListener);
        }
        refresh();
    }

    // fills the family combo with the font sets, each one a CSS font-family list
    private void loadFontSets() {
        refreshing = true;
        try {
            // The current family is kept across the reload; refreshing stops removeAllItems and
            // addItem from writing it.
            Object selected = combos[0].getSelectedItem();
            combos[0].removeAllItems();
            for (List<String> set : FontSetOptions.getInstance().getFontSetList()) {
                combos[0].addItem(join(set));
            }
            combos[0].setSelectedItem(selected);
        } finally {
            refreshing = false;
        }
    }

    private static String join(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            // ["Arial", "sans-serif"] gives "Arial, sans-serif"; an empty list gives "".
            sb.append(sb.length() > 0 ? ", " : "").append(s);
        }
        return sb.toString();
    }

    private void editFontSets() {
        // Families are reloaded only when the dialog ends with OK.
        if (FontChooserPane.showDialog(this, FontSetOptions.getInstance().getFontSetList(), true) == JOptionPane.OK_OPTION) {
            loadFontSets();
        }
    }

    private List<SVGTextContentElement> getTextElements() {
        List<SVGTextContentElement> list = new ArrayList<SVGTextContentElement>();
        // A null selection list gives an empty list, not an error.
        if (canvas != null && canvas.getCanvasSelection().getSelectionList() != null) {
            for (SVGElement element : canvas.getCanvasSelection().getSelectionList()) {
                if (element instanceof SVGTextContentElement) {
                    list.add((SVGTextContentElement) element);
                }
            }
        }
        return list;
    }

    // the computed value in the form the combos offer; "" when it can not be read
    private static String computedValue(SVGTextContentElement element, int property) {
        // The document element is cast to ViewCSS to reach the computed style.
        ViewCSS viewCSS = (ViewCSS) element.getOwnerDocument().getDocumentElement();
        CSSStyleDeclaration style = viewCSS.getComputedStyle(element, null);
        String value = style.getPropertyValue(PROPERTIES[property]);
        if (property == 0) {
            // "Times New Roman",serif becomes Times New Roman, serif
            List<String> families = new ArrayList<String>();
            for (String family : value.split(",")) {
                families.add(family.replace("\"", "").replace("'", "").trim());
            }
            value = join(families);
        } else if (property == 2) {
            // The computed "400" shows as normal and "700" as bold, matching the combo items;
            // other weights pass unchanged.
            value = "400".equals(value) ? "normal" : "700".equals(value) ? "bold" : value;
        }
        return value;
    }

    /**
     * Shows the style of the selected text; values that differ among the elements are blank.
     */
    private void refresh() {
        if (editing) {
            return;
        }
        refreshing = true;
        try {
            List<SVGTextContentElement> list = getTextElements();
            for (int i = 0; i < PROPERTIES.length; i++) {
                String value = null;
                // With no elements the value stays null. The first element that differs blanks the
                // value and ends the loop.
                for (int j = 0; j < list.size(); j++) {
                    String v = computedValue(list.get(j), i);
                    if (j > 0 && !v.equals(value)) {
                        value = null;
                        break;
                    }
                    value = v;
                }
                // a value missing from a fixed list leaves no item selected
                combos[i].setSelectedIndex(-1);
                combos[i].setSelectedItem(value);
                // Disabled when no text element is selected.
                combos[i].setEnabled(!list.isEmpty());
            }
        } finally {
            refreshing = false;
        }
    }

    /**
     * Writes the combo's value (blank removes the property) to the selected range of the edited
     * text, or else to every selected text content element in one undo step.
     */
    private void changeProperty(JComboBox combo) {
        // The source combo's index tells which property it edits.
        int property = Arrays.asList(combos).indexOf(combo);
        String name = PROPERTIES[property];
        Object item = combo.getSelectedItem();
        // "  12 " becomes "12"; blank text becomes null, which removes the property.
        String value = item == null || item.toString().trim().length() == 0 ? null : item.toString().trim();
        editing = true;
        try {
            // The size is checked as a length before anything is written; a refusal reaches the
            // message dialog.
            if (property == 1 && value != null) {
                DataTypeUtilities.validateLength(value);
            }
            // Combos are enabled only while text elements are selected, and that needs a canvas.
            TextEditor editor = canvas.getTextEditor();
            TextCaret caret = editor.getCaret();
            // Dot 10 and mark 4 give offset 4 and length 6; equal values mean no range, so whole
            // elements are changed.
            if (editor.isEditable() && caret.getDot() != caret.getMark()) {
                // opens its own undo step and selects the range again
                editor.getDocument().setCharacterAttributes(Math.min(caret.getDot(), caret.getMark()),
                        Math.abs(caret.getDot() - caret.getMark()), Collections.singletonMap(name, value));
            } else {
                DOMUndoManager undoManager = canvas.getUndoManager();
                // All selected elements change in one undo step.
                undoManager.start("Change Text Attribute");
                try {
                    for (SVGTextContentElement element : getTextElements()) {
                        DOMUtilities.updateProperty(element, null, name, value);
                    }
                } finally {
                    undoManager.end();
                }
                canvas.refresh();
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(),
                    NbBundle.getMessage(TextStyleProperties.class, "MSG_ValueError.Title"), JOptionPane.ERROR_MESSAGE);
        } finally {
            // Cleared before refresh, which would otherwise return at once. The combos then show
            // the real values, also after a refused one.
            editing = false;
            refresh();
        }
    }
}
