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

	static final int NAME = 0;

	static final int FULLNAME = 1;

	static final int PARENTNAME = 2;

	static final int PARENTFULLNAME = 3;

	static final int TOPPARENTNAME = 4;

	static final Integer FLOWPARAM = Parameter.PARAMID_FLOW;

	static final Integer STAGEPARAM = Parameter.PARAMID_STAGE;

	static final Integer ELEVPARAM = Parameter.PARAMID_ELEV;

	static final Integer STORPARAM = Parameter.PARAMID_STOR;

	static final Integer AREAPARAM = Parameter.PARAMID_AREARESERVOIR;

	static final String JUNCTION_STR = "Junction";

	static final String REACH_STR = "Reach";

	static final String DIVERSION_STR = "Diversion";

	static final String DIVERTEDOUTLET_STR = "Diverted Outlet";

	static final String RESERVOIR_STR = "Reservoir";

	static final String NODE_STR = "Node";

	/**
	 * Controller and rule entries resolve to the same group text, so entries made with either
	 * constant carry the same group label.
	 */
	static final String CONTROLLER_STR = "Operation";

	static final String RULE_STR = "Operation";

	static final String STATEVAR_STR = "State Variable";

    static final String WATER_ACCOUNT_STR = "Water Account";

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
		_variableTable.put(new intContainer(0), new ModelVariable(0, NODE_STR, "Flow",
				null, Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(1), new ModelVariable(1,
				NODE_STR, "Lookback Flow", null, Parameter.PARAMID_FLOW, 1));
		_variableTable.put(new intContainer(2), new ModelVariable(2, NODE_STR, "Stage",
				null, Parameter.PARAMID_STAGE, 0));
		_variableTable.put(new intContainer(3), new ModelVariable(2,
				NODE_STR, "Lookback Stage", null, Parameter.PARAMID_STAGE, 1));
		_variableTable.put(new intContainer(4), new ModelVariable(4,
				NODE_STR, "Known Flow", null, Parameter.PARAMID_FLOW, 1));

		_variableTable.put(new intContainer(6), new ModelVariable(6,
				RESERVOIR_STR, "Holdout", "HOLDOUT", Parameter.PARAMID_FLOW, 1));
		_variableTable.put(new intContainer(7), new ModelVariable(
				7, RESERVOIR_STR, "Guide Curve Release", "GC-RELEASE", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(10), new ModelVariable(
				10, RESERVOIR_STR, "Elevation", null, Parameter.PARAMID_ELEV, 0));
		_variableTable.put(new intContainer(23), new ModelVariable(
				23, RESERVOIR_STR, "Elevation-Est", "EST", Parameter.PARAMID_ELEV, 0));
		
		_variableTable.put(new intContainer(11), new ModelVariable(11,
				RESERVOIR_STR, "Storage", null, Parameter.PARAMID_STOR, 0));
		_variableTable.put(new intContainer(12), new ModelVariable(12,
				RESERVOIR_STR, "Inflow", "IN", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(13), new ModelVariable(
				13, RESERVOIR_STR, "Net Inflow", "IN NET", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(14), new ModelVariable(
				14, RESERVOIR_STR, "Lookback Elevation", null, Parameter.PARAMID_ELEV, 1));
		_variableTable.put(new intContainer(15), new ModelVariable(
				15, RESERVOIR_STR, "Lookback Storage", null, Parameter.PARAMID_STOR, 1));
		_variableTable.put(new intContainer(16), new ModelVariable(
				16, RESERVOIR_STR, "Flow Holdout", "HOLDOUT", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(17), new ModelVariable(17,
				RESERVOIR_STR, "Evap Flow", "EVAP", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(18), new ModelVariable(18,
				RESERVOIR_STR, "Input Evap", null, Parameter.PARAMID_EVAP, 1));
		_variableTable.put(new intContainer(19), new ModelVariable(
				19, RESERVOIR_STR, "Seepage Flow", "SEEPAGE", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(20), new ModelVariable(20,
				RESERVOIR_STR, "Area", "Reservoir", Parameter.PARAMID_AREARESERVOIR, 0));
		_variableTable.put(new intContainer(21), new ModelVariable(21,
				RESERVOIR_STR, "Outflow", "OUT", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(24), new ModelVariable(
				21, RESERVOIR_STR, "Outflow-Est", "EST", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(22), new ModelVariable(22,
				RESERVOIR_STR, "Elev ROC", "ELEV", Parameter.PARAMID_RATE_OF_RISE, 0));
		_variableTable.put(new intContainer(201), new ModelVariable(
				21, RESERVOIR_STR, "FlowIntoStor", "Q2S", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(25), new ModelVariable(25,
				RESERVOIR_STR, "Leakage", "LEAKAGE", Parameter.PARAMID_FLOW, 0));		
		_variableTable.put(new intContainer(26), new ModelVariable(
				26, RESERVOIR_STR, "Total Outflow", "OUT TOTAL",
				Parameter.PARAMID_FLOW, 0));
        _variableTable.put(new intContainer(31), new ModelVariable(
                31, RESERVOIR_STR, "Gate Opening", "GATE OPENING",
                Parameter.PARAMID_ELEV, 0));
        // Shares name and qualifier with 31 and differs only in parameter, so the key is the only
        // way to tell the two apart.
        _variableTable.put(new intContainer(32), new ModelVariable(
                32, RESERVOIR_STR, "Gate Opening", "GATE OPENING",
                Parameter.PARAMID_PERCENT, 0));
		_variableTable.put(new intContainer(30), new ModelVariable(
				30, RESERVOIR_STR, "Tailwater Elev", "TAILWATER", Parameter.PARAMID_ELEV, 0));
        _variableTable.put(new intContainer(143), new ModelVariable(
                143, RESERVOIR_STR, "Forebay Elev", "FOREBAY", Parameter.PARAMID_ELEV, 0));
        _variableTable.put(new intContainer(144), new ModelVariable(
                144, RESERVOIR_STR, "Forebay Headloss", "FOREBAY HEADLOSS", Parameter.PARAMID_ELEV, 0));
		_variableTable.put(new intContainer(35), new ModelVariable(35,
				RESERVOIR_STR, "Release", "OUT TOTAL", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(40), new ModelVariable(40, RESERVOIR_STR,
				"Release", "RELEASE", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(41), new ModelVariable(
				41, RESERVOIR_STR, "Lookback Release", "RELEASE", Parameter.PARAMID_FLOW, 1));
		_variableTable.put(new intContainer(42), new ModelVariable(
				42, DIVERSION_STR, "Diversion", "DIVERSION", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(43), new ModelVariable(
				43, RESERVOIR_STR, "Lookback Diversion", "DIVERSION",
				Parameter.PARAMID_FLOW, 1));
		_variableTable.put(new intContainer(47), new ModelVariable(
				47, CONTROLLER_STR, "Flow Setting", "SETTING", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(45), new ModelVariable(45,
				RESERVOIR_STR, "Uncontrolled", null, Parameter.PARAMID_FLOW, 0));

        _variableTable.put(new intContainer(50), new ModelVariable(50,
				RESERVOIR_STR, "Generation Efficiency", "EFFICIENCY", -1, 0));
		_variableTable.put(new intContainer(51), new ModelVariable(51,
				RESERVOIR_STR, "Power Head", "HEAD POWER", Parameter.PARAMID_ELEV, 0));
		_variableTable.put(new intContainer(52), new ModelVariable(52,
				RESERVOIR_STR, "Hydraulic Losses", "HYD LOSS", Parameter.PARAMID_ELEV, 0));
		_variableTable.put(new intContainer(53), new ModelVariable(53,
				RESERVOIR_STR, "Energy Generated per Time Step", null, Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(54), new ModelVariable(54,
				RESERVOIR_STR, "Power Generated", null, Parameter.PARAMID_POWER, 0));
		_variableTable.put(new intContainer(55), new ModelVariable(
				55, RESERVOIR_STR, "Plant Factor", "PLANTFACTOR", -1, 0));
		_variableTable.put(new intContainer(56), new ModelVariable(56,
				RESERVOIR_STR, "Flow Power", "QPOWER", Parameter.PARAMID_FLOW, 0));      
		_variableTable.put(new intContainer(57), new ModelVariable(57,
				RESERVOIR_STR, "Power Capability", "CAPABILITY", Parameter.PARAMID_POWER, 0));
        
        _variableTable.put(new intContainer(166), new ModelVariable(166,
                RESERVOIR_STR, "Power Capacity", "CAPACITY", Parameter.PARAMID_POWER, 0));
        
        _variableTable.put(new intContainer(58), new ModelVariable(58,
				RESERVOIR_STR, "Power Required", "REQUIRED", Parameter.PARAMID_POWER, 0));
		_variableTable.put(new intContainer(155), new ModelVariable(155,
				RESERVOIR_STR, "Energy Pattern", "PATTERN", Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(157), new ModelVariable(
				157, RESERVOIR_STR, "Period Energy Required", "PER-REQD",
				Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(156), new ModelVariable(
				156, RESERVOIR_STR, "Period Energy Generation", "PERIOD",
				Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(59), new ModelVariable(59,
				RESERVOIR_STR, "Energy Required", "REQUIRED", Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(158), new ModelVariable(
				158, RESERVOIR_STR, "Power Violation", "VIOL", Parameter.PARAMID_POWER, 0));
		_variableTable.put(new intContainer(159), new ModelVariable(
				159, RESERVOIR_STR, "Energy Violation", "VIOL", Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(154), new ModelVariable(154, RESERVOIR_STR,
				"Spill Flow", "SPILL", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(160), new ModelVariable(
				160, RESERVOIR_STR, "Period Generation from Min Release",
				"PER-MINREL", Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(161), new ModelVariable(
				161, RESERVOIR_STR,
				"Period Generation from Pumpback above Min Pumpback", "PER-PUMP", Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(165), new ModelVariable(
				165, RESERVOIR_STR, "Period Generation from Min Pumpback",
				"PER-PUMPMIN", Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(162), new ModelVariable(
				162, RESERVOIR_STR, "Period Generation from Balancing Release",
				"PER-BAL", Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(163), new ModelVariable(
				163, RESERVOIR_STR, "Period Generation for Guide Curve Release",
				"PER-GC", Parameter.PARAMID_ENERGY, 0));
		_variableTable.put(new intContainer(164), new ModelVariable(
				164, RESERVOIR_STR,
				"Period Generation additional to meet Power Reqm't", "PER-POWRULE", Parameter.PARAMID_ENERGY, 0));
		
		_variableTable.put(new intContainer(60), new ModelVariable(60,
				REACH_STR, "Seepage Loss", "SEEP", Parameter.PARAMID_FLOW, 0));

		_variableTable.put(new intContainer(65), new ModelVariable(65,
				JUNCTION_STR, "Inflow", "IN", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(66), new ModelVariable(66,
				JUNCTION_STR, "Stage", null, Parameter.PARAMID_STAGE, 0));
		_variableTable.put(new intContainer(68), new ModelVariable(68,
				JUNCTION_STR, "Elevation", null, Parameter.PARAMID_ELEV, 0));
		_variableTable.put(new intContainer(67), new ModelVariable(
				67, JUNCTION_STR, "Lookback Flow", null, Parameter.PARAMID_FLOW, 1));		
        _variableTable.put(new intContainer(197), new ModelVariable(197,
                JUNCTION_STR, "Local Flows", "Local", Parameter.PARAMID_FLOW, 0));

		_variableTable.put(new intContainer(69), new ModelVariable(69,
				RULE_STR, "Max Limit", "MAXLIM", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(74), new ModelVariable(74,
				RULE_STR, "Min Limit", "MINLIM", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(70), new ModelVariable(70,
				RULE_STR, "Decision", "DECISION", Parameter.PARAMID_FLOW, 0));		
		_variableTable.put(new intContainer(71), new ModelVariable(71,
				RULE_STR, "Rule ID", "RULEID", -1, 0));
		_variableTable.put(new intContainer(73), new ModelVariable(
				73, RULE_STR, "Constraint ID", "CONSTRAINTID", -1, 0));
		_variableTable.put(new intContainer(72), new ModelVariable(72,
				RULE_STR, "Zone ID", "ZONEID", -1, 0));
		_variableTable.put(new intContainer(76), new ModelVariable(
				76, RESERVOIR_STR, "Zone Elevation", "ZONE", Parameter.PARAMID_ELEV, 0));
		_variableTable.put(new intContainer(77), new ModelVariable(
				77, RESERVOIR_STR, "Zone Elevation", "ZONE", 
				Parameter.PARAMID_ELEV, 1, false));
		_variableTable.put(new intContainer(78), new ModelVariable(
				78, RESERVOIR_STR, "Zone Storage", "ZONE", Parameter.PARAMID_STOR, 0));
		_variableTable.put(new intContainer(169), new ModelVariable(
				169, RESERVOIR_STR, "Projected Elev", "PROJECTED", Parameter.PARAMID_ELEV, 0));
		
        _variableTable.put(new intContainer(128), new ModelVariable(
                128, RESERVOIR_STR, "Guide Curve Elevation", "GC", Parameter.PARAMID_ELEV, 0));
        _variableTable.put(new intContainer(129), new ModelVariable(
                129, RESERVOIR_STR, "Guide Curve Storage", "GC", Parameter.PARAMID_STOR, 0));
        
		_variableTable.put(new intContainer(79), new ModelVariable(
				79, RULE_STR, "Flow Space", "SPACE", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(80), new ModelVariable(
				80, RULE_STR, "Req Flow", "SPEC", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(81), new ModelVariable(
				81, RULE_STR, "Max Flow", "MAX", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(82), new ModelVariable(
				82, RULE_STR, "Min Flow", "MIN", Parameter.PARAMID_FLOW, 0));

		_variableTable.put(new intContainer(141), new ModelVariable(
				141, RULE_STR, "Max Stage", "MAX", Parameter.PARAMID_STAGE, 0));
		_variableTable.put(new intContainer(142), new ModelVariable(
				142, RULE_STR, "Min Stage", "MIN", Parameter.PARAMID_STAGE, 0));
		
		_variableTable.put(new intContainer(83), new ModelVariable(
				83, RULE_STR, "Flow Violation", "VIOL", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(84), new ModelVariable(
				84, RULE_STR, "Stage Violation", "VIOL", Parameter.PARAMID_STAGE, 0));
		_variableTable.put(new intContainer(87), new ModelVariable(
				87, RULE_STR, "Elevation Violation", "VIOL", Parameter.PARAMID_ELEV, 0));
		_variableTable.put(new intContainer(88), new ModelVariable(
				88, RULE_STR, "Storage Violation", "VIOL", Parameter.PARAMID_STOR, 0));
		
		_variableTable.put(new intContainer(89), new ModelVariable(
				89, RULE_STR, "Desired Storage Balance", "BAL", Parameter.PARAMID_STOR, 0));
		_variableTable.put(new intContainer(202), new ModelVariable(
				202, RULE_STR, "Priority", "PRIORITY", Parameter.PARAMID_PENALTY, 0));
        int coeff;
        Parameter param;
        try
        {
            // Looked up by name rather than by a PARAMID constant. The result is shared by entries
            // 167 and 198 to 200 below.
            param = new Parameter("Coeff");
            coeff = param.getParameterId();
        }
        catch (DataSetIllegalArgumentException e)
        {
            // If the lookup fails, those entries carry parameter id 0, not -1. Their parameter
            // name then still goes through Parameter.getParamString rather than the qualifier-only
            // branch.
            coeff = 0;
            e.printStackTrace();
        }
		_variableTable.put(new intContainer(167), new ModelVariable(
				167, RULE_STR, "Storage Balance Index", "BAL-INDEX", coeff, 0));
        _variableTable.put(new intContainer(198), new ModelVariable(
                198, RULE_STR, "Routing Lag", "ROUTE-LAG", coeff, 0));
        _variableTable.put(new intContainer(199), new ModelVariable(
                199, RULE_STR, "Routing Min Offset", "ROUTE-MINOFFSET", coeff, 0));
        _variableTable.put(new intContainer(200), new ModelVariable(
                200, RULE_STR, "Routing Max Offset", "ROUTE-MAXOFFSET", coeff, 0));
        _variableTable.put(new intContainer(210), new ModelVariable(
                210, RULE_STR, "WQCD Op Elevation", "DECISION", Parameter.PARAMID_ELEV, 0));
		_variableTable.put(new intContainer(85), new ModelVariable(
				85, RULE_STR, "Input Time Series", null, -1, 1));		
		_variableTable.put(new intContainer(86), new ModelVariable(
				86, RULE_STR, "Cumulative Local Flow", null, Parameter.PARAMID_FLOW, 0));
        _variableTable.put(new intContainer(196), new ModelVariable(
                196, RULE_STR, "Input Time Series", null, -1, 1));
		_variableTable.put(new intContainer(182), new ModelVariable(
				182, RESERVOIR_STR, "Pumped Volume", "PUMP", Parameter.PARAMID_STOR, 0));
		_variableTable.put(new intContainer(183), new ModelVariable(
				183, RESERVOIR_STR, "Pump Flow Average", "PUMP-AVG", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(170), new ModelVariable(
				170, RULE_STR, "Pumped Volume", "PUMP", Parameter.PARAMID_STOR, 0));
		_variableTable.put(new intContainer(171), new ModelVariable(
				171, RULE_STR, "Pump Flow Average", "PUMP-AVG", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(172), new ModelVariable(
				172, RULE_STR, "Pump Flow Rate", "PUMP-RATE", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(173), new ModelVariable(
				173, RULE_STR, "Pump Hours", "HOURS-PUMP", Parameter.PARAMID_COUNT, 0));
		_variableTable.put(new intContainer(180), new ModelVariable(
				180, RULE_STR, "Pump Unit Hours", "HOURS-PUMPUNIT", Parameter.PARAMID_COUNT, 0));
		
		_variableTable.put(new intContainer(174), new ModelVariable(
				174, RULE_STR, "Number of Pumps", "NUM-PUMPS", Parameter.PARAMID_COUNT, 0));
		_variableTable.put(new intContainer(175), new ModelVariable(
				175, RULE_STR, "Pumped Volume Capactiy", "PUMP-CAP", Parameter.PARAMID_STOR, 0));
		_variableTable.put(new intContainer(176), new ModelVariable(
				176, RULE_STR, "Pump Flow Average Capacity", "PUMP-AVG-CAP", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(177), new ModelVariable(
				177, RULE_STR, "Pump Flow Rate Capacity", "PUMP-RATE-CAP", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(178), new ModelVariable(
				178, RULE_STR, "Pump Hours Available", "HOURS-PUMP-AVAIL", Parameter.PARAMID_COUNT, 0));
		_variableTable.put(new intContainer(181), new ModelVariable(
				181, RULE_STR, "Pump Unit Hours Available", "HOURS-PUMPUNIT-AVAIL", Parameter.PARAMID_COUNT, 0));
		_variableTable.put(new intContainer(179), new ModelVariable(
				179, RULE_STR, "Number of Pumps Available", "NUM-PUMPS-AVAIL", Parameter.PARAMID_COUNT, 0));

		_variableTable.put(new intContainer(90), new ModelVariable(
				90, RESERVOIR_STR, "Pulse Flow", "Pulse", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(91), new ModelVariable(
				91, RESERVOIR_STR, "Back Route", "BackQ", Parameter.PARAMID_FLOW, 0));
        _variableTable.put(new intContainer(95), new ModelVariable(
                95, RESERVOIR_STR, "Spill", "Spill", Parameter.PARAMID_FLOW, 0));
        _variableTable.put(new intContainer(96),
                new ModelVariable(96, RESERVOIR_STR, "Lookback Spill", "Lookback Spill",
                        Parameter.PARAMID_FLOW, 1));
		
		_variableTable.put(new intContainer(97), new ModelVariable(
				97, STATEVAR_STR, "State Variable", null, -1, 0));
        _variableTable.put(new intContainer(98), new ModelVariable(
                98, STATEVAR_STR, "Lookback State Variable", null, -1, 1));

		_variableTable.put(new intContainer(100), new ModelVariable(
				100, REACH_STR, "Regulated Flow", null, Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(103), new ModelVariable(
				103, REACH_STR, "Regulated Inflow", "IN", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(102), new ModelVariable(
				102, REACH_STR, "Cumulative Local Flow", "CUMLOC", Parameter.PARAMID_FLOW, 3));
		_variableTable.put(new intContainer(101), new ModelVariable(
				101, REACH_STR, "Unregulated Flow", "UNREG", Parameter.PARAMID_FLOW, 2));

		_variableTable.put(new intContainer(110), new ModelVariable(
				110, JUNCTION_STR, "Regulated Flow", null, Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(117), new ModelVariable(
				117, JUNCTION_STR, "Regulated Inflow", "IN", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(118), new ModelVariable(
				118, JUNCTION_STR, "Local Inflow", "LOC", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(119), new ModelVariable(
				119, JUNCTION_STR, "Diversion", "DIV", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(111), new ModelVariable(
				111, JUNCTION_STR, "Unregulated Flow", "UNREG", Parameter.PARAMID_FLOW, 2));
		_variableTable.put(new intContainer(112), new ModelVariable(
				112, JUNCTION_STR, "Cumulative Local Flow", "CUMLOC",
				Parameter.PARAMID_FLOW, 3));
		_variableTable.put(new intContainer(113), new ModelVariable(
				113, JUNCTION_STR, "Reservoir Holdout Flow", "HOLDOUT", Parameter.PARAMID_FLOW, 4));
		_variableTable.put(new intContainer(114), new ModelVariable(
				114, JUNCTION_STR, "Reservoir Pulse Flow", "PULSE", Parameter.PARAMID_FLOW, 5));
		_variableTable.put(new intContainer(115), new ModelVariable(
				115, JUNCTION_STR, "Regulated Stage", null, Parameter.PARAMID_STAGE, 0));
		_variableTable.put(new intContainer(116), new ModelVariable(
				116, JUNCTION_STR, "Unregulated Stage", "UNREG", Parameter.PARAMID_STAGE, 2));

		_variableTable.put(new intContainer(130), new ModelVariable(130,
				JUNCTION_STR, "Flow Limit", null, Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(131), new ModelVariable(131,
				JUNCTION_STR, "Stage Limit", null, Parameter.PARAMID_STAGE, 0));
		_variableTable.put(new intContainer(132), new ModelVariable(132,
				JUNCTION_STR, "Flow Violation", null, Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(133), new ModelVariable(133,
				JUNCTION_STR, "Stage Violation", null, Parameter.PARAMID_STAGE, 0));

		_variableTable.put(new intContainer(120), new ModelVariable(120,
				DIVERSION_STR, "Diversion", null, Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(121), new ModelVariable(121,
				DIVERSION_STR, "Routed Diversion", null, Parameter.PARAMID_FLOW, 0));

		_variableTable.put(new intContainer(125), new ModelVariable(
				125, DIVERTEDOUTLET_STR, "Diversion", null, Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(126), new ModelVariable(
				126, DIVERTEDOUTLET_STR, "Routed Diversion", null, Parameter.PARAMID_FLOW, 0));

        _variableTable.put(new intContainer(127), new ModelVariable(
                127, RESERVOIR_STR, "Capacity Factor", null, -1, 0));
        _variableTable.put(new intContainer(190), new ModelVariable(190, 
                WATER_ACCOUNT_STR, "Stor", null, Parameter.PARAMID_STOR, 0));
        _variableTable.put(new intContainer(191), new ModelVariable(191, 
                WATER_ACCOUNT_STR, "Max Stor", "MAX", Parameter.PARAMID_STOR, 0));
        _variableTable.put(new intContainer(192), new ModelVariable(192, 
                WATER_ACCOUNT_STR, "Inflow", "IN", Parameter.PARAMID_FLOW, 0));
        _variableTable.put(new intContainer(193), new ModelVariable(193, 
                WATER_ACCOUNT_STR, "Demand", "DEMAND", Parameter.PARAMID_FLOW, 0));
        _variableTable.put(new intContainer(194), new ModelVariable(194, 
                WATER_ACCOUNT_STR, "Demand", "YA RULE DEMAND", Parameter.PARAMID_FLOW, 0));
        _variableTable.put(new intContainer(195), new ModelVariable(195, 
                WATER_ACCOUNT_STR, "Lookback Storage", null, Parameter.PARAMID_STOR, 1));
		_variableTable.put(new intContainer(203), new ModelVariable(203, 
				WATER_ACCOUNT_STR, "Inflow Surplus", "SURPLUS", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(204), new ModelVariable(204, 
				WATER_ACCOUNT_STR, "Inflow Transfers", "TRANSFERS", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(205), new ModelVariable(205, 
				WATER_ACCOUNT_STR, "Demand Charges", "CHARGES", Parameter.PARAMID_FLOW, 0));
		_variableTable.put(new intContainer(206), new ModelVariable(206, 
				WATER_ACCOUNT_STR, "Demand Credits", "CREDITS", Parameter.PARAMID_FLOW, 0));
        _variableTable.put(new intContainer(207), new ModelVariable(207, 
                WATER_ACCOUNT_STR, "Inflow Losses", "LOSSES", Parameter.PARAMID_FLOW, 0));
        _variableTable.put(new intContainer(208), new ModelVariable(208, 
                WATER_ACCOUNT_STR, "Inflow Pumpback", "PUMPBACK", Parameter.PARAMID_FLOW, 0));
	}

	/**
	 * Returns the ModelVariable object associated with the passed in value.
	 */
	public static ModelVariable getModelVariable(int val) {
		// Returns null when no entry exists for val.
		intContainer ic = getIntContainer();
		ic.value = val;
		return (ModelVariable) _variableTable.get(ic);
	}

	/**
	 * Adds the ModelVariable to the variable table.  
	 */
	public static void addModelVariable(ModelVariable v) {
		// Hashtable rejects null values, so a null variable is dropped silently instead of
		// throwing.
		if (v == null) {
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
		intContainer ic = (intContainer)_intContainers.get();
		if (ic == null) {
			synchronized (_intContainers) {
				ic = new intContainer();
				_intContainers.set(ic);
			}
		}
		return ic;
	}

	/**
	 * Creates a new time series record proxy for the given location and
	 * variable and returns it.
	 */
	public static TSRecordProxy newTSRecordProxy(RssSystem as, TSLocation loc, int val) {
		// A null system or location yields null before any lookup is done.
		if (as == null || loc == null) {
			return null;
		}

		intContainer ic = getIntContainer();
		ic.value = val;
		ModelVariable mv = (ModelVariable) _variableTable.get(ic);
		// An unknown variable number also yields null, and no proxy is created.
		if (mv == null) {
			return null;
		}

		TSRecordProxy a = as.newTSRecordProxy(loc);
		// Stores val exactly as passed. The proxy keeps the key used for the lookup, not the type
		// held by the entry.
		a.setVariableId(val);
		a.setName(as.getKeyStringForObject(loc));
		// Parameter id -1 means no parameter string is used, only the qualifier, which may be
		// null. Any other id gives the parameter string, with "-" and the qualifier appended when
		// present. For example, 12 gives the flow string followed by "-IN".
		if (mv.getParamId() == -1) {
			a.setParamName(mv.getNameQualifier());
		} else {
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
			a.setInput(true);
		}
		return a;
	}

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
		intContainer ic = getIntContainer();
		ic.value = val;
		ModelVariable mv = (ModelVariable) _variableTable.get(ic);
		// Unknown variable numbers give the empty string, but a known entry with id -1 and no
		// qualifier still gives null.
		if (mv == null) {
			return EMPTYSTR;
		}
		String param = null;
		if (mv.getParamId() == -1) {
			param = mv.getNameQualifier();
		} else {
			param = Parameter.getParamString(mv.getParamId());
			if (mv.getNameQualifier() != null) {
				param += DASH + mv.getNameQualifier();
			}
		}
		return param;
	}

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

	public static String getTSRecordProxyParamName(RssSystem as, TSLocation obj, int val) {
		intContainer ic = getIntContainer();
		ic.value = val;
		ModelVariable mv = (ModelVariable) _variableTable.get(ic);
		// Unknown variable numbers give null, the same result as a known entry with parameter id
		// -1 and no qualifier.
		if (mv == null) {
			return null;
		}
		String param = null;
		if (mv.getParamId() == -1) {
			param = mv.getNameQualifier();
		} else {
			param = Parameter.getParamString(mv.getParamId());
			if (mv.getNameQualifier() != null) {
				param += DASH + mv.getNameQualifier();
			}
		}
		return param;
	}

	public static int getTSRecordProxyDataSet(RssSystem as, TSLocation obj, int val) {
		intContainer ic = getIntContainer();
		ic.value = val;
		ModelVariable mv = (ModelVariable) _variableTable.get(ic);
		if (mv == null) {
			// An unknown variable number returns 0, which cannot be told apart from a known
			// variable in data set 0. Neither the system nor the location is read.
			return 0;
		}

		return mv.getDataSetId();
	}

}
