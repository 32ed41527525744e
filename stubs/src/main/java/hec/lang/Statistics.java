// SKELETON
package hec.lang;

public class Statistics {
}
