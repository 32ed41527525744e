package hec.rss.client;

import hec.clientapp.client.HecClientFrame;
import hec.map.MapMouseAdapter;
import hec.rss.map.PriroVanPointerMouseAdapter;
import hec.watershed.client.StudySystemGlyph;
import hec.watershed.client.WatershedConfigMode;

import java.util.BitSet;

/**
 * Configuration mode using the PriroVan pointer tool.
 */
public class RssWatershedConfigMode extends WatershedConfigMode {
	
	/**
	 * Flag indicating whether the additional toolbar option is enabled for this mode
	 */
	private boolean optionEnabled = false;

	/**
	 * Create a new configuration mode
	 * @param frame Frame where the mode will be shown
	 */
	public RssWatershedConfigMode(HecClientFrame frame) {
		super(frame);
	}
	
	@Override
	protected BitSet getAvailableOptions() {
		BitSet options = super.getAvailableOptions();
		// Bit 11 of the base options is set or cleared to match optionEnabled.
		options.set(11, optionEnabled);
		return options;
	}
	
	protected Class<? extends MapMouseAdapter> getPointerMouseToolClass() {
		return (Class<? extends MapMouseAdapter>) (Class) PriroVanPointerMouseAdapter.class;
	}
	
	protected boolean hasPanMouseAdapter() {
		// True only when the Map.HasPanMouseTool system property equals "true", ignoring case. If
		// the property is absent, there is no pan tool.
		return Boolean.getBoolean("Map.HasPanMouseTool");
	}
	
	/**
	 * Set the option selection status for this mode
	 * @param enabled new option status
	 */
	public void setOptionEnabled(boolean enabled) {
		// The toolbar is rebuilt only when the flag actually changes, so it picks up the new
		// option bit.
		if (enabled != this.optionEnabled) {
			this.optionEnabled = enabled;
			this.createModeToolbar();
		}
		
		// Map tools are reinstalled only while the option is enabled and this mode is the current
		// one.
		if (this.optionEnabled && this.isCurrentMode()) {
			this.getFrame().getMapPanel().setMapTools(_mapTools);

			// Repaint the map when a study system glyph is present
			StudySystemGlyph glyph = (StudySystemGlyph)getFrame().getMapPanel().findGlyphOfClass(StudySystemGlyph.class, true);
			if (glyph != null) {
				glyph.getAttributeSet();
				getFrame().getMapPanel().paintMap();		
			}
		}
	}
}
