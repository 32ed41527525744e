/*
 * Stores water-quality initial conditions in two independent maps keyed by constituent id. The
 * first maps subdomain references to a selection of data sources that hold depth/value pairs. The
 * second maps subdomain boundary references to a single InitialCondition. Every subdomain read and
 * edit goes through getPairedDepth, which turns the selected Data into a PairedDepth; it prefers
 * an injected PairedDataProvider when one is set and otherwise reads a PairedData container
 * directly. The static build method converts a WQInitialConditionSet into this form, packing each
 * constituent and subdomain's valid depth overrides into one paired-data curve. Interpolated
 * junction values sit in a separate transient map that is set from outside and never serialized.
 */
package hec.wqengineimpl.initialCondition;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.google.common.flogger.FluentLogger;

import hec.io.PairedDataContainer;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.InitialCondition;
import hec.wqenginecore.InitialConditionSet;
import hec.wqenginecore.InterpICValue;
import hec.wqenginecore.InterpolationType;
import hec.wqenginecore.PairedDataProvider;
import hec.wqenginecore.WQConsistencyCheck;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.pairedData.PairedData;
import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainBoundaryRef;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqenginecore.jackson.TypeResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import mil.army.usace.hec.metadata.constants.NumericalConstants;

import rma.services.annotations.ServiceProvider;

