/*
 * Draws met stations on the map as a layer glyph and handles clicks and right-clicks on them. Its
 * static block ties this glyph class to MetStationMapGlyphSelection in LayerSelectionFactory, so
 * the layer list can build a matching selection entry. A left click selects the met station under
 * the point and repaints the map. A right click also looks for an observed station under the same
 * point on an ObsStationMapGlyph. It then builds one popup with a section for each station found
 * and syncs both glyphs' selections.
 */
package hec.rss.wq.client.metstation;

import hec.lang.NamedType;
import hec.map.LayerSelectionFactory;
import hec.map.LocalPt;
import hec.map.MapPanel;
import hec.rss.wq.client.observeddataset.ObsStationMapGlyph;
import hec.rss.wq.model.MetData;
import hec.wqengineimpl.metstation.WQMetStation;
import hec.wqengineimpl.observed.WQObsStation;

import java.util.function.Predicate;

import javax.swing.Action;
import javax.swing.JPopupMenu;

import rma.swing.RmaJMenuLabel;

public class MetStationMapGlyph extends AbstractMetStationSetGlyph {

	static {
		// Runs once, when this class is first initialized. It registers by class name, so both
		// classes must keep these names for the lookup to work.
		LayerSelectionFactory.addMapping(MetStationMapGlyph.class.getName(),
				MetStationMapGlyphSelection.class.getName());
	}

	public MetStationMapGlyph(MapPanel mapPanel, MetData metData) {
		super(mapPanel, metData);
	}

	/**
	 * Filter used by the base class. It accepts only stations whose isMetStation flag is set.
	 */
	@Override
	protected Predicate<WQMetStation> stationDrawQuery() {
		return station -> station.isMetStation();
	}

	/**
	 * Looks up a MetStationMapGlyph on the same map panel. When one is found, it sets this glyph's
	 * selection to the station that glyph finds at the point and repaints. The base class then
	 * finishes the click.
	 */
	@Override
	public NamedType objectSelect(LocalPt pt, int clickCount) {
		MetStationMapGlyph mapGlyph = (MetStationMapGlyph) _mapPanel.findGlyphOfClass(MetStationMapGlyph.class, true);
		boolean doPaint = false;
		if (mapGlyph != null) {
			setSelectedStation(mapGlyph.findStation(pt));
			doPaint = true;
		}

		if (doPaint) {
			_mapPanel.paintMap();
		}
		return super.objectSelect(pt, clickCount);
	}

	/**
	 * Returns true when a met or observed station lies under the point. The menu is shown first;
	 * selection changes come after it. An observed station is only looked up when an
	 * ObsStationMapGlyph exists on the panel.
	 */
	public boolean objectPopupMenu(LocalPt pt, int clickCount) {
		ObsStationMapGlyph obsStationMapGlyph = (ObsStationMapGlyph) _mapPanel
				.findGlyphOfClass(ObsStationMapGlyph.class, true);

		WQMetStation selectedNewStation = null;
		WQObsStation selectedNewObsStation = null;

		findStation(pt);

		selectedNewStation = findStation(pt);
		if (obsStationMapGlyph != null) {
			selectedNewObsStation = obsStationMapGlyph.findStation(pt);
		}
		// handlePopupMenu only reads observedStationGlyph when an observed station was found. A
		// station is only found when that glyph exists, so the glyph is never null there.
		boolean handled = handlePopupMenu(pt, obsStationMapGlyph, selectedNewStation, selectedNewObsStation);
		handleStationSelected(obsStationMapGlyph, selectedNewStation, selectedNewObsStation);
		return handled;
	}

	/**
	 * The met station section comes first, then the observed one. Each is a name label, a
	 * separator, and that glyph's actions for the point. The menu is shown even when neither
	 * station is present.
	 */
	private boolean handlePopupMenu(LocalPt pt, ObsStationMapGlyph observedStationGlyph, WQMetStation metStation,
			WQObsStation curObservedStation) {
		boolean handled = false;
		JPopupMenu menu = new JPopupMenu();
		if (metStation != null) {
			RmaJMenuLabel label = new RmaJMenuLabel(metStation.getName());
			menu.add(label);
			menu.addSeparator();
			for (Action a : this.getMenuActions(pt)) {
				menu.add(a);
			}
			handled = true;
		}
		WQObsStation obsStation = curObservedStation;
		if (obsStation != null) {
			RmaJMenuLabel label = new RmaJMenuLabel(obsStation.getName());
			menu.add(label);
			menu.addSeparator();
			for (Action a : observedStationGlyph.getMenuActions(pt)) {
				menu.add(a);
			}
			handled = true;
		}
		menu.show(_mapPanel, pt.x, pt.y);
		return handled;
	}

	/**
	 * Selections are compared by reference. The map is repainted once, and only if either glyph's
	 * selection changed. A null new station clears that glyph's selection.
	 */
	private void handleStationSelected(ObsStationMapGlyph obsStationMapGlyph, WQMetStation newMetStation,
			WQObsStation newObsStation) {
		boolean selectionChanged = false;
		WQMetStation selectedMetStation = getSelectedStation();
		if (selectedMetStation != newMetStation) {
			this.setSelectedStation(newMetStation);
			selectionChanged = true;
		}
		WQObsStation selectedObsStation;
		if (obsStationMapGlyph != null) {
			selectedObsStation = obsStationMapGlyph.getSelectedStation();
			if (selectedObsStation != newObsStation) {
				obsStationMapGlyph.setSelectedStation(newObsStation);
				selectionChanged = true;
			}
		}
		if (selectionChanged) {
			_mapPanel.paintMap();
		}
	}
}
