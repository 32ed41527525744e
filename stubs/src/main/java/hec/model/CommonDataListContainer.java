// Stand-in for the maker's hec.model.CommonDataListContainer: finds the data list of a class.
package hec.model;

public interface CommonDataListContainer {
    DataList getDataList(String dataClass);
}
