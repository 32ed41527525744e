/*
 * Keeps the data of each mass injection site in a map keyed by site id, whose insertion order is
 * the order of the set's sites. The sites themselves are held elsewhere, passed in as lists and
 * matched to their data by id. Sites enter through addMassInjectionSite, which tells listeners, or
 * without any event through setMassInjectionSiteList and getMassInjectionSiteData.
 * checkConsistency checks the sites against a geometry and a constituent set, and Jackson writes
 * and reads the set with its type name in a property.
 */
package hec.wqengineimpl.massInjection;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.WQConsistencyCheck;
import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqenginecore.massinjection.MassInjectionConstituentData;
import hec.wqenginecore.massinjection.MassInjectionSet;
import hec.wqenginecore.massinjection.MassInjectionSite;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rma.services.annotations.ServiceProvider;

/**
 * The sites of a mass injection set, by site id, each with its data. Adding a site fires a
 * "siteadded" property change whose new value is the site's id.
 */
@JsonPropertyOrder({"name", "description"})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQMassInjectionSet implements MassInjectionSet {
    // Registered as a service so that TypeResolver can map the type name written in the JSON back
    // to this class when reading.
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {
        public Resolver() {
            super(WQMassInjectionSet.class);
        }
    }

    private String _name = "";
    private String _description = "";
    // A LinkedHashMap keeps the order in which sites were put in, and setMassInjectionSiteList
    // sets that order to the order of its list.
    private Map<Integer, WQMassInjectionSiteData> _siteData = new LinkedHashMap<>();
    // Listeners exist only at run time and are kept out of the JSON.
    @JsonIgnore
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);

    @Override
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    @Override
    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public Map<Integer, WQMassInjectionSiteData> getSiteData() {
        return _siteData;
    }

    public void setSiteData(Map<Integer, WQMassInjectionSiteData> siteData) {
        // Copies into a new LinkedHashMap, so later changes to the caller's map don't reach the
        // set and the caller's iteration order is kept. A null map throws.
        _siteData = new LinkedHashMap<>(siteData);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public boolean addMassInjectionSite(MassInjectionSite site) {
        // A site already present keeps its data and fires no event. For a new site the old value
        // is null, and PropertyChangeSupport fires unless both values are equal and non-null, so
        // the event always goes out.
        if (_siteData.containsKey(site.getId())) {
            return false;
        }
        _siteData.put(site.getId(), new WQMassInjectionSiteData());
        _changeSupport.firePropertyChange("siteadded", null, site.getId());
        return true;
    }

    @Override
    public boolean hasMassInjectionSite(int siteId) {
        return _siteData.containsKey(siteId);
    }

    /**
     * Makes the given sites the set's sites, in their order. Sites already in the set keep their
     * data; the others start with new data.
     */
    public void setMassInjectionSiteList(List<? extends MassInjectionSite> sites) {
        // Builds a fresh map, so sites missing from the list lose their data. A site listed twice
        // keeps its first position, because putting an existing key again doesn't move it in a
        // LinkedHashMap. No siteadded event is fired.
        Map<Integer, WQMassInjectionSiteData> siteData = new LinkedHashMap<>();
        for (MassInjectionSite site : sites) {
            WQMassInjectionSiteData data = _siteData.get(site.getId());
            siteData.put(site.getId(), data != null ? data : new WQMassInjectionSiteData());
        }
        _siteData = siteData;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends MassInjectionSite> List<T> getMassInjectionSiteList(List<?> allSites) {
        // Keeps the order of allSites, not the set's order, and drops entries that are not sites.
        // The cast to T is unchecked, so the caller's element type must match.
        List<T> sites = new ArrayList<>();
        for (Object site : allSites) {
            if (site instanceof MassInjectionSite && _siteData.containsKey(((MassInjectionSite) site).getId())) {
                sites.add((T) site);
            }
        }
        return sites;
    }

    /**
     * The site of allSites with the id, or null.
     */
    public MassInjectionSite getMassInjectionSite(Integer id, List<? extends MassInjectionSite> allSites) {
        for (MassInjectionSite site : allSites) {
            // id is unboxed for the comparison, so a null id throws NullPointerException instead
            // of returning null.
            if (site.getId() == id) {
                return site;
            }
        }
        return null;
    }

    /**
     * Creates the data of a site the set does not have yet.
     */
    @Override
    public WQMassInjectionSiteData getMassInjectionSiteData(MassInjectionSite site) {
        // computeIfAbsent stores the new data. Afterwards hasMassInjectionSite reports the site,
        // but no siteadded event has been fired.
        return _siteData.computeIfAbsent(site.getId(), id -> new WQMassInjectionSiteData());
    }

    /**
     * Every site of the set that is among the given sites must lie in the geometry, and each of
     * its constituents that the constituent set holds must have a selected data source.
     */
    @Override
    public WQConsistencyCheck checkConsistency(List<MassInjectionSite> sites, Geometry geo, ConstituentSet constituentSet) {
        // Each problem becomes an error message on the one check returned. A missing geometry or
        // constituent set ends the check at once, because nothing else can be tested without them.
        WQConsistencyCheck consistencyCheck = new WQConsistencyCheck("Water Quality Mass Injection Set: " + getName());
        if (geo == null) {
            consistencyCheck.addErrorMessage("Missing dependent Water Quality Geometry");
            return consistencyCheck;
        }
        if (constituentSet == null) {
            consistencyCheck.addErrorMessage("Missing dependent Constituent Set");
            return consistencyCheck;
        }
        // Only sites that are both in the given list and in the set are checked, so the map lookup
        // below always finds data.
        for (MassInjectionSite site : getMassInjectionSiteList(sites)) {
            WQMassInjectionSiteData siteData = _siteData.get(site.getId());
            if (siteData.getSubDomain(geo) == null && siteData.getSubDomainJunction(geo) == null) {
                consistencyCheck.addErrorMessage("Mass Injection Site: " + site.getName() + " is not in the Water Quality Geometry");
            }
            for (int constituentId : siteData.getConstituentIds()) {
                Constituent constituent = constituentSet.getConstituent(constituentId);
                // Constituent ids that the constituent set doesn't hold are skipped, not reported.
                if (constituent == null) {
                    continue;
                }
                MassInjectionConstituentData data = siteData.getMassInjectionConstituentData(constituentId);
                if (data == null || data.getSelectedDataSource() == null) {
                    consistencyCheck.addErrorMessage("Mass Injection Site: " + site.getName()
                            + " has no data for constituent " + constituent.getDisplayName());
                }
            }
        }
        return consistencyCheck;
    }
}
