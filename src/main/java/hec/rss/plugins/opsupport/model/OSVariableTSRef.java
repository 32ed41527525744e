/*
 * Holds the link from one parent OpSupportModelVariable to a single time series: the series'
 * identifiers, a tsType that picks how it is loaded and edited, and the series data once loaded
 * for a run. The identifiers are saved by write() as "Key:value" lines ending with an
 * OSVariableTSRefEnd line, and read() parses them back. For a run, initCompute() picks a source
 * from the parent's var type and tsType, or hands off to initComp(), which picks one from typeId.
 * Either path fills tsRecord and tsContainer, or builds hecMinutes, overrideArray and
 * releaseValues from the run's release or elevation overrides. getValue and setValue then send
 * tsType 3 to the override arrays and every other type to the container array. saveData,
 * refreshData and the editing helpers (recession, setToObs, calcLocal, clearTimeSeries) work on
 * that loaded state, reusing the run and tab kept by the last initCompute.
 */
package hec.rss.plugins.opsupport.model;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.io.TimeSeriesContainer;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.model.DiversionElement;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.GVDataSet;
import hec.rss.model.IndependentVariable;
import hec.rss.model.Junction;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReleaseOverrides;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssNode;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;
import hec.rss.model.RssTSLocation;
import hec.rss.model.RssTSLocationObject;
import hec.rss.model.RssTSRecordImpl;
import hec.rss.model.StateVariable;
import hec.rss.model.Storage;
import hec.rss.model.globalvariable.AltTimeSeriesGlobalData;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableData;
import hec.rss.model.globalvariable.GlobalVariableType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import rma.lang.Modifiable;
import rma.lang.RmaMath;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * <p>Title: OSVariableTSRef</p>
 * <p>Description: stores a reference to an OSVariable that this class is a
 *                component of. used to load input data, whether observed,
 *                state var, model var, external, or global var.</p>
 */


public class OSVariableTSRef implements RssTSLocation, Cloneable, Modifiable
{

    /**
     * Display name of this reference, used in error messages and written after the end marker;
     * read() stops at that marker without parsing it back, so it does not restore the name.
     */
    private String name;
    /**
     * Selects the load and edit path. The code checks 0, 1, 2, 3, 5 and 6. 3 sends getValue,
     * setValue, saveData and clearTimeSeries to the override arrays. 6 makes the loaded record a
     * private copy. 5 skips the var-type dispatch and goes straight to initComp.
     */
    private int tsType;
    /**
     * 0 = input, 1 = output, 2 = observed, as passed to loadTSProxy and used in the failed-load
     * message; initCompute replaces it with its argument, and initComp may force it to 0.
     */
    private int tsDataType = 0;
    // decimal precision
    public static final int SIGNIFICANT_DIGITS = 100000000;

    /**
     * The ids use -1 as "not set", which clearData restores. typeId picks the source in initComp
     * and getTSTextName: 2 model variable proxy, 3 external time series by name, 4 state variable,
     * 6 global variable.
     */
    private int typeId = -1;
    private int elementId = -1;
    private int modelVariableId = -1;
    private int stateVariableId = -1;
    private int globalVariableId = -1;

    /**
     * Key string of the model variable proxy, looked up together with modelVariableId;
     * getTSTextName turns it into a display name with getNameForKeyString.
     */
    private String proxyName;
    /**
     * Name of the external series (typeId 3), looked up with data set type 85 and also given to
     * activeProxy as its name.
     */
    private String tsName;
    /**
     * The state and global variable names are fallbacks used when the matching id lookup finds
     * nothing.
     */
    private String stateVariableName;
    private String globalVariableName;

    // index of the viewport this reference is shown in
    private int viewport = 0;

    /**
     * The transient fields below hold runtime state built by initCompute and the editing methods;
     * write() and read() neither save nor restore them.
     */
    private transient boolean modified;
    /**
     * Record the data was loaded from; saveData writes it and refreshData reloads it. For a global
     * variable it is the AltTimeSeriesGlobalData object itself.
     */
    private transient TSRecord tsRecord;

    /**
     * Array view that getValue, setValue and the editing helpers read and write for every tsType
     * except 3.
     */
    private transient doubleArrayContainer tsContainer;
    /**
     * Release overrides, diversion overrides or elevation overrides of the run, depending on the
     * parent's var type and element; it stays null for the other var types.
     */
    private transient ReleaseOverrides overrides;
    /**
     * Override values keyed by the time values in hecMinutes; this is the table that saveData,
     * setValue and clearTimeSeries update, obtained from the overrides or newly registered with
     * them under the key string.
     */
    private transient Hashtable<Integer, Double> releaseValues;
    /**
     * Time value for each step index: entry i is the lookback time plus i time steps, so there are
     * numSteps+1 entries matching overrideArray.
     */
    private transient Integer[] hecMinutes = null;
    /**
     * Per-step override values taken from the OpSupportConfig; -901.0 marks a step with no
     * override.
     */
    private transient double[] overrideArray = null;
    /**
     * Required by getOSConfig and initCompute, which read the element, var type, local flow name,
     * release name and config through it.
     */
    private transient OpSupportModelVariable modelVariable; // link to parent
    /**
     * Proxy created lazily by getActiveTSProxies for an external series and returned by
     * getTSRecordProxy(85).
     */
    private transient TSRecordProxy activeProxy;
    /**
     * Divisor in calcLocal; stays 1.0 (no scaling) unless initCompute reads a junction's total
     * local flow factor for var type 1 with tsType 1 or 6.
     */
    private transient double localFlowFactor = 1.0;
    /**
     * The run and tab saved by initCompute are reused by refreshData; the tab also feeds
     * getSystem, getTSDataSet and the precision in isLargest and isSmallest.
     */
    private transient RssRun run;
    private transient OpSupportTabConfig tabConfig;


    /**
     * Leaves name and the parent link null; getOSConfig and initCompute both go through
     * modelVariable, so they need an instance built with the main constructor.
     */
    public OSVariableTSRef()
    {
    }

    /**
     * Main constructor
     *
     */
    public OSVariableTSRef(OpSupportModelVariable mv, String name, int tsType)
    {
        // The parent supplies everything initCompute resolves against, so it must not be null when
        // computing.
        this.modelVariable = mv;
        this.name =name;
        this.tsType = tsType;
    }

    public int getViewport(){
        return this.viewport;
    }

    public void setViewport(int viewport){
        this.viewport = viewport;
    }

    /**
     * Retrieves the OpSupportConfig object that this object refers to.
     *
     * @return the OpSupportConfig object that that this is under.
     */
    public OpSupportConfig getOSConfig(){
        // Goes through the parent, so it needs modelVariable to be set.
        return this.modelVariable.getOSConfig();
    }

