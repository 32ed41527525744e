package hec.wqengineimpl.parameter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.jackson.TypeResolver;
import hec.wqenginecore.parameter.ParameterOption;

import java.util.HashMap;
import java.util.Map;

import rma.services.annotations.ServiceProvider;

/**
 *  Contains information about one of the options that can exist for a parameter.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQParameterOption implements ParameterOption
{
  @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
  public static class Resolver extends TypeResolver.BaseRegistration
  {
    public Resolver(){ super(WQParameterOption.class); }
  }

  private final int _id;
  private String _name = "";
  private String _description = "";
  private Map<Integer, String> _options = new HashMap<Integer, String>();
  /**
   * This defaults to 0 and is not checked against the keys of _options.
   */
  private int _defaultOption;
  /**
   * Integer.MIN_VALUE is the value a group id has until setGroupId is called.
   */
  private int _groupId = Integer.MIN_VALUE;

  /**
   * Constructs a new instance with only the ID specified. All other fields keep their default values.
   * @param id  The unique ID of the new parameter option.
   */
  @JsonCreator
  public WQParameterOption(@JsonProperty("id") int id)
  {
    _id = id;
  }

  public WQParameterOption(int id, String shortName, String longName, Map<Integer, String> options, int defaultOpt)
  {
    _id = id;
    _name = shortName;
    _description = longName;
    // Copies the entries rather than keeping the caller's map. A null options map throws
    // NullPointerException here.
    _options.putAll(options);
    _defaultOption = defaultOpt;
  }

  @Override
  public int getId()
  {
    return _id;
  }

  @Override
  public String getName(){ return _name; }

  public void setName(String newName){ _name = newName; }

  public String getDescription() { return _description; }

  public void setDescription(String newDescription){ _description = newDescription; }

  /**
   * Returns the live map, so changes the caller makes alter this option.
   */
  public Map<Integer, String> getOptions(){ return _options; }

  public void setOptions(Map<Integer, String> newOptions)
  {
    // Clearing first means that passing this object's own getOptions() map leaves it empty.
    _options.clear();
    if (newOptions != null) // can pass in null to clear out the options.
      _options.putAll(newOptions);
  }

  public int getDefaultOption(){ return _defaultOption; }

  public void setDefaultOption(int newOption){ _defaultOption = newOption; }

  public int getGroupId()
  {
    return _groupId;
  }

  public void setGroupId(int newId)
  {
    _groupId = newId;
  }
}
