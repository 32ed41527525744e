/*
 * Builds the wizard step where a script-driven Monte Carlo input variable is written. Three
 * read-only fields show the variable's name, parameter and location. A tabbed pane holds the
 * initialization, main and cleanup script editors at tab indices 0, 1 and 2. fillPanel or
 * fillEditPanel loads each editor's tree and starting script and must run before setVariableName,
 * setVariableLocation or setVariableType, because those setters both update a field and rewrite
 * the matching quoted assignment in every loaded script. getInputVariable then reads the fields
 * and the three scripts back into one new script variable.
 */
package hec.rss.plugins.montecarlo.client;

import hec.gui.WizardPanel;
import hec.rss.model.RssAlt;
import hec.rss.plugins.montecarlo.model.MCInputScriptVariable;
import hec.rss.plugins.montecarlo.model.MCInputVariableImpl;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import mil.army.usace.hec.script.gui.AbstractScriptBuilderPanel.DraggableTree;

import rma.swing.RmaInsets;
import rma.swing.RmaJLabel;
import rma.swing.RmaJTextField;

/**
 *sets up the ScriptVariable wizard GUI
 */
public class MCScriptWizardPanel extends WizardPanel {

	/** panel name */
	public static final String PANEL_NAME = "Script Writer Panel";
	
	/** tabbedPane */
	private JTabbedPane _tabbedPane;
	
	/** initialization script panel*/
	private MCVariableScriptBuilderPanel _initScriptPanel;
	
	/** main script panel*/
	private MCVariableScriptBuilderPanel _mainScriptPanel;
	
	/** cleanup script panel*/
	private MCVariableScriptBuilderPanel _cleanupScriptPanel;
	
	/** variable name field */
	private RmaJTextField _variableParameterField;
	
	/** variable location field */
	private RmaJTextField _variableLocationField;
	
	/** variable description field */
	private RmaJTextField _variableTypeField;
	
	/** parameter id */
	private int _paramId;
	
	/** wizard dialog */
	private MCVariableWizardDialog _parent;
	
	/**
	 * constructor
	 * @param parent
	 */
	public MCScriptWizardPanel(MCVariableWizardDialog parent){
		_parent= parent;
		buildControls();
	}
	
