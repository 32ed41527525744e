/*
 * Shows one row for each input global variable of an alternative's system, lets the user edit
 * values, and writes them back into the alternative's global variable data set on save. fillPanel
 * sets the system and loads the data set. It then records whether the data set lacks records for
 * some variables and marks records whose variable is gone, and fillTable builds the rows and
 * per-row editors. Scalar edits pass through setScalarValue, which checks them against the
 * system's limits and records an invalid state that savePanel checks before writing. Table and
 * external variables get a button that opens a table dialog or a plugin location chooser. _system,
 * _alternative and _dataset are shared by all of this, so fillPanel must run before editing or
 * saving.
 */
package hec.rss.client.globalvariable;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.SimulationPeriod;
import hec.externalplugin.ExternalDataPlugin;
import hec.externalplugin.ExternalDataPluginManager;
import hec.externalplugin.ExternalDataType;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.lang.NamedType;
import hec.rss.client.AbstractAlternativeEditor;
import hec.rss.client.AltTimeSeriesPanel;
import hec.rss.client.AlternativeEditor;
import hec.rss.model.DaysOfWeek;
import hec.rss.model.GVDataSet;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.model.globalvariable.AltExternalGlobalData;
import hec.rss.model.globalvariable.AltTableGlobalData;
import hec.rss.model.globalvariable.BaseGlobalVariable;
import hec.rss.model.globalvariable.ExternalGlobalVariable;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableData;
import hec.rss.model.globalvariable.GlobalVariableType;
import hec.rss.model.globalvariable.GlobalVariableUtils;
import hec.rss.model.globalvariable.MonthsOfYear;
import hec.rss.model.globalvariable.ScalarDataType;
import hec.rss.model.globalvariable.ScalarGlobalVariable;
import hec.rss.model.globalvariable.StringGlobalVariable;
import hec.rss.model.globalvariable.TableGlobalVariable;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import mil.army.usace.hec.rmi.client.RmiFileChooserField;

import org.apache.commons.lang3.time.DateUtils;

import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJTable;
import rma.swing.table.ComboBoxRenderer;
import rma.swing.table.RmaCellEditor;
import rma.swing.table.RmaTableModelInterface;
import rma.swing.table.RowCellEditor;
import rma.swing.table.RowCellRenderer;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Global variable alternative panel
 */
public class AltGlobalVariablePanel extends AbstractGlobalVariablePanel {
	private final static FluentLogger logger = FluentLogger.forEnclosingClass();
	static final String[] dayNames = DaysOfWeek.DAYS;
	static final String[] monthNames = MonthsOfYear.MONTHS;
	/**
	 * editor - the alternative editor 
	 */	
	private final AlternativeEditor _editor;

	/**
	 * the tabbed pane owner of this panel
	 */
	private final AltGlobalVarPanel _parentPanel;

	/**
	 * the global variables table
	 */
	RmaJTable _gvTable;
	/**
	 * One button instance serves as the editor for every table-variable row. getCellEditor
	 * relabels it before each edit, and its listener acts on whatever row is selected.
	 */
	final JButton _editTableButton = new RmaJButton();
	/**
	 * Shared in the same way as the table button, but for external (plugin) variable rows.
	 */
	final JButton _editPluginButton = new RmaJButton();
	/**
	 * Replaced only through setSystem, which clears the table rows when the system instance
	 * changes.
	 */
	RssSystem _system;
	/**
	 * the alternative this panel belongs to
	 * 
	 */
	RssAlt _alternative;
	/**
	 * new location flag
	 */
	private boolean _hasNewLocation;
	/**
	 * the global variable data from the alternative
	 */
	GVDataSet _dataset;
	/**
	 * Set true only while setScalarValue writes to the table, so that those writes reach the base
	 * table instead of re-entering validation.
	 */
	boolean _ignoreScalarSet;
	/**
	 * Becomes true when a scalar entry fails validation and false when a later entry passes or is
	 * cleared. savePanel reads it and resets it.
	 */
	private boolean _invalidState;
	/**
	 * Message shown by savePanel for the last rejected scalar entry. It is null after a valid or
	 * empty entry.
	 */
	private String _invalidCellMsg;
	/**
	 * Reset by fillTable. It is set when a stored value cannot be shown: a boolean that is not
	 * true/false, an undefined integer or double, or a scalar not in its selection list. It is
	 * read through hasMissingValue.
	 */
	private boolean _missingValue;

	/**
	 * The full constructor
	 *
	 * @param editor the module editor
	 * @param parent - the parent tabbed pane 
	 */
	public AltGlobalVariablePanel(AlternativeEditor editor, AltGlobalVarPanel parent) {
		// buildControls creates _gvTable before addListeners hooks the two field-initialized
		// buttons. The panel shows no rows until fillPanel runs.
		super(new GridBagLayout());
		_editor = editor;
		_parentPanel = parent;
		buildControls();
		addListeners();
	}

