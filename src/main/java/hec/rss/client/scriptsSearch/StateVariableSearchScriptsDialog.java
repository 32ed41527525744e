/*
 * Specializes the script find dialog for state variables. It adds a titled "Find In" group with
 * Init, Main and Cleanup check boxes to the left panel, and reports searches as
 * StateVariableScriptSearchOptions carrying those three choices. Both overrides plug into the base
 * class flow: one runs while the controls are built, the other on each Find press, so no other
 * wiring is needed.
 */
package hec.rss.client.scriptsSearch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;

public class StateVariableSearchScriptsDialog  extends SearchScriptDialog {
	private RmaJCheckBox _initScriptCheck;
	private RmaJCheckBox _mainScriptCheck;
	private RmaJCheckBox _cleanupScriptCheck;

	public StateVariableSearchScriptsDialog(Window parentFrame) {
		// The base constructor calls addOptionalPanel before returning, so the three check boxes
		// are assigned during super. The fields must have no initializers, because Java would run
		// them after super returns and overwrite the boxes.
		super(parentFrame);
	}
	@Override
	protected void addOptionalPanel() {
		JPanel panel = new JPanel( new GridBagLayout() );
		panel.setBorder(BorderFactory.createTitledBorder("Find In"));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx   = 0.0;
        constraints.weighty   = 0.0;
        constraints.anchor    = GridBagConstraints.NORTHWEST;
        constraints.fill      = GridBagConstraints.NONE;
        constraints.insets    = RmaInsets.INSETS5505;
        // Added to the base left panel at the point where buildLeftPanel calls this hook, between
        // the search text row and Match Case.
        super._leftPanel.add( panel, constraints );
        
		 // All three start checked, so by default a search covers every script kind.
		 _initScriptCheck = new RmaJCheckBox( "Init Scripts", true );
		 constraints.gridx = GridBagConstraints.RELATIVE;
	     constraints.gridy = GridBagConstraints.RELATIVE;
	     constraints.gridwidth = GridBagConstraints.REMAINDER;
	     constraints.weightx   = 0.0;
	     constraints.weighty   = 0.0;
	     constraints.anchor    = GridBagConstraints.NORTHWEST;
	     constraints.fill      = GridBagConstraints.NONE;
	     constraints.insets    = RmaInsets.INSETS5505;
	     panel.add( _initScriptCheck, constraints );
		 
		 
		 _mainScriptCheck = new RmaJCheckBox( "Main Scripts", true );
		 constraints.gridx = GridBagConstraints.RELATIVE;
	     constraints.gridy = GridBagConstraints.RELATIVE;
	     constraints.gridwidth = GridBagConstraints.REMAINDER;
	     constraints.weightx   = 0.0;
	     constraints.weighty   = 0.0;
	     constraints.anchor    = GridBagConstraints.NORTHWEST;
	     constraints.fill      = GridBagConstraints.NONE;
	     constraints.insets    = RmaInsets.INSETS5505;
	     panel.add( _mainScriptCheck, constraints );
		 
		 _cleanupScriptCheck = new RmaJCheckBox( "Cleanup Scripts", true);
		 constraints.gridx = GridBagConstraints.RELATIVE;
	     constraints.gridy = GridBagConstraints.RELATIVE;
	     constraints.gridwidth = GridBagConstraints.REMAINDER;
	     constraints.weightx   = 0.0;
	     constraints.weighty   = 0.0;
	     constraints.anchor    = GridBagConstraints.NORTHWEST;
	     constraints.fill      = GridBagConstraints.NONE;
	     constraints.insets    = RmaInsets.INSETS5505;
	     panel.add( _cleanupScriptCheck, constraints );
	}
	@Override
	protected ScriptSearchOptions createSearchOptions() {
		String searchText = getSearchText();
		boolean matchCase = shouldMatchCase();
		// The check box states are read when Find is pressed, e.g. unchecking Cleanup gives
		// options with getSearchCleanup false. Listeners receive the result as a
		// ScriptSearchOptions and must cast it to read the three flags.
		return new StateVariableScriptSearchOptions(searchText, matchCase,_initScriptCheck.isSelected(), _mainScriptCheck.isSelected(),_cleanupScriptCheck.isSelected() );
	}

}
