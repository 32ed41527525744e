// Stand-in for the maker's hec.io.TextFileReference: text (such as a script) kept with the file name it is stored under.
package hec.io;

import java.io.Serializable;

/**
 * Text held by reference. An owner keeps either inline text or a reference: getValue and setValue
 * pick the reference when there is one.
 */
public class TextFileReference implements Serializable {
    private String _filename;
    private String _value;
    private final transient Runnable _onUse;

    public TextFileReference() {
        this(null);
    }

    /** onUse runs the first time text is put into the reference. */
    public TextFileReference(Runnable onUse) {
        _onUse = onUse;
    }

    public String getFilename() {
        return _filename;
    }

    public void setFilename(String filename) {
        _filename = filename;
    }

    public String getValue() {
        return _value;
    }

    /** The reference's text when there is a reference, else the inline text. */
    public static String getValue(TextFileReference ref, String inline) {
        return ref != null && ref._value != null ? ref._value : inline;
    }

    /** Puts the text into the reference and returns null for the inline copy; without one, returns the text. */
    public static String setValue(TextFileReference ref, String text) {
        if (ref == null) {
            return text;
        }
        boolean first = ref._value == null;
        ref._value = text;
        if (first && ref._onUse != null) {
            ref._onUse.run();
        }
        return null;
    }
}
