/*
 * Edits water-quality parameter settings for one constituent set in a Swing table. The first six
 * columns hold each parameter's group, name and units, then its base type, value and theta,
 * followed by one type/value/theta triple per region of the current parameter set's geometry.
 * fillPanel loads a ParameterSetManager, builds a ParameterSetTableModel, installs per-column and
 * per-row editors and rebuilds the grouped header so region columns line up with regions. Table
 * and TimeSeries value cells show a "..." button that opens a seasonal-table or time-series
 * chooser and writes the choice back into the model. savePanel walks the rows and each
 * type/value/theta triple, storing them as base or per-region parameter and option settings on the
 * set.
 */
package hec.rss.wq.client.wqParameters;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.rss.client.SeasonalVariationJDialog;
import hec.rss.model.RssSystem;
import hec.rss.model.StateVariable;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.JsonManager;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.model.wqParameters.ParameterSetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Region;
import hec.wqenginecore.RegionSet;
import hec.wqenginecore.SeasonalVariationData;
import hec.wqenginecore.StateVariableIdentifier;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.geometry.RegionRef;
import hec.wqenginecore.parameter.ParameterOption;
import hec.wqenginecore.parameter.WQParameterType;
import hec.wqengineimpl.parameter.WQParameter;
import hec.wqengineimpl.parameter.WQParameterOption;
import hec.wqengineimpl.parameter.WQParameterOptionSetting;
import hec.wqengineimpl.parameter.WQParameterSet;
import hec.wqengineimpl.parameter.WQParameterSetting;
import hec.wqengineimpl.parameter.WQParameterSettingDSSValue;
import hec.wqengineimpl.parameter.WQParameterSettingDoubleValue;
import hec.wqengineimpl.parameter.WQParameterSettingSeasonalVariationValue;
import hec.wqengineimpl.parameter.WQParameterSettingStateVariableValue;
import hec.wqengineimpl.parameter.WQParameterSettingValue;
import hec.wqengineimpl.region.WQDefaultRegion;
import hec.wqengineimpl.region.WQRegion;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJTable;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaCellEditor;
import rma.swing.table.RmaCellRenderer;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * UI for editing WQBaseParameters defined by a selected ConstituentSetManager
 */
public class ParameterSetPanel extends AbstractEditorPanel
{
    /**
     * Logger used by savePanel to report why a save ended without writing the set.
     */
    private static final FluentLogger logger = FluentLogger.forEnclosingClass();
    /**
     * Owning editor; fillPanel reads its tabbed pane.
     */
    private ParameterSetEditor _editor;
    /**
     * Stored by setWorkspace.
     */
    private ManagerProxyListContainer _wksp;
    /**
     * Parameter set being edited. It is null until fillPanel receives a ManagerProxyWrapper; while
     * it is null, updateTableForConstituent does nothing and the header has no region groups.
     */
    private ParameterSetManager _currentParamSet;
    /**
     * Constituent set loaded once from the proxy in the constructor; it keys the table model cache
     * and names the tab.
     */
    private final ConstituentSetManager _selectedConstituentSet;
    private final ManagerProxy _constituentSetProxy;
    /**
     * Cache of table models by constituent set, so showing the same set again reuses its model and
     * edits; fillPanel clears it for each new parameter set.
     */
    private Map<ConstituentSetManager, ParameterSetTableModel> _tableModelMap = new HashMap<ConstituentSetManager, ParameterSetTableModel>();
    /**
     * Model currently driving the table. The renderer, editor and save logic all read it, so it is
     * swapped together with the table's own model.
     */
    ParameterSetTableModel _tableModel;
    /**
     * Table whose column positions follow the layout set up in buildGroupableHeaders and
     * setTableEditors.
     */
    RmaJTable _paramTable;
    /**
     * Single button shared by every button cell editor; its one action listener opens the chooser
     * for the selected cell.
     */
    private final RmaJButton _chooserButton = new RmaJButton("...");
    /**
     * State variables offered by the time-series chooser; the list is empty when the parameter set
     * has no geometry or network.
     */
    private List<StateVariable> _stateVariables;

    /**
     * Loads the constituent set through the proxy before building controls, because later calls
     * such as getTabname and the table model use it.
     */
    public ParameterSetPanel(ParameterSetEditor editor, ManagerProxy constituentSetProxy)
    {
        super(new GridBagLayout());
        _editor = editor;
        _constituentSetProxy = constituentSetProxy;
        _selectedConstituentSet = (ConstituentSetManager) constituentSetProxy.loadManager(null, null);
        // Controls must exist before addListeners attaches the popup and the chooser-button
        // listener.
        buildControls();
        addListeners();
    }

