/*
 * Adds no behaviour to ConditionalOperator beyond a no-argument constructor.
 */
package hec.rss.model;

import hec.model.ConditionalOperator;

public class RssConditionalOperator extends ConditionalOperator
{
  public RssConditionalOperator() {}
}
