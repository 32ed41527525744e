// SKELETON
package hec.model;

public interface TsDataSetName {
}
