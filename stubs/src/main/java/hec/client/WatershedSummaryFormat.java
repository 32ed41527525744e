// Stand-in for the maker's UI library: watershed summary format.
package hec.client;

public class WatershedSummaryFormat {
}
