// Stand-in for the maker's dBase file library (CodeBase): dBase file library.
package codebase;

public class Code4jni {
}
