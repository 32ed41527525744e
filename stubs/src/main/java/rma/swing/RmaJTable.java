// Stand-in for the maker's UI library: editable table over an RmaTableModel by default, with row commands
// (append, insert, delete), typed cell editors, per-cell colors and enabling, precision, units headers,
// clipboard and fill commands in a popup menu, printing and export.
package rma.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import hec.data.ParamDouble;
import rma.services.ServiceLookup;
import rma.services.units.UnitsComponent;
import rma.swing.event.TableChangeListener;
import rma.swing.event.TableUpdateEvent;
import rma.swing.print.PageText;
import rma.swing.table.AbstractRmaTableModel;
import rma.swing.table.CellLocation;
import rma.swing.table.MleHeadRenderer;
import rma.swing.table.RmaCellEditor;
import rma.swing.table.RmaCellRenderer;
import rma.swing.table.RmaTableModel;
import rma.swing.table.RowHeaderRenderer;
import rma.swing.table.TableExportOptions;
import rma.swing.table.UnitsHeaderRenderer;

/**
 * Keeps this Swing table's per-cell editing state, colors and editors in maps keyed by row, by
 * model column or by a "row,column" string. Colors are looked up for the cell first, then the row,
 * then the column, and a disabled row outranks a cell enabled by setCellEnabled. Row commands act
 * only on an RmaTableModel, DefaultTableModel or AbstractRmaTableModel. With a fixed first row,
 * row 0 is never deleted and inserts there go to row 1. Clipboard, clear and fill commands skip
 * cells that cannot be edited and report their range to TableChangeListeners. Precision,
 * alignment, column parameters and display units are stored as client properties.
 */
public class RmaJTable extends JTable implements MouseListener, FormManagementListener, UnitsComponent {
    public static final int MULTIPLE_INTERVAL_SELECTION = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;

    /** Colors set for single cells, keyed "row,column". */
    protected Hashtable<String, Color> _cellBackground = new Hashtable<>();
    protected Hashtable<String, Color> _cellForeground = new Hashtable<>();
    /** Colors set for rows, keyed by row. */
    protected Hashtable<Integer, Color> _rowBackground = new Hashtable<>();
    protected Hashtable<Integer, Color> _rowForeground = new Hashtable<>();

    private final Map<Integer, Color> _columnBackground = new HashMap<>();
    private final Map<Integer, Color> _columnForeground = new HashMap<>();
    private final Set<Integer> _disabledColumns = new HashSet<>();
    private final Set<Integer> _disabledRows = new HashSet<>();
    private final Set<String> _disabledCells = new HashSet<>();
    private final Set<String> _enabledCells = new HashSet<>();
    private final Map<String, TableCellEditor> _cellEditors = new HashMap<>();
    private final Map<Integer, IParameterScale> _displayScaleMap = new HashMap<>();
    private final List<TableChangeListener> _tableChangeListeners = new ArrayList<>();
    private final List<CellEditorListener> _cellEditorListeners = new ArrayList<>();
    private final Component _parent;

    private boolean _editable = true;
    private boolean _modified;
    private int _precision = -1;
    private int _displayUnitSystem = ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem();
    private int _clickCountToStart = 1;
    private JScrollPane _scrollPane;
    private JPopupMenu _popup;
    private Point _popupPoint;
    private boolean _popupEnabled = true;
    private boolean _pasteAddsRows = true;
    private Color _pasteForeground;
    private Color _modifiedForeground;
    private boolean _processKeyEvents = true;
    private boolean _firstFixedRow;
    private boolean _autoRowHeaders;
    private int _autoRowHeaderOffset = 1;
    private boolean _rowHeaderEnabled = true;
    private JComponent _rowHeader;
    private PageText _printTitle;
    private PageText _printOtherInfo;
    private JMenuItem _appendItem;
    private JMenuItem _insertItem;
    private JMenuItem _deleteItem;

    public RmaJTable() {
        this((Component) null, (Object[]) null);
    }

    public RmaJTable(Component parent) {
        this(parent, (Object[]) null);
    }

    public RmaJTable(Component parent, Object[] columnNames) {
        this(parent, null, columnNames);
    }

    public RmaJTable(Component parent, Object[][] data, Object[] columnNames) {
        super(new RmaTableModel(names(columnNames), data == null ? new Object[0][0] : data, null));
        _parent = parent;
        init();
        // each column is edited in a text field of its own
        for (int i = 0; i < getColumnCount(); i++) {
            setColumnEditorOnly(i, editor(new RmaJTextField()));
        }
    }

    public RmaJTable(TableModel model) {
        super(model);
        _parent = null;
        init();
    }

    private static String[] names(Object[] columnNames) {
        if (columnNames == null) {
            return new String[0];
        }
        String[] s = new String[columnNames.length];
        for (int i = 0; i < s.length; i++) {
            s[i] = String.valueOf(columnNames[i]);
        }
        return s;
    }

