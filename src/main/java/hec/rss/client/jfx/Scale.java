package hec.rss.client.jfx;

/**
 * Maps world coordinates to the local (device) coordinates of a plot and back.
 */
public interface Scale
{
  double w2l(double worldValue);

  double l2w(double localValue);
}
