package hec.rss.model;

import hec.data.DataSetException;
import hec.data.Parameter;
import hec.data.Units;
import hec.heclib.dss.DSSPathname;
import hec.io.DSSIdentifier;
import hec.model.PairedValues;
import hec.model.RunTimeStep;
import hec.model.ValuePair;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rma.util.DSSPathPartGenerator;

public class SsarrRouting extends Routing
{

    /*
     * Constructors
     */

    public SsarrRouting()
    {
        super();
    }

    public SsarrRouting(Element element)
    {
        super(element);
    }

    public void setupForSerialization()
    {
        super.setupForSerialization();

        // Without a table there is no paired-data record, so no DSS identifier is set up.
        if (_outflowTimeOfStorageTable == null) return;

        // setup the DSS Identifier for reading and writing
        // the _outflowTimeOfStorageTable
        DSSPathname pathname = new DSSPathname();
        DSSPathPartGenerator generator = (DSSPathPartGenerator) new RSimDssPathPartGenerator();
        // A Part is the top grandparent of the element
        String aPart = this.getElement().getTopParent().getName();
        ArrayList list = new ArrayList();
        list.add(aPart);
        aPart = generator.generatePathnamePart(list, "");
        pathname.setAPart(aPart);


        // We need to empty the list so that the B part is expanded correctly
        list.clear();


        String thisName = this.getElement().getName();
        // A name starting with "~" is replaced by the parent's name, when there is a parent, so
        // the pathname carries a readable name.
        if (thisName != null && thisName.startsWith("~"))
        {
            Element p = this.getElement().getParent();
            if (p != null) thisName = p.getName();
        }

        // connector A and B shouldn't be the same
        if (!thisName.equalsIgnoreCase(aPart)) list.add(thisName);


        // add SSARR to the mix
        list.add("SSARR");


        String bPart = "";
        RssSystem system = this.getSystem();
        // With a system, the B part is made unique across that system; without one, the parts are
        // simply joined with "-".
        if (system != null)
        {
            bPart = system.generateUniquePathPart(list, "-");
        }
        else
        {
            bPart = generator.generatePathnamePart(list, "-");
        }

        pathname.setBPart(bPart);

        // create the c part
        String cPart = Parameter.getParamString(Parameter.PARAMID_FLOW)+"-"+Parameter.getParamString(-1);
        pathname.setCPart(cPart);


        String dpFilename  = this.getElement().getSystem().getDssPairedDataFilePath();
        String dpPathname  =pathname.getPathname();

        _outflowTimeOfStorageTable.setDssIdentifer(new DSSIdentifier(dpFilename, dpPathname));
        _outflowTimeOfStorageTable.setParamXId(Parameter.PARAMID_FLOW);
        _outflowTimeOfStorageTable.setParamYId(-1);
        _outflowTimeOfStorageTable.setUnitSystem(this.getUnitSystem());
    }

    public synchronized Object clone()
    {
        // The table is cloned so the copy and the original do not share one mutable table.
        SsarrRouting retval = (SsarrRouting) super.clone();

        if (_outflowTimeOfStorageTable != null)
        {
            retval._outflowTimeOfStorageTable = (PairedValues) this._outflowTimeOfStorageTable.clone();
        }

        return retval;
    }


    /**
     * Copies the current subreach outflows into the saved state slot
     * with the given index.
     *
     * @param savedStateCount
     */
    public void saveFunctionState(int savedStateCount)
    {
        // An out-of-range index, an empty slot or a slot shorter than the subreach array makes
        // this a silent no-op.
        if (stateHistory != null && savedStateCount < stateHistory.length)
        {
            double[] a = (double[]) stateHistory[savedStateCount];
            if (a != null && a.length >= subreachOutflows.length)
            {
                System.arraycopy(subreachOutflows, 0, a, 0, subreachOutflows.length);
            }
        }

    }

    /**
     * Saves the Routing objects state for the start of the simulation so the
     * simulation can be run with an initial state other than zero flow throughout
     * the routine equations.
     */
    public void saveHotstartState(HotstartState aParentSystemHotstartState, int savedStateCount)
    {
        // The child state is looked up by name and class name; the first save creates and
        // registers it, and later saves reuse it.
        HotstartState localState = (SsarrRoutingHotstartState)
                aParentSystemHotstartState.getChildState(getName(), this.getClass().getName());
        if (localState == null)
        {
            localState = new SsarrRoutingHotstartState(this);
            aParentSystemHotstartState.addChildState(localState);
        }
        localState.saveState(savedStateCount);

    }

