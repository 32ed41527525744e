// Stand-in for the maker's hec.statistics library (Parseable): an object that reads and writes itself as "Key:value" lines.
package hec.statistics;

import java.io.BufferedReader;
import java.io.BufferedWriter;

public interface Parseable
{
    void read(BufferedReader reader);

    void write(BufferedWriter writer);
}
