/*
 * Creates the draw-properties object for the running client application by looking up a class name
 * for the application type and instantiating it by reflection. It returns null when there is no
 * client app, the type is unknown, the class is of the wrong type, or loading fails.
 */
package hec.res.client;

import hec.clientapp.client.ClientApp;
import hec.lang.ClientAppCheck;

import java.util.Hashtable;

public class ResDrawPropertiesFactory {

  /**
   * Maps an application type to a fully qualified class name; it is filled once in the static
   * block.
   */
  private static Hashtable propertyClassNames;

  static {
    propertyClassNames = new Hashtable();
    propertyClassNames.put("rss", "hec.rss.client.RssDrawProperties");
    propertyClassNames.put("resprm", "hec.resprm.client.ResPrmDrawProperties");
  }

  private ResDrawPropertiesFactory()
  {
  }

  public static ResDrawProperties getDrawProperties()
  {
    if (!ClientAppCheck.haveClientApp()) {
      return null;
    }
    // look for the classname in the factory
    Object tmp = propertyClassNames.get(ClientApp.app().getAppType());
    if (tmp == null)
      return null;
    String classname = tmp.toString();
    Class prop;
    try {
      prop = Class.forName(classname);
      tmp = prop.newInstance();
      // A loaded class that does not produce a ResDrawProperties yields null instead of a cast
      // error.
      if (!(tmp instanceof ResDrawProperties))
        return null;
      else
        return (ResDrawProperties)tmp;
    }
    catch (Exception ex) {
      System.out.println("getProperties: failed to load class "
                         + classname + " Error:" + ex);
      ex.printStackTrace(System.out);
      return null;
    }
  }

}
