/*
 * Names a region by the id of the geometry it came from plus the region's id and name, and
 * resolves back to a Region in a region set. Equality and hashing use all three values. getRegion
 * only resolves against a WQRegionSet. When the set's geometry id matches, it looks up by id;
 * otherwise it uses a unique name match and falls back to id among regions with that name.
 */
package hec.wqengineimpl.geometry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.Region;
import hec.wqenginecore.RegionSet;
import hec.wqenginecore.geometry.RegionRef;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqengineimpl.region.WQRegionSet;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import rma.services.annotations.ServiceProvider;

/**
 * a reference to a region in a region set
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQRegionRef implements RegionRef
{
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration
    {
        public Resolver()
        {
            super(WQRegionRef.class);
        }
    }
    private final int _id;

    private final int _geometryId;

    private final String _name;

    /**
     * Jackson builds instances through this constructor, mapping the geometryId, id and name
     * properties.
     */
    @JsonCreator
    public WQRegionRef(@JsonProperty("geometryId") int geometryId, @JsonProperty("id") int id,
            @JsonProperty("name") String name)
    {
        _geometryId = geometryId;
        _id = id;
        _name = name;
    }

    /**
     * Copies the region's id and name at construction; later changes to the region are not
     * reflected.
     */
    public WQRegionRef(int geoId, Region r)
    {
        _geometryId = geoId;
        _id = r.getId();
        _name = r.getName();
    }

    public int getId()
    {
        return _id;
    }

    public int getGeometryId()
    {
        return _geometryId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        WQRegionRef that = (WQRegionRef) o;
        return _id == that._id && _geometryId == that._geometryId
                && Objects.equals(_name, that._name);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(_id, _geometryId, _name);
    }

    public String getName()
    {
        return _name;
    }

    @Override
    public Region getRegion(RegionSet set)
    {
        // Any other RegionSet implementation yields null.
        Region retval = null;
        if (set instanceof WQRegionSet)
        {
            WQRegionSet wqSet = (WQRegionSet) set;
            int origGeoId = wqSet.getGeometryId();
            if (getGeometryId() == origGeoId)
            {
                // same geometry same regions
                retval = set.getRegion(getId());
            }
            else
            {
                // look for match based on name if unique, otherwise match id
                List<? extends Region> namesMatch = set.getRegions().stream()
                        .filter(r -> Objects.equals(r.getName(), getName()))
                        .collect(Collectors.toList());
                // Example: a ref named North with id 4, against a set from another geometry. One
                // region named North with id 9 is returned despite the id. Two named North, with
                // ids 4 and 9, give the one with id 4. None named North gives null, even if some
                // region has id 4.
                if (namesMatch.size() == 1)
                {
                    retval = namesMatch.get(0);
                }
                else
                {
                    retval = namesMatch.stream()
                            .filter(r -> r.getId() == getId()).findFirst().orElse(null);
                }
            }
        }
        return retval;
    }
}
