package hec.rss.plugins.w2.io;

import hec.io.Identifier;
import hec.rss.plugins.w2.model.DssOutData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rma.util.RMAIO;

/**
 * Represents the dss output file for w2. These files have 9 portions
 * 
 *     1) DSSOutput - constant
 *     2) FILE CONTROLLING FILES - constant
 *     3) Name of DSS file to write to
 *     4) # of files to write to DSS
 *     5) Year of Start
 *     6) name of w2 file to output
 *     7) B part of DSS output
 *     8) F part of DSS output
 *     9) Cunits
 *     
 *     6-9 can repeat 1 to n times
 */
public class DssOutput {
	public final static String FILE_HEADER1 = "DSSOUT.NPT";
	public final static String FILE_HEADER2 = "INPUT FILE CONTROLLING FILES TO READ INTO DSS FROM A W2 SIMULATION DSS FILE NAME to CREATE FOR OUTPUT";
	public final static String NUM_FILES_HEADER = "# OF FILES to write to dss";
	public final static String START_YEAR_HEADER = "Year of START";
	public final static String W2_FILE_HEADER = "CORRESPONDING FILE NAME From W2 to write to DSS (repeat series for IFILE)";
	public final static String B_PART_HEADER = "B DSS descriptor";
	public final static String F_PART_HEADER = "F DSS descriptor";
	public final static String UNITS_HEADER = "CUNITS";
	public final static String END_OF_FILE = "ENDOFFILE";
	public final static String USER_LABEL = "User Label:";
	private String dssFile;
	private String year;
	private List<DssOutData> outData = new ArrayList<DssOutData>();
	private Identifier identifier;
	private boolean loaded;

	/**
	 * The identifier's file is used for both reading and writing; reads and writes fail with false
	 * while it or its file is null.
	 */
	public DssOutput(Identifier identifier) {
		this.identifier = identifier;
	}

	/**
	 * Read the dssout.npt file
	 * 
	 * @return true if read successfully
	 */
	public boolean readDssOutFile() {
		if (identifier == null || identifier.getFile() == null) {
			return false;
		}

		BufferedReader reader = identifier.getFile().getBufferedReader();
		if (reader == null) {
			System.out.println("readDssOutFile:failed to get reader from "
					+ identifier.getFile());
			return false;
		}
		String line;
		try {
			line = reader.readLine();
			if (line == null) {
				return false;
			}
			line = reader.readLine();// second line
			if (line == null) {
				return false;
			}
			String dssFileName = reader.readLine();

			line = reader.readLine();// number of files line;
			if (line == null) {
				return false;
			}
			String startYearLabel = reader.readLine();
			line = reader.readLine();// start year header line
			if (line == null) {
				return false;
			}
			String startYear = reader.readLine();
			// The DSS file name and year are kept even if a later record is cut short and the
			// method returns false.
			this.setDssFile(dssFileName);
			this.setYear(startYear);
			// This line holds the file count, not the year; a value that does not parse gives 0
			// and no records are read.
			int numFiles = RMAIO.parseInt(startYearLabel, 0);
			for (int i = 0; i < numFiles; i++) {
				line = reader.readLine();// w2 file header line
				if (line == null) {
					return false;
				}
				String w2File = reader.readLine();
				// The user label is the text after "User Label:" on this header line; when the tag
				// is absent or starts the line, the label stays empty.
				line = reader.readLine();// user label
				if (line == null) {
					return false;
				}
				// Extract the user label.
				String userLabel = "";
				int pos = line.indexOf(USER_LABEL);
				if (pos > 0) {
					userLabel = line.substring(pos + USER_LABEL.length());
				}

				// Layout per record is: header, W2 file, header, B part, header, F part, header,
				// units. This order must match what DssOutData writes.
				String bPartLabel = reader.readLine();
				line = reader.readLine(); // F-part header line
				if (line == null) {
					return false;
				}
				String fPartLabel = reader.readLine();
				line = reader.readLine();
				if (line == null) {
					return false;
				}
				String units = reader.readLine();

				DssOutData data = new DssOutData(w2File, bPartLabel, fPartLabel, units);
				data.setUserLabel(userLabel);
				// Records are appended, so a second read without clearDssData keeps the earlier
				// entries as well.
				this.add(data);
			}
			// The trailing ENDOFFILE line is not read; parsing stops after the counted records.
			loaded = true;
			return true;
		} catch (IOException e) {
			System.out.println("readDssOutFile:error reading "
					+ identifier.getPath() + " Exception " + e);
			return false;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e2) {
				}
			}
		}
	}

	/**
	 * write the dssout.npt file
	 * 
	 * @return true if wrote successfully
	 */
	public boolean writeDssOutFile() {
		if (identifier == null || identifier.getFile() == null) {
			return false;
		}

		BufferedWriter writer = identifier.getFile().getBufferedWriter();
		if (writer == null) {
			System.out.println("writeDssOutFile:failed to get writer from "
					+ identifier.getFile());
			return false;
		}
		try {
			writer.write(FILE_HEADER1);
			writer.newLine();
			writer.write(FILE_HEADER2);
			writer.newLine();
			// dssFile and year must be set before writing. Forward slashes become the platform
			// separator, e.g. "a/b.dss" becomes "a\b.dss" on Windows.
			writer.write(dssFile.replace("/".charAt(0), File.separatorChar));
			writer.newLine();
			writer.write(NUM_FILES_HEADER);
			writer.newLine();
			// The count comes from the list size, so it always matches the number of records
			// written below and read back.
			writer.write("" + outData.size());
			writer.newLine();
			writer.write(START_YEAR_HEADER);
			writer.newLine();
			writer.write(year);
			writer.newLine();
			for (int i = 0; i < outData.size(); i++) {
				DssOutData dod = outData.get(i);
				dod.writeData(writer);
			}
			// Read errors close the writer in finally. Close errors are ignored and still return
			// true.
			writer.write(END_OF_FILE);
			writer.newLine();
		} catch (IOException e) {
			System.out.println("writeDssOutFile:Exception writing to "
					+ identifier.getPath() + " Exception:" + e);
			return false;
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
			}
		}
		return true;
	}

	/**
	 * @param dssFile
	 *            the dssFile to set
	 */
	public void setDssFile(String dssFile) {
		this.dssFile = dssFile;
	}

	/**
	 * @return the dssFile
	 */
	public String getDssFile() {
		return dssFile;
	}

	/**
	 * @param year
	 *            the year to set
	 */
	public void setYear(String year) {
		this.year = year;
	}

	/**
	 * Add an DssOutData object to the list
	 * 
	 * @param data
	 *            DssOutData
	 */
	public void add(DssOutData data) {
		outData.add(data);
	}

	/**
	 * Get the DssOutData List
	 * 
	 * @return List of DssOutData
	 */
	public List<DssOutData> getDssOutData() {
		// This returns the live list, so callers' changes alter what is written.
		return outData;
	}

	public void clearDssData() {
		outData.clear();
	}
}
