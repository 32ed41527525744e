/*
 * Lets the user edit the table-type global variables of one alternative: choose a variable, choose
 * whether its values come from a DSS record or from a named, manually entered table, edit those
 * values, and write them back. fillPanel(NamedType) loads the alternative, its system, its
 * global-variable data set and the list of input table variables. fillPanel(TableGlobalVariable)
 * then shows one variable. It sets _tgv, the radio buttons and the table-name combo, and selecting
 * a table name runs tableSelected, which reads that table's paired data into either the simple
 * grid or the two-variable panel. savePanel and saveTableGv turn the grid back into a
 * PairedDataContainer, or defer to the DSS panel, and persist through the data set's saveManager.
 * _ignoreSelection and the Allow Edits checkbox coordinate the listeners so that changes the code
 * makes itself do not re-trigger loads or unlock editing.
 */
package hec.rss.client.globalvariable;

import hec.clientapp.client.ClientApp;
import hec.data.DataSetIllegalArgumentException;
import hec.data.Parameter;
import hec.dssgui.DSSListSelector;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.io.DSSIdentifier;
import hec.io.PairedDataContainer;
import hec.lang.NamedType;
import hec.model.SeasonalRecord;
import hec.model.SeasonalRecordTableModel;
import hec.rss.client.AlternativeEditor;
import hec.rss.client.AlternativePanel;
import hec.rss.client.EditTableHeadersJDialog;
import hec.rss.client.PairedValuesTablePanel;
import hec.rss.client.SeasonalVariationJDialog;
import hec.rss.model.GVDataSet;
import hec.rss.model.NameValuePair;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.model.globalvariable.AltTableGlobalData;
import hec.rss.model.globalvariable.GlobalVariableData;
import hec.rss.model.globalvariable.GlobalVariableType;
import hec.rss.model.globalvariable.GlobalVariableUtils;
import hec.rss.model.globalvariable.TableGlobalVariable;
import hec.rss.model.globalvariable.TableType;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import rma.services.ServiceLookup;
import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJPanel;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.list.RmaListModel;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaTableModel;
import rma.swing.table.UnitsHeaderRenderer;
import rma.util.RMAConst;
import rma.util.RMAIO;
import rma.util.RMAUtil;

/**
 * Panel used for entering in the Global Table data for an alternative.
 */
public class AltGlobalTablePanel extends AbstractGlobalVariablePanel implements AlternativePanel {
	/**
	 * Owning dialog; used as parent of the new-table dialog and to toggle its OK/Apply buttons and
	 * modified flag.
	 */
	private final EditTableGlobalVariableDlg _parent;
	private final AlternativeEditor _editor;
	/**
	 * Shown as the "ShowDSSPanel" card when DSS is selected, and does the saving in that mode.
	 */
	private DSSFilePanel _dssFilePanel;
	private RmaJPanel _simpleTablePanel;
	private RmaJRadioButton _dssRadioButton;
	private RmaJRadioButton _manualRadioButton;
	private ButtonGroup _radioButtonGroup;
	private RssAlt _alternative;
	private RssSystem _system;
	/**
	 * Grid for simple lookup and report tables; its model is swapped between RmaTableModel and
	 * SeasonalRecordTableModel depending on whether the independent column holds dates.
	 */
	private RmaJTable _manualEntryTable;
	/**
	 * Header count from the last configureSimpleManualEntryTable call; clearPanel blanks that many
	 * column names.
	 */
	private int _colCount;
	/**
	 * Data set of the current alternative, set in fillPanel(NamedType); every per-alternative
	 * record is read and created through it, so that fill must come first.
	 */
	private GVDataSet _dataset;
	/**
	 * Variable currently displayed, assigned only in fillPanel(TableGlobalVariable); most helpers
	 * dereference it and so require that fill to have run.
	 */
	TableGlobalVariable _tgv;
	/**
	 * Editor for TWOVARIABLELOOKUP tables, shown as the "complexTablePanel" card.
	 */
	private PairedValuesTablePanel _complexTablePanel;
	/**
	 * Card layout that switches between the simple grid and the two-variable panel.
	 */
	private RmaJPanel _tableCardPanel;
	private RmaJPanel _tablePanel;
	private final RmaJComboBox<TableGlobalVariable> _selectedTableGvCombo = new RmaJComboBox<TableGlobalVariable>();
	private RmaJDescriptionField _descriptionTextField;
	/**
	 * Set while the code itself changes the variable combo so selectionChanged treats the event as
	 * programmatic and does nothing.
	 */
	private boolean _ignoreSelection=false;
	/**
	 * Card layout switching between the table-name/table area and the DSS panel; its titled border
	 * is retitled to match.
	 */
	RmaJPanel _cardPanel;
	/**
	 * Named tables available for the current variable; its model is rebuilt for each variable and
	 * whenever a new table is named.
	 */
	RmaJComboBox<GlobalVariableTableRef> _tableNameComboBox;
	private RmaJButton _newTableButton;
	/**
	 * Gates editing: both tables are enabled only while this is checked and a table name is
	 * selected.
	 */
	private JCheckBox _allowEditsCheckbox;
	private JButton _editTableHeadersBtn;

	/**
	 * Creates a panel used for entering in the Global Table data for an
	 * alternative.
	 *
	 * @param editor
	 *            The alternative editor
	 */
	public AltGlobalTablePanel(EditTableGlobalVariableDlg dlg, AlternativeEditor editor) {
		super(new GridBagLayout());
		_parent = dlg;
		_editor = editor;
		// Controls must exist before addListeners attaches handlers to them.
		buildControls();
		addListeners();
	}

	public void addListeners() {

		// An item listener, unlike the action listeners below, lets selectionChanged react only to
		// the SELECTED half of each selection change.
		_selectedTableGvCombo.addItemListener(this::selectionChanged);
		_dssRadioButton.addActionListener( event -> handleRadioButtons() );
		_manualRadioButton.addActionListener( event -> handleRadioButtons() );
		_tableNameComboBox.addActionListener( event -> tableSelected());
		_newTableButton.addActionListener(event -> newTableAction());
		_allowEditsCheckbox.addActionListener(event -> allowEditsAction());
		_editTableHeadersBtn.addActionListener(event -> editTableHeadersAction());
	}

	/**
	 * Commits any cell still being edited in both tables before the enabled state changes, so a
	 * value typed but not yet committed is kept when the table is locked.
	 */
	private void allowEditsAction() {
		_manualEntryTable.commitEdit(true);
		_complexTablePanel.commitEdit(true);
		handleEnablingManualTable();
	}

	private void newTableAction() {

		// Gathers the names of the tables already known for the current variable and hands them to
		// the name dialog, which calls newTableNameCreated with the chosen name.
		List<String> tableNames = buildTableComboValues(_system,_dataset,_tgv).stream().map(ref -> ref.getName()).collect(Collectors.toList());
		NewTableNameDialog ntd = new NewTableNameDialog(_parent, true, tableNames, this::newTableNameCreated);
		ntd.setVisible(true);
	}

