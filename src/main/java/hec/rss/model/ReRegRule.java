/*
 * Holds the settings of a release-function rule as plain fields with getters and setters: an
 * upstream reservoir name, upper and lower zone names, an averaging period, a starting weekday and
 * a period kind. No value is checked or used in any computation in this class.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;

import java.io.Serializable;

public class ReRegRule extends ReleaseFuncOpRule
      implements AsciiSerializable,
                 DemandRuleInf,
                 Serializable,
                 Cloneable
{
  String _upstreamReservoir = "Default Reservoir";
  String _upperZoneLimit = "_Flood";
  String _lowerZoneLimit = "_Conservation";
  /**
   * Boxed Double, so setAveragingPeriod accepts null and getReRegAveragingPeriod can then return
   * null.
   */
  Double _averagingPeriod = 3.5;
  /**
   * The weekday is held as free text; nothing here limits it to real day names.
   */
  String _startingWeekday = "MONDAY";
  ReRegPeriod _reRegPeriod = ReRegPeriod.WEEKLY;

  public ReRegRule()
  {

  }

  public ReRegRule(String label)
  {
    super(label);
  }

  @Override
  public WaterAccount getWaterAccount()
  {
    // No account is kept, so callers get null here whatever setWaterAccount was given.
    return null;
  }

  @Override
  public void setWaterAccount(WaterAccount account)
  {

  }

  public String getUpstreamReservoir()
  {
    return _upstreamReservoir;
  }

  public void setUpstreamReservoir(String upstreamReservoir)
  {
    this._upstreamReservoir = upstreamReservoir;
  }

  public String getUpperZoneLimit()
  {
    return _upperZoneLimit;
  }

  public void setUpperZoneLimit(String upperZoneLimit)
  {
    this._upperZoneLimit = upperZoneLimit;
  }

  public String getLowerZoneLimit()
  {
    return _lowerZoneLimit;
  }

  public void setLowerZoneLimit(String _lowerZoneLimit)
  {
    this._lowerZoneLimit = _lowerZoneLimit;
  }

  public Double getReRegAveragingPeriod()
  {
    return _averagingPeriod;
  }

  public void setAveragingPeriod(Double approxTravelTime)
  {
    this._averagingPeriod = approxTravelTime;
  }

  public String getStartingWeekday()
  {
    return _startingWeekday;
  }

  public void setStartingWeekday(String startingWeekday)
  {
    this._startingWeekday = startingWeekday;
  }

  public ReRegPeriod getReRegPeriod()
  {
    return _reRegPeriod;
  }

  public void setReRegPeriod(ReRegPeriod reRegPeriod)
  {
    this._reRegPeriod = reRegPeriod;
  }

  /**
   * WEEKLY is the default held in _reRegPeriod.
   */
  public enum ReRegPeriod {
    AVERAGING,
    WEEKLY;
  }
}
