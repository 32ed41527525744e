package hec.rss.wq.model;

import hec.ui.ProgressListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the messages of a long water quality task (such as importing a network into a
 * geometry) by type, so the caller can show the errors and warnings when it ends.
 */
public class WQProgress implements ProgressListener {

    private final List<String> _errors = new ArrayList<>();
    private final List<String> _warnings = new ArrayList<>();

    @Override
    public void progress(String message, MessageType type) {
        switch (type) {
            case ERROR:
                _errors.add(message);
                break;
            case WARNING:
                _warnings.add(message);
                break;
            default:
                break;
        }
    }

    public boolean hasErrors() {
        return !_errors.isEmpty();
    }

    public boolean hasWarnings() {
        return !_warnings.isEmpty();
    }

    public List<String> getErrorMessages() {
        return _errors;
    }

    public List<String> getWarningMessages() {
        return _warnings;
    }
}