	/**
	 * builds panel controls
	 */
	private void buildControls(){
		// The panel has two rows: row 0 holds the label and field grid with no extra weight, and
		// row 1 holds the script tabs with weight 1 in both directions, so resizing grows only the
		// editors.
		setLayout(new GridBagLayout());
		JPanel nameTypePanel=new JPanel(new GridBagLayout());

		GridBagConstraints listConst=new GridBagConstraints();
		listConst.gridx=0;
		listConst.gridy=0;
		listConst.weightx=0.;
		listConst.weighty=0.;
		listConst.anchor=GridBagConstraints.NORTHWEST;
		listConst.fill=GridBagConstraints.BOTH;
		listConst.insets=RmaInsets.INSETS5505;
		add(nameTypePanel,listConst);


		RmaJLabel variableLabel= new RmaJLabel("Script Variable:");		
		// Keeps the label's own font family and size and only switches it to bold.
		variableLabel.setFont(new Font(variableLabel.getFont().getName(), Font.BOLD, variableLabel.getFont().getSize()));
		
		GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = 0;
		c1.gridy = 0;
		c1.insets = new Insets(5, 5, 0, 0);
		c1.fill = GridBagConstraints.NONE;
		c1.anchor =GridBagConstraints.NORTHWEST;
		nameTypePanel.add(variableLabel, c1);

		RmaJLabel nameLabel= new RmaJLabel("Script Name:");
		
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridx = 0;
		c2.gridy = 1;
		c2.insets = new Insets(5, 5, 0, 0);
		c2.fill = GridBagConstraints.NONE;
		c2.anchor =GridBagConstraints.NORTHWEST;
		nameTypePanel.add(nameLabel, c2);

		// Shown beside the "Script Name:" label; its text feeds the scripts' name assignment and,
		// after its first colon, the variable's description in getInputVariable.
		_variableTypeField= new RmaJTextField();
		
		GridBagConstraints c1a = new GridBagConstraints();
		c1a.gridx = 1;
		c1a.gridy = 1;
		c1a.weightx = 1.0;
		c1a.insets = new Insets(5, 5, 0, 5);
		c1a.fill = GridBagConstraints.HORIZONTAL;
		c1a.anchor =GridBagConstraints.NORTHWEST;
		nameTypePanel.add(_variableTypeField,c1a);

		// Read-only, like the other two fields; their text changes only through the setter
		// methods.
		_variableTypeField.setEnabled(false);
		
		RmaJLabel locationLabel= new RmaJLabel("Location:");

		GridBagConstraints c3 = new GridBagConstraints();
		c3.gridx = 0;
		// Location goes on row 3, below the parameter row 2 added later, because GridBagLayout
		// places by gridy and not by add order.
		c3.gridy = 3;
		c3.insets = new Insets(5, 5, 0, 0);
		c3.fill = GridBagConstraints.NONE;
		c3.anchor =GridBagConstraints.NORTHWEST;
		nameTypePanel.add(locationLabel, c3);
		
		_variableLocationField= new RmaJTextField();

		GridBagConstraints c2a = new GridBagConstraints();
		c2a.gridx = 1;
		c2a.gridy = 3;
		c2a.weightx = 1.0;
		c2a.insets = new Insets(5, 5, 0, 5);
		c2a.fill = GridBagConstraints.HORIZONTAL;
		c2a.anchor =GridBagConstraints.NORTHWEST;
		nameTypePanel.add(_variableLocationField,c2a);
		
		_variableLocationField.setEnabled(false);
		
		RmaJLabel parameterLabel= new RmaJLabel("Parameter:");
		GridBagConstraints c4 = new GridBagConstraints();
		c4.gridx = 0;
		c4.gridy = 2;
		c4.insets = new Insets(5, 5, 0, 0);
		c4.fill = GridBagConstraints.NONE;
		c4.anchor =GridBagConstraints.NORTHWEST;
		nameTypePanel.add(parameterLabel, c4);

		_variableParameterField= new RmaJTextField();

		GridBagConstraints c4a = new GridBagConstraints();
		c4a.gridx = 1;
		c4a.gridy = 2;
		c4a.weightx = 1.0;
		c4a.insets = new Insets(5, 5, 0, 5);
		c4a.fill = GridBagConstraints.HORIZONTAL;
		c4a.anchor =GridBagConstraints.NORTHWEST;
		nameTypePanel.add(_variableParameterField,c4a);
		
		_variableParameterField.setEnabled(false);

		_tabbedPane=new JTabbedPane();
		
		GridBagConstraints outputPanelConst=new GridBagConstraints();
		outputPanelConst.gridx=0;
		outputPanelConst.gridy=1;
		outputPanelConst.weightx=1.;
		outputPanelConst.weighty=1.;
		outputPanelConst.anchor=GridBagConstraints.NORTHWEST;
		outputPanelConst.fill=GridBagConstraints.BOTH;
		outputPanelConst.insets=RmaInsets.INSETS5505;
		add(_tabbedPane,outputPanelConst);
		
		// Tabs are added in init, main, cleanup order; fillPanel, fillEditPanel and
		// variable.getScript(i) all rely on these indices.
		_initScriptPanel =new MCVariableScriptBuilderPanel();
		_tabbedPane.addTab("Initialization", _initScriptPanel);
	
		_mainScriptPanel =new MCVariableScriptBuilderPanel();
		_tabbedPane.addTab("Main", _mainScriptPanel);

		_cleanupScriptPanel =new MCVariableScriptBuilderPanel();
		_tabbedPane.addTab("CleanUp", _cleanupScriptPanel);
	}
	
	/**
	 * cut selected text for current tab
	 */
	public void cutText() {
		// Acts on whichever script tab is showing; the cast holds because every tab added in
		// buildControls is an MCVariableScriptBuilderPanel.
		MCVariableScriptBuilderPanel tempPanel=(MCVariableScriptBuilderPanel)_tabbedPane.getSelectedComponent();
		tempPanel.cut();
	}
	
