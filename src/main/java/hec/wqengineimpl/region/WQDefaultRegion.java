package hec.wqengineimpl.region;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqenginecore.jackson.TypeResolver;

import java.util.Collection;
import java.util.LinkedHashSet;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQDefaultRegion extends WQRegion {

    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {
        public Resolver() {
            super(WQDefaultRegion.class);
        }
    }

    @JsonCreator
    public WQDefaultRegion(@JsonProperty("parent") WQRegionSet parent) {
        // Id 0 equals WQRegionSet.DEFAULT_ID, which is how the set recognises the default region.
        super(0, parent, "Default Region", null);
    }

    /**
     * Name, description and id are not written; the constructor restores the fixed values on read.
     */
    @JsonIgnore
    @Override
    public String getName() {
        return super.getName();
    }

    @JsonIgnore
    @Override
    public String getDescription() {
        return super.getDescription();
    }

    @Override
    @JsonIgnore
    public int getId() {
        return super.getId();
    }

    @Override
    public void setName(String name) {
        throw new UnsupportedOperationException("Cannot edit the name of the default region");
    }

    @Override
    public void setDescription(String desc) {
        throw new UnsupportedOperationException("Cannot edit the description of the default region");
    }

    @Override
    public void add(SubDomainRef domain) {
        // Don't remove if they JUST try to move the next default region.
        if (!_subDomains.contains(domain)) {
            // The parent strips the domain from every region, this one included; the add below
            // runs last, so the domain ends up only here.
            _parent.remove(domain);
        }
        _subDomains.add(domain);
    }

    @Override
    public void remove(SubDomainRef domain) {
        // For default region, just get rid of it.
        // It'll end up in the default region by default, no need
        // to do anything here.
        _subDomains.remove(domain);
    }

    /**
     * Unlike WQRegion.removeAll, nothing is handed on, so this never calls back into the default
     * region's addAll.
     */
    @Override
    public void removeAll(Collection<? extends SubDomainRef> c){
        _subDomains.removeAll(c);
    }
    @Override
    public void addAll(Collection<? extends SubDomainRef> c){
        // The default override adds indiscriminately.
        // However, only add ones that aren't present.
        // otherwise this will cause matches to get dropped.
        LinkedHashSet<? extends SubDomainRef> notPresent = new LinkedHashSet(c);
        // For c = {a, b} with a already here, only b is taken from the other regions and added.
        notPresent.removeAll(_subDomains);
        if (!notPresent.isEmpty()) {
            _parent.removeAll(notPresent);
            _subDomains.addAll(notPresent);
        }

    }
}
