/*
 * Editor for a diversion demand operating rule, built from a name/description block, a combo
 * choosing how demand is specified, a limit-type combo, and a CardLayout area with one sub-panel
 * per demand method. setRuleRef loads a rule reference, selects its limit type and routes the
 * inner rule through fillPanel to the matching sub-panel. savePanel goes the other way: it builds
 * a new rule of the selected kind, lets that sub-panel write into it and attaches it to the op
 * rule. A method chosen in the combo while _fillingForm is false discards the working rules and
 * creates a fresh rule of that type.
 */
package hec.rss.client.diversion;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dPanel;
import hec.gui.NameDescriptionPanel;
import hec.rss.client.DiversionRulePanel;
import hec.rss.client.RuleDlg;
import hec.rss.model.ConstantRelease;
import hec.rss.model.Controller;
import hec.rss.model.DiversionConstants;
import hec.rss.model.DiversionDemandOpRule;
import hec.rss.model.DiversionElement;
import hec.rss.model.DiversionRule;
import hec.rss.model.Element;
import hec.rss.model.FlowFunction;
import hec.rss.model.MinMax;
import hec.rss.model.MonthlyRelease;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.Operations;
import hec.rss.model.PoolElevation;
import hec.rss.model.Rule;
import hec.rss.model.RuleFactory;
import hec.rss.model.SpecifiedRelease;
import hec.rss.model.TimeSeries;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.util.RMAIO;

public class DiversionDemandPanel extends DefaultJPanel implements DiversionConstants {
	static final FluentLogger logger = FluentLogger.forEnclosingClass();

	/**
	 * Display labels only. savePanel and setRuleRef map them to limit codes Minimum=0, Specified=1,
	 * Maximum=2 and Demand=3, which is not list order.
	 */
	private static final String[] limitTypes = { "Minimum", "Maximum", "Specified", "Demand" };

	/**
	 * Diversion element whose system and controller are used when rules are created or shown; set
	 * by fillForm and setRuleRef, and read by addRule(String) and the popup plot.
	 */
	DiversionElement _diversion;

	private NameDescriptionPanel _nameDescPanel;

	/**
	 * Method names shown in the combo; the same strings are the card names in _cardPanel and the
	 * cases in savePanel, so all three must stay in step.
	 */
	private Vector<String> _rules = new Vector<>();

	RmaJComboBox<String> _opsMthdCombo;

	JPanel _cardPanel;
	private Operations _operations;
	private Controller _control = null;

	/**
	 * Names of the working rules; addRule() checks new names against it to reject duplicates.
	 */
	Vector<String> _ruleListVector = new Vector<>(10);
	private RuleDlg _ruleDlg;
	/**
	 * Working rules keyed by name; cleared together with _ruleListVector whenever the method
	 * changes or clearPanel runs.
	 */
	Hashtable<String, Rule> _ruleHTable = new Hashtable<>(10);

	JPanel _emptyPanel;
	private ConstantReleasePanel _constantPanel;
	private MonthlyReleasePanel _monthlyPanel;
	private SpecifiedReleasePanel _seasonalPanel;
	private FlowPanel _flowPanel;
	private PoolPanel _poolPanel;
	private TimeSeriesPanel _timeSeriesPanel;
	private MinMaxPanel _minMaxPanel;
	private DiversionRulePanel _diversionRulePanel = new DiversionRulePanel();

	/**
	 * Set by fillForm around its combo selection so the item listener only switches cards and
	 * keeps the rule being loaded.
	 */
	protected boolean _fillingForm;
	private String _modelName;

	/**
	 * Op rule being edited; null until setRuleRef runs, and savePanel saves nothing while it is
	 * null.
	 */
	private DiversionDemandOpRule _opRule;
	private RmaJComboBox<String> _limitTypeCombo;

	public DiversionDemandPanel() {
		super(new GridBagLayout());
		buildControls();
		addListeners();
	}

