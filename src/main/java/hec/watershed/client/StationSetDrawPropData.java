package hec.watershed.client;

import java.awt.Color;

/**
 * Drawing properties of the study's stations: observed and met stations have their own colors.
 */
public interface StationSetDrawPropData extends StudyNameDrawPropData
{
	Color getMetStationColor();

	void setMetStationColor(Color color);

	Color getObservedStationColor();

	void setObservedStationColor(Color color);
}
