/*
 * Edits a diversion rule's release function through a CardLayout of function cards. fillPanel
 * loads a DiversionRule and its table, and setFunctionType shows the card for the variable type,
 * records it as _currentPanel, sets the interpolation combo and replots. Date and date/time
 * functions are held as SeasonalRecord; model, state, global and time-series variables use
 * SeasonalPairedValues, shown on a plain or a seasonal card. The cards and listener classes call
 * back into plotTable, setModified, the edit methods and selectSeasonalVariation, and read the
 * shared axis fields. savePanel writes the current card's table, the interpolation code, the
 * variable and the multiplier flags back into the rule.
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
import hec.rss.RssRmiWorkspace;
import hec.rss.model.Controller;
import hec.rss.model.DayOfWeekMultiplier;
import hec.rss.model.DiversionElement;
import hec.rss.model.DiversionRule;
import hec.rss.model.IndependentVariable;
import hec.rss.model.RssTSLocationObject;
import hec.rss.model.Rule;
import hec.rss.model.StateVariable;
import hec.rss.model.TimeOfDayMultiplier;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.TimeSeriesGlobalVariable;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTextField;
import rma.swing.event.ReflectMultiListener;

/*
 * Panel for defining a diversion rule's release function, its independent
 * variable, seasonal variation and hour of day / day of week multipliers.
 */
public class DiversionRulePanel extends DefaultJPanel {

	/**
	 * Rule being edited; it is null until fillPanel gets one, and most actions return early while
	 * it is null.
	 */
	DiversionRule _rule;
	DiversionElement _diversion;
	Controller _control = null;
	DefaultJPanel _parent = null;

	ItemListener _limitTypeComboListener;
    ItemListener _interpComboListener;
    
    String _oldRuleName = "";
    
    /**
     * -1 means no function is loaded; plotTable then draws nothing and savePanel writes nothing.
     */
    int _currentFunctionType = -1;
    /**
     * Card now shown; it is null after clearPanel until setFunctionType picks one.
     */
    DiversionRulePanel$RuleTablePanel _currentPanel;
    /**
     * -1 means the x variable has no parameter id, and every x label then omits the (%S) suffix.
     */
    int _xParamId = -1;
    int _yParamId = Parameter.PARAMID_FLOW;
	String _xParamString = "undef x";
	String _yParamString = "Release";
	/**
	 * Shared with the cards: the date card builds its model from this array, and the paired-values
	 * card overwrites entry 0.
	 */
	protected String[] _colLabels = {"Date", "Release (%S)"};
	
	/**
	 * Null when the rule has no variable; the Define dialog replaces it.
	 */
	IndependentVariable _independentVariable;
	
	/**
	 * Each name's position is the interpolation code that setFunctionType reads and savePanel
	 * writes: 0, 1 or 2.
	 */
	public final static String[] INTERPOLATION_TYPES = { "Linear", "Cubic", "Step" };
	
	public final static String[] LIMIT_TYPES = { "Minimum", "Maximum", "Specified" };
	protected String[] _limitTypes = LIMIT_TYPES;

	protected JLabel                         _releaseLocationLabel;
	protected NameDescriptionPanel  	     _nameDescPanel;
	protected RmaJComboBox                   _limitTypeCombo;
	protected RmaJComboBox                   _interpolationCombo;
	protected RmaJTextField                  _functionOfTxt;
	protected JButton                        _defineFunctionBtn;
	protected IndependentVariableDialog      _independentVariableDialog;
	protected PeriodAverageLimitDialog       _periodAverageLimitDialog;
	protected ReflectMultiListener           _listener;
	protected RssCheckBoxEditPanel           _hourOfDayMultiplyerCB;
	protected RssCheckBoxEditPanel           _dayOfWeekMultiplerCB;
	protected RssCheckBoxEditPanel           _seasonalVariationCB;
	protected JPanel                         _panel1;
	protected JPanel                         _rightPanel;
	private DiversionRulePanel$RuleTablePanel              _blankPanel;
	private DiversionRulePanel$DateTablePanel              _datePanel;
	private DiversionRulePanel$DateTimeTablePanel          _dateTimePanel;
	private DiversionRulePanel$PairedValuesPanel           _modelVariablePanel;
	DiversionRulePanel$SeasonalPairedValuesPanel           _seasonalVariablePanel;
	private JPanel                           _cardPanel;

    /**
     * Fixed-size subclass, so the plot keeps its 130 by 120 pixels.
     */
    DiversionRulePanel$MyG2dPanel _plotPanel = new DiversionRulePanel$3(this);

    /**
     * These names are only CardLayout keys: index 2 holds the seasonal card, and index 3 holds the
     * plain paired-values card for every variable type.
     */
    protected static final String[] cardNames = {"Date", "Date and Time", "Model Variable", "External Time-Series", "Blank Panel"};
    
	public DiversionRulePanel()
	{
		super();
		
		setLayout(new GridBagLayout());

		// The cards, plot and listeners are all created here, so they exist once the constructor
		// returns.
		buildControls();
	}

