// Stand-in for the maker's hec.model.DataStruct: the data of a data-list object, known by its id.
package hec.model;

public interface DataStruct {
    long getId();
}
