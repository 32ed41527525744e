/*
 * Menu action that opens the observed dataset editor for one station. The glyph's
 * ObsDatasetManager is read at click time. setSelectedStation must be called first, or the editor
 * receives null.
 */
package hec.rss.wq.client.observeddataset;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.model.ObsDatasetManager;
import hec.wqengineimpl.observed.WQObsStation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OpenObsEditorAction
  extends AbstractAction
{
  private WQObsStation _obsStation;
  private final AbstractObsStationSetGlyph glyph;
  
  public OpenObsEditorAction(AbstractObsStationSetGlyph glyph)
  {
    super("Edit Observed Dataset...");
    this.glyph = glyph;
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    ClientMode mode;
    // Does nothing unless the current client mode is the water quality mode.
    if (((mode = ClientApp.frame().getCurrentMode()) instanceof WaterQualityMode)) {
      ((WaterQualityMode)mode).displayObservedDataSetEditor((ObsDatasetManager)this.glyph.getMap(), this._obsStation);
    }
  }
  
  public void setSelectedStation(WQObsStation station)
  {
    this._obsStation = station;
  }
}
