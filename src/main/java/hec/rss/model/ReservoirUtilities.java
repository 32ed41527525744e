/*
 * Builds a reservoir's outflow capacity table against elevation by merging the curves of its
 * adjustable-flow outlets and spillways. Every source curve is collected first, and all their
 * elevations are pooled, sorted and stripped of duplicates. At each remaining elevation, the valid
 * flows are summed into three values: outlets, spillways and their total. It returns null when
 * either class cannot be loaded or no curve is found.
 */
package hec.rss.model;

import hec.data.Parameter;
import hec.model.PairedValues;
import hec.model.PairedValuesExt;

import java.util.Arrays;
import java.util.Vector;

import rma.util.RMAConst;

public class ReservoirUtilities
{
	public static PairedValuesExt buildCapacityCurve(Element elem)
	{
		// build the outflow capacity curve from the adjustable flows and spillways
		Class adjFlowClass, spillwayClass;
		try
		{
			// The classes are looked up by name so that child elements of each kind can be queried
			// by class. If either lookup fails, no table is built.
			adjFlowClass = Class.forName("hec.rss.model.AdjustableFlow");
			spillwayClass = Class.forName("hec.rss.model.Spillway");
		}
		catch (ClassNotFoundException cnfe)
		{
			return null;
		}
		int i;
		
		final Vector capacityCurves = new Vector();
		final Vector spillwayCurves = new Vector();
		final Vector allCurves = new Vector();

		PairedValues pv;
		AdjustableFlow afunc;
		int totalPoints = 0;
		
		Vector vec = elem.getElementsByClass(adjFlowClass, new Vector());
		int size = vec.size();

		for (i = 0; i < size; i++)
		{
			afunc = (AdjustableFlow) ((Element) vec.elementAt(i))
					.getFunction();
			if (afunc == null)
				continue;
			pv = null;
			// With several gate settings it takes the curve at index min(settings, curves) - 1.
			// For example, 4 settings and 3 curves select index 2.
			if (afunc.hasMultipleGateSettings())
			{
				final PairedValuesExt capcurves = afunc.getCapacityValuesBySetting();
				if (capcurves != null && capcurves.getNumberCurves() > 0)
				{
					// use the curve of the highest gate setting
					int ii = Math.min(afunc.getGateSettings().length, 
						capcurves.getNumberCurves()) - 1;
					pv = capcurves.getCurve( ii );
				}
			}
			else
			{
				pv = afunc.getCapacityValues();
			}

			// With more than one gate, the curve is rebuilt at the same elevations using the
			// outlet's maximum capacity, into a copy of the original cleared of its pairs.
			if (pv != null && afunc.getGateCount() > 1)
			{
				// modify curve for number of gates
				PairedValues gatesPv = (PairedValues)pv.clone();
				double energElev;
				gatesPv.clearValues();
				for (int mm = 0, nn = pv.size(); mm < nn; ++mm)
				{
					energElev = pv.getXValue(mm);
					gatesPv.addPair(energElev, afunc.getMaxCapacityForElevation( energElev ));
				}
				pv = gatesPv;
			}
			if (pv != null)
			{
				totalPoints += pv.size();
				capacityCurves.addElement(pv);
				allCurves.addElement(pv);
			}
		}

		// get spillway curves
		vec = elem.getElementsByClass(spillwayClass, new Vector());
		size = vec.size();
		for (i = 0; i < size; i++)
		{
			Spillway sp = (Spillway) ((Element) vec.elementAt(i)).getFunction();
			if (sp == null)
				continue;
			double [] spillElevs;
			pv = null;
			// Type 0 samples 11 evenly spaced elevations from the top of dam to the last capacity
			// record's elevation, or to the top of dam plus 10 if that elevation is not higher.
			// For example, a top of dam of 100 and a last record of 150 give steps of 5, from 100
			// to 150. With fewer than two capacity records, this spillway adds no curve.
			if (sp.getSpillFunctionType() == 0)
			{
				// sample the release from the top of dam up to the highest storage elevation
				double topdam = sp.getTopOfDam();
				Vector evec =
					((ReservoirElement)elem.getTopParent()).getStorageFunction()
						.getCapacityVector();
				if (evec != null && evec.size() > 1)
				{
					CapacityRecord crec =
						(CapacityRecord) evec.elementAt(evec.size()-1);
					double maxelev = crec.elev;
					if (maxelev <= topdam)
					{
						maxelev = topdam + 10.;
					}
					int n = 11;
					double delev = (maxelev - topdam) / (double) (n - 1);
					spillElevs = new double[n];
					pv = new PairedValues();
					pv.setParamXId(Parameter.PARAMID_ELEV);
					pv.setParamYId(Parameter.PARAMID_FLOW);
					pv.setUnitSystem(elem.getUnitSystem());
					for (int mm = 0; mm < n; ++mm)
					{
						spillElevs[mm] = topdam + (mm * delev);
						pv.addPair(spillElevs[mm],
								((ControlStructure) sp)
										.getRelease( spillElevs[mm] ));
					}
				}
			}
			else
			{
				// Other spillway types use their own elevation-outflow table.
				pv = sp.getElevOutflowValues();
			}
			if (pv != null)
			{
				totalPoints += pv.size();
				spillwayCurves.addElement(pv);
				allCurves.addElement(pv);
			}
		}

		if (allCurves.size() <= 0)
			return null;

		//gather the elevations of all curves
		double [] allElevs = new double[ totalPoints ];
		int pos = 0;
		for (i = 0, size = allCurves.size(); i < size; ++i)
		{
			double [] xArray = ((PairedValues) allCurves.elementAt(i)).getXArray();
			System.arraycopy(xArray, 0, allElevs, pos, xArray.length);
			pos += xArray.length;
		}

		//get unique elevations
		Arrays.sort( allElevs );
		double [] energy_elevs = new double[ allElevs.length ];
		// The start value is far below any real elevation, so the first sorted value is kept. The
		// strict comparison then drops repeats, for example 100, 100, 105 becomes 100, 105.
		double last = -1E30;
		int energy_function_length = 0;
		for (i = 0; i < allElevs.length; ++i)
		{
			if (allElevs[i] > last)
			{
				energy_elevs[ energy_function_length++ ] = allElevs[i];
				last = allElevs[i];
			}
		}
		//copy unique elevations
		double [] uniqueElevs = new double[ energy_function_length ];
		System.arraycopy(energy_elevs, 0, uniqueElevs, 0, energy_function_length);

		// get total of all, the return container
		final PairedValuesExt total = new PairedValuesExt();
		total.setParamXId(Parameter.PARAMID_ELEV);
		total.setParamYId(Parameter.PARAMID_FLOW);
		total.setUnitSystem(elem.getUnitSystem());
		// get combined total of capacity & spillway for each elevation
		final PairedValues combined = new PairedValues();
		combined.setParamXId(Parameter.PARAMID_ELEV);
		combined.setParamYId(Parameter.PARAMID_FLOW);
		combined.setUnitSystem(elem.getUnitSystem());

		int j;
		double [] outflows;
		PairedValues pv2;
		double flow, u0, u1, uTotal;

		// Index 0 holds outlet flow, index 1 spillway flow and index 2 their sum. The array is
		// reused at every elevation.
		outflows = new double[3];
		double unique_elev;
		for (i = 0; i < energy_function_length; ++i)
		{
			//get an elevation
			unique_elev = uniqueElevs[i];
			uTotal = 0;
			u0 = 0;
			u1 = 0;
			for (j = 0, size = capacityCurves.size(); j < size; ++j)
			{
				pv2 = (PairedValues) capacityCurves.elementAt(j);
				//getY = f( elev )
				flow = pv2.getYValue(unique_elev);
				// Only flows that RMAConst accepts as valid are added, so a curve with no valid
				// value at this elevation contributes nothing.
				if (RMAConst.isValidValue(flow))
				{
					u0 += flow;
					uTotal += flow;
				}
			}
			for (j = 0, size = spillwayCurves.size(); j < size; ++j)
			{
				pv2 = (PairedValues) spillwayCurves.elementAt(j);
				flow = pv2.getYValue(unique_elev);
				if (RMAConst.isValidValue(flow))
				{
					u1 += flow;
					uTotal += flow;
				}
			}
			//set outflow array
			outflows[0] = u0;
			outflows[1] = u1;
			outflows[2] = uTotal;
			
			//add pair(x,y) of capacity, spill, sum
			total.addPair(unique_elev, outflows);
			//store sum as a pair
			combined.addPair(unique_elev, outflows[2]);
		}

	return total;
	}
}
