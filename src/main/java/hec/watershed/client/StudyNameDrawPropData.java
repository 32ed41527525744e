package hec.watershed.client;

import java.awt.Font;

/**
 * Drawing properties of a kind of study object whose names can be drawn.
 */
public interface StudyNameDrawPropData
{
	boolean isDrawName();

	void setDrawName(boolean draw);

	Font getNameFont();

	void setNameFont(Font font);

	/** Writes the properties to the file. */
	void save();
}
