package hec.rss.model;

import hec.lang.InvalidStateException;

import java.lang.reflect.Field;

/**
 * EightPointChannel represents an asymmetric cross-section with 8 data points and
 * 3 Manning's n values. Representing a natural cross-section using only three
 * Manning's n values is a limitation of the EightPoint approximation method.
 */
public class EightPointChannel extends Channel
{
  /**
   * Station coordinates of the eight points. Unset entries hold NEGATIVE_INFINITY.
   */
  private double _x[];
  private double _y[];
  /**
   * One n per zone: points 0-2, 2-5 and 5-7. computeFlowCrossSection closes each zone at i == 2, 5
   * and 7.
   */
  private double _manningsN[];

  public EightPointChannel()
  {
    super();

    _x = new double[8];
    _y = new double[8];
    _manningsN = new double[3];

    // NEGATIVE_INFINITY marks a point or n value that has not been set. isValid rejects an unset n
    // because it is not positive.
    for (int i=0; i<8; ++i) {
      _x[i] = Double.NEGATIVE_INFINITY;
      _y[i] = Double.NEGATIVE_INFINITY;
    }

    for (int i=0; i<3; ++i) {
      _manningsN[i] = Double.NEGATIVE_INFINITY;
    }
  }

  public ChannelType getChannelType()
  {
    return ChannelType.EIGHT_POINT;
  }

  /**
   * @return a copy of the array of 8 x-coordinates for the eight points.
   */
  public double[] getXCoordinates()
  {
    double[] array = new double[_x.length];
    for (int i = 0; i < _x.length; ++i)
      array[i] = _x[i];
    return array;
  }

  /**
   * @return a copy of the array of 8 y-coordinates for the eight points.
   */
  public double[] getYCoordinates()
  {
    double[] array = new double[_y.length];
    for (int i = 0; i < _y.length; ++i)
      array[i] = _y[i];
    return array;
  }

  /**
   * @return a copy of the array of 3 Manning's n values for the eight point
   *         cross-section.
   */
  public double[] getManningsN()
  {
    double[] array = new double[_manningsN.length];
    for (int i = 0; i < _manningsN.length; ++i)
      array[i] = _manningsN[i];
    return array;
  }

  /**
   * Sets the array of x coordinates for the eight point cross-section. We can handle
   * passing in arrays of size 0 to 8 inclusive.
   * 
   * @param array an array of 8 x-coordinates.
   */
  public void setXCoordinates(double[] array)
  {
    // Values past the eighth are ignored, and missing trailing values are reset to
    // NEGATIVE_INFINITY. A null array throws NullPointerException.
    int limit = Math.min(array.length, 8);
    for (int i = 0; i < limit; ++i) {
      _x[i] = array[i];
    }
    for (int i = limit; i < 8; ++i) {
      _x[i] = Double.NEGATIVE_INFINITY;
    }
  }

  /**
   * Sets the array of y coordinates for the eight point cross-section. We can handle
   * passing in arrays of size 0 to 8 inclusive.
   * 
   * @param array an array of 8 y-coordinates.
   */
  public void setYCoordinates(double[] array)
  {
    // Same truncation and padding as setXCoordinates.
    int limit = Math.min(array.length, 8);
    for (int i = 0; i < limit; ++i) {
      _y[i] = array[i];
    }
    for (int i = limit; i < 8; ++i) {
      _y[i] = Double.NEGATIVE_INFINITY;
    }
  }

  /**
   * Sets the array of Manning's n for the eight point cross-section. We can handle
   * passing in arrays of size 0 to 3 inclusive.
   * 
   * @param array an array of 3 Manning's n values.
   */
  public void setManningsN(double[] array)
  {
    // Only the first 3 values are kept. Missing ones become NEGATIVE_INFINITY and will fail
    // isValid.
    int limit = Math.min(array.length, 3);
    for (int i = 0; i < limit; ++i)
      _manningsN[i] = array[i];
    for (int i = limit; i < 3; ++i)
      _manningsN[i] = Double.NEGATIVE_INFINITY;
  }

