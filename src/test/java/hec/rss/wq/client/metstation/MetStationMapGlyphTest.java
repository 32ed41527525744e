/*
 * Tests the met-station map glyph in two ways: hit testing over a MetData set that holds an
 * ordinary station and a met station at the same point, and painting the Diamond icon twice. The
 * station helper adds each station to the data's station set before the glyph is built from that
 * data.
 */
package hec.rss.wq.client.metstation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import hec.map.LocalPt;
import hec.map.MapPanel;
import hec.map.WorldPt;
import hec.rss.wq.model.MetData;
import hec.wqengineimpl.metstation.WQMetStation;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class MetStationMapGlyphTest {

    /**
     * Every station this helper makes sits at world point (100, -100), so in the hit test only the
     * met flag tells the two stations apart.
     */
    private static WQMetStation station(MetData data, boolean met) {
        WQMetStation s = new WQMetStation();
        s.setGeometry(new GeometryFactory().createPoint(new Coordinate(100, -100)));
        s.setIsMetStation(met);
        // The station goes into the set the glyph reads, so stations must be added before the
        // glyph is constructed.
        data.getMetStationSet().getStations().add(s);
        return s;
    }

    /** A station that is not a met station has no icon and is passed over when hit testing. */
    @Test
    void hitTestPassesOverStationThatIsNoMetStation() {
        MetData data = new MetData();
        station(data, false);
        WQMetStation met = station(data, true);
        MetStationMapGlyph glyph = new MetStationMapGlyph(new MapPanel(), data);
        // The shared world point goes through the panel's own scale, so the local point lands on
        // both stations whatever scale the new MapPanel starts with.
        LocalPt at = glyph.getMapPanel().scale().wp2lp(new WorldPt(100, -100));
        // The ordinary station is first in the list, so a search that took the first station at
        // the point would return it, not the met station.
        assertSame(met, glyph.findStation(at));
    }

    /** Painting the diamond as an icon twice leaves its outline and the graphics' origin as they were. */
    @Test
    void diamondIconPaintsAgainWithoutGrowing() {
        AbstractMetStationSetGlyph.Diamond diamond = new AbstractMetStationSetGlyph.Diamond(16, 16);
        Graphics2D g = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB).createGraphics();
        // The component is null and both paints use the same offset (5, 5), so anything that built
        // up across calls would show in the checks below.
        diamond.paintIcon(null, g, 5, 5);
        diamond.paintIcon(null, g, 5, 5);
        int segments = 0;
        // A null transform walks the raw outline, counting each segment, including any close
        // segment.
        for (PathIterator it = diamond.getPathIterator(null); !it.isDone(); it.next()) {
            segments++;
        }
        // Five segments is the count for one outline; points added again by the second paint would
        // raise it.
        assertEquals(5, segments);
        // An identity transform shows that painting at (5, 5) put back any translation it applied
        // to the graphics.
        assertEquals(new AffineTransform(), g.getTransform());
    }
}