	private void newTableNameCreated(String tbName) {

		// clear old values
		GlobalVariableData gvData = _dataset.getGlobalVariableData(_tgv.getIndex(), _tgv.getType());
		if (gvData instanceof AltTableGlobalData altTableData) {
			altTableData.setPairedData(null);
		}

		List<GlobalVariableTableRef> tbRefs = buildTableComboValues(_system, _dataset, _tgv);
		// The new reference goes first, with a pathname built from the variable and the new name,
		// in the system's global-variable tables file.
		tbRefs.add(0, new GlobalVariableTableRef(tbName, GlobalVariableUtils.buildPathname(_tgv, tbName), _system.getGlobalVariableTablesFile()));

		RmaListModel<GlobalVariableTableRef> model = new RmaListModel<>();
		model.addAll(tbRefs);
		_tableNameComboBox.setModel(model);
		// Selecting it fires tableSelected, which unchecks Allow Edits; the next two lines turn
		// editing back on so a new table opens editable.
		_tableNameComboBox.setSelectedIndex(0);

		_allowEditsCheckbox.setSelected(true);

		allowEditsAction();

	}

	/**
	 * Runs on every action of the table-name combo. It loads the selected table into the grid and
	 * then always unchecks Allow Edits, so a newly chosen table starts read-only.
	 */
	private void tableSelected() {

		Object obj = _tableNameComboBox.getSelectedItem();
		if (obj != null) {
			_allowEditsCheckbox.setEnabled(true);
			GlobalVariableData gvData = _dataset.getGlobalVariableData(_tgv.getIndex(), _tgv.getType());
			// The grid is filled only when the stored record is table data; fillManualTable reads
			// the values from the selected reference, not from this record.
			if (gvData instanceof AltTableGlobalData altTableData) {
				fillManualTable(_tgv, altTableData);
			}
		}
		_allowEditsCheckbox.setSelected(false);
		handleEnablingManualTable();
		_tableNameComboBox.setToolTipText(getTableNameToolTipText());
	}

	/**
	 * Builds a two-line HTML tooltip: the tables file path relative to the system, then the record
	 * path. With no reference selected it returns null, which removes the tooltip.
	 */
	private String getTableNameToolTipText() {
		Object gvTableRef = _tableNameComboBox.getSelectedItem();
		if (gvTableRef instanceof GlobalVariableTableRef ref) {
			String table = ref.getLabel();
			String path = ref.getValue();
			String shortPath = _system.getRelativePath(path);
			return "<html>" + shortPath + "<br>" + table + "</html>";
		}
		return null;
	}

	private void selectionChanged(ItemEvent e) {
		// Ask whether to save the previously selected table before switching to the new one.
		Object tgv = _selectedTableGvCombo.getSelectedItem();
		// Acts only on user changes, only on the SELECTED event, and only when a different
		// variable was already shown; while _tgv is still null the event is ignored here.
		if (!_ignoreSelection && e.getStateChange() == ItemEvent.SELECTED && tgv instanceof TableGlobalVariable && _tgv != null && _tgv != tgv) {
			// Captured because the combo already shows the new item, which a Cancel must revert
			// to.
			final TableGlobalVariable lastSelectedTableGv = _tgv;
			if (isModified()) {
				// Deferred so the confirmation dialog opens after the combo has finished handling
				// its selection event.
				SwingUtilities.invokeLater( () -> {
					// Yes saves the old variable and then loads the new one; No discards the edits
					// and loads it; Cancel puts the old item back, with _ignoreSelection set so
					// the restore does not re-enter this handler.
					int retval = JOptionPane.showConfirmDialog(this, new JLabel(_tgv.getName()+" was modified. Save changes?"), "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION);
					if (retval == JOptionPane.YES_OPTION) {
						try {
							saveTableGv(_tgv);
							fillPanel((TableGlobalVariable) (tgv));
						}catch (NoManualTableSelectedException | IllegalArgumentException ex) {
							JOptionPane.showMessageDialog(this, ex.getMessage(),"Save Failed", JOptionPane.ERROR_MESSAGE);
						}
					}else if (retval == JOptionPane.NO_OPTION) {
						fillPanel((TableGlobalVariable) (tgv));
					}else {
						_ignoreSelection = true;
						_selectedTableGvCombo.setSelectedItem(lastSelectedTableGv);
						_ignoreSelection = false;
					}
				});
			} else {
				fillPanel((TableGlobalVariable) (tgv));
			}
		}
	}

	@Override
	public void setModified(boolean bl) {
		super.setModified(bl);
		if (bl) {
			RMAUtil.setParentModified(this);
		}
	}

	private void buildControls() {
		// Layout uses GridBagConstraints.RELATIVE positioning: a RELATIVE gridwidth means "next to
		// last in the row" and REMAINDER ends the row. Tiny weights such as 0.001 let the
		// larger-weighted neighbours take almost all extra space.
		this.setLayout(new GridBagLayout());
		_dssFilePanel = new DSSFilePanel(_parent, this, GlobalVariableType.TABLE);

		GridBagConstraints gbc = new GridBagConstraints();

		RmaJPanel selectionPanel = new RmaJPanel(new GridBagLayout());

		_simpleTablePanel = new RmaJPanel(new GridBagLayout());

		_complexTablePanel = new PairedValuesTablePanel();
		_complexTablePanel.setAddRemoveButtonsVisible(false);

		_tablePanel = new RmaJPanel(new GridBagLayout());
		_cardPanel = new RmaJPanel(new CardLayout());
		_cardPanel.setBorder(new TitledBorder("Manual Entry"));

		// Needs _simpleTablePanel, which the grid is added into; the grid's cell renderer also
		// reads _cardPanel, created just above.
		addManualEntry();

		_tableCardPanel = new RmaJPanel(new CardLayout());

		RmaJPanel szPanel = new RmaJPanel(new GridBagLayout());

		JLabel tableNameLabel = new JLabel("Table Name:");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5005;
		szPanel.add(tableNameLabel, gbc);

		_tableNameComboBox = new RmaJComboBox<>();
		_tableNameComboBox.setModel(new RmaListModel<GlobalVariableTableRef>());
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.001D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		szPanel.add(_tableNameComboBox, gbc);

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 1.0D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0505;
		_tablePanel.add(szPanel, gbc);

		_newTableButton = new RmaJButton("New...");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.001D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5005;
		_tablePanel.add(_newTableButton, gbc);

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1D;
		gbc.weighty = 1D;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS0000;
		_tablePanel.add(_tableCardPanel, gbc);


		_allowEditsCheckbox = new JCheckBox("Allow Edits");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0D;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5,2,0,5);
		_tablePanel.add(_allowEditsCheckbox, gbc);

		_editTableHeadersBtn = new JButton("Edit ...");
		_editTableHeadersBtn.setToolTipText("Edit Table Header Values");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		_tablePanel.add(_editTableHeadersBtn, gbc);

		JLabel emptyLabel = new JLabel("");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		// A blank, full-width first row on the panel itself; selectionPanel is added on the next
		// row at the end of this method.
		add(emptyLabel, gbc);

		// These card names must match the strings displayManualTablePanel shows.
		_tableCardPanel.add(_simpleTablePanel,"simpleTablePanel");
		_tableCardPanel.add(_complexTablePanel,"complexTablePanel");

		JLabel gvLabel = new JLabel("Table Global Variable:");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		selectionPanel.add(gvLabel, gbc);

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.001D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		selectionPanel.add(_selectedTableGvCombo, gbc);

		// Description
		JLabel descLabel = new JLabel("Description:");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		selectionPanel.add(descLabel, gbc);

		// setModified is overridden to do nothing, so the description field's own modified
		// notifications are dropped; the field is also made read-only when a variable is filled.
		_descriptionTextField = new RmaJDescriptionField() {
			@Override
			public void setModified(boolean isModified) {
			}
		};

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		selectionPanel.add(_descriptionTextField, gbc);

		// Radio buttons sit between the description row and the card panel they switch.
		addRadioButtons(selectionPanel); // these control the card panel currently on display
		// Card names must match those used in handleRadioButtons.
		_cardPanel.add(_tablePanel,"ShowTablePanel");
		_cardPanel.add(_dssFilePanel,"ShowDSSPanel");

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0D;
		gbc.weighty = 0.001D;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5000;
		selectionPanel.add(_cardPanel, gbc);

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = .001D;
		gbc.weighty = .001D;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		this.add(selectionPanel, gbc);
	}

