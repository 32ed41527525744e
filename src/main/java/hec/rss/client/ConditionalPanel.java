/*
 * Swing editor for one Conditional. It shows a name and description above a table whose rows are
 * conditional items, each holding a logical operator, two values and a comparison operator, and a
 * lower panel that edits the selected row. setConditional saves pending edits, clears the panel
 * and loads the new conditional; fillLowerPanel copies the selected row into the combos and card
 * panels, and the field, combo and button handlers write edits straight back into that row's
 * ConditionalItem. The _fillingLowerPanel flag stops those handlers from writing while the panel
 * is being filled. savePanel rebuilds the conditional's item list from the table in row order and
 * warns about incomplete rows without blocking the save.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.gui.NameDescriptionPanel;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.model.Conditional;
import hec.model.ConditionalItem;
import hec.model.ConditionalOperator;
import hec.model.ConditionalValue;
import hec.model.LogicalOperator;
import hec.rss.model.IndependentVariable;
import hec.rss.model.RssConditionalItem;
import hec.rss.model.RssConditionalValue;
import hec.rss.model.RssSystem;
import hec.rss.model.TimeSeriesComparisonWrapper;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.beans.EventHandler;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import rma.services.tz.TimeZoneComponent;
import rma.swing.DateTimePanel;
import rma.swing.DefaultJPanel;
import rma.swing.EnabledJPanel;
import rma.swing.FormManagementListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJ24HourTimeField;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.event.ReflectMultiListener;
import rma.util.RMAIO;

/**
 * Implements TimeZoneComponent through getTimeZone and setTimeZone, which act on the two full
 * date/time panels.
 */
public class ConditionalPanel extends DefaultJPanel implements TimeZoneComponent
{
	private NameDescriptionPanel _nameDescPanel;
	/**
	 * comparisonComboChanged writes the comparison operator into column 2 of this table;
	 * setModified uses the header of column 0 as the modified marker.
	 */
	RmaJTable _conditionalTable;
	private JButton _addConditionalButton;
	private JButton _deleteConditionalButton;
	private JButton _moveUpButton;
	private JButton _moveDownButton;
	private JButton _testEvaluate;
	private RmaJComboBox<LogicalOperator> _logicalOpCombo;
	/**
	 * _value1Combo and _value2Combo choose the kind of value on each side, and through
	 * setPanelState their selection decides which card of _card1Panel or _card2Panel shows and
	 * which fields are enabled.
	 */
	private RmaJComboBox<ValueType> _value1Combo;
	private RmaJComboBox<ValueType> _value2Combo;
	private RmaJComboBox<ConditionalOperator> _comparisonCombo;
	private RmaJTextField _value1Txt, _value2Txt;
	private DateTimePanel _value1DatePanel;
	RmaJDecimalField _value1DecFld;
	private DateTimePanel _value2DatePanel;
	RmaJDecimalField _value2DecFld;
	private JButton _pickValue1Button, _pickValue2Button;
	/**
	 * Holds the editors for the selected row; it is disabled whenever no row is selected.
	 */
	EnabledJPanel _lowerPanel;
	/**
	 * Card names must match the card names given in conditionalTypeToValueType; _card1Panel has no
	 * Time or DayOfWeek card, while _card2Panel has both.
	 */
	private EnabledJPanel _card1Panel;
	private EnabledJPanel _card2Panel;
	private JPanel _tablePanel;
	private JPanel _operatorPanel;
	private JPanel _value1Panel;
	private JPanel _value2Panel;
	private JPanel _logicalOperatorPanel;
	private JPanel _blankPanel;
	private JPanel _value1TxtPanel;
	private JPanel _value1DecFldPanel;
	private JPanel _value2DecFldPanel;
	private JPanel _value2TxtPanel;
	private DateTimePanel _value1SeasonalPanel;
	private DateTimePanel _value2SeasonalPanel;
	private Vector<LogicalOperator> _logicalValuesList;
	private boolean _controlsCreated;
	/**
	 * True while fillLowerPanel pushes a row into the controls, so combo and field handlers that
	 * would otherwise write back into the item return at once.
	 */
	boolean _fillingLowerPanel;
	private Vector<ValueType> _valueCombo1List;
	private Vector<ValueType> _valueCombo2List;
	private Vector<ConditionalOperator> _comparisonList;
	/**
	 * Given a target, a source and a method name in addListeners, it routes button and combo
	 * actions to public methods such as addCondition and moveUp.
	 */
	private ReflectMultiListener _listener;
	ConditionalTableModel _tableModel;
	boolean _tableSelectionChanging = false;
	/**
	 * Row that fldChanged and dowtFldChanged write into; clearPanel resets it to -1, and at -1 the
	 * field handlers disable the lower panel instead of writing.
	 */
	int _lastSelectedRow = -1;
	/**
	 * The conditional being edited, or null before setConditional and after clearPanel; savePanel
	 * does nothing while it is null.
	 */
	private Conditional _currentConditional;
	/**
	 * Supplies the dialog owner, system, element and element operation used by pickTimeSeries, so
	 * setParent must be called before a pick button is used.
	 */
	private ElementOpsEditorPanel _parent = null;
	private JLabel _modifiedLabel;
	private JPanel _time2Panel;
	RmaJ24HourTimeField _value2timeFld;
	private JPanel _dayofWeek2Panel;
	private RmaJComboBox<String> _value2dayOfWeekCombo;
	private JLabel _disabledLabel;
	private JLabel _titleLabel;
	private JLabel _conditionalLabel;
	/**
	 * Lets setVisible move focus to the name field only the first time the panel is shown.
	 */
	private boolean _firstShowing = true;

	/**
	 * ConditionalPanel constructor.
	 */
	public ConditionalPanel()
	{
		super();
		buildControls();
	}

