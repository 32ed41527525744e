/*
 * Lets the user choose which operating sets a rule should be removed from, and turns that choice
 * into a list per reservoir. fill() receives a map from operating-set name to the reservoirs using
 * it. It keeps the map and shows one row per set with the Remove box unchecked. Pressing OK runs
 * saveForm(), which gathers the checked set names and asks for confirmation. getRemoveOpsetList()
 * then inverts the kept map for just those names, so callers call fill() before showing the dialog
 * and read getRemoveOpsetList() after it closes.
 */
package hec.rss.client;

import hec.rss.model.ReservoirElement;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;

public class OperationSetRemoveRuleDialog extends RmaJDialog 
{

	private RmaJTable _resTable;
	private ButtonCmdPanel _cmdPanel;
	/**
	 * Names of operating sets that were checked in the Remove column and confirmed; rebuilt by
	 * saveForm() and read by getRemoveOpsetList().
	 */
	private List<String> _deleteFromOps = new ArrayList<String>();

	/**
	 * Maps each operating-set name to its reservoirs, as passed to fill(); the table rows are
	 * built from its keys.
	 */
	private Map<String, List<ReservoirElement>> _deleteFromOpsMap = new HashMap<String, List<ReservoirElement>>();
	
	public OperationSetRemoveRuleDialog(JDialog parent) {
		super(parent, true);
		buildControls();
		setLocationRelativeTo(parent);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	private void buildControls() {
		this.getContentPane().setLayout(new GridBagLayout());
		this.setTitle("Remove Rule from Operating Sets");

		_resTable = new RmaJTable(this,
				new String[] { "Remove", "Operating Set", "Reservoir(s)" });
		_resTable.setColumnEnabled(true, 0);
		_resTable.setColumnEnabled(true, 1);
		_resTable.setColumnEnabled(true, 2);
		_resTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_resTable.setCheckBoxCellEditor(0);
		_resTable.setColumnSelectionAllowed(false);
		_resTable.setCellSelectionEnabled(false);
		_resTable.setRowSelectionAllowed(true);
		_resTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.;
		gbc.weighty = 1.;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		this.getContentPane().add(_resTable.getScrollPane(), gbc);

		// ButtonCmdPanel (OK and Cancel)
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);

		GridBagConstraints gbc1 = new GridBagConstraints();
		gbc1.gridx = 0;
		gbc1.gridy = 1;
		gbc1.weightx = 0;
		gbc1.weighty = 0;
		gbc1.anchor = GridBagConstraints.SOUTHEAST;
		gbc1.insets = RmaInsets.insets(5, 5, 5, 5);
		gbc1.fill = GridBagConstraints.HORIZONTAL;

		this.getContentPane().add(_cmdPanel, gbc1);

		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
			OperationSetRemoveRuleDialog dialog = OperationSetRemoveRuleDialog.this;

			public void buttonCmdActionPerformed(ActionEvent event) {
				switch (event.getID()) {
				case ButtonCmdPanel.CANCEL_BUTTON:
					dialog.setVisible(false);
					break;

				case ButtonCmdPanel.OK_BUTTON:
					boolean error = false;
					// When isModified() reports no change, saveForm() is skipped and
					// _deleteFromOps keeps whatever it held before, which is empty on a new
					// dialog.
					if (dialog.isModified())
						error = !saveForm();
					// A refused confirmation returns here, so the dialog stays open and the
					// selection can be changed.
					if (error)
						return;
					dialog.setVisible(false);
					break;
				}
			}
		});

		pack();

	}

	public void fill(Map<String, List<ReservoirElement>> deleteFromOpsMap) {
		this._deleteFromOpsMap = deleteFromOpsMap;
		_resTable.deleteCells();
		// Row order follows the key iteration order of the given map; each row holds an unchecked
		// Boolean, the set name and its reservoir list.
		for (Iterator iterator = deleteFromOpsMap.keySet().iterator(); iterator
				.hasNext();) {
			String opName = (String) iterator.next();
			Vector vec1 = new Vector();
			vec1.add(Boolean.FALSE);
			List resList = deleteFromOpsMap.get(opName);
			vec1.add(opName);
			vec1.add(resList);

			_resTable.appendRow(vec1);
		}
	}

	final boolean saveForm() {

		// Restarted on every call so earlier selections don't carry over; a row counts only when
		// column 0 is Boolean.TRUE and column 1 is a String.
		_deleteFromOps = new ArrayList<String>();
		int rowCount = _resTable.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			Object resBool = _resTable.getCell(i, 0);
			if (resBool instanceof Boolean) {
				if ((Boolean) resBool) {
					Object val2 = _resTable.getCell(i, 1);
					if (val2 instanceof String) {
						_deleteFromOps.add((String) val2);
					}
				}
			}
		}
		
		int n = JOptionPane.showConfirmDialog(this,
				"Continue to remove the rule from the following Operating Sets: \n" 
						+ _deleteFromOps.toString()	+ "?",
			"Remove Rule", JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE);
		// Only the Cancel answer empties the list and reports failure; any other result returns
		// true with the checked names kept.
		if (n == JOptionPane.CANCEL_OPTION) {
			_deleteFromOps = new ArrayList<String>();
			return false;
		}

		return true;
	}

	/**
	 * Inverts the stored map for the confirmed set names, giving each reservoir the sets to drop
	 * from it. For example, with {A=[r1, r2], B=[r1]} and both A and B checked, the result is r1
	 * -> [A, B] and r2 -> [A]. Unchecked sets are left out, and the result is empty when nothing
	 * was confirmed.
	 */
	public Map<ReservoirElement, List<String>> getRemoveOpsetList() {
		Map<ReservoirElement, List<String>> removeOpsetList = new HashMap<ReservoirElement, List<String>>();
		
		// opName is the name of the operating set to be deleted
		for (String opName : _deleteFromOpsMap.keySet()) {
			if (_deleteFromOps.contains(opName)) {
				// opName is still up for deletion
				List resList = _deleteFromOpsMap.get(opName);
				for (int j = 0; j < resList.size(); j++) {
					ReservoirElement resElem = (ReservoirElement) resList.get(j);
					if (!removeOpsetList.containsKey(resElem)) {
						removeOpsetList.put(resElem, new ArrayList<String>());
					}
					List<String> opsetsToRemove = removeOpsetList.get(resElem);
					// Keeps a set from being listed twice for a reservoir that appears more than
					// once in that set's list.
					if (!opsetsToRemove.contains(opName)) {
						opsetsToRemove.add(opName);
						removeOpsetList.put(resElem, opsetsToRemove);
					}
				}
			}
		}
		return removeOpsetList;
	}

	
}
