/*
 * Turns observed-data containers and DSS records into plot input for a G2dPanel.
 * plotDataContainers gives each non-empty map entry its own viewport, converts each container
 * through DataSetFactory into a time-series or paired data set, sets axis titles and units, then
 * builds the panel and pins every label font to size 12. getDssDataSources expands one DSS record
 * into one source per path that the active simulation time window lets through, and getTimeWindow2
 * finds a data item's time window, falling back to the dates in a DSS path. All members are static
 * and the class cannot be instantiated.
 */
package hec.rss.wq.client;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.data.Parameter;
import hec.data.TimeWindow;
import hec.gfx2d.G2dData;
import hec.gfx2d.G2dLabel;
import hec.gfx2d.G2dLabelDrawProp;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PairedDataSet;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DSSPathname;
import hec.io.DataContainer;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;
import hec.rss.client.RSimSimulationMode;
import hec.rss.wq.dataSources.DataSourceFactory;
import hec.rss.wq.dataSources.pairedData.SelectionTypeUtils;
import hec.rss.wq.dataSources.timeSeries.DssDataSource;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.timeSeries.DssData;

import java.awt.Component;
import java.awt.Container;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Utility methods for plotting data in a G2dPanel
 *
 */
public class TimeSeriesDataSourcePlotUtil {

  private TimeSeriesDataSourcePlotUtil() {
    throw new AssertionError("Utility class should not be instantiated");
  }

  /**
   * Parses a day, an English month abbreviation and a four-digit year in ddMMMyyyy form; a new
   * formatter is made on each call, and text that fails to parse is logged and yields null.
   */
  private static Date parseDate(String dateString) {
    Date date = null;
    SimpleDateFormat formatter = new SimpleDateFormat("ddMMMyyyy",
        Locale.ENGLISH);
    try {
      date = formatter.parse(dateString);
    } catch (ParseException e) {
      FluentLogger.forEnclosingClass().atWarning().log("Error parsing date: " + dateString);
    }
    return date;
  }

  public static List getDssDataSources(DssData dssData) {
    List<DssDataSource> list = new ArrayList<>();

    // Stays null unless the current client mode is a simulation mode with a non-null simulation
    // time window; that null is then passed on to the path filter.
    TimeWindow window = null;
    ClientMode mode = ClientApp.frame().getCurrentMode();

    if (mode instanceof RSimSimulationMode) {
      TimeWindow tw = ((RSimSimulationMode) mode).getSimTimeWindow();
      if (tw != null) {
        window = tw;
      }
    }

    List<String> paths = SelectionTypeUtils.filterPathsByWindow(dssData.getDssFilePath(),
        dssData.getDssPath(), window);
    // Each matching path gets a new DssData built from the original, named after that path's E
    // part and pointed at that path.
    for (String pathname : paths) {
      DssData d = new DssData(dssData);
      d.setName(new DSSPathname(pathname).getEPart());
      d.setDssPath(pathname);
      DssDataSource ds = new DssDataSource(d);
      list.add(ds);
    }
    return list;
  }

