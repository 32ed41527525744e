/*
 * Treats a junction's network rating curve as a Monte Carlo input. A table of distribution
 * parameter curves is grouped per rating curve: mean and standard deviation for normal, or
 * minimum, mode and maximum for triangular. One random value samples that table, and the sampled
 * curves replace the junction's curve. initInputVariable must run first, because it finds the
 * junction and captures its current curves in originalTable. applyRealization then writes a sample
 * to that junction, and restoreInputVariable puts originalTable back. When the variable is
 * relative, the table holds percentages of originalTable and is converted to absolute values
 * before sampling and back afterwards.
 */
package hec.rss.plugins.montecarlo.model;

import hec.data.DataSetIllegalArgumentException;
import hec.data.Parameter;
import hec.data.Units;
import hec.io.PairedDataContainer;
import hec.model.PairedValues;
import hec.model.PairedValuesExt;
import hec.model.ValueSet;
import hec.rss.model.IndependentVariable;
import hec.rss.model.Junction;
import hec.rss.model.JunctionElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRatingObject;
import hec.rss.model.RssSystem;
import hec.statistics.AbstractContDist;
import hec.statistics.ClipDist;
import hec.statistics.EmpiricalClipDist;
import hec.statistics.GammaClipDist;
import hec.statistics.LogNormalClipDist;
import hec.statistics.LogNormalDist;
import hec.statistics.NormalClipDist;
import hec.statistics.NormalDist;
import hec.statistics.TriangClipDist;
import hec.statistics.TriangDist;
import hec.statistics.UnifClipDist;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.util.RMAIO;

public class MCInputRatingCurveVariable extends MCInputStochasticVariableImpl
{
	public static final Logger logger = Logger.getLogger(MCInputRatingCurveVariable.class.getName());
	/**
	 * Labels copied onto the sampled curves in sampleCurves; they are written as an
	 * Arrays.toString list, so a saved null array reads back as null.
	 */
	private String[] curveNames;
	/**
	 * Parameter curves, numberOfDistParameters()+1 per rating curve in the order (mean, standard
	 * deviation) or (minimum, mode, maximum); while the variable is relative these are percentages
	 * of originalTable except between convertToAbsolute and convertToRelative.
	 */
	private PairedValuesExt ratingTable;
	/**
	 * Junction whose curves applyRealization replaces; set by initInputVariable, which leaves it
	 * null when no junction is found.
	 */
	private Junction junction;
	/**
	 * Network curves captured by initInputVariable, null when the junction or its curve is absent;
	 * restoreInputVariable writes them back and the relative conversions scale against them.
	 */
	private PairedValuesExt originalTable;

	public MCInputRatingCurveVariable(String location, int distributionType, PairedValuesExt ratingTable, String[] curvesLabels)
	{

		// ratingTable must be non-null here, since its Y parameter names this variable's parameter
		// for the superclass.
		super(location, ratingTable.getParamYString(), ratingTable.getParamYId(), distributionType);

		curveNames = curvesLabels;

		this.ratingTable = ratingTable;
		// Placeholders only; initInputVariable replaces both with the junction found in the
		// alternative and its current curves.
		junction = new Junction();
		originalTable = new PairedValuesExt();

	}


	@Override
	public int getType()
	{
		return 3;
	}


	@Override
	protected boolean readField(String key, String value, BufferedReader in)
	{
		// Keys known to the superclass are handled first, so none of the keys below can shadow
		// them.
		if(super.readField(key, value, in))
		{
			return true;
		}

		if (key.equals("RatingTableValues"))
		{
			// Replaces the whole table object, so anything earlier keys set on the previous table
			// is lost.
			ratingTable = deserializePVE(value);
			return true;
		}
		if (key.equals("RatingTableLabels"))
		{
			// Example: the written text "[a, b]" becomes {"a", "b"}, and the text "null" gives a
			// null array.
			ratingTable.setCurveLabels(splitList(value));
			return true;
		}
		if (key.equals("RatingTableCurveLabels"))
		{
			curveNames = splitList(value);
			return true;
		}
		if (key.equals("DistributionStart"))
		{
			// Each test checks whether a class name's text contains the stored value, so the first
			// class in this order that matches wins; an unmatched value leaves varContDist
			// unchanged but the key still counts as handled.
			if (NormalClipDist.class.getName().contains(value))
			{
				varContDist = new NormalClipDist();
			}

			else if (UnifClipDist.class.toString().contains(value))
			{
				varContDist = new UnifClipDist();
			}

			else if (TriangClipDist.class.toString().contains(value))
			{
				varContDist = new TriangClipDist();
			}

			else if (LogNormalClipDist.class.toString().contains(value))
			{
				varContDist = new LogNormalDist();
			}

			else if (GammaClipDist.class.toString().contains(value))
			{
				varContDist = new GammaClipDist();
			}

			else if (EmpiricalClipDist.class.toString().contains(value))
			{
				varContDist = new EmpiricalClipDist();
			}
			return true;
		}

		if (key.equals("RatingTableXParam"))
		{
			try
			{
				// A name that Parameter rejects is only logged; the table keeps its previous X
				// parameter and reading continues.
				Parameter param = new Parameter(value);
				ratingTable.setParamXId(param.getParameterId());
			}
			catch (DataSetIllegalArgumentException ex)
			{
				logger.log(Level.WARNING, "Caught DataSetIllegalArgumentException", ex);
			}
			return true;
		}
		if (key.equals("RatingTableYParam"))
		{
			try
			{
				Parameter param = new Parameter(value);
				ratingTable.setParamYId(param.getParameterId());
			}
			catch (DataSetIllegalArgumentException ex)
			{
				logger.log(Level.WARNING, "Caught DataSetIllegalArgumentException", ex);
			}
			return true;
		}

		if (key.equals("RatingTableYUnits"))
		{
			ratingTable.setUnitSystem(Units.getUnitSystemForUnits(value));
			return true;
		}

		return false;
	}

