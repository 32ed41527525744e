package hec.rss.model;
import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.map.MapObjectInterface;
import hec.model.ComputeCanceledCallback;
import hec.model.ConditionalBlock;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.TSManager;
import hec.watershed.model.Condition;

import java.io.BufferedReader;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import mil.army.usace.hec.rmi.io.HecAsciiDeserializer;
import rma.util.IntVector;
import rma.util.RMAIO;

@SuppressWarnings({
    "unchecked", "serial"
})
public class RssSystem extends Manager implements MapObjectInterface, ComputeCanceledCallback, TSManager, RssReturnStatusConstants {
    int _version = -1;
    Vector _nodeVector = new Vector<>();
    private Map _systemHydropowerRuleTable = null;
    private Hashtable _downstreamOpTable = null;
    private transient RssRun run = null;
    private transient Operations operations = null;
    private transient TSDataSet tsDataSet = null;
    private transient GVDataSet gvDataSet;
    private transient GVDataSet gvSecondDataSet;
    private transient TSDataSet outputTSDataSet = null;
    private transient Condition condition;
    private transient Map nodesByIndex = new HashMap<>();
    private transient Vector cachedVector = null;
    private transient String baseDirectory = null;
    transient String description = null;
    private transient IntVector elementIndices = new IntVector();
    private transient boolean computeCanceled;
    private transient boolean conversionOccurred;
    private transient RunTimeStep currentStep = new RunTimeStep();
    public static boolean debug = false;
    private transient boolean forceModified = false;

    /**
     * Method to evaluate the wateraccounts used for pumpback.
     * The pumpback flows are accumulated per reservoir, added at the destination
     * and subtracted at the source, and then the default water account of each
     * reservoir is updated.
     */
    private void evalWAForPumpback(RunTimeStep step, List pumpRules) {
        // Flows are netted per reservoir: a destination adds the pumped flow and a source
        // subtracts it. For example, rule A pumps 10 into R1 from R2 and rule B pumps 4 from R1
        // into R3. The result is R1 = +6, R2 = -10 and R3 = +4.
        HashMap totalWASourceFlows = new HashMap();
        int pumpListSize = pumpRules.size();
        for(int pumpIndex = 0; pumpIndex < pumpListSize; ++pumpIndex) {
            PumpOpRule pumpRule = (PumpOpRule)pumpRules.get(pumpIndex);
            // The operations element of every pump rule must be a ReservoirElement, or the cast
            // fails.
            ReservoirElement destinationReservoir = (ReservoirElement)pumpRule.getOperationsElement();
            ReservoirElement sourceReservoir = pumpRule.getSourceReservoir();
            double totalPumpbackFlow_CMS = pumpRule.getPumpRuleFlow(step);
            double totalWADestinationFlows = 0.0D;
            if(totalWASourceFlows.containsKey(destinationReservoir)) {
                totalWADestinationFlows = (Double)totalWASourceFlows.get(destinationReservoir);
                totalWADestinationFlows += totalPumpbackFlow_CMS;
            } else {
                totalWADestinationFlows = totalPumpbackFlow_CMS;
            }

            totalWASourceFlows.put(destinationReservoir, totalWADestinationFlows);
            double totalWASourceFlows1 = 0.0D;
            if(totalWASourceFlows.containsKey(sourceReservoir)) {
                totalWASourceFlows1 = (Double)totalWASourceFlows.get(sourceReservoir);
                totalWASourceFlows1 -= totalPumpbackFlow_CMS;
            } else {
                totalWASourceFlows1 = -totalPumpbackFlow_CMS;
            }

            totalWASourceFlows.put(sourceReservoir, totalWASourceFlows1);
        }

        // HashMap iteration order is unspecified, so the order in which reservoirs are updated is
        // not fixed.
        Set keySet = totalWASourceFlows.keySet();
        Iterator reservoirIterator = keySet.iterator();

        while(reservoirIterator.hasNext()) {
            ReservoirElement reservoir = (ReservoirElement)reservoirIterator.next();
            double flow = (Double)totalWASourceFlows.get(reservoir);
            WaterAccount thisWA = reservoir.getDefaultWaterAccount();
            // A reservoir without a default water account is skipped, and its net flow is not
            // applied anywhere.
            if(thisWA != null) {
                // Only a positive net counts as a destination. A net of zero or less, including a
                // reservoir whose flows cancel out, goes to updatePumpbackSource.
                if(flow > 0.0D) {
                    thisWA.updatePumpbackDestinationAllAccounts(step, flow);
                } else {
                    thisWA.updatePumpbackSource(step, flow);
                }
            }
        }

    }

