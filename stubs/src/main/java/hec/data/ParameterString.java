// SKELETON
package hec.data;

public class ParameterString {
}
