/*
 * Reads one withdrawal output text file into a single time series, choosing temperature, flow or a
 * blank parameter from the file name prefix. readWithdrawalOutputFile does all the work and must
 * run first: it opens the file locally or through the remote file manager, skips to the JDAY
 * header, and gathers the non-blank lines after it. It then turns each line's day number into a
 * time within the given year and its second column into the value. It stores the container, a
 * name-to-index map and a title, which the getters then return.
 */
package hec.rss.plugins.w2.io;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;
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
 * WithdrawalOutputFile reads the two_.opt, qwo_.opt and cwo_.opt files.
*/
public class WithdrawalOutputFile 
{
	public final static String FILE_HEADER1 = "two_.opt";
	public static double W2_UNDEFINED_VALUE = -99.0;
	private Identifier fileIdentifier = null;
	/**
	 * When true the file is opened directly from a local path instead of through the client
	 * application's remote file manager.
	 */
	public boolean _testing = false;
	private TimeSeriesContainer[] containers;
	/**
	 * Keys are container parameter names, so lookups use "Temperature", "Flow" or the empty string
	 * for cwo files.
	 */
	private Map<String, Integer> seriesIndexByName = new HashMap<String, Integer>();
	private String title;
	private String parameterName;
	private String units;
	private int parameterId = -1;

 	public WithdrawalOutputFile()
	{

	}

    protected boolean openLocalFile(String filename)
    {
    	HecFile hecFile;

		if(filename.length() <= 0)
			return(false);
		
		FilePath filePath = new FilePath(filename);
		hecFile = new HecFileImpl(filePath);
		fileIdentifier = new Identifier(filename);
		fileIdentifier.setFile(hecFile);

		return(true);
    }

    public boolean readWithdrawalOutputFile(String filename, int year)
	{
    	HecFile hecFile;

        // Only years 1899 through 2999 inclusive are accepted, because every line's day number is
        // placed in this one year.
        if(year < 1899 || year > 2999)
        {
        	System.out.println("readTsrTimeSeries: Year undefined:\n" + "File: " + filename +  "Year: " + year);
            return(false);
        }

		if(_testing)
		{  
			if(!openLocalFile(filename))
				return(false);
		}
		else
		{
			RmiFileManager remoteFileManager = (RmiFileManager)ClientApp.app().getFileManager().getRemote();

			Identifier identifier = new Identifier(filename);
			try
			{
				fileIdentifier = remoteFileManager.openFile(ClientApp.app().getUser(), identifier);
			}
			catch(RemoteException e)
			{
				System.out.println("readTsrTimeSeries: RemoteException opening " + filename + " " + e);
				return(false);
			}
		}
		if(fileIdentifier == null || fileIdentifier.getFile() == null)
			return(false);
		// Obtain the hec file reference from the identifier.
		if((hecFile = fileIdentifier.getFile()) == null)
			return(false);
		String defaultFileName = RMAIO.getFileFromPath(filename);
		String nameLow = defaultFileName.toLowerCase();
		// The prefix test is case-insensitive on the bare file name. A name matching no prefix
		// keeps the parameter, units and id from an earlier call, or their initial values on the
		// first call.
		if(nameLow.startsWith("two"))
		{
			parameterName = "Temperature";
			parameterId = Parameter.PARAMID_TEMP;
			units = "deg-c";
		}
		else if(nameLow.startsWith("qwo"))
		{
			parameterName = "Flow";
			parameterId = Parameter.PARAMID_FLOW;
			units = "cms";
		}
		else if(nameLow.startsWith("cwo"))
		{
			//cwo
			parameterName = "";
			parameterId = -1;
			units = "";
		}

        String fileLine;
		BufferedReader bufferedReader;
		List lines = new ArrayList();
		boolean readHeader = false;
        bufferedReader = hecFile.getBufferedReader();
 		try
		{
			// Only the first 11 lines are searched for the JDAY header. Reaching end of file
			// first, or not finding it, returns false, and the finally block still closes the
			// reader.
			for(int i = 0; i <= 10; ++i)
			{
				if((fileLine = bufferedReader.readLine()) == null)
				{
					return(false);
				}
  				if(fileLine.indexOf("JDAY") >= 0)
				{
					readHeader = true;
					break;
				}
			}
			if(!readHeader)
			{
				return(false);
			}
			while((fileLine = bufferedReader.readLine()) != null)
			{
				fileLine = fileLine.trim();
				if(fileLine.length() != 0)
					lines.add(fileLine);
			}
		}
		catch(IOException e)
		{
			System.out.println("IOException " + e);
		}
		finally
		{
			try
			{
				bufferedReader.close();
			}
			catch(IOException savedEx) {}
		}

		int numberLines = lines.size();
		// Fewer than three non-blank data lines is treated as a failed read.
		if(numberLines < 3)
			return(false);
		TimeSeriesContainer []tsc;
		// One container is built, so only the column right after the day number is kept and any
		// later columns are ignored.
		tsc = new TimeSeriesContainer[1];
		int i;

		for(i = 0; i < tsc.length; ++i)
		{
			tsc[i] = new TimeSeriesContainer();
			tsc[i].fileName = filename;
			tsc[i].version = "";
			tsc[i].units = units;
			tsc[i].parameter = parameterName;
		}
		for(i = 0; i < tsc.length; ++i)
		{
			tsc[i].times = new int[numberLines];
			tsc[i].values = new double[numberLines];
		}

		HecTime hectime;
		double [] values;
		hectime = new HecTime(1);
		hectime.showTimeAsBeginningOfDay(true);
		int index = 0;

		// Each data line needs at least two space-separated tokens, the day number and the value.
		for(int k = 0; k < numberLines; ++k)
		{
			// JDAY Flow   Temp
			values = parseValues((String)lines.get(k));
			// Example with year 2010: a day number of 32.25 becomes 2010-02-01 06:00, as traced in
			// setTimeFromJulianDay.
			setTimeFromJulianDay(year, values[0], hectime);
			for(i = 0; i < tsc.length; ++i)
				tsc[i].times[index] = hectime.value();
			for(i = 0; i < tsc.length; ++i)
				tsc[i].values[index] = values[i + 1];
			++index;
		}
		for(i = 0; i < tsc.length; ++i)
		{
			tsc[i].numberValues = index;
		}
		containers = tsc;
		seriesIndexByName.clear();
		for(i = 0; i < tsc.length; ++i)
			seriesIndexByName.put(tsc[i].parameter, Integer.valueOf(i));
		long lm = hecFile.lastModified();
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(lm);
		int minutes = calendar.get(Calendar.MINUTE);
		String sminute = "" + minutes;
		if(sminute.length() < 2)
			sminute = "0" + sminute;
		// The title is the file name plus the file's last-modified time in 12-hour form, with
		// minutes zero-padded, e.g. minute 5 gives "two_1.opt 3:05PM". Calendar.HOUR reports noon
		// and midnight as 0.
		title = RMAIO.getFileFromPath(filename) + " " + calendar.get(Calendar.HOUR) +":" + sminute +
			(calendar.get(Calendar.AM_PM)==Calendar.AM?"AM":"PM");

		return(true);
	}
	public String getTitle()
	{
		return(title);
	}
	protected double[] parseValues(String line)
	{
		StringTokenizer stok = new StringTokenizer(line, " ");

		double[] values = new double[stok.countTokens()];
		for(int i = 0; i < values.length; i++)
		{
			String sv = stok.nextToken();
			values[i] = RMAIO.parseDouble(sv, 0.0);
		}
		return(values);
	}

