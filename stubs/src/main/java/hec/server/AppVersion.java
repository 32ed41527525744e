// Stand-in for the maker's hec.server.AppVersion (class of its client/server library).
package hec.server;

public class AppVersion
{
}
