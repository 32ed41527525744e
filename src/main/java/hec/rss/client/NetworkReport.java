/*
 * Writes a plain-text description of a reservoir system network to the file held by an identifier.
 * The output starts with "#" header lines that lay out each record type, then optional SIM and DSS
 * lines, then one record block per element. writeReport writes headwater junctions first, each
 * followed by the elements directly downstream of it. It removes each written element from a clone
 * of the system's element vector, so no element of that vector is written twice, and any elements
 * left over follow after a "#" line. writeElement dispatches on element type, and a reservoir
 * nests dam, pool and diverted-outlet blocks, each closed by an END record. Every write goes
 * through the single BufferedWriter that writeReport closes.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.model.Node;
import hec.model.PairedValues;
import hec.model.PairedValuesExt;
import hec.model.StreamElement;
import hec.model.StreamSegment;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.AdjustableParameter;
import hec.rss.model.Dam;
import hec.rss.model.DiversionElement;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.Junction;
import hec.rss.model.JunctionElement;
import hec.rss.model.PowerPlantFlow;
import hec.rss.model.Pump;
import hec.rss.model.PumpFlow;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirDamElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.model.Spillway;
import hec.rss.model.Storage;
import hec.rss.model.StorageTableModel;
import hec.rss.model.TailwaterElevation;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Pairs the system to describe with the identifier whose file receives the text; unit strings in
 * every record come from the system's unit system.
 */
public class NetworkReport
{
	private RssSystem system;
	private Identifier identifier;

	public NetworkReport(RssSystem system, Identifier identifier)
	{
		this.system = system;
		this.identifier = identifier;
	}

