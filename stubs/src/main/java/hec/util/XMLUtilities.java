// Stand-in for the maker's hec.util.XMLUtilities: helpers for JDOM documents, child elements and arrays.
package hec.util;

import hec.io.HecFile;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/** Arrays are written as "Value" children in order; child values as the children's text. */
public final class XMLUtilities {
    private static final String VALUE = "Value";

    private XMLUtilities() {
    }

    public static Document loadDocument(BufferedReader reader) {
        if (reader == null) {
            return null;
        }
        try {
            return new SAXBuilder().build(reader);
        } catch (JDOMException | IOException e) {
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // already read
            }
        }
    }

    public static Document loadDocument(HecFile file) {
        return file == null || !file.exists() ? null : loadDocument(file.getBufferedReader());
    }

    public static boolean saveDocument(Document doc, HecFile file) {
        BufferedWriter writer = file.getBufferedWriter();
        if (writer == null) {
            return false;
        }
        try (BufferedWriter w = writer) {
            new XMLOutputter(Format.getPrettyFormat()).output(doc, w);
            w.flush();
        } catch (IOException e) {
            return false;
        }
        return file.save();
    }

    public static void createArrayElements(Element parent, double[] values) {
        if (values != null) {
            for (double v : values) {
                parent.addContent(new Element(VALUE).setText(Double.toString(v)));
            }
        }
    }

    public static void createArrayElements(Element parent, int[] values) {
        if (values != null) {
            for (int v : values) {
                parent.addContent(new Element(VALUE).setText(Integer.toString(v)));
            }
        }
    }

    public static void createArrayElements(Element parent, String[] values) {
        createArrayElements(parent, values, values == null ? 0 : values.length);
    }

    public static void createArrayElements(Element parent, String[] values, int count) {
        for (int i = 0; i < count; i++) {
            parent.addContent(new Element(VALUE).setText(values[i] == null ? "" : values[i]));
        }
    }

    /** A "Row" child for each row, holding its values. */
    public static void createArrayElements(Element parent, double[][] values) {
        if (values != null) {
            for (double[] row : values) {
                Element r = new Element("Row");
                createArrayElements(r, row);
                parent.addContent(r);
            }
        }
    }

    public static String[] getStringArrayElements(Element parent) {
        if (parent == null) {
            return new String[0];
        }
        java.util.List children = parent.getChildren(VALUE);
        String[] out = new String[children.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((Element) children.get(i)).getText();
        }
        return out;
    }

    public static void addChildContent(Element parent, String name, String value) {
        parent.addContent(new Element(name).setText(value == null ? "" : value));
    }

    public static void addChildContent(Element parent, String name, boolean value) {
        addChildContent(parent, name, Boolean.toString(value));
    }

    public static void addChildContent(Element parent, String name, int value) {
        addChildContent(parent, name, Integer.toString(value));
    }

    /** Keeps a description, line breaks and all, as a "Description" child. */
    public static void saveDescription(Element parent, String description) {
        addChildContent(parent, "Description", description);
    }

    public static String getChildElementAsString(Element parent, String name, String dflt) {
        Element c = parent == null ? null : parent.getChild(name);
        return c == null ? dflt : c.getText();
    }

    public static int getChildElementAsInt(Element parent, String name, int dflt) {
        String s = getChildElementAsString(parent, name, null);
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public static boolean getChildElementAsBoolean(Element parent, String name, boolean dflt) {
        String s = getChildElementAsString(parent, name, null);
        return s == null || s.trim().isEmpty() ? dflt : Boolean.parseBoolean(s.trim());
    }

    public static boolean getAttributeValueAsBoolean(Element element, String name, boolean dflt) {
        String s = element == null ? null : element.getAttributeValue(name);
        return s == null || s.trim().isEmpty() ? dflt : Boolean.parseBoolean(s.trim());
    }

    /** A color child kept as its RGB number. */
    public static void setChildElementAsColor(Element parent, String name, Color color) {
        addChildContent(parent, name, color == null ? "" : Integer.toString(color.getRGB()));
    }

    public static Color getChildElementAsColor(Element parent, String name, Color dflt) {
        String s = getChildElementAsString(parent, name, null);
        try {
            return s == null || s.trim().isEmpty() ? dflt : new Color(Integer.parseInt(s.trim()), true);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