	private void addManualEntry() {
		GridBagConstraints gbc = new GridBagConstraints();

		_manualEntryTable = new RmaJTable() {

			@Override
			public Color getCellBackground(int row, int col) {
				Color color = super.getCellBackground(row, col);
				if (!isEditable()) {
					color = _cardPanel.getBackground();
				}
				return color;
			}

			@Override
			public boolean isCellEditable(int row, int col) {
				if (_tgv != null && _tgv.isSeasonalData() && row == 0 && col == 0) {
					String strVal = (String) getValueAt(row, col);
					if ("01Jan".equalsIgnoreCase(strVal)) {
						return false;
					}
				}
				
				if (_tableNameComboBox.getSelectedItem() == null) {
					return false;
				}
				
				return true;
			}
		};
		_manualEntryTable.setTableHeader(new GroupableTableHeader(_manualEntryTable.getColumnModel()));

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0001;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;

		_simpleTablePanel.add(_manualEntryTable.getScrollPane(), gbc);

	}

	private void addRadioButtons(JPanel selectionPanel) {
		GridBagConstraints gbc = new GridBagConstraints();

		_dssRadioButton = new RmaJRadioButton("DSS");
		_manualRadioButton = new RmaJRadioButton("Manual Entry");

		_radioButtonGroup = new ButtonGroup();

		_radioButtonGroup.add(_dssRadioButton);
		_radioButtonGroup.add(_manualRadioButton);

		// DSS starts selected; fillPanel(TableGlobalVariable) later reselects from the stored
		// record.
		ButtonModel selectedModel = _dssRadioButton.getModel();
		_radioButtonGroup.setSelected(selectedModel, true);

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5005;
		selectionPanel.add(_manualRadioButton, gbc);

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5005;
		selectionPanel.add(_dssRadioButton, gbc);

	}

	/**
	 * Saves this panel to the alternative.
	 *
	 * @param alt
	 *            RSS Alternative to save data to
	 */
	@Override
	public boolean savePanel(RssAlt alt) {
		// A null alternative falls back to the one from the last fillPanel. Save errors are shown
		// in a dialog and yield false. The modified flag is cleared whether or not the save
		// succeeded.
		boolean ret = false;

		if (alt == null) {
			alt = _alternative;
		}

		// Commits the cell being edited so its value is part of the container that is saved.
		_manualEntryTable.commitEdit(true);

		if (alt != null) {
			Object tgv = _selectedTableGvCombo.getSelectedItem();
			if (tgv instanceof TableGlobalVariable table) {
				try {
					ret = saveTableGv(table);
				} catch (NoManualTableSelectedException | IllegalArgumentException e) {
					JOptionPane.showMessageDialog(this, e.getMessage(),"Save Failed", JOptionPane.ERROR_MESSAGE);
					ret = false;
				}
			}
			setModified(false);
		}

		return ret;
	}

	boolean saveTableGv(TableGlobalVariable tgv) throws NoManualTableSelectedException, IllegalArgumentException {
		// Save Alt-specific global variable data
		AltTableGlobalData gvd = (AltTableGlobalData) _dataset.getGlobalVariableData(tgv.getIndex(), tgv.getType());
		if (gvd == null) {
			gvd = (AltTableGlobalData) _dataset.createGVRecord(GlobalVariableType.TABLE, tgv.getIndex());
		}

		// set the DSS filename and pathname regardless of use manual
		setDssFilePath(tgv, gvd);

		// Stores the chosen source on the variable itself; the DSS branch then defers entirely to
		// the DSS panel, passing the panel's own alternative.
		tgv.setIsDSS(_dssRadioButton.isSelected());

		boolean ret = false;
		if (_manualRadioButton.isSelected()) {
			ret = saveManual(tgv, gvd);
		} else {
			ret = _dssFilePanel.savePanel(_alternative);
		}

		return ret;
	}

	private boolean saveManual(TableGlobalVariable tgv,	AltTableGlobalData gvd) throws NoManualTableSelectedException, IllegalArgumentException {
		// Throws NoManualTableSelectedException if no table name is selected. It builds the
		// container for the current table type and rejects one with zero rows. An unsupported
		// table type yields a null container, which passes that check.
		if (_tableNameComboBox.getSelectedItem() == null){
			throw new NoManualTableSelectedException();
		}
		if (gvd == null) {
			gvd = (AltTableGlobalData) _dataset.createGVRecord(GlobalVariableType.TABLE, tgv.getIndex());
		}
		PairedDataContainer data = getPairedData();
		if (data != null && data.numberOrdinates == 0){
			throw new IllegalArgumentException("At least 1 row of data is required to save table");
		}
		if (gvd != null) {	
			gvd.setPairedData(data);
			gvd.setPairedData(getPairedData());
			setDssFilePath(tgv, gvd);
			gvd.setDescription(_descriptionTextField.getText().trim());
			
			String tablesFile = _system.getGlobalVariableTablesFile();
			
			// Starts from the pathname set by setDssFilePath and replaces B with the table name
			// and F with the table type's string form. For a table "Wet" the B part becomes "Wet"
			// while the C part from tableValuesKey is kept.
			DSSPathname pathname = new DSSPathname(gvd.getDSSPathname());
			Object o = _tableNameComboBox.getSelectedItem();
			if (o instanceof GlobalVariableTableRef) {
				pathname.setBPart(((GlobalVariableTableRef)o).getName());
				pathname.setFPart(_tgv.getTableType().toString());
				// The table name is also stored as the record's value, which fillPanel later
				// matches case-insensitively to reselect the table.
				gvd.setValue(((GlobalVariableTableRef)o).getName());
			}
			// The container is pointed at that record in the system's tables file and the record
			// is marked non-DSS before the data set writes it out.
			gvd.getPairedData().fullName = pathname.getPathname();
			gvd.getPairedData().fileName = tablesFile;
			gvd.setIsDss(false);
		}
		
		return _dataset.saveManager();
	}

