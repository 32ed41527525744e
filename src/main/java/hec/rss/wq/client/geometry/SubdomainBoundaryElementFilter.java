/*
 * Predicate over subdomain boundaries that accepts a boundary whose junction id equals the index
 * of any element in the given list.
 */
package hec.rss.wq.client.geometry;

import hec.rss.model.Element;
import hec.wqenginecore.geometry.SubDomainBoundary;

import java.util.List;
import java.util.function.Predicate;

class SubdomainBoundaryElementFilter implements Predicate {

    private List<Element> elements;

    public SubdomainBoundaryElementFilter(GeometryMapGlyph geometryMapGlyph, List<Element> elements) {

        this.elements = elements;
    }

    public boolean matchesBoundary(SubDomainBoundary boundary) {

        // An empty element list matches no boundary.
        long count = elements.stream().filter(element -> {

            boolean ret = false;

            if (boundary.getJnctId() == element.getIndex()) {

                ret = true;

            }

            return ret;
        }).count();

        if (count > 0) {
            return true;
        }

        return false;
    }

    @Override
    public boolean test(Object boundaryObj) {
        // The raw Predicate accepts any object, and anything but a SubDomainBoundary fails this
        // cast with a ClassCastException.
        SubDomainBoundary boundary = (SubDomainBoundary) boundaryObj;

        return matchesBoundary(boundary);

    }

}
