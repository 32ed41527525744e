package hec.rss.plugins.montecarlo.client;

import hec.gui.WizardPanel;
import hec.lang.NamedType;
import hec.model.ModelVariable;
import hec.rss.model.HindcastData;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssSystem;
import hec.rss.plugins.montecarlo.model.MCInputVariable;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;

/**
 * Wizard panel (2nd) for use with the model variable - Location
 *
 */
// select the time series that want to be used as the lookback input
public class MCVarLookbackLocationWizPanel extends WizardPanel
{

	/**
	 * panel name
	 */
	public static final String PANEL_NAME = "Lookback Location and Parameter";

	/**
	 * field with variable name
	 */
	RmaJTextField _variableNameField;

	/**
	 * the table with the hindcast data series that want to associate
	 */
	RmaJTable _tsTable;

	/**
	 * the rss system
	 */
	private RssSystem _system;

	/**
	 * parameter id of the selected hindcast data
	 */
	int _paramID;

	/**
	 * parameter ids of the table rows
	 */
	Vector _paramIDS;

	/**
	 * ctor
	 */
	public MCVarLookbackLocationWizPanel()
	{
		super(new GridBagLayout());
		buildPanel();
	}

	/**
	 * builds the panel contents
	 */
	private void buildPanel()
	{
		JLabel label=new JLabel("Select Location and Parameter");
		Font labelFont=label.getFont();
		label.setFont(new Font(labelFont.getName(), Font.BOLD, labelFont.getSize()));

		GridBagConstraints c=new GridBagConstraints();
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=0;
		c.insets=new Insets(5, 5, 0, 0);
		c.fill=GridBagConstraints.HORIZONTAL;
		c.anchor=GridBagConstraints.NORTHWEST;
		add(label, c);

		JPanel nameP=new JPanel(new GridBagLayout());
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=1;
		c.gridwidth=2;
		c.weightx=1.0;
		c.fill=GridBagConstraints.HORIZONTAL;
		c.anchor=GridBagConstraints.NORTHWEST;
		add(nameP, c);

		label=new JLabel("Variable");
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=0;
		c.insets=new Insets(5, 5, 0, 0);
		c.fill=GridBagConstraints.NONE;
		c.anchor=GridBagConstraints.NORTHWEST;
		nameP.add(label, c);

		_variableNameField=new RmaJTextField();
		c=new GridBagConstraints();
		c.gridx=1;
		c.gridy=0;
		c.weightx=1.0;
		c.insets=new Insets(5, 5, 0, 5);
		c.fill=GridBagConstraints.HORIZONTAL;
		c.anchor=GridBagConstraints.NORTHWEST;
		nameP.add(_variableNameField, c);
		_variableNameField.setEnabled(false);

		label=new JLabel("Lookback Values");
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=2;
		c.anchor=GridBagConstraints.NORTHWEST;
		c.fill=GridBagConstraints.NONE;
		c.insets=RmaInsets.INSETS5500;
		add(label, c);

		// Columns 0 and 1 are made read-only below. Column 2 gets a double editor until fillPanel
		// disables it too.
		_tsTable=new RmaJTable(this, new String[]{"Location", "Variable", "Default Value"});
		_tsTable.setColumnSelectionAllowed(false);
		_tsTable.setCellSelectionEnabled(false);
		_tsTable.setRowSelectionAllowed(true);
		// Several rows can be selected, but the listener and getSelectedTimeSeries only use
		// getSelectedRow.
		_tsTable.getSelectionModel()
			.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_tsTable.setAddRemoveEnabled(false);
		_tsTable.setColumnEnabled(false, 0);
		_tsTable.setColumnEnabled(false, 1);
		_tsTable.setDoubleCellEditor(2);
		c=new GridBagConstraints();
		c.gridx=0;
		c.gridy=3;
		c.gridwidth=2;
		c.weighty=1;
		c.weightx=1;
		c.anchor=GridBagConstraints.NORTHWEST;
		c.fill=GridBagConstraints.BOTH;
		c.insets=RmaInsets.INSETS5500;
		add(_tsTable.getScrollPane(), c);

		_tsTable.getSelectionModel()
			.addListSelectionListener(new ListSelectionListener()
			{
				@Override
				public void valueChanged(ListSelectionEvent e)
				{
					int selectedRow=_tsTable.getSelectedRow();
					// nothing selected (e.g. selection cleared)
					if(selectedRow < 0)
					{
						return;
					}
					String[] names=new String[2];

					Object obj=_tsTable.getValueAt(selectedRow, 0);
					if(obj instanceof String)
					{
						names[0]=(String)obj;
					}
					obj=_tsTable.getValueAt(selectedRow, 1);
					if(obj instanceof String)
					{
						names[1]=(String)obj;
					}
					obj=_tsTable.getValueAt(selectedRow, 2);
					// The value is appended only when the cell holds a String. For example,
					// location Loc, variable Var and value 5 give "Lookback Value - Loc : Var =
					// 5".
					if(obj instanceof String)
					{
						names[1]+=" = "+(String)obj;
					}

					_variableNameField.setText("Lookback Value - " + names[0] + " : "
						+ names[1]);
					// The row index also indexes _paramIDS, because fillPanel adds exactly one id
					// for each appended row, in the same order.
					_paramID=(Integer)_paramIDS.get(selectedRow);
				}
			});
	}

