package hec.rss.plugins.opsupport.client;

import hec.client.RunObserver;
import hec.clientapp.client.ClientApp;
import hec.event.ModifiableListener;
import hec.gfx2d.DataTypeEditor;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.rss.client.RSimSimulationMode;
import hec.rss.model.RssAlt;
import hec.rss.plugins.model.AbstractAltPluginData;
import hec.rss.plugins.opsupport.model.OSAltPluginData;
import hec.rss.plugins.opsupport.model.OSComputeCompleteCallable;
import hec.rss.plugins.opsupport.model.OpSupportConfig;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.WindowConstants;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.lang.Modifiable;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJFrame;
import rma.util.RMAIO;

public class OpSupportFrame extends RmaJFrame implements RunObserver
{
	OpSupportMainPanel _mainPanel;
	OSComputeCompleteCallable _callable;
	private OSAltPluginData _osAltPluginData;
    private RSimSimulationMode _simMode;
    
	//JMenuBar menu
	 protected ButtonGroup _decimalGroup;
	protected JMenu _viewDecimals;
	protected JCheckBoxMenuItem _viewCommas;
	protected JRadioButtonMenuItem _decimalAuto;
	protected JRadioButtonMenuItem _decimal0;
	protected JRadioButtonMenuItem _decimal1;
	protected JRadioButtonMenuItem _decimal2;
	protected JRadioButtonMenuItem _decimal3;
	protected JRadioButtonMenuItem _decimal4;
	protected JRadioButtonMenuItem _decimal5;
	protected JRadioButtonMenuItem _decimal6;
	
	private Action _decimalAutoAction;
	private Action _decimal0Action;
	private Action _decimal1Action;
	private Action _decimal2Action;
	private Action _decimal3Action;
	private Action _decimal4Action;
	private Action _decimal5Action;
	private Action _decimal6Action;
	private Action _setTableColorsAction;
	private AbstractAction _displayButtonAction;
	private AbstractAction _graphicalEditorPropsAction;
	private AbstractAction _defaultLineStylesAction;

	//data type editor for accessing global defaults preference settings
	private DataTypeEditor _defaultLineEditor;

	private OpSupportPropsEditor _propsEditor;
	RssAlt _alt;
	private ModifiableListener _modifiableListener;
	private static OsiTableProperties _tableProperties;
	private String _altName;

	/**
	 *  Constructor for the OpSupportFrame object
	 */
	public OpSupportFrame()
	{
		super();
		setSize(1024, 768);
		
		setTitle("PriroVan Operation Support Interface");
		buildControls();
		
		//create the shared table properties
		_tableProperties = new OsiTableProperties();
	}



private void buildControls(){
	// The frame never closes itself, so every close goes through the overridden setVisible, where
	// the save prompt can cancel the hide.
	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE );
	getContentPane().setLayout(new GridBagLayout());
	
	makeMenus();
	
	//build main panel
	_mainPanel = new OpSupportMainPanel(this);

