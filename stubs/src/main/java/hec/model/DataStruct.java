// SKELETON
package hec.model;

public class DataStruct {
}
