/*
 * Holds shared integer ids: data-set kinds, element group ids, model variable ids and a water
 * quality offset. The variable ids run from VID_FIRST to VID_LAST and are grouped by subject in
 * the source, not by value, so ids added later to a group sit out of numeric order. A static
 * helper classifies an id as water quality by comparing it with WQID_OFFSET.
 */
package hec.rss.model;

/**
 * Constants related to model variable ids.
 */
public interface RssModelVariableConstants
{
  /**
   * The data-set kinds are numbered 0 to 5. These values overlap the group ids and the low
   * variable ids, so a bare int does not tell which set it belongs to.
   */
  public final static int OUTPUT_DATA = 0;
  public final static int INPUT_DATA = 1;
  public final static int UNREG_OUTPUT_DATA = 2;
  public final static int CUMLOC_OUTPUT_DATA = 3;
  public final static int HOLDOUT_OUTPUT_DATA = 4;
  public final static int PULSE_OUTPUT_DATA = 5;


  /**
   * The conditional block's rule-reference lookups document their ruleType parameter as one of
   * these four group ids.
   */
  public final static int GRPID_JUNCTION = 0;
  public final static int GRPID_REACH = 1;
  public final static int GRPID_DIVERSION = 2;
  public final static int GRPID_RESERVOIR = 3;


  /**
   * Apart from the VID_FIRST and VID_LAST bounds, no two VID_ ids share a value, so a switch over
   * them has no clashing cases. Some numbers are skipped, for example 8, 9, 168 and 209.
   */
  public final static int VID_NODE_FLOW     = 0;
  public final static int VID_NODE_HINDFLW  = 1;
  public final static int VID_NODE_STAGE    = 2;
  public final static int VID_NODE_HINDSTG  = 3;
  public final static int VID_NODE_KNOWNFLOW  = 4;
  public final static int VID_RES_RELEASE   = 5;
  public final static int VID_RES_HOLDOUT   = 6;
  public final static int VID_RES_GCRELEASE   = 7;
  public final static int VID_POOL_ELEV     = 10;
  public final static int VID_POOL_STOR     = 11;
  public final static int VID_POOL_INFLOW   = 12;
  public final static int VID_POOL_NETINFLOW   = 13;
  public final static int VID_POOL_HINDELEV   = 14;
  public final static int VID_POOL_HINDSTOR   = 15;
  public final static int VID_POOL_HOLDOUT  = 16;
  public final static int VID_POOL_EVAP     = 17;
  public final static int VID_POOL_INPUTEVAP     = 18;
  public final static int VID_POOL_SEEP     = 19;
  public final static int VID_POOL_AREA     = 20;
  public final static int VID_POOL_OUTFLOW     = 21;
  public final static int VID_POOL_ELEVROC = 22;
  public final static int VID_POOL_ELEV_EST     = 23;
  public final static int VID_POOL_OUTFLOW_EST     = 24;
  /**
   * At 201, this id is listed with the pool ids although its value falls among the later ids.
   */
  public final static int VID_POOL_FLOWINTOSTOR = 201;

  // Dam break variables
  public final static int VID_DAM_LEAK = 25;
  public final static int VID_DAM_RELEASE = 26;

  public final static int VID_TAIL_ELEV     = 30;
  public final static int VID_GATE_OPENING     = 31;
  public final static int VID_GATE_PERCENTOPEN     = 32;

  public final static int VID_OUTGRP_RELEASE = 35;

  public final static int VID_CTRLOUT_RELEASE = 40;
  public final static int VID_CTRLOUT_HINDFLW = 41;

  public final static int VID_DIV_RELEASE   = 42;
  public final static int VID_DIV_HINDFLW  = 43;

  public final static int VID_UNCTOUT_FLOW = 45;
  public final static int VID_UNCTOUT_HINDFLW = 46;

  public final static int VID_ADJPARAM_FLOW = 47;

  // For turbine interface
  public final static int VID_PWR_EFF       = 50;
  public final static int VID_PWR_HDPWR     = 51;
  public final static int VID_PWR_HYDLSS    = 52;
  public final static int VID_PWR_ENGYGEN   = 53;
  public final static int VID_PWR_PWRCAP     = 54;
  public final static int VID_PWR_PLNTFAC     = 55;
  public final static int VID_PWR_FLWPWR     = 56;

  public final static int VID_PWR_CAPABILITY = 57;
  public final static int VID_PWR_REQUIRED = 58;
  public final static int VID_PWR_ENGYREQD = 59;
  /**
   * The value 166 places this id after the 154 to 165 power block listed below it, not next to 54
   * to 59.
   */
  public final static int VID_PWR_MAXCAPACITY = 166;

