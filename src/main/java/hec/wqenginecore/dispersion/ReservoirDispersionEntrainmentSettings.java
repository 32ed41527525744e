/*
 * Gives a reservoir's entrainment settings as a per-inflow list, a flag for one shared setting,
 * and an Optional lookup by boundary.
 */
package hec.wqenginecore.dispersion;

import hec.wqenginecore.geometry.SubDomainBoundaryRef;

import java.util.List;
import java.util.Optional;

public interface ReservoirDispersionEntrainmentSettings
{
    boolean useSameSettingsForAllInflows();

    List<ReservoirEntrainmentInflowSetting> getEntrainmentInflowSettings();

    Optional<ReservoirEntrainmentInflowSetting> getInflowSetting(SubDomainBoundaryRef boundaryRef);}
