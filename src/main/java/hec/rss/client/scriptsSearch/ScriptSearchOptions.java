/*
 * Holds a search text and a case-sensitivity flag, both set once in the constructor and only read
 * afterwards.
 */
package hec.rss.client.scriptsSearch;

public class ScriptSearchOptions {
	private String searchText;
	private boolean matchCase;

	public ScriptSearchOptions(String searchText, boolean matchCase)
	{
		this.searchText = searchText;
		this.matchCase = matchCase;
	}
	public String getSearchText() {
		return searchText;
	}
	public boolean getMatchCase() {
		return matchCase;
	}

}
