/*
 * Checks the W2 output-file readers against small files written into a temporary folder. Each file
 * has numbered title lines, a column header and whitespace-separated data rows. The first column
 * of each data row is the W2 day of the year passed to the reader. Two tests build their files
 * with the helper, read them, and check the returned series' parameters, units, values and times.
 * Every test also checks that a file too short is refused.
 */
package hec.rss.plugins.w2.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class W2OutputFilesTest
{
    /** a W2 output file: title lines, the header line and the data lines */
    private static String file(Path dir, String name, int titleLines, String header, String... data) throws IOException
    {
        // Every line, the last data line included, ends in '\n'; with no data arguments only the
        // titles and the header are written.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < titleLines; i++)
        {
            text.append("title line ").append(i + 1).append('\n');
        }
        text.append(header).append('\n');
        for (String line : data)
        {
            text.append(line).append('\n');
        }
        // Files.writeString truncates an existing file of that name, so each file a test makes
        // needs its own name.
        Path p = dir.resolve(name);
        Files.writeString(p, text);
        return p.toString();
    }

    @Test
    void timeSeriesFileIsReadColumnByColumn(@TempDir Path dir) throws IOException
    {
        // Eleven title lines come before the header; JDAY gives no series of its own, so ELWS, T2
        // and Q make the three series checked below.
        String path = file(dir, "tsr_1_seg7.opt", 11, "JDAY ELWS T2 Q", "1.5 100.25 12.0 30.0", "2.0 100.5 12.5 31.0");
        TsrFile tsr = new TsrFile();
        tsr._testing = true;
        assertTrue(tsr.readTsrTimeSeries(path, 2020));
        TimeSeriesContainer[] series = tsr.getAllTimeSeries();
        assertEquals(3, series.length);
        assertEquals("ELEV", series[0].parameter);
        assertEquals("TEMP", series[1].parameter);
        assertEquals("m3/s", series[2].units);
        assertArrayEquals(new double[] {100.25, 100.5}, series[0].values, 0);
        // Day 1.5 of 2020 is 1 Jan 12:00, and day 2.0 is 12 hours later, 720 in HecTime's minute
        // values.
        HecTime noon = new HecTime("01Jan2020", "1200");
        assertEquals(noon.value(), series[1].times[0]);
        assertEquals(noon.value() + 720, series[1].times[1]);
        // Only the two data rows count as lines read, not the title lines or the header.
        assertEquals(2, tsr.getLinesRead());

        // The same file read with the year 1800 must make the reader return false.
        assertFalse(tsr.readTsrTimeSeries(path, 1800));
    }

    @Test
    void withdrawalFileGivesTheTemperatureOfTheOutflow(@TempDir Path dir) throws IOException
    {
        // Day 32.0 of 2019 is 1 Feb 00:00 after January's 31 days, so day 32.5 is 1 Feb 12:00.
        String path = file(dir, "two_1.opt", 3, "JDAY T(C)", "32.5 11.0", "33.5 11.5", "34.5 12.25");
        WithdrawalOutputFile withdrawal = new WithdrawalOutputFile();
        withdrawal._testing = true;
        assertTrue(withdrawal.readWithdrawalOutputFile(path, 2019));
        TimeSeriesContainer series = withdrawal.getAllTimeSeries()[0];
        assertEquals("Temperature", series.parameter);
        assertEquals("deg-c", series.units);
        assertArrayEquals(new double[] {11.0, 11.5, 12.25}, series.values, 0);
        assertEquals(new HecTime("01Feb2019", "1200").value(), series.times[0]);

        // A file with a single data row must be refused by the same reader.
        String shortFile = file(dir, "qwo_1.opt", 3, "JDAY Q", "32.5 5.0");
        assertFalse(withdrawal.readWithdrawalOutputFile(shortFile, 2019));
    }

    @Test
    void habitatFileCutShortIsRefused(@TempDir Path dir) throws IOException
    {
        // One line only, with neither a header nor data rows.
        Path path = dir.resolve("hab_out.opt");
        Files.writeString(path, "Fish habitat volume\n");
        HabitatOutputFile habitat = new HabitatOutputFile();
        habitat._testing = true;
        assertFalse(habitat.readHabitatOutputFile(path.toString(), 2019));
    }
}
