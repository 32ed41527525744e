// SKELETON
package rma.util;

public class PrecipColorContour {
}