    /**
     * compute a forecast by element.
     *
     * @param rtw RunTimeWindow
     * @param scenarioIndex int
     * @param elements IterationBlock
     * @param useTempState if true use the tempState to set the states (stage and Ad2).
     * if false update the tempState from states(i.e into Ad2 and Ad3).
     * @return int returnStatusCode
     */
    public int simulateForecast(RunTimeWindow rtw, int scenarioIndex, IterationBlock elements, boolean useTempState){
        for (int i = 0; i < elements.getElementCount(); i++) {
            // Cancellation is checked only between elements, so earlier elements stay computed
            // when 50 is returned.
            if (computeCanceled) {
                printMessage("Compute Canceled");
                return 50;
            }
            Element element = elements.getElement(i);

            if (element != null) {
                // The shared currentStep field is reset for each element to the last lookback
                // step.
                currentStep =  new RunTimeStep(rtw);
                currentStep.step = rtw.getNumLookbackSteps();

                if (useTempState) {
                    element.restoreElementState(0);
                }else{
                    element.restoreElementState(4);
                }

                int computeErrorCode = element.computeForecast(rtw, scenarioIndex);
                // The first failing element stops the loop, and later elements are not computed.
                if (computeErrorCode != 0) {
                    printErrorMessage("RssSystem.simulateForecast: Forecast compute failed for element " + element.getName());
                    return 1;
                }
            }
        }

        return 0;
    }

    /**
     * simulate a forecast with local decisions. All element states are restored first,
     * then each element is computed step by step over the forecast steps, evaluating
     * reservoir rule limits and release decisions at each step.
     *
     * @param rtw RunTimeWindow
     * @param scenarioIndex int
     * @param elements IterationBlock
     * @param useTempState if true use the tempState to set the states (stage and Ad2).
     * if false update the tempState from states(i.e into Ad2 and Ad3).
     * @return int returnStatusCode
     */
    public int simulateForecastWithLocalDecisions(RunTimeWindow rtw, int scenarioIndex, IterationBlock elements, boolean useTempState, int totalDurHours){
        int numElements = elements.getElementCount();
        // A single RunTimeStep is shared by all elements, and its step is set again on every
        // iteration.
        RunTimeStep rts = new RunTimeStep(rtw);
        // Forecast steps start just after the lookback. For example, with 24 lookback steps and 72
        // steps in total, steps 25 through 72 are computed, so stepsToCompute is 48.
        int initTimeStep = rtw.getNumLookbackSteps() + 1;
        int runDurTimeSteps = rtw.getNumSteps();
        int stepsToCompute = runDurTimeSteps - initTimeStep + 1;

        // Every element is restored in this separate pass before any element computes a step.
        for (int elementIndex = 0; elementIndex < numElements; elementIndex++) {
            Element element = elements.getElement(elementIndex);

            if (element != null) {
                currentStep = new RunTimeStep(rtw);
                currentStep.step = rtw.getNumLookbackSteps();

                if (useTempState) {
                    element.restoreElementState(0);
                } else {
                    element.restoreElementState(4);
                }
            }
        }

        for (int elementIndex = 0; elementIndex < numElements; elementIndex++) {
            Element element = elements.getElement(elementIndex);

            if (element != null) {

                // Each element runs through all forecast steps before the next element starts.
                for (int timeStepIndex = initTimeStep; timeStepIndex <= runDurTimeSteps; timeStepIndex++) {

                    // Cancellation is checked before every step, and the method returns 50 with
                    // some elements already computed.
                    if (computeCanceled) {
                        printMessage("Compute Canceled");
                        return 50;
                    }

                    rts.setStep(timeStepIndex);
                    // At each step, rule limits are evaluated first, then release decisions are
                    // updated, and then the step is computed.
                    if(element instanceof ReservoirElement) {
                        ReservoirElement res = (ReservoirElement)element;
                        // A ReservoirElement here must have a ReservoirOp, because the result is
                        // used without a null check.
                        ReservoirOp resOp = res.getReservoirOp(false);
                        resOp.evaluateRuleLimits(rts, 0);
                    }
                    if (element instanceof ReleaseElement) {
                        ReleaseElement res = (ReleaseElement)element;
                        res.updateDecisions(rts, 0);
                    }

                    int computeErrorCode = element.computeForecastStep(rts);

                    // The first failing step stops the compute and returns 1. Later steps and
                    // elements are not computed.
                    if (computeErrorCode != 0) {
                        printErrorMessage("RssSystem.simulateForecastWithLocalDecisions: Forecast compute failed for element " + element.getName());
                        return 1;
                    }
                }

                // Progress is added once per non-null element. For example, with 48 steps and
                // totalDurHours of 96, each element adds 0.5. The run must be set before this
                // method is called.
                double progFractionComplete = (double) stepsToCompute/ (double) totalDurHours;
                run.incrementComputeProgress(progFractionComplete);
            }
        }

        return 0;
    }


