package hec.watershed.client;

import hec.clientapp.model.StreamAlignment;
import hec.map.LocalPt;
import hec.map.MapCanvas;
import hec.map.MapMouseAdapter;
import hec.map.MapPanel;
import hec.map.MapScale;
import hec.map.WorldLine;
import hec.map.WorldPt;
import hec.map.streamAlignment.StreamAlignmentGlyph;
import hec.model.StreamElement;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 * Map tool drawing a new stream of the watershed: each click adds a point, from the stream's
 * downstream end up (a lower stream coordinate is downstream), and a double click ends it. The stream is added to the stream alignment on
 * the map, with stations along it from its length at the upstream end to 0 at the downstream end,
 * and is saved with the watershed. A right click drops the stream being drawn.
 */
public class StreamMouseAdapter extends MapMouseAdapter
{
	private final WorldLine _line = new WorldLine();

	public StreamMouseAdapter(MapPanel mapPanel, MapCanvas mapCanvas)
	{
		super(mapPanel, mapCanvas);
	}

	@Override
	public Cursor getCursor()
	{
		return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (pressedButton3(e))
		{
			abort();
			return;
		}
		WorldPt pt = _mapPanel.scale().lp2wp(new LocalPt(e.getX(), e.getY()));
		WorldPt last = _line.getLastPt();
		// the second click of a double click adds no point where the first one did
		if (last == null || last.distToPoint(pt) > 0)
		{
			_line.pts.add(pt);
			drawLastSegment();
		}
		if (e.getClickCount() >= 2)
		{
			addStream();
		}
	}

	/** Draws the segment to the last point on the map. */
	private void drawLastSegment()
	{
		int n = _line.pts.size();
		if (n < 2)
		{
			return;
		}
		MapScale scale = _mapPanel.scale();
		WorldPt a = (WorldPt) _line.pts.get(n - 2);
		WorldPt b = (WorldPt) _line.pts.get(n - 1);
		Graphics g = _mapCanvas.getBufferedGraphics();
		g.setColor(java.awt.Color.blue);
		g.drawLine(scale.e2x(a.e), scale.n2y(a.n), scale.e2x(b.e), scale.n2y(b.n));
		g.dispose();
		_mapCanvas.repaint();
	}

	/** Adds the line drawn, of two points or more, as a stream of the alignment on the map. */
	private void addStream()
	{
		StreamAlignmentGlyph glyph = (StreamAlignmentGlyph) _mapPanel.findGlyphOfClass(StreamAlignmentGlyph.class.getName());
		StreamAlignment alignment = glyph == null ? null : glyph.getStreamAlignment();
		if (alignment != null && _line.pts.size() >= 2)
		{
			StreamElement stream = new StreamElement(null, 0);
			stream.getLine().pts.addAll(_line.pts);
			stream.setStations(_line.getLength(), 0);
			alignment.addReach(stream);
		}
		abort();
	}

	/** Drops the stream being drawn. */
	@Override
	public void abort()
	{
		_line.pts.clear();
		_mapPanel.paintMap();
	}
}
