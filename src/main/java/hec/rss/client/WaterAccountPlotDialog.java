/*
 * Adds a maximum-storage curve and six extra flow curves to the base water-account plot, each tied
 * to its own checkbox. The constructor sizes the window and builds the controls. fillDialog then
 * wires the water-account selector and loads the first account. Curves are either read through the
 * data reader or taken from a previously filled cache, and they are stored on their checkboxes.
 * The base class receives each curve only when its checkbox is selected.
 */
package hec.rss.client;

import hec.gfx2d.TimeSeriesDataSet;
import hec.rss.model.RssRun;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSeparator;

import rma.swing.CollapsableJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJPanel;

class WaterAccountPlotDialog extends WaterAccountPlotBase
{
	/**
	 * Starts checked, unlike the six flow checkboxes below, so the maximum storage curve is
	 * plotted by default once it is loaded.
	 */
	private final WaterAccountCurveCheckbox	_maxStorageCheckbox = new WaterAccountCurveCheckbox(null, "Water Account Max Storage", true);
	
	private final WaterAccountCurveCheckbox	_flowLossesCheckbox = new WaterAccountCurveCheckbox(null, "Flow-Losses", false);
	private final WaterAccountCurveCheckbox	_flowCreditsCheckbox = new WaterAccountCurveCheckbox(null, "Flow-Credits", false);
	private final WaterAccountCurveCheckbox	_flowChargesCheckbox= new WaterAccountCurveCheckbox(null, "Flow-Charges", false);
	private final WaterAccountCurveCheckbox	_flowPumpbackCheckbox= new WaterAccountCurveCheckbox(null, "Flow-Pumpback", false);
	private final WaterAccountCurveCheckbox	_flowSurplusCheckbox= new WaterAccountCurveCheckbox(null, "Flow-Surplus", false);
	private final WaterAccountCurveCheckbox	_flowTransfersCheckbox= new WaterAccountCurveCheckbox(null, "Flow-Transfers", false);
	
	
	WaterAccountPlotDialog()
	{
		super();
		
		// The window opens at 1000 by 800. The minimum size stops it from being made narrower than
		// that width, but lets its height shrink to 600.
		setSize(1000, 800);
		setMinimumSize(new Dimension(1000, 600));
		
		// Instance field initializers run right after super() returns, so all seven checkboxes
		// already exist when buildControls runs.
		buildControls();
	}
	
	
	@Override
	public void fillDialog(RssRun run)
	{
		super.fillDialog(run);

		// The listener is attached only after the base class has filled the dialog, so that fill
		// runs without it.
		addWAComboActionListener();
		
		// Called directly once so the initially selected account is loaded without waiting for a
		// selector event.
		waterAccountChanged();
	}
	
	
	@Override
	CollapsableJPanel createCheckboxPanel()
	{
		// The grid holds two groups: storage curves above a full-width separator, and flow curves
		// below it.
		RmaJPanel curveCheckboxPanel = new RmaJPanel(new GridBagLayout()  );
		
		addCheckbox(curveCheckboxPanel, super._topOfGuideCurveCheckbox, 1);
		addCheckbox(curveCheckboxPanel, super._poolActualStorageCheckbox, 1);
		addCheckbox(curveCheckboxPanel, super._wAActualStorageCheckbox, 1);
		addCheckbox(curveCheckboxPanel, _maxStorageCheckbox, 0);
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		// -1 is GridBagConstraints.RELATIVE, which places the separator after the previous
		// component. Together with REMAINDER, weightx 1 and horizontal fill, it stretches across
		// the rest of the row with 5-pixel side insets.
		gbc.gridx = -1;
		gbc.gridy = -1;
		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 0;
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		gbc.insets = RmaInsets.insets(0, 5, 0, 5);
		
		curveCheckboxPanel.add(new JSeparator(), gbc);
	
		
		addCheckbox(curveCheckboxPanel, super._poolFlowInCheckbox, 1);
		addCheckbox(curveCheckboxPanel, super._poolFlowOutCheckbox, 1);
		addCheckbox(curveCheckboxPanel, super._wAFlowInCheckbox, 1);
		addCheckbox(curveCheckboxPanel, super._ruleDemandCheckbox, 0);
		addCheckbox(curveCheckboxPanel, super._demandCheckbox, 1);
		addCheckbox(curveCheckboxPanel, _flowLossesCheckbox, 1);
		addCheckbox(curveCheckboxPanel, _flowCreditsCheckbox, 1);
		addCheckbox(curveCheckboxPanel, _flowChargesCheckbox, 0);
		addCheckbox(curveCheckboxPanel, _flowPumpbackCheckbox, 1);
		addCheckbox(curveCheckboxPanel, _flowSurplusCheckbox, 1);
		addCheckbox(curveCheckboxPanel, _flowTransfersCheckbox, 0);
				
		return new CollapsableJPanel("Available Curves:", curveCheckboxPanel);
	}

	
	
