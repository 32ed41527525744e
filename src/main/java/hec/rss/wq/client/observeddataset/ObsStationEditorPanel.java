/*
 * An editor panel for one observed station, with radio buttons that switch a card layout between a
 * summary table of its variables and a stacked time-series plot. fillPanel stores the station,
 * installs the plot scroll pane and fills both views. setVisible replots whenever the panel is
 * shown, and savePanel queues a later refresh through RefreshRunnable. The table gets a new
 * ObsStationEditorSummaryTableModel on each fill. The plot gathers data containers from each
 * variable's selected data source, bounded by a time window when one is found, and passes them to
 * the plotting utility. Both views read the package-visible _selectedStation field.
 */
package hec.rss.wq.client.observeddataset;

import hec.data.TimeWindow;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PlotLayout;
import hec.rss.wq.client.TimeSeriesDataSourcePlotUtil;
import hec.rss.wq.dataSources.DataSourceFactory;
import hec.rss.wq.dataSources.timeSeries.DssDataSource;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.observed.ObsStation;
import hec.wqenginecore.observed.ObsVariable;
import hec.wqengineimpl.observed.WQObsStation;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import rma.swing.RmaInsets;
import rma.swing.RmaJPanel;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.table.MleHeadRenderer;

public class ObsStationEditorPanel extends JPanel {
        private JTable _summaryTable;
        private JPanel _summaryPlotPanel;
        private G2dPanel _g2dPanel;
        private JPanel _cardPanel;
        private JRadioButton _stackedPlotRadioButton;
        private JRadioButton _summaryRadioButton;
        /**
         * Read by both views and by RefreshRunnable at run time, so it must hold the station last
         * passed to fillPanel.
         */
        ObsStation _selectedStation;
        /**
         * Maps each meridian string, such as "-75", to its {meridian, description} pair. It is
         * filled once in the constructor.
         */
        private Map<String, String[]> _indexMap = new HashMap<>();
        /**
         * Pairs of {meridian in degrees, zone label}, 15 degrees apart, so each step matches one
         * hour of the labelled offset. For example, -75 is -5 hours. MeridianCellRenderer displays
         * element 1.
         */
        private static final String[][] meridianZones = {
                {"-165", "165W Zone X (-11 hours)"}
                , {"-150", "150W Zone W (-10 hours) "}
                , {"-135", "135W Zone V (-9 hours)"}
                , {"-120", "120W Zone U (-8 hours) Example Office"}
                , {"-105", "105W Zone T (-7 hours)"}
                , {"-90", " 90W Zone S (-6 hours)"}
                , {"-75", " 75W Zone R (-5 hours)"}
                , {"-60", " 60W Zone Q (-4 hours)"}
                , {"-45", " 45W Zone P (-3 hours)"}
                , {"-30", " 30W Zone O (-2 hours)"}
                , {"-15", " 15W Zone N (-1 hours)"}
                , {"0", "  0W Zone Z (0 hours) Greenwich Mean Time"}
                , {"15", " 15E Zone A (1 hours)"}
                , {"30", " 30E Zone B (2 hours)"}
                , {"45", " 45E Zone C (3 hours)"}
                , {"60", " 60E Zone D (4 hours)"}
                , {"75", " 75E Zone E (5 hours) Karachi"}
                , {"90", " 90E Zone F (6 hours) Dhaka"}
                , {"105", "105E Zone G (7 hours) Bangkok"}
                , {"120", "120E Zone H (8 hours) Hong Kong"}
                , {"135", "135E Zone I (9 hours) Tokyo"}
                , {"150", "150E Zone K (10 hours) AU Eastern Standard"}
                , {"165", "165E Zone L (11 hours)"}
                , {"180", "180E Zone M (12 hours) Wellington"}
        };

