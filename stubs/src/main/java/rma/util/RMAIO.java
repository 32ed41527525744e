// Stand-in for the maker's rma.util.RMAIO: file-path, text-parsing, number-formatting and message-dialog helpers.
package rma.util;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.JOptionPane;

public final class RMAIO {
    private RMAIO() {
    }

    // ---- ascii files ----

    /** Writes one line; a write error is reported on standard error, not thrown. */
    public static void fout(BufferedWriter writer, String line) {
        try {
            writer.write(line);
            writer.newLine();
        } catch (IOException e) {
            System.err.println("RMAIO.fout: " + e);
        }
    }

    /** The key of a "key=value" line: the trimmed text before the first separator. */
    public static String getType(String line, String separator) {
        int i = line.indexOf(separator);
        return (i < 0 ? line : line.substring(0, i)).trim();
    }

    /** The value of a "key=value" line: the trimmed text after the first separator, or "". */
    public static String getParam(String line, String separator) {
        int i = line.indexOf(separator);
        return i < 0 ? "" : line.substring(i + separator.length()).trim();
    }

    // ---- parsing; an unreadable number is undefined (see RMAConst) ----

    public static double parseDouble(String text) {
        return parseDouble(text, RMAConst.UNDEF_DOUBLE);
    }

    public static double parseDouble(String text, double defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(text.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(Object value) {
        return parseDouble(value, RMAConst.UNDEF_DOUBLE);
    }

    public static double parseDouble(Object value, double defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value == null ? defaultValue : parseDouble(value.toString(), defaultValue);
    }

    public static int parseInt(String text) {
        return parseInt(text, RMAConst.UNDEF_INT);
    }

    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            double d = parseDouble(text, Double.NaN);
            return Double.isNaN(d) ? defaultValue : (int) d;
        }
    }

