/*
 * Stores a serializable reference to a subdomain (id, name, type and owning geometry id) and
 * resolves it to a SubDomain of a given Geometry. Jackson handles it by type name via
 * TypeResolver, registered through the nested Resolver. Both resolution paths require an equal
 * subdomain type. Against the geometry the reference was made from, it also requires an equal id.
 * Against any other geometry, it gathers id-or-name matches and returns the one with the highest
 * similarity score. Equality covers id, name and type but not geometry id.
 */
package hec.wqengineimpl.geometry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqenginecore.geometry.SubDomainType;
import hec.wqenginecore.jackson.TypeResolver;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(hec.wqenginecore.jackson.TypeResolver.class)
public class WQSubDomainRef implements SubDomainRef {

    /**
     * Registration that lets TypeResolver recognise WQSubDomainRef by its serialized type name.
     */
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {
        public Resolver() {
            super(WQSubDomainRef.class);
        }
    }

    private int _id;
    private String _name;
    SubDomainType _type;
    private int _geometryId;

    /**
     * Used by Jackson for deserialization, and its parameter names must line up with the JSON
     * properties.
     */
    @JsonCreator
    public WQSubDomainRef(@JsonProperty("id") int id, @JsonProperty("geometryId") int geoId, @JsonProperty("name") String name, @JsonProperty("type") SubDomainType type) {
        _id = id;
        _geometryId = geoId;
        _name = name;
        _type = type;
    }

    /**
     * geoId must identify the geometry that contains b, otherwise getSubDomain falls back to fuzzy
     * matching even in that geometry.
     */
    public WQSubDomainRef(int geoId, SubDomain b) {
        _geometryId = geoId;
        _id = b.getId();
        _name = b.getName();
        _type = b.getType();
    }

    public WQSubDomainRef(WQSubDomainRef b) {
        _id = b.getId();
        _name = b.getName();
        _type = b.getType();
        _geometryId = b.getGeometryId();
    }

    public int getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public SubDomainType getType() {
        return _type;
    }

    public int getGeometryId() {
        return _geometryId;
    }

    /**
     * Kept out of JSON. The reversed comparison puts the highest score first, so the first element
     * after sorting is the best match.
     */
    @JsonIgnore
    public Comparator<SubDomain> getSubDomainComparator() {
        return (d1, d2) -> getSimilarity(d2).compareTo(getSimilarity(d1));
    }

    /**
     * Only two criteria count here: id scores 50 and name scores 20. An id-only match (50)
     * therefore beats a name-only match (20), and a full match scores 70.
     */
    protected Long getSimilarity(SubDomain domain) {
        Long retval = 0L;

        // weighted score: id match outranks name match
        if (Objects.equals(getId(), domain.getId())) retval += 50L;
        if (Objects.equals(getName(), domain.getName())) retval += 20L;
        return retval;


    }

    @Override
    public SubDomain getSubDomain(Geometry geometry) {
        SubDomain retval = null;
        int geometryId = geometry.getId();

        // In the same geometry, ids are trusted, so a subdomain needs both the stored id and type;
        // the name is not checked.
        if (geometryId == getGeometryId()) {
            retval = geometry.getSubDomainList().stream()
                .filter(b -> {
                    return Objects.equals(getId(), b.getId()) && Objects.equals(getType(), b.getType()
                    );
                }).findFirst().orElse(null);
        } else {
            // In another geometry, the type must match first, and then an equal id or an equal
            // name qualifies a candidate.
            List<SubDomain> nameOrIdMatches = geometry.getSubDomainList().stream()
                .filter(b -> Objects.equals(getType(), b.getType()))
                .filter(b -> {
                    return Objects.equals(getId(), b.getId()) ||
                        Objects.equals(getName(), b.getName()
                        );

                }).collect(Collectors.toList());
            // An empty candidate list leaves the result null.
            if (nameOrIdMatches != null && !nameOrIdMatches.isEmpty()) {
                // The stable sort keeps list order among candidates with equal scores, so the
                // earliest one in the geometry's list wins a tie.
                retval = nameOrIdMatches.stream().sorted(getSubDomainComparator()).findFirst().orElse(null
                );
            }
        }

        return retval;
    }

    /**
     * Geometry id is excluded, so references to the same subdomain from different geometries are
     * equal; hashCode mirrors these three fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WQSubDomainRef that = (WQSubDomainRef) o;
        return _id == that._id &&
            Objects.equals(_name, that._name) &&
            _type == that._type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(_id, _name, _type);
    }

    /**
     * Includes geometryId even though equals ignores it, so two equal references can print
     * differently.
     */
    @Override
    public String toString() {
        return "WQSubDomainRef{" +
            "id=" + _id +
            ", name='" + _name + '\'' +
            ", type=" + _type +
            ", geometryId=" + _geometryId +
            '}';
    }
}