	protected void setDssFilePath(TableGlobalVariable tgv, AltTableGlobalData gvd) {
		// Builds the pathname as B = variable name, C = the key from
		// GlobalVariableUtils.tableValuesKey, and F = alternative name, a hyphen, then the variant
		// name (for example "Base-V1"). It requires _alternative, so fillPanel(NamedType) must
		// have run.
		DSSPathname pathname = new DSSPathname();
		gvd.setDSSFilename(_system.getGlobalVariableTablesFile());
		pathname.setBPart(tgv.getName());
		pathname.setCPart(GlobalVariableUtils.tableValuesKey(tgv));
		pathname.setFPart(_alternative.getName() + "-" + getTSVariant().getName());
		gvd.setName(tgv.getName());
		gvd.setDSSPathname(pathname.getPathname());
	}

	/**
	 * Sets the associated RMA System.
	 *
	 * @param system
	 *            RMA System
	 */
	@Override
	public void setSystem(RssSystem system) {
		_system = system;
		// The DSS panel needs the system too, for its own file handling.
		_dssFilePanel.setSystem(system);
	}

	/**
	 * Clears all data from this panel.
	 */
	@Override
	public void clearPanel() {
		// Blanks the _colCount header names before clearing the rows; the structure-change event
		// comes first so the header updates before the data does.
		RmaTableModel model = (RmaTableModel) _manualEntryTable.getModel();
		String[] columnNames = new String[_colCount];
		for (int c = 0; c < _colCount; ++c) {
			columnNames[c] = "";
		}
		model.setColumnNames(columnNames);
		model.fireTableStructureChanged();
		model.clearAll();
		model.fireTableDataChanged();
		_dssFilePanel.clearPanel();
	}

	/**
	 * Fills the panel with data from the alternative.
	 *
	 * @param type
	 */
	@Override
	public void fillPanel(NamedType type) {
		// Ignores anything that is not an RssAlt, and an alternative without a system, leaving the
		// previous state in place.
		if (!(type instanceof RssAlt)) {
			return;
		}
		_alternative = (RssAlt) type;

		RssSystem system = _alternative.getSystem();
		if (system == null) {
			return;
		}
		setSystem(system);
		_dataset = getGlobalVariableDataSet(_alternative);

		// Lists the system's input global variables of type TABLE; each entry is cast to
		// TableGlobalVariable.
		RmaListModel<TableGlobalVariable> tgvModel = new RmaListModel<TableGlobalVariable>();
		List<TableGlobalVariable> l = system.getInputGlobalVariables(GlobalVariableType.TABLE).stream()
				.map(TableGlobalVariable.class::cast).collect(Collectors.toList());
		tgvModel.addAll(l);

		_selectedTableGvCombo.setModel(tgvModel);
		_dssFilePanel.fillPanel(type);
		setModified(false);
	}

	/**
	 * Writes the DSS flag onto the selected variable immediately, not only on save. It retitles
	 * the border and shows the matching card, with the DSS panel enabled only in DSS mode. It
	 * always refreshes the manual table's enabled state and commits any pending edit.
	 */
	private void handleRadioButtons() {
		Object o = _selectedTableGvCombo.getSelectedItem();

		if (o instanceof TableGlobalVariable) {
			TableGlobalVariable tgv = (TableGlobalVariable) o;
			tgv.setIsDSS(_dssRadioButton.isSelected());

			if (_dssRadioButton.isSelected()) {
				TitledBorder b = (TitledBorder) _cardPanel.getBorder();
				String tName = "DSS";
				b.setTitle(tName);
				// show the DSSPanel
				_dssFilePanel.setEnabled(true);
				CardLayout layout = (CardLayout) _cardPanel.getLayout();
				layout.show(_cardPanel, "ShowDSSPanel");

			} else {
				TitledBorder b = (TitledBorder) _cardPanel.getBorder();
				String tName = "Manual Entry";
				b.setTitle(tName);
				_dssFilePanel.setEnabled(false);
				// show the Manual
				CardLayout layout = (CardLayout) _cardPanel.getLayout();
				layout.show(_cardPanel, "ShowTablePanel");

			}
			_cardPanel.repaint();
			_dssFilePanel.repaint();
			_dssFilePanel.revalidate();

		}

		handleEnablingManualTable();
		_manualEntryTable.commitEdit(true);
		_manualEntryTable.repaint();
	}

	private PairedDataContainer getPairedData() {
		// Requires _tgv. Two-variable tables come from the complex panel, report and simple lookup
		// tables from the grid, and any other type returns null.
		switch (_tgv.getTableType()) {
		case TWOVARIABLELOOKUP:
			return getComplexPairedData();
		case REPORT:
		case SIMPLELOOKUPTABLE:
			return getSimplePairedData();
		default:
			break;
		}
		return null;
	}

	private PairedDataContainer getComplexPairedData() {
		return _complexTablePanel.savePanel();
	}

	private PairedDataContainer getSimplePairedData() {
		_manualEntryTable.commitEdit(true);
		// Date or seasonal data in a seasonal model is stored through a SeasonalRecord and checked
		// for date order, which can throw IllegalArgumentException.
		if (isDateData(_tgv) && _manualEntryTable.getModel() instanceof SeasonalRecordTableModel) {
			SeasonalRecord sr = new SeasonalRecord();
			sr.setUnitSystem(ClientApp.Workspace().getUnitSystem());
			SeasonalRecordTableModel model = (SeasonalRecordTableModel) _manualEntryTable.getModel();
			model.storeData(sr);
			checkIfMonotonicallyIncreasingDates(sr);
			return saveToPairedData(sr);
		}
		PairedDataContainer data = new PairedDataContainer();
		// Numeric path: rows come from findNumberValidRows and curves are the columns after the
		// first. With 3 columns and 4 filled rows this gives 4 ordinates, 2 curves and a 2-by-4 y
		// array, x from column 0 and curve k from column k+1.
		data.numberOrdinates = findNumberValidRows();
		data.numberCurves = _manualEntryTable.getColumnCount() - 1;
		double[] x = new double[data.numberOrdinates];
		for (int i = 0; i < data.numberOrdinates; ++i) {
			x[i] = RMAIO.parseDouble(_manualEntryTable.getValueAt(i, 0));
		}
		data.xOrdinates = x;
		String xUnits = _manualEntryTable.getColumnLabel(0);
		// An "<Undefined>" column label leaves xunits unset rather than storing that text.
		if (!"<Undefined>".equals(xUnits)) {
			data.xunits = xUnits;
		}

		int numCurves = (_manualEntryTable.getColumnCount() - 1);
		if (numCurves < 0) {
			return null;
		}
		double[][] y = new double[numCurves][data.numberOrdinates];
		int k = 0;
		for (int i = 1; i < _manualEntryTable.getColumnCount(); ++i) {
			double[] yVal = new double[data.numberOrdinates];
			for (int j = 0; j < yVal.length; ++j) {
				yVal[j] = RMAIO.parseDouble(_manualEntryTable.getValueAt(j, i));
			}
			if (k < y.length) {
				y[k] = yVal;
			}
			++k;
		}

		data.yOrdinates = y;
		if (_tgv != null) {
			// saveLabels resets numberCurves from the model's column count and attaches labels and
			// units from the dependent variables.
			saveLabels(_tgv, data);
		}

		return data;
	}

