/*
 * Describes how one type of table entry is drawn: font name, bold, italics, background and
 * foreground color, each with a flag saying whether it is applied, plus a name and an integer
 * type. saveData writes the values as child elements of an OsiTableProperty element, and loadData
 * reads them back by the same element names. clone, set and clear copy or reset a whole style at
 * once.
 */
package hec.rss.plugins.opsupport.client;

import hec.util.XMLUtilities;

import org.jdom.Element;

import rma.swing.RmaColor;

public class OsiTableProperty implements Cloneable {

	private String fontName;
	private boolean italics;
	private boolean bold;
	private java.awt.Color bgColor;
	private java.awt.Color fgColor;
	private int type;
	private String name;
	private boolean useFgColor;
	private boolean useBgColor;
	private boolean useFont;
	private boolean useBold;
	private boolean useItalic;
	
	/**
	 * Always returns true. Colors go through the color helpers, the other fields are written as
	 * plain child content, and the element names match the ones loadData reads.
	 */
	public boolean saveData(Element parent) {
		Element element = new Element("OsiTableProperty");
		parent.addContent(element);

		XMLUtilities.addChildContent(element,"Name",name);
		XMLUtilities.addChildContent(element,"Type",type);
		XMLUtilities.addChildContent(element,"UseFont",useFont);
		XMLUtilities.addChildContent(element,"Font",fontName);
		XMLUtilities.addChildContent(element,"UseItalic",useItalic);
		XMLUtilities.addChildContent(element,"Italics",italics);
		XMLUtilities.addChildContent(element,"UseBold",useBold);
		XMLUtilities.addChildContent(element,"Bold",bold);
		XMLUtilities.addChildContent(element,"UseBackground",useBgColor);
		XMLUtilities.setChildElementAsColor(element, "Background",bgColor);
		XMLUtilities.addChildContent(element,"UseForeground",useFgColor);
		XMLUtilities.setChildElementAsColor(element, "Foreground",fgColor);
		
		return true;
	}
	
	/**
	 * Each read is given the current field value as its fallback, so the values already held stand
	 * in for any child the helpers do not supply. It always returns true, so OsiTableProperties
	 * keeps every element it parses.
	 */
	public boolean loadData(Element style) {
		
		name = XMLUtilities.getChildElementAsString(style,"Name",name);
		type = XMLUtilities.getChildElementAsInt(style,"Type",type);
		useFont = XMLUtilities.getChildElementAsBoolean(style,"UseFont",useFont);
		fontName = XMLUtilities.getChildElementAsString(style,"Font",fontName);
		useItalic = XMLUtilities.getChildElementAsBoolean(style,"UseItalic",useItalic);
		italics = XMLUtilities.getChildElementAsBoolean(style,"Italics",italics);
		useBold = XMLUtilities.getChildElementAsBoolean(style,"UseBold",useBold);
		bold = XMLUtilities.getChildElementAsBoolean(style,"Bold",bold);
		useBgColor = XMLUtilities.getChildElementAsBoolean(style,"UseBackground",useBgColor);		
		bgColor = XMLUtilities.getChildElementAsColor(style,"Background",bgColor);
		useFgColor = XMLUtilities.getChildElementAsBoolean(style,"UseForeground",useFgColor);		
		fgColor = XMLUtilities.getChildElementAsColor(style,"Foreground",fgColor);
		return true;
	}
	
	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public boolean isItalics() {
		return italics;
	}

	public void setItalics(boolean italics) {
		this.italics = italics;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public java.awt.Color getBgcolor() {
		return bgColor;
	}

	public void setBgcolor(java.awt.Color bgcolor) {
		this.bgColor = bgcolor;
	}

	public java.awt.Color getFgcolor() {
		return fgColor;
	}

	public void setFgcolor(java.awt.Color fgcolor) {
		this.fgColor = fgcolor;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public OsiTableProperty clone()
	{
		OsiTableProperty prop = null;
		try {
			prop = (OsiTableProperty) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		
		return prop;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Builds a one-line "Key=value" summary with colors formatted by RmaColor.color2String;
	 * useBold and useItalic are not included.
	 */
	public String paramData()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Name=");
		builder.append(name);
		builder.append(", ");
		builder.append("Type=");
		builder.append(type);
		builder.append(", ");
		builder.append("UseForeground=");
		builder.append(useFgColor);
		builder.append(", ");
		builder.append("Foreground=");
		builder.append(RmaColor.color2String(fgColor));
		builder.append(", ");
		builder.append("UseBackground=");
		builder.append(useBgColor);
		builder.append(", ");
		builder.append("Background=");
		builder.append(RmaColor.color2String(bgColor));
		builder.append(", ");
		builder.append("Bold=");
		builder.append(bold);
		builder.append(", ");
		builder.append("Italics=");
		builder.append(italics);
		builder.append(", ");
		builder.append("UseFont=");
		builder.append(useFont);
		builder.append(", ");
		builder.append("Fontname=");
		builder.append(fontName);
		
		return builder.toString();
	}
	
	/**
	 * Copies every field of the given style except type, so the receiver keeps its own type; a
	 * null argument leaves it unchanged.
	 */
	public void set(OsiTableProperty tableProperty)
	{
		if(tableProperty == null)
		{
			return;
		}
		fontName = tableProperty.fontName;
		italics = tableProperty.italics;
		bold = tableProperty.bold;
		 bgColor = tableProperty.bgColor;
		 fgColor = tableProperty.fgColor;
		 name = tableProperty.name;
		 useFgColor = tableProperty.useFgColor;
		 useBgColor = tableProperty.useBgColor;
		 useBold = tableProperty.useBold;
		 useItalic = tableProperty.useItalic;
		 useFont = tableProperty.useFont;
	}

	/**
	 * @param useFgColor the useFgColor to set
	 */
	public void setUseFgColor(boolean useFgColor) {
		this.useFgColor = useFgColor;
	}
	
	public boolean usingFgColor()
	{
		return useFgColor;
	}

	/**
	 * @param useBgColor the useBgColor to set
	 */
	public void setUseBgColor(boolean useBgColor) {
		this.useBgColor = useBgColor;
	}
	
	public boolean usingBgColor()
	{
		return useBgColor;
	}
	
	
	/**
	 * @param useFont the useFont to set
	 */
	public void setUseFont(boolean useFont) {
		this.useFont = useFont;
	}
	
	public boolean usingFont()
	{
		return useFont;
	}
	
	public boolean usingBold()
	{
		return useBold;
	}

	/**
	 * @param useBold the useBold to set
	 */
	public void setUseBold(boolean useBold) {
		this.useBold = useBold;
	}

	public boolean usingItalic() {
		return useItalic;
	}
	
	/**
	 * @param useItalic the useItalic to set
	 */
	public void setUseItalic(boolean useItalic) {
		this.useItalic = useItalic;
	}

	/**
	 * Resets to an empty style with type -1, no name, no font or colors, and every flag off.
	 */
	public void clear()
	{
		fontName = null;
		italics = false;
		bold = false;
		 bgColor = null;
		 fgColor = null;
		 type = -1;
		 name = null;
		 useFgColor = false;
		 useBgColor = false;
		 useFont = false;
		 useBold = false;
		 useItalic = false;
	}

}
