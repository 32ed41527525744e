/*
 * The three kinds of state variable script that a search can cover and report.
 */
package hec.rss.client.scriptsSearch;

public enum StateVariableScriptType {
	Init,
	Main,
	Cleanup
}
