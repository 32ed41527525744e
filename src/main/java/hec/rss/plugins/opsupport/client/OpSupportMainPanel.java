/*
 * A Swing panel that fills its whole area with one tabbed pane and carries out tab, variable, save
 * and compute commands against the OpSupportConfig handed to fillForm. That config is the state
 * the panel and tabbed pane share: tab positions in the pane line up with indexes in the config's
 * tab list, and most commands return early until fillForm has set it. Edits change the config,
 * mark it modified and then refresh the affected tab panel. Saving runs from the tab pane through
 * the run's override sets to the run and alternative files, and computePriroVan saves before
 * starting the active simulation run.
 */
package hec.rss.plugins.opsupport.client;

import hec.client.RunObserver;
import hec.clientapp.model.SimulationRun;
import hec.gui.NameDialog;
import hec.lang.UserId;
import hec.rss.client.RSimSimulationMode;
import hec.rss.model.ReleaseOverrides;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.plugins.model.AbstractAltPluginData;
import hec.rss.plugins.opsupport.model.OSAltPluginData;
import hec.rss.plugins.opsupport.model.OpSupportConfig;
import hec.rss.plugins.opsupport.model.OpSupportModelVariable;
import hec.rss.plugins.opsupport.model.OpSupportTabConfig;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJPanel;

public class OpSupportMainPanel extends RmaJPanel
{
	Frame _parentFrame;
	OpSupportTabbedPane _tabbedPane;
	OpSupportConfig _osConfig;
    /**
     * Supplies the simulation mode for computePriroVan and receives the alternative in saveToFile;
     * it is set only through setOSAltPluginData, and computePriroVan does nothing while it is
     * null.
     */
    private OSAltPluginData _osAltPluginData;

	public OpSupportMainPanel(Frame parentFrame)
	{
		super();
		_parentFrame = parentFrame;
		// The tabbed pane is created here, so it exists before any other method of this panel can
		// run.
		buildControls();
	}
	
	private void buildControls()
	{
		setLayout(new GridBagLayout());
		_tabbedPane = new OpSupportTabbedPane(this);
		int row=0, col=0;
		Insets insets = new Insets(0,0,0,0);
		int anchor = GridBagConstraints.NORTHWEST;
		int fill = GridBagConstraints.BOTH;
		// Places the pane in one cell at column 0, row 0, with weights of 1.0 and BOTH fill, so it
		// stretches with the panel on resize.
		RmaGridBagConstraints c = new RmaGridBagConstraints(col,row,1,1,1.0,1.0,anchor,fill,insets,0,0);
		add(_tabbedPane,c);		
	}
	public void fillForm(OpSupportConfig osConfig)
	{
		_osConfig = osConfig;
		if (_tabbedPane != null)
			_tabbedPane.fillForm(osConfig);
	}
	/**
	 * The result is true only if every step that reports a status succeeds. A failed step clears
	 * the result but does not stop later steps. If the config has no run, it returns false after
	 * the tab pane save, and nothing is written.
	 */
	public boolean saveForm()
	{
		boolean ret = true;
		if (_tabbedPane != null)
			if (!_tabbedPane.saveForm())
				ret = false;
		RssRun rssRun = _osConfig.getRssRun();
		if (rssRun == null)
			return false;
		// The release, elevation and diversion override sets are each optional. Each one present
		// is stored with forced writing.
		ReleaseOverrides releaseOver = rssRun.getReleaseOverrides();
		if (releaseOver != null)
		{
			releaseOver.setForceWrite(true);
			if (!releaseOver.storeOverrides())
				ret = false;
		}
		ReleaseOverrides elevationOver = rssRun.getElevationOverrides();
		if (elevationOver != null)
		{
			elevationOver.setForceWrite(true);
			if (!elevationOver.storeOverrides())
				ret = false;
		}
		ReleaseOverrides diversionOver = rssRun.getDiversionOverrides();
		if (diversionOver != null)
		{
			diversionOver.setForceWrite(true);
			if (!diversionOver.storeOverrides())
				ret = false;
		}
		// The run file is written after its overrides are stored.
		if (!rssRun.writeFile(rssRun.getIdentifier()))
			ret = false;
		
		RssAlt rssAlt = _osConfig.getRssAlt();
		// The alternative's write result is not part of the returned status.
		if (rssAlt != null)
			rssAlt.writeFile(rssAlt.getIdentifier());
		
		return ret;
	}

