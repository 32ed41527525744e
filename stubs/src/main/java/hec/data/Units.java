// SKELETON
package hec.data;

public class Units {
}
