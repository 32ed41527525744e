package hec.wqengineimpl.parameter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.jackson.TypeResolver;
import hec.wqenginecore.parameter.Parameter;

import rma.services.annotations.ServiceProvider;

/**
 *  Represents one of the parameters that can be part of a model.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQParameter implements Parameter
{
  @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
  public static class Resolver extends TypeResolver.BaseRegistration
  {
    public Resolver(){ super(WQParameter.class); }
  }

  /**
   * Final and has no setter, so it can only be set when the object is built. Jackson supplies it
   * through the "id" creator property.
   */
  private final int _id;
  private String _name;
  private String _description;
  private String _units;
  /**
   * These Double fields stay null until they are set. Callers must treat null as "not given",
   * never as zero.
   */
  private Double _normalMin;
  private Double _normalMax;
  private Double _defaultValue;
  private Double _defaultTheta;
  private Double _absMax;
  private Double _absMin;
  private String _symbol;
  private Integer _groupId;
  /**
   * Constructs a new parameter with the given ID - name and description are empty, all other fields are <b>set to null</b>.
   *
   * @param id  The ID of the new parameter.
   */
  @JsonCreator
  public WQParameter(@JsonProperty("id") int id)
  {
    // Name and description start empty rather than null, so toString() has a value before any
    // setter runs. The setters still accept null.
    _name = "";
    _description = "";
    _id = id;
  }

  /**
   * Constructs a parameter that duplicates the fields of another parameter.
   *
   * @param param  The parameter to duplicate.
   */
  public WQParameter(Parameter param)
  {
    // Strings and Doubles are immutable, so copying the references gives a copy that is
    // independent of the source.
    _id = param.getId();
    _name = param.getName();
    _description = param.getDescription();
    _symbol = param.getSymbol();
    _units = param.getUnits();
    _defaultValue = param.getDefaultValue();
    _normalMin = param.getNormalMin();
    _normalMax = param.getNormalMax();
    _absMin = param.getAbsMin();
    _absMax = param.getAbsMax();
    _defaultTheta = param.getDefaultTheta();
    // The source's getGroupId() returns an int, so a copied parameter always has a non-null group
    // id.
    _groupId = param.getGroupId();
  }

  @Override
  public int getId(){ return _id; }

  /**
   * Sets the name field to the given value.
   * @param name  The new name for the parameter.
   */
  public void setName(String name){ _name = name; }

  @Override
  public String getName(){ return _name; }

  /**
   * Sets the description field of the parameter to the given new value
   * @param desc  The new description for the parameter.
   */
  public void setDescription(String desc)
  {
    _description = desc;
  }

  @Override
  public String getDescription() { return _description; }

  @Override
  public String getUnits(){ return _units; }

  /**
   * Converts this parameter to a string (uses {@link #getName()}).
   * @return  The name of the parameter.
   */
  @Override
  public String toString() { return getName(); }

  @Override
  public Double getNormalMin(){ return _normalMin; }

  @Override
  public Double getNormalMax(){ return _normalMax; }

  @Override
  public Double getDefaultValue(){ return _defaultValue; }

  @Override
  public Double getDefaultTheta(){ return _defaultTheta; }

  @Override
  public Double getAbsMax(){ return _absMax; }

  @Override
  public Double getAbsMin(){ return _absMin; }

  @Override
  public String getSymbol(){ return _symbol; }

  /**
   * This unboxes _groupId. It returns 0, the int default, if no group id was ever set, as happens
   * after the id-only constructor.
   */
  @Override
  public int getGroupId(){ return _groupId == null ? 0 : _groupId;}

  public void setGroupId(int groupId){_groupId = groupId;}

  public void setSymbol(String symbol)
  {
    _symbol = symbol;
  }

  public void setUnits(String units)
  {
    _units = units;
  }

  public void setDefaultValue(Double defaultValue)
  {
    _defaultValue = defaultValue;
  }

  public void setNormalMin(Double normalMin)
  {
    _normalMin = normalMin;
  }

  public void setNormalMax(Double normalMax)
  {
    _normalMax = normalMax;
  }

  public void setAbsMin(Double absMin)
  {
    _absMin = absMin;
  }

  public void setAbsMax(Double absMax)
  {
    _absMax = absMax;
  }

  public void setDefaultTheta(Double dTheta)
  {
    _defaultTheta = dTheta;
  }
}
