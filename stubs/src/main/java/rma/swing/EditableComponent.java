// Stand-in for the maker's UI library: component that can be made read-only.
package rma.swing;

public interface EditableComponent {
    void setIsEditable(boolean editable);
}
