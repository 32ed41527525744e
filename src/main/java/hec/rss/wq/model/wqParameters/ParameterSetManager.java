/*
 * Keeps one water-quality parameter set per constituent id, along with the id of the geometry they
 * belong to, and saves them through Jackson via the @JsonProperty fields. Callers read sets by
 * constituent id, which creates a set when none exists, and the geometry is loaded on demand from
 * the inherited proxy list. For time-series use, it walks every set, base-region and sub-region
 * alike. Each DSS-valued setting becomes an input TSRecordProxy whose name encodes region and
 * parameter id, and parseParameterId reads that id back from the name.
 */
package hec.rss.wq.model.wqParameters;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.heclib.dss.DSSPathname;
import hec.rss.wq.model.GeometryManager;
import hec.rss.wq.model.JsonManager;
import hec.rss.wq.model.WQTSDataProvider;
import hec.rss.wq.model.WqGeometry;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.parameter.ParameterSet;
import hec.wqengineimpl.parameter.WQParameterSet;
import hec.wqengineimpl.parameter.WQParameterSetting;
import hec.wqengineimpl.parameter.WQParameterSettingDSSValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;

import rma.util.RMAIO;

public class ParameterSetManager extends JsonManager implements GeometryManager, WQTSDataProvider {

    public static final int CURRENT_VERSION = 1;
    public static final Logger LOGGER = Logger.getLogger(ParameterSetManager.class.getName());
    public static final String EXT = ".wqParameters";
    public static final String SUBDIR = "wq/";
    /**
     * Names built below take the form region + delimiter + prefix + id, e.g. "Base Region-WQ
     * Parameter Id 5"; parseParameterId depends on the prefix containing no delimiter.
     */
    public static final String PARAMETER_ID_DELIMETER = "-";
    public static final String PARAMETER_ID_PREFIX = "WQ Parameter Id ";
    public static final String BASE_REGION_NAME = "Base Region";

    /**
     * Starts at -1 and is set to CURRENT_VERSION only by updateToCurrentVersion.
     */
    @JsonProperty
    private int _version = -1;
    @JsonProperty
    private Map<Integer, WQParameterSet> _setMap;
    @JsonProperty
    private int _geometryId;

    public ParameterSetManager() {
        _setMap = new HashMap<>();
    }

    /**
     * Never returns null: a missing id gets a new empty set that is stored, so later calls to
     * getConstituentSetIds and getActiveTSRecordProxies include that id.
     */
    public ParameterSet getSet(int constituentId) {
        WQParameterSet set = _setMap.get(constituentId);
        if (set == null) {
            set = new WQParameterSet();
            _setMap.put(constituentId, set);
        }
        return set;
    }

    @JsonIgnore
    public Set<Integer> getConstituentSetIds() {
        // Read-only view of the keys; it follows later puts and clears instead of being a
        // snapshot.
        return Collections.unmodifiableSet(_setMap.keySet());
    }

    public void setSet(int constituentId, WQParameterSet set) {
        // A null set is ignored, leaving any existing set for that id in place.
        if (set != null) {
            _setMap.put(constituentId, set);
        }
    }

    /**
     * @param geometryId the _geometryId to set
     */
    @Override
    public void setGeometryId(int geometryId) {
        _geometryId = geometryId;
    }

    /**
     * @return the _geometryId
     */
    @Override
    public int getGeometryId() {
        return _geometryId;
    }

    /**
     * @return the _geometry
     */
    @Override
    @JsonIgnore
    public WqGeometry getGeometry() {
        WqGeometry geo = null;
        // _proxyList comes from JsonManager; if no proxy matches this id, the result is null.
        ManagerProxy gProxy = _proxyList.getManagerProxy(WqGeometry.class.getName(), _geometryId);
        if (gProxy != null) {
            geo = (WqGeometry) gProxy.loadManager(null, null);
        }
        return geo;
    }

    @Override
    protected void updateToCurrentVersion() {
        // Only stamps the version; the stored sets are not changed.
        _version = CURRENT_VERSION;
    }

    public void clearSet() {
        _setMap.clear();
    }

