/*
 * Edits the flow contingency of the downstream rule currently selected in the parent RulePanel.
 * The contingency is either a constant percentage from 0 to 100 or a table of contingency percent
 * against cumulative local flow. fillForm copies the rule's type, constant and paired values into
 * the controls, and the radio buttons decide which of the decimal field and the table can be
 * edited. OK runs saveForm, which writes the type, constant and table values back to the rule,
 * then hides and disposes the dialog with _cancelled false. Unless OK runs, isCancelled stays
 * true.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.rss.model.DownstreamCntrlOpRule;
import hec.rss.model.DownstreamOpRule;
import hec.rss.model.OpRule;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.util.RMAIO;

/**
 * Dialog to input/edit the flow contingency for a downstream operation rule.
 * 
 */
public class FlowContingencyDialog extends RmaJDialog {
	/**
	 * Type codes exchanged with the rule; setContingencyType treats any value other than
	 * FUNCTION's as constant.
	 */
	public static int CONTINGENCY_TYPE_CONSTANT = 0;
	public static int CONTINGENCY_TYPE_FUNCTION = 1;

	/**
	 * Starts true, and only cmdOKAction clears it, so callers see cancelled unless OK was pressed.
	 */
	boolean _cancelled = true;
	boolean _checkDefaultData = false;
	FlowContingencyDialog _FlowContingencyDialog = null;
	// GUI Components
	private RmaJDecimalField _contingencyPercentage;
	private RmaJRadioButton _constContingencyRadioButton;
	private RmaJRadioButton _contingencyFunctionRadioButton;
	RmaJTable _table;
	ButtonGroup _buttonGroup = new ButtonGroup();
	private RulePanel _parentPanel;
	private ButtonCmdPanel _cmdPanel;

	// Constructor
	/**
	 * Creates new FlowContingencyDialog.
	 */
	public FlowContingencyDialog(Dialog dialog, JPanel parentPanel, boolean isModal) {
		super(dialog, isModal);
		setTitle("Flow Contingency for Downstream Operation");
		buildComponents();
		// parentPanel must be a RulePanel, or this cast throws ClassCastException; buildComponents
		// runs first and does not use it.
		_parentPanel = (RulePanel) parentPanel;
	}

	// actions

