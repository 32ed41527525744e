/*
 * Pairs a parameter option id with the chosen option code, which is boxed and can be null.
 */
package hec.wqenginecore.parameter;

public interface ParameterOptionSetting {
  public int getParameterOptionId();
  public Integer getOption();
}
