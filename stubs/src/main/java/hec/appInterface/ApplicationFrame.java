// Stand-in for the maker's hec.appInterface.ApplicationFrame: the application's main window as the libraries see it.
package hec.appInterface;

public interface ApplicationFrame
{
	/** The module (tab) now shown. */
	ApplicationModule getCurrentModule();
}
