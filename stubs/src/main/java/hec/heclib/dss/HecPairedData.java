// SKELETON
package hec.heclib.dss;

public class HecPairedData {
}