    /**
     * Restores the Routing objects state for the start of the simulation so the
     * simulation can be run with an initial state other than zero flow throughout
     * the routine equations.
     */
    public boolean restoreHotstartState(HotstartState aParentSystemHotstartState)
    {
        SsarrRoutingHotstartState localState = (SsarrRoutingHotstartState)
                aParentSystemHotstartState.getChildState(getName(), this.getClass().getName());
        if (localState != null)
        {
            // The found state is attached to this routing before restoring, so it writes into this
            // instance.
            localState.routing(this);
            return localState.restoreState();
        }
        else
        {
            this.printErrorMessage("Failed to find SsarrRouting"
                    + " hotstart state for " + this.getElement());
            return false;
        }
    }




    /**
    * This method is used to restore the prior functional form local data that may
    * have been changed during a forecast. It works in conjunction with the
    * saveFunctionState method.
    */
    public void restoreFunctionState(int savedStateCount)
    {
        if (stateHistory != null && savedStateCount < stateHistory.length)
        {
            double[] a = (double[]) stateHistory[savedStateCount];
            if (a != null && a.length >= previousReachFlows.length)
            {
                System.arraycopy(a, 0, previousReachFlows, 0, previousReachFlows.length);
                System.arraycopy(a, 0, subreachOutflows, 0, subreachOutflows.length);
                // Slot 6 clears initialStateSet, so the next computeRouting re-seeds every
                // subreach from the upstream inflow at its first step.
                if (savedStateCount == 6) initialStateSet = false;
            }
        }

    }


    /*
     * Methods
     */

    /**
     * Computing a SSARR Routine.
     */
    public int computeRouting(RunTimeStep runTimeStep)
    {
        int tStep = runTimeStep.step;
        int nsteps = runTimeStep.nstep;
        runTimeStep.getTimeStepMinutes();


        // On the first call, every subreach starts at the inflow at the current step, which is
        // steady flow through the reach.
        if (!initialStateSet)
        {
            // Initialize the reach flows to the inflow hydrograph of the first
            // data point.
            // Note that subreachOutflows is set inside of the routine calc with the
            // calculated incremental outflows.
            for (int i = 0; i < _numberReaches; i++)
            {
                previousReachFlows[i] = this._tsUpstrm[tStep];
            }
            initialStateSet = true;
        }


         double tsLengthHours = (double) runTimeStep.getTimeStepMinutes()/60.0;

        for (int i = 0; i < (nsteps); i++)
        {
            double qNew = this._tsUpstrm[tStep + i];
            double qOld = 0.0;

            // At the very first step there is no earlier inflow, so qOld falls back to index 0 and
            // the inflow is treated as constant over that step.
            if (i + tStep - 1 > 0) qOld = this._tsUpstrm[i + tStep - 1];
            else qOld = this._tsUpstrm[0];

            // save a hotstart state at this step if the system asks for one
            if(runTimeStep!=null &&
                    this.getSystem().createHotstart)
            {
                int thisStep=0;
                thisStep= tStep+i;

                if(this.getSystem().shouldSaveHotstartAtTimeStep(thisStep,runTimeStep.flag))
                {
                    List Elems = new ArrayList(1);
                    Elems.add(this.element.getTopParent());
                    this.getSystem().checkSaveHotstart(thisStep,runTimeStep.flag,Elems);
                }
            }

            this._tsDnstrm[i+tStep] = this.computeRoutingStep(tsLengthHours,qOld,qNew);


            /*
             * Save the state for the last actual step as state 4
             */
            if (i==runTimeStep.rtw.getForecastSteps()-runTimeStep.rtw.getNumRoutingSteps()-1)
            {
                this.element.saveElementState(4);
            }

        }

        return this.checkForecastCalc(runTimeStep, true);
    }