	@Override
	public void setDistributionType(int distributionType)
	{
		// Types other than normal and triangular keep whatever distribution was already set.
		this.distributionType = distributionType;
		if(distributionType == NORMAL)
		{
			varContDist = new NormalDist();
		}
		else if(distributionType == TRIANGULAR)
		{
			varContDist = new TriangDist();
		}
	}

	@Override
	protected void writeParameters(BufferedWriter w)
	{
		super.writeParameters(w);
		// Values are written first so that, on reading, the later keys act on the deserialized
		// table rather than on one that is then replaced.
		RMAIO.fout(w, "RatingTableValues:" + this.serializePVE(ratingTable));
		// Arrays.toString writes "[a, b]" or "null", the two forms splitList reads back.
		RMAIO.fout(w, "RatingTableLabels:" + Arrays.toString(ratingTable.getCurveLabels()));
		RMAIO.fout(w, "RatingTableCurveLabels:" + Arrays.toString(curveNames));
		RMAIO.fout(w, "RatingTableXParam:" + ratingTable.getParamXString());
		RMAIO.fout(w, "RatingTableYParam:" + ratingTable.getParamYString());
		RMAIO.fout(w, "RatingTableYUnits:" + ratingTable.getParamYUnitsString());
		// The full class name is stored; readField matches it back by substring.
		RMAIO.fout(w, "DistributionStart:" + varContDist.getClass().getName());
	}

	@Override
	public String getClassName()
	{
		return "MCInputRatingCurveVariable";
	}

	@Override
	public MCInputRatingCurveVariable clone()
	{
		// Only ratingTable gets its own copy here, so sampling or converting the clone's table
		// leaves this instance's table alone; a null table stays null.
		MCInputRatingCurveVariable other = (MCInputRatingCurveVariable)super.clone();
		if(this.ratingTable != null)
		{
			other.ratingTable = this.ratingTable.clone();
		}
		else
		{
			other.ratingTable = null;
		}
		return other;
	}

	public String serializePVE(PairedValuesExt values)
	{
		// Each row becomes "x, [y1, y2]; ", e.g. x 1.0 with y values 2.0 and 3.0 gives "1.0, [2.0,
		// 3.0]; ", the form deserializePVE parses.
		StringBuffer str = new StringBuffer();
		Vector data = values.getDataVector();
		for(int i=0; i < data.size(); i++)
		{
			ValueSet valSet = (ValueSet)data.elementAt(i);
			str.append(valSet.xval).append(", ");
			str.append(Arrays.toString(valSet.yval));
			str.append("; ");
		}
		return str.toString();
	}


	public PairedValuesExt deserializePVE(String vexString)
	{
		PairedValuesExt values = null;
		// Null or empty text returns null, not an empty table.
		if(vexString != null && !vexString.isEmpty())
		{
			values = new PairedValuesExt();
			StringTokenizer tokenizer = new StringTokenizer(vexString, ";");
			while(tokenizer.hasMoreTokens())
			{
				// Tokens after the first begin with the space written after each semicolon, and
				// the final token is just that space; having no comma, it is skipped.
				String nextToken = tokenizer.nextToken();
				int index = nextToken.indexOf(',');
				if(index > 0)
				{
					String xString = nextToken.substring(0, index);
					String yString = nextToken.substring(index+1);
					double[] yValues = null;
					if(!"null".equals(yString))
					{
						// Strips the brackets and splits on comma-space; Double.parseDouble
						// ignores the leading space left on the first item. These y parses sit
						// outside the try, so a bad y value throws out of the method.
						String tempStr = yString.replace("[","").replace("]","");
						String[] tempStrArray = tempStr.split(", ");
						yValues = new double[tempStrArray.length];
						for(int i=0; i < yValues.length; i++)
						{
							yValues[i] = Double.parseDouble(tempStrArray[i]);
						}

					}

					try
					{
						// Only a bad x value is caught; that row is logged and dropped while the
						// remaining rows still load.
						values.addPair(Double.parseDouble(xString.trim()), yValues);
					}
					catch (NumberFormatException ex)
					{
						logger.log(Level.WARNING, "Caught NumberFormatException deserializing RatingCurve.", ex);
					}
				}
			}
		}
		return values;
	}