    private void buildControls()
    {
        // These are the six fixed headers; the region columns that follow are grouped in triples
        // after them.
        String headcols[] = new String[] {
            WqI18n.create("Param.ParamSetPanel.Header.Group").getText(),
            WqI18n.create("Param.ParamSetPanel.Header.Name").getText(),
            WqI18n.create("Param.ParamSetPanel.Header.Units").getText(),
            WqI18n.create("Param.ParamSetPanel.Header.Type").getText(),
            WqI18n.create("Param.ParamSetPanel.Header.Value").getText(),
            WqI18n.create("Param.ParamSetPanel.Header.Theta").getText()};
        // Anonymous table subclass that picks tooltips, renderers and editors from each cell's
        // parameter type.
        _paramTable = new RmaJTable(this, headcols)
        {
            @Override
            public String getToolTipText(MouseEvent e)
            {
                String tip = null;
                java.awt.Point p = e.getPoint();
                int rowIndex = this.rowAtPoint(p);
                int colIndex = this.columnAtPoint(p);
                TableModel model = getModel();
                // The view row is converted because sorting can reorder rows, while the model is
                // indexed by its own row order.
                int realRowIndex = _paramTable.convertRowIndexToModel(rowIndex);
                if (model instanceof ParameterSetTableModel)
                {
                    ParameterSetTableModel tmodel = (ParameterSetTableModel) model;
                    // Alt, Ctrl and Shift must all be held to ask the model for the extended
                    // tooltip with parameter and description; any other combination gets the plain
                    // tip.
                    boolean includeParamAndDescription = e.isAltDown() & e.isControlDown() & e.isShiftDown();
                    tip = tmodel.getToolTipText(includeParamAndDescription, realRowIndex, colIndex);
                    if (tip != null)
                    {
                        return tip;
                    }
                }
                // Falls back to the table's own tooltip when the model gives none.
                return super.getToolTipText(e);
            }

            @Override
            public void clearPerformed()
            {
                // Commits any open edit first so a pending editor value is not written back over
                // the cleared model.
                this.commitEdit(true);
                TableModel model = this.getModel();
                if (model instanceof ParameterSetTableModel)
                {
                    ParameterSetTableModel tmodel = (ParameterSetTableModel) model;
                    // Clearing is delegated to the model rather than the generic table clear.
                    tmodel.clearAll();
                }
                else
                {
                    super.clearPerformed();
                }
            }

            @Override
            public TableCellRenderer getCellRenderer(int row, int col)
            {
                TableCellRenderer tcr = null;
                // Each value column sits directly right of its type column, so col - 1 holds the
                // WQParameterType for this row; for example, value column 7 reads type column 6.
                if (_tableModel.isValueColumn(col))
                {
                    Object cellObject = this.getValueAt(row, col - 1);
                    if (cellObject instanceof WQParameterType)
                    {
                        WQParameterType _type = (WQParameterType) cellObject;
                        // Table and TimeSeries values cannot be typed into a cell, so they are
                        // drawn as a "..." button.
                        if (WQParameterType.TimeSeries == _type || WQParameterType.Table == _type)
                        {
                            tcr = buildButtonRenderer();
                        }
                    }
                }
                // Any other column or type keeps the table's normal renderer.
                if (tcr == null)
                {
                    tcr = super.getCellRenderer(row, col);
                }
                return tcr;
            }

            @Override
            public TableCellEditor getCellEditor(int row, int col)
            {
                // Starts from the default editor and replaces it only for value cells whose type
                // column says Table or TimeSeries, using the same col - 1 lookup as the renderer.
                TableCellEditor cellEditor = super.getCellEditor(row, col);
                if (_tableModel.isValueColumn(col))
                {
                    // value columns holding a table or time series get a button editor
                    Object cellObject = this.getValueAt(row, col - 1);
                    if (cellObject instanceof WQParameterType)
                    {
                        WQParameterType _type = (WQParameterType) cellObject;
                        if (WQParameterType.TimeSeries == _type || WQParameterType.Table == _type)
                        {
                            cellEditor = buildButtonEditor();
                        }
                    }
                }
                if (cellEditor == null)
                {
                    cellEditor = super.getCellEditor(row, col);
                }
                return cellEditor;
            }
        };
        // Auto-resize is off so columns keep their set widths, and the horizontal scrollbar is
        // always shown for tables with many region triples.
        this._paramTable.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        this._paramTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Five extra pixels of row height for the combo boxes and buttons used as editors.
        this._paramTable.setRowHeight(_paramTable.getRowHeight() + 5);
        // Rows come from the parameter set, so adding and removing rows and the related popup
        // items are turned off.
        this._paramTable.setAddRemoveEnabled(false);
        this._paramTable.removePopupMenuSumOptions();
        this._paramTable.removePopupMenuRowEditingOptions();
        this._paramTable.removePopupMenuInsertAppendOnly();
        // Changed cells are drawn in blue.
        this._paramTable.setModifiedForegroundColor(Color.BLUE);

        // create font
        Font t = UIManager.getFont("ToolTip.font");
        // Keeps the tooltip font's family but takes style and size from the table's current font.
        Font f = this._paramTable.getFont();
        Font ff = new Font(t.getName(), f.getStyle(), f.getSize());
        this._paramTable.setFont(ff);

        // The scroll pane fills all remaining width and height in the grid-bag layout.
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = GridBagConstraints.RELATIVE;
        gc.gridy = GridBagConstraints.RELATIVE;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.weightx = 1;
        gc.weighty = 1;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = RmaInsets.INSETS5505;
        add(this._paramTable.getScrollPane(), gc);
        // At this point there is no parameter set, so only the Parameter and Base Value groups
        // exist until fillPanel rebuilds the header.
        buildGroupableHeaders();

        // The panel stays disabled until fillPanel is given a parameter set.
        this.setEnabled(false);
    }