    /**
     * Set the operations
     *
     * @param operations Operations
     */
    public void setOperations(Operations operations) {
        this.operations = operations;
    }

    /**
     * Set the TSDataSet used for input.
     * @param tsSet _tsDataSet
     */
    public void setInputTSDataSet(TSDataSet tsSet) {
        tsDataSet = tsSet;
    }

    public TSDataSet getInputTSDataSet() {
        return tsDataSet;
    }

    /**
     * Getter for the GVDataSet used for compute input.
     *
     * @return GVDataSet
     */
    public GVDataSet getInputGvDataSet() {
        return gvDataSet;
    }

    public GVDataSet getOutputGVDataSet() {
        return gvSecondDataSet;
    }

    /**
     * Set the output TSDataset.
     *
     * @param tsSet _outputTSDataSet
     */
    public void setOutputTSDataSet(TSDataSet tsSet) {
        outputTSDataSet = tsSet;

    }

    /**
     * Getter for output TSDataset used for compute
     * output.
     *
     * @return _outputTSDataSet
     */
    public TSDataSet getOutputTSDataSet() {
        return outputTSDataSet;
    }

    /**
     * Returns null if the name of the RssNode is null
     * or otherwise not found.
     *
     * @param name String
     * @return RssNode
     */
    public RssNode findNode(String name) {

        // A null or empty name returns null without scanning the nodes.
        if (name == null || name.length() == 0) {
            return null;
        }
        int num = _nodeVector.size();

        // When several nodes share a name, the first one in _nodeVector is returned.
        for (int i = 0; i < num; i++) {
            RssNode node = (RssNode) _nodeVector.elementAt(i);

            if (node != null) {
                if (name.equals(node.getName())) {
                    return node;
                }
            }
        }

        return null;
    }

    /**
     *
     * Returns the RssNode with the given index, or null if
     * not found. Found nodes are cached by index.
     *
     * @param index int
     * @return RssNode
     */
    public RssNode getNode(int index) {
        // A cached node is returned without checking _nodeVector. A node removed or re-indexed
        // later is still found here.
        RssNode node = (RssNode) nodesByIndex.get(index);
        if (node != null) {
            return node;
        }
        // Misses are not cached, so each miss scans the whole vector. When several nodes share an
        // index, the first one wins.
        int num = _nodeVector.size();
        for (int i = 0; i < num; i++) {
            node = (RssNode) _nodeVector.elementAt(i);
            if (node != null) {
                if (node.getIndex() == index) {
                    nodesByIndex.put(index, node);
                    return node;
                }
            }
        }

        return null;
    }