	protected void buildControls()
	{
		// The Define button's handler is named by a string below, so renaming
		// displayDefineFunctionDialog means changing that string as well.
		_listener = new ReflectMultiListener();
		
		GridBagConstraints gbc = new GridBagConstraints();

		JLabel tempLabel = new JLabel("Operates Release From:");
		
		JPanel functionPanel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		
		gbc.gridx = 0;
	    gbc.gridy = 2;
	    gbc.gridwidth = 2;
	    gbc.weightx = 1.0;
	    gbc.anchor = GridBagConstraints.NORTHWEST ;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.insets = RmaInsets.insets( 0, 0, 0, 0 );
	    // Outer grid: the function row is at row 2 across two columns, interpolation at row 3, and
	    // the card panel at row 5. The plot and checkboxes sit to the right in column 1, spanning
	    // three rows from row 3.
	    add(functionPanel, gbc);
	      
		JLabel label = new JLabel("Function of: ");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.gridwidth = 1;
	    gbc.anchor = GridBagConstraints.NORTHWEST ;
	    gbc.fill = GridBagConstraints.NONE;
	    gbc.insets = RmaInsets.insets( 5, 5, 0, 0 );
	    functionPanel.add(label, gbc);
	    
		_functionOfTxt = new RmaJTextField();
		// Read-only; only setFunctionType and the Define dialog fill it.
		_functionOfTxt.setEditable(false);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
	    gbc.gridy = 0;
	    gbc.gridwidth = 1;
	    gbc.weightx = 1.0;
	    gbc.anchor = GridBagConstraints.NORTHWEST ;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.insets = RmaInsets.insets( 5, 5, 0, 5 );
	    functionPanel.add(_functionOfTxt, gbc);
		
		_defineFunctionBtn = new JButton("Define...");
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
	    gbc.gridy = 0;
	    gbc.gridwidth = 1;
	    gbc.anchor = GridBagConstraints.NORTHWEST ;
	    gbc.fill = GridBagConstraints.NONE;
	    gbc.insets = RmaInsets.insets( 5, 5, 0, 5 );
	    functionPanel.add(_defineFunctionBtn, gbc);

        _panel1 = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(0, 0, 0, 0);
        add(_panel1, gbc);
		
		JLabel interpLabel = new JLabel("Interp.:");
        interpLabel.setDisplayedMnemonic('I');
		gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, 5, 0, 0);
        _panel1.add(interpLabel, gbc);
		
		_interpolationCombo = new RmaJComboBox(INTERPOLATION_TYPES);
        interpLabel.setLabelFor(_interpolationCombo);
		gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        _panel1.add(_interpolationCombo, gbc);
        
		_defineFunctionBtn.addActionListener(_listener.add(this, _defineFunctionBtn, "displayDefineFunctionDialog"));
		
		_rightPanel = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridheight = 3;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.insets = RmaInsets.insets(0, 0, 0, 0);
        add(_rightPanel, gbc);
        
        JPanel checkBoxPanel = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(0, 0, 0, 0);
        _rightPanel.add(checkBoxPanel, gbc);
        
		_hourOfDayMultiplyerCB = new RssCheckBoxEditPanel("Hour of Day Multiplier");
		gbc = new GridBagConstraints();
	    gbc.gridx = 0;
	    gbc.gridy = 1;
	    gbc.gridwidth = 1;
	    gbc.anchor = GridBagConstraints.NORTHWEST;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.insets = RmaInsets.insets( 0, 0, 0, 0 );
	    checkBoxPanel.add(_hourOfDayMultiplyerCB, gbc);
		
		_dayOfWeekMultiplerCB = new RssCheckBoxEditPanel("Day of Week Multiplier");
		gbc = new GridBagConstraints();
	    gbc.gridx = 0;
	    gbc.gridy = 2;
	    gbc.gridwidth = 1;
	    gbc.anchor = GridBagConstraints.NORTHWEST;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.insets = RmaInsets.insets( 0, 0, 0, 0 );
	    checkBoxPanel.add(_dayOfWeekMultiplerCB, gbc);
	    
		_seasonalVariationCB = new RssCheckBoxEditPanel("Seasonal Variation");
		gbc = new GridBagConstraints();
	    gbc.gridx = 0;
	    gbc.gridy = 4;
	    gbc.gridwidth = 1;
	    gbc.anchor = GridBagConstraints.NORTHWEST;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.insets = RmaInsets.insets( 0, 0, 0, 0 );
	    checkBoxPanel.add(_seasonalVariationCB, gbc);
		
		// Each checkbox panel gets an action that opens its editor, plus an item listener that
		// opens the editor when the box is checked with nothing defined yet.
		_hourOfDayMultiplyerCB.addActionListener(new DiversionRulePanel$HourOfDayMultiplierAction(this));
		_hourOfDayMultiplyerCB.addItemListener(new DiversionRulePanel$HourOfDayMultiplierItemStateChanged(this));
		_dayOfWeekMultiplerCB.addActionListener(new DiversionRulePanel$DayOfWeekMultiplerAction(this));
		_dayOfWeekMultiplerCB.addItemListener(new DiversionRulePanel$DayOfWeekMultiplerItemStateChanged(this));
		_seasonalVariationCB.addActionListener(new DiversionRulePanel$SeasonalVariationAction(this));
		_seasonalVariationCB.addItemListener(new DiversionRulePanel$SeasonalVariationItemStateChanged(this));
		
		_cardPanel = new JPanel(new CardLayout());
		gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        add(_cardPanel, gbc);
        
