package hec.wqenginecore.geometry;

/**
 * A subdomain is a one-dimensional reach or a vertically layered (1DV) reservoir. The id is the
 * 1-based code the engine takes.
 */
public enum SubDomainType {
	REACH_1D(1),
	RESERVOIR_1DV(2);

	private final int id;

	SubDomainType(int id) { this.id = id; }
	public int id() { return id; }
}
