// Stand-in for the maker's hec.model.DataObject: an object kept in a data list and loaded from its storage.
package hec.model;

import hec.lang.DataObjectReference;

public interface DataObject extends DataStruct {
    void setId(long id);

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    DataList getDataList();

    void setDataList(DataList list);

    boolean isLoaded();

    boolean isModified();

    /** Loads the object's data from its list; true when it is loaded. */
    boolean loadData();

    /** Loads the data again. */
    boolean reload();

    /** Removes the object from its list. */
    boolean delete();

    /** Takes the data of another object. */
    void copyInto(DataStruct data);

    void addObjectReference(DataObjectReference ref);

    DataObjectReference[] getObjectReferences();

    void removeObjectReference(int index);

    /** Told that another user locked (or unlocked) the object. */
    default void locked(boolean locked, String user) {
    }
}