	/**
	 * Returns quietly on a null or empty record. It throws if any time is earlier than the one
	 * before it, or if any time falls more than one year after the first time's year. With a first
	 * date in 1900, a 1901 date passes and a 1902 date (1902-1900=2) throws; equal consecutive
	 * times are allowed.
	 */
	private void checkIfMonotonicallyIncreasingDates(SeasonalRecord sr) {
		if (sr == null || sr.getTimeArray() == null || sr.getTimeArray().length <= 0) {
			return;
		}

		int[] times = sr.getTimeArray();
		int prev = times[0];
		HecTime check = new HecTime();
		HecTime curr = new HecTime();
		check.set(prev);
		for (int i = 1; i < times.length; i++) {
			curr.set(times[i]);
			if (prev > times[i] || (curr.year() - check.year() > 1)) {
				throw new IllegalArgumentException("Dates must be monotonically increasing");
			}
			prev = times[i];
		}
	}

	private void saveLabels(TableGlobalVariable tgv, PairedDataContainer data) {
		// One label slot per model column after the first. The loop fills one slot per dependent
		// variable, so there must be at least one dependent (get(0) below) and no more dependents
		// than slots.
		data.labels = new String[_manualEntryTable.getModel().getColumnCount()-1];
		data.labelsUsed = true;
		data.numberCurves = data.labels.length;
		List<NameValuePair<String>> dependents = tgv.getDependentList();
		data.units = new String[dependents.size()];
		data.yunits = dependents.get(0).getValue();
		for (int i = 0; i < dependents.size(); i++) {
			String name = dependents.get(i).getName();
			String units = dependents.get(i).getValue();
			data.labels[i] = name != null ? name : "";
			data.units[i] = units != null ? units : "";
		}
	}

	private PairedDataContainer saveToPairedData(SeasonalRecord sr) {
		// Labels are written first. The seasonal record's integer times become the x ordinates and
		// its values the single curve, and the record's interpolation type becomes the container's
		// transform type.
		PairedDataContainer data = new PairedDataContainer();
		saveLabels(_tgv, data);
		String xUnits = _manualEntryTable.getColumnLabel(0);
		if (!"<Undefined>".equals(xUnits)) {
			data.xunits = xUnits;
		}
		int[] times = sr.getTimeArray();
		double[] data2 = sr.getDataArray();
		data.xOrdinates = new double[times.length];
		data.numberOrdinates = times.length;
		data.transformType = sr.getInterpolationType();
		for (int i = 0; i < times.length; ++i) {
			data.xOrdinates[i] = times[i];
		}

		data.yOrdinates = new double[1][data2.length];

		System.arraycopy(data2, 0, data.yOrdinates[0], 0, data2.length);

		return data;
	}

	private int findNumberValidRows() {
		// Counts rows from the top until column 1 parses as undefined, so rows after the first gap
		// are not saved. For example, rows 0 and 1 filled, row 2 blank and row 3 filled gives 2. A
		// table with no columns gives 0.
		int count = 0;
		if (_manualEntryTable.getColumnCount() == 0) {
			return count;
		}
		for (int i = 0; i < _manualEntryTable.getNumRows(); ++i) {
			double val = RMAIO.parseDouble(_manualEntryTable.getValueAt(i, 1));
			if (RMAConst.isUndefinedValue(val)) {
				break;
			}
			++count;
		}
		return count;
	}

	/**
	 * Fills the panel with data from the table global variable.
	 *
	 * @param tgv
	 */
	public void fillPanel(final TableGlobalVariable tgv) {
		if (tgv == null) {
			return;
		}

		// Modified events are suppressed during the fill and re-enabled in the finally block; the
		// OK/Apply buttons are re-enabled in case a previous variable disabled them.
		setIgnoreModifiedEvents(true);
		this.setEnabled(true);
		_parent.setOkApplyButtonsEnabled(true);
		try {
			GlobalVariableData gvData = _dataset.getGlobalVariableData(tgv.getIndex(),tgv.getType());
			if (gvData == null) {
				// A variable with no record yet gets a new TABLE record marked non-DSS, so it
				// opens in manual-entry mode.
				gvData = _dataset.createGVRecord(GlobalVariableType.TABLE, tgv.getIndex());
				((AltTableGlobalData) gvData).setIsDss(false);
			}
			
			if (gvData instanceof AltTableGlobalData altTable) {
				// Reads the stored paired record only when the record has both a value (the table
				// name) and a DSS pathname.
				if (gvData.getValue() != null && altTable.getDSSPathname() != null && !altTable.getDSSPathname().isEmpty()) {
					altTable.readPairedDataRecord(gvData.getValue());
				}

				if (!altTable.isDSS() && altTable.getValue() != null && !altTable.getValue().isEmpty()) {
					// Preselects the stored table name in the combo's current model; the model is
					// rebuilt below and matched again.
					Vector<GlobalVariableTableRef> refs = ((RmaListModel<GlobalVariableTableRef>) _tableNameComboBox.getModel()).getVector();
					refs.stream().
						filter(r -> (r.toString().equalsIgnoreCase(altTable.getValue()))).
						findFirst().ifPresent(item -> _tableNameComboBox.setSelectedItem(item));
				}
				
				tgv.setGlobalVariableData(gvData);
				
				// _tgv is set before any selection change so that the handlers they trigger
				// already see the new variable.
				_tgv = tgv;
				_ignoreSelection = true;
				_selectedTableGvCombo.setSelectedItem(tgv);
				(altTable.isDSS() ? _dssRadioButton : _manualRadioButton).setSelected(true);
				RmaListModel<GlobalVariableTableRef> model = new RmaListModel<>();
				List<GlobalVariableTableRef> l = buildTableComboValues(_system, _dataset, tgv);
				model.addAll(l);
				_tableNameComboBox.setModel(model);
				l.stream().
					filter(r -> (r.toString().equalsIgnoreCase(altTable.getValue()))).
					findFirst().ifPresent(item -> _tableNameComboBox.setSelectedItem(item));
				
				_ignoreSelection=false;
				_dssFilePanel.fillPanel(tgv);
				
				
				// Clearing the group and then clicking the button fires its action listener, so
				// the card and border follow the stored mode even if that button was already
				// selected.
				_radioButtonGroup.clearSelection();
				if (altTable.isDSS()) {
					_dssRadioButton.doClick(0);
				}else {
					_manualRadioButton.doClick(0);
				}
				
				// Manual tables show no DSS selection.
				if (!altTable.isDSS()) {
					_dssFilePanel.clearPanel();
				}
				handleRadioButtons();

				displayManualTablePanel(tgv);
				// Every variable opens read-only until Allow Edits is checked.
				_allowEditsCheckbox.setSelected(false);
				allowEditsAction();
				handleEnablingManualTable();

				_descriptionTextField.setText(tgv.getDescription());
				_descriptionTextField.setEditable(false);
				
				repaint();
			}
		}finally {
			// Clearing the modified flags is deferred so it runs after events already queued while
			// filling, which would otherwise mark the panel modified again.
			SwingUtilities.invokeLater(() -> {
				setModified(false);
				if (_parent != null) {
					_parent.setModified(false);
				}
				
			});
			setIgnoreModifiedEvents(false);
		}
	}
	