	private static String[] splitList(String labelsString)
	{
		String[] labels = null;
		// The text "null", as Arrays.toString writes a null array, maps back to null; any other
		// text, even an empty one, yields at least one element.
		if(!"null".equals(labelsString))
		{

			labelsString = labelsString.replace("[","").replace("]","");
			labels = labelsString.split(", ");
		}
		return labels;
	}


	public PairedValuesExt getValues()
	{
		return ratingTable;
	}


	public static List<Junction> getJunctionsWithRatingCurves(RssSystem rssSystem)
	{
	
		List<Junction> junctionsList = new ArrayList<Junction>();
	
		// Keeps, in the system's element order, only junction elements whose function is non-null
		// and reports a rating curve.
		Vector junctions = rssSystem.getElementVectorByClass(JunctionElement.class);
		for (Object e1 : junctions)
		{
	
			if (e1 instanceof JunctionElement)
			{
				JunctionElement jct = (JunctionElement)e1;
				Junction juncFunction = (Junction)jct.getFunction();
	
				if ((juncFunction != null) && (juncFunction.hasRatingCurve()))
				{
					junctionsList.add(juncFunction);
				}
			}
		}
		return junctionsList;
	}


	public static Junction getJunctionByName(String junctionName, RssAlt a)
	{
		RssSystem rssSystem = a.getSystem();
		if(rssSystem == null)
		{
			return null;
		}

		// Searches only junctions that have a rating curve and returns the first whose name
		// matches; no system or no match gives null.
		List<Junction> junctions = getJunctionsWithRatingCurves(rssSystem);
		for(Iterator iter = junctions.iterator(); iter.hasNext(); )
		{
			Junction j = (Junction)iter.next();
			if(j != null && j.getName().equals(junctionName))
			{
				return j;
			}
		}
		return null;
	}

	public static Junction getJunctionById(int index, RssAlt a)
	{
		RssSystem rssSystem = a.getSystem();
		Junction junction = null;
		if(rssSystem != null)
		{
			// The element at index is cast to JunctionElement, so an index naming another element
			// type throws ClassCastException instead of returning null.
			JunctionElement jejct = (JunctionElement)rssSystem.getElement(index);
			if (jejct != null)
			{
				junction = (Junction)jejct.getFunction();
			}
		}
		return junction;
	}

	//returns the junction for this rss_alt, looked up by index first, then by name
	public Junction getJunction(RssAlt a)
	{
		int locationIndex = getLocationIndex();
		Junction j = null;
		if(locationIndex != -1)
		{
			j = getJunctionById(locationIndex, a);
		}
		if(j == null)
		{
			j = getJunctionByName(getLocation(), a);
			if(j != null)
			{
				// Caches the found index so later lookups take the index path; with no match the
				// stored index is left as it was.
				setLocationIndex(j.getIndex());
			}
		}
		return j;
	}

	public Junction getJunction()
	{
		int locationIndex = getLocationIndex();
		Junction j = null;
		if(locationIndex != -1)
		{
			// Same lookup as getJunction(RssAlt), but against the alternative kept by
			// initInputVariable.
			j = getJunctionById(locationIndex, this.alt);
		}
		if(j == null)
		{
			j = getJunctionByName(getLocation(), this.alt);
			if(j != null)
			{
				setLocationIndex(j.getIndex());
			}
		}
		return j;
	}