	//and add to the content pane
	getContentPane().add(_mainPanel, new RmaGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
	
	
	
	//add a window adapter to close
	addWindowListener(new WindowAdapter()
	{
		public void windowClosing(WindowEvent e)
		{
			// Closing from the window decoration behaves the same as File > Close.
			OpSupportFrame.this.setVisible(false);		
			//mark the compute complete callable as finished
			if(_callable != null && !OpSupportFrame.this.isVisible())
				_callable.setFinished(true);
		}
	});
	
	//update the action buttons
	updateButtonPanel();
			
	//add modifiable listener
	_modifiableListener = new ModifiableListener()
	{
		/**
		 * Mirrors the alternative's modified state in this frame
		 */
		public void modifiedStateChanged(Modifiable source, boolean modified)
		{
			// Events from any other Modifiable are ignored, so an alternative swapped out in
			// setOSPluginData cannot change this frame's state.
			if(source == _alt)
			{
				setModified(modified);
			}
		}
	};
}

@Override
public void setVisible(boolean visible)
{
	//need to ask user if needs to be saved
	if(!visible && isModified())
	{
		int answer = JOptionPane.showConfirmDialog(this, "OSI Configuration has changed. Save Changes to Disk?", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION);
		if(answer == JOptionPane.YES_OPTION)
		{
			_mainPanel.saveToFile();
		}
		else if(answer == JOptionPane.CANCEL_OPTION)
		{
			return; //don't let them hide the frame
		}
	}
	
	// Once hidden, the frame stops getting run and modified events. Showing it again needs
	// setSimMode and setOSPluginData to register it again.
	if(!visible && _simMode != null)
	{
		//remove the run observer when we hide the frame
		_simMode.removeRunObserver(this);
	}
	
	if(!visible && _alt != null)
	{
		//remove the modifiable listener
		_alt.removeModifiableListener(_modifiableListener);
	}
	super.setVisible(visible);
}

private void makeMenus()
{
	JMenuBar mainMenu = new JMenuBar();
	//file section
	JMenu file = new JMenu("File");
	file.setMnemonic('F');
	file.add(new AbstractAction("Save")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.saveToFile();	
		}
	});
	
	file.add(new AbstractAction("Close")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			OpSupportFrame.this.setVisible(false);
			//mark the compute complete callable as finished
			if (_callable != null && !OpSupportFrame.this.isVisible())
			{
				_callable.setFinished(true);
			}
		}
	});
	
	mainMenu.add(file);
	
	//edit section
	JMenu edit = new JMenu("Edit");
	edit.setMnemonic('E');

	//make a protect lookback JCheckBoxMenuItem to add to the menu
	final JCheckBoxMenuItem pLookback = new JCheckBoxMenuItem("Protect Lookback")
	{
		
		public synchronized void setState(boolean b)
		{
			
			super.setState(b);
		}
		
		public boolean isSelected()
		{
			// makeMenus runs before _mainPanel is built, so the check state reads false until
			// then. After that it always reflects the panel, not the item's own model.
			if (_mainPanel == null)
			{
				return false;
			}
			else
			{
				return _mainPanel.isProtectLookbackSelected();
			}
		}
		
		public void setSelected(boolean b)
		{
			super.setSelected(b);
		}
	};
	pLookback.setToolTipText("Prevents overrides of inflows at Junctions in Lookback");
	pLookback.addActionListener(new AbstractAction("Protect Lookback")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.protectLookback();
		}
	});
	
	edit.add(pLookback);
	
	//make an application wide menu
	JMenu app = new JMenu("Default Setting for Protect Lookback");
	//make a checkbox item for default on or off
	final JCheckBoxMenuItem def = new JCheckBoxMenuItem("Default to On")
	{
		
		public synchronized void setState(boolean b)
		{
			
			super.setState(b);
		}
		
		public boolean isSelected()
		{
			if (_mainPanel == null)
			{
				return false;
			}
			else
			{
				return _mainPanel.isProtectLookbackDefaultSelected();
			}
		}
		
		public void setSelected(boolean b)
		{
			super.setSelected(b);
		}
	};
	def.addActionListener(new AbstractAction("Protect Lookback Default On")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.protectLookbackDefault(true);
		}
	});
	app.add(def);
	
	//same for default off
	final JCheckBoxMenuItem defO = new JCheckBoxMenuItem("Default to Off")
	{
		
		public synchronized void setState(boolean b)
		{
			
			super.setState(b);
		}
		
		public boolean isSelected()
		{
			if (_mainPanel == null)
			{
				return false;
			}
			else
			{
				// Checked exactly when the panel's lookback default is off, the mirror image of
				// "Default to On".
				if (_mainPanel.isProtectLookbackDefaultSelected() == false)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		
		public void setSelected(boolean b)
		{
			super.setSelected(b);
		}
	};
	defO.addActionListener(new AbstractAction("Protect Lookback Default Off")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.protectLookbackDefault(false);
		}
	});
	app.add(defO);
	
	//add this menu to the edit menu
	edit.add(app);
	
	edit.addSeparator();
	
	edit.add(new AbstractAction("Add Tab")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.addTab();
		}
	});
	edit.add(new AbstractAction("Rename Tab")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.renameCurrentTab();
		}
	});
	edit.add(new AbstractAction("Order Tabs")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.orderTabs();
		}
	});
	
	edit.addSeparator();
	
	edit.add(new AbstractAction("Add Variable")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.addVariable();
		}
	});
	edit.add(new AbstractAction("Edit Variable")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.editVariable();
		}
	});
	edit.add(new AbstractAction("Rename Variable")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.renameCurrentVariable();
		}
	});
	edit.add(new AbstractAction("Order Variables")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.orderVariables();
		}
	});
	
	edit.addSeparator();
	
	edit.add(new AbstractAction("Delete Tab")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.deleteCurrentTab();
		}
	});
	edit.add(new AbstractAction("Delete Variable")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.deleteCurrentVariable();
		}
	});
	//add the edit menu
	mainMenu.add(edit);
	
	//view section
	JMenu view = new JMenu("View");
	view.setMnemonic('V');
	
	//add the column editing menu item
	view.add(new AbstractAction("Set Column Width")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.setColWidth();
		}
	});
	
	//Sets the view decimals menu and it's menu items
	_viewDecimals = new JMenu("Show Decimal Places");
	_viewDecimals.setMnemonic('D');
	
	//view auto decimals menu item configuration
	_decimalGroup = new ButtonGroup();
	_decimalAutoAction = new AbstractAction("auto")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			// -1 is the value passed for automatic decimal places. 0 to 6 below are fixed place
			// counts.
			_mainPanel.showDecimalChange(-1);
		}
	};
	// The "auto" item joins the radio group and starts selected, so exactly one decimal choice is
	// checked from the start.
	_decimalAuto = new JRadioButtonMenuItem(_decimalAutoAction);
	_decimalAuto.setMnemonic('a');
	_decimalAuto.setSelected(true);
	_decimalGroup.add(_decimalAuto);
	_viewDecimals.add(_decimalAuto);
	
	//view 0. menu item configuration
	_decimal0Action = new AbstractAction("0.")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.showDecimalChange(0);
		}
	};
	_decimal0 = new JRadioButtonMenuItem(_decimal0Action);
	_decimal0.setMnemonic('0');
	_decimalGroup.add(_decimal0);
	_viewDecimals.add(_decimal0);
	
	//add the 0.0 menu items
	_decimal1Action = new AbstractAction("0.0")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.showDecimalChange(1);
		}
	};
	_decimal1 = new JRadioButtonMenuItem(_decimal1Action);
	_decimal1.setMnemonic('1');
	_decimalGroup.add(_decimal1);
	_viewDecimals.add(_decimal1);
	
	//add the 0.00 menu items
	_decimal2Action = new AbstractAction("0.00")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.showDecimalChange(2);
		}
	};
	_decimal2 = new JRadioButtonMenuItem(_decimal2Action);
	_decimal2.setMnemonic('2');
	_decimalGroup.add(_decimal2);
	_viewDecimals.add(_decimal2);
	
	//add 0.000...menu items
	_decimal3Action = new AbstractAction("0.000")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.showDecimalChange(3);
		}
	};
	_decimal3 = new JRadioButtonMenuItem(_decimal3Action);
	_decimal3.setMnemonic('3');
	_decimalGroup.add(_decimal3);
	_viewDecimals.add(_decimal3);
	
	//add 0.0000 menu items
	_decimal4Action = new AbstractAction("0.0000")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.showDecimalChange(4);
		}
	};
	_decimal4 = new JRadioButtonMenuItem(_decimal4Action);
	_decimal4.setMnemonic('4');
	_decimalGroup.add(_decimal4);
	_viewDecimals.add(_decimal4);
	
	//add 0.00000 menu items
	_decimal5Action = new AbstractAction("0.00000")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.showDecimalChange(5);
		}
	};
	_decimal5 = new JRadioButtonMenuItem(_decimal5Action);
	_decimal5.setMnemonic('5');
	_decimalGroup.add(_decimal5);
	_viewDecimals.add(_decimal5);
	
	//add 0.000000 menu items
	_decimal6Action = new AbstractAction("0.000000")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			_mainPanel.showDecimalChange(6);
		}
	};
	_decimal6 = new JRadioButtonMenuItem(_decimal6Action);
	_decimal6.setMnemonic('6');
	_decimalGroup.add(_decimal6);
	_viewDecimals.add(_decimal6);
	
	//finish the show decimals menu (view decimals)
	view.add(_viewDecimals);
	
	view.addSeparator();
	
	//need to add an action for changing the properties of the table
	_setTableColorsAction = new AbstractAction("Set Table Colors...")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			displayTablePropertiesEditor();
		}
	};
	view.add(_setTableColorsAction);
	
	//display the action button selector
	_displayButtonAction = new AbstractAction("Action Button Selection...")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			displayButtonSelection();
		}
	};
	view.add(_displayButtonAction);
	
	//Display the graphical editor properties frame
	_graphicalEditorPropsAction = new AbstractAction("Graphical Editor Properties...")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			graphicalEditorProperties();
		}
	};
	view.add(_graphicalEditorPropsAction);
	
	//opens the global line styles editor
	_defaultLineStylesAction = new AbstractAction("Default Line Styles...")
	{
		
		public void actionPerformed(ActionEvent e)
		{
			defaultLineStyles();
		}
	};
	view.add(_defaultLineStylesAction);
	
	mainMenu.add(view);
	setJMenuBar(mainMenu);
}