    /**
     * Opens a file and reads it into this instance.
     *
     * @param id Identifier
     * @return boolean
     */
    @Override
    public boolean readFile(Identifier id) {
        HecFile f = id.getFile();

        Logger.getLogger(RssSystem.class.getName()).info("opening file " + f.getName());

        // Per-read state is reset so that indices and the conversion flag do not carry over from
        // an earlier read.
        elementIndices.clear();
        conversionOccurred = false;

        boolean rval;

        try {
            BufferedReader reader = f.getBufferedReader();
            HecAsciiDeserializer dser = new HecAsciiDeserializer(reader);

            // These mappings let stored class names resolve to current classes. For example, a
            // stored WaterControlDevice is read as a GatedIntakeControlDevice.
            dser.addClassMapping("hec.model.TSRecordProxy", TSRecordProxy.class.getName());
            dser.addClassMapping("hec.model.TSDataSet", TSDataSet.class.getName());
            dser.addClassMapping("hec.rss.model.WaterControlDevice", GatedIntakeControlDevice.class.getName());

            // baseDirectory is set only for the duration of deserialization and is cleared once
            // deserializeObject returns.
            baseDirectory = RMAIO.getDirectoryFromPath(id.getPath());
            dser.setDssFileManager(getDSSFileManager());
            dser.setFileManager(getFileManager());
            dser.setWorkspacePath(baseDirectory);
            rval = dser.deserializeObject(this);
            baseDirectory = null;
            description = null;
            reader.close();
        } catch (IOException e) {
            printErrorMessage("Failed to open file " + id.getPath());
            return false;
        }

        // Loading clears the modified flag, so only the upgrade steps below mark the network as
        // modified.
        setModified(false);

        // A failed deserialization is reported but does not stop the upgrades. The method still
        // returns false at the end.
        if (!rval) {
            printErrorMessage("Failed to correctly read file " + id.getPath());
        }

        // Any version other than 2029 is flagged as converted, including a version newer than
        // 2029.
        if (_version != 2029) {
            String message = "\nNetwork " + this.getDisplayName()
                    + " marked as modified.  The network was created in an earlier version and will be converted to the latest version.";
            printMessage(message);
            System.out.println(message);
            conversionOccurred = true;
        }
        
        // The upgrade steps are chained in ascending version order, and each one applies to every
        // file older than its threshold. A very old file passes through every step in turn, and
        // each step sees the result of the steps before it.
        if (_version < 1000) {
            removeOldOutflowNaming();

            // mark modified to ensure these settings are
            // saved
            setModified(true);

        }

        if (_version < 1001) {
            addSpaceBeforeTailwater();
            setModified(true);
        }

        if (_version < 1002) {
            renameDiversionNode();
            // mark modified to ensure these settings are
            // saved
            setModified(true);

        }

        // Files below 1003 are rejected only after the steps for versions below 1000, 1001 and
        // 1002 have already run on them. The method then returns without wiring the downstream ops
        // or the hydropower rules.
        if (_version < 1003) {
            printErrorMessage("RssSystem.readFile: This data set is too old to be opened directly with current version of PriroVan");
            printErrorMessage("Please open and save this data set with version 2.0 or earlier of PriroVan before opening with the current version.");
            return false;
        }

        if (_version < 1004) {
            generateReservoirOp();
        }

        if (_version < 1004) {
            replaceNodeObjects();
        }

        if (_version < 1006) {
            renameStorElevTSProxies();
        }

        if (_version < 1007) {
            renameSpillTSProxies();
        }

        if (_version < 1008) {
            convertRoutingFunctionsToWatershedUnits();
        }

        if (_version < 1011) {
            renameDamElementChildren();
        }

        if (_version < 1012) {
            renameResChildrenUpNodes();
        }

        if (_version < 1013) {
            convertResSysOps();
        }

        if (_version < 1014) {
            convertOldRoutingFunctions();
        }

        if (_version < 1015) {
            addOutputFlowProxyToLocalFlowNodes();
        }

        if (_version < 1016) {
            updatePowerPlantFlows();
        }

        if (_version < 1017) {
            updateRuleRefTables();
        }

        // Rule conversion is skipped when the system property PriroVan.noOpRuleConversion is "true".
        // The network is marked modified only if convertRules reports a change.
        if (_version < 1018 && !Boolean.getBoolean("PriroVan.noOpRuleConversion")) {
            if (convertRules()) {
                setModified(true);
            }
        }


        if (_version < 1019) {
            renameDamElements();
        }

        if (_version < 1022) {
            this.updateZoneFunction();
        }
        if (_version < 1023) {
            updateIfBlockNames();
        }

        // These two conversions run for every file, whatever its version, so they must leave
        // already-converted data unchanged.
        updateReachElementRoutingToTimeStep();
        updateDiversionAndDivertedOutletElementsToTimeStep();

        if (_version < 1027) {
            updateVerticalDatum();
        }

        if (_version < 1028) {
            // This sets the _modified field directly, as well as forceModified.
            forceModified = true;
            _modified = true;
        }

        if (_version < 1030) {
            createDefaultDiversionOps();
        }

        // The threshold 3005 is above 2029, so resetParentElement runs for every file below 3005,
        // including files already at 2029.
        if (_version < 3005) {
            resetParentElement();
        }

        cleanVectors();

        // give each downstream op a reference to this system
        if (_downstreamOpTable != null) {
            Enumeration<Integer> e1 = _downstreamOpTable.keys();
            while (e1.hasMoreElements()) {
                Integer k = e1.nextElement();
                DownstreamOp downstreamOp = (DownstreamOp) _downstreamOpTable.get(k);
                downstreamOp.setSystem(this);
            }
        }

        if (_systemHydropowerRuleTable != null) {
            Collection collection = _systemHydropowerRuleTable.values();

            for (Iterator it = collection.iterator(); it.hasNext();) {
                SystemHydropowerRule rule = (SystemHydropowerRule)it.next();
                rule.setSystem(this);
            }
        }

        updateTSProxyList();
        // Reservoir segments are updated after the time-series proxy list has been rebuilt.
        Vector ress = getElementVectorByClass(ReservoirElement.class.getName());
        if (ress != null) {
            for (int i = 0; i < ress.size(); i++) {
                ReservoirElement res = (ReservoirElement) ress.get(i);
                res.updateSegments();
            }
        }
        return rval;
    }

