/*
 * Holds a release function of one variable as a two-column x/y table, rebuilding its
 * PairedValuesTableModel on each setData. setData accepts PairedValues directly or takes them from
 * a SeasonalPairedValues. It puts the x parameter's name into the owner's shared label array and
 * applies the client display unit system. saveTable commits any open edit and copies the rows into
 * fresh PairedValues, which isEmpty, getPlotObjects and rebuildTableColumnLabels use.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;
import hec.gfx2d.SimplePairedValuesData;
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.model.SeasonalPairedValues;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ScrollPaneConstants;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJTable;

// paired values table, used for model variable and external time-series functions
class DiversionRulePanel$PairedValuesPanel extends DiversionRulePanel$RuleTablePanel
{

  RmaJTable _pvTable;

  DiversionRulePanel$PairedValuesPanel(DiversionRulePanel diversionRulePanel)
  {
    super(diversionRulePanel, new GridBagLayout());
    // Starts with the table's default model; until setData installs a PairedValuesTableModel,
    // isEmpty reports true.
    _pvTable = new RmaJTable(this);
    _pvTable.getScrollPane().setVerticalScrollBarPolicy(
    ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    add(_pvTable.getScrollPane(),
    new RmaGridBagConstraints(
    0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.BOTH, new Insets(5, 0, 5, 2), 0, 0));
			_pvTable.setNumRows(10);
				_pvTable.addCellEditorListener(this);
				_pvTable.addTableChangeListener(this);
  }
  
				public void clearPanel()
				{
			_pvTable.clearCells();
	}

				@Override
				void setData(Object dataTable)
				{
			// Anything else, null included, leaves the table as it is.
			if(!(dataTable instanceof SeasonalPairedValues) && 
                !(dataTable instanceof PairedValues)) 
			{
				return;
			}
            
            PairedValues pv;
            if( dataTable instanceof SeasonalPairedValues )
            {
                pv = ((SeasonalPairedValues)dataTable).getPairedValues();
            }
            else
            {
                pv = (PairedValues)dataTable;
            }
            
      // Writes into the owner's label array itself, so other users of that array see the change. A
      // parameter string P becomes "P(%S)" with no space.
      owner._colLabels[0] = Parameter.getParamString(pv.getParamXId());
      owner._colLabels[0] += "(%S)";
			
			PairedValuesTableModel table = 
				new PairedValuesTableModel(owner._colLabels, pv, new boolean[]{true, true});
			// The model adds blank rows, and the row count is set again because a new model
			// replaces the old one.
			table.setShouldAddBlankRows(true);
			int dus = ClientApp.app().getClientUnitSystem();
			_pvTable.setDisplayUnitsSystem(dus);
			_pvTable.setModel(table);
			_pvTable.setNumRows(10);
	        _pvTable.setUnitsHeaderRenderer();
	        _pvTable.setDoubleCellEditor();
	        _pvTable.setEditable(true);
				}

				@Override
				Object saveTable()
				{
					_pvTable.commitEdit(true);
					PairedValues pv = new PairedValues();
					((PairedValuesTableModel)_pvTable.getModel()).storeData(pv);
					return pv;
				}

				@Override
				boolean isEmpty()
				{
					// Before the first setData the table holds a plain model, which counts as
					// empty.
					if (!(_pvTable.getModel() instanceof PairedValuesTableModel ))
					{
						return true;
					}
					PairedValues pv = (PairedValues)saveTable();
					// Unlike the date cards, a single point is enough for the table to count as
					// filled.
					if ( pv.size() <= 0 ) return true;
					return false;
				}

				@Override
				Object getPlotObjects()
				{
					PairedValues pv = (PairedValues) saveTable();
					SimplePairedValuesData data = new SimplePairedValuesData(false);
					data.setInterpolationType(
						(String) owner._interpolationCombo.getSelectedItem() );
					data.setData(pv);
					// An x id of -1 means the x variable has no known parameter, so its label gets
					// no (%S) suffix.
					if (owner._xParamId == -1)
					{
						data.xunits = owner._xParamString;
                    } else {
						data.xunits = owner._xParamString + " (%S)";				
					}
		        data.yunits = owner._yParamString + owner.getAdditionalYParamString() + " (%S" + owner.getAdditionalYUnitsString() + ")";			
					return data;
				}

				@Override
				void rebuildTableColumnLabels() {
					// The labels are fetched before setData rebuilds the model and applied
					// afterwards, so the computed headers replace the ones setData installs.
					String[] cols = _pvTable.getColumnLabels();
					cols[1] = owner._yParamString + owner.getAdditionalYParamString() + " (%S" + owner.getAdditionalYUnitsString() + ")";	
							PairedValues pv = (PairedValues)saveTable();
			pv.setParamYId(owner._yParamId);
            setData(pv);
					if (owner._xParamId == -1)
					{
						cols[0] = owner._xParamString;
                    } else {
						cols[0] = owner._xParamString + " (%S)";				
					}
					_pvTable.setColumnLabels(cols);
				}
}
