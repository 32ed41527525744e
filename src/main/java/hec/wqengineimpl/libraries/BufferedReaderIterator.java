package hec.wqengineimpl.libraries;

import java.io.BufferedReader;
import java.util.Iterator;

/**
 * The lines of a reader, one at a time, for a for-each loop or an iterator. The reader is read as
 * the lines are asked for and is not closed here.
 */
public class BufferedReaderIterator implements Iterable<String>
{
    private final BufferedReader reader;

    public BufferedReaderIterator(BufferedReader reader)
    {
        this.reader = reader;
    }

    @Override
    public Iterator<String> iterator()
    {
        return reader.lines().iterator();
    }
}
