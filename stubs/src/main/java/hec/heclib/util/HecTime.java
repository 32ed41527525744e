// Stand-in for the maker's hec.heclib.util.HecTime: a date and time on the julian-day calendar (day 1 = 01Jan1900).
package hec.heclib.util;

import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A wall-clock date and time kept as a julian day (days since 31Dec1899) and seconds past
 * midnight. value() and set(int) count in the time's granularity: 1 or 11 minutes, 2 or 12 hours,
 * 3 or 13 days. add and subtract count in the time increment: 1 minutes, 2 hours, 3 days. Midnight
 * prints as 2400 of the day before unless the time is set to show the beginning of the day.
 */
public class HecTime implements Serializable, Cloneable, Comparable<HecTime> {
    private static final long serialVersionUID = 1L;
    private static final LocalDate BASE = LocalDate.of(1899, 12, 31);
    private static final String[] MONTHS = {"JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY",
            "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"};
    private static boolean alwaysShowBeginningOfDay = false;

    /** Seconds since 31Dec1899 0000. */
    private long _secs;
    private boolean _defined;
    private int _granularity = 1;
    private int _increment = 1;
    private boolean _beginningOfDay = alwaysShowBeginningOfDay;

    public HecTime() {
    }

    public HecTime(int granularity) {
        _granularity = granularity;
    }

    public HecTime(int value, int granularity) {
        _granularity = granularity;
        set(value);
    }

    public HecTime(String dateTime) {
        set(dateTime);
    }

    public HecTime(String dateTime, int granularity) {
        _granularity = granularity;
        set(dateTime);
    }

    public HecTime(String date, String time) {
        set(date, time);
    }

    public HecTime(String date, String time, int granularity) {
        _granularity = granularity;
        set(date, time);
    }

    public HecTime(HecTime other) {
        set(other);
        _granularity = other._granularity;
        _increment = other._increment;
        _beginningOfDay = other._beginningOfDay;
    }

