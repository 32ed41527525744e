/*
 * Holds the impact-area drawing settings, namely whether names are drawn and the font used for
 * them. The settings are read from the inherited _props store when an instance is built and
 * written back by save. One shared instance is created when the class loads and is returned by
 * getData.
 */
package hec.watershed.client;

import java.awt.Font;
import java.util.Hashtable;

/** 
 * <p>Description; This class stores drawing properties for an impact area</p>
 */
public class StudyImpactAreaDPData extends StudyDPData implements ImpactAreaDrawPropData 
{

    //***********************************************************************
    // VARIABLES
    //***********************************************************************
    private static final String NAME_FONT_STR="StudyImpactAreaDPData.nameFont";
    /**
     * The keys under which the two settings are stored in _props.
     */
    private static final String DRAW_NAME_STR="StudyImpactAreaDPData.drawName";


    //***********************************************************************
    // CONSTRUCTORS
    //***********************************************************************

    public StudyImpactAreaDPData() 
    {
        // Runs after the field initializers, so the stored values overwrite nothing set later.
        load();
    }

    //***********************************************************************
    // METHODS
    //***********************************************************************
    Hashtable _properties = new Hashtable();

    /**
     * The single shared instance, built and loaded once when the class is first used.
     */
    static StudyImpactAreaDPData _impactAreaData = new StudyImpactAreaDPData();


    public Font nameFont;
    public boolean drawName;

    private void load()
    {

        //draw name
        String s = _props.getProp(DRAW_NAME_STR,"true");
        // Only a stored value equal to "true", in any case, turns name drawing on; any other text
        // turns it off.
        drawName = (Boolean.valueOf(s)).booleanValue();

        //name font
        s = _props.getProp(NAME_FONT_STR,"SansSerif-plain-10");
        // Font.decode parses a name-style-size string; the default "SansSerif-plain-10" gives
        // plain 10 point SansSerif.
        nameFont = Font.decode(s);
        if(nameFont == null)
        {
            //now try to create it
            nameFont = new Font("SansSerif",Font.PLAIN,10);
        }
    } 

    public void save()
    {
        // With no property store there is nowhere to write, so nothing is saved.
        if(_props == null)
            return;
        _props.setProp(DRAW_NAME_STR,""+drawName);
        // Written in the same name-style-size form that load decodes, for example
        // "SansSerif-plain-10".
        _props.setProp(NAME_FONT_STR,""+nameFont.getName()+"-"+getFontStyleString(nameFont)+"-"+nameFont.getSize());
        _props.saveProperties();
    }

    /**
     * Changes only the fields; the stored values stay as they were until save is called.
     */
    public void setDefaults()
    {
        drawName = true;
        nameFont = new Font("SansSerif",Font.PLAIN,10);
    }


    public static StudyImpactAreaDPData getData()
    {
        return(_impactAreaData);
    }

    public Hashtable getProperties()
    {
        // The same table is cleared and refilled on each call, so every caller holds the same
        // object.
        _properties.clear();
        _properties.put(DRAW_NAME_STR,""+drawName);
        // The style is written here as Font's numeric constant, so plain 10 point SansSerif
        // becomes "SansSerif-0-10", not the "plain" form that save writes.
        _properties.put(NAME_FONT_STR,""+nameFont.getName()+"-"+nameFont.getStyle()+"-"+nameFont.getSize());
        return(_properties);
    }

    public boolean isDrawName()
    {
        return(drawName);
    }

    public Font getNameFont()
    {
        return(nameFont);
    }

    public void setDrawName(boolean b)
    {
        drawName = b;
    }

    public void setNameFont(Font f)
    {
        nameFont = f;
    }


}
