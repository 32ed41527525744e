// SKELETON
package rma.util;

public class RMAIO {
}
