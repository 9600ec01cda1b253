/*
 * Swing panel that shows the segments of an SVG path element in a table and lets the user edit the
 * selected segment's type, endpoint, control points, arc radii, angle and arc flags. Selecting a
 * row fills and enables only the controls that apply to that segment's type. Pressing Enter in a
 * field, ticking an arc check box or choosing a new type writes back into the segment list between
 * start and end calls on the canvas's undo manager, then rebuilds the table and reselects the row.
 * The table model keeps, beside the segment list, one running absolute point per segment, and type
 * changes use it to convert between absolute and relative coordinates. Two flags, refreshing and
 * editing, keep the panel's own field updates and table rebuilds from feeding back into the edit
 * handlers.
 */
package renmevan.sketsa.windows.properties.geometry;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.GeomUtilities;
import renmevan.swing.combo.SeparatorComboBox;

import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegArcAbs;
import org.w3c.dom.svg.SVGPathSegArcRel;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicRel;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicSmoothAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicSmoothRel;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticRel;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticSmoothAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticSmoothRel;
import org.w3c.dom.svg.SVGPathSegLinetoAbs;
import org.w3c.dom.svg.SVGPathSegLinetoHorizontalAbs;
import org.w3c.dom.svg.SVGPathSegLinetoHorizontalRel;
import org.w3c.dom.svg.SVGPathSegLinetoRel;
import org.w3c.dom.svg.SVGPathSegLinetoVerticalAbs;
import org.w3c.dom.svg.SVGPathSegLinetoVerticalRel;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGPathSegMovetoAbs;
import org.w3c.dom.svg.SVGPathSegMovetoRel;

/**
 * Uses the inherited element and canvas: element is cast to SVGPathElement wherever it is read,
 * and canvas supplies the undo manager and the refresh call used after each edit.
 */
public class PathGeometryProperties extends ElementGeometryProperties {

    /**
     * refreshing is true while the panel fills its own controls, so combo, check box and field
     * handlers fired by those programmatic changes return at once; editing is true while an edit
     * handler changes the segment list, so refreshProperties calls made in that window return
     * without rebuilding the table.
     */
    private boolean refreshing, editing;

