// Stand-in for the maker's UI library: three-state check box value.
package hec.ui;

public class TristateCheckBoxData {
}
