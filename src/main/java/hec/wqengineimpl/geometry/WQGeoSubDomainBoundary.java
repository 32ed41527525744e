/*
 * Holds one boundary between two subdomains of a geometry: the upstream and downstream subdomain
 * ids, with -2 where a side is absent, plus its junction id, a BoundaryType and per-boundary
 * values such as a saved flow. The object-taking constructors turn subdomains into ids through
 * getSubDomainId and, in one case, pick the type through determineType, then delegate to the
 * id-based constructor. The stored type then drives isLocal, isInflow and isOutflow. getRef
 * depends on the geometry back-reference, so it needs a geometry from a constructor or
 * setGeometry.
 */
package hec.wqengineimpl.geometry;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.geometry.BoundaryType;
import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqenginecore.geometry.SubDomainBoundaryRef;
import hec.wqenginecore.geometry.SubDomainType;
import hec.wqenginecore.jackson.TypeResolver;

import rma.services.annotations.ServiceProvider;

/**
 * WQGeoSubDomainBoundary is tied to a point in a geometry. It represents a boundary
 * segment between a pair of reservoir and/or river reach subdomains. These
 * boundaries represent data points used to impose boundary conditions upon the
 * model domain. In the case of local subdomains, this boundary can represent an
 * in or outflow (from/to ground) of the local subdomain. Upstream and
 * downstream contexts of reservoir/river boundaries are relative to the inflow
 * or outflow of the upstream and downstream subdomains.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQGeoSubDomainBoundary implements SubDomainBoundary
{
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration
    {

        public Resolver()
        {
            super(WQGeoSubDomainBoundary.class);
        }
    }

    private int _id;

    private int _jnctId;

    /**
     * Boundary name...
     */
    private String _name = null;

    /**
     * Upstream SubDomain id, or -2 for upstream boundary of domain
     */
    private int _upstreamSubDomainId = -2;

    /**
     * Downstream SubDomain id, or -2 for downstream boundary of domain
     */
    private int _downstreamSubDomainId = -2;

    private BoundaryType _type;

    /**
     * Stays 0.0 until setSavedFlow is called; nothing in this class derives it.
     */
    private double _savedFlow = 0.0;

    private double _distToResDam = 0.0;

    private boolean _inExtent = true;

    /**
     * SubDomain Junction Id that diversions on this boundary go to. If no
     * diversions, then this will be -1.
     */
    private int _dsDiversionJnctId = -1;

    /**
     * As a Jackson back-reference this is not written to JSON, and on read it is only restored
     * when an owner holds the matching managed reference; getRef needs it non-null.
     */
    @JsonBackReference
    private WQGeometry _geometry;

    /**
     * No-argument constructor so Jackson can create an instance and then fill the fields directly.
     */
    public WQGeoSubDomainBoundary()
    {
    }

    /**
     * Example: null upstream, a REACH_1D downstream with id 7, and isUpstreamNetworkBoundary true
     * give upstream id -2, downstream id 7 and type RIVER_INFLOW.
     */
    public WQGeoSubDomainBoundary(WQGeometry wqGeo, int id, String name,
            WQGeoSubDomain upstreamWQSd, WQGeoSubDomain downstreamWQSd,
            boolean isUpstreamNetworkBoundary, int jnctId)
    {
        this(wqGeo, id, name, getSubDomainId(upstreamWQSd), getSubDomainId(downstreamWQSd), jnctId,
                determineType(upstreamWQSd, downstreamWQSd, isUpstreamNetworkBoundary));
    }

    /**
     * Same id conversion as above, but the caller supplies the type instead of having it derived.
     */
    public WQGeoSubDomainBoundary(WQGeometry wqGeo, int id, String name,
            WQGeoSubDomain upstreamWQSd, WQGeoSubDomain downstreamWQSd, int jnctId,
            BoundaryType bType)
    {
        this(wqGeo, id, name, getSubDomainId(upstreamWQSd), getSubDomainId(downstreamWQSd), jnctId, bType);
    }

    /**
     * Every other constructor ends here; values are stored as given, with no check that the ids or
     * type agree.
     */
    public WQGeoSubDomainBoundary(WQGeometry wqGeo, int id, String name,
            int upstreamWQSdId, int downstreamWQSdId, int jnctId, BoundaryType bType)
    {
        _geometry = wqGeo;
        _id = id;
        _jnctId = jnctId;
        _type = bType;
        _name = name;

        _upstreamSubDomainId = upstreamWQSdId;
        _downstreamSubDomainId = downstreamWQSdId;
    }

    public Geometry getGeometry()
    {
        return _geometry;
    }

    public void setGeometry(WQGeometry wqGeo)
    {
        _geometry = wqGeo;
    }

    /**
     * Maps a missing subdomain to -2, the same value the id fields default to for a domain edge.
     */
    static public int getSubDomainId(WQGeoSubDomain sd)
    {
        int retval = -2;
        if (sd != null)
        {
            retval = sd.getId();
        }
        return retval;
    }

    /**
     * Tests the missing-upstream case first, then missing-downstream, then four pairings of
     * REACH_1D and RESERVOIR_1DV; any other pairing of types returns null. Example: an upstream
     * RESERVOIR_1DV and a downstream REACH_1D give RESERVOIR_2_RIVER.
     */
    static public BoundaryType determineType(WQGeoSubDomain upstreamWQSd,
            WQGeoSubDomain downstreamWQSd, boolean isUpstreamNetworkBoundary)
    {
        BoundaryType type = null;
        if (upstreamWQSd == null)
        {
            // Any downstream type other than REACH_1D, not only RESERVOIR_1DV, is treated as a
            // reservoir inflow.
            if (downstreamWQSd.getType() == SubDomainType.REACH_1D)
            {
                if (isUpstreamNetworkBoundary)
                {
                    type = BoundaryType.RIVER_INFLOW;
                } else
                {
                    type = BoundaryType.RIVER_INFLOW_IN_NETWORK;
                }
            } else if (isUpstreamNetworkBoundary)
            {
                type = BoundaryType.RESERVOIR_INFLOW;
            } else
            {
                type = BoundaryType.RESERVOIR_INFLOW_IN_NETWORK;
            }
        } else if (downstreamWQSd == null)
        {
            // As above, any upstream type other than REACH_1D yields RESERVOIR_OUTFLOW.
            if (upstreamWQSd.getType() == SubDomainType.REACH_1D)
            {
                type = BoundaryType.RIVER_OUTFLOW;
            } else
            {
                type = BoundaryType.RESERVOIR_OUTFLOW;
            }
        } else if (upstreamWQSd.getType() == SubDomainType.REACH_1D
                && downstreamWQSd.getType() == SubDomainType.REACH_1D)
        {
            type = BoundaryType.RIVER_2_RIVER;
        } else if (upstreamWQSd.getType() == SubDomainType.RESERVOIR_1DV
                && downstreamWQSd.getType() == SubDomainType.REACH_1D)
        {
            type = BoundaryType.RESERVOIR_2_RIVER;
        } else if (upstreamWQSd.getType() == SubDomainType.REACH_1D
                && downstreamWQSd.getType() == SubDomainType.RESERVOIR_1DV)
        {
            type = BoundaryType.RIVER_2_RESERVOIR;
        } else if (upstreamWQSd.getType() == SubDomainType.RESERVOIR_1DV
                && downstreamWQSd.getType() == SubDomainType.RESERVOIR_1DV)
        {
            type = BoundaryType.RESERVOIR_2_RESERVOIR;
        }

        return type;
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

    public void setInExtent(boolean inExtent)
    {
        _inExtent = inExtent;
    }

    @Override
    public boolean getInExtent()
    {
        return _inExtent;
    }

    public void setJnctId(int jnctId)
    {
        _jnctId = jnctId;
    }

    public void setBoundaryType(BoundaryType type)
    {
        _type = type;
    }

    public void setSavedFlow(double flow)
    {
        _savedFlow = flow;
    }

    @Override
    public int getId()
    {
        return _id;
    }

    @Override
    public int getUpstreamSubDomainId()
    {
        return _upstreamSubDomainId;
    }

    @Override
    public int getDownstreamSubDomainId()
    {
        return _downstreamSubDomainId;
    }

    /**
     * Needs a non-null type, which the no-argument constructor does not supply.
     */
    @JsonIgnore
    public int getBoundaryTypeId()
    {
        return _type.id();
    }

    @JsonIgnore
    @Override
    public BoundaryType getBoundaryType()
    {
        return _type;
    }

    @Override
    public int getJnctId()
    {
        return _jnctId;
    }

    /**
     * If there are diversions on this boundary, then they are put into this
     * subdomain junction.
     *
     * @return a local subdomain junction id, or -1
     */
    public int getDsDiversionJnctId()
    {
        return _dsDiversionJnctId;
    }

    public void setDsDiversionJnctId(int jnctId)
    {
        _dsDiversionJnctId = jnctId;
    }

    /**
     *
     * @return the saved flow
     */
    public double getSavedFlow()
    {
        return _savedFlow;
    }

    @JsonIgnore
    @Override
    public boolean isLocal()
    {
        // Only LOCAL_INFLOW and LOCAL_DIVERSION count as local; LOCAL_DIVERSION also counts as an
        // outflow.
        if (_type == BoundaryType.LOCAL_INFLOW || _type == BoundaryType.LOCAL_DIVERSION)
        {
            return true;
        }
        return false;
    }

    @JsonIgnore
    @Override
    public boolean isInflow()
    {
        // Only the in-network inflow types and LOCAL_INFLOW return true here; RIVER_INFLOW and
        // RESERVOIR_INFLOW, the domain's upstream edges, return false.
        if (_type == BoundaryType.RESERVOIR_INFLOW_IN_NETWORK
                || _type == BoundaryType.RIVER_INFLOW_IN_NETWORK
                || _type == BoundaryType.LOCAL_INFLOW)
        {
            return true;
        }
        return false;
    }

    /**
     * Type-based inflows return true and outflow types false; every other type falls to comparing
     * the downstream id. Example: a RIVER_INFLOW boundary with downstream id 7 returns true for
     * subdomain 7 and false for subdomain 3.
     */
    public boolean isInflow(SubDomain subdom)
    {
        if (isInflow())
        {
            return true;
        }
        if (isOutflow())
        {
            return false;
        }
        if (_downstreamSubDomainId == subdom.getId())
        {
            return true;
        }
        return false;
    }

    @JsonIgnore
    public void setDistToResDam(double distToResDam)
    {
        _distToResDam = distToResDam;
    }

    @JsonIgnore
    public double getDistToResDam()
    {
        return _distToResDam;
    }

    @JsonIgnore
    public boolean isOutflow()
    {
        // LOCAL_DIVERSION is counted as an outflow along with the two domain outflow types.
        if (_type == BoundaryType.RIVER_OUTFLOW)
        {
            return true;
        }
        if (_type == BoundaryType.RESERVOIR_OUTFLOW)
        {
            return true;
        }
        if (_type == BoundaryType.LOCAL_DIVERSION)
        {
            return true;
        }
        return false;
    }

    @JsonIgnore
    @Override
    public String toString()
    {
        // Returns the name, which is null when none was set.
        return getName();
    }

    @Override
    @JsonIgnore
    public SubDomainBoundaryRef getRef()
    {
        // The geometry builds the reference for this boundary.
        return _geometry.buildRef(this);
    }
}