  public final static int VID_PWR_SPILL = 154;
  public final static int VID_PWR_ENGYPATTERN = 155;
  public final static int VID_PWR_ENGYPERGEN = 156;
  public final static int VID_PWR_ENGYPERREQD = 157;
  public final static int VID_PWR_VIOL = 158;
  public final static int VID_PWR_ENGYVIOL = 159;

  public final static int VID_PWR_PER_MINRELGEN= 160;
  public final static int VID_PWR_PER_PUMPGEN= 161;
  public final static int VID_PWR_PER_BALGEN= 162;
  public final static int VID_PWR_PER_GCGEN= 163;
  public final static int VID_PWR_PER_POWGEN= 164;
  public final static int VID_PWR_PER_MINPUMPGEN= 165;

  public final static int VID_RCH_SEEP = 60;

  public final static int VID_JUNC_INFLOW = 65;
  public final static int VID_JUNC_STAGE = 66;
  public final static int VID_JUNC_HINDFLOW = 67;
  public final static int VID_JUNC_ELEV = 68;
  /**
   * The value 197 is out of sequence with the other junction ids, which use 65 to 68.
   */
  public final static int VID_JUNC_INFLOW_LOCAL_TOTAL = 197;

  // For OpControl
  public final static int VID_OPCTRL_MAXLIMIT = 69;
  public final static int VID_OPCTRL_DECISION = 70;
  public final static int VID_OPCTRL_RULEID = 71;
  public final static int VID_OPCTRL_ZONEID = 72;
  public final static int VID_OPCTRL_CONSTRAINTID = 73;
  public final static int VID_OPCTRL_MINLIMIT = 74;

  public final static int VID_OPSET_ACTIVEZONE = 75;
  public final static int VID_OPSET_ZONEELEV = 76;
  public final static int VID_OPSET_KNOWNZONEELEV = 77;
  public final static int VID_OPSET_ZONESTOR = 78;
  public final static int VID_OPSET_GC_ELEV = 128;
  public final static int VID_OPSET_GC_STOR = 129;
  /**
   * At 169, this sits just below the pump rule ids that start at 170.
   */
  public final static int VID_OPSET_PROJECTEDELEV = 169;

  public final static int VID_OPRULE_FLOW_SPACE = 79;
  public final static int VID_OPRULE_SPEC = 80;
  public final static int VID_OPRULE_MAX = 81;
  public final static int VID_OPRULE_MIN = 82;
  public final static int VID_OPRULE_MAX_STAGE = 141;
  public final static int VID_OPRULE_MIN_STAGE = 142;
  public final static int VID_OPRULE_VIOL_FLOW = 83;
  public final static int VID_OPRULE_VIOL_STAGE = 84;
  /**
   * Its value 202 falls between the pool id at 201 and the WA_ ids that resume at 203.
   */
  public final static int VID_OPRULE_PRIORITY = 202;
  public final static int VID_OPRULE_VIOL_ELEV = 87;
  public final static int VID_OPRULE_VIOL_STOR = 88;
  public final static int VID_OPRULE_STOR_BAL = 89;
  public final static int VID_OPRULE_STOR_BAL_INDEX = 167;
  public final static int VID_OPRULE_ROUTE_LAG = 198;
  public final static int VID_OPRULE_ROUTE_MINOFFSET = 199;
  public final static int VID_OPRULE_ROUTE_MAXOFFSET = 200;
  /**
   * At 210, this is the highest variable id, and VID_LAST repeats that value.
   */
  public final static int VID_OPRULE_WQCD_ELEV = 210;

  public final static int VID_OPRULETS_TSINPUT = 85;
  public final static int VID_OPRULEFL_CUMLOC = 86;
  public final static int VID_ENERGYREQUIRED_TSINPUT =196;

  public final static int VID_PUMPRULE_VOL = 170;
  public final static int VID_PUMPRULE_FLOWAVG = 171;
  public final static int VID_PUMPRULE_FLOWINST = 172;
  public final static int VID_PUMPRULE_HOURS = 173;
  public final static int VID_PUMPRULE_NUMPUMP = 174;
  public final static int VID_PUMPRULE_VOL_CAP = 175;
  public final static int VID_PUMPRULE_FLOWAVG_CAP = 176;
  public final static int VID_PUMPRULE_FLOWINST_CAP = 177;
  public final static int VID_PUMPRULE_HOURS_CAP = 178;
  public final static int VID_PUMPRULE_NUMPUMP_CAP = 179;
  public final static int VID_PUMPRULE_UNITHOURS = 180;
  public final static int VID_PUMPRULE_UNITHOURS_CAP = 181;
  public final static int VID_PUMP_VOL = 182;
  public final static int VID_PUMP_FLOWAVG = 183;

