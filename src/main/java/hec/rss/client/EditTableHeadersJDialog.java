package hec.rss.client;

import hec.model.PairedValues;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuElement;
import javax.swing.table.TableColumn;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.swing.table.RmaTableModel;
import rma.util.DoubleArray;
import rma.util.RMAConst;
import rma.util.RMAIO;

/** EditTableHeadersJDialog is a dialog with a table for editing table header values.
	
	<P> Here is an example of how to use this class:
	<PRE>
    EditTableHeadersJDialog editTableHeadersJDialog = new EditTableHeadersJDialog( owner, true );
	editTableHeadersJDialog.setVisible(true);
	
	if (!editTableHeadersJDialog.isCanceled() )
		{
		double[] values = editTableHeadersJDialog.getValues();
		int[] indices = editTableHeadersJDialog.getIndices();
		}
	</PRE>
 */
public class EditTableHeadersJDialog extends RmaJDialog implements ButtonCmdPanelListener
{
	// marks a row without an original row index
	protected static final int NO_INSERT_INDEX = -2;
	
	// marks a newly inserted row
	protected static final int NEW_ROW_INDEX = -3;

	// form components
	protected JLabel _jInterpLabel;
	protected RmaJComboBox<String> _jInterpCombo;
	protected JCheckBox _jSeasonalVariationCheck;
	protected JPanel _interpPanel = new JPanel();
	protected RmaJTable _seasonalTable;
	protected ButtonCmdPanel _cmdPanel;
	protected boolean _canceled = true;
	protected boolean _showSeasonalVariationCheck = false;
	protected String _header;
	protected int[] _indices;
	boolean _allowsUndefinedValues;
	
	/** Contructs a EditTableHeadersJDialog with the given owner. 
		Calls createControls() and addListeners().
	*/	
	public EditTableHeadersJDialog(Window owner, boolean modal)
	{
		super( owner, modal );			
		createControls();
		addListeners();
	}
	
	/** Contructs a EditTableHeadersJDialog with the given owner and header. 
		Calls createControls() and addListeners().
	*/	
	public EditTableHeadersJDialog(Window owner, boolean modal, String header)
	{
		super(owner, modal);
		// _header must be set before createControls, which reads it for the title and for the
		// column label.
		_header = header;	
		createControls();
		addListeners();		
	}
	
	/** Create the gui controls. */
	protected void createControls()
	{
		Insets insets5555;
		insets5555 = new Insets(5, 5, 5, 5);
		
		Insets insets5505;
		insets5505 = new Insets(5, 5, 0, 5);
		
		Insets insets5550;
		insets5550 = new Insets(5, 5, 5, 0);

        if ( _header != null )
            setTitle( "Edit " + _header + " Values");
        else    
            setTitle( "Edit Table Headers");

		setSize(240, 280);
		getContentPane().setLayout(new GridBagLayout());
		
		_jSeasonalVariationCheck = new RmaJCheckBox("Use Seasonal Variation");
		
		RmaGridBagConstraints gbc0 = new RmaGridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets5505, 0, 0);
        getContentPane().add(_jSeasonalVariationCheck, gbc0);
        
