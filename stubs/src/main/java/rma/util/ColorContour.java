// SKELETON
package rma.util;

public class ColorContour {
}
