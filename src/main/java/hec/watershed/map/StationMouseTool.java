package hec.watershed.map;

import hec.map.ButtonGifStrings;

/**
 * The map tool button for stations: its images and tool tip. A mode sets the adapter that handles
 * its clicks.
 */
public class StationMouseTool extends ButtonGifStrings
{
    public StationMouseTool()
    {
        up = "Images/Icons/station.gif";
        down = "Images/Icons/stationSel.gif";
        over = "Images/Icons/station.gif";
        on = "Images/Icons/stationSel.gif";
        toolTipText = "Stations";
        borderPainted = true;
    }
}
