/*
 * Applies the Remove from Region dialog. For each region in the panel's map, the subdomains in
 * list 1 are turned into refs and removed from that region, and the map is then repainted.
 */
package hec.rss.wq.client.geometry;

import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqengineimpl.region.WQRegion;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class RemoveFromRegionListener implements PropertyChangeListener {

    private RemoveElementsFromRegionPanel panel;
    private RssWQGeometry geometry;
    private GeometryMapGlyph glyph;

    RemoveFromRegionListener(GeometryMapGlyph glyph, RemoveElementsFromRegionPanel panel, RssWQGeometry geometry) {
        super();
        this.glyph = glyph;
        this.panel = panel;
        this.geometry = geometry;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        // Registered for ReturnStatus only; a value of 0 leaves every region unchanged.
        if (evt.getNewValue().equals(0)) {
            return;
        }

        Map<WQRegion, List<List<SubDomain>>> returnMap = panel.getData();

        for (Map.Entry<WQRegion, List<List<SubDomain>>> entry : returnMap.entrySet()) {

            WQRegion region = entry.getKey();

            List<List<SubDomain>> sds = entry.getValue();

            // List 0 holds the members staying in the region and is not used here.
            Stream<SubDomain> subDomStream = sds.get(1).stream();
            region.removeAll(
                subDomStream
                        .map(obj -> geometry.buildRef(obj))
                        .collect(Collectors.toList()));
        }

        // Reaches the map panel through the glyph's package-visible field.
        glyph._mapPanel.paintMap();

    }

}
