// SKELETON
package hec.io;

public class DSSIdentifier {
}
