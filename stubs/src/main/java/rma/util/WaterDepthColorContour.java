// SKELETON
package rma.util;

public class WaterDepthColorContour {
}
