/*
 * Runs the client application as one shared instance. A @BeforeAll step installs a test
 * application with a fresh preferences node, acknowledges the terms of use from a watcher thread
 * and builds the main frame, and every test then uses those static fields. Swing work goes through
 * onEdt, which blocks until the event dispatch thread has run the call and then rethrows its
 * exception on the test thread. Each test that needs a watershed creates its own under the
 * temporary directory. Without a display the whole class is skipped, and the preferences node is
 * removed after the last test.
 */
package hec.clientapp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ModelAlt;
import hec.clientapp.model.StreamAlignment;
import hec.clientapp.server.RmiAppImpl;
import hec.clientapp.tcu.CheckForClientAppInterimTermsAction;
import hec.io.Identifier;
import hec.lang.ClientAppCheck;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rma.swing.DefaultJPanel;

/**
 * The client application on a frame of its own: the user acknowledges the terms of use first, then
 * watersheds are created, saved and opened again, scripts run and the plug-ins are installed.
 */
class ClientAppTest
{
	/** A client application whose settings are kept in a node of their own, new each run. */
	static class TestApp extends ClientApp
	{
		/**
		 * The node's path ends in the current nanoTime, so no acknowledgement from an earlier run
		 * is found there and the terms dialog is shown every run.
		 */
		static final Preferences NODE = Preferences.userRoot().node("hec/clientapp-test/run" + System.nanoTime());

		TestApp()
		{
			super(new LoginInfo());
		}

		@Override
		public String getAppType()
		{
			return "clientapptest";
		}

		@Override
		public Preferences getAppPreferences()
		{
			return NODE;
		}
	}

	/** A plug-in that counts its start-ups. */
	public static class CountingPlugin
	{
		/**
		 * The plug-in test reads this before and after a start, so earlier starts in the same JVM
		 * don't matter.
		 */
		static int started;

		public static void main(String[] args)
		{
			started++;
		}
	}

	/** An options page whose box is kept in one store for every page of its class, as the modes' Advanced pages are. */
	static class SharedOptionsPage extends DefaultJPanel
	{
		/**
		 * Static, so every page of this class reads and writes the same value, as the two modes'
		 * pages do in the options test.
		 */
		static boolean stored;
		final javax.swing.JCheckBox box = new javax.swing.JCheckBox("Allow");

		SharedOptionsPage()
		{
			add(box);
		}

		@Override
		public void fillPanel()
		{
			// fillPanel shows the shared value and savePanel writes the box back to it; the
			// options test relies on that round trip.
			box.setSelected(stored);
		}

		@Override
		public boolean savePanel()
		{
			stored = box.isSelected();
			return true;
		}
	}

	@TempDir
	static Path dir;

	static TestApp app;
	static HecClientFrame frame;
	static boolean termsAsked;

