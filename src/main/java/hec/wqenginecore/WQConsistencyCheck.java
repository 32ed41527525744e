package hec.wqenginecore;

import java.util.ArrayList;

/**
 * The result of checking one data set before a compute: its name and the warnings and errors
 * found, in the order they were added. Errors stop a compute; warnings do not.
 */
public class WQConsistencyCheck {
    private final String _datasetName;
    private final ArrayList<String> _warningMessages = new ArrayList<>();
    private final ArrayList<String> _errorMessages = new ArrayList<>();

    public WQConsistencyCheck(String datasetName) {
        _datasetName = datasetName;
    }

    public String getDatasetName() {
        return _datasetName;
    }

    public void addWarningMessage(String message) {
        _warningMessages.add(message);
    }

    public void addErrorMessage(String message) {
        _errorMessages.add(message);
    }

    public ArrayList<String> getWarningMessages() {
        return _warningMessages;
    }

    public ArrayList<String> getErrorMessages() {
        return _errorMessages;
    }

    public boolean hasWarnings() {
        return !_warningMessages.isEmpty();
    }

    public boolean hasErrors() {
        return !_errorMessages.isEmpty();
    }

    public boolean hasWarningsOrErrors() {
        return hasWarnings() || hasErrors();
    }
}
