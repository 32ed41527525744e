/*
 * Panel with an "all stations" checkbox above a table of constituent rows: one row for each
 * standard constituent gathered from the loaded constituent sets, then one for each user-defined
 * variable of the station set. fillPanel reads the selected station's current variables to decide
 * which rows start checked, and fillTable builds a fresh model and sorter for them. The dialog
 * adds and removes user rows through this panel and reads the edited rows back with getTableRows
 * after commitEdits. _tableModel is null until fillPanel runs, so every row method depends on it
 * having been called first.
 */
package hec.rss.wq.client.observeddataset;

import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.ObsDatasetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.observed.ObsVariable;
import hec.wqengineimpl.WQConstituent;
import hec.wqengineimpl.observed.WQObsConstituentVariable;
import hec.wqengineimpl.observed.WQObsUserVariable;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.table.TableRowSorter;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJTable;
import rma.swing.table.MleHeadRenderer;

public class AddConstituentPanel extends JPanel {

	private RmaJTable _constituentTable;
	/**
	 * Replaced with a new instance on each fillTable call.
	 */
	private AddConstituentTableModel _tableModel;

	private RmaJCheckBox _allStationsCheckbox;

	AddConstituentPanel(){
		super(new GridBagLayout());
		buildControls();
	}

	private void buildControls() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5555;

		_allStationsCheckbox = new RmaJCheckBox(WqI18n.create("ObsData.AddConstituent.Checkbox").getText());
		this.add(_allStationsCheckbox, gbc);

		_constituentTable = new RmaJTable();
		_constituentTable.removePopuMenuFillOptions();
		_constituentTable.removePopupMenuRowEditingOptions();
		_constituentTable.removePopupMenuSumOptions();
		_constituentTable.setRowSelectionAllowed(true);

		_constituentTable.getTableHeader().setDefaultRenderer(new MleHeadRenderer());

		Font ttFont = UIManager.getFont("ToolTip.font");
		Font tableFont = _constituentTable.getFont();
		// Uses the tooltip font's family but keeps the table's own style and size.
		Font font = new Font(ttFont.getName(), tableFont.getStyle(), tableFont.getSize());
		_constituentTable.setFont(font);
		// first column holds the selection checkboxes
		_constituentTable.setCheckBoxCellEditor(0);

