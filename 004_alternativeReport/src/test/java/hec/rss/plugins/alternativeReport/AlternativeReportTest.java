package hec.rss.plugins.alternativeReport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ModelAlt;
import hec.io.Identifier;
import hec.lang.ModelReference;
import hec.model.AltItem;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSimRun;
import hec.rss.model.RssSimTrialRun;

import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AlternativeReportTest
{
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
        RssAlt alt = (RssAlt) save(list, list.newManager(RssAlt.class.getName()), name, dir.resolve(name + ".ralt"));
        ModelAlt modelAlt = (ModelAlt) list.newManager(ModelAlt.class.getName());
        modelAlt.setModelRef(new ModelReference(alt.getIndex(), RssAlt.class.getName(), "rss"));
        save(list, modelAlt, name, dir.resolve(name + ".malt"));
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
        trial.setRunParent(run);
        trial.setAltList(alternative(list, "Wet", dir));
        save(list, trial, "Trial1", dir.resolve("Trial1.trun"));

        AlternativeReport report = new AlternativeReport(null, new Vector<>(List.of(run)));

        assertEquals(2, report._altTable.getRowCount());
        assertEquals("Run", report._altTable.getValueAt(0, 0));
        assertSame(run.getRssAlt(), report._altTable.getValueAt(0, 1));
        assertEquals("Trial", report._altTable.getValueAt(1, 0));
        assertEquals("Wet", ((RssAlt) report._altTable.getValueAt(1, 1)).getName());
    }
}
