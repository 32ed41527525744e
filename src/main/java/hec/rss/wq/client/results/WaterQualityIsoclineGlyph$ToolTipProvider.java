/*
 * Callback that lets a glyph's owner supply tooltip text for a mouse event.
 */
package hec.rss.wq.client.results;

import java.awt.event.MouseEvent;

public interface WaterQualityIsoclineGlyph$ToolTipProvider {
	String getToolTipText(MouseEvent me);
}
