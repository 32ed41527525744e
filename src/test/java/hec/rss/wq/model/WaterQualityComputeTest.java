/*
 * Builds on disk a watershed with one stream, a one-reservoir rss network and an alternative with
 * water quality data sets, then computes it through the rss workspace and checks the results in
 * the output DSS file, the h5 results file and the result windows. Network tests call
 * buildNetwork, then buildWaterQuality, then crossSections where needed, then compute, because
 * each step reads the fields the one before sets (_sys, _res, _list, _geo, _reach, _alt, _window,
 * _outputDss). JUnit makes a new instance and temporary folder for each test, so these fields and
 * files are never shared between tests. Output records are found by the B and C parts of their DSS
 * paths.
 */
package hec.rss.wq.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.clientapp.model.ComputeInfo;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ModelAlt;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.StreamAlignment;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.server.HecRmiWorkspaceImpl;
import hec.clientapp.server.RmiAppImpl;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import hec.gfx2d.TimeSeriesDataSet;
import hec.heclib.util.HecTime;
import hec.io.DSSIdentifier;
import hec.io.Identifier;
import hec.io.TimeSeriesContainer;
import hec.lang.ModelReference;
import hec.map.WorldPt;
import hec.map.WorldRegion;
import hec.model.AltItem;
import hec.model.PairedValues;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.CapacityRecord;
import hec.rss.model.Element;
import hec.rss.model.FunctionFactory;
import hec.rss.model.HindcastData;
import hec.rss.model.IndependentVariable;
import hec.rss.model.JunctionElement;
import hec.rss.model.OpSet;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirDamElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirOp;
import hec.rss.model.RssAlt;
import hec.rss.client.RSimPopupMenuHandler;
import hec.rss.model.RssNode;
import hec.rss.model.RssRun;
import hec.rss.model.RssSimRun;
import hec.rss.model.RssSystem;
import hec.rss.model.Storage;
import hec.rss.model.StorageZone;
import hec.rss.plugins.waterquality.model.Connection;
import hec.rss.plugins.waterquality.model.ConnectionMap;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.plugins.waterquality.testapp.WQTestApp;
import hec.rss.server.RssRmiWorkspaceImpl;
import hec.rss.wq.client.boundarycondition.BoundaryConditionUtilities;
import hec.rss.wq.client.results.TimeSeriesResultsDialog;
import hec.rss.wq.dataSources.excel.ExcelDataSource;
import hec.rss.wq.model.dispersionCoeff.DispersionSetManager;
import hec.rss.wq.model.wqParameters.ParameterSetManager;
import hec.wqenginecore.BoundaryCondition;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.metstation.MetVariable;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.excel.ExcelData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqengineimpl.WQConstituent;
import hec.wqengineimpl.WQConstituentSet;
import hec.wqengineimpl.boundaryconditions.WQBoundaryCondition;
import hec.wqengineimpl.boundaryconditions.WQBoundaryConditionSet;
import hec.wqengineimpl.dispersion.WQDispersionCoefSettings;
import hec.wqengineimpl.dispersion.WQReservoirDispersionSettings;
import hec.wqengineimpl.initialCondition.WQInitialCondition;
import hec.wqengineimpl.initialCondition.WQInitialConditionSet;
import hec.wqengineimpl.geometry.WQGeoSubDomain;
import hec.wqengineimpl.geometry.WQSubDomainRef;
import hec.wqengineimpl.metstation.WQMetStation;
import hec.wqengineimpl.metstation.WQMetVariable;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.DSSManager;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import rma.util.RMAConst;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Computes water quality for a simulation alongside its reservoir compute, the way the program
 * does: a workspace holds a one-reservoir network, an alternative with water quality options and
 * the water quality data sets (geometry, constituent set, parameters, initial and boundary
 * conditions, dispersion); the rss workspace computes the alternative, and its run computes the
 * water quality after the reservoir.
 */
class WaterQualityComputeTest
{
	/**
	 * The user name given to every save and compute.
	 */
	private static final String USER = "tester";
	/**
	 * Starting value of both constituents in the pool and at every boundary; the first computed
	 * outflow is expected to lie above it.
	 */
	private static final double INITIAL = 5.0;
	/**
	 * Constant inflow boundary value of both the tracer and the water temperature, so results in
	 * mg/l and in deg C are both expected to end within 0.1 of this one number.
	 */
	private static final double INFLOW_CONCENTRATION = 20.0;

	/**
	 * A fresh folder for each test; the alignment, rss and wq folders, DSS files and h5 results
	 * all go under it.
	 */
	@TempDir
	Path dir;

	/**
	 * Owns the DSS file manager used for every write and read in these tests.
	 */
	private RmiAppImpl _app;
	/**
	 * Kept for the simulation tests, which make simulation periods in its main list, and for the
	 * DSS extract.
	 */
	private HecRmiWorkspaceImpl _watershed;
	private RssRmiWorkspaceImpl _ws;
	/**
	 * The rss workspace's manager list, through which every network, alternative and water quality
	 * data set is created and saved.
	 */
	private ManagerProxyList _list;
	private RssSystem _sys;
	private ReservoirElement _res;
	private RssAlt _alt;
	private RunTimeWindow _window;
	/** Set before buildNetwork: a reach, Lower, runs from the junction below the dam to a junction, Mouth. */
	private boolean _withReach;
	/**
	 * Stays null unless _withReach was set before buildNetwork; crossSections needs it.
	 */
	private ReachElement _reach;
	/**
	 * Set by buildWaterQuality; crossSections and the parameter table test change and save it
	 * again.
	 */
	private WqGeometry _geo;
	/**
	 * The DSS file that compute() writes to and result() reads; compute() passes its parent folder
	 * as the forecast path, and the simulation tests point it at the simulation's own output file.
	 */
	private String _outputDss;