	/**
	 * Lays out three rows top to bottom: name/description, a sub-panel with two label-and-combo
	 * rows, and the card area, which takes the extra height (weighty 3). Within the sub-panel a
	 * label uses gridwidth 1 and its combo REMAINDER, so each pair shares one row.
	 */
	protected void buildControls() {
		GridBagConstraints c;
		_nameDescPanel = new NameDescriptionPanel();
		c = new GridBagConstraints();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0D;
		c.weighty = 0.0D;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5000;
		add(_nameDescPanel, c);

		JPanel ops = new JPanel(new GridBagLayout());
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0D;
		c.weighty = 0.0D;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5050;
		add(ops, c);

		JLabel label = new JLabel("Demand Specified As:");
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = 1;
		c.weightx = 0.0D;
		c.weighty = 0.0D;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		ops.add(label, c);

		_rules.add("Constant");
		_rules.add("Monthly Varying");
		_rules.add("Seasonal");
		_rules.add("Function of Flow");
		_rules.add("Function of Pool Elevation");
		_rules.add("Time-Series");
		_rules.add("Flexible Diversion Rule");
		_opsMthdCombo = new RmaJComboBox<>(_rules);
		label.setLabelFor(_opsMthdCombo);
		_opsMthdCombo.setModifiable(true);
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0D;
		c.weighty = 0.0D;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5505;
		ops.add(_opsMthdCombo, c);

		label = new JLabel("Limit Type:");
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = 1;
		c.weightx = 0.0D;
		c.weighty = 0.0D;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5555;
		ops.add(label, c);
		_limitTypeCombo = new RmaJComboBox<>(limitTypes);
		label.setLabelFor(_limitTypeCombo);
		_limitTypeCombo.setModifiable(true);
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0D;
		c.weighty = 0.0D;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5555;
		ops.add(_limitTypeCombo, c);

		// Cards are registered under the exact strings the method combo shows, which lets the
		// listener show a card by the selected text. "empty" is used when nothing is selected, and
		// "MinMax" has no combo entry, so it is reached only through a rule whose type is
		// "MinMax".
		_cardPanel = new JPanel(new CardLayout());
		_cardPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		c = new GridBagConstraints();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0D;
		c.weighty = 3.0D;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, 0, 0, 0);
		add(_cardPanel, c);
		_emptyPanel = buildEmptyPanel();
		_constantPanel = new ConstantReleasePanel();
		_monthlyPanel = new MonthlyReleasePanel();
		_seasonalPanel = new SpecifiedReleasePanel();
		_flowPanel = new FlowPanel();
		_poolPanel = new PoolPanel();
		_timeSeriesPanel = new TimeSeriesPanel();
		_minMaxPanel = new MinMaxPanel();
		_cardPanel.add(_emptyPanel, "empty");
		_cardPanel.add(_constantPanel, "Constant");
		_cardPanel.add(_monthlyPanel, "Monthly Varying");
		_cardPanel.add(_seasonalPanel, "Seasonal");
		_cardPanel.add(_flowPanel, "Function of Flow");
		_cardPanel.add(_poolPanel, "Function of Pool Elevation");
		_cardPanel.add(_timeSeriesPanel, "Time-Series");
		_cardPanel.add(_minMaxPanel, "MinMax");
		_cardPanel.add(_diversionRulePanel, "Flexible Diversion Rule");
		((CardLayout) _cardPanel.getLayout()).show(_cardPanel, "Constant");
	}

	protected void addListeners() {
		_opsMthdCombo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events act, so the DESELECTED event for the previous item is
				// ignored.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					String ruleType = (String) _opsMthdCombo.getSelectedItem();
					logger.atFine().log("ruleType is %s", ruleType);
					if (ruleType == null) {
						((CardLayout) _cardPanel.getLayout()).show(_cardPanel, "empty");
						return;
					}
					((CardLayout) _cardPanel.getLayout()).show(_cardPanel, ruleType);
					// During fillForm the rule being loaded must survive, so only a change made
					// outside form filling clears the working rules and builds a default rule of
					// the chosen type.
					if (!_fillingForm) {
						_ruleHTable.clear();
						_ruleListVector.removeAllElements();
						addRule(ruleType);
					}
				}
			}
		});
	}

	JPanel buildEmptyPanel() {
		return new JPanel();
	}

	/**
	 * Clears only the working rule names and rules; the displayed fields and _opRule are left as
	 * they are.
	 */
	public void clearPanel() {
		_ruleListVector.removeAllElements();
		_ruleHTable.clear();
	}

	public void fillForm(DiversionElement elem) {
		clearPanel();
		if (elem == null) return;
		_poolPanel.setSystem(((Element) elem).getSystem());
		_diversion = elem;
		// Without an Operations object the element's own controller is used; otherwise it is
		// looked up by name and, if absent, created. If no controller results, nothing is filled.
		if (_operations == null) {
			_control = _diversion.getController();
		} else {
			_control = _operations.getController(
					_diversion.getControllerName());
		}
		if (_control == null && _operations != null) {

			_control = _operations.createController(_diversion.getControlElement(),
					_diversion);

		}
		if (_control == null) return;
		Vector ruleVector = _control.getRuleVector();
		int size = ruleVector.size();
		// The controller has no rules, so the first method (Constant) is selected. That selection
		// may already have created a Constant rule through the listener, and the size check stops
		// a second one being added.
		if (size <= 0) {
			_opsMthdCombo.setSelectedIndex(0);
			if (_ruleHTable.size() == 0) addRule("Constant");
		} else {
			// The loop bound of 1 means only the controller's first rule is loaded.
			for (int i = 0; i < 1; i++) {
				Rule rule = (Rule) ruleVector.elementAt(i);
				// A rule is loaded only when its name equals one of the method strings;
				// _fillingForm is set first so the combo change below keeps this rule instead of
				// replacing it.
				if (_rules.contains(rule.getName())) {
					_fillingForm = true;
					_ruleListVector.addElement(rule.getName());
					_ruleHTable.put(rule.getName(), rule);
					fillPanel(rule);
					_opsMthdCombo.setSelectedItem(_ruleListVector.elementAt(0));
				} else {
					logger.atInfo().log("fillForm: unknown rule type %s",
							rule.getName());
					_opsMthdCombo.setSelectedIndex(0);
				}
			}
		}
		// Reset on every path past the controller check, including the empty-controller path.
		_fillingForm = false;
	}

	private void fillPanel(DiversionRule rule) {
	}

	/**
	 * A null rule clears the method selection and shows the empty card. Otherwise the combo is set
	 * to the rule's type, which also switches the card, and the rule goes to the sub-panel
	 * matching its runtime class. The modified flag is cleared at the end so loading a rule does
	 * not count as an edit.
	 */
	private void fillPanel(Rule rule) {
		if (rule == null) {
			_opsMthdCombo.setSelectedIndex(-1);
			((CardLayout) _cardPanel.getLayout()).show(_cardPanel, "empty");
			return;
		}
		_opsMthdCombo.setSelectedItem(rule.getRuleType());
		if ((rule instanceof ConstantRelease))
			_constantPanel.fillPanel((ConstantRelease) rule);
		else if ((rule instanceof MonthlyRelease))
			_monthlyPanel.fillPanel((MonthlyRelease) rule);
		else if ((rule instanceof SpecifiedRelease))
			_seasonalPanel.fillPanel((SpecifiedRelease) rule);
		else if ((rule instanceof TimeSeries)) {
			// time-series rules have nothing to fill in
		} else if ((rule instanceof FlowFunction)) {
			// The flow panel is given the diversion's system just before filling; the pool panel
			// receives it in fillForm and setRuleRef instead.
			_flowPanel.setSystem(((Element) _diversion).getSystem());
			_flowPanel.fillPanel((FlowFunction) rule);
		} else if ((rule instanceof PoolElevation))
			_poolPanel.fillPanel((PoolElevation) rule);
		else if ((rule instanceof MinMax))
			_minMaxPanel.fillPanel((MinMax) rule);
		else if ((rule instanceof DiversionRule)) {
			_diversionRulePanel.fillPanel((DiversionRule) rule);
		}
		setModified(false);
	}

	@Override
	public boolean savePanel() {
		// Limit-type labels map to codes as in the limitTypes note. An unmatched or empty
		// selection posts an error, but the rest of the save still runs.
		if (_opRule == null) return true;
		String selectedLT = (String) _limitTypeCombo.getSelectedItem();
		if ("Minimum".equals(selectedLT))
			_opRule.setLimitType(0);
		else if ("Maximum".equals(selectedLT))
			_opRule.setLimitType(2);
		else if ("Specified".equals(selectedLT))
			_opRule.setLimitType(1);
		else if ("Demand".equals(selectedLT))
			_opRule.setLimitType(3);
		else {
			RMAIO.postError(this, "Rule, " + _opRule.getName() + ", cannot have an empty Limit Type!");
		}
		_opRule.setDescription(_nameDescPanel.getDescription());
		String ruleType = (String) _opsMthdCombo.getSelectedItem();
		Rule rule = null;
		// New rules are created against the controller of the element that owns _opRule.
		DiversionElement elem = (DiversionElement) ((OpRule) _opRule).getOperationsElement();
		if (ruleType != null) {
			// Each case builds a fresh rule and lets its sub-panel write into it, so the stored
			// rule object is replaced, not edited in place. Time-Series only records the diversion
			// name, and Flexible Diversion Rule reuses the panel's own rule object. A type with no
			// case leaves rule null; that null is still stored and the method returns false.
			switch (ruleType) {
			case "Constant":
				ConstantRelease crule = new ConstantRelease(elem.getController());
				_constantPanel.savePanel(crule);
				rule = crule;
				break;
			case "Monthly Varying":
				MonthlyRelease mrule = new MonthlyRelease(elem.getController());
				_monthlyPanel.savePanel(mrule);
				rule = mrule;
				break;
			case "Seasonal":
				SpecifiedRelease srule = new SpecifiedRelease(elem.getController());
				_seasonalPanel.savePanel(srule);
				rule = srule;
				break;
			case "Time-Series":
				TimeSeries trule = new TimeSeries();
				trule.setDiversionName(_diversion.getName());
				rule = trule;
				break;
			case "Function of Flow":
				FlowFunction frule = new FlowFunction(elem.getController());
				_flowPanel.savePanel(frule);
				rule = frule;
				break;
			case "Function of Pool Elevation":
				PoolElevation prule = new PoolElevation(elem.getController());
				_poolPanel.savePanel(prule);
				rule = prule;
				break;
			case "MinMax":
				MinMax mmrule = new MinMax(elem.getController());
				_minMaxPanel.savePanel(mmrule);
				rule = mmrule;
				break;
			case "Flexible Diversion Rule":
				DiversionRule drule = _diversionRulePanel.getRule();
				_diversionRulePanel.savePanel();
				rule = drule;
				break;
			}
			_opRule.setRule(rule);
		} else {
			// With no method selected nothing is stored on the op rule, rule stays null and false
			// is returned.
			JOptionPane.showMessageDialog(this, "A Demand Specification Type must be selected", "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		if (rule == null) return false;
		return true;
	}

	/**
	 * Builds the modal RuleDlg once, loading the "RssLp" rule list when _modelName matches that
	 * ignoring case, then shows it. A cancel returns at once; a blank or duplicate name offers a
	 * retry, and Yes calls this method again.
	 */
	protected void addRule() {
		if (_ruleDlg == null) {
			_ruleDlg = new RuleDlg(ClientApp.frame(), true);
			if ("RssLp".equalsIgnoreCase(_modelName))
				_ruleDlg.setDiversionRules("RssLp");
			else
				_ruleDlg.setDiversionRules();
		}
		_ruleDlg.setVisible(true);
		if (_ruleDlg.isCanceled()) return;
		String name = _ruleDlg.getName().trim();
		if ((name == null) || (name.equals(""))) {
			int selectedOption = JOptionPane.showConfirmDialog(null,
					"The blank rule name is not allowed.\nPlease enter a new name.", "Error",
					JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
			if (selectedOption == JOptionPane.YES_OPTION) addRule();
			return;
		}
		for (int i = 0; i < _ruleListVector.size(); i++) {
			if (name.equals(_ruleListVector.elementAt(i))) {
				int selectedOption = JOptionPane.showConfirmDialog(null,
						"The rule name has to be unique.\nPlease enter a new name.", "Error",
						JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
				if (selectedOption == JOptionPane.YES_OPTION) addRule();
				return;
			}
		}
		// Dialog type names pass through unchanged except "Min Max", which becomes "MinMax", the
		// card and save-case name.
		String rt = _ruleDlg.getRuleType();
		if (rt.equals("Constant")) rt = "Constant";
		else if (rt.equals("Monthly Varying")) rt = "Monthly Varying";
		else if (rt.equals("Seasonal")) rt = "Seasonal";
		else if (rt.equals("Function of Flow")) rt = "Function of Flow";
		else if (rt.equals("Function of Pool Elevation")) rt = "Function of Pool Elevation";
		else if (rt.equals("Time-Series")) rt = "Time-Series";
		else if (rt.equals("Min Max")) rt = "MinMax";
		addRule(rt);
	}

	/**
	 * Creates a rule of the given type from the diversion ops controller, names it after its type,
	 * records it in the table and name list, and shows it. Returns without change when that
	 * controller is null; _diversion must already be set.
	 */
	final void addRule(String ruleType) {
		logger.atFine().log("addRule(): adding rule %s", ruleType);
		String name = ruleType;
		if (_diversion.getDiversionOps().getController() == null) return;
		Rule rule = RuleFactory.createRule(_diversion.getDiversionOps().getController(), ruleType);
		rule.setName(name);
		if ((rule instanceof TimeSeries)) {
			((TimeSeries) rule).setDiversionName(_diversion.getName());
		}
		insertIntoRuleHTable(rule);
		_ruleListVector.addElement(name);
		fillPanel(rule);
	}

	/**
	 * Keyed by rule name, so a rule whose name is already present replaces the earlier entry.
	 */
	public void insertIntoRuleHTable(Rule rule) {
		String name = rule.getName();
		_ruleHTable.put(name, rule);
	}

	public void setRuleRef(OpRuleRef opr) {
		// Pending edits are saved into the previous op rule first, because _opRule is replaced
		// below.
		if (isModified()) savePanel();
		_nameDescPanel.setName(opr.getName());
		_nameDescPanel.setDescription(opr.getDescription());
		DiversionDemandOpRule dopr = (DiversionDemandOpRule) opr.getRule();
		_opRule = dopr;
		_diversion = (DiversionElement) ((OpRule) _opRule).getOperationsElement();
		_poolPanel.setSystem(((Element) _diversion).getSystem());
		Rule rule = dopr.getRule();
		// Codes outside 0 to 3 leave the limit combo unselected, which savePanel then reports as
		// an empty limit type.
		int lt = dopr.getLimitType();
		if (lt == 0) _limitTypeCombo.setSelectedItem("Minimum");
		else if (lt == 2) _limitTypeCombo.setSelectedItem("Maximum");
		else if (lt == 1) _limitTypeCombo.setSelectedItem("Specified");
		else if (lt == 3) _limitTypeCombo.setSelectedItem("Demand");
		else _limitTypeCombo.setSelectedIndex(-1);
		fillPanel(rule);
	}

	public void setParent(DiversionPanel p) {}

	/**
	 * Plot panel whose popup dialog is titled with the current diversion's name; showPopupPlot
	 * does nothing while no diversion is loaded.
	 */
	class MyG2dPanel extends G2dPanel {

		private MyG2dPanel() {
			super();
		}

		public void showPopupPlot() {
			if (_diversion == null) return;
			G2dDialog diag = createPopupPlot();
			String name = _diversion.getName();
			diag.setTitle("Diversion Flow: " + name);
			diag.setVisible(true);
		}
	}
}
