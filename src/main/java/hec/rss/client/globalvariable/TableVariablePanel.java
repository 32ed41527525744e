/*
 * Provides the Swing editor for a table-type global variable: the user picks a table type, a
 * seasonal flag, and parameter name and type pairs for the independent and dependent variables.
 * Each table type has its own independent and dependent tables on one CardLayout card, and the
 * type combo's listener switches cards. fillPanel loads a TableGlobalVariable into the tables of
 * the selected type, isValidPanel checks that type's required cells, and savePanel commits pending
 * edits and writes that type's rows back as NameValuePair lists. The seasonal checkbox adds or
 * removes a Seasonal Date choice in the independent type column and locks row 0 of that column
 * while it is selected.
 */
package hec.rss.client.globalvariable;

import hec.data.Parameter;
import hec.rss.model.NameValuePair;
import hec.rss.model.globalvariable.BaseGlobalVariable;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableType;
import hec.rss.model.globalvariable.TableGlobalVariable;
import hec.rss.model.globalvariable.TableType;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.table.TableCellEditor;

import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.list.RmaListModel;
import rma.swing.table.RmaCellEditor;

public class TableVariablePanel extends BaseGlobalVarPanel{
    
    public static final String INDEPENDENT_VARIABLE_TITLE = "Define Independent Variable(s)";
    public static final String DEPENDENT_VARIABLE_TITLE = "Define Dependent Variable(s)";
    
    /**
     * Holds every TableType value. Its selection picks the visible card and decides which tables
     * fillTables, savePanel, isValidPanel and seasonalCheckboxAction work on.
     */
    private RmaJComboBox<TableType> _tableTypeCombo;
    /**
     * Target row count that updateReportTableRows reads for the report dependent table.
     */
    private RmaJIntegerField _integerField;
    /**
     * Six tables, one independent and one dependent per table type, each built by buildTable with
     * the name in column 0 and the type in column 1, which has a combo editor.
     */
    private RmaJTable _simpleIndepTable;
    private RmaJTable _simpleDepTable;
    private RmaJTable _twoVarIndepTable;
    private RmaJTable _twoVarDepTable;
    private RmaJTable _reportIndepTable;
    private RmaJTable _reportDepTable;

    
    /**
     * The variable being edited, set by fillPanel or setGlobalVar. While it is null, savePanel
     * writes nothing to any variable.
     */
    private TableGlobalVariable _globalTable;    
    /**
     * Usage-type combo taken from the base panel; its listener calls handleUsageType.
     */
    private RmaJComboBox<String> _usageType;
    /**
     * CardLayout host whose cards are named by TableType.toString(), the same key
     * showSelectedTable passes to show.
     */
    private RmaJPanel _cardPanel;
    private RmaJPanel _simpleVarPanel;
    private RmaJPanel _twoVarPanel;
    private RmaJPanel _reportVarPanel;
    /**
     * Created anew on each savePanel call and handed to the variable, so lists passed on an
     * earlier save are never appended to again.
     */
    private ArrayList<NameValuePair<String>> _independentList;
    private ArrayList<NameValuePair<String>> _dependentList;
    /**
     * Top panel from the base class; addTableComponents and addTopPanelComponents lay components
     * out into it.
     */
    private RmaJPanel _panel;


    /**
     * Package-private. Every table's isCellEditable reads it live, so toggling it changes which
     * cells can be edited without rebuilding any table.
     */
    RmaJCheckBox _seasonalCheckBox;
    
    public TableVariablePanel(GlobalVariableEditor editor) {
        super(editor);

        // addListeners dereferences _usageType, _tableTypeCombo and _seasonalCheckBox, so all
        // three must already hold components when this line runs, or a NullPointerException is
        // thrown.
        addListeners();
    }

    @Override
    protected int usageTypeRemainder(){
        return 1;
    }
    
    @Override
    protected void addTopPanelComponents() {
        // _panel must be assigned before addTableComponents, which adds the type label, the combo
        // and both checkboxes to it.
        _panel = this.getPanel();
        _usageType = this.getUsageTypeCombo();
        GridBagConstraints gbc = new GridBagConstraints();

        
        addTableComponents();

        _cardPanel = new RmaJPanel(new CardLayout());
        _simpleVarPanel = new RmaJPanel();
        _twoVarPanel = new RmaJPanel();
        _reportVarPanel = new RmaJPanel();
        // Tables are created before the build*Panel methods because those methods add each table's
        // scroll pane. A dateRow and dateCol of -1 never match a cell, so such tables always stay
        // editable.
        _simpleDepTable = buildTable(1,-1,-1,false);
        _simpleDepTable.setPopupMenuEnabled(false);

        //Scroll pane height fits three rows plus a small margin
        _simpleIndepTable = buildTable(1,0,1,true);
        JScrollPane scrollPane = _simpleIndepTable.getScrollPane();
        // Example: with a row height of 21, which already includes the 5 pixels buildTable adds,
        // the height is 21*3+9 = 72 pixels. The width keeps the scroll pane's own preferred width.
        int sh = _simpleIndepTable.getRowHeight()*3+9;
        Dimension ret = new Dimension(scrollPane.getPreferredSize().width,sh);
        _simpleIndepTable.getScrollPane().setPreferredSize(ret);;
        _simpleIndepTable.setPopupMenuEnabled(false);

        // The two-variable independent table starts with two rows. Like the simple one, it locks
        // row 0 column 1 while seasonal data is selected, but it offers no Date choice.
        _twoVarIndepTable = buildTable(2,0,1,false);
        _twoVarIndepTable.getScrollPane().setPreferredSize(ret);;
        _twoVarIndepTable.setPopupMenuEnabled(false);

        _twoVarDepTable = buildTable(1,-1,-1,false);
        _twoVarDepTable.setPopupMenuEnabled(false);
        // Both report tables offer Date and never lock a cell.
        _reportIndepTable  =  buildTable(1,-1,-1,true);
        _reportIndepTable.getScrollPane().setPreferredSize(ret);
        _reportIndepTable.setPopupMenuEnabled(false);
        _reportDepTable = buildTable(1,-1,-1,true);
        _reportDepTable.setPopupMenuEnabled(false);
        
        buildSimpleVarPanel();
        buildTwoVarPanel();
        buildReportVarPanel();
        
        // Card names come from TableType.toString(), which matches the key showSelectedTable uses
        // to flip cards.
        _cardPanel.add(_simpleVarPanel,TableType.SIMPLELOOKUPTABLE.toString());
        _cardPanel.add(_twoVarPanel, TableType.TWOVARIABLELOOKUP.toString());
        _cardPanel.add(_reportVarPanel,TableType.REPORT.toString());
        CardLayout cl = (CardLayout)_cardPanel.getLayout();
        cl.show(_cardPanel,"simple");
        
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5505;
        // The card panel takes the rest of the row and fills in both directions, so the visible
        // card uses the remaining space.
        _panel.add(_cardPanel,gbc);
        
        
    }

