/*
 * Shows water-quality constituents as a three-column table: a checkbox, the display name and the
 * constituent object itself. The checked state of each row is held in a BitSet indexed by row,
 * kept alongside the constituent list. setData loads the rows and their initial checks, the table
 * reads and edits cells through getValueAt and setValueAt, and getSelected returns the checked
 * constituents in row order. Checkbox edits and clearSelections set a modified flag that callers
 * read and reset through the Modifiable methods; setData leaves that flag as it is.
 */
package hec.rss.wq.client.constituentSet;

import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;
import hec.wqengineimpl.WQConstituent;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import rma.lang.Modifiable;
import rma.swing.table.AbstractRmaTableModel;

public class ConstituentSelectionModel extends AbstractRmaTableModel implements Modifiable
{
    public static final Logger LOGGER = Logger.getLogger(ConstituentSelectionModel.class.getName());

    public static final int SEL_COL = 0;
    public static final int NAME_COL = 1;
    public static final int OBJECT_COL = 2;
    
    /**
     * Row order of the table; index i here matches bit i of _selected, so every removal or
     * replacement must keep both in step.
     */
    private final List<Constituent> _constituents = new ArrayList<Constituent>();
    private final BitSet _selected = new BitSet();
    
    /**
     * Set by checkbox edits and clearSelections but not by setData, so a reloaded model keeps its
     * earlier modified state until setModified(false) is called.
     */
    private boolean _modified = false;
    
    /**
     * Ctor
     */
    public ConstituentSelectionModel()
    {
        m_columnNames = new String[]
        {
                WqI18n.create("ConstituentSelector.TableHeader.Select").getText(),
                WqI18n.create("ConstituentSelector.TableHeader.Constituent").getText(),
                WqI18n.create("ConstituentSelector.TableHeader.Object").getText()
        };
    }
    
    /**
     * Sets table data.
     * @param allConstituents Constituents to populate table.
     * @param selected Constituents to mark as selected, may be null.
     */
    public void setData(final Set<Constituent> allConstituents, final List<Constituent> selected)
    {
        _selected.clear();
        _constituents.clear();
        
        // Only WQConstituent instances become rows, and index advances only when one is added, so
        // bit positions stay aligned with list positions when other constituent types are skipped.
        int index = 0;
        
        for(final Constituent constituent : allConstituents)
        {
            if(constituent instanceof WQConstituent)
            {
                final WQConstituent modelConstituent = (WQConstituent) constituent;
                _constituents.add(modelConstituent);
                
                boolean isSelect = false;
                
                // A null selection list leaves every row unchecked; otherwise a row is checked
                // when the list contains an equal constituent.
                if(selected != null)
                {
                    isSelect = selected.contains(modelConstituent);
                }
                
                _selected.set(index++, isSelect);
            }
        }
        
        fireTableDataChanged();
    }
    
    @Override
    public boolean isCellEditable(int row, int column)
    {
        boolean editable = false;

        // Only the checkbox column can be edited from the table; names and objects change only
        // through direct setValueAt calls.
        if (column == SEL_COL)
        {
            editable = true;
        }
        
        return editable;
    }

    @Override
    public int getRowCount()
    {
        return _constituents.size();
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        Object value = null;
        
        final Constituent constituent = _constituents.get(row);
        
        if(constituent != null)
        {
            switch(column)
            {
                case SEL_COL:
                    value = _selected.get(row);
                    break;
                case NAME_COL:
                    value = constituent.getDisplayName();
                    break;
                case OBJECT_COL:
                    value = constituent;
                    break;
                default:
            }
        }
        
        return value;
    }
    
    @Override
    public void setValueAt(Object value, int row, int column)
    {
        final Constituent constituent = _constituents.get(row);
        
        if(!(constituent instanceof WQConstituent))
        {
            return;
        }
        
        final WQConstituent modelConstituent = (WQConstituent)constituent;
        
        switch(column)
        {
            case NAME_COL:
                modelConstituent.setName(String.valueOf(value));
                break;
            case SEL_COL:
                boolean selected = false;
                
                // Accepts a Boolean from the checkbox editor or a string parsed as a boolean (true
                // only for "true" in any case); any other value, including null, unchecks the row.
                if(value instanceof Boolean)
                {
                    selected = (boolean)value;
                }
                else if(value instanceof String)
                {
                    selected = Boolean.parseBoolean((String)value);
                }
                
                _modified = true;
                _selected.set(row, selected);
                break;
            case OBJECT_COL:
                if(value instanceof Constituent)
                {
                    _constituents.set(row, (Constituent)value);
                }
                break;
            default:
        }
    }
    
    /**
     * Deletes a row from the table.
     * @param row Table row.
     */
    public void deleteRow(int row)
    {
        if(row < 0)
        {
            return;
        }
        
        if(row < _constituents.size())
        {
           _constituents.remove(row);
           // Bits after the removed row move down one place and the now unused top bit is cleared.
           // Example: three rows with bits {0,2}, delete row 0: bit 0 takes bit 1 (false), bit 1
           // takes bit 2 (true), bit 2 is cleared, leaving {1}.
           for(int i = row; i < _constituents.size(); i++)
           {
               _selected.set(i, _selected.get(i + 1));
           }
           _selected.clear(_constituents.size());
        }
        
        fireTableRowsDeleted(row, row);
    }
    
    public List<Constituent> getSelected()
    {
        // Walks row indexes in order and keeps those whose bit is set, so the result follows table
        // order, not the order of the list passed to setData.
        return IntStream.range(0, _constituents.size())
                .filter(_selected::get)
                .mapToObj(_constituents::get)
                .collect(Collectors.toList());
    }
    
    public void clearSelections()
    {
        for(int i = 0; i < _constituents.size(); i++)
        {
            _selected.set(i, false);
        }
        
        // The flag is set even when no row was checked before the call.
        _modified = true;
        fireTableRowsUpdated(0, _constituents.size());
    }

    @Override
    public boolean isModified()
    {
        return _modified;
    }
    
    @Override
    public void setModified(boolean modified)
    {
        _modified = modified;
    }
    
}
