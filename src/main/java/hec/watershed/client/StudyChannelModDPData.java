/*
 * Holds the drawing properties for channel modifications: fill color, whether names are drawn, the
 * name font, and a width. The constructor loads them from the inherited _props store, and save
 * writes them back and persists them. One shared instance, created when the class loads, is
 * returned by getData. getProperties gives a Hashtable snapshot, and setDefaults resets the fields
 * in memory.
 */
package hec.watershed.client;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

import rma.util.RMAIO;

public class StudyChannelModDPData extends StudyDPData implements ChannelModDrawPropData
{

    protected StudyChannelModDPData()
	{
		load();
	}
    
    /**
     * Each property is read with a default string, so a missing key still gives a value; when
     * _props is null every field keeps its Java default of null, false or zero.
     */
    private void load()
	{
		if(_props==null)
			return;

		String s = "";

        s = _props.getProp( FILL_COLOR_STR, "-16777216");
        // The stored color is the decimal integer that save writes from getRGB, which Color.decode
        // parses back.
        fillColor = Color.decode( s);
  

		s = _props.getProp( DRAW_NAME_STR, "true");
		drawName = Boolean.valueOf( s);

        s = _props.getProp( NAME_FONT_STR, "SansSerif-plain-10");
        // Font.decode reads the name-style-size form that save writes, and a 10-point plain
        // SansSerif font covers a null result.
        nameFont = Font.decode(s);
        if (nameFont == null) {
            nameFont = new Font("SansSerif", Font.PLAIN, 10);
        }

        s = _props.getProp( CHANNEL_MOD_WIDTH_STR, "8");
        channelModWidth = RMAIO.parseInt( s);



	}
    
    
	/**
	 * Writes the current fields into _props and then persists them with saveProperties; nothing is
	 * written when _props is null.
	 */
	public void save()
	{
		if(_props==null)
			return;


       _props.setProp( FILL_COLOR_STR, "" + fillColor.getRGB());

		_props.setProp( DRAW_NAME_STR, "" + drawName);

        _props.setProp( NAME_FONT_STR, nameFont.getName() + "-" + getFontStyleString(nameFont) + "-" + nameFont.getSize());


        _props.setProp( CHANNEL_MOD_WIDTH_STR, "" + channelModWidth);


		_props.saveProperties();
	}
    
    
    /**
     * Resets the fields in memory only; save must be called to persist them.
     */
    public void setDefaults()
	{

        channelModWidth = 8;

        fillColor = Color.black;

		drawName = true;
   
        nameFont = new Font("SansSerif", Font.PLAIN, 10);
        
	}

    public static StudyChannelModDPData getData()
	{
		return _channelModData;
	}
    
    /**
     * Refills one shared table on each call, so a caller holding an earlier result sees it change;
     * the font style goes in as its integer value, not the string form that save uses.
     */
    public Hashtable getProperties()
	{
		_properties.clear();

                _properties.put( FILL_COLOR_STR, "" + fillColor.getRGB());
                
                
		_properties.put( DRAW_NAME_STR, "" + drawName);

        _properties.put( NAME_FONT_STR, nameFont.getName() + "-" + (nameFont.getStyle()) + "-" + nameFont.getSize());
        
        _properties.put( CHANNEL_MOD_WIDTH_STR, "" + channelModWidth);

		return _properties;
	}
    
	private static final String FILL_COLOR_STR = "StudyChannelModDPData.fillColor";
    private static final String DRAW_NAME_STR = "StudyChannelModDPData.drawName";
    private static final String NAME_FONT_STR = "StudyChannelModDPData.nameFont";
    private static final String CHANNEL_MOD_WIDTH_STR = "StudyChannelModDPData.channelModWidth";

    public double getChannelModWidth() {
        return channelModWidth;
    }
    
    public Color getFillColor() {
        return fillColor;
    }
    
    public boolean isDrawName() {
        return drawName;
    }
    
    public Font getNameFont() {
        return nameFont;
    }

    public void setFillColor(Color selectedColor) {
       this.fillColor = selectedColor;
    }

    public void setChannelModWidth(int width) {
        channelModWidth = width;
    }

    public void setNameFont(Font font) {
        nameFont = font;
    }

    public void setDrawName(boolean draw) {
        drawName = draw;
    }

    public Color fillColor;

	public boolean drawName;

    public Font nameFont;
    
    public int channelModWidth;
    
    Hashtable _properties = new Hashtable();

	/**
	 * The single shared instance, created when the class loads; its constructor runs load, which
	 * reads the stored properties at that moment.
	 */
	static StudyChannelModDPData _channelModData = new StudyChannelModDPData();

	
    
}
