package hec.wqenginecore;

/**
 * How initial conditions are spread between the places they are given: linearly, by a Laplace
 * solution, or (in reaches) carried one way downstream. The id is the code the engine takes.
 */
public enum InterpolationType {
	LINEAR(1),
	LAPLACE(2),
	ONEWAYFORWARD(3);

	private final int id;

	InterpolationType(int id) { this.id = id; }
	public int id() { return id; }
}