    /**
     * creates default diversion ops once per diversion element at upgrade to v1030
     */
    private void createDefaultDiversionOps() {
        Vector diversionVec = getElementVectorByClass(DiversionElement.class);
        for (int i = 0, n = diversionVec.size(); i < n; ++i) {
            DiversionElement diversion = (DiversionElement) diversionVec.get(i);
            // updateOperations is called once for each diversion element.
            diversion.updateOperations(this);
        }
    }

    private void updateReachElementRoutingToTimeStep() {
        Vector elementsRoutingToTimestep = getElementVectorByClass(ReachElement.class);
        for (Iterator elementsRoutingToTimestep1 = elementsRoutingToTimestep.iterator(); elementsRoutingToTimestep1.hasNext();) {
            ReachElement element = (ReachElement) elementsRoutingToTimestep1.next();
            Duration[] definedTimeStepDurations = element.getDefinedTimeStepDurations();
            // a reach with no time step functions gets its single routing function
            // for all time steps, if that function exists
            boolean usesOtherPropertyDeltaVersionThatHasBeenInstantiated = definedTimeStepDurations == null || definedTimeStepDurations.length == 0;
            Function f;
            // A reach that already defines time step durations is left unchanged, which makes this
            // conversion repeatable.
            if (usesOtherPropertyDeltaVersionThatHasBeenInstantiated && (f = ((Element)element).getFunction()) != null) {
                element.putFunction(TimeStepUtil.TIME_STEP_ALL.getDuration(),f);
            }
        }
    }

    public void updateDiversionAndDivertedOutletElementsToTimeStep(){
        Vector diversionElements = getElementVectorByClass(DiversionElement.class);

        for (Iterator it = diversionElements.iterator(); it.hasNext();) {
            DiversionElement diversionElement =  (DiversionElement) it.next();
            diversionElement.convertRoutingElement();
        }

        Vector reservoirElements = getElementVectorByClass(ReservoirElement.class);
        for (Iterator it = reservoirElements.iterator(); it.hasNext();) {
            Element reservoirElement =  (Element) it.next();
            int childElementCount = reservoirElement.getChildElementCount();

            for (int i = 0; i < childElementCount; i++) {
                Element childElementAt = reservoirElement.getChildElementAt(i);
                if (childElementAt instanceof DivertedOutletElement) {
                    DivertedOutletElement divertedOutletElement = (DivertedOutletElement) childElementAt;
                    divertedOutletElement.convertRoutingElement();
                }
            }
        }
    }

