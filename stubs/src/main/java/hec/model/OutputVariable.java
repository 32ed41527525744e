// Stand-in for the maker's hec.model.OutputVariable: a model output variable.
package hec.model;

public interface OutputVariable {
}
