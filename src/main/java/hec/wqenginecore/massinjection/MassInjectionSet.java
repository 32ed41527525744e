package hec.wqenginecore.massinjection;

import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.WQConsistencyCheck;
import hec.wqenginecore.geometry.Geometry;

import java.util.List;

/**
 * A named selection of mass injection sites with the data of each. Sites themselves are kept
 * elsewhere; the set refers to them by id.
 */
public interface MassInjectionSet {
    String getName();

    String getDescription();

    /**
     * Adds the site with new, empty data; false when the set already has it.
     */
    boolean addMassInjectionSite(MassInjectionSite site);

    boolean hasMassInjectionSite(int siteId);

    /**
     * The sites of allSites that are in this set, in the order given.
     */
    <T extends MassInjectionSite> List<T> getMassInjectionSiteList(List<?> allSites);

    MassInjectionSiteData getMassInjectionSiteData(MassInjectionSite site);

    WQConsistencyCheck checkConsistency(List<MassInjectionSite> sites, Geometry geo, ConstituentSet constituentSet);
}