    @Override
    public List<TSRecordProxy> getActiveTSRecordProxies(TSDataSet tsDataSet) {
        List<TSRecordProxy> activeTSRecordProxyList = new ArrayList<>();
        //iterate through active constituents.
        Set<Map.Entry<Integer, WQParameterSet>> setSet = _setMap.entrySet();
        // Each constituent contributes its base-region settings first, then every sub-region's
        // settings. Only settings whose value is a WQParameterSettingDSSValue produce proxies; all
        // others are skipped.
        setSet.forEach(entry -> {
            Integer constituentId = entry.getKey();
            WQParameterSet parameterSet = entry.getValue();
            //base region parameters.
            Collection<WQParameterSetting> baseParameterSettings = parameterSet.getParameterSettings();
            baseParameterSettings.forEach((parameterSetting) -> {
                if (parameterSetting.getParameterValue() instanceof WQParameterSettingDSSValue) {
                    WQParameterSettingDSSValue paramValue = (WQParameterSettingDSSValue) parameterSetting.getParameterValue();
                    // The base region uses the fixed BASE_REGION_NAME, so its names read "Base
                    // Region-WQ Parameter Id <id>".
                    activeTSRecordProxyList.addAll(buildActiveTsRecordProxies(BASE_REGION_NAME + PARAMETER_ID_DELIMETER + PARAMETER_ID_PREFIX + parameterSetting.getParameterId(), tsDataSet, constituentId, Collections.singletonList(paramValue)));
                }
            });
            //sub region parameters.
            List<WQParameterSet.RegionParameterSettings> subRegionSettings = parameterSet.getRegionParameterSettings();
            subRegionSettings.forEach((regionSettings) -> {
                List<WQParameterSetting> parameterSettings = regionSettings.getParameterSettings();
                parameterSettings.forEach((parameterSetting) -> {
                    if (parameterSetting.getParameterValue() instanceof WQParameterSettingDSSValue) {
                        WQParameterSettingDSSValue paramValue = (WQParameterSettingDSSValue) parameterSetting.getParameterValue();
                        // Sub-regions use the referenced region's name in place of the base region
                        // name.
                        activeTSRecordProxyList.addAll(buildActiveTsRecordProxies(regionSettings.getRegionRef().getName() + PARAMETER_ID_DELIMETER + PARAMETER_ID_PREFIX + parameterSetting.getParameterId(), tsDataSet, constituentId, Collections.singletonList(paramValue)));
                    }
                });
            });
        });
        return activeTSRecordProxyList;
    }

    private Collection<? extends TSRecordProxy> buildActiveTsRecordProxies(final String nameOfTs, TSDataSet tsDataSet, Integer constituentId, List<WQParameterSettingDSSValue> parameterSettingDSSValFilePaths) {
        List<TSRecordProxy> tsRecordProxyList = new ArrayList<>();
        for (WQParameterSettingDSSValue parameterSetting : parameterSettingDSSValFilePaths) {
            DssData dssDataObject = parameterSetting.getValue();
            // A setting with no DssData yields no proxy, so the result may be empty.
            if (dssDataObject != null) {
                final TSRecordProxy proxy = new TSRecordProxy();
                // Marks the record as input, pointing at the DSS path and file held by the
                // setting.
                proxy.setInput(true);
                proxy.setDSSPathname(dssDataObject.getDssPath());
                proxy.setDSSFilename(dssDataObject.getDssFilePath());
                final DSSPathname path = new DSSPathname(dssDataObject.getDssPath());

                proxy.setUnits(dssDataObject.getUnits());

                proxy.setName(nameOfTs);
                proxy.setTSDataSet(tsDataSet);
                // Must follow setName, because the parameter name comes from parsing the name just
                // set; a name with no delimiter gives id -1.
                proxy.setParamName(PARAMETER_ID_PREFIX + String.valueOf(parseParameterId(proxy).orElse(-1)));
                // The variable id is the constituent id offset by 2000, e.g. constituent 3 gives
                // 2003.
                proxy.setVariableId(2000 + constituentId.intValue());
                tsRecordProxyList.add(proxy);
            }
        }
        return tsRecordProxyList;
    }

    public static Optional<Integer> parseParameterId(TSRecordProxy proxy) {
        Optional<Integer> id = Optional.empty();
        String name = proxy.getName();
        // lastIndexOf finds the delimiter just before the prefix even when the region name itself
        // holds a delimiter, since the prefix has none.
        int index = name.lastIndexOf(PARAMETER_ID_DELIMETER);
        int prefixLength = PARAMETER_ID_PREFIX.length();
        // A name with no delimiter, or one starting with it, gives an empty result.
        if (index > 0) {
            // Skips the delimiter and the prefix: for "Base Region-WQ Parameter Id 5", index is 11
            // and the prefix length is 16, so parsing starts at 28, the "5".
            String idStr = name.substring(index + prefixLength + PARAMETER_ID_DELIMETER.length());
            id = Optional.of(RMAIO.parseInt(idStr));
        }
        return id;
    }
}
