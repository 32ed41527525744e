// SKELETON
package hec.io;

public class DBFDataStorage {
}