    /**
     * Returns a clone of this object.
     *
     * @return a duplicate of this object.  A new instance.
     */
    @Override
    public OSVariableTSRef clone()
    {
        // Object.clone already copies every field shallowly, including the transient runtime
        // links. The clone therefore shares tsRecord, tsContainer, the override arrays, the
        // overrides and the parent with this object; the lines below only re-set the id fields and
        // make distinct String objects.
        OSVariableTSRef osVarTSRef;
        try
      	{
            osVarTSRef = (OSVariableTSRef)super.clone();
        	osVarTSRef.name = new String(this.name);
            osVarTSRef.tsDataType = this.tsDataType;
            osVarTSRef.typeId = this.typeId;
            osVarTSRef.elementId = this.elementId;
            osVarTSRef.modelVariableId= this.modelVariableId;
            osVarTSRef.stateVariableId = this.stateVariableId;
            osVarTSRef.globalVariableId = this.globalVariableId;
            if(this.proxyName != null)
                osVarTSRef.proxyName = new String(this.proxyName);
            if(this.tsName != null)
                osVarTSRef.tsName= new String(this.tsName);
            if(this.stateVariableName != null)
                osVarTSRef.stateVariableName = new String(this.stateVariableName);
            if(this.globalVariableName != null)
                osVarTSRef.globalVariableName = new String(this.globalVariableName);
            return osVarTSRef;
        }
        catch(CloneNotSupportedException e)
        {
            // Because the class implements Cloneable, super.clone does not throw here; the null
            // return after the message is reached only through this catch.
            System.out.println(
            "OpSupportTabConfig.clone: Error in clone " + e);
        }
        return null;
    }

    /**
     * Sanitizes object. All the links to the sources have been deleted!
     */
    public void clearData(){
        // Resets only the source identifiers. Name, tsType, tsDataType, viewport and any loaded
        // data are left as they are, and typeId -1 makes initComp load nothing.
        this.typeId = -1;
        this.elementId = -1;
        this.modelVariableId = -1;
        this.stateVariableId = -1;
        this.globalVariableId = -1;
        this.proxyName = null;
        this.tsName = null;
        this.stateVariableName = null;
        this.globalVariableName = null;
    }

    /**
     * Sets the TS data type:
     *
     * 0 = input
     * 1 = output
     * 2 = observed
     *
     * @param tsDataType  the TS data type.
     */
    public void setTSDataType(int tsDataType){
        this.tsDataType = tsDataType;
    }

    /**
     * Retrieves the TS data type:
     *
     * 0 = input
     * 1 = output
     * 2 = observed
     *
     * @return  the TS data type.
     */
    public int getTSDataType(){
        return this.tsDataType;
    }

    /**
     * Initializes this osvariabletsref from an existing independent variable.
     *
     * @param iv IndependentVariable used to initialize.
     */
    public void setByIndependentVariable(IndependentVariable iv){

        // A null argument leaves every field unchanged.
        if(iv == null)
            return;

        // Copies the type and every identifier and name. tsType, tsDataType, name and viewport
        // keep their current values.
        this.typeId = iv.getType();
        this.elementId = iv.getElementId();
        this.modelVariableId = iv.getModelVariableId();
        this.stateVariableId = iv.getStateVariableId();
        this.globalVariableId = iv.getGlobalVariableId();
        this.proxyName = iv.getTSProxyName();
        this.tsName= iv.getTimeSeriesName();
        this.stateVariableName = iv.getStateVariableName();
        this.globalVariableName = iv.getGlobalVariableName();
    }

    /**
     * Returns the name of the object.
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Sets the name of the object.
     *
     * @param name String - the name of this reference
     */
    public void setName(String name)
    {
        this.name = name;
    }


    /**
     * @return the tstype of this instance
     */
    public int getTSType()
    {
        return this.tsType;
    }

    /**
     * Sets the tstype of this instance.
     */
    public void setTSType(int i)
    {
        this.tsType = i;
    }

    /**
     * @return the type id of the referenced variable, or -1 if not set
     */
    public int getTypeID()
    {
        return this.typeId;
    }

    /**
     * records the type id of the referenced variable
     * @param item the type id
     */
    public void setTypeID(int item)
    {
        this.typeId = item;
    }

    public int[] getHECMinutes()
    {
        // hecMinutes is built only by initCompute for release or elevation with tsType 3 or 6, so
        // before that this returns null.
        if(this.hecMinutes == null)
            return null;
        // Returns an unboxed copy, so changing the result does not change the keys used for
        // override lookups.
        int[] hecMinutesNew = new int[hecMinutes.length];
        for(int i=0; i<hecMinutesNew.length; i++)
            hecMinutesNew[i] = this.hecMinutes[i];

        return hecMinutesNew;
    }
    /**
     * @return the id of the referenced element
     */
    public int getElementID()
    {
        return this.elementId;
    }

    public void setElementID(int element)
    {
        this.elementId = element;
    }

    public int getModelVariableID()
    {
        return this.modelVariableId;
    }

    public void setModelVariableID(int id)
    {
        this.modelVariableId = id;
    }

    public int getStateVariableID()
    {
        return this.stateVariableId;
    }
    public void setStateVariableID(int id)
    {
        this.stateVariableId = id;
    }

    public int getGlobalVariableID()
    {
        return this.globalVariableId;
    }
    public void setGlobalVariableID(int id)
    {
        this.globalVariableId = id;
    }

    public String getProxyName()
    {
        return this.proxyName;
    }
    public void setProxyName(String name)
    {
        this.proxyName = name;
    }

    public String getTimeSeriesName()
    {
        return this.tsName;
    }
    public void setTimeSeriesName(String name)
    {
        this.tsName = name;
    }


    public String getStateVariableName()
    {
        return this.stateVariableName;
    }
    public void setStateVariableName(String name)
    {
        this.stateVariableName = name;
    }

    public String getGlobalVariableName()
    {
        return this.globalVariableName;
    }
    public void setGlobalVariableName(String name)
    {
        this.globalVariableName = name;
    }

