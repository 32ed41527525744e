package hec.watershed.model;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.ClientDataList;
import hec.clientapp.model.DataListContainer;
import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.model.DataObject;

import java.util.Arrays;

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
	 * watershed. The study's own configuration (a study condition, under the study's name) is then
	 * among the watershed's conditions.
	 */
	public DataObject getOpenStudy()
	{
		DataObject[] studies = getObjects();
		if (studies.length > 0)
		{
			return addStudyCondition(studies[0]);
		}
		String name = ClientApp.Workspace() == null ? "Study" : ClientApp.Workspace().getName();
		DataObject study = newDataObject(name, "");
		return study != null && addNewObject(study) ? addStudyCondition(study) : null;
	}

	private DataObject addStudyCondition(DataObject study)
	{
		ClientDataList conditions = (ClientDataList) getDataListContainer().getDataList(Condition.class.getName());
		if (conditions != null && Arrays.stream(conditions.getObjects()).noneMatch(c -> ((Condition) c).isStudyCondition()))
		{
			Condition condition = (Condition) conditions.newDataObject(study.getName(), "");
			condition._studyCondition = true;
			conditions.addNewObject(condition);
		}
		return study;
	}
}
