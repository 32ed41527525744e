// SKELETON
package hec.model;

public class AbstractTSRecord {
}
