package hec.watershed.client;

import hec.map.MapGlyph;
import hec.map.MapScale;
import hec.model.CommonDataList;

import java.awt.Graphics;

/**
 * Base class for glyphs representing a study project.
 */
public class StudyProjectGlyph extends MapGlyph 
{
    /**
     * These lists are visible only within the package, and nothing in this class sets them.
     */
    CommonDataList _channelModList;   // list of channel modifications
    CommonDataList _compPtList;       // list of computation points
    CommonDataList _leveeList;    // list of levees

    public StudyProjectGlyph()
    {
        super();

    }


    /** The subclass should override this. This method does nothing. */
    public void draw(Graphics g, MapScale mapscl)
    {
    }

}
