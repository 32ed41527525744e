// SKELETON
package rma.util;

public class DSSPathPartGenerator {
}