    /**
     * Lays out the top row: label, type combo, seasonal checkbox, and the base class's
     * data-location checkbox, which ends the row with REMAINDER. It also creates
     * _seasonalCheckBox, which every table's isCellEditable reads.
     */
    private void addTableComponents() {
        GridBagConstraints gbc = new GridBagConstraints();
        JLabel tableTypelabel = new JLabel("Table Type:");
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        _panel.add(tableTypelabel, gbc);

        _tableTypeCombo = new RmaJComboBox<TableType>(TableType.values());
        _tableTypeCombo.setModifiable(true);
        
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        _panel.add(_tableTypeCombo,gbc);

        _seasonalCheckBox = new RmaJCheckBox("Seasonal Data");
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        _panel.add(_seasonalCheckBox, gbc);
        
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.001;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        // The weightx of 0.001 gives this last cell all the spare width, because every other cell
        // has weight 0, so the row's components stay packed to the left.
        _panel.add(_isDataLocationCheckBox,gbc);

    }
    
    /**
     * Stacks the independent box, which has weighty 0 and fills only horizontally, above the
     * dependent box, which takes all extra vertical space.
     */
    private void buildSimpleVarPanel() {
        _simpleVarPanel = new RmaJPanel(new GridBagLayout());
        RmaJPanel independentVars = new RmaJPanel(new GridBagLayout());
        RmaJPanel dependentVars = new RmaJPanel(new GridBagLayout());
        
        // Independent Variables Title Panel
        independentVars.setBorder(BorderFactory.createTitledBorder(
                INDEPENDENT_VARIABLE_TITLE));
        GridBagConstraints gb;
        gb = new GridBagConstraints();
        
        gb.gridx = GridBagConstraints.RELATIVE;
        gb.gridy = GridBagConstraints.RELATIVE;
        gb.gridwidth = GridBagConstraints.REMAINDER;
        gb.weightx = 1.0;
        gb.weighty = 1.0;
        gb.anchor = GridBagConstraints.NORTHWEST;
        gb.fill = GridBagConstraints.BOTH;
        gb.insets = RmaInsets.insets(5, 5, 0, 60);
        // The 60-pixel right inset keeps the table narrower than its titled box.
        independentVars.add(_simpleIndepTable.getScrollPane(), gb);
        
        // Dependent Variables Title Panel
        dependentVars.setBorder(BorderFactory.createTitledBorder(DEPENDENT_VARIABLE_TITLE));
              
        gb.gridx = GridBagConstraints.RELATIVE;
        gb.gridy = GridBagConstraints.RELATIVE;
        gb.gridwidth = GridBagConstraints.REMAINDER;
        gb.weightx = 1.0;
        gb.weighty = 1.0;
        gb.anchor = GridBagConstraints.NORTHWEST;
        gb.fill = GridBagConstraints.BOTH;
        gb.insets = RmaInsets.insets(5, 5, 0, 60);
        dependentVars.add(_simpleDepTable.getScrollPane(), gb);
        

        
        gb.gridx = GridBagConstraints.RELATIVE;
        gb.gridy = GridBagConstraints.RELATIVE;
        gb.gridwidth = GridBagConstraints.REMAINDER;
        gb.weightx = 1.0;
        gb.weighty = 0.0;
        gb.anchor = GridBagConstraints.NORTHWEST;
        gb.fill = GridBagConstraints.HORIZONTAL;
        gb.insets = RmaInsets.INSETS5505;

        
        _simpleVarPanel.add(independentVars, gb);
        
        gb.gridx = GridBagConstraints.RELATIVE;
        gb.gridy = GridBagConstraints.RELATIVE;
        gb.gridwidth = GridBagConstraints.REMAINDER;
        gb.weightx = 1.0;
        gb.weighty = 1.0;
        gb.anchor = GridBagConstraints.NORTHWEST;
        gb.fill = GridBagConstraints.BOTH;
        gb.insets = RmaInsets.INSETS5505;
        _simpleVarPanel.add(dependentVars, gb);
    }
    
