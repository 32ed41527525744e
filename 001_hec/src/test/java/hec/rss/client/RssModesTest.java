package hec.rss.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.client.LoginInfo;
import hec.io.Identifier;
import hec.map.LocalPt;
import hec.map.MapGlyph;
import hec.map.streamAlignment.StreamAlignmentGlyph;
import hec.model.StreamElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens the program's main window on a small watershed (one stream, 10 km long, running south)
 * and works each mode through its own calls: Watershed Setup shows the streams, Reservoir Network
 * adds a reservoir with the network editor and opens it in the reservoir editor.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RssModesTest
{
	@TempDir
	static Path dir;

	static RSS app;
	static RssFrame frame;

	/** The stream alignment file of the watershed: two end nodes and the stream between them. */
	static final String STREAM_ALIGN = String.join("\n",
			"Alignment Name=Small",
			"Description=one stream",
			"StreamNode=1",
			"StreamNode Location=0.0,10000.0",
			"StreamNode Coord=0.0",
			"StreamNode End",
			"StreamNode=2",
			"StreamNode Location=0.0,0.0",
			"StreamNode Coord=1.0",
			"StreamNode End",
			"StreamElement=1",
			"StreamElement Name=Main River",
			"StreamElement UpstreamStation=10000.0",
			"StreamElement DownstreamStation=0.0",
			"StreamElement UpstreamNode=1",
			"StreamElement DownstreamNode=2",
			"StreamElement Line=0.0,10000.0;0.0,0.0",
			"StreamElement End",
			"");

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

	/**
	 * Presses the button of that text on the first modal dialog that shows within the time
	 * (from a thread of its own, since the dialog blocks the caller).
	 */
	static Thread pressWhenShown(String buttonText)
	{
		Thread t = new Thread(() -> {
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end)
			{
				for (Window w : Window.getWindows())
				{
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal())
					{
						AbstractButton b = findButton(w, buttonText);
						if (b != null)
						{
							EventQueue.invokeLater(b::doClick);
							return;
						}
					}
				}
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}, "press " + buttonText);
		t.setDaemon(true);
		t.start();
		return t;
	}

	static AbstractButton findButton(Component c, String text)
	{
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
		{
			return (AbstractButton) c;
		}
		if (c instanceof Container)
		{
			for (Component child : ((Container) c).getComponents())
			{
				AbstractButton b = findButton(child, text);
				if (b != null)
				{
					return b;
				}
			}
		}
		return null;
	}

	static <G extends MapGlyph> G findGlyph(Class<G> cls)
	{
		return cls.cast(frame.getMapPanel().findGlyphOfClass(cls, true));
	}

	@BeforeAll
	static void openTheProgramOnASmallWatershed() throws Exception
	{
		System.setProperty("nohandler", "true");
		LoginInfo info = new LoginInfo();
		info.user = System.getProperty("user.name");
		onEdt(() -> {
			RSS.setRssApp(new RSS(info));
			RSS.setRssFrame(new RssFrame());
			RSS.rssFrame().setRssApp(RSS.rssApp());
			return null;
		});
		app = RSS.rssApp();
		frame = RSS.rssFrame();
		// the watershed is made, closed, given its streams and opened again
		assertTrue(onEdt(() -> app.newWorkspace(dir.toString(), "Small", "a test watershed", 1, 0)));
		String wsPath = ClientApp.Workspace().getWorkspacePath();
		onEdt(() -> app.closeWorkspace());
		Files.write(new File(wsPath, "stream.align").toPath(), STREAM_ALIGN.getBytes(StandardCharsets.UTF_8));
		assertTrue(onEdt(() -> app.openWorkspace(wsPath)));
		onEdt(() -> {
			frame.setSize(1000, 800);
			frame.setVisible(true);
			return null;
		});
	}

	@AfterAll
	static void close() throws Exception
	{
		if (frame != null)
		{
			onEdt(() -> {
				for (Window w : Window.getWindows())
				{
					w.dispose();
				}
				return null;
			});
		}
	}

	@Test
	@Order(1)
	void watershedSetupShowsTheStreamsOnTheMap() throws Exception
	{
		ClientMode mode = onEdt(() -> {
			assertTrue(frame.selectMode("Watershed Setup"));
			return frame.getCurrentMode();
		});
		assertTrue(mode instanceof RssWatershedConfigMode, "current mode " + mode);
		StreamAlignmentGlyph streams = onEdt(() -> findGlyph(StreamAlignmentGlyph.class));
		assertNotNull(streams, "the map shows the stream alignment");
		StreamElement river = streams.findReach("Main River");
		assertNotNull(river);
		assertEquals(10000.0, river.getLine().getLength(), 1e-6);
	}

	@Test
	@Order(2)
	void reservoirNetworkAddsAReservoirWithTheNetworkEditor() throws Exception
	{
		RSimNetworkMode mode = onEdt(() -> {
			assertTrue(frame.selectMode(RSimNetworkMode.MODE_NAME));
			return (RSimNetworkMode) frame.getCurrentMode();
		});
		// a new network, made and opened as File > New Network does
		RssSystem network = onEdt(() -> {
			Identifier id = ClientApp.Workspace().getManagerIdentifier(RSimNetworkMode.MODELNAME,
					RSimNetworkMode.NETWORK_CLASSNAME, "Net1", RSimNetworkMode.NETWORK_EXTENSION);
			RssSystem n = (RssSystem) ClientApp.Workspace().newManager(RSimNetworkMode.MODELNAME,
					RSimNetworkMode.NETWORK_CLASSNAME);
			n.setIdentifier(id);
			n.setName("Net1");
			assertTrue(ClientApp.Workspace().saveManagerAs(RSimNetworkMode.MODELNAME, n, id));
			mode.openNetwork(id);
			return mode.getNetwork();
		});
		assertNotNull(network);
		RssSystemGlyph glyph = onEdt(() -> findGlyph(RssSystemGlyph.class));
		assertNotNull(glyph, "the network is on the map");

		// the reservoir's two nodes, 2 km and 6 km down the river, picked on the map as the
		// reservoir tool does
		StreamAlignmentGlyph streams = onEdt(() -> findGlyph(StreamAlignmentGlyph.class));
		Vector<LocalPt> pts = new Vector<>();
		Vector<RssNode> nodes = new Vector<>();
		onEdt(() -> {
			frame.getMapPanel().showAll();
			for (double n : new double[] {8000.0, 4000.0})
			{
				LocalPt lp = frame.getMapPanel().scale().wp2lp(new hec.geometry.WorldPt(0.0, n));
				RssNode node = glyph.createReservoirNode(lp, null, nodes.isEmpty() ? null : nodes);
				assertNotNull(node, "a node on the river at n=" + n);
				pts.add(lp);
				nodes.add(node);
			}
			return null;
		});
		Vector dirs = new Vector();
		Vector segments = new Vector();
		String fault = streams.getStreamSegmentsByNodes(nodes, dirs, segments);
		assertEquals(null, fault);
		// the editor asks for the name: OK takes the default
		pressWhenShown("OK");
		onEdt(() -> {
			glyph.createReservoir(pts, nodes, dirs, segments);
			return null;
		});
		ReservoirElement res = network.findReservoir("Reservoir 1");
		assertNotNull(res, "the network has the new reservoir; its reservoirs: "
				+ String.join(",", network.getReservoirNames()));
		assertSame(network, res.getSystem());

		// the reservoir editor opens on it
		onEdt(() -> {
			mode.editReservoir(network, res.getName(), true);
			return null;
		});
		ReservoirJFrame editor = onEdt(() -> {
			for (Window w : Window.getWindows())
			{
				if (w instanceof ReservoirJFrame && w.isShowing())
				{
					return (ReservoirJFrame) w;
				}
			}
			return null;
		});
		assertNotNull(editor, "the reservoir editor shows");
	}
}
