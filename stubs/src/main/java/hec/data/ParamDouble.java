// SKELETON
package hec.data;

public class ParamDouble {
}
