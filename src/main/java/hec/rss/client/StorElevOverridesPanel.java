/*
 * Lets the user edit a reservoir's storage overrides and elevation overrides in two tables, with a
 * pair of radio buttons choosing which table is shown and active. The storage table is built here;
 * the elevation table is the inherited releaseTable, relabelled. Most overridden handlers ignore
 * any table argument and route to the table for the selected radio. Switching modes rewrites the
 * inherited _overridesType and _currentTSData, so these shared fields always follow the selected
 * radio. setReleaseOverrides must supply both overrides objects before fillFormForStorage or a
 * radio switch runs, because both paths dereference them.
 */
package hec.rss.client;

import hec.clientapp.model.TSRecordProxy;
import hec.rss.model.ReleaseOverrides;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssSystem;
import hec.rss.model.RssTSLocationObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumn;

import mil.army.usace.hec.rmi.gfx2d.SimpleDSSTimeSeries;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.event.TableUpdateEvent;
import rma.swing.table.RmaDateTimeRenderer;

/**
 * Panel that allows editing of overrides data.
 */
public class StorElevOverridesPanel extends OverridesPanel {

	/**
	 * A ButtonGroup makes exactly one radio selected at a time, and most handlers below branch on
	 * _elevRadio.isSelected() to pick the active table.
	 */
	private RmaJRadioButton _storageRadio;
	private RmaJRadioButton _elevRadio;

	/**
	 * Both are set together by setReleaseOverrides; radioChangedAction and fillFormForStorage read
	 * their override types, so they must be set first.
	 */
	private ReleaseOverrides _storReleaseOverride;
	private ReleaseOverrides _elevStorageOverride;
	private ReservoirElement _resElem;
	
	/**
	 * _elevationTable is the same object as the inherited releaseTable, relabelled in
	 * buildControls; _storageTable is created there.
	 */
	private RmaJTable _storageTable;
	private RmaJTable _elevationTable;
	
	/**
	 * A cached series for each mode, written by setCurrentTSData and handed back by
	 * getCurrentTSData when the selection changes.
	 */
	private SimpleDSSTimeSeries _storageTsData;
	private SimpleDSSTimeSeries _elevStorageTsData;

	public StorElevOverridesPanel(AbstractElementOverridesPanel parent)
	{
		super(parent);
		// addListeners dereferences the radio buttons, which are created only in buildControls, so
		// they must already exist once super(parent) returns.
		addListeners();
	}
	
