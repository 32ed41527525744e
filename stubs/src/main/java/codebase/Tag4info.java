// Stand-in for the maker's dBase file library (CodeBase): dBase index tag.
package codebase;

public class Tag4info {
}
