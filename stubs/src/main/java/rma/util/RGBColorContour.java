// SKELETON
package rma.util;

public class RGBColorContour {
}
