// SKELETON
package hec.io;

public interface DataContainer {
}