    public void read(BufferedReader br)  throws IOException{

        // Reads key:value lines until the OSVariableTSRefEnd key or the end of the stream. Blank
        // lines are skipped, and unrecognized keys are ignored without error.
        String str = br.readLine();

        while(str != null)
      	{
            if(str.length() == 0)
      	    {
                str = br.readLine();
                continue;
            }

            // Splits each line at ':' into a key and a value, the same layout write() produces.
            String ty = RMAIO.getType( str, ":");
            String pl = RMAIO.getParam( str, ":");

            if(ty.equals( "OSVariableTSRefEnd")){
                return;
            }
            else if(ty.equals( "VarType")||ty.equals( "TSType")){
                this.tsType = RMAIO.parseInt( pl);
            }
            else if(ty.equals( "TSDataTypeID")){
                this.tsDataType = RMAIO.parseInt( pl);
            }
            else if(ty.equals( "TypeID")){
                this.typeId = RMAIO.parseInt(pl);
            }
            else if(ty.equals( "ElementID")){
                this.elementId = RMAIO.parseInt(pl);
            }
            else if(ty.equals( "ModelVariableID")){
                this.modelVariableId = RMAIO.parseInt( pl);
            }
            else if(ty.equals( "StateVariableID")){
                this.stateVariableId = RMAIO.parseInt( pl);
            }
            else if(ty.equals( "GlobalVariableID")){
                this.globalVariableId = RMAIO.parseInt(pl);
            }
            else if(ty.equals( "ProxyName")){
                this.proxyName = pl;
            }
            else if(ty.equals( "TSName")){
                this.tsName = pl;
            }
            else if(ty.equals( "SVName")){
                this.stateVariableName = pl;
            }
            else if(ty.equals( "GVName")){
                this.globalVariableName = pl;
            }
            else if(ty.equals( "ViewportIndex")){
                // Parsed with Integer.parseInt, unlike the other numbers, so a malformed value
                // throws NumberFormatException out of read().
                this.viewport = Integer.parseInt(pl);
            }
            str = br.readLine();
        }

        this.setModified( false);
    }


    public void write(BufferedWriter bw){
        // Writes one line per persisted field, using the keys read() accepts; string concatenation
        // writes a null name as the text "null".
        RMAIO.fout( bw, "TSType:"+Integer.toString( this.tsType));
        RMAIO.fout( bw, "TSDataTypeID:"+Integer.toString( this.tsDataType));
        RMAIO.fout( bw, "TypeID:"+Integer.toString( this.typeId));
        RMAIO.fout( bw, "ElementID:"+Integer.toString( this.elementId));
        RMAIO.fout( bw, "ModelVariableID:"+Integer.toString( this.modelVariableId));
        RMAIO.fout( bw, "StateVariableID:"+Integer.toString( this.stateVariableId));
        RMAIO.fout( bw, "GlobalVariableID:"+Integer.toString( this.globalVariableId));
        RMAIO.fout( bw, "ProxyName:"+this.proxyName);
        RMAIO.fout( bw, "TSName:"+this.tsName);
        RMAIO.fout( bw, "SVName:"+this.stateVariableName);
        RMAIO.fout( bw, "GVName:"+this.globalVariableName);
        RMAIO.fout( bw, "ViewportIndex:"+Integer.toString( this.viewport));
        // The end marker is written last so read() stops here; the trailing name is not parsed on
        // reading.
        RMAIO.fout( bw, "OSVariableTSRefEnd:"+this.getName());

        this.setModified( false);
    }

    /**
     * declares if anything has changed with this item.
     * @return true if user has changed anything.
     */
    public boolean isModified()
    {
        return this.modified;
    }