    /** Creates new form PathGeometryProperties */
    public PathGeometryProperties() {
        // Must run before initCustomComponents, which replaces the table model and attaches
        // listeners to the components created here; reversing the order would reach null fields.
        initComponents();

        initCustomComponents();
        // Both flags start false so the first selection and the first user edit are handled
        // normally.
        editing = false;
        refreshing = false;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Builds the layout: the point table in a scroll pane on top, and below it an attribute
        // grid with the type combo on row 0, x and y on row 1, x1 and y1 on row 2, x2 and y2 on
        // row 3, rx and ry on row 4, angle alone on row 5 and the two arc check boxes on row 6.
        mainPane = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        pointTable = new javax.swing.JTable();
        attributePane = new javax.swing.JPanel();
        // Most labels are locals because nothing after layout needs to reach them; only jLabel1 is
        // kept as a field.
        javax.swing.JLabel jLabel2 = new javax.swing.JLabel();
        xField = new javax.swing.JTextField();
        javax.swing.JLabel jLabel3 = new javax.swing.JLabel();
        yField = new javax.swing.JTextField();
        javax.swing.JLabel jLabel4 = new javax.swing.JLabel();
        cpx1Field = new javax.swing.JTextField();
        javax.swing.JLabel jLabel5 = new javax.swing.JLabel();
        cpx2Field = new javax.swing.JTextField();
        javax.swing.JLabel jLabel6 = new javax.swing.JLabel();
        rxField = new javax.swing.JTextField();
        javax.swing.JLabel jLabel7 = new javax.swing.JLabel();
        angleField = new javax.swing.JTextField();
        javax.swing.JLabel jLabel8 = new javax.swing.JLabel();
        cpy1Field = new javax.swing.JTextField();
        javax.swing.JLabel jLabel9 = new javax.swing.JLabel();
        cpy2Field = new javax.swing.JTextField();
        javax.swing.JLabel jLabel10 = new javax.swing.JLabel();
        ryField = new javax.swing.JTextField();
        largeArcCheck = new javax.swing.JCheckBox();
        sweepCheck = new javax.swing.JCheckBox();
        jLabel1 = new javax.swing.JLabel();
        typeCombo = new SeparatorComboBox();

        setLayout(new java.awt.BorderLayout());

        mainPane.setLayout(new java.awt.GridBagLayout());

        // A small preferred size lets the scroll pane shrink; the weighty of 1.0 set on its
        // constraints below gives it all extra vertical space instead.
        jScrollPane1.setPreferredSize(new java.awt.Dimension(100, 60));
        // Placeholder model with two named columns and no rows; initCustomComponents replaces it
        // with a PointTableModel, which is the type every handler casts the model to.
        pointTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Point", "Value"
            }
        ) {
             // Indexed by column number; both entries are false, so the table never starts in-cell
             // editing and every change must go through the controls below the table.
             boolean[] canEdit = new boolean [] {
                 false, false
             };

             public boolean isCellEditable(int rowIndex, int columnIndex) {
                 return canEdit [columnIndex];
             }
        });
        jScrollPane1.setViewportView(pointTable);

        // The table sits at cell (0,0) of mainPane, filling both directions.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weighty = 1.0;
        mainPane.add(jScrollPane1, gridBagConstraints);

        attributePane.setLayout(new java.awt.GridBagLayout());

        jLabel2.setText("x");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // Labels get 6 pixels above and 6 to the right; the fields get 6 above only, and the
        // labels of the second column also get 6 on the left to set the two pairs apart.
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 6);
        attributePane.add(jLabel2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // Each field carries weightx 1.0, so the two field columns split the extra width equally.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        attributePane.add(xField, gridBagConstraints);

        jLabel3.setText("y");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 0, 6);
        attributePane.add(jLabel3, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        attributePane.add(yField, gridBagConstraints);

        jLabel4.setText("x1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 6);
        attributePane.add(jLabel4, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        attributePane.add(cpx1Field, gridBagConstraints);

        jLabel5.setText("x2");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 6);
        attributePane.add(jLabel5, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        attributePane.add(cpx2Field, gridBagConstraints);

        jLabel6.setText("rx");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 6);
        attributePane.add(jLabel6, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        attributePane.add(rxField, gridBagConstraints);

        jLabel7.setText("angle");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 6);
        attributePane.add(jLabel7, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        attributePane.add(angleField, gridBagConstraints);

        jLabel8.setText("y1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 0, 6);
        attributePane.add(jLabel8, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        attributePane.add(cpy1Field, gridBagConstraints);

        jLabel9.setText("y2");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 0, 6);
        attributePane.add(jLabel9, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        attributePane.add(cpy2Field, gridBagConstraints);

        jLabel10.setText("ry");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 0, 6);
        attributePane.add(jLabel10, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        attributePane.add(ryField, gridBagConstraints);

        largeArcCheck.setText("Large arc");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        // Each check box spans two grid columns: the large-arc box sits under the x, x1, x2, rx
        // and angle column pair, the sweep box under the y, y1, y2 and ry pair.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        attributePane.add(largeArcCheck, gridBagConstraints);

        sweepCheck.setText("Sweep");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 0, 0);
        attributePane.add(sweepCheck, gridBagConstraints);

        // Row 0 of the attribute grid holds the type label and combo.
        jLabel1.setText("Type");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 6);
        attributePane.add(jLabel1, gridBagConstraints);

        // The order matters: entries 0 to 9 start with an uppercase path letter, entry 10 is the
        // "--" divider and entries 11 to 20 start with the lowercase letters.
        // selectionValueChanged picks the first entry starting with the segment's letter and
        // typeComboItemStateChanged reads only the first character of the chosen entry, so each
        // entry must begin with its own path letter.
        typeCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "M (moveto)", "L (lineto)", "H (horizontal lineto)", "V (vertical lineto)", "C (curveto)", "S (smooth curveto)", "Q (quadratic Bézier)", "T (smooth quadratic Bézier)", "A (elliptical arc)", "Z (closepath)", "--", "m (moveto)", "l (lineto)", "h (horizontal lineto)", "v (vertical lineto)", "c (curveto)", "s (smooth curveto)", "q (quadratic Bézier)", "t (smooth quadratic Bézier)", "a (elliptical arc)", "z (closepath)" }));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // gridwidth 3 stretches the combo across the x field, y label and y field columns.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        attributePane.add(typeCombo, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        // The attribute grid sits under the table, 8 pixels below it, and stretches horizontally
        // with weightx 1.0.
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 0, 0);
        mainPane.add(attributePane, gridBagConstraints);

        add(mainPane, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents

    /**
     * Installs the real table model and attaches the handlers; all nine text fields share one
     * action handler and both check boxes share one item handler, so each handler decides from the
     * segment type, not from the event source, which values to write.
     */
    private void initCustomComponents()
    {
        //** Construct a new PointTableModel
        PointTableModel pointTableModel = new PointTableModel();
        // From here on pointTable.getModel() returns a PointTableModel, which refreshProperties,
        // createPathSeq and all the handlers cast to without a check.
        pointTable.setModel(pointTableModel);
        
        // Column 0 shows only the row number, so it is kept narrow: preferred 34 pixels, at most
        // 100.
        TableColumn tableColumn = pointTable.getColumnModel().getColumn(0);
        tableColumn.setPreferredWidth(34);
        tableColumn.setMaxWidth(100);

        //** Add event handler to the pointTable
        pointTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            // Fires on every selection change, including the clearing caused when the model fires
            // a full data change and the reselection made at the end of each edit handler.
            public void valueChanged(ListSelectionEvent evt) {
                selectionValueChanged(evt);
            }
        });

        typeCombo.addItemListener(new java.awt.event.ItemListener() {
            // Item events fire for the deselected old item and the selected new one, and also for
            // programmatic setSelectedIndex calls; typeComboItemStateChanged filters out both the
            // deselection and the programmatic case.
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                typeComboItemStateChanged(evt);
            }
        });

        // A JTextField fires an action event when Enter is pressed in it, so values are written
        // back only on Enter, not while typing or on leaving a field.
        ActionListener fieldActionHandler = new ActionListener()  {
            public void actionPerformed(ActionEvent e) {
              fieldActionPerformed(e);
            }
        };

        xField.addActionListener(fieldActionHandler);
        yField.addActionListener(fieldActionHandler);
        cpx1Field.addActionListener(fieldActionHandler);
        cpy1Field.addActionListener(fieldActionHandler);
        cpx2Field.addActionListener(fieldActionHandler);
        cpy2Field.addActionListener(fieldActionHandler);        
        rxField.addActionListener(fieldActionHandler);
        ryField.addActionListener(fieldActionHandler);
        angleField.addActionListener(fieldActionHandler);

        // Item events also fire from the setSelected calls in selectionValueChanged; the
        // refreshing flag turns those into no-ops.
        ItemListener itemHandler = new ItemListener()  {
            public void itemStateChanged(ItemEvent e) {
                arcCheckBoxItemStateChanged(e);
            }
        };

        largeArcCheck.addItemListener(itemHandler);
        sweepCheck.addItemListener(itemHandler);
    }

    /** refresh displayed properties */
    public void refreshProperties() {
        // With no element there is no path to read, and the table keeps whatever it showed before.
        if (element == null) return;
        // Each edit handler calls refreshProperties itself after clearing editing, once the
        // segment list holds its final values, so skipping here during the edit loses nothing.
        if (editing) return;
        // Held true during the rebuild so listener callbacks caused by the model change return
        // without writing to the path.
        refreshing = true;
        SVGPathElement pathElt = (SVGPathElement)element;
        SVGPathSegList svgPathSegList = pathElt.getPathSegList();
        PointTableModel model = (PointTableModel) pointTable.getModel();
        // Recomputes the running points and fires a full data change; JTable clears its selection
        // on such an event, so the selected row read next is normally -1 and the controls are
        // blanked.
        model.setSVGPathSegList(svgPathSegList);
        int index = pointTable.getSelectedRow();
        if (index < 0) {
            disableField();
        }
        refreshing = false;
    }

    /**
     * Disables and blanks every editing control so selectionValueChanged starts from a clean state
     * and enables only what the new segment's type uses; the check boxes are disabled but keep
     * their selected state.
     */
    private void disableField() {
        typeCombo.setEnabled(false);
        xField.setEnabled(false);
        yField.setEnabled(false);
        cpx1Field.setEnabled(false);
        cpy1Field.setEnabled(false);
        cpx2Field.setEnabled(false);
        cpy2Field.setEnabled(false);
        rxField.setEnabled(false);
        ryField.setEnabled(false);
        angleField.setEnabled(false);
        largeArcCheck.setEnabled(false);
        sweepCheck.setEnabled(false);

        // Index -1 leaves the combo with no selection; the DESELECTED item event this fires is
        // ignored by typeComboItemStateChanged.
        typeCombo.setSelectedIndex(-1);
        xField.setText("");
        yField.setText("");
        cpx1Field.setText("");
        cpy1Field.setText("");
        cpx2Field.setText("");
        cpy2Field.setText("");
        rxField.setText("");
        ryField.setText("");
        angleField.setText("");
    }

    /**
     * Builds a detached segment of the given type whose endpoint is the absolute point (x, y); for
     * relative types the running point of the previous row is subtracted first. For example with
     * index 2, previous point (10,20) and (x, y) = (15,25), type l gives l 5 5, type h gives h 5
     * and type L gives L 15 25.
     */
    private SVGPathSeg createPathSeq(int type, int index, float x, float y) {
        // Null is returned when element is unset or the type matches no branch, and the caller
        // then leaves the segment list unchanged.
        SVGPathSeg pathSeg = null;
        if (element == null) return pathSeg;
        Point2D absPoint = null;
        // Row 0 has no predecessor, so relative values are measured from the origin; later rows
        // read the stored running point of row index - 1, which must exist in the model's point
        // list.
        if (index > 0) {
            PointTableModel model = (PointTableModel) pointTable.getModel();
            absPoint = model.getAbsolutePoint(index - 1);
        } else {
            absPoint = new Point2D.Double(0.0, 0.0);
        }
        SVGPathElement svgPath = (SVGPathElement) element;

        if (type == SVGPathSeg.PATHSEG_MOVETO_ABS) {
            pathSeg = svgPath.createSVGPathSegMovetoAbs(x, y);
        } else if (type == SVGPathSeg.PATHSEG_MOVETO_REL) {
            x -= (float) absPoint.getX();
            y -= (float) absPoint.getY();
            pathSeg = svgPath.createSVGPathSegMovetoRel(x, y);
        } else if (type == SVGPathSeg.PATHSEG_CLOSEPATH) {
            // Closepath stores no coordinates, so x and y are dropped.
            pathSeg = svgPath.createSVGPathSegClosePath();
        } else if (type == SVGPathSeg.PATHSEG_ARC_ABS) {
            // A new arc starts with zero radii and angle, large-arc flag true and sweep flag
            // false; the user then sets them through the rx, ry and angle fields and the check
            // boxes.
            pathSeg = svgPath.createSVGPathSegArcAbs(x, y, 0f, 0f, 0f, true, false);
        } else if (type == SVGPathSeg.PATHSEG_ARC_REL) {
            x -= (float) absPoint.getX();
            y -= (float) absPoint.getY();
            pathSeg = svgPath.createSVGPathSegArcRel(x, y, 0f, 0f, 0f, true, false);
        } else if (type == SVGPathSeg.PATHSEG_LINETO_ABS) {
            pathSeg = svgPath.createSVGPathSegLinetoAbs(x, y);
        } else if (type == SVGPathSeg.PATHSEG_LINETO_REL) {
            x -= (float) absPoint.getX();
            y -= (float) absPoint.getY();
            pathSeg = svgPath.createSVGPathSegLinetoRel(x, y);
        } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS) {
            // Horizontal lines store only x; the y of the previous point stays implied.
            pathSeg = svgPath.createSVGPathSegLinetoHorizontalAbs(x);
        } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL) {
            x -= (float) absPoint.getX();
            pathSeg = svgPath.createSVGPathSegLinetoHorizontalRel(x);
        } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS) {
            // Vertical lines store only y; the previous x stays implied.
            pathSeg = svgPath.createSVGPathSegLinetoVerticalAbs(y);
        } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL) {
            y -= (float) absPoint.getY();
            pathSeg = svgPath.createSVGPathSegLinetoVerticalRel(y);
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS) {
            // Both control points are placed on the endpoint, so the new cubic curve starts out as
            // a straight segment from the previous point until the control fields are edited.
            pathSeg = svgPath.createSVGPathSegCurvetoCubicAbs(x,y,x,y,x,y);
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL) {
            x -= (float) absPoint.getX();
            y -= (float) absPoint.getY();
            pathSeg = svgPath.createSVGPathSegCurvetoCubicRel(x,y,x,y,x,y);
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS) {
            // A smooth cubic stores only its second control point, put on the endpoint here; the
            // first control point is implied by the previous segment as the SVG path rules define
            // it.
            pathSeg = svgPath.createSVGPathSegCurvetoCubicSmoothAbs(x,y,x,y);
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL) {
            x -= (float) absPoint.getX();
            y -= (float) absPoint.getY();
            pathSeg = svgPath.createSVGPathSegCurvetoCubicSmoothRel(x,y,x,y);
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS) {
            // The single control point is placed on the endpoint, so the new quadratic curve
            // starts out straight.
            pathSeg = svgPath.createSVGPathSegCurvetoQuadraticAbs(x,y,x,y);
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL) {
            x -= (float) absPoint.getX();
            y -= (float) absPoint.getY();
            pathSeg = svgPath.createSVGPathSegCurvetoQuadraticRel(x,y,x,y);
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS) {
            // A smooth quadratic stores only its endpoint; its control point is implied by the
            // previous segment.
            pathSeg = svgPath.createSVGPathSegCurvetoQuadraticSmoothAbs(x,y);
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL) {
            x -= (float) absPoint.getX();
            y -= (float) absPoint.getY();
            pathSeg = svgPath.createSVGPathSegCurvetoQuadraticSmoothRel(x,y);
        }
        return pathSeg;
    }

    /**
     * Fills the attribute controls from the segment on the selected row, enabling only the
     * controls that its type stores.
     */
    private void selectionValueChanged(ListSelectionEvent evt) {
        // Raised before disableField so the combo and check box events caused by clearing and
        // filling the controls do not write to the path.
        refreshing = true;
        disableField();
        // While the selection is still being dragged the controls stay blank; they are filled on
        // the final event.
        if (evt.getValueIsAdjusting()) return;
            
        int index = pointTable.getSelectedRow();
        // No row is selected right after a table rebuild or when the user clears the selection.
        if (index < 0) return;
        
        PointTableModel model = (PointTableModel) pointTable.getModel();
        SVGPathSegList segList = model.getSVGPathSegList();
        // Rows map one to one onto the segment list, so the row index is also the segment index.
        SVGPathSeg seg = segList.getItem(index);
        String typeAsLetter  = seg.getPathSegTypeAsLetter();
        ListModel typeComboModel = typeCombo.getModel();
        // Matching is case-sensitive on the first letter, so a relative m segment selects entry
        // 11, "m (moveto)", not entry 0; the first match is enough because each path letter starts
        // exactly one entry.
        for (int i=0; i < typeComboModel.getSize(); ++i) {
            String str = typeComboModel.getElementAt(i).toString();
            if (str.startsWith(typeAsLetter)) {
                typeCombo.setSelectedIndex(i);
                break;
            }
        }
        // Enabled for every segment, closepath included, so any segment's type can be changed.
        typeCombo.setEnabled(true);
        // Each branch below enables and fills only the controls its type stores; values are shown
        // in the segment's own coordinates, so relative types show offsets from the previous point
        // rather than absolute positions.
        short type = seg.getPathSegType();
        if (type == SVGPathSeg.PATHSEG_MOVETO_ABS) {
            SVGPathSegMovetoAbs tempSeg = (SVGPathSegMovetoAbs) seg;
            xField.setEnabled(true);
            yField.setEnabled(true);

            xField.setText(tempSeg.getX() + "");
            yField.setText(tempSeg.getY() + "");
        } else if (type == SVGPathSeg.PATHSEG_MOVETO_REL) {
            SVGPathSegMovetoRel tempSeg = (SVGPathSegMovetoRel) seg;
            xField.setEnabled(true);
            yField.setEnabled(true);

            xField.setText(tempSeg.getX() + "");
            yField.setText(tempSeg.getY() + "");
        } else if (type == SVGPathSeg.PATHSEG_CLOSEPATH) {
            // close path has no editable values
        } else if (type == SVGPathSeg.PATHSEG_ARC_ABS) {
            SVGPathSegArcAbs tempSeg = (SVGPathSegArcAbs) seg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            rxField.setEnabled(true);
            ryField.setEnabled(true);
            angleField.setEnabled(true);
            largeArcCheck.setEnabled(true);
            sweepCheck.setEnabled(true);
            
            xField.setText(tempSeg.getX() + "");
            yField.setText(tempSeg.getY() + "");
            // The arc's r1 and r2 feed the rx and ry fields, which fieldActionPerformed writes
            // back to the same properties.
            rxField.setText(tempSeg.getR1() + "");
            ryField.setText(tempSeg.getR2() + "");
            angleField.setText(tempSeg.getAngle() + "");
            // These setSelected calls fire item events; refreshing keeps
            // arcCheckBoxItemStateChanged from writing them back into the segment.
            largeArcCheck.setSelected(tempSeg.getLargeArcFlag());
            sweepCheck.setSelected(tempSeg.getSweepFlag());
        } else if (type == SVGPathSeg.PATHSEG_ARC_REL) {
            SVGPathSegArcRel tempSeg = (SVGPathSegArcRel) seg;
            //** handle Arc Rel type
            xField.setEnabled(true);
            yField.setEnabled(true);
            rxField.setEnabled(true);
            ryField.setEnabled(true);
            angleField.setEnabled(true);
            largeArcCheck.setEnabled(true);
            sweepCheck.setEnabled(true);

            xField.setText(tempSeg.getX() + "");
            yField.setText(tempSeg.getY() + "");
            rxField.setText(tempSeg.getR1() + "");
            ryField.setText(tempSeg.getR2() + "");
            angleField.setText(tempSeg.getAngle() + "");
            largeArcCheck.setSelected(tempSeg.getLargeArcFlag());
            sweepCheck.setSelected(tempSeg.getSweepFlag());
        } else if (type == SVGPathSeg.PATHSEG_LINETO_ABS) {
            SVGPathSegLinetoAbs tempSeg = (SVGPathSegLinetoAbs) seg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            xField.setText(tempSeg.getX() + "");
            yField.setText(tempSeg.getY() + "");
        } else if (type == SVGPathSeg.PATHSEG_LINETO_REL) {
            SVGPathSegLinetoRel tempSeg = (SVGPathSegLinetoRel) seg;
            xField.setEnabled(true);
            yField.setEnabled(true);

            xField.setText(tempSeg.getX() + "");
            yField.setText(tempSeg.getY() + "");
        } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS) {
            // H stores only x, so the y field stays disabled and blank.
            SVGPathSegLinetoHorizontalAbs tempSeg = (SVGPathSegLinetoHorizontalAbs) seg;
            xField.setEnabled(true);
            xField.setText(tempSeg.getX() + "");
        } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL) {
            SVGPathSegLinetoHorizontalRel tempSeg = (SVGPathSegLinetoHorizontalRel) seg;
            xField.setEnabled(true);
            xField.setText(tempSeg.getX() + "");
        } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS) {
            // V stores only y, so the x field stays disabled and blank.
            SVGPathSegLinetoVerticalAbs tempSeg = (SVGPathSegLinetoVerticalAbs) seg;
            yField.setEnabled(true);
            yField.setText(tempSeg.getY() + "");
        } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL) {
            SVGPathSegLinetoVerticalRel tempSeg = (SVGPathSegLinetoVerticalRel) seg;
            yField.setEnabled(true);
            yField.setText(tempSeg.getY() + "");
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS) {
            SVGPathSegCurvetoCubicAbs tempSeg = (SVGPathSegCurvetoCubicAbs) seg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            cpx1Field.setEnabled(true);
            cpy1Field.setEnabled(true);
            cpx2Field.setEnabled(true);
            cpy2Field.setEnabled(true);

            xField.setText(tempSeg.getX() + "");
            yField.setText(tempSeg.getY() + "");
            cpx1Field.setText(tempSeg.getX1() + "");
            cpy1Field.setText(tempSeg.getY1() + "");
            cpx2Field.setText(tempSeg.getX2() + "");
            cpy2Field.setText(tempSeg.getY2() + "");
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL) {
            SVGPathSegCurvetoCubicRel tempSeg = (SVGPathSegCurvetoCubicRel) seg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            cpx1Field.setEnabled(true);
            cpy1Field.setEnabled(true);
            cpx2Field.setEnabled(true);
            cpy2Field.setEnabled(true);

            xField.setText(tempSeg.getX() + "");
            yField.setText(tempSeg.getY() + "");
            cpx1Field.setText(tempSeg.getX1() + "");
            cpy1Field.setText(tempSeg.getY1() + "");
            cpx2Field.setText(tempSeg.getX2() + "");
            cpy2Field.setText(tempSeg.getY2() + "");
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS ) {
            // Only the second control point is stored, so the x1 and y1 fields stay disabled.
            SVGPathSegCurvetoCubicSmoothAbs tempSeg = (SVGPathSegCurvetoCubicSmoothAbs) seg;
            //** handle Cubic Smooth ABS type
            xField.setEnabled(true);
            yField.setEnabled(true);
            cpx2Field.setEnabled(true);
            cpy2Field.setEnabled(true);
            xField.setText(tempSeg.getX() + "");
            yField.setText(tempSeg.getY() + "");
            cpx2Field.setText(tempSeg.getX2() + "");
            cpy2Field.setText(tempSeg.getY2() + "");
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL ) {
            SVGPathSegCurvetoCubicSmoothRel tempSeg = (SVGPathSegCurvetoCubicSmoothRel) seg;
            //** handle Cubic Smooth Rel type
            xField.setEnabled(true);
            yField.setEnabled(true);
            cpx2Field.setEnabled(true);
            cpy2Field.setEnabled(true);
            xField.setText(tempSeg.getX() + "");
            yField.setText(tempSeg.getY() + "");
            cpx2Field.setText(tempSeg.getX2() + "");
            cpy2Field.setText(tempSeg.getY2() + "");
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS) {
            SVGPathSegCurvetoQuadraticAbs tempSeg = (SVGPathSegCurvetoQuadraticAbs) seg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            cpx1Field.setEnabled(true);
            cpy1Field.setEnabled(true);

            xField.setText(tempSeg.getX() + "");
            yField.setText(tempSeg.getY() + "");
            cpx1Field.setText(tempSeg.getX1() + "");
            cpy1Field.setText(tempSeg.getY1() + "");
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL) {
            SVGPathSegCurvetoQuadraticRel tempSeg = (SVGPathSegCurvetoQuadraticRel) seg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            cpx1Field.setEnabled(true);
            cpy1Field.setEnabled(true);

            xField.setText(tempSeg.getX() + "");
            yField.setText(tempSeg.getY() + "");
            cpx1Field.setText(tempSeg.getX1() + "");
            cpy1Field.setText(tempSeg.getY1() + "");
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS) {
            // A smooth quadratic stores no control point, so only x and y are enabled.
            SVGPathSegCurvetoQuadraticSmoothAbs tempSeg = (SVGPathSegCurvetoQuadraticSmoothAbs) seg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            xField.setText(tempSeg.getX() + "");
            yField.setText(tempSeg.getY() + "");
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL) {
            SVGPathSegCurvetoQuadraticSmoothRel tempSeg = (SVGPathSegCurvetoQuadraticSmoothRel) seg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            xField.setText(tempSeg.getX() + "");
            yField.setText(tempSeg.getY() + "");
        }
        refreshing = false;
    }

    /**
     * Replaces the selected segment with a segment of the newly chosen type that ends at the same
     * absolute point, then rebuilds the table and reselects the row.
     */
    private void typeComboItemStateChanged(java.awt.event.ItemEvent evt) {
        // Every change fires a DESELECTED event for the old item before the SELECTED one; only the
        // latter is acted on.
        if (evt.getStateChange() == java.awt.event.ItemEvent.DESELECTED) return;        
        // Selections made by selectionValueChanged or disableField are programmatic and must not
        // rewrite the path.
        if (refreshing) return;
        int index = pointTable.getSelectedRow();
        if (index < 0) return;
        
        PointTableModel model = (PointTableModel) pointTable.getModel();
        SVGPathSegList segList = model.getSVGPathSegList();

        // Only the first character of the entry is used, e.g. "q (quadratic Bézier)" gives "q".
        String str = typeCombo.getSelectedItem().toString().substring(0, 1);

        // The "--" divider stands for no segment type, so choosing it changes nothing.
        if (str.equals("-")) return;
        // The letter becomes the type code passed to createPathSeq; a code matching none of its
        // branches yields null and no replacement.
        int newType = GeomUtilities.getPathSegType(str);
        float x = 0.0f;
        float y = 0.0f;
        Point2D absPoint = null;
        // Same rule as in createPathSeq: row 0 is measured from the origin and later rows from the
        // stored running point of the previous row.
        if (index > 0) {
            absPoint = model.getAbsolutePoint(index - 1);
        } else {
            absPoint = new Point2D.Double(0.0, 0.0);
        }

        //** start editing
        editing = true;
        // editing is set before the segment list changes so refreshProperties calls made meanwhile
        // return early; canvas is dereferenced here without a check, so it must be set before any
        // type change.
        DOMUndoManager undoManager = canvas.getUndoManager();
        // Everything up to the end() call in the finally block sits between start and end under
        // the label "Change Path Segment type".
        undoManager.start("Change Path Segment type");
        try {
            // This chain turns the current segment's endpoint into an absolute point: absolute
            // types use their stored values, relative types add the previous point, and H or V
            // take the missing coordinate from it. For example, with previous point (10,20), "v 7"
            // gives (10,27) and "H 40" gives (40,20).
            SVGPathSeg seg = segList.getItem(index);
            short type = seg.getPathSegType();
            if (type == SVGPathSeg.PATHSEG_MOVETO_ABS) {
                SVGPathSegMovetoAbs tempSeg = (SVGPathSegMovetoAbs) seg;
                x = tempSeg.getX();
                y = tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_MOVETO_REL) {
                SVGPathSegMovetoRel tempSeg = (SVGPathSegMovetoRel) seg;
                x = tempSeg.getX() + (float) absPoint.getX();
                y = tempSeg.getY() + (float) absPoint.getY();
            } else if (type == SVGPathSeg.PATHSEG_CLOSEPATH) {
                // Closepath contributes (0,0) as the endpoint handed to createPathSeq.
                x = 0.0f;
                y = 0.0f;
            } else if (type == SVGPathSeg.PATHSEG_ARC_ABS) {
                SVGPathSegArcAbs tempSeg = (SVGPathSegArcAbs) seg;
                x = tempSeg.getX();
                y = tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_ARC_REL) {
                SVGPathSegArcRel tempSeg = (SVGPathSegArcRel) seg;
                x = tempSeg.getX() + (float) absPoint.getX();
                y = tempSeg.getY() + (float) absPoint.getY();
            } else if (type == SVGPathSeg.PATHSEG_LINETO_ABS) {
                SVGPathSegLinetoAbs tempSeg = (SVGPathSegLinetoAbs) seg;
                x = tempSeg.getX();
                y = tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_LINETO_REL) {
                SVGPathSegLinetoRel tempSeg = (SVGPathSegLinetoRel) seg;
                x = tempSeg.getX() + (float) absPoint.getX();
                y = tempSeg.getY() + (float) absPoint.getY();
            } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS) {
                SVGPathSegLinetoHorizontalAbs tempSeg = (SVGPathSegLinetoHorizontalAbs) seg;
                x = tempSeg.getX();
                y = (float) absPoint.getY();
            } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL) {
                SVGPathSegLinetoHorizontalRel tempSeg = (SVGPathSegLinetoHorizontalRel) seg;
                x = tempSeg.getX() + (float) absPoint.getX();
                y = (float) absPoint.getY();
            } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS) {
                SVGPathSegLinetoVerticalAbs tempSeg = (SVGPathSegLinetoVerticalAbs) seg;
                x = (float) absPoint.getX();
                y = tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL) {
                SVGPathSegLinetoVerticalRel tempSeg = (SVGPathSegLinetoVerticalRel) seg;
                x = (float) absPoint.getX();
                y = tempSeg.getY() + (float) absPoint.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS) {
                SVGPathSegCurvetoCubicAbs tempSeg = (SVGPathSegCurvetoCubicAbs) seg;
                x = tempSeg.getX();
                y = tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL) {
                SVGPathSegCurvetoCubicRel tempSeg = (SVGPathSegCurvetoCubicRel) seg;
                x = tempSeg.getX() + (float) absPoint.getX();
                y = tempSeg.getY() + (float) absPoint.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS ) {
                SVGPathSegCurvetoCubicSmoothAbs tempSeg = (SVGPathSegCurvetoCubicSmoothAbs) seg;
                x = tempSeg.getX();
                y = tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL ) {
                SVGPathSegCurvetoCubicSmoothRel tempSeg = (SVGPathSegCurvetoCubicSmoothRel) seg;
                x = tempSeg.getX() + (float) absPoint.getX();
                y = tempSeg.getY() + (float) absPoint.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS) {
                SVGPathSegCurvetoQuadraticAbs tempSeg = (SVGPathSegCurvetoQuadraticAbs) seg;
                x = tempSeg.getX();
                y = tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL) {
                SVGPathSegCurvetoQuadraticRel tempSeg = (SVGPathSegCurvetoQuadraticRel) seg;
                x = tempSeg.getX() + (float) absPoint.getX();
                y = tempSeg.getY() + (float) absPoint.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS) {
                SVGPathSegCurvetoQuadraticSmoothAbs tempSeg = (SVGPathSegCurvetoQuadraticSmoothAbs) seg;
                x = tempSeg.getX();
                y = tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL) {
                SVGPathSegCurvetoQuadraticSmoothRel tempSeg = (SVGPathSegCurvetoQuadraticSmoothRel) seg;
                x = tempSeg.getX() + (float) absPoint.getX();
                y = tempSeg.getY() + (float) absPoint.getY();
            }

            // createPathSeq converts the absolute point back into the new type's own coordinates,
            // e.g. (15,25) after (10,20) becomes l 5 5, L 15 25 or V 25.
            SVGPathSeg newSeg = createPathSeq(newType, index, x, y);
            if (newSeg != null) {
                // Inserting first and then removing the old segment, which the insert shifted to
                // index + 1, leaves the new segment at the same row and keeps the list length
                // unchanged.
                segList.insertItemBefore(newSeg, index);
                segList.removeItem(index+1);
            }
        } catch (Exception ex) {
            // ignore
        } finally {
            // Runs even when reading or replacing throws, so the undo step is always ended and
            // editing cleared, and later refreshes and edits are not blocked.
            undoManager.end();
            editing = false;
        }
        // Rebuilds the table and the running points from the changed list; the full data change
        // clears the table selection.
        refreshProperties();
        if (canvas != null) {
            canvas.refresh();
        }

        // Reselecting the row fires selectionValueChanged, which refills the controls for the new
        // type.
        pointTable.getSelectionModel().setSelectionInterval(index, index);

    }

    /**
     * Writes every field that applies to the selected segment's type back into that segment,
     * whichever field fired the event.
     */
    private void fieldActionPerformed(ActionEvent e) {
        // Action events arriving while the panel fills its own controls are ignored.
        if (refreshing) return;
        
        int index = pointTable.getSelectedRow();
        if (index < 0) return;
        
        PointTableModel model = (PointTableModel) pointTable.getModel();
        SVGPathSegList segList = model.getSVGPathSegList();
        //** start editing
        editing = true;
        // canvas is used here without a check, so it must be set whenever a field can be
        // submitted; editing is raised first so refreshes during the change return early.
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change Path points");

        // The segment is changed in place through its setters, so unlike a type change no insert
        // or remove is needed.
        SVGPathSeg seg = segList.getItem(index);
        short type = seg.getPathSegType();
        // Each branch parses only the fields its type uses, each in its own try, so one unparsable
        // entry such as an empty field or "abc" leaves just that value unchanged while the others
        // are applied. Values are taken as typed, in the segment's own coordinates: for a relative
        // type, typing 3 in x sets the offset to 3, not the absolute x.
        if (type == SVGPathSeg.PATHSEG_MOVETO_ABS) {
            SVGPathSegMovetoAbs tempSeg = (SVGPathSegMovetoAbs) seg;
            try {
                float f = Float.parseFloat(xField.getText());
                tempSeg.setX(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(yField.getText());
                tempSeg.setY(f);
            } catch (NumberFormatException ex) {}

        } else if (type == SVGPathSeg.PATHSEG_MOVETO_REL) {
            SVGPathSegMovetoRel tempSeg = (SVGPathSegMovetoRel) seg;
            //** handle MoveTo Rel type
            try {
                float f = Float.parseFloat(xField.getText());
                tempSeg.setX(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(yField.getText());
                tempSeg.setY(f);
            } catch (NumberFormatException ex) {}
        } else if (type == SVGPathSeg.PATHSEG_CLOSEPATH) {
            // close path has no editable values
        } else if (type == SVGPathSeg.PATHSEG_ARC_ABS) {
            // The arc flags are not read here; arcCheckBoxItemStateChanged writes them when a
            // check box changes.
            SVGPathSegArcAbs tempSeg = (SVGPathSegArcAbs) seg;
            //** handle Arc Abs type
            try {
                float f = Float.parseFloat(xField.getText());
                tempSeg.setX(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(yField.getText());
                tempSeg.setY(f);
            } catch (NumberFormatException ex) {}

            // rx and ry go to r1 and r2, matching how selectionValueChanged filled them.
            try {
                float f = Float.parseFloat(rxField.getText());
                tempSeg.setR1(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(ryField.getText());
                tempSeg.setR2(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(angleField.getText());
                tempSeg.setAngle(f);
            } catch (NumberFormatException ex) {}

        } else if (type == SVGPathSeg.PATHSEG_ARC_REL) {
            SVGPathSegArcRel tempSeg = (SVGPathSegArcRel) seg;
            //** handle Arc Rel type
            try {
                float f = Float.parseFloat(xField.getText());
                tempSeg.setX(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(yField.getText());
                tempSeg.setY(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(rxField.getText());
                tempSeg.setR1(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(ryField.getText());
                tempSeg.setR2(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(angleField.getText());
                tempSeg.setAngle(f);
            } catch (NumberFormatException ex) {}

        } else if (type == SVGPathSeg.PATHSEG_LINETO_ABS) {
            SVGPathSegLinetoAbs tempSeg = (SVGPathSegLinetoAbs) seg;
            //** handle Line To Abs type
            try {
                float f = Float.parseFloat(xField.getText());
                tempSeg.setX(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(yField.getText());
                tempSeg.setY(f);
            } catch (NumberFormatException ex) {}
        } else if (type == SVGPathSeg.PATHSEG_LINETO_REL) {
            SVGPathSegLinetoRel tempSeg = (SVGPathSegLinetoRel) seg;
            //** handle Line To Rel type
            try {
                float f = Float.parseFloat(xField.getText());
                tempSeg.setX(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(yField.getText());
                tempSeg.setY(f);
            } catch (NumberFormatException ex) {}
        } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS) {
            // H uses only the x field; the y field is disabled for this type and is not read.
            SVGPathSegLinetoHorizontalAbs tempSeg = (SVGPathSegLinetoHorizontalAbs) seg;
            //** handle Line Horizontal Abs type
            try {
                float f = Float.parseFloat(xField.getText());
                tempSeg.setX(f);
            } catch (NumberFormatException ex) {}
        } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL) {
            SVGPathSegLinetoHorizontalRel tempSeg = (SVGPathSegLinetoHorizontalRel) seg;
            //** handle Line Horizontal Rel type
            try {
                float f = Float.parseFloat(xField.getText());
                tempSeg.setX(f);
            } catch (NumberFormatException ex) {}
        } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS) {
            // V uses only the y field.
            SVGPathSegLinetoVerticalAbs tempSeg = (SVGPathSegLinetoVerticalAbs) seg;
            //** handle Line Vertical Abs type
            try {
                float f = Float.parseFloat(yField.getText());
                tempSeg.setY(f);
            } catch (NumberFormatException ex) {}
        } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL) {
            SVGPathSegLinetoVerticalRel tempSeg = (SVGPathSegLinetoVerticalRel) seg;
            //** handle Line Vertical Rel type
            try {
                float f = Float.parseFloat(yField.getText());
                tempSeg.setY(f);
            } catch (NumberFormatException ex) {}
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS) {
            SVGPathSegCurvetoCubicAbs tempSeg = (SVGPathSegCurvetoCubicAbs) seg;
            //** handle Cubic Abs type
            try {
                float f = Float.parseFloat(xField.getText());
                tempSeg.setX(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(yField.getText());
                tempSeg.setY(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(cpx1Field.getText());
                tempSeg.setX1(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(cpy1Field.getText());
                tempSeg.setY1(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(cpx2Field.getText());
                tempSeg.setX2(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(cpy2Field.getText());
                tempSeg.setY2(f);
            } catch (NumberFormatException ex) {}

        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL) {
            SVGPathSegCurvetoCubicRel tempSeg = (SVGPathSegCurvetoCubicRel) seg;
            //** handle Cubic Rel type
            try {
                float f = Float.parseFloat(xField.getText());
                tempSeg.setX(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(yField.getText());
                tempSeg.setY(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(cpx1Field.getText());
                tempSeg.setX1(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(cpy1Field.getText());
                tempSeg.setY1(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(cpx2Field.getText());
                tempSeg.setX2(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(cpy2Field.getText());
                tempSeg.setY2(f);
            } catch (NumberFormatException ex) {}
            
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS ) {
            // A smooth cubic stores only the second control point, so the x1 and y1 fields are not
            // read.
            SVGPathSegCurvetoCubicSmoothAbs tempSeg = (SVGPathSegCurvetoCubicSmoothAbs) seg;
            //** handle Cubic Smooth ABS type
            try {
                float f = Float.parseFloat(xField.getText());
                tempSeg.setX(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(yField.getText());
                tempSeg.setY(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(cpx2Field.getText());
                tempSeg.setX2(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(cpy2Field.getText());
                tempSeg.setY2(f);
            } catch (NumberFormatException ex) {}

        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL ) {
            SVGPathSegCurvetoCubicSmoothRel tempSeg = (SVGPathSegCurvetoCubicSmoothRel) seg;
            //** handle Cubic Smooth Rel type
            try {
                float f = Float.parseFloat(xField.getText());
                tempSeg.setX(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(yField.getText());
                tempSeg.setY(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(cpx2Field.getText());
                tempSeg.setX2(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(cpy2Field.getText());
                tempSeg.setY2(f);
            } catch (NumberFormatException ex) {}

        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS) {
            // A quadratic curve's single control point comes from the x1 and y1 fields.
            SVGPathSegCurvetoQuadraticAbs tempSeg = (SVGPathSegCurvetoQuadraticAbs) seg;
            //** handle Quadratic Abs type
            try {
                float f = Float.parseFloat(xField.getText());
                tempSeg.setX(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(yField.getText());
                tempSeg.setY(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(cpx1Field.getText());
                tempSeg.setX1(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(cpy1Field.getText());
                tempSeg.setY1(f);
            } catch (NumberFormatException ex) {}
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL) {
            SVGPathSegCurvetoQuadraticRel tempSeg = (SVGPathSegCurvetoQuadraticRel) seg;
            //** handle Quadratic Rel type
            try {
                float f = Float.parseFloat(xField.getText());
                tempSeg.setX(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(yField.getText());
                tempSeg.setY(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(cpx1Field.getText());
                tempSeg.setX1(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(cpy1Field.getText());
                tempSeg.setY1(f);
            } catch (NumberFormatException ex) {}
            
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS) {
            SVGPathSegCurvetoQuadraticSmoothAbs tempSeg = (SVGPathSegCurvetoQuadraticSmoothAbs) seg;
            //** handle Quadratic Smooth Abs type
            try {
                float f = Float.parseFloat(xField.getText());
                tempSeg.setX(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(yField.getText());
                tempSeg.setY(f);
            } catch (NumberFormatException ex) {}
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL) {
            SVGPathSegCurvetoQuadraticSmoothRel tempSeg = (SVGPathSegCurvetoQuadraticSmoothRel) seg;
            //** handle Quadratic Smooth Rel type
            try {
                float f = Float.parseFloat(xField.getText());
                tempSeg.setX(f);
            } catch (NumberFormatException ex) {}

            try {
                float f = Float.parseFloat(yField.getText());
                tempSeg.setY(f);
            } catch (NumberFormatException ex) {}
        }
        // Closes the undo step after all setters have run.
        undoManager.end();
        // Must be cleared before refreshProperties, which otherwise returns without rebuilding the
        // table.
        editing = false;

        refreshProperties();
        if (canvas != null) {
            canvas.refresh();
        }
        
        // Restores the selection cleared by the rebuild, which refills the fields from the updated
        // segment, so the text shows the value actually stored.
        pointTable.getSelectionModel().setSelectionInterval(index, index);
    }
    
    /**
     * Copies both check box states into the selected arc segment, whichever box changed.
     */
    private void arcCheckBoxItemStateChanged(ItemEvent e) {
        // setSelected calls made while selectionValueChanged fills the controls arrive here with
        // refreshing true and are ignored.
        if (refreshing) return;

        int index = pointTable.getSelectedRow();
        if (index < 0) return;
        
        PointTableModel model = (PointTableModel) pointTable.getModel();
        SVGPathSegList segList = model.getSVGPathSegList();
        //** start editing
        editing = true;
        // canvas must be set here as well; editing is raised before the flags change so refreshes
        // in between return early.
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change Path Points");

        SVGPathSeg seg = segList.getItem(index);
        short type = seg.getPathSegType();
        // Only arc segments carry flags; for other types nothing is written, though the undo
        // calls, table rebuild and reselection still run.
        if (type == SVGPathSeg.PATHSEG_ARC_ABS) {
            SVGPathSegArcAbs tempSeg = (SVGPathSegArcAbs) seg;
            //** handle Arc ABS type
            try {
                // Any exception from the setter is swallowed, leaving that flag as it was while
                // the other flag is still attempted.
                tempSeg.setLargeArcFlag(largeArcCheck.isSelected());
            } catch (Exception ex) {}

            try {
                tempSeg.setSweepFlag(sweepCheck.isSelected());
            } catch (Exception ex) {}

        } else if (type == SVGPathSeg.PATHSEG_ARC_REL) {
            SVGPathSegArcRel tempSeg = (SVGPathSegArcRel) seg;
            //** handle Arc REL type
            try {
                tempSeg.setLargeArcFlag(largeArcCheck.isSelected());
            } catch (Exception ex) {}

            try {
                tempSeg.setSweepFlag(sweepCheck.isSelected());
            } catch (Exception ex) {}

        }
        // Closes the undo step, then clears editing so the following refresh rebuilds the table.
        undoManager.end();
        editing = false;

        refreshProperties();
        if (canvas != null) {
            canvas.refresh();
        }

        // Reselecting the row refills the controls, including both check boxes, from the updated
        // segment.
        pointTable.getSelectionModel().setSelectionInterval(index, index);
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JTextField angleField;
    private javax.swing.JPanel attributePane;
    /**
     * The x1 and y1 fields edit the first control point of C and c and the only control point of Q
     * and q; the x2 and y2 fields edit the second control point of C, c, S and s.
     */
    private javax.swing.JTextField cpx1Field;
    private javax.swing.JTextField cpx2Field;
    private javax.swing.JTextField cpy1Field;
    private javax.swing.JTextField cpy2Field;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JCheckBox largeArcCheck;
    private javax.swing.JPanel mainPane;
    /**
     * After construction its model is always the PointTableModel set in initCustomComponents.
     */
    private javax.swing.JTable pointTable;
    /**
     * rx and ry edit the arc radii r1 and r2; angleField edits the arc's angle.
     */
    private javax.swing.JTextField rxField;
    private javax.swing.JTextField ryField;
    private javax.swing.JCheckBox sweepCheck;
    /**
     * Declared as JComboBox; initComponents assigns a SeparatorComboBox to it.
     */
    private javax.swing.JComboBox typeCombo;
    /**
     * Holds the endpoint x of the selected segment, or its x offset for relative types; yField
     * does the same for y.
     */
    private javax.swing.JTextField xField;
    private javax.swing.JTextField yField;
    // End of variables declaration//GEN-END:variables

    /** Model for the point table */
    private class PointTableModel extends AbstractTableModel {
        
        /**
         * Column 0 shows the row number, column 1 the segment letter with its stored endpoint
         * values.
         */
        private String[] columnNames = {
            "Point",
            "Value"
        };

        /**
         * Null until setSVGPathSegList is first called; getRowCount, getValueAt and the edit
         * handlers then read segments straight from it.
         */
        private SVGPathSegList svgPathSegList;

        /**
         * Entry j holds the running absolute point after segment j; it is built by
         * generateAbsolutePointList and read through getAbsolutePoint(index - 1) when a type
         * change converts between absolute and relative coordinates.
         */
        private List<Point2D> absolutePointList;
        
        public PointTableModel() {
        }

        /**
         * Must be called again whenever segment values change, because the running points are only
         * recomputed here; refreshProperties does this after each edit.
         */
        public void setSVGPathSegList(SVGPathSegList svgPathSegList) {
            this.svgPathSegList = svgPathSegList;
            // The list is created on first use and cleared on later calls, so points from an
            // earlier path or an earlier state never remain.
            if (absolutePointList == null) {
                absolutePointList = new ArrayList<Point2D>();
            } else {
                 absolutePointList.clear();
            }
            generateAbsolutePointList();
            // A full data change makes the JTable re-read every row and clear its selection.
            fireTableDataChanged();
        }

        public SVGPathSegList getSVGPathSegList() {
            return svgPathSegList;
        }        
        
        public String getColumnName(int col){
            return columnNames[col];
        }
        
        public int getColumnCount() {
            return columnNames.length;
        }
        
        /**
         * Zero rows until a segment list is set, so the table is valid before the first refresh.
         */
        public int getRowCount() {
            if (svgPathSegList == null) return 0;
            return svgPathSegList.getNumberOfItems();
        }
        
        /**
         * Column 0 returns the row index boxed as an Integer; column 1 joins the segment letter
         * and its endpoint with ";". For example L 15 25 shows "L [15.0;25.0]", H 40 shows "H
         * [40.0]" and closepath shows "Z [close]". Control points, radii and flags are not shown.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (svgPathSegList == null) return null;            
            if (columnIndex == 0) {
                return new Integer(rowIndex);
            }
            // The endpoint coordinates are joined with ";".
            String separator = ";";
            String strType = "";
            String str = "";
            // Values are read from the live segment on every call, so the table shows current
            // values only after it repaints.
            SVGPathSeg seg = svgPathSegList.getItem(rowIndex);
            short type = seg.getPathSegType();
            if (type == SVGPathSeg.PATHSEG_MOVETO_ABS) {
                SVGPathSegMovetoAbs tempSeg = (SVGPathSegMovetoAbs) seg;
                strType = "M";
                str = tempSeg.getX() + separator + tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_MOVETO_REL) {
                SVGPathSegMovetoRel tempSeg = (SVGPathSegMovetoRel) seg;
                strType = "m";
                str = tempSeg.getX() + separator + tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_CLOSEPATH) {
                strType = "Z";
                str = "close";
            } else if (type == SVGPathSeg.PATHSEG_ARC_ABS) {
                SVGPathSegArcAbs tempSeg = (SVGPathSegArcAbs) seg;
                strType = "A";
                str = tempSeg.getX() + separator + tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_ARC_REL) {
                SVGPathSegArcRel tempSeg = (SVGPathSegArcRel) seg;
                strType = "a";
                str = tempSeg.getX() + separator + tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_LINETO_ABS) {
                SVGPathSegLinetoAbs tempSeg = (SVGPathSegLinetoAbs) seg;
                strType = "L";
                str = tempSeg.getX() + separator + tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_LINETO_REL) {
                SVGPathSegLinetoRel tempSeg = (SVGPathSegLinetoRel) seg;
                strType = "l";
                str = tempSeg.getX() + separator + tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS) {
                SVGPathSegLinetoHorizontalAbs tempSeg = (SVGPathSegLinetoHorizontalAbs) seg;
                strType = "H";
                str = tempSeg.getX() + "";
            } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL) {
                SVGPathSegLinetoHorizontalRel tempSeg = (SVGPathSegLinetoHorizontalRel) seg;
                strType = "h";
                str = tempSeg.getX() + "";
            } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS) {
                SVGPathSegLinetoVerticalAbs tempSeg = (SVGPathSegLinetoVerticalAbs) seg;
                strType = "V";
                str = tempSeg.getY() + "";
            } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL) {
                SVGPathSegLinetoVerticalRel tempSeg = (SVGPathSegLinetoVerticalRel) seg;
                strType = "v";
                str = tempSeg.getY() + "";
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS) {
                SVGPathSegCurvetoCubicAbs tempSeg = (SVGPathSegCurvetoCubicAbs) seg;
                strType = "C";
                str = tempSeg.getX() + separator + tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL) {
                SVGPathSegCurvetoCubicRel tempSeg = (SVGPathSegCurvetoCubicRel) seg;
                strType = "c";
                str = tempSeg.getX() + separator + tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS) {
                SVGPathSegCurvetoCubicSmoothAbs tempSeg = (SVGPathSegCurvetoCubicSmoothAbs) seg;
                strType = "S";
                str = tempSeg.getX() + separator + tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL) {
                SVGPathSegCurvetoCubicSmoothRel tempSeg = (SVGPathSegCurvetoCubicSmoothRel) seg;
                strType = "s";
                str = tempSeg.getX() + separator + tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS) {
                SVGPathSegCurvetoQuadraticAbs tempSeg = (SVGPathSegCurvetoQuadraticAbs) seg;
                strType = "Q";
                str = tempSeg.getX() + separator + tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL) {
                SVGPathSegCurvetoQuadraticRel tempSeg = (SVGPathSegCurvetoQuadraticRel) seg;
                strType = "q";
                str = tempSeg.getX() + separator + tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS) {
                SVGPathSegCurvetoQuadraticSmoothAbs tempSeg = (SVGPathSegCurvetoQuadraticSmoothAbs) seg;
                strType = "T";
                str = tempSeg.getX() + separator + tempSeg.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL) {
                SVGPathSegCurvetoQuadraticSmoothRel tempSeg = (SVGPathSegCurvetoQuadraticSmoothRel) seg;
                strType = "t";
                str = tempSeg.getX() + separator + tempSeg.getY();
            }

            // A type matching no branch yields an empty letter and value, i.e. " []".
            return strType + " [" + str + "]";
        }

        /**
         * Returns the running point stored for the row, or null before any list was set; an index
         * past the list's end makes ArrayList.get throw IndexOutOfBoundsException, which is what
         * happens for any row when generateAbsolutePointList returned early and left the list
         * empty.
         */
        public Point2D getAbsolutePoint(int rowIndex) {
            Point2D p = null;
            if (absolutePointList == null) return p;
            p = (Point2D) absolutePointList.get(rowIndex);
            return p;
        }

        /**
         * Computes one point per segment by walking the path with a running current point
         * (lastPts) in the segment's own coordinates, and stores each point in those coordinates.
         * Closepath returns to the start of the current subpath. Otherwise H and V
         * reuse the other coordinate from the previous point. For example, "M 10 20", "l 5 5" and
         * "h 5" give running points (10,20), (15,25) and (20,25). Does nothing, leaving the list
         * empty, when there is no segment list or no canvas.
         */
        private void generateAbsolutePointList() {
            if (svgPathSegList == null) return;
            if (canvas == null) return;
            
            SVGPathSegList segList = svgPathSegList;
            // srcPts carries the last computed point across iterations; H and V overwrite only one
            // coordinate and keep the other from here.
            double[] srcPts = new double[2];
            double[] dstPts = new double[2];
            // lastPts is the current point that relative segments add their offsets to.
            double[] lastPts = new double[2];
            // startPts remembers the start of the current subpath for closepath; it stays (0,0)
            // until the first moveto.
            double[] startPts = new double[2];
            // Both start at the origin, so a path that begins with a relative segment is measured
            // from (0,0), the same origin createPathSeq uses for row 0.
            lastPts[0] = 0;
            lastPts[1] = 0;
            srcPts[0] = 0;
            srcPts[1] = 0;

            // This stays the identity, so the stored points are in the same user coordinates as
            // the values held in the segments and can be combined with them.
            AffineTransform at = new AffineTransform();

            // Each branch appends exactly one point, so entry j lines up with table row j, which
            // getAbsolutePoint relies on.
            for (int j = 0; j < segList.getNumberOfItems(); j++) {
                SVGPathSeg pathSeg = (SVGPathSeg) segList.getItem(j);
                short type = pathSeg.getPathSegType();
                // An absolute moveto sets the current point and starts a new subpath at it.
                if (type == SVGPathSeg.PATHSEG_MOVETO_ABS) {
                    SVGPathSegMovetoAbs moveTo = (SVGPathSegMovetoAbs) pathSeg;
                    srcPts[0] = moveTo.getX();
                    srcPts[1] = moveTo.getY();
                    startPts[0] = srcPts[0];
                    startPts[1] = srcPts[1];
                    lastPts[0] = srcPts[0];
                    lastPts[1] = srcPts[1];

                    // The call copies srcPts into dstPts through the identity transform; the
                    // stored point is a new object, so later changes to the arrays do not affect
                    // it.
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    Point2D point = new Point2D.Double(dstPts[0], dstPts[1]);
                    absolutePointList.add(point);
                } else if (type == SVGPathSeg.PATHSEG_MOVETO_REL) {
                    SVGPathSegMovetoRel moveTo = (SVGPathSegMovetoRel) pathSeg;
                    srcPts[0] = lastPts[0] + moveTo.getX();
                    srcPts[1] = lastPts[1] + moveTo.getY();
                    startPts[0] = srcPts[0];
                    startPts[1] = srcPts[1];
                    lastPts[0] = srcPts[0];
                    lastPts[1] = srcPts[1];

                    at.transform(srcPts, 0, dstPts, 0, 1);
                    Point2D point = new Point2D.Double(dstPts[0], dstPts[1]);
                    absolutePointList.add(point);
                } else if (type == SVGPathSeg.PATHSEG_ARC_ABS) {
                    SVGPathSegArcAbs arc = (SVGPathSegArcAbs) pathSeg;
                    srcPts[0] = arc.getX();
                    srcPts[1] = arc.getY();
                    lastPts[0] = srcPts[0];
                    lastPts[1] = srcPts[1];

                    at.transform(srcPts, 0, dstPts, 0, 1);
                    Point2D point = new Point2D.Double(dstPts[0], dstPts[1]);
                    absolutePointList.add(point);
                } else if (type == SVGPathSeg.PATHSEG_ARC_REL) {
                    SVGPathSegArcRel arc = (SVGPathSegArcRel) pathSeg;
                    srcPts[0] = lastPts[0] + arc.getX();
                    srcPts[1] = lastPts[1] + arc.getY();
                    lastPts[0] = srcPts[0];
                    lastPts[1] = srcPts[1];

                    at.transform(srcPts, 0, dstPts, 0, 1);
                    Point2D point = new Point2D.Double(dstPts[0], dstPts[1]);
                    absolutePointList.add(point);
                } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS) {
                    // Only the endpoint of a curve is tracked; its control points do not affect
                    // the current point.
                    SVGPathSegCurvetoCubicAbs cubic = (SVGPathSegCurvetoCubicAbs) pathSeg;
                    srcPts[0] = cubic.getX();
                    srcPts[1] = cubic.getY();
                    lastPts[0] = srcPts[0];
                    lastPts[1] = srcPts[1];

                    at.transform(srcPts, 0, dstPts, 0, 1);
                    Point2D point = new Point2D.Double(dstPts[0], dstPts[1]);
                    absolutePointList.add(point);
                } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL) {
                    SVGPathSegCurvetoCubicRel cubic = (SVGPathSegCurvetoCubicRel) pathSeg;
                    srcPts[0] = lastPts[0] + cubic.getX();
                    srcPts[1] = lastPts[1] + cubic.getY();
                    lastPts[0] = srcPts[0];
                    lastPts[1] = srcPts[1];

                    at.transform(srcPts, 0, dstPts, 0, 1);
                    Point2D point = new Point2D.Double(dstPts[0], dstPts[1]);
                    absolutePointList.add(point);
                } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS) {
                    SVGPathSegCurvetoCubicSmoothAbs cubic = (SVGPathSegCurvetoCubicSmoothAbs) pathSeg;
                    srcPts[0] = cubic.getX();
                    srcPts[1] = cubic.getY();
                    lastPts[0] = srcPts[0];
                    lastPts[1] = srcPts[1];

                    at.transform(srcPts, 0, dstPts, 0, 1);
                    Point2D point = new Point2D.Double(dstPts[0], dstPts[1]);
                    absolutePointList.add(point);
                } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL) {
                    SVGPathSegCurvetoCubicSmoothRel cubic = (SVGPathSegCurvetoCubicSmoothRel) pathSeg;
                    srcPts[0] = lastPts[0] + cubic.getX();
                    srcPts[1] = lastPts[1] + cubic.getY();
                    lastPts[0] = srcPts[0];
                    lastPts[1] = srcPts[1];

                    at.transform(srcPts, 0, dstPts, 0, 1);
                    Point2D point = new Point2D.Double(dstPts[0], dstPts[1]);
                    absolutePointList.add(point);
                } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS) {
                    SVGPathSegCurvetoQuadraticAbs quad = (SVGPathSegCurvetoQuadraticAbs) pathSeg;
                    srcPts[0] = quad.getX();
                    srcPts[1] = quad.getY();
                    lastPts[0] = srcPts[0];
                    lastPts[1] = srcPts[1];

                    at.transform(srcPts, 0, dstPts, 0, 1);
                    Point2D point = new Point2D.Double(dstPts[0], dstPts[1]);
                    absolutePointList.add(point);
                } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL) {
                    SVGPathSegCurvetoQuadraticRel quad = (SVGPathSegCurvetoQuadraticRel) pathSeg;
                    srcPts[0] = lastPts[0] + quad.getX();
                    srcPts[1] = lastPts[1] + quad.getY();
                    lastPts[0] = srcPts[0];
                    lastPts[1] = srcPts[1];

                    at.transform(srcPts, 0, dstPts, 0, 1);
                    Point2D point = new Point2D.Double(dstPts[0], dstPts[1]);
                    absolutePointList.add(point);
                } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS) {
                    SVGPathSegCurvetoQuadraticSmoothAbs quad = (SVGPathSegCurvetoQuadraticSmoothAbs) pathSeg;
                    srcPts[0] = quad.getX();
                    srcPts[1] = quad.getY();
                    lastPts[0] = srcPts[0];
                    lastPts[1] = srcPts[1];

                    at.transform(srcPts, 0, dstPts, 0, 1);
                    Point2D point = new Point2D.Double(dstPts[0], dstPts[1]);
                    absolutePointList.add(point);
                } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL) {
                    SVGPathSegCurvetoQuadraticSmoothRel quad = (SVGPathSegCurvetoQuadraticSmoothRel) pathSeg;
                    srcPts[0] = lastPts[0] + quad.getX();
                    srcPts[1] = lastPts[1] + quad.getY();
                    lastPts[0] = srcPts[0];
                    lastPts[1] = srcPts[1];

                    at.transform(srcPts, 0, dstPts, 0, 1);
                    Point2D point = new Point2D.Double(dstPts[0], dstPts[1]);
                    absolutePointList.add(point);
                } else if (type == SVGPathSeg.PATHSEG_LINETO_ABS) {
                    SVGPathSegLinetoAbs line = (SVGPathSegLinetoAbs) pathSeg;
                    srcPts[0] = line.getX();
                    srcPts[1] = line.getY();
                    lastPts[0] = srcPts[0];
                    lastPts[1] = srcPts[1];

                    at.transform(srcPts, 0, dstPts, 0, 1);
                    Point2D point = new Point2D.Double(dstPts[0], dstPts[1]);
                    absolutePointList.add(point);
                } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS) {
                    // srcPts[1] still holds the previous y because every branch keeps srcPts equal
                    // to lastPts, so H 40 after (15,25) stores (40,25).
                    SVGPathSegLinetoHorizontalAbs line = (SVGPathSegLinetoHorizontalAbs) pathSeg;
                    srcPts[0] = line.getX();
                    lastPts[0] = srcPts[0];

                    at.transform(srcPts, 0, dstPts, 0, 1);
                    Point2D point = new Point2D.Double(dstPts[0], dstPts[1]);
                    absolutePointList.add(point);
                } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL) {
                    // The x offset is added to the current x, e.g. h -5 after (40,25) stores
                    // (35,25).
                    SVGPathSegLinetoHorizontalRel line = (SVGPathSegLinetoHorizontalRel) pathSeg;
                    srcPts[0] = lastPts[0] + line.getX();
                    lastPts[0] = srcPts[0];

                    at.transform(srcPts, 0, dstPts, 0, 1);
                    Point2D point = new Point2D.Double(dstPts[0], dstPts[1]);
                    absolutePointList.add(point);
                } else if (type == SVGPathSeg.PATHSEG_LINETO_REL) {
                    SVGPathSegLinetoRel line = (SVGPathSegLinetoRel) pathSeg;
                    srcPts[0] = lastPts[0] + line.getX();
                    srcPts[1] = lastPts[1] + line.getY();
                    lastPts[0] = srcPts[0];
                    lastPts[1] = srcPts[1];

                    at.transform(srcPts, 0, dstPts, 0, 1);
                    Point2D point = new Point2D.Double(dstPts[0], dstPts[1]);
                    absolutePointList.add(point);
                } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS) {
                    // Only y changes; x stays from srcPts, e.g. V 30 after (35,25) stores (35,30).
                    SVGPathSegLinetoVerticalAbs line = (SVGPathSegLinetoVerticalAbs) pathSeg;
                    srcPts[1] = line.getY();
                    lastPts[1] = srcPts[1];

                    at.transform(srcPts, 0, dstPts, 0, 1);
                    Point2D point = new Point2D.Double(dstPts[0], dstPts[1]);
                    absolutePointList.add(point);
                } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL) {
                     // The y offset is added to the current y, e.g. v 7 after (10,20) stores
                     // (10,27).
                     SVGPathSegLinetoVerticalRel line = (SVGPathSegLinetoVerticalRel) pathSeg;
                     srcPts[1] = lastPts[1] + line.getY();
                    lastPts[1] = srcPts[1];

                    at.transform(srcPts, 0, dstPts, 0, 1);
                    Point2D point = new Point2D.Double(dstPts[0], dstPts[1]);
                    absolutePointList.add(point);
                } else if (type == SVGPathSeg.PATHSEG_CLOSEPATH) {
                    // Closepath returns the current point to the start of the current subpath.
                    srcPts[0] = startPts[0];
                    srcPts[1] = startPts[1];
                    lastPts[0] = srcPts[0];
                    lastPts[1] = srcPts[1];

                    // Storing the subpath start gives the closepath row a point, so a following
                    // relative segment is measured from it, e.g. M 10 20, l 5 5, z, l 1 1 ends at
                    // (11,21).
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    Point2D point = new Point2D.Double(dstPts[0], dstPts[1]);
                    absolutePointList.add(point);
                }
            }
        }
    }
}
