// Stand-in for the maker's hec.io.AsciiSerializerFormatter: indents ASCII-serialized text by its nesting.
package hec.io;

public class AsciiSerializerFormatter {
    /** The text with each line indented two blanks per open "{" or "[" before it. */
    public String format(String text) {
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        for (String line : text.split("\\r?\\n")) {
            String t = line.trim();
            if (t.startsWith("}") || t.startsWith("]")) {
                depth = Math.max(0, depth - 1);
            }
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(t).append('\n');
            if (t.endsWith("{") || t.endsWith("[")) {
                depth++;
            }
        }
        return sb.toString();
    }
}
