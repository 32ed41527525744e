package hec.rss.wq.client;

import hec.clientapp.client.ClientApp;
import hec.map.LocalRect;
import hec.map.MapCanvas;
import hec.map.MapPanel;
import hec.map.MapScale;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.map.streamAlignment.StreamAlignmentGlyph;
import hec.model.StreamElement;
import hec.rss.client.RssSystemGlyph;
import hec.rss.model.Element;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssSystem;
import hec.rss.wq.client.geometry.GeometryMapGlyph;
import hec.rss.wq.client.metstation.AbstractMetStationSetGlyph;
import hec.rss.wq.client.metstation.MetStationMapGlyph;
import hec.rss.wq.client.observeddataset.AbstractObsStationSetGlyph;
import hec.rss.wq.client.observeddataset.ObsStationMapGlyph;
import hec.rss.wq.map.MassInjectionManagerGlyph;
import hec.rss.wq.model.WqGeometry;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.excel.ExcelData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainType;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;
import hec.wqengineimpl.metstation.WQMetStation;
import hec.wqengineimpl.observed.WQObsStation;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import rma.swing.RmaJTable;
import rma.util.RMAIO;

/**
 * UI utilities for the water quality client
 */
public class WqUiUtils
{
	

	/**
	 * Private constructor.  All methods are static.
	 */
	private WqUiUtils()
	{
		// This space intentionally left blank
	}

	/**
	 * Selects the mass injection site on the GUI map and zooms to its location on the stream
	 * @param site The site object that has the place where the map would like to visualize
	 * that object
	 */
	public static void zoomToMassInjectionSite(WQMassInjectionSite site)
	{
		// A null site does nothing: no selection, no redraw, no zoom.
		if(site == null)
		{
			return;
		}
		MapPanel mapPanel = ClientApp.frame().getMapPanel();
		MassInjectionManagerGlyph massManGlyph = (MassInjectionManagerGlyph)mapPanel
			.findGlyphOfClass(MassInjectionManagerGlyph.class.getName());
		StreamAlignmentGlyph streamGlyph = (StreamAlignmentGlyph)mapPanel.findGlyphOfClass(StreamAlignmentGlyph.class.getName());
		// Both glyphs must be on the map. If either is missing, the call does nothing.
		if(massManGlyph != null && streamGlyph != null)
		{
			String streamName = site.getStreamName();
			double streamStation = site.getStreamStation();
			StreamElement streamElement = null;
			// The reach is found by the site's stream name. An unknown name leaves selection and
			// view unchanged.
			if((streamElement = streamGlyph.findReach(streamName)) != null)
			{
				//Set the selected element
				WorldPt pt = streamElement.getLocationByStation(streamStation);
				// The selection is set first, then the selected site is drawn straight onto the
				// viewport so it shows before the repaint. The Graphics from getGraphics() is
				// disposed right after.
				massManGlyph.setSelection(site, false);
				MapCanvas mapCanvas = hec.clientapp.client.ClientApp.frame().getMapPanel().viewport();
				Graphics g = mapCanvas.getGraphics();
				massManGlyph.drawSelectedSite(g, mapPanel.scale(), site, false, false);
				g.dispose();
				
				//Zoom to element
			    mapPanel.scale().wp2lp(pt);
			    LocalRect view = mapPanel.scale().getViewRect();
				// The current view is taken in world coordinates, so growing it by the site point
				// gives a rectangle covering both the present view and the site.
				WorldRect wr = mapPanel.scale().lr2wr(view);
				if (wr != null)
				{
					wr.grow(pt);

					// Increase the grow factor a bit
					wr.w = wr.w - 0.01 * wr.w;
					wr.s = wr.s - 0.01 * wr.s;
					wr.e = wr.e + 0.01 * wr.e;
					wr.n = wr.n + 0.01 * wr.n;
					LocalRect nlr = mapPanel.scale().wr2lr(wr);
					// zoomToRect changes and repaints Swing state, so it runs on the event thread.
					// It runs directly when already there, otherwise it is queued.
					if(EventQueue.isDispatchThread())
					{
						zoomToRect(nlr, mapPanel);				
					}
					else
					{
						// nlr is converted before queuing, so the zoom uses the scale as it was at
						// call time.
						EventQueue.invokeLater(()-> zoomToRect(nlr, mapPanel));
					}
				}
			}
		}
	}
	
	
	/**
	 * This will highlight the Met Station on the map.
	 * @param site The station to highlighted.
	 */
	public static void highlightMetStation(WQMetStation site)
	{
		//First get the map element on the selected station
		MapPanel mapPanel = ClientApp.frame().getMapPanel();
		MetStationMapGlyph metStationMapGlyph = (MetStationMapGlyph)mapPanel
			.findGlyphOfClass(MetStationMapGlyph.class.getName());
		if(metStationMapGlyph != null)
		{
			metStationMapGlyph.setSelectedStation(site);
			// The Graphics is taken on the calling thread but drawn on and disposed on the event
			// thread. Draw must come before dispose, and paintMap follows both.
			MapCanvas mapCanvas = hec.clientapp.client.ClientApp.frame().getMapPanel().viewport();
			Graphics g = mapCanvas.getGraphics();
			//Update the display
			if (EventQueue.isDispatchThread())
            {
                metStationMapGlyph.draw(g, mapPanel.scale());
                g.dispose();
                mapPanel.paintMap();
            }
            else
            {
            	EventQueue.invokeLater(() ->
                {
                    metStationMapGlyph.draw(g, mapPanel.scale());
                    g.dispose();
                    mapPanel.paintMap();
                });
            }
		}
	}
	
