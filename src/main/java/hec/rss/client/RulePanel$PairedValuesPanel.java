/*
 * Shows a paired-value rule function as a two-column x-y table. setData accepts PairedValues, or
 * the PairedValues held by a SeasonalPairedValues, and installs a fresh table model each time.
 * saveTable commits edits, reads the rows back and warns when the x values are not increasing.
 * getPlotObjects and rebuildTableColumnLabels raise a flag around their saveTable calls that
 * silences that warning.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;
import hec.gfx2d.G2dData;
import hec.gfx2d.SimplePairedValuesData;
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.model.SeasonalPairedValues;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JOptionPane;
import javax.swing.ScrollPaneConstants;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJTable;

/**
 * The panel that contains a Rule Function table in the RulePanel.
 */
public class RulePanel$PairedValuesPanel extends RulePanel$RuleTablePanel
{
	RmaJTable _pvTable = new RmaJTable(this);
	/**
	 * True only inside getPlotObjects and rebuildTableColumnLabels, so the saveTable warning
	 * dialog appears only on other calls such as isEmpty.
	 */
	boolean _plotting;

	final RulePanel rulePanel;

	RulePanel$PairedValuesPanel(RulePanel rulePanel)
	{
		super(rulePanel, new GridBagLayout());
		this.rulePanel = rulePanel;

		_pvTable.setNumRows(10);
		_pvTable.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		add( _pvTable.getScrollPane(), new RmaGridBagConstraints( 0, 0, 1, 1, 1.0, 1.0,
														   GridBagConstraints.NORTHWEST,
														   GridBagConstraints.BOTH,
														   new Insets(5, 0, 5, 2), 0, 0) );

		_pvTable.addCellEditorListener(this);
		_pvTable.addTableChangeListener(this);
	}

	public void clearPanel( )
	{
		_pvTable.clearCells();
	}

	@Override
	void setData(Object data)
	{
		// Any other type is ignored and the table is left as it was.
		if ( ! ((data instanceof SeasonalPairedValues) ||
				(data instanceof PairedValues)))
			return;
		PairedValues pv;
		if (data instanceof SeasonalPairedValues)
			pv =  ((SeasonalPairedValues) data).getPairedValues();
		else
			pv = (PairedValues) data;

		// The x label is written into the rule panel's shared label array, the same array the date
		// table panel gives its model.
		rulePanel._colLabels[0] = Parameter.getParamString(pv.getParamXId());
		rulePanel._colLabels[0] += "(%S)";

		// Each call builds a new model; the units system is set before it is installed, and the
		// header renderer, editors and editability after.
		PairedValuesTableModel model = new PairedValuesTableModel(rulePanel._colLabels, pv, new boolean[] { true, true });

		int currentUnitSystem = ClientApp.app().getClientUnitSystem();
		_pvTable.setDisplayUnitsSystem(currentUnitSystem);
		_pvTable.setModel(model);
		((PairedValuesTableModel) _pvTable.getModel()).setShouldAddBlankRows(true);

		// pv.size() + (10 - pv.size()) is always 10, so 0 to 10 pairs give 10 rows (for example, 4
		// + 6). With 11 or more pairs, setNumRows is not called.
		if (pv.size() < 11)
		{
			_pvTable.setNumRows(pv.size() + (10 - pv.size()));
		}

		_pvTable.setUnitsHeaderRenderer();
		_pvTable.setDoubleCellEditor();
		_pvTable.setEditable(true);

	}

	@Override
	Object saveTable()
	{
		_pvTable.commitEdit(true);

		PairedValues pv = new PairedValues();
		((PairedValuesTableModel) _pvTable.getModel()).storeData(pv);
		// With two or more points whose x values can't be interpolated, the error dialog is shown,
		// but the PairedValues is still returned.
		if (pv.size() > 1 && !pv.canInterpX())
		{
			if (!_plotting)
				JOptionPane.showMessageDialog(this, "The "
											  + Parameter.getParamString(pv.getParamXId())
											  + " values of your function must be a continuously increasing sequence.", "Error", JOptionPane.ERROR_MESSAGE);
		}
		return pv;
	}

	@Override
	boolean isEmpty()
	{
		// Before setData installs a PairedValuesTableModel, the table counts as empty, which keeps
		// saveTable from casting another model type.
		if ( ! (_pvTable.getModel() instanceof PairedValuesTableModel))
			return true;
		PairedValues pv = (PairedValues) saveTable();
		// A single pair is enough to count as non-empty, unlike the seasonal panels, which need
		// two rows.
		if (pv.size() <= 0)
			return true;

		return false;
	}

	@Override
	G2dData getPlotObjects()
	{
		_plotting = true;
		try
		{
			PairedValues pv = (PairedValues) saveTable();

			SimplePairedValuesData data = new SimplePairedValuesData(false);
			data.setInterpolationType((String) rulePanel._interpolationCombo.getSelectedItem());
			data.setData(pv);

			// An x parameter id of -1 gives a label with no units part.
			if (rulePanel._xParamId == -1)
				data.xunits = rulePanel._xParamString;
			else
				data.xunits = rulePanel._xParamString + " (%S)";
			data.yunits = rulePanel._yParamString + rulePanel.getAdditionalYParamString()
						  + " (%S"
						  + rulePanel.getAdditionalYUnitsString()
						  + ")";

			return data;
		}
		finally
		{
			// The finally block clears the flag even when saveTable or the data setup throws, so
			// later warnings are not silenced.
			_plotting = false;
		}
	}

    @Override
    void rebuildTableColumnLabels()
    {
		_plotting = true;
		try
		{
			String[] labels = _pvTable.getColumnLabels();
			// The y label is built before saveTable and setData replace the model, and the whole
			// label array is then applied to the new model at the end.
			labels[1] = rulePanel._yParamString + rulePanel.getAdditionalYParamString()
				   + " (%S"
				   + rulePanel.getAdditionalYUnitsString()
				   + ")";
			PairedValues pv = (PairedValues) saveTable();
			pv.setParamYId(rulePanel._yParamId);
			setData(pv);
			if (rulePanel._xParamId == -1)
				labels[0] = rulePanel._xParamString;
			else
				labels[0] = rulePanel._xParamString + " (%S)";
			_pvTable.setColumnLabels(labels);
		}
		finally
		{
			_plotting = false;
		}

    }

}
