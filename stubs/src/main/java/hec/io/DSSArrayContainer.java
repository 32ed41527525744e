// SKELETON
package hec.io;

public class DSSArrayContainer {
}
