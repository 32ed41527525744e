// Stand-in for the maker's hec.refresh.RefreshEvent: a notice that displayed data should be refreshed.
package hec.refresh;

import java.util.EventObject;

public class RefreshEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	public RefreshEvent(Object source)
	{
		super(source);
	}
}
