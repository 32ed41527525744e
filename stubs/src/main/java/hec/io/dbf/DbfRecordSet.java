// SKELETON
package hec.io.dbf;

public class DbfRecordSet {
}
