package hec.rss.wq.ui;

import rma.swing.RmaJDecimalField;
import rma.util.RMAIO;

/**
 * Extension of {@link RmaJDecimalField} that re-formats the text it is given
 * through {@link String#valueOf(double)}.
 */
public class TruncatedZerosDecimalField extends RmaJDecimalField {
		
	public TruncatedZerosDecimalField() {
		super();
	}
	
	/**
	 * Parses the given text and sets it in its {@link String#valueOf(double)}
	 * form; a parse result of negative infinity leaves the field empty.
	 * 
	 * @param s Text to display.
	 */
	@Override
	public void setText(String s){
		double d = RMAIO.parseDouble(s);
		// A negative-infinity parse result is shown as an empty field rather than as text.
		if(d == Double.NEGATIVE_INFINITY){
			s = "";
		} else {
			// A parsed 1.50 shows as "1.5", and a parsed 2 shows as "2.0".
			s = String.valueOf(d);
		}
		super.setText(s);
	}
}