	public TimeSeriesContainer[] getAllTimeSeries()
	{
		return(containers);
	}
	/**
	 * This is a very straightforward lookup. Could use something faster if needed. 
	 * @param keys names of the series to select
	 * @return the selected series
	 */
	public TimeSeriesContainer[] getSelectedTimeSeries(List keys)
	{
		// A null or empty key list gives an empty array rather than null.
		if(keys == null || keys.size() <= 0)
			return(new TimeSeriesContainer[0]);
		String key;
		int selected = 0;
		int size = keys.size();
		// The first pass counts keys present in the map so the result array is sized exactly.
		// Unknown keys are skipped, and a repeated key adds the same container again.
		for(int k = 0; k < size; ++k)
		{
			key = (String)keys.get(k);
			if(seriesIndexByName.get(key) != null)
				++selected;
		}
		TimeSeriesContainer[] tsc = new TimeSeriesContainer[selected];
		int position = 0;
		// The second pass fills the array in key order.
		for(int k = 0; k < size; ++k)
		{
			key = (String)keys.get(k);
			if(seriesIndexByName.get(key) != null)
			{
				int index = seriesIndexByName.get(key).intValue();
				tsc[position++] = containers[index];
			}
		}
		return(tsc);
	}
	/**
	 * Day 1.0 is January 1 at 00:00. The fraction is rounded to the nearest minute, e.g. 32.25
	 * gives 31.25 * 1440 = 45000 minutes, which is February 1 at 06:00. A year before 1899 leaves
	 * the time unchanged.
	 */
	protected void setTimeFromJulianDay(int year, double jday, HecTime hectime)
	{
		if(year < 1899)
			return;
		double julian;
		int minutes;
		julian = jday - 1.0;
		minutes = (int)(julian * 1440.0 + 0.5);
		hectime.setYearMonthDay(year, 1, 1, 0);
		hectime.addMinutes(minutes);
	}
	public int getParameterId()
	{
		return(parameterId);
	}
}
