package hec.watershed.client;

import hec.clientapp.properties.HECRemoteProperties;

import java.awt.Font;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * Base of the drawing properties of the study's objects on the map, kept in the user's study
 * drawing properties file (read once, shared by all).
 */
public abstract class StudyDPData implements Serializable
{
	protected static HECRemoteProperties _props = loadProperties();

	private static HECRemoteProperties loadProperties()
	{
		HECRemoteProperties props = new HECRemoteProperties("watershed/hec.studyDraw.properties");
		props.loadProperties();
		return props;
	}

	protected StudyDPData()
	{
		super();
	}

	public abstract void setDefaults();

	/** Writes the properties to the file. */
	public abstract void save();

	public abstract Hashtable getProperties();

	/** The style of the font as Font.decode reads it: plain, bold, italic or bolditalic. */
	protected String getFontStyleString(Font font)
	{
		if (font == null)
		{
			return "plain";
		}
		if (font.isBold())
		{
			return font.isItalic() ? "bolditalic" : "bold";
		}
		return font.isItalic() ? "italic" : "plain";
	}
}
