/*
 * Provides the Swing panel of operational-support buttons and an auto-calculation checkbox for one
 * tab, wired to that tab's table, plot and main panels. The constructor builds the actions and
 * their buttons once, then lays them out from an ordered label-to-action list, which can later be
 * replaced by calling buildControls again. Each compute-style action follows the same sequence:
 * save the table selection, detach this panel as a table listener, edit the table, start a run,
 * store a follow-up action, and re-attach the listener only when auto-calculation is on. Whoever
 * calls runFollowupAction later triggers that follow-up, which either restores the saved selection
 * or recalculates locals first. fillForm must supply a tab config before most actions do anything,
 * and enableActionsByTableSelection turns the selection-dependent buttons on and off from the
 * selected columns' variable types and the lookback rules.
 */
package hec.rss.plugins.opsupport.client;

import hec.client.RunObserver;
import hec.clientapp.client.ClientApp;
import hec.clientapp.model.SimulationRun;
import hec.io.Identifier;
import hec.rss.client.RSimSimulationMode;
import hec.rss.model.RssAlt;
import hec.rss.plugins.opsupport.model.AbstractType;
import hec.rss.plugins.opsupport.model.OSAltPluginData;
import hec.rss.plugins.opsupport.model.OpSupportConfig;
import hec.rss.plugins.opsupport.model.OpSupportModelVariable;
import hec.rss.plugins.opsupport.model.OpSupportTabConfig;
import hec.script.ScriptIdentifier;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJButton;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJTable;
import rma.swing.table.CellLocation;
import rma.util.RMAIO;

public class OpSupportActionPanel extends JPanel implements ItemListener, ListSelectionListener, TableModelListener
{

    
	
	/**
	 * Set only by fillForm; while it is null, most actions and the button-enabling logic return
	 * early.
	 */
	private OpSupportTabConfig _tabConfig; 
	/**
	 * Incremented each time this panel starts a compute.
	 */
	private int _runCtr = 0;
	/**
	 * Owning tab panel, and the only route to the main, table and plot panels and to the table
	 * itself.
	 */
	private transient OpSupportTabPanel _tabPanel;
	/**
	 * Mirrors the checkbox; when true, each operation re-registers this panel as a table listener
	 * once its edit is done.
	 */
	private boolean _autoCompute;
	private RmaJCheckBox  _autoCalcCheckBox;
	private RmaJButton _computeButton;
	private RmaJButton _calcAllLocalsButton;
	private RmaJButton _calcSelLocalsButton;
	private RmaJButton _hydroRecessionButton;
	private RmaJButton _clearSelectedButton;
	private RmaJButton _clearBelowButton;
	private RmaJButton _clearVariableButton;
	private RmaJButton _clearAllButton;
	private RmaJButton _refreshPlotButton;
	/**
	 * Action that the next runFollowupAction performs. The compute paths set it, and fillForm and
	 * the follow-ups themselves clear it.
	 */
	Action _followupAction;
	/**
	 * Asks the main panel to recalculate locals and then restores the saved selection;
	 * calcWithObsTSData installs it.
	 */
	private Action _computeLocalFollowupAction;
	/**
	 * Clears the pending follow-up before restoring the selection, so a second runFollowupAction
	 * does nothing.
	 */
	private Action _restoreTableSelectionAction;

	/**
	 * Ordered entries that buildControls stacks top to bottom, one grid row each.
	 */
	private List<ActionOrScript> _labelToAction;

	private Action _computeAction;

	private Action _calcAllLocalsAction;

	private Action _calcSelLocalsAction;

	private Action _hydroRecessionAction;

	private Action _clearSelectedAction;

	private Action _clearBelowAction;

	private Action _clearVariableAction;

	private Action _clearAllAction;

	private Action _refreshPlotAction;

    /**
     * Header keys that getScriptId compares, ignoring case, against the text before "=" on "#"
     * lines of a script file.
     */
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
	public static final String DISPLAY_IN_MENU = "displayinmenu";
	public static final String DISPLAY_TO_USER = "displaytouser";
	public static final String DISPLAY_IN_SELECTOR = "displayinselector";
	public static final String ICON_NAME = "iconname";
	public static final String BG_COLOR = "backgroundColor";
	public static final String GROUP = "group";

