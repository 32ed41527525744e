/*
 * A named collection of parameter settings and parameter option settings that are looked up by id
 * or listed whole, with their ids also given as sets. Every lookup and listing also has an
 * overload taking a RegionRef for settings tied to a region. checkConsistency checks the set
 * against a ConstituentSet.
 */
package hec.wqenginecore.parameter;

import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.WQConsistencyCheck;
import hec.wqenginecore.geometry.RegionRef;

import java.util.Collection;
import java.util.Set;

public interface ParameterSet {
  String getName();

  WQConsistencyCheck checkConsistency(ConstituentSet constituentSet);

  String getDescription();

  Set<Integer> getParameterIds();

  Set<Integer> getParameterOptionIds();

  ParameterSetting getParameterSetting(int parameterId);

  Collection<? extends ParameterSetting> getParameterSettings();

  ParameterOptionSetting getParameterOptionSetting(int parameterOptionId);

  Collection<? extends ParameterOptionSetting> getParameterOptionSettings();

  ParameterSetting getParameterSetting(int parameterId, RegionRef region);

  Collection<? extends ParameterSetting> getParameterSettings(RegionRef region);

  ParameterOptionSetting getParameterOptionSetting(int parameterOptionId, RegionRef region);

  Collection<? extends ParameterOptionSetting> getParameterOptionSettings(RegionRef region);
  
}
