/*
 * Base for Library implementations that keeps the name, description and display name given at
 * construction and supplies empty defaults: no constituents, no parameters, no parameter options,
 * and addRequired returns its input unchanged. The ConstituentSet overload of getParameters
 * forwards the set's constituent list to the collection overload, so a subclass that overrides
 * only the collection overload covers both.
 */
package hec.wqenginecore.libraries;

import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.Library;
import hec.wqenginecore.parameter.Parameter;
import hec.wqenginecore.parameter.ParameterOption;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public abstract class AbstractWQLibrary implements Library {
  private String name;
  private String description;
  private String displayName;

  protected AbstractWQLibrary(String name, String description, String displayName) {
    this.name = name;
    this.description = description;
    this.displayName = displayName;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public String getDisplayName() {
    return displayName;
  }

  @Override
  public Set<Constituent> listConstituents() {
    // Collections.emptySet is immutable, so callers cannot add to this default.
    return Collections.emptySet();
  }

  @Override
  public Collection<Constituent> addRequired(Collection<Constituent> input) {
    // The same collection instance comes back, not a copy.
    return input;
  }

  @Override
  public String toString() {
    return getDisplayName();
  }

  @Override
  public Set<Parameter> getParameters(ConstituentSet constituentSet) {
    return getParameters(constituentSet.getConstituentList());
  }

  @Override
  public Set<Parameter> getParameters(Collection<Constituent> constituents) {
    return Collections.emptySet();
  }

  @Override
  public Set<ParameterOption> getParameterOptions(Collection<Constituent> constituents) {
    return Collections.emptySet();
  }
}