    private void updateVerticalDatum() {
        Vector resVec = getElementVectorByClass(ReservoirElement.class.getName());
        for (Object o : resVec) {
            ReservoirElement iRes = (ReservoirElement) o;
            VerticalDatumSettings vd = iRes.getVerticalDatumSettings();
            // Only an OTHER datum with a zero shift and a local name of "Undef", in any letter
            // case, is reset. The local name must not be null.
            if (VerticalDatumType.OTHER.equals(vd.getType()) && vd.getLocalShiftToNAVD88() == 0 && vd.getLocalName().equalsIgnoreCase("Undef")) {
                vd.setType(VerticalDatumType.UNSPECIFIED);
                vd.setLocalName("");
            }
        }
        Vector junctionElements = getElementVectorByClass(JunctionElement.class.getName());
        for (Object o : junctionElements) {
            Element jEl = (Element) o;
            // A junction element's function must be a Junction.
            Junction junction = (Junction) jEl.getFunction();
            VerticalDatumSettings vd = junction.getVerticalDatumSettings();
            if (VerticalDatumType.OTHER.equals(vd.getType()) && vd.getLocalShiftToNAVD88() == 0 && vd.getLocalName().equalsIgnoreCase("Undef")) {
                vd.setType(VerticalDatumType.UNSPECIFIED);
                vd.setLocalName("");
            }
        }
    }

    private void updateIfBlockNames(){
        Vector reservoirElements = getElementVectorByClass(ReservoirElement.class);
        Map<String,Set<ConditionalBlock>> nameToBlocks = new HashMap<String,Set<ConditionalBlock>>();
        boolean changed = false;
        for(int i = 0; i < reservoirElements.size(); i++){
            ReservoirElement element = (ReservoirElement)reservoirElements.get(i);
            ReservoirOp resOp = element.getReservoirOp();
            if(resOp != null){
                System.out.println("updateIfBlockNames:processing reservoir "+element.getName());
                // The map is cleared for each reservoir, so blocks are grouped by name only within
                // one ReservoirOp.
                nameToBlocks.clear();
                List conditionalBlocks = resOp.getConditionalBlocks();
                ConditionalBlock cb;
                //add the IfBlocks for each name to the map, this will group them by name
                for(int j = 0; j < conditionalBlocks.size();j++){
                    cb = (ConditionalBlock)conditionalBlocks.get(j);
                    if ( cb != null){
                        addConditionalBlockToMap(cb,nameToBlocks);
                    }
                }
                //now run through the conditional blocks and find nested conditionalBlocks and add them to the map
                for(int j = 0; j < conditionalBlocks.size(); j++){
                    cb = (ConditionalBlock)conditionalBlocks.get(j);
                    List conditionals = cb.getConditionals();
                    for(int k = 0; k < conditionals.size(); k++){
                        RssConditional cond = (RssConditional)conditionals.get(k);
                        getIfBlocks(cond,nameToBlocks,resOp);
                    }
                }
                // Indexes are made unique before any block is renamed or added to the op.
                updateConditionalBlockIndexes(nameToBlocks,resOp);
                //now run through the map again and set list of conditional blocks
                Collection values = nameToBlocks.values();
                Iterator iter = values.iterator();
                List addList = new ArrayList();
                while(iter.hasNext()){
                    Set set = (Set)iter.next();
                    Iterator set_iter = set.iterator();
                    addList.clear();
                    while(set_iter.hasNext()){
                        ConditionalBlock tmpCB = (ConditionalBlock)set_iter.next();
                        ConditionalBlock cBlock = resOp.getConditionalBlock(tmpCB.getName());
                        // This is an identity comparison. A different block with the same name as
                        // one already in the op is still added.
                        if ( cBlock != null && cBlock == tmpCB) {
                            //we already have it in the resOp don't need to add it
                            continue;
                        }
                        addList.add(tmpCB);
                        changed = true;
                    }
                    //if there is more than one block with this name then append a number to the name of
                    //each block.
                    if(set.size() > 1){
                        int index = 1;
                        Iterator setIter = set.iterator();
                        while(setIter.hasNext()){
                            ConditionalBlock tmpCb = (ConditionalBlock)setIter.next();
                            String name = tmpCb.getName();
                            tmpCb.setName(name + " ("+index++ + ")");
                            System.out.println("updateIfBlockNames:changed If Block name from "+ name + " @"+System.identityHashCode(tmpCb)+" to "+tmpCb.getName());
                            changed = true;
                        }
                    }
                    //now add the blocks to the reservoir op, keeping their indexes
                    for(int j = 0; j < addList.size(); j++){
                        cb = (ConditionalBlock)addList.get(j);
                        System.out.println("updateIfBlockNames:adding "+cb.getName()+" to ReservoirOp "+resOp.getName());
                        // The index is read before the add and set back afterwards, so the block
                        // keeps the index given by updateConditionalBlockIndexes.
                        int index = cb.getIndex();
                        resOp.addConditionablock(cb);
                        cb.setIndex(index);
                    }
                }
                // This iterates the list obtained before any blocks were added, so added blocks
                // are not passed to replaceConditionalBlockWithRef here.
                for(int j = 0; j < conditionalBlocks.size(); j++){
                    cb = (ConditionalBlock)conditionalBlocks.get(j);
                    replaceConditionalBlockWithRef(cb);
                }
            }
        }
        if(changed){
            setModified(changed);
        }
    }

