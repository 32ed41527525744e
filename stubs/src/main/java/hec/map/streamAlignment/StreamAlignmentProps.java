// Stand-in for the maker's map library: drawing properties of a stream alignment, stored in its file.
package hec.map.streamAlignment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

public interface StreamAlignmentProps {
    /** Reads the properties up to and including the "StreamAlignDrawPropEnd" line. */
    void read(BufferedReader reader) throws IOException;

    /** Writes the properties between "StreamAlignDrawPropBegin" and "StreamAlignDrawPropEnd" lines. */
    void write(BufferedWriter writer) throws IOException;
}
