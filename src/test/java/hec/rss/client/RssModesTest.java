package hec.rss.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.client.LoginInfo;
import hec.clientapp.model.StreamAlignment;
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
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens the program's main window on a small watershed (one stream, 10 km long, running south)
 * and works each mode through its own calls: Watershed Setup shows the streams, Reservoir Network
 * adds a reservoir with the network editor and opens it in the reservoir editor, Simulation makes
 * a simulation of an alternative made in the alternative editor, computes it and plots the
 * reservoir; a second simulation, of two alternatives of other records, is made from the base
 * alternatives, and a simulation opened again with its watershed computes.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(300)
class RssModesTest
{
	/** Modal dialogs that showed without a test waiting for them: their titles and texts. */
	static final java.util.List<String> strayDialogs = new java.util.concurrent.CopyOnWriteArrayList<>();

	/**
	 * Watches for modal dialogs no test presses a button on (a message the program posts): each is
	 * noted with its text and closed after 10 s, so a test fails on what it shows instead of
	 * hanging.
	 */
	static void watchStrayDialogs()
	{
		Thread t = new Thread(() -> {
			java.util.Map<Window, Long> seen = new java.util.HashMap<>();
			while (true)
			{
				long now = System.currentTimeMillis();
				// a dialog shown again (the program reuses some) counts from its new showing
				seen.keySet().removeIf(w -> !w.isShowing());
				for (Window w : Window.getWindows())
				{
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal())
					{
						Long first = seen.putIfAbsent(w, now);
						if (first != null && now - first > 10000)
						{
							strayDialogs.add(((JDialog) w).getTitle() + ": " + texts(w));
							EventQueue.invokeLater(() -> w.setVisible(false));
							seen.remove(w);
						}
					}
				}
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}, "stray dialogs");
		t.setDaemon(true);
		t.start();
	}

	/** The user goes to the Reservoir Network mode. */
	static RSimNetworkMode networkMode() throws Exception
	{
		return onEdt(() -> {
			assertTrue(frame.selectMode(RSimNetworkMode.MODE_NAME));
			return (RSimNetworkMode) frame.getCurrentMode();
		});
	}

	/** The user goes to the Simulation mode. */
	static RSimSimulationMode simulationMode() throws Exception
	{
		return onEdt(() -> {
			assertTrue(frame.selectMode(RSimSimulationMode.MODE_NAME));
			return (RSimSimulationMode) frame.getCurrentMode();
		});
	}

