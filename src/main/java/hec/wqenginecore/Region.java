package hec.wqenginecore;

import hec.wqenginecore.geometry.RegionRef;
import hec.wqenginecore.geometry.SubDomainRef;

import java.util.Collection;

/**
 * A named group of subdomains; parameters can be set for each region.
 */
public interface Region {
    int getId();

    String getName();

    String getDescription();

    Collection<SubDomainRef> getElements();

    RegionRef buildRef();
}
