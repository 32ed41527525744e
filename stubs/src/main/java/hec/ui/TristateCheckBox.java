// Stand-in for the maker's UI library: three-state check box.
package hec.ui;

public class TristateCheckBox extends javax.swing.JCheckBox {
    public enum State { SELECTED, NOT_SELECTED, DONT_CARE }
    public static final State SELECTED = State.SELECTED;
    public static final State NOT_SELECTED = State.NOT_SELECTED;
    public static final State DONT_CARE = State.DONT_CARE;
}
