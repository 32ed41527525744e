// SKELETON
package hec.hecmath;

public class DssCompare {
}
