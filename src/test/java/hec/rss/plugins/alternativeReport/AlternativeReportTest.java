/*
 * Checks that AlternativeReport lists one table row for each simulation run and each trial run it
 * reaches, with the kind of run and its reservoir alternative in the first columns. The helpers
 * save managers through a ManagerProxyList under a name and a file identifier, and wrap an RssAlt
 * in a ModelAlt whose AltItem vector is what a run takes as its alternative list. The first test
 * works on a list built alone. The second builds a workspace through RmiAppImpl so that
 * alternatives can be copied into a simulation, and then compares the third column of the two
 * rows.
 */
package hec.rss.plugins.alternativeReport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ModelAlt;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.server.RmiAppImpl;
import hec.io.Identifier;
import hec.lang.ModelReference;
import hec.model.AltItem;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSimRun;
import hec.rss.model.RssSimTrialRun;
import hec.rss.model.RssSystem;
import hec.rss.server.RssRmiWorkspaceImpl;

import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AlternativeReportTest
{
    /**
     * Names the manager, points its identifier at the given file and saves it as "user" through
     * the list; the same manager is returned so a caller can cast it or chain on it.
     */
    private static Manager save(ManagerProxyList list, Manager m, String name, Path file)
    {
        m.setName(name);
        m.setIdentifier(new Identifier(file.toString()));
        list.saveManager("user", m);
        return m;
    }

    /** a reservoir alternative and the simulation alternative that refers to it */
    private static Vector<AltItem> alternative(ManagerProxyList list, String name, Path dir)
    {
        // Makes a new RssAlt through the list and saves it as name.ralt in dir before the overload
        // below wraps it, because the wrapper refers to the alternative by the index the list gave
        // it.
        return alternative(list, (RssAlt) save(list, list.newManager(RssAlt.class.getName()), name, dir.resolve(name + ".ralt")), dir);
    }

    private static Vector<AltItem> alternative(ManagerProxyList list, RssAlt alt, Path dir)
    {
        String name = alt.getName();
        ModelAlt modelAlt = (ModelAlt) list.newManager(ModelAlt.class.getName());
        // The ModelAlt points at the reservoir alternative by that alternative's index, its class
        // name and the model "rss".
        modelAlt.setModelRef(new ModelReference(alt.getIndex(), RssAlt.class.getName(), "rss"));
        save(list, modelAlt, name, dir.resolve(name + ".malt"));
        // The single AltItem names model "rss", the alternative's name and the ModelAlt's index,
        // which is what a run's alternative list holds.
        return new Vector<>(List.of(new AltItem("rss", name, 0, modelAlt.getIndex())));
    }

    @Test
    void reportListsEachRunAndTrialWithItsAlternative(@TempDir Path dir)
    {
        ManagerProxyList list = new ManagerProxyList(null);
        RssSimRun run = (RssSimRun) list.newManager(RssSimRun.class.getName());
        run.setAltList(alternative(list, "Base", dir));
        save(list, run, "Run1", dir.resolve("Run1.srun"));
        RssSimTrialRun trial = (RssSimTrialRun) list.newManager(RssSimTrialRun.class.getName());
        // Only the run is handed to the report below, yet two rows are expected, so the trial is
        // reached through the parent set here.
        trial.setRunParent(run);
        trial.setAltList(alternative(list, "Wet", dir));
        save(list, trial, "Trial1", dir.resolve("Trial1.trun"));

        AlternativeReport report = new AlternativeReport(null, new Vector<>(List.of(run)));

        // Row 0 is the run, holding the very RssAlt object the run returns; row 1 is the trial,
        // holding its alternative named "Wet".
        assertEquals(2, report._altTable.getRowCount());
        assertEquals("Run", report._altTable.getValueAt(0, 0));
        assertSame(run.getRssAlt(), report._altTable.getValueAt(0, 1));
        assertEquals("Trial", report._altTable.getValueAt(1, 0));
        assertEquals("Wet", ((RssAlt) report._altTable.getValueAt(1, 1)).getName());
    }

    /**
     * A simulation of two alternatives of one network, each copied into it as the simulation mode
     * copies its runs: each run has a network copy of its own, so the report's networks differ.
     */
    @Test
    void runsOfOneSimulationHaveNetworksOfTheirOwn(@TempDir Path dir) throws Exception
    {
        Identifier wid = new Identifier(dir.resolve("Test.wksp").toString());
        wid.setName("Test");
        // RmiAppImpl(0) makes a workspace named "Test" in the temp dir; the test casts its "rss"
        // child workspace and takes that workspace's "rss" manager list.
        ManagerProxyList list = ((RssRmiWorkspaceImpl) new RmiAppImpl(0).newWorkspace("user", wid, null, null)
                .getChildWorkspace("rss")).getManagerProxyList("rss");
        list.setModel("rss"); // as the client's workspace takes the list
        Path rss = dir.resolve("rss");
        Manager net = save(list, list.newManager(RssSystem.class.getName()), "Net1", rss.resolve("networks/Net1/Net1.rsys"));
        SimulationPeriod sim = (SimulationPeriod) save(list, list.newManager(SimulationPeriod.class.getName()), "Sim1",
                rss.resolve("Sim1/Sim1.simperiod"));
        // Runs and their model alternatives are made through the simulation's own list, not the
        // workspace list, so they are saved with the simulation.
        ManagerProxyList simList = sim.getManagerProxyList("rss");
        Vector<RssSimRun> runs = new Vector<>();
        for (String name : List.of("Alt1", "Alt2"))
        {
            RssAlt alt = (RssAlt) list.newManager(RssAlt.class.getName());
            // The alternative refers to the network both as an object and by path, and to a data
            // set saved as name.fits by path.
            alt.setSystem((RssSystem) net);
            alt.setSystemPath(net.getIdentifier().getPath());
            alt.setDataSetPath(save(list, list.newManager(TSDataSet.class.getName()), name, rss.resolve(name + ".fits"))
                    .getIdentifier().getPath());
            save(list, alt, name, rss.resolve(name + ".ralt"));
            // Copies the saved alternative into Sim1/rss for the simulation; a null copy fails
            // with the alternative's name in the message.
            RssAlt copy = (RssAlt) alt.saveManagerAs(rss.resolve("Sim1/rss").toString(), "Sim1", sim);
            assertNotNull(copy, "the simulation's copy of " + name);
            RssSimRun run = (RssSimRun) simList.newManager(RssSimRun.class.getName());
            // The run's ModelAlt wraps the copy, not the original, and is saved in the
            // simulation's folder.
            run.setAltList(alternative(simList, copy, rss.resolve("Sim1/rss")));
            runs.add((RssSimRun) save(simList, run, name, rss.resolve("Sim1/rss/" + name + ".simrun")));
        }

        AlternativeReport report = new AlternativeReport(null, new Vector<>(runs));

        assertNotNull(report._altTable.getValueAt(0, 2));
        assertNotNull(report._altTable.getValueAt(1, 2));
        // Both runs' third columns must be filled and must not be the same object.
        assertNotSame(report._altTable.getValueAt(0, 2), report._altTable.getValueAt(1, 2));
    }
}
