/*
 * Lets the user bound cell lengths either with one global minimum/maximum pair or per reach, and
 * moves those bounds between the controls and the geometry's ReachCellLengthDefinition. fillPanel
 * loads a WqGeometry, builds a CellLengthTableModel row per reach and sets the radio and global
 * fields from the definition. savePanel commits the table, then writes the mode, both global
 * bounds and every row's bounds back to that same definition. A missing bound is null in the
 * definition and the model, and is shown as negative infinity in the fields and cells. The inner
 * model reads the outer _headers for its column names and index checks, so _headers must be filled
 * before any model is made.
 */
package hec.rss.wq.client.geometry;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.plugins.waterquality.model.ReachCellLengthDefinition;
import hec.rss.plugins.waterquality.model.ReachCellLengthDefinitionType;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqengineimpl.geometry.WQSubDomainRef;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJTable;
import rma.swing.table.AbstractRmaTableModel;
import rma.util.RMAConst;
import rma.util.RMAIO;
import rma.util.RMASort;

/**
 * Panel for editing reach-level cell length definitions.
 */
public class CellLengthEditorPanel extends EnabledJPanel {

    /**
     * Selects the Global definition type and starts selected; it shares a ButtonGroup with
     * _valByReachRadio, so only one of the two is selected at a time.
     */
    private JRadioButton _globalRadio;
    /**
     * Holds the global min and max fields, and is enabled only while _globalRadio is selected (see
     * lengthRadioAction).
     */
    private EnabledJPanel _globalPanel;
    private RmaJDecimalField _minFld;
    private RmaJDecimalField _maxFld;
    /**
     * Also read inside the table's isCellEditable override, so the min and max columns can be
     * edited only in by-reach mode.
     */
    JRadioButton _valByReachRadio;
    private RmaJTable _valByReachTable;

    /**
     * Geometry last given to fillPanel; savePanel writes into its RssWQGeometry and returns at
     * once while this is null.
     */
    private WqGeometry _geometry;
    /**
     * Column titles for reach, minimum and maximum, shared with CellLengthTableModel, whose
     * getValueAt and setValueAt use its length of 3 as the column bound.
     */
    String[] _headers;

    /**
     * Constructor requires an owner.
     * @param owner
     */
    public CellLengthEditorPanel(Window owner) {
        super(new GridBagLayout());
        // The radio buttons must exist before listeners can be attached to them.
        buildControls();
        addListeners();
    }

    /**
     * Creates the radio buttons and value-by-reach table.
     */
    private void buildControls() {
        GridBagConstraints c;
        int unitSystem = ClientApp.Workspace().getUnitSystem();
        _globalRadio = WqI18n.create("Geo.CellLengthEditor.Radio.Global").createJRadioButton();
        _globalRadio.setSelected(true);
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.INSETS5505;
        add(_globalRadio, c);

        //add global values panel
        _globalPanel = new EnabledJPanel(new GridBagLayout());
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5, 20, 0, 5);
        add(_globalPanel, c);

        // add min field
        JLabel minLbl = WqI18n.create("Geo.CellLengthEditor.Label.Min").createJLabel();
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.INSETS5505;
        _globalPanel.add(minLbl, c);
        _minFld = new RmaJDecimalField();

        // Negative infinity marks an unset minimum until fillPanel loads a geometry.
        _minFld.setValue(new ParamDouble(Double.NEGATIVE_INFINITY, Parameter.PARAMID_LENGTH, unitSystem));
        minLbl.setLabelFor(_minFld);
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.INSETS5505;
        _globalPanel.add(_minFld, c);

        // add max field
        JLabel maxLbl = WqI18n.create("Geo.CellLengthEditor.Label.Max").createJLabel();
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.INSETS5505;
        _globalPanel.add(maxLbl, c);
        _maxFld = new RmaJDecimalField();
        // Uses the same unset marker as the minimum field.
        _maxFld.setValue(new ParamDouble(Double.NEGATIVE_INFINITY, Parameter.PARAMID_LENGTH, unitSystem));
        maxLbl.setLabelFor(_maxFld);
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.INSETS5505;
        _globalPanel.add(_maxFld, c);
        //add value by reach radio
        _valByReachRadio = WqI18n.create("Geo.CellLengthEditor.Radio.ValByReach").createJRadioButton();
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.INSETS5505;
        add(_valByReachRadio, c);

        _headers = new String[] {
            WqI18n.create("Geo.CellLengthEditor.Table.Reach").getText(),
            WqI18n.create("Geo.CellLengthEditor.Table.Min").getText(),
            WqI18n.create("Geo.CellLengthEditor.Table.Max").getText(),
        };

