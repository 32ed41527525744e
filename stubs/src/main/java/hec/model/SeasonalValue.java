// SKELETON
package hec.model;

public class SeasonalValue {
}
