/*
 * Builds and shows the right-click popup for an observed station on the map. The menu starts with
 * the station's name and a separator, then adds the menu actions of the map's observed-station
 * glyph for the clicked point. The boolean result tells the caller whether a menu was shown.
 */
package hec.rss.wq.client.observeddataset;

import hec.clientapp.client.ClientApp;
import hec.map.LocalPt;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.util.WqI18n;

import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;

import rma.swing.RmaJMenuLabel;

public class ObservedStationMouseHandler {

    private final WaterQualityMode mode;

    public ObservedStationMouseHandler(WaterQualityMode mode) {
        this.mode = mode;
    }

    public boolean showSiteMenu(ObservedStationNamedType obs, LocalPt pt) {
        WqI18n.create("MI.Site.Type").getText();
        JPopupMenu ppMenu = new JPopupMenu(obs.getName());
        ppMenu.add(new RmaJMenuLabel(obs.getName()));
        ppMenu.addSeparator();
        ObsStationMapGlyph glyph = (ObsStationMapGlyph) ClientApp.frame().getMapPanel().findGlyphOfClass(ObsStationMapGlyph.class.getName());
        if (glyph != null) {
            List<Action> actions = glyph.getMenuActions(pt);
            // Returns without showing anything when the glyph offers no actions. When no glyph is
            // found, the menu is still shown, with only the name label.
            if (actions.isEmpty()) {
                return false;
            }
            for (int i = 0; i < actions.size(); i++) {
                ppMenu.add(actions.get(i));
            }
        }
        ppMenu.show(ClientApp.frame().getMapPanel().viewport(), pt.x, pt.y);
        return true;
    }

}
