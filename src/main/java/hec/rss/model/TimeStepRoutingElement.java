/*
 * Describes a network element that keeps one routing Function per time-step Duration and, when
 * initialized, installs the one matching the run's time step as its active function. putFunction
 * attaches functions to this element or detaches them. Proxy updates, active-proxy collection,
 * activation and cloning each run over every stored function as well as over the Element
 * behaviour.
 */
package hec.rss.model;

import hec.model.RunTimeWindow;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class TimeStepRoutingElement extends Element implements ITimeStepRoutingElement
{
  /**
   * Keyed by time step; the 0-minute (ALL) and -1-minute (Undefined) durations serve as fallbacks
   * in setRoutingFunction.
   */
  private Map<Duration, Function> _timeStepRoutingFunctionMap = new HashMap<Duration, Function>();

  public TimeStepRoutingElement()
  {
    super();
  }

  public TimeStepRoutingElement(RssSystem system,int id)
  {
    super(system,id);
  }

  /**
   * The given element is ignored; the map starts empty, and the implicit no-argument super
   * constructor runs.
   */
  public TimeStepRoutingElement(Element bob)
  {
  }

  public synchronized Object clone()
  {
    // Each function is cloned into a new map so the copy and the original do not share Function
    // objects.
    TimeStepRoutingElement obj = (TimeStepRoutingElement) super.clone();
    Set<Map.Entry<Duration, Function>> entrySet = _timeStepRoutingFunctionMap.entrySet();
    obj._timeStepRoutingFunctionMap = new HashMap<Duration, Function>();
    for (Map.Entry<Duration, Function> entry : entrySet)
    {
      obj._timeStepRoutingFunctionMap.put(entry.getKey(), (Function) entry.getValue().clone());
    }
    return obj;
  }

  @Override
  public boolean initialize(RunTimeWindow window)
  {
    // Element initialization runs only after a routing function has been chosen; without one,
    // false is returned.
    if (!setRoutingFunction(window))
      return false;
    else
      return super.initialize(window);
  }

  public boolean setRoutingFunction(RunTimeWindow runWindow)
  {
    Function functionToUse = null;
    int minutes = runWindow.getTimeStepMinutes();
    // Example: a 60-minute run looks up PT1H; if that is absent it tries ALL (0 minutes), then
    // Undefined (-1 minutes).
    functionToUse = _timeStepRoutingFunctionMap.get(Duration.ofMinutes(minutes));
    if (functionToUse == null)
      functionToUse = _timeStepRoutingFunctionMap.get(TimeStepUtil.TIME_STEP_ALL.getDuration());
    if (functionToUse == null)
      functionToUse = _timeStepRoutingFunctionMap.get(TimeStepUtil.TIME_STEP_UNDEFINED.getDuration());
    if (functionToUse == null)
    {
      super._system
          .printErrorMessage("Reach.initialize: " + getName() + " does not have a routing function defined. See log for details.");
      return false;
    }
    super.setFunction(functionToUse);
    return true;
  }

  @Override
  public void putFunction(Duration time, Function f)
  {
    // A null function removes the entry for that duration and clears the removed function's
    // element link.
    if (f != null)
    {
      _timeStepRoutingFunctionMap.put(time, f);
      f.setElement(this);
    }
    else
    {
      Function removedFunc = _timeStepRoutingFunctionMap.remove(time);
      if (removedFunc != null)
      {
        removedFunc.setElement(null);
      }
    }
  }

  @Override
  public Duration[] getDefinedTimeStepDurations()
  {
    Set<Duration> durationSet = _timeStepRoutingFunctionMap.keySet();
    // HashMap keys, so the order of the returned durations is not defined.
    return durationSet.toArray(new Duration[durationSet.size()]);
  }

  @Override
  public Function getFunction(Duration duration, Function defaultValue)
  {
    Function result = _timeStepRoutingFunctionMap.get(duration);
    return (result != null ? result : defaultValue);
  }

  public void updateTSProxyList()
  {
    super.updateTSProxyList();
    // Every stored function is updated, not only the active one; each must be an
    // RssTSLocationObject or the cast fails.
    Collection<Function> functions = _timeStepRoutingFunctionMap.values();
    for (Function f : functions)
    {
      ((RssTSLocationObject) f).updateTSProxyList();
    }
  }

  public Vector getActiveTSProxies(Vector tsProxies, int mode)
  {
    tsProxies = super.getActiveTSProxies(tsProxies, mode);
    Collection<Function> functions = _timeStepRoutingFunctionMap.values();
    for (Function f : functions)
    {
      tsProxies = f.getActiveTSProxies(tsProxies, mode);
    }
    return tsProxies;
  }

  public void setActive(boolean isactive, boolean forceuncompute)
  {
    // Computed nodes of every stored function are switched, not only those of the active function.
    Collection<Function> functions = _timeStepRoutingFunctionMap.values();
    for (Function f : functions)
    {
      Vector vector;
      // A function without a computed-node list is skipped; the remaining functions and
      // super.setActive are still reached.
      if ((vector = f.getComputedNodes()) == null)
        continue;
      int size = vector.size();
      for (int i = 0; i < size; i++)
      {
        RssNode node = (RssNode) vector.elementAt(i);
        node.setActive(isactive);
      }
    }
    super.setActive(isactive, forceuncompute);
  }

  public Object getFieldObject(Field field)
  {
    try
    {
      return field.get(this);
    }
    catch (IllegalAccessException ex)
    {
      // Fields this class cannot access are handed to Element's handling.
      return super.getFieldObject(field);
    }
  }

  public boolean setFieldObject(Field field, Object value)
  {
    try
    {
      field.set(this, value);
      return true;
    }
    catch (IllegalAccessException ex)
    {
      // Access or type failures fall back to Element's setter, whose result is returned.
      return super.setFieldObject(field, value);
    }
    catch (IllegalArgumentException ex)
    {
      return super.setFieldObject(field, value);
    }
  }
}
