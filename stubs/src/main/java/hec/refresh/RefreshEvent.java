// Stand-in for the maker's hec.refresh.RefreshEvent (class of its client/server library).
package hec.refresh;

public class RefreshEvent extends java.util.EventObject
{
}
