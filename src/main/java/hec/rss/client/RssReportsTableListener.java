package hec.rss.client;

/**
 * Told when a row of an element list report is double clicked.
 */
public interface RssReportsTableListener
{
	/**
	 * @param type the report's element type: 0 reservoir, 1 reach, 2 junction, 3 diversion
	 * @param name the name of the element of the row
	 */
	void reportDoubleClicked(int type, String name);
}