	/**
	 * Lays out, top to bottom in this panel's grid, the title row, the name and description panel,
	 * a separator, the expression label, the table area and the lower editing panel, then wires
	 * the listeners. Returns at once if _controlsCreated is set.
	 */
	protected void buildControls()
	{
		if (_controlsCreated)
			return;

		_listener = new ReflectMultiListener();
		setLayout(new GridBagLayout());

		JPanel labelPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS0000;
		add(labelPanel, c);
		_titleLabel = new JLabel("IF Clause");
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		labelPanel.add(_titleLabel, c);
		// Hidden until setConditionalDisabled(true) shows it.
		_disabledLabel = new JLabel("DISABLED");
		_disabledLabel.setForeground(Color.red.darker());
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		labelPanel.add(_disabledLabel, c);
		_disabledLabel.setVisible(false);

		_nameDescPanel = new NameDescriptionPanel(1L);
		_nameDescPanel.setNameLabelMnemonic('N');
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		add(_nameDescPanel, c);
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weighty = 0;
		c.weightx = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.insets(5, 10, 0, 5);
		JSeparator sep = new JSeparator();
		add(sep, c);
		_conditionalLabel = new JLabel("Conditional Expression");
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 1;
		c.weighty = 0;
		c.weightx = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.insets(5, 10, 0, 5);
		add(_conditionalLabel, c);

		// _tablePanel and _blankPanel share grid cell (0, 4) and fillPanel shows only one of them,
		// so a conditional whose type is 2 leaves this area blank instead of showing the table.
		_tablePanel = new JPanel(new GridBagLayout());
		c.gridx = 0;
		c.gridy = 4;
		c.gridwidth = 1;
		c.weighty = 1.0;
		c.weightx = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.insets(5, 5, 0, 0);
		add(_tablePanel, c);
		_blankPanel = new JPanel();
		_blankPanel.setVisible(false);
		c.gridx = 0;
		c.gridy = 4;
		c.gridwidth = 1;
		c.weighty = 1.0;
		c.weightx = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.insets(0, 0, 0, 0);
		add(_blankPanel, c);
		// Columns 1 and 3 are headed with the two values; columns 0 and 2 start with blank
		// headers, and setModified later replaces the header of column 0.
		_conditionalTable = new ConditionalTable(this, this,
				new String[] { " ", "Value 1", " ", "Value 2" });
		_tableModel = new ConditionalTableModel(this);
		_conditionalTable.setModel(_tableModel);
		// Column 0 is disabled and its row 0 cell greyed, which matches the lower panel never
		// giving row 0 a logical operator.
		_conditionalTable.setColumnEnabled(false, 0);
		_conditionalTable.setColumnWidths(new int[] { 40, 186, 37, 186 });
		_conditionalTable.deleteCells();
		// All editing goes through the lower panel; the table itself is read-only and allows one
		// selected row at a time.
		_conditionalTable.setEditable(false);
		_conditionalTable.setAddRemoveEnabled(false);
		_conditionalTable.setHorizontalAlignment(SwingConstants.CENTER);
		_conditionalTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		_conditionalTable.setCellSelectionEnabled(false);
		_conditionalTable.setRowSelectionAllowed(true);
		_conditionalTable.setCellBackground(0, 0, UIManager
				.getColor("TextField.disabledBackground"));
		_conditionalTable.getColumnModel().getColumn(0)
				.setCellRenderer(new OperatorCellRenderer(this));

		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.weighty = 1.0;
		c.weightx = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		_tablePanel.add(_conditionalTable.getScrollPane(), c);
		// A two-space label placed in the scroll pane's upper-left corner.
		_modifiedLabel = new JLabel("  ");
		_conditionalTable.getScrollPane().setCorner("UPPER_LEFT_CORNER",
				_modifiedLabel);

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.VERTICAL;
		c.weighty = 1;
		c.weightx = 0;
		c.insets = RmaInsets.insets(0, 0, 0, 0);
		_tablePanel.add(buttonPanel, c);
		_addConditionalButton = new JButton("Add Cond.");
		_addConditionalButton.setMnemonic('A');
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.weighty = 0;
		c.weightx = 0;
		c.insets = RmaInsets.insets(5, 5, 5, 5);
		buttonPanel.add(_addConditionalButton, c);
		_deleteConditionalButton = new JButton("Del. Cond.");
		_deleteConditionalButton.setMnemonic('D');
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.weighty = 0;
		c.weightx = 0;
		c.insets = RmaInsets.insets(5, 5, 30, 5);
		buttonPanel.add(_deleteConditionalButton, c);
		_moveUpButton = new JButton("Move Up");
		_moveUpButton.setMnemonic('U');
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		buttonPanel.add(_moveUpButton, c);
		_moveDownButton = new JButton("Move Down");
		_moveDownButton.setMnemonic('D');
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		buttonPanel.add(_moveDownButton, c);
		RmaGridBagConstraints rmaC = new RmaGridBagConstraints();
		rmaC.set(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, RmaInsets.insets(5, 5, 0, 5), 0, 0);
		_testEvaluate = new JButton("Evaluate");
		buttonPanel.add(_testEvaluate, rmaC);

		// Inside _lowerPanel, row 0 is the logical operator, row 1 value 1, row 2 the comparison
		// operator and row 3 value 2. Each create method adds its own panel to _lowerPanel, so
		// _lowerPanel must exist before they run.
		_lowerPanel = new EnabledJPanel(new GridBagLayout());
		_lowerPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 4;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = .1;
		c.weightx = 1;
		c.insets = RmaInsets.insets(5, 10, 0, 5);
		add(_lowerPanel, c);

		_logicalOperatorPanel = createLogicalOperatorPanel();
		_value1Panel = createValue1Panel();
		_operatorPanel = createOperatorPanel();
		_value2Panel = createValue2Panel();

		// The date panels only exist after the create calls above, and they need the workspace
		// time zone before any value is shown.
		TimeZone tz = ClientApp.Workspace().getTimeZone();
		_value1DatePanel.setDataTimeZone(tz);
		_value2DatePanel.setDataTimeZone(tz);
		// Listeners are attached only now that every field they watch has been built.
		addListeners();

		// Value 2 is set first and value 1 second, because the value 1 call may disable the value
		// 2 side or run setPanelState on it again.
		setPanelState(_value2Combo);
		setPanelState(_value1Combo);

		// Nothing is selected yet, so the editors stay disabled until fillLowerPanel enables them.
		_lowerPanel.setEnabled(false);
	}

	/**
	 * Builds the value 2 row at grid row 3 of _lowerPanel: a label, the type combo and a card
	 * panel with Text, Date, Constant, Empty, Seasonal, Time and DayOfWeek cards. Sets the value 2
	 * fields as it goes and returns _value2Panel.
	 */
	private JPanel createValue2Panel()
	{
		// create a panel
		_value2Panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = .001;
		c.insets = RmaInsets.insets(0, 0, 0, 0);
		_lowerPanel.add(_value2Panel, c);
		JLabel label = new JLabel("Value 2:");
		label.setDisplayedMnemonic('2');
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		_value2Panel.add(label, c);

		// Create combo box
		_valueCombo2List = createValueComboList();
		_value2Combo = new RmaJComboBox<ValueType>(_valueCombo2List);
		_value2Combo.setModifiable(true);
		label.setLabelFor(_value2Combo);
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = RmaInsets.insets(5, 0, 0, 5);
		_value2Panel.add(_value2Combo, c);

		// create card panel for different value items
		_card2Panel = new EnabledJPanel(new CardLayout());
		c.gridx = 2;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.weighty = 0;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		_value2Panel.add(_card2Panel, c);

		// create text field card
		_value2TxtPanel = new EnabledJPanel(new GridBagLayout());

		_value2Txt = new Value2TextField(this);
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.weighty = 0;
		c.insets = RmaInsets.insets(0, 0, 0, 5);
		_value2TxtPanel.add(_value2Txt, c);

		_pickValue2Button = new JButton("Pick Value");
		_pickValue2Button.setMnemonic('V');
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = RmaInsets.insets(0, 0, 0, 0);
		_value2TxtPanel.add(_pickValue2Button, c);

		// The seasonal panel shows a date only, with the DDMMM pattern, and its time field is
		// hidden.
		_value2SeasonalPanel = new DateTimePanel(1,
				"Date:", "", "DDMMM");
		_value2SeasonalPanel.setTimeFieldVisible(false);
		Dimension d = _value2SeasonalPanel.getMaximumSize();
		_value2SeasonalPanel.setSize(50, d.height);

		_value2DatePanel = new DateTimePanel(1,
				"Date:", "Time:", "DDMMMYYYY");

		_value2DecFldPanel = new JPanel(new GridBagLayout());
		_value2DecFld = new RmaJDecimalField();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.weighty = 0;
		// The right inset of 150 keeps the decimal field from stretching across the whole card.
		c.insets = RmaInsets.insets(0, 0, 0, 150);
		_value2DecFldPanel.add(_value2DecFld, c);

		// set up the time panel
		_time2Panel = new JPanel(new GridBagLayout());
		JLabel timeLabel = new JLabel("Time:");
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = RmaInsets.insets(0, 0, 0, 0);
		_time2Panel.add(timeLabel, c);

		_value2timeFld = new RmaJ24HourTimeField();
		_value2timeFld.setColumns(10);
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = .5;
		c.weighty = .5;
		c.insets = RmaInsets.insets(0, 0, 0, 250);
		_time2Panel.add(_value2timeFld, c);

		JLabel blankLab = new JLabel("   ");
		c.gridx = 2;
		c.gridy = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.insets(0, 0, 0, 0);
		c.weightx = .5;
		_time2Panel.add(blankLab, c);

		// set up the day of week panel
		_dayofWeek2Panel = new JPanel(new GridBagLayout());

		// Its items are ConditionalOperator.DAYS; dowtFldChanged stores the selected index rather
		// than the text.
		_value2dayOfWeekCombo = new RmaJComboBox<String>(
				ConditionalOperator.DAYS);
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .01;
		c.weighty = 0;
		c.insets = RmaInsets.insets(0, 0, 0, 250);
		_dayofWeek2Panel.add(_value2dayOfWeekCombo, c);

		_card2Panel.add("Text", _value2TxtPanel);
		_card2Panel.add("Date", _value2DatePanel);
		_card2Panel.add("Constant", _value2DecFldPanel);
		_card2Panel.add("Empty", new JPanel());
		_card2Panel.add("Seasonal", _value2SeasonalPanel);
		_card2Panel.add("Time", _time2Panel);
		_card2Panel.add("DayOfWeek", _dayofWeek2Panel);
		return _value2Panel;
	}

