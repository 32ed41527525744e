// Stand-in for the maker's hec.model.ModelConstants: constants shared by model programs.
package hec.model;

public interface ModelConstants {
}
