/*
 * Runs a multi-step Swing wizard that creates or edits Monte Carlo input variables of six kinds,
 * numbered 0 to 5 by the type panel: time series, rule parameter, lookback value, rating curve,
 * time series multiplier and script. The chosen type picks one location panel, which leads to the
 * shared modality panel (absolute or relative, constant or seasonal), which then leads to the
 * matching distribution panel; script variables go from their location panel straight to a script
 * writer. changingPanels carries selections forward on each move, fillPanels preloads every panel
 * when editing, and dialogFinished checks clipping settings and writes the resulting variables
 * into the owning MCInputPanel. The public helpers near the end answer default values, season
 * dates and starting distributions for whichever type is selected.
 */
package hec.rss.plugins.montecarlo.client;

import hec.gui.WizardDialog;
import hec.gui.WizardPanel;
import hec.heclib.util.HecTime;
import hec.rss.model.RssAlt;
import hec.rss.plugins.montecarlo.model.MCInputClippedDataVariable;
import hec.rss.plugins.montecarlo.model.MCInputRatingCurveVariable;
import hec.rss.plugins.montecarlo.model.MCInputScriptVariable;
import hec.rss.plugins.montecarlo.model.MCInputStochasticVariableImpl;
import hec.rss.plugins.montecarlo.model.MCInputTSVariable;
import hec.rss.plugins.montecarlo.model.MCInputVariableImpl;
import hec.rss.plugins.montecarlo.model.SeasonalContinuousDistribution;
import hec.statistics.AbstractContDist;
import hec.statistics.EmpiricalDist;
import hec.statistics.GammaClipDist;
import hec.statistics.Log10NormalB17BClipDist;
import hec.statistics.Log10NormalClipDist;
import hec.statistics.LogNormalClipDist;
import hec.statistics.NormalClipDist;
import hec.statistics.TriangClipDist;
import hec.statistics.UnifClipDist;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;

/**
 * Wizard whose panels are registered by name in buildControls and linked through next/back panel
 * names; the type picked on the first step decides which location and distribution panels the
 * route passes through, and those names are rewritten as the user moves.
 */
public class MCVariableWizardDialog extends WizardDialog
{
    /**
     * Static, so every instance shares it; setTitle replaces the 'X' with the current step, and
     * fillPanels, changingPanels and setNumberOfSteps rewrite the total, so a total set for one
     * dialog stays in place for dialogs created afterwards.
     */
    private static String           titleTemplate = "Input Random Variable Wizard - Step X of 4";
    int                             _wizardPanelCount = 4;
    private MCVariableTypeWizardPanel _typePanel;
    private MCTSLocationWizardPanel _tsLocationPanel;
    /**
     * Shared step for absolute/relative and constant/seasonal choices; its next and back names are
     * not set in buildControls but per variable type in changingPanels and fillPanels.
     */
    protected MCVariableModalityWizardPanel _modalityPanel;
    private MCDiscreteDistributionWizardPanel _tsDistributionPanel;
    private MCLookbackLocationWizardPanel _lookbackLocationPanel;
    /**
     * Despite its name this scalar panel serves types 1, 2 and 4 (rule parameter, lookback value
     * and time series multiplier).
     */
    protected MCScalarDistributionWizardPanel _lookbackDistPanel;
    protected MCRatingCurveLocationWizardPanel _ratingLocationPanel;
    /**
     * Distribution panel used only for rating curves (type 3).
     */
    private MCVectorDistributionWizardPanel   _ratingDistPanel;
    private MCResRuleLocationWizardPanel _ruleParamPanel;
    private MCTSMultiplierLocationWizardPanel _tsMultiplierLocationPanel;
    private WindowListener _windowListener;
    /**
     * Stochastic variable being edited; fillPanels leaves it null for a new variable and for
     * script variables, and getDates reads its season dates when it is set.
     */
    public MCInputStochasticVariableImpl _variable;
    private boolean _canceled = true;
    private MCInputPanel _inputPanel; 
    /**
     * Switches dialogFinished from appending new rows to replacing the rows of the edited
     * variable's group.
     */
    private boolean _edit = false;
    /**
     * Holds the edited variable's active flag as read in fillPanels.
     */
    private boolean _isActive = false;
    /**
     * Owning dialog, made focusable again when the wizard finishes.
     */
    private Dialog _parent;
    private MCScriptWizardPanel _scriptWriterPanel;
    private MCScriptLocationWizardPanel _scriptLocationPanel;
    /**
     * Alternative given to fillPanels; the script writer and the date and default-value helpers
     * read it.
     */
    RssAlt _alt;
    private DocumentListener _documentListener;
    /**
     * Static message slot filled by setFinalWarningMessages and shown by dialogFinished for
     * empirical distributions; it survives across dialog instances.
     */
    private static String finalWarningMessages;
    /**
     * Constructor.
     * @param parent the parent dialog
     * @param modal indicates if the dialog is modal or not
     * @param inputPanel the input panel that owns this dialog
     */
    public MCVariableWizardDialog(Dialog parent, boolean modal, MCInputPanel inputPanel)
    {
        super(parent, modal);
        _parent = parent;
        // All panels exist as soon as the constructor returns, so fillPanels can be called on a
        // fresh instance before it is shown.
        buildControls(inputPanel);
    }
    
    /**
     * Creates every panel once and registers it with the wizard, wiring the fixed next/back names;
     * these strings must match the names the panels are known by, since navigation and
     * setCurrentPanel locate panels by them. Routes left unset here, mainly those of the modality
     * panel, are set per type later. The dialog also registers itself as a warning-check listener
     * on the input panel, removed again in dialogCanceled and dialogFinished.
     */
    protected void buildControls(MCInputPanel inputPanel)
    {
    	 _inputPanel = inputPanel;
         _typePanel = new MCVariableTypeWizardPanel(this);
         // Starting route out of the type step; changingPanels prepares the location panel that
         // fits the type actually chosen.
         _typePanel.setNextPanelName("TS Multiplier Location and Parameter");
         addWizardPanel(_typePanel);
 
         // Built without a reference to the dialog; its routes come only from changingPanels or
         // fillPanels.
         _modalityPanel = new MCVariableModalityWizardPanel();
         addWizardPanel(_modalityPanel);     

         _tsMultiplierLocationPanel = new MCTSMultiplierLocationWizardPanel(_inputPanel, this);
         _tsMultiplierLocationPanel.setNextPanelName("Variable Parameter Modality");
         _tsMultiplierLocationPanel.setBackPanelName("Variable Type");
         addWizardPanel(_tsMultiplierLocationPanel);
         
         _tsLocationPanel = new MCTSLocationWizardPanel(_inputPanel, this);
         _tsLocationPanel.setNextPanelName("Variable Parameter Modality");
         _tsLocationPanel.setBackPanelName("Variable Type");
         addWizardPanel(_tsLocationPanel);   
         
         // The time series discrete panel takes the alternative at construction, while the rating
         // panel receives it later in fillPanels.
         _tsDistributionPanel = new MCDiscreteDistributionWizardPanel(_inputPanel.getAlt());
         _tsDistributionPanel.setBackPanelName("Variable Parameter Modality");    
         addWizardPanel(_tsDistributionPanel);
         
         _lookbackLocationPanel = new MCLookbackLocationWizardPanel(_inputPanel, this);
         _lookbackLocationPanel.setNextPanelName("Variable Parameter Modality");
         _lookbackLocationPanel.setBackPanelName("Variable Type");
         addWizardPanel(_lookbackLocationPanel);
         
         // No next name is set, so this panel is a final step; only its back route is fixed here.
         _lookbackDistPanel = new MCScalarDistributionWizardPanel(this);
         _lookbackDistPanel.setBackPanelName("Variable Parameter Modality");
         addWizardPanel(_lookbackDistPanel);  
         
         _ruleParamPanel = new MCResRuleLocationWizardPanel(_inputPanel, this);
         _ruleParamPanel.setNextPanelName("Variable Parameter Modality");
         _ruleParamPanel.setBackPanelName("Variable Type");
         addWizardPanel(_ruleParamPanel);
 
         _ratingLocationPanel = new MCRatingCurveLocationWizardPanel(_inputPanel, this);
         _ratingLocationPanel.setNextPanelName("Variable Parameter Modality");
         _ratingLocationPanel.setBackPanelName("Variable Type");
         addWizardPanel(_ratingLocationPanel);  

         _ratingDistPanel = new MCVectorDistributionWizardPanel(this);
         _ratingDistPanel.setBackPanelName("Variable Parameter Modality");
         addWizardPanel(_ratingDistPanel);      
         
         // Script variables follow their own route of location then writer, skipping modality,
         // which is why their title total becomes 3.
         _scriptWriterPanel = new MCScriptWizardPanel(this);
         _scriptWriterPanel.setBackPanelName("Script Location");
         addWizardPanel(_scriptWriterPanel); 
         
         _scriptLocationPanel = new MCScriptLocationWizardPanel(_inputPanel, this);
         _scriptLocationPanel.setBackPanelName("Variable Type");
         _scriptLocationPanel.setNextPanelName("Script Writer Panel");
         addWizardPanel(_scriptLocationPanel);
         
         // Window closing is routed through the nested listener so it can be blocked with
         // preventClose.
         _windowListener = new WindowListener(this);
         addWindowListener(_windowListener);

         setSize(700, 500);
         super.setTitle(titleTemplate);
         
         setLocationRelativeTo(getParent());
         
         // Lets the input panel reach this dialog's warning refresh while the wizard is open.
         _inputPanel.addWarningCheckListener(this);
    }
    
