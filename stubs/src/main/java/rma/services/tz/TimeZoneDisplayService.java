// Stands in for the maker's display time zone service: the zone times are shown in, this machine's zone.
package rma.services.tz;

import java.util.TimeZone;

public class TimeZoneDisplayService {
    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }
}