        _interpPanel.setLayout( new GridBagLayout() );
        _jInterpLabel = new JLabel("Interpolation Type");
		RmaGridBagConstraints gbc2 = new RmaGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets5550, 0, 0);
        _interpPanel.add(_jInterpLabel, gbc2);
		_jInterpCombo = new RmaJComboBox();

		// Combo positions follow the order of PairedValues.INTERP_STRINGS, so getInterpolationType
		// and the interp argument of fillForm use the same index.
		for (int j = 0; j < PairedValues.INTERP_STRINGS.length; j++)
		    {
			_jInterpCombo.addItem(PairedValues.INTERP_STRINGS[j]);
		    }
		RmaGridBagConstraints gbc3 = new RmaGridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets5555, 0, 0);
        _interpPanel.add(_jInterpCombo, gbc3);
        
        RmaGridBagConstraints gbc4 = new RmaGridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets5505, 0, 0);
        getContentPane().add(_interpPanel, gbc4);
        
		_seasonalTable = new RmaJTable(this,getColumnLabels() );
		_seasonalTable.setModel( createTableModel());
		_seasonalTable.setDoubleCellEditor( 0 );
		_seasonalTable.setColumnsEnabled( true, new int[0] );
		_seasonalTable.setHorizontalAlignment( 0, 0 );
		_seasonalTable.removePopupMenuSumOptions();
		_seasonalTable.removePopuMenuFillOptions();
		_seasonalTable.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		_seasonalTable.getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
        RmaGridBagConstraints gbc39 = new RmaGridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets5505, 0, 0);
        getContentPane().add(_seasonalTable.getScrollPane(), gbc39);
        
        _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
        RmaGridBagConstraints gbc40 = new RmaGridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, insets5555, 0, 0);
        getContentPane().add(_cmdPanel, gbc40);
        
        setPrintLocations( true);
        
        // The checkbox stays hidden unless _showSeasonalVariationCheck is already true when
        // createControls runs.
        _jSeasonalVariationCheck.setVisible( _showSeasonalVariationCheck );
        
        buildPopup();
        
		setLocationRelativeTo( getParent() );
	}	
	
	/** Add action listeners. */
	protected void addListeners()
	{
		_cmdPanel.addCmdPanelListener( this );
		addWindowListener( new SymWindow() );
		
		_jSeasonalVariationCheck.addItemListener(
			new ItemListener()
			{
				public void itemStateChanged( ItemEvent ie )
				{
					// Column 0 is editable only while the checkbox is selected.
					_seasonalTable.setColumnEnabled( _jSeasonalVariationCheck.isSelected(), 0 );
					_seasonalTable.repaint();
				}
			}
		);
	}
	
	
	protected void buildPopup()
	{
		JPopupMenu popupMenu = _seasonalTable.getPopupMenu();
		MenuElement subElements[] = popupMenu.getSubElements();
		
		for (int i=0; i<subElements.length; i++)
		{
			if (subElements[i] instanceof JMenuItem)
			{
				JMenuItem mi = (JMenuItem) subElements[i];
				// Fill items are hidden, not removed, so popup positions stay fixed for
				// setAllowsRowInsert.
				if (mi.getActionCommand().equalsIgnoreCase("fill"))
				{
					mi.setVisible(false);
					// also remove fill option separator
					int idxOfFillMenuItem = popupMenu.getComponentIndex(mi);
					// The component right after the fill item is taken to be its separator and is
					// hidden too, so one is expected to follow.
					popupMenu.getComponent(idxOfFillMenuItem+1).setVisible(false);
				}
			}
		}
	}
	
	protected RmaTableModel createTableModel()
	{
		return new TableHeadersTableModel();
	}

	protected String[] getColumnLabels()
	{
       if ( _header != null )
            {
            String[] headers = {_header}; 
            return headers;
            }
       
        String[] headers = {"Value"};
        return headers;
	}
	
	public void removeInterpPanel()
	{
		getContentPane().remove( _interpPanel );
	}

	public void enableFirstRow()
	{
	    _seasonalTable.setCellEnabled(true, 0, 0 );
	    _seasonalTable.setCellBackground( 0, 0, Color.white );
	}
	
	public void disableFirstRow()
	{
	    _seasonalTable.setCellEnabled(false, 0, 0 );
	}
	
	/** Process button command actions (ok, apply, cancel, close). */
	@Override
	public void buttonCmdActionPerformed( ActionEvent actionEvent )
	{
		// OK does not return here, but no later test matches OK_BUTTON, so only cmdOK_Action runs.
		if ( actionEvent.getID() == ButtonCmdPanel.OK_BUTTON )
			cmdOK_Action();
		
		if ( actionEvent.getID() == ButtonCmdPanel.APPLY_BUTTON )
		{
			cmdApply_Action();
			return;
		}

		if ( actionEvent.getID() == ButtonCmdPanel.CANCEL_BUTTON )
		{
			cmdCancel_Action();
			return;
		}
		
		if ( actionEvent.getID() == ButtonCmdPanel.CLOSE_BUTTON )
			cmdClose_Action();
	}
	
	/** True if the dialog was unexpectedly closed or cancelled,
		 false otherwise.
	*/		
	public boolean isCanceled()
	{
		return _canceled;
	}
	
	/** Called when the ok button is pressed. If the data was
		successfully saved, then dispose of the dialog.
		@return true if the data was successfully processed,
			false if something was not correct.
	*/ 
	public boolean cmdOK_Action()
	{
		// On a failed save the dialog stays open and _canceled keeps its prior value.
		if ( !saveForm() )
			return false;
			
		_canceled = false;
		
		setModified( true );
		
		setVisible(false);
		dispose();
		return true;
	}

	/** Called when the apply button is pressed. Saves the form data. */ 	
	public void cmdApply_Action()
	{
		if ( !saveForm() )
			return;
		
		setModified( false );
	}
	
	/** Called when the close button is pressed. Hide and dispose 
		of the dialog.
	*/
	public void cmdClose_Action()
	{
		// Close reports not canceled without saving. getIndices then reflects only the last
		// successful OK or Apply, and stays null if neither ran.
		_canceled = false;

		setVisible(false);
		dispose();
	}
	
	/** Called when the cancel button is pressed. Hide and dispose 
		of the dialog.
	*/
	public void cmdCancel_Action()
	{
		_canceled = true;
		
		setVisible(false);
		dispose();
	}

	/** Get the interpolation type. */
	public int getInterpolationType()
	{
		return _jInterpCombo.getSelectedIndex();	
	}		
	
	public void setInterpolationVisible( boolean yes )
	{
		_jInterpCombo.setVisible(yes);	
		_jInterpLabel.setVisible( yes );
	}

	/** Read the table values and row indices and check that the values increase.
	 @return true if the data was successfully saved, false otherwise.
	 */
	protected boolean saveForm()
	{
		// Commits any cell still being edited so that its value is checked too.
		_seasonalTable.commitEdit( true );
		TableHeadersTableModel model = (TableHeadersTableModel) _seasonalTable.getModel();
		double[] values = model.getData();
		_indices = model.getDataIndices();
		if (values == null || _indices == null )
			return false;
		
		// Values must strictly increase, so 1, 2, 2 is rejected. Zero or one value always passes.
		for (int i = 1; i < values.length; i++)
			{	
			if (values[i] <= values[i-1]) 
				{
				JOptionPane.showMessageDialog( this, 
						   "Values entered are not monotonically increasing.", 
						   "Entry Error", 
						   JOptionPane.ERROR_MESSAGE );	
				return false;
				}		
			}

		return true;
	}

	/** Fill the form with double value. */
	public void fillForm( double[] values, int interp, int col )
	{
		_jInterpCombo.setSelectedIndex( interp );
		TableHeadersTableModel model = (TableHeadersTableModel) _seasonalTable.getModel();
		// This must come before setData, which reads the flag to decide whether undefined values
		// get rows.
		model.setAllowsUndefinedValues( _allowsUndefinedValues );
		model.setData( values );
		_seasonalTable.setColumnParameters( new int[]{ col } );
		TableColumn column = _seasonalTable.getColumnModel().getColumn(0);
		String header = (String) column.getHeaderValue();
		// The contains check keeps repeated fills from appending " (%S)" twice.
		if ( !header.contains("%S") )
			header += " (%S)";
		column.setHeaderValue( header );
		_seasonalTable.setUnitsHeaderRenderer();
	}

	public int[] getIndices()
	{
		return _indices; 
	}
	
	/** Get the x values. */
	public double[] getValues()
	{
		_seasonalTable.commitEdit( true );

		int rowCount = _seasonalTable.getRowCount();
		DoubleArray values = new DoubleArray( _seasonalTable.getRowCount() );
		for( int i = 0; i < rowCount; i++ )
		{
			Object obj = _seasonalTable.getValueAt(i,0);
			// Null cells are skipped, and only values that RMAConst.isValidValue accepts are
			// returned.
			if( obj != null )
			{
				double value = RMAIO.parseDouble( obj );
				if( RMAConst.isValidValue( value ) )
					values.add( value );
			}
		}
		
		return values.toArray();
	}

	public void setAllowsUndefinedValues( boolean allowed )
	{
		_allowsUndefinedValues = allowed;

	}
	
	/**
	 * Removes the option to allow rows to get inserted.  This is used for cases when the first row of cells should not
	 * change in anyway.
	 * @param allowed false to remove the insert option
	 */
	public void setAllowsRowInsert( boolean allowed )
	{
		if( allowed )
			return;
		// Position 10 depends on the popup layout, and each call removes whatever sits there, so
		// call this at most once.
		_seasonalTable.getPopupMenu().remove(10);
	}
	
	/** Handle window closing event. */
	private void windowClosing ( WindowEvent e )
	{
		_canceled = true;
		
		dispose();
	}	
	
	class SymWindow extends WindowAdapter
	{
		@Override
		public void windowClosing(WindowEvent e)
		{
			Object window = e.getSource();
			if (window == EditTableHeadersJDialog.this)
				super.windowClosing( e );
		}
	}
	
	////////////////////////////////////////////////////////////
	//	TableHeadersTableModel
	////////////////////////////////////////////////////////////
	class TableHeadersTableModel extends RmaTableModel
	{
		Vector _inserts = null;
		
		public TableHeadersTableModel()
		{
			// One editable column, starting with no rows.
			super( getColumnLabels(), new Object[0][0], new boolean[] {true} );
		}

		/** Set the table data. */
		protected void setData( double[] values )
		{
			if ( values == null )
			{
				// With no values the table gets 10 blank rows. Existing rows are not cleared on
				// this path.
				addRow(new Vector(getColumnCount()));
				for ( int i = 1; i < 10; i++ )
					addRow(new Vector(getColumnCount()));
				initInsertsVector();
				return;
			}
			
			int rows = values.length;
			clearAll();
			
			for (int i = 0; i < rows; i++ )
			{
				Vector row = new Vector(1);
				// An undefined value gets no row unless undefined values are allowed.
				if ( _allowsUndefinedValues || !RMAConst.isUndefinedValue( values[i] ) )
				{
					row.add( Double.valueOf( values[i] ) );
					addRow( row );
				}
			}
			
			// Pads with rowsMissing - 1 blank rows, never fewer than 4. For example, 3 values give
			// 10 - 3 = 7, so 6 blanks and 9 rows; 8 values give 5, so 4 blanks and 12 rows.
			int rowsMissing = 10 - getDataVector().size();
			if ( rowsMissing < 5 )
				rowsMissing = 5;
			
			for ( int i = 1; i < rowsMissing; i++ )
				addRow(new Vector(getColumnCount()));
				
			initInsertsVector();				
		}
		
		/** Returns the value for the cell at column and row. 
			@param row the row whose value is to be queried.
			@param column the column whose value is to be queried
			@return - the value Object at the specified cell
		*/
		@Override
		public Object getValueAt(int row, int column)
		{
			Object obj = super.getValueAt( row, column );
			// Undefined values display as blank cells, while the stored Double is unchanged.
			if ( obj instanceof Double && RMAConst.isUndefinedValue( ((Double) obj).doubleValue() ) )
			{
				return "";
			}
			return obj;
		}

		protected double[] getData()
		{
			int rows = getRowCount();
			DoubleArray values = new DoubleArray( rows );
			for( int i = 0; i < rows; i++ )
			{
				// Reads the raw cell, so undefined values come back as numbers rather than "".
				// Blank cells anywhere in the column are skipped.
				Object obj = super.getValueAt(i,0);
				if( obj != null && !("".equals(obj)))
					values.add( RMAIO.parseDouble( obj ) );
			}
			
			return values.toArray();
		}

		protected int[] getDataIndices()
		{
			Vector vector = this.getDataVector();
			int size = 0;
			for ( int i = 0; i < vector.size(); i++)
			{
				Vector row = (Vector) vector.elementAt(i);
				Object value = row.elementAt(0);
				// Counting stops at the first blank row, so only the leading run of filled rows
				// gets indices. An undefined Double counts as filled because its text is not
				// empty.
				if ( value == null || value.toString().equals(""))
					break;
				size++;
			}
			int[] indices = new int[size];
			
			for ( int i = 0; i < size; i++)
			{
				// Rows past the end of the tracked list count as newly inserted.
				if ( i >= _inserts.size() )
				{
					indices[i] = NEW_ROW_INDEX;
					continue;
				}
					
				Integer iObj = (Integer) _inserts.get(i);
				if ( iObj != null )
					indices[i] = iObj.intValue();
				else
					indices[i] = NO_INSERT_INDEX;
			}
			   
		return indices;
		}
		
			protected void initInsertsVector()
			{
				_inserts = new Vector();
				int rows = getRowCount();
				for( int i = 0; i < rows; i++ )
					{
					Object obj = super.getValueAt(i,0);
					// A loaded Double always prints at least three characters (e.g. "1.0"). So
					// each filled row maps to its own position, and blank rows get
					// NO_INSERT_INDEX.
					if( obj == null || obj.toString().length() < 2 )
						_inserts.add( Integer.valueOf( NO_INSERT_INDEX ) );
					else 
						_inserts.add( Integer.valueOf( i ) );
					}
			}
		
		@Override
		public void clearAll()
		{
			super.clearAll();
			// setData rebuilds _inserts after clearing.
			_inserts = null;
		}
		
		@Override
		public void insertRow(int row, java.util.Vector values)
		{
			// No row can be inserted at, or deleted from, a position whose first cell is not
			// editable.
			if ( !isCellEditable( row, 0 ) )
				return;
			System.out.println(" insert row ");
			super.insertRow( row, values );
			if ( _inserts == null ) 
				initInsertsVector();
			// Keeps _inserts aligned with the rows: the new row is marked NEW_ROW_INDEX, and later
			// entries shift down with it.
			_inserts.insertElementAt( Integer.valueOf( NEW_ROW_INDEX ), row );
		}
		
		@Override
		public void deleteRow(int row)
		{
			if ( !isCellEditable( row, 0 ) )
				return;
			System.out.println(" delete row ");
			super.deleteRow( row );
			// Expects _inserts to exist, which setData ensures. Removing the matching entry keeps
			// later rows paired with their original indices.
			_inserts.removeElementAt( row );
		}

		public void setAllowsUndefinedValues( boolean allowed )
		{
			// This writes the dialog's field, which is the one setData reads.
			_allowsUndefinedValues = allowed;

		}
	}
}