	/**
	 * Each call returns a new list, in the order Constant, Date/Time, Current Time Step, Time
	 * Series, Seasonal, (, ). Index 0 is Constant, which fillLowerPanel selects for a side with no
	 * value. Types 7 and 8 are not offered.
	 */
	private Vector<ValueType> createValueComboList()
	{
		Vector<ValueType> list = new Vector<ValueType>(7);
		list.add(conditionalTypeToValueType(0));
		list.add(conditionalTypeToValueType(1));
		list.add(conditionalTypeToValueType(2));
		list.add(conditionalTypeToValueType(3));
		list.add(conditionalTypeToValueType(6));
		list.add(conditionalTypeToValueType(4));
		list.add(conditionalTypeToValueType(5));
		return list;
	}

	/**
	 * Builds the operator row at grid row 2 of _lowerPanel; the comparison combo holds six
	 * ConditionalOperator instances, made from the codes 1, 4, 3, 6, 5 and 2 in that order.
	 */
	private JPanel createOperatorPanel()
	{
		// Create Operator Panel
		_operatorPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.insets = RmaInsets.insets(0, 0, 0, 0);
		_lowerPanel.add(_operatorPanel, c);
		JLabel label = new JLabel("Operator:");
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		_operatorPanel.add(label, c);

		_comparisonList = new Vector<ConditionalOperator>();
		_comparisonList.add(new ConditionalOperator(1));
		_comparisonList.add(new ConditionalOperator(4));
		_comparisonList.add(new ConditionalOperator(3));
		_comparisonList.add(new ConditionalOperator(6));
		_comparisonList.add(new ConditionalOperator(5));
		_comparisonList.add(new ConditionalOperator(2));

		_comparisonCombo = new RmaJComboBox<ConditionalOperator>(
				_comparisonList);
		_comparisonCombo.setModifiable(true);

		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.05;
		c.weighty = 0.0;
		c.insets = RmaInsets.insets(5, 5, 0, 300);
		_operatorPanel.add(_comparisonCombo, c);
		return _operatorPanel;
	}

	/**
	 * Same layout as createValue2Panel but at grid row 1, and its cards are only Text, Date,
	 * Constant, Seasonal and Empty.
	 */
	private JPanel createValue1Panel()
	{
		_value1Panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 0;
		c.insets = RmaInsets.insets(0, 0, 0, 0);
		_lowerPanel.add(_value1Panel, c);
		JLabel label = new JLabel("Value 1:");
		label.setDisplayedMnemonic('1');
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		_value1Panel.add(label, c);

		// Create combo box
		_valueCombo1List = createValueComboList();
		_value1Combo = new RmaJComboBox<ValueType>(_valueCombo1List);
		_value1Combo.setModifiable(true);
		label.setLabelFor(_value1Combo);
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = RmaInsets.insets(5, 0, 0, 5);
		_value1Panel.add(_value1Combo, c);

		// create card panel for different value items
		_card1Panel = new EnabledJPanel(new CardLayout());
		c.gridx = 2;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.weighty = 0;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		_value1Panel.add(_card1Panel, c);

		// create text field card
		_value1TxtPanel = new EnabledJPanel(new GridBagLayout());

		_value1Txt = new Value1TextField(this);
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.weighty = 0;
		c.insets = RmaInsets.insets(0, 0, 0, 5);
		_value1TxtPanel.add(_value1Txt, c);

		_pickValue1Button = new JButton("Pick Value");
		_pickValue1Button.setMnemonic('P');
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.insets(0, 0, 0, 0);
		c.weightx = 0.0;
		c.weighty = 0.0;
		_value1TxtPanel.add(_pickValue1Button, c);

		_value1SeasonalPanel = new DateTimePanel(1,
				"Date:", "", "DDMMM");
		_value1SeasonalPanel.setTimeFieldVisible(false);
		Dimension d = _value1SeasonalPanel.getMaximumSize();
		_value1SeasonalPanel.setSize(50, d.height);

		_value1DatePanel = new DateTimePanel(1, "Date:",
				"Time:", "DDMMMYYYY");

		_value1DecFldPanel = new JPanel(new GridBagLayout());
		_value1DecFld = new RmaJDecimalField();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.weighty = 0;
		c.insets = RmaInsets.insets(0, 0, 0, 150);
		_value1DecFldPanel.add(_value1DecFld, c);

		_card1Panel.add("Text", _value1TxtPanel);
		_card1Panel.add("Date", _value1DatePanel);
		_card1Panel.add("Constant", _value1DecFldPanel);
		_card1Panel.add("Seasonal", _value1SeasonalPanel);
		_card1Panel.add("Empty", new JPanel());
		return _value1Panel;
	}

	/**
	 * Builds row 0 of _lowerPanel with a combo of LogicalOperator codes 0, 1 and 2;
	 * logicalOpComboChanged falls back to element 0 of this list when nothing is selected.
	 */
	private JPanel createLogicalOperatorPanel()
	{
		_logicalOperatorPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.insets = RmaInsets.insets(0, 0, 0, 0);
		_lowerPanel.add(_logicalOperatorPanel, c);
		JLabel label = new JLabel("Logical Operator:");
		label.setDisplayedMnemonic('L');
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weighty = 0.0;
		c.weightx = 0.0;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		_logicalOperatorPanel.add(label, c);
		_logicalValuesList = new Vector<LogicalOperator>(3);
		_logicalValuesList.add(new LogicalOperator(0));
		_logicalValuesList.add(new LogicalOperator(1));
		_logicalValuesList.add(new LogicalOperator(2));
		_logicalOpCombo = new RmaJComboBox<LogicalOperator>(
				_logicalValuesList);
		_logicalOpCombo.setModifiable(true);
		label.setLabelFor(_logicalOpCombo);
		c.gridx = 2;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .5;
		c.insets = RmaInsets.insets(5, 5, 0, 350);
		_logicalOperatorPanel.add(_logicalOpCombo, c);
		return _logicalOperatorPanel;
	}

