/*
 * Holds the selected value for one parameter option, keyed by that option's id, and is read and
 * written as JSON with a type-name property that TypeResolver resolves. Only the id is set at
 * construction; the selection starts empty.
 */
package hec.wqengineimpl.parameter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.jackson.TypeResolver;
import hec.wqenginecore.parameter.ParameterOptionSetting;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQParameterOptionSetting implements ParameterOptionSetting
{
  /**
   * Registered as a service so TypeResolver can map this class's type name when reading JSON.
   */
  @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
  public static class Resolver extends TypeResolver.BaseRegistration
  {
    public Resolver(){ super(WQParameterOptionSetting.class); }
  }

  private int _parameterOptionId;
  /**
   * Stays null until setOption is called, so getOption may return null.
   */
  private Integer _option;

  @JsonCreator
  public WQParameterOptionSetting(@JsonProperty("parameterOptionId") int id)
  {
    _parameterOptionId = id;
  }

  public int getParameterOptionId(){ return _parameterOptionId; }

  @Override
  public Integer getOption() { return _option; }

  public void setOption(Integer selection){ _option = selection; }
}