	public PairedValuesExt sampleCurves(double random)
	{
		PairedValuesExt cloneExt;
		// Number of rating curves: total curves divided by the distribution's parameter count,
		// e.g. 6 curves and 3 parameter names give 2.
		int numDistCurves = ratingTable.getNumberCurves() / varContDist.getParamNames().length;
		// Cloned so ratingTable keeps every parameter curve; the clone is trimmed to one curve per
		// rating curve and then overwritten with samples.
		cloneExt = ratingTable.clone();
		int numParamsPerCurveMinusOne = numberOfDistParameters();
		// Removes each group's extra parameter curves, last group first and last curve first, so
		// indices still to be removed stay valid. Example for normal with [m0, s0, m1, s1]: index
		// 3 then index 1 go, leaving [m0, m1].
		for(int i=numDistCurves-1; i >=0; i--)
		{
			int planeBaseCurveIndex = i * (numParamsPerCurveMinusOne + 1);
			for(int removeIndex=numParamsPerCurveMinusOne-1; removeIndex >= 0; removeIndex--)
			{
				int curveToRemove = planeBaseCurveIndex + removeIndex + 1;
				cloneExt.removeCurve(curveToRemove);
			}
		}
		for(int i=numDistCurves-1; i >=0; i--)
		{
			int planeBaseIndex = i * (numParamsPerCurveMinusOne + 1);
			// Sized from curve i; the sampler overwrites it, while a distribution type other than
			// normal or triangular leaves these values unchanged.
			double[] stagePlane = ratingTable.getYArray(i).clone();
			switch (this.getDistributionType())
			{
				case NORMAL:
					logger.log(Level.FINEST, "Std Dev:" + Arrays.toString(ratingTable.getYArray(planeBaseIndex+1)));
					// The same random value drives every ordinate of every rating curve, so each
					// sampled curve sits at one percentile of its distribution throughout.
					sampleNormal(random, stagePlane, ratingTable.getYArray(planeBaseIndex), ratingTable.getYArray(planeBaseIndex+1));
					break;
				case TRIANGULAR:
					sampleTriang(random, stagePlane, ratingTable.getYArray(planeBaseIndex+1), ratingTable.getYArray(planeBaseIndex), ratingTable.getYArray(planeBaseIndex+2));
					break;
				default:
					break;
			}

			double[] stageArrays = stagePlane;


			int arrayIndex = i;
			PairedValuesExt valueExt = cloneExt;
			PairedDataContainer dataContainer = valueExt.getPairedDataContainer();
			double[] yArray = stageArrays;
			int ratingPlaneIndex = arrayIndex;
			// Writes sample i into the trimmed clone at the slot left for rating curve i by the
			// removals above.
			System.arraycopy(yArray, 0, dataContainer.yOrdinates[ratingPlaneIndex], 0, yArray.length);


			valueExt.clearValues();
			// A label is copied only when curveNames has a real first entry and the container's
			// label array has the same length as curveNames.
			if(!curveNames[0].equals("null"))
			{
				if(dataContainer.labels == null)
				{
					dataContainer.labels = new String[ratingPlaneIndex];
				}

				if(dataContainer.labels.length == curveNames.length && curveNames.length >= ratingPlaneIndex)
				{
					dataContainer.labels[ratingPlaneIndex] = curveNames[ratingPlaneIndex];
				}
			}
			// Pushes the edited container back into the clone.
			valueExt.setData(dataContainer);
		}
		return cloneExt;
	}


	protected String[] removeElement(int index, String[] stringArray)
	{
		// Example: {"a", "b", "c"} with index 1 gives {"a", "c"}; index must lie in 0..length-1,
		// and an empty array throws on the negative size.
		String[] newArray = new String[stringArray.length-1];
		System.arraycopy(stringArray, 0, newArray, 0, index);
		if(stringArray.length-1-index > 0)
		{
			System.arraycopy(stringArray, index+1, newArray, index, stringArray.length-1-index);
		}
		return newArray;
	}

	/**
	 * Take a plane of stages, updating each stage using the given parameters, and the probability
	 */
	protected void sampleNormal(double random, double[] stagePlane, double[] normalMeans, double[] normalStdDevs)
	{
		NormalDist stdNormalDist = new hec.statistics.NormalDist();
		// One z value is shared by all ordinates; each stage becomes mean + sd * z, e.g. mean
		// 10.0, sd 0.5 and z 1.2 give 10.6.
		double invcdf = stdNormalDist.invCDF(random);
		logger.log(Level.FINER, "invCDF:"+invcdf);
		for(int i=0; i < stagePlane.length; i++)
		{
			stagePlane[i] = normalMeans[i] + (normalStdDevs[i] * invcdf);
		}
	}

	/**
	 * Take a plane of stages, updating each stage using the given parameters, and the probability
	 */
	protected void sampleTriang(double random, double[] stagePlane, double[] modes, double[] minimums, double[] maximums)
	{
		for(int i=0; i < stagePlane.length; i++)
		{
			// A new distribution per ordinate, since minimum, mode and maximum differ point by
			// point; the shared random value puts every point at the same percentile.
			TriangDist triangDist = new TriangDist(minimums[i], modes[i], maximums[i]);
			stagePlane[i] = triangDist.invCDF(random);
		}
	}

	/**
	 * Returns the parameter curves per rating curve minus one: 0 for discrete, 1 for normal, 2 for
	 * triangular and any other type.
	 */
	public static int getNumberOfDistParametersPerCurve(int distType)
	{
		int numDistParamsPerCurveMinusOne;
		switch (distType)
		{
			case DISCRETE:
				numDistParamsPerCurveMinusOne = 0;
				break;
			case NORMAL:
				numDistParamsPerCurveMinusOne = 1;
				break;
			case TRIANGULAR:
				// Two extra curves per rating curve
				numDistParamsPerCurveMinusOne = 2;
				break;
			default:
				numDistParamsPerCurveMinusOne = 2;
		}
		return numDistParamsPerCurveMinusOne;
	}

