package hec.rss.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.clientapp.model.ComputeInfo;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordImplFactory;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.clientapp.server.RmiAppImpl;
import hec.heclib.util.HecTime;
import hec.io.DSSIdentifier;
import hec.io.Identifier;
import hec.io.TimeSeriesContainer;
import hec.lang.ModelReference;
import hec.map.WorldPt;
import hec.map.WorldRegion;
import hec.model.PairedValues;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.model.globalvariable.GlobalVariableType;
import hec.rss.model.globalvariable.TableGlobalVariable;
import hec.rss.server.RssRmiWorkspaceImpl;

import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.DSSManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Computes small reservoir systems the way the program does: a workspace holds the network
 * (RssSystem), the alternative (RssAlt) and its input data set; RssRmiWorkspaceImpl.computeAlternative
 * runs the alternative's compute launcher, which computes the run (RssRun) over the time window;
 * the results are read back from the run's output DSS file.
 *
 * The network: an inflow junction with a local inflow, a reservoir (pool with an elevation-storage
 * curve, a dam with one controlled outlet), the junction below the dam, a reach (Muskingum) and a
 * downstream junction. The operation set has flood, conservation (guide curve) and inactive zones;
 * the conservation zone holds a maximum-release rule.
 */
class ReservoirComputeTest
{
	private static final String USER = "tester";
	/** acre-feet per cfs-second */
	private static final double AF_PER_CFS_S = 1.0 / 43560.0;

	@TempDir
	Path dir;

	/** The parts of a test network and its workspace. */
	static final class Net
	{
		RmiAppImpl app;
		RssRmiWorkspaceImpl ws;
		ManagerProxyList list;
		RssSystem sys;
		ReservoirElement res;
		JunctionElement jIn;
		JunctionElement jOut;
		JunctionElement jDown;
		ReachElement reach;
		RssAlt alt;
		OpSet opSet;
		String inputDss;
		String outputDss;
		RunTimeWindow window;
		double[] inflow;
		/** What the compute reported (log, status, warning and error lines). */
		final java.util.List<String> messages = new java.util.ArrayList<>();
	}

	// ---- building ----------------------------------------------------------------------

	private Net build(double maxRelease, boolean withInputData) throws Exception
	{
		return build(maxRelease, withInputData, null);
	}

	/** The network with its local flow renamed, as the junction editor renames it, when renamedFlow is given. */
	private Net build(double maxRelease, boolean withInputData, String renamedFlow) throws Exception
	{
		Net n = new Net();
		File rssDir = dir.resolve("rss").toFile();
		rssDir.mkdirs();

		// the program's start (client or server) has the data sets make the reservoir model's records
		TSRecordImplFactory.setTSRecordClass(RssTSRecordImpl.class.getName());
		n.app = new RmiAppImpl(0);
		Identifier wid = new Identifier(dir.resolve("Test.wksp").toString());
		wid.setName("Test");
		// the watershed's workspace, and in it the workspace of the reservoir model
		RmiWorkspace base = n.app.newWorkspace(USER, wid, null, null);
		n.ws = (RssRmiWorkspaceImpl) base.getChildWorkspace("rss");
		n.list = n.ws.getManagerProxyList("rss");

		// ---- the network ----
		n.sys = (RssSystem) n.list.newManager(RssSystem.class.getName());
		n.sys.setName("TestNet");
		n.sys.setIdentifier(new Identifier(new File(rssDir, "TestNet.rsys").getPath()));

		RssNode resIn = n.sys.createNode(new WorldPt(0, 10));
		RssNode resOut = n.sys.createNode(new WorldPt(0, 5));
		Vector<RssNode> nodes = new Vector<>();
		nodes.add(resIn);
		nodes.add(resOut);
		Vector<Integer> sides = new Vector<>();
		sides.add(Integer.valueOf(ReservoirElement.DNSTRM_ID)); // the pool's inflow node
		sides.add(Integer.valueOf(0)); // the dam's outflow node
		WorldRegion region = new WorldRegion();
		region.pts.add(new WorldPt(-1, 11));
		region.pts.add(new WorldPt(1, 11));
		region.pts.add(new WorldPt(1, 4));
		region.pts.add(new WorldPt(-1, 4));
		n.res = n.sys.createReservoir(region, nodes, sides, 0.01, "Lake", "test reservoir");
		assertNotNull(n.res, "reservoir");
		n.jIn = (JunctionElement) resIn.getUpstreamElement();
		n.jOut = (JunctionElement) resOut.getDownstreamElement();
		n.jIn.setName("Inflow");
		n.jOut.setName("Below Dam");

		// local inflow at the upstream junction
		Vector<String[]> flows = new Vector<>();
		flows.add(new String[] {"Lake Inflow", "1.0", null, null});
		n.jIn.setLocalFlowVector(flows);
		if (renamedFlow != null)
		{
			flows = n.jIn.getLocalFlowVector();
			flows.get(0)[0] = renamedFlow;
			n.jIn.setLocalFlowVector(flows);
		}

		// pool: 1000 acre-feet per foot from elevation 0 to 100
		Storage pool = n.res.getStorageFunction();
		PairedValues elevStor = new PairedValues();
		PairedValues elevArea = new PairedValues();
		for (int e = 0; e <= 100; e += 10)
		{
			elevStor.addPair(e, 1000.0 * e);
			elevArea.addPair(e, 1000.0);
		}
		pool.setCapacityValues(elevStor, elevArea);

		// dam with one controlled outlet
		ReservoirDamElement dam = null;
		for (Object o : n.res.getElementVector())
		{
			if (o instanceof ReservoirDamElement)
			{
				dam = (ReservoirDamElement) o;
			}
		}
		assertNotNull(dam, "dam");
		Element outlet = n.sys.newElement(false);
		outlet.setName("Outlet");
		outlet.setFunction(FunctionFactory.create(outlet, "AdjustableFlow"));
		PairedValues capacity = new PairedValues();
		capacity.addPair(0, 0);
		capacity.addPair(50, 5000);
		capacity.addPair(100, 10000);
		((AdjustableFlow) outlet.getFunction()).setCapacityValues(capacity);
		dam.addChildElement(outlet);

		// reach below the dam to the downstream junction
		n.jDown = n.sys.newJunctionElement("Downstream");
		RssNode reachUp = n.jOut.getDownstreamNode();
		RssNode reachDown = n.sys.createNode(new WorldPt(0, 0));
		n.reach = n.sys.createReach(n.jOut, n.jDown, reachUp, reachDown, "River");
		// the downstream junction's outflow node (where its flow leaves the network)
		RssNode downOut = n.sys.createNode(new WorldPt(0, -1));
		n.jDown.addNode(downOut, 0);
		MuskingumRouting musk = new MuskingumRouting();
		musk.setmuskingumK(new double[] {18.0}); // hours
		musk.setmuskingumX(new double[] {0.2});
		musk.setnumberReaches(1);
		n.reach.putFunction(TimeStepUtil.TIME_STEP_ALL.getDuration(), musk);

		// ---- the operations ----
		ReservoirOp op = n.res.getReservoirOp();
		assertNotNull(op, "reservoir operations");
		n.opSet = op.addNewOpSet("Ops");
		zone(n.opSet, OpSet.FLOOD_ZONE_ID, 100.0);
		StorageZone conservation = zone(n.opSet, n.opSet.getZone(OpSet.CONSERVATION_ZONE).getIndex(), 60.0);
		zone(n.opSet, OpSet.INACTIVE_ZONE_ID, 10.0);
		n.opSet.setGuideCurveZoneIndex(conservation.getIndex());
		n.opSet.setInactiveZoneIndex(OpSet.INACTIVE_ZONE_ID);
		if (maxRelease > 0)
		{
			releaseRule(n, op.getController(), "Max Release", ReleaseFuncOpRule.MAX, maxRelease);
		}

		assertTrue(n.list.saveManager(USER, n.sys), "save network");

		// ---- the alternative and its input ----
		n.alt = (RssAlt) n.list.newManager(RssAlt.class.getName());
		n.alt.setName("Alt1");
		n.alt.setIdentifier(new Identifier(new File(rssDir, "Alt1.ralt").getPath()));
		n.alt.setSystem(n.sys);
		n.alt.setSystemPath(n.sys.getIdentifier().getPath());
		n.alt.addResOpSetSelection(n.res.getIndex(), n.opSet.getIndex());
		lookback(n);

		n.window = new RunTimeWindow(new HecTime("02Jan2020", "2400"), new HecTime("12Jan2020", "2400"),
				new HecTime("01Jan2020", "2400"));
		n.window.setTimeStep(1, 3); // daily
		n.inputDss = new File(rssDir, "input.dss").getPath();
		n.outputDss = new File(dir.toFile(), "Alt1.dss").getPath();
		n.inflow = new double[] {1000, 1000, 1000, 2000, 4000, 6000, 5000, 3000, 2000, 1500, 1200, 1000};

		TSDataSet input = (TSDataSet) n.list.newManager(TSDataSet.class.getName());
		input.setName("Alt1");
		input.setIdentifier(new Identifier(new File(rssDir, "Alt1.fits").getPath()));
		n.sys.updateTSProxyList();
		Vector proxies = n.sys.getActiveTSProxies(null, 1);
		for (Object o : proxies)
		{
			hec.clientapp.model.TSRecordProxy proxy = (hec.clientapp.model.TSRecordProxy) o;
			TSRecord rec = input.createTSRecord(proxy.getName(), proxy.getVariableId(), proxy.getParamName());
			rec.setDSSFilename(n.inputDss);
			rec.setDSSPathname("//LAKE INFLOW/FLOW-LOCAL//1DAY/OBS/");
		}
		assertTrue(n.list.saveManager(USER, input), "save input data set");
		n.alt.setDataSetPath(input.getIdentifier().getPath());
		if (withInputData)
		{
			// the alternative's input record, and its copy in the simulation's DSS file under
			// the run's F part, as the simulation extracts it before a compute
			writeInflow(n, n.inputDss, "//LAKE INFLOW/FLOW-LOCAL//1DAY/OBS/");
			writeInflow(n, n.outputDss, "//LAKE INFLOW/FLOW-LOCAL//1DAY/Alt1/");
		}
		assertTrue(n.list.saveManager(USER, n.alt), "save alternative");
		return n;
	}

