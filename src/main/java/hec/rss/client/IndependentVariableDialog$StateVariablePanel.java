package hec.rss.client;

import hec.rss.model.RssSystem;
import hec.rss.model.StateVariable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.table.RmaTableSorter;

/**
 * Lists the state variables of a system and tracks the one picked, together with its time-series
 * options.
 */
public class IndependentVariableDialog$StateVariablePanel extends JPanel {
    String[] COLNAMES = {"State Variable","Parameter Name","Parameter Type"};
    RmaJTable _stateVariableTable;         // table displaying state variables
    JButton _selectButton;                 // button used to select a state variable

    private RmaJTextField _selectedValueTxt;   // displays selected value

    private RmaTableSorter _sorter;            // used to sort data in the state variable table
    private IndependentVariableDialog$StateVariablePanel$StTableModel _tableModel;          // table model for state variable table
    private IndependentVariableDialog$StateVariablePanel$StTableModel _currentTableModel;   // points to the current table model
    private StateVariable _selectedStateVariable; // the selected state variable
    private TimeSeriesOptionsPanel _tsOptionsPanel;     // panel to handle the TimeSeries Options
    final IndependentVariableDialog dialog;

    IndependentVariableDialog$StateVariablePanel(IndependentVariableDialog dialog) {
        super(new GridBagLayout());
        this.dialog = dialog;
        buildControls();
        addListeners();
    }

    protected void buildControls() {
        // build the state variable table
        _stateVariableTable = new RmaJTable() {
            public void rmaJTableCtrlAltShiftFunctionKeyPressed(int kc) {
                // do nothing
            }
        };
        _tableModel = new IndependentVariableDialog$StateVariablePanel$StTableModel(this);
        _tableModel.getDataVector().clear();
        _currentTableModel = _tableModel;
        _stateVariableTable.setModel(_tableModel);

        _stateVariableTable.setEditable(false);
        _stateVariableTable.setAddRemoveEnabled(false);

        // Only one row can be selected, because selectStateVariable reads a single selected row.
        _stateVariableTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _stateVariableTable.setColumnSelectionAllowed(false);
        _stateVariableTable.setCellSelectionEnabled(false);
        _stateVariableTable.setRowSelectionAllowed(true);

        // The sorter wraps the model set above and replaces it on the table. Row indices read from
        // the table are therefore sorted-view indices and must be mapped back before use with the
        // model.
        _sorter = new RmaTableSorter(_stateVariableTable.getModel());
        _stateVariableTable.setModel(_sorter);
        _sorter.addMouseListenerToHeaderInTable(_stateVariableTable);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.insets(5,5,0,5);
        add(_stateVariableTable.getScrollPane(),gbc);

        _selectButton = new JButton("Select");
        _selectButton.setMnemonic('S');
        _selectButton.setEnabled(false);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5,5,0,5);
        add(_selectButton,gbc);