	/**
	 * An exception thrown by the call is carried out in error and rethrown here, so a failure on
	 * the EDT fails the test with its own exception. An Error is not caught here, so invokeAndWait
	 * reports it as an InvocationTargetException.
	 */
	static <T> T onEdt(Callable<T> c) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		EventQueue.invokeAndWait(() -> {
			try
			{
				result.set(c.call());
			}
			catch (Exception e)
			{
				error.set(e);
			}
		});
		if (error.get() != null)
		{
			throw error.get();
		}
		return result.get();
	}

	@BeforeAll
	static void startBehindTheTermsOfUse() throws Exception
	{
		// Without a display the whole class is skipped, and app stays null, which close checks.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "the terms of use need a display to be acknowledged on");
		System.setProperty("ClientApp.noExit", "true");
		onEdt(() -> {
			ClientApp.setApp(new TestApp());
			return null;
		});
		app = ClientApp.app();
		assertTrue(ClientAppCheck.haveClientApp());
		// the terms were never acknowledged in this node: the dialog asks, the user acknowledges
		AtomicBoolean pressed = TermsOfUse.acknowledgeWhenAsked(30000);
		// The watcher is started before the frame is built, because building the frame is what
		// brings up the terms dialog. pressed is read only after this onEdt call returns.
		onEdt(() -> {
			frame = new HecClientFrame();
			ClientApp.setClientFrame(frame);
			return null;
		});
		// termsAsked stays false if the dialog didn't show within the 30-second wait.
		termsAsked = pressed.get();
	}

	@AfterAll
	static void close() throws Exception
	{
		// app is null when the headless assumption skipped the setup, and then there is nothing to
		// close.
		if (app == null)
		{
			return;
		}
		onEdt(() -> {
			app.closeWorkspace();
			for (Window w : Window.getWindows())
			{
				w.dispose();
			}
			return null;
		});
		// Removed so that the per-run nodes don't pile up in the user's preferences.
		TestApp.NODE.removeNode();
	}

	@Test
	void theTermsOfUseAreAskedForUntilAcknowledged() throws Exception
	{
		assertTrue(termsAsked, "the terms dialog was shown and acknowledged");
		// Any key counts as the stored acknowledgement, because the node was new and empty before
		// the dialog.
		assertTrue(TestApp.NODE.keys().length > 0, "the acknowledgement is kept in the application's settings");
		// acknowledged once, they aren't asked for again
		assertTrue(onEdt(() -> new CheckForClientAppInterimTermsAction(frame).checkForTerms()));
		// Checking the terms must leave the frame that the setup registered in place.
		assertTrue(ClientApp.frame() == frame);
	}

	@Test
	void aWatershedCreatedSavedAndOpenedAgainKeepsItsSettings() throws Exception
	{
		String location = dir.resolve("watersheds").toString();
		// The two numbers after the description are the unit system and the GMT offset, as the
		// assertions after reopening show.
		assertTrue(onEdt(() -> app.newWorkspace(location, "Test Shed", "A watershed\nfor the tests", 2, -8)));
		ClientWorkspace ws = ClientApp.Workspace();
		assertNotNull(ws);
		String path = ws.getWorkspacePath();
		assertTrue(new File(path).isDirectory(), "the watershed folder " + path);
		// The folder takes the name with its space turned into an underscore, so Test Shed becomes
		// Test_Shed.
		assertEquals(new File(location, "Test_Shed").getAbsoluteFile(), new File(path).getAbsoluteFile());
		assertTrue(frame.getTitle().contains("Test Shed"), frame.getTitle());

		assertTrue(onEdt(() -> app.saveWorkspace()));
		assertTrue(onEdt(() -> app.closeWorkspace()));
		// Closing clears the current workspace, so the reopen below reads everything back from
		// disk.
		assertNull(ClientApp.Workspace());

		assertTrue(onEdt(() -> app.openWorkspace(path)));
		ws = ClientApp.Workspace();
		assertNotNull(ws);
		assertEquals("Test Shed", ws.getName());
		assertEquals("A watershed\nfor the tests", ws.getDescription());
		assertEquals(2, ws.getUnitSystem());
		assertEquals(-8, ws.getGmtOffset());
		// The raw offset is in milliseconds: -8 hours times 3,600,000 ms is -28,800,000.
		assertEquals(-8 * 3600000, ws.getTimeZone().getRawOffset());
		// the stream alignment the new watershed was given is listed and read back
		Vector<Identifier> alignments = ws.getManagerIDList(StreamAlignment.class.getName());
		// A new watershed gets exactly one stream alignment, stored as stream.align in its folder
		// and named after the watershed.
		assertEquals(1, alignments.size());
		assertEquals(new File(path, "stream.align").getAbsoluteFile(), new File(alignments.get(0).getPath()).getAbsoluteFile());
		Manager alignment = ws.openManager(alignments.get(0));
		assertTrue(alignment instanceof StreamAlignment);
		assertEquals("Test Shed", alignment.getName());

		// opened by its workspace file as well
		File[] wksp = new File(path).listFiles((d, n) -> n.endsWith(".wksp"));
		assertNotNull(wksp);
		// There is exactly one .wksp file, so wksp[0] is this watershed's file.
		assertEquals(1, wksp.length);
		assertTrue(onEdt(() -> app.closeWorkspace()));
		assertTrue(onEdt(() -> app.openWorkspace(wksp[0].getPath())));
		assertEquals("Test Shed", ClientApp.Workspace().getName());

		// a second watershed of the same name isn't made over the first
		assertFalse(onEdt(() -> app.newWorkspace(location, "Test Shed", "", 1, 0)));
	}

	@Test
	void aScriptReturnsItsExitCode() throws Exception
	{
		// the script opens a watershed with the program's script API
		String location = dir.resolve("scripted").toString();
		assertTrue(onEdt(() -> app.newWorkspace(location, "Script Shed", "", 1, 0)));
		// The workspace file is named after the folder, with the same underscore.
		String wksp = ClientApp.Workspace().getWorkspacePath() + "/Script_Shed.wksp";
		assertTrue(onEdt(() -> app.closeWorkspace()));
		Path script = dir.resolve("exit3.py");
		Files.write(script, String.join("\n",
				"import sys",
				"from hec.rss.script import PriroVan",
				"if sys.argv[1:] != ['a', '" + wksp + "']:",
				"    sys.exit(4)",
				"ws = PriroVan.openWatershed(sys.argv[2])",
				"if ws is None or ws.getName() != 'Script Shed':",
				"    sys.exit(5)",
				"sys.exit(3)",
				"").getBytes(StandardCharsets.UTF_8));
		// Exit codes 4 and 5 mark a wrong argument list and a failed open. Only 3 shows that the
		// script got both arguments and opened the watershed.
		assertEquals(3, onEdt(() -> ClientApp.launchScript(script.toString(), new String[] {"a", wksp})));

		Path plain = dir.resolve("plain.py");
		Files.write(plain, "x = 1 + 1\n".getBytes(StandardCharsets.UTF_8));
		// A script that ends without sys.exit gives 0.
		assertEquals(0, ClientApp.launchScript(plain.toString(), new String[0]));

		Path failing = dir.resolve("failing.py");
		Files.write(failing, "raise ValueError('no')\n".getBytes(StandardCharsets.UTF_8));
		// An uncaught Python exception comes back as a Java exception, even when the arguments are
		// null.
		assertThrows(Exception.class, () -> ClientApp.launchScript(failing.toString(), null));
	}

	@Test
	void anOptionsPageTwoModesSupplyKeepsWhatTheUserSetOnIt() throws Exception
	{
		Vector<ClientMode> modes = new Vector<>();
		for (int i = 0; i < 2; i++)
		{
			// Each mode hands out a new SharedOptionsPage, so the dialog holds two pages of one
			// class backed by one stored flag.
			modes.add(onEdt(() -> new ClientMode(frame)
			{
				@Override
				public DefaultJPanel[] getModuleOptionsPanels()
				{
					return new DefaultJPanel[] {new SharedOptionsPage()};
				}
			}));
		}
		OptionDialog dialog = onEdt(() -> new OptionDialog(frame, false, false));
		// the user checks the box on the first such page and presses OK
		onEdt(() -> {
			dialog.fillForm(modes, null);
			firstPage(dialog).box.setSelected(true);
			TermsOfUse.findButton(dialog, "OK").doClick();
			return null;
		});
		// stored ends true only if the checked page's value is still in the shared flag after OK
		// and the other page hasn't overwritten it.
		assertTrue(SharedOptionsPage.stored);
		// opened again, the page shows the box checked
		assertTrue(onEdt(() -> {
			// The first page found after filling again must show the stored value.
			dialog.fillForm(modes, null);
			return firstPage(dialog).box.isSelected();
		}));
		onEdt(() -> {
			dialog.dispose();
			return null;
		});
	}

	/**
	 * Searches the component tree depth-first, so the first page in component order wins; null
	 * means there is none.
	 */
	private static SharedOptionsPage firstPage(java.awt.Container c)
	{
		for (java.awt.Component child : c.getComponents())
		{
			SharedOptionsPage page = child instanceof SharedOptionsPage ? (SharedOptionsPage) child
					: child instanceof java.awt.Container ? firstPage((java.awt.Container) child) : null;
			if (page != null)
			{
				return page;
			}
		}
		return null;
	}

	@Test
	void thePluginsListedAreInstalledAtStart()
	{
		// The listed plug-ins must include these six, and the message shows the whole list if one
		// is missing.
		List<String> listed = RmiAppImpl.getPluginClassNames();
		assertTrue(listed.containsAll(Arrays.asList(
				"hec.rss.plugins.alternativeReport.AlternativeReportPlugin",
				"hec.rss.plugins.ensemble.EnsemblePlugin",
				"hec.rss.plugins.excelrange.ExcelDataRangePlugin",
				"hec.rss.plugins.montecarlo.MonteCarloPlugin",
				"hec.rss.plugins.opsupport.OpSupportPlugin",
				"hec.rss.plugins.w2.W2Plugin")), listed.toString());
		List<String> installed = ClientApp.getInstalledPlugins();
		// Counts the listed classes this build can load. Each of them must be installed and none
		// of the others, so if 4 listed classes load, installed must hold exactly those 4.
		int inBuild = 0;
		for (String name : listed)
		{
			try
			{
				Class.forName(name);
				inBuild++;
				assertTrue(installed.contains(name), name + " is in the build but wasn't installed");
			}
			catch (ClassNotFoundException e)
			{
				assertFalse(installed.contains(name));
			}
		}
		assertEquals(inBuild, installed.size());
		// Fails a build in which no listed class loads, where the checks above would pass without
		// testing anything.
		assertTrue(inBuild > 0, "no listed plug-in is in the build");
	}

	@Test
	void aPluginNotInTheBuildIsSkipped()
	{
		// Counts from the current value, because the plug-in may already have been started in this
		// JVM.
		int before = CountingPlugin.started;
		// A name that doesn't load is left out of the result and doesn't stop the start. The
		// counting plug-in's main runs once with the empty argument array.
		List<String> started = RmiAppImpl.startPlugins(Arrays.asList("hec.no.such.Plugin", CountingPlugin.class.getName()),
				String[].class, new String[0]);
		assertEquals(Arrays.asList(CountingPlugin.class.getName()), started);
		assertEquals(before + 1, CountingPlugin.started);
	}

	/** A manager saved as a new file is found there by its index, not at the file it was saved in first. */
	@Test
	void aManagerSavedAsANewFileIsFoundThereByItsIndex()
	{
		ManagerProxyList list = new ManagerProxyList(null);
		ModelAlt alt = (ModelAlt) list.newManager(ModelAlt.class.getName());
		alt.setName("Alt1");
		alt.setIdentifier(new Identifier(dir.resolve("copies/Alt1.malt").toString()));
		assertTrue(list.saveManager("user", alt));
		Identifier copy = new Identifier(dir.resolve("copies/Alt2.malt").toString());
		// After saveManagerAs, the proxy stored under the manager's index must point at Alt2.malt,
		// not at Alt1.malt where the manager was first saved.
		assertTrue(list.saveManagerAs(null, alt, copy));
		assertTrue(list.getManagerProxy(ModelAlt.class.getName(), alt.getIndex()).matches(copy));
	}
}
