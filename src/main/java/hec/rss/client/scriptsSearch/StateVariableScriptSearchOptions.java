/*
 * Adds three flags to the base search options that say which state variable scripts (init, main,
 * cleanup) the search should cover; all values are fixed at construction.
 */
package hec.rss.client.scriptsSearch;

public class StateVariableScriptSearchOptions extends ScriptSearchOptions{
	private boolean searchInit;
	private boolean searchMain;
	private boolean searchCleanup;

	public StateVariableScriptSearchOptions(String searchText, boolean matchCase, boolean initScripts, boolean mainScripts, boolean cleanupScripts)
	{
		super(searchText,matchCase);
		this.searchInit = initScripts;
		this.searchMain = mainScripts;
		this.searchCleanup = cleanupScripts;
	}
	public boolean getSearchInit() {
		return searchInit;
	}
	public boolean getSearchMain() {
		return searchMain;
	}
	public boolean getSearchCleanup() {
		return searchCleanup;
	}
}
