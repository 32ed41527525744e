/*
 * Dialog that edits three tables of W2 output assignments: DSS output series, TSR or habitat
 * output, and vertical profile output. The constructor builds the widgets and listeners, then
 * fillForm loads the DSS table from the DssOutput file for the identifier and loads the other two
 * tables from the W2Model. OK runs saveForm, which always rewrites the DSS output file but passes
 * the TSR and profile lists to the model only if those tables were edited. Cancel only records the
 * cancel and hides the dialog. The Edit menu's row commands act on the first table that has a
 * selected row.
 */
package hec.rss.plugins.w2.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.SimulationPeriod;
import hec.io.Identifier;
import hec.model.RunTimeWindow;
import hec.rss.client.RSimSimulationMode;
import hec.rss.plugins.w2.io.DssOutput;
import hec.rss.plugins.w2.model.DssOutData;
import hec.rss.plugins.w2.model.W2Model;
import hec.rss.plugins.w2.model.W2OutputConnection;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.util.RMAIO;

public class W2OutputAssignmentsEditor extends RmaJDialog
{

	/**
	 * Hidden column 0 holds the DssOutData object for rows loaded from the file; padding rows hold
	 * an empty string there, which saveDssOutTable treats as a new entry.
	 */
	private RmaJTable	_mappingTable;
	private RmaJTable 	_tsrTable;
	private RmaJTable	_profileTable;
	private Identifier	_id;
	private ButtonCmdPanel	_cmdPanel;
	/**
	 * Set true by Cancel and false by OK, before the dialog hides, so the caller can read it
	 * afterwards.
	 */
	protected boolean _canceled;
	private DssOutput _dssOutput;
	private W2Model _model;
	private AltW2Panel _altPanel;
	/**
	 * Taken from the first loaded entry with a non-empty F part, and given to every new row on
	 * save.
	 */
	private String _fpart = "";
	/**
	 * Replaced by the model's list in fillTsrTable; on save it is cleared, refilled from the table
	 * and passed to the model.
	 */
	private List<W2OutputConnection> _tsrMapping = new ArrayList<>();
	private List<W2OutputConnection> _profileMapping = new ArrayList<>();

	protected JMenu _editMenu;

	protected JMenuItem	_insertRow;
	protected JMenuItem	_deleteRow;
	protected JMenuItem	_appendRow;

	/**
	 * Constructor.
	 */
	public W2OutputAssignmentsEditor(Dialog parent, boolean modal, W2Model model, AltW2Panel altPanel, Identifier id)
	{
		super(parent, modal);
		
		_id = id;
		_model = model;
		_altPanel = altPanel;
	
		buildControls();
		addListeners();
		
		fillForm();
		// setSize after pack overrides the packed size with a fixed 550 by 480.
		pack();
		setSize(550, 480);
		setLocationRelativeTo(getParent());
	}
	
	protected void buildControls()
	{				
		GridBagConstraints gbc;
		JPanel panel;
		
		getContentPane().setLayout(new GridBagLayout());
		setTitle("DSS Output Editor");
		
		gbc = new GridBagConstraints();

		panel = new JPanel(new GridBagLayout());
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.3;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5050;
		getContentPane().add(panel, gbc);
		
		JLabel label = new JLabel("DSS Output Time Series:");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;		
		panel.add(label, gbc);		
		
		String[] columnLabels = {"","W2 Output File", "PriroVan Element/B Part", "Custom Label"};
		_mappingTable = new RmaJTable(this, columnLabels)
		{
			public Dimension getPreferredScrollableViewportSize()
			{
				Dimension d = super.getPreferredScrollableViewportSize();
				// Asks for five rows of visible height, whatever the row count, so the three
				// stacked tables get matching heights.
				d.height = getRowHeight() * 5;
				return d;
			}
		};
		
		// Hides the column that carries the DssOutData object, so users edit only the text
		// columns.
		_mappingTable.setColumnVisible(0, false, 0);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		panel.add(_mappingTable.getScrollPane(), gbc);

		
		// Build Output Selection Panel
		
		panel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.3;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5050;
		getContentPane().add(panel, gbc);
		
		label = new JLabel("TSR or Habitat Output:");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;		
		panel.add(label, gbc);		
		
		String[] columnLabels1 = {"W2 TSR Output File", "PriroVan Element/B Part", "Custom Label"};
		_tsrTable = new RmaJTable(this, columnLabels1)
		{
			public Dimension getPreferredScrollableViewportSize()
			{	
				Dimension d = super.getPreferredScrollableViewportSize();
				d.height = getRowHeight() * 5;
				return d;
			}
		};
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		panel.add(_tsrTable.getScrollPane(), gbc);
		
		// Build Profile Selection Panel
		
		panel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 0.3;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5050;
		getContentPane().add(panel, gbc);
		
		label = new JLabel("Vertical Profile Output:");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;		
		panel.add(label, gbc);		
		
		String[] columnLabels2 = {"W2 Profile Output File", "PriroVan Element/B Part", "Custom Label"};
		_profileTable = new RmaJTable(this, columnLabels2)
		{
			public Dimension getPreferredScrollableViewportSize()
			{
				Dimension d = super.getPreferredScrollableViewportSize();
				d.height = getRowHeight() * 5;
				return d;
			}
		};
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		panel.add(_profileTable.getScrollPane(), gbc);

		// Build Command Panel
		
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 10;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		
		getContentPane().add(_cmdPanel, gbc);
		
		buildMenus();

	}
	