///////////////////////////////////////////////////////////////
//
//				Menu listeners
//
///////////////////////////////////////////////////////////////
protected void displayButtonSelection()
{
	OsiActionButtonSelector buttonFrame = new OsiActionButtonSelector(this);
	
	//script ids for the current mode
	String scriptModeText = _simMode.getScriptableName();
	Vector interactiveList = ClientApp.Workspace().getScriptManager().getScriptIdsForMode(scriptModeText);
	
	//fill any previous settings
	buttonFrame.fillForm(_mainPanel._osConfig, interactiveList);
	buttonFrame.setVisible(true);
	
	//refresh the action buttons on the tabs
	updateButtonPanel();
}

protected void updateButtonPanel()
{
	//set the number/values of buttons on the button panel
	//find the OpSupportTabPanels in the tabbed panel to update the panel
	int tabCount = _mainPanel._tabbedPane.getTabCount();
	for (int i = 0; i < tabCount; ++i)
	{
		Component temp = _mainPanel._tabbedPane.getComponentAt(i);
		// Components that are not OpSupportTabPanel are skipped.
		if(temp instanceof OpSupportTabPanel)
		{
			OpSupportTabPanel tab = (OpSupportTabPanel)temp;
			tab.updateActionPanel();
		}
	}
}

protected void defaultLineStyles()
{
	// The editor is created once and reused. Its form is refilled only when it is hidden, so an
	// open editor keeps the user's unsaved edits and is just brought to the front.
	if (_defaultLineEditor == null)
		_defaultLineEditor = new DataTypeEditor();
	
	
	if (_defaultLineEditor.isVisible())
	{
		_defaultLineEditor.toFront();
	}
	else
	{
		//refill the form as the styles may have changed
		_defaultLineEditor.fillForm();
	}
	_defaultLineEditor.setVisible(true);
}

