// Stand-in for the maker's hec.model.MessagePrinter: where model messages are printed.
package hec.model;

public interface MessagePrinter {
    void printErrorMessage(String message);

    void printLogMessage(String message);
}
