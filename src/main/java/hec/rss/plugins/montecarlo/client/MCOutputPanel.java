/*
 * Edits the Monte Carlo output variables of one alternative in a Swing panel built from a table,
 * six filter combo boxes and Add and Remove buttons. fillPanel loads the variable list from plugin
 * data and writes one table row per variable, and savePanel commits any open edit and hands the
 * same list back. Choosing a filter rebuilds the table through filterTable and fillForm, which
 * record the visible variables in _shownVariables. listIndex maps a selected row back to its list
 * entry for the cell, Remove and Edit handlers. The Location, Parameter and Statistic choices are
 * rebuilt from the table's rows whenever it changes, and comboInitFlag and tableEditFlag keep
 * those rebuilds from setting off a filter pass.
 */
package hec.rss.plugins.montecarlo.client;

import hec.rss.client.AlternativeEditor;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableSet;
import hec.rss.plugins.montecarlo.model.MCAltPluginData;
import hec.rss.plugins.montecarlo.model.MCOutputVariable;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.table.RmaCellEditor;

/**
 * Panel that edits the Monte Carlo output variables of one alternative: a filter box, a table with
 * one row per variable, and Add and Remove buttons. Cell and button handlers map the selected
 * table row to the _variableList element it shows, which can differ from the row index when
 * filtered.
 */
public class MCOutputPanel extends RmaJPanel implements MCPanel {

    public static final String    TAB                   = "Output Variables";

    /**
     * Button editor of the Edit column (10); a click opens the wizard on the variable in the
     * selected row.
     */
    private JButton               _editButtons;
    /**
     * Check box editor of the Active column (0); its state is copied into the selected variable's
     * active flag.
     */
    private JCheckBox             _isActiveCheckbox;
    private JButton               _add;
    private JButton               _remove;
    private RmaJTable             _inputTable;
    /**
     * Check box editor of column 4, which the header array names "Flag"; it sets the variable's
     * test flag, which the Flag filter then matches.
     */
    private JCheckBox             _testCheckbox;

    /**
     * Check box editor of the Convergence column (7); unlike the other cell handlers, its handler
     * also marks the panel modified.
     */
    private JCheckBox             _convergenceCheckbox;
    private JCheckBox             _saveOutputFlagCheckbox;

    /**
     * Owner told through tellUserClearSelected the first time this panel is modified after a new
     * alternative is loaded.
     */
    private MonteCarloPanel       _parent;
    /**
     * Alternative whose system turns each variable's proxy name into the location text shown in
     * column 1; it must be set before any row is written.
     */
    private RssAlt                _alt;
    /**
     * Every variable of the alternative in list order, including those hidden by a filter; this is
     * the list savePanel stores.
     */
    private List<MCOutputVariable> _variableList         = new ArrayList<MCOutputVariable>();
    /**
     * Variables shown by the table rows, in row order, after the last filter. Null when row i
     * shows list element i.
     */
    private List<MCOutputVariable> _shownVariables;

    /**
     * Filter boxes; the empty entry in each means no filter on that field.
     */
    private RmaJComboBox<String>  _activityComboBox;
    private RmaJComboBox<String>  _locationComboBox;
    private RmaJComboBox<String>  _parameterComboBox;
    private RmaJComboBox<String>  _statisticComboBox;
    private RmaJComboBox<String>  _flagComboBox;
    private RmaJComboBox<String>  _convergenceComboBox;
    /**
     * One listener shared by all six filter boxes.
     */
    private ItemListener          _il;

    /**
     * True while filterTable rebuilds rows, so the table model listener skips rebuilding the combo
     * boxes for each deleted or added row.
     */
    boolean                       tableEditFlag         = false;

    /**
     * True while the combo box choices are rebuilt; removing, adding and reselecting items fires
     * item events, and _il ignores them while this is set.
     */
    boolean	                      comboInitFlag;

    private TableColumn           _locationColumn;
    private JComboBox<String>     _testComboBox;
    private RmaCellEditor         _thresholdField;
    private RmaCellEditor         _confidenceField;
    private RmaCellEditor         _toleranceField;

    /**
     * The Add dialog, kept so a second Add brings it to the front and so switchedFrom and
     * switchedTo can hide and reshow it.
     */
    private OutputVarWizardDialog      _wizardDlg;
    /**
     * Set by switchedFrom when it hid a visible Add dialog, read by switchedTo.
     */
    private boolean               _wizardDlgWasVisible;

    /**
     * Armed when fillPanel loads a different alternative; setModified disarms it after the first
     * prompt.
     */
    private boolean              _firstTimeModified;
    /**
     * True during clear(); setModified does not prompt while it is set.
     */
    private boolean               _clearing;


    public MCOutputPanel(MonteCarloPanel parent, MCConvergencePanel convPanel) {
        super(new GridBagLayout());
        _parent = parent;
        // Controls are built before listeners are added, since addActionListeners uses every
        // button and cell editor that buildControls creates.
        buildControls();
        addActionListeners();
    }


