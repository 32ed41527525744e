package hec.watershed.model;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.ClientDataList;
import hec.clientapp.model.DataListContainer;
import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.model.DataObject;

/**
 * The client's list of the watershed's studies.
 */
public class StudyDataList extends ClientDataList
{
	public StudyDataList(RmiDataList rd, DataListContainer parent, String objClass)
	{
		super(rd, parent, objClass);
	}

	/**
	 * The study open in the watershed: its first. A watershed without one gets one named after the
	 * watershed.
	 */
	public DataObject getOpenStudy()
	{
		DataObject[] studies = getObjects();
		if (studies.length > 0)
		{
			return studies[0];
		}
		String name = ClientApp.Workspace() == null ? "Study" : ClientApp.Workspace().getName();
		DataObject study = newDataObject(name, "");
		return study != null && addNewObject(study) ? study : null;
	}
}
