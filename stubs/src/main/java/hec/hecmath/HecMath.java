// SKELETON
package hec.hecmath;

public class HecMath {
}
