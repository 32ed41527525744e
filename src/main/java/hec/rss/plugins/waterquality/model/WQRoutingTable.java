package hec.rss.plugins.waterquality.model;

import hec.data.Units;
import hec.model.Interpolate;
import hec.wqenginecore.WQException;
import hec.wqenginecore.flowtable.FlowTable;
import hec.wqengineimpl.geometry.WQGeoSubDomain;

import java.util.Arrays;

/**
 * Holds tables of per-cell and total reach volume against flow for one sub-domain, built from
 * cross-section flow areas. Both lookups need init() to have run first.
 */
public class WQRoutingTable
{
	private double[][] cellVolumes; /* relationship of flow to volume */
	private double[] totalVolumes;
	private double[] flows; /* array of flows */
	private final RssWQGeometry geometry;
	private final WQGeoSubDomain subDomain;

	public WQRoutingTable(RssWQGeometry geometry, WQGeoSubDomain subDomain) 
	{
		this.geometry = geometry;
		this.subDomain = subDomain;
	}

	/**
	 * Process all of the areas for this reach.
	 * It uses RAS cross section flow areas to build the volume tables.
	 * 
	 * @throws WQException
	 */
	public void init() throws WQException
	{
		FlowTable flowTable = geometry.getFlowTable();

		/* first, get flows with needed RATing values */
		double[] xrasPts = subDomain.getXRAS();
		// With no interpolation points, the single RAS station supplies both the flows and the
		// areas.
		final int nras = xrasPts.length;
		
		Units flowUnits = geometry.getFlowUnits();
		
		/* get the water flows from the table */
		if (nras == 0)
		{
			flows = flowTable.getFlows(subDomain.getSingleRASRiver(), subDomain.getSingleRASReach(), subDomain.getSingleRASStation(), flowUnits);
		}
		else
		{
			String[] rivers = subDomain.getXRASRiver();
			String[] reaches = subDomain.getXRASReach();
			String[] stations = subDomain.getXRASStation();

			// gets flows only from one river station
			int midRasPt = nras / 2;

			// Flow values come from the middle station only, e.g. index 2 of 5, or 1 of 2. Every
			// station's area is then read at these same flows.
			flows = flowTable.getFlows(rivers[midRasPt], reaches[midRasPt], stations[midRasPt], flowUnits);
		}

		/* get the cells */
		final int numCells = subDomain.getNumCells();
		final double[] cellLen = subDomain.getCellLength();
		xrasPts = subDomain.getXRAS();

		/* get the face locations */
		final double[] xFace = subDomain.getXFace();
		final int nFace = xFace.length;

		/* allocate the volume table */
		final int numFlows = flows.length;
		// One row per flow, one column per cell.
		cellVolumes = new double[numFlows][numCells];

		/***
		 * Check if this is a 1D reach with no interpolation.  In this case, use the single cross section only.
		 */
		if (nras == 0)
		{
			String river = subDomain.getSingleRASRiver();
			String reach = subDomain.getSingleRASReach();
			String station = subDomain.getSingleRASStation();

			for (int i = 0; i < numFlows; i++)
			{
				double area = geometry.getRASSteadyFlowXSArea(river, reach, station, flows[i]);

				for (int j = 0; j < numCells; j++)
				{
					double len = cellLen[j];
					// Every cell uses the same area, so volume = length × area, e.g. 100 × 20 =
					// 2000.
					double vol = len * area;

					cellVolumes[i][j] = vol;
				}
			}
		}
		else
		{
			/***
			 * This is a 1D reach or lake with flow interpolation enabled.  Check each node location
			 * Go from lower to upper
			 */
			for (int a = 0; a < nras; a++)
			{
				// Locations are mirrored to 1 - x, e.g. 0.25 becomes 0.75. Faces below get the
				// same flip so both are compared in one frame.
				xrasPts[a] = 1.0 - xrasPts[a];
			}

			for (int a = 0; a < nFace; a++)
			{
				xFace[a] = 1.0 - xFace[a];
			}
			
			/* note, here only the rivers from one cut are used, assuming 
			 * each reach runs parallel to each other.
			 */
			String[] rivers = subDomain.getXRASRiver();
			String[] reaches = subDomain.getXRASReach();
			String[] stations = subDomain.getXRASStation();

			for (int i = 0; i < numFlows; i++)
			{
				/* get the areas at each FACE */
				double floc, area;
				boolean found;
				int index = 0;

				double[] faceAreas = new double[nFace];
				// Internal faces are xFace[1..n]. Their areas fill faceAreas[0..n-1], and the two
				// end faces are appended after them.
				for (int j = 0; j < subDomain.getNumFacesInternal(); j++)
				{
					floc = xFace[(j + 1)];
					found = false;
					area = 0.0;

					/* search to see if there exists a node at the same location */
					for (index = 0; index < nras; index++)
					{
						// A station within 1e-6 of the face supplies its area directly, without
						// interpolation.
						if (Math.abs(floc - xrasPts[index]) < 1e-06)
						{
							area = geometry.getRASSteadyFlowXSArea(rivers[index], reaches[index], stations[index], flows[i]);
							found = true;
							break;
						}
					}

					/* if not found, then interpolate */
					if (!found)
					{
						/* use a bisection search to see where location falls */
						int idxCnr = Interpolate.bisearch(xrasPts, floc, nras);
						/* check if before first node */
						if (idxCnr < 0)
						{
							// Faces outside the station range take the nearest end station's area,
							// with no extrapolation.
							index = 0;
							area = geometry.getRASSteadyFlowXSArea(rivers[index], reaches[index], stations[index], flows[i]);							
						}
						else if (idxCnr >= nras - 1)
						{
							/* check if after last node */
							index = nras - 1;
							area = geometry.getRASSteadyFlowXSArea(rivers[index], reaches[index], stations[index], flows[i]);
						}
						else
						{
							index = idxCnr;
							/* otherwise, was found..so go ahead with linear interplolation */
							double area1 = geometry.getRASSteadyFlowXSArea(rivers[index], reaches[index], stations[index], flows[i]);
							double area2 = geometry.getRASSteadyFlowXSArea(rivers[index + 1], reaches[index + 1], stations[index + 1], flows[i]);

							double dx = xrasPts[(index + 1)] - xrasPts[index];
							double xcnr = xrasPts[index];
							// For example, stations at 0.2 and 0.6 with areas 10 and 30 give 20 at
							// a face at 0.4.
							area = ((floc - xcnr) * (area2 - area1) / dx) + area1;
						}
					}

					// check the table value
					FlowTable.checkRASTableValue(area, "flow area", rivers[index], reaches[index], stations[index]);

					faceAreas[j] = area;
				}

				/* get the end faces */
				int j = subDomain.getNumFacesInternal();
				// The end faces use the first and last stations directly, stored at
				// numFacesInternal and numFacesInternal + 1. cellFaces must index into this
				// layout.
				area = geometry.getRASSteadyFlowXSArea(rivers[0], reaches[0], stations[0], flows[i]);
				// check the table value
				FlowTable.checkRASTableValue(area, "flow area", rivers[0], reaches[0], stations[0]);
				faceAreas[j++] = area;
				
				area = geometry.getRASSteadyFlowXSArea(rivers[nras-1], reaches[nras-1], stations[nras-1], flows[i]);
				// check the table value
				FlowTable.checkRASTableValue(area, "flow area", rivers[nras-1], reaches[nras-1], stations[nras-1]);	
				faceAreas[j++] = area;
				
				int[][] cellFaces = subDomain.getCellFaces();

				/* now compute each cells flow */
				for (j = 0; j < numCells; j++)
				{
					double len = cellLen[j];
					double face1 = faceAreas[cellFaces[j][0]];
					double face2 = faceAreas[cellFaces[j][1]];
					// Volume is the mean of the two face areas times the length, e.g. areas 10 and
					// 30 over 100 give 2000.
					double vol = 0.5 * (face1 + face2) * len;
					cellVolumes[i][j] = vol;
				}
			}
		}

		/* also, save the totals table */
		totalVolumes = new double[numFlows];
		// Row 0 gives the cell count, so an empty flow table fails here.
		final int nCell = cellVolumes[0].length;
		for (int i = 0; i < numFlows; i++)
		{
			double vol_total = 0.0;
			for (int j = 0; j < nCell; j++)
			{
				vol_total += cellVolumes[i][j];
			}

			totalVolumes[i] = vol_total;
		}
	}
	
