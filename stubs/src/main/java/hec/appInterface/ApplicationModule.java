// Stand-in for the maker's hec.appInterface.ApplicationModule: one module (tab) of the application frame.
package hec.appInterface;

public interface ApplicationModule
{
}
