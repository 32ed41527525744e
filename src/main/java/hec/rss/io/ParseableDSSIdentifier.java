/*
 * Writes and reads a DSS identifier as a Begin/End block of "Key:value" lines for FileName,
 * DSSPath, Type, Units, StartTime and EndTime. write prints the times as dateAndTime text, and
 * read passes that text to the HecTime constructor to rebuild them.
 */
package hec.rss.io;

import hec.io.DSSIdentifier;
import hec.statistics.Parseable;

import rma.util.RMAIO;

public class ParseableDSSIdentifier extends DSSIdentifier implements Parseable {

	public ParseableDSSIdentifier() {
	}

	public void write(java.io.BufferedWriter output) {
		RMAIO.fout(output, "Begin");
		RMAIO.fout(output, "  FileName:"+getFileName());
		RMAIO.fout(output, "  DSSPath:"+getDSSPath());
		RMAIO.fout(output, "  Type:"+getType());
		RMAIO.fout(output, "  Units:"+getUnits());
		RMAIO.fout(output, "  StartTime:"+getStartTime().dateAndTime());
		RMAIO.fout(output, "  EndTime:"+getEndTime().dateAndTime());
		RMAIO.fout(output, "End");
	}
  
  /*
   * read - this method fills the data associated with a concrete class
   * implementation starting on the next line in the input.  
   */
	public void read(java.io.BufferedReader input) {
		// Skips blank lines and ignores unknown keys, and stops at End or at the end of input; an
		// exception is printed and leaves the fields set so far unchanged.
		try {
			String line = input.readLine();
			while (line != null) {
				if (line.length() == 0) {
					line = input.readLine();
					continue;
				}
				String type = RMAIO.getType(line,":");
				String param = RMAIO.getParam(line,":");
				if(type.equals("End") == true) {
					return;
				} else if (type.equals("FileName") == true) {
					setFileName(param);
				} else if (type.equals("DSSPath") == true) {
					setDSSPath(param);
				} else if ((type.equals("Type") == true) ) {
					setType(param);
				} else if ((type.equals("Units") == true)) {
					setUnits(param);
				} else if ((type.equals("StartTime") == true)) {
					setStartTime(new hec.heclib.util.HecTime(param));
				} else if ((type.equals("EndTime") == true)) {
					setEndTime(new hec.heclib.util.HecTime(param));
				}
				line = input.readLine();
			}
		} catch (Exception e) {
			System.out.println("Failed to read ParseableDSSIdentifier Data. "+e.getStackTrace());
		}
	}
}
