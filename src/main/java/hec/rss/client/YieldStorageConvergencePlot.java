/*
 * Builds the storage convergence plot data for a yield analysis run, with three curves over the
 * iteration numbers: the lower limit of the conservation pool, the minimum simulated storage of
 * each iteration, and that lower limit plus its tolerance. The constructor reads the run's
 * analysis data once through the base class and fills parallel arrays. The dialog then uses
 * getCurveCount, getCurveProperties and the base's toPairedDataContainer for each curve index, so
 * the order in getYValues, getCurveNames and getCurveProperties must stay aligned.
 */
package hec.rss.client;

import hec.data.Parameter;
import hec.gfx2d.G2dLineProperties;
import hec.rss.model.RssRun;
import hec.rss.model.YieldAnalysisData;

import java.awt.Color;

import rma.util.RMAConst;
import rma.util.RmaDrawConst;

/**
 * A customized plot of the iteration storage/lower limit of conservation pool convergence data.
 *
 *
 */
public class YieldStorageConvergencePlot extends YieldResultsPlotBase {

  /**
   * X ordinates 1 to n, one per iteration; all four arrays share this length.
   */
  private double[] iterationValues;
  private double[] lowerLimitStorage;
  private double[] minStorage;
  private double[] lowerLimitStorageTolerance;

  /**
   * Initialize the convergence data and gather necessary info.
   * @param run - containing run object
   */
  YieldStorageConvergencePlot(RssRun run) {

    // The base constructor runs first because it reads the paired data and sets the iteration
    // count and analysis data used below.
    super(run);
    int iterations = getIterations();
    // When the base class found no rule refs or no analysis, iterations stays 0 and the analysis
    // data may be null, so empty arrays are used instead of null.
    if (iterations <= 0) {
      lowerLimitStorage = new double[0];
      minStorage = new double[0];
      lowerLimitStorageTolerance = new double[0];
      iterationValues = new double[0];
    }
    else {
      lowerLimitStorage = new double[iterations];
      minStorage = new double[iterations];
      lowerLimitStorageTolerance = new double[iterations];
      iterationValues = new double[iterations];

      YieldAnalysisData analysisData = getAnalysisData();

      // Iterations are 1-based in the analysis data but 0-based in the arrays; with 3 iterations,
      // iterationValues becomes {1, 2, 3}.
      for (int i = 1; i < iterations + 1; i++) {
        iterationValues[i - 1] = i;
        // The lower limit takes no iteration argument, so the same value repeats at every index
        // and draws as a flat line.
        if (RMAConst.isValidValue(analysisData.getLowerLimitStor())) {
          lowerLimitStorage[i - 1] = analysisData.getLowerLimitStor();
        }
        else {
          // An invalid value is replaced by a fixed large negative number rather than skipped,
          // which keeps every array as long as iterationValues.
          lowerLimitStorage[i - 1] = -3.4028234663852886E38;
        }
        if (RMAConst.isValidValue(analysisData.getMinStorage(i))) {
          minStorage[i - 1] = analysisData.getMinStorage(i);
        }
        else {
          minStorage[i - 1] = -3.4028234663852886E38;
        }
        if (RMAConst.isValidValue(analysisData.getLowerLimitStorTol())) {
          lowerLimitStorageTolerance[i - 1] = analysisData.getLowerLimitStorTol();
        }
        else {
          lowerLimitStorageTolerance[i - 1] = -3.4028234663852886E38;
        }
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
   * Storage convergence data values.
   *
   * @see hec.rss.client.YieldResultsPlotBase#getYValues()
   */
  @Override
  public double[][] getYValues() {
    // Array position is the curve index: 0 is the lower limit, 1 the minimum storage, 2 the lower
    // limit plus tolerance.
    return new double[][] { lowerLimitStorage, minStorage, lowerLimitStorageTolerance };
  }

  /**
   * Labels associated with curves.
   *
   * @see hec.rss.client.YieldResultsPlotBase#getCurveNames()
   */
  @Override
  public String[] getCurveNames() {
    return new String[] { "Lower Limit of Con Pool", "Min Simulated Storage", "Lower Limit of Con Pool + Tol" };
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
   * Label for the storage axis.
   *
   * @see hec.rss.client.YieldResultsPlotBase#getYLabel()
   */
  @Override
  public String getYLabel() {
    return "Storage Convergence\nStorage (%S)";
  }

  /**
   *
   * @see hec.rss.client.YieldResultsPlotBase#getParameterId()
   */
  @Override
  public int getParameterId() {
    return Parameter.PARAMID_STOR;
  }

  /**
   * The number of curves for drawing constraints on this plot.
   *
   * @see hec.rss.client.YieldResultsPlotBase#getCurveCount()
   */
  @Override
  public int getCurveCount() {
    // Must equal the number of arrays from getYValues, since the dialog calls
    // toPairedDataContainer once per index up to this count.
    return 3;
  }

  /**
   * Line/symbol properties associated with curves.
   *
   * @see hec.rss.client.YieldResultsPlotBase#getCurveProperties(int)
   */
  @Override
  public G2dLineProperties getCurveProperties(int curveNumber) {
    if (curveNumber == 0) {
      G2dLineProperties props = new G2dLineProperties();
      props._lineWidth = 1.5f;
      props._lineColor = Color.BLUE;
      props._lineStylePattern = RmaDrawConst.SOLID_STYLE_PATTERN;
      props._fillType = 2;
      props._fillColor = Color.BLUE;
      props._fillPattern = 3;
      return props;
    }
    if (curveNumber == 1) {
      G2dLineProperties props = new G2dLineProperties();
      props._lineWidth = 1.5f;
      props._lineColor = Color.GREEN;
      props._drawPoints = true;
      props._symbolSize = 5.0f;
      props._pointFillColor = Color.GREEN;
      props._pointLineColor = Color.GREEN;
      props._lineStylePattern = RmaDrawConst.SOLID_STYLE_PATTERN;
      return props;
    }
    if (curveNumber == 2) {
      G2dLineProperties props = new G2dLineProperties();
      props._lineWidth = 1.5f;
      props._lineColor = Color.RED;
      props._lineStylePattern = RmaDrawConst.SOLID_STYLE_PATTERN;
      props._fillType = 1;
      props._fillColor = Color.RED;
      props._fillPattern = 3;
      return props;
    }
    else {
      // Curve indexes outside 0 to 2 get default line properties.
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
    return "Storage Convergence";
  }
}
