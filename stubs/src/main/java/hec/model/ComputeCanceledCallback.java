// Stand-in for the maker's hec.model.ComputeCanceledCallback: told when the user cancels a compute.
package hec.model;

public interface ComputeCanceledCallback {
    void setComputeCanceled(boolean canceled);
}
