// Stand-in for the maker's hec.appInterface.ApplicationModule (interface of its client/server library).
package hec.appInterface;

public interface ApplicationModule
{
}
