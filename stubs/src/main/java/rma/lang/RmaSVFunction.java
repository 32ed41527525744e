// Stand-in for the maker's rma.lang.RmaSVFunction: a single-variable function for the root finders.
package rma.lang;

public interface RmaSVFunction {
    double evaluate(double x);

    void printWarning(String message);

    void printError(String message);
}