    /**
     * sets whether this item has been modified.
     * @param modified boolean true if system or person has edited
     */
    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    /**
     * Initializes the reference at the start of a computation.  By making
     * this call, all the data needed should be initialized.  If it cannot
     * initialize, errors will be displayed.
     *
     * @param run RmaRss.RssRun - the run we are initializing from.
     * @param tabConfig OpSupportTabConfig - our tab we in.
     * @param tsDataType int - the TS data type to load.
     */
    public void initCompute(RssRun run, OpSupportTabConfig tabConfig,
                            int tsDataType){
        // With a null run nothing is stored. Otherwise the run and tab are saved before the system
        // and element checks, so refreshData can repeat this call even when those checks end it
        // early.
        if(run == null)
            return;

        RssSystem system = run.getAlternative().getSystem();
        this.run = run;
        this.tabConfig = tabConfig;
        if(system == null)
            return;

        Element element = modelVariable.getElement();
        if(element == null)
            return;

        int varType = modelVariable.getVarType();
        // The argument replaces the stored data type before any branch uses it.
        this.tsDataType = tsDataType;

        // tsType 5 ignores the parent's var type and resolves purely by typeId.
        if(this.tsType == 5){
            initComp(run, tabConfig, tsDataType, system);
            return;
        }
        // is it Local Inflow?
        if(varType == 1){
            // Local inflow applies only to junctions. tsType 0 loads the downstream node's proxy
            // (data set 0), 1 or 6 loads the named local flow proxy, and 2 loads the junction
            // function's proxy (data set 65).
            if (!(element instanceof JunctionElement))
                return;

            JunctionElement junctionEl = (JunctionElement)element;
            if(this.tsType == 0){
                initTSProxy(tabConfig, system,
                        junctionEl.getDownstreamNode().getTSRecordProxy(0),
                        this.tsDataType);
                return;
            }
            if(this.tsType == 1||
               this.tsType == 6){
                String localFlowName = modelVariable.getLocalFlowName();
                Vector nodes = junctionEl.getNodeVector();
                Iterator it = nodes.iterator();
                // Each node whose data set 4 proxy matches the local flow name, ignoring case,
                // calls initTSProxy; with several matches the last one loaded wins.
                while(it.hasNext()){
                    RssNode node = (RssNode)it.next();
                    TSRecordProxy proxy = node.getTSRecordProxy(4);
                    if(proxy != null){
                        if(proxy.getName().equalsIgnoreCase(localFlowName))
                            initTSProxy(tabConfig, system, proxy, this.tsDataType);
                    }
                }
                // get the local flow factor
                Junction junction = (Junction)junctionEl.getFunction();
                // The junction's function must be a Junction for this cast; its factor later
                // divides each difference in calcLocal.
                this.localFlowFactor = junction.getTotalLocalFlowFactor(localFlowName);
                return;
            }
            if(this.tsType == 2){
                initTSProxy(tabConfig, system,
                        ((RssTSLocationObject)junctionEl.getFunction()).getTSRecordProxy(65),
                        this.tsDataType);
            }
            return;
        }
        // is it release and obs release?
        else if(varType == 2||
                varType == 6){
            // make sure the element is a reservoir element or a diversion
            String keyString;
            Object control;
            // For a reservoir the parent's release name may be a display name. The loop looks for
            // the override key string whose display name equals it. Example: if "Outlet A" is the
            // display name of key string K, then K is used; if nothing matches, the name itself is
            // used as the key string.
            if(element instanceof ReservoirElement){
                // get the control element for the release
                overrides = this.run.getReleaseOverrides();
                overrides.setRun(run);
                String name = modelVariable.getReleaseName();
                if(name == null||name.length() <= 0)
                    return;
                // if we have a run, then we are set to get the correct key
                RssAlt alt = run.getAlternative();
                if(alt != null){
                    RssSystem rSystem = alt.getSystem();
                    if(rSystem != null){
                        if(name != null){
                            // search the old name to get the keystring
                            String oldName = name;
                            String[] keyStrings = overrides.getReleaseNames();
                            int i;
                            for(i=0; i<keyStrings.length; i++){
                                if(oldName.equals(rSystem.getNameForKeyString(keyStrings[i]))){
                                    name = keyStrings[i];
                                    break;
                                }
                            }
                        }
                    }
                }

                keyString = name;
                control = system.getObjectForKeyString(keyString);
            }
            else if( element instanceof DiversionElement){
                // For a diversion, the key is the key string of the downstream node of the element
                // owning the control function. It is looked up through getSystem(), which uses the
                // tab set above.
                DiversionElement diversionEl = (DiversionElement)element;
                overrides = this.run.getDiversionOverrides();
                overrides.setRun(run);
                Function function = (Function)diversionEl.getControlElement();
                keyString = this.getSystem().getKeyStringForObject(
                            function.getElement().getDownstreamNode());
                control = system.getObjectForKeyString(keyString);
            }
            else{
                return;
            }

            // tsType 0 ends after resolving the overrides and key, so no data is loaded.
            if(this.tsType == 0){
                return;
            }
            // tsType 3 or 6 builds one override slot per step. Example: a lookback time value T, a
            // 60 minute step and 24 steps give 25 keys T, T+60, ..., T+1440. Each slot gets the
            // stored value for its key, or -901.0 when none is stored.
            if(this.tsType == 3||
               this.tsType == 6){
                // handle the hecMinutes
                releaseValues = overrides.getReleaseValues(keyString);
                // When no table exists for this key yet, an empty one is registered with the
                // overrides, so later setValue and saveData calls land in a table the overrides
                // hold.
                if(releaseValues == null){
                    releaseValues = new Hashtable<>();
                    overrides.setReleaseValues(keyString, releaseValues);
                }
                RunTimeWindow rtw = run.getRunTimeWindow();
                HecTime startTime = rtw.getLookbackTime();
                int ti = rtw.getTimeStepMinutes();
                int hecTime = startTime.value();
                int numSteps = (int)rtw.getNumSteps();
                hecMinutes = new Integer[numSteps+1];
                // we want to store release overrides in the OpSupportConfig
                OpSupportConfig osConfig = this.getOSConfig();
                // Fetched from the OpSupportConfig under a "rel-" prefixed key with the needed
                // length; the loop below overwrites every slot from the hashtable.
                overrideArray = osConfig.getOverrideArray("rel-"+keyString,
                                                          numSteps+1);
                for(int i=0; i<=numSteps; i++){
                    HecTime ht = new HecTime(1);
                    ht.set(hecTime);
                    hecMinutes[i] = new Integer(ht.value());
                    hecTime += ti;

                    Double val = releaseValues.get(hecMinutes[i]);
                    if(val == null)
                        overrideArray[i] = -901.0;
                    else
                        overrideArray[i] = val.doubleValue();

                }
            }
            // tsType 2 loads a series from the control object: data set 21 for a Storage,
            // otherwise the downstream node's data set 0 for an Element, or data set 0 for an
            // RssNode. A null or other control loads nothing.
            if(this.tsType == 2){
                // initialize the proxy
                if(control instanceof Storage){
                    initTSProxy(tabConfig, system,
                            ( (Storage)control).getTSRecordProxy(21),
                                this.tsDataType);
                }
                else if(control instanceof Element){
                    Element el = (Element)control;
                    initTSProxy(tabConfig, system,
                            el.getDownstreamNode().getTSRecordProxy(0),
                            this.tsDataType);
                }
                else if(control instanceof RssNode){
                    initTSProxy(tabConfig, system,
                            ((RssNode)control).getTSRecordProxy(0),
                                this.tsDataType);
                }
            }

        }
        // is it an elevation?
        else if(varType == 4){
            // make sure the element is a reservoir
            if(!(element instanceof ReservoirElement)){
                // Elevation applies only to reservoirs; other elements leave the reference
                // unloaded.
                return;
            }
            ReservoirElement reservoirEl = (ReservoirElement)element;
            // get the control element for the storage function
            overrides = this.run.getElevationOverrides();
            overrides.setRun(run);
            // The storage function's key string is the override key; the "elev-" prefix used below
            // keeps these arrays apart from the "rel-" release arrays in the OpSupportConfig.
            String keyString = reservoirEl.getKeyStringForObject(
                reservoirEl.getStorageFunction());
            Storage storageFunction = reservoirEl.getStorageFunction();
            if(this.tsType == 0){
                return;
            }
            if(this.tsType == 3||
               this.tsType == 6){
                // handle the hecMinutes
                releaseValues = overrides.getReleaseValues(keyString);
                if(releaseValues == null){
                    releaseValues = new Hashtable<>();
                    overrides.setReleaseValues(keyString, releaseValues);
                }
                RunTimeWindow rtw = run.getRunTimeWindow();
                HecTime startTime = rtw.getLookbackTime();
                int ti = rtw.getTimeStepMinutes();
                int hecTime = startTime.value();
                int numSteps = (int)rtw.getNumSteps();
                hecMinutes = new Integer[numSteps+1];
                OpSupportConfig osConfig = this.getOSConfig();
                overrideArray = osConfig.getOverrideArray("elev-"+keyString,
                                                          numSteps+1);
                for(int i=0; i<=numSteps; i++){
                    HecTime ht = new HecTime(1);
                    ht.set(hecTime);
                    hecMinutes[i] = new Integer(ht.value());
                    hecTime += ti;

                    Double val = releaseValues.get(hecMinutes[i]);
                    if(val == null)
                        overrideArray[i] = -901.0;
                    else
                        overrideArray[i] = val.doubleValue();

                }
            }
            // load the elevation data
            if(this.tsType == 2){
                // initialize the proxy
                if(storageFunction instanceof Storage){
                    // instanceof is false for a null storage function, so a reservoir without one
                    // loads nothing.
                    initTSProxy(tabConfig, system,
                            storageFunction.getTSRecordProxy(10),
                                this.tsDataType);
                }
            }
        }
        // is the modelVariable a global variable?
        else if(varType == 3){
            // For global variables, tsType 0 and 2 both resolve through initComp by typeId; other
            // tsTypes load nothing.
            if(this.tsType == 0){
                initComp(run, tabConfig, tsDataType, system);
                return;
            }
            if(this.tsType == 2){
                initComp(run, tabConfig, tsDataType, system);
                return;
            }
        }
        return;
    }