    /**
     * Lays out Add and Remove in row 0, the filter panel across row 1, and the table's scroll pane
     * in row 2, which alone has weighty 1 and so takes the extra height.
     */
    private void buildControls() {

        GridBagConstraints gbc;

        _add = new JButton("Add");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        add(_add, gbc);

        _remove = new JButton("Remove");
        // Stays disabled until tableRowSelected sees a selected row.
        _remove.setEnabled(false);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        add(_remove, gbc);

        RmaJPanel filterPanel = buildFilterPanel();
        // Reuses the Remove button's constraints object; each field that matters is set again
        // below.
        gbc.gridheight = 1;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
        add(filterPanel, gbc);

        // Column order fixed here; the indices used by the editors below and by addVariable,
        // addRow and fillPanel must follow this array.
        _inputTable = new RmaJTable(this, new String[] {"Active","Location","Parameter", "Statistic", "Flag", "Test","Threshold", "Convergence", "Confidence", "Tolerance", "Edit"});

        // istable creates appropriate controls for each column
        _isActiveCheckbox = _inputTable.setCheckBoxCellEditor(0);

        // Index 4 is the "Flag" column in the header array; it holds the variable's hasTest value.
        _testCheckbox = _inputTable.setCheckBoxCellEditor(4);

        // Operators offered in the Test column; the chosen one is copied into the variable by
        // testComboBoxAction.
        _testComboBox = _inputTable.setComboBoxEditor(5, new String[] {"<", ">", "="});

        // Threshold, Confidence and Tolerance each get their own decimal editor so each can have
        // its own editingStopped handler.
        _thresholdField = new RmaCellEditor(new RmaJDecimalField());
        _inputTable.setColumnEditor(6, _thresholdField);

        _convergenceCheckbox = _inputTable.setCheckBoxCellEditor(7);

        _confidenceField = new RmaCellEditor(new RmaJDecimalField());
        _inputTable.setColumnEditor(8, _confidenceField);

        _toleranceField = new RmaCellEditor(new RmaJDecimalField());
        _inputTable.setColumnEditor(9, _toleranceField);

        _editButtons = _inputTable.setButtonCellEditor(10);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5505;
        add(_inputTable.getScrollPane(), gbc);
        // With auto resize off, columns keep their widths and the table scrolls sideways instead
        // of squeezing eleven columns into the panel.
        _inputTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // The two check box columns are sized from their data so they stay narrow.
        _inputTable.setColumnWidth(0, _inputTable.getColumnWidthFromData(0));
        _inputTable.setColumnWidth(4, _inputTable.getColumnWidthFromData(4));

    }

