/*
 * Modal dialog that lets the user choose which constituents a station observes and define user
 * variables, then writes that choice to the selected station or to every station. The constructor
 * builds the layout, wires the listeners and fills the panel from the manager and the selected
 * station. OK runs save, which commits table edits, checks that user-defined rows are complete and
 * that no two rows share a name or display name, and then saveForm turns the checked rows into
 * variables and reconciles each target station's list by display name. Cancel, closing the window
 * and a "No" answer set _canceled, which callers read through isCanceled once the dialog is
 * hidden.
 */
package hec.rss.wq.client.observeddataset;

import hec.rss.wq.model.ObsDatasetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.observed.ObsVariable;
import hec.wqengineimpl.observed.WQObsConstituentVariable;
import hec.wqengineimpl.observed.WQObsUserVariable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;

public class AddConstituentDialog extends RmaJDialog {

	private final ObsDatasetManager _manager;
	private final ObsStationDataSource _selectedStationDataSource;
	private final List<ObsStationDataSource> _allStationDataSources;
	private AddConstituentPanel _addConstituentPanel;
	private ButtonCmdPanel _cmdPanel;
	/**
	 * True after Cancel, after a close without saving or after a "No" answer; save sets it back to
	 * false only when validation passes.
	 */
	protected boolean _canceled;

	private JButton _addConButton;
	private JButton _removeConButton;

	/**
	 * The panel's table model exists only after fillPanel has run, so fillPanel must come before
	 * any add, remove or getTableRows call; here pack and positioning happen first and the rows
	 * are loaded last.
	 */
	AddConstituentDialog(RmaJDialog owner, ObsDatasetManager manager, ObsStationDataSource selectedDataSource, List<ObsStationDataSource> allDataSources) {
		super(owner, true);
		_allStationDataSources = allDataSources;
		_manager = manager;
		_selectedStationDataSource = selectedDataSource;
		buildControls();
		addListeners();
		this.pack();
		this.setLocationRelativeTo(owner);
		this.fillPanel();
        this.setTitle(WqI18n.create("ObsData.AddConstituent.Title").getText());
	}

	private void buildControls(){
		// The window is not hidden by Swing itself; the closing listener calls editorClosing,
		// which decides whether to hide it, so a "Yes" answer with invalid rows can keep the
		// dialog open.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.getContentPane().setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		// REMAINDER gives the panel a row of its own; the two buttons (width 1) and the command
		// panel then share the next row, with the command panel taking the rest of it.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5555;
		_addConstituentPanel = new AddConstituentPanel();
		this.getContentPane().add(_addConstituentPanel, gbc);


		_addConButton = new JButton(WqI18n.create("ObsData.AddConstituent.AddButton").getText());
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5555;
		this.getContentPane().add(_addConButton, gbc);

		_removeConButton = new JButton(WqI18n.create("ObsData.AddConstituent.RemoveButton").getText());
		// Starts disabled; tableRowSelected enables it only while a user-defined row is selected.
		_removeConButton.setEnabled(false);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5555;
		this.getContentPane().add(_removeConButton, gbc);

		// cancel and save (the OK button)
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5555;
		this.getContentPane().add(_cmdPanel, gbc);
	}

	boolean isAddToAllStations(){
		return _addConstituentPanel.isAllStationsChecked();
	}

	private void fillPanel() {
		_addConstituentPanel.fillPanel(_manager, _selectedStationDataSource);
	}

