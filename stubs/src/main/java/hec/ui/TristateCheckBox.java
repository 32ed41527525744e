// Stand-in for the maker's UI library: three-state check box (its states).
package hec.ui;

public class TristateCheckBox extends javax.swing.JCheckBox {
    public enum State { SELECTED, NOT_SELECTED, SEMI_SELECTED }

    public static final State SELECTED = State.SELECTED;
    public static final State NOT_SELECTED = State.NOT_SELECTED;
    public static final State SEMI_SELECTED = State.SEMI_SELECTED;
}
