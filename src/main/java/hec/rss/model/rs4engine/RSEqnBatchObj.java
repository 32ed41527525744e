/*
 * Base for weighted objective batches that carry a sort index and a mark flag, and orders them by
 * that index.
 */
package hec.rss.model.rs4engine;

import java.util.Comparator;
import java.util.List;

public abstract class RSEqnBatchObj
extends RSEqnBatchWeighted
implements Comparable
{

	/**
	 * Starts at 0 and changes only through setIndex; the constructor's pIndex goes to the
	 * superclass instead.
	 */
	private int index;
	private boolean marked;

	public RSEqnBatchObj(int pIndex, double pWeight) {
		super(pIndex, pWeight);
	}

	public RSEqnBatchObj(int pIndex) {
		this(pIndex, 0);
	}

	public RSEqnBatchObj() {
		this(0);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean pMarked) {
		marked = pMarked;
	}

	/**
	 * The result is the difference of the two indices, so 50 against 10 gives 40 and this batch
	 * sorts after. A null argument gives Integer.MIN_VALUE.
	 */
	public int compareByIndex(RSEqnBatchObj obj) {
		int compare = Integer.MIN_VALUE;
		if (obj != null) {
			compare = getIndex() - obj.getIndex();
		}
		return compare;
	}

	public static Comparator<RSEqnBatchObj> indexComparator() {
		return new Comparator<RSEqnBatchObj>() {
			@Override
			public int compare(RSEqnBatchObj left, RSEqnBatchObj right) {
				int compare;
				if (left == null) {
					if (right == null) {
						compare = 0;
					} else {
						compare = -right.compareByIndex(left);
					}
				} else {
					compare = left.compareByIndex(right);
				}
				return compare;
			}
		};
	}
	
	/**
	 * List.sort is stable, so batches sharing an index, such as the factory's 50, keep their list
	 * order.
	 */
	public static void sortBatches(List<RSEqnBatchObj> batches) {
		batches.sort(indexComparator());
	}

	@Override
	public int compareTo(Object obj) {
		return compareByIndex((RSEqnBatchObj) obj);
	}
}