	protected void addListeners() {

		// Each selection change recomputes whether Remove applies to the row now selected.
		_addConstituentPanel.getTable().getSelectionModel().addListSelectionListener(e -> tableRowSelected());

		_addConButton.addActionListener(e -> this._addConstituentPanel.addUserDefinedConstituentRow());

		_removeConButton.addActionListener(e -> this._addConstituentPanel.removeUserDefinedConstituentRow());
		
		// Cancel marks the dialog canceled and then runs the same unsaved-changes check as closing
		// the window, so a "Yes" answer still saves; the dialog is hidden afterwards in either
		// case.
		_cmdPanel.addCmdPanelListener(e -> {
            switch (e.getID()) {
                case ButtonCmdPanel.CANCEL_BUTTON:
                    _canceled = true;
                    editorClosing();
                    setVisible(false);
                    break;
                case ButtonCmdPanel.OK_BUTTON: // save
                    save();
                    break;
            }

		});

		// Routes the title-bar close to editorClosing, since the default close operation does
		// nothing.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				editorClosing();
			}
		});
	}

	private void tableRowSelected(){
		_removeConButton.setEnabled(_addConstituentPanel.isUserDefinedRowSelected());
	}

	/**
	 * Uses the same filter as validateUserDefinedRows, so the message lists one line per
	 * incomplete user-defined row, each ending in a line separator; it is empty when every such
	 * row is complete.
	 */
	private String getUserDefinedRowErrors() {
		List<AddConstituentTableRowItem> rows = _addConstituentPanel.getTableRows();
		List<String> errorList = new ArrayList<>();

		for (AddConstituentTableRowItem row : rows) {
			if (row.isUserDefined()) {
				if (!row.isComplete()) {
					errorList.add(row.getErrorMessage());
				}
			}
		}

		StringBuilder sb = new StringBuilder();
		for (String errorMessage : errorList) {
			sb.append(errorMessage).append(System.lineSeparator());
		}

		return sb.toString();
	}

	/**
	 * Only user-defined rows can fail this check; it stops at the first incomplete one.
	 */
	private boolean validateUserDefinedRows() {
		boolean valid = true;
		List<AddConstituentTableRowItem> rows = _addConstituentPanel.getTableRows();
		for (AddConstituentTableRowItem row : rows) {
			if (row.isUserDefined()) {
				if (!row.isComplete()) {
					valid = false;
					break;
				}
			}
		}

		return valid;
	}

	/**
	 * Compares every row, standard and user-defined alike, with all others and fails at the first
	 * shared name or display name; for example two rows both shown as "DO" make it return false.
	 */
	private boolean validateUserDefinedNameUniqueness() {
		boolean uniquenessMaintained = true;
		List<AddConstituentTableRowItem> rows = _addConstituentPanel.getTableRows();

		for (AddConstituentTableRowItem row : rows) {
			if (!isUniqueNameInRow(row, rows)) {
				uniquenessMaintained = false;
				break;
			}
		}

		return uniquenessMaintained;
	}

	/**
	 * Reports only user-defined rows, one line per row whose name or display name clashes with
	 * another row.
	 */
	private String getNamesNotUniqueErrorMessage() {
		List<AddConstituentTableRowItem> rows = _addConstituentPanel.getTableRows();
		StringBuilder stringBuilder = new StringBuilder();

		for (AddConstituentTableRowItem row : rows) {
			if (row.isUserDefined()) {
				if (!"".equals(getUniqueErrorMsg(row, rows))) {
					stringBuilder.append(getUniqueErrorMsg(row, rows));
					stringBuilder.append(System.lineSeparator());
				}
			}

		}
		return stringBuilder.toString();
	}

	/**
	 * The row is removed from a copy of the list so it is never compared with itself. Later
	 * clashes overwrite earlier ones: with A (name X, display D1), B (name Y, display D1) and C
	 * (name X, display D2), B sets the display-name message and C then replaces it with the name
	 * message for X.
	 */
	private String getUniqueErrorMsg(AddConstituentTableRowItem row, List<AddConstituentTableRowItem> rows) {
		List<AddConstituentTableRowItem> otherRows = new ArrayList<>();
		otherRows.addAll(rows);
		otherRows.remove(row);

		String uniqueErrorMsg = "";

		for (AddConstituentTableRowItem otherRow : otherRows) {
			if (row.getConstituent().getName().equals(otherRow.getConstituent().getName())) {
				uniqueErrorMsg = "User defined variable does not have a unique constituent name: " + row.getConstituent().getName();
			} else if (row.getConstituent().getDisplayName().equals(otherRow.getConstituent().getDisplayName())) {
				uniqueErrorMsg = "User defined variable does not have a unique display name: " + row.getConstituent().getDisplayName();
			}
		}

		return uniqueErrorMsg;
	}


	/**
	 * Same comparison as getUniqueErrorMsg, but name and display name are tested together and the
	 * loop stops at the first clash.
	 */
	private boolean isUniqueNameInRow(AddConstituentTableRowItem row, List<AddConstituentTableRowItem> rows) {
        boolean isUniqueName = true;
        List<AddConstituentTableRowItem> otherRows = new ArrayList<>();
        otherRows.addAll(rows);
        otherRows.remove(row);

        for (AddConstituentTableRowItem otherRow : otherRows) {
			if (row.getConstituent().getName().equals(otherRow.getConstituent().getName())
					|| row.getConstituent().getDisplayName().equals(otherRow.getConstituent().getDisplayName())) {
				isUniqueName = false;
				break;
			}
		}

		return isUniqueName;
	}

	/** Saves the validated rows and hides the dialog; with invalid rows it stays open. */
	private void save() {
		// Pushes a cell that is still being edited into its row item, so validation and saving see
		// the typed value.
		_addConstituentPanel.commitEdits();

		if (!validateUserDefinedRows()) {
			String title = WqI18n.create("ObsData.AddConstituent.Table.Error").getText();

			JOptionPane.showMessageDialog(_addConstituentPanel, getUserDefinedRowErrors(), title, JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Runs only after every user-defined row is complete, so one attempt shows at most one
		// error dialog.
		if (!validateUserDefinedNameUniqueness()) {
			String title = WqI18n.create("ObsData.AddConstituent.Table.Error").getText();

			JOptionPane.showMessageDialog(_addConstituentPanel, getNamesNotUniqueErrorMessage(), title, JOptionPane.ERROR_MESSAGE);
			return;
		}

		saveForm();
		_canceled = false;
		this.setVisible(false);
	}

	/**
	 * Prompts only when there are changes and the dialog is still showing. "Yes" saves, "No" marks
	 * the dialog canceled. The dialog is hidden, unless "Yes" finds rows that are not valid.
	 */
	final void editorClosing() {
		if (isModified() && isVisible()) {
			int rslt = JOptionPane.showConfirmDialog(this,
					WqI18n.create("Geo.Editors.Msg.DataChanged").getText(),
					WqI18n.create("Geo.Editors.Msg.DataChanged.Title").getText(),
					JOptionPane.YES_NO_OPTION);
			if (rslt == JOptionPane.YES_OPTION) {
				save();
				// Returning skips the hide below: save hides the dialog itself when valid and
				// leaves it open otherwise.
				return;
			} else {
				_canceled = true;
			}
		} else {
			_canceled = true;
		}
		this.setVisible(false);
	}

	public boolean isCanceled() {
		return _canceled;
	}

	/**
	 * The same list of checked variables is applied to each target station; because
	 * getNewlyAddedConstituents adds clones, stations do not receive the same instances.
	 */
	private void saveForm(){
		List<AddConstituentTableRowItem> rows = _addConstituentPanel.getTableRows();
		List<ObsVariable> variablesToAdd = createVariablesFromRows(rows);

		if(_addConstituentPanel.isAllStationsChecked()){
			for(ObsStationDataSource sourceToAddTo : _allStationDataSources){
				updateStationVariables(sourceToAddTo, variablesToAdd);
			}
		}else{
			updateStationVariables(this._selectedStationDataSource, variablesToAdd);
		}

		// Replaces the station set's list with every user-defined row, checked or not, so an
		// unchecked user variable is still offered the next time the panel is filled, while a
		// removed row disappears.
		addAllUserDefinedRowsToStationSet(rows);
	}

	private void addAllUserDefinedRowsToStationSet(List<AddConstituentTableRowItem> tableRowItems) {
		List<WQObsUserVariable> userVariablesToAdd = new ArrayList<>();

		for (AddConstituentTableRowItem tableRowItem : tableRowItems) {
			Constituent constituent = tableRowItem.getConstituent();
			// User rows are recognised by the library name "User Defined", the label fillTable
			// gives them.
			if ("User Defined".equals(constituent.getLibraryName())) {
				userVariablesToAdd.add(new WQObsUserVariable(constituent.getName(), constituent.getDisplayName(), constituent.getUnit()));
			}
		}
		_manager.getObsStationSet().setUserDefinedVariables(userVariablesToAdd);
	}

	/**
	 * Three passes keyed on display name: update user variables that are kept, add clones of new
	 * ones, remove those no longer checked. For example, a station with {A, B} and checked {B, C}
	 * keeps B (updated if it is a user variable), gains C and loses A.
	 */
	private void updateStationVariables(ObsStationDataSource sourceToAddTo, List<ObsVariable> variablesToAdd) {
		List<ObsVariable> oldConstituents = sourceToAddTo.getStation().getVariables();

		updateStationVarsThatStayedSelected(oldConstituents, variablesToAdd);

		List<ObsVariable> variablesToAddToStation = getNewlyAddedConstituents(oldConstituents, variablesToAdd);
		for(ObsVariable newVar : variablesToAddToStation){
			sourceToAddTo.getStation().addVariable(newVar);
		}
		
		List<ObsVariable> variablesToRemoveFromStation = getOriginalConstituentsToRemove(oldConstituents, variablesToAdd);
		for(ObsVariable oldVar : variablesToRemoveFromStation){
			sourceToAddTo.getStation().removeVariable(oldVar);
		}
	}

	/**
	 * Because the match is by display name, renaming a user variable's display name counts as
	 * removing the old variable and adding a new one, not as an update.
	 */
	private void updateStationVarsThatStayedSelected(List<ObsVariable> oldConstituents, List<ObsVariable> variablesToAdd) {
		// Only user defined variables are updated, since their Constituent Name or Unit may have changed.
		for (ObsVariable selectedVar : variablesToAdd) {
			ObsVariable var = selectedVar;
			if(var instanceof WQObsUserVariable){
				for(ObsVariable oldCon : oldConstituents){
					if(oldCon.getDisplayName().equals(var.getDisplayName())){
						if(oldCon instanceof WQObsUserVariable){
							WQObsUserVariable oldVarUserDef = (WQObsUserVariable)oldCon;
							oldVarUserDef.setConstituentName(((WQObsUserVariable) var).getConstituentName());
							oldVarUserDef.setUnits(var.getUnits());
						}
					}
				}
			}
		}
	}

	private List<ObsVariable> getNewlyAddedConstituents(List<ObsVariable> oldConstituents, List<ObsVariable> variablesToAdd) {
		// variables are matched to the station's existing ones by display name
		List<ObsVariable> newVarList = new ArrayList<>();
		for (ObsVariable selectedVar : variablesToAdd) {
			boolean newlyAdded = true;
			for(ObsVariable oldCon : oldConstituents){
				if(oldCon.getDisplayName().equals(selectedVar.getDisplayName())){
					newlyAdded = false;
					break;
				}
			}
			if(newlyAdded) {
				// A variable of a type cloneObsVariable does not handle comes back null and is not
				// added.
				ObsVariable var = cloneObsVariable(selectedVar);
				if(var != null){
					newVarList.add(var);
				}
			}
		}

		return newVarList;
	}

	/**
	 * Builds a new instance from the identifying fields of the two known variable types and
	 * returns null for any other type.
	 */
	private ObsVariable cloneObsVariable(ObsVariable obsVar) {
		ObsVariable returnVar = null;

		if(obsVar instanceof WQObsConstituentVariable){
			returnVar = new WQObsConstituentVariable(((WQObsConstituentVariable)obsVar).getConstituentId(), obsVar.getDisplayName());
		}else if(obsVar instanceof WQObsUserVariable){
			returnVar = new WQObsUserVariable(((WQObsUserVariable)obsVar).getConstituentName(), obsVar.getDisplayName(), obsVar.getUnits());
		}
		
		return returnVar;
	}

	/**
	 * An old variable stays only if some checked variable has the same display name; with nothing
	 * checked, every variable is removed.
	 */
	private List<ObsVariable> getOriginalConstituentsToRemove(List<ObsVariable> oldConstituents, List<ObsVariable> variablesToAdd) {
		List<ObsVariable> varsToRemove = new ArrayList<>();
		
		for(ObsVariable oldCon : oldConstituents){
			boolean shouldRemove = true;
			for(ObsVariable selectedVar : variablesToAdd){
				if(selectedVar.getDisplayName().equals(oldCon.getDisplayName())){
					shouldRemove = false;
					break;
				}
			}
			if(shouldRemove){
				varsToRemove.add(oldCon);
			}
		}
		
		return varsToRemove;
	}

	/**
	 * Unchecked rows are skipped; user rows become user variables carrying name, display name and
	 * unit, and every other row becomes a constituent variable keyed by its id.
	 */
	private List<ObsVariable> createVariablesFromRows(List<AddConstituentTableRowItem> rows){
		List<ObsVariable> resultVariables = new ArrayList<>();
		
		for(AddConstituentTableRowItem row : rows){
			if(row.getSelected()){
				Constituent con = row.getConstituent();

				if ("User Defined".equals(con.getLibraryName())) {
					resultVariables.add(new WQObsUserVariable(con.getName(), con.getDisplayName(), con.getUnit()));
				} else {
					resultVariables.add(new WQObsConstituentVariable(con.getId(), con.getDisplayName()));
				}
			}
		}
		
		return resultVariables;
	}

}
