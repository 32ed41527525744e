// SKELETON
package hec.model;

public class Interpolate {
}
