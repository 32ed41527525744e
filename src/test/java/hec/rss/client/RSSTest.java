/*
 * Starts the program two ways and checks what comes up. The first runs RSS.main on a watershed
 * folder holding a hand-written .wksp file, polls until the main frame shows with that watershed
 * open, then checks its modes, the workspace's settings and what the installed plug-ins added. The
 * second starts an RssRMIServer on a free local port, logs a client in to it, makes and reopens a
 * watershed through the server, builds a one-reservoir network, writes an hourly inflow and
 * computes an alternative, checking the pool's storage. Both use the shared temporary folder, and
 * close() afterwards closes any open workspace and disposes every window.
 */
package hec.rss.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.client.LoginInfo;
import hec.clientapp.model.ComputeInfo;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.clientapp.rmi.csinterface.ComputableRmiWorkspace;
import hec.heclib.util.HecTime;
import hec.io.DSSIdentifier;
import hec.io.Identifier;
import hec.io.TimeSeriesContainer;
import hec.lang.ModelReference;
import hec.map.WorldPt;
import hec.map.WorldRegion;
import hec.model.DataObject;
import hec.model.PairedValues;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.model.HindcastData;
import hec.rss.model.IndependentVariable;
import hec.rss.model.JunctionElement;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.watershed.model.Study;
import hec.watershed.model.StudyDataList;
import hec.clientapp.client.TermsOfUse;
import hec.clientapp.server.RmiAppImpl;
import hec.externalplugin.ExternalDataPluginManager;
import hec.rss.plugins.factories.AltPluginDataFactory;
import hec.rss.plugins.model.MissingAltPluginData;
import hec.rss.plugins.opsupport.client.OsiTableProperties;
import hec.rss.plugins.opsupport.model.OpSupportModelVariable;
import hec.rss.server.RssRMIServer;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.server.RMIServer;

/**
 * The start of the program: given a watershed folder, RSS.main shows the main window, once the
 * terms of use are acknowledged, with its modes and the watershed open.
 */
class RSSTest
{
	/**
	 * Static, so one folder serves both tests; each works in its own subfolder, Upper_Creek or
	 * served.
	 */
	@TempDir
	static Path dir;

	@AfterAll
	static void close() throws Exception
	{
		// invokeAndWait runs the cleanup on the event thread and returns only once it is done;
		// app() is null when no test got as far as setting one.
		EventQueue.invokeAndWait(() -> {
			if (ClientApp.app() != null)
			{
				ClientApp.app().closeWorkspace();
			}
			for (Window w : Window.getWindows())
			{
				w.dispose();
			}
		});
	}

	@Test
	void startsToItsMainWindowOnTheWatershedGiven() throws Exception
	{
		// Without a display the test is skipped, not failed.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "the main window needs a display");
		System.setProperty("nohandler", "true");
		System.setProperty("ClientApp.noExit", "true");
		Path folder = dir.resolve("Upper_Creek");
		Files.createDirectories(folder);
		// The trailing empty string ends the last line with a newline; the '|' in the description
		// is read back as a line break, as asserted below.
		Files.write(folder.resolve("Upper_Creek.wksp"), String.join("\n",
				"WorkspaceName=Upper Creek",
				"WorkspaceDescription=two reservoirs|one gage",
				"UnitSystem=2",
				"GmtOffset=-6",
				"").getBytes(StandardCharsets.UTF_8));

		// Set up before RSS.main, so the acknowledgement is ready when the terms of use are asked
		// for during start-up.
		TermsOfUse.acknowledgeWhenAsked(60000);
		RSS.main(new String[] {folder.toString()});
		// The frame and workspace come up after RSS.main is called, so this polls every 200 ms for
		// up to 60 s; on timeout the loop ends and the asserts below fail instead of the test
		// hanging.
		long end = System.currentTimeMillis() + 60000;
		while ((ClientApp.frame() == null || !ClientApp.frame().isShowing() || ClientApp.Workspace() == null)
				&& System.currentTimeMillis() < end)
		{
			Thread.sleep(200);
		}
		assertTrue(ClientApp.app() instanceof RSS);
		assertTrue(ClientApp.frame() instanceof RssFrame);
		assertTrue(ClientApp.frame().isShowing(), "the main window is shown");
		for (String mode : new String[] {"Watershed Setup", "Reservoir Network", "Simulation"})
		{
			ClientMode m = ClientApp.frame().getModeByName(mode);
			assertNotNull(m, mode);
		}
		assertNotNull(ClientApp.Workspace(), "the watershed given is open");
		assertEquals("Upper Creek", ClientApp.Workspace().getName());
		assertEquals("two reservoirs\none gage", ClientApp.Workspace().getDescription());
		assertEquals(2, ClientApp.Workspace().getUnitSystem());
		assertEquals(-6, ClientApp.Workspace().getGmtOffset());
		assertTrue(ClientApp.frame().getTitle().contains("Upper Creek"), ClientApp.frame().getTitle());
		// The plug-in checks touch Swing components, so they run on the event thread; a failed
		// assert there comes back from invokeAndWait wrapped in an InvocationTargetException and
		// still fails the test.
		EventQueue.invokeAndWait(RSSTest::assertPluginsInstalled);
	}