	/**
	 * Bisection over totalVolumes relies on totals rising with flow. The result is interpolated
	 * between the two rows that bracket vol.
	 */
	public double[] getCellVolsForTotalVol(double vol)
	{
		int nflow = cellVolumes.length;
		int ncell = cellVolumes[0].length;
		double[] v = new double[ncell];

		int idxCnr = Interpolate.bisearch(totalVolumes, vol, totalVolumes.length);

		// Below the smallest total, the first row is returned unscaled, so its cells may sum to
		// more than vol.
		if (idxCnr < 0)
		{
			v = Arrays.copyOf(cellVolumes[0], ncell);
		}
		else if (idxCnr >= nflow - 1)
		{
			// Above the largest total, the last two rows are extrapolated linearly. For example,
			// totals 100 and 200 with vol 250 give ec 0.5.
			if (nflow > 1)
			{
				int lower = nflow - 2;
				int upper = nflow - 1;
				double tot = totalVolumes[upper] - totalVolumes[lower];
				double TV = vol - totalVolumes[upper];
				double ec = TV / tot;

				for (int i = 0; i < ncell; i++)
				{
					double dc = cellVolumes[upper][i] - cellVolumes[lower][i];
					v[i] = ec * dc + cellVolumes[upper][i];
				}
			}
			else
			{
				v = Arrays.copyOf(cellVolumes[nflow - 1], ncell);
			}
		}
		else
		{
			/* linear interpolation */
			double[] volume1 = Arrays.copyOf(cellVolumes[idxCnr], ncell);
			double[] volume2 = Arrays.copyOf(cellVolumes[idxCnr + 1], ncell);
			double totalDiff = totalVolumes[idxCnr + 1] - totalVolumes[idxCnr];

			for (int i = 0; i < ncell; i++)
			{
				// The fraction is the same for every cell, so the resulting cells sum to vol.
				double curVol = vol - totalVolumes[idxCnr];
				v[i] = volume1[i] + (curVol * (volume2[i] - volume1[i]) / totalDiff);
			}
		}

		return v;
	}
	
