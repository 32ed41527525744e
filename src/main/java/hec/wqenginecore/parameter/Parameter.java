/*
 * Describes one parameter by id, name, units, normal and absolute bounds, default value and theta,
 * group id and symbol; the bounds and defaults are boxed, so they can be null.
 */
package hec.wqenginecore.parameter;

public interface Parameter {
  public int getId();
  public String getName();
  public String getDescription();
  public String getUnits();
  public Double getNormalMin();
  public Double getNormalMax();
  public Double getAbsMin();
  public Double getAbsMax();
  public Double getDefaultValue();
  public Double getDefaultTheta();
  public int getGroupId();
  public String getSymbol();

}