    /**
     * Builds a 3 by 4 grid of label and combo box pairs. Activity, Flag and Convergence have fixed
     * choices; Location, Parameter and Statistic start with only the empty entry and get their
     * choices later from the table's contents.
     */
    private RmaJPanel buildFilterPanel() {
        RmaJPanel list = new RmaJPanel(new GridBagLayout());
        GridBagConstraints lgbc = new GridBagConstraints();
        lgbc.insets = RmaInsets.INSETS5505;
        lgbc.gridheight = 1;

        list.setBorder(BorderFactory.createTitledBorder("Filter"));

        // Row 1
        JLabel activityLabel = new JLabel("Activity: ");
        lgbc.gridx = 0;
        lgbc.gridy = 0;
        lgbc.weightx = 0;
        lgbc.weighty = 1;
        lgbc.gridwidth = 1;
        lgbc.anchor = GridBagConstraints.NORTHWEST;
        lgbc.fill = GridBagConstraints.HORIZONTAL;
        list.add(activityLabel, lgbc);

        // The texts here must match those passesFilter(Boolean, String) looks for: "Active" and
        // "Inactive" both contain "active".
        _activityComboBox =	new RmaJComboBox<String>(new String[] {"", "Active", "Inactive"});
        lgbc.gridx = 1;
        lgbc.gridy = 0;
        lgbc.weightx = 1;
        lgbc.weighty = 1;
        lgbc.gridwidth = 1;
        lgbc.gridheight = 1;
        lgbc.anchor = GridBagConstraints.NORTHWEST;
        lgbc.fill = GridBagConstraints.HORIZONTAL;
        list.add(_activityComboBox, lgbc);

        JLabel locationLabel = new JLabel("Location: ");
        lgbc.gridx = 2;
        lgbc.gridy = 0;
        lgbc.weightx = 0;
        lgbc.weighty = 1;
        lgbc.gridwidth = 1;
        lgbc.gridheight = 1;
        lgbc.anchor = GridBagConstraints.NORTHWEST;
        lgbc.fill = GridBagConstraints.HORIZONTAL;
        list.add(locationLabel, lgbc);

        // Filled by editLocationComboBox from the Location column of the rows currently in the
        // table.
        _locationComboBox = new RmaJComboBox<String>(new String[] {""});
        lgbc.gridx = 3;
        lgbc.gridy = 0;
        lgbc.weightx = 1;
        lgbc.weighty = 1;
        lgbc.gridwidth = 1;
        lgbc.gridheight = 1;
        lgbc.anchor = GridBagConstraints.NORTHWEST;
        lgbc.fill = GridBagConstraints.HORIZONTAL;
        list.add(_locationComboBox, lgbc);

        // Row 2
        JLabel parameterLabel = new JLabel("Parameter: ");
        lgbc.gridx = 0;
        lgbc.gridy = 1;
        lgbc.weightx = 0;
        lgbc.weighty = 1;
        lgbc.gridwidth = 1;
        lgbc.gridheight = 1;
        lgbc.anchor = GridBagConstraints.NORTHWEST;
        lgbc.fill = GridBagConstraints.HORIZONTAL;
        list.add(parameterLabel, lgbc);

        _parameterComboBox = new RmaJComboBox<String>(new String[] {""});
        lgbc.gridx = 1;
        lgbc.gridy = 1;
        lgbc.weightx = 1;
        lgbc.weighty = 1;
        lgbc.gridwidth = 1;
        lgbc.gridheight = 1;
        lgbc.anchor = GridBagConstraints.NORTHWEST;
        lgbc.fill = GridBagConstraints.HORIZONTAL;
        list.add(_parameterComboBox, lgbc);

        JLabel statisticLabel = new JLabel("Statistic: ");
        lgbc.gridx = 2;
        lgbc.gridy = 1;
        lgbc.weightx = 0;
        lgbc.weighty = 1;
        lgbc.gridwidth = 1;
        lgbc.gridheight = 1;
        lgbc.anchor = GridBagConstraints.NORTHWEST;
        lgbc.fill = GridBagConstraints.HORIZONTAL;
        list.add(statisticLabel, lgbc);

        _statisticComboBox = new RmaJComboBox<String>(new String[] {""});
        lgbc.gridx = 3;
        lgbc.gridy = 1;
        lgbc.weightx = 1;
        lgbc.weighty = 1;
        lgbc.gridwidth = 1;
        lgbc.gridheight = 1;
        lgbc.anchor = GridBagConstraints.NORTHWEST;
        lgbc.fill = GridBagConstraints.HORIZONTAL;
        list.add(_statisticComboBox, lgbc);

        // Row 3
        JLabel flagLabel = new JLabel("Flag: ");
        lgbc.gridx = 0;
        lgbc.gridy = 2;
        lgbc.weightx = 0;
        lgbc.weighty = 1;
        lgbc.gridwidth = 1;
        lgbc.gridheight = 1;
        lgbc.anchor = GridBagConstraints.NORTHWEST;
        lgbc.fill = GridBagConstraints.HORIZONTAL;
        list.add(flagLabel, lgbc);

        _flagComboBox =	new RmaJComboBox<String>(new String[] {"", "Flagged", "Unflagged"});
        lgbc.gridx = 1;
        lgbc.gridy = 2;
        lgbc.weightx = 1;
        lgbc.weighty = 1;
        lgbc.gridwidth = 1;
        lgbc.gridheight = 1;
        lgbc.anchor = GridBagConstraints.NORTHWEST;
        lgbc.fill = GridBagConstraints.HORIZONTAL;
        list.add(_flagComboBox, lgbc);

        JLabel convergenceLabel = new JLabel("Convergence: ");
        lgbc.gridx = 2;
        lgbc.gridy = 2;
        lgbc.weightx = 0;
        lgbc.weighty = 1;
        lgbc.gridwidth = 1;
        lgbc.gridheight = 1;
        lgbc.anchor = GridBagConstraints.NORTHWEST;
        lgbc.fill = GridBagConstraints.HORIZONTAL;
        list.add(convergenceLabel, lgbc);

        _convergenceComboBox =	new RmaJComboBox<String>(new String[] {"", "Convergence", "Not Convergence"});
        lgbc.gridx = 3;
        lgbc.gridy = 2;
        lgbc.weightx = 1;
        lgbc.weighty = 1;
        lgbc.gridwidth = 1;
        lgbc.gridheight = 1;
        lgbc.anchor = GridBagConstraints.NORTHWEST;
        lgbc.fill = GridBagConstraints.HORIZONTAL;
        list.add(_convergenceComboBox, lgbc);

        // ItemListener to track changes
        _il = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Ignore events if we are de-selecting, or if we're updating the list

                if((e.getStateChange() != ItemEvent.DESELECTED) && (!comboInitFlag)){
                    // DESELECTED events are skipped since each change of selection also fires one
                    // for the old item. After filtering, the three value boxes are rebuilt from
                    // the rows left, so choosing Location "X" narrows the Parameter and Statistic
                    // choices to those found at "X".
                    filterTable(e.getSource());
                    comboInitFlag = true;
                    editLocationComboBox();
                    editParameterComboBox();
                    editStatisticComboBox();
                    comboInitFlag = false;
                }
            }
        };

        _activityComboBox.addItemListener(_il);
        _locationComboBox.addItemListener(_il);
        _parameterComboBox.addItemListener(_il);
        _statisticComboBox.addItemListener(_il);
        _flagComboBox.addItemListener(_il);
        _convergenceComboBox.addItemListener(_il);


        return list;
    }

    /**
     * Whichever box fired, all six current selections are read, so the result does not depend on
     * the source; if the source is none of the six, every value stays null and fillForm shows all
     * variables. tableEditFlag is held true around the rebuild so the model listener stays quiet.
     */
    final void filterTable(Object e) {
        // Check all the combo boxes and show only the rows that check out.
        tableEditFlag = true;

        String activity = null;
        String location = null;
        String parameter = null;
        String statistic = null;
        String flag = null;
        String convergence = null;

        // Get the object that triggered the event. Then get the selected values.
        if(e.equals(_activityComboBox)){
            Object selected;
            if((selected = _activityComboBox.getSelectedItem()) != null)
                activity = selected.toString();
            location = (String) _locationComboBox.getSelectedItem();
            parameter = (String) _parameterComboBox.getSelectedItem();
            statistic = (String) _statisticComboBox.getSelectedItem();
            flag = (String) _flagComboBox.getSelectedItem();
            convergence = (String) _convergenceComboBox.getSelectedItem();
        }

        if(e.equals(_locationComboBox)){
            Object selected;
            if((selected = _locationComboBox.getSelectedItem()) != null)
                location = selected.toString();
            activity = (String) _activityComboBox.getSelectedItem();
            parameter = (String) _parameterComboBox.getSelectedItem();
            statistic = (String) _statisticComboBox.getSelectedItem();
            flag = (String) _flagComboBox.getSelectedItem();
            convergence = (String) _convergenceComboBox.getSelectedItem();
        }

        if(e.equals(_parameterComboBox)){
            Object selected;
            if((selected = _parameterComboBox.getSelectedItem()) != null)
                parameter = selected.toString();
            activity = (String) _activityComboBox.getSelectedItem();
            location = (String) _locationComboBox.getSelectedItem();
            statistic = (String) _statisticComboBox.getSelectedItem();
            flag = (String) _flagComboBox.getSelectedItem();
            convergence = (String) _convergenceComboBox.getSelectedItem();
        }

        if(e.equals(_statisticComboBox)){
            Object selected;
            if((selected = _statisticComboBox.getSelectedItem()) != null)
                statistic = selected.toString();
            activity = (String) _activityComboBox.getSelectedItem();
            location = (String) _locationComboBox.getSelectedItem();
            parameter = (String) _parameterComboBox.getSelectedItem();
            flag = (String) _flagComboBox.getSelectedItem();
            convergence = (String) _convergenceComboBox.getSelectedItem();
        }

        if(e.equals(_flagComboBox)){
            Object selected;
            if((selected = _flagComboBox.getSelectedItem()) != null)
                flag = selected.toString();
            activity = (String) _activityComboBox.getSelectedItem();
            location = (String) _locationComboBox.getSelectedItem();
            parameter = (String) _parameterComboBox.getSelectedItem();
            statistic = (String) _statisticComboBox.getSelectedItem();
            convergence = (String) _convergenceComboBox.getSelectedItem();
        }

        if(e.equals(_convergenceComboBox)){
            Object selected;
            if((selected = _convergenceComboBox.getSelectedItem()) != null)
                convergence = selected.toString();
            activity = (String) _activityComboBox.getSelectedItem();
            location = (String) _locationComboBox.getSelectedItem();
            parameter = (String) _parameterComboBox.getSelectedItem();
            statistic = (String) _statisticComboBox.getSelectedItem();
            flag = (String) _flagComboBox.getSelectedItem();
        }



        fillForm(activity,location, parameter, statistic ,flag, convergence);
        tableEditFlag =false;

    }

    /**
     * Empties the table and refills it with the variables that pass all six filters, in list
     * order, filling rows 0, 1, 2 and so on. Each match is also appended to _shownVariables, so
     * row i always shows _shownVariables.get(i).
     */
    private void fillForm(String activity, String location, String parameter, String statistic, String flag, String convergence) {
        int form_index = 0;
        // From here until clear(), listIndex maps rows through this list instead of taking the row
        // as the list index.
        _shownVariables = new ArrayList<MCOutputVariable>();
        // clear the table
        _inputTable.selectAll();
        _inputTable.deleteRow();
        // Search the variable list and add the rows that qualify
        for(int i=0; i<_variableList.size(); i++){
            // Location and parameter are compared by the same display text the table shows, so a
            // value picked from a combo box built from table cells matches its variables.
            if(passesFilter(_variableList.get(i).isActive(), activity) &&
               	passesFilter(_alt.getSystem().getNameForKeyString(_variableList.get(i).getProxyName()), location) &&
                	passesFilter(hec.rss.model.RssModelVariableSet.getParamName(_variableList.get(i).getModelVariableId()), parameter) &&
                		passesFilter(_variableList.get(i).getStatistic(), statistic) &&
                			passesFilter(_variableList.get(i).hasTest(), flag) &&
                				passesFilter(_variableList.get(i).hasConv(), convergence))
            {
            	addRow(form_index++, _variableList.get(i));
            	_shownVariables.add(_variableList.get(i));
            }
        }
}

    /**
     * Matches a boolean field against the Activity, Flag or Convergence filter text. An empty or
     * null filter passes everything, and a null field fails any other filter. For "Inactive" the
     * text contains "active" but does not equal "Active", so only false values pass; "Unflagged"
     * and "Not Convergence" work the same way.
     */
    private boolean passesFilter(Boolean b, String filter){

        if(filter == null || filter.isEmpty())
            return true; // Filters empty

        if(b == null)
            return false; // Objects is null

        // Checked in this order, "Active", "Inactive", "Flagged", "Unflagged", "Convergence" and
        // "Not Convergence" each reach exactly one branch; any other text fails.
        if(filter.toLowerCase().contains("active"))
            return b.equals(filter.equals("Active"));
        else
            if(filter.toLowerCase().contains("flag"))
                return b.equals(filter.equals("Flagged"));
            else
                if(filter.toLowerCase().contains("converge"))
                    return b.equals(filter.equals("Convergence"));
                else
                    return false;
    }

    /**
     * Case-insensitive exact match, so filter "flow" passes "Flow" but not "Flow 2"; an empty or
     * null filter passes everything, and a null field fails any other filter.
     */
    private boolean passesFilter(String str, String filter){

        if(filter == null || filter.isEmpty())
            return true; // Filters empty

        if(str == null)
            return false; // Objects is null

        return str.equalsIgnoreCase(filter); // Objects match
    }

    /**
     * Removes every row and points _variableList at a new empty list, so the list object handed
     * out earlier is left as it was. Setting _shownVariables to null makes row i mean list entry i
     * again.
     */
    public void clear() {
        _clearing = true;
        try{
            _inputTable.selectAll();
            _inputTable.deleteRow();
            _variableList = new ArrayList<MCOutputVariable>();
            _shownVariables = null;
        }
        finally{
            _clearing = false;
        }
    }

    private void addActionListeners() {

        _add.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                addButtonAction();
            }
        });

        _remove.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                removeButtonAction();
            }
        });

        _editButtons.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                editButtonAction();
            }
        });


        _isActiveCheckbox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                isActiveCheckboxAction();
            }
        });

        _testCheckbox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                testCheckboxAction();
            }
        });
        // Item events are not filtered by state, so both the deselected and the selected operator
        // reach testComboBoxAction; JComboBox fires the deselection first, so the selected
        // operator is the one left in the variable.
        _testComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                testComboBoxAction((String)e.getItem());
            }
        });
        // Only a finished edit is copied into the variable; a cancelled edit leaves it unchanged.
        _thresholdField.addCellEditorListener(new CellEditorListener() {
            public void editingCanceled(ChangeEvent e) {}

            public void editingStopped(ChangeEvent e) {
                thresholdFieldAction(e);
            }
        });

        _convergenceCheckbox.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                convergenceCheckboxAction();
            }
        });

        _confidenceField.addCellEditorListener(new CellEditorListener() {
            public void editingCanceled(ChangeEvent e) {}

            public void editingStopped(ChangeEvent e) {
                confidenceFieldAction(e);
            }
        });
        _toleranceField.addCellEditorListener(new CellEditorListener() {
            public void editingCanceled(ChangeEvent e) {}

            public void editingStopped(ChangeEvent e) {
                toleranceFieldAction(e);
            }
        });

        // Any table change outside a filter pass, such as loading, adding or removing a row,
        // rebuilds the three value boxes from the rows now shown.
        _inputTable.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
            	if (!tableEditFlag){ // Do NOT update on filter
                    comboInitFlag = true;
                    editLocationComboBox();
                    editParameterComboBox();
                    editStatisticComboBox();
                    comboInitFlag = false;
            	}
            }
        });

        // Every selection change re-checks whether Remove should be enabled.
        _inputTable.getSelectionModel().addListSelectionListener(selectionEvent -> tableRowSelected());
    }

    /**
     * Enables Remove exactly when some row is selected; getSelectedRow gives -1 when none is.
     */
    private void tableRowSelected() {
        int selectedRow = _inputTable.getSelectedRow();
        _remove.setEnabled(selectedRow >= 0);
    }

    /**
     * Rebuilds the Location choices as the empty entry followed by each distinct non-empty
     * Location cell of the current rows, kept in String.compareTo order, then reselects the
     * previous choice. Callers set comboInitFlag first so the item events fired here do not start
     * a filter pass.
     */
    final void editLocationComboBox(){
    	String item = (String) _locationComboBox.getSelectedItem();
        _locationComboBox.removeAllItems();
        _locationComboBox.addItem("");
        String value;
        int index = 0;
        // The column is found by its model name, so the loop finds it at index 1 without relying
        // on that number.
        for (int j = 0; j < _inputTable.getColumnCount(); j++) {
        	if(_inputTable.getModel().getColumnName(j).equals("Location")){
        		for (int i = 0; i < _inputTable.getRowCount(); i++) {
        			value = (String) (_inputTable.getModel()).getValueAt(i, j);
        			// A value is inserted only after all current items are compared without a
        			// match. With items "" and "B", value "A" reaches the last index, and the
        			// sorted insert puts it at position 1, giving "", "A", "B". The count is read
        			// before the insert, so the loop ends on the new item.
        			int count = _locationComboBox.getModel().getSize();
        			for (index = 0; index < count; index++) {
        				if(value.equals(_locationComboBox.getModel().getElementAt(index)) && !value.isEmpty())
        					break;
        				if(index == count -1){
        					if(!value.isEmpty()){
        						// insert in sorted position
        						int pos;
        						int filledSize = _locationComboBox.getItemCount();
        						for (pos = 0; pos < filledSize; pos++)
        						{
        							if (_locationComboBox.getItemAt(pos).compareTo(value) > 0) {
        								_locationComboBox.insertItemAt(value, pos);
        								break;
        							}
        						}
        						if(pos == filledSize)
        							_locationComboBox.insertItemAt(value, pos);
        					}
        				}
        			}
        		}
        	}
        }
        // Restores what was selected before the items were removed.
        _locationComboBox.setSelectedItem(item);
    }

    /**
     * Same rebuild as editLocationComboBox, over the Parameter column.
     */
    final void editParameterComboBox(){
    	String item = (String) _parameterComboBox.getSelectedItem();
    	_parameterComboBox.removeAllItems();
    	_parameterComboBox.addItem("");
    	String value;
    	int index = 0;
    	for (int j = 0; j < _inputTable.getColumnCount(); j++) {
    		if(_inputTable.getModel().getColumnName(j).equals("Parameter")){
    			for (int i = 0; i < _inputTable.getRowCount(); i++) {
    				value = (String) (_inputTable.getModel()).getValueAt(i, j);
    				int count = _parameterComboBox.getModel().getSize();
    				for (index = 0; index < count; index++) {
    					if(value.equals(_parameterComboBox.getModel().getElementAt(index)) && !value.isEmpty())
    						break;
    					if(index == count -1){
    						if(!value.isEmpty()){
    							// insert in sorted position
    							int pos;
    							int filledSize = _parameterComboBox.getItemCount();
    							for (pos = 0; pos < filledSize; pos++)
    							{
    								if (_parameterComboBox.getItemAt(pos).compareTo(value) > 0) {
    									_parameterComboBox.insertItemAt(value, pos);
    									break;
    								}
    							}
    							if(pos == filledSize)
    								_parameterComboBox.insertItemAt(value, pos);
    						}
    					}
    				}
    			}
    		}
    	}
    	_parameterComboBox.setSelectedItem(item);
    }

    /**
     * Same rebuild as editLocationComboBox, over the Statistic column.
     */
    final void editStatisticComboBox(){
    	String item = (String) _statisticComboBox.getSelectedItem();
    	_statisticComboBox.removeAllItems();
    	_statisticComboBox.addItem("");
    	String value;
    	int index = 0;
    	for (int j = 0; j < _inputTable.getColumnCount(); j++) {
    		if(_inputTable.getModel().getColumnName(j).equals("Statistic")){
    			for (int i = 0; i < _inputTable.getRowCount(); i++) {
    				value = (String) (_inputTable.getModel()).getValueAt(i, j);
    				int count = _statisticComboBox.getModel().getSize();
    				for (index = 0; index < count; index++) {
    					if(value.equals(_statisticComboBox.getModel().getElementAt(index)) && !value.isEmpty())
    						break;
    					if(index == count -1){
    						if(!value.isEmpty()){
    							// insert in sorted position
    							int pos;
    							int filledSize = _statisticComboBox.getItemCount();
    							for (pos = 0; pos < filledSize; pos++)
    							{
    								if (_statisticComboBox.getItemAt(pos).compareTo(value) > 0) {
    									_statisticComboBox.insertItemAt(value, pos);
    									break;
    								}
    							}
    							if(pos == filledSize)
    								_statisticComboBox.insertItemAt(value, pos);
    						}
    					}
    				}
    			}
    		}
    	}
    	_statisticComboBox.setSelectedItem(item);
    }

    /**
     * Does anything only when this panel sits in an AlternativeEditor window. While the Add dialog
     * is still visible it is brought forward instead of opening a second one. The dialog is filled
     * with no variable, where Edit passes the selected one.
     */
    public void addButtonAction() {

        Window w = SwingUtilities.windowForComponent(this);
        if (w instanceof AlternativeEditor) {

            // add wizard dialog
            AlternativeEditor dv = (AlternativeEditor) w;

            if (_wizardDlg != null && _wizardDlg.isVisible()) {
                _wizardDlg.toFront();
                return;
            }

            // The new dialog is kept in _wizardDlg so tab switches can hide and reshow it.
            _wizardDlg = new OutputVarWizardDialog(dv, false, this);

            _wizardDlg.fillPanels(_alt, null);

            _wizardDlg.setVisible(true);
        }
    }

    /**
     * Writes a variable into a table row and into _variableList. Row -1 means pick a row: a table
     * holding one row whose Location cell is null, empty or a single space reuses row 0, and any
     * other table gets a new row at the end. For example, with three rows filled, a new row is
     * appended and becomes row 3.
     */
    public void addVariable(int row, MCOutputVariable ov) {

        if(row == -1){
            if(_inputTable.getRowCount() == 1){
                Object o;
                if((o = _inputTable.getValueAt(0, 1)) == null)
                    row = 0;
                else
                {
                    if(o instanceof String)
                    {
                        if((((String)o).isEmpty()) || ((String)o).equals(" "))
                            row = 0;
                        else
                        {
                            _inputTable.appendRow();
                            row = _inputTable.getRowCount()-1;
                        }
                    }
                    else
                    {
                        _inputTable.appendRow();
                        row = _inputTable.getRowCount()-1;
                    }
                }
            }
            else
            {
                _inputTable.appendRow();
                row = _inputTable.getRowCount()-1;
            }
        }

        // The list index of the row is used. One equal to the list size appends, and any other
        // replaces. For a list of 3, index 3 adds a fourth entry and index 1 replaces the second.
        int index = listIndex(row);
        if(_variableList.size() == index || (_variableList.size() < index && _variableList.get(index) == null)){
            _variableList.add(index, ov);
        } else{
            _variableList.set(index, ov);
        }
        // The shown list is kept in step with the rows, replaced in place for an existing row and
        // appended for a new one, so later handlers on that row find this variable.
        if(_shownVariables != null){
            if(row < _shownVariables.size())
                _shownVariables.set(row, ov);
            else
                _shownVariables.add(ov);
        }
        _inputTable.setValueAt((Boolean) ov.isActive(),row, 0);
        // The Active column's editor check box is set to this variable's state as well as the
        // cell.
        _isActiveCheckbox.setSelected(ov.isActive());
        _inputTable.setValueAt(_alt.getSystem().getNameForKeyString(ov.getProxyName()),row, 1);
        _inputTable.setValueAt(hec.rss.model.RssModelVariableSet.getParamName(ov.getModelVariableId()),row, 2);
        _inputTable.setValueAt(ov.getStatistic(),row, 3);
        _inputTable.setValueAt(ov.hasTest(), row, 4);
        _inputTable.setValueAt(ov.getTestOp(), row,5);
        _inputTable.setValueAt(ov.getTestVal(),row, 6);
        _inputTable.setValueAt(ov.hasConv(), row, 7);

        _inputTable.setValueAt(ov.getConfidence(), row, 8);
        _inputTable.setValueAt(ov.getRelTol(), row, 9);
        _inputTable.setValueAt("Edit", row, 10);
        // Location, Parameter and Statistic cells cannot be typed into in the table.
        _inputTable.setColumnEnabled(false, 1);
        _inputTable.setColumnEnabled(false, 2);
        _inputTable.setColumnEnabled(false, 3);

    }

    /**
     * Chooses a row and writes the cells the same way as addVariable, but leaves _variableList and
     * _shownVariables alone; fillForm uses it because it tracks the shown variables itself.
     */
    public void addRow(int row, MCOutputVariable ov) {
    	if(row == -1){
    		if(_inputTable.getRowCount() == 1){
    			Object o;
    			if((o = _inputTable.getValueAt(0, 1)) == null)
    				row = 0;
    			else
    			{
    				if(o instanceof String)
    				{
    					if((((String)o).isEmpty()) || ((String)o).equals(" "))
    						row = 0;
    					else
    					{
    						_inputTable.appendRow();
    						row = _inputTable.getRowCount()-1;
    					}
    				}
    				else
    				{
    					_inputTable.appendRow();
    					row = _inputTable.getRowCount()-1;
    				}
    			}
    		}
    		else
    		{
    			_inputTable.appendRow();
    			row = _inputTable.getRowCount()-1;
    		}
    	}

    	_inputTable.setValueAt((Boolean) ov.isActive(),row, 0);
    	_isActiveCheckbox.setSelected(ov.isActive());
    	_inputTable.setValueAt(_alt.getSystem().getNameForKeyString(ov.getProxyName()),row, 1);
    	_inputTable.setValueAt(hec.rss.model.RssModelVariableSet.getParamName(ov.getModelVariableId()),row, 2);
    	_inputTable.setValueAt(ov.getStatistic(),row, 3);
    	_inputTable.setValueAt(ov.hasTest(), row, 4);
    	_inputTable.setValueAt(ov.getTestOp(), row,5);
    	_inputTable.setValueAt(ov.getTestVal(),row, 6);
    	_inputTable.setValueAt(ov.hasConv(), row, 7);

    	_inputTable.setValueAt(ov.getConfidence(), row, 8);
    	_inputTable.setValueAt(ov.getRelTol(), row, 9);
    	_inputTable.setValueAt("Edit", row, 10);
    	_inputTable.setColumnEnabled(false, 1);
    	_inputTable.setColumnEnabled(false, 2);
    	_inputTable.setColumnEnabled(false, 3);

    }

    public void removeButtonAction() {
        int row = _inputTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        // The table row goes first, then the list entry shown in that row, so rows and list stay
        // aligned.
        int index = listIndex(row);
        // Example: with a filter showing list entries 0 and 2, removing row 1 maps to list index
        // 2, so entry 2 leaves the list and row 1 leaves _shownVariables.
        _inputTable.deleteRow();
        _variableList.remove(index);
        if(_shownVariables != null)
            _shownVariables.remove(row);
    }

    /**
     * This is the table row, which equals the list index only when no filter has been applied
     * since the last clear.
     */
    public int getSelectedRow(){
        return _inputTable.getSelectedRow();
    }

    /**
     * Returns the _variableList index of the variable shown in a table row. A row past the shown
     * rows maps to the list size.
     */
    private int listIndex(int row){
        // A negative row stays negative, and when no filter has been applied row i is list entry
        // i. Entries are matched by identity (==), so two variables with equal contents are still
        // told apart. With list A, B, C and only C shown, row 0 gives 2 and row 1 gives 3, the
        // list size.
        if(_shownVariables == null || row < 0)
            return row;
        if(row >= _shownVariables.size())
            return _variableList.size();
        MCOutputVariable ov = _shownVariables.get(row);
        for(int i = 0; i < _variableList.size(); i++)
            if(_variableList.get(i) == ov)
                return i;
        // Falls back to the row itself if the shown variable is no longer in the list.
        return row;
    }

    public void editButtonAction() {

        // Opens a new wizard on the selected variable each time; this dialog is not stored in
        // _wizardDlg, so tab switches do not hide it.
        int rows = listIndex(_inputTable.getSelectedRow());

        if(_variableList != null){
            if (_variableList.get(rows) == null) {
                return;
            }

            Window w = SwingUtilities.windowForComponent(this);
            if (w instanceof AlternativeEditor) {

                // add wizard dialog
                AlternativeEditor dv = (AlternativeEditor) w;

                OutputVarWizardDialog wizard = new OutputVarWizardDialog(dv, true, this);
                wizard.fillPanels(_alt, _variableList.get(rows));
                wizard.setVisible(true);

            }
        }
        // The table is marked modified once the dialog has been shown, or right away when the
        // window is not an AlternativeEditor.
        _inputTable.setModified(true);

    }

    /**
     * This and the cell handlers below copy the edited value into the variable shown in the
     * selected row.
     */
    public void isActiveCheckboxAction() {
        // The variable comes from the list index, so a filtered view still updates the variable
        // the row shows.
        int rows = listIndex(_inputTable.getSelectedRow());
        _variableList.get(rows).setActive(_isActiveCheckbox.isSelected());
    }

    public void testCheckboxAction() {
        int rows = listIndex(_inputTable.getSelectedRow());
        _variableList.get(rows).setTest(_testCheckbox.isSelected());
    }

    public void testComboBoxAction(String item) {
        int rows = listIndex(_inputTable.getSelectedRow());

        // No selected row gives -1, and the operator is then not stored.
        if(rows >=0)
        	_variableList.get(rows).setTestOp(item);
    }

    public void thresholdFieldAction(ChangeEvent e) {
        int rows = listIndex(_inputTable.getSelectedRow());
        // The cell is read at the table row, while the variable is found by list index; under a
        // filter the two numbers differ. The cell value is cast to String and parsed as a double.
        _variableList.get(rows).setTestVal(Double.parseDouble(((String)(_inputTable.getModel()).getValueAt(_inputTable.getSelectedRow(), 6))));
    }

    public void convergenceCheckboxAction() {
        int rows = listIndex(_inputTable.getSelectedRow());
        _variableList.get(rows).setConv(_convergenceCheckbox.isSelected());
        // Marking the panel modified can trigger the one-time prompt in setModified.
        setModified(true);
    }

    public void confidenceFieldAction(ChangeEvent e) {
        int rows = listIndex(_inputTable.getSelectedRow());

        _variableList.get(rows).setConfidence(Double.parseDouble(((String)(_inputTable.getModel()).getValueAt(_inputTable.getSelectedRow(), 8))));
    }

    public void toleranceFieldAction(ChangeEvent e) {
        int rows = listIndex(_inputTable.getSelectedRow());
        _variableList.get(rows).setRelTol(Double.parseDouble(((String)(_inputTable.getModel()).getValueAt(_inputTable.getSelectedRow(), 9))));
    }

    public void savePanel(MCAltPluginData pluginData) {

        // Any cell edit still open is committed first so its value reaches the variable before the
        // list is stored.
        _inputTable.commitEdit(true);

        if (pluginData == null) {
            pluginData = new MCAltPluginData();

        }

        // The panel's own list is stored, with every variable including those a filter hides.
        pluginData.setOutputVariables(_variableList);
        setModified(false);

    }

    public void fillPanel(MCAltPluginData pluginData, RssAlt alt) {

        // Emptying first means the rows written below start at row 0, with row i showing list
        // entry i.
        clear();
        // A different alternative drops the old Add dialog and its visibility record and re-arms
        // the one-time prompt; reloading the same alternative keeps them.
        if (_alt != alt) {
            _wizardDlgWasVisible = false;
            _wizardDlg = null;
            _firstTimeModified = true;

        }

        _alt = alt;

        if (pluginData == null) {
            return;
        }

        // The list from the plugin data is used directly, so cell edits change those same variable
        // objects.
        _variableList = pluginData.getOutputVariables();

        for (int i = 0; i < _variableList.size(); i++) {
            MCOutputVariable ov = _variableList.get(i);
            _inputTable.setValueAt(ov.isActive(), i, 0);
            _isActiveCheckbox.setSelected(ov.isActive());
            _inputTable.setValueAt(_alt.getSystem().getNameForKeyString(ov.getProxyName()), i, 1);
            // Cells 1 to 3 are locked one at a time here, where addVariable and addRow lock whole
            // columns.
            _inputTable.setCellEnabled(false, i, 1);
            _inputTable.setValueAt(hec.rss.model.RssModelVariableSet.getParamName(ov.getModelVariableId()), i, 2);
            _inputTable.setCellEnabled(false, i, 2);
            _inputTable.setValueAt(ov.getStatistic(), i, 3);
            _inputTable.setCellEnabled(false, i, 3);
            _inputTable.setValueAt(ov.hasTest(), i, 4);
            _inputTable.setValueAt(ov.getTestOp(), i, 5);
            _inputTable.setValueAt(ov.getTestVal(), i, 6);
            _inputTable.setValueAt(ov.hasConv(), i, 7);

            _inputTable.setValueAt(ov.getConfidence(), i, 8);
            _inputTable.setValueAt(ov.getRelTol(), i, 9);
            _inputTable.setValueAt("Edit", i, 10);

        }

        // Loading counts as unmodified, so reading an alternative does not trigger the prompt.
        setModified(false);

    }

    /**
     * Swaps the alternative without reloading the table, closing the dialog or re-arming the
     * prompt.
     */
    public void setAlt(RssAlt alt) {
        _alt = alt;
    }

    /**
     * Interface message.
     */
    @Override
    public void switchedFrom() {
        // Hides a visible Add dialog while this tab is left and remembers that it did, so
        // switchedTo can show it again.
        if (_wizardDlg != null && _wizardDlg.isVisible()) {
            _wizardDlg.setVisible(false);
            _wizardDlgWasVisible = true;

        } else {
            _wizardDlgWasVisible = false;

        }

    }

    /**
     * Interface message.
     */
    @Override
    public void switchedTo() {
        // The dialog comes back only if switchedFrom hid it and fillPanel has not since dropped it
        // for a different alternative.
        if (_wizardDlgWasVisible && _wizardDlg != null) {
            _wizardDlg.setVisible(true);

        }

    }

    @Override
    public void setModified(boolean modified) {
        // Only the first change to true after a different alternative is loaded prompts, and never
        // during clear(). The flag is turned off before the prompt runs, so later edits do not
        // prompt again until another alternative is loaded.
        if (modified && _firstTimeModified && !_clearing) {
            // defer telling user until the Swing event thread gets to it
            EventQueue.invokeLater(() -> _parent.tellUserClearSelected("Output"));
            _firstTimeModified = false;
        }
        super.setModified(modified);
    }

}