	/**
	 * copy selected text for current tab
	 */
	public void copyText() {
		MCVariableScriptBuilderPanel tempPanel=(MCVariableScriptBuilderPanel)_tabbedPane.getSelectedComponent();
		tempPanel.copy();
	}
	
	/**
	 * paste text for current tab
	 */
	public void pasteText() {
		MCVariableScriptBuilderPanel tempPanel=(MCVariableScriptBuilderPanel)_tabbedPane.getSelectedComponent();
		tempPanel.paste();
	}
	
	/**
	 * set up the gui for the New wizard step.
	 * @param alt
	 */
	public void fillPanel(RssAlt alt) {
		// Single empty root, used to blank a tree when there is no alternative.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		
		for (int i = 0; i < _tabbedPane.getComponentCount(); i++) {
			
			// With no alternative, the first pass resets tab 0's tree to the empty root and
			// returns, so no script is loaded and the selected tab is not changed.
			if(alt == null) {
				DraggableTree tempScriptTree = 
					((MCVariableScriptBuilderPanel)_tabbedPane.getComponentAt(i)).getTree();
			
				DefaultTreeModel model = (DefaultTreeModel) tempScriptTree.getModel();
				
				model.setRoot(root);
				return;
			}
			
			((MCVariableScriptBuilderPanel)_tabbedPane.getComponentAt(i)).setNetwork(alt.getSystem());
			((MCVariableScriptBuilderPanel)_tabbedPane.getComponentAt(i)).
				loadTree("hec/rss/plugins/montecarlo/client/MCScriptTree.xml");
			
			// Index 0 gets the initialization template, 1 the main template and any other index
			// the cleanup template; each template holds empty name, location and parameter
			// assignments for the setters to fill.
			if(i == 0) {
				((MCVariableScriptBuilderPanel)_tabbedPane.getComponent(i)).setScriptText(getInitInitialText());
			}
			else if(i == 1) {
				((MCVariableScriptBuilderPanel)_tabbedPane.getComponent(i)).setScriptText(getMainInitialText());
			}
			else {
				((MCVariableScriptBuilderPanel)_tabbedPane.getComponent(i)).setScriptText(getCleanupInitialText());
			}
		}
		
		// Shows the Main tab after loading.
		_tabbedPane.setSelectedIndex(1);
	}
	
	/**
	 * set up the gui for the edit wizard step.
	 * @param alt
	 * @param variable
	 */
	public void fillEditPanel(RssAlt alt, MCInputScriptVariable variable) {
		
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		
		for (int i = 0; i < _tabbedPane.getComponentCount(); i++) {
			
			if(alt == null) {
				DraggableTree tempScriptTree = 
					((MCVariableScriptBuilderPanel)_tabbedPane.getComponentAt(i)).getTree();
			
				DefaultTreeModel model = (DefaultTreeModel) tempScriptTree.getModel();
				
				model.setRoot(root);
				return;
			}

			((MCVariableScriptBuilderPanel)_tabbedPane.getComponentAt(i)).setNetwork(alt.getSystem());

			// Only tab 0 reads the tree XML; each later tab is given the tree returned by the tab
			// before it, so the file is loaded once per fill.
			if(i > 0) {
				DraggableTree tempTree = 
					((MCVariableScriptBuilderPanel)_tabbedPane.getComponentAt(i - 1)).getTree();
				
				((MCVariableScriptBuilderPanel)_tabbedPane.getComponentAt(i)).setTree(tempTree);
			}
			else {
				((MCVariableScriptBuilderPanel)_tabbedPane.getComponentAt(i)).
					loadTree("hec/rss/plugins/montecarlo/client/MCScriptTree.xml");
			}
			
			((MCVariableScriptBuilderPanel)_tabbedPane.getComponent(i)).setScriptText(variable.getScript(i));
		}
		
		// Runs after the scripts are loaded, so each setter rewrites the loaded scripts'
		// assignments: parameter goes to the parameter field, location to the location field, and
		// description to the name field.
		this.setVariableName(variable.getParameter());
		this.setVariableLocation(variable.getLocation());
		this.setVariableType(variable.getDescription());
		
		_tabbedPane.setSelectedIndex(1);
	}

