/*
 * Draws a continuous distribution as two stacked plots, the PDF above and the CDF below, each
 * showing the distribution with clipping turned off in blue and, when clipping is active, the
 * clipped distribution in red. updatePlots clears and reconfigures both panels, samples x, CDF and
 * PDF arrays, clamps bad values and hands paired-value series to the plots. Empirical
 * distributions are sampled around each stored value to draw their steps, while other
 * distributions are sampled at evenly spaced probabilities through invCDF. The parameter id from
 * setParamId labels the x axes and the series units, so it must be set before updatePlots to take
 * effect.
 */
package hec.rss.plugins.montecarlo.client;

import hec.data.Parameter;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.SimplePairedValuesData;
import hec.rss.plugins.montecarlo.model.SeasonalContinuousDistribution;
import hec.statistics.ClipDist;
import hec.statistics.ContDist;
import hec.statistics.EmpiricalClipDist;
import hec.statistics.EmpiricalDist;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import rma.swing.RmaInsets;
import rma.swing.RmaJPanel;

public class DistPlotPanel extends RmaJPanel {
    /**
     * Number of probability levels for non-empirical curves: with 50, the levels run from 0.01 to
     * 0.99 in steps of 0.02.
     */
    private static int numPoints = 50;
    private G2dPanel _pdfPlot;
    private G2dPanel _cdfPlot;
    /**
     * Parameter used for the x-axis labels and units; it is elevation until setParamId changes it.
     */
    private int _paramId = Parameter.PARAMID_ELEV;
    
    
    
    public DistPlotPanel() {
        super(new GridBagLayout());
        buildPanel();
        addListeners();
    }
    
    private void buildPanel() {
        GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        gbc.insets = RmaInsets.INSETS0000;

        // The PDF plot takes row 0 and the CDF plot row 1; equal weights split the space evenly,
        // and both stretch to fill it.
        _pdfPlot = new G2dPanel();
        gbc = new GridBagConstraints();
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.weightx =1;
        gbc.weighty=1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        add(_pdfPlot, gbc);
        
        _cdfPlot = new G2dPanel();
        gbc = new GridBagConstraints();
        gbc.gridx=0;
        gbc.gridy=1;
        gbc.weightx =1;
        gbc.weighty=1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        add(_cdfPlot, gbc);
        
    }
    
    private void addListeners() {

    }
    
    /**
     * Takes effect on the next updatePlots call; plots already drawn keep their labels.
     */
    public void setParamId(int id) {
        _paramId = id;
    }
        
    
    /**
     * Sets the axis labels and hides the title, toolbar, legend and scroll bars. The global plot
     * defaults are swapped to HotPlotDefaults only while the panel is configured and are restored
     * afterward, so later plots get the previous defaults.
     */
    void configurePlotPanel(G2dPanel panel, String name) {

        PlotDefaults oldDefaults = PlotDefaultsManager.getDefaults();
        PlotDefaults defaults = new HotPlotDefaults();
        PlotDefaultsManager.setDefaults(defaults);

        G2dPanelProp panelProp = new G2dPanelProp();
        panelProp.hasTitle = false;
        panelProp.hasToolbar = false;
        panelProp.hasLegend = false;
        G2dPlotProp plotProp = new G2dPlotProp();
        plotProp.hasXScroll = false;
        plotProp.hasYScroll = false;

        String label = Parameter.getParamString(_paramId);
        // Adds a units placeholder unless the parameter string is a percent sign, e.g. a label L
        // becomes "L (%S)".
        plotProp.x1AxisProp.label = label + (label.equals("%") ? "" : " (%S)");
        plotProp.x1AxisProp.name = label;
        plotProp.y1AxisProp.name = name;
        // The probability axis is drawn reversed.
        plotProp.y1AxisProp.isReversed = true;
        panelProp.addPlotProp(plotProp);
        panel.configurePanel(panelProp);
        
        PlotDefaultsManager.setDefaults(oldDefaults);
    }
    
