// SKELETON
package hec.io;

public class Identifier {
}
