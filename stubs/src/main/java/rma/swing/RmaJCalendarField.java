// Stand-in for the maker's UI library: date field.
package rma.swing;

public class RmaJCalendarField extends RmaJTextField {
}
