/*
 * Holds the file name, pathname parts and units for one W2 output file. It writes them as pairs of
 * a label line followed by a value line, and builds a DSS pathname from them.
 */
package hec.rss.plugins.w2.model;

import hec.heclib.dss.DSSPathname;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * DssOutData contains properties for a file to import into DSS 
 */
public class DssOutData
{
	private String optFile;
	private String bPart;
	private String fPart;
	private String units;
	private String cPart;
	private String userLabel;

	/**
	 * Appended to the B descriptor label line when a user label is set.
	 */
	public final static String USER_LABEL = "User Label:";

	public DssOutData(String optFile, String bPart, String fPart, String units)
	{
		this.optFile = optFile;
		this.bPart = bPart;
		this.fPart = fPart;
		this.units = units;
		// The four-argument form leaves the C part and user label empty instead of null.
		cPart = "";
		userLabel = "";
	}
	public DssOutData(String optFile, String bPart, String cPart, String fPart, String units)
	{
		this.optFile = optFile;
		this.bPart = bPart;
		this.fPart = fPart;
		this.units = units;
		this.cPart = cPart;
		userLabel = "";
	}
	/**
	 * Writes the descriptor lines for this entry.
	 * @param writer destination; nothing is written if null
	 */
	public void writeData(BufferedWriter writer)throws IOException
	{
		if(writer == null)
			return;
		writer.write("CORRESPONDING FILE NAME From W2 to write to DSS (repeat series for IFILE)");
		writer.newLine();
		writer.write(optFile);
		writer.newLine();              
		writer.write("B DSS descriptor");
		// The user label goes on the same line as the B label, after three spaces.
		if(userLabel.length() > 0)
			writer.write("   " + USER_LABEL + userLabel);
		writer.newLine();              
		writer.write(bPart);
		writer.newLine();              
		writer.write("F DSS descriptor");
		writer.newLine();              
		writer.write(fPart);
		writer.newLine();              
		writer.write("CUNITS");
		writer.newLine();              
		writer.write(units);
		writer.newLine();              
	}
	public String getBPart()
	{
		return(bPart);
	}
	public String getCPart()
	{
		return(cPart);
	}
	public String getFPart()
	{
		return(fPart);
	}
	public String getUnits()
	{
		return(units);
	}
	public String getOptFile()
	{
		return(optFile);
	}
	public void setBPart(String text)
	{
		bPart = text;
	}
	public void setCPart(String text)
	{
		cPart = text;
	}
	public void setFPart(String text)
	{
		fPart = text;
	}
	public void setUnits(String text)
	{
		units = text;
	}
	public void setOptFile(String text)
	{
		optFile = text;
	}
	@Override
	public String toString()
	{
		return(optFile);
	}
	public void setUserLabel(String text)
	{
		userLabel = text;
	}
	public String getUserLabel()
	{
		return(userLabel);
	}
	/**
	 * The A part is "W2:" plus the upper-cased file name, e.g. "two_1.opt" becomes "W2:TWO_1.OPT".
	 * C is always TEMP and E is always IR-MONTH, and units are not part of the path.
	 */
	public String getPathname()
	{
		String apart = "W2:" + optFile.toUpperCase();
		DSSPathname pathname = new DSSPathname();
		pathname.setAPart(apart);
		pathname.setBPart(bPart);
		pathname.setCPart("TEMP");
		pathname.setEPart("IR-MONTH");
		pathname.setFPart(fPart);
		String spathname = pathname.getPathname();
		return(spathname);
	}
}
