// Stand-in for the maker's hec.io.ProcessOutputReader: collects a program's output stream line by line.
package hec.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

/** A daemon thread, started at once, that adds each line read to the list until the stream ends. */
public class ProcessOutputReader extends Thread {
    private final BufferedReader _reader;
    private final List _lines;
    private final boolean _echo;

    public ProcessOutputReader(BufferedReader reader, List lines, String name, boolean echo, boolean errorStream) {
        super(name);
        _reader = reader;
        _lines = lines;
        _echo = echo;
        setDaemon(true);
        start();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            String line;
            while ((line = _reader.readLine()) != null) {
                synchronized (_lines) {
                    _lines.add(line);
                }
                if (_echo) {
                    System.out.println(getName() + ": " + line);
                }
            }
        } catch (IOException e) {
            // the stream closed with the program
        }
    }
}
