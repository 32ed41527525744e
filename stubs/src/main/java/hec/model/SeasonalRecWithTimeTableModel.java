// SKELETON
package hec.model;

public class SeasonalRecWithTimeTableModel {
}
