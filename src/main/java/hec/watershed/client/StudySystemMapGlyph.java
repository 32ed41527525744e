package hec.watershed.client;

import hec.map.MapGlyph;
import hec.map.MapObjectInterface;
import hec.map.MapPanel;
import hec.watershed.model.ComputationPointLayer;

import java.util.List;

/**
 * The map layer of a watershed study: what the study's mouse tools edit.
 */
public abstract class StudySystemMapGlyph extends MapGlyph
{
	protected StudySystemMapGlyph(MapPanel mapPanel, MapObjectInterface map)
	{
		super(mapPanel, map);
	}

	/** The layers the computation points are drawn in. */
	public abstract List<ComputationPointLayer> getComputationPointLayers();
}
