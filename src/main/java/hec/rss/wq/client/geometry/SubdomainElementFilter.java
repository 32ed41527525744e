/*
 * Predicate over subdomains that accepts one whose element id equals the index of any listed
 * element; replaceExtent also uses its negate() to pick the subdomains outside the selection.
 */
package hec.rss.wq.client.geometry;

import hec.rss.model.Element;
import hec.wqenginecore.geometry.SubDomain;

import java.util.List;
import java.util.function.Predicate;

class SubdomainElementFilter implements Predicate {

    private List<Element> elements;

    public SubdomainElementFilter(GeometryMapGlyph geometryMapGlyph, List<Element> elements) {

        this.elements = elements;
    }

    public boolean matchesSubDomain(SubDomain subDomain) {

        // An empty list matches nothing, so the negated filter then accepts every subdomain.
        long count = elements.stream().filter(element -> {

            boolean ret = false;

            if (subDomain.getElementId() == element.getIndex()) {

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
    public boolean test(Object subDomainObj) {
        SubDomain subDomain = (SubDomain) subDomainObj;

        return matchesSubDomain(subDomain);

    }

}
