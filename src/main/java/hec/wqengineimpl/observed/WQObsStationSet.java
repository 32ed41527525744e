/*
 * Named collection of observed stations and user-defined variables, serialized as id, name,
 * description and stations in that order. Stations are held as ObsStation, but the consistency
 * check casts each active one to WQObsStation to read its network mapping and profile flag.
 * checkConsistency validates the active stations against a network id, a water-quality geometry
 * and a constituent set, and returns every error and warning in one report instead of throwing.
 */
package hec.wqengineimpl.observed;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.WQConsistencyCheck;
import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainType;
import hec.wqenginecore.observed.ObsStation;
import hec.wqenginecore.observed.ObsStationSet;
import hec.wqenginecore.observed.ObsVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@JsonPropertyOrder(
{"id", "name", "description", "stations"})
public class WQObsStationSet implements ObsStationSet
{
    @JsonProperty("id")
    private int _id = -1;
    @JsonProperty("name")
    private String _name = "";
    @JsonProperty("description")
    private String _description = "";
    // Not annotated, so Jackson reaches it through the public getter and setter; the setter copies
    // into this list rather than keeping the caller's list.
    private List<WQObsUserVariable> _userVariables = new ArrayList<>();
    private final List<ObsStation> _obsStations = new ArrayList<>();

    /**
     * No-args constructor.
     */
    public WQObsStationSet()
    {
    }

    public WQObsStationSet(String name, String description, List<WQObsStation> obsStations)
    {
        _name = name;
        _obsStations.addAll(obsStations);
        _description = description;
    }

    public List<WQObsUserVariable> getUserDefinedVariables()
    {
        return _userVariables;
    }

    public void setUserDefinedVariables(List<WQObsUserVariable> vars)
    {
        // The list is cleared before the copy, so the argument must not be the list that
        // getUserDefinedVariables returns, or the result is empty.
        _userVariables.clear();
        _userVariables.addAll(vars);
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    @JsonIgnore
    public int getId()
    {
        return _id;
    }

    public void setId(int i)
    {
        _id = i;
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String description)
    {
        _description = description;
    }

    // The annotations on the getter make Jackson read and write each element as WQObsStation, even
    // though the list type is the interface.
    @JsonDeserialize(contentAs = WQObsStation.class)
    @JsonSerialize(contentAs = WQObsStation.class)
    public List<ObsStation> getStations()
    {
        return _obsStations;
    }

    @JsonIgnore
    public List<ObsStation> getActiveStations()
    {
        // Returns a new list of the stations whose own active flag is set.
        return getStations(ObsStation::isActive);
    }

    public void addStation(WQObsStation obsStation)
    {
        _obsStations.add(obsStation);
    }

    public <T extends ObsStation> List<T> getStations(Predicate<T> query)
    {
        // The cast to T is unchecked and erased at runtime, so a T that does not match a stored
        // station shows up only as a ClassCastException when the predicate or the caller uses that
        // element.
        return _obsStations.stream().
                map(s -> (T) s).
                filter(query).collect(Collectors.toList());
    }

    public hec.wqenginecore.WQConsistencyCheck checkConsistency(int networkId, Geometry geo, ConstituentSet constitSet)
    {
        String datasetName = "Water Quality Observed Data Set: " + getName();
        WQConsistencyCheck consistencyCheck = new WQConsistencyCheck(datasetName);

        // A missing geometry or constituent set is an error, and the report is returned at once
        // without checking any station.
        if (geo == null)
        {
            consistencyCheck.addErrorMessage("Missing dependent Water Quality Geometry");
            return consistencyCheck;
        }

        if (constitSet == null)
        {
            String errorMessage = "Missing dependent Constituent Set";
            consistencyCheck.addErrorMessage(errorMessage);
            return consistencyCheck;
        }

        // Inactive stations are skipped entirely.
        for (ObsStation obsStation : getActiveStations())
        {
            WQObsStationNetworkElement osne = ((WQObsStation) obsStation).getNetworkElement(networkId);
            // A station with no mapping for this network gets a warning, and none of its other
            // checks run.
            if (osne == null)
            {
                String warningMsg = "Observed Station " + obsStation.
                        getName() + " is not mapped to an element in the active Network";
                consistencyCheck.addWarningMessage(warningMsg);
                continue; // move on to the next station
            }

            int elemId = osne.getElementId();

            // A profile station must map to a RESERVOIR_1DV sub-domain within the geometry's
            // extent that has the same element id; for example, element 12 found only as a
            // non-reservoir sub-domain gives a warning and skips the variable checks.
            if (((WQObsStation) obsStation).isProfileStation())
            {
                List<SubDomain> activeWQSubDomains = geo.getSubDomainsInExtent();
                boolean found = false;
                for (SubDomain sd : activeWQSubDomains)
                {
                    if (sd.getType() == SubDomainType.RESERVOIR_1DV && sd.getElementId() == elemId)
                    {
                        found = true;
                        break;
                    }
                }

                if (!found)
                {
                    String warningMsg = "Observed Profile Station " + obsStation.
                            getName() + " is not mapped to a Reservoir element in the active WQ Geometry";
                    consistencyCheck.addWarningMessage(warningMsg);
                    continue;
                }
            }

            List<ObsVariable> obsVariables = obsStation.getVariables();
            // An empty variable list is only a warning; the loop below then has nothing to check.
            if (obsVariables.isEmpty())
            {
                String warningMsg = "Observed Station " + obsStation.getName() + " has no observed variables";
                consistencyCheck.addWarningMessage(warningMsg);
            }

            for (ObsVariable obsVariable : obsVariables)
            {
                // Only constituent variables are checked against the set, by id; user-defined
                // variables are never flagged.
                if (obsVariable instanceof WQObsConstituentVariable)
                {
                    int obsConstitId = ((WQObsConstituentVariable) obsVariable).getConstituentId();
                    String constitName = obsVariable.getDisplayName();

                    if (!constitSet.hasConstituent(obsConstitId))
                    {
                        String warningMsg = "Constituent " + constitName + " not found in active Constituent Set";
                        consistencyCheck.addWarningMessage(warningMsg);
                    }
                }
            }
        }

        return consistencyCheck;
    }

    public void setObsStations(List<ObsStation> obsStations)
    {
        // As with setUserDefinedVariables, passing the list that getStations returns would leave
        // the set empty, because clear runs first.
        _obsStations.clear();
        _obsStations.addAll(obsStations);
    }

    @Override
    public String toString()
    {
        return getName();
    }

}
