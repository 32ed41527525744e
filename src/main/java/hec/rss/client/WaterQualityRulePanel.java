/*
 * Edits a water-quality release rule by extending the generic rule panel with a constituent
 * selector, a release-preference selector and an optional read-only downstream location field, and
 * by hiding several inherited rule options. The four table-panel factories return subclasses whose
 * column labels and plot y-axis text all come from createPlotLabel, so the selected constituent
 * drives every label. fillPanel loads the advected constituents from every loadable constituent
 * set manager in the workspace, selects the rule's constituent and sets the y parameter id.
 * savePanel writes the constituent name and release type back to the rule. Picking a constituent
 * calls controlParameterChanged, which relabels the tables, refreshes the window's unit system and
 * replots.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.ManagerProxy;
import hec.gfx2d.G2dData;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.model.PairedValues;
import hec.model.SeasonalRecord;
import hec.rss.model.ReleaseFuncOpRule;
import hec.rss.model.RssNode;
import hec.rss.model.RssTSLocationObject;
import hec.rss.model.WaterQualityOpReleaseType;
import hec.rss.model.WaterQualityOpRule;
import hec.rss.wq.model.ConstituentSetManager;
import hec.wqenginecore.Constituent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import mil.army.usace.hec.metadata.Parameter;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTextField;
import rma.swing.list.RmaListModel;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.UnitsHeaderRenderer;

public class WaterQualityRulePanel extends RulePanel
{

  /**
   * Limit type that disables the release preference combo in limitTypeComboChanged.
   */
  public static final String SPECIFIED = "Specified";
  /**
   * Handed to the superclass as its limit type choices at the start of buildControls.
   */
  public static final String[] DNSTRM_LIMIT_TYPES =
  {
    "Minimum", "Maximum", SPECIFIED
  };

  /**
   * Created only when _showDownstreamLocationField is true, so it can be null; fillPanel checks
   * for that before each use.
   */
  RmaJTextField _locationField;
  RmaJComboBox _constituentComboBox;
  /**
   * Replaced in fillPanel with the loaded constituents; createPlotLabel indexes into this model,
   * so it must stay the model the combo shows.
   */
  ComboBoxModel<Constituent> _constituentListModel;
  /**
   * Card layout with a "ROCPANEL" card and an "EMPTYPANEL" placeholder card, each keyed by its
   * component name.
   */
  JPanel _rocPanel;
  private JButton _advancedOptionsBtn;

  private ItemListener _parameterComboListener;
  private ItemListener _constituentComboListener;

  /**
   * While false, buildControls skips the downstream location row and _locationField stays null.
   */
  private boolean _showDownstreamLocationField = false;

  private RmaJComboBox<WaterQualityOpReleaseType> _releaseTypeComboBox;

  @Override
  protected void buildControls()
  {
    // Assigned before super.buildControls so the inherited build already sees these three limit
    // types.
    super._limitTypes = DNSTRM_LIMIT_TYPES;
    super.buildControls();
    //Holds the location, constituent and release preference controls
    JPanel stuffPanel = new JPanel(new GridBagLayout());
    GridBagConstraints constraints;

    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 4;
    constraints.gridwidth = 1;
    constraints.weightx = 1.0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = RmaInsets.insets(0, 0, 0, 0);
    // The extra controls occupy row 4 of this panel's grid, below the inherited rows.
    add(stuffPanel, constraints);

    JLabel label;
    RmaJTextField textField;
    if (_showDownstreamLocationField)
    {
      label = new JLabel("Downstream Location:");
      label.setDisplayedMnemonic('o');
      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.gridwidth = 1;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.fill = GridBagConstraints.NONE;
      constraints.insets = RmaInsets.insets(5, 5, 0, 5);
      stuffPanel.add(label, constraints);

      textField = _locationField = new RmaJTextField();
      textField.setEditable(false);
      label.setLabelFor(textField);

      constraints = new GridBagConstraints();
      constraints.gridx = 1;
      constraints.gridy = 0;
      constraints.gridwidth = 1;
      constraints.weightx = 1.0;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = RmaInsets.insets(5, 5, 0, 5);
      stuffPanel.add(_locationField, constraints);
    }

    label = new JLabel("Constituent:");
    label.setDisplayedMnemonic('C');
    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.gridwidth = 1;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.NONE;
    constraints.insets = RmaInsets.insets(5, 5, 0, 5);
    stuffPanel.add(label, constraints);

    // Starts empty; the real constituent list is loaded in fillPanel once a rule is known.
    Constituent[] constituents = new Constituent[0];

    _constituentListModel = new RmaListModel<>(false, constituents);

    _constituentComboBox = new RmaJComboBox(_constituentListModel);
    _constituentComboBox.setModifiable(true);

    label.setLabelFor(_constituentComboBox);
    constraints = new GridBagConstraints();
    constraints.gridx = 1;
    constraints.gridy = 1;
    constraints.gridwidth = 1;
    constraints.weightx = 1.0;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = RmaInsets.insets(5, 5, 0, 5);
    stuffPanel.add(_constituentComboBox, constraints);

    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 2;
    constraints.gridwidth = 1;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.NONE;
    constraints.insets = RmaInsets.INSETS5505;
    stuffPanel.add(new JLabel("Release Preference:"), constraints);

    _releaseTypeComboBox = new RmaJComboBox();
    RmaListModel<WaterQualityOpReleaseType> releaseTypeModel = new RmaListModel<>(false,
      WaterQualityOpReleaseType.values());
    _releaseTypeComboBox.setModel(releaseTypeModel);
    _releaseTypeComboBox.setModifiable(true);
    constraints = new GridBagConstraints();
    constraints.gridx = 1;
    constraints.gridy = 2;
    constraints.gridwidth = 1;
    constraints.weightx = 1.0;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = RmaInsets.INSETS5505;
    stuffPanel.add(_releaseTypeComboBox, constraints);

    // Relies on buildRightPanel having already created _rightPanel, since this adds straight into
    // it.
    _rocPanel = new JPanel(new CardLayout());
    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.gridwidth = 1;
    constraints.weightx = 1.0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = RmaInsets.insets(0, 0, 0, 0);
    super._rightPanel.add(_rocPanel, constraints);

    JPanel rocCard = new JPanel(new GridBagLayout());
    rocCard.setName("ROCPANEL");
    _rocPanel.add(rocCard.getName(), rocCard);

    JLabel dummy = new JLabel("   ");
    dummy.setName("EMPTYPANEL");
    _rocPanel.add(dummy.getName(), dummy);

    // Each inherited option is unchecked before being disabled and hidden, so a hidden option is
    // never left selected.
    super._risingFallingConditionCB.setSelected(false);
    super._risingFallingConditionCB.setEnabled(false);
    super._risingFallingConditionCB.setVisible(false);
    super._periodAverageLimitCB.setSelected(false);
    super._periodAverageLimitCB.setEnabled(false);
    super._periodAverageLimitCB.setVisible(false);
    super._hourOfDayMultiplyerCB.setSelected(false);
    super._hourOfDayMultiplyerCB.setEnabled(false);
    super._hourOfDayMultiplyerCB.setVisible(false);
    super._dayOfWeekMultiplerCB.setSelected(false);
    super._dayOfWeekMultiplerCB.setEnabled(false);
    super._dayOfWeekMultiplerCB.setVisible(false);
    super._flowContingencyCB.setSelected(false);
    super._flowContingencyCB.setEnabled(false);
    super._flowContingencyCB.setVisible(false);

    _parameterComboListener = new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        // A selection change fires DESELECTED for the old item and SELECTED for the new one;
        // skipping DESELECTED gives one rebuild and one modified flag per change.
        if (e.getStateChange() == ItemEvent.DESELECTED)
        {
          return;
        }

        controlParameterChanged();
        setModified(true);
      }
    };

    _constituentComboListener = new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        if (e.getStateChange() == ItemEvent.DESELECTED)
        {
          return;
        }
        controlParameterChanged();
        setModified(true);
      }
    };

    // Only the constituent combo gets a listener here.
    _constituentComboBox.addItemListener(_constituentComboListener);
    this.initMinimumSize();
  }

  private void initMinimumSize()
  {
    this.setMinimumSize(new Dimension(500, 400));
  }

  /**
   * Builds the y-axis and value-column label from the selected constituent: id 1 gives its name
   * plus " (%S)", while any other id gives its name plus its own unit, so a constituent with unit
   * "mg/L" yields "name (mg/L)". It returns an empty string when nothing is selected.
   */
  final String createPlotLabel()
  {
    // Guards against calls made before buildControls has created the combo.
    int index = _constituentComboBox != null ? _constituentComboBox.getSelectedIndex() : -1;
    String label = "";
    if (index >= 0)
    {
      Constituent c = _constituentListModel.getElementAt(index);
      if (c.getId() == 1)
      {
        label = c.toString() + " (%S)";
      }
      else
      {
        label = c.toString() + " (" + c.getUnit() + ")";
      }
    }
    return label;
  }

  @Override
  protected void buildRightPanel()
  {
    // The right panel spans four rows starting at row 3 in column 1 and stretches only vertically.
    super._rightPanel = new JPanel(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 1;
    constraints.gridy = 3;
    constraints.gridheight = 4;
    constraints.weighty = 1.0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.VERTICAL;
    constraints.insets = RmaInsets.insets(0, 0, 0, 0);
    add(super._rightPanel, constraints);
  }

  @Override
  protected RulePanel$PairedValuesPanel createPairedValuesPanel()
  {
    // Each factory override keeps the base table behaviour but takes its y label from
    // createPlotLabel.
    return new RulePanel$PairedValuesPanel(this)
    {

      @Override
      G2dData getPlotObjects()
      {
        G2dData plotObjs = super.getPlotObjects();
        plotObjs.yunits = createPlotLabel();
        return plotObjs;
      }

      @Override
      void rebuildTableColumnLabels()
      {
        // The flag is held true for the whole rebuild and cleared in finally, even if saving the
        // table throws.
        super._plotting = true;
        try
        {
          int constituentInd = _constituentComboBox.getSelectedIndex();
          String plotLbl = createPlotLabel();
          String[] labels = super._pvTable.getColumnLabels();
          // Column 1 is the y column, so it takes the constituent label.
          labels[1] = plotLbl;

          // Round-trips the table data through saveTable and setData so the stored paired values
          // carry the current y parameter id.
          PairedValues pv = (PairedValues) saveTable();
          pv.setParamYId(_yParamId);
          setData(pv);

          // An x parameter id of -1 gives a plain x label; any other id appends " (%S)".
          if (_xParamId == -1)
          {
            labels[0] = _xParamString;
          }
          else
          {
            labels[0] = _xParamString + " (%S)";
          }
          super._pvTable.setColumnLabels(labels);
        }
        finally
        {
          super._plotting = false;
        }
      }

    };
  }

  @Override
  protected RulePanel$SeasonalPairedValuesPanel createSeasonalPairedValuesPanel()
  {
    return new RulePanel$SeasonalPairedValuesPanel(this)
    {
      @Override
      G2dData getPlotObjects()
      {
        G2dData plotObjs = super.getPlotObjects();
        plotObjs.yunits = createPlotLabel();
        return plotObjs;
      }

      @Override
      void rebuildTableColumnLabels()
      {
        // Seasonal tables use a grouped header, so relabelling just rebuilds the whole header.
        buildTableColumnHeader();
      }

      @Override
      void buildTableColumnHeader()
      {
        super._spvTable.setUnitsHeaderRenderer();
        TableColumnModel tcModel = super._spvTable.getColumnModel();
        String plotLbl = createPlotLabel();
        ColumnGroup g_name = new ColumnGroup(new UnitsHeaderRenderer(), plotLbl);
        int colCount = super._spvTable.getColumnCount();
        // Groups every column except column 0 under one header showing the constituent label.
        for (int i = 1; i < colCount; ++i)
        {
          g_name.add(tcModel.getColumn(i));
        }
        GroupableTableHeader header = (GroupableTableHeader) super._spvTable.getTableHeader();
        header.removeAllColumnGroups();
        header.addColumnGroup(g_name);
        super._spvTable.setDoubleCellEditor();
        // With 2 columns, all columns auto-resize to fit; with 5, auto-resize is off and each
        // column is fixed at 100 pixels wide.
        if (colCount < 3)
        {
          super._spvTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
        else
        {
          super._spvTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
          for (int i = 0; i < colCount; ++i)
          {
            super._spvTable.setColumnWidth(i, 100);
          }
        }
      }
    };
  }

  @Override
  protected RulePanel$DateTimeTablePanel createDateTimeTablePanel()
  {
    return new RulePanel$DateTimeTablePanel(this)
    {
      @Override
      void rebuildTableColumnLabels()
      {
        String[] labels = super._dateTimeTable.getColumnLabels();
        int constituentIndex = _constituentComboBox.getSelectedIndex();
        // In the date-time table the value column is column 2.
        labels[2] = createPlotLabel();
        super._dateTimeTable.setColumnLabels(labels);
      }

      @Override
      G2dData getPlotObjects()
      {
        G2dData plotObjs = super.getPlotObjects();
        plotObjs.yunits = createPlotLabel();
        return plotObjs;
      }
    };
  }

  @Override
  protected RulePanel$DateTablePanel createDateTablePanel()
  {
    return new RulePanel$DateTablePanel(this)
    {
      @Override
      void rebuildTableColumnLabels()
      {
        String[] labels = super._dateTable.getColumnLabels();
        int constituentIndex = _constituentComboBox.getSelectedIndex();
        labels[1] = createPlotLabel();

        // Same round-trip as the paired-values table, so the seasonal record carries the current y
        // parameter id.
        SeasonalRecord seas = (SeasonalRecord) saveTable();
        seas.setParameterId(_yParamId);
        setData(seas);
        super._dateTable.setColumnLabels(labels);
      }

      @Override
      G2dData getPlotObjects()
      {
        G2dData plotObjs = super.getPlotObjects();
        plotObjs.yunits = createPlotLabel();
        return plotObjs;
      }
    };
  }

  /**
   * Runs after a constituent change: it rebuilds the current table's labels first so that the
   * unit-system refresh and the replot both see the new label text.
   */
  public void controlParameterChanged()
  {
    super._currentPanel.rebuildTableColumnLabels();

    // Only RmaJDialog and RmaJFrame hosts get a unit-system refresh; a null or other window skips
    // it, but the table is still replotted.
    Window top = SwingUtilities.windowForComponent(this);
    if (top instanceof RmaJDialog)
    {
      ((RmaJDialog) top).updateUnitSystem(this);
    }
    else if (top instanceof RmaJFrame)
    {
      ((RmaJFrame) top).updateUnitSystem(this);
    }

    plotTable();
  }

  /**
   * Returns false if the inherited save fails, there is no current rule reference or the rule is
   * null; otherwise it copies the constituent name and release type into the rule and returns
   * true.
   */
  @Override
  public boolean savePanel()
  {
    boolean saved = super.savePanel();
    if (!saved)
    {
      return false;
    }

    if (super._currentRuleRef == null)
    {
      return false;
    }

    // Assumes the current rule is a WaterQualityOpRule; any other rule type makes this cast throw.
    WaterQualityOpRule wqComp = (WaterQualityOpRule) super._currentRuleRef.getRule();
    if (wqComp == null)
    {
      return false;
    }

    Object s = _constituentComboBox.getSelectedItem();
    // With no constituent selected, an empty name is stored.
    wqComp.setConstituentName(s != null ? s.toString() : "");
    wqComp.setReleaseType((WaterQualityOpReleaseType) _releaseTypeComboBox.getSelectedItem());
    return true;
  }

  @Override
  public void fillPanel(ReleaseFuncOpRule rule)
  {
    // The inherited fill runs first, so this method only adds the water-quality fields on top of
    // it.
    super.fillPanel(rule);

    if (_locationField != null)
    {
      _locationField.setEditable(false);
    }

    WaterQualityOpRule wqr = (WaterQualityOpRule)rule;
    // The rule's downstream location id, used to look up the node shown in the location field.
    int dnstreamControlID = wqr.getDownstreamControlLocationID();

    List<RssNode> controlledLocations = new ArrayList<RssNode>();
    Predicate<RssNode> filter = (b) ->
    {
      if (b.getIndex() == dnstreamControlID)
      {
        return true;
      }
      return false;
    };

    // Looks up the downstream node by id; a null node leaves the location field empty.
    RssNode node = ((RssTSLocationObject) rule).getSystem().getNode(dnstreamControlID);

    if (_locationField != null)
    {
      _locationField.setText(node != null ? ((RssTSLocationObject) rule).getSystem().getNameForKeyString(node.getName()) : "");
    }

    //Grab all the constituents from all the constituent sets.
    Vector < ManagerProxy> managers = ClientApp.Workspace().getManagerProxyList("rss", ConstituentSetManager.class.getName());
    // Managers whose loadManager returns null are dropped; the sets of the others are merged by
    // collectUniqueConstituents into a single list.
    List<Constituent> constituents = ConstituentSetManager.collectUniqueConstituents(managers.stream().map((t) ->
    {
      return t.loadManager(null, null); //get a usable manager object
    }
    ).filter(manager ->
    {
      if (manager != null)
      {
        return true;
      }
      else
      {
        return false;
      }

    }).map((manager) ->
    {
      return ((ConstituentSetManager) manager).getSet(); //Use just the constituent set
    }).collect(Collectors.toList()));

    // Only advected constituents are offered for selection.
    constituents = constituents.stream().filter(b ->
    {
      return b.getIsAdvected();
    }).collect(Collectors.toList());

    // Replaces the empty model from buildControls with the loaded constituents; createPlotLabel
    // reads this new model.
    _constituentListModel = new RmaListModel<>(true, constituents.toArray(new Constituent[0]));

    _constituentComboBox.setModel(_constituentListModel);

    // A null name becomes an empty string so the equals match below cannot fail on null.
    String name = wqr.getConstituentName();
    if (name == null)
    {
      name = "";
    }
    //Now determine which constituent is in the rule.
    String constituentName = name;
    // Matches on toString; when several constituents share the name, the first one is used.
    List<Constituent> found = constituents.stream().filter(constituent ->
    {
      return constituent.toString().equals(constituentName);
    }).collect(Collectors.toList());

    if (!found.isEmpty())
    {
      _constituentComboBox.setSelectedItem(found.get(0));
      //Set the paramid based on whether the constituent is a temperature record.
      Constituent c = found.get(0);
      // Id 1 sets the temperature parameter and any other id sets concentration; when no
      // constituent matches, the y parameter id is left as it was.
      if (c.getId() == 1)
      {
        setYParamId(Parameter.PARAMID_TEMP);
      }
      else
      {
        setYParamId(Parameter.PARAMID_CONC);
      }
    }

    _releaseTypeComboBox.setSelectedItem(wqr.getReleaseType());

    // There may be no current table panel yet, so relabelling is skipped in that case.
    if (super._currentPanel != null)
    {
      super._currentPanel.rebuildTableColumnLabels(); // update the labels
    }
    // Brings the release preference combo's enabled state in line with the limit type the
    // inherited fill just set.
    limitTypeComboChanged();
  }

  @Override
  protected void limitTypeComboChanged()
  {
    Object item = super._limitTypeCombo.getSelectedItem();

    // Disabled only when the limit type is "Specified"; a null selection leaves it enabled.
    _releaseTypeComboBox.setEnabled(item == null || !SPECIFIED.equals(item.toString()));
  }

  /**
   * Shows an empty panel in a plain frame, with no rule filled in.
   */
  public static void main(String[] args)
  {
    WaterQualityRulePanel rp = new WaterQualityRulePanel();
    JFrame frame = new JFrame();
    frame.getContentPane().add(rp, BorderLayout.CENTER);
    frame.pack();
    frame.setLocation(500, 500);
    frame.setVisible(true);
  }

  @Override
  protected void configureSeasonalRecordPlot(G2dPanel panel)
  {
    // Global plot defaults are swapped in for this configuration only and put back at the end.
    PlotDefaults old = PlotDefaultsManager.getDefaults();
    PlotDefaultsManager.setDefaults(new HotPlotDefaults());

    G2dPanelProp panelProp = new G2dPanelProp();
    panelProp.hasTitle = false;
    panelProp.hasToolbar = false;
    panelProp.hasLegend = false;
    G2dPlotProp plotProp = new G2dPlotProp();
    plotProp.hasXScroll = false;
    plotProp.hasYScroll = false;
    plotProp.x1AxisProp.name = "Minutes";
    plotProp.x1AxisProp.type = 2;
    // The y axis shows the constituent label from createPlotLabel and is drawn reversed.
    plotProp.y1AxisProp.name = createPlotLabel();
    plotProp.x1AxisProp.numTicLabelLayers = 1;
    plotProp.hasX1Label = false;
    plotProp.y1AxisProp.isReversed = true;
    plotProp.x1AxisProp.isDefaultLimits = false;
    panelProp.addPlotProp(plotProp);

    panel.configurePanel(panelProp);

    PlotDefaultsManager.setDefaults(old);
  }

  @Override
  protected void configurePairedValuesPlot(G2dPanel panel)
  {
    // Same temporary swap of global plot defaults as the seasonal plot, restored at the end.
    PlotDefaults old = PlotDefaultsManager.getDefaults();
    PlotDefaultsManager.setDefaults(new HotPlotDefaults());
    G2dPanelProp panelProp = new G2dPanelProp();
    panelProp.hasTitle = false;
    panelProp.hasToolbar = false;
    panelProp.hasLegend = false;
    G2dPlotProp plotProp = new G2dPlotProp();
    // Uses the same -1 test as the table's x column label, so the plot axis and the table header
    // match.
    if (super._xParamId == -1)
    {
      plotProp.x1AxisProp.name = super._xParamString;
    }
    else
    {
      plotProp.x1AxisProp.name = super._xParamString + " (%S)";
    }

    plotProp.y1AxisProp.name = createPlotLabel();
    plotProp.y1AxisProp.isReversed = true;
    panelProp.addPlotProp(plotProp);
    panel.configurePanel(panelProp);

    PlotDefaultsManager.setDefaults(old);
  }

}
