/*
 * Extends the isocline glyph to overlay vertical black lines at observed profile times, drawing
 * the selected time with a thicker stroke. An installed provider can replace the tooltip text.
 * Package-level setters supply the times, the selection, the visibility flag and the elevation
 * bounds that draw reads. The base isocline is painted first, so the lines sit on top.
 */
package hec.rss.wq.client.results;

import com.ixnebex.paint.isoclineg2dplot.IcoclineG2dGlyph;

import hec.geometry.LocalPt;
import hec.geometry.Scale;
import hec.gfx2d.Viewport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Objects;

/**
 * An isocline glyph which can also draw vertical lines at the observed profile times.
 */
public class WaterQualityIsoclineGlyph extends IcoclineG2dGlyph {
	/**
	 * Padding, in the scale's vertical units, that extends each line past the elevation bounds.
	 * For example, bounds 500..600 draw from 400 to 700.
	 */
	private static final int VERTICAL_LINE_BUFFER = 100;
	private static final float SELECTED_LINE_THICKNESS = 3f;
	private List<Double> _obsProfileTimes;
	private Double _selectedProfileTime;
	private boolean _showProfiles;
	private double _minElevation;
	private double _maxElevation;

	WaterQualityIsoclineGlyph$ToolTipProvider _toolTipProvder = null;

	public WaterQualityIsoclineGlyph(Viewport parent,
			WQIsoclineG2dObject isoclineObject, Scale scale) {

		super(parent, isoclineObject, scale);
	}

	void setObsProfileTimes(List<Double> obsTimes) {
		_obsProfileTimes = obsTimes;
	}

	void setSelectedProfileTime(Double selectedProfileTime) {
		_selectedProfileTime = selectedProfileTime;
	}

	void setShowProfiles(boolean showProfiles) {
		_showProfiles = showProfiles;
	}

	void setBounds(double minElev, double maxElev) {
		_minElevation = minElev;
		_maxElevation = maxElev;
	}

	public void setToolTipProvider(WaterQualityIsoclineGlyph$ToolTipProvider tpp) {
		_toolTipProvder = tpp;
	}

	@Override
	public String getToolTipText(MouseEvent me) {
		if (_toolTipProvder != null) {
			return _toolTipProvder.getToolTipText(me);
		} else {
			return super.getToolTipText(me);
		}
	}

	@Override
	public void draw(Graphics g) {
		super.draw(g);
		if (_obsProfileTimes != null && _showProfiles) {
			for (Double t : _obsProfileTimes) {
				// Each line gets its own Graphics copy, so the thick stroke of the selected line
				// does not carry over to later lines or to the caller's Graphics.
				Graphics2D lineGraphics = (Graphics2D) g.create();
				lineGraphics.setColor(Color.BLACK);
				// Objects.equals tolerates a null selection, in which case every line keeps the
				// default stroke.
				if (Objects.equals(t, _selectedProfileTime)) {
					lineGraphics
							.setStroke(new BasicStroke(SELECTED_LINE_THICKNESS));
				}
				// The x position comes from the time through e2x, and both y positions come from
				// the padded elevations through n2y.
				LocalPt northWestPt = new LocalPt(_scale.e2x(t),
						_scale.n2y(_minElevation - VERTICAL_LINE_BUFFER));
				LocalPt southEastPt = new LocalPt(_scale.e2x(t),
						_scale.n2y(_maxElevation + VERTICAL_LINE_BUFFER));
				lineGraphics.drawLine(northWestPt.x, northWestPt.y,
						southEastPt.x, southEastPt.y);
			}
		}
	}
}
