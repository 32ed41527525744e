package hec.rss.plugins.montecarlo.model;

import hec.rss.model.RssAlt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rma.util.RMAIO;

/**
 * MCInputVariableImpl is a common implementation for the MC Input Variables.
 */
public abstract class MCInputVariableImpl implements MCInputVariable
{
    /**
     * These are the field labels of the "label:data" text format. Read and write must use the same
     * strings.
     */
    public static final String PARAM_ID = "ParamID";
    public static final String PARAMETER_EQUAL_STRING = "ParameterEqualString";
    public static final String PARAMETER = "Parameter";
    public static final String LOCATION = "Location";
    public static final String IS_ACTIVE = "IsActive";
    public static final String VARIABLE_END = "MCInputVariableEnd";
    protected static final String LOCATION_INDEX = "LocationIndex";

    /** label for group number, for grouping test parameters together that must vary together */
    protected static final Object GROUP_NUMBER = "GroupNumber";
    /** type of uncertainty (aleatoric Vs epistemic) label */
    protected static final String UNCERTAINTY_TYPE = "Uncertainty Type";

    /** The gui allows the location field to have descriptive strings rather than being numeric */
    private String location;
    /**
     * -1 means no index has been set. The location-name constructor leaves it at -1.
     */
    private int locationIndex = -1;
    private String parameter;
    private boolean active = false;
    private int paramId;
    /** The gui allows the parameter string to be left alone allowing gui to determine when and how to write it out */
    protected String parameterEqualString;

    /** uncertainty type: 0 = epistemic, 1 = aleatoric (default) */
    public int _uncertaintyType = 1;

    /** the variate of the last applied realization */
    protected double variate;
    /** group number, for variables that must vary together */
    private int groupNumber = 0;
    /** a name of correlation set (group) this variable is correlated with */
    private String correlationSetName = null;
    
    /*** map of dependent variables for this variable. 
     * If the value is changed for this var, the values for these will need to change also. 
     * These should get removed/customized when/if the variable correlation is destroyed.*/
    protected Map<Integer, MCInputVariableImpl> dependentVariables = new HashMap<Integer, MCInputVariableImpl>();
    
    /** Map of (names of) dependent tests' short names for this variable. 
     * If the value is changed for this variable, the values for these will need to change also. 
     * This is a map of integer (ord) and the short name of the test. */
    protected Map<Integer, String> inputVariableNames = new HashMap<Integer, String>();
    
    /** the Alt this variable is in */
    protected RssAlt alt = null;
    

    /**
     * Constructor to create a new MC Input Parameter with the given location name and variable.
     *
     * @param location name of the location
     * @param parameter name of the variable
     * @param paramId id to reference the parameter
     */
    public MCInputVariableImpl(String location, String parameter, int paramId)
    {
        this.location = location;
        this.parameter = parameter;
        this.paramId = paramId;
    }

    /**
     * Constructor to create a new MC Input Parameter with the given location index and variable.
     *
     * @param locationIndex index of the location
     * @param parameter name of the variable
     * @param paramId id to reference the parameter
     */
    public MCInputVariableImpl(int locationIndex, String parameter, int paramId)
    {
        this.locationIndex = locationIndex;
        this.parameter = parameter;
        this.paramId = paramId;
    }    
    

    /**
     * The gui allows the location field to have descriptive strings rather than being numeric
     *
     * @param location contains a new location name
     */
    @Override
    public void setLocation(String location)
    {
        this.location = location;
    }

    public void setLocationIndex(int locationIndex)
    {
        this.locationIndex = locationIndex;
    }
    
    public int getLocationIndex()
    {
        return locationIndex;
    }
    
    /**
     * Update the parameter field of this variable.
     *
     * @param parameter contains a new counter variable name
     */
    @Override
    public void setParameter(String parameter)
    {
        this.parameter = parameter;
    }

    /**
     * Get the String during construction only, either read or at edit.
     *
     * @return a String that identifies the location for this parameter
     */
    @Override
    public String getParameterEqualString()
    {
        return parameterEqualString;
    }

    /**
     * Set the String during construction only, either read or at edit.
     *
     * @param parameterEqualString String indicating the output parameter type
     */
    @Override
    public void setParameterEqualString(String parameterEqualString)
    {
        this.parameterEqualString = parameterEqualString;
    }

    /**
     * Get the uncertainty type for this value (epistemic or aleatoric)
     * @return the uncertainty type (0 = epistemic, 1 = aleatoric)
     */
    public int getUncertaintyType()
    {
        return _uncertaintyType;
    }