  public boolean isValid() throws InvalidStateException
  {
    int errorCount = 0;

    // The channel is not valid if the super class is not valid
    if (!super.isValid())
      ++errorCount;

    // Each point must lie at least as far from the first point as the point before it. Errors here
    // throw rather than count, so errorCount only reflects the superclass check.
    for (int i = 1; i < 8; ++i) {
      if (Math.abs(_x[i] - _x[0]) < Math.abs(_x[i - 1] - _x[0])) {
        System.out.println("ERROR: Distance coordinates for 8-point cross-section are not consistent");
        throw new InvalidStateException(this,
            "Distance coordinates for 8-point cross-section are not consistent");
      }
    }

    // Every zone needs a positive n because computeFlowCrossSection divides by it.
    for (int i = 0; i < 3; ++i) {
      if (_manningsN[i] <= 0) {
        System.out.println("ERROR: Invalid Manning's n for 8-point cross-section");
        throw new InvalidStateException(this, "Invalid Manning's n (" + _manningsN[i] + ") at position " + (i + 1)
            + " for 8-point cross-section");
      }
    }

    if (errorCount == 0)
      return true;
    else
      return false;
  }

  /**
   * Calculates the top width for the given depth
   */
  public double getTopWidth(double depth)
  {
    // Depth is measured above the lowest point, so a zero or negative depth has no wetted width.
    if (depth <= 0.0) {
      return 0.0;
    }
    FlowCrossSection p = new FlowCrossSection();
    computeFlowCrossSection(depth, p);
    // computeFlowCrossSection accumulates the top width in leftStation.
    return p.leftStation;
  }

  /**
   * Calculates the kinematic wave speed (celerity) based on depth of flow for
   * the Eight Point Cross-section.
   */
  public double getCelerity(double depth)
  {
    // Zero depth means zero celerity
    if (depth <= 0.0) {
      return 0.0;
    }

    double yMin = getMinY();

    FlowCrossSection p = new FlowCrossSection();

    double areaForDepth;
    double flowForDepth;

    computeFlowCrossSection(depth, p);

    // rightStation holds total conveyance, the sum of the scaled A R^(2/3) / n terms. Multiplied
    // by sqrt(slope) it gives Manning's discharge. leftBankElevation holds total area.
    flowForDepth = p.rightStation * Math.sqrt(_slope);
    areaForDepth = p.leftBankElevation;

    // Celerity is dQ/dA by a 0.01 difference. For example, Q going from 100 to 100.5 while A goes
    // from 50 to 50.2 gives 2.5.
    double depthPlus = depth + 0.010;
    //let's see if we are right up against a bank
    for (int i=1; i < 8; i++)
    {
      // If a point's elevation falls between the current and the raised water surface, the
      // difference would span a change in section shape, so step 0.01 downward instead.
      if (((depth + yMin) <= _y[i]) && ((depthPlus + yMin) >= _y[i]))
      {
        depthPlus = depth-0.010;
      }
    }

    // Reusing p is fine because computeFlowCrossSection resets every output field.
    computeFlowCrossSection(depthPlus, p);
    double flowForDepthPlus = p.rightStation * Math.sqrt(_slope);
    double deltaFlow = flowForDepthPlus - flowForDepth;
    double areaForDepthPlus = p.leftBankElevation;
    double deltaArea = areaForDepthPlus - areaForDepth;

    return (deltaFlow / deltaArea);
  }
  /**
   * Return the minimum y value in the _y array.
   *
   * This is used by the celerity calculation.
   */
  double getMinY()
  {
    // Lowest bed elevation. Every depth in this class is measured from it.
    double min = _y[0];
    for (int i=1; i<8; ++i)
      min = Math.min(min, _y[i]);
    return min;
  }

