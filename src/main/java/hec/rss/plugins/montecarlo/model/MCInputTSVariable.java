package hec.rss.plugins.montecarlo.model;

import hec.clientapp.client.ClientApp;
import hec.model.SeasonalRecord;
import hec.model.TSRecord;
import hec.rss.io.ParseableDSSIdentifier;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableSet;
import hec.statistics.ClipDist;
import hec.statistics.DiscreteDist;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

import rma.util.RMAIO;

/**
 * This class stores the information needed to describe time series to use as input to the Monte Carlo Test. The
 * time series is chosen from a discrete distribution of DSS records, either multinomial or seasonal.
 *
 * @see MCInputStochasticVariableImpl
 */
public class MCInputTSVariable extends MCInputStochasticVariableImpl
{
   
    /** 0 = time series */
    private int type = 0;
    private DiscreteDist<ParseableDSSIdentifier> discreteDist;  
    private TSRecord tsRecord = null;   
    private String originalDssPath = null;
    private String originalDssFilename = null;
    
    /**
     * Constructor to create a new MC Input TS Parameter with the given location name and the parameter description.
     *
     * @param location a String derived from the TS Result name shown in the combo-box
     * @param parameter a String derived from the selected parameter description given In the TS Result combo-box.
     * @param reportWindowId id passed on to the stochastic variable base class
     * @param seasonalityInUse this indicates if seasonality is enabled in the current run of Monte Carlo
     */
    public MCInputTSVariable(String location, String parameter, int reportWindowId, boolean seasonalityInUse)
    {
        // The base class gets -1 as the parameter id. getParamId below always reports -1 and
        // setParamId ignores its argument, so a time series variable never carries a usable
        // parameter id.
        super(location, parameter, -1, reportWindowId);

        // Seasonality is fixed here and decides which distribution type is created. The casts to
        // SeasonalDiscreteDistribution in writeParameters and clone rely on isSeasonal() still
        // matching this choice.
        this.setSeasonality(seasonalityInUse);
        
        if(seasonalityInUse)
            discreteDist = new SeasonalDiscreteDistribution<>();
        else
            discreteDist = new DiscreteDist<>();
    }    
    
    /**
     * @return a int type identifying this variable as a time series variable
     */
    @Override
    public int getType()
    {
        // Always 0. The base class maps type 0 to "Time Series" in getVariableName and to "TS:" in
        // getShortName.
        return type;
    }  
    

    /**
     * Get the String set during construction, either read or at edit.
     *
     * @return a String that identifies the location for this parameter
     */
    @Override
    public String getParameterEqualString()
    {
        return parameterEqualString;
    }         
            
    /**
     * @param parameterEqualString String indicating the output parameter type
     */
    @Override
    public void setParameterEqualString(String parameterEqualString)
    {
        this.parameterEqualString = parameterEqualString;
    }
    
    /**
     * Use for a Seasonal Inflow. The user can define for each season a set of weights and associated DSS files
     * for season/record pairs.
     *
     * @param tsRecord the record to add
     * @param discreteDssID the identifier for the TS Record
     */
    public void setDiscreteDssID(SeasonalRecord tsRecord, ParseableDSSIdentifier discreteDssID)
    {
        ((SeasonalDiscreteDistribution)    discreteDist).add(tsRecord, discreteDssID);
    }

    /**
     * Use for a multinomial inflows. The user can define a set of weights as discrete values for this distribution.
     *
     * @param weight Usually a probability
     * @param discreteDssID a record path that matches the weight
     */
    public void setDiscreteDssID(double weight, ParseableDSSIdentifier discreteDssID)
    {
        // Multinomial form: each call appends one weighted DSS record to the end of the
        // distribution.
        discreteDist.add(weight, discreteDssID);
    }

    public DiscreteDist<ParseableDSSIdentifier> getDiscreteDist()
    {
        if(this.isSeasonal())
        {
            return discreteDist;
        }
        else
        {
            return discreteDist;
        }
    }

    /**
     * Parameter ids are not used here: the id is always -1, so a "ParamID" field read from a
     * stream has no effect.
     */
    @Override
    public int getParamId()
    {
        return -1;
    } 
    
    @Override
    public void setParamId(int id)
    {
        // Do nothing...
    }       
   

