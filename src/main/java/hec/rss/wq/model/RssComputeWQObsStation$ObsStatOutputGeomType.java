/*
 * Output geometry kinds for observed stations, each with a fixed integer id from 1 to 4.
 */
package hec.rss.wq.model;

  public enum RssComputeWQObsStation$ObsStatOutputGeomType {
    REACH(1), JUNCTION(2), BOUNDARY(3), RES_OUTLET(4);
    private final int id;
    RssComputeWQObsStation$ObsStatOutputGeomType(int id) { this.id = id; }
    public final int id() { return this.id; }
  }
