/*
 * Pairs a RunTimeStep with a first and last step index.
 */
package hec.rss.model;

import hec.model.RunTimeStep;

public class RunTimePeriod {
	 public RunTimeStep step;
	 public int firstStep;
	 public int lastStep;
}
