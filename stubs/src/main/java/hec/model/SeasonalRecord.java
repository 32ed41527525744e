// SKELETON
package hec.model;

public class SeasonalRecord {
}
