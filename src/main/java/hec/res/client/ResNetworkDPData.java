/*
 * Base for serializable network draw-property data. The first instance loads the shared draw
 * properties; if loading throws, the subclass's setDefaults is called instead.
 */
package hec.res.client;

import java.io.Serializable;
import java.util.Hashtable;

public abstract class ResNetworkDPData
  implements Serializable
{
  Hashtable _properties = new Hashtable();
  static ResDrawProperties drawProperties;

  protected ResNetworkDPData()
  {
    super();
    init();
  }

  private void init()
  {
    // The properties are static, so only the first successful construction loads them.
    if (drawProperties != null) return;

    try {
      drawProperties = ResDrawPropertiesFactory.getDrawProperties();
      // A null from the factory makes this call throw NullPointerException, which the handler
      // below turns into setDefaults.
      drawProperties.loadProperties();
    }
    catch (Exception ex) {
      System.out.println("ResNetworkDPData.load: exception " + ex);
      drawProperties = null;
      setDefaults();
      return;
    }
  }

  public abstract void setDefaults();

}