    /**
     * Same stacking as the simple card, except that the dependent table shares its row with a
     * column of move-up and move-down buttons and has append and remove buttons beneath it, all
     * added by addTableButtons.
     */
    private void buildReportVarPanel() {
        _reportVarPanel = new RmaJPanel(new GridBagLayout());
        RmaJPanel dependentVars = new RmaJPanel(new GridBagLayout());
        RmaJPanel independentVars = new RmaJPanel(new GridBagLayout());
        
        independentVars.setBorder(BorderFactory.createTitledBorder(
                INDEPENDENT_VARIABLE_TITLE));

        GridBagConstraints gb = new GridBagConstraints();
        
        gb.gridx = GridBagConstraints.RELATIVE;
        gb.gridy = GridBagConstraints.RELATIVE;
        gb.gridwidth = GridBagConstraints.REMAINDER;
        gb.weightx = 1.0;
        gb.weighty = 1.0;
        gb.anchor = GridBagConstraints.NORTHWEST;
        gb.fill = GridBagConstraints.BOTH;
        gb.insets = RmaInsets.insets(5, 5, 0, 60);
        independentVars.add(_reportIndepTable.getScrollPane(), gb);
        
        dependentVars.setBorder(BorderFactory.createTitledBorder(
                DEPENDENT_VARIABLE_TITLE));
        
        gb.gridx = GridBagConstraints.RELATIVE;
        gb.gridy = GridBagConstraints.RELATIVE;
        gb.gridwidth = 1;
        gb.weightx = 1.0;
        gb.weighty = 1.0;
        gb.anchor = GridBagConstraints.NORTHWEST;
        gb.fill = GridBagConstraints.BOTH;
        gb.insets = RmaInsets.INSETS5550;
        // A gridwidth of 1 leaves room on this row for the button column that addTableButtons
        // places next.
        dependentVars.add(_reportDepTable.getScrollPane(), gb);
        
        addTableButtons(dependentVars);
        
        gb.gridx = GridBagConstraints.RELATIVE;
        gb.gridy = GridBagConstraints.RELATIVE;
        gb.gridwidth = GridBagConstraints.REMAINDER;
        gb.weightx = 1.0;
        gb.weighty = 0;
        gb.anchor = GridBagConstraints.NORTHWEST;
        gb.fill = GridBagConstraints.HORIZONTAL;
        gb.insets = RmaInsets.INSETS5505;
        _reportVarPanel.add(independentVars, gb);
        
        gb.gridx = GridBagConstraints.RELATIVE;
        gb.gridy = GridBagConstraints.RELATIVE;
        gb.gridwidth = GridBagConstraints.REMAINDER;
        gb.weightx = 1.0;
        gb.weighty = 1.0;
        gb.anchor = GridBagConstraints.NORTHWEST;
        gb.fill = GridBagConstraints.BOTH;
        gb.insets = RmaInsets.INSETS5505;
        _reportVarPanel.add(dependentVars, gb);
    }

    
    /**
     * Same two-box stacking as buildSimpleVarPanel, holding the two-row independent table and the
     * one-row dependent table.
     */
    private void buildTwoVarPanel() {
        _twoVarPanel = new RmaJPanel(new GridBagLayout());
        RmaJPanel independentVars = new RmaJPanel(new GridBagLayout());
        RmaJPanel dependentVars = new RmaJPanel(new GridBagLayout());
        
        // Independent Variables Title Panel
        independentVars.setBorder(BorderFactory.createTitledBorder(
                INDEPENDENT_VARIABLE_TITLE));
        GridBagConstraints gb;
        gb = new GridBagConstraints();

        //Set up IndependenVar
        gb.gridx = GridBagConstraints.RELATIVE;
        gb.gridy = GridBagConstraints.RELATIVE;
        gb.gridwidth = GridBagConstraints.REMAINDER;
        gb.weightx = 1.0;
        gb.weighty = 1.0;
        gb.anchor = GridBagConstraints.NORTHWEST;
        gb.fill = GridBagConstraints.BOTH;
        gb.insets = RmaInsets.insets(5, 5, 0, 60);
        independentVars.add(_twoVarIndepTable.getScrollPane(), gb);
        
        // Dependent Variables Title Panel
        dependentVars.setBorder(BorderFactory.createTitledBorder(
                DEPENDENT_VARIABLE_TITLE));
              
        gb.gridx = GridBagConstraints.RELATIVE;
        gb.gridy = GridBagConstraints.RELATIVE;
        gb.gridwidth = GridBagConstraints.REMAINDER;
        gb.weightx = 1.0;
        gb.weighty = 1.0;
        gb.anchor = GridBagConstraints.NORTHWEST;
        gb.fill = GridBagConstraints.BOTH;
        gb.insets = RmaInsets.insets(5, 5, 0, 60);
        dependentVars.add(_twoVarDepTable.getScrollPane(), gb);

        //Add All Panels
        gb.gridx = GridBagConstraints.RELATIVE;
        gb.gridy = GridBagConstraints.RELATIVE;
        gb.gridwidth = GridBagConstraints.REMAINDER;
        gb.weightx = 1.0;
        gb.weighty = 0.0;
        gb.anchor = GridBagConstraints.NORTHWEST;
        gb.fill = GridBagConstraints.HORIZONTAL;
        gb.insets = RmaInsets.INSETS5505;
        
        _twoVarPanel.add(independentVars, gb);
        
        gb.gridx = GridBagConstraints.RELATIVE;
        gb.gridy = GridBagConstraints.RELATIVE;
        gb.gridwidth = GridBagConstraints.REMAINDER;
        gb.weightx = 1.0;
        gb.weighty = 1.0;
        gb.anchor = GridBagConstraints.NORTHWEST;
        gb.fill = GridBagConstraints.BOTH;
        gb.insets = RmaInsets.INSETS5505;
        _twoVarPanel.add(dependentVars, gb);

    }
        
    
        /**
         * Adds controls that edit the rows of _reportDepTable: up and down buttons to the right of
         * the table, then append and remove buttons in a panel below. It reads _reportDepTable, so
         * it must run after that table is built.
         */
        private void addTableButtons(RmaJPanel container) {

        GridBagConstraints gbc = new GridBagConstraints();
        JButton upButton = new JButton(new MoveUpAction(_reportDepTable));
        JButton downButton = new JButton(new MoveDownAction(_reportDepTable));
        RmaJPanel ret = new RmaJPanel(new GridBagLayout());

        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5005;
        ret.add(upButton,gbc);

        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.weighty = .001;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5005;
        ret.add(downButton,gbc);

        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.weighty =0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        container.add(ret,gbc);


        RmaJPanel buttonPanel = new RmaJPanel(new GridBagLayout());

        
        RmaJButton appendRow = new RmaJButton(new AppendRowAction(_reportDepTable));
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        // add without a constraints argument gives the component the GridBagLayout default
        // constraints. Changing the gbc values set here therefore has no effect on where the
        // append button, the remove button or the button panel land.
        buttonPanel.add(appendRow);
        
        RmaJButton removeRows = new RmaJButton(new RemoveRowsAction(_reportDepTable));
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.001;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        buttonPanel.add(removeRows);
        
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.weighty = .01;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        container.add(buttonPanel);
        
        
    }

    
    /**
     * Builds a two-column name and type table. rows sets the starting row count, dateRow and
     * dateCol name the cell locked while seasonal data is selected (-1 disables locking), and
     * addDate adds Date to the type choices.
     */
    private RmaJTable buildTable(int rows, int dateRow, int dateCol, boolean addDate) {
        String[] columnNames = {"Parameter Name", "Parameter Type"};


        RmaJTable ret = new RmaJTable(this, columnNames){
                @Override
                public Dimension getPreferredScrollableViewportSize(){
                    Dimension ret = super.getPreferredScrollableViewportSize();
                    // The viewport height is fixed at three rows whatever the row count, so longer
                    // tables scroll.
                    ret.height = getRowHeight()*3;
                    return ret;
                }

                @Override
                public boolean isCellEditable(int rowIndex, int vColIndex) {
                    // the date cell is fixed while seasonal data is selected
                    if (_seasonalCheckBox.isSelected() 
                     && rowIndex == dateRow
                     && vColIndex == dateCol
                    ){
                        return false;
                    }

                    return true;
                }
            };

        
        // The type choices are every available parameter plus, optionally, Date, sorted in natural
        // string order.
        String[] options = Parameter.getAvailableParameters();
        Vector vec = new Vector();
        vec.addAll(Arrays.asList(options));
        if (addDate){
            vec.add("Date");
        }
        Collections.sort(vec);
        // The column 1 combo editor is created empty and then given an RmaListModel over the
        // sorted choices. updateTableForSeasonalDate later casts the editor's model to
        // RmaListModel and adds or removes Seasonal Date in it.
        JComboBox cb = ret.setComboBoxEditor(1,new Vector());
        RmaListModel rmaModel = new RmaListModel(false,vec);
        rmaModel.setEnableSort(true);
        cb.setModel(rmaModel);


        // Appends rows - 1 rows: rows=2 adds one and rows=1 adds none.
        for (int ii = 1 ; ii < rows ; ii++){
            ret.appendRow();
        }

        // Adds 5 pixels to the row height. addTopPanelComponents sizes scroll panes from this
        // enlarged height.
        ret.setRowHeight(ret.getRowHeight()+5);
        return ret;
    }