	void handleEnablingManualTable() {
		// With no table name selected, the complex headers are blanked and the grid is reset to
		// two empty columns of 10 rows. Both tables are enabled only with a selection and Allow
		// Edits checked. The header button follows the checkbox alone, and the checkbox is usable
		// only with a selection.
		boolean selected = _tableNameComboBox.getSelectedIndex() >= 0;
		if (!selected) {
			_complexTablePanel.setDataTableDependentHeader("");
			_complexTablePanel.setDataTableIndependentHeader("");
			_complexTablePanel.setHeaderTableHeader("");
			_complexTablePanel.clear();
			_manualEntryTable.setModel( new RmaTableModel(new String[] {"",""}));
			_manualEntryTable.appendRows(10);
		}
		boolean selEdits = _allowEditsCheckbox.isSelected();
		_complexTablePanel.setEnabled(selected && selEdits);
		_simpleTablePanel.setEnabled(selected && selEdits);
		_editTableHeadersBtn.setEnabled(selEdits);
		_allowEditsCheckbox.setEnabled(selected);
	}

	private void fillManualTable(final TableGlobalVariable tgv, AltTableGlobalData gvData) {
		// Does nothing unless a table reference is selected, then fills and configures the editor
		// that matches the table type.
		Object o = _tableNameComboBox.getSelectedItem();
		if (!(o instanceof GlobalVariableTableRef)) {
			return;
		}
		if (tgv.getTableType() == TableType.TWOVARIABLELOOKUP) {
			fillComplexManualEntryTable(getPairedDataContainer((GlobalVariableTableRef) o), tgv);
			configureComplexManualEntryTable(tgv);

		} else {
			PairedDataContainer data = getPairedDataContainer((GlobalVariableTableRef) o);
			if (isDateData(tgv)) {
				
				SeasonalRecord rec = new SeasonalRecord();
				rec.setUnitSystem(ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem());
				if (data != null) {
					double[] tms = data.getXOridnates();
					double[] values = data.getYOridnates()[0];
					// Seasonal data whose first time is undefined is given a January 1 start. A
					// single point, for example times [undefined] and values [5.0], becomes two
					// points with values [5.0, 5.0], or zeros if there were no values. The first
					// two times are then both set to 01Jan1900 0000.
					if (tgv.isSeasonalData() && tms.length > 0 && RMAConst.isUndefinedValue(tms[0])) {
						if (tms.length == 1) {
							double[] temps = new double[2];
							double[] tempVals = new double[2];
							if (values.length > 0) {
								tempVals[0] = values[0];
								tempVals[1] = values[0];
							}
							tms = temps;
							values = tempVals;
						}
						tms[0] = new HecTime("01Jan1900 0000").value();
						tms[1] = new HecTime("01Jan1900 0000").value();
					}
					
					// Times are truncated to int for the SeasonalRecord.
					int[] times = new int[tms.length];
					for (int i = 0; i < times.length; i++) {
						times[i] = (int) tms[i];
					}
					rec.setArrays(times, values);
				}
				TableModel model = _manualEntryTable.getModel();
				// Reuses an existing seasonal model and installs one only when the grid currently
				// holds another model type.
				if (!(model instanceof SeasonalRecordTableModel)) {
					model = new SeasonalRecordTableModel();
					_manualEntryTable.setModel(model);
				}
				((SeasonalRecordTableModel) model).setSeasonalRecord(rec, "");
				configureSimpleManualEntryTable(tgv);

			} else {
				fillSimpleManualEntryTable(getPairedDataContainer((GlobalVariableTableRef) o));
				configureSimpleManualEntryTable(tgv);
			}
		}
	}

