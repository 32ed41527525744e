/*
 * Directed edge from a parent controller to the child whose target DEController reads to pass
 * releases and ranges.
 */
package hec.rss.model;

class DecisionEngine$DELink
{
  private DecisionEngine$DEController source;
  DecisionEngine$DEController target;
  private int linkType;

  DecisionEngine$DELink(DecisionEngine$DEController source, DecisionEngine$DEController target, int linkType)
  {
    this.source = source;
    this.target = target;
    this.linkType = 0;
  }


}
