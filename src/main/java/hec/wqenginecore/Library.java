package hec.wqenginecore;

import hec.wqenginecore.parameter.Parameter;
import hec.wqenginecore.parameter.ParameterOption;

import java.nio.file.Path;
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

    Set<ParameterOption> getParameterOptions(ConstituentSet constituentSet);

    /**
     * Parameters are grouped. The ids returned here are the keys that getParameterGroupName
     * accepts.
     */
    Set<Integer> getParameterGroupIds();

    String getParameterGroupName(Integer parameterGroupId);

    /**
     * Reads the library's parameter file.
     */
    void build();

    /**
     * The parameter file the engine reads for this library, or null when it has none.
     */
    Path getParamFilePath();
}