    /**
     * Resizes the report dependent table toward the integer field's value, using the difference
     * from the current row count. Example: a value of 4 with 2 rows appends 2 rows. A lower value
     * makes size - n deleteRow calls, at indices from size down to n + 1.
     */
    protected void updateReportTableRows() {
        int n = _integerField.getValue();
        int size = _reportDepTable.getRowCount();
        int add = n - size;
        if (add > 0){
            for (int ii= 0 ; ii < add ; ii++){
                _reportDepTable.appendRow();
            }
        }
        else if (add <0){
            for (int ii = size ; ii > n  ; ii--){
                _reportDepTable.deleteRow(ii);
            }
        }
    }
    
    private void handleUsageType() {
    }

    /**
     * Flips to the selected type's card, then reapplies the seasonal state for that type. The
     * early return covers a combo with nothing selected.
     */
    private void showSelectedTable() {
        if (_tableTypeCombo.getSelectedItem() == null){
            return;
        }
        TableType selected = (TableType)_tableTypeCombo.getSelectedItem();
        if (selected != null) {
            CardLayout cl = (CardLayout) _cardPanel.getLayout();
            cl.show(_cardPanel, selected.toString());
            seasonalCheckboxAction();
            // Report tables have no locked date cell, so seasonal data is cleared and disabled.
            // Other types re-enable the checkbox but keep its current state.
            if(selected == TableType.REPORT)
            {
                _seasonalCheckBox.setSelected(false);
                _seasonalCheckBox.setEnabled(false);
            }
            else{
                _seasonalCheckBox.setEnabled(true);
            }
        }

    }