    public String getUncertaintyTypeName()
    {
        // Any value other than 0 is named aleatoric, and that name is what writeParameters saves.
        if ( _uncertaintyType == 0 )
            return "Epistemic";
        else
            return "Aleatoric";    
    }    
    
    public String getUncertaintyTypeNameForReport()
    {
        if ( _uncertaintyType == 0 )
            return "knowl.uncert";
        else
            return "natural.var";    
    }    
    
    /**
     * Set the uncertainty type for this variable (epistemic or aleatoric)
     *
     * @param uncertaintyType
     */
    public void setUncertaintyType(int uncertaintyType)
    {
        this._uncertaintyType = uncertaintyType;
    }
    
    /**
     * Set the uncertainty type for this variable based on string name/description
     * @param typename The name/description for the type
     */
    public void setUncertaintyTypeByName(String typename)
    {
        // Matching ignores case, so "Epistemic" or "Knowledge Uncertainty" gives 0. An
        // unrecognised name leaves the current value unchanged, which is 1 unless it was set
        // earlier.
        if ( typename.toLowerCase().startsWith("epi") || typename.toLowerCase().contains("knowledge uncertainty") )
        {
            this._uncertaintyType = 0;
        }
        else if ( typename.toLowerCase().startsWith("ale") || typename.toLowerCase().contains("natural variability"))
        {
            this._uncertaintyType = 1;
        }
        else
            System.out.println("WARNING: uncertainty type " + typename + " is not a recognized type of uncertainty (epistemic or aleatoric). Defaulting to natural variability (aleatoric)");
    }
    
    /**
     * @return a int type identifying the kind of variable
     */
    @Override
    public abstract int getType();

    /**
     * Get the String during construction only, either read or at edit
     *
     * @return a String that identifies the location for this parameter
     */
    @Override
    public String getLocation()
    {
        return location;
    }

    /**
     * Get the String during construction only, either read or at edit
     *
     * @return a String that identifies the parameter field
     */
    @Override
    public String getParameter()
    {
        return parameter;
    }

    /**
     * Save the value setting, i.e. true or false, for this parameter
     *
     * @param active boolean indicating if this variable is active
     */
    @Override
    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Return the value for this parameter.
     *
     * @return boolean indicating if this variable is active
     */
    @Override
    public boolean isActive()
    {
        return active;
    }

    /**
     * Return the Id for this parameter.
     *
     * @return int identifying this parameter from a list of parameters
     */
    @Override
    public int getParamId()
    {
        return paramId;
    }

    /**
     * Save an ID for the given parameter.
     *
     * @param id an assigned id
     */
    @Override
    public void setParamId(int id)
    {
        this.paramId = id;
    }

    /**
     * Reads all region data from the beginning of the buffered reader stream
     *
     * @param reader a stream containing this data at the beginning of the stream
     */
    @Override
    public void read(BufferedReader reader)
    {
        try
        {
            // Reads labelled lines until MCInputVariableEnd or the end of the stream. readField
            // may take further lines from the same reader, and the loop resumes after them.
            String line = reader.readLine();
            while(line != null)
            {
                // skip blank lines
                if(line.length() == 0)
                {
                    line = reader.readLine();
                    continue;
                }

                // The label is the text before ":" and the data is the rest of the line.
                String label = RMAIO.getType(line, ":");
                String data = RMAIO.getParam(line, ":");
                // Stopping at the end marker leaves the next object's lines in the stream for its
                // own reader.
                if(label.equals(VARIABLE_END))
                    break;

                // unknown fields are skipped
                readField(label, data, reader);

                line = reader.readLine();
            }
        }
        catch(IOException ex)
        {
            System.out.println("Failed to read Monte Carlo Plugin Data MCInputLookbackVariable.");
            ex.printStackTrace();
        }
    }

