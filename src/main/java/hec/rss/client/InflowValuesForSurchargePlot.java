/*
 * Edits the list of inflow values that an induced-surcharge rule keeps for its surcharge plot,
 * shown as a single editable flow column in the rule's unit system. fillForm loads the rule's
 * values into the table and pads it with blank rows. OK calls save, which compacts the non-blank
 * cells into a new array on the rule and then hides the dialog. Cancel only hides it.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.model.ParamDoubleTableModel;
import hec.rss.model.InducedSurchargeOpRule;
import hec.rss.model.OpRule;
import hec.rss.model.ReservoirOp;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.util.RMAIO;

public class InflowValuesForSurchargePlot extends RmaJDialog{

	ReservoirOp _resOp;
	private ButtonCmdPanel _cmdPanel;
	private RmaJTable _inflowTable;
	private InducedSurchargeOpRule _rule;

	public InflowValuesForSurchargePlot(Dialog parent, boolean modal) {
		super(parent, modal);
		buildControls();
	}

	/**
	 * A null array is treated as empty. Each value that is not Double.NEGATIVE_INFINITY reloads
	 * the whole data array into the model and then appends rows: enough to reach 10 if there are
	 * fewer than 10, otherwise 2. Unset entries stay as null cells.
	 */
	public void fillForm(InducedSurchargeOpRule rule) {
		_rule  = rule;

		int numValidRulesWithParams = 0;
		double[] inflowValues  = rule.getInflowValues();
		if(inflowValues != null) numValidRulesWithParams = inflowValues.length;
		Object[][] data = new Object[numValidRulesWithParams][1];
		ParamDoubleTableModel dataModel = ((ParamDoubleTableModel)_inflowTable.getModel());
		dataModel.setUnitSystem( ((OpRule)_rule).getUnitSystem());
		for(int i=0; i < numValidRulesWithParams; ++i) {
			double val = inflowValues[i];
			if( val != Double.NEGATIVE_INFINITY){
				data[i][0] = new ParamDouble( val, Parameter.PARAMID_FLOW, ((OpRule)_rule).getUnitSystem());
				((ParamDoubleTableModel)_inflowTable.getModel()).setData(data);
				if(_inflowTable.getRowCount() < 10) {
					int rowsNeeded = 10 - _inflowTable.getRowCount();
					_inflowTable.appendRows(rowsNeeded);
				}
				else
				    _inflowTable.appendRows(2);
			}

		}
		// With no stored values the table gets 10 blank rows for entry.
		if(numValidRulesWithParams == 0) {		
			int rowsNeeded = 10 - _inflowTable.getRowCount();
			_inflowTable.appendRows(rowsNeeded);
		}

	}
	
	public void save() {
		// Committing first makes a cell still being edited part of the saved values.
		_inflowTable.commitEdit(true);
		Vector inflowValuesList = _inflowTable.getCells();

		inflowValuesList.trimToSize();
		double[] inflowValues = new double[inflowValuesList.size()];
		int outputValCount=0;
		for(int i=0; i < inflowValues.length; ++i) {
			Vector curRow = (Vector) inflowValuesList.elementAt(i);
			double value = RMAIO.parseDouble(curRow.elementAt(0));  // note only interested in first col of row
			// Cells that parse to Double.NEGATIVE_INFINITY are skipped, so blanks drop out and
			// later values move up; rows [100, blank, 250] give outputValCount 2 and the array
			// {100, 250}.
			if( value != Double.NEGATIVE_INFINITY) {
				inflowValues[outputValCount] =  value;
				outputValCount++;   //  only want to write out to value count of actual numbers entered
			}
		}
		
		// Copies only the filled prefix so the rule gets no trailing zeros from unused slots.
		double[] trimmedInflowValues = new double[outputValCount];
		for(int i=0; i < trimmedInflowValues.length; ++i)
			trimmedInflowValues[i] = inflowValues[i];
		_rule.setInflowValues(trimmedInflowValues);
	}

	
	private void buildControls() {
		getContentPane().setLayout(new GridBagLayout());
		setTitle("Inflow Values for Surcharge Plot");
		String[] columnHeaders = new String[] {"Inflow (%S)"};
		_inflowTable = new RmaJTable(this);
		_inflowTable.setRowHeight(10);
		ParamDoubleTableModel dataModel = new ParamDoubleTableModel(columnHeaders,
				new int[] {Parameter.PARAMID_FLOW}, new boolean[] {true});
		_inflowTable.setRowHeight(15);
		ClientApp.app();
		// The workspace unit system is only the starting value; fillForm replaces it with the
		// rule's.
		dataModel.setUnitSystem(ClientApp.Workspace().getUnitSystem());
		_inflowTable.setModel(dataModel);

		_inflowTable.setDoubleCellEditor(0, true);
		_inflowTable.setPrecision(2);
		_inflowTable.setUnitsHeaderRenderer();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(5,5,0,5);

		getContentPane().add(_inflowTable.getScrollPane(), gbc);

		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(10, 5, 10, 10);
		getContentPane().add(_cmdPanel, gbc);

		_cmdPanel.addCmdPanelListener(
				new ButtonCmdPanelListener() {
					@Override
					public void buttonCmdActionPerformed(ActionEvent evt) {
						int id = evt.getID();

						// OK saves and then closes, Cancel closes without saving, and any other id
						// is ignored.
						switch (id) {
						case ButtonCmdPanel.OK_BUTTON:
							save();
							// falls through to close the dialog
						case ButtonCmdPanel.CANCEL_BUTTON:
							setVisible(false);
							break;
						}
					}
				}
		);

		setSize(250,200);
		setLocationRelativeTo(getParent());
	}



}
