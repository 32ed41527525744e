package hec.res.client;

import java.util.Hashtable;

/**
 * The stored drawing properties of a reservoir network map, as the application type's properties
 * class keeps them (see ResDrawPropertiesFactory).
 */
public interface ResDrawProperties
{
  /** Reads the stored properties. */
  void loadProperties();

  /** The stored value of a property, or the default when it has none. */
  String getProp(String key, String defaultValue);

  /** Sets the given properties, replacing their stored values. */
  void addProperties(Hashtable properties);

  /** Stores the properties. */
  void saveProperties();
}
