package hec.watershed.client;

import java.awt.Color;

/**
 * Drawing properties of the study's diversions. One shared instance, returned by getData.
 */
public class StudyDiversionDPData extends StudyColorDPData implements DiversionDrawPropData
{
	static StudyDiversionDPData _data = new StudyDiversionDPData();

	protected StudyDiversionDPData()
	{
		super("StudyDiversionDPData", Color.magenta);
	}

	public static StudyDiversionDPData getData()
	{
		return _data;
	}
}
