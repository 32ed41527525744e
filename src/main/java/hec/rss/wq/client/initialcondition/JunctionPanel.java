package hec.rss.wq.client.initialcondition;

import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.InitialCondition;
import hec.wqenginecore.InterpICValue;
import hec.wqenginecore.geometry.SubDomainBoundaryRef;
import hec.wqengineimpl.WQConstituentSet;
import hec.wqengineimpl.geometry.WQGeoSubDomainBoundary;
import hec.wqengineimpl.geometry.WQSubDomainBoundaryRef;
import hec.wqengineimpl.initialCondition.WQInitialCondition;
import hec.wqengineimpl.initialCondition.WQInitialConditionSet2;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.UIManager;

import rma.swing.RmaInsets;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.table.AbstractRmaTableModel;
import rma.util.RMAConst;
import rma.util.RMAIO;
import rma.util.RMASort;

/**
 * Panel to display a list of junction initial condition values. Also lets
 * users enter in their own values to override the interpolated ones.
 *
 */
public class JunctionPanel extends RmaJPanel
{

    RmaJTable _junctionTable;
    private JunctionTableModel _tableModel;
    WQInitialConditionSet2 _icSet;
    WQGeoSubDomainBoundary _junction;

    public JunctionPanel()
    {
        super(new GridBagLayout());
        initComponents();
    }

    private void initComponents()
    {
        // Column 1 values go through applyPrecisionToBoldedValue, so plain Doubles and bold HTML
        // strings both show at most four decimals. Any non-null result comes back as a String.
        _junctionTable = new RmaJTable(this)
        {
            @Override
            public Object getValueAt(int r, int c)
            {
                Object result = super.getValueAt(r, c);
                if (c == 1)
                {
                    if (result != null)
                    {
                        result = applyPrecisionToBoldedValue(result);
                    }
                }
                return result;
            }
        };

        _junctionTable.removePopupMenuRowEditingOptions();
        _junctionTable.removePopupMenuSumOptions();
        _junctionTable.setRowHeight(_junctionTable.getRowHeight() + 5);

        _junctionTable.setRowHeight(_junctionTable.getRowHeight() + 5);
        _tableModel = new JunctionTableModel();
        _junctionTable.setModel(_tableModel);

        // Both value columns get double editors, but the model lets only column 2 be edited.
        _junctionTable.setDoubleCellEditor(2);
        _junctionTable.setDoubleCellEditor(1);

        // Use the ToolTip font's name with the table font's style and size.
        Font tt = UIManager.getFont("ToolTip.font");
        Font f = _junctionTable.getFont();
        Font nf = new Font(tt.getName(), f.getStyle(), f.getSize());

        _junctionTable.setFont(nf);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5505;
        add(_junctionTable.getScrollPane(), gbc);
    }

    /**
     * Removes the HTML tags from the value and formats it with at most four
     * decimal places, bolding the result again if the value was bolded.
     *
     * @param maybeBoldedValue the value, e.g. "<html><b>100.23456</b></html>"
     * @return the formatted value, e.g. "<html><b>100.2346</b></html>"
     */
    final String applyPrecisionToBoldedValue(Object maybeBoldedValue)
    {
        String value = null;

        if (maybeBoldedValue != null)
        {
            String strValue = maybeBoldedValue.toString();

            // Strips all tags, e.g. "<html><b>1.5</b></html>" becomes "1.5".
            String unboldedVal = strValue.replaceAll("<[^>]*>", "");
            double doubleValue = RMAIO.parseDouble(unboldedVal);

            // If the text is not a valid number, value stays null, and a plain input then returns
            // null.
            if (RMAConst.isValidValue(doubleValue))
            {
                // The pattern drops trailing zeros, so 100.5 shows as "100.5", and 100.23456
                // rounds to "100.2346".
                DecimalFormat nf = new DecimalFormat("#.####");
                value = nf.format(doubleValue);
            }
            // Bold is detected only by a leading "<" in the original text.
            if (maybeBoldedValue.toString().startsWith("<"))
            {
                value = "<html><b>" + value + "</b></html>";
            }
        }
        return value;
    }

    /**
     * Fill the panel with the constituent values and overrides for this
     * junction.
     *
     * @param junction the junction that was selected
     * @param icSet the rss initial condition set containing the overrides
     * @param wqConstituentSet
     */
    public void fillPanel(WQGeoSubDomainBoundary junction, WQInitialConditionSet2 icSet,
                          WQConstituentSet wqConstituentSet, RssWQGeometry wqGeo)
    {
        _icSet = icSet;
        _junction = junction;

        WQSubDomainBoundaryRef boundaryRef = wqGeo.buildRef(junction);

        //fill the data
        List<Constituent> constituents = wqConstituentSet.getConstituentList();
        // A sorted copy is used so the constituent set's own list keeps its order.
        List<Constituent> constList = new ArrayList<Constituent>(constituents);
        List<List<Object>> rows = new ArrayList<List<Object>>();
        RMASort.quickSort(constList);
        for (Constituent constituent : constList)
        {
            // Row layout: 0 is the Constituent; 1 is the interpolated value as a Double, a bold
            // HTML string, or ""; 2 is the override as a string, or "".
            List<Object> row = new ArrayList<Object>();
            row.add(constituent);
            InterpICValue interpIC = icSet.getInterpolatedIC(constituent.getId(), boundaryRef);
            if (interpIC == null)
            {
                // no interpIC values come up for this constituent
                row.add("");
            }
            else
            {
                Double dValue = interpIC.getValue();
                if (dValue != null)
                {
                    // Values that were not interpolated are shown bold to set them apart.
                    if (!interpIC.isInterp())
                    {
                        //values that were not interpolated are shown in bold
                        row.add("<html><b>" + dValue + "</b></html>");
                    }
                    else
                    {
                        row.add(dValue);
                    }
                }
                else
                {
                    row.add("");
                }
            }
            String override = "";
            InitialCondition ic = icSet.getCondition(boundaryRef, constituent.getId());
            if (ic != null)
            {
                if (ic.getOverride() != null)
                {
                    override = String.valueOf(ic.getOverride());
                }
            }
            row.add(override);
            rows.add(row);
        }

        // Four decimals, matching the "#.####" format used for column 1.
        _junctionTable.setColumnPrecision(1, 4);
        _junctionTable.setColumnPrecision(2, 4);
        _tableModel.setData(rows);
        // A fresh fill counts as unmodified.
        setModified(false);
    }

