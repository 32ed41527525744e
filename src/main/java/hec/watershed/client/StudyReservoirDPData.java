/*
 * Keeps the reservoir triangle's fill and outline colors, whether the reservoir's name is drawn,
 * and the name font. The constructor reads each one from the shared study drawing properties under
 * the class prefix, falling back on the field defaults. save writes the same four keys back in the
 * same text forms and then saves, so a change made through a setter lasts past a restart only once
 * save has run. It extends ResDrawPropData rather than StudyDPData, so it reaches the shared
 * properties by class name.
 */
package hec.watershed.client;

import hec.client.ResDrawPropData;

import java.awt.Color;
import java.awt.Font;

import rma.swing.RmaColor;

/**
 * Drawing properties of the study's reservoirs: a triangle in a fill and an outline color, with
 * the name. Kept with the other study drawing properties; one shared instance, returned by
 * getData.
 */
public class StudyReservoirDPData extends ResDrawPropData implements StudyNameDrawPropData
{
	private static final String PREFIX = "StudyReservoirDPData";
	public Color triangleFillColor = Color.blue;
	public Color triangleOutlineColor = Color.black;
	public boolean drawName = true;
	public Font nameFont = new Font("SansSerif", Font.PLAIN, 10);

	/**
	 * Built the first time the class is used; reading StudyDPData._props in the constructor makes
	 * StudyDPData load its file first if that has not happened yet.
	 */
	static StudyReservoirDPData _resData = new StudyReservoirDPData();

	protected StudyReservoirDPData()
	{
		triangleFillColor = RmaColor.parseColorString(StudyDPData._props.getProp(PREFIX + ".triangleFillColor",
				RmaColor.color2String(triangleFillColor)));
		triangleOutlineColor = RmaColor.parseColorString(StudyDPData._props.getProp(PREFIX + ".triangleOutlineColor",
				RmaColor.color2String(triangleOutlineColor)));
		// Boolean.valueOf reads any text other than "true" (case ignored) as false.
		drawName = Boolean.valueOf(StudyDPData._props.getProp(PREFIX + ".drawName", "true"));
		// The fallback text uses the same name-style-size form that save writes.
		Font f = Font.decode(StudyDPData._props.getProp(PREFIX + ".nameFont", "SansSerif-plain-10"));
		nameFont = f == null ? nameFont : f;
	}

	public static StudyReservoirDPData getData()
	{
		return _resData;
	}

	public Color getTriangleFillColor()
	{
		return triangleFillColor;
	}

	public Color getTriangleOutlineColor()
	{
		return triangleOutlineColor;
	}

	@Override
	public boolean isDrawName()
	{
		return drawName;
	}

	@Override
	public void setDrawName(boolean draw)
	{
		drawName = draw;
	}

	@Override
	public Font getNameFont()
	{
		return nameFont;
	}

	@Override
	public void setNameFont(Font font)
	{
		nameFont = font;
	}

	@Override
	public void save()
	{
		StudyDPData._props.setProp(PREFIX + ".triangleFillColor", RmaColor.color2String(triangleFillColor));
		StudyDPData._props.setProp(PREFIX + ".triangleOutlineColor", RmaColor.color2String(triangleOutlineColor));
		StudyDPData._props.setProp(PREFIX + ".drawName", "" + drawName);
		// Builds the name-style-size text that Font.decode reads, e.g. a bold italic 12-point
		// SansSerif font gives "SansSerif-bolditalic-12"; nameFont must not be null here.
		StudyDPData._props.setProp(PREFIX + ".nameFont", nameFont.getName() + "-" + (nameFont.isBold() ? (nameFont.isItalic() ? "bolditalic" : "bold") : (nameFont.isItalic() ? "italic" : "plain")) + "-" + nameFont.getSize());
		// Runs after all four keys are set in the shared properties object.
		StudyDPData._props.saveProperties();
	}
}
