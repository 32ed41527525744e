package hec.rss.wq.client.geometry;

import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.model.WqGeometry;
import hec.wqengineimpl.geometry.WQGeoSubDomain;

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

        GeometryUpdater updater = new GeometryUpdater(geometry, new RssSystem(), null);
        assertTrue(new GeometryUpdateWorker(updater, null).runUpdates());
    }
}
