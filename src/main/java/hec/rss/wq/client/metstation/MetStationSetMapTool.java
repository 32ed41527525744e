package hec.rss.wq.client.metstation;

import hec.map.LocalPt;
import hec.map.MapCanvas;
import hec.map.MapMouseAdapter;
import hec.map.MapPanel;
import hec.wqengineimpl.metstation.WQMetStation;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;

import rma.swing.RmaJMenuLabel;

/**
 * Map tool for the met stations of the water quality mode: a click on a station selects it, and
 * the right button offers the station's menu (editing its met dataset).
 */
public class MetStationSetMapTool extends MapMouseAdapter {

    private final MapPanel _mapPanel;

    public MetStationSetMapTool(MapPanel mapPanel, MapCanvas mapCanvas) {
        super(mapPanel, mapCanvas);
        _mapPanel = mapPanel;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        MetStationMapGlyph glyph = (MetStationMapGlyph) _mapPanel.findGlyphOfClass(MetStationMapGlyph.class.getName());
        if (glyph == null) {
            return;
        }
        LocalPt pt = new LocalPt(e.getX(), e.getY());
        WQMetStation station = glyph.findStation(pt);
        if (station == null) {
            return;
        }
        glyph.setSelectedStation(station);
        if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
            List<Action> actions = glyph.getMenuActions(pt);
            JPopupMenu menu = new JPopupMenu(station.getName());
            menu.add(new RmaJMenuLabel(station.getName()));
            menu.addSeparator();
            actions.forEach(menu::add);
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
