/*
 * Generic form of the two-column value dialog: an eight-row table whose second column holds
 * objects of type T, returned as a list once they form a strictly increasing sequence. A caller
 * builds it with an optional comparator, renderer and cell editor, calls fillForm with the
 * starting values, shows it, and then reads isOk and getTableValues. OK runs saveForm, which
 * commits the edit, deletes surplus blank rows and collects the non-blank cells into _values. It
 * then checks their order with the comparator, or with the values' own compareTo when there is
 * none. Cancel leaves _values unchanged.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.server.JunctionDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellRenderer;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.swing.table.RmaCellEditor;
import rma.swing.table.RmaTableModel;

//------------------------------------------------------------------------------

public class TwoVariableDialog<T> extends RmaJDialog
	implements ButtonCmdPanelListener
{
	static private final Insets INSETS_rmaJTable = new Insets(5,5,5,5);
	static private final Insets INSETS_titleLabel = new Insets(5,5,0,0);
	static private final Insets INSETS_bottomStrip = new Insets(5,5,5,0);
	static private final Insets INSETS_modelCmdPanel = new Insets(5,5,0,5);

	//--------------------------------------------------------------------------
	
	//Instance Variables

	ArrayList<T> _values = new ArrayList<T>(0);
	/**
	 * When null, saveForm orders values by their own compareTo, so T must then implement
	 * Comparable.
	 */
	private final Comparator<? super T> comparator;
	RmaJTable _valuesTable;
	/**
	 * Set only by the six-argument Dialog constructor, which the shorter Dialog constructors
	 * reach. The Frame constructors leave it null, so no parent is marked modified.
	 */
	Dialog _parent = null;

	//Standard Ok/Cancel button panel
	ButtonCmdPanel _buttonCmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);

	private String _secondColumnLabel = "Elevation\n(%S)";

	boolean _isOk = false;

	/**
	 * Optional editor for the value column. When it is null, fillForm installs a decimal editor
	 * with a minimum instead.
	 */
	private RmaCellEditor editor;
	/**
	 * Used only together with editor; with no editor it is ignored.
	 */
	private TableCellRenderer renderer;


	//--------------------------------------------------------------------------
	//Constructors

	/** Constructs a new TwoVariableDialog with default column label 
	*/
	public TwoVariableDialog(Frame dialog, boolean isModal)
	{
		this(dialog, isModal, "");
	}


	/** Constructs a new TwoVariableDialog with indicated column label 
	    */
	public TwoVariableDialog(Frame dialog, boolean isModal,
		String secondColumnLabel)
	{
		// Passing nulls selects natural ordering, the default decimal editor and no custom
		// renderer.
		this(dialog,isModal,secondColumnLabel,null,null,null);
	}
	
	/** Constructs a new TwoVariableDialog with indicated column label 
	    */
	public TwoVariableDialog(Frame dialog, boolean isModal,
		String secondColumnLabel, Comparator<? super T> comparator,TableCellRenderer renderer,RmaCellEditor editor )
	{
		super(dialog, isModal);
		if (secondColumnLabel != null && !secondColumnLabel.equals(""))
		{
			_secondColumnLabel = secondColumnLabel;
		}
		this.comparator = comparator;
		this.renderer = renderer;
		this.editor = editor;
		buildControls();
	}
	
	
	/** Constructs a new TwoVariableDialog with default column label 
	 */
	public TwoVariableDialog(Dialog dialog, boolean isModal)
	{
		this(dialog, isModal, "");
	}


	/** Constructs a new TwoVariableDialog with indicated column label 
	    */
	public TwoVariableDialog(Dialog dialog, boolean isModal,
		String secondColumnLabel)
	{
		this(dialog,isModal,secondColumnLabel,null,null,null);
	}
	
	/** Constructs a new TwoVariableDialog with indicated column label 
	    */
	public TwoVariableDialog(Dialog dialog, boolean isModal,
		String secondColumnLabel, Comparator<? super T> comparator,TableCellRenderer renderer,RmaCellEditor editor )
	{
		super(dialog, isModal);
		if (secondColumnLabel != null && !secondColumnLabel.equals(""))
		{
			_secondColumnLabel = secondColumnLabel;
		}
		this.comparator = comparator;
		this.renderer = renderer;
		this.editor = editor;
		buildControls();
		_parent = dialog;
	}


	//--------------------------------------------------------------------------

	/** Initializes the controls in the dialog
	*/
	private void buildControls()
	{
		this.getContentPane().setLayout( new GridBagLayout() );
		this.setTitle( "Specify Two Variable Column Values" );
		this.setSize( 220, 350 );

		//Values table
		String[] letters = {" ", "Value\n(%S)"};

		// The model starts with the two column headers and no data rows; setNumRows below creates
		// eight rows.
		RmaTableModel model = new RmaTableModel(new Vector<String>(Arrays.asList(letters)), new Vector<Vector>(),
			new Vector<Boolean>(Arrays.asList(false,true)));
		_valuesTable = new RmaJTable( this );
		_valuesTable.setModel( model );
		_valuesTable.setUnitsHeaderRenderer();
		_valuesTable.getScrollPane().setVerticalScrollBarPolicy(
			javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
		_valuesTable.getScrollPane().setHorizontalScrollBarPolicy(
			javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		// Default decimal editor; fillForm may replace it.
		_valuesTable.setDoubleCellEditor(1);
		_valuesTable.setNumRows(8);
		_valuesTable.setRowHeaderEnabled(true);
		_valuesTable.setAutoRowHeaders(true, 1);
		_valuesTable.setColumnWidth(0, 10);
		this.getContentPane().add( _valuesTable.getScrollPane(),
									new RmaGridBagConstraints( 
											0,1, 1,1, 1.0,1.0,
											GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
											new Insets(5,5,0,5), 0, 0 ) );

		//Bottom strip
		Insets insetsCmdPanel = new Insets(5,5,5,5);
		this.getContentPane().add( _buttonCmdPanel,
			new RmaGridBagConstraints(0,3,1,1,1.0,0.0,
			GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
			insetsCmdPanel, 0, 0 ) );
		_buttonCmdPanel.addCmdPanelListener( this );

		this.setLocation() ;
	}


	/** Replaces the values already there with the indicated values
	 *  @param values Values to be displayed in the values table
	 */

	public void fillForm(Collection<T> values, double secondColumnMinValue)
	{
		//Set up the elevation table
		_valuesTable.getModel();
		// A custom editor takes priority. secondColumnMinValue applies only in the decimal-editor
		// branch and is ignored otherwise.
		if(editor!=null) {
			if(renderer != null) {
				// Editor and renderer are installed together; with only an editor, the
				// two-argument form is used.
				_valuesTable.setColumnEditor(1,editor,renderer);
			} else {
				_valuesTable.setColumnEditor(1,editor);
			}
		} else {
			RmaJDecimalField e = _valuesTable.setDoubleCellEditor(1);
			e.setMinValue(secondColumnMinValue);
		}
		_valuesTable.setColumnLabel(1, _secondColumnLabel );
		// Column 1 is typed as elevation whatever T is.
		int []parameterTypes = {-1, Parameter.PARAMID_ELEV};
		_valuesTable.setColumnParameters(parameterTypes);

		//Fill elevation table

		int rows = _valuesTable.getModel().getRowCount();
		// Blanks column 1 in every row so earlier values don't remain below the new ones.
		for (int i=0; i<rows; i++)
		{
			_valuesTable.setCell("", i, 1);
		}

		// A null collection leaves all value cells blank; an empty one does the same because the
		// loop below never runs.
		if( values == null)
		{
			return;
		}

		int i=0;
		// Values fill consecutive rows in the collection's iteration order, starting at row 0.
		for(T value : values){

			_valuesTable.setValueAt( value, i++, 1 );
		}
	}

	public boolean saveForm()
	{
		//Save the values
		_valuesTable.commitEdit(true);

		//Save the values
		RmaTableModel model = (RmaTableModel)_valuesTable.getModel();

		//Count good rows, delete bad data in 2nd column "values" column, save the good
		Vector vector = new Vector(model.getDataVector());

		int goodRows = 0;
		int deletedRows = 0;
		// Iterates a copy of the row list so model deletions don't disturb the loop; deletedRows
		// maps an index in the copy to the current model index.
		for (int i=0; i<vector.size(); i++)
		{
			Vector row = (Vector)vector.elementAt(i);
			Object rowData = row.elementAt(1);
			if (rowData != null && rowData.toString().equals("") == false)
			{
				goodRows++;
			}
			else
			{
				// Only blanks with more than four rows of the copy remaining are deleted, so the
				// last four rows stay as empty rows. With eight rows and values in rows 0 to 2,
				// rows 3 and 4 of the copy are deleted and seven rows remain.
				if ( (vector.size() - i) > 4 )
				{
					model.deleteRow(i - deletedRows);
					deletedRows++;
				}
			}
		}

		// The same list object is cleared and refilled, so a caller still holding it from
		// getTableValues sees the new contents.
		_values.clear();
		_values.ensureCapacity(goodRows);
		// Stops once every counted non-blank cell has been collected.
		for (int i=0; i < model.getRowCount() && _values.size() < goodRows; i++)
		{
			Object cellValue = model.getValueAt(i, 1);
			if (cellValue == null || cellValue.toString().equals(""))
			{
				continue;
			}
			if (cellValue instanceof ParamDouble)
			{
				ParamDouble parameterDouble = (ParamDouble)cellValue;
				System.out.println("how'd this get here?");
			}
			// Cells are stored unconverted. The cast to T is unchecked, so no type check happens
			// here.
			_values.add( (T) cellValue);
		}

		{
			// A supplied comparator wins; otherwise the values' natural ordering is used.
			if(comparator!= null)
			{
				if(okComparator() == false)
					return false;
			}
			else
			{
				if(okComparable() == false)
					return false;
			}
		}

		// Reached only when the order check passed.
		if (_parent != null && _parent instanceof JunctionDialog)
		{
			((JunctionDialog)_parent).setModified(true);
		}

		return true;
	}

	public Collection<T> getTableValues()
	{
		// Returns the list that saveForm refills, not a copy.
		return (_values);
	}

	/**  Clears the user fields in the dialog */
	@Override
	public void clearForm()
	{
	}

	public void setOk(boolean val)
	{
		_isOk = val;
	}

	public boolean isOk()
	{
		return _isOk;
	}

	/** Button notification
	*/
	@Override
	public void buttonCmdActionPerformed( ActionEvent e )
	{
		if( e.getID() == ButtonCmdPanel.OK_BUTTON )
		{
			cmdOK_Action();
		}
		else if( e.getID() == ButtonCmdPanel.CANCEL_BUTTON )
		{
			cmdCancel_Action();
		}
	}

	//--------------------------------------------------------------------------

	/** <code> cmdOK</code> accepts all specified fields and returns to client.
	*/
	public void cmdOK_Action()
	{
		//Do the OK
		if ( saveForm() == false )
		{
			// A failed save leaves the dialog visible for correction.
			return;
		}
		setOk( true );

		//Hide the dialog
		setVisible( false );
	}


	//--------------------------------------------------------------------------

	/** <code> cmdCancel</code> dismisses the dialog.<br>
	*/
	public void cmdCancel_Action()
	{
		//Save the values
		_valuesTable.commitEdit(true);

		// The committed edit stays in the table, but _values keeps its previous contents.
		setOk( false );

		//Hide the dialog
		setVisible( false );
	}
	
	/**
	 * Compares each adjacent pair and requires compare(a, b) < 0, so equal neighbours fail. An
	 * empty or one-element list passes because the loop never runs.
	 */
	private boolean okComparator()
	{
		for (int i=0; i < _values.size() - 1; i++)
		{
			int compare = comparator.compare(_values.get(i),_values.get(i+1));
			if (compare >= 0)
			{
				String label = _valuesTable.getColumnLabel(1);
				int newlineIndex = label.indexOf("\n");
				if (newlineIndex>=0)
				{
					// Shows only the header text before its first newline.
					label = label.substring(0, newlineIndex);
				}

				JOptionPane.showMessageDialog(this,
					"The " + label
					+" values of your function must be a continuously increasing sequence.",
					"Error", JOptionPane.ERROR_MESSAGE);
				// Returning false stops saveForm before any parent is marked modified.
				return false;
			}
		}
		return true;
	}

	/**
	 * The same strictly increasing check, using each value's compareTo. Every value must implement
	 * Comparable, or the cast throws ClassCastException.
	 */
	private boolean okComparable()
	{
	//Check the _values array for proper values
		for (int i=0; i < _values.size() - 1; i++)
		{
			Comparable c = (Comparable) _values.get(i);
			// For Double values 1.0, 3.0, 2.0, comparing 3.0 with 2.0 gives a positive result, so
			// the check fails.
			int compare = c.compareTo(_values.get(i+1));
			if (compare >= 0)
			{
				String label = _valuesTable.getColumnLabel(1);
				int newlineIndex = label.indexOf("\n");
				if (newlineIndex>=0)
				{
					label = label.substring(0, newlineIndex);
				}

				JOptionPane.showMessageDialog(this,
					"The " + label
					+" values of your function must be a continuously increasing sequence.",
					"Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}
}
