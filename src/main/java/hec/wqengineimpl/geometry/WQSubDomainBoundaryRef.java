/*
 * Stores a serializable reference to a subdomain boundary and resolves it back to a boundary
 * object in a given Geometry. The reference holds the boundary id, owning geometry id, name,
 * boundary type and junction id. Jackson writes the class with a name-based type id through
 * TypeResolver, and the nested Resolver registers the class so that id can be mapped back when
 * JSON is read. To resolve, it first keeps only boundaries of the same type. In the geometry the
 * reference came from, it matches by id alone; in any other geometry, it accepts id or name
 * matches and picks the highest similarity score.
 */
package hec.wqengineimpl.geometry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.geometry.BoundaryType;
import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqenginecore.geometry.SubDomainBoundaryRef;
import hec.wqenginecore.jackson.TypeResolver;

import java.util.Comparator;
import java.util.Objects;
import java.util.stream.Stream;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(hec.wqenginecore.jackson.TypeResolver.class)
public class WQSubDomainBoundaryRef implements SubDomainBoundaryRef
{

    /**
     * Published as a service provider so TypeResolver can discover this class when it reads the
     * type property in JSON.
     */
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration
    {
        public Resolver()
        {
            super(WQSubDomainBoundaryRef.class);
        }
    }

    private int _id;
    private int _geometryId;
    private String _name;
    BoundaryType _type;
    int _jnctId;

    /**
     * Jackson builds instances through this constructor, so every serialized property must match
     * one of these parameter names.
     */
    @JsonCreator
    public WQSubDomainBoundaryRef(@JsonProperty("id")int id, @JsonProperty("geometryId")int geometryId,
                                  @JsonProperty("name")String name, @JsonProperty("type")BoundaryType type,
                                  @JsonProperty("jnctId")int jnctId
    )
    {
        _id=id;
        _geometryId=geometryId;
        _name=name;
        _type=type;
        _jnctId=jnctId;
    }
    public WQSubDomainBoundaryRef(WQSubDomainBoundaryRef b)
    {
        _id=b.getId();
        _geometryId=b.getGeometryId();
        _name=b.getName();
        _type=b.getType();
        _jnctId=b.getJnctId();
    }

    /**
     * geoId should be the id of the geometry that b belongs to, because getBoundary only uses the
     * exact id lookup when that id matches the searched geometry.
     */
    public WQSubDomainBoundaryRef(int geoId, SubDomainBoundary b)
    {
        _geometryId=geoId;
        _id=b.getId();
        _name=b.getName();
        _type=b.getBoundaryType();
        _jnctId=b.getJnctId();
    }

    public int getGeometryId(){return _geometryId;}
    public int getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public BoundaryType getType() {
        return _type;
    }

    public int getJnctId() {
        return _jnctId;
    }

    /**
     * Kept out of JSON. The arguments are deliberately swapped (d2 scored before d1), so the sort
     * is descending and the best-scoring boundary comes first.
     */
    @JsonIgnore
    public Comparator<? super SubDomainBoundary> getBoundaryComparator()
    {
        return (d1,d2)->getSimilarity(d2).compareTo(getSimilarity(d1));
    }
    /**
     * The weights add up so that an id match alone (50) beats a name plus junction match
     * (20+8=28). A boundary matching all three scores 78, and one matching nothing scores 0.
     */
    protected Long getSimilarity(SubDomainBoundary boundary)
    {
        Long retval=0L;

        // weighted score: id outranks name, name outranks junction id
        if(Objects.equals(getId(),boundary.getId()))retval+=50L;
        if(Objects.equals(getName(),boundary.getName()))retval+=20L;
        if(Objects.equals(getJnctId(),boundary.getJnctId()))retval+=8L;
        return retval;


    }

    @Override
    public SubDomainBoundary getBoundary(Geometry geometry)
    {
        SubDomainBoundary retval=null;
        // The stream is built once and then consumed by exactly one branch below, so the type
        // filter applies in both cases.
        Stream<SubDomainBoundary> boundaryStream=geometry.getBoundariesList().stream().
                filter(b->
                {
                    return   Objects.equals(getType(),b.getBoundaryType());
                });
        if(geometry.getId()==getGeometryId())
        {
            // Returns the first same-type boundary with an equal id, or null if there is none;
            // name and junction id are not checked here.
            retval=boundaryStream.filter((b->
            {
                return Objects.equals(getId(),b.getId());
            })).findFirst().orElse(null);
        }
        else {
            // Only boundaries sharing the id or the name are ranked. For equal scores the stable
            // sort keeps list order, and an empty candidate set yields null.
            retval = boundaryStream.filter((b -> {
                return Objects.equals(getId(), b.getId()) ||
                        Objects.equals(getName(), b.getName());

            })).sorted(getBoundaryComparator()).findFirst().orElse(null);
        }

        return retval;
    }

    /**
     * Geometry id and junction id are ignored, so references to one boundary taken from different
     * geometries compare equal; hashCode uses the same three fields to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WQSubDomainBoundaryRef that = (WQSubDomainBoundaryRef) o;
        return _id == that._id &&
                Objects.equals(_name, that._name) &&
                _type == that._type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(_id, _name,  _type);
    }
}
