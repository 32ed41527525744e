/*
 * Holds the limits for reverse water account adjustments (a max type with a percent and a constant
 * value) plus the adjacent-zone adjustment choice, and saves them as a text block. write emits a
 * begin marker, four key=value lines and an end marker. read does not look for the begin marker
 * and takes lines until the end marker. The constructor, setters and defaults() are
 * package-private, so code outside the package gets instances from read or copy.
 */
package hec.rss.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import hec.rss.client.AdjustmentOptions.ZoneAdjustments;
import rma.util.RMAIO;

public class ReverseWaterAccountAdjustmentOptions implements Cloneable{
	/**
	 * read never checks for this marker; it stops only at AdjustmentOptionsEnd.
	 */
	public static final String ADJUSTMENT_OPTIONS_BEGIN = "AdjustmentOptionsBegin";
	private ReverseWaterAccountMaxAdjustmentTypes maxType;
	private double maxPercent;
	private double maxConstant;
	private ZoneAdjustments zoneAdjustments;//What type of adjustment to adjacent zones?
	ReverseWaterAccountAdjustmentOptions() {}
	final void setMaxType(ReverseWaterAccountMaxAdjustmentTypes type) {this.maxType = type;}
	public ReverseWaterAccountMaxAdjustmentTypes getMaxType() {return maxType;}
	final void setMaxPercent(double maxPercent) {this.maxPercent = maxPercent;}
	public double getMaxPercent() {return maxPercent;}
	final void setMaxConstant(double maxConstant) {this.maxConstant = maxConstant;}
	public double getMaxConstant() {return maxConstant;}
	final void setZoneAdjustments(ZoneAdjustments adjs) {this.zoneAdjustments = adjs;}
	final ZoneAdjustments getZoneAdjustments() {return this.zoneAdjustments;}
	
	/**
	 * maxType is written as its label, such as "% of Con.", which fromLabel reads back; a null
	 * maxType is written as "null" and reads back as CONSTANT.
	 */
	public void write(BufferedWriter out) throws IOException
	{
		out.write(ADJUSTMENT_OPTIONS_BEGIN); out.newLine();
		out.write("MaxLimitType="+maxType); out.newLine();
		out.write("MaxConstantValue="+maxConstant); out.newLine();
		out.write("MaxPercentValue="+maxPercent); out.newLine();
		out.write("ZoneAdjustmentType="+zoneAdjustments); out.newLine();
		out.write("AdjustmentOptionsEnd");
		out.newLine();
	}
	
	/**
	 * Keys match case-insensitively, and lines with any other key are skipped. A key missing from
	 * the block leaves its field null or 0, not the values from defaults(). Reaching the end of
	 * the stream without the end marker still returns whatever was parsed.
	 */
	public static ReverseWaterAccountAdjustmentOptions read(BufferedReader in) throws IOException
	{
		ReverseWaterAccountAdjustmentOptions rslt = new ReverseWaterAccountAdjustmentOptions();
		String s;
		while ((s = in.readLine()) != null) 
		{
			if (s.equalsIgnoreCase("AdjustmentOptionsEnd")) {
				return rslt;
			}
			String type = RMAIO.getType(s, "=");
			String param = RMAIO.getParam(s, "=");
			if (type.equalsIgnoreCase("MaxLimitType")) {
				ReverseWaterAccountMaxAdjustmentTypes t = 
						ReverseWaterAccountMaxAdjustmentTypes.fromLabel(param);
				rslt.setMaxType(t);
			} else if (type.equalsIgnoreCase("MaxPercentValue")) {
				// 0 is passed as the fallback value for the percent and the constant.
				double d = RMAIO.parseDouble(param, 0);
				rslt.setMaxPercent(d);
			} else if (type.equalsIgnoreCase("MaxConstantValue")) {
				double d = RMAIO.parseDouble(param, 0);
				rslt.setMaxConstant(d);
			} else if (type.equalsIgnoreCase("ZoneAdjustmentType")) {
				ZoneAdjustments a = ZoneAdjustments.parseZoneAdjustments(param);
				rslt.setZoneAdjustments(a);
			}
		}
		return rslt;
	}
	static ReverseWaterAccountAdjustmentOptions defaults() {
		ReverseWaterAccountAdjustmentOptions rslt = new ReverseWaterAccountAdjustmentOptions();
		rslt.maxType = ReverseWaterAccountMaxAdjustmentTypes.CONSTANT;
		rslt.maxConstant = 0;
		rslt.maxPercent = 0;
		rslt.zoneAdjustments = ZoneAdjustments.COLLAPSE_ZONES;
		return rslt;
	}
	
	
	/**
	 * Shallow field-by-field copy from Object.clone; clone() delegates here, so both return the
	 * same copy.
	 */
	public ReverseWaterAccountAdjustmentOptions copy() {
		try {
			return (ReverseWaterAccountAdjustmentOptions) super.clone();
		} 
		catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
