/*
 * Represents a point where subdomains meet, holding its id, a junction id, a name, an in-extent
 * flag and the boundaries attached to it. Boundaries go in through addBoundary and come out of
 * getBoundaryList as a new list typed to the interface. Jackson annotations on that getter read
 * and write the elements as WQGeoSubDomainBoundary. The upstream and downstream element id lists
 * are created on first add and are kept out of JSON.
 */
package hec.wqengineimpl.geometry;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqenginecore.geometry.SubDomainJunction;
import hec.wqenginecore.geometry.SubDomainJunctionRef;
import hec.wqenginecore.jackson.TypeResolver;

import java.util.ArrayList;
import java.util.List;

import rma.services.annotations.ServiceProvider;

/**
 * WQGeoSubDomainJunction is a location where two or more subdomains meet.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQGeoSubDomainJunction implements SubDomainJunction
{
    /**
     * Service-provider registration that makes this class known to TypeResolver for the JSON type
     * name.
     */
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration
    {

        public Resolver()
        {
            super(WQGeoSubDomainJunction.class);
        }
    }

    private int _id;

    private int _jnctId;

    /**
     * junction name.
     */
    private String _name = null;

    private boolean _inExtent = true;

    /**
     * Stays null until the first addUpstreamElemId, so the getter returns null when none were
     * added.
     */
    @JsonIgnore
    private List<Integer> _upstreamElemIds = null;

    @JsonIgnore
    private List<Integer> _downstreamElemIds = null;

    /**
     * Keeps the order of addition and allows the same boundary to appear more than once.
     */
    protected List<WQGeoSubDomainBoundary> _boundaryList = new ArrayList<>();

    /**
     * Not written to JSON; getRef needs it set.
     */
    @JsonBackReference
    private WQGeometry _geometry;

    public WQGeoSubDomainJunction()
    {
    }

    public WQGeoSubDomainJunction(WQGeometry wqGeo, int id, String name, int jnctId)
    {
        _geometry = wqGeo;
        _id = id;
        _name = name;
        _jnctId = jnctId;
    }

    /**
     * Appends without checking for null or repeats.
     */
    public void addBoundary(WQGeoSubDomainBoundary b)
    {
        _boundaryList.add(b);
    }

    @Override
    @JsonDeserialize(contentAs = WQGeoSubDomainBoundary.class)
    @JsonSerialize(contentAs = WQGeoSubDomainBoundary.class)
    public List<SubDomainBoundary> getBoundaryList()
    {
        // A new list each call, so adding to or removing from the result leaves this junction's
        // list unchanged; the boundary objects themselves are shared.
        List<SubDomainBoundary> bList = new ArrayList<>();
        for (SubDomainBoundary sdb : _boundaryList)
        {
            bList.add(sdb);
        }
        return bList;
    }

    public Geometry getGeometry()
    {
        return _geometry;
    }

    public void setGeometry(WQGeometry wqGeo)
    {
        _geometry = wqGeo;
    }

    @Override
    public int getId()
    {
        return _id;
    }

    @Override
    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    @Override
    public void setInExtent(boolean inExtent)
    {
        _inExtent = inExtent;
    }

    @Override
    public boolean getInExtent()
    {
        return _inExtent;
    }

    @Override
    public int getJnctId()
    {
        return _jnctId;
    }

    public void setJnctId(int jnctId)
    {
        _jnctId = jnctId;
    }

    @JsonIgnore
    public SubDomainJunctionRef getRef()
    {
        return _geometry.buildRef(this);
    }

    /**
     * @return SubDomainJunction id for mass injection, which is this junction's id.
     */
    public int findJunctionForMassInjection()
    {
    	// Returns _id, not _jnctId.
    	return _id;
    }

    /**
     * Returns the list itself, or null if nothing was added.
     */
    @JsonIgnore
    public List<Integer> getUpstreamElemIds()
    {
        return _upstreamElemIds;
    }

    @JsonIgnore
    public void addUpstreamElemId(int upid)
    {
        // Creates the list on first use, so a junction with no upstream elements keeps a null
        // list.
        if (_upstreamElemIds == null)
        {
            _upstreamElemIds = new ArrayList<>();
        }
        _upstreamElemIds.add(Integer.valueOf(upid));
    }

    @JsonIgnore
    public List<Integer> getDownstreamElemIds()
    {
        return _downstreamElemIds;
    }

    @JsonIgnore
    public void addDownstreamElemId(int dnid)
    {
        // Same lazy creation as for the upstream list.
        if (_downstreamElemIds == null)
        {
            _downstreamElemIds = new ArrayList<>();
        }
        _downstreamElemIds.add(Integer.valueOf(dnid));
    }


}
