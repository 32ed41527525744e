/*
 * Turns the wizard's choice of distribution into Monte Carlo input variables for scalar
 * parameters, and loads an existing variable back into the panel for editing. Each selected
 * parameter arrives as a text line. The methods split it at the first "-" and the next ":" to get
 * a parameter name and a base value. They build a lookback, reservoir-rule or
 * time-series-multiplier variable depending on whether the line contains "Lookback" or
 * "Reservoir". For reservoir rules, the owning dialog's rule-location panel supplies reservoir,
 * controller, rule and parameter-type IDs by selection index, and the reservoir model of an RssAlt
 * supplies seasonal dates and default values. getInputVariable writes the distribution codes that
 * fillEditPanel reads back, and fillEditPanel stores the parameter ID that getInputVariable later
 * attaches.
 */
package hec.rss.plugins.montecarlo.client;

import hec.heclib.util.HecTime;
import hec.model.SeasonalPairedValues;
import hec.model.SeasonalRecord;
import hec.rss.model.DownstreamCntrlOpRule;
import hec.rss.model.IndependentVariable;
import hec.rss.model.OpController;
import hec.rss.model.OpRule;
import hec.rss.model.OpSet;
import hec.rss.model.ReleaseFuncOpRule;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirOp;
import hec.rss.model.RssAlt;
import hec.rss.model.TandemOpRule;
import hec.rss.plugins.montecarlo.model.MCInputClippedDataVariable;
import hec.rss.plugins.montecarlo.model.MCInputLookbackVariable;
import hec.rss.plugins.montecarlo.model.MCInputResRuleVariable;
import hec.rss.plugins.montecarlo.model.MCInputStochasticVariableImpl;
import hec.rss.plugins.montecarlo.model.MCInputTSMultiplierVariable;
import hec.rss.plugins.montecarlo.model.MCInputVariable;
import hec.rss.plugins.montecarlo.model.SeasonalContinuousDistribution;
import hec.statistics.AbstractContDist;
import hec.statistics.ClipDist;
import hec.statistics.EmpiricalClipDist;
import hec.statistics.EmpiricalDist;
import hec.statistics.GammaDist;
import hec.statistics.Log10NormalB17BDist;
import hec.statistics.LogNormalDist;
import hec.statistics.NormalDist;
import hec.statistics.TriangDist;
import hec.statistics.UnifDist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Distribution panel for scalar stochastic variables (lookback values, reservoir rule
 * parameters and time-series multipliers).
 */
public class MCScalarDistributionWizardPanel extends MCContinuousDistributionWizardPanelImpl {
    public static final String PANEL_NAME = "LookbackDistribution";
    /**
     * Keeps the owning dialog, whose rule-location panel later supplies reservoir, controller,
     * rule and parameter-type IDs by selection index.
     */
    public MCScalarDistributionWizardPanel(MCVariableWizardDialog parent) {
        super(parent);
        super._parent = parent;
    }

    @Override
    public String getPanelName() {
        return PANEL_NAME;
    }
    @Override
    public boolean isValidPanel() {
        return true;
    }

    /**
     * Maps the selected distribution to its numeric type code, looking through a seasonal wrapper
     * to the distribution inside. Empirical distributions give EMPIRICAL when interpolation is
     * linear and DISCRETE otherwise. An unrecognised type also gives DISCRETE.
     */
    public int getDistributionType() {
        // The combo box's selected display name is the key into _distMap, so each combo entry
        // needs a matching map entry for the lookup to return a distribution.
        String _currSelectedDist = (String) _distributionType.getSelectedItem();
        AbstractContDist dist = _distMap.get(_currSelectedDist).getDistribution();

        // Seasonal distributions wrap one inner distribution, and the type code describes that
        // inner one, so a seasonal normal still gives NORMAL.
        if (dist instanceof SeasonalContinuousDistribution) {
            dist = ((SeasonalContinuousDistribution) dist).getDist();
        }

        if (dist instanceof NormalDist)
            return MCInputStochasticVariableImpl.NORMAL;
        else if (dist instanceof UnifDist)
            return MCInputStochasticVariableImpl.UNIFORM;
        else if (dist instanceof TriangDist)
            return MCInputStochasticVariableImpl.TRIANGULAR;
        else if (dist instanceof LogNormalDist)
            return MCInputStochasticVariableImpl.LOG_NORMAL;
        else if (dist instanceof Log10NormalB17BDist)
            return MCInputStochasticVariableImpl.LOG_NORMAL10;
        else if (dist instanceof GammaDist)
            return MCInputStochasticVariableImpl.GAMMA;
        else if (dist instanceof EmpiricalDist) {
            // Linear interpolation between the cumulative probabilities makes a continuous
            // empirical curve. Any other interpolation type is treated as a step (discrete)
            // distribution.
            if (((EmpiricalDist) dist).getInterpType() == EmpiricalDist.InterpType.LINEAR)
                return MCInputStochasticVariableImpl.EMPIRICAL;
            else
                return MCInputStochasticVariableImpl.DISCRETE;
        } else
            return MCInputStochasticVariableImpl.DISCRETE;
    }

