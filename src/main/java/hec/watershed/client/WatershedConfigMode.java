package hec.watershed.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.client.HecClientFrame;
import hec.clientapp.model.StreamAlignment;
import hec.io.Identifier;
import hec.map.ButtonGifStrings;
import hec.map.MapGlyphFactory;
import hec.map.MapMouseAdapter;
import hec.map.MapToolPanel;
import hec.map.MouseZoomAdapter;
import hec.map.MousePanAdapter;
import hec.map.PointerMouseAdapter;
import hec.watershed.map.StationMouseTool;
import hec.watershed.model.Study;
import hec.watershed.model.StudyDataList;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.util.BitSet;
import java.util.Vector;

import javax.swing.JToggleButton;

/**
 * The watershed setup mode: shows the watershed's streams and study (computation points,
 * stations) on the map, with the map tools its options turn on.
 */
public class WatershedConfigMode extends ClientMode
{
	private static final long serialVersionUID = 1L;

	/** Options: the map tools of the mode's toolbar. */
	public static final int POINTER_TOOL = 0;
	public static final int ZOOM_TOOL = 1;
	public static final int PAN_TOOL = 2;
	public static final int STREAM_TOOL = 3;
	public static final int STATION_TOOL = 11;

	public WatershedConfigMode(HecClientFrame frame)
	{
		super(frame);
		setMenuName("Watershed Setup");
		MapGlyphFactory.addMapping(Study.class.getName(), StudySystemGlyph.class.getName());
		createModeToolbar();
	}

	/**
	 * The options (tools) the mode offers: pointer, zoom and streams, and pan where there is a pan
	 * tool.
	 */
	protected BitSet getAvailableOptions()
	{
		BitSet options = new BitSet();
		options.set(POINTER_TOOL);
		options.set(ZOOM_TOOL);
		options.set(PAN_TOOL, hasPanMouseAdapter());
		options.set(STREAM_TOOL);
		return options;
	}

	/** The mouse tool of the pointer button. */
	protected Class<? extends MapMouseAdapter> getPointerMouseToolClass()
	{
		return PointerMouseAdapter.class;
	}

	protected boolean hasPanMouseAdapter()
	{
		return true;
	}

	/** Makes the map tool buttons of the available options. */
	protected void createModeToolbar()
	{
		BitSet options = getAvailableOptions();
		setMapTools(new MapToolPanel(_frame.getMapPanel()));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.anchor = GridBagConstraints.NORTH;
		if (options.get(POINTER_TOOL))
		{
			ButtonGifStrings bgs = images("Images/Point.gif", "Images/Point.gif", "Pointer Tool");
			bgs.adapter = getPointerMouseToolClass().getName();
			_mapTools.addToolButton(new JToggleButton(), bgs, gbc);
		}
		if (options.get(ZOOM_TOOL))
		{
			ButtonGifStrings bgs = images("Images/ZoomUp.gif", "Images/ZoomDown.gif", "Zoom Tool");
			bgs.adapter = MouseZoomAdapter.class.getName();
			bgs.cursorType = Cursor.CROSSHAIR_CURSOR;
			_mapTools.addToolButton(new JToggleButton(), bgs, gbc);
		}
		if (options.get(PAN_TOOL))
		{
			_mapTools.addToolButton(new JToggleButton(), MousePanAdapter.buildDefaultButtonGifStrings(), gbc);
		}
		if (options.get(STREAM_TOOL))
		{
			ButtonGifStrings bgs = images("Images/Stream.gif", "Images/Stream.gif", "Stream Tool");
			bgs.adapter = StreamMouseAdapter.class.getName();
			_mapTools.addToolButton(new JToggleButton(), bgs, gbc);
		}
		if (options.get(STATION_TOOL))
		{
			ButtonGifStrings bgs = new StationMouseTool();
			bgs.adapter = StationMouseAdapter.class.getName();
			_mapTools.addToolButton(new JToggleButton(), bgs, gbc);
		}
	}

	/** True while the mode is the frame's current one. */
	public boolean isCurrentMode()
	{
		return _frame.getCurrentMode() == this;
	}

	@Override
	public void modeSelected()
	{
		updateManagerMaps();
		_frame.getMapPanel().setMapTools(_mapTools);
	}

	@Override
	public void resetWorkspace()
	{
		if (isCurrentMode())
		{
			updateManagerMaps();
		}
	}

	/** Shows the watershed's stream alignment and open study on the map. */
	@Override
	public void updateManagerMaps()
	{
		Vector<Object> maps = new Vector<>();
		ClientWorkspace wk = ClientApp.Workspace();
		if (wk != null)
		{
			Vector ids = wk.getManagerIDList(StreamAlignment.class.getName());
			if (!ids.isEmpty())
			{
				StreamAlignment alignment = (StreamAlignment) wk.openManager((Identifier) ids.elementAt(0));
				if (alignment != null)
				{
					maps.add(alignment);
				}
			}
			StudyDataList studies = (StudyDataList) wk.getDataListContainer().getDataList(Study.class.getName());
			Object study = studies == null ? null : studies.getOpenStudy();
			if (study != null)
			{
				maps.add(study);
			}
		}
		_frame.getMapPanel().resetManagerMaps(maps);
	}
}