    /**
     * Wraps the shared _chooserButton, so pressing it fires the listener added in addListeners.
     * The label is reset to "..." on every edit, so the cell value never appears as the button
     * text.
     */
    final TableCellEditor buildButtonEditor()
    {
        return new RmaCellEditor(_chooserButton)
        {
            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
            {
                Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
                if (comp instanceof RmaJButton)
                {
                    RmaJButton button = (RmaJButton) comp;
                    button.setText("...");
                }
                return comp;
            }
        };
    }

    /**
     * Uses its own button, separate from the editor's shared one, and forces its label to "..." in
     * the same way as the editor.
     */
    final TableCellRenderer buildButtonRenderer()
    {
        TableCellRenderer tcr = new RmaCellRenderer(new RmaJButton("..."))
        {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                Component theComp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (theComp instanceof RmaJButton)
                {
                    RmaJButton button = (RmaJButton) theComp;
                    button.setText("...");
                }
                return theComp;
            }
        };
        return tcr;
    }

    /**
     * Rebuilds the grouped header from the current parameter set's region set. The order of the
     * groups matters because getRegionFor finds a region by dividing a column index by 3.
     */
    private void buildGroupableHeaders()
    {
        TableColumnModel cm = _paramTable.getColumnModel();
        GroupableTableHeader header = new GroupableTableHeader(cm);
        // Group 0 covers the Group, Name and Units columns.
        ColumnGroup g = new ColumnGroup(WqI18n.create("Param.ParamSetPanel.Header.Parameter").getText());
        g.add(cm.getColumn(0));
        g.add(cm.getColumn(1));
        g.add(cm.getColumn(2));
        header.addColumnGroup(g);
        // Group 1 covers the base type, value and theta columns.
        g = new ColumnGroup(WqI18n.create("Param.ParamSetPanel.Header.BaseValue").getText());
        g.add(cm.getColumn(3));
        g.add(cm.getColumn(4));
        g.add(cm.getColumn(5));
        header.addColumnGroup(g);
        // Region triples start at column 6, and regionCols advances by three for each region that
        // gets a group.
        int regionCols = 6;
        if (_currentParamSet != null)
        {
            WqGeometry wqgeom = _currentParamSet.getGeometry();
            if (wqgeom != null)
            {
                RssWQGeometry rssWqGeom = wqgeom.getRssWqGeometry();
                if (rssWqGeom != null)
                {
                    RegionSet r = rssWqGeom.getRegionSet();
                    if (r != null)
                    {
                        Collection<Region> regions = (List) r.getRegions();
                        for (Region region : regions)
                        {
                            // Only the default region and regions with at least one element get a
                            // group of three columns.
                            if (region instanceof WQDefaultRegion || !(region.getElements() == null || region.getElements().isEmpty()))
                            {
                                RegionColumnGroup gr = new RegionColumnGroup(region);
                                gr.add(cm.getColumn(regionCols++));
                                gr.add(cm.getColumn(regionCols++));
                                gr.add(cm.getColumn(regionCols++));
                                header.addColumnGroup(gr);
                            }
                        }
                    }
                }
            }
        }
        // Sets every type column (3, 6, 9, ...) to 100 pixels wide.
        for (int col = 3; col < _paramTable.getColumnCount(); col += 3)
        {
            this._paramTable.setColumnWidth(col, 100);
        }
        // Each call installs a new header, so rebuilding after a model change discards the old
        // groups.
        this._paramTable.setTableHeader(header);
    }

    private void addListeners()
    {
        addConstituentPopup();
        // The shared chooser button opens the chooser for whichever cell is selected.
        _chooserButton.addActionListener((e) -> {
            displayValueChooserEditor();
        });
    }

    /**
     * Opens the chooser that matches the selected cell's type; nothing happens with no selection
     * or for other types.
     */
    private void displayValueChooserEditor()
    {
        int rr = _paramTable.getSelectedRow();
        int cc = _paramTable.getSelectedColumn();
        if (rr < 0 || cc < 0)
        {
            return;
        }
        // The row is converted to its model index; the column index is passed on as selected.
        rr = _paramTable.convertRowIndexToModel(rr);
        WQParameterType type = _tableModel.getType(rr, cc);
        if (type == WQParameterType.Table)
        {
            displayTableEditor(rr, cc);
        }
        else if (type == WQParameterType.TimeSeries)
        {
            displayTimeSeriesEditor(rr, cc);
        }
    }

    /**
     * Opens a modal seasonal-variation dialog with one numeric value column; on OK, the new data
     * goes into the model at the same row and column.
     */
    private void displayTableEditor(final int row, final int col)
    {
        ParameterSetSeasonalVariationEditor editor = new ParameterSetSeasonalVariationEditor(getParentWindow(), WqI18n.create("Parameter.SeasonalTableEditor.Title").getText(), true);
        editor.addDoubleCellColumn(WqI18n.create("Parameter.SeasonalTableEditor.Column.Value").getText());
        editor.setOkConsumer((td) -> {
            seasonalVariationDataSelected(td, row, col);
        });
        // Existing SeasonalVariationData prefills the dialog; any other value opens it empty
        // through fillForm(null).
        Object value = _tableModel.getValueAt(row, col);
        if (value instanceof SeasonalVariationData)
        {
            SeasonalVariationData td = (SeasonalVariationData) value;
            editor.fillForm(td);
        }
        else
        {
            ((SeasonalVariationJDialog) editor).fillForm(null);
        }
        editor.setLocationRelativeTo(this);
        editor.setVisible(true);
    }

    /**
     * Writes the seasonal data into the model cell the dialog was opened for.
     */
    private void seasonalVariationDataSelected(SeasonalVariationData td, int row, int col)
    {
        _tableModel.setValueAt(td, row, col);
    }

    /**
     * The time-series chooser takes two callbacks, one for a DSS record and one for a state
     * variable; each writes its choice into the same model cell.
     */
    private void displayTimeSeriesEditor(final int row, final int col)
    {
        ParameterSetTimeSeriesEditor editor = new ParameterSetTimeSeriesEditor(getParentWindow(), _stateVariables, (data) -> {
            dssIdSelected(data, row, col);
        }, (sv) -> {
            stateVariableSelected(sv, row, col);
        });

        Object value = _tableModel.getValueAt(row, col);
        // Prefills the chooser from a state-variable id or from DSS data; any other value opens it
        // unfilled.
        if (value instanceof StateVariableIdentifier)
        {
            StateVariableIdentifier id = (StateVariableIdentifier) value;
            editor.fill(id);
        }
        else if (value instanceof DssData)
        {
            DssData data = (DssData) value;
            editor.fill(data);
        }
        editor.setLocationRelativeTo(this);
        editor.setVisible(true);
    }

    /**
     * Stores the chosen state variable in the model cell.
     */
    private void stateVariableSelected(StateVariable sv, int row, int col)
    {
        _tableModel.setValueAt(sv, row, col);
    }

    /**
     * Stores the chosen DSS data in the model cell.
     */
    private void dssIdSelected(DssData data, int row, int col)
    {
        _tableModel.setValueAt(data, row, col);
    }

    /**
     * A type change alters which renderer and editor the neighbouring value cell gets, so the
     * table is repainted and flagged as modified.
     */
    private void typeComboChanged()
    {
        _paramTable.repaint();
        _paramTable.setModified(true);
    }

    /**
     * popup menu - edit the constituent set
     */
    protected void addConstituentPopup()
    {
        // Right-click menu with one item, which opens the constituent set editor.
        JPopupMenu popup = new JPopupMenu();
        JMenuItem menuItem = WqI18n.create("Param.ParamSetPanel.Menu.EditConstituentSet").createMenuItem();
        popup.add(menuItem);
        menuItem.addActionListener((ActionEvent e) -> {
            displayConstituentEditor();
        });
        this.setComponentPopupMenu(popup);
    }

    private void displayConstituentEditor()
    {
        // Looks up the water-quality mode from the application frame to open its constituent
        // editor; the table is rebuilt after that call returns.
        WaterQualityMode m = (WaterQualityMode) ClientApp.frame().getModeByClass(WaterQualityMode.class);
        m.displayWqConstituentsEditor();
        // update the table for the new/changed list of parameters
        updateTableForConstituent();
    }

    /**
     * Swaps in the table model for the selected constituent set, offering to save pending edits
     * first; it does nothing before a parameter set is loaded.
     */
    private void updateTableForConstituent()
    {
        if (_currentParamSet == null)
        {
            return;
        }
        // The save prompt appears only when the table has edits and the current model belongs to a
        // constituent set; answering No skips the save.
        if (this._paramTable.isModified() && this._tableModel.getConstituentSet() != null)
        {
            int iret = JOptionPane.showConfirmDialog(
                this,
                WqI18n.create("Param.ParamSetPanel.Msg.ParamSettingsChanged").format(this._tableModel.getConstituentSet()),
                WqI18n.create("Param.ParamSetPanel.Msg.ParamSettingsChanged.Title").getText(),
                JOptionPane.YES_NO_OPTION);
            if (iret == JOptionPane.YES_OPTION)
            {
                savePanel();
            }
        }
        ConstituentSetManager constSetMgr = _selectedConstituentSet;
        ParameterSetTableModel prevTableModel = (ParameterSetTableModel) _paramTable.getModel();
        // Commits any open cell edit before the model may be replaced.
        _paramTable.commitEdit(true);

        // Reuses the cached model for this constituent set; a new model is built and cached the
        // first time.
        ParameterSetTableModel theTableModel = _tableModelMap.get(constSetMgr);
        if (theTableModel == null)
        {
            theTableModel = new ParameterSetTableModel(_paramTable, _currentParamSet, constSetMgr);
            _tableModelMap.put(_selectedConstituentSet, theTableModel);
        }
        this._tableModel = theTableModel;
        
        // Must clear the row sorter first or otherwise swing generates errors due to attempting to sort on the empty model after setting the new model
        // Then after setting the new model it must be re-instantiated after updating each row with the sortable model which is done in setTableEditors
        this._paramTable.setRowSorter(null); 
        this._paramTable.setModel(_tableModel);
        this._paramTable.repaint();
        // Editors are rebuilt because the row editors depend on which rows of the model hold
        // parameter options.
        setTableEditors(theTableModel);
        this._paramTable.setRowSorter(new TableRowSorter<>(_tableModel));
        // The installed model starts out unmodified.
        this._paramTable.setModified(false);
    }

    /**
     * Installs editors by column role: numeric editors from column 2 on, a type combo in every
     * type column, and option combos in the value cells of option rows.
     */
    private void setTableEditors(ParameterSetTableModel theTableModel)
    {
        // set all columns from the units column on as double
        for (int col = 2; col < this._paramTable.getColumnCount(); col++)
        {
            this._paramTable.setDoubleCellEditor(col);
        }
        // set each type combo col as WQParameterType
        for (int col = 3; col < this._paramTable.getColumnCount(); col += 3)
        {
            // Each type combo offers all WQParameterType values and calls typeComboChanged when a
            // value is picked.
            JComboBox cb = this._paramTable.setComboBoxEditor(col, WQParameterType.values());
            cb.addActionListener((e) -> {
                typeComboChanged();
            });
        }
        // now set the rest of the columns based on type of param
        Map<Integer, ParameterOption> poptMap = theTableModel.getParameterOptionsRows(); // row, ParameterOption
        Set<Entry<Integer, ParameterOption>> entries = poptMap.entrySet();
        for (Entry<Integer, ParameterOption> entry : entries)
        {
            int row = entry.getKey();
            ParameterOption popt = entry.getValue();
            Vector<ParamOptSelection> optVec = new Vector<>();
            optVec.addAll(getParamOptList(popt.getOptions()));
            // add param option selection comboBox editors for column 4 for each base parameter (which is also an option list)
            this._paramTable.setComboBoxRowEditor(row, 4, optVec);
            // Region value columns are 7, 10, 13 and so on, one per region triple; each gets the
            // same option list as base column 4.
            for (int col = 7; col < this._paramTable.getColumnCount(); col += 3)
            {
                this._paramTable.setComboBoxRowEditor(row, col, optVec);
            }
        }
    }

    /**
     * Wraps each option key and label in a ParamOptSelection, in the map's iteration order.
     */
    private List<ParamOptSelection> getParamOptList(Map<Integer, String> optList)
    {
        Set<Entry<Integer, String>> options = optList.entrySet();
        List<ParamOptSelection> list = new ArrayList<>();
        for (Entry<Integer, String> option : options)
        {
            list.add(new ParamOptSelection(option.getKey(), option.getValue()));
        }
        return list;
    }

    /**
     * The tab label is the constituent set's name, or "unknown" when there is none.
     */
    @Override
    public String getTabname()
    {
        // needed for tab name
        if (this._selectedConstituentSet != null)
        {
            JsonManager mngr = (JsonManager) _selectedConstituentSet;
            return mngr.getName();
        }
        else
        {
            return "unknown";
        }
    }

    /**
     * Loads the parameter set from a ManagerProxyWrapper and rebuilds the model, editors and
     * header. Any other object leaves an empty, disabled table with no parameter set.
     */
    public void fillPanel(final NamedType object)
    {
        this._editor.getTabbedPane().getTabComponentAt(0);
        // Per-set state is reset first so nothing from the previous parameter set is reused.
        this._currentParamSet = null;
        this._tableModelMap.clear();
        // The sorter is removed before the model changes, for the reason given in
        // updateTableForConstituent.
        this._paramTable.setRowSorter(null);
        if (object instanceof ManagerProxyWrapper)
        {
            this.setEnabled(true);
            ManagerProxyWrapper mgrProxy = (ManagerProxyWrapper) object;
            ManagerProxy manProxy = mgrProxy.getManagerProxy();
            ParameterSetManager parSetMgr = (ParameterSetManager) manProxy.loadManager(null, null);
            // temporary state variable - ensure that value are set
            this._stateVariables = new ArrayList<>();
            // State variables come from the geometry's network; without a geometry or network the
            // list stays empty.
            if (parSetMgr != null && parSetMgr.getGeometry() != null)
            {
                RssSystem network = parSetMgr.getGeometry().getNetwork();
                if (network != null)
                {
                    _stateVariables = network.getStateVariableList();
                }
            }
            
            this._currentParamSet = parSetMgr;
            this._tableModel = new ParameterSetTableModel(this._paramTable, this._currentParamSet, this._selectedConstituentSet);
            this._paramTable.setModel(_tableModel);
            // Caches this model, so the updateTableForConstituent call at the end finds and reuses
            // it instead of building another.
            this._tableModelMap.put(this._selectedConstituentSet, this._tableModel);
            setTableEditors(_tableModel);
            // The header is rebuilt after the model so the region groups match the new parameter
            // set's regions.
            buildGroupableHeaders();
            this.setModified(false);
        }
        else
        {
            // Without a parameter set the model gets no set, and because _currentParamSet is null,
            // the later updateTableForConstituent call returns at once.
            this._tableModel = new ParameterSetTableModel(this._paramTable, null, this._selectedConstituentSet);
            this._paramTable.setModel(_tableModel);
            setTableEditors(_tableModel);
            this.setEnabled(false);
        }

        // A sorter is reinstalled for whichever model was set.
        this._paramTable.setRowSorter(new TableRowSorter<>(_tableModel));
        // With a parameter set loaded, this reinstalls the cached model, reapplies the editors and
        // clears the modified flag.
        updateTableForConstituent();
    }

    private ConstituentSetManager getConstituentSet()
    {
        return _selectedConstituentSet;
    }
    
    /**
     * Writes the table back into the parameter set for the current constituent set: row ids first,
     * then one pass per type/value/theta triple. Returns true when there is no set to save, and
     * false when the constituent set, geometry or WQ geometry is missing.
     */
    @Override
    public boolean savePanel(final NamedType object)
    {
        // A ParameterSetManager argument replaces the current set as the target; any other
        // argument saves into the current one.
        ParameterSetManager theSet = this._currentParamSet;
        if (object instanceof ParameterSetManager)
        {
            theSet = (ParameterSetManager) object;
        }
        if (theSet == null)
        {
            return true;
        }
        // Commits an open cell edit so its value is included in the save.
        _paramTable.commitEdit(true);
        JsonManager constSet = this._tableModel.getConstituentSet();
        if (constSet == null)
        {
            logger.atInfo().log("savePanel:no selected ConstituentSet to save for");
            return false;
        }
        // ensure the current table model is stored in the map
        ((Map) _tableModelMap).put(constSet, (ParameterSetTableModel) _paramTable.getModel());
        // The set is fetched by constituent set index, filled in place and stored back under the
        // same index at the end.
        WQParameterSet wqParamSet = (WQParameterSet) theSet.getSet(constSet.getIndex());
        wqParamSet.setName("ParameterSet for " + constSet.getName());
        // Ids of parameter rows and option rows are collected separately, in table row order.
        List<Integer> parIds = new ArrayList<>();
        List<Integer> paramOptIds = new ArrayList<>();
        int rowCnt = _paramTable.getRowCount();
        for (int rr = 0; rr < rowCnt; rr++)
        {
            Object parOrOpt = this._tableModel.getParameterForRow(rr);
            if (parOrOpt instanceof WQParameter)
            {
                WQParameter par = (WQParameter) parOrOpt;
                parIds.add(par.getId());
            }
            else if (parOrOpt instanceof WQParameterOption)
            {
                WQParameterOption popt = (WQParameterOption) parOrOpt;
                paramOptIds.add(popt.getId());
            }
        }
        wqParamSet.setParameterOptionIds(paramOptIds);
        wqParamSet.setParameterIds(parIds);

        // Region settings need the WQ geometry's region set, so a missing geometry ends the save
        // with false.
        WqGeometry _wqgeom = this._tableModel.getGeometry();
        if (_wqgeom == null)
        {
            logger.atInfo().log("savePanel:no selected Geometry to save for " + theSet);
            return false;
        }
        RssWQGeometry rssWqGeom = _wqgeom.getRssWqGeometry();
        if (rssWqGeom == null)
        {
            logger.atInfo().log("savePanel:no selected WQ Geometry to save for " + theSet);
            return false;
        }
        // now get base parameter settings - stored in first 3 "public" columns w/ a drop down (base param and param opt settings)
        for (int col = 3; col < this._paramTable.getColumnCount(); col += 3)
        {
            // Fresh lists for each triple: the type is at col, the value at col + 1 and theta at
            // col + 2.
            List<WQParameterSetting> parSetList = new ArrayList<>();
            List<WQParameterOptionSetting> paramOptSetList = new ArrayList<>();
            saveTableData(parSetList, paramOptSetList, col + 1); // save value column
            // Column 3 starts the base triple; every later triple belongs to a region.
            if (col == 3)
            {
                // save base parsets & paramOptSets for rows = base
                wqParamSet.setParameterSettings(parSetList);
                wqParamSet.setParameterOptionSettings(paramOptSetList);
            }
            else
            {
                // save base parsets & paramOptSets for rows where region is col & base & those that are in selected pulldown
                WQRegion region = getRegionFor(col);
                // For example, col 6 gives header group 2, the first region group after the two
                // fixed groups; its region becomes the RegionRef that the region settings are
                // stored under.
                RegionRef regionRef = rssWqGeom.getRegionSet().buildRef(region);
                wqParamSet.setParameterOptionSettings(regionRef, paramOptSetList);
                wqParamSet.setParameterSettings(regionRef, parSetList);
            }
        }
        // Marks the manager modified and clears this panel's modified flag.
        theSet.setSet(constSet.getIndex(), wqParamSet);
        theSet.setModified(true);
        this.setModified(false);
        return true;
    }

    /**
     * Maps a type column to its region through the header group at col / 3; for example, col 9
     * gives group 3, the second region. Returns null if the header is not grouped or that group is
     * not a region group.
     */
    private WQRegion getRegionFor(int col)
    {
        int group = col / 3;
        JTableHeader header = this._paramTable.getTableHeader();
        if (header instanceof GroupableTableHeader)
        {
            GroupableTableHeader gHead = (GroupableTableHeader) header;
            ColumnGroup colGroup = gHead.getColumnGroup(group);
            if (colGroup instanceof RegionColumnGroup)
            {
                RegionColumnGroup regionColumnGroup = (RegionColumnGroup) colGroup;
                return (WQRegion) regionColumnGroup.getRegion();
            }
        }
        return null;
    }

    /**
     * Builds the settings for one value column. Parameter rows give a WQParameterSetting when a
     * value or theta is set; option rows give a WQParameterOptionSetting when a selection is
     * present.
     */
    private void saveTableData(List<WQParameterSetting> parSetList, List<WQParameterOptionSetting> optSetList, int valueCol)
    {
        int rowCnt = _paramTable.getRowCount();
        TableColumnModel colModel = _paramTable.getColumnModel();
        for (int rr = 0; rr < rowCnt; rr++)
        {
            Object parOrOpt = this._tableModel.getParameterForRow(rr);
            if (parOrOpt instanceof WQParameter)
            {
                WQParameter par = (WQParameter) parOrOpt;
                boolean modified = false;
                boolean theta_Modified = false;
                // for missing parsets (defaults, etc.), if created & stays the same - don't save
                WQParameterSetting pset = new WQParameterSetting(par.getId());
                // The value is at valueCol, theta is to its right and the type is to its left.
                Object objValue = this._tableModel.getValueAt(rr, valueCol);
                Object objTheta = this._tableModel.getValueAt(rr, valueCol + 1);
                WQParameterType type = (WQParameterType) this._tableModel.getValueAt(rr, valueCol - 1);
                // setParameterSettingValue returns true when it attached a value object to pset.
                modified = this.setParameterSettingValue(type, objValue, pset, modified);
                if (objTheta != null)
                {
                    // Theta counts only when it parses to a value that RMAConst accepts as valid.
                    double theta = RMAIO.parseDouble(objTheta);
                    if (RMAConst.isValidValue(theta))
                    {
                        pset.setTheta(theta);
                        theta_Modified = true;
                    }
                }
                // Rows with neither a value nor a theta are left out of the list.
                if (modified || theta_Modified)
                {
                    parSetList.add(pset);
                }
            }
            else if (parOrOpt instanceof WQParameterOption)
            {
                WQParameterOption popt = (WQParameterOption) parOrOpt;
                // a param option will be a comboBox with the options
                Object objValue = this._tableModel.getValueAt(rr, valueCol);
                // Option cells that do not hold a ParamOptSelection produce no setting.
                if (objValue instanceof ParamOptSelection)
                {
                    ParamOptSelection selection = (ParamOptSelection) objValue;
                    WQParameterOptionSetting poset = new WQParameterOptionSetting(popt.getId());
                    poset.setOption(selection.getOptionValue());
                    optSetList.add(poset);
                }
            }
        }
    }

    /**
     * Puts objValue into pset according to type and returns the modified flag, set to true when a
     * new value object is attached or a table or time-series value is stored; for any other type
     * the flag comes back unchanged.
     */
    private boolean setParameterSettingValue(WQParameterType type, Object objValue, WQParameterSetting pset, boolean modified)
    {
        // for any missing acceptable values, if created & stays the same - don't save
        // so only modify if different (or new)
        WQParameterSettingValue parameterValue = pset.getParameterValue();
        if (WQParameterType.Value == type)
        {
            // A Value cell counts only if it parses to a number RMAConst accepts as valid;
            // otherwise nothing is stored.
            double theValue = RMAIO.parseDouble(objValue);
            if (RMAConst.isValidValue(theValue))
            {
                // An existing double value is updated in place without setting the flag; only
                // attaching a new double value sets it.
                if (parameterValue instanceof WQParameterSettingDoubleValue)
                {
                    WQParameterSettingDoubleValue doubleValue = (WQParameterSettingDoubleValue) parameterValue;
                    double termvalue = doubleValue.getValue();
                    if (theValue != termvalue)
                    {
                        doubleValue.setValue(theValue);
                    }
                }
                else
                {
                    parameterValue = new WQParameterSettingDoubleValue(theValue);
                    pset.setParameterValue(parameterValue);
                    modified = true;
                }
            }
        }
        else if (WQParameterType.Table == type)
        {
            // Table cells hold SeasonalVariationData; the value is stored and the flag is set
            // whether or not the data changed.
            SeasonalVariationData theValue = (SeasonalVariationData) objValue;
            if (parameterValue instanceof WQParameterSettingSeasonalVariationValue)
            {
                WQParameterSettingSeasonalVariationValue tableValue = (WQParameterSettingSeasonalVariationValue) parameterValue;
                tableValue.setValue(theValue);
            }
            else
            {
                parameterValue = new WQParameterSettingSeasonalVariationValue();
                ((WQParameterSettingSeasonalVariationValue) parameterValue).setValue(theValue);
                pset.setParameterValue(parameterValue);
            }
            modified = true;
        }
        else if (WQParameterType.TimeSeries == type)
        {
            // An existing DSS or state-variable value keeps its kind. Otherwise the kind follows
            // objValue: DssData gives a DSS value, and anything else a state-variable value.
            if (parameterValue instanceof WQParameterSettingDSSValue)
            {
                DssData theValue = (DssData) objValue;
                WQParameterSettingDSSValue dssValue = (WQParameterSettingDSSValue) parameterValue;
                dssValue.setValue(theValue);
            }
            else if (parameterValue instanceof WQParameterSettingStateVariableValue)
            {
                StateVariableIdentifier theValue = (StateVariableIdentifier) objValue;
                WQParameterSettingStateVariableValue stateValue = (WQParameterSettingStateVariableValue) parameterValue;
                stateValue.setValue(theValue);
            }
            else
            {
                if (objValue instanceof DssData)
                {
                    parameterValue = new WQParameterSettingDSSValue();
                    ((WQParameterSettingDSSValue) parameterValue).setValue((DssData) objValue);
                    pset.setParameterValue(parameterValue);
                }
                else
                {
                    parameterValue = new WQParameterSettingStateVariableValue();
                    ((WQParameterSettingStateVariableValue) parameterValue).setValue((StateVariableIdentifier) objValue);
                    pset.setParameterValue(parameterValue);
                }
            }
            // A TimeSeries cell always sets the flag.
            modified = true;
        }
        return modified;
    }

    public void setWorkspace(ManagerProxyListContainer wksp)
    {
        this._wksp = wksp;
    }

    /**
     * Commits an open edit before the model resets its defaults, then flags the panel modified so
     * the reset can be saved.
     */
    public void restoreDefaultsAction()
    {
        _paramTable.commitEdit(true);
        ParameterSetTableModel tableModel = (ParameterSetTableModel) this._paramTable.getModel();
        tableModel.resetDefaults();
        this.setModified(true);
    }

    /**
     * The proxy the constituent set was loaded from.
     */
    public ManagerProxy getConstituentSetProxy()
    {
        return _constituentSetProxy;
    }

    /**
     * Column group that also carries its Region, letting getRegionFor turn a column back into the
     * region it edits.
     */
    public static class RegionColumnGroup extends ColumnGroup
    {
        private Region region;

        /**
         * Uses the region's name as the group's header text.
         */
        public RegionColumnGroup(Region region)
        {
            super(region.getName());
            this.region = region;
        }

        public Region getRegion()
        {
            return region;
        }
    }
}
