// SKELETON
package hec.heclib.dss;

public class DssDataType {
}
