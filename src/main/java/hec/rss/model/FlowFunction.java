/*
 * Maps a flow to a rule value by interpolating a flow-to-value table, optionally multiplied by the
 * demand scale. initialize must run before getValue. It finds the node at the stored location
 * index and caches either that node's flow series, or, when the node's upstream element is a
 * junction, the flow series of that junction's connected nodes. getValue then reads one of these
 * caches, interpolates, and reports results that are not valid. The reflection accessors and the
 * deprecated text reader and writer share one "Controller <rule type> <key>=<value>" line format.
 */
package hec.rss.model;

import hec.data.Parameter;
import hec.heclib.util.doubleArrayContainer;
import hec.model.PairedValues;
import hec.model.RunTimeStep;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;

import rma.util.RMAConst;
import rma.util.RMAIO;

public class FlowFunction extends Rule {

    /**
     * Lookup table from flow to rule value; getFlowValues labels both axes as flow.
     */
    PairedValues _flowValues = new PairedValues();
    String _flowLocation = "";
    /**
     * Index of the flow location among the system's nodes; initialize fails while it matches no
     * node, as with the default -1.
     */
    int _flowLocationIndex = -1;
    public static final String FLOW = "Flow";

    public FlowFunction() {
        super();
        setRuleType("Function of Flow");
    }

    @Deprecated
    public FlowFunction(Controller controller) {
        super(controller);
        setRuleType("Function of Flow");
    }

    public FlowFunction(OpController controller) {
        super(controller);
        setRuleType("Function of Flow");
    }

    public void setFlowValues(PairedValues values) {
        _flowValues = values;
    }

    /**
     * Stamps the unit system and both parameter ids onto the stored table on every call, so the
     * caller receives the live object.
     */
    public PairedValues getFlowValues() {
        _flowValues.setUnitSystem(getUnitSystem());
        _flowValues.setParamXId(Parameter.PARAMID_FLOW);
        _flowValues.setParamYId(Parameter.PARAMID_FLOW);
        return _flowValues;
    }

    public void setFlowLocation(String loc) {
        _flowLocation = loc;
    }

    public String getFlowLocation() {
        return _flowLocation;
    }

    public void setFlowLocationIndex(int index) {
        _flowLocationIndex = index;
    }

    public int getFlowLocationIndex() {
        return _flowLocationIndex;
    }

    /**
     * Used to get the new ruleValue.
     * @param step
     * @return
     */
    @Override
    public double getValue(AdjustableParameter ad, RunTimeStep step, double ruleValue) {

        // Some Functions are based off the location that preceded the diversion.
        int n = (step.step > 0 ? step.step - 1 : 0);
        // When initialize has not filled either cache, the incoming ruleValue passes through
        // unchanged.
        double result = ruleValue;
        if (flowSeriesList != null) {
            // Junction case: flows are summed at the current step, not the previous one. For
            // example, inflows of 100 and 50 are interpolated at 150.
            double q = 0;
            for (int i = 0; i < flowSeriesList.size(); ++i) {
                q += ((doubleArrayContainer) flowSeriesList.elementAt(i)).array[step.step];
            }
            result = _flowValues.interpolateValue(q);
           
        } else if (flowSeries != null) {
            // The single series is read at the previous step n, which is clamped to 0 on the first
            // step.
            result = _flowValues.interpolateValue(flowSeries.array[n]);
        }

        // An invalid result is only reported; it is still returned and scaled below.
        if (!RMAConst.isValidValue(result)) {
            controller.getDiversionFunction().printErrorMessage("FlowFunction.getValue: invalid release calculation");
            controller.getDiversionFunction().printErrorMessage("Controller: " + controller.getName());
            controller.getDiversionFunction().printErrorMessage("Date and Time: " + step.dateTimeString());
        }
        if (useDemandScale()) return result * getDemandScale();

        return result;
    }

    private transient doubleArrayContainer flowSeries;
    private transient Vector flowSeriesList; 
        