	public void deleteCurrentTab()
	{
		int index = _tabbedPane.getSelectedIndex();
		if (index < 0)
			return;
		// The pane index doubles as the config tab index. The pane is removed first and then the
		// config entry at the same index, so the two lists stay aligned.
		OpSupportTabConfig tabConfig = _osConfig.getTabConfig(index);
		int ret = JOptionPane.showConfirmDialog(getTopLevelAncestor(),"Delete Tab \"" + tabConfig.getName() + "\"?","Delete Tab",JOptionPane.OK_CANCEL_OPTION);
		if (ret != JOptionPane.OK_OPTION)
			return;
		_tabbedPane.remove(index);
		if (_osConfig != null)
			_osConfig.deleteTab(index);
	}
	
	public void deleteCurrentVariable()
	{
		int index = _tabbedPane.getSelectedIndex();
		if (index < 0)
			return;
		OpSupportTabPanel tabPanel = (OpSupportTabPanel)_tabbedPane.getComponentAt(index);
		if (tabPanel == null)
			return;
		tabPanel.deleteCurrentVariable();
	}
	
	public void addTab()
	{
		if (_osConfig == null)
			return;
		List<OpSupportTabConfig> tabConfigList = _osConfig.getTabConfigList();
		// Current tab names go to the dialog as its existing names. A cancel or an empty name
		// leaves the config unchanged.
		List<String> existingNames = new ArrayList<String> (tabConfigList.size());
		tabConfigList.stream().forEach((OpSupportTabConfig tabConfig) -> existingNames.add(tabConfig.getName()));
		NameDialog dialog = new NameDialog(_parentFrame,true);
		dialog.setTitle("Enter a name for new Operations Support Tab");
		dialog.setExistingNames(existingNames);
		dialog.setVisible(true);
		if (dialog.isCanceled())
			return;
		
		String tabName = dialog.getName();
		if (tabName == null || tabName.length() <= 0)
			return;
		// The config entry is created first and then a pane tab is built from it, so the new tab
		// lands last in both lists.
		OpSupportTabConfig tabConfig = _osConfig.addTab(tabName);
		tabConfig.setDescription(dialog.getDescription());
		_tabbedPane.addTabConfig(tabConfig);
		if (_osConfig != null)
			_osConfig.setModified(true);
	}
	
	public void addVariable()
	{
		if (_osConfig == null)
			return;
		int tabIndex = _tabbedPane.getSelectedIndex();
		if (tabIndex < 0)
			return;
		OpSupportTabPanel tabPanel = (OpSupportTabPanel)_tabbedPane.getSelectedComponent();
		OpSupportTabConfig tabConfig = tabPanel.getTabConfig();
		List<OpSupportModelVariable> modelVariableList = tabConfig.getModelVariableList();
		List<String> existingNames = new ArrayList<String> (modelVariableList.size());
		modelVariableList.stream().forEach((OpSupportModelVariable var) -> existingNames.add(var.getName()));
		NameDialog dialog = new NameDialog(_parentFrame,true);
		dialog.setExistingNames(existingNames);
		dialog.setTitle("New Operations Support Variable");
		dialog.setVisible(true);
		if (dialog.isCanceled())
			return;		
		String vName = dialog.getName();
		if (vName == null || vName.isEmpty())
			return;			
		OpSupportModelVariable variable = tabConfig.addModelVariable(vName);
		variable.setDescription(dialog.getDescription());
		// The tab panel is refilled so the new variable shows before the editor opens on it.
		tabPanel.fillForm(tabConfig);
		if (_osConfig != null)
			_osConfig.setModified(true);
		OpSupportVariableEditor variableEditor = new OpSupportVariableEditor(_parentFrame,true);
		variableEditor.setTabConfig(tabConfig);
		variableEditor.selectVariable(variable);
		variableEditor.setVisible(true);
		// initCompute and refreshData run whether or not the editor was cancelled.
		_osConfig.initCompute();
		refreshData();
	}
	
