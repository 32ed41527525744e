package hec.rss.wq.client.metstation;

import hec.wqenginecore.metstation.MetStation;
import hec.wqenginecore.metstation.MetStationSet;
import hec.wqenginecore.metstation.MetVariable;
import hec.wqenginecore.metstation.MetVariableTypes;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A read-only table of a met station set: a row for each active station with the data source
 * selected for each met variable.
 */
public class MetStationSetSummaryPanel extends JPanel {

    private final JTable _table = new JTable();

    public MetStationSetSummaryPanel() {
        super(new BorderLayout());
        _table.setEnabled(false);
        add(new JScrollPane(_table), BorderLayout.CENTER);
    }

    public void setMetStationSet(MetStationSet stationSet) {
        MetVariableTypes[] types = MetVariableTypes.values();
        Object[] columns = new Object[types.length + 1];
        columns[0] = "Station";
        for (int i = 0; i < types.length; i++) {
            columns[i + 1] = types[i].getName();
        }
        DefaultTableModel model = new DefaultTableModel(columns, 0);
        for (MetStation station : stationSet.getActiveStations()) {
            Object[] row = new Object[columns.length];
            row[0] = station.getName();
            for (MetVariable variable : station.getVariables()) {
                for (int i = 0; i < types.length; i++) {
                    if (types[i].getName().equals(variable.getType())) {
                        row[i + 1] = variable.getSelectedDataSourceName();
                    }
                }
            }
            model.addRow(row);
        }
        _table.setModel(model);
    }

    /**
     * The summary is not edited, so there is nothing to check or save.
     */
    public void validateData() throws IOException {
    }

    public void save() {
    }
}