	/**
	 * Each plug-in of the list was installed when the frame came up: its menus, its tabs of the
	 * alternative editor and the data it keeps on alternatives.
	 */
	private static void assertPluginsInstalled()
	{
		assertEquals(RmiAppImpl.getPluginClassNames(), ClientApp.getInstalledPlugins());
		assertTrue(ClientApp.frame().selectMode("Simulation"));
		JMenuBar bar = ClientApp.frame().getJMenuBar();
		assertNotNull(menuItem(bar, "Reports", "Advanced", "Alternative Report..."));
		assertNotNull(menuItem(bar, "Reports", "Monte Carlo"));
		assertNotNull(menuItem(bar, "Reports", "W2"));
		assertNotNull(menuItem(bar, "Simulation", "Operation Support Interface"));
		// The editor is built but never shown; only its tab titles are read before it is disposed.
		AlternativeEditor editor = new AlternativeEditor(ClientApp.frame(), false);
		List<String> tabs = new ArrayList<>();
		for (int i = 0; i < editor.tabPane.getTabCount(); i++)
		{
			tabs.add(editor.tabPane.getTitleAt(i));
		}
		editor.dispose();
		// containsAll lets the editor have other tabs besides these three plug-in ones.
		assertTrue(tabs.containsAll(List.of("Ensemble", "Monte Carlo", "CE-QUAL-W2")), tabs.toString());
		for (String type : new String[] {"Ensemble", "Monte Carlo", "Operation Support"})
		{
			// The factory hands back a MissingAltPluginData for a type no installed plug-in
			// supplies, so any other class means that plug-in is present.
			assertFalse(AltPluginDataFactory.getFactory().getAltPluginData(type) instanceof MissingAltPluginData, type);
		}
		assertNotNull(ExternalDataPluginManager.getExternalDataPlugin("Excel Data Plugin"));
		assertNotNull(new OsiTableProperties().getDefaultDrawingProperties(OpSupportModelVariable.TESTID_ISOVRD),
				"the default styles of the operations support tables");
	}

	/** The item reached from the menu bar through the menus named, or null. */
	private static JMenuItem menuItem(JMenuBar bar, String... path)
	{
		// Walks the path one level at a time: at each level the last item with that text wins, and
		// its menu components become the next level. A name not found gives null; so does a plain
		// item met before the path ends, since the next level is then empty, and so does an empty
		// path. For "Reports", "Monte Carlo" the Reports menu is found on the bar, then Monte
		// Carlo among its items.
		Component[] items = bar.getComponents();
		JMenuItem found = null;
		for (String name : path)
		{
			found = null;
			for (Component c : items)
			{
				if (c instanceof JMenuItem && name.equals(((JMenuItem) c).getText()))
				{
					found = (JMenuItem) c;
				}
			}
			if (found == null)
			{
				return null;
			}
			items = found instanceof JMenu ? ((JMenu) found).getMenuComponents() : new Component[0];
		}
		return found;
	}

