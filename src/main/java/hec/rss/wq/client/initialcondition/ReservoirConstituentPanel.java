/*
 * Lets the user choose where one constituent's initial reservoir concentration comes from: a combo
 * box switches a CardLayout between a DSS paired-data card, which has a plot, and a user-entered
 * elevation table. fillPanel binds a reservoir, an initial-condition set and a constituent. It
 * then finds, or creates, the source selection stored in the set under the constituent id and the
 * reservoir, makes sure both "Paired Data" and "DSS" entries exist, fills both cards, and selects
 * the stored key in the combo. save writes both cards and stores the chosen key back into the
 * selection. Changes to the modified state are reported to the registered ModifiableListeners
 * unless suppressModifiedEvents is set.
 */
package hec.rss.wq.client.initialcondition;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.data.TimeWindow;
import hec.event.ModifiableListener;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PlotLayout;
import hec.io.DataContainer;
import hec.io.PairedDataContainer;
import hec.rss.client.RSimSimulationMode;
import hec.rss.wq.client.TimeSeriesDataSourcePlotUtil;
import hec.rss.wq.dataSources.dss.BaseDssPanel;
import hec.rss.wq.dataSources.pairedData.PairedDataDSSPanel;
import hec.rss.wq.dataSources.pairedData.PairedDataPanel;
import hec.rss.wq.dataSources.timeSeries.DssDataSource;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.pairedData.PairedCurveData;
import hec.wqenginecore.dataSource.pairedData.PairedData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqenginecore.jackson.Entry;
import hec.wqengineimpl.initialCondition.InitialConditionsSourceSelection;
import hec.wqengineimpl.initialCondition.WQInitialConditionSet2;
import hec.wqengineimpl.initialCondition.WQMap;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJPanel;

/**
 * Panel that assists with defining a single initial reservoir concentration
 * for a given constituent.<br>
 * For a given constituent, the panel presents:
 * <ol>
 * <li>Select Source for Constituent conc values</li>
 * <li>for chosen source, show details of that source</li>
 * <li>if DSS source is chosen, include a plot of the data source</li>
 * </ol>
 */
public class ReservoirConstituentPanel extends RmaJPanel
{
    private static final FluentLogger logger = FluentLogger.forEnclosingClass();

    /**
     * The combo shows these localized labels, but the selection is stored under the fixed keys
     * "DSS" and "Paired Data"; fillPanel and save convert between the two.
     */
    private static final String userSourceLabel = WqI18n.create("IC.ReservoirConstituentPanel.User").getText();
    public static final String DSS = WqI18n.create("IC.ReservoirConstituentPanel.DSS").getText();

    /**
     * Its items are the same strings used as the card names, so the selected item can be passed
     * straight to the CardLayout.
     */
    private RmaJComboBox<String> _dataSourceCombo;
    private DefaultComboBoxModel<String> _comboModel;
    private JPanel _cardPanel;
    private PairedDataPanel _dssPanel;
    private ReservoirConstituentDepthPanel _tablePanel;
    private G2dPanel _dssPlot;
    private SubDomainRef _reservoir;
    private WQInitialConditionSet2 _icSet;
    private Constituent _constituent;
    /**
     * Listeners are called in reverse order of registration by fireModifiedStateChanged.
     */
    private final transient List<ModifiableListener> modifiableListeners = new ArrayList<>();
    /** To turn on/off firing of modified events **/
    protected transient boolean suppressModifiedEvents = false;

    public ReservoirConstituentPanel()
    {
        super(new GridBagLayout());
        initComponents();
        addListeners();
    }

    private void initComponents()
    {
        GridBagConstraints c;

        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.INSETS5505;
        add(new JSeparator(), c);

        JLabel _dataSourceLabel = WqI18n.create("IC.ReservoirConstituentPanel.Label.DataSource").createJLabel();
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.INSETS5505;
        add(_dataSourceLabel, c);

        String[] labels = { DSS,
                            userSourceLabel };
        _comboModel = new DefaultComboBoxModel<>(labels);
        // Starts with no item selected; fillPanel picks one.
        _comboModel.setSelectedItem(null);
        _dataSourceCombo = new RmaJComboBox<>(_comboModel);
        _dataSourceCombo.setModifiable(true);

        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.INSETS5505;
        add(_dataSourceCombo, c);

        // the display panel

        _cardPanel = new RmaJPanel(new CardLayout());
        // A titled border with an empty title.
        _cardPanel.setBorder(BorderFactory.createTitledBorder(""));

        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = RmaInsets.INSETS5505;
        add(_cardPanel, c);

        _tablePanel = buildTablePanel();
        // Each card is registered under the same label string as its combo item, which lets
        // dataSourceComboChanged show the card named by the selected item.
        _cardPanel.add(_tablePanel, userSourceLabel);

        // The constraints passed in are replaced inside the method, so the caller's constraints
        // are not changed.
        _dssPanel = buildDssPanel(c);
        _cardPanel.add(_dssPanel, DSS);
    }

