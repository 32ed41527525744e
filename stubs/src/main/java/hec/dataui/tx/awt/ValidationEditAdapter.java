// Stand-in for the maker's plot library: validation edit tool.
package hec.dataui.tx.awt;

public class ValidationEditAdapter extends java.awt.event.MouseAdapter {
}
