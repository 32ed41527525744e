/*
 * Maps integer variable numbers to ModelVariable descriptors, each holding a group label, a
 * display name, an optional qualifier, a parameter id and a data set id, and turns them into time
 * series record proxies and their name parts. The static initializer fills one shared Hashtable
 * when the class loads, and addModelVariable can later add or replace entries in it. Each lookup
 * method writes val into a mutable key owned by the calling thread, reads the table, and then
 * derives the name, parameter name, input flag or data set id from the entry. The table is shared
 * by all threads; Hashtable synchronizes each get and put.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.data.DataSetIllegalArgumentException;
import hec.data.Parameter;
import hec.heclib.util.intContainer;
import hec.model.ModelVariable;
import hec.model.TSLocation;

import java.util.Hashtable;

/**
 * Provides an API into all the model instanceable data sets available
 * within the model.
 */
public class RssModelVariableSet implements RssModelVariableConstants {
	/**
	 * Returned by getVariableName and getParamName for unknown variables, where the other lookups
	 * return null or 0.
	 */
	static final String EMPTYSTR = "";

	/**
	 * Joins the parameter string to the qualifier. For entry 6 the parameter name is the flow
	 * parameter string, then "-", then "HOLDOUT".
	 */
	static final String DASH = "-";

	/**
	 * NAME through TOPPARENTNAME are the consecutive indices 0 to 4; a new index added to this run
	 * should take the next free value so that they stay distinct.
	 */
	static final int NAME = 0;

	static final int FULLNAME = 1;

	static final int PARENTNAME = 2;

	static final int PARENTFULLNAME = 3;

	static final int TOPPARENTNAME = 4;

	/**
	 * These are boxed copies of the Parameter ids, so comparing one with == against another
	 * Integer compares references rather than values; use equals, or unbox them first.
	 */
	static final Integer FLOWPARAM = Parameter.PARAMID_FLOW;

	static final Integer STAGEPARAM = Parameter.PARAMID_STAGE;

	static final Integer ELEVPARAM = Parameter.PARAMID_ELEV;

	static final Integer STORPARAM = Parameter.PARAMID_STOR;

	static final Integer AREAPARAM = Parameter.PARAMID_AREARESERVOIR;

	/**
	 * The group labels here are the second argument of every table entry, and each variable
	 * belongs to exactly one of them.
	 */
	static final String JUNCTION_STR = "Junction";

	static final String REACH_STR = "Reach";

	static final String DIVERSION_STR = "Diversion";

	/**
	 * Used only by the two diverted outlet entries, which share their display names with the two
	 * diversion flow entries and differ from them in group.
	 */
	static final String DIVERTEDOUTLET_STR = "Diverted Outlet";

	static final String RESERVOIR_STR = "Reservoir";

	static final String NODE_STR = "Node";

	/**
	 * Controller and rule entries resolve to the same group text, so entries made with either
	 * constant carry the same group label.
	 */
	static final String CONTROLLER_STR = "Operation";

	static final String RULE_STR = "Operation";

	/**
	 * Group label for the two state variable entries, which both carry parameter id -1 and a null
	 * qualifier.
	 */
	static final String STATEVAR_STR = "State Variable";

    /**
     * Group label for the water account entries at the end of the table.
     */
    static final String WATER_ACCOUNT_STR = "Water Account";

    /**
     * Holds four group labels in a fixed order: index 0 junction, 1 reach, 2 diversion, 3
     * reservoir. The node, diverted outlet, operation, state variable and water account labels are
     * not in it, so indexing this array cannot reach those groups.
     */
    static final String[] GRP_NAME = { JUNCTION_STR, REACH_STR, DIVERSION_STR, RESERVOIR_STR };

	/**
	 * Keyed by an intContainer holding the variable number. Lookups build a different container
	 * with the same value, so they depend on intContainer comparing by value. A repeated key
	 * replaces the earlier entry, because put overwrites without warning.
	 */
	static final Hashtable _variableTable = new Hashtable();
	
	/**
	 * One mutable lookup key per thread, reused on every lookup instead of being allocated each
	 * time. It must never be stored in the table: its value changes on the next lookup, and the
	 * stored entry could then no longer be found.
	 */
	static volatile ThreadLocal _intContainers = new ThreadLocal();

