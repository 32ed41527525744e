/*
 * Records one search hit: the state variable whose script matched, which of its scripts matched,
 * the text of the matching line, and that line's number. The results dialog copies these into
 * table columns and later uses the number to move to that line.
 */
package hec.rss.client.scriptsSearch;

import hec.rss.model.StateVariable;

public class StateVariableScriptSearchResult {
	private StateVariable stateVariable;
	private StateVariableScriptType scriptType;
	private String matchedLine;
	private int lineNumber;
	public StateVariableScriptSearchResult(StateVariable stateVariable, StateVariableScriptType scriptType, String matchedLine, int lineNumber)
	{
		this.stateVariable = stateVariable;
		this.scriptType = scriptType;
		this.matchedLine = matchedLine;
		this.lineNumber = lineNumber;
	}
	public StateVariable getStateVariable() {
		return stateVariable;
	}
	public StateVariableScriptType getScriptType() {
		return scriptType;
	}
	public String getMatchedLine() {
		return matchedLine;
	}
	public int getLineNumber() {
		return lineNumber;
	}
	@Override
	public String toString() {
		return "matched:StateVariable:"+stateVariable+" Type:"+scriptType+" Line No:"+lineNumber+" Matched Line:"+matchedLine;
	}
}
