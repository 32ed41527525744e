// SKELETON
package hec.heclib.util;

public class Heclib {
}
