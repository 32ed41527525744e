// SKELETON
package hec.lang;

public class LongContainer {
}
