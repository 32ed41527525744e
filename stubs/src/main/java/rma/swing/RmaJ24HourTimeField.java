// Stand-in for the maker's UI library: 24-hour time field.
package rma.swing;

public class RmaJ24HourTimeField extends RmaJTextField {
}
