package hec.rss.plugins.opsupport.model;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import hec.gfx2d.G2dLineProperties;

import org.junit.jupiter.api.Test;

/**
 * A tab of the Operation Support window plots each variable's series with the lines of the line
 * styles shipped with the plug-in, taken in turn.
 */
class OsiDataTypeFactoryTest
{
	@Test
	void seriesOfATabPlotTakeTheShippedLinesInTurn()
	{
		OsiDataTypeFactory factory = OsiDataTypeFactory.getFactory();
		G2dLineProperties first = factory.getLineProperties("FLOW", "RESERVOIR 0");
		G2dLineProperties second = factory.getLineProperties("FLOW", "RESERVOIR 0");

		assertNotNull(first);
		assertNotNull(second);
		assertNotEquals(first.getLineColor(), second.getLineColor());
	}
}