	protected int numberOfDistParameters()
	{
		return getNumberOfDistParametersPerCurve(getDistributionType());
	}

	/**
	 * Get the stage vs flow rating curves
	 */
	public static PairedValuesExt getFlowVsStageCurves(Junction junction)
	{
		PairedValuesExt x = null;
		if(junction != null)
		{

			RssRatingObject ratingObject = junction.getRatingObject();

			if((ratingObject != null) && ratingObject.usesIndependentVariable())
			{
				IndependentVariable iv = ratingObject.getIndependentVariable();

				// Type 5 keeps an extended curve set that is returned as is; other types hold a
				// single PairedValues curve, which is wrapped.
				if(iv.getType() == 5)
				{
					x = ratingObject.getIndependentVariableRatingCurveExt();
				}
				else
				{
					PairedValues vals = ratingObject.getIndependentVariableRatingCurve();
					x = toPairedValuesExt(vals);
				}
			}
			else
			{
				PairedValues flowVsStage = junction.getRatingCurve();

				// Swaps unless the curve already has Flow on X and Stage on Y, so a curve stored
				// with Stage on X and Flow on Y comes out with Flow on X; any other parameter pair
				// is swapped too.
				if(!("Stage".equals(flowVsStage.getParamYString())) || !("Flow".equals(flowVsStage.getParamXString())))
				{
					//the data in the file or alt needs to be swapped
					//to make this work with the udunits conversion.
					flowVsStage = swapColumns(flowVsStage);
				}
				x = toPairedValuesExt(flowVsStage);
			}
		}
		return x;
	}

	public static PairedValues swapColumns(PairedValues flowVsStage)
	{
		// The clone is cleared and refilled from flowVsStage with each row (x, y) added as (y, x),
		// e.g. flow 100 at stage 3 becomes stage 3 at flow 100; the parameter ids swap to match.
		PairedValues stageVsFlow = (PairedValues) flowVsStage.clone();
		stageVsFlow.setParamXId(flowVsStage.getParamYId());
		stageVsFlow.setParamYId(flowVsStage.getParamXId());
		stageVsFlow.clearValues();
		int rows = flowVsStage.size();
		for(int i=0; i < rows; i++)
		{
			stageVsFlow.addPair(flowVsStage.getYValue(i), flowVsStage.getXValue(i));
		}
		// Guarded so the argument array is built only when FINEST logging is on.
		if (logger.isLoggable(Level.FINEST))
		{
			logger.log(Level.FINEST, "Swapped columns, was {0} vs {1}, now its {2} vs {3}", new Object[]{flowVsStage.getParamXString(), flowVsStage.getParamYString(), stageVsFlow.getParamXString(), stageVsFlow.getParamYString()});

		}

		return stageVsFlow;
	}

	protected static PairedValuesExt toPairedValuesExt(PairedValues vals)
	{
		PairedValuesExt ext = new PairedValuesExt();
		PairedDataContainer pdc = vals.getPairedDataContainer();
		ext.setData(pdc);
		return ext;
	}

	/**
	 * Store the given curves on the junction, either on its rating object or as its rating curve.
	 */
	public void setFlowVsStageCurves(Junction junction, PairedValuesExt ext)
	{
		if(junction != null)
		{
			RssRatingObject ratingObject = junction.getRatingObject();
			if((ratingObject != null) && ratingObject.usesIndependentVariable())
			{
				IndependentVariable iv = ratingObject.getIndependentVariable();
				if(iv.getType() == 5)
				{
					// Mirrors getFlowVsStageCurves: type 5 takes the extended set directly, while
					// other types need the single-curve conversion.
					ratingObject.setIndependentVariableRatingCurveExt(ext);
				}
				else
				{
					ratingObject.setIndependentVariableRatingCurve(toPairedValues(ext));
				}
			}
			else
			{
				PairedValues pv = toPairedValues(ext);

				// Undoes the swap made in getFlowVsStageCurves, so the junction gets back Stage on
				// X and Flow on Y.
				if("Stage".equals(pv.getParamYString()) && "Flow".equals(pv.getParamXString()))
				{
					//swap back to stage vs flow
					pv = swapColumns(pv);
				}

				junction.setRatingCurve(pv);
			}
		}
	}

	private static PairedValues toPairedValues(PairedValuesExt ext)
	{
		PairedValues values = null;
		if(ext != null)
		{
			int numberCurves = ext.getNumberCurves();
			// Exactly one curve converts; any other count is logged and gives null, as does a null
			// ext.
			if(numberCurves == 1)
			{
				PairedDataContainer pdc = ext.getPairedDataContainer();
				values = new PairedValues();
				values.setData(pdc);
			}
			else
			{
				logger.log(Level.WARNING, "Wrong number of curves.  Existing junction had one rating curve.  This object has: {0}", numberCurves);
			}
		}
		return values;
	}

	public String[] getCurveLabels()
	{
		return curveNames;
	}


