/*
 * Draws observed profile points as black markers with no connecting line, using one symbol for the
 * selected observation time and another for the rest. Two static property sets hold the selected
 * and unselected looks and are shared across instances. On each draw after the first, if the
 * glyph's first line properties differ from the applicable look, those values are copied into the
 * shared set. That set is then written back into the glyph before drawing. Only the series' first
 * time is compared with the selection.
 */
package hec.rss.wq.client.results;

import hec.geometry.Scale;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.TimeSeriesGlyph;
import hec.gfx2d.Viewport;
import hec.io.TimeSeriesContainer;

import java.awt.Color;
import java.awt.Graphics;

@SuppressWarnings("serial")
/**
 * Glyph used to draw the dots of the observed profiles within the water quality dialog
 *
 */
public class WaterQualityProfileDotGlyph extends TimeSeriesGlyph {
	private final TimeSeriesContainer _tsc;
	/**
	 * Stays false until the first draw, so the glyph's initial properties are never copied into
	 * the shared looks.
	 */
	private boolean _initialized;
	private boolean _showProfiles;
	private double _selectedObsTime;
	/**
	 * These are static and mutable, so an edit copied by updatedLineProperties changes the look of
	 * every instance.
	 */
	private static final G2dLineProperties LINE_PROPERTIES_SELECTED = buildLineProps(true);
	private static final G2dLineProperties LINE_PROPERTIES_UNSELECTED = buildLineProps(false);

	public WaterQualityProfileDotGlyph(Viewport parent,
			WQConstituentTSProfilePoint tsProfilePoint, Scale scale) {
		super(parent, tsProfilePoint, scale);
		_tsc = tsProfilePoint._timeSeries;
		_initialized = false;
	}

	private static G2dLineProperties buildLineProps(boolean showSelected) {
		G2dLineProperties output = new G2dLineProperties();
		output._drawPoints = true;
		output._drawLine = false;
		output._pointLineColor = Color.BLACK;
		output._pointFillColor = Color.BLACK;
		output._symbolType = showSelected ? 1 : 7;
		output._symbolSize = 10.0f;
		return output;
	}

	/**
	 * The first line property is overwritten in place and then reapplied through setProperties.
	 * With no line properties, nothing changes.
	 */
	private void useSelectedDrawProp() {
		if (_drawProp.lineProperties != null && !_drawProp.lineProperties.isEmpty()) {
			G2dLineProperties existingLineProperty = _drawProp.lineProperties.get(0);
			existingLineProperty._drawPoints = true;
			existingLineProperty._drawLine = false;
			existingLineProperty._pointLineColor = LINE_PROPERTIES_SELECTED._pointLineColor;
			existingLineProperty._pointFillColor = LINE_PROPERTIES_SELECTED._pointLineColor;
			existingLineProperty._symbolType = LINE_PROPERTIES_SELECTED._symbolType;
			existingLineProperty._symbolSize = LINE_PROPERTIES_SELECTED._symbolSize;
			setProperties(_drawProp);
		}
	}

	private void useUnselectedDrawProp() {
		if (_drawProp.lineProperties != null && !_drawProp.lineProperties.isEmpty()) {
			G2dLineProperties existingLineProperty = _drawProp.lineProperties.get(0);
			existingLineProperty._drawPoints = true;
			existingLineProperty._drawLine = false;
			existingLineProperty._pointLineColor = LINE_PROPERTIES_UNSELECTED._pointLineColor;
			existingLineProperty._pointFillColor = LINE_PROPERTIES_UNSELECTED._pointLineColor;
			existingLineProperty._symbolType = LINE_PROPERTIES_UNSELECTED._symbolType;
			existingLineProperty._symbolSize = LINE_PROPERTIES_UNSELECTED._symbolSize;
			setProperties(_drawProp);
		}
	}

	@Override
	public void draw(Graphics g) {
		// While hidden, nothing is drawn and neither the shared looks nor the glyph's properties
		// are touched.
		if (_showProfiles) {
			if (_initialized) {
				// For example, if the selected marker's size is changed to 14 through the glyph's
				// properties, the next draw sees 14 ≠ 10, stores 14 in LINE_PROPERTIES_SELECTED,
				// and useSelectedDrawProp then writes it back.
				if ((_selectedObsTime == _tsc.times[0] && hasEdits(LINE_PROPERTIES_SELECTED))
						|| (_selectedObsTime != _tsc.times[0] && hasEdits(LINE_PROPERTIES_UNSELECTED))) {
					updatedLineProperties();
				}
			}
			// This is an exact double comparison, and it requires the series to have at least one
			// time.
			if (_selectedObsTime == _tsc.times[0]) {
				useSelectedDrawProp();
			} else {
				useUnselectedDrawProp();
			}
			_initialized = true;
			super.draw(g);
		}
	}

	/**
	 * Returns true when the properties are empty or null, but updatedLineProperties does nothing
	 * in that case.
	 */
	private boolean hasEdits(G2dLineProperties defaultProp) {
		if (_drawProp.lineProperties != null && !_drawProp.lineProperties.isEmpty()) {
			G2dLineProperties props = _drawProp.lineProperties.get(0);
			// Colors are compared by reference, so an equal Color held in a different object
			// counts as an edit.
			if (props._pointLineColor == defaultProp._pointLineColor
					&& props._pointFillColor == defaultProp._pointFillColor
					&& props._symbolSize == defaultProp._symbolSize
					&& props._symbolType == defaultProp._symbolType) {
				return false;
			}
		}
		return true;
	}

	private void updatedLineProperties() {
		if (_drawProp.lineProperties != null && !_drawProp.lineProperties.isEmpty()) {
			G2dLineProperties props = _drawProp.lineProperties.get(0);
			if (_selectedObsTime == _tsc.times[0]) {
				LINE_PROPERTIES_SELECTED._pointLineColor = props._pointLineColor;
				LINE_PROPERTIES_SELECTED._pointFillColor = props._pointFillColor;
				LINE_PROPERTIES_SELECTED._symbolSize = props._symbolSize;
				LINE_PROPERTIES_SELECTED._symbolType = props._symbolType;
			} else {
				LINE_PROPERTIES_UNSELECTED._pointLineColor = props._pointLineColor;
				LINE_PROPERTIES_UNSELECTED._pointFillColor = props._pointFillColor;
				LINE_PROPERTIES_UNSELECTED._symbolSize = props._symbolSize;
				LINE_PROPERTIES_UNSELECTED._symbolType = props._symbolType;
			}
		}
	}

	void setShowProfiles(boolean showProfiles) {
		_showProfiles = showProfiles;
	}

	void setSelectedTime(double selectedObsTime) {
		_selectedObsTime = selectedObsTime;
	}
}