	static String texts(Component c)
	{
		StringBuilder sb = new StringBuilder();
		if (c instanceof javax.swing.JLabel)
		{
			sb.append(((javax.swing.JLabel) c).getText()).append(' ');
		}
		else if (c instanceof javax.swing.text.JTextComponent)
		{
			sb.append(((javax.swing.text.JTextComponent) c).getText()).append(' ');
		}
		if (c instanceof Container)
		{
			for (Component child : ((Container) c).getComponents())
			{
				sb.append(texts(child));
			}
		}
		return sb.toString();
	}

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
			"StreamNode Coord=1.0",
			"StreamNode End",
			"StreamNode=2",
			"StreamNode Location=0.0,0.0",
			"StreamNode Coord=0.0",
			"StreamNode End",
			"StreamElement=1",
			"StreamElement Name=Main River",
			"StreamElement UpstreamStation=10000.0",
			"StreamElement DownstreamStation=0.0",
			"StreamElement UpstreamNode=1",
			"StreamElement DownstreamNode=2",
			"StreamElement Line=0.0,0.0;0.0,10000.0",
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
		return poll("press " + buttonText, () -> {
			for (Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal())
				{
					AbstractButton b = findButton(w, buttonText);
					if (b != null)
					{
						EventQueue.invokeLater(b::doClick);
						return true;
					}
				}
			}
			return false;
		});
	}

	/**
	 * When a showing dialog of that title appears (within 20 s), runs the action on it on the event
	 * thread (from a thread of its own, since the dialog blocks the caller).
	 */
	static Thread whenShown(String title, java.util.function.Consumer<JDialog> action)
	{
		return poll("act on " + title, () -> {
			for (Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
				{
					EventQueue.invokeLater(() -> action.accept((JDialog) w));
					return true;
				}
			}
			return false;
		});
	}

	/** Asks every 100 ms, for 20 s at most, until the step says it is done, on a thread of that name. */
	static Thread poll(String name, java.util.function.BooleanSupplier step)
	{
		Thread t = new Thread(() -> {
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end && !step.getAsBoolean())
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}, name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * When a showing dialog of the class appears (within 20 s), runs the action on it on the event
	 * thread, then presses its button of that text (from a thread of its own, since the dialog
	 * blocks the caller).
	 */
	static <D extends Window> Thread whenShown(Class<D> cls, java.util.function.Consumer<D> action, String buttonText)
	{
		return poll("act on " + cls.getSimpleName(), () -> {
			for (Window w : Window.getWindows())
			{
				if (cls.isInstance(w) && w.isShowing())
				{
					try
					{
						EventQueue.invokeAndWait(() -> {
							action.accept(cls.cast(w));
							AbstractButton b = findButton(w, buttonText);
							if (b != null)
							{
								EventQueue.invokeLater(b::doClick);
							}
						});
					}
					catch (Exception e)
					{
						strayDialogs.add("acting on " + cls.getSimpleName() + ": " + e);
					}
					return true;
				}
			}
			return false;
		});
	}

	static <C extends Component> C findComponent(Component c, Class<C> cls)
	{
		if (cls.isInstance(c))
		{
			return cls.cast(c);
		}
		if (c instanceof Container)
		{
			for (Component child : ((Container) c).getComponents())
			{
				C found = findComponent(child, cls);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Makes a simulation with the Simulation mode's dialog: its name, the tests' time window and
	 * the alternatives whose names start with alternatives; answers are the buttons pressed on the
	 * questions it asks.
	 */
	static RSimSimulationMode newSimulation(String name, String alternatives, String... answers) throws Exception
	{
		RSimSimulationMode simMode = simulationMode();
		whenShown(SimulationDialog.class, d -> {
			d.jTFName.setText(name);
			java.util.TimeZone tz = ClientApp.Workspace().getTimeZone();
			d.m_lookbackDateGroup.setDateTime(new hec.heclib.util.HecTime("01Jan2000", "0100"), tz);
			d.m_StartDateGroup.setDateTime(new hec.heclib.util.HecTime("01Jan2000", "1200"), tz);
			d.m_endDateGroup.setDateTime(new hec.heclib.util.HecTime("03Jan2000", "2400"), tz);
			for (int r = 0; r < d.alternativeTable.getRowCount(); r++)
			{
				d.alternativeTable.setValueAt(d.alternativeTable.getValueAt(r, 1).toString().startsWith(alternatives), r, 0);
			}
		}, "OK");
		for (String answer : answers)
		{
			pressWhenShown(answer);
		}
		onEdt(() -> {
			simMode.newSimulation();
			return null;
		});
		return simMode;
	}

	/** Selects the alternative named so in the alternative editor's table (call on the event thread). */
	private static void selectAlternative(AlternativeEditor e, String name)
	{
		for (int r = 0; r < e.alternativeTable.getRowCount(); r++)
		{
			if (name.equals(e.alternativeTable.getValueAt(r, 0).toString()))
			{
				e.alternativeTable.setRowSelectionInterval(r, r);
			}
		}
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
		// what RSS.startPriroVan registers before the frame is made
		hec.model.ClassNameMapper.addClassNameMapping("hec.model.StreamAlignment", StreamAlignment.class.getName());
		hec.model.ClassNameMapper.addClassNameMapping("hec.model.ModelAlt", hec.watershed.model.ModelAlt.class.getName());
		hec.model.ClassNameMapper.addClassNameMapping("hec.model.SimulationPeriod", hec.clientapp.model.SimulationPeriod.class.getName());
		hec.model.ClassNameMapper.addClassNameMapping("hec.model.TSDataSet", hec.clientapp.model.TSDataSet.class.getName());
		hec.clientapp.model.SimulationRun.setDefaultModelAltClassName(hec.watershed.model.ModelAlt.class.getName());
		watchStrayDialogs();
		// the terms of use show once, when the frame is made
		pressWhenShown("Acknowledge");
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
		// the main window shows first, as RSS.main does, then the watershed is opened in it
		onEdt(() -> {
			frame.setSize(1000, 800);
			frame.setVisible(true);
			return null;
		});
		// the watershed is made, closed, given its streams (its stream alignment file) and opened
		// again
		assertTrue(onEdt(() -> app.newWorkspace(dir.toString(), "Small", "a test watershed", 1, 0)));
		String wsPath = ClientApp.Workspace().getWorkspacePath();
		onEdt(() -> app.closeWorkspace());
		Files.write(new File(wsPath, "stream.align").toPath(), STREAM_ALIGN.getBytes(StandardCharsets.UTF_8));
		assertTrue(onEdt(() -> app.openWorkspace(wsPath)));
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
			// the user comes to Watershed Setup from another mode
			assertTrue(frame.selectMode(RSimNetworkMode.MODE_NAME));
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
	@Order(1)
	void watershedSetupDrawsAStreamWithItsStreamTool() throws Exception
	{
		// the stream tool of the mode's map tools is chosen
		hec.map.MapCanvas canvas = onEdt(() -> {
			assertTrue(frame.selectMode(RSimNetworkMode.MODE_NAME));
			assertTrue(frame.selectMode("Watershed Setup"));
			for (Component c : frame.getCurrentMode().mapTools().getComponents())
			{
				if ("Stream Tool".equals(((javax.swing.JComponent) c).getToolTipText()))
				{
					((AbstractButton) c).doClick();
				}
			}
			return frame.getMapPanel().viewport();
		});
		double pixel = frame.getMapPanel().scale().getZoom();
		// the stream is clicked from its mouth up, east of the river, and ended with a double click
		double[][] at = { { 3000, 1000 }, { 4000, 5000 }, { 3000, 9000 }, { 3000, 9000 } };
		onEdt(() -> {
			for (int i = 0; i < at.length; i++)
			{
				LocalPt p = frame.getMapPanel().scale().wp2lp(new hec.geometry.WorldPt(at[i][0], at[i][1]));
				canvas.dispatchEvent(new java.awt.event.MouseEvent(canvas, java.awt.event.MouseEvent.MOUSE_CLICKED,
						System.currentTimeMillis(), 0, p.x, p.y, i == 3 ? 2 : 1, false, java.awt.event.MouseEvent.BUTTON1));
			}
			return null;
		});
		// it is in the stream alignment under the name the alignment gives a new stream, and once the
		// watershed is saved, closed and opened again it is read back with its points and stations
		assertNotNull(onEdt(() -> findGlyph(StreamAlignmentGlyph.class).findReach("Stream 2")));
		String wsPath = ClientApp.Workspace().getWorkspacePath();
		assertTrue(onEdt(() -> app.saveWorkspace() && app.closeWorkspace() && app.openWorkspace(wsPath)));
		StreamElement stream = onEdt(() -> {
			assertTrue(frame.selectMode(RSimNetworkMode.MODE_NAME));
			assertTrue(frame.selectMode("Watershed Setup"));
			return findGlyph(StreamAlignmentGlyph.class).findReach("Stream 2");
		});
		assertNotNull(stream, "the stream was saved with the watershed");
		assertEquals(3, stream.getLine().pts.size());
		assertEquals(3000, stream.getLine().getFirstPt().e, pixel);
		assertEquals(1000, stream.getLine().getFirstPt().n, pixel);
		assertEquals(0, stream.getStationByCoord(0), 1e-6);
		assertEquals(stream.getLine().getLength(), stream.getStationByCoord(1), 1e-6);
	}

	@Test
	@Order(2)
	void reservoirNetworkAddsAReservoirWithTheNetworkEditor() throws Exception
	{
		RSimNetworkMode mode = networkMode();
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
		// Edit > Allow Editing: the network is locked for this user
		assertTrue(onEdt(() -> mode.lockConfiguration(true)), "the network is locked for editing");

		// the reservoir is drawn with the network editor's reservoir tool: a control-click on the
		// river 2 km below its head starts it, the mouse moves 4 km down and is released there
		hec.map.MapCanvas canvas = onEdt(() -> {
			frame.getMapPanel().showAll();
			return frame.getMapPanel().viewport();
		});
		RssResMouseAdapter tool = onEdt(() -> {
			RssResMouseAdapter t = new RssResMouseAdapter(frame.getMapPanel(), canvas);
			t.init();
			return t;
		});
		LocalPt top = onEdt(() -> frame.getMapPanel().scale().wp2lp(new hec.geometry.WorldPt(0.0, 8000.0)));
		LocalPt bottom = onEdt(() -> frame.getMapPanel().scale().wp2lp(new hec.geometry.WorldPt(0.0, 4000.0)));
		onEdt(() -> {
			long t = System.currentTimeMillis();
			tool.mouseClicked(new java.awt.event.MouseEvent(canvas, java.awt.event.MouseEvent.MOUSE_CLICKED, t,
					java.awt.event.InputEvent.CTRL_DOWN_MASK | java.awt.event.InputEvent.BUTTON1_DOWN_MASK, top.x, top.y, 1, false,
					java.awt.event.MouseEvent.BUTTON1));
			tool.mouseMoved(new java.awt.event.MouseEvent(canvas, java.awt.event.MouseEvent.MOUSE_MOVED, t + 10, 0,
					bottom.x, bottom.y, 0, false));
			return null;
		});
		// the editor asks for the new reservoir's name: OK takes the default
		pressWhenShown("OK");
		onEdt(() -> {
			tool.mouseReleased(new java.awt.event.MouseEvent(canvas, java.awt.event.MouseEvent.MOUSE_RELEASED,
					System.currentTimeMillis(), 0, bottom.x, bottom.y, 1, false, java.awt.event.MouseEvent.BUTTON1));
			return null;
		});
		String[] names = network.getReservoirNames();
		assertEquals(1, names == null ? 0 : names.length, "one reservoir; messages: " + strayDialogs);
		// it has the default name the editor offered
		ReservoirElement res = network.findReservoir(names[0]);
		assertNotNull(res, "the network has the new reservoir; its reservoirs: "
				+ java.util.Arrays.toString(network.getReservoirNames()) + "; messages: " + strayDialogs);
		assertEquals(2, res.getNodeVector().size(), "the reservoir's nodes: where the river enters and leaves");
		// the river runs south: the reservoir takes its inflow at 8 km, above its outflow at 4 km
		assertEquals(8000.0, res.getUpstreamNode().getLocation().n, 100.0);
		assertEquals(4000.0, res.getDownstreamNode().getLocation().n, 100.0);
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

		// its Operations tab makes an operation set (Operations > New asks its name), and the
		// editor saves it into the network
		whenShown(hec.gui.NameDialog.class, d -> d.setName("Ops"), "OK");
		onEdt(() -> {
			editor.jResTabbedPane.setSelectedComponent(editor.getOperationsPanel());
			editor.getOperationsPanel().mNewOperationSet_ActionPerformed();
			return null;
		});
		assertTrue(onEdt(() -> editor.saveForm()), "the reservoir is saved; messages: " + strayDialogs);
		assertNotNull(res.getReservoirOp().getOperationSet("Ops"), "the network's reservoir has the operation set");
	}

	/**
	 * Back in Reservoir Network after the compute: a junction is placed with the network editor's
	 * junction tool and opens in the junction editor, the reservoir editor shows its pool, and a
	 * rule is added to the conservation zone of the operation set in its Operations tab.
	 */
	@Test
	@Order(5)
	void reservoirNetworkAddsAJunctionAndAZoneRule() throws Exception
	{
		RSimNetworkMode mode = networkMode();
		RssSystem network = mode.getNetwork();
		assertTrue(onEdt(() -> mode.lockConfiguration(true)), "the network is locked for editing");
		// a control-click on the river 1 km below its head; the editor asks the junction's name
		pressWhenShown("OK");
		onEdt(() -> {
			frame.getMapPanel().showAll();
			hec.map.MapCanvas canvas = frame.getMapPanel().viewport();
			RssJuncMouseAdapter tool = new RssJuncMouseAdapter(frame.getMapPanel(), canvas);
			tool.init();
			LocalPt p = frame.getMapPanel().scale().wp2lp(new hec.geometry.WorldPt(0.0, 9000.0));
			tool.mouseReleased(new java.awt.event.MouseEvent(canvas, java.awt.event.MouseEvent.MOUSE_RELEASED,
					System.currentTimeMillis(), java.awt.event.InputEvent.CTRL_DOWN_MASK, p.x, p.y, 1, false,
					java.awt.event.MouseEvent.BUTTON1));
			return null;
		});
		String[] junctions = network.getJunctionNames();
		assertEquals(3, junctions.length, "the reservoir's two junctions and the new one; messages: " + strayDialogs);
		// it flows out where it was placed
		assertEquals(9000.0, network.findJunction(junctions[2]).getDownstreamNode().getLocation().n, 100.0);
		onEdt(() -> {
			mode.editJunction(junctions[2]);
			return null;
		});
		assertNotNull(onEdt(() -> findShowing(hec.rss.server.JunctionDialog.class)), "the junction editor shows");

		// the reservoir editor (left open by the first case, it offers to save its changes): each
		// part of its physical tree shows and the last, the dam, gets a controlled outlet; then a
		// rule named in the new rule dialog, released from the reservoir, goes into the
		// conservation zone of "Ops"
		ReservoirElement res = network.findReservoir(network.getReservoirNames()[0]);
		pressWhenShown("No");
		ReservoirJFrame editor = onEdt(() -> {
			mode.editReservoir(network, res.getName(), true);
			ReservoirJFrame e = findShowing(ReservoirJFrame.class);
			e.jResTabbedPane.setSelectedIndex(0);
			for (int i = 0; i < e._jPanelPhysical._tree.getRowCount(); i++)
			{
				e._jPanelPhysical._tree.setSelectionRow(i);
			}
			e._jPanelPhysical._tree.addControlledOutlet();
			return e;
		});
		whenShown(RuleDlg.class, d -> {
			d._nameTxt.setText("Max Release");
			d._controllerChoice.setSelectedIndex(0);
			d._ruleChoice.setSelectedItem("Release Function");
		}, "OK");
		onEdt(() -> {
			JOperationsPanel ops = editor.getOperationsPanel();
			editor.jResTabbedPane.setSelectedComponent(ops);
			ops.jZoneTree.setSelectionRow(1);
			ops.mNewRule_ActionPerformed();
			return null;
		});
		assertTrue(onEdt(() -> editor.saveForm()), "the reservoir is saved; messages: " + strayDialogs);
		java.util.List<hec.rss.model.OpRule> rules = res.getReservoirOp().getOperationSet("Ops")
				.getZone(hec.rss.model.OpSet.CONSERVATION_ZONE).getRules(new java.util.ArrayList<>());
		assertEquals(1, rules.size(), "the zone's rules; messages: " + strayDialogs);
		assertEquals("MAX RELEASE", rules.get(0).getName().toUpperCase());

		// read back from its file, the network's reservoir offers in the new rule dialog what
		// releases its water (the reservoir, its dam and the outlet) and the rules each of them takes
		String[] lists = onEdt(() -> {
			mode.saveNetwork();
			ClientApp.Workspace().getManagerProxy(RSimNetworkMode.MODELNAME, network.getIdentifier()).dropManager();
			RssSystem reread = (RssSystem) ClientApp.Workspace().openManager(RSimNetworkMode.MODELNAME, network.getIdentifier());
			RuleDlg d = new RuleDlg(editor, true);
			d.setResOpSetRules(reread.findReservoir(res.getName()).getReservoirOp());
			String from = "";
			for (int i = 0; i < d._controllerChoice.getItemCount(); i++)
			{
				from += d._controllerChoice.getItemAt(i) + ";";
			}
			d._controllerChoice.setSelectedIndex(0);
			String types = "" + d._ruleChoice.getItemCount();
			d.dispose();
			return new String[] {from, types};
		});
		assertEquals(3, lists[0].split(";").length, "released from: " + lists[0]);
		assertTrue(Integer.parseInt(lists[1]) > 0, "rule types of " + lists[0]);
	}

	static <W extends Window> W findShowing(Class<W> cls)
	{
		for (Window w : Window.getWindows())
		{
			if (cls.isInstance(w) && w.isShowing())
			{
				return cls.cast(w);
			}
		}
		return null;
	}

	/** Writes an hourly inflow record //LAKE INFLOW/FLOW-LOCAL//1HOUR/fPart/ of one value from 01Jan2000 on. */
	static void writeInflow(String dss, String fPart, double value)
	{
		hec.io.TimeSeriesContainer tsc = new hec.io.TimeSeriesContainer();
		int[] times = new int[73];
		double[] flow = new double[73];
		int t0 = new hec.heclib.util.HecTime("01Jan2000", "0000").value();
		for (int i = 0; i < times.length; i++)
		{
			times[i] = t0 + 60 * i;
			flow[i] = value;
		}
		tsc.set(flow, times);
		tsc.fullName = "//LAKE INFLOW/FLOW-LOCAL//1HOUR/" + fPart + "/";
		tsc.units = "CFS";
		tsc.type = "PER-AVER";
		tsc.interval = 60;
		hec.heclib.dss.HecTimeSeries dssFile = new hec.heclib.dss.HecTimeSeries();
		dssFile.setDSSFileName(dss);
		assertEquals(0, dssFile.write(tsc));
		dssFile.close();
	}

	@Test
	@Order(3)
	void simulationMakesASimulationOfANewAlternative() throws Exception
	{
		RSimNetworkMode netMode = networkMode();
		RssSystem network = netMode.getNetwork();
		assertNotNull(network, "the network of the previous test");
		String resName = network.getReservoirNames()[0];
		// what the reservoir and junction editors would set: the pool's elevation-storage curve
		// (1000 acre-feet a foot) and a local inflow above the reservoir
		onEdt(() -> {
			ReservoirElement res = network.findReservoir(resName);
			hec.model.PairedValues elevStor = new hec.model.PairedValues();
			hec.model.PairedValues elevArea = new hec.model.PairedValues();
			for (int e = 0; e <= 100; e += 10)
			{
				elevStor.addPair(e, 1000.0 * e);
				elevArea.addPair(e, 1000.0);
			}
			res.getStorageFunction().setCapacityValues(elevStor, elevArea);
			Vector<String[]> flows = new Vector<>();
			flows.add(new String[] {"Lake Inflow", "1.0", null, null});
			((hec.rss.model.JunctionElement) res.getUpstreamNode().getUpstreamElement()).setLocalFlowVector(flows);
			netMode.saveNetwork();
			return null;
		});
		// the inflow record: 1000 cfs each hour from the lookback on
		String dss = dir.resolve("input.dss").toString();
		writeInflow(dss, "OBS", 1000.0);

		// an alternative of the network, made with the alternative editor: File > New asks its
		// name, then it is saved
		AlternativeEditor editor = onEdt(() -> netMode.displayAlternativeEditor());
		assertNotNull(editor);
		whenShown(AbstractAlternativeEditor.SaveAsDialog.class, d -> d.nameTxt.setText("Alt1"), "OK");
		onEdt(() -> {
			editor.menuItemNew_Action();
			return null;
		});
		assertNotNull(editor.getSelectedAlternative(), "the new alternative; messages: " + strayDialogs);
		onEdt(() -> {
			// the alternative's tabs: an hourly step, the inflow record, the lookback pool
			// elevation and the reservoir's operation set
			editor.getRunControlPanel()._timeStepCombo.setSelectedItem(hec.rss.model.TimeStepUtil.TIME_STEP_1_HR);
			rma.swing.RmaJTable ts = editor._timeSeriesPanel._defaultPanel.timeSeriesTable;
			String[] record = {dss, "", "LAKE INFLOW", "FLOW-LOCAL", "1HOUR", "OBS"};
			for (int c = 0; c < record.length; c++)
			{
				ts.setValueAt(record[c], 0, 3 + c);
			}
			editor._hindcastPanel._hindcastTable.setValueAt("60", 0, 3);
			editor._operationsPanel._resOpsTable.setValueAt("Ops", 0, 1);
			return null;
		});
		assertTrue(onEdt(() -> editor.saveForm()), "the alternative is saved; messages: " + strayDialogs);
		onEdt(() -> {
			editor.setVisible(false);
			return null;
		});

		// Simulation: a new simulation of the alternative over two and a half days, made with the
		// mode's dialog
		RSimSimulationMode simMode = newSimulation("Sim1", "");
		assertNotNull(simMode.getSimulation(), "the simulation; messages: " + strayDialogs);
		// its run of the alternative is made active (a double-click on it in the simulation tree),
		// and the map shows the run's network
		hec.clientapp.model.SimulationRun run = simMode.getSimulation().getSimulationRun("Alt1");
		assertNotNull(run, "the simulation's run of the alternative");
		onEdt(() -> {
			javax.swing.tree.DefaultMutableTreeNode root = (javax.swing.tree.DefaultMutableTreeNode) simMode.getSimulationTree().getModel().getRoot();
			for (java.util.Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();)
			{
				Object node = e.nextElement();
				if (node instanceof hec.clientapp.client.SimulationRunTreeNode
						&& ((hec.clientapp.client.SimulationRunTreeNode) node).getSimulationRun() == run)
				{
					simMode.getSimulationTree().setActiveRun((hec.clientapp.client.SimulationRunTreeNode) node);
				}
			}
			return null;
		});
		assertSame(run, simMode.getActiveRun());
		assertNotNull(onEdt(() -> findGlyph(RssSystemGlyph.class)), "the run's network is on the map");
	}

	/** The showing plot of a default plot type (a right-click's Plot), or null. */
	static PlotDialog showingDefaultPlot()
	{
		for (Window w : Window.getWindows())
		{
			if (w instanceof PlotDialog && w.isShowing() && ((PlotDialog) w).getTitle().contains("Default Plot"))
			{
				return (PlotDialog) w;
			}
		}
		return null;
	}

	/**
	 * What the reservoir editor's pool and zone tables would set: the pool's elevation-storage-area
	 * table (1000 acre-feet a foot) and the tops of the operation set's zones (90, 70 and 10 ft).
	 */
	static void givePoolAndZones(ReservoirElement res)
	{
		res.getStorageFunction().emptyCapacityVector();
		for (int e = 0; e <= 100; e += 10)
		{
			res.getStorageFunction().addCapacityRecord(new hec.rss.model.CapacityRecord(e, 1000.0 * e, 1000.0));
		}
		hec.rss.model.OpSet ops = res.getReservoirOp().getOperationSet("Ops");
		double[] tops = {90.0, 70.0, 10.0};
		int[] zones = {hec.rss.model.OpSet.FLOOD_ZONE_ID, ops.getZone(hec.rss.model.OpSet.CONSERVATION_ZONE).getIndex(),
				hec.rss.model.OpSet.INACTIVE_ZONE_ID};
		for (int i = 0; i < zones.length; i++)
		{
			hec.rss.model.StorageZone z = ops.getZone(zones[i]);
			z.setIndependentVariable(new hec.rss.model.IndependentVariable(hec.rss.model.IndependentVariable.DATE_TYPE));
			z.setConstantValue(tops[i]);
		}
	}

	@Test
	@Order(4)
	void simulationComputesTheAlternativeAndPlotsTheReservoir() throws Exception
	{
		RSimSimulationMode simMode = onEdt(() -> (RSimSimulationMode) frame.getCurrentMode());
		assertNotNull(simMode.getSimulation(), "the simulation of the previous test");
		String resName = simMode.getNetwork().getReservoirNames()[0];
		hec.clientapp.model.SimulationRun run = simMode.getActiveRun();
		// what the reservoir editor's pool and zone tables would set in the run's network: the
		// pool's elevation-storage-area table (1000 acre-feet a foot) and the tops of the operation
		// set's zones (the lookback pool, 60 ft, is in the conservation zone)
		onEdt(() -> {
			givePoolAndZones(simMode.getNetwork().findReservoir(resName));
			assertTrue(simMode.getNetwork().saveManager(), "the run's network is saved");
			return null;
		});

		// Compute, as the mode's compute action does, and wait for it
		assertTrue(onEdt(() -> simMode.computeRun(run, 1, true, true)), "the compute ran; messages: " + strayDialogs);

		// the reservoir's plot shows the computed series
		hec.gfx2d.G2dDialog plot = onEdt(() -> simMode.plotReservoir(resName, RSimPopupMenuHandler.DEFAULT));
		assertNotNull(plot, "the reservoir's plot; messages: " + strayDialogs);
		java.util.Vector objs = onEdt(() -> plot.getPlotpanel().getPlotObjects());
		assertTrue(objs != null && !objs.isEmpty(), "the plot has series");
		int withValues = 0;
		for (Object o : objs)
		{
			double[] y = o instanceof hec.gfx2d.G2dObject ? ((hec.gfx2d.G2dObject) o).getYValues(0) : null;
			if (y != null && y.length > 0)
			{
				withValues++;
			}
		}
		assertTrue(withValues > 0, "a plotted series has computed values: " + objs);

		// a right-click on the reservoir lists its plot types; "Plot", its default plot type,
		// opens a plot of its computed elevation and flows
		ReservoirElement res = simMode.getNetwork().findReservoir(resName);
		AbstractButton plotItem = onEdt(() -> {
			assertTrue(simMode.objectPopupMenu(res, new hec.map.LocalPt(20, 20)));
			return findButton((Component) javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()[0], "Plot");
		});
		assertNotNull(plotItem, "the popup's Plot entry");
		onEdt(() -> {
			plotItem.doClick();
			return null;
		});
		PlotDialog typePlot = onEdt(RssModesTest::showingDefaultPlot);
		assertNotNull(typePlot, "the default plot type's plot; messages: " + strayDialogs);
		java.util.List<String> plotted = new java.util.ArrayList<>();
		for (Object v : typePlot.getG2dPanel().getViewportVector())
		{
			for (Object g : ((hec.gfx2d.Viewport) v).getGlyphVector())
			{
				hec.gfx2d.G2dObject o = ((hec.gfx2d.G2dGlyph) g).getG2dObject();
				if (o.getYValues(0) != null && o.getYValues(0).length > 0)
				{
					plotted.add(o.getName());
				}
			}
		}
		assertTrue(plotted.stream().anyMatch(n -> n.contains("/Elev/")) && plotted.stream().anyMatch(n -> n.contains("/Flow-OUT/")),
				"elevation and outflow plotted: " + plotted);
		// its File > Tabulate shows the plotted series in a table, a column each beside the times
		onEdt(() -> {
			for (int m = 0; m < typePlot.getJMenuBar().getMenuCount(); m++)
			{
				javax.swing.JMenu menu = typePlot.getJMenuBar().getMenu(m);
				for (int i = 0; "File".equals(menu.getText()) && i < menu.getItemCount(); i++)
				{
					if (menu.getItem(i) != null && "Tabulate".equals(menu.getItem(i).getText()))
					{
						menu.getItem(i).doClick();
					}
				}
			}
			return null;
		});
		hec.dataTable.HecDataTableFrame tableFrame = onEdt(() -> findShowing(hec.dataTable.HecDataTableFrame.class));
		assertNotNull(tableFrame, "the plot's table");
		javax.swing.JTable values = onEdt(() -> findComponent(tableFrame, javax.swing.JTable.class));
		assertEquals(plotted.size() + 1, values.getColumnCount(), "a column a plotted series");
		int elevColumn = -1;
		for (int c = 1; c < values.getColumnCount(); c++)
		{
			elevColumn = values.getColumnName(c).contains("/Elev/") ? c : elevColumn;
		}
		assertTrue(elevColumn > 0, "the pool elevation's column");
		assertEquals(60.0, (Double) values.getValueAt(1, elevColumn), 0.01, "the pool elevation at the lookback");
		// its last row is the run's end, 03Jan2000 2400: the pool, filling with no outlet, is at
		// the maximum of the summary report below
		int last = values.getRowCount() - 1;
		assertEquals("03Jan2000, 24:00", String.valueOf(values.getValueAt(last, 0)), "the last time tabulated");
		assertEquals(60.0 + 60 * 1000.0 * 3600 / 43560 / 1000, (Double) values.getValueAt(last, elevColumn), 0.01, "the pool at the end");
		onEdt(() -> {
			tableFrame.dispose();
			return null;
		});

		// Reports > Reservoir Summary lists the reservoir with computed values (its pool, filled
		// from the inflow, is above zero)
		RssSummaryJFrame report = onEdt(() -> simMode.displayReservoirSummaryReport());
		assertNotNull(report, "the reservoir summary report");
		javax.swing.JTable table = onEdt(() -> findComponent(report, javax.swing.JTable.class));
		assertEquals(resName, String.valueOf(table.getValueAt(0, 0)));
		boolean computed = false;
		for (int r = 0; r < table.getRowCount(); r++)
		{
			for (int c = 1; c < table.getColumnCount(); c++)
			{
				Object v = table.getValueAt(r, c);
				computed |= v != null && v.toString().matches("-?[0-9.,]+") && Double.parseDouble(v.toString().replace(",", "")) != 0.0;
			}
		}
		assertTrue(computed, "the report shows computed values");
		// the pool, 60 ft at the lookback with no outlet to release, rises by the inflow's volume
		// over the 60 hours from the start: 1000 cfs an hour is 82.6 acre-feet, 0.0826 ft
		int elevationRow = -1;
		for (int r = 0; r < table.getRowCount(); r++)
		{
			elevationRow = String.valueOf(table.getValueAt(r, 0)).startsWith("Elevation") ? r : elevationRow;
		}
		assertTrue(elevationRow > 0, "the report has the pool elevation");
		double[] avgMaxMin = new double[3];
		for (int c = 0; c < 3; c++)
		{
			avgMaxMin[c] = Double.parseDouble(String.valueOf(table.getValueAt(elevationRow, c + 1)).replace(",", ""));
		}
		assertEquals(60.0 + 60 * 1000.0 * 3600 / 43560 / 1000, avgMaxMin[1], 0.01, "maximum pool elevation");
		assertEquals(60.0, avgMaxMin[2], 0.01, "minimum pool elevation");
		assertTrue(avgMaxMin[2] < avgMaxMin[0] && avgMaxMin[0] < avgMaxMin[1], "the average lies between: " + java.util.Arrays.toString(avgMaxMin));

		// the network report of the active run names the F part its records were computed under:
		// the reservoir model's part of the run's name
		Identifier rpt = ClientApp.app().createFile(new Identifier(dir.resolve("Net1.rpt").toString()));
		assertTrue(onEdt(() -> new NetworkReport(simMode.getNetwork(), rpt).writeReport()));
		String fPart = run.getName().substring(0, run.getModelNameLength());
		assertTrue(java.nio.file.Files.readAllLines(dir.resolve("Net1.rpt")).contains("SIM:" + fPart + ",END"), "the SIM line of " + fPart);
	}

	/**
	 * A second alternative of another record (the HIGH inflow) and a second simulation of both:
	 * the new-simulation dialog lists the base alternatives only, the simulation's copies are made
	 * from the base ones (not from the first simulation's), and its extract holds each
	 * alternative's record. Alt1, given another time step in the editor before, is offered and
	 * copied with that step.
	 */
	@Test
	@Order(6)
	void aSecondSimulationCopiesTheBaseAlternativesAndExtractsEachOnesRecord() throws Exception
	{
		// the watershed's managers are read again from their files
		reopenWatershed();
		RSimNetworkMode netMode = networkMode();
		String dss = dir.resolve("input.dss").toString();
		writeInflow(dss, "HIGH", 1500.0);
		AlternativeEditor editor = onEdt(() -> netMode.displayAlternativeEditor());
		whenShown(AbstractAlternativeEditor.SaveAsDialog.class, d -> d.nameTxt.setText("Alt2"), "OK");
		onEdt(() -> {
			editor.menuItemNew_Action();
			editor.getRunControlPanel()._timeStepCombo.setSelectedItem(hec.rss.model.TimeStepUtil.TIME_STEP_1_HR);
			String[] record = {dss, "", "LAKE INFLOW", "FLOW-LOCAL", "1HOUR", "HIGH"};
			for (int c = 0; c < record.length; c++)
			{
				editor._timeSeriesPanel._defaultPanel.timeSeriesTable.setValueAt(record[c], 0, 3 + c);
			}
			editor._hindcastPanel._hindcastTable.setValueAt("60", 0, 3);
			editor._operationsPanel._resOpsTable.setValueAt("Ops", 0, 1);
			return null;
		});
		assertTrue(onEdt(() -> editor.saveForm()), "Alt2 is saved; messages: " + strayDialogs);
		onEdt(() -> {
			editor.setVisible(false);
			return null;
		});
		// Alt1, opened again in the editor, is given a two-hour step and saved
		onEdt(() -> {
			AlternativeEditor e = netMode.displayAlternativeEditor();
			selectAlternative(e, "Alt1");
			assertEquals("Alt1", e.getSelectedAlternative().getName());
			e.getRunControlPanel()._timeStepCombo.setSelectedItem(hec.rss.model.TimeStepUtil.TIME_STEP_2_HR);
			assertTrue(e.saveForm(), "Alt1 is saved; messages: " + strayDialogs);
			e.setVisible(false);
			return null;
		});

		RSimSimulationMode simMode = simulationMode();
		AtomicReference<Integer> listed = new AtomicReference<>();
		AtomicReference<Object> alt1Step = new AtomicReference<>();
		whenShown(SimulationDialog.class, d -> {
			d.jTFName.setText("Sim2");
			java.util.TimeZone tz = ClientApp.Workspace().getTimeZone();
			d.m_lookbackDateGroup.setDateTime(new hec.heclib.util.HecTime("01Jan2000", "0100"), tz);
			d.m_StartDateGroup.setDateTime(new hec.heclib.util.HecTime("01Jan2000", "1200"), tz);
			d.m_endDateGroup.setDateTime(new hec.heclib.util.HecTime("03Jan2000", "2400"), tz);
			listed.set(d.alternativeTable.getRowCount());
			for (int r = 0; r < d.alternativeTable.getRowCount(); r++)
			{
				if (d.alternativeTable.getValueAt(r, 1).toString().startsWith("Alt1"))
				{
					alt1Step.set(d.alternativeTable.getValueAt(r, 3));
				}
			}
			for (int r = 0; r < d.alternativeTable.getRowCount(); r++)
			{
				d.alternativeTable.setValueAt(Boolean.TRUE, r, 0);
			}
		}, "OK");
		pressWhenShown("Yes");
		onEdt(() -> {
			simMode.newSimulation();
			return null;
		});
		assertEquals(2, listed.get(), "Alt1 and Alt2, not Sim1's copy");
		hec.clientapp.model.SimulationPeriod sim = simMode.getSimulation();
		assertEquals("Sim2", sim.getName(), "messages: " + strayDialogs);
		hec.clientapp.model.ModelAlt alt = sim.getSimulationRun("Alt1").getModelAlt("rss");
		assertEquals("Alt1-------:Alt1", alt.getName());
		assertEquals("Alt1-------:Net1", ((hec.rss.model.RssAlt) alt.getManager()).getSystem().getName());
		assertEquals("2HOUR", alt1Step.get(), "the dialog offers Alt1 with its saved step");
		assertEquals("2HOUR", ((hec.rss.model.RssAlt) alt.getManager()).getTimeStepString());
		for (String f : new String[] {"OBS", "HIGH"})
		{
			hec.heclib.dss.HecTimeSeries out = new hec.heclib.dss.HecTimeSeries();
			out.setDSSFileName(sim.getOutputDSSFilePath());
			out.setPathname("//LAKE INFLOW/FLOW-LOCAL//1HOUR/" + f + "/");
			assertEquals(0, out.read(new hec.io.TimeSeriesContainer(), true), "the extract holds the " + f + " record");
		}
	}

	/**
	 * The watershed closed and opened again, the first simulation, opened from its file, computes
	 * its alternative again; its network, edited and saved in the Simulation mode, is the one the
	 * next compute uses.
	 */
	@Test
	@Order(7)
	void aReopenedSimulationComputes() throws Exception
	{
		RSimSimulationMode simMode = onEdt(() -> (RSimSimulationMode) frame.getCurrentMode());
		Identifier id = ClientApp.Workspace().getManagerProxyList("rss")
				.getManagerProxyByName(hec.clientapp.model.SimulationPeriod.class.getName(), "Sim1").getId();
		// a network open in the Reservoir Network mode is not left on the reopened watershed's map
		assertNotNull(onEdt(() -> {
			assertTrue(frame.selectMode(RSimNetworkMode.MODE_NAME));
			((RSimNetworkMode) frame.getCurrentMode()).openNetwork(ClientApp.Workspace().getManagerProxyList("rss")
					.getManagerProxyByName(RSimNetworkMode.NETWORK_CLASSNAME, "Net1").getId());
			return findGlyph(RssSystemGlyph.class);
		}));
		reopenWatershed();
		assertEquals(null, onEdt(() -> findGlyph(RssSystemGlyph.class)));
		hec.clientapp.model.SimulationPeriod sim = onEdt(() -> {
			assertTrue(frame.selectMode(RSimSimulationMode.MODE_NAME));
			hec.clientapp.model.SimulationPeriod s = (hec.clientapp.model.SimulationPeriod) ClientApp.Workspace().openManager("rss", id);
			assertTrue(simMode.setSimulation(s));
			return s;
		});
		hec.clientapp.model.SimulationRun run = sim.getSimulationRun("Alt1");
		assertNotNull(run, "the run of Alt1");
		// the run's details, read before as another status, show the status the compute wrote
		onEdt(() -> {
			RunDetailsUtilities.getRssRun(run).setLastComputeStatus(hec.rss.model.ComputeStatus.FAILED);
			return null;
		});
		assertTrue(onEdt(() -> simMode.computeRun(run, 1, true, true)), "the compute ran; messages: " + strayDialogs);
		assertEquals(hec.rss.model.ComputeStatus.SUCCESSFUL, onEdt(() -> RunDetailsUtilities.getRssRun(run)).getLastComputeStatus());

		// the run's pool given twice the storage a foot, Simulation > Save, Compute: the pool, 60 ft
		// at the lookback, rises by half the inflow's volume in feet
		String resName = onEdt(() -> {
			simMode.setActiveSimRun(run);
			RssSystem network = simMode.getNetwork();
			ReservoirElement res = network.findReservoir(network.getReservoirNames()[0]);
			res.getStorageFunction().emptyCapacityVector();
			for (int e = 0; e <= 100; e += 10)
			{
				res.getStorageFunction().addCapacityRecord(new hec.rss.model.CapacityRecord(e, 2000.0 * e, 2000.0));
			}
			network.setModified(true);
			assertTrue(simMode.saveSimulation());
			return res.getName();
		});
		assertTrue(onEdt(() -> simMode.computeRun(run, 1, true, true)), "the compute ran; messages: " + strayDialogs);
		hec.heclib.dss.HecTimeSeries out = new hec.heclib.dss.HecTimeSeries();
		out.setDSSFileName(sim.getOutputDSSFilePath());
		out.setPathname("//" + resName + "-Pool/Elev//1HOUR/" + run.getName().substring(0, run.getModelNameLength()) + "/");
		hec.io.TimeSeriesContainer elev = new hec.io.TimeSeriesContainer();
		assertEquals(0, out.read(elev, true), "the pool elevation computed");
		assertEquals(60.0 + 60 * 1000.0 * 3600 / 43560 / 2000, java.util.Arrays.stream(elev.values).max().getAsDouble(), 0.01, "maximum pool elevation");
	}

	/** Saves, closes and opens the watershed again, as File > Save, Close and Open do. */
	static void reopenWatershed() throws Exception
	{
		String wsPath = ClientApp.Workspace().getWorkspacePath();
		assertTrue(onEdt(() -> app.saveWorkspace() && app.closeWorkspace() && app.openWorkspace(wsPath)));
	}

	@Test
	@Order(8)
	void simulationSaveWritesAnExcelRangeVariableIntoItsNetwork() throws Exception
	{
		RSimSimulationMode simMode = simulationMode();
		RssSystem network = onEdt(() -> {
			simMode.setActiveSimRun(simMode.getSimulation().getSimulationRun("Alt1"));
			return simMode.getNetwork();
		});
		// what the Global Variable Editor's Save leaves: a new plug-in variable, the network modified
		onEdt(() -> {
			network.newGlobalVariable("ExcelFlows", hec.rss.model.globalvariable.GlobalVariableType.EXTERNAL);
			network.setModified(true);
			return null;
		});
		assertTrue(onEdt(() -> simMode.saveSimulation()), "Simulation > Save");
		// File > Save All writes a later change of the simulation's network too
		assertTrue(onEdt(() -> {
			network.setDescription("saved by Save All");
			network.setModified(true);
			return ClientApp.Workspace().saveAllManagers();
		}));

		RssSystem read = new RssSystem();
		File file = new File(network.getIdentifier().getPath());
		Path path = Path.of(file.isAbsolute() ? file.getPath() : network.makeAbsolutePath(file.getPath()));
		try (java.io.BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8))
		{
			assertTrue(new mil.army.usace.hec.rmi.io.HecAsciiDeserializer(reader).deserializeObject(read));
		}
		assertEquals("saved by Save All", read.getDescription());
		hec.externalplugin.ExternalDataType type = ((hec.rss.model.globalvariable.ExternalGlobalVariable) read.getGlobalVariable("ExcelFlows"))
				.getExternalDataDefinition();
		// read back, it is the Excel plug-in's range, not a missing plug-in's
		assertTrue(hec.externalplugin.ExternalDataPluginManager.getExternalDataPlugin("Excel Data Plugin").getSupportedDataTypes().contains(type),
				String.valueOf(type));
	}

	/**
	 * In the Simulation mode the alternative editor (the simulation edit dialog's Alternative
	 * Editor button) shows the simulation's copy of the alternative and saves an edit into it.
	 */
	@Test
	@Order(9)
	void simulationAlternativeEditorEditsTheSimulationsAlternative() throws Exception
	{
		RSimSimulationMode simMode = simulationMode();
		hec.clientapp.model.SimulationPeriod sim = simMode.getSimulation();
		hec.clientapp.model.ModelAlt malt = sim.getSimulationRun("Alt1").getModelAlt("rss");
		onEdt(() -> {
			simMode.displaySingleAlternativeEditor(malt.getName());
			return null;
		});
		AlternativeEditor editor = simMode.m_singleAlternativeEditor;
		hec.rss.model.RssAlt alt = onEdt(() -> editor.getSelectedAlternative());
		assertNotNull(alt, "the simulation's alternative is listed and selected");
		assertEquals(malt.getManager().getName(), alt.getName(), "the simulation's copy");
		assertTrue(onEdt(() -> {
			editor.nameDescriptionPanel.setDescription("edited in the simulation");
			editor.setModified(true);
			return editor.saveForm();
		}), "messages: " + strayDialogs);
		// read back from the simulation's file
		hec.clientapp.model.ManagerProxy proxy = sim.getManagerProxy("rss", hec.rss.model.RssAlt.class.getName(), alt.getIndex());
		proxy.dropManager();
		assertEquals("edited in the simulation", ((hec.rss.model.RssAlt) proxy.getManager()).getDescription());
	}

	/**
	 * Switching modes hands the new mode's map tools to the map (the Simulation mode's pointer after
	 * the Reservoir Network's reservoir tool), and leaving the Simulation mode saves its edited
	 * network (RSimSimulationMode.switchModeOk).
	 */
	@Test
	@Order(10)
	void switchingModesHandsOnMapToolsAndSavesTheSimulation() throws Exception
	{
		RssSystem network = onEdt(() -> {
			assertTrue(frame.selectMode(RSimNetworkMode.MODE_NAME));
			for (Component c : frame.getCurrentMode().mapTools().getComponents())
			{
				if ("Reservoir Tool".equals(((AbstractButton) c).getToolTipText()))
				{
					((AbstractButton) c).doClick();
				}
			}
			assertTrue(frame.selectMode(RSimSimulationMode.MODE_NAME));
			RSimSimulationMode simMode = (RSimSimulationMode) frame.getCurrentMode();
			simMode.setActiveSimRun(simMode.getSimulation().getSimulationRun("Alt1"));
			RssSystem n = simMode.getNetwork();
			n.setDescription("saved on leaving the mode");
			n.setModified(true);
			return n;
		});
		assertTrue(onEdt(() -> java.util.Arrays.stream(frame.getMapPanel().viewport().getMouseListeners())
				.anyMatch(l -> l instanceof hec.rss.map.PriroVanPointerMouseAdapter)), "the Simulation mode's pointer is the map's tool");
		assertTrue(onEdt(() -> frame.selectMode("Watershed Setup")), "messages: " + strayDialogs);
		RssSystem read = new RssSystem();
		try (java.io.BufferedReader reader = Files.newBufferedReader(Path.of(network.getIdentifier().getPath()), StandardCharsets.UTF_8))
		{
			assertTrue(new mil.army.usace.hec.rmi.io.HecAsciiDeserializer(reader).deserializeObject(read));
		}
		assertEquals("saved on leaving the mode", read.getDescription());
	}

	/**
	 * File > Close Watershed (and File > Exit) closes the open simulation: a network edited in it
	 * is a change of the simulation, asked about and, on Yes, saved with it.
	 */
	@Test
	@Order(11)
	void closingTheWatershedAsksToSaveTheSimulationsEditedNetwork() throws Exception
	{
		RSimSimulationMode simMode = simulationMode();
		hec.clientapp.model.SimulationPeriod sim = simMode.getSimulation();
		RssSystem network = onEdt(() -> {
			simMode.setActiveSimRun(sim.getSimulationRun("Alt1"));
			assertTrue(simMode.saveSimulation());
			RssSystem n = simMode.getNetwork();
			n.setDescription("edited before closing");
			n.setModified(true);
			return n;
		});
		pressWhenShown("Yes");
		assertTrue(onEdt(() -> app.closeWorkspace()), "messages: " + strayDialogs);
		hec.clientapp.model.ManagerProxy proxy = sim.getManagerProxy("rss", RssSystem.class.getName(), network.getIndex());
		proxy.dropManager();
		assertEquals("edited before closing", ((RssSystem) proxy.getManager()).getDescription());
	}

	/**
	 * An ensemble alternative of two inflow members (1000 and 2000 cfs), its members typed on the
	 * editor's Ensemble tab, saved, changed, closed without saving the change and the editor opened
	 * again; a simulation of it computes both members, and the reservoir's plot draws each member
	 * with its own computed values.
	 */
	@Test
	@Order(12)
	void anEnsembleRunPlotsEachMember() throws Exception
	{
		assertTrue(onEdt(() -> app.openWorkspace(dir.resolve("Small").toString())));
		RSimNetworkMode netMode = networkMode();
		String dss = dir.resolve("input.dss").toString();
		writeInflow(dss, "C:000001|ENS", 1000.0);
		writeInflow(dss, "C:000002|ENS", 2000.0);
		AlternativeEditor editor = onEdt(() -> netMode.displayAlternativeEditor());
		whenShown(AbstractAlternativeEditor.SaveAsDialog.class, d -> d.nameTxt.setText("Alt3"), "OK");
		onEdt(() -> {
			editor.menuItemNew_Action();
			editor.getRunControlPanel()._timeStepCombo.setSelectedItem(hec.rss.model.TimeStepUtil.TIME_STEP_1_HR);
			String[] record = {dss, "", "LAKE INFLOW", "FLOW-LOCAL", "1HOUR", "C:000001|ENS"};
			for (int c = 0; c < record.length; c++)
			{
				editor._timeSeriesPanel._defaultPanel.timeSeriesTable.setValueAt(record[c], 0, 3 + c);
			}
			// the lookback pool elevation, and no release before the start
			for (int r = 0; r < editor._hindcastPanel._hindcastTable.getRowCount(); r++)
			{
				editor._hindcastPanel._hindcastTable.setValueAt(r == 0 ? "60" : "0", r, 3);
			}
			editor._operationsPanel._resOpsTable.setValueAt("Ops", 0, 1);
			editor.getRunControlPanel().selectPluginRadioButton("Ensemble");
			return null;
		});
		assertTrue(onEdt(() -> editor.saveForm()), "Alt3 is saved; messages: " + strayDialogs);
		// the members typed on the Ensemble tab (the last, where the plug-ins were installed again by
		// an earlier test), Save, Close, and the editor opened again
		onEdt(() -> {
			Component tab = null;
			for (int i = 0; i < editor.getTabbedPane().getTabCount(); i++)
			{
				tab = "Ensemble".equals(editor.getTabbedPane().getTitleAt(i)) ? editor.getTabbedPane().getComponentAt(i) : tab;
			}
			editor.setSelectedTab(tab);
			rma.swing.RmaJIntegerSetField members = findComponent(tab, rma.swing.RmaJIntegerSetField.class);
			members.selectAll();
			members.replaceSelection("1-2");
			editor.menuItemSave_Action();
			members.selectAll();
			members.replaceSelection("3-5");
			return null;
		});
		// Close, and No to saving the change: the saved members stay, and the editor opens again
		// (a presser still waiting from an earlier step would answer this dialog: stopped first)
		Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("press "))
				.forEach(Thread::interrupt);
		pressWhenShown("No");
		onEdt(() -> {
			editor.menuItemExit_Action();
			return null;
		});
		AlternativeEditor reopened = onEdt(() -> netMode.displayAlternativeEditor());
		assertNotNull(reopened, "the editor opens again");
		onEdt(() -> {
			reopened.AlternativeEditor_Closing();
			return null;
		});

		RSimSimulationMode simMode = newSimulation("Sim3", "Alt3", "Yes");
		hec.clientapp.model.SimulationRun run = simMode.getSimulation().getSimulationRun("Alt3");
		assertNotNull(run, "the run of Alt3; messages: " + strayDialogs);
		// the run's network: the junction added on the river takes the inflow too
		onEdt(() -> {
			simMode.setActiveSimRun(run);
			RssSystem network = simMode.getNetwork();
			Vector<String[]> flows = new Vector<>();
			flows.add(new String[] {"Lake Inflow", "1.0", null, null});
			network.findJunction(network.getJunctionNames()[2]).setLocalFlowVector(flows);
			// the pool and zones, without the rule left undefined before
			ReservoirElement res = network.findReservoir(network.getReservoirNames()[0]);
			givePoolAndZones(res);
			for (hec.rss.model.OpRule rule : res.getReservoirOp().getOperationSet("Ops").getZone(hec.rss.model.OpSet.CONSERVATION_ZONE)
					.getRules(new java.util.ArrayList<>()))
			{
				res.getReservoirOp().deleteOpRule(rule);
			}
			assertTrue(network.saveManager(), "the run's network is saved");
			return null;
		});
		assertTrue(onEdt(() -> simMode.computeRun(run, 1, true, true)), "the compute ran; messages: " + strayDialogs);

		// each member's pool inflow, as the compute wrote it (1000 and 2000 cfs)
		String resName = simMode.getNetwork().getReservoirNames()[0];
		String fPart = run.getName().substring(0, run.getModelNameLength());
		double[] computed = new double[2];
		for (int m = 0; m < 2; m++)
		{
			hec.heclib.dss.HecTimeSeries out = new hec.heclib.dss.HecTimeSeries();
			out.setDSSFileName(simMode.getSimulation().getOutputDSSFilePath());
			out.setPathname("//" + resName + "-Pool/Flow-IN//1HOUR/C:00000" + (m + 1) + "|" + fPart + "/");
			hec.io.TimeSeriesContainer flow = new hec.io.TimeSeriesContainer();
			assertEquals(0, out.read(flow, true), "member " + (m + 1) + "'s pool inflow computed");
			computed[m] = java.util.Arrays.stream(flow.values).max().getAsDouble();
		}
		assertEquals(1000.0, computed[0], 1e-6);
		assertEquals(2000.0, computed[1], 1e-6);

		// a right-click on the reservoir > Plot (the first run's plot closed) draws both members, each
		// with its own values
		ReservoirElement res = simMode.getNetwork().findReservoir(resName);
		AbstractButton plotItem = onEdt(() -> {
			for (PlotDialog d = findShowing(PlotDialog.class); d != null; d = findShowing(PlotDialog.class))
			{
				d.dispose();
			}
			assertTrue(simMode.objectPopupMenu(res, new hec.map.LocalPt(20, 20)));
			return findButton((Component) javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()[0], "Plot");
		});
		onEdt(() -> {
			plotItem.doClick();
			return null;
		});
		PlotDialog typePlot = onEdt(RssModesTest::showingDefaultPlot);
		assertNotNull(typePlot, "the default plot type's plot; messages: " + strayDialogs);
		hec.gfx2d.G2dObject inflow = null;
		for (Object v : typePlot.getG2dPanel().getViewportVector())
		{
			for (Object g : ((hec.gfx2d.Viewport) v).getGlyphVector())
			{
				hec.gfx2d.G2dObject o = ((hec.gfx2d.G2dGlyph) g).getG2dObject();
				inflow = o.getName().contains("-Pool/Flow-IN/") ? o : inflow;
			}
		}
		assertNotNull(inflow, "the pool inflow plotted");
		assertEquals(2, inflow.getCurveCount(), "a curve a member");
		for (int m = 0; m < 2; m++)
		{
			assertEquals(computed[m], java.util.Arrays.stream(inflow.getYValues(m)).max().getAsDouble(), 1e-6, "member " + (m + 1) + "'s inflow");
		}
	}

	/**
	 * The State Variable Editor's script tree lists each compute's records: the network the editors
	 * share is left as the regulated compute has it, and its reservoir keeps its lookback rows.
	 */
	@Test
	@Order(13)
	void theStateVariableEditorLeavesTheReservoirsLookbackRows() throws Exception
	{
		RssSystem network = onEdt(() -> {
			assertTrue(frame.selectMode(RSimNetworkMode.MODE_NAME));
			RSimNetworkMode mode = (RSimNetworkMode) frame.getCurrentMode();
			mode.openNetwork(ClientApp.Workspace().getManagerIdentifier(RSimNetworkMode.MODELNAME,
					RSimNetworkMode.NETWORK_CLASSNAME, "Net1", RSimNetworkMode.NETWORK_EXTENSION));
			mode.editStateVariables();
			findShowing(StateVariableDialog.class).setVisible(false);
			return mode.getNetwork();
		});
		java.util.Set<Integer> variables = new java.util.HashSet<>();
		for (Object o : network.getHindcastDataList())
		{
			variables.add(((hec.rss.model.HindcastData) o).getVariableId());
		}
		// the pool's elevation and storage, the outlet's release
		assertEquals(java.util.Set.of(14, 15, 41), variables);
	}

	/**
	 * An alternative that runs W2 (Run CE-QUAL-W2 checked and saved in the Reservoir Network mode),
	 * simulated, and its copy saved in the Simulation mode's alternative editor: the run still
	 * computes the network, then the W2 copy once.
	 */
	@Test
	@Order(14)
	void simulationSaveOfAW2CopyKeepsTheRunsComputeOrder() throws Exception
	{
		RSimNetworkMode netMode = networkMode();
		onEdt(() -> {
			AlternativeEditor e = netMode.displayAlternativeEditor();
			selectAlternative(e, "Alt1");
			findButton(e, "Run CE-QUAL-W2").doClick();
			assertTrue(e.saveForm(), "Alt1 is saved; messages: " + strayDialogs);
			e.setVisible(false);
			return null;
		});
		RSimSimulationMode simMode = newSimulation("SimW2", "Alt1");
		hec.clientapp.model.SimulationPeriod sim = simMode.getSimulation();
		hec.clientapp.model.ModelAlt malt = sim.getSimulationRun("Alt1").getModelAlt("rss");
		onEdt(() -> {
			simMode.displaySingleAlternativeEditor(malt.getName());
			return null;
		});
		assertTrue(onEdt(() -> {
			simMode.m_singleAlternativeEditor.setModified(true);
			return simMode.m_singleAlternativeEditor.saveForm();
		}), "messages: " + strayDialogs);
		java.util.List<String> order = new java.util.ArrayList<>();
		((Vector<hec.model.AltItem>) sim.getSimulationRun("Alt1").getAltList()).stream()
				.sorted(java.util.Comparator.comparingInt(hec.model.AltItem::getModelPosition)).forEach(i -> order.add(i.getProgram()));
		assertEquals(java.util.List.of("rss", "w2"), order, "the models in their compute order");
	}

	/**
	 * A script tree definition with a water-quality folder (water quality is off here) and an
	 * external global variable folder with no variables: both are left out, and the folders after
	 * them keep their places.
	 */
	@Test
	@Order(101)
	void scriptTreeLeavesOutPrunedFoldersAndKeepsTheFoldersAfterThem() throws Exception
	{
		String xml = "<tree><node name=\"A\"><node name=\"WQ\" isWQNode=\"true\"><node name=\"WQ1\"/></node>"
				+ "<node name=\"B\"/></node><node name=\"Ext\" class=\""
				+ hec.rss.model.globalvariable.ExternalGlobalVariable.class.getName() + "\"/><node name=\"C\"/></tree>";
		javax.swing.tree.DefaultMutableTreeNode root = onEdt(() -> {
			var builder = new AbstractScriptBuilderPanel.RssTreeBuilder(new AbstractScriptBuilderPanel(), "tree")
			{
				javax.swing.tree.DefaultMutableTreeNode parse(String text) throws Exception
				{
					_root = new javax.swing.tree.DefaultMutableTreeNode();
					_current = _root;
					javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser()
							.parse(new org.xml.sax.InputSource(new java.io.StringReader(text)), this);
					return _root;
				}
			};
			return builder.parse(xml);
		});
		assertEquals("[A, C]", java.util.Collections.list(root.children()).toString());
		assertEquals("[B]", java.util.Collections.list(root.getChildAt(0).children()).toString());
	}

	/**
	 * The results comparison's filters: a row with a tolerance but no filter is left out of both
	 * lists, so each filter keeps its own tolerance; with no filter at all every tolerance is
	 * handed on.
	 */
	@Test
	@Order(102)
	void resultsComparisonPairsEachFilterWithItsTolerance() throws Exception
	{
		Path results = dir.resolve("compare.out");
		Files.write(results, "Watershed: Small\n".getBytes(StandardCharsets.UTF_8));
		onEdt(() -> {
			AltDssComparisonDlg dlg = new AltDssComparisonDlg(frame, null, new Identifier(results.toString()));
			AltDssComparisonDlg.ConfirmOptionsDlg filters = dlg.new ConfirmOptionsDlg(dlg,
					new String[] {"FLOW", "", "ELEV"}, new double[] {1.0, 2.0, 3.0});
			assertEquals("[FLOW, ELEV]", java.util.Arrays.toString(filters.getPaths()));
			assertEquals("[1.0, 3.0]", java.util.Arrays.toString(filters.getTolerances()));
			filters = dlg.new ConfirmOptionsDlg(dlg, new String[0], new double[] {0.1, 0.01, 1.0, 1.0});
			assertEquals(0, filters.getPaths().length);
			assertEquals("[0.1, 0.01, 1.0, 1.0]", java.util.Arrays.toString(filters.getTolerances()));
			dlg.dispose();
			return null;
		});
	}

	/**
	 * The alternative editor's variant menu, opened with one alternative selected and then with
	 * another, lists only the variants of the one selected now.
	 */
	@Test
	@Order(103)
	void variantMenuListsOnlyTheSelectedAlternativesVariants() throws Exception
	{
		RSimNetworkMode netMode = networkMode();
		java.util.List<String> listed = onEdt(() -> {
			AlternativeEditor e = netMode.displayAlternativeEditor();
			javax.swing.JMenu menu = (javax.swing.JMenu) AltEditorVariantMenuBuilder.createVariantMenu(e).get(0);
			java.util.Map<hec.rss.model.RssAlt, hec.rss.model.TsVariant> added = new java.util.HashMap<>();
			try
			{
				for (String[] altAndVariant : new String[][] {{"Alt1", "V1"}, {"Alt2", "V2"}})
				{
					selectAlternative(e, altAndVariant[0]);
					hec.rss.model.TsVariant v = new hec.rss.model.TsVariant(altAndVariant[1]);
					e.getSelectedAlternative().getInputTSVariants().add(v);
					added.put(e.getSelectedAlternative(), v);
					menu.setSelected(true);
					menu.setSelected(false);
				}
				java.util.List<String> names = new java.util.ArrayList<>();
				for (int i = 0; i < menu.getItemCount(); i++)
				{
					names.add(((hec.rss.model.TsVariant) ((rma.swing.RmaJObjectCheckBoxMenuItem) menu.getItem(i)).getObject()).getName());
				}
				return names;
			}
			finally
			{
				added.forEach((alt, v) -> alt.getInputTSVariants().remove(v));
				AltEditorVariantMenuBuilder.reset();
				e.setVisible(false);
			}
		});
		assertEquals(java.util.List.of("V2"), listed);
	}

	/**
	 * The conditional editor of an if-block: a condition just added has no values yet; selecting
	 * its row, and a row after it, loads them into the editor and saving keeps both; a name typed
	 * for one conditional is kept when the editor moves on to another.
	 */
	@Test
	@Order(111)
	void conditionalEditorLoadsNewConditionsAndKeepsEditsWhenMovingOn() throws Exception
	{
		hec.rss.model.RssConditional first = new hec.rss.model.RssConditional();
		hec.rss.model.RssConditional second = new hec.rss.model.RssConditional();
		ConditionalPanel panel = onEdt(() -> {
			ConditionalPanel p = new ConditionalPanel();
			p.setConditional(first);
			// the name is typed in
			findComponent(p, hec.gui.NameDescriptionPanel.class).getNameField().replaceSelection("Low Pool");
			p.setConditional(second);
			return p;
		});
		assertEquals("Low Pool", first.getName(), "the name typed before moving on");
		// the rows' values are unset, which the save reports in a message
		pressWhenShown("OK");
		onEdt(() -> {
			panel.addCondition();
			panel.addCondition();
			panel._conditionalTable.setRowSelectionInterval(0, 0);
			panel._conditionalTable.setRowSelectionInterval(1, 1);
			// a constant typed for the new row's first value is kept
			panel._value1DecFld.setText("5");
			return panel.savePanel();
		});
		assertEquals(2, second.getConditionalItems().size());
		assertEquals("5", String.valueOf(((hec.model.ConditionalItem) second.getConditionalItems().get(1)).getConditionalValue(0).getValue()));
	}

	/**
	 * Save As in the alternative editor: the copy gets the yield analysis search chosen on the
	 * Yield Analysis tab, and the alternative copied keeps its own.
	 */
	@Test
	@Order(112)
	void alternativeSaveAsKeepsTheYieldAnalysisSearch() throws Exception
	{
		RSimNetworkMode netMode = networkMode();
		AlternativeEditor editor = onEdt(() -> netMode.displayAlternativeEditor());
		boolean bisectionOnly = onEdt(() -> {
			selectAlternative(editor, "Alt1");
			findButton(editor.getRunControlPanel(), "Yield Analysis").doClick();
			AbstractButton bisection = findButton(editor.getYieldAnalysisPanel(), "Bisection Search Only");
			boolean choice = !bisection.isSelected();
			(choice ? bisection : findButton(editor.getYieldAnalysisPanel(), "Heuristic and Bisection Search")).doClick();
			return choice;
		});
		hec.rss.model.RssAlt alt1 = editor.getSelectedAlternative();
		whenShown(AbstractAlternativeEditor.SaveAsDialog.class, d -> d.nameTxt.setText("B Copy"), "OK");
		onEdt(() -> {
			editor.menuItemSaveAs_Action();
			return null;
		});
		hec.rss.model.RssAlt copy = editor.getSelectedAlternative();
		assertEquals("B Copy", copy.getName(), "messages: " + strayDialogs);
		assertEquals(bisectionOnly, copy.getReservoirYieldAnalysis().useBisectionOnly());
		assertEquals(!bisectionOnly, alt1.getReservoirYieldAnalysis().useBisectionOnly());
		onEdt(() -> {
			editor.setVisible(false);
			return null;
		});
	}

	/**
	 * The Hotstart tab of the alternative editor: Create and Load can be checked again once
	 * unchecked, and Save at Date/Time, checked and later unchecked, is saved both times.
	 */
	@Test
	@Order(113)
	void alternativeHotstartTabSavesItsChoices() throws Exception
	{
		RSimNetworkMode netMode = networkMode();
		AlternativeEditor editor = onEdt(() -> netMode.displayAlternativeEditor());
		AbstractButton saveAtDate = onEdt(() -> {
			selectAlternative(editor, "B Copy");
			AltHotstartPanel tab = editor.getHotstartPanel();
			// each is checked, unchecked and can be checked again
			AbstractButton load = findButton(tab, "Load Hotstart File");
			load.doClick();
			load.doClick();
			assertTrue(load.isEnabled());
			AbstractButton create = findButton(tab, "Create Hotstart File");
			create.doClick();
			create.doClick();
			assertTrue(create.isEnabled());
			create.doClick();
			AbstractButton b = findButton(tab, "Save Hotstart File at Date/Time:");
			b.doClick();
			return b;
		});
		// neither the hours to save nor the date is given: the editor asks, and the user saves
		// anyway, here and below
		pressWhenShown("Save Anyway");
		assertTrue(onEdt(() -> editor.saveForm()), "messages: " + strayDialogs);
		hec.rss.model.HotstartOptions saved = editor.getSelectedAlternative().getHotstartOptions();
		assertTrue(saved.shouldCreateHotstart() && saved.shouldSaveAtDateTime());
		onEdt(() -> {
			saveAtDate.doClick();
			return null;
		});
		pressWhenShown("Save Anyway");
		assertTrue(onEdt(() -> editor.saveForm()), "messages: " + strayDialogs);
		assertTrue(!editor.getSelectedAlternative().getHotstartOptions().shouldSaveAtDateTime());
		onEdt(() -> {
			editor.setVisible(false);
			return null;
		});
	}

	/**
	 * The alternative editor closed with Yes to saving its edits, and the save stopped because the
	 * user goes back to pick a time step: the editor stays open and reports it.
	 */
	@Test
	@Order(114)
	void theAlternativeEditorStaysOpenWhenItsSaveOnClosingFails() throws Exception
	{
		RSimNetworkMode netMode = networkMode();
		AlternativeEditor editor = onEdt(() -> netMode.displayAlternativeEditor());
		whenShown("Warning", d -> findButton(d, "Yes").doClick());
		whenShown("No TimeStep", d -> findButton(d, "Yes").doClick());
		try
		{
			assertTrue(onEdt(() -> {
				selectAlternative(editor, "B Copy");
				editor.getRunControlPanel()._timeStepCombo.setSelectedItem(null);
				editor.setModified(true);
				return !editor.closeDialog() && editor.isVisible();
			}), "messages: " + strayDialogs);
		}
		finally
		{
			onEdt(() -> {
				editor.setModified(false);
				editor.setVisible(false);
				return null;
			});
		}
	}

	/**
	 * Delete in the alternative editor, and its question closed without an answer: the
	 * alternative stays.
	 */
	@Test
	@Order(115)
	void theAlternativeEditorKeepsAnAlternativeWhenTheDeleteQuestionIsClosed() throws Exception
	{
		RSimNetworkMode netMode = networkMode();
		AlternativeEditor editor = onEdt(() -> netMode.displayAlternativeEditor());
		whenShown("Warning", d -> d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		int[] rows = onEdt(() -> {
			selectAlternative(editor, "B Copy");
			int before = editor.alternativeTable.getRowCount();
			editor.menuItemDelete_Action();
			int after = editor.alternativeTable.getRowCount();
			editor.setVisible(false);
			return new int[] {before, after};
		});
		assertEquals(rows[0], rows[1], "messages: " + strayDialogs);
	}

	/** A plug-in tab registered at a position past the tabs registered so far is taken. */
	@Test
	@Order(116)
	void aPluginTabPositionPastTheRegisteredTabsIsTaken()
	{
		try
		{
			AlternativeEditor.registerPluginTab(AltHindcastPanel.class, 1000);
		}
		finally
		{
			AlternativeEditor.removePluginTab(AltHindcastPanel.class);
		}
	}

	/**
	 * The ensemble compute's progress window on a compute of one thread: it opens on the master's
	 * messages, and takes a status line of a bare thread prefix as no thread's.
	 */
	@Test
	@Order(121)
	void ensembleProgressOfOneThreadShowsItsStatusLines() throws Exception
	{
		onEdt(() -> {
			EnsembleRmiProgressDialog progress = new EnsembleRmiProgressDialog(frame, false);
			progress.setThreadCount(1);
			progress.printStatus("T-1");
			progress.dispose();
			return null;
		});
	}

	/**
	 * A rule's function-of dialog, kept from one opening to the next, with its global variables
	 * sorted by a column header: opened on a rule of one variable, it highlights that variable's
	 * row, and Select keeps that variable.
	 */
	@Test
	@Order(122)
	void theFunctionOfDialogSortedHighlightsTheRulesGlobalVariable() throws Exception
	{
		onEdt(() -> {
			RssSystem network = new RssSystem();
			hec.rss.model.globalvariable.GlobalVariable alpha = network.newGlobalVariable("Alpha",
					hec.rss.model.globalvariable.GlobalVariableType.TIME_SERIES);
			network.newGlobalVariable("Beta", hec.rss.model.globalvariable.GlobalVariableType.TIME_SERIES);
			IndependentVariableDialog dialog = new IndependentVariableDialog(frame, true);
			dialog.setNetwork(network);
			// the user sorts the variables by name, Z to A
			((rma.swing.RmaJTableSorter) dialog._globalVariablePanel._globalVariableTable.getModel()).sortByColumn(0, false);
			hec.rss.model.IndependentVariable var = new hec.rss.model.IndependentVariable(6);
			var.setGlobalVariable(alpha);
			dialog.setNetwork(network);
			dialog.setIndependentVariable(var);
			findButton(dialog._globalVariablePanel, "Select").doClick();
			assertSame(alpha, dialog._globalVariablePanel.getSelectedGlobalVariable());
			assertEquals(alpha.getIndex(), dialog.getIndependentVariable().getGlobalVariableId());
			dialog.dispose();
			return null;
		});
	}

	/** Selects the zone node of that name in the Operations tab's zone tree. */
	static void selectZone(JOperationsPanel ops, String zoneName)
	{
		for (int r = 0; r < ops.jZoneTree.getRowCount(); r++)
		{
			Object o = ((javax.swing.tree.DefaultMutableTreeNode) ops.jZoneTree.getPathForRow(r).getLastPathComponent()).getUserObject();
			if (o instanceof hec.rss.model.StorageZone && zoneName.equals(((hec.rss.model.StorageZone) o).getName()))
			{
				ops.jZoneTree.setSelectionRow(r);
				return;
			}
		}
		throw new AssertionError("no zone " + zoneName);
	}

	/**
	 * An IF block made in the flood control zone, then Use Existing IF with Add to All Zones while
	 * the conservation zone is selected: every zone but the inactive pool holds the block once.
	 */
	@Test
	@Order(131)
	void useExistingIfBlockAddsItOnceToEachZone() throws Exception
	{
		RSimNetworkMode mode = onEdt(() -> {
			assertTrue(frame.selectMode(RSimNetworkMode.MODE_NAME));
			RSimNetworkMode m = (RSimNetworkMode) frame.getCurrentMode();
			m.openNetwork(ClientApp.Workspace().getManagerIdentifier(RSimNetworkMode.MODELNAME,
					RSimNetworkMode.NETWORK_CLASSNAME, "Net1", RSimNetworkMode.NETWORK_EXTENSION));
			return m;
		});
		RssSystem network = mode.getNetwork();
		assertTrue(onEdt(() -> mode.lockConfiguration(true)), "the network is locked for editing");
		ReservoirElement res = network.findReservoir(network.getReservoirNames()[0]);
		if (onEdt(() -> {
			ReservoirJFrame e = findShowing(ReservoirJFrame.class);
			return e != null && e.isModified();
		}))
		{
			pressWhenShown("No");
		}
		ReservoirJFrame editor = onEdt(() -> {
			mode.editReservoir(network, res.getName(), true);
			return findShowing(ReservoirJFrame.class);
		});
		JOperationsPanel ops = editor.getOperationsPanel();
		whenShown(hec.gui.NameDialog.class, d -> d.setName("Wet"), "OK");
		onEdt(() -> {
			editor.jResTabbedPane.setSelectedComponent(ops);
			selectZone(ops, hec.rss.model.OpSet.FLOOD_ZONE);
			ops.addIfCondition();
			return null;
		});
		whenShown(IfBlockSelectDialog.class, d -> {
			d.m_selectObjectTable.setRowSelectionInterval(0, 0);
			ops._addToAllZonesCheck.setSelected(true);
		}, "OK");
		onEdt(() -> {
			selectZone(ops, hec.rss.model.OpSet.CONSERVATION_ZONE);
			ops.mUseExistingIF_ActionPerformed();
			return null;
		});
		assertTrue(onEdt(() -> editor.saveForm()), "the reservoir is saved; messages: " + strayDialogs);
		String held = "";
		for (hec.rss.model.StorageZone zone : res.getReservoirOp().getOperationSet("Ops").getSortedZoneVector())
		{
			held += zone.getName() + ":";
			for (Object ref : zone.getConditionalBlockRefs(null))
			{
				held += ((hec.rss.model.ConditionalBlockRef) ref).getConditionalBlock().getName() + ",";
			}
			held += ";";
		}
		assertEquals("Flood Control:Wet,;Conservation:Wet,;Inactive:;", held, "messages: " + strayDialogs);
	}

	/**
	 * The IF block's description typed in the Operations tab, then another operation set chosen
	 * in the tab's list: the block keeps the description when the reservoir is saved.
	 */
	@Test
	@Order(132)
	void anIfBlocksDescriptionIsKeptWhenAnotherOperationSetIsChosen() throws Exception
	{
		ReservoirJFrame editor = onEdt(() -> findShowing(ReservoirJFrame.class));
		JOperationsPanel ops = editor.getOperationsPanel();
		whenShown(hec.gui.NameDialog.class, d -> d.setName("Dry"), "OK");
		onEdt(() -> {
			ops.mNewOperationSet_ActionPerformed();
			for (int i = 0; i < ops.jOpsComboBox.getItemCount(); i++)
			{
				if ("Ops".equalsIgnoreCase(ops.jOpsComboBox.getItemAt(i).toString()))
				{
					ops.jOpsComboBox.setSelectedIndex(i);
				}
			}
			for (int r = ops.jZoneTree.getRowCount() - 1; r >= 0; r--)
			{
				Object o = ((javax.swing.tree.DefaultMutableTreeNode) ops.jZoneTree.getPathForRow(r).getLastPathComponent()).getUserObject();
				if (o instanceof hec.rss.model.ConditionalBlockRef && "Wet".equals(o.toString()))
				{
					ops.jZoneTree.setSelectionRow(r);
				}
			}
			findComponent(ops.ifBlockPanel, rma.swing.RmaJDescriptionField.class).setText("wet years");
			for (int i = 0; i < ops.jOpsComboBox.getItemCount(); i++)
			{
				if ("Dry".equalsIgnoreCase(ops.jOpsComboBox.getItemAt(i).toString()))
				{
					ops.jOpsComboBox.setSelectedIndex(i);
				}
			}
			return null;
		});
		assertTrue(onEdt(() -> editor.saveForm()), "the reservoir is saved; messages: " + strayDialogs);
		ReservoirElement res = editor.getOperationsPanel()._reservoir;
		assertEquals("wet years", res.getReservoirOp().getConditionalBlock("Wet").getDescription(), "messages: " + strayDialogs);
	}

	/**
	 * Two Hydropower - Schedule rules of the reservoir, given a power plant, one stored in plant
	 * factor and one in MWh: shown one after the other in the Operations tab and saved, the MWh
	 * rule does not take the plant factor.
	 */
	@Test
	@Order(133)
	void aHydropowerScheduleInMwhShownAfterOneInPlantFactorKeepsMwh() throws Exception
	{
		ReservoirJFrame editor = onEdt(() -> findShowing(ReservoirJFrame.class));
		JOperationsPanel ops = editor.getOperationsPanel();
		onEdt(() -> {
			editor.jResTabbedPane.setSelectedIndex(0);
			for (int r = 0; r < editor._jPanelPhysical._tree.getRowCount(); r++)
			{
				if (editor._jPanelPhysical._tree.getPathForRow(r).getLastPathComponent().toString().startsWith("Dam"))
				{
					editor._jPanelPhysical._tree.setSelectionRow(r);
				}
			}
			editor._jPanelPhysical._tree.addPowerPlant();
			editor.jResTabbedPane.setSelectedComponent(ops);
			for (int i = 0; i < ops.jOpsComboBox.getItemCount(); i++)
			{
				if ("Ops".equalsIgnoreCase(ops.jOpsComboBox.getItemAt(i).toString()))
				{
					ops.jOpsComboBox.setSelectedIndex(i);
				}
			}
			return null;
		});
		for (String name : new String[] {"PF", "MWh"})
		{
			whenShown(RuleDlg.class, d -> {
				d._nameTxt.setText(name);
				d._controllerChoice.setSelectedIndex(0);
				d._ruleChoice.setSelectedItem("Hydropower - Schedule");
			}, "OK");
			onEdt(() -> {
				selectZone(ops, hec.rss.model.OpSet.CONSERVATION_ZONE);
				ops.mNewRule_ActionPerformed();
				return null;
			});
		}
		java.util.Map<String, hec.rss.model.FirmEnergyOpRule> rules = new java.util.HashMap<>();
		onEdt(() -> {
			for (int r = 0; r < ops.jZoneTree.getRowCount(); r++)
			{
				Object o = ((javax.swing.tree.DefaultMutableTreeNode) ops.jZoneTree.getPathForRow(r).getLastPathComponent()).getUserObject();
				if (o instanceof hec.rss.model.OpRuleRef && ((hec.rss.model.OpRuleRef) o).getRule() instanceof hec.rss.model.FirmEnergyOpRule)
				{
					rules.put(o.toString().toUpperCase(), (hec.rss.model.FirmEnergyOpRule) ((hec.rss.model.OpRuleRef) o).getRule());
				}
			}
			// the first is stored in plant factor (specification 10), the other in monthly MWh
			rules.get("PF").setPowerReqSpecification(10);
			for (String name : new String[] {"PF", "MWH"})
			{
				for (int r = 0; r < ops.jZoneTree.getRowCount(); r++)
				{
					if (name.equalsIgnoreCase(ops.jZoneTree.getPathForRow(r).getLastPathComponent().toString()))
					{
						ops.jZoneTree.setSelectionRow(r);
					}
				}
			}
			return null;
		});
		assertEquals(2, rules.size(), "the schedule rules; messages: " + strayDialogs);
		assertTrue(onEdt(() -> editor.saveForm()), "the reservoir is saved; messages: " + strayDialogs);
		java.util.List<hec.rss.model.OpRule> saved = ops._reservoir.getReservoirOp().getOperationSet("Ops")
				.getZone(hec.rss.model.OpSet.CONSERVATION_ZONE).getRules(new java.util.ArrayList<>());
		for (hec.rss.model.OpRule rule : saved)
		{
			if ("MWH".equalsIgnoreCase(rule.getName()))
			{
				assertEquals(false, ((hec.rss.model.FirmEnergyOpRule) rule).usePlantFactor(), "messages: " + strayDialogs);
				return;
			}
		}
		throw new AssertionError("no MWh rule saved: " + saved);
	}

	/**
	 * A global variable's table of curves by season (or by header value): when the table's editor
	 * removes one in the middle, the others keep their own curves.
	 */
	@Test
	@Order(141)
	void aGlobalVariableTableKeepsTheOtherCurvesWhenOneIsRemoved() throws Exception
	{
		onEdt(() -> {
			for (boolean seasonal : new boolean[] { true, false })
			{
				PairedValuesTablePanel panel = new PairedValuesTablePanel();
				panel.setIsSeasonal(seasonal);
				String[] labels = seasonal ? new String[] { "01Jan", "01May", "01Sep" } : new String[] { "1.0", "2.0", "3.0" };
				hec.io.PairedDataContainer pdc = new hec.io.PairedDataContainer();
				pdc.setValues(new double[] { 1, 2 }, new double[][] { { 10, 20 }, { 30, 40 }, { 50, 60 } });
				pdc.labelsUsed = true;
				pdc.labels = labels;
				panel.fillPanel(pdc, hec.data.Parameter.PARAMID_ELEV, hec.data.Parameter.PARAMID_FLOW, seasonal ? -1 : hec.data.Parameter.PARAMID_ELEV);
				// the second of the three is removed: the first and the third keep old columns 0 and 2
				if (seasonal)
				{
					panel.resetTimes(new int[] { hec.model.SeasonalPairedValues.getJulianMinute("01Jan"), hec.model.SeasonalPairedValues.getJulianMinute("01Sep") }, new int[] { 0, 2 });
				}
				else
				{
					panel.resetHeaderValues(new double[] { 1, 3 }, new int[] { 0, 2 });
				}
				hec.io.PairedDataContainer saved = panel.savePanel();
				assertEquals(java.util.List.of(labels[0], labels[2]), java.util.Arrays.asList(saved.labels));
				assertEquals(2, saved.numberCurves);
				assertEquals(java.util.List.of(1.0, 2.0), java.util.List.of(saved.xOrdinates[0], saved.xOrdinates[1]));
				assertEquals(java.util.List.of(10.0, 20.0, 50.0, 60.0), java.util.List.of(saved.yOrdinates[0][0], saved.yOrdinates[0][1], saved.yOrdinates[1][0], saved.yOrdinates[1][1]));
			}
			return null;
		});
	}

	/**
	 * A power plant's hydraulic losses table stores its complete rows only: a row whose loss is
	 * left blank is not kept as a pair.
	 */
	@Test
	@Order(142)
	void aPairedValuesTableStoresOnlyItsCompleteRows() throws Exception
	{
		hec.model.PairedValues stored = onEdt(() -> {
			PairedValuesPanel table = new PlantHydLossesPanel()._byReleasePanel;
			table._table.setCell("100", 0, 0);
			table._table.setCell("1.5", 0, 1);
			table._table.setCell("200", 1, 0);
			return table.storeForm(new hec.model.PairedValues());
		});
		assertEquals(1, stored.getPairCount());
		assertEquals(100.0, stored.getXValue(0));
		assertEquals(1.5, stored.getYValue(0));
	}

	/**
	 * Remove Rule from Specific Operation Sets, closed with Cancel: the rule is removed from no set.
	 */
	@Test
	@Order(143)
	void cancellingTheRemovalOfARuleFromOperationSetsRemovesNothing() throws Exception
	{
		java.util.Map<ReservoirElement, java.util.List<String>> removed = onEdt(() -> {
			OperationSetRemoveRuleDialog dialog = new OperationSetRemoveRuleDialog(new JDialog());
			java.util.Map<String, java.util.List<ReservoirElement>> sets = new java.util.HashMap<>();
			sets.put("Set1", new java.util.ArrayList<>(java.util.List.of(new ReservoirElement())));
			dialog.fill(sets);
			findButton(dialog, "Cancel").doClick();
			return dialog.getRemoveOpsetList();
		});
		assertTrue(removed.isEmpty(), "removed from " + removed);
	}

	/**
	 * A power plant's operating limits, shown in the user's SI units in an English watershed, are
	 * stored back unchanged when the panel is saved.
	 */
	@Test
	@Order(144)
	void aPowerPlantsOperatingLimitsKeepTheirUnitsThroughASave() throws Exception
	{
		String userUnits = ClientApp.app().getAppProp("UnitSystem");
		ClientApp.app().putAppProp("UnitSystem", "2");
		try
		{
			hec.rss.model.PowerPlant plant = new hec.rss.model.PowerPlant();
			plant.setIsRestrictMinimum(true);
			plant.setRestrictMinimum(1000);
			plant.setIsRestrictMaximum(true);
			plant.setRestrictMaximum(5000);
			onEdt(() -> {
				OperatingLimitsPanel panel = new OperatingLimitsPanel();
				panel.fillPanel(plant);
				assertTrue(panel.savePanel());
				return null;
			});
			assertEquals(1, ClientApp.Workspace().getUnitSystem());
			// to the 0.01 m3/s the field shows
			assertEquals(1000.0, plant.getRestrictMinimum(), 1.0);
			assertEquals(5000.0, plant.getRestrictMaximum(), 1.0);
		}
		finally
		{
			ClientApp.app().putAppProp("UnitSystem", userUnits);
		}
	}

	/**
	 * The reservoir editor's rate of change limit: a rule loaded after another one was switched
	 * to another function starts its own switch with an empty curve, so saving it does not write
	 * the other rule's curve into it.
	 */
	@Test
	@Order(145)
	void aRateOfChangeRuleDoesNotTakeTheCurveOfTheRuleShownBefore() throws Exception
	{
		RSimNetworkMode mode = networkMode();
		RssSystem network = mode.getNetwork();
		ReservoirElement res = network.findReservoir(network.getReservoirNames()[0]);
		hec.rss.model.OpSet ops = res.getReservoirOp().getOperationSet("Ops");
		hec.rss.model.RateChangeLimitOpRule a = new hec.rss.model.RateChangeLimitOpRule("A");
		hec.model.PairedValues curve = new hec.model.PairedValues();
		curve.addPair(100, 10);
		curve.addPair(1000, 50);
		a.setFunctionType(1);
		a.setChangeLimitCurve(curve);
		hec.rss.model.RateChangeLimitOpRule b = new hec.rss.model.RateChangeLimitOpRule("B");
		// both are released from what releases the zone's rule
		hec.rss.model.OpController from = ops.getZone(hec.rss.model.OpSet.CONSERVATION_ZONE)
				.getRules(new java.util.ArrayList<>()).get(0).getController();
		a.setController(from);
		b.setController(from);
		// the same with an elevation rate of change limit
		hec.rss.model.RateChangeElevLimitOpRule c = new hec.rss.model.RateChangeElevLimitOpRule("C");
		c.setFunctionType(1);
		c.setChangeLimitCurve(curve.clone());
		hec.rss.model.RateChangeElevLimitOpRule d = new hec.rss.model.RateChangeElevLimitOpRule("D");
		c.setController(from);
		d.setController(from);
		pressWhenShown("No");
		int[] saved = onEdt(() -> {
			mode.editReservoir(network, res.getName(), true);
			JOperationsPanel panel = findShowing(ReservoirJFrame.class).getOperationsPanel();
			// A, a function of inflow, is switched to release; then B, constant, to inflow
			JVariableRateChangeFlowPanel rule = panel.jRateChangeLimitRulePanel;
			rule.setRuleRef(new hec.rss.model.OpRuleRef(ops, a, 1));
			rule.jFunctionCombo.setSelectedItem(JVariableRateChangeFlowPanel.FUNCTION_OF_RELEASE_STRING);
			rule.setRuleRef(new hec.rss.model.OpRuleRef(ops, b, 1));
			rule.jFunctionCombo.setSelectedItem(JVariableRateChangeFlowPanel.FUNCTION_OF_INFLOW_STRING);
			assertTrue(rule.savePanel());
			JVariableRateChangeElevPanel elevRule = panel.jRateChangeElevLimitRulePanel;
			elevRule.setRuleRef(new hec.rss.model.OpRuleRef(ops, c, 1));
			elevRule.jFunctionCombo.setSelectedItem(JVariableRateChangeElevPanel.FUNCTION_OF_RELEASE_STRING);
			elevRule.setRuleRef(new hec.rss.model.OpRuleRef(ops, d, 1));
			elevRule.jFunctionCombo.setSelectedItem(JVariableRateChangeElevPanel.FUNCTION_OF_INFLOW_STRING);
			assertTrue(elevRule.savePanel());
			return new int[] {b.getChangeLimitCurve().getPairCount(), d.getChangeLimitCurve().getPairCount()};
		});
		assertEquals(1, b.getFunctionType());
		assertEquals(0, saved[0], "B's curve");
		assertEquals(1, d.getFunctionType());
		assertEquals(0, saved[1], "D's curve");
	}

	/**
	 * A system hydropower rule's operating reservoirs: the rule is removed from specific operation
	 * sets twice, first from one set, then from the reservoir's other two (its row then goes); OK
	 * removes the rule from all three.
	 */
	@Test
	@Order(146)
	void aHydropowerRuleIsRemovedFromTheSetsChosenEachTime() throws Exception
	{
		RSimNetworkMode mode = networkMode();
		ReservoirElement res = mode.getNetwork().findReservoir(mode.getNetwork().getReservoirNames()[0]);
		hec.rss.model.ReservoirOp op = res.getReservoirOp();
		int ops = op.getOperationSet("Ops")._index;
		op.addDuplicateOpSet(ops, "Set1");
		op.addDuplicateOpSet(ops, "Set2");
		OperatingReservoirEditor editor = onEdt(() -> {
			OperatingReservoirEditor e = new OperatingReservoirEditor(new JDialog());
			Vector<ReservoirElement> reservoirs = new Vector<>(java.util.List.of(res));
			e.fill(reservoirs, new hec.rss.model.SystemHydropowerOpRule("Max Release"));
			return e;
		});
		for (java.util.List<String> sets : java.util.List.of(java.util.List.of("SET1"), java.util.List.of("OPS", "SET2")))
		{
			java.util.concurrent.atomic.AtomicBoolean confirmed = new java.util.concurrent.atomic.AtomicBoolean();
			whenShown(OperationSetRemoveRuleDialog.class, d -> {
				rma.swing.RmaJTable table = findComponent(d, rma.swing.RmaJTable.class);
				for (int r = 0; r < table.getRowCount(); r++)
				{
					table.setValueAt(sets.contains(String.valueOf(table.getValueAt(r, 1)).toUpperCase()), r, 0);
				}
				// the confirmation that follows OK
				whenShown("Remove Rule", c -> {
					confirmed.set(true);
					findButton(c, "OK").doClick();
				});
			}, "OK");
			onEdt(() -> {
				rma.swing.RmaJTable table = findComponent(editor, rma.swing.RmaJTable.class);
				table.setRowSelectionInterval(0, 0);
				javax.swing.JMenuItem item = new javax.swing.JMenuItem();
				item.setActionCommand("removeRuleFromSpecific");
				editor.actionPerformed(new java.awt.event.ActionEvent(item, java.awt.event.ActionEvent.ACTION_PERFORMED, "removeRuleFromSpecific"));
				return null;
			});
			assertTrue(confirmed.get(), "the removal was confirmed");
		}
		assertEquals(0, onEdt(() -> findComponent(editor, rma.swing.RmaJTable.class).getRowCount()), "the reservoir's row");
		onEdt(() -> {
			findButton(editor, "OK").doClick();
			return null;
		});
		for (String set : new String[] { "Ops", "Set1", "Set2" })
		{
			java.util.List<hec.rss.model.OpRule> rules = new java.util.ArrayList<>();
			op.getRules(op.getOperationSet(set)._index, rules);
			assertTrue(!rules.toString().contains("Max Release"), "the rules of " + set + ": " + rules);
		}
	}

	/**
	 * Options > Specify Time of a computed simulation's reservoir summary report opens the
	 * reservoir's specified-time report: its title, the chosen time as its column, and the pool
	 * elevation at that time.
	 */
	@Test
	@Order(161)
	void reservoirSummarySpecifyTimeOpensTheSpecifiedTimeReport() throws Exception
	{
		RSimSimulationMode simMode = simulationMode();
		Identifier id = ClientApp.Workspace().getManagerProxyList("rss")
				.getManagerProxyByName(hec.clientapp.model.SimulationPeriod.class.getName(), "Sim1").getId();
		hec.clientapp.model.SimulationRun run = onEdt(() -> {
			hec.clientapp.model.SimulationPeriod s = (hec.clientapp.model.SimulationPeriod) ClientApp.Workspace().openManager("rss", id);
			assertTrue(simMode.setSimulation(s));
			return s.getSimulationRun("Alt1");
		});
		assertTrue(onEdt(() -> simMode.computeRun(run, 1, true, true)), "the compute ran; messages: " + strayDialogs);
		RssSummaryJFrame report = onEdt(() -> simMode.displayReservoirSummaryReport());
		javax.swing.JMenuItem specifyTime = onEdt(() -> {
			for (int m = 0; m < report.getJMenuBar().getMenuCount(); m++)
			{
				javax.swing.JMenu menu = report.getJMenuBar().getMenu(m);
				for (int i = 0; "Options".equals(menu.getText()) && i < menu.getItemCount(); i++)
				{
					if ("Specify Time".equals(menu.getItem(i).getText()))
					{
						return menu.getItem(i);
					}
				}
			}
			return null;
		});
		assertNotNull(specifyTime, "Options > Specify Time");
		whenShown(SpecifyTimeDialog.class, d -> d.setDateTime(new hec.heclib.util.HecTime("02Jan2000", "1200"),
				ClientApp.Workspace().getWatershedTimeZone()), "OK");
		onEdt(() -> {
			specifyTime.doClick();
			return null;
		});
		RssSummaryJFrame timed = onEdt(() -> {
			for (Window w : Window.getWindows())
			{
				if (w instanceof RssSummaryJFrame && w != report && w.isShowing() && ((RssSummaryJFrame) w).getTitle().contains("Specified Time"))
				{
					return (RssSummaryJFrame) w;
				}
			}
			return null;
		});
		assertNotNull(timed, "the specified-time report; messages: " + strayDialogs);
		assertEquals("Reservoir Specified Time Report", timed.getTitle());
		javax.swing.JTable table = onEdt(() -> findComponent(timed, javax.swing.JTable.class));
		assertTrue(onEdt(() -> table.getColumnName(1)).startsWith("02JAN2000"), "the chosen time's column");
		int elevationRow = -1;
		for (int r = 0; r < table.getRowCount(); r++)
		{
			elevationRow = String.valueOf(table.getValueAt(r, 0)).startsWith("Elevation") ? r : elevationRow;
		}
		assertTrue(elevationRow > 0, "the report has the pool elevation");
		// the pool, 60 ft, 2000 acre-feet a foot (aReopenedSimulationComputes), after 24 hours of
		// the 1000 cfs inflow
		assertEquals(60.0 + 24 * 1000.0 * 3600 / 43560 / 2000, Double.parseDouble(String.valueOf(table.getValueAt(elevationRow, 1))), 0.01);
	}

	/**
	 * The guide curve editor's seasonal storage credit of four seasons: Edit removes the second
	 * season, and the later seasons keep their columns and values when saved.
	 */
	@Test
	@Order(162)
	void guideCurveEditorRemovingASeasonKeepsTheLaterSeasons() throws Exception
	{
		RssSystem network = onEdt(() -> {
			assertTrue(frame.selectMode(RSimNetworkMode.MODE_NAME));
			RSimNetworkMode mode = (RSimNetworkMode) frame.getCurrentMode();
			mode.openNetwork(ClientApp.Workspace().getManagerIdentifier(RSimNetworkMode.MODELNAME,
					RSimNetworkMode.NETWORK_CLASSNAME, "Net1", RSimNetworkMode.NETWORK_EXTENSION));
			return mode.getNetwork();
		});
		ReservoirElement res = network.findReservoir(network.getReservoirNames()[0]);
		hec.rss.model.OpSet ops = res.getReservoirOp().getOperationSet("Ops");
		hec.model.SeasonalPairedValues credit = new hec.model.SeasonalPairedValues();
		int[] times = { 1440, 121 * 1440, 241 * 1440, 305 * 1440 };
		credit.setArrays(new double[] { 0, 1000 }, new double[][] { { 0, 10 }, { 0, 20 }, { 0, 30 }, { 0, 40 } }, times);
		credit.setHasSeasonalVariation(true);
		ops.setStorageCredit(credit);
		SelectGCJDialog editor = onEdt(() -> {
			SelectGCJDialog d = new SelectGCJDialog(new JDialog(frame), false);
			d._gcPanel.setReservoir(res, ops);
			d._gcPanel.fillForm(ops.getSortedZoneVector());
			return d;
		});
		whenShown(SeasonalVariationJDialog.class, d -> ((rma.swing.table.RmaTableModel) d._seasonalTable.getModel()).deleteRow(1), "OK");
		onEdt(() -> {
			editor._gcPanel.edit_Action();
			// as an edit of a value in the table marks it
			editor._gcPanel.setModified(true);
			editor._gcPanel.savePanel();
			return null;
		});
		hec.model.SeasonalPairedValues saved = ops.getStorageCredit();
		assertEquals(java.util.Arrays.stream(new int[] { times[0], times[2], times[3] }).mapToObj(hec.model.SeasonalPairedValues::getDateString).toList(),
				java.util.Arrays.stream(saved.getTimeArray()).mapToObj(hec.model.SeasonalPairedValues::getDateString).toList(), "messages: " + strayDialogs);
		assertEquals(30.0, saved.getYValue(1, 1), 1e-9, "the third season's credit");
		assertEquals(40.0, saved.getYValue(1, 2), 1e-9, "the last season's credit");
	}

	/**
	 * The Release Decision Report of a computed run whose alternative also holds the data of a
	 * plug-in that is not installed, marked to compute (it lists no collections), and a collection
	 * kept in the report's options: the report shows the reservoir's computed pool at each step,
	 * and its Options editor opens.
	 */
	@Test
	@Order(151)
	void theReleaseDecisionReportShowsARunBesideAPluginWithoutCollections() throws Exception
	{
		RSimSimulationMode simMode = simulationMode();
		Identifier id = ClientApp.Workspace().getManagerProxyList("rss")
				.getManagerProxyByName(hec.clientapp.model.SimulationPeriod.class.getName(), "Sim1").getId();
		hec.clientapp.model.SimulationRun run = onEdt(() -> {
			hec.clientapp.model.SimulationPeriod s = (hec.clientapp.model.SimulationPeriod) ClientApp.Workspace().openManager("rss", id);
			assertTrue(simMode.setSimulation(s));
			simMode.setActiveSimRun(s.getSimulationRun("Alt1"));
			return s.getSimulationRun("Alt1");
		});
		assertTrue(onEdt(() -> simMode.computeRun(run, 1, true, true)), "the compute ran; messages: " + strayDialogs);
		hec.rss.model.RssRun rssRun = onEdt(() -> simMode.getRssRun(run.getModelNames("rss").elementAt(0).toString()));
		hec.rss.model.RssAlt alt = rssRun.getAlternative();
		// what the alternative's file gives for a "PlugIn:" block of a plug-in not installed here
		hec.rss.plugins.model.MissingAltPluginData missing = (hec.rss.plugins.model.MissingAltPluginData)
				hec.rss.plugins.factories.AltPluginDataFactory.getFactory().getAltPluginData("NotInstalled");
		missing.read(new java.io.BufferedReader(new java.io.StringReader("Compute:true\nPlugInEnd\n")));
		alt.addAltPluginData(missing);
		// the collection chosen in the report's options while the plug-in listed collections
		rssRun.getReleaseDecisionReportOptions().setCollection("1");
		try
		{
			RssSummaryJFrame report = onEdt(() -> {
				new RSSDecisionSummaryReport(alt.getSystem(), alt, rssRun, null);
				for (Window w : Window.getWindows())
				{
					if (w instanceof RssSummaryJFrame && w.isShowing() && ((RssSummaryJFrame) w).getTitle().startsWith("Release Decision Report"))
					{
						return (RssSummaryJFrame) w;
					}
				}
				return null;
			});
			assertNotNull(report, "the release decision report; messages: " + strayDialogs);
			javax.swing.JTable table = report.getTable();
			// a label row and a value row a step, 01Jan2000 1200 to 03Jan2000 2400: the pool (2000
			// acre-feet a foot since aReopenedSimulationComputes), 60 ft at the start, rises by
			// the inflow's volume each hour
			assertEquals(2 * 61, table.getRowCount());
			for (int r = 1; r < table.getRowCount(); r += 2)
			{
				double elev = ((hec.data.ParamDouble) table.getValueAt(r, 0)).getValue();
				assertEquals(60.0 + (r / 2) * 1000.0 * 3600 / 43560 / 2000, elev, 0.01, "the pool elevation at row " + r);
			}
			ReleaseDecisionReportEditor options = onEdt(() -> new ReleaseDecisionReportEditor(report, rssRun, null, alt.getSystem(), alt));
			onEdt(() -> {
				options.dispose();
				report.dispose();
				return null;
			});
		}
		finally
		{
			alt.getPluginDataList().remove(missing);
			rssRun.getReleaseDecisionReportOptions().setCollection("");
		}
	}

	/**
	 * Delete on the popup of elements selected on the Reservoir Network map asks to confirm: a
	 * user who closes that question with the window's close button deletes nothing.
	 */
	@Test
	@Order(152)
	void closingTheDeleteQuestionOfSelectedElementsKeepsThem() throws Exception
	{
		RSimNetworkMode mode = onEdt(() -> {
			assertTrue(frame.selectMode(RSimNetworkMode.MODE_NAME));
			RSimNetworkMode m = (RSimNetworkMode) frame.getCurrentMode();
			m.openNetwork(ClientApp.Workspace().getManagerIdentifier(RSimNetworkMode.MODELNAME,
					RSimNetworkMode.NETWORK_CLASSNAME, "Net1", RSimNetworkMode.NETWORK_EXTENSION));
			assertTrue(m.lockConfiguration(true), "the network is locked for editing");
			return m;
		});
		RssSystem network = mode.getNetwork();
		java.util.List<String> junctions = java.util.Arrays.asList(network.getJunctionNames());
		// the junction below the river's head, selected on the map, and the popup's Delete item
		// (offered for a selection of several kinds of element)
		RSimPopupMenuHandler handler = (RSimPopupMenuHandler) mode.getPopupMenuHandler();
		handler._selectedObjs = new hec.lang.NamedType[] {network.findJunction(junctions.get(junctions.size() - 1))};
		// a presser still waiting from an earlier step would answer the question: stopped first
		Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("press "))
				.forEach(Thread::interrupt);
		whenShown("Confirm Deletion", d -> d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		onEdt(() -> {
			javax.swing.JMenuItem delete = new javax.swing.JMenuItem("Delete");
			delete.setActionCommand("delete:all:all");
			delete.addActionListener(handler);
			delete.doClick();
			return null;
		});
		assertEquals(junctions, java.util.Arrays.asList(network.getJunctionNames()), "the network's junctions");
	}

	/**
	 * A time-series global variable of the network, its record named in Alt1's global variable data:
	 * a new simulation's extract copies the record's values into the simulation's file.
	 */
	@Test
	@Order(163)
	void aNewSimulationExtractsATimeSeriesGlobalVariable() throws Exception
	{
		String dss = dir.resolve("input.dss").toString();
		writeInflow(dss, "GV", 700.0);
		onEdt(() -> {
			assertTrue(frame.selectMode(RSimNetworkMode.MODE_NAME));
			RSimNetworkMode mode = (RSimNetworkMode) frame.getCurrentMode();
			mode.openNetwork(ClientApp.Workspace().getManagerIdentifier(RSimNetworkMode.MODELNAME,
					RSimNetworkMode.NETWORK_CLASSNAME, "Net1", RSimNetworkMode.NETWORK_EXTENSION));
			hec.rss.model.globalvariable.GlobalVariable gv = mode.getNetwork().newGlobalVariable("Gv",
					hec.rss.model.globalvariable.GlobalVariableType.TIME_SERIES);
			mode.saveNetwork();
			hec.rss.model.RssAlt alt = (hec.rss.model.RssAlt) ClientApp.Workspace().openManager("rss", ClientApp.Workspace()
					.getManagerProxyList("rss").getManagerProxyByName(hec.rss.model.RssAlt.class.getName(), "Alt1").getId());
			hec.rss.model.GVDataSet data = alt.getInputGVDataSet();
			hec.model.TSRecord rec = (hec.model.TSRecord) data.createGVRecord(hec.rss.model.globalvariable.GlobalVariableType.TIME_SERIES, gv.getIndex());
			rec.setDSSFilename(dss);
			rec.setDSSPathname("//LAKE INFLOW/FLOW-LOCAL//1HOUR/GV/");
			assertTrue(data.writeFile(data.getIdentifier()), "Alt1's global variable data is saved");
			return null;
		});
		hec.clientapp.model.SimulationPeriod sim = newSimulation("Sim9", "Alt1").getSimulation();
		assertEquals("Sim9", sim.getName(), "messages: " + strayDialogs);
		hec.heclib.dss.HecTimeSeries out = new hec.heclib.dss.HecTimeSeries();
		out.setDSSFileName(sim.getOutputDSSFilePath());
		out.setPathname("//LAKE INFLOW/FLOW-LOCAL//1HOUR/GV/");
		hec.io.TimeSeriesContainer values = new hec.io.TimeSeriesContainer();
		assertEquals(0, out.read(values, true), "the extract holds the global variable's record");
		assertTrue(values.numberValues > 0 && java.util.Arrays.stream(values.values).allMatch(v -> v == 700.0),
				"the global variable's values: " + java.util.Arrays.toString(values.values));
	}

	/** A daily alternative's time step is named as the routing time steps are, so it is found among them. */
	@Test
	void dailyTimeStepIsNamedInDays()
	{
		assertEquals(hec.rss.model.TimeStepUtil.TIME_STEP_1_DAY.toString(), hec.rss.server.RoutingPanel.formatTimeStep(1, 3));
	}

	/**
	 * An elevation target prescription whose end time is still being typed in its cell when the
	 * prescribed release rule is saved: the save takes the typed end time.
	 */
	@Test
	@Order(147)
	void aPrescribedReleaseSavesTheEndTimeStillBeingTyped() throws Exception
	{
		RSimNetworkMode mode = networkMode();
		RssSystem network = mode.getNetwork();
		ReservoirElement res = network.findReservoir(network.getReservoirNames()[0]);
		hec.rss.model.OpSet ops = res.getReservoirOp().getOperationSet("Ops");
		hec.rss.model.PrescribedOpRule rule = new hec.rss.model.PrescribedOpRule("P");
		rule.setController(ops.getZone(hec.rss.model.OpSet.CONSERVATION_ZONE)
				.getRules(new java.util.ArrayList<>()).get(0).getController());
		hec.heclib.util.HecTime start = new hec.heclib.util.HecTime();
		start.set("01Jan2000 0100");
		rule.setOpItemList(new java.util.ArrayList<>(java.util.List.of(new hec.rss.model.PrescribedOpItem(start, null,
				hec.rss.model.PrescribedOpItem.PRESCRIB_ELEV_TARGET, 100.0))));
		pressWhenShown("No");
		boolean saved = onEdt(() -> {
			mode.editReservoir(network, res.getName(), true);
			JPrescribedOpRulePanel panel = findShowing(ReservoirJFrame.class).getOperationsPanel().jPrescribedOpRulePanel;
			panel.setRuleRef(new hec.rss.model.OpRuleRef(ops, rule, 1));
			rma.swing.RmaJTable table = findComponent(panel, rma.swing.RmaJTable.class);
			table.editCellAt(0, 2);
			((javax.swing.text.JTextComponent) table.getEditorComponent()).setText("02Jan2000 0100");
			return panel.savePanel();
		});
		assertTrue(saved, "messages: " + strayDialogs);
		assertTrue(rule.getOpItemList().get(0).getEndTime().isDefined(), "the end time");
	}

	/**
	 * The alternative editor locks the alternative shown; selecting another one releases the lock
	 * of the one shown before.
	 */
	@Test
	@Order(148)
	void selectingAnotherAlternativeReleasesTheLockOfTheOneBefore() throws Exception
	{
		RSimNetworkMode netMode = networkMode();
		AlternativeEditor editor = onEdt(() -> netMode.displayAlternativeEditor());
		mil.army.usace.hec.rmi.csinterface.RmiFileManager files =
				(mil.army.usace.hec.rmi.csinterface.RmiFileManager) ClientApp.app().getFileManager().getRemote();
		Identifier alt1 = onEdt(() -> {
			selectAlternative(editor, "Alt1");
			Identifier id = editor.getSelectedAlternative().getIdentifier();
			assertEquals(1, files.getLockers(id).size(), "Alt1 is locked while shown");
			selectAlternative(editor, "B Copy");
			editor.setVisible(false);
			return id;
		});
		assertTrue(files.getLockers(alt1).isEmpty(), "Alt1 is unlocked");
	}

	/**
	 * Save As in the alternative editor with its table sorted by name, last first: the copy is the
	 * alternative selected and shown.
	 */
	@Test
	@Order(149)
	void alternativeSaveAsInASortedTableSelectsTheCopy() throws Exception
	{
		RSimNetworkMode netMode = networkMode();
		AlternativeEditor editor = onEdt(() -> netMode.displayAlternativeEditor());
		onEdt(() -> {
			editor.alternativeTable.getRowSorter().setSortKeys(java.util.List.of(
					new javax.swing.RowSorter.SortKey(0, javax.swing.SortOrder.DESCENDING)));
			selectAlternative(editor, "Alt1");
			return null;
		});
		whenShown(AbstractAlternativeEditor.SaveAsDialog.class, d -> d.nameTxt.setText("Z Copy"), "OK");
		onEdt(() -> {
			editor.menuItemSaveAs_Action();
			return null;
		});
		assertEquals("Z Copy", onEdt(() -> editor.nameDescriptionPanel.getName()), "messages: " + strayDialogs);
		assertEquals("Z Copy", editor.getSelectedAlternative().getName());
		onEdt(() -> {
			editor.setVisible(false);
			return null;
		});
	}

	/**
	 * An induced surcharge rule's curve panel shows the rule's interpolation type, and a save
	 * stores the one chosen.
	 */
	@Test
	@Order(150)
	void anInducedSurchargeRuleKeepsItsInterpolationType() throws Exception
	{
		RSimNetworkMode mode = networkMode();
		RssSystem network = mode.getNetwork();
		ReservoirElement res = network.findReservoir(network.getReservoirNames()[0]);
		hec.rss.model.OpSet ops = res.getReservoirOp().getOperationSet("Ops");
		hec.rss.model.InducedSurchargeOpRule rule = new hec.rss.model.InducedSurchargeOpRule("I");
		rule.setController(ops.getZone(hec.rss.model.OpSet.CONSERVATION_ZONE)
				.getRules(new java.util.ArrayList<>()).get(0).getController());
		rule.getSurchargeCurve().setInterpolationType("Cubic");
		pressWhenShown("No");
		InducedSurchargeFunctionPanel panel = onEdt(() -> {
			mode.editReservoir(network, res.getName(), true);
			InducedSurchargeFunctionPanel p = new InducedSurchargeFunctionPanel();
			p.setParent(findShowing(ReservoirJFrame.class).getOperationsPanel());
			p.setRuleRef(new hec.rss.model.OpRuleRef(ops, rule, 1));
			p.fillPanel();
			return p;
		});
		assertEquals("Cubic", panel.jInterpCombo.getSelectedItem());
		assertTrue(onEdt(() -> {
			panel.jInterpCombo.setSelectedItem("Linear");
			return panel.savePanel();
		}));
		assertEquals(0, rule.getSurchargeCurve().getInterpolationType());
	}

	/**
	 * The Firm Yield tab on a rule that has a zone stored: selecting the rule shows the zone, and a
	 * save keeps it.
	 */
	@Test
	@Order(151)
	void theFirmYieldTabKeepsTheRulesStoredZone() throws Exception
	{
		RSimNetworkMode netMode = networkMode();
		AlternativeEditor editor = onEdt(() -> netMode.displayAlternativeEditor());
		onEdt(() -> {
			selectAlternative(editor, "Alt1");
			hec.rss.model.RssAlt alt = editor.getSelectedAlternative();
			editor.setVisible(false);
			RssSystem network = alt.getSystem();
			ReservoirElement res = network.findReservoir(network.getReservoirNames()[0]);
			hec.rss.model.StorageZone zone = res.getReservoirOp().getOperationSet(alt.getResOpSetSelection(res.getIndex()))
					.getZone(hec.rss.model.OpSet.CONSERVATION_ZONE);
			hec.rss.model.FirmYieldRuleRef ref = new hec.rss.model.FirmYieldRuleRef(new hec.rss.model.ReleaseFuncOpRule("R"), res);
			ref.setStorageZoneRefs(java.util.List.of(new hec.rss.model.StorageZoneRef(zone)));
			AltFirmYieldPanel panel = new AltFirmYieldPanel(editor);
			panel.fillPanel(alt);
			rma.swing.RmaJTable rules = findComponent(panel, rma.swing.RmaJTable.class);
			rules.appendRow(new Vector<Object>(java.util.List.of(ref, ref.getLocationName(), ref.getRuleType())));
			rules.setRowSelectionInterval(0, 0);
			findButton(panel, "Select").doClick();
			panel.savePanel(alt);
			assertEquals(1, ref.getStorageZoneRefs().size(), "the zones kept");
			assertSame(zone, ref.getStorageZoneRefs().get(0).getStorageZone());
			return null;
		});
	}

	/**
	 * A flow variable of the Monte Carlo output whose statistic is Volume, opened for editing:
	 * the wizard's test page shows Volume and saves it back.
	 */
	@Test
	void theMonteCarloOutputWizardKeepsAFlowVariablesVolumeStatistic() throws Exception
	{
		hec.rss.plugins.montecarlo.model.MCOutputVariable variable = new hec.rss.plugins.montecarlo.model.MCOutputVariable("key",
				hec.rss.model.RssModelVariableConstants.VID_NODE_FLOW, hec.data.Parameter.PARAMID_FLOW);
		variable.setStatistic(hec.rss.plugins.montecarlo.model.MCOutputVariable.STAT_VOL);
		hec.rss.plugins.montecarlo.model.MCOutputVariable saved = onEdt(() -> {
			hec.rss.plugins.montecarlo.client.OutputVarTestWizardPanel page = new hec.rss.plugins.montecarlo.client.OutputVarTestWizardPanel(null);
			page.fillEditPanel(variable, null);
			return page.getOutputVariable();
		});
		assertEquals(hec.rss.plugins.montecarlo.model.MCOutputVariable.STAT_VOL, saved.getStatistic());
	}

	/**
	 * Reports > Monte Carlo opened while no run uses the Monte Carlo compute, then Alt1 set to use
	 * it and computed: the menu offers Alt1's Monte Carlo output.
	 */
	@Test
	@Order(164)
	void theMonteCarloMenuOffersARunComputedAfterItOpenedEmpty() throws Exception
	{
		RSimSimulationMode simMode = simulationMode();
		Identifier id = ClientApp.Workspace().getManagerProxyList("rss")
				.getManagerProxyByName(hec.clientapp.model.SimulationPeriod.class.getName(), "Sim1").getId();
		javax.swing.JMenu menu = onEdt(() -> {
			hec.clientapp.model.SimulationPeriod s = (hec.clientapp.model.SimulationPeriod) ClientApp.Workspace().openManager("rss", id);
			assertTrue(simMode.setSimulation(s));
			simMode.setActiveSimRun(s.getSimulationRun("Alt1"));
			for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++)
			{
				for (Component c : frame.getJMenuBar().getMenu(m).getMenuComponents())
				{
					if (c instanceof javax.swing.JMenu && "Monte Carlo".equals(((javax.swing.JMenu) c).getText()))
					{
						((javax.swing.JMenu) c).getMenuListeners()[0].menuSelected(new javax.swing.event.MenuEvent(c));
						return (javax.swing.JMenu) c;
					}
				}
			}
			return null;
		});
		assertNotNull(menu, "Reports > Monte Carlo");
		assertTrue(!menu.isEnabled(), "no run uses the Monte Carlo compute");
		// Alt1 set to use the Monte Carlo compute, saved, then the end of its compute, as the
		// compute's thread reports it
		assertTrue(onEdt(() -> useMonteCarlo(simMode, true)));
		try
		{
			Thread done = new Thread(() -> simMode.runComplete("Compute Complete"));
			done.start();
			done.join();
			assertTrue(onEdt(() -> menu.isEnabled() && menu.getMenuComponentCount() == 1), "Alt1's Monte Carlo output is offered");
		}
		finally
		{
			onEdt(() -> useMonteCarlo(simMode, false));
		}
	}

	/** Sets whether the active run's alternative uses the Monte Carlo compute, and saves it. */
	static boolean useMonteCarlo(RSimSimulationMode simMode, boolean use)
	{
		hec.rss.model.RssAlt alt = simMode.getRssRun(simMode.getActiveRun().getModelNames("rss").elementAt(0).toString()).getAlternative();
		hec.rss.plugins.model.AltPluginData mc = alt.getAltPluginData(hec.rss.plugins.factories.AltPluginDataFactory.MC);
		if (mc == null)
		{
			alt.addAltPluginData(mc = new hec.rss.plugins.montecarlo.model.MCAltPluginData());
		}
		((hec.rss.plugins.montecarlo.model.MCAltPluginData) mc).setUseCompute(use);
		return alt.writeFile(alt.getIdentifier());
	}

	/**
	 * The system storage plot of Alt1's computed run, as a reservoir's popup opens it, shown as
	 * percent of zone: the pool at the lookback, 60 ft (2000 acre-feet a foot since
	 * aReopenedSimulationComputes), lies 5/6 of the way up the conservation zone, 10 to 70 ft.
	 */
	@Test
	@Order(165)
	void theSystemStoragePlotShowsAPoolAsAPercentOfItsZone() throws Exception
	{
		RSimSimulationMode simMode = simulationMode();
		Identifier id = ClientApp.Workspace().getManagerProxyList("rss")
				.getManagerProxyByName(hec.clientapp.model.SimulationPeriod.class.getName(), "Sim1").getId();
		double percent = onEdt(() -> {
			hec.clientapp.model.SimulationPeriod s = (hec.clientapp.model.SimulationPeriod) ClientApp.Workspace().openManager("rss", id);
			assertTrue(simMode.setSimulation(s));
			simMode.setActiveSimRun(s.getSimulationRun("Alt1"));
			hec.rss.model.RssRun run = simMode.getRssRun();
			run.initForPostProcessing();
			return new hec.rss.client.jfx.RssSystemStoragePlotModel(simMode.getNetwork(), null, run.getRunTimeWindow(),
					"Percent of Zone", null).getReservoirValueAt(0);
		});
		assertEquals(100.0 * 5 / 6, percent, 0.01);
	}

	/**
	 * A record of the reservoir checked in the Observed Data tab, then the Physical tab shown and
	 * the Observed Data tab again: the save keeps the record as observed.
	 */
	@Test
	@Order(166)
	void theObservedDataTabKeepsItsEditWhenShownAgain() throws Exception
	{
		RSimNetworkMode mode = networkMode();
		RssSystem network = mode.getNetwork();
		ReservoirElement res = network.findReservoir(network.getReservoirNames()[0]);
		pressWhenShown("No");
		String key = onEdt(() -> {
			mode.editReservoir(network, res.getName(), true);
			ReservoirJFrame e = findShowing(ReservoirJFrame.class);
			e.jResTabbedPane.setSelectedComponent(e.jPanelObsData);
			rma.swing.RmaJTable table = findComponent(e.jPanelObsData, rma.swing.RmaJTable.class);
			assertEquals("false", table.getCell(0, 2).toString());
			table.setValueAt(Boolean.TRUE, 0, 2);
			e.jResTabbedPane.setSelectedIndex(0);
			e.jResTabbedPane.setSelectedComponent(e.jPanelObsData);
			assertTrue(e.saveForm(), "messages: " + strayDialogs);
			return table.getCell(0, 3).toString();
		});
		Vector observed = res.getObsDataVector();
		assertTrue(observed != null && observed.contains(key), key + " in " + observed);
	}

	/**
	 * A compute progress window made modal and shown: the compute runs while it shows, not only
	 * once the user has closed it.
	 */
	@Test
	@Order(167)
	void aModalComputeProgressWindowRunsItsComputeWhileShown() throws Exception
	{
		java.util.concurrent.CountDownLatch computed = new java.util.concurrent.CountDownLatch(1);
		hec.clientapp.client.RMIProgressDialog progress = onEdt(() -> new hec.clientapp.client.RMIProgressDialog(frame, true));
		progress.setRmiCall(computed::countDown);
		EventQueue.invokeLater(() -> progress.startRun(true));
		boolean ran = computed.await(5, java.util.concurrent.TimeUnit.SECONDS);
		onEdt(() -> {
			progress.dispose();
			return null;
		});
		assertTrue(ran, "the compute started while the window showed");
	}

	/**
	 * The diversion editor holds an edit of Canal A when a caller shows Canal B in it, as the
	 * run editor's diversions do: the user is asked whether to save Canal A.
	 */
	@Test
	@Order(168)
	void showingAnotherDiversionAsksToSaveTheEditedOne() throws Exception
	{
		hec.rss.server.DiversionEditorDlg dlg = diversionEditorOnCanalA();
		AtomicReference<String> asked = new AtomicReference<>();
		whenShown("Save Changes to Diversion", d -> {
			asked.set(texts(d));
			findButton(d, "Yes").doClick();
		});
		onEdt(() -> {
			dlg.setModified(true); // an edit in the form
			dlg.selectDiversion("Canal B");
			return null;
		});
		assertTrue(String.valueOf(asked.get()).contains("Diversion Canal A has changed"), asked.get());
	}

	/**
	 * Canal B chosen on the network map while the diversion editor holds an edit of Canal A: the
	 * user is asked whether to save Canal A.
	 */
	@Test
	@Order(169)
	void choosingAnotherDiversionOnTheMapAsksToSaveTheEditedOne() throws Exception
	{
		hec.rss.server.DiversionEditorDlg dlg = diversionEditorOnCanalA();
		RSimNetworkMode mode = networkMode();
		AtomicReference<String> asked = new AtomicReference<>();
		whenShown("Save Changes to Diversion", d -> {
			asked.set(texts(d));
			findButton(d, "Yes").doClick();
		});
		onEdt(() -> {
			dlg.setModified(true); // an edit in the form
			mode.editDiversion(mode.getNetwork(), "Canal B", true);
			return null;
		});
		assertTrue(String.valueOf(asked.get()).contains("Diversion Canal A has changed"), asked.get());
	}

	/** The Reservoir Network mode's diversion editor on Canal A, one of two diversions out of a junction. */
	static hec.rss.server.DiversionEditorDlg diversionEditorOnCanalA() throws Exception
	{
		RSimNetworkMode mode = networkMode();
		RssSystem network = mode.getNetwork();
		onEdt(() -> {
			if (network.findDiversion("Canal A") == null)
			{
				hec.rss.model.JunctionElement j = network.newJunctionElement("Canals");
				for (int i = 0; i < 2; i++)
				{
					RssNode from = network.createNode(new hec.map.WorldPt(9000, i * 500));
					j.addNode(from, 1);
					Vector<hec.map.WorldPt> line = new Vector<>();
					line.add(new hec.map.WorldPt(9000, i * 500));
					line.add(new hec.map.WorldPt(9500, i * 500));
					network.createDiversion(from, null, line, 0.0).setName(i == 0 ? "Canal A" : "Canal B");
				}
			}
			mode.editDiversion(network, "Canal A", true);
			return null;
		});
		return onEdt(() -> findShowing(hec.rss.server.DiversionEditorDlg.class));
	}
}
