// Stand-in for the maker's UI library: button group.
package rma.swing;

import javax.swing.ButtonGroup;

public class JButtonGroup extends ButtonGroup {
}
