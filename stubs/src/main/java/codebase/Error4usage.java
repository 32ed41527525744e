// Stand-in for the maker's dBase file library (CodeBase): dBase usage error.
package codebase;

public class Error4usage extends Exception {
}
