/*
 * Holds the state shared by Monte Carlo input variables that are sampled from a continuous
 * distribution: the distribution code, the relative and seasonal flags, and the distribution
 * object itself. read passes each key:value line to readField until the end marker. write emits
 * the same keys through writeParameters and then that marker, so the two must list the same keys.
 * getDist writes the variates of dependent variables into the distribution's parameter array
 * before returning it. The convert methods and setDependentDistParams rebuild the distribution by
 * reflection, through a constructor that takes its parameter values.
 */
package hec.rss.plugins.montecarlo.model;

import hec.rss.model.RssAlt;
import hec.rss.plugins.factories.AltPluginDataFactory;
import hec.statistics.AbstractContDist;
import hec.statistics.ClipDist;
import hec.statistics.EmpiricalDist;
import hec.statistics.LogNormalDist;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import rma.util.RMAIO;

public abstract class MCInputStochasticVariableImpl extends MCInputVariableImpl
{
	public static final String DISTRIBUTION_TYPE = "DistributionType";
	protected static final String IS_RELATIVE = "IsRelative";

	/**
	 * Distribution codes stored under DistributionType; they are not in declaration order, and
	 * LOG_NORMAL10 is 7, after EMPIRICAL at 6.
	 */
	public static final int DISCRETE = 0;
	public static final int NORMAL = 1;
	public static final int UNIFORM = 2;
	public static final int TRIANGULAR = 3;
	public static final int LOG_NORMAL = 4;
	public static final int LOG_NORMAL10 = 7;
	public static final int GAMMA = 5;
	public static final int EMPIRICAL = 6;

	/**
	 * The NORMAL default is replaced in both constructors by their dataType argument.
	 */
	protected int distributionType = NORMAL;
	private boolean relative = false;
	
	private double originalValue;

	private boolean seasonal = false;

	protected AbstractContDist varContDist;

	/**
	 * The third argument goes to the superclass, while the fourth becomes distributionType, so the
	 * two ints play different roles.
	 */
	public MCInputStochasticVariableImpl(String shortName, String parameter, int distributionType, int dataType)
	{
		super(shortName, parameter, distributionType);
		this.distributionType = dataType;
	}

	public MCInputStochasticVariableImpl(int uid, String classname, int version, int dataType)
	{
		super(uid, classname, version);
		this.distributionType = dataType;
	}

	@Override
	public String getParameterEqualString()
	{
		return parameterEqualString;
	}

	@Override
	public void setParameterEqualString(String parameterEqualString)
	{
		this.parameterEqualString = parameterEqualString;
	}

	@Override
	public abstract int getType();  //getType is set in the specific classes.

	public int getDistributionType()
	{
		return distributionType;
	}

	public void setDistributionType(int distributionType)
	{
		this.distributionType = distributionType;
	}

	@Override
	public void read(BufferedReader reader)
	{
		try
		{
			// Blank lines are skipped, and each other line is split at the first ':' into a key
			// and a value; the loop ends at MCInputVariableEnd or at the end of the stream.
			String input = reader.readLine();
			while (input != null)
			{
				if(input.length() == 0)
				{
					input = reader.readLine();
					continue;
				}

				boolean b = true;

				String field = RMAIO.getType(input, ":");
				String param = RMAIO.getParam(input, ":");

				if (field.equals("MCInputVariableEnd"))
				{
					b = false;
				}
				else
				{
					// The boolean result is not used here, so an unrecognised key is ignored and
					// reading goes on.
					readField(field, param, reader);
				}

				if (!b)
				{
					break;
				}
				input = reader.readLine();
			}
		}
		catch (IOException e)
		{
			// An IOException is printed rather than thrown, so fields read before the failure stay
			// set and the method returns normally.
			System.out.println("Failed to read Monte Carlo Plugin Data MCInputLookbackVariable.");
			e.printStackTrace();
		}
	}

	@Override
	protected boolean readField(String field, String param, BufferedReader reader)
	{
		// let the super class read its fields; the own fields are checked regardless
		super.readField(field, param, reader);
		//***** self fields *****
		if (field.equals(DISTRIBUTION_TYPE))
		{
			// Integer.parseInt throws NumberFormatException on a non-numeric value, and nothing in
			// read catches it.
			setDistributionType(Integer.parseInt(param));
		}
		else if (field.equals(IS_RELATIVE))
		{
			// IsRelative is stored through setReference, which sets the relative flag.
			setReference(Boolean.parseBoolean(param));
		}
		else if (field.equals("IsSeasonal"))
		{
			setSeasonality(Boolean.parseBoolean(param));
		}
		else if (field.equals(GROUP_NUMBER))
		{
			setGroupNumber(Integer.parseInt(param));
		}
		else if(field.equals("Correlation Set"))
		{
			setCorrelationSetName(param);
		}
		else
		{
			return false;
		}
		return true;
	}

