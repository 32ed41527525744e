// Stand-in for the maker's UI library: component that checks its input.
package rma.swing;

public interface RmaValidComponent {
    /** Whether the input is valid; with warn, the user is told what is wrong. */
    boolean isValid(boolean warn);

    /** Clears any shown invalid state. */
    default void setValid() {
    }
}
