/*
 * Holds the reservoir, storage zone and tolerance that a reverse yield analysis targets, and saves
 * them in a ReservoirDataBegin/End block after the base class's data. The reservoir and zone are
 * kept both as objects and as an index or name, so they can be resolved later from the
 * alternative's system. resolveReservoir tries the index before the name, and getZone2 looks up
 * the zone in the reservoir's selected operation set. Subclasses add their own keys through
 * readExtraField and writeExtraData, and write trailing data through writeSpecificData.
 */
package hec.rss.model;

import hec.data.ParamDouble;
import hec.data.Parameter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import rma.util.RMAIO;

public abstract class ReverseReservoirYieldAnalysisBase
  extends ReverseYieldAnalysisBase
{

  RssAlt alt;
  ReservoirElement reservoir;
  int reservoirIndex;
  String reservoirName;
  StorageZone zone;
  int zoneIndex;
  boolean zoneResolved;
  /**
   * getTolerance2 returns this field. It is separate from the inherited tolerance that readFields
   * sets and writeFile writes.
   */
  double tolerance;
  
  ReverseReservoirYieldAnalysisBase(RssAlt alt)
  {
    this.alt = alt;
  }
  
  public ReservoirElement getReservoir()
  {
    if (this.reservoir == null) {
      resolveReservoir();
    }
    return this.reservoir;
  }
  
  public void setReservoir(ReservoirElement reservoir)
  {
    this.reservoir = reservoir;
  }
  
  public void resolveReservoir()
  {
    if (this.alt != null)
    {
      RssSystem sys = this.alt.getSystem();
      if (sys != null)
      {
        // The index lookup comes first, and the name is used only when the index finds nothing.
        ReservoirElement reservoir = sys.findReservoir(this.reservoirIndex);
        if (reservoir == null) {
          reservoir = sys.findReservoir(this.reservoirName);
        }
        this.reservoir = reservoir;
      }
    }
  }
  
  public void setZone(StorageZone zone)
  {
    this.zone = zone;
  }
  
  public StorageZone getZone2()
  {
    // The zone is resolved only once a reservoir object is set. The zone is then taken by
    // zoneIndex from the operation set the alternative selects for that reservoir, and it is
    // cached.
    if ((this.zone == null) && (this.reservoir != null))
    {
      ReservoirElement reservoir = getReservoir();
      if (reservoir != null)
      {
        int opSetIndex = this.alt.getResOpSetSelection(reservoir.getIndex());
        OpSet opset = this.reservoir.getReservoirOp().getOperationSet(opSetIndex);
        if (opset != null) {
          this.zone = opset.getZone(this.zoneIndex);
        }
      }
    }
    return this.zone;
  }
  
  public void setZoneResolved(boolean zoneResolved)
  {
    this.zoneResolved = zoneResolved;
  }
  
  public boolean getZoneResolved()
  {
    return this.zoneResolved;
  }
  
  public double getTolerance2()
  {
    return this.tolerance;
  }
  
  abstract void writeSpecificData(BufferedWriter bw)
    throws IOException;
  
  public boolean writeFile(BufferedWriter bw, RssAlt alt)
    throws IOException
  {
    if (bw == null) {
      return false;
    }
    super.writeFile(bw, alt);
    bw.write("ReservoirDataBegin");
    bw.newLine();
    
    ReservoirElement res = getReservoir();
    if (res != null)
    {
      // This writes the form index:name, which readFields splits at the colon.
      bw.write("Reservoir=" + res.getIndex() + ":" + res.getDisplayName());
      bw.newLine();
    }
    StorageZone zone = getZone2();
    if (zone != null)
    {
      bw.write("Zone=" + zone.getIndex() + ":" + zone.getDisplayName());
      bw.newLine();
    }
    // The tolerance line appears only when a tolerance has been set.
    if (super.tolerance != null)
    {
      bw.write("Tolerance=" + super.tolerance.getValue());
      bw.newLine();
    }
    writeExtraData(bw);
    

    bw.write("ReservoirDataEnd");
    bw.newLine();
    // The satisfy map and the subclass data come after the end marker, so readFields stops before
    // them.
    writeSatisfyMap(bw);
    
    writeSpecificData(bw);
    return true;
  }
  
  final void readFields(BufferedReader br)
    throws IOException
  {
    int unitSystem = this.alt.getUnitSystem();
    for (String line = null; (line = br.readLine()) != null;)
    {
      if ("ReservoirDataEnd".equalsIgnoreCase(line)) {
        return;
      }
      String key = RMAIO.getType(line, "=");
      String value = RMAIO.getParam(line, "=");
      if ("Reservoir".equalsIgnoreCase(key))
      {
        String index = RMAIO.getType(value, ":");
        
        String name = RMAIO.getParam(value, ":");
        

        this.reservoirName = name;
        this.reservoirIndex = RMAIO.parseInt(index);
        RssSystem sys = this.alt.getSystem();
        if (sys != null)
        {
          ReservoirElement res = sys.findReservoir(this.reservoirIndex);
          if (res == null) {
            res = sys.findReservoir(name);
          }
          this.reservoir = res;
        }
      }
      else if ("Zone".equalsIgnoreCase(key))
      {
        String index = RMAIO.getType(value, ":");
        
        // Only the zone index is kept. The zone object is looked up later by getZone2.
        this.zoneIndex = RMAIO.parseInt(index);
      }
      else if ("Tolerance".equalsIgnoreCase(key))
      {
        double tol = RMAIO.parseDouble(value);
        // The tolerance is tagged as an elevation in the alternative's unit system.
        super.tolerance = new ParamDouble(tol, 
          Parameter.PARAMID_ELEV, unitSystem);
      }
      else
      {
        // Unknown keys go to readExtraField, which ignores them here unless a subclass overrides
        // it.
        readExtraField(key, value, unitSystem);
      }
    }
  }
  
  void readExtraField(String key, String value, int unitSystem)
  {
    return;
  }
  
  void writeExtraData(BufferedWriter bw)
    throws IOException
  {
    return;
  }
}
