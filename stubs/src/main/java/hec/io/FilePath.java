// SKELETON
package hec.io;

public class FilePath {
}
