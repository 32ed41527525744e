package hec.rss.client.scriptsSearch;

/**
 * This interface is implemented by class's who want to be notified by users clicking the search button.
 */
public interface ScriptsSearchListener {
	/**
	 * This method is called by a SearchScriptDialog.findAction.  the options parameter
	 * contains the text to search for and whether or not the search should be case sensitive.
	 */
	public void search(ScriptSearchOptions options);
}