	/**
	 * Returns false without writing anything when the identifier has no file, and returns false
	 * after printing to stdout when any write throws. Otherwise it returns true. The writer is
	 * closed in the finally block either way, and an exception from close is ignored.
	 */
	public boolean writeReport()
	{
		HecFile file;
		if ((file = identifier.getFile()) == null)
		{
			System.out.println("writeReport:no file for " + identifier);
			return false;
		}
		BufferedWriter bw = file.getBufferedWriter();
		Vector elementVector;
		// The clone is what removals act on, so the system's own vector is not modified while the
		// code tracks which elements still need writing.
		Vector cloneVector = (Vector) (elementVector = system.getElementVector()).clone();
		List headwaterJunctions;
		headwaterJunctions = system.getHeadwaterJunctions();
		try
		{
			// These "#" header lines are written every time, even when the system has no elements,
			// and the file may be produced without any SIM or DSS record.
			bw.write("#JNC:Junction Name,Stream Name, Stream Station, IN, OUT");
			bw.newLine();
			bw.write("#RCH:Reach Name,Stream Name,Inflow Stream Station,Outflow Stream Station, IN, OUT");
			bw.newLine();
			bw.write("#DIV:Diversion Name,Inflow Stream Name,Inflow Stream Station,Outflow Stream Name, Outflow Stream Station");
			bw.newLine();
			bw.write("#RES:Reservoir Name,# Streams, Stream Name,Inflow Stream Station,Outflow Stream Station, ...");
			bw.newLine();
			bw.write("#RES:POOL:Reservoir Name:IN,OUT");
			bw.newLine();
			bw.write("#   Elevation      Storage         Area");
			bw.newLine();
			bw.write("#RES:DAM:Reservoir Name,Dam name,Stream Name,Stream Station,Dam Height,Dam Width,units");
			bw.newLine();
			bw.write("#RES:SPILL:Reservoir Name,SpillwayName,Elevation:1,Wier Coef,length,units");
			bw.newLine();
			bw.write("#  or ");
			bw.newLine();
			bw.write("#RES:SPILL:Reservoir Name,SpillwayName,Elevation:2,units");
			bw.newLine();
			bw.write("#   Elevation     Outflow");
			bw.newLine();
			bw.write("#RES:TWELEV:Reservoir Name,Power Plant Tailwater name,Constant Elevation,0,units");
			bw.newLine();
			bw.write("#  or ");
			bw.newLine();
			bw.write("#RES:TWELEV:Reservoir Name,Power Plant Tailwater name,Constant Elevation,1,units");
			bw.newLine();
			bw.write("#       Stage    Discharge");
			bw.newLine();
			bw.write("#RES:POWER:Reservoir Name,Power Plant Name,Gate Count,max rate of increase,max rate of decrease,units");
			bw.newLine();
			bw.write("#   Elevation     Capacity");
			bw.newLine();
			bw.write("#RES:PWRTW:Reservoir Name,Power Plant Tailwater name,Constant Elevation,0,units");
			bw.newLine();
			bw.write("#  or ");
			bw.newLine();
			bw.write("#RES:PWRTW:Reservoir Name,Power Plant Tailwater name,Constant Elevation,1,units");
			bw.newLine();
			bw.write("#       Stage    Discharge");
			bw.newLine();
			bw.write("#RES:OUTLET:Reservoir Name,Outlet Name,Gate Count,Max Rate of Increase,Max Rate of Decrease,units");
			bw.newLine();
			bw.write("#   Elevation     Capacity");
			bw.newLine();
			bw.write("#RES:PUMP:Reservoir Name,Pump Name,number of pumps,capacity,units");
			bw.newLine();
			bw.write("#   Elevation         Head");
			bw.newLine();
			bw.write("#RES:DAM:Reservoir Name, Dam Name,END");
			bw.newLine();
			bw.write("#RES:DIVOUT:Reservoir Name,Diverted Outlet Name");
			bw.newLine();
			bw.write("#RES:DIVOUT:Reservoir Name, Diverted OutletName,END");
			bw.newLine();
			bw.write("#RES:Reservoir Name,END");
			bw.newLine();

			bw.write("#SIM:PriroVan Simulation Name used in F Part,END");
			bw.newLine();
			bw.write("#DSS:PriroVan DSS pathname,END");
			bw.newLine();
			String rsimRunName = "";
			String simName;
			// SIM and DSS records appear only when the current module is a simulation mode with an
			// active run. The simulation name is the run alternative's name cut to its first 11
			// characters, so a 15-character name keeps characters 0 to 10, and an 8-character name
			// is kept whole.
			if (ClientApp.frame().getCurrentModule() instanceof RSimSimulationMode)
			{
				if (((RSimSimulationMode) ClientApp.frame().getCurrentModule())._activeSimRun != null)
				{
					rsimRunName = ((RSimSimulationMode) ClientApp.frame().getCurrentModule())._activeSimRun.getRssAlt()._name;
					simName = rsimRunName.substring(0, Math.min(11, rsimRunName.length()));
					bw.write("SIM:" + simName + ",END");
					bw.newLine();
					bw.write("DSS:" + ((RSimSimulationMode) ClientApp.frame().getCurrentModule()).getDSSFilename() + ",END");
					bw.newLine();
				}
			}

			// Only one level downstream is followed from each headwater junction. Elements further
			// down stay in the clone and are written in the leftover pass.
			for (int i = 0; i < headwaterJunctions.size(); i++)
			{
				JunctionElement jel = (JunctionElement) headwaterJunctions.get(i);
				// A headwater junction that is no longer in the clone, because it was already
				// written or was never in the system vector, is skipped along with its downstream
				// elements. Downstream elements that are not in the clone are skipped too.
				if (cloneVector.contains(jel))
				{
					cloneVector.remove(jel);
					writeElement(jel, bw);
					Element kidEl;
					Vector connectedElements = system.getDownstreamElements(jel);
					for (Object o2 : connectedElements)
					{
						kidEl = (Element) o2;
						if (cloneVector.contains(kidEl))
						{
							writeElement(kidEl, bw);
							cloneVector.remove(kidEl);
						}
					}
				}
			}
			// This "#" line separates the headwater-ordered records from the remaining elements,
			// which follow in the system vector's order.
			bw.write("#");
			bw.newLine();
			for (int i = 0; i < cloneVector.size(); i++)
			{
				writeElement((Element) cloneVector.get(i), bw);
			}
		}
		catch (IOException e)
		{
			System.out.println("writeReport:IOError writing " + file.getPath() + " Error:" + e);
			return false;
		}
		finally
		{
			try
			{
				bw.close();
			}
			catch (IOException ioe)
			{}
		}
		return true;
	}

