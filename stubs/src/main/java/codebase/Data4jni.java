// Stand-in for the maker's dBase file library (CodeBase): dBase data file.
package codebase;

public class Data4jni {
}
