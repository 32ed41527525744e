package hec.rss.plugins.w2.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.LoginInfo;
import hec.clientapp.model.ComputeInfo;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ModelAlt;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.TSRecordImplFactory;
import hec.clientapp.server.HecRmiWorkspaceImpl;
import hec.clientapp.server.RmiAppImpl;
import hec.clientapp.server.RmiWorkspaceImpl;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.Identifier;
import hec.io.TimeSeriesContainer;
import hec.lang.ClientAppCheck;
import hec.lang.ModelReference;
import hec.map.WorldPt;
import hec.model.AltItem;
import hec.model.RunTimeWindow;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSimRun;
import hec.rss.model.RssSystem;
import hec.rss.model.RssTSRecordImpl;
import hec.rss.plugins.w2.io.TsrFile;
import hec.rss.plugins.w2.model.W2Alt;
import hec.rss.plugins.w2.model.W2BcConnection;
import hec.rss.plugins.w2.model.W2DssConnection;
import hec.rss.plugins.w2.model.W2Model;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Computes a W2 alternative the way a simulation does: the watershed's w2 workspace (installed by
 * the plug-in's server start-up) runs the alternative's model in its folder with the programs of
 * its W2 program folder, and the model's output is read back with the plug-in's reader. The
 * programs are the stand-ins in w2host, started by launchers named as the programs.
 */
class W2ComputeTest
{
	@TempDir
	Path dir;