	/**
	 * A watershed whose stream alignment is one stream, River, from station 20000 at its top to 0
	 * at its bottom, with its rss workspace holding the network, the alternative and its inflow.
	 */
	private void buildNetwork() throws Exception
	{
		// The rss folder holds the network, the alternative, its data set file and the input DSS
		// file.
		File rssDir = dir.resolve("rss").toFile();
		rssDir.mkdirs();
		// The alignment file must exist before readFile at the steps below; its one element,
		// River, is the stream that onRiver later names for each node.
		Files.writeString(dir.resolve("stream.align"), String.join("\n",
				"Alignment Name=Streams",
				"StreamNode=0", "StreamNode Location=0.0,20.0", "StreamNode Coord=1.0", "StreamNode End",
				"StreamNode=1", "StreamNode Location=0.0,0.0", "StreamNode Coord=0.0", "StreamNode End",
				"StreamElement=0", "StreamElement Name=River", "StreamElement UpstreamStation=20000",
				"StreamElement DownstreamStation=0", "StreamElement UpstreamNode=0", "StreamElement DownstreamNode=1",
				"StreamElement Line=0.0,0.0;0.0,20.0", "StreamElement End", ""));
		_app = new RmiAppImpl(0);
		Identifier wid = new Identifier(dir.resolve("Test.wksp").toString());
		wid.setName("Test");
		// The watershed is kept both in a local and in _watershed for later simulation tests.
		HecRmiWorkspaceImpl watershed = _watershed = (HecRmiWorkspaceImpl) _app.newWorkspace(USER, wid, null, null);
		watershed.setStreamAlignmentUnits("Feet");
		ManagerProxyList main = watershed.getManagerProxyList("");
		StreamAlignment streams = (StreamAlignment) main.newManager(StreamAlignment.class.getName());
		streams.setName("Streams");
		streams.setIdentifier(new Identifier(dir.resolve("stream.align").toString()));
		assertTrue(streams.readFile(streams.getIdentifier()), "read the stream alignment");
		assertTrue(main.saveManager(USER, streams), "save the stream alignment");

		// Water quality is switched on in the child workspace's advanced options before any of its
		// managers are made.
		_ws = (RssRmiWorkspaceImpl) watershed.getChildWorkspace("rss");
		_ws.getRssAdvancedOptions().setHasWaterQuality(true);
		_list = _ws.getManagerProxyList("rss");

		_sys = (RssSystem) _list.newManager(RssSystem.class.getName());
		_sys.setName("TestNet");
		_sys.setIdentifier(new Identifier(new File(rssDir, "TestNet.rsys").getPath()));
		// The reservoir's inflow and outflow nodes: coordinates 0.5 and 0.75 give stations 10000
		// and 5000, at y 10 and 5.
		RssNode resIn = onRiver(_sys.createNode(new WorldPt(0, 10)), 0.5);
		RssNode resOut = onRiver(_sys.createNode(new WorldPt(0, 5)), 0.75);
		Vector<RssNode> nodes = new Vector<>();
		nodes.add(resIn);
		nodes.add(resOut);
		// One side entry per node, in node order: DNSTRM_ID for the inflow node and 0 for the
		// outflow node.
		Vector<Integer> sides = new Vector<>();
		sides.add(Integer.valueOf(ReservoirElement.DNSTRM_ID));
		sides.add(Integer.valueOf(0));
		// The outline spans x -1 to 1 and y 4 to 11, so it encloses both nodes at y 10 and y 5.
		WorldRegion region = new WorldRegion();
		region.pts.add(new WorldPt(-1, 11));
		region.pts.add(new WorldPt(1, 11));
		region.pts.add(new WorldPt(1, 4));
		region.pts.add(new WorldPt(-1, 4));
		_res = _sys.createReservoir(region, nodes, sides, 0.01, "Lake", "test reservoir");
		JunctionElement jIn = (JunctionElement) resIn.getUpstreamElement();
		JunctionElement jOut = (JunctionElement) resOut.getDownstreamElement();
		// These names become DSS B parts; result() looks for "Below Dam", and the inflow record
		// carries "LAKE INFLOW".
		jIn.setName("Inflow");
		jOut.setName("Below Dam");
		if (_withReach)
		{
			// The reach starts at the Below Dam junction (coordinate 0.75, station 5000) and ends
			// at Mouth (coordinate 0.975, station 500, at y 0.5).
			JunctionElement mouth = _sys.newJunctionElement("Mouth");
			_reach = _sys.createReach(jOut, mouth, onRiver(_sys.createNode(new WorldPt(0, 5)), 0.75),
					onRiver(_sys.createNode(new WorldPt(0, 0.5)), 0.975), "Lower");
			// its node downstream, as the network editor gives a new junction
			mouth.addNode(onRiver(_sys.createNode(new WorldPt(0, 0.5)), 0.975), 0);
		}
		Vector<String[]> flows = new Vector<>();
		// The row's name, Lake Inflow, is the B part the input records are given below.
		flows.add(new String[] {"Lake Inflow", "1.0", null, null});
		jIn.setLocalFlowVector(flows);

		// 100 acre-feet per foot: at the guide curve the pool holds three days of inflow
		Storage pool = _res.getStorageFunction();
		// Elevations 0 to 100 by tens, storage 100 times the elevation: at 60 the pool holds 6000
		// acre-feet, and the daily 1000 cfs inflow is about 1983 acre-feet, so roughly three days.
		for (int e = 0; e <= 100; e += 10)
		{
			pool.addCapacityRecord(new CapacityRecord(e, 100.0 * e, 100.0));
		}
		ReservoirDamElement dam = null;
		// The dam is found by scanning the reservoir's elements; if several matched, the last
		// would be used.
		for (Object o : _res.getElementVector())
		{
			if (o instanceof ReservoirDamElement)
			{
				dam = (ReservoirDamElement) o;
			}
		}
		// The outlet's capacity rises from 0 at 0 to 10000 at 100, far above the 1000 inflow, so
		// it can pass all of it.
		Element outlet = _sys.newElement(false);
		outlet.setName("Outlet");
		outlet.setFunction(FunctionFactory.create(outlet, "AdjustableFlow"));
		PairedValues capacity = new PairedValues();
		capacity.addPair(0, 0);
		capacity.addPair(100, 10000);
		((AdjustableFlow) outlet.getFunction()).setCapacityValues(capacity);
		dam.addChildElement(outlet);

		ReservoirOp op = _res.getReservoirOp();
		OpSet opSet = op.addNewOpSet("Ops");
		// Each zone gets a constant elevation: flood 100, conservation 60 (made the guide curve),
		// inactive 10.
		zone(opSet, OpSet.FLOOD_ZONE_ID, 100.0);
		// The conservation zone's index is looked up from the op set, while the flood and inactive
		// zones use their ID constants directly.
		StorageZone conservation = zone(opSet, opSet.getZone(OpSet.CONSERVATION_ZONE).getIndex(), 60.0);
		zone(opSet, OpSet.INACTIVE_ZONE_ID, 10.0);
		opSet.setGuideCurveZoneIndex(conservation.getIndex());
		opSet.setInactiveZoneIndex(OpSet.INACTIVE_ZONE_ID);
		assertTrue(_list.saveManager(USER, _sys), "save network");

		_alt = (RssAlt) _list.newManager(RssAlt.class.getName());
		_alt.setName("Alt1");
		_alt.setIdentifier(new Identifier(new File(rssDir, "Alt1.ralt").getPath()));
		_alt.setSystemPath(_sys.getIdentifier().getPath());
		_alt.setSystem(_sys);
		_alt.setDataSetPath(new File(rssDir, "Alt1.fits").getPath());
		// Ties the reservoir to the Ops set for this alternative.
		_alt.addResOpSetSelection(_res.getIndex(), opSet.getIndex());
		// lookback: the pool at the guide curve, the outlet releasing the inflow
		Vector<HindcastData> hindcast = new Vector<>();
		// Every hindcast entry is kept; only constant-type ones are changed, the one with id 14 to
		// 60.0 and all others to 1000.0, matching the guide curve elevation and the inflow.
		for (Object o : _sys.getHindcastDataList())
		{
			HindcastData hd = (HindcastData) o;
			if (hd.getType() == HindcastData.CONSTANT_TYPE_ID)
			{
				hd.setValue(hd.getVariableId() == 14 ? 60.0 : 1000.0);
			}
			hindcast.add(hd);
		}
		_alt.setHindcastData(hindcast);

		// The compute runs from 02Jan2020 2400 to 21Jan2020 2400, with the lookback one day
		// earlier at 01Jan2020 2400.
		_window = new RunTimeWindow(new HecTime("02Jan2020", "2400"), new HecTime("21Jan2020", "2400"),
				new HecTime("01Jan2020", "2400"));
		_window.setTimeStep(1, 3); // daily
		String inputDss = new File(rssDir, "input.dss").getPath();
		// The output file sits in the temporary folder's root, so compute() passes that folder as
		// the forecast path.
		_outputDss = new File(dir.toFile(), "Alt1.dss").getPath();

		TSDataSet input = (TSDataSet) _list.newManager(TSDataSet.class.getName());
		input.setName("Alt1");
		input.setIdentifier(new Identifier(_alt.getDataSetPath()));
		// The proxy list is refreshed first so the active proxies include the junction's new local
		// flow.
		_sys.updateTSProxyList();
		// Every active record gets the same input file and path, so the test counts on the local
		// flow being the only one that needs data.
		for (Object o : _sys.getActiveTSProxies(null, 1))
		{
			hec.clientapp.model.TSRecordProxy proxy = (hec.clientapp.model.TSRecordProxy) o;
			TSRecord rec = input.createTSRecord(proxy.getName(), proxy.getVariableId(), proxy.getParamName());
			rec.setDSSFilename(inputDss);
			rec.setDSSPathname("//LAKE INFLOW/FLOW-LOCAL//1DAY/OBS/");
		}
		assertTrue(_list.saveManager(USER, input), "save input data set");
		// the alternative's input record, and its copy in the simulation's DSS file under the
		// run's F part, as the simulation extracts it before a compute
		writeInflow(inputDss, "OBS");
		writeInflow(_outputDss, "Alt1");
	}