	/**
	 * replaces the quoted value after "text = " in every script tab with parText.
	 */
	private void replaceStringInScript(String text, String parText) {
		String pieceString;
		String componentString;
		int startPos, endPos;
		
		for(int i = 0; i < _tabbedPane.getComponentCount(); i++) {
			componentString = ((MCVariableScriptBuilderPanel)_tabbedPane.getComponent(i)).getScriptText();
			
			// Skips past `text = "`: the 3 characters of " = " plus the opening quote give the +4,
			// so for `name = "abc"` found at p the value starts at p + 8. Each script must contain
			// this assignment, and only its first occurrence is used.
			startPos = componentString.indexOf(text + " = ") + text.length() + 4;
			
			pieceString = componentString.substring(startPos, componentString.length());
			
			// Length of the text before the next quote, which is the closing quote's offset inside
			// pieceString; adding startPos makes it absolute, so for the value abc, endPos =
			// startPos + 3.
			endPos = pieceString.substring(0, pieceString.indexOf("\"")).length();
			
			endPos +=  startPos;
			
			componentString = ((MCVariableScriptBuilderPanel)_tabbedPane.getComponent(i)).getScriptText();
			
			// Keeps both quotes and everything outside them, so `name = "abc"` becomes `name =
			// "X"` when parText is X.
			pieceString = 
				componentString.substring(0, startPos) + parText + componentString.substring(endPos ,componentString.length());
			
			((MCVariableScriptBuilderPanel)_tabbedPane.getComponent(i)).setScriptText(pieceString);
		}
		
	}
	
	/**
	 * Main-tab template: runScript receives the sampled uniform value and returns scriptVal, which
	 * starts out equal to randomVal.
	 */
	private String getMainInitialText() {
		String initTxt = 
			"# runScript() script is the entry point that is called during the compute\n" +
			"#\n" +
			"# randomValue is the standard uniform number sampled in the PriroVan compute\n\n" +
			"def runScript(randomVal, mcData) :\n" +
			"\t\n" +
			"\t#name, location and parameter\n" +
			"\tname = \"\"\n" +
			"\tlocation = \"\"\n" +
			"\tparameter = \"\"\n" +
			"\t\n" +
			"\t#add your code here\n" +
			"\t\n" +
			"\t\n" +
			"\t\n" +
			"\t#change the scriptVal to the desired output\n" +
			"\tscriptVal = randomVal\n" +
			"\t\n" +
			"\t#return the operation value\n" +
			"\treturn scriptVal\n";
		
		return initTxt;
	}
	
	/**
	 * The initialization and cleanup templates take only mcData and return nothing; like the main
	 * template, they hold the three empty assignments that replaceStringInScript rewrites.
	 */
	private String getInitInitialText() {
		String initTxt = 
			"# runScript() script is performed prior to sampling in the MC compute\n" +
			"#\n\n" +
			"def runScript(mcData) :\n" +
			"\t\n" +
			"\t#name, location and parameter\n" +
			"\tname = \"\"\n" +
			"\tlocation = \"\"\n" +
			"\tparameter = \"\"\n" +
			"\t\n" +
			"\t#add your code here\n" +
			"\t\n";
		
		return initTxt;
	}
	
	/**
	 * Differs from the initialization template only in its heading comment and in having no blank
	 * line after it.
	 */
	private String getCleanupInitialText() {
		String initTxt = 
			"# runScript() script is performed after the all of the sampling in the MC compute\n" +
			"#\n" +
			"def runScript(mcData) :\n" +
			"\t\n" +
			"\t#name, location and parameter\n" +
			"\tname = \"\"\n" +
			"\tlocation = \"\"\n" +
			"\tparameter = \"\"\n" +
			"\t\n" +
			"\t#add your code here\n" +
			"\t\n";
		
		return initTxt;
	}
	