	/**
	 * Decimal and time fields report through document, action and focus listeners; date and
	 * seasonal panels through action and date/time focus listeners; the day-of-week combo through
	 * item and focus listeners. Buttons and the two operator combos go through _listener, and
	 * Evaluate goes through a java.beans.EventHandler proxy that calls testEvaluate.
	 */
	protected void addListeners()
	{
		_testEvaluate.addActionListener(EventHandler.create(ActionListener.class, this, "testEvaluate"));
		ValueComboListener cbListener = new ValueComboListener(this);
		ValueFieldActionListener fldActionListener = new ValueFieldActionListener(this);
		ValueFieldFocusListener fldFocusListener = new ValueFieldFocusListener(this);
		ValueDocumentListener docListener = new ValueDocumentListener(this);
		DayOfWeekItemListener dowcbListener = new DayOfWeekItemListener(this);
		DayOfWeekFocusListener dowfldFocusListener = new DayOfWeekFocusListener(this);

		_value1DecFld.getDocument().addDocumentListener(docListener);
		_value2DecFld.getDocument().addDocumentListener(docListener);
		_value1DecFld.addActionListener(fldActionListener);
		_value2DecFld.addActionListener(fldActionListener);
		_value1DecFld.addFocusListener(fldFocusListener);
		_value2DecFld.addFocusListener(fldFocusListener);
		_value2timeFld.addActionListener(fldActionListener);
		_value2timeFld.addFocusListener(fldFocusListener);
		_value2timeFld.getDocument().addDocumentListener(docListener);
		_value2dayOfWeekCombo.addItemListener(dowcbListener);
		_value2dayOfWeekCombo.addFocusListener(dowfldFocusListener);
		DatePanelActionListener datePanelActionListener = new DatePanelActionListener(this);
		DatePanelFocusListener datePanelFocusListener = new DatePanelFocusListener(this);
		_value1DatePanel.addActionListener(datePanelActionListener);
		_value2DatePanel.addActionListener(datePanelActionListener);
		_value1DatePanel.addDateTimeFocusListener(datePanelFocusListener);
		_value2DatePanel.addDateTimeFocusListener(datePanelFocusListener);
		_value1SeasonalPanel.addDateTimeFocusListener(datePanelFocusListener);
		_value2SeasonalPanel.addDateTimeFocusListener(datePanelFocusListener);
		_value1SeasonalPanel.addActionListener(datePanelActionListener);
		_value2SeasonalPanel.addActionListener(datePanelActionListener);
		_value1Combo.addActionListener(cbListener);
		_value2Combo.addActionListener(cbListener);

		_addConditionalButton.addActionListener(
				_listener.add(this, _addConditionalButton, "addCondition"));
		_deleteConditionalButton.addActionListener(_listener.add(this,
				_deleteConditionalButton, "deleteConditional"));
		_moveUpButton.addActionListener(
				_listener.add(this, _moveUpButton, "moveUp"));
		_moveDownButton.addActionListener(
				_listener.add(this, _moveDownButton, "moveDown"));
		// Row selection changes go to a TableSelectionListener that is given this panel.
		_conditionalTable.getSelectionModel()
				.addListSelectionListener(new TableSelectionListener(this));
		_logicalOpCombo.addActionListener(_listener.add(this, _logicalOpCombo,
				"logicalOpComboChanged"));
		_comparisonCombo.addActionListener(_listener.add(this,
				_comparisonCombo, "comparisonComboChanged"));
		PickButtonListener pbListener = new PickButtonListener(this);
		_pickValue1Button.addActionListener(pbListener);
		_pickValue2Button.addActionListener(pbListener);

	}

	/**
	 * Moves the selected row up one place in the model and selects it again at its new index, so
	 * the lower panel keeps editing the same item; when the row was 0 the selection is not
	 * changed. Marks the panel modified, since savePanel rebuilds item order from the table.
	 */
	public void moveUp()
	{
		int selectedRow = _conditionalTable.getSelectedRow();
		_tableModel.moveConditionalItemUp(selectedRow);
		if (--selectedRow >= 0)
			_conditionalTable.setRowSelectionInterval(selectedRow, selectedRow,
					true);
		setModified(true);
	}

	/**
	 * Mirror of moveUp: the selection follows the row to index + 1 only while that index is below
	 * the row count. For example, row 2 of 4 moves to 3 and is selected again; row 3 of 4 is not.
	 */
	public void moveDown()
	{
		int selectedRow = _conditionalTable.getSelectedRow();
		_tableModel.moveConditionalItemDown(_conditionalTable.getSelectedRow());
		if (++selectedRow < _tableModel.getRowCount())
			_conditionalTable.setRowSelectionInterval(selectedRow, selectedRow,
					true);
		setModified(true);
	}

	/**
	 * Opens IndependentVariableDialog for value 1 or value 2 of the selected row, depending on
	 * which pick button is passed, preset with any variable already stored there. On confirm it
	 * writes a display text into that side's text field and replaces the item's value with a new
	 * RssConditionalValue wrapping the chosen variable and the parent's element operation.
	 */
	protected void pickTimeSeries(JButton button)
	{
		int selectedRow = _conditionalTable.getSelectedRow();
		// Without a selected row there is no item to write into, so only a warning is shown.
		if (selectedRow < 0)
		{
			RMAIO.postWarning(this, "Please select a row in the table.");
			return;
		}
		ConditionalItem item = _tableModel.getConditionalItem(selectedRow);
		ConditionalValue value;
		if (button == _pickValue1Button)
		{
			value = item.getConditionalValue(0);
		}
		else
		{
			value = item.getConditionalValue(1);
		}

		TimeSeriesComparisonWrapper wrapper = null;
		IndependentVariable indVar = null;

		// Only a TimeSeriesComparisonWrapper value carries a variable to preset; any other value
		// opens the dialog with no variable set.
		if (value.getValue() instanceof TimeSeriesComparisonWrapper)
		{
			wrapper = (TimeSeriesComparisonWrapper) value.getValue();
			if (wrapper != null)
				indVar = wrapper.getIndependentVariable();
		}

		IndependentVariableDialog d = new IndependentVariableDialog(
				_parent.getParentDialog(), true);
		RssSystem system = _parent.getSystem();
		d.setNetwork(system);
		d.setAllowableSelections(new String[] { "Model Variable",
				"State Variable", "Global Variable", "External Variable" });
		d.setVariableTypeLabel("Variable Type:", 'V');
		d.setElement(_parent.getElement());

		if (indVar != null)
			d.setIndependentVariable(indVar);

		d.setVisible(true);
		// Cancel leaves both the item and the text field unchanged.
		if (d.isCanceled() == true)
			return;

		indVar = d.getIndependentVariable();
		String txt;

		if (indVar.getType() == IndependentVariable.TIME_SERIES_TYPE)
		{
			txt = indVar.getTimeSeriesName();
		}
		else if (indVar.getType() == IndependentVariable.STATE_VARIABLE_TYPE || IndependentVariable.GLOBAL_VARIABLE_TYPE == indVar.getType())
		{
			txt = indVar.toString();
		}
		else
		{
			// Every other variable type is shown as the system's name for its proxy key, a colon
			// and the model variable, and that text is also stored back into the variable.
			String pxyName = system.getNameForKeyString(indVar.getTSProxyName());
			txt = pxyName + ":" + indVar.getModelVariable().toString();
			indVar.setModelVariableString(txt);
		}
		StringBuilder sb = new StringBuilder(txt);

		// The text gains the function and, for functions containing Lagged or Period, the offset
		// and period. For example, name Flow with a Period function, lag 24 and period 6 gives
		// Flow, the function, -24 hr offset, 6 hr period; the lag is shown negated.
		String function = indVar.getTimeSeriesFunction();
		sb.append(", ").append(function);
		if (function != null && (function.contains("Lagged") || function.contains("Period")))
		{
			sb.append(", ").append(-indVar.getTimeSeriesLag()).append(" hr offset");
		}
		if (function != null && function.contains("Period"))
		{
			sb.append(", ").append(indVar.getTimeSeriesPeriod()).append(" hr period");
		}
		txt = sb.toString();
		final int index;
		ValueType valueType;
		if (button == _pickValue1Button)
		{
			_value1Txt.setText(txt);
			index = 0;
			valueType = (ValueType) _value1Combo.getSelectedItem();
		}
		else
		{
			_value2Txt.setText(txt);
			index = 1;
			valueType = (ValueType) _value2Combo.getSelectedItem();
		}
		// The new value takes its type from the combo rather than from the old value, so the side
		// keeps the type the user sees.
		ConditionalValue newCV = new RssConditionalValue(valueType.getConditionalType());
		newCV.setValue(new TimeSeriesComparisonWrapper(indVar, _parent.getElementOp()));
		item.setConditionalValue(index, newCV);
		_conditionalTable.repaint();
		setModified(true);

	}

