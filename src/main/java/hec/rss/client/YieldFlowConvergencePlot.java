package hec.rss.client;

import hec.data.Parameter;
import hec.gfx2d.G2dLineProperties;
import hec.rss.model.RssRun;
import hec.rss.model.YieldAnalysisData;

import java.awt.Color;

import rma.util.RMAConst;
import rma.util.RmaDrawConst;

/**
 * A customized plot of the iteration flow convergence data.
 *
 *
 */
public class YieldFlowConvergencePlot extends YieldResultsPlotBase{
  
  private double[] iterationValues;
  private double[] maxDemandShortage;
  private double[] flowTolerance;
  
  /**
   * Initialize the convergence data and gather necessary info.
   * @param run - containing run object
   */
  YieldFlowConvergencePlot(RssRun run){
    super(run);
    int iterations = getIterations();
    // With no iterations the base class may have left the analysis data null, so it is not read.
    // Empty arrays keep the getters from returning null.
    if(iterations <= 0){
      maxDemandShortage = new double[0];
      flowTolerance = new double[0];
      iterationValues = new double[0];
    }
    else{
      maxDemandShortage = new double[iterations];
      flowTolerance = new double[iterations];
      iterationValues = new double[iterations];
    
      YieldAnalysisData analysisData = getAnalysisData();
      // Analysis data is indexed by iteration from 1, while the arrays start at 0. With 3
      // iterations x is {1, 2, 3} and iteration 1 goes to slot 0.
      for(int i = 1; i < iterations + 1; i++){
        iterationValues[i-1] = i;
        if(RMAConst.isValidValue(analysisData.getMaxDemandShortage(i))){
          maxDemandShortage[i-1] = analysisData.getMaxDemandShortage(i);
        }
        else{
          // An invalid shortage is stored as -Float.MAX_VALUE widened to double instead of the raw
          // reading.
          maxDemandShortage[i-1] = -3.4028234663852886E38;
        }
        flowTolerance[i-1] = analysisData.getLimitingRuleTol(i);
      }
    }
  }
  
  /**
   * The Iteration values.
   * 
   * @see hec.rss.client.YieldResultsPlotBase#getXValues()
   */
  @Override
  public double[] getXValues() {
    return iterationValues;
  }
  
  /**
   * Flow convergence data values.
   * 
   * @see hec.rss.client.YieldResultsPlotBase#getYValues()
   */
  @Override
  public double[][] getYValues() {
    // This order must match getCurveNames and getCurveProperties: 0 is the shortage, 1 is the
    // tolerance.
    return new double[][]{maxDemandShortage, flowTolerance};
  }

  /**
   * Labels associated with curves.
   * 
   * @see hec.rss.client.YieldResultsPlotBase#getCurveNames()
   */
  @Override
  public String[] getCurveNames() {
    return new String[]{"Max Demand Shortage", "Flow Tolerance"};
  }

  /**
   * label for the iterations axis.
   * 
   * @see hec.rss.client.YieldResultsPlotBase#getXLabel()
   */
  @Override
  public String getXLabel() {
    return "Iteration";
  }

  /**
   * Label for the flow axis.
   * 
   * @see hec.rss.client.YieldResultsPlotBase#getYLabel()
   */
  @Override
  public  String getYLabel() {
    return "Flow Convergence\nFlow (%S)";
  }

  /**
   * 
   * @see hec.rss.client.YieldResultsPlotBase#getParameterId()
   */
  @Override
  public int getParameterId() {
    return Parameter.PARAMID_FLOW;
  }

  /**
   * The number of curves for drawing constraints on this plot.
   * 
   * @see hec.rss.client.YieldResultsPlotBase#getCurveCount()
   */
  @Override
  public int getCurveCount() {
    // This must equal the number of arrays in getYValues and of names in getCurveNames, since
    // toPairedDataContainer indexes both with the same index.
    return 2;
  }

  /**
   * Line/symbol properties associated with curves.
   * 
   * @see hec.rss.client.YieldResultsPlotBase#getCurveProperties(int)
   */
  @Override
  public G2dLineProperties getCurveProperties(int curveNumber){
    if(curveNumber == 0){
      G2dLineProperties props = new G2dLineProperties();
      props._lineWidth = 1.5f;
      props._lineStylePattern = RmaDrawConst.SOLID_STYLE_PATTERN;
      props._drawPoints = true;
      props._symbolSize = 5.0f;
      props._pointFillColor = Color.GREEN;
      props._pointLineColor = Color.GREEN;
      props._lineColor = Color.GREEN;
      return props;
    }
    if(curveNumber == 1){
      G2dLineProperties props = new G2dLineProperties();
      props._lineWidth = 1.5f;
      props._lineColor = Color.RED;
      props._lineStylePattern = RmaDrawConst.SOLID_STYLE_PATTERN;
      props._fillType = 1;
      props._fillColor = Color.RED;
      props._fillPattern = 3;
      return props;
    }
    else{
      // Any other index gets default properties instead of an error.
      return new G2dLineProperties();
    }
  }

  /**
   * Returns label for title on plot.
   * 
   * @see hec.rss.client.YieldResultsPlotBase#getTitle()
   */
  @Override
  public String getTitle() {
    return "Flow Convergence";
  }
}