    /*
     * Gets the current proxy and sets up the tsRecord, and tsContainer.
     *
     * @param tabConfig OpSupportTabConfig - our tab we in.
     * @param system RssSystem - the system we are searching in for variables.
     * @param tsProxy TSRecordProxy - the proxy to load from.
     * @param tsDataType int - 0 = input, 1 = output, 2 = observed.
     */
    public void initTSProxy(OpSupportTabConfig tabConfig, RssSystem system,
                            TSRecordProxy proxy, int tsDataType){

        // A missing proxy is reported as an error and leaves tsRecord and tsContainer as an
        // earlier call set them.
        if(proxy == null){
            system.printErrorMessage(
                "OpSupportModelVariable.initializeCompute(" + this.getName() +
                "): failed to find TSRecordProxy");
            return;
        }
        this.tsRecord = tabConfig.getOsConfig().loadTSProxy(proxy, tsDataType);

        // A failed load is reported as a warning, not an error. The message gives the location's
        // display name, variable id and data type in words.
        if(this.tsRecord == null){
            String errName = system.getNameForKeyString(proxy.getName());
            String errOwner = this.getName();
            int errVar = proxy.getVariableId();
            String errDataType = null;
            switch(tsDataType){
                case 0:
                    errDataType = "Input TS Data";
                    break;
                case 1:
                    errDataType = "Output TS Data";
                    break;
                case 2:
                    errDataType = "Observed TS Data";
                    break;
                default:
                    errDataType = "Unknown TS Data";
                    break;
            }

            String errMsg = "OpSupportModelVariable.initializeCompute(" +
                             errOwner + "): failed to load TSRecordProxy." +
                             " Name: " + errName +  ", Varid: " + errVar +
                             ", DataType: " + errDataType +
                             ". To calculate Local Inflow in the OSI, the " +
                             errName +
                             " location's observed data must be turned on.";
            system.printWarningMessage(errMsg);

            return;
        }

        // use a copy of the record so the original is not shared.
        if(this.tsType == 6 &&
           tsRecord instanceof RssTSRecordImpl){
            this.tsRecord = copyRecord( (RssTSRecordImpl)tsRecord);
        }

        // Read after the optional copy, so edits through tsContainer go to the record this
        // reference keeps.
        this.tsContainer = this.tsRecord.getTSContainer();

        // error in the container?
        if(this.tsContainer == null){
            system.printErrorMessage(
                "OpSupportModelVariable.initializeCompute(" + this.getName() +
                "): failed to find Model Variable Time Series data for " +
                system.getNameForKeyString(proxy.getName()));
            return;
        }
    }

    /**
     * Makes a copy of the record so that users of this reference do not
     * share the data of the original record.
     *
     * @param record RssTSRecordImpl - the original record.
     * @return RssTSRecordImpl - a copy of the original record to use.
     */
    private static RssTSRecordImpl copyRecord(RssTSRecordImpl record){
        // error check
        if(record == null)
            return null;

        // The copy is built with the copying constructor and then filled again with copyInto
        // before it is returned.
        RssTSRecordImpl tsRecordImplCopy = new RssTSRecordImpl(record);
        record.copyInto( tsRecordImplCopy);

        return tsRecordImplCopy;
    }

    /**
     * Initializes this reference for compute based on the type id
     * (model variable, time series, state variable or global variable).
     *
     * @param run RmaRss.RssRun - the run we are initializing from.
     * @param tabConfig OpSupportTabConfig - our tab we in.
     * @param tsDataType int - the TS data type to load.
     * @param system RssSystem - the system we are searching in for variables.
     */
    public void initComp(RssRun run, OpSupportTabConfig tabConfig,
                         int tsDataType, RssSystem system){
        // Stored first so the loads below use it; case 2 may lower it to 0 and case 3 always sets
        // 0. An early return leaves tsRecord and tsContainer as they were, and a typeId outside 2,
        // 3, 4 and 6 loads nothing.
        this.tsDataType = tsDataType;
        TSRecordProxy proxy;
        switch(this.typeId){
            case 2:{
                // look up the proxy by name and model variable id
                proxy = system.getTSRecordProxy(this.proxyName,
                                                this.modelVariableId);
                if(proxy == null){
                    system.printErrorMessage(
                                           "OpSupportModelVariable.initializeCompute(" +
                                           this.getName() +
                                           "): failed to find TSRecordProxy");
                    return;
                }

                // input proxies only have input data
                if(proxy.isInput())
                    this.tsDataType = 0;

                this.tsRecord = tabConfig.getOsConfig().loadTSProxy(proxy, this.tsDataType);

                if(this.tsRecord == null){
                    system.printErrorMessage(
                                           "OpSupportModelVariable.initializeCompute(" +
                                           this.getName() +
                                           "): failed to load TSRecordProxy");
                    return;
                }

                // use a copy of the record so the original is not shared.
                if(this.tsType == 6 &&
                   this.tsRecord instanceof RssTSRecordImpl){
                    this.tsRecord = copyRecord( (RssTSRecordImpl)tsRecord);
                }

                this.tsContainer = this.tsRecord.getTSContainer();

                // error in the container?
                if(this.tsContainer == null){
                    system.printErrorMessage(
                        "OpSupportModelVariable.initializeCompute(" + this.getName() +
                        "): failed to find Model Variable Time Series");
                    return;
                }

                break;
            }
            case 3:{

                // External series are always loaded as input data, whatever data type was passed
                // in.
                this.tsDataType = 0;
                if(this.tsName == null){
                    system.printErrorMessage(
                        "OpSupportModelVariable.initializeCompute:(" +
                         this.getName() +
                        ") external time series name is null");
                    return;
                }

                // Found by name with data set type 85, the same type that getTSRecordProxy answers
                // with activeProxy.
                proxy = system.getTSRecordProxy(this.tsName, 85);
                if(proxy == null){
                    system.printErrorMessage(
                                           "OpSupportModelVariable.initializeCompute(" +
                                           this.getName() +
                                           "): failed to find TSRecordProxy");
                    return;
                }
                this.tsRecord = tabConfig.getOsConfig().loadTSProxy(proxy, this.tsDataType);
                if(this.tsRecord == null){
                    system.printErrorMessage(
                                           "OpSupportModelVariable.initializeCompute(" +
                                           this.getName() +
                                           "): failed to load TSRecordProxy");
                    return;
                }

                // without a paramName, use the C part of the DSS pathname
                if (tsRecord.getParamName() == null ||
                    tsRecord.getParamName().length() <= 0) {
                    // Example: a record with pathname /A/B/FLOW/D/E/F/ and no parameter name gets
                    // the parameter name "FLOW".
                    DSSPathname dssPath = new DSSPathname(tsRecord.getDSSPathname());
                    tsRecord.setParamName(dssPath.cPart());
                }

                this.tsContainer = this.tsRecord.getTSContainer();
                // error in the container?
                if(this.tsContainer == null){
                    system.printErrorMessage(
                        "OpSupportModelVariable.initializeCompute:(" + this.getName() +
                        ") failed to find Time Series");
                    return;
                }
                break;
            }
            case 4:{
                // The id is tried first and the stored name second; the proxy comes from data set
                // 97 of the state variable.
                RssTSLocationObject thisStateV = system.getStateVariable( this.stateVariableId);
                if(thisStateV == null)
                    thisStateV = system.getStateVariable(this.stateVariableName);

                if(thisStateV == null){
                    system.printErrorMessage(
                        "OpSupportModelVariable.initializeCompute:(" +
                         this.getName() +
                        ") failed to find State Variable => " +
                        this.stateVariableName);
                    return;
                }
                proxy = thisStateV.getTSRecordProxy( 97);
                this.tsRecord = tabConfig.getOsConfig().loadTSProxy(proxy,
                                                           this.tsDataType);
                if(this.tsRecord == null){
                    system.printErrorMessage(
                        "OpSupportModelVariable.initializeCompute:(" +
                         this.getName() +
                        ") failed to load TSRecordProxy");
                    return;
                }
                this.tsContainer = this.tsRecord.getTSContainer();
                // error in the container?
                if(this.tsContainer == null){
                    system.printErrorMessage(
                        "OpSupportModelVariable.initializeCompute:(" +
                         this.getName() +
                        ") failed to find State Variable Time Series");
                    return;
                }

                break;
            }
            case 6:{
                // the global variables are taken from the run's input data
                int mv = this.globalVariableId;

                // The global variable data set of the run, not the system, is the source here.
                GVDataSet input = run.getInputGVData();
                if(input == null){
                    system.printErrorMessage(
                        "OpSupportModelVariable.initializeCompute:(" +
                         this.getName() +
                        ") failed to find Global Variable Data Set");
                    return;
                }

                GlobalVariableData ga;
                ga = input.getGlobalVariableData(mv,GlobalVariableType.TIME_SERIES);
                if(ga == null){
                    ga = input.getGlobalVariableData(this.globalVariableName, GlobalVariableType.TIME_SERIES);
                }
                // instanceof also rejects a null result, so both "not found" and "not a time
                // series global" end here.
                if(!(ga instanceof AltTimeSeriesGlobalData)){
                    system.printErrorMessage(
                        "OpSupportModelVariable.initializeCompute:(" +
                         this.getName() +
                        ") failed to find Time Series Global Variable => " +
                        this.globalVariableName);
                    return;
                }
                AltTimeSeriesGlobalData aff =(AltTimeSeriesGlobalData) ga;
                TimeSeriesContainer tsc = aff.getTimeSeriesContainer();
                // load the data if the container is missing or empty
                if(tsc == null ||
                   tsc.numberValues == 0){
                    RunTimeWindow rt = run.getRunTimeWindow();
                    aff.loadTSData(rt.getLookbackTime(), rt.getEndTime());
                }
                tsc = aff.getTimeSeriesContainer();
                if(tsc != null &&
                   tsc.numberValues > 0){
                    // Wraps the container's values array for indexed access by getValue and
                    // setValue.
                    this.tsContainer = new doubleArrayContainer(tsc.values);
                }
                // error in the container?
                if(this.tsContainer == null ||
                   this.tsContainer.length == 0){
                    system.printErrorMessage(
                        "OpSupportModelVariable.initializeCompute:(" +
                         this.getName() +
                        ") failed to find Global Variable Time Series");
                    return;
                }
                // The global data object serves as the record, so saveData calls its writeTSData
                // and refreshData calls its loadTSData.
                this.tsRecord = aff;
                break;
            }
            default:
                break;
        }
        return;
    }

