/*
 * Declares a handle carrying an id that resolves to a subdomain in a Geometry.
 */
package hec.wqenginecore.geometry;

public interface SubDomainRef {
    SubDomain getSubDomain(Geometry geometry);

    int getId();
}
