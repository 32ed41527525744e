/*
 * A dialog that lists every manager proxy in one named part of a workspace. For each proxy it
 * shows its path, type, reference count, modified state and whether it has been garbage collected.
 * Selecting a name in the combo runs fillForm, which rebuilds the table from the container's
 * ManagerProxyList and keeps each proxy object in column 0. The Save, Open Folder, double-click
 * and Map Manager Info actions read that row data back from the table. The name "Main" is mapped
 * to an empty list name both when loading and when saving. Hiding the dialog clears the table and
 * hides the map dialog.
 */
package hec.clientapp.client;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.ManagerProxyListManager;
import hec.io.AsciiSerializable;
import hec.io.AsciiSerializerFormatter;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import mil.army.usace.hec.rmi.io.HecAsciiSerializer;

import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.swing.RmaJTableSorter;
import rma.swing.SerializerEditDlg;
import rma.swing.table.RmaTableModelInterface;
import rma.util.RMAIO;

/**
  Dialog for displaying info about all managers in a workspace.
 */
public class ManagerInfoDialog extends RmaJDialog
{
	private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();
	/**
	 * Preset names for the editable combo; any other name can be typed in and is looked up the
	 * same way.
	 */
	private final String[] _wkspNames = {"cavi", "dssmapgui", "fda", "fia", "gridUtil", "hfp", "Main", "mfp",
										"ras", "rss", "resprm", "supplemental"};
	private RmaJTable _managerInfoTable;
	private JComboBox<String> _wkspNameCombo;
	/**
	 * The container being inspected, null until the constructor assigns it; fillForm leaves the
	 * table empty while it is null.
	 */
	private ManagerProxyListContainer _wksp;
	private JButton _saveButton;
	private JButton _mapInfoButton;
	private MapInfoDialog _mapInfoDialog;
	private JButton _closeButton;
	private JButton _openFolderButton;

	public ManagerInfoDialog(Frame parent, ManagerProxyListContainer wksp) {
		// addListeners selects "Main" while _wksp is still null, so that first fillForm only
		// clears the table; the real load happens when the app type is selected below.
		super(parent);
		buildControls();
		addListeners();
		if (wksp != null) {
			// Must be assigned before the combo selection below, because selecting an item fires
			// the listener that calls fillForm, which reads _wksp.
			_wksp = wksp;
			String name = "";
			if (wksp instanceof ClientWorkspace) {
				name = ((ClientWorkspace)wksp).getTitleName();
			} else if (wksp instanceof ManagerProxyListManager) {
				name = ((ManagerProxyListManager)wksp).getName();
			}
			setTitle("Manager Information for " + name);
			_wkspNameCombo.setSelectedItem(ClientApp.app().getAppType());
		}
		// The map button is shown only for these two container types, the same ones that supply a
		// title name.
		_mapInfoButton.setVisible(_wksp instanceof ClientWorkspace || _wksp instanceof ManagerProxyListManager);
	}

	protected void buildControls() {
		getContentPane().setLayout(new GridBagLayout());
		
		Insets insets5505 = new Insets(5,5,0,5);
		JLabel label = new JLabel("Workspace:");
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = insets5505;
		getContentPane().add(label, gbc);
		
		_wkspNameCombo = new JComboBox<>(_wkspNames);
		_wkspNameCombo.setEditable(true);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 1.;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = insets5505;
		getContentPane().add(_wkspNameCombo, gbc);
		
		_managerInfoTable = new RmaJTable(this,
				new String[] {"Name", "Description", "Path", "Type",
				"Index", "Modified Time", "Ref Count", "Modified", "HashCode", "GC'd"}) {
				// A fixed height of 200 and a width 70 pixels less than the main frame make the
				// table's initial size follow the application frame.
				public Dimension getPreferredScrollableViewportSize() {
				   Dimension d = super.getPreferredScrollableViewportSize();
				   d.height = 200;
				   d.width = ClientApp.frame().getWidth() - 70;
				   return d;
				}
		};
		// The sorter wraps the original model; the table still returns values by row, so the Save
		// and mouse handlers can read proxies from column 0.
		RmaJTableSorter sorter = new RmaJTableSorter((RmaTableModelInterface)_managerInfoTable.getModel());
		_managerInfoTable.setModel(sorter);
		sorter.addMouseListenerToHeaderInTable(_managerInfoTable);
		_managerInfoTable.setEditable(false);
		// Right-aligns the numeric columns: Index (4), Ref Count (6) and HashCode (8).
		_managerInfoTable.setHorizontalAlignment(SwingConstants.RIGHT, 4);
		_managerInfoTable.setHorizontalAlignment(SwingConstants.RIGHT, 6);
		_managerInfoTable.setHorizontalAlignment(SwingConstants.RIGHT, 8);
		_managerInfoTable.setColumnWidths(new int[] {150, 150, 200, 200, 50, 150, 50, 50, 50, 50});
		_managerInfoTable.setCellSelectionEnabled(false);
		_managerInfoTable.setColumnSelectionAllowed(false);
		_managerInfoTable.setRowSelectionAllowed(true);
		// Columns 7 (Modified) and 9 (GC'd) hold "true" or "false" strings and are drawn as check
		// boxes.
		_managerInfoTable.setCheckBoxCellEditor(7);
		_managerInfoTable.setCheckBoxCellEditor(9);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1.;
		gbc.weighty = 2.;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = insets5505;
		getContentPane().add(_managerInfoTable.getScrollPane(), gbc);
		
		JPanel panel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = insets5505;
		getContentPane().add(panel, gbc);

		_openFolderButton = new JButton("Open Folder...");
		_openFolderButton.setEnabled(false);
		// only shown on Windows
		if( RMAIO.getOSType() == 1 )
		{
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			gbc.weightx = .01;
			gbc.anchor = GridBagConstraints.SOUTHWEST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = RmaInsets.INSETS5555;
			panel.add(_openFolderButton, gbc);
		}

		JButton showConfigBtn = new JButton("View Configuration File");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5555;

		
		_mapInfoButton = new JButton("Map Manager Info");
		_mapInfoButton.setVisible(false);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5555;
		panel.add(_mapInfoButton, gbc);
		
		_saveButton = new JButton("Save");
		_saveButton.setEnabled(false);
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5555;
		panel.add(_saveButton, gbc);
		
		_closeButton = new JButton("Close");
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5555;
		panel.add(_closeButton, gbc);
	}

