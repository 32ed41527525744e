/*
 * Enumerates short-wave radiation units, and toString gives each one's label, so MJ_PER_M2_PER_DAY
 * prints as MJ/m2/day.
 */
package hec.wqenginecore.metstation;

public enum ShortWaveRadiationUnits {
  WATTS_PER_M2("W/m2"),
  CAL_PER_CM2_PER_DAY("Cal/cm2/day"),
  MJ_PER_M2_PER_DAY("MJ/m2/day"),
  LANGLEY_PER_MIN("langley/min");

  private final String _unit;

  ShortWaveRadiationUnits(String unit) {
    _unit = unit;
  }

  @Override
  public String toString() {
    return _unit;
  }
}