/**
* Displays the graphical editor Properties frame
*/
protected void graphicalEditorProperties()
{
	//launch the properties setting frame for the graphical editor
	if (_propsEditor == null)
		_propsEditor = new OpSupportPropsEditor(this);
	
	// Same reuse rule as the line styles editor: refill only while hidden, otherwise just raise
	// it.
	if (_propsEditor.isVisible())
	{
		_propsEditor.toFront();
	}
	else
	{
		_propsEditor.fillForm();
	}
	_propsEditor.setVisible(true);
}

protected void displayTablePropertiesEditor()
{
	TablePropertiesDialog pEdit = new TablePropertiesDialog(this, true);
	pEdit.fillForm(_tableProperties);
	pEdit.setVisible(true);
	// Only the selected tab is redrawn here. Other tabs pick up new colors when they next render.
	this.updateTableDisplay(); //need to go fix the table display with the new colors
}

public void refreshPlot()
{
	//need to refresh the current plot, so find the main panel and refresh
	if (_mainPanel != null)
	{
		_mainPanel.refreshPlot();
	}
}

protected void updateTableDisplay()
{
	//update the table view of the selected tab
		Component select = _mainPanel._tabbedPane.getSelectedComponent();
		
		if (select instanceof OpSupportTabPanel)
		{
			OpSupportTabPanel tab = (OpSupportTabPanel) select;
			
			OpSupportTablePanel$OpSupportTableModel oss = (OpSupportTablePanel$OpSupportTableModel) tab.
				_tablePanel.getTable().getModel();

			tab._tablePanel.getTable().revalidate();
		
			// Firing a data change makes the table re-render every cell with the current colors.
			// Revalidate and repaint then refresh the layout and the screen.
			oss.fireTableDataChanged();
			tab._tablePanel.getTable().revalidate();
			tab._tablePanel.getTable().repaint();

			
		}
}

