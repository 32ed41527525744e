// SKELETON
package hec.model;

public class StreamJunction {
}