  /**
   * Calculates the depth of flow for a given flow rate within the Eight Point 
   * Cross-Section, iterating with a combination of bisection and secant steps
   * for at most 20 iterations.
   * 
   * @param  flow the flow rate
   * @return depth
   */
  public double getDepth(double flow)
  {
    // The starting guess divides flow by 1.5 and by the width between points 2 and 5, floored at
    // 1. For example, flow 300 over a width of 20 gives 10, so the first bracket is 10 to 11.
    double longestDifference = _x[5] - _x[2];
    longestDifference = Math.max(longestDifference, 1.0);
    double kv = 1.5; 

    // Zero flow means zero depth
    if (flow == 0.0) {
      return 0.0;
    }

    double roughness = flow / kv / longestDifference;

    int iteration = 0;

    FlowCrossSection p = new FlowCrossSection();

    double yMin = roughness;

    computeFlowCrossSection(yMin, p);
    // Residuals are target flow minus computed flow. A sign change between the two ends means they
    // bracket the answer.
    double lowResidual = flow - p.rightStation * Math.sqrt(_slope);

    double yMax = roughness * 1.1;

    computeFlowCrossSection(yMax, p);
    double highResidual = flow - p.rightStation * Math.sqrt(_slope);

    double newDepth = 0.0;
    double newResidual;

    while (iteration < 20) 
    {
      ++iteration;

      // Bisect only when the ends bracket the root and one depth is more than twice the other.
      // Otherwise take a secant step through both points.
      if ((lowResidual * highResidual < 0) && ((yMin > yMax*2) || (yMax > yMin*2)))
      {
        newDepth = 0.5 * (yMin + yMax);
      } 
      else
      {
        newDepth = yMax - highResidual*(yMax - yMin) / (highResidual - lowResidual);
      }

      // Stops when the new depth is within 0.001 of either end, or after 20 iterations with the
      // latest estimate.
      if (Math.abs(newDepth - yMin) < 0.001 || Math.abs(newDepth - yMax) < 0.001){
        break;
      }

      computeFlowCrossSection(newDepth, p);
      newResidual = flow - p.rightStation * Math.sqrt(_slope);

      // If the new residual is opposite in sign to the high end and a bracket exists, replace the
      // low end so the bracket is kept. Without a bracket, keep the end with the smaller residual
      // as the low end and make the new point the high end.
      if (highResidual*newResidual < 0.0)
      {
        if(lowResidual*highResidual < 0) 
        {
          yMin = newDepth;
          lowResidual = newResidual;
          continue;
        }
        else
        {
          if (Math.abs(lowResidual) > Math.abs(highResidual))
          {
            yMin = yMax;
            lowResidual = highResidual;
          }

          yMax = newDepth;
          highResidual = newResidual;
          continue;
        }      
      }
      else 
      {
        // If the new residual is on the same side as the high end and a bracket exists, replace
        // the high end. Otherwise shift the ends as above.
        if (lowResidual*highResidual < 0) 
        {
          yMax = newDepth;
          highResidual = newResidual;
          continue;
        }

        if (Math.abs(lowResidual) > Math.abs(highResidual)) 
        {
          yMin = yMax;
          lowResidual = highResidual;
        }

        yMax = newDepth;
        highResidual = newResidual;
        continue;
      }
    }
    // A secant step can go below the bed, so the result is clamped to zero depth.
    if (newDepth < 0.0){
      newDepth = 0.0;
    }
    return newDepth;
  }

  /**
   * Computes the cross sectional area, discharge and left station (top width) for a depth 
   * of flow within the cross-section.
   */

