/*
 * Drives the running program through its Swing frame. The first test makes a watershed, closes it,
 * writes a one-reach stream alignment file into its folder and reopens it. It then turns on the
 * water quality option and requires each Water Quality menu item to bring up its editor. All Swing
 * work goes through onEdt; find and showing locate components and windows, and every window is
 * disposed after each test. The other tests replay that whole setup first, then check one editor
 * behaviour each.
 */
package hec.rss.wq.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.LoginInfo;
import hec.clientapp.model.StreamAlignment;
import hec.rss.client.RSS;
import hec.rss.client.RssFrame;
import hec.rss.wq.client.constituentSet.ConstituentSetEditor;
import hec.rss.wq.client.dispersionCoeff.client.DispersionCoefEditor;
import hec.rss.wq.client.geometry.GeometryEditor;
import hec.rss.wq.client.geometry.MissingCrossSectionFileDialog;
import hec.rss.wq.client.metstation.MetStationEditorPanel;
import hec.rss.wq.dataSources.constant.ConstantDataSource;
import hec.rss.wq.ui.WaterQualityOptionPanel;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqengineimpl.metstation.WQMetStation;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens the program on a small watershed, gives it water quality with the watershed's water
 * quality option, and opens the Water Quality mode's constituent set, geometry and dispersion
 * coefficient editors from its menu.
 */
@Timeout(300)
class WaterQualityModeTest
{
	@TempDir
	Path dir;