	/**
	 * Works out from the event source which side changed and turns that panel's date into text.
	 * The source may be a date or seasonal panel itself or a direct child of one. A full date
	 * panel gives the dateAndTime(104) text, while a seasonal panel keeps the first five
	 * characters of the date(4) text. The text is stored through fldChanged, and any other source
	 * is ignored.
	 */
	protected void valueDateFldChanged(Object source)
	{
		if (source == null)
			return;
		final String text;
		final int index;

		if (source == _value1DatePanel
				|| ((Component) source).getParent() == _value1DatePanel)
		{
			index = 0;
			HecTimeArray t = _value1DatePanel.getDateTime();
			HecTime time = t.element(0);
			time.showTimeAsBeginningOfDay(true);
			text = time.dateAndTime(104);

		}
		else if (source == _value2DatePanel
				|| ((Component) source).getParent() == _value2DatePanel)
		{
			index = 1;
			HecTimeArray t = _value2DatePanel.getDateTime();
			HecTime time = t.element(0);
			time.showTimeAsBeginningOfDay(true);
			text = time.dateAndTime(104);
		}
		else if (source == _value1SeasonalPanel
				|| ((Component) source).getParent() == _value1SeasonalPanel)
		{
			index = 0;
			HecTimeArray t = _value1SeasonalPanel.getDateTime();
			HecTime time = t.element(0);
			time.showTimeAsBeginningOfDay(true);
			text = time.date(4).substring(0, 5);
		}
		else if (source == _value2SeasonalPanel
				|| ((Component) source).getParent() == _value2SeasonalPanel)
		{
			index = 1;
			HecTimeArray t = _value2SeasonalPanel.getDateTime();
			HecTime time = t.element(0);
			time.showTimeAsBeginningOfDay(true);
			text = time.date(4).substring(0, 5);
		}
		else
		{
			return;
		}
		fldChanged(index, text);
	}

	/**
	 * Stores the day-of-week combo's selected index as value 2 of the row in _lastSelectedRow,
	 * creating that value first if the row has none. A cleared combo gives index -1.
	 */
	protected void dowtFldChanged(Object source)
	{
		if (source instanceof JComboBox)
		{
			int row = _lastSelectedRow;
			int index = ((JComboBox) source).getSelectedIndex();
			ConditionalItem item = _tableModel.getConditionalItem(row);
			ConditionalValue value = getShownValue(item, 1);
			if (value == null)
				return;
			value.setValue(index);
			_conditionalTable.repaint();
		}
	}

	/**
	 * Maps a field to its side, 0 for _value1DecFld and 1 for _value2DecFld or _value2timeFld, and
	 * stores its text through fldChanged; any other source is ignored.
	 */
	protected void valueConstantFldChanged(Object source)
	{
		final int index;

		if (source == _value1DecFld)
		{
			index = 0;
		}
		else if (source == _value2DecFld
				|| source == _value2timeFld)
		{
			index = 1;
		}
		else
		{
			return;
		}
		fldChanged(index, (RmaJTextField) source);
	}

	/**
	 * Writes text into the value on the given side of the row in _lastSelectedRow and repaints the
	 * table. It does nothing while the lower panel is being filled, and with no recorded row it
	 * only disables the lower panel through fillLowerPanel(-1).
	 */
	protected void fldChanged(final int index, String text)
	{
		if (_fillingLowerPanel)
			return;
		int row = _lastSelectedRow;
		System.out.println("Field Changed - Row " + row);
		if (row == -1)
		{
			fillLowerPanel(row);
			return;
		}

		ConditionalItem item = _tableModel.getConditionalItem(row);
		ConditionalValue value = getShownValue(item, index);
		if (value == null)
			return;
		value.setValue(text);
		_conditionalTable.repaint();
	}

	/**
	 * The item's value on one side. A row added with Add Cond. has none yet: it gets a new one of
	 * the type that side's combo shows, as choosing that type would give it.
	 */
	private ConditionalValue getShownValue(ConditionalItem item, int index)
	{
		ConditionalValue value = item.getConditionalValue(index);
		Object o = (index == 0 ? _value1Combo : _value2Combo).getSelectedItem();
		// Only a missing value is replaced; an existing value keeps its type even when the combo
		// shows another.
		if (value == null && o instanceof ValueType)
		{
			// Creates a plain ConditionalValue, unlike the RssConditionalValue that pickTimeSeries
			// creates.
			value = new ConditionalValue(((ValueType) o).getConditionalType());
			item.setConditionalValue(index, value);
		}
		return value;
	}

	/**
	 * Same as the String overload, but reads the field's text itself and also returns when the
	 * model has no item at that row.
	 */
	protected void fldChanged(final int index, RmaJTextField textFld)
	{
		if (_fillingLowerPanel)
			return;
		int row;
		row = _lastSelectedRow;
		if (row == -1)
		{
			fillLowerPanel(row);
			return;
		}
		ConditionalItem item = _tableModel.getConditionalItem(row);
		if (item == null)
			return;
		String s = textFld.getText();
		ConditionalValue value = getShownValue(item, index);
		if (value == null)
			return;
		value.setValue(s);
		_conditionalTable.repaint();

	}

	/**
	 * When a type combo changes, the side's value in the selected row is replaced by a new, empty
	 * ConditionalValue of the chosen type, so anything that side held is dropped; fillValue then
	 * refreshes the fields. Uses the table's current selection, not _lastSelectedRow.
	 */
	protected void valueComboChanged(RmaJComboBox combo)
	{
		if (_fillingLowerPanel)
			return;
		int row;
		row = _conditionalTable.getSelectedRow();
		if (row == -1)
		{
			fillLowerPanel(row);
			return;
		}

		ValueType valueType;
		Object o = combo.getSelectedItem();
		ConditionalItem item = _tableModel.getConditionalItem(row);
		ConditionalValue newCV;
		final int index;

		if (combo == _value1Combo)
		{
			index = 0;
		}
		else
		{
			index = 1;
			// Changing the value 2 type also clears the day-of-week selection.
			_value2dayOfWeekCombo.setSelectedIndex(-1);
		}
		// A selection that is not a ValueType, such as no selection, removes the side's value
		// entirely.
		if (!(o instanceof ValueType))
		{
			item.setConditionalValue(index, null);
			return;
		}
		valueType = (ValueType) o;
		newCV = new ConditionalValue(valueType.getConditionalType());
		item.setConditionalValue(index, newCV);
		_conditionalTable.repaint();
		fillValue(newCV, index);
		// Row 0 never takes a logical operator. For example, with rows (, A, ) the combo ends up
		// disabled on all three.
		_logicalOpCombo.setEnabled(row != 0);
		if (row > 0)
		{
			ConditionalItem lastItem = _tableModel.getConditionalItem(row - 1);
			ConditionalValue lastValue = lastItem
					.getConditionalValue(0);
			ConditionalItem curItem = _tableModel.getConditionalItem(row);
			ConditionalValue curValue = curItem
					.getConditionalValue(0);
			// no logical operator right after an open paren or on a close paren
			if ((lastValue != null && lastValue.getType() == 4)
					|| (curValue != null && curValue.getType() == 5))
			{
				_logicalOpCombo.setEnabled(false);
			}
		}
		return;
	}

