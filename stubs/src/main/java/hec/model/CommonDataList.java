// SKELETON
package hec.model;

public class CommonDataList {
}
