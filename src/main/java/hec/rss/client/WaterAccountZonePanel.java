/*
 * Shows one table row per reservoir element in the system, with columns for an active flag, the
 * reservoir, its chosen operation set and a storage zone, and keeps the water account panel's zone
 * rules table in step with which rows are active and which operation set each uses. buildPanel
 * fills the rows once with every cell disabled. fillPanel enables cells when a water account set
 * is given and calls setReservoirTable, which clears the zone rules and reloads each row from the
 * set's zone refs by position. The checkbox action and the operation set listener add or remove
 * zone rules as the user edits, and savePanel turns the rows back into zone refs. Row i,
 * _defaultZoneList entry i and _currentZoneList entry i all describe the same reservoir.
 */
package hec.rss.client;

import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssSystem;
import hec.rss.model.StorageZone;
import hec.rss.model.StorageZoneRef;
import hec.rss.model.WaterAccountSet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.util.RMAIO;

/**
 * Displays the operation set and storage zone selection for each reservoir
 * within the model for a water account set.
 */
public class WaterAccountZonePanel extends DefaultJPanel{
	private RssSystem _system;
	RmaJTable _reservoirTable;
	WaterAccountSetEditor _editor;
	private  JCheckBox _isActiveCheckbox;
	
	/**
	 * One ref per reservoir row holding only the reservoir index; savePanel stores a clone of it
	 * for rows that have neither an operation set nor a zone.
	 */
	public List<StorageZoneRef> _defaultZoneList = new ArrayList<StorageZoneRef>();
	/**
	 * Per-row working refs; the operation set listener reads the stored op set id here to know
	 * which zone rules to remove before adding the new ones.
	 */
	public List<StorageZoneRef> _currentZoneList;
	
	/**
	 * Reservoirs whose zone rules are currently shown in the water account panel; checking
	 * membership stops rules being added or removed twice.
	 */
	public List<ReservoirElement> _activeReservoirs = new ArrayList<ReservoirElement>();

	
	/**
	 * Builds the reservoir panel table of reservoirs
	 * 
	 * @param system RssSystem object to retrieve reservoir information
	 */
	public WaterAccountZonePanel(WaterAccountSetEditor editor ,RssSystem system) {
		super(new GridBagLayout());
		_editor = editor;
		_system = system;
		buildPanel();
	}