public void fillForm(OpSupportConfig conf) 
{
	//take over the modified state of the config
	this.setModified(conf.isModified());
	
	if (conf != null )
	{
		//set the protect lookback config, ie set it to the lookback default state w/ this config
		conf.setProtectLookback(conf.getProtectLookbackDefault());

		//set the decimal precision
		int dec = conf.getDecimalPrecision();
		
		//set up the viewMenu
		switch (dec)
		{
			case 0:
				_decimal0.setSelected(true);
				break;
			case 1:
				_decimal1.setSelected(true);
				break;
			case 2:
				_decimal2.setSelected(true);
				break;
			case 3:
				_decimal3.setSelected(true);
				break;
			case 4:
				_decimal4.setSelected(true);
				break;
			case 5:
				_decimal5.setSelected(true);
				break;
			case 6:
				_decimal6.setSelected(true);
				break;
			default:
				break;
		}
	}
	
	if (_mainPanel != null)
	{
		_mainPanel.fillForm(conf);
	}
}

/**
* Sets the OSComputeCompleteCallable object
*/
public void setComputeCompleteCallable(OSComputeCompleteCallable callable)
{
	_callable = callable;
}

public void setOSPluginData(OSAltPluginData notificationPluginData)
{
	// Filling the panels must not mark the frame modified. The finally block turns modified events
	// back on even if the fill throws.
	setIgnoreModifiedEvents(true);
	try
	{
		_osAltPluginData = notificationPluginData;
		_mainPanel.setOSAltPluginData(notificationPluginData); //set/fill
		
		//set the alternative as well
		RssAlt thisAlternative = ((AbstractAltPluginData) _osAltPluginData).getAlt();
		
		if (thisAlternative != null)
		{
			//switch the modifiable listener
			if(_alt != null)
			{
				_alt.removeModifiableListener(_modifiableListener);
			}
			
			_alt = thisAlternative;
			// The active run's user name takes precedence over the alternative name in the title.
			// It is only read when a sim mode is already set, so setSimMode should come first.
			if(_simMode != null)
			{
				_altName = _simMode.getActiveRun().getUserName();
			}
			setTitle(getAltTitle());
			_alt.addModifiableListener(_modifiableListener);

			//also, need to check for ositableproperties file
			String workspace = ClientApp.Workspace().getWorkspacePath();
	
			String rssPath = RMAIO.concatPath(workspace, "rss");
			//add the filename for the OSI table properties
			String propFilePathName = RMAIO.concatPath(rssPath, "OSITableProps.xml");
	
			//get the file manager to open file
			RmiFileManager rmifm = thisAlternative.getFileManager();
			Identifier filePath = new Identifier(propFilePathName);
	
			//check if file exists
			Identifier answer;
			try
			{
				// The table properties live in <workspace>/rss/OSITableProps.xml. A null from
				// openFile means the file does not exist yet, so it is created empty.
				answer = rmifm.openFile(UserId.getUserId(), filePath);
				if (answer == null)
				{
					//doesn't exist, create it
					answer = rmifm.newFile(UserId.getUserId(), filePath);
				}
				_tableProperties.setFile(answer.getFile());
			}
			catch (RemoteException e)
			{
				// On a remote failure the shared table properties keep whatever file they had
				// before.
				e.printStackTrace();
			}
		}
	}
	finally
	{
		setIgnoreModifiedEvents(false);
	}
}

public void setSimMode(RSimSimulationMode mode)
{
	_simMode = mode;
	//add this frame as a run observer so it refreshes after a run
	if (_simMode != null)
		_simMode.addRunObserver(this);
}

