/*
 * Groups reach and per-reservoir dispersion settings under an id, name and description, and checks
 * them against a geometry. Reach settings are a single object, while reservoir settings live in a
 * set keyed by SubDomainRef, which the ref-based accessors read and write. checkConsistency first
 * checks the global or per-reach reach coefficients, then, for each vertical 1D reservoir, the
 * coefficients of its mixing method, its entrainment inflows, its envelope heights and its mixed
 * layer tolerance. Throughout, NEGATIVE_INFINITY marks a value as undefined. Jackson writes the
 * class with a type-name property through the Resolver registration, with id, name and description
 * first.
 */
package hec.wqengineimpl.dispersion;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.WQConsistencyCheck;
import hec.wqenginecore.dispersion.AlternateMixingMethod;
import hec.wqenginecore.dispersion.DispersionCoefSettings;
import hec.wqenginecore.dispersion.MunkAndersonDispersionData;
import hec.wqenginecore.dispersion.ReachDispersionType;
import hec.wqenginecore.dispersion.ReachDispersionValues;
import hec.wqenginecore.dispersion.ReservoirDispersionEntrainmentSettings;
import hec.wqenginecore.dispersion.ReservoirDispersionSettings;
import hec.wqenginecore.dispersion.ReservoirEntrainmentInflowSetting;
import hec.wqenginecore.dispersion.StabilityDispersionData;
import hec.wqenginecore.dispersion.ValueByReachType;
import hec.wqenginecore.dispersion.WindDispersionData;
import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqenginecore.geometry.SubDomainType;
import hec.wqenginecore.jackson.TypeResolver;

import java.util.List;

import rma.services.annotations.ServiceProvider;