    public HecTime(Calendar cal) {
        setLocal(LocalDateTime.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)));
    }

    /** The wall time of the date at the given offset from GMT, in hours. */
    public HecTime(Date date, int gmtOffsetHours) {
        setLocal(LocalDateTime.ofInstant(date.toInstant(), ZoneOffset.ofHours(gmtOffsetHours)));
    }

    // ---- static calendar helpers ----

    /** Julian day of a year, month and day; out-of-range days roll over. */
    public static int iymdjl(int year, int month, int day) {
        LocalDate d = LocalDate.of(year, 1, 1).plusMonths(month - 1L).plusDays(day - 1L);
        return (int) ChronoUnit.DAYS.between(BASE, d);
    }

    /** Year, month and day of a julian day into ymd[0..2]. */
    public static void jliymd(int julian, int[] ymd) {
        LocalDate d = BASE.plusDays(julian);
        ymd[0] = d.getYear();
        ymd[1] = d.getMonthValue();
        ymd[2] = d.getDayOfMonth();
    }

    /** Parses a date into julian[0]; returns 0, or -1 when the text is not a date. */
    public static int datjul(String date, int[] julian) {
        HecTime t = new HecTime();
        if (!t.parse(date, null)) {
            return -1;
        }
        julian[0] = (int) Math.floorDiv(t._secs, 86400L);
        return 0;
    }

    /** The date of a julian day in the given style. */
    public static String juldat(int julian, int style) {
        return formatDate(julian, style);
    }

    /** Adds numberPeriods intervals of intervalMinutes to julian/minutes. */
    public static void inctim(int intervalMinutes, int numberPeriods, int julian, int minutes, int[] newJulian,
            int[] newMinutes) {
        long total = (long) julian * 1440 + minutes + (long) intervalMinutes * numberPeriods;
        newJulian[0] = (int) Math.floorDiv(total - 1, 1440L);
        newMinutes[0] = (int) (total - newJulian[0] * 1440L);
    }

    /** Minutes past midnight as HHMM text. */
    public static void m2ihm(int minutes, stringContainer hhmm) {
        hhmm.string = String.format("%02d%02d", minutes / 60, minutes % 60);
    }

    /** Splits a time window such as "01JAN2000 0000 02JAN2000 2400" into its start and end. */
    public static int getTimeWindow(String timeWindow, HecTime start, HecTime end) {
        if (timeWindow == null) {
            return -1;
        }
        String[] tokens = timeWindow.trim().replace(",", " ").split("\\s+");
        for (int split = 1; split < tokens.length; split++) {
            String first = String.join(" ", java.util.Arrays.copyOfRange(tokens, 0, split));
            String second = String.join(" ", java.util.Arrays.copyOfRange(tokens, split, tokens.length));
            HecTime s = new HecTime();
            HecTime e = new HecTime();
            if (s.parse(first, null) && e.parse(second, null) && s.hasTimeText(first) == e.hasTimeText(second)) {
                start.set(s);
                end.set(e);
                return 0;
            }
        }
        return -1;
    }

    public static HecTime fromInstant(Instant instant, ZoneId zone) {
        HecTime t = new HecTime();
        t.setLocal(LocalDateTime.ofInstant(instant, zone));
        return t;
    }

    /** The same instant read as wall time in another zone. */
    public static HecTime convertToTimeZone(HecTime time, TimeZone from, TimeZone to) {
        HecTime t = new HecTime(time);
        t.setLocal(time.getLocalDateTime().atZone(from.toZoneId()).withZoneSameInstant(to.toZoneId()).toLocalDateTime());
        return t;
    }

    public static void setAlwaysShowTimeAsBeginningOfDay(boolean show) {
        alwaysShowBeginningOfDay = show;
    }

    // ---- setting ----

    public void set(HecTime other) {
        _secs = other._secs;
        _defined = other._defined;
    }

    /** Sets from a value in this time's granularity. */
    public void set(int value) {
        long secs = (long) value * unitSeconds(_granularity);
        setSeconds(secs);
    }

    /** Sets from date and time text; returns 0, or -1 (leaving the time undefined) when unreadable. */
    public int set(String dateTime) {
        if (parse(dateTime, null)) {
            return 0;
        }
        _defined = false;
        return -1;
    }

    public int set(String date, String time) {
        if (parse(date, time)) {
            return 0;
        }
        _defined = false;
        return -1;
    }

    /** Sets the date, keeping the time of day. */
    public int setDate(String date) {
        int secs = _defined ? secondsSinceMidnight() : 0;
        HecTime t = new HecTime();
        if (!t.parse(date, null)) {
            return -1;
        }
        setSeconds(Math.floorDiv(t._secs, 86400L) * 86400 + secs);
        return 0;
    }

    /** Sets the time of day, keeping the date. */
    public int setTime(String time) {
        Integer secs = parseTime(time);
        if (secs == null) {
            return -1;
        }
        setSeconds((long) julian() * 86400 + secs);
        return 0;
    }

    public void setJulian(int julian, int minutes) {
        setSeconds((long) julian * 86400 + (long) minutes * 60);
    }

    public void setJulian(int julian) {
        setJulian(julian, 0);
    }

    public void setYearMonthDay(int year, int month, int day, int minutes) {
        setJulian(iymdjl(year, month, day), minutes);
    }

    public void setYearMonthDay(int year, int month, int day) {
        setYearMonthDay(year, month, day, minutesSinceMidnight());
    }

    /** Sets from minutes since 31Dec1899 0000. */
    public void setMinutes(double minutes) {
        setSeconds(Math.round(minutes * 60.0));
    }

    /** Sets from milliseconds since 1970 read as GMT. */
    public void setTimeInMillis(long millis) {
        setLocal(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC));
    }

    public void setCurrent() {
        setLocal(LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS));
    }

    public void setUndefined() {
        _defined = false;
        _secs = 0;
    }

    public void setTimeGranularity(int granularity) {
        _granularity = granularity;
    }

    public int getTimeGranularity() {
        return _granularity;
    }

    public void setTimeIncrement(int increment) {
        _increment = increment;
    }

    public int getTimeIncrement() {
        return _increment;
    }

    public void showTimeAsBeginningOfDay(boolean show) {
        _beginningOfDay = show;
    }

    // ---- arithmetic ----

    /** Adds a number of time increments (minutes, hours or days). */
    public void add(int n) {
        addSeconds((long) n * incrementSeconds(_increment));
    }

    public void subtract(int n) {
        add(-n);
    }

    public void add(HecTime other) {
        add(other.value());
    }

    public void addSeconds(int seconds) {
        addSeconds((long) seconds);
    }

    private void addSeconds(long seconds) {
        setSeconds(totalSeconds() + seconds);
    }

    public void addMinutes(int minutes) {
        addSeconds(minutes * 60L);
    }

    public void addDays(int days) {
        addSeconds(days * 86400L);
    }

    public void subtractMinutes(int minutes) {
        addMinutes(-minutes);
    }

    public void subtractHours(int hours) {
        addSeconds(-hours * 3600L);
    }

    public void subtractDays(int days) {
        addDays(-days);
    }

    /** Moves by a number of intervals of the given length in minutes. */
    public void increment(int numberIntervals, int intervalMinutes) {
        addMinutes(numberIntervals * intervalMinutes);
    }

    /** Whole intervals of intervalMinutes from this time to the other. */
    public int computeNumberIntervals(HecTime other, int intervalMinutes) {
        return (int) ((other.totalSeconds() - totalSeconds()) / 60 / intervalMinutes);
    }

    /** Minutes past the last regular boundary of an interval of intervalMinutes. */
    public int getIntervalOffset(int intervalMinutes) {
        return (int) Math.floorMod(totalSeconds() / 60, (long) intervalMinutes);
    }

    // ---- reading ----

    public boolean isDefined() {
        return _defined;
    }

    public boolean isDateDefined() {
        return _defined;
    }

    /** This time in its granularity's units. */
    public int value() {
        return (int) Math.floorDiv(totalSeconds(), unitSeconds(_granularity));
    }

    /**
     * The julian day. Midnight counts as 2400 of the day before, unless the time shows the
     * beginning of the day or has day granularity.
     */
    public int julian() {
        long day = Math.floorDiv(_secs, 86400L);
        return (int) (endOfDayConvention() && Math.floorMod(_secs, 86400L) == 0 ? day - 1 : day);
    }

    public int year() {
        return localDate().getYear();
    }

    public int month() {
        return localDate().getMonthValue();
    }

    public int day() {
        return localDate().getDayOfMonth();
    }

    public int dayOfYear() {
        return localDate().getDayOfYear();
    }

    /** 1 for Sunday through 7 for Saturday. */
    public int dayOfWeek() {
        return localDate().getDayOfWeek().getValue() % 7 + 1;
    }

    /** Minutes past midnight of julian(): 1440 at the end of the day. */
    public int minutesSinceMidnight() {
        return secondsSinceMidnight() / 60;
    }

    public int secondsSinceMidnight() {
        return (int) (_secs - (long) julian() * 86400);
    }

    /** The hour of the day (24 at the end of a day). */
    public int hour() {
        return secondsSinceMidnight() / 3600;
    }

    /** The minute of the hour. */
    public int minute() {
        return secondsSinceMidnight() / 60 % 60;
    }

    /** The time of day as "HHMM". */
    public String hourMinutes() {
        int s = secondsSinceMidnight();
        return String.format("%02d%02d", s / 3600, s / 60 % 60);
    }

    /** Minutes since 31Dec1899 0000. */
    public int getMinutes() {
        return (int) Math.floorDiv(totalSeconds(), 60L);
    }

    /** The date as yyyymmdd. */
    public int isoDate() {
        LocalDate d = localDate();
        return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
    }

    /** The time of day as hhmmss. */
    public int isoTime() {
        int s = secondsSinceMidnight();
        return s / 3600 * 10000 + s / 60 % 60 * 100 + s % 60;
    }

    public LocalDateTime getLocalDateTime() {
        return BASE.atStartOfDay().plusSeconds(_secs);
    }

    public Instant getInstant(ZoneId zone) {
        return getLocalDateTime().atZone(zone).toInstant();
    }

    /** Milliseconds since 1970 with the wall time read as GMT. */
    public long getTimeInMillis() {
        return getInstant(ZoneOffset.UTC).toEpochMilli();
    }

    /** The wall time read at the given offset from GMT, in hours. */
    public Date getJavaDate(int gmtOffsetHours) {
        return Date.from(getLocalDateTime().toInstant(ZoneOffset.ofHours(gmtOffsetHours)));
    }

    // ---- comparing ----

    public int compareTimes(HecTime other) {
        return Long.compare(totalSeconds(), other.totalSeconds());
    }

    @Override
    public int compareTo(HecTime other) {
        return compareTimes(other);
    }

    public boolean equalTo(HecTime other) {
        return compareTimes(other) == 0;
    }

    public boolean greaterThan(HecTime other) {
        return compareTimes(other) > 0;
    }

    public boolean greaterThanEqualTo(HecTime other) {
        return compareTimes(other) >= 0;
    }

    public boolean lessThan(HecTime other) {
        return compareTimes(other) < 0;
    }

    public boolean lessThanEqualTo(HecTime other) {
        return compareTimes(other) <= 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HecTime && ((HecTime) o)._defined == _defined && equalTo((HecTime) o);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(totalSeconds());
    }

    // ---- formatting ----

    /**
     * The date in a style: 0 "January 2, 1985", 1 "Jan 2, 1985", 2 "2 January 1985", 3 "January
     * 1985", 4 "02Jan1985", 5 "2Jan1985", 6 "Jan1985", 7 "02 Jan 1985", 8 "2 Jan 1985", 9 "Jan
     * 1985"; 10 to 19 the same with a two-digit year; 100 and up in capitals; a negative style
     * gives ISO "1985-01-02".
     */
    public String date(int style) {
        if (!_defined) {
            return "";
        }
        return formatDate(julian(), style);
    }

    public String date() {
        return date(4);
    }

    /** The time of day as "HH:MM", or "HH:MM:SS" when it has seconds. */
    public String time() {
        if (!_defined) {
            return "";
        }
        int s = secondsSinceMidnight();
        String t = String.format("%02d:%02d", s / 3600, s / 60 % 60);
        return s % 60 == 0 ? t : t + String.format(":%02d", s % 60);
    }

    public String getTime(boolean withColon) {
        String t = time();
        return withColon ? t : t.replace(":", "");
    }

    public String dateAndTime(int style) {
        if (!_defined) {
            return "";
        }
        if (style < 0) {
            // ISO "1985-01-02, 00:00", midnight as the start of the next day
            int s = (int) Math.floorMod(_secs, 86400L);
            return BASE.plusDays(Math.floorDiv(_secs, 86400L)) + String.format(", %02d:%02d", s / 3600, s / 60 % 60);
        }
        return date(style) + ", " + time();
    }

    public String dateAndTime() {
        return dateAndTime(4);
    }

    public String toString(int style) {
        return dateAndTime(style);
    }

    @Override
    public String toString() {
        return dateAndTime(4);
    }

    @Override
    public HecTime clone() {
        try {
            return (HecTime) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    // ---- internals ----

    private static long unitSeconds(int granularity) {
        switch (granularity % 10) {
            case 2:
                return 3600;
            case 3:
                return 86400;
            default:
                return 60;
        }
    }

    private static long incrementSeconds(int increment) {
        switch (increment) {
            case 2:
                return 3600;
            case 3:
                return 86400;
            default:
                return 60;
        }
    }

    private long totalSeconds() {
        return _secs;
    }

    private void setSeconds(long secs) {
        _secs = secs;
        _defined = true;
    }

    private void setLocal(LocalDateTime ldt) {
        setSeconds(ChronoUnit.DAYS.between(BASE, ldt.toLocalDate()) * 86400 + ldt.toLocalTime().toSecondOfDay());
    }

    private LocalDate localDate() {
        return BASE.plusDays(julian());
    }

    private boolean endOfDayConvention() {
        return !_beginningOfDay && _granularity % 10 != 3;
    }

    private static String formatDate(int julian, int style) {
        LocalDate d = BASE.plusDays(julian);
        if (style < 0) {
            return d.toString();
        }
        int base = style % 10;
        boolean twoDigitYear = style % 100 >= 10;
        String year = twoDigitYear ? String.format("%02d", d.getYear() % 100) : Integer.toString(d.getYear());
        String longMonth = d.getMonth().getDisplayName(TextStyle.FULL, Locale.US);
        String month = d.getMonth().getDisplayName(TextStyle.SHORT, Locale.US);
        int day = d.getDayOfMonth();
        String dd = String.format("%02d", day);
        String text;
        switch (base) {
            case 0: text = longMonth + " " + day + ", " + year; break;
            case 1: text = month + " " + day + ", " + year; break;
            case 2: text = day + " " + longMonth + " " + year; break;
            case 3: text = longMonth + " " + year; break;
            case 5: text = day + month + year; break;
            case 6: text = month + year; break;
            case 7: text = dd + " " + month + " " + year; break;
            case 8: text = day + " " + month + " " + year; break;
            case 9: text = month + " " + year; break;
            default: text = dd + month + year; break;
        }
        return style >= 100 ? text.toUpperCase(Locale.US) : text;
    }

    private static final Pattern ISO = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    private static final Pattern SLASH = Pattern.compile("^(\\d{1,2})/(\\d{1,2})/(\\d{2,4})");
    private static final Pattern DAY_MONTH = Pattern.compile("^(\\d{1,2})\\s*([A-Za-z]{3,})\\.?(?:\\s*,?\\s*(\\d{4}|\\d{2})(?!\\d))?");
    private static final Pattern MONTH_DAY = Pattern.compile("^([A-Za-z]{3,})\\.?\\s+(\\d{1,2})(?:\\s*,\\s*|\\s+)(\\d{4}|\\d{2})(?!\\d)");
    private static final Pattern MONTH_YEAR = Pattern.compile("^([A-Za-z]{3,})\\.?\\s*(\\d{4})(?!\\d)");
    private static final Pattern TIME_COLON = Pattern.compile("^(\\d{1,2}):(\\d{2})(?::(\\d{2}))?$");
    private static final Pattern TIME_DIGITS = Pattern.compile("^(\\d{3,4})$");

    private boolean hasTimeText(String text) {
        return text.contains(":") || text.trim().matches(".*\\s\\d{3,4}$");
    }

    /** Reads a date and an optional time (from the date text or the separate time text). */
    private boolean parse(String date, String time) {
        if (date == null) {
            return false;
        }
        String s = date.trim();
        int y;
        int m;
        int d;
        Matcher mt;
        if ((mt = ISO.matcher(s)).find()) {
            y = Integer.parseInt(mt.group(1));
            m = Integer.parseInt(mt.group(2));
            d = Integer.parseInt(mt.group(3));
        } else if ((mt = SLASH.matcher(s)).find()) {
            m = Integer.parseInt(mt.group(1));
            d = Integer.parseInt(mt.group(2));
            y = year(mt.group(3));
        } else if ((mt = DAY_MONTH.matcher(s)).find() && monthOf(mt.group(2)) > 0) {
            d = Integer.parseInt(mt.group(1));
            m = monthOf(mt.group(2));
            y = mt.group(3) == null ? 1900 : year(mt.group(3));
        } else if ((mt = MONTH_DAY.matcher(s)).find() && monthOf(mt.group(1)) > 0) {
            m = monthOf(mt.group(1));
            d = Integer.parseInt(mt.group(2));
            y = year(mt.group(3));
        } else if ((mt = MONTH_YEAR.matcher(s)).find() && monthOf(mt.group(1)) > 0) {
            m = monthOf(mt.group(1));
            d = 1;
            y = Integer.parseInt(mt.group(2));
        } else {
            return false;
        }
        if (m < 1 || m > 12 || d < 1 || d > 31) {
            return false;
        }
        String rest = time != null ? time : s.substring(mt.end());
        rest = rest.replaceFirst("^[\\s,T]+", "").trim();
        Integer secs = rest.isEmpty() ? Integer.valueOf(0) : parseTime(rest);
        if (secs == null) {
            return false;
        }
        setSeconds((long) iymdjl(y, m, d) * 86400 + secs);
        if (rest.isEmpty()) {
            // a date alone is shown as that date (not as 2400 of the day before)
            _beginningOfDay = true;
        }
        return true;
    }

    private static Integer parseTime(String text) {
        String t = text.trim();
        if (t.isEmpty()) {
            return 0;
        }
        Matcher mt = TIME_COLON.matcher(t);
        int h;
        int min;
        int sec = 0;
        if (mt.find()) {
            h = Integer.parseInt(mt.group(1));
            min = Integer.parseInt(mt.group(2));
            if (mt.group(3) != null) {
                sec = Integer.parseInt(mt.group(3));
            }
        } else if ((mt = TIME_DIGITS.matcher(t)).find()) {
            int v = Integer.parseInt(mt.group(1));
            h = v / 100;
            min = v % 100;
        } else {
            return null;
        }
        if (h > 24 || min > 59 || sec > 59) {
            return null;
        }
        return h * 3600 + min * 60 + sec;
    }

    private static int year(String text) {
        int y = Integer.parseInt(text);
        return text.length() <= 2 ? 1900 + y : y;
    }

    private static int monthOf(String name) {
        String n = name.toUpperCase(Locale.US);
        for (int i = 0; i < MONTHS.length; i++) {
            if (MONTHS[i].startsWith(n) && n.length() >= 3) {
                return i + 1;
            }
        }
        return 0;
    }
}