    /**
     * Computes a single forecast step of the SSARR routing.
     */
    public int computeForecastStep(RunTimeStep runTimeStep)
    {
        double qNew = this._tsUpstrm[runTimeStep.step];
        double qOld;
        // At step 0 qOld equals qNew, so the first step sees flat inflow.
        if (runTimeStep.step > 0) qOld = this._tsUpstrm[runTimeStep.step - 1];
        else qOld = this._tsUpstrm[0];

        this._tsDnstrm[runTimeStep.step] = this.computeRoutingStep(runTimeStep.getTimeStepMinutes() / 60.0, qOld, qNew);
        return this.checkForecastStepCalc(runTimeStep, true);
    }



    /**
     * Compute the SSARR routing for the flood wave. The time of storage is
     * taken from the time of storage table or from the kts and n coefficients
     * using the average of the previous subreach flows.
     *
     * @param tsIEnd
     *            inflow value at the end of the routing step
     */
    protected double computeRoutingStep(double tsLengthHours,double tsIStart, double tsIEnd) 
    {
        int nreach = _numberReaches;

        // calculate average prior reach flow
        double sumReachFlows = 0;
        for (int i = 0; i < nreach; i++)
        {
            sumReachFlows += previousReachFlows[i];
        }

        double avgWy = sumReachFlows / (double) nreach;

        // Get time of storage
        double wyTime = 0;
        if (_useTable)
        {
            // Table mode: time of storage in hours is interpolated against flow.
            wyTime = _outflowTimeOfStorageTable.interpolate(avgWy);
        }
        else
        {
            double nwyt = avgWy;
            // When the unit system is 2, the flow is scaled before the threshold test below. The
            // power term itself still uses avgWy.
            if (this.getUnitSystem() == 2) nwyt = nwyt * 35.3147;

            // Below a flow of 1 the coefficient kts is used as is, which keeps the power term from
            // growing large at near-zero flow. Otherwise wyTime = kts / avgWy^n. For example, kts
            // = 24, n = 0.5 and avgWy = 400 give 24 / 20 = 1.2 hours.
            if (nwyt < 1.0) wyTime = this._kts ;
            else 	wyTime = this._kts / Math.pow(avgWy, this._nCoefficient);
        }

        // Setup the local working arrays

        for (int i = 0; i < nreach; i++)
        {
            workingFlows[i] = previousReachFlows[i];
        }

        inflowStarts[0] = tsIStart;
        inflowEnds[0] = tsIEnd;

        int nsubsteps = 1;


        // Insure nice step size
        if (wyTime <= tsLengthHours / 2.0)
        {
            nsubsteps = (int) (tsLengthHours / 2.0 / wyTime) + 1;
        }
        double delT = tsLengthHours / nsubsteps;

        // Storage coefficient per substep. For example, delT = 1.5 and wyTime = 1 give 1.5 / 1.75,
        // about 0.857.
        double rPlus = delT / (wyTime + delT / 2.0);
        // The inflow is spread linearly across the substeps, so substep j covers the inflow from
        // start + j*incr to start + (j+1)*incr.
        double inflowIncr = (tsIEnd - tsIStart) / nsubsteps;

        // compute the outflow using a substep of the total inflow
        for (int j = 0; j < nsubsteps; j++)
        {
            inflowStarts[0] = tsIStart + inflowIncr * j;
            inflowEnds[0]=  tsIStart + inflowIncr * (j + 1);

            // The subreaches must be processed in upstream-to-downstream order. Subreach i+1 takes
            // as its inflow the start and end outflow of subreach i for this same substep.
            for (int i = 0; i < nreach; i++)
            {
                double avgOfInAndOutFlows = (inflowStarts[i] + inflowEnds[i]) / 2.0;

                this.substepFlows[i] = this.workingFlows[i] + rPlus * (avgOfInAndOutFlows - this.workingFlows[i]);
                if (i < nreach - 1)
                {
                    // This reads workingFlows[i] before it is overwritten below. Swapping these
                    // steps would give the next subreach a zero-width inflow.
                    inflowStarts[i + 1] = this.workingFlows[i];
                    inflowEnds[i + 1] = this.substepFlows[i];
                }

                this.workingFlows[i] = this.substepFlows[i];

            }// end divide into reaches
        }// end substeps


        // Once every substep is done, the result becomes the state for the next call, and the last
        // subreach's outflow is the reach outflow.
        for (int i = 0; i < nreach; i++)
        {
            subreachOutflows[i] = substepFlows[i];


        }


            // Update the local prevReachFlow arrays for next time steps

            for (int i = 0; i < nreach; i++)
            {
                previousReachFlows[i] = subreachOutflows[i];
            }

            return subreachOutflows[this._numberReaches - 1];
        }




