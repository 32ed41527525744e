/*
 * Table model over a private list of constituent copies, with one row per constituent. Column 0
 * exposes the Constituent object itself, column 2 shows library display names looked up in a
 * lazily created WQLibraryRegistryImpl, and only the display name and reference value columns can
 * be edited. The panel reads rows back through getValueAt, and adds or removes rows with
 * appendConstituent and deleteRow.
 */
package hec.rss.wq.client.constituentSet;

import hec.wqenginecore.Constituent;
import hec.wqenginecore.Library;
import hec.wqengineimpl.WQConstituent;
import hec.wqengineimpl.WQLibraryRegistryImpl;
import hec.wqengineimpl.libraries.BaseWQLibrary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import rma.swing.table.AbstractRmaTableModel;
import rma.swing.table.RmaTableModelInterface;
import rma.util.RMAConst;
import rma.util.RMAIO;

public class ConstituentTableModel extends AbstractRmaTableModel implements RmaTableModelInterface {

	public static final Logger logger = Logger.getLogger(ConstituentTableModel.class.getName());
	/**
	 * Column indices in model order; getValueAt and setValueAt switch on these numbers.
	 */
	public static final int OBJECT_COL = 0;
	public static final int NAME_COL = 1;
	public static final int LIBNAME_COL = 2;
	public static final int DISPLAY_COL = 3;
	public static final int UNIT_COL = 4;
	public static final int REF_COL = 5;

	//TODO test For performance, try LinkedList or map
	private final List<Constituent> _constituents = new ArrayList<>();
    private WQLibraryRegistryImpl _library;

	/**
	 * Creates a new ConstituentTableModel
	 */
	public ConstituentTableModel() {
		m_columnNames = new String[]{"Obj", "Constituent", "Library", "Display Name", "Units", "Reference Value"};
	}

	/**
	 *
	 * @param cl
	 */
	public ConstituentTableModel(Collection<Constituent> cl) {
		// Only WQConstituent entries are copied; constituents of any other type are left out of
		// the table.
		this();
		// create our own copy of the constituent data
		for(Constituent c : cl) {
			if (c instanceof WQConstituent) {
				WQConstituent wqc = (WQConstituent) c;
				_constituents.add(wqc.copy());
            }
		}
	}

	/**
	 *
	 * @param row
	 * @param col
	 * @return 
	 */
	@Override
	public boolean isCellEditable(int row, int col) {
		boolean editable = false;
		if (col == DISPLAY_COL) {
			editable = true;
		}
		if (col == REF_COL) {
			editable = true;
		}
		return editable;
	}

	/**
	 *
	 * @return
	 */
	@Override
	public int getRowCount() {
		return _constituents.size();
	}

	/**
	 *
	 * @param row
	 * @param col
	 * @return 
	 */
	@Override
	public Object getValueAt(int row, int col) {
		// Rows outside the list, null constituents and unknown columns give null.
		Object ret = null;
		Constituent c = null;
		
		if (row >= 0 && row < _constituents.size()) {
			c = _constituents.get(row);
			
			if (c != null) {
				switch (col) {

					case 0:
						ret = c;
						break;
					case 1:
						ret = c.getName();
						break;
					case 2:
						    ret = getDisplayNameForLibName(c.getLibraryName());
						break;
					case 3:
						ret = c.getDisplayName();
						break;
					case 4:
						ret = c.getUnit();
						break;
					case 5:
						ret = c.getReferenceValue();
						// A reference value that RMAConst treats as undefined is shown as an empty
						// string rather than as a number.
						if (ret instanceof Double) {
							if (RMAConst.isUndefinedValue(((Double) ret).doubleValue())) {
								ret = "";
                            }
                        }
						break;
					default:
						break;
					//nothing

				}
			}
		}

		return ret;
	}

    public String getDisplayNameForLibName(String libName) {
        // The registry is created on the first lookup and reused for later ones. The looked-up
        // library is cast to BaseWQLibrary to read its display name.
        if(_library == null) {
            _library = new WQLibraryRegistryImpl();
        }
        
        BaseWQLibrary library = (BaseWQLibrary) _library.getLibrary( libName );
        return library.getDisplayName();    
    }

    /**
     * Reverses getDisplayNameForLibName by a linear search over all libraries; returns null when
     * no library has that display name.
     */
    public String getLibNameForDisplayName(String disName) {
        if(_library == null) {
            _library = new WQLibraryRegistryImpl();
        }
        
        Collection<Library> libraries = _library.getLibraries();
        for (Library library : libraries) {
            if(library.getDisplayName().equals(disName)) {
                return library.getName();
            }
        }
        
        return null;
    }
	
	/**
	 *
	 * @param value
	 * @param row
	 * @param col
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {
		WQConstituent c = null;
		
		if (row >= 0 && row < _constituents.size()) {
			Constituent constituent = _constituents.get(row);
			
			// Edits apply only to WQConstituent rows. Columns 1 to 5 change the stored copy in
			// place; column 0 replaces the whole row object.
			if (constituent instanceof WQConstituent) {
				c = (WQConstituent) constituent;
				// we got the constituent, update it
				switch (col) {

					case 0:
						if (value instanceof Constituent) {
							_constituents.set(row, (Constituent)value);
							
                        }
						return;
					case NAME_COL:
						c.setName(String.valueOf(value));
						return;
					case LIBNAME_COL:
						c.setLibraryName(getLibNameForDisplayName(String.valueOf(value)));
						return;
					case DISPLAY_COL:
						c.setDisplayName(String.valueOf(value));
						return;
					case UNIT_COL:
						c.setUnit(String.valueOf(value));
						return;
					case REF_COL:
						// A Double is stored as it is. A String is parsed, with negative infinity
						// passed as the fallback. Any other type stores null.
						Double doubleVal = null;
						if (value instanceof Double) {
							doubleVal = (Double) value;
                        } else if (value instanceof String) {
							String ref = (String) value;
							doubleVal = RMAIO.parseDouble(ref, Double.NEGATIVE_INFINITY);
                        }
						c.setReferenceValue(doubleVal);
						break;
					
					default:
						break;

                }
            }
        }
		
	}

	public void deleteRow(int row) {
		if (row < 0) {
			return;
        }
		
		// A row past the end removes nothing, but the deletion event is still fired for it.
		if (row < _constituents.size()) {
			_constituents.remove(row);
        }
		
		fireTableRowsDeleted(row, row);
	}

	/**
	 * Stores a copy and then signals a full data change.
	 */
	public void appendConstituent(WQConstituent cn) {
		int rowCnt = getRowCount();
		_constituents.add(cn.copy());
		fireTableDataChanged();
    }

    /**
     * Get a list of constituents for the specified library.
     * @param libName
     * @return
     */
	public List<Constituent> getConstituents(String libName) {
		// Matches on the raw library name, not on the display name shown in column 2.
		return _constituents.stream().filter(cl -> cl.getLibraryName().equals(libName)).collect(Collectors.toList());
    }

	public void clearAll() {
		_constituents.clear();
		fireTableDataChanged();
    }

    
}
