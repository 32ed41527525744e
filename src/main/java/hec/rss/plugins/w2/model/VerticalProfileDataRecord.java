package hec.rss.plugins.w2.model;

import hec.heclib.util.HecTime;

/**
 * VerticalProfileDataRecord contains the properties at a particular time for a vertical profile
 */
public class VerticalProfileDataRecord
{
	private String units;
	private String parameterName;
	private String shortId;
	private String segmentId;

	public final static String USER_LABEL = "User Label:";

	public HecTime _hecTime;
	public int time;
	public int numberPoints;
	private float[] xData;
	private float[] yData;

	public VerticalProfileDataRecord()
	{
	}
	/**
	 * Both arrays are zero-filled at the given size.
	 */
	public VerticalProfileDataRecord(int numberValues)
	{
		xData = new float[numberValues];
		yData =	new float[numberValues];
	}
	/**
	 * numberValues must not exceed the length of either input. Values are narrowed to float.
	 * Always returns true.
	 */
	public boolean setArrays(int numberValues, double[] xValues, double[] yValues)
	{
		xData = new float[numberValues];
		yData =	new float[numberValues];
		for(int i = 0; i < numberValues; ++i)
		{
			xData[i] = (float)xValues[i];
			yData[i] = (float)yValues[i];
		}
		return(true);
	}
	public boolean setArrays(int numberValues, float[] xValues, float[] yValues)
	{
		xData = new float[numberValues];
		yData =	new float[numberValues];
		for(int i = 0; i < numberValues; ++i)
		{
			xData[i] = xValues[i];
			yData[i] = yValues[i];
		}
		return(true);
	}
	/**
	 * Get the xData, which is the data along the x axis (e.g. temperature).
	 */
	public float[] getXData()
	{
		return(xData);
	}
	/**
	 * Get the yData, which is the data along the y axis (e.g. depth).
	 */
	public float[] getYData()
	{
		return(yData);
	}
	public void setTime(HecTime value)
	{
		_hecTime = value;
	}
	public HecTime getTime()
	{
		return(_hecTime);
	}
	/**
	 * Get the number of ordinate values.
	 * @return int
	 */
	public int getNumberOfValues()
	{
		// The count is taken from xData only. After setXArray or setYArray, yData may have a
		// different length.
		if(xData == null)
			return(0);
		else
			return(xData.length);
	}
	/**
	 * Returns the upper and lower data range values for the supported parameters.
	 * @return float[]
	 */
	public float[] getParameterBounds(String param)
	{
		// Returns the fixed range 1..2 whatever param is.
		float[] range = new float[2];
		range[0] = 1.e0f;
		range[1] = 2.e0f;
		return range;
	}
	/**
	 * yData must be set. An empty array returns 1e10, and getYMax returns -1e10 in the same case.
	 */
	public float getYMin()
	{
		float min = 1.e10f;
		for(int i = 0; i < yData.length; ++i)
		{
			if(yData[i] < min)
				min = yData[i];
		}
		return(min);
	}
	public float getYMax()
	{
		float max = -1.e10f;
		for(int i = 0; i < yData.length; ++i)
		{
			if(yData[i] > max)
				max = yData[i];
		}
		return(max);
	}
	public void setParameterName(String text)
	{
		parameterName = text;
	}
	public String getParameterName()
	{
		return(parameterName);
	}
	public void setUnits(String text)
	{
		units = text;
	}
	public String getUnits()
	{
		return(units);
	}
	public void setShortId(String text)
	{
		shortId = text;
	}
	public String getShortId()
	{
		return(shortId);
	}
	public void setSegmentId(String text)
	{
		segmentId = text;
	}
	public String getSegmentId()
	{
		return(segmentId);
	}
	/**
	 * The new length follows the input and is not checked against yData.
	 */
	public boolean setXArray(double[] xvalues)
	{
		int size = xvalues.length;
		xData = new float[xvalues.length];
		for(int i = 0; i < size; ++i)
			xData[i] = (float)xvalues[i];
		return(true);	
	}
	public boolean setYArray(double[] yvalues)
	{
		int size = yvalues.length;
		yData = new float[yvalues.length];
		for(int i = 0; i < size; ++i)
			yData[i] = (float)yvalues[i];
		return(true);	
	}
}
