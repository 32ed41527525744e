/*
 * Defines map symbol shapes for studio project types and registers them with LayerSymbol under ids
 * 7 through 20 in a static initializer, which runs once when the class is initialized. init() has
 * an empty body, but calling it forces that initialization, so callers invoke it before using
 * these ids. Ids 3 to 6 are declared but not registered here. Each shape overrides draw(g, x, y,
 * size, lineColor, fillColor). Several ignore the colors passed in and take them from the static
 * study display data objects or from fixed constants, and some ignore x and y and draw at the
 * origin.
 */
package hec.watershed.client;

import hec.appInterface.AppDaddy;
import hec.map.LayerSymbol;
import hec.map.appInterface.MapApplicationFrame;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import rma.swing.RmaImage;

/**
 * <p>Title: HecLayerSymbol</p>
 * <p>Description: Class to define unique layer symbols for hydrologic studio.
 *     It extends LayerSymbol and registers its own symbol shapes.
 * </p>
 *
 */

public class HecLayerSymbol extends LayerSymbol
{

  /**
   * These ids are the keys given to addLayerSymbol and are also used as symbol types by
   * HecSymbolIcon.
   */
  public static final int RES_JUNCTION_SYMBOL       = 3;
  public static final int RES_REACH_SYMBOL          = 4;
  public static final int RES_RESERVOIR_SYMBOL      = 5;
  public static final int RES_DIVERSION_SYMBOL      = 6;

  public static final int IMPACT_AREA_SYMBOL        = 7;

  // for reach alignment
  public static final int RAS_STREAM_STATION_SYMBOL = 8;
  public static final int RAS_STRUCTURE_SYMBOL      = 9;
  public static final int RAS_CROSS_SECTION_SYMBOL  = 10;
  public static final int RAS_REACH_SYMBOL  = 11;
  public static final int STUDY_RESERVOIR_SYMBOL  = 12;
  public static final int STUDY_DIVERSION_SYMBOL  = 13;
  public static final int STUDY_CHANNEL_MOD_SYMBOL  = 14;
  public static final int STUDY_LEVEE_SYMBOL  = 15;
  public static final int STUDY_OTHER_PROJ_SYMBOL  = 16;
  public static final int STUDY_IMPACTAREA_SYMBOL  = 17;
  public static final int STUDY_COMP_PT_SYMBOL = 18;
  public static final int STUDY_STORAGE_SYMBOL = 19;
  public static final int RAS_STORAGE_AREA_SYMBOL = 20;

  /**
   * Fetched once during class initialization, before the static block runs. The study shapes read
   * colors and widths from these references on every draw.
   */
  static StudyReservoirDPData _studyResDPData = StudyReservoirDPData.getData();
  static StudyDiversionDPData _studyDiversionData = StudyDiversionDPData.getData();
  static StudyLeveeDPData _studyLeveeData = StudyLeveeDPData.getData();
  static StudyChannelModDPData _studyChannelModData = StudyChannelModDPData.getData();
  static StudyCompPtDPData _studyCompPtData = StudyCompPtDPData.getData();

  private static HecLayerSymbol _hecSymbol = new HecLayerSymbol();

  // register the custom symbol shapes
  static
  {
    LayerSymbol.addLayerSymbol(IMPACT_AREA_SYMBOL, new ImpactAreaSymbol());
    LayerSymbol.addLayerSymbol(RAS_STREAM_STATION_SYMBOL, new RasStreamStationSymbol());
    LayerSymbol.addLayerSymbol(RAS_STRUCTURE_SYMBOL, new RasStructureSymbol());
    LayerSymbol.addLayerSymbol(RAS_CROSS_SECTION_SYMBOL, new RasCrossSectionSymbol());
    LayerSymbol.addLayerSymbol(RAS_REACH_SYMBOL, new RasReachSymbol());
    LayerSymbol.addLayerSymbol(STUDY_RESERVOIR_SYMBOL, new StudyReservoirSymbol());
    LayerSymbol.addLayerSymbol(STUDY_DIVERSION_SYMBOL, new StudyDiversionSymbol());
    LayerSymbol.addLayerSymbol(STUDY_CHANNEL_MOD_SYMBOL, new StudyChannelModSymbol());
    LayerSymbol.addLayerSymbol(STUDY_LEVEE_SYMBOL, new StudyLeveeSymbol());
    LayerSymbol.addLayerSymbol(STUDY_OTHER_PROJ_SYMBOL, new StudyOtherProjSymbol());
    LayerSymbol.addLayerSymbol(STUDY_IMPACTAREA_SYMBOL, new StudyImpactAreaSymbol());
    LayerSymbol.addLayerSymbol(STUDY_COMP_PT_SYMBOL, new StudyCompPtSymbol());
    LayerSymbol.addLayerSymbol(STUDY_STORAGE_SYMBOL, new StudyStorageSymbol());
    LayerSymbol.addLayerSymbol(RAS_STORAGE_AREA_SYMBOL, new RasStorageAreaSymbol());
  }

