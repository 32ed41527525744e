// Stand-in for the maker's hec.model.CommonDataList: a list of data objects of one class, shared by the workspace.
package hec.model;

public interface CommonDataList {
    DataObject getObject(long id);

    DataObject getObject(String name);

    DataStruct[] getObjectArray();

    DataObject newDataObject(String name, String description);

    boolean addNewObject(DataObject obj);

    boolean backupData(String backupDir);
}
