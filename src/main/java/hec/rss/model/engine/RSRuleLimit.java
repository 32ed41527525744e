/*
 * Holds one rule's bounds (max, min, demand) plus a priority, and combines them by interval
 * arithmetic. NaN marks an unset value, while ±Double.MAX_VALUE for max and min and 0 for demand
 * mark "no limit". hasLimit, clip, subtract and mergeFrom ignore those markers, and add keeps a
 * marker rather than summing with it. setUnbounded fills in the markers and clear resets
 * everything to NaN. The combining methods change this instance, while sum and widenedCopy work on
 * a fresh copy, and compareTo orders by priority alone.
 */
package hec.rss.model.engine;

public class RSRuleLimit
  implements Comparable
{
  public static final double CONST_MAXVAL = 1.7976931348623157E+308D;
  public static final double CONST_MINVAL = -1.7976931348623157E+308D;
  /**
   * NaN never equals itself, so undefined values must be tested with isUndefined rather than ==.
   */
  public static final double CONST_UNDEF = (0.0D / 0.0D);
  public static enum RULE_TYPE {MIN, MAX, SPEC, DEMAND, UNDEF};
   
  private double _Min = (0.0D / 0.0D);
  private double _Max = (0.0D / 0.0D);
  private double _Demand = (0.0D / 0.0D);
  /**
   * Package-visible so engine functions can set it directly; the default -1 means no priority,
   * because hasPriority only accepts 0 or more.
   */
  int _Priority = -1;
  
  public RSRuleLimit() {}
  
  /**
   * Parameter order is max before min.
   */
  public RSRuleLimit(double max, double min, double demand, int priority)
  {
    _Max = max;
    _Min = min;
    _Demand = demand;
    _Priority = priority;
  }
  
  public RSRuleLimit(RSRuleLimit src)
  {
    _Max = src._Max;
    _Min = src._Min;
    _Demand = src._Demand;
    _Priority = src._Priority;
  }
  
  public static boolean isMaxValue(double value)
  {
    if (value == Double.MAX_VALUE) {
      return true;
    }
    return false;
  }
  
  public static boolean isMinValue(double value)
  {
    if (value == -1.7976931348623157E+308D) {
      return true;
    }
    return false;
  }
  
  public static boolean isUndefined(double v)
  {
    return Double.isNaN(v);
  }
    
  /**
   * True when the limits disagree: exactly one is null, a value is NaN on one side only, a gap is
   * strictly above tolerance, or the priorities differ. Two nulls, or NaN on both sides, count as
   * equal. Example: max 10 against 10.4 with tolerance 0.5 is not different.
   */
  public static boolean isDifferent(RSRuleLimit lim1, RSRuleLimit lim2, double tolerance) {
    
    boolean rval = false;
    
    if (lim1 == null && lim2 == null) {
      return false;
    }
    
    if (lim1 == null || lim2 == null) {
        return true;
    }
    
    if (isUndefined(lim1._Max) && isUndefined(lim2._Max)) {
    
    } else if (isUndefined(lim1._Max) || isUndefined(lim2._Max)) {
                
      rval = true;
    } else if (Math.abs(lim1._Max - lim2._Max) > tolerance) {
      
      rval = true;
    }
    
    if (isUndefined(lim1._Min) && isUndefined(lim2._Min)) {
    
    } else if (isUndefined(lim1._Min) || isUndefined(lim2._Min)) {
                
      rval = true;
    } else if (Math.abs(lim1._Min - lim2._Min) > tolerance) {
      
      rval = true;
    }
    
    if (isUndefined(lim1._Demand) && isUndefined(lim2._Demand)) {
    
    } else if (isUndefined(lim1._Demand) || isUndefined(lim2._Demand)) {
                
      rval = true;
    } else if (Math.abs(lim1._Demand - lim2._Demand) > tolerance) {
      
      rval = true;
    }
    
    if (lim1._Priority != lim2._Priority) {
      
      rval = true;
    }
    
    return rval;
  }
  
  @Override
  public String toString() {
    
    // Prints max, min and demand in that order, NaN fields included.
    return String.format("%g:%g:%g", _Max, _Min, _Demand);
  }
  
  /**
   * Loosens this limit so it does not conflict with other: max is raised to at least other's min
   * and demand, and min and demand are lowered to at most other's max. Each change happens only
   * when both values are real limits. Example: max 50 against other's min 80 becomes 80.
   */
  public void clip(RSRuleLimit other)
  {
    if (hasLimit(RULE_TYPE.MAX))
    {
      if (other.hasLimit(RULE_TYPE.MIN)) {
        _Max = Math.max(_Max, other._Min);
      }
      if (other.hasLimit(RULE_TYPE.DEMAND)) {
        _Max = Math.max(_Max, other._Demand);
      }
    }
    if (hasLimit(RULE_TYPE.MIN)) {
      if (other.hasLimit(RULE_TYPE.MAX)) {
        _Min = Math.min(_Min, other._Max);
      }
    }
    if (hasLimit(RULE_TYPE.DEMAND)) {
      if (other.hasLimit(RULE_TYPE.MAX)) {
        _Demand = Math.min(_Demand, other._Max);
      }
    }
  }
  
  public void copyFrom(RSRuleLimit other)
  {
    _Max = other._Max;
    _Min = other._Min;
    _Demand = other._Demand;
    _Priority = other._Priority;
  }
  
  public void setUnbounded()
  {
    _Max = Double.MAX_VALUE;
    _Min = -1.7976931348623157E+308D;
    _Demand = 0.0D;
  }
  
  public void clear() {
    _Max = (0.0D / 0.0D);
    _Min = (0.0D / 0.0D);
    _Demand = (0.0D / 0.0D);
  }
  
  // True when any of max, min or demand is undefined.
  public boolean isDefined() {
    
    if(!isUndefined(_Max) && !isUndefined(_Min) && !isUndefined(_Demand)) {
      return false;
    }
    return true;
  }
  
  /**
   * True whenever isDefined is true; otherwise true only for the exact triple written by
   * setUnbounded.
   */
  public boolean isSpecified() {
        
    if (isDefined()) { return true; }
    if (_Max != Double.MAX_VALUE) { return false; }
    if (_Min != -1.7976931348623157E+308D) { return false; }
    if (_Demand != 0.0D) { return false; }
    return true;
  }
  
  /**
   * True only when all three fields are set and they do not form that unbounded triple.
   */
  public boolean isUnspecified() {
    
    boolean rval;
    if (isDefined()) { rval = false; } else if (isSpecified()) { rval = false; } else { rval = true; }
    return rval;
  }
  
  /**
   * SPEC needs both a real min and a real max; UNDEF returns false.
   */
  public boolean hasLimit(RULE_TYPE type) {
    
    boolean rval = false;
    switch (type) {
        case MIN: 
            if(!isUndefined(_Min) && !isMinValue(_Min)) { rval = true; } break;
        case SPEC:
            if(!isUndefined(_Min) && !isMinValue(_Min) && !isUndefined(_Max) && !isMaxValue(_Max)) { rval = true; } break;
        case MAX:
            if(!isUndefined(_Max) && !isMaxValue(_Max)) { rval = true; } break;
        case DEMAND:
            if(!isUndefined(_Demand) && (_Demand != 0)) { rval = true; } break;
        default:
    }
    return rval;
  }
  
  /**
   * A NaN on this side takes lim's value, a marker on either side keeps the marker, and otherwise
   * the values sum; a NaN in lim leaves the field alone. Demand has no marker test. Example: min
   * 10 plus 5 gives 15, but min -MAX plus 5 stays -MAX.
   */
  public void add(RSRuleLimit lim)
  {
    if (!isUndefined(lim._Min)) {
      if (isUndefined(_Min))
      {
        _Min = lim._Min;
      } else if ((isMinValue(lim._Min)) || (isMinValue(_Min))) {
        _Min = -1.7976931348623157E+308D;
      } else {
        _Min += lim._Min;
      }
    }
    if (!isUndefined(lim._Max)) {
      if (isUndefined(_Max))
      {
        _Max = lim._Max;
      } else if ((isMaxValue(lim._Max)) || (isMaxValue(_Max))) {
        _Max = Double.MAX_VALUE;
      } else {
        _Max += lim._Max;
      }
    }
    if (!isUndefined(lim._Demand)) {
      if (isUndefined(_Demand)) {
        _Demand = lim._Demand;
      } else {
        _Demand += lim._Demand;
      }
    }
  }
      
  /**
   * Copies lim1 before adding, so neither argument nor this instance changes.
   */
  public RSRuleLimit sum(RSRuleLimit lim1, RSRuleLimit lim2)
  {
    RSRuleLimit rval = new RSRuleLimit(lim1);
    rval.add(lim2);
    return rval;
  }
  
  public void widen(RSRuleLimit lim) {
    
    // Captured before either field is updated, so the max step below compares against the original
    // min.
    double undefMax = Double.MAX_VALUE;
    double undefMin = -1.7976931348623157E+308D;
    if (!isUndefined(_Min)) {
      undefMin = _Min;
    }
    if (!isUndefined(_Max)) {
      undefMax = _Max;
    }
    if (!isUndefined(lim._Min))
    {
      // Raises min toward lim's min but never above this limit's max. Example: min 10, max 100 and
      // lim min 150 give min 100.
      double min = Math.min(undefMax, lim._Min);
      if (isUndefined(_Min)) {
        _Min = min;
      } else {
        _Min = Math.max(_Min, min);
      }
    }
    if (!isUndefined(lim._Max))
    {
      // Lowers max toward lim's max but never below this limit's original min.
      double max = Math.max(undefMin, lim._Max);
      if (isUndefined(_Max)) {
        _Max = max;
      } else {
        _Max = Math.min(_Max, max);
      }
    }
    if (!isUndefined(lim._Demand)) {
      // If this demand is NaN the sum stays NaN, since Math.min returns NaN when given NaN.
      _Demand = Math.min(undefMax, _Demand + lim._Demand);
    }
  }
  
  /**
   * Interval subtraction: min drops by lim's max and max drops by lim's min, skipping NaN and
   * marker values on either side so a marker is never shifted. Demand subtracts directly.
   */
  public void subtract(RSRuleLimit lim) {

    if ((!isUndefined(_Min)) && (!isUndefined(lim._Max)) && (!isMinValue(_Min)) && (!isMaxValue(lim._Max))) {
      _Min -= lim._Max;
    }
    if ((!isUndefined(_Max)) && (!isUndefined(lim._Min)) && (!isMaxValue(_Max)) && (!isMinValue(lim._Min))) {
      _Max -= lim._Min;
    }
    if ((!isUndefined(_Demand)) && (!isUndefined(lim._Demand))) {
      _Demand -= lim._Demand;
    }
  }
  
  public RSRuleLimit widenedCopy(RSRuleLimit rule1, RSRuleLimit rule2) {
    
    RSRuleLimit rval = new RSRuleLimit(rule1);
    rval.widen(rule2);
    return rval;
  }
  
  public double getMin() {
    return _Min;
  }
  
  public void setMin(double src) {
    _Min = src;
  }
  
  public double getMax() {
    return _Max;
  }
  
  public void setMax(double src) {
    _Max = src;
  }
  
  public double getDemand() {
    return _Demand;
  }
  
  public void setDemand(double src) {
    _Demand = src;
  }
  
   /**
    * SPEC reads back min, matching setValue, which writes the same value to both min and max.
    */
   public double getValue(RULE_TYPE type) {
    double rval = Double.NaN;
    
    switch(type) {
      case MIN: rval = getMin(); break;
      case MAX: rval = getMax(); break;
      case DEMAND: rval = getDemand(); break;
      case SPEC: rval = getMin(); break;
      default:
    }
    return rval;
  }
    
  public void setValue(RULE_TYPE type, double value) {
    
    switch(type) {
      case MIN: setMin(value); break;
      case MAX: setMax(value); break;
      case DEMAND: setDemand(value); break;
      case SPEC: setMin(value); setMax(value); break;
      default:
    }
  }
  
  /**
   * Copies only real limits, so NaN or marker values in src leave this instance's values in place;
   * priority is always taken from src.
   */
  public void mergeFrom(RSRuleLimit src) {
    
    if (!isUndefined(src.getMax()) && !isMaxValue(src.getMax())) setMax(src.getMax());
    if (!isUndefined(src.getMin()) && !isMinValue(src.getMin())) setMin(src.getMin());
    if (!isUndefined(src.getDemand()) && (src.getDemand() != 0.0)) setDemand(src.getDemand());
    _Priority = src.getPriority();
  }
  
  public int getPriority() {
    return _Priority;
  }
  
  public void setPriority(int priority) {
    _Priority = priority;
  }
  
  public boolean hasPriority() {
    if (_Priority >= 0) { return true; }
    return false;
  }
  
  /**
   * Compares priority only; any object that is not an RSRuleLimit compares as greater (1).
   */
  @Override
  public int compareTo(Object obj) {

    int rval = 1;
    if (obj instanceof RSRuleLimit) {
        
      RSRuleLimit other = (RSRuleLimit) obj;
      if (_Priority == other.getPriority()) {
          rval = 0;
      } else if (_Priority > other.getPriority()) {
          rval = 1;
      } else { rval = -1; }
    }
    return rval;
  }
  
  /**
   * Bounds scale by the magnitude and demand by the signed factor; a negative factor then negates
   * and swaps min and max. Example: min 2, max 5 and scale -3 give min -15, max -6.
   */
  public void scale(double scale) {
    
    double multiplier = Math.abs(scale);
    if (!isUndefined(_Max)) {
        _Max *= multiplier;
    }
        
    if (!isUndefined(_Min)) {
        _Min *= multiplier;
    }
    
    if (!isUndefined(_Demand)) {
        _Demand *= scale;
    }
    
    if (scale < 0.0) {
        double temp = -_Min;
        _Min = -_Max;
        _Max = temp;
    }
  }
}
