// SKELETON
package hec.io;

public class AbstractDataStorage {
}
