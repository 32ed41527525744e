// SKELETON
package hec.model;

public class RunTimeWindow {
}
