package hec.wqenginecore;

import hec.wqenginecore.geometry.SubDomainRef;

import java.util.Collection;

/**
 * The subdomains of a geometry that take part in a compute.
 */
public interface Extent {
    Collection<SubDomainRef> getElements();

    boolean contains(SubDomainRef subDomainRef);

    void add(SubDomainRef subDomainRef);

    void remove(SubDomainRef subDomainRef);
}
