// Stand-in for the maker's hec.model.LocalTSRecord: a time series record whose values are held in memory.
package hec.model;

public interface LocalTSRecord extends TSRecord {
}
