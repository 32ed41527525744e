// Stand-in for the maker's dBase file library (CodeBase): dBase numeric field.
package codebase;

public class Field4double extends Field4info {
}
