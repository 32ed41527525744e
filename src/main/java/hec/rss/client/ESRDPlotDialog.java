/*
 * Shows ESRD curves as a release-versus-elevation plot. setESRDCurves only stores the curves and a
 * flag that picks the label prefix. Each setVisible(true) call rebuilds the plot through fillForm
 * and plotSurchargeCurves. Each curve becomes one PairedDataContainer with its axes swapped,
 * wrapped in MyPairedDataSet, and handed to the plot panel together with a color list.
 */
package hec.rss.client;

import hec.dataTable.HecDataTableFrame;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.PairedDataSet;
import hec.io.PairedDataContainer;
import hec.model.PairedValuesExt;
import hec.rss.model.InducedSurchargeOpRule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.util.Vector;

import rma.swing.DefaultJPanel;

/**
 * Dialog to plot and tabulate the curves set through setESRDCurves.
 *
 */
public class ESRDPlotDialog extends G2dDialog {
	InducedSurchargeOpRule _rule;
	boolean _plotRateOfRise = false;
	boolean _showDischargeCapacity = true;
	PairedValuesExt _pvExt;
	DefaultJPanel _parentPanel;
	private Vector _colorVec = null;
	boolean _doPlot = false;

	private static Color[] curveColors = new Color[] {
			Color.blue, Color.red
	};
	
	public ESRDPlotDialog(Frame frame, DefaultJPanel parent, String title, boolean modal) {
		super(frame, title, modal);
		setFrame (frame);
		_parentPanel = parent;
	}

	public HecDataTableFrame tabulate(boolean showTable){
		HecDataTableFrame hdtf = super.tabulate(showTable);
		// The table frame gets the dialog's own title, so the table is labelled like the plot it
		// came from.
		hdtf.setTitle(this.getTitle());
		return hdtf;	
	}

	void addMenuComponents() {
	setJMenuBar(this.getJMenuBar());
	}

	public void setVisible(boolean b) {
		// The plot is rebuilt from the current curves before the dialog appears; hiding the dialog
		// skips the rebuild.
		if (b) fillForm();
		super.setVisible(b);
	}
	
	public void fillForm() {
		// Until setESRDCurves has supplied curves, showing the dialog leaves the plot panel as it
		// was.
		if (_pvExt == null) 
			return;
		plotSurchargeCurves();
	}
	
	private void configurePlot0() {
		G2dPanel plotPanel = getPlotpanel();
		
		// Axis names
		G2dPanelProp panelProp = plotPanel.getProperties();
		G2dPlotProp plotProperties = new G2dPlotProp();
		plotProperties.x1AxisProp.name = "Release";
		plotProperties.y1AxisProp.name = "Elevation";
		panelProp.addPlotProp(plotProperties);
		plotPanel.configurePanel(panelProp);
	}
	
	private void configurePlot() {
		G2dPanel plotPanel = getPlotpanel();
		plotPanel.clearPanel();
		G2dPanelProp panelProp = plotPanel.getProperties();
		G2dPlotProp plotProperties = new G2dPlotProp();
		plotProperties.x1AxisProp.name = "Release (%S)";
		plotProperties.y1AxisProp.name = "Elevation (%S)";
		panelProp.addPlotProp(plotProperties);
		plotPanel.configurePanel(panelProp);
	}	

	/**
	 * plot the curves as release vs. elevation
	 */
	protected void plotSurchargeCurves() {
		if (_pvExt == null) return;
		G2dPanel plotPanel = getPlotpanel();
		plotPanel.clearPanel();
		Vector curveV = new Vector();
		int n = 0;
		PairedDataContainer pdc;
		int nCurves = _pvExt.getNumberCurves();
		String[] curveLabels = _pvExt.getCurveLabels();
		String label;
		for (int i=0; i<nCurves; i++){
			pdc = new PairedDataContainer();
			pdc.numberCurves = 1;
			double[] yValues = _pvExt.getYArray(i);
			// Each curve's Y values become the x ordinates and the shared X array becomes the y
			// ordinates, so release runs across and elevation runs up; clone gives the container
			// its own copy of the x values.
			pdc.xOrdinates = yValues.clone();
			pdc.numberOrdinates = pdc.xOrdinates.length;
			pdc.yOrdinates = new double[pdc.numberCurves][];
			pdc.yOrdinates[0] = _pvExt.getXArray();
			pdc.labels = new String[1];
			// A curve with no matching label gets an empty label and labelsUsed false. For
			// example, labels {"Base","100"} with _plotRateOfRise false give "Base" and
			// "Inflow=100".
			if(curveLabels == null || curveLabels.length <= i){
				pdc.labels[0] = "";
				pdc.labelsUsed = false;
			}
			else {
				if (i > 0){
					if(_plotRateOfRise)
						label = "Rate of Rise="+curveLabels[i];
					else
						label = "Inflow="+curveLabels[i]+"";
					pdc.labels[0] = label;
				}
				else  {
					pdc.labels[0] = curveLabels[i];
				}
				pdc.labelsUsed = true;
			}					
			pdc.switchXyAxis = false;
			// Parameter names and units are swapped in the same way as the ordinates, so they
			// match their axes.
			pdc.xparameter = _pvExt.getParamYString();
			pdc.yparameter = _pvExt.getParamXString();
			pdc.xunits = _pvExt.getParamYUnitsString();
			pdc.yunits = _pvExt.getParamXUnitsString();
			pdc.xtype = "UNT";
			pdc.ytype = "UNT";
			curveV.add(new MyPairedDataSet(pdc));
		}
		Vector colorV = new Vector();
		// The color list holds one entry, curveColors[0] (blue), whatever the number of curves.
		colorV.add(curveColors[n++]);
		plotPanel.buildComponents(curveV, colorV);
		getContentPane().add(plotPanel, BorderLayout.CENTER);
		setUnitSystem(getUnitDisplaySystem());
	}
	
	public void setInducedSurchargeOpRule(InducedSurchargeOpRule r) {
		_rule = r;
	}

	/**
	 * Only stores the curves; the plot is built the next time the dialog is shown.
	 */
	public void setESRDCurves(PairedValuesExt pvExt, boolean plotRateOfRise) {
		_pvExt = pvExt;
		_plotRateOfRise = plotRateOfRise;
	}

	/**
	 * Paired data set with release and elevation axis names.
	 */
	public class MyPairedDataSet extends PairedDataSet {
		MyPairedDataSet(PairedDataContainer pdc) {
			super(pdc);
		}
		public String getXAxisName() {
			return "Release (%S)";
		}
		public String getYAxisName() {
			return "Elevation (%S)";
		}
	}
}
