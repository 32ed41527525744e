/*
 * Binds a parameter id to its setting value and a boxed theta that can be null.
 */
package hec.wqenginecore.parameter;

public interface ParameterSetting {
  public int getParameterId();
  public ParameterSettingValue<?> getParameterValue();
  public Double getTheta();
}
