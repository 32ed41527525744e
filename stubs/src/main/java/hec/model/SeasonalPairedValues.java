// SKELETON
package hec.model;

public class SeasonalPairedValues {
}