	/**
	 * Lookback (initial) conditions, as the alternative editor lists them from the network: the
	 * pool starts at the guide curve, the outlet releases the base inflow, a diversion nothing.
	 */
	private static void lookback(Net n)
	{
		Vector<HindcastData> hindcast = new Vector<>();
		for (Object o : n.sys.getHindcastDataList())
		{
			HindcastData hd = (HindcastData) o;
			if (hd.getType() == HindcastData.CONSTANT_TYPE_ID)
			{
				hd.setValue(hd.getVariableId() == 14 ? 60.0 : hd.getVariableId() == 43 ? 0.0 : 1000.0);
			}
			hindcast.add(hd);
		}
		n.alt.setHindcastData(hindcast);
	}

	/** Saves the network, then the alternative with its lookback conditions. */
	private static void saveWithLookback(Net n)
	{
		assertTrue(n.list.saveManager(USER, n.sys), "save network");
		lookback(n);
		assertTrue(n.list.saveManager(USER, n.alt), "save alternative");
	}

	/**
	 * A release function rule made on a controller, as the rule dialog makes it on the release
	 * location picked: a constant limit, acting in the zones above and below the guide curve.
	 */
	private static void releaseRule(Net n, OpController controller, String name, int limitType, double value)
	{
		ReleaseFuncOpRule rule = (ReleaseFuncOpRule) controller.newRule(OpRuleFactory.RULESTR_RELEASEFUNC, name, -1);
		rule.setLimitType(limitType);
		rule.setIndependentVariable(new IndependentVariable(IndependentVariable.DATE_TYPE));
		hec.model.SeasonalRecord limit = new hec.model.SeasonalRecord();
		limit.setArrays(new int[] {new HecTime("01JAN").value()}, new double[] {value});
		rule.setSeasonalRecord(limit);
		n.opSet.getZone(OpSet.FLOOD_ZONE_ID).addRule(rule);
		n.opSet.getZone(n.opSet.getGuideCurveZoneIndex()).addRule(rule);
	}

	/** A diverted outlet from the reservoir into the downstream junction, as the network editor draws it. */
	private static DivertedOutletElement divertedOutlet(Net n)
	{
		RssNode end = n.sys.createNode(new WorldPt(0, 0));
		n.jDown.addNode(end, 1);
		Vector<WorldPt> line = new Vector<>();
		line.add(new WorldPt(1, 5));
		line.add(new WorldPt(0, 0));
		return n.res.createDivertedOutlet(n.sys.createNode(new WorldPt(1, 5)), end, line, 0);
	}

	/**
	 * A diversion "Canal" out of the junction below the dam, as the diversion tool draws it: a
	 * second outflow node of the junction is the diversion's upstream node.
	 */
	private static DiversionElement canal(Net n)
	{
		RssNode divFrom = n.sys.createNode(new WorldPt(1, 5));
		n.jOut.addNode(divFrom, 1);
		Vector<WorldPt> line = new Vector<>();
		line.add(new WorldPt(1, 5));
		line.add(new WorldPt(5, 5));
		DiversionElement canal = n.sys.createDiversion(divFrom, null, line, 0.0);
		canal.setName("Canal");
		return canal;
	}

	/** The volume released from the pool reaches the junction below the reach, within the given share. */
	private static void assertRoutedVolume(Net n, double share) throws Exception
	{
		TimeSeriesContainer release = result(n, "Lake-Pool", "FLOW-OUT");
		TimeSeriesContainer atDown = result(n, "Downstream", "FLOW");
		double sumRelease = 0;
		double sumDown = 0;
		for (int i = 0; i < release.numberValues; i++)
		{
			sumRelease += release.values[i];
			sumDown += atDown.values[i];
		}
		assertEquals(sumRelease, sumDown, share * sumRelease, "routed volume reaches the junction");
	}

	/** The canal diverts the given flow at every step after the first. */
	private static void assertDiverted(Net n, double flow, String message) throws Exception
	{
		TimeSeriesContainer diverted = result(n, "Canal- Cntrl", "FLOW");
		for (int i = 1; i < diverted.numberValues; i++)
		{
			assertEquals(flow, diverted.values[i], 1e-6, message + i);
		}
	}

	/** A new rule limiting the rise of the pool, which fills towards a guide curve at 90 ft. */
	private static RateChangeElevLimitOpRule riseLimit(Net n)
	{
		zone(n.opSet, n.opSet.getGuideCurveZoneIndex(), 90.0);
		RateChangeElevLimitOpRule rule = (RateChangeElevLimitOpRule) n.res.getReservoirOp().getController()
				.newRule(OpRuleFactory.RULESTR_ELEVCHANGELIMIT, "Rise Limit", -1);
		rule.setType(RateChangeElevLimitOpRule.INCREASING);
		return rule;
	}

	private static StorageZone zone(OpSet opSet, int index, double elevation)
	{
		StorageZone z = opSet.getZone(index);
		z.setIndependentVariable(new IndependentVariable(IndependentVariable.DATE_TYPE));
		z.setConstantValue(elevation);
		return z;
	}

	private static void writeInflow(Net n, String file, String path) throws Exception
	{
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		int[] times = new int[n.inflow.length];
		HecTime t = new HecTime(n.window.getLookbackTime());
		for (int i = 0; i < times.length; i++)
		{
			times[i] = t.value();
			t.addMinutes(1440);
		}
		tsc.set(n.inflow.clone(), times);
		tsc.fullName = path;
		tsc.fileName = file;
		tsc.units = "CFS";
		tsc.type = "PER-AVER";
		tsc.interval = 1440;
		DSSManager dss = n.app.getDSSFileManager();
		assertEquals(0, dss.write(tsc), "write the inflow");
	}

	// ---- computing -------------------------------------------------------------------

	private static int compute(Net n) throws Exception
	{
		ComputeInfo info = new ComputeInfo();
		info.computeType = 1;
		info.modelRef = new ModelReference(n.alt.getIndex(), RssAlt.class.getName(), "rss");
		info.altname = n.alt.getName();
		info.modelAltname = n.alt.getName() + "----";
		info.modelPosition = 4;
		info.inputPosition = 4;
		info.nameMultiplier = 1;
		info.runTimeWindow = new RunTimeWindow(n.window);
		info.forecastpath = new File(n.outputDss).getParent();
		info.outputDSSFileName = new File(n.outputDss).getName();
		info.doCompute = true;
		info.user = USER;
		// the progress window of the client: here it keeps what the compute reports
		info.uiWrapper = new mil.army.usace.hec.rmi.server.RemoteWrapper((java.rmi.Remote) java.lang.reflect.Proxy.newProxyInstance(
				ReservoirComputeTest.class.getClassLoader(),
				new Class<?>[] {mil.army.usace.hec.rmi.csinterface.RmiProgress.class},
				(proxy, method, args) -> {
					if (method.getName().startsWith("print") && args != null && args.length == 1 && args[0] instanceof String)
					{
						n.messages.add(method.getName() + ": " + args[0]);
						System.out.println(method.getName() + ": " + args[0]);
					}
					return null;
				}));
		return n.ws.computeAlternative(info);
	}

