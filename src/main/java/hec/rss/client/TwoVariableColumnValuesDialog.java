/*
 * Shows a dialog with an eight-row table whose second column collects numeric values, and returns
 * them as strings once they form a strictly increasing sequence. A caller builds it, calls
 * fillForm to set the units, the minimum and the starting values, shows it, and after it hides
 * reads isOk and getTableValues. OK runs saveForm, which commits the pending edit, deletes surplus
 * blank rows, copies the non-blank cells into _values and checks their order. A failed check keeps
 * the dialog open. Cancel commits the edit but leaves _values as it was.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.model.ParamDoubleTableModel;
import hec.rss.server.JunctionDialog;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;

//------------------------------------------------------------------------------

public class TwoVariableColumnValuesDialog extends RmaJDialog
	implements ButtonCmdPanelListener
{
	static private final Insets INSETS_rmaJTable = new Insets(5,5,5,5);
	static private final Insets INSETS_titleLabel = new Insets(5,5,0,0);
	static private final Insets INSETS_bottomStrip = new Insets(5,5,5,0);
	static private final Insets INSETS_modelCmdPanel = new Insets(5,5,0,5);

	//--------------------------------------------------------------------------
	//Instance Variables

	String[] _values = null;
	/**
	 * Column 0 is a narrow label column and column 1 holds the values; saveForm reads only column
	 * 1.
	 */
	RmaJTable _valuesTable;
	/**
	 * Set only by the Dialog constructors. When it is a JunctionDialog, a successful saveForm
	 * marks it modified; the Window constructor path leaves it null, so nothing is notified.
	 */
	Dialog _parent = null;

	//Standard Ok/Cancel button panel
	ButtonCmdPanel _buttonCmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);

	/**
	 * Header that fillForm puts on the value column. A null or empty label passed to a constructor
	 * keeps this default.
	 */
	private String _secondColumnLabel = "Elevation\n(%S)";

	/**
	 * Result of the last dismissal: true only after OK passed saveForm, false after Cancel.
	 */
	boolean _isOk = false;


	//--------------------------------------------------------------------------
	//Constructors

	private int _paramID = Parameter.PARAMID_ELEV;


	/** Constructs a new TwoVariableColumnValuesDialog with default column label
	 */

	public TwoVariableColumnValuesDialog(Window dialog, boolean isModal)
	{
		// The empty label keeps the default column label, and the parameter type is elevation.
		this(dialog, isModal, "", Parameter.PARAMID_ELEV);
	}
	
	public TwoVariableColumnValuesDialog(Window dialog, boolean isModal,
		String secondColumnLabel, int paramID)
	{
		super(dialog, isModal);
		// Stored before buildControls because that method reads _paramID for the value column's
		// parameter type.
		_paramID = paramID;
		if (secondColumnLabel != null && !secondColumnLabel.equals(""))
		{
			_secondColumnLabel = secondColumnLabel;
		}
		buildControls();
	}
	
	/** Constructs a new TwoVariableColumnValuesDialog with default column label 
	 */
	public TwoVariableColumnValuesDialog(Dialog dialog, boolean isModal)
	{
		// On this path _paramID stays at its elevation default.
		this(dialog, isModal, "");
	}


	/** Constructs a new TwoVariableColumnValuesDialog with indicated column label 
	    */
	public TwoVariableColumnValuesDialog(Dialog dialog, boolean isModal,
		String secondColumnLabel)
	{
		super(dialog, isModal);
		if (secondColumnLabel != null && !secondColumnLabel.equals(""))
		{
			_secondColumnLabel = secondColumnLabel;
		}
		buildControls();
		// Assigned after buildControls, and only on this path, so saveForm can mark the parent
		// modified.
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
		// Column 0 has no parameter type (-1). Column 1 uses _paramID.
		int[] parameterTypes = {-1, _paramID};
		boolean[] columnHasDynamicHeaders = {false, true};

		ParamDoubleTableModel model = new ParamDoubleTableModel( letters,
			parameterTypes, columnHasDynamicHeaders );
		_valuesTable = new RmaJTable( this );
		_valuesTable.setModel( model );
		_valuesTable.setUnitsHeaderRenderer();
		_valuesTable.getScrollPane().setVerticalScrollBarPolicy(
			javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
		_valuesTable.getScrollPane().setHorizontalScrollBarPolicy(
			javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		// Default decimal editor; fillForm replaces it with one that has a minimum.
		_valuesTable.setDoubleCellEditor(1);
		// Starts with eight rows. saveForm deletes surplus blank rows, so the count can later
		// shrink.
		_valuesTable.setNumRows(8);
		_valuesTable.setRowHeaderEnabled(true);
		_valuesTable.setAutoRowHeaders(true, 1);
		_valuesTable.setColumnWidth(0, 10);
		// The table sits at grid row 1 and takes all spare space; the buttons go below at grid row
		// 3, anchored south-east.
		this.getContentPane().add( _valuesTable.getScrollPane(),
			new RmaGridBagConstraints( 0,1, 1,1, 1.0,1.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
			new Insets(5,5,0,5), 0, 0 ) );

		//Bottom strip
		Insets insetsCmdPanel = new Insets(5,5,5,5);
		this.getContentPane().add( _buttonCmdPanel,
			new RmaGridBagConstraints(0,3,1,1,1.0,0.0,
			GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
			insetsCmdPanel, 0, 0 ) );
		// Routes OK and Cancel presses to buttonCmdActionPerformed.
		_buttonCmdPanel.addCmdPanelListener( this );

		this.setLocation() ;
	}


	/** Replaces the values already there with the indicated values
	 *  @param values Values to be displayed in the values table
	 */
	public void fillForm(String[] values, int systemUnits, double secondColumnMinValue,
		int paramID)
	{
		// The new ID takes effect because the overload below rebuilds the column parameter types
		// from _paramID.
		_paramID = paramID;
		fillForm(values, systemUnits, secondColumnMinValue);
	}

	public void fillForm(String[] values, int systemUnits, double secondColumnMinValue)
	{
		//Set up the elevation table
		ParamDoubleTableModel model = (ParamDoubleTableModel)_valuesTable.getModel();
		// Puts a fresh editor on column 1 and sets its minimum to secondColumnMinValue.
		RmaJDecimalField e = _valuesTable.setDoubleCellEditor(1);
		e.setMinValue(secondColumnMinValue);
		// Replaces the placeholder "Value" header set in buildControls.
		_valuesTable.setColumnLabel(1, _secondColumnLabel );
		int []parameterTypes = {-1, _paramID};
		_valuesTable.setColumnParameters(parameterTypes);
		((ParamDoubleTableModel)_valuesTable.getModel()).setUnitSystem( systemUnits );

		//Fill elevation table
		int i;
		int rows = _valuesTable.getModel().getRowCount();
		// Blanks column 1 in every row, so values from an earlier call don't linger past the new
		// ones.
		for (i=0; i<rows; i++)
		{
			_valuesTable.setCell("", i, 1);
		}

		// Null or empty input leaves every value cell blank.
		if (values == null || values.length <= 0)
		{
			return;
		}

		// Value i goes to row i, so three values fill rows 0 to 2 and the rest stay blank.
		for (i=0; i < values.length; i++)
		{
			_valuesTable.setValueAt( values[i].toString(), i, 1 );
		}
	}

	/**
	 * Commits the cell still being edited so that its text is in the model read below, then trims
	 * blank rows, copies the values and validates their order.
	 */
	public boolean saveForm()
	{
		//Save the values
		_valuesTable.commitEdit(true);

		//Save the values
		ParamDoubleTableModel model = (ParamDoubleTableModel)_valuesTable.getModel();

		//Count good rows, delete bad data in 2nd column "values" column, save the good
		Vector vector = new Vector(model.getDataVector());

		// The loop walks a copy of the row list, so deleting rows from the model doesn't shift it.
		// deleted turns an index in the copy into the current model index.
		int goodRows = 0;
		int deleted = 0;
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
				// A blank row is deleted only while more than four rows of the copy remain from i
				// to its end, so the last four rows are never deleted. With eight rows and values
				// in rows 0 and 1, copy rows 2 and 3 are deleted (both at model index 2) and rows
				// 4 to 7 stay, leaving six rows.
				if ( (vector.size() - i) > 4 )
				{
					model.deleteRow(i - deleted);
					deleted++;
				}
			}
		}

		// Sized to the count of non-blank cells; the loop stops once it has filled that many.
		_values = new String[goodRows];
		int j = 0;
		for (int i=0; i < model.getRowCount() && j < goodRows; i++)
		{
			Object cell = model.getValueAt(i, 1);
			if (cell == null || cell.toString().equals(""))
			{
				continue;
			}
			//ParamDouble cells are stored as the text of their value
			if (cell instanceof ParamDouble)
			{
				ParamDouble pd = (ParamDouble)cell;
				_values[j] = Double.toString( pd.getValue() );
			}
			// If not a ParamDouble
			else
			{
				// Any other non-blank cell must already be a String for this cast.
				_values[j] = (String)cell;
			}
			j++;
		}

		//Check the _values array for proper values
		for (int i=0; i < _values.length - 1; i++)
		{
			// Requires each entry to exceed the one before it, and every entry must parse as a
			// double. For 1, 2, 2 the pair 2, 2 fails.
			double currentIndVal = Double.parseDouble(_values[i+1]);
			double nextIndVal = Double.parseDouble(_values[i]);
			if (currentIndVal <= nextIndVal)
			{
				String label = _valuesTable.getColumnLabel(1);
				int newlineIndex = label.indexOf("\n");
				if (newlineIndex>=0)
				{
					// Keeps only the text before the first newline, e.g. "Elevation" from the
					// default label.
					label = label.substring(0, newlineIndex);
				}

				JOptionPane.showMessageDialog(this,
					"The " + label
					+" values of your function must be a continuously increasing sequence.",
					"Error", JOptionPane.ERROR_MESSAGE);
				// By now _values already holds the rejected entries. Returning false makes
				// cmdOK_Action leave the dialog open.
				return false;
			}
		}

		if (_parent != null && _parent instanceof JunctionDialog)
		{
			((JunctionDialog)_parent).setModified(true);
		}

		return true;
	}

	public String[] getTableValues()
	{
		// Returns the array built by the last saveForm, or null if saveForm has not run.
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
		// Dispatches on the event ID, which names the button that was pressed.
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
			// After a failed save the dialog stays visible so the entries can be corrected.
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

		// Cancel keeps the committed table edit but leaves _values as it was.
		setOk( false );

		//Hide the dialog
		setVisible( false );
	}

	public static void main(String args[])
	{
		JFrame f = new JFrame();
		InducedSurchargeInflowsDialog test = new InducedSurchargeInflowsDialog(f,true);
		double []parms = {.5,1.0,2.0};
		test.fillForm( parms, 1, true, 1.0,0.0);
		test.setVisible(true);
		if (test.isOk())
		{
			test.getTableValues();
		}
		System.exit(0);
	}
}
