package hec.rss.plugins.w2.io;

import hec.clientapp.client.ClientApp;
import hec.heclib.util.HecTime;
import hec.io.FilePath;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.io.TimeSeriesContainer;

import java.io.BufferedReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.io.HecFileImpl;

import rma.util.RMAIO;

/**
 *  A class to read the results W2 creates from the opt file specieficed in
 * w2_habitat.npt
 */
public class HabitatOutputFile {
	public final static String FILE_HEADER1 = "hab_.opt";
	private Identifier file;
	private FishSpecies[] species;
	public static double W2_UNDEFINED_VALUE = -99.;
	private Map<String, Integer> speciesIndex = new HashMap<String, Integer>();
	private String title;
	private int linesRead;

	public HabitatOutputFile() {
	}

	protected boolean openFile(String fn) {
		if (fn.length() <= 0)
			return false;

		FilePath fnx = new FilePath(fn);
		HecFile fx = new HecFileImpl(fnx);

		file = new Identifier(fn);
		file.setFile(fx);
		return true;
	}
	
	/**
	 * When true the file is opened locally instead of through the remote file manager
	 */
	public boolean _testing = false;

	/**
	 * @param file path of the habitat output file
	 * @param year first year of simulation
	 * @return boolean true if successful
	 */
	public boolean readHabitatOutputFile(String file, int year) { 
		// Years outside 1899..2999 are rejected before any file is opened.
		if (year < 1899 || year > 2999) {
			System.out.println("readHabitatOutputFile: Year undefined:\n"
						+ "File: " + file 
						+ "Year: " + year);
			return false;			
		}
		
		if (_testing) {
			if (!openFile(file))
				return false;			
		}
		else {
		    // get remote reference
		    RmiFileManager rfm = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
			Identifier tfn = new Identifier(file);
			try {
				this.file = rfm.openFile(ClientApp.app().getUser(), tfn);
			} catch (RemoteException e) {
				System.out.println("readHabitatOutputFile: RemoteException opening " + file + " " + e);
				return false;
			}
		}

		if (this.file == null || this.file.getFile() == null)
			return false;

		HecFile f = this.file.getFile();  
		if (f == null)
			return false;
		
		// File is good so far:
		// Read all the lines in the file
		BufferedReader reader = f.getBufferedReader();

		List<String> lines = new ArrayList<String>();
		String line;
		try {
			// Check the header lines.
			line = reader.readLine();
			
			// The first line must contain "Fish habitat". The second is skipped, and the third
			// must contain "Species".
			if (line == null || line.indexOf("Fish habitat") < 0) {
				System.out.println("readHabitatOutputFile: Unexpected header line " 
						+ "\nFile:" + file 
						+ "\nLine: " + line);
				return false;
			}
			
			line = reader.readLine();
			
			line = reader.readLine();
			if (line == null || line.indexOf("Species") < 0) {
				System.out.println("readHabitatOutputFile: Expected 'Species' line " 
						+ "\nFile:" + file 
						+ "\nLine: " + line);
				return false;
			}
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

		// This counts the trimmed non-blank lines after the three header lines.
		linesRead = lines.size();
		
		int numLines = lines.size();
		// We need some lines in the file.
		if (numLines < 3)
			return false;

		// Process the species lines
		List<FishSpecies> fishSpecies = new ArrayList<FishSpecies>();
		int datasetLine = -1;
		// Only the first 100 lines are searched. Every line before the "JDAY" label line is a
		// species, and a missing label within that range fails the read.
		for (int i = 0; i < 100 && i < numLines; i++) {
			line = lines.get(i);
			if (line.length() <= 0) {
				datasetLine = i;
				break;
			}

			// if we hit the label line for the data. Break
			if (line.indexOf("JDAY") >= 0) {
				datasetLine = i;
				break;
			}

			FishSpecies fs = new FishSpecies(this, line);
			fishSpecies.add(fs);
		}

		// How many lines did we process?
		if (datasetLine == -1)
			return false;		

		// Trim the FishSpecies array
		FishSpecies[] myFishSpecies = new FishSpecies[fishSpecies.size()];
		fishSpecies.toArray(myFishSpecies);

		// Process the data
		datasetLine++;
		// Every line after the label line is one data row. Each species gets one value per row.
		int datasetLines = numLines - datasetLine;

		// Preprare the data instances
		for (int ifs = 0; ifs < myFishSpecies.length; ifs++) {
			FishSpecies fs = myFishSpecies[ifs];
			if (fs.percentSeries == null)
				fs.initSeries();
			fs.percentSeries.numberValues = datasetLines;
			fs.percentSeries.times = new int[datasetLines];
			fs.percentSeries.values = new double[datasetLines];

			fs.volumeSeries.numberValues = datasetLines;
			fs.volumeSeries.times = new int[datasetLines];
			fs.volumeSeries.values = new double[datasetLines];
		}
		HecTime t = new HecTime(1);
		t.showTimeAsBeginningOfDay(true);
		int numberFish = myFishSpecies.length;		
		int idat = 0;
		for (int i = datasetLine; i < numLines; i++) {
			double[] values = parseDoubles(lines.get(i));
			setTime(year, values[0], t);
			int x = t.value();
			int offset = 0;
			// Process each of the fish
			for (int ifs = 0; ifs < numberFish; ifs++) {
				// Column 0 is the day. Species i uses columns 2i+1 (percent) and 2i+2 (volume);
				// species 1 uses 3 and 4.
				offset = (ifs << 1) + 1;
				// fill the data in
				myFishSpecies[ifs].percentSeries.times[idat] = x;
				myFishSpecies[ifs].percentSeries.values[idat] = values[offset];
				myFishSpecies[ifs].volumeSeries.times[idat] = x;
				myFishSpecies[ifs].volumeSeries.values[idat] = values[offset + 1];
			}
			idat++;
		}

		species = myFishSpecies;
		long lm = f.lastModified();
		GregorianCalendar g = new GregorianCalendar();
		g.setTimeInMillis(lm);
		String minute = g.get(Calendar.MINUTE) + "";
		if (minute.length() < 2)
			minute = "0" + minute;
		// The title is the file name plus last-modified time on a 12-hour clock. Calendar.HOUR is
		// 0..11, so 12:05 PM shows as "0:05PM"; minute 5 is padded to "05".
		title = RMAIO.getFileFromPath(file) + " " + g.get(Calendar.HOUR) + ":"
				+ minute + (g.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
		return true;
	}

	public String getTitle() {
		return title;
	}

	public int getLinesRead() {
		return linesRead;
	}
	/**
	 * @return TimeSeriesContainer[]
	 */
	public TimeSeriesContainer[] getAllTimeSeries() {
		if (species == null || species.length <= 0)
			return new TimeSeriesContainer[0];
		// Percent series fill the first half, volume series the second. Species i is at i and i+n,
		// and the array holds the species' own containers.
		TimeSeriesContainer[] tsc = new TimeSeriesContainer[2 * species.length];
		int numSpecies = species.length;
		for (int i = 0; i < numSpecies; i++) {
			TimeSeriesContainer ts = species[i].percentSeries;
			tsc[i] = ts;
			tsc[i + numSpecies] = species[i].volumeSeries;
		}
		return tsc;
	}

	// protected methods
	protected void setTime(int year, double jd, HecTime t) {
		if (year < 1899)
			return; // bogus year
		// Day 1.0 is Jan 1 00:00 of the year, rounded to the nearest minute. Day 32.5 gives
		// 1440*31.5 = 45360 minutes, which is Feb 1 12:00. Days past the year's end carry into the
		// next year.
		int totalMinutes = (int) (1440. * (jd - 1.) + 0.5); // minutes in a day

		t.setYearMonthDay(year, 1, 1, 0);
		t.addMinutes(totalMinutes);
	}

	/**
	 * parse a number of double values from input line
	 * 
	 * @param line
	 * @return double[]
	 */
	protected double[] parseDoubles(String line) {
		// StringTokenizer skips empty fields, so ",," does not take a column position. Unparsable
		// numbers become 0.
		StringTokenizer t = new StringTokenizer(line, ",");
		double[] vals = new double[t.countTokens()];
		for (int i = 0; i < vals.length; i++)
			vals[i] = RMAIO.parseDouble(t.nextToken(), 0.);
		return vals;
	}

	/**
	 * Parse a string of strings from input line
	 * 
	 * @param line
	 * @return String[]
	 */
	protected String[] parseStrings(String line) {
		StringTokenizer t = new StringTokenizer(line, ",");
		String[] vals = new String[t.countTokens()];
		for (int i = 0; i < vals.length; i++)
			vals[i] = t.nextToken();
		return vals;
	}

	/**
	 * testing only
	 */
	public static void main(String[] args) {
 		String dpath = "D:/watershed_3_1/base/Willamette/rss/2002.01.04-2400/w2/Demo/w2Base-W2-0-reservoir/";
		String fn = "Habitat_out.opt"; // fields are 1) jday, 2)species 1,
		// 3)species1volume, 4) species2....
		fn = dpath + fn;
		HabitatOutputFile file = new HabitatOutputFile();
		file._testing = true;
		file.readHabitatOutputFile(fn, 2002);
	}

	/**
	 *  This is an internal class
	 *
	 * FishSpecies contains all HEC-DSS format TimeSeriesContainers that are
	 * required to store the data associated one of the fish.
	 */
	public static class FishSpecies {

		// data for each specie
		private String speciesName;
		private String code;
		private String group;
		private String label;

		TimeSeriesContainer percentSeries;
		TimeSeriesContainer volumeSeries;

		protected FishSpecies(HabitatOutputFile file, String info) {

			String[] nameFieldParts = file.parseStrings(info);

			// A line with fewer than 4 comma fields is named "Failed" and its series stay null.
			if (nameFieldParts.length < 4) {
				speciesName = "Failed";
				return;
			}

			speciesName = nameFieldParts[0].trim();
			code = nameFieldParts[1].trim();
			group = nameFieldParts[2].trim();
			label = nameFieldParts[3].trim();
			initSeries();
			return;
		}

		protected void initSeries() {
			percentSeries = new TimeSeriesContainer();
			percentSeries.parameter = "Percent-Volume";
			percentSeries.units = "Percent";
			// Both series use the species name as location.
			percentSeries.location = speciesName;

			volumeSeries = new TimeSeriesContainer();
			volumeSeries.parameter = "Volume-Habitat";
			volumeSeries.units = "m3";
			volumeSeries.location = speciesName;

		}
	}
}
