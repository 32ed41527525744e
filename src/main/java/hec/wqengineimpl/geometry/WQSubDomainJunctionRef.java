/*
 * Stores a serializable reference to a subdomain junction (id, owning geometry id, name and an
 * untyped junction id) and finds the matching junction in a Geometry. Jackson reads and writes it
 * by type name through TypeResolver, and the nested Resolver registers the class for that lookup.
 * Unlike boundary and subdomain references, it applies no type filter. In the original geometry,
 * resolution is an exact id match; elsewhere, id-or-name candidates are ranked by a weighted
 * similarity score. Equality uses only id and name.
 */
package hec.wqengineimpl.geometry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomainJunction;
import hec.wqenginecore.geometry.SubDomainJunctionRef;
import hec.wqenginecore.jackson.TypeResolver;

import java.util.Comparator;
import java.util.Objects;
import java.util.stream.Stream;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(hec.wqenginecore.jackson.TypeResolver.class)
public class WQSubDomainJunctionRef implements SubDomainJunctionRef
{

    /**
     * Service registration lets TypeResolver map the serialized type name back to this class.
     */
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration
    {
        public Resolver()
        {
            super(WQSubDomainJunctionRef.class);
        }
    }

    private int _id;
    private int _geometryId;
    private String _name;
    /**
     * Declared as Object, so it is compared with Objects.equals and its concrete type is whatever
     * Jackson or the source junction supplied.
     */
    Object _jnctId;

    @JsonCreator
    public WQSubDomainJunctionRef(@JsonProperty("id")int id, @JsonProperty("geometryId")int geometryId,
                                  @JsonProperty("name")String name,
                                  @JsonProperty("jnctId")Object jnctId
    )
    {
        _id=id;
        _geometryId=geometryId;
        _name=name;
        _jnctId=jnctId;
    }
    public WQSubDomainJunctionRef(WQSubDomainJunctionRef b)
    {
        _id=b.getId();
        _geometryId=b.getGeometryId();
        _name=b.getName();
        _jnctId=b.getJnctId();
    }

    /**
     * geoId records which geometry b was taken from; getJunction relies on it to choose the exact
     * id path.
     */
    public WQSubDomainJunctionRef(int geoId, SubDomainJunction b)
    {
        _geometryId=geoId;
        _id=b.getId();
        _name=b.getName();
        _jnctId=b.getJnctId();
    }

    public int getGeometryId(){return _geometryId;}
    public int getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public Object getJnctId() {
        return _jnctId;
    }

    /**
     * Excluded from JSON. Scoring d2 against d1 sorts candidates from highest to lowest
     * similarity.
     */
    @JsonIgnore
    public Comparator<? super SubDomainJunction> getJunctionComparator()
    {
        return (d1,d2)->getSimilarity(d2).compareTo(getSimilarity(d1));
    }
    /**
     * Example: a junction with equal name and jnctId but a different id scores 28, so it loses to
     * any junction with the same id (at least 50).
     */
    protected Long getSimilarity(SubDomainJunction junction)
    {
        Long retval=0L;

        // weighted score: id outranks name, name outranks junction id
        if(Objects.equals(getId(),junction.getId()))retval+=50L;
        if(Objects.equals(getName(),junction.getName()))retval+=20L;
        // Uses Objects.equals, so two null junction ids count as a match and add 8.
        if(Objects.equals(getJnctId(),junction.getJnctId()))retval+=8L;
        return retval;


    }
    @Override
    public SubDomainJunction getJunction(Geometry geometry)
    {
        SubDomainJunction retval=null;
        // Holds junctions despite its name, and it is consumed once by whichever branch runs.
        Stream<SubDomainJunction> boundaryStream=geometry.getJunctionsList().stream();

        if(geometry.getId()==getGeometryId())
        {
            // Same geometry: the first junction with the stored id wins, or null if none has it.
            retval=boundaryStream.filter((b->
            {
                return Objects.equals(getId(),b.getId());
            })).findFirst().orElse(null);
        }
        else {
            // Other geometry: only junctions matching by id or name are candidates. Ties keep
            // their list order because the sort is stable, and no candidates gives null.
            retval = boundaryStream.filter((b -> {
                return Objects.equals(getId(), b.getId()) ||
                        Objects.equals(getName(), b.getName());

            })).sorted(getJunctionComparator()).findFirst().orElse(null);
        }

        return retval;
    }

    /**
     * Geometry id and junction id are not compared, and hashCode hashes the same id and name so
     * equal objects hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WQSubDomainJunctionRef that = (WQSubDomainJunctionRef) o;
        return _id == that._id &&
                Objects.equals(_name, that._name)
                ;
    }

    @Override
    public int hashCode() {
        return Objects.hash(_id, _name);
    }
}
