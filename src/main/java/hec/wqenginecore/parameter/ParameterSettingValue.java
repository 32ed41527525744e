/*
 * A settable value of type T, with its WQParameterType, which Jackson writes under the property
 * named by TYPE, and a lookup path.
 */
package hec.wqenginecore.parameter;

import com.fasterxml.jackson.annotation.JsonProperty;

public interface ParameterSettingValue<T> {

  String TYPE = "type";
  T getValue();
  public void setValue(T value);

  @JsonProperty(TYPE)
  WQParameterType getType();

  String getLookupPath();
}
