// Stands in for the maker's service lookup: finds the display services through NetBeans Lookup, with a default one when none is registered.
package rma.services;

import org.openide.util.Lookup;

import rma.services.tz.TimeZoneDisplayService;
import rma.services.units.UnitsDisplayService;

public final class ServiceLookup {
    private static final UnitsDisplayService UNITS = new UnitsDisplayService();
    private static final TimeZoneDisplayService TIME_ZONE = new TimeZoneDisplayService();

    private ServiceLookup() {
    }

    public static UnitsDisplayService getUnitsDisplayService() {
        UnitsDisplayService service = Lookup.getDefault().lookup(UnitsDisplayService.class);
        return service != null ? service : UNITS;
    }

    public static TimeZoneDisplayService getTimeZoneDisplayService() {
        TimeZoneDisplayService service = Lookup.getDefault().lookup(TimeZoneDisplayService.class);
        return service != null ? service : TIME_ZONE;
    }
}