    /**
     * This method allows derived classes to parse additional fields.
     *
     * @param label An identifier, the first non-space text upto the separator
     * @param data Remaining text after the separator and excluding end-line
     * @param reader contains the data stream to parse.
     * @return true if the data stream contained field.
     */
    @Override
    protected boolean readField(String label, String data, BufferedReader reader)
    {
        // let the super class read any common fields
        if(super.readField(label, data, reader))
            return true;

        try
        {
            // In seasonal mode, any label the base class did not handle starts a seasonal block. A
            // new distribution replaces the current one and reads its own lines from the reader.
            if(this.isSeasonal())
            {
                discreteDist = new SeasonalDiscreteDistribution<ParseableDSSIdentifier>();
                ((SeasonalDiscreteDistribution)discreteDist).read(reader);
                return true;
            }
            else
            {
                // The line after the weight line is read and discarded. The identifier is then
                // parsed from the lines that follow it.
                if(label.equals("DiscreteDistribution"))
                {
                    // A weight that is not a number throws here, and the catch below reports the
                    // field as unread.
                    double weight = Double.parseDouble(data);
                    // skip the next line....
                    try
                    {
                        reader.readLine();
                    }
                    catch(IOException ex)
                    {
                        // A read failure is only logged, and parsing goes on to the identifier
                        // read.
                        System.out.println("Distribution information for the TS variable unexpectedly truncated " + ex);
                        ex.printStackTrace();
                    }
                    ParseableDSSIdentifier discreteID = new ParseableDSSIdentifier();
                    discreteID.read(reader);
                    discreteDist.add(weight, discreteID);
                    return true;
                }
            }
        }
        catch(Exception ex)
        {
            // Any failure makes the field count as unread. The base read loop ignores the result
            // and moves to the next line.
            return false;
        }

        return false;
    }

    /**
     * Writes all region data at the beginning of the stream.
     *
     * @param writer Associates this data to a particular output stream.
     * @see java.io.BufferedWriter
     */
    @Override
    protected void writeParameters(BufferedWriter writer)
    {
        super.writeParameters(writer);

        if(this.isSeasonal())
        {
            ((SeasonalDiscreteDistribution)discreteDist).write(writer);
        }
        else
        {
            // Each entry is written as a weight line followed by its identifier, in distribution
            // order. readField appends entries in the order it meets them.
            for(int i=0; i<discreteDist.size(); i++)
            {
                RMAIO.fout(writer, "DiscreteDistribution" + ":" + discreteDist.getWeight(i));
                ParseableDSSIdentifier discreteID = discreteDist.getValue(i);
                discreteID.write(writer);
            }
        }
    }

    /**
     * Copies the fields of this class with a clone of the discrete distribution.
     *
     * @return A copy of this object
     */
    @Override
    public MCInputTSVariable clone()
    {
        MCInputTSVariable clone;
        // super.clone copies fields shallowly, so the distribution is replaced by its own clone.
        // tsRecord and alt stay shared with the copy.
        clone = (MCInputTSVariable) super.clone();

        if (isSeasonal())
            clone.discreteDist = (SeasonalDiscreteDistribution)discreteDist.clone();
        else
            clone.discreteDist = (DiscreteDist)discreteDist.clone();

        return clone;
    }
    
    @Override
    public String getClassName() 
    {
        return "MCInputTSVariable";        
    }
                    
    
    ///////////////////////////////////////////
    // StochasticTest Interface
    ///////////////////////////////////////////
    
