/*
 * Shows a PairedValues, or the paired-values part of a SeasonalPairedValues, as an editable
 * two-column x/y table, and turns the edited table back into a PairedValues. setData rewrites the
 * first entry of the zone panel's shared _colLabels2 array and installs a PairedValuesTableModel
 * built from it. saveTable, isEmpty and convertTableValues then work on that installed model.
 * saveTable casts the model without checking, so it expects setData to have run first.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.model.SeasonalPairedValues;
import hec.rss.model.Storage;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableModel;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJTable;
import rma.swing.table.RmaTableModel;

/**
 * Panel for plain PairedValues: an x column and one y column.
 */
class JStorageZonePanel$PairedValuesPanel extends JStorageZonePanel$ZoneTablePanel {
   RmaJTable _pvTable;
   final JStorageZonePanel zonePanel;

   JStorageZonePanel$PairedValuesPanel(JStorageZonePanel panel) {
      super(panel, new GridBagLayout());

      this.zonePanel = panel;
      // The table gets no data model of its own here; setData installs one.
      this._pvTable = new RmaJTable(this);
      this._pvTable.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      this.add(this._pvTable.getScrollPane(), new RmaGridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 18, 1, new Insets(5, 0, 5, 2), 0, 0));
      this._pvTable.addCellEditorListener(this);
      this._pvTable.addTableChangeListener(this);
   }

   /**
    * Relabels the y column and rebuilds the column parameter ids: column 0 takes the zone's x
    * parameter, column 1 takes paramid, and any later column keeps its current id.
    */
   public void updateParameterColumnLabel(String param_label, int paramid) {
      this._pvTable.setColumnLabel(1, param_label);
      TableModel model = this._pvTable.getModel();
      int columnCount = model.getColumnCount();
      int[] param_array = new int[columnCount];
      param_array[0] = this.zonePanel._xParamId;

      for(int i = 1; i < columnCount; ++i) {
         // Reading past the configured parameters is harmless because the model installed by
         // setData answers -1 for out-of-range columns.
         param_array[i] = i == 1?paramid:((RmaTableModel)model).getColumnParameter(i);
      }

      ((RmaTableModel)model).setColumnParameters(param_array);
      this._pvTable.getTableHeader().repaint();
   }

   public void clearPanel() {
      this._pvTable.clearCells();
   }

   void setData(Object data) {
      PairedValues pairedValues;
      // Seasonal paired values show only their paired-values part. Any other type leaves the table
      // as it is.
      if(data instanceof SeasonalPairedValues) {
         pairedValues = ((SeasonalPairedValues)data).getPairedValues();
      } else {
         if(!(data instanceof PairedValues)) {
            return;
         }

         pairedValues = (PairedValues)data;
      }

      // The label is rebuilt from the parameter id on each call, so repeated setData calls do not
      // stack "(%S)" suffixes.
      this.zonePanel._colLabels2[0] = Parameter.getParamString(pairedValues.getParamXId());
      // %S is appended so the units header renderer shows x units.
      this.zonePanel._colLabels2[0] = this.zonePanel._colLabels2[0] + "(%S)";
      int clientUnitSystem = ClientApp.app().getClientUnitSystem();
      this._pvTable.setDisplayUnitsSystem(clientUnitSystem);
      // Both columns are editable, and the x label comes from the entry just written to
      // _colLabels2.
      this._pvTable.setModel(new PairedValuesTableModel(this.zonePanel._colLabels2, pairedValues, new boolean[]{true, true}) {
         public int getColumnParameter(int column) {
            return column >= 0 && column < this.colParamId.length?this.colParamId[column]:-1;
         }
      });
      ((PairedValuesTableModel)this._pvTable.getModel()).setShouldAddBlankRows(true);
      // Pads the table to 10 rows for entry.
      if(pairedValues.size() < 10) {
         // Example: 3 pairs append 7 blank rows; 10 or more pairs append none.
         this._pvTable.appendRows(10 - pairedValues.size());
      }

      // Renderer and editors are set after setModel, so they apply to the new model's columns.
      this._pvTable.setUnitsHeaderRenderer();
      this._pvTable.setDoubleCellEditor();
      this._pvTable.setEditable(true);
   }

   public void convertTableValues(int paramId) {
      if(this.zonePanel._currentZone == null) {
         return;
      }

      if(!(this._pvTable.getModel() instanceof PairedValuesTableModel)) {
         return;
      }

      Storage sf = this.zonePanel._currentZone.getReservoirElement().getStorageFunction();
      PairedValuesTableModel model = (PairedValuesTableModel)this._pvTable.getModel();
      // Commit the open edit so the value being typed is converted too.
      this._pvTable.commitEdit(true);
      this.convertTableRows(paramId, model, sf);
   }

   Object saveTable() {
      this._pvTable.commitEdit(true);
      PairedValues myPairedValues = new PairedValues();
      PairedValuesTableModel tableModel = (PairedValuesTableModel)this._pvTable.getModel();
      // The model writes the table rows into the new PairedValues, which the caller then owns.
      tableModel.storeData(myPairedValues);
      return myPairedValues;
   }

   /**
    * Empty when there is no paired-values model or saving yields no pairs. Saving also commits any
    * open edit.
    */
   boolean isEmpty() {
      int count;
      if(!(this._pvTable.getModel() instanceof PairedValuesTableModel)) {
         return true;
      } else {
         PairedValues myPV = (PairedValues)this.saveTable();
         count = myPV.size();
         // The zero-pair case is tested on the saved record, so blank padding rows do not count as
         // data.
         return count > 0?false:true;
      }
   }
}