	/**
	 * Button and checkbox captions; the first two follow-up names below are used only as action
	 * names.
	 */
	public static final String COMPUTE_LABEL = "Compute";
	public static final String CALC_ALL_LOCALS_LABEL = "Calculate All Locals";
	public static final String CALC_LOCAL_LABEL = "Calculate Selected Locals";
	public static final String RECESSION_LABEL = "Hydrograph Recession";
	public static final String CLEAR_SELECTIONS_LABEL = "Clear Selection";
	public static final String CLEAR_BELOW_LABEL = "Clear Below";
	public static final String CLEAR_VARIABLE_LABEL = "Clear Variable";
	public static final String CLEAR_ALL_LABEL = "Clear All";
	public static final String REFRESH_LABEL = "Refresh Plot";
	public static final String AUTOMATIC_CALC_LABEL = "Automatic Calculation on Edit";

	public static final String CALC_LOCAL_FOLLOWUP_LABEL = "CalcLocalFollowup";
	public static final String CALC_RESTORE_TABLE_LABEL = "RestoreTableSelectionFollowup";
	
    /**
     * Values stored in ActionOrScript entries; buildControls compares them with equals to pick the
     * prebuilt button, so the list must use these exact strings.
     */
    public static final String COMPUTE = "Compute";
    public static final String CALC_ALL_LOCALS = "calcWithObsTSData";
    public static final String CALC_LOCAL = "CalcLocal";
    public static final String RECESSION = "Recession";
    public static final String CLEAR_SELECTIONS = "ClearTimeSeriesSelected";
    public static final String CLEAR_BELOW = "ClearTimeSeriesBelow"; 
    public static final String CLEAR_VARIABLE = "ClearTimeSeriesVariable";
    public static final String CLEAR_ALL = "ClearTimeSeriesAll";
    public static final String REFRESH = "RefreshPlot";
    public static final String AUTOMATIC_CALC = "CalcLocalFollowup";
 
    /**
     * Selection snapshot taken before an edit, as groups of cell locations; null means there is
     * nothing to restore.
     */
    private Vector<Vector<CellLocation>> _selectedCellRange;

	
	/**
	 * createActions can run before _tabPanel is assigned because the actions reach the tab panel
	 * only when they are performed.
	 */
	public OpSupportActionPanel(OpSupportTabPanel tabPanel)
	{

		super( new GridBagLayout() );
		createActions();
		_tabPanel = tabPanel;
		createLabelToAction();
		// Passing false for suspend means the default list is laid out immediately.
		buildControls(_labelToAction,false);
	}
	
	/**
	 * Returns the field itself, so changes the caller makes to the list show up in the next
	 * buildControls call that is given it.
	 */
	public List<ActionOrScript> getLabelToActionList()
	{
		return _labelToAction;
	}
	
	/**
	 * Replaces any previous list with ten ACTION entries in display order, from Compute to the
	 * auto-calculation checkbox.
	 */
	public void createLabelToAction()
	{
		_labelToAction = new ArrayList<>(9);
		_labelToAction.add( new ActionOrScript(AbstractType.ACTION, COMPUTE_LABEL,COMPUTE) );
		_labelToAction.add( new ActionOrScript(AbstractType.ACTION, CALC_ALL_LOCALS_LABEL,CALC_ALL_LOCALS) );
		_labelToAction.add( new ActionOrScript(AbstractType.ACTION, CALC_LOCAL_LABEL,CALC_LOCAL) );
		_labelToAction.add( new ActionOrScript(AbstractType.ACTION, RECESSION_LABEL,RECESSION) );
		_labelToAction.add( new ActionOrScript(AbstractType.ACTION, CLEAR_SELECTIONS_LABEL,CLEAR_SELECTIONS) );
		_labelToAction.add( new ActionOrScript(AbstractType.ACTION, CLEAR_BELOW_LABEL,CLEAR_BELOW) );
		_labelToAction.add( new ActionOrScript(AbstractType.ACTION, CLEAR_VARIABLE_LABEL,CLEAR_VARIABLE) );
		_labelToAction.add( new ActionOrScript(AbstractType.ACTION, CLEAR_ALL_LABEL,CLEAR_ALL) );
		_labelToAction.add( new ActionOrScript(AbstractType.ACTION, REFRESH_LABEL,REFRESH) );
		_labelToAction.add( new ActionOrScript(AbstractType.ACTION, AUTOMATIC_CALC_LABEL,AUTOMATIC_CALC) );
	}



	/**
	 * Reads the "#key=value" header lines at the top of a script file into a ScriptIdentifier.
	 * Returns null if the file cannot be read.
	 */
	public static ScriptIdentifier getScriptId(Identifier id)
    {
    	// A null identifier gives null, the same as an unreadable file, and buildControls then
    	// adds no button.
    	if (id == null)
        {
            return null;
        }

        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(id.getPath()));
            String line;
            ScriptIdentifier scriptId = new ScriptIdentifier();
            scriptId.setFileName(id.getPath());