/**
 * Initial Condition Set
 * <p>
 * Holds subdomain initial conditions as selectable data sources per constituent,
 * and boundary junction initial conditions per constituent.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQInitialConditionSet2 implements hec.wqenginecore.InitialConditionSet {
    /**
     * Used only by the getPairedDepth overloads to report a selected source they cannot turn into
     * a PairedDepth.
     */
    private static final FluentLogger logger = FluentLogger.forEnclosingClass();

    /**
     * Registers the class with TypeResolver as a service, so the NAME type id written by the
     * JsonTypeInfo annotation can be mapped back to this class when JSON is read.
     */
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {
        public Resolver() {
            super(WQInitialConditionSet2.class);
        }
    }

    /**
     * Name and description start as empty strings rather than null; build overwrites them with
     * whatever the source set returns.
     */
    private String _name = "";
    private String _description = "";
    /**
     * Default interpolation types are linear for reservoirs and one-way forward for reaches; build
     * replaces both with the source set's values.
     */
    private InterpolationType _reservoirInterpolationType = InterpolationType.LINEAR;
    private InterpolationType _riverInterpolationType = InterpolationType.ONEWAYFORWARD;

    /**
     * Keyed by constituent id, then subdomain reference; each selection can hold several named
     * Data sources, but only the selected one is read by the methods below.
     */
    private final WQMap<Integer, WQMap<SubDomainRef, InitialConditionsSourceSelection<Data>>> _reservoirSourcesMap = new WQMap<>();
    /**
     * Keyed by constituent id, then boundary reference, with one InitialCondition per pair; a
     * later put for the same pair replaces the earlier one.
     */
    private final WQMap<Integer, WQMap<SubDomainBoundaryRef, InitialCondition>> _junctionConditionMap = new WQMap<>();
    /**
     * Filled only through setInterpolatedJunctionICMap; being transient and JsonIgnore, it is
     * absent from serialized output, so a reloaded set reports no interpolated values until it is
     * set again.
     */
    @JsonIgnore private transient Map<Integer, Map<SubDomainBoundaryRef, InterpICValue>> _interpolatedJunctionICMap;

    /**
     * When non-null, every getPairedDepth call resolves data through this provider instead of
     * reading a PairedData container, whatever the Data type.
     */
    @JsonIgnore
    private PairedDataProvider _dataProvider;

    /**
     * The provider is not serialized, so it has to be set again on a deserialized set before
     * provider-resolved values are available.
     */
    public void setPairedDataProvider(PairedDataProvider dataProvider) {
        _dataProvider = dataProvider;
    }

    /**
     * Creates a new WQInitialConditionSet2 from a WQInitialConditionSet.
     *
     * @param icSet the old WQInitialConditionSet to be built from.
     * @return a new WQInitialConditionSet2, or null if icSet is null
     */
    public static WQInitialConditionSet2 build(WQInitialConditionSet icSet) {
        // A null input yields null rather than an empty set.
        WQInitialConditionSet2 retval = null;
        if (icSet != null) {
            retval = new WQInitialConditionSet2();

            retval.setName(icSet.getName());
            retval.setDescription(icSet.getDescription());

            retval.setReachInterpolationType(icSet.getReachInterpolationType());
            retval.setReservoirInterpolationType(icSet.getReservoirInterpolationType());

            // Boundary conditions are copied reference by reference, and each condition lands in
            // the slot of its own constituent id through addCondition.
            Set<SubDomainBoundaryRef> subDomainBoundaryRefs = icSet.getSubDomainBoundaryRefs();

            for (SubDomainBoundaryRef boundaryRef : subDomainBoundaryRefs) {
                Collection<InitialCondition> boundaryConditions = icSet.getConditions(boundaryRef);
                // A boundary with a null condition collection is skipped instead of failing.
                if (boundaryConditions != null) {
                    for (InitialCondition boundaryCondition : boundaryConditions) {
                        retval.addCondition(boundaryRef, boundaryCondition);
                    }
                }
            }


            // Every constituent id is paired with every subdomain reference, so a selection is
            // created even for pairs with no valid depth; for example, 2 constituents and 3
            // subdomains give 6 selections.
            Set<Integer> constituentIds = icSet.getConstituentIds();

            for (Integer constituentId : constituentIds) {
                Set<SubDomainRef> subDomainRefs = icSet.getSubDomainRefs();
                for (SubDomainRef subDomainRef : subDomainRefs) {
                    // When no depth has a valid override, conditions is empty and the container is
                    // null; the PairedData below is still stored and selected, holding that null
                    // container.
                    SortedMap<Double, InitialCondition> conditions = getConditions(icSet, constituentId, subDomainRef);
                    PairedDataContainer pairedDataContainer = buildPairedDataContainer(conditions);

                    // getSourceSelection creates both map levels on demand, so the returned
                    // selection is never null here.
                    InitialConditionsSourceSelection<Data> sourceSelection = retval.getSourceSelection(constituentId, subDomainRef);
                    PairedData data = new PairedData();
                    data.setPairedDataContainer(pairedDataContainer);
                    // The same "Paired Data" key is used by addCondition; storing the source and
                    // then selecting it makes getSelected return this PairedData.
                    sourceSelection.put("Paired Data", data);
                    sourceSelection.setSelectedKey("Paired Data");
                }
            }
        }
        return retval;
    }

    private static PairedDataContainer buildPairedDataContainer(SortedMap<Double, InitialCondition> conditions) {
        PairedDataContainer pairedDataContainer = null;
        // Returns null for a null or empty map, so callers must accept a null container.
        if (conditions != null && !conditions.isEmpty()) {
            int size = conditions.size();

            // Depths are sorted ascending; for example, depths 3.5 and 0.0 become the array [0.0,
            // 3.5].
            SortedSet<Double> depths = new TreeSet<>(conditions.keySet());
            double[] depthsArr = depths.stream().mapToDouble(d->d).toArray();

            // values without an override keep the missing value marker
            double[] valuesArr = new double[size];
            Arrays.fill(valuesArr, -3.4028234663852886E38);

            // Values are filled in the same order as depthsArr, so index i pairs a depth with its
            // override; overrides 10 at 0.0 and 8 at 3.5 give x = [0.0, 3.5] and y = [[10, 8]].
            for (int i = 0; i < depthsArr.length; i++) {
                double depth = depthsArr[i];
                InitialCondition condition = conditions.get(depth);
                if (condition != null) {
                    Double override = condition.getOverride();
                    if (override != null) {
                        valuesArr[i] = override;
                    }
                }
            }

            pairedDataContainer = new PairedDataContainer();
            // The outer array has a single row, so the container holds exactly one curve.
            pairedDataContainer.setValues(depthsArr, new double[][]{valuesArr});
        }
        return pairedDataContainer;
    }

    /**
     * Reads one constituent at one subdomain of the old set and keeps only depths whose override
     * passes NumericalConstants.isValidValue; the TreeMap keeps the result sorted by depth.
     */
    private static SortedMap<Double, InitialCondition> getConditions(InitialConditionSet icSet, int constituentId, SubDomainRef subDomainRef) {
        SortedMap<Double, InitialCondition> retval = new TreeMap<>();

        // The depths come from the old set for this subdomain across all constituents; a depth
        // where this constituent has no condition is skipped.
        icSet.getDepths(subDomainRef).forEach(depth -> {
            InitialCondition condition = icSet.getCondition(subDomainRef, depth, constituentId);
            if (condition != null) {
                Double override = condition.getOverride();
                if (NumericalConstants.isValidValue(override)) {
                    retval.put(depth, condition);
                }
            }
        });
        return retval;
    }



    /**
     * Get-or-create on both levels: the call never returns null, and a plain lookup leaves an
     * empty selection behind, which then shows up in getSubDomainRefs and getConstituentIds.
     */
    public InitialConditionsSourceSelection<Data> getSourceSelection(int constituentId, SubDomainRef subDomainRef) {
        WQMap<SubDomainRef, InitialConditionsSourceSelection<Data>> constituentSelections = _reservoirSourcesMap.computeIfAbsent(constituentId, k->new WQMap<>());
        return constituentSelections.computeIfAbsent(subDomainRef, k->new InitialConditionsSourceSelection<>());
    }

    /**
     * Returns the name of this WQ IC Set
     *
     * @return name
     * @see #setName(String)
     */
    @Override
    public String getName() {
        return _name;
    }

    /**
     * Sets the name of this IC Set.
     *
     * @param name the name
     * @see #getName()
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * @return description of the IC Set.
     * @see #setDescription(String)
     */
    public String getDescription() {
        return _description;
    }

    /**
     * Reservoir constituent ids come first, then junction ids, with each id listed once; ids whose
     * inner map is now empty, for example after clearConditions(junc) removed the last entry, are
     * still included.
     */
    @JsonIgnore
    public Set<Integer> getConstituentIds() {
        Set<Integer> retval = new LinkedHashSet<>();
        retval.addAll(getReservoirConstituentIds());
        retval.addAll(_junctionConditionMap.keySet());
        return retval;
    }

    @JsonIgnore
    private Collection<Integer> getReservoirConstituentIds() {
        // Returns a copy, so callers cannot change the key set of the backing map.
        return new LinkedHashSet<>(_reservoirSourcesMap.keySet());
    }

    /**
     * Sets the description of the IC Set.
     *
     * @param description the description
     * @see #getDescription()
     */
    public void setDescription(String description) {
        _description = description;
    }

    /**
     * Gets the {@link InterpolationType} used by reservoir cells.
     *
     * @return the reservoir interpolation type
     * @see hec.wqenginecore.InitialConditionSet#getReservoirInterpolationType()
     * @see #setReservoirInterpolationType(InterpolationType)
     */
    @Override
    public InterpolationType getReservoirInterpolationType() {
        return _reservoirInterpolationType;
    }

    /**
     * Sets the {@link InterpolationType} used by reservoir cells.
     *
     * @param reservoirInterpolationType the reservoir interpolation type
     * @see #getReservoirInterpolationType()
     */
    public void setReservoirInterpolationType(InterpolationType reservoirInterpolationType) {
        _reservoirInterpolationType = reservoirInterpolationType;
    }

    /**
     * Gets the {@link InterpolationType} used by river cells.
     *
     * @return the river interpolation type
     * @see hec.wqenginecore.InitialConditionSet#getReachInterpolationType()
     * @see #setReachInterpolationType(InterpolationType)
     */
    public InterpolationType getReachInterpolationType() {
        return _riverInterpolationType;
    }

    public void setReachInterpolationType(InterpolationType reachInterpolationType) {
        _riverInterpolationType = reachInterpolationType;
    }

    /**
     * Get all of the particular InitialCondition depths associated with the reference, a sorted list
     *
     * @param sdRef the subdomain reference to look up
     * @return non-null
     */
    @Override
    public Set<Double> getDepths(SubDomainRef sdRef) {
        // The TreeSet merges and sorts depths over all constituents; {0, 5} and {5, 10} give {0,
        // 5, 10}.
        Set<Double> retval = new TreeSet<>();
        for (Integer constituentId : _reservoirSourcesMap.keySet()) {
            retval.addAll(getInitialConditions(constituentId, sdRef).keySet());
        }
        return retval;
    }

    public Set<Double> getDepths(SubDomainRef sdRef, Constituent constituent) {
        // The constituent must be non-null because its id is read; the result is a sorted copy of
        // the depths for that one constituent.
        return new TreeSet<>(getInitialConditions(constituent.getId(), sdRef).keySet());
    }

    /**
     * Returns an empty map when the constituent or subdomain has no selection, or when the
     * selected data cannot be resolved; shouldWarn is false, so that failure is logged only at
     * fine level.
     */
    private Map<Double, InitialCondition> getInitialConditions(Integer constituentId, SubDomainRef sdRef) {
        Map<Double, InitialCondition> retval = new TreeMap<>();
        WQMap<SubDomainRef, InitialConditionsSourceSelection<Data>> resvMap = _reservoirSourcesMap.get(constituentId);
        if (resvMap != null) {
            InitialConditionsSourceSelection<Data> sources = resvMap.get(sdRef);
            if (sources != null) {
                Data data = sources.getSelected();
                PairedDepth pairedDepth = getPairedDepth(data, false, sdRef.getId(), constituentId);
                if (pairedDepth != null) {
                    retval.putAll(pairedDepth.getConditions(constituentId));
                }
            }
        }
        return retval;
    }

    /**
     * Used in the list of initial conditions for a given element and depth.
     *
     * @return A new List of the InitialConditions found for each constituent.
     */
    public Collection<InitialCondition> getConditions(SubDomainRef element, Double depth) {
        // Yields one condition per constituent that has a valid value at this depth; constituents
        // without one are left out rather than added as null.
        Collection<InitialCondition> retval = new ArrayList<>();
        for (Integer constituentId : _reservoirSourcesMap.keySet()) {
            InitialCondition condition = getCondition(element, depth, constituentId);
            if (condition != null) {
                retval.add(condition);
            }
        }
        return retval;
    }

    @Override
    public Collection<InitialCondition> getConditions(SubDomainBoundaryRef junc) {
        // Yields one condition per constituent that has an entry at this junction, skipping the
        // rest.
        Collection<InitialCondition> retval = new ArrayList<>();
        for (Integer constituentId : _junctionConditionMap.keySet()) {
            InitialCondition condition = getCondition(junc, constituentId);
            if (condition != null) {
                retval.add(condition);
            }
        }
        return retval;
    }

    /**
     * Replaces everything at the junction: first every constituent's entry is removed, then each
     * condition is stored under its own constituent id, so two conditions with the same id leave
     * only the last one.
     */
    public void setConditions(SubDomainBoundaryRef junc, Collection<InitialCondition> conditions) {
        clearConditions(junc);
        for (InitialCondition condition : conditions) {
            addCondition(junc, condition);
        }
    }

    public void clearConditions(SubDomainBoundaryRef junc) {
        // Only the junction entry is removed; the inner constituent map stays even when it becomes
        // empty.
        for (Integer constituentId : _junctionConditionMap.keySet()) {
            WQMap<SubDomainBoundaryRef, InitialCondition> juncMap = _junctionConditionMap.get(constituentId);
            if (juncMap != null) {
                juncMap.remove(junc);
            }
        }
    }

    /**
     * get the initial condition associated with this element, depth and constituentId
     *
     * @param element
     * @param depth
     * @param constituentId
     * @return the initial condition
     */
    @Override
    public InitialCondition getCondition(SubDomainRef element, Double depth, int constituentId) {

        // Null when the constituent has no map, the subdomain has no selection, or the value at
        // the depth is not valid.
        WQInitialCondition retval = null;
        WQMap<SubDomainRef, InitialConditionsSourceSelection<Data>> consMap = _reservoirSourcesMap.get(constituentId);

        if (consMap != null) {
            InitialConditionsSourceSelection<Data> sources = consMap.get(element);
            if (sources != null) {
                retval = getWqInitialCondition(sources.getSelected(), element.getId(), constituentId, depth);
            }
        }
        return retval;
    }

    /**
     * Reports the PairedDepth flag of the selected source; it is false when there is no selection
     * or the data cannot be resolved.
     */
    public boolean getIsDepth(SubDomainRef element, int constituentId) {
        WQMap<SubDomainRef, InitialConditionsSourceSelection<Data>> consMap = _reservoirSourcesMap.get(constituentId);
        if (consMap != null && consMap.get(element) != null) {
            InitialConditionsSourceSelection<Data> sources = consMap.get(element);
            Data data = sources.getSelected();
            PairedDepth pairedDepth = getPairedDepth(data, false, element.getId(), constituentId);
            if (pairedDepth != null) {
                return pairedDepth.isDepth();
            }

        }
        return false;
    }

    /**
     * Units come from the selected Data itself; the PairedDepth is built only to confirm the data
     * resolves, and null is returned otherwise.
     */
    public String getUnits(SubDomainRef element, int constituentId) {
        WQMap<SubDomainRef, InitialConditionsSourceSelection<Data>> consMap = _reservoirSourcesMap.get(constituentId);
        if (consMap != null && consMap.get(element) != null) {
            InitialConditionsSourceSelection<Data> sources = consMap.get(element);
            Data data = sources.getSelected();
            PairedDepth pairedDepth = getPairedDepth(data, false, element.getId(), constituentId);
            if (pairedDepth != null) {
                return data.getUnits();
            }
        }


        return null;
    }

    /**
     * Builds a new WQInitialCondition on each call, carrying only the constituent id and the
     * override, so changing the returned object does not touch the stored data.
     */
    private WQInitialCondition getWqInitialCondition(Data data, int subDomainId, int constituentId, Double depth) {

        WQInitialCondition retval = null;
        PairedDepth pairedDepth = getPairedDepth(data, false, subDomainId, constituentId);
        if (pairedDepth != null) {
            // The value at the depth comes from PairedDepth.getYOrdinate; a result that fails
            // isValidValue gives null instead of a condition.
            double override = pairedDepth.getYOrdinate(depth);
            if (NumericalConstants.isValidValue(override)) {
                retval = new WQInitialCondition(constituentId);
                retval.setOverride(override);
            }

        }
        return retval;
    }

    /**
     * used to add an initial condition to the initial condition set
     *
     * @param element
     * @param depth
     * @param ic
     */
    public void addCondition(SubDomainRef element, Double depth, InitialCondition ic) {
        // The constituent slot is taken from the condition itself, not from a separate argument.
        int constituentId = ic.getConstituentId();

        WQMap<SubDomainRef, InitialConditionsSourceSelection<Data>> locMap = _reservoirSourcesMap.computeIfAbsent(constituentId, v -> new WQMap<>());
        InitialConditionsSourceSelection<Data> sourceSelection = locMap.computeIfAbsent(element, v -> new InitialConditionsSourceSelection<>());
        // Ensures a source is selected by passing a PairedData factory and the same "Paired Data"
        // key used by build; the source that is selected afterwards receives the new depth.
        Data selectedSource = sourceSelection.putAndSelectIfInvalidSelection(PairedData::new, "Paired Data");

        // shouldWarn is true, so if the selected source cannot be resolved a warning is logged and
        // the condition is not added.
        PairedDepth pairedDepth = getPairedDepth(selectedSource, true, element.getId(), ic.getConstituentId());
        if (pairedDepth != null) {
            pairedDepth.addCondition(depth, ic);
        }
    }

    /**
     * used to delete initial condition
     *
     * @param element
     * @param depth
     * @param constituentId
     */
    public void removeCondition(SubDomainRef element, Double depth, int constituentId) {
        // Unlike addCondition, nothing is created here; a missing constituent map or selection
        // makes the call do nothing.
        WQMap<SubDomainRef, InitialConditionsSourceSelection<Data>> locMap = _reservoirSourcesMap.get(constituentId);
        if (locMap != null && locMap.get(element) != null) {
            InitialConditionsSourceSelection<Data> sourceSelection = locMap.get(element);
            PairedDepth pairedDepth = getPairedDepth(sourceSelection.getSelected(), true, element.getId(), constituentId);
            if (pairedDepth != null) {
                pairedDepth.removeCondition(depth);
            }
        }
    }

    /**
     * Resolution order: the provider is used first, whatever the Data type; otherwise a PairedData
     * is read directly; anything else, including null, is logged and gives null. shouldWarn picks
     * warning level for edits and fine level for reads; for example, a null source with no
     * provider logs "Data was null" and returns null.
     */
    private PairedDepth getPairedDepth(Data selectedSource, boolean shouldWarn, int subDomainId, int constituentId) {
        PairedDepth pairedDepth = null;

        if (_dataProvider != null) {
            PairedDataContainer pdc = _dataProvider.getDataValues(selectedSource, subDomainId, constituentId);
            // The curve index comes from the provider; the second argument is passed as null.
            int curve = _dataProvider.getCurve(selectedSource, null, subDomainId, constituentId);

            pairedDepth = new PairedDepth(pdc, curve);
        } else if (selectedSource instanceof PairedData) {
            PairedData source = (PairedData) selectedSource;
            PairedDataContainer pairedDataContainer = source.getPairedDataContainer();
            // Without a provider, the single-argument constructor is used and no curve index is
            // given.
            pairedDepth = new PairedDepth(pairedDataContainer);
        } else {
            String msg = "Data was null";
            if (selectedSource != null) {
                msg = "Unhandled Data type:" + selectedSource.getClass().getName();
            }
            if (shouldWarn) {
                logger.atWarning().log(msg);
            } else {
                logger.atFine().log(msg);
            }
        }
        return pairedDepth;
    }

    /**
     * Follows the same resolution order as the id-based overload, but the provider looks data up
     * by location name and constituent name.
     */
    private PairedDepth getPairedDepth(Data selectedSource, boolean shouldWarn, String locationName, String constituentName) {
        PairedDepth pairedDepth = null;

        if (_dataProvider != null) {
            PairedDataContainer pdc = _dataProvider.getDataValues(selectedSource, locationName, constituentName);
            int curve = _dataProvider.getCurve(selectedSource, null, locationName, constituentName);

            pairedDepth = new PairedDepth(pdc, curve);
        } else if (selectedSource instanceof PairedData) {
            PairedData source = (PairedData) selectedSource;
            PairedDataContainer pairedDataContainer = source.getPairedDataContainer();
            pairedDepth = new PairedDepth(pairedDataContainer);
        } else {
            String msg = "Data was null";
            if (selectedSource != null) {
                msg = "Unhandled Data type:" + selectedSource.getClass().getName();
            }
            if (shouldWarn) {
                logger.atWarning().log(msg);
            } else {
                logger.atFine().log(msg);
            }
        }
        return pairedDepth;
    }

    /**
     * Used to get an initial condition applied to a boundary junction.
     * See {@link Geometry#getSubDomainBoundaries()}.
     *
     * @return An InitialCondition object, or null if none is set
     */
    @Override
    public InitialCondition getCondition(SubDomainBoundaryRef junc, int constituentId) {

        // Null when the constituent has no junction map or the junction has no entry.
        InitialCondition retval = null;
        WQMap<SubDomainBoundaryRef, InitialCondition> selectionMap = _junctionConditionMap.get(constituentId);

        if (selectionMap != null) {
            retval = selectionMap.get(junc);
        }

        return retval;
    }

    /**
     * used to add an initial condition to a boundary junction
     * See {@link Geometry#getSubDomainBoundaries()}.
     *
     * @param junc a value of the geometry
     * @param ic
     * @see Geometry#getSubDomainBoundaries()
     */
    public void addCondition(SubDomainBoundaryRef junc, InitialCondition ic) {

        // Creates the constituent's map on demand and replaces any existing condition at the same
        // junction for that constituent.
        WQMap<SubDomainBoundaryRef, InitialCondition> map = _junctionConditionMap.computeIfAbsent(ic.getConstituentId(), v -> new WQMap<>());
        map.put(junc, ic);
    }

    /**
     * Removes an InitialCondition from this IC Set through a subdomain boundary reference and constituentId
     *
     * @param junc          a SubDomainBoundaryRef of the geometry
     * @param constituentId constituentId to remove
     * @see Geometry#getSubDomainBoundaries()
     */
    public void removeCondition(SubDomainBoundaryRef junc, int constituentId) {
        // Does nothing when the constituent has no junction map; the inner map is kept even when
        // it becomes empty.
        WQMap<SubDomainBoundaryRef, InitialCondition> map = _junctionConditionMap.get(constituentId);
        if (map != null) {
            map.remove(junc);
        }
    }

    /**
     * Used to clear all IC associated with an element at the specified depth
     *
     * @param element subdomain reference to clear
     * @param depth   depth to clear
     */
    public void clearConditions(SubDomainRef element, Double depth) {
        // Removes only this depth, for each constituent, through its selected source; other depths
        // and the selection itself remain, and a source that cannot be resolved logs a warning.
        for (Integer constituentId : _reservoirSourcesMap.keySet()) {
            WQMap<SubDomainRef, InitialConditionsSourceSelection<Data>> locMap = _reservoirSourcesMap.get(constituentId);
            if (locMap != null) {
                InitialConditionsSourceSelection<Data> sourceSelection = locMap.get(element);
                if (sourceSelection != null) {
                    Data selectedSource = sourceSelection.getSelected();
                    PairedDepth pairedDepth = getPairedDepth(selectedSource, true, element.getId(), constituentId);
                    if (pairedDepth != null) {
                        pairedDepth.removeCondition(depth);
                    }
                }
            }
        }

    }


    /**
     * Used to clear all IC associated with an element
     *
     * @param element reference to clear conditions for
     */
    public void clearConditions(SubDomainRef element) {
        // Drops the whole selection for the element under each constituent, including every named
        // source and all depths; the constituent maps themselves remain even when empty.
        for (Integer constituentId : _reservoirSourcesMap.keySet()) {
            WQMap<SubDomainRef, InitialConditionsSourceSelection<Data>> locMap = _reservoirSourcesMap.get(constituentId);
            if (locMap != null) {
                locMap.remove(element);
            }
        }
    }

    /**
     * @return A Set of the various subdomains with ICs, over all constituents
     */
    @JsonIgnore
    public Set<SubDomainRef> getSubDomainRefs() {
        // Each subdomain is listed once, even when several constituents have a selection for it.
        Set<SubDomainRef> retval = new LinkedHashSet<>();
        for (Integer constituentId : _reservoirSourcesMap.keySet()) {
            WQMap<SubDomainRef, InitialConditionsSourceSelection<Data>> selectionMap = _reservoirSourcesMap.get(constituentId);
            if (selectionMap != null) {
                retval.addAll(selectionMap.keySet());
            }
        }
        return retval;
    }

    /**
     * method to get which subdomain boundaries have junction ICs
     *
     * @return set of the boundary references with junction ICs, never null
     * @see Geometry#getSubDomainBoundaries()
     */
    @Override
    @JsonIgnore
    public Set<SubDomainBoundaryRef> getSubDomainBoundaryRefs() {
        // Each boundary is listed once, even when several constituents have a condition there.
        Set<SubDomainBoundaryRef> retval = new LinkedHashSet<>();
        for (Integer constituentId : _junctionConditionMap.keySet()) {
            WQMap<SubDomainBoundaryRef, InitialCondition> map = _junctionConditionMap.get(constituentId);
            if (map != null) {
                retval.addAll(map.keySet());
            }
        }
        return retval;
    }

    /**
     * @see #getDepths(SubDomainRef)
     */
    public Set<Double> getDepths(SubDomain element) {
        // The element must be non-null because its reference is read before delegating.
        return getDepths(element.getRef());
    }

    /**
     * List of IC locations inside the subdomain
     *
     * @param element
     * @param depth
     * @return List of InitialCondition
     * @see InitialCondition
     */
    public Collection<InitialCondition> getConditions(SubDomain element, Double depth) {
        return getConditions(element.getRef(), depth);
    }

    /**
     * Empties both condition maps; the interpolated junction map and the data provider are left as
     * they are.
     */
    public void clear() {
        clearBoundaryConditions();
        clearSubDomainConditions();
    }

    public void clearBoundaryConditions(){
        _junctionConditionMap.clear();
    }
    public void clearSubDomainConditions(){
        _reservoirSourcesMap.clear();
    }

    @JsonIgnore
    @Override
    public String toString() {
        // The name doubles as display text and is returned unchanged, including null if setName
        // was given null.
        return getName();
    }

    /**
     * Returns the live field, so edits made through it change this set directly.
     */
    public WQMap<Integer, WQMap<SubDomainRef, InitialConditionsSourceSelection<Data>>> getReservoirSourcesMap() {
        return _reservoirSourcesMap;
    }

    public WQMap<Integer, WQMap<SubDomainBoundaryRef, InitialCondition>> getJunctionConditionMap() {
        return _junctionConditionMap;
    }

    /**
     * The existing map is cleared and the entries are copied in, so the final field keeps the same
     * instance; a null argument leaves it empty.
     */
    public void setReservoirSourcesMap(WQMap<Integer, WQMap<SubDomainRef, InitialConditionsSourceSelection<Data>>> reservoirSourcesMap) {
        _reservoirSourcesMap.clear();
        if(reservoirSourcesMap != null) {
            _reservoirSourcesMap.putAll(reservoirSourcesMap);
        }
    }

    /**
     * Clears the map and copies the entries into the same final instance; a null argument leaves
     * no junction conditions.
     */
    public void setJunctionConditionMap(WQMap<Integer, WQMap<SubDomainBoundaryRef, InitialCondition>> junctionConditionMap) {
        _junctionConditionMap.clear();
        if(junctionConditionMap != null) {
            _junctionConditionMap.putAll(junctionConditionMap);
        }
    }

    @JsonIgnore
    public void setInterpolatedJunctionICMap(Map<Integer, Map<SubDomainBoundaryRef, InterpICValue>> interpolatedJunctionICMap) {
        _interpolatedJunctionICMap = interpolatedJunctionICMap;
    }

    /**
     * @return true if there is at least one junction IC Map
     */
    @Override
    @JsonIgnore
    public boolean hasInterpolatedJunctionICMap() {
        // False both when the map was never set and when it was set empty.
        return _interpolatedJunctionICMap != null && !_interpolatedJunctionICMap.isEmpty();
    }

    /**
     * @param constitId Integer 'constituent' id
     * @param sdRef     the subdomain boundary reference
     * @return an {@link InterpICValue}.
     * <p>Please note, it is possible for the return value to be null.</p>
     */
    @Override
    @JsonIgnore
    public InterpICValue getInterpolatedIC(Integer constitId, SubDomainBoundaryRef sdRef) {
        // Null when the map is unset, the constituent is missing, or the boundary has no
        // interpolated value.
        if (_interpolatedJunctionICMap != null) {
            Map<SubDomainBoundaryRef, InterpICValue> map = _interpolatedJunctionICMap.get(constitId);
            if (map != null) {
                return map.get(sdRef);
            }
        }
        return null;
    }

    public WQConsistencyCheck checkConsistency(Geometry wqGeo, ConstituentSet constitSet) {
        // A new checker is built on each call and given this set, so the check reflects the
        // current contents.
        WQInitialConditionSetChecker checker = new WQInitialConditionSetChecker(this);
        return checker.checkConsistency(wqGeo, constitSet);
    }

    @Override
    public String getIConditionDataType(int constituentId, SubDomainRef subDomainRef) {
        // Returns the type string of the selected Data, or null when the constituent, the
        // subdomain selection or the selected data is missing.
        WQMap<SubDomainRef, InitialConditionsSourceSelection<Data>> selectionMap = _reservoirSourcesMap.get(constituentId);
        if(selectionMap != null){
            InitialConditionsSourceSelection<Data> selection = selectionMap.get(subDomainRef);
            if(selection != null){
                Data data = selection.getSelected();
                if(data != null){
                    return data.getType();
                }
            }
        }
        return null;
    }
}