	/** The values of the output record whose pathname has those B and C parts. */
	private static TimeSeriesContainer result(Net n, String bPart, String cPart) throws Exception
	{
		DSSManager dss = n.app.getDSSFileManager();
		String[] paths = dss.getPathnameList(new DSSIdentifier(n.outputDss, "/*/*/*/*/*/*/"), false);
		assertNotNull(paths, "output records");
		for (String p : paths)
		{
			String[] parts = p.split("/", -1);
			if (parts.length > 3 && parts[2].equalsIgnoreCase(bPart) && parts[3].equalsIgnoreCase(cPart))
			{
				DSSIdentifier id = new DSSIdentifier(n.outputDss, p);
				id.setTimeWindow(n.window.getStartTime(), n.window.getEndTime());
				TimeSeriesContainer tsc = dss.readTS(id, false);
				if (tsc != null)
				{
					return tsc;
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String p : paths)
		{
			sb.append('\n').append(p);
		}
		throw new AssertionError("no output record " + bPart + "/" + cPart + " among:" + sb);
	}

	private static double volume(String type, double previous, double current, double seconds)
	{
		double q = "PER-AVER".equalsIgnoreCase(type) ? current : (previous + current) / 2.0;
		return q * seconds * AF_PER_CFS_S;
	}

	/** The pool's daily storage change equals its inflow less its outflow at each step. */
	private static void assertPoolContinuity(Net n) throws Exception
	{
		TimeSeriesContainer storage = result(n, "Lake-Pool", "STOR");
		TimeSeriesContainer inflow = result(n, "Lake-Pool", "FLOW-IN");
		TimeSeriesContainer outflow = result(n, "Lake-Pool", "FLOW-OUT");
		for (int i = 1; i < storage.numberValues; i++)
		{
			double dS = storage.values[i] - storage.values[i - 1];
			double net = volume(inflow.type, inflow.values[i - 1], inflow.values[i], 86400.0)
					- volume(outflow.type, outflow.values[i - 1], outflow.values[i], 86400.0);
			assertEquals(net, dS, 1.0 + 1e-4 * Math.abs(storage.values[i]), "continuity at step " + i);
		}
	}

	/** The pool's elevation at the lookback time, from the run's record of that pathname. */
	private static double poolAtLookback(Net n, String path) throws Exception
	{
		DSSIdentifier id = new DSSIdentifier(n.outputDss, path);
		id.setTimeWindow(n.window.getLookbackTime(), n.window.getEndTime());
		return n.app.getDSSFileManager().readTS(id, false).values[0];
	}

	// ---- tests -----------------------------------------------------------------------

	@Test
	void reservoirKeepsContinuityAndHonoursMaximumRelease() throws Exception
	{
		Net n = build(1500.0, true);
		assertEquals(0, compute(n), "compute status");

		TimeSeriesContainer storage = result(n, "Lake-Pool", "STOR");
		TimeSeriesContainer inflow = result(n, "Lake-Pool", "FLOW-IN");
		TimeSeriesContainer outflow = result(n, "Lake-Pool", "FLOW-OUT");
		TimeSeriesContainer elev = result(n, "Lake-Pool", "ELEV");
		assertEquals(storage.numberValues, outflow.numberValues);
		// the record runs from the lookback; the read keeps to the window: 02Jan to 12Jan
		assertEquals(11, storage.numberValues, "a value for each day of the window");

		double seconds = 86400.0;
		for (int i = 1; i < storage.numberValues; i++)
		{
			double dS = storage.values[i] - storage.values[i - 1];
			double net = volume(inflow.type, inflow.values[i - 1], inflow.values[i], seconds)
					- volume(outflow.type, outflow.values[i - 1], outflow.values[i], seconds);
			assertEquals(net, dS, 1.0 + 1e-4 * Math.abs(storage.values[i]), "continuity at step " + i);
			// elevation follows the storage curve (1000 acre-feet per foot)
			assertEquals(storage.values[i] / 1000.0, elev.values[i], 0.01, "elevation at step " + i);
		}
		double maxOut = 0;
		for (int i = 0; i < outflow.numberValues; i++)
		{
			assertTrue(outflow.values[i] <= 1500.0 + 1e-3, "release within the maximum at step " + i + ": " + outflow.values[i]);
			maxOut = Math.max(maxOut, outflow.values[i]);
		}
		// the inflow peak (6000 cfs) is stored: the pool rises above the guide curve
		assertTrue(elev.values[elev.numberValues - 1] > 60.0, "pool rises while the release is held");
		assertEquals(1500.0, maxOut, 1.0, "the maximum release is used during the flood");
	}

	/**
	 * After a compute the alternative's lookback pool is lowered to 50 ft and saved by another copy
	 * of it, read from its file (as the simulation's alternative editor saves it): the next compute
	 * starts from 50 ft.
	 */
	@Test
	void anAlternativeEditedAfterAComputeIsComputedWithItsNewValues() throws Exception
	{
		Net n = build(1500.0, true);
		assertEquals(0, compute(n), "compute status");
		RssAlt edited = (RssAlt) new hec.clientapp.model.ManagerProxy(RssAlt.class.getName(), n.alt.getIdentifier()).loadManager(null, null);
		for (Object o : edited.getHindcastData())
		{
			HindcastData hd = (HindcastData) o;
			if (hd.getVariableId() == 14)
			{
				hd.setValue(50.0);
			}
		}
		assertTrue(edited.writeFile(edited.getIdentifier()), "the edited alternative is saved");
		assertEquals(0, compute(n), "compute status: " + n.messages);
		assertEquals(50.0, poolAtLookback(n, result(n, "Lake-Pool", "ELEV").fullName), 1e-6, "the pool at the lookback");
	}

	/**
	 * In one session Alt1 and then Alt2 are computed, each after the simulation's extract has opened
	 * every alternative of the simulation in the workspace's list; Alt2's lookback pool is lowered
	 * to 50 ft and saved as the simulation's alternative editor saves it: its clone copied into the
	 * alternative of the simulation's own list, then saved there. The next compute starts from 50 ft.
	 */
	@Test
	void anAlternativeEditedAfterAnotherWasComputedIsComputedWithItsNewValues() throws Exception
	{
		Net n = build(1500.0, true);
		RssAlt alt1 = n.alt;
		n.alt = (RssAlt) n.list.newManager(RssAlt.class.getName());
		n.alt.setName("Alt2");
		n.alt.setIdentifier(new Identifier(new File(dir.toFile(), "rss/Alt2.ralt").getPath()));
		n.alt.setSystemPath(n.sys.getIdentifier().getPath());
		n.alt.addResOpSetSelection(n.res.getIndex(), n.opSet.getIndex());
		n.alt.setDataSetPath(alt1.getDataSetPath());
		lookback(n);
		assertTrue(n.list.saveManager(USER, n.alt), "save Alt2");
		writeInflow(n, n.outputDss, "//LAKE INFLOW/FLOW-LOCAL//1DAY/Alt2/");
		RssAlt alt2 = n.alt;
		n.alt = alt1;
		n.list.openManager(alt2.getIdentifier());
		assertEquals(0, compute(n), "compute Alt1");
		n.alt = alt2;
		n.list.openManager(alt2.getIdentifier());
		assertEquals(0, compute(n), "compute Alt2");

		ManagerProxyList simulationList = new ManagerProxyList(n.ws);
		hec.clientapp.model.ManagerProxy proxy = new hec.clientapp.model.ManagerProxy(RssAlt.class.getName(), alt2.getIdentifier());
		proxy.setProxyList(simulationList);
		simulationList.add(proxy);
		RssAlt saved = (RssAlt) proxy.loadManager(null, null);
		RssAlt edited = (RssAlt) saved.clone();
		Vector<HindcastData> hindcast = new Vector<>();
		for (Object o : edited.getHindcastData())
		{
			HindcastData hd = (HindcastData) ((HindcastData) o).clone();
			hd.setValue(hd.getVariableId() == 14 ? 50.0 : hd.getValue());
			hindcast.add(hd);
		}
		edited.setHindcastData(hindcast);
		saved.copyInto(edited);
		assertTrue(simulationList.saveManager(USER, saved), "the edited alternative is saved");
		assertEquals(0, compute(n), "compute Alt2 again: " + n.messages);
		assertEquals(50.0, poolAtLookback(n, "//Lake-Pool/ELEV//1DAY/Alt2/"), 1e-6, "the pool at the lookback");
	}

	/**
	 * A duplicate of the operation set with the maximum-release rule removed from its zones: the
	 * alternative on it computes, its release not capped; on the first set again it is capped.
	 */
	@Test
	void anOperationSetWithoutAnotherSetsRuleComputesWithoutIt() throws Exception
	{
		Net n = build(1500.0, true);
		ReservoirOp op = n.res.getReservoirOp();
		OpSet free = op.addDuplicateOpSet(n.opSet.getIndex(), "Free");
		OpRule rule = op.getController().getRule("Max Release");
		free.getZone(OpSet.FLOOD_ZONE_ID).removeRule(rule);
		free.getZone(free.getGuideCurveZoneIndex()).removeRule(rule);
		assertTrue(n.list.saveManager(USER, n.sys), "save network");
		for (OpSet set : new OpSet[] {free, n.opSet})
		{
			n.alt.addResOpSetSelection(n.res.getIndex(), set.getIndex());
			assertTrue(n.list.saveManager(USER, n.alt), "save alternative");
			assertEquals(0, compute(n), "compute status on " + set.getName() + ": " + n.messages);
			double maxOut = java.util.Arrays.stream(result(n, "Lake-Pool", "FLOW-OUT").values).max().getAsDouble();
			assertEquals(set == free, maxOut > 1500.0 + 1.0, "maximum release on " + set.getName() + ": " + maxOut);
		}
	}

	@Test
	void downstreamJunctionReceivesRoutedOutflow() throws Exception
	{
		Net n = build(1500.0, true);
		assertEquals(0, compute(n), "compute status");

		TimeSeriesContainer release = result(n, "Lake-Pool", "FLOW-OUT");
		TimeSeriesContainer atDown = result(n, "Downstream", "FLOW");
		assertEquals(release.numberValues, atDown.numberValues);
		double sumRelease = 0;
		double sumDown = 0;
		boolean differs = false;
		for (int i = 0; i < release.numberValues; i++)
		{
			sumRelease += release.values[i];
			sumDown += atDown.values[i];
			differs |= Math.abs(release.values[i] - atDown.values[i]) > 1.0;
			assertTrue(atDown.values[i] >= 0, "flow at the junction");
		}
		// the reach attenuates and delays the release but carries its volume on
		assertTrue(differs, "the release is routed, not copied");
		assertEquals(sumRelease, sumDown, 0.15 * sumRelease, "routed volume reaches the junction");
		assertNotEquals(0.0, sumDown);
	}

	@Test
	void diversionTakesItsDemandAndPassesTheRest() throws Exception
	{
		Net n = build(0, true);
		DiversionElement canal = canal(n);
		// the default operation set's demand rule: a constant demand
		OpSet divSet = canal.getDiversionOps().getOperationSet("Default");
		DiversionDemandOpRule demand = (DiversionDemandOpRule) divSet.getRules(null).get(0);
		((ConstantRelease) demand.getRule())._defaultRelease = 300.0;
		saveWithLookback(n);
		assertEquals(0, compute(n), "compute status");

		TimeSeriesContainer release = result(n, "Lake-Pool", "FLOW-OUT");
		TimeSeriesContainer diverted = result(n, "Canal- Cntrl", "FLOW");
		TimeSeriesContainer atDown = result(n, "Downstream", "FLOW");
		double sumRest = 0;
		double sumDown = 0;
		for (int i = 1; i < release.numberValues; i++)
		{
			assertEquals(300.0, diverted.values[i], 1e-6, "the demand is diverted at step " + i);
			sumRest += release.values[i] - diverted.values[i];
			sumDown += atDown.values[i];
		}
		// the rest of the release passes on down the river
		assertEquals(sumRest, sumDown, 0.1 * sumRest, "the release less the diversion reaches the junction");
	}

	/**
	 * A diverted outlet from the reservoir into the downstream junction, deleted as the network
	 * editor deletes it (removed from its reservoir): its end node leaves the junction with it, so
	 * the network computes and the pool keeps continuity.
	 */
	@Test
	void aNetworkComputesAfterItsDivertedOutletIsDeleted() throws Exception
	{
		Net n = build(1500.0, true);
		DivertedOutletElement outlet = divertedOutlet(n);
		outlet.getParent().removeChild(outlet);
		n.sys.cleanVectors();
		assertTrue(n.list.saveManager(USER, n.sys), "save network");
		assertEquals(0, compute(n), "compute status: " + n.messages);
		assertPoolContinuity(n);
	}

	/**
	 * A minimum release rule made from a diverted outlet limits that outlet, not the reservoir:
	 * the outlet releases the minimum and the dam's outlet the rest of the guide curve release.
	 */
	@Test
	void aMinimumRuleOnADivertedOutletMakesItRelease() throws Exception
	{
		Net n = build(0, true);
		DivertedOutletElement outlet = divertedOutlet(n);
		PairedValues capacity = new PairedValues();
		capacity.addPair(0, 0);
		capacity.addPair(10, 300);
		capacity.addPair(100, 300);
		((AdjustableFlow) outlet.getChildElementAt(outlet.getChildElementCount() - 1).getFunction()).setCapacityValues(capacity);
		OpController top = n.res.getReservoirOp().getController();
		top.updateControllerTree(n.res);
		for (Object c : top.getChildControllers(null))
		{
			if (((OpController) c).getReleaseElement() == outlet)
			{
				releaseRule(n, (OpController) c, "Div Min", ReleaseFuncOpRule.MIN, 200.0);
			}
		}
		saveWithLookback(n);
		assertEquals(0, compute(n), "compute status: " + n.messages);

		TimeSeriesContainer total = result(n, "Lake-Pool", "FLOW-OUT");
		TimeSeriesContainer diverted = result(n, "Lake-Controlled Outlet", "FLOW");
		TimeSeriesContainer dam = result(n, "Lake-Outlet", "FLOW");
		TimeSeriesContainer ruleIds = result(n, "Diverted Outlet", "RULEID");
		OpRule divMin = n.res.getReservoirOp().getController(outlet).getRule("Div Min");
		for (int i = 1; i < total.numberValues; i++)
		{
			assertEquals(200.0, diverted.values[i], 1e-3, "the diverted outlet's minimum at step " + i);
			assertEquals((divMin.getController().getIndex() << 16) | divMin.getIndex(), (int) ruleIds.values[i], "the diverted outlet's rule id names Div Min at step " + i);
			assertEquals(total.values[i] - 200.0, dam.values[i], 1e-3, "the dam's outlet releases the rest at step " + i);
		}
		assertPoolContinuity(n);
	}

	/** A local flow renamed in the junction editor is read from its record under the new name. */
	@Test
	void aRenamedLocalFlowIsReadFromItsRecord() throws Exception
	{
		Net n = build(0, true, "Lake Local");
		assertEquals(0, compute(n), "compute status: " + n.messages);
		TimeSeriesContainer inflow = result(n, "Lake-Pool", "FLOW-IN");
		for (int i = 0; i < inflow.numberValues; i++)
		{
			assertEquals(n.inflow[i + 1], inflow.values[i], 1e-3, "the pool's inflow at step " + i);
		}
	}

	@Test
	void scriptedRuleSetsTheRelease() throws Exception
	{
		Net n = build(0, true);
		ScriptOpRule rule = (ScriptOpRule) n.res.getReservoirOp().getController()
				.newRule(OpRuleFactory.RULESTR_SCRIPT, "Scripted Release", -1);
		rule.setScriptText("from hec.rss.model import OpRule, OpValue\n"
				+ "def runRuleScript(currentRule, network, currentRuntimestep):\n"
				+ "\topValue = OpValue()\n"
				+ "\topValue.init(OpRule.RULETYPE_SPEC, 800.0)\n"
				+ "\treturn opValue\n");
		n.opSet.getZone(OpSet.FLOOD_ZONE_ID).addRule(rule);
		n.opSet.getZone(n.opSet.getGuideCurveZoneIndex()).addRule(rule);
		assertTrue(n.list.saveManager(USER, n.sys), "save network");
		assertEquals(0, compute(n), "compute status");

		TimeSeriesContainer outflow = result(n, "Lake-Pool", "FLOW-OUT");
		for (int i = 1; i < outflow.numberValues; i++)
		{
			assertEquals(800.0, outflow.values[i], 1.0, "the script's release at step " + i);
		}
	}

	@Test
	void stateVariableScriptComputesEachStep() throws Exception
	{
		Net n = build(0, true);
		StateVariable sv = n.sys.newStateVariable("Tracker");
		sv.setParamName("Flow");
		sv.setAlwaysCompute(true);
		n.sys.updateTSProxyList();
		sv.setScript("currentVariable.setValue(currentRuntimestep, 700.0 + 10 * currentRuntimestep.step)\n");
		assertTrue(n.list.saveManager(USER, n.sys), "save network");
		assertEquals(0, compute(n), "compute status");

		// the window's first value is the lookback's last step; the compute starts at step 2
		TimeSeriesContainer values = result(n, "Tracker", "Flow");
		for (int i = 1; i < values.numberValues; i++)
		{
			assertEquals(700.0 + 10 * (i + 1), values.values[i], 1e-6, "the script's value at step " + (i + 1));
		}
	}

	@Test
	void releaseOverrideSetsTheReleaseOfItsSteps() throws Exception
	{
		Net n = build(0, true);
		assertEquals(0, compute(n), "compute status");
		// the operation support window: the computed run's release overrides, keyed by the
		// outlet's flow record, 1000 cfs on 05Jan and 06Jan, written to the run's DSS file
		RssRun run = n.ws.getRssRun("Alt1", false);
		assertNotNull(run, "the computed run");
		run.updateReleaseOverrides();
		ReleaseOverrides overrides = run.getReleaseOverrides();
		String key = null;
		for (String name : overrides.getReleaseNames())
		{
			key = n.sys.getNameForKeyString(name).endsWith("Outlet") ? name : key;
		}
		assertNotNull(key, "the outlet's release is listed");
		java.util.Hashtable<Integer, Double> values = new java.util.Hashtable<>();
		values.put(new HecTime("05Jan2020", "2400").value(), 1000.0);
		values.put(new HecTime("06Jan2020", "2400").value(), 1000.0);
		overrides.setReleaseValues(key, values);
		overrides.setForceWrite(true);
		overrides.storeOverrides();
		assertEquals(0, compute(n), "compute status with the override");

		TimeSeriesContainer outflow = result(n, "Lake-Pool", "FLOW-OUT");
		// the window's values run from 02Jan: 05Jan and 06Jan are the values 3 and 4
		assertEquals(1000.0, outflow.values[3], 1e-3, "the override's release on 05Jan");
		assertEquals(1000.0, outflow.values[4], 1e-3, "the override's release on 06Jan");
		assertTrue(Math.abs(outflow.values[5] - 1000.0) > 1.0, "the rules release again after the override");
		assertPoolContinuity(n);
	}

	@Test
	void missingInputTimeSeriesFailsTheRun() throws Exception
	{
		Net n = build(1500.0, false);
		int status = compute(n);
		assertNotEquals(0, status, "a run without its input time series fails");
		assertTrue(n.messages.stream().anyMatch(m -> m.startsWith("printErrorMessage") && m.contains("Lake Inflow")),
				"the run names the missing input: " + n.messages);
		assertTrue(n.messages.stream().anyMatch(m -> m.contains("Failed to load time-series records")),
				"the run stops at loading its input: " + n.messages);
		assertTrue(!new File(n.outputDss).exists() || noResults(n), "no results are written");
	}

	private static boolean noResults(Net n) throws Exception
	{
		String[] paths = n.app.getDSSFileManager().getPathnameList(new DSSIdentifier(n.outputDss, "/*/*/*/*/*/*/"), false);
		if (paths == null)
		{
			return true;
		}
		for (String p : paths)
		{
			if (p.toUpperCase().contains("/STOR/"))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * A time-series demand named again (the diversion editor names it after its diversion) reads
	 * its demand from the record under its new name, mapped in the alternative's input.
	 */
	@Test
	void aRenamedTimeSeriesDemandIsReadFromItsRecord() throws Exception
	{
		Net n = build(0, true);
		DiversionElement canal = canal(n);
		DiversionDemandOpRule demand = (DiversionDemandOpRule) canal.getDiversionOps().getOperationSet("Default").getRules(null).get(0);
		TimeSeries rule = new TimeSeries(demand.getController());
		rule.setDiversionName("Canal");
		demand.setRule(rule);
		n.sys.updateTSProxyList();
		rule.setDiversionName("Canal Demand");
		n.sys.updateTSProxyList();
		saveWithLookback(n);

		// the alternative's input: the demand's record for the new name, 300 cfs
		TSDataSet input = (TSDataSet) n.list.newManager(TSDataSet.class.getName());
		input.setName("Alt1");
		input.setIdentifier(new Identifier(n.alt.getDataSetPath()));
		for (Object o : n.sys.getActiveTSProxies(null, 1))
		{
			hec.clientapp.model.TSRecordProxy proxy = (hec.clientapp.model.TSRecordProxy) o;
			TSRecord rec = input.createTSRecord(proxy.getName(), proxy.getVariableId(), proxy.getParamName());
			rec.setDSSFilename(n.inputDss);
			rec.setDSSPathname(proxy.getVariableId() == 85 ? "//CANAL/FLOW-DIV//1DAY/OBS/" : "//LAKE INFLOW/FLOW-LOCAL//1DAY/OBS/");
		}
		assertTrue(n.list.saveManager(USER, input), "save input data set");
		java.util.Arrays.fill(n.inflow, 300.0);
		writeInflow(n, n.inputDss, "//CANAL/FLOW-DIV//1DAY/OBS/");
		writeInflow(n, n.outputDss, "//CANAL/FLOW-DIV//1DAY/Alt1/");
		assertEquals(0, compute(n), "compute status: " + n.messages);

		assertDiverted(n, 300.0, "the demand's record is diverted at step ");
	}

	/** A constant diversion demand scaled as the yield analysis scales it is diverted scaled. */
	@Test
	void aScaledConstantDemandIsDivertedScaled() throws Exception
	{
		Net n = build(0, true);
		DiversionElement canal = canal(n);
		OpSet divSet = canal.getDiversionOps().getOperationSet("Default");
		ConstantRelease demand = (ConstantRelease) ((DiversionDemandOpRule) divSet.getRules(null).get(0)).getRule();
		demand._defaultRelease = 300.0;
		demand.setUseDemandScale(true);
		demand.setDemandScale(0.5);
		saveWithLookback(n);
		assertEquals(0, compute(n), "compute status");

		assertDiverted(n, 150.0, "half the demand is diverted at step ");
	}

	/** An alternative read again from its file gets back the global variable and water quality data sets it names. */
	@Test
	void anAlternativeReadFromItsFileKeepsItsDataSetPaths() throws Exception
	{
		Net n = build(1500.0, false);
		String gv = dir.resolve("rss").resolve("Shared.igv").toString();
		String wq = dir.resolve("rss").resolve("Shared.wqits").toString();
		n.alt.setGVDataSetPath(gv);
		n.alt.setWQDataSetPath(wq);
		assertTrue(n.alt.writeFile(n.alt.getIdentifier()), "the alternative is saved");
		n.alt.setGVDataSetPath(null);
		n.alt.setWQDataSetPath(null);
		assertTrue(n.alt.readFile(n.alt.getIdentifier()), "the alternative is read");
		assertEquals(gv, n.alt.getInputGVDataPath(), "the global variable data set");
		assertEquals(wq, n.alt.getInputWQTSDataPath(), "the water quality data set");
	}

	/**
	 * An alternative copied as the alternative editor copies it (Save As, or the copy it edits)
	 * keeps its own DSS output choices: a record left out of the copy's output is still written
	 * by the original.
	 */
	@Test
	void aCopiedAlternativeKeepsItsOwnDssOutputChoices() throws Exception
	{
		Net n = build(1500.0, false);
		String type = n.res.getElementType();
		n.alt.getWriteDSSOutputDataTable().setNoWriteRecord(type, n.res.getIndex(), 1);
		RssAlt copy = (RssAlt) n.alt.clone();
		copy.getWriteDSSOutputDataTable().setNoWriteRecord(type, n.res.getIndex(), 2);
		assertTrue(n.alt.getWriteDSSOutputDataTable().writeRecord(type, n.res.getIndex(), 2),
				"the original still writes the record left out of the copy");
		assertTrue(!copy.getWriteDSSOutputDataTable().writeRecord(type, n.res.getIndex(), 1),
				"the copy keeps the original's choice");
	}

	@Test
	void anOutputTableSetByAScriptIsReadBackWithItsNewValues() throws Exception
	{
		Net n = build(0, true);
		TableGlobalVariable table = (TableGlobalVariable) n.sys.newGlobalVariable("Curve", GlobalVariableType.TABLE);
		table.setInput(false);
		table.getIndependentList().add(new NameValuePair<String>("", "Flow"));
		table.getDependentList().add(new NameValuePair<String>("", "Flow"));
		StateVariable sv = n.sys.newStateVariable("Tracker");
		sv.setParamName("Flow");
		sv.setAlwaysCompute(true);
		n.sys.updateTSProxyList();
		// each step reads the table, sets a new one and reads that back
		sv.setScript("from hec.io import PairedDataContainer\n"
				+ "t = network.findGlobalTable('Curve')\n"
				+ "t.getTable()\n"
				+ "pdc = PairedDataContainer()\n"
				+ "pdc.setValues([0.0, 1.0], [[0.0, 100.0 * currentRuntimestep.step]])\n"
				+ "t.setTable(pdc)\n"
				+ "currentVariable.setValue(currentRuntimestep, t.getTable().interpolate(1.0))\n");
		assertTrue(n.list.saveManager(USER, n.sys), "save network");
		assertEquals(0, compute(n), "compute status: " + n.messages);

		TimeSeriesContainer values = result(n, "Tracker", "Flow");
		for (int i = 1; i < values.numberValues; i++)
		{
			assertEquals(100.0 * (i + 1), values.values[i], 1e-6, "the table set at step " + (i + 1));
		}
	}

	/**
	 * A Lag and K reach whose K grows with the flow above half the daily step: on the steps where
	 * the flow crosses it, the step is routed in four parts. The reach carries the release on
	 * without making volume: what goes in reaches the junction below.
	 */
	@Test
	void aLagAndKReachCarriesTheReleaseOn() throws Exception
	{
		Net n = build(0, true);
		LagAndKRouting lagK = new LagAndKRouting();
		lagK.setIsConstantLag(true);
		lagK.setConstantLag(0.0);
		lagK.setIsConstantK(false);
		PairedValues k = new PairedValues();
		k.addPair(0, 6.0);
		k.addPair(2500, 6.0);
		k.addPair(3500, 30.0);
		lagK.setOutflowKTable(k);
		n.reach.putFunction(TimeStepUtil.TIME_STEP_ALL.getDuration(), lagK);
		assertTrue(n.list.saveManager(USER, n.sys), "save network");
		assertEquals(0, compute(n), "compute status: " + n.messages);

		// the flood passes within the window, so what the reach still holds at its end is small
		assertRoutedVolume(n, 0.03);
	}

	/**
	 * The reservoir summary at a specified time, as Reports > Reservoir Summary > Specify Time shows
	 * it for a reservoir with two outlets: its controlled release is the release of both.
	 */
	@Test
	void theSpecifiedTimeSummaryLumpsTheReleaseOfAllOutlets() throws Exception
	{
		Net n = build(0, true);
		Element outlet = n.sys.newElement(false);
		outlet.setName("Second Outlet");
		outlet.setFunction(FunctionFactory.create(outlet, "AdjustableFlow"));
		PairedValues capacity = new PairedValues();
		capacity.addPair(0, 0);
		capacity.addPair(100, 10000);
		((AdjustableFlow) outlet.getFunction()).setCapacityValues(capacity);
		for (Object o : n.res.getElementVector())
		{
			if (o instanceof ReservoirDamElement)
			{
				((ReservoirDamElement) o).addChildElement(outlet);
			}
		}
		saveWithLookback(n);
		assertEquals(0, compute(n), "compute status: " + n.messages);
		RssRun run = n.ws.getRssRun("Alt1", false);
		Object[][] table = run.getOutput().getReservoirSummaryStrArray(n.sys,
				new HecTime("05Jan2020", "2400").dateAndTime(104), run, null);
		assertTrue(table[3][0].toString().startsWith("Controlled Release"), "the row: " + table[3][0]);
		// the window's values run from 02Jan: 05Jan is value 3
		assertEquals(result(n, "Lake-Pool", "FLOW-OUT").values[3], ((hec.data.ParamDouble) table[3][1]).getValue(), 1e-3,
				"the controlled release on 05Jan");
	}

	/**
	 * A reach keeps a routing for each time step it is given, as the reach editor's Routing tab
	 * sets them, when its network is saved and read again.
	 */
	@Test
	void aReachReadFromItsFileKeepsTheRoutingOfEachTimeStep() throws Exception
	{
		Net n = build(0, true);
		n.reach.putFunction(TimeStepUtil.TIME_STEP_1_DAY.getDuration(), new NullRouting());
		assertTrue(n.sys.writeFile(n.sys.getIdentifier()), "the network is saved");
		assertTrue(n.sys.readFile(n.sys.getIdentifier()), "the network is read");
		TimeStepRoutingElement reach = (TimeStepRoutingElement) n.sys.findElement("River");
		assertTrue(reach.getFunction(TimeStepUtil.TIME_STEP_1_DAY.getDuration(), null) instanceof NullRouting, "the daily method");
		assertTrue(reach.getFunction(TimeStepUtil.TIME_STEP_ALL.getDuration(), null) instanceof MuskingumRouting, "the method for all steps");
	}

	/**
	 * A flexible diversion rule with day-of-week multipliers keeps them when the diversion editor
	 * saves (it edits a copy of the diversion's operations and copies it back), and an edit of them
	 * in a copy that is cancelled does not reach the rule.
	 */
	@Test
	void aFlexibleDiversionRuleKeepsItsMultipliersThroughTheEditor() throws Exception
	{
		Net n = build(0, true);
		DiversionElement canal = canal(n);
		DiversionDemandOpRule demand = (DiversionDemandOpRule) canal.getDiversionOps().getOperationSet("Default").getRules(null).get(0);
		DiversionRule rule = new DiversionRule(demand.getController());
		rule.setIndependentVariable(new IndependentVariable(IndependentVariable.DATE_TYPE));
		hec.model.SeasonalRecord flow = new hec.model.SeasonalRecord();
		flow.setArrays(new int[] {new HecTime("01JAN").value()}, new double[] {300.0});
		rule.setSeasonalRecord(flow);
		DayOfWeekMultiplier half = new DayOfWeekMultiplier();
		for (int day = 0; day < 7; day++)
		{
			half.setMultiplier(day, 0.5);
		}
		rule.setMultiplier(half);
		rule.setUseDayOfWeekMultiplier(true);
		demand.setRule(rule);
		canal.getDiversionOps().copyInto(canal.getDiversionOps().clone());
		// an edit of the multipliers in the editor's copy that is then cancelled
		DiversionOp cancelled = canal.getDiversionOps().clone();
		DayOfWeekMultiplier edited = ((DiversionDemandOpRule) cancelled.getOperationSet("Default").getRules(null).get(0)).getRule().getMultiplier();
		for (int day = 0; day < 7; day++)
		{
			edited.setMultiplier(day, 1.0);
		}
		saveWithLookback(n);
		assertEquals(0, compute(n), "compute status: " + n.messages);

		assertDiverted(n, 150.0, "the multiplied demand is diverted at step ");
	}

	/**
	 * An elevation rate-of-change rule whose rate is a function of pool elevation: the pool, filling
	 * towards a higher guide curve, rises no faster than the curve's 0.05 ft an hour (1.2 ft a day).
	 */
	@Test
	void anElevationRateLimitOfPoolElevationSlowsTheRise() throws Exception
	{
		Net n = build(0, true);
		RateChangeElevLimitOpRule rule = riseLimit(n);
		rule.setFunctionType(RateChangeElevLimitOpRule.FUNCTION_OF_ELEVATION);
		PairedValues rate = new PairedValues();
		rate.addPair(0, 0.05);
		rate.addPair(100, 0.05);
		rule.setChangeLimitCurve(rate);
		n.opSet.getZone(n.opSet.getGuideCurveZoneIndex()).addRule(rule);
		saveWithLookback(n);
		assertEquals(0, compute(n), "compute status: " + n.messages);

		TimeSeriesContainer elev = result(n, "Lake-Pool", "ELEV");
		for (int i = 1; i < elev.numberValues; i++)
		{
			assertTrue(elev.values[i] - elev.values[i - 1] <= 1.2 + 1e-3, "the rise at step " + i + ": " + elev.values[i - 1] + " to " + elev.values[i]);
			assertTrue(elev.values[i] > elev.values[i - 1], "the pool fills at step " + i);
		}
		assertPoolContinuity(n);
	}

	/** A reservoir's record looked up by parameter is the one of its part that holds it: the outlet's release. */
	@Test
	void aReservoirFindsItsOutletsReleaseRecordByParameter() throws Exception
	{
		Net n = build(0, true);
		n.sys.updateTSProxyList();
		hec.clientapp.model.TSRecordProxy release = n.res.getTSRecordProxy("Flow-RELEASE");
		assertNotNull(release, "the outlet's release record");
		assertEquals("Flow-RELEASE", release.getParamName(), "the record's parameter");
	}

	/** A rule added to a conditional after another is placed after it, with a priority above the other's. */
	@Test
	void aRuleAddedToAConditionalIsPlacedAfterTheOthers() throws Exception
	{
		Net n = build(1500.0, false);
		OpController controller = n.res.getReservoirOp().getController();
		RssConditional conditional = new RssConditional(0);
		OpRuleRef first = conditional.addRule(controller.getRule("Max Release"), null);
		OpRuleRef second = conditional.addRule(controller.newRule(OpRuleFactory.RULESTR_SPEC, "Spec", -1), null);
		assertTrue(second.getPriority() > first.getPriority(), "priorities " + first.getPriority() + " and " + second.getPriority());
	}

	/** The report of an element with every section of the alternative input report checked. */
	private static org.jdom.Element inputReport(hec.rss.model.reports.AltInputReportInfc source)
	{
		java.util.Map<hec.rss.model.reports.AltInputReportEnums, hec.rss.model.reports.AltInputReportItem> items = new java.util.EnumMap<>(
				hec.rss.model.reports.AltInputReportEnums.class);
		for (hec.rss.model.reports.AltInputReportEnums e : hec.rss.model.reports.AltInputReportEnums.values())
			items.put(e, new hec.rss.model.reports.AltInputReportItem(e.name(), e, true, null));
		org.jdom.Element element = new org.jdom.Element("Reservoir");
		source.outputReport(new hec.rss.model.reports.AlternativeInputReport(items), element);
		return element;
	}

	/** The values written under the first element of that name in the report. */
	private static String values(org.jdom.Element report, String name)
	{
		java.util.Iterator<?> it = report.getDescendants(new org.jdom.filter.ElementFilter(name));
		assertTrue(it.hasNext(), name + " in the report");
		StringBuilder sb = new StringBuilder();
		for (Object v : ((org.jdom.Element) it.next()).getChildren())
			sb.append(((org.jdom.Element) v).getText()).append(' ');
		return sb.toString().trim();
	}

	/**
	 * The alternative input report of a reservoir with a pump, as the pump editor fills it: two
	 * units with a minimum tailwater elevation and a maximum head each, and a capacity by head.
	 */
	@Test
	void theInputReportWritesThePumpLimitsAndCapacityUnderTheirOwnLabels() throws Exception
	{
		Net n = build(0, true);
		Element outlet = n.sys.newElement(false);
		outlet.setName("Pump");
		outlet.setFunction(FunctionFactory.create(outlet, "Pump"));
		Pump pump = ((AdjustableFlow) outlet.getFunction()).getPump();
		pump.setNumberOfPumps(2);
		pump.getOperatingLimitFunction().addPair(5.0, 40.0);
		pump.getOperatingLimitFunction().addPair(6.0, 30.0);
		pump.setPumpCapacityType(Pump.PUMP_CAPACITY_FUNCTION_OF_HEAD);
		pump.getPumpCapacityFunction().addPair(10.0, 500.0);
		pump.getPumpCapacityFunction().addPair(40.0, 200.0);
		for (Object o : n.res.getElementVector())
			if (o instanceof ReservoirDamElement)
				((ReservoirDamElement) o).addChildElement(outlet);

		org.jdom.Element report = inputReport(n.res);
		assertEquals("5.0 6.0", values(report, "Pump_Operating_Limits_MinTailElev"));
		assertEquals("40.0 30.0", values(report, "Pump_Operating_Limits_MaxHead"));
		assertEquals("10.0 40.0", values(report, "Pump_Capicity_Head"));
		assertEquals("500.0 200.0", values(report, "Capacity"));
	}

	/**
	 * The alternative input report of an induced surcharge rule with its envelope curve, as the
	 * rule editor fills it: the curve's elevations and releases go under their own labels.
	 */
	@Test
	void theInputReportWritesTheSurchargeEnvelopeUnderItsOwnLabels() throws Exception
	{
		Net n = build(0, true);
		InducedSurchargeOpRule rule = (InducedSurchargeOpRule) n.res.getReservoirOp().getController()
				.newRule(OpRuleFactory.RULESTR_INDUCEDSURCHARGE, "Surcharge", -1);
		PairedValues envelope = new PairedValues();
		envelope.addPair(90.0, 0.0);
		envelope.addPair(100.0, 8000.0);
		rule.setSurchargeCurve(envelope);
		n.opSet.getZone(OpSet.FLOOD_ZONE_ID).addRule(rule);

		org.jdom.Element report = inputReport(n.opSet);
		assertEquals("90.0 100.0", values(report, "ISEnvelopeCurve_Elevation"));
		assertEquals("0.0 8000.0", values(report, "ISEnvelopeCurve_Release"));
		rule.setEnableRiseFallCondition(true);
		rule.setFallingPoolOption(InducedSurchargeOpRule.PEAK_GATE_OPENING);
		org.jdom.Element falling = (org.jdom.Element) inputReport(n.opSet).getDescendants(new org.jdom.filter.ElementFilter("FallingPoolOptions")).next();
		assertEquals("true", falling.getAttributeValue("MaintainPeakGateOpenings"), "the falling pool option");
	}

	/**
	 * A reach routed by modified Puls with channel losses, in more sub-reaches than the run has
	 * steps, as the reach editor sets it: the compute saves and restores the routing's state between
	 * passes, starts steady and carries the release on to the junction below.
	 */
	@Test
	void aPulsReachWithLossesInManySubreachesCarriesTheReleaseOn() throws Exception
	{
		Net n = build(0, true);
		PulsChannelRoutingWithLosses puls = new PulsChannelRoutingWithLosses();
		puls.addPulsRecord(new PulsRecord(0.0, 0.0, 0.0));
		puls.addPulsRecord(new PulsRecord(2000.0, 4000.0, 5.0));
		puls.addPulsRecord(new PulsRecord(8000.0, 12000.0, 10.0));
		puls.setnumberReaches(20);
		n.reach.putFunction(TimeStepUtil.TIME_STEP_ALL.getDuration(), puls);
		assertTrue(n.list.saveManager(USER, n.sys), "save network");
		assertEquals(0, compute(n), "compute status: " + n.messages);

		assertEquals(1000.0, result(n, "Downstream", "FLOW").values[0], 1e-6, "a steady start");
		assertRoutedVolume(n, 0.05);
	}

	/**
	 * The alternative input report of a reservoir as the pool, dam, power plant and power guide curve
	 * rule editors fill it: the pool's storages and areas, the dam's leakage, the plant's capacity and
	 * efficiency and the rule's plant factors each go under their own labels.
	 */
	@Test
	void theInputReportWritesThePoolLeakageAndPlantCurvesUnderTheirOwnLabels() throws Exception
	{
		Net n = build(0, true);
		Storage pool = n.res.getStorageFunction();
		pool.emptyCapacityVector();
		pool.addCapacityRecord(new CapacityRecord(0.0, 0.0, 500.0));
		pool.addCapacityRecord(new CapacityRecord(100.0, 90000.0, 1500.0));
		Element outlet = n.sys.newElement(false);
		outlet.setName("Plant");
		outlet.setFunction(FunctionFactory.create(outlet, "PowerPlantFlow"));
		PowerPlant plant = ((AdjustableFlow) outlet.getFunction()).getPowerPlant();
		plant.setCapacityMethod(PowerPlant.CAPACITY_BY_HEAD);
		PairedValues curve = new PairedValues();
		curve.addPair(20.0, 50.0);
		curve.addPair(60.0, 90.0);
		plant.setCapacityByOpHead(curve);
		plant.setEfficiencyMethod(PowerPlant.EFFC_BY_HEAD);
		plant.setEfficiencyByOpHead((PairedValues) curve.clone());
		for (Object o : n.res.getElementVector())
			if (o instanceof ReservoirDamElement)
			{
				((ReservoirDamElement) o).addChildElement(outlet);
				((ReservoirDamElement) o).setComputesLeakage(true);
				((ReservoirDamElement) o).getDamFunction().setLeakageValues((PairedValues) curve.clone());
			}

		org.jdom.Element report = inputReport(n.res);
		assertEquals("0.0 90000.0", values(report, "Storage"));
		assertEquals("500.0 1500.0", values(report, "Area"));
		assertEquals("20.0 60.0", values(report, "Leakages_Elev"));
		assertEquals("50.0 90.0", values(report, "Leakage_Leakage"));
		assertEquals("20.0 60.0", values(report, "Head"));
		assertEquals("50.0 90.0", values(report, "Capacity"));
		assertEquals("20.0 60.0", values(report, "Efficiency_Head"));
		assertEquals("50.0 90.0", values(report, "Efficiency"));
		pool.setUseConicInterpolation(true);
		pool.setConicElevationAreaValues(curve);
		assertEquals("50.0 90.0", values(inputReport(n.res), "Conic_Area"));
		PowerGuideCurveOpRule guide = (PowerGuideCurveOpRule) n.res.getReservoirOp().getController()
				.newRule(OpRuleFactory.RULESTR_POWERGUIDECURVE, "Guide", -1);
		guide.setPowerGuideCurve((PairedValues) curve.clone());
		n.opSet.getZone(OpSet.FLOOD_ZONE_ID).addRule(guide);
		report = inputReport(n.opSet);
		assertEquals("20.0 60.0", values(report, "PowerStorage"));
		assertEquals("50.0 90.0", values(report, "PlantFactor"));
	}

	/**
	 * A period-average elevation rate-of-change rule whose averaging time is left unset (one hour)
	 * on daily steps: the pool, filling towards a higher guide curve, rises no more than 1.2 ft a step.
	 */
	@Test
	void aPeriodAverageElevationRateLimitShorterThanTheStepSlowsTheRise() throws Exception
	{
		Net n = build(0, true);
		RateChangeElevLimitOpRule rule = riseLimit(n);
		rule.setInstantaneous(false);
		rule.setMaxRateOfChange(1.2);
		n.opSet.getZone(n.opSet.getGuideCurveZoneIndex()).addRule(rule);
		saveWithLookback(n);
		assertEquals(0, compute(n), "compute status: " + n.messages);

		TimeSeriesContainer elev = result(n, "Lake-Pool", "ELEV");
		for (int i = 1; i < elev.numberValues; i++)
			assertEquals(1.2, elev.values[i] - elev.values[i - 1], 1e-3, "the rise at step " + i);
	}

	/** A flow limited to 100 cfs an hour changes by at most 2400 cfs over a daily step. */
	@Test
	void aRateLimitedParameterChangesByItsHourlyRateOverTheStep()
	{
		AdjustableParameter flow = new AdjustableParameter();
		flow.setMaxRateOfIncrease(100.0);
		flow.setMaxRateOfDecrease(100.0);
		assertEquals(2400.0, flow.setValueConstrained(10000.0, 86400.0), 1e-9);
		assertEquals(0.0, flow.setValueConstrained(0.0, 86400.0), 1e-9);
	}

	/**
	 * The alternative input report of an operation set whose flood zone uses an if-block, as the
	 * operations editor adds it: the zone lists the block among those it uses.
	 */
	@Test
	void theInputReportListsTheIfBlocksAZoneUses() throws Exception
	{
		Net n = build(0, true);
		n.opSet.getZone(OpSet.FLOOD_ZONE_ID).addConditionalBlock(n.res.getReservoirOp().createNewConditionalBlock("Wet"));
		org.jdom.Element used = (org.jdom.Element) inputReport(n.opSet)
				.getDescendants(new org.jdom.filter.ElementFilter("ConditionalBlockRefsUsed")).next();
		assertEquals("Wet", used.getChild("ConditionalBlockRef").getAttributeValue("Name"));
	}

	/**
	 * The Alternative Input Report as Reports > Alternative Input opens it, every section checked,
	 * on a network whose reservoir system holds the reservoir and a storage balance operation set.
	 */
	@Test
	void theInputReportListsTheNetworksReservoirSystems() throws Exception
	{
		Net n = build(0, false);
		ReservoirSysOp sysOp = n.sys.createNewReservoirSysOp("Upper Basin", "");
		sysOp.addReservoir(n.res);
		sysOp.createNewSystemOpSet("Balance", "");
		hec.rss.client.reports.AlternativeInputReportEditor editor = new hec.rss.client.reports.AlternativeInputReportEditor(
				(java.awt.Frame) null, n.alt);
		((javax.swing.JButton) ((java.awt.Container) editor.getContentPane().getComponent(1)).getComponent(0)).doClick();
		String text = ((javax.swing.JTextArea) ((javax.swing.JScrollPane) ((javax.swing.JSplitPane) editor.getContentPane()
				.getComponent(0)).getRightComponent()).getViewport().getView()).getText();
		org.jdom.Element system = new org.jdom.input.SAXBuilder().build(new java.io.StringReader(text)).getRootElement()
				.getChild("Network").getChild("Reservoir_Systems").getChild("Reservoir_System");
		assertEquals("Upper Basin", system.getAttributeValue("Name"));
		assertEquals("Lake", system.getChild("Reservoir").getAttributeValue("Name"));
		assertEquals("Balance", system.getChild("System_Operation_Set").getAttributeValue("Name"));
	}

	/**
	 * A system hydropower rule whose reservoir list still holds a reservoir that is no longer in the
	 * network: the run's setup fails with a message in place of a crash.
	 */
	@Test
	void aSystemHydropowerRuleWithAMissingReservoirFailsItsSetup() throws Exception
	{
		Net n = build(0, true);
		SystemHydropowerRule rule = n.sys.createSystemHydropowerRule();
		rule.initialize(n.sys);
		rule._reservoirIndexArray = new int[] { n.res.getIndex(), 9999 };
		rule.addChildRule(new SystemHydropowerOpRule("Power"), n.res.getIndex());
		assertEquals(1, rule.initForecast(n.window));
	}

	/**
	 * A table of flow by elevation, as the global variable editor defines it: reading it labels its
	 * data's X axis with the elevation and its Y axis with the flow, each in its own units.
	 */
	@Test
	void aTableReadsItsIndependentAsXAndItsDependentAsY() throws Exception
	{
		Net n = build(0, false);
		TableGlobalVariable table = (TableGlobalVariable) n.sys.newGlobalVariable("Rating", GlobalVariableType.TABLE);
		table.getIndependentList().add(new NameValuePair<String>("", "Elev"));
		table.getDependentList().add(new NameValuePair<String>("", "Flow"));
		hec.rss.model.globalvariable.AltTableGlobalData data = new hec.rss.model.globalvariable.AltTableGlobalData(table, "Rating", false);
		hec.io.PairedDataContainer pdc = new hec.io.PairedDataContainer();
		pdc.setValues(new double[] {90.0, 100.0}, new double[][] {{0.0, 8000.0}});
		data.setPairedData(pdc);
		table.setGlobalVariableData(data);
		table.getTable();
		assertEquals("Elev ft Flow cfs", pdc.xparameter + " " + pdc.xunits + " " + pdc.yparameter + " " + pdc.yunits);
		assertEquals("Elev", table.getPairedDataContainer().xparameter, "the data as the editor reads it");
	}

	/** An induced surcharge rule made without a table lookup variable leaves the reservoir's required records as they are. */
	@Test
	void aSurchargeRuleWithoutLookupVariableAddsNoRequiredRecords() throws Exception
	{
		Net n = build(0, true);
		InducedSurchargeOpRule rule = (InducedSurchargeOpRule) n.res.getReservoirOp().getController()
				.newRule(OpRuleFactory.RULESTR_INDUCEDSURCHARGE, "Surcharge", -1);
		n.opSet.getZone(OpSet.FLOOD_ZONE_ID).addRule(rule);
		assertEquals(0, rule.getRequiredTSRecordProxies(null).size());
	}

	/** A spillway whose weir was never edited has its default parameters. */
	@Test
	void aSpillwayNeverEditedHasItsDefaultParameters()
	{
		assertTrue(new Spillway().hasDefaultParameters());
	}

	/** Release overrides whose DSS file cannot be written, its place taken by a folder, are not reported as stored, nor is the run. */
	@Test
	void overridesThatCannotBeWrittenAreNotReportedAsStored() throws Exception
	{
		Net n = build(0, true);
		assertEquals(0, compute(n), "compute status");
		RssRun run = n.ws.getRssRun("Alt1", false);
		run.updateReleaseOverrides();
		ReleaseOverrides overrides = run.getReleaseOverrides();
		java.util.Hashtable<Integer, Double> values = new java.util.Hashtable<>();
		values.put(new HecTime("05Jan2020", "2400").value(), 1000.0);
		overrides.setReleaseValues(overrides.getReleaseNames()[0], values);
		String path = run.getIdentifier().getPath();
		File dss = new File(path.substring(0, path.lastIndexOf('.')) + ".dss");
		dss.delete();
		assertTrue(dss.mkdirs(), "a folder in the DSS file's place");
		assertFalse(overrides.storeOverrides(), "the failed write is reported");
		assertFalse(run.writeFile(run.getIdentifier()), "saving the run reports it too");
		assertTrue(run.isModified(), "and the run stays modified");
	}
}
