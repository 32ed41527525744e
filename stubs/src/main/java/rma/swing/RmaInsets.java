// Stand-in for the maker's UI library: insets and the shared inset constants (top, left, bottom, right).
package rma.swing;

import java.awt.Insets;

public class RmaInsets extends Insets {
    public static final Insets INSETS0000 = new RmaInsets(0, 0, 0, 0);
    public static final Insets INSETS0005 = new RmaInsets(0, 0, 0, 5);
    public static final Insets INSETS0050 = new RmaInsets(0, 0, 5, 0);
    public static final Insets INSETS0500 = new RmaInsets(0, 5, 0, 0);
    public static final Insets INSETS0505 = new RmaInsets(0, 5, 0, 5);
    public static final Insets INSETS0555 = new RmaInsets(0, 5, 5, 5);
    public static final Insets INSETS2500 = new RmaInsets(2, 5, 0, 0);
    public static final Insets INSETS5000 = new RmaInsets(5, 0, 0, 0);
    public static final Insets INSETS5005 = new RmaInsets(5, 0, 0, 5);
    public static final Insets INSETS5050 = new RmaInsets(5, 0, 5, 0);
    public static final Insets INSETS5500 = new RmaInsets(5, 5, 0, 0);
    public static final Insets INSETS5505 = new RmaInsets(5, 5, 0, 5);
    public static final Insets INSETS5550 = new RmaInsets(5, 5, 5, 0);
    public static final Insets INSETS5555 = new RmaInsets(5, 5, 5, 5);

    public RmaInsets(int top, int left, int bottom, int right) {
        super(top, left, bottom, right);
    }

    public static Insets insets(int top, int left, int bottom, int right) {
        return new RmaInsets(top, left, bottom, right);
    }
}
