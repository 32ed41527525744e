// Stand-in for the maker's UI library: date and time field ("ddMMMyyyy HHmm").
package rma.swing;

public class RmaJDateTimeField extends RmaJTextField {
    public RmaJDateTimeField() {
        super(14);
    }
}
