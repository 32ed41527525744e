/*
 * Observed variable whose constituent name, display name and units are plain strings given by the
 * user rather than looked up from a library. The base class builds its data sources at
 * construction, and setUnits pushes each new unit into every existing source so that they stay in
 * step.
 */
package hec.wqengineimpl.observed;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.jackson.TypeResolver;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQObsUserVariable extends WQObsVariable
{
    private String _constituentName;
    private String _displayName;
    private String _units;

    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration
    {

        public Resolver()
        {
            super(WQObsUserVariable.class);
        }

    }

    /**
     * No-args constructor. Used by Jackson.
     */
    public WQObsUserVariable()
    {
        // Units are still null here, so the sources start with a single null available unit until
        // setUnits runs.
        addDataSources();
    }

    public WQObsUserVariable(String constituentName, String displayName, String units)
    {
        _constituentName = constituentName;
        _displayName = displayName;
        _units = units;

        // Called after _units is assigned so that the getUnits call in the base class sees the
        // given units.
        addDataSources();
    }

    public String getConstituentName()
    {
        return _constituentName;
    }

    public void setConstituentName(String constituentName)
    {
        _constituentName = constituentName;
    }

    public void setDisplayName(String displayName)
    {
        _displayName = displayName;
    }

    public void setUnits(String units)
    {
        _units = units;
        // Replaces both the current unit and the available choices of every source with the single
        // new unit; for example, "mg/L" gives available units ["mg/L"].
        for (Data dataSource : _dataSources)
        {
            dataSource.setUnits(_units);
            dataSource.setAvailableUnits(new String[]
            {
                _units
            });
        }
    }

    @Override
    public String getDisplayName()
    {
        return _displayName;
    }

    @Override
    public String getUnits()
    {
        return _units;
    }
}
