// Stand-in for the maker's UI library: report.
package hec.client;

public class Report {
}
