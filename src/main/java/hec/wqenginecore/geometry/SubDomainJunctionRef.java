package hec.wqenginecore.geometry;

/**
 * Refers to a junction of a geometry; the junction is looked up in the geometry passed in.
 */
public interface SubDomainJunctionRef {
    SubDomainJunction getJunction(Geometry geometry);
}
