// Stand-in for the maker's map library: the stream alignment drawing properties (stream color and width).
package hec.map.streamAlignment;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

public class StreamAlignmentDrwPro implements StreamAlignmentProps {
    private static final StreamAlignmentDrwPro INSTANCE = new StreamAlignmentDrwPro();
    Color _streamColor = new Color(0, 96, 255);
    float _streamWidth = 1.5f;

    public static StreamAlignmentDrwPro getInstance() {
        return INSTANCE;
    }

    @Override
    public void read(BufferedReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.equals("StreamAlignDrawPropEnd")) {
                return;
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            try {
                if (key.equals("StreamColor")) {
                    _streamColor = new Color(Integer.parseInt(value), true);
                } else if (key.equals("StreamWidth")) {
                    _streamWidth = Float.parseFloat(value);
                }
            } catch (NumberFormatException e) {
                // keeps the current value
            }
        }
    }

    @Override
    public void write(BufferedWriter writer) throws IOException {
        writer.write("StreamAlignDrawPropBegin");
        writer.newLine();
        writer.write("StreamColor=" + _streamColor.getRGB());
        writer.newLine();
        writer.write("StreamWidth=" + _streamWidth);
        writer.newLine();
        writer.write("StreamAlignDrawPropEnd");
        writer.newLine();
    }
}
