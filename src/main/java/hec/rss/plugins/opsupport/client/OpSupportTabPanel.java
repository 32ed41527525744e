/*
 * Lays out one tab of the operations support view: a plot on top of a vertical split, and below it
 * a table of model variables beside an action panel. fillForm pushes one tab configuration into
 * all three panels, and the table's row and column selection events go straight to the action
 * panel. _editingMVIndex remembers which variable the plot shows, so updateModelVariableSelection
 * refills the plot and rebuilds the action controls only when that index changes. Most other
 * public methods forward to one child panel, while computeAndWait blocks until a compute run
 * reports back through an observer.
 */
package hec.rss.plugins.opsupport.client;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientMode;
import hec.rss.client.RSS;
import hec.rss.client.RSimSimulationMode;
import hec.rss.plugins.opsupport.model.OpSupportActionsScripts;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import rma.swing.RmaGridBagConstraints;

public class OpSupportTabPanel extends JPanel
	{
    private static final FluentLogger logger = FluentLogger.forEnclosingClass();
	private hec.rss.plugins.opsupport.model.OpSupportTabConfig _tabConfig;

	/**
	 * Index of the model variable the plot currently shows; it is -1 until fillForm sets it to 0.
	 */
	private int _editingMVIndex = -1;
	OpSupportTablePanel _tablePanel;
	OpSupportActionPanel _actionPanel;
	OpSupportPlotPanel _plotPanel;
	OpSupportTabbedPane _parent;
	/**
	 * Latch for the compute in progress in computeAndWait, cleared when that run completes;
	 * _computeRv records whether the run ended with the expected status.
	 */
	CountDownLatch _computeCountDownLatch;
	boolean _computeRv;

	public OpSupportTabPanel(OpSupportTabbedPane parent)
		{
		_parent = parent;
		buildControls();
		}

	/**
	 * Always creates all three child panels, so they are non-null once the constructor returns. A
	 * resize weight of 0 gives all extra height to the bottom half when the split grows.
	 */
	private void buildControls()
		{
		setLayout(new GridBagLayout());
		Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);
		
		JSplitPane vertSplit = new JSplitPane();
		vertSplit.setOneTouchExpandable(true);
		vertSplit.setDividerSize(vertSplit.getDividerSize() + 3);
		vertSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
		vertSplit.setResizeWeight(0);
		
		_plotPanel = new OpSupportPlotPanel(this);
		
		_plotPanel.setPreferredSize(new Dimension(400, 300));
		_plotPanel.setPreferredSize(new Dimension(600, 350));
		vertSplit.setTopComponent(_plotPanel);

		Dimension SIZE = new Dimension(400, 350);
		
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new GridBagLayout());
		
		_tablePanel = new OpSupportTablePanel(this);
		_tablePanel.setPreferredSize(SIZE);
		
		// The table takes weightx 1 and fills both ways, while the action panel has weightx 0 and
		// fills only vertically, so any extra width goes to the table.
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0);
		bottomPanel.add(_tablePanel, gbc);		
		
		_actionPanel = new OpSupportActionPanel(this);
		_actionPanel.setPreferredSize(new Dimension(200, 350));
		gbc = new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 5), 0, 0);
		bottomPanel.add(_actionPanel, gbc);		
		
		vertSplit.setBottomComponent(bottomPanel);
		
		vertSplit.setDividerLocation(300);
		add(vertSplit, new RmaGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, EMPTY_INSETS, 0, 0));

		
		//Wire up listeners
		_tablePanel.getTable().getSelectionModel().addListSelectionListener(_actionPanel);
		// Column selection changes also reach the action panel, so it is told when the user moves
		// across columns within the same row.
		_tablePanel.getTable().getColumnModel().getSelectionModel().addListSelectionListener(_actionPanel);
		}
	
	
	public OpSupportMainPanel getMainPanel()
		{
		return _parent.getMainPanel();
		}

	/**
	 * Stores the config, rebuilds the action controls, then refills the table, the action panel
	 * and the plot; the plot always starts on variable 0, matching _editingMVIndex.
	 */
	public void fillForm(hec.rss.plugins.opsupport.model.OpSupportTabConfig tabConfig)
		{
		_tabConfig = tabConfig;
		updateActionPanel();
		_editingMVIndex = 0;
		if(_tablePanel != null)
			{
			_tablePanel.fillForm(_tabConfig);
			}
		if(_actionPanel != null)
			{
			_actionPanel.fillForm(_tabConfig);
			}
		if(_plotPanel != null)		
			{
			_plotPanel.fillForm(_tabConfig, 0);
			}		
		}
	
	/**
	 * Only the table panel is saved here, so its result alone decides the return value.
	 */
	public boolean saveForm()
		{
		boolean rv = true;
		if(_tablePanel != null)
			{
			if(!_tablePanel.saveForm())
				{
				rv = false;
				}
			}		
		return rv;
		}

	public hec.rss.plugins.opsupport.model.OpSupportTabConfig getTabConfig()
		{
		return _tabConfig;
		}

	public void refreshPlot(){
		if(_plotPanel != null){
			_plotPanel.refreshData(true);
		}
	}
	
	public void refreshData()
		{
		if(_tablePanel != null)
			{
			_tablePanel.refreshData();
			}
		if(_plotPanel != null)
			{
			_plotPanel.refreshData();
			}		
		}
	
	public OpSupportTablePanel getTablePanel()
		{
		return _tablePanel;
		}
	
	public OpSupportPlotPanel getPlotPanel()
		{
		return _plotPanel;
		}

	/**
	 * Does nothing unless a table, a config and a selected variable all exist. After the user
	 * confirms, fillForm rebuilds every panel from the changed config, which also resets the plot
	 * to variable 0.
	 */
	public void deleteCurrentVariable()
		{
		if(_tablePanel == null)
			{
			return;
			}
		if(_tabConfig == null)
			{
			return;
			}
		hec.rss.plugins.opsupport.model.OpSupportModelVariable modelVar = _tablePanel.getSelectedModelVariable();
		if(modelVar == null)
			{
			return;			
			}
		int rv = JOptionPane.showConfirmDialog(getTopLevelAncestor(), "Delete Model Variable \"" + modelVar.getName() + "\"?",
			"Delete Model Variable",
			JOptionPane.OK_CANCEL_OPTION);

		if(rv == JOptionPane.OK_OPTION)
			{
			_tabConfig.deleteModelVariable(modelVar);			
			this.fillForm(_tabConfig);
			}
		}

	//returns the currently selected variable
	public hec.rss.plugins.opsupport.model.OpSupportModelVariable getCurrentVariable()
		{
		return _tablePanel.getSelectedModelVariable();
		}
	
	public void setDecimalPosition(int decimal)
		{
		if(_tablePanel != null)
			{
			_tablePanel.setDecimalPosition(decimal);			
			}
		}
	
	public void setColWidth(int colwidth)
		{
		if(_tablePanel != null)
			{
			_tablePanel.setColWidth(colwidth);			
			}		
		}
	
	public void setSelectedRows(int[] selectedRows)
		{
		if(_tablePanel != null)
			{
			_tablePanel.setSelectedRows(selectedRows);
			}
		}
	
	public void interpolateToLine(int typeid, double[] xData, double[] yData){
		if(_tablePanel != null){
			_tablePanel.interpolateToLine(typeid, xData, yData);
		}
	}
	
	public boolean isTableEditing(){
		if(_tablePanel == null){
			return false;
		}
		return _tablePanel.isTableEditing();
	}
	
	public void commitTableEdit(boolean ignore){
		if(_tablePanel != null){
			_tablePanel.commitTableEdit(ignore);
		}
	}
	
	/**
	 * Skips the work when the index is already shown: moving from variable 0 to 2 refills the plot
	 * for 2 and rebuilds the actions, and selecting 2 again changes nothing.
	 */
	public void updateModelVariableSelection(int index)
		{
		if(_plotPanel != null && index != _editingMVIndex)
			{
			_editingMVIndex = index;			
			_plotPanel.fillForm(_tabConfig, index);			
			updateActionPanel();			
			}
		}
	
	/**
	 * Chooses which action list the action panel shows. With no variable selected it tries the
	 * first variable's list hierarchy if that is non-empty, then the tab's own list hierarchy,
	 * then a freshly initialized OpSupportActionsScripts(true). In these cases the no-actions
	 * value comes from the tab's scripts.
	 */
	public void updateActionPanel() {
		hec.rss.plugins.opsupport.model.OpSupportModelVariable var = this.getCurrentVariable();
		if(var == null) {
			hec.rss.plugins.opsupport.model.OpSupportTabConfig tabConfig = this.getTabConfig();
			List<hec.rss.plugins.opsupport.client.ActionOrScript> actionList;
			//If there are variables use the ones from the first variable:
			if(tabConfig.getModelVariableList() != null) {
				if(tabConfig.getModelVariableList().size() > 0) {
					if(tabConfig.getModelVariable(0).getListHierarchy().size() > 0) {
						actionList = tabConfig.getModelVariable(0).getListHierarchy();
                        hec.rss.plugins.opsupport.model.OpSupportActionsScripts actions = tabConfig.getActionsScripts();
                        _actionPanel.buildControls(actionList, actions.noActionsValue());
                        return;
					}
				}
			}
			//If the list hierachy is filled with options:
			if(tabConfig.getListNoHierarchy() != null) {
				if(tabConfig.getListHierarchy().size() > 0) {
					actionList = tabConfig.getListHierarchy();
                    hec.rss.plugins.opsupport.model.OpSupportActionsScripts actions = tabConfig.getActionsScripts();
                    _actionPanel.buildControls(actionList, actions.noActionsValue());
                    return;
				}
			}
			//default with global solvers:
            hec.rss.plugins.opsupport.model.OpSupportActionsScripts scripts = new OpSupportActionsScripts(true);
            scripts.initialize();
			actionList = scripts.getList();
            hec.rss.plugins.opsupport.model.OpSupportActionsScripts actions = tabConfig.getActionsScripts();
            _actionPanel.buildControls(actionList, actions.noActionsValue());
            return;
		}
		//Variable specific 
        List<hec.rss.plugins.opsupport.client.ActionOrScript> actionList;
		if((actionList = var.getListHierarchy()) == null) {
			return;
		}

		if(actionList.size() > 0) {
            hec.rss.plugins.opsupport.model.OpSupportActionsScripts actions = var.getActionsScripts();
            _actionPanel.buildControls(actionList, actions.noActionsValue());
            return;
		}

		//Defaut to global solvers:
		hec.rss.plugins.opsupport.model.OpSupportActionsScripts scripts = new OpSupportActionsScripts(false);
		scripts.initialize();
		actionList = scripts.getList();
        hec.rss.plugins.opsupport.model.OpSupportActionsScripts actions = var.getActionsScripts();
        _actionPanel.buildControls(actionList, actions.noActionsValue());
	}

	public void runFollowupAction() {
		if(_actionPanel != null) {
			_actionPanel.runFollowupAction();
		}
	}

	public void calcLocalFollowup() {
		
		if(_actionPanel != null) {
			_actionPanel.calcLocalFollowup();
		}
	}
	/**
	 * Updates the table for the changed variable, then forces a plot refresh so both show the new
	 * values.
	 */
	public void modelVariableModified(hec.rss.plugins.opsupport.model.OpSupportModelVariable diffVar){
		this._tablePanel.modelVariableModified(diffVar);
		this._plotPanel.refreshData(true);
	}

	public hec.rss.plugins.opsupport.client.OpSupportTablePanel$OpSupportTable getTable()
	{
		return this._tablePanel.getTable();
	}

	public OpSupportActionPanel getActionPanel() {
		return _actionPanel;
	}

	//Calculate action
	public void calcLocal(){
		_actionPanel.calcLocal();
	}

	public void calcWithObsTSData() {
		_actionPanel.calcWithObsTSData();
	}

	//Compute Action
	public void computeMethod() {
		_actionPanel.computeMethod();
	}

	/**
	 * Starts a compute through the action panel and blocks the calling thread until the observer
	 * opens the latch. The result is true only when the run completes with status "Compute
	 * Complete". If the wait is interrupted, the method logs it and returns whatever _computeRv
	 * holds at that moment, which is false unless the run has already completed.
	 */
	public boolean computeAndWait(){
		final CountDownLatch latch = new CountDownLatch(1);
		_computeCountDownLatch = latch;
		_computeRv = false;
		hec.client.RunObserver computeObserver = new hec.client.RunObserver(){
			@Override
			public void runComplete(Object status) {
				// The observer detaches itself from the simulation mode when that mode is current,
				// so it reports only this one run.
				ClientMode curClient = RSS.frame().getCurrentMode();
				if(curClient instanceof RSimSimulationMode){
					((RSimSimulationMode) curClient).removeRunObserver(this);
				}
				if("Compute Complete".equals(status)){
					_computeRv = true;
				}
				// Must follow the update of _computeRv, because the waiting thread reads that
				// field as soon as the latch opens.
				latch.countDown();
				_computeCountDownLatch = null;
			}
		};
		_actionPanel.computeMethod(computeObserver);
		try{
			latch.await();
		}catch(InterruptedException localException){
            logger.atInfo().log("Compute Countdown latch interrupted. Compute RV might not be correct. Error: %s", localException.getMessage());
		}
		return _computeRv;
	}

	//Recession Action
	public void recessionMethod() {
		_actionPanel.recessionMethod();
	}

	//Clear Actions
	public void clearTimeSeriesAll() {
		_actionPanel.clearTimeSeriesAll();
	}

	public void clearTimeSeriesBelow() {
		_actionPanel.clearTimeSeriesBelow();
	}

	public void clearTimeSeriesSelected() {
		_actionPanel.clearTimeSeriesSelected();
	}
}
