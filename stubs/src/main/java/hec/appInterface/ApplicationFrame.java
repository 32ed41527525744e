// Stand-in for the maker's hec.appInterface.ApplicationFrame (interface of its client/server library).
package hec.appInterface;

public interface ApplicationFrame
{
}
