// SKELETON
package hec.data;

public class Parameter {
}