    private void init() {
        setSurrendersFocusOnKeystroke(true);
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        setCellSelectionEnabled(true);
        RmaCellRenderer renderer = new RmaCellRenderer();
        setDefaultRenderer(Object.class, renderer);
        setDefaultRenderer(Number.class, renderer);
        setDefaultRenderer(Double.class, renderer);
        setDefaultRenderer(Float.class, renderer);
        setDefaultRenderer(Integer.class, renderer);
        putClientProperty("rmaDisplayUnits", _displayUnitSystem);
        addMouseListener(this);
        bind(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), "rmaCopy", this::copy);
        bind(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), "rmaPaste", this::paste);
        bind(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK), "rmaCut", this::cut);
        bind(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "rmaDelete", this::clearSelectedCells);
        getModel().addTableModelListener(e -> {
            if (_autoRowHeaders && _rowHeader != null) {
                _rowHeader.revalidate();
                _rowHeader.repaint();
            }
        });
    }

    private void bind(KeyStroke key, String name, Runnable r) {
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(key, name);
        getActionMap().put(name, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                r.run();
            }
        });
    }

    // ---- model access ----

    private static String key(int row, int col) {
        return row + "," + col;
    }

    public Object getCell(int row, int col) {
        return row >= 0 && row < getModel().getRowCount() && col >= 0 && col < getModel().getColumnCount()
                ? getModel().getValueAt(row, col) : null;
    }

    /** Sets a cell; rows are added when the row is past the last one and the model can grow. */
    public void setCell(Object value, int row, int col) {
        TableModel m = getModel();
        if (row >= m.getRowCount()) {
            if (m instanceof RmaTableModel) {
                ((RmaTableModel) m).setNumRows(row + 1);
            } else if (m instanceof DefaultTableModel) {
                ((DefaultTableModel) m).setRowCount(row + 1);
            } else {
                return;
            }
        }
        m.setValueAt(value, row, col);
    }

    /** All rows, each a Vector of its values. */
    public Vector getCells() {
        Vector<Vector<Object>> rows = new Vector<>();
        for (int r = 0; r < getModel().getRowCount(); r++) {
            rows.add(getRow(r));
        }
        return rows;
    }

    /** Puts the values in the cells from the first row, emptying the others; the table keeps its rows and grows to hold the data. */
    public void setCells(Object[][] data) {
        clearCells();
        if (data == null) {
            return;
        }
        for (int r = 0; r < data.length; r++) {
            for (int c = 0; c < data[r].length && c < getModel().getColumnCount(); c++) {
                setCell(data[r][c], r, c);
            }
        }
    }

    public Vector getRow(int row) {
        Vector<Object> v = new Vector<>();
        for (int c = 0; c < getModel().getColumnCount(); c++) {
            v.add(getCell(row, c));
        }
        return v;
    }

    public void setRow(int row, Vector values) {
        for (int c = 0; values != null && c < values.size() && c < getModel().getColumnCount(); c++) {
            setCell(values.get(c), row, c);
        }
    }

    public int getNumRows() {
        return getModel().getRowCount();
    }

    public void setNumRows(int rows) {
        TableModel m = getModel();
        if (m instanceof RmaTableModel) {
            ((RmaTableModel) m).setNumRows(rows);
        } else if (m instanceof DefaultTableModel) {
            ((DefaultTableModel) m).setRowCount(rows);
        } else if (m instanceof AbstractRmaTableModel && rows == 0) {
            ((AbstractRmaTableModel) m).clearAll();
        }
    }

    /** Sets the number of columns of the table's own model, keeping their labels. */
    public void setNumColumns(int columns) {
        TableModel m = getModel();
        if (m instanceof RmaTableModel) {
            RmaTableModel rm = (RmaTableModel) m;
            String[] names = new String[columns];
            for (int i = 0; i < columns; i++) {
                names[i] = i < rm.getColumnCount() ? rm.getColumnName(i) : "";
            }
            rm.setColumnNames(names);
        } else if (m instanceof DefaultTableModel) {
            ((DefaultTableModel) m).setColumnCount(columns);
        }
    }

    public void appendRow() {
        appendRow(null);
    }

    public void appendRow(Vector values) {
        TableModel m = getModel();
        if (m instanceof RmaTableModel) {
            ((RmaTableModel) m).addRow(values == null ? null : new Vector<Object>(values));
        } else if (m instanceof DefaultTableModel) {
            ((DefaultTableModel) m).addRow(values == null ? new Vector<Object>() : values);
        } else if (m instanceof AbstractRmaTableModel) {
            try {
                ((AbstractRmaTableModel) m).addRow(values);
            } catch (UnsupportedOperationException fixedRows) {
                return;
            }
        } else {
            return;
        }
        setModified(true);
    }

    public void appendRows(int count) {
        for (int i = 0; i < count; i++) {
            appendRow();
        }
    }

    /** Inserts an empty row above the selected row (or appends one when none is selected). */
    public void insertRow() {
        int row = getSelectedRow();
        if (row < 0) {
            appendRow();
        } else {
            insertRow(null, row);
        }
    }

    public void insertRow(Vector values, int row) {
        if (_firstFixedRow && row == 0) {
            row = 1;
        }
        TableModel m = getModel();
        if (m instanceof RmaTableModel) {
            ((RmaTableModel) m).insertRow(row, values == null ? null : new Vector<Object>(values));
        } else if (m instanceof DefaultTableModel) {
            ((DefaultTableModel) m).insertRow(row, values == null ? new Vector<Object>() : values);
        } else if (m instanceof AbstractRmaTableModel) {
            try {
                ((AbstractRmaTableModel) m).insertRow(row, values);
            } catch (UnsupportedOperationException fixedRows) {
                return;
            }
        } else {
            return;
        }
        setModified(true);
    }

    /** Deletes the selected rows. */
    public void deleteRow() {
        int[] rows = getSelectedRows();
        for (int i = rows.length - 1; i >= 0; i--) {
            deleteRow(rows[i]);
        }
    }

    public void deleteRow(int row) {
        if (_firstFixedRow && row == 0) {
            return;
        }
        commitEdit(false);
        TableModel m = getModel();
        if (m instanceof RmaTableModel) {
            ((RmaTableModel) m).deleteRow(row);
        } else if (m instanceof DefaultTableModel && row >= 0 && row < m.getRowCount()) {
            ((DefaultTableModel) m).removeRow(row);
        } else {
            return;
        }
        setModified(true);
    }

    /** Empties every cell, keeping the rows. */
    public void clearCells() {
        commitEdit(false);
        for (int r = 0; r < getModel().getRowCount(); r++) {
            for (int c = 0; c < getModel().getColumnCount(); c++) {
                getModel().setValueAt(null, r, c);
            }
        }
    }

    public void clear() {
        clearCells();
    }

    /** Removes every row. */
    /** Column types (getColumnType): plain values, and values picked from a combo box. */
    public static final int RmaList = 0;
    public static final int ComboBox = 1;

    /** ComboBox when the column's editor is a combo box, else RmaList. */
    public int getColumnType(int col) {
        TableColumn tc = column(col);
        TableCellEditor e = tc == null ? null : tc.getCellEditor();
        if (e instanceof javax.swing.DefaultCellEditor
                && ((javax.swing.DefaultCellEditor) e).getComponent() instanceof javax.swing.JComboBox) {
            return ComboBox;
        }
        return RmaList;
    }

    /** The tool tip of a cell: its text (when it has any). */
    public String getToolTip(int row, int col) {
        Object v = row >= 0 && col >= 0 && row < getRowCount() && col < getColumnCount() ? getValueAt(row, col) : null;
        String s = v == null ? null : v.toString();
        return s == null || s.isEmpty() ? null : s;
    }

    @Override
    public String getToolTipText(java.awt.event.MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        int col = columnAtPoint(e.getPoint());
        String tip = row >= 0 && col >= 0 ? getToolTip(row, col) : null;
        return tip != null ? tip : super.getToolTipText(e);
    }

    /** Selects the rows, scrolling them into view when asked. */
    public void setRowSelectionInterval(int from, int to, boolean scrollToVisible) {
        setRowSelectionInterval(from, to);
        if (scrollToVisible) {
            scrollRectToVisible(getCellRect(Math.min(from, to), 0, true));
        }
    }

    public void clearAll() {
        commitEdit(false);
        setNumRows(0);
    }

    @Override
    public void clearPerformed() {
        clearCells();
    }

    /** Removes every row: the table's callers empty it so before filling it anew. */
    public void deleteCells() {
        clearAll();
    }

    /** Empties the selected cells that can be edited. */
    private void clearSelectedCells() {
        commitEdit(false);
        CellLocation[] range = selectionRange();
        if (range == null) {
            return;
        }
        for (int r : getSelectedRows()) {
            for (int c : getSelectedColumns()) {
                if (isCellEditable(r, c)) {
                    setValueAt(null, r, c);
                }
            }
        }
        setModified(true);
        fireTableChange(TableUpdateEvent.CLEAR, range);
    }

    public void addTableModelListener(TableModelListener l) {
        getModel().addTableModelListener(l);
    }

    // ---- editing state ----

    @Override
    public boolean isCellEditable(int row, int col) {
        if (!_editable || _disabledRows.contains(row)) {
            return false;
        }
        int mc = convertColumnIndexToModel(col);
        String k = key(row, mc);
        if (_enabledCells.contains(k)) {
            return true;
        }
        if (_disabledCells.contains(k) || _disabledColumns.contains(mc)) {
            return false;
        }
        return super.isCellEditable(row, col);
    }

    public boolean isEditable() {
        return _editable;
    }

    public void setEditable(boolean editable) {
        commitEdit(true);
        _editable = editable;
        repaint();
    }

    public void setIsEditable(boolean editable) {
        setEditable(editable);
    }

    public void setColumnEnabled(boolean enabled, int col) {
        if (enabled) {
            _disabledColumns.remove(col);
        } else {
            _disabledColumns.add(col);
        }
        repaint();
    }

    public void setColumnsEnabled(boolean enabled, int[] cols) {
        for (int c : cols) {
            setColumnEnabled(enabled, c);
        }
    }

    public void setAllColumnsEnabled(boolean enabled) {
        for (int c = 0; c < getModel().getColumnCount(); c++) {
            setColumnEnabled(enabled, c);
        }
    }

    public void setAllColumnsEnabled(Boolean enabled) {
        setAllColumnsEnabled(enabled != null && enabled.booleanValue());
    }

    public void setRowEnabled(boolean enabled, int row) {
        if (enabled) {
            _disabledRows.remove(row);
        } else {
            _disabledRows.add(row);
        }
        repaint();
    }

    /** Whether the cell is enabled (not disabled by setCellEnabled or setColumnEnabled); false outside the table. */
    public boolean isCellEnabled(int row, int col) {
        if (row < 0 || col < 0 || row >= getRowCount() || col >= getColumnCount()) {
            return false;
        }
        int mc = convertColumnIndexToModel(col);
        String k = key(row, mc);
        if (_enabledCells.contains(k)) {
            return true;
        }
        return !_disabledCells.contains(k) && !_disabledColumns.contains(mc) && !_disabledRows.contains(row);
    }

    public void setCellEnabled(boolean enabled, int row, int col) {
        String k = key(row, col);
        (enabled ? _enabledCells : _disabledCells).add(k);
        (enabled ? _disabledCells : _enabledCells).remove(k);
        repaint();
    }

    public boolean isModified() {
        return _modified;
    }

    public void setModified(boolean modified) {
        _modified = modified;
        if (modified) {
            RmaJPanel.forwardModified(_scrollPane != null ? _scrollPane.getParent() : getParent());
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        super.setValueAt(value, row, column);
        if (_modifiedForeground != null) {
            _cellForeground.put(key(row, convertColumnIndexToModel(column)), _modifiedForeground);
        }
        setModified(true);
    }

    /** Stops (commit) or cancels the edit in progress. */
    public void commitEdit(boolean commit) {
        TableCellEditor e = getCellEditor();
        if (e != null) {
            if (!commit || !e.stopCellEditing()) {
                e.cancelCellEditing();
            }
        }
    }

    public void addCellEditorListener(CellEditorListener l) {
        if (l != null && !_cellEditorListeners.contains(l)) {
            _cellEditorListeners.add(l);
        }
    }

    public void removeCellEditorListener(CellEditorListener l) {
        _cellEditorListeners.remove(l);
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        super.editingStopped(e);
        for (CellEditorListener l : new ArrayList<>(_cellEditorListeners)) {
            l.editingStopped(e);
        }
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
        super.editingCanceled(e);
        for (CellEditorListener l : new ArrayList<>(_cellEditorListeners)) {
            l.editingCanceled(e);
        }
    }

    public void addTableChangeListener(TableChangeListener l) {
        if (l != null && !_tableChangeListeners.contains(l)) {
            _tableChangeListeners.add(l);
        }
    }

    public void removeTableChangeListener(TableChangeListener l) {
        _tableChangeListeners.remove(l);
    }

    private void fireTableChange(int reason, CellLocation[] range) {
        TableUpdateEvent ev = new TableUpdateEvent(this, reason, range[0], range[1]);
        for (TableChangeListener l : new ArrayList<>(_tableChangeListeners)) {
            l.tableDataChanged(ev);
        }
    }

    public void setProcessKeyEvents(boolean process) {
        _processKeyEvents = process;
    }

    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        return _processKeyEvents && super.processKeyBinding(ks, e, condition, pressed);
    }

    public void setFirstFixedRow(boolean fixed) {
        _firstFixedRow = fixed;
    }

    public void setPasteAddsRows(boolean adds) {
        _pasteAddsRows = adds;
    }

    public void setPasteForeground(Color c) {
        _pasteForeground = c;
    }

    public void setModifiedForegroundColor(Color c) {
        _modifiedForeground = c;
    }

    public int getClickCountToStart() {
        return _clickCountToStart;
    }

    // ---- editors ----

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        TableCellEditor e = _cellEditors.get(key(row, convertColumnIndexToModel(column)));
        return e != null ? e : super.getCellEditor(row, column);
    }

    private TableColumn column(int col) {
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            if (getColumnModel().getColumn(i).getModelIndex() == col) {
                return getColumnModel().getColumn(i);
            }
        }
        return null;
    }

    private RmaCellEditor editor(JComponent c) {
        RmaCellEditor e = new RmaCellEditor(c);
        e.setClickCountToStart(_clickCountToStart);
        return e;
    }

    private void setColumnEditorOnly(int col, TableCellEditor e) {
        TableColumn tc = column(col);
        if (tc != null) {
            tc.setCellEditor(e);
        }
    }

    public void setColumnEditor(int col, RmaCellEditor editor) {
        setColumnEditorOnly(col, editor);
    }

    public void setColumnEditor(int col, RmaCellEditor editor, TableCellRenderer renderer) {
        setColumnEditorOnly(col, editor);
        TableColumn tc = column(col);
        if (tc != null) {
            tc.setCellRenderer(renderer);
        }
    }

    /** A number editor for every column. */
    public void setDoubleCellEditor() {
        setDoubleCellEditor(true);
    }

    public void setDoubleCellEditor(boolean emptyOk) {
        for (int c = 0; c < getModel().getColumnCount(); c++) {
            setDoubleCellEditor(c, emptyOk);
        }
    }

    public RmaJDecimalField setDoubleCellEditor(int col) {
        return setDoubleCellEditor(col, true);
    }

    public RmaJDecimalField setDoubleCellEditor(int col, boolean emptyOk) {
        RmaJDecimalField f = new RmaJDecimalField();
        f.setEmptyOk(emptyOk);
        f.setBorder(null);
        setColumnEditorOnly(col, editor(f));
        // the column shows its numbers with a renderer of its own
        TableColumn tc = column(col);
        if (tc != null && tc.getCellRenderer() == null) {
            tc.setCellRenderer(new RmaCellRenderer());
        }
        return f;
    }

    public RmaJDecimalField setDoubleCellEditor(int col, int precision) {
        RmaJDecimalField f = setDoubleCellEditor(col, true);
        setColumnPrecision(col, precision);
        return f;
    }

    public RmaJDecimalField setDoubleCellEditor(int col, int precision, boolean emptyOk) {
        RmaJDecimalField f = setDoubleCellEditor(col, emptyOk);
        setColumnPrecision(col, precision);
        return f;
    }

    public RmaJDecimalField setDoubleEditorForCell(int row, int col) {
        RmaJDecimalField f = new RmaJDecimalField();
        f.setBorder(null);
        _cellEditors.put(key(row, col), editor(f));
        return f;
    }

    public RmaJIntegerField setIntegerCellEditor(int col) {
        RmaJIntegerField f = new RmaJIntegerField();
        f.setBorder(null);
        setColumnEditorOnly(col, editor(f));
        return f;
    }

    public RmaJIntegerField setIntegerEditorForCell(int row, int col) {
        RmaJIntegerField f = new RmaJIntegerField();
        f.setBorder(null);
        _cellEditors.put(key(row, col), editor(f));
        return f;
    }

    /** A check box editor and renderer for a Boolean column. */
    public RmaJCheckBox setCheckBoxCellEditor(int col) {
        RmaJCheckBox cb = new RmaJCheckBox();
        cb.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        RmaCellEditor e = editor(cb);
        e.setClickCountToStart(1);
        setColumnEditorOnly(col, e);
        TableColumn tc = column(col);
        if (tc != null) {
            // the cells hold Booleans or their text ("true", "false")
            TableCellRenderer check = getDefaultRenderer(Boolean.class);
            tc.setCellRenderer((t, v, selected, focus, row, c) -> check.getTableCellRendererComponent(t,
                    Boolean.valueOf(String.valueOf(v)), selected, focus, row, c));
        }
        return cb;
    }

    public RmaJComboBox setComboBoxEditor(int col) {
        return setComboBoxEditor(col, new Vector<Object>());
    }

    public RmaJComboBox setComboBoxEditor(int col, Object[] items) {
        return setComboBoxEditor(col, new Vector<Object>(java.util.Arrays.asList(items)));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RmaJComboBox setComboBoxEditor(int col, Vector items) {
        RmaJComboBox<Object> cb = new RmaJComboBox<Object>(new Vector<Object>(items));
        RmaCellEditor e = editor(cb);
        e.setClickCountToStart(1);
        setColumnEditorOnly(col, e);
        return cb;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RmaJComboBox setComboBoxRowEditor(int row, int col, Vector items) {
        RmaJComboBox<Object> cb = new RmaJComboBox<Object>(new Vector<Object>(items));
        setComboBoxCellEditor(row, col, cb);
        return cb;
    }

    public void setComboBoxCellEditor(int row, int col, RmaJComboBox<?> combo) {
        RmaCellEditor e = editor(combo);
        e.setClickCountToStart(1);
        _cellEditors.put(key(row, col), e);
    }

    /** Removes the row combo box editors of the column. */
    public void clearAllComboBoxRowEditorValues(int col) {
        _cellEditors.keySet().removeIf(k -> k.endsWith("," + col));
    }

    public RmaJCalendarField setDateCellEditor(int col, String pattern) {
        return setDateCellEditor(col, pattern, true);
    }

    public RmaJCalendarField setDateCellEditor(int col, String pattern, boolean emptyOk) {
        RmaJCalendarField f = new RmaJCalendarField(pattern, "");
        f.setEmptyOk(emptyOk);
        f.setBorder(null);
        setColumnEditorOnly(col, editor(f));
        return f;
    }

    public RmaJCalendarField setDateEditorForCell(int row, int col, String pattern, boolean emptyOk) {
        RmaJCalendarField f = new RmaJCalendarField(pattern, "");
        f.setEmptyOk(emptyOk);
        f.setBorder(null);
        _cellEditors.put(key(row, col), editor(f));
        return f;
    }

    public RmaJ24HourTimeField setTimeCellEditor(int col) {
        RmaJ24HourTimeField f = new RmaJ24HourTimeField();
        f.setBorder(null);
        setColumnEditorOnly(col, editor(f));
        return f;
    }

    public RmaJ24HourTimeField setTimeEditorForCell(int row, int col) {
        RmaJ24HourTimeField f = new RmaJ24HourTimeField();
        f.setBorder(null);
        _cellEditors.put(key(row, col), editor(f));
        return f;
    }

    public RmaJDateTimeField setDateTimeCellEditor(int col) {
        RmaJDateTimeField f = new RmaJDateTimeField();
        f.setBorder(null);
        setColumnEditorOnly(col, editor(f));
        return f;
    }

    public RmaJDateTimeField setDateTimeEditorForCell(int row, int col) {
        RmaJDateTimeField f = new RmaJDateTimeField();
        f.setBorder(null);
        _cellEditors.put(key(row, col), editor(f));
        return f;
    }

    public RmaJDssPathPartField setDssPathPartCellEditor(int col) {
        RmaJDssPathPartField f = new RmaJDssPathPartField();
        f.setBorder(null);
        setColumnEditorOnly(col, editor(f));
        return f;
    }

    public JTextArea setTextAreaCellEditor(int col) {
        JTextArea a = new JTextArea();
        a.setLineWrap(true);
        a.setWrapStyleWord(true);
        setColumnEditorOnly(col, editor(a));
        return a;
    }

    /** A button in each cell of the column; the caller listens to the button returned. */
    public JButton setButtonCellEditor(int col) {
        RmaJButton b = new RmaJButton("...");
        RmaCellEditor e = editor(b);
        e.setClickCountToStart(1);
        setColumnEditorOnly(col, e);
        TableColumn tc = column(col);
        if (tc != null) {
            tc.setCellRenderer(new RmaCellRenderer(new RmaJButton("...")));
        }
        return b;
    }

    /** Puts back the table's own renderers on every column. */
    public void setCellRenderer() {
        RmaCellRenderer r = new RmaCellRenderer();
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            getColumnModel().getColumn(i).setCellRenderer(r);
        }
    }

    // ---- look ----

    public Color getCellBackground(int row, int col) {
        int mc = convertColumnIndexToModel(col);
        Color c = _cellBackground.get(key(row, mc));
        if (c == null) {
            c = _rowBackground.get(row);
        }
        if (c == null) {
            c = _columnBackground.get(mc);
        }
        if (c == null && _editable && !isCellEditable(row, col)
                && (_disabledCells.contains(key(row, mc)) || _disabledColumns.contains(mc) || _disabledRows.contains(row))) {
            c = new Color(230, 230, 230);
        }
        return c;
    }

    public Color getCellForeground(int row, int col) {
        int mc = convertColumnIndexToModel(col);
        Color c = _cellForeground.get(key(row, mc));
        if (c == null) {
            c = _rowForeground.get(row);
        }
        return c != null ? c : _columnForeground.get(mc);
    }

    /** The cell's font, or null for the table's font. */
    public Font getCellFont(int row, int col) {
        return null;
    }

    public void setCellBackground(int row, int col, Color c) {
        put(_cellBackground, key(row, col), c);
    }

    public void setCellForeground(int row, int col, Color c) {
        put(_cellForeground, key(row, col), c);
    }

    public void setRowBackground(int row, Color c) {
        put(_rowBackground, row, c);
    }

    public void setColumnBackground(int col, Color c) {
        put(_columnBackground, col, c);
    }

    public void setColumnForeground(int col, Color c) {
        put(_columnForeground, col, c);
    }

    private <K> void put(Map<K, Color> map, K k, Color c) {
        if (c == null) {
            map.remove(k);
        } else {
            map.put(k, c);
        }
        repaint();
    }

    public void clearColors() {
        _cellBackground.clear();
        _cellForeground.clear();
        _rowBackground.clear();
        _rowForeground.clear();
        _columnBackground.clear();
        _columnForeground.clear();
        repaint();
    }

    public Color getColumnHeaderBackground(int col) {
        return getTableHeader() == null ? getBackground() : getTableHeader().getBackground();
    }

    public boolean getAlternatingReportBackground() {
        return false;
    }

    public Color getAlternatingReportBackgroundColor() {
        return new Color(235, 240, 250);
    }

    /** The number of decimals shown for numbers (-1 for as many as they have). */
    public void setPrecision(int precision) {
        _precision = precision;
        putClientProperty("rmaPrecision", precision);
        repaint();
    }

    public void setPrecision(Integer precision) {
        setPrecision(precision == null ? -1 : precision.intValue());
    }

    public int getPrecision() {
        return _precision;
    }

    public void setColumnPrecision(int col, int precision) {
        putClientProperty("rmaPrecision" + col, precision);
        repaint();
    }

    public void setHorizontalAlignment(int alignment) {
        putClientProperty("rmaAlignment", alignment);
        repaint();
    }

    public void setHorizontalAlignment(int alignment, int col) {
        putClientProperty("rmaAlignment" + col, alignment);
        repaint();
    }

    /** Sizes every column to its header and values. */
    public void setColumnWidths() {
        columnSizes();
    }

    public void setColumnWidths(int[] widths) {
        for (int i = 0; i < widths.length && i < getColumnModel().getColumnCount(); i++) {
            getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
        }
    }

    public void setColumnWidth(int col, int width) {
        TableColumn tc = column(col);
        if (tc != null) {
            tc.setPreferredWidth(width);
        }
    }

    /** The width the column's header and values need. */
    public int getColumnWidthFromData(int col) {
        TableColumn tc = column(col);
        if (tc == null) {
            return 0;
        }
        int view = convertColumnIndexToView(col);
        Component h = headerComponent(this, view);
        int w = h == null ? 0 : h.getPreferredSize().width;
        for (int r = 0; r < getRowCount(); r++) {
            Component c = prepareRenderer(getCellRenderer(r, view), r, view);
            w = Math.max(w, c.getPreferredSize().width);
        }
        return w + 2 * getIntercellSpacing().width + 6;
    }

    /** The component the table's header renderer shows for the column (a view index), or null. */
    private static Component headerComponent(JTable t, int view) {
        TableColumn tc = t.getColumnModel().getColumn(view);
        TableCellRenderer hr = tc.getHeaderRenderer() != null ? tc.getHeaderRenderer()
                : t.getTableHeader() == null ? null : t.getTableHeader().getDefaultRenderer();
        return hr == null ? null : hr.getTableCellRendererComponent(t, tc.getHeaderValue(), false, false, -1, view);
    }

    /** Sizes every column to its data. */
    public void columnSizes() {
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            TableColumn tc = getColumnModel().getColumn(i);
            tc.setPreferredWidth(getColumnWidthFromData(tc.getModelIndex()));
        }
    }

    /** Shows the column at the width, or hides it. */
    public void setColumnVisible(int col, boolean visible, int width) {
        TableColumn tc = column(col);
        if (tc == null) {
            return;
        }
        if (visible) {
            tc.setMaxWidth(Integer.MAX_VALUE);
            tc.setMinWidth(15);
            tc.setPreferredWidth(width > 0 ? width : 75);
        } else {
            tc.setMinWidth(0);
            tc.setMaxWidth(0);
            tc.setPreferredWidth(0);
        }
    }

    public void setColumnLabels(String[] labels) {
        TableModel m = getModel();
        if (m instanceof RmaTableModel && labels.length == m.getColumnCount()) {
            ((RmaTableModel) m).setColumnNames(labels);
        }
        for (int i = 0; i < labels.length && i < getColumnModel().getColumnCount(); i++) {
            getColumnModel().getColumn(i).setHeaderValue(labels[i]);
        }
        if (getTableHeader() != null) {
            getTableHeader().repaint();
        }
    }

    public void setColumnLabel(int col, String label) {
        TableColumn tc = column(col);
        if (tc != null) {
            tc.setHeaderValue(label);
            if (getTableHeader() != null) {
                getTableHeader().repaint();
            }
        }
    }

    public String getColumnLabel(int col) {
        TableColumn tc = column(col);
        return tc == null ? getModel().getColumnName(col) : String.valueOf(tc.getHeaderValue());
    }

    public String[] getColumnLabels() {
        String[] s = new String[getColumnModel().getColumnCount()];
        for (int i = 0; i < s.length; i++) {
            s[i] = String.valueOf(getColumnModel().getColumn(i).getHeaderValue());
        }
        return s;
    }

    /** Headers whose "%S" shows the units of the column's parameter. */
    public void setUnitsHeaderRenderer() {
        if (getTableHeader() != null) {
            getTableHeader().setDefaultRenderer(new UnitsHeaderRenderer());
        }
    }

    public void setUnitsHeaderRenderer(boolean on) {
        if (on) {
            setUnitsHeaderRenderer();
        }
    }

    /** Headers of several lines ("\n"). */
    public void setMlHeaderRenderer() {
        if (getTableHeader() != null) {
            getTableHeader().setDefaultRenderer(new MleHeadRenderer());
        }
    }

    /** The parameter of each column, for the units in the headers. */
    public void setColumnParameters(int[] params) {
        putClientProperty("rmaColumnParameters", params == null ? null : params.clone());
        if (getTableHeader() != null) {
            getTableHeader().repaint();
        }
    }

    @Override
    public void setDisplayUnitsSystem(int unitSystem) {
        _displayUnitSystem = unitSystem;
        putClientProperty("rmaDisplayUnits", unitSystem);
        TableModel m = getModel();
        if (m instanceof RmaTableModel) {
            ((RmaTableModel) m).setDisplayUnitsSystem(unitSystem);
        }
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            TableCellEditor e = getColumnModel().getColumn(i).getCellEditor();
            if (e instanceof RmaCellEditor) {
                ((RmaCellEditor) e).setUnitSystem(unitSystem);
            }
        }
        if (getTableHeader() != null) {
            getTableHeader().repaint();
        }
        repaint();
    }

    public int getDisplayUnitSystem() {
        return _displayUnitSystem;
    }

    @Override
    public String getDisplayUnitsString(int unitSystem) {
        return "";
    }

    /** Display scale factors by model column. */
    public Map<Integer, IParameterScale> getDisplayScaleMap() {
        return _displayScaleMap;
    }

    // ---- scroll pane and row headers ----

    /** The scroll pane the table is shown in (made once). */
    public JScrollPane getScrollPane() {
        if (_scrollPane == null) {
            _scrollPane = new JScrollPane(this);
            if (_rowHeader != null && _rowHeaderEnabled) {
                _scrollPane.setRowHeaderView(_rowHeader);
            }
        }
        return _scrollPane;
    }

    /** Numbers the rows from offset in a row header. */
    public void setAutoRowHeaders(boolean on, int offset) {
        _autoRowHeaders = on;
        _autoRowHeaderOffset = offset;
        if (on) {
            JTable header = new JTable(new javax.swing.table.AbstractTableModel() {
                @Override
                public int getRowCount() {
                    return RmaJTable.this.getRowCount();
                }

                @Override
                public int getColumnCount() {
                    return 1;
                }

                @Override
                public Object getValueAt(int row, int column) {
                    return row + _autoRowHeaderOffset;
                }

                @Override
                public String getColumnName(int column) {
                    return "";
                }
            });
            header.setDefaultRenderer(Object.class, new RowHeaderRenderer());
            header.setRowHeight(getRowHeight());
            header.setFocusable(false);
            header.setPreferredScrollableViewportSize(new Dimension(40, 0));
            getModel().addTableModelListener(e -> ((javax.swing.table.AbstractTableModel) header.getModel())
                    .fireTableDataChanged());
            setRowHeader(header);
        } else {
            setRowHeader(null);
        }
    }

    public boolean getAutoRowHeaders() {
        return _autoRowHeaders;
    }

    public int getAutoRowHeaderOffset() {
        return _autoRowHeaderOffset;
    }

    public void setRowHeaderEnabled(boolean enabled) {
        _rowHeaderEnabled = enabled;
        if (_scrollPane != null) {
            _scrollPane.setRowHeaderView(enabled ? _rowHeader : null);
        }
    }

    public boolean getRowHeaderEnabled() {
        return _rowHeaderEnabled;
    }

    private void setRowHeader(JComponent header) {
        _rowHeader = header;
        if (_scrollPane != null) {
            _scrollPane.setRowHeaderView(_rowHeaderEnabled ? header : null);
        }
    }

    /** Shows a table of the model as the row header, width wide; returns it. */
    public RmaJTable setViewportRowHeader(TableModel model, TableCellRenderer headerRenderer,
            TableCellRenderer cellRenderer, int width) {
        RmaJTable header = new RmaJTable(model);
        header.setEditable(false);
        header.setRowHeight(getRowHeight());
        header.setPopupMenuEnabled(false);
        if (cellRenderer != null) {
            header.setDefaultRenderer(Object.class, cellRenderer);
        }
        if (headerRenderer != null && header.getTableHeader() != null) {
            header.getTableHeader().setDefaultRenderer(headerRenderer);
        }
        header.setPreferredScrollableViewportSize(new Dimension(width, 0));
        header.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && header.getSelectedRow() >= 0) {
                setRowSelectionInterval(header.getSelectedRow(), header.getSelectedRow());
            }
        });
        setRowHeader(header);
        JScrollPane sp = getScrollPane();
        if (header.getTableHeader() != null) {
            sp.setCorner(JScrollPane.UPPER_LEFT_CORNER, header.getTableHeader());
        }
        return header;
    }

    public RmaJTable setViewportRowHeader(String[] names, Object[][] data, TableCellRenderer headerRenderer,
            TableCellRenderer cellRenderer, int width) {
        return setViewportRowHeader(new RmaTableModel(names, data, new boolean[names.length]), headerRenderer,
                cellRenderer, width);
    }

    // ---- selection ----

    /** Selects these rows. */
    public void setSelectedIndices(int[] rows) {
        clearSelection();
        if (rows == null || getColumnCount() == 0) {
            return;
        }
        setColumnSelectionInterval(0, getColumnCount() - 1);
        for (int r : rows) {
            if (r >= 0 && r < getRowCount()) {
                addRowSelectionInterval(r, r);
            }
        }
    }

    /** The selected rows' values, each row a Vector. */
    public Vector getSelectedRowsVector() {
        Vector<Vector> v = new Vector<>();
        for (int r : getSelectedRows()) {
            v.add(getRow(convertRowIndexToModel(r)));
        }
        return v;
    }

    /** The selected cells, row by row. */
    public Vector getSelectedCellRange() {
        Vector<CellLocation> v = new Vector<>();
        for (int r : getSelectedRows()) {
            for (int c : getSelectedColumns()) {
                if (isCellSelected(r, c)) {
                    v.add(new CellLocation(r, convertColumnIndexToModel(c)));
                }
            }
        }
        return v;
    }

    public CellLocation getFirstSelectedCell() {
        int r = getSelectedRow();
        int c = getSelectedColumn();
        return r < 0 || c < 0 ? null : new CellLocation(r, convertColumnIndexToModel(c));
    }

    /** Moves the selection as a click at the cell would (toggle: ctrl, extend: shift). */
    public void updateSelection(int row, int col, boolean toggle, boolean extend) {
        changeSelection(row, col, toggle, extend);
    }

    private CellLocation[] selectionRange() {
        int[] rows = getSelectedRows();
        int[] cols = getSelectedColumns();
        if (rows.length == 0 || cols.length == 0) {
            return null;
        }
        return new CellLocation[] {new CellLocation(rows[0], cols[0]),
            new CellLocation(rows[rows.length - 1], cols[cols.length - 1])};
    }

    // ---- clipboard ----

    /** Copies the selected cells as tab-separated lines. */
    public void copy() {
        CellLocation[] range = selectionRange();
        if (range == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int r : getSelectedRows()) {
            int[] cols = getSelectedColumns();
            for (int i = 0; i < cols.length; i++) {
                Object v = getValueAt(r, cols[i]);
                if (i > 0) {
                    sb.append('\t');
                }
                sb.append(v == null ? "" : cellText(v));
            }
            sb.append('\n');
        }
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sb.toString()), null);
        fireTableChange(TableUpdateEvent.COPY, range);
    }

    private static String cellText(Object v) {
        if (v instanceof ParamDouble) {
            double d = ((ParamDouble) v).getValue();
            return Double.isInfinite(d) || Double.isNaN(d) ? "" : String.valueOf(d);
        }
        return v.toString();
    }

    public void cut() {
        copy();
        CellLocation[] range = selectionRange();
        if (range == null) {
            return;
        }
        for (int r : getSelectedRows()) {
            for (int c : getSelectedColumns()) {
                if (isCellEditable(r, c)) {
                    setValueAt(null, r, c);
                }
            }
        }
        fireTableChange(TableUpdateEvent.CUT, range);
    }

    /** Pastes tab-separated lines at the selected cell, adding rows when allowed. */
    public void paste() {
        commitEdit(true);
        int row0 = Math.max(0, getSelectedRow());
        int col0 = Math.max(0, getSelectedColumn());
        String text;
        try {
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            text = (String) cb.getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return;
        }
        if (text == null) {
            return;
        }
        String[] lines = text.split("\r?\n");
        int lastRow = row0;
        int lastCol = col0;
        for (int i = 0; i < lines.length; i++) {
            int r = row0 + i;
            if (r >= getRowCount()) {
                if (!_pasteAddsRows) {
                    break;
                }
                appendRow();
                if (r >= getRowCount()) {
                    break;
                }
            }
            String[] cells = lines[i].split("\t", -1);
            for (int j = 0; j < cells.length && col0 + j < getColumnCount(); j++) {
                int c = col0 + j;
                if (isCellEditable(r, c) && pasteCell(cells[j].trim(), r, c) == 0 && _pasteForeground != null) {
                    _cellForeground.put(key(r, convertColumnIndexToModel(c)), _pasteForeground);
                }
                lastCol = Math.max(lastCol, c);
            }
            lastRow = r;
        }
        setModified(true);
        fireTableChange(TableUpdateEvent.PASTE,
                new CellLocation[] {new CellLocation(row0, col0), new CellLocation(lastRow, lastCol)});
    }

    /** Puts pasted text in a cell; 0 when it was put there. */
    protected int pasteCell(String text, int row, int col) {
        setValueAt(text, row, col);
        return 0;
    }

    // ---- fill ----

    private static double number(Object v) {
        if (v instanceof ParamDouble) {
            return ((ParamDouble) v).getValue();
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return v == null ? Double.NaN : Double.parseDouble(v.toString().trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Fills the cells between start and end, column by column, on a straight line between the two. */
    public void linearFill(CellLocation start, CellLocation end) {
        int r0 = Math.min(start.getRow(), end.getRow());
        int r1 = Math.max(start.getRow(), end.getRow());
        for (int c = Math.min(start.getCol(), end.getCol()); c <= Math.max(start.getCol(), end.getCol()); c++) {
            double a = number(getValueAt(r0, c));
            double b = number(getValueAt(r1, c));
            if (Double.isNaN(a) || Double.isNaN(b) || r1 == r0) {
                continue;
            }
            for (int r = r0 + 1; r < r1; r++) {
                if (isCellEditable(r, c)) {
                    setValueAt(String.valueOf(a + (b - a) * (r - r0) / (r1 - r0)), r, c);
                }
            }
        }
        fireTableChange(TableUpdateEvent.FILL, new CellLocation[] {start, end});
    }

    /** Repeats the first selected row's values down the selection. */
    public void repeatFill() {
        CellLocation[] range = selectionRange();
        if (range == null) {
            return;
        }
        int[] rows = getSelectedRows();
        for (int c : getSelectedColumns()) {
            Object v = getValueAt(rows[0], c);
            for (int i = 1; i < rows.length; i++) {
                if (isCellEditable(rows[i], c)) {
                    setValueAt(v, rows[i], c);
                }
            }
        }
        fireTableChange(TableUpdateEvent.FILL, range);
    }

    /** Puts the value in the selected cells (only the empty ones unless replace). */
    protected void valueFill(double value, boolean replace) {
        CellLocation[] range = selectionRange();
        if (range == null) {
            return;
        }
        for (int r : getSelectedRows()) {
            for (int c : getSelectedColumns()) {
                Object v = getValueAt(r, c);
                boolean empty = v == null || v.toString().trim().isEmpty() || Double.isNaN(number(v))
                        || Double.isInfinite(number(v));
                if (isCellEditable(r, c) && (replace || empty)) {
                    setValueAt(String.valueOf(value), r, c);
                }
            }
        }
        fireTableChange(TableUpdateEvent.FILL, range);
    }

    // ---- popup menu ----

    public void setPopupMenuEnabled(boolean enabled) {
        _popupEnabled = enabled;
    }

    public JPopupMenu getPopupMenu() {
        if (_popup == null) {
            _popup = buildPopup();
        }
        return _popup;
    }

    public void setPopupMenu(JPopupMenu popup) {
        _popup = popup;
    }

    /** Where, in table coordinates, the popup menu was last opened. */
    public Point getPopupPoint() {
        return _popupPoint;
    }

    public void addPopupItem(JMenuItem item, int index) {
        getPopupMenu().insert(item, Math.max(0, Math.min(index, getPopupMenu().getComponentCount())));
    }

    private JMenuItem item(String text, Runnable r) {
        JMenuItem mi = new JMenuItem(text);
        mi.setActionCommand(text.toLowerCase());
        mi.addActionListener(e -> r.run());
        return mi;
    }

    private JPopupMenu buildPopup() {
        JPopupMenu p = new JPopupMenu();
        p.add(item("Cut", this::cut));
        p.add(item("Copy", this::copy));
        p.add(item("Paste", this::paste));
        p.add(item("Clear", this::clearSelectedCells));
        p.addSeparator();
        JMenu fill = new JMenu("Fill");
        fill.setActionCommand("fill");
        fill.add(item("Linear", () -> {
            CellLocation[] range = selectionRange();
            if (range != null) {
                linearFill(range[0], range[1]);
            }
        }));
        fill.add(item("Repeat", this::repeatFill));
        fill.add(item("Value...", () -> {
            String s = JOptionPane.showInputDialog(owner(), "Fill value:");
            double v = number(s);
            if (!Double.isNaN(v)) {
                valueFill(v, true);
            }
        }));
        p.add(fill);
        p.addSeparator();
        p.add(item("Sum", () -> {
            double sum = 0;
            for (int r : getSelectedRows()) {
                for (int c : getSelectedColumns()) {
                    double v = number(getValueAt(r, c));
                    if (!Double.isNaN(v) && !Double.isInfinite(v)) {
                        sum += v;
                    }
                }
            }
            JOptionPane.showMessageDialog(owner(), "Sum of the selected cells: " + sum);
        }));
        p.addSeparator();
        _appendItem = item("Append Row", this::appendRow);
        _insertItem = item("Insert Row", this::insertRow);
        _deleteItem = item("Delete Row", this::deleteRow);
        p.add(_appendItem);
        p.add(_insertItem);
        p.add(_deleteItem);
        p.addSeparator();
        p.add(item("Print...", this::printData));
        p.add(item("Print Preview", this::printPreview));
        p.add(item("Export...", this::exportData));
        return p;
    }

    private void removeItems(String... commands) {
        JPopupMenu p = getPopupMenu();
        for (Component c : p.getComponents()) {
            if (c instanceof JMenuItem) {
                for (String cmd : commands) {
                    if (cmd.equalsIgnoreCase(((JMenuItem) c).getActionCommand())) {
                        int i = p.getComponentIndex(c);
                        p.remove(c);
                        if (i < p.getComponentCount() && p.getComponent(i) instanceof JPopupMenu.Separator
                                && (i == 0 || p.getComponent(i - 1) instanceof JPopupMenu.Separator)) {
                            p.remove(i);
                        }
                    }
                }
            }
        }
    }

    public void removePopuMenuFillOptions() {
        removeItems("fill");
    }

    public void removePopuMenuExportOptions() {
        removeItems("print...", "print preview", "export...");
    }

    public void removePopupMenuSumOptions() {
        removeItems("sum");
    }

    public void removePopupMenuInsertAppendOnly() {
        removeItems("append row", "insert row");
    }

    public void removePopupMenuRowEditingOptions() {
        removeItems("append row", "insert row", "delete row");
    }

    /** Whether the user may add and remove rows. */
    public void setAddRemoveEnabled(boolean enabled) {
        getPopupMenu();
        _appendItem.setEnabled(enabled);
        _insertItem.setEnabled(enabled);
        _deleteItem.setEnabled(enabled);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        maybePopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        maybePopup(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    private void maybePopup(MouseEvent e) {
        if (!e.isPopupTrigger() || !_popupEnabled) {
            return;
        }
        Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), this);
        int r = rowAtPoint(p);
        int c = columnAtPoint(p);
        if (r >= 0 && c >= 0 && !isCellSelected(r, c)) {
            changeSelection(r, c, false, false);
        }
        _popupPoint = p;
        getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
    }

    // ---- printing and export ----

    public void setPrintTitle(PageText title) {
        _printTitle = title;
    }

    public void setPrintOtherInfo(PageText info) {
        _printOtherInfo = info;
    }

    public void printData() {
        commitEdit(true);
        try {
            print(PrintMode.FIT_WIDTH, _printTitle == null ? null : new MessageFormat(quote(_printTitle.getText())),
                    _printOtherInfo == null ? new MessageFormat("{0}")
                            : new MessageFormat(quote(_printOtherInfo.getText()) + "  {0}"));
        } catch (PrinterException e) {
            JOptionPane.showMessageDialog(owner(), "Printing failed: " + e.getMessage());
        }
    }

    private static String quote(String s) {
        return s == null ? "" : s.replace("'", "''").replace("{", "'{'").replace("}", "'}'");
    }

    /** Shows the printed pages in a window. */
    public void printPreview() {
        commitEdit(true);
        PrintPreview.show(this, getPrintable(PrintMode.FIT_WIDTH,
                _printTitle == null ? null : new MessageFormat(quote(_printTitle.getText())),
                new MessageFormat("{0}")));
    }

    /** Asks for a file and writes the table to it, tab-separated. */
    public void exportData() {
        commitEdit(true);
        JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
        if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) {
            return;
        }
        File f = fc.getSelectedFile();
        try (BufferedWriter w = new BufferedWriter(new FileWriter(f))) {
            exportData(w, new TableExportOptions());
        } catch (IOException e) {
            JOptionPane.showMessageDialog(owner(), "Failed to write " + f.getPath() + ": " + e.getMessage());
        }
    }

    /**
     * Writes the column labels (when asked) as the header renderer shows them and the rows, with the
     * options' delimiter; a shown row header's columns come first.
     */
    public void exportData(BufferedWriter w, TableExportOptions options) {
        try {
            String d = options.getDelimiter();
            JTable[] tables = _rowHeader instanceof JTable && _rowHeaderEnabled
                    ? new JTable[] {(JTable) _rowHeader, this} : new JTable[] {this};
            if (options.isIncludeColumnHeaders()) {
                String sep = "";
                for (JTable t : tables) {
                    for (int c = 0; c < t.getColumnCount(); c++, sep = d) {
                        Component h = headerComponent(t, c);
                        w.write(sep + plain(h instanceof JLabel ? ((JLabel) h).getText()
                                : String.valueOf(t.getColumnModel().getColumn(c).getHeaderValue())));
                    }
                }
                w.newLine();
            }
            for (int r = 0; r < getRowCount(); r++) {
                String sep = "";
                for (JTable t : tables) {
                    for (int c = 0; c < t.getColumnCount(); c++, sep = d) {
                        Object v = r < t.getRowCount() ? t.getValueAt(r, c) : null;
                        w.write(sep + (v == null ? "" : plain(cellText(v))));
                    }
                }
                w.newLine();
            }
            w.flush();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(owner(), "Export failed: " + e.getMessage());
        }
    }

    /** Text without HTML tags, its lines joined by spaces. */
    private static String plain(String s) {
        return s == null ? "" : s.replaceAll("(?i)<br>|\n", " ").replaceAll("<[^>]*>", "").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&").trim();
    }

    private Component owner() {
        return _parent != null ? _parent : this;
    }
}