  /**
   * Private, so instances are created only inside this class.
   */
  private HecLayerSymbol()
  {}

  /**
   * Inner class that gets loaded on inititalization
   */
  static class RasStreamStationSymbol extends LayerSymbolShape
  {
    public void draw( Graphics g, int x, int y, float size, 
    			      Color lineColor, Color fillColor )
    {
      // The caller's font is saved and put back afterwards, so the Graphics leaves this method
      // unchanged apart from its color.
      Font f = g.getFont();
      g.setFont(new Font("SansSerif", Font.PLAIN, 10));
      g.setColor(Color.black);
      // Draws fixed text at (0,10), ignoring x, y, size and the passed colors.
      g.drawString("1.0", 0, 10);
      g.setFont(f);
    }
  }

  static class RasStructureSymbol extends LayerSymbolShape
  {
    public void draw( Graphics g, int x, int y, float size, 
    			      Color lineColor, Color fillColor )
    {
      // A fixed 10x20 rectangle at the origin, filled light gray and then outlined in black.
      g.setColor(Color.lightGray);
      g.fillRect(0,0,10,20);
      g.setColor(Color.black);
      g.drawRect(0,0,10,20);
    }
  }

  static class RasCrossSectionSymbol extends LayerSymbolShape
  {
    public void draw( Graphics g, int x, int y, float size, 
    			      Color lineColor, Color fillColor )
    {
      // Fills a 20x2 bar anchored at (x,y) using the shared xcoord/ycoord arrays, with i ending at
      // 4. For example, x=100 and y=50 give corners (100,50), (120,50), (120,52) and (100,52).
      int i = 0;
      xcoord[i] = x+0;  ycoord[i] = y+0; ++i;
      xcoord[i] = x+20; ycoord[i] = y+0; ++i;
      xcoord[i] = x+20; ycoord[i] = y+2; ++i;
      xcoord[i] = x+0;  ycoord[i] = y+2; ++i;

      g.setColor(Color.green.darker());
      g.fillPolygon(xcoord, ycoord, i);
    }
  }

  static class RasReachSymbol extends LayerSymbolShape
  {
    public void draw( Graphics g, int x, int y, float size, 
    			      Color lineColor, Color fillColor )
    {
      // Same construction as the cross-section bar but 4 pixels tall and dark blue.
      int i = 0;
      xcoord[i] = x+0;  ycoord[i] = y+0; ++i;
      xcoord[i] = x+20; ycoord[i] = y+0; ++i;
      xcoord[i] = x+20; ycoord[i] = y+4; ++i;
      xcoord[i] = x+0;  ycoord[i] = y+4; ++i;

      g.setColor(Color.blue.darker());
      g.fillPolygon(xcoord, ycoord, i);
    }
  }

  static class RasStorageAreaSymbol extends LayerSymbol.Triangle1Symbol
  {
	  /**
	   * This fill is fixed per instance; draw always pairs it with a Color.BLUE outline and
	   * ignores the passed colors.
	   */
	  Color blue = new Color(0,174,206);
	public void draw(Graphics g, int x, int y,float size, Color lineColor, Color fillColor)
	{
		super.draw(g,x,y,size,Color.BLUE, blue);
	}

  }

  /**
   * Inner class that gets loaded on inititalization
   */
  protected static class ImpactAreaSymbol 
	extends LayerSymbol.Triangle1Symbol
  {
    public ImpactAreaSymbol()
    {
      super();
    }
  
    public void draw(Graphics g, int x, int y,float size, Color lineColor, Color fillColor)
    {
		// Always a red outline with a green fill, whatever colors are passed.
		super.draw(g, x, y, size, Color.red, Color.green);
    }
  }

