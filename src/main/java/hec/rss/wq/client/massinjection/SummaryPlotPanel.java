/*
 * Draws a time-series plot of the selected data sources of a mass injection site, with one
 * viewport for each source that returns data. plotTimeSeries merges the site's constituents with
 * those of the tree node's children and sorts them. It then walks that list twice: first to widen
 * one time window over all selected sources, then to read each source's series within that window
 * and add the curves. In a simulation mode that has a time window, that window replaces the merged
 * one. Once the layout is built, every label in the G2dPanel tree is pinned to a 12-point font.
 */
package hec.rss.wq.client.massinjection;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.data.TimeWindow;
import hec.gfx2d.G2dLabel;
import hec.gfx2d.G2dLabelDrawProp;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.ViewportLayout;
import hec.io.TimeSeriesContainer;
import hec.rss.client.RSimSimulationMode;
import hec.rss.wq.client.initialcondition.ConstituentComparator;
import hec.rss.wq.dataSources.DataSourceFactory;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.massinjection.MassInjectionConstituentData;
import hec.wqengineimpl.massInjection.WQMassInjectionSet;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;
import hec.wqengineimpl.massInjection.WQMassInjectionSiteData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeNode;

import rma.swing.RmaInsets;

/**
 * Holds a single G2dPanel in a scroll pane, and each fillPanel call replaces the plot layout
 * inside it.
 */
public class SummaryPlotPanel extends JPanel {
  /**
   * Created once in buildControls and reused, since plotTimeSeries rebuilds its components on each
   * call.
   */
  private G2dPanel _g2dPanel;

  public SummaryPlotPanel() {
    super(new GridBagLayout());

    buildControls();
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension defaultSize = super.getPreferredSize();
    return defaultSize;
  }

  private void buildControls() {

    _g2dPanel = new G2dPanel();
    GridBagConstraints gbcGeneral2 = new GridBagConstraints();
    gbcGeneral2.gridx = GridBagConstraints.RELATIVE;
    gbcGeneral2.gridy = GridBagConstraints.RELATIVE;
    gbcGeneral2.gridwidth = 1;
    // Weights of 1.0 on both axes with BOTH fill let the scroll pane take all the space the
    // GridBagLayout gives this panel.
    gbcGeneral2.weightx = 1.0;
    gbcGeneral2.weighty = 1.0;
    gbcGeneral2.anchor = GridBagConstraints.NORTHWEST;
    gbcGeneral2.fill = GridBagConstraints.BOTH;
    gbcGeneral2.insets = RmaInsets.INSETS5505;
    add(new JScrollPane(_g2dPanel), gbcGeneral2);
  }

  /**
   * Plots the selected time series of the given mass injection site data.
   */
  public void fillPanel(WQMassInjectionSet massInjectionSet, WQMassInjectionSite massInjectionSite,
      WQMassInjectionSiteData data, ConstituentSet constituentSet, MassInjectSiteTreeNode root) {

    plotTimeSeries(massInjectionSet, massInjectionSite, data, constituentSet, root);
  }

