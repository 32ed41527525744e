// SKELETON
package hec.heclib.dss;

public class HecDataManager {
}