		_constituentTable.setRowHeight(_constituentTable.getRowHeight() + 5);

		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5555;
		this.add(_constituentTable.getScrollPane(), gbc);
	}

	RmaJTable getTable() {
		return _constituentTable;
	}

	/**
	 * getSelectedRow returns -1 with nothing selected, which gives false; the view index is
	 * converted so that sorting does not change which row item is checked.
	 */
	boolean isUserDefinedRowSelected() {
		boolean rowSelected = false;
		int selectedRow = _constituentTable.getSelectedRow();
		if(selectedRow >= 0 && selectedRow < _tableModel.getRows().size()){
			AddConstituentTableRowItem row = _tableModel.getRows().get(_constituentTable.convertRowIndexToModel(selectedRow));
			if(row.isUserDefined()){
				rowSelected = true;
			}
		}
		return rowSelected;
	}

	boolean isAllStationsChecked(){

		return _allStationsCheckbox.isSelected();
	}

	void commitEdits(){
		_constituentTable.commitEdit(true);
	}

	void addUserDefinedConstituentRow() {
		_tableModel.addUserDefinedConstituentRow();
	}

	void removeUserDefinedConstituentRow() {
		int selectedRowIndex = _constituentTable.getSelectedRow();
		if (selectedRowIndex >= 0 && selectedRowIndex < _tableModel.getRows().size()) {
			// The model index is used for both the list removal and the deletion event, so they
			// refer to the same row even when the view is sorted.
			selectedRowIndex = _constituentTable.convertRowIndexToModel(selectedRowIndex);
			AddConstituentTableRowItem selectedRow = _tableModel.getRows().get(selectedRowIndex);
			if (selectedRow.isUserDefined()) {
				_tableModel.getRows().remove(selectedRow);
				_tableModel.fireTableRowsDeleted(selectedRowIndex, selectedRowIndex);
			} else {
				// Standard rows are refused with a message instead of being deleted.
				JOptionPane.showMessageDialog(this, "Only user defined rows can be removed.", "Unable to Remove", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
	private void fillTable(Collection<Constituent> availableConstituents, List<Integer> selConIds, List<WQObsUserVariable> selUserDefCons, List<WQObsUserVariable> userDefinedVariables){
		List<AddConstituentTableRowItem> rows = new ArrayList<>();
		
		for(Constituent con : availableConstituents){
			// Entries that are not WQConstituent get no row.
			if(con instanceof WQConstituent){
				WQConstituent stdCon = (WQConstituent)con;
				boolean selected = selConIds.contains(stdCon.getId());
				rows.add(new AddConstituentTableRowItem(selected, stdCon.copy()));
			}
		}

		for(WQObsUserVariable userVar : userDefinedVariables){
			// Each user variable is wrapped in a WQConstituent labelled "User Defined", the marker
			// the dialog checks to tell user rows from standard ones.
			WQConstituent constituent = new WQConstituent();
			constituent.setLibraryName("User Defined");
			constituent.setDisplayName(userVar.getDisplayName());
			constituent.setName(userVar.getConstituentName());
			constituent.setUnit(userVar.getUnits());
			boolean selected = isUserVarInTheSelectedList(selUserDefCons, userVar);
			rows.add(new AddConstituentTableRowItem(selected, constituent));
		}

		// The old sorter is detached before the model is swapped and a new one is bound
		// afterwards; the checkbox editor is set again because installing a new model rebuilds the
		// table's columns.
		_constituentTable.setRowSorter(null);
		_tableModel = new AddConstituentTableModel(rows);
		_constituentTable.setModel(_tableModel);
		_constituentTable.setCheckBoxCellEditor(0);
		_constituentTable.setRowSorter(new TableRowSorter<AddConstituentTableModel>(_tableModel));
		// hide the second column
		_constituentTable.setColumnVisible(1, false, 0);
	}

	/**
	 * Matches by display name and stops at the first hit.
	 */
	private boolean isUserVarInTheSelectedList(List<WQObsUserVariable> selUserDefCons, WQObsUserVariable userVar) {

		boolean isInList = false;
		for (WQObsUserVariable selUserDefCon : selUserDefCons) {
			if (selUserDefCon.getDisplayName().equals(userVar.getDisplayName())) {
				isInList = true;
				break;
			}
		}
		return isInList;
	}

	public void fillPanel(ObsDatasetManager manager, ObsStationDataSource selectedDataSource){
		List allProxySets = ConstituentSetManager.loadSetsFromProxies(manager.getProxyList());
		Collection<Constituent> availableConstituents = ConstituentSetManager.collectUniqueConstituents(allProxySets);
		List<WQObsUserVariable> availableUserDefinedCons = manager.getObsStationSet().getUserDefinedVariables();
		List<ObsVariable> stationVariables = selectedDataSource.getStation().getVariables();
		
		// Constituent variables are paired by ID, user defined variables by display name.
		List<WQObsUserVariable> selUserDefCons = new ArrayList<>();
		List<Integer> selConIds = new ArrayList<>();
		// Constituent variables are collected by id and user variables as objects; any other
		// variable type is ignored.
		for(ObsVariable stationVar : stationVariables){
			if(stationVar instanceof WQObsConstituentVariable){
				WQObsConstituentVariable var = (WQObsConstituentVariable)stationVar;
				selConIds.add(var.getConstituentId());
			}else if(stationVar instanceof WQObsUserVariable){
				selUserDefCons.add((WQObsUserVariable)stationVar);
			}
		}
		fillTable(availableConstituents, selConIds, selUserDefCons, availableUserDefinedCons);
	}

	public List<AddConstituentTableRowItem> getTableRows(){
		return _tableModel.getRows();
	}
}