    /**
     * Loads only a TableGlobalVariable. Any other type leaves the fields as they were, but the
     * panel is still marked unmodified.
     */
    @Override
    protected void fillPanel(GlobalVariable var) {
        if (var instanceof TableGlobalVariable){
            _globalTable = (TableGlobalVariable)var;
            _isDataLocationCheckBox.setSelected(_globalTable.getIsDataLocation());
            this.setInput(_globalTable.isInput());
            this.setDescriptionPanel(var.getName(),var.getDescription());
            // The type and the seasonal flag are set before fillTables, which chooses the tables
            // to fill from the combo. seasonalCheckboxAction runs last so that the rebuilt rows
            // get the Seasonal Date choice and value when the flag is on.
            _tableTypeCombo.setSelectedItem(_globalTable.getTableType());
            _seasonalCheckBox.setSelected(_globalTable.isSeasonalData());
            fillTables();
            seasonalCheckboxAction();
        }
       setModified(false);
    }

    /**
     * Copies the values shown in the panel into the table variable.
     */
    @Override
    public void savePanel() {

        // With no variable loaded, nothing is written and only the modified flag is reset.
        if (_globalTable != null){
            saveBaseAttributes();
            
            _independentList = new ArrayList<NameValuePair<String>>();
            _dependentList = new ArrayList<NameValuePair<String>>();
            boolean commit = true;
            // Commits any cell still being edited in all six tables, so the reads below see what
            // the user typed.
            _simpleIndepTable.commitEdit(commit);
            _simpleDepTable.commitEdit(commit);
            _reportDepTable.commitEdit(commit);
            _reportIndepTable.commitEdit(commit);
            _twoVarIndepTable.commitEdit(commit);
            _twoVarDepTable.commitEdit(commit);
            _globalTable.setIsDataLocation(isDataLocationSelected());
            TableType selected = (TableType)_tableTypeCombo.getSelectedItem();
            // Only the selected type's tables are saved, and the default case leaves both lists
            // empty. A null selection throws a NullPointerException at this switch.
            switch (selected){
                case SIMPLELOOKUPTABLE:{
                    saveSimpleTableData();
                }
                break;
                case TWOVARIABLELOOKUP:{
                    saveTwoVarTableData();

                }
                break;
                case REPORT:{
                    saveReportTable();
                    
                }
                break;
                default:
            }
          
            _globalTable.setIndependentList(_independentList);
            _globalTable.setDependentList(_dependentList);
            _globalTable.setSeasonalData(_seasonalCheckBox.isSelected());
            // Stamps the variable with the current time in epoch milliseconds on every save.
            _globalTable.setModifiedTime(System.currentTimeMillis());
        }
       
        setModified(false);
    }
    
    /**
     * Copies the name, description, input flag and table type from the panel. The cast requires
     * the variable to be a BaseGlobalVariable at run time, or a ClassCastException is thrown.
     */
    private void saveBaseAttributes(){
        _globalTable.setName(this.getDescriptionPanel().getName());
        _globalTable.setDescription(this.getDescriptionPanel().getDescription());
        ((BaseGlobalVariable)_globalTable).setInput(this.isInput());
        _globalTable.setTableType((TableType)_tableTypeCombo.getSelectedItem());
    }

    /**
     * Swaps only the reference. The tables are not refilled, so fillPanel is needed to show the
     * new variable.
     */
    public void setGlobalVar(TableGlobalVariable var) {
        if (_globalTable != var) {
            _globalTable = var;
        }
    }

    //should only be one indp and one depend
    private void saveSimpleTableData() {
        // Reads row 0 of each table. A null or empty cell becomes "", so both strings in each pair
        // are non-null; for example, an untouched name cell saves as ("", type).
        String name = (String)_simpleIndepTable.getValueAt(0, 0);
        String type = (String)_simpleIndepTable.getValueAt(0, 1);
        if (name == null || name.isEmpty()){
            name = "";
        }
        if (type == null || type.isEmpty()){
            type="";
        }
        NameValuePair<String> param = new NameValuePair<String>(name,type);
        _independentList.add(param);
        name = (String)_simpleDepTable.getValueAt(0, 0);
        type = (String)_simpleDepTable.getValueAt(0, 1);
        if (name == null || name.isEmpty()){
            name = "";
        }
        if (type == null || type.isEmpty()){
            type="";
        }        
        param = new NameValuePair<String>(name,type);
        _dependentList.add(param);
    }
    