	@Test
	void networkedWorksOnAWatershedThroughTheServer() throws Exception
	{
		// Port 0 lets the system pick a free port; the socket is closed at once so the RMI server
		// can bind that port.
		int port;
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		RMIServer.setRmiPort(new String[] {"-port", String.valueOf(port)});
		new RssRMIServer();
		// the login RSS.main makes for "networked", pointed at that port of this machine
		LoginInfo info = RSS.getLoginInfo(" Hec-PriroVan ", true, "Res");
		info.serverURL = "//localhost:" + port + "/RssServer";
		RSS client = new RSS(info);
		// Registered as the app, so ClientApp.app() and ClientApp.Workspace() below refer to this
		// client.
		ClientApp.setApp(client);
		assertTrue(client.isNetworked());

		String location = dir.resolve("served").toString();
		// Unit system 1 and GMT offset -5 are stored with the workspace; the offset is checked
		// again after the reopen.
		assertTrue(client.newWorkspace(location, "Served Shed", "on the server", 1, -5));
		assertTrue(Proxy.isProxyClass(ClientApp.Workspace().getData().getClass()), "the workspace is reached through java.rmi");
		String path = ClientApp.Workspace().getWorkspacePath();
		assertTrue(client.closeWorkspace());
		// Written while the workspace is closed, so the reopen reads the streams from it; its one
		// stream runs 10 km from station 10000 down to 0.
		Files.write(Path.of(path, "stream.align"), RssModesTest.STREAM_ALIGN.getBytes(StandardCharsets.UTF_8));
		assertTrue(client.openWorkspace(path));
		assertEquals("Served Shed", ClientApp.Workspace().getName());
		assertEquals("on the server", ClientApp.Workspace().getDescription());
		assertEquals(-5, ClientApp.Workspace().getGmtOffset());
		makesANetworkAndComputesIt(ClientApp.Workspace());
	}

