// Stand-in for the maker's dBase file library (CodeBase): dBase unexpected error.
package codebase;

public class Error4unexpected extends Exception {
}
