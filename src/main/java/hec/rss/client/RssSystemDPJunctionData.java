/*
 * Keeps junction drawing settings (fill and outline color, name flag, name font, width) as one
 * object per map scale, all held in the static junctionDataList that every instance and lookup
 * shares. The static block builds one instance through the no-argument constructor, so its load()
 * call runs when the class is first used. loadProps reads one object's values from the inherited
 * props store under "RssSystemDPJunctionData" + suffix keys, and getProperties writes them into a
 * Hashtable under the same key shape. Callers pick an entry with getLatest, the exact-scale lookup
 * or the at-least-scale lookup, and createDPData appends further scales with default values.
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

public class RssSystemDPJunctionData extends RssSystemDPData implements Serializable, Cloneable {

   /**
    * Shared by every instance. Entries are added by loadProps, only when absent, and by
    * createDPData. Order matters: getLatest, the lookup fallbacks and getScaleNames all treat the
    * last entry specially.
    */
   protected static List junctionDataList = new ArrayList(); 

   // instance properties
   public Color fillColor;
   public Color outlineColor;
   public boolean drawName;
   public Font nameFont;
   public int junctionWidth;
   
   static {
      // the no-argument constructor loads the stored drawing properties
      new RssSystemDPJunctionData();
   }
    
   /**
    * Runs the inherited load() on creation; the static block relies on this to read the stored
    * settings when the class is first used.
    */
   protected RssSystemDPJunctionData() {
      load();
   }

   /**
    * Sets only the scale and leaves every drawing field unset (null colors and font, width 0),
    * which is why createDPData calls setDefaults right after.
    */
   protected RssSystemDPJunctionData(int mapScale) {
      this._mapScale = mapScale;
   }
   
   public Object clone() throws CloneNotSupportedException{
      return super.clone();
   }
    
   /**
    * Fills rsdp, not this, so one instance can load values for another; the suffix keeps each
    * scale's keys apart, e.g. suffix "A" reads "RssSystemDPJunctionDataA.fillColor".
    */
   protected void loadProps(RssSystemDPData rsdp, String suffix) {
      RssSystemDPJunctionData rds = (RssSystemDPJunctionData) rsdp;
      String prefix = "RssSystemDPJunctionData";
      String tmp;
      
      // The fallback strings are in the same signed integer form that getProperties writes with
      // getRGB, so Color.decode reads stored and default values the same way.
      rds.fillColor = Color.decode(props.getProp(prefix + suffix + ".fillColor", "-65536"));
      rds.outlineColor = Color.decode(props.getProp(prefix + suffix + ".outlineColor", "-16776961"));
      // Any stored text other than "true", ignoring case, reads as false.
      rds.drawName = Boolean.valueOf(props.getProp(prefix + suffix + ".drawName", "true")).booleanValue();
      tmp = props.getProp(prefix + suffix + ".nameFont", "SansSerif-0-10");
      // Falls back to plain 10-point SansSerif, the same font setDefaults uses.
      if (tmp != null) {
         rds.nameFont = Font.decode(tmp);
      } else {
         rds.nameFont = new java.awt.Font("SansSerif", Font.PLAIN, 10);
      }
      // The default width of 12 matches setDefaults.
      rds.junctionWidth = RMAIO.parseInt(props.getProp(prefix + suffix + ".junctionWidth", "12"));
      
      // Loading an object that is already in the list leaves the list unchanged, so reloading does
      // not add a duplicate entry.
      if (!junctionDataList.contains(rsdp)) {
         junctionDataList.add(rds);
      }
   }
   
   /**
    * Same values as the loadProps fallbacks: width 12, red fill, blue outline, names drawn, plain
    * 10-point SansSerif.
    */
   public void setDefaults() {
      this.junctionWidth = 12;
      this.fillColor = Color.red;
      this.outlineColor = Color.blue;
      this.drawName = true;
      this.nameFont = new java.awt.Font("SansSerif", Font.PLAIN, 10);
   }
   
   /**
    * Copies another object's drawing fields but not its scale; null or this is ignored. The Color
    * and Font objects are shared, not copied.
    */
   public void setDefaults(RssSystemDPJunctionData rds) {
      if (rds == null || rds == this) { return; }
      this.junctionWidth = rds.junctionWidth;
      this.fillColor = rds.fillColor;
      this.outlineColor = rds.outlineColor;
      this.drawName = rds.drawName;
      this.nameFont = rds.nameFont;
   }
   
   /**
    * Returns the last list entry; the list must not be empty, since size-1 would be -1 and get
    * throws.
    */
   public static RssSystemDPJunctionData getLatest() {
      int size = junctionDataList.size();
      return (RssSystemDPJunctionData) junctionDataList.get(size-1);
   }
   
   /**
    * A non-positive scale means the last entry; otherwise this returns the first entry whose scale
    * equals the request, or null when none does, so callers must handle null.
    */
   public static RssSystemDPJunctionData getJunctionDataForScale(int scale) {
      if (scale <= 0) {
         return RssSystemDPJunctionData.getLatest();
      }
      int size = junctionDataList.size();
      RssSystemDPData rds;
      for (int i=0; i<size; ++i) {
         rds = (RssSystemDPData)junctionDataList.get(i);
         if (rds._mapScale == scale) {
            return (RssSystemDPJunctionData)rds;
         }
      }
      return null;
   }   

   /**
    * Among entries whose scale is at least the request, the one latest in list order wins, not the
    * closest. Example: scales [5000, 20000, 50000] and request 10000 skip 5000, match 20000, then
    * 50000, and return 50000. If none qualifies, or the list has one entry, the last entry is
    * returned.
    */
   public static RssSystemDPJunctionData findJunctionDataAtLeastScale(int scale) {
      if (scale <= 0) {
         return RssSystemDPJunctionData.getLatest();
      }
      int size;
      RssSystemDPJunctionData latest = null;
      RssSystemDPJunctionData rds = null;
      if ((size = junctionDataList.size()) == 1) {
         return (RssSystemDPJunctionData) junctionDataList.get(0);
      }
      for (int i=0; i<size; ++i) {
         rds = (RssSystemDPJunctionData) junctionDataList.get(i);
         if (rds._mapScale >= scale) {
            latest = rds;
         }
      }
      if ( latest == null ) {
         latest = (RssSystemDPJunctionData) junctionDataList.get(size-1);
      }
      if (DebugOn) {
         System.out.println("getJunctionData:asked for data for scale=" + scale + " returning scale=" + latest._mapScale);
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
      // Keys are prefix + name + field, the shape loadProps reads with its suffix, so colors, the
      // flag and the width read back to the same values; the font goes through
      // RMAUtil.getFontString.
      RssSystemDPJunctionData rds = (RssSystemDPJunctionData) rsdp;
      String prefix = "RssSystemDPJunctionData";
      ht.put(prefix + name + ".fillColor", "" + rds.fillColor.getRGB());
      ht.put(prefix + name + ".outlineColor", "" + rds.outlineColor.getRGB());
      ht.put(prefix + name + ".drawName", "" + rds.drawName);
      ht.put(prefix + name + ".nameFont", RMAUtil.getFontString(rds.nameFont));
      ht.put(prefix + name + ".junctionWidth", "" + rds.junctionWidth);
   }
    
   /**
    * Get this data object's prefix string
    * 
    * @return This object's prefix string
    */
   public String getPropPrefix() {
      return "RssSystemDPJunctionData";
   }
   
   /**
    * Makes a new scale entry with setDefaults values and hands it to the inherited addToList
    * together with this class's list.
    */
   public RssSystemDPData createDPData(int scale) {
      RssSystemDPJunctionData rsh = new RssSystemDPJunctionData(scale);
      rsh.setDefaults();
      addToList(rsh, junctionDataList);
      return rsh;
   }
   
   public int getNumberOfScales() {
      return junctionDataList.size();
   }
   
   /**
    * Returns the shared list itself, so changes made through it affect every lookup.
    */
   public List getScaleList() {
      return junctionDataList;
   }
   
   /**
    * Skips the last entry and puts "Default" in front, so index 0 stands for the last entry and
    * index k for entry k-1. Example: scales [5000, 20000, S] give ["Default", "5000", "20000"]; an
    * empty list gives ["Default"].
    */
   public static java.util.List getScaleNames() {
      // create string representations of the scales
      int size = junctionDataList.size();
      java.util.List strings = new ArrayList(size);
      for (int i=0; i<size-1; ++i) {
         strings.add(String.valueOf(((RssSystemDPJunctionData)junctionDataList.get(i))._mapScale));
      }
      strings.add(0, "Default");
      return strings;
   }
   
   /**
    * Fills slots in list order and leaves the last slot 0, so unlike getScaleNames, index i here
    * is entry i: scales [5000, 20000, S] give [5000, 20000, 0].
    */
   public static int[] getScaleValues() {
      int size = junctionDataList.size();
      int[] scaleArray = new int[size];
      for (int i=0; i<size - 1; ++i) {
         scaleArray[i] = ((RssSystemDPData)junctionDataList.get(i))._mapScale;
      }
      return scaleArray;
   }
   
}
