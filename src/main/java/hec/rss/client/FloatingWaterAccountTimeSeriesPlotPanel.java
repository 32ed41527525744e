/*
 * Plots the curves of the selected water account checkboxes on one viewport with a Y1 storage
 * axis, plus a vertical time marker. The constructor registers a glyph mapping so that the marker
 * data is drawn by FloatingWaterAccountVerticalLineGlyph. setCheckboxes must be called before
 * plotSelectedCheckboxes or checkboxSelectionChanged, because the selection scan walks that stored
 * list. Each replot builds a new PlotLayout and rebuilds the components. updateVerticalLine then
 * moves the marker by time index, and addPlotObject keeps the marker glyph last in each viewport.
 */
package hec.rss.client;

import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dGlyphFactory;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.Viewport;
import hec.gfx2d.ViewportLayout;

import java.util.ArrayList;
import java.util.List;

import rma.services.ServiceLookup;

public class FloatingWaterAccountTimeSeriesPlotPanel extends G2dPanel implements WaterAccountCheckboxPanel {

	/**
	 * Supplied by setCheckboxes and null until then; its order sets the order in which curves are
	 * added.
	 */
	private List<WaterAccountCurveCheckbox> _checkboxes;
	private PlotLayout _layout = new PlotLayout();
	/**
	 * Created only by a replot with at least one selected checkbox, and replaced on each such
	 * replot.
	 */
	private FloatingWaterAccountVerticalLineData _verticalLineData;

	// =========================================================

	FloatingWaterAccountTimeSeriesPlotPanel() {
		// Maps the marker data class to the glyph class so the glyph factory builds a vertical
		// line glyph when the marker is added as a curve.
		G2dGlyphFactory.addMapping(FloatingWaterAccountVerticalLineData.class
				.getName(), FloatingWaterAccountVerticalLineGlyph.class
				.getName());
	}

	void setCheckboxes(List<WaterAccountCurveCheckbox> checkboxes) {
		_checkboxes = checkboxes;
	}

	// ==================================================

	@Override
	public void addPlotObject(G2dObject obj, G2dLineProperties property, boolean useNextLegendName) {
		super.addPlotObject(obj, property, useNextLegendName);
		// The marker is moved after the superclass has added the new object, so a newly added
		// curve ends up before the marker in the glyph order.
		removeThenAddVerticalLine();
	}

	// Moves the vertical line glyph to the end of each viewport so it is drawn on top
	private void removeThenAddVerticalLine() {
		for (Viewport viewport : getViewports()) {
			// The break stops the scan after moving the first marker found, so the loop does not
			// keep walking a glyph vector it has just changed.
			for (Object object : viewport.getGlyphVector()) {
				if (object instanceof FloatingWaterAccountVerticalLineGlyph) {
					G2dGlyph lineGlyph = (G2dGlyph) object;
					removeGlyph(lineGlyph);
					viewport.addG2dGlyph(lineGlyph);
					break;
				}
			}
		}
	}

	// ==================================================


	private List<WaterAccountCurveCheckbox> getSelectedCheckboxes() {
		// A new list is built on each call, keeping the order of _checkboxes.
		List<WaterAccountCurveCheckbox> checkboxes = new ArrayList<WaterAccountCurveCheckbox>();
		for (WaterAccountCurveCheckbox checkbox : _checkboxes)
			if (checkbox.isSelected())
				checkboxes.add(checkbox);
		return checkboxes;
	}

	void plotSelectedCheckboxes() {
		List<WaterAccountCurveCheckbox> selectedCheckboxes = getSelectedCheckboxes();
		// A fresh layout drops every curve from the previous plot.
		_layout = new PlotLayout();
		ViewportLayout viewportLayout = _layout.addViewport();
		viewportLayout.setAxisLabel("Y1", "Stor (%S)");
		viewportLayout.setAxisLabel("X1", "");
		// With nothing selected, the viewport is built empty and no marker is created, so
		// _verticalLineData keeps its previous object.
		if (selectedCheckboxes.size() > 0) {
			for (WaterAccountCurveCheckbox checkbox : selectedCheckboxes)
				viewportLayout.addCurve("Y1", checkbox.getCurve().getDataSet(), checkbox
						.getCurve().getLineProperties());
			// The marker's times come from the first selected curve, so an index passed to
			// updateVerticalLine counts that curve's time steps.
			int[] times = selectedCheckboxes.get(0).getCurve().getDataSet()._timeSeries.times;
			_verticalLineData = new FloatingWaterAccountVerticalLineData(times);
			viewportLayout.addCurve("Y1", _verticalLineData);
		}
		buildPlotComponents();
	}

	void updateVerticalLine(int timeIndex) {
		// Valid only after a replot with a selection has created the marker; the index must be
		// within that curve's times array.
		_verticalLineData.updateXValue(timeIndex);
	}

	// ==================================================

	private void buildPlotComponents() {
		// The panel stays hidden until the components are rebuilt and the unit system is applied,
		// and is then shown again.
		setVisible(false);
		buildComponents(_layout);
		ServiceLookup.getUnitsDisplayService().updateUnitSystem(this);
		setVisible(true);
	}

	@Override
	public void checkboxSelectionChanged() {
		plotSelectedCheckboxes();
	}
}