	/**
	 * test for error in panel specific parts of the wizard dialog.
	 * @return boolean
	 */
	public boolean isValidPanel() {
		// No checks are made, so this step always counts as valid.
		return true;
	}

	/**
	 * get this panel class specific name.
	 * @return String
	 */
	public String getPanelName() {
		return PANEL_NAME;
	}
	
	/**
	 * set the variable name field.
	 * @param selNames
	 */
	public void setVariableNames(List<String> selNames) {
		// Exactly one name shows that name; zero or several names show "Multiple Variables".
		// Unlike setVariableName, this leaves the scripts untouched.
		if (selNames.size() == 1) {
			_variableParameterField.setText(selNames.get(0));
		} else {
			_variableParameterField.setText("Multiple Variables");
		}
	}

	/**
	 * set the variable location field.
	 * @param location
	 */
	public void setVariableLocation(String location) {
		// Rewrites the scripts before updating the field, so scripts must already be loaded by
		// fillPanel or fillEditPanel.
		replaceStringInScript("location", location);
		_variableLocationField.setText(location);
	}
	
	/**
	 * set the variable type field.
	 * @param variableType
	 */
	public void setVariableType(String variableType) {
		// The "Script Name" field and the scripts' name assignment both take this value.
		replaceStringInScript("name", variableType);
		_variableTypeField.setText(variableType);
	}
	
	/**
	 * set the variable parameter field.
	 * @param variableName
	 */
	public void setVariableName(String variableName) {
		// The parameter field is paired with the scripts' parameter assignment.
		replaceStringInScript("parameter", variableName);
		_variableParameterField.setText(variableName);
	}
	
	/**
	 * get the variable parameter field text.
	 * @return String
	 */
	public String getVariableName() {
		return _variableParameterField.getText();
	}

	/**
	 * get the variables for the current object.
	 * @param alt
	 * @return MCInputVariableImpl[]
	 */
	public MCInputVariableImpl[] getInputVariable(RssAlt alt) {
		// Builds exactly one variable; the array is typed as the script subclass but returned as
		// MCInputVariableImpl[].
		MCInputScriptVariable[] pos=new MCInputScriptVariable[1];
		pos[0]=new MCInputScriptVariable(_variableLocationField.getText(), _variableParameterField.getText(), _paramId, alt);
		
		// The description is the type field's text after its first colon, so "Script:Flow" gives
		// "Flow"; with no colon, indexOf is -1 and the whole text is kept.
		pos[0].setDescription(_variableTypeField.getText().substring(_variableTypeField.getText().indexOf(":") + 1, 
			_variableTypeField.getText().length()));
		
		String dataSetPath = alt.getDataSetPath();

		// The file name is whatever follows the last / or \, so both separator styles work; for
		// C:\runs\alt.xml it is alt.xml.
		String saveFileName = dataSetPath.substring(Math.max(dataSetPath.lastIndexOf("/"), dataSetPath.lastIndexOf("\\"))+1);

		// Cuts at the first occurrence of the file name, so the example yields C:\runs\ with its
		// trailing separator.
		String path = dataSetPath.substring(0,dataSetPath.indexOf(saveFileName));
			
		pos[0].setSavePath(path);
			
		// Scripts are read straight from the editors, so the text is saved exactly as it appears
		// in each tab.
		pos[0].setInitScript(_initScriptPanel.getScriptText());
		pos[0].setMainScript(_mainScriptPanel.getScriptText());
		pos[0].setCleanupScript(_cleanupScriptPanel.getScriptText());
		
		return pos;
	}

	/**
	 * @return the variable location field
	 */
	public Object getVariableLocation() {
		// Declared as Object, but the value returned is the field's String text.
		return _variableLocationField.getText();
	}

	/**
	 * @return the variable description field
	 */
	public Object getVariableDescription() {
		return _variableTypeField.getText();
	}
}
