package hec.clientapp.model;

import hec.model.CommonDataListContainer;
import hec.model.DataList;
import hec.model.DataObject;

/**
 * The client's data lists of a watershed, one per data class, each over the server's list.
 */
public interface DataListContainer extends CommonDataListContainer
{
	DataList getDataList(String dataClass);

	/** The list of a data class for a model; the data lists are shared by the models. */
	DataList getDataList(String dataClass, String model);

	DataObject findObjectById(long id, String dataClass);

	int getUnitSystem();

	int getGmtOffset();

	boolean isReadOnly();

	/** True when the user may change the watershed's data. */
	boolean checkUser(String user);
}
