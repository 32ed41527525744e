/*
 * Holds an ordered pair of Element references whose equality and hash code both rest on object
 * identity, so two containers match only when they hold the very same two objects in the same
 * order.
 */
package hec.rss.model;

public class ElementAssignmentContainer
{
  public Element first;
  public Element second;

  public ElementAssignmentContainer()
  {}

  public ElementAssignmentContainer(Element first, Element second)
  {
    this.first = first;
    this.second = second;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof ElementAssignmentContainer)) return false;

    return matches((ElementAssignmentContainer)o);

  }

  public int hashCode()
  {
    // Identity hashes agree with the reference tests in matches, so containers that are equal
    // always get equal hash codes.
    return 31 * System.identityHashCode(first) + System.identityHashCode(second);
  }

  public boolean matches(ElementAssignmentContainer other)
  {
    if (other == null) return false;

    if (this == other) return true;

    if (  this.first != other.first ||  this.second != other.second)
    {
      return false;
    } else {
      return true;
    }

  }
}
