package hec.rss.model;

public class DownstreamPulseResponse {

	private int startIndex;

	int endIndex;

	private int lagCount;

	private int sampleCount;

	private double position;

	private double[] values;

	int stepCount;

	private double amplitude;

	private double scale;

	/**
	 * Added before truncation so a value just under an integer through rounding maps to that
	 * integer: 2.9999999999 gives index 3, not 2.
	 */
	private static double EPSILON = 1.E-8;

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public double getAmplitude() {
		return amplitude;
	}

	public void setAmplitude(double amplitude) {
		this.amplitude = amplitude;
	}

	public double[] getValues() {
		return values;
	}

	public void setValues(double[] values) {
		this.values = values;
	}

	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}

	public int getStepCount() {
		return stepCount;
	}

	public int getLagCount() {
		return lagCount;
	}

	public void setLagCount(int lagCount) {
		this.lagCount = lagCount;
	}

	public int getSampleCount() {
		return sampleCount;
	}

	public void setSampleCount(int sampleCount) {
		this.sampleCount = sampleCount;
	}

	public void setPosition(double position) {
		this.position = position;
	}

	public double getPosition() {
		return position;
	}

	/**
	 * Drop fractional part of position property for use as an array index
	 * returns integer portion
	 * 
	 * @return integer portion of the position property
	 */
	public int positionIndex() {
		return (int) (position + EPSILON);
	}

	/**
	 * Get the positive (0 to 1) distance of the position property past its
	 * integer portion
	 * 
	 * @return 0 <= positionFraction() < 1, unless rounding error is present
	 */
	public double positionFraction() {
		// Same rule as fractionOf, applied to the position property.
		double returnValue = position - positionIndex();
		if (returnValue < 0)
			// if small negative value is returned
			returnValue = 0;

		return returnValue;
	}

	/**
	 * Drop fractional part of the value for use as an array index
	 * 
	 * @param value
	 *            input value
	 * @return integer portion
	 */
	public static int floorIndex(double value) {
		// The cast truncates toward zero, so a negative value is not floored: -0.5 gives 0.
		return (int) (value + EPSILON);
	}

	/**
	 * Get the positive (0 to 1) distance of the value past its integer
	 * portion.
	 * 
	 * @param value
	 *            input value
	 * @return 0 <= fractionOf() < 1, unless rounding error is present
	 */
	public static double fractionOf(double value) {
		// For 2.9999999999 this is about -1e-10, clamped to 0 below; for -0.5 it is -0.5, also
		// clamped to 0.
		double returnValue = value - floorIndex(value);
		if (returnValue < 0)
			// if small negative value is returned
			returnValue = 0;

		return returnValue;
	}

}
