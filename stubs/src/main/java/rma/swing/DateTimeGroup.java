// Stand-in for the maker's UI library: date and time field pair.
package rma.swing;

public class DateTimeGroup {
}
