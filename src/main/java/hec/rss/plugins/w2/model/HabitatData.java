/*
 * Holds a name, pathname parts and units for a habitat entry, plus its own list of fish groups.
 */
package hec.rss.plugins.w2.model;

import java.util.ArrayList;
import java.util.List;

/**
 * HabitatData contains properties for a file to import into DSS 
 */
public class HabitatData
{
	private String optFile = "";
	private String bPart;
	private String fPart;
	private String units;
	private String cPart;
	public String _name;
	private List<FishGroup> fishGroups = new ArrayList<FishGroup>();

	public HabitatData(String optFile, String bPart, String fPart, String units)
	{
		this.optFile = optFile;
		this.bPart = bPart;
		this.fPart = fPart;
		this.units = units;
		cPart = "";
	}
	public HabitatData(String optFile, String bPart, String cPart, String fPart, String units)
	{
		this.optFile = optFile;
		this.bPart = bPart;
		this.fPart = fPart;
		this.units = units;
		this.cPart = cPart;
	}
	/**
	 * Only the name is set here. The pathname parts and units stay null, and the file name stays
	 * empty.
	 */
	public HabitatData(String name)
	{
		_name = name;
	}
	/**
	 * Replaces the current groups with the given list's contents. A null list leaves the list
	 * empty.
	 */
	public void setFishGroupList(List<FishGroup> fgList)
	{
		fishGroups.clear();
		if(fgList == null)
			return;
		fishGroups.addAll(fgList);
	}
	public List<FishGroup> getFishGroupList()
	{
		// Returns a new list each time, so adding or removing on it does not change this object's
		// groups, though the FishGroup objects are shared.
		ArrayList<FishGroup> list = new ArrayList<FishGroup>();
		list.addAll(fishGroups);
		return(list);
	}
	public int getNumberOfFishGroups()
	{
		return(fishGroups.size());
	}
	public String getName()
	{
		return(_name);
	}
	public void setName(String text)
	{
		_name = text;
	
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
}
