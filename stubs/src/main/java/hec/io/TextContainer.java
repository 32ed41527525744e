// SKELETON
package hec.io;

public class TextContainer {
}
