/*
 * Lets the user choose which time series an RssAlt alternative writes to DSS output. Two
 * checkboxes sit above a tabbed pane of five DssOutputPanel instances, for reservoirs, reaches,
 * diversions, junctions and state variables. fillPanel copies the flags of the alternative's
 * write-DSS-output data table into the checkboxes and gives each sub-panel its elements from the
 * alternative's system. savePanel clears that table and writes the checkbox flags and each
 * sub-panel's selections back into it. While the write-all-computed checkbox is selected,
 * writeAllCheckBoxAction disables the tabs and sub-panels.
 */
package hec.rss.client;

import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.rss.model.DiversionElement;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;

public class AltDssOutputPanel extends AbstractEditorPanel implements AlternativePanel
{
    /**
     * Set only by fillPanel when it receives an RssAlt; savePanel writes to its argument, not to
     * this field.
     */
    private RssAlt _alternative;
    private RmaJCheckBox _outputAllCheckbox;
    /**
     * Starts selected and is saved as the table's write-all-input flag; unlike the computed
     * checkbox it enables or disables nothing.
     */
    public RmaJCheckBox _outputAllInputCheckbox;

    private JTabbedPane _tabbedPane;
    private DssOutputPanel _reservoirPanel;
    private DssOutputPanel _reachesPanel;
    private DssOutputPanel _diversionPanel;
    private DssOutputPanel _junctionsPanel;
    private DssOutputPanel _stateVariablePanel;

    /**
     * Creates an instance of the AltDssOutputPanel.
     */
    public AltDssOutputPanel()
    {
        super(new GridBagLayout());

        buildControls();
    }