	public void setSeasonality(boolean b)
	{
		this.seasonal = b;
	}

	@Override
	public void write(BufferedWriter writer)
	{
		// The end marker written last is the line at which read stops.
		writeParameters(writer);
		RMAIO.fout(writer, "MCInputVariableEnd");
	}

	@Override
	protected void writeParameters(BufferedWriter writer)
	{
		super.writeParameters(writer);
		// These five keys must match the ones readField recognises, or a written variable would
		// not read back the same.
		RMAIO.fout(writer, DISTRIBUTION_TYPE + ":" + Integer.toString(getDistributionType()));
		RMAIO.fout(writer, IS_RELATIVE + ":" + isRelative());
		RMAIO.fout(writer, "IsSeasonal:" + isSeasonal());
		RMAIO.fout(writer, GROUP_NUMBER + ":" + getGroupNumber());
		RMAIO.fout(writer, "Correlation Set:" + getCorrelationSetName());
	}


	@Override
	public MCInputStochasticVariableImpl clone()
	{
		// The dependent-variable map is replaced by a new one holding clones of each entry, so the
		// copy and the original do not share dependent variables.
		MCInputStochasticVariableImpl newClass = (MCInputStochasticVariableImpl) super.clone();
		newClass.distributionType = distributionType;
		newClass.parameterEqualString = parameterEqualString;
		newClass.dependentVariables = new HashMap<>();
		// clone the dependent variables
		Set<Integer> keySet = this.dependentVariables.keySet();
		for(Integer index : keySet){
			newClass.addDependentVariable(index, this.dependentVariables.get(index).clone());
		}
		return newClass;
	}

	/**
	 * Any code outside the eight constants gives "Unknown".
	 */
	public static String getDistributionName(int distributionType)
	{
		String name = "Unknown";
		switch (distributionType)
		{
			case DISCRETE:
				name = "Discrete";
				break;
			case NORMAL:
				name = "Normal";
				break;
			case UNIFORM:
				name = "Uniform";
				break;
			case TRIANGULAR:
				name = "Triangular";
				break;
			case LOG_NORMAL:
				name = "Log Normal";
				break;
			case GAMMA:
				name = "Gamma";
				break;
			case EMPIRICAL:
				name = "Empirical";
				break;
			case LOG_NORMAL10:
				name = "Log Normal 10";
				break;
		}

		return name;
	}

	public String getDistributionName()
	{
		return getDistributionName(getDistributionType());
	}

	@Override
	public abstract String getClassName();


	@Override
	public String getVariableName()
	{
		// Type codes 0, 4, 1 and 3 get their own names; every other code falls through to
		// "Lookback".
		if (getType() == 0)
		{
			return "Time Series";
		}
		else if (getType() == 4)
		{
			return "Time Series Multiplier";
		}
		else if (getType() == 1)
		{
			return "Rule Parameter";
		}
		else if (getType() == 3)
		{
			return "Rating Curve";
		}
		else if(getType() == 4)
		{
			return "Time Series Multiplier";
		}
		
		return "Lookback";
	}
	
	/**
	 * Flags a CDF in the outer 1% tails: 0.997 or 0.003 appends a warning and returns false, and
	 * 0.5 returns true. messages[0] must be non-null, because concat on null throws.
	 */
	public boolean checkDistribution(double CDF, String[] messages, String name, String location)
	{
		boolean successful = true;
		if(CDF < 0.005 || CDF > 0.995){
			messages[0] = messages[0].concat("WARNING: Network variable " + name + " at " + location + " is outside the 99% bound of the specified Monte Carlo Random Variable distribution. The corresponding Random Variable sampling distribution parameters should be revised."+System.getProperty("line.separator"));
			successful = false;
		}
		return successful;
	}
	
	/**
	 * Always returns false, so callers can return its result directly as a failed check.
	 */
	public boolean emptyEmpiricalWarning(String[] messages, String name, String location)
	{
		messages[0] = messages[0].concat("WARNING: Monte Carlo Random Variable " + name + " at " + location + " is defined with an invalid Empirical or Discrete distribution. This variable will be ignored in the compute unless the sampling distribution is updated."+System.getProperty("line.separator"));
		return false;
	}
	
	@Override
	public boolean initInputVariable(RssAlt alt)
	{
		return false;
	}
	
	@Override
	public abstract boolean applyRealization(double probability);
	