    @Override
    public boolean initInputVariable(RssAlt alt)
    {
        // Kept so that applyRealization can read the run's start time for seasonal lookups.
        // applyRealization therefore needs this to have run first.
        this.alt = alt;
        try
        {
            // Find the input TSRecord for this location in parameter.
            Vector<TSRecord> inputTSData = alt.getSystem().getRssRun().getInputTSData().getTSRecords();
            if(inputTSData == null)
            {
                System.out.println("Could not initialize the time series data.");
                return false;
            }
            
            for(int i=0; i<inputTSData.size(); i++)
            {
                TSRecord tsr = inputTSData.get(i);
                if(tsr == null)
                    continue;

                // A record matches when its name equals the location and its variable name equals
                // the parameter. Only the first match is used.
                if(tsr.getName().equals(getLocation()) && RssModelVariableSet.getVariableName(tsr.getVariableId()).equals(this.getParameter()))
                {
                    // initialize the record for the run time window and remember its original pathname
                    tsr.initialize(alt.getSystem().getRssRun().getRunTimeWindow());
                    this.tsRecord = tsr;
                    if(tsr != null)
                    {
                        originalDssPath = tsr.getDSSPathname();
                        originalDssFilename = tsr.getDSSFilename();
                    }
                    return true;
                }
            }           
            // Finding no match still counts as success, and tsRecord keeps its earlier value (null
            // if it never matched).
            return true;
        }
        catch (Exception e)
        {
            System.out.println("Could not initialize the time series data. " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
    
    @Override
    public boolean applyRealization(double rVal)
    {
        String dssPathname;
        String dssFilename;

        if(isSeasonal())
        {
            // have the rVal; need to figure out which value the rVal corresponds to. Get seasonal dist'n.
            SeasonalDiscreteDistribution sdd = (SeasonalDiscreteDistribution) getDiscreteDist();

            // find the index to the bin rVal is in, using the run start time for the season.
            int idx = sdd.invCDFidx(rVal, this.alt.getSystem().getRssRun().getRunTimeWindow().getStartTime());

            // The variate holds the chosen bin index, not rVal itself.
            setVariate(idx);

            ParseableDSSIdentifier discreteDssID = getDiscreteDist().getValue(idx);

            dssPathname = discreteDssID.getDSSPath();

            String workspaceDirectory = ClientApp.Workspace().getWorkspacePath();
            // The identifier's file name is joined to the workspace path with "/", so it is taken
            // as relative to the workspace directory.
            dssFilename = workspaceDirectory + "/" + getDiscreteDist().getValue(idx).getFileName();
        }
        else
        {
            // have the rVal; need to figure out which value the rVal corresponds to. Get discrete dist'n.
            DiscreteDist<ParseableDSSIdentifier> discDist = getDiscreteDist();

            // find the index to the bin rVal is in.
            int idx = discDist.invCDFidx(rVal);

            // Example: weights 0.2, 0.5 and 0.3 give cumulative bounds 0.2, 0.7 and 1.0, so an
            // rVal of 0.6 falls in the second bin, index 1.
            setVariate(idx);

            ParseableDSSIdentifier discreteDssID = getDiscreteDist().getValue(idx);

            dssPathname = discreteDssID.getDSSPath();

            String workspaceDirectory = ClientApp.Workspace().getWorkspacePath();
            dssFilename = workspaceDirectory + "/" + getDiscreteDist().getValue(idx).getFileName();
        }
        // Without a matched record nothing is redirected, but true is still returned.
        if(tsRecord != null)
        {
            // The shared TSRecord now points at the sampled record. restoreInputVariable resets
            // the pathname and filename to the ones saved in initInputVariable.
            tsRecord.setDSSPathname(dssPathname);
            tsRecord.setDSSFilename(dssFilename);
        }

        return true;
    }
    
    @Override
    public boolean restoreInputVariable(Object ...params)
    {
        if(tsRecord == null)
        {
            System.out.println("Could not restore the time series to network values");
            return false;
        }       
        tsRecord.setDSSPathname(originalDssPath);
        tsRecord.setDSSFilename(originalDssFilename);
        return true;
    }
    
    public TSRecord getTSData()
    {
        return tsRecord;
    }
   
    @Override
    public boolean checkErrors(String[] message)
    {
        return super.checkErrors(message);
    }    
    
    /**
     * The run is initialised before checking so warnings can see the matched record. alt itself
     * must not be null.
     */
    @Override
    public boolean checkWarnings(String[] message, RssAlt alt)
    {   
        // first if the run isn't null, try to initialize SO can get more diagnostics
        // run can be empty sometimes here anyway (on initial check warnings w/o a run). Has to be here bc we need the alt.
        if (alt.getSystem().getRssRun() != null)
            this.initInputVariable(alt);

        return super.checkWarnings(message, alt);
    }


    @Override
    public ClipDist getAbsoluteDist() {
        // Time series variables have no absolute distribution, so callers get null.
        return null;
    }


    
}