        JLabel l = new JLabel("Selected Model Time-Series");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5,5,5,5);
        add(l,gbc);

        _selectedValueTxt = new RmaJTextField();
        _selectedValueTxt.setEditable(false);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 3;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5,5,5,5);
        add(_selectedValueTxt,gbc);

        _tsOptionsPanel = new TimeSeriesOptionsPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 4;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(25,5,0,5);
        add(_tsOptionsPanel,gbc);
    }

    protected void addListeners() {
        // when something is selected, update the selected time series name text field
        _stateVariableTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                selectStateVariable();
            }
        });

        // when the table is clicked, update the selected time series name text field
        _stateVariableTable.addMouseListener(new MouseListener() {
            public void mouseReleased(MouseEvent e) {
                selectStateVariable();
            }

            // do nothing for these events
            public void mouseExited(MouseEvent e) {}
            public void mousePressed(MouseEvent e) {}
            public void mouseEntered(MouseEvent e) {}
            public void mouseClicked(MouseEvent e) {}
        });

        // the select button has been pushed so update the selected time series name text field
        _selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectStateVariable();
            }
        });
    }

    /**
     * Read the selected row and update the selected state variable
     */
    final void selectStateVariable() {
        // getSelectedRow gives a view row. -1 means nothing is selected: the text is cleared but
        // _selectedStateVariable is left as it was.
        int row = _stateVariableTable.getSelectedRow();
        if(row == -1) {
            _selectedValueTxt.setText("");
            return;
        }
        // Converts the sorted view row to a model row. For example, with the table sorted by name,
        // view row 0 may be model row 2.
        if((row=_sorter.getMappedRow(row)) == -1) {
            _selectedValueTxt.setText("");
            return;
        }
        _selectedStateVariable = _currentTableModel.getStateVariableAt(row);
        setSelectedValueTxt();
    }

    /**
     * Enable or disable all fields in this panel
     *
     * @param disable boolean flag
     */
    public void disableAllFields(boolean disable) {
        _stateVariableTable.setEnabled(!disable);
        _selectedValueTxt.setEnabled(!disable);
        if (disable) _tsOptionsPanel.disableAllFields();
        else         _tsOptionsPanel.enableAllFields();
    }


    protected void setTSOptionVisible(boolean v) {
        _tsOptionsPanel.setVisible(v);
    }


    /**
     * validate that all of the information has been entered in this panel
     *
     * @return boolean flag indicating all of the information has been entered
     */
    public boolean isValidForm() {
        // The options panel is checked first. If it fails, this panel shows no message of its own.
        if(!_tsOptionsPanel.isValidForm()) return false;
        String msg = null;      // build the report
        // Only the presence of a selection is checked. The user is told, and false is returned.
        if(_selectedStateVariable == null) msg = "No StateVariable Selected";
        if(msg != null) JOptionPane.showMessageDialog(this,msg,"Incomplete Form",JOptionPane.INFORMATION_MESSAGE);
        return msg == null;
    }

    /**
     * Clear the selected information from this panel
     */
    public void clearPanel() {
        _stateVariableTable.deleteCells(); // clear the table
        // Cleared before setSelectedValueTxt so the text field ends up empty.
        _selectedStateVariable = null; // clear the selected state variable
        setSelectedValueTxt();   // make sure that the text field reflects that nothing is selected
        _tsOptionsPanel.clearPanel();
    }

    /**
     *  programmatically select a state variable
     */
    public void setSelectedStateVariable(StateVariable svt) {
        // The value is kept even when no table row matches it. The text field then shows its name
        // while the table selection is cleared.
        _selectedStateVariable = svt;
        setSelectedValueTxt();
        _currentTableModel.setSelectedStateVariable(svt);
    }

    /**
     * set the time series options
     *
     * @param function function string
     * @param lag double lag value
     * @param period double period value
     */
    public void setTimeSeriesOptions(String function, double lag, double period) {
        _tsOptionsPanel.setTimeSeriesOptions(function, lag, period);
    }

    /**
     * Get the selected StateVariable
     *
     * @return StateVariable
     */
    public StateVariable getSelectedStateVariable() {
        return _selectedStateVariable;
    }

    /**
     * Get the selected Time-Series function
     *
     * @return the function type
     */
    public int getTimeSeriesOptionFunction() {
        return _tsOptionsPanel.getFunctionType();         
    }

    /**
     * get the selected Time-Series lag
     *
     * @return the lag
     */
    public double getTimeSeriesOptionLag() {
        return _tsOptionsPanel.getLag();
    }

    /**
     * get the selected Time-Series period
     *
     * @return The period
     */
    public double getTimeSeriesOptionPeriod() {
        return _tsOptionsPanel.getPeriod();
    }

    /**
     * Build the table of state variables
     * @param network system whose state variables are listed
     */
    public void setNetwork(RssSystem network) {
        // The network must not be null. The sorter's indexes are rebuilt after the data change so
        // the view-to-model mapping covers the new row count.
        _currentTableModel.setStateVariables(network.getStateVariableList());
        _sorter.reallocateIndexes();
    }


    /**
     * Shows the selected variable's name, or empty text when none is selected.
     */
    void setSelectedValueTxt() {
        if(_selectedStateVariable == null) {
            _selectedValueTxt.setText("");
            return;
        }
        _selectedValueTxt.setText(_selectedStateVariable.getName());
    }


}
