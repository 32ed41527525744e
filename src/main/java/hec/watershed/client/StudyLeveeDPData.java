package hec.watershed.client;

import java.awt.Color;

/**
 * Drawing properties of the study's levees. One shared instance, returned by getData.
 */
public class StudyLeveeDPData extends StudyColorDPData implements LeveeDrawPropData
{
	static StudyLeveeDPData _data = new StudyLeveeDPData();

	protected StudyLeveeDPData()
	{
		super("StudyLeveeDPData", Color.darkGray);
	}

	public static StudyLeveeDPData getData()
	{
		return _data;
	}
}
