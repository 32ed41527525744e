/*
 * Declares one boundary: its ids, its type as enum and as integer, its upstream and downstream
 * subdomains, its extent flag and its inflow tests, one relative to a given subdomain.
 */
package hec.wqenginecore.geometry;

public interface SubDomainBoundary {
    int getId();

    String getName();
    void setName(String s);
    int getJnctId();

    SubDomainBoundaryRef getRef();

    BoundaryType getBoundaryType();

    int getBoundaryTypeId();

    int getUpstreamSubDomainId();
    int getDownstreamSubDomainId();
    int getDsDiversionJnctId();

    boolean isInflow(SubDomain subDomain);
    boolean isLocal();
    boolean isInflow();
    double getSavedFlow();
    double getDistToResDam();
    boolean getInExtent();

}
