/*
 * Predicate that accepts an Element whose getIndex equals the index fixed at construction.
 */
package hec.rss.model;

import java.util.function.Predicate;

public class ElementIndexFilter implements Predicate
{
  private final int _index;
   
  public ElementIndexFilter(int index)
  {
    _index = index;
  }
  
  public boolean matchesIndex(Element e)
  {
    if (e.getIndex() == _index)
      return true;
    else
      return false;
  }

  public boolean test(Object element)
  {
    // The cast is unchecked, so a non-Element argument throws ClassCastException.
    return matchesIndex( (Element) element);
  }
}
