/*
 * Holds a named, described list of constituents, with lookups by id and a consistency check for
 * combinations that need water temperature or met data. Jackson writes name and description first,
 * then the list field as WQConstituent elements, and reads it back as the same type.
 * getConstituentList is excluded from JSON, so the field itself is the serialized property.
 * Callers get a read-only view of the list and change it only through setConstituentList or
 * addConstituent. checkConsistency reads the current list and the given met station set and
 * returns a WQConsistencyCheck holding any error messages.
 */
package hec.wqengineimpl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.WQConsistencyCheck;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqenginecore.metstation.MetStationSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import rma.services.annotations.ServiceProvider;

@JsonPropertyOrder({ "name", "description" })
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQConstituentSet implements ConstituentSet {

    @ServiceProvider(service=TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {
        public Resolver() { super(WQConstituentSet.class); }
    }

    // Elements are declared as WQConstituent for both reading and writing, so Jackson uses that
    // concrete type even though the list is typed by the Constituent interface.
    @JsonPropertyOrder(alphabetic = true)
    @JsonProperty("constituentList")
    @JsonDeserialize(contentAs = WQConstituent.class)
    @JsonSerialize(contentAs = WQConstituent.class)
    protected List<Constituent> _constituentList = new ArrayList<>();

    @JsonProperty("name")
    private String name = "";

    @JsonProperty("description")
    private String description = "";


    public WQConstituentSet() {}

    public WQConstituentSet(String name, String description)
    {
        this.name = name;
        this.description = description;
    }


    // Wraps the list in an unmodifiable view that still reflects later additions; a null field
    // gives null rather than an empty list.
    @JsonIgnore
    @Override
    public List<Constituent> getConstituentList() {
        if(_constituentList==null) return null;
        return Collections.unmodifiableList(_constituentList);
    }

    // Replaces the contents in place, keeping the same list object, so views returned earlier by
    // getConstituentList show the new elements.
    public void setConstituentList(Collection<Constituent> newList)
    {
        _constituentList.clear();
        _constituentList.addAll(newList);
    }

    @Override
    public String getName()
    {
        return name;
    }

    public void setName(String text)
    {
        name = text;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String text)
    {
        description = text;
    }

    public void addConstituent(Constituent wqc)
    {
        _constituentList.add(wqc);
    }

    // constituentId is unboxed to int for the comparison with each id; the first match in list
    // order is returned, or null when none matches.
    public Constituent getConstituent(Integer constituentId)
    {
        return _constituentList
                .stream()
                .filter(c->constituentId == c.getId())
                .findFirst()
                .orElse(null);
    }

    // Linear search returning the first constituent with the id, or null when the list is null or
    // has no match.
    public Constituent getConstituent(int id) {
        if(_constituentList==null) return null;
        for (Constituent constit : _constituentList) {
            if (constit.getId() == id)
                return constit;
        }
        return null;
    }

    @Override
    public boolean hasConstituent(Integer id) {
        if(_constituentList==null) return false;
        for (Constituent constit : _constituentList) {
            if (constit.getId() == id)
                return true;
        }
        return false;
    }

    // True when any id lies strictly between 100 and 200: ids 101 and 199 count, while 100 and 200
    // do not.
    public boolean usesNSM1() {
        if(_constituentList==null) return false;
        for (Constituent constit : _constituentList) {
            if (constit.getId() > 100 && constit.getId() < 200)
                return true;
        }
        return false;
    }

    @JsonIgnore
    public int getNumConstituents() {
        return size();
    }

    @JsonIgnore
    public int size() {
        if(_constituentList==null)
            return 0;
        else
            return _constituentList.size();
    }

    @JsonIgnore
    @Override
    public String toString() {
        return getName();
    }

    // Each constituent sets at most one flag because the checks form an else-if chain, and three
    // independent rules then add errors. A set holding only sediment temperature with a null met
    // set yields one error, since the met rule needs water temperature present. A set with an id
    // of 150 and no water temperature yields the NSM1 error.
    public WQConsistencyCheck checkConsistency(MetStationSet metStationSet) {
        String datasetName = "Water Quality Constituent Set: " + getName();
        WQConsistencyCheck consistencyCheck = new WQConsistencyCheck(datasetName);

        boolean hasTemp = false;
        boolean hasSedTemp = false;
        boolean hasNSM1 = false;
        for (Constituent constit : _constituentList) {
            int constitId = constit.getId();
            if (constitId == Constituent.TEMPERATURE_CONSTIT_ID)
                hasTemp = true;
            else if (constitId == Constituent.SED_TEMPERATURE_CONSTIT_ID)
                hasSedTemp = true;
            else if (constitId > 100 && constitId < 200)
                hasNSM1 = true;
        }

        if (hasSedTemp && !hasTemp) {
            String errorMessage = "Constituent Set includes Sediment Temperature but does not include Water Temperature";
            consistencyCheck.addErrorMessage(errorMessage);
        }
        if (hasTemp && (metStationSet == null)) {
            String errorMessage = "Constituent Set includes Temperature but there is no selected Met Data Set";
            consistencyCheck.addErrorMessage(errorMessage);
        }
        if (hasNSM1 && !hasTemp) {
            String errorMessage = "Constituent Set includes NSM1 Water Quality but does not include Water Temperature";
            consistencyCheck.addErrorMessage(errorMessage);
        }
        return consistencyCheck;
    }
}
