/*
 * Connects Java model objects to the native water quality engine. Loading the class loads the
 * native libraries, either one by one through System.loadLibrary or through a
 * ClassLoaderLibraryLoader that can later unload them. Setup wrappers cover geometry, run times,
 * constituents, parameters, met stations and met data, initial and boundary conditions, dispersion
 * and mass injections. Compute wrappers cover hydraulic updates, steps, state snapshots and
 * results. The only field is the static library loader, so the engine, not this class, holds model
 * state and knows which calls have run. Met, boundary and mass injection time series come from a
 * DataProvider and are checked for a missing-value marker; met series and temperature values are
 * also converted before they are sent.
 */
package hec.wqenginecore;

import hec.io.DSSIdentifier;
import hec.lang.annotation.Scriptable;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.ambient.AmbientData;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.dispersion.AlternateMixingMethod;
import hec.wqenginecore.dispersion.DispersionCoefSettings;
import hec.wqenginecore.dispersion.MunkAndersonDispersionData;
import hec.wqenginecore.dispersion.ReachDispersionSettings;
import hec.wqenginecore.dispersion.ReachDispersionType;
import hec.wqenginecore.dispersion.ReachDispersionValues;
import hec.wqenginecore.dispersion.ReservoirDispersionEntrainmentSettings;
import hec.wqenginecore.dispersion.ReservoirDispersionSettings;
import hec.wqenginecore.dispersion.ReservoirEntrainmentInflowSetting;
import hec.wqenginecore.dispersion.StabilityDispersionData;
import hec.wqenginecore.dispersion.ValueByReachType;
import hec.wqenginecore.dispersion.WindDispersionData;
import hec.wqenginecore.geometry.BoundaryType;
import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.MetAssignmentSet;
import hec.wqenginecore.geometry.RegionRef;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqenginecore.geometry.SubDomainBoundaryRef;
import hec.wqenginecore.geometry.SubDomainJunction;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqenginecore.geometry.SubDomainType;
import hec.wqenginecore.geometry.WQControlDevice;
import hec.wqenginecore.massinjection.MassInjectionConstituentData;
import hec.wqenginecore.massinjection.MassInjectionReservoirType;
import hec.wqenginecore.massinjection.MassInjectionSet;
import hec.wqenginecore.massinjection.MassInjectionSite;
import hec.wqenginecore.massinjection.MassInjectionSiteData;
import hec.wqenginecore.massinjection.MassInjectionType;
import hec.wqenginecore.metstation.MetStation;
import hec.wqenginecore.metstation.MetStationSet;
import hec.wqenginecore.metstation.MetVariable;
import hec.wqenginecore.metstation.MetVariableTypes;
import hec.wqenginecore.metstation.ShortWaveRadiationUnits;
import hec.wqenginecore.parameter.Parameter;
import hec.wqenginecore.parameter.ParameterOptionSetting;
import hec.wqenginecore.parameter.ParameterSet;
import hec.wqenginecore.parameter.ParameterSetting;
import hec.wqenginecore.parameter.ParameterSettingValue;
import hec.wqenginecore.parameter.WQParameterType;
import hec.wqenginecore.utility.ClassLoaderLibraryLoader;
import hec.wqenginecore.utility.Unloadable;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import mil.army.usace.hec.metadata.UnitUtil;
import mil.army.usace.hec.metadata.UnitsConversionException;

import rma.util.RMAConst;

/**
 * Java side of the native water quality engine. Each method packs model objects into ids and
 * arrays, calls the jni methods with a NativeCallRtnInfo, and throws WQException when a call does
 * not report success. Id lists are sent before the per-item data that refers to them.
 */
public class WQEngineAdapter{
    
    /**
     * Set only when WQUnload is true; null means the libraries were loaded through
     * System.loadLibrary and cannot be unloaded here.
     */
    private static Unloadable _libLoader = null;

    //Load the native libraries when the class is initialized
    static {
        // If loading throws, the class fails to initialize and every later use of it fails too.
        loadLibraries();
    }

    /**
     * Public and synchronized, so it can run again after class initialization. When WQUnload is
     * set, a second call unloads the current loader before creating a new one. Without it, each
     * name is passed to System.loadLibrary again.
     */
    public static synchronized void loadLibraries(){

        // Libraries load in list order. The WQLibraries property replaces the whole
        // comma-separated list, so an override must name every library, including WQnative.
        String libStr = "libiomp5md,libmmd,svml_dispmd,libifcoremd,libifcoremdd,WQnative";
        // System.getProperty returns the default list when WQLibraries is unset. For example
        // -DWQLibraries=a,WQnative splits into ["a", "WQnative"] and loads only those two, in that
        // order.
        libStr = System.getProperty("WQLibraries", libStr);
        // Names are not trimmed, so spaces after commas become part of a library name.
        List<String> libs = Arrays.asList(libStr.split(","));

        // True only when the WQUnload system property is "true", in any case.
        if( Boolean.getBoolean("WQUnload") ){
            //WQUnload variable said to override default loading
            //by loading/unloading and reloading libraries.

            if (_libLoader != null){
                //Need to unload any that are already loaded to avoid
                //duplicates.
                unloadLibraries();
            }

            //Instance class loader object
            _libLoader = new ClassLoaderLibraryLoader();

            //Call load function to load libraries
            _libLoader.load(libs);
        } else {
            //Default loads libraries using System.loadLibrary
            for (String lib : libs){
                // A library that cannot be found throws UnsatisfiedLinkError, and the rest of the
                // list is not loaded.
                System.loadLibrary(lib);
            }
        }
    }

    /**
     * Does nothing for libraries loaded through System.loadLibrary.
     */
    public static synchronized void unloadLibraries(){

        // A null loader means either nothing was loaded through ClassLoaderLibraryLoader or the
        // libraries were already unloaded, so repeated calls do nothing.
        if (_libLoader != null){
            //The ClassLoaderLibraryLoader will unload libraries
            _libLoader.unload();
            // Cleared so a later loadLibraries does not unload a loader twice.
            _libLoader = null;
        }
    }

    /**
     * Every native call reports its status through rtnInfo instead of throwing, and strings go
     * with their lengths.
     */
    public native void jniSetLogFilename(String logFilename, int logFilenameLength, NativeCallRtnInfo rtnInfo);

    /**
     * unitSystem is passed to the engine as given; initCompute is its only caller here.
     */
    public native void jniInit(int unitSystem, NativeCallRtnInfo rtnInfo);

    public native void jniSetFlowComputeType(int flowComputeType, NativeCallRtnInfo rtnInfo);

    public native void jniSetNumThreads(int nThreads, NativeCallRtnInfo rtnInfo);

    public native void jniSetSolutionOrder(int solnOrder, NativeCallRtnInfo rtnInfo);

    public native void jniSetConservationType(int consType, NativeCallRtnInfo rtnInfo);

    /**
     * setGeoData builds sdIds from the subdomains in extent and passes the array length as
     * nSubDom. The per-subdomain calls after it use these same ids.
     */
    public native void jniSetWQSubdomainIds(int nSubDom, int[] sdIds, NativeCallRtnInfo rtnInfo);

    public native void jniSetSubDomainName(int iwqsd, String sdName, int sdNameLength, NativeCallRtnInfo rtnInfo);

    /**
     * setGeoData passes faceCells from get2DArrayFaceCells, cellFaces from getCellFaces, bcidx
     * from getArrayFlowFaceBoundaryIdx and lngth from getCellLength. The three counts come from
     * the subdomain's own getters, not from the array lengths.
     */
    public native void jniSetSubDomainGeo(int iwqsd, int iwqsdType, int numCells, int numFaces, int numFacesInternal,
            int[][] faceCells, int[][] cellFaces, int[] bcidx, double[] lngth, NativeCallRtnInfo rtnInfo);

    public native void jniSetReachRoutingInfo(int iwqsd, int routingMethod, NativeCallRtnInfo rtnInfo);

    /**
     * setGeoData passes the outer length of each table as its row count.
     */
    public native void jniSetResElevStorArea(int iwqsd, int numElevStor, double[][] resElevStor, int numElevArea,
            double[][] resElevArea, int elevStorInterpType, NativeCallRtnInfo rtnInfo);

    /**
     * Sent before the per-element outlet data, so the engine knows how many calls to
     * jniSetResOutletData follow.
     */
    public native void jniSetNumResParentOutletElems(int iwqsd, int numParentOutletElems, NativeCallRtnInfo rtnInfo);

    /**
     * Called once per parent element, with iparentElem counting up from 0. elevs and areas are
     * parallel arrays of numOutlets entries.
     */
    public native void jniSetResOutletData(int iwqsd, int iparentElem, int numOutlets, double[] elevs, double[] areas,
            NativeCallRtnInfo rtnInfo);

    /**
     * bcIds are boundary ids, so setBoundaryGeoData sends this only after it has registered every
     * boundary id.
     */
    public native void jniSetResOutletBCData(int iwqsd, int numOutlets, int[] bcIds, NativeCallRtnInfo rtnInfo);

    public native void jniSetNumResTCDs(int iwqsd, int numTCDs, NativeCallRtnInfo rtnInfo);

    /**
     * outletIdArray holds the parent and child outlet indexes. The port arrays are passed as the
     * device returns them, with numPortLevels sent separately.
     */
    public native void jniSetResTCDData(int iwqsd, int tcdId, int[] outletIdArray, int numPortLevels, double[] elevs,
            boolean[] isRect, double[] ht, double[] wd, double[] diam, double bedElev, NativeCallRtnInfo rtnInfo);

    public native void jniReallocateResTCDData(int iwqsd, int tcdId, int numElevs, double[] elevArray,
            NativeCallRtnInfo rtnInfo);

    /**
     * setWQControlDeviceElev checks that elevs.length equals numPortLevels before calling this.
     */
    public native void jniSetResTCDElev(int iwqsd, int tcdId, int numPortLevels, double[] elevs,
            NativeCallRtnInfo rtnInfo);

    public native void jniSetShastaTCDInfo(int sdId, int tcdId,
              int[] sideGateIdx, int[] lowerGateIdx, int[] middleGateIdx, int[] upperGateIdx,
              NativeCallRtnInfo rtnInfo);

    /**
     * Boundary ids in extent, sent before any per-boundary name, connection or distance.
     */
    public native void jniSetWQSubdomainBoundaryIds(int nSubDomBound, int[] sdbIds, NativeCallRtnInfo rtnInfo);

    public native void jniSetSubDomainBoundaryName(int ibc, String sdbName, int sdbNameLength,
            NativeCallRtnInfo rtnInfo);

    /**
     * connection has two entries: the upstream subdomain id, then the downstream subdomain id or,
     * for a local diversion, a WQ junction id.
     */
    public native void jniSetSubDomainBoundary(int ibc, int ibcType, int[] connection, NativeCallRtnInfo rtnInfo);

    public native void jniSetDistToResDam(int ibc, double distToResDam, NativeCallRtnInfo rtnInfo);

    public native void jniSetBoundaryInflowDepth(int boundId, double depth, NativeCallRtnInfo rtnInfo);

    /**
     * setWQJnctIdData sends junction ids through this before setBoundaryGeoData uses them in
     * diversion connections.
     */
    public native void jniSetWQSubdomainJunctionIds(int nSubDomJnct, int[] sdjIds, NativeCallRtnInfo rtnInfo);

    public native void jniSetJunctionName(int ij, String jnctName, int jnctNameLength, NativeCallRtnInfo rtnInfo);

    /**
     * bIds are the ids of the junction's boundaries, in the order of its boundary list.
     */
    public native void jniSetSubDomainJunction(int ij, int nBCs, int[] bIds, NativeCallRtnInfo rtnInfo);

    public native void jniSetWQRegionIds(int nRegions, int[] regionIds, NativeCallRtnInfo rtnInfo);

    /**
     * Called once for each region member that resolves to a subdomain in extent, so one subdomain
     * can receive more than one call.
     */
    public native void jniSetWQSubdomainRegion(int wqSubdomId, int regId, NativeCallRtnInfo rtnInfo);

    /**
     * Times go as strings and both time steps in seconds, as WQTime provides them.
     */
    public native void jniSetRunTimeInfo(String startTime, String endTime, double deltaT, double wqDeltaT,
            NativeCallRtnInfo rtnInfo);

    public native void jniSetParamFilePath(String libraryName, int libraryNameLength, String pth, int pthLength,
            NativeCallRtnInfo rtnInfo);

    public native void jniSetPathwaysTemperature(boolean useHeatBudget, NativeCallRtnInfo rtnInfo);

    public native void jniSetPathwaysGC(boolean useGcPathways, NativeCallRtnInfo rtnInfo);

    public native void jniSetPathwaysNSM1(boolean useNsm1Pathways, NativeCallRtnInfo rtnInfo);

    public native void jniSetDerivedVars(boolean useDerivedVars, NativeCallRtnInfo rtnInfo);

    public native void jniSetWQConstituentInfo(int nwqc, int[] idxList, NativeCallRtnInfo rtnInfo);

    /**
     * Both arrays hold one entry per region, in the order of the region list sent by setWQRegions.
     * A theta of -9999 marks a missing value.
     */
    public native void jniSetWQParameterValuesReal(int paramId, int nRegions, double[] valByRegion,
            double[] thetaByRegion, NativeCallRtnInfo rtnInfo);

    public native void jniSetWQParameterValuesRealSingleRegion(int wqParameterId, int wqRegionId,
            double wqParamVal, double theta, NativeCallRtnInfo rtnInfo);

    /**
     * Option values are integers, one per region, with no theta.
     */
    public native void jniSetWQParameterValuesInteger(int paramOptId, int nRegions, int[] valByRegion,
            NativeCallRtnInfo rtnInfo);

    /**
     * The pathway and derived-variable counts depend on the pathway flags that
     * setWQConstituentData sends.
     */
    public native int jniGetNumberWQPathways(NativeCallRtnInfo rtnInfo);

    public native int jniGetNumberWQDerivedVars(NativeCallRtnInfo rtnInfo);

    /**
     * nameLength is the most characters asked for; the wrappers below ask for 80.
     */
    public native String jniGetPathwayName(int pathwayIdx, int nameLength, NativeCallRtnInfo rtnInfo);

    public native String jniGetDerivedVarName(int derivedVarIdx, int nameLength, NativeCallRtnInfo rtnInfo);

    public native String jniGetPathwayUnits(int pathwayIdx, int unitsLength, NativeCallRtnInfo rtnInfo);

    public native String jniGetDerivedVarUnits(int derivedVarIdx, int unitsLength, NativeCallRtnInfo rtnInfo);

    public native void jniSetLightFieldParams(NativeCallRtnInfo rtnInfo);

    public native void jniSetMetStationIds(int nMetStats, int[] metStatIds, NativeCallRtnInfo rtnInfo);

    public native void jniSetMetStationName(int metStatId, String name, int nameLength, NativeCallRtnInfo rtnInfo);

    public native void jniSetWQSubdomainMetStation(int subDomId, int msId, NativeCallRtnInfo rtnInfo);

    /**
     * dataTypeId comes from the selected Data's getCompType, and recLen is the full series length.
     */
    public native void jniSetMetDataTimeSeries(int ims, int imetVar, int recLen, double[] metData, int dataTypeId,
            NativeCallRtnInfo rtnInfo);