	@Override
	public void setVisible(boolean tf)
	{
		super.setVisible(tf);
	}

	public void setOSAltPluginData(OSAltPluginData pluginData)
	{
		_osAltPluginData = pluginData;
	}
	
	/**
	 * Every tab is refreshed, but only the selected tab runs its follow-up action.
	 */
	public void refreshData()
	{
		if (_tabbedPane != null)
		{
			_tabbedPane.refreshData();
		}
		if (_osConfig == null)
			return;
		int tabIndex = _tabbedPane.getSelectedIndex();
		if (tabIndex < 0)
			return;
		OpSupportTabPanel tabPanel = (OpSupportTabPanel)_tabbedPane.getComponentAt(tabIndex);
		if (tabPanel == null)
			return;
		tabPanel.runFollowupAction();
	}
	public void refreshPlot()
	{
		if (_tabbedPane != null)
		{
			_tabbedPane.refreshPlot();
		}
	}

	public void editVariable()
	{
		if (_osConfig == null)
			return;
		int tabIndex = _tabbedPane.getSelectedIndex();
		if (tabIndex < 0)
			return;
		OpSupportTabPanel tabPanel = (OpSupportTabPanel)_tabbedPane.getComponentAt(tabIndex);
		if (tabPanel == null)
			return;
		OpSupportTabConfig tabConfig = tabPanel.getTabConfig();
		if (tabConfig == null)
			return;
		OpSupportModelVariable modelVariable = tabPanel.getCurrentVariable();
		// With no current variable, the first variable of the tab (index 0) is edited.
		if (modelVariable == null)
			modelVariable = tabConfig.getModelVariable(0);
		OpSupportVariableEditor vEditor = new OpSupportVariableEditor(_parentFrame,true);
		vEditor.setTabConfig(tabConfig);
		vEditor.selectVariable(modelVariable);
		vEditor.setVisible(true);
		// A cancelled edit leaves the modified flag and the computed data as they were.
		if (vEditor.isCanceled())
			return;
		if (_osConfig != null)
			_osConfig.setModified(true);
		_osConfig.initCompute();
		refreshData();
	}
	public void saveToFile()
	{
		// saveForm's status is ignored here. The steps below run even if it failed.
		saveForm();
		if (_osConfig == null)
			return;
		RssAlt rssAlt = _osConfig.getRssAlt();
		if (rssAlt == null)
			return;
        ((AbstractAltPluginData)_osAltPluginData).setAlt(rssAlt);
		// The alternative's proxy list is saved under the current user id.
		rssAlt.getProxyList().saveManager(UserId.getUserId(), rssAlt);
		
		// Force save to run file
		RssRun rssRun = _osConfig.getRssRun();
		// The run file and the release overrides are written a second time, and the run is then
		// flagged modified.
		if (rssRun != null)
		{
			rssRun.writeFile(rssRun.getIdentifier());
			ReleaseOverrides over = rssRun.getReleaseOverrides();
			if (over != null)
			{
				over.setForceWrite(true);
				over.storeOverrides();
			}
			rssRun.setModified(true);
		}
	}
	
	public void setColWidth()
	{
		// The prompt is prefilled with the config's current width. A null result means the user
		// cancelled.
		String str = JOptionPane.showInputDialog(getTopLevelAncestor(),"Enter Column Width",_osConfig.getColumnWidth());
		if (str == null)
			return;
		// Text that is not an integer makes Integer.parseInt throw NumberFormatException, which is
		// not caught here. For "12", both the pane and the config get 12. For "0" or "-3", nothing
		// changes.
		int width = Integer.parseInt(str);
		if (width <= 0)
			return;
		_tabbedPane.setColWidth(width);
		_osConfig.setColumnWidth(width);
	}
	