    /**
     * Saves rows 0 and 1 of the independent table in that order, which fillTwoVarTable reads back
     * as list indices 0 and 1, then row 0 of the dependent table.
     */
    private void saveTwoVarTableData() {
        String name = (String)_twoVarIndepTable.getValueAt(0, 0);
        String type = (String)_twoVarIndepTable.getValueAt(0, 1);
        if (name == null || name.isEmpty()){
            name = "";
        }
        if (type == null || type.isEmpty()){
            type = "";
        }
        NameValuePair<String> param = new NameValuePair<String>(name,type);
        _independentList.add(param);
        name = (String)_twoVarIndepTable.getValueAt(1, 0);
        type = (String)_twoVarIndepTable.getValueAt(1, 1);
        if (name == null || name.isEmpty()){
            name = "";
        }
        if (type == null || type.isEmpty()){
            type = "";
        }
        param = new NameValuePair<String>(name,type);
        _independentList.add(param);
        name = (String)_twoVarDepTable.getValueAt(0, 0);
        type = (String)_twoVarDepTable.getValueAt(0, 1);
        if (name == null || name.isEmpty()){
            name = "";
        }
        if (type == null || type.isEmpty()){
            type = "";
        }
        param = new NameValuePair<String>(name,type);
        _dependentList.add(param);        
    }

    /**
     * Saves one independent pair from row 0 and one dependent pair per row, in row order. Blank
     * rows are kept as ("", "") pairs, so the dependent list length equals the row count.
     */
    private void saveReportTable(){
        String name = (String)_reportIndepTable.getValueAt(0, 0);
        String type = (String)_reportIndepTable.getValueAt(0, 1);
        if (name == null || name.isEmpty()){
            name = "";
        }
        if (type == null || type.isEmpty()){
            type = "";
        }
        NameValuePair<String> param = new NameValuePair<String>(name,type);
        _independentList.add(param);

        for (int ii = 0 ; ii < _reportDepTable.getRowCount(); ii++){
            name = (String)_reportDepTable.getValueAt(ii, 0);
            type = (String)_reportDepTable.getValueAt(ii, 1);
            if (name == null || name.isEmpty()){
                name = "";
            }
            if (type == null || type.isEmpty()){
                type = "";
            }
            param = new NameValuePair<String>(name,type);
            _dependentList.add(param);
        }
    }

    /**
     * Clears all six tables, not only the selected type's, so the other cards show nothing left
     * over, and then fills the selected type's tables.
     */
    private void fillTables() {
        _simpleIndepTable.clearCells();
        _simpleDepTable.clearCells();
        _twoVarIndepTable.clearCells();
        _twoVarDepTable.clearCells();
        _reportDepTable.clearCells();
        _reportIndepTable.clearCells();
        // Resets the type combo of each cell the save methods read. Row 1 is reset only for the
        // two-variable independent table, the one table that starts with a second row.
        clearTableCombo(_twoVarIndepTable,0,1);
        clearTableCombo(_twoVarIndepTable,1,1);
        clearTableCombo(_twoVarDepTable,0,1);
        clearTableCombo(_simpleDepTable,0,1);
        clearTableCombo(_simpleIndepTable,0,1);
        clearTableCombo(_reportDepTable,0,1);
        clearTableCombo(_reportIndepTable,0,1);
        // Modified events stay off while cells are filled. The finally block turns them back on
        // even after the early return or an exception.
        setFowardModifiedEvents(false);
        try {
            List<NameValuePair<String>> independentList = _globalTable.getIndependentList();
            List<NameValuePair<String>> dependentList = _globalTable.getDependentList();
            String f = "";
            // A null list is replaced by one blank pair, so its table gets a blank row. An empty
            // list is passed on unchanged.
            if (independentList == null) {
                independentList = new ArrayList<>();
                independentList.add(new NameValuePair<String>(f, f));
            }
            if (dependentList == null) {
                dependentList = new ArrayList<>();
                dependentList.add(new NameValuePair<String>(f,f));
            }

            // With no type selected, no table is filled after the clearing above.
            if (_tableTypeCombo.getSelectedItem() == null){
                return;
            }
            TableType selected = (TableType)_tableTypeCombo.getSelectedItem();

            switch (selected) {
                case SIMPLELOOKUPTABLE:
                    fillSimpleLookupTable(independentList, dependentList);
                    break;
                case TWOVARIABLELOOKUP:
                    fillTwoVarTable(independentList, dependentList);
                    break;
                case REPORT:
                    fillReportTable(independentList, dependentList);
                    break;
                default:
            }

        }
        finally{
            setFowardModifiedEvents(true);
        }
    }
    
    /**
     * Leaves the cell's combo editor with no selection. It acts only when the editor is an
     * RmaCellEditor whose component is a JComboBox.
     */
    private void clearTableCombo(RmaJTable table,int rowIndex,int colIndex){
        TableCellEditor tce = table.getCellEditor(rowIndex, colIndex);
        if (tce instanceof RmaCellEditor){
            RmaCellEditor rce = (RmaCellEditor)tce;
            Component comp = rce.getEditorComponent();
            if (comp instanceof JComboBox){
                JComboBox cb = (JComboBox)comp;
                // Selecting index 0 needs a non-empty model, because JComboBox.setSelectedIndex
                // throws IllegalArgumentException for an index at or past the item count.
                // Selecting -1 then clears the selection.
                cb.setSelectedIndex(0);
                cb.setSelectedIndex(-1);
            }
        }
        
    }