  private void plotTimeSeries(WQMassInjectionSet massInjectionSet, WQMassInjectionSite massInjectionSite,
      WQMassInjectionSiteData data, ConstituentSet constituentSet, MassInjectSiteTreeNode root) {
    // Hidden while its layout is rebuilt, then shown and revalidated at the end.
    _g2dPanel.setVisible(false);

    PlotLayout plotLayout = new PlotLayout();
    // Puts the units on a second line in parentheses, so "Temperature" and "C" become
    // "Temperature\n(C)".
    MessageFormat yAxisLabelFmt = new MessageFormat("{0}\n({1})");

    // When any of these four is null, the method returns after the plot was hidden above, so the
    // panel stays hidden.
    if (massInjectionSet != null && massInjectionSite != null && data != null && constituentSet != null) {
    } else {
      return;
    }

    TimeWindow tw = null;
    // Starts from the constituents that data returns for the set's full constituent list, and the
    // constituents of the child nodes are appended to this list below.
    List<Constituent> constituentList = data.getConstituents((List) constituentSet.getConstituentList());

    // add the constituents of the child nodes
    List<Constituent> constituents = new ArrayList<>();
    int num = root.getChildCount();
    for (int i = 0; i < num; i++) {
      TreeNode node = root.getChildAt(i);
      ConstituentTreeNode cNode = (ConstituentTreeNode) node;
      Constituent c = cNode.getConstituent();
      constituents.add(c);
    }
    // Removing the ones already present before appending keeps each constituent once: a site list
    // [A, B] and child nodes [B, C] give [A, B, C].
    constituents.removeAll(constituentList);
    constituentList.addAll(constituents);

    // Viewports are added in this sorted order, so the comparator decides the order of the plots.
    Collections.sort(constituentList, new ConstituentComparator());

    for (Constituent constituent : constituentList) {
      // Get all active time series datasources for the constituent
      MassInjectionConstituentData miData = data.getMassInjectionConstituentData(constituent);
      if (miData != null) {
        List<Data> dataSourceList = miData.getDataSources();

        for (Data dataSource : dataSourceList) {
          Data activeDSToCompareWith;
          // Only the data source whose name equals that of the constituent's selected source
          // counts, and a constituent with no selected source adds nothing.
          if ((activeDSToCompareWith = miData.getSelectedDataSource()) != null && dataSource.getName().equals(activeDSToCompareWith.getName())) {
            DataSource dataSourceReal = DataSourceFactory.createDataSource(dataSource);
            if (dataSourceReal instanceof TimeSeriesDataSource) {
              TimeSeriesDataSource timeSeriesDataSource = (TimeSeriesDataSource) dataSourceReal;
              TimeWindow window = timeSeriesDataSource.getTimeWindow();
              if (window != null) {
                // The first window found becomes tw and later ones only widen it, so windows over
                // days 1–10 and 5–20 give days 1–20.
                if (tw == null) {
                  tw = window;
                }
                else {
                  if (window.getStartDate().before(tw.getStartDate())) {
                    tw.setStartDate(window.getStartDate());
                  }
                  if (window.getEndDate().after(tw.getEndDate())) {
                    tw.setEndDate(window.getEndDate());
                  }
                }
              }
            }
          }
        }
      }
    }

    // use the simulation time window when available
    ClientMode clientApp = ClientApp.frame().getCurrentMode();
    // In a simulation mode with a non-null simulation window, that window replaces the merged one.
    if (clientApp instanceof RSimSimulationMode) {
      RSimSimulationMode rssMode = (RSimSimulationMode) clientApp;
      TimeWindow timeWindow =  rssMode.getSimTimeWindow();
      if(timeWindow != null) {
        tw = timeWindow;
      }
    }


    for (Constituent constituent : constituentList) {

      // Get all active time series datasources for the constituent
      MassInjectionConstituentData miData = data.getMassInjectionConstituentData(constituent);
      if (miData != null) {
        List<Data> dataSourceList = miData.getDataSources();

        for (Data dataSource : dataSourceList) {
          Data activeDSToCompareWith = null;
          // Second pass, with the same selection as the first, but now reading the series: clipped
          // to tw through TIME_WINDOW_PARAMETER when a window exists, otherwise the source's full
          // series.
          if ((activeDSToCompareWith = miData.getSelectedDataSource()) != null && dataSource.getName().equals(activeDSToCompareWith.getName())) {
            DataSource dataSourceReal = DataSourceFactory.createDataSource(dataSource);
            if (dataSourceReal instanceof TimeSeriesDataSource) {
              TimeSeriesDataSource timeSeriesDataSource = (TimeSeriesDataSource) dataSourceReal;
              List<TimeSeriesContainer> tsContainerList;
              if(tw != null) {
                ParameterMap params = new ParameterMap();
                params.setParameter(TimeSeriesDataSource.TIME_WINDOW_PARAMETER, tw);
                tsContainerList = timeSeriesDataSource.getTimeSeries(params);
              }
              else {
                tsContainerList = timeSeriesDataSource.getTimeSeries();
              }
              // Add to viewport
              if(!tsContainerList.isEmpty()) {
                ViewportLayout viewportLayout = plotLayout.addViewport();
                for (TimeSeriesContainer tsContainer : tsContainerList) {
                  TimeSeriesDataSet dataset = new TimeSeriesDataSet(tsContainer);
                  dataset.setName(timeSeriesDataSource.getName());
                  dataset.setName(constituent.getDisplayName() + " - " + timeSeriesDataSource.getName());

                  String axisLabel = yAxisLabelFmt.format(new String[]{constituent.getDisplayName(), tsContainer.units});
                  // Each container sets the Y1 label again, so with several containers the label
                  // shows the last container's units.
                  viewportLayout.setAxisLabel("Y1", axisLabel);
                  viewportLayout.addCurve("Y1", dataset);
                  viewportLayout.setAxisName("Y1", viewportLayout.getAxisLabel("Y1"));
                }
              }
            }
          }
        }
      }
    }

    _g2dPanel.buildComponents(plotLayout);

    // Setting the minimum, maximum and current size all to 12 fixes every label in the built plot
    // at 12 points.
    List<G2dLabel> allLabels = collectLabels(_g2dPanel);
    for (G2dLabel label : allLabels) {
      G2dLabel g2dLabel = label;
      G2dLabelDrawProp props = g2dLabel.getProperties();
      props.setMaxFontSize(12);
      props.setFontSize(12);
      props.setMinFontSize(12);
      g2dLabel.setProperties(props);
    }

    _g2dPanel.setVisible(true);
    _g2dPanel.revalidate();
  }

  /**
   * Searches the component tree depth first and returns labels in component order; a G2dLabel is
   * collected without looking inside it, and other containers are searched recursively.
   */
  private List<G2dLabel> collectLabels(Container container) {
    List<G2dLabel> labels = new ArrayList();
    Component[] components = container.getComponents();

    Component[] componentArray = components;
    int count = components.length;

    for (int i = 0; i < count; ++i) {
      Component comp = componentArray[i];
      if (comp instanceof G2dLabel) {
        labels.add((G2dLabel) comp);
      }
      else if (comp instanceof Container) {
        labels.addAll(this.collectLabels((Container) comp));
      }
    }

    return labels;
  }
}
