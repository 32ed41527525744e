// Stand-in for the maker's UI library: date-time field.
package rma.swing;

public class RmaJDateTimeField extends RmaJTextField {
}
