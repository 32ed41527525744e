/*
 * Edits one release-function operating rule in a Swing form: its name, description, limit type and
 * interpolation, the independent variable it is a function of, a table of release values and a
 * plot of that table, plus check boxes that open dialogs for extra rule options. setRuleRef saves
 * pending edits through savePanel when the form is modified, then fillPanel clears the form, loads
 * the rule and calls setFunctionType. setFunctionType picks the table card, records it in
 * _currentPanel, sets the interpolation combo and calls plotTable. savePanel runs the other way
 * and writes the combos, the table of _currentPanel and the check box flags back to the rule. The
 * methods share _currentRuleRef, _currentFunctionType, _currentPanel, _independentVariable and the
 * x/y parameter fields, so a rule ref must be set before any editing method runs.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.data.DataSetIllegalArgumentException;
import hec.data.Parameter;
import hec.gfx2d.G2dData;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gui.NameDescriptionPanel;
import hec.heclib.util.HecTime;
import hec.model.ModelVariable;
import hec.model.PairedValues;
import hec.model.SeasonalPairedValues;
import hec.model.SeasonalRecord;
import hec.model.SeasonalValue;
import hec.rss.RssRmiWorkspace;
import hec.rss.model.DayOfWeekMultiplier;
import hec.rss.model.DownstreamOpRule;
import hec.rss.model.Element;
import hec.rss.model.IndependentVariable;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.PowerGenerationPatternContainer;
import hec.rss.model.ReleaseFuncOpRule;
import hec.rss.model.StateVariable;
import hec.rss.model.TimeOfDayMultiplier;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.TimeSeriesGlobalVariable;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.event.ReflectMultiListener;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAIO;

/**
 * Subclasses can change behaviour through the create*Panel factories, the two getAdditional* label
 * hooks and limitTypeComboChanged. The rest of the class uses only the base table-panel type.
 */
public class RulePanel extends DefaultJPanel
{
	/**
	 * These labels are the combo items that fillPanel and savePanel map to and from the
	 * ReleaseFuncOpRule limit codes. LIMIT_TYPE_DEMAND is not in LIMIT_TYPES, so the default combo
	 * does not list it.
	 */
	public static final String LIMIT_TYPE_DEMAND = "Demand";
	public static final String LIMIT_TYPE_MIN = "Minimum";
	public static final String LIMIT_TYPE_MAX = "Maximum";
	public static final String LIMIT_TYPE_SPECIFIED = "Specified";

	/**
	 * The rule ref being edited. Many methods dereference it without a null check, so setRuleRef
	 * must have been called before the user can act on the form.
	 */
	OpRuleRef _currentRuleRef = null;
	DefaultJPanel _parent = null;
	/**
	 * The combo listeners are kept in fields so fillPanel and setFunctionType can detach them
	 * while they set selections in code. Otherwise loading a rule would mark the form modified.
	 */
	ItemListener _limitTypeComboListener;
	ItemListener _interpComboListener;
	/**
	 * Holds the rule name as last loaded by fillPanel or written by savePanel.
	 */
	String _oldRuleName = "";
	/**
	 * A value of -1 means no function is defined. savePanel then skips the table and option flags,
	 * and plotTable draws nothing.
	 */
	int _currentFunctionType = -1;
	/**
	 * The table card now shown. savePanel picks the rule field to write from the class of this
	 * object.
	 */
	RulePanel$RuleTablePanel _currentPanel;

	/**
	 * An _xParamId of -1 means no parameter id is known, and configurePairedValuesPlot then leaves
	 * the "(%S)" suffix off the x axis title.
	 */
	int _xParamId = -1;
	int _yParamId = Parameter.PARAMID_FLOW;
	String _xParamString = "undef x";
	String _yParamString = "Release";

	protected String[] _colLabels = { "Date", "Release (%S)" };

	/**
	 * The variable the release is a function of. getType() returns 0 or 1 for the date-based
	 * SeasonalRecord tables, 2, 3, 4 or 6 for paired-value tables, and any other value gives the
	 * blank card.
	 */
	IndependentVariable _independentVariable;

	/**
	 * The item order matches the interpolation codes used by setFunctionType and savePanel: Linear
	 * 0, Cubic 1, Step 2.
	 */
	public static final String[] INTERPOLATION_TYPES =
	{ "Linear", "Cubic", "Step" };
	public static final String[] LIMIT_TYPES =
	{ LIMIT_TYPE_MIN, LIMIT_TYPE_MAX, LIMIT_TYPE_SPECIFIED };
	protected String[] _limitTypes = LIMIT_TYPES;

	protected JLabel _releaseLocationLabel;
	protected NameDescriptionPanel _nameDescPanel;
	protected RmaJComboBox _limitTypeCombo;
	protected RmaJComboBox _interpolationCombo;
	protected RmaJTextField _functionOfTxt;
	protected JButton _defineFunctionBtn;
	protected IndependentVariableDialog _independentVariableDialog;
	protected PeriodAverageLimitDialog _periodAverageLimitDialog;

	protected ReflectMultiListener _listener;

	protected RssCheckBoxEditPanel _periodAverageLimitCB;
	protected RssCheckBoxEditPanel _hourOfDayMultiplyerCB;
	protected RssCheckBoxEditPanel _dayOfWeekMultiplerCB;
	protected RssCheckBoxEditPanel _risingFallingConditionCB;
	protected RssCheckBoxEditPanel _seasonalVariationCB;
	protected RssCheckBoxEditPanel _flowContingencyCB;

	protected JPanel _panel1;
	protected JPanel _rightPanel;

	private RulePanel$RuleTablePanel _blankPanel;
	private RulePanel$DateTablePanel _datePanel;
	private RulePanel$DateTimeTablePanel _dateTimePanel;
	private RulePanel$PairedValuesPanel _modelVariablePanel;
	RulePanel$SeasonalPairedValuesPanel _seasonalVariablePanel;
	private JPanel _cardPanel;
	/**
	 * The plot has no popup menu and no legend repainting, and it reports itself as editable.
	 */
	RulePanel$MyG2dPanel _plotPanel = new RulePanel$MyG2dPanel(this)
	{
		@Override
		public JPopupMenu getPopupMenu()
		{
			return null;
		}

		@Override
		public void repaintLegend()
		{
		}

		@Override
		public boolean isEditable()
		{
			return true;
		}
	};

	/**
	 * The names do not describe what each card holds. Index 2 ("Model Variable") holds the
	 * seasonal paired-values panel, and index 3 ("External Time-Series") holds the plain
	 * paired-values panel. setFunctionType picks between them by the seasonal check box alone,
	 * whatever the variable type.
	 */
	protected static final String cardNames[] =
	{ "Date", "Date and Time", "Model Variable",
		"External Time-Series", "Blank Panel" };

	public RulePanel()
	{
		super();
		setLayout(new GridBagLayout());
		buildControls();
	}