    /**
     * Independent entries 0 and 1 fill the two rows, with blank cells for a missing entry, so a
     * one-entry list gives a blank second row. Dependent entry 0 fills the single dependent row,
     * and extra entries are ignored.
     */
    private void fillTwoVarTable(List<NameValuePair<String>> independentList, List<NameValuePair<String>> dependentList) {
        _twoVarIndepTable.deleteCells();
        _twoVarDepTable.deleteCells();
        Vector row = new Vector();
        if (!independentList.isEmpty()) {
            row.add(independentList.get(0).getName());
            row.add(independentList.get(0).getValue());
        }
        else{
            row.add("");
            row.add("");
        }
        _twoVarIndepTable.appendRow(row);

        Vector newRow = new Vector();
        if (independentList.size() > 1) {
            newRow.add(independentList.get(1).getName());
            newRow.add(independentList.get(1).getValue());
        }
        else{
            newRow.add("");
            newRow.add("");
        }
        _twoVarIndepTable.appendRow(newRow);
        row = new Vector();
        if (!dependentList.isEmpty()) {
            row.add(dependentList.get(0).getName());
            row.add(dependentList.get(0).getValue());
        }
        else{
            row.add("");
            row.add("");
        }
        _twoVarDepTable.appendRow(row);
    }

    /**
     * Builds one independent row from entry 0, blank if the list is empty, and one dependent row
     * per entry. An empty dependent list leaves that table with no rows.
     */
    private void fillReportTable(List<NameValuePair<String>> independentList, List<NameValuePair<String>> dependentList) {
        _reportDepTable.deleteCells();
        _reportIndepTable.deleteCells();
        Vector row = new Vector();
        if (!independentList.isEmpty()) {
            row.add(independentList.get(0).getName());
            row.add(independentList.get(0).getValue());
        }
        else{
            row.add("");
            row.add("");
        }
        _reportIndepTable.appendRow(row);


        for (int ii = 0 ; ii <dependentList.size() ; ii++){
            row = new Vector();
            row.add(dependentList.get(ii).getName());
            row.add(dependentList.get(ii).getValue());
            _reportDepTable.appendRow(row);
        }
    }
        
    /**
     * Builds both one-row tables from entry 0 of each list, using blank cells for an empty list.
     * Later entries are ignored.
     */
    private void fillSimpleLookupTable(List<NameValuePair<String>> independentList, List<NameValuePair<String>> dependentList) {
        _simpleIndepTable.deleteCells();
        _simpleDepTable.deleteCells();

        Vector row = new Vector();
        if (!independentList.isEmpty()) {
            row.add(independentList.get(0).getName());
            row.add(independentList.get(0).getValue());
        }
        else{
            row.add("");
            row.add("");
        }

        _simpleIndepTable.appendRow(row);

        row = new Vector();
        if (!dependentList.isEmpty()) {
            row.add(dependentList.get(0).getName());
            row.add(dependentList.get(0).getValue());
        }
        else{
            row.add("");
            row.add("");
        }

        _simpleDepTable.appendRow(row);
    }

    /**
     * Wires the usage-type combo, the table-type combo, which switches cards, and the seasonal
     * checkbox, which updates the type choices and values.
     */
    private void addListeners() {
        ActionListener listener;

        listener = (ActionEvent evt) -> {
            handleUsageType();
        };
        this._usageType.addActionListener(listener);


        listener = (ActionEvent evt) -> {
            showSelectedTable();
        };

        this._tableTypeCombo.addActionListener(listener);
        

        listener = (ActionEvent evt) -> {
            seasonalCheckboxAction();
        };

        this._seasonalCheckBox.addActionListener(listener);
    }
        
    /**
     * Applies the seasonal state to the selected type's independent type column. Simple lookup
     * sets row 0; two-variable sets row 0 and only offers the choice on row 1; report and any
     * other type change nothing. A null selection throws a NullPointerException at the switch.
     */
    private void seasonalCheckboxAction(){
        boolean seasonalChecked = _seasonalCheckBox.isSelected();
        TableType selected = (TableType)_tableTypeCombo.getSelectedItem();
        switch (selected){
            case SIMPLELOOKUPTABLE:{
                updateTableForSeasonalDate(_simpleIndepTable,seasonalChecked,0,1,true);
            }
            break;
            case TWOVARIABLELOOKUP:{
                updateTableForSeasonalDate(_twoVarIndepTable,seasonalChecked,0,1,true);
                updateTableForSeasonalDate(_twoVarIndepTable,seasonalChecked,1,1,false);
            }
            break;
        }
    }
    
    /**
     * Adds or removes the Seasonal Date choice in one cell's combo editor and adjusts the cell
     * value. The seasonal argument decides whether the checked state also writes Seasonal Date
     * into the cell.
     */
    private void updateTableForSeasonalDate(RmaJTable table,boolean checked,int rowIndex,int colIndex,boolean seasonal){
        // The value is read before any change, so the unchecked branch can tell whether the cell
        // held Seasonal Date.
        Object prevValue = table.getValueAt(rowIndex, colIndex);
        // The casts require an RmaCellEditor whose component is an RmaJComboBox backed by an
        // RmaListModel; anything else throws a ClassCastException.
        RmaCellEditor rmacb = (RmaCellEditor)table.getCellEditor(rowIndex, colIndex);
        RmaJComboBox cb = (RmaJComboBox)rmacb.getComponent();
        
        RmaListModel model = (RmaListModel)cb.getModel();
        if (checked){

            // The contains check stops the choice from being added twice when the box is rechecked
            // or this action runs again.
            if (!model.contains("Seasonal Date")){
                model.addElement("Seasonal Date");
                cb.revalidate();
            }
            if (seasonal){
                table.setValueAt("Seasonal Date", rowIndex, colIndex);
            }
            
        }
        else if (!checked){
            
            // Unchecking removes the choice whatever the seasonal argument is, and blanks the cell
            // only if it still holds Seasonal Date; any other type value is left alone.
            model.removeElement("Seasonal Date");
            if ("Seasonal Date".equals(prevValue)){
                table.setValueAt("", rowIndex, colIndex);
            }
        }
        table.repaint();
    }

