// Stand-in for the maker's hec.model.DataList: a data list of objects of one class, with their storage behind it.
package hec.model;

public interface DataList extends CommonDataList {
    boolean init();

    String getObjectClass();

    DataObject[] getObjects();

    DataObject addNewObject2(DataObject obj);

    /** The object's data as kept in the storage. */
    Object loadObject(DataObject obj);

    boolean removeObject(long id);

    CommonDataListContainer getCommonDataListContainer();
}
