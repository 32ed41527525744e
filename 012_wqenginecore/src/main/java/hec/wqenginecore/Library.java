package hec.wqenginecore;

import hec.wqenginecore.parameter.Parameter;
import hec.wqenginecore.parameter.ParameterOption;

import java.util.Collection;
import java.util.Set;

public interface Library {
    Set<Constituent> listConstituents();

    String getName();

    String getDescription();

    String getDisplayName();

    Collection<Constituent> addRequired(Collection<Constituent> constituents);

    /**
     * Parameters can be requested for a whole constituent set or for any collection of
     * constituents.
     */
    Set<Parameter> getParameters(ConstituentSet constituentSet);

    Set<Parameter> getParameters(Collection<Constituent> constituents);

    Set<ParameterOption> getParameterOptions(Collection<Constituent> constituentFilter);

    /**
     * Parameters are grouped. The ids returned here are the keys that getParameterGroupName
     * accepts.
     */
    Set<Integer> getParameterGroupIds();

    String getParameterGroupName(Integer parameterGroupId);
}