  static class StudyReservoirSymbol extends LayerSymbol.Triangle1Symbol
  {
    public void draw(Graphics g, int x, int y,float size, Color lineColor, Color fillColor)
    {
		// Prints the position to standard output on every draw.
		System.out.println("StudyReservoirSymbol.draw:x="+x+" y="+y);
		// Outline and fill come from the study reservoir display data, not from the arguments.
		super.draw(g,x,y,size,_studyResDPData.triangleOutlineColor,_studyResDPData.triangleFillColor);
    }
  }

  static class StudyDiversionSymbol extends LayerSymbol.DiversionSymbol
  {
    public void draw(Graphics g, int x, int y,float size, Color lineColor, Color fillColor)
    {
		// The same fill color is used for both outline and fill.
		super.draw(g,x,y,size,_studyDiversionData.fillColor,_studyDiversionData.fillColor);
    }
  }

  static class StudyChannelModSymbol extends LayerSymbolShape
  {
    public void draw( Graphics g, int x, int y, float size, 
    			      Color lineColor, Color fillColor )
    {
      // A 20x5 band at (x,y), filled and then outlined in the same color, so the outline adds no
      // visible edge.
      int i = 0;
      xcoord[i] = x+0;  ycoord[i] = y+0; ++i;
      xcoord[i] = x+20; ycoord[i] = y+0; ++i;
      xcoord[i] = x+20; ycoord[i] = y+5; ++i;
      xcoord[i] = x+0;  ycoord[i] = y+5; ++i;

	  g.setColor(_studyChannelModData.fillColor);
      g.fillPolygon(xcoord, ycoord, i);
	  g.setColor(_studyChannelModData.fillColor);
      g.drawPolygon(xcoord, ycoord, i);
    }
  }

  static class StudyLeveeSymbol extends LayerSymbolShape
  {
    public void draw( Graphics g, int x, int y, float size, 
    			      Color lineColor, Color fillColor )
    {
      int i = 0;
      xcoord[i] = x+0;  ycoord[i] = y+0; ++i;
      xcoord[i] = x+20; ycoord[i] = y+0; ++i;
      xcoord[i] = x+20; ycoord[i] = y+5; ++i;
      xcoord[i] = x+0;  ycoord[i] = y+5; ++i;

	  // Same 20x5 band as the channel modification symbol, filled only.
	  g.setColor(_studyLeveeData.fillColor);
      g.fillPolygon(xcoord, ycoord, i);
    }
  }

  static class StudyOtherProjSymbol extends LayerSymbolShape
  {
	/**
	 * Loaded once per symbol instance, when it is constructed. If loading yields null, draw does
	 * nothing.
	 */
	final Image _otherProjImage = RmaImage.loadURLImage("Images/OtherProjUp.gif");

    public void draw( Graphics g, int x, int y, float size, 
    			      Color lineColor, Color fillColor )
    {
		if(_otherProjImage == null) return;

		// Assumes the application frame is a MapApplicationFrame; its map panel serves as the
		// image observer.
		MapApplicationFrame frame = (MapApplicationFrame)AppDaddy.getFrame();

		// Drawn at the origin, ignoring x and y.
		g.drawImage(_otherProjImage,0,0,frame.getMapPanel());
    }
  }

  static class StudyImpactAreaSymbol extends LayerSymbol.Triangle1Symbol
  {
    public void draw(Graphics g, int x, int y,float size, Color lineColor, Color fillColor)
    {
		// Same colors as ImpactAreaSymbol.
		super.draw(g, x, y, size, Color.red, Color.green);
    }
  }

  static class StudyCompPtSymbol extends LayerSymbolShape
  {
    public void draw( Graphics g, int x, int y, float size, 
    			      Color lineColor, Color fillColor )
    {
		// Centres a circle on (x,y). For example, width 9 gives halfwidth (int)4.5 = 4, so the
		// oval starts at x-4 and spans 9 pixels.
		int width = _studyCompPtData.compPtWidth;
		int halfwidth = (int)(width/2.0);
		g.setColor(_studyCompPtData.fillColor);
		g.fillOval(x-halfwidth,y-halfwidth,width,width);
    }
  }

  static class StudyStorageSymbol extends LayerSymbol.Triangle1Symbol
  {
    public void draw(Graphics g, int x, int y,float size, Color lineColor, Color fillColor)
    {
		System.out.println("StudyStorageSymbol.draw:x="+x+" y="+y);
		// A fixed black outline with a blue fill, plus a position print on each draw.
		super.draw(g,x,y,size,Color.black,Color.blue);
    }
  }

  /**
   * An empty body; calling it triggers class initialization and so the symbol registration.
   */
  public static void init()
  {
  }
}
