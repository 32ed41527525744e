// SKELETON
package hec.model;

public class SeasonalRecordExt {
}
