/*
 * Checks three pieces of Operation Support. Two line-style requests for the same type and location
 * must get different colours. The table properties dialog must keep its only row when asked to
 * move it down. A cloned config must keep its no-action flag. find walks a component tree
 * depth-first by type and, optionally, by tool tip text.
 */
package hec.rss.plugins.opsupport.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.gfx2d.G2dLineProperties;
import hec.io.HecFile;
import hec.rss.plugins.opsupport.client.OsiTableProperties;
import hec.rss.plugins.opsupport.client.OsiTableProperty;
import hec.rss.plugins.opsupport.client.TablePropertiesDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A tab of the Operation Support window plots each variable's series with the lines of the line
 * styles shipped with the plug-in, taken in turn.
 */
class OsiDataTypeFactoryTest
{
	@Test
	void seriesOfATabPlotTakeTheShippedLinesInTurn()
	{
		OsiDataTypeFactory factory = OsiDataTypeFactory.getFactory();
		G2dLineProperties first = factory.getLineProperties("FLOW", "RESERVOIR 0");
		G2dLineProperties second = factory.getLineProperties("FLOW", "RESERVOIR 0");

		assertNotNull(first);
		assertNotNull(second);
		// The same arguments give different colours, so each call moves on to the next line style.
		assertNotEquals(first.getLineColor(), second.getLineColor());
	}

	@Test
	void downArrowOnTheOnlyRowOfTheTablePropertiesKeepsTheRow(@TempDir Path dir) throws Exception
	{
		OsiTableProperties props = new OsiTableProperties();
		// getPath is overridden so the properties file path lies in the temp dir.
		props.setFile(new HecFile()
		{
			public String getPath()
			{
				return dir.resolve(OsiTableProperties.USER_PROPSFILE).toString();
			}
		});
		OsiTableProperty prop = new OsiTableProperty();
		prop.setType(1);
		props.setTableProperties(List.of(prop));
		// The dialog is built and used on the event dispatch thread; invokeAndWait blocks until
		// the block ends and rethrows anything it throws, wrapped, so a failed assertion still
		// fails the test.
		SwingUtilities.invokeAndWait(() -> {
			TablePropertiesDialog dialog = new TablePropertiesDialog((Frame) null, true);
			dialog.fillForm(props);
			JTable table = find(dialog.getContentPane(), JTable.class, null);
			table.setRowSelectionInterval(0, 0);
			// The down button is found by its tool tip text.
			find(dialog.getContentPane(), AbstractButton.class, "Move the selected row down in priority").doClick();
			assertEquals(1, table.getRowCount());
			dialog.dispose();
		});
	}

	private static <T extends Component> T find(Container parent, Class<T> type, String tip)
	{
		// Pre-order search: a match on this level is returned before its children are searched,
		// and null comes back when nothing matches.
		for (Component c : parent.getComponents())
		{
			if (type.isInstance(c) && (tip == null || tip.equals(((javax.swing.JComponent) c).getToolTipText())))
			{
				return type.cast(c);
			}
			if (c instanceof Container)
			{
				T found = find((Container) c, type, tip);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void copyOfAConfigKeepsItsNoActionsChoice()
	{
		OpSupportConfig config = new OpSupportConfig();
		config.setNoActionValue(true);

		// The clone must carry the flag set on the original.
		assertTrue(config.clone().getNoActionValue());
	}
}
