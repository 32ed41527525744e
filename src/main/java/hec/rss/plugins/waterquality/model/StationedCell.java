/*
 * Holds one cell's upstream and downstream stations, either of which may be null or flagged as
 * interpolated, plus the cell's length, and formats the two stations as a readable range.
 */
package hec.rss.plugins.waterquality.model;

public class StationedCell {
	
	private Double upstream;
	private Double downstream;
	private Double length;
	private boolean upstreamInterpolated = false;
	private boolean downstreamInterpolated = false;
	
	/**
	 * With this constructor both interpolation flags stay false, and the primitive length is boxed
	 * into the Double field.
	 */
	public StationedCell(Double upstream, Double downstream, double length)
	{
		this.upstream = upstream;
		this.downstream = downstream;
		this.length = length;
	}
	
	public StationedCell(Double upstream, Double downstream, boolean upstreamInterpolated, boolean downstreamInterpolated, double length)
	{
		this.upstream = upstream;
		this.downstream = downstream;
		this.upstreamInterpolated = upstreamInterpolated;
		this.downstreamInterpolated = downstreamInterpolated;
		
		this.length = length;
	}

	/**
	 * @return the upstream
	 */
	public Double getUpstream()
	{
		return upstream;
	}

	/**
	 * @return the downstream
	 */
	public Double getDownstream()
	{
		return downstream;
	}

	/**
	 * @return the length
	 */
	public Double getLength()
	{
		return length;
	}

	/**
	 * @return the upstreamInterpolated
	 */
	public boolean isUpstreamInterpolated()
	{
		return upstreamInterpolated;
	}

	/**
	 * @return the downstreamInterpolated
	 */
	public boolean isDownstreamInterpolated()
	{
		return downstreamInterpolated;
	}

	/**
	 * Example: an interpolated 10.5 upstream and a plain 20 downstream give "10.50* to 20.00", and
	 * a null end prints as Unspecified.
	 */
	@Override
	public String toString()
	{
		// FIXME i18n
		return formatLocation(upstream, upstreamInterpolated) + " to " + formatLocation(downstream, downstreamInterpolated);
	}
	
	private static String formatLocation(Double value, boolean interpolated) {
		String result;
		if (value != null) {
			// FIXME get locale decimal separator
			result = String.format("%.2f%s", value, interpolated ? "*" : "");
		} else {
			// FIXME i18n
			result = "Unspecified";
		}
		return result;
	}
	

}
