// Stand-in for the maker's UI library: a display scale factor for a column's parameter.
package rma.swing;

public interface IParameterScale {
    int getParamId();

    double getScale();
}
