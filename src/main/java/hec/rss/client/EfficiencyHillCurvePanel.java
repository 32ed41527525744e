package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;
import hec.model.PairedValuesExt;
import hec.model.PairedValuesExtTableModel;
import hec.rss.model.PowerPlant;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaTableModel;
import rma.swing.table.UnitsHeaderRenderer;
import rma.util.RMAIO;

/**
 * This is the editor for the Efficiency Hill Curve model at the turbine from the power plant module
 *
 * In the first column is the net head, the rest of the columns are turbine flow.
 * There is a button which opens the HillCurveFlowsDialog to set the flow
 * settings of the columns.
 */
@SuppressWarnings("serial")
public class EfficiencyHillCurvePanel extends DefaultJPanel {

    private String[] _header;
    private RmaJTable _hillCurveTable;
    private PairedValuesExtTableModel _tableModel;

    private GroupableTableHeader _tableHeader;

    private ColumnGroup _columnGroup;
    private javax.swing.JButton _editFlowSettingsButton;

    public EfficiencyHillCurvePanel() {
        super(new GridBagLayout());
        buildControls();
        addListeners();
    }

    private void buildControls() {
        _header = new String[2];
        _header[0] = "Net Head\n(%S)";
        _header[1] = "Filling";

        boolean[] editable = {true, true};

        _tableModel = new PairedValuesExtTableModel(_header, editable);

        _hillCurveTable = new RmaJTable(this, _header);

        _hillCurveTable.setModel(_tableModel);
        _hillCurveTable.setMlHeaderRenderer();
        _hillCurveTable.setUnitsHeaderRenderer();

        int[] paramIds = new int[2];
        paramIds[0] = Parameter.PARAMID_ELEV;
        paramIds[1] = Parameter.PARAMID_FLOW;
        _hillCurveTable.setColumnParameters(paramIds);
        _hillCurveTable.setDoubleCellEditor();

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5505;
        add(_hillCurveTable.getScrollPane(), gbc);

        TableColumnModel colModel = _hillCurveTable.getColumnModel();

        _tableHeader = new GroupableTableHeader(colModel);
        _hillCurveTable.setTableHeader(_tableHeader);

        _columnGroup = new ColumnGroup("Flow(%S)");
        _columnGroup.add(colModel.getColumn(1));
        _tableHeader.addColumnGroup(_columnGroup);

        _hillCurveTable.appendRows(5);

        _editFlowSettingsButton = new javax.swing.JButton("Edit Flow Settings...");

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5555;
        add(_editFlowSettingsButton, gbc);

        setName("SpecifyHillCurves");
        // A single NaN flow builds a table with one flow column, replacing the two-column model
        // built above.
        double[] defaultHillCurveTurbineInflow = {Double.NaN};
        rebuildTable(defaultHillCurveTurbineInflow);
    }

