/*
 * Declares a handle that resolves to a boundary within a given Geometry.
 */
package hec.wqenginecore.geometry;

public interface SubDomainBoundaryRef {
    SubDomainBoundary getBoundary(Geometry geometry);

    int getId();

    int getGeometryId();

    int getJnctId();
}
