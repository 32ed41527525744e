// SKELETON
package hec.io;

public class PairedDataContainer {
}
