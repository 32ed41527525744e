/*
 * A verify time-series data set whose value, estimate and revised arrays start as, and can be
 * reset to, the same numbers. getBounds computes the plot extent once from the times and revised
 * values, with a fallback when no point is valid, pads it sideways and can widen it to the raw
 * data. getYAxisName builds the axis label from the units or the parameter name. Loading the class
 * registers OSVerifyTimeSeriesGlyph as the glyph for this data set type.
 */
package hec.rss.plugins.opsupport.model;

import hec.data.Parameter;
import hec.data.Units;
import hec.dataui.tx.awt.VerifyTimeSeriesDataSet;
import hec.geometry.WorldRect;
import hec.gfx2d.G2dData;
import hec.gfx2d.G2dGlyphFactory;
import hec.gfx2d.G2dLineProperties;
import hec.io.TimeSeriesContainer;
import hec.rss.plugins.opsupport.client.OSVerifyTimeSeriesGlyph;

import rma.util.RMAConst;

public class OSVerifyTSDataSet extends VerifyTimeSeriesDataSet{

	/**
	 * Held here for renderers; this class only stores and returns it.
	 */
	private G2dLineProperties _selectedPointProperties;
	
	public OSVerifyTSDataSet(int count, int valueSize, TimeSeriesContainer tsc, TimeSeriesContainer proxyContainer)
	{
		super(count, valueSize, tsc, proxyContainer);
		// Estimate and revised data are seeded from the value data, so getBounds, which reads
		// revised data, has values from the start.
		setEstimateData(this.getValueData(), null);
		setRevisedData(this.getValueData(), null);
		
	}
	
	/**
	 *This is the default draw properties for the points of
	 *the selected point set.
	 * @param theSelectedPointProperties the properties to use when rendering the selected 
	 * points. 
	 */
	public void setSelectedDrawProperties(G2dLineProperties theSelectedPointProperties) {
		this._selectedPointProperties = theSelectedPointProperties;
	}
	
	/**
	 *
	 * @return the properties used to draw the selected points
	 */
	public G2dLineProperties getSelectedDrawProperties() {
		return this._selectedPointProperties;
	}
	
	@Override
	public int getCurveCount()
	{
		return super.getCurveCount();
	}
	
	
	public WorldRect getBounds(){
	    // Bounds are kept in the inherited field and computed only while it is null.
	    if(bounds == null){
	      double minX = 1.0E30D;
	      int pointCount = 0;
	      int xIndex = 0;
	      int yIndex = 0;
	      int[] dateTimes = getTimes();

	      double[] revisedData = getRevisedData();
	      double[] rawData = getRawData();
	      // Finds the first index with a valid time and a valid revised value. minX keeps the
	      // smallest valid time met so far, so earlier times still set the west edge. For example,
	      // times 100 and 200 with only index 1 holding value 5 give an initial rectangle at x
	      // 100, y 5.
	      for(; xIndex < size(); xIndex++){

	    	  // Initialize the bounds with the inital x/y value.
	    	  if(RMAConst.isValidValue(dateTimes[xIndex])){
	    		  minX = minX > dateTimes[xIndex] ? dateTimes[xIndex] : minX;
	    		  if((yIndex = getValueIndex(xIndex)) != -1 && RMAConst.isValidValue(revisedData[yIndex])){
	    			  bounds = new WorldRect(minX, revisedData[yIndex], minX, revisedData[yIndex]);
	    			  pointCount++;
	    			  break;
	    		  }
	    	  }
	      }

	      // Expand the bounds base on the additional valid x/y values.
	      for(xIndex++;xIndex < size();xIndex++){
	        double xValue = dateTimes[xIndex];
	        double yValue;
	        if ((yIndex = getValueIndex(xIndex)) != -1)
	        {
	        	yValue = revisedData[yIndex];
	        	if(RMAConst.isValidValue(xValue)){
	        		if(bounds.w > xValue){bounds.w = xValue;}
	        		else if(bounds.e < xValue){bounds.e = xValue;}
	        		if(RMAConst.isValidValue(yValue)){
	        			if(bounds.s > yValue){bounds.s = yValue;}
	        			else if(bounds.n < yValue){bounds.n = yValue;}
	        			pointCount++;
	        		}
	        	}
	        }
	      }

	      // With no valid point, x spans all valid times and both y edges are negative infinity;
	      // with no valid time at all, x becomes 1440 to 2880.
	      if(pointCount <= 0){
	        double xMin = 1.0E30D;
	        double xMax = -1.0E30D;
	        int countX = 0;
	        for(int x1 = 0; x1 < size(); x1++)
	          if(RMAConst.isValidValue(dateTimes[x1])){
	        	  if(xMin > dateTimes[x1]){xMin = dateTimes[x1];}
	        	  if(xMax < dateTimes[x1]){xMax = dateTimes[x1];}
	        	  countX++;
	          }

	        if(countX <= 0){
	          xMin = 1440; xMax = 1440*2;
	        }
	        
	        bounds = new WorldRect(xMin, Double.NEGATIVE_INFINITY, xMax, Double.NEGATIVE_INFINITY);
	      }
	      // Pads each side by 1440/24 = 60 time units.
	      bounds.w -= 1440d/24d;
	      bounds.e += 1440d/24d;
	      // When scaling to raw data is on, each valid raw value widens the south or north edge.
	      if(rawData != null && _scaleToRawData){
	        for(int k = 0; k < rawData.length; k++){
	          double val = rawData[k];
	          if(RMAConst.isValidValue(val)){
	        	  if(bounds.s > val){bounds.s = val;}
	        	  else if(bounds.n < val){bounds.n = val;}
	          }
	        }
	      }
	    }
	    return bounds;
	}
	
	public void setDataValues(double[] newNumbers)
	{
		// The same array is set as the value, estimate and revised data.
		this.setValueData(newNumbers, null);
		this.setEstimateData(newNumbers, null);
		this.setRevisedData(newNumbers, null);
	}
	
	@Override
	public String getYAxisName(){
	    // Unit system 0 or no parameter id uses the Y units as the label, falling back to the data
	    // set name when they are empty or "undef" in any case.
	    if(getUnitSystem() == 0 || getYParameterId() == -1){
	      if(getYUnits() != null && getYUnits().length() > 0 && !getYUnits().equalsIgnoreCase("undef"))
	        return getYUnits();
	      else
	        return getName();
	    } else{
	      // Otherwise the label is the parameter name plus units: the "(%S)" placeholder when
	      // display units are on, else the alias-resolved units or the raw units. For example,
	      // "Flow" with units "cfs" and no alias gives "Flow (cfs)".
	      String name = Parameter.getParamString(getYParameterId());
	      if(G2dData.useDisplayUnits())
	        return name + " (%S) ";
	      String units = Units.getUnitsForAlias(getYUnits());
	      if(units == null)
	        units = getYUnits();
	      return name + " (" + units + ")";
	    }
	  }
	
	static {
		// Runs once when the class loads, mapping this class name to OSVerifyTimeSeriesGlyph in
		// G2dGlyphFactory.
		G2dGlyphFactory.addMapping(OSVerifyTSDataSet.class.getName(),
				OSVerifyTimeSeriesGlyph.class.getName());
	}

}
