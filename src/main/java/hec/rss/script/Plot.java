/*
 * Shows script data as a plot through the current client mode, when that mode supports plotting,
 * then sizes and places the dialog.
 */
package hec.rss.script;

import hec.client.PlottableMode;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;

public class Plot extends hec.script.Plot
{
  public void plot()
  {
    // With no data set list nothing is plotted.
    if (_dataSetList == null) {
      return;
    }
    ClientApp.app();
    ClientMode cm = ClientApp.frame().getCurrentMode();
    // Modes that cannot plot are ignored silently.
    if (cm instanceof PlottableMode) {
      PlottableMode pm = (PlottableMode) cm;
      System.out.println("plot: plotting " + _dataSetList.size() + " data element(s)");
      _dialog = pm.displayPlot(_dataSetList, _title, true, _colorVec, _timeWindow);
      setSizeAndLoc();
    }
  }

  public void plotIcon(String elementName)
  {
    ClientMode cm = ClientApp.frame().getCurrentMode();
    if (cm instanceof PlottableMode) {
      PlottableMode pm = (PlottableMode) cm;
      // The element name serves as both data and title, with no colors.
      _dialog = pm.displayPlot(elementName, elementName, true, null, _timeWindow);
      setSizeAndLoc();
    }
  }
}