    /**
     * initialize
     *
     * @see hec.rss.model.Routing#initialize()
     */
        public boolean initialize()
    {
        if (!super.initialize())
            return false;

        // Arrays are rebuilt only when the property is absent or exactly "true"; any other value
        // keeps the current arrays and initial-state flag.
        String skipInitialize = System.getProperty("SKIP_INITIALIZE");
        if (skipInitialize == null || skipInitialize.equals("true"))
        {
            this.initialStateSet = false;
            if (this._numberReaches <= 0)
            {
                // A reach count of zero or less is raised to 1, so every array has at least one
                // subreach.
                this._numberReaches = 1;
            }
            previousReachFlows = new double[_numberReaches];
            subreachOutflows = new double[_numberReaches];

            // Seven slots (0 to 6), one for each saved-state index used here, including slot 4 in
            // computeRouting and slot 6 in restoreFunctionState.
            stateHistory = new Object[6+1];

            for (int i=0; i<stateHistory.length; i++)
            { stateHistory[i]=(Object) new double[_numberReaches]; }


            workingFlows = new double[_numberReaches];
            substepFlows = new double[_numberReaches];
            inflowStarts = new double[_numberReaches];
            inflowEnds = new double[_numberReaches];
        }
        return true;
    }


    /*
     * Data
     */

    /**
     * The _outflowTimeOfStorageTable data is a PairedValues object that represents
     * discharge on the X axis and time of storage on the Y axis. All N - 1 subreach
     * outflows are determined by interpolating this table. By default this
     * PairedValues object is initialized without any data. Use the method
     * setOutflowTimeOfStorageTable to supply the table of data.
     */
    PairedValues _outflowTimeOfStorageTable = new PairedValues();

    /**
     * The number reaches value defines the "N" SSARR subreaches used to divide
     * the total reach for computations.
     */
    int _numberReaches = 1;

    /**
     * The n coefficient of the SSARR Exponent Average Method.
     */
    double _nCoefficient = Double.NEGATIVE_INFINITY;

    /**
     * The kts coefficient of the SSARR Exponent Average Method. By default this
     * value is Double.NEGATIVE_INFINITY to indicate it uninitialized.
     */
    double _kts = Double.NEGATIVE_INFINITY;

    /**
     * The useTable boolean controls whether the time of storage is taken
     * from the _outflowTimeOfStorageTable or computed using the n and kts
     * coefficients (Exponent Average Method).
     */
    boolean _useTable = false;
    private transient double previousReachFlows[];
    transient double subreachOutflows[];
    transient Object stateHistory[];

    private transient double workingFlows[];
    private transient double substepFlows[];
    private transient double inflowStarts[];
    private transient double inflowEnds[];
    private transient boolean initialStateSet = false;
    private transient boolean useSI = true;

    /**
     * This method sets the time of storage data for the outflow. If data coming in
     * is of another unit system, convert it to our local system and use that.
     */
    public void setOutflowTimeOfStorageTable(PairedValues outflowTimeOfStorageTable)
    {
        // Unit system 0 means unset: the table takes this routing's unit system and axis ids and
        // is kept by reference.
        if (outflowTimeOfStorageTable.getUnitSystem()==0)
        {
            outflowTimeOfStorageTable.setUnitSystem(this.getUnitSystem());
            outflowTimeOfStorageTable.setParamYId(-1);
            outflowTimeOfStorageTable.setParamXId( Parameter.PARAMID_FLOW);
            _outflowTimeOfStorageTable = outflowTimeOfStorageTable;
        }
        else if (outflowTimeOfStorageTable.getUnitSystem() == this.getUnitSystem()) // just use it...

        {
            // Same unit system: the caller's table is kept by reference, so later edits to it show
            // through here.
            this._outflowTimeOfStorageTable = outflowTimeOfStorageTable;
        }
            else // have to do some conversions
        {
            // the unit system we should base on
            String thisUnits = Parameter.getUnitsStringForSystem(Parameter.PARAMID_FLOW,this.getUnitSystem());

            // the incoming unit system
            String incomingUnits =Parameter.getUnitsStringForSystem(Parameter.PARAMID_FLOW,outflowTimeOfStorageTable.getUnitSystem());

            // Only X (flow) is converted; Y (time of storage) is copied unchanged.
            PairedValues _converteddischargeOfWyTable = new PairedValues();

            Vector dataList = outflowTimeOfStorageTable.getDataVector();
            for (int i = 0; i < dataList.size(); i++)
            {
                ValuePair ds = (ValuePair) dataList.elementAt(i);
                double yval=ds.yval;
                double xval=ds.xval;
                try
                {
                    xval = Units.convertUnits(ds.xval ,incomingUnits ,thisUnits);
                }
                catch (DataSetException e)
                {
                    // If a conversion fails, the pair keeps its unconverted flow and processing
                    // goes on.
                    System.out.println(e.getMessage());
                    e.printStackTrace();
                }
                _converteddischargeOfWyTable.addPair(xval,yval);
            }
             PairedValues conv=_converteddischargeOfWyTable;
            this._outflowTimeOfStorageTable = conv;
        }



    }

