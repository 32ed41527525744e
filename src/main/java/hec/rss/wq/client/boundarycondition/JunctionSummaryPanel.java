/*
 * A read-only three-column table for one junction. Each row is an advected constituent that has a
 * boundary condition at the junction, together with its selected data source's name and a value
 * that depends on the data type. Each fillPanel call builds a new table model from scratch, so
 * rows from an earlier junction do not remain. validateData and save do nothing.
 */
package hec.rss.wq.client.boundarycondition;

import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.BoundaryCondition;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.excel.ExcelData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqengineimpl.WQConstituentSet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.table.MleHeadRenderer;
import rma.swing.table.RmaTableModel;
import rma.util.RMAIO;

/**
 * Junction Summary panel.
 */
public class JunctionSummaryPanel extends JPanel {

    private RmaJTable _junctionSummaryTable;

    /**
     * JunctionSummaryPanel Constructor.
     */
    public JunctionSummaryPanel() {
        initComponents();
    }

    /**
     * initComponents
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        JScrollPane jScrollPane1 = new JScrollPane();

        setLayout(new GridBagLayout());
        _junctionSummaryTable = new RmaJTable(this);
        _junctionSummaryTable.getTableHeader().setDefaultRenderer(new MleHeadRenderer());
        jScrollPane1.setViewportView(_junctionSummaryTable);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.INSETS5555;
        add(jScrollPane1, gridBagConstraints);
    }

    /**
     * Fills the table with the advected constituents of the junction and their data sources.
     */
    public void fillPanel(SubDomainBoundary junction, BoundaryConditionSetManager wqManager) {
        // Raw Vectors feed RmaTableModel. These three headers fix the column order that every data
        // row follows.
        Vector columnNames = new Vector();
        columnNames.add(WqI18n.create("BC.BoundaryConditionsEditor.JunctionSummaryPanel.Column.Constituents").getText());
        columnNames.add(WqI18n.create("BC.BoundaryConditionsEditor.JunctionSummaryPanel.Column.DataSource").getText());
        columnNames.add(WqI18n.create("BC.BoundaryConditionsEditor.JunctionSummaryPanel.Column.Value").getText());

        Vector dataVector = new Vector();

        ConstituentSet wqSet;
        // A null junction or a null constituent set leaves dataVector empty, giving a table with
        // headers only. wqManager is dereferenced whenever junction is non-null, so it must not be
        // null then.
        if (junction != null && ((wqSet = wqManager.getConstituentSet().getSet()) != null)) {

            Collection<Constituent> advectedSet = wqSet.getConstituentList();

            // Iterates every constituent in the set. Non-advected ones are filtered out after
            // their condition is found.
            for (Constituent constituent : advectedSet) {
                Vector dataRowVector = new Vector();
                BoundaryCondition boundCond;
                // Constituents with no condition at this junction produce no row.
                if ((boundCond = wqManager.getSet().getBoundaryCondition(constituent, junction)) != null) {
                    // The constituent is looked up again by the condition's constituent id, and
                    // its display name and unit form the row label.
                    Constituent boundConstituent = ((WQConstituentSet) wqManager.getConstituentSet().getSet()).getConstituent(boundCond.getConstituentId());
                    if (boundConstituent.getIsAdvected()) {
                        // For example, display name "Nitrate" with unit "mg/L" gives "Nitrate
                        // (mg/L)".
                        dataRowVector.add(boundConstituent.getDisplayName() + " (" + boundConstituent.getUnit() + ")");
                        if (boundCond.getSelectedDataSource() != null) {
                            String[] dss = getDataValues(boundCond.getSelectedDataSource());
                            dataRowVector.add(dss[0]);
                            dataRowVector.add(dss[1]);
                        } else {
                            // With no selected data source, both cells are blank so the row still
                            // has three entries.
                            dataRowVector.add("");
                            dataRowVector.add("");
                        }
                        // A row is added only for advected constituents. Otherwise the row vector
                        // built for this constituent is dropped.
                        dataVector.add(dataRowVector);
                    }
                }
            }
        }
        Vector editable = new Vector();


        //add falses
        for (int i = 0; i < columnNames.size(); i++) {
            editable.add(Boolean.FALSE);
        }


        RmaTableModel model = new RmaTableModel(columnNames, dataVector, editable);
        // Replacing the model discards the previous rows.
        _junctionSummaryTable.setModel(model);
    }

    /**
     * Returns the source's name and a type-dependent value: the formatted constant, the DSS file
     * path, or "file:sheet" for Excel, for example "inflow.xlsx:Sheet1". Any other type leaves the
     * value blank.
     */
    private String[] getDataValues(Data data) {
        String[] dss = new String[2];
        dss[0] = data.getName();
        dss[1] = "";
        if (data instanceof ConstantData) {
            dss[1] = RMAIO.toTable(((ConstantData) data).getConstantValue());
        } else if (data instanceof DssData) {
            dss[1] = ((DssData) data).getDssFilePath();
        } else if (data instanceof ExcelData) {
            dss[1] = ((ExcelData) data).getExcelFilePath() + ":" + ((ExcelData) data).getWorksheetName();
        }
        return dss;
    }

    public void validateData() throws IOException {
    }

    public void save() throws IOException {
    }
}
