/*
 * Holds three boolean options for an alternative: whether state variables may be Java classes,
 * whether scripted rules may be Java classes, and whether water quality is present. Each starts
 * false, and setDefaults puts each back to its DEFAULT_ constant. outputReport writes only the two
 * Java-class flags as attributes on the given element; the water-quality flag is reached only
 * through its getter and setter.
 */
package hec.rss.server;

import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;

import java.io.Serializable;

import org.jdom.Element;

public class RssAdvancedOptions implements AltInputReportInfc, Serializable
{
    /**
     * Holds the default value for allowing state variables as Java Classes.
     */
    public static final boolean DEFAULT_ALLOW_STATE_VAR_AS_JAVA_CLASS = false;
    /**
     * Holds the default value for allowing scripted rules as Java Classes.
     */
    public static final boolean DEFAULT_ALLOW_SCRIPTED_RULE_AS_JAVA_CLASS = false;

    /**
     * Default for the water-quality flag, applied by setDefaults.
     */
    public static final boolean DEFAULT_HAS_WATER_QUALITY = false;

    public boolean _allowStateVarAsJavaClass = false;
    public boolean _allowScriptedRuleAsJavaClass = false;
    /**
     * Unlike the two public flags, this one is private and changed only through setHasWaterQuality
     * or setDefaults.
     */
    private boolean _hasWaterQuality = false;

    public void setDefaults()
    {
        _allowStateVarAsJavaClass = DEFAULT_ALLOW_STATE_VAR_AS_JAVA_CLASS;
        _allowScriptedRuleAsJavaClass = DEFAULT_ALLOW_SCRIPTED_RULE_AS_JAVA_CLASS;
        _hasWaterQuality = DEFAULT_HAS_WATER_QUALITY;
    }

    public boolean allowStateVarsAsJavaClasses()
    {
        return _allowStateVarAsJavaClass;
    }

    public boolean allowScriptedRulesAsJavaClasses()
    {
        return _allowScriptedRuleAsJavaClass;
    }

    public void setAllowStateVarsAsJavaClasses(boolean allowState){
    	_allowStateVarAsJavaClass = allowState;
    }
    
    public void setAllowScriptedRulesAsJavaClasses(boolean allowRules){
    	_allowScriptedRuleAsJavaClass = allowRules;
    }
    
    /**
     * Each flag becomes a "true" or "false" string attribute on alternativeNode; the report
     * argument is not read.
     */
    @Override
    public void outputReport( AlternativeInputReport report, Element alternativeNode ){
        alternativeNode.setAttribute("Allow_State_Variables_As_Java_Classes",
                Boolean.toString(_allowStateVarAsJavaClass));
        alternativeNode.setAttribute("Allow_Scripted_Rules_As_Java_Classes",
                Boolean.toString(_allowScriptedRuleAsJavaClass));
    }


    public boolean hasWaterQuality() {
        return _hasWaterQuality;
    }


    public void setHasWaterQuality(boolean hasWaterQuality) {
        this._hasWaterQuality = hasWaterQuality;
    }
}