	public boolean matches(PairedValuesExt junctionVal){

		boolean ret = false;

		if(junctionVal != null)
		{
			// There should be 2 or 3 times as many curves as rating curves
			PairedValuesExt table;
			int mcvExtNumCurves = ratingTable.getNumberCurves();
			// Shape check: numberOfDistParameters()+1 table curves per network curve, e.g. one
			// network curve needs 2 for normal or 3 for triangular.
			ret = mcvExtNumCurves == (junctionVal.getNumberCurves() * (numberOfDistParameters() + 1));

			table = junctionVal;
			int mcvNumJuncs = table.getNumberCurves();

			// Every point on the network ratingCurve needs to match up to the 99% CI on the MonteCarlo distributions
			for (int i = 0; ret && i < mcvNumJuncs; i++){
				double d = curveInverseCDF(table.getYArray(i), i);

				// Each network curve must lie between the 0.5 and 99.5 percentiles of its
				// distribution; the loop stops at the first failure.
				if (d < 0.005 || d > 0.995){
					ret = false;
				}
			}
		}
		else
		{
			System.out.println("junctionVal was null");
		}

		return ret;

	}

	/**
	 * Determine which percentile value a rating curve sits on compared to the
	 * distribution of the mcv
	 */
	public double curveInverseCDF (double[] junctionRatingCurve, int curveIndex){
		// Starts at the median, so a curve with no points counts as fully compatible.
		double ret = 0.5;

		// Loop through every point on the ratingCurve stage vs flow profile
		for (int p = 0; p < junctionRatingCurve.length; p++){

			// Create a parametric distribution to replicate the monte carlo parameters
			AbstractContDist dist;
			int paramsPerCurve = numberOfDistParameters() + 1;
			double[][] params = ratingTable.getYData();
			// Two parameters per curve means normal (mean, standard deviation); otherwise the
			// three curves are read as minimum, mode and maximum, the same order sampleTriang
			// uses.
			if (paramsPerCurve == 2) {
				dist = new NormalDist(params[curveIndex*paramsPerCurve][p], params[curveIndex*paramsPerCurve+1][p]);
			} else {
				dist = new TriangDist(params[curveIndex*paramsPerCurve][p], params[curveIndex*paramsPerCurve+1][p], params[curveIndex*paramsPerCurve+2][p]);
			}
			// Get the percentile of this point on the stage vs flow profile along the ratingCurve line
			double cdf = dist.getCDF(junctionRatingCurve[p]);

			// Take the least compatible percentile as the overall percentile for the rating curve
			if (Math.abs(cdf - 0.5) > Math.abs(ret - 0.5)){
				// Keeps the CDF farthest from 0.5, e.g. point CDFs 0.4, 0.97 and 0.1 give 0.97.
				ret = cdf;
			}

		}

		return ret;

	}

	public String getSummaryDef(String rn)
	{
		String range = this.ratingTable.toString();
		// Anything longer than 35 characters is replaced by a fixed message.
		if(range.length() > 35)
		{
			return "Too large to display";
		}
		return range;
	}


	@Override
	public boolean initInputVariable(RssAlt a) {
        // Stored before the null check, so getJunction() later works against this alternative even
        // when it is null.
        this.alt = a;
		try
		{
			if(a == null)
			{
				System.out.println("Could not initialize the rating curve.");
				return false;
			}
			else
			{
				// Grab the junction from the alt, then get the rating curve from the junction
				Junction junction_2 = getJunction(a);

				this.junction = junction_2;
				// Null when no junction is found, which checkWarnings reports as a removed network
				// curve.
				this.originalTable = getFlowVsStageCurves(junction_2);

				return true;
			}
		}
		catch(Exception ex)
		{
			System.out.println("Could not initialize the rating curve. " + ex.getMessage());
			ex.printStackTrace();
			// Any failure during lookup is printed and reported as false; junction and
			// originalTable keep their previous values.
			return false;
		}
	}

	// Convert the percentage parameters of the rating table to absolute values of the original rating curves
	public void convertToAbsolute(){
		// Works on a copy, then rewrites ratingTable using originalTable's X values, so
		// originalTable must already be set by initInputVariable.
		PairedValuesExt newCurves = ratingTable.clone();

		double[][] perturbation = newCurves.getYData();
		double[][] origCurves = originalTable.clone().getYData();

		// For all random parameters, scale the matching origCurves value by the percentage
		for (int p = 0; p < perturbation.length; p++){
			for (int i = 0; i < perturbation[p].length; i++){

                    // Normal distribution: two parameter curves per original curve
                    if (getDistributionName().equals("Normal")){
                        // Curve p belongs to original curve p/2; e.g. p 3 holding 5.0 against an
                        // original stage of 20.0 becomes 1.0.
                        perturbation[p][i] = (perturbation[p][i] / 100.0) * origCurves[(int) Math.floor((double) p / 2)][i];

                    }else{  // Otherwise: three parameter curves per original curve
                        // Three parameter curves per original curve, so e.g. p 4 maps to original
                        // curve 1.
                        perturbation[p][i] = (perturbation[p][i] / 100.0) * origCurves[(int) Math.floor((double) p / 3)][i];


                    }

			}
		}

        //reshape perturbation to fit parameters of setArrays

        double[][] newPerturbation = new double[perturbation[0].length][perturbation.length];
        // getYData is indexed [curve][ordinate] while setArrays takes [ordinate][curve], hence
        // this transpose.
        for(int i = 0; i < perturbation.length; i++){
            for(int p = 0; p < perturbation[i].length; p++){
                newPerturbation[p][i] = perturbation[i][p];
            }
        }

		ratingTable.setArrays(originalTable.clone().getXArray(), newPerturbation);
	}