	/**
	 * This will highlight an observed station on the map
	 * @param site The station to highlight.
	 */
	public static void highlightObsStation(WQObsStation site)
	{
		//First get the map element on the selected station
		MapPanel mapPanel = ClientApp.frame().getMapPanel();
		ObsStationMapGlyph obsStationMapGlyph = (ObsStationMapGlyph)mapPanel
			.findGlyphOfClass(ObsStationMapGlyph.class.getName());
		if(obsStationMapGlyph != null)
		{
			obsStationMapGlyph.setSelectedStation(site);
			// The Graphics is taken on the calling thread but drawn on and disposed on the event
			// thread. Draw must come before dispose, and paintMap follows both.
			MapCanvas mapCanvas = hec.clientapp.client.ClientApp.frame().getMapPanel().viewport();
			Graphics g = mapCanvas.getGraphics();
			//Update the display
			if (EventQueue.isDispatchThread())
            {
                obsStationMapGlyph.draw(g, mapPanel.scale());
                g.dispose();
                mapPanel.paintMap();
            }
            else
            {
            	EventQueue.invokeLater(() ->
                {
                    obsStationMapGlyph.draw(g, mapPanel.scale());
                    g.dispose();
                    mapPanel.paintMap();
                });
            }
		}
	}


	/**
	 * Selects the reach or reservoir of the sub domain on the GUI map and zooms to it
	 * @param subDomain The sub domain to show on the map.
	 * @param geometry The geometry the sub domain belongs to.
	 */
	public static void zoomToSubDomain(SubDomain subDomain, WqGeometry geometry)
	{
		// Either argument being null does nothing.
		if(subDomain == null || geometry == null)
		{
			return;
		}
		GeometryMapGlyph subDomainGlyph = (GeometryMapGlyph)ClientApp.frame().getMapPanel()
			.findGlyphOfClass(GeometryMapGlyph.class.getName());
		if(subDomainGlyph != null)
		{
			RssSystemGlyph systemGlyph = subDomainGlyph.getSystemGlyph();
			if(systemGlyph != null)
			{
				RssSystem rssSystem = (RssSystem)systemGlyph.getMap();
				WorldRect wr = null;
				MapPanel mapPanel = ClientApp.frame().getMapPanel();
				// Only REACH_1D and RESERVOIR_1DV are handled. Any other type leaves wr null, so
				// nothing is selected or zoomed.
				if(subDomain.getType() == SubDomainType.REACH_1D)
				{
					ReachElement element = null;
					// The element is looked up by the sub domain's toString() value. No match
					// leaves wr null.
					if((element = rssSystem.findReach(subDomain.toString())) != null)
					{
						//Set the selected element
						systemGlyph.setSelection(element, false);
						MapCanvas mapCanvas = hec.clientapp.client.ClientApp.frame().getMapPanel().viewport();
						Graphics g = mapCanvas.getGraphics();
						systemGlyph.drawSelectedReach(g, mapPanel.scale(), element, false, false);
						g.dispose();
						//get the world rectangle
						wr = new WorldRect();
						// The zoom box spans the upstream and downstream node locations of the
						// reach.
						wr.init(element.getUpstreamNode().getLocation());
						wr.grow(element.getDownstreamNode().getLocation());
					}
				}
				else if(subDomain.getType() == SubDomainType.RESERVOIR_1DV)
				{
					ReservoirElement element = null;
					if((element = rssSystem.findReservoir(subDomain.toString())) != null)
					{
						//Set the selected element
						systemGlyph.setSelection(element, false);
						MapCanvas mapCanvas = hec.clientapp.client.ClientApp.frame().getMapPanel().viewport();
						Graphics g = mapCanvas.getGraphics();
						systemGlyph.drawSelectedReservoir(g, mapPanel.scale(), element, false, false);
						g.dispose();
						//get the world rectangle
						wr = new WorldRect();
						// The zoom box spans the upstream and downstream node locations of the
						// reservoir.
						wr.init(element.getUpstreamNode().getLocation());
						wr.grow(element.getDownstreamNode().getLocation());
					}
				}
                if (wr != null)
                {
                    // Increase the grow factor a bit
                    wr.w = wr.w - 0.01 * wr.w;
                    wr.s = wr.s - 0.01 * wr.s;
                    wr.e = wr.e + 0.01 * wr.e;
                    wr.n = wr.n + 0.01 * wr.n;
                    LocalRect nlr = mapPanel.scale().wr2lr(wr);
                    if(EventQueue.isDispatchThread())
        			{
        				zoomToRect(nlr, mapPanel);				
        			}
        			else
        			{
        				EventQueue.invokeLater(()-> zoomToRect(nlr, mapPanel));
        			}                    
                }				
			}
		}
	}
	
	
	private static void zoomToRect(LocalRect rect, MapPanel mapPanel)
	{
		MapScale scale = mapPanel.scale();
		LocalRect vr = scale.getViewRect();
        // The view zooms only when the target is not already fully visible. Otherwise the map is
        // just repainted.
        if (! vr.contains(rect))
        {
            scale.zoomIn(rect);
        }

        mapPanel.paintMap();
	}
    /**
     * Program to autosize columns. Determines the space needed by checking for
     * the Column Header Text and making space for the sort arrow.
     *
     * @param table to be resized
     * @return new table width
     */
    public static int autoSizeColumns(RmaJTable table)
    {
        TableColumnModel tcm = table.getColumnModel();
        final int numCol = tcm.getColumnCount();
        
        Font headerFont = table.getTableHeader().getFont();
        FontMetrics headerFontMetrics = table.getTableHeader().getFontMetrics(headerFont);
        
        // Create & init array of column widths
        final int[] colWiths = new int[numCol];

        // loop for each column in the table
        int totWidth = 0;
        for (int i = 0; i < numCol; i++) 
        {
           final TableColumn col = tcm.getColumn(i);
           // size arrow
           int w = 10;
           if (col.getHeaderValue() != null)
           {
             String header = col.getHeaderValue().toString();
             // Each column needs its header text width plus 10 px for the sort arrow. A 52 px
             // header gives 62. A null header gives 10.
             w = headerFontMetrics.stringWidth(header) + 10; // slop
           }
           // never make a column narrower than it currently is
           colWiths[i] = Math.max(w, col.getWidth());
           totWidth += w;
         }
       final int finalWidth = totWidth;

        Runnable setTable = () ->
        {
            // If the needed total exceeds the table's current width, auto-resize is turned off so
            // Swing does not squeeze columns below their widths. Otherwise later columns absorb
            // the spare space.
            if(finalWidth > table.getWidth())
            {
                table.setAutoResizeMode(RmaJTable.AUTO_RESIZE_OFF);
            }
            else
            {
                table.setAutoResizeMode(RmaJTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
            }

            table.setColumnWidths(colWiths);
        };


        // The widths are always queued, even on the event thread, so they apply after this method
        // has returned.
        EventQueue.invokeLater(setTable);

        return totWidth;
    }
    
    /**
     * Gets the string array that describes the data object
     * @return the string array that describes the data object
     */
	public static String[] describeData(Data data)
	{
		// The result always has two entries: [0] is the name and [1] is the source. Null data
		// gives two empty strings.
		String[] nameSrc = new String[2];
		nameSrc[0] = "";
		nameSrc[1] = "";
		if(data == null)
		{
			return nameSrc;
		}
		//Get the name first
		nameSrc[0] = data.getName();
		//Get the source of the data
		if(data instanceof ConstantData)
		{
			double constant = ((ConstantData)data).getConstantValue();
			nameSrc[1] = RMAIO.toTable(constant);
		}
		else if(data instanceof DssData)
		{
			nameSrc[1] = ((DssData)data).getDssFilePath();
		}
		else if(data instanceof ExcelData)
		{
			nameSrc[1] = ((ExcelData)data).getExcelFilePath() + ":" +
				((ExcelData)data).getWorksheetName();
		}
		return nameSrc;
	}
}