	public void showDecimalChange(int newDecimalValue)
	{
		if (_tabbedPane != null)
		{
			_tabbedPane.setDecimalPosition(newDecimalValue);
			// The precision is stored in the config only when the pane exists to show it.
			_osConfig.setDecimalPrecision(newDecimalValue);
		}
	}
	
	protected void computePriroVan(boolean fill)
	{
		computePriroVan(fill, null);
	}
	/**
	 * Stores the observed-data fill choice on the alternative and saves the form, so the compute
	 * works from the current edits. It then attaches the optional observer to the plugin's
	 * simulation mode and computes that mode's active run.
	 */
	protected void computePriroVan(boolean fill, RunObserver ro)
	{
		if (_osAltPluginData == null || _osConfig == null)
			return;
		OSAltPluginData pluginData = _osAltPluginData;
		if (pluginData == null)
			return;
		RssAlt rssAlt = _osConfig.getRssAlt();
		rssAlt.setUseObsTSData(fill);
		saveForm();
		RSimSimulationMode mode = pluginData.getSimMode();
		if (ro != null)
		{
			mode.addRunObserver(ro);
		}
		SimulationRun run = mode.getActiveRun();
		pluginData.getSimMode().computeRun(run,-1,true);
	}

	public void calcLocalFollowup()
	{
		if (_tabbedPane != null)
		{
			_tabbedPane.calcLocalFollowup();
		}
		// Local follow-up values are computed in the pane first, then a full compute runs without
		// observed-data fill.
		computePriroVan(false);
	}

