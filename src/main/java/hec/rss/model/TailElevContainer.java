package hec.rss.model;

/**
 * An element or function that may carry its own tailwater elevation.
 */
public interface TailElevContainer
{
	boolean hasTailElev();

	void setHasTailElev(boolean hasTailElev);

	TailwaterElevation getTailwaterElevation();
}