  public static void plotDataContainers(G2dPanel plotPanel, PlotLayout pl,
      Map<String, List<DataContainer>> containers) {
    for (Map.Entry<String, List<DataContainer>> entry : containers.entrySet()) {
      List<DataContainer> dcs = entry.getValue();

      // Axis labels are the title, a line break, then units in parentheses, e.g. {"Temperature",
      // "C"} gives Temperature with (C) on the next line.
      MessageFormat mf = new MessageFormat("{0}\n({1})");
      if (!dcs.isEmpty()) {

        // Empty lists add no viewport; each non-empty entry becomes one viewport whose curves all
        // go on the Y1 axis.
        ViewportLayout viewportLayout = pl.addViewport();

        for (DataContainer dc : dcs) {
          G2dData data = DataSetFactory.create(dc);
          String ytitle = "";
          if (data instanceof TimeSeriesDataSet) {
            TimeSeriesContainer container = (TimeSeriesContainer) dc;
            data.setName(((TimeSeriesContainer) dc).getParameterName());
            ytitle = container.getParameterName();
          }
          if (data instanceof PairedDataSet) {
            PairedDataContainer container = (PairedDataContainer) dc;
            // A paired container without labels gets its X parameter name as its only label.
            if (container.getLabels() == null) {
              container.setLabels(new String[]{container.xparameter});
              container.labelsUsed = true;
            }
            PairedDataSet pairedData = (PairedDataSet) data;
            PairedDataContainer pairedDataContainer = container;

            ViewportLayout vp = viewportLayout;
            // Depth or elevation on X is moved to the Y axis: the parameter ids are swapped and
            // the data set is told to swap its values, so the profile is drawn with depth or
            // elevation vertical.
            if (pairedData.getXParameterId() == Parameter.PARAMID_DEPTH
                || pairedData.getXParameterId() == Parameter.PARAMID_ELEV) {

              pairedDataContainer.switchXyAxis = true;
              int tempX = pairedData.getXParameterId();
              pairedData.setXParameterId(pairedData.getYParameterId());
              pairedData.setYParameterId(tempX);

              pairedData.setSwapXYValues(true);
            }
            // After such a swap, depth on Y1 makes that axis reversed.
            if (pairedData.getYParameterId() == Parameter.PARAMID_DEPTH) {
              vp.setAxisReversed("Y1", true);
            }

            PairedDataSet p = pairedData;
            PairedDataContainer pdc = pairedDataContainer;
            ViewportLayout v = vp;
            String yTitle = pdc.yparameter;
            // Trace: original X depth, Y temperature. After the swap X is temperature and Y is
            // depth, so yTitle takes depth's parameter name and the inner X test fails; a Y id of
            // -1 keeps the container's own yparameter text.
            if (p.getYParameterId() != -1) {
              yTitle = Parameter.getParameter(p.getYParameterId()).getParameter();
              if (p.getXParameterId() == Parameter.PARAMID_DEPTH
                  || p.getXParameterId() == Parameter.PARAMID_ELEV) {
                yTitle = Parameter.getParameter(p.getXParameterId()).getParameter();
              }
            }
            ytitle = yTitle;

            pairedData = (PairedDataSet) data;
            pairedDataContainer = container;

            p = pairedData;
            pdc = pairedDataContainer;

            String xTitle = pdc.xparameter;

            // In the same example xTitle takes temperature's name; an X id of -1 keeps the
            // container's xparameter text.
            if (p.getXParameterId() != -1) {
              xTitle = Parameter.getParameter(p.getXParameterId()).getParameter();
              if ((p.getXParameterId() == Parameter.PARAMID_DEPTH
                  || p.getXParameterId() == Parameter.PARAMID_ELEV) && p.getYParameterId() != -1) {
                xTitle = Parameter.getParameter(p.getYParameterId()).getParameter();
              }
            }

            // The X1 label is rewritten for each paired curve, so with several curves in one
            // viewport the last one's title and units are shown.
            data.setName(container.yparameter + " -");
            data.xunits = container.xunits;
            data.yunits = container.yunits;
            v.setAxisLabel("X1", mf.format(new String[]{xTitle, data.xunits}));
          }
          String units = "";

          if (data instanceof TimeSeriesDataSet) {
            TimeSeriesDataSet tsd = (TimeSeriesDataSet) data;
            units = tsd.getData().units;
          } else if (data instanceof PairedDataSet) {
            PairedDataSet psd = (PairedDataSet) data;
            units = psd.getData().yunits;
          }
          // Y1 label and name are likewise set once per curve, so the last curve in the viewport
          // decides them.
          viewportLayout.setAxisLabel("Y1", mf.format(new String[]{ytitle, units}));

          viewportLayout.addCurve("Y1", data);
          viewportLayout.setAxisName("Y1", mf.format(new String[]{ytitle, units}));
        }
      }
    }

    // The labels exist only once buildComponents has laid out the PlotLayout, so the font pass
    // must come after it; setting minimum, maximum and current size all to 12 fixes the size.
    plotPanel.buildComponents(pl);
    List<G2dLabel> labels = findLabels(plotPanel);
    for (G2dLabel label : labels) {
      G2dLabelDrawProp props = label.getProperties();
      props.setMaxFontSize(12);
      props.setFontSize(12);
      props.setMinFontSize(12);
      label.setProperties(props);
    }

    plotPanel.setVisible(true);
    plotPanel.revalidate();
  }

  /**
   * Prefers the window the time-series source reports; only a DSS source without one falls back to
   * its path's D and E parts as start and end dates. The result is null for data that is not time
   * series or when the start fails to parse.
   */
  public static TimeWindow getTimeWindow2(Data data) {
    TimeWindow w = null;
    DataSource dataSource = DataSourceFactory.createDataSource(data);
    if (dataSource instanceof TimeSeriesDataSource) {
      w = ((TimeSeriesDataSource) dataSource).getTimeWindow();
      if (w == null && dataSource instanceof DssDataSource) {
        DSSPathname pathname = new DSSPathname(((DssDataSource)dataSource).getDssData().getDssPath());
        Date start = parseDate(pathname.getDPart());
        Date end = parseDate(pathname.getEPart());
        if (start != null) {
          w = new TimeWindow(start, true, end, true);
        }
      }
    }
    return w;
  }

  /**
   * Depth-first search through nested containers; a G2dLabel is collected but not searched inside.
   */
  private static List<G2dLabel> findLabels(Container container) {
    List<G2dLabel> results = new ArrayList<>();
    Component[] components =  container.getComponents();
    for (Component component : components) {
      if (component instanceof G2dLabel) {
        results.add((G2dLabel) component);
      } else if (component instanceof Container) {
        results.addAll(findLabels((Container) component));
      }
    }
    return results;
  }

  static class DataSetFactory {

    private DataSetFactory() {
      throw new AssertionError("Factory class should not be instantiated");
    }

    /**
     * Wraps the container in a paired or time-series data set, and returns null for any other
     * container type.
     */
    static G2dData create(DataContainer container) {

      G2dData data = null;

      if (container instanceof PairedDataContainer) {
        data = new PairedDataSet((PairedDataContainer) container);
      } else if (container instanceof TimeSeriesContainer) {
        data = new TimeSeriesDataSet((TimeSeriesContainer) container);
      }
      return data;
    }
  }
}