	public void renameCurrentTab()
	{
		int tabIndex = _tabbedPane.getSelectedIndex();
		if (tabIndex < 0)
			return;
		OpSupportTabConfig tabConfig = _osConfig.getTabConfig(tabIndex);
		if (tabConfig == null)
			return;
		List<OpSupportTabConfig> tabConfigList = _osConfig.getTabConfigList();
		List<String> existingNames = new ArrayList<String> (tabConfigList.size());
		tabConfigList.stream().forEach((OpSupportTabConfig tabConfig1) -> existingNames.add(tabConfig1.getName()));
		NameDialog dialog = new NameDialog(_parentFrame,true);
		dialog.setTitle("Enter a new name for Tab " + tabConfig.getName());
		// The existing names include the tab's current name, and the dialog starts out holding
		// that name and description.
		dialog.setExistingNames(existingNames);
		dialog.setName(tabConfig.getName());
		dialog.setDescription(tabConfig.getDescription());
		dialog.setVisible(true);
		if (dialog.isCanceled())
			return;
		
		String tabName = dialog.getName();
		if (tabName == null || tabName.length() <= 0)
			return;
		tabConfig.setName(tabName);
		tabConfig.setDescription(dialog.getDescription());
		// Only the title of the pane tab is updated. Its contents stay as they were.
		_tabbedPane.setTitleAt(tabIndex, tabName);
	}
	public void orderTabs()
	{
		if (_osConfig == null)
			return;
		List<OpSupportTabConfig> tabConfigList = _osConfig.getTabConfigList();
		if(tabConfigList == null || tabConfigList.size() <= 0)
			return;
        ListOrderDlg orderDlg = new ListOrderDlg(_parentFrame, true);
		// The dialog gets the config's own tab list through a raw List cast.
		orderDlg.fillForm((List) tabConfigList);
		orderDlg.setVisible(true);
		if (orderDlg.isCanceled())
		{
			return;
		}
		if (_osConfig != null)
			_osConfig.setModified(true);
		// After the dialog is accepted, refilling from the config rebuilds the pane in the list's
		// order.
		fillForm(_osConfig);
	}
	public void renameCurrentVariable()
	{
		if (_osConfig == null)
			return;
		int tabIndex = _tabbedPane.getSelectedIndex();
		if (tabIndex < 0)
			return;
		OpSupportTabPanel tabPanel = (OpSupportTabPanel)_tabbedPane.getComponentAt(tabIndex);
		if (tabPanel == null)
			return;
		OpSupportTabConfig tabConfig = tabPanel.getTabConfig();
		if (tabConfig == null)
			return;
		OpSupportModelVariable modelVariable = tabPanel.getCurrentVariable();
		// As in editVariable, the first variable stands in when none is selected.
		if (modelVariable == null)
			modelVariable = tabConfig.getModelVariable(0);
		List<OpSupportModelVariable> modelVariableList = tabConfig.getModelVariableList();
		List<String> existingNames = new ArrayList<String> (modelVariableList.size());
		modelVariableList.stream().forEach((OpSupportModelVariable var) -> existingNames.add(var.getName()));
		NameDialog dialog = new NameDialog(_parentFrame,true);
		dialog.setTitle("Enter a new name for Variable " + modelVariable.getName());
		dialog.setName(modelVariable.getName());
		dialog.setExistingNames(existingNames);
		dialog.setDescription(modelVariable.getDescription());
		dialog.setVisible(true);
		if (dialog.isCanceled())
			return;
		
		String varName = dialog.getName();
		if (varName == null || varName.length() <= 0)
			return;
		modelVariable.setName(varName);
		modelVariable.setDescription(dialog.getDescription());
		// The tab panel is told which variable changed so it can update its view of it.
		tabPanel.modelVariableModified(modelVariable);
	}
	public void orderVariables()
	{
		if (_osConfig == null)
			return;
		int tabIndex = _tabbedPane.getSelectedIndex();
		if (tabIndex < 0)
			return;
		OpSupportTabPanel tabPanel = (OpSupportTabPanel)_tabbedPane.getComponentAt(tabIndex);
		if (tabPanel == null)
			return;
		OpSupportTabConfig tabConfig = tabPanel.getTabConfig();
		if (tabConfig == null)
			return;
		// Ordering needs at least one variable. An empty tab returns before any dialog opens.
		if (tabConfig.getNumModelVariables() <= 0)
			return;
        ListOrderDlg orderDlg = new ListOrderDlg(_parentFrame, true);
		orderDlg.fillForm((List)tabConfig.getModelVariableList());
		orderDlg.setVisible(true);
		if (orderDlg.isCanceled())
		{
			return;
		}
		if (_osConfig != null)
			_osConfig.setModified(true);
		// The tab panel is refilled so its display follows the new variable order.
		tabPanel.fillForm(tabConfig);
	}
	public void protectLookback()
	{
		if (_osConfig == null)
			return;
		boolean selected = _osConfig.getProtectLookback();
		// The flag flips even when no tab is selected. The selected tab's table is then repainted
		// so its cells show the new setting.
		_osConfig.setProtectLookback(!selected);
		int tabIndex = _tabbedPane.getSelectedIndex();
		if (tabIndex < 0)
			return;
		OpSupportTabPanel tabPanel = (OpSupportTabPanel)_tabbedPane.getComponentAt(tabIndex);
		if (tabPanel == null)
			return;
		tabPanel.getTable().repaint();
	}
	public boolean isProtectLookbackSelected()
	{
		// Reports false while no config is set.
		if (_osConfig == null)
			return false;
		return _osConfig.getProtectLookback();
	}
	public void protectLookbackDefault(boolean selected)
	{
		if (_osConfig == null)
			return;
		// Only the default flag changes here. The current protect setting used by protectLookback
		// stays as it is.
		_osConfig.setProtectLookbackDefault(selected);
	}
	public boolean isProtectLookbackDefaultSelected()
	{
		if (_osConfig == null)
			return false;
		return _osConfig.getProtectLookbackDefault();
	}
}
