/*
 * Observed variable tied to a library constituent by integer id: it keeps the id and a display
 * name, and builds its data sources through the base class when constructed. Units are not stored;
 * they are looked up each time by scanning every constituent of every library for a matching id.
 * Changing the id clears and rebuilds the data sources so that their available units follow the
 * new constituent.
 */
package hec.wqengineimpl.observed;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.Constituent;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqengineimpl.WQLibraryRegistryImpl;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQObsConstituentVariable extends WQObsVariable
{
    private int _constituentId;
    private String _displayName;

    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration
    {

        public Resolver()
        {
            super(WQObsConstituentVariable.class);
        }

    }

    /**
     * No-args constructor. Used by Jackson.
     */
    public WQObsConstituentVariable()
    {
        // Here the id is still 0, so the sources are built with the units found for id 0, or with
        // a null unit if no library has it.
        addDataSources();
    }

    public WQObsConstituentVariable(int constituentId, String displayName)
    {
        _constituentId = constituentId;
        _displayName = displayName;

        // Runs after the fields are assigned because the base class reads getUnits, and so the
        // constituent id, while building the data sources.
        addDataSources();
    }

    public int getConstituentId()
    {
        return _constituentId;
    }

    public void setConstituentId(int constituentId)
    {
        _constituentId = constituentId;

        // changing constituentId necessitates new data sources
        _dataSources.clear();
        addDataSources();
    }

    public void setDisplayName(String displayName)
    {
        _displayName = displayName;
    }

    @Override
    public String getDisplayName()
    {
        return _displayName;
    }

    @JsonIgnore
    @Override
    public String getUnits()
    {
        // A new registry is built on every call, so the result depends on whatever libraries it
        // lists at that moment.
        WQLibraryRegistryImpl registry = new WQLibraryRegistryImpl();

        Constituent first = registry.getLibraries().stream().
                map(l -> l.listConstituents()).
                flatMap(l -> l.stream()).
                filter(c -> _constituentId == c.getId()).
                findFirst().
                orElse(null);

        // The first constituent in library order whose id matches wins; with no match the units
        // are null.
        if (first == null)
        {
            return null;
        }

        return first.getUnit();
    }
}