    /**
     * Builds the controls for the panel.
     */
    protected void buildControls()
    {
        // The checkboxes sit in their own row panel at grid row 0 without stretching, while the
        // tabbed pane below at row 1 takes all extra space (weights 1.0, fill BOTH).
        JPanel local = new JPanel(new GridBagLayout());
        GridBagConstraints panelC = new GridBagConstraints();
        panelC.gridx = 0;
        panelC.gridy = 0;
        panelC.weightx = 0.00d;
        panelC.weighty = 0.00d;
        panelC.anchor = GridBagConstraints.NORTHWEST;
        panelC.fill = GridBagConstraints.NONE;
        panelC.insets = RmaInsets.INSETS0000;
        add(local, panelC);

        _outputAllCheckbox = new RmaJCheckBox("Write All Computed Time Series");
        GridBagConstraints checkBoxC = new GridBagConstraints();
        checkBoxC.gridx = 0;
        checkBoxC.gridy = 0;
        checkBoxC.weightx = 0.00d;
        checkBoxC.weighty = 0.00d;
        checkBoxC.anchor = GridBagConstraints.NORTHWEST;
        checkBoxC.fill = GridBagConstraints.NONE;
        checkBoxC.insets = RmaInsets.INSETS5555;
        local.add(_outputAllCheckbox, checkBoxC);
        _outputAllCheckbox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // The enable/disable step is queued on the event thread, so it runs after the
                // handling of this click has finished.
                EventQueue.invokeLater(() -> writeAllCheckBoxAction());
            }
        });
        // setSelected does not fire action events, so the tabs stay enabled until
        // writeAllCheckBoxAction runs from a click or from fillPanel.
        _outputAllCheckbox.setSelected(true);

        _outputAllInputCheckbox = new RmaJCheckBox("Write All Interpolated Input Time Series");
        GridBagConstraints inputCheckBoxC = new GridBagConstraints();
        inputCheckBoxC.gridx = 1;
        inputCheckBoxC.gridy = 0;
        inputCheckBoxC.weightx = 0.00d;
        inputCheckBoxC.weighty = 0.00d;
        inputCheckBoxC.anchor = GridBagConstraints.NORTHWEST;
        inputCheckBoxC.fill = GridBagConstraints.NONE;
        inputCheckBoxC.insets = RmaInsets.INSETS5555;
        local.add(_outputAllInputCheckbox, inputCheckBoxC);
        _outputAllInputCheckbox.setSelected(true);

        _tabbedPane = new JTabbedPane();
        panelC.gridx = 0;
        panelC.gridy = 1;
        panelC.weightx = 1.00d;
        panelC.weighty = 1.00d;
        panelC.anchor = GridBagConstraints.NORTHWEST;
        panelC.fill = GridBagConstraints.BOTH;
        panelC.insets = RmaInsets.INSETS5505;
        add(_tabbedPane, panelC);

        _reservoirPanel = new DssOutputPanel("Reservoirs", this);
        _reachesPanel = new DssOutputPanel("Reaches", this);
        _diversionPanel = new DssOutputPanel("Diversions", this);
        _junctionsPanel = new DssOutputPanel("Junctions", this);
        _stateVariablePanel = new DssOutputPanel("State Variables", this);

        // Tabs are added in this order, so index 0 is the reservoir panel and index 4 is the
        // state-variable panel.
        _tabbedPane.add(_reservoirPanel.getTabName(), _reservoirPanel);
        _tabbedPane.add(_reachesPanel.getTabName(), _reachesPanel);
        _tabbedPane.add(_diversionPanel.getTabName(), _diversionPanel);
        _tabbedPane.add(_junctionsPanel.getTabName(), _junctionsPanel);
        _tabbedPane.add(_stateVariablePanel.getTabName(), _stateVariablePanel);
    }

    /**
     * return the Tabname of the panel
     * @return the tab name
     */
    public String getTabname()
    {
        return "DSS Output";
    }

    /**
     * clear the checkboxes
     */
    public void clearPanel()
    {
        // Restores the default of writing all computed series; the input checkbox and the enabled
        // state of the tabs are left unchanged.
        _outputAllCheckbox.setSelected(true);
        _reservoirPanel.clearPanel();
        _reachesPanel.clearPanel();
        _diversionPanel.clearPanel();
        _junctionsPanel.clearPanel();
        _stateVariablePanel.clearPanel();
    }

    /**
     * when the Write All checkbox is clicked enable or disable the other check boxes.
     */
    public void writeAllCheckBoxAction()
    {
        // The tabs are enabled only when write-all is cleared: a selected box gives bEnable false,
        // which greys out the pane and all five sub-panels; a cleared box gives true.
        boolean bEnable = !_outputAllCheckbox.isSelected();
        _tabbedPane.setEnabled(bEnable);
        _reservoirPanel.setEnabled(bEnable);
        _reachesPanel.setEnabled(bEnable);
        _diversionPanel.setEnabled(bEnable);
        _junctionsPanel.setEnabled(bEnable);
        _stateVariablePanel.setEnabled(bEnable);
    }

    public void setSystem(RssSystem system)
    {

    }

    /**
     * loop through the data table elements and set the checkbox selections
     * @param namedTypeObj the alternative to show
     */
    @Override
    public void fillPanel(NamedType namedTypeObj)
    {
        // Any argument that is not an RssAlt, null included, only resets the write-all checkbox
        // and leaves _alternative and the sub-panels untouched.
        if( !(namedTypeObj instanceof RssAlt) || (namedTypeObj == null) )
        {
            _outputAllCheckbox.setSelected(true);
            return;
        }

        _alternative = (RssAlt) namedTypeObj;
        _outputAllCheckbox.setSelected(_alternative.getWriteDSSOutputDataTable().writeAll());
        _outputAllInputCheckbox.setSelected(_alternative.getWriteDSSOutputDataTable().writeAllInputData());

        // Each element kind is pulled from the alternative's system by class and passed, together
        // with the alternative, to its matching sub-panel.
        Vector<ReservoirElement> reservoirElementVector = _alternative.getSystem().getElementVectorByClass(ReservoirElement.class);
        _reservoirPanel.fillPanel(reservoirElementVector, _alternative);

        Vector<ReachElement> reachesElementVector = _alternative.getSystem().getElementVectorByClass(ReachElement.class);
        _reachesPanel.fillPanel(reachesElementVector, _alternative);

        Vector<DiversionElement> diversionElementVector = _alternative.getSystem().getElementVectorByClass(DiversionElement.class);
        _diversionPanel.fillPanel(diversionElementVector, _alternative);

        Vector<JunctionElement>junctionElementVector = _alternative.getSystem().getElementVectorByClass(JunctionElement.class);
        _junctionsPanel.fillPanel(junctionElementVector, _alternative);

        // State variables arrive as a raw List, so they are copied into a Vector to fit the same
        // fillPanel signature the element tabs use.
        List stateVariableList = _alternative.getSystem().getStateVariableList();
        Vector stateVariableElementVector = new Vector<>();
        stateVariableElementVector.addAll(stateVariableList);
        _stateVariablePanel.fillPanel(stateVariableElementVector, _alternative);

        setSystem(_alternative.getSystem());

        // This is queued after the sub-panels are filled, so the enabled state matches the
        // write-all flag just loaded from the table.
        EventQueue.invokeLater(() -> writeAllCheckBoxAction());

        // Filling the panel from the model is not a user edit, so the modified flag is cleared
        // last.
        setModified(false);
    }

    public boolean savePanel(NamedType namedType)
    {
        // An argument that is not an RssAlt is not saved, and the method still reports success.
        if( namedType instanceof RssAlt)
        {
            return savePanel( (RssAlt)namedType );
        }

        return true;
    }

    public boolean savePanel(RssAlt alternative)
    {
        if(alternative == null)
        {
            // A null alternative is the only case reported as a failure.
            return false;
        }

        // clear is called first, and only then are the two flags set and each sub-panel's entries
        // written, so the saved table reflects this panel's current controls.
        alternative.getWriteDSSOutputDataTable().clear();
        alternative.getWriteDSSOutputDataTable().setWriteAllDSSOutput(_outputAllCheckbox.isSelected());
        alternative.getWriteDSSOutputDataTable().setwriteAllInputData(_outputAllInputCheckbox.isSelected());

        _reservoirPanel.savePanel(alternative);
        _reachesPanel.savePanel(alternative);
        _diversionPanel.savePanel(alternative);
        _junctionsPanel.savePanel(alternative);
        _stateVariablePanel.savePanel(alternative);

        setModified(false);

        return true;
    }
}
