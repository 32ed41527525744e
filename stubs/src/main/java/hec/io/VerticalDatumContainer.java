// SKELETON
package hec.io;

public class VerticalDatumContainer {
}
