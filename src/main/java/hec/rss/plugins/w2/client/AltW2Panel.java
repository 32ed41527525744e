/*
 * Edits the CE-QUAL-W2 settings that belong to one PriroVan alternative. fillPanel looks up the
 * matching W2Alt and lists its W2Model objects in the upper table; savePanel creates the W2Alt
 * when none exists yet. Selecting a row runs fillLowerPanel, which copies that model into the
 * lower fields and rebuilds the flow-to-variable mapping table from the control file's directory
 * and the alternative's flow outputs. Field values reach a W2Model only through saveModel, which
 * runs when the user agrees to save on switching models and again for the shown model in
 * savePanel; savePanel then rebuilds the model list in table order and saves the W2Alt. _w2Alt,
 * _currentModel, _rssAlt and _rssOutflows are shared by most methods, so fillPanel has to run
 * before selections, plotting or saving.
 */
package hec.rss.plugins.w2.client;

import hec.client.TextFileEditorDialog;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.client.RmiTextFileReaderJDialog;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.ManagerProxyListManager;
import hec.clientapp.model.ModelAlt;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.clientapp.model.TSRecordProxy;
import hec.dssgui.TableFrame;
import hec.gfx2d.G2dDialog;
import hec.gui.AbstractEditorPanel;
import hec.gui.NameDialog;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.io.DSSIdentifier;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.io.TimeSeriesContainer;
import hec.lang.ModelReference;
import hec.lang.NamedType;
import hec.lang.UserId;
import hec.lang.WorkspaceNameFactory;
import hec.model.AltItem;
import hec.model.RunTimeWindow;
import hec.rss.client.AbstractAlternativeEditor;
import hec.rss.client.AlternativePanel;
import hec.rss.client.RSimSimulationMode;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.RssSimRun;
import hec.rss.model.RssSystem;
import hec.rss.plugins.PriroVanPluginModelPanel;
import hec.rss.plugins.w2.W2Plugin;
import hec.rss.plugins.w2.W2RmiWorkspace;
import hec.rss.plugins.w2.model.W2Alt;
import hec.rss.plugins.w2.model.W2DssConnection;
import hec.rss.plugins.w2.model.W2Model;
import hec.rss.plugins.w2.model.W2flow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import mil.army.usace.hec.rmi.client.RmiFileChooserField;
import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

import rma.swing.DateTimePanel;
import rma.swing.EnabledJPanel;
import rma.swing.RmaImage;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.event.FileSelectedEvent;
import rma.swing.event.FileSelectedListener;
import rma.swing.list.RmaListModel;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaTableModel;
import rma.util.RMAFilenameFilter;
import rma.util.RMAIO;
import rma.util.RMASort;

/**
 * Editor tab for the CE-QUAL-W2 models of one PriroVan alternative. The top table lists the W2
 * models with their Execute flag and a Save to Base button, and the lower panel edits whichever
 * model is selected. Edits stay in the W2Model objects until savePanel writes the whole W2
 * alternative.
 */
public class AltW2Panel extends AbstractEditorPanel implements AlternativePanel, PriroVanPluginModelPanel
{
	/**
	 * Mirrors the W2Alt compute flag. runW2CheckAction enables or disables both the table panel
	 * and the lower panel from it, and savePanel writes it back.
	 */
	private RmaJCheckBox _runW2check;
	/**
	 * Lower panel holding the fields of the shown model. Its isModified flag drives the save
	 * prompt in checkAndSavePanel.
	 */
	private RmaJPanel _panel;
	private RmiFileChooserField _controlFileFld;
	/**
	 * Mapping rows, one per W2 flow element instance. Column 0 holds the W2flow, column 1 its
	 * type, column 2 its param, and column 3 the linked DataLocation or nothing. saveModel turns
	 * only the linked rows into W2DssConnection entries.
	 */
	RmaJTable _dssMapTable;
	/**
	 * Set only through setSystem. getTimeSeries reads proxies and folder names from it.
	 */
	private RssSystem _system;
	/**
	 * W2 alternative found or created for _rssAlt. It stays null until
	 * getOrCreatePluginAlternative succeeds, and every control-file and model path in the lower
	 * panel is resolved against it.
	 */
	private W2Alt _w2Alt;
	/**
	 * Run-level ModelAlt paired with _w2Alt. updateAltItemList does nothing while it is null.
	 */
	private ModelAlt _modelAlt;
	private JButton _plotButton, _tabulateButton;
	private RmaJComboBox _w2ExeCombo;
	private JButton _viewControlFileBtn;
	/**
	 * Flow outputs offered for column 3 of the mapping table. fillPanel builds this list with a
	 * leading null entry for the combo editor. updateDssTable later replaces it with a fresh list
	 * that has no such entry.
	 */
	private Vector<DataLocation> _rssOutflows;
	private RssAlt _rssAlt;
	private EnabledJPanel _tablePanel;
	/**
	 * Upper table. Column 0 is the W2Model, column 1 its Execute flag and column 2 the Save to
	 * Base button cell. Row order here becomes model order when savePanel rebuilds the list.
	 */
	RmaJTable _controlFileTable;
	private JButton _addButton, _removeButton;
	/**
	 * Model whose values the lower panel shows. fillLowerPanel sets it, clearLowerPanel resets it,
	 * and it is the only model that savePanel flushes through saveModel.
	 */
	private W2Model _currentModel;
	private JButton _moveUpButton, _moveDownButton;
	private JButton _saveToBaseButton;
	private JPanel _batchFilePanel;
	/**
	 * Starts false. getExeDirectory shows its missing-folder message only while this is true.
	 */
	private boolean _firstTime;
	private EnabledJPanel _restartPanel;
	private DateTimePanel _restartDatePanel;
	private RmaJCheckBox _restartCheck;
	private RmiFileChooserField _restartFileFld;
	private RmaJCheckBox _habitatCheck;
	private JLabel _habitatFlag;
	private JButton _editHabitatButton;
	private RmaJCheckBox _selectiveWithdrawalCheck;
	private JLabel _selectiveWithdrawalFlag;
	private JButton _editWithdrawalButton;
	private JButton _editRestartButton;
	private RmaJCheckBox _copyOutputCheck;
	private JButton _editBatchBtn;
	private EnabledJPanel _dssOutFilePanel;
	private RmaJCheckBox _dssOutputCheck;
	private JButton _editdssOutBtn;
	private JLabel _exeLabel;

	/**
	 * Create the panel.
	 */
	public AltW2Panel()
	{
		super(new GridBagLayout());
		// buildControls must finish before addListeners, which attaches handlers to the components
		// it creates.
		buildControls();
		addListeners();
	}

