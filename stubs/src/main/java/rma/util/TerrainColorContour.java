// SKELETON
package rma.util;

public class TerrainColorContour {
}