	/** an executable script that runs that class with the script's argument, the model's folder */
	private static void launcher(Path file, Class<?> program) throws Exception
	{
		String classes = new File(program.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Files.writeString(file, "#!/bin/sh\nexec '" + System.getProperty("java.home") + "/bin/java' -cp '" + classes + "' "
				+ program.getName() + " \"$1\"\n");
		assertTrue(file.toFile().setExecutable(true));
	}

	private final ClientApp previous = ClientApp.app();
	private final boolean hadClientApp = ClientAppCheck.haveClientApp();
	private RmiAppImpl app;
	private HecRmiWorkspaceImpl watershed;
	private W2RmiWorkspaceImpl ws;
	private W2Alt alt;
	private W2Model model;
	private SimulationPeriod sim;
	/** the model's folder in the simulation, after computeInSimulation */
	private Path lake;

	/**
	 * The watershed with its W2 program folder (the stand-ins of control_file_read_write.exe, w2.exe,
	 * dssin.exe and dssout.exe) and a W2 alternative whose model "Lake" has a control file with a
	 * time window, a MISCELL card and, under QIN FILE, an inflow file of five data lines.
	 */
	private void watershedWithW2Model() throws Exception
	{
		ClientApp.setApp(new ClientApp(new LoginInfo())
		{
			@Override
			public String getAppType()
			{
				return "rss";
			}
		});
		app = new RmiAppImpl(0);
		Identifier wid = new Identifier(dir.resolve("Test.wksp").toString());
		wid.setName("Test");
		watershed = (HecRmiWorkspaceImpl) app.newWorkspace("tester", wid, null, null);
		ws = (W2RmiWorkspaceImpl) watershed.getChildWorkspace("w2");

		// the W2 program folder, the setting the compute takes its programs from
		Path programs = Files.createDirectories(dir.resolve("programs"));
		launcher(programs.resolve("control_file_read_write.exe"), w2host.W2ControlFileStandIn.class);
		launcher(programs.resolve("dssin.exe"), w2host.W2DssInStandIn.class);
		launcher(programs.resolve("dssout.exe"), w2host.W2DssOutStandIn.class);
		ws.setExeFolder(programs.toString());

		// the model's folder: its control file, inflow file and program
		Path lake = Files.createDirectories(dir.resolve("w2/Lake"));
		Files.writeString(lake.resolve("w2_con.npt"), String.join("\n", "Lake control file",
				"TIME CON  TMSTRT   TMEND    YEAR", "          1.000   2.000    2019", "",
				"MISCELL     NDAY SELECTC HABTATC ENVIRPC AERATEC INITUWL",
				"             100     OFF     OFF     OFF     OFF     OFF", "", "QIN FILE..........QINFN",
				"          qin_br1 qin_br1.npt", ""));
		Files.writeString(lake.resolve("qin_br1.npt"), String.join("\n", "$Branch 1 flow", "", "JDAY       Q",
				"   1.000   0.000", "   2.000   0.000", "   3.000   0.000", "   4.000   0.000", "   5.000   0.000", ""));
		launcher(lake.resolve("w2.exe"), w2host.W2HostStandIn.class);

		ManagerProxyList list = ws.getManagerProxyList("w2");
		list.setModel("w2"); // as the client's workspace takes the list
		alt = (W2Alt) list.newManager(W2Alt.class.getName());
		alt.setName("Lake W2");
		alt.setIdentifier(new Identifier(dir.resolve("w2/LakeW2.w2alt").toString()));
		model = new W2Model(alt);
		model.setName("Lake");
		model.setControlFilename("w2/Lake/w2_con.npt");
		model.setW2Exe("w2.exe");
		alt.setW2Models(List.of(model));
	}

	/**
	 * The simulation computes its copy of the alternative (which takes a copy of the model) over 31
	 * Jan 2020 24:00 to 10 Feb 2020 24:00, as the run "Run1-------" with the given path; its status.
	 */
	private int computeInSimulation(String simRunPath) throws Exception
	{
		assertTrue(ws.getManagerProxyList("w2").saveManager("tester", alt));
		ManagerProxyList rss = ((RmiWorkspaceImpl) watershed.getChildWorkspace("rss")).getManagerProxyList("rss");
		sim = (SimulationPeriod) rss.newManager(SimulationPeriod.class.getName());
		sim.setName("Sim1");
		sim.setIdentifier(new Identifier(dir.resolve("rss/Sim1/Sim1.simperiod").toString()));
		assertTrue(rss.saveManager("tester", sim));
		W2Alt copy = (W2Alt) alt.saveManagerAs(dir.resolve("rss/Sim1/w2").toString(), "Sim1", sim);
		lake = dir.resolve("rss/Sim1/w2/Sim1-Lake");
		assertTrue(Files.exists(lake.resolve("w2.exe")), "the model's copy in the simulation");

		ComputeInfo info = new ComputeInfo();
		info.modelRef = new ModelReference(copy.getIndex(), W2Alt.class.getName(), "w2");
		info.altname = copy.getName();
		info.modelAltname = "Run1-------Lake W2----";
		info.modelPosition = 2;
		info.nameMultiplier = 11;
		info.runTimeWindow = new RunTimeWindow(new HecTime("31Jan2020", "2400"), new HecTime("10Feb2020", "2400"),
				new HecTime("30Jan2020", "2400"));
		info.runTimeWindow.setTimeStep(1, 3);
		info.forecastpath = sim.getSimulationPath();
		info.outputDSSFileName = "simulation.dss";
		info.simRunPath = simRunPath;
		return ws.computeAlternative(info);
	}

	@Test
	void computeRunsTheModelOverTheWindowAndItsOutputIsRead() throws Exception
	{
		watershedWithW2Model();
		assertEquals(0, computeInSimulation(null));

		// the window goes to the model as W2 days of 2020: 1 Feb 00:00 is day 32
		List<String> changes = Files.readAllLines(lake.resolve("changes.npt"));
		assertEquals("TIME CON  TMSTRT   TMEND    YEAR", changes.get(0));
		assertEquals(List.of("32.000", "42.000", "2020"), List.of(changes.get(1).trim().split(" +")));
		assertEquals(changes.get(1), Files.readAllLines(lake.resolve("w2_con.npt")).get(2));

		TsrFile tsr = new TsrFile();
		assertTrue(tsr.readTsrTimeSeries(lake.resolve("tsr_1_seg1.opt").toString(), 2020));
		TimeSeriesContainer temperature = tsr.getAllTimeSeries()[1];
		assertEquals("TEMP", temperature.parameter);
		assertEquals(11, temperature.numberValues);
		assertArrayEquals(new int[] {new HecTime("31Jan2020", "2400").value(), new HecTime("10Feb2020", "2400").value()},
				new int[] {temperature.times[0], temperature.times[10]});
	}

	@AfterEach
	void restoreClientApp()
	{
		ClientApp.setApp(previous);
		ClientAppCheck.setClientApp(hadClientApp);
	}

	/**
	 * The model's inflow file linked to a junction's flow: dssin.exe writes the run's flow record
	 * (as the reservoir compute left it in the simulation's DSS file) into it over the window, and
	 * the model runs on it.
	 */
	@Test
	void linkedFlowReachesTheInflowFileThroughDssIn() throws Exception
	{
		// the program's start has the data sets make the reservoir model's records
		TSRecordImplFactory.setTSRecordClass(RssTSRecordImpl.class.getName());
		watershedWithW2Model();
		ManagerProxyList rss = ((RmiWorkspaceImpl) watershed.getChildWorkspace("rss")).getManagerProxyList("rss");
		RssSystem network = (RssSystem) rss.newManager(RssSystem.class.getName());
		network.setName("Net1");
		network.setIdentifier(new Identifier(dir.resolve("rss/Net1.rsys").toString()));
		network.newJunctionElement("Junction 0").addNode(network.createNode(new WorldPt(0, 0)), 0);
		network.updateTSProxyList(); // as the network editor leaves it
		assertTrue(rss.saveManager("tester", network));
		RssAlt rssAlt = (RssAlt) rss.newManager(RssAlt.class.getName());
		rssAlt.setName("Alt1");
		rssAlt.setIdentifier(new Identifier(dir.resolve("rss/Alt1.ralt").toString()));
		rssAlt.setSystem(network);
		rssAlt.setSystemPath(network.getIdentifier().getPath());
		assertTrue(rss.saveManager("tester", rssAlt));
		ModelAlt modelAlt = (ModelAlt) rss.newManager(ModelAlt.class.getName());
		modelAlt.setName("Alt1");
		modelAlt.setIdentifier(new Identifier(dir.resolve("rss/Alt1.malt").toString()));
		modelAlt.setModelRef(new ModelReference(rssAlt.getIndex(), RssAlt.class.getName(), "rss"));
		assertTrue(rss.saveManager("tester", modelAlt));
		RssSimRun run = (RssSimRun) rss.newManager(RssSimRun.class.getName());
		run.setAltList(new Vector<>(List.of(new AltItem("rss", "Alt1", 1, modelAlt.getIndex()))));
		run.setName("Run1-------");
		run.setIdentifier(new Identifier(dir.resolve("rss/Run1.simrun").toString()));
		assertTrue(rss.saveManager("tester", run));
		// the link made in the alternative's W2 tab: qin_br1 takes "Junction 0 index:0"
		model.setDssMapping(new ArrayList<>(List.of(new W2DssConnection("qin_br1", "w2/Lake/qin_br1.npt", "Junction 0",
				"OUT-FLOW", 0, "Inflow", -1, 1))));

		// the junction's hourly flow of the run: 100 cfs at 31 Jan 24:00, one more each hour
		HecTime start = new HecTime("31Jan2020", "2400");
		TimeSeriesContainer flow = new TimeSeriesContainer();
		int[] times = new int[241];
		double[] values = new double[241];
		for (int i = 0; i < times.length; i++)
		{
			times[i] = start.value() + 60 * i;
			values[i] = 100 + i;
		}
		flow.set(values, times);
		flow.fullName = "//Junction 0/Flow//1HOUR/Run1-------/";
		flow.units = "CFS";
		flow.interval = 60;
		HecTimeSeries dss = new HecTimeSeries();
		dss.setDSSFileName(dir.resolve("rss/Sim1/simulation.dss").toString());
		assertEquals(0, dss.write(flow));

		assertEquals(0, computeInSimulation(run.getIdentifier().getPath()));
		List<String> inflow = Files.readAllLines(lake.resolve("qin_br1.npt"));
		assertEquals(List.of("$Branch 1 flow", "", "JDAY       Q"), inflow.subList(0, 3), "the file's header stays");
		assertEquals(3 + 241, inflow.size(), "a line an hour over the window: " + inflow);
		assertEquals("  32.000 100.000", inflow.get(3));
		assertEquals("  33.000 124.000", inflow.get(3 + 24));
		assertEquals("  42.000 340.000", inflow.get(inflow.size() - 1));
		// the model ran on it: its output flow of 2 Feb 00:00 (day 33) is the inflow then
		TsrFile tsr = new TsrFile();
		assertTrue(tsr.readTsrTimeSeries(lake.resolve("tsr_1_seg1.opt").toString(), 2020));
		assertEquals(124.0, tsr.getAllTimeSeries()[2].values[1], 1e-9);
	}

	/**
	 * DSS output asked for without a dssout.npt of the DSS Output editor: the compute makes it from
	 * its template, listing the model's output files, and dssout.exe writes them into the
	 * simulation's DSS file.
	 */
	@Test
	void dssOutputWritesTheModelsOutputIntoTheSimulationsDssFile() throws Exception
	{
		watershedWithW2Model();
		model.setRunDssOut(true);
		assertEquals(0, computeInSimulation(null));

		List<String> dssOut = Files.readAllLines(lake.resolve("dssout.npt"));
		assertEquals(List.of("DSSOUT.NPT", "../../simulation.dss", "1", "2020", "tsr_1_seg1.opt"),
				List.of(dssOut.get(0), dssOut.get(2), dssOut.get(4), dssOut.get(6), dssOut.get(8)));
		HecTimeSeries dss = new HecTimeSeries();
		dss.setDSSFileName(dir.resolve("rss/Sim1/simulation.dss").toString());
		dss.setPathname("/W2:TSR_1_SEG1.OPT//TEMP//IR-MONTH//");
		TimeSeriesContainer temperature = new TimeSeriesContainer();
		assertEquals(0, dss.read(temperature, true));
		assertEquals(11, temperature.numberValues, "a value a day of the window");
		assertEquals(new HecTime("10Feb2020", "2400").value(), temperature.times[10]);
	}

	/** A copy of the alternative (Save As) has its own boundary links: changing them leaves the alternative's. */
	@Test
	void copyOfTheAlternativeHasItsOwnBoundaryLinks() throws Exception
	{
		watershedWithW2Model();
		model.setW2BcMapping(List.of(new W2BcConnection("LP1", W2BcConnection.BC_TYPE_FLOW, "down.npt", "up.npt")));
		assertTrue(ws.getManagerProxyList("w2").saveManager("tester", alt));
		W2Alt copy = (W2Alt) alt.saveManagerAs(dir.resolve("w2").toString(), "Copy", null);
		copy.getModelList().get(0).setW2BcMapping(null);
		assertEquals(1, model.getW2BcMapping().size());
	}
}
