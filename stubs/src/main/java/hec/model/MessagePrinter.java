// SKELETON
package hec.model;

public interface MessagePrinter {
}