	/**
	 * Writes 21 daily values of 1000 cfs starting at the lookback time, under the given F part;
	 * the record is checked by its write status.
	 */
	private void writeInflow(String file, String fPart) throws Exception
	{
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		// Twenty-one days from 01Jan2020 2400 ends at 21Jan2020 2400, the window's end, so the
		// lookback and every compute day have a value.
		int n = 21;
		int[] times = new int[n];
		double[] values = new double[n];
		HecTime t = new HecTime(_window.getLookbackTime());
		for (int i = 0; i < n; i++)
		{
			times[i] = t.value();
			values[i] = 1000.0;
			t.addMinutes(1440);
		}
		tsc.set(values, times);
		tsc.units = "CFS";
		tsc.type = "PER-AVER";
		tsc.interval = 1440;
		tsc.fullName = "//LAKE INFLOW/FLOW-LOCAL//1DAY/" + fPart + "/";
		tsc.fileName = file;
		// A status of 0 from the DSS manager is taken as a successful write.
		assertEquals(0, _app.getDSSFileManager().write(tsc), "write the inflow");
	}

	/** Puts the node on River at that coordinate (0 at its top, 1 at its bottom). */
	private static RssNode onRiver(RssNode node, double coord)
	{
		// Station falls as the coordinate grows: 20000 * (1 - coord), so 0.75 gives 5000 and 0.975
		// gives 500.
		node.setStreamIndex(0);
		node.setStreamName("River");
		node.setStreamCoord(coord);
		node.setStreamStation(20000 * (1 - coord));
		return node;
	}

	/**
	 * Returns the op set's zone at that index after giving it a date-based variable and a constant
	 * elevation.
	 */
	private static StorageZone zone(OpSet opSet, int index, double elevation)
	{
		StorageZone z = opSet.getZone(index);
		z.setIndependentVariable(new IndependentVariable(IndependentVariable.DATE_TYPE));
		z.setConstantValue(elevation);
		return z;
	}

	/** A new water quality data set of the alternative's workspace, kept in rss/wq. */
	private <T extends JsonManager> T newSet(Class<T> type, String name, String extension)
	{
		T mgr = type.cast(_list.newManager(type.getName()));
		mgr.setName(name);
		mgr.setIdentifier(new Identifier(dir.resolve("rss").resolve("wq").resolve(name + extension).toString()));
		return mgr;
	}

	private void save(JsonManager mgr)
	{
		// A failed save stops the test with the manager's name in the message.
		assertTrue(_list.saveManager(USER, mgr), "save " + mgr.getName());
	}

	/**
	 * The water quality data of the alternative: geometry of the network, one general constituent,
	 * the pool starting at INITIAL, the inflow at INFLOW_CONCENTRATION.
	 *
	 * @param withConstituents false gives a constituent set manager that holds no set
	 */
	private void buildWaterQuality(boolean withConstituents) throws Exception
	{
		// The wq folder must exist before the first data set is saved into it.
		dir.resolve("rss").resolve("wq").toFile().mkdirs();
		Path flowTable = dir.resolve("rss").resolve("wq").resolve("steady.txt");
		// A steady flow table with a header but no data rows and River Count 0; crossSections
		// later renames its river and reach and appends rows.
		Files.writeString(flowTable, String.join("\n",
				"HEC-RAS  Plan: Plan1   River: None   Reach: None",
				"  Plan: Plan1    River: None    Reach: None    Profile: ALL",
				"",
				"River Count= 0",
				"Reach Count= 0",
				"River Station Count= 0",
				"Plan Count= 1",
				"Profile Count= 1",
				"",
				"River           Reach            RS       Profile        Q Left   Q Channel        Q Right   Flow Area L   Flow Area Ch   Flow Area R   Velocity Left Velocity Channel Velocity Right Top Width Left Top Width Channel Top Width Right",
				"                                           (Plan1)     (cfs)       (cfs)          (cfs)        (Sq Ft)        (Sq Ft)       (Sq Ft)          (Ft/s)          (Ft/s)         (Ft/s)       (Ft)            (Ft)             (Ft)",
				"----",
				""));

		// The geometry is imported from the network and saved before its RSS water quality
		// geometry supplies the pool, boundaries and subdomains used below.
		WqGeometry geo = _geo = newSet(WqGeometry.class, "Geo", WqGeometry.FILE_EXT);
		geo.setNetworkId(_sys.getIndex());
		geo.importSystem(_sys, null);
		geo.setSteadyFlowPath(flowTable);
		save(geo);
		RssWQGeometry rssGeo = geo.getRssWqGeometry();

		ConstituentSetManager constituents = newSet(ConstituentSetManager.class, "Tracer", ConstituentSetManager.EXT);
		WQConstituentSet set = new WQConstituentSet("Tracer", "");
		// Constituent id 201 is the one aDssBoundaryConditionIsExtractedAndComputed picks out to
		// switch to a DSS source; temperature has id 1.
		WQConstituent tracer = new WQConstituent(201, "GC1", "General Constituent 1", "mg/l", "General Constituent Simulation Module");
		tracer.setIsAdvected(true);
		set.addConstituent(tracer);
		// water temperature, starting and entering at the same values as the tracer
		WQConstituent temperature = new WQConstituent(1, "Temp", "Water Temperature", "deg C", "Temperature Simulation Module");
		temperature.setIsAdvected(true);
		set.addConstituent(temperature);
		// Without a set the manager is still saved, so the alternative names a constituent set
		// that holds nothing.
		if (withConstituents)
		{
			constituents.setSet(set);
		}
		save(constituents);

		ParameterSetManager parameters = newSet(ParameterSetManager.class, "Params", ParameterSetManager.EXT);
		// The parameter set only gets its geometry here;
		// parameterTableShowsARegionsValueUnderItsColumns adds a value later.
		parameters.setGeometryId(geo.getIndex());
		save(parameters);

		InitialConditionSetManager ics = newSet(InitialConditionSetManager.class, "Start", InitialConditionSetManager.EXT);
		WQInitialConditionSet icSet = new WQInitialConditionSet();
		icSet.setName("Start");
		SubDomain pool = rssGeo.getWQSubdomain(_res);
		// Both constituents get INITIAL in the pool, with 60.0, the guide curve's elevation, and
		// at every boundary in the geometry's extent.
		for (WQConstituent constituent : List.of(tracer, temperature))
		{
			WQInitialCondition ic = new WQInitialCondition(constituent.getId());
			ic.setOverride(INITIAL);
			icSet.addCondition(pool.getRef(), 60.0, ic);
			for (SubDomainBoundary boundary : rssGeo.getBoundariesInExtent())
			{
				icSet.addCondition(boundary.getRef(), ic);
			}
		}
		ics.setSet(icSet);
		ics.setGeometryId(geo.getIndex());
		ics.setConstituentSetId(constituents.getIndex());
		save(ics);

		BoundaryConditionSetManager bcs = newSet(BoundaryConditionSetManager.class, "Inflow", BoundaryConditionSetManager.EXT);
		WQBoundaryConditionSet bcSet = new WQBoundaryConditionSet();
		bcSet.setName("Inflow");
		// Conditions are made for each constituent at each boundary the editor offers; two
		// constituents and one inflow boundary make the expected two.
		List<BoundaryCondition> conditions = BoundaryConditionUtilities.createBoundaryConditions(set.getConstituentList(),
				rssGeo.getBoundariesForBCEd(_sys));
		assertEquals(2, conditions.size(), "one inflow boundary, a condition for each constituent");
		for (BoundaryCondition bc : conditions)
		{
			WQBoundaryCondition wbc = (WQBoundaryCondition) bc;
			// For each condition the constant source gets INFLOW_CONCENTRATION and is selected;
			// other sources stay unselected, and with more than one constant source the last would
			// be the one selected.
			for (Object data : wbc.getDataSources())
			{
				if (data instanceof ConstantData)
				{
					((ConstantData) data).setConstantValue(INFLOW_CONCENTRATION);
					wbc.setSelectedDataSource((ConstantData) data);
				}
			}
		}
		bcSet.setBoundaryConditions(conditions);
		bcs.setSet(bcSet);
		bcs.setGeometryId(geo.getIndex());
		bcs.setConstituentSetId(constituents.getIndex());
		save(bcs);

		DispersionSetManager dispersion = newSet(DispersionSetManager.class, "Dispersion", DispersionSetManager.EXT);
		WQDispersionCoefSettings mixing = new WQDispersionCoefSettings("Dispersion", "");
		// The pool gets reservoir dispersion settings built for the network's unit system; no
		// reach settings are made.
		mixing.setReservoirSettings(pool.getRef(), new WQReservoirDispersionSettings(_sys.getUnitSystem()));
		dispersion.setSet(mixing);
		dispersion.setGeometryId(geo.getIndex());
		save(dispersion);

		// the weather over the pool, needed with water temperature: one met station of constants
		MetData met = (MetData) _list.newManager(MetData.class.getName());
		met.setName("Met");
		met.setIdentifier(new Identifier(dir.resolve("rss").resolve("wq").resolve("Met.met").toString()));
		WQMetStation station = new WQMetStation();
		station.setId(1);
		station.setName("Dam Station");
		station.setActive(true);
		station.setIsMetStation(true);
		station.setGeometry(new GeometryFactory().createPoint(new Coordinate(0, 5)));
		// pressure (atm), air temperature, relative humidity, short wave radiation, cloudiness, wind
		double[] weather = {1.0, 15.0, 50.0, 200.0, 0.5, 2.0};
		List<MetVariable> variables = station.getVariables();
		for (int i = 0; i < variables.size(); i++)
		{
			WQMetVariable variable = (WQMetVariable) variables.get(i);
			for (Data data : variable.getDataSources())
			{
				if (data instanceof ConstantData)
				{
					((ConstantData) data).setConstantValue(weather[i]);
					((ConstantData) data).setUnits(variable.getUnits()[0]);
					variable.setSelectedDataSourceName(data.getName());
				}
			}
		}
		met.getMetStationSet().getStations().add(station);
		assertTrue(_list.saveManager(USER, met), "save met data");
		// the geometry's pool, and reach, take their weather from the station
		for (SubDomain sub : rssGeo.getSubDomainsInExtent())
		{
			rssGeo.getMetAssignmentSet().setMetStationId(met.getMetStationSet().getId(),
					(WQSubDomainRef) sub.getRef(), station.getId());
		}
		// Saved again because the met assignments changed the geometry after its first save.
		save(geo);

		AltWaterQualityOptions options = _alt.getWaterQualityOptions();
		options.setRunWq(true);
		options.setTimestep(6); // six-hour water quality steps
		options.setTimestepIncrement(2);
		// The options name each data set and hold its index, taken from the managers already
		// saved.
		options.setGeometryName(geo.getName());
		options.setGeometryId(geo.getIndex());
		options.setConstituentName(constituents.getName());
		options.setConstituentId(constituents.getIndex());
		options.setParametersName(parameters.getName());
		options.setParametersId(parameters.getIndex());
		options.setIcName(ics.getName());
		options.setIcId(ics.getIndex());
		options.setBcName(bcs.getName());
		options.setBcId(bcs.getIndex());
		options.setDispersionCoefName(dispersion.getName());
		options.setDispersionCoefId(dispersion.getIndex());
		options.setMetDataName(met.getName());
		options.setMetDataId(met.getIndex());
		assertTrue(_list.saveManager(USER, _alt), "save alternative");
	}

