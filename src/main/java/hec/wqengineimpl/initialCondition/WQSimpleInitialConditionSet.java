/*
 * Holds simple initial conditions in a two-level map keyed by subdomain id, then constituent id,
 * so each subdomain has at most one condition per constituent. addCondition fills the map, the two
 * getConditions overloads and getCondition read it, and clearConditions empties it. The name and
 * description start as empty strings, and the name is also the toString text. The nested Resolver
 * registers the class with TypeResolver so Jackson can record and resolve it by type name.
 */
package hec.wqengineimpl.initialCondition;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.Constituent;
import hec.wqenginecore.SimpleInitialCondition;
import hec.wqenginecore.SimpleInitialConditionSet;
import hec.wqenginecore.jackson.TypeResolver;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQSimpleInitialConditionSet implements SimpleInitialConditionSet {
    /**
     * Registered as a service so TypeResolver can find this class by its name.
     */
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {
        public Resolver() {
            super(WQSimpleInitialConditionSet.class);
        }
    }

    private String _name = "";
    private String _description = "";

    /**
     * The outer LinkedHashMap keeps subdomains in the order they were first added.
     */
    @JsonIgnore
    private Map<Integer, Map<Integer, SimpleInitialCondition>> _conditionsMap = new LinkedHashMap<>();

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

    /**
     * Flattens in subdomain insertion order. Inner maps from addCondition are HashMaps, so order
     * within one subdomain is not fixed.
     */
    public Collection<SimpleInitialCondition> getConditions() {
        return _conditionsMap.values().stream()
                .map(Map::values)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Expects the subdomain id to have at least one condition added. The result is a new set, so
     * changing it does not change this set.
     */
    public Collection<SimpleInitialCondition> getConditions(int subDomainId) {
        return _conditionsMap.get(subDomainId).values().stream().collect(Collectors.toSet());
    }

    /**
     * Returns null when either the subdomain or the constituent has no entry.
     */
    public SimpleInitialCondition getCondition(int subDomainId, Constituent constit) {
        Map<Integer, SimpleInitialCondition> sdMap = _conditionsMap.get(subDomainId);
        if (sdMap != null) {
            return sdMap.get(constit.getId());
        } else{
            return null;
        }
    }

    public void addCondition(int subDomainId, Constituent constit, SimpleInitialCondition ic) {
        // If the map is null, it is replaced with a HashMap, which loses the subdomain insertion
        // order that getConditions follows.
        if (_conditionsMap == null) {
            _conditionsMap = new HashMap<>();
        }
        // The first condition for a subdomain creates its inner map.
        Map<Integer, SimpleInitialCondition> map = _conditionsMap.computeIfAbsent(subDomainId, v -> new HashMap<>());
        // Adding the same subdomain and constituent twice keeps only the last condition.
        map.put(constit.getId(), ic);
    }

    public void clearConditions() {
        // Afterwards getCondition returns null for every subdomain.
        _conditionsMap.clear();
    }

    @Override
    @JsonIgnore
    public String toString() {
        return getName();
    }
}
