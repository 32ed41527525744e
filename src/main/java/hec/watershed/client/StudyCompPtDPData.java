/*
 * Keeps the pixel diameter of the computation point circles next to the color settings that
 * StudyColorDPData holds. The width is read from the shared study drawing properties under its own
 * key, with 9 as the fallback. setDefaults and getProperties each run the superclass's version
 * first and then add the width.
 */
package hec.watershed.client;

import java.awt.Color;
import java.util.Hashtable;

import rma.util.RMAIO;

/**
 * Drawing properties of the study's computation points: circles of compPtWidth pixels. One shared
 * instance, returned by getData.
 */
public class StudyCompPtDPData extends StudyColorDPData implements CompPtDrawPropData
{
	private static final String WIDTH_STR = "StudyCompPtDPData.compPtWidth";
	/**
	 * Diameter in pixels; StudySystemGlyph centers each circle by subtracting half of it.
	 */
	public int compPtWidth = 9;

	static StudyCompPtDPData _compPtData = new StudyCompPtDPData();

	protected StudyCompPtDPData()
	{
		super("StudyCompPtDPData", Color.blue);
		compPtWidth = RMAIO.parseInt(_props.getProp(WIDTH_STR, "9"));
	}

	public static StudyCompPtDPData getData()
	{
		return _compPtData;
	}

	@Override
	public void setDefaults()
	{
		super.setDefaults();
		compPtWidth = 9;
	}

	@Override
	public Hashtable getProperties()
	{
		Hashtable props = super.getProperties();
		// Stored as decimal text, the form the constructor parses back.
		props.put(WIDTH_STR, "" + compPtWidth);
		return props;
	}
}
