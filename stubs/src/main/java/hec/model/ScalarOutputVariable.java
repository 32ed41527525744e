// Stand-in for the maker's hec.model.ScalarOutputVariable: an output variable reduced to single values.
package hec.model;

public interface ScalarOutputVariable {
}
