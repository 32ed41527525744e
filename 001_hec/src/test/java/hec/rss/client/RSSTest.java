package hec.rss.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.client.LoginInfo;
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
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import mil.army.usace.hec.rmi.server.RMIServer;

/**
 * The start of the program: given a watershed folder, RSS.main shows the main window, once the
 * terms of use are acknowledged, with its modes and the watershed open.
 */
class RSSTest
{
	@TempDir
	static Path dir;

	@AfterAll
	static void close() throws Exception
	{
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
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "the main window needs a display");
		System.setProperty("nohandler", "true");
		System.setProperty("ClientApp.noExit", "true");
		Path folder = dir.resolve("Upper_Creek");
		Files.createDirectories(folder);
		Files.write(folder.resolve("Upper_Creek.wksp"), String.join("\n",
				"WorkspaceName=Upper Creek",
				"WorkspaceDescription=two reservoirs|one gage",
				"UnitSystem=2",
				"GmtOffset=-6",
				"").getBytes(StandardCharsets.UTF_8));

		TermsOfUse.acknowledgeWhenAsked(60000);
		RSS.main(new String[] {folder.toString()});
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
		AlternativeEditor editor = new AlternativeEditor(ClientApp.frame(), false);
		List<String> tabs = new ArrayList<>();
		for (int i = 0; i < editor.tabPane.getTabCount(); i++)
		{
			tabs.add(editor.tabPane.getTitleAt(i));
		}
		editor.dispose();
		assertTrue(tabs.containsAll(List.of("Ensemble", "Monte Carlo", "CE-QUAL-W2")), tabs.toString());
		for (String type : new String[] {"Ensemble", "Monte Carlo", "Operation Support"})
		{
			assertFalse(AltPluginDataFactory.getFactory().getAltPluginData(type) instanceof MissingAltPluginData, type);
		}
		assertNotNull(ExternalDataPluginManager.getExternalDataPlugin("Excel Data Plugin"));
		assertNotNull(new OsiTableProperties().getDefaultDrawingProperties(OpSupportModelVariable.TESTID_ISOVRD),
				"the default styles of the operations support tables");
	}

	/** The item reached from the menu bar through the menus named, or null. */
	private static JMenuItem menuItem(JMenuBar bar, String... path)
	{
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
		ClientApp.setApp(client);
		assertTrue(client.isNetworked());

		String location = dir.resolve("served").toString();
		assertTrue(client.newWorkspace(location, "Served Shed", "on the server", 2, -5));
		assertTrue(Proxy.isProxyClass(ClientApp.Workspace().getData().getClass()), "the workspace is reached through java.rmi");
		String path = ClientApp.Workspace().getWorkspacePath();
		assertTrue(client.closeWorkspace());
		assertTrue(client.openWorkspace(path));
		assertEquals("Served Shed", ClientApp.Workspace().getName());
		assertEquals("on the server", ClientApp.Workspace().getDescription());
		assertEquals(-5, ClientApp.Workspace().getGmtOffset());
	}
}