	protected void buildControls()
	{
		super.buildControls();

		// 5 = storage overrides, 6 = elevation overrides
		super._overridesType = 5;
		
		super._outletCombo.setVisible(false);
		super._outletLbl.setVisible(false);
		
		// The date and time columns are read-only and grey, and row add/remove is disabled, so
		// only the values in column 2 can change.
		String [] columnNames = {"Date", "Time", "Storage (%S)"};
		_storageTable = new RmaJTable(this, columnNames);
		_storageTable.setColumnEnabled(false, 0);
		_storageTable.setColumnEnabled(false, 1);
		_storageTable.setColumnBackground(0, Color.lightGray);
		_storageTable.setColumnBackground(1, Color.lightGray);
		_storageTable.setColumnWidth(1, 50);
		_storageTable.setColumnWidth(2, 50);
		_storageTable.setAddRemoveEnabled(false);
		
		_storageTable.setPasteForeground(NEW_EDIT_COLOR);
		_storageTable.setPrecision(2);
	   	// Storing the returned column-2 editor in the inherited _valuesEditor field lets the
	   	// parent's code work with the storage column's editor.
	   	super._valuesEditor = _storageTable.setDoubleCellEditor(2,true);
		_storageTable.setUnitsHeaderRenderer();
		// renderer mode 0 shows the date, mode 1 the time
		_storageTable.getColumnModel().getColumn(0).setCellRenderer(new RmaDateTimeRenderer(0, "ddMMMyyyy"));
		
		_storageTable.getColumnModel().getColumn(1).setCellRenderer(new RmaDateTimeRenderer(1));
	
		tablePanel.add(_storageTable.getScrollPane(), new RmaGridBagConstraints(0, 0, 1,1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.BOTH, zeroInsets, 100,120));
		
		// Hidden at start; radioChangedAction shows it when Storage is selected.
		_storageTable.getScrollPane().setVisible(false);

		// Only the value column gets a parameter id, and -1 marks date and time as having none;
		// three columns give {-1, -1, STORAGE_PARAMID}.
		int params[] = new int[columnNames.length];
		for(int i = 0; i < columnNames.length; i++)
			params[i] = -1;
		params[2] = ReleaseOverrides.STORAGE_PARAMID;
		_storageTable.setColumnParameters(params);

		JLabel warningLabel = new JLabel("WARNING: Overriding reservoir storage can disrupt mass balance computations.");
		warningLabel.setForeground(Color.RED);
		Font font = warningLabel.getFont();
		warningLabel.setFont(new Font(font.getFontName(), Font.BOLD, font.getSize()));
		
		
		 // Constrain for warning label
		GridBagConstraints gridConst = new GridBagConstraints();
		gridConst.gridx = 0;
		gridConst.gridy = 2;
		gridConst.weightx = 0.0;
		gridConst.weighty = 0.0;
		gridConst.anchor = GridBagConstraints.NORTHWEST;
		gridConst.fill = GridBagConstraints.BOTH;
		gridConst.insets = RmaInsets.INSETS5555;
		
		add (warningLabel, gridConst);
		
		JPanel radioPanel =new JPanel(new GridBagLayout());
		radioPanel.setBorder(BorderFactory.createTitledBorder("Override Parameter"));
		// The one constraints object is reused for every add, so values carry over unless set
		// again; gridheight 2 makes the radio panel span rows 2 and 3.
		gridConst.gridx = 2;
		gridConst.gridy = 2;
		gridConst.gridheight = 2;
		gridConst.weightx = 0.0;
		gridConst.weighty = 0.0;
		gridConst.anchor = GridBagConstraints.NORTHWEST;
		gridConst.fill = GridBagConstraints.HORIZONTAL;
		gridConst.insets = RmaInsets.INSETS5505;
		
		add (radioPanel, gridConst);
		
		_storageRadio = new RmaJRadioButton("Storage", true);
		gridConst.gridx = 0;
		gridConst.gridy = 0;
		// Reset to 1 so the buttons inside the radio panel do not inherit the panel's two-row
		// span.
		gridConst.gridheight = 1;
		gridConst.weightx = 0.01;
		gridConst.weighty = 0.0;
		gridConst.anchor = GridBagConstraints.NORTHWEST;
		gridConst.fill = GridBagConstraints.NONE;
		gridConst.insets = RmaInsets.INSETS5505;
		
		radioPanel.add(_storageRadio, gridConst);
		_elevRadio = new RmaJRadioButton("Elevation");
		gridConst.gridx = 0;
		gridConst.gridy = 1;

		gridConst.weightx = 0.01;
		gridConst.weighty = 0.01;
		gridConst.anchor = GridBagConstraints.NORTHWEST;
		gridConst.fill = GridBagConstraints.NONE;
		gridConst.insets = RmaInsets.INSETS5505;		
		radioPanel.add(_elevRadio, gridConst);
		ButtonGroup aGroup = new ButtonGroup();
		aGroup.add(_storageRadio);
		aGroup.add(_elevRadio);
		_elevationTable = super.releaseTable;
		String[] columnNames1 = {"Date", "Time", "Elevation (%S)"};
		_elevationTable.setColumnLabels(columnNames1);
		int params1[] = new int[columnNames1.length];
		for (int i = 0; i < columnNames1.length; i++)
			params1[i] = -1;
		params1[2] = ReleaseOverrides.ELEV_STORAGE_PARAMID;
		_elevationTable.setColumnParameters(params1);	
		// Listeners are registered here only on the storage table; editingStopped and
		// tableDataChanged then route to whichever table is selected.
		_storageTable.addCellEditorListener(this);
		_storageTable.addTableChangeListener(this);
	}		

	protected void setColumnHeader(RmaJTable table,  int row, int col)
	{
		
	}
	
