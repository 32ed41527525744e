package hec.rss.model;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.doubleArrayContainer;
import hec.model.RunTimeStep;
import hec.model.TSLocation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;

import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Container class used by OpController to hold algorithm elements.
 * A timeseries element describes the diversion flow (or storage contribution) for a diverter.
 */

public class TimeSeries extends Rule implements TSLocation
{
    /**
     * Record proxies of this rule; lookups scan it by variable id and name.
     */
    Vector<TSRecordProxy> _tsrecordVector = new Vector<TSRecordProxy>();
    public static String diversionSuffix = " Forecast Div";
    @Deprecated  Operations _manager;
    String _diversionName;
    private transient doubleArrayContainer diversionContainer;

    public TimeSeries()
    {
        super();
        setRuleType("Time-Series");
    }

    @Deprecated  public TimeSeries(Controller controller)
    {
        super(controller);
        setRuleType("Time-Series");
        this._manager = controller.getOperations();
    }

    public TimeSeries(OpController controller)
    {
        super(controller);
        setRuleType("Time-Series");
    }

    /**
     * set diversion time series name
     * @param fname Name of the diversion time series.
     */
    public void setDiversionName(String fname)
    {
        _diversionName = fname;
        String timeSeriesName = fname + " "+ getName();
    }

    /**
     * Called to determine the diversion value at a particular time step
     * from the diversion time series.
     *
     * @param params AdjustableParameters used by the rule for evaluations.
     * @param step RunTimeStep containing time information.
     * @param rawValue double
     * @return double The value (possibly adjusted) returned by the rule.
     */
    @Override
    public double getValue(AdjustableParameter params, RunTimeStep step, double rawValue)
    {
        // Requires initialize to have set diversionContainer. Without a data array the raw value
        // is returned unscaled.
        if (diversionContainer.array == null)
        {
            return rawValue;   // shouldn't happen, nothing was input
        }

        // An invalid series value keeps the raw value, and the demand scale then applies to
        // whichever value remains.
        if (RMAConst.isValidValue(diversionContainer.array[step.step]))
        {
            rawValue = diversionContainer.array[step.step];
        }
        if(useDemandScale()) {
            return rawValue * getDemandScale();
        }
        return rawValue;
    }

    @Override
    public boolean writeData(BufferedWriter aFile)
    {
        String type = super.getRuleType();
        // readData reads back the Name, DiversionName and End lines written here. A null diversion
        // name is written as the text "null".
        RMAIO.fout(aFile, "Controller Rule=" + type);
        RMAIO.fout(aFile, "Controller " + type + " Name=" + getName());
        RMAIO.fout(aFile, "Controller " + type + " DiversionName=" + this._diversionName);
        RMAIO.fout(aFile, "Controller " + type + " End");
        RMAIO.fout(aFile, "");
        return true;
    }

    /**
     * Loads the rule definition from a text file.
     * @param aFile BufferedReader File reader.
     * @return boolean
     */
    @Override
    public boolean readData(BufferedReader aFile)
    {
        String type = super.getRuleType();
        try
        {
            String line = aFile.readLine();
            String part2;
            String code;
            String value;
            while (line != null)
            {
                // Blank lines are skipped.
                if (line.length() == 0)
                {
                    line = aFile.readLine();
                    continue;
                }
                // The first line not about this rule ends reading, and that line has already been
                // taken from the reader.
                if (line.indexOf("Controller " + type) < 0)
                {
                    return true;
                }
                part2 = RMAIO.getType(line, "=");
                value = RMAIO.getParam(line, "=");
                // Unrecognised codes are ignored.
                code = part2;

                if (code.equals("Controller " + type + " Name"))
                {
                    setName(value);
                }
                else if (code.equals("Controller " + type + " DiversionName"))
                {
                    this.setDiversionName(value);
                }
                else if (code.equals("Controller " + type + " End"))
                {
                    return true;
                }
                line = aFile.readLine();
            }

        }
        catch (IOException ex)
        {
            return false;
        }

        return true;
	}

