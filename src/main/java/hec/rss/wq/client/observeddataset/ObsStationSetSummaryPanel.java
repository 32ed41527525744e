/*
 * Shows an observed station set in two tabs. One tab holds a read-only table of which constituents
 * each active station has, and the other holds a station-mappings editor. setObsStationSet builds
 * a new table model on every call, and refills the mappings panel only when it is showing a
 * different set. save commits the mappings panel, then queues a RefreshRunnable that calls
 * setObsStationSet again with the same set, so the table is rebuilt after the save.
 */
package hec.rss.wq.client.observeddataset;

import hec.clientapp.model.ManagerProxyListContainer;
import hec.wqenginecore.observed.ObsStationSet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rma.swing.RmaInsets;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTabbedPane;
import rma.swing.RmaJTable;
import rma.swing.table.MleHeadRenderer;

public class ObsStationSetSummaryPanel extends JPanel {

    private RmaJTable _summaryTable;
    ObsStationSet _obsStationSet;
    private RmaJTabbedPane _tabbedPane;
    private ObsStationMappingsPanel _stationMappingsPanel;

    ObsStationSetSummaryPanel(ManagerProxyListContainer mplc) {
        super(new GridBagLayout());
        initComponents(mplc);
    }

    void setObsStationSet(ObsStationSet obsStationSet) {
        _obsStationSet = obsStationSet;
        ObsStationSetSummaryTableModel mod = new ObsStationSetSummaryTableModel();
        mod.setObsStationSet(obsStationSet);
        // This is an identity comparison, so passing the set the mappings panel already shows
        // keeps any unsaved edits in that panel.
        if (_obsStationSet != _stationMappingsPanel.getSelectedSet()) {
            _stationMappingsPanel.fillPanel(_obsStationSet);
        }
        _summaryTable.setModel(mod);
        // The header renderer is set again after setModel, on every call.
        _summaryTable.getTableHeader().setDefaultRenderer(new MleHeadRenderer());

    }

    private void initComponents(ManagerProxyListContainer managerProxyList) {
        _tabbedPane = new RmaJTabbedPane();
        //create table
        _summaryTable = new RmaJTable();
        JPanel summaryPanel = new RmaJPanel(new GridBagLayout());
        _stationMappingsPanel = new ObsStationMappingsPanel(managerProxyList);

        //add data for table
        GridBagConstraints gbc = new GridBagConstraints();
        // The same constraints object is used for both components. These values let the scroll
        // pane fill the tab, because a nonzero weight plus BOTH fill makes it take up extra space.
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.001;
        gbc.weighty = 0.001;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5505;
        summaryPanel.add(_summaryTable.getScrollPane(), gbc);

        //add panel and table to tabbed pane

        _tabbedPane.add(summaryPanel, "Summary Info");
        _tabbedPane.add(_stationMappingsPanel, "Station Mappings");

        // The values are set again before the tabbed pane is added to this panel, so it also
        // stretches in both directions.
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.001;
        gbc.weighty = 0.001;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5505;
        add(_tabbedPane, gbc);

    }

    /*
     * Commits any saveables in the panel
     */
    public void save() {
        _stationMappingsPanel.savePanel();
        // The refresh is queued rather than run at once, so it happens on the event thread after
        // the current event finishes.
        SwingUtilities.invokeLater(new RefreshRunnable(this));
    }
}
