/*
 * Shows either a seasonal-record-ext table or a paired-values-ext table in a card layout, chosen
 * by the type of data passed to setData. setData records the chosen child in _tvCurrentPanel.
 * saveTable, isEmpty, convertTableValues and rebuildTable delegate to that current child, while
 * updateParameterColumnLabel reaches both. The owning panel's edit column values button opens a
 * dialog whose values are stored on the independent variable and the current zone, then used to
 * rebuild the visible table. saveTable and isEmpty need setData to have chosen a child first.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PairedValuesExtData;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.model.PairedValuesExt;
import hec.model.PairedValuesExtTableModel;
import hec.model.SeasonalRecWithTimeTableModel;
import hec.model.SeasonalRecordExt;
import hec.model.SeasonalRecordTableModel;
import hec.rss.model.IndependentVariable;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import rma.swing.RmaInsets;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaTableModel;

public class JStorageZonePanel$TwoVariableRuleCurvesPanel extends JStorageZonePanel$ZoneTablePanel {
   JStorageZonePanel$SeasonalRecordExtPanel _seasonalRecordExtPanel;
   JStorageZonePanel$PairedValuesExtPanel _pairedValuesExtPanel;
   JPanel _tvCardPanel;
   /**
    * Child panel currently shown; null until setData receives a SeasonalRecordExt or
    * PairedValuesExt.
    */
   JStorageZonePanel$ZoneTablePanel _tvCurrentPanel;
   private GroupableTableHeader _tableHeader;
   private String[] _headers = new String[]{"Date", "Top Elevation"};
   private RmaTableModel _tableModel;
   private PairedValuesExtData _elevReleaseData;
   private ColumnGroup _columnGroup;
   private SeasonalRecordTableModel _dateModel;
   private SeasonalRecWithTimeTableModel _dateAndTimeModel;
   private PairedValuesExtTableModel _pairedValuesExtModel;
   private boolean _fillingForm;
   boolean[] _editable = new boolean[]{true, true};
   protected String[] _colLabels;
   final Color DISABLED_COLOR;
   final JStorageZonePanel zonePanel;


   public JStorageZonePanel$TwoVariableRuleCurvesPanel(JStorageZonePanel panel) {
      super(panel, new GridBagLayout());
      this.zonePanel = panel;
      // The y label puts a %S units template after the owning panel's y parameter name.
      this._colLabels = new String[]{"Date", panel._yParamString + panel.getAdditionalYParamString() + " (%S" + panel.getAdditionalYUnitsString() + ")"};
      // Disabled background taken from the look and feel's TextField.disabledBackground entry.
      this.DISABLED_COLOR = UIManager.getColor("TextField.disabledBackground");
      this.buildControls();
      this.addListeners();
   }

   /**
    * Updates both child panels, not just the visible one, so switching cards keeps the labels in
    * step.
    */
   public void updateParameterColumnLabel(String param_label, int paramid) {
      this._seasonalRecordExtPanel.updateParameterColumnLabel(param_label, paramid);
      this._pairedValuesExtPanel.updateParameterColumnLabel(param_label, paramid);
   }

   /**
    * The card panel fills the top-left cell, and the bottom and side panels are added empty. The
    * one GridBagConstraints object is reused, so each placement resets the fields it relies on;
    * gridheight is set only for the side panel, which is added last.
    */
   protected void buildControls() {
      GridBagConstraints constraints = new GridBagConstraints();
      this._tvCardPanel = new JPanel(new CardLayout());
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.weightx = 1.0D;
      constraints.weighty = 1.0D;
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.insets = RmaInsets.INSETS5505;
      this.add(this._tvCardPanel, constraints);
      this._seasonalRecordExtPanel = new JStorageZonePanel$SeasonalRecordExtPanel(this.zonePanel);
      this._pairedValuesExtPanel = new JStorageZonePanel$PairedValuesExtPanel(this.zonePanel);
      // Card names 0 and 2 from JStorageZonePanel.CARD_NAMES must match the names setData uses to
      // show each child.
      this._tvCardPanel.add(JStorageZonePanel.CARD_NAMES[0], this._seasonalRecordExtPanel);
      this._tvCardPanel.add(JStorageZonePanel.CARD_NAMES[2], this._pairedValuesExtPanel);
      JPanel bottomPanel = new JPanel(new GridBagLayout());
      constraints.gridx = 0;
      constraints.gridy = 1;
      constraints.weightx = 1.0D;
      constraints.weighty = 0.0D;
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = RmaInsets.INSETS5505;
      this.add(bottomPanel, constraints);
      JPanel sidePanel = new JPanel(new GridBagLayout());
      constraints.gridx = 1;
      constraints.gridy = 0;
      constraints.weightx = 0.0D;
      constraints.weighty = 1.0D;
      constraints.gridheight = 2;
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.insets = RmaInsets.INSETS5505;
      this.add(sidePanel, constraints);
   }

   private void addListeners() {
      // The listener is registered on the owning panel's shared button, so each construction of
      // this panel adds another listener there.
      this.zonePanel._editColumnValuesButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            JStorageZonePanel$TwoVariableRuleCurvesPanel.this.editColumnValuesAction();
         }
      });
   }

   /**
    * Builds empty plot data with x and y unit labels holding %S templates, set to plot x against
    * y, and resets it before returning.
    */
   private PairedValuesExtData getData() {
      PairedValuesExtData data;
      (data = new PairedValuesExtData()).xunits = "undef x (%S)";
      data.yunits = "undef y (%S)";
      PairedValuesExt ext;
      (ext = new PairedValuesExt()).setInterpolationType(0);
      data.setPlotXvsY(true);
      data.resetData();
      return data;
   }

   /**
    * Runs only inside a ReservoirJFrame with an independent variable set. The dialog is filled
    * with the current curve labels, or a single blank label when there are none. On OK with at
    * least one value, the values are copied to the independent variable and the current zone
    * before the visible table is rebuilt.
    */
   protected void editColumnValuesAction() {
      Window window;
      if((window = SwingUtilities.windowForComponent(this)) instanceof ReservoirJFrame && this.zonePanel._independentVariable != null) {
         String[] curveLabels = this.getCurveLabels();
         IndependentVariable colVariable = this.zonePanel._independentVariable.getColVariable();
         TwoVariableColumnValuesDialog dialog;
         (dialog = new TwoVariableColumnValuesDialog(window, true, colVariable.toString() + " (%S)", colVariable.getModelVariable().getParamId())).fillForm(curveLabels, ClientApp.app().getClientUnitSystem(), 0.0D);
         dialog.pack();
         dialog.setVisible(true);
         if(dialog.isOk() && dialog.getTableValues().length > 0) {
            String[] tableValues = dialog.getTableValues();
            String[] columnValues = new String[tableValues.length];

            for(int i = 0; i < tableValues.length; ++i) {
               columnValues[i] = tableValues[i].toString();
            }

            this.zonePanel._independentVariable.setTwoVariableColumnValues(columnValues);
            this.zonePanel._currentZone.setUserDefinedColumnValues(columnValues);
            this._tableModel = this.rebuildTable(columnValues);
         }

      }
   }

   /**
    * Rebuilds whichever child is showing; returns null when neither is current, for example before
    * any setData.
    */
   private RmaTableModel rebuildTable(String[] columnValues) {
      return this._tvCurrentPanel == this._seasonalRecordExtPanel?this._seasonalRecordExtPanel.rebuildTable(columnValues):(this._tvCurrentPanel == this._pairedValuesExtPanel?this._pairedValuesExtPanel.rebuildTable(columnValues):null);
   }

   private RmaTableModel rebuildTableModel(SeasonalRecordExt ext, String[] columnValues) {
      return this._seasonalRecordExtPanel.rebuildTableModel(ext, columnValues);
   }

   private RmaTableModel rebuildTableModel(PairedValuesExt ext, String[] columnValues) {
      return this._pairedValuesExtPanel.rebuildTableModel(ext, columnValues);
   }

   private String[] getCurveLabels() {
      return this.zonePanel._independentVariable.getTwoVariableColumnValues() == null?new String[]{" "}:this.zonePanel._independentVariable.getTwoVariableColumnValues();
   }

   /**
    * Casts the given panel to JOperationsPanel, so any other JPanel type throws
    * ClassCastException.
    */
   public void setParent(JPanel parent) {
      this.zonePanel._parent = (JOperationsPanel)parent;
   }

   /**
    * Installs HotPlotDefaults while the panel and plot properties are created and applied, then
    * restores the previous global defaults so other plots keep their settings.
    */
   private void configureFlowPlot(G2dPanel plotPanel) {
      PlotDefaults defaults = PlotDefaultsManager.getDefaults();
      PlotDefaultsManager.setDefaults(new HotPlotDefaults());
      G2dPanelProp panelProp;
      (panelProp = new G2dPanelProp()).hasTitle = false;
      panelProp.hasToolbar = false;
      panelProp.hasLegend = false;
      G2dPlotProp plotProp;
      (plotProp = new G2dPlotProp()).hasXScroll = false;
      plotProp.hasYScroll = false;
      plotProp.x1AxisProp.name = "Release (%S)";
      plotProp.y1AxisProp.name = "Top Elevation (%S)";
      plotProp.y1AxisProp.isReversed = true;
      panelProp.addPlotProp(plotProp);
      plotPanel.configurePanel(panelProp);
      PlotDefaultsManager.setDefaults(defaults);
   }

   public void convertTableValues(int paramId) {
      if(this._tvCurrentPanel != null) {
         this._tvCurrentPanel.convertTableValues(paramId);
      }

   }

   /**
    * Throws NullPointerException if setData has not yet chosen a child panel.
    */
   public Object saveTable() {
      return this._tvCurrentPanel.saveTable();
   }

   /**
    * The SeasonalRecordExt test comes first, so data of that type never reaches the paired-values
    * card; any other type leaves the current card unchanged.
    */
   void setData(Object data) {
      if(data instanceof SeasonalRecordExt) {
         this._seasonalRecordExtPanel.setData(data);
         this._tvCurrentPanel = this._seasonalRecordExtPanel;
         ((CardLayout)this._tvCardPanel.getLayout()).show(this._tvCardPanel, JStorageZonePanel.CARD_NAMES[0]);
      } else if(data instanceof PairedValuesExt) {
         this._pairedValuesExtPanel.setData(data);
         this._tvCurrentPanel = this._pairedValuesExtPanel;
         ((CardLayout)this._tvCardPanel.getLayout()).show(this._tvCardPanel, JStorageZonePanel.CARD_NAMES[2]);
      }

   }

   /**
    * Same precondition as saveTable: a child panel must be current.
    */
   boolean isEmpty() {
      return this._tvCurrentPanel.isEmpty();
   }

   /**
    * Headers follow the row variable type: date and time, model, external, state or global
    * variable. Any other type, or no row variable, uses a date.
    */
   void rebuildTableFirstColumnLabel() {
      // Only the date-and-time type yields three headers; every other case yields two, the second
      // a blank placeholder.
      if(this.zonePanel._independentVariable != null && this.zonePanel._independentVariable.getRowVariable() != null) {
         if(this.zonePanel._independentVariable.getRowVariable().getType() == IndependentVariable.DATE_TIME_TYPE) {
            this._headers = new String[]{"Date", "Time", " "};
         } else if(this.zonePanel._independentVariable.getRowVariable().getType() == IndependentVariable.MODEL_VARIABLE_TYPE) {
            this._headers = new String[]{"Model Variable", " "};
         } else if(this.zonePanel._independentVariable.getRowVariable().getType() == IndependentVariable.STATE_VARIABLE_TYPE) {
            this._headers = new String[]{"State Variable", " "};
         } else if(this.zonePanel._independentVariable.getRowVariable().getType() == IndependentVariable.GLOBAL_VARIABLE_TYPE) {
            this._headers = new String[]{"Global Variable", " "};
         } else if(this.zonePanel._independentVariable.getRowVariable().getType() == IndependentVariable.TIME_SERIES_TYPE) {
            this._headers = new String[]{"External Variable", " "};
         } else {
            this._headers = new String[]{"Date", " "};
         }
      } else {
         this._headers = new String[]{"Date", " "};
      }

   }

   /**
    * Drops the cached models; the child tables themselves are not cleared here.
    */
   public void clearPanel() {
      String[] headers = new String[]{"", ""};
      this._pairedValuesExtModel = null;
      this._dateModel = null;
      this._dateAndTimeModel = null;
   }
}
