package hec.rss.plugins.w2.io;

import hec.io.FilePath;
import hec.io.Identifier;
import hec.rss.plugins.w2.model.FishGroup;
import hec.rss.plugins.w2.model.HabitatData;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mil.army.usace.hec.rmi.io.HecFileImpl;

import rma.util.RMAIO;
import rma.util.rmaTokenizer;

/**
 * A class to read the w2_habitat.npt file
 */
public class HabitatControlFile {
	public final static String HABITAT_CONTROL_FILE = "w2_habitat.npt";
	private String controlFile;
	private HabitatData habitatVolumeData;
	private Identifier file;

	public HabitatControlFile(String fn) {
		this.controlFile = fn;
	}

	/**
	 * An empty name returns false and leaves any earlier opened file in place.
	 */
	protected boolean openFile(String fn) {
		if (fn.length() <= 0)
			return false;

		FilePath fnx = new FilePath(fn);
		HecFileImpl fx = new HecFileImpl(fnx);

		file = new Identifier(fn);
		file.setFile(fx);
		return true;
	}

	/**
	 * Reads the w2 habitat control file
	 * 
	 * @return true if successful
	 */
	public boolean readHabitatControlFile() {
		// With a null controlFile the file opened by an earlier call is read again.
		if (controlFile != null && !openFile(controlFile))
			return false;
		if (file == null || file.getFile() == null)
			return false;

		BufferedReader reader = file.getFile().getBufferedReader();
		if (reader == null) {
			System.out.println("readHabitatControlFile:failed to get reader from " + file.getFile());
			return false;
		}

		if (habitatVolumeData == null) {
			habitatVolumeData = new HabitatData("Habitat Volume");
		}

		List<String> lines = new ArrayList<String>();
		String line;
		try {
			// Lines are trimmed and blank lines dropped, so all indexes below count non-blank
			// lines only. After an IOException, the lines already read are still parsed.
			for (; (line = reader.readLine()) != null;) {
				line = line.trim();
				if (line.length() == 0)
					continue;
				lines.add(line);
			}
		} catch (IOException e) {
			System.out.println("IOException " + e);
		} finally {
			try {
				reader.close();
			} catch (IOException e2) {
			}
		}

		int numLines = lines.size();
		// We need at least 2 lines in the file.
		if (numLines < 2)
			return false;

		// Find the line that after #FISH
		int speciesLine = 0;
		String speciesInfo = null;
		boolean found = false;
		for (int i = 0; i < numLines; i++) {
			speciesInfo = lines.get(i);
			// The match ignores case. The species line is the line right after the first "#FISH".
			int x = speciesInfo.toUpperCase().indexOf("#FISH");
			if (x >= 0 && i + 1 < numLines) {
				found = true;
				speciesInfo = lines.get(i + 1);
				speciesLine = i + 1;
				break;
			}
		}

		if (!found) {
			return false;
		}

		// We now are at the species line.
		rmaTokenizer tokens = new rmaTokenizer(speciesInfo, ",", false);

		// Get the number of fish types from the line
		int numberOfFishTypes = RMAIO.parseInt(tokens.nextToken(), 0);

		// All fish share the same OPT Filename.
		String optFileName = cleanName(tokens.nextToken());

		// locate "NAMES OF FISH"
		int namesOfFishIndex = 0;
		found = false;
		// The search starts at the species line. Each fish group is on one of the lines directly
		// after the match.
		for (int i = speciesLine; i < numLines; i++) {
			speciesInfo = lines.get(i);
			int x = speciesInfo.toUpperCase().indexOf("NAMES OF FISH");
			if (x >= 0) {
				found = true;
				namesOfFishIndex = i;
				break;
			}
		}

		if (!found) {
			return false;
		}

		// Create empty list of fish groups
		List<FishGroup> fishGroupList = new ArrayList<FishGroup>();
		namesOfFishIndex++;
		if (namesOfFishIndex + numberOfFishTypes > numLines) {
			return false;
		}

		// Now read each fish group
		for (int i = 0; i < numberOfFishTypes; i++) {
			speciesInfo = lines.get(i + namesOfFishIndex);
			tokens = new rmaTokenizer(speciesInfo, ",", false);
			String fishName = tokens.nextToken();
			fishName = cleanName(fishName.trim());

			// Each group line holds name, then three numbers. Fields that do not parse become
			// -99.0.
			double globall = RMAIO.parseDouble(tokens.nextToken(), -99.0);
			double l1 = RMAIO.parseDouble(tokens.nextToken(), -99.0);
			double l2 = RMAIO.parseDouble(tokens.nextToken(), -99.0);
			FishGroup fg = new FishGroup(fishName, globall, l1, l2);
			fishGroupList.add(fg);
		}

		// Now set the data in the class.
		habitatVolumeData.setOptFile(optFileName);
		habitatVolumeData.setFishGroupList(fishGroupList);

		return true;
	}

	/**
	 *  Utility to remove the single quotes from around a name and trim the
	 *  text between them.
	 * 
	 *  @param name String to be cleaned
	 *  @return the name without the surrounding single quotes
	 */
	public static String cleanName(String name) {
		String temp = name;
		int firstQuote = name.indexOf("'");
		int lastQuote = name.lastIndexOf("'");

		// Two distinct quotes are needed; otherwise the name is returned unchanged and untrimmed.
		// Example: " 'Trout ' " gives "Trout", and "'a' b 'c'" gives "a' b 'c".
		if (firstQuote >= 0 && lastQuote > 0 && firstQuote != lastQuote) {
			temp = name.substring(firstQuote + 1, lastQuote);
			// Remove blanks.
			temp = temp.trim();
		}
		return temp;			
	}

	/**
	 * Writing the w2_habitat.npt file is not supported.
	 * 
	 * @return always false
	 */
	public boolean writeHabitatControlFile() {
		return false;
	}

	public void clearHabitatVolumeData() {
	}

	/**
	 * Set the control file name, full path
	 * 
	 * @param file
	 *            filename and path
	 */
	public void setHabitatControlFile(String file) {
		this.controlFile = file;
	}

	/**
	 * Get the control file
	 * 
	 * @return the full path and filename of the control file
	 */
	public String getHabitatControlFile() {
		return controlFile;
	}

	public HabitatData getHabitatVolumeData() {
		return habitatVolumeData;
	}

	public void setHabitatVolumeData(HabitatData habitatVolumeData) {
		this.habitatVolumeData = habitatVolumeData;
	}
}