    /**
     * Checks the selected type's required cells in a fixed order and stops at the first failure,
     * showing one dialog for it. Pending edits are committed first, so the checks see typed text.
     */
    @Override
    protected boolean isValidPanel() {
        TableType selected = (TableType)_tableTypeCombo.getSelectedItem();
        String name,type,errorMsg;
        
        switch (selected){
            case SIMPLELOOKUPTABLE:{
                _simpleIndepTable.commitEdit(true);
                _simpleDepTable.commitEdit(true);
                name = (String)_simpleIndepTable.getValueAt(0, 0);
                type = (String)_simpleIndepTable.getValueAt(0, 1);
                String depName = (String)_simpleDepTable.getValueAt(0, 0);
                String depType = (String)_simpleDepTable.getValueAt(0, 1);
                
                errorMsg = "Please enter an Independent Parameter Name";
                if (!checkParam(name,errorMsg)){
                    return false;
                }
                
                errorMsg = "Please enter an Independent Parameter Type";
                if (!checkParam(type,errorMsg)){
                    return false;
                }
                
                errorMsg = "Please enter an Dependent Parameter Name";
                if (!checkParam(depName,errorMsg)){
                    return false;
                }
                
                errorMsg = "Please enter an Dependent Parameter Type";
                if (!checkParam(depType,errorMsg)){
                    return false;
                }

            }
            break;
            case TWOVARIABLELOOKUP:{
                _twoVarIndepTable.commitEdit(true);
                _twoVarDepTable.commitEdit(true);
                name = (String)_twoVarIndepTable.getValueAt(0, 0);
                type = (String)_twoVarIndepTable.getValueAt(0, 1);
                String name2 = (String)_twoVarIndepTable.getValueAt(1, 0);
                String type2 = (String)_twoVarIndepTable.getValueAt(1, 1);
                String name3 = (String)_twoVarDepTable.getValueAt(0, 0);
                String type3 = (String)_twoVarDepTable.getValueAt(0, 1);
                
                errorMsg = "Please enter an Independent Parameter Name";
                if (!checkParam(name,errorMsg)){
                    return false;
                }
                
                errorMsg = "Please select an Independent Parameter Type";
                if (!checkParam(type,errorMsg)){
                    return false;
                }
                
                errorMsg = "Please enter an Independent Parameter Name";
                if (!checkParam(name2,errorMsg)){
                    return false;
                }
                
                errorMsg = "Please select an Independent Parameter Type";
                if (!checkParam(type2,errorMsg)){
                    return false;
                }
                
                errorMsg = "Please enter an Dependent Parameter Name";
                if (!checkParam(name3,errorMsg)){
                    return false;
                }
                
                errorMsg = "Please select an Dependent Parameter Type";
                if (!checkParam(type3,errorMsg)){
                    return false;
                }
                
                // With seasonal data, the type in row 1 may not be Date, compared without regard
                // to case. This check runs only after all six cells have passed checkParam.
                if (_seasonalCheckBox.isSelected()){
                    if ("Date".equalsIgnoreCase((String)_twoVarIndepTable.getValueAt(1, 1))){
                        errorMsg = "'Date' is not a valid selection for the second independent variable with Seasonal Data";
                        JOptionPane.showMessageDialog(this, errorMsg, "Invalid Selection", JOptionPane.INFORMATION_MESSAGE);
                        return false;
                    }
                }
            }
            break;
            case REPORT:{
                _reportIndepTable.commitEdit(true);
                _reportDepTable.commitEdit(true);
                name = (String)_reportIndepTable.getValueAt(0, 0);
                type = (String)_reportIndepTable.getValueAt(0, 1);
                errorMsg = "Please enter an Independent Parameter Name";
                if (!checkParam(name,errorMsg)){
                    return false;
                }
                
                errorMsg = "Please select an Independent Parameter Type";
                if (!checkParam(type,errorMsg)){
                    return false;
                }
                
                for (int ii=0; ii < _reportDepTable.getRowCount() ;ii++){
                    name = (String)_reportDepTable.getValueAt(ii, 0);
                    type = (String)_reportDepTable.getValueAt(ii, 1);
                    // Messages number rows from 1, so the row at index 2 is reported as Row 3.
                    errorMsg = "Please enter an Dependent Parameter Name on Row " + (ii + 1);
                    if (!checkParam(name,errorMsg)){
                        return false;
                    }

                    errorMsg = "Please select an Dependent Parameter Type on Row" + (ii + 1);
                    if (!checkParam(type,errorMsg)){
                        return false;
                    }
                }

            }
            break;
            // Any type without its own case passes without checks.
            default:
                return true;
        }

        return true;
        
        
    }
    
    /**
     * Treats null, empty and whitespace-only values as missing; for example, "  " trims to empty.
     * On a miss it shows errorMsg in a modal dialog and returns false.
     */
    private boolean checkParam(String value,String errorMsg){
        if (value == null || value.trim().isEmpty()){
            JOptionPane.showMessageDialog(this,errorMsg,"Missing Data",JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    protected String getTypeString() {
       return GlobalVariableType.TABLE.toString();
    }

}
