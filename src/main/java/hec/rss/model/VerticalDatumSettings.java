/*
 * Holds a vertical datum description (datum type, NGVD-29 to NAVD-88 shift, local datum name and
 * its shift to NAVD-88, units) and renders it as vertical-datum-info XML. The getFieldObject and
 * setFieldObject pair read and write the fields reflectively for file serialization.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;

import java.lang.reflect.Field;
import java.text.MessageFormat;

public class VerticalDatumSettings implements AsciiSerializable
{
	/**
	 * Default local datum name used until a name is set.
	 */
	public static final String UNDEF = "Undef";
	VerticalDatumType mType;
	double mNGVDShiftToNAVD88;
	String mOtherName;
	double mOtherShiftToNAVD88;
	String mUnits;

	/**
	 * Defaults: unspecified type, zero shifts, the UNDEF local name and empty units.
	 */
	public VerticalDatumSettings()
	{
		mType = VerticalDatumType.UNSPECIFIED;
		mNGVDShiftToNAVD88 = 0;
		mOtherName = UNDEF;
		mOtherShiftToNAVD88 = 0.0;
		mUnits = "";
	}

	public VerticalDatumSettings(VerticalDatumSettings copy)
	{
		this.mType = copy.mType;
		this.mNGVDShiftToNAVD88 = copy.mNGVDShiftToNAVD88;
		this.mOtherName = copy.mOtherName;
		this.mOtherShiftToNAVD88 = copy.mOtherShiftToNAVD88;
		this.mUnits = copy.mUnits;
	}

	public void setUnits(String units)
	{
		mUnits = units;
	}

	public VerticalDatumType getType(){
		return mType;
	}
	public void setType(VerticalDatumType vertType){
		mType = vertType;
	}
	public double getNGVDShiftToNAVD88(){
		return mNGVDShiftToNAVD88;
	}
	public void setNGVDShiftToNAVD88(double shift){
		mNGVDShiftToNAVD88 = shift;
	}

	public String getLocalName(){
		return mOtherName;
	}

	public void setLocalName(String name){
		mOtherName = name;
	}

	public double getLocalShiftToNAVD88(){
		return mOtherShiftToNAVD88;
	}
	public void setLocalShiftToNAVD88(double shift){
		mOtherShiftToNAVD88 = shift;
	}
	public String toVerticalDatumXml()
	{
		// Arguments are passed as strings, so numbers appear exactly as Double.toString writes
		// them; slot 0 is the native datum, 1 the optional local name element, 2 and 3 the NAVD-88
		// and NGVD-29 offset elements, 4 the unit attribute.
		MessageFormat ltypeFormat = new MessageFormat(
				"<vertical-datum-info unit=\"{4}\">\n<native-datum>{0}</native-datum>\n{1}{2}{3}</vertical-datum-info>");
		MessageFormat namedDatumFormat = new MessageFormat(
				"<local-datum-name>{0}</local-datum-name>\n");
		MessageFormat naVd88Format = new MessageFormat(
				"   <offset estimate=\"true\">\n     <to-datum>NAVD-88</to-datum>\n     <value>{0}</value>\n   </offset>\n");
		MessageFormat ngVd29Format = new MessageFormat(
				"   <offset estimate=\"true\">\n     <to-datum>NGVD-29</to-datum>\n     <value>{0}</value>\n   </offset>\n");

		String result = "";
		VerticalDatumType venum = getType();
		// A null type yields an empty string.
		if (venum != null)
		{
			switch (venum)
			{
				case UNSPECIFIED:
				{
					// Unspecified is written as a LOCAL datum named after the enum constant, with
					// both offsets set to -Float.MAX_VALUE.
					String diff = namedDatumFormat.format(new String[]{VerticalDatumType.UNSPECIFIED.toString()});
					String naVal = naVd88Format
							.format(new String[]{Double.toString(-Float.MAX_VALUE)});
					String ngVal = ngVd29Format
							.format(new String[]{Double.toString(-Float.MAX_VALUE)});

					result = ltypeFormat
							.format(new String[]{"LOCAL", diff, naVal, ngVal, mUnits});
					break;
				}
				case OTHER:
				case LOCAL:
				{
					String diff = namedDatumFormat.format(new String[]{getLocalName()});
					String naVal = naVd88Format.format(new String[]{Double.toString(getLocalShiftToNAVD88())});
					// The NGVD-29 offset is the local shift minus the NGVD shift; with a local
					// shift of 1.5 and an NGVD shift of 0.3 this writes 1.5 to NAVD-88 and 1.2 to
					// NGVD-29.
					String ngVal = ngVd29Format.format(new String[]{Double
							.toString(getLocalShiftToNAVD88() - getNGVDShiftToNAVD88())});

					result = ltypeFormat.format(new String[]{"LOCAL", diff, naVal, ngVal, mUnits});
					break;
				}
				case NGVD29:
				{

					// NGVD29 has no local name element; its NAVD-88 offset is the stored shift and
					// its NGVD-29 offset is 0.
					String naVal = naVd88Format.format(new String[]{Double.toString(getNGVDShiftToNAVD88())});
					String ngVal = ngVd29Format.format(new String[]{Double.toString(0.0)});
					result = ltypeFormat.format(new String[]{"NGVD29", "", naVal, ngVal, mUnits});
					break;
				}
				case NAVD88:
				{
					String diff = "";
					String naVal = naVd88Format.format(new String[]{Double.toString(0.0)});
					// NAVD88 reverses the stored shift, so a shift of 0.3 writes an NGVD-29 offset
					// of -0.3.
					String ngVal = ngVd29Format.format(new String[]{Double
							.toString(-1.0 * getNGVDShiftToNAVD88())});

					result = ltypeFormat
							.format(new String[]{"NAVD88", diff, naVal, ngVal, mUnits});
					break;
				}
			}

		}
		return result;
	}

	public Object getFieldObject(Field field)
	{
		try
		{
			return field.get(this);
		}
		catch (IllegalAccessException e)
		{
			// With no superclass to fall back to, an inaccessible field reads as null.
			return null;
		}
	}

	/**
	 * Sets data for this object that are read from file
	 */
	public boolean setFieldObject(Field field, Object item)
	{
		try
		{
			field.set(this, item);
			return true;
		}
		catch (IllegalAccessException e)
		{
			// An inaccessible field or a value of the wrong type gives false and leaves the field
			// unchanged.
			return false;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}
}
