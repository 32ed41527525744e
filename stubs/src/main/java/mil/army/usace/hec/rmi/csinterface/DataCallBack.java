// Stand-in for the maker's mil.army.usace.hec.rmi.csinterface.DataCallBack: told of changes to a server data list.
package mil.army.usace.hec.rmi.csinterface;

import hec.event.AbstractDataEvent;

public interface DataCallBack
{
	void notify(AbstractDataEvent event);
}
