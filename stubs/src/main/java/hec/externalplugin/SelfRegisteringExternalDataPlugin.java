// Stand-in for the maker's external data plug-in library (hec.externalplugin): a plug-in that registers itself with the manager when it is created.
package hec.externalplugin;

public abstract class SelfRegisteringExternalDataPlugin implements ExternalDataPlugin
{
    protected SelfRegisteringExternalDataPlugin()
    {
        ExternalDataPluginManager.register(this);
    }
}
