package hec.rss.wq.client.results;

import hec.clientapp.client.ClientApp;
import hec.geometry.WorldRect;
import hec.gfx2d.TimeSeriesDataSet;
import hec.io.TimeSeriesContainer;

/**
 * The Class WQConstituentTSProfilePoint.
 */
public class WQConstituentTSProfilePoint extends TimeSeriesDataSet {

	/** The min and max Z val. */
	private final double _minZVal, _maxZVal;

	/**
	 * Plot bounds come from these values, not from the data.
	 */
	private final double _minTime, _maxTime;

	/**
	 * Instantiates a new WQ constituent TS profile point.
	 *
	 * @param ts
	 *            the time series
	 * @param minZVal
	 *            the min Z val
	 * @param maxZVal
	 *            the max Z val
	 * @param minTime
	 *            the min time
	 * @param maxTime
	 *            the max time
	 */
	public WQConstituentTSProfilePoint(TimeSeriesContainer ts, double minZVal, double maxZVal, double minTime, double maxTime) {
		super(ts);
		
		_minZVal = minZVal;
		_maxZVal = maxZVal;
		_minTime = minTime;
		_maxTime = maxTime;
		
	}

	/* (non-Javadoc)
	 * @see hec.gfx2d.TimeSeriesDataSet#getBounds()
	 */
	@Override
	public WorldRect getBounds() {
		
	      // West and east are the time range, south and north the Z range.
	      WorldRect rect = new WorldRect();
	      rect.w = _minTime;
	      rect.e = _maxTime;
	      rect.s = _minZVal;
	      rect.n = _maxZVal;
	      return rect;
	}

	@Override
	public int getGmtOffset() {

		// Uses the workspace GMT offset when both the app and its workspace exist, otherwise 0.
		if (ClientApp.app() != null && ClientApp.app().getWorkspace() != null)
			return ClientApp.app().getWorkspace().getGmtOffset();
		else{
			return (0);
		}
	}

	
}
