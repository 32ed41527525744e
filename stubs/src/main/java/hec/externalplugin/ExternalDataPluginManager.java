// Stand-in for the maker's external data plug-in library (hec.externalplugin): the plug-ins installed, by name.
package hec.externalplugin;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class ExternalDataPluginManager
{
    private static final Map<String, ExternalDataPlugin> PLUGINS = new TreeMap<>();

    private ExternalDataPluginManager()
    {
    }

    public static synchronized void register(ExternalDataPlugin plugin)
    {
        PLUGINS.put(plugin.getName(), plugin);
    }

    public static synchronized Set<String> getAvailablePluginNames()
    {
        return PLUGINS.keySet();
    }

    public static synchronized ExternalDataPlugin getExternalDataPlugin(String name)
    {
        return PLUGINS.get(name);
    }
}
