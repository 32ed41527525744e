/*
 * A Swing editor for an RssAlt's Monte Carlo plugin data, laid out as three tabs inside a scroll
 * pane: input variables, output variables and controls. fillPanel gives each tab a clone of the
 * alternative's MCAltPluginData, or only the alternative when it has none. savePanel writes every
 * tab back into that data, creating it first if needed, and sets a script file name taken from the
 * alternative's path. Tab changes tell the tab being left and the tab being entered, and tabs call
 * tellUserClearSelected when their data changes.
 */
package hec.rss.plugins.montecarlo.client;

import hec.clientapp.client.ClientApp;
import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.model.AltItem;
import hec.rss.client.AlternativeEditor;
import hec.rss.client.AlternativePanel;
import hec.rss.client.RSimSimulationMode;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.plugins.PriroVanPluginModelPanel;
import hec.rss.plugins.factories.AltPluginDataFactory;
import hec.rss.plugins.model.AltPluginData;
import hec.rss.plugins.montecarlo.model.MCAltPluginData;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import rma.swing.RmaInsets;
import rma.util.RMAIO;

public class MonteCarloPanel extends AbstractEditorPanel
  implements AlternativePanel, PriroVanPluginModelPanel
{
    private JTabbedPane _tabbedPane;
    private MCInputPanel _inputVariablePanel;
    private MCConvergencePanel _convergenceVariablePanel;
    private MCOutputPanel _outputVariablesPanel;
    private MCControlPanel _mcControlPanel;

    /**
     * The MCPanel most recently selected, so tabPanelChanged knows which tab to notify as it is
     * left.
     */
    private MCPanel _currentTab;


    public MonteCarloPanel()
    {
        super(new GridBagLayout());
        buildControls();
        addListeners();
    }
    
    /**
     * super is not called either, so this panel's own enabled state is left unchanged as well as
     * its tabs'.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        //do nothing, do not propagate to the child panels
    }
    
    
    protected void buildControls()
    {
        setBorder(BorderFactory.createTitledBorder("Monte Carlo"));
        
        // An empty row-0 panel with zero weights; all spare space goes to the tabbed scroll pane
        // in row 1.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(panel, gbc);

        _tabbedPane = new JTabbedPane();
        
        JScrollPane scrollPane = new JScrollPane(_tabbedPane);
        
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;

        gbc.insets = RmaInsets.INSETS5505;
        
        
        add(scrollPane, gbc);

        _inputVariablePanel = new MCInputPanel(this);
        _convergenceVariablePanel = new MCConvergencePanel(this);
        // The convergence panel is handed to the output panel rather than added as a tab of its
        // own.
        _outputVariablesPanel = new MCOutputPanel(this, _convergenceVariablePanel);
        _mcControlPanel = new MCControlPanel(this);
        
        _tabbedPane.add("Input Variables", _inputVariablePanel);
        _tabbedPane.add("Output Variables", _outputVariablesPanel);
        _tabbedPane.add("MC Controls", _mcControlPanel);
        // The first tab added becomes the selected one, but listeners are attached only after
        // buildControls, so no change event fires and the field is seeded by hand.
        _currentTab = _inputVariablePanel;
    }
    

    public MCInputPanel getInputVariablePanel()
    {
        return _inputVariablePanel;
    }
    
    public MCOutputPanel getOutputVariablePanel()
    {
        return _outputVariablesPanel;
    }
    
    protected void addListeners()
    {
        _tabbedPane.addChangeListener(e -> tabPanelChanged(e));
    }
    
    /**
     * If the new selection is not an MCPanel, _currentTab keeps the old tab, so that tab gets
     * switchedFrom again on the next change.
     */
    private void tabPanelChanged(ChangeEvent e)
    {
        Component currentTab_ = _tabbedPane.getSelectedComponent();
        
        if(_currentTab instanceof MCPanel)
            _currentTab.switchedFrom();
        
        if(currentTab_ instanceof MCPanel)
        {
            ((MCPanel)currentTab_).switchedTo();
            _currentTab = (MCPanel) currentTab_;
        }
    }


    @Override
    public String getTabname()
    {
        return "Monte Carlo";
    }

    @Override
    public void setSystem(RssSystem system)
    {
        //we don't need the system
    }

    @Override
    public void clearPanel()
    {
        _mcControlPanel.clear();
        _inputVariablePanel.clear();
        _outputVariablesPanel.clear();
        
    }

    @Override
    public boolean createPluginAlternative(RssAlt alt)
    {
        return true;
    }

    @Override
    public void deleteAltManager(RssAlt alt)
    {
        //not needed
    }

    @Override
    public boolean updateAltItemList(Vector<AltItem> altItems)
    {
        return false;
    }

    @Override
    public void fillPanel(NamedType object)
    {
        if(object instanceof RssAlt)
        {
            RssAlt alt = (RssAlt)object;
            AltPluginData altPluginData = alt.getAltPluginData(AltPluginDataFactory.MC);
            
            // The tabs get a clone rather than the stored object, so their edits reach the
            // alternative only through savePanel.
            if(altPluginData instanceof MCAltPluginData)
                fillPanel(((MCAltPluginData)altPluginData).clone(), alt);
            else
            {
                // With no Monte Carlo data yet, each tab receives only the alternative.
                _mcControlPanel.setAlt(alt);
                _inputVariablePanel.setAlt(alt);
                _outputVariablesPanel.setAlt(alt);
            }
        }
    }

    public void fillPanel(MCAltPluginData data, RssAlt alt)
    {
        _mcControlPanel.fillPanel(data, alt);
        _inputVariablePanel.fillPanel(data, alt);
        _outputVariablesPanel.fillPanel(data, alt);
    }

    @Override
    public boolean savePanel(NamedType object)
    {
        boolean retVal = true;
        if(object instanceof RssAlt)
        {
            retVal = savePanel((RssAlt)object);
        }
        return retVal;
    }

    @Override
    public boolean savePanel(RssAlt alt)
    {
        // Modified events stay suppressed for the whole save, and both the null return and the
        // normal return switch them back on.
        setIgnoreModifiedEvents(true);
        if(alt == null)
        {
            setIgnoreModifiedEvents(false);
            return false;
        }
        
        AltPluginData altPluginData = alt.getAltPluginData(AltPluginDataFactory.MC);
        MCAltPluginData data = null;
        if(!(altPluginData instanceof MCAltPluginData))
        {
            data = new MCAltPluginData();
            alt.addAltPluginData(data);
        }
        else
            data = (MCAltPluginData)altPluginData;
        
        
        // The first save stores a clone of the alternative in the data and points all three tabs
        // at that clone instead of the caller's object.
        if(!data.hasAlt())
        {
            RssAlt clonedAlt = (RssAlt) alt.clone();
            data.setAlt(clonedAlt);
            
            _inputVariablePanel.setAlt(clonedAlt);
            _outputVariablesPanel.setAlt(clonedAlt);
            _mcControlPanel.setAlt(clonedAlt);
        }
        
        // The use-compute flag is only refreshed when the panel sits in an AlternativeEditor;
        // otherwise the data keeps its previous value.
        Window parentWindow = SwingUtilities.windowForComponent(this);
        if(parentWindow instanceof AlternativeEditor)
        {
            data.setUseCompute(((AlternativeEditor)parentWindow).getRunControlPanel().isPluginRadioSelected(AltPluginDataFactory.MC));
        }
        
        // The script lives beside the alternative's file under its base name with a .mcscript
        // extension, e.g. directory D and base name alt1 give D/alt1.mcscript, which is then
        // stored relative to the alternative.
        String fileName = alt.getIdentifier().getPath();
        String fileNameNoExtension = RMAIO.getFileNameNoExtension(fileName);
        String dssScriptFileName = fileNameNoExtension + ".mcscript";
        String rootPath = RMAIO.getDirectoryFromPath(fileName);
        data.setScriptFileName(alt.getRelativePath(rootPath + "/" + dssScriptFileName));
        
        _inputVariablePanel.savePanel(data);
        _outputVariablesPanel.savePanel(data);
        // Only the control panel's result decides the return value; the input and output saves
        // return nothing that is checked here.
        boolean retVal = _mcControlPanel.savePanel(data);

        setModified(false);
        setIgnoreModifiedEvents(false);
        return retVal;
    }
    

    /**
     * The component argument is not used; only the input and output tabs are notified, and the
     * control tab receives nothing.
     */
    @Override
    public void switchedFrom(Component component)
    {
        Component currentTab_ = _tabbedPane.getSelectedComponent();
        if(currentTab_ == _inputVariablePanel)
            _inputVariablePanel.switchedFrom();
        else if(currentTab_ == _outputVariablesPanel)
            _outputVariablesPanel.switchedFrom();
    }

    /**
     * Mirrors switchedFrom: only the selected input or output tab is told it was entered.
     */
    @Override
    public void switchedTo()
    {
        Component currentTab_ = _tabbedPane.getSelectedComponent();
        if(currentTab_ == _inputVariablePanel)
            _inputVariablePanel.switchedTo();
        else if(currentTab_ == _outputVariablesPanel)
            _outputVariablesPanel.switchedTo();
    }
 
    
    public void setClearResultsRadio()
    {
        _mcControlPanel.setClearResultsRadio();
    }
    
    public boolean isClearResultsRadioSelected()
    {
        return _mcControlPanel.isClearResultsRadioSelected();
    }
    
    
    /**
     * Only in simulation mode, and only when the clear-results option is not already chosen, does
     * this show the dialog and select it. Later changes therefore do not prompt again while the
     * option stays selected.
     */
    protected void tellUserClearSelected(String panelName)
    {
        if(ClientApp.frame().getCurrentMode() instanceof RSimSimulationMode && 
           !isClearResultsRadioSelected())
        {
            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this), 
                                          "<html>Monte Carlo " + panelName + " data has changed, the <b>Clear Previous Monte Carlo Results and start first iteration</b> option will be selected</html>", 
                                          "Restarting Monte Carlo Results", 
                                          JOptionPane.INFORMATION_MESSAGE);
            setClearResultsRadio();
        }
    }
}
