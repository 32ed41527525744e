/*
 * Groups model elements into one block and answers queries about them by walking the elements list
 * in insertion order. For reservoir and diversion elements, most queries read the rules of the
 * element's active op set and collect a particular kind: parent downstream rules, system
 * hydropower parents, pump rules, downstream ops, state variables, lags for ordering, or the
 * largest routing step count. Most of these calls read getActiveOpSet() without a null check, so
 * each reservoir is expected to have an active op set when they run. Dirty-flag and save/restore
 * methods pass through to each non-null element, while setDirtyDownstream follows downstream links
 * but only into elements held by this block.
 */
package hec.rss.model;

import hec.rss.server.RssComputeOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import rma.util.RMASort;

public class IterationBlock {
    /**
     * Stays -1 until setBlockNumber is called; order below defaults the same way.
     */
    private int blockNumber = -1;
    private int order = -1;
    /**
     * Package-visible list whose insertion order is the order every query walks; addElement does
     * no duplicate check, so an element added twice is visited twice.
     */
    List<Element> elements = new ArrayList();
    private List pending = new ArrayList();

    public boolean containsElement(Element e)
    {
        if (elements == null) return false;
        // Membership uses List.contains, so it depends on Element's equals, not on the index
        // checked by hasElementWithIndex.
        return elements.contains(e);
    }

    public boolean hasElementWithIndex(int index)
    {
        if (elements == null) return false;
        // Matches on getIndex() rather than object identity, so a different Element instance with
        // the same index also returns true.
        return elements.stream().anyMatch((e) -> (e.getIndex() == index));
        
    }

    /**
     * @param number the blockNumber to set
     */
    public void setBlockNumber(int number)
    {
        blockNumber = number;
    }

    /**
     * @return the blockNumber
     */
    public int getBlockNumber()
    {
        return blockNumber;
    }

    public void setOrder(int order){
        this.order = order;
    }

    public int getOrder(){
        return order;
    }

    public void addElement(Element e)
    {
        elements.add(e);
    }

    public int getElementCount()
    {
        if (elements == null) return 0;
        return elements.size();
    }

    public Element getElement(int index)
    {
        return elements.get(index);
    }

    public boolean hasMultipleElements()
    {
        // An empty list and a single-element list both return false.
        if (elements.size() > 1) return true;
        return false;
    }

