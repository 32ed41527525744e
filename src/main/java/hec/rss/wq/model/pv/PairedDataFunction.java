/*
 * Declares a class with no members, adding nothing beyond Object.
 */
package hec.rss.wq.model.pv;

public class PairedDataFunction {
}
