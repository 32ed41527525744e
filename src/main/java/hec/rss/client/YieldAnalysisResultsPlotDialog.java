package hec.rss.client;

import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.ViewportLayout;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.border.TitledBorder;

import rma.services.ServiceLookup;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJPanel;
import rma.swing.RmaJRadioButton;

/**
 * A simple dialog class for displaying the graphical results of a yield analysis. Takes the
 * flow/storage factor, storage convergence and flow convergence plots and lets the user choose
 * which of them to display.
 *
 */
class YieldAnalysisResultsPlotDialog extends G2dDialog {

  /** The trial factors radio. */
  private RmaJRadioButton _trialFactorsRad;

  /** The rule demand radio. */
  private RmaJRadioButton _ruleDemandRad;

  /** The plot flow factor. */
  private RmaJCheckBox _plotFlowFactor;

  /** The plot flow convergence. */
  private RmaJCheckBox _plotFlowConvergence;

  /** The plot storage convergence. */
  private RmaJCheckBox _plotStorageConvergence;

  /** The radio panel. */
  private RmaJPanel _radioPanel;

  /** The flow factor. */
  private final YieldTrialResultsPlot _flowFactor;
  
  /** The storageConvergence. */
  private final YieldStorageConvergencePlot _storageConvergence;
  
  /** The flowConvergence. */
  private final YieldFlowConvergencePlot _flowConvergence;

  /** The storeOrFlow string. */
  private String _storOrFlowString;
  
  /**
   * Instantiates a new yield analysis results plot dialog.
   *
   * @param flowFactor the flow factor
   * @param stor the storageConvergence
   * @param flow the flowConvergence
   */
  YieldAnalysisResultsPlotDialog(YieldTrialResultsPlot flowFactor, YieldStorageConvergencePlot stor, YieldFlowConvergencePlot flow) {

    _flowFactor = flowFactor;
    _storageConvergence = stor;
    _flowConvergence = flow;
    
    // The reverse flag of the factor plot picks the wording, and it must be set before
    // buildControls, because the checkbox label and the radio panel title are built from it.
    if(_flowFactor.isReverse()){
      _storOrFlowString = "Storage";
    }
    else{_storOrFlowString = "Flow";}
    
    // The controls are created here. Listeners can only be attached after this call; in the other
    // order the fields would still be null.
    buildControls();

    addActionListeners();

    // Initialize control states.
    flowFactorRadioChanged();

    // Plot selected curves.
    plotSelectedCurves();

    setSize(1000, 800);
  }

  /**
   * Builds the controls.
   */
  private void buildControls() {

    // Only the control strip is added here. The plot panel comes from getPlotpanel and is rebuilt
    // by plotSelectedCurves.
    add(createTopPanel(), BorderLayout.NORTH);
  }

  /**
   * Adds the action listeners.
   */
  private void addActionListeners() {

    // Wire up GUI action listeners.
    _plotFlowFactor.addActionListener(e -> flowFactorSelectionChanged());

    // The convergence checkboxes only redraw. The factor checkbox also enables or disables the
    // radio panel.
    _plotStorageConvergence.addActionListener(e -> plotSelectedCurves());

    _plotFlowConvergence.addActionListener(e -> plotSelectedCurves());

    // Both radios share one handler, which reads the selected state rather than which button
    // fired.
    _trialFactorsRad.addActionListener(e -> flowFactorRadioChanged());

    _ruleDemandRad.addActionListener(e -> flowFactorRadioChanged());
  }

  /**
   * Handles <code>Trial Factors</code> and <code>Rule Demand</code> radio button changes.
   */
  private void flowFactorRadioChanged() {

    // Trial Factors selected turns the limit view on; the second radio (Rule Demand or Pool
    // Storage) turns it off.
    _flowFactor.setLimitView(_trialFactorsRad.isSelected());

    plotSelectedCurves();
  }

  /**
   * Creates the top panel.
   *
   * @return the rma j panel
   */
  private RmaJPanel createTopPanel() {

    // radioPanel is a sub-panel added last.

    _plotFlowFactor = new RmaJCheckBox("Plot " + _storOrFlowString + " Factor");
    _plotFlowConvergence = new RmaJCheckBox("Plot Flow Convergence");
    _plotStorageConvergence = new RmaJCheckBox("Plot Storage Convergence");

    // All three plots start checked, so the dialog opens with every viewport shown.
    _plotFlowFactor.setSelected(true);
    _plotFlowConvergence.setSelected(true);
    _plotStorageConvergence.setSelected(true);

    RmaJPanel topPanel = new RmaJPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    // RELATIVE for both gridx and gridy places each component right after the previous one, so all
    // five cells share one row.
    c.gridx = GridBagConstraints.RELATIVE;
    c.gridy = GridBagConstraints.RELATIVE;
    c.gridwidth = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.insets = RmaInsets.insets(5, 5, 5, 5);
    topPanel.add(_plotFlowFactor, c);

    c.gridx = GridBagConstraints.RELATIVE;
    c.gridy = GridBagConstraints.RELATIVE;
    c.gridwidth = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.insets = RmaInsets.insets(5, 5, 5, 5);
    topPanel.add(_plotStorageConvergence, c);

    c.gridx = GridBagConstraints.RELATIVE;
    c.gridy = GridBagConstraints.RELATIVE;
    c.gridwidth = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.insets = RmaInsets.insets(5, 5, 5, 5);
    topPanel.add(_plotFlowConvergence, c);
    
    c.gridx = GridBagConstraints.RELATIVE;
    c.gridy = GridBagConstraints.RELATIVE;
    c.gridwidth = 1;
    // The empty filler panel is the only cell with weightx 1, so it takes all extra width and
    // pushes the radio panel to the right edge.
    c.weightx = 1;
    c.weighty = 0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.insets = RmaInsets.insets(5, 5, 5, 5);
    topPanel.add(new RmaJPanel(new GridBagLayout()),c);

    c.gridx = GridBagConstraints.RELATIVE;
    c.gridy = GridBagConstraints.RELATIVE;
    // REMAINDER makes the radio panel the last cell of the row.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.insets = RmaInsets.insets(5, 5, 5, 5);
    topPanel.add(createRadioButtonPanel(), c);

    RmaJPanel framePanel = new RmaJPanel(new BorderLayout());
    // NORTH of a BorderLayout keeps the strip at its preferred height.
    framePanel.add(topPanel, BorderLayout.NORTH);

    return framePanel;
  }