    /**
     * Returns true at the first TandemOpRule found among the rules of any reservoir's active op
     * set; non-reservoir elements are never inspected.
     */
    public boolean hasTandemOpRule()
    {
        Element e;
        List rules = new ArrayList();
        int size = elements.size();
        for (int i = 0; i < size; ++i)
        {
            e = elements.get(i);
            if (e instanceof ReservoirElement)
            {
                ReservoirElement re = (ReservoirElement) e;
                // The same scratch list is reused for every reservoir, so it is cleared to keep
                // one reservoir's rules from being counted again for the next.
                rules.clear();
                OpSet opSet = re.getReservoirOp(false).getActiveOpSet();
                re.getRules(opSet.getIndex(), rules);
                int rSize = rules.size();
                for (int k = 0; k < rSize; ++k)
                {
                    if (rules.get(k) instanceof TandemOpRule)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Starts at 1, so the result is at least 1 even for an empty block, and takes the maximum step
     * count over all reservoir rules. Example: one flow-limit rule with 3 steps and one downstream
     * control rule with 5 gives 5.
     */
    public int getMaxRoutingSteps2()
    {
        Element e;
        List rules = new ArrayList();
        int size = elements.size();
        int steps = 1;
        for (int i = 0; i < size; ++i)
        {
            e = elements.get(i);
            if (e != null)
            {
                if (e instanceof ReservoirElement)
                {
                    ReservoirElement re = (ReservoirElement) e;
                    RssComputeOptions ops = re.getSystem().getComputeOptions();
                    rules.clear();
                    OpSet opSet = re.getReservoirOp(false).getActiveOpSet();
                    // Reads rules straight from the op set, whereas hasTandemOpRule and getRules2
                    // ask the reservoir for rules by op set index.
                    opSet.getRules(rules);
                    int rSize = rules.size();
                    for (int k = 0; k < rSize; ++k)
                    {
                        OpRule rule = (OpRule) rules.get(k);
                        if (rule instanceof FlowLimitOpRule)
                        {
                            FlowLimitOpRule flrule = (FlowLimitOpRule) rule;
                            int setNumSteps = flrule.getMaxRoutingSteps();
                            if (steps < setNumSteps) steps = setNumSteps;
                        }
                        else if (rule instanceof DownstreamCntrlOpRule)
                        {
                            DownstreamCntrlOpRule dcRule = (DownstreamCntrlOpRule) rule;
                            int setNumSteps = dcRule.getMaxRoutingSteps();
                            if (steps < setNumSteps) steps = setNumSteps;
                        }
                        else if (rule instanceof SystemHydropowerOpRule)
                        {
                            // When the compute options disable system hydropower routing steps,
                            // these rules cannot raise the maximum.
                            if (ops.noSysHydroRoutingSteps()) continue;  // skipped when system hydropower routing steps are disabled
                            SystemHydropowerOpRule dcRule = (SystemHydropowerOpRule) rule;
                            int setNumSteps = dcRule.getMaxPeriodSteps();
                            if (steps < setNumSteps) steps = setNumSteps;
                        }
                        else if (rule instanceof TandemOpRule)
                        {
                            // The lag count comes from the system-wide tandem op rather than from
                            // the rule, so every tandem rule in the block contributes the same
                            // value.
                            TandemOp tandem = e.getSystem().getTandemOp();
                            int num = tandem.getLagCount();
                            if (steps < num) steps = num;
                        }
                    }
                }
            }
        }
        return steps;
    }

    /**
     * Builds one mixed list: a downstream control or system hydropower rule is replaced by its
     * parent rule, and a child whose parent is null is dropped. Other reservoir rules are added as
     * they are, and reservoir entries are kept unique with contains().
     */
    public List<Object> getRules2()
    {
        Element e;
        OpRule obj;
        Vector rules = new Vector();
        List allRules = new ArrayList();
        List theRules = new ArrayList();
        int size = elements.size();
        for (int i = 0; i < size; ++i)
        {
            e = elements.get(i);
            if (e != null)
            {
                if (e instanceof ReservoirElement)
                {
                    ReservoirElement re = (ReservoirElement) e;
                    rules.clear();
                    OpSet op = re.getReservoirOp(false).getActiveOpSet();
                    re.getRules(op.getIndex(), rules);
                    int rSize = rules.size();
                    for (int k = 0; k < rSize; ++k)
                    {
                        obj = (OpRule) rules.elementAt(k);
                        if (obj instanceof DownstreamCntrlOpRule)
                        {
                            DownstreamCntrlOpRule rule = (DownstreamCntrlOpRule) obj;
                            DownstreamOpRule r = rule.getParentRule();
                            // Several child rules can share one parent, so the contains() check
                            // keeps each parent in the list only once.
                            if (r != null)
                            {
                                if (!allRules.contains(r))
                                {
                                    allRules.add(r);
                                }
                            }
                        }
                        else if (obj instanceof SystemHydropowerOpRule)
                        {
                            SystemHydropowerOpRule rule = (SystemHydropowerOpRule) obj;
                            SystemHydropowerRule r = rule.getParentRule();
                            if (r != null)
                            {
                                if (!allRules.contains(r))
                                {
                                    allRules.add(r);
                                }
                            }
                        }
                        else if (obj != null)
                        {
                            if (!allRules.contains(obj))
                            {
                                allRules.add(obj);
                            }
                        }
                    }
                }
                else if (e instanceof DiversionElement)
                {
                    DiversionElement re = (DiversionElement) e;
                    theRules.clear();
                    OpSet op = re.getElementOp(false).getActiveOpSet();
                    re.getRules(op.getIndex(), theRules);
                    for (Iterator it = theRules.iterator(); it.hasNext(); )
                    {
                        OpRule rule = (OpRule) it.next();
                        // Diversion rules skip the contains() check, so a rule already collected
                        // can appear twice.
                        allRules.add(rule);
                    }
                }
            }
        }

        return allRules;
    }

    /**
     * returns a list of downstream parent rules.
     *
     * @return List - returns a list of "parent" rules
     */
    public List<DownstreamOpRule> getDownstreamParentRules()
    {
        Element e;
        List theParentRules = new ArrayList();
        Vector rules = new Vector();
        int size = elements.size();
        for (int i = 0; i < size; ++i)
        {
            e = elements.get(i);
            if (e != null)
            {
                if (e instanceof ReservoirElement)
                {
                    ReservoirElement re = (ReservoirElement) e;
                    rules.clear();
                    OpSet op = re.getReservoirOp(false).getActiveOpSet();
                    re.getDownstreamRules(op.getIndex(), rules);
                    int rSize = rules.size();
                    for (int k = 0; k < rSize; ++k)
                    {
                        OpRule obj = (OpRule) rules.elementAt(k);
                        if (obj instanceof DownstreamCntrlOpRule)
                        {
                            DownstreamCntrlOpRule rule = (DownstreamCntrlOpRule) obj;
                            DownstreamOpRule r = rule.getParentRule();
                            if (r != null)
                            {
                                if (!theParentRules.contains(r))
                                {
                                    theParentRules.add(r);
                                }
                            }
                        }
                    }
                }
            }
        }
        return theParentRules;
    }

    /**
     * Maps each downstream control rule's location ID to the system's DownstreamOp. IDs with no op
     * (null) are skipped, and an op referenced by several rules or reservoirs is listed once.
     */
    public List getDownstreamOps(List downsOps)
    {
        Element e;
        List theOps = new ArrayList();
        Vector rules = new Vector();
        int size = elements.size();
        for (int i = 0; i < size; ++i)     // for each element
        {
            e = elements.get(i);
            if (e != null)
            {
                if (e instanceof ReservoirElement)
                {
                    ReservoirElement re = (ReservoirElement) e;
                    rules.clear();
                    OpSet op = re.getReservoirOp(false).getActiveOpSet();
                    re.getDownstreamRules(op.getIndex(), rules);
                    int rSize = rules.size();
                    for (int k = 0; k < rSize; ++k)    // for each downstream op rule
                    {
                        OpRule obj = (OpRule) rules.elementAt(k);
                        if (obj instanceof DownstreamCntrlOpRule)
                        {
                            DownstreamCntrlOpRule r = (DownstreamCntrlOpRule) obj;
                            int id = r.getDownstreamControlLocationID();
                            DownstreamOp dsOp = re.getSystem().getDownstreamOp(id);
                            if (dsOp != null)
                            {
                                if (!theOps.contains(dsOp))
                                {
                                    theOps.add(dsOp);
                                }
                            }
                        }
                    }
                }
            }
        }
        return theOps;
    }

    /**
     * Lists each reservoir whose active op set holds at least one PumpOpRule.
     */
    public List<ReservoirElement> getPumpReservoirs()
    {
        Element e;
        List reservoirs = new ArrayList();
        List rules = new ArrayList();
        int size = elements.size();
        for (int i = 0; i < size; ++i)
        {
            e = elements.get(i);
            if (e != null)
            {
                if (e instanceof ReservoirElement)
                {
                    ReservoirElement re = (ReservoirElement) e;
                    rules.clear();
                    OpSet opSet = re.getReservoirOp(false).getActiveOpSet();
                    opSet.getRules(rules);
                    int rSize = rules.size();
                    for (int k = 0; k < rSize; ++k)
                    {
                        OpRule rule = (OpRule) rules.get(k);
                        if (rule instanceof PumpOpRule)
                        {
                            reservoirs.add(re);
                            // Stopping at the first pump rule keeps a reservoir with several pump
                            // rules from being added more than once.
                            break;
                        }
                    }
                }
            }
        }
        return reservoirs;
    }

    /**
     * Unlike getPumpReservoirs, this collects every PumpOpRule of every reservoir with no
     * duplicate check.
     */
    public List<PumpOpRule> getPumpRules()
    {
        Element e;
        List pumpRules = new ArrayList();
        List rules = new ArrayList();
        int size = elements.size();
        for (int i = 0; i < size; ++i)
        {
            e = elements.get(i);
            if (e != null)
            {
                if (e instanceof ReservoirElement)
                {
                    ReservoirElement re = (ReservoirElement) e;
                    rules.clear();
                    OpSet opSet = re.getReservoirOp(false).getActiveOpSet();
                    opSet.getRules(rules);
                    int rSize = rules.size();
                    for (int k = 0; k < rSize; ++k)
                    {
                        OpRule rule = (OpRule) rules.get(k);
                        if (rule instanceof PumpOpRule)
                        {
                            pumpRules.add(rule);
                        }
                    }
                }
            }
        }
        return pumpRules;
    }

    public List<SystemHydropowerRule> getSystemHydropowerRules()
    {
        Element e;
        List theRules = new ArrayList();
        ArrayList rules = new ArrayList();
        int size = elements.size();
        for (int i = 0; i < size; ++i)
        {
            e = elements.get(i);
            if (e != null)
            {
                if (e instanceof ReservoirElement)
                {
                    ReservoirElement re = (ReservoirElement) e;
                    rules.clear();
                    OpSet op = re.getReservoirOp(false).getActiveOpSet();
                    re.getSystemHydropowerOpRules(op.getIndex(), rules);
                    int rSize = rules.size();
                    for (int k = 0; k < rSize; ++k)
                    {
                        OpRule obj = (OpRule) rules.get(k);
                        if (obj instanceof SystemHydropowerOpRule)
                        {
                            SystemHydropowerOpRule rule = (SystemHydropowerOpRule) obj;
                            // The parent is resolved by index through the system rather than
                            // through a direct parent reference, then deduplicated by contains().
                            int id = rule.getParentRuleIndex();
                            SystemHydropowerRule parent = re.getSystem().getSystemHydropowerRule(id);
                            if (parent != null)
                            {
                                if (!theRules.contains(parent))
                                {
                                    theRules.add(parent);
                                }
                            }
                        }
                    }
                }
            }
        }
        return theRules;
    }

    /**
     * Appends into one shared list: first the state variables referenced by a reservoir's or
     * diversion's active op set, then the element's own active state variables if it is active.
     */
    public List<StateVariable> getStateVariables()
    {
        Element e;
        List theVars = new ArrayList();
        int size = elements.size();
        for (int i = 0; i < size; ++i)
        {
            e = elements.get(i);
            OpSet opSet = null;
            if (e instanceof ReservoirElement)
            {
                ReservoirElement re = (ReservoirElement) e;
                opSet = re.getReservoirOp(false).getActiveOpSet();
                // A null active op set skips the whole element, including its own active state
                // variables below.
                if (opSet == null) continue;
                opSet.getReferencedStateVariables(theVars);
            }
            else if (e instanceof DiversionElement)
            {
                DiversionElement de = (DiversionElement) e;
                opSet = de.getDiversionOps().getActiveOpSet();
                if (opSet == null) continue;
                opSet.getReferencedStateVariables(theVars);
            }
            // Elements that are neither reservoirs nor diversions reach only this step, so they
            // contribute variables only when active.
            if (e != null)
            {
                if (e.isActive())
                {
                    e.getActiveStateVariables(theVars);
                }
            }
        }
        return theVars;
    }

    /**
     * Returns only reservoirs and diversions, ordered by lag through RMASort, which keeps theLags
     * and downRes paired as it sorts. Other element types are left out of the result.
     */
    public List<Element> getSortedElements()
    {
        Element e;
        List retList = new ArrayList();
        List downRes = new ArrayList();
        List theLags = new ArrayList();
        Vector rules = new Vector();
        int size = elements.size();
        for (int i = 0; i < size; ++i)
        {
            e = elements.get(i);
            if (e == null) continue;
            if (e instanceof ReservoirElement)
            {
                ReservoirElement re = (ReservoirElement) e;
                rules.clear();
                OpSet op = re.getReservoirOp(false).getActiveOpSet();
                re.getDownstreamRules(op.getIndex(), rules);
                // The lag is the largest flow-limit lag seen so far, but any downstream control
                // rule resets it to 0 at its position. Example: rules [flow limit 2, downstream
                // control, flow limit 1] give 2, then 0, then 1, ending at 1.
                float lag = 0F;
                int rSize = rules.size();
                for (int k = 0; k < rSize; ++k)
                {
                    OpRule rule;
                    rule = (OpRule) rules.get(k);
                    if (rule instanceof FlowLimitOpRule)
                    {
                        FlowLimitOpRule flr = (FlowLimitOpRule) rule;
                        float rtesteps = flr.getLag();
                        if (lag < rtesteps)
                        {
                            lag = rtesteps;
                        }
                    }
                    else if (rule instanceof DownstreamCntrlOpRule)
                    {
                        lag = 0F;
                    }
                }
                // Every reservoir is listed even with no downstream rules, in which case its lag
                // stays 0.
                downRes.add(re);
                theLags.add(Float.valueOf(lag));
            }
            if (e instanceof DiversionElement)
            {
                downRes.add(e);
                // Diversions always sort with lag 0, boxed as a Float like the reservoir lags so
                // the sort compares values of the same type.
                theLags.add(0F);
            }
        }
        // With zero or one entry there is nothing to order, so the sort is skipped.
        if (downRes.size() > 1)
        {
            // Sort the elements by their lags.
            RMASort.quickSort(theLags, downRes, true);
        }
        return downRes;
    }


    /**
     * Returns the position in elements of the last reservoir or release element, or -1 if there is
     * none. Example: [reach, reservoir, reach] gives 1.
     */
    public int findLastStorageIndex()
    {
        int index = -1;
        int size = elements.size();
        Element e;
        for (int i = 0; i < size; ++i)
        {
            e = elements.get(i);
            if (e == null) continue;
            if (e instanceof ReservoirElement || e instanceof ReleaseElement)
            {
                index = i;
            }
        }
        return index;
    }

    // ----------------------------------------------------
    // DIRTY FLAG STUFF
    // ----------------------------------------------------

    public void setAllDirty(boolean isDirty)
    {
        Element e;
        int size = elements.size();
        for (int i = 0; i < size; ++i)
        {
            e = elements.get(i);
            if (e != null)
            {
                // Null entries are skipped here and in the save/restore loops below.
                e.setDirty(isDirty);
            }
        }
    }

    /**
     * Marks e even when it is not in this block, then recurses only into downstream elements that
     * belong to the block. An element reachable by more than one path is marked once per path.
     */
    public void setDirtyDownstream(Element e, boolean dirty)
    {
        if (e == null) return;
        e.setDirty(dirty);
        Vector downstream = new Vector();
        e.getDownstreamElements(downstream);
        int size = downstream.size();
        for (int i = 0; i < size; ++i)
        {
            Element d = (Element) downstream.elementAt(i);
            // The membership check keeps the recursion from marking elements outside this block.
            if ((d != null) && elements.contains(d))
            {
                setDirtyDownstream(d, dirty);
            }
        }
    }

    /**
     * Passes the op set index to each non-null element's saveElementState; restoreElementStates
     * walks the same list in the same order with restoreElementState.
     */
    public void saveElementStates(int opSetIndex)
    {
        Element e;
        int size = elements.size();
        for (int i = 0; i < size; ++i)
        {
            e = elements.get(i);
            if (e != null)  e.saveElementState(opSetIndex);
        }
    }

    public void restoreElementStates(int opSetIndex)
    {
        Element e;
        int size = elements.size();
        for (int i = 0; i < size; ++i)
        {
            e = elements.get(i);
            if (e != null)  e.restoreElementState(opSetIndex);
        }
    }
}