    @Override
    public boolean initialize()
    {
        // Every record is initialized before the diversion container is looked up.
        for (int i = 0; i < this._tsrecordVector.size(); ++i)
        {
            TSRecordProxy record = (TSRecordProxy) this._tsrecordVector.elementAt(i);
            if (record != null)
            {
                record.initialize();
            }
        }

        // Input diversion time series
        TSRecordProxy diversionRecord = this.getTSRecordProxy(_diversionName, VID_OPRULETS_TSINPUT);
        diversionContainer = (diversionRecord == null) ? null : diversionRecord.getTSContainer();
        if (diversionContainer == null)
        {
            // On this failure diversionContainer stays null, so getValue must not be called.
            this._opController.getSystem().printErrorMessage("Diversion TimeSeries Rule failed to find input record");
            return false;
        }
        return true;
    }

    /**
     * Updates any necessary time series proxy names.
     */
    @Override
    public void updateTSProxyList()
    {
        String name;

        // Diversion
        name = _diversionName;
        // A proxy is added only for a set name that has no proxy with this name and id yet.
        TSRecordProxy diversionRecord = this.getTSRecordProxy(name, VID_OPRULETS_TSINPUT);
        if (diversionRecord == null && name != null)
        {
            this.addTSRecordProxy(name, VID_OPRULETS_TSINPUT);
        }
    }


    /**
     * Returns a vector of active TSRecordProxies (proxies used in the evaluation of the rule variable).
     * @param recordProxies Vector interim collection to use.
     * @param variableId Variable enum describing the set of input and output values to be used by the rule.
     * @return Vector
     */
    @Override
    public Vector getActiveTSRecordProxies(Vector recordProxies, int variableId)
    {
        // A null collection is replaced by a new Vector.
        if (recordProxies == null)
        {
            recordProxies = new Vector();
        }

        // Only variable id 1 reports the diversion record.
        if (variableId == 1)
        {
            TSRecordProxy record = this.getTSRecordProxy(this._diversionName, VID_OPRULETS_TSINPUT);
            if (record != null)
            {
                recordProxies.addElement(record);
            }
        }
        return recordProxies;
    }

    /**
     * Adds a parameter record to manage input or output associated with the specific time series.
     * @param aParamName String Name of parameter
     * @param variableId int Variable enum of the set of input and output values to be used by the rule.
     * @return TSRecordProxy The new record proxy.
     */
    @Override
    public TSRecordProxy addTSRecordProxy(String aParamName, int variableId)
    {
        if (this._tsrecordVector == null)
        {
            this._tsrecordVector = new Vector();
        }

        RssSystem system = this._opController.getSystem();
        TSRecordProxy tsProxy = RssModelVariableSet.newTSRecordProxy(system, this, variableId);

        // A null proxy from the factory is returned without being stored.
        if (tsProxy != null)
        {
            tsProxy.setName(aParamName);
            this._tsrecordVector.addElement(tsProxy);
        }
        return tsProxy;
    }

    /**
     * For files, a parameter record manages input or output associated with the
     * specific time series.
     *
     * @param filename Name of the file.
     * @param aParamName Name (type) of the parameter.
     * @param isInput Indicates wheater the time series is input or output.
     * @return TSRecordProxy The new record proxy.
     */
    @Override
    public TSRecordProxy addTSRecord(String filename, String aParamName, boolean isInput)
    {
        if ((filename == null) || (aParamName == null))
        {
            return null;
        }
        RssSystem system = this._opController.getSystem();
        TSRecordProxy rec = system.newTSRecordProxy(this);
        rec.setName(filename);
        rec.setParamName(aParamName);
        rec.setInput(isInput);
        // Records added here carry a parameter name and input flag, which removeTSRecord matches
        // on.
        this._tsrecordVector.addElement(rec);
        return rec;
    }

