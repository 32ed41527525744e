/*
 * Pairs an integer option value with a display label: toString returns the label, so a list or
 * combo box shows it. Equality and hashing both use the value and the label.
 */
package hec.rss.wq.client.wqParameters;

public class ParamOptSelection {

  private int optionValue;
  private String label;

  public ParamOptSelection(int optionValue, String label) {
    this.optionValue = optionValue;
    this.label = label;
  }

  public int getOptionValue() {
    return optionValue;
  }

  public String getLabel() {
    return label;
  }

  @Override
  public String toString() {
    return label;
  }

  @Override
  public int hashCode() {
    // Two selections with the same value but different labels are unequal and hash differently, so
    // equals and hashCode stay consistent. A null label hashes as 0.
    final int prime = 31;
    int result = 1;
    result = prime * result + optionValue;
    result = prime * result + ((label == null) ? 0 : label.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ParamOptSelection other = (ParamOptSelection) obj;
    if (optionValue != other.optionValue)
      return false;
    if (label == null) {
      if (other.label != null)
        return false;
    } else if (!label.equals(other.label))
      return false;
    return true;
  }

}