	/**
	 * Stores the chosen comparison operator in the selected row's item and also in table column 2.
	 * With no row selected it disables the lower panel instead.
	 */
	protected void comparisonComboChanged()
	{
		if (_fillingLowerPanel)
			return;
		int row;
		row = _conditionalTable.getSelectedRow();
		if (row < 0)
		{
			_lowerPanel.setEnabled(false);
			return;
		}
		Object o = _comparisonCombo.getSelectedItem();
		ConditionalItem item = _tableModel.getConditionalItem(row);
		item.setConditionalOperator((ConditionalOperator) o);
		_conditionalTable.setValueAt(o, row, 2);
		_conditionalTable.repaint();
	}

	/**
	 * Stores the chosen logical operator in the selected row's item. On row 0, or with no
	 * selection, it only disables the combo, since those rows take no logical operator.
	 */
	protected void logicalOpComboChanged()
	{
		if (_fillingLowerPanel)
			return;
		int row;
		row = _conditionalTable.getSelectedRow();
		if (row <= 0)
		{
			_logicalOpCombo.setEnabled(false);
			return;
		}
		Object o = _logicalOpCombo.getSelectedItem();
		// An empty selection stores the first list entry, built from code 0, rather than null.
		if (o == null)
			o = _logicalValuesList.get(0);
		ConditionalItem item = _tableModel.getConditionalItem(row);
		item.setLogicalOperator((LogicalOperator) o);
		_conditionalTable.repaint();

	}

	/**
	 * Copies a table row into the lower panel: both operators, both value types, the card states
	 * and the field contents. A negative row disables the panel and changes nothing else.
	 */
	protected void fillLowerPanel(int row)
	{
		if (row < 0)
		{
			_lowerPanel.setEnabled(false);
			return;
		}
		ConditionalItem item = _tableModel.getConditionalItem(row);
		_lowerPanel.setEnabled(true);
		// Both flags stay set while the controls are changed from code, so handlers do not write
		// back and setModified does not mark the panel.
		_fillingLowerPanel = true;
		setIgnoreModifiedEvents(true);
		ConditionalOperator compareOp = item.getConditionalOperator();
		if (compareOp == null)
			_comparisonCombo.setSelectedIndex(-1);
		else
			_comparisonCombo.setSelectedItem(compareOp);
		LogicalOperator logicOp = item.getLogicalOperator();
		// Row 0 shows no logical operator, whatever the item holds.
		if (row == 0)
			_logicalOpCombo.setSelectedIndex(-1);
		else
			_logicalOpCombo.setSelectedItem(logicOp);

		ConditionalValue value;

		value = item.getConditionalValue(0);
		// A side with no value shows index 0 of the type list, which is Constant.
		if (value == null)
		{
			_value1Combo.setSelectedIndex(0);
		}
		else
		{
			_value1Combo.setSelectedItem(
					conditionalTypeToValueType(value.getType()));
		}
		value = item.getConditionalValue(1);
		if (value == null)
		{
			_value2Combo.setSelectedIndex(0);
		}
		else
		{
			_value2Combo.setSelectedItem(
					conditionalTypeToValueType(value.getType()));
		}
		// Cards and enabled states follow the combos just set; value 2 goes first because the
		// value 1 call may override it.
		setPanelState(_value2Combo);
		setPanelState(_value1Combo);
		// Each side's fields are then filled from the item; fillValue handles a null value as a
		// constant with empty text.
		value = item.getConditionalValue(0);
		fillValue(value, 0);
		value = item.getConditionalValue(1);
		fillValue(value, 1);
		// The filling flag is cleared before the logical operator rule runs, but modified events
		// stay ignored until the end.
		_fillingLowerPanel = false;
		_logicalOpCombo.setEnabled(row != 0);
		if (row > 0)
		{
			ConditionalItem lastItem = _tableModel.getConditionalItem(row - 1);
			ConditionalValue lastValue = lastItem
					.getConditionalValue(0);
			ConditionalItem curItem = _tableModel.getConditionalItem(row);
			ConditionalValue curValue = curItem
					.getConditionalValue(0);
			// A row after an open parenthesis, and a close parenthesis row, also lose any logical
			// operator shown.
			if ((lastValue != null && lastValue.getType() == 4)
					|| (curValue != null && curValue.getType() == 5))
			{
				_logicalOpCombo.setEnabled(false);
				_logicalOpCombo.setSelectedIndex(-1);
			}
			_conditionalTable.repaint();
		}
		setIgnoreModifiedEvents(false);
		return;
	}

	/**
	 * Shows one ConditionalValue in the fields of one side, picking the fields by value type; the
	 * text is the value's toString, or empty when the value or its content is null. Afterwards
	 * every value field's modified flag is reset, so filling never counts as an edit.
	 */
	protected void fillValue(ConditionalValue item,
			final int index)
	{
		String val = "";
		IndependentVariable var = null;
		TimeSeriesComparisonWrapper wrapper = null;
		if (item != null && item.getValue() != null)
			val = item.getValue().toString();
		switch (item == null ? 0 : item.getType())
		{
		// Constant: the decimal field shows the value.
		case 0:
			if (index == 0)
			{
				_value1DecFld.setText(val);
			}
			else
			{
				_value2DecFld.setText(val);
			}
			break;
		// Date/Time: the full date panel shows the value.
		case 1:
			TimeZone tz = ClientApp.Workspace().getTimeZone();
			if (index == 0)
			{
				_value1DatePanel.setDateTime(new HecTime(val), tz);
			}
			else
			{
				_value2DatePanel.setDateTime(new HecTime(val), tz);
			}
			// falls through: the seasonal panel is set as well
		case 6:
			// Seasonal, and Date/Time after falling through: the text is parsed again with time
			// granularity 3 for the seasonal panel.
			tz = ClientApp.Workspace().getTimeZone();
			HecTime time = new HecTime(val);
			time.setTimeGranularity(3);
			if (index == 0)
			{
				_value1SeasonalPanel.setDateTime(time, tz);
			}
			else
			{
				_value2SeasonalPanel.setDateTime(time, tz);
			}
			break;
		// Time series: a wrapped variable adds its function, offset and period to the text, built
		// the same way as in pickTimeSeries.
		case 3:
			if (item.getValue() instanceof TimeSeriesComparisonWrapper)
			{
				wrapper = (TimeSeriesComparisonWrapper) item.getValue();
				if (wrapper != null)
					var = wrapper.getIndependentVariable();
			}
			if (var != null)
			{
				StringBuilder sb = new StringBuilder(val);
				String function = var.getTimeSeriesFunction();
				sb.append(", ").append(function);
				if (function != null && (function.contains("Lagged") || function.contains("Period")))
				{
					sb.append(", " + (-var.getTimeSeriesLag()) + " hr offset");
				}
				if (function != null && function.indexOf("Period") >= 0)
				{
					sb.append(", " + var.getTimeSeriesPeriod() + " hr period");
				}
				val = sb.toString();
			}
			if (index == 0)
			{
				_value1Txt.setText(val);
			}
			else
			{
				_value2Txt.setText(val);
			}
			break;
		// Current Time Step, and the two parenthesis types below, only show their text in the text
		// field.
		case 2:
			if (index == 0)
			{
				_value1Txt.setText(val);
			}
			else
			{
				_value2Txt.setText(val);
			}
			break;
		case 4:
			if (index == 0)
			{
				_value1Txt.setText(val);
			}
			else
			{
				_value2Txt.setText(val);
			}
			break;
		case 5:
			if (index == 0)
			{
				_value1Txt.setText(val);
			}
			else
			{
				_value2Txt.setText(val);
			}
			break;
		// Time of day exists only on side 2, so the time field is set whatever the index is.
		case 7:
			_value2timeFld.setText(val);
			break;
		// Day of week (code 8) and unknown codes leave the fields unchanged.
		default:
		}
		_value1DecFld.setModified(false);
		_value2DecFld.setModified(false);
		_value1Txt.setModified(false);
		_value2Txt.setModified(false);
		_value2timeFld.setModified(false);
		_value1DatePanel.setModified(false);
		_value2DatePanel.setModified(false);
		_value1SeasonalPanel.setModified(false);
		_value2SeasonalPanel.setModified(false);
	}