	@Override
	void loadAdditionalTimeSeriesDataFromDSS(WaterAccountPlotCache newCache)
	{
		// Each of the seven blocks follows one pattern. It reads a series for the currently
		// selected account with a fixed numeric code, wraps it in its curve class, sets it on its
		// checkbox and stores it in newCache. loadAdditionalCachedData later reassigns those same
		// objects from the cache. Adding a curve means repeating all four steps and adding the
		// matching line there.
		TimeSeriesDataSet seasonalDataset = super._dataReader.readPlotRowTimeSeries(getSelectedWaterAccount(), 191);		
		WaterAccountCurveMaxStorage maxStorageCurve = new WaterAccountCurveMaxStorage(this, seasonalDataset);		
		_maxStorageCheckbox.setCurve(maxStorageCurve);
	    newCache.setMaxStorage(maxStorageCurve);
	    

		TimeSeriesDataSet flowLossesDataset = super._dataReader.readPlotRowTimeSeries(getSelectedWaterAccount(), 207);		
		WaterAccountCurveFlowLosses flowLossesCurve = new WaterAccountCurveFlowLosses(this, flowLossesDataset);		
		_flowLossesCheckbox.setCurve(flowLossesCurve);
	    newCache.setFlowLosses(flowLossesCurve);
	  

		TimeSeriesDataSet flowCreditsDataset = super._dataReader.readPlotRowTimeSeries(getSelectedWaterAccount(), 206);		
		WaterAccountCurveFlowCredits flowCreditsCurve = new WaterAccountCurveFlowCredits(this, flowCreditsDataset);		
		_flowCreditsCheckbox.setCurve(flowCreditsCurve);
	    newCache.setFlowCredits(flowCreditsCurve);
	 
		
		TimeSeriesDataSet flowChargesDataset = super._dataReader.readPlotRowTimeSeries(getSelectedWaterAccount(), 205);		
		WaterAccountCurveFlowCharges flowChargesCurve = new WaterAccountCurveFlowCharges(this, flowChargesDataset);		
		_flowChargesCheckbox.setCurve(flowChargesCurve);
	    newCache.setFlowCharges(flowChargesCurve);

		
		TimeSeriesDataSet flowPumpbackDataset = super._dataReader.readPlotRowTimeSeries(getSelectedWaterAccount(), 208);		
		WaterAccountCurveFlowPumpback flowPumpbackCurve = new WaterAccountCurveFlowPumpback(this, flowPumpbackDataset);		
		_flowPumpbackCheckbox.setCurve(flowPumpbackCurve);
	    newCache.setFlowPumpback(flowPumpbackCurve);

	    
		TimeSeriesDataSet flowSurplusDataset = super._dataReader.readPlotRowTimeSeries(getSelectedWaterAccount(), 203);		
		WaterAccountCurveFlowSurplus flowSurplusCurve = new WaterAccountCurveFlowSurplus(this, flowSurplusDataset);		
		_flowSurplusCheckbox.setCurve(flowSurplusCurve);
	    newCache.setFlowSurplus(flowSurplusCurve);

	    
		TimeSeriesDataSet flowTransfersDataset = super._dataReader.readPlotRowTimeSeries(getSelectedWaterAccount(), 204);		
		WaterAccountCurveFlowTransfers flowTransfersCurve = new WaterAccountCurveFlowTransfers(this, flowTransfersDataset);		
		_flowTransfersCheckbox.setCurve(flowTransfersCurve);
	    newCache.setFlowTransfers(flowTransfersCurve);

	}
	
	
	@Override
	List<WaterAccountCurveBase> addAdditionalFLowCurves()
	{
	
		// A new list is built on each call, in the fixed order losses, credits, charges, pumpback,
		// surplus, transfers. Unchecked boxes are skipped, and a checked box contributes only
		// through addCurveToListIfValid, so the list can be empty.
		List<WaterAccountCurveBase> curvesToPlot = new ArrayList<WaterAccountCurveBase>();
		
		if (_flowLossesCheckbox.isSelected())
		{
			addCurveToListIfValid(curvesToPlot, _flowLossesCheckbox);
		}
		
		if (_flowCreditsCheckbox.isSelected())
		{
			addCurveToListIfValid(curvesToPlot, _flowCreditsCheckbox);
		}
		
		if (_flowChargesCheckbox.isSelected())
		{
			addCurveToListIfValid(curvesToPlot, _flowChargesCheckbox);
		}
		
		if (_flowPumpbackCheckbox.isSelected())
		{
			addCurveToListIfValid(curvesToPlot, _flowPumpbackCheckbox);
		}
		
		if (_flowSurplusCheckbox.isSelected())
		{
			addCurveToListIfValid(curvesToPlot, _flowSurplusCheckbox);
		}
		
		if (_flowTransfersCheckbox.isSelected())
		{
			addCurveToListIfValid(curvesToPlot, _flowTransfersCheckbox);
		}

		return curvesToPlot;
	}
	
	
	@Override
	List<WaterAccountCurveBase> addAdditionalStorageCurves()
	{
	
		// Holds at most one curve: the maximum storage curve, and only when its checkbox is
		// selected.
		List<WaterAccountCurveBase> curvesToPlot = new ArrayList<WaterAccountCurveBase>();
		
		if (_maxStorageCheckbox.isSelected())
		{
			addCurveToListIfValid(curvesToPlot, _maxStorageCheckbox);
		}

		return curvesToPlot;
	}


	@Override
	void loadAdditionalCachedData(WaterAccountPlotCache cache)
	{
		// Mirrors the seven setCurve calls made when loading from data. Each cached value replaces
		// whatever curve its checkbox held before.
		_maxStorageCheckbox.setCurve(cache.getMaxStorage());
		_flowLossesCheckbox.setCurve(cache.getFlowLosses());
		_flowCreditsCheckbox.setCurve(cache.getFlowCredits());
		_flowChargesCheckbox.setCurve(cache.getFlowCharges());
		_flowPumpbackCheckbox.setCurve(cache.getFlowPumpback());
		_flowSurplusCheckbox.setCurve(cache.getFlowSurplus());
		_flowTransfersCheckbox.setCurve(cache.getFlowTransfers());
	}	


}
