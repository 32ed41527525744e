// Stand-in for the maker's UI library: progress listener.
package hec.ui;

public interface ProgressListener {
    enum MessageType { INFO, WARNING, ERROR }

    void progress(String message, MessageType type);
}