  void computeFlowCrossSection(double depth, FlowCrossSection p)
  {
    /**
     * Compute cross-sectional area that is associated with each of the
     * three Manning's n values within the eight point cross-section.
     */

    double scale = 1.0;
  
    // Unit system 1 uses the 1.486 Manning factor. Any other unit system uses 1.0.
    if (getUnitSystem() == 1){
      scale = 1.486;
    }

    double nHydraulicRadius = 2.0 / 3.0;
    double left_y, left_x;
    double right_y, right_x;
    double width, perimeter;
    double left_depth, right_depth;

    // Water surface elevation. Each segment is wet only where it lies below this.
    double wse = depth + getMinY();

    // Initialize the cross-sectional area and discharge arrays
    double a[]; a = new double[3];
    double q[]; q = new double[3];
    for (int i = 0; i < 3; ++i) {
      a[i] = 0.0;
      q[i] = 0.0;
    }

    // set some initial values
    p.rightBankElevation = depth;
    // Outputs: leftStation is top width, leftBankElevation is total area and rightStation is total
    // conveyance. rightBankElevation keeps the depth.
    p.leftStation = 0.0;
    p.leftBankElevation = 0.0;
    p.rightStation = 0.0;
    perimeter = 0.0;

    left_x = _x[0];
    left_y = _y[0];
    right_x = _x[0];
    right_y = _y[0];

     int j = 0;
    for (int i = 1; i < 8; ++i) 
    {
      // initialize the left and right side coordinates for this increment
      if (wse > _y[i-1])
      {
        // The segment start is under water. If its end is also under water the whole segment is
        // wet; otherwise the right end is where the segment meets the surface.
        left_x = _x[i-1];
        left_y = _y[i-1];
        left_depth = wse - left_y;
        if (wse > _y[i])
        {
          right_x = _x[i];
          right_y = _y[i];
          right_depth = wse - right_y;
        } 
        else 
        {
          right_depth = 0;
          right_y = wse;
          // Linear interpolation to the waterline. For example, x 0 to 10 and y 2 to 6 with wse 4
          // gives x 5. Reaching here requires y[i] >= wse > y[i-1], so the divisor is never zero.
          right_x = _x[i-1] + (_x[i]-_x[i-1])*(right_y - _y[i-1])/(_y[i]-_y[i-1]);          
        }
        width = Math.abs(right_x - left_x);
      } 
      else if (wse > _y[i]) 
      {
        // the i-1 elevation is above water elevation but the i elevation is below water elevation
        // this means that the zone between i-1 and i contains water up to the water elevation
        left_depth = 0;
        // The segment start is above water and its end is below, so the left end is the waterline
        // crossing. Here y[i-1] >= wse > y[i], so the divisor is nonzero.
        left_y = wse;
        left_x = _x[i]-(_x[i]-_x[i-1])*(_y[i]- left_y)/(_y[i]-_y[i-1]);          
        right_x = _x[i];
        right_y = _y[i];
        right_depth = wse - right_y;
        width = Math.abs(right_x - left_x);
      } 
      else
      {
        // A segment entirely at or above the surface adds nothing.
        left_depth = 0;
        right_depth = 0;
        width = 0.0;
      }

    //Compute area using the trapizoidal rule
    //hi:= left_depth
    //hi1:= right_depth
    //w := width
    //A := .5 * ( hi + hi1 ) * w

      if ((left_depth + right_depth) > 0)
      {
        // Trapezoid area of the wet strip. The wetted perimeter gains the sloped length between
        // the wet endpoints.
        a[j] += 0.5 * ( left_depth + right_depth ) * width;
        double dx = left_x - right_x;
        double dy = left_y - right_y;
        double distance = Math.sqrt(dx*dx+dy*dy);
        perimeter += distance;

        p.leftStation += width;
      }

      // Points 2, 5 and 7 close a Manning's n zone. Its discharge uses only that zone's area and
      // perimeter, and j then moves to the next n. A dry zone keeps q at 0, which avoids dividing
      // by a zero perimeter.
      if (i==2 || i==5 || i==7)
      {
        // Compute partial discharge for this Manning's n area
        if (perimeter > 0) 
        {
          q[j] = (scale / _manningsN[j] * a[j] * Math.pow( a[j]/perimeter, nHydraulicRadius));
        }
        // Reset perimeter and increment j so that we use the next Manning's n on the next step
        perimeter = 0.0;
        ++j;
      }
    }

    // Compute the total area and the discharge
    p.rightStation = 0.0;   
    for (int i=0; i<3; ++i)
    {
      p.rightStation += q[i];
      p.leftBankElevation += a[i];
    }   
  }

  /**
   * Returns the value of the specified field. If the field can be returned by this
   * class, return the value, else, method must be invoked on super class.
   */
  public Object getFieldObject(Field field)
  {
    // Reflective read. Fields this class cannot access fall through to the superclass.
    try {
      return field.get(this);
    } catch (IllegalAccessException n) {
      return super.getFieldObject(field);
    }
  }

  /**
   * Sets the specified field for this class. If the field is of type variable
   * eligible to be set for this class, set it. If not, have super class
   * implement the method to see if it can be handled by it.
   * @return true if field was set, else return false
   */  
  public boolean setFieldObject(Field field, Object value)
  {
    // Reflective write. An inaccessible field or a value of the wrong type is passed to the
    // superclass, and its result is returned.
    try {
      // Set the object, but what type is it?
      field.set(this, value); 
      return true;
    } catch (IllegalAccessException n) {
      return super.setFieldObject(field, value);
    } catch (IllegalArgumentException e) {
      return super.setFieldObject(field, value);
    }
  }  
}
