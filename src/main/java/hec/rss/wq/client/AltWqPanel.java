/*
 * Groups the water quality editors for an alternative into one tabbed pane, ordered data sets,
 * compute options and output variables, and forwards each AlternativePanel call to all three tabs.
 * The AlternativeEditor passed to the constructor is handed to the data sets and compute tabs.
 */
package hec.rss.wq.client;

import hec.clientapp.model.ManagerProxyListContainer;
import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.rss.client.AlternativeEditor;
import hec.rss.client.AlternativePanel;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JTabbedPane;

import rma.swing.RmaInsets;

public class AltWqPanel extends AbstractEditorPanel implements AlternativePanel {

    private JTabbedPane _tabbedPane;
    private AltWqComputeOptionsPanel _computeTab;
    private AltWqDataSetsPanel _dataSetsTab;
    private AltWqOutputVariablesPanel _outputVariablesTab;
    private AlternativeEditor _editor;

    private RssAlt _alternative;

    //Constructor
    public AltWqPanel(AlternativeEditor editor){
        super(new GridBagLayout());
        _editor = editor;
        buildControls();
    }

    protected void buildControls() {
        _tabbedPane = new JTabbedPane();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5505;
        add(_tabbedPane, gbc);

        //The First Tab is the Data Set Panel...
        _dataSetsTab = new AltWqDataSetsPanel(_editor);
        // Each tab's label comes from that panel's own getTabname.
        _tabbedPane.addTab(_dataSetsTab.getTabname(), _dataSetsTab);

        //The Second Tab is the Compute Options Panel...
        _computeTab = new AltWqComputeOptionsPanel(_editor);
        _tabbedPane.addTab(_computeTab.getTabname(), _computeTab);

        _outputVariablesTab = new AltWqOutputVariablesPanel();
        _tabbedPane.addTab(_outputVariablesTab.getTabname(), _outputVariablesTab);
    }

    @Override
    public boolean savePanel(RssAlt alt) {
        RssAlt ralt;
        if (alt == null) ralt = _alternative;
        else ralt = alt;

        // The non-short-circuit &= still calls every tab's savePanel after one returns false, and
        // the overall result is true only if all three report success.
        boolean result = true;
        //Call the savePanel method from each panel...
        result &= _computeTab.savePanel(alt);
        result &= _dataSetsTab.savePanel(alt);
        result &= _outputVariablesTab.savePanel(alt);
        return result;
    }

    @Override
    public void setSystem(RssSystem system) {
        _computeTab.setSystem(system);
        _dataSetsTab.setSystem(system);
        _outputVariablesTab.setSystem(system);
    }

    @Override
    public void clearPanel() {
        _computeTab.clearPanel();
        _dataSetsTab.clearPanel();
        _outputVariablesTab.clearPanel();
    }

    @Override
    public String getTabname() {
        return "Water Quality";
    }

    @Override
    public void fillPanel(NamedType type) {
        // A non-RssAlt is ignored before any tab is filled, so all three tabs keep their current
        // contents.
        if (!(type instanceof RssAlt)){
            return;
        }
        _alternative = (RssAlt)type;
        _computeTab.fillPanel(type);
        _dataSetsTab.fillPanel(type);
        _outputVariablesTab.fillPanel(type);
    }

    @Override
    public boolean savePanel(NamedType type) {
        // Unlike the output variables tab, which treats a non-RssAlt as saved, this panel reports
        // false for it.
        if (!(type instanceof RssAlt)){
            return false;
        }
        return savePanel((RssAlt)type);
    }

    /**
     * Only the data sets tab receives the manager list; the other two tabs are not given it.
     */
    public void fillPanel(ManagerProxyListContainer managers){
        _dataSetsTab.fillPanel(managers);
    }

}