	@Override
	public boolean applyRealization(double random)
	{

		// Sampling reads ratingTable as absolute parameters, so a relative table is converted
		// first; restoreInputVariable converts it back.
		if(isRelative()){
			convertToAbsolute();
		}

		if(originalTable != null)
		{
			Logger.getLogger(MCAltPluginData.class.getName()).log(Level.FINE, "Original Table:" + this.originalTable.getData());
		}
		Logger.getLogger(MCAltPluginData.class.getName()).log(Level.FINE, "Random:" + random);


		PairedValuesExt sampled = this.sampleCurves(random);
		Logger.getLogger(MCAltPluginData.class.getName()).log(Level.FINE, this.getDistributionName() + "Sampled:" + sampled.getData());
		// Writes the sample to the junction found at initialization; the network curve stays
		// replaced until restoreInputVariable runs.
		setFlowVsStageCurves(junction, sampled);
		return true;
	}


	@Override
	public boolean restoreInputVariable(Object ... param) {
		//Restore the table to its original table.

		if(junction != null && originalTable != null)
		{
			// Puts the captured network curves back, then returns the table to percentages if it
			// was converted for sampling; without a junction or originalTable nothing is restored.
			setFlowVsStageCurves(junction, originalTable);
			if(isRelative())
			{
				convertToRelative();
			}
			return true;
		}

		System.out.println("Could not restore the rating curves to original values");
		return false;
	}

	public void convertToRelative(){
		PairedValuesExt newCurves = ratingTable.clone();

		double[][] perturbation = newCurves.getYData();
		double[][] origCurves = originalTable.clone().getYData();

		// For all random parameters, express them as a percentage of the origCurves
		for (int p = 0; p < perturbation.length; p++){
			for (int i = 0; i < perturbation[p].length; i++){

				if (getDistributionName().equals("Normal")){
					// Inverse of convertToAbsolute: 1.0 against an original 20.0 gives 5.0; an
					// original ordinate of 0 gives an infinite or NaN percentage.
					perturbation[p][i] = (perturbation[p][i] / origCurves[(int) Math.floor((double) p / 2)][i]) *100.0;

				}else{  // Otherwise: three parameter curves per original curve
					perturbation[p][i] = (perturbation[p][i] / origCurves[(int) Math.floor((double) p / 3)][i])* 100.0;
				}

			}
		}

		//reshape perturbation to fit parameters of setArrays

		double[][] newPerturbation = new double[perturbation[0].length][perturbation.length];
		for(int i = 0; i < perturbation.length; i++){
			for(int p = 0; p < perturbation[i].length; p++){
				newPerturbation[p][i] = perturbation[i][p];
			}
		}

		// Unlike convertToAbsolute, keeps the table's own X values.
		ratingTable.setArrays(newCurves.getXArray(), newPerturbation);
	}


	public String[] getCurvesLabels() {
		return ratingTable.getCurveLabels();
	}

	@Override
	public boolean checkErrors(String [] checkErrorStr)
	{
		return super.checkErrors(checkErrorStr);
	}