	/**
	 * Builds panel controls
	 */
	protected void buildControls() {
		// Column 0 holds the GlobalVariable object itself, and other methods read it back and cast
		// it. Column 1 is the type label, column 2 the value and column 3 the edit-button label.
		String[] columns = {"Variable", "Data Type", "Value", "Edit"};
		_gvTable = new RmaJTable(this, columns) {
			@Override
			public boolean isCellEditable(int row, int column) {
				// Cells are editable only for the default time-series variant, compared by
				// reference. For any other variant every cell is read-only.
				if (AltGlobalVariablePanel.this.getTSVariant() != AltTimeSeriesPanel.defaultVariant) {
					return false;
				}
				boolean isEdit = false;
				Object obj = getValueAt(row, 0);
				if (obj instanceof GlobalVariable) {
					GlobalVariable var = (GlobalVariable) obj;
					// fillTable skips time-series variables, so this only guards rows added some
					// other way.
					if (var.getType() == GlobalVariableType.TIME_SERIES) {
						return false;
					}
					// Columns 0 and 1 stay read-only. Column 2 is open to all but external
					// variables, and column 3 only to table and external variables.
					if (column == 2) {
						isEdit = isValueColumnEditable(var);
					} else if (column == 3) {
						isEdit = isEditColumnEditable(var);
					}
				}
				return isEdit;
			}

			@Override
			public void setValueAt(Object obj, int row, int col) {
				// Non-null values on scalar rows are diverted to setScalarValue for validation.
				// Its own writes set _ignoreScalarSet, so they take the super path here and do not
				// loop.
				if (obj != null) {
					Object gvObj = getValueAt(row, 0);
					if (!_ignoreScalarSet && gvObj instanceof ScalarGlobalVariable) {
						setScalarValue(obj, row, col);
					} else {
						super.setValueAt(obj, row, col);
					}
				} else {
					super.setValueAt(obj, row, col);
				}
			}

			@Override
			public TableCellEditor getCellEditor(int row, int column) {
				// For column 3 this returns a new RmaCellEditor around the shared button. The
				// button's label is the column 2 value, or the variable name when that cell is
				// empty.
				Object obj = _gvTable.getValueAt(row, 0);
				if (column == 3 && obj instanceof TableGlobalVariable) {
					Object rval = _gvTable.getValueAt(row, 2);
					if (rval == null) {
						rval = ((TableGlobalVariable) obj).getName();
					}
					_editTableButton.setText(rval.toString());
					return new RmaCellEditor(_editTableButton);
				} else if (column == 3 && obj instanceof ExternalGlobalVariable) {
					Object rval = _gvTable.getValueAt(row, 2);
					if (rval == null) {
						rval = ((ExternalGlobalVariable) obj).getName();
					}
					_editPluginButton.setText(rval.toString());
					return new RmaCellEditor(_editPluginButton);
				}
				return super.getCellEditor(row, column);
			}

			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				// A new ButtonRenderer is created on every call for button cells. All other cells
				// use the table's normal renderer.
				Object obj = _gvTable.getValueAt(row, 0);
				if (column == 3 && (obj instanceof TableGlobalVariable || obj instanceof ExternalGlobalVariable)) {
					return new ButtonRenderer();
				}
				return super.getCellRenderer(row, column);
			}

			@Override
			public String getToolTipText(MouseEvent event) {
				// For the value column of a table variable, DSS data shows its file relative to
				// the alternative, and a GlobalVariableTableRef shows its file relative to the
				// system. A file-path string shows its stored absolute path. Every other case with
				// a data record falls through to the description and data-location flag. The
				// default tooltip is used only outside the cells or when no record exists.
				Point p = event.getPoint();
				int row = _gvTable.rowAtPoint(p);
				int col = _gvTable.columnAtPoint(p);
				if (row >= 0 && col >= 0) {
					Object obj = _gvTable.getValueAt(row, 0);
					if (obj instanceof GlobalVariable) {
						GlobalVariable var = (GlobalVariable) obj;
						GlobalVariableData data = _dataset.getGlobalVariableData(var.getIndex(), var.getType());
						if (data != null) {
							if (col == 2) {
								if (data instanceof AltTableGlobalData) {
									Object cell = _gvTable.getValueAt(row, 2);
									if (((AltTableGlobalData) data).isDSS()) {
										String filename = _alternative.getRelativePath(data.getDSSFilename());
										return "<html><b>DSS File: </b>" + filename + "<br><b>DSS Path: </b>" + data.getDSSPathname() + "</html>";
									}
									if (cell instanceof GlobalVariableTableRef) {
										String name = ((GlobalVariableTableRef) cell).getLabel();
										String filename = ((GlobalVariableTableRef) cell).getValue();
										filename = _system.getRelativePath(filename);
										return "<html><b>DSS File: </b>" + filename + "<br><b>DSS Path: </b>" + name + "</html>";
									}

								}
								else if (var instanceof StringGlobalVariable && ((StringGlobalVariable) var).isFilePath()) {
									String absFilePath = data.getValue();
									if (absFilePath != null) {
										return "<html><b>Path: </b>" + absFilePath + "</html>";
									}
								}
							}
							String desc = var.getDescription();
							String html = "<html>";
							// Blank descriptions are left out, so the tooltip may show only the
							// data-location flag.
							if (!desc.trim().isEmpty()) {
								html += "Description: " + desc + "<br>";
							}
							html += "Is Data Location: " + var.getIsDataLocation() + "</html>";
							return html;
						}
					}
				}
				return super.getToolTipText(event);
			}

			// Draws the edit button disabled whenever the cell is not editable, for example under
			// a non-default variant.
			class ButtonRenderer extends JButton implements TableCellRenderer {

				ButtonRenderer() {
					super();
				}

				@Override
				public Component getTableCellRendererComponent(JTable table,
						Object value, boolean isSelected, boolean hasFocus,
						int row, int column) {

					boolean editable = table.isCellEditable(row, column);
					// Unselected cells get the table's foreground. Selected cells keep whatever
					// foreground the button last had.
					if (!isSelected) {
						this.setForeground(table.getForeground());
					}
					setEnabled(editable);
					setText(value != null ? value.toString() : "");
					return this;
				}
			}
		};
		_gvTable.setRowHeight(_gvTable.getRowHeight() + 5);
		// The table's scroll pane fills the whole panel in both directions and takes all extra
		// space.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		// Values are right aligned. setFileChooserField later switches this whole column to left
		// alignment once any file-path row exists.
		_gvTable.setHorizontalAlignment(SwingConstants.RIGHT, 2);
		add(_gvTable.getScrollPane(), gbc);
	}

	/**
	 * Finds the system's scalar variable with the same index and a case-insensitive name match. If
	 * none is found, nothing is written and the edit is dropped. An empty entry clears the cell
	 * and counts as valid. A valid entry is stored as text and marks the panel modified. An
	 * invalid one reopens the cell and records a message of the form "<type label> Global Variable
	 * <variable> has an invalid entry". Only TIME values are still written when invalid.
	 */
	final void setScalarValue(Object obj, int row, int col) {
		ScalarGlobalVariable var = (ScalarGlobalVariable) _gvTable.getValueAt(row, 0);
		ScalarGlobalVariable baseVar = null;
		if (var != null) {
			baseVar = (ScalarGlobalVariable) _system.getInputGlobalVariables(GlobalVariableType.SCALAR)
					.stream()
					.filter(v -> {
						if (v.getIndex() == var.getIndex() && v.getName().equalsIgnoreCase(var.getName())) {
							return true;
						}
						return false;
					})
					.findFirst().orElse(null);
		}
		if (baseVar != null) {
			// Limit strings are converted by getScalarObject into the type the validator compares
			// against. Empty limits become null.
			Object minObj = getScalarObject(baseVar.getMinLimitAsString(), baseVar.getDataType());
			Object maxObj = getScalarObject(baseVar.getMaxLimitAsString(), baseVar.getDataType());
			ScalarDataType dataType = baseVar.getDataType();
			boolean min = baseVar.isMinSelected();
			boolean max = baseVar.isMaxSelected();
			try {
				_ignoreScalarSet = true;
				if (obj == null || obj.toString().isEmpty()) {
					_gvTable.setValueAt("", row, col);
					setModified(true);
					_invalidState = false;
					_invalidCellMsg = null;
				} else {
					ScalarVariableValidator validator = new ScalarVariableValidator(_editor, obj.toString(), minObj, maxObj, dataType, min, max);
					if (validator.validate()) {
						_invalidCellMsg = null;
						_invalidState = false;
						_gvTable.setValueAt(obj.toString(), row, col);
						setModified(true);
					} else {
						if (dataType == ScalarDataType.TIME) {
							_gvTable.setValueAt(obj.toString(), row, col);
						}
						// The cell is reopened later on the event thread, after the current edit
						// has finished.
						EventQueue.invokeLater(() -> {
							_gvTable.editCellAt(row, col);
						});
						_invalidState = true;
						_invalidCellMsg = _gvTable.getValueAt(row, 1) + " Global Variable " + _gvTable.getValueAt(row, 0) + " has an invalid entry";
					}
				}
			} finally {
				// The flag is reset in finally so that an exception from the validator cannot
				// leave later scalar edits bypassing validation.
				_ignoreScalarSet = false;
			}
		}
	}

	/**
	 * Converts a limit string into a comparable object. Date-time becomes HecTime. TIME, day,
	 * month and integer become an int via RMAIO.parseInt, and double becomes a double. DATE and
	 * seasonal date use LocalDate.parse, which expects ISO-8601 text and throws otherwise. BOOLEAN
	 * and empty input give null.
	 */
	private Object getScalarObject(String value, ScalarDataType dataType) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		switch (dataType) {
			case DATEANDTIME:
				return new HecTime(value);
			case BOOLEAN:
				return null;
			case TIME:
			case DAYOFWEEK:
			case MONTHOFYEAR:
			case INTEGER:
				return RMAIO.parseInt(value);
			case DATE:
			case SEASONAL_DATE:
				return LocalDate.parse(value);
			case DOUBLE:
				return RMAIO.parseDouble(value);
		}
		return null;
	}

	/**
	 * Only table and external variables have a button in column 3.
	 */
	final boolean isEditColumnEditable(GlobalVariable gv) {
		if (gv instanceof TableGlobalVariable) {
			return true;
		} else if (gv instanceof ExternalGlobalVariable) {
			return true;
		}
		return false;
	}

	/**
	 * External variable values are not typed into the cell. They are chosen through the plugin in
	 * editPluginGv.
	 */
	final boolean isValueColumnEditable(GlobalVariable gv) {
		if (gv instanceof ExternalGlobalVariable) {
			return false;
		}
		return true;
	}

	/**
	 * Acts on the selected row and resolves the variable by the text of column 0. It creates an
	 * EXTERNAL record when none exists. The plugin is then asked for a new location, starting from
	 * the current one. A null result, such as a cancel, leaves the record unchanged. A missing
	 * plugin definition shows an error and stops.
	 */
	private void editPluginGv() {
		int row = _gvTable.getSelectedRow();
		Object gvName = _gvTable.getValueAt(row, 0);
		if (gvName != null) {
			GlobalVariable gv = _system.getGlobalVariable(gvName.toString());
			GlobalVariableData data = _dataset.getGlobalVariableData(gv.getIndex(), gv.getType());
			if (data == null) {
				data = _dataset.createGVRecord(GlobalVariableType.EXTERNAL, gv.getIndex());
			}
			if (gv instanceof ExternalGlobalVariable && data instanceof AltExternalGlobalData) {
				ExternalGlobalVariable extGv = (ExternalGlobalVariable) gv;
				AltExternalGlobalData altExt = (AltExternalGlobalData) data;
				ExternalDataType type = extGv.getExternalDataDefinition();
				if (type == null) {
					JOptionPane.showMessageDialog(this, "No plugin source definition found", "Failed To Load Plugin Data", JOptionPane.ERROR_MESSAGE);
					return;
				}
				ExternalDataPlugin p = ExternalDataPluginManager.getExternalDataPlugin(type.getPluginName());
				hec.externalplugin.ExternalDataLocation location = p.selectSourceAndDataLocation(type, altExt.getExternalDataLocation());
				if (location != null)
					altExt.setExternalDataLocation(location);
			}
		}
	}

	/**
	 * Copies the row's column 2 value into the data record before opening the dialog. The text
	 * "<External DSS File>" (any case) marks the record as DSS, and an empty cell clears the value
	 * and the DSS flag. The dialog is created once per panel with the current variant. On first
	 * use it is filled twice, then refilled and shown for the clicked table on every click.
	 */
	private void editTableGv() {
		int row = _gvTable.getSelectedRow();
		Object gvName = _gvTable.getValueAt(row, 0);
		Object gvValue = _gvTable.getValueAt(row, 2);
		if (gvName != null) {
			GlobalVariable gv = _system.getGlobalVariable(gvName.toString());
			GlobalVariableData data = _dataset.getGlobalVariableData(gv.getIndex(), gv.getType());
			if (data == null) {
				data = _dataset.createGVRecord(GlobalVariableType.TABLE, gv.getIndex());
			}
			if (gvValue != null) {
				((AltTableGlobalData) data).setIsDss("<External DSS File>".equalsIgnoreCase(gvValue.toString()));
				data.setValue(gvValue.toString());
			} else {
				((AltTableGlobalData) data).setIsDss(false);
				data.setValue(null);
			}
			if (gv instanceof TableGlobalVariable) {
				TableGlobalVariable table = (TableGlobalVariable) gv;
				((BaseGlobalVariable) table).setGlobalVariableData(data);
				if (_tableGlobalVariableDlg == null) {
					_tableGlobalVariableDlg = new EditTableGlobalVariableDlg(_editor, _alternative, getTSVariant(), true);
					_tableGlobalVariableDlg.fillPanel(table);
				}
				fillTableEditor(table);
			}
		}
	}
	/**
	 * Edit table dialog
	 */
	private EditTableGlobalVariableDlg _tableGlobalVariableDlg;

	/**
	 * Each button click edits the row that is currently selected in the table.
	 */
	protected void addListeners() {
		_editTableButton.addActionListener(e -> editTableGv());

		_editPluginButton.addActionListener(e -> editPluginGv());
	}

	/**
	 * The tab name
	 *
	 * @return the variant name, or "Global Variables" when there is no variant
	 */
	@Override
	public String getTabname() {
		return getTSVariant() != null ? getTSVariant().getName() : "Global Variables";
	}

	/**
	 * Sets the global variable system
	 * @param system 
	 */
	public void setSystem(RssSystem system) {
		// The rows are cleared only when a different system instance arrives. Passing the same
		// system keeps the existing rows.
		if (system != _system) {
			_gvTable.clearSelection();
			_gvTable.deleteCells();
			_system = system;
		}
	}

	/**
	 * Fills this panel for the supplied alternative
	 *
	 * @param namedObj - the NamedObject input this panel represents
	 */
	public void fillPanel(NamedType namedObj) {
		// Anything other than an RssAlt disables the panel. With no system, the alternative is
		// stored but the old rows remain. checkNewLocation must run before fillTable, because
		// fillTable creates records for variables that have none, and the missing records are what
		// checkNewLocation detects.
		if (!(namedObj instanceof RssAlt)) {
			setEnabled(false);
			return;
		}
		_alternative = (RssAlt) namedObj;
		_hasNewLocation = false;
		RssSystem system = _alternative.getSystem();
		if (system == null) {
			return;
		}
		setSystem(system);

		GVDataSet dataset = getGlobalVariableDataSet(_alternative);
		checkNewLocation(dataset);

		markDeletedGlobalVariables(dataset);

		fillTable(dataset);
	}

	/**
	 * Marks records whose index and type no longer exist in the system. Records already marked
	 * stay marked, since they are never unmarked here. Each marked record schedules the editor to
	 * be flagged modified on the event thread.
	 */
	private void markDeletedGlobalVariables(GVDataSet dataset) {
		for (GlobalVariableData baseRec : dataset.getGVRecords()) {
			if (!baseRec.isMarkedForDeletion()) {
				boolean isMarkForDelete = !_system.globalVariableExists(baseRec.getIndex(), baseRec.getType());
				baseRec.markForDelete(isMarkForDelete);
			}
			if (baseRec.isMarkedForDeletion()) {
				SwingUtilities.invokeLater(() -> ((AbstractAlternativeEditor) _editor).setModified(true));
			}
		}
	}

	/**
	 * Needs the dialog to exist already. Only editTableGv calls this, after creating it.
	 */
	private void fillTableEditor(TableGlobalVariable table) {
		_tableGlobalVariableDlg.fillPanel(table);
		_tableGlobalVariableDlg.setVisible(true);
	}

	/**
	 * Checks the scalar, string, table and external types, but not time series. _hasNewLocation
	 * becomes true when any of those types has an input variable with no record of the same index.
	 */
	private void checkNewLocation(GVDataSet dataset) {
		List<GlobalVariable> scalarGlobals = _alternative.getSystem().getInputGlobalVariables(GlobalVariableType.SCALAR);
		List<GlobalVariableData> scalarRecords = dataset.getGVRecords(GlobalVariableType.SCALAR);
		List<GlobalVariable> strGlobals = _alternative.getSystem().getInputGlobalVariables(GlobalVariableType.STRING);
		List<GlobalVariableData> strRecords = dataset.getGVRecords(GlobalVariableType.STRING);
		List<GlobalVariable> tableGlobals = _alternative.getSystem().getInputGlobalVariables(GlobalVariableType.TABLE);
		List<GlobalVariableData> tableRecords = dataset.getGVRecords(GlobalVariableType.TABLE);
		List<GlobalVariable> extGlobals = _alternative.getSystem().getInputGlobalVariables(GlobalVariableType.EXTERNAL);
		List<GlobalVariableData> extRecords = dataset.getGVRecords(GlobalVariableType.EXTERNAL);

		_hasNewLocation = !hasMatchingIndexes(scalarGlobals, scalarRecords) || !hasMatchingIndexes(strGlobals, strRecords) || !hasMatchingIndexes(tableGlobals, tableRecords) || !hasMatchingIndexes(extGlobals, extRecords);

	}

	/**
	 * Extra records are allowed, but a variable without a record is not. For example, indexes 1,2
	 * against records 1,3 have equal sizes, yet index 2 is missing, so the result is false. An
	 * empty variable list gives true.
	 */
	private boolean hasMatchingIndexes(List<GlobalVariable> globals, List<GlobalVariableData> records) {
		boolean isMatching = true;
		if (globals.size() > records.size()) {
			isMatching = false;
		}
		if (isMatching) {
			for (GlobalVariable gv : globals) {
				isMatching = records.stream()
						.anyMatch(obj -> {
							if (obj.getIndex() == gv.getIndex()) {
								return true;
							}
							return false;
						});
				if (!isMatching) {
					break;
				}
			}
		}
		return isMatching;
	}

	/**
	 * Fills the table.
	 *
	 * @param dataset - the global variable strings data
	 */
	private void fillTable(GVDataSet dataset) {
		// Rebuilds every row from the system's variable list in its order, skipping time-series
		// and non-input variables. Each variable is matched to a record by index and
		// case-insensitive name. A new record is created when none matches. Records marked for
		// deletion get no row.
		_gvTable.deleteCells();
		_dataset = dataset;
		_missingValue = false;
		List<GlobalVariable> allVars = _system.getGlobalVariableList();
		for (GlobalVariable gv : allVars) {
			Vector vec = new Vector();
			if (gv.getType() == GlobalVariableType.TIME_SERIES) {
				continue;
			}
			if (!gv.isInput()) {
				continue;
			}
			vec.add(gv);
			//-- Find associated dataset data
			GlobalVariableData record = _dataset.getGVRecords()
					.stream()
					.filter(v -> {
						if (v.getIndex() == gv.getIndex() && v.getName().equalsIgnoreCase(gv.getName())) {
							return true;
						}
						return false;
					})
					.findFirst().orElse(null);
			if (record == null) {
				record = _dataset.createGVRecord(gv.getType(), gv.getIndex());
				// New table records are flagged so that they skip reading paired data and their
				// combo box starts with no selection.
				if (record instanceof AltTableGlobalData) {
					((AltTableGlobalData) record).markAsNewData(true);
				}

			}
			if (!record.isMarkedForDeletion()) {
				record.setGlobalVariable(gv);
				record.setName(gv.getName());
				String value = record.getValue();
				// The type label gains a suffix by kind. For tables, a trailing "Table" is
				// dropped, so "A-BTable" becomes "A-B". Scalar values are reformatted by
				// getScalarValue, then blanked by checkScalarSelection when outside the selection
				// list.
				String gvType = gv.getType().toString();
				if (gv.getType() == GlobalVariableType.SCALAR) {
					ScalarGlobalVariable var = (ScalarGlobalVariable) gv;
					gvType = gvType.concat("-").concat(var.getDataType().toString());
					String gvValue = getScalarValue(value, var.getDataType());
					value = checkScalarSelection(gvValue, var);
				} else if (gv instanceof TableGlobalVariable) {
					gvType = gvType.concat("-").concat(((TableGlobalVariable) gv).getTableType().toString());
					// drop the trailing "Table" of the table type name
					if (gvType.endsWith("Table")) {
						gvType = gvType.substring(0, gvType.length() - 5);
					}
				} else if (gv instanceof ExternalGlobalVariable) {
					ExternalDataType dataType = ((ExternalGlobalVariable) gv).getExternalDataDefinition();
					if (dataType != null) {
						gvType = gvType.concat("-").concat(dataType.toString());
					}
				} else if (gv instanceof StringGlobalVariable) {
					StringGlobalVariable var = (StringGlobalVariable) gv;
					if (var.isSelection()) {
						gvType = gvType.concat("-").concat("Selection");
					} else if (var.isFilePath()) {
						gvType = gvType.concat("-").concat("File Path");
					}
				}
				vec.add(gvType);
				// A table record with no DSS path gets the computed pathname and the data set's
				// file. Existing records then read their paired data. Column 2 holds a
				// GlobalVariableTableRef built from the normalized name and the system's tables
				// file.
				if (gv instanceof TableGlobalVariable) {
					if (record.getDSSPathname() == null || record.getDSSPathname().isEmpty()) {
						record.setDSSPathname(getDSSPathname(gv));
						record.setDSSFilename(_dataset.getDSSFilename());
						record.setName(gv.getName());
					}
					if (!((AltTableGlobalData) record).isNewData()) {
						((AltTableGlobalData) record).readPairedDataRecord(record.getValue());
					}
					String name = record.getValue();
					if (name == null) {
						vec.add(null);
					} else {
						name = GlobalVariableUtils.normalizeForDssVersion(name);
						vec.add(new GlobalVariableTableRef(name, GlobalVariableUtils.buildPathname((TableGlobalVariable) gv, name), _system.getGlobalVariableTablesFile()));
					}
					vec.add("Edit "+gv.getName()+"...");
				} else if (gv instanceof ExternalGlobalVariable) {
					vec.add("");
					vec.add("Edit "+gv.getName()+"...");
				} else {
					// File paths are stored absolute but shown relative to the workspace.
					if (gv instanceof StringGlobalVariable && ((StringGlobalVariable) gv).isFilePath()) {
						value = getRelativePath(value);
					}
					vec.add(value);
					vec.add("");
				}
				// Per-row editors are installed after the append, keyed by the new last row index.
				_gvTable.appendRow(vec);
				if (gv instanceof ScalarGlobalVariable) {
					ScalarGlobalVariable baseGv = (ScalarGlobalVariable) gv;
					AltGlobalScalarValueCellFactory.applyCellEditor(baseGv, _gvTable, _gvTable.getRowCount() - 1);
				} else if (gv instanceof StringGlobalVariable) {
					StringGlobalVariable baseGv = (StringGlobalVariable) gv;
					if (baseGv.isSelection()) {
						List<String> list = ((StringGlobalVariable) gv).getSelectionList();
						RmaJComboBox box = _gvTable.setComboBoxRowEditor(_gvTable.getRowCount() - 1, 2, new Vector(list));
						box.setSelectedItem(value);
					} else if (baseGv.isFilePath()) {
						setFileChooserField(_gvTable, _gvTable.getRowCount() - 1, 2);
					}
				} else if (gv instanceof TableGlobalVariable) {
					List<GlobalVariableTableRef> list = buildTableComboValues(_system, _dataset, (TableGlobalVariable) gv);
					// For DSS records the options are replaced by one "<External DSS File>" entry,
					// the record's value is set to it, and the box is disabled. Otherwise the
					// option whose name matches the value ignoring case is selected.
					if (((AltTableGlobalData) record).isDSS()) {
						list.clear();//clearing and disabling combo box for dss global variables
						list.add(new GlobalVariableTableRef("<External DSS File>", null, null));
						record.setValue("<External DSS File>");
					}
					RmaJComboBox box = _gvTable.setComboBoxRowEditor(_gvTable.getRowCount() - 1, 2, new Vector(list));
					String currentValue = record.getValue();
					list.stream()
							.filter(ref -> ref.getName().equalsIgnoreCase(currentValue))
							.findFirst()
							.ifPresent(box::setSelectedItem);
					if (((AltTableGlobalData) record).isNewData()) {
						box.setSelectedIndex(-1);
					}
					if (((AltTableGlobalData)record).isDSS()) {
						box.setEnabled(false);
					}
				}
			}
		}
	}

	/**
	 * Resolves a relative path against the client workspace or simulation period. Any other
	 * workspace type returns the path unchanged. This is the inverse of getRelativePath, used when
	 * saving file-path values.
	 */
	private String getAbsolutePath(String filepath) {
		ManagerProxyListContainer proxy = ((AbstractAlternativeEditor) _editor).getWorkspace();
		if (proxy instanceof ClientWorkspace) {
			return ((ClientWorkspace) proxy).makeAbsolutePath(filepath);
		} else if (proxy instanceof SimulationPeriod) {
			return ((SimulationPeriod) proxy).makeAbsolutePath(filepath);
		}
		return filepath;
	}

	final String getRelativePath(String filepath) {
		ManagerProxyListContainer proxy = ((AbstractAlternativeEditor) _editor).getWorkspace();
		if (proxy instanceof ClientWorkspace) {
			return ((ClientWorkspace) proxy).getRelativePath(filepath);
		} else if (proxy instanceof SimulationPeriod) {
			return ((SimulationPeriod) proxy).getRelativePath(filepath);
		}
		return filepath;
	}

	/**
	 * Installs a one-click file chooser as the editor for a single row of the column. An
	 * out-of-range column returns null. The column's editor and renderer are wrapped in per-row
	 * versions the first time, and later rows are added to those wrappers.
	 */
	private RmiFileChooserField setFileChooserField(RmaJTable table,
			int row, int col) {
		if (col >= table.getColumnModel().getColumnCount() || col < 0) {
			return null;
		}
		TableColumn tableColumn = table.getColumnModel().getColumn(col);
		if (tableColumn == null) {
			return null;
		}

		RmiFileChooserField pathField = new RmiFileChooserField() {
			private String _toolTip = null;

			@Override
			public void setText(String text) {
				// The full text is kept as the tooltip, while the field displays the
				// workspace-relative form.
				_toolTip = text;
				super.setText(getRelativePath(text));
			}

			@Override
			public String getToolTipText(MouseEvent event) {
				if (_toolTip != null) {
					return _toolTip;
				}
				return super.getToolTipText(event);
			}
		};
		pathField.setDefaultPath(ClientApp.Workspace().getWorkspacePath());
		pathField.addMouseListener(table);
		// set the cell editors
		RmaCellEditor cellEditor = new RmaCellEditor(pathField);
		TableCellEditor ce = tableColumn.getCellEditor();
		if (ce instanceof RowCellEditor) {
			((RowCellEditor) ce).add(row, cellEditor);
		} else {
			ce = new RowCellEditor(ce);
			tableColumn.setCellEditor(ce);
			((RowCellEditor) ce).add(row, cellEditor);
			((RowCellEditor) ce).setClickCountToStart(1);
		}
		// set the cell renderers
		ComboBoxRenderer renderer = new ComboBoxRenderer();
		TableCellRenderer tcr = tableColumn.getCellRenderer();
		if (tcr instanceof RowCellRenderer) {
			RowCellRenderer rcr = (RowCellRenderer) tcr;
			rcr.add(row, renderer);
		} else {
			RowCellRenderer rcr = new RowCellRenderer(tcr);
			tableColumn.setCellRenderer(rcr);
			rcr.add(row, renderer);
		}
		cellEditor.setClickCountToStart(1);
		if (table.getModel() instanceof RmaTableModelInterface) {
			((RmaTableModelInterface) table.getModel()).setColumnClass(col, Number.class);
		}
		// This alignment applies to the whole column, not just this row.
		table.setHorizontalAlignment(SwingConstants.LEFT, col);
		return pathField;
	}

	/**
	 * A value not in the selection list, compared exactly and case-sensitively, becomes null and
	 * sets _missingValue. A null value counts as missing unless the list contains null. A null
	 * list leaves the value as it is.
	 */
	private String checkScalarSelection(String value, ScalarGlobalVariable baseGv) {
		if (baseGv.isSelectionList()) {
			List<String> values = baseGv.getSelectionList();
			if (values == null) {
				return value;
			}
			if (!values.contains(value)) {
				_missingValue = true;
				return null;
			}
		}
		return value;
	}

	/**
	 * Normalizes stored text for display. TIME drops colons, so "08:30" becomes "0830". Dates are
	 * reformatted through formatDate, and a parse failure there gives null without setting
	 * _missingValue. Booleans other than true/false, and numbers that parse to the library's
	 * undefined value, become null and set _missingValue.
	 */
	private String getScalarValue(String defaultVal, ScalarDataType dataType) {
		if (defaultVal == null || dataType == null) {
			return defaultVal;
		}
		if (ScalarDataType.TIME == dataType) {
			defaultVal = defaultVal.replace(":", "");
		} else if (ScalarDataType.SEASONAL_DATE == dataType) {
			defaultVal = formatDate(defaultVal, "ddMMM");
		} else if (ScalarDataType.DATE == dataType) {
			defaultVal = formatDate(defaultVal, "ddMMMyyyy");
		} else if (ScalarDataType.DATEANDTIME == dataType) {
			defaultVal = formatDate(defaultVal, "ddMMMyyyy HHmm");
		} else if (ScalarDataType.BOOLEAN == dataType) {
			if (!"true".equalsIgnoreCase(defaultVal) && !"false".equalsIgnoreCase(defaultVal)) {
				defaultVal = null;
				_missingValue = true;
			}
		} else if (ScalarDataType.INTEGER == dataType) {
			if (RMAConst.isUndefinedValue(RMAIO.parseInt(defaultVal))) {
				defaultVal = null;
				_missingValue = true;
			}
		} else if (ScalarDataType.DOUBLE == dataType) {
			if (RMAConst.isUndefinedValue(RMAIO.parseDouble(defaultVal))) {
				defaultVal = null;
				_missingValue = true;
			}
		}

		return defaultVal;
	}

	/**
	 * The value is parsed with the desired pattern first, then with three spelled-out forms, using
	 * the default locale. It is then printed in the desired pattern. On failure a warning is
	 * logged and null is returned.
	 */
	private String formatDate(String value, String desiredFormat) {
		try {
			Date d = DateUtils.parseDate(value, new String[]{desiredFormat,
				"dd MMM yyyy", "dd MMMM yyyy", "dd MMMM yyyy, HH:mm"});
			SimpleDateFormat dateFormat = new SimpleDateFormat(desiredFormat);
			return dateFormat.format(d);
		} catch (Exception e) {
			logger.atWarning().log("Error parsing seasonal date %s. Error:%s", value, e.getMessage());
		}
		return null;
	}

	/**
	 * Saves the data currently in this panel to the currently selected
	 * alternative's data managers.
	 *
	 * @param namedObj - the NamedObject input this panel represents
	 * @return boolean true for success
	 */
	@Override
	public boolean savePanel(NamedType namedObj) {
		// Committing first pushes any open cell edit through setValueAt, so that a pending scalar
		// entry is validated. If the state is invalid, the panel is marked modified again. If the
		// user chooses to fix the entry, the parent tab is selected and false is returned.
		// Otherwise true is returned without writing any rows.
		_gvTable.commitEdit(true);
		if (_invalidState) {
			SwingUtilities.invokeLater(() -> setModified(true));
			_invalidState = false;
			if (_invalidCellMsg != null) {
				int val = JOptionPane.showConfirmDialog(this, _invalidCellMsg + "\n"
						+ "Would you like to fix the entry?", "Invalid Table entry", JOptionPane.YES_NO_OPTION);
				if (val == JOptionPane.YES_OPTION) {
					int pos = _editor.getTabbedPane().indexOfComponent(_parentPanel);
					if (pos >= 0) {
						EventQueue.invokeLater(() -> _editor.getTabbedPane().setSelectedIndex(pos));
					}
					return false;
				}
			}
			return true;
		}
		if (!(namedObj instanceof RssAlt)) {
			return false;
		}
		RssAlt alternative = (RssAlt) namedObj;

		// Each row's column 2 value is written into the data set of the given alternative, looked
		// up by index and type and created when missing. Table references are stored by name and
		// file paths as absolute paths. DSS table records keep their own file and pathname.
		GVDataSet dataset = getGlobalVariableDataSet(alternative);
		try {
			for (int i = 0; i < _gvTable.getRowCount(); i++) {
				Object obj = _gvTable.getValueAt(i, 0);
				if (obj instanceof GlobalVariable) {
					GlobalVariable gv = (GlobalVariable) obj;
					Object gvValue = _gvTable.getValueAt(i, 2);
					GlobalVariableData gvData = dataset.getGlobalVariableData(gv.getIndex(), gv.getType());
					if (gvData == null) {
						gvData = dataset.createGVRecord(gv.getType(), gv.getIndex());
					}
					if (gvValue instanceof GlobalVariableTableRef) {
						gvValue = ((GlobalVariableTableRef) gvValue).getName();
					}
					if (gvData instanceof AltTableGlobalData) {
						((AltTableGlobalData) gvData).markAsNewData(false);
					}
					if (gv instanceof StringGlobalVariable && ((StringGlobalVariable) gv).isFilePath()) {
						gvValue = getAbsolutePath((String) gvValue);
					}
					gvData.setValue(gvValue);
					gvData.setName(gv.getName());
					if (!(gvData instanceof AltTableGlobalData) || !((AltTableGlobalData) gvData).isDSS()) {
						gvData.setDSSFilename(dataset.getDSSFilename());
						gvData.setDSSPathname(getDSSPathname(gv));
					}

					if (gvData instanceof AltTableGlobalData && gvValue != null) {
						((AltTableGlobalData) gvData).readPairedDataRecord(gvValue.toString());
					}
				}
			}
		} catch (RuntimeException ex) {
                        // On a runtime error the data set is not saved, and the caller gets false.
                        logger.atWarning().withCause(ex).log("Save failed");
                        JOptionPane.showMessageDialog(this, "Save failed! See log for details.", "Save Failed", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return dataset.saveManager();
	}

	/**
	 * The B part is the variable name. The C part is set only for tables. The E part is the string
	 * or scalar label, and empty for other kinds. The F part is "<alternative>-<variant>", taken
	 * from the alternative that fillPanel set, so a variant must be present.
	 */
	private String getDSSPathname(GlobalVariable gv) {
		DSSPathname pathname = new DSSPathname();
		String eValue = "";
		if (gv instanceof StringGlobalVariable) {
			eValue = GlobalVariableUtils.stringSelectionLabel((StringGlobalVariable) gv);
		} else if (gv instanceof ScalarGlobalVariable) {
			eValue = GlobalVariableUtils.scalarTypeName((ScalarGlobalVariable) gv);
		}

		if (gv instanceof TableGlobalVariable) {
			pathname.setCPart(GlobalVariableUtils.tableValuesKey((TableGlobalVariable) gv));
		}

		pathname.setEPart(eValue);
		pathname.setBPart(gv.getName());
		pathname.setFPart(_alternative.getName() + "-" + getTSVariant().getName());
		return pathname.toString();
	}

	/**
	 * Result of the last fillPanel's checkNewLocation. It is reset to false at the start of each
	 * fillPanel.
	 */
	public boolean hasNewLocation() {
		return _hasNewLocation;
	}

	public boolean hasMissingValue() {
		return _missingValue;
	}

	/**
	 * Removes the rows only. _dataset, _system and the flags keep their values.
	 */
	public void clearPanel() {
		_gvTable.deleteCells();
	}

	boolean windowClosing() {
		return true;
	}

	/**
	 * Finds rows whose column 0 is this exact instance. For DSS records it installs a single
	 * disabled "<External DSS File>" option. Otherwise it rebuilds the option list and sets the
	 * normalized record value as plain text. Records that are not table data leave the row
	 * untouched.
	 */
	void updateGlobalVariable(TableGlobalVariable var) {
		for (int i = 0; i < _gvTable.getRowCount(); i++) {
			Object obj = _gvTable.getValueAt(i, 0);
			if (obj == var) {
				GlobalVariableData record = _dataset.getGlobalVariableData(var.getIndex(), var.getType());
				if (record instanceof AltTableGlobalData) {
					if (((AltTableGlobalData) record).isDSS()) {
						RmaJComboBox box = _gvTable.setComboBoxRowEditor(i, 2, new Vector(Collections.singletonList("<External DSS File>")));
						_gvTable.setValueAt("<External DSS File>", i, 2);
						box.setEnabled(false);
					} else {
						_gvTable.setComboBoxRowEditor(i, 2, new Vector(buildTableComboValues(_system, _dataset, var)));
						String value = record.getValue();
						value = GlobalVariableUtils.normalizeForDssVersion(value);
						_gvTable.setValueAt(value, i, 2);
					}
				}
			}
		}
	}

	/**
	 * Lets other classes in the package flush an open cell edit into the table.
	 */
	void commitEdit() {
		_gvTable.commitEdit(true);
	}
}
