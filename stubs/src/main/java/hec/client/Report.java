// Stand-in for the maker's UI library: report.
package hec.client;

/**
 * A report window or panel that can be printed.
 */
public interface Report {
    void printReport();
}
