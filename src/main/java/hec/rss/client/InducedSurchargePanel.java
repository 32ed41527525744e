/*
 * Shows an induced-surcharge operations tab that reuses the rule panel's layout with its rule
 * label hidden. It adds a time-series options panel and a table of reservoir outlets with "Uses"
 * and "Req'd" check-box columns. setReservoirOp fills the table from the reservoir element's
 * adjustable-flow and spillway elements, with both boxes unchecked for each.
 */
package hec.rss.client;

import hec.rss.model.AdjustableFlow;
import hec.rss.model.Element;
import hec.rss.model.ReservoirOp;
import hec.rss.model.Spillway;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;

public class InducedSurchargePanel extends JInducedSurchargeRulePanel implements OperationsTab {

    private TimeSeriesOptionsPanel _tsOptions;
    private RmaJTable _outletTable;


    private ReservoirOp _resOp;

    private JCheckBox _usesCheck;
    private JCheckBox _requiredCheck;


    /**
     * Always reports the controls as created, since buildControls makes them and createControls
     * has nothing to do.
     */
    @Override
    public boolean areControlsCreated() {
        return true;
    }

    @Override
    public void createControls() {
        //Don't have to do anything.
    }

    @Override
    public void clearForm() {

    }

    @Override
    protected void buildControls () {
        super.buildControls();

        super.jRuleLabel.setVisible(false);

        // infoPanel sits at grid column 2, spans four rows and takes the extra space in both
        // directions.
        JPanel infoPanel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 4;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.anchor = gbc.NORTHWEST;
        gbc.fill = gbc.BOTH;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);

        add(infoPanel,gbc);

        _tsOptions = new TimeSeriesOptionsPanel();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = gbc.NORTHWEST;
        gbc.fill = gbc.NONE;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);

        infoPanel.add(_tsOptions,gbc);

        // Column 0 shows the element object itself and cannot be edited. Columns 1 and 2 use
        // check-box editors.
        _outletTable = new RmaJTable(this, new String[]{"Outlet", "Uses", "Req'd"});
        _outletTable.setColumnEnabled(false, 0);
        _outletTable.setCheckBoxCellEditor(1);
        _outletTable.setCheckBoxCellEditor(2);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridwidth = 1;
        gbc.anchor = gbc.NORTHWEST;
        gbc.fill = gbc.BOTH;
        gbc.insets = RmaInsets.insets(5,5,0,5);

        infoPanel.add(_outletTable.getScrollPane(), gbc);
    }

    /**
     * _resOp must not be null. Adjustable flows are gathered before spillways into one vector,
     * which sets the row order. The old rows are deleted first, so repeated calls do not pile up
     * rows. Every check box starts as "false", whatever the model holds.
     */
    @Override
    public void setReservoirOp(ReservoirOp  resOp) {
        _resOp = resOp;
        Element resEl = _resOp.getReservoirElement();

        Vector gates = new Vector();
        resEl.getElementsByClass(AdjustableFlow.class, gates);
        resEl.getElementsByClass(Spillway.class, gates);

        _outletTable.deleteCells();
        Vector row;
        for (int i = 0; i < gates.size(); i++) {
            row = new Vector(3);
            row.add(gates.get(i));
            row.add("false");
            row.add("false");
            _outletTable.appendRow(row);
        }

    }
}
