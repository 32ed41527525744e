/*
 * Models one storage zone of a reservoir operations set: it computes the zone's boundary level for
 * each run time step and keeps an ordered priority list of rule references and conditional-block
 * references. getElevation asks getIndpVarValue for a raw value chosen by the independent
 * variable's type, which may be shifted by a yield-analysis storage scale. It then converts
 * between storage and elevation through the reservoir storage function, applies any override op
 * set, and writes the results into per-step series containers that later calls reuse.
 * initializeCompute needs the op set set first and builds the zone's ZBOpRule. The rule query and
 * edit methods walk the list and recurse into RssConditionalBlock contents.
 */
package hec.rss.model;

import hec.data.Parameter;
import hec.data.Units;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.lang.NamedType;
import hec.model.ConditionalBlock;
import hec.model.PairedValuesExt;
import hec.model.RunTimeStep;
import hec.model.SeasonalPairedValues;
import hec.model.SeasonalRecord;
import hec.model.SeasonalRecordExt;
import hec.rss.client.AdjustmentOptions.AdjustmentStrategy;
import hec.rss.client.AdjustmentOptions.ZoneAdjustments;
import hec.rss.model.reports.AltInputReportEnums;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.util.RMAConst;

/**
 * Serves as ZoneObjectParent for its rule and block references and as a report source; its
 * compute-time state sits in transient fields, which Java serialization skips, and is filled
 * through setters.
 */