	@Override
	public boolean restoreInputVariable(Object... args)
	{
		return false;
	}
	
	/**
	 * Only empirical distributions with step interpolation are checked. The last cumulative
	 * probability must lie within 0.005 of 1, so 0.996 passes and 0.99 fails. Zero rows fails, and
	 * because that test comes first, getCumProb is never called with -1.
	 */
	@Override
	public boolean checkErrors(String[] messages)
	{
		boolean success = true;
		// getDist also writes dependent variates into the distribution before the check.
		AbstractContDist dist = this.getDist();
		// step distributions must have cumulative probabilities ending at 1
		if(dist instanceof EmpiricalDist && ((EmpiricalDist) dist).getInterpType() == EmpiricalDist.InterpType.STEP)
		{
			EmpiricalDist emp = (EmpiricalDist) dist;
			if(emp.getNumRows() <= 0 || Math.abs(1.0 - emp.getCumProb(emp.getNumRows() - 1)) > 0.005)
			{
				messages[0] = messages[0].concat("ERROR: Distribution probabilities do not add up to 1"+System.getProperty("line.separator"));
				success = false;
			}
		}
		return success;
	}
	
	@Override
	public boolean checkWarnings(String[] messages, RssAlt alt)
	{
		return true;
	}

	public boolean isRelative()
	{
		return relative;
	}

	public void setReference(boolean isRelative)
	{
		this.relative = isRelative;
	}

	/**
	 * Each index key in dependentVariables selects the parameter slot that receives that
	 * variable's current variate. Every caller of getDist, including the convert methods, which
	 * call it several times, goes through this update.
	 */
	public AbstractContDist getDist()
	{
		// update dist params with dependent variables
		Set<Integer> keySet = dependentVariables.keySet();
		for(Integer index : keySet){
			varContDist.getParamVals()[index] = dependentVariables.get(index).getVariate();
		}
		return varContDist;
	}

	public void setDist(AbstractContDist dist)
	{
		this.varContDist = dist;
	}

