package hec.rss.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The DSS pathname parts made from element names, as the network names its paired-data records. */
class RSimDssPathPartGeneratorTest
{
	/** First and last names that are both long are each cut, with their own suffix, to fit 64 characters. */
	@Test
	void twoLongNamesAreEachCutToFit()
	{
		String first = "Upper Reservoir Of The Long Valley Below The Northern Fork Crossing";
		String last = "Lower Reservoir Of The Long Valley Above The Southern Fork Crossing";
		String part = new RSimDssPathPartGenerator().generatePathnamePart(List.of(first, last), "-");
		assertEquals(first.substring(0, 30) + "~1-" + last.substring(0, 29) + "~1", part);
	}
}