  public final static int VID_PULSE_PULSEQ = 90;
  public final static int VID_PULSE_BACKQ = 91;

  public final static int VID_SPILL_FLOW = 95;
  public final static int VID_SPILL_HINDFLOW = 96;

  public final static int VID_STATE_VAR = 97;
  public final static int VID_STATE_VAR_HIND = 98;

  public final static int VID_REACH_FLOW_REG = 100;
  public final static int VID_REACH_FLOW_UNREG = 101;
  public final static int VID_REACH_FLOW_CUMLOC = 102;
  public final static int VID_REACH_FLOW_IN = 103;

  public final static int VID_JUNC_FLOW_REG = 110;
  public final static int VID_JUNC_FLOW_UNREG = 111;
  public final static int VID_JUNC_FLOW_CUMLOC = 112;
  public final static int VID_JUNC_FLOW_HOLD = 113;
  public final static int VID_JUNC_FLOW_PULSE = 114;
  public final static int VID_JUNC_STAGE_REG = 115;
  public final static int VID_JUNC_STAGE_UNREG = 116;
  public final static int VID_JUNC_FLOW_IN = 117;
  public final static int VID_JUNC_FLOW_LOCAL = 118;
  public final static int VID_JUNC_FLOW_DIV = 119;
  public final static int VID_JUNC_FLOW_LIMIT = 130;
  public final static int VID_JUNC_STAGE_LIMIT = 131;
  public final static int VID_JUNC_FLOW_VIOL = 132;
  public final static int VID_JUNC_STAGE_VIOL = 133;

  public final static int VID_DIV_FLOW = 120;
  public final static int VID_DIV_FLOW_ROUTED = 121;

  public final static int VID_DIVOUT_FLOW = 125;
  public final static int VID_DIVOUT_FLOW_ROUTED = 126;
  public final static int VID_CAPACITY_FACTOR = 127;

  public final static int VID_WA_CURRENT_VOLUME = 190;
  public final static int VID_WA_CURRENT_MAX_VOLUME = 191;
  public final static int VID_WA_ACCOUNT_INFLOW = 192;
  public final static int VID_WA_ACCOUNT_DEMAND = 193;
  public final static int VID_WA_RULE_DEMAND = 194;
  public final static int VID_WA_HINDSTOR = 195;
  public final static int VID_WA_SURPLUS = 203;
  public final static int VID_WA_TRANSFERS = 204;
  public final static int VID_WA_CHARGES = 205;
  public final static int VID_WA_CREDIT = 206;
  public final static int VID_WA_LOSSES = 207;
  public final static int VID_WA_PUMPBACK = 208;
  public final static int VID_FOREBAY_ELEV = 143;
  public final static int VID_FOREBAY_HEADLOSS = 144;


  /**
   * This is the lower bound of the variable-id range, equal to VID_NODE_FLOW, which is 0.
   */
  public final static int VID_FIRST = VID_NODE_FLOW;
  /**
   * The upper bound is a literal, not a reference to VID_OPRULE_WQCD_ELEV. A new id above 210
   * therefore needs this value raised by hand. Because of the gaps, an id inside 0..210 need not
   * be assigned.
   */
  public final static int VID_LAST  = 210;

  /**
   * Water quality ids start at 2000, well above VID_LAST (210), so they cannot collide with the
   * model variable ids. HINDCAST_IDS below lists ten variable ids with the values 1, 3, 14, 15,
   * 41, 43, 46, 67, 96 and 195.
   */
  public final static int WQID_OFFSET = 2000;

  /** Variable ids that hold hindcast values */
  public final static int[] HINDCAST_IDS =
  {
    VID_NODE_HINDFLW,
    VID_NODE_HINDSTG,
    VID_POOL_HINDELEV,
    VID_POOL_HINDSTOR,
    VID_CTRLOUT_HINDFLW,
    VID_DIV_HINDFLW,
    VID_UNCTOUT_HINDFLW,
    VID_JUNC_HINDFLOW,
    VID_SPILL_HINDFLOW,
    VID_WA_HINDSTOR
  };

  /**
   * Returns true if the ID is a water quality variable id.
   */
  static boolean isWQId(int id)
  {
    // The test is a single threshold. For example, 2000 and 2005 return true, while 210, 0 and any
    // negative id return false.
    if (id >= WQID_OFFSET)

    {
      return true;
    }
    else
    {
      // Any id below WQID_OFFSET reaches this branch, including ids that are not assigned to any
      // constant.
      return false;
    }
  }


}