	private void addListeners ()
	{
		ActionListener aListener = new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				radioChangedAction();
			}
		};
				
		_elevRadio.addActionListener(aListener);
		_storageRadio.addActionListener(aListener);
	}
	
	/**
	 * Shows the selected table and hides the other. It copies that overrides object's type into
	 * the shared _overridesType, restores the cached series for that mode as _currentTSData, and
	 * replots. revalidate re-lays out the panel after the visibility change.
	 */
	protected void radioChangedAction ()
	{
		if (_elevRadio.isSelected())
		{
			_elevationTable.getScrollPane().setVisible(true);
			_storageTable.getScrollPane().setVisible(false);
			super._overridesType = _elevStorageOverride.getOverridesType();
			super._currentTSData = getCurrentTSData();
			plot(_elevationTable);
		}
		else
		{
			_storageTable.getScrollPane().setVisible(true);
			_elevationTable.getScrollPane().setVisible(false);
			super._overridesType = _storReleaseOverride.getOverridesType();
			super._currentTSData = getCurrentTSData();
			plot(_storageTable);
		}
		revalidate();
	}	
	
	/**
	 * Colours the edited cell in the selected table, whichever table sent the event.
	 */
	public void editingStopped(ChangeEvent e)
	{
		if (_elevRadio.isSelected())
		{
			updateTableCellColor(e, _elevationTable);
		}
		else
		{
			updateTableCellColor(e, _storageTable);
		}
	}		

	public void tableDataChanged(TableUpdateEvent event)
	{
		if (_elevRadio.isSelected())
		{
			plot(_elevationTable);
		}
		else
		{
			plot(_storageTable);
		}
	}	
	
	
	protected void unspecify_Action()
	{
		if (_elevRadio.isSelected())
		{
			unspecifyAction(_elevationTable);
		}
		else
		{
			unspecifyAction(_storageTable);
		}
	}
	
	protected void unspecifyAll_Action()
	{
		if (_elevRadio.isSelected())
		{
			unspecifyAllAction(_elevationTable);
		}
		else
		{
			unspecifyAllAction(_storageTable);
		}
		
	}
	
	/**
	 * The table argument is ignored; the selected radio decides which table gets the pathname.
	 */
	protected void setDSSPathname (SimpleDSSTimeSeries ts, RmaJTable table, Component comp)
	{
		if (_elevRadio.isSelected())
		{
			super.setDSSPathname(ts, _elevationTable, comp);
		}
		else
		{
			super.setDSSPathname(ts, _storageTable, comp);
		}		
	}

	/**
	 * Fills the elevation table from record 10 and the storage table from record 11 of the
	 * reservoir's storage function. Before each fillForm, the inherited _releaseOverrides and
	 * _overridesType are switched, so the parent fills that table with the matching overrides. A
	 * missing record leaves that table unfilled. Finally, the radio matching the run's stored
	 * override type is selected.
	 */
	protected void fillFormForStorage (ReservoirElement resElem)
	{
		_resElem = resElem;
		super._releaseOverrides = _elevStorageOverride;
		int storageOverridesType = super._rssRun.getStorageOverrideType();
		TSRecordProxy tsProxy;
		// record 10 holds the elevation overrides, record 11 the storage overrides
		if((tsProxy = ((RssTSLocationObject)resElem.getStorageFunction()).getTSRecordProxy(10)) != null){
    	    RssSystem system = ((hec.rss.model.Element)resElem).getSystem();
    	    String tsName = system.getNameForKeyString(tsProxy.getName());
   			super._overridesType = _elevStorageOverride.getOverridesType();
   			fillForm(_elevationTable, tsName);
		}
		// Cleared before the storage fill so the parent treats the storage table as not yet
		// initialized.
		super._tableInitialized = false;
		super._releaseOverrides = _storReleaseOverride;
		if ((tsProxy = ((RssTSLocationObject)resElem.getStorageFunction()).getTSRecordProxy(11)) != null){
    	    RssSystem system = ((hec.rss.model.Element)resElem).getSystem();
    	    String tsName = system.getNameForKeyString(tsProxy.getName());
			super._overridesType = _storReleaseOverride.getOverridesType();
			fillForm(_storageTable, tsName);
		}
		// Type 5 selects Storage; any other stored type, including 6, selects Elevation. doClick
		// fires the action listener, which runs radioChangedAction.
		if (storageOverridesType == 5)
			_storageRadio.doClick(0);
		else _elevRadio.doClick(0);
		radioChangedAction();
	}
	
	protected void setCurrentTSData(SimpleDSSTimeSeries tsData)
	{
		// Routed by the current override type, not the radio: type 5 caches into the storage slot
		// and anything else into the elevation slot; either way the series also becomes
		// _currentTSData.
		if (super._overridesType == 5)
		{
			_storageTsData = tsData;
			super._currentTSData = tsData;
		}
		else
		{
			_elevStorageTsData = tsData;
			super._currentTSData = tsData;
		}
	}

	protected SimpleDSSTimeSeries getCurrentTSData()
	{
		// The null check lets this run before buildControls creates the radios, in which case the
		// storage series is returned.
		if (_elevRadio != null && _elevRadio.isSelected())
			return _elevStorageTsData;
		else
			return _storageTsData;
	}

	/**
	 * As in setDSSPathname, the argument is ignored in favour of the selected table; this returns
	 * what the parent's plot returns for that table.
	 */
	protected Vector[] plot(RmaJTable table)
	{
		Vector [] vectors = (Vector[]) null;
		if (_elevRadio.isSelected())
			vectors = super.plot(_elevationTable);
		else
			vectors = super.plot(_storageTable);
		
		return vectors;
	}
	
	/**
	 * Stores both objects, then passes only the one for the selected radio to the parent.
	 */
	public void setReleaseOverrides (ReleaseOverrides releaseOverrideStor, ReleaseOverrides releaseOverrideElev)
	{
		_storReleaseOverride = releaseOverrideStor;
		_elevStorageOverride = releaseOverrideElev;
		if (_elevRadio.isSelected())
			super.setReleaseOverrides(_elevStorageOverride);
		else
			super.setReleaseOverrides(_storReleaseOverride);		
	}	
	
	protected void saveTable(String fileName)
	{
		// A null or empty name saves nothing and leaves the run's modified flag and stored
		// override type untouched.
		if(fileName == null || fileName.length() <= 0)
    		return;

		TableColumn tc = null;
		tc = _elevationTable.getColumnModel().getColumn(2);

        // Both tables are saved to the same file name, elevation first, whichever one is selected.
        if(tc != null) 
			saveTable(_elevStorageOverride, fileName, _elevationTable);
        tc = _storageTable.getColumnModel().getColumn(2);        
        if(tc != null) 
			saveTable(_storReleaseOverride, fileName, _storageTable);
        super._rssRun.setModified(true);
		// Records the selected mode (6 for elevation, 5 for storage) so that a later
		// fillFormForStorage reselects it.
		int type = _elevRadio.isSelected() ? 6 : 5;
		super._rssRun.setStorageOverrideType(type);

	}
}
