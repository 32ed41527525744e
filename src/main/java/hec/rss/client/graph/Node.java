/*
 * Holds a value with a two-dimensional position. Both coordinates start at 0 and change only
 * through the setters, and the value has no setter.
 */
package hec.rss.client.graph;

public class Node<T> {

	private T value;
	private double posX = 0;
	private double posY = 0;

	public Node(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public double getPosX() {
		return posX;
	}

	public double getPosY() {
		return posY;
	}

	public void setPosY(double y) {
		this.posY = y;
	}

	public void setPosX(double x) {
		this.posX = x;
	}

}
