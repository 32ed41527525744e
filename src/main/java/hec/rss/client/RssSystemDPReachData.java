/*
 * Keeps reach drawing settings (width, fill and outline color, name and arrow flags, name font) as
 * one object per map scale in the static reachDataList, which all instances share. The static
 * block builds an instance through the no-argument constructor, so its load() call runs when the
 * class is first used. loadProps reads one object's values from the inherited props store under
 * "RssSystemDPReachData" + suffix keys and passes new objects to addToList. The exact-scale,
 * at-least-scale and latest lookups read the list in order and treat its last entry as the
 * fallback. createDPData adds a scale with defaults, and createDefaultData builds a fresh object
 * through load().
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

public class RssSystemDPReachData extends RssSystemDPData implements Serializable, Cloneable
{

   /**
    * Shared by all instances and read by the reach editing panel through getLatest. Order matters,
    * since getLatest, the lookup fallbacks and getScaleNames all treat the last entry specially.
    */
   protected static List reachDataList = new ArrayList(); 
      
   // instance properties
   public int reachWidth;
   public Color fillColor;
   public Color outlineColor;
   public boolean drawReachName;
   public Font nameFont;
   public boolean drawReachArrow;
   
   static {
      // the no-argument constructor loads the stored drawing properties
      new RssSystemDPReachData();
   }
    
   protected RssSystemDPReachData() {
       load();
   }
    
   /**
    * Leaves the drawing fields unset (null colors and font, width 0, flags false) until
    * setDefaults or loadProps fills them.
    */
   protected RssSystemDPReachData(int mapScale)
    {
        this._mapScale = mapScale;
    }
    
   public Object clone() throws CloneNotSupportedException
   {
      return super.clone();
   }

   /**
    * Fills rsdp rather than this; keys are prefix + suffix + field, so each scale's suffix keeps
    * its values apart.
    */
   protected void loadProps(RssSystemDPData rsdp, String suffix)
   {
      RssSystemDPReachData rds = (RssSystemDPReachData) rsdp;
      String prefix = "RssSystemDPReachData";
      String tmp;
      
      rds.reachWidth = RMAIO.parseInt(props.getProp(prefix + suffix + ".reachWidth", "10"));
      // Both color fallbacks use one value, matching setDefaults, which also gives fill and
      // outline the same color.
      rds.fillColor = Color.decode(props.getProp(prefix + suffix + ".fillColor", "-16776961"));
      rds.outlineColor = Color.decode(props.getProp(prefix + suffix + ".outlineColor", "-16776961"));
      // Any text other than "true", ignoring case, reads as false; the arrow flag below is read
      // the same way.
      rds.drawReachName  = Boolean.valueOf(props.getProp(prefix + suffix + ".drawReachName", "true")).booleanValue();
      tmp = props.getProp(prefix + suffix + ".nameFont", "SansSerif-0-10");
      if (tmp != null) {
         rds.nameFont = Font.decode(tmp);
      } else {
         // Same plain 10-point SansSerif that setDefaults uses.
         rds.nameFont = new java.awt.Font("SansSerif", Font.PLAIN, 10);
      }
      rds.drawReachArrow  = Boolean.valueOf(props.getProp(prefix + suffix + ".drawReachArrow", "true")).booleanValue();
     
      // Only objects not yet in the list are passed to addToList, so reloading one does not add it
      // twice.
      if (!reachDataList.contains(rsdp)) {
         addToList(rds, reachDataList);
      }
   }
   
   /**
    * Matches the loadProps fallbacks: width 10, blue fill and outline, name and arrow drawn.
    */
   public void setDefaults()
   {
      this.reachWidth = 10;
      this.fillColor = Color.blue;
      this.outlineColor = Color.blue;
      this.drawReachName = true;
      this.drawReachArrow = true;
      this.nameFont = new java.awt.Font("SansSerif", Font.PLAIN, 10);
   }
   
   /**
    * Copies every drawing field except the scale from rds; null or this leaves the object
    * unchanged, and the colors and font are shared references.
    */
   public void setDefaults(RssSystemDPReachData rds)
   {
      if (rds == null || rds == this) { return; }
      this.reachWidth = rds.reachWidth;
      this.fillColor = rds.fillColor;
      this.outlineColor = rds.outlineColor;
      this.drawReachName = rds.drawReachName;
      this.drawReachArrow = rds.drawReachArrow;
      this.nameFont = rds.nameFont;
   }
   
   /**
    * Returns the last list entry and throws when the list is empty.
    */
   public static RssSystemDPReachData getLatest()
   {
      int size = reachDataList.size();
      return (RssSystemDPReachData) reachDataList.get(size-1);
   }
   
   /**
    * A non-positive scale returns getLatest; otherwise this returns the first entry with exactly
    * that scale, or null, which callers must check. DebugOn only adds console tracing.
    */
   public static RssSystemDPReachData getReachDataForScale(int scale) {
      int size = reachDataList.size();
      if (DebugOn) {
         System.out.println("getReachDataForScale:looking for props for " + scale + " have " + size + " objects");
      }
      if (scale <= 0) {return getLatest();}
      RssSystemDPData rds;
      for (int i=0; i<size; ++i) {
         rds = (RssSystemDPData)reachDataList.get(i);
         if (DebugOn) {
            System.out.println("getReachDataForScale:checking " + rds._mapScale);
         }
         if (rds._mapScale == scale) {
            return (RssSystemDPReachData)rds;
         }
      }
      if (DebugOn) {
         System.out.println("getReachDataForScale:no data found at scale " + scale);
      }
      return null;
   }   
   
   /**
    * Among entries with a scale at or above the request, this keeps the last one in list order
    * rather than the nearest. Example: scales [5000, 20000, 50000] with request 10000 return
    * 50000; request 60000 matches none and returns the last entry, as does a single-entry list.
    */
   public static RssSystemDPReachData findReachDataAtLeastScale(int scale)
   {
      if (scale <= 0) {return getLatest();}
      int size;
      RssSystemDPReachData latest = null;
      RssSystemDPReachData rds = null;
      if ((size = reachDataList.size())==1) {
         return (RssSystemDPReachData)reachDataList.get(0);
      }
      for (int i=0; i<size; ++i) {
         rds = (RssSystemDPReachData)reachDataList.get(i);
         if (DebugOn) {
            System.out.println("getReachData:checking " + rds._mapScale);
         }
         if (rds._mapScale >= scale) {
            latest = rds;
         }
      }
      if ( latest == null ) {latest = (RssSystemDPReachData)reachDataList.get(size-1);}
      if (DebugOn) {
         System.out.println("getReachData:asked for data for scale=" + scale + " returning scale=" + latest._mapScale);
      }
      return latest;
   }

   /**
    * Get the properties associated with the given drawing properties object
    *
    * @param ht Hashtable to add the keys/values to
    * @param rsdp The drawing properties object to get properties from
    * @param name Name to add to the property that will keep this data object unique
    */
   protected void getProperties(Hashtable ht, RssSystemDPData rsdp, String name) {
      RssSystemDPReachData rds = (RssSystemDPReachData) rsdp;
      String prefix = "RssSystemDPReachData";
      _properties.put(prefix + name + ".reachWidth", "" + rds.reachWidth);
      _properties.put(prefix + name + ".fillColor", "" + rds.fillColor.getRGB());
      _properties.put(prefix + name + ".outlineColor", "" + rds.outlineColor.getRGB());
      _properties.put(prefix + name + ".drawReachName", "" + rds.drawReachName);
      _properties.put(prefix + name + ".nameFont", RMAUtil.getFontString(rds.nameFont));
      _properties.put(prefix + name + ".drawReachArrow", "" + rds.drawReachArrow);
   }
   
   /**
    * Get this data object's prefix string
    * 
    * @return This object's prefix string
    */
   public String getPropPrefix() {
      return "RssSystemDPReachData";
   }
    
   /**
    * Builds a scale entry with setDefaults values and passes it to the inherited addToList with
    * this class's list.
    */
   protected RssSystemDPData createDPData(int scale) {
      RssSystemDPReachData rsh = new RssSystemDPReachData(scale);
      rsh.setDefaults();
      addToList(rsh, reachDataList);
      return rsh;
   }
   
   public int getNumberOfScales() {
      return reachDataList.size();
   }
   
   /**
    * Returns the live shared list, not a copy.
    */
   public List getScaleList() {
      return reachDataList;
   }
   
   /**
    * Drops the last entry and inserts "Default" at index 0, so name k, for k of 1 or more, is
    * entry k-1: scales [5000, 20000, S] give ["Default", "5000", "20000"].
    */
   public static java.util.List getScaleNames()
    {
      // create string representations of the scales
      int size = reachDataList.size();
      java.util.List strings = new ArrayList(size);
      for (int i=0; i<size-1; ++i)
      {
          strings.add(String.valueOf(((RssSystemDPReachData)reachDataList.get(i))._mapScale));
      }
      strings.add(0, "Default");
      return strings;
    }

   /**
    * Index i holds entry i's scale, and the last slot stays 0: scales [5000, 20000, S] give [5000,
    * 20000, 0].
    */
   public static int[] getScaleValues()
    {
      int size = reachDataList.size();
      int[] scaleArray = new int[size];
      for (int i=0; i<size - 1; ++i)
      {
          scaleArray[i] = ((RssSystemDPData)reachDataList.get(i))._mapScale;
      }
      return scaleArray;
    }
   
   /**
    * Uses the no-argument constructor, so the new object runs load() as the static block does,
    * unlike createDPData, which starts from setDefaults.
    */
   public static RssSystemDPReachData createDefaultData() {
      return new RssSystemDPReachData();
   }
}
