/*
 * Holds one reservoir's energy and elevation per time index, as parallel arrays.
 */
package hec.rss.model;

class ReservoirEnergyElevation
{
	public double [] energies;
	public double [] elevations;
	
	public ReservoirEnergyElevation(SystemEnergyTable table, int size)
	{
		energies = new double[size];
		elevations = new double[size];
	}
}