    private PairedDataPanel buildDssPanel(GridBagConstraints c)
    {
        PairedDataPanel panel = new PairedDataPanel();
        _dssPlot = new G2dPanel();
        _dssPlot.buildDefaultComponents();

        c = new GridBagConstraints();
        c.gridx = 0;
        // Puts the plot in grid row 20 of the DSS panel, spanning the full width and taking extra
        // space.
        c.gridy = 20;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = RmaInsets.INSETS5505;
        panel.add(_dssPlot, c);

        return panel;
    }

    private ReservoirConstituentDepthPanel buildTablePanel()
    {
        return new ReservoirConstituentDepthPanel();
    }

    protected void addListeners()
    {
        _dataSourceCombo.addItemListener(this::dataSourceComboChanged);

        // Each change to the DSS panel's "DssData" property redraws the plot.
        _dssPanel.addPropertyChangeListener("DssData", this::propertyChange);
    }

    private void propertyChange(PropertyChangeEvent evt)
    {
        plotDssData();
    }

    private void plotDssData()
    {
        // When the DSS panel has no container, the plot is cleared and nothing else is done.
        PairedDataContainer pdc = ((PairedDataDSSPanel) _dssPanel).getPairedDataContainer();
        if (pdc == null)
        {
            _dssPlot.clearPanel();
            return;
        }
        // Describes the chosen record as a DSS profile using the container's file name and full
        // path. It then gets that record's sources and time window, reads paired data from each
        // source for that window, and plots them all under the display name of the constituent set
        // by fillPanel.
        DssData dssData = new DssData();
        dssData.setDssFilePath(pdc.fileName);
        dssData.setDssPath(pdc.getFullName());
        dssData.setIsProfile(true);
        List<DssDataSource> dataSource = TimeSeriesDataSourcePlotUtil.getDssDataSources(dssData);
        TimeWindow window = TimeSeriesDataSourcePlotUtil.getTimeWindow2(dssData);

        ParameterMap parms = new ParameterMap();
        parms.put(TimeSeriesDataSource.TIME_WINDOW_PARAMETER, window);
        List<DataContainer> list = dataSource.stream().map(source -> source.getPairedData(parms)).collect(Collectors.toList());
        PlotLayout pl = new PlotLayout();
        TimeSeriesDataSourcePlotUtil.plotDataContainers(_dssPlot, pl, Map.of(_constituent.getDisplayName(), list));
    }

    private void dataSourceComboChanged(ItemEvent iev)
    {
        // Changing the selection fires a DESELECTED event for the old item and a SELECTED event
        // for the new one; only the selection is acted on.
        if (ItemEvent.DESELECTED == iev.getStateChange())
            return;

        String cardToShow = (String) _dataSourceCombo.getSelectedItem();
        CardLayout cardLayout = (CardLayout) _cardPanel.getLayout();
        cardLayout.show(_cardPanel, cardToShow);
    }

    public void fillPanel(SubDomainRef reservoir, WQInitialConditionSet2 icSet, Constituent cs)
    {
        _reservoir = reservoir;
        _icSet = icSet;
        _constituent = cs;

        // The fields are assigned before this check, so after an early return they hold whatever
        // was passed in, including nulls.
        if (reservoir == null || icSet == null || cs == null)
        {
            logger.atInfo().log("fillPanel called with null parameter, reservoir: %s, icSet: %s, constituent: %s", reservoir, icSet, cs);
            return;
        }

        // make sure that event notification is suppressed while table is initialized
        boolean fire = forwardModifiedEvents();

        // Modified-event forwarding is turned off while the cards are filled and set back to its
        // earlier value afterwards.
        setFowardModifiedEvents(false);

        // Calling this may create and store empty maps and an empty selection in the
        // initial-condition set.
        InitialConditionsSourceSelection<Data> sourceSelection = getSourceSelection();

        // guarantee that the paired data and DSS sources exist
        if (!sourceSelection.containsKey("Paired Data"))
            sourceSelection.put("Paired Data", new PairedData());
        if (!sourceSelection.containsKey("DSS"))
            sourceSelection.put("DSS", new PairedCurveData());

        // the DSS panel gets the simulation time window, when there is one
        ClientMode mode = ClientApp.frame().getCurrentMode();

        // Stays null unless the current mode is a simulation mode that has a time window.
        ParameterMap parms = null;
        if (mode instanceof RSimSimulationMode)
        {
            TimeWindow tw = ((RSimSimulationMode) mode).getSimTimeWindow();
            if (tw != null)
            {
                parms = new ParameterMap();
                parms.put(TimeSeriesDataSource.TIME_WINDOW_PARAMETER, tw);
            }
        }

        List<Entry<String, Data>> entries = sourceSelection.getEntries();
        for (Entry<String, Data> e : entries)
        {
            String key = e.getKey();
            if (key.equals("Paired Data"))
            {
                _tablePanel.fillPanel(cs, (PairedData) e.getValue());
            }
            else if (key.equals("DSS"))
            {
                ((PairedDataDSSPanel) _dssPanel).fillPanel((DssData) e.getValue(), parms);
            }
        }

        String key = sourceSelection.getSelectedKey();
        // A missing key, or one with no entry behind it, falls back to "Paired Data", and that key
        // is written back into the selection.
        if (key == null || !sourceSelection.containsKey(key))
        {
            key = "Paired Data";
            sourceSelection.setSelectedKey(key);
        }

        String selectedItem = null;
        if ("DSS".equals(key))
            selectedItem = DSS;
        else if ("Paired Data".equals(key))
            selectedItem = userSourceLabel;

        // Selecting the item fires the combo's item listener, which shows the matching card.
        _dataSourceCombo.setSelectedItem(selectedItem);

        setFowardModifiedEvents(fire);
        // Clears the modified flag only after forwarding has been restored.
        setModified(false);
    }