    private void addListeners() {

        _editFlowSettingsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                editFlowSettingsAction();
            }
        });
    }

    /**
     * Opens the flow settings dialog with the current column flows and
     * rebuilds the table from the values entered.
     */
    final void editFlowSettingsAction() {
        Window parent = SwingUtilities.windowForComponent(this);

        // The flows dialog needs a ReservoirJFrame as its owner; in any other window the button
        // does nothing.
        if (!(parent instanceof ReservoirJFrame)) {
            return;
        }

        int numColumns;

        TableColumnModel colModel = _hillCurveTable.getColumnModel();

        double[] doubleArray = new double[0];
        numColumns = colModel.getColumnCount();
        if (numColumns >= 2) {
            doubleArray = new double[numColumns - 1];
            double temp;
            for (int column = 1; column < numColumns; column++) {
                Object headerValue = colModel.getColumn(column).getHeaderValue();
                // Flows are read back from the header text, the only place they are kept.
                temp = RMAIO.parseDouble(headerValue);
                doubleArray[column - 1] = temp;
            }
        }
        // Commits a cell still being edited so its value is in the model that rebuildTable copies
        // from.
        _hillCurveTable.commitEdit(true);
        HillCurveFlowsDialog hillCurveFlowsForm = new HillCurveFlowsDialog((ReservoirJFrame) parent, true);
        hillCurveFlowsForm.fillForm(doubleArray, 0, false, 0, 0);
        hillCurveFlowsForm.pack();
        hillCurveFlowsForm.setVisible(true);

        // On cancel the table is left unchanged.
        if (hillCurveFlowsForm.isOk()) {
            doubleArray = hillCurveFlowsForm.getTableValues();
            rebuildTable(doubleArray);
        }
    }

    /**
     * If the new column headers has one less - delete this column. If there are
     * more, add the columns (in the same order). The columns that match do not
     * get their values changed.
     *
     * @param doubleArray array of values
     */
    private void rebuildTable(double[] doubleArray) {
        // The header holds the net head column plus one column per flow; each flow becomes its
        // header text, so {150} gives "150.0" and the default NaN gives "NaN".
        int numRows = doubleArray.length + 1;
        String[] header = new String[numRows];
        header[0] = _header[0];

        for (int i = 0; i < doubleArray.length; i++) {
            header[i + 1] = String.valueOf(doubleArray[i]);
        }

        boolean[] editable = new boolean[header.length];
        Arrays.fill(editable, true);

        PairedValuesExtTableModel newTableModel = new PairedValuesExtTableModel(header, editable);

        PairedValuesExt pairedValues = new PairedValuesExt();
        pairedValues.setUnitSystem(ClientApp.app().getClientUnitSystem());
        pairedValues.setParamXId(Parameter.PARAMID_ELEV);
        pairedValues.setParamYId(Parameter.PARAMID_FLOW);
        pairedValues.setNumY(doubleArray.length + 1);
        newTableModel.setPairedValues(pairedValues);

        // Net head and the first flow column are carried over by row and position, not by header
        // name.
        for (int row = 0; row < _tableModel.getRowCount(); row++) {
            newTableModel.setValueAt(_tableModel.getValueAt(row, 0), row, 0);
            newTableModel.setValueAt(_tableModel.getValueAt(row, 1), row, 1);
        }

        int oldLastColumn = _tableModel.getColumnCount() - 1;
        int newLastColumn = newTableModel.getColumnCount() - 1;

        if (newLastColumn >= 1 && oldLastColumn >= 1) {
            //  There is something that needs to be put into the columns
            String columnName;
            // Flow columns from the third on keep their values only when a header of the same text
            // exists in the old model; since headers come from String.valueOf, 150 and 150.0
            // match, and a column with no match stays empty.
            for (int newColumn = 2; newColumn < newLastColumn + 1; newColumn++) {
                //  search for the column name in the old model
                columnName = newTableModel.getColumnName(newColumn);

                for (int oldColumn = 2; oldColumn < oldLastColumn + 1; oldColumn++) {
                    if (columnName.equalsIgnoreCase(_tableModel.getColumnName(oldColumn))) {
                        //   put this column in the same place in the new model
                        for (int row = 0; row < _tableModel.getRowCount(); row++) {
                            newTableModel.setValueAt(_tableModel.getValueAt(row, oldColumn), row, newColumn);
                        }
                        // now go look for the next one
                        break;
                    }
                }
            }
        }

        // The copy loops above read the old model, so _tableModel is replaced only at the end.
        _hillCurveTable.setModel(newTableModel);

        // Column 0 is an elevation and every other column a flow; the units header renderer reads
        // these ids.
        int[] paramIds = new int[newTableModel.getColumnCount()];
        Arrays.fill(paramIds, Parameter.PARAMID_FLOW);

        paramIds[0] = Parameter.PARAMID_ELEV;
        _hillCurveTable.setColumnParameters(paramIds);

        TableColumnModel colModel = _hillCurveTable.getColumnModel();

        // Setting a new model recreates the table columns, so the old group refers to columns no
        // longer shown and is rebuilt over columns 1 to the last.
        _tableHeader.removeAllColumnGroups();
        _columnGroup = new ColumnGroup(new OutletTableHeaderRender(this), "Flow (%S)");

        for (int i = 1; i < colModel.getColumnCount(); i++) {
            _columnGroup.add(colModel.getColumn(i));
        }
        _tableHeader.addColumnGroup(_columnGroup);

        _hillCurveTable.setDoubleCellEditor();

        _hillCurveTable.appendRows(5);

        _hillCurveTable.setMlHeaderRenderer();
        _hillCurveTable.setUnitsHeaderRenderer();

        // With more than two flow columns, auto resize is off so columns keep their width and the
        // table scrolls sideways.
        if (colModel.getColumnCount() > 3) {
            _hillCurveTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        } else {
            _hillCurveTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }

        _tableModel = newTableModel;
    }

    /**
     * Rebuilds the table from the plant's hill curve turbine inflows and loads
     * its hill curve values. The first column is the net head.
     */
    public void fillPanel(PowerPlant plant) {

        double[] efficiencyHillCurveTurbineInflowArray;

        efficiencyHillCurveTurbineInflowArray = plant.getEfficiencyHillCurveTurbineInflows();
        // A null or empty inflow array still gives one NaN flow column, so the table always has a
        // flow column.
        if (efficiencyHillCurveTurbineInflowArray == null || efficiencyHillCurveTurbineInflowArray.length <= 0) {
            // there is no value to set. We will create a default value.
            double[] hillCurveTurbineInflowArray = {Double.NaN};
            rebuildTable(hillCurveTurbineInflowArray);
        } else {
            rebuildTable(efficiencyHillCurveTurbineInflowArray);
        }

        PairedValuesExt pe = plant.getEfficientByHillCurve();
        // Loaded after rebuildTable so the plant's values replace the values carried over from the
        // previous table.
        _tableModel.setPairedValues(pe);
    }

    /**
     * Stores the flows and hill curve values of the table in the plant.
     *
     * Returns: always true.
     */
    public boolean savePanel(PowerPlant plant) {
        // With no plant nothing is stored, yet true is still returned.
        if (plant == null) {
            return true;
        }
        // Without this, a value still in the cell editor would not be saved.
        _hillCurveTable.commitEdit(true);

        // first set the header on the plant
        double[] flows = getFlows();
        // Flows come from the headers, so a default NaN column is stored as a NaN flow.
        plant.setEfficiencyHillCurveTurbineInflows(flows);

        RmaTableModel model = (RmaTableModel) _hillCurveTable.getModel();

        if (model instanceof PairedValuesExtTableModel) {
            PairedValuesExt pairedValues = new PairedValuesExt();
            PairedValuesExtTableModel pairedValuesExtTableModel = (PairedValuesExtTableModel) model;
            // Empty flow cells are stored as undefined rather than as a number.
            pairedValuesExtTableModel.setSaveEmptyYAsUndefined(true);

            pairedValuesExtTableModel.storeData(pairedValues);
            plant.setEfficientByHillCurve(pairedValues);
        }

        return true;
    }

    /**
     * Get the hill curve flows from the columns.
     *
     * @return array of flows
     */
    private double[] getFlows() {
        // the headers on the table are the flows
        int cc = _hillCurveTable.getColumnCount();
        double[] d;
        // Only the net head column is left, so there are no flows.
        if (cc == 1) {
            d = new double[0];
        } else {
            d = new double[cc - 1];
            TableColumnModel cm = _hillCurveTable.getColumnModel();

            for (int i = 1; i < cc; i++) {
                Object headerValue = cm.getColumn(i).getHeaderValue();
                d[i - 1] = RMAIO.parseDouble(headerValue);
            }
        }
        return d;
    }

    class OutletTableHeaderRender extends UnitsHeaderRenderer {

        final EfficiencyHillCurvePanel outer;

        public OutletTableHeaderRender(EfficiencyHillCurvePanel panel) {
            super();
            outer = panel;
        }

        /**
         * Replaces the "%S" template in the header with the flow units of the
         * current client unit system.
         */
        @Override
        protected String replaceUnitTemplate(JTable table, String headerStr, int column) {
            String unitSymbol;

            // The base class has its own "%S" replacement; when it leaves none, the string is
            // returned as is.
            String str = super.replaceUnitTemplate(table, headerStr, column);

            int unitSystem = ClientApp.app().getClientUnitSystem();
            int paramId = Parameter.PARAMID_FLOW;

            unitSymbol = Parameter.getUnitsStringForSystem(paramId, unitSystem);

            // Only the first "%S" is replaced, and always with flow units whatever the column.
            int index = str.indexOf("%S");
            if (index == -1) {
                return str;
            }

            StringBuffer sb = new StringBuffer(str);
            sb.replace(index, index + 2, unitSymbol);

            return sb.toString();
        }
    }
}
