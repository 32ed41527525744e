/*
 * Orders entries numerically by parsing each getValue string as a double; a non-numeric value
 * throws NumberFormatException and a null one NullPointerException.
 */
package hec.rss.plugins.montecarlo.client.rating;

import java.util.Comparator;

public class ColumnGroupEntryComparator implements Comparator<ColumnGroupEntry>
{
	public int compare(ColumnGroupEntry cg1, ColumnGroupEntry cg2)
	{
		Double head1 = Double.valueOf(cg1.getValue());
		Double head2 = Double.valueOf(cg2.getValue());
		return head1.compareTo(head2);

	}
}
