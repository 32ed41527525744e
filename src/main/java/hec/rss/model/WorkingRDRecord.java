package hec.rss.model;

import java.io.Serializable;

/**
 A record consisting of storage and outflow
 */

public class WorkingRDRecord implements Serializable, Cloneable   {
  /**
   * Both fields start at negative infinity until set. The clone is shallow, which copies
   * everything because the fields are primitive.
   */
  public double stor;
  public double outflow;

  public WorkingRDRecord() {
    stor = Double.NEGATIVE_INFINITY;
    outflow = Double.NEGATIVE_INFINITY;
  }

  public WorkingRDRecord(double st, double ot) {
    stor = st;    outflow = ot;
  }

  public synchronized Object clone() {
    try {
      WorkingRDRecord other;
      other = (WorkingRDRecord)super.clone();
      return other;
    }
    catch (CloneNotSupportedException e) {// this should never happen; since class supports Cloneable
    }
    return null;
  }

}