    /**
     * Make sure the data in the panel is valid.
     *
     * @throws IOException throws this so that it is easy to put this panels
     * validation check in with the selector panel validation check. Throws this
     * if the data is not valid
     */
    public void validateData() throws IOException
    {
    }

    /**
     * Saves the data into the initial condition set
     *
     */
    public void savePanel()
    {
        // Commits any cell still being edited, so a value typed but not confirmed is kept.
        _junctionTable.commitEdit(true);
        _tableModel.saveData();
        setModified(false);
    }

    /**
     * Set the display unit system to display the table data in.
     *
     * @param unit
     */
    public void setDisplayUnitSystem(int unit)
    {
    }

    /**
     * Table model for displaying junction initial condition constituents and
     * values.
     */
    class JunctionTableModel extends AbstractRmaTableModel
    {
        private List<List<Object>> _rows = new ArrayList<List<Object>>();

        /**
         * Create a new table model for displaying Junction values.
         */
        public JunctionTableModel()
        {
            super();
            m_columnNames = new String[]
            {
                WqI18n.create("IC.JunctionPanel.Header.Constituents").getText(),
                WqI18n.create("IC.JunctionPanel.Header.Value").getText(),
                WqI18n.create("IC.JunctionPanel.Header.Override").getText()
            };
        }

        public void setData(List<List<Object>> rows)
        {
            _rows.clear();
            _rows.addAll(rows);

            fireTableDataChanged();
        }

        public void saveData()
        {
            _junctionTable.commitEdit(true);

            SubDomainBoundaryRef ref = _junction.getRef();
            // Every condition for the junction is removed and rebuilt from the rows. Each
            // constituent gets a condition, with a null override when its cell is blank or not a
            // valid number.
            _icSet.clearConditions(ref);

            for (List<Object> row : _rows)
            {
                // The cell may hold the String from fillPanel, or the Double or null written by
                // setValueAt.
                double override = RMAIO.parseDouble(row.get(2));

                WQInitialCondition ic = new WQInitialCondition(((Constituent) row.get(0)).getId());
                ic.setOverride(RMAConst.isValidValue(override) ? override : null);
                _icSet.addCondition(ref, ic);
            }
        }

        @Override
        public int getRowCount()
        {
            return _rows.size();
        }

        @Override
        public Class getColumnClass(int columnIndex)
        {
            Class clazz = null;
            switch (columnIndex)
            {
                case 0:
                    clazz = String.class;
                    break;
                case 1:
                case 2:
                    clazz = Double.class;
                    break;
            }
            return clazz;
        }

        /**
         * allow editing on the "override" column.
         *
         * @param rowIndex
         * @param columnIndex
         * @return returns true if they are editing the override column, false
         * if editing any other cell
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // Only the override column can be edited.
            if (columnIndex == 2)
            {
                return true;
            }

            return false;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            if (rowIndex < 0 || columnIndex < 0
                    || columnIndex >= getColumnCount() || rowIndex >= _rows
                    .size())
            {
                return null;
            }

            List<Object> details = _rows.get(rowIndex);

            if (columnIndex == 0)
            {
                Constituent constituent = (Constituent) details.get(0);
                // For example, display name "X" with unit "mg/l" shows as "X(mg/l)".
                return constituent.getDisplayName().concat("(").concat(constituent.getUnit())
                        .concat(")");
            }
            // Column 1 is returned raw. The table's getValueAt formats it for display.
            return details.get(columnIndex);
        }

        /**
         * Change the overriden value of the selected juntion to the new value
         *
         * @param value
         * @param rowIndex
         * @param columnIndex
         */
        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            if (rowIndex < 0 || rowIndex >= _rows.size() || columnIndex < 0
                    || columnIndex >= getColumnCount())
            {
                return;
            }

            if (columnIndex == 2)
            {
                // Input that is not a valid number stores null, so clearing the cell removes the
                // override on the next save.
                double orValue = RMAIO.parseDouble(value);

                if (RMAConst.isValidValue(orValue))
                {
                    _rows.get(rowIndex).set(columnIndex, orValue);
                }
                else
                {
                    _rows.get(rowIndex).set(columnIndex, null);
                }
            }
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }
}