    public static int parseInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? RMAConst.UNDEF_INT : parseInt(value.toString());
    }

    public static float parseFloat(String text) {
        return (float) parseDouble(text);
    }

    public static long parseLong(String text) {
        return parseLong(text, Long.MIN_VALUE);
    }

    public static long parseLong(String text, long defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** "true"/"yes"/"t"/"1" or "false"/"no"/"f"/"0", ignoring case; otherwise the default. */
    public static boolean parseBoolean(String text, boolean defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        String t = text.trim().toLowerCase();
        if (t.equals("true") || t.equals("yes") || t.equals("t") || t.equals("1")) {
            return true;
        }
        if (t.equals("false") || t.equals("no") || t.equals("f") || t.equals("0")) {
            return false;
        }
        return defaultValue;
    }

    // ---- formatting ----

    /** The value with the given decimals, or "" when it is not a valid value. */
    public static String setPrecision(double value, int decimals) {
        if (!RMAConst.isValidValue(value)) {
            return "";
        }
        return String.format("%." + Math.max(0, decimals) + "f", value);
    }

    /** As setPrecision, with thousands separators. */
    public static String setPrecision2(double value, int decimals) {
        if (!RMAConst.isValidValue(value)) {
            return "";
        }
        return String.format("%,." + Math.max(0, decimals) + "f", value);
    }

    public static double round(double value, int decimals) {
        if (!RMAConst.isValidValue(value)) {
            return value;
        }
        return java.math.BigDecimal.valueOf(value).setScale(decimals, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    /** The value as text that parses back to the same value (as Double.toString). */
    public static String toString(double value) {
        return Double.toString(value);
    }

    /** A table cell's text: "" for an undefined value. */
    public static String toTable(double value) {
        return RMAConst.isValidValue(value) ? Double.toString(value) : "";
    }

    public static String toTable(int value) {
        return RMAConst.isValidValue(value) ? Integer.toString(value) : "";
    }

    /** The text padded with blanks on the right to the width. */
    public static StringBuffer leftJustify(int width, String text) {
        StringBuffer sb = new StringBuffer(text == null ? "" : text);
        while (sb.length() < width) {
            sb.append(' ');
        }
        return sb;
    }

    /** The value right-justified in the width. */
    public static StringBuffer sprintf(int width, double value) {
        return new StringBuffer(String.format("%" + width + "s", Double.toString(value)));
    }

    public static StringBuffer sprintf(int width, int value) {
        return new StringBuffer(String.format("%" + width + "d", value));
    }

    public static StringBuffer fillString(int count, char c) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb;
    }

    public static String removeChar(String text, char c) {
        return text == null ? null : text.replace(String.valueOf(c), "");
    }

    /** The text without the character at its start and end. */
    public static String trim(String text, char c) {
        if (text == null) {
            return null;
        }
        int b = 0;
        int e = text.length();
        while (b < e && text.charAt(b) == c) {
            b++;
        }
        while (e > b && text.charAt(e - 1) == c) {
            e--;
        }
        return text.substring(b, e);
    }

    /** The text without the character at its end. */
    public static String removeTrailingChars(String text, char c) {
        if (text == null) {
            return null;
        }
        int e = text.length();
        while (e > 0 && text.charAt(e - 1) == c) {
            e--;
        }
        return text.substring(0, e);
    }

    public static String replace(String text, String target, String replacement) {
        return text == null ? null : text.replace(target, replacement == null ? "" : replacement);
    }

    /** The text as HTML, with line breaks kept. */
    public static String toHtmlString(String text) {
        return "<html>" + escape(text).replace("\n", "<br>") + "</html>";
    }

    /** The text as HTML, broken into lines of at most width characters at blanks. */
    public static String toHtmlString(String text, int width) {
        StringBuilder sb = new StringBuilder();
        int lineLength = 0;
        for (String word : (text == null ? "" : text).split(" ")) {
            if (lineLength > 0 && lineLength + word.length() + 1 > width) {
                sb.append("\n");
                lineLength = 0;
            } else if (lineLength > 0) {
                sb.append(' ');
                lineLength++;
            }
            sb.append(word);
            lineLength += word.length();
        }
        return toHtmlString(sb.toString());
    }

    private static String escape(String text) {
        return (text == null ? "" : text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A name made safe as a file name: characters other than letters, digits, '-' and '.' become '_'. */
    public static String userNameToFileName(String name) {
        return name == null ? null : name.trim().replaceAll("[^A-Za-z0-9._-]", "_");
    }

    // ---- paths ----

    public static String concatPath(String dir, String file) {
        if (dir == null || dir.isEmpty()) {
            return file;
        }
        if (file == null || file.isEmpty()) {
            return dir;
        }
        return new File(dir, file).getPath();
    }

    /** The directory part of a path, or "" when it has none. */
    public static String getDirectoryFromPath(String path) {
        if (path == null) {
            return null;
        }
        int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return i < 0 ? "" : path.substring(0, i);
    }

    public static String getFileFromPath(String path) {
        if (path == null) {
            return null;
        }
        int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(i + 1);
    }

    /** The extension without its dot, or "". */
    public static String getFileExtension(String path) {
        String f = getFileFromPath(path);
        int i = f == null ? -1 : f.lastIndexOf('.');
        return i < 0 ? "" : f.substring(i + 1);
    }

    /**
     * The name of the path's file without its extension and without the folder: "a/b/Base.ralt"
     * gives "Base" (callers join it to getDirectoryFromPath).
     */
    public static String getFileNameNoExtension(String path) {
        if (path == null) {
            return null;
        }
        String f = getFileFromPath(path);
        int i = f.lastIndexOf('.');
        return i < 0 ? f : f.substring(0, i);
    }

    /** The path without the extension of its file name: "a/b/Base.ralt" gives "a/b/Base". */
    public static String getPathNoExtension(String path) {
        if (path == null) {
            return null;
        }
        String f = getFileFromPath(path);
        int i = f.lastIndexOf('.');
        return i < 0 ? path : path.substring(0, path.length() - f.length() + i);
    }

    public static String removeFileExtension(String path) {
        return getPathNoExtension(path);
    }

    /** A path relative to a base made absolute (the same as makeAbsolutePath). */
    public static String expandRelativePath(String base, String path) {
        return makeAbsolutePath(base, path);
    }

    public static boolean isFullPath(String path) {
        return path != null && (new File(path).isAbsolute() || path.startsWith("/") || path.startsWith("\\")
                || path.matches("^[A-Za-z]:.*"));
    }

    public static String makeAbsolutePath(String base, String path) {
        if (path == null || isFullPath(path) || base == null) {
            return path;
        }
        return Paths.get(base).resolve(path).normalize().toString();
    }

    /** The path relative to the base directory, or the path itself when it is not under it. */
    public static String getRelativePath(String base, String path) {
        return getRelativePath(base, path, false, false);
    }

    /**
     * The path relative to the base directory. With allowParent, a path outside the base is given
     * with ".." steps; otherwise it is returned as it was.
     */
    public static String getRelativePath(String base, String path, boolean allowParent, boolean unused) {
        if (base == null || path == null || !isFullPath(path)) {
            return path;
        }
        Path b = Paths.get(base).toAbsolutePath().normalize();
        Path p = Paths.get(path).toAbsolutePath().normalize();
        if (p.startsWith(b) || allowParent && p.getRoot() != null && p.getRoot().equals(b.getRoot())) {
            return b.relativize(p).toString();
        }
        return path;
    }

    public static boolean pathsEqual(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        return Paths.get(a).toAbsolutePath().normalize().equals(Paths.get(b).toAbsolutePath().normalize());
    }

    /** The path shortened with "..." in the middle to at most maxLength characters. */
    public static String getShortenedPathname(String path, int maxLength) {
        if (path == null || path.length() <= maxLength || maxLength < 5) {
            return path;
        }
        int keep = (maxLength - 3) / 2;
        return path.substring(0, keep) + "..." + path.substring(path.length() - (maxLength - 3 - keep));
    }

    /** The local file path of a "file:" URL, or the text itself when it is not one. */
    public static String getFilePathFromUrl(String url) {
        if (url != null && url.startsWith("file:")) {
            try {
                return new File(new URI(url)).getPath();
            } catch (Exception e) {
                return url.substring(5);
            }
        }
        return url;
    }

    // ---- environment ----

    /** 1 on Windows, 2 elsewhere. */
    public static int getOSType() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows") ? 1 : 2;
    }

    /** The version and date from a "version.properties" resource beside the class, or null. */
    public static String[] getVersionStamp() {
        Properties p = getAppVersionProperties(RMAIO.class);
        if (p == null) {
            return null;
        }
        return new String[] {p.getProperty("fullVersion"), p.getProperty("versionDate")};
    }

    /** The "version.properties" resource beside the class, or null when there is none. */
    public static Properties getAppVersionProperties(Class<?> c) {
        try (InputStream in = c.getResourceAsStream("version.properties")) {
            if (in == null) {
                return null;
            }
            Properties p = new Properties();
            p.load(in);
            return p;
        } catch (IOException e) {
            return null;
        }
    }

    // ---- messages ----

    /** Whether the manager is locked; if so the message, with its name, is shown. */
    public static boolean checkForLockedManager(hec.clientapp.model.Manager manager, String message) {
        if (manager == null || manager.getLocked() == 0) {
            return false;
        }
        postError(null, message + manager.getName());
        return true;
    }

    public static void postError(Component parent, String message) {
        postError(parent, message, "Error");
    }

    public static void postError(Component parent, String message, String title) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    public static void postWarning(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message, "Warning", JOptionPane.WARNING_MESSAGE);
    }

    /** JOptionPane.YES_OPTION or NO_OPTION. */
    public static int postYesNoWarning(Component parent, String message) {
        return JOptionPane.showConfirmDialog(parent, message, "Warning", JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
    }

    public static int postYesNoCancelWarning(Component parent, String message) {
        return JOptionPane.showConfirmDialog(parent, message, "Warning", JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE);
    }

    public static int postYesNoMessage(Component parent, String message, String title) {
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
    }
}
