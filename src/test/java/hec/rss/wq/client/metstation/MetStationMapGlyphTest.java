package hec.rss.wq.client.metstation;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import hec.map.LocalPt;
import hec.map.MapPanel;
import hec.map.WorldPt;
import hec.rss.wq.model.MetData;
import hec.wqengineimpl.metstation.WQMetStation;

import org.junit.jupiter.api.Test;

class MetStationMapGlyphTest {

    private static WQMetStation station(MetData data, boolean met) {
        WQMetStation s = new WQMetStation();
        s.setGeometry(new GeometryFactory().createPoint(new Coordinate(100, -100)));
        s.setIsMetStation(met);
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
        LocalPt at = glyph.getMapPanel().scale().wp2lp(new WorldPt(100, -100));
        assertSame(met, glyph.findStation(at));
    }
}