    /**
     * This method allows derived classes to parse additional fields.
     *
     * @param label An identifier, the first non-space text upto the ':' separator
     * @param data Remaining text after the ':' separator and excluding end-line
     * @param reader contains the data stream to parse.
     * @see MCInputVariable
     * @return true if the data stream contained field.
     */
    protected boolean readField(String label, String data, BufferedReader reader)
    {
        // Returns false for unknown labels so that subclasses can try their own. A malformed
        // number throws out of read, because read catches only IOException.
        if(label.equals(MCInputVariableImpl.IS_ACTIVE))
        {
            this.setActive(Boolean.parseBoolean(data));
        }    
        else if(label.equals(MCInputVariableImpl.LOCATION))
        {
            this.setLocation(data);
        }  
        else if(label.equals(MCInputVariableImpl.LOCATION_INDEX))
        {
            this.setLocationIndex(Integer.parseInt(data));
        }       
        else if(label.equals(MCInputVariableImpl.PARAMETER))
        {
            this.setParameter(data);
        }
        else if(label.equals(MCInputVariableImpl.PARAMETER_EQUAL_STRING))
        {
            this.setParameterEqualString(data);
        }
        else if(label.equals(MCInputVariableImpl.PARAM_ID))
        {
            this.setParamId(Integer.parseInt(data));
        }
        else if (label.equals("DependentVariable") )
        {
            // The data has the form "<ord>-<name>" and is split at the first "-". For example,
            // "3-TS:Dam:Flow" gives ord 3 and name "TS:Dam:Flow". Data with no "-" makes substring
            // throw.
            int ord = Integer.valueOf(data.substring(0,data.indexOf("-")));
            String readName = data.substring(data.indexOf("-") + 1, data.length());
            this.addVariableName(ord, readName);            
        }
        else if (label.equals(MCInputVariableImpl.UNCERTAINTY_TYPE) )
        {
            this.setUncertaintyTypeByName(data);
        }
        else if (label.equals(MCInputVariableImpl.GROUP_NUMBER))
        {
            this.setGroupNumber(Integer.parseInt(data));
        }        
        else
            return false;

        return true;
    }

    /**
     * Writes all region data at the beginning of the stream.
     *
     * @param writer Associates this data to a particular output stream.
     * @see BufferedWriter
     */
    @Override
    public void write(BufferedWriter writer)
    {
        // The end marker is written last so that read stops at this object's boundary.
        writeParameters(writer);
        RMAIO.fout(writer, VARIABLE_END);
    }

    /**
     * Write the parents parameters for this class.
     *
     * @param writer Associates this data to a particular output stream.
     * @see BufferedWriter
     */
    protected void writeParameters(BufferedWriter writer)
    {
        RMAIO.fout(writer, MCInputVariableImpl.LOCATION + ":" + getLocation());
        RMAIO.fout(writer, MCInputVariableImpl.LOCATION_INDEX + ":" + getLocationIndex());
        
        RMAIO.fout(writer, MCInputVariableImpl.PARAMETER + ":" + getParameter());
        RMAIO.fout(writer, MCInputVariableImpl.IS_ACTIVE + ":" + isActive());
        RMAIO.fout(writer, MCInputVariableImpl.PARAM_ID + ":" + getParamId());
        RMAIO.fout(writer, MCInputVariableImpl.PARAMETER_EQUAL_STRING + ":" + getParameterEqualString());
        RMAIO.fout(writer, MCInputVariableImpl.UNCERTAINTY_TYPE + ":" + getUncertaintyTypeName());
        
        // Only the names are written. After reading, inputVariableNames is filled but
        // dependentVariables stays empty.
        for (Integer ord : this.inputVariableNames.keySet())                
            RMAIO.fout(writer, "DependentVariable" + ":" + ord + "-" + this.inputVariableNames.get(ord));

    }

    /**
     * Shallow copies the fields of this class.
     *
     * @return A shallow copy of this object
     */
    @Override
    public MCInputVariableImpl clone()
    {
        MCInputVariableImpl clone;
        try
        {
            // Object.clone copies every field shallowly, so both maps and alt are shared with the
            // copy. The assignments that follow repeat values that were already copied.
            clone = (MCInputVariableImpl) super.clone();
            clone.parameterEqualString = parameterEqualString;
            clone._uncertaintyType = _uncertaintyType;
            clone.groupNumber = this.groupNumber;
        }
        catch(CloneNotSupportedException e)
        {
            System.out.println("MCInputVariableImpl.clone(): Error in clone " + e);
            return null;
        }
        return clone;
    }
    
    /**
     * Every MCInputVariable has a simple name, used for checking if a current input test exists (uniqueness) at the time of adding a new one;
     * checking when two variables are added into a correlation if they're the same (having the same name and same type will make them the same)
     */
    @Override
    public abstract String getClassName();
          

    
    /**
     * Return the variables name shown on the selection combo-box.
     *
     * @return the variables name shown on the selection combo-box.
     */    
    public String getVariableName()
    {
        // Type codes: 0 time series, 1 rule parameter, 2 lookback, 3 rating curve, 4 time series
        // multiplier. Any other code is named a script.
        if (this.getType() == 0)
            return "Time Series";
        else if (this.getType() == 4)
            return "Time Series Multiplier";
        else if (this.getType() == 1)
            return "Rule Parameter";
        else if (this.getType() == 3)
            return "Rating Curve";
        else if (this.getType() == 4)
            return "Time Series Multiplier";
        else if (this.getType() == 2)
            return "Lookback";
        else
            return "Script";
    }    
    
    
    