        // The base card holding only a label serves as the blank card.
        _blankPanel = new DiversionRulePanel$RuleTablePanel(this, new GridBagLayout());
        JLabel ruleFunctLabel = new JLabel("Rule Function Not Defined");
        _blankPanel.add(ruleFunctLabel, new RmaGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
          GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        _datePanel = new DiversionRulePanel$DateTablePanel(this);
        _dateTimePanel = new DiversionRulePanel$DateTimeTablePanel(this);
        _modelVariablePanel = new DiversionRulePanel$PairedValuesPanel(this);
        _seasonalVariablePanel = new DiversionRulePanel$SeasonalPairedValuesPanel(this);
        
        _cardPanel.add(cardNames[0],_datePanel);
        _cardPanel.add(cardNames[1],_dateTimePanel);
        _cardPanel.add(cardNames[2],_seasonalVariablePanel);
        _cardPanel.add(cardNames[3],_modelVariablePanel);
        _cardPanel.add(cardNames[4],_blankPanel);
        
        ((CardLayout)_cardPanel.getLayout()).show(_cardPanel, cardNames[2]);
        
		gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 0, 5, 5);
        _rightPanel.add(_plotPanel, gbc);
        // Starts with an empty plot set up for paired values.
        configurePairedValuesPlot(_plotPanel);
        Vector plotVector = new Vector();
        _plotPanel.setPlotObjects(plotVector);
        
        _limitTypeComboListener = new DiversionRulePanel$1(this);
		