    /**
     * Matches identifier against the parameter name, ignoring case, among records with the same
     * input flag.
     */
    public void removeTSRecord(String aParamName, String identifier, boolean isInput)
    {
        if ((aParamName == null) || (identifier == null))
        {
            return;
        }

        TSRecordProxy rec;
        for (int i = 0; i < this._tsrecordVector.size(); i++)
        {
            rec = (TSRecordProxy) this._tsrecordVector.elementAt(i);
            if (rec == null)
            {
                continue;
            }

            if (rec.isInput() != isInput)
            {
                continue;
            }
            if (identifier.equalsIgnoreCase(rec.getParamName()))
            {
                // Only the first match is removed. Returning at once avoids skipping the element
                // that shifts into this slot.
                this._tsrecordVector.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Get the doubleArrayContainer for a particular parameterId.
     *
     * @param variableId Variable enum of the set of input and output values to be used by the rule.
     * @return doubleArrayContainer that matches the specificied type. Return null if not found.
     */
    @Override
    public doubleArrayContainer getTSContainer(int variableId)
    {
        if (this._tsrecordVector == null)
        {
            this._tsrecordVector = new Vector();
        }
        TSRecordProxy rec;
        int size = this._tsrecordVector.size();
        for (int i = 0; i < size; i++)
        {
            rec = (TSRecordProxy) this._tsrecordVector.elementAt(i);
            if (rec == null)
            {
                continue;
            }

            // The first record with this id wins, whatever its name.
            if (rec.getVariableId() == variableId)
            {
                return rec.getTSContainer();
            }
        }
        return null;
    }

    /**
     * Get a particular TSRecordProxy for a particular name and type.
     *
     * @param aParamName Name of the parameter.
     * @param variableId Variable enum of the set of input and output values to be used by the rule.
     * @return TSRecordProxy
     */
    @Override
    public TSRecordProxy getTSRecordProxy(String aParamName, int variableId)
    {
        if (aParamName == null)
        {
            return null;
        }

        if (this._tsrecordVector == null)
        {
            this._tsrecordVector = new Vector();
        }

        TSRecordProxy tsp;
        for (int i = 0; i < this._tsrecordVector.size(); i++)
        {
            tsp = (TSRecordProxy) this._tsrecordVector.elementAt(i);
            if (tsp == null)
            {
                continue;
            }

            if (tsp.getVariableId() == variableId)
            {
                // Names compare case-sensitively here, unlike in removeTSRecord.
                if (tsp.getName().equals(aParamName))
                {
                    return tsp;
                }
            }
        }
        return null;
    }

    @Override
    public Vector getTSRecordProxies()
    {
        // Returns the live vector, not a copy, so changes to it affect this rule.
        return this._tsrecordVector;
    }

    /**
     * Get the TSDataSet (either model input or model output)
     * @param input boolean 
     * @return TSDataSet
     */
    @Override
    public TSDataSet getTSDataSet(boolean input)
    {
        // Get input or output dataset from the system.
        RssSystem system = this._opController.getSystem();
        if (system == null)
        {
            return null;
        }

        if (input)
        {
            return system.getInputTSDataSet();
        }
        else
        {
            return system.getOutputTSDataSet();
        }
    }

    /**
     * Returns the value associated with public field.
     * @param _public
     * @return Object
     */
    @Override
    public Object getFieldObject(Field _public)
    {
        try
        {
            return _public.get(this);
        }
        catch (IllegalAccessException ex)
        {
            // Fields this class cannot access are handed to the superclass.
            return super.getFieldObject(_public);
        }
    }

    /**
     * Sets value associated with public field.
     * @param _public
     * @param value
     * @return boolean
     */
    @Override
    public boolean setFieldObject(Field _public, Object value)
    {
        try
        {
            _public.set(this, value);
            return true;
        }
        catch (IllegalAccessException ex)
        {
            // Access and argument failures both fall back to the superclass.
            return super.setFieldObject(_public, value);
        }
        catch (IllegalArgumentException ex)
        {
            return super.setFieldObject(_public, value);
        }
    }
}