        ObsStationEditorPanel() {
            initComponents();
            _g2dPanel = new G2dPanel();

            // Each meridian in the table is distinct, so the map ends up with one entry per row,
            // 24 in all.
            for (String[] ss : meridianZones) {
                _indexMap.put(ss[0], ss);
            }
            new DefaultComboBoxModel<>(meridianZones);

            _summaryTable = new RmaJTable();
            _summaryTable.getTableHeader().setDefaultRenderer(new MleHeadRenderer());
            JScrollPane scrollPane = new JScrollPane(_summaryTable);
            // Preferred and minimum size are both 650 by 150, so the layout cannot shrink the
            // table below that.
            scrollPane.setPreferredSize(new Dimension(650, 150));
            scrollPane.setMinimumSize(new Dimension(650, 150));

            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            panel.add(scrollPane, BorderLayout.CENTER);

            _summaryPlotPanel = new JPanel();
            // These card names must match the strings passed to CardLayout.show in the two radio
            // handlers. SUMMARY, added first, is the card CardLayout shows first.
            _cardPanel.add(panel, "SUMMARY");
            _cardPanel.add(_summaryPlotPanel, "PLOT");
            // The group makes the two radio buttons mutually exclusive.
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(_stackedPlotRadioButton);
            buttonGroup.add(_summaryRadioButton);

            // setSelected does not fire action listeners, so this line switches no card.
            _stackedPlotRadioButton.setSelected(true);

            // The summary button's listener is attached in initComponents, but this one is
            // attached here.
            _stackedPlotRadioButton.addActionListener(event -> this.stackedPlotRadioButtonActionPerformed());
        }


