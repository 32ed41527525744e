/*
 * Holds one W2 input data row as its date text and a value, written back as that date followed by
 * the value in %-8.4f form.
 */
package hec.rss.plugins.w2.server;

import rma.text.PrintfFormat;

class JulTimeData
{
	private static PrintfFormat formater = new PrintfFormat("%-8.4f");
	private String julianDate;
	double value;
	
	public JulTimeData( String jdt, double value )
	{
		julianDate = jdt;
		this.value = value;
	}
	
	@Override
	public String toString()
	{
		String str = String.valueOf(value);
		return julianDate + formater.sprintf(value);
	}
	
}
