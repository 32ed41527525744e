// SKELETON
package hec.heclib.dss;

public class DSSPathname {
}
