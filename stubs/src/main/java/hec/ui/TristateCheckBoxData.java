// Stand-in for the maker's UI library: the label and state shown by a three-state check box (a table cell value).
package hec.ui;

public class TristateCheckBoxData implements java.io.Serializable {
    private final String _label;
    private TristateCheckBox.State _state;

    public TristateCheckBoxData(String label, TristateCheckBox.State state) {
        _label = label;
        _state = state;
    }

    public String getLabel() {
        return _label;
    }

    public TristateCheckBox.State getState() {
        return _state;
    }

    public void setState(TristateCheckBox.State state) {
        _state = state;
    }

    @Override
    public String toString() {
        return _label;
    }
}