	/**
	 * Runs the call on the event thread and waits for it, handing its result back to the calling
	 * thread.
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
		// An Exception from the call is rethrown here on the test thread; an Error such as a
		// failed assertion escapes the catch, and invokeAndWait reports it as an
		// InvocationTargetException instead.
		if (error.get() != null)
		{
			throw error.get();
		}
		return result.get();
	}

	/**
	 * Depth-first search returning the first match in tree order, or null; a non-null text
	 * requires cls to be an AbstractButton type, because the component is cast to read its text.
	 */
	static <C extends Component> C find(Component c, Class<C> cls, String text)
	{
		if (cls.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
		{
			return cls.cast(c);
		}
		// A JMenu's items live in its popup, so they are reached through getMenuComponents rather
		// than getComponents.
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children)
		{
			C found = find(child, cls, text);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/**
	 * Returns the first showing window of the class in Window.getWindows order, or null when none
	 * shows.
	 */
	static <W extends Window> W showing(Class<W> cls)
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

	@AfterEach
	void close() throws Exception
	{
		// Disposing every window on the event thread keeps frames and dialogs from one test out of
		// the next.
		onEdt(() -> {
			for (Window w : Window.getWindows())
			{
				w.dispose();
			}
			return null;
		});
	}

	@Test
	void waterQualityModeOpensItsEditors() throws Exception
	{
		System.setProperty("nohandler", "true");
		hec.model.ClassNameMapper.addClassNameMapping("hec.model.StreamAlignment", StreamAlignment.class.getName());
		// the terms of use show once, when the frame is made: pressed through their own button
		Thread terms = new Thread(() -> {
			// Polls every 100 ms for up to 20 seconds. Only the first showing JDialog is searched,
			// so a different dialog shown first just means another round.
			for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;)
			{
				JDialog d = showing(JDialog.class);
				AbstractButton b = d == null ? null : find(d, AbstractButton.class, "Acknowledge");
				if (b != null)
				{
					// The click is queued on the event thread rather than made from this polling
					// thread.
					EventQueue.invokeLater(b::doClick);
					return;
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
		});
		// Started before the frame is made so it is already watching when the terms appear; as a
		// daemon it cannot keep the JVM alive if they never do.
		terms.setDaemon(true);
		terms.start();
		LoginInfo info = new LoginInfo();
		info.user = System.getProperty("user.name");
		RssFrame frame = onEdt(() -> {
			RSS.setRssApp(new RSS(info));
			RSS.setRssFrame(new RssFrame());
			RSS.rssFrame().setRssApp(RSS.rssApp());
			RSS.rssFrame().setSize(1000, 800);
			RSS.rssFrame().setVisible(true);
			return RSS.rssFrame();
		});
		RSS app = RSS.rssApp();
		assertTrue(onEdt(() -> app.newWorkspace(dir.toString(), "Small", "a test watershed", 1, 0)));
		String wsPath = ClientApp.Workspace().getWorkspacePath();
		// The workspace is closed before stream.align is written into its folder, and reopened
		// after, so the alignment is read on opening.
		onEdt(() -> app.closeWorkspace());
		Files.writeString(new File(wsPath, "stream.align").toPath(), String.join("\n", "Alignment Name=Small",
				"StreamNode=1", "StreamNode Location=0.0,10000.0", "StreamNode Coord=1.0", "StreamNode End",
				"StreamNode=2", "StreamNode Location=0.0,0.0", "StreamNode Coord=0.0", "StreamNode End",
				"StreamElement=1", "StreamElement Name=Main River", "StreamElement UpstreamStation=10000.0",
				"StreamElement DownstreamStation=0.0", "StreamElement UpstreamNode=1", "StreamElement DownstreamNode=2",
				"StreamElement Line=0.0,0.0;0.0,10000.0", "StreamElement End", ""));
		assertTrue(onEdt(() -> app.openWorkspace(wsPath)));

		// the watershed's water quality option is checked and saved: the mode is added
		onEdt(() -> {
			WaterQualityOptionPanel options = (WaterQualityOptionPanel) frame.getWatershedDataAccessoryPanel();
			options.fillPanel();
			// With a null text, find returns the first JCheckBox in the panel, the one checked
			// here.
			find(options, JCheckBox.class, null).setSelected(true);
			return options.savePanel();
		});
		// Watershed Setup, the mode shown, shows at once its map tools with the station tool water quality turns on
		assertTrue(onEdt(() -> frame.getCurrentMode().mapTools().isShowing()), "the Watershed Setup's new map tools show");
		// The mode's name comes from the resource key, as the frame shows it.
		String modeName = WqI18n.create("WqModule.Name").getText();
		WaterQualityMode mode = onEdt(() -> {
			assertTrue(frame.selectMode(modeName), "the frame has the Water Quality mode");
			return (WaterQualityMode) frame.getCurrentMode();
		});

		// its menu opens the constituent set, geometry and dispersion coefficient editors
		JMenuBar bar = frame.getJMenuBar();
		// The two arrays are parallel: the menu item from key i must bring up a showing window of
		// editors[i].
		String[] items = {"WqModule.Menu.Constituents", "WqModule.MenuItem.Geometry", "WqModule.Menu.DispParameters"};
		Class<?>[] editors = {ConstituentSetEditor.class, GeometryEditor.class, DispersionCoefEditor.class};
		for (int i = 0; i < items.length; i++)
		{
			String item = WqI18n.create(items[i]).getText();
			onEdt(() -> {
				// The search covers the whole menu bar, submenus included, and matches on the
				// item's displayed text.
				find(bar, AbstractButton.class, item).doClick();
				return null;
			});
			Class<? extends Window> editor = editors[i].asSubclass(Window.class);
			assertNotNull(onEdt(() -> showing(editor)), item + " shows its editor");
		}
		// Opening the editors must leave the same mode object current.
		assertTrue(mode == onEdt(() -> frame.getCurrentMode()));
	}

	@Test
	void dataEditorPanelShowsItsFirstSourcePlotted() throws Exception
	{
		// the program as a user has it when an editor lists data sources
		waterQualityModeOpensItsEditors();
		ConstantData data = new ConstantData();
		data.setConstantValue(5.0);
		DataEditorPanel panel = onEdt(() -> new DataEditorPanel(List.of(new ConstantDataSource(data))));
		// Requires at least one plot object right after the panel is built from one constant
		// source.
		assertFalse(onEdt(() -> panel.mPlotPanel.getPlotObjects().isEmpty()), "the first source is plotted in the panel shown");
	}

	@Test
	void metStationElevationShownInTheUsersUnitsIsSavedInTheWatershedsUnits() throws Exception
	{
		waterQualityModeOpensItsEditors();
		// the watershed is English; the user shows data in SI
		ClientApp.app().putAppProp("UnitSystem", "2");
		try
		{
			WQMetStation station = new WQMetStation();
			station.setReferenceElevation(1000.0);
			onEdt(() -> {
				MetStationEditorPanel panel = new MetStationEditorPanel();
				panel.fillPanel(station);
				panel.savePanel();
				return null;
			});
			// The panel is filled and saved with no edit, so 1000.0 must come back unchanged
			// within 1e-6.
			assertEquals(1000.0, station.getReferenceElevation(), 1e-6);
		}
		finally
		{
			ClientApp.app().putAppProp("UnitSystem", null);
		}
	}

	@Test
	void missingCrossSectionFileDialogClosedByItsWindowIsCanceled() throws Exception
	{
		waterQualityModeOpensItsEditors();
		// the geometry editor asks for the missing shape file; the user closes the window
		MissingCrossSectionFileDialog dlg = onEdt(() -> new MissingCrossSectionFileDialog(showing(GeometryEditor.class),
				dir.resolve("gone.shp").toString(), "River", "Reach", "Station"));
		// Shown with invokeLater rather than onEdt, so the test thread is not held should
		// setVisible block until the dialog closes, as a modal dialog's does. The loop below polls
		// every 50 ms until it shows.
		EventQueue.invokeLater(() -> dlg.setVisible(true));
		while (!onEdt(dlg::isShowing))
		{
			Thread.sleep(50);
		}
		onEdt(() -> {
			// A WINDOW_CLOSING event stands for the user closing the window; isCanceled must then
			// be true.
			dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		assertTrue(onEdt(dlg::isCanceled));
	}
}
