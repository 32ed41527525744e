/*
 * Edits which adjustable-flow outlets and spillways of a reservoir an induced-surcharge rule uses,
 * and which of them it requires. setReservoirOp() must come first: it collects the outlets,
 * records their element indices and adds one row per outlet with both boxes cleared. fillForm()
 * then ticks boxes from the rule's OutletUsageModel. save(), run by OK, writes every row back into
 * that model and sets the model on the rule. Table row i, _outlets entry i and _elem entry i refer
 * to the same outlet.
 */
package hec.rss.client;

import hec.rss.model.AdjustableFlow;
import hec.rss.model.Element;
import hec.rss.model.InducedSurchargeOpRule;
import hec.rss.model.OutletUsageModel;
import hec.rss.model.ReservoirOp;
import hec.rss.model.Spillway;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JDialog;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJTable;

/*****************************************************************
*  class OutletUsageOptionsDialog
*****************************************************************/
public class OutletUsageOptionsDialog extends JDialog 
{
	private ButtonCmdPanel _cmdPanel;
	private RmaJTable _outletTable;
	
	private ReservoirOp _resOp;
	/**
	 * Filled by two getElementsByClass calls, adjustable flows before spillways; it supplies the
	 * table rows.
	 */
	private Vector _outlets;
	/**
	 * Element index of each outlet, kept parallel to _outlets and the table rows; used as the key
	 * into OutletUsageModel.
	 */
	int[] _elem;
	InducedSurchargeOpRule _rule;
	private OutletUsageModel _outletModel;
	
	public OutletUsageOptionsDialog(Dialog dialog, boolean modal) {
		super(dialog, modal);
		buildControls();
	}
	
	public void setReservoirOp(ReservoirOp resOp) {
		_resOp = resOp;
		Element element = _resOp.getReservoirElement();
		_outlets = new Vector();
		element.getElementsByClass(AdjustableFlow.class, _outlets);
		element.getElementsByClass(Spillway.class, _outlets);

		_outletTable.deleteCells();
		Boolean bool = Boolean.FALSE;
		_elem = new int[_outlets.size()];
		for (int i = 0; i < _outlets.size(); i++) {
			_elem[i] = ((Element)_outlets.get(i)).getIndex();
			Vector row = new Vector(3);
			row.add(_outlets.get(i));
			row.add(bool);
			row.add(bool);
			_outletTable.appendRow(row);
		}
	}
	
	/**
	 * Needs setReservoirOp() to have run, since _outlets and _elem come from it. When the rule
	 * already has a model, that same object is edited and its used and required flags tick columns
	 * 1 and 2. Otherwise a new model gets the gate element indices and the rows stay unticked.
	 */
	public void fillForm(InducedSurchargeOpRule rule) {
		_rule = rule;
   	 	_outletModel = new OutletUsageModel();
		if (_rule.getOutletUsageModel() != null) {
			_outletModel = _rule.getOutletUsageModel();
			for (int i = 0; i < _outlets.size(); i++) {
				if (_outletModel.isUsed(_elem[i])) {
					Boolean bool = Boolean.TRUE;
					_outletTable.setValueAt(bool, i, 1);
				} else {
					Boolean bool = Boolean.FALSE;
					_outletTable.setValueAt(bool, i, 1);
				}
			}
			for (int i = 0; i < _outlets.size(); i++) {
				if (_outletModel.isRequired(_elem[i])) {
					Boolean bool = Boolean.TRUE;
					_outletTable.setValueAt(bool, i, 2);
				} else {
					Boolean bool = Boolean.FALSE;
					_outletTable.setValueAt(bool, i, 2);
				}
			}
		} else {
			_outletModel.setGateElements(_elem);
	}
	}
	
	/**
	 * Sets the gate elements again so the model's element list matches the current rows before
	 * each row's flags are written. fillForm() must have run first so that _outletModel and _rule
	 * are set.
	 */
	public void save() {
		_outletModel.setGateElements(_elem);
		for (int i = 0; i < _outletTable.getRowCount(); i++) {
			int elem = _elem[i];
			Boolean used = (Boolean)_outletTable.getValueAt(i, 1);
			_outletModel.setUsed(elem, used.booleanValue());
			Boolean required = (Boolean)_outletTable.getValueAt(i, 2);
			_outletModel.setRequired(elem, required.booleanValue());
		}
		_rule.setOutletUsageModel(_outletModel);
	}

    private void buildControls()
    {
    	getContentPane().setLayout(new GridBagLayout());
    	this.setTitle("Outlet Usage Options");
    	GridBagConstraints gridBagConstraints;
    	
    	// Build outlet table
    	_outletTable = new RmaJTable(this, new String[] { "Outlet", "Uses", "Req'd" });
   	 	// Outlet names are read-only; only the two checkbox columns can be edited.
   	 	_outletTable.setColumnEnabled(false, 0);
   	 	_outletTable.setCheckBoxCellEditor(1);
   	 	_outletTable.setCheckBoxCellEditor(2);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
		gridBagConstraints.weightx = 1.;
    	gridBagConstraints.weighty = 1.;
    	gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        getContentPane().add(_outletTable.getScrollPane(), gridBagConstraints);	

    	// Build cmds panel (OK and Cancel)
        _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(10, 5, 10, 10);
        getContentPane().add(_cmdPanel, gridBagConstraints);
	
		//action listeners

	  	_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
	 	{
			OutletUsageOptionsDialog dialog = OutletUsageOptionsDialog.this;
			public void buttonCmdActionPerformed(ActionEvent evt)
		 	{
				switch (evt.getID()){
				// OK has no break, so after saving it falls into the Cancel case and hides the
				// dialog as well.
				case ButtonCmdPanel.OK_BUTTON:
					dialog.save();
				case ButtonCmdPanel.CANCEL_BUTTON:
					dialog.setVisible(false);
		            break;						
				}
			}
		});
		setSize(250, 200);
        setLocationRelativeTo(getParent());
    }
}
