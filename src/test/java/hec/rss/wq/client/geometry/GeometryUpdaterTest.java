/*
 * Runs GeometryUpdater on geometries built in memory. In one, the network has no reservoir, so a
 * pool's reservoir is missing, yet the update must still finish. In the other, a local-inflow
 * boundary is named after a junction that is then renamed, and the boundary must take the new
 * name.
 */
package hec.rss.wq.client.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.map.WorldPt;
import hec.rss.model.JunctionElement;
import hec.rss.model.RssModelVariableConstants;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.model.WqGeometry;
import hec.wqenginecore.geometry.BoundaryType;
import hec.wqengineimpl.geometry.WQGeoSubDomain;
import hec.wqengineimpl.geometry.WQGeoSubDomainBoundary;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.List;

import org.junit.jupiter.api.Test;

class GeometryUpdaterTest {

    /**
     * The reservoir a pool was imported from is gone from the network: the update skips the pool
     * and goes on.
     */
    @Test
    void poolOfADeletedReservoirIsSkipped() throws Exception {
        WqGeometry geometry = new WqGeometry();
        RssWQGeometry rssGeometry = geometry.getRssWqGeometry();
        WQGeoSubDomain pool = new WQGeoSubDomain(1, "Lake", rssGeometry, 11);
        pool.discretizeReservoir(10, 30);
        rssGeometry.setSubDomainList(List.of(pool));
        rssGeometry.getGeometryExtent().add(pool.getRef());

        // A new RssSystem holds no reservoir, so the pool's source can't be found; runUpdates must
        // still return true.
        GeometryUpdater updater = new GeometryUpdater(geometry, new RssSystem(), null);
        assertTrue(new GeometryUpdateWorker(updater, null).runUpdates());
    }

    /** The junction of a local inflow was renamed to a name longer than the boundary's. */
    @Test
    void localInflowOfARenamedJunctionTakesItsNewName() throws Exception {
        WqGeometry geometry = new WqGeometry();
        RssWQGeometry rssGeometry = geometry.getRssWqGeometry();
        RssSystem system = new RssSystem();
        JunctionElement junction = system.newJunctionElement("J1");
        RssNode local = system.createNode(new WorldPt(0, 0));
        local.addTSRecordProxy(RssModelVariableConstants.VID_NODE_KNOWNFLOW);
        local.getTSRecordProxy(RssModelVariableConstants.VID_NODE_KNOWNFLOW).setName("Q");
        junction.addNode(local, 1);
        // The boundary's name is the junction's name, a dash and the flow record's name. Renaming
        // J1 to Junction One lengthens it from 6 characters, "J1 - Q", to 16, "Junction One - Q".
        WQGeoSubDomainBoundary inflow = new WQGeoSubDomainBoundary(rssGeometry, 1, "J1 - Q", -1, 1,
                junction.getIndex(), BoundaryType.LOCAL_INFLOW);
        rssGeometry.setSubDomainBoundaryList(List.of(inflow));
        junction.setName("Junction One");

        new GeometryUpdater(geometry, system, null).updateBoundaryNames();
        // the report of the renames is closed
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        assertEquals("Junction One - Q", inflow.getName());
    }
}
