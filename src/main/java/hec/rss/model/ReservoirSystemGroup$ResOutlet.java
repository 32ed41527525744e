/*
 * Pairs a reservoir outlet with its group, so that initialize can find it by identity in that
 * group's outlet list.
 */
package hec.rss.model;

// reservoir outlet element of a group
class ReservoirSystemGroup$ResOutlet {
	ReservoirOutletElement outlet;
	private ReservoirSystemGroup group;
	private transient double flowValue = 0.0;

	ReservoirSystemGroup$ResOutlet(ReservoirOutletElement outlet, ReservoirSystemGroup g) {
		this.outlet = outlet;
		this.group = g;
	}
}
