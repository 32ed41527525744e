/*
 * Maps plug-in type names to data classes in one shared registry and builds a new instance with
 * the no-argument constructor on each lookup. Registering and lookup both synchronize on the
 * single factory. A type with no class, or whose class cannot be instantiated, gets a
 * MissingAltPluginData tagged with that type.
 */
package hec.rss.plugins.factories;

import hec.rss.plugins.model.AltPluginData;
import hec.rss.plugins.model.MissingAltPluginData;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the alternative plug-in data for a plug-in type; each plug-in registers its class when it
 * is installed. A type no plug-in registered gets a MissingAltPluginData.
 */
public class AltPluginDataFactory
{
    public static final String MC = "Monte Carlo";
    public static final String ENSEMBLE = "Ensemble";

    private static final AltPluginDataFactory FACTORY = new AltPluginDataFactory();

    private final Map<String, Class<? extends AltPluginData>> _types = new HashMap<>();

    public static AltPluginDataFactory getFactory()
    {
        return FACTORY;
    }

    public synchronized void addAltPluginData(String type, Class<? extends AltPluginData> cls)
    {
        // Registering the same type again replaces the earlier class.
        _types.put(type, cls);
    }

    public synchronized AltPluginData getAltPluginData(String type)
    {
        Class<? extends AltPluginData> cls = _types.get(type);
        if (cls != null)
        {
            try
            {
                return cls.getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException e)
            {
                // After logging, control falls through to the placeholder, so the caller never
                // gets null.
                System.out.println("AltPluginDataFactory: cannot create plugin data for " + type + " " + e);
            }
        }
        MissingAltPluginData data = new MissingAltPluginData();
        data.setType(type);
        return data;
    }
}