    /** make sure all IfBlock indexes in the map are unique, then reset the
     * conditional block references in the zones
     */
    private void updateConditionalBlockIndexes(Map<String,Set<ConditionalBlock>> nameToBlocks, ReservoirOp resOp){
        Map<Integer,List<ConditionalBlock>> idToBlock = new HashMap<Integer,List<ConditionalBlock>>();
        Collection values = nameToBlocks.values();
        Iterator iter = values.iterator();
        List<OpSet> opSetList = resOp.getOperationSets();
        OpSet set;
        // This first pass only logs references whose block cannot be retrieved. It changes
        // nothing.
        for(int i =0; i < opSetList.size();i++){
            set = opSetList.get(i);
            if(set != null){
                Vector zones = set.getZoneVector();
                for(int j = 0; j < zones.size(); j++){
                    StorageZone zone = (StorageZone)zones.get(j);
                    if(zone != null){
                        List conditionalBLockRefs = zone.getConditionalBlockRefs(null);
                        for(int k= 0; k < conditionalBLockRefs.size(); k++){
                            ConditionalBlockRef ref = (ConditionalBlockRef)conditionalBLockRefs.get(k);
                            if(ref == null){
                                continue;
                            }
                            ConditionalBlock conditionalBlock = ref.getConditionalBlock();
                            if(conditionalBlock == null){
                                String msg = "updateConditionalBlockIndexes:WARNING: failed to retrieve ConditionalBLock for "+ref.getName()+
                                " Index:"+ref.getConditionalBlockId()+" reservoirop:"+set+" ZoNe:"+zone;
                                System.out.println(msg);
                            }
                        }
                    }
                }
            }
        }

        while(iter.hasNext()){
            Set set1 = (Set)iter.next();
            Iterator set1Iter = set1.iterator();
            while(set1Iter.hasNext()){
                ConditionalBlock ifBlock = (ConditionalBlock)set1Iter.next();
                List blocks = idToBlock.get(ifBlock.getIndex());
                if(blocks == null){
                    blocks = new ArrayList();
                    idToBlock.put(ifBlock.getIndex(), blocks);
                }
                blocks.add(ifBlock);
            }
        }

        Collection blockList = idToBlock.values();
        iter = blockList.iterator();
        boolean changed = false;
        while(iter.hasNext()){
            List blocks = (List)iter.next();
            //keep the first block with each index and give the others new indexes
            for(int i = 1; i < blocks.size(); i++){
                //get a new index
                int index = resOp.nextConditionalBlockIndex();
                ConditionalBlock cBlock = (ConditionalBlock)blocks.get(i);
                int oldIndex = cBlock.getIndex();
                cBlock.setIndex(index);
                System.out.println("updateConditionalBlockIndexes:set new index on conditionalBlock "+cBlock+ " old:"+oldIndex+" new:"+index);
                changed = true;
            }
        }

        if(changed){
            setModified(changed);
        }
        //reset the conditional block references in each zone
        for(int i =0; i < opSetList.size();i++){
            set = opSetList.get(i);
            if(set != null){
                Vector zones = set.getZoneVector();
                for(int j = 0; j < zones.size(); j++){
                    StorageZone zone = (StorageZone)zones.get(j);
                    if(zone != null){
                        List conditionalBLockRefs = zone.getConditionalBlockRefs(null);
                        for(int k= 0; k < conditionalBLockRefs.size(); k++){
                            ConditionalBlockRef ref = (ConditionalBlockRef)conditionalBLockRefs.get(k);
                            if(ref == null){
                                continue;
                            }
                            // References are refreshed only after reindexing, so that they resolve
                            // against the new indexes.
                            ref.updateReference();
                            updateConditionalBlockRefs(ref);
                        }
                    }
                }
            }
        }
        //get the conditionalBlocks again so that the cached list will be updated.
        resOp.getConditionalBlocks();
    }

}