	private int compute() throws Exception
	{
		// The alternative is computed in the folder of _outputDss, so the output file is that
		// folder plus its name.
		return compute(_alt, new File(_outputDss).getParent());
	}

	/** Computes the alternative in the folder, as a simulation of that folder computes its copy. */
	private int compute(RssAlt alt, String folder) throws Exception
	{
		// Only the file name of _outputDss goes into the info; with the folder as forecast path
		// the compute writes to that same file. A status of 0 is what the tests treat as success.
		ComputeInfo info = new ComputeInfo();
		info.computeType = 1;
		info.modelRef = new ModelReference(alt.getIndex(), RssAlt.class.getName(), "rss");
		info.altname = alt.getName();
		info.modelAltname = "Alt1----";
		info.modelPosition = 4;
		info.inputPosition = 4;
		info.nameMultiplier = 1;
		info.runTimeWindow = new RunTimeWindow(_window);
		info.forecastpath = folder;
		info.outputDSSFileName = new File(_outputDss).getName();
		info.doCompute = true;
		info.user = USER;
		return _ws.computeAlternative(info);
	}

	/** The output records of the run. */
	private String[] outputPaths() throws IOException
	{
		DSSManager dss = _app.getDSSFileManager();
		// All records of the output file; a null catalog becomes an empty array so callers can
		// loop over it.
		String[] paths = dss.getPathnameList(new DSSIdentifier(_outputDss, "/*/*/*/*/*/*/"), false);
		return paths == null ? new String[0] : paths;
	}

	private TimeSeriesContainer result(String bPart, String cPart) throws Exception
	{
		StringBuilder all = new StringBuilder();
		for (String p : outputPaths())
		{
			// The -1 limit keeps empty parts: "//LAKE INFLOW/FLOW-LOCAL//1DAY/OBS/" splits to "",
			// "", "LAKE INFLOW", "FLOW-LOCAL", ..., so parts[2] is the B part and parts[3] the C
			// part.
			String[] parts = p.split("/", -1);
			if (parts.length > 3 && parts[2].equalsIgnoreCase(bPart) && parts[3].equalsIgnoreCase(cPart))
			{
				DSSIdentifier id = new DSSIdentifier(_outputDss, p);
				// Reads only the compute window, leaving out the lookback; the first matching
				// record that reads is returned.
				id.setTimeWindow(_window.getStartTime(), _window.getEndTime());
				TimeSeriesContainer tsc = _app.getDSSFileManager().readTS(id, false);
				if (tsc != null)
				{
					return tsc;
				}
			}
			// Every scanned path is added to the failure message, matched ones that read as null
			// included, so a missing record shows what the file holds.
			all.append('\n').append(p);
		}
		throw new AssertionError("no output record " + bPart + "/" + cPart + " among:" + all);
	}

	@Test
	void outflowConcentrationFollowsTheInflowBoundaryCondition() throws Exception
	{
		buildNetwork();
		buildWaterQuality(true);
		assertEquals(0, compute(), "compute status");

		// The outflow of the pool is checked at the junction below the dam, whose name is the
		// record's B part.
		TimeSeriesContainer below = result("Below Dam", "CONC-GENERAL CONSTITUENT 1");
		// the first forecast step only sets up the hydraulics and has no concentration
		int first = 0;
		while (first < below.numberValues && !RMAConst.isValidValue(below.values[first]))
		{
			first++;
		}
		// Of the daily values from 02 to 21 Jan, at least 18 must be valid after the leading
		// invalid ones.
		assertTrue(below.numberValues - first >= 18, "a concentration for each day");
		double start = below.values[first];
		double last = below.values[below.numberValues - 1];
		// Strictly between 5 and 20: a value equal to INITIAL would mean no inflow was mixed in on
		// the first valid day.
		assertTrue(start > INITIAL && start < INFLOW_CONCENTRATION, "the pool starts mixing the inflow in: " + start);
		for (int i = first + 1; i < below.numberValues; i++)
		{
			// Each step may not fall by more than 1e-9, so the series rises or holds steady toward
			// the inflow value.
			assertTrue(below.values[i] >= below.values[i - 1] - 1e-9, "rises toward the inflow at step " + i);
		}
		assertEquals(INFLOW_CONCENTRATION, last, 0.1, "reaches the inflow concentration");
	}

