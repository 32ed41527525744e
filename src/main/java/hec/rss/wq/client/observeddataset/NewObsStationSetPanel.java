/*
 * A dialog panel for a new observed station set, with name and description fields above a mover
 * panel. The mover panel moves Station objects between an inactive list and an active list.
 * setStations puts every given station in the inactive list. Callers then read the name, the
 * description and both lists back through the getters. Both lists show each station by its name.
 */
package hec.rss.wq.client.observeddataset;

import hec.gui.MoverPanel;
import hec.rss.wq.util.WqI18n;
import hec.watershed.model.Station;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJTextField;

public class NewObsStationSetPanel extends JPanel {

    private RmaJTextField _nameTextField;
    private RmaJDescriptionField _descriptionField;
    private MoverPanel _moverPanel;

    /**
     * The layout has three grid rows: name (row 0), description (row 1), and the mover panel. The
     * mover panel spans both columns with weight 1 in both directions, so it takes all the extra
     * space when the dialog is resized.
     */
    public NewObsStationSetPanel() {
        super();
        this.setLayout(new GridBagLayout());

        this.add(new JLabel(WqI18n.create("ObsData.New.Name").getText()), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        _nameTextField = new RmaJTextField();
        GridBagConstraints gbcTf = new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0);
        this.add(_nameTextField, gbcTf);
        this.add(new JLabel(WqI18n.create("ObsData.New.Description").getText()), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        _descriptionField = new RmaJDescriptionField();
        GridBagConstraints gbcDesc = new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0);
        this.add(_descriptionField, gbcDesc);

        _moverPanel = new MoverPanel();
        _moverPanel.setDescVisible(false);
        _moverPanel.setSortEnabled(false);
        GridBagConstraints gbcMover = new GridBagConstraints(0, 2, 2, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0);
        this.add(_moverPanel, gbcMover);
        _moverPanel.setMoveUpDownVisible(false);
        _moverPanel.setAvailableListLabel(WqI18n.create("ObsData.New.Inactive").getText());
        _moverPanel.setSelectedListLabel(WqI18n.create("ObsData.New.Active").getText());
        _moverPanel.setAvailableCellRenderer(new StationListCellRenderer());
        _moverPanel.setSelectedCellRenderer(new StationListCellRenderer());
    }

    /**
     * Overrides Component.getName, so Swing code that asks for this component's name gets the
     * typed set name instead.
     */
    @Override
    public String getName() {
        return this._nameTextField.getText();
    }

    public String getDescription() {
        return this._descriptionField.getText();
    }

    /**
     * The selected (active) list starts empty and all stations go to the available (inactive)
     * side, so an earlier selection is replaced.
     */
    public void setStations(List<Station> items) {
        _moverPanel.setData(new ArrayList(), items);
    }

    /**
     * Each entry is cast to Station, so the lists must hold only what setStations supplied; a
     * different type would throw ClassCastException.
     */
    public List<Station> getSelectedStations() {
        Object[] selected = _moverPanel.getSelectedObjects();
        List<Station> result = new ArrayList<Station>();
        for (Object s : selected) {
            result.add((Station) s);
        }
        return result;
    }

    /**
     * Same conversion as getSelectedStations, applied to the stations left on the inactive side.
     */
    public List<Station> getAvailableStations() {
        Object[] available = _moverPanel.getAvailableObjects();
        List<Station> result = new ArrayList<Station>();
        for (Object s : available) {
            result.add((Station) s);
        }
        return result;
    }

    /**
     * The renderer hands the station's name to the default renderer as the cell text, and an empty
     * string for a null entry, so list cells show names, not the objects' toString.
     */
    final static class StationListCellRenderer extends DefaultListCellRenderer {

        @Override
        public final Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            return super.getListCellRendererComponent(list, (value != null) ? ((Station) value).getName() : "", index, isSelected, cellHasFocus);
        }
    }
}
