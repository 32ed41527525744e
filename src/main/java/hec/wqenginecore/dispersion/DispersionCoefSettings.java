package hec.wqenginecore.dispersion;

import hec.wqenginecore.WQConsistencyCheck;
import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomainRef;

/**
 * A named set of mixing coefficients: the reach settings and the settings of each reservoir.
 */
public interface DispersionCoefSettings
{
    String getName();

    ReachDispersionSettings getReachSettings();

    ReservoirDispersionSettings getReservoirSettings(SubDomainRef ref);

    WQConsistencyCheck checkConsistency(Geometry geo);
}
