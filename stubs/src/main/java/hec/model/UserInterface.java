// Stand-in for the maker's hec.model.UserInterface: where a compute reports messages and progress.
package hec.model;

public interface UserInterface {
    void printMessage(String message);

    void printLogMessage(String message);

    void printStatus(String message);

    void printWarningMessage(String message);

    void printErrorMessage(String message);

    void setProgress(int percent);

    boolean isCanceled();

    void computeComplete();
}