    ///////////////////////////////////////////
    // StochasticTest Interface
    ///////////////////////////////////////////


    @Override
    public boolean initInputVariable(RssAlt alt)
    {
        // do nothing. derived classes should provide specific impl.
        return false;
    }

    @Override
    public abstract boolean applyRealization(double rVal);

    @Override
    public boolean restoreInputVariable(Object ...params)
    {
        // do nothing
        return false;
    }
    

    /**
     * Checks the variable for errors; derived classes may add their own checks.
     *
     * @param errors The array of messages filled by this test which it causes a conflict in the model/DSS files
     * @return true if all parameters are filled and valid without dependent conflicts.
     *
     */
    @Override
    public boolean checkErrors(String[] errors)
    {
        return true;
    }
    
    /**
     * Checks the variable for warnings; derived classes may add their own checks.
     *
     * @param warnings The array of messages filled by this test which it causes a conflict in the model/DSS files
     * @param alt the alternative this variable belongs to
     * @return true if all parameters are filled and valid without dependent conflicts.
     *
     */
    @Override
    public boolean checkWarnings(String[] warnings, RssAlt alt)
    {
        return true;
    }

    // -----------------------------------------------------------------------------------------------------------------
    //  Variable and Group Number accessors
    // -----------------------------------------------------------------------------------------------------------------

    public double getVariate()
    {
        return variate;
    }

    /**
     * Save the variate.
     */
    public void setVariate(double variate)
    {
        this.variate = variate;
    }

    public int getGroupNumber()
    {
        return groupNumber;
    }

    public void setGroupNumber(int groupNumber)
    {
        this.groupNumber = groupNumber;
    }
    
    public String getShortName ()
    {
        String shortName = "";
        
        // For types other than 0 to 4, this object must be an MCInputScriptVariable, or the cast
        // below throws ClassCastException.
        if ( this.getType() == 0 )
            shortName = "TS:";
        else if ( this.getType() == 4)
            shortName = "TS Mult:";
        else if ( this.getType() == 1 )
            shortName = "Res Par:";
        else if ( this.getType() == 3) // rating curve...
            shortName = "Rating Cur:";
        else if ( this.getType() == 2) 
            shortName = "Lookback:";
        else
            shortName = ((MCInputScriptVariable)this).getDescription() + ":";
        
        // now the location:param format.
        shortName = shortName.concat(this.getShortLocation() + ":" + this.getShortParameter());
        
        // Example: type 0, location "Main Junction" and parameter "Pool Elevation" give
        // "TS:MainJunc.:PoolElev.".
        return shortName;
    }
    
    public String getShortParameter()    
    {
        String param = this.getParameter();
        String paramShort = param.trim();  
        // Spaces are removed before the word replacements, so those replacements act on the joined
        // text.
        paramShort = paramShort.replace(" ", "");
        paramShort = paramShort.replace("Lookback", "");
        paramShort = paramShort.replace("Elevation", "Elev.");        
        return paramShort;
    }
        
    public String getShortLocation()
    {
        String loc = this.getLocation();
        String locShort = loc.trim();       
        locShort = locShort.replace(" ", "");
        locShort = locShort.replace("Junction", "Junc.");
        return locShort;
    }

    /**
     * The same id keys both maps. Adding an existing id replaces both its name and its variable.
     */
    public void addDependentVariable(Integer id, MCInputVariableImpl v)
    {
        inputVariableNames.put(id, v.getShortName());
        this.dependentVariables.put(id, v);
    }
    
    /**
     * Merges into the existing names. dependentVariables is left untouched.
     */
    public void setDependentVariableNames(Map<Integer, String> vars)
    {
        for (Integer i : vars.keySet())
            this.addVariableName(i, vars.get(i));
    }
    
    public Map<Integer, String> getInputVariableNames()
    {
        // The live map is returned, so changes made by callers change what writeParameters saves.
        return this.inputVariableNames;
    }    

    public void addVariableName (Integer i, String s)
    {
        this.inputVariableNames.put(i, s);
    }

    public String getCorrelationSetName()
    {
        return correlationSetName;
    }

    public void setCorrelationSetName(String correlationSetName)
    {
        this.correlationSetName = correlationSetName;
    }

    public void setAlt(RssAlt alt)
    {
        this.alt = alt;      
    }    
    
    public RssAlt getAlt()
    {
        return this.alt;
    }    
}
