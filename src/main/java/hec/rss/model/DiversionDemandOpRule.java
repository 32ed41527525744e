/*
 * Operating rule for a diversion whose limit for each step is computed by a wrapped Rule.
 * evaluateLimits evaluates that rule against the adjustable parameter of the diversion's first
 * child function and stores the result in limitSeries at the step's index; getOpValue turns that
 * stored number into an OpValue typed by the limit type. The wrapped rule is handed the current
 * controller before each use and is deep-copied on clone, and time-series proxy queries and
 * updates are forwarded to it.
 */
package hec.rss.model;

import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import rma.util.RMAConst;

public class DiversionDemandOpRule extends OpRule {
	/**
	 * Also treated as an RssTSLocationObject by clone and updateTSProxyList.
	 */
	private Rule _rule;
	/**
	 * Copied into every OpValue this rule returns; both getLimitType and getRuleLimitType read it.
	 */
	private int _limitType = 1;
    
    public DiversionDemandOpRule () {
        super();
    }

    public DiversionDemandOpRule(String name) {
        super(name);
    }

	public void setRule(Rule value) {
		_rule = value;
	}
	
	/**
	 * Attaches the current controller to the rule before handing it out, so callers can evaluate
	 * it directly.
	 */
	public Rule getRule() {
		if (_rule != null)
			_rule.setOpController(getController());
		return _rule;
	}
	
	@Override
	public boolean initializeCompute() {
		// The rule is initialized only after the base class succeeds, and its failure fails the
		// whole compute.
		boolean ok = super.initializeCompute();
		if (ok && _rule != null)
			ok = _rule.initialize();
		return ok;
	}

	public int getRuleLimitType() {
		return _limitType;
	}
	
	public void getReferencedStateVariables(List list) {
		if (_rule != null)
		_rule.getReferencedStateVariables(list);
	}
	
    @Override
	public void evaluateLimits(RunTimeStep aRunTimeStep, int ruleIndex) {                
		
		// Expects the operations element to be a DiversionElement whose first child holds an
		// AdjustableDiversion; otherwise the casts throw.
		DiversionElement de = (DiversionElement)getOperationsElement();
		
		AdjustableDiversion adjDiv = (AdjustableDiversion)de.getChildElementAt(0).getFunction();
		AdjustableParameter parameter = adjDiv.getAdjustableParameter();

		_rule.setOpController(super._controller);
		double value = _rule.getValue(parameter, aRunTimeStep, Double.NEGATIVE_INFINITY );

		// Written at the step's own index, where getOpValue reads it back.
		super.limitSeries.array[aRunTimeStep.step] = value;
	}
	
    /**
     * The value, type and withinDSS arguments are not used; the result comes solely from the
     * wrapped rule.
     */
    public OpValue evaluateRule(RunTimeStep aRunTimeStep, double value, int type, boolean withinDSS) {
    	evaluateLimits( aRunTimeStep, 0);
    	return getOpValue( aRunTimeStep);
    }
    
	public OpValue getOpValue(RunTimeStep step) {
		// Returns null when the stored limit is not a valid value, so callers must handle a
		// missing result.
		if (!RMAConst.isValidValue (limitSeries.array[step.step]))
			return null;
		OpValue tempOpVal = new OpValue();
		tempOpVal.type = _limitType;
		tempOpVal.value = super.limitSeries.array[step.step];
		return tempOpVal;	
	}
	
	public Vector getActiveTSRecordProxies (Vector proxies, int timeWindowType){
		Vector localProxies = super.getActiveTSRecordProxies(proxies, timeWindowType);
		
		// check the rule for active time series rules
		// get time series rules active for this timewindow.
		if (timeWindowType == 1 
				&& _rule != null && _rule instanceof TimeSeries){
			_rule.setOpController(
					getOperationsElement().getElementOp().getController());
			((RssTSLocationObject)_rule).getActiveTSRecordProxies(
					localProxies, timeWindowType);
		}
		return localProxies;
	}

	public void updateTSProxyList (){
		// update proxy locations in a rule
		super.updateTSProxyList();
		if (_rule != null) {
			_rule.setOpController(
					getOperationsElement().getElementOp().getController());
			((RssTSLocationObject)_rule).updateTSProxyList();
		}
	}
	
	public void evaulatePerformance(RunTimeWindow runTimeWindow) {
	}
	
	/**
	 * Returns null when cloning the base class or the rule throws.
	 */
	public DiversionDemandOpRule clone(){
		try {
			DiversionDemandOpRule ddor = (DiversionDemandOpRule) super.clone();
			if (_rule != null)
				ddor._rule = (Rule)( (RssTSLocationObject)_rule).clone();
			return ddor;
		} catch (Exception e) {
		}
		return null;
	}
	
	public int getLimitType() {
		return _limitType;
	}

	public void setLimitType(int limitType) {
		_limitType = limitType;
	}

	/**
	 * Fields this class cannot access reflectively are retried through the base class; the setter
	 * does the same for bad arguments.
	 */
	public Object getFieldObject( Field field) {
		try {
			return field.get(this);
		} catch (IllegalAccessException e) {
			// try getting object from base class
			return super.getFieldObject(field);
		}

	}
	
	public boolean setFieldObject( Field field, Object value) {
		try {
			field.set(this, value);
			return true;
		} catch (IllegalAccessException  |IllegalArgumentException e) {
			// try setting object through base class
			return super.setFieldObject( field, value);
		} 
	}
}