	/**
	 * Places the check box in row 0, the model table panel in row 1, a separator in row 2 and the
	 * lower model panel in row 3 of this panel's grid. The table panel and lower panel split
	 * vertical space through weighty 0.5 and 1.0. The lower panel stacks, in order, the control
	 * file, executable, copy-output option, DSS-output option, mapping table, plot buttons and
	 * option rows.
	 */
	protected void buildControls()
	{
		setBorder(BorderFactory.createTitledBorder("Run CE-QUAL-W2"));
		/////////////////////////////////////////
		_runW2check = new RmaJCheckBox("Run CE-QUAL-W2");
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		add(_runW2check, c);

		/////////////////////////////////////////
		_tablePanel = new EnabledJPanel(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.weighty = 0.5;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.INSETS0000;
		add(_tablePanel, c);

		String[] columnNames = { "CE-QUAL-W2 Models", "Execute Model", "Save to Base" };
		_controlFileTable = new RmaJTable(this, columnNames)
		{
			// The model name cell is never editable; the other cells of a row are editable only
			// when its model's control file exists on the remote file manager. Any exception,
			// remote or otherwise, makes the row read-only, and out-of-range rows return before
			// the file manager is asked.
			public boolean isCellEditable(int r, int c)
			{
				if (r < 0 || r >= getRowCount() || c == 0) return false;
				RmiFileManager fMan = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
				try
				{
					// Get which model is checked
					W2Model theModel = (W2Model) _controlFileTable.getValueAt(r, 0);
					// Verify file is visible
					if (fMan.fileExists(theModel.getControlFilename()))
					{
						return true;
					}
				}
				catch (Exception e)
				{
					// do Nothing return false
				}
				return false;
			}
		};
		_controlFileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_controlFileTable.setEditable(false);
		_controlFileTable.setColumnWidths(new int[] { 240, 40, 40 });
		// Column 1 edits the Execute flag as a check box. The table model listener in addListeners
		// copies each change into the row's W2Model.
		_controlFileTable.setCheckBoxCellEditor(1);
		// Save to Base button
		_saveToBaseButton = _controlFileTable.setButtonCellEditor(2);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.25;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.INSETS5505;
		_tablePanel.add(_controlFileTable.getScrollPane(), c);

		JPanel tableButtonPanel = new JPanel(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.VERTICAL;
		c.insets = RmaInsets.INSETS5505;
		_tablePanel.add(tableButtonPanel, c);

		ImageIcon moveUpIcon = RmaImage.getImageIcon("Images/spinUp.gif");
		_moveUpButton = new JButton(moveUpIcon)
		{
			@Override
			public float getAlignmentX()
			{
				return CENTER_ALIGNMENT;
			}

			@Override
			public float getAlignmentY()
			{
				return CENTER_ALIGNMENT;
			}
		};
		_moveUpButton.setMargin(RmaInsets.INSETS0000);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		tableButtonPanel.add(_moveUpButton, c);

		ImageIcon moveDownIcon = RmaImage.getImageIcon("Images/spinDown.gif");
		_moveDownButton = new JButton(moveDownIcon)
		{
			@Override
			public float getAlignmentX()
			{
				return CENTER_ALIGNMENT;
			}

			@Override
			public float getAlignmentY()
			{
				return CENTER_ALIGNMENT;
			}
		};
		_moveDownButton.setMargin(RmaInsets.INSETS0000);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		tableButtonPanel.add(_moveDownButton, c);
		// =====================================================================
		// Add and Remove buttons panel
		JPanel addRemovePanel = new JPanel(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS0000;
		_tablePanel.add(addRemovePanel, c);

		_addButton = new JButton("Add");
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		addRemovePanel.add(_addButton, c);

		_removeButton = new JButton("Remove")
		{
			@Override
			public float getAlignmentX()
			{
				return CENTER_ALIGNMENT;
			}

			@Override
			public float getAlignmentY()
			{
				return CENTER_ALIGNMENT;
			}
		};
		// Stays disabled until controlFileTableSelectedAction sees a selected row.
		_removeButton.setEnabled(false);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		addRemovePanel.add(_removeButton, c);
		/////////////////////////////////////////////
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5505;
		add(new JSeparator(), c);
		//////////////////////////////////////////
		_panel = new RmaJPanel(new GridBagLayout())
		{
			// Walks this panel's own direct children and does not call super. Every button except
			// _viewControlFileBtn takes the new flag.
			public void setEnabled(boolean enable)
			{
				Component[] comps = getComponents();
				for (int i = 0; i < comps.length; i++)
				{
					Component c = comps[i];
					if (c instanceof JButton)
					{
						// _viewControlFileBtn is always enabled since it is not dependent on table selection
						if (c != _viewControlFileBtn)
						{
							c.setEnabled(enable);
						}
					}
					else
					{
						c.setEnabled(enable);
					}
				}
			}
		};
		// Starts disabled. Selecting a model or checking Run CE-QUAL-W2 enables it.
		_panel.setEnabled(false);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.insets(5, 15, 5, 5);
		add(_panel, c);

		/////////////////////////////////////////
		JLabel controlLabel = new JLabel("W2 Control File:")
		{
			// When enabled, the text is forced to black only if the parent container also reports
			// enabled. Disabling leaves the foreground to the superclass.
			public void setEnabled(boolean enabled)
			{
				super.setEnabled(enabled);
				if (enabled)
				{
					Component enabledPanel = this.getParent();
					if (enabledPanel.isEnabled())
					{
						setForeground(Color.black);
					}
				}
			}
		};
		controlLabel.setDisplayedMnemonic('W');
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		_panel.add(controlLabel, c);

		_controlFileFld = new RmiFileChooserField()
		{
			// Relative paths are resolved against the W2 alternative's directory before the
			// chooser opens, so _w2Alt must be set whenever a non-empty path arrives here.
			public void setCurrentDirectoryPath(String path)
			{
				if (path != null && path.length() > 0) path = RMAIO.expandRelativePath(_w2Alt.getPath(), path);
				super.setCurrentDirectoryPath(path);
			}
		};
		_controlFileFld.setOpenFile();
		// With an empty field, the chooser starts in the workspace's w2 folder.
		_controlFileFld.setDefaultPath(ClientApp.Workspace().getWorkspacePath() + "/w2");
		controlLabel.setLabelFor(_controlFileFld);
		Vector filters = new Vector(1);
		filters.add(new RMAFilenameFilter("w2_con.npt", "W2 Control File"));
		_controlFileFld.setFilters(filters);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5505;
		_panel.add(_controlFileFld, c);

		_viewControlFileBtn = new JButton("Edit")
		{
			// Enabling is turned into visibility: the button itself stays enabled and is hidden
			// instead of greyed. Every setEnabled(false) call in this class therefore hides it.
			public void setEnabled(boolean enabled)
			{
				// Control File Edit/View button stays enabled
				super.setEnabled(true);
				setVisible(enabled);
			}
		};
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		_panel.add(_viewControlFileBtn, c);
		_viewControlFileBtn.setEnabled(false);
		/////////////////////////////////////////
		_exeLabel = new JLabel("W2 Executable:");
		_exeLabel.setDisplayedMnemonic('E');
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		_panel.add(_exeLabel, c);

		_w2ExeCombo = new RmaJComboBox();
		_w2ExeCombo.setToolTipText("");
		_w2ExeCombo.setModifiable(true);
		_exeLabel.setLabelFor(_w2ExeCombo);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5505;
		_panel.add(_w2ExeCombo, c);

		//////////////////////////////////////////
		_batchFilePanel = new EnabledJPanel(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS0000;
		_panel.add(_batchFilePanel, c);

		_copyOutputCheck = new RmaJCheckBox("Copy Output from Upstream W2 Model")
		{
			@Override
			public void setEnabled(boolean enabled)
			{
				// Every call, whether it enables or disables, also asks the plugin system to
				// recheck its alternatives.
				super.setEnabled(enabled);
				W2Plugin.getPlugin().getPluginSystem().checkForAlternatives();
			}
		};
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 0.001;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		_batchFilePanel.add(_copyOutputCheck, c);

		_editBatchBtn = new JButton("Edit");
		_editBatchBtn.setEnabled(false);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		_batchFilePanel.add(_editBatchBtn, c);

		// ==========
		// Panel for DSS output file selection
		_dssOutFilePanel = new EnabledJPanel(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS0000;
		_panel.add(_dssOutFilePanel, c);

		_dssOutputCheck = new RmaJCheckBox("Generate DSS Output from W2 Output")
		{
			@Override
			public void setEnabled(boolean enabled)
			{
				// As with the copy-output box, each enable change triggers the plugin system's
				// alternative check.
				super.setEnabled(enabled);
				W2Plugin.getPlugin().getPluginSystem().checkForAlternatives();
			}
		};
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 0.001;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		_dssOutFilePanel.add(_dssOutputCheck, c);

		_editdssOutBtn = new JButton("Edit");
		_editdssOutBtn.setEnabled(false);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		_dssOutFilePanel.add(_editdssOutBtn, c);
		/////////////////////////////////////////
		String[] names = { " \nW2 Element", "Direction", " \nType", " \nPriroVan Variable" };
		_dssMapTable = new RmaJTable(this, names)
		{
			// Each request for column 3 installs a new text-field editor as the table's default
			// editor for DataLocation values, then lets the superclass pick the editor. The column
			// editor that fillPanel sets up with the outflow combo is not changed here.
			public TableCellEditor getCellEditor(int r, int col)
			{
				if (col == 3)
				{
					JTextField txt = new JTextField();
					TableCellEditor editor = new DefaultCellEditor(txt);
					this.setDefaultEditor(DataLocation.class, editor);
				}
				return super.getCellEditor(r, col);
			}
		};

		// The groupable header is installed before the column group is added, because the group is
		// attached to this header object.
		_dssMapTable.setTableHeader(new GroupableTableHeader(_dssMapTable.getColumnModel()));
		// With the sorter in place, selected row numbers are view indices. JTable.getValueAt
		// converts them, so the read paths below see the rows the user picked.
		_dssMapTable.setRowSorter(new TableRowSorter<TableModel>(_dssMapTable.getModel()));
		_dssMapTable.setRowHeight(_dssMapTable.getRowHeight() + 5);
		_dssMapTable.setColumnWidths(new int[] { 180, 70, 55, 300 });

		// Add group header
		TableColumnModel cm = _dssMapTable.getColumnModel();
		// Assign header to columns
		ColumnGroup dssHeader = new ColumnGroup("Link PriroVan Variable to W2 Input");
		dssHeader.add(cm.getColumn(0));
		dssHeader.add(cm.getColumn(1));
		dssHeader.add(cm.getColumn(2));
		dssHeader.add(cm.getColumn(3));
		GroupableTableHeader header = (GroupableTableHeader) _dssMapTable.getTableHeader();
		header.addColumnGroup(dssHeader);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 5;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 3;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.INSETS5505;
		_panel.add(_dssMapTable.getScrollPane(), c);
		// ----------
		JPanel plotPanel = new JPanel(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 6;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5505;
		_panel.add(plotPanel, c);

		_plotButton = new JButton("Plot")
		{
			@Override
			public float getAlignmentY()
			{
				return CENTER_ALIGNMENT;
			}
		};
		_plotButton.setMnemonic('P');
		_plotButton.setEnabled(false);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		plotPanel.add(_plotButton, c);

		_tabulateButton = new JButton("Tabulate");
		_tabulateButton.setVisible(false);
		_tabulateButton.setMnemonic('T');
		_tabulateButton.setEnabled(false);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		plotPanel.add(_tabulateButton, c);
		/////////////////////////////////////////////////////////////////////

		JPanel optionsPanel = new JPanel(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 7;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 3;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.insets(10, 0, 0, 0);
		_panel.add(optionsPanel, c);
		// ----------
		_habitatCheck = new RmaJCheckBox("W2 Habitat Volume");
		_habitatFlag = new JLabel("W2 Habitat Volume: OFF");
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(5, 5, 0, 15);
		optionsPanel.add(_habitatCheck, c);

		_editHabitatButton = new JButton("Edit");
		_editHabitatButton.setEnabled(false);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		optionsPanel.add(_editHabitatButton, c);
		// ..........
		_selectiveWithdrawalCheck = new RmaJCheckBox("W2 Selective Withdrawal");
		_selectiveWithdrawalFlag = new JLabel("W2 Selective Withdrawal: OFF");
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		optionsPanel.add(_selectiveWithdrawalCheck, c);

		_editWithdrawalButton = new JButton("Edit");
		_editWithdrawalButton.setEnabled(false);
		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		optionsPanel.add(_editWithdrawalButton, c);
		// ---------------
		_restartCheck = new RmaJCheckBox("W2 Restart Control");
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		optionsPanel.add(_restartCheck, c);

		_editRestartButton = new JButton("Edit");
		_editRestartButton.setEnabled(false);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		optionsPanel.add(_editRestartButton, c);

		// Syncs enabled state with the still-unchecked Run box. Both panels start disabled and the
		// plot buttons start off.
		runW2CheckAction();

		if (ClientApp.frame().getCurrentMode() instanceof RSimSimulationMode) _tabulateButton.setVisible(false);
	}

	/**
	 * Listeners only forward to the action methods. The selection and table-model listeners carry
	 * the guards that keep out adjusting events and out-of-range rows.
	 */
	private void addListeners()
	{
		_runW2check.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				runW2CheckAction();
			}
		});

		_dssMapTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent lse)
			{
				// Skips intermediate events of a drag, so the plot buttons update once per
				// finished selection.
				if (lse.getValueIsAdjusting()) return;
				dssTableSelectedAction();
			}
		});

		_controlFileFld.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent fe)
			{
				// Typed paths are handled here and browsed ones by the file-selected listener,
				// both with the same two refreshes. When no model is shown, clearLowerPanel has
				// emptied the field, so updateDssTable returns before it reaches _currentModel.
				updateDssTable();
				updateAvailableExes();
			}
		});

		_viewControlFileBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				editControlFileAction();
			}
		});

		_controlFileFld.addFileSelectedListener(new FileSelectedListener()
		{
			@Override
			public void fileSelectedEvent(FileSelectedEvent fse)
			{
				updateDssTable();
				updateAvailableExes();
			}
		});

		_controlFileTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent lse)
			{
				if (lse.getValueIsAdjusting()) return;
				// Shows the control-file Edit button whenever a row is selected, before the lower
				// panel is refilled.
				_viewControlFileBtn.setEnabled(_controlFileTable.getSelectedRow() >= 0);
				if (!modelSelected()) return;
				// Only the lower panel is refilled here. Remove and the move buttons get their
				// state from controlFileTableSelectedAction.
				fillLowerPanel((W2Model) _controlFileTable.getValueAt(_controlFileTable.getSelectedRow(), 0));
			}
		});

		_controlFileTable.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent tme)
			{
				int row = tme.getFirstRow();
				// Header-change events carry a negative first row, and deleting the last row
				// reports a row past the end. Both are ignored, so saveModelCheckState only reads
				// existing rows.
				if (row < 0 || row >= _controlFileTable.getRowCount()) return;
				saveModelCheckState(row);
			}
		});

		_addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				addButtonAction();
			}
		});

		_removeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				removeButtonAction();
			}
		});

		_plotButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				plotAction();
			}
		});

		_tabulateButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				tabulateAction();
			}
		});

		_moveUpButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				moveItem(true);
			}
		});

		_moveDownButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				moveItem(false);
			}
		});

		_copyOutputCheck.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				copyOutputCheckAction();
			}
		});

		_editBatchBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				editBatchFileAction();
			}
		});

		_dssOutputCheck.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dssOutputCheckAction();
			}
		});

		_editdssOutBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				editDssOutFileAction();
			}
		});

		_saveToBaseButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				saveToBaseAction();
			}
		});

		_habitatCheck.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				habitatVolumeCheckAction();
			}
		});

		_editHabitatButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				editHabitatVolumeAction();
			}
		});

		_selectiveWithdrawalCheck.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				selectiveWithdrawalCheckAction();
			}
		});

		_editWithdrawalButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				editSelectiveWithdrawalAction();
			}
		});

		_editRestartButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				editRestartAction();
			}
		});
	}

	protected boolean modelSelected()
	{
		if (_controlFileTable == null || _controlFileTable.getSelectedRow() < 0) return false;
		return true;
	}

	/**
	 * Opens dssout.npt beside the control file on the remote file manager, creating it when
	 * openFile returns null, then shows the output-assignments editor for _currentModel. The
	 * editor opens only when this panel sits in a Dialog. A closed editor counts as a change only
	 * if it reports modified and was not canceled. A RemoteException stops the action before the
	 * editor opens.
	 */
	protected void editDssOutFileAction()
	{
		// first, get the file and open it.
		String dssOutputFilePath = getDssOutFileName();
		Identifier oldDssInputFileId = new Identifier(dssOutputFilePath);
		RmiFileManager fMan = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		Identifier dssOutputFileId = null;
		try
		{
			dssOutputFileId = fMan.openFile(UserId.getUserId(), oldDssInputFileId);
			if (dssOutputFileId == null)
			{
				dssOutputFileId = fMan.newFile(UserId.getUserId(), oldDssInputFileId);
			}
			if (dssOutputFileId == null)
			{
				System.out.println("editDssOutFileAction:failed to open/create file " + dssOutputFilePath);
			}
		}
		catch (RemoteException e)
		{
			System.out.println("editDssOutFileAction:RMI error opening " + dssOutputFilePath + " Error:" + e);
			return;
		}

		Window wnd = SwingUtilities.windowForComponent(this);
		if (wnd instanceof Dialog)
		{
			W2OutputAssignmentsEditor ed = new W2OutputAssignmentsEditor((Dialog) wnd, true, _currentModel, this, dssOutputFileId);
			ed.setVisible(true);
			if (ed.isModified() && ! ed._canceled)
			{
				setModified(true);
			}
		}

		// The model's cached DSS-out data is cleared after the editor closes, and also when no
		// editor was shown.
		_currentModel.clearDssOutDataList();

	}
	
	/**
	 * Edit stays usable only while the box is both checked and enabled, so a disabled panel never
	 * leaves it active.
	 */
	protected void dssOutputCheckAction()
	{
		// first, enable / disable the Edit button
		boolean outputStrategy = _dssOutputCheck.isSelected() && _dssOutputCheck.isEnabled();
		_editdssOutBtn.setEnabled(outputStrategy);	
		
		// second, make sure the DSS output file exists.
		String dssOutputFilePath = getDssOutFileName();
		// A null name means the control file field is empty, and nothing is checked remotely then.
		if (dssOutputFilePath == null) return;
		RmiFileManager fMan = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		try
		{
			// The file check runs whether the box is checked or not, as long as a control file
			// path is set.
			if (!fMan.fileExists(dssOutputFilePath))
			{
				createDssOutFile(fMan, dssOutputFilePath);
			}
		}
		catch (RemoteException e)
		{
			System.out.println("copyOutputCheckAction: RemoteException " + e);
			return;
		}		
	}
	
	private void createDssOutFile(RmiFileManager fMan, String dssOutputFilePath)
	{
	}

	/**
	 * The habitat Edit button is active only while the habitat box is checked and enabled.
	 */
	protected void habitatVolumeCheckAction()
	{
		boolean volumeStrategy = _habitatCheck.isSelected() && _habitatCheck.isEnabled();
		_editHabitatButton.setEnabled(volumeStrategy);
	}

	/**
	 * The selective withdrawal Edit button follows the same rule as the habitat one.
	 */
	protected void selectiveWithdrawalCheckAction()
	{
		boolean withDrawalStrategy = _selectiveWithdrawalCheck.isSelected() && _selectiveWithdrawalCheck.isEnabled();
		_editWithdrawalButton.setEnabled(withDrawalStrategy);
	}

	/**
	 * Derives dssout.npt in the control file's directory: a control file in directory D yields
	 * D/dssout.npt. Returns null when the field is empty, which dssOutputCheckAction treats as
	 * nothing to check.
	 */
	private String getDssOutFileName()
	{
		String controlFileName = _controlFileFld.getPath();
		if (controlFileName.length() == 0) return null;
		String controlWorkingDir = RMAIO.getDirectoryFromPath(controlFileName);
		String batchPath = controlWorkingDir.concat("/").concat("dssout.npt");
		return batchPath;
	}

	/**
	 * Opens copyBc.bat through the remote file manager and edits it in a modal text editor owned
	 * by the enclosing dialog or frame. A RemoteException or a null identifier from openFile ends
	 * the action with a console message.
	 */
	protected void editBatchFileAction()
	{
		Window wnd = SwingUtilities.windowForComponent(this);
		String batchFileName = getBatchFileName();
		Identifier batchId = new Identifier(batchFileName);
		RmiFileManager fMan = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		Identifier bc = null;
		try
		{
			bc = fMan.openFile(UserId.getUserId(), batchId);
		}
		catch (RemoteException e)
		{
			System.out.println("editBatchFileAction: RemoteException " + e);
			return;
		}
		if (bc == null)
		{
			System.out.println("editBatchFileAction:failed to open " + batchFileName);
			return;
		}
		TextFileEditorDialog d;
		if (wnd instanceof Dialog)
		{
			d = new TextFileEditorDialog((Dialog) wnd, true, bc, true);
		}
		else
		{
			d = new TextFileEditorDialog((Frame) wnd, true, bc, true);
		}
		d.pack();
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Uses the same open-then-edit flow as editBatchFileAction, applied to the control file named
	 * in the field.
	 */
	protected void editControlFileAction()
	{
		Window wnd = SwingUtilities.windowForComponent(this);
		String controlFile = _controlFileFld.getText();
		Identifier controlId = new Identifier(controlFile);
		RmiFileManager fMan = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		Identifier cntrlId = null;
		try
		{
			cntrlId = fMan.openFile(UserId.getUserId(), controlId);
		}
		catch (RemoteException e)
		{
			System.out.println("editControlFileAction: RemoteException " + e);
			return;
		}
		if (cntrlId == null)
		{
			System.out.println("editControlFileAction: failed to open " + controlFile);
			return;
		}
		TextFileEditorDialog d;
		if (wnd instanceof Dialog)
		{
			d = new TextFileEditorDialog((Dialog) wnd, true, cntrlId, true);
		}
		else
		{
			d = new TextFileEditorDialog((Frame) wnd, true, cntrlId, true);
		}
		d.pack();
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Syncs the batch Edit button, then makes sure copyBc.bat exists beside the control file,
	 * creating it from the bundled template when missing. The file is created even when the box is
	 * unchecked. fillLowerPanel calls this on every model switch.
	 */
	protected void copyOutputCheckAction()
	{
		// first, enable / disable the Edit button
		boolean batchStrategy = _copyOutputCheck.isSelected() && _copyOutputCheck.isEnabled();
		_editBatchBtn.setEnabled(batchStrategy);
		// second, make sure the file exists.
		String batchFileName = getBatchFileName();
		if (batchFileName == null) return;
		RmiFileManager fMan = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		try
		{
			if (!fMan.fileExists(batchFileName))
			{
				createBatchFile(fMan, batchFileName);
			}
		}
		catch (RemoteException e)
		{
			System.out.println("copyOutputCheckAction: RemoteException " + e);
			return;
		}
	}

	/**
	 * A control file in directory D gives D/copyBc.bat. An empty field gives null.
	 */
	private String getBatchFileName()
	{
		String controlFileName = _controlFileFld.getPath();
		if (controlFileName.length() == 0) return null;
		String controlWorkingDir = RMAIO.getDirectoryFromPath(controlFileName);
		String batchPath = controlWorkingDir.concat("/").concat("copyBc.bat");
		return batchPath;
	}

	/**
	 * Writes a new remote file whose lines are those of the class-path resource copyBC.bat. Lines
	 * are re-ended with BufferedWriter.newLine, so the copy uses this JVM's line separator, and
	 * the resource is decoded with the default charset. A failure before writing logs and returns.
	 * Both streams are closed in the finally block, even after an IOException.
	 */
	private void createBatchFile(RmiFileManager fMan, String batchPath)
	{
		String fsResourceName = "hec/rss/plugins/w2/copyBC.bat";
		InputStream in = getClass().getClassLoader().getResourceAsStream(fsResourceName);
		if (in == null)
		{
			System.out.println("createBatchFile:failed to get resource " + fsResourceName);
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		Identifier batchId = new Identifier(batchPath);
		Identifier bc = null;
		try
		{
			bc = fMan.newFile(UserId.getUserId(), batchId);
		}
		catch (RemoteException e)
		{
			System.out.println("createBatchFile: RemoteException " + e);
			return;
		}
		if (bc == null)
		{
			System.out.println("createBatchFile:failed to open batch file " + batchPath);
			return;
		}
		HecFile file = (HecFile) bc.getFile();
		BufferedWriter writer = file.getBufferedWriter();
		if (writer == null)
		{
			System.out.println("createBatchFile:failed to get writer from " + file.getPath());
			return;
		}

		try
		{
			String line = null;
			while( (line = reader.readLine() ) != null)
			{
				writer.write(line);
				writer.newLine();
			}
		}
		catch(IOException ex)
		{
			System.out.println("createBatchFile IOException " + ex);
			return;
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch(IOException ex1)
			{ /* do nothing */ }
			try
			{
				writer.close();
			}
			catch(IOException ex2)
			{ /* do nothing */ }
		}
	}

	/**
	 * Opens the boundary-condition assignments editor with _currentModel as the source, all models
	 * of the alternative, the control file's directory and the executable folder, which may be
	 * null. Returns false only when the control file path is empty or no model is shown. It
	 * returns true otherwise, even when the parent is not a Dialog and no editor opens.
	 */
	protected boolean setW2BcsFromUpstreamModel()
	{
		String controlFile = _controlFileFld.getPath();
		if (controlFile.length() == 0 || _currentModel == null) return false;
		W2Model upstreamModel = _currentModel;

		// we'll get the list of models from the manager.
		List<W2Model> models = _w2Alt.getModelList();
		String w2Exe = getExeDirectory();
		// we also need the w2 working directory: this is the directory portion of the control file.
		String workingDir = RMAIO.getDirectoryFromPath(controlFile);

		Window wnd = SwingUtilities.windowForComponent(this);
		if (wnd instanceof Dialog)
		{
			W2BcAssignmentsEditor editor = new W2BcAssignmentsEditor((Dialog) wnd, true, upstreamModel, models, _w2Alt, workingDir, w2Exe);
			editor.setVisible(true);
			if (editor.isModified() && !editor._canceled) setModified(true);
			editor.dispose();
		}

		return true;
	}

	/**
	 * Moves the selected row one place by deleting it and reinserting it, then reselects it at its
	 * new index. Example with three rows and row 1 selected, moving down: row 1 is removed, sel
	 * becomes 2, and the row is inserted at 2, the bottom. The first row cannot move up and the
	 * last cannot move down. Only the table changes; savePanel carries the new order into the
	 * W2Alt.
	 */
	protected void moveItem(boolean isUp)
	{
		int sel = _controlFileTable.getSelectedRow();
		if (sel == -1)
		{
			// With no selection, the move buttons are simply switched off.
			_moveUpButton.setEnabled(false);
			_moveDownButton.setEnabled(false);
			return;
		}
		if (isUp && sel == 0) return;
		if (!isUp && sel == _controlFileTable.getRowCount() - 1) return;

		RmaTableModel model = (RmaTableModel) _controlFileTable.getModel();

		Vector row = model.getRow(sel);
		model.deleteRow(sel);

		if (!isUp)
		{
			sel++;
			model.insertRow(sel, row);
			_controlFileTable.setRowSelectionInterval(sel, sel);
		}
		else
		{
			sel--;
			model.insertRow(sel, row);
			_controlFileTable.setRowSelectionInterval(sel, sel);
		}
	}

	protected void tabulateAction()
	{
		Vector<TimeSeriesContainer> data = getSelectedTimeSeries();
		if (data == null) return;
	}

	/**
	 * Shows the selected rows' simulation output in a modal plot with no owner window. Nothing
	 * opens when no series was read.
	 */
	protected void plotAction()
	{
		Vector<TimeSeriesContainer>  data = getSelectedTimeSeries();
		if (data == null || data.size() == 0) return;
		G2dDialog plotDlg = new G2dDialog(null, "Time Series", true, data);
		plotDlg.setVisible(true);

	}

	/**
	 * Returns null, not an empty vector, when no mapping row is selected.
	 */
	private Vector<TimeSeriesContainer>  getSelectedTimeSeries()
	{
		int[] sel = _dssMapTable.getSelectedRows();
		if (sel == null || sel.length == 0) return null;

		return getTimeSeries(sel);
	}

	/**
	 * Reads the simulation output for the selected mapping rows. This works only in simulation
	 * mode; it returns null in any other mode and when no run matches the alternative name.
	 */
	final Vector<TimeSeriesContainer>  getTimeSeries(int[] dssRows)
	{
		if (!(ClientApp.frame().getCurrentMode() instanceof RSimSimulationMode)) return null;
		RSimSimulationMode mode = (RSimSimulationMode) ClientApp.frame().getCurrentMode();
		String altName = _rssAlt.getName();
		int pos = altName.indexOf(":");
		// A simulation copy named run:alternative is looked up by the part before the colon, so
		// sim1:Base uses the run key sim1.
		if (pos >= 0) altName = altName.substring(0, pos);
		RssRun run = mode.getRssRun(altName);
		if (run == null) return null;
		// All active proxies of _system get their DSS paths from the run first, so the pathnames
		// read below point into that run's output.
		List allData = _system.getActiveTSProxies(null, 0, 0);
		fillDssPaths(run, allData);

		int len = allData.size();

		String dssFilePath = mode.getSimulation().getOutputDSSFilePath();
		RunTimeWindow x = mode.getSimulation().getRunTimeWindow();

		Vector<TimeSeriesContainer>  rtrnCol = new Vector<TimeSeriesContainer> ();
		// For each selected row linked to a DataLocation, the first proxy with the same folder
		// name and variable id is read over the simulation's run time window. A read error moves
		// on to the next proxy, while a successful read ends the search for that row. Null or
		// empty results are dropped, and unlinked rows add nothing, so the vector can hold fewer
		// series than selected rows.
		for (int i = 0; i < dssRows.length; i++)
		{
			Object o = _dssMapTable.getValueAt(dssRows[i], 3);
			if (o instanceof DataLocation)
			{
				DataLocation loc = (DataLocation) o;
				for (int j = 0; j < len; j++)
				{
					TSRecordProxy proxy = (TSRecordProxy) allData.get(j);
					if (proxy == null) continue;
					String folder = _system.getNameForKeyString(proxy.getName());
					if (folder.equals(loc.folder) && proxy.getVariableId() == loc.index)
					{
						String dssPath = proxy.getDSSPathname();
						DSSIdentifier id = new DSSIdentifier(dssFilePath, dssPath);
						// get the start and end times onto the DSSIdentifier object.

						id.setTimeWindow(x.getStartTime(), x.getEndTime());

						TimeSeriesContainer tsc = null;
						try
						{
							tsc = ClientApp.Workspace().getDssFileManager().readTS(id, true);
						}
						catch (RemoteException e)
						{
							System.out.println("RemoteException " + e);
							continue;
						}
						catch (FileNotFoundException e)
						{
							System.out.println("FileNotFoundException " + e);
							continue;
						}

						if (tsc != null && tsc.numberValues > 0)
						{
							rtrnCol.add(tsc);
						}
						break;
					}
				}
			}
		}
		return rtrnCol;
	}

	/**
	 * Sets the run's time step from the alternative, then stamps every proxy in allData with the
	 * DSS path the run builds for it. The proxies are changed in place.
	 */
	private void fillDssPaths(RssRun run, List allData)
	{
		RssAlt alt = run.getAlternative();

		int timeStep = alt.getTimestep();
		int increment = alt.getTimestepIncrement();
		// Either value being -1 means the alternative has no step. The fixed pair (1, 2) is used
		// instead, which the log line reports as 1 HOUR.
		if (timeStep == -1 || increment == -1)
		{
			// default to a 1 hour time step
			timeStep = 1;
			increment = 2;
			System.out.println("fillDssPaths:set PriroVan alt " + alt + " timestep to 1 HOUR");
		}
		run.getRunTimeWindow().setTimeStep(timeStep, increment);
		run.getNetwork();
		int size = allData.size();
		for (int i = 0; i < size; i++)
		{
			TSRecordProxy proxy = (TSRecordProxy) allData.get(i);
			String path = run.constructTSRecordProxyDssPath(proxy, "");
			proxy.setDSSPathname(path);
		}
	}

	/**
	 * Removes only the selected table row. The W2Alt's model list changes when savePanel rebuilds
	 * it from the table.
	 */
	protected void removeButtonAction()
	{
		int sel = _controlFileTable.getSelectedRow();
		if (sel == -1) return;
		_controlFileTable.deleteRow();

	}

	protected void addButtonAction()
	{
		// checkAndSavePanel can prompt to save edits of the shown model. It returns true on every
		// path, so adding is never stopped here.
		if (_currentModel != null && !checkAndSavePanel()) return;

		Window wnd = SwingUtilities.windowForComponent(this);
		NameDialog namedlg;
		if (wnd instanceof Dialog)
		{
			namedlg = new NameDialog((Dialog) wnd, true);
		}
		else
		{
			namedlg = new NameDialog((Frame) wnd, true);
		}
		// Existing models are passed to the name dialog as W2Model objects for its duplicate
		// check.
		List names = new ArrayList();
		for (int rcnt = 0; rcnt < _controlFileTable.getRowCount(); rcnt++)
		{
			names.add((W2Model) _controlFileTable.getValueAt(rcnt, 0));
		}
		namedlg.setDescriptionVisible(false);
		namedlg.setExistingNames(names);
		namedlg.setTitle("Enter Model Name ");
		namedlg.setVisible(true);

		if (namedlg.isCanceled()) return;

		W2Model newModel = new W2Model(_w2Alt);
		newModel.setName(namedlg.getName());

		// The new row holds only the model and an Execute flag of true; no Save cell is added.
		Vector row = new Vector();
		row.add(newModel);
		row.add(Boolean.TRUE);
		_controlFileTable.appendRow(row);

		// Selection is deferred until the queued events from the append have run. The selection
		// listener then shows the new model in the lower panel.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run()
			{
				_controlFileTable.setRowSelectionInterval(_controlFileTable.getRowCount() - 1, _controlFileTable.getRowCount() - 1);
			}
		});

	}

	/**
	 * Asks whether to keep edits of _currentModel and, on Yes, copies the lower panel into it
	 * through saveModel. OK_OPTION and YES_OPTION are both 0 in Swing, so Yes matches the check.
	 * Choosing No leaves the model unchanged, and the next fill overwrites the fields.
	 */
	private boolean checkAndSavePanel()
	{
		if (_panel.isModified() && _currentModel != null)
		{
			String msg = "The Model " + _currentModel.toString() + " has changed. Save Changes?";
			int choice = JOptionPane.showConfirmDialog(this, msg, "Confirm Save", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (choice == JOptionPane.OK_OPTION)
			{
				saveModel(_currentModel);
			}
		}
		return true;
	}

	/**
	 * Syncs the buttons and the lower panel with the selection. No selection clears and disables
	 * the lower panel. A selection enables Remove, enables the move buttons only when the table
	 * has at least two rows, and fills the lower panel.
	 */
	protected void controlFileTableSelectedAction()
	{
		int sel = _controlFileTable.getSelectedRow();
		if (sel == -1)
		{
			_removeButton.setEnabled(false);
			_moveUpButton.setEnabled(false);
			_moveDownButton.setEnabled(false);
			_viewControlFileBtn.setEnabled(false);
			clearLowerPanel();
			_panel.setEnabled(false);
			System.out.println("selection = None");
			return;
		}
		System.out.println("selection = " + sel);

		_panel.setEnabled(true);
		_removeButton.setEnabled(true);
		_moveUpButton.setEnabled(_controlFileTable.getRowCount() > 1);
		_moveDownButton.setEnabled(_controlFileTable.getRowCount() > 1);

		W2Model model = (W2Model) _controlFileTable.getValueAt(sel, 0);
		fillLowerPanel(model);
	}

	/**
	 * Copies the selected model from the simulation's W2 alternative into the base W2 alternative
	 * the run refers to, then copies its input files across. It finds the run and its w2 ModelAlt,
	 * opens the base W2Alt through the ModelAlt's reference, requires a base model with the same
	 * name, asks for confirmation, updates and writes the base alternative, unloads it, and copies
	 * the files. Any missing link returns with at most a console message.
	 */
	protected void saveToBaseAction()
	{
		int sel = _controlFileTable.getSelectedRow();
		System.out.println("Save to Base  " + sel);
		W2Model theModel = (W2Model) _controlFileTable.getValueAt(sel, 0);
		if (theModel == null) return;

		SimulationRun theRun = this.getSimRun(_rssAlt.getName(), "rss", RssSimRun.class.getName());
		if (theRun == null) return;
		ModelAlt runModelAlt = theRun.getModelAlt("w2");
		if (runModelAlt == null) return;

		Manager m = null;
		// Only W2Alt managers are handled; any other manager type ends the action.
		if ((m = runModelAlt.getManager()) instanceof W2Alt == false) return;
		ModelReference modelRef = runModelAlt.getModelRef();
		ClientWorkspace wksp = ClientApp.Workspace();
		String wkName = WorkspaceNameFactory.getWorkspaceName(modelRef.wkspName);
		W2Alt fromAlt = (W2Alt) wksp.openManager(wkName, modelRef.className, modelRef.id);
		if (fromAlt == null)
		{
			System.out.println("copyData: failed to load Model Manager from ModelReference " + modelRef);
			return;
		}

		Manager fromModelManager = runModelAlt.getManager();
		if (runModelAlt == null)
		{
			System.out.println("copyData: failed to get Run's Model Manager from Model Reference " + modelRef);
			return;
		}

		// Check to see if model already exists
		W2Model fromModel = null;
		String theModelName = theModel.getName();
		W2Alt fromAltManager = fromAlt;
		if ((fromModel = fromAltManager.getModel(theModelName)) == null)
		{
			System.out.println("copyData: Could not find base directory W2 model: " + theModelName);
			return;
		}

		String sToPath = null;
		// fromPath and fromGuiPath describe the base copy, which is the copy target. modelPath and
		// modelGuiPath describe the simulation copy, which is the source. Each Gui path is a
		// directory ending in a slash.
		String fromPath = sToPath = fromAlt.makeAbsolutePath(fromModel.getControlFilename());
		String fromGuiPath = RMAIO.getDirectoryFromPath(sToPath) + "/";

		String sOldPath = null;
		String modelPath = sOldPath = fromModelManager.makeAbsolutePath(theModel.getControlFilename());
		String modelGuiPath = RMAIO.getDirectoryFromPath(sOldPath) + "/";

		// Get permission to copy files
		int val = JOptionPane.showOptionDialog(this, "Copy files for '" + theModel.getName() + "' from Simulation Model directory to Base:\n"
				+ "From: " + modelGuiPath + "\n" + "To:   " + fromGuiPath, "Save Model Files to Base", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
				new String[] { "Save", "Cancel" }, "OK");
		// 0 is the index of the Save option. Cancel or closing the dialog stops here, before
		// anything is written.
		if (val != 0) return;

		// Get new model into base model
		fromAltManager.updateModel(theModel);
		if (!fromAlt.writeFile(fromAlt.getIdentifier()))
		{
			System.out.println("copyData: failed to copy data to base directory");
		}
		System.out.println("W2 Save to Base: copy W2 alternative");
		System.out.println("     From: " + fromModelManager.getIdentifier());
		System.out.println("     To:   " + fromAlt.getIdentifier());

		// Remove base alternative from workspace
		wksp.unloadManager(wkName, fromAlt.getIdentifier());

		// Copy control, DSS mapping, habitat and selective withdrawal files
		Identifier toId = null;
		RmiFileManager fMan = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		String completed = "";
		String problemfiles = "";
		try
		{
			toId = new Identifier(fromPath);
			// The control file, dssin.npt and dssout.npt are always attempted. The habitat and
			// selective withdrawal files are copied only when they exist in the simulation
			// directory.
			if (fMan.copyFile(new Identifier(modelPath), toId))
				completed += "\nw2_con.npt";
			else
				problemfiles += "\nw2_con.npt";

			toId = new Identifier(fromGuiPath + "dssin.npt");
			if (fMan.copyFile(new Identifier(modelGuiPath + "dssin.npt"), toId))
				completed += "\ndssin.npt";
			else
				problemfiles += "\ndssin.npt";

			toId = new Identifier(fromGuiPath + "dssout.npt");
			if (fMan.copyFile(new Identifier(modelGuiPath + "dssout.npt"), toId))
				completed += "\ndssout.npt";
			else
				problemfiles += "\ndssout.npt";

			if (fMan.fileExists(modelGuiPath + "w2_habitat.npt"))
			{
				if (fMan.copyFile(new Identifier(modelGuiPath + "w2_habitat.npt"), new Identifier(fromGuiPath + "w2_habitat.npt")))
					completed += "\nw2_habitat.npt";
				else
					problemfiles += "\nw2_habitat.npt";
			}

			if (fMan.fileExists(modelGuiPath + "w2_selective.npt"))
			{
				if (fMan.copyFile(new Identifier(modelGuiPath + "w2_selective.npt"), new Identifier(fromGuiPath + "w2_selective.npt")))
					completed += "\nw2_selective.npt";
				else
					problemfiles += "\nw2_selective.npt";
			}
		}
		catch (java.rmi.RemoteException re)
		{
			System.out.println("copyForecastFiles: W2 copy. RemoteException " + re);
			return;
		}
		// Each failed file adds a newline plus its name, so any failure makes the length exceed
		// one and switches to the error message.
		if (problemfiles.length() > 1)
		{
			JOptionPane.showMessageDialog(this,
					"Problem copying from Simulation Model directory to Base:\n" + "From: " + modelGuiPath + "\n" + "To:   " + fromGuiPath
							+ "\n\nProblem with files:\n" + problemfiles, "Copy Model Files To Base", JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Files copied from Simulation Model directory to Base:\n" + "From: " + modelGuiPath + "\n"
					+ "To:   " + fromGuiPath + "\n" + completed, "Copy Model Files To Base", JOptionPane.INFORMATION_MESSAGE);
		}
		return;
	}

	/**
	 * Turns an alternative name into a simulation run key: cut at ':', limit to 10 characters,
	 * drop trailing '-' padding, then ask the current simulation for that run. The current mode is
	 * cast to simulation mode without a check, so it must be one. A null simulation gives null.
	 */
	protected SimulationRun getSimRun(String simName, String coldStart, String schemeClass)
	{
		RSimSimulationMode simMode = (RSimSimulationMode) ClientApp.frame().getCurrentMode();
		SimulationPeriod simPeriod = simMode.getSimulation();
		SimulationRun theSim = null;
		String simpath = null;
		if (simPeriod instanceof SimulationPeriod)
		{
			simpath = simPeriod.getSimulationPath();
			String simkey = simName;
			int pos = simkey.indexOf(":");
			if (pos >= 0) simkey = simName.substring(0, pos);
			if (simkey.length() > 10) simkey = simkey.substring(0, 10);
			int i = 0;
			int l = simkey.length();
			// Remove "-"
			String s = simkey;
			// Walks back over trailing dashes and cuts before the first one, so alt1------ gives
			// alt1 and alt stays alt. A key whose only non-dash character is the first one, such
			// as a---, is left as it is, because the loop stops before index 0.
			for (i = s.length() - 1; i > 0; i--)
			{
				if (s.charAt(i) == '-')
					l = i;
				else
				{
					s = s.substring(0, l);
					break;
				}
			}
			String simFileName = null;
			String simFName = null;
			String suffix = ".simrun";
			String sep = "/";
			simFileName = RMAIO.userNameToFileName(s.trim());
			simFName = simpath + sep + coldStart + sep + simFileName + (suffix.length() > 0 && suffix.charAt(0) == '.' ? suffix : "." + suffix);
			theSim = simPeriod.getSimulationRun(s);
		}
		else
		{
			theSim = null;
		}

		return theSim;
	}

	/**
	 * Pads a name with '-' up to 10 characters, so alt1 becomes alt1------. Names of 10 or more
	 * characters come back unchanged. getSimRun strips trailing dashes again.
	 */
	public String getPaddedName(String name)
	{
		if (name.length() < 10)
		{
			StringBuffer buf = new StringBuffer(name);
			int i = name.length();
			for (i = name.length(); i < 10; i++)
				buf.append("-");
			name = buf.toString();
		}
		return name;
	}

	/**
	 * _currentModel is reset first, so later saves and checks see no shown model. The executable
	 * list becomes empty, the mapping table loses its rows, the lower panels are disabled, and the
	 * habitat and control-file Edit buttons are switched off or hidden.
	 */
	private void clearLowerPanel()
	{
		_currentModel = null;
		_w2ExeCombo.setModel(new RmaListModel(true));
		_controlFileFld.setText("");
		_dssMapTable.deleteCells();
		_panel.setEnabled(false);
		_dssOutFilePanel.setEnabled(false);
		_copyOutputCheck.setSelected(false);
		_dssOutputCheck.setSelected(false);
		_habitatCheck.setEnabled(false);
		_editHabitatButton.setEnabled(false);
		_viewControlFileBtn.setEnabled(false);
	}

	/**
	 * Opens the control file for viewing. When the executable folder holds a program whose name
	 * starts with w2control and this client is not networked, that program is started locally on
	 * the file. Otherwise the file is shown in a non-modal remote text file dialog. An empty field
	 * only hides the Edit button.
	 */
	protected void viewFileAction()
	{
		String fName = _controlFileFld.getPath();
		if (fName == null || fName.length() == 0)
		{
			_viewControlFileBtn.setEnabled(false);
			return;
		}
		String dir = RMAIO.getDirectoryFromPath(fName);
		String guiProgram = getGuiProgram(dir);
		Window wnd = SwingUtilities.windowForComponent(this);
		RmiFileManager fMan = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		if (guiProgram != null)
		{
			try
			{
				if (fMan.fileExists(guiProgram) && !ClientApp.app().networked)
				{
					launchGui(guiProgram);
					return;
				}
			}
			catch (RemoteException e)
			{
				System.out.println("viewFileAction:RemoteException " + e);
			}
		}
		RmiTextFileReaderJDialog dialog;
		if (wnd instanceof Dialog)
		{
			dialog = new RmiTextFileReaderJDialog((Dialog) wnd, false);
		}
		else
		{
			dialog = new RmiTextFileReaderJDialog((Frame) wnd, false);
		}

		Identifier id = new Identifier(fName);

		Identifier rmiId = null;
		try
		{
			rmiId = fMan.openFile(ClientApp.app().getUser(), id);
		}
		catch (RemoteException e)
		{
			System.out.println("RemoteException " + e);
			e.printStackTrace();
			return;
		}
		if (rmiId == null) return;
		
		dialog.fillForm(rmiId);
		dialog.setVisible(true);
	}

	/**
	 * Lists the .exe files of the executable folder and returns the path of the first one whose
	 * lower-cased name starts with w2control, or null.
	 */
	private String getGuiProgram(String dir)
	{
		String w2Exe = getExeDirectory();
		if (w2Exe == null) return null;
		RmiFileManager fMan = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		Vector fileList = null;
		try
		{
			fileList = fMan.getRemoteFileIDList(ClientApp.app().getUser(), w2Exe, "*.exe");
		}
		catch (RemoteException e)
		{
			System.out.println("getGuiPrograms: RemoteException " + e);
			return null;
		}
		if (fileList == null || fileList.size() == 0) return null;
		int i, l = fileList.size();
		Identifier currentId;
		String explicitName = "w2control";
		for (i = 0; i < l; i++)
		{
			currentId = (Identifier) fileList.get(i);
			String name = currentId.getName().toLowerCase();
			if (name.startsWith(explicitName)) return currentId.getPath();
		}
		return null;
	}

	/**
	 * Reads the executable folder from the W2 child workspace. A RemoteException is logged and
	 * then treated like an unset folder. An empty or null folder gives null, which callers take as
	 * nothing to list.
	 */
	String getExeDirectory()
	{
		// check the Tools->Options->W2 setting for the location of the executables.
		W2RmiWorkspace plugin = (W2RmiWorkspace) ClientApp.Workspace().getChildWorkspace("w2");
		String w2Exe = null;
		try
		{
			w2Exe = plugin.getExeFolder();
		}
		catch (RemoteException e)
		{
			System.out.println("RemoteException " + e);
		}
		if (w2Exe == null || w2Exe.length() == 0)
		{
			if (_firstTime)
			{
				String msg = "No CE-QUAL-W2 Executable folder defined.\n" +
						"Please set the Executable folder under Tools->Options, CE-QUAL-W2";
				JOptionPane.showMessageDialog(this, msg);
				_firstTime = true;
			}			
			return null;
		}
		return w2Exe;
	}

	/**
	 * Starts the program locally with the control file path as its only argument and the control
	 * file's directory as its working directory. The returned process is not waited for, and a
	 * launch failure is only logged.
	 */
	private void launchGui(String guiName)
	{
		Runtime runtime = Runtime.getRuntime();
		String[] cmd = new String[2];
		cmd[0] = guiName;
		cmd[1] = _controlFileFld.getPath();
		String dirPath = RMAIO.getDirectoryFromPath(cmd[1]);
		File dir = new File(dirPath);
		System.out.println("launchGui:dir=" + dir.getAbsolutePath());
		System.out.println("launchGui:cmd=");
		for (int i = 0; i < cmd.length; i++)
			System.out.println("\t" + cmd[i]);

		try
		{
			runtime.exec(cmd, null, dir);
		}
		catch (IOException e)
		{
			System.out.println("launchGui: IOException " + e);
		}
	}

	/**
	 * Rebuilds the mapping table from the flows that _currentModel finds in the control file's
	 * directory with the executables folder. An empty path or directory returns with the table
	 * untouched. A missing executable folder returns after the table was cleared, leaving it
	 * empty. _currentModel must be set whenever the path is non-empty.
	 */
	protected void updateDssTable()
	{
		String controlFileName = _controlFileFld.getPath();
		if (controlFileName.length() == 0) return;
		String directory = RMAIO.getDirectoryFromPath(controlFileName);
		if (directory == null || directory.length() == 0) return;
		_dssMapTable.deleteCells();
		String w2Exes = getExeDirectory();
		if (w2Exes == null) return;
		RmiFileManager fMan = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		List flows = _currentModel.findflows(directory, w2Exes, fMan);
		for (int i = 0; i < flows.size(); i++)
		{
			W2flow flow = (W2flow) flows.get(i);
			// Each flow becomes getCount rows. The first keeps the flow object and its own index;
			// later rows are clones with index j. A flow with count 3 gives rows with the original
			// index, then 1, then 2.
			for (int j = 0; j < flow.getCount(); j++)
			{
				Vector row = new Vector(3);
				if (j > 0)
				{
					flow = flow.clone();
					flow.setIndex(j);
				}
				row.add(flow);
				row.add(flow.getType());
				row.add(flow.getParam());
				_dssMapTable.appendRow(row);
			}
		}
		// _rssOutflows is replaced with a fresh list that, unlike the one fillPanel gives the
		// combo editor, has no leading null.
		_rssOutflows = getOutputFlows(_rssAlt);
	}

	/**
	 * Refills the executable combo from the configured folder and keeps the previous choice if the
	 * new list still contains it. With no folder, the combo is emptied and the control-file Edit
	 * button is hidden; with a folder, that button is shown. The model is installed in the finally
	 * block, so a fill that stops early still leaves a combo holding whatever was found.
	 */
	protected void updateAvailableExes()
	{
		String exeDirectory = getExeDirectory();
		RmaListModel model = new RmaListModel(false);
		if (exeDirectory == null || exeDirectory.length() == 0)
		{
			_w2ExeCombo.setModel(model);
			_w2ExeCombo.setSelectedIndex(-1);
			_viewControlFileBtn.setEnabled(false);
			return;
		}
		RmiFileManager fMan = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		String folder = exeDirectory;
		if (exeDirectory == null || exeDirectory.length() == 0)
		{
			_w2ExeCombo.setModel(model);
			_w2ExeCombo.setSelectedIndex(-1);
			return;
		}

		_viewControlFileBtn.setEnabled(true);
		Identifier selectedItem = (Identifier) _w2ExeCombo.getSelectedItem();
		try
		{
			fillExeModel(model, folder, fMan);
		}
		finally
		{
			_w2ExeCombo.setModel(model);
			_w2ExeCombo.setSelectedIndex(-1);

			if (selectedItem != null && model.contains(selectedItem)) _w2ExeCombo.setSelectedItem(selectedItem);
		}
	}

	/**
	 * Adds every .exe entry of the folder to the list and descends into any directories the
	 * listing returns. A missing folder turns the executable label red with a tooltip and adds
	 * nothing; an existing folder restores the normal label look. A RemoteException stops this
	 * level after logging.
	 */
	private void fillExeModel(RmaListModel model, String folderpath, RmiFileManager fMan)
	{
		RMAFilenameFilter filter = new RMAFilenameFilter("*.exe", "");
		filter.setAcceptDirectories(true);
		Vector fileList = null;
		try
		{
			System.out.println("fillExeModel:checking " + folderpath);
			if (!fMan.fileExists(folderpath))
			{
				_exeLabel.setForeground(Color.RED);
				_exeLabel.setToolTipText("<html>Folder " + folderpath + " doesn't exist.<br>" +
						"Please select a different W2 folder on the Tools->Options dialog, CE-QUAL-W2 tab");
				return;
			}
			_exeLabel.setForeground(UIManager.getColor("Label.foreground"));
			_exeLabel.setToolTipText(null);
			fileList = fMan.getRemoteFileIDList(ClientApp.app().getUser(), folderpath, "*.exe");
			for (int i = 0; i < fileList.size(); i++)
			{
				if ( ( (Identifier) fileList.get(i)).isDirectory() )
				{
					fillExeModel(model, ( (Identifier) fileList.get(i)).getPath(), fMan);
				}
				else
				{
					model.addElement(fileList.get(i));
				}
			}
		}
		catch (RemoteException e)
		{
			System.out.println("RemoteException " + e);
			e.printStackTrace();
			return;
		}

	}

	protected void dssTableSelectedAction()
	{
		int[] sels = _dssMapTable.getSelectedRows();
		// enable is true here when nothing is selected, so both buttons turn on only for a
		// non-empty selection.
		boolean enable = sels == null || sels.length == 0;
		_plotButton.setEnabled(!enable);
		_tabulateButton.setEnabled(!enable);
	}

	/**
	 * Shows the selected series in a table window parented to the application frame. An empty
	 * result opens nothing.
	 */
	public void tabulateDssPathAction()
	{
		Vector<TimeSeriesContainer>  data = getSelectedData();
		if (data.size() == 0) return;
		TableFrame frame = new TableFrame(ClientApp.frame());
		frame.setData(data);
		frame.setVisible(true);
	}

	/**
	 * Opens a non-modal plot of the same data with no owner window.
	 */
	public void plotDssPathAction()
	{
		Vector<TimeSeriesContainer>  data = getSelectedData();
		if (data.size() == 0) return;
		G2dDialog dialog = new G2dDialog(null, "", false, data);
		dialog.setVisible(true);
	}

	/**
	 * For each selected mapping row, reads the series whose pathname is in column 2 from the file
	 * path _w2Alt resolves for an empty relative path, from 01Jan1900 0000 up to now. Pending cell
	 * edits are committed first. A missing DSS manager returns an empty vector. A row with no data
	 * shows a message and is skipped, so the result is never null but may be shorter than the
	 * selection.
	 */
	protected Vector getSelectedData()
	{
		Vector<TimeSeriesContainer>  retVal = new Vector<TimeSeriesContainer> ();
		_dssMapTable.commitEdit(true);
		int[] sels = _dssMapTable.getSelectedRows();
		if (sels == null || sels.length == 0) return retVal;
		DSSPathname pn = new DSSPathname();
		HecTime endTime = new HecTime();
		endTime.setCurrent();
		RemoteWrapper wrapper = null;

		try
		{
			wrapper = ClientApp.Workspace().getData().getDSSFileManager();
		}
		catch (RemoteException e)
		{
			System.out.println("RemoteException " + e);
			e.printStackTrace();
		}
		if (wrapper == null)
		{
			System.out.println("getSelectedData:failed to get DssFileManager from Watershed");
			return retVal;
		}
		DSSManager fMan = (DSSManager) wrapper.getRemote();
		if (fMan == null)
		{
			System.out.println("getSelectedData:failed to get DssFileManager from Watershed's remote wrapper");
			return retVal;
		}
		retVal.ensureCapacity(sels.length);
		for (int i = 0; i < sels.length; i++)
		{
			String relPath = "";
			String pnName = (String) _dssMapTable.getValueAt(sels[i], 2);
			String filePath = _w2Alt.makeAbsolutePath(relPath);
			DSSIdentifier id = new DSSIdentifier(filePath, pnName);
			id.setStartTime(new HecTime("01Jan1900 0000"));
			id.setEndTime(endTime);
			System.out.println("getSelectedData:plotting " + id.getDSSPath() + " from " + id.getFileName());
			TimeSeriesContainer tsc = null;
			boolean whyNull = false;
			try
			{
				tsc = fMan.readTS(id, true);
			}
			catch (FileNotFoundException e)
			{
				System.out.println("FileNotFoundException " + e);
				whyNull = true;
			}
			catch (RemoteException e)
			{
				System.out.println("RemoteException " + e);
				e.printStackTrace();
			}

			if (tsc == null)
			{
				JOptionPane.showMessageDialog(this, "Failed to find Data for " + pn.getPathname() + "\n" + "in file " + filePath + (whyNull ? "\nFile doesn't exist." : ""));
			}
			else
			{
				retVal.add(tsc);
			}
		}
		return retVal;
	}

	/**
	 * Enable elements of the subpanel based on "run W2" checkbox
	 */
	public void runW2CheckAction()
	{
		boolean run = _runW2check.isSelected();
		_tablePanel.setEnabled(run);
		_panel.setEnabled(run);

		dssTableSelectedAction();
	}

	/**
	 * Loads the panel for a PriroVan alternative. Any other item, or a missing W2 alternative,
	 * leaves the panel cleared with Run CE-QUAL-W2 unchecked.
	 */
	public void fillPanel(NamedType item)
	{
		// Both the model table and the lower panel are emptied first, so a failed lookup leaves
		// nothing from the previous alternative.
		clearPanel();
		clearLowerPanel();
		try
		{
			if (!(item instanceof RssAlt))
			{
				_runW2check.setSelected(false);
				return;
			}
			_rssAlt = (RssAlt) item;
			_rssOutflows = getOutputFlows(_rssAlt);
			// The leading null gives the column 3 combo a blank choice for rows with no linked
			// variable.
			_rssOutflows.add(0, null);

			RmaJComboBox combo = (RmaJComboBox) _dssMapTable.setComboBoxEditor(3, _rssOutflows);
			combo.setModifiable(true);

			// Get the w2Alt and ModelAlt
			if (!getOrCreatePluginAlternative((RssAlt) item, false))
			{
				clearPanel();
				_runW2check.setSelected(false);
				_w2Alt = null;
				_modelAlt = null;
				return;
			}

			if (_w2Alt == null)
			{
				clearPanel();
				_runW2check.setSelected(false);
				_modelAlt = null;
				return;
			}
		}
		finally
		{
			// This finally block runs on every path, including success. It clears the tables
			// again, applies the check box state and resets the modified flag before the model
			// rows below are loaded.
			clearPanel();
			runW2CheckAction();
			setModified(false);
		}

		// Reached only when a W2Alt was found; the check box and the rows now come from it.
		_runW2check.setSelected(_w2Alt.shouldComputeW2());
		_controlFileTable.deleteCells();
		List modelList = _w2Alt.getModelList();
		for (int i = 0; i < modelList.size(); i++)
		{
			Vector row = new Vector(1);
			row.add(modelList.get(i));
			row.add(Boolean.valueOf(((W2Model) modelList.get(i)).shouldExecute()));
			// Text shown in the Save to Base button cell.
			row.add("Save");
			_controlFileTable.appendRow(row);
		}
		// If not in simulation mode, hide the Save to Base column
		if (!(ClientApp.frame().getCurrentMode() instanceof RSimSimulationMode) && _controlFileTable.getColumnCount() > 2)
		{
			_controlFileTable.setColumnVisible(2, false, 1);
		}
		// After the reload nothing is selected, so this clears and disables the lower panel.
		// runW2CheckAction then re-enables the panels if the alternative computes W2.
		controlFileTableSelectedAction();
		runW2CheckAction();
		dssTableSelectedAction();

		updateAvailableExes();
	}

	/**
	 * Shows model in the lower panel. Modified events are ignored throughout, so filling the
	 * fields does not mark the panel changed; the flag is restored in finally.
	 */
	protected void fillLowerPanel(W2Model model)
	{
		System.out.println("fillLowerPanel - entry");
		setIgnoreModifiedEvents(true);
		try
		{
			// Edits of the previous model are offered for saving before _currentModel and the
			// fields change, because saveModel reads fields that still show that model.
			if (_panel.isModified() && _currentModel != null)
			{
				System.out.println("fillLowerPanel - mod True");
				checkAndSavePanel();
			}
			else
			{
				System.out.println("fillLowerPanel - mod False");
			}
			_panel.setEnabled(true);
			_currentModel = model;
			String modelPath = model.getControlFilename();

			// The stored control file name is relative to the W2 alternative, while the field
			// shows the absolute form. When the path cannot be resolved, only _currentModel
			// changes.
			String absPath = _w2Alt.makeAbsolutePath(modelPath);
			String exe = model.getW2Exe();
			if (absPath != null)
			{
				_controlFileFld.setText(absPath);
				// Order matters here: _currentModel is already set for updateDssTable, and the
				// mapping rows must exist before fillDssMappingTable links them.
				updateAvailableExes();
				updateDssTable();

				String modelDir = RMAIO.getDirectoryFromPath(absPath);
				if (modelDir != null)
				{
					String anExe = null;
					// A relative executable name is taken from the model's directory, so w2.exe
					// with a control file in D selects D/w2.exe.
					if (RMAIO.isFullPath(exe))
					{
						anExe = exe;
					}
					else
					{
						anExe = modelDir + "/" + exe;
					}

					Identifier exeId = new Identifier(anExe);
					_w2ExeCombo.setSelectedItem(exeId);
				}

				_copyOutputCheck.setSelected(model.shouldRunBCBatchFile());
				_habitatCheck.setEnabled(true);
				if (model.shouldRunHabitatVolume())
				{
					_habitatCheck.setSelected(true);
					_editHabitatButton.setEnabled(true);
					_habitatFlag.setText("W2 Habitat Volume: ON");
				}
				else
				{
					_habitatCheck.setSelected(false);
					_editHabitatButton.setEnabled(false);
					_habitatFlag.setText("W2 Habitat Volume: OFF");
				}
				if (model.shouldRunSelectiveWithdrawal())
				{
					_selectiveWithdrawalCheck.setSelected(true);
					_editWithdrawalButton.setEnabled(true);
					_selectiveWithdrawalFlag.setText("W2 Selective Withdrawal: ON");
				}
				else
				{
					_selectiveWithdrawalCheck.setSelected(false);
					_editWithdrawalButton.setEnabled(false);
					_selectiveWithdrawalFlag.setText("W2 Selective Withdrawal: OFF");
				}

				fillDssMappingTable(model.getDssMapping());
				int theRow = _controlFileTable.getSelectedRow();
				// Row 0 cannot copy output, and with no selection the copy box is cleared.
				_batchFilePanel.setEnabled(theRow > 0);
				if (theRow < 0)
				{
					_copyOutputCheck.setSelected(false);
				}
				
				_dssOutputCheck.setSelected(model.shouldRunDssOut());
				
				
				// These calls sync the Edit buttons with the restored boxes. They also create a
				// missing copyBc.bat and check dssout.npt for this model.
				copyOutputCheckAction();
				dssOutputCheckAction();
				habitatVolumeCheckAction();
			}
			_panel.setModified(false);
			setModified(false);
		}
		finally
		{
			setIgnoreModifiedEvents(false);
		}
	}

	/**
	 * Copies the lower panel into model. The control file is stored relative to the W2 alternative
	 * and the executable as the full path of the combo's choice; an empty choice keeps the old
	 * value. The mapping list is rebuilt from scratch, so unlinking a row drops it from the saved
	 * mapping. Also clears the lower panel's modified flag.
	 */
	private void saveModel(W2Model model)
	{
		if (model == null) return;
		model.setControlFilename(_w2Alt.getRelativePath(_controlFileFld.getPath()));
		Identifier exe = (Identifier) _w2ExeCombo.getSelectedItem();
		if (exe != null) model.setW2Exe(exe.getPath());
		int sel = _controlFileTable.getSelectedRow();
		List dssMapping = new ArrayList();
		// Commits any cell edit still open in the mapping table so its value is read.
		_dssMapTable.commitEdit(true);
		for (int i = 0; i < _dssMapTable.getRowCount(); i++)
		{
			Object o = _dssMapTable.getValueAt(i, 3);
			// Rows with no PriroVan variable linked are left out of the mapping.
			if (o instanceof DataLocation == false) continue;
			DataLocation loc = (DataLocation) o;
			W2flow flow = (W2flow) _dssMapTable.getValueAt(i, 0);
			String temp = flow.getPath();
			String relPath = _w2Alt.getRelativePath(temp);

			dssMapping.add(new W2DssConnection(flow.getName(), relPath, loc.folder, loc.fileName, loc.index, flow.getType(), flow.getIndex(), flow.getCount()));
		}

		model.setRunBCBatchFile(_copyOutputCheck.isSelected());
		model.setDssMapping(dssMapping);
		model.setRunDssOut(_dssOutputCheck.isSelected());
		model.setShouldRunHabitatVolume(_habitatCheck.isSelected());		
		model.setShouldRunSelectiveWithdrawal(_selectiveWithdrawalCheck.isSelected());
		_panel.setModified(false);
		_controlFileTable.repaint();
	}

	/**
	 * Links each mapping row to the first stored connection with the same W2 name, the same flow
	 * type ignoring case, and the same flow index. Returns without changes when there are no rows,
	 * no connections or no outflow list.
	 */
	private void fillDssMappingTable(List dssMapping)
	{
		int rows = _dssMapTable.getRowCount();
		int maps = dssMapping.size();
		if (maps == 0 || rows == 0) return;
		if (_rssOutflows == null) return;
		for (int i = 0; i < rows; i++)
		{
			W2flow flow = (W2flow) _dssMapTable.getValueAt(i, 0);
			for (int j = 0; j < maps; j++)
			{
				W2DssConnection map = (W2DssConnection) dssMapping.get(j);
				if (flow.getName().equals(map.getW2Name()) && flow.getType().equalsIgnoreCase(map.getFlowType()) && flow.getIndex() == map.getFlowIndex())
				{
					setDssMapTable(i, map);
					break;
				}
			}
		}
	}

	/**
	 * Links a row to the PriroVan output whose folder and variable id equal the stored connection.
	 * When nothing matches, the cell is left unchanged.
	 */
	private void setDssMapTable(int rowNumber, W2DssConnection map)
	{
		int size = _rssOutflows.size();
		for (int i = 0; i < size; i++)
		{
			DataLocation loc = _rssOutflows.get(i);
			if (loc.folder.equals(map.getRssTscName()) && loc.index == map.getVarId())
			{
				_dssMapTable.setValueAt(loc, rowNumber, 3);
				return;
			}
		}
	}

	/**
	 * The habitat, selective withdrawal and restart editors open only when this panel is inside a
	 * Dialog. Any close that is not a cancel marks the panel modified, even without changes.
	 */
	protected void editHabitatVolumeAction()
	{
		Window wnd = SwingUtilities.windowForComponent(this);
		if (wnd instanceof Dialog)
		{
			HabitatVolumeEditor hed = new HabitatVolumeEditor((Dialog) wnd, true, _currentModel, this);
			hed.setVisible(true);
			if (!hed.isCanceled()) setModified(true);
		}
	}
	
	protected void editSelectiveWithdrawalAction()
	{
		Window wnd = SwingUtilities.windowForComponent(this);
		if (wnd instanceof Dialog)
		{
			SelectiveWithdrawalEditor swe = new SelectiveWithdrawalEditor((Dialog) wnd, true, _currentModel, this);
			swe.setVisible(true);
			if (!swe.isCanceled()) setModified(true);
		}
	}

	protected void editRestartAction()
	{
		Window wnd = SwingUtilities.windowForComponent(this);
		if (wnd instanceof Dialog)
		{
			W2RestartEditor re = new W2RestartEditor((Dialog) wnd, true, _currentModel, this);
			re.setVisible(true);
			if (!re.isCanceled()) setModified(true);
		}
	}

	public String getTabname()
	{
		return "CE-QUAL-W2";
	}

	/**
	 * Items that are not PriroVan alternatives have nothing to save and report success.
	 */
	public boolean savePanel(NamedType item)
	{
		if (item instanceof RssAlt)
		{
			return savePanel((RssAlt) item);
		}
		return true;
	}

	/**
	 * Saves nothing when there is no W2 alternative and the panel is empty. Otherwise it creates
	 * the alternative if needed and returns false only when that creation fails.
	 */
	public boolean savePanel(RssAlt rssAlt)
	{
		if (_w2Alt == null && panelIsEmpty()) return true;
		if (_w2Alt == null)
		{
			if (!getOrCreatePluginAlternative(rssAlt, true)) return false;
		}
		ManagerProxyListContainer mpc = ClientApp.Workspace();
		Window wnd = SwingUtilities.windowForComponent(this);
		// Inside an alternative editor the save goes to the editor's workspace; otherwise it goes
		// to the application workspace.
		if (wnd instanceof AbstractAlternativeEditor)
		{
			AbstractAlternativeEditor alternativeEditor = (AbstractAlternativeEditor) wnd;
			mpc = alternativeEditor.getWorkspace();
		}

		_w2Alt.setComputeW2(_runW2check.isSelected());
		// The shown model's fields are flushed first. Other models were flushed when the user left
		// them and chose to save.
		if (_currentModel != null)
		{
			saveModel(_currentModel);
		}
		// The W2Alt's model list is replaced with the table's models in row order, which is how
		// adds, removes and moves take effect.
		int rows = _controlFileTable.getRowCount();
		List models = new ArrayList(rows);
		for (int i = 0; i < rows; i++)
		{
			models.add((W2Model) _controlFileTable.getValueAt(i, 0));
		}
		_w2Alt.setW2Models(models);
		// Returns true even when saveManager fails; only the modified flag shows that the save did
		// not happen.
		boolean saved = mpc.saveManager("w2", _w2Alt);
		if (saved)
		{
			setModified(false);
		}
		return true;
	}

	/**
	 * Copies the Execute cell of row into its W2Model and marks the panel modified. The cell text
	 * is parsed with Boolean.parseBoolean, so only text equal to true, ignoring case, sets the
	 * flag; anything else clears it.
	 */
	public boolean saveModelCheckState(int row)
	{
		W2Model model = (W2Model) _controlFileTable.getValueAt(row, 0);
		if (model == null) return false;
		Object o = _controlFileTable.getValueAt(row, 1);
		model.setShouldExecute(Boolean.parseBoolean(o.toString()));
		setModified(true);
		return true;
	}

	/**
	 * Empty means no mapping rows, no control file path and Run CE-QUAL-W2 unchecked.
	 */
	private boolean panelIsEmpty()
	{
		if (_dssMapTable.getRowCount() == 0 && _controlFileFld.getPath().length() == 0 && !_runW2check.isSelected()) return true;
		return false;
	}

	/**
	 * Must be called before plotting, because getTimeSeries reads proxies and folder names from
	 * this system.
	 */
	public void setSystem(RssSystem sys)
	{
		_system = sys;
	}

	/**
	 * Clears only the table rows and the control file text; clearLowerPanel resets the rest of the
	 * lower panel.
	 */
	public void clearPanel()
	{
		_controlFileTable.deleteCells();
		_controlFileFld.setText("");
		_dssMapTable.deleteCells();
	}

	/**
	 * Keeps exactly one W2 entry for this alternative in the list while Run CE-QUAL-W2 is checked,
	 * and none otherwise. Matching is by trimmed alternative name and program. Returns true only
	 * when an item was added or removed. A simulation's copy "run:w2Alt" is listed as "w2Alt".
	 */
	public boolean updateAltItemList(Vector<AltItem> altItems)
	{
		// With no ':' in the name, indexOf gives -1, so the cut starts at 0 and the whole name is
		// used. When the box is checked and the item is missing, it is added; when the box is
		// unchecked and the item is present, it is removed. Otherwise cleanAltList drops
		// duplicates after the first match.
		if (_w2Alt != null && _modelAlt != null && altItems != null)
		{
			AltItem item = new AltItem("w2", _w2Alt.getName().substring(_w2Alt.getName().indexOf(':') + 1), 0, _modelAlt.getIndex());
			boolean changed;
			if (_runW2check.isSelected())
			{
				changed = !hasAltItem(item, altItems);
				if (changed)
				{
					altItems.add(item);
					System.out.println("updateAltItemList:");
					return true;
				}
			}
			else
				changed = hasAltItem(item, altItems);
			if (changed)
			{
				altItems.remove(item);
				return true;
			}
			cleanAltList(item, altItems);
			return false;
		}
		return false;

	}

	/**
	 * Keeps the first item with the same trimmed name and program and removes every later one
	 * through the iterator, so the Vector can shrink during the walk. For A, B, A2, A3 where A, A2
	 * and A3 match, only A and B remain. firstTime here means a match has already been seen.
	 */
	private void cleanAltList(AltItem item, Vector<AltItem> altItems)
	{
		String name = item.getAltName().trim();
		Iterator<AltItem> iter = altItems.iterator();
		boolean firstTime = false;
		AltItem thisItem;
		String thisName;
		while (iter.hasNext())
		{
			thisItem = iter.next();
			if (thisItem == null) continue;
			thisName = thisItem.getAltName().trim();
			if (thisName.equals(name) && thisItem.getProgram().equals(item.getProgram()))
			{
				if (firstTime)
				{
					iter.remove();
				}
				firstTime = true;
			}
		}
	}

	/**
	 * Linear search by trimmed name and program; null entries are skipped.
	 */
	private boolean hasAltItem(AltItem item, List<AltItem> items)
	{
		String name = item.getAltName().trim();
		AltItem thisItem;
		String thisName;

		int i, l = items.size();
		for (i = 0; i < l; i++)
		{
			thisItem = items.get(i);
			if (thisItem == null) continue;
			thisName = thisItem.getAltName().trim();
			if (thisName.equals(name) && thisItem.getProgram().equals(item.getProgram())) return true;
		}
		return false;
	}

	/**
	 * Looks for the W2 alternative that belongs to the given PriroVan alternative and its ModelAlt. If none is found
	 * and warnOk is true, a new one is created.
	 * 
	 * @param rssAlt
	 * @param warnOk
	 *            whether to create the W2 alternative when none is found
	 * @return true if a W2 alternative is available
	 */
	private boolean getOrCreatePluginAlternative(RssAlt rssAlt, boolean warnOk)
	{
		// Only an enclosing alternative editor supplies a workspace to search. Outside one the
		// lookup is skipped, and warnOk alone decides whether to create.
		Window parent = SwingUtilities.windowForComponent(this);
		String name = getAltName(rssAlt);
		if (parent instanceof AbstractAlternativeEditor)
		{
			AbstractAlternativeEditor alternativeEditor = (AbstractAlternativeEditor) parent;
			Object workspace = alternativeEditor.getWorkspace();
			if (workspace instanceof ClientWorkspace)
			{
				ClientWorkspace wksp = (ClientWorkspace) workspace;
				// In a client workspace, the alternative is opened by the identifier built from
				// getAltName and .w2alt.
				Identifier id = wksp.getManagerIdentifier("w2", W2Alt.class.getName(), name, ".w2alt");
				_w2Alt = (W2Alt) wksp.openManager("w2", id);
			}
			else if (workspace instanceof SimulationPeriod)
			{
				SimulationPeriod simPermd = (SimulationPeriod) workspace;
				_w2Alt = null;
				Vector mans = simPermd.getManagerProxyList("w2", W2Alt.class.getName());
				ManagerProxy proxy = null;
				// In a simulation, the first proxy whose name starts with the W2 name is loaded. A
				// prefix such as w2Base therefore also matches w2Base2 if that one comes first.
				for (int i = 0, size = mans.size(); i < size; i++)
				{
					proxy = (ManagerProxy) mans.get(i);
					if (proxy.getName().startsWith(name))
					{
						_w2Alt = (W2Alt) proxy.loadManager(null, null);
						break;
					}
				}
			}

			if (_w2Alt != null)
			{
				// get the ModelAlt associated with the opened W2 alternative.
				if (workspace instanceof ClientWorkspace)
				{
					ClientWorkspace wksp = (ClientWorkspace) workspace;
					Identifier id1 = wksp.getManagerIdentifier("rss", ModelAlt.class.getName(), _w2Alt.getName(), ".malt");
					id1.setDescription(_w2Alt.getDescription() + " (Simulation)");
					_modelAlt = (ModelAlt) wksp.openManager("rss", id1);
				}
				else if (workspace instanceof ManagerProxyListManager)
				{
					ManagerProxyListManager wksp = (ManagerProxyListManager) workspace;
					Identifier id1 = wksp.getManagerIdentifier("rss", ModelAlt.class.getName(), _w2Alt.getName(), ".malt");
					id1.setDescription(_w2Alt.getDescription() + " (Simulation)");
					_modelAlt = (ModelAlt) wksp.openManager("rss", id1);
				}
				return true;
			}
		}
		if (warnOk)
		{
			return createPluginAlternative(rssAlt);
		}
		return false;
	}

	/**
	 * Examples: Base gives w2Base, LongAlternative gives w2LongAlte, and sim1:Base gives
	 * sim1:w2Base. The prefix before the colon is kept whole and does not count toward the limit.
	 */
	private String getAltName(RssAlt rssAlt)
	{
		// W2 alternative names are limited to 10 characters. A simulation's copy "run:alternative"
		// goes with the W2 alternative's copy "run:w2alternative".
		String name = rssAlt.getName();
		int copy = name.indexOf(':') + 1;
		String w2Name = "w2" + name.substring(copy);
		if (w2Name.length() > 10) w2Name = w2Name.substring(0, 10);
		return name.substring(0, copy) + w2Name;
	}

	/**
	 * Creates and saves a new W2Alt named by getAltName, then a ModelAlt that references it and
	 * carries the plugin's program order, both in the application workspace. Each failure posts an
	 * error and deletes the managers already saved. Success sets both _w2Alt and _modelAlt.
	 */
	public boolean createPluginAlternative(RssAlt rssAlt)
	{
		System.out.println("createPluginAlternative:creating W2Alt for " + rssAlt);
		ClientWorkspace wksp = ClientApp.Workspace();
		String name = getAltName(rssAlt);
		Identifier id = wksp.getManagerIdentifier("w2", W2Alt.class.getName(), name, ".w2alt");
		id.setDescription("");
		_w2Alt = (W2Alt) wksp.newManager("w2", W2Alt.class.getName());
		if (_w2Alt == null)
		{
			String msg = "An Error Occurred when creating a new W2 Alternative!\n" + "Save aborted";
			RMAIO.postError(this, msg);
			return false;
		}
		_w2Alt.setName(id.getName());
		_w2Alt.setDescription(rssAlt.getDescription());
		boolean saveSuccess = wksp.saveManagerAs("w2", _w2Alt, id);
		if (!saveSuccess)
		{
			String msg = "An Error Occurred when saving the new W2 Alternative!\n" + "Save aborted";
			RMAIO.postError(this, msg);
			wksp.deleteManager("w2", id);
			return false;
		}
		// The reference records the new W2 alternative's index and class under the w2 program
		// name.
		ModelReference modelRef = new ModelReference(_w2Alt.getIndex(), _w2Alt.getClass().getName(), "w2");
		Identifier id1 = wksp.getManagerIdentifier("rss", ModelAlt.class.getName(), _w2Alt.getName(), ".malt");
		id1.setDescription(_w2Alt.getDescription() + " (Simulation)");
		ModelAlt malt = null;
		if ((malt = (ModelAlt) ClientApp.Workspace().newManager("rss", ModelAlt.class.getName())) == null)
		{
			String msg = "An Error Occurred when creating a new W2 Model Simulation Alternative!\n" + "Save aborted";
			RMAIO.postError(this, msg);
			wksp.deleteManager("w2", id);
			return false;
		}
		malt.setModelRef(modelRef);
		malt.setAltId(_w2Alt.getName());
		malt.setProgramIndex(W2Plugin.getPlugin().getProgramOrderItem());
		saveSuccess = wksp.saveManagerAs("rss", malt, id1);
		if (!saveSuccess)
		{
			String msg = "An Error occurred when trying to save the W2 Model Simulation Alternative";
			RMAIO.postError(this, msg);
			wksp.deleteManager("w2", id);
			wksp.deleteManager("rss", id1);
			return false;
		}
		_modelAlt = malt;
		return true;
	}

	/**
	 * Looks up the W2 alternative without creating one, then deletes it from the application
	 * workspace.
	 */
	public void deleteAltManager(RssAlt rssAlt)
	{
		getOrCreatePluginAlternative(rssAlt, false);
		if (_w2Alt == null) return;
		Identifier id = _w2Alt.getIdentifier();
		ClientWorkspace wksp = ClientApp.Workspace();
		wksp.deleteManager("w2", id);
	}

	/**
	 * Collects the PriroVan time-series locations whose parameter name contains "flow" in any case,
	 * one per folder and variable id. The key for folder "Dam", index 3 is "Dam-3". Returns an
	 * empty vector, never null, when the alternative has no system.
	 */
	protected Vector<DataLocation> getOutputFlows(RssAlt alt)
	{
		Vector<DataLocation> v = new Vector<DataLocation>();
		RssSystem network = alt.getSystem();
		if (network == null)
		{
			System.out.println("getOutputDataLocations:failed to get Network from RssAlt " + alt);
			return v;
		}
		List proxies = network.getActiveTSProxies(null, 0, 0);
		int size = proxies.size();
		List folderAndIndex = new ArrayList(size);
		for (int i = 0; i < size; i++)
		{
			TSRecordProxy proxy = (TSRecordProxy) proxies.get(i);

			// Null proxies, proxies with no parameter name and non-flow parameters are skipped.
			if (proxy == null || proxy.getParamName() == null || !proxy.getParamName().toLowerCase().contains("flow")) continue;
			String folder = network.getNameForKeyString(proxy.getName());
			int index = proxy.getVariableId();
			String key = folder + "-" + index;
			if (folderAndIndex.contains(key)) continue;

			DataLocation loc = new DataLocation(folder, index, proxy.getParamName());
			// The proxy's current DSS pathname supplies the file name that DataLocation.equals
			// compares.
			loc.setDssPath(proxy.getDSSPathname());
			folderAndIndex.add(key);
			v.add(loc);
		}
		RMASort.quickSort(v, true);
		return v;
	}

	/**
	 * A PriroVan time-series location identified by folder name and variable index. fileName is set
	 * only through setDssPath.
	 */
	class DataLocation implements Comparable
	{
		/**
		 * folder and index identify the location for matching and sorting; variable is used only
		 * in toString.
		 */
		String folder;
		String fileName;
		int index;
		String variable;

		/**
		 * @param folder
		 * @param index
		 * @param variable
		 */
		public DataLocation(String folder, int index, String variable)
		{
			this.folder = folder;
			this.index = index;
			// The name is upper-cased, and any name containing FLOW or STAGE becomes OUT-FLOW.
			// Since getOutputFlows passes only names containing flow, every location it builds
			// shows OUT-FLOW.
			this.variable = variable.toUpperCase();
			if (this.variable.contains("FLOW") || this.variable.contains("STAGE")) this.variable = "OUT-FLOW";
		}

		/**
		 * @param path
		 *            the path to set
		 */
		public void setDssPath(String path)
		{
			DSSPathname pn = new DSSPathname(path);
			fileName = pn.getFileNameOnly();
		}

		/**
		 * Orders by folder name, then by index. It never returns 0: an equal folder and index give
		 * -1, as does a null or non-DataLocation argument.
		 */
		@Override
		public int compareTo(Object obj)
		{
			int retVal = -1;
			if (obj != null && obj instanceof DataLocation)
			{
				DataLocation loc = (DataLocation) obj;
				retVal = folder.compareTo(loc.folder);
				if (retVal == 0)
				{
					if (index > loc.index)
					{
						retVal = 1;
					}
					else
					{
						retVal = -1;
					}
				}
			}
			return retVal;
		}

		/**
		 * The mapping table and its combo show this text, for example Dam index:3 OUT-FLOW.
		 */
		@Override
		public String toString()
		{
			return folder + " index:" + index + " " + variable;
		}

		/**
		 * Two locations are equal when folder, index and file name all match; otherwise the check
		 * falls back to identity. fileName is set only by setDssPath, so it must be set before a
		 * by-value comparison.
		 */
		@Override
		public boolean equals(Object object)
		{
			if (object instanceof DataLocation)
			{
				DataLocation loc = (DataLocation) object;
				if (this.folder.equals(loc.folder) && this.index == loc.index && this.fileName.equals(loc.fileName))
				{
					return true;
				}
			}
			return super.equals(object);
		}
	}
}