@JsonPropertyOrder({ "id", "name", "description"})
@JsonTypeInfo(use= JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQDispersionCoefSettings implements DispersionCoefSettings {

    private int _id;
    private String _name;
    private String _description;

    // Passes this class to the TypeResolver base registration; the annotation exposes it as a
    // TypeResolverRegistration service so the JSON type name maps back here.
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    static public class Resolver extends TypeResolver.BaseRegistration {
        public Resolver() {
            super(WQDispersionCoefSettings.class);
        }
    }
    // Both start as empty instances, so a new object can be read and written before any setter
    // runs; the setters accept whatever they are given, including null.
    private WQReservoirDispersionSettingsSet _reservoirSettingsSet = new WQReservoirDispersionSettingsSet();
    private WQReachDispersionSettings _reachSettings = new WQReachDispersionSettings();

    public WQDispersionCoefSettings() {
    }

    public WQDispersionCoefSettings(String name, String description) {
        this._name = name;
        this._description = description;
    }

    @Deprecated
    public void setReservoirSettings(WQReservoirDispersionSettings reservoirSettings) {
        // no longer used - reservoir settings are kept per subdomain in _reservoirSettingsSet
    }
    // Code that still calls this receives null and must get reservoir settings through the
    // SubDomainRef overload.
    @Deprecated
    public WQReservoirDispersionSettings getReservoirSettings() {
        // no longer used - reservoir settings are kept per subdomain in _reservoirSettingsSet
        return null;
    }

    // Stores the settings in the set under the given subdomain ref; that ref is later used to read
    // them back.
    public void setReservoirSettings(SubDomainRef ref, WQReservoirDispersionSettings reservoirSettings) {
        this._reservoirSettingsSet.setReservoirDispersionSettings(ref, reservoirSettings);
    }

    public void setReachSettings(WQReachDispersionSettings reachSettings) {
        this._reachSettings =  reachSettings;
    }

    public WQReservoirDispersionSettingsSet getReservoirSettingsSet() {
        return _reservoirSettingsSet;
    }
    // Replacing the set discards every per-subdomain reservoir setting stored before.
    public void setReservoirSettingsSet(WQReservoirDispersionSettingsSet reservoirSettingsSet) {
        _reservoirSettingsSet = reservoirSettingsSet;
    }

    @Override
    public WQReservoirDispersionSettings getReservoirSettings(SubDomainRef ref) {
        // Returns whatever the set holds for the ref; checkConsistency treats a null result as
        // missing reservoir data.
        return _reservoirSettingsSet.getReservoirDispersionSettings(ref);
    }

    @Override
    public WQReachDispersionSettings getReachSettings() {
        return _reachSettings;
    }

    public void setId(int id) {
        _id = id;
    }

    public int getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    @JsonIgnore
    @Override
    public String toString() {return getName();}

    @Override
    public WQConsistencyCheck checkConsistency(Geometry geo) {
        // Dependent data: Geometry
        String datasetName = "Water Quality Mixing Coefficient Set: " + getName();
        WQConsistencyCheck consistencyCheck = new WQConsistencyCheck(datasetName);
        // A null geometry ends the check with one error, since the subdomain list comes from it.
        if (geo == null) {
            String errorMessage = "Missing dependent Water Quality Geometry";
            consistencyCheck.addErrorMessage(errorMessage);
            return consistencyCheck;
        }
        // The reach pass and the reservoir pass below both iterate this same list of subdomains in
        // extent.
        List<SubDomain> subDoms = geo.getSubDomainsInExtent();
        //   Dispersion Coefficients check
        ReachDispersionType dispType = _reachSettings.getDispersionType();
        // In GLOBAL mode an unset value is an error, but exactly 0.0 is only a warning; any other
        // value, negative included, adds no message.
        if (dispType == ReachDispersionType.GLOBAL) {
            if (_reachSettings.getGlobalValue() == Double.NEGATIVE_INFINITY){
                String errorMessage = "Global Reach Dispersion Coefficient is undefined";
                consistencyCheck.addErrorMessage(errorMessage);
            }
            else if (_reachSettings.getGlobalValue() == 0.0) {
                String warningMessage = "Global Reach Dispersion Coefficient is 0.0";
                consistencyCheck.addWarningMessage(warningMessage);
            }
        }
        else {
            List<ReachDispersionValues> valsByReach = _reachSettings.getReachValues();
            // Per-reach values are checked only when the value-by-reach type is CONSTANT or
            // LINEAR_INTERP; any other type adds no reach messages.
            if (_reachSettings.getValueByReachType() == ValueByReachType.CONSTANT
                    || _reachSettings.getValueByReachType() == ValueByReachType.LINEAR_INTERP) {
                for (SubDomain subdom : subDoms) {
                    // Only REACH_1D subdomains need reach data; reservoirs are handled in the
                    // later pass.
                    if (subdom.getType() != SubDomainType.REACH_1D) continue;
                    boolean foundReach = false;     // This is used to catch new or edited reaches which are not included in ReachDispersionValues
                    // Linear search by reach id; the break ends the search at the first matching
                    // entry, so a later duplicate entry for the same reach is never checked.
                    for (ReachDispersionValues rdv : valsByReach) {
                        if (rdv.getReachId() == subdom.getId()){
                            foundReach = true;
                            if (_reachSettings.getValueByReachType() == ValueByReachType.CONSTANT) {
                                if (rdv.getConstant() == Double.NEGATIVE_INFINITY) {
                                    String errorMessage = "Reach Dispersion Coefficient is undefined for Subdomain: " + subdom.getName();
                                    consistencyCheck.addErrorMessage(errorMessage);
                                }
                            }
                            else if (_reachSettings.getValueByReachType() == ValueByReachType.LINEAR_INTERP) {
                                // LINEAR_INTERP needs both end values; either one unset gives a
                                // single message for the subdomain.
                                if (rdv.getUpperEnd() == Double.NEGATIVE_INFINITY || rdv.getLowerEnd() == Double.NEGATIVE_INFINITY) {
                                    String errorMessage = "Reach Dispersion Coefficient is undefined for Subdomain: " + subdom.getName();
                                    consistencyCheck.addErrorMessage(errorMessage);
                                }
                            }
                            break;
                        }
                    }
                    if (!foundReach) {
                        String errorMessage = "Reach Dispersion Coefficient data not found for Subdomain: " + subdom.getName();
                        consistencyCheck.addErrorMessage(errorMessage);
                    }

                }
            }
        }


        // The reservoir pass runs whatever the reach pass found, appending to the same check.
        for (SubDomain subdom : subDoms) {
            if (subdom.getType() != SubDomainType.RESERVOIR_1DV) continue;
            // The ref comes from the geometry, so the lookup succeeds only if it equals the ref
            // under which the settings were stored.
            SubDomainRef sdRef = geo.buildRef(subdom);
            ReservoirDispersionSettings resDispSetting = getReservoirSettings(sdRef);
            // Errors from the reach pass and from earlier reservoirs stay in the returned check.
            if (resDispSetting == null) {
                String errorMessage = "Reservoir Dispersion Coefficient data not found for Subdomain: " + subdom.getName();
                consistencyCheck.addErrorMessage(errorMessage);
                // stop here; the remaining subdomains are not checked
                return consistencyCheck;
            }
            // Only the data object of the selected mixing method is checked; any other method
            // value adds no message here.
            if (resDispSetting.getAlternateMixingMethod() == AlternateMixingMethod.STABILITY) {
                StabilityDispersionData stabData = resDispSetting.getStabilityData();
                if (stabData.getEcrit() == Double.NEGATIVE_INFINITY || stabData.getA1() == Double.NEGATIVE_INFINITY ||
                        stabData.getA3() == Double.NEGATIVE_INFINITY) {
                    String errorMessage = "Undefined Reservoir Dispersion Coefficient data (Stability method) for Subdomain: " + subdom.getName();
                    consistencyCheck.addErrorMessage(errorMessage);
                }
            }
            else if (resDispSetting.getAlternateMixingMethod() == AlternateMixingMethod.WIND) {
                WindDispersionData windData = resDispSetting.getWindData();
                if (windData.getDzmin() == Double.NEGATIVE_INFINITY || windData.getA1() == Double.NEGATIVE_INFINITY ||
                        windData.getA2() == Double.NEGATIVE_INFINITY) {
                    String errorMessage = "Undefined Reservoir Dispersion Coefficient data (Wind method) for Subdomain: " + subdom.getName();
                    consistencyCheck.addErrorMessage(errorMessage);
                }
            }
            else if (resDispSetting.getAlternateMixingMethod() == AlternateMixingMethod.MUNK_ANDERSON) {
                MunkAndersonDispersionData maData = resDispSetting.getMunkAndersonData();
                if (maData.getACoeff() == Double.NEGATIVE_INFINITY || maData.getBCoeff() == Double.NEGATIVE_INFINITY ||
                        maData.getCCoeff() == Double.NEGATIVE_INFINITY || maData.getDzmin() == Double.NEGATIVE_INFINITY) {
                    String errorMessage = "Undefined Reservoir Dispersion Coefficient data (Munk Anderson method) for Subdomain: " + subdom.getName();
                    consistencyCheck.addErrorMessage(errorMessage);
                }
            }

            // Null entrainment settings produce one error; otherwise each inflow with entrainment
            // turned on must have all four values.
            ReservoirDispersionEntrainmentSettings resEntrainSetting = resDispSetting.getEntrainmentSettings();
            if (resEntrainSetting == null) {
                String errorMessage = "Undefined Reservoir Entrainment data for Subdomain: " + subdom.getName();
                consistencyCheck.addErrorMessage(errorMessage);
            }
            else {
                List<ReservoirEntrainmentInflowSetting> entrainmentInflowSettings = resEntrainSetting.getEntrainmentInflowSettings();
                for (ReservoirEntrainmentInflowSetting entrainSetting : entrainmentInflowSettings) {
                    if (entrainSetting.useEntrainment()) {
                        boolean undefData = false;
                        Double initMixingRatio = entrainSetting.getInitialMixingRatio();
                        Double entrainmentRate = entrainSetting.getEntrainmentRate();
                        Double streamSlope = entrainSetting.getStreamSlope();
                        Double streamHalfAngle = entrainSetting.getStreamCrossSectionHalfAngle();
                        // Null and NEGATIVE_INFINITY both count as undefined, e.g. a null
                        // entrainment rate yields one message that names that inflow.
                        if (initMixingRatio == null || entrainmentRate == null || streamSlope == null || streamHalfAngle == null) {
                            undefData = true;
                        }
                        else {
                            if (initMixingRatio.doubleValue() == Double.NEGATIVE_INFINITY || entrainmentRate.doubleValue() == Double.NEGATIVE_INFINITY ||
                                    streamSlope.doubleValue() == Double.NEGATIVE_INFINITY || streamHalfAngle.doubleValue() == Double.NEGATIVE_INFINITY) {
                                undefData = true;
                            }
                        }
                        if (undefData){
                            String errorMessage = "Undefined Reservoir Entrainment data for Subdomain: " + subdom.getName()
                                                    + " Inflow: " + entrainSetting.getInflowName();
                            consistencyCheck.addErrorMessage(errorMessage);
                        }
                    }
                }
            }

            // Envelope heights are required only when their use flag is set; the null test
            // short-circuits before the comparison, so a null Double is never unboxed.
            if (resDispSetting.useMaxInflowEnvelopeHeight()) {
                Double maxInflowHeight = resDispSetting.getMaxInflowEnvelopeHeight();
                if (maxInflowHeight == null || maxInflowHeight == Double.NEGATIVE_INFINITY) {
                    String errorMessage = "Undefined Max Inflow Envelope Height for Subdomain: " + subdom.getName();
                    consistencyCheck.addErrorMessage(errorMessage);
                }
            }
            if (resDispSetting.useMaxOutflowEnvelopeHeight()) {
                Double maxOutflowHeight = resDispSetting.getMaxOutflowEnvelopeHeight();
                if (maxOutflowHeight == null || maxOutflowHeight == Double.NEGATIVE_INFINITY) {
                    String errorMessage = "Undefined Max Outflow Envelope Height for Subdomain: " + subdom.getName();
                    consistencyCheck.addErrorMessage(errorMessage);
                }
            }

            // Unlike the envelope heights, the mixed layer tolerance is required for every
            // reservoir.
            Double mixedLayerTolerance = resDispSetting.getMixedLayerTolerance();
            if (mixedLayerTolerance == null || mixedLayerTolerance == Double.NEGATIVE_INFINITY) {
                String errorMessage = "Undefined Mixed Layer Tolerance for Subdomain: " + subdom.getName();
                consistencyCheck.addErrorMessage(errorMessage);
            }
        }

        // Contains every error and warning gathered, unless a reservoir without settings ended the
        // check early.
        return consistencyCheck;
    }
}
