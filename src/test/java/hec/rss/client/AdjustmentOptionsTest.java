/*
 * Reads reservoir yield adjustment options from their saved text form, with an exclude period of
 * 15Nov to 10Jan that crosses the year end, and checks which noon times fall inside it, for both
 * options types. The storage-vs-yield type is also filled into its dialog and written back out, to
 * check that its Start and End lines come through. In each exclusion test the seasonal record is
 * built after read and before any query.
 */
package hec.rss.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/**
 * The exclude period of the reservoir yield adjustment options.
 */
class AdjustmentOptionsTest
{
	@Test
	void excludePeriodOverTheYearEndCoversItsFirstAndLastDays() throws Exception
	{
		// as the adjustment options dialog stores them: dates as ddMmm
		AdjustmentOptions options = AdjustmentOptions.read(new BufferedReader(new StringReader(
				"HasExcludePeriod=true\nStart=15Nov\nEnd=10Jan\nAdjustmentOptionsEnd\n")));
		options.createSeasonalRecord();

		// The days just outside each end, 14Nov and 11Jan, must be out, while 15Nov and 10Jan
		// themselves are in.
		assertFalse(options.isExcluded(new HecTime("14Nov2001", "1200")), "the day before the start");
		assertTrue(options.isExcluded(new HecTime("15Nov2001", "1200")), "the start day");
		// 01Jan2002 is in the calendar year after the start, so this case holds only if the period
		// runs on past 31Dec into the next year.
		assertTrue(options.isExcluded(new HecTime("01Jan2002", "1200")), "inside");
		assertTrue(options.isExcluded(new HecTime("10Jan2002", "1200")), "the end day");
		assertFalse(options.isExcluded(new HecTime("11Jan2002", "1200")), "the day after the end");
	}

	@Test
	void storageVsYieldExcludePeriodKeepsItsStartAndEndThroughTheDialog() throws Exception
	{
		// saved options filled into the adjustment options dialog and taken back on OK
		ReservoirStorageVsYieldAdjustmentOptions saved = ReservoirStorageVsYieldAdjustmentOptions.read(new BufferedReader(
				new StringReader("HasExcludePeriod=true\nStart=15Nov\nEnd=10Jan\nAdjustmentOptionsEnd\n")));
		ReservoirStorageVsYieldAdjustmentOptionsDialog dlg = new ReservoirStorageVsYieldAdjustmentOptionsDialog(null);
		dlg.fillPanel(saved);
		StringWriter out = new StringWriter();
		// Closing the BufferedWriter flushes it into the StringWriter, so out holds the whole text
		// before the asserts read it.
		try (BufferedWriter bw = new BufferedWriter(out))
		{
			dlg.getAdjustmentOptions().write(bw);
		}
		dlg.dispose();
		// The written text is the failure message, so a mismatch shows what the dialog wrote.
		assertTrue(out.toString().contains("Start=15Nov"), out.toString());
		assertTrue(out.toString().contains("End=10Jan"), out.toString());
	}

	@Test
	void storageVsYieldExcludePeriodOverTheYearEndCoversItsFirstAndLastDays() throws Exception
	{
		ReservoirStorageVsYieldAdjustmentOptions options = ReservoirStorageVsYieldAdjustmentOptions.read(new BufferedReader(
				new StringReader("HasExcludePeriod=true\nStart=15Nov\nEnd=10Jan\nAdjustmentOptionsEnd\n")));
		// This type builds its record with buildSeasonalRecord and is asked with
		// isInExcludePeriod, the counterparts of the first test's calls.
		options.buildSeasonalRecord();

		assertFalse(options.isInExcludePeriod(new HecTime("14Nov2001", "1200")), "the day before the start");
		assertTrue(options.isInExcludePeriod(new HecTime("15Nov2001", "1200")), "the start day");
		assertTrue(options.isInExcludePeriod(new HecTime("10Jan2002", "1200")), "the end day");
		assertFalse(options.isInExcludePeriod(new HecTime("11Jan2002", "1200")), "the day after the end");
	}
}