    /**
     * Used when the met source is a constant value or an elevation, with only the first series
     * value.
     */
    public native void jniSetMetDataConstant(int ims, int imetVar, double metValue, NativeCallRtnInfo rtnInfo);

    /**
     * sdType is a SubDomainType id. The reach and reservoir interpolation methods are sent through
     * this same call with different ids.
     */
    public native void jniSetICInterpMethod(int sdType, int interpType, NativeCallRtnInfo rtnInfo);

    /**
     * Called both from the initial condition set path and from the simple initial condition path.
     * The count is elevs.length in both.
     */
    public native void jniSetICReservoir(int resIdx, int cidx, int numElevs, double[] elevs, double[] values,
            boolean isDepth, NativeCallRtnInfo rtnInfo);

    /**
     * setICJunctions fills junctionIdx with boundary ids in the iteration order of the boundary
     * refs, parallel to values.
     */
    public native void jniSetICReaches(int constitId, int numJunctions, int[] junctionIdx, double[] values,
            NativeCallRtnInfo rtnInfo);

    public native void jniSetICReach(int wqSubDomainId, int constitId, double val, NativeCallRtnInfo rtnInfo);

    public native void jniSetICJunction(int jnctId, int constitId, double val, NativeCallRtnInfo rtnInfo);

    public native void jniSetBoundaryConcConstant(int boundaryId, int constitId, double val,
            NativeCallRtnInfo rtnInfo);

    /**
     * ambientOption comes from AmbientData.getOptionInt, and no values are sent with it.
     */
    public native void jniSetBoundaryConcAmbient(int boundaryId, int constitId, int ambientOption,
            NativeCallRtnInfo rtnInfo);

    /**
     * values have already passed the missing-value check. For the temperature constituent they are
     * also converted to deg C.
     */
    public native void jniSetBoundaryConcTS(int boundaryId, int constitId, int numValues,
            double[] values, int dataTypeId, NativeCallRtnInfo rtnInfo);

    /**
     * methodId is the AlternateMixingMethod id of stability, wind or Munk-Anderson.
     */
    public native void jniSetResVertMixingMethod(int subdomId, int methodId, NativeCallRtnInfo rtnInfo);

    public native void jniSetDispersionStabilityParameters(int subdomId, double ecrit,
            double a1, double a3, NativeCallRtnInfo rtnInfo);

    /**
     * dzmax is -9999 when the wind data does not use it.
     */
    public native void jniSetDispersionWindParameters(int subdomId, double dzmin, double a1,
            double a2, double dzmax, NativeCallRtnInfo rtnInfo);

    public native void jniSetDispersionMAParameters(int subdomId, double aCoeff, double bCoeff,
            double cCoeff, double dzmin, NativeCallRtnInfo rtnInfo);

    /**
     * bcIdx is the inflow id of an entrainment setting, so the values are tied to a boundary
     * rather than to a subdomain.
     */
    public native void jniSetResEntrainment(int bcIdx, double initMixingRatio, double entrainmentRate,
            double streamSlope, double streamHalfAngle, NativeCallRtnInfo rtnInfo);

    public native void jniSetResMaxInflowEnvelopeHeight(int subdomId, double height, NativeCallRtnInfo rtnInfo);

    public native void jniSetResMaxOutflowEnvelopeHeight(int subdomId, double height, NativeCallRtnInfo rtnInfo);

    public native void jniSetResMixLayerTolerance(int subdomId, double tolerance, NativeCallRtnInfo rtnInfo);

    public native void jniSetReachDispersionCoefs(int subdomId, double upstreamDisp,
            double downstreamDisp, NativeCallRtnInfo rtnInfo);

    /**
     * Only mass injection sites that keep at least one constituent are listed here.
     */
    public native void jniSetMassInjectionIds(int nMassInjections, int[] massInjectionIds, NativeCallRtnInfo rtnInfo);

    /**
     * icell comes from Geometry.findCellForStreamStation for the site's stream station.
     */
    public native void jniSetMIGeometryReach(int miId, int subdomId, boolean isDistributed, int icell,
            NativeCallRtnInfo rtnInfo);

    /**
     * isDepth tells the engine whether depthOrElev is a depth or an elevation.
     */
    public native void jniSetMIGeometryReservoir(int miId, int subdomId,
            boolean isDepth, double depthOrElev, NativeCallRtnInfo rtnInfo);

    public native void jniSetMIGeometryJnct(int miId, int jnctId, NativeCallRtnInfo rtnInfo);

    public native void jniSetMassInjectionConstitIds(int miId, int nConstit, int[] cIds, NativeCallRtnInfo rtnInfo);

    public native void jniSetMIConcConstant(int miId, int constitId, double val, NativeCallRtnInfo rtnInfo);

    public native void jniSetMIConcTS(int miId, int constitId, int numValues, double[] values, int dataTypeId,
            NativeCallRtnInfo rtnInfo);

    /**
     * setMassInjectionData calls this once, after all ids, geometry and constituent data are sent.
     */
    public native void jniInitializeMassInjections(NativeCallRtnInfo rtnInfo);

    public native void jniFinalizeInitialization(NativeCallRtnInfo rtnInfo);

    /**
     * Wrapped by computeStep, which passes both step numbers unchanged.
     */
    public native void jniComputeStep(int hydroStep, int wqStep, NativeCallRtnInfo rtnInfo);

    /**
     * Returns the flows computed by the engine for the given device, constituent and target. No
     * Java check is made on the array's length.
     */
    public native double[] jniComputeTCDFlows(int subdomId, int tcdId, int constitId,
            int nInletLevels, double[] inletFlowMin, double[] inletFlowMax,
            double totalFlow, double targetWQ, NativeCallRtnInfo rtnInfo);

    /**
     * stateId is one of the STATE ids, and jniRestoreState uses the same numbering.
     */
    public native void jniSaveState(int stateId, NativeCallRtnInfo rtnInfo);

    public native void jniRestoreState(int stateId, NativeCallRtnInfo rtnInfo);

    public native void jniUpdateTimeOffset(int offset, NativeCallRtnInfo rtnInfo);

    /**
     * The count is taken from the flow array's length by updateHydro, so xsArea and sfcWidth must
     * match it.
     */
    public native void jniUpdateReachHydro(int subdomId, int numCells, double[] flow,
            double[] xsArea, double[] sfcWidth, int hydroUpdateType, NativeCallRtnInfo rtnInfo);

    /**
     * Each array is sent with its own length, so flows, outlet flows and device flows may differ
     * in size.
     */
    public native void jniUpdateResHydro(int subdomId, double storage, double seepage,
            double evapPrecip, int numFlows, double[] flows, int numOutletFlows, double[] outletFlows,
            int numTcdFlows, double[] tcdFlows, int hydroUpdateType, NativeCallRtnInfo rtnInfo);

    /**
     * updateHydro sends the boundary's saved flow for the six boundary types it lists.
     */
    public native void jniUpdateBoundaryFlow(int boundId, double flow, int hydroUpdateType,
            NativeCallRtnInfo rtnInfo);

    public native void jniSetInitialCellVolumes(NativeCallRtnInfo rtnInfo);

    /**
     * setInitialCellVolumesReach sends the subdomain's cell count, which may differ from
     * cellVols.length.
     */
    public native void jniSetInitialCellVolumesReach(int subdomId, int numCells, double[] cellVols,
            NativeCallRtnInfo rtnInfo);

    public native void jniFinalizeCompute(NativeCallRtnInfo rtnInfo);

    public native void jniSetWQConstituentValAll(int constitId, double val, NativeCallRtnInfo rtnInfo);

    public native void jniSetWQConstituentValSubDomain(int constitId, int subdomId, double val,
            NativeCallRtnInfo rtnInfo);

    public native void jniSetWQConstituentValCell(int constitId, int subdomId, int cellIdx, double val,
            NativeCallRtnInfo rtnInfo);

    public native void jniSetMinDz(int subdomId, double minDz, NativeCallRtnInfo rtnInfo);

    public native void jniSetBoundaryTempSource(int subdomBoundId, double val, NativeCallRtnInfo rtnInfo);

    /**
     * startEndFlag selects the start or end of step, and numCells tells the engine how many values
     * to return.
     */
    public native double[] jniGetWQConstituentVal(int subdomId, int constitId, int startEndFlag,
            int numCells, NativeCallRtnInfo rtnInfo);

    public native double[] jniGetWQPathwayVal(int subdomId, int pathwayId, int numCells, NativeCallRtnInfo rtnInfo);

    public native double[] jniGetWQDerivedVarVal(int subdomId, int derivedVarId, int numCells, NativeCallRtnInfo rtnInfo);

    public native double jniGetWQConstituentValAtJnct(int jnctId, int constitId, NativeCallRtnInfo rtnInfo);

    public native double jniGetWQConstituentValAtReach(int reachId, int constitId, NativeCallRtnInfo rtnInfo);

    public native double jniGetWQConstituentValAtReachEnd(int reachId, int constitId, NativeCallRtnInfo rtnInfo);

    public native double jniGetWQConstituentValAtBoundary(int boundaryId, int constitId, NativeCallRtnInfo rtnInfo);

    public native double[] jniGetWQConstituentValOutlets(int subdomId, int constitId, int numOutlets,
            NativeCallRtnInfo rtnInfo);

    public native double[] jniGetWQConstituentValTCDInlets(int subdomId, int constitId, int tcdId, int numInlets,
            NativeCallRtnInfo rtnInfo);

    public native double jniGetWQConstituentValTCDOptimized(int subdomId, int tcdId, NativeCallRtnInfo rtnInfo);

    public native double jniGetWQConstituentValFlowElev(int subdomId, int constitId, double flow,
            double elevation, NativeCallRtnInfo rtnInfo);

    /**
     * The same pattern as the constituent getter, with hydroResultType choosing the quantity and
     * numCellsOrFaces the length.
     */
    public native double[] jniGetHydroVal(int subdomIdx, int hydroResultType, int startEndFlag, int numCellsOrFaces, NativeCallRtnInfo rtnInfo);

    /**
     * getWQCDInletLevels uses this count as the length asked for from jniGetTCDInletElevs.
     */
    public native int jniGetNumTCDInletLevels(int subdomId, int tcdId, NativeCallRtnInfo rtnInfo);

    public native double[] jniGetTCDInletElevs(int subdomId, int tcdId,
            int numInletLevels, NativeCallRtnInfo rtnInfo);

    public native String jniGetVersionNum(NativeCallRtnInfo rtnInfo);

    public native void jniSetResThermalMixing(boolean useThermalMixing, NativeCallRtnInfo rtnInfo);

    /**
     * SUCCESS is the only id treated as success; OTHER marks a call that has not reported yet.
     */
    public enum RTNVAL {
        /**
         * Codes 0, 1 and 999. Only 0 counts as success in either isSuccess form.
         */
        SUCCESS(0),
        FAIL(1),
        OTHER(999);

        private final int id;
        RTNVAL(int idx) { id = idx; }
        /**
         * Package-private, so code outside hec.wqenginecore cannot read the raw code and uses
         * isSuccess instead.
         */
        int id() {return id;}

        public boolean isSuccess() {
            return this == SUCCESS;
        }

        /**
         * Compares a raw code, such as the value from NativeCallRtnInfo.getId, with SUCCESS's
         * code. For example isSuccess(1) and isSuccess(999) are both false.
         */
        public static boolean isSuccess(int id) {
            return id == SUCCESS.id;
        }
    }

    /**
     * An inner class, so it can only be created through an adapter instance. The message starts as
     * a single space, not empty.
     */
    public class NativeCallRtnInfo
    {
        /**
         * This class has no setter for id. isSuccess reads whatever the native call leaves in it.
         */
        int id;
        String message = " ";

        public NativeCallRtnInfo()
        {
            // A call starts as OTHER, not SUCCESS, so a native call that never writes a status is
            // not taken as success; isSuccess is true only when the engine has stored the SUCCESS
            // id (0).
            id = RTNVAL.OTHER.id();
        }

        public boolean isSuccess(){

            return id == RTNVAL.SUCCESS.id();
        }

        public int getId() {
            return id;
        }

        public String getErrorMessage()
        { 
            return message;
        }

        /**
         * Replaces the single-space default. No Java code in this class calls it.
         */
        public void setErrorMessage(String errorMessage)
        { 
            message = errorMessage; 
        }
    }
    
    /**
     * These ids are slot numbers for saving and restoring state; restoreState must get the same
     * constant that saveState used.
     */
    public enum STATE {
        /**
         * Seven slots numbered 0 to 6. Each name picks a separate stored state, so saving into one
         * slot leaves the others unchanged.
         */
        HINDCAST(0),
        OUTERLOOP(1),
        TRIAL(2),
        INNERLOOP(3),
        TIMEBLOCK(4),
        TIMEBLOCK2(5),
        PRECOMPUTE(6);
    
        private final int id;
        STATE(int idx) { id = idx; }
        /**
         * saveState and restoreState pass this value straight to the native calls.
         */
        public int id() {return id;}
    };