	/**
	 * Constructs and fills the contents of the panel
	 */
	private void buildPanel() {
		// Column indexes used throughout: 0 active flag, 1 reservoir, 2 operation set, 3 storage
		// zone.
		_reservoirTable = new RmaJTable(this, new String[]{"Active","Reservoir","Operation Set","Lower Limit of \nCon Pool"});
		_reservoirTable.setMlHeaderRenderer();

		
		Vector elements = _system.getElementVectorByClass(ReservoirElement.class.getName());
		_currentZoneList = new ArrayList<StorageZoneRef>();
		// A single checkbox editor serves column 0 of every row, so its action works out the row
		// from the table selection.
		_isActiveCheckbox = _reservoirTable.setCheckBoxCellEditor(0);
		_isActiveCheckbox.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				isActiveCheckboxAction();
			}
		});
					
		// Empty column-wide combo editors; per-row editors replace them, for column 2 below and
		// for column 3 once an operation set is known.
		_reservoirTable.setComboBoxEditor(2, new Vector());
		_reservoirTable.setComboBoxEditor(3, new Vector());
		
		_reservoirTable.setAddRemoveEnabled(false);

		for(int i=0;i< elements.size();i++){
			_reservoirTable.setValueAt(elements.get(i), i, 1);

			StorageZoneRef zRef = new StorageZoneRef();
			zRef.setReservoirIndex(((ReservoirElement) elements.get(i)).getIndex());
			_defaultZoneList.add(zRef);
			// The current list gets a clone, so later setOpID calls on it leave the default ref
			// untouched.
			_currentZoneList.add((StorageZoneRef)zRef.clone());
			
			JComboBox opDropDown =(JComboBox) _reservoirTable.setComboBoxRowEditor(i, 2,((ReservoirElement) elements.get(i)).getReservoirOp().getOperationSets());
			opDropDown.addItemListener(new OperationSetComboItemListener());
	

			
			/*
			 * All cells are disabled on startup; they are enabled
			 * when a water account set is filled into the panel
			 */
			_reservoirTable.setCellEnabled(false, i, 0);
			_reservoirTable.setCellEnabled(false, i, 1);
			_reservoirTable.setCellEnabled(false, i, 2);
			_reservoirTable.setCellEnabled(false, i, 3);
		}
		
		_reservoirTable.setAddRemoveEnabled(false);
			
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(5,5,5,5);
		add(_reservoirTable.getScrollPane(),gbc);
		

	}
	
	/**
	 * Checking enables the operation set and zone cells and, when the reservoir is not yet tracked
	 * and an operation set is chosen, adds its zone rules. Unchecking removes the rules only if
	 * the reservoir was tracked.
	 */
	public void isActiveCheckboxAction(){
		int row = _reservoirTable.getSelectedRow();
		
		if(_isActiveCheckbox.isSelected()){
			_reservoirTable.setCellEnabled(true, row, 2);
			_reservoirTable.setCellEnabled(true, row, 3);
			if(!_activeReservoirs.contains(_reservoirTable.getCell(row, 1))){
				_activeReservoirs.add((ReservoirElement) _reservoirTable.getCell(row, 1));
				
				if(_reservoirTable.getValueAt(row, 2) instanceof OpSet){
					/*
					 * If valid opset is selected:
					 * - add the zone rules of the selected opset
					 */
					_editor._waterAccountPanel.updateZoneRulesTable((ReservoirElement) _reservoirTable.getCell(row, 1), (OpSet) _reservoirTable.getValueAt(row, 2));
					setModified(true);
					
				}
			}
		}else if(_activeReservoirs.contains(_reservoirTable.getCell(row, 1))){
			_activeReservoirs.remove(_reservoirTable.getCell(row, 1));
			if(_reservoirTable.getValueAt(row, 2) instanceof OpSet){
				_editor._waterAccountPanel.removeZoneRulesTable((ReservoirElement) _reservoirTable.getCell(row, 1), (OpSet) _reservoirTable.getValueAt(row, 2));
				setModified(true);
			}
		}
			
	}
	
	/**
	 * Returns the tab name of the panel
	 * 
	 * @return Name of tab
	 */
	public String getTabname() {
		return "Reservoirs";
	}

	/**
	 * Fills the information from the passed model onto the UI components and
	 * enables or disables components depending on whether a set is given.
	 * 
	 * @param _curOpSets WaterAccountSet to fill UI components
	 */
	public void fillPanel(WaterAccountSet _curOpSets) {
		// A null set disables every cell; otherwise all cells except the reservoir name become
		// editable.
		if (_curOpSets == null){
			for(int i=0;i< _reservoirTable.getRowCount();i++){
				_reservoirTable.setCellEnabled(false, i, 0);
				_reservoirTable.setCellEnabled(false, i, 1);
				_reservoirTable.setCellEnabled(false, i, 2);
				_reservoirTable.setCellEnabled(false, i, 3);					
			}
		}	
		else {
			for(int i=0;i< _reservoirTable.getRowCount();i++){
				_reservoirTable.setCellEnabled(true, i, 0);
				_reservoirTable.setCellEnabled(false, i, 1);
				_reservoirTable.setCellEnabled(true, i, 2);
				_reservoirTable.setCellEnabled(true, i, 3);						
			}
		}
		// Called for a null set as well, so that the row values and zone rules are cleared.
		setReservoirTable(_curOpSets);
	}
	
	public void setReservoirTable(WaterAccountSet waSet){
		// Resetting the rules table and the tracked list first means only the active rows of this
		// set end up with rules.
		_editor._waterAccountPanel.clearTable();
		 _activeReservoirs = new ArrayList<ReservoirElement>();

		for(int row = 0; row < _reservoirTable.getRowCount(); row++){
			if(waSet != null){
				if (waSet.getResZoneRefs() != null){
					// Refs are matched by position: ref number row describes this table row, and
					// rows beyond the list's size become inactive and blank.
					if(row < waSet.getResZoneRefs().size()){	
						StorageZoneRef zoneRef;
						zoneRef = waSet.getResZoneRefs().get(row);
						_reservoirTable.setValueAt(zoneRef.isActive(), row, 0);
						
						ReservoirElement elem = (ReservoirElement) _reservoirTable.getValueAt(row, 1);
						// The saved op set id is looked up among the reservoir's own operation
						// sets; if it is not found, the else branch below is used.
						OpSet savedOp = elem.getReservoirOp().getOperationSet(zoneRef.getOpsetId());
						if(savedOp != null){
							zoneRef.setOpID(savedOp._index);
							_currentZoneList.set(row, zoneRef);
							// Only rows saved as active are tracked and get zone rules added.
							if( (boolean) _reservoirTable.getValueAt(row, 0)){
								_activeReservoirs.add(elem);
								_editor._waterAccountPanel.updateZoneRulesTable(elem,savedOp);
							}
							_reservoirTable.setValueAt(savedOp, row, 2);
							Vector zoneVector = savedOp.getSortedZoneVector();
							_reservoirTable.setComboBoxRowEditor(row, 3, zoneVector);

							// A zone index that the op set does not contain falls back to the op
							// set's inactive zone.
							StorageZone selectedZone = savedOp.getZone(zoneRef.getZoneIndex());
							if (selectedZone != null){
								_reservoirTable.setValueAt(selectedZone, row, 3);
							}else{
								_reservoirTable.setValueAt(savedOp.getInactiveZone(), row, 3);
							}
					
						}else{
							// When the saved id is not found, the first operation set is shown
							// with its inactive zone, and the current zone ref for this row is
							// left unchanged; a reservoir with no operation sets gets blank cells.
							if(elem.getReservoirOp().getOperationSets().size() > 0){
								OpSet defaultSelectedOpset = elem.getReservoirOp().getOperationSets().get(0);
								_reservoirTable.setValueAt(defaultSelectedOpset, row, 2);
								Vector zoneVector = defaultSelectedOpset.getSortedZoneVector();
								_reservoirTable.setComboBoxRowEditor(row, 3, zoneVector);
								
								if( (boolean) _reservoirTable.getValueAt(row, 0)){
									_activeReservoirs.add(elem);
									_editor._waterAccountPanel.updateZoneRulesTable(((ReservoirElement)defaultSelectedOpset.getElementOp().getOperationsElement()),defaultSelectedOpset);
								}
								_reservoirTable.setValueAt(defaultSelectedOpset.getInactiveZone(), row, 3);	
							}else{
								_reservoirTable.setValueAt(null, row, 2);
								_reservoirTable.setValueAt(null, row, 3);
							}
						}
					}else{
						_reservoirTable.setValueAt(false, row, 0);
						_reservoirTable.setValueAt(null, row, 2);
						_reservoirTable.setValueAt(null, row, 3);
					}
				}else{
					_reservoirTable.setValueAt(false, row, 0);
					_reservoirTable.setValueAt(null, row, 2);
					_reservoirTable.setValueAt(null, row, 3);
				}
			}else{
				_reservoirTable.setValueAt(false, row, 0);
				_reservoirTable.setValueAt(null, row, 2);
				_reservoirTable.setValueAt(null, row, 3);
			}
		}
	}
	
	/**
	 * Stores the information contained in the UI components onto the current
	 * water account set.
	 * 
	 * @return false if no reservoir is selected as active, true otherwise
	 */
	@Override
	public boolean savePanel() {
		List<StorageZoneRef> rzRefList = new ArrayList<StorageZoneRef>();
		int numActive = 0;
		for (int row = 0; row < _reservoirTable.getRowCount(); row++){			
			Object activeZone = _reservoirTable.getValueAt(row, 0);
			Object activeRes = _reservoirTable.getValueAt(row, 1);
			Object activeOp = _reservoirTable.getValueAt(row, 2);
			Object activeZ = _reservoirTable.getValueAt(row, 3);
			boolean isActive;
			ReservoirElement location;
			OpSet op;
			StorageZone zone;

			// A failed cast, or a null active cell that cannot unbox to boolean, ends the method
			// with true before any refs are stored on the set.
			try {
				isActive = (Boolean) activeZone;
				location = (ReservoirElement) activeRes;
				op = (OpSet) activeOp;
				zone = (StorageZone)activeZ;
			} catch (Exception ex) {
				/*
				 * Case where there are no reservoirs saved with an operation
				 * set
				 */
				return true;
			}
			
			// A row with neither an operation set nor a zone keeps its place with the reservoir's
			// default ref.
			if(op == null && zone == null){
				rzRefList.add((StorageZoneRef) _defaultZoneList.get(row).clone());
				continue;
			}

			// The ref starts from the selected zone, then gets the active flag and the reservoir,
			// op set and zone indexes from this row.
			StorageZoneRef rzRef = new StorageZoneRef(zone);
			
			rzRef.setActive(isActive);
			// Default-ref rows skipped above never count as active. For example, three rows where
			// only one has an op set, a zone and a checked box give a list of three refs with
			// numActive 1, so the list is stored.
			if(isActive)numActive++;
			rzRef.setReservoirIndex(location.getIndex());
			rzRef.setOpID(op.getIndex());
			rzRef.setZoneIndex(zone.getIndex());

			rzRefList.add(rzRef);

		}
		// With no active row an error is shown and the current water set keeps its previous refs.
		if(numActive > 0) {
			_editor._currentWaterSet.setResZoneRefs(rzRefList);
		}
		else {
			RMAIO.postError(this, "Please select at least one active reservoir");
			return false;
		}
		return true;
	}

	/**
	 * Updates the zone choices and zone rules when another operation set is
	 * selected for a reservoir.
	 */
	public class OperationSetComboItemListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			JComboBox source = (JComboBox)e.getSource();
			Object selectedItem = source.getSelectedItem();
			int row = _reservoirTable.getEditingRow();
			if (row == -1) return;
			if(selectedItem instanceof OpSet) {
				OpSet os = (OpSet)selectedItem;
				
				Vector zoneVector = os.getSortedZoneVector();
				// The zone choices are replaced to match the new op set, while the zone value
				// already in the cell stays until the user picks another.
				_reservoirTable.setComboBoxRowEditor(row, 3, zoneVector);
				
				// Zone rules change only for rows marked active.
				boolean isActive = (Boolean) _reservoirTable.getValueAt(row, 0);
				if(isActive){
					StorageZoneRef zoneRef = _currentZoneList.get(row);
					if(zoneRef != null){
						int originalOpsetID = zoneRef.getOpsetId();
						// Reselecting the op set already stored returns early, which also skips
						// the repaint.
						if(os.getIndex() == zoneRef.getOpsetId())return;
						// The previous op set's rules are removed and the stored id is updated, so
						// the next change removes this op set's rules.
						OpSet originalOpset = os.getElementOp().getOperationSet(zoneRef.getOpsetId());
						_editor._waterAccountPanel.removeZoneRulesTable((ReservoirElement) os.getElementOp().getOperationsElement(), originalOpset);
						zoneRef.setOpID(os._index);
					}
					// With no current ref, the new rules are added without removing any.
					_editor._waterAccountPanel.updateZoneRulesTable((ReservoirElement) os.getElementOp().getOperationsElement(), os);
					
				}
				
			}
			_reservoirTable.repaint();
		}
	}
}
