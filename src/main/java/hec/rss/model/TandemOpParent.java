package hec.rss.model;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Parent rule that maps each child reservoir index to its downstream
 * tandem reservoir index.
 */
public class TandemOpParent extends OpRule {

  /**
   * Maps a child's operations element index to its reservoir index.
   */
  Hashtable _resTable = new Hashtable();
  private transient ArrayList activeRules;

  public TandemOpParent() {
    super();
  }

    public void setReservoirRuleActive(TandemSysOpRule child) {
    ArrayList temp = activeRules;
    // activeRules is never assigned, so this always fails
    throw new NullPointerException();
  }

  public void copyChildInto(TandemSysOpRule child) {
    Integer resIndex, parentResIndex;

    resIndex = ((OpRule)child).getOperationsElement().getIndex();
    parentResIndex = child.getReservoirIndex();
    // A later child with the same element index replaces the earlier entry.
    _resTable.put(resIndex,parentResIndex);
  }

  public int getDownstreamResId(int resId) {
    Integer key;
    key = (Integer)_resTable.get(resId);
    // -1 when no child was copied for this index.
    if(key!= null) return key.intValue();
    else return -1;
  }

  public TandemOpParent(String name,
		      int index) {
    setName(name);
    this.setIndex(index);
  }
}
