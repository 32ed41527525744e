// Stand-in for the maker's rma.lang.RootFunction: a single-variable function whose root is searched.
package rma.lang;

public interface RootFunction {
    double function(double x);
}
