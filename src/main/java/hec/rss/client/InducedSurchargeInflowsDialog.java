/*
 * Shows a dialog with an eight-row, one-column table where the user enters an ascending list of
 * either reservoir inflows or rates of rise for induced surcharge curves. The caller constructs
 * it, calls fillForm to pick the mode and load values, then shows it modally. The OK button runs
 * saveForm, which gathers the non-blank cells in row order into _values and rejects any list that
 * does not strictly increase. Once the dialog is hidden, the caller reads isOk, getTableValues and
 * getLookbackHours.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.model.ParamDoubleTableModel;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;

public class InducedSurchargeInflowsDialog extends RmaJDialog implements ButtonCmdPanelListener {
    /**
     * Replaced on every saveForm call, even one that then fails the increasing check. It is null
     * until the first save.
     */
    double[] _values = null;
    /**
     * Set by fillForm. It picks the column label and units, and whether saveForm resets the
     * lookback hours.
     */
    boolean _useRateOfRise;
    double _lookbackHours = 1D;
    // Controls for the sheet
    RmaJTable _settingTable;
    /**
     * Its button events reach buttonCmdActionPerformed through the listener added at the end of
     * buildControls.
     */
    ButtonCmdPanel _buttonCmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
    /**
     * True only after OK has passed saveForm's checks. Cancel sets it back to false.
     */
    boolean _isOk = false;

    static {
        new Insets(5,5,5,5);
        new Insets(5,5,0,0);
        new Insets(5,5,5,0);
        new Insets(5,5,0,5);
    }


    /**
     * Both constructors build the controls at once, but the table stays blank and untyped until
     * fillForm runs.
     */
    public InducedSurchargeInflowsDialog(Frame parent, boolean modal) {
        super(parent, modal);
        buildControls();
    }

    public InducedSurchargeInflowsDialog(Dialog parent, boolean modal) {
        super(parent, modal);
        buildControls();
    }

    private void buildControls() {
        // Assigning the specific controls
        getContentPane().setLayout(new GridBagLayout());
        setTitle("Specify Inflows for Induced Surcharge Curves");
        setSize(220, 350);

        // saveForm uses the header text before the line break as the column name in its error
        // message.
        String[] columnNames = new String[]{" ", "Setting\n(%S)"};
        int[] columnParameters = new int[] {-1, Parameter.PARAMID_FLOW}; //no type for the left row labels
        ParamDoubleTableModel ptm = new ParamDoubleTableModel(columnNames,columnParameters,new boolean[]{false, true});
        _settingTable = new RmaJTable(this);
        _settingTable.setModel(ptm);
        _settingTable.setUnitsHeaderRenderer();
        _settingTable.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        _settingTable.getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        _settingTable.setDoubleCellEditor(1);   // Column 1 (Settings) is editable
        // fillForm writes its values into these rows, starting at row 0.
        _settingTable.setNumRows(8);
        _settingTable.setRowHeaderEnabled(true);
        _settingTable.setAutoRowHeaders(true, 1);    // row headers 1-based numbering
        _settingTable.setColumnWidth(0, 10);
        // The table sits at grid row 1 with both weights at 1, so it takes any extra space. The
        // buttons at grid row 3 have weighty 0 and stay at the bottom right.
        getContentPane().add(_settingTable.getScrollPane(),new RmaGridBagConstraints (0,1,1,1,1,1,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,5,0,5), 0,0));

        // OK & Cancel Buttons
        Insets insets = new Insets(5,5,5,5);
        getContentPane().add(_buttonCmdPanel,new RmaGridBagConstraints(0,3,1,1,1,0,
            GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,insets,0,0));
        _buttonCmdPanel.addCmdPanelListener(this);
        setLocation();
    }

    /**
     * Sets minRate as the lower limit of column 1's editor. It switches the column between rate of
     * rise (elevation per hour) and reservoir inflow (flow), then blanks all rows and writes the
     * values in order. For example, {0.5, 1, 2} fills rows 0 to 2 and leaves rows 3 to 7 empty.
     */
    public void fillForm(double[] values, int unitSystem, boolean useRateOfRise, double defaultLookbackHours, double minRate) {
        ParamDoubleTableModel ptm = (ParamDoubleTableModel)_settingTable.getModel();

        RmaJDecimalField dc = _settingTable.setDoubleCellEditor(1);
        dc.setMinValue(minRate);
        _useRateOfRise = useRateOfRise;
        if (useRateOfRise) {
            _settingTable.setColumnLabel(1,"Rate of Rise\n(%S/hr)");
            _settingTable.setColumnParameters(new int[]{-1, Parameter.PARAMID_ELEV});
        } else {
            _settingTable.setColumnLabel(1,"Reservoir Inflow\n(%S)");
            _settingTable.setColumnParameters(new int[]{-1, Parameter.PARAMID_FLOW});
        }
        ptm = (ParamDoubleTableModel)_settingTable.getModel();

        ptm.setUnitSystem(unitSystem);

        int rowCount = _settingTable.getModel().getRowCount();
        // clean out current
        for (int i = 0; i < rowCount; i++) {
            // Every row is blanked first, so a shorter array than the last one leaves no stale
            // numbers behind.
            _settingTable.setCell("", i, 1);
        }

        if (values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                // Values are written as text. saveForm later reads them back from the model as
                // ParamDouble objects.
                _settingTable.setValueAt(Double.toString(values[i]), i, 1);
            }
        }
    }

    /**
     * Commits any cell still being edited so its text is counted. The first pass counts non-blank
     * cells and the second copies them. Blank rows are skipped, so gaps close up: if only rows 0,
     * 2 and 5 are filled, _values gets three entries in that order.
     */
    public boolean saveForm() {
        // get the values
        _settingTable.commitEdit(true);
        ParamDoubleTableModel ptm = (ParamDoubleTableModel)_settingTable.getModel();
        // Emptiness is tested on the raw row element, while the number itself comes from
        // getValueAt below.
        Vector vec = new Vector(ptm.getDataVector());
        int numRows = 0;
        Vector row;
        Object value;
        for (int i=0; i < vec.size(); i++) {
            row = (Vector)vec.elementAt(i);
            value = row.elementAt(1);

            //Make sure it has a value
            if(value != null) {
                if(!value.toString().equals("")) {
                    numRows++;
                }
            }
        }
        _values = new double[numRows];
        int row_ind = 0;
        for (int i=0; i < vec.size(); i++) {
            row = (Vector)vec.elementAt(i);
            value = row.elementAt(1);
            if(value != null) {
                if(!value.toString().equals("")) {
                    _values[row_ind] = ((ParamDouble)ptm.getValueAt(i, 1)).getValue();
                    row_ind++;
                }
            }
        }

        //Make sure these go from low to high
        for(int i = 0; i < _values.length -1; i++) {
            if(_values[i+1] <= _values[i]) {
                // For "Rate of Rise\n(%S/hr)" the message names "Rate of Rise".
                String label = this._settingTable.getColumnLabel(1);
                int ind = label.indexOf("\n");
                if(ind >= 0) {
                    label = label.substring(0,ind);
                }
                JOptionPane.showMessageDialog(this, "The " + label +
                    " values of your function must be a continuously increasing sequence.", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // In rate-of-rise mode the lookback is fixed at one hour, matching the per-hour units of
        // the column.
        if(_useRateOfRise) {
            _lookbackHours = 1.0;
        }

        return true;
    }

    public double[] getTableValues() {
        return _values;
    }

    public double getLookbackHours() {
        return _lookbackHours;
    }

    /**
     * Nothing to clear here, because fillForm blanks the table itself.
     */
    @Override
    public void clearForm() {

    }

    public void setOk(boolean forok)
    {
            _isOk = forok;
    }

    public boolean isOk() {
        return _isOk;
    }

    /**
     * Event IDs are matched against the button constants, and any other ID is ignored.
     */
    @Override
    public void buttonCmdActionPerformed(ActionEvent evt) {
         switch (evt.getID()) {
             case ButtonCmdPanel.OK_BUTTON:
                 cmdOK_Action();
                 break;
             case ButtonCmdPanel.CANCEL_BUTTON:
                 cmdCancel_Action();
                 break;
         }
    }

    public void cmdOK_Action () {
        //Check values
        boolean succ = saveForm();

        // On a failed save the dialog stays open so the user can correct the table. saveForm has
        // already shown the error.
        if(!succ) {
            return;
        }

        setOk(true);
        setVisible(false);
    }

    /**
     * Commits the edit but does not call saveForm, so _values keeps whatever the last save
     * produced.
     */
    public void cmdCancel_Action() {
        _settingTable.commitEdit(true);
        setOk(false);
        setVisible(false);
    }

    /**
     * Demo run in rate-of-rise mode with unit system 1 and a minimum of 0. Because the dialog is
     * modal, setVisible blocks until OK or Cancel hides it.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        InducedSurchargeInflowsDialog dialog = new InducedSurchargeInflowsDialog(frame, true);
        double[] values = new double[]{0.5, 1, 2};
        String[] labels = null;
        dialog.fillForm(values, 1, true, 1.0, 0.0);
        dialog.setVisible(true);

        if(dialog.isOk()) {
            double[] test = dialog.getTableValues();
        }

        System.exit(0);
    }


}