	public PairedDataContainer getPairedDataContainer(GlobalVariableTableRef ref) {
		PairedDataContainer data = null;
		try {
			// Returns null unless manual entry is selected, a reference is given and a variable is
			// displayed. The reference value is the file and its label is the record path, and a
			// blank path also gives null.
			if (!_manualRadioButton.isSelected() || ref == null || _tgv == null){
				return data;
			}
			String table = ref.getLabel();
			String file = ref.getValue();
			if (file != null && !table.isEmpty()) {
				DSSIdentifier id = new DSSIdentifier(file, table);
				data = _dataset.getDSSFileManager().readPairedDataContainer(id);
				// A container with no curves is treated as no data, so callers fall back to an
				// empty table.
				if (data != null && data.numberCurves == 0) {
					data = null;
				}
			} else {
				return null;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return data;
	}

	private void displayManualTablePanel(TableGlobalVariable tgv) {
		CardLayout layout = (CardLayout) _tableCardPanel.getLayout();
		// Two-variable tables show the complex card and the header-edit button; the other types
		// show the grid and hide the button.
		if (tgv.getTableType() == TableType.TWOVARIABLELOOKUP) {
			layout.show(_tableCardPanel, "complexTablePanel");
			_editTableHeadersBtn.setEnabled(_tableCardPanel.isEnabled());
			_editTableHeadersBtn.setVisible(true);
		} else {
			layout.show(_tableCardPanel, "simpleTablePanel");
			_editTableHeadersBtn.setVisible(false);
		}
		((RmaTableModel)_manualEntryTable.getModel()).fireTableDataChanged();
	}

	private void configureSimpleManualEntryTable(TableGlobalVariable tgv) {
		// Headers are the independent variables followed by the dependent ones. With no
		// independent variable a notice is scheduled that disables the panel. Parameter ids come
		// from parsing each unit string, and -2 marks an unknown one.
		List<NameValuePair<String>> independentVars = tgv.getIndependentList();
		if (independentVars.isEmpty()) {
			EventQueue.invokeLater( () -> noParametersDefinedAction(tgv));
		}
		List<NameValuePair<String>> dependentVars = tgv.getDependentList();
		List<String> headers = new ArrayList<String>();

		headers.addAll(getListHeaders(independentVars));
		headers.addAll(getListHeaders(dependentVars));
		_colCount = headers.size();
		List<String> paramNames = independentVars.stream().map(NameValuePair::getValue).collect(Collectors.toList());
		paramNames.addAll(dependentVars.stream().map(NameValuePair::getValue).collect(Collectors.toList()));

		List<Integer> paramIds = paramNames.stream().map(AltGlobalTablePanel::parseParameterId).collect(Collectors.toList());

		int[] ids = paramIds.stream().mapToInt(Integer::intValue).toArray();
		
		_manualEntryTable.setNumColumns(headers.size());
		// Guarantees at least 10 rows for entry without trimming rows already present.
		if (_manualEntryTable.getRowCount() < 10) {
			_manualEntryTable.setNumRows(10);
		}
		Dimension dim = _manualEntryTable.getPreferredScrollableViewportSize();
		dim.setSize(dim.width - 5, 10 * _manualEntryTable.getRowHeight());
		int startCol = 0;
		RmaTableModel model = (RmaTableModel) _manualEntryTable.getModel();
		model.setUnitSystem(ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem());
		model.setColumnNames(getStringArray(headers));
		model.fireTableStructureChanged();

		TableColumnModel cModel = _manualEntryTable.getColumnModel();
		// Nothing more to configure when the model ends up with no columns.
		if (cModel.getColumnCount() <= 0) {
			return;
		}
		GroupableTableHeader header = (GroupableTableHeader) _manualEntryTable.getTableHeader();
		ColumnGroup independentColGroup = new ColumnGroup(new UnitsHeaderRenderer(), "Independent");

		ColumnGroup dependentColGroup = new ColumnGroup(new UnitsHeaderRenderer(), "Dependent");

		TableType tableType = tgv.getTableType();
		TableColumn indepCol1 = cModel.getColumn(0);
		indepCol1.setHeaderRenderer(new UnitsHeaderRenderer());
		TableColumn dep1Col1 = cModel.getColumnCount() > 1 ? cModel.getColumn(1) : null;
		// Expects a column after the first for every dependent variable.
		for (int i = 0; i < dependentVars.size(); i++) {
			cModel.getColumn(i + 1).setHeaderRenderer(new UnitsHeaderRenderer());
		}

		switch (tableType) {
		// Simple lookup groups only the first two columns; report groups the first column as
		// independent and every dependent column after it.
		case SIMPLELOOKUPTABLE:
			independentColGroup.add(indepCol1);
			if (dep1Col1 != null) {
				dependentColGroup.add(dep1Col1);
			}
			break;
		case REPORT:
			independentColGroup.add(indepCol1);
			for (int i = 0; i < dependentVars.size(); i++) {
				dependentColGroup.add(cModel.getColumn(i + 1));
			}

			break;
		case TWOVARIABLELOOKUP:
			// Two-variable layout: columns 0 and 1 go in the Independent group and column 2 in the
			// Dependent group; the local names are reused for these columns.
			indepCol1 = cModel.getColumn(0);
			independentColGroup.add(indepCol1);
			dep1Col1 = cModel.getColumn(1);
			indepCol1 = cModel.getColumn(2);
			independentColGroup.add(dep1Col1);
			dependentColGroup.add(indepCol1);
			break;
		default:
			break;
		}

		header.addColumnGroup(independentColGroup);
		header.addColumnGroup(dependentColGroup);

		// Date data gets a "DDMMM" date editor in column 0, so number editors start at column 1.
		if (isDateData(tgv)) {
			startCol = 1;
			_manualEntryTable.setDateCellEditor(0, "DDMMM");
		}

		for (int i = startCol; i < _manualEntryTable.getColumnCount(); i++) {
			_manualEntryTable.setDoubleCellEditor(i);
		}
		_manualEntryTable.setColumnParameters(ids);

	}

	private boolean isDateData(TableGlobalVariable tgv) {
		// Returns false when there are no independent variables, even for seasonal data. Otherwise
		// it is true when the variable is seasonal or its first independent unit is exactly
		// "Date".
		List<NameValuePair<String>> independentVars = tgv.getIndependentList();

		List<String> rawUnits = independentVars.stream().map(NameValuePair::getValue).collect(Collectors.toList());
		if (rawUnits == null || rawUnits.isEmpty()) {
			return false;
		}
		if (tgv.isSeasonalData() || "Date".equals(rawUnits.get(0))) {
			return true;
		}
		return false;
	}

	private void fillComplexManualEntryTable(PairedDataContainer container, TableGlobalVariable tgv) {

		List<NameValuePair<String>> independentVars = tgv.getIndependentList();
		// Ids stay -1 when the matching variable is absent; parseParameterId gives -2 for
		// unrecognised names.
		int headerParamId = -1;
		int dataParamId = -1;
		int dependantParamId = -1;
		if (!independentVars.isEmpty()) {
			headerParamId  = parseParameterId(independentVars.get(0).getValue());
		}
		
		if (independentVars.size() > 1) {
			dataParamId = parseParameterId(independentVars.get(1).getValue());
		} 

		List<NameValuePair<String>> dependentVars = tgv.getDependentList();

		if (!dependentVars.isEmpty()) {
			dependantParamId = parseParameterId(dependentVars.get(0).getValue());
		}
		// Seasonal tables edit their headers as dates. Otherwise the button is titled after the
		// first independent variable, and its component name is later passed to the header dialog.
		if (tgv.isSeasonalData()) {
			_editTableHeadersBtn.setText("Edit Dates...");
		}else if (!independentVars.isEmpty()) {
			_editTableHeadersBtn.setText("Edit " + independentVars.get(0).getName() + " Values...");
			_editTableHeadersBtn.setName(independentVars.get(0).getName());
		}
		_complexTablePanel.setIsSeasonal(tgv.isSeasonalData());
		_complexTablePanel.fillPanel(container, headerParamId, dataParamId, dependantParamId);
	}
	
	private void configureComplexManualEntryTable(TableGlobalVariable tgv) {
		// Each header text and parameter id comes from getHeaderText. A missing first independent
		// variable schedules the no-parameters notice instead.
		List<NameValuePair<String>> independentVars = tgv.getIndependentList();
		if (!independentVars.isEmpty()) {
			NameValuePair<String> item = independentVars.get(0);
			int[] id = new int[1];
			id[0] = -1; //initialize to undefined
			String headerText = getHeaderText(item,id);
			_complexTablePanel.setHeaderTableHeader(headerText);
			_complexTablePanel.setHeaderTableParamId(id[0]);
		}else {
			EventQueue.invokeLater( () -> noParametersDefinedAction(tgv));
		}
		
		if (independentVars.size() > 1) {
			NameValuePair<String> item = independentVars.get(1);
			int[] id = new int[1];
			id[0] = -1; //initialize to undefined
			String headerText = getHeaderText(item,id);
			_complexTablePanel.setDataTableIndependentHeader(headerText);
			_complexTablePanel.setDataTableIndependentParamId(id[0]);
		}
		
		List<NameValuePair<String>> dependentVars = tgv.getDependentList();

		if (!dependentVars.isEmpty()) {
			NameValuePair<String> item = dependentVars.get(0);
			int[] id = new int[1];
			id[0] = -1; //initialize to undefined
			String headerText = getHeaderText(item,id);
			_complexTablePanel.setDataTableDependentHeader(headerText);
			_complexTablePanel.setDataTableDependentParamId(id[0]);
		}
	}

	private void noParametersDefinedAction(TableGlobalVariable tgv) {
		// Disables this panel and the dialog's OK/Apply buttons and clears the dialog's modified
		// flag, so a table with no parameters cannot be saved from here.
		JOptionPane.showMessageDialog(this,"No Parameters defined for Table "+tgv.getName(),"No Parameters",JOptionPane.INFORMATION_MESSAGE);
		_parent.setOkApplyButtonsEnabled(false);
		this.setEnabled(false);
		_parent.setModified(false);
	}

	private String getHeaderText(NameValuePair<String> item, int[] id) {
		// Examples for a name "Flow": unit "Seasonal Date" gives "Flow (Season Start Day)", unit
		// "Date" gives "Flow (Date)", and both leave id at -1. An unrecognised unit "xyz" sets id
		// to -2 and gives "Flow (xyz)". A recognised parameter sets its id and gives "Flow (%S)".
		String text;
		String header = item.getName();
		String unit = item.getValue();
		if ("Seasonal Date".equals(unit)) {
			text = header.concat(" (Season Start Day)");
		} else if ("Date".equals(unit)) {
			text = header.concat(" (Date)");
		} else {
			id[0] = parseParameterId(unit);
			if (id[0] == -2) {
				text = header.concat(" (" + unit + ")");
			} else {
				text = header.concat(" (%S)");
			}
		}
		return text;
	}
	
	/**
	 * Parse the parameter based on the name
	 * @param paramName
	 * @return the parameter ID.
	 * If the parameter is unknown -2 is returned.
	 */
	private static int parseParameterId(String paramName) {
		// An unrecognised name makes the Parameter constructor throw
		// DataSetIllegalArgumentException, which maps to -2.
		try {
			Parameter p = new Parameter(paramName);
			return p.getParameterId();

		} catch (DataSetIllegalArgumentException e) {
			return -2;
		}
	}

	private List<String> getListHeaders(List<NameValuePair<String>> parameters) {
		List<String> list = new ArrayList<>();
		for (NameValuePair<String> item : parameters) {
			NameValuePair<String> tmp = item;
			// Null entries are turned into a blank name/unit pair so each position still gets a
			// header.
			if (tmp == null) {
				tmp = new NameValuePair<String>("","");
			}
			int[] id = new int[1];
			id[0] = -1; //initialize to undefined
			String headerText = getHeaderText(tmp,id);

			list.add(headerText);
		}
		return list;
	}

	private void fillSimpleManualEntryTable(PairedDataContainer container) {
		// Clears old cells first. An empty or missing container leaves the grid blank, except that
		// seasonal data puts "01Jan" in the first cell, which isCellEditable then locks.
		_manualEntryTable.deleteCells();
		
		if (container == null || container.numberOrdinates == 0) {
			// table exists but didn't fill it
			if (_tgv.isSeasonalData()) {
				_manualEntryTable.setValueAt("01Jan", 0, 0);
			}
			
			return;
		}

		double[] xOrdinates = container.xOrdinates;
		double[][] yOrdinates = container.yOrdinates;

		for (int i = 0; i < xOrdinates.length; ++i) {
			Vector<Object> rowData = new Vector<Object>();
			// Negative infinity is shown as an empty cell; each row holds the x value and then one
			// value from each curve at that index.
			if (xOrdinates[i] == Double.NEGATIVE_INFINITY) {
				rowData.add("");
			} else {
				rowData.add(xOrdinates[i]);
			}
			for (int j = 0; j < yOrdinates.length; ++j) {
				if (yOrdinates[j][i] == Double.NEGATIVE_INFINITY) {
					rowData.add("");
				} else {
					rowData.add(yOrdinates[j][i]);
				}
			}
			_manualEntryTable.appendRow(rowData);
		}
		_manualEntryTable.commitEdit(true);
	}

	private String[] getStringArray(List<String> list) {
		String[] retval = new String[list.size()];
		for (int i = 0; i < list.size(); ++i) {
			retval[i] = list.get(i);
		}
		return retval;
	}

	@Override
	public String getTabname() {
		return "Table";
	}

	@Override
	public boolean savePanel(NamedType alternative) {
		if (alternative instanceof RssAlt altrntv) {
			return savePanel(altrntv);
		}
		return true;
	}

	TableGlobalVariable getSelectedTableGv() {
		return _tgv;
	}

	String getDescription() {
		return _descriptionTextField.getText();
	}

	void updateColWidths() {
		_complexTablePanel.updateColumnWidths();
	}

	DSSListSelector getSelector() {
		return _dssFilePanel.getSelector();
	}

	void editTableHeadersAction() {
		// Acts only while the two-variable panel is visible: seasonal tables edit their season
		// dates, other tables their header values.
		if (!_complexTablePanel.isVisible() ) {
			return;
		}
		if (_tgv.isSeasonalData()) {
			editSeasonalDates();
		}else {
			editTableHeaders();
		}

	}

	private void editTableHeaders() {

		// With no header values yet, the dialog starts with a single 0. The window holding the
		// panel is cast to Dialog, so the panel must be hosted in one.
		double[] values = this._complexTablePanel.getHeaderValues();
		if (values == null || values.length == 0) {
			values = new double[] {0D};
		}
		Window window = SwingUtilities.windowForComponent(_cardPanel);
		EditTableHeadersJDialog dlg = new EditTableHeadersJDialog((Dialog)window, true, _editTableHeadersBtn.getName());
		dlg.setAllowsUndefinedValues(true);
		int interpType = this._complexTablePanel.getTimeInterpolation();

		dlg.setLocationRelativeTo(window);

		dlg.fillForm(values, interpType,_complexTablePanel.getHeaderParameterId());
		dlg.setInterpolationVisible(false);

		dlg.setVisible(true);
		// Cancel leaves the table unchanged; otherwise the new values and their indices replace
		// the headers and the panel is marked modified.
		if (dlg.isCanceled()) {
			return;
		}

		double[] newValues = dlg.getValues();
		int[] indices = dlg.getIndices();

		_complexTablePanel.resetHeaderValues(newValues,indices);
		_complexTablePanel.setTimeInterpolation(dlg.getInterpolationType());
		setModified(true);
	}

	protected void editSeasonalDates() {
		int[] times = _complexTablePanel.getTimes();
		// With no times yet, the dialog starts from the single value 1440. Row insertion is
		// disabled, and the results are applied only when the dialog is not cancelled.
		if (times == null || times.length == 0) {
			times = new int[] {1440};
		}
		Window window = SwingUtilities.windowForComponent(_cardPanel);
		SeasonalVariationJDialog dlg = new SeasonalVariationJDialog((Dialog)window, true);
		dlg.setAllowsRowInsert(false);
		int interpType = this._complexTablePanel.getTimeInterpolation();

		dlg.setLocationRelativeTo(window);

		dlg.fillForm(times, interpType);
		dlg.setInterpolationVisible(false);

		dlg.setVisible(true);
		if (dlg.isCanceled()) {
			return;
		}

		int[] newTimes = dlg.getDateTimes();
		int[] indices = dlg.getIndices();
		
		_complexTablePanel.resetTimes(newTimes,indices);
		_complexTablePanel.setTimeInterpolation(dlg.getInterpolationType());
		setModified(true);
	}
}
