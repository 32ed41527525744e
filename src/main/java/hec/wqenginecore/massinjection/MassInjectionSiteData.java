package hec.wqenginecore.massinjection;

import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainJunction;
import hec.wqenginecore.geometry.SubDomainJunctionRef;
import hec.wqenginecore.geometry.SubDomainRef;

import java.util.Set;

/**
 * What a set holds for one site: where in the geometry it injects (a subdomain or a junction), how,
 * and the data of each injected constituent.
 */
public interface MassInjectionSiteData {
    Set<Integer> getConstituentIds();

    MassInjectionConstituentData getMassInjectionConstituentData(int constituentId);

    void setSubDomainRef(SubDomainRef subDomainRef);

    void setSubDomainJunctionRef(SubDomainJunctionRef junctionRef);

    SubDomain getSubDomain(Geometry geometry);

    SubDomainJunction getSubDomainJunction(Geometry geometry);

    MassInjectionType getMassInjectionType();

    MassInjectionReservoirType getMassInjectionReservoirType();

    double getReservoirInjectionDepth();

    double getReservoirInjectionElevation();
}
