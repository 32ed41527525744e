/*
 * Dialog for entering an increasing list of turbine flows in column 1 of an eight-row table. A
 * caller runs fillForm, shows the dialog, and after it hides reads isOk, getTableValues and
 * getLookbackHours. OK runs saveForm, which gathers the non-blank rows in order and refuses any
 * list that is not strictly increasing, keeping the dialog open. Both buttons only hide the
 * dialog, so its state can still be read afterwards.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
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

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;

/**
 * Dialog for entering the flows used when computing a hill curve
 */
public class HillCurveFlowsDialog extends RmaJDialog
	implements ButtonCmdPanelListener
{
	/**
	 * Assigned by every saveForm call, including one that then fails the increasing check; null
	 * before the first call.
	 */
	double[] _values = null;
	boolean  _useRateOfRise;
	/**
	 * Starts at 1.0, and saveForm only ever sets it to 1.0 again, when rate of rise is used.
	 */
	double   _lookbackHours = 1.0;
	
	RmaJTable _settingTable;
	
	ButtonCmdPanel _buttonCmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
	
	/**
	 * Set true only after OK passes saveForm; Cancel sets it false.
	 */
	boolean _isOk = false;
	

	/**
	 * constructor
	 */
	public HillCurveFlowsDialog(Dialog parent, boolean modal)
	{
		super(parent, modal);
		setTitle( "Specify Inflows for Hill Curve" );
		buildControls();
	}
	
	/**
	 * Like the Dialog constructor, this one calls buildControls. fillForm and saveForm
	 * need the _settingTable that buildControls creates.
	 */
	public HillCurveFlowsDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		setTitle( "Specify Inflows for Hill Curve" );
		buildControls();
	}
		
	/**
	 * build the controls
	 */
	protected void buildControls()
	{
		getContentPane().setLayout( new GridBagLayout() );
		setTitle( "Specify Inflows for Hill Curve" );
		setSize( 220, 350 );

		String[] titles = new String[] { " ", "Setting\n(%S)" };
		int[] ids = new int[] { -1, Parameter.PARAMID_FLOW };
		boolean[] c_is_editable = new boolean[] { false, true };

		ParamDoubleTableModel model = new ParamDoubleTableModel( titles, ids, c_is_editable );
		
		_settingTable = new RmaJTable( this );
		_settingTable.setModel( model );
		_settingTable.setUnitsHeaderRenderer();
		_settingTable.getScrollPane().setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
		_settingTable.getScrollPane().setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		_settingTable.setDoubleCellEditor(1);
		// Eight rows, so the form holds at most eight flows.
		_settingTable.setNumRows(8);
		_settingTable.setRowHeaderEnabled(true);
		_settingTable.setAutoRowHeaders(true, 1);
		_settingTable.setColumnWidth(0, 10);

		// The scrollpane and its data table.
		getContentPane().add( _settingTable.getScrollPane(),
			new RmaGridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,5,0,5), 0, 0));

                
		// Create a panel for the buttons at the bottom of the screen.
		Insets insets = new Insets( 5, 5, 5, 5 );
		getContentPane().add( _buttonCmdPanel,
			new RmaGridBagConstraints( 0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, insets, 0, 0) );

		// Listen for button press
		_buttonCmdPanel.addCmdPanelListener( this );
		
		setLocation();
	}

	/**
	 * fill the form with the specified flow values
	 */
	public void fillForm(double[] values, int uom, boolean useRateOfRise, double lookbackHours, double minFlow)
	{
		
		ParamDoubleTableModel model = (ParamDoubleTableModel)_settingTable.getModel();
		
		RmaJDecimalField editor = _settingTable.setDoubleCellEditor(1);
		// Entries below minFlow are limited by this editor's minimum value.
		editor.setMinValue(minFlow);
		
		_useRateOfRise = useRateOfRise;
		
		_settingTable.setColumnLabel(1, "Turbine Flow\n(%S)");
		_settingTable.setColumnParameters(new int[]{-1, Parameter.PARAMID_FLOW});
		
		((ParamDoubleTableModel)_settingTable.getModel()).setUnitSystem(ClientApp.app().getClientUnitSystem());
		
		// Every row is cleared first, so rows past values.length stay blank. Values then fill the
		// rows from row 0 in order.
		int cnt = _settingTable.getModel().getRowCount();
		for(int i = 0; i < cnt; i++)
		{
			_settingTable.setCell("", i, 1);
		}
		
		if(values != null && values.length > 0)
		{
			for(int i = 0; i < values.length; i++)
				_settingTable.setValueAt(Double.toString(values[i]), i, 1);
		}
	}
	
	/**
	 * Read the flow values from the table and check that they increase
	 * @return true if the values are valid
	 */
	public boolean saveForm()
	{
		// Commits any cell still being edited, so its value is counted.
		_settingTable.commitEdit(true);
		ParamDoubleTableModel model = (ParamDoubleTableModel)_settingTable.getModel();
		Vector vTable = new Vector(model.getDataVector());
		
		int cnt = 0;
		// The first pass only counts non-blank rows to size _values. Blank rows anywhere are
		// skipped, so rows of 100, blank, 200 give {100, 200}.
		for( int rowIdx = 0; rowIdx < vTable.size(); rowIdx++)
		{
			Vector rowV = (Vector)vTable.elementAt(rowIdx);
			Object obj = rowV.elementAt(1);
			if(obj == null || obj.toString().equals(""))
				continue;
			cnt++;
		}
		
		_values = new double[cnt];
		int idx = 0;
		for( int rowIdx = 0; rowIdx < vTable.size(); rowIdx++)
		{
			Vector rowV = (Vector)vTable.elementAt(rowIdx);
			Object obj = rowV.elementAt(1);
			if(obj == null || obj.toString().equals(""))
				continue;
			
			
			// Reads the typed ParamDouble from the model instead of using the raw cell object.
			ParamDouble vVal = (ParamDouble)model.getValueAt(rowIdx, 1);
					
			_values[idx] = vVal.getValue();
			idx++;
		}
		
		// Checks that each value is strictly greater than the one before, so {100, 100} is
		// rejected. A list of zero or one value always passes.
		for(int i = 0; i < _values.length - 1; i++)
		{
			if(_values[i+1] <= _values[i])
			{
				String s = _settingTable.getColumnLabel(1);
				// Keeps only the header's first line, so "Turbine Flow\n(%S)" becomes "Turbine
				// Flow" in the message.
				int iLn = s.indexOf("\n");
				if(iLn >= 0)
					s = s.substring(0,iLn);
				JOptionPane.showMessageDialog( this,
				"The " + s + " values of your function must be a continuously increasing sequence.",
				"Error", JOptionPane.ERROR_MESSAGE );
				return false;
			}
		}
		
		if(_useRateOfRise)
		{
			_lookbackHours = 1.0; 
		}

		return true;
	}

	public double[] getTableValues()
	{
		return _values;
	}

	public double getLookbackHours()
	{
		return _lookbackHours;
	}

	/**
	 * clear the form
	 */
	@Override
	public void clearForm()
	{
	}
	
	public void setOk(boolean bOk)
	{
		_isOk = bOk;
	}

	public boolean isOk()
	{
		return _isOk;
	}

	@Override
	public void buttonCmdActionPerformed( ActionEvent actionEvent )
	{
		if ( actionEvent.getID() == ButtonCmdPanel.OK_BUTTON )
			cmdOK_Action();
		else if ( actionEvent.getID() == ButtonCmdPanel.CANCEL_BUTTON )
			cmdCancel_Action();
	}

	public void cmdOK_Action(  )
	{
		// On a failed check the dialog stays open and _isOk keeps its old value.
		if ( !saveForm() )
			return;

		setOk(true);
		setVisible(false);
	}

	public void cmdCancel_Action( )
	{
		// Ends any open cell edit, but the values are not read, so _values keeps its old contents.
		_settingTable.commitEdit(true);
		this.setOk(false);
		setVisible(false);
	}
}