    /**
     * A null file name throws before the native call, since its length is read first.
     */
    public void setLogFile(String logFilename) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        jniSetLogFilename(logFilename, logFilename.length(), rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    /**
     * Each simple setter follows the same pattern: a fresh rtnInfo, one native call, and
     * WQException on any status but SUCCESS.
     */
    public void initCompute(int unitSystem) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        jniInit(unitSystem, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }
    
    public void setFlowComputeType(int flowComputeType) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        jniSetFlowComputeType(flowComputeType, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    public void setNumThreads(int nThreads) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        jniSetNumThreads(nThreads, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    public void setSolutionOrder(int solnOrder) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        jniSetSolutionOrder(solnOrder, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    public void setConservationType(int consType) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        jniSetConservationType(consType, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    /**
     * The engine gets every subdomain id in the extent first, then each subdomain's name and
     * geometry by that id.
     */
    public void setGeoData(Geometry geo) throws WQException{

        // Checked before any native call, so a null geometry leaves the engine untouched.
        if (geo == null){
            throw new WQException("Water Quality Geometry object is null");
        }

        List<SubDomain> subdomList = geo.getSubDomainsInExtent();

        // The ids go in list order, so sdIds[j] is the id of the j-th subdomain returned by
        // getSubDomainsInExtent. An empty list sends a count of 0.
        int nSubDom = subdomList.size();
        int[] sdIds = new int[nSubDom];
        for (int j = 0; j < nSubDom; j++){
            sdIds[j] = subdomList.get(j).getId();
        }

        // This one rtnInfo is reused for every native call below, so each call has to write its
        // own status; a call that left it untouched would still show the previous SUCCESS.
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        jniSetWQSubdomainIds(nSubDom, sdIds, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        for ( SubDomain subdom : subdomList ){

            // The name's length is sent with it, so a null name throws before the native call.
            String sdName = subdom.getName();
            int iwqsd = subdom.getId();
            int iwqsdType = subdom.getTypeId();
            int numCells = subdom.getNumCells();
            int numFaces = subdom.getNumFaces();
            int numFacesInternal = subdom.getNumFacesInternal();
            int[][] faceCells = subdom.get2DArrayFaceCells();
            int[][] cellFaces = subdom.getCellFaces();
            int[] bcidx = subdom.getArrayFlowFaceBoundaryIdx();
            double[] lngth = subdom.getCellLength();
            // Name and geometry are sent per subdomain, and the first failure stops the loop.
            // Subdomains earlier in the list stay configured in the engine.
            jniSetSubDomainName(iwqsd, sdName, sdName.length(), rtnInfo);
            if (!rtnInfo.isSuccess()){
                throw new WQException(rtnInfo);
            }
            jniSetSubDomainGeo(iwqsd, iwqsdType, numCells, numFaces, numFacesInternal, faceCells, cellFaces,
                    bcidx, lngth, rtnInfo);
            if (!rtnInfo.isSuccess()){
                throw new WQException(rtnInfo);
            }

            // Reservoirs also send their elevation-storage and elevation-area tables, whose row
            // counts are the array lengths, and their outlets grouped by parent element. Reaches
            // send nothing more here.
            if (subdom.getTypeId() == SubDomainType.RESERVOIR_1DV.id()){
                // Both tables must be non-null, since .length is read before the call.
                double[][] resElevStor = subdom.getElevStorData();
                double[][] resElevArea = subdom.getElevAreaData();
                int elevStorInterpType = subdom.getElevStorInterpType();
                jniSetResElevStorArea(iwqsd, resElevStor.length, resElevStor, resElevArea.length,
                        resElevArea, elevStorInterpType, rtnInfo);
                if (!rtnInfo.isSuccess()){
                    throw new WQException(rtnInfo);
                }

                // The elevation and area lists must be parallel: same outer size and same inner
                // sizes, or indexing throws. The parent count comes from the elevation list only,
                // and a null entry throws when unboxed.
                List<List<Double>> elevList = subdom.getOutletElev();
                List<List<Double>> areaList = subdom.getOutletArea();
                // For example, elevation lists [[100.0, 95.0], [80.0]] give two parent elements,
                // with two outlets and then one.
                int numParentOutletElems = elevList.size();
                jniSetNumResParentOutletElems(iwqsd, numParentOutletElems, rtnInfo);
                if (!rtnInfo.isSuccess()){
                    throw new WQException(rtnInfo);
                }

                for( int iparentElem = 0; iparentElem < numParentOutletElems; iparentElem++){
                    List<Double> outletElevs = elevList.get(iparentElem);
                    List<Double> outletAreas = areaList.get(iparentElem);
                    int numOutlets = outletElevs.size();
                    double[] elevs = new double[numOutlets];
                    double[] areas = new double[numOutlets];
                    // Each Double is unboxed, so a null elevation or area throws
                    // NullPointerException here.
                    for (int j = 0; j < numOutlets; j++){
                        elevs[j] = outletElevs.get(j);
                        areas[j] = outletAreas.get(j);
                    }

                    jniSetResOutletData( iwqsd, iparentElem, numOutlets, elevs, areas, rtnInfo);
                    if (!rtnInfo.isSuccess()){
                        throw new WQException(rtnInfo);
                    }
                }
            }
            else if (subdom.getTypeId() == SubDomainType.REACH_1D.id()){

            }

        }

    }

    /**
     * No null check, so a null subdomain throws when its id is read.
     */
    public void setReachRoutingInfo (SubDomain subdom, int routingMethod) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        jniSetReachRoutingInfo(subdom.getId(), routingMethod, rtnInfo);

        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    /**
     * Junction ids are sent first, because the connection of a local diversion below names a WQ
     * junction id rather than a subdomain id.
     */
    public void setBoundaryGeoData(Geometry geo) throws WQException{

        if (geo == null){
            throw new WQException("Water Quality Geometry object is null");
        }

        // Sending the junction ids here means callers do not need a separate setWQJnctIdData call
        // before this method.
        setWQJnctIdData(geo);

        List<SubDomainBoundary> boundList = geo.getBoundariesInExtent();

        int nSubDomBound = boundList.size();
        int[] sdbIds = new int[nSubDomBound];
        for (int j = 0; j < nSubDomBound; j++){
            sdbIds[j] = boundList.get(j).getId();
        }

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // Every boundary id is registered before any boundary's details.
        jniSetWQSubdomainBoundaryIds(nSubDomBound, sdbIds, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        for ( SubDomainBoundary bound : boundList ){
            String sdbName = bound.getName();
            int ibc = bound.getId();
            int ibcType = bound.getBoundaryTypeId();
            int[] connection = new int[2];
            // Stays 0 unless the downstream end is a reservoir in the geometry.
            double distToResDam = 0.;
            connection[0] = bound.getUpstreamSubDomainId();
            connection[1] = bound.getDownstreamSubDomainId();

            // For a local diversion the downstream end is replaced by the WQ junction mapped from
            // the RSS junction id; a negative RSS id keeps the downstream subdomain id. Diversions
            // always send a distance of 0.
            if (bound.getBoundaryType() == BoundaryType.LOCAL_DIVERSION ){
                int rssJnctId = bound.getDsDiversionJnctId();
                if (rssJnctId >= 0){
                    // If no WQ junction is mapped to the RSS id, getId on the null result throws
                    // NullPointerException.
                    int wqJnctId = geo.getWQJunction(rssJnctId).getId();
                    connection[1] = wqJnctId;
                }
            }
            else if (connection[1] >= 0
                    && geo.getSubDomain(connection[1]) != null
                    && geo.getSubDomain(connection[1]).getType() == SubDomainType.RESERVOIR_1DV){
                distToResDam = bound.getDistToResDam();
            }

            // Name, connection and distance are sent in that order for each boundary.
            jniSetSubDomainBoundaryName(ibc, sdbName, sdbName.length(), rtnInfo);
            if (!rtnInfo.isSuccess()){
                throw new WQException(rtnInfo);
            }
            jniSetSubDomainBoundary(ibc, ibcType, connection, rtnInfo);
            if (!rtnInfo.isSuccess()){
                throw new WQException(rtnInfo);
            }
            jniSetDistToResDam(ibc, distToResDam, rtnInfo);
            if (!rtnInfo.isSuccess()){
                throw new WQException(rtnInfo);
            }
        }

        // Runs after every boundary id has been sent, since the outlet data for each reservoir is
        // a list of boundary ids.
        List<SubDomain> subdomList = geo.getSubDomainsInExtent();

        for ( SubDomain subdom : subdomList ){

            if (subdom.getTypeId() == SubDomainType.RESERVOIR_1DV.id()){
                // The outlet boundary ids are unboxed one by one, so a null entry throws.
                List<Integer> bcIdList = subdom.getOutletBCIds();
                int numOutlets = bcIdList.size();
                int[] bcIds = new int[numOutlets];
                // Despite its name, iparentElem counts outlets here.
                for( int iparentElem = 0; iparentElem < numOutlets; iparentElem++){
                    bcIds[iparentElem] = bcIdList.get(iparentElem);
                }

                // Only reservoirs send this. Reaches in the list are skipped.
                jniSetResOutletBCData(subdom.getId(), numOutlets, bcIds, rtnInfo);
                if (!rtnInfo.isSuccess()){
                    throw new WQException(rtnInfo);
                }
            }

        }

    }

    /**
     * A subdomain with a null device list sends nothing, while an empty list sends a count of 0.
     */
    public void setWQControlDeviceData(Geometry geo) throws WQException{

        if (geo == null){
            throw new WQException("Water Quality Geometry object is null");
        }

        List<SubDomain> subdomList = geo.getSubDomainsInExtent();

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        for ( SubDomain subdom : subdomList ){

            List<WQControlDevice> wqControlDevices = subdom.getWqControlDevices();

            if (wqControlDevices != null){
                // The device count for a subdomain is sent before any device's data.
                jniSetNumResTCDs(subdom.getId(), wqControlDevices.size(), rtnInfo);
                if (!rtnInfo.isSuccess()){
                    throw new WQException(rtnInfo);
                }

                for ( WQControlDevice wqControlDevice : wqControlDevices ){
                    int tcdId = wqControlDevice.getId();
                    // The outlet array is always [parent outlet index, child outlet index].
                    int[] outletIdArray = new int[2];
                    outletIdArray[0] = wqControlDevice.getParentOutletIdx();
                    outletIdArray[1] = wqControlDevice.getChildOutletIdx();
                    // The port level count comes from the device and is not compared with the port
                    // array lengths here.
                    int numPortLevels = wqControlDevice.getNumPortLevels();
                    double[] elevs = wqControlDevice.getPortInvertElevation();
                    boolean[] isRect = wqControlDevice.getPortGeomRectangular();
                    double[] ht = wqControlDevice.getPortHeight();
                    double[] wd = wqControlDevice.getPortWidth();
                    double[] diam = wqControlDevice.getPortDiameter();
                    double bedElev = wqControlDevice.getBedElevation();

                    jniSetResTCDData(subdom.getId(), tcdId, outletIdArray, numPortLevels,
                            elevs, isRect, ht, wd, diam, bedElev, rtnInfo);

                    if (!rtnInfo.isSuccess()){
                        throw new WQException(rtnInfo);
                    }

                }
            }
        }
    }
    
    /**
     * Scriptable and without null checks. numElevs and elevArray go to the engine as given, and
     * the ids come from the subdomain and device.
     */
    @Scriptable
    public void reallocateWQControlDeviceElevs(SubDomain subdom,
            WQControlDevice wqControlDevice, int numElevs, 
            double[] elevArray) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        jniReallocateResTCDData(subdom.getId(), wqControlDevice.getId(), numElevs, elevArray, rtnInfo);

        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

    }

    /**
     * Every device with the given release element id is updated. No match does nothing, and elevs
     * must have one entry per port level.
     */
    public void setWQControlDeviceElev(SubDomain subdom, int rssElemId, double[] elevs) throws WQException{

        // Only the subdomain is checked. A null elevs array throws at elevs.length when a device
        // matches.
        if (subdom == null){
            throw new WQException("Water Quality Geometry Subdomain object is null");
        }

        List<WQControlDevice> wqControlDevices = subdom.getWqControlDevices();

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        if (wqControlDevices != null){
            for ( WQControlDevice wqControlDevice : wqControlDevices ){
                // For example, two devices with release element id 7 are both updated when
                // rssElemId is 7, each with the same elevs array.
                if (wqControlDevice.getRssReleaseElemId() == rssElemId){
                    int tcdId = wqControlDevice.getId();
                    int numPortLevels = wqControlDevice.getNumPortLevels();
                    // Checked before the native call, so a wrong-length array never reaches the
                    // engine for that device.
                    if (numPortLevels != elevs.length){
                        throw new WQException("Number of port levels != length of input elevs array");
                    }

                    jniSetResTCDElev(subdom.getId(), tcdId, numPortLevels, elevs, rtnInfo);

                    if (!rtnInfo.isSuccess()){
                        throw new WQException(rtnInfo);
                    }
                }
            }
        }
    }
    
    /**
     * The four gate index arrays are passed through without checks.
     */
    public void setShastaTCDInfo(int sdId, int tcdId, 
              int[] sideGateIdx, int[] lowerGateIdx, int[] middleGateIdx, int[] upperGateIdx) throws WQException{  

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        jniSetShastaTCDInfo(sdId, tcdId, sideGateIdx, lowerGateIdx, middleGateIdx, upperGateIdx, rtnInfo);

        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

    }

    /**
     * Sends junction ids only; setWQJnctGeoData sends each junction's name and boundary list by
     * these ids.
     */
    public void setWQJnctIdData(Geometry geo) throws WQException{

        if (geo == null){
            throw new WQException("Water Quality Geometry object is null");
        }

        // Extent junctions in list order, and an empty list sends a count of 0.
        List<SubDomainJunction> jnctList = geo.getWQJunctionsInExtent();

        int nSubDomJnct = jnctList.size();
        int[] sdjIds = new int[nSubDomJnct];
        for (int j = 0; j < nSubDomJnct; j++){
            sdjIds[j] = jnctList.get(j).getId();
        }

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        jniSetWQSubdomainJunctionIds(nSubDomJnct, sdjIds, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

    }

    /**
     * Names and boundary lists refer to junction ids, so setWQJnctIdData must already have run.
     * bIds are SubDomainBoundary ids, the same kind of ids setBoundaryGeoData registers.
     */
    public void setWQJnctGeoData(Geometry geo) throws WQException{

        if (geo == null){
            throw new WQException("Water Quality Geometry object is null");
        }

        List<SubDomainJunction> jnctList = geo.getWQJunctionsInExtent();

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        for ( SubDomainJunction jnct : jnctList ){

            int ij = jnct.getId();
            String jnctName = jnct.getName();
            List<SubDomainBoundary> bList = jnct.getBoundaryList();
            // A junction with no boundaries sends nBCs 0 and an empty array.
            int nBCs = bList.size();
            int[] bIds = new int[nBCs];
            for (int j = 0; j < nBCs; j++){
                SubDomainBoundary sdb = bList.get(j);
                bIds[j] = sdb.getId();
            }

            // A null junction name throws when its length is read.
            jniSetJunctionName(ij, jnctName, jnctName.length(), rtnInfo);
            if (!rtnInfo.isSuccess()){
                throw new WQException(rtnInfo);
            }
            jniSetSubDomainJunction(ij, nBCs, bIds, rtnInfo);
            if (!rtnInfo.isSuccess()){
                throw new WQException(rtnInfo);
            }
        }

    }

    /**
     * The list from getRegions is used through a raw cast. A region's members are linked only when
     * they resolve to a subdomain in extent; members outside it are skipped.
     */
    public void setWQRegions(Geometry geo) throws WQException{

        if (geo == null){
            throw new WQException("Water Quality Geometry object is null");
        }

        // No null check on the region set, so a geometry without one throws here.
        RegionSet regionSet = geo.getRegionSet();
        List<Region> wqRegions = (List) regionSet.getRegions();

        // Region ids go in list order. setWQParameterData reads the same list, so its per-region
        // arrays line up with these ids.
        int nRegions = wqRegions.size();
        int[] regionIds = new int[nRegions];
        for (int ireg = 0; ireg < nRegions; ireg++){
            regionIds[ireg] = wqRegions.get(ireg).getId();
        }

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        jniSetWQRegionIds(nRegions, regionIds, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        // Fetched once and used for the membership test below.
        List<SubDomain> subdomList = geo.getSubDomainsInExtent();

        for (Region reg : wqRegions) {
            int regId = reg.getId();
            Collection<SubDomainRef> sdRefList = reg.getElements();

            for (SubDomainRef sdRef : sdRefList){

                // A ref that resolves to null fails the contains test, unless the extent list
                // itself holds null.
                SubDomain wqGeoSD = sdRef.getSubDomain(geo);

                if(subdomList.contains(wqGeoSD)){

                    jniSetWQSubdomainRegion(wqGeoSD.getId(), regId, rtnInfo);
                    if (!rtnInfo.isSuccess()){
                        throw new WQException(rtnInfo);
                    }
                }

            }
        }
    }

    public void setRunTimeInfo(WQTime wqtime) throws WQException{

        if (wqtime == null){
            throw new WQException("Water Quality Time object is null");
        }

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // All four values are read from wqtime in one call, with both time steps in seconds.
        jniSetRunTimeInfo(wqtime.getStartTimeString(),
                wqtime.getEndTimeString(),
                wqtime.getDeltaTinSec(),
                wqtime.getWQDeltaTinSec(),
                rtnInfo);

        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    /**
     * A relative path is resolved against the current working directory before it is sent.
     */
    public void setParamFilePaths(String libraryName, Path path) throws WQException{

        // A null path throws here, before any native call.
        String pth = path.toAbsolutePath().toString();
        
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();
        
        // libraryName's length is also read, so a null name throws before the call.
        jniSetParamFilePath(libraryName, libraryName.length(), pth, pth.length(), rtnInfo);
        
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    /**
     * Pathway and derived-variable flags are sent before the constituent ids, which go in list
     * order. options must not be null.
     */
    public void setWQConstituentData(ConstituentSet wqConstitSet, OutputVariableOptions options) throws WQException{

        if (wqConstitSet == null){
            throw new WQException("Water Quality Constituent Set object is null");
        }
        
        // The four flags are read before any native call, so a null options object throws before
        // anything is sent.
        boolean useHeatBudget = options.shouldOutputHeatBudget();
        boolean useGcPathways = options.shouldOutputGeneralPathways();
        boolean useNsm1Pathways = options.shouldOutputNsmPathways();
        boolean useDerivedVars = options.shouldOutputNsmVaribles();

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // Each flag goes in its own call, in this fixed order, and stops at the first failure.
        jniSetPathwaysTemperature(useHeatBudget, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
        jniSetPathwaysGC(useGcPathways, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
        jniSetPathwaysNSM1(useNsm1Pathways, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
        jniSetDerivedVars(useDerivedVars, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        List<Constituent> wqConstitList = (List) wqConstitSet.getConstituentList();
        int nwqc = wqConstitList.size();
        int[] idxList = new int[nwqc];

        // For example, constituents with ids 0, 5 and 12 give idxList [0, 5, 12] and nwqc 3.
        int count = 0;
        for (Constituent wqConstit : wqConstitList ){
            idxList[count] = wqConstit.getId();
            count++;
        }

        jniSetWQConstituentInfo(nwqc, idxList, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

    }

    /**
     * timeVaryingParams is an output: it is cleared and refilled with each region whose parameter
     * is not a plain value. For each parameter id every region is resolved, so the engine always
     * gets arrays of nRegions entries in region-list order.
     */
    public void setWQParameterData(ParameterSet wqParameterSet, Geometry geo, Set<Parameter> params, 
            ArrayList<WQParamTimeVarData> timeVaryingParams) throws WQException {

        if (wqParameterSet == null){
            throw new WQException("Water Quality Parameter Set object is null");
        }

        Set<Integer> paramIdSet = wqParameterSet.getParameterIds();
        Set<Integer> paramOptionIdSet = wqParameterSet.getParameterOptionIds();

        // No null check on geo here, unlike most geometry-based setters.
        RegionSet regionSet = geo.getRegionSet();
        List<Region> wqRegions = (List) regionSet.getRegions();

        int nRegions = wqRegions.size();
        
        // Cleared even if the call later throws, so after a failure the list may hold entries for
        // only some parameters.
        timeVaryingParams.clear();
        // -9999 is the missing-data flag; the same value is used in setWQParameterDataSingleRegion
        // and for dzmax in setResDispersionWind.
        double missingDataFlag = -9999.;

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // For example, parameter 12 over three regions, where region 2 has a plain value of 0.5
        // and the others are time-varying with default 1.0, sends [1.0, 0.5, 1.0] and adds two
        // entries to timeVaryingParams.
        for ( Integer paramId : paramIdSet ){

            double[] valByRegion = new double[nRegions];
            double[] thetaByRegion = new double[nRegions];

            for (int ireg = 0; ireg < nRegions; ireg++){

                Region wqRegion = wqRegions.get(ireg);
                RegionRef regRef = wqRegion.buildRef();
                // The region-specific setting is looked up first through a ref built from the
                // region.
                ParameterSetting pSetting = wqParameterSet.getParameterSetting(paramId, regRef); 

                boolean useBase = false;
                // No region-specific setting means the base setting is used, and useBase records
                // that for the time-varying entry.
                if (pSetting  == null){
                    // If the base setting is also null, the getParameterValue call below throws
                    // NullPointerException.
                    pSetting = wqParameterSet.getParameterSetting(paramId);
                    useBase = true;
                }

                // Every parameter id in the set must have a matching Parameter, or the whole call
                // fails with this region named.
                Parameter param = params.stream()
                    .filter(p -> p.getId()==paramId)
                    .findFirst()
                    .orElseThrow( () -> new WQException("Data not found for water quality parameter id: " + paramId + " in Region: " + wqRegion.getName()));

                // Read once per region and used both for a value left at its default and for
                // time-varying settings.
                double defaultVal = param.getDefaultValue();

                ParameterSettingValue<?> paramSettingVal = pSetting.getParameterValue();

                // Only plain values are final here. Every other type sends the default and is
                // recorded for later updates.
                if (paramSettingVal.getType() == WQParameterType.Value){
                    Double val;
                    // A null value means the default was selected, so the Parameter's default is
                    // sent.
                    if (paramSettingVal.getValue() == null){
                        //Data User selected Default
                        val = defaultVal;
                    }
                    else{
                        // The value is read again through pSetting and cast to Double. A value of
                        // another type would throw ClassCastException.
                        val = (Double)pSetting.getParameterValue().getValue();
                    }
                    
                    valByRegion[ireg] = val;
                }
                else{
                    valByRegion[ireg] = defaultVal; //Put default value, it will be set by the WQ engine before each compute
                    // Each record keeps the region id, the setting, the parameter name, the
                    // default and whether the base setting was used.
                    timeVaryingParams.add(new WQParamTimeVarData(wqRegion.getId(), pSetting, param.getName(), defaultVal, useBase));
                }

                Double theta = pSetting.getTheta();
                // A missing theta is sent as the -9999 flag; for example a null theta gives
                // thetaByRegion[ireg] = -9999.0.
                thetaByRegion[ireg] = Optional.ofNullable(theta).orElse(missingDataFlag); 

            }
            // Called once per parameter id, after every region is filled, so one parameter's
            // failure leaves earlier parameters already sent.
            jniSetWQParameterValuesReal(paramId, nRegions, valByRegion, thetaByRegion, rtnInfo);
            if (!rtnInfo.isSuccess()){
                throw new WQException(rtnInfo);
            }

        }

        for ( Integer paramOptId : paramOptionIdSet ){

            // Options are sent after every real-valued parameter.
            int[] valByRegion = new int[nRegions];

            for (int ireg = 0; ireg < nRegions; ireg++){

                Region wqRegion = wqRegions.get(ireg);
                RegionRef regRef = wqRegion.buildRef();
                ParameterOptionSetting pSetting = wqParameterSet.getParameterOptionSetting(paramOptId, regRef); 
                // Option settings use the same fallback from region to base setting; a null option
                // throws when unboxed.
                if (pSetting  == null){
                    pSetting = wqParameterSet.getParameterOptionSetting(paramOptId);
                }

                Integer ival = pSetting.getOption();
                // For example, an option setting of 2 in every region of a three-region list sends
                // [2, 2, 2].
                valByRegion[ireg] = ival;
            }

            jniSetWQParameterValuesInteger(paramOptId, nRegions, valByRegion, rtnInfo);
            if (!rtnInfo.isSuccess()){
                throw new WQException(rtnInfo);
            }

        }
    }

    /**
     * The value is sent as given. Only theta gets the missing-data substitution.
     */
    public void setWQParameterDataSingleRegion(int wqParameterId, int wqRegionId,
            double wqParamVal, Double wqThetaVal) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // A null theta becomes the -9999 missing-data flag, as in setWQParameterData.
        double theta = (double)Optional.ofNullable(wqThetaVal).orElse(-9999.);

        jniSetWQParameterValuesRealSingleRegion(wqParameterId, wqRegionId, wqParamVal, theta, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    public String getPathwayName(int pathwayIdx) throws WQException{
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // The engine is asked for at most 80 characters.
        int maxDisplayChars = 80;
        // The name comes back from the engine. An index the engine rejects gives a WQException
        // rather than a null.
        String pwName = jniGetPathwayName(pathwayIdx, maxDisplayChars, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return pwName;

    }

    /**
     * Same pattern as getPathwayName, for derived variables.
     */
    public String getDerivedVarName(int derivedVarIdx) throws WQException{
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        int maxDisplayChars = 80;
        String dvName = jniGetDerivedVarName(derivedVarIdx, maxDisplayChars, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return dvName;

    }

    /**
     * Returns the engine's units text for the pathway, with the same 80-character request.
     */
    public String getPathwayUnits(int pathwayIdx) throws WQException{
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        int maxDisplayChars = 80;
        String pwUnits = jniGetPathwayUnits(pathwayIdx, maxDisplayChars, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return pwUnits;

    }

    /**
     * Units for a derived variable, with the same 80-character request.
     */
    public String getDerivedVarUnits(int derivedVarIdx) throws WQException{
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        int maxDisplayChars = 80;
        String dvUnits = jniGetDerivedVarUnits(derivedVarIdx, maxDisplayChars, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return dvUnits;

    }

    /**
     * Takes no arguments, so the engine uses data it already holds.
     */
    public void setLightFieldParams() throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();
        
        jniSetLightFieldParams(rtnInfo);
        
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    /**
     * With a null station set or geometry nothing is sent. Only active stations are registered.
     * Ids and names are sent before the missing assignment set is detected, so that error comes
     * after part of the data has been set.
     */
    public void setMetStations(MetStationSet metStationSet, Geometry geo) throws WQException{

        // Created before the null check, but nothing is sent when the method returns early.
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();
        if (metStationSet == null || geo == null){
            return;
        }

        // Inactive stations are left out of ids, names and assignments alike.
        List<MetStation> metStationList = metStationSet.getActiveStations();


        int nMetStats = metStationList.size();
        int[] metStatIds = new int[nMetStats];
        for (int ims = 0; ims < nMetStats; ims++){
            metStatIds[ims] = metStationList.get(ims).getId();
        }
        // An empty active list still sends a count of 0.
        jniSetMetStationIds(nMetStats, metStatIds, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        for(MetStation ms : metStationList){
            // A null station name throws when its length is read.
            jniSetMetStationName(ms.getId(), ms.getName(), ms.getName().length(), rtnInfo);
            if (!rtnInfo.isSuccess()){
                throw new WQException(rtnInfo);
            }
        }
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }


        int metSetId = metStationSet.getId();
    
        // A missing assignment set throws, but only after station ids and names are in the engine.
        MetAssignmentSet assignmentSet = geo.getMetAssignmentSet();
        if (assignmentSet == null){
            throw new WQException("WQ Error: no Met Station Assignment Set found for WQ Geometry Id: " + geo.getId());
        }

        List<SubDomain> subdomList = geo.getSubDomainsInExtent();
        // Assignments are keyed by this station set's id. A pair is sent only when it has a
        // station id and a subdomain in extent.
        Set<? extends SubDomainRef> refs = assignmentSet.getSubDomainRefs(metSetId);
        for (SubDomainRef ref : refs){
            // The station id comes from the assignment itself, not from the active list, so it is
            // not checked against the ids just sent.
            Integer msId = assignmentSet.getMetStationId(metSetId, ref);
            SubDomain subDom = geo.getSubDomain(ref);
            // For example, a ref that resolves to a subdomain outside the extent is skipped even
            // when it has a station id.
            if (msId != null && subDom != null && subdomList.contains(subDom)){
                jniSetWQSubdomainMetStation(subDom.getId(), msId, rtnInfo);
                if (!rtnInfo.isSuccess()){
                    throw new WQException(rtnInfo);
                }
            }
        }
    }

    /**
     * For each active station, every MetVariableTypes value that the station defines is fetched,
     * converted and checked for missing values before being sent; types the station lacks are
     * skipped.
     */
    public void setMetData(MetStationSet metStationSet, DataProvider provider, WQTime time) throws WQException{

        // A null station set throws here, since there is no null check.
        List<MetStation> metStatList = metStationSet.getActiveStations();
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        for (MetStation metStat : metStatList){
            int ims = metStat.getId();
            List<MetVariable> variables = metStat.getVariables();

            // Types are visited in MetVariableTypes declaration order, and that sets the order of
            // the native calls for each station.
            for (MetVariableTypes mvType : MetVariableTypes.values() ){
                // Picks the first variable of this type, so duplicates of one type after the first
                // are ignored.
                MetVariable metVar = getVariable(variables, mvType);
                if (metVar != null){
                    int imetVar = mvType.getId();

                    try{

                        // Returns null when the variable has no selected source. The check below
                        // then rejects the null series.
                        double[] metData = getMetTimeSeriesValues(metVar, provider, time, variables, metStat);
                        boolean tsCheck = checkTimeSeriesValues(metData);
                        
                        // For example, a series whose third value equals the marker throws with
                        // "Data value is missing at index 2".
                        if (!tsCheck){
                            String msg = reportTimeSeriesProblem(metData);
                            throw new WQException("Meteorological timeseries data for Station " + metStat.getName() + "\n" + msg + "\n Parameter " + metVar.getType() + " is missing data\n");
                        }
                        
                        // An "Elevation" source is sent like a "Constant Value" source: only the
                        // first value goes to the engine.
                        if ("Constant Value".equals(metVar.getSelectedDataSourceName()) || "Elevation".equals(metVar.getSelectedDataSourceName())) {
                            //Constant data only needs a single value
                            jniSetMetDataConstant(ims, imetVar, metData[0], rtnInfo);

                            if (!rtnInfo.isSuccess()){
                                throw new WQException(rtnInfo);
                            }
                        }
                        else {
                            int recLen = metData.length;

                            // Cannot be null here, since a missing source leaves metData null and
                            // the series check above throws first.
                            Data selectedData = getSelectedData(metVar);

                            int dataTypeId = selectedData.getCompType();

                            jniSetMetDataTimeSeries(ims, imetVar, recLen, metData, dataTypeId, rtnInfo);

                            if (!rtnInfo.isSuccess()){
                                // For DSS data the message prefers the file and record path the
                                // provider resolves over the ones stored on the data object.
                                if (selectedData instanceof DssData){
                                    DssData dssData = (DssData) selectedData;
                                    String dssFile = dssData.getDssFilePath();
                                    String dssPath = dssData.getDssPath();
                                    // The provider may resolve a different file and record than
                                    // those stored on the data object. Its answer replaces them
                                    // when it is non-null.
                                    DSSIdentifier dssId = provider.getLocationFileAndPath(dssData, metStat.getName(), metVar.getType());
                                    if (dssId != null){
                                        dssFile = dssId.getFileName();
                                        dssPath = dssId.getDSSPath();
                                    }

                                    String dssInfo = "Dss filename: " + dssFile + "\nDss record name: " + 
                                        dssPath + "\nUnits: " + dssData.getUnits() + "\nWindow start time: " + time.getStartTimeString() + 
                                        "\nWindow end time: " + time.getEndTimeString() + "\n\n";
                                        
                                    throw new WQException(dssInfo, rtnInfo);
                                }
                                throw new WQException(rtnInfo);
                            }
                        }// Variable selected data test
                    }catch (UnitsConversionException e){

                        // Looks up the selected data again only to report its units.
                        throw new WQException("Units conversion error for Station " + metStat.getName() +
                            "\nParameter " + metVar.getType() + 
                            "\nUnits: " + getSelectedData(metVar).getUnits() + "\n");

                    }
                }// Variable metVar test
            }
        }
    }

    /**
     * False for null, empty, or any value equal to the missing-value marker.
     */
    private boolean checkTimeSeriesValues(double[] dataValues){

        // Empty and null series are both treated as missing.
        if( dataValues == null || dataValues.length == 0 ){
            return false;
        }

        // Only an exact match with this value counts as missing; a value near it is not caught.
        return Arrays.stream(dataValues).noneMatch(x -> x == -3.4028234663852886E38);
    }

    /**
     * Reports only the first missing index. Returns an empty string when nothing is found, for
     * example for an empty array, so the message can be blank.
     */
    private String reportTimeSeriesProblem(double[] dataValues){

        if( dataValues == null ){
            return "Data is null";
        }

        // For example, [1.0, marker, marker] reports index 1 only.
        for (int j=0; j<dataValues.length; j++){
            if (dataValues[j] == -3.4028234663852886E38){
                return "Data value is missing at index " + j;
            }
        }

        return "";
    }

    /**
     * Returns null when the variable has no selected data source, and throws when the provider
     * returns null or no values. Only the atmospheric pressure result is reassigned, because the
     * elevation path builds a new array; the other conversions' return values are not used, so
     * they take effect only through changes made to dataValues itself.
     */
    private double[] getMetTimeSeriesValues(MetVariable metVar, DataProvider provider, WQTime wqRTW,
                List<MetVariable> variables, MetStation metStat) throws UnitsConversionException, WQException{

        double[] dataValues = null;

        // Null when no data source has the selected name, and then the method returns null.
        Data selectedData = getSelectedData(metVar);

        if (selectedData != null ){
            String units = selectedData.getUnits();

            // For DSS data, non-empty interpreted units replace the record's declared units for
            // every conversion below.
            if(selectedData instanceof DssData){
                String interpUnits = ((DssData)selectedData).getInterpretedUnits();
                if (interpUnits != null && !interpUnits.isEmpty()){
                    units = interpUnits;
                }
            }

            // The provider receives the station and type name along with the run time window.
            dataValues = provider.getDataValues(selectedData, wqRTW, metStat, metVar.getType());
            
            if (dataValues == null || dataValues.length == 0){
                throw new WQException("Meteorological data for Station " + metStat.getName() +
                        "\n Parameter " + metVar.getType() + " not found\n");
            }

            // The type is matched by name; a variable whose name matches no MetVariableTypes value
            // is returned unconverted.
            MetVariableTypes matchingType = getMetVariableType(metVar);

            // The four types not listed fall to default and are returned as fetched.
            if (matchingType != null) {
                switch (matchingType) {
                case ATMOSPHERIC_PRESSURE:
                        // The result is reassigned because the elevation path builds a new array.
                        dataValues = convertAtmoValues(metVar, dataValues, selectedData, units, metStat);
                        break;
                case AIR_TEMPERATURE:
                        convertAirTemp(metVar, dataValues, units, metStat);
                        break;
                case HUMIDITY:
                        convertHumidity(metVar, dataValues, selectedData, units, provider, wqRTW, variables, metStat);
                        break;
                case SHORTWAVE_RADIATION:
                        convertSWRad(metVar, dataValues, selectedData, units,
                                        provider, wqRTW, variables, metStat);
                        break;
                case WIND_SPEED:
                        convertWindSpeed(metVar, dataValues, units, metStat);
                        break;
                default:
                        break;
                }
            }
        }
        return dataValues;
    }
    
    /**
     * Converts to deg C. Unlike the other met conversions it does no negativity check, so sub-zero
     * temperatures pass.
     */
    public static double[] convertAirTemp(MetVariable metVar, double[] dataValues, String units, MetStation metStat)
                    throws UnitsConversionException {

            // Returns the array it was given. getMetTimeSeriesValues ignores this return value.
            UnitUtil.convertUnits(dataValues, units, "deg C");
            return dataValues;
    }

    /**
     * Units equal to "atm" in any case pass through unchanged. An "Elevation" source is converted
     * to metres and each elevation is turned into a pressure in atm, which yields a new array; any
     * other unit must be convertible to kPa and is then turned into atm. Negative results are
     * rejected in both cases.
     */
    public static double[] convertAtmoValues(MetVariable metVar, double[] dataValues, Data selectedData, String units,
            MetStation metStat) throws UnitsConversionException, WQException {

        // For example, "ATM" and "atm" both skip conversion but still get the negativity check.
        if (!"atm".equalsIgnoreCase(units)) {
            // selectedData was chosen by matching getSelectedDataSourceName, so this name test
            // mirrors the "Elevation" test in setMetData.
            if ("Elevation".equals(selectedData.getName())) {
                UnitUtil.convertUnits(dataValues, units, "m");
                dataValues = Arrays.stream(dataValues).map(v -> ConversionUtils.elevationToPressureAtm(v)).toArray();
            } else {
                // Checked first so an unknown unit fails as a UnitsConversionException naming kPa,
                // before any value changes.
                if (!UnitUtil.canConvertBetweenUnits(units, "kPa")) {
                    throw new UnitsConversionException(units, "kPa");
                }
                UnitUtil.convertUnits(dataValues, units, "kPa");
                // The converted values are read back through dataValues, since no return value is
                // used.
                ConversionUtils.convertKPaToAtm(dataValues);
            }
        }
        checkNegative(dataValues, metVar, metStat);
        return dataValues;
    }

    /**
     * The result is vapor pressure in millibars. The tests run in order: anything UnitUtil can
     * convert to mb, then dew point ("dewpt"), then relative humidity, "rh", wet bulb or "%"; any
     * other unit throws. A unit string that would match more than one test takes the first.
     */
    public double[] convertHumidity(MetVariable metVar, double[] dataValues, Data selectedData, String units,
            DataProvider provider, WQTime time, List<MetVariable> variables,
            MetStation metStat) throws UnitsConversionException, WQException {

        // Units that UnitUtil already understands as a pressure take this branch, before any text
        // matching.
        if (UnitUtil.canConvertBetweenUnits(units, "mb")) {
            UnitUtil.convertUnits(dataValues, units, "mb");
        } else if (units.toLowerCase().contains("dewpt")) {
            // Any dew point unit whose lower-cased text contains the letter "f" is treated as
            // Fahrenheit.
            if (units.toLowerCase().contains("f")) {
                //Call temp conversion to convert from F to C
                UnitUtil.convertUnits(dataValues, "deg F", "deg C");
            }
            // Dew point in deg C becomes a saturation vapor pressure in mb, which is the vapor
            // pressure of the air.
            ConversionUtils.airTempToSatVapPresMb(dataValues);
        } else if (units.toLowerCase().contains("relative") || units.toLowerCase().contains("rh")
                || units.toLowerCase().contains("wetbulb") || units.contains("%")) {

            // Air temperature data is also needed for conversion
            MetVariable airTempVar = getMetVariable(variables, MetVariableTypes.AIR_TEMPERATURE);
            // Relative humidity and wet bulb both need the same station's air temperature series.
            if (airTempVar == null) {
                throw new WQException("Air Temperature dataset undefined. Dataset needed in order to "
                        + "calculate water vapor pressure for Met Station: " + metStat.getName());
            }

            // The air temperature series is read through the same path as any met variable, so it
            // arrives already converted to deg C.
            double[] airTempVals = getMetTimeSeriesValues(airTempVar, provider, time, variables, metStat);
            // The air temperature source must exist, because the series fetch above would have
            // returned null without it.
            Data airTempData = getSelectedData(airTempVar);
            // Sources named "Constant Value" are flagged so the conversion can pair a single value
            // with a full series.
            boolean constantAirT = "Constant Value".equals(airTempData.getName());
            boolean constantHumidity = "Constant Value".equals(selectedData.getName());

            // Only wet bulb units get the Fahrenheit step. Relative humidity values are not
            // temperatures.
            if (units.toLowerCase().contains("wetbulb")) {
                if (units.toLowerCase().contains("f")) {
                    //Call temp conversion to convert from F to C
                    UnitUtil.convertUnits(dataValues, "deg F", "deg C");
                }
            }

            // The units text is passed on, so the conversion can tell relative humidity from wet
            // bulb input.
            ConversionUtils.convertRHandTempToMb(dataValues, constantHumidity, airTempVals, constantAirT, units);
        } else {
            throw new UnitsConversionException(units, "mb");
        }
        // Every branch that returns ends here, so vapor pressure from any input is checked for
        // negatives.
        checkNegative(dataValues, metVar, metStat);

        return dataValues;
    }

    /**
     * This wrapper exists to add the negativity check around the unit conversion.
     */
    public static double[] convertSWRad(MetVariable metVar, double[] dataValues, Data selectedData, String units,
            DataProvider provider, WQTime time, List<MetVariable> variables,
            MetStation metStat) throws UnitsConversionException, WQException {


        // The overload's result is reassigned, though the shown branches return the same array
        // they receive.
        dataValues = convertSWRad(dataValues, units);
        
        checkNegative(dataValues, metVar, metStat);
        
        return dataValues;
    }

    /**
     * Units convertible to W/m2 go through UnitUtil; otherwise the lower-cased unit string is
     * searched for the enum's text, so those enum strings must themselves be lower case to match.
     * A unit containing "fraction" is returned unchanged; anything else throws.
     */
    public static double[] convertSWRad(double[] dataValues, String units) throws UnitsConversionException {

     // Convertible units take priority. For example a unit that UnitUtil converts to W/m2 never
     // reaches the text tests.
     if (UnitUtil.canConvertBetweenUnits(units, ShortWaveRadiationUnits.WATTS_PER_M2.toString())) {
            UnitUtil.convertUnits(dataValues, units, ShortWaveRadiationUnits.WATTS_PER_M2.toString());
        }
        else if (units.toLowerCase().contains(ShortWaveRadiationUnits.CAL_PER_CM2_PER_DAY.toString())) {
            ConversionUtils.convertCalPerCm2PerDayToWattPerM2(dataValues);
        }
        else if (units.toLowerCase().contains(ShortWaveRadiationUnits.MJ_PER_M2_PER_DAY.toString())) {
            // Tested after the cal/cm2/day text, so a unit string that contains both texts takes
            // the first branch.
            ConversionUtils.convertMJPerM2PerDayToWPerM2(dataValues);
        }
        else if (units.toLowerCase().contains("fraction")) {
            //fraction values are passed on unconverted
        }
        else {
            // The exception names the target unit, so the message shows what the input could not
            // be converted to.
            throw new UnitsConversionException(units, ShortWaveRadiationUnits.WATTS_PER_M2.toString());
        }

        return dataValues;
    }
     

    public static double[] convertWindSpeed(MetVariable metVar, double[] dataValues, String units, MetStation metStat)
            throws UnitsConversionException, WQException {
        // Only units convertible to m/s are accepted. There is no text matching here, unlike
        // humidity and radiation.
        if (UnitUtil.canConvertBetweenUnits(units, "m/s")) {
            UnitUtil.convertUnits(dataValues, units, "m/s");

        // Runs only on the conversion path, because the other branch always throws.
        checkNegative(dataValues, metVar, metStat);
        return dataValues;
        } else {
            throw new UnitsConversionException(units, "m/s");
        }
    }

    /**
     * Throws on the first negative value; values that RMAConst.isValidValue rejects are skipped
     * and never fail this check.
     */
    private static void checkNegative(double[] dataValues, MetVariable metVar, MetStation metStat) throws WQException{

        // Checks every value, including constant series of one value.
        for (double dataValue : dataValues){
            if (RMAConst.isValidValue(dataValue) && dataValue < 0){
                throw new WQException("Error: negative timeseries value found for " + metVar.getType() +
                    " for met station: " + metStat.getName());
            }
        }
    }

    /**
     * Null when no enum value has the variable's type name.
     */
    private MetVariableTypes getMetVariableType(MetVariable metVar){

        // Uses the first match in declaration order, so two enum values with the same name would
        // resolve to the first.
        return Arrays.stream(MetVariableTypes.values())
                            .filter( v -> v.getName().equals(metVar.getType()))
                            .findFirst()
                            .orElse(null);
    }

    /**
     * Compares from the type side, so a variable with a null type is skipped; a null list throws.
     */
    private MetVariable getMetVariable(List<MetVariable> variables, MetVariableTypes type) {

        // Used for the air temperature lookup during humidity conversion.
        return variables.stream()
                .filter(v -> type.getName().equals(v.getType()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Null-safe on the list but compares from the variable side, so a variable with a null type
     * throws.
     */
    private static MetVariable getVariable(List<MetVariable> vars, MetVariableTypes type) {

        // Used by setMetData to find each station's variable for a type.
        MetVariable retval = null;
        if (vars != null) {
            retval = vars.stream()
                    .filter(t -> t.getType().equals(type.getName()))
                    .findFirst()
                    .orElse(null);
        }
        return retval;
    }

    /**
     * Returns null when no source has the selected name. Objects.equals lets a null name match a
     * source whose name is also null.
     */
    public Data getSelectedData(MetVariable variable) {
        // Only the first source with the selected name is returned, even if names repeat.
        String name = variable.getSelectedDataSourceName();
        return variable.getDataSources().stream()
                .filter(d -> Objects.equals(d.getName(), name))
                .findFirst()
                .orElse(null);
    }

    /**
     * Interpolation methods are sent before any values; reservoir profiles go before boundary
     * values.
     */
    public void setInitialConditions(InitialConditionSet icSet, Geometry wqGeo,
            ConstituentSet cs) throws WQException {

        // Neither type is checked for null, and setICReachMethod reads type.id().
        InterpolationType reachMethod = icSet.getReachInterpolationType();
        InterpolationType reservoirMethod = icSet.getReservoirInterpolationType();
        setICReachMethod(reachMethod);
        setICReservoirMethod(reservoirMethod);
        // Reservoir profiles are sent for all constituents before any boundary values.
        setICReservoirs(icSet, wqGeo, cs);
        setICJunctions(icSet, wqGeo, cs);
    }

    /**
     * Only constituents present in cs and subdomains in the geometry's extent are set; a ref with
     * no depths is skipped.
     */
    private void setICReservoirs(InitialConditionSet icSet, Geometry wqGeo, ConstituentSet cs) throws WQException {

        // Fetched once and used to skip refs that resolve outside the extent.
        List<SubDomain> subdomList = wqGeo.getSubDomainsInExtent();

        Set<Integer> constituentIds = icSet.getConstituentIds();
        for( Integer constituentId : constituentIds ) {
            // Constituents in the initial condition set but not in cs are skipped without error.
            final Constituent constituent = cs.getConstituent(constituentId);
            if(constituent != null){
                Set<SubDomainRef> refs = icSet.getSubDomainRefs();
                for(SubDomainRef ref : refs ) {
                    // Only refs that resolve to a subdomain are used, and the type is not checked,
                    // so any subdomain in extent with depths is sent as a profile.
                    final SubDomain reservoir = wqGeo.getSubDomain(ref);
                    if(reservoir != null && subdomList.contains(reservoir) ) {
                        // Null means no profile for this pair. An empty set still reaches
                        // setICReservoir and throws there.
                        Set<Double> elevs = icSet.getDepths(ref, constituent);
                        if (elevs != null) {
                            setICReservoir(icSet, constituent, ref, reservoir, elevs);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only elevations that have an override value are sent, in the set's iteration order; with
     * none the call throws.
     */
    private void setICReservoir(InitialConditionSet icSet, Constituent constituent, SubDomainRef ref, SubDomain reservoir, Set<Double> elevs) throws WQException {
            List<Double> elevList = new ArrayList<>();
            List<Double> values = new ArrayList<>();
            int constituentId = constituent.getId();
            for (Double elev : elevs) {
                // For example, depths {0.0, 5.0, 10.0} with overrides only at 0.0 and 10.0 send
                // two elevations and two values.
                InitialCondition ic = icSet.getCondition(ref, elev, constituentId);
                if (ic != null) {
                    Double override = ic.getOverride();
                    if (override != null) {
                        elevList.add(elev);
                        values.add(override);
                    }
                }
            }

            // Read once for the ref and constituent, and sent with every elevation.
            boolean isDepth = icSet.getIsDepth(ref, constituentId);
            if (elevList.size() > 0) {
                // The two lists were filled together, so the arrays stay parallel.
                double[] nativeElevs = asDouble(elevList);
                double[] nativeVals = asDouble(values);

                //Only the water and sediment temperature constituents get their values converted to deg C
                if (constituentId == Constituent.TEMPERATURE_CONSTIT_ID || constituentId == Constituent.SED_TEMPERATURE_CONSTIT_ID){
                    String units = icSet.getUnits(ref, constituentId);

                    // Units are read as "a/b" and only the part after the first "/" is converted;
                    // for example "ft/deg F" converts the values from "deg F" to deg C. Units
                    // without "/" leave the values unconverted.
                    if (units != null && units.split("/").length > 1) {

                        // With more than one "/", only the second part is used. For example
                        // "a/b/c" converts from "b".
                        String curveUnits = units.split("/")[1];
                        // The detail text is a single space, so these messages carry no record
                        // information.
                        String dssInfo = " ";
                        if (!UnitUtil.canConvertBetweenUnits(curveUnits, "deg C")) {
                            throw new WQException("Unrecognized units\n" + dssInfo);
                        }

                        try {
                            UnitUtil.convertUnits(nativeVals, curveUnits, "deg C");
                        } catch (UnitsConversionException e) {
                            throw new WQException("Units conversion error\n" + dssInfo);
                        }
                    }
                }
                // Calls the int-based overload, which wraps the native call.
                setICReservoirs(reservoir.getId(), constituentId, nativeElevs, nativeVals, isDepth);

            } else {
                throw new WQException("Initial conditions not found for reservoir " + reservoir.getName() + " for constituent " + constituent.getDisplayName());
            }
    }

    /**
     * The count sent is elevs.length, so values must be at least as long as elevs.
     */
    private void setICReservoirs(int resIdx, int cidx, double[] elevs, double[] values,
            boolean isDepth) throws WQException {

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // isDepth tells the engine whether the elevations are depths.
        jniSetICReservoir(resIdx, cidx, elevs.length, elevs, values, isDepth, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    /**
     * The ids sent are boundary ids in extent. The override wins; the interpolated value is used
     * only when a condition exists for that boundary but has no override. A constituent for which
     * no boundary gives a value throws.
     */
    private void setICJunctions(InitialConditionSet icSet, Geometry wqGeo, ConstituentSet cs) throws WQException {
        List<SubDomainBoundary> boundList = wqGeo.getBoundariesInExtent();

        Set<Integer> constituentIds = icSet.getConstituentIds();
        for( Integer constituentId : constituentIds ) {
            Constituent constituent = cs.getConstituent(constituentId);
            if(constituent != null){
                // Rebuilt for each constituent, so each constituent sends its own parallel id and
                // value arrays.
                List<Integer> ids = new ArrayList<>();
                List<Double> values = new ArrayList<>();
                Set<SubDomainBoundaryRef> boundaryRefs = icSet.getSubDomainBoundaryRefs();
                for(SubDomainBoundaryRef boundaryRef : boundaryRefs) {
                    SubDomainBoundary boundary = wqGeo.getBoundary(boundaryRef);
                    if(boundary != null && boundList.contains(boundary) ) {

                        // The lookup uses the boundary ref and the constituent's int value.
                        InitialCondition ic = icSet.getCondition(boundaryRef, constituentId.intValue());
                        // Fetched even when an override exists, but only used when it is missing.
                        InterpICValue interpValue = icSet.getInterpolatedIC(constituentId, boundaryRef);
                        // A boundary with no condition at all is skipped, even when an
                        // interpolated value exists.
                        if (ic != null) {
                            Double value = ic.getOverride();
                            if (value != null){
                                ids.add(boundary.getId());
                                values.add(value);
                            } else if(interpValue != null){
                                value = interpValue.getValue();
                                if (value != null) {
                                    ids.add(boundary.getId());
                                    values.add(value);
                                }
                            }
                        }
                    }
                }

                if(ids.size() > 0){
                    // Converted to primitive arrays in the same order the ids and values were
                    // added.
                    setICReaches(constituentId, asInt(ids), asDouble(values));
                }else {
                    throw new WQException("Reach initial conditions not found for constituent " + constituent.getDisplayName());
                }
            }
        }
    }

    private void setICReaches(int id, int[] junctionIdx, double[] values) throws WQException {
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // The count is the id array's length, so values must have at least as many entries.
        jniSetICReaches(id, junctionIdx.length, junctionIdx, values, rtnInfo);

        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    private void setICReachMethod(InterpolationType type) throws WQException {
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // The reach interpolation method uses REACH_1D's type id as the selector.
        jniSetICInterpMethod(SubDomainType.REACH_1D.id(), type.id(), rtnInfo);

        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    private void setICReservoirMethod(InterpolationType type) throws WQException {
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // The reservoir call uses the same native method with RESERVOIR_1DV's id.
        jniSetICInterpMethod(SubDomainType.RESERVOIR_1DV.id(), type.id(), rtnInfo);

        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    /**
     * An id with no subdomain is taken to be a junction id. Reaches get one value; every other
     * subdomain gets an elevation profile, with isDepth always false.
     */
    public void setSimpleInitialConditions(SimpleInitialConditionSet icSet, Geometry wqGeo) throws WQException {

        Collection<SimpleInitialCondition> sicList = icSet.getConditions();

        for ( SimpleInitialCondition sic : sicList ){

            // Unlike setInitialConditions, there is no extent check here, and each condition is
            // sent as it comes.
            int wqsdId = sic.getSubdomainId();
            int constiId = sic.getConstituentId();

            // An id matching no subdomain is not checked against the junction list before it is
            // sent.
            SubDomain wqsd = wqGeo.getSubDomain(wqsdId);

            if (wqsd == null){
                //Must be a Junction pseudo-subdomain
                double val = sic.getValue();
                setICJunction(wqsdId, constiId, val);
            }
            else if (wqsd.getType() == SubDomainType.REACH_1D){
                double val = sic.getValue();
                setICReach(wqsdId, constiId, val);
            }
            else{
                // Elevations and values go to the same reservoir call as the full initial
                // condition path, with isDepth false.
                double[] elevs = sic.getElevs();
                double[] elevVals = sic.getElevValues();
                boolean isDepth = false;

                setICReservoirs(wqsdId, constiId, elevs, elevVals, isDepth);
            }
        }
    }

    private void setICReach(int wqSubDomainId, int constitId, double val) throws WQException {
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // One value for the whole reach.
        jniSetICReach(wqSubDomainId, constitId, val, rtnInfo);

        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    private void setICJunction(int jnctId, int constitId, double val) throws WQException {
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // One value for the junction.
        jniSetICJunction(jnctId, constitId, val, rtnInfo);

        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    /**
     * Only boundaries in the extent are set. Constant data sends the first value, ambient data
     * sends only its option number, and DSS data is checked for missing values before it is sent;
     * any other data type, or no data, throws.
     */
    public void setBoundaryConcentrations(BoundaryConditionSet bcSet, ConstituentSet constitSet,
            Geometry geo, DataProvider provider, WQTime wqRTW) throws WQException{

        if (geo == null){
            throw new WQException("Water Quality Geometry object is null");
        }

        if (bcSet == null){
            throw new WQException("Water Quality Boundary Condition Set is null");
        }

        // Conditions are visited in the collection's order, and the first failure stops the loop.
        Collection<BoundaryCondition> boundaryConditions = bcSet.getBoundaryConditions();
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        for (BoundaryCondition bc : boundaryConditions ) {

            int constitId = bc.getConstituentId();
            // The constituent must exist in constitSet, because its name is read when building the
            // message.
            Constituent constit = constitSet.getConstituent(constitId);
            SubDomainBoundaryRef bRef = bc.getBoundaryRef();
            SubDomainBoundary boundary = geo.getBoundary(bRef);

            // Boundaries that do not resolve, or that lie outside the extent, are skipped without
            // error.
            if (boundary != null && boundary.getInExtent()){

                int boundaryId = boundary.getId();

                Data data = bc.getSelectedDataSource();
                double[] dataValues = null;

                // Used as a prefix in every error message for this boundary.
                String bcMessage = "Boundary condition " + boundary.getName() + ", Constituent: " + constit.getName();

                if (data != null){

                    // Values are fetched for every data type, including ambient data, which does
                    // not send them.
                    dataValues = provider.getDataValues(data, wqRTW, boundary.getName(), constit.getDisplayName());
                    // Read before the type test, but only the time series branch uses it.
                    int dataTypeId = data.getCompType();

                    if (data instanceof ConstantData){
                        // Needs at least one value, or indexing throws.
                        jniSetBoundaryConcConstant(boundaryId, constitId, dataValues[0], rtnInfo);
                        if (!rtnInfo.isSuccess()){
                            throw new WQException("Error setting constant data for " + bcMessage, rtnInfo);
                        }
                    }
                    else if (data instanceof AmbientData){
                        AmbientData ambientData = (AmbientData) data;
                        int ambientBCoption = ambientData.getOptionInt();

                        jniSetBoundaryConcAmbient(boundaryId, constitId, ambientBCoption, rtnInfo);
                        if (!rtnInfo.isSuccess()){
                            throw new WQException("Error setting ambient data for " + bcMessage, rtnInfo);
                        }
                    }
                    else if (data instanceof DssData){
                        // Use the provider's file and path for the DSS record when it has one
                        DssData dssData = (DssData) data;
                        // The stored file and record path, replaced below by the provider's answer
                        // when it has one.
                        String dssFile = dssData.getDssFilePath();
                        String dssPath = dssData.getDssPath();
                        DSSIdentifier dssId = provider.getLocationFileAndPath(dssData, boundary.getName(), constit.getDisplayName());
                        if (dssId != null){
                            dssFile = dssId.getFileName();
                            dssPath = dssId.getDSSPath();
                        }

                        String dssInfo = "Dss filename: " + dssFile + "\nDss record name: " + 
                            dssPath + "\nUnits: " + dssData.getUnits() + "\nWindow start time: " + wqRTW.getStartTimeString() + 
                            "\nWindow end time: " + wqRTW.getEndTimeString() + "\n\n";

                        // The check runs before conversion, so the missing marker is looked for in
                        // the raw values.
                        boolean tsCheck = checkTimeSeriesValues(dataValues);
                        
                        if (!tsCheck){
                            String msg = reportTimeSeriesProblem(dataValues);
                            throw new WQException("DSS record contains missing data for " +
                                    bcMessage + "\n" + msg + "\n" + dssInfo);
                        }

                        // Only water temperature is converted to deg C here, while initial conditions
                        // convert water and sediment temperature.
                        if (constitId == Constituent.TEMPERATURE_CONSTIT_ID){

                            // Units come from the data object. DSS interpreted units are not
                            // consulted here, unlike the met path.
                            String units = data.getUnits();
                            if (!UnitUtil.canConvertBetweenUnits(units, "deg C")) {
                                throw new WQException("Unrecognized units for " + bcMessage + " Units: " + units);
                            }

                            try {
                                UnitUtil.convertUnits(dataValues, units, "deg C");
                            } catch (UnitsConversionException e) {
                                throw new WQException("Units conversion error for " + bcMessage + " Units: " + units);
                            }

                        }

                        // The full series is sent with its length and the data's comp type.
                        jniSetBoundaryConcTS(boundaryId, constitId,
                                dataValues.length, dataValues, dataTypeId, rtnInfo);

                        if (!rtnInfo.isSuccess()){
                            throw new WQException("DSS Data Error for " + bcMessage + "\n" + dssInfo, rtnInfo);
                        }

                    }
                    else{
                        // Any data type other than constant, ambient or DSS stops the whole call.
                        throw new WQException("Unrecognized data type for " + bcMessage);
                    }
                }
                else{   
                    throw new WQException("Null data object found for " + bcMessage);
                }
            }
        }
    }

    /**
     * Each reach in extent gets an upstream and downstream coefficient. GLOBAL uses one value for
     * both; BY_REACH requires an entry for every reach in extent, or the call throws.
     */
    public void setDispersionDataReaches(DispersionCoefSettings dispCoefSet, Geometry geo) throws WQException{

        if (geo == null){
            throw new WQException("Water Quality Geometry object is null");
        }
        
        if (dispCoefSet == null){
            throw new WQException("Water Quality Dispersion Coefficient Set is null");
        }
        
        // Read once before the loop and used for every reach.
        ReachDispersionSettings reachDispSettings = dispCoefSet.getReachSettings();
        List<SubDomain> subdomList = geo.getSubDomainsInExtent();
        
        double upstreamDisp = 0.;
        double downstreamDisp = 0.;
        // The per-reach list is fetched whatever the dispersion type is, and read only for
        // BY_REACH.
        List<ReachDispersionValues> valsByReach = reachDispSettings.getReachValues(); 

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        for ( SubDomain subdom : subdomList ){

            if (subdom.getType() == SubDomainType.REACH_1D){
                
                // For example, a global value of 15.0 sends 15.0 upstream and 15.0 downstream for
                // every reach.
                if (reachDispSettings.getDispersionType() == ReachDispersionType.GLOBAL){
                    upstreamDisp = reachDispSettings.getGlobalValue();
                    downstreamDisp = reachDispSettings.getGlobalValue();
                }
                else if (reachDispSettings.getDispersionType() == ReachDispersionType.BY_REACH){
                    
                    boolean foundReach = false;
                    for ( ReachDispersionValues rdv : valsByReach ){
                    
                        // Matched by reach id against the subdomain id, and the first match wins.
                        if (rdv.getReachId() == subdom.getId()){
                            foundReach = true;
                            if (reachDispSettings.getValueByReachType() == ValueByReachType.CONSTANT){
                                upstreamDisp = rdv.getConstant();
                                downstreamDisp = rdv.getConstant();
                            }
                            else if (reachDispSettings.getValueByReachType() == ValueByReachType.LINEAR_INTERP){
                                // Linear interpolation sends the upper end as the upstream value
                                // and the lower end as the downstream value.
                                upstreamDisp = rdv.getUpperEnd();
                                downstreamDisp = rdv.getLowerEnd();
                            }
                            break;
                        }
                    }

                    if (!foundReach){
                        throw new WQException("Reach dispersion settings not found for: " + subdom.getName() +
                                    " Dispersion Coefficient Set: " + dispCoefSet.getName()
                                );
                    }
                }

                // Sent once per reach in extent, in subdomain list order.
                jniSetReachDispersionCoefs(subdom.getId(), upstreamDisp, downstreamDisp, rtnInfo);
                if (!rtnInfo.isSuccess()){
                    throw new WQException(rtnInfo);
                }
            }
        }
    }

    /**
     * Each reservoir in extent needs dispersion and entrainment settings, or the call throws. A
     * mixing method other than the three handled sends no method at all.
     */
    public void setDispersionDataReservoirs(DispersionCoefSettings dispCoefSet, Geometry geo) throws WQException{

        if (geo == null){
            throw new WQException("Water Quality Geometry object is null");
        }
        
        if (dispCoefSet == null){
            throw new WQException("Water Quality Dispersion Coefficient Set is null");
        }
        
        List<SubDomain> subdomList = geo.getSubDomainsInExtent();

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        for ( SubDomain subdom : subdomList ){

            // Only reservoirs are handled. Reaches are covered by setDispersionDataReaches.
            if (subdom.getType() == SubDomainType.RESERVOIR_1DV){

                // Settings are keyed by a ref built from the subdomain, not by its id.
                SubDomainRef sdRef = geo.buildRef(subdom);
                ReservoirDispersionSettings resDispSetting = dispCoefSet.getReservoirSettings(sdRef);
                if (resDispSetting == null){
                    throw new WQException("Reservoir dispersion settings not found for: " + subdom.getName() +
                                    " Dispersion Coefficient Set: " + dispCoefSet.getName()
                                );
                }

                // Each branch sends the method id before its parameters.
                if (resDispSetting.getAlternateMixingMethod() == AlternateMixingMethod.STABILITY){
                    setResDispersionStability(rtnInfo, subdom, resDispSetting);
                }
                else if (resDispSetting.getAlternateMixingMethod() == AlternateMixingMethod.WIND){
                    setResDispersionWind(rtnInfo, subdom, resDispSetting);
                }
                else if (resDispSetting.getAlternateMixingMethod() == AlternateMixingMethod.MUNK_ANDERSON){
                    setResDispersionMunkAnderson(rtnInfo, subdom, resDispSetting);
                }
                
                // Entrainment settings are required even when no inflow uses entrainment.
                ReservoirDispersionEntrainmentSettings resEntrainSetting = 
                        resDispSetting.getEntrainmentSettings();
                if (resEntrainSetting == null){
                    throw new WQException("Reservoir entrainment settings not found for: " + subdom.getName() +
                            " Dispersion Coefficient Set: " + dispCoefSet.getName()
                                );
                }
                List<ReservoirEntrainmentInflowSetting> entrainmentInflowSettings = resEntrainSetting.getEntrainmentInflowSettings();
                for (ReservoirEntrainmentInflowSetting entrainSetting : entrainmentInflowSettings){
                    // Only inflows with entrainment turned on are sent, and their inflow ids are
                    // used as boundary indexes.
                    if (entrainSetting.useEntrainment()){
                        int bcIdx = entrainSetting.getInflowId();
                        double initMixingRatio = entrainSetting.getInitialMixingRatio();
                        double entrainmentRate = entrainSetting.getEntrainmentRate();
                        double streamSlope = entrainSetting.getStreamSlope();
                        double streamHalfAngle = entrainSetting.getStreamCrossSectionHalfAngle();

                        jniSetResEntrainment(bcIdx, initMixingRatio, entrainmentRate, streamSlope, streamHalfAngle, rtnInfo);
                        if (!rtnInfo.isSuccess()){
                            throw new WQException(rtnInfo);
                        }
                    }
                }
                
                // The height is sent only when its use flag is on and it has a value.
                if (resDispSetting.useMaxInflowEnvelopeHeight()) {
                    Double maxInflowEnvelopeHeight = resDispSetting.getMaxInflowEnvelopeHeight();

                    // NEGATIVE_INFINITY, like null, counts as unset, and then no height is sent.
                    if (maxInflowEnvelopeHeight != null
                            && maxInflowEnvelopeHeight != Double.NEGATIVE_INFINITY) {
                        jniSetResMaxInflowEnvelopeHeight(subdom.getId(), maxInflowEnvelopeHeight, rtnInfo);
                        if (!rtnInfo.isSuccess()){
                            throw new WQException(rtnInfo);
                        }
                    }
                }

                // Same rule as the inflow envelope, for outflow.
                if (resDispSetting.useMaxOutflowEnvelopeHeight()) {
                    Double maxOutflowEnvelopeHeight = resDispSetting.getMaxOutflowEnvelopeHeight();

                    if (maxOutflowEnvelopeHeight != null
                            && maxOutflowEnvelopeHeight != Double.NEGATIVE_INFINITY) {
                        jniSetResMaxOutflowEnvelopeHeight(subdom.getId(), maxOutflowEnvelopeHeight, rtnInfo);
                        if (!rtnInfo.isSuccess()){
                            throw new WQException(rtnInfo);
                        }
                    }
                }

                // For example, a tolerance of 0.1 is sent, while null or NEGATIVE_INFINITY sends
                // nothing.
                Double mixedLayerTolerance = resDispSetting.getMixedLayerTolerance();
                // The tolerance is sent whenever it is set; unlike the envelope heights it has no
                // use-flag.
                if (mixedLayerTolerance != null
                    && mixedLayerTolerance != Double.NEGATIVE_INFINITY) {
                    jniSetResMixLayerTolerance(subdom.getId(), mixedLayerTolerance, rtnInfo);
                    if (!rtnInfo.isSuccess()){
                        throw new WQException(rtnInfo);
                    }
                }
            }
        }
    }

    /**
     * Sends the stability method id, then ecrit, a1 and a3 from the setting's stability data.
     */
    private void setResDispersionStability(NativeCallRtnInfo rtnInfo,
            SubDomain subdom, ReservoirDispersionSettings resDispSetting) throws WQException{

        jniSetResVertMixingMethod(subdom.getId(), AlternateMixingMethod.STABILITY.getId(), rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
        StabilityDispersionData stabData = resDispSetting.getStabilityData();
        jniSetDispersionStabilityParameters(subdom.getId(), stabData.getEcrit(), 
            stabData.getA1(), stabData.getA3(), rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
        jniSetDispersionStabilityParameters(subdom.getId(), stabData.getEcrit(),
                stabData.getA1(), stabData.getA3(), rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    private void setResDispersionWind(NativeCallRtnInfo rtnInfo,
            SubDomain subdom, ReservoirDispersionSettings resDispSetting) throws WQException{

        jniSetResVertMixingMethod(subdom.getId(), AlternateMixingMethod.WIND.getId(), rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
        // The wind data is read without a null check, so a wind method with no wind data throws.
        WindDispersionData windData = resDispSetting.getWindData();
        double dzmax = windData.getDzmax();
        // An unchecked dzmax option and a NEGATIVE_INFINITY value both count as unset.
        if (!windData.useDzMax() || dzmax == Double.NEGATIVE_INFINITY){
            dzmax = -9999.;   //missing data flag for dispersion
        }
        // dzmin, a1 and a2 are sent as stored, and dzmax is the possibly flagged value.
        jniSetDispersionWindParameters(subdom.getId(), windData.getDzmin(),
            windData.getA1(), windData.getA2(), dzmax, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    /**
     * Sends the Munk-Anderson method id, then the a, b and c coefficients and dzmin.
     */
    private void setResDispersionMunkAnderson(NativeCallRtnInfo rtnInfo,
            SubDomain subdom, ReservoirDispersionSettings resDispSetting) throws WQException{

        jniSetResVertMixingMethod(subdom.getId(), AlternateMixingMethod.MUNK_ANDERSON.getId(), rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
        MunkAndersonDispersionData maData = resDispSetting.getMunkAndersonData();
        jniSetDispersionMAParameters(subdom.getId(), maData.getACoeff(), maData.getBCoeff(),
            maData.getCCoeff(), maData.getDzmin(), rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    /**
     * Only sites with at least one constituent in constitSet are kept; if none remain the method
     * returns before any native call, including jniInitializeMassInjections. The kept sites are
     * then sent in three passes: ids, geometry, and constituent data.
     */
    public void setMassInjectionData(MassInjectionSet miSet, List<MassInjectionSite> siteList, Geometry geo, 
            ConstituentSet constitSet, DataProvider provider, WQTime wqRTW) throws WQException{

        if (geo == null){
            throw new WQException("Water Quality Geometry object is null");
        }
        if (miSet == null){
            throw new WQException("Water Quality Mass Injection Set is null");
        }
        if (siteList == null){
            throw new WQException("Water Quality Mass Injection Site List is null");
        }

        // Built in siteList order, so ids, geometry and data all follow that order.
        List<MassInjectionSite> filteredSiteList = new ArrayList<>();

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        for(MassInjectionSite site : siteList){

            // Every site must have site data, or getConstituentIds throws.
            MassInjectionSiteData siteData = miSet.getMassInjectionSiteData(site);
            Set<Integer> constitIds = siteData.getConstituentIds();

            // The loop stops at the first known constituent, so each site is added at most once.
            for(Integer miConstitId : constitIds){
                if (constitSet.hasConstituent(miConstitId)){
                    filteredSiteList.add(site);
                    break;
                }
            }
        }

        if (filteredSiteList.isEmpty()){
            return;
        }

        int nMassInjections = filteredSiteList.size();
        int[] massInjectionIds = new int[nMassInjections];
        for (int j = 0; j < nMassInjections; j++){
            MassInjectionSite site = filteredSiteList.get(j);
            massInjectionIds[j] = site.getId();
        }

        // Ids for every kept site go before any site's geometry.
        jniSetMassInjectionIds(nMassInjections, massInjectionIds, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        for (MassInjectionSite site : filteredSiteList ){

            MassInjectionSiteData siteData = miSet.getMassInjectionSiteData(site);

            // Both lookups run for every site, so a site may resolve to a subdomain, a junction,
            // both or neither.
            SubDomain subdom = siteData.getSubDomain(geo);
            SubDomainJunction subdomJnct = siteData.getSubDomainJunction(geo);

            boolean isJunction = (subdomJnct != null);
            boolean isSubdomain = (subdom != null);

            // A site resolving to both a subdomain and a junction is placed on the subdomain. A
            // subdomain that is neither reservoir nor reach sends no geometry.
            if (isSubdomain){
                String miInfo = "Mass injection site: " + site.getName() + ", Subdomain: " + subdom.getName();
                if (subdom.getType() == SubDomainType.RESERVOIR_1DV){

                    MassInjectionReservoirType miType = siteData.getMassInjectionReservoirType();
                    boolean isDepth;
                    double depthOrElev;
                    // Depth type sends a depth; every other reservoir type sends an elevation,
                    // with isDepth telling the engine which.
                    if (miType == MassInjectionReservoirType.Depth){
                        isDepth = true;
                        depthOrElev = siteData.getReservoirInjectionDepth();
                    }
                    else{
                        isDepth = false;
                        depthOrElev = siteData.getReservoirInjectionElevation();
                    }

                    jniSetMIGeometryReservoir(site.getId(), subdom.getId(), isDepth, depthOrElev, rtnInfo);
                    if (!rtnInfo.isSuccess()){
                        throw new WQException("Error setting geometry for " + miInfo, rtnInfo);
                    }
                }
                else if (subdom.getType() == SubDomainType.REACH_1D){

                    // The enum value Distrbuted is used as it stands. Any other type sends
                    // isDistributed false.
                    MassInjectionType miType = siteData.getMassInjectionType();
                    boolean isDistributed = (miType == MassInjectionType.Distrbuted);

                    // The injection cell is found from the site's stream station within this
                    // reach.
                    int icell = geo.findCellForStreamStation(subdom, site.getStreamStation());

                    jniSetMIGeometryReach(site.getId(), subdom.getId(), isDistributed, icell, rtnInfo);
                    if (!rtnInfo.isSuccess()){
                        throw new WQException("Error setting geometry for " + miInfo, rtnInfo);
                    }
                }
            }
            else{
                // Reached when no subdomain resolved, so a site with neither a subdomain nor a
                // junction throws on getName.
                String miInfo = "Mass injection site: " + site.getName() + ", Junction: " + subdomJnct.getName();
                jniSetMIGeometryJnct(site.getId(), subdomJnct.getId(), rtnInfo);
                if (!rtnInfo.isSuccess()){
                    throw new WQException("Error setting geometry for " + miInfo, rtnInfo);
                }
            }
        }

        for (MassInjectionSite site : filteredSiteList){

            MassInjectionSiteData siteData = miSet.getMassInjectionSiteData(site);
            // Filtered again by constitSet, so the constituent ids sent match the reason the site
            // was kept.
            Set<Integer> constitIds = siteData.getConstituentIds();
            // A HashSet drops duplicate ids, and its iteration order sets the order of cIds.
            Set<Integer> filteredConstitIds = new HashSet<>();
            for(Integer cId : constitIds){
                if (constitSet.hasConstituent(cId)){
                    filteredConstitIds.add(cId);
                }
            }

            int nConstit = filteredConstitIds.size();
            int[] cIds = new int[nConstit];
            int count = 0;
            for (Integer cId : filteredConstitIds){
                cIds[count] = cId;
                count++;
            }
            
            // Constituent ids for the site go before any of their data.
            jniSetMassInjectionConstitIds(site.getId(), nConstit, cIds, rtnInfo);
            if (!rtnInfo.isSuccess()){
                throw new WQException(rtnInfo);
            }
            
            // Data is sent in the same HashSet order as the cIds array.
            for (int cId : filteredConstitIds){

                MassInjectionConstituentData micData = siteData.getMassInjectionConstituentData(cId);
                Data data = micData.getSelectedDataSource();
                // Safe to read, because each id passed the hasConstituent filter above.
                String constitName = constitSet.getConstituent(cId).getName();

                String miMessage  = "Mass injection site " + site.getName() + ", Constituent: " + constitName;

                double[] dataValues = null;

                if (data != null){

                    // Values are fetched with the site name and constituent name passed to the
                    // provider.
                    dataValues = provider.getDataValues(data, wqRTW,
                            site.getName(),
                            constitName);
                    int dataTypeId = data.getCompType();

                    if (data instanceof ConstantData){
                        // Constant data sends only the first value; an empty array throws here.
                        jniSetMIConcConstant(site.getId(), cId, dataValues[0], rtnInfo);
                        if (!rtnInfo.isSuccess()){
                            throw new WQException("Error setting constant data for " + miMessage, rtnInfo);
                        }
                    }
                    else if (data instanceof DssData){

                        // The message uses the stored file and record path. The provider is not
                        // asked for a resolved location here.
                        DssData dssData = (DssData) data;

                        String dssInfo = "Dss filename: " + dssData.getDssFilePath() + "\nDss record name: " +
                            dssData.getDssPath() + "\nUnits: " + dssData.getUnits() + "\nWindow start time: " + wqRTW.getStartTimeString() +
                            "\nWindow end time: " + wqRTW.getEndTimeString() + "\n\n";
                        
                        jniSetMIConcTS(site.getId(), cId, dataValues.length, dataValues, dataTypeId, rtnInfo);

                        if (!rtnInfo.isSuccess()){
                            throw new WQException("Error setting DSS data for " + miMessage + "\n" + dssInfo, rtnInfo);
                        }
                        
                        boolean tsCheck = checkTimeSeriesValues(dataValues);
                        if (!tsCheck){
                            String msg = reportTimeSeriesProblem(dataValues);
                            throw new WQException("Missing DSS data for " + miMessage + "\n" + msg + "\n" + dssInfo);
                        }
                    }
                    else{
                        // Only constant and DSS data are accepted for mass injections. Ambient
                        // data is not.
                        throw new WQException("Unrecognized data type for " + miMessage);
                    }
                }
                else{   
                    throw new WQException("Null data object found for " + miMessage);
                }
            }
        }
        
        // Called once, after every kept site has its ids, geometry and constituent data.
        jniInitializeMassInjections(rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    public void finalizeInitialization() throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // Takes no arguments, so every setup value must already be in the engine.
        jniFinalizeInitialization(rtnInfo);

        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    public void computeStep(int hydroStep, int wqStep) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // Both step numbers go to the engine unchanged.
        jniComputeStep(hydroStep, wqStep, rtnInfo);

        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    /**
     * Scriptable, and the three model objects supply only their ids. None is checked for null.
     */
    @Scriptable
    public double[] computeWQCDFlows(SubDomain subdom, WQControlDevice wqControlDevice, Constituent constit, 
            int nInletLevels, double[] inletFlowMin, double[] inletFlowMax, double totalFlow, double targetWQ) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        double[] flows = jniComputeTCDFlows(subdom.getId(), wqControlDevice.getId(), 
                constit.getId(), nInletLevels, inletFlowMin, inletFlowMax, 
                totalFlow, targetWQ, rtnInfo);

        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return flows;
    }

    public void saveState(STATE state) throws WQException{

        int id = state.id();
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // Stores the engine's current state in the slot for this constant.
        jniSaveState(id, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }
    
    public void restoreState(STATE state) throws WQException{

        int id = state.id();

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // Restores from the slot for this constant. It must have been saved earlier with
        // saveState.
        jniRestoreState(id, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }
    
    public void updateTimeOffset(int offset) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // The offset is passed through unchanged.
        jniUpdateTimeOffset(offset, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    /**
     * Reaches send per-cell flow, area and surface width, with the count taken from the flow
     * array, so the three arrays need the same length. Reservoirs send scalars plus three arrays
     * with their own lengths.
     */
    public void updateHydro(Geometry geo, int hydroUpdateType) throws WQException{

        if (geo == null){
            throw new WQException("Water Quality Geometry object is null");
        }
        List<SubDomain> subdomList = geo.getSubDomainsInExtent();
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        for ( SubDomain subdom : subdomList ){

            // Type ids are compared, so a subdomain that is neither reach nor reservoir is
            // skipped.
            if (subdom.getTypeId() == SubDomainType.REACH_1D.id()){
                WQReachHydro wqHydro = subdom.getReachHydro();
                double[] q = wqHydro.getFlow();
                double[] A = wqHydro.getXSArea();
                double[] sfcW = wqHydro.getSfcWidth();
                
                // Sends the reach's current hydraulics, which must have been stored on the
                // subdomain beforehand.
                jniUpdateReachHydro(subdom.getId(), q.length, q, A, sfcW,
                            hydroUpdateType, rtnInfo);
                if (!rtnInfo.isSuccess()){
                    throw new WQException(rtnInfo);
                }
            }
            else if (subdom.getTypeId() == SubDomainType.RESERVOIR_1DV.id()){

                // Reservoir hydraulics are scalars for storage, seepage and evaporation minus
                // precipitation, plus three flow arrays.
                WQResHydro wqHydro = subdom.getResHydro();
                double stor = wqHydro.getStorage();
                double seep = wqHydro.getSeepage();
                double evapPrecip = wqHydro.getEvapPrecip();
                double[] flows = wqHydro.getFlows();
                double[] outletFlows = wqHydro.getOutletFlows();
                double[] tcdFlows = wqHydro.getTCDFlows();
                
                jniUpdateResHydro(subdom.getId(), stor, seep, evapPrecip, flows.length, 
                            flows, outletFlows.length, outletFlows, tcdFlows.length,
                            tcdFlows, hydroUpdateType, rtnInfo);
                if (!rtnInfo.isSuccess()){
                    throw new WQException(rtnInfo);
                }
            }
        }

        List<SubDomainBoundary> subdomBoundList = geo.getBoundariesInExtent();
        // Only these boundary types get a flow update; every other boundary in extent is skipped.
        List<BoundaryType> boundList = Arrays.asList(new BoundaryType[]{
                                            BoundaryType.LOCAL_INFLOW, 
                                            BoundaryType.LOCAL_DIVERSION, 
                                            BoundaryType.RIVER_OUTFLOW, 
                                            BoundaryType.RESERVOIR_OUTFLOW, 
                                            BoundaryType.RIVER_INFLOW_IN_NETWORK, 
                                            BoundaryType.RESERVOIR_INFLOW_IN_NETWORK
                                            });

        // Boundaries are updated after every subdomain, in the order of the extent list.
        for( SubDomainBoundary sdb : subdomBoundList){
            if (boundList.contains(sdb.getBoundaryType())){
                // Sends the flow saved on the boundary. No flow is computed here.
                jniUpdateBoundaryFlow(sdb.getId(), sdb.getSavedFlow(), hydroUpdateType, rtnInfo);
                if (!rtnInfo.isSuccess()){
                    throw new WQException(rtnInfo);
                }
            }
        }
    }
    
    /**
     * The global call comes first, then each reach in extent sends its own cell volumes.
     */
    public void setInitialCellVolumes(Geometry geo) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // The global call runs first, so reach volumes sent afterward are set on top of it.
        jniSetInitialCellVolumes(rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        List<SubDomain> sdList = geo.getSubDomainsInExtent();

        // Only reaches send cell volumes. Reservoirs are covered by the global call alone.
        for( SubDomain sd : sdList ){
            if (sd.getType() == SubDomainType.REACH_1D ){
                setInitialCellVolumesReach(sd);
            }
        }
    }

    public void setInitialCellVolumesReach(SubDomain sd) throws WQException{

        // Reads the volumes from the reach hydraulics object stored on the subdomain.
        WQReachHydro reachHydro = sd.getReachHydro();
        double[] cellVols = reachHydro.getCellVol();
        
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // The count comes from the subdomain's cell count, not from the array length.
        jniSetInitialCellVolumesReach(sd.getId(), sd.getNumCells(), cellVols, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }
    
    public void finalizeCompute() throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // Takes no arguments.
        jniFinalizeCompute(rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }
    
    /**
     * The three setParam overloads set a constituent for all cells, for one subdomain, or for one
     * cell.
     */
    public void setParam(int wqConstitId, double val) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        jniSetWQConstituentValAll(wqConstitId, val, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    /**
     * Sets the constituent for every cell of one subdomain.
     */
    public void setParam(int wqConstitId, int subdomId, double val) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        jniSetWQConstituentValSubDomain(wqConstitId, subdomId, val, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    /**
     * Sets one cell, so cellIdx is an index within the given subdomain.
     */
    public void setParam(int wqConstitId, int subdomId, int cellIdx, double val) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        jniSetWQConstituentValCell(wqConstitId, subdomId, cellIdx, val, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    public void setBoundaryInflowDepth(int boundId, double val) throws WQException{
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // The depth is sent for the boundary id as given.
        jniSetBoundaryInflowDepth(boundId, val, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    public void setMinDz(int subdomId, double val) throws WQException{
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // The minimum layer thickness is sent for one subdomain.
        jniSetMinDz(subdomId, val, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    public void setBoundaryTempSource(int subdomBoundId, double val) 
            throws WQException{
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // The value is passed through for one subdomain boundary.
        jniSetBoundaryTempSource(subdomBoundId, val, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    /**
     * startEndFlag is a WQTime.TIME_STEP_INFO id, and numCells is the length of the array asked
     * for.
     */
    public double[] getConstitResult(int subdomId, int wqConstitId, int startEndFlag, int numCells) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // The result array comes from the engine, and its length is not checked against numCells.
        double[] result = jniGetWQConstituentVal(subdomId, wqConstitId, startEndFlag, numCells, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return result;
    }
    
    public double[] getPathwayResult(int subdomId, int wqPathwayId, int numCells) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // Same pattern for a pathway result over numCells.
        double[] result = jniGetWQPathwayVal(subdomId, wqPathwayId, numCells, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return result;
    }

    public double[] getDerivedVarResult(int subdomId, int wqDerivedVarId, int numCells) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // Same pattern for a derived variable result.
        double[] result = jniGetWQDerivedVarVal(subdomId, wqDerivedVarId, numCells, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return result;
    }

    public double getConstitResultAtJnct(int jnctId, int wqConstitId) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // Returns one value for the junction.
        double result = jniGetWQConstituentValAtJnct(jnctId, wqConstitId, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return result;
    }

    public double getConstitResultAtReach(int reachId, int wqConstitId) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // One value for the reach, while getConstitResultAtReachEnd calls a separate native method
        // for the reach end.
        double result = jniGetWQConstituentValAtReach(reachId, wqConstitId, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return result;
    }

    public double getConstitResultAtReachEnd(int reachId, int wqConstitId) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // One value at the reach end.
        double result = jniGetWQConstituentValAtReachEnd(reachId, wqConstitId, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return result;
    }
    
    public double getConstitResultAtBoundary(int boundaryId, int wqConstitId) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // One value at the boundary.
        double result = jniGetWQConstituentValAtBoundary(boundaryId, wqConstitId, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return result;
    }

    public double[] getConstitResultOutlets(int subdomId, int wqConstitId, int numOutlets) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // numOutlets sets the length asked for. The caller must know the reservoir's outlet count.
        double[] result = jniGetWQConstituentValOutlets(subdomId, wqConstitId, numOutlets, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return result;
    }

    public double[] getConstitResultTCDInlets(int subdomId, int wqConstitId, int tcdId, int numInlets) throws WQException{
        
        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // numInlets sets the length asked for. getWQCDInletLevels can supply the count from the
        // engine.
        double[] result = jniGetWQConstituentValTCDInlets(subdomId, wqConstitId, tcdId, numInlets, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return result;
    }
    
    /**
     * Scriptable, returning the engine's result for the device's optimized release.
     */
    @Scriptable
    public double getWQResultOptimized(SubDomain subdom, WQControlDevice wqControlDevice) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();
        
        double result = jniGetWQConstituentValTCDOptimized(subdom.getId(), wqControlDevice.getId(), rtnInfo);
        
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return result;
    }

    /**
     * Scriptable, returning the constituent value for a release of the given flow at the given
     * elevation.
     */
    @Scriptable
    public double getWQResultForReleaseAtElev(SubDomain subdom, Constituent constit, double flow, double elevation) 
            throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();
        
        double result = jniGetWQConstituentValFlowElev(subdom.getId(), constit.getId(), flow, elevation, rtnInfo);
        
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return result;
    }

    public double[] getHydroResult(int subdomIdx, int hydroResultType, int startEndFlag, 
            int numCellsOrFaces) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // startEndFlag has the same meaning as in getConstitResult.
        double[] result = jniGetHydroVal(subdomIdx, hydroResultType, startEndFlag, numCellsOrFaces, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return result;
    }

    public int getNumberWQPathways() throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // Depends on the pathway flags sent by setWQConstituentData.
        int result = jniGetNumberWQPathways(rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return result;
    }

    public int getNumberWQDerivedVars() throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // Depends on the derived-variable flag sent by setWQConstituentData.
        int result = jniGetNumberWQDerivedVars(rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return result;
    }
    
    /**
     * The inlet level count is fetched first and then used as the length of the elevation request.
     */
    @Scriptable
    public double[] getWQCDInletLevels(SubDomain subdom, WQControlDevice wqControlDevice) throws WQException{

        int sdId = subdom.getId();
        int wqcdId = wqControlDevice.getId();

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // Both calls share one rtnInfo, and each is checked right after it runs.
        int numInletLevels = jniGetNumTCDInletLevels(sdId, wqcdId, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        double[] inletLevels = jniGetTCDInletElevs(sdId, wqcdId, numInletLevels, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }

        return inletLevels;
    }

    @Scriptable
    public double[] getReservoirLayerTemperatures(SubDomain subdom) throws WQException{
        // Water temperature, read at end of step for every cell.
        return getConstitResult(subdom.getId(), Constituent.TEMPERATURE_CONSTIT_ID,
                    WQTime.TIME_STEP_INFO.END_OF_STEP.id(), subdom.getNumCells());
    }

    /**
     * Same as getReservoirLayerTemperatures, but for any constituent, read at end of step for
     * every cell.
     */
    @Scriptable
    public double[] getReservoirLayerWQResults(SubDomain subdom, Constituent constit) throws WQException{
        return getConstitResult(subdom.getId(), constit.getId(),
                    WQTime.TIME_STEP_INFO.END_OF_STEP.id(), subdom.getNumCells());
    }

    public String getVersionNumber() throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // The version string comes from the native library, so it reflects the library actually
        // loaded.
        String version = jniGetVersionNum(rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
        return version;
    }

    public void setResThermalMixing(boolean useThermalMixing) throws WQException{

        NativeCallRtnInfo rtnInfo = new NativeCallRtnInfo();

        // The flag is sent as given.
        jniSetResThermalMixing(useThermalMixing, rtnInfo);
        if (!rtnInfo.isSuccess()){
            throw new WQException(rtnInfo);
        }
    }

    /**
     * Null gives null; a null element throws when unboxed. Order follows the collection's
     * iteration.
     */
    public static double[] asDouble(Collection<Double> collection) {
        // For example, a list [1.5, 2.0] gives {1.5, 2.0}, and an empty list gives an empty array.
        double[] retval = null;
        if (collection != null) {
            retval = new double[collection.size()];
            int i = 0;
            for (Double value : collection) {
                retval[i++] = value;
            }
        }
        return retval;
    }

    /**
     * Used for boundary ids in setICJunctions. Null gives null, and a null element throws when
     * unboxed.
     */
    public static int[] asInt(Collection<Integer> collection) {
        int[] retval = null;
        if (collection != null) {
            retval = new int[collection.size()];
            int i = 0;
            for (Integer value : collection) {
                retval[i++] = value;
            }
        }
        return retval;
    }

    /**
     * Null gives null; a null element throws when unboxed.
     */
    public static double[] toPrimitive(Double[] array){
        double[] retval = null;
        if (array != null){
            retval = new double[array.length];
            for (int i = 0; i < array.length; i++){
                retval[i] = array[i];
            }
        }
        return retval;
    }

    /**
     * Same rules as the Double version: null gives null, and a null element throws.
     */
    public static int[] toPrimitive(Integer[] array){
        int[] retval = null;
        if (array != null){
            retval = new int[array.length];
            for (int i = 0; i < array.length; i++){
                retval[i] = array[i];
            }
        }
        return retval;
    }
}
