// SKELETON
package hec.model;

public class StreamNode {
}
