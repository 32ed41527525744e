/*
 * Holds one OpSupportTabPanel per tab configuration and fans calls out to them. fillForm rebuilds
 * every tab from a whole config, and addTabConfig adds or selects a single tab by name. The save,
 * refresh and formatting methods apply to each tab in turn. Those loops cast every tab component,
 * so each tab added must be an OpSupportTabPanel.
 */
package hec.rss.plugins.opsupport.client;

import javax.swing.JTabbedPane;

public class OpSupportTabbedPane extends JTabbedPane
	{
	OpSupportMainPanel _parent;	
	public OpSupportTabbedPane(OpSupportMainPanel parent)
		{
		_parent = parent;
		buildControls();
		}
		
	private void buildControls()
		{
		}

	public OpSupportMainPanel getMainPanel()
		{
		return _parent;
		}
		
	public void clearForm()
		{
		this.removeAll();	
		}
	
	/**
	 * Null tab configs are skipped, so a tab's index can be lower than the index of its config,
	 * and each tab's title is its config's name.
	 */
	public void fillForm(hec.rss.plugins.opsupport.model.OpSupportConfig config)
		{
		this.clearForm();
		
		int nTabs = config.getTabCount();
		
		for(int i = 0; i < nTabs; ++i)
			{
			hec.rss.plugins.opsupport.model.OpSupportTabConfig tabConfig = config.getTabConfig(i);
			if(tabConfig == null)
				{
				continue;
				}
			hec.rss.plugins.opsupport.client.OpSupportTabPanel tabPanel = new hec.rss.plugins.opsupport.client.OpSupportTabPanel(this);
			this.addTab(tabConfig.getName(), tabPanel);
			tabPanel.fillForm(tabConfig);			
			}
		
		}

	/**
	 * Saves every tab even after one fails, and returns false if any tab failed.
	 */
	public boolean saveForm()
		{
		boolean rv = true;
		
		int nTabs = this.getTabCount();
		
		for(int i = 0; i < nTabs; ++i)
			{
			hec.rss.plugins.opsupport.client.OpSupportTabPanel tabPanel = (hec.rss.plugins.opsupport.client.OpSupportTabPanel) this.getComponentAt(i);
			if(tabPanel == null)
				{
				continue;
				}
			if(!tabPanel.saveForm())
				{
				rv = false;
				}
			}
		
		return rv;
		}

	/**
	 * Names are compared ignoring case, so a config named "Flow" selects an existing "FLOW" tab
	 * instead of adding a second one.
	 */
	public void addTabConfig(hec.rss.plugins.opsupport.model.OpSupportTabConfig tabConfig)
		{
		if(tabConfig == null)
			{
			return;
			}
		int nTabs = this.getTabCount();
		
		for(int i = 0; i < nTabs; ++i)
			{
			if(tabConfig.getName().equalsIgnoreCase(this.getTitleAt(i)))
				{
				this.setSelectedIndex(i);
				return;
				}
			}

		hec.rss.plugins.opsupport.client.OpSupportTabPanel tabPanel = new hec.rss.plugins.opsupport.client.OpSupportTabPanel(this);
		this.addTab(tabConfig.getName(), tabPanel);
		tabPanel.fillForm(tabConfig);
		// The new tab was appended, so its index equals the old count: with 3 tabs it becomes
		// index 3.
		this.setSelectedIndex(nTabs);
		}

	public void refreshPlot(){
		int nTabs = this.getTabCount();
		for(int i = 0; i < nTabs; ++i) {
			hec.rss.plugins.opsupport.client.OpSupportTabPanel tabPanel = (hec.rss.plugins.opsupport.client.OpSupportTabPanel) this.getComponentAt(i);
			if(tabPanel != null) {
				tabPanel.refreshPlot();
			}
		}
	}

	public void refreshData()
		{
		int nTabs = this.getTabCount();
		
		for(int i = 0; i < nTabs; ++i)
			{
			hec.rss.plugins.opsupport.client.OpSupportTabPanel tabPanel = (hec.rss.plugins.opsupport.client.OpSupportTabPanel) this.getComponentAt(i);
			if(tabPanel != null)
				{
				tabPanel.refreshData();				
				}
			}
		}

	public void setDecimalPosition(int decimalPosition)
		{
		int nTabs = this.getTabCount();
		
		for(int i = 0; i < nTabs; ++i)
			{
			hec.rss.plugins.opsupport.client.OpSupportTabPanel tabPanel = (hec.rss.plugins.opsupport.client.OpSupportTabPanel) this.getComponentAt(i);
			if(tabPanel != null)
				{
				tabPanel.setDecimalPosition(decimalPosition);				
				}
			}		
		}
	
	public void setColWidth(int colwidth)
		{
		int nTabs = this.getTabCount();
		
		for(int i = 0; i < nTabs; ++i)
			{
			hec.rss.plugins.opsupport.client.OpSupportTabPanel tabPanel = (hec.rss.plugins.opsupport.client.OpSupportTabPanel) this.getComponentAt(i);
			if(tabPanel != null)
				{
				tabPanel.setColWidth(colwidth);				
				}
			}				
		}

	public void calcLocalFollowup() {
		int nTabs = this.getTabCount();
		for(int i = 0; i < nTabs; ++i) {
			hec.rss.plugins.opsupport.client.OpSupportTabPanel tabPanel = (hec.rss.plugins.opsupport.client.OpSupportTabPanel) this.getComponentAt(i);
			if(tabPanel != null)
			{
				tabPanel.calcLocalFollowup();
			}
		}
	}
}
