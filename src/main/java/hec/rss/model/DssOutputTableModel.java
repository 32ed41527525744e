/*
 * Backs a check-box table for choosing which output groups are written for each element. Row 0
 * holds one tristate header per column, column 0 holds one per row, and cell (0,0) covers the
 * whole table. Body cells hold Boolean values stored by the RmaTableModel superclass, and header
 * states are recomputed from those Booleans whenever a header is read or clicked. setDataArray
 * must be called before cells are read or edited. saveTable then finds each element or state
 * variable named in an unchecked row and marks every variable id of that column's group as not to
 * be written.
 */
package hec.rss.model;

import hec.ui.TristateCheckBox;
import hec.ui.TristateCheckBoxData;

import java.util.Vector;

import javax.swing.JOptionPane;

import rma.swing.table.RmaTableModel;
import rma.swing.table.RmaTableModelInterface;

public class DssOutputTableModel extends RmaTableModel implements
        RmaTableModelInterface
{
    /**
     * Headers double as group names: saveTable joins them to a type prefix to look up ids in
     * DssOutputGroups.
     */
    private String[] _columnHeaders;
    private Class _elementClass;
    /**
     * Indexed [row][column]. It must have at least getRowCount() rows and one entry per column
     * header, and the column-0 labels are the element display names used by saveTable.
     */
    TristateCheckBoxData[][] _data;
    /**
     * While true, checkRowColumnHeadersState returns at once, which skips the recomputation during
     * bulk filling.
     */
    boolean _tableFilling;
    
    public DssOutputTableModel(String[] columnHeaders)
    {
        super.setColumnNames(columnHeaders);

        _columnHeaders = columnHeaders;
    }

    /**
     * Replaces null cells with SELECTED placeholders so that later setState calls never hit null.
     * The row count comes from the superclass, so its rows must already exist. Passing (0,0) makes
     * the header check take its row branch and refresh every row header.
     */
    public void setDataArray(TristateCheckBoxData[][] data, Class elementClass)
    {
        _data = data;
 
        _elementClass = elementClass;
        
        for (int c = 0; c < _columnHeaders.length; c++)
        {
            for (int r = 0; r < getRowCount(); r++)
            {
                if (data[r][c] == null)
                    data[r][c] = new TristateCheckBoxData("", TristateCheckBox.SELECTED);
            }
        }
        
        checkRowColumnHeadersState(0, 0);
        
        fireTableDataChanged();
    }
    
    public void setTableFilling(boolean fill)
    {
        _tableFilling = fill;
    }
    
    @Override
    public void setValueAt(Object value, int row, int column) {
        
        // A negative index is ignored without any change.
        if ( row < 0 || column < 0 )
            return;            
        
        if (column == 0)
        {
            TristateCheckBoxData checkBox;
            // Toggles the header: SELECTED or SEMI_SELECTED becomes NOT_SELECTED, and NOT_SELECTED
            // becomes SELECTED. Clicking a half-checked header therefore clears it.
            if ((checkBox = (TristateCheckBoxData)_data[row][column]).getState() != TristateCheckBox.NOT_SELECTED)
                checkBox.setState(TristateCheckBox.NOT_SELECTED);
            else
                checkBox.setState(TristateCheckBox.SELECTED);
            
            // Spreads the toggled state across the whole row, or across every cell when the click
            // is on (0,0).
            setValue(checkBox, row, column);
            
            fireTableDataChanged();         
        }
        else if (row == 0)
        {
            TristateCheckBoxData checkBox;
            if ((checkBox = (TristateCheckBoxData)_data[row][column]).getState() != TristateCheckBox.NOT_SELECTED)
                checkBox.setState(TristateCheckBox.NOT_SELECTED);
            else
                checkBox.setState(TristateCheckBox.SELECTED);                        
            
            setValue(checkBox, row, column);
            
            fireTableDataChanged();             
        }            
        else
        {
            // Body clicks store the new Boolean in the superclass. The headers are then recomputed
            // from it below.
            super.setValueAt(value, row, column);       
        }
        
        checkRowColumnHeadersState(row, column);
        return;         
    }
    
    private void setValue(TristateCheckBoxData tcb, int row, int column)
    {
        // A null argument is replaced with a SELECTED placeholder.
        if (tcb == null)
        {
            tcb = new TristateCheckBoxData("",TristateCheckBox.SELECTED);
        }
                    
        if ( row == 0 && column == 0 )
        {
            // At the corner, a SELECTED state sets every cell to SELECTED, and any other outcome
            // clears every cell.
            if ((tcb.getState() == TristateCheckBox.SEMI_SELECTED && _data[row][column].getState() == TristateCheckBox.NOT_SELECTED) || 
                    tcb.getState() == TristateCheckBox.SELECTED)
            {
                setAllDataStates(TristateCheckBox.SELECTED);
            }
            else
                setAllDataStates(TristateCheckBox.NOT_SELECTED);
            return;
        }
        else
        if (row == 0)
        {
            // For a column header, half-checked is treated as clear before it is applied to the
            // column.
            if (tcb.getState() == TristateCheckBox.SEMI_SELECTED)
                tcb.setState(TristateCheckBox.NOT_SELECTED);
            
            setColumnState(column, tcb.getState());
        }  
        else
        if (column == 0)
        {
            // A half-checked row header leaves the row's body cells unchanged.
            if (tcb.getState() != TristateCheckBox.SEMI_SELECTED)
                setRowSelected(row, tcb.getState());
        }
        
        if ( row > 0 && column > 0 )
        {
            // A body cell never keeps SEMI_SELECTED: the incoming state becomes NOT_SELECTED if it
            // is half-checked, or if the cell currently is.
            if ( tcb.getState() == TristateCheckBox.SEMI_SELECTED  ||
                    _data[row][column].getState() == TristateCheckBox.SEMI_SELECTED)
                tcb.setState(TristateCheckBox.NOT_SELECTED);
            
            _data[row][column] = tcb;
        }     
        
        checkRowColumnHeadersState(row, column);

    }
    
    /**
     * Cycles NOT_SELECTED to SELECTED, SELECTED to SEMI_SELECTED, and SEMI_SELECTED back to
     * NOT_SELECTED. Any other value, including null, gives NOT_SELECTED.
     */
    public TristateCheckBox.State nextState(TristateCheckBox.State oldState)
    {
        TristateCheckBox.State state = TristateCheckBox.NOT_SELECTED;
        
        if (oldState == TristateCheckBox.NOT_SELECTED)
            state = TristateCheckBox.SELECTED;
        else if (oldState == TristateCheckBox.SELECTED)
            state = TristateCheckBox.SEMI_SELECTED;
        else if (oldState == TristateCheckBox.SEMI_SELECTED)
            state = TristateCheckBox.NOT_SELECTED;
        
        return state;
    }
    
    private void setAllDataStates(TristateCheckBox.State state)
    {
        // Only SELECTED maps to true, so SEMI_SELECTED writes false to body cells.
        Boolean flag = state == TristateCheckBox.SELECTED  ? Boolean.TRUE  : Boolean.FALSE;

        for (int c = 0; c < _columnHeaders.length; c++)
        {
            for (int r = 0; r < getRowCount(); r++)
            {
                if (_data[r][c] == null)
                    _data[r][c] = new TristateCheckBoxData("", state);
                else
                {
                    _data[r][c].setState(state);
                    // Header cells keep only their tristate. Body cells also get the Boolean in
                    // the superclass, which is what the state checks and saveTable read.
                    if ( r > 0 && c > 0 )
                        super.setValueAt(flag, r, c);
                }
            }
        }
    }
    
    private void setColumnState(int col, TristateCheckBox.State state)
    {
        for (int i = 0; i < getRowCount(); i++)
        {
            if (_data[i][col] == null)
                _data[i][col] = new TristateCheckBoxData("", state);
            else
            {
                // In column 0 or row 0 the check-box state is set directly. Elsewhere only the
                // superclass Boolean changes, and SEMI_SELECTED leaves body cells untouched.
                if (col == 0 || i == 0)
                {
                    _data[i][col].setState(state);
                }
                else if (state != TristateCheckBox.SEMI_SELECTED)
                {
                    if (state == TristateCheckBox.NOT_SELECTED)
                        super.setValueAt(Boolean.valueOf("false"), i, col);
                    else
                        super.setValueAt(Boolean.valueOf("true"), i, col);
                }
            }
        }
    }
    
    public void checkRowColumnHeadersState(int row, int col)
    {
        if (_tableFilling)
            return;
        
        boolean allNotSelected = true;
        boolean allSelected = true;
            
        // A click in row 0 refreshes every row header, and a click in column 0 refreshes every
        // column header. For a body cell neither loop runs, both flags stay true, and the corner
        // is set to NOT_SELECTED.
        if (row == 0)
        {
            for (int r = 1; r < getRowCount(); r++)
            {
                TristateCheckBox.State state = checkRowSelectedState(r);
                
                _data[r][0].setState(state);
                
                // Only a SELECTED header clears allNotSelected. Headers that are all half-checked,
                // or a mix of half-checked and clear, therefore leave the corner NOT_SELECTED.
                if (state == TristateCheckBox.SELECTED || state == TristateCheckBox.SEMI_SELECTED)
                {
                    if (state == TristateCheckBox.SELECTED)
                        allNotSelected = false;
                }
                else
                {
                    allSelected = false;
                }
            }
        }
        else if (col == 0)
        {
            for (int c = 1; c < getColumnCount(); c++)
            {
                TristateCheckBox.State state = checkColumnSelectedState(c);
                
                _data[0][c].setState(state);
                
                if (state == TristateCheckBox.SELECTED || state == TristateCheckBox.SEMI_SELECTED)
                {
                    if (state == TristateCheckBox.SELECTED)
                        allNotSelected = false;
                }
                else
                {
                    
                    allSelected = false;
                }
            }
        }
        
        if ( allNotSelected )
            _data[0][0].setState(TristateCheckBox.NOT_SELECTED);
        else if ( allSelected )
            _data[0][0].setState(TristateCheckBox.SELECTED);
        else
            _data[0][0].setState(TristateCheckBox.SEMI_SELECTED);

        
        // Fires a full data change on every call that is not skipped by the fill flag.
        fireTableDataChanged();
    }
    
    /**
     * Counts true Booleans in columns 1 through the last. Non-Boolean values count as unchecked.
     * With 4 columns, 3 body cells per row; 2 true cells give SEMI_SELECTED and 3 give SELECTED.
     */
    public TristateCheckBox.State checkRowSelectedState(int row)
    {
        int selectedCount = 0;
        {
            for (int c = 1; c < getColumnCount(); c++)
            {
                Object value = getValueAt(row, c);
                if (value instanceof Boolean)
                {                
                    if ((Boolean)value)
                        selectedCount++;        
                }
            }
        }
        
        if (selectedCount == 0)
            return TristateCheckBox.NOT_SELECTED;
        else if (selectedCount == getColumnCount()-1)
            return TristateCheckBox.SELECTED;
        else
            return TristateCheckBox.SEMI_SELECTED;        
    }
    
    /**
     * Same count down rows 1 through the last. For example, 5 rows and 4 true cells give SELECTED.
     */
    public TristateCheckBox.State checkColumnSelectedState( int column )
    {
            int selectedCount = 0;
            for (int i = 1; i < getRowCount(); i++)
            {
                Object value = getValueAt(i, column);
                if ( value instanceof Boolean)
                {
                    if ((Boolean)value)
                        selectedCount++;
                }
            }
            
            if (selectedCount == 0)
                return TristateCheckBox.NOT_SELECTED;
            else if (selectedCount == getRowCount()-1)
                return TristateCheckBox.SELECTED;
            else
                return TristateCheckBox.SEMI_SELECTED;
    }
    
    /**
     * Each getValueAt(r, 0) first recomputes that row header, so this reflects the current
     * Booleans. With 3 body rows, none SELECTED and one half-checked gives SEMI_SELECTED, and all
     * 3 SELECTED gives SELECTED.
     */
    public TristateCheckBox.State checkAllSelectedState()
    {
        int count, semiCount;
        count = semiCount = 0;
        
        for (int r = 1; r < getRowCount(); r++)
        {
             Object value = getValueAt(r, 0);
             if (value instanceof TristateCheckBoxData)
             {
                 TristateCheckBoxData data = (TristateCheckBoxData)value;
                 
                 if (data.getState() == TristateCheckBox.SELECTED)
                     count++;
                 
                 if (data.getState() == TristateCheckBox.SEMI_SELECTED)
                     semiCount++;
             }
        }
        
        if (count == 0)
        {
            if (semiCount > 0)
                return TristateCheckBox.SEMI_SELECTED;
            else
                return TristateCheckBox.NOT_SELECTED;
        }
        else if (count == getRowCount() -1)
            return TristateCheckBox.SELECTED;
        else
            return TristateCheckBox.SEMI_SELECTED;            
        
    }
    /**
     * The row counterpart of setColumnState: headers get the state, body cells get the superclass
     * Boolean, and SEMI_SELECTED leaves body cells untouched.
     */
    private void setRowSelected(int row, TristateCheckBox.State state)
    {
        for (int c = 0; c < _columnHeaders.length; c++)
        {
            if (_data[row][c] == null)
                _data[row][c] = new TristateCheckBoxData("", state);
            else
            {
                if (c == 0 || row == 0)
                {
                    _data[row][c].setState(state);
                }
                else if (state != TristateCheckBox.SEMI_SELECTED)
                {
                    if (state == TristateCheckBox.NOT_SELECTED)
                        super.setValueAt(Boolean.valueOf("false"), row, c);
                    else
                        super.setValueAt(Boolean.valueOf("true"), row, c);
                }
            }
        }
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        // Returns null before setDataArray has supplied data.
        if ( row < 0 || column < 0 || _data == null)
            return null;
        
        // Header reads recompute and store the state on every call, so rendering always follows
        // the body Booleans. The corner read recomputes every row header along the way.
        if ( column == 0 && row > 0)
        {
            _data[row][column].setState(checkRowSelectedState(row));
            return _data[row][column];
        }
        else if (row == 0 && column > 0)
        {
            _data[row][column].setState(checkColumnSelectedState(column));
            return _data[row][column];
        }
        else if (row == 0 && column == 0)
        {
            _data[row][column].setState(checkAllSelectedState());
            return _data[row][column];
        }
        else if ((row < getRowCount()) && (column < getColumnCount()))
            return super.getValueAt(row, column);
        else
            return null;        
    }
    
    public RmaTableModel getModel() {
        return this;
    }
    
    /**
     * Only body cells reading false produce records. A cell that is not a Boolean sets the problem
     * flag and is skipped, and one dialog reports this after the loop finishes.
     */
    public void saveTable(DssOutputData data)
    {
        if ( _data == null )
            return;
        
        Vector vec = new Vector();
        Object obj;
        boolean problem = false;
        
        // State variables come from their own list. Every other class is fetched from the system
        // by class.
        if ( _elementClass == StateVariable.class) 
        {
            vec.addAll(data.getAlt().getSystem().getStateVariableList());
        }
        else
        {
            vec = data.getAlt().getSystem().getElementVectorByClass(_elementClass);
        }
        
        for (int r = 1; r < getRowCount(); r++)
        {
            for (int c = 1; c < getColumnCount(); c++)
            {
                
                obj = getValueAt(r, c);
                if ( !(obj instanceof Boolean) )
                {
                    obj = getValueAt(r, c);
                    problem = true;
                    continue;
                }
                
                Boolean b = (Boolean)getValueAt(r, c);
                
                if (b == false)
                {
                    int colIndex = Integer.MIN_VALUE;
                    // Rows are matched by comparing the trimmed column-0 label with each item's
                    // display name.
                    String displayName = _data[r][0].getLabel();
                    String name = displayName.trim();
                    Element el;
                    StateVariable var;
                    for (int i = 0; i < vec.size(); i++)
                    {
                        if (vec.get(i) instanceof StateVariable)
                        {
                            var = (StateVariable)vec.get(i);
                            if (var.getDisplayName().equals(name))
                            {
                                // Integer.MIN_VALUE as an index means the item has none, so no
                                // record is written.
                                if ((colIndex = var.getIndex()) != Integer.MIN_VALUE)
                                {
                                    // This literal prefix must match the one DssOutputGroups
                                    // stores state-variable groups under.
                                    String key = "state variable" + ":" + _columnHeaders[c];
                                    
                                    int[] vids = DssOutputGroups.get(key);
                                    
                                    for (int v = 0; v < vids.length; v++)
                                        data.setNoWriteRecord("state variable", colIndex,vids[v]);
                                }
                                // The first name match ends the search, even when that match has
                                // no index.
                                break;
                            }
                            
                            continue;
                        }
                        
                        el = (Element)vec.get(i);
                        if ((el).getDisplayName().equals(name))
                        {
                            colIndex = el.getIndex();
                            
                            if ( colIndex != Integer.MIN_VALUE )
                            {                            
                                // The key is the element's type plus the column header. For
                                // example, "junction" and "Stage" give "junction:Stage", which
                                // maps to {66}, so one record for id 66 is written.
                                int[] vids = DssOutputGroups.get(el.getElementType() + ":" + _columnHeaders[c]);
                                for (int v = 0; v < vids.length; v++)
                                    data.setNoWriteRecord(el.getElementType(), colIndex, vids[v]);
                            }
                            break;
                        }
                        
                    }                    
                }
            }
        }
        
        if (problem)
        {
            // A null parent shows the dialog centred on the screen, not over the table.
            JOptionPane.showMessageDialog(null,
                    "Problem Saving DssOutput Options");            
        }
    }       
}
