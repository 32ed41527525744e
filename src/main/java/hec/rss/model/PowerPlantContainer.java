package hec.rss.model;

/**
 * A release function that may carry a power plant.
 */
public interface PowerPlantContainer
{
	boolean hasPowerPlant();
}
