// Stand-in for the maker's UI library: label whose "%S" is replaced by the units of the parameter of the
// number field it labels, in the display unit system.
package rma.swing;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;

import hec.data.Parameter;
import rma.services.ServiceLookup;
import rma.services.units.UnitsComponent;

public class RmaJLabel extends JLabel implements UnitsComponent {
    private int _displayUnitSystem = ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem();

    public RmaJLabel() {
    }

    /** The text followed by the time (a wall-clock time in the zone) written with the SimpleDateFormat pattern. */
    public RmaJLabel(String text, hec.heclib.util.HecTime time, java.util.TimeZone zone, String pattern) {
        this(text + formatTime(time, zone, pattern));
    }

    private static String formatTime(hec.heclib.util.HecTime time, java.util.TimeZone zone, String pattern) {
        if (time == null || !time.isDefined()) {
            return "";
        }
        java.util.TimeZone tz = zone == null ? java.util.TimeZone.getDefault() : zone;
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(pattern);
        f.setTimeZone(tz);
        java.time.LocalDateTime t = time.getLocalDateTime();
        // with hours 1-24 (kk) midnight is the 24:00 of the day before, as the times are written
        if (pattern.contains("kk") && t.toLocalTime().equals(java.time.LocalTime.MIDNIGHT)) {
            t = t.minusDays(1);
        }
        return f.format(java.util.Date.from(t.atZone(tz.toZoneId()).toInstant()));
    }

    public RmaJLabel(String text) {
        super(text);
    }

    public RmaJLabel(Icon icon) {
        super(icon);
    }

    @Override
    public String getText() {
        String text = super.getText();
        if (text == null || !text.contains("%S")) {
            return text;
        }
        return text.replace("%S", getDisplayUnitsString(_displayUnitSystem));
    }

    @Override
    public void setDisplayUnitsSystem(int unitSystem) {
        _displayUnitSystem = unitSystem;
        revalidate();
        repaint();
    }

    /** The units of the labelled field's parameter, or "" when it has none. */
    @Override
    public String getDisplayUnitsString(int unitSystem) {
        Component c = getLabelFor();
        if (c instanceof RmaJDecimalField && ((RmaJDecimalField) c).getParameterId() >= 0) {
            return Parameter.getUnitsStringForSystem(((RmaJDecimalField) c).getParameterId(), unitSystem);
        }
        return "";
    }
}
