/*
 * Holds a seasonally varying function: column 0 is x and each further column is the y curve for
 * one date, grouped under one header with the y label. setData rebuilds a
 * SeasonalPairedValuesTableModel from SeasonalPairedValues, and resetTimes reshapes the date
 * columns in place after the seasonal dialog. saveTable commits edits into fresh
 * SeasonalPairedValues, or returns null while the plain placeholder model is installed. The time
 * interpolation type lives in _timeInterpolation: setData loads it, setTimeInterpolation changes
 * it, and every saved copy is stamped with it.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.gfx2d.PairedValuesExtData;
import hec.model.SeasonalPairedValues;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumnModel;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJTable;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaTableModel;
import rma.swing.table.UnitsHeaderRenderer;
import rma.util.RMAConst;

// paired values table with one curve per date, used when the function has seasonal variation
class DiversionRulePanel$SeasonalPairedValuesPanel extends DiversionRulePanel$RuleTablePanel
{
	RmaJTable _spvTable;
	int _timeInterpolation = 0;
	
	DiversionRulePanel$SeasonalPairedValuesPanel(DiversionRulePanel diversionRulePanel)
	{
		super(diversionRulePanel,new GridBagLayout());
		// Placeholder labels, used until setData installs a real model.
		String[] colLabels = {"S", "1"};
		_spvTable = new RmaJTable(this, colLabels);
		
		// The grouped header is required, because buildTableColumnHeader casts the header to
		// GroupableTableHeader.
		_spvTable.setTableHeader(new GroupableTableHeader(_spvTable.getColumnModel()));
	
		_spvTable.setNumRows(10);
	
		_spvTable.getScrollPane().setVerticalScrollBarPolicy(
			ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	
		add(_spvTable.getScrollPane(),
			new RmaGridBagConstraints(
				0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 0, 5, 2), 0, 0));
	
		_spvTable.addCellEditorListener(this);
		_spvTable.addTableChangeListener(this);
	}
	
	/**
	 * Puts every column after 0 under one y-label group. With fewer than 3 columns (x and one
	 * curve) the columns stretch to fit; otherwise auto-resize is off and each column is 100
	 * pixels wide, e.g. x and three curves make 400 pixels.
	 */
	void buildTableColumnHeader() 
	{
		_spvTable.setUnitsHeaderRenderer();
		TableColumnModel colMod = _spvTable.getColumnModel();
    String name = owner._yParamString + owner.getAdditionalYParamString() + " (%S" + owner.getAdditionalYUnitsString() + ")";
		ColumnGroup g_pval = new ColumnGroup(new UnitsHeaderRenderer(), name);
		int ncols = _spvTable.getColumnCount();
		for (int i=1; i<ncols; i++) 
		{
			g_pval.add(colMod.getColumn(i));
		}
		GroupableTableHeader header = (GroupableTableHeader)_spvTable.getTableHeader();
		header.addColumnGroup(g_pval);
		_spvTable.setDoubleCellEditor();

		if (ncols < 3) 
		{
			_spvTable.setAutoResizeMode(
				JTable.AUTO_RESIZE_ALL_COLUMNS);		
		} 
		else 
		{
			_spvTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			for( int i = 0; i < ncols; i++ ) 
			{
			  _spvTable.setColumnWidth(i, 100);
			}
		}
	}
	
    public void clearPanel() 
	{
		// Swapping in a plain RmaTableModel with one empty row makes saveTable return null and
		// isEmpty return true until the next setData.
		String[] colLabels = {"S","1"};
		_spvTable.setModel( 
			new RmaTableModel(colLabels,
				new Object[1][colLabels.length],
				new boolean[colLabels.length])); 
  	}
		
		@Override
		void setData(Object dataTable)
		{
			// Only SeasonalPairedValues are loaded; null and other types are ignored.
			if (!(dataTable instanceof SeasonalPairedValues)) 
			{
				return;
			}
			
			SeasonalPairedValues spv = (SeasonalPairedValues)dataTable;
			String firstLabel = owner._xParamString;
			firstLabel += " (%S)";
						
			SeasonalPairedValuesTableModel table =
				new SeasonalPairedValuesTableModel(
					firstLabel,spv,"01JAN");

			_spvTable.setModel(table);
			
			// Header groups and editors are set again after each model swap.
			buildTableColumnHeader();
			
			_spvTable.setDoubleCellEditor();
	        _spvTable.setEditable(true);

			int dus = ClientApp.app().getClientUnitSystem();
			_spvTable.setDisplayUnitsSystem(dus);
			
			// Keeps the loaded time interpolation so that later saves carry it.
			_timeInterpolation = spv.getTimeInterpolationType();
		}
		
		@Override
		boolean isEmpty()
		{
			if (!(_spvTable.getModel() instanceof SeasonalPairedValuesTableModel ))
			{
				return true;
			}
			
			SeasonalPairedValues spv = (SeasonalPairedValues)saveTable();
			// No rows counts as empty. One row counts as filled only if some curve has a valid y
			// there, so a single row whose three curve cells are all invalid is still empty.
			if ( spv == null || spv.size() <= 0 ) return true;
			if (spv.size() == 1) {
				int nc=spv.getNumberCurves();
				for (int i=0; i<nc; i++) {
					if (RMAConst.isValidValue(spv.getYValue(0, i))) {
						return false;
					}
				}
				return true;
			} 
			return false;
		}

		// oldIndices holds, for each new time, the index of its old column or a negative value for a new column
		void resetTimes(int[] newTimes, int[] oldIndices) 
		{
			// Nothing happens without both arrays or with a single date. Kept entries must appear
			// in rising old order, because each step only deletes or renames forward.
			if ( newTimes==null || oldIndices==null || newTimes.length==1)
				return;
			
			// The cast assumes setData has already installed a SeasonalPairedValuesTableModel.
			_spvTable.commitEdit(true);
	            SeasonalPairedValuesTableModel model = (SeasonalPairedValuesTableModel)
	                _spvTable.getModel();
			// Curve j sits in column 1+j, and lastIndex is the last old curve matched; a jump of
			// more than one first deletes the skipped old columns. For example, oldIndices {0, 2,
			// -1} renames column 1, deletes old curve 1 from column 2, renames old curve 2 now in
			// column 2, then inserts new column 3.
			int lastIndex = -1;
			for (int i=0; i<oldIndices.length; i++) 
			{
				if (oldIndices[i]<0) 
				{
					model.insertColumn(SeasonalPairedValues.getDateString(newTimes[i]),1+i);
				} 
				else if ((oldIndices[i]-lastIndex)>1) 
				{
					while ((oldIndices[i]-lastIndex)>1) 
					{
						model.deleteColumn(1+i);
						lastIndex++;
					}
					model.setColumnName(
						SeasonalPairedValues.getDateString(newTimes[i]),1+i);
					lastIndex = oldIndices[i];
				} 
				else 
				{
					model.setColumnName(SeasonalPairedValues.getDateString(newTimes[i]),1+i);
					lastIndex = oldIndices[i];
				}
			}
			int cols;
			// Drops any trailing old columns beyond the new count. With four old curves reduced to
			// {0, 1}, columns 4 and then 3 are deleted.
			while ((cols=model.getColumnCount())>oldIndices.length+1)
			{
				model.deleteColumn(cols-1);
			}
		    // Header groups, editors and display units are set again for the changed columns.
		    buildTableColumnHeader();
			_spvTable.setDoubleCellEditor();
	        _spvTable.setEditable(true);
			int dus = ClientApp.app().getClientUnitSystem();
			_spvTable.setDisplayUnitsSystem(dus);
		}
		
		int[] getTimes()
		{
			Object table;
			// Null until a real model is loaded.
			if ( (table=saveTable()) == null ) return null;
			return ((SeasonalPairedValues)table).getTimeArray();
		}
		
		void setTimeInterpolation(int interp)
		{
			_timeInterpolation = interp;
		}
		
		int getTimeInterpolation()
		{
			return _timeInterpolation;
		}
		
		@Override
		Object saveTable()
		{
			Object obj = _spvTable.getModel();
			
			if (!(obj instanceof SeasonalPairedValuesTableModel) ) 
			{
				return null;
			}
			SeasonalPairedValues spv = new SeasonalPairedValues();
			// Commits an open cell so that it is included.
			_spvTable.commitEdit( true );
			((SeasonalPairedValuesTableModel)_spvTable.getModel()).storeData(spv);
			// Stamps the stored time interpolation, which the table model is not given.
			spv.setTimeInterpolationType(_timeInterpolation);
			return spv;
		}

		@Override
		Object getPlotObjects()
		{
			SeasonalPairedValues spv = 
				(SeasonalPairedValues) saveTable();
			
			PairedValuesExtData data = new PairedValuesExtData(false);
			data.setInterpolationType(
				(String) owner._interpolationCombo.getSelectedItem() );
			data.setData(spv);
			// An x id of -1 gives an x label without the (%S) suffix.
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
		void rebuildTableColumnLabels() 
		{
			String[] cols = _spvTable.getColumnLabels();
			if (cols[1]==" " || cols[0].length()==0) 
			{
				cols[1] = "01Jan";
			}
			// Round-trips the table through setData with the owner's y parameter id before
			// relabeling; the placeholder model's null skips this step.
			SeasonalPairedValues spv = (SeasonalPairedValues) saveTable();
			if (spv!=null) 
			{
				spv.setParamYId(owner._yParamId);
                setData(spv);
			}
			if (owner._xParamId == -1) 
			{
				cols[0] = owner._xParamString;
			} 
			else 
			{
				// This x header puts the (%S) suffix on its own line, unlike the " (%S)" label
				// that setData installs.
				cols[0] = owner._xParamString + "\n(%S)";				
			}
			
			_spvTable.setColumnLabels(cols);
		    buildTableColumnHeader();
		}
		
		/**
		 * Gives the table a two-label header built from the owner's current x and y labels, then
		 * regroups it.
		 */
		void clearTableColumnLabels() 
		{
			String[] cols = new String[2];
			cols[1] = owner._yParamString + owner.getAdditionalYParamString() + " (%S" + owner.getAdditionalYUnitsString() + ")";			
			if (owner._xParamId == -1)
			{
				cols[0] = owner._xParamString;
			} else {
				cols[0] = owner._xParamString + "\n(%S)";				
			}
			_spvTable.setColumnLabels(cols);
		    buildTableColumnHeader();
		}
}
