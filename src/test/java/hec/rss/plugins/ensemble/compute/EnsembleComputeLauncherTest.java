/*
 * Checks how EnsembleComputeLauncher divides one ensemble's members among several runs. Three runs
 * each carry an ensemble plug-in data with members "1-10". The launcher is given compute
 * information and the first run. After validateRuns, each run's private start and end indices are
 * read by reflection and compared with a contiguous 4, 3, 3 split.
 */
package hec.rss.plugins.ensemble.compute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.clientapp.model.ComputeInfo;
import hec.heclib.util.HecTime;
import hec.model.RunTimeWindow;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.plugins.ensemble.EnsemblePlugin;
import hec.rss.plugins.ensemble.model.EnsembleAltPluginData;
import hec.rss.plugins.factories.AltPluginDataFactory;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class EnsembleComputeLauncherTest
{
    /**
     * Reads a private int field of the plug-in data by name; a wrong name throws
     * NoSuchFieldException and fails the test.
     */
    private static int index(EnsembleAltPluginData data, String name) throws ReflectiveOperationException
    {
        Field f = EnsembleAltPluginData.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(data);
    }

    @Test
    void membersAreSplitAcrossTheRuns() throws Exception
    {
        // Called only for its effect; the plug-in it returns is not used.
        EnsemblePlugin.getPlugin();
        RssRun[] runs = new RssRun[3];
        for (int i = 0; i < runs.length; i++)
        {
            RssAlt alt = new RssAlt();
            EnsembleAltPluginData data = (EnsembleAltPluginData) AltPluginDataFactory.getFactory().getAltPluginData(AltPluginDataFactory.ENSEMBLE);
            // Every run gets its own data object with the same ten members.
            data.setEnsembleMembersString("1-10");
            alt.addAltPluginData(data);
            runs[i] = new RssRun();
            runs[i].setAlternative(alt);
        }
        ComputeInfo info = new ComputeInfo();
        // The window runs from 01Jan2020 0100 to 05Jan2020 2400.
        info.runTimeWindow = new RunTimeWindow(new HecTime("01Jan2020", "0100"), new HecTime("01Jan2020", "0100"), new HecTime("05Jan2020", "2400"));
        EnsembleComputeLauncher launcher = new EnsembleComputeLauncher();
        launcher.setComputeInformation(info, null, runs[0], runs[0].getAlternative(), null);

        // With ten members, asking for 3 runs gives 3 and asking for 16 gives 10: the count is
        // held to the member count in this case.
        assertEquals(3, launcher.computeRunCount(3));
        assertEquals(10, launcher.computeRunCount(16));
        assertTrue(launcher.validateRuns(runs));
        // 10 members over 3 runs: 4, 3 and 3 members, each run starting where the one before ended
        int[][] expected = {{0, 4}, {4, 7}, {7, 10}};
        for (int i = 0; i < runs.length; i++)
        {
            EnsembleAltPluginData data = (EnsembleAltPluginData) runs[i].getAlternative().getAltPluginData(AltPluginDataFactory.ENSEMBLE);
            assertEquals(expected[i][0], index(data, "startIndex"));
            assertEquals(expected[i][1], index(data, "endIndex"));
        }
    }
}