            StringBuffer description = new StringBuffer();
            String type,params;
            
            while ((line = reader.readLine()) != null)
            {
                if (line.startsWith("#"))
                {
                	// The leading "#" is dropped, so "#name=Flows" is examined as "name=Flows".
                	String remaining = line.substring(1);
                	
               		// Comment lines without "=" are ignored but do not end the header scan.
               		if ( remaining.indexOf("=") != -1 )
               		{
               			type = RMAIO.getType(remaining, "=");
	                	params = RMAIO.getParam(remaining, "=");
	                	if ( NAME.equalsIgnoreCase(type) )
	                	{
	                		scriptId.setUserDisplayedName( params );
	                		// A name header sets both the displayed name and the internal name;
	                		// the file-name fallback below sets only the displayed one.
	                		scriptId.setName( params );
	                	}
	                	else if ( DESCRIPTION.equalsIgnoreCase(type) )
	                	{
	                		// Repeated description lines are joined with newlines, so
	                		// "#description=a" followed by "#description=b" gives "a\nb".
	                		if (description.length() > 0)
	                		{
	                			description = description.append("\n");
	                		}
	                		description.append(params);
	                	} 
	                	else if ( DISPLAY_IN_MENU.equalsIgnoreCase(type) )
	                	{
	                		// Only the text "true", in any case, turns a display flag on; any
	                		// other value turns it off.
	                		scriptId.setDisplayedInMenu( "true".equalsIgnoreCase(params) );
	                	}
	                	else if ( DISPLAY_TO_USER.equalsIgnoreCase(type) )
	                	{
	                		scriptId.setDisplayedToUser( "true".equalsIgnoreCase(params) );
	                	}
	                	else if ( DISPLAY_IN_SELECTOR.equalsIgnoreCase(type) )
	                	{
	                		scriptId.setDisplayedInSelector( "true".equalsIgnoreCase(params) );
	                	}
	                	else if ( ICON_NAME.equalsIgnoreCase(type) )
	                	{
	                		scriptId.setIconName( params );                
	                	} 
               		}
                	// Comment lines always continue the scan, so they never end the header.
                	continue;
                }
                // the header ends at the first non-blank line that is not a comment
                if (line.length() != 0 && !line.startsWith(" "))
                {
                    // Blank lines and lines starting with a space are skipped like comments, so
                    // only other text stops the scan.
                    break;
                }

            }

            // Without a name header, the displayed name comes from the file path with its
            // extension removed.
            if (scriptId.getUserDisplayedName() == null)
            {
                String usefulName = RMAIO.getFileNameNoExtension(id.getPath());
                scriptId.setUserDisplayedName(usefulName);
            }
            scriptId.setDescription(description.toString());