    /**
     * Builds one input variable per entry of data, in list order, all sharing the distribution
     * currently selected on this panel. For a reservoir entry, the entry's position i is also used
     * to index the rule panel's selected indices, so data must be in the same order as that
     * selection.
     */
    public MCInputVariable[] getInputVariable(List<String> data) {
        MCInputClippedDataVariable[] mcInputVs = new MCInputClippedDataVariable[data.size()];
        int i = -1;
        for (String each : data) {
            i++;
            // Worked example: "X-Res1: Rule A: 3" gives "Res1: Rule A: 3" after the dash,
            // parameter "Res1" and base value "Rule A". Without a "-" the whole string is used.
            // Without a ":" the substring call throws StringIndexOutOfBoundsException.
            String tempString = (each).substring((each).indexOf("-") + 1, (each).length());
            String parameter = tempString.substring(0, tempString.indexOf(":")).trim();
            String subString = tempString.substring(tempString.indexOf(":")+1, tempString.length());
            if(subString.contains(":")) {
                subString = subString.substring(0, subString.indexOf(":"));
            }
            String baseValue = subString.trim();

            MCInputClippedDataVariable mcInputV = null;
            if (each.contains("Lookback"))
                mcInputV = new MCInputLookbackVariable(parameter, baseValue, getDistributionType());
            else if (each.contains("Reservoir")) {
                // A reservoir base value keeps only the text before its first comma, so "Rule A,
                // 5" becomes "Rule A".
                if (baseValue.contains(","))
                    baseValue = baseValue.substring(0, baseValue.indexOf(','));
                // Maps this entry's position to the row selected on the rule-location panel. The
                // four ID setters below all read from that same row.
                int selIndex = _parent.getMCResRulePanel().getSelectedIndices()[i];
                mcInputV = new MCInputResRuleVariable(parameter, baseValue, getDistributionType());
                ((MCInputResRuleVariable)mcInputV).setReserviorID(_parent.getMCResRulePanel().getReserviorID(selIndex));
                ((MCInputResRuleVariable)mcInputV).setRuleID(_parent.getMCResRulePanel().getRuleID(selIndex));
                ((MCInputResRuleVariable)mcInputV).setParamType(_parent.getMCResRulePanel().getParamType(selIndex));
                ((MCInputResRuleVariable)mcInputV).setControllerOpID(_parent.getMCResRulePanel().getControllerOpID(selIndex));
            }
            else
                mcInputV = new MCInputTSMultiplierVariable(parameter, baseValue, getDistributionType());
            // _paramID comes from the variable last loaded by fillEditPanel, so an edited variable
            // keeps its parameter ID.
            mcInputV.setParamId(_paramID);
            mcInputV.setParameterEqualString(each);
            // The code set here replaces the one passed to the constructor. Each branch must use
            // the same code that getDistributionType returns and fillEditPanel reads. If no panel
            // name matches, no distribution is set.
            String _currSelectedDist = (String) _distributionType.getSelectedItem();
            if (_currSelectedDist.equals(_normalPanel.getName())) {
                mcInputV.setClipDist((ClipDist) _normalPanel.getDistribution());
                mcInputV.setDistributionType(MCInputStochasticVariableImpl.NORMAL);
                mcInputV.setDependentVariableNames(_normalPanel.getDependentVariableNames());
            } else if (_currSelectedDist.equals(_uniformPanel.getName())) {
                mcInputV.setClipDist((ClipDist) _uniformPanel.getDistribution());
                mcInputV.setDistributionType(MCInputStochasticVariableImpl.UNIFORM);
                mcInputV.setDependentVariableNames(_uniformPanel.getDependentVariableNames());
            } else if (_currSelectedDist.equals(_logNormal10Panel.getName())) {
                mcInputV.setClipDist((ClipDist) _logNormal10Panel.getDistribution());
                mcInputV.setDistributionType(MCInputStochasticVariableImpl.LOG_NORMAL10);
                mcInputV.setDependentVariableNames(_logNormal10Panel.getDependentVariableNames());
            } else if (_currSelectedDist.equals(_triangularPanel.getName())) {
                mcInputV.setClipDist((ClipDist) _triangularPanel.getDistribution());
                mcInputV.setDistributionType(MCInputStochasticVariableImpl.TRIANGULAR);
                mcInputV.setDependentVariableNames(_triangularPanel.getDependentVariableNames());
            } else if (_currSelectedDist.equals(_logNormalPanel.getName())) {
                mcInputV.setClipDist((ClipDist) _logNormalPanel.getDistribution());
                mcInputV.setDistributionType(MCInputStochasticVariableImpl.LOG_NORMAL);
                mcInputV.setDependentVariableNames(_logNormalPanel.getDependentVariableNames());
            }else if (_currSelectedDist.equals(_gammaPanel.getName())) {
                mcInputV.setClipDist((ClipDist) _gammaPanel.getDistribution());
                mcInputV.setDistributionType(MCInputStochasticVariableImpl.GAMMA);
                mcInputV.setDependentVariableNames(_gammaPanel.getDependentVariableNames());
            } else if (_currSelectedDist.equals(_empiricalPanel.getName())) {
                // The empirical panel can return a seasonal wrapper, which is stored unchanged.
                if (_empiricalPanel.getDistribution() instanceof SeasonalContinuousDistribution) {
                    mcInputV.setClipDist((SeasonalContinuousDistribution) _empiricalPanel.getDistribution());
                    mcInputV.setDistributionType(MCInputStochasticVariableImpl.EMPIRICAL);
                }
                else {
                    // A plain EmpiricalDist is copied field by field into a new EmpiricalClipDist,
                    // carrying over interpolation type, cumulative probabilities and values.
                    // Unlike the parametric branches, no dependent variable names are set for
                    // empirical or discrete choices.
                    EmpiricalDist dist = (EmpiricalDist) _empiricalPanel.getDistribution();
                    EmpiricalClipDist clipDist = new EmpiricalClipDist();
                    clipDist.setInterpType(dist.getInterpType());
                    clipDist.setCumProbs(dist.getCumProbs());
                    clipDist.setValues(dist.getValues());
                    mcInputV.setClipDist(clipDist);
                    mcInputV.setDistributionType(MCInputStochasticVariableImpl.EMPIRICAL);
                }
            } else if (_currSelectedDist.equals(_discretePanel.getName())) {
                // Same handling as the empirical branch, but stored under the DISCRETE code.
                if (_discretePanel.getDistribution() instanceof SeasonalContinuousDistribution) {
                    mcInputV.setClipDist((SeasonalContinuousDistribution) _discretePanel.getDistribution());
                    mcInputV.setDistributionType(MCInputStochasticVariableImpl.DISCRETE);
                }
                else {
                    EmpiricalDist dist = (EmpiricalDist) _discretePanel.getDistribution();
                    EmpiricalClipDist clipDist = new EmpiricalClipDist();
                    clipDist.setInterpType(dist.getInterpType());
                    clipDist.setCumProbs(dist.getCumProbs());
                    clipDist.setValues(dist.getValues());
                    mcInputV.setClipDist(clipDist);
                    mcInputV.setDistributionType(MCInputStochasticVariableImpl.DISCRETE);
                }
            }
            // Relative-or-absolute and seasonal settings come from the panel's current state and
            // apply equally to every variable built in this call.
            mcInputV.setReference(_isRelative);
            mcInputV.setSeasonality(isSeasonal());
            // With several entries the variables form a group. The group number is the integer
            // after the first ":" in the variable name field, so "Var:3" gives 3. Text that is not
            // a plain integer there makes Integer.valueOf throw NumberFormatException. A single
            // entry always gets group 0.
            if (mcInputVs.length > 1) {
                mcInputV.setGroupNumber(Integer.valueOf(_variableNameField.getText().substring(_variableNameField.getText().indexOf(":") + 1, _variableNameField.getText().length())));
            } else {
                mcInputV.setGroupNumber(0);
            }
            mcInputVs[i] = mcInputV;
        }

        return mcInputVs;
    }