		// This listener is attached only at the end of setFunctionType, after the combo has been
		// set from the loaded data, so loading a rule does not mark the panel modified.
		_interpComboListener = new DiversionRulePanel$2(this);
	}

    /**
     * Opens the independent-variable dialog for the loaded rule and, on OK, shows the new
     * variable's text and moves to its card. Switching among the date and date/time types keeps a
     * non-empty table, and time series to time series keeps the table too. An unchanged variable
     * only marks the panel modified. Any other change passes null, so setFunctionType uses the
     * target card's own rows or a new table.
     */
    protected void displayDefineFunctionDialog()
    {
        if(_rule == null)
        {
            return;
        }
        
        if(_independentVariableDialog == null)
        {
        	// The dialog is created once and reused; the cast expects this panel to sit in a
        	// Dialog window.
        	_independentVariableDialog = new IndependentVariableDialog((Dialog)SwingUtilities.windowForComponent(this), true);
        }

        _independentVariableDialog.setNetwork(_rule.getSystem());
        
        if(_independentVariable != null)
        {
        	_independentVariableDialog.setIndependentVariable(_independentVariable);
        }
        
        _independentVariableDialog.setVisible(true);
        
        if(!_independentVariableDialog.isCanceled())
        {
        	IndependentVariable oldIndepVar = _independentVariable;
        	_independentVariable = _independentVariableDialog.getIndependentVariable();
        	
        	int newType = _independentVariable.getType();
        	
        	String funcOfStr = buildFunctionOfString(_independentVariable);
            _functionOfTxt.setText(funcOfStr);

            Object newObj = null;
            int oldType;
            if(oldIndepVar != null)
            {
            	// keep the table when switching between the date and the date/time types
            	if(((oldType = oldIndepVar.getType()) == IndependentVariable.DATE_TYPE || oldType == IndependentVariable.DATE_TIME_TYPE)
            	   && (newType == IndependentVariable.DATE_TYPE || newType == IndependentVariable.DATE_TIME_TYPE))
            	{
            		// For example, going from date to date/time with rows passes the date card's
            		// SeasonalRecord straight to the date/time card.
            		if (!_currentPanel.isEmpty()) newObj = _currentPanel.saveTable();
            	}
            	else if(newType == IndependentVariable.TIME_SERIES_TYPE && newType == oldType)
            	{
            		if (!_currentPanel.isEmpty()) newObj = _currentPanel.saveTable();
            	}
            	else if(_independentVariable.areTheSame(oldIndepVar))
            	{
                    // An identical variable keeps the current card and table.
                    setModified(true);
                    return;
            	}
            }
            // With newObj null, setFunctionType falls back to the target card's own data or a
            // fresh table.
            setFunctionType(newType, newObj);
            setModified(true);
        }
    }
    
	public void setParent(JPanel parent)
	{
		// The parent must be a JOperationsPanel, since the cast throws otherwise.
		_parent = (JOperationsPanel)parent;
	}
	
	public void setDiversionElement(DiversionElement diversion)
	{
		// A null element is ignored, and the previous one is kept.
		if(diversion == null)
		{
			return;
		}

		_diversion = diversion;
		
		_control = _diversion.getController();
	}

	/**
	 * Resets the function state and empties all four tables, while the rule and the checkboxes are
	 * left as they are.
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

	public void fillPanel(DiversionRule rule)
	{
		// Clearing comes first, so a null rule leaves empty tables while _rule still holds the
		// previous rule.
		clearPanel();
		
		if(rule == null)
		{
			return;
		}
		
		_rule = rule;
		int functionType = -1;
		_independentVariable = rule.getIndependentVariable();
		Object functionTable = null;

		if (_independentVariable != null)
		{
			functionType = _independentVariable.getType();
		}
		
		// model variable, external time-series, state variable or global time-series variable
		if (functionType == IndependentVariable.MODEL_VARIABLE_TYPE || functionType == IndependentVariable.STATE_VARIABLE_TYPE || functionType == IndependentVariable.TIME_SERIES_TYPE || 
				functionType == IndependentVariable.GLOBAL_VARIABLE_TYPE)
		{
			// These types keep their function as SeasonalPairedValues, whose seasonal flag sets
			// the checkbox. setFunctionType reads that box to choose the seasonal or the plain
			// card.
			functionTable = rule.getFunctionRelease();
			boolean isSeasonalVariation = ((SeasonalPairedValues)functionTable).hasSeasonalVariation();
			_seasonalVariationCB.setEnabled(true);
			// Any item listener call triggered here finds _currentPanel null after clearPanel, so
			// it neither opens the dialog nor switches cards.
			_seasonalVariationCB.setSelected(isSeasonalVariation);
		}
		else
		{
			_seasonalVariationCB.setSelected(false);
			_seasonalVariationCB.setEnabled(false);
			// Date types keep a SeasonalRecord, and seasonal variation is switched off for them.
			functionTable = rule.getSeasonalRecord();
		}
	
		TimeOfDayMultiplier todm = ((Rule)rule).getTimeOfDayMultiplier();
		// A box is ticked only when the rule has that multiplier and its use flag is on.
		_hourOfDayMultiplyerCB.setSelected(todm != null && ((Rule)rule).useTimeOfDayMultiplier());
	
		DayOfWeekMultiplier dowm = ((Rule)rule).getMultiplier();
		_dayOfWeekMultiplerCB.setSelected(dowm != null && ((Rule)rule).useDayOfWeekMultiplier());
		_oldRuleName = rule.getName();
		// A type of -1 ends on the blank card.
		setFunctionType(functionType, functionTable);
	}

	public void setFunctionType(final int functionType, Object table)
	{
		// The checkbox state, read before anything changes, decides between the seasonal and the
		// plain paired-values card.
		boolean isSeasonalVariation = _seasonalVariationCB.isSelected();
		_currentFunctionType = functionType;
	    DiversionRule rule = _rule;
        String funcOfStr = buildFunctionOfString(_independentVariable);
        _functionOfTxt.setText(funcOfStr);

		int interpType = 0;
		
        // Disabled here and enabled again only for variable types, so date cards and the blank
        // card leave it off.
        _seasonalVariationCB.setEnabled(false);
        
		// Without a rule, only the function text is updated.
		if(rule == null)
		{
			return;
		}
		
		// model variable, external time-series, state variable or global time-series variable
		if (functionType == IndependentVariable.MODEL_VARIABLE_TYPE ||
		    functionType == IndependentVariable.STATE_VARIABLE_TYPE ||
		    functionType == IndependentVariable.TIME_SERIES_TYPE ||
		    functionType == IndependentVariable.GLOBAL_VARIABLE_TYPE)
		{
			// Each branch resolves the x parameter, and -1 remains when none is found. A null
			// model variable keeps the previous x name.
			_xParamId = -1;
			if(functionType == IndependentVariable.MODEL_VARIABLE_TYPE)
			{
				ModelVariable mv = _independentVariable.getModelVariable();
				if(mv != null)
				{
					_xParamId = mv.getParamId();
					_xParamString = Parameter.getParamString(_xParamId);
				}
			}
			else if(functionType == IndependentVariable.STATE_VARIABLE_TYPE)
			{
				StateVariable sv = ((RssTSLocationObject)rule).getSystem().getStateVariable(_independentVariable.getStateVariableId());
				// The x name comes from the state variable, and its id from a Parameter built from
				// the parameter type; an illegal type leaves -1.
				_xParamString = sv.getParamName();
				try
				{
					Parameter stateVarParameter = new Parameter(sv.getParamType());
					_xParamId = stateVarParameter.getParameterId();
				}
				catch(DataSetIllegalArgumentException diae)
				{
					System.out.println("setFunctionType:Illegal Parameter " + diae);
					_xParamId = -1;
				}
			}
			else if(functionType == IndependentVariable.GLOBAL_VARIABLE_TYPE)
			{
				GlobalVariable gv = ((RssTSLocationObject)rule).getSystem().getGlobalVariable(_independentVariable.getGlobalVariableId());
				if (gv instanceof TimeSeriesGlobalVariable)
				{
					TimeSeriesGlobalVariable tsgv = (TimeSeriesGlobalVariable)gv;
					_xParamString = tsgv.getParameterType();
					try 
					{
						Parameter globalVarParameter = new Parameter(tsgv.getParameterType());
						_xParamId = globalVarParameter.getParameterId();
					}
					catch(DataSetIllegalArgumentException diae)
					{
						System.out.println("setFunctionType:Illegal Parameter " + diae);
						_xParamId = -1;
					}
				}
			}
			else
			{
				// A time series gives its name as the x label and has no parameter id.
				_xParamString = _independentVariable.getTimeSeriesName();
				_xParamId = -1;
			}
			
			if(isSeasonalVariation)
			{
				// Existing data gets the current axis ids, and anything else becomes an empty
				// SeasonalPairedValues.
				if(table instanceof SeasonalPairedValues || table instanceof PairedValues)
				{
					((SeasonalPairedValues)table).setParamXId(_xParamId);
					((SeasonalPairedValues)table).setParamYId(_yParamId);
				}
				else
				{
					SeasonalPairedValues spv = new SeasonalPairedValues();
					spv.setParamXId(_xParamId);
					spv.setParamYId(_yParamId);
					table = spv;
				}
				((SeasonalPairedValues)table).setUnitSystem(rule.getUnitSystem());
				// The unit system is set before the card loads the table.
				_seasonalVariablePanel.setData(table);
				((CardLayout)_cardPanel.getLayout()).show(_cardPanel, cardNames[2]);
				_currentPanel = _seasonalVariablePanel;
				interpType = ((SeasonalPairedValues)table).getInterpolationType();
			}
			else
			{
				if(table instanceof SeasonalPairedValues)
				{
					// A seasonal table is reduced to its paired values with the current axis ids.
					// Any other input that is not PairedValues, null included, becomes empty
					// PairedValues in the rule's unit system.
					table = ((SeasonalPairedValues) table).getPairedValues();
					((PairedValues)table).setParamXId(_xParamId);
					((PairedValues)table).setParamYId(_yParamId);
				}
				if(!(table instanceof PairedValues))
				{
					PairedValues pv = new PairedValues();
					pv.setParamXId(_xParamId);
					pv.setParamYId(_yParamId);
					pv.setUnitSystem(rule.getUnitSystem());
					table = pv;
				}
				_modelVariablePanel.setData(table);
				((CardLayout)_cardPanel.getLayout()).show(_cardPanel, cardNames[3]);
				_currentPanel = _modelVariablePanel;
				interpType = ((PairedValues)table).getInterpolationType();
			}
			_seasonalVariationCB.setEnabled(true);
		}
		else if (functionType == IndependentVariable.DATE_TYPE) 
		{
			// Precedence: the given SeasonalRecord first, then the date card's own non-empty rows,
			// then a new record with the rule's y parameter, unit system and GMT offset.
			if(table instanceof SeasonalRecord)
			{
				// use this table
			}
			else if(!_datePanel.isEmpty())
			{
				table = _datePanel.saveTable();
			}
			else
			{
				table = new SeasonalRecord();
				((SeasonalRecord)table).setParameterId(_yParamId);
				((SeasonalRecord)table).setUnitSystem(rule.getUnitSystem());
				((SeasonalRecord)table).setGmtOffset(rule.getGmtOffset());
			}
			_datePanel.setData(table);
			((CardLayout)_cardPanel.getLayout()).show(_cardPanel, cardNames[0]);
			_currentPanel = _datePanel;
			interpType = ((SeasonalRecord)table).getInterpolationType();
            // The box is disabled here, and any item event this fires finds a date card and
            // changes nothing.
            _seasonalVariationCB.setSelected(false);
		}
		else if(functionType == IndependentVariable.DATE_TIME_TYPE)
		{
			if(table instanceof SeasonalRecord)
			{
				// just use this table
			}
			else if(!_dateTimePanel.isEmpty())
			{
				// Same precedence as the date branch, using the date/time card's rows.
				table = _dateTimePanel.saveTable();
			}
			else
			{
				table = new SeasonalRecord();
				((SeasonalRecord)table).setParameterId(_yParamId);
				((SeasonalRecord)table).setUnitSystem(rule.getUnitSystem());
				((SeasonalRecord)table).setGmtOffset(rule.getGmtOffset());
			}
			_dateTimePanel.setData(table);
			((CardLayout)_cardPanel.getLayout()).show(_cardPanel, cardNames[1]);
			_currentPanel = _dateTimePanel;
			interpType = ((SeasonalRecord)table).getInterpolationType();
            _seasonalVariationCB.setSelected(false);
		}
		else
		{
			((CardLayout)_cardPanel.getLayout()).show(_cardPanel, cardNames[4]);
			// Unknown types, including -1, show the blank card with Linear interpolation.
			_currentPanel = _blankPanel;
		}
		
		// The listener is detached while the combo is set, so loading does not mark the panel
		// modified or trigger an extra replot.
		_interpolationCombo.removeItemListener(_interpComboListener);
		// Code 1 is Cubic and 2 is Step; any other value, 0 included, means Linear.
		if(interpType == 1)
		{
			_interpolationCombo.setSelectedItem("Cubic");
		}
		else if(interpType == 2)
		{
			_interpolationCombo.setSelectedItem("Step");
		}
		else
		{
			_interpolationCombo.setSelectedItem("Linear");
		}
		_interpolationCombo.addItemListener(_interpComboListener);
		// Rebuilding the labels also round-trips the card's table through setData with the current
		// y parameter.
		_currentPanel.rebuildTableColumnLabels();
        
		plotTable();
		
		Window dlg;
		// Only RmaJDialog and RmaJFrame windows are asked to refresh the unit system and time
		// zone; other windows are skipped.
		if((dlg = SwingUtilities.windowForComponent(this)) instanceof RmaJDialog)
		{
			((RmaJDialog)dlg).updateUnitSystem(this);
			((RmaJDialog)dlg).updateTimeZone(this);
		}
		else if(dlg instanceof RmaJFrame)
		{
			((RmaJFrame)dlg).updateUnitSystem(this);
			((RmaJFrame)dlg).updateTimeZone(this);
		}
	}

    /**
     * The parameter hides the field of the same name; null gives the fixed "Function Not Defined"
     * text.
     */
    public String buildFunctionOfString(IndependentVariable _independentVariable)
    {
        if(_independentVariable == null)
        {
            return "Function Not Defined";
        }
        
        return _independentVariable.buildFunctionOfString(_rule);
	}
	
	/**
	 * Replots the current card's function, named after the "Function of" text. With no function,
	 * no card or a null plot object, the vector stays empty and the plot is cleared.
	 */
	public void plotTable()
	{
		Vector vObjects = new Vector();
		Object obj;
		if(_currentFunctionType != -1 && _currentPanel != null
				&& (obj = _currentPanel.getPlotObjects()) != null)
		{
			((G2dData)obj).name = "Function of: " + _functionOfTxt.getText();
			((G2dData)obj).lineStyleName = "Flow";
			vObjects.add(obj);
		}
	
		// Axes are reconfigured on every call, because date cards plot against a time axis
		// labelled Minutes while variable cards plot x against y.
		_plotPanel.clearPanel();

		// date and date/time functions plot against time of year
		if (_currentFunctionType == IndependentVariable.DATE_TYPE || 
			_currentFunctionType == IndependentVariable.DATE_TIME_TYPE )
		{
			configureSeasonalRecordPlot(_plotPanel);
		} 
		else
		{
			configurePairedValuesPlot(_plotPanel);
		}
		
		int dus = ClientApp.app().getClientUnitSystem();
		_plotPanel.setPlotObjects(vObjects);
		_plotPanel.setDisplayUnitsSystem(dus);
		_plotPanel.paintGfx();
		_plotPanel.revalidate();
	}
	
	/**
	 * Global plot defaults are swapped for HotPlotDefaults while the properties are built, then
	 * restored after configurePanel. Every axis font takes the default JLabel font size with
	 * scaling off, so plot text matches the surrounding labels.
	 */
	private void configureSeasonalRecordPlot( G2dPanel plotPanel )
	{
		PlotDefaults defaults = PlotDefaultsManager.getDefaults();
		PlotDefaultsManager.setDefaults( new HotPlotDefaults() );
		
		G2dPanelProp panelProps = new G2dPanelProp();
		
		panelProps.hasTitle = false;
		panelProps.hasToolbar = false;
		panelProps.hasLegend = false;

		G2dPlotProp plotProps = new G2dPlotProp();
		plotProps.hasXScroll = false;
		plotProps.hasYScroll = false;
		plotProps.x1AxisProp.name = "Minutes";
		plotProps.x1AxisProp.type = 2;
		plotProps.y1AxisProp.name = _yParamString + getAdditionalYParamString() + " (%S" + getAdditionalYUnitsString() + ")";
		plotProps.x1AxisProp.numTicLabelLayers = 1;
		plotProps.hasX1Label = false;
		plotProps.y1AxisProp.isReversed = true;
		
		plotProps.x1AxisProp.isDefaultLimits = false;
		plotProps.y1AxisProp.isReversed = true;
		
		int fontSize = (new JLabel()).getFont().getSize();
		plotProps.x1TicsProp.majorTicFontSize = 
		plotProps.x1TicsProp.majorTicMinFontSize = 
		plotProps.x1TicsProp.majorTicMaxFontSize = 
		plotProps.x1TicsProp.majorTicTinyFontSize = fontSize;
	  
		plotProps.y1TicsProp.majorTicFontSize = 
		plotProps.y1TicsProp.majorTicMinFontSize = 
		plotProps.y1TicsProp.majorTicMaxFontSize = 
		plotProps.y1TicsProp.majorTicTinyFontSize = fontSize; 
		
		plotProps.y1LabelProp.fontSize = 
		plotProps.y1LabelProp.minFontSize = 
		plotProps.y1LabelProp.maxFontSize = 
		plotProps.y1LabelProp.tinyFontSize = fontSize;
		plotProps.y1LabelProp.useFontScaling = false;
		
		plotProps.x1LabelProp.fontSize = 
		plotProps.x1LabelProp.minFontSize = 
		plotProps.x1LabelProp.maxFontSize = 
		plotProps.x1LabelProp.tinyFontSize = fontSize;
		plotProps.x1LabelProp.useFontScaling = false;
		
		panelProps.addPlotProp( plotProps );
		plotPanel.configurePanel(panelProps);
		
		PlotDefaultsManager.setDefaults(defaults);
	}
	
	/**
	 * Same setup for variable cards, with the x label taken from the x parameter; the (%S) suffix
	 * is added only when the x id is known.
	 */
	private void configurePairedValuesPlot( G2dPanel plotPanel )
	{
		PlotDefaults defaults = PlotDefaultsManager.getDefaults();
		PlotDefaultsManager.setDefaults( new HotPlotDefaults() );
		
		G2dPanelProp panelProps = new G2dPanelProp();
		
		panelProps.hasTitle = false;
		panelProps.hasToolbar = false;
		panelProps.hasLegend = false;

		G2dPlotProp plotProps = new G2dPlotProp();
		
		String xString = "X";
		if (_xParamId == -1)
		{
			xString = _xParamString;
		}
		else
		{
			xString = _xParamString + " (%S)";
		}
		
		plotProps.x1AxisProp.name = xString;
		
		plotProps.y1AxisProp.name = _yParamString + getAdditionalYParamString()  + " (%S" + getAdditionalYUnitsString() + ")";
		int fontSize = (new JLabel()).getFont().getSize();
		plotProps.x1TicsProp.majorTicFontSize = 
		plotProps.x1TicsProp.majorTicMinFontSize = 
		plotProps.x1TicsProp.majorTicMaxFontSize = 
		plotProps.x1TicsProp.majorTicTinyFontSize = fontSize;
	  
		plotProps.y1TicsProp.majorTicFontSize = 
		plotProps.y1TicsProp.majorTicMinFontSize = 
		plotProps.y1TicsProp.majorTicMaxFontSize = 
		plotProps.y1TicsProp.majorTicTinyFontSize = fontSize; 
		
		plotProps.y1AxisProp.isReversed = true;
		plotProps.y1LabelProp.fontSize = 
		plotProps.y1LabelProp.minFontSize = 
		plotProps.y1LabelProp.maxFontSize = 
		plotProps.y1LabelProp.tinyFontSize = fontSize;
		plotProps.y1LabelProp.useFontScaling = false;
		
		plotProps.x1LabelProp.fontSize = 
		plotProps.x1LabelProp.minFontSize = 
		plotProps.x1LabelProp.maxFontSize = 
		plotProps.x1LabelProp.tinyFontSize = fontSize;
		plotProps.x1LabelProp.useFontScaling = false;
		
		panelProps.addPlotProp( plotProps );
		plotPanel.configurePanel(panelProps);
		
		PlotDefaultsManager.setDefaults(defaults);
	}

	@Override
	public boolean savePanel()
	{
		// With no rule, returns false without saving.
		if(_rule == null)
		{
			return false;
		}
		
	    DiversionRule rule = _rule;
		// Maps the text to a code: "Cubic" is 1, "Step" is 2 and anything else is 0.
		String strInterp = _interpolationCombo.getSelectedItem().toString();
		int interpolation = 0;

		if (strInterp.equals("Cubic")) 
		{
			interpolation = 1;
		}
		
		if (strInterp.equals("Step")) 
		{
			interpolation = 2;
		}
		
		// With no function loaded, the rule is left untouched, multiplier flags included, and true
		// is returned.
		if(_currentFunctionType == -1)
		{
			return true;
		}
		
		rule.setIndependentVariable(_independentVariable);
 		
		// Date cards save a SeasonalRecord carrying the interpolation code.
		if(_currentPanel instanceof DiversionRulePanel$DateTablePanel || _currentPanel instanceof DiversionRulePanel$DateTimeTablePanel)
		{
			SeasonalRecord functionRelease = (SeasonalRecord) _currentPanel.saveTable();
			functionRelease.setInterpolationType(interpolation);
			rule.setSeasonalRecord(functionRelease);
		} 
		else if(_currentPanel instanceof DiversionRulePanel$PairedValuesPanel)
		{
            PairedValues pv = (PairedValues)_currentPanel.saveTable();
            pv.setInterpolationType(interpolation);
			// Plain paired values are stored as single-date "01Jan" SeasonalPairedValues flagged
			// non-seasonal, so the rule keeps one format for every variable type.
			SeasonalPairedValues seasonalFunctionRelease = new SeasonalPairedValues();
			seasonalFunctionRelease.setData(pv,"01Jan");
			seasonalFunctionRelease.setHasSeasonalVariation(false);
			rule.setFunctionRelease(seasonalFunctionRelease);
		}
		else if(_currentPanel instanceof DiversionRulePanel$SeasonalPairedValuesPanel)
		{
			SeasonalPairedValues seasonalFunctionRelease = 
				(SeasonalPairedValues) _currentPanel.saveTable();
			seasonalFunctionRelease.setInterpolationType(interpolation);
			// Seasonal tables are saved as they are, flagged seasonal.
			seasonalFunctionRelease.setHasSeasonalVariation(true);
			rule.setFunctionRelease(seasonalFunctionRelease);
		}
		
		((Rule)rule).setUseTimeOfDayMultiplier(_hourOfDayMultiplyerCB.isSelected());
		
		((Rule)rule).setUseDayOfWeekMultiplier(_dayOfWeekMultiplerCB.isSelected());

		// The blank card writes no function table; the modified flag clears only after a save.
		setModified(false);
		return true;
	}

	public DiversionRule getRule()
	{
		return _rule;
	}

	/**
	 * Shows the hour-of-day editor for the loaded rule; the cast expects a Dialog window.
	 */
	public void editHourOfDayMultiplier()
	{
		Window win = SwingUtilities.windowForComponent(this);
		TimeOfDayMultiplierJDialog dlg = new TimeOfDayMultiplierJDialog((Dialog)win,"Hour of Day Multiplier",true);

	    Rule rule = _rule;
		boolean newMult = false;
		
		TimeOfDayMultiplier tod = rule.getTimeOfDayMultiplier();
		// newMult marks a rule that has no multiplier, or only the defaults.
		if(tod == null || tod.isDefaults())
		{
			newMult = true;
		}
		
		if(tod == null)
		{
			tod = new TimeOfDayMultiplier();
		}
			
		dlg.setData(tod);
		dlg.setColumnLabels(new String[]{"Time of Day", "Multiplier"});
		dlg.setVisible(true);
		
		if(!dlg.isCanceled())
		{
			tod = dlg.getData();
			// Cancelling, or pressing OK on a new multiplier left at defaults, leaves the panel
			// unmodified; OK without edits on a rule without a multiplier changes nothing.
			if(newMult==false || !tod.isDefaults())
			{
				setModified(true);
			}
			
			// Defaults are stored as null, so the rule holds a multiplier only when it differs
			// from them.
			if(tod.isDefaults())
			{
				tod=null;
			}
		
			rule.setTimeOfDayMultiplier(tod);
			
			if ( tod != null && newMult) 
			{
				_hourOfDayMultiplyerCB.setSelected(true);
			}
		}
		
		// Runs after a cancel too: the box is cleared whenever the rule ends with no real
		// multiplier, so ticking the box and then cancelling unticks it.
		tod = rule.getTimeOfDayMultiplier();
		if(tod == null || tod.isDefaults())
		{
			_hourOfDayMultiplyerCB.setSelected(false);
		}
	}

	void editDayOfWeekMultiplier()
	{
		Window win = SwingUtilities.windowForComponent(this);
		// Outside a Dialog window, nothing happens.
		if (!(win instanceof Dialog))
			return;
		DayOfWeekMultiplierJDialog dlg = new DayOfWeekMultiplierJDialog((Dialog)win,"Day of Week Multiplier",true);
		
	    Rule rule = _rule;
		// The dialog is already built when a null rule makes this return.
		if(rule == null)
		{
			return;
		}
		
		boolean newMult = false;
		
		DayOfWeekMultiplier dow = rule.getMultiplier();
		if(dow == null || dow.isDefaults())
		{
			newMult = true;
		}
		
		if(dow == null)
		{
			dow = new DayOfWeekMultiplier();
		}
		
		dlg.setData(dow);
		dlg.setVisible(true);
		
		if(!dlg.isCanceled())
		{
			dow = dlg.getData();
			// Same modified, null and checkbox rules as the hour-of-day editor.
			if(newMult==false || !dow.isDefaults())
			{
				setModified(true);
			}
			
			if(dow.isDefaults())
			{
				dow=null;
			}
		
			rule.setMultiplier(dow);
			
			if ( dow != null && newMult) 
			{
				_dayOfWeekMultiplerCB.setSelected(true);
			}
		}
		
		dow = rule.getMultiplier();
		if(dow == null || dow.isDefaults())
		{
			_dayOfWeekMultiplerCB.setSelected(false);
		}
	}
	
	/**
	 * Acts only while one of the two paired-values cards is showing.
	 */
	void editSeasonalVariation()
	{
		if ( !(_currentPanel instanceof DiversionRulePanel$SeasonalPairedValuesPanel ) &&
			 !(_currentPanel instanceof DiversionRulePanel$PairedValuesPanel ) )
			 return;
		
		int[] time = _seasonalVariablePanel.getTimes();
		// From the plain card, or with no dates yet, the dialog opens with a single time of 1440.
		if ( time == null || time.length == 0 || _currentPanel instanceof DiversionRulePanel$PairedValuesPanel)
		{
		  time = new int[] {1440};
		}
		
		Window rootWin = SwingUtilities.windowForComponent(_cardPanel);
		SeasonalVariationJDialog dlg = 
			new SeasonalVariationJDialog( (Dialog)rootWin, true);
        dlg.fillForm(time, _seasonalVariablePanel.getTimeInterpolation());
		dlg.setVisible(true);
		
		if ( dlg.isCanceled() ) 
		{
            // Cancelling from the plain card unticks the box, which ticking had used to open this
            // dialog.
            if( _currentPanel instanceof DiversionRulePanel$PairedValuesPanel )
                selectSeasonalVariation(false);
		}
		else
		{
			time = dlg.getDateTimes();
			if (time.length > 1)
			{
				// With two or more dates, the seasonal card is selected first, so it holds the
				// data (converted from the plain curve when needed) before resetTimes reshapes its
				// columns with the dialog's indices. Indices {0, -1} rename column 1 and add
				// column 2. One date or none returns to the plain card.
				selectSeasonalVariation(true);
			    _seasonalVariablePanel.resetTimes(dlg.getDateTimes(),dlg.getIndices());
			    _seasonalVariablePanel.setTimeInterpolation(dlg.getInterpolationType());
			}
			else if (time.length <= 1)
				selectSeasonalVariation(false);
			setModified(true);
			plotTable();
		}
	}

    void selectSeasonalVariation(boolean status) 
    {
        // Set first, because setFunctionType reads the box to pick the card.
        _seasonalVariationCB.setSelected(status);
		if (status) 
		{
			if(_currentPanel instanceof DiversionRulePanel$PairedValuesPanel)
			{
				Object obj = null;
				
				// Switching on from the plain card: existing seasonal data wins. Otherwise the
				// plain curve becomes a single-date "01Jan" table, or null when it has no rows.
				if (_seasonalVariablePanel.isEmpty()) 
				{
					PairedValues pv = (PairedValues)
						((DiversionRulePanel$PairedValuesPanel)_currentPanel).saveTable();
					if (pv!=null && pv.size()>0) 
					{
						SeasonalPairedValues spv = new SeasonalPairedValues();
						spv.setData(pv,"01Jan");
						obj = spv;
					}
				} 
				else 
				{
					obj = _seasonalVariablePanel.saveTable();
				}
				// The variable type is unchanged, so only the card and its data change.
				setFunctionType(_independentVariable.getType(), obj); 
			}
		}
		else 
		{
			if(_currentPanel instanceof DiversionRulePanel$SeasonalPairedValuesPanel) 
			{
				Object obj = null;
				
				// Switching off from the seasonal card: the plain card's data wins. Otherwise the
				// seasonal table's paired values are used, or null when it is empty.
				if (_modelVariablePanel.isEmpty()) 
				{
					if (!_seasonalVariablePanel.isEmpty()) 
					{
						SeasonalPairedValues spv = (SeasonalPairedValues)
							((DiversionRulePanel$SeasonalPairedValuesPanel)_currentPanel).saveTable();
						obj = spv.getPairedValues();
					}
				} 
				else 
				{
					obj = _modelVariablePanel.saveTable();
				}
				setFunctionType(_independentVariable.getType(), obj);
		    }
		}
    }
	
	// start of the water year as day and month followed by a midnight time
	final String getDefaultTime()
	{
		String ds;
		ds = "";
		// Asks the rss child workspace for the water year start and keeps its day and month, so
		// "01JAN" becomes "01JAN 0000". A RemoteException is printed and an empty string is
		// returned.
		try	{                      
		    ClientWorkspace cws = ClientApp.Workspace();
		    RssRmiWorkspace rws = 
				(RssRmiWorkspace) cws.getChildWorkspace("rss");
		    HecTime ht = rws.getStartOfWaterYear();
		    ds = ht.date(104).substring(0, 5) + " 0000";
		} catch (RemoteException e) {
		    System.out.println("Error Setting water year start - "+
							   e.getMessage());
		    System.out.println("Resuming as normal");
		}
		return ds;
	}	
	
	/**
	 * Hook for subclasses. Every y label is built as the y name, this text, " (%S", the units hook
	 * text and ")", e.g. "Release (%S)" with both hooks empty.
	 */
	protected String getAdditionalYParamString() {
		return "";
	}	

	/**
	 * Second hook; its text goes inside the parentheses, right after the (%S) suffix.
	 */
	protected String getAdditionalYUnitsString() {
		return "";
	}	
	
	/**
	 * Empty here; the limit-type combo listener calls it on each selection.
	 */
	protected void limitTypeComboChanged()
	{
	}
}
