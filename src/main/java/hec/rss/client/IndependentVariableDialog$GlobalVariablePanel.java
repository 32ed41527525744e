/*
 * Lets the user pick one time-series global variable from a sortable table, and shows the chosen
 * name in a read-only field next to a time-series options panel. setNetwork fills the table model.
 * Clicking a row only enables the Select button. The choice is stored in _selectedGlobalVariable
 * when Select is pressed or a row is double-clicked, or when setSelectedGlobalVariable is called
 * from outside. The getters then read that variable and the options panel's values, and
 * isValidForm checks that both are complete.
 */
package hec.rss.client;

import hec.rss.model.RssSystem;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableType;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.table.RmaTableSorter;

public class IndependentVariableDialog$GlobalVariablePanel extends JPanel
{

    /**
     * Two headers; the model's getValueAt serves columns 0 and 1 under them.
     */
    String[] COLNAMES = {"Global Variable", "Parameter Type"};

    /**
     * Package-visible because the table model sets row selection on it directly.
     */
    RmaJTable _globalVariableTable;

    JButton _selectButton;

    private RmaJTextField _selectedValueTxt;

    private RmaTableSorter _sorter;

    private IndependentVariableDialog$GlobalVariablePanel$GVTableModel _tableModel;

    /**
     * Refers to the same model as _tableModel; the methods below fill and read rows through this
     * field.
     */
    private IndependentVariableDialog$GlobalVariablePanel$GVTableModel _currentTableModel;

    /**
     * Holds the stored choice. Only selectGlobalVariable, setSelectedGlobalVariable and clearPanel
     * change it; selecting a row alone does not.
     */
    private GlobalVariable _selectedGlobalVariable;

    private TimeSeriesOptionsPanel _tsOptionsPanel;

    final IndependentVariableDialog dialog;

    IndependentVariableDialog$GlobalVariablePanel(IndependentVariableDialog dialog)
    {
        super(new GridBagLayout());
        this.dialog = dialog;
        // Controls are built before listeners are added, because addListeners uses the table and
        // button created here.
        buildControls();
        addListeners();
    }

    protected void buildControls()
    {
        _globalVariableTable = new RmaJTable(this)
        {
            @Override
            public Dimension getPreferredScrollableViewportSize()
            {
                Dimension dim = super.getPreferredScrollableViewportSize();
                // The viewport is 100 pixels high when the dialog has a second variable panel, and
                // 200 pixels otherwise.
                if (IndependentVariableDialog$GlobalVariablePanel.this.dialog._twoVariablePanel != null)
                {
                    dim.height = 100;
                } else
                {
                    dim.height = 200;
                }
                return dim;
            }
        };
        _tableModel = new IndependentVariableDialog$GlobalVariablePanel$GVTableModel(this);
        _tableModel.getDataVector().clear();
        _currentTableModel = _tableModel;
        _globalVariableTable.setModel(_tableModel);
        _globalVariableTable.setEditable(false);
        _globalVariableTable.setAddRemoveEnabled(false);
        _globalVariableTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        _globalVariableTable.setColumnSelectionAllowed(false);
        _globalVariableTable.setCellSelectionEnabled(false);
        _globalVariableTable.setRowSelectionAllowed(true);
        // The sorter wraps the model already set on the table and then becomes the table's model.
        // Selected rows are therefore view rows, and they must be mapped back through _sorter.
        _sorter = new RmaTableSorter(_globalVariableTable.getModel());
        _globalVariableTable.setModel(_sorter);
        // Clicking a column header sorts the rows.
        _sorter.addMouseListenerToHeaderInTable(_globalVariableTable);

        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        // The table fills column 0, row 0 and takes all spare space; the button, label and text
        // field stack below it in rows 1 to 3.
        add(_globalVariableTable.getScrollPane(), gridBagConstraints);

        _selectButton = new JButton("Select");
        _selectButton.setMnemonic('S');
        // Starts disabled; the selection listener enables it once a row is selected.
        _selectButton.setEnabled(false);

        GridBagConstraints gridBagConstraints3;
        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.gridwidth = 1;
        gridBagConstraints3.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints3.fill = GridBagConstraints.NONE;
        gridBagConstraints3.insets = RmaInsets.insets(5, 5, 0, 5);
        add(_selectButton, gridBagConstraints3);

        JLabel selectedTsLabel = new JLabel("Selected Model Time-Series");
        GridBagConstraints gridBagConstraints2;
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.gridwidth = 2;
        gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints2.fill = GridBagConstraints.NONE;
        gridBagConstraints2.insets = RmaInsets.insets(5, 5, 5, 5);
        add(selectedTsLabel, gridBagConstraints2);

        _selectedValueTxt = new RmaJTextField();
        _selectedValueTxt.setEditable(false);

        GridBagConstraints gridBagConstraints4;
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 3;
        gridBagConstraints4.gridwidth = 3;
        gridBagConstraints4.weightx = 1.0;
        gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.insets = RmaInsets.insets(5, 5, 5, 5);
        add(_selectedValueTxt, gridBagConstraints4);

        _tsOptionsPanel = new TimeSeriesOptionsPanel();
        GridBagConstraints gridBagConstraints5;
        gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 2;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.gridwidth = 1;
        gridBagConstraints5.gridheight = 4;
        gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints5.fill = GridBagConstraints.NONE;
        // The options panel sits in column 2 across all four rows; its 25-pixel top inset places
        // it lower than the top of the table.
        gridBagConstraints5.insets = RmaInsets.insets(25, 5, 0, 5);
        add(_tsOptionsPanel, gridBagConstraints5);

    }