public class StorageZone
  extends NamedType
  implements ZoneObjectParent, AltInputReportInfc, Cloneable
{
  /**
   * Zone type codes: with ELEV the raw zone value is an elevation and storage is derived from it;
   * with STOR the raw value is a storage and elevation is derived, as in getElevation and
   * getFirstElevation. setZoneTypeID rejects any other code.
   */
  public static final int ZONETYPEID_ELEV = 0;
  public static final int ZONETYPEID_STOR = 1;
  private int _zoneTypeID = ZONETYPEID_ELEV;

  OpSet _opSet;
  /**
   * Time-indexed record read for the date-based variable types and by getFirstValue;
   * getSeasonalRecord tags it as storage when the zone type is STOR, and setConstantValue or
   * setReferenceValue replace it with a single point.
   */
  SeasonalRecord _zoneElevation = new SeasonalRecord();
  /**
   * Function table used by getIndpVarValue for model, time-series, state and global variables; the
   * setFunctionElevation overloads keep it, _userDefinedPairedValuesExt and
   * _userDefinedSeasonalRecordsExt mutually exclusive by nulling the other two.
   */
  private SeasonalPairedValues _seasonalPairedValues = new SeasonalPairedValues();
  /**
   * Cached result of the last hasSeasonalVariation call; it is returned unchanged while
   * _seasonalPairedValues is null.
   */
  private boolean _hasSeasonalVariation = false;
  boolean m_useMultiYearData = false;
  int m_startYear = 1900;
  /**
   * Zero means not yet set; setUnitSysetm stores a value only while this is still zero, so the
   * first valid system wins.
   */
  int m_unitSystem = 0;
  /**
   * Kept in step with the independent variable's time-series option by setIndependentVariable.
   */
  boolean m_useTimeSeries = false;
  IndependentVariable _independentVariable = new IndependentVariable();
  List<ZoneObject> _zoneObjectList = new ArrayList<ZoneObject>();
  private transient doubleArrayContainer knownElevTS;
  /**
   * Per-step series indexed by runTimeStep.step: getElevation writes elevation into zoneElevTS and
   * storage into zoneStorTS when the step fits in the array, and getIndpVarValue reuses those
   * values for date-based types.
   */
  private transient doubleArrayContainer zoneElevTS;
  private transient doubleArrayContainer zoneStorTS;
  /**
   * Filled lazily from the reservoir element by getResStorageFunction unless setStorageFunction
   * set it first.
   */
  private transient Storage storageFunction;
  /**
   * When set, getElevation passes each computed elevation through its computeAdjustedZoneElev, and
   * getIndpVarValue stops reusing stored per-step values.
   */
  private transient OpSet elevOverrideOpSet;
  /**
   * Negative infinity until set; getIndpVarValue falls back to it when a variable evaluates to an
   * invalid value, getFirstValue returns it for unrecognized types, and reports write it as the
   * sort elevation.
   */
  private double _referenceElevation = Double.NEGATIVE_INFINITY;
  private boolean _useRefElev = false;
  private boolean _useTVIndependentVariable = false;
  IndependentVariable _tvRowIndependentVariable = new IndependentVariable();
  IndependentVariable _tvColIndependentVariable = new IndependentVariable();
  private PairedValuesExt _userDefinedPairedValuesExt = new PairedValuesExt();
  private SeasonalRecordExt _userDefinedSeasonalRecordsExt = new SeasonalRecordExt();
  private String[] _userDefinedColumnValues;
  /**
   * Built anew by each initializeCompute that gets past the data check, and listed first by
   * getRules.
   */
  private transient ZBOpRule zbOpRule;
  /**
   * Storage-scale state for yield analyses: useStorageScale switches the adjustment on for
   * date-based zones and storageScale is the fraction applied. At most one of the two analyses
   * below is consulted per call, the reverse one first.
   */
  private transient boolean useStorageScale = false;
  private transient double storageScale = 1.0;
  private transient ReverseReservoirYieldAnalysis reverseYieldAnalysis = null;
  private transient ReservoirStorageVsYieldAnalysis storageVsYieldAnalysis = null;
  /**
   * Compared with getIndex to choose the mobile or adjacent adjustment path; abvMobileZone tells
   * whether this zone lies above that zone, and proportionScale, when above zero, places an
   * adjacent zone within the gap to the limit.
   */
  private transient int mobileZoneId = -1;
  private transient boolean abvMobileZone = false;
  private transient double proportionScale = 0;

  public StorageZone()
  {
  }

  public StorageZone(String name)
  {
    super(name);
  }

  /**
   * Adds the elements this zone's independent variable depends on, resolved against the owning
   * reservoir; it does nothing without a list or before an op set ties the zone to a reservoir.
   */
  public void getElementDependencies(List<Element> dependencies)
  {
    ReservoirElement reservoirElement = getReservoirElement();
    if (dependencies == null || reservoirElement == null)
    {
      return;
    }

    if (_independentVariable != null)
    {
      _independentVariable.getElementDependencies(dependencies, reservoirElement);
    }
  }

  /**
   * Gets all state variables used in this zone,
   * if the zone function is based on state variables.
   *
   * @param list list the referenced state variables are added to
   */
  public void getReferencedStateVariables(List list)
  {
    StateVariable sv;
    // Without a system no state variable ids can be resolved, so nothing is added, not even from
    // the zone objects further down.
    RssSystem system = getSystem();
    if (system == null)
    {
      return;
    }

    if (_independentVariable != null)
    {
      // type 4: state variable function
      if (_independentVariable.getType() == IndependentVariable.STATE_VARIABLE_TYPE)
      {
        // Ids the system cannot resolve are skipped, and the contains check keeps the list free of
        // duplicates across zones and zone objects.
        sv = system.getStateVariable(_independentVariable.getStateVariableId());
        if (sv != null)
        {
          if (!list.contains(sv))
          {
            list.add(sv);
          }
        }
      }
      // type 5: two-variable function
      if (_independentVariable.getType() == IndependentVariable.TWO_VARIABLE_TYPE)
      {
        // For a two-variable function each axis is checked separately; only axes that are
        // themselves state-variable functions contribute.
        if (_independentVariable.getRowVariable().getType() == IndependentVariable.STATE_VARIABLE_TYPE)
        {
          sv = system.getStateVariable(_independentVariable.getRowVariable().getStateVariableId());
          if (sv != null)
          {
            if (!list.contains(sv))
            {
              list.add(sv);
            }
          }
        }
        if (_independentVariable.getColVariable().getType() == 4)
        {
          sv = system.getStateVariable(_independentVariable.getColVariable().getStateVariableId());
          if (sv != null)
          {
            if (!list.contains(sv))
            {
              list.add(sv);
            }
          }
        }
      }
    }

    int size = _zoneObjectList.size();

    ZoneObject zoneObject;


    // Each zone object appends its own state variables to the same list.
    for (int i = 0; i < size; i++)
    {
      zoneObject = _zoneObjectList.get(i);

      if (zoneObject != null)
      {
        zoneObject.getReferencedStateVariables(list);
      }
    }
  }

  public boolean initializeCompute()
  {

    // Runs first so the variable is bound to the system and op set before any value is read;
    // _opSet must already be set or this line throws.
    _independentVariable.initializeCompute(getSystem(), _opSet);

    // Only reservoir operations require zone data: a first value that is undefined, or exactly 0.0
    // with fewer than two records, counts as no data and aborts before the rule is built, so
    // zbOpRule keeps whatever value it had.
    if (_opSet.getElementOp() instanceof ReservoirOp)
    {
          // no elevation and no time series...
      double elev;
      if (RMAConst.isUndefinedValue((elev = getFirstElevation())) ||
          ((elev == 0.0) && (_zoneElevation.size() < 2)))
      {
        getSystem().printErrorMessage(
            "No Zone Elevation Data for Storage Zone " + getName() +
            " in Operations Set " + _opSet.getName());
        return false;
      }
    }

    // Reparents every zone object to this zone, so objects added or cloned elsewhere report to it
    // during compute.
    int size = _zoneObjectList.size();
    for (int i = 0; i < size; i++)
    {
      ZoneObject zoneObject = _zoneObjectList.get(i);
      if (zoneObject != null)
      {
        zoneObject.setParent(this);
      }
    }

    OpRule r;
    OpController controller = _opSet.getElementOp().getController();
    // A new ZBOpRule replaces any earlier one; its name joins the controller's release element
    // name and the zone name, e.g. 'Dam' and 'Flood' give 'Dam-Flood-ZBOp Rule'. Controller and
    // zone are set before its initializeCompute runs.
    zbOpRule = new ZBOpRule(controller.getReleaseElement().getName() + 
                            "-" + getName() + "-ZBOp Rule");
    r = zbOpRule;
    r.setController(controller);
    zbOpRule.setZone(this);
    r.initializeCompute();

    return true;
  }

  /**
   * Collects the rules in force for this step in priority order: enabled top-level rule refs
   * contribute their rule, and enabled conditional blocks add whatever their own getActiveRules
   * picks for the step. A null list is replaced with a new one, and top-level rules already
   * present are not added again.
   */
  public List getActiveRules(RunTimeStep runTimeStep, List list)
  {

    if (list == null)
    {
      list = new ArrayList();
    }

    ZoneObject zoneObject;

    int size = _zoneObjectList.size();

    for (int i = 0; i < size; i++)
    {
      zoneObject = _zoneObjectList.get(i);
      if (zoneObject instanceof OpRuleRef)
      {
        OpRuleRef ruleRef = (OpRuleRef) zoneObject;
        OpRule rule = ruleRef.getRule();
        if (!ruleRef.isDisabled() && (rule != null) && !list.contains(rule))
        {
          list.add(rule);
        }
      }
      else if (zoneObject instanceof ConditionalBlockRef)
      {
        if (!((ConditionalBlockRef) zoneObject).isDisabled())
        {
          if (((ConditionalBlockRef) zoneObject).getConditionalBlock() instanceof RssConditionalBlock)
          {

            RssConditionalBlock block = (RssConditionalBlock) ((ConditionalBlockRef) zoneObject).getConditionalBlock();
            if (block != null)
            {
              block.getActiveRules(runTimeStep, list);
            }
          }
        }
      }
    }

    return list;

  }

  /**
   * Like getActiveRules, but only for top-level rule refs, includes disabled ones and never looks
   * inside conditional blocks.
   */
  public List getPrimaryRules(List list)
  {
    if (list == null)
    {
      list = new ArrayList();
    }

    ZoneObject zoneObject;
    int size = _zoneObjectList.size();
    for (int i = 0; i < size; i++)
    {
      zoneObject = _zoneObjectList.get(i);
      if (zoneObject instanceof OpRuleRef)
      {
        OpRuleRef ruleRef = (OpRuleRef) zoneObject;
        OpRule rule = ruleRef.getRule();
        if ((rule != null) && !list.contains(rule))
        {
          list.add(rule);
        }
      }

    }

    return list;

  }

  /**
   * Lists every rule the zone can reach: the ZBOpRule first, then top-level rule refs and,
   * recursively, rules inside RssConditionalBlock refs, without regard to disabled flags.
   */
  public List<OpRule> getRules(List<OpRule> list)
  {
    if (list == null)
    {
      list = new ArrayList<OpRule>();
    }

    if (zbOpRule != null)
    {
      list.add(zbOpRule);
    }

    ZoneObject zoneObject;

    int size = _zoneObjectList.size();

    for (int i = 0; i < size; i++)
    {
      zoneObject = _zoneObjectList.get(i);
      if (zoneObject instanceof OpRuleRef)
      {
        OpRuleRef ruleRef = (OpRuleRef) zoneObject;
        OpRule rule = ruleRef.getRule();
        if ((rule != null) && !list.contains(rule))
        {
          list.add(rule);
        }
      }
      else if (zoneObject instanceof ConditionalBlockRef)
      {
        if (((ConditionalBlockRef) zoneObject).getConditionalBlock() instanceof RssConditionalBlock)
        {

          RssConditionalBlock block = (RssConditionalBlock) ((ConditionalBlockRef) zoneObject).getConditionalBlock();
          if (block != null)
          {
            block.getRules(list);
          }
        }
      }
    }
    return list;
  }

  public ZBOpRule getZBOpRule()
  {
    return zbOpRule;
  }

  /**
   * Collects rule refs rather than rules, from the top level and from inside conditional blocks; a
   * top-level ref already in the list is not added twice.
   */
  public List<OpRuleRef> getRuleRefs(List<OpRuleRef> list)
  {
    if (list == null)
    {
      list = new ArrayList<OpRuleRef>();
    }

    ZoneObject zoneObject;

    int size = _zoneObjectList.size();

    for (int i = 0; i < size; i++)
    {
      zoneObject = _zoneObjectList.get(i);
      if (zoneObject instanceof OpRuleRef)
      {
        OpRuleRef ruleRef = (OpRuleRef) zoneObject;
        if ((ruleRef != null) && !list.contains(ruleRef))
        {
          list.add(ruleRef);
        }
      }
      else if (zoneObject instanceof ConditionalBlockRef)
      {
        if (((ConditionalBlockRef) zoneObject).getConditionalBlock() instanceof RssConditionalBlock)
        {

          RssConditionalBlock block = (RssConditionalBlock) ((ConditionalBlockRef) zoneObject).getConditionalBlock();
          if (block != null)
          {
            block.getRuleRefs(list);
          }
        }
      }
    }
    return list;
  }

  /**
   * Moves o one place toward the end of the list, that is to lower priority; e.g. [A,B,C] with A
   * becomes [B,A,C]. Absent objects and the last element are left alone.
   */
  public void decreaseZoneObjectPriority(Object o)
  {
    int index = _zoneObjectList.indexOf(o);
    if ((index == -1) || (index == (_zoneObjectList.size() - 1)))
    {
      return;
    }
    // The target is computed before removal; once o is removed the list is one shorter, so index
    // names the slot just after o's old successor. For [A,B,C] and B: index 2, the list [A,C] has
    // size 2, so B is appended.
    index++;
    _zoneObjectList.remove(o);
    if (index == _zoneObjectList.size())
    {
      _zoneObjectList.add((ZoneObject) o);
      return;
    }
    _zoneObjectList.add(index, (ZoneObject) o);
  }

  /**
   * Moves o one place toward the front; [A,B,C] with C gives [A,C,B]. The first element and absent
   * objects stay put.
   */
  public void increaseZoneObjectPriority(Object o)
  {
    int index = _zoneObjectList.indexOf(o);
    if ((index == -1) || (index == 0))
    {
      return;
    }
    index--;
    _zoneObjectList.remove(o);
    _zoneObjectList.add(index, (ZoneObject) o);
  }

  /**
   * Places o at the given position, counted after o is removed; negative indexes become 0 and
   * indexes past the shortened list append, e.g. [A,B,C] with A and 5 gives [B,C,A]. Returns false
   * for null or an object not in the list.
   */
  public boolean setZonePriority(Object o, int index)
  {
    if (o == null)
    {
      return false;
    }

    int currentIndex = _zoneObjectList.indexOf(o);
    if (currentIndex == -1)
    {
      return false;
    }
    _zoneObjectList.remove(currentIndex);
    if (index < 0)
    {
      index = 0;
    }
    if (index > _zoneObjectList.size())
    {
      _zoneObjectList.add((ZoneObject) o);
    }
    else
    {
      _zoneObjectList.add(index, (ZoneObject) o);
    }

    return true;
  }

  /**
   * Moves o to the end, the lowest priority; null or absent objects are ignored.
   */
  public void moveZoneObjectToBottomPriority(Object o)
  {
    if (o == null)
    {
      return;
    }

    int index = _zoneObjectList.indexOf(o);
    if (index == -1)
    {
      return;
    }
    _zoneObjectList.remove(o);
    _zoneObjectList.add((ZoneObject) o);
  }

  /**
   * Moves o to the front, the highest priority; null or absent objects are ignored.
   */
  public void moveZoneObjectToTopPriority(Object o)
  {
    if (o == null)
    {
      return;
    }

    int index = _zoneObjectList.indexOf(o);
    if (index == -1)
    {
      return;
    }
    _zoneObjectList.remove(o);
    if (_zoneObjectList.isEmpty())
    {
      _zoneObjectList.add((ZoneObject) o);
    }
    else
    {
      _zoneObjectList.add(0, (ZoneObject) o);
    }
  }

  /**
   * Returns the live list, so a caller's edits change the zone directly; a null list is first
   * replaced with an empty one.
   */
  public List<ZoneObject> getZoneObjectsList()
  {
    if (_zoneObjectList == null)
    {
      _zoneObjectList = new ArrayList<ZoneObject>();
    }

    return _zoneObjectList;
  }

  /**
   * Wraps the rule in a new ref appended at lowest priority and marks the zone modified; returns
   * null with no change when a top-level ref already holds this same rule object.
   */
  public OpRuleRef addRule(OpRule opRule)
  {
    // no dupes.
    if (usesOpRule(opRule, false))
    {
      return null;
    }
    OpRuleRef opRuleRef = new OpRuleRef(this, opRule);
    _zoneObjectList.add(opRuleRef);
    setModified(true);
    return (opRuleRef);
  }

  /**
   * Gathers the rules first, since removeRule edits the list; each one, including the ZBOpRule and
   * rules found inside conditional blocks, is then matched against top-level refs by name,
   * ignoring case, or by identity, and at most one ref goes per call.
   */
  public void removeAllRules()
  {
    List rules = getRules(new ArrayList());
    for (int i = 0; i < rules.size(); i++)
    {
      if (rules.get(i) instanceof OpRule)
      {
        removeRule((OpRule) rules.get(i));
      }
    }
  }

  /**
   * Drops every top-level conditional-block ref through the iterator, which allows removal during
   * the walk; refs nested inside blocks are not visited.
   */
  public void removeAllIfBlocks()
  {
    ZoneObject zoneObject;

    int size = _zoneObjectList.size();

    for (Iterator<ZoneObject> it = _zoneObjectList.iterator(); it.hasNext();)
    {
      zoneObject = it.next();
      if (zoneObject != null && zoneObject instanceof ConditionalBlockRef)
      {
        it.remove();
      }
    }
  }

  /**
   * Removes every reference to blockToRemove: each top-level block is first searched for nested
   * refs to it, then the top-level ref itself is dropped if it points at that block.
   */
  public void removeIfBlock(ConditionalBlock blockToRemove)
  {
    ZoneObject zoneObject;

    int size = _zoneObjectList.size();

    for (Iterator<ZoneObject> it = _zoneObjectList.iterator(); it.hasNext();)
    {
      zoneObject = it.next();
      if ((zoneObject != null) && zoneObject instanceof ConditionalBlockRef)
      {
        ConditionalBlockRef ref = (ConditionalBlockRef) zoneObject;
        removeIfBlock(ref.getConditionalBlock(), blockToRemove);
        if (ref.getConditionalBlock() == blockToRemove)
        {
          it.remove();
        }
      }
    }
  }

  /**
   * Walks the conditionals of parent depth-first, removing refs to blockToRemove and descending
   * into other blocks; a matching block's own contents are not searched. A conditional that
   * reports no block-ref list ends the scan of the whole parent, not just that conditional.
   */
  private void removeIfBlock(ConditionalBlock parent,
          ConditionalBlock blockToRemove)
  {
    List conds = parent.getConditionals();
    RssConditional cond;
    for (int i = 0; i < conds.size(); i++)
    {
      cond = (RssConditional) conds.get(i);
      List objs = cond.getConditionalBlockRefs((ArrayList) null);
      if (objs == null)
      {
        return;
      }
      ConditionalBlockRef ref;
      ConditionalBlock block;
      for (int x = 0; x < objs.size(); x++)
      {
        ref = (ConditionalBlockRef) objs.get(x);
        block = ref.getConditionalBlock();
        if (block == blockToRemove)
        {
          cond.removeCondtionalObject(ref);
        }
        else
        {
          removeIfBlock(block, blockToRemove);
        }
      }
    }
  }

  /**
   * Removes the first top-level ref identical to opRuleRef. The return value is the matched ref;
   * when nothing matches it is the last rule ref scanned, or null if the list holds none.
   */
  public OpRuleRef removeRule(OpRuleRef opRuleRef)
  {
    int size = _zoneObjectList.size();
    ZoneObject obj;
    OpRuleRef rr = null;
    for (int i = 0; i < size; i++)
    {
      obj = _zoneObjectList.get(i);
      if ((obj == null) || !(obj instanceof OpRuleRef))
      {
        continue;
      }
      rr = (OpRuleRef) obj;
      if (rr == opRuleRef)
      {
        _zoneObjectList.remove(i);
        break;
      }
    }
    return rr;
  }

  /**
   * Removes the first top-level ref whose rule has the same name as opRule, ignoring case, or is
   * the same object; the name test comes first, so a different rule with an equal name also
   * matches. The return value follows the same pattern as the overload above.
   */
  public OpRuleRef removeRule(OpRule opRule)
  {
    int size = _zoneObjectList.size();
    ZoneObject obj;
    OpRuleRef rr = null;
    for (int i = 0; i < size; i++)
    {
      obj = _zoneObjectList.get(i);
      if ((obj == null) || !(obj instanceof OpRuleRef))
      {
        continue;
      }
      rr = (OpRuleRef) obj;
      if (rr.getRule().getName().equalsIgnoreCase(opRule.getName()) ||
              (rr.getRule() == opRule))
      {
        _zoneObjectList.remove(i);
        break;
      }
    }
    return rr;
  }

  /**
   * Collects rules from refs that belong to the given controller index, at top level and inside
   * conditional blocks, skipping rules already listed at top level.
   */
  public List getControllerRules(int controllerIndex, List list)
  {
    if (list == null)
    {
      list = new ArrayList();
    }

    if (_zoneObjectList == null)
    {
      return list;
    }

    int size = _zoneObjectList.size();

    ZoneObject zoneObject;

    for (int i = 0; i < size; i++)
    {
      zoneObject = _zoneObjectList.get(i);
      if (zoneObject != null)
      {
        if (zoneObject instanceof OpRuleRef)
        {
          OpRuleRef ruleRef = (OpRuleRef) zoneObject;
          if (ruleRef.getOpControllerIndex() == controllerIndex)
          {
            OpRule rule = ruleRef.getRule();
            if ((rule != null) && !list.contains(rule))
            {
              list.add(rule);
            }
          }
        }
        else if (zoneObject instanceof ConditionalBlockRef)
        {
          if (((ConditionalBlockRef) zoneObject).getConditionalBlock() instanceof RssConditionalBlock)
          {

            RssConditionalBlock block = (RssConditionalBlock) ((ConditionalBlockRef) zoneObject).getConditionalBlock();
            block.getControllerRules(controllerIndex, list);
          }
        }
      }
    }

    return list;
  }

  /**
   * Deletes top-level refs of the given controller and has each conditional block do the same
   * inside itself.
   */
  public void removeControllerRefs(int controllerIndex)
  {
    ZoneObject zoneObject;

    int size = _zoneObjectList.size();

    // Walking backwards keeps the indexes of unvisited entries stable when an entry is removed; a
    // forward walk over the cached size would skip entries or run past the end.
    for (int i = size - 1; i >= 0; i--)
    {
      zoneObject = _zoneObjectList.get(i);
      if (zoneObject != null)
      {
        if (zoneObject instanceof OpRuleRef)
        {
          OpRuleRef ruleRef = (OpRuleRef) zoneObject;
          if (ruleRef.getOpControllerIndex() == controllerIndex)
          {
            _zoneObjectList.remove(i);
          }
        }
        else if (zoneObject instanceof ConditionalBlockRef)
        {
          if (((ConditionalBlockRef) zoneObject).getConditionalBlock() instanceof RssConditionalBlock)
          {
            RssConditionalBlock block = (RssConditionalBlock) ((ConditionalBlockRef) zoneObject).getConditionalBlock();
            block.removeControllerRefs(controllerIndex);
          }
        }
      }
    }
  }

  /**
   * Returns only top-level block refs, with no recursion and no duplicate check.
   */
  public List getConditionalBlockRefs(List list)
  {
    if (list == null)
    {
      list = new ArrayList();
    }
    int size = _zoneObjectList.size();
    ZoneObject zoneObject;
    for (int i = 0; i < size; i++)
    {
      zoneObject = _zoneObjectList.get(i);
      if (zoneObject instanceof ConditionalBlockRef)
      {
        list.add(zoneObject);
      }
    }
    return list;
  }

  /**
   * Finds refs matching both controller and rule index, at top level and within conditional
   * blocks; duplicates already in the list are not filtered.
   */
  public List getAllRuleRefs(int controllerIndex, int ruleIndex, List list)
  {
    if (list == null)
    {
      list = new ArrayList();
    }
    int size = _zoneObjectList.size();
    ZoneObject zoneObject;
    for (int i = 0; i < size; i++)
    {
      zoneObject = _zoneObjectList.get(i);
      if (zoneObject != null)
      {
        if (zoneObject instanceof OpRuleRef)
        {
          OpRuleRef ruleRef = (OpRuleRef) zoneObject;
          if ((ruleRef.getOpControllerIndex() == controllerIndex) &&
                  (ruleRef.getRuleIndex() == ruleIndex))
          {
            list.add(ruleRef);
          }
        }
        else if (zoneObject instanceof ConditionalBlockRef)
        {
          if (((ConditionalBlockRef) zoneObject).getConditionalBlock() instanceof RssConditionalBlock)
          {
            RssConditionalBlock block = (RssConditionalBlock) ((ConditionalBlockRef) zoneObject).getConditionalBlock();
            block.getAllRuleRefs(controllerIndex, ruleIndex, list);
          }
        }
      }
    }
    return list;
  }

  public void removeAllRuleRefs(int controllerIndex, int ruleIndex)
  {

    ZoneObject zoneObject;

    int size = _zoneObjectList.size();

    // Backward walk for the same index-stability reason as in removeControllerRefs.
    for (int i = size - 1; i >= 0; i--)
    {
      zoneObject = _zoneObjectList.get(i);
      if (zoneObject != null)
      {
        if (zoneObject instanceof OpRuleRef)
        {
          OpRuleRef ruleRef = (OpRuleRef) zoneObject;
          if ((ruleRef.getOpControllerIndex() == controllerIndex) &&
                  (ruleRef.getRuleIndex() == ruleIndex))
          {
            _zoneObjectList.remove(i);
          }
        }
        else if (zoneObject instanceof ConditionalBlockRef)
        {
          if (((ConditionalBlockRef) zoneObject).getConditionalBlock() instanceof RssConditionalBlock)
          {
            RssConditionalBlock block = (RssConditionalBlock) ((ConditionalBlockRef) zoneObject).getConditionalBlock();
            block.removeAllRuleRefs(controllerIndex, ruleIndex);
          }
        }

      }
    }

  }

  /**
   * Drops top-level block refs whose id equals conditionalBlockId; other blocks are asked to drop
   * nested refs with that id, while a removed block's own contents are not searched.
   */
  public void removeAllConditionalBlockRefs(int conditionalBlockId)
  {
    ZoneObject zoneObject;

    int size = _zoneObjectList.size();

    for (int i = size - 1; i >= 0; i--)
    {
      zoneObject = _zoneObjectList.get(i);
      if ((zoneObject != null) && zoneObject instanceof ConditionalBlockRef)
      {
        ConditionalBlockRef ref = ((ConditionalBlockRef) zoneObject);
        if (ref.getConditionalBlockId() == conditionalBlockId)
        {
          _zoneObjectList.remove(i);
        }
        else if (ref.getConditionalBlock() instanceof RssConditionalBlock)
        {
          RssConditionalBlock block = (RssConditionalBlock) ref.getConditionalBlock();
          block.removeAllConditionalBlockRefs(conditionalBlockId);
        }

      }
    }

  }

  /**
   * Identity test against top-level rule refs only; a rule reachable only inside a conditional
   * block counts as unused, so addRule would still accept it.
   */
  public boolean usesOpRule(OpRule opRule, boolean v)
  {
    int size = _zoneObjectList.size();
    ZoneObject obj;
    OpRuleRef rr;
    for (int i = 0; i < size; i++)
    {
      obj = _zoneObjectList.get(i);
      if (obj == null)
      {
        continue;
      }

      if (obj instanceof OpRuleRef)
      {
        rr = (OpRuleRef) obj;

        if (rr.getRule() == opRule)
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Appends a new ref at lowest priority and marks the zone modified; returns null if a top-level
   * ref already points at this same block object.
   */
  public ConditionalBlockRef addConditionalBlock(ConditionalBlock cf)
  {
    // no dupes.
    if (usesConditionalBlock(cf, false))
    {
      return null;
    }
    ConditionalBlockRef cfRef = new ConditionalBlockRef(this, cf);

    _zoneObjectList.add(cfRef);
    setModified(true);
    return (cfRef);

  }

  /**
   * Removes the first top-level ref to cf by identity; as with removeRule, the returned ref is the
   * last block ref scanned when none matches, and null when there are none.
   */
  public ConditionalBlockRef removeConditionalBlock(ConditionalBlock cf)
  {
    int size = _zoneObjectList.size();
    ZoneObject obj;
    ConditionalBlockRef cfRef = null;
    for (int i = 0; i < size; i++)
    {
      obj = _zoneObjectList.get(i);
      if ((obj == null) || !(obj instanceof ConditionalBlockRef))
      {
        continue;
      }
      cfRef = (ConditionalBlockRef) obj;
      if (cfRef.getConditionalBlock() == cf)
      {
        _zoneObjectList.remove(i);
        break;
      }
    }
    return cfRef;

  }

  /**
   * Identity check over top-level conditional-block refs only.
   */
  public boolean usesConditionalBlock(ConditionalBlock cf, boolean v)
  {
    int size = _zoneObjectList.size();
    ZoneObject obj;
    ConditionalBlockRef cfRef;
    for (int i = 0; i < size; i++)
    {
      obj = _zoneObjectList.get(i);
      if (obj == null)
      {
        continue;
      }

      if (obj instanceof ConditionalBlockRef)
      {
        cfRef = (ConditionalBlockRef) obj;

        if (cfRef.getConditionalBlock() == cf)
        {
          return true;
        }
      }
    }

    return false;

  }

  public void setOpSet(OpSet opSet)
  {
    _opSet = opSet;

  }

  public OpSet getOpSet()
  {
    return _opSet;
  }

  /**
   * Prefixes the given zone's name with this zone's operations element name, e.g. 'Dam' and
   * 'Flood' give 'Dam-Flood'; _opSet must be set.
   */
  public String getFullZoneName(StorageZone zone)
  {

    String operationsElementName = _opSet.getElementOp().getOperationsElement().getName();
    return operationsElementName + "-" + zone.getName();

  }

  @Override
  public ElementOp getElementOp()
  {
    if (_opSet == null)
    {
      return null;
    }
    return (_opSet.getElementOp());

  }

  public void setOpSetForElevOverride(OpSet opSet)
  {
    elevOverrideOpSet = opSet;

  }

  public void setKnownElevTS(doubleArrayContainer tsc)
  {
    knownElevTS = tsc;

  }

  public void setZoneElevTSContainer(doubleArrayContainer tsc)
  {
    zoneElevTS = tsc;

  }

  public void setZoneStorTSContainer(doubleArrayContainer tsc)
  {
    zoneStorTS = tsc;

  }

  public void setStorageFunction(Storage storageFunction)
  {
    this.storageFunction = storageFunction;
  }

  /**
   * The op set is cast to RssTSLocationObject, so any other OpSet type fails here.
   */
  public RssSystem getSystem()
  {
    if (_opSet == null)
    {
      return null;
    }
    return (((RssTSLocationObject) _opSet).getSystem());

  }

  /**
   * The operations element is cast to ReservoirElement.
   */
  public ReservoirElement getReservoirElement()
  {
    if (_opSet == null)
    {
      return null;
    }
    return ((ReservoirElement) _opSet.getElementOp().getOperationsElement());

  }

  /**
   * A function given to setStorageFunction is kept; otherwise the reservoir's is fetched once and
   * cached in the transient field, so a later change to the reservoir's function is not seen.
   */
  private Storage getResStorageFunction()
  {
    if ((storageFunction == null) && (_opSet != null))
    {
      storageFunction = getReservoirElement().getStorageFunction();
    }

    return storageFunction;
  }

  /**
   * Rejects systems that Units does not accept by printing an error; a valid value is stored only
   * if none was set yet, so later calls cannot change it.
   */
  public void setUnitSysetm(int unitSystem)
  {
    if (!Units.isValidUnitsSystem(unitSystem))
    {
      System.out.println(
              "ERROR <StorageZone.setUnitSysetm()> : Invalid unit system trying to be set " +
              unitSystem + " (2) SI (1) English");
      return;
    }

    // only set once
    if (m_unitSystem == 0)
    {
      m_unitSystem = unitSystem;
    }
  }

  public void useMultiYearData(boolean useMultiYearData)
  {
    m_useMultiYearData = useMultiYearData;

  }

  public boolean isMultiYearData()
  {
    return m_useMultiYearData;

  }

  public void useTimeSeries(boolean useTimeSeries)
  {
    m_useTimeSeries = useTimeSeries;

  }

  public boolean isTimeSeries()
  {
    return m_useTimeSeries;

  }

  /**
   * Also syncs the time-series flag from the new variable, so a null variable throws here.
   */
  public void setIndependentVariable(
          IndependentVariable independentVariable)
  {
    _independentVariable = independentVariable;
    useTimeSeries(_independentVariable.isTSOptChecked());

  }

  public IndependentVariable getIndependentVariable()
  {
    return _independentVariable;

  }

  public void setStartYear(int startYear)
  {
    m_startYear = startYear;

  }

  public int getStartYear()
  {
    return m_startYear;

  }

  public int getUnitSystem()
  {
    return m_unitSystem;

  }

  @Override
  public String toString()
  {
    return (getName());

  }

  /**
   * Date interpolation of the stored record, or negative infinity without a record; unlike
   * getIndpVarValue it applies no storage scale and no conversion.
   */
  public double getInterpolateElev(HecTime day)
  {
    if(_zoneElevation == null)
    {
      return Double.NEGATIVE_INFINITY;
    }
    return _zoneElevation.interpolate(day);

  }

  public int getZoneTypeID()
  {
    return _zoneTypeID;

  }

  /**
   * Throws an IllegalArgumentException if id is neither StorageZone.ZONETYPEID_ELEV or StorageZone.ZONETYPEID_STOR
   *
   * @param id zone type id
   */
  public void setZoneTypeID(int id)
  {
    if ((id != ZONETYPEID_ELEV) && (id != ZONETYPEID_STOR))
    {
      throw new IllegalArgumentException("Invalid zone type: " + id +
              ". Valid values are StorageZone.ZONETYPEID_ELEV or StorageZone.ZONETYPEID_STOR");
    }

    _zoneTypeID = id;

  }

  /**
   * Computes and records the zone's elevation for one step. For ELEV zones the raw value is the
   * elevation and storage is derived; for STOR zones the raw value is storage and elevation is
   * derived. Without a storage function the derived quantity stays at -Float.MAX_VALUE.
   */
  public double getElevation(RunTimeStep runTimeStep)
  {

    double elevation = -Float.MAX_VALUE;
    double storage = -Float.MAX_VALUE;

    // The elevation series counts only if it exists and covers this step; getIndpVarValue needs
    // this to know whether a stored value can be reused.
    boolean hasElevTS = ((zoneElevTS != null) &&
            (zoneElevTS.array != null) &&
            (runTimeStep.step < zoneElevTS.array.length));
    double independentVariableValue =
            getIndpVarValue(runTimeStep, hasElevTS);

    if (_zoneTypeID == ZONETYPEID_ELEV)
    {
      elevation = independentVariableValue;
      // The lazy getter loads storageFunction before the field is read, so the call has to stay in
      // this condition.
      if (getResStorageFunction() != null)
      {
        storage = storageFunction.elevationToStorage(elevation);
      }
    }
    else
    {
      storage = independentVariableValue;
      if (getResStorageFunction() != null)
      {
        elevation = storageFunction.storageToElevation(storage);
      }
    }

    // The override changes elevation only; storage was derived before it, so the stored storage
    // reflects the unadjusted level.
    if (elevOverrideOpSet != null)
    {   // adjusted...
      elevation = elevOverrideOpSet.computeAdjustedZoneElev(this, runTimeStep,
              elevation);
    }

    // Writing back lets later calls for the same step with date-based variables reuse the value
    // instead of recomputing it.
    if (hasElevTS)
    {
      zoneElevTS.array[runTimeStep.step] = elevation;
    }
    if ((getResStorageFunction() != null) && (zoneStorTS != null) &&
            (zoneStorTS.array != null) &&
            (runTimeStep.step < zoneStorTS.array.length))
    {
      zoneStorTS.array[runTimeStep.step] = storage;
    }

    return elevation;

  }

  /**
   * Produces the raw zone value for a step according to the independent variable's type; it is an
   * elevation or a storage depending on _zoneTypeID, and negative infinity marks no result.
   */
  public double getIndpVarValue(RunTimeStep runTimeStep, boolean hasElevTS)
  {
    if (_independentVariable == null)
    {
      return (Double.NEGATIVE_INFINITY);
    }

    doubleArrayContainer tsc = this.zoneElevTS;
    boolean isStorageBased = (_zoneTypeID == StorageZone.ZONETYPEID_STOR);
    // Storage zones read and cache through the storage series, so reuse also requires that series
    // to cover the step, on top of the elevation-series test passed in.
    if (isStorageBased)
    {
      tsc = this.zoneStorTS;
      hasElevTS = hasElevTS && (tsc != null) && (tsc.array != null) &&
              (runTimeStep.step < tsc.array.length);
    }

    double independentVariableValue;

    switch (_independentVariable.getType())
    {
      case IndependentVariable.DATE_TYPE:
      case IndependentVariable.DATE_TIME_TYPE:
      {
        // if a value was already stored for this step, use it,
        // unless an elevation override is being computed.
        if (hasElevTS && RMAConst.isValidValue(tsc.array[runTimeStep.step]) &&
                (elevOverrideOpSet == null))
        {
          independentVariableValue = tsc.array[runTimeStep.step];
        }
        else
        {
          // Date-based value taken from the time record for this step.
          independentVariableValue = _zoneElevation.interpolate(runTimeStep);
          // if you're adjusting, we scale the values to make the plans
          // more (or less) restrictive the more you adjust.
          if (useStorageScale)
          {
            independentVariableValue = adjustForStorageScale(
                    independentVariableValue, runTimeStep);
          }
        }
        break;
      }
      case IndependentVariable.MODEL_VARIABLE_TYPE:
      case IndependentVariable.TIME_SERIES_TYPE:
      case IndependentVariable.STATE_VARIABLE_TYPE:
      case IndependentVariable.GLOBAL_VARIABLE_TYPE:
      {
        double indepValue = _independentVariable.evaluateTSFunction(runTimeStep);
        // An invalid function result falls back to the reference value, which is negative infinity
        // unless set.
        if (!RMAConst.isValidValue(indepValue))
        {
          independentVariableValue = getReferenceValue();
          break;
        }

        // With the time-series option on a TIME_SERIES_TYPE variable, the series value is the zone value
        // itself, and the paired table is not used.
        if ((_independentVariable.getType() == IndependentVariable.TIME_SERIES_TYPE) &&
                _independentVariable.isTSOptChecked())
        {   // if time series option, then the TS is the elevation...
          independentVariableValue = indepValue;

        }
        else
        {
          // A seasonal table interpolates on both date and variable value; otherwise only the
          // variable value is used.
          if (_seasonalPairedValues.hasSeasonalVariation())
          {
            independentVariableValue = _seasonalPairedValues.interpolate(runTimeStep, indepValue);
          }
          else
          {
            independentVariableValue = _seasonalPairedValues.interpolate(indepValue);
          }
        }
        break;
      }

      case IndependentVariable.TWO_VARIABLE_TYPE:
      {   // two-variable table lookup
        // Row and column variables come from the independent variable itself, not from the _tvRow
        // and _tvCol fields.
        independentVariableValue = getTwoVarValue(_independentVariable.getRowVariable(),
                _independentVariable.getColVariable(), runTimeStep, hasElevTS);
        break;
      }
      default:
      {
        independentVariableValue = Double.NEGATIVE_INFINITY;
      }
    }
    return (independentVariableValue);

  }

  /**
   * The mobile zone moves toward an analysis limit itself; every other zone is positioned from the
   * mobile zone's current elevation.
   */
  private double adjustForStorageScale(double zoneAdjElev,
          RunTimeStep runTimeStep)
  {

    double adjustedElev;
    if (this.getIndex() == mobileZoneId)
    {
      adjustedElev = adjustForStorageScaleMobile(zoneAdjElev, runTimeStep);
    }
    else
    {
      adjustedElev = adjustForStorageScaleAdjacent(zoneAdjElev, runTimeStep);
    }

    return adjustedElev;

  }

  /**
   * The reverse yield analysis takes precedence when both are set; with neither, the value passes
   * through unchanged.
   */
  private double adjustForStorageScaleMobile(double zoneAdjElev,
          RunTimeStep runTimeStep)
  {

    if (this.reverseYieldAnalysis != null)
    {
      return adjustForStorageScaleMobileRYA(zoneAdjElev, runTimeStep);
    }
    else if (this.storageVsYieldAnalysis != null)
    {
      return adjustForStorageScaleMobileSVYA(zoneAdjElev, runTimeStep);
    }
    return zoneAdjElev;

  }

  /**
   * Adjusts only while the analysis reports no active adjustment for the step. A resolved zone
   * targets the upper limit; otherwise the lower limit is used and amtScale is -1, flipping the
   * sign of the proportional move.
   */
  private double adjustForStorageScaleMobileRYA(double zoneAdjElev,
          RunTimeStep runTimeStep)
  {

    double adustedElev = zoneAdjElev;
    // Two strategies follow: proportional scaling, or adding storageScale times the tolerance and
    // clamping, e.g. 100 + 0.5 * 4 = 102, capped at the upper limit by min when resolved or kept
    // at least at the lower limit by max when not.
    if (!this.reverseYieldAnalysis.isAdjustmentActive(runTimeStep))
    {
      double limitElev;
      double amtScale;
      boolean zoneResolved;
      // The assignment inside the test keeps zoneResolved for the clamp in the tolerance branch.
      if (zoneResolved = this.reverseYieldAnalysis.getZoneResolved())
      {
        limitElev = reverseYieldAnalysis.getUpperLimitElevation(runTimeStep);
        amtScale = 1.0;
      }
      else
      {
        limitElev = reverseYieldAnalysis.getLowerLimitElevation(runTimeStep);
        amtScale = -1.0;
      }
      // get my plan time to limit
      if (reverseYieldAnalysis.getAdjustmentOptions().getStrategy() ==
              AdjustmentStrategy.PROPORTIONALLY_SCALE)
      {
        // Proportional move a fraction of the way toward the limit, e.g. plan 100, upper limit
        // 120, scale 0.5, resolved: 100 + 0.5 * 1 * 20 = 110.
        double amtToLimit = limitElev - zoneAdjElev;
        adustedElev = zoneAdjElev + storageScale * amtScale * amtToLimit;
      }
      else
      {
        // add to my plan...
        adustedElev = zoneAdjElev + storageScale * reverseYieldAnalysis.
                getTolerance2();
        // limit...
        adustedElev = zoneResolved ? Math.min(adustedElev, limitElev)
                : Math.max(adustedElev, limitElev);
      }
    }

    return adustedElev;

  }

  /**
   * Same scheme as the reverse-analysis version, but gated on isAdjustmentTime and using the
   * analysis's fixed maximum and minimum elevations instead of per-step limits.
   */
  private double adjustForStorageScaleMobileSVYA(double zoneAdjElev,
          RunTimeStep runTimeStep)
  {

    double adustedElev = zoneAdjElev;
    if (!this.storageVsYieldAnalysis.isAdjustmentTime(runTimeStep))
    {
      double limitElev;
      double amtScale;
      boolean zoneResolved;
      if (zoneResolved = this.storageVsYieldAnalysis.getZoneResolved())
      {
        limitElev = storageVsYieldAnalysis.getMaxElevation().getValue();
        amtScale = 1.0;
      }
      else
      {
        limitElev = storageVsYieldAnalysis.getMinElevation().getValue();
        amtScale = -1.0;
      }
      // get my plan time to limit
      if (storageVsYieldAnalysis.getAdjustmentOptions().getAdjustmentStrategy() ==
              AdjustmentStrategy.PROPORTIONALLY_SCALE)
      {
        // E.g. maximum 120, plan 110, scale 0.25, resolved: 110 + 0.25 * 10 = 112.5.
        double amtToLimit = limitElev - zoneAdjElev;
        adustedElev = zoneAdjElev + storageScale * amtScale * amtToLimit;
      }
      else
      {
        // add to my plan...
        adustedElev = zoneAdjElev + storageScale * storageVsYieldAnalysis.
                getTolerance2();
        // limit...
        adustedElev = zoneResolved ? Math.min(adustedElev, limitElev)
                : Math.max(adustedElev, limitElev);
      }
    }

    return adustedElev;

  }

  /**
   * Same precedence as the mobile path: the reverse yield analysis first.
   */
  private double adjustForStorageScaleAdjacent(double zoneAdjElev,
          RunTimeStep runTimeStep)
  {

    if (this.reverseYieldAnalysis != null)
    {
      return adjustForStorageScaleAdjacentRYA(zoneAdjElev, runTimeStep);
    }
    else if (this.storageVsYieldAnalysis != null)
    {
      return adjustForStorageScaleAdjacentSVYA(zoneAdjElev, runTimeStep);
    }
    return zoneAdjElev;

  }

  /**
   * Positions a non-mobile zone from the mobile zone's elevation for this step, computed afresh
   * through its getElevation, which also rewrites that zone's stored series values. Only the
   * resolved-above and unresolved-below cases change anything; other combinations return the plan
   * value.
   */
  private double adjustForStorageScaleAdjacentRYA(double zoneAdjElev,
          RunTimeStep runTimeStep)
  {

    double adjustedElev = zoneAdjElev;
    double mobileZoneElev = _opSet.getZone(mobileZoneId).getElevation(runTimeStep);
    boolean zoneResolved = reverseYieldAnalysis.getZoneResolved();

    // Collapse: a zone above the mobile zone is raised to at least its elevation when resolved; a
    // zone below is lowered to at most its elevation when unresolved.
    if (reverseYieldAnalysis.getAdjustmentOptions().getZoneAdjustments() ==
            ZoneAdjustments.COLLAPSE_ZONES)
    {
      if (zoneResolved && abvMobileZone)
      {
        adjustedElev = Math.max(zoneAdjElev, mobileZoneElev);
      }
      else if (!zoneResolved && !abvMobileZone)
      {
        adjustedElev = Math.min(zoneAdjElev, mobileZoneElev);
      }
    }
    else
    {  // reduce the distance to the adjacent zone...
      // Otherwise the plan value is replaced by a point a fraction of the way across the gap
      // between the mobile zone and the limit, e.g. mobile 100, upper limit 120, proportionScale
      // 0.25 gives 105. A proportionScale of zero or less keeps the plan value.
      if (zoneResolved && abvMobileZone && (proportionScale > 0))
      {
        double topElev = reverseYieldAnalysis.getUpperLimitElevation(runTimeStep);
        double dist = topElev - mobileZoneElev;
        adjustedElev = mobileZoneElev + proportionScale * dist;
      }
      else if (!zoneResolved && !abvMobileZone && (proportionScale > 0))
      {
        // Below the mobile zone: mobile 100, lower limit 80, proportionScale 0.25 gives 100 - 0.25
        // * 20 = 95.
        double lowLimit = reverseYieldAnalysis.getLowerLimitElevation(runTimeStep);
        double dist = mobileZoneElev - lowLimit;
        adjustedElev = mobileZoneElev - proportionScale * dist;
      }
    }

    return adjustedElev;

  }

  /**
   * Mirror of the reverse-analysis version, using the analysis's fixed maximum and minimum
   * elevations as limits.
   */
  private double adjustForStorageScaleAdjacentSVYA(double zoneAdjElev,
          RunTimeStep runTimeStep)
  {

    double adjustedElev = zoneAdjElev;
    double mobileZoneElev = _opSet.getZone(mobileZoneId).getElevation(runTimeStep);
    boolean zoneResolved = storageVsYieldAnalysis.getZoneResolved();

    if (storageVsYieldAnalysis.getAdjustmentOptions().getZoneAdjustments() ==
            ZoneAdjustments.COLLAPSE_ZONES)
    {
      if (zoneResolved && abvMobileZone)
      {
        adjustedElev = Math.max(zoneAdjElev, mobileZoneElev);
      }
      else if (!zoneResolved && !abvMobileZone)
      {
        adjustedElev = Math.min(zoneAdjElev, mobileZoneElev);
      }
    }
    else
    {  // reduce the distance to the adjacent zone...
      if (zoneResolved && abvMobileZone && (proportionScale > 0))
      {
        // E.g. mobile 100, maximum 130, proportionScale 0.5 gives 115.
        double topElev = storageVsYieldAnalysis.getMaxElevation().getValue();
        double dist = topElev - mobileZoneElev;
        adjustedElev = mobileZoneElev + proportionScale * dist;
      }
      else if (!zoneResolved && !abvMobileZone && (proportionScale > 0))
      {
        double lowLimit = storageVsYieldAnalysis.getMinElevation().getValue();
        double dist = mobileZoneElev - lowLimit;
        adjustedElev = mobileZoneElev - proportionScale * dist;
      }
    }

    return adjustedElev;

  }

  /**
   * Two-variable lookup: the column variable supplies one input value and the row variable's type
   * picks the table. Column types outside the function types leave that value at negative
   * infinity, and row types not listed return negative infinity.
   */
  public double getTwoVarValue(IndependentVariable rowIndependentVariable,
          IndependentVariable colIndependentVariable, RunTimeStep runTimeStep, boolean hasElevTS)
  {
    if ((rowIndependentVariable == null) || (colIndependentVariable == null))
    {
      return Double.NEGATIVE_INFINITY;
    }

    double Value = Double.NEGATIVE_INFINITY;
    double zoneElevation = Double.NEGATIVE_INFINITY;
    // evaluate the column variable...
    switch (colIndependentVariable.getType())
    {
      case IndependentVariable.MODEL_VARIABLE_TYPE:
      case IndependentVariable.TIME_SERIES_TYPE:
      case IndependentVariable.STATE_VARIABLE_TYPE:
      case IndependentVariable.GLOBAL_VARIABLE_TYPE:
      {
        zoneElevation = colIndependentVariable.evaluateTSFunction(runTimeStep);
        if (zoneElevation == Double.NEGATIVE_INFINITY)
        {
          Value = Double.NEGATIVE_INFINITY;
        }
        break;
      }
      default:
      {
        break;
      }
    }

    // now use the row variable and the column value to look up the table...
    switch (rowIndependentVariable.getType())
    {
      // Row types 0 and 1 look up the seasonal table by the step's date and the column value.
      case 0:
      case 1:
      {
        Value = _userDefinedSeasonalRecordsExt.interpolate(runTimeStep, zoneElevation);
        break;
      }
      // These row types evaluate the row variable and interpolate the paired table on both the row
      // and column values.
      case 2:
      case 3:
      case 4:
      case 6:
      {
        double RowVar = rowIndependentVariable.evaluateTSFunction(runTimeStep);
        Value = _userDefinedPairedValuesExt.interpolate(RowVar, zoneElevation);
        break;
      }
      default:
      {
        break;
      }
    }
    return Value;

  }


  /**
   * Returns the stored overridden zone elevation for this time step, if there is one;
   * otherwise computes the zone elevation.
   *
   * @param runTimeStep time step
   * @param storedOverriddenZones overridden elevations keyed by time in minutes
   * @return the zone elevation
   */
  public double getElevation(RunTimeStep runTimeStep, Hashtable storedOverriddenZones)
  {
    // first check if oride...
    if (storedOverriddenZones != null)
    {
      // Overrides are looked up by the step's time in minutes boxed as an Integer, so the table's
      // keys must be Integers and its values Doubles; a stored negative infinity counts as no
      // override.
      Integer timeInt = new Integer(runTimeStep.valueMinutes());
      Double d = (Double) storedOverriddenZones.get(timeInt);
      if ((d != null) && (d.doubleValue() != Double.NEGATIVE_INFINITY))
      {
        return d.doubleValue();
      }
    }

    return (getElevation(runTimeStep));

  }

  /**
   * Returns the record's first point for every listed variable type, function types included, and
   * the reference value only for unrecognized types; with no variable it reads the record
   * directly.
   */
  public double getFirstValue()
  {
    double value;
    if (_independentVariable != null)
    {
      int type = _independentVariable.getType();
      switch (type)
      {
        case 0:
        case 1:
        {
          value = _zoneElevation.getValue(0);
          break;
        }
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        {
          value = _zoneElevation.getValue(0);
          break;
        }
        default:
        {
          value = _referenceElevation;  // might be Java infinity or undefined value...
        }
      }

    }
    else
    {
      value = _zoneElevation.getValue(0); // might be Java infinity or undefined value...
    }
    return (value);

  }

  /**
   * Converts the first value to an elevation for storage zones; that case gives -Float.MAX_VALUE
   * without a storage function, and initializeCompute uses this result to detect missing zone
   * data.
   */
  public double getFirstElevation()
  {
    double value = getFirstValue();
    double elev = -Float.MAX_VALUE;
    if (_zoneTypeID == ZONETYPEID_ELEV)
    {
      elev = value;
    }
    else
    {
      if (getResStorageFunction() != null)
      {
        elev = storageFunction.storageToElevation(value);
      }
    }
    return elev;
  }

  /**
   * Switches storage scaling on or off and binds or clears the reverse yield analysis; the
   * storage-vs-yield analysis from the other overload is left as it was, and with both set the
   * reverse one is used.
   */
  public void setUseStorageScale(boolean useit, ReverseReservoirYieldAnalysis yr)
  {

    useStorageScale = useit;
    if (useStorageScale)
    {
      reverseYieldAnalysis = yr;
    }
    else
    {
      reverseYieldAnalysis = null;
    }

  }

  /**
   * Storage-vs-yield counterpart; the shared useStorageScale flag is overwritten, so the last call
   * of either overload decides whether scaling runs.
   */
  public void setUseStorageScale(boolean useit,
          ReservoirStorageVsYieldAnalysis yr)
  {

    useStorageScale = useit;
    if (useStorageScale)
    {
      storageVsYieldAnalysis = yr;
    }
    else
    {
      storageVsYieldAnalysis = null;
    }

  }

  public void setStorageScale(double scale)
  {

    storageScale = scale;

  }

  public void setMobileZoneId(int zone)
  {
    mobileZoneId = zone;
  }

  public void setAbvMobileZone(boolean abv)
  {
    abvMobileZone = abv;
  }

  public void setProportionScale(double scale)
  {
    proportionScale = scale;
  }

  public double getReferenceValue()
  {
    return _referenceElevation;
  }

  /**
   * Setting the reference value also replaces the whole time record with this one value, so a
   * varying record set earlier is lost.
   */
  public void setReferenceValue(double referenceElevation)
  {
    _referenceElevation = referenceElevation;
    setConstantValue(_referenceElevation);
  }

  public boolean useReferenceValue()
  {
    return _useRefElev;
  }

  public void setUseReferenceValue(boolean useRefElev)
  {
    _useRefElev = useRefElev;
  }

  /**
   * Replaces the record with a single point dated 01JAN holding elev.
   */
  public void setConstantValue(double elev)
  {
    int[] t = new int[1];
    double[] d = new double[1];
    t[0] = (new HecTime("01JAN")).value();
    d[0] = elev;
    _zoneElevation.setArrays(t, d);
  }

  public boolean useTwoVariableIndependentVariable()
  {
    return _useTVIndependentVariable;
  }

  public void setUseTwoVariableIndependentVariable(boolean truth)
  {
    _useTVIndependentVariable = truth;
  }

  public IndependentVariable getTVRowIndependentVariable()
  {
    return _tvRowIndependentVariable;
  }

  public void setTVRowIndependentVariable(IndependentVariable var)
  {
    _tvRowIndependentVariable = var;
  }

  public IndependentVariable getTVColIndependentVariable()
  {
    return _tvColIndependentVariable;
  }

  public void setTVColIndependentVariable(IndependentVariable var)
  {
    _tvColIndependentVariable = var;
  }

  public void setUserDefinedValues(PairedValuesExt exPaired)
  {
    _userDefinedPairedValuesExt = exPaired;
  }

  public void setUserDefinedValues(SeasonalRecordExt userDefinedSeasonalRecords)
  {
    _userDefinedSeasonalRecordsExt = userDefinedSeasonalRecords;
  }

  public void setUserDefinedColumnValues(String[] vals)
  {
    _userDefinedColumnValues = vals;
  }

  public PairedValuesExt getUserDefinedPairedValuesExt()
  {
    return _userDefinedPairedValuesExt;
  }

  public SeasonalRecordExt getUserDefinedSeasonalRecordExt()
  {
    return _userDefinedSeasonalRecordsExt;
  }

  public String[] getUserDefinedColumnValues()
  {
    return _userDefinedColumnValues;
  }

  /**
   * Refreshes the cached flag from the paired table when there is one; otherwise returns the last
   * cached answer, false if never refreshed.
   */
  public boolean hasSeasonalVariation()
  {
    if (_seasonalPairedValues != null)
    {
      _hasSeasonalVariation = _seasonalPairedValues.hasSeasonalVariation();
    }
    return _hasSeasonalVariation;
  }

  /**
   * Replaces the time record directly; getSeasonalRecord stamps units and parameter on it when
   * read.
   */
  public void setSeasonalRecord(SeasonalRecord rec)
  {
    _zoneElevation = rec;
  }

  /**
   * Each overload installs its table and nulls the other two so only one function table is held; a
   * null argument changes nothing.
   */
  public void setFunctionElevation(SeasonalPairedValues pairedList)
  {
    if (pairedList == null)
    {
      return;
    }
    _seasonalPairedValues = pairedList;
    _userDefinedPairedValuesExt = null;
    _userDefinedSeasonalRecordsExt = null;
  }

  public void setFunctionElevation(PairedValuesExt pairedList)
  {
    if (pairedList == null)
    {
      return;
    }
    _userDefinedPairedValuesExt = pairedList;
    _seasonalPairedValues = null;
    _userDefinedSeasonalRecordsExt = null;
  }

  public void setFunctionElevation(SeasonalRecordExt pairedList)
  {
    if (pairedList == null)
    {
      return;
    }
    _userDefinedSeasonalRecordsExt = pairedList;
    _seasonalPairedValues = null;
    _userDefinedPairedValuesExt = null;
  }

  /**
   * Picks the table in order: paired extension with curves, seasonal-record extension with curves,
   * then the seasonal paired values. It stamps the zone's unit system and parameter ids on the
   * returned object, which is the live field.
   */
  public Object getFunctionElevation()
  {
    if ((_seasonalPairedValues == null) &&
            (_userDefinedSeasonalRecordsExt == null) &&
            (_userDefinedPairedValuesExt == null))
    {
      return null;
    }

    if ((_userDefinedPairedValuesExt != null) && (_userDefinedPairedValuesExt.getNumberCurves() > 0))
    {   // switch the y id to elev...
      _userDefinedPairedValuesExt.setUnitSystem(getUnitSystem());
      _userDefinedPairedValuesExt.setParamXId(-1);
      _userDefinedPairedValuesExt.setParamYId(Parameter.PARAMID_ELEV);
      return _userDefinedPairedValuesExt;
    }
    else if ((_userDefinedSeasonalRecordsExt != null) && (_userDefinedSeasonalRecordsExt.getNumberCurves() > 0))
    {
      _userDefinedSeasonalRecordsExt.setUnitSystem(getUnitSystem());
      _userDefinedSeasonalRecordsExt.setParameterId(-1); // id is unspecified...

      return _userDefinedSeasonalRecordsExt;
    }

    _seasonalPairedValues.setUnitSystem(getUnitSystem());
    _seasonalPairedValues.setParamXId(-1);
    _seasonalPairedValues.setParamYId(Parameter.PARAMID_ELEV);

    return _seasonalPairedValues;

  }

  /**
   * Returns the live record after stamping the unit system and a parameter id, elevation or
   * storage by zone type.
   */
  public SeasonalRecord getSeasonalRecord()
  {
    if (_zoneElevation == null)
    {
      return null;
    }

    _zoneElevation.setUnitSystem(getUnitSystem());
    int id = (_zoneTypeID == ZONETYPEID_ELEV) ? Parameter.PARAMID_ELEV : Parameter.PARAMID_STOR;
    _zoneElevation.setParameterId(id);

    return _zoneElevation;

  }

  /**
   * Deep-copies the independent variable, function table, time record, zone objects and yield
   * analyses, reparenting each cloned zone object to the clone. Fields not reassigned here keep
   * what super.clone gave them. On CloneNotSupportedException it logs and returns null.
   */
  @Override
  public synchronized Object clone() throws CloneNotSupportedException
  {
    try
    {
      StorageZone cloneZone = (StorageZone) super.clone();

      if (_independentVariable != null)
      {
        cloneZone._independentVariable = (IndependentVariable) _independentVariable.clone();
      }

      if (_seasonalPairedValues != null)
      {
        cloneZone._seasonalPairedValues = (SeasonalPairedValues) _seasonalPairedValues.clone();
      }

      if (_zoneElevation != null)
      {
        cloneZone._zoneElevation = (SeasonalRecord) _zoneElevation.clone();
      }

      cloneZone.m_startYear = m_startYear;
      cloneZone.m_unitSystem = m_unitSystem;
      cloneZone.m_useMultiYearData = m_useMultiYearData;
      cloneZone.m_useTimeSeries = m_useTimeSeries;

      // other...
      cloneZone._useRefElev = _useRefElev;
      cloneZone._referenceElevation = _referenceElevation;

      // A new list keeps the clone's priority list independent of this zone's.
      cloneZone._zoneObjectList = new ArrayList();

      ZoneObject zoneObject;

      int size = _zoneObjectList.size();

      for (int i = 0; i < size; i++)
      {
        zoneObject = _zoneObjectList.get(i);
        ZoneObject zoneObjectClone = (ZoneObject) zoneObject.clone();
        zoneObjectClone.setParent(cloneZone);
        cloneZone._zoneObjectList.add(zoneObjectClone);
      }

      cloneZone.useStorageScale = this.useStorageScale;
      cloneZone.storageScale = this.storageScale;
      // Copied by reference first, then replaced below by real copies when present.
      cloneZone.reverseYieldAnalysis = this.reverseYieldAnalysis;
      cloneZone.storageVsYieldAnalysis = this.storageVsYieldAnalysis;
      cloneZone.mobileZoneId = this.mobileZoneId;
      cloneZone.abvMobileZone = this.abvMobileZone;
      cloneZone.proportionScale = this.proportionScale;

      if (reverseYieldAnalysis != null)
      {
        cloneZone.reverseYieldAnalysis = (ReverseReservoirYieldAnalysis) reverseYieldAnalysis.clone();
      }
      if (storageVsYieldAnalysis != null)
      {
        cloneZone.storageVsYieldAnalysis = storageVsYieldAnalysis.copyAnalysis();
      }

      return cloneZone;
    }
    catch (CloneNotSupportedException e)
    {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Clone Exception", e);
    }
    return null;

  }

  /**
   * Reads the field reflectively from this object; an inaccessible field is left to NamedType's
   * lookup.
   */
  @Override
  public Object getFieldObject(Field fieldOfItem)
  {
    try
    {
      return fieldOfItem.get(this);
    }
    catch (IllegalAccessException ex)
    {
      // fall back to the parent
    }
    return super.getFieldObject(fieldOfItem);
  }

  /**
   * Writes reflectively; an inaccessible field or a value of the wrong type falls back to the
   * parent's handling, whose result is returned.
   */
  @Override
  public boolean setFieldObject(Field fieldOfItem, Object value)
  {
    try
    {
      fieldOfItem.set(this, value);
      return true;
    }
    catch (IllegalAccessException | IllegalArgumentException ex)
    {
      // fall back to the parent
    }
    return super.setFieldObject(fieldOfItem, value);
  }

  /**
   * Writes the zone into the report element: name, description, the reference elevation as sort
   * key, the independent variable, then a data table chosen by variable type. Date types write the
   * time record; model, state, global and time-series types without the series option write the
   * paired extension's x and y arrays; two-variable zones write the _tvRow and _tvCol variables.
   */
  @Override
  public void outputReport(AlternativeInputReport report, org.jdom.Element element)
  {
    element.setAttribute("Name", getDisplayName());
    element.setAttribute("Description", getDescription());
    element.setAttribute("Sort_Elevation", Double.toString(_referenceElevation));
    org.jdom.Element ivElement = new org.jdom.Element("IndependentVariable");
    _independentVariable.outputReport(report, ivElement);
    element.addContent(ivElement);
    element.setAttribute("Function_Of", Integer.toString(_independentVariable.getType()));
    if (_independentVariable.getType() == IndependentVariable.DATE_TYPE)
    {
      org.jdom.Element dateElem = new org.jdom.Element("Date");
      element.addContent(dateElem);
      XMLUtilities.createArrayElements(dateElem, _zoneElevation.getTimeArray());
      org.jdom.Element elevElem = new org.jdom.Element("Elevations");
      element.addContent(elevElem);
      XMLUtilities.createArrayElements(elevElem, _zoneElevation.getDataArray());
    }
    else if (_independentVariable.getType() == IndependentVariable.DATE_TIME_TYPE)
    {
      org.jdom.Element dateElem = new org.jdom.Element("DateTime");
      element.addContent(dateElem);
      XMLUtilities.createArrayElements(dateElem, _zoneElevation.getTimeArray());
      org.jdom.Element elevElem = new org.jdom.Element("Elevations");
      element.addContent(elevElem);
      XMLUtilities.createArrayElements(elevElem, _zoneElevation.getDataArray());
    }
    else if (_independentVariable.getType() == IndependentVariable.MODEL_VARIABLE_TYPE)
    {
      org.jdom.Element dateElem = new org.jdom.Element("ModelVariable");
      element.addContent(dateElem);
      XMLUtilities.createArrayElements(dateElem, _userDefinedPairedValuesExt.getXArray());
      org.jdom.Element elevElem = new org.jdom.Element("Elevations");
      element.addContent(elevElem);
      XMLUtilities.createArrayElements(elevElem, _userDefinedPairedValuesExt.getYArray());
    }
    else if (_independentVariable.getType() == IndependentVariable.TIME_SERIES_TYPE && !_independentVariable.isTSOptChecked())
    {
      org.jdom.Element dateElem = new org.jdom.Element("TimeSeriesVariable");
      element.addContent(dateElem);
      XMLUtilities.createArrayElements(dateElem, _userDefinedPairedValuesExt.getXArray());
      org.jdom.Element elevElem = new org.jdom.Element("Elevations");
      element.addContent(elevElem);
      XMLUtilities.createArrayElements(elevElem, _userDefinedPairedValuesExt.getYArray());
    }
    else if (_independentVariable.getType() == IndependentVariable.STATE_VARIABLE_TYPE)
    {
      org.jdom.Element dateElem = new org.jdom.Element("StateVariable");
      element.addContent(dateElem);
      XMLUtilities.createArrayElements(dateElem, _userDefinedPairedValuesExt.getXArray());
      org.jdom.Element elevElem = new org.jdom.Element("Elevations");
      element.addContent(elevElem);
      XMLUtilities.createArrayElements(elevElem, _userDefinedPairedValuesExt.getYArray());
    }
    else if (_independentVariable.getType() == IndependentVariable.GLOBAL_VARIABLE_TYPE)
    {
      org.jdom.Element dateElem = new org.jdom.Element("GlobalVariable");
      element.addContent(dateElem);
      XMLUtilities.createArrayElements(dateElem, _userDefinedPairedValuesExt.getXArray());
      org.jdom.Element elevElem = new org.jdom.Element("Elevations");
      element.addContent(elevElem);
      XMLUtilities.createArrayElements(elevElem, _userDefinedPairedValuesExt.getYArray());
    }
    else if (_independentVariable.getType() == IndependentVariable.TWO_VARIABLE_TYPE)
    {
      IndependentVariable rowOnly = getTVRowIndependentVariable();
      if (rowOnly != null)
      {
        org.jdom.Element rowElem = new org.jdom.Element("RowVariable");
        element.addContent(rowElem);
        rowOnly.outputReport(report, rowElem);
      }
      IndependentVariable colOnly = getTVColIndependentVariable();
      if (colOnly != null)
      {
        org.jdom.Element colElem = new org.jdom.Element("ColVariable");
        element.addContent(colElem);
        colOnly.outputReport(report, colElem);
      }
    }
    // Rule refs, nested ones included, are written only when the report enables reservoir rules.
    if (report.getTreeItems().get(AltInputReportEnums.RES_RULES).
            isEnabled())
    {
      org.jdom.Element ruleRefsElem = new org.jdom.Element("RuleRefsUsed");
      element.addContent(ruleRefsElem);
      List list = getRuleRefs(null);
      if (list != null)
      {
        for (int i = 0; i < list.size(); i++)
        {
          OpRuleRef ruleRef = (OpRuleRef) list.get(i);
          org.jdom.Element ruleRefElem = new org.jdom.Element("RuleRef");
          ruleRefsElem.addContent(ruleRefElem);
          ruleRef.outputReport(report, ruleRefElem);
        }
      }
    }

    // Block refs here come from the top level only.
    if (report.getTreeItems().get(AltInputReportEnums.RES_IF_THEN_ELSE).
            isEnabled())
    {
      org.jdom.Element blockRefsElem = new org.jdom.Element("ConditionalBlockRefsUsed");
      element.addContent(blockRefsElem);
      List list = getConditionalBlockRefs(null);
      for (int i = 0; i < list.size(); i++)
      {
        ConditionalBlockRef blockRef = (ConditionalBlockRef) list.get(i);
        org.jdom.Element blockRefElem = new org.jdom.Element("ConditionalBlockRef");
        blockRefsElem.addContent(blockRefElem);
        blockRef.outputReport(report, blockRefElem);
      }
    }

  }

  /**
   * Identity lookup among top-level block refs; null when absent.
   */
  public ConditionalBlockRef getConditionalBlockRef(ConditionalBlock block)
  {
    List refs = getConditionalBlockRefs(null);
    ConditionalBlockRef ref;
    for (int i = 0; i < refs.size(); i++)
    {
      ref = (ConditionalBlockRef) refs.get(i);
      if (ref.getConditionalBlock() == block)
      {
        return ref;
      }
    }
    return null;
  }

  /**
   * Sets the flag on every top-level ref whose rule has the same name, ignoring case, or is the
   * same object; refs inside conditional blocks are untouched.
   */
  public void setRuleDisabled(OpRule rule, boolean disabled)
  {
    ZoneObject zoneObject;
    int size = _zoneObjectList.size();
    for (int i = 0; i < size; i++)
    {
      zoneObject = _zoneObjectList.get(i);
      if (zoneObject == null || !(zoneObject instanceof OpRuleRef))
      {
        continue;
      }
      OpRuleRef ruleRef = (OpRuleRef) zoneObject;
      if (ruleRef.getRule().getName().equalsIgnoreCase(rule.getName()) ||
              (ruleRef.getRule() == rule))
      {
        ruleRef.setDisabled(disabled);
      }
    }
  }

  /**
   * Identity match over top-level refs only.
   */
  public void setRuleDisabled(OpRuleRef ruleRef, boolean disabled)
  {
    ZoneObject zoneObject;
    int size = _zoneObjectList.size();
    for (int i = 0; i < size; i++)
    {
      zoneObject = _zoneObjectList.get(i);
      if ((zoneObject == null) || !(zoneObject instanceof OpRuleRef))
      {
        continue;
      }
      OpRuleRef myRuleRef = (OpRuleRef) zoneObject;
      if (myRuleRef == ruleRef)
      {
        myRuleRef.setDisabled(disabled);
      }
    }
  }

  /**
   * Mirrors removeIfBlock: nested refs to the block are flagged first, then the top-level ref
   * itself.
   */
  public void setIfBlockDisabled(ConditionalBlock blockToDisable, boolean disabled)
  {
    int size = _zoneObjectList.size();

    for (Iterator<ZoneObject> it = _zoneObjectList.iterator(); it.hasNext();)
    {
      ZoneObject zoneObject = it.next();
      if ((zoneObject != null) && zoneObject instanceof ConditionalBlockRef)
      {
        ConditionalBlockRef ref = ((ConditionalBlockRef) zoneObject);
        setIfBlockDisabled(ref.getConditionalBlock(), blockToDisable, disabled);
        if (ref.getConditionalBlock() == blockToDisable)
        {
          ref.setDisabled(disabled);
        }
      }
    }
  }

  /**
   * Same depth-first walk and early stop as the private removeIfBlock, setting the flag instead of
   * removing.
   */
  private void setIfBlockDisabled(ConditionalBlock parent,
          ConditionalBlock blockToDisable, boolean disable)
  {
    List conds = parent.getConditionals();
    RssConditional cond;
    for (int i = 0; i < conds.size(); i++)
    {
      cond = (RssConditional) conds.get(i);
      List objs = cond.getConditionalBlockRefs((ArrayList) null);
      if (objs == null)
      {
        return;
      }
      ConditionalBlockRef ref;
      ConditionalBlock block;
      for (int x = 0; x < objs.size(); x++)
      {
        ref = (ConditionalBlockRef) objs.get(x);
        block = ref.getConditionalBlock();
        if (block == blockToDisable)
        {
          ref.setDisabled(disable);
        }
        else
        {
          setIfBlockDisabled(block, blockToDisable, disable);
        }
      }
    }
  }
}
