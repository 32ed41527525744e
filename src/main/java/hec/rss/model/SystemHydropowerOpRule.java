/*
 * Per-reservoir child of a system hydropower rule. It keeps settings copied from the parent
 * SystemHydropowerRule, registers itself with that parent in initializeCompute, and turns the
 * per-step energy and flow requirements written into it into optimizer constraints.
 * initializeCompute must run first: it resolves the parent by index, binds the output-power and
 * energy-requirement containers, and records whether the reservoir has power plants. After that,
 * setEnergyRequirement and setFlowRequirement fill in a step. getOpValue or getPowerOpValue then
 * read that step back, write the derived power over the decision steps, and return an OpValue or
 * null. Time-series proxy, report and performance calls are also passed on to the parent rule.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.doubleArrayContainer;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.SeasonalRecord;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import rma.util.RMAConst;

public class SystemHydropowerOpRule extends OpRule
                                        implements DemandRuleInf,
                                                   PowerGenerationOptions {

    /**
     * When true, getOpValue and getPowerOpValue skip the power calculation and leave the output
     * power at negative infinity, and isPowerRule returns false.
     */
    boolean _contributeStorageOnly= false; // use the storage only
    boolean _passThruOnly = false;

	// output power and energy requirement time series
    private transient doubleArrayContainer outputSeries;
    /**
     * Both series are bound in initializeCompute and indexed by step.step, so setEnergyRequirement
     * and the op-value methods need that call to have succeeded first or they dereference null.
     */
    private transient doubleArrayContainer energyRequirementSeries;


    // data that is copied into this class from the parent's rule
    private transient boolean plantFactorEnabled = true;
    private transient boolean independentPowerRequirement = false;
    public static final int LOCAL_GENERATION = 0;
    public static final int SPECIFY_GENERATION = 1;
    /**
     * Meant to hold LOCAL_GENERATION or SPECIFY_GENERATION, though setDailyGenerationPattern
     * accepts any int without checking.
     */
    private transient int dailyGenerationPattern = LOCAL_GENERATION;
    private transient PowerGenerationPatternContainer powerPatternContainer  = new PowerGenerationPatternContainer();
    /**
     * Stays null until a per-reservoir accessor or copyParentInto fills it, so
     * getResPowerPatternTable can return null.
     */
    private transient Hashtable<Object, PowerGenerationPatternContainer> resPowerPatternTable = null;
    /**
     * Twelve slots, set to negative infinity by createDefaultData. copyParentInto can replace this
     * array with the parent's, whose length then limits setMonthlyPowerRequirement.
     */
    private transient double[] monthlyPowerRequirement = new double[12];
    private transient SeasonalRecord seasonalPowerRequirement = new SeasonalRecord();
    private transient int requirementVariation = 0;
    /**
     * The default of 10 is one of the five values, 10 to 14, that setPowerReqSpecification
     * accepts.
     */
    private transient int powerReqSpecification = 10;
    private transient int startingDay = 0; // the starting day for a week
    private transient int dayBelongsToTerm = 0;
    private transient int startDayOfPeriod = 0;
    private transient int generationPeriod = 0;
    private transient int[] reservoirIndexArray = new int[0];
    private transient WaterAccount waterAccount;

    /**
     * Integer.MIN_VALUE until setParentRuleIndex or copyParentInto supplies the parent's index.
     * getParentRule and the proxy methods look the parent up by this value.
     */
    int m_parentRuleIndex = Integer.MIN_VALUE;

    /**
     * Cache filled by getParentRule. initializeCompute clears it so that each compute looks the
     * parent up again.
     */
    private transient SystemHydropowerRule parentRule;//parent rule, not to be serialized

    /**
     * Set only in initializeCompute. Until then it is false, so isPowerRule depends only on the
     * storage-only flag.
     */
    private transient boolean noPowerPlants = false;

    /**
     * Both constructors mark every month of the monthly requirement as missing through
     * createDefaultData.
     */
    public SystemHydropowerOpRule(){
      super();
      createDefaultData();
      return;
    }

    public SystemHydropowerOpRule( String name ){
      super( name );
      createDefaultData();
      return;
    }

    /** returns a list of other reservoirs whose storage is evaluated in this rule
     *  This list consists of all the constituent reservoirs of the parent rule
     *  excluding the reservoir associated with this rule
     *
     */
    public void getElementDependencies( List theList ){


        // With no parent, nothing is added. Otherwise each index in the parent's reservoir system
        // is resolved to a reservoir. The local reservoir, indices that resolve to null, and
        // reservoirs already in the list are skipped, so repeated calls add no duplicates.
        SystemHydropowerRule parentRule = getParentRule();//get parent rule

        //safe guard
        if ( parentRule == null ) return;

        // This cast requires the rule to be an RssTSLocationObject at run time, as the other
        // system lookups in this class also do.
        RssSystem obj = ( (RssTSLocationObject) this).getSystem();
        ReservoirElement localElem = (ReservoirElement)getOperationsElement();

        int[] indices = parentRule.getReservoirSystemIndicies();
        for ( int i = 0; i < indices.length; ++i ) {
          if ( indices[i] != localElem.getIndex() ) {
            ReservoirElement elem = obj.findReservoir( indices[i] );
            if ( elem != null && theList.contains(elem) == false ) {
              theList.add( elem );
            }
          }
        }

    }


    /** returns the parent system hydropower rule, looked up by index on first use
     */
    public SystemHydropowerRule getParentRule(){
        // Looked up through the system by m_parentRuleIndex. A null result is not cached, so later
        // calls try the lookup again.
        if( parentRule == null )
          parentRule =
            ( (RssTSLocationObject) this).getSystem().getSystemHydropowerRule( getParentRuleIndex() );

        return parentRule;
    }

    /**
     * Empty: this rule sets its per-step values through setFlowRequirement and
     * setEnergyRequirement instead.
     */
    public void evaluateLimits( RunTimeStep runTimeStep, int numOptSteps ) {
    }

    public void setEnergyRequirement( RunTimeStep step, double energyRequirementGWH){
        // Writes straight into the energy series at the step index, so initializeCompute must have
        // bound the series first.
        energyRequirementSeries.array[ step.step ] = energyRequirementGWH;
    }

    public void setFlowRequirement( RunTimeStep step, double releaseRequirement ) {

        // Ignored without error when the inherited limit series is absent.
        if ( limitSeries != null )
            limitSeries.array[step.step] = releaseRequirement;
    }



    /**
     * Converts the stored energy for this step into a per-hour value and writes it to the output
     * series. It then returns the step's flow requirement as the constraint, or null when there is
     * no limit series or the flow is missing.
     */
    public OpValue getOpValue( RunTimeStep step ) {

        if ( limitSeries == null )
           return null;

        double energy = energyRequirementSeries.array[ step.step ];
        double flowReq = limitSeries.array[ step.step ];

        // variable for output power timeseries
        double power = Double.NEGATIVE_INFINITY;

        // in case the user only wants to contribute storage from this system;do not calculate power
        // in this case output power stays missing
        if( _contributeStorageOnly == false && RMAConst.isValidValue( energy ) && noPowerPlants == false  ) {
            // get usable energy for 60 minute period (i.e. energy/60min )
            energy /= step.getTimeStepMinutes();
            // get timestep normalized power
             power = energy * 60;
        }

        // Example: an energy of 24 over a 1440-minute step gives 24 / 1440 * 60 = 1.0, while over
        // a 60-minute step the value is unchanged. With storage-only set, no power plants, or
        // missing energy, negative infinity is stored instead.
        outputSeries.array[ step.step ] = power;

        // carry the power forward over the decision steps
        int numOptSteps = ( (ReservoirOp) getController().getElementOp() ).getNumDecisionSteps();
        // The value is copied to this step and the following decision steps, clipped at the end of
        // the series. With 3 decision steps at step 10, indices 10, 11 and 12 are written; at the
        // last index only that one is.
        for( int i = 0; i < numOptSteps; ++i )
             if ( step.step+i < outputSeries.array.length )
                  outputSeries.array[step.step+i] = power;

        // check for invalid flow value... if invalid then do not constrain next optimization step
        if( RMAConst.isValidValue( flowReq ) == false )
            return null;

        // real constraint... valid release value (i.e. not missing)
        OpValue opValue = new OpValue();

        // set op type to flow constraint (power constraint when RSSYSPOWSPEC is set) and value to the flow requirement
        opValue.type = 0;
        // Boolean.getBoolean reads a JVM system property, so the type changes only when
        // RSSYSPOWSPEC is set to "true" at launch or through System.setProperty.
        if( Boolean.getBoolean("RSSYSPOWSPEC") )
            opValue.type = 1;

        opValue.value = flowReq;

        return opValue;

    }

    /**
     * Uses the same power derivation and carry-forward as getOpValue, but the constraint value is
     * the computed power. Null is returned when that power is missing, even if a flow requirement
     * is stored for the step.
     */
    public OpValue getPowerOpValue( RunTimeStep step ){

        if ( limitSeries == null )
           return null;

        double energy = energyRequirementSeries.array[ step.step ];
        double flowReq = limitSeries.array[ step.step ];

        // variable for output power timeseries
        double power = Double.NEGATIVE_INFINITY;

        if( _contributeStorageOnly == false && RMAConst.isValidValue( energy ) && noPowerPlants == false  ) {
            // get usable energy for 60 minute period (i.e. energy/60min )
            energy /= step.getTimeStepMinutes();
            // get timestep normalized power
             power = energy * 60;
        }

        outputSeries.array[ step.step ] = power;

        // carry the power forward over the decision steps
        int numOptSteps = getController().getReservoirOp().getNumDecisionSteps();
        // The decision-step count here comes from the controller's reservoir op, whereas
        // getOpValue casts the element op to get it.
        for( int i = 0; i < numOptSteps; ++i )
             if ( step.step+i < outputSeries.array.length )
                  outputSeries.array[step.step+i] = power;

        // check for invalid power value... if invalid then do not constrain next optimization step
        if( RMAConst.isValidValue( power ) == false )
            return null;

        // real constraint... valid power value (i.e. not missing)
        OpValue opValue = new OpValue();

        // set op type to flow constraint (power constraint when RSSYSPOWSPEC is set) and value to the power
        opValue.type = 0;
        if( Boolean.getBoolean("RSSYSPOWSPEC") )
            opValue.type = 1;

        opValue.value = power;

        return opValue;
    }

    /**
     * Returns zero when the parent rule cannot be found, otherwise the parent's period step count.
     */
    public int getMaxPeriodSteps(){
    	SystemHydropowerRule systemHydroRule = getParentRule();
		if (systemHydroRule == null)
			return 0;
		else
			return systemHydroRule.getPeriodSteps();
    }

    /**
     * The parent owns this flag. Without a parent it reads as false, and the setter below does
     * nothing.
     */
    public boolean useEnergyRequiredTimeSeries(){
        SystemHydropowerRule systemHPwrRule = getParentRule();
        if ( systemHPwrRule == null )
        	return false;
        else
        	return systemHPwrRule.useEnergyRequiredTimeSeries();
    }

    public void setUseEnergyRequiredTimeSeries( boolean value ){
    	SystemHydropowerRule systemHPwrRule = getParentRule();
        if ( systemHPwrRule == null )
        	return;
        else
        	systemHPwrRule.setUseEnergyRequiredTimeSeries( value );
    }

    public boolean getContributeStorageOnly(){
        return _contributeStorageOnly;
    }

    public boolean getPassThruOnly(){
        return _passThruOnly;
    }

    public void setContributeStorageOnly(boolean contributeStorageOnly){
        _contributeStorageOnly= contributeStorageOnly;
    }

    public void setPassThruOnly(boolean passThruOnly){
        _passThruOnly = passThruOnly;
    }

    public boolean isLocalRule(){
        return false;
    }

    public boolean isDnstrmRule(){
        return false;
    }

    public boolean isPerAvgRule(){
        return true;
    }

    public int getDailyGenerationPattern(){
      return dailyGenerationPattern;
    }

    public void setDailyGenerationPattern( int pattern ){
        dailyGenerationPattern = pattern;
    }


    public boolean initializeCompute() {

      // get the system from the operations element
      ReservoirElement thisRsrElm = (ReservoirElement)super._controller.getElementOp().getOperationsElement();
      RssSystem rssSystem = thisRsrElm.getSystem();
      // The cached series and parent are cleared before base initialization, so nothing from an
      // earlier compute survives if a lookup below fails.
      outputSeries = null;
      energyRequirementSeries = null;
      parentRule = null;

      super.initializeCompute();

      // The parent is resolved only after the base class has initialized. A missing parent stops
      // the compute with false, before this rule is registered with any parent.
      parentRule = getParentRule();
      if( parentRule == null ) {
        rssSystem.printErrorMessage( "SystemHydroPowerOpRule.initializeCompute: failed to find parent SystemHydropowerRule for rule " + this.getName() );
        return false;
      }

      //adds this system rule to the parent rule;
      parentRule.addChildRule(this, getOperationsElement().getIndex() );


      // add datastore place holders for the following
      outputSeries = getTSContainer( getTSProxyName(), VID_PWR_REQUIRED );
      energyRequirementSeries = getTSContainer( getTSProxyName(), VID_PWR_ENGYREQD );

      if ( outputSeries == null || energyRequirementSeries == null  ) {
          rssSystem.printErrorMessage( "SystemHydropowerOpRule: failed to get output power or energy time series container" );
          return false;
      }

      PowerPlant powerPlants[] = thisRsrElm.getPowerPlants();
      // A null plant array and a zero-length one both count as no plants. Either case later
      // suppresses the power calculation in the op-value methods.
      noPowerPlants = ( powerPlants == null || powerPlants.length <= 0 );


      return true;

    }


    /**
     * Always returns null, so this rule yields no constraint through this method.
     */
    public OpValue evaluateRule( RunTimeStep runTimeStep, double previousValue, int calibDate, boolean isTargetRelease ) {
      return null;
    }

    public void evaulatePerformance( RunTimeWindow runTimeWindow ){
       // the parent rule is in charge of evaluating performance for all of its reservoirs,
       // not the individual child rules.
       OpRule aggRule = ( ( RssTSLocationObject) this ).getSystem().getSystemHydropowerRule( getParentRuleIndex() );
       // The parent is looked up fresh here rather than through the getParentRule cache. When none
       // is found, nothing is evaluated.
       if ( aggRule == null )
            return;

       aggRule.evaulatePerformance( runTimeWindow );
    }

    public int getParentRuleIndex(){
        return m_parentRuleIndex;
    }

    public void setParentRuleIndex( int m_systemPowerOpRule ){
        m_parentRuleIndex = m_systemPowerOpRule;
    }

    public int[] getReservoirIndexArray(){
        // Returns a copy so callers cannot change the stored indices. Null comes back only if null
        // was stored, which setReservoirIndexArray never does.
        if ( reservoirIndexArray == null)
             return null;
        else {
             int length =  reservoirIndexArray.length;
             int[] array = new int[reservoirIndexArray.length];
             System.arraycopy( reservoirIndexArray, 0, array, 0, reservoirIndexArray.length );
             return array;
        }
    }

    public void setReservoirIndexArray( int[] indices ){
        // Null becomes an empty array. Otherwise the input is copied, so later changes to the
        // caller's array do not reach this rule.
        if ( indices == null ) {
           reservoirIndexArray = new int[0];
           return;
        }

        reservoirIndexArray = new int[indices.length];
        System.arraycopy( indices, 0, reservoirIndexArray, 0, reservoirIndexArray.length );
    }

    public int getStartingDay() {
        return startingDay;
    }

    /**
     * This setter and the two day setters below throw IllegalArgumentException for any day
     * DaysOfWeek.isValidDay rejects, and the stored value stays unchanged.
     */
    public void setStartingDay(int startDay) {
        if (DaysOfWeek.isValidDay(startDay) == false)
            throw new IllegalArgumentException(
                "Invalid Day being set in SystemHydropowerOpRule.setStartingDay()");
        this.startingDay = startDay;
    }

    public int getDayBelongsToTerm(){
        return dayBelongsToTerm;
    }

    public void setDayBelongsToTerm( int day ){
        if ( DaysOfWeek.isValidDay( day ) == false )
            throw new IllegalArgumentException( "Invalid Day being set in SystemHydropowerOpRule.setDayBelongsToTerm()" );

         dayBelongsToTerm = day;
    }

    public int getStartDayOfPeriod(){
        return startDayOfPeriod;
    }

    public void setStartDayOfPeriod( int day ){
        if ( DaysOfWeek.isValidDay( day ) == false )
           throw new IllegalArgumentException( "Invalid Day being set in SystemHydropowerOpRule.setStartDayOfPeriod()");

        startDayOfPeriod = day;
    }

    private void createDefaultData() {
        // Negative infinity marks each month as missing, the same marker the op-value methods
        // store when no power is computed.
        Arrays.fill(this.monthlyPowerRequirement, Double.NEGATIVE_INFINITY);
    }

    public int getGenerationPeriod() {
        return generationPeriod;
    }

    public void setGenerationPeriod( int period ) {
        // Only 0, 1 and 2 are accepted. Anything else throws and keeps the previous period.
        if ( period != 1 && period != 0 && period != 2 )
            throw new IllegalArgumentException( "Invalid geration period in SystemHydropowerOprRule.setGenerationPeriod()");
        generationPeriod = period;
    }

    public double[] getMonthlyPowerRequirement() {

        // Returns a copy, so editing the result leaves this rule's requirements unchanged.
        double[] array = new double[monthlyPowerRequirement.length];
        System.arraycopy( monthlyPowerRequirement, 0, array, 0,
            monthlyPowerRequirement.length);
        return array;
    }

    public void setMonthlyPowerRequirement(double[] power) {
        // Null input is ignored. At most the stored array's length is copied: a 5-value input
        // overwrites months 0 to 4 while months 5 to 11 keep their old values, and a 14-value
        // input has its last two values dropped.
        if (power == null)
            return;

        int length = power.length > monthlyPowerRequirement.length ?
            monthlyPowerRequirement.length : power.length;
        System.arraycopy(power, 0, monthlyPowerRequirement, 0, length);
    }

    public SeasonalRecord getSeasonalPowerRequirement() {
        // The unit system is refreshed on every read. The stored record itself is returned, so
        // changes the caller makes to it affect this rule.
        seasonalPowerRequirement.setUnitSystem(getUnitSystem());
        return seasonalPowerRequirement;
    }

    public void setSeasonalPowerRequirement(SeasonalRecord power) {
        // Null is ignored; otherwise the given record is stored by reference, not copied.
        if (power == null)
            return;

        this.seasonalPowerRequirement = power;
    }

    public void setRequirementVariation( int varies ) {
        // Only 0 and 1 are accepted; any other value throws and keeps the previous setting.
        if ( varies != 0 && varies != 1 )
            throw new IllegalArgumentException( "Invalid HydroPower Variation Requirement" );

        requirementVariation = varies;
    }

    public int getRequirementVariation() {
        return requirementVariation;
    }

    public int getPowerReqSpecification(){
        return powerReqSpecification;
    }

    public void setPowerReqSpecification( int specified ){
        // Any value outside 10 to 14 throws and keeps the previous specification.
        if ( specified != 10
                && specified != 11
                && specified != 12
                && specified != 13
                && specified != 14 )
            throw new IllegalArgumentException( "Invalid Power Requirement Specification in SystemHydropowerOpRule.setPowerReqSpecifaction()");
        powerReqSpecification = specified;
    }

    public void setUsePlantFactor( boolean plantFactorEnabled ) {
        this.plantFactorEnabled = plantFactorEnabled;
    }

    public boolean usePlantFactor() {
        return plantFactorEnabled;
    }

    public PowerGenerationPatternContainer getPowerPatternContainer() {
        return powerPatternContainer;
    }

    public void setPowerPatternContainer( PowerGenerationPatternContainer container ) {
         powerPatternContainer = container;
    }

    public PowerGenerationPatternContainer getResPowerPatternContainer( int resIndex ) {
         // Never returns null. A missing table or entry is created on demand, and later calls for
         // the same index return that same container, which callers can edit in place.
         if ( resPowerPatternTable == null  ) {
              resPowerPatternTable = new Hashtable<Object, PowerGenerationPatternContainer>();
         }

         // Keys are Integer objects, so equal index values from separate calls find the same
         // entry.
         Integer key = new Integer( resIndex );
         PowerGenerationPatternContainer container;
         if ( ( container = resPowerPatternTable.get( key ) ) == null ) {
             container = new PowerGenerationPatternContainer();
             resPowerPatternTable.put( key , container );
         }

         return container;

    }

    public void setResPowerPatternContainer( int resIndex, PowerGenerationPatternContainer container ) {
         if ( resPowerPatternTable == null  )
              resPowerPatternTable = new Hashtable<Object, PowerGenerationPatternContainer>();

         Integer key = new Integer( resIndex );
         resPowerPatternTable.put( key , container );

    }

    public Hashtable<Object, PowerGenerationPatternContainer> getResPowerPatternTable() {
         return resPowerPatternTable;
    }

    /**
     * Pulls every parent setting into this rule: name, description, flags, the day and period
     * settings, the requirements and the reservoir list. The pattern container is cloned and the
     * per-reservoir table comes from the parent's clone method; other values are stored as the
     * parent's getters return them. Storing the parent's index lets getParentRule find the parent
     * later.
     */
    public void copyParentInto( SystemHydropowerRule parent ) {
         setName ( parent.getName() );
         setDescription( parent.getDescription() );
         plantFactorEnabled = parent.usePlantFactor();
         independentPowerRequirement = parent.useIndependantPowerRequirement();
         dailyGenerationPattern = parent.getDailyGenerationPattern();
         powerPatternContainer = (PowerGenerationPatternContainer)parent.getPowerPatternContainer().clone();
         resPowerPatternTable = parent.getResGenPatternTableClone();
         monthlyPowerRequirement = parent.getMonthlyPowerRequirement();
         seasonalPowerRequirement = parent.getSeasonalPowerRequirement();
         requirementVariation = parent.getRequirementVariation();
         powerReqSpecification = parent.getPowerReqSpecification();
         startingDay = parent.getStartingDay();
         dayBelongsToTerm = parent.getDayBelongsToTerm();
         startDayOfPeriod = parent.getStartDayOfPeriod();
         generationPeriod = parent.getGenerationPeriod();
         reservoirIndexArray = parent.getReservoirSystemIndicies();
         m_parentRuleIndex = parent.getIndex();

    }

    public boolean useIndependantPowerRequirement() {
         return independentPowerRequirement;
    }

    public void setIndependantPowerRequirement( boolean independent ) {
         independentPowerRequirement = independent;
    }

    public int getRuleLimitType(){
        return 0;
    }

    public Vector getActiveTSRecordProxies( Vector list, int constraintLimitType ) {

        // The two power proxies are added only for limit type 0. The list is then handed to the
        // parent rule and the parent's result is returned, or the list is returned as it stands
        // when no parent is found.
        list = super.getActiveTSRecordProxies( list, constraintLimitType );

        if ( constraintLimitType == 0  ){
            TSRecordProxy proxy = getTSRecordProxy(  getTSProxyName(), VID_PWR_REQUIRED  );
            if ( proxy != null )
                list.addElement( proxy );

            proxy = getTSRecordProxy(  getTSProxyName(), VID_PWR_ENGYREQD  );
            if ( proxy != null )
                list.addElement( proxy );

        }

        RssTSLocationObject tsLocObj =
            ( (RssTSLocationObject)this ).getSystem().getSystemHydropowerRule( getParentRuleIndex() ) ;
        if ( tsLocObj != null )
            return  tsLocObj.getActiveTSRecordProxies( list, constraintLimitType );

        return list;
    }

    public void updateTSProxyList(){
        // set up the time series proxies for this rule
        super.updateTSProxyList();

        // Each proxy is added only if it is absent, so repeated calls do not create duplicates.
        if ( getTSRecordProxy(  getTSProxyName(), VID_PWR_REQUIRED  ) == null  )
            addTSRecordProxy( getTSProxyName(), VID_PWR_REQUIRED );

        if ( getTSRecordProxy( getTSProxyName(), VID_PWR_ENGYREQD  ) == null  )
            addTSRecordProxy( getTSProxyName(), VID_PWR_ENGYREQD );

        RssTSLocationObject tsLocObj =
            ( (RssTSLocationObject)this ).getSystem().getSystemHydropowerRule( getParentRuleIndex() ) ;

        // do not forget getting updated by parent
        if ( tsLocObj != null )
            tsLocObj.updateTSProxyList();
    }


    public void clearTSProxyList(){
        super.clearTSProxyList();

        RssTSLocationObject tsLocObj =
            ( (RssTSLocationObject)this ).getSystem().getSystemHydropowerRule( getParentRuleIndex() ) ;

        // let parent clear its lists too
        if ( tsLocObj != null )
             tsLocObj.clearTSProxyList();
    }

    public Object getFieldObject(Field field){
        try{
            // Reflective read; a field this class cannot access is passed to the superclass
            // instead.
            return field.get( this );
        }
        catch( IllegalAccessException e ) {
            return super.getFieldObject( field );
        }
    }

    public boolean setFieldObject( Field field, Object obj ){

       // A failed write, whether refused by access rules or because the value or field does not
       // fit this object, falls back to the superclass, whose result is returned.
       try {
         field.set( this, obj );
         return true;

       } catch ( IllegalAccessException e ) {
          return super.setFieldObject( field, obj );
       } catch ( IllegalArgumentException e ) {
          return super.setFieldObject( field, obj );
       }
    }

    public synchronized Object clone() {
       // After the base clone only the pattern container is cloned, so clone and original can
       // change that pattern independently; other reference fields are whatever the base clone
       // gives.
       SystemHydropowerOpRule clone = ( SystemHydropowerOpRule) super.clone();
       clone.powerPatternContainer = (PowerGenerationPatternContainer)powerPatternContainer.clone();

       return clone;
    }

    public void outputReport( AlternativeInputReport report, org.jdom.Element rule ){
         // Writes the rule's settings as attributes, then adds child elements for the seasonal
         // times and data, the contributing reservoir indices (taken through the copying getter)
         // and the power generation pattern.
         super.outputReport( report, rule );
         rule.setAttribute( "Rule", "HydropowerSystemHydropower" );

         rule.setAttribute( "PowerVaries", Integer.toString( requirementVariation ) );
         rule.setAttribute( "SpecifiedAs", Integer.toString( powerReqSpecification ) );
         rule.setAttribute( "StartingDay", Integer.toString( startingDay ) );
         rule.setAttribute( "DayBelongsToTerm", Integer.toString( dayBelongsToTerm ) );
         rule.setAttribute( "DayofPeriod", Integer.toString( generationPeriod ) );
         rule.setAttribute( "StartDayofPeriod", Integer.toString( startDayOfPeriod  ) );

         rule.setAttribute( "PowerGenerationPattern", Integer.toString( getDailyGenerationPattern() ) );

         org.jdom.Element seasonalTimesElm = new org.jdom.Element( "Seasonal_Times" );
         rule.addContent( seasonalTimesElm );
         XMLUtilities.createArrayElements( seasonalTimesElm, seasonalPowerRequirement.getTimeArray() );

         org.jdom.Element seaonalDataElm = new org.jdom.Element( "Seasonal_Data" );
         rule.addContent( seaonalDataElm );
         XMLUtilities.createArrayElements( seaonalDataElm, seasonalPowerRequirement.getDataArray() );

         org.jdom.Element reservoirsList = new org.jdom.Element( "ContibutingReservoirIDs" );
         rule.addContent( reservoirsList );
         XMLUtilities.createArrayElements( reservoirsList, getReservoirIndexArray() );


         org.jdom.Element powerGenPattern = new org.jdom.Element( "PowerGenerationPattern" );
         rule.addContent( powerGenPattern );
         getPowerPatternContainer().outputReport( report, powerGenPattern );

    }

    public WaterAccount getWaterAccount(){
        return waterAccount;
    }

    public void setWaterAccount( WaterAccount waterAccount ){
        this.waterAccount = waterAccount;
    }

    boolean isPowerRule() {
        // True only when power is not limited to storage and the reservoir has plants. The plant
        // check reflects the reservoir only after initializeCompute has run.
        if( _contributeStorageOnly == false && noPowerPlants == false )
            return true;
        return false;
    }
}