            return scriptId;
        } catch (IOException ioe)
        {
            // A read failure discards whatever was parsed so far and reports null.
            return null;
        } finally
        {
            // Errors while closing are ignored so that they cannot replace the value already being
            // returned.
            try
            {
                if (reader != null)
                {
                    reader.close();
                }
            } catch (IOException ioe)
            {
            }
        }
    }
	
    /**
     * Creates every action and button once; buildControls reuses these same button objects each
     * time it rebuilds the layout.
     */
    protected void createActions()
    {
    	_computeLocalFollowupAction  = new AbstractAction(CALC_LOCAL_FOLLOWUP_LABEL) 
    	{
    		public void actionPerformed(ActionEvent ae) 
    		{
    			// This calls the main panel's calcLocalFollowup, not the protected method of the
    			// same name in this class.
    			getMainPanel().calcLocalFollowup();
    			restoreTableSelection();
    		}
    	};
    	_restoreTableSelectionAction = new AbstractAction(CALC_RESTORE_TABLE_LABEL) 
    	{
    		public void actionPerformed(ActionEvent ae) 
    		{
    			_followupAction = null;
    			restoreTableSelection();
    		}
    	};

    	_computeAction = new AbstractAction(COMPUTE_LABEL) 
    	{
			public void actionPerformed(ActionEvent ae) 
			{
				computeMethod();
			}
		};
		_computeAction.putValue(Action.SHORT_DESCRIPTION, "<html>Save all data and call the PriroVan Compute.</html>");
		_computeButton = new RmaJButton(_computeAction);
 
    	_calcAllLocalsAction = new AbstractAction(CALC_ALL_LOCALS_LABEL) 
    	{
			public void actionPerformed(ActionEvent ae) 
			{
				calcWithObsTSData();
			}
		};
		_calcAllLocalsAction.putValue(Action.SHORT_DESCRIPTION, "<html>Force Observed Flow at Junctions and calculate Local Flows across all Tabs.</html>");
		_calcAllLocalsButton = new RmaJButton(_calcAllLocalsAction);

    	_calcSelLocalsAction = new AbstractAction(CALC_LOCAL_LABEL) 
    	{
			public void actionPerformed(ActionEvent ae) 
			{
				calcLocal();
			}
		};
		_calcSelLocalsAction.putValue(Action.SHORT_DESCRIPTION, "<html>Calculate only the selected Local Flows on the current tab at and above the selected row.<br>If no cells are selected, all locals on the current tab are calculated for all time steps.</html>");
		_calcSelLocalsButton = new RmaJButton(_calcSelLocalsAction);

    	_hydroRecessionAction = new AbstractAction(RECESSION_LABEL)
    	{
    		public void actionPerformed(ActionEvent ae)
    		{
    			recessionMethod();
    		}
    	};
		_hydroRecessionAction.putValue(Action.SHORT_DESCRIPTION, "<html>Calculate recession for the selected Local Flows on the current tab below the selected row.<br>If no cells are selected, nothing is done.</html>");
    	_hydroRecessionButton = new RmaJButton(_hydroRecessionAction);
    	
    	_clearSelectedAction = new AbstractAction(CLEAR_SELECTIONS_LABEL)
    	{
			public void actionPerformed(ActionEvent ae) 
			{
				clearTimeSeriesSelected();
			} 		
    	};
		_clearSelectedAction.putValue(Action.SHORT_DESCRIPTION, "<html>Clear the selected editable data on the current tab.</html>");
    	_clearSelectedButton = new RmaJButton(_clearSelectedAction);
    	
    	_clearBelowAction = new AbstractAction(CLEAR_BELOW_LABEL)
    	{
    		public void actionPerformed(ActionEvent ae) 
    		{
    			clearTimeSeriesBelow();
    		}	
    	};
		_clearBelowAction.putValue(Action.SHORT_DESCRIPTION, "<html>Clear the editable data on the current tab at and below the selected row.</html>");
    	_clearBelowButton = new RmaJButton(_clearBelowAction);
    	
    	_clearAllAction =new AbstractAction(CLEAR_ALL_LABEL)
    	{
 			public void actionPerformed(ActionEvent ae) 
			{
 				clearTimeSeriesAll();
			}	   		
    	};
		_clearAllAction.putValue(Action.SHORT_DESCRIPTION, "<html>Clear all editable data on the current tab.</html>");
    	_clearAllButton = new RmaJButton(_clearAllAction);
    	
    	_clearVariableAction = new AbstractAction(CLEAR_VARIABLE_LABEL) 
    	{
    		public void actionPerformed(ActionEvent ae) 
    		{
    			clearTimeSeriesVariable();
    		}
		};
		_clearVariableAction.putValue(Action.SHORT_DESCRIPTION, "<html>Clear all editable data in the selected variable.</html>");
		_clearVariableButton = new RmaJButton(_clearVariableAction);
		
		_refreshPlotAction = new AbstractAction(REFRESH_LABEL) 			
		{
    		public void actionPerformed(ActionEvent ae) 
    		{
    			refreshPlot();
    		}
		};
		_refreshPlotAction.putValue(Action.SHORT_DESCRIPTION, "<html>Reset axis limits in Graphical Editor Plot.</html>");
		_refreshPlotButton = new RmaJButton(_refreshPlotAction);

    }

	/**
	 * Removes all existing controls first, so each call replaces the layout; a null list or
	 * suspend=true leaves the panel empty.
	 */
	public void buildControls(List<ActionOrScript> actions, boolean suspend) {

		this.removeAll();
		if (actions == null) {
			revalidate();
			repaint();
			return;
		}
		
		if (suspend)
		{
			revalidate();
			repaint();
			return;
		}
		
		Insets insets = new Insets(5, 2, 5, 2);
		int counter = 0;
		
		// A single column with full horizontal weight and fill, anchored at the top left, so every
		// control spans the panel width.
		RmaGridBagConstraints gbc = new RmaGridBagConstraints(
                0, 0, 1, 1, 
                1.0, 0.0,
                GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, 
                insets, 0, 0);	
		

		
		for (int i = 0; i < actions.size(); i++) {
			
			// The row index advances for every entry, including entries that add nothing, such as
			// unreadable scripts or unknown values.
			gbc.gridy = counter;

			if ( actions.get(i).getType() == AbstractType.SCRIPT )
    		{
    			// For script entries the stored value is a path that the workspace's
    			// getRelativePath resolves before the header is read.
    			Identifier id = new Identifier( ClientApp.Workspace().getRelativePath( actions.get(i).getValue() ));
    		    ScriptIdentifier scriptId;
    		    if( (scriptId = getScriptId(id)) != null )
    		    {
    		        OSIScriptButton osIScriptButton = new OSIScriptButton(scriptId);
 					// Only the last entry gets vertical weight 1, so it takes up the spare height
 					// and the stack stays at the top.
 					if (i == actions.size()-1)
					{
						gbc.weighty = 1;
					}
					add(osIScriptButton, gbc);
    		    }
    		}
			else
	        {
				RmaJButton button = null;
				boolean enable=true;
	            if (actions.get(i).getValue().equals(COMPUTE)) {
	                button=_computeButton;
	            } else if (actions.get(i).getValue().equals(CALC_ALL_LOCALS)) {
	                button=_calcAllLocalsButton;
	            } else if (actions.get(i).getValue().equals(CALC_LOCAL)) {
	                button=_calcSelLocalsButton;
	                // Selection-dependent buttons start disabled until
	                // enableActionsByTableSelection evaluates the current selection.
	                enable=false;
	            } else if (actions.get(i).getValue().equals(RECESSION)) {
	                button=_hydroRecessionButton;
	                enable=false;
	            } else if (actions.get(i).getValue().equals(CLEAR_SELECTIONS)) {
	                button=_clearSelectedButton;
	                enable=false;
	            } else if (actions.get(i).getValue().equals(CLEAR_BELOW)) {
	                button=_clearBelowButton;
	                enable=false;
	            } else if (actions.get(i).getValue().equals(CLEAR_VARIABLE)) {
	                button=_clearVariableButton;
	                enable=false;
	            } else if (actions.get(i).getValue().equals(CLEAR_ALL)) {
	                button=_clearAllButton;
	            } else if (actions.get(i).getValue().equals(REFRESH)) {
	                button=_refreshPlotButton;
	            } else if (actions.get(i).getValue().equals(AUTOMATIC_CALC)) {
	    			// A new checkbox is created on every rebuild, and this panel is registered as
	    			// its item listener.
	    			_autoCalcCheckBox = new RmaJCheckBox( AUTOMATIC_CALC_LABEL );
	    			_autoCalcCheckBox.addItemListener(this);
	                
					if (i == actions.size()-1)
					{
						gbc.weighty = 1;
					}
					add(_autoCalcCheckBox, gbc);
	            
	            }
	            
	            if (button != null)
	            {
	    			button.setEnabled(enable);
					if (i == actions.size()-1)
					{
						gbc.weighty = 1;
					}
					add(button, gbc);
	            }
	        }
			
			counter++;
		}
		
		revalidate();
		repaint();
	}


	public void clearTimeSeriesSelected()
	{
		// Checking the button's state means public callers are held to the same selection and
		// lookback rules as the button.
		if(!_clearSelectedButton.isEnabled())
		{
			return;
		}
		// The method reference binds the table panel at this moment, before clearTimeSeries runs
		// it.
		clearTimeSeries( getTablePanel()::clearTimeSeriesSelected );		
	}
	
	public void clearTimeSeriesBelow()
	{
		if(!_clearBelowButton.isEnabled())
		{
			return;
		}
		clearTimeSeries( getTablePanel()::clearTimeSeriesBelow );
	}

	public void clearTimeSeriesVariable()
	{
		if(!_clearVariableButton.isEnabled())
		{
			return;
		}
		clearTimeSeries( getTablePanel()::clearTimeSeriesVariable );
	}
	
	/**
	 * Shared sequence for the clear operations. It saves the selection, clears the data with
	 * listening suspended, refreshes the table, and optionally starts a run that restores the
	 * selection afterward.
	 */
	private void clearTimeSeries(Runnable clearCmdRunnable)
	{
		if (_tabConfig == null)
		{
			return;
		}
		// The selection is saved first because a full data-changed event normally clears a JTable
		// selection.
		saveTableSelection();
		getTablePanel().removeTableListener(this);
		clearCmdRunnable.run();
		getTablePanel().fireTableDataChanged();
		OSAltPluginData osA = _tabConfig.getOSAltPluginData();
		// A run starts only when the config asks for compute-on-clear and plugin data exists;
		// otherwise the clear only edits the table.
		boolean compute = _tabConfig.getOsConfig().getComputeOnClear();
		if (osA != null && compute )
		{
			RssAlt alt = _tabConfig.getOsConfig().getRssAlt();
			// The observed-data flag is turned off before saveForm, so the saved state and the run
			// both use it off.
			alt.setUseObsTSData(false);
			getMainPanel().saveForm();
			RSimSimulationMode sim = osA.getSimMode();
			SimulationRun run = sim.getActiveRun();
			// The follow-up is stored before computeRun, so it is already in place however the run
			// reports back.
			_followupAction = _restoreTableSelectionAction;
			osA.getSimMode().computeRun(run, -1, true);
			_runCtr++;
		}
		// The listener is re-added only in auto mode; otherwise it stays detached, as
		// removeTableListener left it.
		if ( _autoCompute )
		{
			getTablePanel().addTableListener(this);
		}
	}
	
	public void clearTimeSeriesAll()
	{
		if(!_clearAllButton.isEnabled())
		{
			return;
		}
		clearTimeSeries( getTablePanel()::clearTimeSeriesAll );
	}
	
	public void refreshPlot()
	{
		if (_tabConfig == null)
		{
			return;
		}
		if(!_refreshPlotButton.isEnabled())
		{
			return;
		}
		
		OpSupportPlotPanel plotPanel = getPlotPanel();
		// Rebuilds the graphical editor plot; the tooltip says this resets its axis limits.
		plotPanel.refreshData(true);
	}
	
	public void calcWithObsTSData() 
	{
		if (_tabConfig == null)
		{
			return;
		}
		if(!_calcAllLocalsButton.isEnabled())
		{
			return;
		}
		final RssAlt alt = _tabConfig.getOsConfig().getRssAlt();
		RunObserver observer = null;
		// Compute Holdouts must be off for this operation; declining the dialog returns before
		// anything is saved or changed.
		if ( _tabConfig.getOsConfig().getRssAlt().getComputeHoldout() )
		{
			if ( JOptionPane.showConfirmDialog(getMainPanel(), 
											   "<html>Alternative "
											   + alt.getName() 
											   + " has Compute Holdouts turned on.<br>To Calculate All Locals, Compute Holdouts must be turned off." 
											   + "<br><br>Do you want to turn off Compute Holdouts temporarily?</html>", 
											   "Compute Incompatibility ", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE )!= JOptionPane.YES_OPTION )
			{
				return;
			}
			// The observer captures the final alt, so it turns holdouts back on for the same
			// alternative even if the tab config changes meanwhile.
			alt.setComputeHoldout(false);
			// turn Compute Holdouts back on once the run finishes
			observer = new RunObserver() 
			{			
				public void runComplete(Object simRun) 
				{
					alt.setComputeHoldout(true);				
				}
			};
		}
		
		saveTableSelection();
		getTablePanel().removeTableListener(this);

		// Stored before the compute so that the later follow-up recalculates locals and then
		// restores the selection.
		_followupAction = _computeLocalFollowupAction;
		// Within this panel this is the only computePriroVan call that passes true, and it
		// forwards the holdout observer, which may be null.
		getMainPanel().computePriroVan(true, observer);
		_runCtr++;
		if ( _autoCompute )
		{
			getTablePanel().addTableListener(this);
		}
	}

	public void calcLocal() 
	{
		if (_tabConfig == null)
		{
			return;
		}
		if(!_calcSelLocalsButton.isEnabled())
		{
			return;
		}
		// Locals are recalculated in the table and the table refreshed before the run starts, so
		// the run sees the new values.
		saveTableSelection();
		getTablePanel().removeTableListener(this);
		_tabConfig.getOSAltPluginData();
		getTablePanel().calcLocal();	
		getTablePanel().fireTableDataChanged();
		_followupAction = _restoreTableSelectionAction;
		getMainPanel().computePriroVan(false);
		_runCtr++;
		if ( _autoCompute )
		{
			getTablePanel().addTableListener(this);
		}
	}	
	
	/**
	 * Turns the observed-data flag off when plugin data exists, recalculates locals in the table,
	 * and clears the follow-up so it runs only once.
	 */
	protected void calcLocalFollowup()
	{
		if (_tabConfig == null)
		{
			return;
		}
		// The listener removed here is not re-added within this method.
		getTablePanel().removeTableListener(this);
		OSAltPluginData osA = _tabConfig.getOSAltPluginData();
		if (osA != null  ) 
		{
			RssAlt alt = _tabConfig.getOsConfig().getRssAlt();
			alt.setUseObsTSData(false);
		} 
		getTablePanel().calcLocal();	
		getTablePanel().fireTableDataChanged();
		_followupAction = null;
	}
	
	/**
	 * Copies observed values into the table and then starts a run directly through the simulation
	 * mode. The selection is not saved, and no follow-up is stored.
	 */
	protected void setToObs()
	{
		if (_tabConfig == null)
		{
			return;
		}
		getTablePanel().removeTableListener(this);
		getTablePanel().setToObs();
		getTablePanel().fireTableDataChanged();
		OSAltPluginData osA = _tabConfig.getOSAltPluginData();
		
		if (osA != null  ) 
		{
			RssAlt alt = _tabConfig.getOsConfig().getRssAlt();
			alt.setUseObsTSData(false);
			getMainPanel().saveForm();
			RSimSimulationMode sim = osA.getSimMode();
			SimulationRun run = sim.getActiveRun();
			_followupAction = null;
			osA.getSimMode().computeRun(run, -1, true);
			_runCtr++;
		}
		if ( _autoCompute )
		{
			getTablePanel().addTableListener(this);
		}
	}	
	


	
	/**
	 * Compute with no run observer; the compute button has no enable check because it does not
	 * depend on the selection.
	 */
	public void computeMethod()
	{
		computeMethod(null);
	}
	

	
	public void computeMethod(RunObserver observer)
	{
		if (_tabConfig == null)
		{
			return;
		}
		getTablePanel().removeTableListener(this);
		saveTableSelection();
		// The restore follow-up puts the saved selection back once the caller runs it after the
		// compute.
		_followupAction = _restoreTableSelectionAction;
		getMainPanel().computePriroVan(false, observer);
		_runCtr++;
		if ( _autoCompute )
		{
			getTablePanel().addTableListener(this);
		}
	}

	public void recessionMethod()
	{
		if (_tabConfig == null)
		{
			return;
		}
		if(!_hydroRecessionButton.isEnabled())
		{
			return;
		}
		// Same sequence as calcLocal, but the table computes a recession for the selected locals
		// instead.
		saveTableSelection();
		getTablePanel().removeTableListener(this);
		getTablePanel().computeRession();
		getTablePanel().fireTableDataChanged();
		_followupAction = _restoreTableSelectionAction;
		getMainPanel().computePriroVan(false);
		_runCtr++;
		if ( _autoCompute )
		{
			getTablePanel().addTableListener(this);
		}
	}

	/**
	 * These three getters go through the tab panel each time, so they follow whatever panels it
	 * currently holds.
	 */
	public OpSupportMainPanel getMainPanel()
	{
		return _tabPanel.getMainPanel();
	}

	public OpSupportTablePanel getTablePanel()
	{
		return _tabPanel.getTablePanel();
	}

	public OpSupportPlotPanel getPlotPanel()
	{
		return _tabPanel.getPlotPanel();
	}
	
	/**
	 * Dropping the pending follow-up means an action stored for the previous config is never run
	 * against the new one.
	 */
	public void fillForm(OpSupportTabConfig tabConfig)
	{
		_tabConfig = tabConfig;
		_followupAction = null;
	}	



	@Override
	public void tableChanged(TableModelEvent e) {
	}

	/**
	 * Keeps _autoCompute and listener registration in step with the checkbox; the compute methods
	 * check this flag before re-registering.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		_autoCompute = _autoCalcCheckBox.isSelected();
		if ( _autoCompute )
		{
			getTablePanel().addTableListener(this);
		}
		else
		{
			getTablePanel().removeTableListener(this);
		}
		
	}

	public void runFollowupAction() 
	{
		if (_followupAction != null)
		{
			// A null event is passed, and both follow-up actions ignore their event.
			_followupAction.actionPerformed(null);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) 
	{
		// Intermediate events during a drag are skipped, so the buttons update once per finished
		// selection change.
		if ( e.getValueIsAdjusting() )
		{
			return;
		}
		enableActionsByTableSelection();
	}	
	
	/**
	 * Derives each button's state from the variable types of the selected columns, or of every
	 * column when only a row is selected, and then applies the lookback rules.
	 */
	public void enableActionsByTableSelection()
	{
		RmaJTable table = getTablePanel().getTable();
		// Without a table or config, every selection-dependent button is disabled; Calculate All
		// Locals and the other buttons keep their state.
		if ( table == null || _tabConfig == null)
		{
			_clearSelectedButton.setEnabled(false);
			_clearVariableButton.setEnabled(false);
			_clearBelowButton.setEnabled(false);
			_hydroRecessionButton.setEnabled(false);
			_calcSelLocalsButton.setEnabled(false);
			return;
		}
		int[] selectedColumns = table.getSelectedColumns();
		table.getSelectedColumn();
		int selectedRow = table.getSelectedRow();
		OpSupportModelVariable mvar;
		boolean clearSelected = false;
		boolean clearBelow = false;
		boolean hydroRecession = false;
		boolean calcSelLocal = false;
		if (selectedColumns != null && selectedColumns.length > 0)
		{
			for (int i = 0; i < selectedColumns.length; i++)
			{
				if ((mvar = _tabConfig.getModelVariable(selectedColumns[i])) != null)
				{
					// Any non-computed variable allows clearing; only local variables allow
					// recession and local recalculation. For example, selecting one local column
					// enables all four, while selecting only a computed column leaves all four
					// off.
					if ( mvar.getVarType() != OpSupportModelVariable.OPVAR_TYPE_COMPUTED )
					{
						clearSelected = true;
						clearBelow = true;
					}
					if ( mvar.getVarType() == OpSupportModelVariable.OPVAR_TYPE_LOCAL )
					{
						hydroRecession = true;
						calcSelLocal = true;
					}
				}
			}
		}
		else if (selectedRow >= 0 )
		{
			int cols = table.getModel().getColumnCount();
			for (int i = 0; i < cols; i++)
			{
				if ((mvar = _tabConfig.getModelVariable(i)) != null)
				{
					if ( mvar.getVarType() != OpSupportModelVariable.OPVAR_TYPE_COMPUTED )
					{
						clearSelected = true;
						clearBelow = true;
					}
					if ( mvar.getVarType() == OpSupportModelVariable.OPVAR_TYPE_LOCAL )
					{
						hydroRecession = true;
						calcSelLocal = true;
					}
				}
			}
		}

		// Lookback rules can only switch buttons off. For example, if the config reports row 5 but
		// not row 6 as lookback, Clear Selection is disabled while Clear Below and recession stay
		// on.
		OpSupportConfig config = _tabConfig.getOsConfig();
		if ( config.getProtectLookback())
		{
			if (config.stepIsInLookback(selectedRow))
			{
				clearSelected = false;
			}
			if (config.stepIsInLookback(selectedRow+1))
			{
				clearBelow = false;
				hydroRecession = false;
			}
		}
		_clearSelectedButton.setEnabled(clearSelected);
		_clearBelowButton.setEnabled(clearBelow);
		_hydroRecessionButton.setEnabled(hydroRecession);
		// Clear Variable depends only on some column being selected, without regard to variable
		// type or lookback.
		_clearVariableButton.setEnabled(table.getSelectedColumn() != -1);
		_calcSelLocalsButton.setEnabled(calcSelLocal);
		// Calculate All Locals is enabled whenever a table and config exist.
		_calcAllLocalsButton.setEnabled(true);
		
	}
	/**
	 * Discards the snapshot, so the next restoreTableSelection does nothing.
	 */
	protected void clearSaveTableSelection()
	{
		_selectedCellRange = null;
	}
	
	protected void saveTableSelection()
	{
		// Reset first, so a missing table leaves no stale snapshot from an earlier operation.
		_selectedCellRange = null;
		OpSupportTablePanel$OpSupportTable table = _tabPanel.getTable();
		if (table == null)
		{
			return;
		}
		_selectedCellRange = table.getSelectedCellRangeVector();	
	}
	
	/**
	 * Reapplies the snapshot cell by cell through the table's updateSelection. The first cell
	 * replaces the current selection, and every later cell extends it.
	 */
	protected void restoreTableSelection()
	{
		if (_selectedCellRange == null)
		{
			return;
		}
		OpSupportTablePanel$OpSupportTable table = _tabPanel.getTable();
		if (table == null)
		{
			return;
		}
		boolean extend = false;
		if (_selectedCellRange != null && _selectedCellRange.size() > 0)
		{
			Vector cells;
			CellLocation cellLocation;
			for (int i = 0; i < _selectedCellRange.size(); i++)
			{
				cells = _selectedCellRange.get(i);				
				if (cells != null && cells.size() > 0)
				{
					for (int j = 0; j < cells.size(); j++)
					{
						cellLocation = (CellLocation)cells.get(j);
						if ( cellLocation != null)
						{
							table.updateSelection(cellLocation.getRow(), cellLocation.getCol(), false, extend);
						}
						// Extension turns on after the first entry even if that entry was null; a
						// snapshot [[(2,1),(3,1)]] gives (2,1) without extend, then (3,1) with
						// extend.
						extend = true;
					}
				}
			}
		}
	}
	
}
