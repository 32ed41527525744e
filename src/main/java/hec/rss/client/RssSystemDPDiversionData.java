/*
 * Holds the drawing settings for diversions, one object per map scale, in the static
 * scaleDataList. Instances get their values either from properties through loadProps, which also
 * registers them in the list, or from setDefaults. getProperties writes the same keys back out as
 * strings. The static lookups pick an entry by exact scale or by the at-least rule in
 * getDataForScale, and fall back to the last entry. Creating an instance in the static block runs
 * load() once at class initialisation, before any lookup can run.
 */
package hec.rss.client;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import rma.util.RMAIO;
import rma.util.RMAUtil;

public class RssSystemDPDiversionData extends RssSystemDPData implements Serializable
	{

	//data for each map scale; the last entry is the default
	protected static List scaleDataList = new ArrayList();
    static
        {
        new RssSystemDPDiversionData();
        }

    public Color fillColor;
    public Color outlineColor;
    public Color conColor;
    public Color disConColor;
    public boolean drawName;
    public Font nameFont;
    public int diversionWidth;


	protected RssSystemDPDiversionData()
		{
		load();
		}
	/**
	 * Sets only the scale; createDPData follows it with setDefaults so the fields are not left
	 * null.
	 */
	protected RssSystemDPDiversionData(int scale)
		{
		super._mapScale=scale;
		}
	
    //loads the properties for this data into see
    protected void loadProps(RssSystemDPData data, String prefix)
        {
        // Every key is RssSystemDPDiversionData plus the prefix plus a field name, the same keys
        // getProperties writes, so a value saved there is read back here.
        RssSystemDPDiversionData see = (RssSystemDPDiversionData)data;

        // When props is absent, nothing is set and see is not added to the list.
        if (props == null)
            return;

        // Read properties
        see.fillColor= Color.decode(props.getProp("RssSystemDPDiversionData" + prefix + ".fillColor" , "-16777216"));
        see.outlineColor= Color.decode(props.getProp("RssSystemDPDiversionData" + prefix + ".outlineColor" , "-16777216"));
        see.conColor= Color.decode(props.getProp("RssSystemDPDiversionData" + prefix + ".conColor" , "-16776961"));
        see.disConColor= Color.decode(props.getProp("RssSystemDPDiversionData" + prefix + ".disConColor" , "-16777216"));
        see.drawName = Boolean.valueOf(props.getProp("RssSystemDPDiversionData" + prefix + ".drawName" , "true")).booleanValue();
        String t;
        // The else branch builds a plain 10-point SansSerif font when getProp returns null.
        if ((t = props.getProp("RssSystemDPDiversionData" + prefix + ".nameFont" , "SansSerif-0-10")) != null)
            see.nameFont = Font.decode(t);
        else
            see.nameFont = new Font("SansSerif", Font.PLAIN, 10);
        see.diversionWidth= RMAIO.parseInt(props.getProp("RssSystemDPDiversionData" + prefix + ".diversionWidth" , "6"));
        // The contains check stops the same entry from being added twice when properties are
        // loaded again.
        if(!scaleDataList.contains(see))
            scaleDataList.add(see);
        }

    //set defaults stuff for parameters
	public void setDefaults()
		{
    	diversionWidth=6;
		fillColor=Color.black;
		outlineColor=Color.black;
		conColor=Color.blue;
		disConColor=Color.black;
		drawName=true;
		nameFont=new Font("SansSerif",Font.PLAIN,10);
		}
    public void setDefaults(RssSystemDPDiversionData data)
        {
        // Copying from null or from itself does nothing. Colour and font references are shared,
        // not copied; Color and Font are immutable Java classes.
        if(data==null || data==this)
            return;
        diversionWidth=data.diversionWidth;
        fillColor=data.fillColor;
        outlineColor=data.outlineColor;
        conColor=data.conColor;
        disConColor=data.disConColor;
        drawName=data.drawName;
        nameFont=data.nameFont;
        }

	public static RssSystemDPDiversionData getDefaultData()
		{
        int size=scaleDataList.size();
        // With an empty list this calls get(-1), which throws IndexOutOfBoundsException.
        return (RssSystemDPDiversionData)scaleDataList.get(size-1);
		}
    //could be null
    public static RssSystemDPDiversionData findDataForExactScale(int neededScale)
        {
        // A scale of zero or below always means the default entry.
        if(neededScale<=0)
            return getDefaultData();
        int size=scaleDataList.size();
        // Returns the first entry in list order whose scale equals neededScale, or null when none
        // does.
        for(int i=0;i<size;i++)
            {
            RssSystemDPData see = (RssSystemDPData)scaleDataList.get(i);
            if(see._mapScale==neededScale)
                return (RssSystemDPDiversionData)see;
            }
        return null;
        }

    public static RssSystemDPDiversionData getDataForScale(int neededScale)
        {
        if(neededScale<=0)
            return getDefaultData();
        RssSystemDPDiversionData ourScale=null;
        RssSystemDPDiversionData see;
        int size;
        // When the list holds a single entry, that entry is returned whatever its scale.
        if((size=scaleDataList.size())==1)
            {
            see=(RssSystemDPDiversionData)scaleDataList.get(0);
            return see;
            }
        for(int i=0;i<size;i++)
            {
            see=(RssSystemDPDiversionData)scaleDataList.get(i);
            // Keeps the last entry in list order whose scale is at least neededScale, and the
            // default entry is tested too. For example, with scales 5000 then 20000 and a
            // neededScale of 8000, only 20000 qualifies, so it is returned.
            if(see._mapScale>=neededScale)
                ourScale=see;
            }
        //return last element which is default if nothing else could be found
        if(ourScale==null)
            {
            ourScale=(RssSystemDPDiversionData)scaleDataList.get(size-1);
            }
        if(DebugOn)
            System.out.println("getDiversionData:asked for data for scale="+neededScale+" returning scale="+ourScale._mapScale);
        return ourScale;
        }

  //saves the properties for this system drawing parameter

    protected void getProperties(Hashtable props, RssSystemDPData data, String prefix)
        {
        RssSystemDPDiversionData see = (RssSystemDPDiversionData)data;

        // Colours go out as getRGB integers and the font goes out through RMAUtil.getFontString,
        // matching what loadProps decodes.
        _properties.put("RssSystemDPDiversionData" + prefix + ".fillColor",""+see.fillColor.getRGB());
        _properties.put("RssSystemDPDiversionData" + prefix + ".outlineColor",""+see.outlineColor.getRGB());
        _properties.put("RssSystemDPDiversionData" + prefix + ".conColor",""+see.conColor.getRGB());
        _properties.put("RssSystemDPDiversionData" + prefix + ".disConColor",""+see.disConColor.getRGB());
        _properties.put("RssSystemDPDiversionData" + prefix + ".drawName",""+see.drawName);
        _properties.put("RssSystemDPDiversionData" + prefix + ".nameFont",RMAUtil.getFontString(see.nameFont));
		_properties.put("RssSystemDPDiversionData" + prefix + ".diversionWidth",""+see.diversionWidth);

        }
	
	public String getPropPrefix()
		{
		return "RssSystemDPDiversionData";
		}

	//methods for other classes
	protected RssSystemDPData createDPData(int scale)
		{
		RssSystemDPDiversionData see=new RssSystemDPDiversionData(scale);
		see.setDefaults();
		addToList(see, scaleDataList);
		return see;
		}
	  /**
	   * Returns number of scales.
	   */
	  public int getNumberOfScales()
		  {
			return scaleDataList.size();
		  }
	  
	  /**
	   * Returns the live static list, so changes made through it affect every lookup.
	   */
	  public List getScaleList()
	    {
	    return scaleDataList;
	    }	  

		public static List getScaleNames()
			{
			int size=scaleDataList.size();
			List scaleNames=new ArrayList(size);
			// Skips the last (default) entry, then inserts "Default" at the front; for example,
			// scales 1000 and 5000 plus the default give Default, 1000, 5000.
			for(int i=0;i<size-1;i++)
				{
				RssSystemDPDiversionData tgs=(RssSystemDPDiversionData)scaleDataList.get(i);
				scaleNames.add(String.valueOf(tgs._mapScale));
				}
			scaleNames.add(0,"Default");	
			return scaleNames;
			}

			public static int[] getScaleValues()
				{
				int size=scaleDataList.size();
				int[] scaleValues=new int[size];
				// The array has one slot per entry but the loop skips the last one, so that slot
				// keeps the 0 Java initialises it to.
				for(int i=0;i<size-1;i++)
					{
					RssSystemDPData tgs=(RssSystemDPData)scaleDataList.get(i);
					scaleValues[i]=tgs._mapScale;
					}
				return scaleValues;
				}
	
	}
