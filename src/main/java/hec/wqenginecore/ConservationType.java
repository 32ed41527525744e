package hec.wqenginecore;

/**
 * What the engine conserves when it transports constituents; the id is the code it takes.
 */
public enum ConservationType {
	CONSERVE_MASS(1),
	CONSERVE_CONCENTRATION(2);

	private final int _id;

	ConservationType(int id) { _id = id; }
	public int getId() { return _id; }
}