    /**
     * Loads the wizard for an existing variable or group (vars non-null) or readies it for a new
     * one (vars null). Every location panel is first filled with the whole selection, then a
     * branch for the variable's type preloads its distribution, location and modality panels and
     * jumps straight to the distribution step. vars is read from index 0, and a length above one
     * marks a group edit whose entries are labeled by the group label rather than the parameter
     * string. Call it before showing the dialog.
     */
    public void fillPanels(RssAlt alt, MCInputVariableImpl[] vars)
    {
    	_alt = alt;
    	// Only stochastic variables go into _variable; a script variable leaves it null and
    	// shortens the title to three steps.
    	if (vars != null && !(vars[0] instanceof MCInputScriptVariable))
    		_variable = (MCInputStochasticVariableImpl)vars[0];
    	else
    	{
        	_variable = null;
        	if (vars != null && vars[0] instanceof MCInputScriptVariable)
    			titleTemplate = "Input Random Variable Wizard - Step X of 3";
    	}
    	
    	((MCVariableLocationWizardPanelImpl)_tsMultiplierLocationPanel).fillPanel(alt, vars);       
    	((MCVariableLocationWizardPanelImpl)_tsLocationPanel).fillPanel(alt, vars);           	
    	((MCVariableLocationWizardPanelImpl)_lookbackLocationPanel).fillPanel(alt, vars);
    	((MCVariableLocationWizardPanelImpl)_ruleParamPanel).fillPanel(alt, vars); 
    	((MCVariableLocationWizardPanelImpl)_ratingLocationPanel).fillPanel(alt, vars);
    	((MCVariableLocationWizardPanelImpl)_scriptLocationPanel).fillPanel(alt, vars);
    	// The rating distribution panel needs the alternative before buildPanel runs on it, either
    	// in the type 3 branch below or in changingPanels.
    	_ratingDistPanel.setAlterantive(alt);
    	
    	if (_variable != null)
    	{
    		_edit = true;
    		_isActive = _variable.isActive();
    		_typePanel.setSelectedInput(_variable.getType());
    		// A grouped variable (group number above zero) starts with absolute disabled; the type
    		// 4 and type 0 branches below enable it again.
    		if(vars[0].getGroupNumber() > 0)
        		_modalityPanel.getAbsoluteButton().setEnabled(false);
    		// Uncertainty type 0 restores the epistemic choice on the type panel.
    		if(vars[0].getUncertaintyType() == 0)
    			_typePanel.getEpistemicUncertaintyRadioButton().setSelected(true);
	    	// Time series multiplier: the default at the variable's location and parameter is
	    	// stored in the scalar panel, and when it differs from the number after the last ':'
	    	// of the parameter string that number is replaced; a string ending ':1.0' with a
	    	// default of 1.5 becomes one ending ':1.5'. The panel is then rebuilt with the
	    	// variable's relative and seasonal flags and filled with its values.
	    	if(_variable.getType() == 4)
	    	{
	    		_variable.setParameterEqualString(_variable.getParameterEqualString());
	    		((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).setDefaultValue(getDefaultValue(_variable.getType(), _variable.getLocation(), _variable.getParameter()));
                if(!(((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).getDefaultValue().equals(Double.valueOf(_variable.getParameterEqualString().substring(_variable.getParameterEqualString().lastIndexOf(":") + 1)))))
	            	_variable.setParameterEqualString(_variable.getParameterEqualString().substring(0, _variable.getParameterEqualString().lastIndexOf(":") + 1)+ ((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).getDefaultValue());
		    	_lookbackDistPanel.buildPanel(_variable.isRelative(), _variable.isSeasonal(), _lookbackLocationPanel.getParamID());
		    	// A group edit names the entry by the group label, a single variable by its
		    	// parameter string; the same choice repeats through each branch below.
		    	if(vars.length > 1)
			    	_lookbackDistPanel.fillEditPanel(_variable, _variable.getGroupLabel());
		    	else
		    		_lookbackDistPanel.fillEditPanel(_variable, _variable.getParameterEqualString());
		    	if(vars.length > 1)
		    		_tsMultiplierLocationPanel.fillEditPanel(_variable, _variable.getGroupLabel());
		    	else
		    		_tsMultiplierLocationPanel.fillEditPanel(_variable, _variable.getParameterEqualString());
		    	_typePanel.setSelectedInput(4);
		    	// Opens directly on the distribution step, so the type, location and modality
		    	// steps are reached only through Back.
		    	this.setCurrentPanel("LookbackDistribution");
		    	if(vars.length > 1)
		    		_modalityPanel.setVariableNames(_variable.getGroupLabel());
		    	else
		    		_modalityPanel.setVariableNames(_variable.getParameterEqualString());
		    	_modalityPanel.getAbsoluteButton().setEnabled(true);
	    		_modalityPanel.getRelativeButton().setEnabled(true);
	    		_modalityPanel.getRelativeButton().setSelected(((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).isRelative());
	    		_modalityPanel.getSeasonalButton().setSelected(_variable.isSeasonal());
		    	// These routes make Back from the distribution step pass through modality to the
		    	// matching location panel.
		    	_modalityPanel.setNextPanelName("LookbackDistribution");
		    	_modalityPanel.setBackPanelName("TS Multiplier Location and Parameter");
	    	}
	    	else if(_variable.getType() == 0)
	    	{
	    		// Time series (type 0) use the discrete distribution panel and allow absolute
	    		// only, so relative is disabled and absolute selected.
	    		_tsDistributionPanel.fillEditPanel((MCInputTSVariable)_variable);
	    		_tsLocationPanel.fillEditPanel(_variable);
	    		_typePanel.setSelectedInput(0);
	    		this.setCurrentPanel("Distribution");
	    		if(vars.length > 1)
		    		_modalityPanel.setVariableNames(_variable.getGroupLabel());
		    	else
		    		_modalityPanel.setVariableNames(_variable.getParameterEqualString());
	    		_modalityPanel.getAbsoluteButton().setEnabled(true);
	    		_modalityPanel.getAbsoluteButton().setSelected(true);
	    		_modalityPanel.getRelativeButton().setEnabled(false);
	    		_modalityPanel.getSeasonalButton().setSelected(_variable.isSeasonal());
		    	_modalityPanel.setNextPanelName("Distribution");
		    	_modalityPanel.setBackPanelName("TS Location and Parameter");		
	    	}
	    	else if(_variable.getType() == 2)
	    	{
	    		// Lookback value (type 2) follows the type 4 pattern but fills the lookback
	    		// location panel and routes Back there.
	    		_variable.setParameterEqualString(_variable.getParameterEqualString());
	    		((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).setDefaultValue(getDefaultValue(_variable.getType(), _variable.getLocation(), _variable.getParameter()));
                if(!(((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).getDefaultValue().equals(Double.valueOf(_variable.getParameterEqualString().substring(_variable.getParameterEqualString().lastIndexOf(":") + 1)))))
	            	_variable.setParameterEqualString(_variable.getParameterEqualString().substring(0, _variable.getParameterEqualString().lastIndexOf(":") + 1)+ ((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).getDefaultValue());
		    	_lookbackDistPanel.buildPanel(_variable.isRelative(), _variable.isSeasonal(), _lookbackLocationPanel.getParamID());
		    	if(vars.length > 1)
			    	_lookbackDistPanel.fillEditPanel(_variable, _variable.getGroupLabel());
		    	else
		    		_lookbackDistPanel.fillEditPanel(_variable, _variable.getParameterEqualString());
		    	if(vars.length > 1)
		    		_lookbackLocationPanel.fillEditPanel(_variable, _variable.getGroupLabel());
		    	else
		    		_lookbackLocationPanel.fillEditPanel(_variable, _variable.getParameterEqualString());
		    	_typePanel.setSelectedInput(2);
		    	this.setCurrentPanel("LookbackDistribution");
		    	_modalityPanel.getRelativeButton().setEnabled(true);
	    		_modalityPanel.getRelativeButton().setSelected(((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).isRelative());
	    		_modalityPanel.getSeasonalButton().setSelected(_variable.isSeasonal());
	    		if(vars.length > 1)
		    		_modalityPanel.setVariableNames(_variable.getGroupLabel());
		    	else
		    		_modalityPanel.setVariableNames(_variable.getParameterEqualString());
		    	_modalityPanel.setNextPanelName("LookbackDistribution");
		    	_modalityPanel.setBackPanelName("Lookback Location and Parameter");
	    	}
	    	else if(_variable.getType() == 1)
	    	{
	    		// Rule parameter (type 1) keeps its default after the last '=' instead of ':' and
	    		// puts a space before the new value; 'A = 3.0' with a default of 4.0 becomes 'A =
	    		// 4.0'.
	    		_variable.setParameterEqualString(_variable.getParameterEqualString());
	    		((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).setDefaultValue(getDefaultValue(_variable.getType(), _variable.getLocation(), _variable.getParameter()));
                if(!(((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).getDefaultValue().equals(Double.valueOf(_variable.getParameterEqualString().substring(_variable.getParameterEqualString().lastIndexOf("=") + 1)))))
	            	_variable.setParameterEqualString(_variable.getParameterEqualString().substring(0, _variable.getParameterEqualString().lastIndexOf("=") + 1)+ " " + ((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).getDefaultValue());
		    	_lookbackDistPanel.buildPanel(_variable.isRelative(), _variable.isSeasonal(), _lookbackLocationPanel.getParamID());
		    	if(vars.length > 1)
			    	_lookbackDistPanel.fillEditPanel(_variable, _variable.getGroupLabel());
		    	else
		    		_lookbackDistPanel.fillEditPanel(_variable, _variable.getParameterEqualString());
		    	if(vars.length > 1)
		    		_ruleParamPanel.fillEditPanel(_variable, _variable.getGroupLabel());
		    	else
		    		_ruleParamPanel.fillEditPanel(_variable, _variable.getParameterEqualString());
		    	_typePanel.setSelectedInput(1);
		    	this.setCurrentPanel("LookbackDistribution");
		    	if(vars.length > 1)
		    		_modalityPanel.setVariableNames(_variable.getGroupLabel());
		    	else
		    		_modalityPanel.setVariableNames(_variable.getParameterEqualString());
		    	_modalityPanel.getRelativeButton().setEnabled(true);
	    		_modalityPanel.getRelativeButton().setSelected(((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).isRelative());
	    		_modalityPanel.getSeasonalButton().setSelected(_variable.isSeasonal());
		    	_modalityPanel.setNextPanelName("LookbackDistribution");
		    	_modalityPanel.setBackPanelName("Reservior Rule Parameter");
	    	}
	    	else if(_variable.getType() == 3)
	    	{
	    		// Rating curve (type 3) cuts the parameter string after its first ':' and always
	    		// appends the first element of the default array; single curves are labeled
	    		// 'Rating Curves - ' plus the location.
	    		_variable.setParameterEqualString(_variable.getParameterEqualString().substring(0, _variable.getParameterEqualString().indexOf(":") + 1)+ getDefaultValue(_variable.getType(), _variable.getLocation(), _variable.getParameter())[0]);
	    		_ratingDistPanel.buildPanel(_variable.isRelative(), _variable.isSeasonal(), _variable.getParamId());
		    	_typePanel.setSelectedInput(3);
		    	this.setCurrentPanel("RatingCurveDistribution");
		    	if(vars.length > 1)
		    		_ratingDistPanel.fillEditPanel((MCInputRatingCurveVariable)_variable, _variable.getGroupLabel());
		    	else
		    		_ratingDistPanel.fillEditPanel((MCInputRatingCurveVariable)_variable, "Rating Curves - " + _variable.getLocation());
		    	if(vars.length > 1)
		    		_ratingLocationPanel.fillEditPanel(_variable.getGroupLabel());
		    	else
		    		_ratingLocationPanel.fillEditPanel("Rating Curves - " + _variable.getLocation());
		    	// Relative is read back from the rating panel after it is filled, so modality
		    	// shows the stored mode; seasonal is disabled for rating curves.
		    	_modalityPanel.getRelativeButton().setSelected(((MCContinuousDistributionWizardPanelImpl)_ratingDistPanel).isRelative());
		    	_modalityPanel.getSeasonalButton().setEnabled(false);
		    	if(vars.length > 1)
		    		_modalityPanel.setVariableNames(_variable.getGroupLabel());
		    	else
		    		_modalityPanel.setVariableNames("Rating Curves - " + _variable.getLocation());
		    	_modalityPanel.setNextPanelName("RatingCurveDistribution");
		    	_modalityPanel.setBackPanelName("Rating Curve Location");
	    	}
    	}
    	else if (vars != null && vars[0] instanceof MCInputScriptVariable)
    	{
    		// A script variable opens on the writer step with single selection on its location
    		// panel, and the type panel is set to 5.
    		_edit = true;
    		((MCVariableLocationWizardPanelImpl)_scriptLocationPanel).enableMultiSelection(false);
    		_scriptWriterPanel.fillEditPanel(alt, (MCInputScriptVariable)vars[0]);
    		_scriptLocationPanel.fillCurrentPanel(alt, vars);
    		setCurrentPanel("Script Writer Panel");
    		_scriptWriterPanel.setBackPanelName("Script Location");
    		_typePanel.setSelectedInput(5);
    	}
    }
    
    public MCResRuleLocationWizardPanel getMCResRulePanel()
    {
    	return _ruleParamPanel;
    }
    
    /**
     * Table model behind the rating curve location panel's variable list.
     */
    public TableModel getMCRatingTable()
    {
    	return _ratingLocationPanel.getVariableTable();
    }
    
    /**
     * Ignores the given title and builds one from the template and getCurrentStep; only the first
     * character of the step is used, enough for steps 1 to 4. On the modality panel, for example,
     * the title reads 'Input Random Variable Wizard - Step 3 of 4'.
     */
    public void setTitle(String title)
    {
    	String titleNum = String.valueOf(getCurrentStep());
        super.setTitle(titleTemplate.replace('X', titleNum.charAt(0)));
    }
    
    /**
     * Maps the current panel to a step: the type panel is 1, any location panel 2, modality or
     * script writer 3, and every other panel, meaning the distribution panels, 4.
     */
    protected int getCurrentStep()
    {
        WizardPanel currentPanel = getCurrentPanel();
        if (currentPanel == _typePanel)
        {
            return 1;
        }
        else if (currentPanel == _tsMultiplierLocationPanel || currentPanel == _tsLocationPanel 
        		||currentPanel == _lookbackLocationPanel ||currentPanel == _ruleParamPanel ||currentPanel == _ratingLocationPanel || currentPanel == _scriptLocationPanel)
        {
            return 2;
        }
        else if (currentPanel == _modalityPanel || currentPanel == _scriptWriterPanel)
        {
            return 3;
        }
        else
        {
            return 4;
        }
    }

    /**
     * Marks the dialog canceled and unregisters it from the input panel's warning checks; nothing
     * is written to the input panel.
     */
    protected void dialogCanceled()
    {
        _canceled = true;
        try
        {
            this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        }
        finally
        {
            this.setCursor(Cursor.getDefaultCursor());
        }
        _inputPanel.removeWarningCheckListener(this);
    }
    
    /**
     * Runs on each move between steps and carries choices forward: leaving the type step prepares
     * the matching location panel, leaving a location panel resets modality options and routes,
     * and leaving modality rebuilds the distribution panel. Every branch keys off
     * _typePanel.getType(), and resets or rebuilds happen only when the selected name or mode
     * changed, so going Back and then Next again keeps what was entered. The finally block
     * restores the default cursor even if a panel throws.
     */
    protected void changingPanels(String panelBeingLeft)
    {
        WizardPanel panel = getCurrentPanel();
        try
        {
            this.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            // Leaving the type step: each type sets its name prefix, reapplies the selection and
            // sets multi-selection; type 0 is the only one set to single selection, and type 5
            // leaves that setting as it was.
            if(panel == _typePanel)
            {
                if(_typePanel.getType() == 4)
                {
                	((MCVariableLocationWizardPanelImpl)_tsMultiplierLocationPanel).setVariableName("Time Series Multiplier - ");
                	((MCVariableLocationWizardPanelImpl)_tsMultiplierLocationPanel).setSelection();
                	((MCVariableLocationWizardPanelImpl)_tsMultiplierLocationPanel).enableMultiSelection(true);
                    setValidPanelControlsNextButton(true);
                }
                else if(_typePanel.getType() == 0)
                {
                	((MCVariableLocationWizardPanelImpl)_tsLocationPanel).setVariableName("Time Series - ");
                	((MCVariableLocationWizardPanelImpl)_tsLocationPanel).setSelection();
                	((MCVariableLocationWizardPanelImpl)_tsLocationPanel).enableMultiSelection(false);
                	setValidPanelControlsNextButton(true);
                }
                else if(_typePanel.getType() == 1)
                {
                	((MCVariableLocationWizardPanelImpl)_ruleParamPanel).setVariableName("Rule Parameter - ");
                	((MCVariableLocationWizardPanelImpl)_ruleParamPanel).setSelection();
                	((MCVariableLocationWizardPanelImpl)_ruleParamPanel).enableMultiSelection(true);
                	setValidPanelControlsNextButton(true);
                }
                else if(_typePanel.getType() == 3)
                {
                	((MCVariableLocationWizardPanelImpl)_ratingLocationPanel).setVariableName("Rating Curve - ");
                	((MCVariableLocationWizardPanelImpl)_ratingLocationPanel).setSelection();
                	((MCVariableLocationWizardPanelImpl)_ratingLocationPanel).enableMultiSelection(true);
                	setValidPanelControlsNextButton(true);
                }
                else if(_typePanel.getType() == 2)
                {
                	((MCVariableLocationWizardPanelImpl)_lookbackLocationPanel).setVariableName("Lookback Value - ");
                	((MCVariableLocationWizardPanelImpl)_lookbackLocationPanel).setSelection();
                	((MCVariableLocationWizardPanelImpl)_lookbackLocationPanel).enableMultiSelection(true);
                	setValidPanelControlsNextButton(true);
                }
                else if (_typePanel.getType() == 5)
                {
                	((MCVariableLocationWizardPanelImpl)_scriptLocationPanel).setVariableName("Script - ");
                	setValidPanelControlsNextButton(true);
                	// Script routes have three steps, so the shared title template is shortened
                	// here.
                	titleTemplate = "Input Random Variable Wizard - Step X of 3";

                }
            }
            else if (panel instanceof MCVariableLocationWizardPanelImpl)
            {
            	// Leaving any location panel: modality receives the type first, and its buttons
            	// are reset only when the selected variable name differs from the one it last
            	// showed.
            	_modalityPanel.setVariableType(_typePanel.getType());
            	
            	if(_typePanel.getType() == 4)
            	{
            		// A new multiplier selection resets modality to absolute and constant with
            		// relative and seasonal available; selecting more than one series then forces
            		// relative and disables absolute, even when the name is unchanged.
            		if(!(_modalityPanel.getVariableName().equals(((MCVariableLocationWizardPanelImpl)_tsMultiplierLocationPanel).getVariableName())))
        		{
            			_modalityPanel.getAbsoluteButton().setEnabled(true);
            			_modalityPanel.getAbsoluteButton().setSelected(true);
            			_modalityPanel.getRelativeButton().setEnabled(true);
            			_modalityPanel.getRelativeButton().setSelected(false);
            			_modalityPanel.getConstantButton().setEnabled(true);
            			_modalityPanel.getSeasonalButton().setEnabled(true);
            			_modalityPanel.getConstantButton().setSelected(true);
                	}
            		if(((MCVariableLocationWizardPanelImpl)_tsMultiplierLocationPanel).getVariableNames().size() > 1){
            			_modalityPanel.getRelativeButton().setSelected(true);
            			_modalityPanel.getAbsoluteButton().setEnabled(false);
            		}
                	_modalityPanel.setVariableName(((MCVariableLocationWizardPanelImpl)_tsMultiplierLocationPanel).getVariableName());
            		_modalityPanel.setNextPanelName("LookbackDistribution");
            		_modalityPanel.setBackPanelName("TS Multiplier Location and Parameter");
            		setValidPanelControlsNextButton(true);
            	}
            	else if(_typePanel.getType() == 0)
            	{

            		// Time series allow absolute only, so a new selection disables relative.
            		if(!(_modalityPanel.getVariableName().equals(((MCVariableLocationWizardPanelImpl)_tsLocationPanel).getVariableName())))
            		{
	            		_modalityPanel.getAbsoluteButton().setEnabled(true);
	            		_modalityPanel.getRelativeButton().setEnabled(false);
	            		_modalityPanel.getAbsoluteButton().setSelected(true);
	            		_modalityPanel.getConstantButton().setEnabled(true);
	            		_modalityPanel.getSeasonalButton().setEnabled(true);
	            		_modalityPanel.getConstantButton().setSelected(true);
            		}
            		_modalityPanel.setVariableName(((MCVariableLocationWizardPanelImpl)_tsLocationPanel).getVariableName());
            		((MCVariableLocationWizardPanelImpl)_tsLocationPanel).setSelection();
	            	_modalityPanel.setNextPanelName("Distribution");
	            	_modalityPanel.setBackPanelName("TS Location and Parameter");
	            	setValidPanelControlsNextButton(true);
            	}
            	else if(_typePanel.getType() == 1)
            	{
            		// New rule parameter selection: relative is enabled and selected; with several
            		// items absolute is disabled, and with one item absolute is enabled and
            		// selected as well.
            		if(!(_modalityPanel.getVariableName().equals(((MCVariableLocationWizardPanelImpl)_ruleParamPanel).getVariableName())))
            		{
            			_modalityPanel.getRelativeButton().setEnabled(true);
            			_modalityPanel.getRelativeButton().setSelected(true);
	            		if(((MCVariableLocationWizardPanelImpl)_ruleParamPanel).getVariableNames().size() > 1)
	            			_modalityPanel.getAbsoluteButton().setEnabled(false);
	            		else
	            		{
	            			_modalityPanel.getAbsoluteButton().setEnabled(true);
	            			_modalityPanel.getAbsoluteButton().setSelected(true);
	            		}
	            		_modalityPanel.getConstantButton().setEnabled(true);
	            		_modalityPanel.getSeasonalButton().setEnabled(true);
	            		_modalityPanel.getConstantButton().setSelected(true);
            		}
            		
            		_modalityPanel.setVariableName(((MCVariableLocationWizardPanelImpl)_ruleParamPanel).getVariableName());
            		((MCVariableLocationWizardPanelImpl)_ruleParamPanel).setSelection();
	            	_modalityPanel.setNextPanelName("LookbackDistribution");
	            	_modalityPanel.setBackPanelName("Reservior Rule Parameter");
	            	setValidPanelControlsNextButton(true);
            	}
            	else if(_typePanel.getType() == 3)
            	{
            		// Same reset as for rule parameters, except the single-item case also clears
            		// relative and seasonal is disabled for rating curves.
            		if(!(_modalityPanel.getVariableName().equals(((MCVariableLocationWizardPanelImpl)_ratingLocationPanel).getVariableName())))
            		{
            			_modalityPanel.getRelativeButton().setEnabled(true);
            			_modalityPanel.getRelativeButton().setSelected(true);
	            		if(((MCVariableLocationWizardPanelImpl)_ratingLocationPanel).getVariableNames().size() > 1)
	            			_modalityPanel.getAbsoluteButton().setEnabled(false);
	            		else
	            		{
	            			_modalityPanel.getAbsoluteButton().setEnabled(true);
	            			_modalityPanel.getAbsoluteButton().setSelected(true);
	            			_modalityPanel.getRelativeButton().setSelected(false);
	            		}
	            		_modalityPanel.getSeasonalButton().setEnabled(false);
	            		_modalityPanel.getConstantButton().setEnabled(true);
	            		_modalityPanel.getConstantButton().setSelected(true);
            		}
            		_modalityPanel.setVariableName(((MCVariableLocationWizardPanelImpl)_ratingLocationPanel).getVariableName());

            		_modalityPanel.setNextPanelName("RatingCurveDistribution");
	            	_modalityPanel.setBackPanelName("Rating Curve Location");
	            	setValidPanelControlsNextButton(true);
            	}
            	else if(_typePanel.getType() == 2)
            	{
            		// Same reset as for rule parameters, applied to lookback values.
            		if(!(_modalityPanel.getVariableName().equals(((MCVariableLocationWizardPanelImpl)_lookbackLocationPanel).getVariableName())))
            		{
            			_modalityPanel.getRelativeButton().setEnabled(true);
            			_modalityPanel.getRelativeButton().setSelected(true);
                		if(((MCVariableLocationWizardPanelImpl)_lookbackLocationPanel).getVariableNames().size() > 1)
                			_modalityPanel.getAbsoluteButton().setEnabled(false);
                		else
                		{
                			_modalityPanel.getAbsoluteButton().setEnabled(true);
                			_modalityPanel.getAbsoluteButton().setSelected(true);
                		}
                		_modalityPanel.getSeasonalButton().setEnabled(true);
                		_modalityPanel.getConstantButton().setEnabled(true);
                		_modalityPanel.getConstantButton().setSelected(true);
            		}
            		_modalityPanel.setVariableName(((MCVariableLocationWizardPanelImpl)_lookbackLocationPanel).getVariableName());

            		_modalityPanel.setNextPanelName("LookbackDistribution");
	            	_modalityPanel.setBackPanelName("Lookback Location and Parameter");
	            	setValidPanelControlsNextButton(true);
            	}
            	else if (_typePanel.getType() == 5)
            	{
            		// The writer is filled from the alternative only while its name is empty;
            		// later passes just copy the chosen parameter, location and description into
            		// it.
            		if (_scriptWriterPanel.getVariableName() == null || _scriptWriterPanel.getVariableName().equals(""))
            			_scriptWriterPanel.fillPanel(_alt);
            		_scriptWriterPanel.setVariableName(_scriptLocationPanel.getVariableParameter());
            		_scriptWriterPanel.setVariableLocation(_scriptLocationPanel.getVariableLocation());
            		_scriptWriterPanel.setVariableType(_scriptLocationPanel.getDescription());
            	}
            }
            
            else if(panel == _modalityPanel)
            {
            	// Leaving modality: the type's distribution panel is rebuilt only when the
            	// variable name, relative flag or seasonal flag differ from what it was built
            	// with, otherwise its entered parameters stay. A rebuild first loads the location
            	// panel's default so the new panel gets the current value.
            	if(_typePanel.getType() == 4)
            	{
            		if(!(((MCVariableDistributionWizardPanelImpl)_lookbackDistPanel).getVariableName().equals(_modalityPanel.getVariableName())) || _modalityPanel.isRelative() != ((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).isRelative() ||
                    		_modalityPanel.isSeasonal() != _lookbackDistPanel.isSeasonal())
                	{
            			((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).setDefaultValue(((MCVariableLocationWizardPanelImpl)_tsMultiplierLocationPanel).getDefaultValue());
            			_lookbackDistPanel.buildPanel(_modalityPanel.isRelative(), _modalityPanel.isSeasonal(), _tsMultiplierLocationPanel.getParamID());
                	}
                    ((MCVariableDistributionWizardPanelImpl)_lookbackDistPanel).setVariableName(_modalityPanel.getVariableName());
                    ((MCVariableLocationWizardPanelImpl)_tsLocationPanel).enableMultiSelection(true);
                    ((MCVariableLocationWizardPanelImpl)_tsLocationPanel).setVariableName(_modalityPanel.getVariableName());
            	}
            	else if(_typePanel.getType() == 0)
            	{
            		// The discrete panel depends only on name and seasonal, since relative does
            		// not apply to time series.
            		if(!(((MCVariableDistributionWizardPanelImpl)_tsDistributionPanel).getVariableName().equals(_modalityPanel.getVariableName())) || _modalityPanel.isSeasonal() != _tsDistributionPanel.isSeasonal())
                		_tsDistributionPanel.buildPanel(_modalityPanel.isSeasonal());
                    ((MCVariableDistributionWizardPanelImpl)_tsDistributionPanel).setVariableName(_modalityPanel.getVariableName());
                    ((MCVariableLocationWizardPanelImpl) _tsLocationPanel).enableMultiSelection(false);
                    ((MCVariableLocationWizardPanelImpl)_tsLocationPanel).setVariableName(_modalityPanel.getVariableName());
            	}
            	else if(_typePanel.getType() == 1)
            	{
            		if(!(((MCVariableDistributionWizardPanelImpl)_lookbackDistPanel).getVariableName().equals(_modalityPanel.getVariableName())) || _modalityPanel.isRelative() != ((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).isRelative() ||
                    		_modalityPanel.isSeasonal() != _lookbackDistPanel.isSeasonal())
                	{
            			((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).setDefaultValue(((MCVariableLocationWizardPanelImpl)_ruleParamPanel).getDefaultValue());
            			_lookbackDistPanel.buildPanel(_modalityPanel.isRelative(), _modalityPanel.isSeasonal(), _ruleParamPanel.getParamID());
                	}
                    ((MCVariableDistributionWizardPanelImpl)_lookbackDistPanel).setVariableName(_modalityPanel.getVariableName());
                    ((MCVariableLocationWizardPanelImpl)_ruleParamPanel).enableMultiSelection(true);
                    ((MCVariableLocationWizardPanelImpl)_ruleParamPanel).setVariableName(_modalityPanel.getVariableName());
            	}
            	else if(_typePanel.getType() == 2)
            	{
            		if(!(((MCVariableDistributionWizardPanelImpl)_lookbackDistPanel).getVariableName().equals(_modalityPanel.getVariableName())) || _modalityPanel.isRelative() != ((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).isRelative() ||
                    		_modalityPanel.isSeasonal() != _lookbackDistPanel.isSeasonal())
                	{
            			((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).setDefaultValue(((MCVariableLocationWizardPanelImpl)_lookbackLocationPanel).getDefaultValue());
            			_lookbackDistPanel.buildPanel(_modalityPanel.isRelative(), _modalityPanel.isSeasonal(), _lookbackLocationPanel.getParamID());
                	}
                    ((MCVariableDistributionWizardPanelImpl)_lookbackDistPanel).setVariableName(_modalityPanel.getVariableName());
                    ((MCVariableLocationWizardPanelImpl)_lookbackLocationPanel).enableMultiSelection(true);
                    ((MCVariableLocationWizardPanelImpl)_lookbackLocationPanel).setVariableName(_modalityPanel.getVariableName());
            	}
            	else if(_typePanel.getType() == 3)
            	{
            		// Rating curves compare only name and relative, as seasonal is disabled for
            		// them.
            		if(!(((MCVariableDistributionWizardPanelImpl)_ratingDistPanel).getVariableName().equals(_modalityPanel.getVariableName())) || _modalityPanel.isRelative() != ((MCContinuousDistributionWizardPanelImpl)_ratingDistPanel).isRelative())
                    {
            			_ratingDistPanel.buildPanel(_modalityPanel.isRelative(), _modalityPanel.isSeasonal(), _ratingLocationPanel.getParamID());
                    }
            		// When the name changed and the move did not start at the type step, an
            		// absolute rating distribution also takes the junction selected on the
            		// location panel; the name is then set again for every case.
            		if(!(((MCVariableDistributionWizardPanelImpl)_ratingDistPanel).getVariableName().equals(_modalityPanel.getVariableName())) && !panelBeingLeft.equals("Variable Type")){
            			if(!_modalityPanel.isRelative()){
            			((MCVariableDistributionWizardPanelImpl)_ratingDistPanel).setVariableName(_modalityPanel.getVariableName());
            			_ratingDistPanel.setJunction(_ratingLocationPanel.getSelectedJunction());
            			}	
            		}
                    ((MCVariableDistributionWizardPanelImpl)_ratingDistPanel).setVariableName(_modalityPanel.getVariableName());
                    ((MCVariableLocationWizardPanelImpl)_ratingLocationPanel).setVariableName(_modalityPanel.getVariableName());
            	}
            } 
        }
        finally
        {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }
    
    /**
     * Gathers the variables from the current distribution or script panel, checks them, asks the
     * user about any problem and writes them into the input panel: as new rows when creating, or
     * in place of the edited group's rows when editing. Answering Yes saves despite a warning, No
     * skips adding, and Cancel returns with the dialog still open.
     */
    protected void dialogFinished()
    {
    	int addVar = 1;
        Cursor cursor = this.getCursor();
        String warning = null;
        
        // Commits any cell still being edited so the values read below include it.
        if(this.getCurrentPanel() instanceof MCContinuousDistributionWizardPanelImpl) 
        	((MCContinuousDistributionWizardPanelImpl)this.getCurrentPanel()).stopTableEditing();
        
        try
        {
        	this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        	// A discrete distribution with zero total weight produces a warning instead of blocking
        	// the save.
        	if(this.getCurrentPanel() == _tsDistributionPanel && _tsDistributionPanel.getDistributionType() == MCDiscreteDistributionWizardPanel.DISCRETE && _tsDistributionPanel.isTotalWeightZero())
        	{
        		warning = "Total weight for discrete distribution is zero.";
        	}
        	
        	// Built from whichever panel is current, so finishing has to happen on a final step.
        	MCInputVariableImpl[] inputVariables = getInputVariable();
        	int[] groupRows;
        	// Rows now holding the edited group, found by the first variable's group number; a new
        	// variable has none to replace.
        	if(_edit)
        	{
        		groupRows = _inputPanel.getGroupRows(inputVariables[0].getGroupNumber());
        	}
        	else
        	{
        		groupRows = new int[0];
        	}
        	int j = 0;
        	for(MCInputVariableImpl inputVariable : inputVariables)
            {
        		// Only clipped-data variables are checked; each failing check overwrites warning,
        		// so the last failing check is the message shown.
        		if (inputVariable instanceof MCInputClippedDataVariable)
            	{
        			// Empirical distributions skip the clipping checks and show the stored final
        			// warning instead; a blank message counts as no warning.
        			if (isEmpirical(inputVariable))
        			{
        				warning = getFinalWarningMessages();
        				if (warning.trim().isEmpty())
        					warning = null;                				
        			}
        			else
        			{
        				MCInputClippedDataVariable variable = ((MCInputClippedDataVariable)inputVariable);
        				// With both clips set only their order is checked: min 5 and max 3 gives
        				// the min/max warning.
        				if (variable.getClipDist().getClipData().hasMinClip() && variable.getClipDist().getClipData().hasMaxClip())
    					{
    						if (variable.getClipDist().getClipData().getMinVal() > variable.getClipDist().getClipData().getMaxVal())
    		        		{
    		        			warning = "Clipped Min can not be larger than Clipped Max.";
    		        		}
    					}
    					else if (variable.getClipDist().getClipData().hasMinClip())
    					{
    						// Min clip only: uniform and triangular need left <= min <= right, and
    						// the log-normal kinds warn when the min is zero or below.
    						if (variable.getClipDist() instanceof UnifClipDist)
    						{
    							if (((UnifClipDist)variable.getClipDist()).getRight() < variable.getClipDist().getClipData().getMinVal() || variable.getClipDist().getClipData().getMinVal() < ((UnifClipDist)variable.getClipDist()).getLeft())
    							{
    								warning = "The Clipped Min must fall between the Left and Right values.";
    							}
    						}
    						else if (variable.getClipDist() instanceof TriangClipDist)
    						{
    							if (((TriangClipDist)variable.getClipDist()).getRight() < variable.getClipDist().getClipData().getMinVal() || variable.getClipDist().getClipData().getMinVal() < ((TriangClipDist)variable.getClipDist()).getLeft())
    							{
    								warning = "The Clipped Min must fall between the Left and Right values.";
    							}
    						}
    						else if (variable.getClipDist() instanceof LogNormalClipDist || variable.getClipDist() instanceof Log10NormalClipDist )
    						{
    							if(0 >= variable.getClipDist().getClipData().getMinVal())
    							{
    								warning = "The Clipped Min must be greater than or equal to 0 (zero).  ";
    							}
    						}
    					}
    					else if (variable.getClipDist().getClipData().hasMaxClip())
    					{
    						// Max clip only: the same range check for uniform and triangular,
    						// while the log-normal kinds warn only when the max is negative.
    						if (variable.getClipDist() instanceof UnifClipDist)
    						{
    							if (((UnifClipDist)variable.getClipDist()).getRight() < variable.getClipDist().getClipData().getMaxVal() || variable.getClipDist().getClipData().getMaxVal() < ((UnifClipDist)variable.getClipDist()).getLeft())
    							{
    								warning = "The Clipped Max must fall between the Left and Right values.";
    							}
    						}
    						else if (variable.getClipDist() instanceof TriangClipDist)
    						{
    							if (((TriangClipDist)variable.getClipDist()).getRight() < variable.getClipDist().getClipData().getMaxVal() || variable.getClipDist().getClipData().getMaxVal() < ((TriangClipDist)variable.getClipDist()).getLeft())
    							{
    								warning = "The Clipped Max must fall between the Left and Right values.";
    							}
    						}
    						else if (variable.getClipDist() instanceof LogNormalClipDist || variable.getClipDist() instanceof Log10NormalClipDist )
    						{
    							if(0 > variable.getClipDist().getClipData().getMaxVal())
    							{
    								warning = "The Clipped Max must be greater than or equal to 0 (zero).  ";
    							}
    						}
    					}
    					
    					// Checked for every uniform or triangular distribution whatever its clips;
    					// left 8 with right 2 gives this warning and replaces any clip message set
    					// above.
    					if (variable.getClipDist() instanceof UnifClipDist)
    					{
    						if (((UnifClipDist)variable.getClipDist()).getLeft() > ((UnifClipDist)variable.getClipDist()).getRight())
							{
								warning = "The Left value must be less than or equal to Right value.";
							}
    					}
    					else if (variable.getClipDist() instanceof TriangClipDist)
    					{
    						if (((TriangClipDist)variable.getClipDist()).getLeft() > ((TriangClipDist)variable.getClipDist()).getRight())
							{
								warning = "The Left value must be less than or equal to Right value.";
							}
    					}
        			}
            	}
        		// Cancel returns from inside the try, so the finally block still restores the
        		// cursor and unregisters the listener, but the dialog is neither hidden nor
        		// disposed.
        		if(warning != null)
        		{
        			warning += "\nRes-Sim will be unable to simulate this alternative.\nDo you still want to save?";
        			int selected = JOptionPane.showConfirmDialog(this, warning, "Data Consistency Error", JOptionPane.YES_NO_CANCEL_OPTION);
        			if(selected == JOptionPane.NO_OPTION)
        				addVar = 0;
        			else if(selected == JOptionPane.CANCEL_OPTION) 
        				return;	
        		}
	        	
        		// addVar is never reset inside the loop, so after a No this and every later
        		// variable are skipped.
        		if(inputVariable == null || addVar == 0)
	            	continue;
	        	
	            // When the counts differ the rows cannot be matched one to one, so all old rows
	            // are deleted and the new variables appended; with equal counts each variable goes
	            // back into the row at the same position j.
	            if(_edit)
	            {
	            	if(groupRows.length != inputVariables.length)
	            	{
	            		Arrays.sort(groupRows);
	            		// the old group rows are removed only once, before the first variable is added
	            		if(j ==0)
	            		{
	            			// Deleting from the highest row down keeps lower indexes valid: rows
	            			// {7, 2, 5} sort to {2, 5, 7} and are deleted in the order 7, 5, 2.
	            			for(int i=groupRows.length-1;i>=0;i--)
		            			_inputPanel.deleteVariable(groupRows[i]);
	            		}
	            		if(inputVariable instanceof MCInputStochasticVariableImpl)
		            		_inputPanel.addVariable(-1, (MCInputStochasticVariableImpl)inputVariable);
		            	else	
		            		_inputPanel.addVariable(-1, (MCInputScriptVariable)inputVariable);
	            	}
	            	else
	            	{
		            	if(inputVariable instanceof MCInputStochasticVariableImpl)
		            		_inputPanel.addVariable(groupRows[j], (MCInputStochasticVariableImpl)inputVariable);		            	
		            	else
		            		_inputPanel.addVariable(groupRows[j], (MCInputScriptVariable)inputVariable);
	            	}
	            	// j counts only variables actually written and is the position used in
	            	// groupRows when the counts match.
	            	j++;
	            }
	            else
	            {
	            	if(inputVariable instanceof MCInputStochasticVariableImpl)
	            		_inputPanel.addVariable(-1, (MCInputStochasticVariableImpl)inputVariable);
	            	else
	            		_inputPanel.addVariable(-1, (MCInputScriptVariable)inputVariable);	            	
	            }
            }
        }
        finally
        {
            // Restores the cursor saved on entry rather than the default one.
            this.setCursor(cursor);
            _inputPanel.removeWarningCheckListener(this);
        }
        
        // Reached only after the loop finishes: the wizard is hidden and disposed and the input
        // panel flagged as modified.
        setVisible(false);
        _parent.setFocusable(true);
        _inputPanel.setModified(true);
        dispose();
    }
    
    public static String getFinalWarningMessages()
	{
		return finalWarningMessages;
	}

	/**
	 * Keeps only the first message; a null or empty array, or a null first entry, leaves the
	 * previous message in place.
	 */
	public static void setFinalWarningMessages(String[] messages)
	{
		if (messages != null && messages.length > 0)
		{
			if(messages[0] != null)
				finalWarningMessages = messages[0];
		}
	}
	
	/**
	 * A seasonal wrapper around an empirical distribution counts as empirical too; the cast
	 * requires a clipped-data variable, and dialogFinished calls this only after that check.
	 */
	private boolean isEmpirical(MCInputVariableImpl impl)
	{
		AbstractContDist dist = ((MCInputClippedDataVariable)impl).getDist();
		if (dist instanceof EmpiricalDist)
			return true;
		else if (dist instanceof SeasonalContinuousDistribution)
		{
			if (((SeasonalContinuousDistribution)dist).getDist() instanceof EmpiricalDist)
				return true;
		}
		return false;
	}

	/**
	 * Asks the current distribution or script panel for the variables, giving the scalar and
	 * rating panels the names selected on the location panel of the current type. Each non-null
	 * result is marked active and given the uncertainty type from the type panel before being
	 * returned.
	 */
	public MCInputVariableImpl[] getInputVariable()
    {
        MCInputVariableImpl[] input = null;
        
        if(getCurrentPanel() instanceof MCDiscreteDistributionWizardPanel)
        {
        	// Time series give a single variable, stored in an array of the stochastic base type.
        	input = new MCInputStochasticVariableImpl[1];
            input[0] = (MCInputTSVariable)_tsDistributionPanel.getInputVariable();
        }
        else if(getCurrentPanel() instanceof MCScalarDistributionWizardPanel)
        {
        	// Types 4, 2 and 1 share the scalar panel and differ only in which location panel
        	// supplies the names.
        	if (_typePanel.getType() == 4)
        	{
        		input = (MCInputStochasticVariableImpl[])_lookbackDistPanel.getInputVariable(((MCVariableLocationWizardPanelImpl)_tsMultiplierLocationPanel).getVariableNames());
        	}
        	if (_typePanel.getType() == 2)
        	{
        		input = (MCInputStochasticVariableImpl[])_lookbackDistPanel.getInputVariable(((MCVariableLocationWizardPanelImpl)_lookbackLocationPanel).getVariableNames());
        	}
        	if (_typePanel.getType() == 1)
        	{
        		input = (MCInputStochasticVariableImpl[])_lookbackDistPanel.getInputVariable(((MCVariableLocationWizardPanelImpl)_ruleParamPanel).getVariableNames());
        	}
        }
        else if (getCurrentPanel() instanceof MCVectorDistributionWizardPanel)
        {
        	input = _ratingDistPanel.getInputVariable(((MCVariableLocationWizardPanelImpl)_ratingLocationPanel).getVariableNames());
        }
        else if (getCurrentPanel() instanceof MCScriptWizardPanel)
        {
        	input = _scriptWriterPanel.getInputVariable(_alt);
        }
        for (int i = 0; i < input.length; i++)
        {
        	if (input[i] != null)
        	{
        		input[i].setActive(true);
        		input[i].setUncertaintyType(_typePanel.getUncertaintyType());
        	}
        }
        return input;
    }

    public boolean isCanceled()
    {
        return _canceled;
    }
    
    public List<MCInputVariableImpl> getAvailableInputVariables()
    {
        return _inputPanel.getInputVariableList();
    }
    
    /**
     * Both the absolute and relative buttons call radioButtonAction, so either click updates the
     * relative flag of both distribution panels.
     */
    private void addActionListeners()
    {
        _modalityPanel.getAbsoluteButton().addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                radioButtonAction();
            }
        });

        _modalityPanel.getRelativeButton().addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                radioButtonAction();
            }
        });
    }
    
    /**
     * Re-runs the warning checks on both continuous distribution panels, whichever one is in use.
     */
    protected void refreshWarnings()
    {
    	((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).checkWarnings();
        ((MCContinuousDistributionWizardPanelImpl)_ratingDistPanel).checkWarnings();
    }
    
    /**
     * Copies the absolute/relative choice into both continuous distribution panels; when neither
     * button is selected the panels keep their current flag.
     */
    final void radioButtonAction()
    {
        if (_modalityPanel.getAbsoluteButton().isSelected())
        {
        	((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).setRelative(false);
        	((MCContinuousDistributionWizardPanelImpl)_ratingDistPanel).setRelative(false);
        }
        else if (_modalityPanel.getRelativeButton().isSelected())
        {
        	((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).setRelative(true);
        	((MCContinuousDistributionWizardPanelImpl)_ratingDistPanel).setRelative(true);
        }
    }
    
    /**
     * Routes a default lookup for a location and parameter to the location panel of the given
     * type; types 0 and 5, or any other number, give null.
     */
    public Double[] getDefaultValue(int varType, String varLocation, String varParam)
    {
    	
    	if(varType == 4)
    		return ((MCVariableLocationWizardPanelImpl)_tsMultiplierLocationPanel).getDefaultValue(varLocation, varParam);
    	else if(varType == 2)
    		return ((MCVariableLocationWizardPanelImpl)_lookbackLocationPanel).getDefaultValue(varLocation, varParam);
    	else if(varType == 1)
    		return ((MCVariableLocationWizardPanelImpl)_ruleParamPanel).getDefaultValue(varLocation, varParam);
    	else if(varType == 3)
    		return ((MCVariableLocationWizardPanelImpl)_ratingLocationPanel).getDefaultValue(varLocation, varParam);
    	else
    		return null;
    }
    
    /**
     * The slope-based lookup exists only for rating curves; other types give null.
     */
    public Double[] getDefaultValue(int varType, String varLocation, String varParam, int slope)
    {
    	if(varType == 3)
    		return _ratingLocationPanel.getDefaultValue(varLocation, varParam, slope);
    	else
    		return null;
    }
    
    /**
     * Editing a seasonal variable reuses its stored season dates; otherwise the scalar panel
     * derives dates from the names selected for type 4, 2 or 1, and other types return null.
     */
    public HecTime[] getDates()
    {
    	HecTime[] dates = null;
    	if(_variable != null && (_variable.getDist() instanceof SeasonalContinuousDistribution))
    	{
    		List<HecTime> list = ((SeasonalContinuousDistribution)_variable.getDist()).getHecTimes();
    		dates = list.toArray(new HecTime[list.size()]);
    	}
    	else
    	{
	    	if (_typePanel.getType() == 4)
	    	{
	    		dates = _lookbackDistPanel.getDates(((MCVariableLocationWizardPanelImpl)_tsMultiplierLocationPanel).getVariableNames(), _alt);
	    	}
	    	if (_typePanel.getType() == 2)
	    	{
	    		dates = _lookbackDistPanel.getDates(((MCVariableLocationWizardPanelImpl)_lookbackLocationPanel).getVariableNames(), _alt);
	    	}
	    	if (_typePanel.getType() == 1)
	    	{
	    		dates = _lookbackDistPanel.getDates(((MCVariableLocationWizardPanelImpl)_ruleParamPanel).getVariableNames(), _alt);
	    	}
    	}
    	return dates;
    }
    
    /**
     * Builds one starting distribution of the requested class per default value, chosen by a
     * substring of the class name, and in relative mode every default first becomes 100. With a
     * default of 10 the log-normal kinds get parameters {10, 5}, uniform 5 to 15, triangular 5, 10
     * and 15, normal 10 and 1, gamma 2 and 5, and empirical ignores the default. A class matching
     * none of the substrings leaves its entry null.
     */
    public AbstractContDist[] getDists(Class<? extends AbstractContDist> distClass, HecTime[] dates)
    {
    	Double[] defaults = getDefaultValues(dates);
    	
    	if(_modalityPanel.isRelative())
    	{
			for(int i=0; i<defaults.length; i++)
			{
				defaults[i] = 100.0;
			}
    	}
    	AbstractContDist[] dists = new AbstractContDist[defaults.length];
    	for(int i=0; i<defaults.length; i++)
		{    
    		// Order matters: 'Normal' appears in both log-normal class names, so the log checks
    		// run first, and 'LogNormal' does not match the 'Log10Normal' names.
    		if(distClass.toString().contains("LogNormal"))
    		{
    			// A default of zero or below is replaced by 0.001 for both parameters instead of
    			// scaling the default.
    			if(defaults[i] <= 0.0)
				{
    			
					LogNormalClipDist tempDist = new LogNormalClipDist();
					tempDist.setParametrizationNumber(1);
					double[] params2 = {.001,.001};
					tempDist.setParams2(params2);
					dists[i] = tempDist;
				}
				else
				{
					LogNormalClipDist tempDist = new LogNormalClipDist();
					tempDist.setParametrizationNumber(1);
					double [] params2 = {defaults[i], defaults[i] * .5};
					tempDist.setParams2(params2);
					dists[i] = tempDist;
				}
    		}
    		else if(distClass.toString().contains("Log10Normal"))
    		{
    			if(defaults[i] <= 0.0)
				{
    			
    				// Log10 requests are built as the B17B variant, with the same parameter rule
    				// as above.
    				Log10NormalB17BClipDist tempDist = new Log10NormalB17BClipDist();
					tempDist.setParametrizationNumber(1);
					double[] params2 = {.001,.001};
					tempDist.setParams2(params2);
					dists[i] = tempDist;
				}
				else
				{
					Log10NormalB17BClipDist tempDist = new Log10NormalB17BClipDist();
					tempDist.setParametrizationNumber(1);
					double[] params2 = {defaults[i], defaults[i] * .5};
					tempDist.setParams2(params2);
					dists[i] = tempDist;
				}
    		}
    		else if(distClass.toString().contains("Unif"))
    			dists[i] = new UnifClipDist(defaults[i].doubleValue() * .5, defaults[i].doubleValue() * (1.5));
    		else if(distClass.toString().contains("Triang"))
    			dists[i] = new TriangClipDist(defaults[i].doubleValue() * .5, defaults[i].doubleValue(), defaults[i].doubleValue() * (1.5));
    		else if(distClass.toString().contains("Normal"))
    			dists[i] = new NormalClipDist(defaults[i].doubleValue(), 1);
    		else if(distClass.toString().contains("Gamma"))
    			dists[i] = new GammaClipDist(2, defaults[i].doubleValue()/2);
    		else if(distClass.toString().contains("Empirical"))
    			dists[i] = new EmpiricalDist();
		}
		return dists;
    }
    
    /**
     * In relative mode each date gets 100, so three dates give {100, 100, 100}; otherwise type 4
     * takes the multiplier panel's default and ignores the dates, types 2 and 1 ask the scalar
     * panel for the first selected name on those dates, and any other type returns null.
     */
    protected Double[] getDefaultValues(HecTime[] dates)
    {
        Double[] defaultValues = null;
        
    	if (_typePanel.getType() == 4)
    	{
			if(((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).isRelative())
			{
				defaultValues = new Double[dates.length];
				for(int i=0; i<defaultValues.length; i++)
				{
					defaultValues[i] = 100.0;
				}
    		}
			else
			{
				defaultValues = ((MCVariableLocationWizardPanelImpl)_tsMultiplierLocationPanel).getDefaultValue();
			}
    	}	
    	if (_typePanel.getType() == 2)
    	{
			if(((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).isRelative())
			{
				defaultValues = new Double[dates.length];
				for(int i=0; i<defaultValues.length; i++)
				{
					defaultValues[i] = 100.0;
				}
    		}
			else
			{
				defaultValues = _lookbackDistPanel.getDefaultValues(((MCVariableLocationWizardPanelImpl)_lookbackLocationPanel).getVariableNames().get(0), _alt, dates);
			}
    	}
    	if (_typePanel.getType() == 1)
    	{
			if(((MCContinuousDistributionWizardPanelImpl)_lookbackDistPanel).isRelative())
			{
				defaultValues = new Double[dates.length];
				for(int i=0; i<defaultValues.length; i++)
				{
					defaultValues[i] = 100.0;
				}
    		}
			else
			{
				defaultValues = _lookbackDistPanel.getDefaultValues(((MCVariableLocationWizardPanelImpl)_ruleParamPanel).getVariableNames().get(0), _alt, dates);
			}
    	}
		
		return defaultValues;
    }
    
    /**
     * Per-name variant without the relative shortcut; for types other than 4, 2 and 1 it returns a
     * one-element array holding null.
     */
    public Double[] getDefaultValues(HecTime[] dates, String varName)
    {
    	Double[] defaultValues = new Double[1];
    	if (_typePanel.getType() == 4)
    	{
			defaultValues = ((MCVariableLocationWizardPanelImpl)_tsMultiplierLocationPanel).getDefaultValue();
    	}
    	if (_typePanel.getType() == 2)
    	{
    		defaultValues = _lookbackDistPanel.getDefaultValues(varName, _alt, dates);
    	}
    	if (_typePanel.getType() == 1)
    	{
    		defaultValues = _lookbackDistPanel.getDefaultValues(varName, _alt, dates);
    	}
    	
    	return defaultValues;
    }
    
    /**
     * Copies the list into an array and hands it to the array overload.
     */
    public Double[] getDefaultValues(List<HecTime> dates, String varName)
    {
    	HecTime[] dateArray = new HecTime[dates.size()];
    	for(int i=0; i<dateArray.length;i++)
    	{
    		dateArray[i] = dates.get(i);
    	}
    	return getDefaultValues(dateArray, varName);
    }
    
    /**
     * Seasonal choice as currently shown on the modality panel, not the edited variable's stored
     * flag.
     */
    public boolean isSeasonal()
    {
    	return _modalityPanel.isSeasonal();
    }
    
    /**
     * Current default from the chosen type's location panel; time series and script types give
     * null.
     */
    public Double[] getDefaultValue()
    {
    	if(_typePanel.getType() == 4)
		{
			return ((MCVariableLocationWizardPanelImpl)_tsMultiplierLocationPanel).getDefaultValue();
		}
		else if(_typePanel.getType() == 2)
		{
			return ((MCVariableLocationWizardPanelImpl)_lookbackLocationPanel).getDefaultValue();
		}
		else if(_typePanel.getType() == 1)
		{
			return ((MCVariableLocationWizardPanelImpl)_ruleParamPanel).getDefaultValue();
		}
		else if(_typePanel.getType() == 3)
		{
			return ((MCVariableLocationWizardPanelImpl)_ratingLocationPanel).getDefaultValue();
		}
		else 
			return null;
    }
    
    /**
     * Only the rule parameter type uses the date; the other types return the same values as
     * getDefaultValue().
     */
    public Double[] getDefaultValue(HecTime date)
    {
    	if(_typePanel.getType() == 4)
		{
			return ((MCVariableLocationWizardPanelImpl)_tsMultiplierLocationPanel).getDefaultValue();
		}
		else if(_typePanel.getType() == 2)
		{
			return ((MCVariableLocationWizardPanelImpl)_lookbackLocationPanel).getDefaultValue();
		}
		else if(_typePanel.getType() == 1)
		{
			return _ruleParamPanel.getDefaultValue(date);
		}
		else if(_typePanel.getType() == 3)
		{
			return ((MCVariableLocationWizardPanelImpl)_ratingLocationPanel).getDefaultValue();
		}
		else 
			return null;
    }
    
    /**
     * Rewrites the shared static template; the new total appears on the next setTitle call.
     */
    public void setNumberOfSteps(int steps)
    {
    	titleTemplate = "Input Random Variable Wizard - Step X of " + steps;
    }
    
    /**
     * Handles the window-close button: requests are ignored while preventClose is in effect, and
     * otherwise only events from this dialog reach closeDialog.
     */
    private static class WindowListener extends WindowAdapter
    {
        private boolean closeAllowed = true;
        private MCVariableWizardDialog dialog;

        WindowListener(MCVariableWizardDialog _dialog)
        {
            super();
            dialog = _dialog;
        }

        /**
         * Invoked when the user attempts to close the window from the window's
         * system menu.
         *
         * @param e window event.
         */
        public void windowClosing(WindowEvent e)
        {
            // While closeAllowed is false the close request is dropped entirely.
            if(!closeAllowed)
            {
                return;
            }            
            Object source = e.getSource();

            if(source == dialog)
            {
                closeDialog();
            }
        }

        /**
         * Prevent close.
         */
        public void preventClose()
        {
            closeAllowed = false;
            // Also turns off Swing's default close action, so the window stays open apart from
            // this listener.
            dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        }

        /**
         * Allow close.
         */
        public void allowClose()
        {
            closeAllowed = true;
            // Restores hiding the dialog on close.
            dialog.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        }

        /**
         * perform any necessary cleanup prior to closing the window
         * for this class, it simply returns true.
         * Derived classes may override this method to perform any necessary cleanup.
         * @return true.
         */
        public boolean closeDialog()
        {
            // Does no cleanup; windowClosing ignores the returned value.
            return(true);
        }
        
    }
}
