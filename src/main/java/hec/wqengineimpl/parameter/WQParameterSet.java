package hec.wqengineimpl.parameter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.WQConsistencyCheck;
import hec.wqenginecore.geometry.RegionRef;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqenginecore.parameter.Parameter;
import hec.wqenginecore.parameter.ParameterOption;
import hec.wqenginecore.parameter.ParameterOptionSetting;
import hec.wqenginecore.parameter.ParameterSet;
import hec.wqenginecore.parameter.ParameterSetting;
import hec.wqengineimpl.WQLibraryRegistryImpl;
import hec.wqengineimpl.geometry.WQRegionRef;
import hec.wqengineimpl.libraries.BaseWQLibrary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import rma.services.annotations.ServiceProvider;

/**
 * WQ Specific implementation of a ParameterSet object
 */
@JsonPropertyOrder({"name","description"})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQParameterSet implements ParameterSet {
    // Registers WQParameterSet with the TypeResolver named in @JsonTypeIdResolver above, so the
    // type property written into serialized sets can be read back as this class.
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {
        public Resolver() {
            super(WQParameterSet.class);
        }
    }

    // Name and description start empty rather than null, but the constructor and setters store
    // whatever they are given, null included.
    private String _name = "";
    private String _description = "";
    // Linked sets keep ids in insertion order and silently drop duplicate ids.
    private Set<Integer> _parameterIds = new LinkedHashSet<>();
    private Set<Integer> _parameterOptionIds = new LinkedHashSet<>();

    // global settings
    private Map<Integer, WQParameterSetting> _parameterSettings = new LinkedHashMap<>();
    // One inner map per region, keyed by parameter id, so a later setting with the same id
    // replaces the earlier one for that region only.
    private Map<RegionRef, Map<Integer, WQParameterSetting>> _regionParameterSettings = new LinkedHashMap<>();
    private Map<Integer, WQParameterOptionSetting> _parameterOptionSettings = new LinkedHashMap<>();
    private Map<RegionRef, Map<Integer, WQParameterOptionSetting>> _regionParameterOptionSettings = new LinkedHashMap<>();

    /**
     * Default constructor for Jackson
     */
    public WQParameterSet() {
    }

    /**
     * Constructor
     * 
     * @param name - set name
     * @param description - set description
     */
    public WQParameterSet(String name, String description) {
        _name = name;
        _description = description;
    }

    @SuppressWarnings("unlikely-arg-type")
    public WQConsistencyCheck checkConsistency(ConstituentSet constitSet) {
        // A null constituent set yields a check holding a single error instead of an exception,
        // since every helper below dereferences it.
        String datasetName = "Water Quality Parameter Set: " + this.getName();
        WQConsistencyCheck consistencyCheck = new WQConsistencyCheck(datasetName);
        if (constitSet == null) {
            String errorMessage = "Missing dependent Constituent Set";
            consistencyCheck.addErrorMessage(errorMessage);
            return consistencyCheck;
        }

        // Each of these helpers looks up every library again, and each lookup builds a new
        // registry.
        List<Integer> pidList = getParameterIdsForConstituentSet(constitSet);
        List<Integer> pidoList = getParameterOptionIdsForConstituentSet(constitSet);
        Set<String> libraryNames = getLibraryNamesForConstituentSet(constitSet);
        Set<Parameter> params = new HashSet<>();
        Set<ParameterOption> paramOpts = new HashSet<>();
        for (String libraryName : libraryNames) {
            BaseWQLibrary paramLib = getLibrary(libraryName);
            if (paramLib != null) {
                params.addAll(paramLib.getParameters(constitSet));
                paramOpts.addAll(paramLib.getParameterOptions(constitSet));
            } else {
                // A missing library adds one error per library name, and its parameters never
                // reach pidList or pidoList, so they produce no warnings.
                String errorMessage = "Parameter library: " + libraryName + " not found for constituent set: " + constitSet.getName();
                consistencyCheck.addErrorMessage(errorMessage);
            }
        }
        // Only global settings are checked here; a value set for a region does not count. A
        // missing setting or a null value is a warning, not an error.
        for (int pid : pidList) {
            ParameterSetting ps = this.getParameterSetting(pid);
            if (ps == null || ps.getParameterValue() == null) {
                // Falls back to the bare id when no parameter with this id is in params.
                Parameter param = params.stream().filter(p -> p.getId() == pid).findFirst().orElse(null);
                String warningMessage;
                if (param != null) {
                    warningMessage = "Parameter: " + param.getDescription() + " has no defined value. Using default value";
                } else {
                    warningMessage = "Parameter id: " + pid + " has no defined value. Using default value";
                }

                consistencyCheck.addWarningMessage(warningMessage);
            }
        }
        // Unlike parameters, option warnings do not mention a default being used.
        for (int pido : pidoList) {
            ParameterOptionSetting pos = this.getParameterOptionSetting(pido);

            ParameterOption paramOpt = paramOpts.stream().filter(p -> p.getId() == pido).findFirst().orElse(null);
            if (pos == null || pos.getOption() == null) {
                String warningMessage;
                if (paramOpt != null) {
                    warningMessage = "Parameter option: " + paramOpt.getName() + " has no defined value";
                } else {
                    warningMessage = "Parameter option id: " + pido + " has no defined value";
                }
                consistencyCheck.addWarningMessage(warningMessage);
            }
        }

        return consistencyCheck;
    }

    /**
     * Returns the Parameters that are referred to by this constituent set
     * 
     * @param constitSet
     * @return set of parameters
     */
    public Set<Parameter> getParametersForConstituentSet(ConstituentSet constitSet) {
        Set<Parameter> params = new HashSet<>();
        Set<String> libraryNames = getLibraryNamesForConstituentSet(constitSet);
        for (String libraryName : libraryNames) {
            BaseWQLibrary paramLib = getLibrary(libraryName);
            if (paramLib != null) {
                params.addAll(paramLib.getParameters(constitSet));
            }
        }
        return params;
    }

    /**
     * Returns the names of the parameter libraries that are referred to by this constituent set
     * 
     * @param constitSet - constituent set
     * @return set of library names
     */
    private Set<String> getLibraryNamesForConstituentSet(ConstituentSet constitSet) {
        // The TreeSet sorts the names and removes duplicates, so each library is visited once, in
        // name order. A constituent with a null library name makes add throw.
        Set<String> libraryNames = new TreeSet<>();
        Collection<Constituent> constituentList = constitSet.getConstituentList();
        for (Constituent constituent : constituentList) {
            libraryNames.add(constituent.getLibraryName());
        }
        return libraryNames;
    }

    /**
     * Returns a list of the ids of the Parameters that are referred to by a particular ConstituentSet
     * 
     * @param constitSet
     * @return list of parameters ids
     */
    private List<Integer> getParameterIdsForConstituentSet(ConstituentSet constitSet) {
        // Built from a HashSet, so the order of the ids is not defined.
        List<Integer> parameterIdList = new ArrayList<>();
        Set<Parameter> params = getParametersForConstituentSet(constitSet);
        for (Parameter p : params) {
            parameterIdList.add(p.getId());
        }
        return parameterIdList;
    }

    /**
     * Returns a list of the ids of the ParameterOptions that are referred to by a particular ConstituentSet
     * 
     * @param constitSet
     * @return list of parameter option ids
     */
    private List<Integer> getParameterOptionIdsForConstituentSet(ConstituentSet constitSet) {
        // Unlike the parameter ids, this is not deduplicated: two libraries returning options with
        // the same id add that id twice.
        List<Integer> parameterIdList = new ArrayList<>();
        Set<String> libraryNames = getLibraryNamesForConstituentSet(constitSet);
        for (String libraryName : libraryNames) {
            BaseWQLibrary paramLib = getLibrary(libraryName);
            if (paramLib != null) {
                Set<ParameterOption> paramOpt = paramLib.getParameterOptions(constitSet);
                for (ParameterOption po : paramOpt) {
                    parameterIdList.add(po.getId()); // Using id rather than name here
                }
            }
        }
        return parameterIdList;
    }

    /**
     * Returns the parameter library that has the provided name
     */
    private BaseWQLibrary getLibrary(String libraryName) {
        // A registry result that is not a BaseWQLibrary makes the cast throw. A null result is
        // returned as null, which callers treat as "library not found".
        WQLibraryRegistryImpl library = new WQLibraryRegistryImpl();
        return (BaseWQLibrary) library.getLibrary(libraryName);
    }

    public String getName() {
        return _name;
    }

    /**
     * Sets the set name
     * 
     * @param text new name
     */
    public void setName(String text) {
        _name = text;
    }

    public String getDescription() {
        return _description;
    }

    // Read-only view that reflects later changes to the set.
    public Set<Integer> getParameterIds() {
        return Collections.unmodifiableSet(_parameterIds);
    }

    // Replaces the whole set, and null just clears it. Passing the view from getParameterIds
    // leaves the set empty, because clearing happens before copying.
    public void setParameterIds(Collection<Integer> newList) {
        _parameterIds.clear();
        if (newList != null) {
            _parameterIds.addAll(newList);
        }
    }

    public Set<Integer> getParameterOptionIds() {
        return Collections.unmodifiableSet(_parameterOptionIds);
    }

    public void setParameterOptionIds(Collection<Integer> newList) {
        _parameterOptionIds.clear();
        if (newList != null) {
            _parameterOptionIds.addAll(newList);
        }
    }

    /**
     * Sets the set description
     * 
     * @param text description
     */
    public void setDescription(String text) {
        _description = text;
    }

    /**
     * Adds a WQParameter, using the value of its Id
     * 
     * @param wqp parameter
     */
    public void addParameterId(WQParameter wqp) {
        // A null parameter is ignored.
        if (wqp != null) {
            int id = wqp.getId();
            addParameterId(id);
        }
    }

    /**
     * Adds a parameter using its id
     * 
     * @param id parameter id
     */
    public void addParameterId(int id) {
        _parameterIds.add(id);
    }

    /**
     * Removes a parameter, given its id
     * 
     * @param id parameter id
     */
    public void removeParameterId(int id) {
        _parameterIds.remove(id);
    }

    /**
     * Adds a parameter option using its id
     * 
     * @param id parameter option id
     */
    public void addParameterOptionId(int id) {
        _parameterOptionIds.add(id);
    }

    /**
     * Removes a parameter option, given its id
     * 
     * @param id parameter option id
     */
    public void removeParameterOptionId(int id) {
        _parameterOptionIds.remove(id);
    }

    /**
     * Returns the parameter settings that belong to this parameter set
     * 
     * @return Collection of parameter settings
     */
    public Collection<WQParameterSetting> getParameterSettings() {
        // Live view of the global map in insertion order. Removing through it removes the setting.
        return _parameterSettings.values();
    }

    // Replaces all global settings and skips null entries. When two settings share a parameter id,
    // the later one wins but keeps the first one's position.
    public void setParameterSettings(Collection<WQParameterSetting> settings) {
        _parameterSettings.clear();
        if (settings != null) {
            settings.stream()
                    .filter(Objects::nonNull)
                    .forEach(s -> _parameterSettings.put(s.getParameterId(), s));
        }
    }

    /**
     * returns the parameter setting for thi parameter with this id
     * 
     * @param parameterId parameter id
     * @return setting for this parameter
     */
    public ParameterSetting getParameterSetting(int parameterId) {
        // Global setting only, or null; region settings are never consulted here.
        return _parameterSettings.get(parameterId);
    }

    /**
     * Adds a parameter setting to the set
     * 
     * @param setting parameter setting
     */
    public void addParameterSetting(WQParameterSetting setting) {
        if (setting != null) {
            // Replaces any existing global setting with the same parameter id.
            _parameterSettings.put(setting.getParameterId(), setting);
        }
    }

    public void addParameterOptionSetting(WQParameterOptionSetting setting) {
        if (setting != null) {
            _parameterOptionSettings.put(setting.getParameterOptionId(), setting);
        }
    }

    /**
     * Associates a parameter setting to the given region.
     * 
     * @param ref the region to which the parameter setting should belong
     * @param setting the parameter setting which should be associated to the region
     */
    public void addParameterSetting(RegionRef ref, WQParameterSetting setting) {
        if (setting != null) {
            // The region's map is created on first use. A null ref is accepted as a key.
            Map<Integer, WQParameterSetting> map = _regionParameterSettings.computeIfAbsent(ref, v -> new LinkedHashMap<>());
            map.put(setting.getParameterId(), setting);
        }
    }

    /**
     * Removes parameter setting from a given region
     * 
     * @param ref region
     * @param id parameter setting id
     */
    public void removeParameterSetting(RegionRef ref, int id) {
        // Unknown regions are ignored. A region whose last setting is removed keeps an empty map,
        // and that empty map still appears in getRegionParameterSettings.
        Map<Integer, WQParameterSetting> map = _regionParameterSettings.get(ref);
        if (map != null) {
            map.remove(id);
        }
    }

    /**
     * Removes parameter option setting from a given region
     * 
     * @param ref region
     * @param id parameter option setting id
     */
    public void removeParameterOptionSetting(RegionRef ref, int id) {
        Map<Integer, WQParameterOptionSetting> map = _regionParameterOptionSettings.get(ref);
        if (map != null) {
            map.remove(id);
        }
    }

    /**
     * Associates a parameter option setting to the given region.
     * 
     * @param ref the region to which the parameter option setting should belong
     * @param setting the parameter option setting which should be associated to the region
     */
    public void addParameterOptionSetting(RegionRef ref, WQParameterOptionSetting setting) {
        if (setting != null) {
            Map<Integer, WQParameterOptionSetting> map = _regionParameterOptionSettings.computeIfAbsent(ref, v -> new LinkedHashMap<>());
            map.put(setting.getParameterOptionId(), setting);
        }
    }

    /**
     * Removes the global parameter setting for this parameter id
     * 
     * @param id parameter id
     */
    public void removeParameterSetting(int id) {
        _parameterSettings.remove(id);
    }

    public Collection<WQParameterOptionSetting> getParameterOptionSettings() {
        return _parameterOptionSettings.values();
    }

    /**
     * Returns the parameter setting for this region and parameter, or null if the region has no setting for it.
     * 
     * @param parameterId parameter id
     * @param regionRef region
     * @return ParameterSetting
     */
    public ParameterSetting getParameterSetting(int parameterId, RegionRef regionRef) {
        ParameterSetting retval = null;
        Map<Integer, WQParameterSetting> settingMap = _regionParameterSettings.get(regionRef);
        if (settingMap != null) {
            retval = settingMap.get(parameterId);
        }

        return retval;
    }

    /**
     * Associates the given parameter setting to a region.
     * 
     * @param ref the region to which the given parameter setting should be associated.
     * @param setting the parameter setting to associate to a region.
     */
    public void setParameterSetting(RegionRef ref, WQParameterSetting setting) {
        // Unlike addParameterSetting(ref, setting), this has no null check. A null setting throws
        // only after the empty region map has been created.
        Map<Integer, WQParameterSetting> map = _regionParameterSettings.computeIfAbsent(ref, v -> new LinkedHashMap<>());

        map.put(setting.getParameterId(), setting);
    }

    // settings must not be null. This replaces the region's settings; null entries are skipped.
    public void setParameterSettings(RegionRef ref, Collection<WQParameterSetting> settings) {
        Map<Integer, WQParameterSetting> map = _regionParameterSettings.computeIfAbsent(ref, v -> new LinkedHashMap<>());

        map.clear();
        for (WQParameterSetting setting : settings) {
            if (setting != null) {
                map.put(setting.getParameterId(), setting);
            }
        }
    }

    /**
     * Gets the parameters for this region.
     * 
     * @param regionRef region
     * @return collection of parameter settings
     */
    public Collection<? extends ParameterSetting> getParameterSettings(RegionRef regionRef) {
        // Returns an empty set for an unknown region, otherwise a live view of that region's
        // settings.
        Collection<? extends ParameterSetting> retval = Collections.emptySet();
        Map<Integer, WQParameterSetting> settingMap = _regionParameterSettings.get(regionRef);
        if (settingMap != null) {
            retval = settingMap.values();
        }

        return retval;
    }

    /**
     * Returns the parameter option setting for this region and parameter option, or null if the region has no setting for it.
     * 
     * @param parameterOptionId parameter option id
     * @param regionRef region
     * @return ParameterOptionSetting
     */
    public ParameterOptionSetting getParameterOptionSetting(int parameterOptionId, RegionRef regionRef) {
        ParameterOptionSetting retval = null;
        Map<Integer, WQParameterOptionSetting> map = _regionParameterOptionSettings.get(regionRef);
        if (map != null) {
            retval = map.get(parameterOptionId);
        }

        return retval;
    }

    /**
     * Associates the given parameter option setting to a region.
     * 
     * @param regionRef the region to which the given parameter option setting should be associated.
     * @param setting the parameter option setting to associate to a region.
     */
    public void setParameterOptionSetting(RegionRef regionRef, WQParameterOptionSetting setting) {
        // setting must not be null; the region map is created before it is dereferenced.
        Map<Integer, WQParameterOptionSetting> map = _regionParameterOptionSettings.computeIfAbsent(regionRef, v -> new LinkedHashMap<>());

        map.put(setting.getParameterOptionId(), setting);
    }

    public Collection<? extends ParameterOptionSetting> getParameterOptionSettings(RegionRef regionRef) {
        Map<Integer, WQParameterOptionSetting> map = _regionParameterOptionSettings.get(regionRef);
        if (map != null) {
            return map.values();
        }
        return Collections.emptySet();
    }

    // settings must not be null. This replaces the region's option settings; null entries are
    // skipped.
    public void setParameterOptionSettings(RegionRef regionRef, Collection<WQParameterOptionSetting> settings) {
        Map<Integer, WQParameterOptionSetting> map = _regionParameterOptionSettings.computeIfAbsent(regionRef, v -> new LinkedHashMap<>());

        map.clear();
        settings.stream()
                .filter(Objects::nonNull)
                .forEach(s -> map.put(s.getParameterOptionId(), s));
    }

    public void setParameterOptionSettings(Collection<WQParameterOptionSetting> optionSettings) {
        _parameterOptionSettings.clear();
        if (optionSettings != null) {
            optionSettings.stream()
                    .filter(Objects::nonNull)
                    .forEach(s -> _parameterOptionSettings.put(s.getParameterOptionId(), s));
        }
    }

    @Override
    public WQParameterOptionSetting getParameterOptionSetting(int parameterOptionId) {
        return _parameterOptionSettings.get(parameterOptionId);
    }

    // Flattens the region map into one entry per region. Each entry copies the current settings
    // into its own list, so later edits to an entry do not reach this set.
    public List<RegionParameterSettings> getRegionParameterSettings() {
        return _regionParameterSettings.entrySet().stream().map(e -> new RegionParameterSettings((WQRegionRef) e.getKey(), e.getValue().values()))
                .collect(Collectors.toList());
    }

    // Replaces every region's settings. Entries for the same region merge into one map. A null
    // settings list or a null setting in an entry throws.
    public void setRegionParameterSettings(List<RegionParameterSettings> entries) {
        _regionParameterSettings.clear();
        if (entries != null) {
            for (RegionParameterSettings entry : entries) {
                Map<Integer, WQParameterSetting> map = _regionParameterSettings.computeIfAbsent(entry.getRegionRef(), v -> new LinkedHashMap<>());
                List<WQParameterSetting> settings = entry.getParameterSettings();
                for (WQParameterSetting setting : settings) {
                    map.put(setting.getParameterId(), setting);
                }
            }
        }
    }

    public List<RegionParameterOptionSettings> getRegionParameterOptionSettings() {
        return _regionParameterOptionSettings.entrySet().stream().map(e -> new RegionParameterOptionSettings((WQRegionRef) e.getKey(), e.getValue().values()))
                .collect(Collectors.toList());
    }

    // Same rules as setRegionParameterSettings: entries merge by region, and null lists or items
    // throw.
    public void setRegionParameterOptionSettings(List<RegionParameterOptionSettings> entries) {
        _regionParameterOptionSettings.clear();
        if (entries != null) {
            for (RegionParameterOptionSettings entry : entries) {
                Map<Integer, WQParameterOptionSetting> map = _regionParameterOptionSettings.computeIfAbsent(entry.getRegionRef(), v -> new LinkedHashMap<>());
                List<WQParameterOptionSetting> settings = entry.getParameterOptionSettings();
                for (WQParameterOptionSetting setting : settings) {
                    map.put(setting.getParameterOptionId(), setting);
                }
            }
        }
    }

    @JsonIgnore
    @Override
    public String toString() {
        // Returns the name, which may be null if it was set to null.
        return getName();
    }

    // Serializable form of one region and its settings. The getter returns the internal list, and
    // the setter stores the given list without copying it.
    public static class RegionParameterSettings {
        WQRegionRef _regionRef;
        List<WQParameterSetting> _parameterSettings = new ArrayList<>();

        public RegionParameterSettings() {
        }

        public RegionParameterSettings(WQRegionRef regionRef, Collection<WQParameterSetting> parmeterSettings) {
            _regionRef = regionRef;
            if (parmeterSettings != null) {
                _parameterSettings.addAll(parmeterSettings);
            }
        }

        public WQRegionRef getRegionRef() {
            return _regionRef;
        }

        public void setRegionRef(WQRegionRef regionRef) {
            _regionRef = regionRef;
        }

        public List<WQParameterSetting> getParameterSettings() {
            return _parameterSettings;
        }

        public void setParameterSettings(List<WQParameterSetting> parmeterSettings) {
            _parameterSettings = parmeterSettings;
        }
    }

    public static class RegionParameterOptionSettings {
        WQRegionRef _regionRef;
        List<WQParameterOptionSetting> _parameterOptionSettings = new ArrayList<>();

        public RegionParameterOptionSettings() {
        }

        public RegionParameterOptionSettings(WQRegionRef regionRef, Collection<WQParameterOptionSetting> parmeterSettings) {
            _regionRef = regionRef;
            if (parmeterSettings != null) {
                _parameterOptionSettings.addAll(parmeterSettings);
            }
        }

        public WQRegionRef getRegionRef() {
            return _regionRef;
        }

        public void setRegionRef(WQRegionRef regionRef) {
            _regionRef = regionRef;
        }

        public List<WQParameterOptionSetting> getParameterOptionSettings() {
            return _parameterOptionSettings;
        }

        public void setParameterOptionSettings(List<WQParameterOptionSetting> parmeterSettings) {
            _parameterOptionSettings = parmeterSettings;
        }
    }
}
