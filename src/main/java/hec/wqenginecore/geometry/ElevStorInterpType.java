package hec.wqenginecore.geometry;

/**
 * How a reservoir's storage is interpolated between the elevations of its elevation-storage
 * table; the id is the code the engine takes.
 */
public enum ElevStorInterpType {
	LINEAR(1),
	CONIC(2);

	private final int id;

	ElevStorInterpType(int id) { this.id = id; }
	public int id() { return id; }
}
