/*
 * Wraps a File so lists show only its name, e.g. "a.txt" for a file at /data/a.txt, while equality
 * and hashing follow the whole File.
 */
package hec.rss.wq.client.geometry;

import java.io.File;

public class FileWrapper {
	private File file;

	public FileWrapper(File file) {
		this.file = file;
	}

	@Override
	public String toString() {
		return file.getName();
	}

	public File getFile() {
		return file;
	}

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	// A null file contributes 0, giving a hash of 31.
	result = prime * result + ((file == null) ? 0 : file.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if ( this == obj ) {
	    return true;
	}
	if ( obj == null ) {
	    return false;
	}
	// Requires an exact class match, so a subclass instance never equals a FileWrapper.
	if ( getClass() != obj.getClass() ) {
	    return false;
	}
	FileWrapper other = (FileWrapper)obj;
	if ( file == null ) {
	    if ( other.file != null ) {
		return false;
	    }
	}
	else if ( !file.equals(other.file) ) {
	    return false;
	}
	return true;
    }
}