	@Test
	void resultsDialogShowsThePoolConcentrationOfTheRun() throws Exception
	{
		buildNetwork();
		buildWaterQuality(true);
		assertEquals(0, compute(), "compute status");

		// beside the run's output, named from the run
		File results = dir.resolve("rss").resolve("Alt1.h5").toFile();
		assertTrue(results.isFile(), "water quality results of the run");
		TimeSeriesResultsDialog dialog = new TimeSeriesResultsDialog(null, "Lake", false);
		try
		{
			dialog.setData(results, "Lake", null);
			Vector<?> series = dialog.getPlotpanel().getPlotObjects();
			// Every series of the pool must be named for the reservoir, start at INITIAL and end
			// within 0.1 of the inflow.
			assertFalse(series.isEmpty(), "a series for each layer of the pool");
			for (Object o : series)
			{
				TimeSeriesDataSet layer = (TimeSeriesDataSet) o;
				assertTrue(layer.getName().startsWith("Lake "), layer.getName());
				double[] values = layer.getYValues(0);
				assertEquals(INITIAL, values[0], 1e-6, "the initial condition comes first");
				assertEquals(INFLOW_CONCENTRATION, values[values.length - 1], 0.1, "then the mixed inflow");
			}
		}
		finally
		{
			// The dialog is disposed even when an assertion fails.
			dialog.dispose();
		}
	}

	@Test
	void computeWithNoConstituentSetFails() throws Exception
	{
		buildNetwork();
		buildWaterQuality(false);
		// Any nonzero status passes; the checks below then require that no concentration record
		// and no h5 file were made.
		assertNotEquals(0, compute(), "a water quality run without constituents fails");
		for (String p : outputPaths())
		{
			assertFalse(p.toUpperCase().contains("/CONC-"), "no concentration record: " + p);
		}
		assertFalse(dir.resolve("rss").resolve("Alt1.h5").toFile().exists(), "no water quality results");
	}

	/**
	 * The cross sections of the reach, brought as a shapefile of lines across River at stations
	 * 4000 to 1000 with the columns of a RAS export, make the geometry's cross-section set; the
	 * RAS steady flow table gives their areas (flow / 2 ft/s) and widths.
	 */
	private void crossSections() throws Exception
	{
		// Four stations 1000 apart; the shapefile below holds one line across River at each, at y
		// = station / 1000, e.g. 2000 at y 2.0.
		int[] stations = {4000, 3000, 2000, 1000};
		File shp = dir.resolve("xs.shp").toFile();
		// A 100-byte header then one 88-byte record per station; the third station's record begins
		// at 100 + 88 * 2 = 276.
		ByteBuffer b = ByteBuffer.allocate(100 + 88 * stations.length);
		b.order(ByteOrder.BIG_ENDIAN).putInt(0, 9994).putInt(24, b.capacity() / 2);
		b.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, 3);
		StringBuilder rows = new StringBuilder();
		StringBuilder table = new StringBuilder();
		for (int i = 0; i < stations.length; i++)
		{
			int p = 100 + 88 * i;
			double y = stations[i] / 1000.0;
			// Byte order switches between fields as the code sets it; each record line runs from x
			// -1 to x 1 at the station's y.
			b.order(ByteOrder.BIG_ENDIAN).putInt(p, i + 1).putInt(p + 4, 40);
			b.order(ByteOrder.LITTLE_ENDIAN).putInt(p + 8, 3).putDouble(p + 12, -1).putDouble(p + 20, y).putDouble(p + 28, 1)
					.putDouble(p + 36, y).putInt(p + 44, 1).putInt(p + 48, 2).putInt(p + 52, 0).putDouble(p + 56, -1)
					.putDouble(p + 64, y).putDouble(p + 72, 1).putDouble(p + 80, y);
			// Each row is 41 characters, a leading space then four 10-wide fields, the record
			// length written at byte 10 below; the length column is 1000.0 for each station but
			// the last, which gets 0.0.
			rows.append(String.format(" %-10s%-10s%-10s%10.1f", "River", "Lower", stations[i], i + 1 < stations.length ? 1000.0 : 0.0));
			// Three profiles per station; flow area is q / 2 at a channel velocity of 2.0 and a
			// top width of 100, so q 2000 gives an area of 1000.
			for (double q : new double[] {500, 2000, 5000})
			{
				table.append(String.format("%21s%14s%14s%11.2f%12.2f%15.2f%15.2f%15.2f%14.2f%16.2f%16.2f%15.2f%11.2f%16.2f%17.2f%n",
						"Lower", stations[i], "PF " + q, 0.0, q, 0.0, 0.0, q / 2, 0.0, 0.0, 2.0, 0.0, 0.0, 100.0, 0.0));
			}
		}
		Files.write(shp.toPath(), b.array());
		String[] columns = {"River", "Reach", "River Stat", "Length Cha"};
		ByteBuffer dbf = ByteBuffer.allocate(161 + rows.length()).order(ByteOrder.LITTLE_ENDIAN);
		// The header is 32 bytes plus 32 per column, 32 + 4 * 32 = 160, with the 0x0d at byte 160,
		// giving the 161 written at byte 8; rows follow at byte 161.
		dbf.put(0, (byte) 3).putInt(4, stations.length).putShort(8, (short) 161).putShort(10, (short) 41).put(160, (byte) 0x0d);
		for (int k = 0; k < columns.length; k++)
		{
			dbf.put(32 + 32 * k, columns[k].getBytes(StandardCharsets.ISO_8859_1)).put(43 + 32 * k, (byte) (k == 3 ? 'N' : 'C'))
					.put(48 + 32 * k, (byte) 10);
		}
		dbf.put(161, rows.toString().getBytes(StandardCharsets.ISO_8859_1));
		Files.write(dir.resolve("xs.dbf"), dbf.array());
		Path flowTable = _geo.getSteadyFlowPath();
		// The flow table's header is renamed to River and Lower and its river count set to 1, then
		// the twelve rows, four stations times three profiles, are appended.
		Files.writeString(flowTable, Files.readString(flowTable).replace("River: None    Reach: None", "River: River    Reach: Lower")
				.replace("River Count= 0", "River Count= 1") + table);

