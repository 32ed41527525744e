// Stand-in for the maker's hec.io.HecFile: a file the program reads and writes through the workspace.
package hec.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * A file known by its path. Subclasses give the path; reading and writing go to the local
 * file, so save() has nothing left to do.
 */
public abstract class HecFile {
    public abstract String getPath();

    public String getName() {
        return new File(getPath()).getName();
    }

    public boolean exists() {
        return new File(getPath()).exists();
    }

    public boolean canRead() {
        return new File(getPath()).canRead();
    }

    public boolean canWrite() {
        File f = new File(getPath());
        return f.exists() ? f.canWrite() : f.getAbsoluteFile().getParentFile() != null
                && f.getAbsoluteFile().getParentFile().canWrite();
    }

    public long lastModified() {
        return new File(getPath()).lastModified();
    }

    /** A reader of the file, or null when it cannot be opened. */
    public BufferedReader getBufferedReader() {
        try {
            return new BufferedReader(new FileReader(getPath()));
        } catch (IOException e) {
            return null;
        }
    }

    /** A writer that replaces the file (creating its folder), or null when it cannot be opened. */
    public BufferedWriter getBufferedWriter() {
        try {
            File f = new File(getPath()).getAbsoluteFile();
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            return new BufferedWriter(new FileWriter(f));
        } catch (IOException e) {
            return null;
        }
    }

    /** A writer that adds to the end of the file, or null when it cannot be opened. */
    public BufferedWriter getAppendedBufferedWriter() {
        try {
            return new BufferedWriter(new FileWriter(getPath(), true));
        } catch (IOException e) {
            return null;
        }
    }

    public long length() {
        return new File(getPath()).length();
    }

    /** Makes what was written permanent; true when the file is there. */
    public boolean save() {
        return exists();
    }

    /** Releases the file. */
    public void close() {
    }
}
