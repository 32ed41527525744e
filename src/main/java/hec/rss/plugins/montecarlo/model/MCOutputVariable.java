package hec.rss.plugins.montecarlo.model;

import hec.rss.model.RssAlt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import rma.util.RMAIO;

/**
 * This class stores user selected parameter to report after the simulation run is complete.
 * Each can be report differently, i.e. max, min, avg and volume.
 *
 */
public class MCOutputVariable implements Cloneable
{

    /**
     * The statistic is stored as plain text and is written and read back unchanged.
     */
    public static final String STAT_MAX = "Maximum";
    public static final String STAT_MIN = "Minimum";
    public static final String STAT_AVG = "Mean";    
    public static final String STAT_VOL = "Volume";
    
    private boolean active = false;
    private String proxyName;
    private int modelVariableId;
    private int paramId;
    
    private String statistic = STAT_MAX;
    
    // Test settings
    private boolean test = false;
    /**
     * The default test is "< 0", used only when test is true.
     */
    private String testOp = "<";
    private double testVal = 0;
    
    // Convergence settings
    private boolean conv = false;
    /**
     * Confidence and relative tolerance are percentages: 90% and ±10% by default.
     */
    private double confidence = 90;
    private double relTol = 10.0;
    
    // Cumulative distribution function values
    private double[] usrCdfVals = {};

    /**
     * Constructor to create a MCOutputVariable definition and give it the given Id.
     *
     * @param proxyName the user's description for this output variable
     * @param modelVariableId the model variable id
     * @param id int for the unique id used later when selecting report variables.
     */
    public MCOutputVariable(String proxyName, int modelVariableId, int id)
    {
        this.proxyName = proxyName;
        this.modelVariableId = modelVariableId;
        this.paramId = id;
    }

    /**
     * Set value setting, i.e. true or false, for this parameter.
     *
     * @param active boolean using for flag this variable for later report
     */
    public void setActive(boolean active)
    {
       this.active = active;
    }

    /**
     * Return value setting indicating if this variable is active, i.e. if it should be calculated.
     *
     * @return boolean indicating when this variable should be calculated
     */
    public boolean isActive()
    {
       return active;
    }    
    
    /**
     * Set the String during construction only
     *
     * @param proxyName a String that reflects a user's description for this output variable
     */
    public void setProxyName(String proxyName)
    {
        this.proxyName = proxyName;
    }

    /**
     * Get the String during construction only
     *
     * @return a String that identifies the output parameter selected for this variable
     */
    public String getProxyName()
    {
        return this.proxyName;
    }

    /**
     * Set the model Id used for this variable
     *
     * @param modelVariableId
     */
    public void setModelVariableId(int modelVariableId)
    {
        this.modelVariableId = modelVariableId;
    }

    /**
     * Get the Id associating this instance to the model value
     *
     * @return modelVariableId
     */
    public int getModelVariableId()
    {
        return modelVariableId;
    }

    /**
     * Set an ID for the given parameter.
     *
     * @param id an assigned id
     */
    public void setParamId(int id)
    {
        this.paramId = id;
    }
    
    /**
     * Get the ID for the given parameter.
     *
     * @return the assigned id
     */
    public int getParamId()
    {
        return paramId;
    }

    /**
     * Save a String based on the selected statistic
     *
     * @param statistic defines the statistic type
     */
    public void setStatistic(String statistic)
    {
        this.statistic = statistic;
    }

    /**
     * Get a String based on the selected statistic
     *
     * @return statistic ; defines the statistic type
     */
    public String getStatistic()
    {
        return statistic;
    }

    /**
     * Set a boolean for a test at this point in the execution of the model.
     *
     * @param test boolean used to indicate test status
     */
    public void setTest(boolean test)
    {
        this.test = test;
    }

    /**
     * Get a boolean for a test at this point in the execution of the model.
     *
     * @return a boolean either true if this variable has a test, or false without
     */
    public boolean hasTest()
    {
        return test;
    }

    /**
     * A test can include an operation such as "<" or ">", so set it, otherwise use "<"
     *
     * @param testOp string string of operation
     */
    public void setTestOp(String testOp)
    {
        this.testOp = testOp;
    }

    /**
     * A test can include an operation such as "<" or ">", so get it, otherwise use "<"
     *
     * @return a String describing the operation of test
     */
    public String getTestOp()
    {
        return testOp;
    }

