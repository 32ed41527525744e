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

    /** The same plug-in, source type and data type, as read back from a saved network. */
    @Override
    public boolean equals(Object o)
    {
        return o instanceof ExternalDataType && toString().equals(o.toString())
                && java.util.Objects.equals(pluginName, ((ExternalDataType) o).pluginName);
    }

    @Override
    public int hashCode()
    {
        return toString().hashCode();
    }

    @Override
    public String toString()
    {
        return getSourceType() + " " + getDataType();
    }
}