    /**
     * Returns the value at the requested time-series index.
     *
     * @param index int
     * @return the double at the index, -901.0 for a missing override, or
     *          negative infinity if not found.
     */
    public double getValue(int index){
        // Negative indices always return negative infinity, for every tsType.
        if (index < 0){
            return Double.NEGATIVE_INFINITY;
        }

        // override values
        if(this.tsType == 3){
            // For tsType 3 the override array wins when the index is inside it. Example: with 25
            // slots, index 24 reads the array, while index 25 falls through to the hashtable
            // lookup by time key.
            if(this.overrideArray != null &&
               this.overrideArray.length > index){
                return this.overrideArray[index];
            }
            if(this.overrides != null &&
               this.releaseValues != null){
                // look up the value in the release hash.
                Integer ht = hecMinutes[index];
                Double zeVal = this.releaseValues.get(ht);
                if(zeVal == null){
                    return -901.0;
                }
                else
                    return zeVal.doubleValue();
            }
            return -901.0;
        }
        else{
            // Other types read the container array; no container or an index past its end returns
            // negative infinity.
            if(this.tsContainer == null ||
               this.tsContainer.array == null){
                return Double.NEGATIVE_INFINITY;
            }
            // are we out of range?
            if(this.tsContainer.array.length <= index){
                return Double.NEGATIVE_INFINITY;
            }
            else {
                return this.tsContainer.array[index];
            }
        }
    }

    /**
     * Sets the value at the requested time-series index.
     *
     * @param index int
     * @param value double
     */
    public void setValue(int index, double value){
        // Negative indices are ignored; an index past the end of the container array is also
        // ignored, with no error.
        if (index < 0)
            return;

        // tsType 3 writes both the override array and the hashtable under the step's time key, so
        // getValue and saveData see the same value.
        if(this.tsType == 3){
            if(this.overrideArray != null &&
               this.overrideArray.length > index){
                this.overrideArray[index] = value;
            }
            if(this.overrides == null ||
               this.releaseValues == null)
                return;
            Integer ht = hecMinutes[index];
            this.releaseValues.put(ht, value);
            return;
        }
        else{

            if(this.tsContainer == null || this.tsContainer.array == null)
                return;

            // are we out of range?
            if(this.tsContainer.array.length <= index){
                return;
            }

            this.tsContainer.array[index] = value;
            return;
        }
    }

    /**
     * Saves the data.
     */
    public boolean saveData(){
        // For tsType 3 every slot that RMAConst.isValidValue accepts is copied into the hashtable
        // under its time key. Other slots leave any existing entry as it is; only clearTimeSeries
        // removes entries. It returns false when the override state was never built.
        boolean flag = true;
        if(this.tsType == 3){

            if(this.overrides == null ||
               this.releaseValues == null ||
               this.overrideArray == null)
                return false;
            int size = this.overrideArray.length;
            for(int i=0; i<size; i++){
                if(RMAConst.isValidValue(overrideArray[i])){
                    Integer ht = hecMinutes[i];
                    this.releaseValues.put(ht, overrideArray[i]);
                }
            }
            return true;
        }
        else{
            // Other types write the record through writeTSData; with no record loaded the result
            // is true.
            if(tsRecord != null)
                flag = tsRecord.writeTSData();

            return flag;
        }
    }