    /**
     * This method sets the N coefficient for the SSARR Exponent Average Method.
     *
     * @param nCoefficient
     */
    public void setNCoefficient(double nCoefficient)
    {
        _nCoefficient = nCoefficient;
    }

    /**
     * This method gets the N coefficient for the SSARR Exponent Average Method.
     */
    public double getNCoefficient()
    {
        return _nCoefficient;
    }

    /**
     * This method sets the kts coefficient for the SSARR Exponent Average Method.
     *
     * @param kts
     */
    public void setKTS(double kts)
    {
        _kts = kts;
    }

    /**
     * This method gets the kts coefficient for the SSARR Exponent Average Method.
     */
    public double getKTS()
    {
        return _kts;
    }

    /**
     * This method sets whether to use the Exponent Average Method or Default Table
     * Method. If true, will use the Default Table Method. If false, will use the
     * Exponent Average Method.
     *
     * @param useTable
     */
    public void setUseTable(boolean useTable)
    {
        _useTable = useTable;
    }

    /**
     * This method returns whether to use the Exponent Average Method or Default
     * Table Method. If true, will use the Default Table Method. If false, will use
     * the Exponent Average Method.
     */
    public boolean useTable()
    {
        return _useTable;
    }

    /**
     * This method sets the number reaches ("N") on the SSARR Model.
     *
     * @param numberReaches
     */
    public void setNumberReaches(int numberReaches)
    {
        // Integer.MIN_VALUE and any value of zero or less give 1. The state arrays are reallocated
        // and initialStateSet is cleared, so the next compute re-seeds from the inflow.
        if (numberReaches != Integer.MIN_VALUE && numberReaches > 0)
            _numberReaches = numberReaches;
        else
            _numberReaches = 1; // set to lowest value to prevent errors

        previousReachFlows = new double[_numberReaches];
        subreachOutflows = new double[_numberReaches];
        initialStateSet = false;
    }

    /**
     * This method gets the number reaches ("N") on the SSARR Model.
     */
    public int getNumberReaches()
    {
        return _numberReaches;
    }

    public PairedValues getOutflowTimeOfStorageTable()
    {
        // Each call stamps the current unit system and axis ids onto the stored table itself, not
        // onto a copy.
        _outflowTimeOfStorageTable.setUnitSystem(this.getUnitSystem());
        _outflowTimeOfStorageTable.setParamXId(Parameter.PARAMID_FLOW);
        _outflowTimeOfStorageTable.setParamYId(-1);
        return _outflowTimeOfStorageTable;
    }

    /*
     * setIsSI
     *
     * @param isSI
     */
    public void setIsSI(boolean isSI)
    {
        useSI = isSI;
    }

    public boolean readData(BufferedReader reader)
    {
        return false;
    }

    public boolean writeData(BufferedWriter writer)
    {
        return false;
    }

    public void convertToWatershedUnits()
    {}

    public Object getFieldObject(Field field)
    {
        try
        {
            // Fields this class can reach reflectively are handled here; inaccessible ones fall
            // through to the superclass.
            return field.get(this);
        }
        catch (IllegalAccessException e)
        {
        }
        return super.getFieldObject(field);
    }

