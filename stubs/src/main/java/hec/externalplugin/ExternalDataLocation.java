// Stand-in for the maker's external data plug-in library (hec.externalplugin): where a plug-in's data is, its source (e.g. a file) and the location in it.
package hec.externalplugin;

public class ExternalDataLocation
{
    private String plugin;
    private String source;
    private String dataLocation;

    public String getPlugin()
    {
        return plugin;
    }

    public void setPlugin(String plugin)
    {
        this.plugin = plugin;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public String getDataLocation()
    {
        return dataLocation;
    }

    public void setDataLocation(String dataLocation)
    {
        this.dataLocation = dataLocation;
    }
}
