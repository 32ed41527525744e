// SKELETON
package rma.util;

public class TwoColorColorContour {
}
