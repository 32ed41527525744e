// SKELETON
package rma.util;

public class FillPatternFactory {
}