	static {
		/*
		 * Populate the hashtable that will look up model variables for each
		 * model alternative
		 */
		_variableTable.put(new intContainer(VID_NODE_FLOW), new ModelVariable(VID_NODE_FLOW, NODE_STR, "Flow",
				null, Parameter.PARAMID_FLOW, 0));
		// Lookback entries carry 1 as their last argument, so newTSRecordProxy marks their records
		// as input, while the current-value entries before them carry 0.
		_variableTable.put(new intContainer(VID_NODE_HINDFLW), new ModelVariable(VID_NODE_HINDFLW,
				NODE_STR, "Lookback Flow", null, Parameter.PARAMID_FLOW, 1));
		_variableTable.put(new intContainer(VID_NODE_STAGE), new ModelVariable(VID_NODE_STAGE, NODE_STR, "Stage",
				null, Parameter.PARAMID_STAGE, 0));
		_variableTable.put(new intContainer(VID_NODE_HINDSTG), new ModelVariable(2,
				NODE_STR, "Lookback Stage", null, Parameter.PARAMID_STAGE, 1));
		// Known Flow is also built with data set 1, so it is treated as input, unlike the plain
		// node flow.
		_variableTable.put(new intContainer(VID_NODE_KNOWNFLOW), new ModelVariable(VID_NODE_KNOWNFLOW,
				NODE_STR, "Known Flow", null, Parameter.PARAMID_FLOW, 1));

		// Shares the HOLDOUT qualifier and the flow parameter with VID_POOL_HOLDOUT below, so both
		// give the same parameter name; they differ only in group display name and in data set,
		// which is 1 here and 0 there.
		_variableTable.put(new intContainer(VID_RES_HOLDOUT), new ModelVariable(VID_RES_HOLDOUT,
				RESERVOIR_STR, "Holdout", "HOLDOUT", Parameter.PARAMID_FLOW, 1));
		_variableTable.put(new intContainer(VID_RES_GCRELEASE), new ModelVariable(
				VID_RES_GCRELEASE, RESERVOIR_STR, "Guide Curve Release", "GC-RELEASE", Parameter.PARAMID_FLOW, 0));
		// A null qualifier makes the parameter name the bare parameter string, with no dash added.
		_variableTable.put(new intContainer(VID_POOL_ELEV), new ModelVariable(
				VID_POOL_ELEV, RESERVOIR_STR, "Elevation", null, Parameter.PARAMID_ELEV, 0));
		// EST is also the qualifier of the Outflow-Est entry; the names stay apart only because
		// one uses the elevation parameter and the other the flow parameter.
		_variableTable.put(new intContainer(VID_POOL_ELEV_EST), new ModelVariable(
				VID_POOL_ELEV_EST, RESERVOIR_STR, "Elevation-Est", "EST", Parameter.PARAMID_ELEV, 0));
		
		_variableTable.put(new intContainer(VID_POOL_STOR), new ModelVariable(VID_POOL_STOR,
				RESERVOIR_STR, "Storage", null, Parameter.PARAMID_STOR, 0));
		_variableTable.put(new intContainer(VID_POOL_INFLOW), new ModelVariable(VID_POOL_INFLOW,
				RESERVOIR_STR, "Inflow", "IN", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_POOL_NETINFLOW), new ModelVariable(
				VID_POOL_NETINFLOW, RESERVOIR_STR, "Net Inflow", "IN NET", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_POOL_HINDELEV), new ModelVariable(
				VID_POOL_HINDELEV, RESERVOIR_STR, "Lookback Elevation", null, Parameter.PARAMID_ELEV, 1));
		_variableTable.put(new intContainer(VID_POOL_HINDSTOR), new ModelVariable(
				VID_POOL_HINDSTOR, RESERVOIR_STR, "Lookback Storage", null, Parameter.PARAMID_STOR, 1));
		_variableTable.put(new intContainer(VID_POOL_HOLDOUT), new ModelVariable(
				VID_POOL_HOLDOUT, RESERVOIR_STR, "Flow Holdout", "HOLDOUT", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_POOL_EVAP), new ModelVariable(VID_POOL_EVAP,
				RESERVOIR_STR, "Evap Flow", "EVAP", Parameter.PARAMID_FLOW, 0));
		// Uses the evaporation parameter with no qualifier and data set 1, so its record is input
		// and its parameter name is the bare evaporation string.
		_variableTable.put(new intContainer(VID_POOL_INPUTEVAP), new ModelVariable(VID_POOL_INPUTEVAP,
				RESERVOIR_STR, "Input Evap", null, Parameter.PARAMID_EVAP, 1));
		_variableTable.put(new intContainer(VID_POOL_SEEP), new ModelVariable(
				VID_POOL_SEEP, RESERVOIR_STR, "Seepage Flow", "SEEPAGE", Parameter.PARAMID_FLOW, 0));
		// The qualifier here is the same text as the group label, so the parameter name is the
		// area string followed by "-Reservoir".
		_variableTable.put(new intContainer(VID_POOL_AREA), new ModelVariable(VID_POOL_AREA,
				RESERVOIR_STR, "Area", "Reservoir", Parameter.PARAMID_AREARESERVOIR, 0));
		_variableTable.put(new intContainer(VID_POOL_OUTFLOW), new ModelVariable(VID_POOL_OUTFLOW,
				RESERVOIR_STR, "Outflow", "OUT", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_POOL_OUTFLOW_EST), new ModelVariable(
				21, RESERVOIR_STR, "Outflow-Est", "EST", Parameter.PARAMID_FLOW, 0));
		// The only entry using the rate-of-rise parameter.
		_variableTable.put(new intContainer(VID_POOL_ELEVROC), new ModelVariable(VID_POOL_ELEVROC,
				RESERVOIR_STR, "Elev ROC", "ELEV", Parameter.PARAMID_RATE_OF_RISE, 0));
		_variableTable.put(new intContainer(VID_POOL_FLOWINTOSTOR), new ModelVariable(
				21, RESERVOIR_STR, "FlowIntoStor", "Q2S", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_DAM_LEAK), new ModelVariable(VID_DAM_LEAK,
				RESERVOIR_STR, "Leakage", "LEAKAGE", Parameter.PARAMID_FLOW, 0));		
		// Total Outflow and the Release entry at VID_OUTGRP_RELEASE both use the flow parameter
		// with qualifier OUT TOTAL, so their parameter names are identical and only the variable
		// number tells them apart.
		_variableTable.put(new intContainer(VID_DAM_RELEASE), new ModelVariable(
				VID_DAM_RELEASE, RESERVOIR_STR, "Total Outflow", "OUT TOTAL",
				Parameter.PARAMID_FLOW, 0));
        _variableTable.put(new intContainer(VID_GATE_OPENING), new ModelVariable(
                VID_GATE_OPENING, RESERVOIR_STR, "Gate Opening", "GATE OPENING",
                Parameter.PARAMID_ELEV, 0));
        // Shares name and qualifier with VID_GATE_OPENING and differs only in parameter, so the key is the only
        // way to tell the two apart.
        _variableTable.put(new intContainer(VID_GATE_PERCENTOPEN), new ModelVariable(
                VID_GATE_PERCENTOPEN, RESERVOIR_STR, "Gate Opening", "GATE OPENING",
                Parameter.PARAMID_PERCENT, 0));
		_variableTable.put(new intContainer(VID_TAIL_ELEV), new ModelVariable(
				VID_TAIL_ELEV, RESERVOIR_STR, "Tailwater Elev", "TAILWATER", Parameter.PARAMID_ELEV, 0));
        _variableTable.put(new intContainer(VID_FOREBAY_ELEV), new ModelVariable(
                VID_FOREBAY_ELEV, RESERVOIR_STR, "Forebay Elev", "FOREBAY", Parameter.PARAMID_ELEV, 0));
        _variableTable.put(new intContainer(VID_FOREBAY_HEADLOSS), new ModelVariable(
                VID_FOREBAY_HEADLOSS, RESERVOIR_STR, "Forebay Headloss", "FOREBAY HEADLOSS", Parameter.PARAMID_ELEV, 0));
		_variableTable.put(new intContainer(VID_OUTGRP_RELEASE), new ModelVariable(VID_OUTGRP_RELEASE,
				RESERVOIR_STR, "Release", "OUT TOTAL", Parameter.PARAMID_FLOW, 0));
		// The release entry and its lookback partner below share the RELEASE qualifier and the
		// flow parameter; the lookback one differs only in having data set 1.
		_variableTable.put(new intContainer(VID_CTRLOUT_RELEASE), new ModelVariable(VID_CTRLOUT_RELEASE, RESERVOIR_STR,
				"Release", "RELEASE", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_CTRLOUT_HINDFLW), new ModelVariable(
				VID_CTRLOUT_HINDFLW, RESERVOIR_STR, "Lookback Release", "RELEASE", Parameter.PARAMID_FLOW, 1));
		_variableTable.put(new intContainer(VID_DIV_RELEASE), new ModelVariable(
				VID_DIV_RELEASE, DIVERSION_STR, "Diversion", "DIVERSION", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_DIV_HINDFLW), new ModelVariable(
				VID_DIV_HINDFLW, RESERVOIR_STR, "Lookback Diversion", "DIVERSION",
				Parameter.PARAMID_FLOW, 1));
		// CONTROLLER_STR resolves to the same "Operation" text as RULE_STR, so this setting falls
		// in the same group as the rule entries.
		_variableTable.put(new intContainer(VID_ADJPARAM_FLOW), new ModelVariable(
				VID_ADJPARAM_FLOW, CONTROLLER_STR, "Flow Setting", "SETTING", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_UNCTOUT_FLOW), new ModelVariable(VID_UNCTOUT_FLOW,
				RESERVOIR_STR, "Uncontrolled", null, Parameter.PARAMID_FLOW, 0));

        // Parameter id -1 sends this entry down the qualifier-only branch, so its parameter name
        // is EFFICIENCY with no parameter string in front.
        _variableTable.put(new intContainer(VID_PWR_EFF), new ModelVariable(VID_PWR_EFF,
				RESERVOIR_STR, "Generation Efficiency", "EFFICIENCY", -1, 0));
		_variableTable.put(new intContainer(VID_PWR_HDPWR), new ModelVariable(VID_PWR_HDPWR,
				RESERVOIR_STR, "Power Head", "HEAD POWER", Parameter.PARAMID_ELEV, 0));
		_variableTable.put(new intContainer(VID_PWR_HYDLSS), new ModelVariable(VID_PWR_HYDLSS,
				RESERVOIR_STR, "Hydraulic Losses", "HYD LOSS", Parameter.PARAMID_ELEV, 0));
		_variableTable.put(new intContainer(VID_PWR_ENGYGEN), new ModelVariable(VID_PWR_ENGYGEN,
				RESERVOIR_STR, "Energy Generated per Time Step", null, Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(VID_PWR_PWRCAP), new ModelVariable(VID_PWR_PWRCAP,
				RESERVOIR_STR, "Power Generated", null, Parameter.PARAMID_POWER, 0));
		// Like the efficiency entry, -1 makes the parameter name the qualifier PLANTFACTOR alone.
		_variableTable.put(new intContainer(VID_PWR_PLNTFAC), new ModelVariable(
				VID_PWR_PLNTFAC, RESERVOIR_STR, "Plant Factor", "PLANTFACTOR", -1, 0));
		_variableTable.put(new intContainer(VID_PWR_FLWPWR), new ModelVariable(VID_PWR_FLWPWR,
				RESERVOIR_STR, "Flow Power", "QPOWER", Parameter.PARAMID_FLOW, 0));      
		_variableTable.put(new intContainer(VID_PWR_CAPABILITY), new ModelVariable(VID_PWR_CAPABILITY,
				RESERVOIR_STR, "Power Capability", "CAPABILITY", Parameter.PARAMID_POWER, 0));
        
        _variableTable.put(new intContainer(VID_PWR_MAXCAPACITY), new ModelVariable(VID_PWR_MAXCAPACITY,
                RESERVOIR_STR, "Power Capacity", "CAPACITY", Parameter.PARAMID_POWER, 0));
        
        // REQUIRED is also the qualifier of the Energy Required entry below; the power and energy
        // parameter strings keep the two parameter names distinct.
        _variableTable.put(new intContainer(VID_PWR_REQUIRED), new ModelVariable(VID_PWR_REQUIRED,
				RESERVOIR_STR, "Power Required", "REQUIRED", Parameter.PARAMID_POWER, 0));
		_variableTable.put(new intContainer(VID_PWR_ENGYPATTERN), new ModelVariable(VID_PWR_ENGYPATTERN,
				RESERVOIR_STR, "Energy Pattern", "PATTERN", Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(VID_PWR_ENGYPERREQD), new ModelVariable(
				VID_PWR_ENGYPERREQD, RESERVOIR_STR, "Period Energy Required", "PER-REQD",
				Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(VID_PWR_ENGYPERGEN), new ModelVariable(
				VID_PWR_ENGYPERGEN, RESERVOIR_STR, "Period Energy Generation", "PERIOD",
				Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(VID_PWR_ENGYREQD), new ModelVariable(VID_PWR_ENGYREQD,
				RESERVOIR_STR, "Energy Required", "REQUIRED", Parameter.PARAMID_ENERGY, 0));
		// Power and energy violations share the VIOL qualifier and are told apart only by
		// parameter.
		_variableTable.put(new intContainer(VID_PWR_VIOL), new ModelVariable(
				VID_PWR_VIOL, RESERVOIR_STR, "Power Violation", "VIOL", Parameter.PARAMID_POWER, 0));
		_variableTable.put(new intContainer(VID_PWR_ENGYVIOL), new ModelVariable(
				VID_PWR_ENGYVIOL, RESERVOIR_STR, "Energy Violation", "VIOL", Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(VID_PWR_SPILL), new ModelVariable(VID_PWR_SPILL, RESERVOIR_STR,
				"Spill Flow", "SPILL", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_PWR_PER_MINRELGEN), new ModelVariable(
				VID_PWR_PER_MINRELGEN, RESERVOIR_STR, "Period Generation from Min Release",
				"PER-MINREL", Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(VID_PWR_PER_PUMPGEN), new ModelVariable(
				VID_PWR_PER_PUMPGEN, RESERVOIR_STR,
				"Period Generation from Pumpback above Min Pumpback", "PER-PUMP", Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(VID_PWR_PER_MINPUMPGEN), new ModelVariable(
				VID_PWR_PER_MINPUMPGEN, RESERVOIR_STR, "Period Generation from Min Pumpback",
				"PER-PUMPMIN", Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(VID_PWR_PER_BALGEN), new ModelVariable(
				VID_PWR_PER_BALGEN, RESERVOIR_STR, "Period Generation from Balancing Release",
				"PER-BAL", Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(VID_PWR_PER_GCGEN), new ModelVariable(
				VID_PWR_PER_GCGEN, RESERVOIR_STR, "Period Generation for Guide Curve Release",
				"PER-GC", Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(VID_PWR_PER_POWGEN), new ModelVariable(
				VID_PWR_PER_POWGEN, RESERVOIR_STR,
				"Period Generation additional to meet Power Reqm't", "PER-POWRULE", Parameter.PARAMID_ENERGY, 0));
		
		// The only reach entry with a qualifier before the reach flow entries further down.
		_variableTable.put(new intContainer(VID_RCH_SEEP), new ModelVariable(VID_RCH_SEEP,
				REACH_STR, "Seepage Loss", "SEEP", Parameter.PARAMID_FLOW, 0));

		_variableTable.put(new intContainer(VID_JUNC_INFLOW), new ModelVariable(VID_JUNC_INFLOW,
				JUNCTION_STR, "Inflow", "IN", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_JUNC_STAGE), new ModelVariable(VID_JUNC_STAGE,
				JUNCTION_STR, "Stage", null, Parameter.PARAMID_STAGE, 0));
		_variableTable.put(new intContainer(VID_JUNC_ELEV), new ModelVariable(VID_JUNC_ELEV,
				JUNCTION_STR, "Elevation", null, Parameter.PARAMID_ELEV, 0));
		_variableTable.put(new intContainer(VID_JUNC_HINDFLOW), new ModelVariable(
				VID_JUNC_HINDFLOW, JUNCTION_STR, "Lookback Flow", null, Parameter.PARAMID_FLOW, 1));		
        // The qualifier Local is mixed case; it is appended exactly as written.
        _variableTable.put(new intContainer(VID_JUNC_INFLOW_LOCAL_TOTAL), new ModelVariable(VID_JUNC_INFLOW_LOCAL_TOTAL,
                JUNCTION_STR, "Local Flows", "Local", Parameter.PARAMID_FLOW, 0));

		_variableTable.put(new intContainer(VID_OPCTRL_MAXLIMIT), new ModelVariable(VID_OPCTRL_MAXLIMIT,
				RULE_STR, "Max Limit", "MAXLIM", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_OPCTRL_MINLIMIT), new ModelVariable(VID_OPCTRL_MINLIMIT,
				RULE_STR, "Min Limit", "MINLIM", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_OPCTRL_DECISION), new ModelVariable(VID_OPCTRL_DECISION,
				RULE_STR, "Decision", "DECISION", Parameter.PARAMID_FLOW, 0));		
		// The three ID entries use -1, so their parameter names are just RULEID, CONSTRAINTID and
		// ZONEID.
		_variableTable.put(new intContainer(VID_OPCTRL_RULEID), new ModelVariable(VID_OPCTRL_RULEID,
				RULE_STR, "Rule ID", "RULEID", -1, 0));
		_variableTable.put(new intContainer(VID_OPCTRL_CONSTRAINTID), new ModelVariable(
				VID_OPCTRL_CONSTRAINTID, RULE_STR, "Constraint ID", "CONSTRAINTID", -1, 0));
		_variableTable.put(new intContainer(VID_OPCTRL_ZONEID), new ModelVariable(VID_OPCTRL_ZONEID,
				RULE_STR, "Zone ID", "ZONEID", -1, 0));
		_variableTable.put(new intContainer(VID_OPSET_ZONEELEV), new ModelVariable(
				VID_OPSET_ZONEELEV, RESERVOIR_STR, "Zone Elevation", "ZONE", Parameter.PARAMID_ELEV, 0));
		// Same name and qualifier as VID_OPSET_ZONEELEV but data set 1, so this record is input.
		// It is the only entry built with a trailing false argument, whose meaning ModelVariable
		// decides.
		_variableTable.put(new intContainer(VID_OPSET_KNOWNZONEELEV), new ModelVariable(
				VID_OPSET_KNOWNZONEELEV, RESERVOIR_STR, "Zone Elevation", "ZONE", 
				Parameter.PARAMID_ELEV, 1, false));
		_variableTable.put(new intContainer(VID_OPSET_ZONESTOR), new ModelVariable(
				VID_OPSET_ZONESTOR, RESERVOIR_STR, "Zone Storage", "ZONE", Parameter.PARAMID_STOR, 0));
		_variableTable.put(new intContainer(VID_OPSET_PROJECTEDELEV), new ModelVariable(
				VID_OPSET_PROJECTEDELEV, RESERVOIR_STR, "Projected Elev", "PROJECTED", Parameter.PARAMID_ELEV, 0));
		
        // The GC qualifier is shared by the elevation and storage guide curve entries; the
        // parameter decides which name results.
        _variableTable.put(new intContainer(VID_OPSET_GC_ELEV), new ModelVariable(
                VID_OPSET_GC_ELEV, RESERVOIR_STR, "Guide Curve Elevation", "GC", Parameter.PARAMID_ELEV, 0));
        _variableTable.put(new intContainer(VID_OPSET_GC_STOR), new ModelVariable(
                VID_OPSET_GC_STOR, RESERVOIR_STR, "Guide Curve Storage", "GC", Parameter.PARAMID_STOR, 0));
        
		// Every operation rule entry uses RULE_STR, so all of them share the "Operation" group
		// label.
		_variableTable.put(new intContainer(VID_OPRULE_FLOW_SPACE), new ModelVariable(
				VID_OPRULE_FLOW_SPACE, RULE_STR, "Flow Space", "SPACE", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_OPRULE_SPEC), new ModelVariable(
				VID_OPRULE_SPEC, RULE_STR, "Req Flow", "SPEC", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_OPRULE_MAX), new ModelVariable(
				VID_OPRULE_MAX, RULE_STR, "Max Flow", "MAX", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_OPRULE_MIN), new ModelVariable(
				VID_OPRULE_MIN, RULE_STR, "Min Flow", "MIN", Parameter.PARAMID_FLOW, 0));

		// MAX and MIN are also the qualifiers of the flow limits above; stage here versus flow
		// there keeps the parameter names apart.
		_variableTable.put(new intContainer(VID_OPRULE_MAX_STAGE), new ModelVariable(
				VID_OPRULE_MAX_STAGE, RULE_STR, "Max Stage", "MAX", Parameter.PARAMID_STAGE, 0));
		_variableTable.put(new intContainer(VID_OPRULE_MIN_STAGE), new ModelVariable(
				VID_OPRULE_MIN_STAGE, RULE_STR, "Min Stage", "MIN", Parameter.PARAMID_STAGE, 0));
		
		// The four violation entries share VIOL and differ only in parameter: flow, stage,
		// elevation and storage.
		_variableTable.put(new intContainer(VID_OPRULE_VIOL_FLOW), new ModelVariable(
				VID_OPRULE_VIOL_FLOW, RULE_STR, "Flow Violation", "VIOL", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_OPRULE_VIOL_STAGE), new ModelVariable(
				VID_OPRULE_VIOL_STAGE, RULE_STR, "Stage Violation", "VIOL", Parameter.PARAMID_STAGE, 0));
		_variableTable.put(new intContainer(VID_OPRULE_VIOL_ELEV), new ModelVariable(
				VID_OPRULE_VIOL_ELEV, RULE_STR, "Elevation Violation", "VIOL", Parameter.PARAMID_ELEV, 0));
		_variableTable.put(new intContainer(VID_OPRULE_VIOL_STOR), new ModelVariable(
				VID_OPRULE_VIOL_STOR, RULE_STR, "Storage Violation", "VIOL", Parameter.PARAMID_STOR, 0));
		
		_variableTable.put(new intContainer(VID_OPRULE_STOR_BAL), new ModelVariable(
				VID_OPRULE_STOR_BAL, RULE_STR, "Desired Storage Balance", "BAL", Parameter.PARAMID_STOR, 0));
		// Priority is stored under the penalty parameter.
		_variableTable.put(new intContainer(VID_OPRULE_PRIORITY), new ModelVariable(
				VID_OPRULE_PRIORITY, RULE_STR, "Priority", "PRIORITY", Parameter.PARAMID_PENALTY, 0));
        // Declared before the try so that both the success path and the catch path assign it,
        // which Java requires before the puts below can read it.
        int coeff;
        Parameter param;
        try
        {
            // Looked up by name rather than by a PARAMID constant. The result is shared by entries
            // 167 and 198 to 200 below.
            param = new Parameter("Coeff");
            // This lookup runs once, during class initialization, and its id is reused by the next
            // four puts.
            coeff = param.getParameterId();
        }
        catch (DataSetIllegalArgumentException e)
        {
            // If the lookup fails, those entries carry parameter id 0, not -1. Their parameter
            // name then still goes through Parameter.getParamString rather than the qualifier-only
            // branch.
            coeff = 0;
            // The exception is printed and swallowed, so class initialization still finishes and
            // the rest of the table is built.
            e.printStackTrace();
        }
		// Built with coeff, whichever value the try block left it.
		_variableTable.put(new intContainer(VID_OPRULE_STOR_BAL_INDEX), new ModelVariable(
				VID_OPRULE_STOR_BAL_INDEX, RULE_STR, "Storage Balance Index", "BAL-INDEX", coeff, 0));
        _variableTable.put(new intContainer(VID_OPRULE_ROUTE_LAG), new ModelVariable(
                VID_OPRULE_ROUTE_LAG, RULE_STR, "Routing Lag", "ROUTE-LAG", coeff, 0));
        _variableTable.put(new intContainer(VID_OPRULE_ROUTE_MINOFFSET), new ModelVariable(
                VID_OPRULE_ROUTE_MINOFFSET, RULE_STR, "Routing Min Offset", "ROUTE-MINOFFSET", coeff, 0));
        _variableTable.put(new intContainer(VID_OPRULE_ROUTE_MAXOFFSET), new ModelVariable(
                VID_OPRULE_ROUTE_MAXOFFSET, RULE_STR, "Routing Max Offset", "ROUTE-MAXOFFSET", coeff, 0));
        // Reuses the DECISION qualifier of VID_OPCTRL_DECISION, but with the elevation parameter
        // instead of flow, so the two parameter names differ.
        _variableTable.put(new intContainer(VID_OPRULE_WQCD_ELEV), new ModelVariable(
                VID_OPRULE_WQCD_ELEV, RULE_STR, "WQCD Op Elevation", "DECISION", Parameter.PARAMID_ELEV, 0));
		// Parameter id -1 with a null qualifier makes getParamName and getTSRecordProxyParamName
		// return null and gives proxies a null parameter name, while data set 1 marks the record
		// as input. The energy required entry below is built the same way.
		_variableTable.put(new intContainer(VID_OPRULETS_TSINPUT), new ModelVariable(
				VID_OPRULETS_TSINPUT, RULE_STR, "Input Time Series", null, -1, 1));		
		_variableTable.put(new intContainer(VID_OPRULEFL_CUMLOC), new ModelVariable(
				VID_OPRULEFL_CUMLOC, RULE_STR, "Cumulative Local Flow", null, Parameter.PARAMID_FLOW, 0));
        _variableTable.put(new intContainer(VID_ENERGYREQUIRED_TSINPUT), new ModelVariable(
                VID_ENERGYREQUIRED_TSINPUT, RULE_STR, "Input Time Series", null, -1, 1));
		// The reservoir pump entries and the rule pump entries after them share name, qualifier
		// and parameter in pairs; only the group label and the variable number differ.
		_variableTable.put(new intContainer(VID_PUMP_VOL), new ModelVariable(
				VID_PUMP_VOL, RESERVOIR_STR, "Pumped Volume", "PUMP", Parameter.PARAMID_STOR, 0));
		_variableTable.put(new intContainer(VID_PUMP_FLOWAVG), new ModelVariable(
				VID_PUMP_FLOWAVG, RESERVOIR_STR, "Pump Flow Average", "PUMP-AVG", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_PUMPRULE_VOL), new ModelVariable(
				VID_PUMPRULE_VOL, RULE_STR, "Pumped Volume", "PUMP", Parameter.PARAMID_STOR, 0));
		_variableTable.put(new intContainer(VID_PUMPRULE_FLOWAVG), new ModelVariable(
				VID_PUMPRULE_FLOWAVG, RULE_STR, "Pump Flow Average", "PUMP-AVG", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_PUMPRULE_FLOWINST), new ModelVariable(
				VID_PUMPRULE_FLOWINST, RULE_STR, "Pump Flow Rate", "PUMP-RATE", Parameter.PARAMID_FLOW, 0));
		// Hour and pump count entries use the count parameter.
		_variableTable.put(new intContainer(VID_PUMPRULE_HOURS), new ModelVariable(
				VID_PUMPRULE_HOURS, RULE_STR, "Pump Hours", "HOURS-PUMP", Parameter.PARAMID_COUNT, 0));
		_variableTable.put(new intContainer(VID_PUMPRULE_UNITHOURS), new ModelVariable(
				VID_PUMPRULE_UNITHOURS, RULE_STR, "Pump Unit Hours", "HOURS-PUMPUNIT", Parameter.PARAMID_COUNT, 0));
		
		_variableTable.put(new intContainer(VID_PUMPRULE_NUMPUMP), new ModelVariable(
				VID_PUMPRULE_NUMPUMP, RULE_STR, "Number of Pumps", "NUM-PUMPS", Parameter.PARAMID_COUNT, 0));
		_variableTable.put(new intContainer(VID_PUMPRULE_VOL_CAP), new ModelVariable(
				VID_PUMPRULE_VOL_CAP, RULE_STR, "Pumped Volume Capactiy", "PUMP-CAP", Parameter.PARAMID_STOR, 0));
		_variableTable.put(new intContainer(VID_PUMPRULE_FLOWAVG_CAP), new ModelVariable(
				VID_PUMPRULE_FLOWAVG_CAP, RULE_STR, "Pump Flow Average Capacity", "PUMP-AVG-CAP", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_PUMPRULE_FLOWINST_CAP), new ModelVariable(
				VID_PUMPRULE_FLOWINST_CAP, RULE_STR, "Pump Flow Rate Capacity", "PUMP-RATE-CAP", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_PUMPRULE_HOURS_CAP), new ModelVariable(
				VID_PUMPRULE_HOURS_CAP, RULE_STR, "Pump Hours Available", "HOURS-PUMP-AVAIL", Parameter.PARAMID_COUNT, 0));
		_variableTable.put(new intContainer(VID_PUMPRULE_UNITHOURS_CAP), new ModelVariable(
				VID_PUMPRULE_UNITHOURS_CAP, RULE_STR, "Pump Unit Hours Available", "HOURS-PUMPUNIT-AVAIL", Parameter.PARAMID_COUNT, 0));
		_variableTable.put(new intContainer(VID_PUMPRULE_NUMPUMP_CAP), new ModelVariable(
				VID_PUMPRULE_NUMPUMP_CAP, RULE_STR, "Number of Pumps Available", "NUM-PUMPS-AVAIL", Parameter.PARAMID_COUNT, 0));

		// Pulse and BackQ are mixed-case qualifiers and are appended as written.
		_variableTable.put(new intContainer(VID_PULSE_PULSEQ), new ModelVariable(
				VID_PULSE_PULSEQ, RESERVOIR_STR, "Pulse Flow", "Pulse", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_PULSE_BACKQ), new ModelVariable(
				VID_PULSE_BACKQ, RESERVOIR_STR, "Back Route", "BackQ", Parameter.PARAMID_FLOW, 0));
        _variableTable.put(new intContainer(VID_SPILL_FLOW), new ModelVariable(
                VID_SPILL_FLOW, RESERVOIR_STR, "Spill", "Spill", Parameter.PARAMID_FLOW, 0));
        // The qualifier contains a space, so the parameter name is the flow string, a dash, then
        // "Lookback Spill".
        _variableTable.put(new intContainer(VID_SPILL_HINDFLOW),
                new ModelVariable(VID_SPILL_HINDFLOW, RESERVOIR_STR, "Lookback Spill", "Lookback Spill",
                        Parameter.PARAMID_FLOW, 1));
		
		// State variables have no parameter or qualifier, so their parameter name is null; the
		// lookback one is input.
		_variableTable.put(new intContainer(VID_STATE_VAR), new ModelVariable(
				VID_STATE_VAR, STATEVAR_STR, "State Variable", null, -1, 0));
        _variableTable.put(new intContainer(VID_STATE_VAR_HIND), new ModelVariable(
                VID_STATE_VAR_HIND, STATEVAR_STR, "Lookback State Variable", null, -1, 1));

		_variableTable.put(new intContainer(VID_REACH_FLOW_REG), new ModelVariable(
				VID_REACH_FLOW_REG, REACH_STR, "Regulated Flow", null, Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_REACH_FLOW_IN), new ModelVariable(
				VID_REACH_FLOW_IN, REACH_STR, "Regulated Inflow", "IN", Parameter.PARAMID_FLOW, 0));
		// Data set 3 is returned as is by getTSRecordProxyDataSet, while newTSRecordProxy reduces
		// it to the input flag true.
		_variableTable.put(new intContainer(VID_REACH_FLOW_CUMLOC), new ModelVariable(
				VID_REACH_FLOW_CUMLOC, REACH_STR, "Cumulative Local Flow", "CUMLOC", Parameter.PARAMID_FLOW, 3));
		// Unregulated flows use data set 2, here and on the junction entries below.
		_variableTable.put(new intContainer(VID_REACH_FLOW_UNREG), new ModelVariable(
				VID_REACH_FLOW_UNREG, REACH_STR, "Unregulated Flow", "UNREG", Parameter.PARAMID_FLOW, 2));

		_variableTable.put(new intContainer(VID_JUNC_FLOW_REG), new ModelVariable(
				VID_JUNC_FLOW_REG, JUNCTION_STR, "Regulated Flow", null, Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_JUNC_FLOW_IN), new ModelVariable(
				VID_JUNC_FLOW_IN, JUNCTION_STR, "Regulated Inflow", "IN", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_JUNC_FLOW_LOCAL), new ModelVariable(
				VID_JUNC_FLOW_LOCAL, JUNCTION_STR, "Local Inflow", "LOC", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_JUNC_FLOW_DIV), new ModelVariable(
				VID_JUNC_FLOW_DIV, JUNCTION_STR, "Diversion", "DIV", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_JUNC_FLOW_UNREG), new ModelVariable(
				VID_JUNC_FLOW_UNREG, JUNCTION_STR, "Unregulated Flow", "UNREG", Parameter.PARAMID_FLOW, 2));
		_variableTable.put(new intContainer(VID_JUNC_FLOW_CUMLOC), new ModelVariable(
				VID_JUNC_FLOW_CUMLOC, JUNCTION_STR, "Cumulative Local Flow", "CUMLOC",
				Parameter.PARAMID_FLOW, 3));
		// Holdout and pulse junction flows use data sets 4 and 5, the highest ids in the table.
		_variableTable.put(new intContainer(VID_JUNC_FLOW_HOLD), new ModelVariable(
				VID_JUNC_FLOW_HOLD, JUNCTION_STR, "Reservoir Holdout Flow", "HOLDOUT", Parameter.PARAMID_FLOW, 4));
		_variableTable.put(new intContainer(VID_JUNC_FLOW_PULSE), new ModelVariable(
				VID_JUNC_FLOW_PULSE, JUNCTION_STR, "Reservoir Pulse Flow", "PULSE", Parameter.PARAMID_FLOW, 5));
		_variableTable.put(new intContainer(VID_JUNC_STAGE_REG), new ModelVariable(
				VID_JUNC_STAGE_REG, JUNCTION_STR, "Regulated Stage", null, Parameter.PARAMID_STAGE, 0));
		_variableTable.put(new intContainer(VID_JUNC_STAGE_UNREG), new ModelVariable(
				VID_JUNC_STAGE_UNREG, JUNCTION_STR, "Unregulated Stage", "UNREG", Parameter.PARAMID_STAGE, 2));

		// The limit and violation entries have no qualifier, so their parameter names are the bare
		// flow or stage strings.
		_variableTable.put(new intContainer(VID_JUNC_FLOW_LIMIT), new ModelVariable(VID_JUNC_FLOW_LIMIT,
				JUNCTION_STR, "Flow Limit", null, Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_JUNC_STAGE_LIMIT), new ModelVariable(VID_JUNC_STAGE_LIMIT,
				JUNCTION_STR, "Stage Limit", null, Parameter.PARAMID_STAGE, 0));
		_variableTable.put(new intContainer(VID_JUNC_FLOW_VIOL), new ModelVariable(VID_JUNC_FLOW_VIOL,
				JUNCTION_STR, "Flow Violation", null, Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_JUNC_STAGE_VIOL), new ModelVariable(VID_JUNC_STAGE_VIOL,
				JUNCTION_STR, "Stage Violation", null, Parameter.PARAMID_STAGE, 0));

		_variableTable.put(new intContainer(VID_DIV_FLOW), new ModelVariable(VID_DIV_FLOW,
				DIVERSION_STR, "Diversion", null, Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_DIV_FLOW_ROUTED), new ModelVariable(VID_DIV_FLOW_ROUTED,
				DIVERSION_STR, "Routed Diversion", null, Parameter.PARAMID_FLOW, 0));

		// The diverted outlet entries repeat the diversion names and differ only in group.
		_variableTable.put(new intContainer(VID_DIVOUT_FLOW), new ModelVariable(
				VID_DIVOUT_FLOW, DIVERTEDOUTLET_STR, "Diversion", null, Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_DIVOUT_FLOW_ROUTED), new ModelVariable(
				VID_DIVOUT_FLOW_ROUTED, DIVERTEDOUTLET_STR, "Routed Diversion", null, Parameter.PARAMID_FLOW, 0));

        // A -1 parameter with a null qualifier gives this entry a null parameter name.
        _variableTable.put(new intContainer(VID_CAPACITY_FACTOR), new ModelVariable(
                VID_CAPACITY_FACTOR, RESERVOIR_STR, "Capacity Factor", null, -1, 0));
        _variableTable.put(new intContainer(VID_WA_CURRENT_VOLUME), new ModelVariable(VID_WA_CURRENT_VOLUME, 
                WATER_ACCOUNT_STR, "Stor", null, Parameter.PARAMID_STOR, 0));
        _variableTable.put(new intContainer(VID_WA_CURRENT_MAX_VOLUME), new ModelVariable(VID_WA_CURRENT_MAX_VOLUME, 
                WATER_ACCOUNT_STR, "Max Stor", "MAX", Parameter.PARAMID_STOR, 0));
        _variableTable.put(new intContainer(VID_WA_ACCOUNT_INFLOW), new ModelVariable(VID_WA_ACCOUNT_INFLOW, 
                WATER_ACCOUNT_STR, "Inflow", "IN", Parameter.PARAMID_FLOW, 0));
        _variableTable.put(new intContainer(VID_WA_ACCOUNT_DEMAND), new ModelVariable(VID_WA_ACCOUNT_DEMAND, 
                WATER_ACCOUNT_STR, "Demand", "DEMAND", Parameter.PARAMID_FLOW, 0));
        // Shares the name Demand with VID_WA_ACCOUNT_DEMAND, but its qualifier differs, so the
        // parameter names differ.
        _variableTable.put(new intContainer(VID_WA_RULE_DEMAND), new ModelVariable(VID_WA_RULE_DEMAND, 
                WATER_ACCOUNT_STR, "Demand", "YA RULE DEMAND", Parameter.PARAMID_FLOW, 0));
        _variableTable.put(new intContainer(VID_WA_HINDSTOR), new ModelVariable(VID_WA_HINDSTOR, 
                WATER_ACCOUNT_STR, "Lookback Storage", null, Parameter.PARAMID_STOR, 1));
		_variableTable.put(new intContainer(VID_WA_SURPLUS), new ModelVariable(VID_WA_SURPLUS, 
				WATER_ACCOUNT_STR, "Inflow Surplus", "SURPLUS", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_WA_TRANSFERS), new ModelVariable(VID_WA_TRANSFERS, 
				WATER_ACCOUNT_STR, "Inflow Transfers", "TRANSFERS", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_WA_CHARGES), new ModelVariable(VID_WA_CHARGES, 
				WATER_ACCOUNT_STR, "Demand Charges", "CHARGES", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(VID_WA_CREDIT), new ModelVariable(VID_WA_CREDIT, 
				WATER_ACCOUNT_STR, "Demand Credits", "CREDITS", Parameter.PARAMID_FLOW, 0));
        _variableTable.put(new intContainer(VID_WA_LOSSES), new ModelVariable(VID_WA_LOSSES, 
                WATER_ACCOUNT_STR, "Inflow Losses", "LOSSES", Parameter.PARAMID_FLOW, 0));
        _variableTable.put(new intContainer(VID_WA_PUMPBACK), new ModelVariable(VID_WA_PUMPBACK, 
                WATER_ACCOUNT_STR, "Inflow Pumpback", "PUMPBACK", Parameter.PARAMID_FLOW, 0));
	}

	/**
	 * Returns the ModelVariable object associated with the passed in value.
	 */
	public static ModelVariable getModelVariable(int val) {
		// Returns null when no entry exists for val.
		intContainer ic = getIntContainer();
		// Overwrites whatever the thread's previous lookup left in the key; the key is only read
		// during the get that follows.
		ic.value = val;
		// The match relies on intContainer hashing and comparing by value, since the stored key is
		// a different object.
		return (ModelVariable) _variableTable.get(ic);
	}

	/**
	 * Adds the ModelVariable to the variable table.  
	 */
	public static void addModelVariable(ModelVariable v) {
		// Hashtable rejects null values, so a null variable is dropped silently instead of
		// throwing.
		if (v == null) {
			// Hashtable.put would throw NullPointerException on a null value, which this check
			// avoids.
			return;
		}
		// the key gets its own container; the per-thread one is reused for lookups
		_variableTable.put(new intContainer(v.getType()), v);
	}
	
	/**
	 * Each thread gets its own container on first use and keeps it. Reuse is only sound because
	 * every caller sets the value, calls get, and finishes before the same thread looks up again.
	 */
	private static intContainer getIntContainer() {
		// With no initial value supplied, ThreadLocal.get returns null on a thread's first call,
		// which leads into the creation branch.
		intContainer ic = (intContainer)_intContainers.get();
		if (ic == null) {
			synchronized (_intContainers) {
				// The container starts without a value; every caller assigns one before using it
				// as a key.
				ic = new intContainer();
				_intContainers.set(ic);
			}
		}
		// Returns the same object on each later call from this thread.
		return ic;
	}

	/**
	 * Creates a new time series record proxy for the given location and
	 * variable and returns it.
	 */
	public static TSRecordProxy newTSRecordProxy(RssSystem as, TSLocation loc, int val) {
		// A null system or location yields null before any lookup is done.
		if (as == null || loc == null) {
			// Returning here also skips getIntContainer, so nothing is written to the thread's
			// key.
			return null;
		}

		// Reads the table directly with the thread's key, the same way getModelVariable does.
		intContainer ic = getIntContainer();
		ic.value = val;
		ModelVariable mv = (ModelVariable) _variableTable.get(ic);
		// An unknown variable number also yields null, and no proxy is created.
		if (mv == null) {
			return null;
		}

		// The system creates the proxy for the location; the rest of this method only fills in its
		// fields.
		TSRecordProxy a = as.newTSRecordProxy(loc);
		// Stores val exactly as passed. The proxy keeps the key used for the lookup, not the type
		// held by the entry.
		a.setVariableId(val);
		// The record name is the system's key string for the location, the same value
		// getTSRecordProxyName returns.
		a.setName(as.getKeyStringForObject(loc));
		// Parameter id -1 means no parameter string is used, only the qualifier, which may be
		// null. Any other id gives the parameter string, with "-" and the qualifier appended when
		// present. For example, 12 gives the flow string followed by "-IN".
		if (mv.getParamId() == -1) {
			a.setParamName(mv.getNameQualifier());
		} else {
			// Builds the same string getParamName and getTSRecordProxyParamName return for this
			// val.
			String param = Parameter.getParamString(mv.getParamId());
			if (mv.getNameQualifier() != null) {
				param += DASH + mv.getNameQualifier();
			}

			a.setParamName(param);
		}

		// set input flag
		if (mv.getDataSetId() == 0) {
			// Only data set id 0 gives a non-input record. Every other value, positive or
			// negative, marks the record as input.
			a.setInput(false);
		} else {
			// For example, a lookback entry built with data set 1 lands here.
			a.setInput(true);
		}
		// The proxy is complete only after every setter above has run.
		return a;
	}

	/**
	 * Reads the display name of the entry stored under val, using the thread's reusable key.
	 */
	public static String getVariableName(int val) {
		// Unknown variable numbers give the empty string, never null.
		intContainer ic = getIntContainer();
		ic.value = val;
		ModelVariable mv = (ModelVariable) _variableTable.get(ic);
		if (mv == null) {
			return EMPTYSTR;
		}
		return mv.getName();
	}

	/**
	 * Applies the same parameter-name rule as newTSRecordProxy and getTSRecordProxyParamName. The
	 * three must change together, or proxies and lookups will disagree on names.
	 */
	public static String getParamName(int val) {
		// Works from val alone; no system or location is needed.
		intContainer ic = getIntContainer();
		ic.value = val;
		ModelVariable mv = (ModelVariable) _variableTable.get(ic);
		// Unknown variable numbers give the empty string, but a known entry with id -1 and no
		// qualifier still gives null.
		if (mv == null) {
			return EMPTYSTR;
		}
		String param = null;
		// Entries built with -1 come here, such as the efficiency or rule ID ones, and return
		// their qualifier, which can be null.
		if (mv.getParamId() == -1) {
			param = mv.getNameQualifier();
		} else {
			// For example, an entry with the storage parameter and qualifier MAX gives the storage
			// string followed by "-MAX".
			param = Parameter.getParamString(mv.getParamId());
			if (mv.getNameQualifier() != null) {
				param += DASH + mv.getNameQualifier();
			}
		}
		// null is possible here only on the -1 branch.
		return param;
	}

	/**
	 * Returns the same record name newTSRecordProxy would give a proxy for this location and
	 * variable, without creating the proxy.
	 */
	public static String getTSRecordProxyName(RssSystem as, TSLocation obj, int val) {
		intContainer ic = getIntContainer();
		ic.value = val;
		ModelVariable mv = (ModelVariable) _variableTable.get(ic);
		// Unknown variable numbers give null here, unlike getVariableName.
		if (mv == null) {
			return null;
		}
		// The variable is only checked for existence, and the name comes from the system alone.
		// The system must be non-null whenever val is known.
		return as.getKeyStringForObject(obj);
	}

	/**
	 * Returns the same parameter name newTSRecordProxy would store for this val; as and obj are
	 * not read.
	 */
	public static String getTSRecordProxyParamName(RssSystem as, TSLocation obj, int val) {
		intContainer ic = getIntContainer();
		ic.value = val;
		ModelVariable mv = (ModelVariable) _variableTable.get(ic);
		// Unknown variable numbers give null, the same result as a known entry with parameter id
		// -1 and no qualifier.
		if (mv == null) {
			return null;
		}
		// Starts as null so that the -1 branch with a null qualifier returns null.
		String param = null;
		if (mv.getParamId() == -1) {
			param = mv.getNameQualifier();
		} else {
			// The parameter string for the entry's id, with the dash and qualifier appended below
			// when present.
			param = Parameter.getParamString(mv.getParamId());
			if (mv.getNameQualifier() != null) {
				param += DASH + mv.getNameQualifier();
			}
		}
		return param;
	}

	/**
	 * Returns the entry's raw data set id, such as 3 for a cumulative local flow, where
	 * newTSRecordProxy keeps only whether it is 0.
	 */
	public static int getTSRecordProxyDataSet(RssSystem as, TSLocation obj, int val) {
		intContainer ic = getIntContainer();
		ic.value = val;
		ModelVariable mv = (ModelVariable) _variableTable.get(ic);
		if (mv == null) {
			// An unknown variable number returns 0, which cannot be told apart from a known
			// variable in data set 0. Neither the system nor the location is read.
			return 0;
		}

		// Values from 0 up to 5 appear in the built-in entries; addModelVariable can add others.
		return mv.getDataSetId();
	}

}