    /**
     * Refreshes/reloads the data.
     */
    public void refreshData(){
        
        // Repeats initialization with the run, tab and data type saved last time, then reloads the
        // record over the run's lookback-to-end window.
        this.initCompute(this.run, this.tabConfig,
                         this.tsDataType);
        if(this.tsRecord != null){
            // refresh data
            tsRecord.loadTSData(run.getRunTimeWindow().getLookbackTime(),
                                   run.getRunTimeWindow().getEndTime());

            // After reloading, tsType 6 takes a fresh private copy and the container is re-read,
            // so it shows the reloaded values.
            if(this.tsType == 6 &&
               this.tsRecord instanceof RssTSRecordImpl){
               this.tsRecord = copyRecord( (RssTSRecordImpl)tsRecord);
            }
            this.tsContainer = this.tsRecord.getTSContainer();
        }
    }


    public TSRecord getTSRecord(){
        return this.tsRecord;
    }


    /**
     * Returns a description string based on current Independent Variable info.
     *
     * @return A string description of this object.
     */
    public String getTSTextName(RssSystem system){
        // The text depends on typeId. 3 gives the series name. 2 gives the proxy's display name, a
        // space and the model variable name; with no system the prefix is empty, as in " Flow". 4
        // gives the state variable's name. Any other type is treated as a global variable. For 4
        // and the global case the stored name is used when the system lookup fails.
        StringBuffer text = new StringBuffer();
        int type = this.typeId;
        // Is it a time series?
        if(type == 3){
            text.append(this.tsName);
        }
        // Is it a modelVariable?
        else if(type == 2){
            String pName = "";
            if(system != null)
                pName = system.getNameForKeyString(this.proxyName);
            text.append(pName);
            text.append(" "+RssModelVariableSet.getModelVariable(this.modelVariableId).getName());
        }
        else if(4 == type){
            // we are a state variable
            StateVariable stateVariable = null;
            if(system != null)
                stateVariable = system.getStateVariable(this.stateVariableId);
            if(stateVariable != null)
                text.append(stateVariable.getName());
            else
                text.append(this.stateVariableName);
        }
        // we are a global variable.
        else{
            GlobalVariable globalVariable = null;
            if(system != null)
                globalVariable = system.getGlobalVariable(this.globalVariableId);
            if(globalVariable != null)
                text.append(globalVariable.getName());
            else
                text.append(this.globalVariableName);
        }

        return text.toString();
    }


    /**
     * Returns an IndependentVariable that defines this OSVariableTSRef.
     *
     * @param system the Simulation System to use to find objects
     * @return an IndependentsVariable based on the internal fields.
     */
    public IndependentVariable getAsIndependentVariable(RssSystem system){
        // Reverses setByIndependentVariable, but resolves live objects from the system by id.
        // Cases 2, 4 and 6 need a non-null system, and the stored names are not used as fallbacks.
        IndependentVariable indVariable = new IndependentVariable(this.typeId);

        switch(this.typeId){

            case 2:{
                TSRecordProxy proxy = system.getTSRecordProxy(this.proxyName, this.modelVariableId);
                Element element = system.findElement(this.elementId);
                indVariable.setModalVariableInfo(proxy, element,
                    RssModelVariableSet.getModelVariable(this.modelVariableId));
                break;
            }
            case 3:{
                indVariable.setTimeSeriesName(this.tsName);
                break;
            }
            case 4:{
                StateVariable stateVariable = system.getStateVariable(this.stateVariableId);
                indVariable.setStateVariable(stateVariable);
                break;
            }
            case 6:{
                indVariable.setGlobalVariable(system.getGlobalVariable(this.globalVariableId));
                break;
            }
            default:
                break;
        }
        return indVariable;
    }


    /**
     * Computes an exponential recession from the value at the start index.
     * @param startTime index of the value the recession starts from
     * @param k recession constant (kMode 1) or time constant
     * @param kMode 1 to use k directly, otherwise k is converted
     * @param dt time step in minutes
     * @param qBase duration in days over which the recession is computed;
     *              later values hold the last computed value
     */
    public void computeRecession(int startTime, double k, int kMode, int dt, double qBase)
    {

        // Builds the recession from the value at the start index, clamped to 0. kMode 1 uses k as
        // the daily rate; otherwise the rate is ln(k), so the flow shrinks by a factor of k per
        // day, and k <= 0 gives a flat line.
        if(tsContainer == null || tsContainer.array == null || tsContainer.array.length < startTime - 1)
      	{
               return;
        }
        int start = startTime;
        if(start < 0)
            start = 0;
        double aFlowDay = tsContainer.array[start];
        int len = tsContainer.array.length;

        double kval;
        double dtday = dt/1440.0;
        if( kMode == 1 )
            kval = k;
        else
        {
            if(k > 0.0)
                kval = -Math.log( 1.0/k );
            else
                kval = 0;
        }
        // An invalid qBase or non-positive step makes the recession run to the end of the array.
        int stopTime = len;
        if(RMAConst.isValidValue( qBase ) && dtday > 0){
            // Example: start value 100 at index 10, k=2 (kMode 0), dt=1440 and qBase=2 give
            // nsteps=2 and stopTime=12. Index 11 becomes 50, and every later index holds 50.
            int nsteps = (int)Math.ceil( qBase/dtday );
            stopTime = Math.min( tsContainer.array.length, start+nsteps);
        }
        if(start < 0)
            start = 0;
        for(int t = start+1;  t < stopTime; t++ )
            tsContainer.array[t] = aFlowDay*Math.exp( -kval*(t - start)*(dtday));
        // hold the last computed value for the rest of the series
        for(int t = stopTime;  t < tsContainer.array.length; t++ )
            tsContainer.array[t] = tsContainer.array[stopTime - 1];
    }


    /**
     * sets this block to be a certain observed block.
     *
     * @param endTime int
     * @param obs OSVariableTSRef
     */
    public void setToObs(int endTime, OSVariableTSRef obs)
    {

        // Copies the observed values into this series for indices 0 through endTime inclusive. A
        // negative endTime, or one past the array, covers the whole array. Values RMAConst rejects
        // leave the existing entries unchanged.
        if(obs == null || obs.getTSRecord() == null)
            return;

        if(tsContainer == null || tsContainer.array == null || tsContainer.array.length < endTime - 1)
      	{
               return;
        }

        int stopTime = tsContainer.array.length;
        if(endTime >= 0 && endTime < stopTime)
            stopTime = endTime+1;

        double tmp;
        for(int i=0; i<stopTime; i++)
        {
            // Reads through obs.getValue, so an observed reference with tsType 3 supplies its
            // override values.
            tmp = obs.getValue( i);
            if(RMAConst.isValidValue( tmp ))
            {
                tsContainer.array[i] = tmp;
            }
        }
    }