    private InitialConditionsSourceSelection<Data> getSourceSelection()
    {
        Objects.requireNonNull(_icSet, "WQInitialConditionSet2 must not be null");
        Objects.requireNonNull(_constituent, "Constituent must not be null");
        Objects.requireNonNull(_reservoir, "Reservoir must not be null");
        WQMap reservoirSourcesMap = _icSet.getReservoirSourcesMap();
        // Two-level lookup: constituent id leads to a WQMap, and reservoir leads to the selection.
        // computeIfAbsent stores any missing level, so the lookup also creates the entries.
        WQMap csrMap = (WQMap) reservoirSourcesMap.computeIfAbsent(_constituent.getId(), k -> new WQMap());

        InitialConditionsSourceSelection<Data> sourceSelection = (InitialConditionsSourceSelection<Data>) csrMap.computeIfAbsent(_reservoir,
                                                                                                                                k -> new InitialConditionsSourceSelection<Data>());
        return sourceSelection;
    }

    @Override
    public void save()
    {
        try
        {
            // The table check may throw IOException before the DSS card is saved; the catch below
            // rethrows it as a RuntimeException.
            _tablePanel.savePanel();
            ((BaseDssPanel) _dssPanel).save();
            String selectedSourceLabel = (String) _dataSourceCombo.getSelectedItem();

            // This check runs only after both cards have been saved.
            if (_constituent == null || _reservoir == null)
            {
                logger.atInfo().log("Unexpected null constituent or reservoir, constituent: %s, reservoir: %s", _constituent, _reservoir);
                return;
            }
            String sourceName = null;
            if (DSS.equals(selectedSourceLabel))
                sourceName = "DSS";
            else if (userSourceLabel.equals(selectedSourceLabel))
                sourceName = "Paired Data";

            // When the combo shows neither label, the stored selected key is left as it was.
            if (sourceName != null)
            {
                InitialConditionsSourceSelection<Data> sourceSelection = getSourceSelection();
                sourceSelection.setSelectedKey(sourceName);
            }

            setModified(false);
        }
        catch (IOException e)
        {
            throw (new RuntimeException(e));
        }
    }

    public void validateData() throws IOException
    {
        // Only the user table is checked, whichever source is selected.
        _tablePanel.validateData();
    }

    // --------------------------------------------------------------------------------
    // modified state handling, firing modified state changed events
    // --------------------------------------------------------------------------------
    @Override
    public void setModified(boolean modified)
    {
        // While suppressed, the flag is not changed at all, not just left unreported.
        if (suppressModifiedEvents)
            return;

        boolean oldState = isModified();
        super.setModified(modified);

        // Listeners are notified only when the state actually changes, so calling
        // setModified(true) twice in a row fires once.
        if (oldState != isModified())
            fireModifiedStateChanged();
    }

    public void addModifiableListener(ModifiableListener listener)
    {
        // Null listeners are ignored; a listener added twice is kept twice and notified twice.
        if (listener == null)
            return;

        modifiableListeners.add(listener);
    }

    public void removeModifiableListener(ModifiableListener listener)
    {
        modifiableListeners.remove(listener);
    }

    protected void fireModifiedStateChanged()
    {
        // Walking the list from the end means a listener that removes itself during its callback
        // does not cause the next listener to be skipped.
        for (int i = modifiableListeners.size() - 1; i >= 0; --i)
        {
            ModifiableListener listener = modifiableListeners.get(i);
            if (listener != null)
                listener.modifiedStateChanged(this, isModified());
        }
    }

}