	/**
	 * Lays out the form in grid rows: name and description in row 1, the function-of row in row 2,
	 * limit type and interpolation in row 3, and the table cards in row 5 of column 0. Column 1
	 * holds the right panel, which spans rows 3 to 5 and contains the plot and the option check
	 * boxes.
	 */
	protected void buildControls()
	{
		_listener = new ReflectMultiListener();
		GridBagConstraints gbc = new GridBagConstraints();

		JLabel label = new JLabel("Operates Release From:");

		_nameDescPanel = new NameDescriptionPanel(8L);
		_nameDescPanel.setNameEditable(false);
		_nameDescPanel.setNameDocument(new DssPathnamePartDocument());
		_nameDescPanel.setNameLabel("Rule Name:");
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 0, 0, 5);
		add(_nameDescPanel, gbc);

		JPanel p = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 0, 0, 0);
		add(p, gbc);

		label = new JLabel("Function of: ");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		p.add(label, gbc);

		_functionOfTxt = new RmaJTextField();
		_functionOfTxt.setEditable(false);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		p.add(_functionOfTxt, gbc);

		_defineFunctionBtn = new JButton("Define...");
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		p.add(_defineFunctionBtn, gbc);

		_panel1 = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 0, 0, 0);
		add(_panel1, gbc);

		JLabel limitTypeLabel = new JLabel("Limit Type:  ");
		limitTypeLabel.setDisplayedMnemonic('L');
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		_panel1.add(limitTypeLabel, gbc);

		_limitTypeCombo = new RmaJComboBox(_limitTypes);
		_limitTypeCombo.setModifiable(true);
		limitTypeLabel.setLabelFor(_limitTypeCombo);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		_panel1.add(_limitTypeCombo, gbc);

		JLabel interpLabel = new JLabel("Interp.:");
		interpLabel.setDisplayedMnemonic('I');
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		_panel1.add(interpLabel, gbc);

		_interpolationCombo = new RmaJComboBox(INTERPOLATION_TYPES);
		interpLabel.setLabelFor(_interpolationCombo);
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		_panel1.add(_interpolationCombo, gbc);

		// The button handler names the method by string, so the string must be updated if
		// displayDefineFunctionDialog is renamed.
		_defineFunctionBtn.addActionListener(_listener.add(this, _defineFunctionBtn, "displayDefineFunctionDialog"));

		// This call must come before the check box panel is added below, because it creates
		// _rightPanel.
		buildRightPanel();

		p = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(0, 0, 0, 0);
		_rightPanel.add(p, gbc);

		_periodAverageLimitCB = new RssCheckBoxEditPanel("Period Average Limit");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 0, 0, 0);
		p.add(_periodAverageLimitCB, gbc);

		_hourOfDayMultiplyerCB = new RssCheckBoxEditPanel("Hour of Day Multiplier");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 0, 0, 0);
		p.add(_hourOfDayMultiplyerCB, gbc);

		_dayOfWeekMultiplerCB = new RssCheckBoxEditPanel("Day of Week Multiplier");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 0, 0, 0);
		p.add(_dayOfWeekMultiplerCB, gbc);

		_risingFallingConditionCB = new RssCheckBoxEditPanel("Rising/Falling Condition");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 0, 0, 0);
		p.add(_risingFallingConditionCB, gbc);

		_seasonalVariationCB = new RssCheckBoxEditPanel("Seasonal Variation");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 0, 0, 0);
		p.add(_seasonalVariationCB, gbc);

		// The button and check box are wired below (RulePanel$FlowContingencyAction and
		// RulePanel$FlowContingencyItemStateChanged).
		_flowContingencyCB = new RssCheckBoxEditPanel("Flow Contingency");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 0, 0, 0);
		p.add(_flowContingencyCB, gbc);

		_periodAverageLimitCB.addActionListener(new RulePanel$PeriodAverageLimitAction(this));
		_periodAverageLimitCB.addItemListener(new RulePanel$PeriodAverageLimitItemStateChanged(this));
		_hourOfDayMultiplyerCB.addActionListener(new RulePanel$HourOfDayMultiplierAction(this));
		_hourOfDayMultiplyerCB.addItemListener(new RulePanel$HourOfDayMultiplierItemStateChanged(this));
		_dayOfWeekMultiplerCB.addActionListener(new RulePanel$DayOfWeekMultiplerAction(this));
		_dayOfWeekMultiplerCB.addItemListener(new RulePanel$DayOfWeekMultiplerItemStateChanged(this));
		_risingFallingConditionCB.addActionListener(new RulePanel$RisingFallingAction(this));
		_risingFallingConditionCB.addItemListener(new RulePanel$RisingFallingItemStateChanged(this));
		_seasonalVariationCB.addActionListener(new RulePanel$SeasonalVariationAction(this));
		_seasonalVariationCB.addItemListener(new RulePanel$SeasonalVariationItemStateChanged(this));
		_flowContingencyCB.addActionListener(new RulePanel$FlowContingencyAction(this));
		_flowContingencyCB.addItemListener(new RulePanel$FlowContingencyItemStateChanged(this));

		// Each card is registered under a cardNames entry. Every switch is then done with
		// CardLayout.show using the same names.
		_cardPanel = new JPanel(new CardLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		add(_cardPanel, gbc);

		// The blank card shows only a "not defined" label. setFunctionType shows it for any
		// function type outside 0 to 4 and 6.
		_blankPanel = createRuleTablePanel();
		JLabel lb1 = new JLabel("Rule Function Not Defined");
		_blankPanel.add(lb1, new RmaGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		_datePanel = createDateTablePanel();
		_dateTimePanel = createDateTimeTablePanel();
		_modelVariablePanel = createPairedValuesPanel();
		_seasonalVariablePanel = createSeasonalPairedValuesPanel();
		_cardPanel.add(cardNames[0], _datePanel);
		_cardPanel.add(cardNames[1], _dateTimePanel);
		_cardPanel.add(cardNames[2], _seasonalVariablePanel);
		_cardPanel.add(cardNames[3], _modelVariablePanel);
		_cardPanel.add(cardNames[4], _blankPanel);

		// Set default visible panel.
		((CardLayout) _cardPanel.getLayout()).show(_cardPanel, cardNames[2]);

		// The plot sits at the top of the right panel, above the check boxes. It starts as an
		// empty paired-values plot until a rule is loaded.
		_rightPanel.add(_plotPanel, new RmaGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
		configurePairedValuesPlot(_plotPanel);
		Vector objects = new Vector();
		_plotPanel.setPlotObjects(objects);

		// A user change of limit type marks the form modified and runs the limitTypeComboChanged
		// hook, which is empty in this class.
		_limitTypeComboListener = new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				setModified(true);
				limitTypeComboChanged();
			}
		};

		_interpComboListener = new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				setModified(true);
			}
		};

		_nameDescPanel.addNameFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
			}

			@Override
			public void focusLost(FocusEvent e)
			{
				// The edited name is pushed to the rule ref as soon as the field loses focus,
				// before savePanel runs. This relies on a rule ref already being set.
				_currentRuleRef.setName(_nameDescPanel.getName());
			}
		});
	}

	/**
	 * The right panel sits in column 1, rows 3 to 5, and stretches only vertically.
	 */
	protected void buildRightPanel()
	{
		_rightPanel = new JPanel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridheight = 3;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = RmaInsets.insets(0, 0, 0, 0);
		add(_rightPanel, gbc);
	}

	/**
	 * The factory methods below are the overridable points for supplying subclassed table cards.
	 */
	protected RulePanel$PairedValuesPanel createPairedValuesPanel()
	{
		return new RulePanel$PairedValuesPanel(this);
	}

	protected RulePanel$SeasonalPairedValuesPanel createSeasonalPairedValuesPanel()
	{
		return new RulePanel$SeasonalPairedValuesPanel(this);
	}

	protected RulePanel$DateTimeTablePanel createDateTimeTablePanel()
	{
		return new RulePanel$DateTimeTablePanel(this);
	}

	protected RulePanel$DateTablePanel createDateTablePanel()
	{
		return new RulePanel$DateTablePanel(this);
	}

	protected RulePanel$RuleTablePanel createRuleTablePanel()
	{
		return new RulePanel$RuleTablePanel(this, new GridBagLayout());
	}

	/**
	 * Opens the independent-variable dialog and, on OK, reloads the table card for the chosen
	 * variable. The window is cast to Dialog, so the panel must sit inside a Dialog. The dialog is
	 * created once and reused, and it is refreshed with the rule's system and element each time.
	 */
	protected void displayDefineFunctionDialog()
	{
		Window w = SwingUtilities.windowForComponent(this);

		ReleaseFuncOpRule rule = (ReleaseFuncOpRule) _currentRuleRef.getRule();
		if (rule == null)
		{
			return;
		}

		if (_independentVariableDialog == null)
		{
			_independentVariableDialog = new IndependentVariableDialog((Dialog) w, true);
		}
		_independentVariableDialog.setNetwork(rule.getRssSystem());
		_independentVariableDialog.setElement((Element) rule.getOperationsElement());

		// When no variable is defined yet, setIndependentVariable is not called on the dialog, so
		// the dialog keeps whatever state it already holds.
		if (_independentVariable != null)
		{
			_independentVariableDialog.setIndependentVariable(_independentVariable);
		}
		_independentVariableDialog.setVisible(true);
		if (!_independentVariableDialog.isCanceled())
		{
			// The old variable is kept so the code can decide whether the current table can carry
			// over to the new function type.
			IndependentVariable oldVariable = _independentVariable;
			_independentVariable = _independentVariableDialog.getIndependentVariable();
			int newFunctionType = _independentVariable.getType();
			String functionOfString = buildFunctionOfString(_independentVariable);
			_functionOfTxt.setText(functionOfString);

			// Keep the current table when switching between the date based functions (0, 1)
			// or when staying on an external time series (3); an unchanged variable keeps everything.
			Object dataObj = null;
			// Example: old type 0 and new type 1 with a filled table. The date table is saved and
			// passed on, and setFunctionType loads that SeasonalRecord into the date-and-time
			// card. Old type 2 and new type 4 give null data and a fresh empty table. A variable
			// identical to the old one only marks the form modified and returns, so the card and
			// data stay as they were.
			if (oldVariable != null)
			{
				int oldFunctionType = oldVariable.getType();
				if ((oldFunctionType == 0 || oldFunctionType == 1)
					&& (newFunctionType == 0 || newFunctionType == 1))
				{
					if (!_currentPanel.isEmpty())
					{
						dataObj = _currentPanel.saveTable();
					}
				}
				else if (newFunctionType == 3 && newFunctionType == oldFunctionType)
				{
					if (!_currentPanel.isEmpty())
					{
						dataObj = _currentPanel.saveTable();
					}
				}
				else if (_independentVariable.areTheSame(oldVariable))
				{
					setModified(true);
					return;
				}
			}
			// Null data here means the new card builds or reuses its own table, as handled in
			// setFunctionType.
			setFunctionType(newFunctionType, dataObj);
			setModified(true);
		}
	}

	/**
	 * Null refs are ignored. Pending edits go to the previous rule before the switch. The result
	 * of savePanel is not checked, so the switch happens even when saving posts an error.
	 */
	public void setRuleRef(OpRuleRef ref)
	{
		if (ref == null)
		{
			return;
		}

		if (isModified())
		{
			savePanel();
		}

		_currentRuleRef = ref;
		// Transfer data from the selected rule to the panel
		fillPanel();
	}

	/**
	 * The panel passed in must be a DefaultJPanel, because it is cast.
	 */
	public void setParent(JPanel panel)
	{
		_parent = (DefaultJPanel) panel;
	}

	public void fillPanel()
	{
		clearPanel();
		ReleaseFuncOpRule tempRule = (ReleaseFuncOpRule) _currentRuleRef.getRule();
		fillPanel(tempRule);
	}

	/**
	 * Empties all four table cards as well as the state fields. setFunctionType reuses a date
	 * card's table when it is not empty, so without this a new rule could pick up the previous
	 * rule's rows.
	 */
	public void clearPanel()
	{
		_currentFunctionType = -1;
		_currentPanel = null;
		_independentVariable = null;
		_datePanel.clearPanel();
		_dateTimePanel.clearPanel();
		_seasonalVariablePanel.clearPanel();
		_modelVariablePanel.clearPanel();
	}

	/**
	 * Copies every setting from the rule into the controls and ends by marking the form
	 * unmodified. The seasonal check box must be set before setFunctionType is called, because
	 * setFunctionType reads it to choose between the seasonal card and the plain card.
	 */
	public void fillPanel(ReleaseFuncOpRule rule)
	{
		if (rule == null)
		{
			return;
		}

		int fType = -1;
		IndependentVariable var = rule.getIndependentVariable();
		_independentVariable = var;
		if (var != null)
		{
			fType = var.getType();
		}

		Object dataObj = null;
		// 2: model variable, 3: external time series, 4: state variable, 6: global variable
		if (fType == 2
			|| fType == 3
			|| fType == 4
			|| 6 == fType)
		{
			// For paired-value types the rule's function release supplies both the table data and
			// the seasonal flag. Date types use the seasonal record instead and disable the
			// seasonal option.
			SeasonalPairedValues spv = rule.getFunctionRelease();
			boolean hasSeasonalVariation = spv.hasSeasonalVariation();
			_seasonalVariationCB.setEnabled(true);
			_seasonalVariationCB.setSelected(hasSeasonalVariation);
			dataObj = spv;
		}
		else
		{
			_seasonalVariationCB.setSelected(false);
			_seasonalVariationCB.setEnabled(false);
			dataObj = rule.getSeasonalRecord();
		}

		TimeOfDayMultiplier mult = ((OpRule) rule).getTimeOfDayMultiplier();
		// Each multiplier box is ticked only when the rule has that multiplier and its use flag is
		// set.
		_hourOfDayMultiplyerCB.setSelected(mult != null && ((OpRule) rule).useTimeOfDayMultiplier() == true);

		DayOfWeekMultiplier dmult = ((OpRule) rule).getMultiplier();
		_dayOfWeekMultiplerCB.setSelected(dmult != null && ((OpRule) rule).useDayOfWeekMultiplier() == true);

		_risingFallingConditionCB.setSelected(((OpRule) rule).getEnableRiseFallCondition() && ((OpRule) rule).riseFallConditionIsValid());

		// A non-zero period turns on the period-average box and disables both multiplier boxes,
		// the same rule editPeriodAverageLimit applies.
		int period = rule.getPeriod();
		boolean hasPeriod = period == 0 ? false : true;
		_periodAverageLimitCB.setSelected(hasPeriod);

		_hourOfDayMultiplyerCB.setEnabled(!hasPeriod);
		_dayOfWeekMultiplerCB.setEnabled(!hasPeriod);

		// Flow contingency is shown only for downstream rules, whose class is cast to reach the
		// contingency flag.
		if (((OpRule) rule).isDnstrmRule())
		{
			_flowContingencyCB.setVisible(true);
			_flowContingencyCB.setSelected(((DownstreamOpRule) rule).usesContingency());
		}
		else
		{
			_flowContingencyCB.setVisible(false);
		}
		_oldRuleName = rule.getName();

		_nameDescPanel.setName(rule.getName());
		_nameDescPanel.setDescription(rule.getDescription());

		// The listener is detached so that setting the saved limit type does not mark the form
		// modified or fire the hook.
		_limitTypeCombo.removeItemListener(_limitTypeComboListener);

		//Set the selected limit type
		if (rule.getLimitType() == ReleaseFuncOpRule.MIN)
		{
			// Limit type codes are MIN, MAX, SPECIFIED and DEMAND, and savePanel
			// maps them back the same way. Any other code leaves the combo with no selection,
			// which savePanel reports as an empty limit type.
			_limitTypeCombo.setSelectedItem(LIMIT_TYPE_MIN);
		}
		else if (rule.getLimitType() == ReleaseFuncOpRule.MAX)
		{
			_limitTypeCombo.setSelectedItem(LIMIT_TYPE_MAX);
		}
		else if (rule.getLimitType() == ReleaseFuncOpRule.SPECIFIED)
		{
			_limitTypeCombo.setSelectedItem(LIMIT_TYPE_SPECIFIED);
		}
		else if (rule.getLimitType() == ReleaseFuncOpRule.DEMAND)
		{
			_limitTypeCombo.setSelectedItem(LIMIT_TYPE_DEMAND);
		}
		else
		{
			_limitTypeCombo.setSelectedIndex(-1);
		}

		_limitTypeCombo.addItemListener(_limitTypeComboListener);
		setFunctionType(fType, dataObj);
		setModified(false);
	}

	/**
	 * Shows the card for a function type and loads data into it. data may be a
	 * SeasonalPairedValues, a PairedValues, a SeasonalRecord or null. A type that does not match
	 * its card leads to a fresh or reused table. The seasonal box state is read first and the box
	 * is disabled, and only the paired-value branch enables it again.
	 */
	public void setFunctionType(int type, Object data)
	{
		boolean checkBoxSelectState = _seasonalVariationCB.isSelected();
		_currentFunctionType = type;
		OpRule rule = (ReleaseFuncOpRule) _currentRuleRef.getRule();
		String functionOfString = buildFunctionOfString(_independentVariable);
		_functionOfTxt.setText(functionOfString);
		_seasonalVariationCB.setEnabled(false);

		// With no rule, only the function-of text is updated, and the card, _currentPanel and plot
		// are left unchanged.
		if (rule == null)
		{
			return;
		}

		SeasonalRecord seasonalRecord = null;
		SeasonalPairedValues seasonalSpv = null;
		PairedValues spv = null;
		int interpType = 0;

		_functionOfTxt.setToolTipText(null);
		// 2: model variable, 3: external time series, 4: state variable, 6: global variable
		if (type == 2
			|| type == 3
			|| type == 4
			|| 6 == type)
		{
			// The x axis parameter is resolved per variable type. Type 2 takes the model
			// variable's parameter id and label. Types 4 and 6 look up the state or global
			// variable in the rule's system and build a Parameter from its type, falling back to
			// -1 when that fails. Type 3 labels the axis with the time series name and keeps no
			// parameter id.
			_xParamId = -1;

			if (type == 2)
			{
				ModelVariable temp = _independentVariable.getModelVariable();
				if (temp != null)
				{
					_xParamId = temp.getParamId();
					_xParamString = Parameter.getParamString(_xParamId);
				}
			}
			else if (type == 4)
			{
				StateVariable stateVariable = rule.getOperationsElement().getSystem().getStateVariable(_independentVariable.getStateVariableId());
				if (stateVariable != null)
				{
					_xParamString = stateVariable.getParamName();
					try
					{
						Parameter param = new Parameter(stateVariable.getParamType());
						_xParamId = param.getParameterId();
					}
					catch (DataSetIllegalArgumentException ex)
					{
						System.out.println("setFunctionType:Illegal Parameter " + ex);
						_xParamId = -1;
					}
					_functionOfTxt.setToolTipText("State Variable");
				}
			}
			else if (6 == type)
			{
				GlobalVariable variable = rule.getOperationsElement().getSystem().getGlobalVariable(_independentVariable.getGlobalVariableId());
				if (variable instanceof TimeSeriesGlobalVariable)
				{
					_xParamString = ((TimeSeriesGlobalVariable)variable).getParameterType();
					try
					{
						Parameter param = new Parameter(_xParamString);
						_xParamId = param.getParameterId();
					}
					catch (DataSetIllegalArgumentException ex)
					{
						System.out.println("setFunctionType:Illegal Parameter " + ex);
						_xParamId = -1;
					}

					_functionOfTxt.setToolTipText("Global Variable");
				}
			}
			else
			{
				_xParamString = _independentVariable.getTimeSeriesName();
				_xParamId = -1;
				_functionOfTxt.setToolTipText("External Variable");
			}
			// The seasonal card gets the x and y ids and the rule's unit system whether the data
			// was passed in or newly created.
			if (checkBoxSelectState)
			{
				//We have seasonal data, treat as SeasonalPairedValues

				if (data instanceof SeasonalPairedValues || data instanceof PairedValues)
				{
					seasonalSpv = (SeasonalPairedValues) data;
				}
				else
				{
					seasonalSpv = new SeasonalPairedValues();
				}
				seasonalSpv.setParamXId(_xParamId);
				seasonalSpv.setParamYId(_yParamId);
				seasonalSpv.setUnitSystem(rule.getUnitSystem());
				_seasonalVariablePanel.setData(seasonalSpv);
				((CardLayout) _cardPanel.getLayout()).show(_cardPanel, cardNames[2]);
				_currentPanel = _seasonalVariablePanel;
				interpType = seasonalSpv.getInterpolationType();
			}
			else
			{
				//We do not have seasonal data, treat as UnSeasonalPairedValues
				if (data instanceof SeasonalPairedValues)
				{
					spv = ((SeasonalPairedValues) data).getPairedValues();
					spv.setParamXId(_xParamId);
					spv.setParamYId(_yParamId);
					data = spv;
				}
				if (!(data instanceof PairedValues))
				{
					spv = new PairedValues();
					spv.setParamXId(_xParamId);
					spv.setParamYId(_yParamId);
					spv.setUnitSystem(rule.getUnitSystem());
				}
				else
				{
					spv = (PairedValues) data;
				}
				_modelVariablePanel.setData(spv);
				((CardLayout) _cardPanel.getLayout()).show(_cardPanel, cardNames[3]);
				_currentPanel = _modelVariablePanel;
				interpType = spv.getInterpolationType();
			}
			_seasonalVariationCB.setEnabled(true);
		}
		else if (type == 0)
		{
			// For date tables the passed record wins. Otherwise the card keeps its own non-empty
			// table, or gets a new record carrying the y parameter, unit system and GMT offset of
			// the rule. Date-based functions never keep seasonal variation, so the box is cleared.
			if (data instanceof SeasonalRecord)
			{
				seasonalRecord = (SeasonalRecord) data;
			}
			else if (!_datePanel.isEmpty())
			{
				seasonalRecord = (SeasonalRecord) _datePanel.saveTable();
			}
			else
			{
				seasonalRecord = new SeasonalRecord();
				seasonalRecord.setParameterId(_yParamId);
				seasonalRecord.setUnitSystem(rule.getUnitSystem());
				seasonalRecord.setGmtOffset(rule.getGmtOffset());
			}
			_datePanel.setData(seasonalRecord);
			((CardLayout) _cardPanel.getLayout()).show(_cardPanel, cardNames[0]);
			_currentPanel = _datePanel;
			interpType = seasonalRecord.getInterpolationType();
			_seasonalVariationCB.setSelected(false);
		}
		else if (type == 1)
		{
			if (data instanceof SeasonalRecord)
			{
				seasonalRecord = (SeasonalRecord) data;
			}
			else if (!_dateTimePanel.isEmpty())
			{
				seasonalRecord = (SeasonalRecord) _dateTimePanel.saveTable();
			}
			else
			{
				seasonalRecord = new SeasonalRecord();
				seasonalRecord.setParameterId(_yParamId);
				seasonalRecord.setUnitSystem(rule.getUnitSystem());
				seasonalRecord.setGmtOffset(rule.getGmtOffset());
			}
			_dateTimePanel.setData(seasonalRecord);
			((CardLayout) _cardPanel.getLayout()).show(_cardPanel, cardNames[1]);
			_currentPanel = _dateTimePanel;
			interpType = seasonalRecord.getInterpolationType();
			_seasonalVariationCB.setSelected(false);
		}
		else
		{
			((CardLayout) _cardPanel.getLayout()).show(_cardPanel, cardNames[4]);
			_currentPanel = _blankPanel;
		}

		// The listener is detached while the interpolation is set from the data, so loading does
		// not count as an edit.
		_interpolationCombo.removeItemListener(_interpComboListener);

		if (interpType == 1)
		{
			_interpolationCombo.setSelectedItem("Cubic");
		}
		else if (interpType == 2)
		{
			_interpolationCombo.setSelectedItem("Step");
		}
		else
		{
			_interpolationCombo.setSelectedItem("Linear");
		}
		_interpolationCombo.addItemListener(_interpComboListener);
		// Every branch past the null-rule check assigns _currentPanel, so it is set here before
		// its labels are rebuilt and the table is plotted.
		_currentPanel.rebuildTableColumnLabels();
		plotTable();

		// Only RmaJDialog and RmaJFrame windows are asked to refresh unit system and time zone for
		// this panel. Other windows get no refresh.
		Window w = SwingUtilities.windowForComponent(this);
		if (w instanceof RmaJDialog)
		{
			((RmaJDialog) w).updateUnitSystem(this);
			((RmaJDialog) w).updateTimeZone(this);
		}
		else if (w instanceof RmaJFrame)
		{
			((RmaJFrame) w).updateUnitSystem(this);
			((RmaJFrame) w).updateTimeZone(this);
		}
	}

	/**
	 * Lets subclasses plot and label a y parameter other than flow. The string is what both plot
	 * configurations use in the y axis title.
	 */
	protected void setYParamId(int id)
	{
		_yParamId = id;
		_yParamString = Parameter.getParamString(_yParamId);
	}

	/**
	 * With no variable the text is the fixed "not defined" message. Otherwise the variable formats
	 * itself against the current rule.
	 */
	public String buildFunctionOfString(IndependentVariable var)
	{
		String ret = "Function Not Defined";
		if (var == null)
		{
			return ret;
		}
		return var.buildFunctionOfString((ReleaseFuncOpRule) _currentRuleRef.getRule());
	}

	/**
	 * Rebuilds the plot from the current card. A date-based type (0 or 1) uses the time-axis
	 * layout, and every other type uses the paired-values layout. The series is named after the
	 * function-of text, and display units follow the client unit system from ClientApp.
	 */
	public void plotTable()
	{
		Vector plotObjects = new Vector();
		if (_currentFunctionType != -1 && _currentPanel != null)
		{
			if (_currentPanel.getPlotObjects() != null)
			{
				G2dData data = _currentPanel.getPlotObjects();
				data.name = "Function of: " + _functionOfTxt.getText();
				data.lineStyleName = "Flow";
				if (data != null)
				{
					plotObjects.add(data);
				}
			}
		}
		_plotPanel.clearPanel();
		if (_currentFunctionType == 0
			|| _currentFunctionType == 1)
		{
			configureSeasonalRecordPlot(_plotPanel);
		}
		else
		{
			configurePairedValuesPlot(_plotPanel);
		}
		int dispType = ClientApp.app().getClientUnitSystem();
		_plotPanel.setPlotObjects(plotObjects);
		_plotPanel.setDisplayUnitsSystem(dispType);
		_plotPanel.paintGfx();
		_plotPanel.revalidate();
	}

	/**
	 * Sets the global PlotDefaults to HotPlotDefaults only while the panel is configured, then
	 * restores the earlier defaults. The x axis is titled Minutes with its own limits. Every tick
	 * and label font is pinned to the default JLabel size with scaling off, and the y axis is
	 * reversed.
	 */
	protected void configureSeasonalRecordPlot(G2dPanel panel)
	{
		PlotDefaults pd = PlotDefaultsManager.getDefaults();
		PlotDefaultsManager.setDefaults(new HotPlotDefaults());
		G2dPanelProp pp = new G2dPanelProp();
		pp.hasTitle = false;
		pp.hasToolbar = false;
		pp.hasLegend = false;
		G2dPlotProp plotProp = new G2dPlotProp();
		plotProp.hasXScroll = false;
		plotProp.hasYScroll = false;
		plotProp.x1AxisProp.name = "Minutes";
		plotProp.x1AxisProp.type = 2;
		// The y title joins the parameter string with the subclass hook text inside and after the
		// "(%S" part.
		plotProp.y1AxisProp.name = _yParamString + getAdditionalYParamString() + " (%S" + getAdditionalYUnitsString() + ")";
		plotProp.x1AxisProp.numTicLabelLayers = 1;
		plotProp.hasX1Label = false;

		plotProp.y1AxisProp.isReversed = true;
		plotProp.x1AxisProp.isDefaultLimits = false;

		JLabel label = new JLabel();
		int fontSize = label.getFont().getSize();

		plotProp.x1TicsProp.majorTicFontSize = fontSize;
		plotProp.x1TicsProp.majorTicMinFontSize = fontSize;
		plotProp.x1TicsProp.majorTicMaxFontSize = fontSize;
		plotProp.x1TicsProp.majorTicTinyFontSize = fontSize;

		plotProp.y1TicsProp.majorTicFontSize = fontSize;
		plotProp.y1TicsProp.majorTicMinFontSize = fontSize;
		plotProp.y1TicsProp.majorTicMaxFontSize = fontSize;
		plotProp.y1TicsProp.majorTicTinyFontSize = fontSize;

		plotProp.y1AxisProp.isReversed = true;

		plotProp.y1LabelProp.fontSize = fontSize;
		plotProp.y1LabelProp.minFontSize = fontSize;
		plotProp.y1LabelProp.maxFontSize = fontSize;
		plotProp.y1LabelProp.tinyFontSize = fontSize;
		plotProp.y1LabelProp.useFontScaling = false;

		plotProp.x1LabelProp.fontSize = fontSize;
		plotProp.x1LabelProp.minFontSize = fontSize;
		plotProp.x1LabelProp.maxFontSize = fontSize;
		plotProp.x1LabelProp.tinyFontSize = fontSize;
		plotProp.x1LabelProp.useFontScaling = false;

		pp.addPlotProp(plotProp);
		panel.configurePanel(pp);
		PlotDefaultsManager.setDefaults(pd);
	}

	/**
	 * Same steps as configureSeasonalRecordPlot, but the x axis title comes from the current x
	 * parameter. It has the "(%S)" suffix only when _xParamId is not -1, and the axis uses default
	 * limits.
	 */
	protected void configurePairedValuesPlot(G2dPanel panel)
	{
		PlotDefaults pd = PlotDefaultsManager.getDefaults();
		PlotDefaultsManager.setDefaults(new HotPlotDefaults());
		G2dPanelProp pp = new G2dPanelProp();
		pp.hasTitle = false;
		pp.hasToolbar = false;
		pp.hasLegend = false;
		G2dPlotProp plotProp = new G2dPlotProp();

		if (_xParamId == -1)
		{
			plotProp.x1AxisProp.name = _xParamString;
		}
		else
		{
			plotProp.x1AxisProp.name = _xParamString + " (%S)";
		}

		plotProp.y1AxisProp.name = _yParamString + getAdditionalYParamString() + " (%S" + getAdditionalYUnitsString() + ")";
		plotProp.y1AxisProp.isReversed = true;

		JLabel label = new JLabel();
		int fontSize = label.getFont().getSize();

		plotProp.x1TicsProp.majorTicFontSize = fontSize;
		plotProp.x1TicsProp.majorTicMinFontSize = fontSize;
		plotProp.x1TicsProp.majorTicMaxFontSize = fontSize;
		plotProp.x1TicsProp.majorTicTinyFontSize = fontSize;

		plotProp.y1TicsProp.majorTicFontSize = fontSize;
		plotProp.y1TicsProp.majorTicMinFontSize = fontSize;
		plotProp.y1TicsProp.majorTicMaxFontSize = fontSize;
		plotProp.y1TicsProp.majorTicTinyFontSize = fontSize;

		plotProp.y1LabelProp.fontSize = fontSize;
		plotProp.y1LabelProp.minFontSize = fontSize;
		plotProp.y1LabelProp.maxFontSize = fontSize;
		plotProp.y1LabelProp.tinyFontSize = fontSize;
		plotProp.y1LabelProp.useFontScaling = false;

		plotProp.x1LabelProp.fontSize = fontSize;
		plotProp.x1LabelProp.minFontSize = fontSize;
		plotProp.x1LabelProp.maxFontSize = fontSize;
		plotProp.x1LabelProp.tinyFontSize = fontSize;
		plotProp.x1LabelProp.useFontScaling = false;

		pp.addPlotProp(plotProp);
		panel.configurePanel(pp);
		PlotDefaultsManager.setDefaults(pd);
	}

	/**
	 * Writes the form back into the rule and returns true, or returns false without a rule ref,
	 * without a rule, or when the name is empty while the panel is visible. An unknown limit type
	 * posts an error but saving continues. With no function type, only name, description and limit
	 * type are stored.
	 */
	@Override
	public boolean savePanel()
	{
		if (_currentRuleRef == null)
		{
			return false;
		}

		ReleaseFuncOpRule rule = (ReleaseFuncOpRule) _currentRuleRef.getRule();
		if (rule == null)
		{
			return false;
		}

		if (_nameDescPanel.getName().equals("") && isVisible())
		{
			RMAIO.postError(this, "Cannot have an empty rule name!");
			return false;
		}

		rule.setName(_nameDescPanel.getName());
		_currentRuleRef.setName(_nameDescPanel.getName());
		_oldRuleName = _nameDescPanel.getName();

		rule.setDescription(_nameDescPanel.getDescription());
		String temp = (String) _limitTypeCombo.getSelectedItem();
		if (LIMIT_TYPE_MIN.equals(temp))
		{
			rule.setLimitType(ReleaseFuncOpRule.MIN);
		}
		else if (LIMIT_TYPE_MAX.equals(temp))
		{
			rule.setLimitType(ReleaseFuncOpRule.MAX);
		}
		else if (LIMIT_TYPE_SPECIFIED.equals(temp))
		{
			rule.setLimitType(ReleaseFuncOpRule.SPECIFIED);
		}
		else if (LIMIT_TYPE_DEMAND.equals(temp))
		{
			rule.setLimitType(ReleaseFuncOpRule.DEMAND);
		}
		else
		{
			RMAIO.postError(this, "Rule, " + rule.getName() + ", cannot have an empty Limit Type!");
		}

		// Any interpolation text other than Cubic or Step is stored as 0 (linear).
		String iTemp = _interpolationCombo.getSelectedItem().toString();
		int type = 0;
		if (iTemp.equals("Cubic"))
		{
			type = 1;
		}
		if (iTemp.equals("Step"))
		{
			type = 2;
		}

		if (_currentFunctionType == -1)
		{
			return true;
		}

		rule.setIndependentVariable(_independentVariable);

		// The class of the shown card decides the rule field. Date cards write the seasonal
		// record. The plain paired card is wrapped as a single season starting "01Jan" with the
		// seasonal flag off. The seasonal card is stored with the flag on. The blank card writes
		// no table.
		if (_currentPanel instanceof RulePanel$DateTablePanel || _currentPanel instanceof RulePanel$DateTimeTablePanel)
		{
			SeasonalRecord tempSeasonalRecord = null;
			tempSeasonalRecord = (SeasonalRecord) _currentPanel.saveTable();
			tempSeasonalRecord.setInterpolationType(type);
			rule.setSeasonalRecord(tempSeasonalRecord);
		}
		else if (_currentPanel instanceof RulePanel$PairedValuesPanel)
		{
			PairedValues tempPairedValues = (PairedValues) _currentPanel.saveTable();
			tempPairedValues.setInterpolationType(type);
			SeasonalPairedValues tempSpv = new SeasonalPairedValues();
			tempSpv.setData(tempPairedValues, "01Jan");
			tempSpv.setHasSeasonalVariation(false);
			rule.setFunctionRelease(tempSpv);
		}
		else if (_currentPanel instanceof RulePanel$SeasonalPairedValuesPanel)
		{
			SeasonalPairedValues spv;
			spv = (SeasonalPairedValues) _currentPanel.saveTable();
			spv.setInterpolationType(type);
			spv.setHasSeasonalVariation(true);
			rule.setFunctionRelease(spv);
		}

		((OpRule)rule).setUseTimeOfDayMultiplier(_hourOfDayMultiplyerCB.isSelected());
		((OpRule)rule).setUseDayOfWeekMultiplier(_dayOfWeekMultiplerCB.isSelected());
		((OpRule)rule).setEnableRiseFallCondition(_risingFallingConditionCB.isSelected());
		((OpRule)rule).setPeriodAverageLimit(_periodAverageLimitCB.isSelected());
		if (((OpRule) rule).isDnstrmRule())
		{
			((DownstreamOpRule) rule).setUsesContingency(_flowContingencyCB.isSelected());
		}
		setModified(false);
		return true;
	}


	/**
	 * Edits the period-average settings on a clone of the rule's pattern container, so Cancel
	 * leaves the rule's container untouched. On OK, the rule takes the period, starting day and
	 * edited clone. A non-zero period ticks the box and disables both multiplier boxes, and zero
	 * reverses that. The window is cast to Dialog, and the dialog is created once.
	 */
	public void editPeriodAverageLimit()
	{
		ReleaseFuncOpRule rule = (ReleaseFuncOpRule) _currentRuleRef.getRule();
		if (rule == null)
		{
			return;
		}

		Window w = SwingUtilities.windowForComponent(this);
		if (_periodAverageLimitDialog == null)
		{
			_periodAverageLimitDialog = new PeriodAverageLimitDialog((Dialog) w, true);
			_periodAverageLimitDialog.setLocationRelativeTo(w);
		}
		_periodAverageLimitDialog.setPeriod(rule.getPeriod());
		_periodAverageLimitDialog.setStartingDay(rule.getStartingDay());
		// copy container
		PowerGenerationPatternContainer pc = (PowerGenerationPatternContainer) rule.getPatternContainer().clone();

		_periodAverageLimitDialog.setPatternContainer(pc);
		_periodAverageLimitDialog.fillForm();

		_periodAverageLimitDialog.setVisible(true);

		if (!_periodAverageLimitDialog.isCanceled())
		{
			int period = _periodAverageLimitDialog.getPeriod();
			rule.setPeriod(period);
			rule.setStartingDay(_periodAverageLimitDialog.getStartingDay());
			rule.setPatternContainer(pc);
			setModified(true);
			if (period != 0)
			{
				_periodAverageLimitCB.setSelected(true);
				_hourOfDayMultiplyerCB.setEnabled(false);
				_dayOfWeekMultiplerCB.setEnabled(false);
			}
			else
			{
				_periodAverageLimitCB.setSelected(false);
				_hourOfDayMultiplyerCB.setEnabled(true);
				_dayOfWeekMultiplerCB.setEnabled(true);
			}
		}
	}



	/**
	 * hadData is true only when the rule already has a non-default multiplier. On OK, the form is
	 * marked modified when old or new data is non-default, so OK on all defaults with nothing
	 * before changes nothing. An all-default result is stored as null.
	 */
	public void editHourOfDayMultiplier()
	{
		Window w = SwingUtilities.windowForComponent(this);
		TimeOfDayMultiplierJDialog dialog = new TimeOfDayMultiplierJDialog((Dialog) w, "Hour of Day Multiplier", true);
		boolean hadData = false;

		OpRule rule = _currentRuleRef.getRule();
		TimeOfDayMultiplier temp = rule.getTimeOfDayMultiplier();

		if (temp == null || temp.isDefaults() == true)
		{
			hadData = false;
		}
		else
		{
			hadData = true;
		}

		if (temp == null)
		{
			temp = new TimeOfDayMultiplier();
		}

		dialog.setData(temp);
		dialog.setColumnLabels(new String[]
		{
			"Time of Day", "Multiplier"
		});
		dialog.setLocationRelativeTo(w);

		dialog.setVisible(true);

		if (!dialog.isCanceled())
		{
			TimeOfDayMultiplier todm = dialog.getData();
			if (hadData == true || todm.isDefaults() == false)
			{
				setModified(true);
			}

			if (todm.isDefaults() == true)
			{
				todm = null;
			}

			rule.setTimeOfDayMultiplier(todm);
			if (todm != null)
			{
				if (hadData == false)
				{
					_hourOfDayMultiplyerCB.setSelected(true);
				}
			}
		}
		// This check runs after Cancel too, so the box stays ticked only while the rule holds a
		// non-default multiplier. Example: the user resets existing values to defaults, null is
		// stored, the form is marked modified and the box is cleared.
		temp = rule.getTimeOfDayMultiplier();
		if (temp == null || temp.isDefaults() == true)
		{
			_hourOfDayMultiplyerCB.setSelected(false);
		}
	}



	/**
	 * Same flow as editHourOfDayMultiplier for the day-of-week multiplier. It runs only when the
	 * panel's window is a Dialog and a rule is set, and otherwise it does nothing.
	 */
	void editDayOfWeekMultiplier()
	{
		Window w = SwingUtilities.windowForComponent(this);
		if (w instanceof Dialog)
		{
			DayOfWeekMultiplierJDialog dialog = new DayOfWeekMultiplierJDialog((Dialog) w, "Day of Week Multiplier", true);
			boolean hadData = false;

			OpRule rule = _currentRuleRef.getRule();
			if (rule == null)
			{
				return;
			}
			DayOfWeekMultiplier temp = rule.getMultiplier();

			if (temp == null || temp.isDefaults() == true)
			{
				hadData = false;
			}
			else
			{
				hadData = true;
			}

			if (temp == null)
			{
				temp = new DayOfWeekMultiplier();
			}

			dialog.setData(temp);
			dialog.setVisible(true);

			if (!dialog.isCanceled())
			{
				DayOfWeekMultiplier dowm = dialog.getData();
				if (hadData == true || dowm.isDefaults() == false)
				{
					setModified(true);
				}

				if (dowm.isDefaults() == true)
				{
					dowm = null;
				}

				rule.setMultiplier(dowm);
				if (dowm != null)
				{
					if (hadData == false)
					{
						_dayOfWeekMultiplerCB.setSelected(true);
					}
				}
			}
			temp = rule.getMultiplier();
			if (temp == null || temp.isDefaults() == true)
			{
				_dayOfWeekMultiplerCB.setSelected(false);
			}
		}
	}



	/**
	 * The dialog is filled from the current rule. OK marks the form modified. Afterwards, whether
	 * OK or Cancel, the box is cleared whenever the rule reports its rise/fall condition as not
	 * valid.
	 */
	void editRisingFallingCondition()
	{
		Window w = SwingUtilities.windowForComponent(this);

		if (_currentRuleRef == null)
		{
			return;
		}
		OpRule rule = _currentRuleRef.getRule();
		if (rule == null)
		{
			return;
		}
		RisingFallingCondDialog dialog = new RisingFallingCondDialog((Dialog) w, true);
		dialog.fillForm(_currentRuleRef.getRule());
		dialog.setLocationRelativeTo(w);
		dialog.setVisible(true);
		if (dialog.isOk())
		{
			setModified(true);
		}
		if (rule.riseFallConditionIsValid() == false)
		{
			_risingFallingConditionCB.setSelected(false);
		}
	}



	/**
	 * Works only while a paired-values card is shown. The season start times come from the
	 * seasonal card. When there are none, or the plain card is shown, the dialog starts from the
	 * single value 1440.
	 */
	void editSeasonalVariation()
	{
		if (!(_currentPanel instanceof RulePanel$SeasonalPairedValuesPanel)
			&& !(_currentPanel instanceof RulePanel$PairedValuesPanel))
		{
			return;
		}
		int[] times = _seasonalVariablePanel.getTimes();
		if (times == null || times.length == 0 || _currentPanel instanceof RulePanel$PairedValuesPanel)
		{
			times = new int[]
			{
				1440
			};
		}

		Window w = SwingUtilities.windowForComponent(_cardPanel);
		SeasonalVariationJDialog dialog = new SeasonalVariationJDialog((Dialog) w, true);
		int timeInterpolation = _seasonalVariablePanel.getTimeInterpolation();
		dialog.setLocationRelativeTo(w);
		dialog.fillForm(times, timeInterpolation);
		dialog.setVisible(true);
		// Cancel from the plain card calls selectSeasonalVariation(false), which clears the box
		// and leaves the plain card in place.
		if (dialog.isCanceled())
		{
			if (_currentPanel instanceof RulePanel$PairedValuesPanel)
			{
				selectSeasonalVariation(false);
			}
			return;
		}
		times = dialog.getDateTimes();
		// More than one start time switches to the seasonal card before resetTimes runs, so the
		// new times and indices apply to the card being shown. One or no time drops back to the
		// plain card.
		if (times.length > 1)
		{
			selectSeasonalVariation(true);
			_seasonalVariablePanel.resetTimes(dialog.getDateTimes(), dialog.getIndices());
			_seasonalVariablePanel.setTimeInterpolation(dialog.getInterpolationType());
		}
		else if (times.length <= 1)
		{
			selectSeasonalVariation(false);
		}
		setModified(true);
		plotTable();
	}

	/**
	 * The box is set first because setFunctionType reads it to choose the card. Turning seasonal
	 * on from the plain card reuses the seasonal card's earlier table if it has one. Otherwise it
	 * wraps a non-empty plain table as one season starting "01Jan", and an empty plain table gives
	 * a new empty seasonal table.
	 */
	void selectSeasonalVariation(boolean selected)
	{
		_seasonalVariationCB.setSelected(selected);
		if (selected)
		{
			if (_currentPanel instanceof RulePanel$PairedValuesPanel)
			{
				Object data = null;
				if (_seasonalVariablePanel.isEmpty())
				{
					PairedValues paired;
					paired = (PairedValues) ((RulePanel$PairedValuesPanel) _currentPanel).saveTable();
					if (paired != null && paired.size() > 0)
					{
						SeasonalPairedValues seasonal = new SeasonalPairedValues();
						seasonal.setData(paired, "01Jan");
						data = seasonal;
					}
				}
				else
				{
					data = _seasonalVariablePanel.saveTable();
				}
				setFunctionType(_independentVariable.getType(), data);
			}
		}
		else if (_currentPanel instanceof RulePanel$SeasonalPairedValuesPanel)
		{
			Object data = null;
			if (_modelVariablePanel.isEmpty())
			{
				if (!_seasonalVariablePanel.isEmpty())
				{
					SeasonalPairedValues seasonal;
					seasonal = (SeasonalPairedValues) ((RulePanel$SeasonalPairedValuesPanel) _currentPanel).saveTable();
					data = seasonal.getPairedValues();
				}
			}
			else
			{
				data = _modelVariablePanel.saveTable();
			}
			setFunctionType(_independentVariable.getType(), data);
		}
	}



	/**
	 * Runs only when the window is a Dialog and the rule is a downstream rule. The dialog is given
	 * this panel. On OK, the box is cleared when the contingency table has no rows and the
	 * constant is 0.0, and is ticked otherwise. The form is marked modified in both cases.
	 */
	void editFlowContingency()
	{
		Window w = SwingUtilities.windowForComponent(this);
		if (w instanceof Dialog)
		{
			if (!_currentRuleRef.getRule().isDnstrmRule())
			{
				return;
			}

			Dialog dialog = (Dialog) w;
			FlowContingencyDialog fcDialog = new FlowContingencyDialog(dialog, this, true);
			fcDialog.fillForm();
			fcDialog.setLocationRelativeTo(w);
			fcDialog.setVisible(true);
			if (!fcDialog.isCancelled())
			{
				PairedValues tempPv = fcDialog.getContingencyPV();
				if (tempPv.size() <= 0 && fcDialog.getContingencyConstant() == 0.0)
				{
					if (tempPv.size() <= 0 && fcDialog.getContingencyConstant() == 0.0)
					{
						_flowContingencyCB.setSelected(false);
					}
				}
				else
				{
					_flowContingencyCB.setSelected(true);
				}
				setModified(true);
			}
		}
	}


	/**
	 * Returns the start of the water year as "ddMMM 0000", or an empty string if it cannot be read.
	 */
	final String getDefaultTime()
	{
		String defaultTime = "";
		try
		{
			// The workspace's "rss" child is cast to RssRmiWorkspace to read the start of the
			// water year.
			ClientWorkspace workspace = ClientApp.Workspace();
			HecTime startOfWaterYear = ((RssRmiWorkspace) workspace.getChildWorkspace("rss")).getStartOfWaterYear();
			defaultTime = startOfWaterYear.date(104);
			// Only the first five characters of the formatted date are kept, and " 0000" is
			// appended. A RemoteException is printed and the empty string is returned.
			defaultTime = defaultTime.substring(0, 5) + " 0000";
		}
		catch (RemoteException e)
		{
			System.out.println("Error Setting water year start - " + e.getMessage());
			System.out.println("Resuming as normal");
		}
		return defaultTime;
	}

	/**
	 * Both hooks return empty strings here, so the y axis title is the parameter name with the
	 * plain "(%S)" part.
	 */
	protected String getAdditionalYParamString()
	{
		return "";
	}

	protected String getAdditionalYUnitsString()
	{
		return "";
	}

	/**
	 * Called after each user change of limit type. It does nothing in this class.
	 */
	protected void limitTypeComboChanged()
	{
	}






}
