// SKELETON
package hec.util;

public class SimulationEntry {
}
