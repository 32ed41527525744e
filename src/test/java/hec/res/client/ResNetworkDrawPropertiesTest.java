/*
 * Checks how the network draw property data keeps name fonts and colors: through a properties
 * store, through the editing panels and through a color picked in the chooser dialog, and checks
 * the study reservoir's font through preference files. The static drawProperties store is swapped
 * for an in-memory one and put back afterwards, and new data objects read their values from it
 * when they are made. Swing work goes through onEdt, while pickCustom waits on the test thread for
 * the chooser to open. The class timeout runs each test on a separate thread and fails it after 60
 * seconds, so a dialog that never opens or closes can't hang the run.
 */
package hec.res.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.watershed.client.StudyReservoirDPData;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The network draw properties: saved and read back, and edited in the draw property panels.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ResNetworkDrawPropertiesTest
{
	/** The stored properties, kept in memory as the application's properties class keeps them. */
	static class StoredProperties implements ResDrawProperties
	{
		/**
		 * Filled from each data object's getProperties. Loading and saving do nothing, so this
		 * table is the whole store.
		 */
		final Hashtable<Object, Object> _props = new Hashtable<>();

		public void loadProperties()
		{
		}

		public String getProp(String key, String defaultValue)
		{
			Object v = _props.get(key);
			// A missing key gives the caller's default, and that is how the built-in defaults are
			// read once the table is cleared.
			return v == null ? defaultValue : v.toString();
		}

		public void addProperties(Hashtable properties)
		{
			_props.putAll(properties);
		}

		public void saveProperties()
		{
		}
	}

	/**
	 * Bold italic Serif at 14 differs from the SansSerif plain 10 default in family, style and
	 * size, so losing any of the three shows.
	 */
	static final Font NAME_FONT = new Font("Serif", Font.BOLD | Font.ITALIC, 14);
	/**
	 * The diversion panel shows this color as custom..., which the assertions below check.
	 */
	static final Color CUSTOM = new Color(12, 34, 56);

	@Test
	void nameFontsKeepFamilyAndStyleWhenSavedAndReadBack()
	{
		// The static store is replaced for this test and put back in finally, so the other tests
		// keep the real one.
		ResDrawProperties before = ResNetworkDPData.drawProperties;
		StoredProperties stored = new StoredProperties();
		ResNetworkDPData.drawProperties = stored;
		try
		{
			ResNetworkDPReachData reach = new ResNetworkDPReachData();
			reach.nameFont = NAME_FONT;
			stored.addProperties(reach.getProperties());
			ResNetworkDPJunctionData junction = new ResNetworkDPJunctionData();
			junction.nameFont = NAME_FONT;
			stored.addProperties(junction.getProperties());
			ResNetworkDPReservoirData reservoir = new ResNetworkDPReservoirData();
			reservoir.nameFont = NAME_FONT;
			stored.addProperties(reservoir.getProperties());
			ResNetworkDPDiversionData diversion = new ResNetworkDPDiversionData();
			diversion.nameFont = NAME_FONT;
			stored.addProperties(diversion.getProperties());

			// A new data object reads its font from the store when it is made, so these check the
			// values that getProperties wrote above.
			assertEquals(NAME_FONT, new ResNetworkDPReachData().nameFont, "reach");
			assertEquals(NAME_FONT, new ResNetworkDPJunctionData().nameFont, "junction");
			assertEquals(NAME_FONT, new ResNetworkDPReservoirData().nameFont, "reservoir");
			assertEquals(NAME_FONT, new ResNetworkDPDiversionData().nameFont, "diversion");
			// the built-in default, read when nothing is stored
			stored._props.clear();
			// With the table empty, each key falls back to its default.
			assertEquals(new Font("SansSerif", Font.PLAIN, 10), new ResNetworkDPJunctionData().nameFont);
		}
		finally
		{
			ResNetworkDPData.drawProperties = before;
		}
	}

	@Test
	void panelsGiveBackTheStoredFontAndCustomColors() throws Exception
	{
		onEdt(() -> {
			ResNetworkDPReachData reach = new ResNetworkDPReachData();
			reach.setDefaults();
			reach.nameFont = NAME_FONT;
			ResNetworkDPReach reachPanel = new ResNetworkDPReach();
			reachPanel.setReachData(reach);
			// The data returned by the panel must carry the font it was given.
			assertEquals(NAME_FONT, reachPanel.getReachData().nameFont, "reach");

			ResNetworkDPJunctionData junction = new ResNetworkDPJunctionData();
			junction.setDefaults();
			junction.nameFont = NAME_FONT;
			junction.outlineColor = CUSTOM;
			ResNetworkDPJunction junctionPanel = new ResNetworkDPJunction();
			junctionPanel.setJunctionData(junction);
			assertEquals(NAME_FONT, junctionPanel.getJunctionData().nameFont, "junction");
			// The color is checked on the data object itself, so setting the data into the panel
			// must not overwrite it.
			assertEquals(CUSTOM, junction.outlineColor, "junction outline");

			ResNetworkDPReservoirData reservoir = new ResNetworkDPReservoirData();
			reservoir.setDefaults();
			reservoir.nameFont = NAME_FONT;
			reservoir.outlineColor = CUSTOM;
			ResNetworkDPReservoir reservoirPanel = new ResNetworkDPReservoir();
			reservoirPanel.setReservoirData(reservoir);
			assertEquals(NAME_FONT, reservoirPanel.getReservoirData().nameFont, "reservoir");
			assertEquals(CUSTOM, reservoir.outlineColor, "reservoir outline");

			ResNetworkDPDiversionData diversion = new ResNetworkDPDiversionData();
			diversion.setDefaults();
			diversion.nameFont = NAME_FONT;
			diversion.disConColor = CUSTOM;
			ResNetworkDPDiversion diversionPanel = new ResNetworkDPDiversion();
			diversionPanel.setDiversionData(diversion);
			assertEquals(NAME_FONT, diversionPanel.getDiversionData().nameFont, "diversion");
			assertEquals(CUSTOM, diversion.disConColor, "diversion disconnected");
			// A color without a name of its own shows as the custom... item in the combo box.
			assertEquals("custom...", diversionPanel.disConColorCB.getSelectedItem());
			return null;
		});
	}

	@Test
	void colorPickedInTheChooserIsStored() throws Exception
	{
		ResNetworkDPReservoirData reservoir = new ResNetworkDPReservoirData();
		reservoir.setDefaults();
		// The panel is built on the EDT and handed back through onEdt's return value.
		ResNetworkDPReservoir reservoirPanel = onEdt(ResNetworkDPReservoir::new);
		onEdt(() -> {
			reservoirPanel.setReservoirData(reservoir);
			return null;
		});
		// Selecting custom... opens the chooser, and pickCustom picks CUSTOM there, so the data's
		// fill color must then be CUSTOM.
		pickCustom(() -> reservoirPanel.ConFillColorCB.setSelectedItem("custom..."));
		assertEquals(CUSTOM, reservoir.conFillColor, "reservoir");

		ResNetworkDPDiversionData diversion = new ResNetworkDPDiversionData();
		diversion.setDefaults();
		ResNetworkDPDiversion diversionPanel = onEdt(ResNetworkDPDiversion::new);
		onEdt(() -> {
			diversionPanel.setDiversionData(diversion);
			return null;
		});
		pickCustom(() -> diversionPanel.fillColorCB.setSelectedItem("custom..."));
		assertEquals(CUSTOM, diversion.fillColor, "diversion");
	}

	/** Selects "custom..." as the user does, then chooses CUSTOM in the chooser and presses OK. */
	static void pickCustom(Runnable select) throws Exception
	{
		// invokeLater, not invokeAndWait: selecting custom... opens the chooser, and the dialog
		// has to be found and answered from this thread, so the selection is only queued.
		EventQueue.invokeLater(select);
		JDialog chooser = null;
		// Polls every 50 ms, up to 200 times (about 10 seconds), for a showing dialog titled Color
		// Chooser.
		for (int i = 0; i < 200 && chooser == null; i++)
		{
			Thread.sleep(50);
			chooser = onEdt(() -> {
				for (Window w : Window.getWindows())
				{
					if (w instanceof JDialog && w.isShowing() && "Color Chooser".equals(((JDialog) w).getTitle()))
					{
						return (JDialog) w;
					}
				}
				return null;
			});
		}
		JDialog dlg = chooser;
		onEdt(() -> {
			find(dlg, JColorChooser.class).setColor(CUSTOM);
			findButton(dlg, "OK").doClick();
			return null;
		});
		// An empty call through invokeAndWait returns only after the events that OK queued before
		// it have run, so the chosen color is stored before the caller checks it.
		onEdt(() -> null);
	}

	/**
	 * Searches c's children depth-first without testing c itself. The first button with exactly
	 * this text wins, and null means none.
	 */
	static AbstractButton findButton(java.awt.Container c, String text)
	{
		for (java.awt.Component child : c.getComponents())
		{
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
			{
				return (AbstractButton) child;
			}
			if (child instanceof java.awt.Container)
			{
				AbstractButton b = findButton((java.awt.Container) child, text);
				if (b != null)
				{
					return b;
				}
			}
		}
		return null;
	}

	/**
	 * The same depth-first search, for the first component of the given type.
	 */
	static <T> T find(java.awt.Container c, Class<T> type)
	{
		for (java.awt.Component child : c.getComponents())
		{
			if (type.isInstance(child))
			{
				return type.cast(child);
			}
			if (child instanceof java.awt.Container)
			{
				T t = find((java.awt.Container) child, type);
				if (t != null)
				{
					return t;
				}
			}
		}
		return null;
	}

	static <T> T onEdt(java.util.concurrent.Callable<T> c) throws Exception
	{
		Object[] result = new Object[1];
		Throwable[] error = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result[0] = c.call();
			}
			catch (Throwable e)
			{
				error[0] = e;
			}
		});
		// Errors, among them assertion failures on the EDT, are rethrown as they are; anything
		// else is rethrown as an Exception.
		if (error[0] instanceof Error)
		{
			throw (Error) error[0];
		}
		if (error[0] != null)
		{
			throw (Exception) error[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	@Test
	void studyReservoirNameFontKeepsFamilyAndStyleWhenSavedAndReadBack(@TempDir File prefs)
	{
		// The earlier setting, or null if there was none, is put back in finally.
		String dir = System.getProperty("hec.prefs.dir");
		StudyReservoirDPData data = StudyReservoirDPData.getData();
		// data is shared with the rest of the JVM, so its current font is kept to be restored.
		Font font = data.getNameFont();
		System.setProperty("hec.prefs.dir", prefs.getPath());
		try
		{
			data.setNameFont(NAME_FONT);
			data.save();
			// A new instance reads the font back from what save wrote in the temporary directory.
			assertEquals(NAME_FONT, new StudyReservoirDPData() {}.getNameFont());
		}
		finally
		{
			// The old font is restored and saved while the property still names the temporary
			// directory; the property itself is put back last.
			data.setNameFont(font);
			data.save();
			if (dir == null)
			{
				System.clearProperty("hec.prefs.dir");
			}
			else
			{
				System.setProperty("hec.prefs.dir", dir);
			}
		}
	}
}
