/*
 * Two max-limit kinds whose labels serve as the saved text and as the dialog's card names.
 */
package hec.rss.client;

public enum ReverseWaterAccountMaxAdjustmentTypes {
	PERCENT_OF_CON("% of Con."), CONSTANT("Constant");
	private String _name;
	private ReverseWaterAccountMaxAdjustmentTypes(String name){_name = name;}
	@Override
	public final String toString() {return _name;}
	
 	/**
 	 * Only the percent label matches, ignoring case; any other text, even null, gives CONSTANT.
 	 */
 	public static ReverseWaterAccountMaxAdjustmentTypes fromLabel(String v) {
		if (PERCENT_OF_CON.toString().equalsIgnoreCase(v)) {
			return PERCENT_OF_CON;
		} else {
			return CONSTANT;
		}
	}
}
