package hec.rss.server;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.dssgui.BrowseDSS;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.heclib.dss.DataReference;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.DSSIdentifier;
import hec.model.RunTimeWindow;
import hec.rss.gfx2d.SimpleJTableData;
import hec.rss.model.ReleaseOverrides;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;
import hec.ui.browser.IBrowseDSSParent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.gfx2d.SimpleDSSTimeSeries;
import mil.army.usace.hec.rmi.server.RmiFileCallBackImpl;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.swing.event.ReflectMultiListener;
import rma.swing.event.TableChangeListener;
import rma.swing.event.TableUpdateEvent;
import rma.swing.list.RmaListModel;
import rma.swing.table.CellLocation;
import rma.swing.table.RmaCellEditor;
import rma.swing.table.RmaDateTimeRenderer;
import rma.util.RMAIO;

/**
 * Dialog for overriding computed reservoir releases of one run, one reservoir at a time. A cell's
 * foreground color records its state: MODEL_COLOR for computed values, PREV_EDIT_COLOR for
 * overrides already logged in the run, NEW_EDIT_COLOR for edits made here. saveTable and
 * resetCellColor read that color back, so the colors are part of the data, not only display.
 */
public class RssSpecifyReleaseDialog extends RmaJDialog implements IBrowseDSSParent, CellEditorListener, TableChangeListener
{
	public RssSpecifyReleaseDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		_parent = parent;
		buildControls();
		return;
	}
	
	public RssSpecifyReleaseDialog(Frame parent, boolean modal, String name)
	{
		this(parent, modal);
		setTitle(name);
		return;
	}
	
	private void buildControls()
	{
		ClientApp.app();
		_wkspUnitSys = ClientApp.Workspace().getUnitSystem();
		getContentPane().setLayout(new GridBagLayout());
		// This goes through the overridden setVisible below. _lockCallback is still null here, so
		// no unlock is attempted during construction.
		setVisible(false);
		setSize(540, 430);
		setLocation();
		setTitle(DEF_TITLE);

		_listener = new ReflectMultiListener();

		JLabel label;
		GridBagConstraints constr;
		RmaListModel model;

		label = new JLabel("Reservoir");
		label.setDisplayedMnemonic('R');
		// add the label for the selection combo box
		constr = new GridBagConstraints();
		constr.gridx = 0;
		constr.gridy = 0;
		constr.weightx = 0.0;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.anchor = GridBagConstraints.NORTH;
		constr.insets = RmaInsets.insets(5,5,0,0);
		getContentPane().add(label, constr);

		// add the selector combo box
		model = new RmaListModel(true);
		selectorCombo = new RmaJComboBox(model);
		label.setLabelFor(selectorCombo);
		constr = new GridBagConstraints();
		constr.gridx = 1;
		constr.gridy = 0;
		constr.weightx = 1.0;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.anchor = GridBagConstraints.NORTH;
		constr.insets = RmaInsets.insets(5,5,0,5);
		getContentPane().add(selectorCombo, constr);

		// create the table panel and add it to the parent dialog
		tablePanel = new JPanel(new GridBagLayout());
		constr = new GridBagConstraints();
		constr.gridx = 0;
		constr.gridy = 1;
		constr.gridheight = 2;
		constr.gridwidth = 2;
		constr.weightx = 2.0;
		constr.weighty = 4.0;
		constr.fill = GridBagConstraints.BOTH;
		constr.anchor = GridBagConstraints.NORTH;
		constr.insets = RmaInsets.insets(0,0,0,0);
		getContentPane().add(tablePanel, constr);

		// create the editable table
		String [] colNames = new String [] {
				"HecTime",
				"Date",
				"Time",
				"Release (%S)"};

		// Column 0 holds the HecTime as an Integer and is the row key used by setCell, saveTable
		// and resetCellColor. Column 3 holds the release values.
		releaseTable = new RmaJTable(this, colNames);
		releaseTable.setColumnEnabled(false, 0); // this is the hec time as an integer, can't be changed
		releaseTable.setColumnEnabled(false, 1); // this is the date as a HecTimeArray, can't be changed
		releaseTable.setColumnEnabled(false, 2); // this is the time as a HecTimeArray, can't be changed
		releaseTable.setColumnBackground(0, Color.lightGray);
		releaseTable.setColumnBackground(1, Color.lightGray);
		releaseTable.setColumnWidth(1, 50);
		releaseTable.setColumnWidth(2, 50);
		releaseTable.setAddRemoveEnabled(false);
		releaseTable.setPasteForeground(NEW_EDIT_COLOR); // pasted data shows in the new edit color
		releaseTable.setDoubleCellEditor(3);
		releaseTable.setUnitsHeaderRenderer();
		releaseTable.getColumnModel().getColumn(1).setCellRenderer(new RmaDateTimeRenderer(0, "ddMMMyyyy"));
		releaseTable.getColumnModel().getColumn(2).setCellRenderer(new RmaDateTimeRenderer(1));

		constr = new GridBagConstraints();
		constr.gridx = 0;
		constr.gridy = 0;
		constr.weightx = 1.0;
		constr.weighty = 10.0;
		constr.fill = GridBagConstraints.BOTH;
		constr.anchor = GridBagConstraints.NORTH;
		constr.insets = RmaInsets.insets(0,0,0,0);
		tablePanel.add(releaseTable.getScrollPane(), constr);

		// create a panel containing the specify buttons and add it to the parent dialog
		specifyButtonPanel = new JPanel(new GridBagLayout());
		constr = new GridBagConstraints();
		constr.gridx = 2;
		constr.gridy = 1;
		constr.weightx = 1.0;
		constr.gridheight = 2;
		constr.fill = GridBagConstraints.BOTH;
		constr.anchor = GridBagConstraints.NORTH;
		constr.insets = RmaInsets.insets(5,0,0,0);
		getContentPane().add(specifyButtonPanel, constr);

		// place the button which specifies releases to be ignored
		unspecifyButton = new JButton("Unspecify");
		unspecifyButton.setMnemonic('U');
		constr = new GridBagConstraints();
		constr.gridx = 0;
		constr.gridy = 0;
		constr.weightx = 1.0;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.anchor = GridBagConstraints.NORTH;
		constr.insets = RmaInsets.insets(5,5,0,5);
		specifyButtonPanel.add(unspecifyButton, constr);

		// place the button which specifies all releases to be ignored
		unspecifyAllButton = new JButton("Unspecify All");
		unspecifyAllButton.setMnemonic('A');
		constr = new GridBagConstraints();
		constr.gridx = 0;
		constr.gridy = 1;
		constr.weightx = 1.0;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.anchor = GridBagConstraints.NORTH;
		constr.insets = RmaInsets.insets(5,5,0,5);
		specifyButtonPanel.add(unspecifyAllButton, constr);

		// place the button which imports timeseries data into the release table
		importButton = new JButton("Import...");
		importButton.setMnemonic('I');
		constr = new GridBagConstraints();
		constr.gridx = 0;
		constr.gridy = 2;
		constr.weightx = 1.0;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.anchor = GridBagConstraints.NORTH;
		constr.insets = RmaInsets.insets(5,5,0,5);
		specifyButtonPanel.add(importButton, constr);

		// place a panel which shows the plot of the specified and actual releases
		plotPanel = new JPanel(new GridBagLayout());
		constr = new GridBagConstraints();
		constr.gridx = 0;
		constr.gridy = 3;
		constr.weightx = 1.0;
		constr.weighty = 1.0;
		constr.fill = GridBagConstraints.BOTH;
		constr.anchor = GridBagConstraints.SOUTH;
		constr.insets = RmaInsets.insets(5,0,0,0);
		specifyButtonPanel.add(plotPanel, constr);

		// place a plot containing the specified releases
		outputPlot = new G2dPanel();
		configurePlotPanel(outputPlot);

		SimpleJTableData outputPlotData = getPlotArray();
		Vector plotVec = new Vector();
		plotVec.addElement(outputPlotData);
		outputPlot.setPlotObjects(plotVec);

		constr = new GridBagConstraints();
		constr.gridx = 0;
		constr.gridy = 0;
		constr.gridheight = 2;
		constr.weightx = 1.0;
		constr.weighty = 2.0;
		constr.fill = GridBagConstraints.BOTH;
		constr.anchor = GridBagConstraints.SOUTH;
		constr.insets = RmaInsets.insets(5,5,0,5);
		plotPanel.add(outputPlot, constr);
	
		// place a button which will activate the plot
		plotButton = new JButton("Plot");
		plotButton.setMnemonic('P');
		constr = new GridBagConstraints();
		constr.gridx = 0;
		constr.gridy = 2;
		constr.weightx = 1.0;
		constr.weighty = 1.0;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.anchor = GridBagConstraints.SOUTH;
		constr.insets = RmaInsets.insets(5,5,5,5);
		plotPanel.add(plotButton, constr);
	
		// place the command button panel (OK, Apply and Cancel)
		cmdButtonPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);
		constr = new GridBagConstraints();
		constr.gridx = 1;
		constr.gridy = 3;
		constr.gridwidth = 2;
		constr.weightx = 1.0;
		constr.weighty = 1.0;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.anchor = GridBagConstraints.CENTER;
		constr.insets = RmaInsets.insets(0,0,5,0);
		getContentPane().add(cmdButtonPanel, constr);
		
		unspecifyButton.addActionListener(_listener.add(this, unspecifyButton, "unspecify_Action"));
		unspecifyAllButton.addActionListener(_listener.add(this, unspecifyAllButton, "unspecifyAll_Action"));
		importButton.addActionListener(_listener.add(this, importButton, "import_Action"));
		
		selectorCombo.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent ie)
				{
					RssSpecifyReleaseDialog.this.itemStateChanged(ie);
				}
			});

		cmdButtonPanel.addCmdPanelListener(new ButtonCmdPanelListener()
			{
				public void buttonCmdActionPerformed(ActionEvent e)
				{
					switch (e.getID())
					{
						case ButtonCmdPanel.APPLY_BUTTON:
							apply_Action();
							break;

						case ButtonCmdPanel.OK_BUTTON:
							ok_Action();
							break;

						case ButtonCmdPanel.CANCEL_BUTTON:
							cancel_Action();
							break;
					}
				}
			});

		plotButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					plot_Action();
					return;
				}
			});

		releaseTable.addCellEditorListener(this);
		releaseTable.addTableChangeListener(this);
		registerEnterKey(true);
		registerEscapeKey(true);
		return;
	}
	
	public void setLockCallback(RmiFileCallBackImpl lockCallback)
	{
		_lockCallback = lockCallback;
	}
	
	/**
	 * Every way of closing (OK, Cancel, hiding) comes through here, so the run lock is released
	 * whenever the dialog disappears, if a lock callback was set.
	 */
	public void setVisible(boolean visible)
	{
		if(!visible)
		{
			//if we are dissappearing remove any lock
			if(_lockCallback != null)
			{
				//message if fails
				String lockHangMessage =  "Failed to unlock PriroVan Run " + _rssRun.getName();
				ClientApp.app();
				ClientApp.frame().getCurrentMode().unlockManager(_rssRun, lockHangMessage, _lockCallback, null);
			}
		}
		super.setVisible(visible);
	}
	
	/**
	 * A null run is stored but loads nothing, and the form keeps its old contents.
	 */
	public void setRun(RssRun run)
	{
		_rssRun = run;
		if (_rssRun != null)
		{
			setDssManager();
			fillForm();
		}
		return;
	}

	/**
	 * Rebuilds the time rows and the reservoir list from the run's refreshed release overrides.
	 * Computed series cached by earlier loads are dropped.
	 */
	public void fillForm()
	{
		_releaseNames = null;
		String dssFile = _rssRun.getDSSOutputFile();
		HecTime ht = new HecTime();
		int startTime, timeStep;
		int numValues, timeValue;

		_dssTsDataTable = new Hashtable(); // reset the table of computed data
		setTitle(DEF_TITLE + _rssRun.getName());
		_rssRun.updateReleaseOverrides(); // refresh the release overrides of the run
		ReleaseOverrides ro = _rssRun.getReleaseOverrides();
		RssSystem system = _rssRun.getAlternative().getSystem();
		// clear the existing cells
		releaseTable.clearCells();
		releaseTable.deleteCells();
		if (ro != null)
		{
			// set up the selector combo box
			_releaseNames = ro.getReleaseNames();
			for (int i=0; i<_releaseNames.length; ++i)
			{
				String name = system.getNameForKeyString(_releaseNames[i]);
				((RmaListModel)selectorCombo.getModel()).addElement(name);
			}

			// fill the time part of the table
			isVisible();
			startTime = ro.getStartTime();
			timeStep = ro.getTimeStep();
			numValues = ro.getNumberOfSteps();
			timeValue = startTime;
			
			ClientApp.app();
			TimeZone tz = ClientApp.Workspace().getTimeZone();

			// One row per time step. For example, timeStep 60 and numValues 3 give rows at
			// startTime, startTime+60 and startTime+120. Columns 1 and 2 share one HecTimeArray,
			// and their renderers show its date part and its time part.
			for (int i=0; i<numValues; ++i)
			{
				ht = new HecTime();
				ht.set(timeValue);
				releaseTable.setCell(new Integer(ht.value()), i, 0);
				HecTimeArray hta = new HecTimeArray(1);
				hta.setElementAt(ht, 0);
				hta.setTimeZone(tz);
				releaseTable.setCell(hta, i, 1);
				releaseTable.setCell(hta, i, 2);
				timeValue += timeStep;
			}
		}

		// hide the HecTime column of the table
		releaseTable.setColumnVisible(0, false, 0);
		// Selecting the first reservoir fires the combo's item listener, which fills the table.
		// With no overrides, the user only sees a message and the table stays empty.
		if (selectorCombo.getItemCount() > 0)
		{
			selectorCombo.setSelectedIndex(0);
			return;
		}
		else
		{
			String msg = "No Reservoir Releases to Override";
			JOptionPane.showMessageDialog(this, msg);
		}
	}
	
	public void itemStateChanged(ItemEvent ie)
	{
		// On DESELECTED, getItem() is the reservoir being left. Its edits are offered for saving
		// before the newly selected reservoir is loaded into the table.
		if(ie.getStateChange() == ItemEvent.DESELECTED)
		{
			if(isModified())
			{
				String msg = "Release Overrides have changed for " + ie.getItem() + ".\n Do you want to save the changes?";
				int state = JOptionPane.showConfirmDialog(this, msg, "Save Changes", JOptionPane.YES_NO_OPTION);
				if( state == JOptionPane.YES_OPTION)
				{
					saveTable((String)ie.getItem());
				}
			}
		}
		else
		{
			fillTable();
		}
	}

	/**
	 * Loads the selected reservoir. It returns silently when there is no system, no matching key
	 * or no DSS path. Computed values are written first, then logged overrides are written over
	 * them in PREV_EDIT_COLOR.
	 */
	protected void fillTable()
	{
		String dssFile = _rssRun.getDSSOutputFile();
		ReleaseOverrides ro = _rssRun.getReleaseOverrides();
		RssSystem system;

		if ((system = _rssRun.getAlternative().getSystem()) == null)
			return;
		String resName = (String) selectorCombo.getSelectedItem();
		String keyString, pathName;

		keyString = null;
		for (int i=0; i<_releaseNames.length; ++i)
		{
			if (resName.equals(system.getNameForKeyString(_releaseNames[i])))
			{
				keyString = _releaseNames[i];
				break;
			}
		}
		if (keyString == null)
			return;
			
		pathName = ro.getReleaseDssPath(keyString);
		if(pathName == null)return;
		DSSIdentifier id = new DSSIdentifier(dssFile, pathName);
		
		RunTimeWindow rtw = _rssRun.getRunTimeWindow();
		id.setTimeWindow(rtw.getStartTime(), rtw.getEndTime());
		fillDssData(id, ro, keyString, 0);

		Hashtable table;
		Enumeration keys;
		Integer key;
		Double value;

		ro.setRun(_rssRun);
		table = ro.getReleaseValues(keyString); // get the logged data
		keys = table.keys(); // set the logged cells in the table
		while (keys.hasMoreElements())
		{
			key = (Integer) keys.nextElement();
			// 2+1 is the release column.
			setCell(2+1, key, (Double)table.get(key), PREV_EDIT_COLOR);
		}

		// reset the date and time renderers
		isVisible();
		releaseTable.getColumnModel().getColumn(0).setCellRenderer(new RmaDateTimeRenderer(0, "ddMMMyyyy"));
		releaseTable.getColumnModel().getColumn(1).setCellRenderer(new RmaDateTimeRenderer(1));
		plot();
		// Loading sets cell values, so the modified flag is cleared afterwards. Otherwise merely
		// switching reservoirs would prompt to save.
		setModified(false);
	}
	
	/**
	 * Places each loaded value in the row for its time. For example, startTime 1000, timeStep 60
	 * and a value at 1120 give row (1120-1000)/60 = 2. Values before startTime give a negative row
	 * and are skipped.
	 */
	void fillDssData(DSSIdentifier id, ReleaseOverrides ro, String keyString, int col)
	{
		int startTime, timeStep;
		int numValues;
		startTime = ro.getStartTime();
		timeStep = ro.getTimeStep();
		numValues = ro.getNumberOfSteps();
		String pathName = ro.getReleaseDssPath(keyString);
		if(pathName == null)return;

		SimpleDSSTimeSeries data = new SimpleDSSTimeSeries(_dssManager, id);
		data.xunits = "Date";
		data.yunits = "CFS";
		data.setXAxisType(1); // time axis
		data.name = keyString + " Computed";
		data.load();

		// Only the first series loaded for a key is kept. It is the reference that plot() and
		// resetCellColor use.
		if (_dssTsDataTable.get(keyString) == null)
			_dssTsDataTable.put(keyString, data);

		releaseTable.setColumnForeground(col+2, MODEL_COLOR); // these will stay black unchanged
		for (int i=0; i<data.tdata.length; ++i)
		{
			int mins = data.tdata[i];
			int idx = (mins - startTime)/timeStep;
			if (idx >= 0)
			{
				try
				{
					ParamDouble newData = new ParamDouble(data.ydata[i], Parameter.PARAMID_FLOW, _wkspUnitSys, 1);
					releaseTable.setCell(newData, idx, col+3);
				}
				catch (NumberFormatException nfe2)
				{
					releaseTable.setCell("", idx, col+3);
				}
			}
		}
		return;
	}

	/**
	 * Finds the row whose column 0 key equals key and writes only the first match. When nothing
	 * matches, the table is left unchanged apart from the console line.
	 */
	private void setCell(int col, Integer key, Double result, Color fore)
	{
					System.out.println("setting col " + col + " key " + key + " value " + result);
		for (int i=0; i<releaseTable.getNumRows(); ++i)
		{
			if (releaseTable.getCell(i, 0).equals(key))
			{
				ParamDouble newData = new ParamDouble(result.doubleValue(), Parameter.PARAMID_FLOW, _wkspUnitSys, 1);
				releaseTable.setCell(newData, i, col);
				releaseTable.setCellForeground(i, col-1, fore);
				return;
			}
		}
						System.out.println("No match for col " + col + " key " + key + " value " + result);
		return;  // nothing found...
	}
	
	/**
	 * Take a name from the selector combo box and return its associated key string
	 *
	 * @param name String name to retrieve the key string for
	 * @return String containing the key string associated with that name, or the name if not found
	 */
	String getKeyStringForName(String name)
	{
		String keyString;
		RssSystem system;
		if ((system = _rssRun.getAlternative().getSystem()) == null)
			return name;

		keyString = null;
		for (int i=0; i<_releaseNames.length; ++i)
		{
			if (name.equals(system.getNameForKeyString(_releaseNames[i])))
			{
				keyString = _releaseNames[i];
				break;
			}
		}
		// Falls back to the name itself when there is no system or no matching key.
		if (keyString == null) keyString = name;
		return keyString;
	}

	/**
	 * Only cells colored as new or previous edits are saved, keyed by the row's column 0 time, and
	 * blank cells are skipped. The result replaces the whole override set for this key, so
	 * overrides the user unspecified are dropped. The run is marked modified even when nothing
	 * changed.
	 */
	private void saveTable(String resName)
	{
		if (resName == null)
			return;
		String keyString = getKeyStringForName(resName);
		
		ReleaseOverrides ro = _rssRun.getReleaseOverrides();
		Hashtable newTable;

		TableColumn tc = releaseTable.getColumnModel().getColumn(2);
		if (tc == null)
		{
			_rssRun.setModified(true);
			return;
		}
		TableCellRenderer rend = tc.getCellRenderer();

		newTable = new Hashtable();
		for (int row=0; row<releaseTable.getRowCount(); ++row)
		{
			Component c = rend.getTableCellRendererComponent(releaseTable, releaseTable.getValueAt(row, 2), false, false, row, 2);
			if (c == null) continue;
			if (c.getForeground().equals(NEW_EDIT_COLOR) || c.getForeground().equals(PREV_EDIT_COLOR))
			{
				String text = releaseTable.getValueAt(row, 2).toString();
				if ("".equals(text)) continue;
				newTable.put(new Integer(releaseTable.getCell(row, 0).toString()), new Double(text));
			}
		}
		ro.setReleaseValues(keyString, newTable);
		_rssRun.setModified(true);
	}
	
	/**
	 * Removes the selected items from the changed data in the release field
	 * and returns those table cells to the model value
	 */	
	private void unspecify_Action()
	{
		// Commits a pending edit first, so it is colored and present in the table before its color
		// is reset.
		releaseTable.commitEdit(true);
		Vector v = releaseTable.getSelectedCellRange();
		if (v.size() <= 0)
			return;
		for (int i=0; i<v.size(); ++i)
		{
			CellLocation cl = (CellLocation)v.elementAt(i);
			if (cl != null)
				resetCellColor(cl.getRow(), cl.getCol());
		}
		releaseTable.repaint();
		plot();
	}

	private void unspecifyAll_Action()
	{
		releaseTable.commitEdit(true);
		// Starts at column 2 and visits every row of every column from there on. resetCellColor
		// changes only cells whose color marks them as edited.
		for (int col=2; col<releaseTable.getColumnCount(); ++col)
			for (int row=0; row< releaseTable.getRowCount(); ++row)
				resetCellColor(row, col);
		releaseTable.repaint();
		plot();
	}

	private void import_Action()
	{
		Object obj = selectorCombo.getSelectedItem();
		
		// check to see if a target for import is selected
		if (obj == null)
		{
			JOptionPane.showMessageDialog(_parent, 
										  "Please select a reservoir to import into",
										  "No Reservoir", 
										  JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		BrowseDSS bd = new BrowseDSS(_parent, "Import Release Time Series", true);
		_browseDSS = bd;
		
		//if the defualt list dir if set it here
		String startDir = ClientApp.app().getDssListDefaultDir();
		
		// A default directory is used only when it is longer than 5 characters.
		if(startDir != null && startDir.length() > 5)
		{
			bd.setDirectory(startDir);
		}
		
		bd.setVisible(true);
		return;
	}
		
	BrowseDSS _browseDSS = null;
	DSSManager _dssManager = null;
	/**
	 * Only the first data reference is used, and an empty vector is ignored. The target column
	 * comes from the first selected cell and is shifted by 2 to index the release names.
	 */
	public void setDSSPathname(Vector vec)
	{
		if (_browseDSS == null)
			return;
		if (vec.size() == 0)
			return;
		String binPath = ((DataReference)vec.elementAt(0)).pathname();
		String dssFile = _browseDSS.getDSSFilename();
		
		CellLocation cl = releaseTable.getFirstSelectedCell();
		int col = cl.getCol(); // the edit column, not the model column
		
		ReleaseOverrides ro = _rssRun.getReleaseOverrides();
		String [] rna = ro.getReleaseNames();
		DSSIdentifier id = new DSSIdentifier(dssFile, binPath);

		RunTimeWindow rtw = _rssRun.getRunTimeWindow();
		id.setTimeWindow(rtw.getStartTime(), rtw.getEndTime());

		fillDssData(id, ro, rna[col-2], col-2);
		releaseTable.setColumnForeground(col, NEW_EDIT_COLOR);
		return;
	}

	final void plot_Action()
	{
		Vector [] vecs = plot();
		G2dDialog plotDial = new G2dDialog(_parent, "Specified Releases", false, vecs[0], vecs[1]);
		plotDial.setTabulate(false);
		plotDial.setVisible(true);
	}
	
	final void ok_Action()
	{
		apply_Action();
		if(_browseDSS != null)
		{
			_browseDSS.setVisible(false);
			_browseDSS = null;
		}
		setVisible(false);
	}

	/**
	 * Commits a pending cell edit before saving, so the last typed value is included. The run file
	 * is written only when the run reports itself modified.
	 */
	public void apply_Action()
	{
		releaseTable.commitEdit(true);
		String resName = (String) selectorCombo.getSelectedItem();
		saveTable(resName);
		if(_rssRun.isModified())
		{
			_rssRun.writeFile(_rssRun.getIdentifier());
		}
	}

	final void cancel_Action()
	{
		if (_browseDSS != null)
		{
			_browseDSS.setVisible(false);
			_browseDSS = null;
		}
		setVisible(false);
	}
	
	/**
	 * Returns an edited cell to MODEL_COLOR and restores the computed value for its time. The
	 * cached series is looked up by the selected reservoir's key string. If there is no series, no row key or
	 * no sample at that time, the cell is set to 0.0.
	 */
	private void resetCellColor(int row, int col)
	{
		TableColumn tc = releaseTable.getColumnModel().getColumn(col);
		ReleaseOverrides ro = _rssRun.getReleaseOverrides();
		int startTime = ro.getStartTime();
		int timeStep = ro.getTimeStep();
		int numValues = ro.getNumberOfSteps();
		if (tc == null) return;
		String colName = getKeyStringForName((String)selectorCombo.getSelectedItem());
		
		TableCellRenderer rend = tc.getCellRenderer();
		if (rend == null)
		{
			Class columnClass = releaseTable.getColumnClass(col);
			rend = releaseTable.getDefaultRenderer(columnClass);
		}
		Component c = rend.getTableCellRendererComponent(releaseTable, releaseTable.getCell(row, col), false, false, row, col);
		if (c == null) return;
		Color color = c.getForeground();
		if (color.equals(NEW_EDIT_COLOR) || color.equals(PREV_EDIT_COLOR))
		{
			releaseTable.setCellForeground(row, col, MODEL_COLOR);
			SimpleDSSTimeSeries ts = (SimpleDSSTimeSeries) _dssTsDataTable.get(colName);
			if (ts == null)
			{
				releaseTable.setValueAt(0.0, row, col);
				return;
			}
				//  rows are ordered by increasing time.
				//  column 0 holds the row time as an Integer
			int timeValue = 0;
			try
			{
				timeValue = ((Integer)releaseTable.getCell(row, 0)).intValue();
			}
			catch (Exception e)
			{
				return;
			}
			// start the search from an estimated index rather than from 0
			int startNdx = (timeValue - startTime) / timeStep;
			for (int i=startNdx; i<ts.tdata.length; ++i)
			{
				if (ts.tdata[i] == timeValue)
				{
					releaseTable.setValueAt(new Double(RMAIO.setPrecision2(ts.ydata[i], 1)), row, col);
					return;
				}
				else if (ts.tdata[i] > timeValue)
				{
								System.out.println("whoa there. past time " + timeValue + " now at " + ts.ydata[i]);
					break;
				}
			}
			// if here, then couldn't find the time value to match
			releaseTable.setValueAt(0.0, row, col);
			return;
		}
		return;
	}

	/* 
	 * (non-Javadoc)
	 * @see hec.ui.browser.IBrowseDSSParent#addPathnames(java.util.Vector)
	 */
	public void addPathnames(Vector paths)
	{
		setDSSPathname(paths);
	}
	
	/* (non-Javadoc)
	 * @see hec.ui.browser.IBrowseDSSParent#replacePathnames(java.util.Vector)
	 */
	public void replacePathnames(Vector paths)
	{
		setDSSPathname(paths);
	}
	
	public void setEditable(boolean editable)
	{
		super.setEditable(editable);
		unspecifyButton.setEnabled(editable);
		unspecifyAllButton.setEnabled(editable);
		importButton.setEnabled(editable);
		return;
	}

	public void enterPressed()
	{
		Component c;
		if ((c = getRootPane().getDefaultButton()) == null)
			return;
		((JButton)c).doClick();
		return;
	}
	
	/**
	 * The manager is fetched once. After a RemoteException it stays null, and the next call tries
	 * again.
	 */
	void setDssManager()
	{
		if (_dssManager == null)
		{
			try
			{
				ClientApp.app();
				_dssManager = (DSSManager) ClientApp.Workspace().getData().getDSSFileManager().getRemote();
			}
			catch (RemoteException re)
			{
				System.out.println("setDssManager(): failed to DSSManager from workspace " + re);
				_dssManager = null;
			}
		}
	}
	
	/**
	 * This is our method to receive update events from the table
	 *
	 * @param tue TableUpdateEvent indicating a change in the table
	 */
	public void tableDataChanged(TableUpdateEvent tue)
	{
		plot();
	}
	
	// these are CellEditorListener methods:
	public void editingCanceled(ChangeEvent ce)	{}
	
	/**
	 * The edited cell is found from the editor component's location. A non-blank result is marked
	 * NEW_EDIT_COLOR, which is what makes saveTable store it.
	 */
	public void editingStopped(ChangeEvent ce)
	{
		int row = -1;
		int col = 0;
		Object src = ce.getSource();
		if (src instanceof RmaCellEditor)
		{
			RmaCellEditor ce2 = (RmaCellEditor) src;
			Component editor = ce2.getComponent();

			Point p = editor.getLocation();
			row = releaseTable.rowAtPoint(p);
			col = releaseTable.columnAtPoint(p);
		}
		if (row >= 0 && col >= 0 && !releaseTable.getCell(row, col).toString().equals(""))
			releaseTable.setCellForeground(row, col, NEW_EDIT_COLOR);
		plot();
	}

	/**
	 * Draws the plot and returns the plotted data
	 *
	 * @return Vector [] containing the plotted data and the matching colors
	 */
	private Vector [] plot()
	{
		Vector plotVec = new Vector();
		Vector [] vecs = new Vector[2];
		vecs[0] = vecs[1] = null;
		if (selectorCombo.getSelectedIndex() < 0) // no reservoir selected
		{
			System.out.println("no reservoir selected");
			return vecs;
		}
		Vector dataColors = new Vector();
		Color blue = Color.blue;
		Color red = Color.red;
		
		SimpleJTableData resultsPlotData = getPlotArray();
		resultsPlotData.name = selectorCombo.getSelectedItem().toString();
		resultsPlotData.setData(releaseTable, 0, 3);
		ClientApp.app();
		resultsPlotData.setGmtOffset(ClientApp.Workspace().getGmtOffset());

		plotVec.addElement(resultsPlotData);
		dataColors.addElement(red);

		SimpleDSSTimeSeries modelData;
		// The key is looked up before " Specified" is appended below. Reversing these steps would
		// make the lookup fall back to a name with no cached series.
		String keyString = getKeyStringForName(resultsPlotData.name);
		if ((modelData = (SimpleDSSTimeSeries) _dssTsDataTable.get(keyString)) != null)
		{
			plotVec.addElement(modelData);
			dataColors.addElement(blue);
		}
		else
		{
			System.out.println("No computed release for " + resultsPlotData.name);
		}
		resultsPlotData.name = resultsPlotData.name + " Specified";
		outputPlot.setPlotObjects(plotVec, dataColors);
		outputPlot.paintGfx();
		// prepare result and return to whoever called this
		vecs[0] = plotVec;
		vecs[1] = dataColors;
		return vecs;
	}

	/**
	 * configures the output plot for good looks
	 */
	private void configurePlotPanel(G2dPanel panel)
	{
		G2dPanelProp panelProp = getPlotProp(); // this has turned off a lot of stuff we don't want in here
		panel.configurePanel(panelProp);
	}
	
	/**
	 * Build the panel properties for the release plot, based on the
	 * hot plot defaults. The previous plot defaults are restored afterwards.
	 *
	 * @return G2dPanelProp with the default appearance parameters
	 */
	private G2dPanelProp getPlotProp()
	{
		// Hot plot defaults are installed only while the property objects are created, so those
		// objects pick them up. The caller's defaults are restored before returning.
		PlotDefaults tempDefaults = PlotDefaultsManager.getDefaults(); // Get the current defaults
		PlotDefaultsManager.setDefaults(new HotPlotDefaults()); // Reset to Hot Plot defaults long enough to get the defaults
		G2dPanelProp prop = new G2dPanelProp();
		prop.hasTitle = false;
		prop.hasToolbar = false;
		prop.hasLegend = false;
		G2dPlotProp plotProp = new G2dPlotProp();
		plotProp.hasXScroll = false;
		plotProp.hasYScroll = false;
		plotProp.x1AxisProp.name = "Minutes";
		plotProp.x1AxisProp.type = 1; // time axis
		plotProp.hasX1Label = false;
		plotProp.y1AxisProp.name = "CFS";
		plotProp.y1AxisProp.isReversed = true;
		plotProp.x1AxisProp.numTicLabelLayers = 2;
		prop.addPlotProp(plotProp);
		PlotDefaultsManager.setDefaults(tempDefaults); // Restore previous defaults
		return prop;
	}

	/**
	 * create a data object to house the plot data.
	 */
	private SimpleJTableData getPlotArray()
	{
		SimpleJTableData data = new SimpleJTableData();
		data.xunits = "Minutes";
		data.yunits = "CFS";
		data.setXAxisType(1); // time axis
		data.setStartRow(0);
		data.setData(null, -1, -1); // initialize - actual data set prior to use
		return data;
	}

	/**
	 * Widths after the fixed date (80) and time (50) columns are split evenly over the data
	 * columns. For example, 380 available with 2 data columns gives (380-80-50)/2 = 125 each. Zero
	 * or fewer columns count as 1. The viewport width is used only once the dialog is visible.
	 */
	void setTableColumnWidths(int numDateColumns)
	{
		if (numDateColumns <= 0)
			numDateColumns = 1;
		int [] widths = new int [numDateColumns+3];
		widths[0] = 0; // hec time. drop this up front
		widths[1] = 80; // date
		widths[2] = 50; // time
		int available = 380;
		if (isVisible())
		{
			Dimension d = releaseTable.getScrollPane().getViewport().getExtentSize();
			available = d.width;
		}
		int leftOver = available - 80 - 50;
		int w = leftOver / numDateColumns;
		for (int i=3; i<widths.length; ++i)
			widths[i] = w;
		releaseTable.setColumnWidths(widths);
		return;
	}

	public static final Color NEW_EDIT_COLOR = Color.blue;
	public static final Color PREV_EDIT_COLOR = Color.green;
	public static final Color MODEL_COLOR = Color.black;
	public static final String DEF_TITLE = "Release Overrides ";

	Frame _parent;
	RssRun _rssRun;
	boolean _first = true;
	Hashtable _dssTsDataTable;

	ReflectMultiListener _listener;
	JPanel tablePanel;
	JPanel specifyButtonPanel;
	JPanel plotPanel;
	ButtonCmdPanel cmdButtonPanel;

	JButton unspecifyButton;
	JButton unspecifyAllButton;
	JButton importButton;
	JButton plotButton;
	JSplitPane splitPane;
	RmaJTable releaseTable;
	G2dPanel outputPlot;
	RmaJComboBox selectorCombo;
	
	int _wkspUnitSys;
	
	RmiFileCallBackImpl _lockCallback;
	String [] _releaseNames;
	String _keyString;
}