    @Override
    public boolean initialize() {
        // Clearing both caches keeps containers from an earlier initialize from being reused if
        // this one fails.
        flowSeries = null;
        flowSeriesList = null;
        // get the flow location
        RssNode node = ((RssTSLocationObject)controller.getDiversionFunction()).getSystem().getNode(_flowLocationIndex);
        if (node == null) {
            controller.getDiversionFunction().printErrorMessage("FlowFunction.initialize: Failed to find flow location");
            controller.getDiversionFunction().printErrorMessage("Controller: " + controller.getName());
            return false;
        }
        // get the flow container
        Element upStreamE = node.getUpstreamElement();
        // A missing or non-junction upstream element reads the node's container VID_NODE_FLOW.
        if (upStreamE == null || !(upStreamE instanceof JunctionElement)) {
           // A missing or non-junction upstream element reads the node's own flow container.
           flowSeries = node.getTSContainer(VID_NODE_FLOW);
           if (flowSeries == null) {
            controller.getDiversionFunction().printErrorMessage("FlowFunction.intialize: failed to get flow time series");
            controller.getDiversionFunction().printErrorMessage("Controller: " + controller.getName());
            return false;
           }
        } else {
            // Junction case: collects one series per connected node that qualifies.
            flowSeriesList = new Vector();
            // This could be a number of nodes
            Vector nodes = upStreamE.getNodeVector();
            for (int i=0; i<nodes.size(); ++i) {
                RssNode n = (RssNode)nodes.elementAt(i);
                if (n == null) continue;
                int dir = upStreamE.getNodeDir(i);
                // Nodes with a direction of 0 on the junction contribute no series.
                if (dir == 0) continue;
                Element nUpStreamE = n.getUpstreamElement();
                // Flow coming out of an adjustable diversion is left out of the sum.
                if (nUpStreamE != null && nUpStreamE.getFunction() instanceof AdjustableDiversion) continue; // skip flows from adjustable diversions
                doubleArrayContainer ts = n.getTSContainer(VID_NODE_FLOW);
                // Container VID_NODE_KNOWNFLOW is used when container VID_NODE_FLOW is absent.
                if (ts == null) {
                    ts = n.getTSContainer(VID_NODE_KNOWNFLOW);
                }
                if (ts != null) flowSeriesList.addElement(ts);
            }
            // Fails when every connected node was skipped or had neither flow container.
            if (flowSeriesList.size() <= 0) {
                controller.getDiversionFunction().printErrorMessage("FlowFunction.intialize: failed to get source time series");
                controller.getDiversionFunction().printErrorMessage("Controller: " + controller.getName());
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the value of the requested object in the field construct
     * @return
     */
    @Override
    public Object getFieldObject(Field f) {
        // Reflection access is tried here first; fields this class cannot reach are handed to the
        // parent.
        try {
            return f.get(this);
        } catch (IllegalAccessException e) {
            return super.getFieldObject(f);
        }
    }

    /**
     * Sets the value of the object of the requested field.
     */
    @Override
    public boolean setFieldObject(Field f, Object o) {
        // A wrong value type raises IllegalArgumentException, which is also handed to the parent
        // instead of failing.
        try {
            f.set(this, o);
            return true;
        } catch (IllegalAccessException e) {
            return super.setFieldObject(f, o);
        } catch (IllegalArgumentException e) {
            return super.setFieldObject(f, o);
        }
    }

    @Override
    @Deprecated
    public boolean writeData(BufferedWriter aDataFile) {
        // Writes one keyed line per field, then an End marker and a blank line, in the format that
        // readData parses.
        String type = getRuleType();
        RMAIO.fout(aDataFile, "Controller Rule=" + type);
        RMAIO.fout(aDataFile, "Controller " + type + " Name=" + getName());
        RMAIO.fout(aDataFile, "Controller " + type + " flowLocation=" + _flowLocation);
        RMAIO.fout(aDataFile, "Controller " + type + " flowLocationIndex=" + _flowLocationIndex);
        RMAIO.fout(aDataFile, "Controller " + type + " values=" + _flowValues.getData());
        RMAIO.fout(aDataFile, "Controller " + type + " End");
        RMAIO.fout(aDataFile, "");
        return true;
    }

    @Override
    @Deprecated
    public boolean readData(BufferedReader aDataFile) {
        String line;
        String type;
        String param;
        String rType = getRuleType();
        try {
            line = aDataFile.readLine();
            while (line != null) {
                if (line.length() == 0) {
                    line = aDataFile.readLine();
                    continue;
                }
                // A line without this rule's "Controller <type>" prefix ends parsing; that line
                // has already been taken from the reader.
                if (line.indexOf("Controller " + rType) < 0) { // this is another controller and must be a parent
                    return true;
                }
                type = RMAIO.getType(line, "=");
                param = RMAIO.getParam(line, "=");
                if (type.equals("Controller " + rType + " Name")) {
                    setName(param);
                } else if (type.equals("Controller " + rType + " flowLocation")) {
                    _flowLocation = param;
                } else if (type.equals("Controller " + rType + " flowLocationIndex")) {
                    // The index is parsed with Integer.parseInt.
                    _flowLocationIndex = Integer.parseInt(param);
                } else if (type.equals("Controller " + rType + " values")) {
                    _flowValues.setData(param);
                } else if (type.equals("Controller " + rType + " End")) {
                    return true;
                }
                line = aDataFile.readLine();
            }
        } catch (IOException e) {
            // An I/O failure returns false, while reaching the end of the stream returns true.
            return false;
        }
        return true;
    }

}
