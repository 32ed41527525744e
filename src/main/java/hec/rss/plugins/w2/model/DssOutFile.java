/*
 * Holds an HecFile, a DSS file name, a year string and an ordered list of DssOutData entries, and
 * only stores these values.
 */
package hec.rss.plugins.w2.model;

import hec.io.HecFile;

import java.util.ArrayList;
import java.util.List;

/**
 * DssOutFile contains properties for a file to import into DSS 
 */
public class DssOutFile
{
	private HecFile hecFile;
	private String dssFile;
	private String year;
	private List<DssOutData> dataList = new ArrayList<DssOutData>();

	public DssOutFile(HecFile hecFile)
	{
		this.hecFile = hecFile;
	}
	public void setDssFile(String text)
	{
		dssFile = text;
	}
	public void setYear(String year)
	{
		this.year = year;
	}
	public void add(DssOutData dssOutData)
	{
		// Entries keep insertion order, and the same entry may be added more than once.
		dataList.add(dssOutData);
	}
}
