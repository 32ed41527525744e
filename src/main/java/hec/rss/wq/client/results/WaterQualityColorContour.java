/*
 * Maps numeric values to colors for the isocline paint library. The constructor pairs consecutive
 * break values with consecutive colors to make closed ranges, and stores each one in a range map
 * as a two-color contour that blends between its end colors. getColorAt, which compute delegates
 * to, returns the undefined color for null or the undefined value. For any other value it returns
 * the blended color of the covering range, or the below or above color depending on which side of
 * the overall span the value lies. getBreakValues recovers the sorted endpoints.
 */
package hec.rss.wq.client.results;

import com.google.common.collect.Range;
import com.google.common.collect.RangeMap;
import com.google.common.collect.TreeRangeMap;
import com.ixnebex.paint.isoclinepaint.Gradient;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import rma.util.ColorContour;
import rma.util.TwoColorColorContour;

@SuppressWarnings("serial")
public class WaterQualityColorContour implements Gradient<Double, Color> {

	private RangeMap<Double, ColorContour> colorRanges;
	private Color undefinedColor;
	private Double undefinedValue;
	// colors used for values below and above the covered ranges
	private Color belowColor;
	private Color aboveColor;

	public WaterQualityColorContour(List<Double> breakValues,
			List<Color> colors, Color undefinedColor, Color belowColor,
			Color aboveColor) {
		this.undefinedColor = undefinedColor;
		this.belowColor = belowColor;
		this.aboveColor = aboveColor;
		// Until setUndefinedValue is called, negative infinity is the only non-null value that
		// maps to the undefined color.
		undefinedValue = Double.NEGATIVE_INFINITY;
		colorRanges = TreeRangeMap.create();
		// n colors make n-1 ranges, and breakValues needs at least n-1 entries. For example,
		// breaks [0,10,20] with colors [blue,green,red] give [0,10] blue→green and [10,20]
		// green→red. TreeRangeMap.put overwrites any overlap, so the shared point 10 belongs to
		// the later range.
		for (int i = 0; i < (colors.size() - 1); i++) {
			Color minColor = colors.get(i);
			Color maxColor = (i + 1) < colors.size() ? colors.get(i + 1)
					: minColor;
			Double minV = breakValues.get(i);
			Double maxV = (i + 1) < breakValues.size() ? breakValues.get(i + 1)
					: minV;
			Range<Double> range = Range.closed(minV, maxV);
			TwoColorColorContour color = new TwoColorColorContour();
			color.setMaxColor(maxColor);
			color.setMinColor(minColor);
			color.setMaxValue(maxV);
			color.setMinValue(minV);
			colorRanges.put(range, color);
		}
	}

	public List<Double> getBreakValues() {
		Map<Range<Double>, ColorContour> asMapOfRanges = colorRanges
				.asMapOfRanges();
		Set<Range<Double>> keySet = asMapOfRanges.keySet();
		// The TreeSet sorts the endpoints and merges the ones ranges share, so the example above
		// yields [0,10,20].
		TreeSet<Double> treeSet = new TreeSet<>();
		for (Range<Double> range : keySet) {
			treeSet.add(range.lowerEndpoint());
			treeSet.add(range.upperEndpoint());
		}
		Double[] array = treeSet.toArray(new Double[treeSet.size()]);
		return Arrays.asList(array);
	}

	public void setUndefinedColor(Color color) {
		Objects.requireNonNull(color,
				"Cannont set a NULL undefined color in ColorGradient");
		this.undefinedColor = color;
	}

	public void setUndefinedValue(Double v) {
		Objects.requireNonNull(undefinedColor,
				"Cannont set a NULL undefined value in ColorGradient");
		undefinedValue = v;
	}

	public Color getColorAt(Double k) {
		if (k == null || k.equals(undefinedValue)) {
			return undefinedColor;
		}
		ColorContour color = colorRanges.get(k);
		// No range holds k. With fewer than two colors the map is empty, and Guava's span() then
		// throws NoSuchElementException.
		if (color == null) {
			Range<Double> span = colorRanges.span();
			if (k < span.lowerEndpoint()) {
				return belowColor;
			}
			return aboveColor;
		}
		return color.getColor(k);
	}

	@Override
	public Color compute(Double knots) {
		return getColorAt(knots);
	}
}
