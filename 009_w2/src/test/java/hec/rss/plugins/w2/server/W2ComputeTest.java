package hec.rss.plugins.w2.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.LoginInfo;
import hec.clientapp.model.ComputeInfo;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.server.HecRmiWorkspaceImpl;
import hec.clientapp.server.RmiAppImpl;
import hec.clientapp.server.RmiWorkspaceImpl;
import hec.heclib.util.HecTime;
import hec.io.Identifier;
import hec.io.TimeSeriesContainer;
import hec.lang.ClientAppCheck;
import hec.lang.ModelReference;
import hec.model.RunTimeWindow;
import hec.rss.plugins.w2.io.TsrFile;
import hec.rss.plugins.w2.model.W2Alt;
import hec.rss.plugins.w2.model.W2Model;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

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

	@Test
	void computeRunsTheModelOverTheWindowAndItsOutputIsRead() throws Exception
	{
		RmiAppImpl app = new RmiAppImpl(0);
		ClientApp previous = ClientApp.app();
		boolean hadClientApp = ClientAppCheck.haveClientApp();
		ClientApp.setApp(new ClientApp(new LoginInfo())
		{
			@Override
			public String getAppType()
			{
				return "rss";
			}
		});
		try
		{
			Identifier wid = new Identifier(dir.resolve("Test.wksp").toString());
			wid.setName("Test");
			HecRmiWorkspaceImpl watershed = (HecRmiWorkspaceImpl) app.newWorkspace("tester", wid, null, null);
			W2RmiWorkspaceImpl ws = (W2RmiWorkspaceImpl) watershed.getChildWorkspace("w2");

			// the W2 program folder, the setting the compute takes its programs from
			Path programs = Files.createDirectories(dir.resolve("programs"));
			launcher(programs.resolve("control_file_read_write.exe"), w2host.W2ControlFileStandIn.class);
			ws.setExeFolder(programs.toString());

			// the model's folder: its control file and its program
			Path lake = Files.createDirectories(dir.resolve("w2/Lake"));
			Files.writeString(lake.resolve("w2_con.npt"), String.join("\n", "Lake control file",
					"TIME CON  TMSTRT   TMEND    YEAR", "          1.000   2.000    2019", "",
					"MISCELL     NDAY SELECTC HABTATC ENVIRPC AERATEC INITUWL",
					"             100     OFF     OFF     OFF     OFF     OFF", ""));
			launcher(lake.resolve("w2.exe"), w2host.W2HostStandIn.class);

			ManagerProxyList list = ws.getManagerProxyList("w2");
			list.setModel("w2"); // as the client's workspace takes the list
			W2Alt alt = (W2Alt) list.newManager(W2Alt.class.getName());
			alt.setName("Lake W2");
			alt.setIdentifier(new Identifier(dir.resolve("w2/LakeW2.w2alt").toString()));
			W2Model model = new W2Model(alt);
			model.setName("Lake");
			model.setControlFilename("w2/Lake/w2_con.npt");
			model.setW2Exe("w2.exe");
			alt.setW2Models(List.of(model));
			assertTrue(list.saveManager("tester", alt));

			// the simulation computes its copy of the alternative, which takes a copy of the model
			ManagerProxyList rss = ((RmiWorkspaceImpl) watershed.getChildWorkspace("rss")).getManagerProxyList("rss");
			SimulationPeriod sim = (SimulationPeriod) rss.newManager(SimulationPeriod.class.getName());
			sim.setName("Sim1");
			sim.setIdentifier(new Identifier(dir.resolve("rss/Sim1/Sim1.simperiod").toString()));
			assertTrue(rss.saveManager("tester", sim));
			alt = (W2Alt) alt.saveManagerAs(dir.resolve("rss/Sim1/w2").toString(), "Sim1", sim);
			lake = dir.resolve("rss/Sim1/w2/Sim1-Lake");
			assertTrue(Files.exists(lake.resolve("w2.exe")), "the model's copy in the simulation");

			ComputeInfo info = new ComputeInfo();
			info.modelRef = new ModelReference(alt.getIndex(), W2Alt.class.getName(), "w2");
			info.altname = alt.getName();
			info.modelAltname = "Run1----";
			info.runTimeWindow = new RunTimeWindow(new HecTime("31Jan2020", "2400"), new HecTime("10Feb2020", "2400"),
					new HecTime("30Jan2020", "2400"));
			info.runTimeWindow.setTimeStep(1, 3);
			info.forecastpath = sim.getSimulationPath();
			assertEquals(0, ws.computeAlternative(info));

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
		finally
		{
			ClientApp.setApp(previous);
			ClientAppCheck.setClientApp(hadClientApp);
		}
	}
}
