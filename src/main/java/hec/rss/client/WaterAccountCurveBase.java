/*
 * The base for the water account curves. It keeps the data set to plot, optional line styling set
 * by a subclass constructor, and the checkbox panel to notify when the curve's selection changes.
 */
package hec.rss.client;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.TimeSeriesDataSet;
import hec.io.TimeSeriesContainer;

import java.awt.Color;

import rma.util.RmaDrawConst;

public abstract class WaterAccountCurveBase
{
  final private WaterAccountCheckboxPanel checkboxPanel;
  private TimeSeriesDataSet dataSet;
  G2dLineProperties lineProperties;

  WaterAccountCurveBase(WaterAccountCheckboxPanel checkboxListener, TimeSeriesDataSet dataSet){
    checkboxPanel = checkboxListener;
    this.dataSet = dataSet;
  }

  public abstract String getLabel();

  final void notifySelectionChanged()
  {
    checkboxPanel.checkboxSelectionChanged();
  }

  final TimeSeriesDataSet getDataSet(){
    return dataSet;
  }

  /**
   * Returns false for a null data set, a null container, or a container with no values or no
   * times, so a container with values but null times still counts as having no data.
   */
  final boolean hasData(){
    if(dataSet==null){
      return false;
    }
    TimeSeriesContainer tsc = dataSet.getData();
    if(tsc==null||
       tsc.getValues()==null||
       tsc.getTimes()==null){
      return false;
    }
    return true;
  }
  
  /**
   * When a subclass left lineProperties null, a new black solid style is built on each call and is
   * not stored.
   */
  final G2dLineProperties getLineProperties(){
    if(lineProperties==null){
      G2dLineProperties lp = new G2dLineProperties();
      lp._lineWidth = 1.5f;
      lp._lineStylePattern = RmaDrawConst.SOLID_STYLE_PATTERN;
      lp._lineColor = Color.BLACK;
      lp._drawPoints = false;
      return lp;
    }
    return lineProperties;
  }
  
  

}
