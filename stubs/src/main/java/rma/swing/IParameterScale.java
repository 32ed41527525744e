// Stand-in for the maker's UI library: display scale of a column.
package rma.swing;

public interface IParameterScale {
}
