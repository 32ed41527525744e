// Stand-in for the maker's external data plug-in library (hec.externalplugin): a kind of data a plug-in reads from a kind of source.
package hec.externalplugin;

public class ExternalDataType
{
    private String pluginName;
    private String sourceType;
    private String dataType;

    public String getPluginName()
    {
        return pluginName;
    }

    public void setPluginName(String pluginName)
    {
        this.pluginName = pluginName;
    }

    public String getSourceType()
    {
        return sourceType;
    }

    public void setSourceType(String sourceType)
    {
        this.sourceType = sourceType;
    }

    public String getDataType()
    {
        return dataType;
    }

    public void setDataType(String dataType)
    {
        this.dataType = dataType;
    }

    @Override
    public String toString()
    {
        return getSourceType() + " " + getDataType();
    }
}