        /**
         * Creates the radio buttons and the card panel. It must run before the constructor uses
         * _cardPanel or either button.
         */
        private void initComponents() {
            _summaryRadioButton = new RmaJRadioButton("Summary");
            _stackedPlotRadioButton = new RmaJRadioButton("Stacked Plot");
            _cardPanel = new RmaJPanel(new CardLayout());
            _summaryRadioButton.addActionListener(this::summaryRadioButtonActionPerformed);

            this.setLayout(new GridBagLayout());
            JPanel buttonPanel = new RmaJPanel(new GridBagLayout());

            // RELATIVE places each cell after the previous component. A RELATIVE width is
            // next-to-last in the row, and REMAINDER ends the row. The small 0.001 weights give
            // these cells the spare space.
            GridBagConstraints g = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5505, 0, 0);
            buttonPanel.add(_summaryRadioButton, g);
            g = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 0.001, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5505, 0, 0);
            buttonPanel.add(_stackedPlotRadioButton, g);
            // The button row fills horizontally but has no vertical weight.
            g = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 0.001, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.INSETS0000, 0, 0);
            this.add(buttonPanel, g);

            // Only the card panel has a nonzero weighty, so it takes all extra height and fills in
            // both directions.
            g = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 0.001, 0.001, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, RmaInsets.INSETS0000, 0, 0);
            this.add(_cardPanel, g);

        }

        private void summaryRadioButtonActionPerformed(ActionEvent event) {
            // The cast holds because initComponents builds _cardPanel with a CardLayout.
            CardLayout cardLayout = (CardLayout) _cardPanel.getLayout();
            cardLayout.show(_cardPanel, "SUMMARY");
        }

        private void stackedPlotRadioButtonActionPerformed() {
            CardLayout cardLayout = (CardLayout) _cardPanel.getLayout();
            cardLayout.show(_cardPanel, "PLOT");
        }

        public void fillPanel(ObsStation station) {
            // The station is stored before the null check. A null therefore clears
            // _selectedStation but leaves the current table and plot contents as they are.
            _selectedStation = station;
            clearPanel();
            if (_selectedStation == null) return;

            // Selecting the button in code fires no action listener, so the visible card is not
            // changed here.
            _summaryRadioButton.setSelected(true);
            _summaryPlotPanel.setLayout(new BorderLayout());
            // Each call wraps the shared _g2dPanel in a new scroll pane placed at the plot card's
            // center.
            JScrollPane pane = new JScrollPane(_g2dPanel);
            _summaryPlotPanel.add(pane, BorderLayout.CENTER);
            fillSummaryTable(_selectedStation);
            plotTimeSeries(_selectedStation);

        }

        /**
         * With no station, plotTimeSeries only hides the plot panel and returns.
         */
        @Override
        public void setVisible(boolean test) {

            if (test) {
                this.plotTimeSeries(_selectedStation);
            }

            super.setVisible(test);
        }


        private void clearPanel() {
        }

        public void savePanel() {
            // invokeLater runs the refresh on the event thread after pending events, rereading
            // _selectedStation at that time.
            SwingUtilities.invokeLater(new ObsStationEditorPanel$RefreshRunnable(this));

        }

        /**
         * Builds a new model on each call. The model reads station.getVariables() for its row
         * count, so the station must not be null.
         */
        final void fillSummaryTable(ObsStation station) {
            ObsStationEditorSummaryTableModel summaryTableModel = new ObsStationEditorSummaryTableModel();
            summaryTableModel.setObsStation(station);
            _summaryTable.setModel(summaryTableModel);
        }

        final void plotTimeSeries(ObsStation station) {
            // The plot panel is hidden first, so a null station leaves it hidden with nothing
            // plotted.
            _g2dPanel.setVisible(false);
            PlotLayout plotLayout = new PlotLayout();
            if (station == null) return;
            List<ObsVariable> variables = station.getVariables();
            TimeWindow timeWindow = null;
            // The break only leaves the inner data-source loop, so the window comes from the last
            // variable whose selected source is found. With variables A then B both matching, B's
            // window is used. If nothing matches, timeWindow stays null and the data is read
            // without bounds.
            for (ObsVariable var : variables) {
                List<Data> dataList;
                dataList = var.getDataSources();
                for (Data data : dataList) {
                    if (data.getName().equals(var.getSelectedDataSourceName())) {
                        timeWindow = TimeSeriesDataSourcePlotUtil.getTimeWindow2(data);
                        break;
                    }
                }
            }


            // Insertion order makes the plots follow variable order. Keys are display names, and a
            // repeated name replaces the earlier list while keeping its first position.
            Map containerMap = new LinkedHashMap<>();


            for (ObsVariable var : variables) {
                List<Data> dataList = var.getDataSources();
                for (Data data : dataList) {
                    if (data.getName().equals(var.getSelectedDataSourceName())) {
                        DataSource source = DataSourceFactory.createDataSource(data);
                        // Sources that are not a TimeSeriesDataSource get no entry and are not
                        // plotted.
                        if (source instanceof TimeSeriesDataSource) {
                            List containers = new ArrayList<>();
                            containerMap.put(var.getDisplayName(), containers);
                            TimeSeriesDataSource tsSource = (TimeSeriesDataSource) source;
                            if (timeWindow != null) {
                                ParameterMap tswMap = new ParameterMap();
                                tswMap.setParameter(TimeSeriesDataSource.TIME_WINDOW_PARAMETER, timeWindow);
                                // DSS data that is profile data, or DSS data on a profile station,
                                // is read as paired data for each DSS source. The station cast
                                // runs only when isProfileData is false, and then the station must
                                // be a WQObsStation.
                                if (data instanceof DssData && (((DssData) data).isProfileData() || ((WQObsStation) station).isProfileStation())) {
                                    List<DssDataSource> sources;
                                    DssData dssData = (DssData) data;
                                    sources = TimeSeriesDataSourcePlotUtil.getDssDataSources(dssData);
                                    sources.forEach(it -> containers.add(it.getPairedData(tswMap)));
                                } else
                                    containers.addAll(tsSource.getTimeSeries(tswMap));

                            } else {
                                // The same profile split as above, but reading without a time
                                // window.
                                if (data instanceof DssData && (((DssData) data).isProfileData() || ((WQObsStation) station).isProfileStation())) {
                                    List<DssDataSource> sources;
                                    DssData dssData = (DssData) data;
                                    sources = TimeSeriesDataSourcePlotUtil.getDssDataSources(dssData);
                                    sources.forEach(it -> containers.add(it.readPairedData()));
                                } else
                                    containers.addAll(((TimeSeriesDataSource) source).getTimeSeries());

                            }
                        }
                    }
                }
            }
            // Draws the collected containers onto _g2dPanel using the new plot layout.
            TimeSeriesDataSourcePlotUtil.plotDataContainers(_g2dPanel, plotLayout, containerMap);
        }

}