    /**
     * Set the numeric value for this testing parameter
     *
     * @param testVal a numeric value for this test parameter
     */
    public void setTestVal(double testVal)
    {
        this.testVal = testVal;
    }

    /**
     * Get the numeric value for this testing parameter
     *
     * @return a numeric value for this test parameter
     */
    public double getTestVal()
    {
        return testVal;
    }

    /**
     * Set if their is a Convergence to wait for during a simulation
     *
     * @param conv is a booleand set by the user to indicate if the simulation should continue to execute
     */
    public void setConv(boolean conv)
    {
        this.conv = conv;
    }

    /**
     * Get if their is a Convergence to wait for during a simulation
     *
     * @return is a booleand saved for testing if the simulation should continue to execute
     */
    public boolean hasConv()
    {
        return conv;
    }

    /**
     * Set the percent confidence for a test given a round of simulation return values
     *
     * @param confidence double value for convergence test
     */
    public void setConfidence(double confidence)
    {
        this.confidence = confidence;
    }

    /**
     * Get the percent confidence for a test given a round of simulation return values
     *
     * @return a double representing the confidence of this return series of values
     */
    public double getConfidence()
    {
        return confidence;
    }

    /**
     * Save the percent (relative) +/- value of the wrapping values around the mean of the set.
     *
     * @param relTol double value for relative tolerance for this run.
     */
    public void setRelTol(double relTol)
    {
        this.relTol = relTol;
    }

    /**
     * Get the percent (relative) +/- value of the wrapping values around the mean of the set.
     *
     * @return relTol double value for relative tolerance for this run.
     */
    public double getRelTol()
    {
        return relTol;
    }
    

    /**
     * Save the user's specified cumulative distribution function values
     *
     * @param usrCdfVals cumulative distribution function values specified by the user
     */
    public void setUsrCdfVals(double [] usrCdfVals)
    {
        this.usrCdfVals = usrCdfVals;
    }

    /**
     * Get the user's specified cumulative distribution function values
     *
     * @return Array of doubles representing the cumulative distribution function values.
     */
    public double[] getUsrCdfVals()
    {
        return usrCdfVals;
    }    

    /**
     * Reads all output variable data from the beginning of the buffered reader stream
     *
     * @param reader a stream containing this data at the beginning of the stream
     */
    public void read(BufferedReader reader)
    {
        // The values are cleared first so that a stream with no UsrCdfVals line leaves nothing
        // from an earlier read.
        this.setUsrCdfVals(new double[0]); 
        try
        {
            String line = reader.readLine();            
            while(line != null)
            {
                // skip blank lines
                if(line.length() == 0)
                {
                    line = reader.readLine();
                    continue;
                }

                String label = RMAIO.getType(line, ":");
                String data = RMAIO.getParam(line, ":");

                // Labels not listed here are skipped without error.
                if(label.equals("MCOutputVariableEnd"))
                    break;
                else if(label.equals("ProxyName"))
                {
                    this.setProxyName(data);
                }
                else if(label.equals("ModelVariableId"))
                {
                    // A malformed number throws out of read, because only IOException is caught.
                    this.setModelVariableId(Integer.parseInt(data));
                }
                else if(label.equals("ParamId"))
                {
                    this.setParamId(Integer.parseInt(data));
                }
                else if(label.equals("IsActive"))
                {
                    this.setActive(Boolean.parseBoolean(data));
                }
                else if(label.equals("Statistic"))
                {
                    this.setStatistic(data);
                }
                else if(label.equals("Test"))
                {
                    this.setTest(Boolean.parseBoolean(data));
                }
                else if(label.equals("TestOp"))
                {
                    this.setTestOp(data);
                }
                else if(label.equals("TestVal"))
                {                    
                    this.setTestVal(Double.parseDouble(data));
                }
                else if(label.equals("Conv"))
                {
                    this.setConv(Boolean.parseBoolean(data));
                }
                else if(label.equals("Confidence"))
                {
                    this.setConfidence(Double.parseDouble(data));
                }
                else if(label.equals("RelTol"))
                {
                    this.setRelTol(Double.parseDouble(data));
                }               
                else if(label.equals("UsrCdfVals"))
                {
                    // An empty list skips straight to the next line, and the array stays empty.
                    if (data.isEmpty() || data.length() == 0 ) // if no vals entered, go forward
                    {
                        line = reader.readLine();
                        continue;
                    }                    

                    // should contain doubles separated by a commas. extract them....
                    String[] dataArry = data.split(",");
                    // String.split drops trailing empty strings, so the trailing comma from write
                    // does no harm. "0.1,0.5,0.9," gives three values.
                    double [] usrCdfVals = new double[dataArry.length];
                    for ( int i = 0; i < dataArry.length; i++ )
                        usrCdfVals[i] = Double.parseDouble(dataArry[i]);
                    this.setUsrCdfVals(usrCdfVals);
                }
                
                // finish reading, get next line.
                line = reader.readLine();
            }
        }
        catch(IOException ex)
        {
            System.out.println("Failed to read Monte Carlo Plugin Data MCOutputData. ");
            ex.printStackTrace();
        }
    }

