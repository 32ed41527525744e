/*
 * Lists the routing time steps a user can choose, each with a display label and a Duration. Two
 * entries, Undefined at -1 minutes and ALL at 0 minutes, are markers rather than real steps.
 * Filter implementations pick subsets of the values in declaration order, and findByDuration maps
 * a Duration back to its entry.
 */
package hec.rss.model;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum
TimeStepUtil
{
  /**
   * The negative and zero durations cannot collide with any real step, so they are safe as map
   * keys for fallback functions.
   */
  TIME_STEP_UNDEFINED ("Undefined", Duration.ofMinutes(-1)),
  TIME_STEP_ALL ("ALL", Duration.ofMinutes(0)),
  TIME_STEP_5_MIN ("5 Minutes", Duration.ofMinutes(5)),
  TIME_STEP_10_MIN ("10 Minutes", Duration.ofMinutes(10)),
  TIME_STEP_15_MIN ("15 Minutes", Duration.ofMinutes(15)),
  TIME_STEP_30_MIN ("30 Minutes", Duration.ofMinutes(30)),
  TIME_STEP_1_HR ("1 Hour", Duration.ofHours(1)),
  TIME_STEP_2_HR ("2 Hours", Duration.ofHours(2)),
  TIME_STEP_3_HR ("3 Hours", Duration.ofHours(3)),
  TIME_STEP_4_HR ("4 Hours", Duration.ofHours(4)),
  TIME_STEP_6_HR ("6 Hours", Duration.ofHours(6)),
  TIME_STEP_12_HR ("12 Hours", Duration.ofHours(12)),
  TIME_STEP_1_DAY ("1 Day", Duration.ofDays(1));

  private String _label;
  private Duration _duration;

  private TimeStepUtil(String label, Duration duration)
  {
    _label = label;
    _duration = duration;
  }

  public final Duration getDuration()
  {
    return _duration;
  }

  @Override
  public final String toString()
  {
    return _label;
  }

  /**
   * Drops only Undefined; ALL is still included.
   */
  public static TimeStepUtil[] getDefinedValues()
  {
    return TimeStepUtil.filterValues(new OnlyDefinedValuesFilter());
  }

  public static TimeStepUtil findByDuration(Duration duration)
  {
    // Returns the first match in declaration order, or null when none matches; all durations are
    // distinct, so at most one matches, e.g. Duration.ofMinutes(60) gives TIME_STEP_1_HR.
    List<TimeStepUtil> list = Arrays.stream(TimeStepUtil.values()).filter((val) -> val.getDuration().equals(duration)).collect(Collectors.toList());
    return !list.isEmpty() ? list.get(0) : null;
  }

  public static TimeStepUtil[] filterValues(Filter filter)
  {
    TimeStepUtil[] unfilteredValues = TimeStepUtil.values();
    List<TimeStepUtil> filteredValues = new ArrayList<TimeStepUtil>();

    for (TimeStepUtil value : unfilteredValues)
    {
      if (filter.accept(value))
      {
        filteredValues.add(value);
      }
    }

    // The accepted values keep their declaration order.
    return filteredValues.toArray(new TimeStepUtil[filteredValues.size()]);
  }

  public interface Filter
  {
    public boolean accept(TimeStepUtil value);
  }

  public static class AcceptAllFilter implements Filter
  {

    @Override
    public boolean accept(TimeStepUtil value)
    {
      return true;
    }

  }

  public static class OnlyDefinedValuesFilter implements Filter
  {
    @Override
    public boolean accept(TimeStepUtil value)
    {
      if (value != TimeStepUtil.TIME_STEP_UNDEFINED)
      {
        return true;
      }

      return false;
    }

  }
}
