package hec.rss.plugins.model;

/**
 * A plug-in's tab for the alternative editor: the panel class, its position (negative appends),
 * and whether the run control panel gets a radio button to make it the alternative's compute.
 */
public class PluginAltTabObject
{
    private final boolean _hasRadioButton;
    private final String _pluginName;
    private final Class _tabClass;
    private final int _tabPosition;

    public PluginAltTabObject(boolean hasRadioButton, String pluginName, Class tabClass, int tabPosition)
    {
        _hasRadioButton = hasRadioButton;
        _pluginName = pluginName;
        _tabClass = tabClass;
        _tabPosition = tabPosition;
    }

    public boolean hasRadioButton()
    {
        return _hasRadioButton;
    }

    public Class getTabClass()
    {
        return _tabClass;
    }

    public int getTabPosition()
    {
        return _tabPosition;
    }
}
