// SKELETON
package rma.util;

public class GrayscaleColorContour {
}
