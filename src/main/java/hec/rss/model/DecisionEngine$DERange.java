/*
 * Lower and upper release bound starting at [0, Double.MAX_VALUE], with the index of each bounding
 * rule.
 */
package hec.rss.model;

class DecisionEngine$DERange
{
  double lower = 0.;
  double upper = Double.MAX_VALUE;
  int lowerIndex;
  int upperIndex;

}
