/*
 * Edits a family of paired-data curves in two tables whose columns line up. A one-row header table
 * labels each curve in columns 1 and up, with a season start date or a number. A data table holds
 * the independent values in column 0 and one dependent curve in each later column. Add, remove and
 * reset operations change both tables at the same column index, then regroup the headers and
 * reassign cell editors. fillPanel loads a PairedDataContainer into a GvPairedValuesExtTableModel
 * and savePanel writes it back, with labels taken from the header row, while updateColumnWidths
 * copies header column widths onto the data columns.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.heclib.util.HecTime;
import hec.io.PairedDataContainer;
import hec.model.PairedValuesExt;
import hec.model.PairedValuesExtTableModel;
import hec.model.SeasonalPairedValues;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaTableModel;
import rma.swing.table.UnitsHeaderRenderer;
import rma.util.IntArray;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Header column i sits above data column i. Column 0 of each table is the fixed label or
 * independent column, and it can never be selected for removal.
 */
public class PairedValuesTablePanel extends EnabledJPanel {

	/**
	 * One-row table: cell (0,0) is a blank corner and cells (0,1..) hold the curve labels that
	 * savePanel stores and getTimes and getHeaderValues parse.
	 */
	HeaderTable _headerTable;
	/**
	 * Data grid: column 0 holds independent values and columns 1..n hold dependent curves. Its
	 * model is replaced by fillPanel and clear.
	 */
	DataTable _dataTable;
	/**
	 * Registered on whatever model the data table currently holds; the "model" property listener
	 * moves it whenever setModel swaps models.
	 */
	TableModelListener _tableListener;
	private ComponentAdapter _componentListener;
	PropertyChangeListener _colWidthListener;
	/**
	 * Set at the start of updateColumnWidths and reset to false only on a later event-queue turn.
	 */
	boolean _updatingColumns = false;

	private JButton _addButton;
	private JButton _removeButton;

	private ColumnGroup _headerCg1;
	private ColumnGroup _headerCg2;
	private ColumnGroup _dataCg1;
	private ColumnGroup _dataCg2;

	JPanel _buttonPanel;
	private AbstractAction _addAction;
	private AbstractAction _removeAction;

	/**
	 * Applied to data column 0 only; _dataTableYParamId is applied to every later data column.
	 */
	private int _dataTableXParamId;
	private int _dataTableYParamId;

	/**
	 * A value of -1 gives header columns 1.. a DDMMM date editor; any other value gives a double
	 * editor. Its default of 0 means double editors until changed.
	 */
	private int _headerTableParamId;

	/**
	 * When true, data column 0 gets a DDMMM date editor on column add/remove, and fillPanel seeds
	 * "01Jan" as the first header label.
	 */
	private boolean _isSeasonal;

	/**
	 * Written to transformType by savePanel. fillPanel overwrites it from the loaded container,
	 * mapping an undefined value to 0.
	 */
	private int _interpType;

	public PairedValuesTablePanel() {
		this.setLayout(new GridBagLayout());
		buildTables();
	}