	/**
	 * Expresses each scalable parameter as a percentage of baseValue; parameters whose names
	 * contain Shape, Skew or Freedom keep their value. With base 200, a mean of 50 becomes 25. A
	 * base of 0 gives infinite or NaN values, and a null base throws on unboxing.
	 */
	public void convertToRelative(Double baseValue)
	{
		String[] names = getDist().getParamNames();
		double[] vals;
		if (getDist() instanceof EmpiricalDist)
		{
			vals = ((EmpiricalDist) getDist()).getValues();
		}
		else
		{
			vals = getDist().getParamVals();
		}
		// Builds one double argument per parameter, for the distribution's constructor that takes
		// its parameter values.
		Class[] classes = new Class[vals.length];
		Object[] objects = new Object[vals.length];
		for (int i = 0; i < vals.length; i++)
		{
			if (!names[i].contains("Shape") && !names[i].contains("Skew") && !names[i].contains("Freedom"))
			{
				vals[i] = vals[i] / baseValue * 100;
			}
			classes[i] = double.class;
			objects[i] = vals[i];
		}

		// An empirical distribution is rebuilt instead from two arrays: its cumulative
		// probabilities and the scaled values.
		if (getDist() instanceof EmpiricalDist)
		{
			objects = new Object[2];
			objects[0] = ((EmpiricalDist) getDist()).getCumProbs();
			objects[1] = vals;

			classes = new Class[2];
			classes[0] = double[].class;
			classes[1] = double[].class;
		}
		Class contDistClass = getDist().getClass();
		try
		{
			// If no matching public constructor exists or construction fails, the error is printed
			// and varContDist keeps its previous distribution.
			Constructor constructor = contDistClass.getConstructor(classes);
			varContDist = (AbstractContDist) constructor.newInstance(objects);
		}
		catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the parameters as percentages of the distribution's expected value, without
	 * rebuilding the distribution. For LogNormalDist the multiplier is ln(100), about 4.605,
	 * instead of 100. A parameter of 30 with an expected value of 60 gives 50.
	 */
	public double[] getRelativeParams()
	{
		String[] names = getDist().getParamNames();
		double[] vals;
		double factor = 100;
		if (getDist() instanceof LogNormalDist)
		{
			factor = Math.log(factor);
		}
		if (getDist() instanceof EmpiricalDist)
		{
			vals = ((EmpiricalDist) getDist()).getValues();
		}
		else
		{
			vals = getDist().getParamVals();
		}
		for (int i = 0; i < vals.length; i++)
		{
			if (!names[i].contains("Shape") && !names[i].contains("Skew") && !names[i].contains("Freedom"))
			{
				// The expected value is fetched again through getDist on every pass of the loop.
				vals[i] = vals[i] / getDist().getExpectedValue() * factor;
			}
		}
		return vals;
	}

	/**
	 * Reverses the percentage scaling: with baseValues[0] of 200, a value of 25 becomes 25 / 100 *
	 * 200 = 50. Only element 0 of baseValues is used.
	 */
	public void convertToAbsolute(Double[] baseValues)
	{
		String[] names = getDist().getParamNames();
		double[] vals;
		if (getDist() instanceof EmpiricalDist)
		{
			vals = ((EmpiricalDist) getDist()).getValues();
		}
		else
		{
			vals = getDist().getParamVals();
		}
		double base = 100;
		if (getDist() instanceof LogNormalDist)
		{
			// For LogNormalDist, the caller's baseValues[0] is replaced by its natural log, and
			// the divisor becomes ln(100).
			baseValues[0] = Math.log(baseValues[0]);
			base = Math.log(base);
		}
		Class[] classes = new Class[vals.length];
		Object[] objects = new Object[vals.length];
		for (int i = 0; i < vals.length; i++)
		{
			if (!names[i].contains("Shape") && !names[i].contains("Skew") && !names[i].contains("Freedom"))
			{
				vals[i] = vals[i] / base * baseValues[0];
			}
			classes[i] = double.class;
			objects[i] = vals[i];
		}
		
		if (getDist() instanceof EmpiricalDist)
		{
			objects = new Object[2];
			objects[0] = ((EmpiricalDist) getDist()).getCumProbs();
			objects[1] = vals;

			classes = new Class[2];
			classes[0] = double[].class;
			classes[1] = double[].class;
		}
		Class contDistClass = getDist().getClass();
		try
		{
			Constructor constructor = contDistClass.getConstructor(classes);
			varContDist = (AbstractContDist) constructor.newInstance(objects);
		}
		catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	public double getOriginalValue()
	{
		return originalValue;
	}

	public void setOriginalValue(double originalValue)
	{
		this.originalValue = originalValue;
	}

	public boolean isSeasonal()
	{
		return this.seasonal;
	}
	
	@Override
	public double getVariate(){
		return variate;
	}
	
	@Override
	public void setVariate(double variate){
		this.variate = variate;
	}
	
	public String getGroupLabel(){
		// Keeps parameterEqualString up to and including its first '-', so "ABC-xyz" with group 3
		// gives "ABC-Group:3". With no '-', indexOf returns -1 and the prefix is empty.
		String prefix = parameterEqualString.substring(0,parameterEqualString.indexOf("-") + 1);
		String group = "Group:" + getGroupNumber();
		return prefix + group;
	}
	
	public abstract ClipDist getAbsoluteDist();
	
	// set construction parameters from variable values
	// need to set dist with values from dependent variables
	protected void setDependentDistParams(RssAlt alt){
		// get dist construction parameters
		// need to modify these with values from dependent variables
		MCAltPluginData altPlugin = (MCAltPluginData) alt.getAltPluginData(AltPluginDataFactory.MC);
		
		double[] initValues = this.getDist().getParamVals();
		Class[] classes = new Class[initValues.length];
		Object[] objects = new Object[initValues.length];
		// set params from locally computed dependent values
		for( int i = 0; i < initValues.length; i++){
			// initialize default
			classes[i] = double.class;
			// Each slot defaults to its current value, so slots without a dependent name pass
			// through unchanged.
			objects[i] = initValues[i];
			
			// check if this parameter is dependent
			if(!this.inputVariableNames.keySet().contains(i)){
				continue;
			}
			// find dependent value by name
			String depName = this.inputVariableNames.get(i);
			objects[i] = this.findVariate(altPlugin.getInputVariables(), depName);
			if(objects[i] == null){
				// A dependent name with no matching input variable keeps the current parameter
				// value.
				objects[i] = initValues[i];
				continue;
			}
		}
		// set dist using objects
		Class contDistClass = this.getDist().getClass();
		try{
			Constructor constructor = contDistClass.getConstructor(classes);
			// Reflection unboxes each Double in objects to match the double.class parameter types.
			this.varContDist = (AbstractContDist) constructor.newInstance(objects);
		}
		catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e){
			e.printStackTrace();
		}
	}
	
	// find variate from variables based on variable short name
	protected Object findVariate(List<MCInputVariableImpl> inputVariables, String shortName){
		for(MCInputVariableImpl variable : inputVariables){
			if(variable.getShortName().equals(shortName)){
				return variable.getVariate();
			}
		}
		return null;
	}
}
