/*
 * Checks the input of a new met station set before the dialog accepts it. The name must be
 * non-empty and not already used by a MetData or ObsDatasetManager manager in the mode, and at
 * least one station must be selected. Each failure throws an IOException carrying a localized
 * message.
 */
package hec.rss.wq.client;

import hec.rss.wq.client.metstation.NewMetStationSetPanel;
import hec.rss.wq.model.MetData;
import hec.rss.wq.model.ObsDatasetManager;
import hec.rss.wq.ui.OkCancelDialog;
import hec.rss.wq.util.WqI18n;

import java.io.IOException;
import java.util.List;

class NewMetStationValidator implements OkCancelDialog.Validator
{
  private NewMetStationSetPanel panel;
  private WaterQualityMode mode;

  NewMetStationValidator(WaterQualityMode mode, NewMetStationSetPanel panel)
  {
    this.mode = mode;
    this.panel = panel;
  }

  @Override
  public void validate()throws IOException
  {
    // The checks run in a fixed order and the first failure throws, so an empty name is reported
    // even when no station is selected either.
    String name = panel.getName();
    if(name == null || name.isEmpty())
    {
      throw new IOException(WqI18n.create("MetData.Editor.EmptyName").getText());
    }
    else if(mode.hasManagerWithName(name, MetData.class.getName()))
    {
      throw new IOException(WqI18n.create("MetData.Menu.RepeatName").getText());
    }
    else if(mode.hasManagerWithName(name, ObsDatasetManager.class.getName()))
    {
      throw new IOException(WqI18n.create("ObsData.Editor.Error.New.Name.Repeat").getText());
    }

    List<?> stations = panel.getSelectedStations();
    if(stations == null || stations.isEmpty())
    {
      throw new IOException(WqI18n.create("MetData.Menu.ActiveStation").getText());
    }
  }

}
