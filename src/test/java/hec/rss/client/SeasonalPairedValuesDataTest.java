package hec.rss.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import hec.model.SeasonalPairedValues;

import org.junit.jupiter.api.Test;

/**
 * The plot arrays of a seasonal curve with linear time interpolation: two seasons, 01Jan and
 * 01Jul, of two x values.
 */
class SeasonalPairedValuesDataTest
{
	static final int YEAR = 365 * 1440;

	@Test
	void linearPlotArraysCloseTheCycleOfEachPlottedYear()
	{
		SeasonalPairedValues sr = new SeasonalPairedValues();
		sr.setArrays(new double[] { 10, 20 }, new double[][] { { 1, 2 }, { 3, 4 } }, new int[] { 0, 181 * 1440 });
		SeasonalPairedValuesData data = new SeasonalPairedValuesData(false);
		data.setData(sr);
		// the year ends on the 01Jan values again
		assertArrayEquals(new int[] { 0, 181 * 1440, YEAR }, data.tdata);
		assertArrayEquals(new double[] { 1, 3, 1 }, data.ydata[0]);
		assertArrayEquals(new double[] { 2, 4, 2 }, data.ydata[1]);

		// two years plotted repeat the seasons, each year closed
		data.setPlotYears(2);
		data.calcPlotArrays();
		assertArrayEquals(new int[] { 0, 181 * 1440, YEAR, YEAR + 181 * 1440, 2 * YEAR }, data.tdata);
		assertArrayEquals(new double[] { 1, 3, 1, 3, 1 }, data.ydata[0]);
	}
}
