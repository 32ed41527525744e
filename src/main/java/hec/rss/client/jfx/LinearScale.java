package hec.rss.client.jfx;

import rma.lang.RmaMath;

/**
 * Linear scale for computing world to device coordinates
 */
public class LinearScale implements Scale {
  private final double worldMin;
  private final double localMax; 
  private final double worldMax; 
  private final double localMin;
  
  /**
   * Create a linear scale defined by extents in both coordinate systems
   * 
   * @param worldMin
   * @param worldMax
   * @param localMin
   * @param localMax
   */
  public LinearScale(double worldMin,
                     double worldMax,
                     double localMin, 
                     double localMax) {
    this.worldMin = worldMin;
    this.worldMax = worldMax;
    this.localMin = localMin;
    this.localMax = localMax;
  }
  
  /** {@inheritDoc} */
  @Override
  public double w2l(double worldValue) {
    // Maps worldMin to localMin and worldMax to localMax. Example: world 0..100 and local 0..500
    // map 20 to 100.
    return RmaMath.linearInterpolate(worldMin,
                                     localMin,
                                     worldMax,
                                     localMax,
                                     worldValue);
  }

  /** {@inheritDoc} */
  @Override
  public double l2w(double localValue) {
    // Same interpolation with the roles swapped, so with the ranges above local 100 maps back to
    // 20.
    return RmaMath.linearInterpolate(localMin,
                                     worldMin,
                                     localMax,
                                     worldMax, 
                                     localValue);
  }
}