    /**
     * Loads a stored variable into the panel: the name field, the parameter ID, rule-panel IDs and
     * the distribution sub-panel that matches its stored code. With a null variable, or one that
     * is not a clipped-data variable, only the name field is set.
     */
    public void fillEditPanel(MCInputStochasticVariableImpl mcInputV, String id) {
        _variableNameField.setText(id);

        if (mcInputV != null && mcInputV instanceof MCInputClippedDataVariable ) {
            MCInputClippedDataVariable var = (MCInputClippedDataVariable) mcInputV;
            _paramID = var.getParamId();

            // Only the rule, reservoir and controller IDs are pushed back to the rule panel. The
            // parameter type is not set here.
            if(mcInputV instanceof MCInputResRuleVariable){
                _parent.getMCResRulePanel().setRuleID(((MCInputResRuleVariable)mcInputV).getRuleID());
                _parent.getMCResRulePanel().setReserviorID(((MCInputResRuleVariable)mcInputV).getReserviorID());
                _parent.getMCResRulePanel().setControllerOpID(((MCInputResRuleVariable)mcInputV).getControllerOpID());
            }

            // Each parametric branch selects the combo entry by panel name and fills that panel
            // from the stored clip distribution, passing the variable's input variable names
            // along.
            if (mcInputV.getDistributionType() == MCInputStochasticVariableImpl.NORMAL) {
                _distributionType.setSelectedItem(_normalPanel.getName());
                _normalPanel.fillPanel((AbstractContDist) var.getClipDist(), var.getParamId(), var.getInputVariableNames());

            } else if (mcInputV.getDistributionType() == MCInputStochasticVariableImpl.UNIFORM) {
                _distributionType.setSelectedItem(_uniformPanel.getName());
                _uniformPanel.fillPanel((AbstractContDist) var.getClipDist(), var.getParamId(), var.getInputVariableNames());
            } else if (mcInputV.getDistributionType() == MCInputStochasticVariableImpl.TRIANGULAR) {
                _distributionType.setSelectedItem(_triangularPanel.getName());
                _triangularPanel.fillPanel((AbstractContDist) var.getClipDist(), var.getParamId(), var.getInputVariableNames());
            } else if (mcInputV.getDistributionType() == MCInputStochasticVariableImpl.LOG_NORMAL10) {
                _distributionType.setSelectedItem(_logNormal10Panel.getName());
                _logNormal10Panel.fillPanel((AbstractContDist) var.getClipDist(), var.getParamId(), var.getInputVariableNames());
            } else if (mcInputV.getDistributionType() == MCInputStochasticVariableImpl.LOG_NORMAL) {
                _distributionType.setSelectedItem(_logNormalPanel.getName());
                _logNormalPanel.fillPanel((AbstractContDist) var.getClipDist(), var.getParamId(), var.getInputVariableNames());
            } else if (mcInputV.getDistributionType() == MCInputStochasticVariableImpl.GAMMA) {
                _distributionType.setSelectedItem(_gammaPanel.getName());
                _gammaPanel.fillPanel((AbstractContDist) var.getClipDist(), var.getParamId(), var.getInputVariableNames());
            } else if (mcInputV.getDistributionType() == MCInputStochasticVariableImpl.EMPIRICAL ||
                    mcInputV.getDistributionType() == MCInputStochasticVariableImpl.DISCRETE) {
                // For EMPIRICAL and DISCRETE codes, the panel is chosen by the stored
                // distribution's interpolation type rather than by the code. A seasonal wrapper is
                // inspected through its inner EmpiricalDist.
                if (mcInputV.getDist() instanceof SeasonalContinuousDistribution) {
                    if (((EmpiricalDist)((SeasonalContinuousDistribution) mcInputV.getDist()).getDist()).getInterpType() == EmpiricalDist.InterpType.LINEAR) {
                        _empiricalPanel.fillPanel(mcInputV.getDist(), mcInputV.getParamId(), new HashMap<>());
                        _distributionType.setSelectedItem(_empiricalPanel.getName());
                    } else {
                        _discretePanel.fillPanel(mcInputV.getDist(), mcInputV.getParamId(), new HashMap<>());
                        _distributionType.setSelectedItem(_discretePanel.getName());
                    }
                }else {
                    // A non-seasonal distribution is copied into a new EmpiricalDist before the
                    // panel receives it, so the panel holds a separate object with the same
                    // interpolation type, probabilities and values.
                    if (((EmpiricalDist) mcInputV.getDist()).getInterpType() == EmpiricalDist.InterpType.LINEAR) {
                        _distributionType.setSelectedItem(_empiricalPanel.getName());
                        EmpiricalDist dist = (EmpiricalDist) mcInputV.getDist();
                        EmpiricalDist clipped = new EmpiricalDist();
                        clipped.setInterpType(dist.getInterpType());
                        clipped.setCumProbs(dist.getCumProbs());
                        clipped.setValues(dist.getValues());

                        _empiricalPanel.fillPanel(clipped, mcInputV.getParamId(), new HashMap<>());
                    } else {
                        _distributionType.setSelectedItem(_discretePanel.getName());
                        EmpiricalDist dist = (EmpiricalDist) mcInputV.getDist();
                        EmpiricalDist clipped = new EmpiricalDist();
                        clipped.setInterpType(dist.getInterpType());
                        clipped.setCumProbs(dist.getCumProbs());
                        clipped.setValues(dist.getValues());
                        _discretePanel.fillPanel(clipped, mcInputV.getParamId(), new HashMap<>());
                    }
                }
            }
        }
    }

