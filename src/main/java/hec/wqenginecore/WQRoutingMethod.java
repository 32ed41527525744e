/*
 * Lists routing methods, each with a fixed id from 1 to 9 in declaration order, read through id()
 * rather than ordinal().
 */
package hec.wqenginecore;

public enum WQRoutingMethod {
	NULL_ROUTING(1),
	COEF_ROUTING(2),
	MUSK_ROUTING(3),
	MUSK8PT_ROUTING(4),
	MUSKPRISM_ROUTING(5),
	MODPULS_ROUTING(6),
	SSARR_ROUTING(7),
	WORKINGRD_ROUTING(8),
	VARLAGK_ROUTING(9);

	private final int id;

	WQRoutingMethod(int id) { this.id = id; }
	public int id() { return id; }


}
