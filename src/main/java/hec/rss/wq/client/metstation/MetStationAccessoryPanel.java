/*
 * Lets the user pick met stations from the workspace's first station set through a MoverPanel. The
 * constructor wraps each station of that set that reports itself as a met station.
 * getSelectedStations unwraps whatever the mover panel reports as selected.
 */
package hec.rss.wq.client.metstation;

import hec.clientapp.client.ClientApp;
import hec.gui.MoverPanel;
import hec.watershed.model.Station;
import hec.watershed.model.StationSet;
import hec.watershed.model.StationSetDataList;
import hec.watershed.model.StationSetDataObject;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JPanel;

import rma.swing.RmaValidComponent;

public class MetStationAccessoryPanel extends JPanel implements RmaValidComponent {

    MoverPanel moverPanel;

    public MetStationAccessoryPanel() {
        setLayout(new BorderLayout());
        // Assumes the StationSet data list holds at least one object; an empty array throws
        // ArrayIndexOutOfBoundsException on the next line.
        StationSetDataList dataList = (StationSetDataList) ClientApp.Workspace().getDataListContainer().getDataList("hec.watershed.model.StationSet");
        StationSetDataObject dataObject = (StationSetDataObject) dataList.getObjectArray()[0];
        StationSet stationSet = dataObject.getStationSet();
        moverPanel = new MoverPanel();
        // Passed as the first list and always empty; the met station wrappers go in as the second.
        List<StationRendererObject[]> unselectedList = new ArrayList<>();
        // FunctionMap is a raw Function, hence the cast of the collected list.
        List<StationRendererObject> metStationList = (List<StationRendererObject>) stationSet.getFeatures(f -> f.isMetStation())
                .stream()
                .map(new FunctionMap())
                .collect(Collectors.toList());

        moverPanel.setData(unselectedList, metStationList);
        add(moverPanel, BorderLayout.CENTER);
    }

    @Override
    public boolean isValid(boolean cleanUp) {
        // No check is made, so any state counts as valid.
        return true;
    }

    public List<Station> getSelectedStations() {
        Object[] selected = moverPanel.getSelectedObjects();
        List<Station> stationList = new ArrayList<>();
        for (Object obj : selected) {
            // Each selected object is expected to be a wrapper built in the constructor; anything
            // else throws ClassCastException.
            stationList.add(((StationRendererObject) obj).station);
        }
        return stationList;
    }

    static class FunctionMap implements Function {

        public StationRendererObject toRendererObject(Station station) {
            return new StationRendererObject(station);
        }

        @Override
        public Object apply(Object t) {
            return toRendererObject((Station) t);
        }
    }

    /**
     * toString returns the station name, so any text shown for a wrapper is that name.
     */
    static class StationRendererObject {

        final Station station;

        public StationRendererObject(Station station) {
            this.station = station;
        }

        @Override
        public String toString() {
            return station.getName();
        }
    }

}
