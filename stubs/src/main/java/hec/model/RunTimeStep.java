// SKELETON
package hec.model;

public class RunTimeStep {
}