	/**
	 * Elements that are not a junction, reach, diversion or reservoir produce no output and raise
	 * no error.
	 */
	private void writeElement(Element el, BufferedWriter bw) throws IOException
	{
		if (el instanceof JunctionElement)
		{
			writeJunction((JunctionElement) el, bw);
		}
		else if (el instanceof ReachElement)
		{
			writeReach((ReachElement) el, bw);
		}
		else if (el instanceof DiversionElement)
		{
			writeDiversion((DiversionElement) el, bw);
		}
		else if (el instanceof ReservoirElement)
		{
			writeReservoir((ReservoirElement) el, bw);
		}
		return;
	}

	/**
	 * Writes the RES line with the stream segment count and, for each segment, its stream name and
	 * upstream and downstream stations. It then writes one block per child element and finally the
	 * closing END line. Node indexes split by direction are gathered here but are printed only in
	 * the POOL record.
	 */
	private void writeReservoir(ReservoirElement el, BufferedWriter bw) throws IOException
	{
		Vector streamConnections = el.getStreamSegmentVector();
		StreamElement toStream;
		StreamSegment rsn;
		bw.write("RES:" + el.getName() + "," + streamConnections.size());
		String inFlowIndexes = "";
		String outFlowIndexes = "";
		Vector kids2 = ((Element) el).getNodeVector();
		Vector nodeInOutDirs = ((Element) el).getNodeDirVector();
		RssNode node;
		int in;
		// A direction value of 1 marks an inflow node, and any other value counts as outflow. Each
		// index keeps a trailing comma, so in-nodes 3 and 7 give "3,7,", which the POOL line
		// places directly after "IN,".
		if (kids2 != null && kids2.size() > 0)
		{
			for (int j = 0; j < kids2.size(); j++)
			{
				node = (RssNode) kids2.get(j);
				in = ((Integer) nodeInOutDirs.get(j)).intValue();
				if (in == 1)
				{
					inFlowIndexes += Integer.toString(node.getIndex()) + ",";
				}
				else
				{
					outFlowIndexes += Integer.toString(node.getIndex()) + ",";
				}
			}
		}
		String toStreamName;
		double us;
		double ds;
		// When a segment has a stream object, an undefined station is replaced by the station that
		// stream computes from the segment's coordinate. Without a stream object, the stored
		// stream name and stations are used as they are, and a null name is written as "unknown".
		for (int j = 0; j < streamConnections.size(); j++)
		{
			rsn = (StreamSegment) streamConnections.get(j);

			if ((toStream = rsn.stream) != null)
			{
				toStreamName = toStream.getName();
				if (RMAConst.isUndefinedValue(rsn.upstreamStation))
				{
					us = toStream.getStationByCoord(rsn.upstreamCoord);
				}
				else
				{
					us = rsn.upstreamStation;
				}
				if (RMAConst.isUndefinedValue(rsn.downstreamStation))
				{
					ds = toStream.getStationByCoord(rsn.downstreamCoord);
				}
				else
				{
					ds = rsn.downstreamStation;
				}
			}
			else
			{
				toStreamName = rsn.streamName;
				ds = rsn.downstreamStation;
				us = rsn.upstreamStation;
			}
			if (toStreamName == null)
			{
				toStreamName = "unknown";
			}
			bw.write("," + toStreamName + "," + RMAIO.setPrecision2(us, 3) + "," + RMAIO.setPrecision2(ds, 3));
		}
		bw.newLine();
		Element kid;
		Vector kids = ((Element) el).getElementVector();
		int units = system.getUnitSystem();
		String elevUnits = Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, units);
		// Children are tested in order: dam element, then any child whose function is Storage,
		// then diverted outlet. A child that matches more than one test takes the first branch.
		// Unmatched children only print to stdout and add nothing to the file.
		for (int i = 0; i < kids.size(); i++)
		{
			kid = (Element) kids.get(i);
			if (kid instanceof ReservoirDamElement)
			{
				ReservoirDamElement rdam = (ReservoirDamElement) kid;
				RssNode ds2 = rdam.getDownstreamNode();
				Dam damKids = rdam.getDamFunction();
				double dww = damKids.getWidthOfDam();
				double tod = damKids.getTopOfDam();
				// The field the header calls Dam Height is filled from getTopOfDam. Both top of
				// dam and width are written unformatted, and the units are elevation units.
				bw.write("RES:DAM:" + el.getName() + "," + rdam.getName() + "," + ds2.getStreamName() + "," + RMAIO.setPrecision2(ds2.getStreamStation(), 3)
					+ "," + tod + "," + dww + "," + elevUnits);
				bw.newLine();
				Vector damKids2 = kid.getElementVector();
				System.out.println("writeReservoir:res=" + el.getName());
				// The dam's own children (spillways, outlets, pumps, tailwaters) are written
				// between the DAM line and its matching DAM END line.
				writeReservoirChildren(el, damKids2, bw);
				bw.write("RES:DAM:" + el.getName() + "," + rdam.getName() + ",END");
				bw.newLine();
			}
			else if (kid.getFunction() instanceof Storage)
			{
				Storage storage = (Storage) kid.getFunction();
				Vector capacityVector = storage.getCapacityVector();
				// The POOL line reuses the direction-split node indexes, and its elevation,
				// storage and area table follows directly after it.
				bw.write("RES:POOL:" + el.getName() + ",IN," + inFlowIndexes + "OUT," + outFlowIndexes);
				bw.newLine();
				writeStorage(storage, bw);
			}
			else if (kid instanceof DivertedOutletElement)
			{
				DivertedOutletElement kidDiv = (DivertedOutletElement) kid;
				// write diverted outlet
				writeDivertedOutlet(kidDiv, el, bw);
			}
			else
			{
				System.out.println("writeReservoir:kid=" + kid);
			}

		}
		bw.write("RES:" + el.getName() + ",END");
		bw.newLine();
	}

	/**
	 * Wraps a diverted outlet's children between a DIVOUT name line and a DIVOUT END line. The
	 * children are written by the same routine used for dam children, and each child record is
	 * labelled with the reservoir's name, not the outlet's name.
	 */
	private void writeDivertedOutlet(DivertedOutletElement el, ReservoirElement res_el, BufferedWriter bw) throws IOException
	{
		// write out element name
		bw.write("RES:DIVOUT:" + res_el.getName() + "," + el.getName());
		bw.newLine();
		Vector divoutKids = ((Element) el).getElementVector();
		writeReservoirChildren(res_el, divoutKids, bw);
		bw.write("RES:DIVOUT:" + res_el.getName() + "," + el.getName() + ",END");
		bw.newLine();
	}

	/**
	 * Dispatches on each child's function in the order spillway, power plant, pump, adjustable
	 * flow, junction, and the first matching test wins. Children whose function matches none of
	 * these only print a diagnostic to stdout.
	 */
	private void writeReservoirChildren(ReservoirElement el, Vector kids, BufferedWriter bw) throws IOException
	{
		for (int i = 0; i < kids.size(); i++)
		{
			Element damKid = (Element) kids.get(i);
			Function f = damKid.getFunction();
			if (f instanceof Spillway)
			{
				int units = system.getUnitSystem();
				String areaUnits = Parameter.getUnitsStringForSystem(Parameter.PARAMID_AREA, units);
				Spillway spw = (Spillway) f;
				double spillElev = spw.getTopOfDam();
				// The field after the reservoir name is left empty. Spill type 0 appends flag 1,
				// the weir coefficient, the width and area units. Any other type appends flag 2
				// with area units, then a two-row header and the elevation–outflow table.
				bw.write("RES:SPILL:" + el.getName() + ",," +
					spw.getName() + "," + RMAIO.setPrecision2(spillElev, 1));
				int typ = spw.getSpillFunctionType();
				if (typ == 0)
				{
					bw.write("," + 1 + "," + RMAIO.setPrecision2(spw.getWeirCoef(), 1) + "," + RMAIO.setPrecision2(spw.getWidthOfDam(), 1) + "," + areaUnits);
					bw.newLine();
				}
				else
				{
					bw.write(",2");
					bw.write("," + areaUnits);
					bw.newLine();
					bw.write(RMAIO.leftJustify(12, "Elevation").toString());
					bw.write(RMAIO.leftJustify(12, "Outflow").toString());
					bw.newLine();
					bw.write(RMAIO.leftJustify(12, Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, units)).toString());
					bw.write(" ");
					bw.write(RMAIO.leftJustify(12, Parameter.getUnitsStringForSystem(Parameter.PARAMID_FLOW, units)).toString());
					bw.newLine();
					bw.write(spw.getElevOutflowValues().toTableForm(1));
				}
			}
			else if (f instanceof PowerPlantFlow)
			{
				PowerPlantFlow pp = (PowerPlantFlow) f;
				int gates = pp.getGateCount();
				bw.write("RES:POWER:" + el.getName() + "," + pp.getName() + "," + gates + ",");
				writeAdjustableFlow(pp, bw);
				// write its tailwater below
				TailwaterElevation twe = pp.getTailwaterElevation();
				// A PWRTW line is written only when the plant reports a tailwater elevation and
				// that tailwater uses a constant elevation or a rating curve. Otherwise the POWER
				// block ends after its capacity table.
				if (pp.hasTailElev() && twe != null && (twe.usesConstElev() || twe.usesRatingCurveElev()))
				{
					bw.write("RES:PWRTW:" + el.getName() + "," + pp.getName() + ",");
					writeTailwater(twe, bw);
				}
			}
			else if (f instanceof PumpFlow)
			{
				int units = system.getUnitSystem();
				PumpFlow pumpF = (PumpFlow) f;
				Pump pmp = pumpF.getPump();
				int numberPumps = pmp.getNumberOfPumps();
				double flowCap = pmp.getPumpCapacityConstant();
				// The pump name comes from the child element, not from the function, and the
				// capacity written is the pump's constant capacity. Both columns of the
				// operating-limit table are labelled in elevation units, because head is written
				// as an elevation-type value.
				bw.write("RES:PUMP:" + el.getName() + "," + damKid.getName() + "," + numberPumps + "," + RMAIO.setPrecision2(flowCap, 1));
				bw.write("," + Parameter.getUnitsStringForSystem(Parameter.PARAMID_FLOW, units));
				bw.newLine();
				PairedValues operatingLimits = pmp.getOperatingLimitFunction();
				bw.write(RMAIO.leftJustify(12, "Elevation").toString());
				bw.write(" ");
				bw.write(RMAIO.leftJustify(12, "Head").toString());
				bw.newLine();
				bw.write(RMAIO.leftJustify(12, Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, units)).toString());
				bw.write(" ");
				bw.write(RMAIO.leftJustify(12, Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, units)).toString());
				bw.newLine();
				bw.write(operatingLimits.toTableForm(2));
				TailwaterElevation twe;
				if (pumpF.hasTailElev())
				{
					twe = pumpF.getTailwaterElevation();
					if (twe != null && (twe.usesConstElev() || twe.usesRatingCurveElev()))
					{
						bw.write("RES:PMPTW:" + el.getName() + "," + pumpF.getName() + ",");
						writeTailwater(twe, bw);
					}
				}

			}
			else if (f instanceof AdjustableFlow)
			{
				AdjustableFlow outlet = (AdjustableFlow) f;
				int gates = outlet.getGateCount();
				// The outlet name comes from the child element. The gate count, rate limits and
				// capacity table are filled in by writeAdjustableFlow on the same line.
				bw.write("RES:OUTLET:" + el.getName() + "," + damKid.getName() + "," + gates + ",");

				writeAdjustableFlow(outlet, bw);
			}
			else if (f instanceof Junction)
			{ // use junction to write tailwaters
				Junction tailwaterKid = (Junction) f;
				if (tailwaterKid.hasTailElev())
				{
					TailwaterElevation twe = tailwaterKid.getTailwaterElevation();
					bw.write("RES:TWELEV:" + el.getName() + "," + damKid.toString() + ",");
					writeTailwater(twe, bw);
				}
			}
			else
			{
				System.out.println("writeReservoir:damkid=" + damKid + " cls=" + damKid.getClass().getName() + " func=" + (f != null ? f.getClass().getName() : "none"));
			}
		}
		return;
	}

	/**
	 * Completes a line the caller has already started. It writes the constant elevation, or a
	 * blank when no constant is used, then a comma. A non-empty rating curve adds flag 1,
	 * elevation units, a stage and discharge header and the curve table. Otherwise it writes flag
	 * 0 and elevation units, so a constant-only tailwater yields "<elevation>,0,<units>".
	 */
	private void writeTailwater(TailwaterElevation twe, BufferedWriter bw) throws IOException
	{
		int units = system.getUnitSystem();
		ParamDouble val;
		if (twe.usesConstElev())
		{
			val = new ParamDouble();
			twe.getConstElev(val);
			bw.write(RMAIO.setPrecision2(val.getValue(), 3));
		}
		else
		{
			bw.write(" ");
		}
		bw.write(",");
		PairedValues twRcurve;
		if (twe.usesRatingCurveElev())
		{
			// A rating curve that is in use but has no points gives the same flag 0 output as not
			// using a curve. This keeps a table header from being written with no rows.
			if ((twRcurve = twe.getRatingCurve()).size() > 0)
			{
				bw.write("1,");
				bw.write(Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, units));
				bw.newLine();
				bw.write(RMAIO.leftJustify(12, "Stage").toString());
				bw.write(" ");
				bw.write(RMAIO.leftJustify(12, "Discharge").toString());
				bw.newLine();
				bw.write(RMAIO.leftJustify(12, Parameter.getUnitsStringForSystem(Parameter.PARAMID_STAGE, units)).toString());
				bw.write(" ");
				bw.write(RMAIO.leftJustify(12, Parameter.getUnitsStringForSystem(Parameter.PARAMID_FLOW, units)).toString());
				bw.newLine();
				bw.write(twRcurve.toTableForm(3));
				// With a table there are two newline calls, one here and one after the branch, so
				// the rating-curve case adds one more line break than the flag 0 case.
				bw.newLine();
			}
			else
			{
				bw.write("0,");
				bw.write(Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, units));
			}
		}
		else
		{
			bw.write("0,");
			bw.write(Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, units));
		}
		bw.newLine();
		return;
	}

	/**
	 * Finishes the caller's started line with the maximum rates of increase and decrease, each
	 * left blank when not valid, and the flow units with "/hr" appended. It then writes the
	 * capacity table. The adjustable parameter "Flow" is used without a null check, so the
	 * function must define it.
	 */
	private void writeAdjustableFlow(AdjustableFlow af, BufferedWriter bw) throws IOException
	{
		AdjustableParameter ap = af.findAdjParam("Flow");
		double val;
		if (RMAConst.isValidValue(val = ap.getMaxRateOfIncrease()))
		{
			bw.write(RMAIO.setPrecision2(val, 2));
		}
		else
		{
			bw.write(" ");
		}
		bw.write(",");
		if (RMAConst.isValidValue(val = ap.getMaxRateOfDecrease()))
		{
			bw.write(RMAIO.setPrecision2(val, 2));
		}
		else
		{
			bw.write(" ");
		}
		bw.write(",");
		int units = system.getUnitSystem();
		bw.write(Parameter.getUnitsStringForSystem(Parameter.PARAMID_FLOW, units) + "/hr");
		bw.newLine();
		PairedValues capacityValues;
		// With a single gate setting, the table is written only when capacity values exist, and
		// nothing follows the units line otherwise. With multiple settings there is one capacity
		// column per gate setting, each headed "Capacity " plus the setting at precision 2. The
		// header rows are written even when no values by setting exist.
		if (!af.hasMultipleGateSettings())
		{
			if ((capacityValues = af.getCapacityValues()) != null)
			{
				bw.write(RMAIO.leftJustify(12, "Elevation").toString());
				bw.write(" ");
				bw.write(RMAIO.leftJustify(12, "Capacity").toString());
				bw.newLine();
				bw.write(RMAIO.leftJustify(12, Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, units)).toString());
				bw.write(" ");
				bw.write(RMAIO.leftJustify(12, Parameter.getUnitsStringForSystem(Parameter.PARAMID_FLOW, units)).toString());
				bw.newLine();
				bw.write(capacityValues.toTableForm(1));
			}
		}
		else
		{
			double[] dblArray = af.getGateSettings();
			bw.write(RMAIO.leftJustify(12, "Elevation").toString());
			bw.write(" ");
			for (int i = 0; i < dblArray.length; ++i)
			{
				bw.write(RMAIO.leftJustify(12, "Capacity " + RMAIO.setPrecision2(dblArray[i], 2)).toString());
			}
			bw.newLine();
			bw.write(RMAIO.leftJustify(12, Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, units)).toString());
			bw.write(" ");
			for (int i = 0; i < dblArray.length; ++i)
			{
				bw.write(RMAIO.leftJustify(12, Parameter.getUnitsStringForSystem(Parameter.PARAMID_FLOW, units)).toString());
			}
			bw.newLine();
			PairedValuesExt pve;
			if ((pve = af.getCapacityValuesBySetting()) != null)
			{
				bw.write(pve.toTableForm(1));
			}
		}
		return;
	}

	/**
	 * Reads the rows through a StorageTableModel built with the storage's conic-interpolation
	 * flag. The column names and edit flags are needed only by that constructor. The output gets
	 * its own header and unit rows in place of the model's column names.
	 */
	private void writeStorage(Storage storage, BufferedWriter bw) throws IOException
	{
		String[] columnNames = { "Elevation\n(%S)", "Storage\n(%S)", "Area\n(%S)" };
		boolean[] edits = { true, true, true };
		StorageTableModel storageModel;
		if (storage.useConicInterpolation())
		{
			storageModel = new StorageTableModel(columnNames, storage, edits, true);
		}
		else
		{
			storageModel = new StorageTableModel(columnNames, storage, edits, false);
		}
		bw.write(RMAIO.leftJustify(12, "Elevation").toString());
		int units = system.getUnitSystem();
		bw.write(RMAIO.leftJustify(12, "Storage").toString());
		bw.write(" ");
		bw.write(RMAIO.leftJustify(12, "Area").toString());
		bw.newLine();
		bw.write(RMAIO.leftJustify(12, Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, units)).toString());
		bw.write(" ");
		bw.write(RMAIO.leftJustify(12, Parameter.getUnitsStringForSystem(Parameter.PARAMID_STOR, units)).toString());
		bw.write(" ");
		bw.write(RMAIO.leftJustify(12, Parameter.getUnitsStringForSystem(Parameter.PARAMID_AREARESERVOIR, units)).toString());
		bw.newLine();

		// stop at the first row with an empty cell
		for (int i = 0; i < storageModel.getRowCount(); i++)
		{
			// A row is written only when all three cells are non-null and non-blank after
			// trimming, and the first row that fails ends the loop. For example, if rows 0 to 4
			// are filled and row 5 has a blank area, five rows are written and everything after
			// row 5 is dropped.
			Object elObj = storageModel.getValueAt(i, 0);
			Object stoObj = storageModel.getValueAt(i, 1);
			Object storObj = storageModel.getValueAt(i, 2);
			if (elObj != null && elObj.toString().trim().length() != 0)
			{
				if (stoObj != null && stoObj.toString().trim().length() != 0)
				{
					if (storObj != null && storObj.toString().trim().length() != 0)
					{
						bw.write(RMAIO.leftJustify(12, elObj.toString()).toString());
						bw.write(" ");
						bw.write(RMAIO.leftJustify(12, stoObj.toString()).toString());
						bw.write(" ");
						bw.write(RMAIO.leftJustify(12, storObj.toString()).toString());
						bw.newLine();
						continue;
					}
				}
			}
			break;
		}
	}

	/**
	 * The source stream name and station come from the upstream node, which must be non-null. The
	 * diverted-to stream name and station are appended only when the downstream node exists and
	 * has a stream. That second station is written unformatted, while the first uses precision 3.
	 */
	private static void writeDiversion(DiversionElement div, BufferedWriter bw) throws IOException
	{
		RssNode srcNode = div.getUpstreamNode();
		RssNode diverInFrom = div.getDownstreamNode();
		StreamElement str = srcNode.getStream();
		double inPosition = srcNode.getStreamStation();
		double outPosition = -1.0;
		String divertedName = "unknown";
		StreamElement outStream = null;
		String streamName = "unknown";
		if (str != null)
		{
			streamName = str.getName();
		}
		if (diverInFrom != null)
		{
			outStream = diverInFrom.getStream();
			outPosition = diverInFrom.getStreamStation();

			if (outStream != null)
			{
				divertedName = outStream.getName();
			}
		}

		bw.write("DIV:" + div.getName()
			+ "," + streamName + "," + RMAIO.setPrecision2(inPosition, 3));
		if (outStream != null)
		{
			bw.write("," + divertedName + "," + outPosition);
		}
		bw.newLine();
	}

	/**
	 * The stream name comes only from the upstream node's stream, and both nodes are dereferenced
	 * before any null check, so a reach must have both nodes. The IN and OUT fields carry the
	 * upstream and downstream node indexes.
	 */
	private static void writeReach(ReachElement el, BufferedWriter bw) throws IOException
	{
		RssNode IN = el.getUpstreamNode();
		RssNode OUT = el.getDownstreamNode();
		String streamName = "unknown";
		StreamElement outStream;
		StreamElement inStream;
		inStream = IN.getStream();
		outStream = OUT.getStream();
		double outRS = OUT.getStreamStation();
		double inRS = IN.getStreamStation();
		if (inStream != null)
		{
			streamName = inStream.getName();
		}
		String upRCHindex = "";
		String dnRCHindex = "";

		if (((Element) el).getUpstreamNode() != null)
		{
			upRCHindex = Integer.toString(((Element) el).getUpstreamNode().getIndex());
		}
		if (((Element) el).getDownstreamNode() != null)
		{
			dnRCHindex = Integer.toString(((Element) el).getDownstreamNode().getIndex());
		}

		bw.write("RCH:" + el.getName() + "," + streamName +
			"," + RMAIO.setPrecision2(inRS, 3) + "," + RMAIO.setPrecision2(outRS, 3) + ",IN," + upRCHindex + ",OUT," + dnRCHindex);
		bw.newLine();
	}

	/**
	 * IN indexes come from the nodes with direction 1 and are joined with no trailing comma. OUT
	 * indexes come from getDownstreamNodes, and each is followed by a comma, so in-nodes 2 and 5
	 * with out-node 8 give "IN,2,5,OUT,8,".
	 */
	private static void writeJunction(JunctionElement jel, BufferedWriter bw) throws IOException
	{
		StreamElement str = jel.getStream();
		String streamName = "unknown";
		if (str != null)
		{
			streamName = str.getName();
		}
		String inNodeIndexes = "";
		String outNodeIndexes = "";
		Vector elementNodeVector = ((Element) jel).getNodeVector();
		Vector elementNodeDir = ((Element) jel).getNodeDirVector();

		for (int j = 0; j < elementNodeVector.size(); j++)
		{
			if (((Integer) elementNodeDir.get(j)).intValue() == 1)
			{
				if (inNodeIndexes.length() > 0)
				{
					inNodeIndexes = inNodeIndexes.concat(",");
				}
				inNodeIndexes = inNodeIndexes.concat(String.valueOf(((Node) elementNodeVector.get(j)).getIndex()));
			}
		}
		List temp = new ArrayList();
		((Element) jel).getDownstreamNodes(temp);
		RssNode node;
		if (temp.size() > 0)
		{
			for (int i = 0; i < temp.size(); i++)
			{
				node = (RssNode) temp.get(i);
				outNodeIndexes = outNodeIndexes + Integer.toString(node.getIndex()) + ",";
			}
		}
		double rs = jel.getStreamStation();
		bw.write("JNC:" + jel.getName() + "," + streamName + "," + RMAIO.setPrecision2(rs, 3) + ",IN," + inNodeIndexes + ",OUT," + outNodeIndexes);
		bw.newLine();
		// write local flows
		Vector localFlowVector = jel.getLocalFlowVector();
		// Each local flow entry is a String array, and only its first element is written, one LOC
		// line per entry directly under the junction's JNC line.
		for (int j = 0; j < localFlowVector.size(); j++)
		{
			String[] flowElem = (String[]) localFlowVector.get(j);
			bw.write("LOC:" + flowElem[0]);
			bw.newLine();
		}
		return;
	}
}