    public void updatePlots(ContDist dist) {
        // Both panels are cleared and reconfigured on every call, so a null dist leaves empty,
        // labelled axes.
        _pdfPlot.clearPanel();
        configurePlotPanel(_pdfPlot, "PDF");
        _cdfPlot.clearPanel();
        configurePlotPanel(_cdfPlot, "CDF");
        
        if(dist ==null){
            return;
        }

        Vector cdfData = new Vector();
        Vector pdfData = new Vector();
        Vector lineProps = new Vector();

        ContDist givenDist;
        // seasonal empirical or discrete distributions are plotted without clipped ends
        if (dist instanceof ClipDist && !((dist instanceof SeasonalContinuousDistribution) && (dist.getType().contains("Empirical") || dist.getType().contains("Discrete")))) {
            // Works on a clone so the caller's distribution keeps its clips; switching both clips
            // off on the clone gives the unclipped curve.
            ClipDist clipped = (ClipDist)dist;            
            clipped = (ClipDist)clipped.clone();
            clipped.getClipData().setMinClip(false);
            clipped.getClipData().setMaxClip(false);
            givenDist = (ContDist)clipped.clone();
        } else {
            givenDist = (ContDist)dist.clone();
        }
        double[] x=null;
        double[] cdf=null;
        double[] pdf=null;
        // Seasonal distributions whose type contains "Empirical" are unwrapped to their inner
        // EmpiricalDist.
        if ( (givenDist instanceof EmpiricalDist) || (givenDist instanceof SeasonalContinuousDistribution && givenDist.getType().contains("Empirical"))) {
            EmpiricalDist empirical;
            if (givenDist instanceof SeasonalContinuousDistribution) {
                empirical = (EmpiricalDist)((SeasonalContinuousDistribution)givenDist).getDist();
            } else {
                empirical = (EmpiricalDist)givenDist;
            }
            
            // sample just below, at and just above each value to draw the steps
            double[] pts = empirical.getValues();
            int numPts = pts.length;
            // eps is relative: around a value of 100 the samples are 99.9999999999, 100 and
            // 100.0000000001, which catch the CDF before and after its jump. A value of zero gives
            // three equal samples, and for a negative value the first sample lies above it.
            double eps = 0.000000000001;
            // There are three samples per stored value, so each array holds 3 × numPts entries.
            x = new double[3*numPts];
            cdf = new double[3*numPts];
            pdf = new double[3*numPts];
            for (int i=0; i<numPts; i++) {
                x[3*i] = pts[i]*(1-eps);
                x[3*i+1] = pts[i];
                x[3*i+2] = pts[i]*(1+eps);
                cdf[3*i] = empirical.getCDF(x[3*i]);
                cdf[3*i+1] = empirical.getCDF(x[3*i+1]);
                cdf[3*i+2] = empirical.getCDF(x[3*i+2]);
                pdf[3*i] = empirical.getPDF(x[3*i]);
                pdf[3*i+1] = empirical.getPDF(x[3*i+1]);
                pdf[3*i+2] = empirical.getPDF(x[3*i+2]);
            }
        } else {
            x = new double[numPoints];
            cdf = new double[numPoints];
            pdf = new double[numPoints];
            // Midpoint levels (i + 0.5) / numPoints stay away from the 0 and 1 tails, where invCDF
            // may be unbounded; each x then comes from invCDF and each density from that x.
            double incr = 1./numPoints;
            for (int i=0; i<numPoints; ++i) {
                cdf[i] = incr*(i+.5);
                x[i] = givenDist.invCDF(cdf[i]);
                pdf[i] = givenDist.getPDF(x[i]);
            }
        }
        // some error checking
        for (int i=0; i<cdf.length; i++) {
            // CDF values are clamped into [0, 1], and infinite, NaN or negative densities become
            // 0, so the plots get finite values.
            if (cdf[i] > 1.) {
                cdf[i] = 1.;
            }
            if (cdf[i] < 0.) {
                cdf[i] = 0.;
            }
            if (pdf[i] == Double.POSITIVE_INFINITY)
                pdf[i] = 0.;
            if (Double.isNaN(pdf[i])) {
                pdf[i] = 0.;
            }
            if (pdf[i] < 0.) {
                pdf[i] = 0.;
            }
        }

        // Both series share the same x array, and the unclipped series is always added first.
        SimplePairedValuesData cdfPlotDat = new SimplePairedValuesData();
        cdfPlotDat.xdata = x;
        cdfPlotDat.ydata = cdf;
        cdfPlotDat.yunits = "CDF";
        cdfPlotDat.xunits = Parameter.getParamString(_paramId);
        cdfPlotDat.setXParameterId(_paramId);
        cdfPlotDat.name = "CDF - Original";
        cdfData.add(cdfPlotDat);
        SimplePairedValuesData pdfPlotDat = new SimplePairedValuesData();
        pdfPlotDat.xdata = x;
        pdfPlotDat.ydata = pdf;
        pdfPlotDat.yunits = "PDF";
        pdfPlotDat.xunits = Parameter.getParamString(_paramId);
        pdfPlotDat.setXParameterId(_paramId);
        pdfPlotDat.name = "PDF - Original";
        pdfData.add(pdfPlotDat);

        // The clipped series is added only when the original distribution has a min or max clip
        // set, with the same seasonal types excluded as in the first branch.
        if (dist instanceof ClipDist && !((givenDist instanceof SeasonalContinuousDistribution) && (givenDist.getType().contains("Empirical") || givenDist.getType().contains("Discrete")))) {
            ClipDist clippedDist = (ClipDist)dist;
            // The non-short-circuit | evaluates both checks; either clip alone enables the second
            // series.
            boolean clipped = clippedDist.getClipData().hasMinClip() | clippedDist.getClipData().hasMaxClip();
            if (clipped) {
                // This uses the same sampling and clamping as above, now on the original clipped
                // distribution rather than the unclipped clone.
                if (clippedDist instanceof EmpiricalClipDist) {
                    EmpiricalClipDist empirical = (EmpiricalClipDist)clippedDist;
                    double[] pts = empirical.getValues();
                    int numPts = pts.length;
                    double eps = 0.000000000001;
                    x = new double[3*numPts];
                    cdf = new double[3*numPts];
                    pdf = new double[3*numPts];
                    for (int i=0; i<numPts; i++) {
                        x[3*i] = pts[i]*(1-eps);
                        x[3*i+1] = pts[i];
                        x[3*i+2] = pts[i]*(1+eps);
                        cdf[3*i] = empirical.getCDF(x[3*i]);
                        cdf[3*i+1] = empirical.getCDF(x[3*i+1]);
                        cdf[3*i+2] = empirical.getCDF(x[3*i+2]);
                        pdf[3*i] = empirical.getPDF(x[3*i]);
                        pdf[3*i+1] = empirical.getPDF(x[3*i+1]);
                        pdf[3*i+2] = empirical.getPDF(x[3*i+2]);
                    }
                } else {
                    x = new double[numPoints];
                    cdf = new double[numPoints];
                    pdf = new double[numPoints];
                    double incr = 1./numPoints;
                    for (int i=0; i<numPoints; ++i) {
                        cdf[i] = incr*(i+.5);
                        x[i] = clippedDist.invCDF(cdf[i]);
                        pdf[i] = clippedDist.getPDF(x[i]);
                    }
                }
                for (int i=0; i<cdf.length; i++) {
                    if (cdf[i] > 1.) {
                        cdf[i] = 1.;
                    }
                    if (cdf[i] < 0.) {
                        cdf[i] = 0.;
                    }
                    if (pdf[i] == Double.POSITIVE_INFINITY)
                        pdf[i] = 0.;
                    if (Double.isNaN(pdf[i])) {
                        pdf[i] = 0.;
                    }
                    if (pdf[i] < 0.) {
                        pdf[i] = 0.;
                    }
                }
                cdfPlotDat = new SimplePairedValuesData();
                cdfPlotDat.xdata = x;
                cdfPlotDat.ydata = cdf;
                cdfPlotDat.yunits = "CDF";
                cdfPlotDat.xunits = Parameter.getParamString(_paramId);
                cdfPlotDat.setXParameterId(_paramId);
                cdfPlotDat.name = "CDF - Clipped";
                cdfData.add(cdfPlotDat);
                pdfPlotDat = new SimplePairedValuesData();
                pdfPlotDat.xdata = x;
                pdfPlotDat.ydata = pdf;
                pdfPlotDat.yunits = "PDF";
                pdfPlotDat.xunits = Parameter.getParamString(_paramId);
                pdfPlotDat.setXParameterId(_paramId);
                pdfPlotDat.name = "PDF - Clipped";
                pdfData.add(pdfPlotDat);
            }
        }
        // Line properties are listed in the same order as the series: blue for the unclipped
        // curve, then red for the clipped one.
        G2dLineProperties goodProps;
        goodProps = new G2dLineProperties();
        goodProps._drawLine = true;
        goodProps._lineColor = Color.BLUE;
        goodProps._drawPoints = false;
        lineProps.add(goodProps);
        G2dLineProperties clipProps;
        clipProps=new G2dLineProperties();
        clipProps._drawLine = true;
        clipProps._lineColor = Color.RED;
        clipProps._drawPoints = false;        
        lineProps.add(clipProps);

        // Only seasonal distributions get a title, which names their current time.
        if (dist instanceof SeasonalContinuousDistribution) {
            _pdfPlot.setTitle("Distribution on " + ((SeasonalContinuousDistribution)dist).getCurrentTimeString());
        }
        // Both plots receive the same list of line properties.
        _pdfPlot.setPlotObjects(pdfData, lineProps);
        _pdfPlot.setDisplayUnitsSystem(1);
        _pdfPlot.revalidate();
        _pdfPlot.repaint();

        _cdfPlot.setPlotObjects(cdfData, lineProps);
        _cdfPlot.setDisplayUnitsSystem(1);
        _cdfPlot.revalidate();
        _cdfPlot.repaint();
}
    
    
    
    /**
     * Shows or hides both plots together.
     */
    protected void setPlotsEnabled(boolean set) {
        _cdfPlot.setVisible(set);
        _pdfPlot.setVisible(set);
    }
}