		// The set reads the shapefile and finds river, reach and station by these column names,
		// which must match the names written into the .dbf.
		CrossSectionManager xs = (CrossSectionManager) _list.newManager(CrossSectionManager.class.getName());
		xs.setName("xs");
		xs.setIdentifier(new Identifier(dir.resolve("rss").resolve("wq").resolve("xs" + CrossSectionManager.FILE_EXT).toString()));
		xs.setRasFile(shp.getPath());
		xs.setRiverColumn(columns[0]);
		xs.setReachColumn(columns[1]);
		xs.setStationColumn(columns[2]);
		assertTrue(_list.saveManager(USER, xs), "save the cross-section set");
		// The geometry takes the set by index; getCrossSectionManager then gives it back as the
		// geometry sees it.
		_geo.setCrossSectionManagerId(xs.getIndex());
		// the cross sections at the reach's ends, and the RAS points between them, as the geometry editor sets them on save
		xs = _geo.getCrossSectionManager();
		ConnectionMap connections = new ConnectionMap(xs.getRiverColumn(), xs.getReachColumn(), xs.getStationColumn());
		connections.initialize(ConnectionMap.getAiShapeMap(new File(xs.getRasFile())));
		WQGeoSubDomain lower = _geo.getRssWqGeometry().getWQReach(_reach.getIndex());
		// The reach's ends are the first and last stations written to the shapefile, 4000 and
		// 1000.
		_geo.getRssWqGeometry().getConnectionSet().setUpstream(lower.getRef(), new Connection("River", "Lower", "4000"));
		_geo.getRssWqGeometry().getConnectionSet().setDownstream(lower.getRef(), new Connection("River", "Lower", "1000"));
		connections.updateXRAS(_geo);
		// cells between the RAS points, as the editor makes them for cells of the RAS cross sections
		ConnectionMap.updateCellDetails(lower, ConnectionMap.getReachElemLength(_reach, _sys), ConnectionMap.getWorldLine(_reach),
				ConnectionMap.findXFace(lower.getXRAS()));
		save(_geo);
	}

	/**
	 * Below the dam the outflow runs down the reach: the junction at its mouth follows the
	 * outflow's concentration up toward the inflow's, later than the junction below the dam.
	 */
	@Test
	void aReachCarriesTheOutflowToItsMouth() throws Exception
	{
		// Must be set before buildNetwork, which makes the reach and Mouth only when it is true.
		_withReach = true;
		buildNetwork();
		buildWaterQuality(true);
		crossSections();
		assertEquals(0, compute(), "compute status");

		TimeSeriesContainer below = result("Below Dam", "CONC-GENERAL CONSTITUENT 1");
		TimeSeriesContainer mouth = result("Mouth", "CONC-GENERAL CONSTITUENT 1");
		// Both records must have the same number of steps, since they are compared index by index
		// below.
		assertEquals(below.numberValues, mouth.numberValues);
		int first = 0;
		// The first valid value at the mouth is found; the checks below start there.
		while (!RMAConst.isValidValue(mouth.values[first]))
		{
			first++;
		}
		for (int i = first; i < mouth.numberValues; i++)
		{
			// At each step from there, the mouth must be strictly below the dam's outflow and,
			// after the first, strictly above its own last value.
			assertTrue(mouth.values[i] < below.values[i], "the mouth lags the dam's outflow at step " + i);
			assertTrue(i == first || mouth.values[i] > mouth.values[i - 1], "rises toward the inflow at step " + i);
		}
		assertEquals(INFLOW_CONCENTRATION, mouth.values[mouth.numberValues - 1], 0.1, "reaches the inflow concentration");
	}

	/**
	 * Each new simulation of the alternative computes with water quality from its own copies of
	 * the data sets, though they are named after the run, the same in every simulation, and the
	 * watershed lists the copies of all.
	 */
	@Test
	void aNewSimulationComputesWithItsOwnCopies() throws Exception
	{
		buildNetwork();
		buildWaterQuality(true);
		// the program's list of the rss workspace, whose model names the simulation's list of the copies
		_list.setModel("rss");
		SimulationPeriod sim = null;
		RssAlt copy = null;
		// Two simulations each get a copy of the alternative under the same padded run name; only
		// the second copy and its simulation are kept for the compute.
		for (String name : List.of("Sim1", "Sim2"))
		{
			sim = (SimulationPeriod) _watershed.getManagerProxyList("").newManager(SimulationPeriod.class.getName());
			sim.setName(name);
			sim.setIdentifier(new Identifier(dir.resolve("rss").resolve(name).resolve(name + ".simperiod").toString()));
			copy = (RssAlt) _alt.saveManagerAs(sim.getSimulationPath() + "/rss", "Alt1-------", sim);
		}
		// The compute reads its inflow from the simulation's own output file, so the inflow is
		// written there under the run's F part.
		_outputDss = sim.getOutputDSSFilePath();
		writeInflow(_outputDss, "Alt1");
		// The copy is computed in the second simulation's folder.
		assertEquals(0, compute(copy, sim.getSimulationPath()), "compute status of the second simulation");
		TimeSeriesContainer below = result("Below Dam", "CONC-GENERAL CONSTITUENT 1");
		assertEquals(INFLOW_CONCENTRATION, below.values[below.numberValues - 1], 0.1, "its outflow reaches the inflow concentration");
	}

	/**
	 * A new simulation's copy of the geometry's cross-section set has the whole shapefile in its
	 * ras-exports folder, the columns (.dbf) beside the lines, so its geometry editor lists the
	 * cross sections by river, reach and station.
	 */
	@Test
	void aNewSimulationsCrossSectionsKeepTheirColumns() throws Exception
	{
		_withReach = true;
		buildNetwork();
		buildWaterQuality(true);
		crossSections();
		_list.setModel("rss");
		SimulationPeriod sim = (SimulationPeriod) _watershed.getManagerProxyList("").newManager(SimulationPeriod.class.getName());
		sim.setName("Sim1");
		sim.setIdentifier(new Identifier(dir.resolve("rss").resolve("Sim1").resolve("Sim1.simperiod").toString()));
		// The alternative is copied into a new simulation, and the copy's geometry leads to its
		// cross-section set.
		RssAlt copy = (RssAlt) _alt.saveManagerAs(sim.getSimulationPath() + "/rss", "Alt1-------", sim);
		String shp = copy.getWaterQualityOptions().getGeometryManager(copy).getCrossSectionManager().getRasFile();
		assertTrue(shp.contains("ras-exports"), shp);
		// The .dbf is found by swapping the extension; resolving against the temporary folder
		// returns an absolute path unchanged and places a relative one under that folder.
		Path columns = dir.resolve(shp.replaceAll("[.]shp$", ".dbf"));
		assertTrue(columns.toFile().isFile(), "the columns copied beside " + shp);
	}

	/**
	 * A simulation of the watershed holding the run of the alternative, computed by WQTestApp
	 * from its script, as it reads the simulation from its file.
	 */
	private void computeSimulationWithTestApp() throws Exception
	{
		Path rss = dir.resolve("rss");
		// the run of the alternative as a simulation holds it, named from the alternative padded
		// to the model name length; rss is the first model of the run
		ModelAlt modelAlt = (ModelAlt) _list.newManager(ModelAlt.class.getName());
		modelAlt.setName("Alt1");
		modelAlt.setIdentifier(new Identifier(rss.resolve("Alt1.malt").toString()));
		// The model alternative points to the rss alternative by its index, class and model name.
		modelAlt.setModelRef(new ModelReference(_alt.getIndex(), RssAlt.class.getName(), "rss"));
		assertTrue(_list.saveManager(USER, modelAlt), "save model alternative");
		RssSimRun run = (RssSimRun) _list.newManager(RssSimRun.class.getName());
		// The run holds one item naming the rss model alternative by its index.
		run.setAltList(new Vector<>(List.of(new AltItem("rss", "Alt1", 1, modelAlt.getIndex()))));
		run.setName("Alt1-------");
		run.setUserName("Alt1");
		run.setIdentifier(new Identifier(rss.resolve("Alt1------.simrun").toString()));
		assertTrue(_list.saveManager(USER, run), "save run");

		SimulationPeriod sim = (SimulationPeriod) _list.newManager(SimulationPeriod.class.getName());
		sim.setName("Sim1");
		sim.setIdentifier(new Identifier(rss.resolve("Sim1").resolve("Sim1.simperiod").toString()));
		sim.setRunTimeWindow(new RunTimeWindow(_window));
		sim.setTimestep(1, 3);
		sim.setAlternatives(new String[] {"Alt1"});
		// The simulation's rss list gets a proxy for the run and the model alternative, each with
		// its index, so reading the simulation finds both.
		for (Manager m : List.of(run, modelAlt))
		{
			ManagerProxy mp = new ManagerProxy(m.getClass().getName(), m.getIdentifier());
			mp.setIndex(m.getIndex());
			sim.getManagerProxyList("rss").add(mp);
		}
		assertTrue(_list.saveManager(USER, sim), "save simulation");
		// Later reads of results use the simulation's output file.
		_outputDss = sim.getOutputDSSFilePath();
		// the copy of the input the simulation reads
		writeInflow(_outputDss, "OBS");

		Path script = dir.resolve("TestSimulations.xml");
		// The script gives the watershed, the simulation file and the alternative on three
		// key=value lines.
		Files.writeString(script, String.join("\n", "Watershed=" + dir.resolve("Test.wksp"),
				"Simulation=" + sim.getIdentifier().getPath(), "Alternative=Alt1", ""));
		WQTestApp.main(new String[] {script.toString()});
	}

	@Test
	void testAppComputesTheSimulationsOfItsScript() throws Exception
	{
		buildNetwork();
		buildWaterQuality(true);
		computeSimulationWithTestApp();

		TimeSeriesContainer below = result("Below Dam", "CONC-GENERAL CONSTITUENT 1");
		assertEquals(INFLOW_CONCENTRATION, below.values[below.numberValues - 1], 0.1, "the outflow reaches the inflow concentration");
		// The results file is named after the run, Alt1-------, inside the simulation's rss
		// folder.
		assertTrue(dir.resolve("rss").resolve("Sim1").resolve("rss").resolve("Alt1-------.h5").toFile().isFile(), "water quality results beside the run");
	}

	/**
	 * The views the simulation mode opens on a computed run: the results dialog of the junction
	 * below the dam plots its flow and the outflow's constituents, its water temperature among them, the contour view
	 * plots the pool's water temperature at a level as it warms from the initial condition to the
	 * inflow's, and the cold-water-pool dialog the storage at or below the threshold temperature,
	 * the whole pool once the threshold is the warmest temperature.
	 */
	@Test
	void resultViewsShowTheComputedRun() throws Exception
	{
		buildNetwork();
		buildWaterQuality(true);
		assertEquals(0, compute(), "compute status");
		// The run the compute wrote is read back from Alt1.rssrun to feed the views.
		RssRun run = (RssRun) _list.newManager(RssRun.class.getName());
		assertTrue(run.readFile(new Identifier(dir.resolve("rss").resolve("Alt1.rssrun").toString())), "read the run");

		hec.rss.wq.client.results.DssTimeSeriesResultsDialog atOutlet = new hec.rss.wq.client.results.DssTimeSeriesResultsDialog(null, "Plot WQ Time Series", false);
		// The junction below the dam is the element downstream of the reservoir's downstream node.
		atOutlet.setData(new Vector<>(List.of(run)), (JunctionElement) _res.getDownstreamNode().getDownstreamElement());
		TimeSeriesContainer outletTemperature = atOutlet.getPlottedData().stream().filter(t -> t.fullName.toUpperCase().contains("/TEMP-"))
				.findFirst().orElseThrow(() -> new AssertionError("the outflow's water temperature in the results dialog"));
		// The temperature boundary and start values equal the tracer's, so the outflow's
		// temperature is checked against the same 20.
		assertEquals(INFLOW_CONCENTRATION, outletTemperature.values[outletTemperature.numberValues - 1], 0.1,
				"the outflow's temperature reaches the inflow's");
		assertTrue(atOutlet.getPlottedData().stream().anyMatch(t -> t.fullName.toUpperCase().contains("/CONC-GENERAL CONSTITUENT 1/")),
				"the results dialog lists each constituent of the run, not only the temperature");
		java.awt.Window contour = RSimPopupMenuHandler.displayWaterQualityColorContour(_res, run, "Sim1", "Alt1");
		java.awt.Window pool = RSimPopupMenuHandler.displayColdWaterPool(run, _res);
		try
		{
			assertNotNull(contour, "the contour view opens");
			// The level series is picked as the first plotted series longer than one value whose
			// first value equals INITIAL exactly.
			double[] atLevel = plotted(contour).stream().filter(v -> v.length > 1 && v[0] == INITIAL).findFirst()
					.orElseThrow(() -> new AssertionError("a temperature series starting at the initial condition"));
			assertEquals(INFLOW_CONCENTRATION, atLevel[atLevel.length - 1], 0.1, "the pool warms to the inflow temperature");

			javax.swing.JSlider threshold = find(pool, javax.swing.JSlider.class);
			// Setting the slider on the event thread and waiting lets its listeners update the
			// plot before it is read.
			java.awt.EventQueue.invokeAndWait(() -> threshold.setValue(threshold.getMaximum()));
			double[] coldPool = plotted(pool).get(0);
			// With the threshold at its maximum, the last cold-pool value must equal the storage
			// at elevation 60 within 1.0.
			assertEquals(_res.getStorageFunction().elevationToStorage(60.0), coldPool[coldPool.length - 1], 1.0,
					"the whole pool is at or below the warmest temperature");
		}
		finally
		{
			// Both windows are disposed even if an assertion fails.
			contour.dispose();
			pool.dispose();
		}
	}

	/**
	 * Searches the component tree depth first in component order and returns the first component
	 * of the class, or null when none matches.
	 */
	private static <C> C find(java.awt.Component c, Class<C> cls)
	{
		if (cls.isInstance(c))
		{
			return cls.cast(c);
		}
		if (c instanceof java.awt.Container)
		{
			for (java.awt.Component child : ((java.awt.Container) c).getComponents())
			{
				C found = find(child, cls);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/** The values of the data sets plotted in the window's plots. */
	private static List<double[]> plotted(java.awt.Component c)
	{
		List<double[]> values = new java.util.ArrayList<>();
		if (c instanceof hec.gfx2d.G2dPanel)
		{
			for (Object o : ((hec.gfx2d.G2dPanel) c).getPlotObjects())
			{
				if (o instanceof hec.gfx2d.G2dObject)
				{
					values.add(((hec.gfx2d.G2dObject) o).getYValues(0));
				}
			}
		}
		if (c instanceof java.awt.Container)
		{
			for (java.awt.Component child : ((java.awt.Container) c).getComponents())
			{
				values.addAll(plotted(child));
			}
		}
		return values;
	}

	@Test
	void anExcelRangeGivesTheValuesOfItsTimedRows() throws Exception
	{
		Path file = dir.resolve("inflow.xlsx");
		try (Workbook book = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file))
		{
			Sheet sheet = book.createSheet("Temp");
			Row timed = sheet.createRow(0);
			timed.createCell(0).setCellValue("01Jan2000 0100");
			// Column index 52 counted from 0 is BA: A to Z are 0 to 25 and AA to AZ 26 to 51.
			timed.createCell(52).setCellValue(12.0); // column BA
			sheet.createRow(1).createCell(52).setCellValue(13.0); // no time
			book.write(out);
		}
		ExcelData data = new ExcelData();
		data.setExcelFilePath(file.toString());
		data.setWorksheetName("Temp");
		data.setTimeColumn("A");
		data.setValueColumn("BA");
		// Top row 1 and bottom row 2 span both rows written above (sheet indices 0 and 1), so only
		// the missing time can exclude the second.
		data.setTopRow(1);
		data.setBottomRow(2);
		TimeSeriesContainer tsc = new ExcelDataSource(data).getTimeSeries().get(0);
		assertEquals(1, tsc.numberValues, "a row without a time gives no value");
		assertEquals(12.0, tsc.values[0], "the value comes from column BA");
	}

	/** Results written every second water quality step fill the results file's rows in turn. */
	@Test
	void resultsWrittenEverySecondStepEndAtTheMixedInflow() throws Exception
	{
		buildNetwork();
		buildWaterQuality(true);
		// Results are to be written every second step; the alternative is saved again so the
		// compute sees the change.
		_alt.getWaterQualityOptions().setNumberOutputTimeSteps(2);
		assertTrue(_list.saveManager(USER, _alt), "save alternative");
		assertEquals(0, compute(), "compute status");
		TimeSeriesResultsDialog dialog = new TimeSeriesResultsDialog(null, "Lake", false);
		try
		{
			dialog.setData(dir.resolve("rss").resolve("Alt1.h5").toFile(), "Lake", null);
			for (Object o : dialog.getPlotpanel().getPlotObjects())
			{
				// Every series of the pool must still end within 0.1 of the inflow concentration.
				double[] values = ((TimeSeriesDataSet) o).getYValues(0);
				assertEquals(INFLOW_CONCENTRATION, values[values.length - 1], 0.1, "the last row holds the mixed inflow");
			}
		}
		finally
		{
			dialog.dispose();
		}
	}

	/** The contour view's tooltip gives the pool's temperature under the pointer. */
	@Test
	void contourTooltipShowsTheValueUnderThePointer() throws Exception
	{
		buildNetwork();
		buildWaterQuality(true);
		assertEquals(0, compute(), "compute status");
		RssRun run = (RssRun) _list.newManager(RssRun.class.getName());
		assertTrue(run.readFile(new Identifier(dir.resolve("rss").resolve("Alt1.rssrun").toString())), "read the run");
		java.awt.Window contour = RSimPopupMenuHandler.displayWaterQualityColorContour(_res, run, "Sim1", "Alt1");
		try
		{
			java.util.concurrent.atomic.AtomicReference<String> tip = new java.util.concurrent.atomic.AtomicReference<>();
			java.awt.EventQueue.invokeAndWait(() -> {
				// The window is painted into an offscreen image on the event thread before the
				// tooltip is requested.
				contour.paint(new java.awt.image.BufferedImage(contour.getWidth(), contour.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
				// the plots' viewports, the contour's the one with a tooltip
				java.util.Deque<java.awt.Component> todo = new java.util.ArrayDeque<>(List.of(contour));
				while (!todo.isEmpty() && tip.get() == null)
				{
					java.awt.Component c = todo.pop();
					if (c instanceof hec.gfx2d.Viewport)
					{
						// The mouse event is placed at the centre of the viewport.
						tip.set(((hec.gfx2d.Viewport) c).getToolTipText(new java.awt.event.MouseEvent(c, 0, 0, 0, c.getWidth() / 2, c.getHeight() / 2, 0, false)));
					}
					if (c instanceof java.awt.Container)
					{
						todo.addAll(List.of(((java.awt.Container) c).getComponents()));
					}
				}
			});
			assertTrue(tip.get() != null && tip.get().contains("deg C"), "the temperature under the pointer: " + tip.get());
		}
		finally
		{
			contour.dispose();
		}
	}

	/**
	 * The parameter table shows a region's stored value under that region's columns, though a
	 * region before it, without elements, has no columns.
	 */
	@Test
	void parameterTableShowsARegionsValueUnderItsColumns() throws Exception
	{
		buildNetwork();
		buildWaterQuality(true);
		// A region Empty is made with no elements, then Pool, which gets the reservoir's
		// subdomain.
		hec.wqengineimpl.region.WQRegionSet regions = _geo.getRssWqGeometry().getRegionSet();
		regions.createRegion("Empty", "");
		hec.wqengineimpl.region.WQRegion pool = regions.createRegion("Pool", "");
		regions.move(_geo.getRssWqGeometry().getWQSubdomain(_res).getRef(), pool);
		save(_geo);
		ParameterSetManager params = _alt.getWaterQualityOptions().getParameterSetManager(_alt);
		ConstituentSetManager consts = _alt.getWaterQualityOptions().getConstituentSetManager(_alt);
		// The first row's parameter is read from one table model; the value is stored and a new
		// model is built to show it.
		hec.wqengineimpl.parameter.WQParameter decay = (hec.wqengineimpl.parameter.WQParameter) new hec.rss.wq.client.wqParameters.ParameterSetTableModel(
				new rma.swing.RmaJTable(), params, consts).getParameterForRow(0);
		hec.wqengineimpl.parameter.WQParameterSetting setting = new hec.wqengineimpl.parameter.WQParameterSetting(decay.getId());
		setting.setParameterValue(new hec.wqengineimpl.parameter.WQParameterSettingDoubleValue(7.5));
		((hec.wqengineimpl.parameter.WQParameterSet) params.getSet(consts.getIndex())).setParameterSettings(regions.buildRef(pool), List.of(setting));
		hec.rss.wq.client.wqParameters.ParameterSetTableModel table = new hec.rss.wq.client.wqParameters.ParameterSetTableModel(new rma.swing.RmaJTable(), params, consts);
		// base, default region and Pool columns; Empty, without elements, gets none
		assertEquals(12, table.getColumnCount());
		assertEquals(7.5, table.getValueAt(0, 10), "Pool's value column");
	}

	/**
	 * A station's clear-sky radiation from its latitude and longitude: at 40 N on a June noon the
	 * air lets through about 1000 to 1100 of the 1268 W/m2 that reach its top.
	 */
	@Test
	void latLongRadiationIsThinnedByTheAir() throws Exception
	{
		hec.wqenginecore.dataSource.latlong.LatLongData station = new hec.wqenginecore.dataSource.latlong.LatLongData();
		station.setLatitude(40);
		station.setLongitude(0);
		station.setNearestMeridian(0);
		// The window runs one whole day, 21 Jun 0000 to 22 Jun 0000, with no lookback.
		RunTimeWindow day = new RunTimeWindow(new HecTime("21Jun2020", "0000"), new HecTime("22Jun2020", "0000"), null);
		double[] values = SolarRadiationUtils.computeForRunWindow(day, null, "W/m2", station, null, null).values;
		// The maximum over the day must be within 60 of 1050, between 990 and 1110.
		assertEquals(1050, java.util.Arrays.stream(values).max().getAsDouble(), 60, "clear-sky noon radiation");
	}

	/** An observed data set refreshed from another keeps its stations switched off. */
	@Test
	void aRefreshedObservedDatasetKeepsInactiveStations()
	{
		ObsDatasetManager source = new ObsDatasetManager();
		hec.wqengineimpl.observed.WQObsStation gage = new hec.wqengineimpl.observed.WQObsStation(1, "Gage", List.of());
		gage.setActive(false);
		source.getObsStationSet().addStation(gage);
		ObsDatasetManager refreshed = new ObsDatasetManager();
		// The inactive gauge from the source must come over with its active flag still false.
		refreshed.refreshData(source);
		assertFalse(refreshed.getObsStationSet().getStations().get(0).isActive());
	}

	/**
	 * The tracer's inflow concentration read from a DSS record: a new simulation's extract copies
	 * the record into the simulation's file, and the compute mixes it into the pool.
	 */
	@Test
	void aDssBoundaryConditionIsExtractedAndComputed() throws Exception
	{
		buildNetwork();
		buildWaterQuality(true);
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		HecTime t = new HecTime(_window.getLookbackTime());
		// Twenty-one daily times from the lookback, each value 30.0 mg/l, distinct from
		// INFLOW_CONCENTRATION.
		int[] times = new int[21];
		for (int i = 0; i < times.length; i++, t.addMinutes(1440))
		{
			times[i] = t.value();
		}
		tsc.set(new double[21], times);
		java.util.Arrays.fill(tsc.values, 30.0);
		tsc.units = "mg/l";
		tsc.type = "INST-VAL";
		tsc.interval = 1440;
		// the run's F part, as the compute reads the simulation's copy
		tsc.fullName = "//INFLOW/CONC//1DAY/Alt1/";
		// The record is written to conc.dss in the rss folder, which the extract reads from.
		tsc.fileName = dir.resolve("rss").resolve("conc.dss").toString();
		assertEquals(0, _app.getDSSFileManager().write(tsc), "write the concentration");
		BoundaryConditionSetManager bcs = _alt.getWaterQualityOptions().getBcManager(_alt);
		for (BoundaryCondition bc : bcs.getSet().getBoundaryConditions())
		{
			for (Object data : ((WQBoundaryCondition) bc).getDataSources())
			{
				// Only the tracer's condition, id 201, is switched to the DSS record; water
				// temperature keeps its constant 20.
				if (bc.getConstituentId() == 201 && data instanceof DssData)
				{
					((DssData) data).setDssFilePath(tsc.fileName);
					((DssData) data).setDssPath(tsc.fullName);
					bc.setSelectedDataSource((DssData) data);
				}
			}
		}
		save(bcs);

		hec.rss.model.SimulationExtractModel extract = new hec.rss.model.SimulationExtractModel(_watershed);
		// The extract copies the alternative's water quality input records into the output file
		// under the run's F part.
		extract.copyTsDataSet(_window, _outputDss, _alt.getInputWQTSDataSet(), _app.getDSSFileManager(), _app.getDSSFileManager(), "Water Quality Input");
		assertFalse(extract.hasError(), "extract errors: " + extract.getErrors());
		// result() reads from _outputDss, so this checks that the copy landed in the simulation's
		// file.
		assertEquals(30.0, result("INFLOW", "CONC").values[0], 1e-9, "the record copied into the simulation's file");
		assertEquals(0, compute(), "compute status");
		TimeSeriesContainer below = result("Below Dam", "CONC-GENERAL CONSTITUENT 1");
		// The outflow must end within 0.1 of the 30.0 read from DSS.
		assertEquals(30.0, below.values[below.numberValues - 1], 0.1, "the outflow reaches the DSS inflow concentration");
	}

	@Test
	void aSetThatFailsToWriteStaysModified()
	{
		// a full disk
		ConstituentSetManager mgr = new ConstituentSetManager(new WQConstituentSet("Tracer", ""));
		// On systems that provide /dev/full, writes to it fail, so writeFile returns false.
		mgr.setIdentifier(new Identifier("/dev/full"));
		mgr.setModified(true);
		assertFalse(mgr.writeFile(mgr.getIdentifier()));
		// A write that fails must leave the manager marked as modified.
		assertTrue(mgr.isModified(), "the changes are still to be saved");
	}
}
