// SKELETON
package hec.model;

public class RunTime {
}
