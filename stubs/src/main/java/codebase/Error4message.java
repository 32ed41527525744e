// Stand-in for the maker's dBase file library (CodeBase): dBase error.
package codebase;

public class Error4message extends Exception {
}