	/**
	 * After confirmation, removes the selected row from the table model; savePanel later rebuilds
	 * the conditional's item list from the table. Does nothing when no row is selected.
	 */
	public void deleteConditional()
	{
		int row = _conditionalTable.getSelectedRow();
		if (row == -1)
			return;
		int choice = JOptionPane.showConfirmDialog(this,
				"Confirm deletion of Conditional", "Confirm",
				JOptionPane.YES_NO_OPTION);
		// No, or closing the dialog, keeps the row.
		if (choice != JOptionPane.YES_OPTION)
		{
			return;
		}
		_tableModel.deleteRow(row);
		setModified(true);
	}

	/**
	 * Shows the conditional's tree as text in a message box. It reflects the item list as last
	 * rebuilt by savePanel or extended by addCondition.
	 */
	public void testEvaluate()
	{
		JOptionPane.showMessageDialog(this,
				_currentConditional.conditionalTreeToString());
	}

	/**
	 * Appends a new empty RssConditionalItem to both the table model and _currentConditional, then
	 * updates the table selection on the new last row. Its values stay null until a field edit
	 * creates them through getShownValue or a type change creates them through valueComboChanged.
	 */
	public void addCondition()
	{
		Vector<String> strVec = new Vector<String>(4);

		for (int i = 0; i < 4; i++)
			strVec.add("");
		RssConditionalItem item = new RssConditionalItem();
		_tableModel.addConditionalItem(item);
		int lastRow = _conditionalTable.getRowCount() - 1;
		_conditionalTable.updateSelection(lastRow, 0, false, false);
		_conditionalTable.updateSelection(lastRow, 3, false, true);
		_currentConditional.addConditionalItem(item);
		setModified(true);
	}

	/**
	 * Method setPanelState.
	 * 
	 * @param source
	 *            RmaJComboBox
	 */
	protected void setPanelState(RmaJComboBox source)
	{
		// Expects a ValueType selection. The ValueType's flags and card name decide whether that
		// side's text, decimal and date fields and pick button are enabled, and which card shows.
		Object o = source.getSelectedItem();
		if (o != null && o instanceof ValueType)
		{
			source.isEnabled();
		}
		ValueType val = (ValueType) o;
		if (source == _value1Combo)
		{
			_value1Txt.setEnabled(val.isValueEnabled());
			_value1DecFld.setEnabled(val.isValueEnabled());
			_value1DatePanel.setEnabled(val.isValueEnabled());
			_pickValue1Button.setEnabled(val.isPickable());
			CardLayout layout = (CardLayout) _card1Panel.getLayout();
			layout.show(_card1Panel, val.getCardName());
			// When the value 1 type has no second value, the whole value 2 side and the comparison
			// combo are disabled; otherwise both are enabled again and the value 2 state is
			// applied.
			if (!val.hasSecondValue())
			{
				_value2Combo.setEnabled(false);
				_value2Txt.setEnabled(false);
				_value2DecFld.setEnabled(false);
				_value2DatePanel.setEnabled(false);
				_pickValue2Button.setEnabled(false);

				_comparisonCombo.setEnabled(false);
				return;
			}
			_value2Combo.setEnabled(true);
			_comparisonCombo.setEnabled(true);
			setPanelState(_value2Combo);
			return;
		}
		// must be a change in value2
		_value2Txt.setEnabled(val.isValueEnabled());
		_value2DecFld.setEnabled(val.isValueEnabled());
		_value2DatePanel.setEnabled(val.isValueEnabled());
		_pickValue2Button.setEnabled(val.isPickable());
		CardLayout layout = (CardLayout) _card2Panel.getLayout();
		layout.show(_card2Panel, val.getCardName());
		return;
	}

	/**
	 * Saves pending edits when the panel loses selection.
	 */
	@Override
	public void deselectPanel()
	{
		if (isModified())
		{
			savePanel();
		}
	}

	/**
	 * Writes the name and description into the conditional, then rebuilds its item list from the
	 * table in row order. Every row is added, valid or not; incomplete rows are only listed in one
	 * HTML warning. The method always returns true and clears the modified flag.
	 */
	@Override
	public boolean savePanel()
	{
		if (_currentConditional == null)
		{
			return true;
		}

		_currentConditional.setName(_nameDescPanel.getName());
		_currentConditional.setDescription(_nameDescPanel.getDescription());
		_currentConditional.clearConditionalItems();
		int rows = _conditionalTable.getRowCount();
		ConditionalItem item;
		ConditionalValue valueLeft;
		ConditionalValue valueRight;
		String problemLines = "";
		String exp;

		// Used only in the warning text, where a conditional with no name appears as unnamed.
		if ((exp = _currentConditional.getName()) == null
				|| exp.isEmpty())
			exp = "unnamed";
		// Set by a parenthesis row so that the next row is not flagged for a missing logical
		// operator; cleared after every other row.
		boolean afterLeftParen = false;
		for (int i = 0; i < rows; i++)
		{
			item = _tableModel.getConditionalItem(i);
			valueLeft = item
					.getConditionalValue(0);
			valueRight = item
					.getConditionalValue(1);
			// Rows whose value 1 is ( or ) skip all checks.
			if (valueLeft != null && (valueLeft.getType() == 4
					|| valueLeft.getType() == 5))
			{
				afterLeftParen = true;
				_currentConditional.addConditionalItem(item);
				continue;
			}
			// A row with no comparison operator and no content on either side counts as empty and
			// is reported once, instead of going through the checks below.
			if ((item.getConditionalOperator() == null)
					&& (valueLeft == null || valueLeft.getValue() == null)
					&& (valueRight == null || valueRight.getValue() == null))
			{
				if (!problemLines.isEmpty())
					problemLines = problemLines.concat("<br>");
				problemLines += "Empty Conditional Line in <b>" + exp
						+ "</b> at row " + (i + 1);
			}
			else
			{
				// Flags a missing comparison operator on any row, and a missing logical operator
				// on rows after the first unless a parenthesis row came just before. For example,
				// a row (, then A > B with no logical operator, passes; the same A > B as row 2
				// after a plain row is flagged at row 2.
				if ((item.getConditionalOperator() == null)
						|| (i > 0)
								&& (item.getLogicalOperator() == null
										&& !afterLeftParen))
				{

					if (!problemLines.isEmpty())
						problemLines = problemLines.concat("<br>");
					problemLines += "Invalid Conditional Operator in <b>" + exp
							+ "</b> at row " + (i + 1);
				}
				// A missing value, or a value with no content unless its type is 2 (Current Time
				// Step), is reported as empty.
				if (valueLeft == null || (valueLeft.getValue() == null)
						&& (valueLeft.getType() != 2))
				{
					if (!problemLines.isEmpty())
						problemLines = problemLines.concat("<br>");
					problemLines += "Empty left Conditional Value in <b>" + exp
							+ "</b> at row " + (i + 1);
				}
				if (valueRight == null || (valueRight.getValue() == null)
						&& (valueRight.getType() != 2))
				{
					if (!problemLines.isEmpty())
						problemLines = problemLines.concat("<br>");
					problemLines += "Empty right Conditional Value in <b>" + exp
							+ "</b> at row " + (i + 1);
				}
			}
			afterLeftParen = false;
			_currentConditional.addConditionalItem(item);
		}
		if (!problemLines.isEmpty())
		{
			// One line per problem, joined with <br> and shown as HTML, with row numbers counted
			// from one.
			JOptionPane.showMessageDialog(this, "<html>" + problemLines,
					"Warning", JOptionPane.WARNING_MESSAGE);
		}
		setModified(false);
		return true;
	}