  /**
   * Creates the radio button panel.
   *
   * @return the rma j panel
   */
  private RmaJPanel createRadioButtonPanel() {

    _radioPanel = new RmaJPanel(new GridBagLayout());

    _radioPanel.setBorder(new TitledBorder(_storOrFlowString + " Factor Display Options"));
    _trialFactorsRad = new RmaJRadioButton("Trial Factors");
    // Trial Factors starts selected, and the constructor's flowFactorRadioChanged call brings the
    // limit view in line with it.
    _trialFactorsRad.setSelected(true);
    
    GridBagConstraints c = new GridBagConstraints();

    c.gridx = GridBagConstraints.RELATIVE;
    c.gridy = GridBagConstraints.RELATIVE;
    c.gridwidth = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.insets = RmaInsets.insets(0, 5, 0, 5);
    _radioPanel.add(_trialFactorsRad, c);

    String ruleDemand = "Rule Demand";
    // In a reverse analysis the second option reads Pool Storage instead of Rule Demand.
    if(_flowFactor.isReverse()){
      ruleDemand = "Pool Storage";
    }
    _ruleDemandRad = new RmaJRadioButton(ruleDemand);

    c.gridx = GridBagConstraints.RELATIVE;
    c.gridy = GridBagConstraints.RELATIVE;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.insets = RmaInsets.insets(0, 5, 0, 5);
    _radioPanel.add(_ruleDemandRad, c);

    // The group makes the two radios exclusive. It is not kept in a field.
    ButtonGroup trialRuleButtonGroup = new ButtonGroup();
    trialRuleButtonGroup.add(_trialFactorsRad);
    trialRuleButtonGroup.add(_ruleDemandRad);

    return _radioPanel;
  }

  /**
   * Handles <code>Plot flow/factor</code> checkbox selection changes.
   */
  private void flowFactorSelectionChanged() {

    boolean plotSelected = _plotFlowFactor.isSelected();

    // The factor display options only matter while the factor plot is shown.
    _radioPanel.setEnabled(plotSelected);

    plotSelectedCurves();
  }

  /**
   * Plots only those curves that the user has selected via the check boxes.
   */
  private void plotSelectedCurves() {

    // A fresh layout is built on every change. Viewports are stacked as factor, flow convergence,
    // storage convergence, which is not the order of the checkboxes.
    PlotLayout layout = new PlotLayout();

    if (_plotFlowFactor.isSelected()) {
      addYieldPlotViewport(_flowFactor, layout);
    }

    if (_plotFlowConvergence.isSelected()) {
      addYieldPlotViewport(_flowConvergence, layout);
    }

    if (_plotStorageConvergence.isSelected()) {
      addYieldPlotViewport(_storageConvergence, layout);
    }

    G2dPanel plotpanel = getPlotpanel();

    // The panel is hidden while rebuilding so it is not shown half built.
    plotpanel.setVisible(false);

    plotpanel.buildComponents(layout);

    // These run after buildComponents so they apply to the rebuilt plot.
    plotpanel.getAxisTics(0).getAxis().setMajorTicInterval(1);
    ServiceLookup.getUnitsDisplayService().updateUnitSystem(plotpanel);

    plotpanel.setVisible(true);
  }
  
  /**
   * Add a G2dPanel plot of result data to a viewport within the layout.
   */
  private void addYieldPlotViewport(YieldResultsPlotBase pl, PlotLayout layout){
    // Every curve goes on the Y1 axis, and the plot title is used as that axis name. Each curve
    // gets its own single-curve paired data container.
    int curves = pl.getCurveCount();
    ViewportLayout vpl = layout.addViewport();
    vpl.setAxisLabel("Y1", pl.getYLabel());
    vpl.setAxisLabel("X1", pl.getXLabel());
    vpl.setAxisName("Y1", pl.getTitle());
    for(int i=0; i<curves; i++){
      G2dLineProperties p = pl.getCurveProperties(i);
      vpl.addCurve("Y1", pl.toPairedDataContainer(i), p);
    }
  }
}
