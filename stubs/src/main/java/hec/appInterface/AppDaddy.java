// Stand-in for the maker's hec.appInterface.AppDaddy (class of its client/server library).
package hec.appInterface;

public class AppDaddy
{
}
