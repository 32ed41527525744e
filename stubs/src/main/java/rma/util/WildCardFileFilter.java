// SKELETON
package rma.util;

public class WildCardFileFilter {
}