	protected void buildMenus()
	{
		JMenuBar menuBar = new JMenuBar();

		_editMenu = new JMenu("Edit");
		_insertRow = new JMenuItem("Insert Row(s)", KeyEvent.VK_I);
		_editMenu.add(_insertRow);
		_appendRow = new JMenuItem("Append Row", KeyEvent.VK_A);
		_editMenu.add(_appendRow);
		_deleteRow = new JMenuItem("Delete Row(s)", KeyEvent.VK_D);
		_editMenu.add(_deleteRow);
		menuBar.add(_editMenu);
		setJMenuBar(menuBar);

		_insertRow.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// getSelectedTable falls back to the DSS table when nothing is selected, so the
				// command then acts on that table.
				RmaJTable comp = getSelectedTable();

				if (comp == null)
					return;
				
				// Commits any open cell edit before rows shift, so the typed value lands in the
				// row it was entered in.
				comp.commitEdit(true);

				comp.insertRow();
			}
		});
		
		_appendRow.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				RmaJTable comp;

				if ((comp = getSelectedTable()) == null)
					return;

				comp.commitEdit(true);
				comp.appendRow();
			}
		});
		
		_deleteRow.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				RmaJTable comp;

				if ((comp = getSelectedTable()) == null)
					return;

				comp.commitEdit(true);
				comp.deleteRow();
			}
		});
			
	}
	
	/**
	 * Only the TSR and profile tables are checked; edits to the DSS table are not counted here.
	 */
	public boolean isModified()
	{
		if (_tsrTable.isModified() || _profileTable.isModified())
		{
			return true;	
		}
		return false;
	}
	
	protected void addListeners()
	{
		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
		{
			public void buttonCmdActionPerformed(ActionEvent e)
			{
				switch (e.getID())
				{
					case ButtonCmdPanel.OK_BUTTON:

						// Saving happens before _canceled is cleared and the dialog is hidden.
						saveForm();
						_canceled = false;
						setVisible(false);
						return;
						

					case ButtonCmdPanel.CANCEL_BUTTON:
						_canceled = true;
						setVisible(false);
						break;
					
				}
			}
		});
	}
	
	/**
	 * Checks the tables in display order: if rows are selected in both the TSR and profile tables,
	 * the TSR table wins.
	 */
	protected RmaJTable getSelectedTable()
	{
		if (_mappingTable.getSelectedRowCount() > 0)
			return _mappingTable;
		
		if (_tsrTable.getSelectedRowCount() > 0)
			return _tsrTable;
		
		if (_profileTable.getSelectedRowCount() > 0)
			return _profileTable;
		
		return _mappingTable;
	}

	protected void saveForm()
	{
		saveDssOutTable();
		saveTsrTable();
		saveProfileTable();
	}

	/**
	 * Rebuilds the DssOutput contents from scratch: it clears the stored entries, adds one entry
	 * per non-blank row, then writes the file.
	 */
	protected void saveDssOutTable()
	{

		_mappingTable.commitEdit(true);
		int numRows = _mappingTable.getRowCount();
			
		_dssOutput.clearDssData();

		for (int i = 0; i < numRows; i++)
		{

			Object obj = _mappingTable.getCell(i, 0);
			String optFile = (String) _mappingTable.getCell(i, 1);
			String BPart = (String) _mappingTable.getCell(i, 2);
			String userLabel = (String) _mappingTable.getCell(i, 3);				
			DssOutData outData;
					
			// A row without a DssOutData in the hidden column was typed in or padded; it gets a
			// new entry with the current F part and units "deg-c".
			if (!(obj instanceof DssOutData))
			{
				// A new row with an empty file name is skipped. A loaded row is skipped if its
				// name is null or only whitespace, so clearing a loaded row's name drops it from
				// the written file.
				if (optFile.isEmpty())
				{
					continue;
				}
				outData = new DssOutData(optFile, BPart, _fpart, "deg-c");			
				outData.setUserLabel(userLabel);
			}
			else
			{
				if (optFile == null || optFile.trim().length() <= 0)
				{
					continue;
				}
		
				outData = (DssOutData) obj;
				outData.setOptFile(optFile);
				outData.setBPart(BPart);
				outData.setUserLabel(userLabel);
				// The test ignores case: for example, "qwo_1.opt" becomes "QWO_1.OPT", which
				// starts with Q, so the entry becomes FLOW in m3/s. Other loaded rows keep the C
				// part and units they were read with.
				String upOptFile = optFile.toUpperCase();
				if (upOptFile.startsWith("Q"))
				{
					outData.setCPart("FLOW");
					outData.setUnits("m3/s");
				}
			}
			_dssOutput.add(outData);
 
		}
		// The file is written even when no rows remain.
		_dssOutput.writeDssOutFile();

	}
	
	protected void saveTsrTable()
	{
		
		_tsrTable.commitEdit(true);
		
		// An unedited table leaves the model's mapping untouched.
		if (_tsrTable.isModified())
		{
			W2OutputConnection tsrOutput;			
			_tsrMapping.clear();
			int numRows = _tsrTable.getRowCount();
		
			for (int i = 0; i < numRows; i++)
			{
							
				String w2File = (String)_tsrTable.getCell(i,0);			
				String priroVan = (String)_tsrTable.getCell(i,1);
				String userLabel = (String) _tsrTable.getCell(i, 2);
								
				// Rows with an empty W2 file name, such as the padding rows, are left out of the
				// mapping.
				if (w2File.length() > 0)
				{									
					tsrOutput = new W2OutputConnection(w2File, priroVan, userLabel);
					_tsrMapping.add(tsrOutput);				
				}
			}
			_model.setTsrMapping(_tsrMapping);
		}
		
	}
	
	protected void saveProfileTable()
	{
		
		_profileTable.commitEdit(true);
		
		// Same rule as the TSR table: only an edited table replaces the model's profile mapping.
		if (_profileTable.isModified()) 
		{
			_profileMapping.clear();
			int numRows = _profileTable.getRowCount();
			Vector rowData = new Vector();
						
			for (int i = 0; i < numRows; i++) 
			{
				
				String w2File = (String)_profileTable.getCell(i,0);
				String priroVan = (String)_profileTable.getCell(i,1);
				String userLabel = (String) _profileTable.getCell(i, 2);
				
				if (w2File.length() > 0) 
				{									
					W2OutputConnection profOutput = new W2OutputConnection(w2File, priroVan, userLabel);
					_profileMapping.add(profOutput);				
				}
			}
			_model.setProfileMapping(_profileMapping);
		}
	}

	private void fillForm()
	{
		fillDssOutTable();
		fillTsrTable();
		fillProfileTable();
		
		setModified(false);
	}
	
	private void fillDssOutTable()
	{
		// Starts from a new DssOutput for the identifier and an empty F part, so a reload does not
		// keep values from an earlier fill.
		_mappingTable.deleteCells();
		_dssOutput = new DssOutput(_id);		
		_fpart = "";
		// a new file's DSS file and start year until the file gives its own: the compute sets
		// both for its run
		_dssOutput.setDssFile("");
		_dssOutput.setYear("");
		
		Object mode = ClientApp.frame().getCurrentMode();
		// The DSS file and year are filled in only when the current mode is a simulation mode with
		// a simulation; the year is the run window start's year, as a decimal string.
		if (mode instanceof RSimSimulationMode)
		{
			RSimSimulationMode rsimMode = (RSimSimulationMode) mode;
			SimulationPeriod simPeriod = rsimMode.getSimulation();

			if (simPeriod != null)
			{
				RunTimeWindow window = simPeriod.getRunTimeWindow();
				int startYear = window.getStartTime().year();				
				
				_dssOutput.setYear(String.valueOf(startYear));
				_dssOutput.setDssFile(simPeriod.getOutputDSSFilePath());

			}
		}
		
		String path = _id.getPath();
		String prirovanPath = RMAIO.getDirectoryFromPath(path);

		_altPanel.getExeDirectory();
		RmiFileManager man = (RmiFileManager)ClientApp.app().getFileManager().getRemote();
		
		// If the read fails or finds no entries, the table gets one empty row and the method
		// returns before padding, so the table shows a single row rather than three.
		if (!_dssOutput.readDssOutFile())
		{
			_mappingTable.appendRow();
			return;
		}
		
		List outList = _dssOutput.getDssOutData();
		
		if (outList.size() == 0)
		{
			_mappingTable.appendRow();
			return;
		}
		
		for (int i = 0; i < outList.size(); i++) 
		{
			// Each row has four values: the DssOutData for the hidden column, then file name, B
			// part and label.
			Vector rowData = new Vector(3);
			DssOutData data = (DssOutData) outList.get(i);
			rowData.add(data);
			rowData.add(data.getOptFile());
			rowData.add(data.getBPart());
			// Only the first non-empty F part is kept; later entries do not change it.
			if (_fpart.length() == 0 && data.getFPart() != null && data.getFPart().length() > 0)
			{
				_fpart = data.getFPart();
			}
			rowData.add(data.getUserLabel());
			_mappingTable.appendRow(rowData);

		}
		int count = _mappingTable.getRowCount();
		// Pads to at least three rows: one loaded entry gives two blank rows, and five give none.
		// Padding rows put an empty string in the hidden column.
		for (int i = count; i < 3; i++) 
		{
			Vector rowData = new Vector(3);
			rowData.add("");
			rowData.add("");
			rowData.add("");
			_mappingTable.appendRow(rowData);
		}
		
	}
	
	private void fillTsrTable()
	{
		_tsrTable.deleteCells();
		// The table is rebuilt from whatever list the model returns, and _tsrMapping now refers to
		// that list.
		_tsrMapping = _model.getTsrMapping();	

		int count = _tsrMapping.size();

		for (int i = 0; i < count; i++) // fill table with the model's mappings
		{
			Vector rowData = new Vector(3);
			W2OutputConnection data = _tsrMapping.get(i);
			rowData.add(data.getW2File());
			rowData.add(data.getPriroVanName());
			rowData.add(data.getUserName());
			_tsrTable.appendRow(rowData);

		}
		int count2 = _tsrTable.getRowCount();

		for (int i = count2; i < 3; i++)  // pad the table to at least three rows
		{
			Vector rowData = new Vector(3);
			rowData.add("");
			rowData.add("");
			rowData.add("");
			_tsrTable.appendRow(rowData);
		}
	}
	
	private void fillProfileTable()
	{
		_profileTable.deleteCells();
		// Same load-and-pad steps as fillTsrTable, using the model's profile list.
		_profileMapping = _model.getProfileMapping();

		int count = _profileMapping.size();

		for (int i = 0; i < count; i++)  // fill table with the model's mappings
		{
			Vector rowData = new Vector(3);
			W2OutputConnection data = _profileMapping.get(i);
			rowData.add(data.getW2File());
			rowData.add(data.getPriroVanName());
			rowData.add(data.getUserName());
			_profileTable.appendRow(rowData);

		}
		int count2 = _profileTable.getRowCount();

		for (int i = count2; i < 3; i++) // pad the table to at least three rows
		{
			Vector rowData = new Vector(3);
			rowData.add("");
			rowData.add("");
			rowData.add("");
			_profileTable.appendRow(rowData);
		}
	}
}