	/**
	 * Both tables start with the same four columns, named "1" to "4", so their indices match from
	 * the start.
	 */
	private void buildTables() {
		// x y table
		String[] colNames = new String[] { "1", "2", "3", "4" };

		_headerTable = new HeaderTable(this, colNames);
		// Paints the blank corner cell in the panel background so it reads as part of the frame,
		// not as an editable value.
		_headerTable.setCellBackground(0, 0, getBackground());
		_headerTable.setAddRemoveEnabled(false);
		_headerTable.removePopuMenuExportOptions();
		_headerTable.removePopuMenuFillOptions();
		_headerTable.removePopupMenuRowEditingOptions();
		_headerTable.removePopupMenuSumOptions();

		GroupableTableHeader header = (GroupableTableHeader) _headerTable.getTableHeader();
		header.setDrawTableColumnHeaders(false);

		_headerCg1 = new ColumnGroup(" "); //$NON-NLS-1$
		_headerCg2 = new ColumnGroup("Season Start Day"); //$NON-NLS-1$
		_headerCg2.setHeaderRenderer(new UnitsHeaderRenderer());
		_headerTable.setUnitsHeaderRenderer(true);
		// Groups column 0 under a blank heading and columns 1.. under "Season Start Day", which
		// setHeaderTableHeader can rename.
		groupColumnsByHeader(_headerTable, _headerCg1, _headerCg2);

		Vector headerLabels = new Vector<String>(1);
		headerLabels.add(""); //$NON-NLS-1$
		_headerTable.getScrollPane().setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		_headerTable.getScrollPane().setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		_headerTable.setMlHeaderRenderer();
		_headerTable.setRowHeight(_headerTable.getRowHeight() + 5);

		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.weighty = 0.0;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = RmaInsets.INSETS5505;
		// Preferred height is the single-row table height plus one scrollbar height, and width is
		// left to the scroll pane. With weighty 0 this strip keeps that height while the data
		// table below takes the spare space.
		JScrollPane headerScroll = new JScrollPane(_headerTable) {
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width,
						_headerTable.getPreferredSize().height
								+ getHorizontalScrollBar().getPreferredSize().height);
			}
		};
		this.add(headerScroll, gc);
		headerScroll.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// data table
		_tableListener = new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent event) {
				tableHasChanged(event);
			}
		};

		_dataTable = new DataTable(this, colNames);

		// Default group labels; setDataTableIndependentHeader and setDataTableDependentHeader
		// replace them.
		_dataCg1 = new ColumnGroup("Elev"); //$NON-NLS-1$
		_dataCg1.setHeaderRenderer(new UnitsHeaderRenderer());
		_dataCg2 = new ColumnGroup("Flow(cfs)"); //$NON-NLS-1$
		_dataCg2.setHeaderRenderer(new UnitsHeaderRenderer());
		groupColumnsByHeader(_dataTable, _dataCg1, _dataCg2);

		_dataTable.setRowHeight(_dataTable.getRowHeight() + 5);
		_dataTable.setDoubleCellEditor();
		_dataTable.setUnitsHeaderRenderer(true);

		gc.gridx = 0;
		gc.gridy = 1;
		gc.weightx = 1.0;
		// weighty 1 lets the data table absorb all extra vertical space, unlike the header strip
		// above it.
		gc.weighty = 1.0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = RmaInsets.INSETS0505;
		this.add(_dataTable.getScrollPane(), gc);
		_dataTable.getScrollPane().setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		// add/remove button
		buildButtonPanel();

		// table size listeners to keep col widths same
		addListeners();
	}

	/**
	 * Rebuilds the header's two groups from scratch: cg1 gets column 0 and cg2 gets all the rest.
	 * For example, 5 columns give cg1 {0} and cg2 {1,2,3,4}. It must be rerun after any column is
	 * added or removed, or the new column shows under no group.
	 */
	private static void groupColumnsByHeader(RmaJTable table, ColumnGroup cg1, ColumnGroup cg2) {
		GroupableTableHeader header = (GroupableTableHeader) table.getTableHeader();
		header.removeAllColumnGroups();

		TableColumnModel cm = header.getColumnModel();
		cg1.clear();
		cg1.add(cm.getColumn(0));
		header.addColumnGroup(cg1);

		cg2.clear();
		for (int i = 1; i < cm.getColumnCount(); i++) {
			cg2.add(cm.getColumn(i));
		}
		header.addColumnGroup(cg2);
	}

	/**
	 * The two buttons get their actions later in addListeners, so this must run before that
	 * method.
	 */
	private void buildButtonPanel() {
		_buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.weightx = 1.0;
		gc.weighty = 0.0;
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.NONE;
		gc.insets = RmaInsets.INSETS5555;
		this.add(_buttonPanel, gc);

		_addButton = new JButton("Add Column"); //$NON-NLS-1$
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.gridwidth = 1;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.NONE;
		gc.insets = RmaInsets.INSETS5505;
		_buttonPanel.add(_addButton, gc);

		_removeButton = new JButton("Remove Column"); //$NON-NLS-1$
		_removeButton.setEnabled(false);
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.NONE;
		gc.insets = RmaInsets.INSETS5505;
		_buttonPanel.add(_removeButton, gc);
	}

	/**
	 * Must run after buildButtonPanel because it calls setAction on both buttons, which would fail
	 * while they are still null. Width sync is tied to resizing of the header table, its header
	 * and this panel.
	 */
	protected void addListeners() {
		_componentListener = new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Deferred so the widths are read after the resize has been laid out, not
				// mid-event.
				EventQueue.invokeLater(() -> updateColumnWidths());
			}
		};

		_colWidthListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent pce) {
				EventQueue.invokeLater(() -> _updatingColumns = false);
			}

		};

		// Only header-side components and the panel trigger width sync; the data table simply
		// follows the header's widths.
		_headerTable.getTableHeader().addComponentListener(_componentListener);
		_headerTable.addComponentListener(_componentListener);
		this.addComponentListener(_componentListener);

		// Without this, swapping the data model in fillPanel or clear would leave _tableListener
		// on the discarded model and stop tableHasChanged events.
		PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// move the table listener to the new model
				if (evt.getOldValue() instanceof TableModel) {
					((TableModel) evt.getOldValue()).removeTableModelListener(_tableListener);
				}
				if (evt.getNewValue() instanceof TableModel) {
					((TableModel) evt.getNewValue()).addTableModelListener(_tableListener);
				}
			}

		};
		_dataTable.addPropertyChangeListener("model", propertyChangeListener);
		// The property listener only sees later swaps, so the initial model is registered
		// directly.
		_dataTable.getModel().addTableModelListener(_tableListener);

		_headerTable.setColumnWidths();

		_addAction = new AbstractAction("Add Column") {
			@Override
			public void actionPerformed(ActionEvent e) {
				addColumnAction();
			}
		};
		_removeAction = new AbstractAction("Remove Column") {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeColumnAction();
			}
		};

		_addButton.setAction(_addAction);
		_removeButton.setAction(_removeAction);

		// Any add, remove, move or selection change in header columns re-evaluates whether Remove
		// Column is allowed; margin (width) changes are ignored.
		_headerTable.getColumnModel().addColumnModelListener(
				new TableColumnModelListener() {

					@Override
					public void columnAdded(TableColumnModelEvent e) {
						tableSelectionChanged();
					}

					@Override
					public void columnRemoved(TableColumnModelEvent e) {
						tableSelectionChanged();

					}

					@Override
					public void columnMoved(TableColumnModelEvent e) {
						tableSelectionChanged();
					}

					@Override
					public void columnMarginChanged(ChangeEvent e) {
					}

					@Override
					public void columnSelectionChanged(ListSelectionEvent e) {
						tableSelectionChanged();
					}

				});
	}

	/**
	 * getSelectedColumn returns -1 with no selection, so both "nothing selected" and column 0
	 * disable removal. Selecting column 2, for example, enables it.
	 */
	final void tableSelectionChanged() {
		int iCol = _headerTable.getSelectedColumn();
		boolean isEnabled = iCol > 0;

		_removeAction.setEnabled(isEnabled);
	}

	/**
	 * Adds a new column to both tables
	 */
	final void addColumnAction() {
		// The header table is extended first, and the new data column takes its index from the
		// data table's column count.
		addHeaderTableColumn();
		addDataTableColumn();

		// Deferred so the new columns are laid out before their widths are copied.
		EventQueue.invokeLater(() -> updateColumnWidths());

	}

	/**
	 * A pending cell edit is committed first so its value lands in the model before columns shift.
	 * The new column's model index is the current view count: with 4 columns it gets index 4 and
	 * header "4". It is added to both the column model and the RmaTableModel so view and model
	 * stay the same width.
	 */
	final void addDataTableColumn() {
		_dataTable.commitEdit(true);

		TableColumn column = new TableColumn(_dataTable.getColumnCount());
		String stringVal = String.valueOf(column.getModelIndex());
		column.setHeaderValue(stringVal);
		_dataTable.addColumn(column);
		RmaTableModel rmatm = (RmaTableModel) _dataTable.getModel();
		rmatm.addColumn(stringVal);
		groupColumnsByHeader(_dataTable, _dataCg1, _dataCg2);
		// Seasonal mode reassigns every editor because a newly added column has none yet: dates in
		// column 0 and doubles elsewhere.
		if (_isSeasonal) {
			_dataTable.setDateCellEditor(0, "DDMMM");
			for (int i = 1; i < _dataTable.getColumnCount(); i++) {
				_dataTable.setDoubleCellEditor(i);
			}
		}
		_dataTable.setDoubleCellEditor();
		_dataTable.revalidate();
		((RmaTableModel) _dataTable.getModel()).fireTableDataChanged();
	}

	/**
	 * Batch form used by fixupColumns: appends cols columns, then regroups and resets editors
	 * once. With cols 0 it adds nothing but still regroups and fires a data-changed event.
	 */
	private void addHeaderTableColumn(int cols) {
		_headerTable.commitEdit(true);

		for (int i = 0; i < cols; i++) {
			TableColumn column = new TableColumn(_headerTable.getColumnCount());
			String stringVal = String.valueOf(column.getModelIndex());
			column.setHeaderValue(stringVal);
			_headerTable.addColumn(column);
			RmaTableModel rmatm = (RmaTableModel) _headerTable.getModel();
			rmatm.addColumn(stringVal);
		}
		_headerTable.getTableHeader().revalidate();
		groupColumnsByHeader(_headerTable, _headerCg1, _headerCg2);
		setHeaderColumnEditors();
		_headerTable.revalidate();
		((RmaTableModel) _headerTable.getModel()).fireTableDataChanged();
	}

	/**
	 * Column 0 is the blank corner and keeps whatever editor it has; only label columns 1.. follow
	 * _headerTableParamId.
	 */
	private void setHeaderColumnEditors() {
		for (int i = 1; i < _headerTable.getColumnCount(); i++) {
			if (_headerTableParamId == -1) {
				_headerTable.setDateCellEditor(i, "DDMMM");
			} else {
				_headerTable.setDoubleCellEditor(i);
			}
		}
	}

	/**
	 * Single-column form used by the Add Column action; it numbers the new column from the current
	 * count, as the data table does.
	 */
	final void addHeaderTableColumn() {
		_headerTable.commitEdit(true);

		TableColumn column = new TableColumn(_headerTable.getColumnCount());
		String stringVal = String.valueOf(column.getModelIndex());

		column.setHeaderValue(stringVal);
		_headerTable.addColumn(column);
		_headerTable.getTableHeader().revalidate();
		RmaTableModel rmatm = (RmaTableModel) _headerTable.getModel();
		rmatm.addColumn(stringVal);
		groupColumnsByHeader(_headerTable, _headerCg1, _headerCg2);
		setHeaderColumnEditors();
		_headerTable.revalidate();
		((RmaTableModel) _headerTable.getModel()).fireTableDataChanged();
	}

	/**
	 * Remove selected column
	 */
	final void removeColumnAction() {
		int iCol = _headerTable.getSelectedColumn();
		// Column 0 (the label/independent column) and "no selection" (-1) are both rejected here
		// as well as by the disabled action.
		if (iCol <= 0) {
			return;
		}

		// Removes the same index from both tables, which keeps header column i above data column
		// i.
		removeHeaderTableColumn(iCol);
		removeDataTableColumn(iCol);

		this.revalidate();
		SwingUtilities.invokeLater(() -> updateColumnWidths());
	}

	/**
	 * iCol is used both as the view index into the column model and as the model column index, so
	 * the two orders must match. The column is also dropped from _dataCg2 before regrouping.
	 */
	private void removeDataTableColumn(int iCol) {
		_dataTable.commitEdit(true);

		TableColumn tc = _dataTable.getColumnModel().getColumn(iCol);
		_dataTable.getColumnModel().removeColumn(tc);
		_dataCg2.remove(tc);

		RmaTableModel model = (RmaTableModel) _dataTable.getModel();
		model.removeColumn(iCol);
		groupColumnsByHeader(_dataTable, _dataCg1, _dataCg2);
		if (_isSeasonal) {
			_dataTable.setDateCellEditor(0, "DDMMM");
			for (int i = 1; i < _dataTable.getColumnCount(); i++) {
				_dataTable.setDoubleCellEditor(i);
			}
		}
		_dataTable.setDoubleCellEditor();

		_dataTable.revalidate();
		((RmaTableModel) _dataTable.getModel()).fireTableDataChanged();
	}

	private void removeHeaderTableColumn(int iCol) {
		// An index at or past the column count leaves the header table untouched.
		if (iCol >= _headerTable.getColumnCount()) {
			return;
		}
		_headerTable.commitEdit(true);

		TableColumn tc = _headerTable.getColumnModel().getColumn(iCol);
		_headerTable.getColumnModel().removeColumn(tc);
		_headerCg2.remove(tc);
		RmaTableModel model = (RmaTableModel) _headerTable.getModel();
		model.removeColumn(iCol);
		groupColumnsByHeader(_headerTable, _headerCg1, _headerCg2);
		setHeaderColumnEditors();
		_headerTable.revalidate();
		((RmaTableModel) _headerTable.getModel()).fireTableDataChanged();
	}

	/**
	 * This method must be called to keep the widths of the tables synchronized
	 * regardless of changes in content which may force a change horizontal
	 * scroll bar visibility or move the horizontal scroll bar of the row header
	 */
	public void updateColumnWidths() {
		_updatingColumns = true;

		try {

			TableColumnModel headerColModel = _headerTable.getColumnModel();

			TableColumnModel dataColModel = _dataTable.getColumnModel();

			// TableColumn clamps setWidth and setPreferredWidth to the current minimum, so
			// minimums are dropped to 0 first to let a column shrink.
			for (int iCol = 0; iCol < dataColModel.getColumnCount(); iCol++) {
				dataColModel.getColumn(iCol).setMinWidth(0);
			}

			TableColumnModel cm = _headerTable.getColumnModel();

			int dataCols = dataColModel.getColumnCount();

			// Each data column gets its header column's width as width, preferred, max and min,
			// pinning it. For example, a header column 80 px wide makes min=max=80 on the data
			// column below. Header columns past the data column count are skipped.
			for (int i = 0; i < cm.getColumnCount(); i++) {
				int width = cm.getColumn(i).getWidth();
				if (i < dataCols) {
					dataColModel.getColumn(i).setWidth(width);
					dataColModel.getColumn(i).setPreferredWidth(width);
					dataColModel.getColumn(i).setMaxWidth(width);
					dataColModel.getColumn(i).setMinWidth(width);
				}
			}

		} finally {
			// clear the flag later so the resulting component events are
			// ignored
			EventQueue.invokeLater(() -> _updatingColumns = false);
		}
	}

	/**
	 * Override to be notified of changes to the table Only notified when change
	 * is made to visual table, not table model
	 * 
	 * @param event
	 */
	protected void tableHasChanged(TableModelEvent event) {
		// The default body reads the changed column and discards it; subclasses override this to
		// react.
		event.getColumn();
	}

	/**
	 * Make the panel visible for the add and remove button. Alternative would
	 * be to put this panel in another panel with the add and remove buttons
	 */
	public void setAddRemoveButtonsVisible(boolean visible) {
		// Shows or hides only the add/remove buttons; the actions still work if invoked otherwise.
		_buttonPanel.setVisible(visible);
	}

	/**
	 * @param headerVal
	 *            the header of the header table
	 */
	public void setHeaderTableHeader(String headerVal) {
		_headerCg2.setHeaderValue(headerVal);
	}

	/**
	 * @param paramId
	 *            the parameter id of the header table
	 */
	public void setHeaderTableParamId(int paramId) {
		// Every header column, including column 0, gets the same parameter id. Editors are then
		// recomputed, so passing -1 switches label columns to date editors.
		_headerTableParamId = paramId;
		int[] paramIds = new int[_headerTable.getColumnCount()];
		Arrays.fill(paramIds, paramId);
		_headerTable.setColumnParameters(paramIds);
		setHeaderColumnEditors();
	}

	/**
	 * @param headerVal
	 *            the header of the independent data column
	 */
	public void setDataTableIndependentHeader(String headerVal) {
		_dataCg1.setHeaderValue(headerVal);
	}

	/**
	 * @param paramId
	 *            the parameter id of the independent data column
	 */
	public void setDataTableIndependentParamId(int paramId) {
		// Builds one id per data column: the independent id in column 0 and the stored dependent
		// id after it. For example, 4 columns with x=7 and y=9 give [7,9,9,9]. The ids are pushed
		// to both the table and, when it is a PairedValuesExtTableModel, the model.
		_dataTableXParamId = paramId;
		int[] paramIds = new int[_dataTable.getColumnCount()];
		for (int i = 1; i < paramIds.length; i++) {
			// dependents first
			paramIds[i] = _dataTableYParamId;

		}
		if (paramIds.length > 0) {
			paramIds[0] = paramId; // only need for first column
		}
		_dataTable.setColumnParameters(paramIds);
		if (_dataTable.getModel() instanceof PairedValuesExtTableModel) {
			PairedValuesExtTableModel pevtm = (PairedValuesExtTableModel) _dataTable.getModel();
			pevtm.setColumnParameters(paramIds);
		}
	}

	/**
	 * @param headerVal
	 *            the header of the dependent data columns
	 */
	public void setDataTableDependentHeader(String headerVal) {
		_dataCg2.setHeaderValue(headerVal);
	}

	/**
	 * @param paramId
	 *            the parameter id of the dependent data columns
	 */
	public void setDataTableDependentParamId(int paramId) {
		_dataTableYParamId = paramId;
		// Mirrors setDataTableIndependentParamId: the new dependent id goes in columns 1.. and the
		// stored independent id in column 0.
		int[] paramIds = new int[_dataTable.getColumnCount()];
		for (int i = 1; i < paramIds.length; i++) {
			// dependents first
			paramIds[i] = paramId;
		}
		paramIds[0] = _dataTableXParamId; // only need for first column
		_dataTable.setColumnParameters(paramIds);
		if (_dataTable.getModel() instanceof PairedValuesExtTableModel) {
			PairedValuesExtTableModel pevtm = (PairedValuesExtTableModel) _dataTable.getModel();
			pevtm.setColumnParameters(paramIds);
		}
	}

	public PairedDataContainer savePanel() {

		// Both tables commit pending edits first so typed but unconfirmed values are saved.
		_headerTable.commitEdit(true);
		_dataTable.commitEdit(true);
		PairedDataContainer pdc;
		// Only a PairedValuesExtTableModel can produce data; any other model, such as the plain
		// one installed by clear, makes this return null.
		if (_dataTable.getModel() instanceof PairedValuesExtTableModel) {
			PairedValuesExt pev = new PairedValuesExt();
			pev.setUnitSystem(ClientApp.Workspace().getUnitSystem());
			PairedValuesExtTableModel pevtm = (PairedValuesExtTableModel) _dataTable.getModel();
			// write empty y values as undefined
			pevtm.setSaveEmptyYAsUndefined(true);
			pevtm.storeData(pev);
			pdc = pev.getPairedDataContainer();
			pdc.transformType = _interpType;
			// add in labels
			pdc.labelsUsed = true;
			// One label per curve: header column i becomes labels[i-1], so header columns 1..3
			// fill labels 0..2.
			pdc.labels = new String[pdc.numberCurves];
			if (pdc.labels.length > 0) {
				for (int i = 1; i < _headerTable.getColumnCount(); i++) {
					pdc.labels[i - 1] = (String) _headerTable.getValueAt(0, i);
				}
			}
		} else {
			return null;
		}

		return pdc;
	}

	/**
	 * Builds in two passes. The first installs a blank model sized to the container, with four
	 * rows of NEGATIVE_INFINITY placeholders, and aligns the header table to it. The second, when
	 * pdc is given, loads the real data into a fresh model and realigns. The x, y and z ids are
	 * stored first so both passes and later column edits use them.
	 */
	public void fillPanel(PairedDataContainer pdc, int xId, int yId, int zId) {
		_headerTable.clearAll();
		_dataTable.deleteCells();

		_dataTableXParamId = xId;
		_dataTableYParamId = yId;
		_headerTableParamId = zId;
		// With no container, four blank rows are appended to the current data model before it is
		// replaced below.
		if (pdc == null) {
			_dataTable.appendRow();
			_dataTable.appendRow();
			_dataTable.appendRow();
			_dataTable.appendRow();
		}

		PairedValuesExt pev = new PairedValuesExt();
		pev.setUnitSystem(ClientApp.Workspace().getUnitSystem());

		pev.setParamXId(_dataTableXParamId);
		pev.setParamYId(_dataTableYParamId);
		pev.setParamZId(_headerTableParamId);

		List<Double> blanks = new ArrayList<>();
		// One placeholder per element of pdc.getYOridnates() sets how many dependent columns the
		// blank model gets; with no container there is just one.
		if (pdc != null && pdc.getYOridnates() != null) {
			// setup 1st data col
			for (int i = 0; i < pdc.getYOridnates().length; i++) {
				blanks.add(Double.NEGATIVE_INFINITY);
			}

			_interpType = pdc.transformType;
			if (RMAConst.isUndefinedValue(_interpType)) {
				_interpType = 0;
			}
		} else {
			blanks.add(Double.NEGATIVE_INFINITY);
		}

		pev.addPair(Double.NEGATIVE_INFINITY,
				blanks.stream().mapToDouble(Double::doubleValue).toArray());
		pev.addPair(Double.NEGATIVE_INFINITY,
				blanks.stream().mapToDouble(Double::doubleValue).toArray());
		pev.addPair(Double.NEGATIVE_INFINITY,
				blanks.stream().mapToDouble(Double::doubleValue).toArray());
		pev.addPair(Double.NEGATIVE_INFINITY,
				blanks.stream().mapToDouble(Double::doubleValue).toArray());
		// One header string per curve plus one for the independent column, all blank, except
		// "01Jan" over the first curve in seasonal mode.
		String[] headers = new String[pev.getNumberCurves() + 1];
		Arrays.fill(headers, " ");
		if (_isSeasonal) {
			headers[1] = "01Jan";
		}
		boolean[] align = new boolean[pev.getNumberCurves() + 1];
		Arrays.fill(align, true);

		// starting empty table
		GvPairedValuesExtTableModel gvfmodel = new GvPairedValuesExtTableModel(headers, pev, align);
		_dataTable.setModel(gvfmodel);
		// The header table was cleared above and needs its single row back before labels can be
		// written.
		_headerTable.appendRow(); // need an empty row
		// fix up the table columns etc

		fixupColumns();

		// now replace model with actual data
		if (pdc != null) {
			_interpType = pdc.transformType;
			if (RMAConst.isUndefinedValue(_interpType)) {
				_interpType = 0;
			}

			pev.clearValues();
			// yunits is trimmed before setData reads it.
			pdc.yunits = pdc.yunits.trim();
			pev.setData(pdc);

			// fix up based on model
			GvPairedValuesExtTableModel pevtm = new GvPairedValuesExtTableModel(headers, pev, align);
			_dataTable.setModel(pevtm);
			// fix up heading columns
			fixupColumns();
			// Copies at most one label per header label column; extra labels or extra columns are
			// ignored.
			if (pdc.labelsUsed) {
				for (int i = 0; i < pdc.labels.length && i < _headerTable.getColumnCount() - 1; i++) {
					_headerTable.setValueAt(pdc.labels[i], 0, i + 1);
				}
			}
		} else if (_isSeasonal) {
			// add in default 1st row
			_headerTable.setValueAt("01Jan", 0, 1);
		}

		// adjust size of table based on fixed row count
		_dataTable.getPreferredScrollableViewportSize()
				.setSize(_dataTable.getPreferredScrollableViewportSize().width - 5,
						10 * _dataTable.getRowHeight());

		// Deferred so layout and repaint run after the model swaps and invokeLater width updates
		// queued above.
		resetTablesUI();
	}

	private void resetTablesUI() {
		// Runs on the event thread after the current event, when the new models and columns are in
		// place.
		SwingUtilities.invokeLater(() -> {
			_headerTable.doLayout();
			_dataTable.doLayout();

			_headerTable.revalidate();
			_headerTable.repaint();
			_dataTable.revalidate();
			_dataTable.repaint();
		});
	}

	@Override
	public void setEnabled(boolean value) {
		// Only the data table follows the panel's enabled state; the header table is left as it
		// is.
		super.setEnabled(value);
		_dataTable.setEnabled(value);
	}

	/**
	 *  cleans up column headings and heading table to match
	 */
	private void fixupColumns() {
		TableColumnModel cm = _dataTable.getColumnModel();

		_dataCg1.clear();
		_dataCg1.add(cm.getColumn(0));
		_dataCg2.clear();
		for (int i = 1; i < cm.getColumnCount(); i++) {
			_dataCg2.add(cm.getColumn(i));
		}
		if (_dataTable.getColumnCount() > _headerTable.getColumnCount()) {
			addHeaderTableColumn(_dataTable.getColumnCount() - _headerTable.getColumnCount());
		} else if (_dataTable.getColumnCount() < _headerTable.getColumnCount()) {
			while (_dataTable.getColumnCount() < _headerTable.getColumnCount()) {
				removeHeaderTableColumn(_headerTable.getColumnCount() - 1);
			}
		}
		EventQueue.invokeLater(() -> updateColumnWidths());

	}

	public void clear() {
		// Installs plain RmaTableModel instances: three data columns and two header columns.
		_dataTable.setModel(new RmaTableModel(new String[] { "", "", "" }));
		_dataTable.appendRows(10);
		_headerTable.setModel(new RmaTableModel(new String[] { "", "" }));
		_dataTable.appendRows(10);
	}

	public void commitEdit(boolean commit) {
		_headerTable.commitEdit(commit);
		_dataTable.commitEdit(commit);
	}

	/**
	 * times and timeParams are parallel arrays, and header and data column i+1 hold entry i. A
	 * negative id inserts a new column. A non-negative id normally reuses the existing column; a
	 * jump of more than one from the previous id first removes the skipped ids' columns, at
	 * position i+1. A single entry leaves the tables unchanged.
	 */
	public void resetTimes(int[] times, int[] timeParams) {
		if (times == null || timeParams == null) {
			return;
		}

		// A single entry returns before any column is inserted, removed or relabelled.
		if (times.length == 1) {
			return;
		}

		_dataTable.commitEdit(true);
		// The cast requires fillPanel to have installed a GvPairedValuesExtTableModel.
		GvPairedValuesExtTableModel pevtm = (GvPairedValuesExtTableModel) _dataTable.getModel();

		int lastestTime = -1;
		for (int i = 0; i < timeParams.length; i++) {
			// A negative id inserts without updating lastestTime, so the next jump is measured
			// from the last non-negative id.
			if (timeParams[i] < 0) {
				String date = SeasonalPairedValues.getDateString(times[i]);
				_headerTable.insertColumn(date, i + 1);
				pevtm.insertColumn(date, i + 1);
			} else {
				String date;
				if (timeParams[i] - lastestTime > 1) {
					// Each skipped id removes the column now at i+1, so later columns slide left
					// into that slot until the jump is 1.
					while (timeParams[i] - lastestTime > 1) {
						removeHeaderTableColumn(i + 1);
						removeDataTableColumn(i + 1);
						lastestTime++;
					}
					this.revalidate();
					SwingUtilities.invokeLater(() -> updateColumnWidths());
					date = SeasonalPairedValues.getDateString(times[i]);
				} else {
					date = SeasonalPairedValues.getDateString(times[i]);
					// An id past the current last column is appended, not relabelled.
					if (i + 1 >= pevtm.getColumnCount()) {
						_headerTable.insertColumn(date, i + 1);
						pevtm.insertColumn(date, i + 1);
						lastestTime = timeParams[i];
						continue;
					}
				}
				// have this column, fix it
				_headerTable.setValueAt(date, 0, i + 1);
				lastestTime = timeParams[i];

			}
		}

		// set actual column model
		int cols = pevtm.getColumnCount();
		// Trims trailing columns until there is exactly one per entry plus the independent column.
		while (cols > timeParams.length + 1) {
			removeHeaderTableColumn(cols - 1);
			removeDataTableColumn(cols - 1);
			cols = pevtm.getColumnCount();
		}

		_dataTable.setDoubleCellEditor(); // need to reset after replace model
		if (isEnabled()) {
			_dataTable.setEnabled(true); // need to turn on after replace model
		}

		// Display units are reset to the client unit system after the column changes.
		int clientUnits = ClientApp.app().getClientUnitSystem();
		_dataTable.setDisplayUnitsSystem(clientUnits);
	}

	/**
	 * @param interpType
	 */
	public void setTimeInterpolation(int interpType) {
		_interpType = interpType;
	}

	/**
	 * @return the time interpolation type
	 */
	public int getTimeInterpolation() {
		return _interpType;
	}

	/**
	 * @return the times
	 */
	public int[] getTimes() {
		int colCount = _headerTable.getColumnCount();

		IntArray iarray = new IntArray(colCount);
		Object obj = _headerTable.getValueAt(0, 1);
		String ones = String.valueOf(obj);
		// If the first label is not "01Jan" (any case), a 01Jan time is put first. Labels
		// "15Mar","01Jul" thus yield [01Jan, 15Mar, 01Jul] times. A null first cell reads as
		// "null" and also triggers this.
		if (!"01Jan".equalsIgnoreCase(ones)) {
			int jan1 = new HecTime("01Jan1900 0100").value();
			iarray.add(jan1);
		}
		for (int i = 1; i < colCount; i++) {
			obj = _headerTable.getValueAt(0, i);
			if (obj != null && !obj.toString().trim().isEmpty()) {
				HecTime holdTime = new HecTime(obj + "1900 0100");
				iarray.add(holdTime.value());
			} else {
				break;
			}
		}
		return iarray.toArray();
	}

	/**
	 * Same column walk as resetTimes, but labels are numbers formatted with Double.toString. A
	 * single entry is not skipped, and an id past the last column is not appended. The method ends
	 * with a deferred relayout.
	 */
	public void resetHeaderValues(double[] headerVals, int[] userIds) {
		if (headerVals == null || userIds == null) {
			return;
		}

		_dataTable.commitEdit(true);
		GvPairedValuesExtTableModel pevtm = (GvPairedValuesExtTableModel) _dataTable.getModel();

		int lastestTime = -1;
		for (int i = 0; i < userIds.length; i++) {
			if (userIds[i] < 0) {
				String date = Double.toString(headerVals[i]);
				_headerTable.insertColumn(date, i + 1);
				pevtm.insertColumn(date, i + 1);
			} else {
				String date;
				// Each skipped user id removes the column now at i+1, so later columns slide left
				// until the jump is 1.
				if (userIds[i] - lastestTime > 1) {
					while (userIds[i] - lastestTime > 1) {
						removeHeaderTableColumn(i + 1);
						removeDataTableColumn(i + 1);
						lastestTime++;
					}
					this.revalidate();
					SwingUtilities.invokeLater(() -> updateColumnWidths());
				}
				date = Double.toString(headerVals[i]);
				// have this column, fix it
				_headerTable.setValueAt(date, 0, i + 1);
				lastestTime = userIds[i];
			}
		}

		// set actual column model
		int cols = pevtm.getColumnCount();
		// Trims trailing columns until there is one per user id plus the independent column.
		while (cols > userIds.length + 1) {
			removeHeaderTableColumn(cols - 1);
			removeDataTableColumn(cols - 1);
			cols = pevtm.getColumnCount();
		}

		_dataTable.setDoubleCellEditor(); // need to reset after replace model
		if (isEnabled()) {
			_dataTable.setEnabled(true); // need to turn on after replace model
		}

		int clientUnits = ClientApp.app().getClientUnitSystem();
		_dataTable.setDisplayUnitsSystem(clientUnits);
		resetTablesUI();
	}

	/**
	 * @return the headerValues
	 */
	public double[] getHeaderValues() {
		int colCount = _headerTable.getColumnCount();

		// One value per label column: header columns 1..n map to indices 0..n-1, each parsed with
		// RMAIO.parseDouble.
		double[] retData = new double[colCount - 1];
		for (int i = 1; i < colCount; i++) {
			retData[i - 1] = RMAIO.parseDouble(_headerTable.getValueAt(0, i));
		}
		return retData;
	}

	/**
	 * @return the header parameter id
	 */
	public int getHeaderParameterId() {
		return _headerTableParamId;
	}

	/**
	 * @param isSeasonal
	 *            the _isSeasonal to set
	 */
	public void setIsSeasonal(boolean isSeasonal) {
		// Stores the flag only; it affects later fillPanel and column add/remove calls, not
		// editors already set.
		_isSeasonal = isSeasonal;
	}
}