	/**
	 * Through the server: a network laid out for the watershed's study (as Network > New does),
	 * with a reservoir and its operation set, read back from its files; an alternative of it with
	 * an hourly inflow computes, and the pool stores the inflow.
	 */
	private static void makesANetworkAndComputesIt(ClientWorkspace wk) throws Exception
	{
		// The identifier is taken first and set on the new network, so the save below writes the
		// network to that file.
		Identifier id = wk.getManagerIdentifier("rss", RssSystem.class.getName(), "Net1", "rsys");
		RssSystem net = (RssSystem) wk.newManager("rss", RssSystem.class.getName());
		net.setIdentifier(id);
		net.setName("Net1");
		DataObject study = ((StudyDataList) wk.getDataListContainer().getDataList(Study.class.getName())).getOpenStudy();
		assertNotNull(study, "the watershed's study, from the server's list");
		net.setConfiguration((Study) study, null);
		// the reservoir on the river from 8 km to 4 km above its mouth
		Vector<RssNode> nodes = new Vector<>();
		// Nodes at stations 8000 and 4000 on stream 1 become the reservoir's ends; the river runs
		// south, so 8000 is the upstream one.
		for (double station : new double[] {8000, 4000})
		{
			RssNode n = net.createNode(new WorldPt(0, station));
			n.setStreamIndex(1);
			n.setStreamStation(station);
			nodes.add(n);
		}
		Vector<Integer> sides = new Vector<>(List.of(ReservoirElement.DNSTRM_ID, 0));
		WorldRegion region = new WorldRegion();
		region.pts.addAll(List.of(new WorldPt(-1, 11), new WorldPt(1, 11), new WorldPt(1, 4)));
		ReservoirElement res = net.createReservoir(region, nodes, sides, 0.01, "Lake", "");
		// the junction below the dam, where the flow leaves the network
		((JunctionElement) nodes.get(1).getDownstreamElement()).addNode(net.createNode(new WorldPt(0, 3000)), 0);
		PairedValues elevStor = new PairedValues();
		PairedValues elevArea = new PairedValues();
		// Eleven pairs, elevation 0 to 100 by 10, with storage 1000 a foot and a constant area: 60
		// ft holds 60000.
		for (int e = 0; e <= 100; e += 10)
		{
			elevStor.addPair(e, 1000.0 * e);
			elevArea.addPair(e, 1000.0);
		}
		res.getStorageFunction().setCapacityValues(elevStor, elevArea);
		((JunctionElement) nodes.get(0).getUpstreamElement()).setLocalFlowVector(
				new Vector<>(List.<String[]>of(new String[] {"Lake Inflow", "1.0", null, null})));
		OpSet ops = res.getReservoirOp().addNewOpSet("Ops");
		// Zone tops of 90, 70 and 10 for flood control, conservation and inactive, each a
		// constant; an elevation of 60 lies in the conservation zone, between 10 and 70.
		int[] zones = {OpSet.FLOOD_ZONE_ID, ops.getZone(OpSet.CONSERVATION_ZONE).getIndex(), OpSet.INACTIVE_ZONE_ID};
		double[] tops = {90.0, 70.0, 10.0};
		for (int i = 0; i < zones.length; i++)
		{
			ops.getZone(zones[i]).setIndependentVariable(new IndependentVariable(IndependentVariable.DATE_TYPE));
			ops.getZone(zones[i]).setConstantValue(tops[i]);
		}
		assertTrue(wk.saveManagerAs("rss", net, id), "the network is saved");
		// opened again, its reservoir's operations are read from the file the server opened
		wk.unloadManager("rss", id);
		net = (RssSystem) wk.openManager("rss", id);
		assertNotNull(net.findReservoir("Lake").getReservoirOp().getOperationSet("Ops"));

		String dss = dir.resolve("served").resolve("input.dss").toString();
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		// 73 values, each 60 after the last to match the 1HOUR interval of 60 set below, run from
		// 01Jan2000 0000 to 03Jan2000 2400, the end of the run window.
		int t0 = new HecTime("01Jan2000", "0000").value();
		int[] times = new int[73];
		double[] flow = new double[73];
		for (int i = 0; i < times.length; i++)
		{
			times[i] = t0 + 60 * i;
			flow[i] = 1000.0;
		}
		tsc.set(flow, times);
		tsc.fullName = "//LAKE INFLOW/FLOW-LOCAL//1HOUR/Alt1/";
		tsc.fileName = dss;
		tsc.units = "CFS";
		tsc.type = "PER-AVER";
		tsc.interval = 60;
		DSSManager dssManager = wk.getDssFileManager();
		// The record is written under F part Alt1 and again under OBS, the one the alternative's
		// records name; write returns 0 on success.
		assertEquals(0, dssManager.write(tsc));
		// the record as the alternative names it, which a simulation's extract copies to its file
		tsc.fullName = "//LAKE INFLOW/FLOW-LOCAL//1HOUR/OBS/";
		assertEquals(0, dssManager.write(tsc));
		// The alternative and its input data set are placed beside the network file, in the
		// network's folder.
		String rss = new File(net.getIdentifier().getPath()).getParent();
		RssAlt alt = (RssAlt) wk.newManager("rss", RssAlt.class.getName());
		alt.setName("Alt1");
		alt.setIdentifier(new Identifier(rss + "/Alt1.ralt"));
		alt.setSystemPath(net.getIdentifier().getPath());
		alt.setSystem(net);
		alt.addResOpSetSelection(net.findReservoir("Lake").getIndex(), ops.getIndex());
		Vector<HindcastData> hindcast = new Vector<>();
		for (Object o : net.getHindcastDataList())
		{
			HindcastData hd = (HindcastData) o;
			// Every hindcast row gets a value, 60 for variable id 14 and 0 for the rest, so none
			// is left unset.
			hd.setValue(hd.getVariableId() == 14 ? 60.0 : 0.0);
			hindcast.add(hd);
		}
		alt.setHindcastData(hindcast);
		TSDataSet input = (TSDataSet) wk.newManager("rss", TSDataSet.class.getName());
		input.setName("Alt1");
		input.setIdentifier(new Identifier(rss + "/Alt1.fits"));
		// The proxy list is refreshed first so the active proxies reflect the network as built;
		// each one gets a record pointing at the OBS inflow.
		net.updateTSProxyList();
		for (Object o : net.getActiveTSProxies(null, 1))
		{
			TSRecordProxy proxy = (TSRecordProxy) o;
			TSRecord rec = input.createTSRecord(proxy.getName(), proxy.getVariableId(), proxy.getParamName());
			rec.setDSSFilename(dss);
			rec.setDSSPathname("//LAKE INFLOW/FLOW-LOCAL//1HOUR/OBS/");
		}
		alt.setDataSetPath(input.getIdentifier().getPath());
		// The && stops at the first failed save, so the alternative is saved only once its input
		// data set is.
		assertTrue(wk.saveManager("rss", input) && wk.saveManager("rss", alt), "the alternative is saved");

		// the compute of the alternative, as a simulation hands it to the server's workspace
		ComputeInfo info = new ComputeInfo();
		info.computeType = 1;
		info.modelRef = new ModelReference(alt.getIndex(), RssAlt.class.getName(), "rss");
		info.altname = "Alt1";
		info.modelAltname = "Alt1----";
		info.modelPosition = 4;
		info.inputPosition = 4;
		info.nameMultiplier = 1;
		// The same start, end and lookback the simulation dialog is given elsewhere: 01Jan2000
		// 1200 to 03Jan2000 2400, looking back to 01Jan2000 0100.
		info.runTimeWindow = new RunTimeWindow(new HecTime("01Jan2000", "1200"), new HecTime("03Jan2000", "2400"),
				new HecTime("01Jan2000", "0100"));
		info.runTimeWindow.setTimeStep(1, 2);
		// The output folder and file name are split from the input DSS path, so the results land
		// in the same file as the inflow.
		info.forecastpath = new File(dss).getParent();
		info.outputDSSFileName = new File(dss).getName();
		info.doCompute = true;
		info.user = ClientApp.app().getUser();
		// A status of 0 means the compute succeeded.
		assertEquals(0, ((ComputableRmiWorkspace) wk.getChildWorkspace("rss")).computeAlternative(info), "the compute status");
		String[] paths = dssManager.getPathnameList(new DSSIdentifier(dss, "/*/*/*/*/*/*/"), false);
		// Pathnames are upper-cased before matching, so the pool's storage record is found
		// whatever case its parts were written in; none found gives null and a failed assert.
		String stor = java.util.Arrays.stream(paths).filter(p -> p.toUpperCase().contains("/LAKE-POOL/STOR/")).findFirst().orElse(null);
		assertNotNull(stor, "the pool's storage among the results: " + java.util.Arrays.toString(paths));
		// period-average input, so a period-average compute: the flows it stores are so
		assertEquals("PER-AVER", dssManager.readTS(new DSSIdentifier(dss, stor.replace("/STOR/", "/FLOW-OUT/")), false).type);
		DSSIdentifier result = new DSSIdentifier(dss, stor);
		// The read is limited to the run window, so the last two values are its final two hours.
		result.setTimeWindow(info.runTimeWindow.getStartTime(), info.runTimeWindow.getEndTime());
		TimeSeriesContainer s = dssManager.readTS(result, false);
		// no outlet: the pool keeps the inflow, 1000 cfs an hour (82.6 acre-feet)
		assertEquals(1000.0 * 3600 / 43560, s.values[s.numberValues - 1] - s.values[s.numberValues - 2], 0.5);
	}
}