	protected void addListeners() {
		// Open Folder is enabled only while a row is selected; see tableSelectionChanged.
		_managerInfoTable.getSelectionModel().addListSelectionListener(e -> tableSelectionChanged());
		_openFolderButton.addActionListener(e -> openFolderAction());
		_wkspNameCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event) {
				fillForm((String)_wkspNameCombo.getSelectedItem());
			}
		});
		_closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				setVisible(false);
				dispose();
			}
		});
		_saveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Only selected rows whose Modified cell reads "true" are saved; a row is reset to
				// "false" only when saveManager reports success.
				int[] rows = _managerInfoTable.getSelectedRows();
				if (rows == null || rows.length == 0) {
					return;
				}
				for(int i = 0; i < rows.length; ++i) {
					if (Boolean.valueOf(_managerInfoTable.getValueAt(rows[i], 7).toString()).booleanValue()) {
						ManagerProxy proxy = (ManagerProxy)_managerInfoTable.getValueAt(rows[i], 0);
						if (saveManager(proxy)) {
							_managerInfoTable.setValueAt("false", rows[i], 7);
						}
					}
				}
			}
		});
		_mapInfoButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event) {
				mapInfo();
			}});
		_managerInfoTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e) {
				// A single click enables Save only if at least one selected row is marked
				// modified; if none is, Save is disabled.
				if (e.getClickCount() == 1) {
					int[] rows = _managerInfoTable.getSelectedRows();
					if (rows == null || rows.length == 0) {
						_saveButton.setEnabled(false);
						return;
					}
					for(int i = 0; i < rows.length; ++i) {
						if (Boolean.valueOf(_managerInfoTable.getValueAt(rows[i], 7).toString()).booleanValue()) {
							_saveButton.setEnabled(true);
							return;
						}
					}
					_saveButton.setEnabled(false);

				}
				else if (e.getClickCount() == 2) {
					// A double click uses the row under the pointer, not the current selection,
					// and shows the manager's serialized text in a read-only dialog.
					int row = _managerInfoTable.rowAtPoint(e.getPoint());
					if (row == -1) {
						return;
					}

					ManagerProxy proxy = (ManagerProxy)_managerInfoTable.getValueAt(row, 0);
					Manager mgr = proxy.getManager();
					if (mgr == null) {
						JOptionPane.showMessageDialog(ManagerInfoDialog.this,
												"This ManagerProxy's manager hasn't been instantiated.");
						return;
					}

					// Managers that are not AsciiSerializable get no dialog and no message.
					if (mgr instanceof AsciiSerializable) {

						try {
							StringWriter strWriter = new StringWriter();
							BufferedWriter buffWriter = new BufferedWriter(strWriter);
							HecAsciiSerializer serializer = new HecAsciiSerializer(buffWriter);
							serializer.serializeObject((AsciiSerializable)mgr);
							// The flush moves the buffered text into the StringWriter; without it
							// the buffer read below could be missing text.
							buffWriter.flush();

							SerializerEditDlg chooserDialog =
									new SerializerEditDlg(ManagerInfoDialog.this,
										"Serialized Object " + mgr.getName(), false);
							AsciiSerializerFormatter formatter = new AsciiSerializerFormatter();
							String serObject = strWriter.getBuffer().toString();
							String text = formatter.format(serObject);
							chooserDialog.setText(text);
							chooserDialog.setEditable(false);
							chooserDialog.setVisible(true);

						} catch (IOException ioe) {
							LOGGER.atInfo().log("IOException: Error deserializing Manager %s", ioe.getMessage());
						}
					}
				}
			}
		});

		// Selecting "Main" fires the combo listener before pack, so the dialog is sized with the
		// table already loaded or cleared.
		_wkspNameCombo.setSelectedItem("Main");
		pack();
		setLocation();
	}

	private void openFolderAction()
	{
		// If Desktop is unsupported, the action does nothing.
		if( Desktop.isDesktopSupported() )
		{
			int row = _managerInfoTable.getSelectedRow();
			if( row == -1 )
			{
				return;
			}

			String managerPath = (String) _managerInfoTable.getValueAt(row, 2);
			// Opens the directory that holds the manager's file (column 2 path), not the file
			// itself; failures are only logged.
			String managerDir = RMAIO.getDirectoryFromPath(managerPath);
			File file = new File(managerDir);

			Desktop desktop = Desktop.getDesktop();
			try
			{
				desktop.open(file);
			}
			catch( IOException e )
			{
				LOGGER.atInfo().log("Failed to open explorer for %s. error %s", file.getAbsolutePath(), e.getMessage());
			}
		}
	}

	private void tableSelectionChanged(){
		int row = _managerInfoTable.getSelectedRow();
		_openFolderButton.setEnabled(row != -1);
	}
	
	/**
	 * Shows a wait cursor while it works and restores the default cursor in finally, even on the
	 * early returns. Old rows are deleted first, so a null name, a null container or a missing
	 * list leaves the table empty.
	 */
	public void fillForm(String wkspName) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			if(_managerInfoTable.getRowCount() > 0) {
				_managerInfoTable.deleteCells();
			}
			if(wkspName == null || _wksp == null) {
				return;
			}
			ManagerProxyList list = null;
			if(wkspName.equals("Main")) {
				list = _wksp.getManagerProxyList("");
			}
			else {
				list = _wksp.getManagerProxyList(wkspName);
			}
			if(list == null) {
				return;
			}
			// One Date is reused for every row; toString makes a new string each time, so earlier
			// rows are not affected.
			Date dt = new Date();
			for(int i = 0; i < list.size(); ++i) {
				ManagerProxy proxy = list.get(i);
				if(proxy != null) {
					Vector<Object> row = new Vector<>(6);
					row.add(proxy); // the proxy itself is kept in the row so it can be retrieved later
					row.add(proxy.getDescription());
					row.add(proxy.getId().getPath());
					row.add(proxy.getClassName());
					row.add(Integer.valueOf(proxy.getIndex()));
					dt.setTime(proxy.getLastModifiedTime());
					// substring(4) drops the leading three-letter weekday and its space from
					// Date.toString output.
					row.add(dt.toString().substring(4));
					row.add(Integer.valueOf(proxy.getObserverCount()));
					// Proxies whose manager is not loaded show "false" for Modified and "-1" for
					// HashCode.
					if(proxy.getManager() != null) {
						row.add(String.valueOf(proxy.getManager().isModified()));
						row.add(String.valueOf(proxy.getManager().hashCode()));
					}
					else {
						row.add("false");
						row.add("-1");
					}
					row.add(String.valueOf(proxy.hasBeenGCd()));
					_managerInfoTable.appendRow(row);
				}
			}
			// While the dialog is hidden, the combo is reset to the app type, which fires its
			// listener and runs fillForm again for that name.
			if(isVisible() == false) {
				_wkspNameCombo.setSelectedItem(ClientApp.app().getAppType());
			}
		}
		finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
	 * Returns false when the manager is not instantiated, which leaves its row marked modified.
	 * The combo's current text is passed as the model name, with "Main" passed as an empty name.
	 */
	private boolean saveManager(ManagerProxy managerProxy) {
		Manager mgr = managerProxy.getManager();
		if(mgr == null) {
			return false;
		}
		String model = (String)_wkspNameCombo.getSelectedItem();
		if("Main".equals(model)) {
			model = "";
		}
		// The result of the container's save decides whether the caller clears the row's Modified
		// flag.
		return _wksp.saveManager(model, mgr);
	}

	private void mapInfo() {
		// The map dialog is created once on first use and reused after that.
		if (_mapInfoDialog == null) {
			_mapInfoDialog = new MapInfoDialog((Frame)getParent(), ClientApp.frame().getMapPanel());
		}
		_mapInfoDialog.setVisible(true);
	}

	public void setVisible(boolean b) {
		// Hiding the dialog also hides the map dialog and empties the table, so rows are rebuilt
		// by fillForm the next time a name is selected.
		if (b == false) {
			if (_mapInfoDialog != null) {
				_mapInfoDialog.setVisible(false);
			}
			_managerInfoTable.deleteCells();
		}
		super.setVisible(b);
	}


}
