// Stand-in for the maker's plot library: properties writer indent.
package hec.gfx2d;

public class PropertiesSerializer {
}
