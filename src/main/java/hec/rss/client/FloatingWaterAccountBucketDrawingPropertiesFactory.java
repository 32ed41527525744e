package hec.rss.client;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

/**
 * Static source of bucket colors: light gray for conservation, a fixed blue-gray for the default,
 * and six rotating pairs for accounts.
 */
final class FloatingWaterAccountBucketDrawingPropertiesFactory
{

	private static final Color blueColor = new Color(0, 128, 255);
	private static final Color redColor = new Color(220, 44, 44);
	private static final Color greenColor = new Color(91, 217, 125);
	private static final Color yellowColor = new Color(237, 232, 76);
	private static final Color orangeColor = new Color(240, 140, 50);
	private static final Color pinkColor = new Color(237, 123, 192);

	/**
	 * Both lists must keep the same length and order so line color i pairs with fill color i;
	 * getAccountProperties wraps its index by 6.
	 */
	private static final List<Color> standardColors = Arrays.asList(new Color[] { Color.BLUE, Color.RED, Color.GREEN, Color.yellow, Color.ORANGE, Color.PINK });
	// softer shades matching the standard colors
	private static final List<Color> paletteColors = Arrays.asList(new Color[] { blueColor, redColor, greenColor, yellowColor, orangeColor, pinkColor });

	private FloatingWaterAccountBucketDrawingPropertiesFactory()
	{
	}

	static FloatingWaterAccountBucketDrawingProperties getConservationProperties()
	{
		Color lineColor, fillColor;
		lineColor = fillColor = Color.lightGray;
		return new FloatingWaterAccountBucketDrawingProperties(lineColor, fillColor, 0);
	}

	static FloatingWaterAccountBucketDrawingProperties getDefaultProperties()
	{
		Color lineColor, fillColor;
		lineColor = fillColor = new Color(130, 180, 190);  //Blue should be the water level color
		return new FloatingWaterAccountBucketDrawingProperties(lineColor, fillColor, 0);
	}

	/**
	 * Rotates through the 6 standard colors for the line and the matching
	 * palette colors for the fill. The marker style is always 3.
	 * @param i index into the color list
	 * @return the initialized drawing properties
	 */
	static FloatingWaterAccountBucketDrawingProperties getAccountProperties(int i)
	{
		// Example: index 7 maps to 1, giving a red line with the softer red fill.
		i = i % 6;
		Color lineColor, fillColor;
		lineColor = standardColors.get(i);
		fillColor = paletteColors.get(i);
		return new FloatingWaterAccountBucketDrawingProperties(lineColor, fillColor, 3);
	}

}