	/**
	 * Creates the FlowContingencyDialog User Interface.
	 */
	void buildComponents() {
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// A single constraints object is reused for every cell, so each placement sets all of its
		// fields again.
		JPanel contigencyConstPanel = new JPanel(new GridBagLayout());
		_constContingencyRadioButton = new RmaJRadioButton("Constant Contingency percentage (%)");
		_constContingencyRadioButton.setMnemonic('C');
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.insets = new Insets(5, 5, 5, 5);
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		contigencyConstPanel.add(_constContingencyRadioButton, c);

		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.insets = new Insets(5, 5, 5, 10);
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		_contingencyPercentage = new RmaJDecimalField();
		// The constant is limited to the 0–100 percent range.
		_contingencyPercentage.setMaxValue(100);
		_contingencyPercentage.setMinValue(0);

		contigencyConstPanel.add(_contingencyPercentage, c);

		_contingencyFunctionRadioButton = new RmaJRadioButton("Contingency percentage as a function of Cumulative local Flow");
		_contingencyFunctionRadioButton.setMnemonic('p');
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.insets = new Insets(5, 5, 5, 5);
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		contigencyConstPanel.add(_contingencyFunctionRadioButton, c);

		// add the radio buttons to the button group
		_buttonGroup.add(_constContingencyRadioButton);
		_buttonGroup.add(_contingencyFunctionRadioButton);
		// setSelected fires no action event, so the editability of the field and table is set only
		// when a button is clicked, as setContingencyType does through doClick.
		_buttonGroup.setSelected(_constContingencyRadioButton.getModel(), true);
		
		// One listener serves both buttons, because radioSelectionChangedAction reads the current
		// selection itself.
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				radioSelectionChangedAction();
			}
		};
		
		_constContingencyRadioButton.addActionListener(actionListener);
		_contingencyFunctionRadioButton.addActionListener(actionListener);

		// These coordinates place cells in the content pane's own grid, not in the inner panel, so
		// gridy 0 is reused here.
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 2;
		c.insets = new Insets(5, 5, 5, 25);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(contigencyConstPanel, c);

		String[] columnNames = { "Cum. Local Flow (%S)", "Contingency %" };
		_table = new RmaJTable(this, columnNames);
		// Both columns are editable and receive double cell editors.
		PairedValuesTableModel tableModel = new PairedValuesTableModel(columnNames, new boolean[]{true, true});
		_table.setModel(tableModel);
		// The table starts with nine rows; setContingencyPV pads back to this count.
		_table.setNumRows(9);
		_table.setDoubleCellEditor(true);
		// Flow is shown with 2 decimals and the percent with 1.
		_table.setColumnPrecision(0, 2);
		_table.setColumnPrecision(1, 1);
		_table.setUnitsHeaderRenderer();

		// Column parameters follow the column order: flow first, then percent.
		int[] paramIds = new int[]{Parameter.PARAMID_FLOW, Parameter.PARAMID_PERCENT};
		_table.setColumnParameters(paramIds);
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 2;
		c.insets = new Insets(5, 50, 5, 35);
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		getContentPane().add(_table.getScrollPane(), c);

		// command panel with the OK and Cancel buttons
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		// setName changes the component's name, not the label shown on the button.
		_cmdPanel.getButton(ButtonCmdPanel.OK_BUTTON).setName("Compute");

		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		c.weightx = 0;
		c.weighty = 0;
		c.insets = new Insets(5, 5, 5, 15);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(_cmdPanel, c);

		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
			public void buttonCmdActionPerformed(ActionEvent e) {
				switch (e.getID()) {
				case ButtonCmdPanel.CANCEL_BUTTON:
					cmdCancelAction();
					break;
				case ButtonCmdPanel.OK_BUTTON:
					// saveForm runs before the close and returns true in every path, so OK always
					// closes the dialog.
					saveForm();
					cmdOKAction();
					break;
				}
			}
		});

		this.pack();
		// A fixed size set after pack replaces the packed size.
		this.setSize(500, 295);
		this.setLocationRelativeTo(this.getParent());
	}

	// =========================================================

	public boolean isCancelled() {
		return _cancelled;
	}

	/**
	 * Handles "OK" action for the FlowContingencyDialog.
	 */
	public void cmdOKAction() {
		_cancelled = false;
		setVisible(false);
		this.dispose();
	}

	/*
	 * Handles "Cancel" action for the FlowContingencyDialog
	 */
	public void cmdCancelAction() {
		_cancelled = true;
		this.setVisible(false);
		this.dispose();
	}

	// =========================================================

	/**
	 * Fills the FlowContingencyDialog form with data object values.
	 */
	public void fillForm() {

		// Read the data object into the GUI form
		OpRule rule = _parentPanel._currentRuleRef.getRule();
		// For a rule that is not a downstream rule, the controls keep their current values.
		if (rule.isDnstrmRule()) {

			DownstreamCntrlOpRule dnstrmRule = (DownstreamCntrlOpRule) rule;
			setContingencyType(dnstrmRule.getContingencyType());
			setContingencyConstant(dnstrmRule.getContingencyConstant());
			PairedValues pv = dnstrmRule.getContingencyPV();
			// A missing paired-values object is replaced by an empty one, so the table still
			// receives the rule's unit system and the flow and percent parameter ids.
			if (pv == null) {
				pv = new PairedValues();
			}
			pv.setUnitSystem(rule.getUnitSystem());
			setContingencyPV(pv);
		}

		// Filling the form does not count as a modification
		setModified(false);
	}

	final void radioSelectionChangedAction() {
		// Function mode enables the table and makes the field read-only; constant mode does the
		// opposite.
		if (_contingencyFunctionRadioButton.isSelected()) {
			_table.setEnabled(true);
			_contingencyPercentage.setEditable(false);
		}
		else {
			_contingencyPercentage.setEditable(true);
			_table.setEnabled(false);
		}
	}

	/**
	 * Gets the contingency constant
	 */
	public double getContingencyConstant() {
		// The field is read whichever type is selected, so saveForm stores the constant even in
		// function mode.
		return _contingencyPercentage.getValue();
	}

	/**
	 * Sets the contingency constant.
	 */
	public void setContingencyConstant(double d) {
		_contingencyPercentage.setValue(d);
	}

	/**
	 * Gets the contingency percentage as a function of flow from the table.
	 */
	public PairedValues getContingencyPV() {
		// Clones the rule's paired values to keep its settings, clears their pairs, then refills
		// them from the table rows. Returns null for a rule that is not a downstream rule.
		// saveForm does not use this method; it fills a new PairedValues through the table model
		// instead.
		OpRule rule = _parentPanel._currentRuleRef.getRule();
		if (rule.isDnstrmRule()) {
			DownstreamCntrlOpRule doRule = (DownstreamCntrlOpRule) rule;
			PairedValues curContingencyPV = (PairedValues) ((DownstreamOpRule) doRule).getContingencyPV().clone();
			curContingencyPV.clearValues();
			// Committing first makes a cell that is still being edited part of the rows read
			// below.
			_table.commitEdit(true);
			Vector cells = _table.getCells();
			for (int i = 0; i < cells.size(); i++) {
				// Null rows and rows with fewer than two cells are skipped.
				if (cells.elementAt(i) != null) {
					if (((Vector) cells.elementAt(i)).size() >= 2) {
						Object o1 = ((Vector) cells.elementAt(i)).elementAt(0);
						Object o2 = ((Vector) cells.elementAt(i)).elementAt(1);
						double flow = RMAIO.parseDouble(o1);
						double contingencyPct = RMAIO.parseDouble(o2);
						// A row is skipped only when both cells parse to NEGATIVE_INFINITY; a row
						// with one parsed cell is still added, carrying NEGATIVE_INFINITY for the
						// other.
						if (flow != Double.NEGATIVE_INFINITY || contingencyPct != Double.NEGATIVE_INFINITY) {
							curContingencyPV.addPair(flow, contingencyPct);
						}
					}
				}
			}
			return curContingencyPV;
		}
		return null;
	}

	/**
	 * Sets the contingency percentage as a function of flow.
	 */
	public void setContingencyPV(PairedValues pv) {
		// The ids are set on the caller's own object before it is given to the table model.
		pv.setParamXId(Parameter.PARAMID_FLOW);
		pv.setParamYId(Parameter.PARAMID_PERCENT);
		PairedValuesTableModel tableModel = (PairedValuesTableModel) _table.getModel();
		tableModel.setPairedValues(pv);
		// When the model leaves a single row, eight are appended, which restores the nine rows
		// that buildComponents sets up.
		if (_table.getRowCount() == 1) {
			_table.appendRows(8);
		}
	}
	
	public int getContingencyType()
	{
		// Compares button models because ButtonGroup tracks its selection by model.
		if (_buttonGroup.getSelection() == _contingencyFunctionRadioButton.getModel()) {
			return CONTINGENCY_TYPE_FUNCTION;
		}
		return CONTINGENCY_TYPE_CONSTANT;
	}
	
	/**
	 * sets the contingency type.
	 */
	public void setContingencyType(int contingencyType)
	{
		if(contingencyType == CONTINGENCY_TYPE_FUNCTION) {
			// doClick selects the button and fires its action event, which runs
			// radioSelectionChangedAction; 0 is the press time in milliseconds.
			_contingencyFunctionRadioButton.doClick(0);
		}
		else {
			_constContingencyRadioButton.doClick(0);
		}
	}

	final boolean saveForm() {

		OpRule rule = _parentPanel._currentRuleRef.getRule();
		// For a rule that is not a downstream rule, nothing is written, and the method still
		// returns true.
		if (rule.isDnstrmRule()) {
			DownstreamOpRule dnstrmRule = (DownstreamOpRule) rule;
			dnstrmRule.setContingencyConstant(getContingencyConstant());
			dnstrmRule.setContingencyType(getContingencyType());
			PairedValues pv = new PairedValues();
			// Commits a pending cell edit so storeData reads the latest table values.
			_table.commitEdit(true);
			// The stored values use the workspace unit system, while fillForm loads them with the
			// rule's own unit system.
			pv.setUnitSystem(ClientApp.Workspace().getUnitSystem());
			PairedValuesTableModel tableModel = (PairedValuesTableModel) _table.getModel();
			tableModel.storeData(pv);
			pv.setParamXId(Parameter.PARAMID_FLOW);
			pv.setParamYId(Parameter.PARAMID_PERCENT);
			dnstrmRule.setContingencyPV(pv);
			dnstrmRule.setContingencyType(getContingencyType());
		}
		return true;
	}
}