        // construct the table.
        _valByReachTable = new RmaJTable(this, _headers) {
            // Keeps the reach column read-only and makes the bound columns editable only in
            // by-reach mode; the check runs on each edit attempt, so switching radios takes effect
            // without rebuilding the table.
            @Override
            public boolean isCellEditable(int row, int column) {
                if (column == 0) {
                    return false;
                }
                return _valByReachRadio.isSelected();
            }
        };
        // -1 gives the reach column no parameter, which matches
        // CellLengthTableModel.getColumnParameter; both bound columns are lengths.
        _valByReachTable.setColumnParameters(new int[] { -1, Parameter.PARAMID_LENGTH,
                Parameter.PARAMID_LENGTH });
        _valByReachTable.setUnitsHeaderRenderer();
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = RmaInsets.insets(5, 10, 0, 5);
        // Added through its scroll pane, the table is the only component in this panel with
        // vertical weight, so it takes all extra height.
        add(_valByReachTable.getScrollPane(), c);

        //add radio buttons to button group
        ButtonGroup bg = new ButtonGroup();
        bg.add(_globalRadio);
        bg.add(_valByReachRadio);
        // Run once here so the global panel's enabled state matches the initial Global selection
        // before any click.
        lengthRadioAction();
    }

    private void addListeners() {
        // Both radios share one handler, and the ButtonGroup has already updated the selection by
        // the time it runs.
        _globalRadio.addActionListener(event -> {
            lengthRadioAction();
        });
        _valByReachRadio.addActionListener(event -> {
            lengthRadioAction();
        });
    }

    /**
     * Writes the panel back into the loaded geometry's definition and returns true on every path.
     */
    protected boolean savePanel() {
        // Runs before any row is read so that a cell edit still in progress reaches the model
        // first.
        _valByReachTable.commitEdit(true);

        if (_geometry == null) {
            return true;
        }

        RssWQGeometry geo = _geometry.getRssWqGeometry();
        ReachCellLengthDefinition lengthDef = geo.getReachLengthDefinition();

        // Any selection other than the global radio stores SubDomain, the by-reach type.
        if (_globalRadio.isSelected()) {
            lengthDef.setType(ReachCellLengthDefinitionType.Global);
        } else {
            lengthDef.setType(ReachCellLengthDefinitionType.SubDomain);
        }

        // Global bounds are saved whichever mode is selected; a value that RMAConst.isValidValue
        // rejects is stored as null, meaning no bound.
        double max = _maxFld.getValueUndefined();
        lengthDef.setGlobalMaximum(RMAConst.isValidValue(max) ? max : null);

        double min = _minFld.getValueUndefined();
        lengthDef.setGlobalMinimum(RMAConst.isValidValue(min) ? min : null);

        //save table values
        int reachCnt = _valByReachTable.getRowCount();
        // Per-reach bounds are also written in either mode, each keyed by its reach's
        // WQSubDomainRef.
        for (int i = 0; i < reachCnt; i++) {
            SubDomain reach;
            Object oReach = _valByReachTable.getValueAt(i, 0);
            // A row without a reach object is skipped rather than written.
            if (oReach == null) {
                continue;
            }
            reach = (SubDomain)oReach;
            Object oMinVal = _valByReachTable.getValueAt(i, 1);
            Object oMaxVal = _valByReachTable.getValueAt(i, 2);
            WQSubDomainRef ref = (WQSubDomainRef)reach.getRef();
            // getValueAt returns ParamDouble clones, or a raw double if cloning failed, so the
            // cell objects are parsed back to doubles here.
            double minVal = RMAIO.parseDouble(oMinVal);
            double maxVal = RMAIO.parseDouble(oMaxVal);
            lengthDef.setMinimum(ref, RMAConst.isValidValue(minVal) ? minVal : null);
            lengthDef.setMaximum(ref, RMAConst.isValidValue(maxVal) ? maxVal : null);
        }
        return true;
    }

    /**
     * Enables the global min and max fields only in Global mode, and repaints the table so its
     * cells are redrawn for the new editable state.
     */
    private void lengthRadioAction() {
        _globalPanel.setEnabled(_globalRadio.isSelected());
        _valByReachTable.repaint();
    }

    /**
     * Called to fill the panel from the selected WQ Geometry and display the panel's controls.
     */
    public void fillPanel(WqGeometry geo) {
        // The table is cleared first, so a null geometry leaves it empty while the rest of the
        // panel is unchanged.
        _valByReachTable.deleteCells();
        if (geo == null) {
            return;
        }
        _geometry = geo;
        int unitSystem = ClientApp.Workspace().getUnitSystem();
        int precision = Integer.getInteger("CellLengthTable.Precision", 1);

        RssWQGeometry rssGeo = geo.getRssWqGeometry();
        // A new model on each call re-reads all reaches and their bounds; the unit header renderer
        // and the double editors for the two bound columns are then set for it.
        _valByReachTable.setModel(new CellLengthTableModel(rssGeo));
        _valByReachTable.setUnitsHeaderRenderer();
        _valByReachTable.setDoubleCellEditor(1, 2);

        ReachCellLengthDefinition def = rssGeo.getReachLengthDefinition();
        ReachCellLengthDefinitionType type = def.getType();
        if (ReachCellLengthDefinitionType.Global == type) {
            // doClick(0) fires the radio's action listener, which runs lengthRadioAction to enable
            // or disable the global fields; any type other than Global selects by-reach mode.
            _globalRadio.doClick(0);
            _globalRadio.setSelected(true);
        } else {
            _valByReachRadio.doClick(0);
            _valByReachRadio.setSelected(true);
        }
        Double globalMax = def.getGlobalMaximum();
        Double d;
        double max;
        double min;
        // A null global bound is shown as negative infinity, the model's unset marker; for
        // example, a stored minimum of null and a maximum of 500.0 fill the fields with negative
        // infinity and 500.0.
        if (null == (d = def.getGlobalMinimum())) {
            min = Double.NEGATIVE_INFINITY;
        } else {
            min = d.doubleValue();
        }
        if (null == globalMax) {
            max = Double.NEGATIVE_INFINITY;
        } else {
            max = globalMax.doubleValue();
        }

        _maxFld.setValue(new ParamDouble(max, Parameter.PARAMID_LENGTH, unitSystem));
        _minFld.setValue(new ParamDouble(min, Parameter.PARAMID_LENGTH, unitSystem));
    }


    /*
     * Table model that provides tabular reporting of reach-level cell length definitions. 
     * */
    public class CellLengthTableModel extends AbstractRmaTableModel {

        /**
         * One row per reach in sorted order, each a three-element list: the SubDomain, its minimum
         * Double and its maximum Double, where null means no bound.
         */
        private List<List<Object>> _rowData;
        /**
         * Template carrying the length parameter, unit system and precision; getValueAt sets its
         * value and then returns a clone, so each call gets its own copy when cloning succeeds.
         */
        private ParamDouble _paramDouble;

        public CellLengthTableModel(RssWQGeometry geom) {
            super();
            _rowData = new ArrayList();
            // save the column headers
            m_columnNames = _headers;
            fillModel(geom);
        }

        private void fillModel(RssWQGeometry geom) {
            int unitSystem = ClientApp.Workspace().getUnitSystem();
            // Precision comes from the CellLengthTable.Precision system property and defaults to
            // 1.
            int precision = Integer.getInteger("CellLengthTable.Precision", 1);
            _paramDouble = new ParamDouble(Double.NEGATIVE_INFINITY, Parameter.PARAMID_LENGTH, unitSystem, precision);

            // The reaches are copied into a new list before sorting, so the geometry's own
            // collection is not reordered.
            Collection<SubDomain> reaches = new ArrayList(geom.getReaches());
            RMASort.quickSort((List)reaches);
            ReachCellLengthDefinition def = geom.getReachLengthDefinition();
            for (SubDomain reach : reaches) {
                List<Object> data = new ArrayList(3);
                data.add(reach);
                WQSubDomainRef ref = (WQSubDomainRef)reach.getRef();
                data.add(def.getMinimum(ref));
                data.add(def.getMaximum(ref));
                _rowData.add(data);
            }

        }

        @Override
        public int getRowCount() {
            return _rowData.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Out-of-range indices return null instead of throwing.
            if (rowIndex < 0 || rowIndex >= _rowData.size() || columnIndex < 0 || columnIndex >= _headers.length) {
                return null;
            }

            List<Object> rowData = _rowData.get(rowIndex);
            switch (columnIndex) {
                case 0: {
                    return rowData.get(0);
                }
                case 1:
                case 2: {
                    Double d;
                    double val;
                    // A null bound becomes negative infinity; for example, a stored 250.0 yields a
                    // ParamDouble holding 250.0, and a null yields one holding negative infinity.
                    if (null == (d = (Double)rowData.get(columnIndex))) {
                        val = Double.NEGATIVE_INFINITY;
                    } else {
                        val = d;
                    }
                    _paramDouble.setValue(val);
                    try {
                        return _paramDouble.clone();
                    } catch (CloneNotSupportedException e) {
                        // If cloning fails, the plain double is returned instead.
                        return val;
                    }
                }
            }
            return null;
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            if (rowIndex < 0 || rowIndex >= _rowData.size() || columnIndex < 0 || columnIndex >= _headers.length) {
                return;
            }
            List<Object> rowData = _rowData.get(rowIndex);
            // Only the two bound columns accept values; writes to the reach column are ignored.
            switch (columnIndex) {
                case 1:
                case 2: {
                    double val;
                    // Negative infinity, the unset marker, is stored back as null, so a cell
                    // showing the unset value returns to null in the row.
                    if ((val = RMAIO.parseDouble(value)) == Double.NEGATIVE_INFINITY) {
                        rowData.set(columnIndex, null);
                    } else {
                        rowData.set(columnIndex, val);
                    }
                    // Notifies the table's listeners that this one cell changed.
                    fireTableCellUpdated(rowIndex, columnIndex);
                    break;
                }
            }
        }

        @Override
        public int getColumnParameter(int column) {
            // Matches the column parameters set in buildControls: none for the reach column and
            // length for both bound columns.
            if (column == 0) {
                return -1;
            }
            return Parameter.PARAMID_LENGTH;
        }
    }
}
