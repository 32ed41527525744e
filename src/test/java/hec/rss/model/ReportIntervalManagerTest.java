package hec.rss.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.io.Identifier;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The custom report intervals, as the custom interval editor saves them and a report reads them. */
class ReportIntervalManagerTest
{
	@TempDir
	Path dir;

	/** A seasonal interval whose dates are not set yet, as Save As copies one, is saved with the others. */
	@Test
	void anIntervalWithoutDatesIsSavedWithTheOthers()
	{
		ReportIntervalManager manager = new ReportIntervalManager();
		SeasonalReportInterval seasons = new SeasonalReportInterval("Seasons");
		seasons.setDates(new String[] {"01JAN", "01JUL"});
		manager.addCustomeInterval(seasons);
		manager.addCustomeInterval(new SeasonalReportInterval("Copy"));
		Identifier id = new Identifier(dir.resolve(ReportIntervalManager.intervalsFileName).toString());
		assertTrue(manager.save(id), "save");
		ReportIntervalManager read = new ReportIntervalManager();
		assertTrue(read.readFile(id), "read");
		assertEquals(List.of("Seasons", "Copy"), read.getCustomeIntervalNameList());
	}
}
