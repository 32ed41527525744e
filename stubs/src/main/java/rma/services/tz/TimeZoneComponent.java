// Stands in for the maker's time-zone-aware component.
package rma.services.tz;

import java.util.TimeZone;

public interface TimeZoneComponent {
    TimeZone getTimeZone();

    void setTimeZone(TimeZone tz);
}
