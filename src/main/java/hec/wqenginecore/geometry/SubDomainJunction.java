/*
 * Declares a junction with its boundary list, a settable in-extent flag and a reference to it.
 */
package hec.wqenginecore.geometry;

import java.util.List;

public interface SubDomainJunction {
    int getId();
    String getName();

    int getJnctId();

    boolean getInExtent();
    void setInExtent(boolean inExtent);

    List<SubDomainBoundary> getBoundaryList();

    SubDomainJunctionRef getRef();
    int findJunctionForMassInjection();

}