    /**
     * calculates local inflow = htotal-hup
     * @param endTime int
     * @param hTotal OSVariableTSRef
     * @param hUp OSVariableTSRef
     */
    public void calcLocal(int endTime, OSVariableTSRef hTotal, OSVariableTSRef hUp)
    {

        // Adds rather than assigns, so the local inflow accumulates on whatever the array holds;
        // clearTimeSeries zeroes the range first when a fresh result is needed.
        if(hTotal == null || hTotal.getTSRecord() == null)
            return;

        if(hUp == null || hUp.getTSRecord() == null)
            return;

        if(tsContainer == null || tsContainer.array == null || tsContainer.array.length < endTime - 1)
      	{
               return;
        }

        int stopTime = tsContainer.array.length;
        if(endTime >= 0 && endTime < stopTime)
            stopTime = endTime+1;

        double tmp1, tmp2;
        for(int i=0; i<stopTime; i++)
        {
            // Example: total 500, upstream 300 and a local flow factor of 2 add 100 at that index.
            // A step where either value is invalid is skipped.
            tmp1 = hTotal.getValue( i );
            tmp2 = hUp.getValue( i );
            if(RMAConst.isValidValue( tmp1 ) && RMAConst.isValidValue( tmp2 ))
            {
                tsContainer.array[i] += (tmp1-tmp2)/localFlowFactor;
            }
        }
    }


    // method to clear the values of a time-series between the start and end index
    public void clearTimeSeries(int startTime, int endTime)
    {
        // Unlike setToObs, endTime here is exclusive. Example: start 2, end 5 clears indices 2, 3
        // and 4; a negative endTime clears to the end.
        if(startTime < 0)
            startTime = 0;
        // For tsType 3, clearing removes the hashtable keys, so saveData will not bring the values
        // back, and it marks the slots -901.0 as missing.
        if(this.tsType == 3) {
            if(overrides == null || releaseValues == null){
                return;
            }

            int last = hecMinutes.length;
            if(endTime >= 0 && endTime < last)
                last = endTime;

            for(int t=startTime; t<last; t++){
                Integer htKey = hecMinutes[t];
                releaseValues.remove(htKey);

                if(overrideArray != null){
                        overrideArray[t] = -901.0;
                }
            }
            return;
        }
        else{


            if(tsContainer == null || tsContainer.array == null || tsContainer.array.length < startTime - 1)
          	{
                   return;
            }

            int last = tsContainer.array.length;
            if(endTime >= 0 && endTime < last)
                last = endTime;

            // Other types are cleared to zero, not to a missing value, which leaves the array
            // ready for calcLocal to add into.
            for(int t=startTime; t<last; t++)
               tsContainer.array[t] = 0;
        }
    }

    /**
     * Returns the live array, so callers that write into it change what getValue and saveData use.
     */
    public double[] getOvrdValues()
    {
        return this.overrideArray;
    }

    /**
     * True when compValue is at least every valid value, after both are rounded to the configured
     * precision. Example: at 3 significant digits 10.04 rounds to 10.0 and ties with a stored
     * 10.0, so it counts as largest. With no valid values at all the result is true; with no data
     * loaded it is false.
     */
    public boolean isLargest(double compValue)
    {
        int last;
        if(this.tsType == 3) {
            if(overrideArray == null)
                return false;
            last = overrideArray.length-1;
        }
        else{
            if(tsContainer == null)
                return false;
            last = tsContainer.array.length-1;
        }

        // SIGNIFICANT_DIGITS is used only when no tab or config gives a precision.
        int decPlaces = SIGNIFICANT_DIGITS;
        OpSupportConfig osConfig;
        if(this.tabConfig != null &&
           (osConfig = this.tabConfig.getOsConfig()) != null)
            decPlaces = osConfig.getDecimalPrecision();
        compValue = RmaMath.roundToSignificantDigits(compValue, decPlaces);
        double d;
        for(int i=0; i<=last; i++){
            d = this.getValue( i);
            if(RMAConst.isValidValue( d)){
                d = RmaMath.roundToSignificantDigits(d, decPlaces);
                if(compValue < d)
                    return false;
            }
        }
        return true;
    }

    /**
     * Mirror of isLargest: true when compValue is no greater than any valid rounded value.
     */
    public boolean isSmallest(double compValue)
    {
        int last;
        if(this.tsType == 3) {
            if(overrideArray == null)
                return false;
            last = overrideArray.length-1;
        }
        else{
            if(tsContainer == null)
                return false;
            last = tsContainer.array.length-1;
        }

        int decPlaces = SIGNIFICANT_DIGITS;
        OpSupportConfig osConfig;
        if(this.tabConfig != null &&
           (osConfig = this.tabConfig.getOsConfig()) != null)
            decPlaces = osConfig.getDecimalPrecision();
        compValue = RmaMath.roundToSignificantDigits(compValue,decPlaces);
        double d;
        for(int i=0; i<=last; i++){
            d = this.getValue( i);
            if(RMAConst.isValidValue( d)){
                d = RmaMath.roundToSignificantDigits(d, decPlaces);
                if(compValue > d)
                    return false;
            }
        }
        return true;
    }

    public RssSystem getSystem() {
        // Null until initCompute has stored a tab, which also makes getTSDataSet return null.
        if(tabConfig == null)
            return null;
        return tabConfig.getOsConfig().getRssSystem();
    }

    public TSRecordProxy getTSRecordProxy(int dataSetType){
        // Only data set type 85 returns a proxy, and that proxy stays null until
        // getActiveTSProxies has created it.
        if(dataSetType == 85)
            return this.activeProxy;
        return null;
    }

    /**
     * Adds a proxy only for data set type 1 with an external series (typeId 3) that has a name.
     * The proxy is created once with type 85 and named after tsName, so a later name change does
     * not rename it. The vector passed in is extended, or a new one is made when it is null.
     */
    public Vector getActiveTSProxies(Vector proxies, int dataSetType, RssAlt alt){
        if(alt == null)
            return proxies;
        RssSystem system = alt.getSystem();
        if(system == null)
            return proxies;

        if(proxies == null)
            proxies = new Vector();

        if(dataSetType == 1 &&
           this.typeId == 3) {
            if(this.tsName != null){
                if(this.activeProxy == null){
                    this.activeProxy = RssModelVariableSet.newTSRecordProxy(system, this, 85);
                    if(this.activeProxy != null)
                        this.activeProxy.setName(this.tsName);
                }
                if(this.activeProxy != null)
                    proxies.addElement(activeProxy);
            }
        }
        return proxies;
    }

    @Override
    public TSDataSet getTSDataSet(boolean isInput) {
        // Chooses the system's input or output data set by the flag; null when no system is
        // reachable through the tab.
        RssSystem system = getSystem();
        if(system == null)
            return null;
        if(isInput)
            return system.getInputTSDataSet();
        return system.getOutputTSDataSet();
    }
 }
