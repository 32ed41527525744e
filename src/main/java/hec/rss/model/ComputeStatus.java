/*
 * Gives the possible outcomes of a model computation, each paired with the label shown in the user
 * interface.
 */
package hec.rss.model;

/**
 * Status of a model computation.
 */
public enum ComputeStatus {
	SUCCESSFUL("Successful"),
	SKIPPED("Skipped"),
	FAILED("Failed"),
	CANCELED("Canceled"),
	NOT_COMPUTED("Not Computed"),

	CHANGED("Modified"),

	UNKNOWN("Unknown");

	private final String _uiName;

	private ComputeStatus(String uiName){
		_uiName = uiName;
	}

	public final String getUIName(){
		return _uiName;
	}
}