    /**
     * Returns the dates at which the parameter's value is set, reading only the first entry of
     * data, so an empty list throws IndexOutOfBoundsException. Lookback and multiplier entries,
     * lag parameters and unmatched reservoir rules all get a single default date. A matched
     * release-function rule gets its seasonal dates.
     */
    public HecTime[] getDates(List<String> data, RssAlt alt){
        String tempString = data.get(0);
        String baseValue = null;

        String afterDash = (tempString).substring((tempString).indexOf("-") + 1, (tempString).length());
        String parameter = afterDash.substring(0, afterDash.indexOf(":")).trim();
        String subString = afterDash.substring((afterDash.indexOf(":")+1), afterDash.length());
        if(subString.contains(":")) {
            subString = subString.substring(0, subString.indexOf(":"));
        }
        baseValue = subString.trim();
        // Anything from an "=" onward is cut from the base value, so "Rule A=2" becomes "Rule A".
        // The base value is not used further in this method.
        if(baseValue.contains("=")){
            baseValue = baseValue.substring(0, baseValue.indexOf("="));
        }

        baseValue.trim();

        HecTime[] dates;
        if(tempString.contains("Lookback"))
            dates = new HecTime[]{new HecTime(1440, 11)};
        else if(tempString.contains("Reservoir")) {
            dates = new HecTime[]{new HecTime(1440, 11)};
            Vector res = alt.getSystem().getElementVectorByClass(ReservoirElement.class);
            ReservoirElement resElement;
            OpController controller;
            OpRule rule = null;
            IndependentVariable iVar = null;
            // Only the first selected row of the rule panel is consulted, matching the single
            // entry read from data.
            int index = _parent.getMCResRulePanel().getSelectedIndices()[0];
            for (int i = 0; i < res.size(); i++) {
                resElement = (ReservoirElement) res.get(i);
                // Reservoirs are matched by their index against the rule panel's reservoir ID, and
                // controller and rule are then looked up by their own IDs from the same row.
                if (resElement != null && resElement.getIndex() == _parent.getMCResRulePanel().getReserviorID(index)) {
                    ReservoirOp op = resElement.getReservoirOp();
                    if (op != null) {
                        controller = op.getController(_parent.getMCResRulePanel().getControllerOpID(index));
                        if (controller != null) {
                            rule = controller.getRule(_parent.getMCResRulePanel().getRuleID(index));

                            // A rule that is neither a downstream rule nor a release-function rule
                            // moves the search on to the next reservoir and leaves the default
                            // date in place.
                            if (rule != null && (!rule.isDnstrmRule() && !(rule instanceof ReleaseFuncOpRule)))
                                continue;
                            if (rule!= null && !(rule instanceof TandemOpRule)) {
                                iVar = ((ReleaseFuncOpRule) rule).getIndependentVariable();
                                if (iVar != null) {
                                    // lag parameters keep the single default date
                                    if (_parent.getMCResRulePanel().getParamType(index) == 2 ||
                                            _parent.getMCResRulePanel().getParamType(index) == 3) {
                                        break;
                                    }
                                    else {
                                        // Independent-variable types 0 and 1 take their dates from
                                        // the rule's seasonal record. Types 2 to 4 take them from
                                        // the seasonal paired-value release function. Any other
                                        // type keeps the default date.
                                        switch (iVar.getType()) {
                                            case 0:
                                            case 1:
                                                SeasonalRecord record = ((ReleaseFuncOpRule) rule).getSeasonalRecord();
                                                dates = new HecTime[record.getTimeArray().length];
                                                for (int j = 0; j < record.getTimeArray().length; j++) {
                                                    dates[j] = new HecTime(record.getTimeArray()[j], 11);
                                                }
                                                break;
                                            case 2:
                                            case 3:
                                            case 4:
                                                SeasonalPairedValues spv = ((ReleaseFuncOpRule) rule).getFunctionRelease();
                                                dates = new HecTime[spv.getTimeArray().length];
                                                for (int j = 0; j < spv.getTimeArray().length; j++) {
                                                    dates[j] = new HecTime(spv.getTimeArray()[j], 11);
                                                }
                                                break;
                                        }

                                        // Stops at the first reservoir that yields a rule with an
                                        // independent variable, so later reservoirs are not
                                        // searched.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else
            dates = new HecTime[]{new HecTime(1440, 11)};

        // drop dates that share day and month with one already kept
        List<HecTime> grabDate = new ArrayList<HecTime>();
        // hasDate starts false, so the first date is always kept. For each later date, the inner
        // loop sets it true as soon as a day-and-month match is found. Example: Jan 1 of two
        // different years and Mar 15 reduce to Jan 1 and Mar 15, in their original order.
        boolean hasDate= false;
        for(int i = 0; i < dates.length; i++) {
            for (int j = 0; j < grabDate.size(); j++) {
                if(dates[i].day() == grabDate.get(j).day() && dates[i].month() == grabDate.get(j).month()){
                    hasDate = true;
                    break;
                }
                else
                    hasDate = false;
            }
            if(hasDate == false){
                grabDate.add(dates[i]);
            }
        }

        // Copies the kept dates back into an array and marks each to display as the beginning of
        // its day.
        dates = new HecTime[grabDate.size()];
        for(int i = 0; i < grabDate.size(); i++){
            dates[i] = grabDate.get(i);
            dates[i].showTimeAsBeginningOfDay(true);
        }

        return dates;
    }

    /**
     * Returns one default value per date for a reservoir-rule parameter, a single parsed value for
     * a lookback, or {1.0} for anything else. Reservoir values are read from the rule's data at
     * the given dates, so dates should come from getDates for the same entry.
     */
    public Double[] getDefaultValues(String data, RssAlt alt, HecTime[] dates) {
        Double[] defaultValues = null;
        String tempString = data;

        String afterDash = (tempString).substring((tempString).indexOf("-") + 1, (tempString).length());
        String parameter = afterDash.substring(0, afterDash.indexOf(":")).trim();
        String subString = afterDash.substring((afterDash.indexOf(":")+1), afterDash.length());
        if(subString.contains(":")) {
            subString = subString.substring(0, subString.indexOf(":"));
        }
        String baseValue = subString.trim();

        baseValue.trim();
        if(data.contains("Lookback")){
            subString = afterDash.substring((afterDash.indexOf(":")+1), afterDash.length());
            // The lookback default is the text after the second ":", so "X-Pool: Elev: 2.5" gives
            // 2.5. Non-numeric text makes Double.valueOf throw NumberFormatException.
            String lookbackValue = subString.substring((subString.indexOf(":")+1), subString.length()).trim();
            defaultValues = new Double[1];
            defaultValues[0] = Double.valueOf(lookbackValue);
        }
                else if(data.contains("Reservoir")){
                Vector res = alt.getSystem().getElementVectorByClass(ReservoirElement.class);
                ReservoirElement resElement;
                OpRule rule;
                IndependentVariable iVar = null;
                int opSet = 0;
                // Unlike getDates, the rule-panel row is found by the full entry text, and the
                // reservoir below is matched by name rather than by index.
                int index = ((MCVariableLocationWizardPanelImpl)_parent.getMCResRulePanel()).getIndexByName(data);

                for (int i = 0; i < res.size(); i++) {
                    resElement = (ReservoirElement) res.get(i);
                    if (resElement != null && resElement.getName().equals(parameter)) {
                        // The operation set comes from the parent dialog's own alternative, not
                        // from the alt argument, while the reservoir list comes from alt.
                        opSet = _parent._alt.getResOpSetSelection(resElement._index);

                        ReservoirOp op = resElement.getReservoirOp();
                        OpSet operationSet = op.getOperationSet(opSet);
                        List<OpRule> rules = new ArrayList<OpRule>();
                        if (operationSet != null) {
                            // With no operation set, the rule list stays empty, rule stays null,
                            // and this reservoir contributes no values.
                            operationSet.getRules(rules);
                        }
                        rule = null;
                        iVar = null;
                        // The loop stops at the first rule whose name equals the base value and
                        // that has an independent variable. If none matches, rule and iVar are
                        // left as those of the last rule in the list.
                        for (int j = 0; j < rules.size(); j++) {
                            rule = rules.get(j);
                            if ((rules.get(j)).isDnstrmRule()) {
                                iVar = ((DownstreamCntrlOpRule) rules.get(j)).getIndependentVariable();
                            } else if (rules.get(j) instanceof ReleaseFuncOpRule) {
                                iVar = ((ReleaseFuncOpRule) rules.get(j)).getIndependentVariable();
                            }
                            else
                                iVar = null;
                            if(iVar != null){
                                if(baseValue.equals(rules.get(j).getName())){
                                    break;
                                }
                            }
                        }
                        if(rule != null) {
                            if ((rule.isDnstrmRule() || (rule instanceof ReleaseFuncOpRule)) && !(rule instanceof TandemOpRule) && iVar != null) {
                                // Parameter types 2 and 3 repeat the independent variable's
                                // time-series lag for every date and return at once.
                                if (_parent.getMCResRulePanel().getParamType(index) == 2) {
                                    defaultValues = new Double[dates.length];
                                    for (int j = 0; j < dates.length; j++) {
                                        defaultValues[j] = iVar.getTimeSeriesLag();
                                    }
                                    return defaultValues;
                                }
                                else if (_parent.getMCResRulePanel().getParamType(index) == 3) {
                                    defaultValues = new Double[dates.length];
                                    for (int j = 0; j < dates.length; j++) {
                                        defaultValues[j] = iVar.getTimeSeriesLag();
                                    }
                                    return defaultValues;
                                }
                                else {
                                    // Types 0 and 1 interpolate the seasonal record at each date.
                                    // An independent-variable type outside 0 to 4 leaves
                                    // defaultValues null.
                                    switch (iVar.getType()) {
                                        case 0:
                                        case 1:
                                            SeasonalRecord record;
                                            if (rule.isDnstrmRule())
                                                record = ((DownstreamCntrlOpRule) rule).getSeasonalRecord();
                                            else
                                                record = ((ReleaseFuncOpRule) rule).getSeasonalRecord();

                                            defaultValues = new Double[dates.length];
                                            for (int j = 0; j < dates.length; j++) {
                                                defaultValues[j] = record.interpolate(dates[j]);
                                            }
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                            SeasonalPairedValues spv;
                                            if (rule.isDnstrmRule())
                                                spv = ((DownstreamCntrlOpRule) rule).getFunctionRelease();
                                            else
                                                spv = ((ReleaseFuncOpRule) rule).getFunctionRelease();

                                            // use the largest value over all curves for each date
                                            defaultValues = new Double[dates.length];
                                            double[][] data2 = spv.getYData();
                                            for (int j = 0; j < dates.length; j++) {
                                                double maxValue = Double.NEGATIVE_INFINITY;
                                                // The number of x values comes from the length of
                                                // the first y-data row. If that row is empty, the
                                                // date's value stays at negative infinity.
                                                for (int k = 0; k < data2[0].length; k++) {
                                                    if (maxValue < spv.interpolate(dates[j], spv.getXValue(k)))
                                                        maxValue = spv.interpolate(dates[j], spv.getXValue(k));
                                                }
                                                defaultValues[j] = maxValue;
                                            }
                                            break;
                                    }
                                    // Stops the reservoir search after the first matching
                                    // reservoir that reaches this branch. The other branches let
                                    // the loop go on to later reservoirs.
                                    break;
                                }
                            }
                        }
                    }
                }
        }
        else
            defaultValues = new Double[]{1.};

        // Returns null for a reservoir entry when no reservoir name matches or no suitable rule is
        // found.
        return defaultValues;
    }
}
