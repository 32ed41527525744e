// SKELETON
package hec.model;

public class StreamSegment {
}
