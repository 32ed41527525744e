/*
 * A map glyph for a PriroVan simulation run. It collects child glyphs: the run's network glyph,
 * plus one glyph for each alternative of another program whose manager is a map object. In
 * simulation mode it extends reservoir tooltips with maximum storage, elevation and release values
 * taken from the first active run's output. These values are converted from the network's unit
 * system to the display unit system. A static block registers the glyph class with
 * SimulationRunGlyphSelection when the class loads.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ModelAlt;
import hec.clientapp.model.SimulationRun;
import hec.data.Parameter;
import hec.data.ParameterString;
import hec.data.Units;
import hec.data.UnitsConversionException;
import hec.map.LayerSelectionFactory;
import hec.map.MapGlyph;
import hec.map.MapGlyphFactory;
import hec.map.MapObjectInterface;
import hec.map.MapPanel;
import hec.map.WorldPt;
import hec.model.AltItem;
import hec.rss.model.RssOutput;
import hec.rss.model.RssRun;
import hec.rss.model.RssSimulationRun;
import hec.rss.model.RssSystem;

import java.awt.event.MouseEvent;
import java.util.Vector;

import rma.util.RMAIO;

public class RssSimRunGlyph extends SimulationRunGlyph
{
	RssSystem _rssSystem = null;
	RssSystemGlyph _rssGlyph = null;

	static
	{
		LayerSelectionFactory.addMapping(RssSimRunGlyph.class.getName(),
			SimulationRunGlyphSelection.class.getName());
	}

	public RssSimRunGlyph(MapPanel pan, RssSimulationRun sim)
	{
		super(pan, (SimulationRun)sim);
		// Child glyphs are built only after the superclass has been set up with the panel and the
		// run.
		initializeGlyph(pan, sim);
	}

	@Override
	public String getToolTipText(WorldPt modelPt, MouseEvent event)
	{
		// Only tooltips containing "Reservoir:" are extended, and only in simulation mode with at
		// least one active run. All other results are returned unchanged.
		String result = super.getToolTipText(modelPt,event);
		if (result == null)
		{
			return result;
		}
		if (result.contains("Reservoir:"))
		{
			ClientMode mode = ClientApp.frame().getCurrentMode();
			if (mode instanceof RSimSimulationMode)
			{
				RSimSimulationMode modeRss = (RSimSimulationMode)mode;
				Vector runs = modeRss.getActiveRssRuns(false);
				if (runs == null || runs.size() == 0)
				{
					return result;
				}
				// Only the first active run supplies the output values.
				RssRun run = (RssRun)runs.get(0);
				RssOutput output = run.getOutput();
				String resName = getElementName(result);
				if (output != null)
				{
					// The closing tag is removed so the extra lines stay inside the same html
					// block, and it is re-appended at the end.
					int trunc = result.indexOf("</html>");
					if (trunc > 0)
					{
						result = result.substring(0, trunc);
					}
					String msg = result.concat("<hr>");
					double[] stor = output.getStorageForReservoir(_rssSystem, resName, run.getOutputFPart());
					int unitSys = ClientApp.frame().getDisplayUnitSystem();
					int rssSys = _rssSystem.getUnitSystem();
					if (stor != null)
					{
						msg = msg.concat("<b>Storage Max ").concat(
							new ParameterString("(%S)", Parameter.PARAMID_STOR).renderString(ClientApp
								.frame().getDisplayUnitSystem())).concat(": </b>");
						// Element 2 of the returned array is the value shown as "Max".
						double val = stor[2];
						try
						{
							// If conversion fails, the stack trace is printed and the value is
							// shown in the network's own units.
							val = Units.convertUnits(val, Parameter.PARAMID_STOR, rssSys, unitSys);
						}
						catch (UnitsConversionException e)
						{
							e.printStackTrace();
						}
						msg = msg.concat(RMAIO.setPrecision(val, 2));
						msg = msg.concat("<br>");
					}
					double[] elev = output.getElevForReservoir(_rssSystem, resName, run.getOutputFPart());
					if (elev != null)
					{
						msg = msg.concat("<b>Elevation Max ").concat(
							new ParameterString("(%S)", Parameter.PARAMID_ELEV).renderString(ClientApp
								.frame().getDisplayUnitSystem())).concat(": </b>");
						double val = elev[2];
						try
						{
							val = Units.convertUnits(val, Parameter.PARAMID_ELEV, rssSys, unitSys);
						}
						catch (UnitsConversionException e)
						{
							e.printStackTrace();
						}
						msg = msg.concat(RMAIO.setPrecision2(val, 2));
						msg = msg.concat("<br>");
					}
					double[] cntrlRel = output.getControlReleaseForReservoir(_rssSystem, resName, run
						.getOutputFPart());
					if (cntrlRel != null)
					{
						msg = msg.concat("<b>Controlled Release Max ").concat(
							new ParameterString("(%S)", Parameter.PARAMID_FLOW).renderString(ClientApp
								.frame().getDisplayUnitSystem())).concat(": </b>");
						double val = cntrlRel[2];
						try
						{
							val = Units.convertUnits(val, Parameter.PARAMID_FLOW, rssSys, unitSys);
						}
						catch (UnitsConversionException e)
						{
							e.printStackTrace();
						}
						msg = msg.concat(RMAIO.setPrecision(val, 2));
						msg = msg.concat("<br>");
					}
					double[] unCntrlRel = output.getUncontrolReleaseForReservoir(_rssSystem, resName, run
						.getOutputFPart());
					if (unCntrlRel != null)
					{
						msg = msg.concat("<b>Uncontrolled Release Max ").concat(
							new ParameterString("(%S)", Parameter.PARAMID_FLOW).renderString(ClientApp
								.frame().getDisplayUnitSystem())).concat(": </b>");
						double val = unCntrlRel[2];
						try
						{
							val = Units.convertUnits(val, Parameter.PARAMID_FLOW, rssSys, unitSys);
						}
						catch (UnitsConversionException e)
						{
							e.printStackTrace();
						}
						msg = msg.concat(RMAIO.setPrecision(val, 2));
						msg = msg.concat("<br>");
					}
					result = msg.concat("</html>");
				}
			}
		}
		return result;
	}

	/**
	 * Returns the text from the first '(' to the end when a ')' follows it. For example, "Flow
	 * (u)" yields "(u)". Otherwise the whole rendered string is returned.
	 */
	private String getUnitsFromParameterString(ParameterString parameterString)
	{
		String result = parameterString.renderString(ClientApp.frame().getDisplayUnitSystem());
		int begin = result.indexOf('(');
		if (begin >= 0)
		{
			int end = result.indexOf(')', begin);
			if (end > 0)
			{
				return result.substring(begin);
			}
		}
		return result;
	}

	/**
	 * Returns the text between the first ": </b>" and the first "<br>",
	 * or null if either is missing.
	 */
	private String getElementName(String input)
	{
		int index = input.indexOf(": </b>");
		if (index == -1)
		{
			return null;
		}
		int brIndex = input.indexOf("<br>");
		if (brIndex == -1)
		{
			return null;
		}
		// Adding 6 skips the six characters of ": </b>". For example, "<b>Reservoir: </b>Lake<br>"
		// yields "Lake".
		return input.substring(index + 6, brIndex);
	}

	/**
	 * The network glyph is added first, then one glyph per non-PriroVan alternative whose manager is
	 * a map object.
	 */
	protected void initializeGlyph(MapPanel pan, RssSimulationRun sim)
	{
		// A run without a network adds no network glyph, but the other alternatives are still
		// processed.
		_rssSystem = sim.getRssSystem();
		if (_rssSystem != null)
		{
			System.out.println("RssSimRunGlyph: using PriroVan Network:" +
				_rssSystem.getIdentifier().getPath());
			_rssGlyph = (RssSystemGlyph)MapGlyphFactory.newMapGlyph(pan, _rssSystem);
			super._modelGlyphs.addElement(_rssGlyph);
		}
		if (sim instanceof SimulationRun)
		{
			SimulationRun simRun = (SimulationRun)sim;
			Vector altList = simRun.getAltList();
			for (int i = 0; i < altList.size(); i++)
			{
				AltItem altItem = (AltItem)altList.get(i);
				// PriroVan alternatives are skipped here; the network comes from _rssGlyph above.
				if ("rss".equals(altItem.getProgram()))
				{
					continue;
				}
				ModelAlt modelAlt = simRun.getModelAlt(altItem);
				if (modelAlt != null)
				{
					Manager m = modelAlt.getManager();
					if (m instanceof MapObjectInterface)
					{
						// A glyph is made only when the manager implements MapObjectInterface, and
						// a null glyph from the factory is skipped.
						MapGlyph glyph = MapGlyphFactory.newMapGlyph(_mapPanel, (MapObjectInterface)m);
						if (glyph != null)
						{
							super._modelGlyphs.add(glyph);
						}
					}
				}
			}
		}
	}
}
