/*
 * Applies the Add to Region dialog's result once it reports a ReturnStatus. It turns the panel's
 * selected subdomains into refs, strips them from every region except the default one, and adds
 * them to the region the panel has selected.
 */
package hec.rss.wq.client.geometry;

import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.wqenginecore.Extent;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqengineimpl.geometry.WQSubDomainRef;
import hec.wqengineimpl.region.WQRegion;
import hec.wqengineimpl.region.WQRegionSet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class AddToRegionListener implements PropertyChangeListener {

    private AddElementToRegionPanel panel;
    private List subDomains;
    private RssWQGeometry rssWqGeometry;
    private WQRegionSet regionSet;

    AddToRegionListener(AddElementToRegionPanel panel, List<SubDomain> subDomains, RssWQGeometry rssWqGeometry, WQRegionSet regionSet) {
        super();
        this.panel = panel;
        this.subDomains = subDomains;
        this.rssWqGeometry = rssWqGeometry;
        this.regionSet = regionSet;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        // The glyph registers this listener for ReturnStatus only, and a value of 0 returns before
        // the region set is touched. The literal 0 is boxed as an Integer, so only an Integer 0
        // matches.
        if (evt.getNewValue().equals(0)) {
            return;
        }

        List<SubDomain> includedItems = panel.getSelectedSubDomains();

        WQRegion selectedRegion = panel.getSelectedRegion();
        Stream<SubDomain> subDomStream = includedItems.stream();
        // Moves the panel's selected items into the chosen region.
        // They are first removed from every non-default region.
        List<WQSubDomainRef> elementRefs =
        		subDomStream
                .map(obj -> rssWqGeometry.buildRef(obj))
                .collect(Collectors.toList());

        // collect the element refs together with the extent refs
        Set<WQSubDomainRef> boundaryRefs = new HashSet<WQSubDomainRef>();
        boundaryRefs.addAll(elementRefs);

        Extent extent = rssWqGeometry.getGeometryExtent();

        for (SubDomainRef subDomRef : extent.getElements()) {
            boundaryRefs.add((WQSubDomainRef) subDomRef);
        }

        // Removing before adding matters here. When the target region is one of these non-default
        // regions, adding first would let this removeAll take the refs straight back out. The
        // default region is skipped by identity, so its membership is left as it is.
        regionSet.getRegions().stream().filter(prpt -> prpt != regionSet.getDefaultRegion()).forEach(prpt -> prpt.removeAll(elementRefs));

        selectedRegion.addAll(elementRefs);

    }

}