    /**
     * Writes all region data at the beginning of the stream.
     *
     * @param writer Associates this data to a particular output stream.
     * @see BufferedWriter
     */
    public void write(BufferedWriter writer)
    {
        RMAIO.fout(writer, "ProxyName" + ":" + getProxyName());
        RMAIO.fout(writer, "ModelVariableId" + ":" + getModelVariableId());
        RMAIO.fout(writer, "ParamId" + ":" + Integer.toString(getParamId()));
        RMAIO.fout(writer, "IsActive" + ":" + isActive());
        RMAIO.fout(writer, "Statistic" + ":" + getStatistic());
        RMAIO.fout(writer, "Test" + ":" + Boolean.toString(hasTest()));
        RMAIO.fout(writer, "TestOp" + ":" + getTestOp());
        RMAIO.fout(writer, "TestVal" + ":" + Double.toString(getTestVal()));
        RMAIO.fout(writer, "Conv" + ":" + Boolean.toString(hasConv()));
        RMAIO.fout(writer, "Confidence" + ":" + Double.toString(getConfidence()));
        RMAIO.fout(writer, "RelTol" + ":" + Double.toString(getRelTol()));

        // An empty or null array is not written at all. Reading it back then yields an empty
        // array.
        if ( this.getUsrCdfVals() != null && this.getUsrCdfVals().length > 0 )
        {
            String usrValString = "UsrCdfVals" + ":"; // write data on one line as comma delimited 
            for (int i = 0; i < this.getUsrCdfVals().length; i++)
            {
                // Every value is followed by a comma, for example "UsrCdfVals:0.1,0.5,".
                usrValString += Double.toString(this.getUsrCdfVals()[i]) + ",";
            }
            RMAIO.fout(writer, usrValString);
        }
        // The end marker is written last so that read stops at this object's boundary.
        RMAIO.fout(writer, "MCOutputVariableEnd");
    }

    /**
     * Copies the fields of this class with a clone of the user CDF values.
     *
     * @return A copy of this object
     */
    @Override
    public MCOutputVariable clone()
    {
        MCOutputVariable minMaxAveOutputData;

        try
        {
            // Object.clone already copies every field. Only the CDF array is cloned, so the copy
            // does not share its values with this object.
            minMaxAveOutputData = (MCOutputVariable) super.clone();
            minMaxAveOutputData.active = this.active;
            minMaxAveOutputData.proxyName = this.proxyName;
            minMaxAveOutputData.modelVariableId = this.modelVariableId;
            minMaxAveOutputData.paramId = this.paramId;
            minMaxAveOutputData.statistic = this.statistic;
            minMaxAveOutputData.test = this.test;
            minMaxAveOutputData.testOp = this.testOp;
            minMaxAveOutputData.testVal = this.testVal;
            minMaxAveOutputData.conv = this.conv;
            minMaxAveOutputData.confidence = this.confidence;
            minMaxAveOutputData.relTol = this.relTol;
            
            if ( this.getUsrCdfVals() != null )
                minMaxAveOutputData.usrCdfVals = this.usrCdfVals.clone();
            
            return minMaxAveOutputData;
        }
        catch(CloneNotSupportedException e)
        {
            System.out.println("MCInputTSVariable.clone(): Error in clone " + e);
            return null;
        }
    }
    
    /**
     * Checks this output variable for warnings.
     *
     * @param warnings The array of warnings filled by this check
     * @param alt
     * @return true if all parameters are filled and valid without dependent conflicts.
     *
     */
    public boolean checkWarnings(String[] warnings, RssAlt alt)
    {      
        // for now do nothing
        return true;
    }
}
