// Stand-in for the maker's dBase file library (CodeBase): dBase file error.
package codebase;

public class Error4file extends Exception {
}
