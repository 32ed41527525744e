package hec.rss.client;

import hec.data.Parameter;
import hec.gfx2d.G2dLineProperties;
import hec.io.PairedDataContainer;
import hec.rss.model.ReverseYieldAnalysisBase;
import hec.rss.model.RssRun;
import hec.rss.model.YieldAnalysis;
import hec.rss.model.YieldAnalysisData;
import hec.rss.model.YieldAnalysisRuleRef;

import java.util.Collections;
import java.util.List;

/**
 * Abstract base class for customized plots of various yield analysis results.
 * 
 */
public abstract class YieldResultsPlotBase {

  /** Number of iterations for the analysis selected*/
  private int iterations;

  /** The rule run for plot. */
  private final RssRun run;

  /** The rule refs to chart data for. */
  private final List<YieldAnalysisRuleRef> ruleRefs;

  /** The analysis data. */
  private YieldAnalysisData analysisData;

  /** True if the analysis is a reverse yield analysis. */
  private boolean reverse;

  /**
   * Initialize the iterations, reverse flag, rule refs list, and flow factor data if it exists.
   * @param run - containing run object
   */
  YieldResultsPlotBase(RssRun run) {
    // Store associated run. This will be used during marshalling of
    // pairedData ordinates.
    this.run = run;

    // Fetch selected rules.
    YieldAnalysis ya = run.getAlternative().getYieldAnalysis();
    // reverse is set before the early returns, so isReverse holds even when no data is read.
    ruleRefs = ya == null ? Collections.<YieldAnalysisRuleRef>emptyList() : ya.getYieldAnalysisRuleRefs();
    reverse = (ya instanceof ReverseYieldAnalysisBase);

    // If no rule(s) fetched, return.
    if (ruleRefs.isEmpty()) {
      // Returning here leaves analysisData null and iterations 0. Subclasses check getIterations()
      // before using the data.
      return;
    }

    // Fetch selected analysis.
    YieldAnalysis analysis = run.getAlternative().getYieldAnalysis();

    if (analysis == null) {
      return;
    }

    // Read the paired data of the analysis.
    analysisData = analysis.getYieldAnalysisData();

    // A reverse analysis is read through its own method with the cast type. Either read must come
    // before getTotalIterations.
    if (reverse) {

      analysisData.readPairedDataReverse(run, (ReverseYieldAnalysisBase) analysis);
    }
    else {

      analysisData.readPairedData(run, analysis);
    }

    iterations = analysisData.getTotalIterations();
  }

  /**
   * Get the list of x axis values.  In the most simplistic terms, just the number 1 - n.  Each class
   * can change them however they like.
   * @return - double[]
   */
  abstract public double[] getXValues();
  
  /**
   * A list of array base classes where the inner arrays are characteristic of the separate curves
   * being drawn on the plot.
   */
  abstract public double[][] getYValues();

  /**
   * Should be same length as yValues and are associated on respective index.
   */
  abstract public String[] getCurveNames();


  /**
   * Label for the X axis.
   * @return - label
   */
  abstract public String getXLabel();

  /**
   * Label for the Y axis.
   * @return - label
   */
  abstract public String getYLabel();

  /**
   * Returns the parameter id associated with the plot data.
   * @return - int id
   */
  abstract public int getParameterId();

  /**
   * The number of curves for drawing constraints on this plot.
   * @return - the curve count
   */
  abstract public int getCurveCount();
  
  /**
   * Line/symbol properties associated with curves.
   * @return - lineProperites for drawing a curve
   */
  abstract public G2dLineProperties getCurveProperties(int curveNumber);
  
  /**
   * Returns label for title on plot.
   * @return - title of plot
   */
  abstract public String getTitle();

  /**
   * Returns the rma run associated with these plot results.
   * @return - run
   */
  public RssRun getRun() {
    return run;
  }

  /**
   * @return - the iterations
   */
  final int getIterations() {
    return iterations;
  }

  /**
   * @return the first rule reference
   */
  final YieldAnalysisRuleRef getFirstRuleRef() {
    if (ruleRefs.isEmpty()) {
      // Returns null when no rules were selected.
      return null;
    }
    return ruleRefs.get(0);
  }

  /**
   * @return the analysis data
   */
  final YieldAnalysisData getAnalysisData() {
    return analysisData;
  }

  /**
   * Returns reverse flag.
   * @return - true if reverse yield analysis.
   */
  public boolean isReverse() {
    return reverse;
  }

  /**
   * Builds a paired data container for one curve.
   * @param index - index of curve to set
   * @return container for paired data
   */
  final PairedDataContainer toPairedDataContainer(int index) {

    PairedDataContainer pdc = new PairedDataContainer();

    pdc.labelsUsed = true;
    // index must be below getCurveCount, because the name and the Y array are picked with the same
    // index.
    pdc.labels = new String[] { getCurveNames()[index] };

    // get the units for the run's unit system
    pdc.yunits = Parameter.getUnitsStringForSystem(getParameterId(), run.getUnitSystem());
    pdc.yparameter = Parameter.getParamString(getParameterId());

    // set the X data
    pdc.xOrdinates = getXValues();

    // set the Y data
    double[][] allYValues = getYValues();
    // Each container holds exactly one curve. The X array is assigned as returned, not copied
    // here.
    pdc.yOrdinates = new double[][] { allYValues[index] };
    // The ordinate count comes from X, so each Y array must be at least that long. For example, 4
    // iterations and index 1 give numberOrdinates 4 and numberCurves 1.
    pdc.numberOrdinates = pdc.xOrdinates.length;
    pdc.numberCurves = pdc.yOrdinates.length;

    return pdc;
  }
}