    public boolean setFieldObject(Field field, Object aValue)
    {
        try
        {
            // A wrong-typed value or an inaccessible field falls back to the superclass setter
            // instead of failing.
            field.set(this, aValue);
            return true;
        }
        catch (IllegalAccessException e)
        {
        }
        catch (IllegalArgumentException e)
        {
        }
        return super.setFieldObject(field, aValue);
    }

    /**
     * outputReport
     *
     * @param report
     *            AlternativeInputReport
     * @param element
     *            Element
     */
    public void outputReport(AlternativeInputReport report, org.jdom.Element element)
    {
        element.setAttribute("NumberOfSubreaches", Integer.toString(_numberReaches));

        // Only the active method's inputs are reported: either the flow and time-of-storage
        // arrays, or n and kts.
        if (_useTable)
        {
            org.jdom.Element outflow = new org.jdom.Element("Outflow");
            element.addContent(outflow);
            XMLUtilities.createArrayElements(outflow, _outflowTimeOfStorageTable.getXArray());
            org.jdom.Element timeofstorage = new org.jdom.Element("TimeOfStorage");
            element.addContent(timeofstorage);
            XMLUtilities.createArrayElements(timeofstorage, _outflowTimeOfStorageTable.getYArray());
        }
        else
        {
            element.setAttribute("NumberOfCoefficients", Double.toString(_nCoefficient));
            element.setAttribute("KTS", Double.toString(_kts));
        }
    }

    /**
     * initializeStandalone
     *
     * @return boolean
     */
    public boolean initializeStandalone()
    {
        // Allocation happens only while initialStateSet is false, so an already seeded run keeps
        // its arrays and flows.
        if (!this.initialStateSet)
        {
            if (this._numberReaches <= 0)
            {
                this._numberReaches = 1;
            }
            previousReachFlows = new double[_numberReaches];
            subreachOutflows = new double[_numberReaches];
            stateHistory = new Object[7];
            for (int i=0; i<stateHistory.length; i++)
            { stateHistory[i]=(Object) new double[_numberReaches]; }


            workingFlows = new double[_numberReaches];
            substepFlows = new double[_numberReaches];
            inflowStarts = new double[_numberReaches];
            inflowEnds = new double[_numberReaches];
        }
        return true;
    }

    /**
     * computeRoutingStepStandalone
     *
     * @see Routing#computeRoutingStepStandalone(int, double, double, double, double[],
     *           double[])
     * @param numMinutes
     *            int
     * @param qOld
     *            double
     * @param qNew
     *            double
     * @param qOldGlobal
     *            double
     * @param prevStepReachFlows
     *            double[]
     * @param currentReachFlows
     *            double[]
     * @return double
     */
    public double computeRoutingStepStandalone(int numMinutes,double qOld,double qNew,
                                               double qOldGlobal,
                                               double[] prevStepReachFlows,
                                               double[] currentReachFlows)
    {
        double tsLengthHours = ((double)numMinutes)/60.0;

        // The caller's arrays are offset by one: index 0 holds the inflow and indexes 1 to N hold
        // the subreaches. prevStepReachFlows must therefore have at least N+1 entries.
        System.arraycopy(prevStepReachFlows, 1, this.previousReachFlows, 0, this._numberReaches);
            double retval = this.computeRoutingStep(tsLengthHours,qOld,qNew);
        // currentReachFlows gets the same layout: subreach outflows in 1 to N and the current
        // inflow at index 0.
        System.arraycopy(this.subreachOutflows, 0, currentReachFlows, 1, this._numberReaches);
        currentReachFlows[0] = qNew;
        return retval;
    }

    /**
     * getSubreachFlowArray
     *
     * @param inflow
     *            double
     * @param upstreamTime
     *            double
     * @param tsIndex
     *            int
     * @return double[]
     */
    public double[] getSubreachFlowArray(double inflow, double upstreamTime, int tsIndex)
    {
        // Same layout as the standalone arrays: index 0 is the given inflow, and indexes 1 to N
        // are the latest subreach outflows.
        double[] temp = new double[this._numberReaches + 1];
        for (int i = 0; i < this._numberReaches; i++)
        {
            temp[i + 1] = this.subreachOutflows[i];
        }
        temp[0] = inflow;
        return temp;
    }

    /**
     * getNumberSubreaches
     *
     * @return int
     */
    public int getNumberSubreaches()
    {
        return this._numberReaches;
    }
}
