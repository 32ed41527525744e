package hec.wqengineimpl.geometry;

import hec.wqenginecore.geometry.SubDomain;

import java.util.function.Predicate;

/**
 * This predicate class provides for testing SubDomain element id values.
 *
 */
public class SubDomainElementIdFilter implements Predicate<SubDomain>
{

    private final int _elementId;

    public SubDomainElementIdFilter(int elementId)
    {
        _elementId = elementId;
    }
    
    @Override
    public boolean test(SubDomain subDomain)
    {
        // Compares element ids, not subdomain ids. A null subDomain throws NullPointerException.
        return _elementId == subDomain.getElementId();
    }

}