	/**
	 * Total volume is linear in flow between table points. For example, flows 10 and 20 with
	 * totals 100 and 300 give 200 at flow 15.
	 */
	public double getTotalVolForFlow(double flow)
	{
		double vol;
		int nflow = flows.length;

		int idxCnr = Interpolate.bisearch(flows, flow, flows.length);

		// Below the first flow the smallest total is used. Above the last flow the last two points
		// are extrapolated.
		if (idxCnr < 0)
		{
			vol = totalVolumes[0];
		}
		else if (idxCnr >= nflow - 1)
		{
			if (nflow > 1)
			{
				int lower = nflow - 2;
				int upper = nflow - 1;
				double qtot = flows[upper] - flows[lower];
				double tq = flow - flows[upper];
				double eg = tq / qtot;
				double diffTot = totalVolumes[upper] - totalVolumes[lower];
				vol = eg * diffTot + totalVolumes[upper];
			}
			else
			{
				vol = totalVolumes[nflow - 1];
			}
		}
		else
		{
			double v1 = totalVolumes[idxCnr];
			double v2 = totalVolumes[idxCnr + 1];

			double dq = flows[(idxCnr + 1)] - flows[idxCnr];
			vol = v1 + ((flow - flows[idxCnr]) * (v2 - v1) / dq);
		}

		return vol;
	}
}
