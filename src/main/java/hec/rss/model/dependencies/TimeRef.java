/*
 * Describes which time step or window of a series a reference reads, by name, offset and period.
 */
package hec.rss.model.dependencies;

public interface TimeRef {

    String getName();

    Integer getOffset();

    Integer getPeriod();

}
