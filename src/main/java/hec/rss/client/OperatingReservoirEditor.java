/*
 * Lists the reservoirs whose operation sets hold a rule matching a system hydropower rule, and
 * lets the user drop that rule from them. fill builds one row per such reservoir, holding the
 * ReservoirElement and a list of matching operation set names. The table's popup menu routes
 * through actionPerformed to remove the rule from all sets of the selected rows, or from sets
 * picked in a second dialog. Both actions only record reservoir-to-set names in _reservoirToOpset
 * and shrink or delete rows. Only OK with isModified true runs saveForm, which changes the model;
 * Cancel hides the dialog and leaves the model untouched.
 */
package hec.rss.client;

import hec.rss.model.OpRule;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.StorageZone;
import hec.rss.model.SystemHydropowerOpRule;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;

/**
 * Editor that allows the user to remove the system hydropower operating rule from 
 * specified reservoir operation sets.  It will display a list of reservoirs and their corresponding
 * operation set names where the hydropower rule has been set.  
 *
 */
public class OperatingReservoirEditor extends RmaJDialog implements ActionListener{

	/**
	 * Column 0 holds the ReservoirElement and column 1 the List of operation set names shown for
	 * it; the popup actions read and edit these cells directly.
	 */
	private RmaJTable _resTable;	
	private ButtonCmdPanel _cmdPanel;
	/**
	 * Rule given to fill: matching there compares toString values, and saveForm passes it to
	 * StorageZone.removeRule.
	 */
	private SystemHydropowerOpRule _hydroRule;
	private List<ReservoirElement> _removeRuleFromReservoirs;
	/**
	 * Operation set name to the reservoirs selected with it, built by removeRuleFromSpecificAction
	 * and handed to OperationSetRemoveRuleDialog; entries accumulate across uses.
	 */
	private Map<String, List<ReservoirElement>> _opsetToResTable;
	/**
	 * Pending removals, mapping each reservoir to operation set names with each name held at most
	 * once per reservoir; saveForm applies them.
	 */
	private Map<ReservoirElement, List<String>> _reservoirToOpset;
	
	
	/**
	 * The maps start empty; only the popup actions add to them.
	 */
	public OperatingReservoirEditor( JDialog parent){
		super(parent, true);
		_removeRuleFromReservoirs = new ArrayList<>();
		_opsetToResTable = new HashMap<>();
		_reservoirToOpset = new HashMap<>();
		
		buildControls();
		this.setLocationRelativeTo(parent);
		setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE);	
	}

	private void buildControls() {
		getContentPane().setLayout(new GridBagLayout());		
		setTitle("Hydropower - System Rule: Operating Reseroirs");
		
		_resTable = new RmaJTable(this, new String[] {"Reservoir", "Operation Set(s)"});
		_resTable.setAllColumnsEnabled(false);	
		
		// Whole rows are selected, several at a time, for the popup actions to act on.
		_resTable.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _resTable.setColumnSelectionAllowed(false);
        _resTable.setCellSelectionEnabled(false);
        _resTable.setRowSelectionAllowed(true);	
        _resTable.setPopupMenu(createTablePopupMenu());

		GridBagConstraints gbc =
		      new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
		            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
		            new Insets(0, 0, 0, 0), 0, 0);
		
		this.getContentPane().add(_resTable.getScrollPane(), gbc);
		
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.insets = RmaInsets.insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		this.getContentPane().add(_cmdPanel, gbc);
		
		// Cancel only hides the dialog, so recorded removals never reach the model; OK applies
		// them through saveForm when isModified reports a change.
		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener(){
			
			@Override
			public void buttonCmdActionPerformed(ActionEvent e) {
						
				switch (e.getID()){	
				case ButtonCmdPanel.CANCEL_BUTTON:
					setVisible(false);
					break;
				case ButtonCmdPanel.OK_BUTTON:
					if (isModified()){
						saveForm();
					}
					setVisible(false);
					break;
				}
						
			}});
		
		pack();
		
	}
	
	/** Looks for reservoirs with set SystemHydropowerOpRule.  The interface will populate
	 * reservoirs and their operation sets that contain the system hydropower operating rule.
	 * 
	 * @param elements ReservoirElements 
	 * @param rule system hydropower operating rule
	 */
	public void fill(Vector elements, SystemHydropowerOpRule rule){
		
		_hydroRule = rule;
		List<String> opsetList = new ArrayList<>();
		// Clears earlier rows; the recorded maps are not cleared.
		_resTable.deleteCells();
		// Elements that are not ReservoirElement are skipped. A rule matches when its toString
		// equals the hydropower rule's, ignoring case. A set's display name is added once per
		// matching rule, so a set with two matching rules is listed twice.
		for(int i = 0; i < elements.size(); i++) {
			opsetList = new ArrayList<>();
			
			Vector cells = new Vector();
			if (elements.get(i) instanceof ReservoirElement){
				ReservoirElement res = (ReservoirElement) elements.get(i);
			
				Vector opsets = res.getReservoirOp().getOperationSets();
				for (int j = 0; j < opsets.size(); j++){
					if ((opsets.get(j) instanceof OpSet)){
						OpSet opset = (OpSet) opsets.get(j);
						List<OpRule> opRules = new Vector<>();
						res.getRules(opset._index, opRules);
						for (int k = 0; k < opRules.size(); k++){
							if (opRules.get(k).toString().equalsIgnoreCase(_hydroRule.toString())){
								opsetList.add(opset.getDisplayName());
							}
						}
					}
				}
				
				// Only reservoirs with at least one matching set get a row; the row stores the
				// list object itself, which removeRuleFromSpecificAction later edits in place.
				if (!opsetList.isEmpty()){
					cells.add(res);
					cells.add(opsetList);
					_resTable.appendRow(cells);
				}	
			}
		}
		
		_resTable.setColumnWidth(0, 25);
		
	}
	
	/**
	 * For each recorded reservoir and name, looks up the set by name and skips names with no set.
	 * It removes the rule from each of the set's storage zones, marking the zone and reservoir
	 * modified. If the parent ReservoirJFrame is showing this same reservoir and set (names
	 * compared ignoring case), its operations panel is refilled so it no longer shows the rule.
	 */
	final void saveForm() {
	
		for (ReservoirElement res: _reservoirToOpset.keySet()){
			
			List<String> opsets =  _reservoirToOpset.get(res);
			for (int i = 0; i < opsets.size(); i++){
				OpSet opset = res.getReservoirOp().getOperationSet(opsets.get(i));
				if (opset != null){
					Vector<StorageZone> zones = opset.getZoneVector();
					StorageZone zone = new StorageZone();
					for (int j = 0; j < zones.size(); j++){
						zone = zones.get(j);
						zone.removeRule(_hydroRule);
						zone.setModified(true);
						res.setModified(true);
					}
					if (this.getParent() instanceof ReservoirJFrame){
						if (res.getName().equalsIgnoreCase(((ReservoirJFrame)this.getParent())._currentReservoir)){
							OpSet model = ((ReservoirJFrame)this.getParent()).getOperationsPanel()._currentOpSet;
							if (opset.getName().equalsIgnoreCase(model._name)){
								((ReservoirJFrame)this.getParent()).getOperationsPanel().fillPanel(opset);
							}
						}
					}
				}
			}
		}
		
		// The parent frame is marked modified once, after all removals, even when no recorded name
		// resolved to a set.
		if (this.getParent() instanceof ReservoirJFrame){
			((ReservoirJFrame)this.getParent()).setModified(true);
		}

	}
	
	/**
	 * Both items send their action command to this dialog's actionPerformed.
	 */
	protected JPopupMenu createTablePopupMenu() {
        JPopupMenu menu = new JPopupMenu();
        
        JMenuItem j1 = new JMenuItem("Remove Rule from ALL Operation Sets");
        j1.setActionCommand("removeRuleFromAll");
        j1.addActionListener(this);
        menu.add(j1);
     
        JMenuItem j2 = new JMenuItem("Remove Rule from Specific Operation Sets");
        j2.setActionCommand("removeRuleFromSpecific");
        j2.addActionListener(this);
        menu.add(j2);
        
        return menu;
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Only menu items are handled, dispatched by action command; other sources are ignored.
		if (source instanceof JMenuItem){
			JMenuItem jmi = (JMenuItem) source;
			String command = jmi.getActionCommand();
			if ("removeRuleFromAll".equals(command)){
				removeRuleFromAllAction();
			}
			else if ("removeRuleFromSpecific".equals(command)){
				removeRuleFromSpecificAction();
			}
		}

	}
	
	/*
	 * Records all operation set names of the selected reservoirs in _reservoirToOpset
	 * and removes the selected rows from the table.
	 */
	private void removeRuleFromAllAction(){
		
		// The deletion loop below assumes these indices are in ascending order.
		int [] seletectedRows = _resTable.getSelectedRows();
		List<ReservoirElement> resList = new ArrayList<>(); 
		for (int i = 0; i < seletectedRows.length; i++){
			ReservoirElement res = null;
			int index = seletectedRows[i];
			Object obj = _resTable.getCell(index, 0);
			if (obj instanceof ReservoirElement){
				res = (ReservoirElement) obj;
				if (res != null){
					resList.add(res);
				}
			}
		}
		
		if (!resList.isEmpty()){
			// With OK_CANCEL_OPTION, the OK button returns JOptionPane.OK_OPTION, which has the
			// same value as YES_OPTION.
			int option = JOptionPane.showConfirmDialog(this, 
					"Continue to remove the rule from ALL operating sets in the following Reservoir(s): \n" + 
					resList.toString() + "?", 
					"Remove Rule", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			
			if (option == JOptionPane.YES_OPTION){
				for (int i = 0; i < seletectedRows.length; i++){
					int index = seletectedRows[i];
					List<String> opsetList;
					
					// resList.get(i) is paired with seletectedRows[i], so the i-th selected row is
					// taken to hold the i-th reservoir collected above. An existing list for that
					// reservoir is extended without duplicates.
					if (!_reservoirToOpset.containsKey(resList.get(i))){
						opsetList = new ArrayList<>();
					} else {
						opsetList = _reservoirToOpset.get(resList.get(i));
					}
					
					Object obj = _resTable.getCell(index, 1);
					if (obj instanceof List<?>){
						List<String> opsets = (List<String>) obj;
						for (int k = 0; k < opsets.size(); k++){
							if (!opsetList.contains(opsets.get(k))){
								opsetList.add(opsets.get(k));
							}
						}
						_reservoirToOpset.put(resList.get(i), opsetList);	
					}
				}
				
				//delete rows, shifting each index by the rows already deleted
				int deleteIndex = 0;
				// Example: selected rows 1, 3 and 4 delete row 1, then row 3 - 1 = 2, then row 4 -
				// 2 = 2, because each deletion moves later rows up by one.
				for (int i = 0; i < seletectedRows.length; i++){
					int index = seletectedRows[i];
					if (i > 0){
						deleteIndex++;
						index = index - deleteIndex;
						if (index <=0){
							index = 0;
						}
					}		
					_resTable.deleteRow(index);
				}
			}	
		} 
	}
	
	/**
	 * Collects the selected reservoirs and, from their row lists, maps each operation set name to
	 * the reservoirs that list it, with no reservoir repeated under a name. The second dialog is
	 * filled with that map and shown. Its result is merged into _reservoirToOpset, and the removed
	 * names are taken out of the table rows.
	 */
	private void removeRuleFromSpecificAction(){
			
		int [] seletectedRows = _resTable.getSelectedRows();
		List<ReservoirElement> resList = new ArrayList<>(); 
		List<String> opsetList = new ArrayList<>();
		for (int i = 0; i < seletectedRows.length; i++){
			int index = seletectedRows[i];
			Object obj = _resTable.getCell(index, 0);
			
			if (obj instanceof ReservoirElement){
				ReservoirElement res = (ReservoirElement) obj;
				
				if (res != null){
					resList.add(res);
				}
				
				Object obj2 = _resTable.getCell(index, 1);
				if (obj2 instanceof List){
					List<String> opsetsAtReservoir = (List<String>) obj2;
					for (int j = 0; j < opsetsAtReservoir.size(); j++){
						String opsetName = opsetsAtReservoir.get(j);
						if (!_opsetToResTable.containsKey(opsetName)){
							List<ReservoirElement> resListEachOpset = new ArrayList<>();
							_opsetToResTable.put(opsetName, resListEachOpset);
						}
						
						List<ReservoirElement> resListThisOpset = _opsetToResTable.get(opsetName);
						if (!resListThisOpset.contains(res)){
							resListThisOpset.add(res);
							_opsetToResTable.put(opsetName, resListThisOpset);
						}
					}
				}
	
			}
		}
		
		if (!resList.isEmpty()){
			OperationSetRemoveRuleDialog opsetRemoveRuleDialog = new OperationSetRemoveRuleDialog(this);
			opsetRemoveRuleDialog.fill(_opsetToResTable);
			opsetRemoveRuleDialog.setVisible(true);
			// The returned map is keyed by reservoir; its names are merged into any list
			// recorded earlier for the same reservoir.
			Map<ReservoirElement, List<String>> opsetToRemoveFrom = opsetRemoveRuleDialog.getRemoveOpsetList();
			for (Map.Entry<ReservoirElement, List<String>> entry : opsetToRemoveFrom.entrySet()){
				List<String> recorded = _reservoirToOpset.get(entry.getKey());
				if (recorded == null){
					_reservoirToOpset.put(entry.getKey(), new ArrayList<>(entry.getValue()));
				} else {
					for (String name : entry.getValue()){
						if (!recorded.contains(name)){
							recorded.add(name);
						}
					}
				}
			}
			
			// Each row whose reservoir appears in the result loses the returned names from its
			// list, edited in place. A row left with no names is deleted; otherwise the cell is
			// reset to the shortened list. Example: with rows A, B, C and B emptied at i = 1, B is
			// deleted, i drops to 0, and the loop moves on to i = 1, which is now C.
			int rowCount = _resTable.getRowCount();
			for (int i = 0; i < rowCount; i++){
				Object obj1 = _resTable.getCell(i, 0);
			
				if (obj1 instanceof ReservoirElement){
					ReservoirElement res = (ReservoirElement) obj1;
					
					if (opsetToRemoveFrom.containsKey(res)){
						List<String> opsetsToRemove = opsetToRemoveFrom.get(res);
						Object opsetObj = _resTable.getCell(i, 1);
						if (opsetObj instanceof List){
							List<String> opsetsNow = (List<String>) opsetObj;
							for (int j = 0; j < opsetsToRemove.size(); j++){
								if (opsetsNow.contains(opsetsToRemove.get(j))){
									opsetsNow.remove(opsetsToRemove.get(j));
								}
							}
							if (opsetsNow.isEmpty()){
								_resTable.deleteRow(i);
								i--; //the following rows moved up by one after the deletion
								rowCount--;
							} else {
								_resTable.setCell(opsetsNow, i, 1);
							}
							
						}
					}
				}
			}
		}
	}
}