	/**
	 * set the variable name field
	 *
	 * @param variableName the variable name
	 */
	public void setVariableName(String variableName)
	{
		_variableNameField.setText(variableName);
	}

	/**
	 * the variable name
	 *
	 * @return the variable name text value
	 */
	public String getVariableName()
	{
		return _variableNameField.getText();
	}

	/**
	 * get name of time series selected
	 *
	 * @return location, parameter of time series
	 */
	public String[] getSelectedTimeSeries()
	{
		int selectedRow=_tsTable.getSelectedRow();
		String[] names=new String[2];
		if(_tsTable.getValueAt(selectedRow, 0) != null && _tsTable.getValueAt(selectedRow, 0)instanceof String)
		{
			names[0]=(String)_tsTable.getValueAt(selectedRow, 0);
		}
		if(_tsTable.getValueAt(selectedRow, 1) != null && _tsTable.getValueAt(selectedRow, 1)instanceof String)
		{
			names[1]=(String)_tsTable.getValueAt(selectedRow, 1);
		}
		if(_tsTable.getValueAt(selectedRow, 2) != null && _tsTable.getValueAt(selectedRow, 2)instanceof String)
		{
			// The value is joined with "=" without spaces, unlike the " = " used in the variable
			// name field. For example, this gives "Var=5".
			names[1]+="="+(String)_tsTable.getValueAt(selectedRow, 2);
		}
		return names;
	}

	/**
	 * get the panel name
	 *
	 * @return the panel name
	 */
	public String getPanelName()
	{
		return PANEL_NAME;
	}

	/**
	 * whether panel content is valid
	 *
	 * @return true
	 */
	public boolean isValidPanel()
	{
		return true;
	}

	/**
	 * fill the panel with the variable storage
	 *
	 * @param storage (the RssAlt)
	 */
	public void fillPanel(NamedType storage)
	{
		// not used
	}

	/**
	 * get parameter id of selected column's variable
	 *
	 * @return parameter id of selected column's variable
	 */
	public int getParamID()
	{
		return _paramID;
	}

	/**
	 * fill the table
	 *
	 * @param alt the alt object to fill from
	 */
	// fill the (location,name,paramid) of model variables
	public void fillPanel(RssAlt alt)
	{


		// _paramIDS is replaced before the null checks, so it is empty after either early return,
		// while the table is not yet cleared.
		RssSystem system=alt.getSystem();

		// vector of paramid integers
		_paramIDS=new Vector();

		if(system == null)
		{
			return;
		}

		if(alt.getHindcastData() == null)
		{
			return;
		}

		// clear the table
		_tsTable.clearSelection();
		_tsTable.setNumRows(0);
		_tsTable.deleteCells();

		if(system == null)
		{
			return;
		}

		Vector hindcastData=alt.getHindcastData();
		if(hindcastData == null)
		{
			return;
		}

		// set the values for each row
		int numRows=hindcastData.size();
		Vector rowVect;
		for(int k=0; k < numRows; k++)
		{
			// set row data
			HindcastData hindcastItem=(HindcastData)hindcastData.elementAt(k);
			// Only non-null items whose type is 1 get a row.
			if((hindcastItem != null) && (hindcastItem.getType() == 1))
			{
				rowVect=new Vector();
				// junction name
				String name=system.getNameForKeyString(hindcastItem.getObjectKey());
				rowVect.addElement(name);
				// variable name
				rowVect.addElement(RssModelVariableSet.getVariableName(hindcastItem.getVariableId()));

				// make sure that getting the correct parameter ID
				ModelVariable var = RssModelVariableSet.getModelVariable(hindcastItem.getVariableId());
				// Each id is added in step with the appendRow below, which keeps _paramIDS aligned
				// with the table rows.
				_paramIDS.add(var.getParamId());


				// assumed value
				rowVect.addElement(hindcastItem.getValueString());

				_tsTable.appendRow(rowVect);
			}
		}

		// From here on, the default values are read-only as well.
		_tsTable.setColumnEnabled(false, 2);
	}

	/**
	 * for the edit wizard
	 *
	 * @param variable the variable being edited
	 */
	public void fillEditPanel(MCInputVariable variable)
	{
		// Only type 2 variables set the name, and any other type leaves the field unchanged.
		if(variable.getType()==2)
		{
			// we don't set the location (selected)
			// the user can set the variable name
			_variableNameField.setText(variable.getParameterEqualString());
		}
	}
}
