// Stand-in for the maker's dBase file library (CodeBase): dBase field.
package codebase;

public class Field4info {
}