	//checks if the original rating curves were changed. This function modifies the locals
	@Override
	public boolean checkWarnings(String [] checkWarnStr, RssAlt a)
	{

		// The superclass's result is discarded; only the checks below decide the return value.
		super.checkWarnings(checkWarnStr, a);

		// Re-resolves the junction and recaptures originalTable, so this check also refreshes the
		// state applyRealization uses.
		if(this.initInputVariable(a))
		{
			if(this.originalTable == null)
			{
				String curLocation = this.getLocation();
				checkWarnStr[0] = checkWarnStr[0].concat("WARNING: Network rating curve at " + curLocation + " has been removed, but a Monte Carlo Random Rating curve still exists. " +
								   "The Monte Carlo Random Rating Curve will be ignored." + System.getProperty("line.separator"));
				return false;
			}
			else if(this.ratingTable.getXArray().length != this.originalTable.getXArray().length || (distributionType==NORMAL && this.ratingTable.getNumberCurves()/2 != this.originalTable.getNumberCurves()) || ((distributionType==TRIANGULAR) && this.ratingTable.getNumberCurves()/3 != this.originalTable.getNumberCurves()))
			{
				// Shape mismatch in X length or curve count, using integer division. An absolute
				// table only warns, while a relative one is rebuilt to the network shape below.
				if(!this.isRelative()) {
					String curLocation = this.getLocation();
					checkWarnStr[0] = checkWarnStr[0].concat("WARNING: Monte Carlo Random Variable Rating Curve at " + curLocation + " has a different number of ordinates " +
										"than the network Rating Curve. The curve should be edited, or reset to the default curve in the Random Variable Wizard." + System.getProperty("line.separator"));
					return false;
				}else{
					//add extra variables corresponding to each flow in the rating
					if(this.distributionType == NORMAL && this.ratingTable.getNumberCurves()/2 != this.originalTable.getNumberCurves())
					{
						//need this many rows.
						int numRows = this.originalTable.getNumberCurves()*2;
						// Example: one network curve with 5 ordinates gives 2 rows of 5, with row
						// 0 filled by the first mean percentage and row 1 by the first standard
						// deviation.
						double[][] newPerturbation = new double[numRows][this.originalTable.getYArray().length];
						//repeat the first ordinate's parameters for every ordinate
						for(int i = 0; i < newPerturbation.length; i++){
							for(int p = 0; p < newPerturbation[0].length; p++){
								newPerturbation[i][p] = this.ratingTable.getYData()[i%2][0];
							}
						}

						double[][] newPerturbation1 = new double[newPerturbation[0].length][newPerturbation.length];
						for(int i = 0; i < newPerturbation.length; i++){
							for(int p = 0; p < newPerturbation[i].length; p++){
								newPerturbation1[p][i] = newPerturbation[i][p];
							}
						}

						this.ratingTable.setArrays(this.originalTable.getXArray(), newPerturbation1);
					}
					else if((this.distributionType==TRIANGULAR) && this.ratingTable.getNumberCurves()/3 != this.originalTable.getNumberCurves())
					{
						//need this many rows.
						int numRows = this.originalTable.getNumberCurves()*3;
						// Same spreading with three rows per network curve: minimum, mode and
						// maximum.
						double[][] newPerturbation = new double[numRows][this.originalTable.getYArray().length];
						//repeat the first ordinate's parameters for every ordinate
						for(int i = 0; i < newPerturbation.length; i++){
							for(int p = 0; p < newPerturbation[0].length; p++){
								newPerturbation[i][p] = this.ratingTable.getYData()[i%3][0];
							}
						}

						double[][] newPerturbation1 = new double[newPerturbation[0].length][newPerturbation.length];
						for(int i = 0; i < newPerturbation.length; i++){
							for(int p = 0; p < newPerturbation[i].length; p++){
								newPerturbation1[p][i] = newPerturbation[i][p];
							}
						}

						this.ratingTable.setArrays(this.originalTable.getXArray(), newPerturbation1);
					}
					else {
						//add extra variables corresponding to each flow in the rating
						double[][] newPerturbation = new double[this.ratingTable.getYData().length][this.originalTable.getYArray().length];
						// The curve count already fits here, or the type is neither normal nor
						// triangular, so each curve's first value is spread over the network's
						// ordinates.
						for(int i = 0; i < newPerturbation.length; i++){
							for(int p = 0; p < newPerturbation[0].length; p++){
								newPerturbation[i][p] = this.ratingTable.getYData()[i][0];
							}
						}

						double[][] newPerturbation1 = new double[newPerturbation[0].length][newPerturbation.length];
						for(int i = 0; i < newPerturbation.length; i++){
							for(int p = 0; p < newPerturbation[i].length; p++){
								newPerturbation1[p][i] = newPerturbation[i][p];
							}
						}
						this.ratingTable.setArrays(this.originalTable.getXArray(), newPerturbation1);
					}
				}
			}

			if(this.isRelative()){
				// matches compares absolute parameters, so a relative table is converted for the
				// check and converted back on each return path below.
				this.convertToAbsolute();
			}

			if(!this.matches(this.originalTable))
			{
				String curLocation = this.getLocation();
				checkWarnStr[0] = checkWarnStr[0].concat("WARNING: Network rating curve at " + curLocation + " is outside the 99% bounds of the Monte Carlo Rating Curve variable distribution. " +
								   "The curve should be updated in the Random Variable Wizard for consistency." + System.getProperty("line.separator"));
				if(this.isRelative()){
					this.convertToRelative();
				}
				return false;
			}
		}
		else
		{
			if(this.isRelative()){
				this.convertToRelative();
			}
			// Initialization failed, so the variable fails the warning check.
			return false;
		}

		if(this.isRelative()){
			this.convertToRelative();
		}
		return true;

	}

	@Override
	public ClipDist getAbsoluteDist() {
		return null;
	}

}