	/**
	 * Saves pending edits to the previous conditional first, because clearPanel drops both that
	 * conditional and the table rows. A null argument leaves the panel cleared.
	 */
	public void setConditional(Conditional con)
	{
		if (isModified())
			savePanel();
		clearPanel();
		if (con == null)
			return;
		_currentConditional = con;

		fillPanel();
	}

	/**
	 * Forgets the conditional and its rows, resets _lastSelectedRow to -1 and clears every form
	 * component in the panel's tree.
	 */
	public void clearPanel()
	{
		_currentConditional = null;
		_tableModel.clearAll();
		_lastSelectedRow = -1;
		clearPanel(this);
	}

	/**
	 * Depth first: each child container is cleared before clearPerformed is called on the child
	 * itself, if it is a FormManagementListener.
	 */
	private void clearPanel(Container c)
	{
		if (c == null)
			return;
		Component[] comps = c.getComponents();

		for (int i = 0; i < comps.length; i++)
		{
			if (comps[i] instanceof Container)
				clearPanel((Container) comps[i]);

			if (comps[i] instanceof FormManagementListener)
				((FormManagementListener) comps[i]).clearPerformed();
		}
	}

	/**
	 * Loads name, description and title from _currentConditional. When its type is 2, the
	 * expression label, table and lower panel are hidden and the blank panel shown; any other type
	 * shows them and fills the table.
	 */
	public void fillPanel()
	{
		if (_currentConditional == null)
			return;

		_nameDescPanel.setName(_currentConditional.getName());
		_nameDescPanel.setDescription(_currentConditional.getDescription());
		// The title is the type string directly followed by Clause, with no space added.
		_titleLabel.setText(
				_currentConditional.getConditionalTypeString() + "Clause");
		boolean threeStep = _currentConditional
				.getConditionalType() != 2;

		_lowerPanel.setVisible(threeStep);
		_tablePanel.setVisible(threeStep);
		_blankPanel.setVisible(!threeStep);
		_conditionalLabel.setVisible(threeStep);

		if (!threeStep)
			return;

		fillTable(_currentConditional);

	}

	/**
	 * Empties the table model, then adds the conditional's items in list order; a conditional of
	 * type 2 leaves the table empty.
	 */
	public void fillTable(Conditional con)
	{
		List<ConditionalItem> conditionalItems;
		int count;
		_tableModel.clearAll();
		if (con.getConditionalType() == 2)
			return;

		conditionalItems = con.getConditionalItems();
		count = conditionalItems.size();
		for (int i = 0; i < count; i++)
			_tableModel.addConditionalItem(conditionalItems.get(i));
	}

	public void setParent(ElementOpsEditorPanel parent)
	{
		_parent = parent;
	}

	/**
	 * Reads only the value 1 date panel; setTimeZone keeps both full date panels alike but does
	 * not touch the seasonal panels.
	 */
	public java.util.TimeZone getTimeZone()
	{
		return _value1DatePanel.getTimeZone();
	}

	public void setTimeZone(java.util.TimeZone tz)
	{
		_value1DatePanel.setTimeZone(tz);
		_value2DatePanel.setTimeZone(tz);
	}

	/**
	 * Shows * in column 0's header when modified and a blank otherwise, unless modified events are
	 * being ignored, as they are during fillLowerPanel; the superclass is called in every case.
	 */
	@Override
	public void setModified(boolean b)
	{

		if (!this.isIgnoreModifiedEvents())
		{
			_conditionalTable.getColumnModel().getColumn(0)
					.setHeaderValue(b ? "*" : " ");
			_conditionalTable.getScrollPane().repaint();
		}
		super.setModified(b);
	}

	/**
	 * Marks the clause as disabled with a dark red title and the DISABLED label, or restores the
	 * look-and-feel label color and hides the label.
	 */
	public void setConditionalDisabled(boolean b)
	{
		if (b)
		{
			_titleLabel.setForeground(Color.red.darker());
		}
		else
		{
			_titleLabel
					.setForeground(UIManager.getColor("Label.foreground"));
		}
		_disabledLabel.setVisible(b);
	}

	/**
	 * Builds the combo entry for a value type code, pairing its display text with the flags and
	 * card name that setPanelState uses. Codes 2, 4 and 5 use the Empty card, and 4 and 5 use the
	 * constructor with one more flag. Unknown codes give null.
	 */
	private ValueType conditionalTypeToValueType(int condType)
	{
		String txt = conditionalTypeToString(condType);
		switch (condType)
		{
		case 0:
			return new ValueType(txt, true, false, true,
					"Constant", condType);
		case 1:
			return new ValueType(txt, true, true, true,
					"Date", condType);
		case 2:
			return new ValueType(txt, false, false, true,
					"Empty", condType);
		case 3:
			return new ValueType(txt, false, true, true,
					"Text", condType);
		case 4:
			return new ValueType(txt, true, false, true, false,
					"Empty", condType);
		case 5:
			return new ValueType(txt, true, false, false, false,
					"Empty", condType);
		case 6:
			return new ValueType(txt, true, true, true,
					"Seasonal", condType);
		case 7:
			return new ValueType(txt, true, true, true,
					"Time", condType);
		case 8:
			return new ValueType(txt, true, true, true,
					"DayOfWeek", condType);
		default:
		}
		return null;
	}

	/**
	 * Display text for each value type code, passed to every ValueType built above. Unknown codes
	 * give an empty string.
	 */
	private String conditionalTypeToString(int condType)
	{
		switch (condType)
		{
		case 0:
			return "Constant";
		case 1:
			return "Date/Time";
		case 2:
			return "Current Time Step";
		case 3:
			return "Time Series";
		case 4:
			return "(";
		case 5:
			return ")";
		case 6:
			return "Seasonal";
		case 7:
			return "Time of Day";
		case 8:
			return "Day of Week";
		default:
		}
		return "";
	}

	/**
	 * The focus request is queued on the event thread, so it runs after the panel has been made
	 * visible below; requestFocusInWindow cannot succeed on a component that is not showing.
	 */
	@Override
	public void setVisible(boolean b)
	{
		if (b && _firstShowing)
		{
			EventQueue.invokeLater(() -> _nameDescPanel.getNameField().requestFocusInWindow());
			_firstShowing = false;
		}
		super.setVisible(b);

	}

}