//////////////////////////////////////////////////////////////////////
//
//				RunObserver interface methods
//
/////////////////////////////////////////////////////////////////////

public void runComplete(Object runID)
{
	//run finished...need to refill
	EventQueue.invokeLater(new Runnable()
	{
		public void run()
		{
			if (_mainPanel != null)
			{
				_mainPanel.refreshData();
			}
		}
	});
	
}

public static OsiTableProperties getTableProperties()
{
	return _tableProperties;
}

/////////////////////////////////////////////////////////////////////////////////////
//
//		Methods to get/set tabs
//
/////////////////////////////////////////////////////////////////////////////////////

public OpSupportTabPanel getSelectedTab()
{
	Component temp = _mainPanel._tabbedPane.getSelectedComponent();
	
	if(temp instanceof OpSupportTabPanel)
	{
		return (OpSupportTabPanel) temp;
	}
	return null;
}

public OpSupportTabPanel setSelectedTab(int id)
{
	// An out-of-range index returns null without changing the selection.
	if(id < 0 || id >= _mainPanel._tabbedPane.getTabCount())
		return null;

	_mainPanel._tabbedPane.setSelectedIndex(id);
		
	// Reading the index back catches a selection change that did not take. In that case null is
	// returned rather than the wrong tab.
	if(_mainPanel._tabbedPane.getSelectedIndex() == id)
		return getSelectedTab();
		
	return null;
}

public OpSupportTabPanel getTab(int index)
{
	if(index < 0)
		return null;
	if(index >= _mainPanel._tabbedPane.getTabCount())
		return null;
		
	// Unlike getSelectedTab, this casts without a check, so a tab holding any other component type
	// throws ClassCastException.
	return (OpSupportTabPanel)_mainPanel._tabbedPane.getComponentAt(index);
}

public OpSupportTabPanel getTab(String tabName)
{
	if(tabName == null)
		return null;
	int count = _mainPanel._tabbedPane.getTabCount();
	for(int i = 0; i < count; ++i)
	{
		// Titles match case-insensitively. With duplicate titles, the lowest index wins.
		if(tabName.equalsIgnoreCase(_mainPanel._tabbedPane.getTitleAt(i)))
		{
			return (OpSupportTabPanel)_mainPanel._tabbedPane.getComponentAt(i);
		}
	}
	return null;
}

public OpSupportTabPanel setSelectedTab(String tabName)
{
	if(tabName == null)
		return null;
	int count = _mainPanel._tabbedPane.getTabCount();
	for(int i = 0; i < count; ++i)
	{
		if(tabName.equalsIgnoreCase(_mainPanel._tabbedPane.getTitleAt(i)))
		{
			// Delegates to the index version so the read-back check applies here as well.
			return setSelectedTab(i);
		}
	}
	return null;
}

@Override
public void setModified(boolean modified)
{
	//need to set the * and also set the modified variable
	String title = getAltTitle();
	// For example, "PriroVan Operation Support Interface - Alt1" becomes "PriroVan Operation Support
	// Interface - Alt1*" when modified.
	setTitle(modified ? title+"*" : title);
	super.setModified(modified);
}

private String getAltTitle()
{
	String title = "PriroVan Operation Support Interface";
	if(_alt != null)
	{
		// The name part is added only when an alternative is set. A run name without an
		// alternative leaves the bare title.
		if(_altName != null)
		{
			title = title + " - " + _altName;
		}
		else if (_alt != null)
		{
			title = title + " - " + _alt.getName();
			
		}
	}
	return title;
}

public void setComputeOnClear(boolean compOnClear)
{
	// Requires setOSPluginData to have been called, otherwise _osAltPluginData is null. A missing
	// config means the setting is silently dropped.
	OpSupportConfig thisOsConf = _osAltPluginData.getOSConfig();
	if (thisOsConf != null)
	{
		thisOsConf.setComputeOnClear(compOnClear);
	}
}

public boolean getComputeOnClear()
{
	OpSupportConfig thisOsConf = _osAltPluginData.getOSConfig();
	if (thisOsConf != null)
	{
		return thisOsConf.getComputeOnClear();
	}
	else
	{
		// With no config, compute-on-clear reports true.
		return true;
	}
}
}
