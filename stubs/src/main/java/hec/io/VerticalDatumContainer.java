// Stand-in for the maker's hec.io.VerticalDatumContainer: the vertical datum of elevation data, read from its XML.
package hec.io;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mil.army.usace.hec.metadata.VerticalDatumException;

/**
 * Reads a "vertical-datum-info" element: its unit attribute, the native datum (a local datum by
 * its name) and the offsets to NAVD-88 and NGVD-29.
 */
public class VerticalDatumContainer implements Serializable {
    public String unit;
    private final String _xml;

    public VerticalDatumContainer(String xml) {
        _xml = xml == null ? "" : xml;
        Matcher m = Pattern.compile("<vertical-datum-info[^>]*unit=\"([^\"]*)\"").matcher(_xml);
        unit = m.find() ? m.group(1) : "";
    }

    private String element(String tag) {
        Matcher m = Pattern.compile("<" + tag + "[^>]*>([^<]*)</" + tag + ">").matcher(_xml);
        return m.find() ? m.group(1).trim() : null;
    }

    private double offset(String datum) throws VerticalDatumException {
        Matcher m = Pattern.compile("<to-datum>" + datum + "</to-datum>\\s*<value>([^<]*)</value>").matcher(_xml);
        if (!m.find()) {
            throw new VerticalDatumException("No offset to " + datum);
        }
        try {
            return Double.parseDouble(m.group(1).trim());
        } catch (NumberFormatException e) {
            throw new VerticalDatumException("Bad offset to " + datum + ": " + m.group(1));
        }
    }

    /** The native datum; for a local datum, its name when it is the unspecified datum. */
    public String getNativeVerticalDatum() throws VerticalDatumException {
        String n = element("native-datum");
        if (n == null) {
            throw new VerticalDatumException("No native datum in " + _xml);
        }
        String local = element("local-datum-name");
        return "LOCAL".equalsIgnoreCase(n) && "Unspecified".equalsIgnoreCase(local) ? local : n;
    }

    public double getNAVD88Offset() throws VerticalDatumException {
        return offset("NAVD-88");
    }

    public double getNGVD29Offset() throws VerticalDatumException {
        return offset("NGVD-29");
    }

    @Override
    public String toString() {
        return _xml;
    }
}
