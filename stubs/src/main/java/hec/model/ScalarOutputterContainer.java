// Stand-in for the maker's hec.model.ScalarOutputterContainer: holds the outputters of scalar values.
package hec.model;

public interface ScalarOutputterContainer {
}
