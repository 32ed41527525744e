package hec.wqenginecore;

import hec.heclib.util.HecTime;

/**
 * Conversions of meteorological data into the units the engine takes (atmospheres, millibars of
 * vapor pressure, W/m2), and the clear-sky shortwave radiation at a place and time. The array
 * methods convert in place.
 */
public final class ConversionUtils {
    private static final double KPA_PER_ATM = 101.325;
    /** W/m2 in one cal/cm2/day: 41840 J/m2 spread over the 86400 s of a day. */
    private static final double W_PER_M2_PER_CAL_PER_CM2_DAY = 41840.0 / 86400.0;
    private static final double W_PER_M2_PER_MJ_PER_M2_DAY = 1.0e6 / 86400.0;
    /** Psychrometer constant of a ventilated wet bulb at sea level, mb per deg C. */
    private static final double PSYCHROMETER_MB_PER_C = 0.66;
    private static final double SOLAR_CONSTANT_W_PER_M2 = 1367.0;
    private static final double GROUND_REFLECTIVITY = 0.25;

    private ConversionUtils() {
    }

    /** The standard atmosphere's pressure at an elevation in meters, in atm. */
    public static double elevationToPressureAtm(double elevationMeters) {
        return Math.pow(1.0 - 2.25577e-5 * elevationMeters, 5.25588);
    }

    public static void convertKPaToAtm(double[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] /= KPA_PER_ATM;
        }
    }

    /** Turns temperatures (deg C, such as dew points) into saturation vapor pressures in mb. */
    public static void airTempToSatVapPresMb(double[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] = saturationVaporPressureMb(values[i]);
        }
    }

    /**
     * Turns relative humidity (%) or, when the units name a wet bulb, wet bulb temperatures (deg C)
     * into vapor pressures in mb, using the air temperatures (deg C). A constant series has one
     * value that pairs with every value of the other.
     */
    public static void convertRHandTempToMb(double[] values, boolean constantHumidity, double[] airTemps,
            boolean constantAirTemp, String units) {
        boolean wetBulb = units.toLowerCase().contains("wetbulb");
        for (int i = 0; i < values.length; i++) {
            double value = constantHumidity ? values[0] : values[i];
            double airTemp = airTemps[constantAirTemp ? 0 : Math.min(i, airTemps.length - 1)];
            values[i] = wetBulb
                    ? saturationVaporPressureMb(value) - PSYCHROMETER_MB_PER_C * (airTemp - value)
                    : value / 100.0 * saturationVaporPressureMb(airTemp);
        }
    }

    public static void convertCalPerCm2PerDayToWattPerM2(double[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] *= W_PER_M2_PER_CAL_PER_CM2_DAY;
        }
    }

    public static void convertMJPerM2PerDayToWPerM2(double[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] *= W_PER_M2_PER_MJ_PER_M2_DAY;
        }
    }

    /**
     * The clear-sky shortwave radiation reaching the ground, in W/m2, at a standard time. Longitudes
     * and the standard meridian are in degrees, east positive (120 W is -120). The sun's height
     * comes from the day and solar time; the air mass, corrected to the elevation, is thinned by
     * water vapor (from the dew point) and by dust (attenuation coefficient, 0 to about 0.13).
     */
    public static double computeSolarRaditation(HecTime time, double latitude, double longitude, double meridian,
            double dust, double dewPointC, double elevationMeters) {
        int day = time.dayOfYear();
        double dayAngle = 2.0 * Math.PI * (day - 1) / 365.0;
        double declination = Math.toRadians(23.45) * Math.sin(2.0 * Math.PI * (284 + day) / 365.0);
        double b = 2.0 * Math.PI * (day - 81) / 364.0;
        double equationOfTimeMinutes = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
        double solarMinutes = time.minutesSinceMidnight() + 4.0 * (longitude - meridian) + equationOfTimeMinutes;
        double hourAngle = Math.toRadians((solarMinutes / 60.0 - 12.0) * 15.0);
        double lat = Math.toRadians(latitude);
        double sinAltitude = Math.sin(lat) * Math.sin(declination)
                + Math.cos(lat) * Math.cos(declination) * Math.cos(hourAngle);
        if (sinAltitude <= 0.0) {
            return 0.0;
        }
        double extraterrestrial = SOLAR_CONSTANT_W_PER_M2 * (1.0 + 0.033 * Math.cos(dayAngle)) * sinAltitude;
        double altitudeDeg = Math.toDegrees(Math.asin(sinAltitude));
        double airMass = elevationToPressureAtm(elevationMeters)
                / (sinAltitude + 0.15 * Math.pow(altitudeDeg + 3.885, -1.253));
        double precipitableWaterCm = 0.85 * Math.exp(0.11 + 0.0614 * dewPointC);
        double water = 0.465 + 0.0408 * precipitableWaterCm;
        double scattered = Math.exp(-water * (0.129 + 0.171 * Math.exp(-0.880 * airMass)) * airMass);
        double absorbed = Math.exp(-water * (0.179 + 0.421 * Math.exp(-0.721 * airMass)) * airMass);
        double transmission = (absorbed + 0.5 * (1.0 - scattered - dust))
                / (1.0 - 0.5 * GROUND_REFLECTIVITY * (1.0 - scattered + dust));
        return extraterrestrial * transmission;
    }

    /** Saturation vapor pressure over water at a temperature in deg C, in mb. */
    private static double saturationVaporPressureMb(double tempC) {
        return 6.1078 * Math.exp(17.27 * tempC / (tempC + 237.3));
    }
}
