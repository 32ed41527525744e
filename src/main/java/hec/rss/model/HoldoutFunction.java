package hec.rss.model;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.doubleArrayContainer;
import hec.lang.DSSPathString;
import hec.model.RunTimeStep;
import hec.model.TSRecord;

import java.lang.reflect.Field;

/**
 * A function to forecast downstream flow for a reservoir.
 * This is a reservoir function.
 * It loads a holdout time series (C part "FLOW-HOLDOUT") and
 * proportions this flow to its downstream components for both forecast and hindcast.
 */
public class HoldoutFunction extends Function {
    //Runtime Variables (transient)
    private transient double[] holdoutSeries;
    /**
     * Index i here holds the outlet at index i + 1 of the element vector, because the first
     * element is skipped.
     */
    private transient doubleArrayContainer[] downstreamContainers;
    /**
     * After initialize, these are normalised so that nonzero weights sum to 1.
     */
    private transient double[] downstreamWeights;


    /**
     * Construct the Function
     */
    public HoldoutFunction() { }

    /**
     * Construct the Function.
     *
     * @param element the reservoir element.
     */
    public HoldoutFunction(ReservoirElement element) {
        super(element);
    }

    public void updateTSProxyList() {
        TSRecordProxy proxy = null;
        // Id VID_POOL_HOLDOUT is the time series slot used throughout this function. A proxy is only added when
        // none exists yet.
        if (getTSRecordProxy(VID_POOL_HOLDOUT) == null) {
            // The proxy is built from the reservoir's storage function.
            proxy = RssModelVariableSet.newTSRecordProxy(element.getSystem(), ((ReservoirElement) element).getStorageFunction(), 16);
            if (proxy != null) {
                _tsrecordVector.addElement(proxy);
            }

        }
        // The function is marked modified only when a new proxy was actually added.
        if (proxy != null) {
            setModified(true);
        }
    }

    /**
     * Clone the function element.
     *
     * @return Object
     */
    public synchronized Object clone() {
        HoldoutFunction fn = null;
        fn = (HoldoutFunction) super.clone();
        return fn;
    }

    /**
     * Compute and Store in the element container the outflow time series from this element.
     *
     * @param rts the RunTimeStep.
     * @return the reason (if any)
     */
    public int computeForecastStep(RunTimeStep rts) {
        // Returns 1 until initialize has succeeded. Both arrays are needed to compute a step.
        if ((downstreamContainers == null) || (holdoutSeries == null))
            return 1;
        int nbCount = downstreamContainers.length;
        for (int i = 0; i < nbCount; i++) {
            if (downstreamContainers[i] != null) {
                // Outlets with zero weight are overwritten with 0, not left untouched. For
                // example, a holdout of 300 with weights 0.5, 0.5, 0 writes 150, 150, 0.
                downstreamContainers[i].array[rts.step] = (holdoutSeries[rts.step] * downstreamWeights[i]);
            }
        }
        return 0;
    }

    /**
     * Compute and Store in the element's container the outflow time series from this element.
     * For this function, the Hindcast is exactly the same as the Forecast.
     *
     * @param rts the RunTimeStep.
     * @return the reason (if any)
     */
    public int computeHindcastStep(RunTimeStep rts) {
        return computeForecastStep(rts);
    }

    /**
     * Performs simulation initialisation.
     * Initialises connectivity and verifies (partially) that everything is there.
     *
     * @return true means success
     */
    public boolean initialize() {
        // Any missing piece makes initialize return false, and computeForecastStep then returns 1.
        TSDataSet tsds = element.getSystem().getOutputTSDataSet();
        if (tsds == null) return false;

        TSRecordProxy proxy = getTSRecordProxy(VID_POOL_HOLDOUT);
        if (proxy == null) return false;
        TSRecord rec = tsds.getTSRecord(proxy.getName(), 16);
        if (rec == null) return false;
        DSSPathString dsspath = new DSSPathString(rec.getDSSPathname());
        // The C part is replaced before loading, so the holdout flow series is read instead of the
        // proxy's own series.
        dsspath.setCPart("FLOW-HOLDOUT");
        rec.setDSSPathname(dsspath.getPathname());
        tsds.loadTSRecord(rec.getName(), 16, "");
        holdoutSeries = getTSArray(VID_POOL_HOLDOUT);
        if (holdoutSeries == null) {
            printErrorMessage("Failed to get Holdout Time Series for " + element.getName());
            printErrorMessage("HoldoutFunction.initialize");
            return false;
        }
        int downstreamElementCount = element._elemVector.size();
        downstreamWeights = new double[downstreamElementCount - 1];
        downstreamContainers = new doubleArrayContainer[downstreamElementCount - 1];
        int i;
        // This local shadows the element field, so the reservoir itself is reached through
        // this.element inside the loop.
        Element element;

        // the first element is skipped; all others must be outlets
        for (i = 1; i < downstreamElementCount; i++) {
            element = this.element._elemVector.elementAt(i);
            if (!(element instanceof ReservoirOutletElement)) {
                printErrorMessage("Unexpected element type in reservoir " + this.element.getName());
                printErrorMessage("HoldoutFunction.initialize");
                return false;
            }
            // Only dam outlets receive flow; other outlets start with weight 0.
            if (element instanceof ReservoirDamElement) {
                downstreamWeights[i - 1] = 1.0;
            }
            else {
                downstreamWeights[i - 1] = 0.0;
            }
            RssNode downstreamNode;
            downstreamNode = element.getDownstreamNode();

            if (downstreamNode == null) {
                // An outlet with no downstream node, or no container, gets weight 0, so it is
                // excluded from normalisation.
                downstreamContainers[i - 1] = null;
                downstreamWeights[i - 1] = 0.0;
            }
            else {

                downstreamContainers[i - 1] = downstreamNode.getTSContainer(VID_NODE_FLOW);

                if (downstreamContainers[i - 1] == null)
                    downstreamWeights[i - 1] = 0;
            }
        }

        double sum = 0;
        for (i = 0; i < downstreamElementCount - 1; i++)
            sum += downstreamWeights[i];
        // Example: two dams and one other outlet give 1, 1, 0, which normalises to 0.5, 0.5, 0.
        // With no dams the sum is 0 and every weight stays 0.
        if (sum > 0) {
            for (i = 0; i < downstreamElementCount - 1; i++)
                downstreamWeights[i] /= sum;
        }

        return true;
    }

    /*------------------------------------------------------------------------*/
    /* Methods to implement the AsciiSerializable interface.*/
    /*------------------------------------------------------------------------*/
    /**
     * Gets the field object, for this instance variable
     *
     * @param f
     * @return the object if was able to get the field, else the base class result.
     */
    public Object getFieldObject(Field f) {
        try {
            return f.get(this);
        }
        catch (IllegalAccessException e) {
            // Inaccessible fields are delegated to the base class.
            return super.getFieldObject(f);
        }
    }

    /**
     * Sets the field object, for this instance
     *
     * @param f
     * @param value
     * @return true if was able to set the object.
     */
    public boolean setFieldObject(Field f, Object value) {
        try {
            f.set(this, value);
            return true;
        }
        catch (IllegalAccessException e) {
            return super.setFieldObject(f, value);
        }
        catch (IllegalArgumentException e) {
            return super.setFieldObject(f, value);
        }

    }

}
