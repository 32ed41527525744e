// Stand-in for the maker's UI library: editor panel choosing a time zone.
package hec.gui;

import java.awt.FlowLayout;
import java.util.Arrays;
import java.util.TimeZone;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import hec.lang.NamedType;

public class TimeZonePanel extends AbstractEditorPanel {
    /** The time zone ids. */
    protected final JComboBox<String> timeZoneCombo;

    public TimeZonePanel() {
        super(new FlowLayout(FlowLayout.LEFT));
        String[] ids = TimeZone.getAvailableIDs();
        Arrays.sort(ids);
        timeZoneCombo = new JComboBox<>(ids);
        timeZoneCombo.setSelectedItem(TimeZone.getDefault().getID());
        add(new JLabel("Time Zone:"));
        add(timeZoneCombo);
    }

    /** The chosen zone's offset from GMT, in whole hours. */
    public int getHoursOffset() {
        Object id = timeZoneCombo.getSelectedItem();
        return id == null ? 0 : TimeZone.getTimeZone(id.toString()).getRawOffset() / 3600000;
    }

    /** A zone must be chosen. */
    @Override
    public boolean savePanel(NamedType data) {
        return timeZoneCombo.getSelectedItem() != null && super.savePanel(data);
    }

    @Override
    public String getTabname() {
        return "Time Zone";
    }
}