    protected void addListeners()
    {
        _globalVariableTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                    int row = _globalVariableTable.getSelectedRow();
                    // getSelectedRow is -1 when nothing is selected, which disables the button
                    // again.
                    _selectButton.setEnabled(row != -1);
             }
        });
        _globalVariableTable.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // A double-click stores the row the same way the Select button does.
                if (e.getClickCount() == 2)
                {
                    selectGlobalVariable();
                }
            }
        });

        _selectButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                 selectGlobalVariable();
           }
        });
    }

    final void selectGlobalVariable()
    {
        int row = _globalVariableTable.getSelectedRow();
        if (row == -1)
        {
            _selectedValueTxt.setText("");
            return;
        }
        // Turns the view row into a model row for getGlobalVariableAt; without this, a sorted
        // table would give the wrong variable.
        row = _sorter.getMappedRow(row);
        if (row == -1)
        {
            _selectedValueTxt.setText("");
            return;

        } else
        {
            // The text field then shows the chosen variable's name.
            _selectedGlobalVariable = _currentTableModel.getGlobalVariableAt(row);
            setSelectedValueTxt();
            return;
        }
    }

    public void disableAllFields(boolean flag)
    {
        // When flag is true, the table, the text field and the options panel are disabled; the
        // Select button keeps its current state.
        _globalVariableTable.setEnabled(!flag);
        _selectedValueTxt.setEnabled(!flag);
        //special considerations for the TimeSeriesOption panel
        if (flag)
        {
            _tsOptionsPanel.disableAllFields();
        } else
        {
            _tsOptionsPanel.enableAllFields();
        }
    }

    protected void setTSOptionVisible(boolean flag)
    {
        _tsOptionsPanel.setVisible(flag);
    }

    public boolean isValidForm()
    {
        // The options are checked first; if they fail, this returns false without showing this
        // panel's message.
        if (!_tsOptionsPanel.isValidForm())
        {
            return false;
        }
        String loc = null;

        if (_selectedGlobalVariable == null)
        {
            loc = "No Global Variable Selected";
        }

        if (loc != null)
        {
            // Shown only when no variable has been stored; a highlighted row that was never
            // selected with Select or a double-click still counts as none.
            JOptionPane.showMessageDialog(this, loc, "Incomplete Form", JOptionPane.INFORMATION_MESSAGE);
        }
        if (loc == null)
            return true;
        else
            return false;
    }

    public void clearPanel()
    {
        // Empties the table, then clears the stored choice and blanks the text field to match.
        _globalVariableTable.deleteCells();
        _selectedGlobalVariable = null;
        setSelectedValueTxt();
        _tsOptionsPanel.clearPanel();

    }

    public void setSelectedGlobalVariable(GlobalVariable gv)
    {
        _selectedGlobalVariable = gv;
        setSelectedValueTxt();
        // Also moves the table selection to the matching row, or clears it when gv is null or not
        // in the table.
        _currentTableModel.setSelectedGlobalVariable(gv);
    }

    public void setTimeSeriesOptions(String statisticalFunction, double lagDays,
                                     double ranking)
    {
        _tsOptionsPanel.setTimeSeriesOptions(statisticalFunction, lagDays, ranking);
    }

    public GlobalVariable getSelectedGlobalVariable()
    {
        return _selectedGlobalVariable;
    }

    public int getTimeSeriesOptionFunction()
    {
        return _tsOptionsPanel.getFunctionType();
    }

    public double getTimeSeriesOptionLag()
    {
        return _tsOptionsPanel.getLag();
    }

    public double getTimeSeriesOptionPeriod()
    {
        return _tsOptionsPanel.getPeriod();
    }

    public void setNetwork(RssSystem network)
    {
        // network must not be null; only its input global variables of type TIME_SERIES are
        // listed.
        _currentTableModel.setGlobalVariables(network.getInputGlobalVariables(GlobalVariableType.TIME_SERIES));
        // Runs after the model is reloaded, because the sorter maps rows of that model.
        _sorter.reallocateIndexes();
    }

    void setSelectedValueTxt()
    {
        // Blank text when nothing is chosen, otherwise the variable's name.
        if (_selectedGlobalVariable == null)
        {
            _selectedValueTxt.setText("");
            return;
        } else
        {
            _selectedValueTxt.setText(_selectedGlobalVariable.getName());
        }
    }
}
