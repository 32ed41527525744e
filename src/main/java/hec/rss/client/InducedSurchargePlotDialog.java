/*
 * Plots an induced surcharge rule as release-versus-elevation curves: the rule's surcharge
 * envelope, one curve for each user-chosen inflow or rate of rise, and, if enabled, the outlet's
 * discharge capacity. setInducedSurchargeOpRule must supply the rule before the dialog is shown,
 * because setVisible(true) calls fillForm, which returns early without one. fillForm syncs the
 * rate-of-rise check box and enables plotting through _doPlot. It then plots through
 * rateOfRise_itemStateChanged, plotSurchargeCurves, computeSurchargeCurves3 and getCapacityCurve,
 * and limitReleaseCurves clamps each computed curve to capacity. The Options menu items change the
 * shared mode flags or the rule's plot values and then re-plot.
 */
package hec.rss.client;

import hec.data.Parameter;
import hec.data.Units;
import hec.dataTable.HecDataTableFrame;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.PairedDataSet;
import hec.gfx2d.TabulateObjectProvider;
import hec.io.PairedDataContainer;
import hec.model.PairedValues;
import hec.model.PairedValuesExt;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.InducedSurchargeOpRule;
import hec.rss.model.OpRule;
import hec.rss.model.OutletGroupElement;
import hec.rss.model.ReservoirDamElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import rma.swing.DefaultJPanel;
import rma.util.RMAConst;

/**
 * G2dDialog subclass whose plot and table are driven by the menu flags below and by the rule's
 * stored plot values.
 */
public class InducedSurchargePlotDialog extends G2dDialog
{
	/**
	 * Rule whose envelope and plot values are drawn; when null, editing and plotting do nothing.
	 */
	InducedSurchargeOpRule _rule = null;
	/**
	 * True when curves are keyed by rate of rise instead of inflow; this changes the curve math,
	 * labels and edit dialog.
	 */
	boolean _plotRateOfRise = false;
	boolean _showDischargeCapacity=true;
	
	JMenuItem _editInflows_Mi = new JMenuItem("Inflows for Curves ...");

	JCheckBoxMenuItem _plotRateOfRise_Mi = new JCheckBoxMenuItem("Plot Rate Of Rise",_plotRateOfRise);
	JCheckBoxMenuItem _showCapacityCurve_Mi = new JCheckBoxMenuItem("Show Discharge Capacity",_showDischargeCapacity);

	DefaultJPanel _parentPanel;
	  
	private Vector _colorVec=null;
	private String _title;
	/**
	 * Stays false until fillForm has synced the check box, so menu events fired during that sync
	 * cannot start a plot.
	 */
	boolean _doPlot=false;
	
	/**
	 * Index 0 is the first colour handed to the plot panel; index 1 is added only when a capacity
	 * curve is plotted.
	 */
	private static Color[] seriesColors = {Color.blue, Color.red};

	public InducedSurchargePlotDialog(Frame owner, DefaultJPanel parentPanel, String title, boolean modal)
	{
		super(owner,title,modal);
		// The owner frame is passed both to the base constructor and to setFrame.
		setFrame(owner);
		_title=title;
		_parentPanel=parentPanel;
		// Needs the menu bar that the base dialog already provides, since getJMenuBar's result is
		// used without a null check.
		addMenuComponents();
	}

	void addMenuComponents()
	{
		JMenuBar jmb = getJMenuBar();
		JMenu optionMenu = new JMenu("Options");
		optionMenu.setMnemonic('O');
		jmb.add(optionMenu);

		_editInflows_Mi.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Opens the table editor for either inflows or rates of rise, depending on the
				// current mode.
				editInflowValues();
			}
		});
		optionMenu.add(_editInflows_Mi);

		_plotRateOfRise_Mi.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Reads the check box's new state directly, so the mode always follows the visible
				// selection.
				rateOfRise_itemStateChanged(_plotRateOfRise_Mi.isSelected());
			}
		});
		optionMenu.add(_plotRateOfRise_Mi);

		_showCapacityCurve_Mi.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// The capacity flag is read in plotSurchargeCurves, so it must be updated before
				// the re-plot.
				_showDischargeCapacity = _showCapacityCurve_Mi.isSelected();
				plotSurchargeCurves();
			}
		});
		optionMenu.add(_showCapacityCurve_Mi);

		setJMenuBar(jmb);
	}

	void editInflowValues()
	{
		// Without an envelope there is no lower bound for the inflow table, so editing is skipped.
		if (_rule == null || _rule.getSurchargeCurve() == null)
		{
			return;
		}
		InducedSurchargeInflowsDialog inflowsDialog =
			new InducedSurchargeInflowsDialog(this,true);
		if (_plotRateOfRise)
		{
			inflowsDialog.setTitle("Specify Rate of Rise for Induced Surcharge");
		}
		double[] inflows;
		double minInflow;
		if (_plotRateOfRise)
		{
			// Rates of rise have a floor of zero; inflows are bounded below by the envelope's
			// first Y value (its first flow).
			inflows = _rule.getPlotRateOfRiseValues();
			minInflow=0.0;
		}
		else
		{
			inflows = _rule.getPlotInflowValues();
			PairedValues psc = _rule.getSurchargeCurve();
			minInflow = psc.getYValue(0);
		}
		// The lookback hours are shown in both modes but only written back to the rule in
		// rate-of-rise mode.
		double minRisingTime = _rule.getPlotRateOfRiseLookbackHours();
		inflowsDialog.fillForm(inflows,((OpRule)_rule).getUnitSystem(), _plotRateOfRise, minRisingTime, minInflow);
		inflowsDialog.setVisible(true);
		if (inflowsDialog.isOk())
		{
			if (_plotRateOfRise)
			{
				_rule.setPlotRateOfRiseValues(inflowsDialog.getTableValues());
				minRisingTime = inflowsDialog.getLookbackHours();
				_rule.setPlotRateOfRiseLookbackHours(minRisingTime);
			}
			else
			{
				_rule.setPlotInflowValues(inflowsDialog.getTableValues());
			}
			// Flags the owning panel as changed so the edited plot values get saved, then redraws
			// with them.
			_parentPanel.setModified(true);
			plotSurchargeCurves();
		}
	}

	/**
	 * Passes true to the base tabulate whatever doit is, then gives the table frame this dialog's
	 * title.
	 */
	@Override
	public HecDataTableFrame tabulate(boolean doit)
	{
		HecDataTableFrame frame = super.tabulate(true);
		frame.setTitle(_title);
		return frame;
	}
	
    /**
     * Switches the curve mode, relabels the edit item and re-plots; _rule must be non-null because
     * useRateOfRise is called without a check.
     */
    void rateOfRise_itemStateChanged(boolean tf)
    {
        _plotRateOfRise = tf;
        if (_plotRateOfRise)
        {
            _editInflows_Mi.setText("Edit Rate Of Rise for Curves ...");
        }
        else
        {
            _editInflows_Mi.setText("Edit Inflows for Curves ...");
        }
        // The rule's own mode is not changed here; the panel is only marked modified when the
        // plotted mode differs from what the rule stores.
        if ( _plotRateOfRise != _rule.useRateOfRise())
        {
            _parentPanel.setModified(true);
        }
        plotSurchargeCurves();
    }

	/**
	 * Builds one multi-curve container whose x ordinates are shared by every curve: curve 0 is the
	 * envelope, and curve i+1 belongs to the i-th sorted inflow or rate of rise. Returns null when
	 * the envelope has fewer than two points.
	 */
	PairedDataContainer computeSurchargeCurves2()
	{
		PairedValues controlCurve = _rule.getSurchargeCurve();
		if (controlCurve == null || controlCurve.size() < 2)
		{
			return null;
		}
		double [] inflows = _rule.getPlotInflowValues();
		if (_plotRateOfRise)
		{
			inflows = _rule.getPlotRateOfRiseValues();
		}
		// With no plot values only the envelope is returned, as a single curve.
		int numberYOridnates = 1;
		if (inflows != null)
		{
			numberYOridnates = inflows.length+1;
		}
		PairedDataContainer container = new PairedDataContainer();
		container.yOrdinates = new double[numberYOridnates][];
		container.numberCurves = numberYOridnates;
		container.labelsUsed = true;
		container.labels = new String[numberYOridnates];
		// explicitly transpose series
		container.xparameter = controlCurve.getParamYString();
		container.yparameter = controlCurve.getParamXString();
		container.xunits = controlCurve.getParamYUnitsString();
		container.yunits = controlCurve.getParamXUnitsString();
		container.xtype = controlCurve.getParamYString();
		container.ytype = controlCurve.getParamXString();

		if (numberYOridnates == 1)
		{
			container.yOrdinates[0] = controlCurve.getXArray();
			container.xOrdinates = controlCurve.getYArray();
			container.numberOrdinates = container.xOrdinates.length;
			container.labels[0] = "Surcharge Envelope";
			return container;
		}
		// Sorting makes the curve order, and so the labels, ascend with the plot values.
		Arrays.sort(inflows);
		// upperBound is the envelope's last Y value; merged ordinates above it are dropped.
		double upperBound = controlCurve.getYValue(controlCurve.size()-1);
		double[] yOrdinates = controlCurve.getYArray();
		if (_plotRateOfRise)
		{
			// rate of rise uses the envelope ordinates as they are
		}
		else
		{
			// merge the envelope ordinates with the inflows, sorted, without duplicates and up to the upper bound
			double[] filterElevs = new double[yOrdinates.length+inflows.length];
			// Example: envelope Ys [100,200,300] and inflows [150,200,400] sort to
			// [100,150,200,200,300,400] and merge to [100,150,200,300]. The duplicate 200 fails
			// the strict test and 400 exceeds the bound of 300; the first value is always kept.
			double[] elevs = new double[yOrdinates.length+inflows.length];
			System.arraycopy(yOrdinates,0,filterElevs,0,yOrdinates.length);
			System.arraycopy(inflows,0,filterElevs,yOrdinates.length,inflows.length);
			Arrays.sort(filterElevs);
			elevs[0] = filterElevs[0];
			int outIndex = 1;
			for (int i = 1; i < filterElevs.length; i++)
			{
				if (elevs[outIndex-1] < filterElevs[i] && filterElevs[i] <= upperBound)
				{
					elevs[outIndex] = filterElevs[i];
					outIndex += 1;
				}
			}
			yOrdinates = new double[outIndex];
			System.arraycopy(elevs,0,yOrdinates,0,outIndex);
		}
		int numYOrdinates = yOrdinates.length;

		// Every point starts at -Float.MAX_VALUE, so a point the rule cannot compute stays at the
		// lowest float.
		double[][] releaseCurves = new double[numberYOridnates][yOrdinates.length];
		for (int i=0; i < numberYOridnates; i++)
		{
			Arrays.fill(releaseCurves[i], -Float.MAX_VALUE);
		}
		for (int i = 0; i < inflows.length; i++)
		{
			for (int j = 0; j < yOrdinates.length; j++)
			{
				if (_plotRateOfRise)
				{
					releaseCurves[i+1][j] = _rule.getElevationForRateOfRise(inflows[i],yOrdinates[j]);
					// invalid values are replaced by the lowest float
					if (!RMAConst.isValidValue(releaseCurves[i+1][j]))
					{
						releaseCurves[i+1][j] = -Float.MAX_VALUE;
					}
				}
				else
				{
					// at or below the inflow use the computed release,
					// above it use the value on the surcharge envelope
					if (yOrdinates[j] <= inflows[i])
					{
						releaseCurves[i+1][j] = _rule.getElevationForInflowRelease(inflows[i],yOrdinates[j]);
						// invalid values are replaced by the lowest float
						if (!RMAConst.isValidValue(releaseCurves[i+1][j]))
						{
							releaseCurves[i+1][j] = -Float.MAX_VALUE;
						}
					}
					else
					{
						releaseCurves[i+1][j] = controlCurve.getXValue(yOrdinates[j]);
					}
				}
			}
		}
		// first curve: releases looked up on the surcharge envelope
		for (int i = 0; i < yOrdinates.length; i++)
		{
			releaseCurves[0][i] = controlCurve.getXValue(yOrdinates[i]);
		}
		container.labels[0] = "Surcharge Envelope";
		// factor converts flow from the rule's unit system to the display system; if the lookup
		// throws it stays 1.0. It is not applied to these labels.
		int displaySystem= ((OpRule)_rule).getUnitSystem();
		int currentSystem = getUnitDisplaySystem();
		int pId=Parameter.PARAMID_FLOW;
		double factor=1.0;
		if (displaySystem != currentSystem)
		{
			try
			{
				factor = Units.getScalarFactor(Parameter.getUnitsStringForSystem(pId,displaySystem),
							Parameter.getUnitsStringForSystem(pId,currentSystem));
			}
			catch(Exception e){}
		}
		// If the unit lookup throws, labels are built with an empty unit string.
		String unitString="";
		try
		{
			if (_plotRateOfRise)
			{
				pId=Parameter.PARAMID_ELEV;
				unitString = Parameter.getUnitsStringForSystem(pId,currentSystem);
				unitString += "/hr";
			}
			else
			{
				unitString = Parameter.getUnitsStringForSystem(pId,currentSystem);
			}
		}
		catch(Exception e){}

		// Formatting uses the default locale; with no fraction digits 1234.56 prints as 1,235 in a
		// locale that groups with commas.
		NumberFormat nf = NumberFormat.getInstance();
		if (_plotRateOfRise)
		{
			nf.setMaximumFractionDigits(3);
		}
		else
		{
			nf.setMaximumFractionDigits(0);
			// Display system 2 gets one decimal place for flow labels instead of none.
			if (currentSystem == 2)
			{
				nf.setMaximumFractionDigits(1);
			}
		}

		for (int i = 0; i < inflows.length; i++)
		{

			container.labels[i+1] = nf.format(inflows[i])+" "+unitString;
		}
		container.xOrdinates = yOrdinates;
		container.numberOrdinates = numYOrdinates;
		container.yOrdinates = releaseCurves;
		return container;
	}
	
	
    /**
     * Builds a list of single-curve containers for plotSurchargeCurves: the envelope first, then
     * one curve per sorted inflow or rate of rise, each with its own x ordinates. Returns null
     * when the envelope has fewer than two points.
     */
    List computeSurchargeCurves3()
    {
        PairedValues controlCurve = _rule.getSurchargeCurve();
        if (controlCurve == null || controlCurve.size() < 2)
        {
            return null;
        }
        PairedDataContainer capacityContainer = getCapacityCurve();
        double [] inflows = _rule.getPlotInflowValues();
        if (_plotRateOfRise)
        {
            inflows = _rule.getPlotRateOfRiseValues();
        }
        int numberYOridnates = 1;
        if (inflows != null)
        {
            numberYOridnates = inflows.length+1;
        }
        
        // units and param info
        int displaySystem= ((OpRule)_rule).getUnitSystem();
        int currentSystem = getUnitDisplaySystem();
        // Rate-of-rise mode converts with elevation units, inflow mode with flow units; failed
        // lookups leave factor at 1.0.
        int pId=_plotRateOfRise ? Parameter.PARAMID_ELEV : Parameter.PARAMID_FLOW;
        double factor=1.0;
        if (displaySystem != currentSystem)
        {
            try
            {
                factor = Units.getScalarFactor(Parameter.getUnitsStringForSystem(pId,displaySystem),
                            Parameter.getUnitsStringForSystem(pId,currentSystem));
            }
            catch(Exception e){}
        }
        String unitString="";
        try
        {
            if (_plotRateOfRise)
            {
                pId=Parameter.PARAMID_ELEV;
                unitString = Parameter.getUnitsStringForSystem(pId,currentSystem);
                unitString += "/hr";
            }
            else
            {
                unitString = Parameter.getUnitsStringForSystem(pId,currentSystem);
            }
        }
        catch(Exception e){}

        NumberFormat nf = NumberFormat.getInstance();
        if (_plotRateOfRise)
        {
            nf.setMaximumFractionDigits(3);
        }
        else
        {
            nf.setMaximumFractionDigits(0);
            if (currentSystem == 2)
            {
                nf.setMaximumFractionDigits(1);
            }
        }
        
        // Template container that holds the shared axis parameters and units; each curve is cloned
        // from it and then gets its own ordinates and label.
        PairedDataContainer container = new PairedDataContainer();
        container.yOrdinates = new double[1][1];
        container.xOrdinates = new double[1];
        container.numberOrdinates =1;
        container.numberCurves = 1;
        container.labelsUsed = true;
        container.labels = new String[1];
        container.labels[0] = "dummy";
        container.xparameter = controlCurve.getParamYString();
        container.yparameter = controlCurve.getParamXString();
        container.xunits = controlCurve.getParamYUnitsString();
        container.yunits = controlCurve.getParamXUnitsString();
        container.xtype = controlCurve.getParamYString();
        container.ytype = controlCurve.getParamXString();
        
        // now the envelope line
        PairedDataContainer envelopeContainer = new PairedDataContainer();
        container.clone(envelopeContainer);
        envelopeContainer.yOrdinates = new double[1][];
        envelopeContainer.yOrdinates[0] = controlCurve.getXArray();
        envelopeContainer.xOrdinates = controlCurve.getYArray();
        envelopeContainer.numberOrdinates = envelopeContainer.xOrdinates.length;
        envelopeContainer.labels[0] = "Surcharge Envelope";
        
        // The envelope is element 0; plotSurchargeCurves relies on that position to skip capacity
        // limiting for it.
        List curves= new ArrayList(numberYOridnates); 
        
        curves.add(envelopeContainer);
        if (numberYOridnates == 1)
        {
            return curves;
        }
        Arrays.sort(inflows);
        double upperBound = controlCurve.getYValue(controlCurve.size()-1);
        double[] yOrdinates = controlCurve.getYArray();
        if (_plotRateOfRise)
        {
            // rate of rise uses all envelope ordinates
            for (int i = 0; i < inflows.length; i++)
            {
                // Each rate-of-rise curve spans every envelope flow; elevations the rule cannot
                // compute are set to -Float.MAX_VALUE.
                double[] elevsy = yOrdinates.clone();
                double[] elevsx = new double[elevsy.length];
                for (int j = 0; j < yOrdinates.length; j++)
                {
                    elevsx[j] = _rule.getElevationForRateOfRise(inflows[i],elevsy[j]);
                    if (!RMAConst.isValidValue(elevsx[j]))
                    {
                        elevsx[j] = -Float.MAX_VALUE;
                    }
                }

                PairedDataContainer curveContainer = new PairedDataContainer();
                container.clone(curveContainer);
                curveContainer.xOrdinates = elevsy;
                curveContainer.numberOrdinates = elevsy.length;
                curveContainer.yOrdinates[0] = elevsx;
                // The label value is converted by factor to the display units, while the curve
                // itself uses the rule's values.
                String label = "Rate of Rise="+nf.format(inflows[i]*factor)+" "+unitString;
                curveContainer.labels[0] = label;
                curves.add(curveContainer);
            }
        }
        else
        {
	        for (int i = 0; i < inflows.length; i++)
	        {
                // ordinates below the inflow, plus the inflow itself if it is below the last ordinate
                int count=0;
                // Counts the envelope flows below the inflow, plus one slot for the inflow itself
                // when it lies below the last flow. With flows [100,200,300]: inflow 250 gives
                // [100,200,250], 300 gives [100,200], 400 gives [100,200,300], and 50 gives [50].
                for(int j=0;j<yOrdinates.length;j++)
                {
                    if (yOrdinates[j] < inflows[i])
                    {
                        count++;
                    }
                    else
                    {
                        if (inflows[i] < yOrdinates[yOrdinates.length-1])
                        {
                            count++;
                        }
                        break;
                    }
                }
                double[] elevsy = new double[count];
                double[] elevsx = new double[count];
                // The second pass fills the same positions the count pass counted, so the arrays
                // are exactly full; this relies on the envelope flows ascending.
                for(int j=0;j<yOrdinates.length;j++)
                {
                    if (yOrdinates[j] < inflows[i])
                    {
                        elevsy[j] = yOrdinates[j];
                    }
                    else
                    {
                        if (inflows[i] < yOrdinates[yOrdinates.length-1])
                        {
                            elevsy[j] = inflows[i];
                        }
                        break;
                    }
                }
                for(int j=0;j<elevsy.length;j++)
                {
                    // Unlike rate-of-rise mode, invalid elevations here are not replaced.
                    elevsx[j] = _rule.getElevationForInflowRelease(inflows[i],elevsy[j]);
                }
                
                PairedDataContainer curveContainer = new PairedDataContainer();
                container.clone(curveContainer);
                curveContainer.xOrdinates = elevsy;
                curveContainer.numberOrdinates = elevsy.length;
                curveContainer.yOrdinates[0] = elevsx;
                String label = "Inflow="+nf.format(inflows[i]*factor)+" "+unitString;
                curveContainer.labels[0] = label;
                curves.add(curveContainer);
	        }
        }
        return curves;
    }

	/**
	 * Sets plain Release and Elevation axis names on a new plot property without clearing the
	 * panel first.
	 */
	private void configurePlot0()
	{
		G2dPanel plot = getPlotpanel();
		G2dPanelProp prop = plot.getProperties();
		G2dPlotProp pp = new G2dPlotProp();
		pp.x1AxisProp.name="Release";
		pp.y1AxisProp.name="Elevation";
		prop.addPlotProp(pp);
		plot.configurePanel(prop);
	}
	
	/**
	 * Clears the panel before configuring it, so earlier plot properties and data do not build up.
	 */
	private void configurePlot()
	{
		G2dPanel plot = getPlotpanel();
		plot.clearPanel();
		G2dPanelProp prop = plot.getProperties();
		G2dPlotProp pp = new G2dPlotProp();
		pp.x1AxisProp.name="Release (%S)";
		pp.y1AxisProp.name="Elevation (%S)";
		prop.addPlotProp(pp);
		plot.configurePanel(prop);
	}
	/**
	 * The form is filled before super.setVisible, because for a modal dialog that call blocks
	 * until the dialog closes.
	 */
	@Override
	public void setVisible(boolean newValue)
	{
		if (newValue)
		{
			fillForm();
		}
		super.setVisible(newValue);
	}
	public void fillForm()
	{
		if (_rule == null)
		{
			return;
		}
		// The selection change fires the item listener; with _doPlot false that listener does not
		// plot, so the single plot comes from the explicit call below.
		_doPlot=false;
		_plotRateOfRise_Mi.setSelected(_rule.useRateOfRise());
			_doPlot=true;
		rateOfRise_itemStateChanged(_rule.useRateOfRise());
			
	}

	/**
	 * Redraws the panel from computeSurchargeCurves3. Each curve after the envelope is clamped to
	 * the discharge capacity when it is shown and available, and every curve is wrapped in
	 * MyPairedDataSet with unit type UNT.
	 */
	protected void plotSurchargeCurves()
	{
		if (_rule == null)
		{
			return;
		}
		if (!_doPlot)
		{
			return;
		}
		List curves = computeSurchargeCurves3();
		if (curves == null || curves.size() <= 0)
		{
			return;
		}
		G2dPanel plotPanel = getPlotpanel();
		plotPanel.clearPanel();
		PairedDataContainer pdc_release=null;
        if (_showDischargeCapacity)
        {
            // Built afresh on every plot, so changes to the release element's capacity show up on
            // the next redraw.
            pdc_release = getCapacityCurve();
        }        
        Vector datasets = new Vector();

        int n = curves.size();
		for (int i = 0; i < n; i++)
		{
            PairedDataContainer temp = (PairedDataContainer)curves.get(i);
            PairedDataContainer plotcont = new PairedDataContainer();
            plotcont.numberCurves=1;
            // The x ordinates are cloned because limitReleaseCurves rewrites them in place; the y
            // ordinates array is shared.
            plotcont.xOrdinates = temp.xOrdinates.clone();
            plotcont.numberOrdinates = plotcont.xOrdinates.length;
            plotcont.yOrdinates= new double[1][];
            plotcont.yOrdinates[0] = temp.yOrdinates[0];
            plotcont.labels = new String[1];
            plotcont.labels[0] = temp.labels[0];
            plotcont.labelsUsed = true;
            plotcont.xparameter = temp.xparameter;
            plotcont.yparameter = temp.yparameter;
            plotcont.xunits = temp.xunits;
            plotcont.yunits = temp.yunits;
            plotcont.xtype = "UNT";
            plotcont.ytype = "UNT";
            // Index 0 is the envelope, which is left unclamped.
            if (i > 0 && pdc_release!=null)
            {
                limitReleaseCurves(plotcont, pdc_release);
            }
            MyPairedDataSet set = new MyPairedDataSet(plotcont);
            datasets.add(set);
		}
        
        Vector colors = new Vector();
        colors.add(seriesColors[0]);
        
        if (_showDischargeCapacity && pdc_release != null)
        {
            // The capacity data is copied into a new container with unit type UNT and switchXyAxis
            // turned off.
            pdc_release.xtype = "UNT";
            pdc_release.ytype = "UNT";
            PairedDataContainer clone = new PairedDataContainer();
            clone.xOrdinates = pdc_release.xOrdinates;
            clone.numberOrdinates = pdc_release.xOrdinates.length;
            clone.yOrdinates = new double[1][];
            clone.yOrdinates[0] = pdc_release.yOrdinates[0];
            clone.labels = pdc_release.labels;
            clone.labelsUsed = pdc_release.labelsUsed;
            clone.numberCurves = pdc_release.numberCurves;
            clone.xparameter = pdc_release.xparameter;
            clone.yparameter = pdc_release.yparameter;
            clone.xunits = pdc_release.xunits;
            clone.yunits = pdc_release.yunits;

            clone.xtype = "UNT";
            clone.ytype = "UNT";
            clone.switchXyAxis=false;
            MyPairedDataSet pds = new MyPairedDataSet(clone);
            datasets.add(pds);
            colors.add(seriesColors[1]);
        }
		plotPanel.buildComponents(datasets, colors);
		// The panel is re-added to the centre after clearing and rebuilding, and the current
		// display unit system is then reapplied.
		getContentPane().add(plotPanel, BorderLayout.CENTER);
		setUnitSystem(getUnitDisplaySystem());
	}

	public void setInducedSurchargeOpRule(InducedSurchargeOpRule inducedSurchargeRule)
	{
		_rule = inducedSurchargeRule;
	}

    /**
     * Builds the discharge capacity curve for the rule's release element, in the same transposed
     * layout as the surcharge curves: release on x, elevation on y. Returns null when no capacity
     * can be found. The release element must be non-null, because the else branch calls
     * getFunction on it.
     */
    private PairedDataContainer getCapacityCurve()
    {
        Element re = ((OpRule)_rule).getController().getReleaseElement();
        PairedDataContainer pdc_release=new PairedDataContainer();
        pdc_release.labelsUsed=true;
        pdc_release.labels= new String[]{"Discharge Capacity"};
        if (re instanceof ReservoirElement
                        || re instanceof ReservoirDamElement
                        || re instanceof OutletGroupElement)
        {
            PairedValuesExt pv2 = ReservoirUtilities.buildCapacityCurve(re);
            if (pv2 == null)
            {
                return null;
            }
            double[] x = pv2.getXArray();
            // The release values come from Y array index 2 of the capacity curve, and its X array
            // gives the elevations.
            double[] y = pv2.getYArray(2);
            pdc_release.xparameter = pv2.getParamYString();
            pdc_release.yparameter = pv2.getParamXString();
            pdc_release.xunits = pv2.getParamYUnitsString();
            pdc_release.yunits = pv2.getParamXUnitsString();
            pdc_release.xtype = pv2.getParamYString();
            pdc_release.ytype = pv2.getParamXString();
            pdc_release.xOrdinates = y;
            pdc_release.numberOrdinates = y.length;
            pdc_release.numberCurves = 1;
            pdc_release.yOrdinates = new double[1][];
            pdc_release.yOrdinates[0] = x;
            System.out.println("\n\nusing release element\n\n");
        }
        else
        {
            // Any other element supplies capacity only through an AdjustableFlow function;
            // otherwise there is no curve.
            Function f = re.getFunction();
            if (f instanceof AdjustableFlow)
            {
                AdjustableFlow af = (AdjustableFlow)f;
                PairedValues pv = af.getCapacityValues();
                double[] x = pv.getXArray();
                double[] y = pv.getYArray();
                pdc_release.xparameter = pv.getParamYString();
                pdc_release.yparameter = pv.getParamXString();
                pdc_release.xunits = pv.getParamYUnitsString();
                pdc_release.yunits = pv.getParamXUnitsString();
                pdc_release.xtype = pv.getParamYString();
                pdc_release.ytype = pv.getParamXString();
                pdc_release.xOrdinates = y;
                pdc_release.numberOrdinates = y.length;
                pdc_release.numberCurves = 1;
                pdc_release.yOrdinates = new double[1][];
                pdc_release.yOrdinates[0] = x;
                System.out.println("\n\nusing AdjustableFlow\n\n");
            }
            else
            {
                return null;
            }
            
        }        
        
        return pdc_release;
    }
    /**
     * Limits the release curve to the discharge capacity, interpolated linearly
     * at each of the curve's elevations. The curve is changed in place.
     * @param releaseCurves the curve to limit
     * @param pdc_release the discharge capacity curve
     * @return always null
     */
    PairedDataContainer limitReleaseCurves(PairedDataContainer releaseCurves, PairedDataContainer pdc_release)
    {
        // The curve's y ordinates are elevations and its x ordinates releases; the capacity curve
        // must have at least two points with ascending elevations for the forward-only segment
        // scan.
        double[] elevations = releaseCurves.yOrdinates[0];
        double[] smallRelease= new double[elevations.length];
        // simple interpolation: Rel = ((Rel2 - Rel1)/(elev2 - elev1))*(elev - elev1) + Rel1
        int curStart=0;
        int curveSize = pdc_release.xOrdinates.length;
        for (int cu=0; cu<elevations.length; cu++)
        {
            // Stopping at curveSize-2 keeps curStart+1 in range. Elevations beyond the last
            // segment are extrapolated from it, and those below the first from the first segment.
            while (curStart < curveSize-2)
            {
                if (pdc_release.yOrdinates[0][curStart+1] < elevations[cu])
                {
                    curStart++;
                }
                else
                {
                    break;
                }
            }
            double rel1 = pdc_release.xOrdinates[curStart];
            double rel2 = pdc_release.xOrdinates[curStart+1];
            double elev1 = pdc_release.yOrdinates[0][curStart];
            double elev2 = pdc_release.yOrdinates[0][curStart+1];
            // Example: capacity elevations [100,110,120] with releases [0,500,1500] and elevation
            // 115 select the segment from 110 to 120. That gives factor 0.5 and release 1000, so a
            // curve release of 1200 at that point is lowered to 1000.
            double factor = (elevations[cu] - elev1)/(elev2 - elev1);
            double release= factor * (rel2 - rel1) + rel1;
            smallRelease[cu]=factor * (rel2 - rel1) + rel1;
            if (release < releaseCurves.xOrdinates[cu])
            {
               releaseCurves.xOrdinates[cu] = release;
            }
        }
        return null;
    }
	
	/**
	 * Data set for plotting that gives fixed Release and Elevation axis names and supplies a table
	 * object for tabulation.
	 */
	public class MyPairedDataSet extends PairedDataSet implements TabulateObjectProvider
	{
		MyPairedDataSet(PairedDataContainer p)
		{
			super(p);
		}
		
		@Override
		public String getXAxisName()
			{return "Release (%S)";}
		@Override
		public String getYAxisName()
			{ return "Elevation (%S)";}
		
		/**
		 * Only the first curve is tabulated. Its elevations become the table's x column and its
		 * releases the y column, reversing the plot's transposition.
		 */
		public Object getTabulateObject()
		{
			// swap the x and y ordinates for the table
			PairedDataContainer p = new PairedDataContainer();
			p.xOrdinates=_pairedData.yOrdinates[0];
			p.xparameter = _pairedData.yparameter;
			p.xunits = _pairedData.yunits;
			// A missing y ordinate array yields a table with zero rows.
			p.numberOrdinates = p.xOrdinates!=null?p.xOrdinates.length:0;
			p.labels = _pairedData.labels;
			p.labelsUsed = _pairedData.labelsUsed;
			p.yOrdinates= new double[1][0];
			p.yOrdinates[0] =  _pairedData.xOrdinates;
			p.yparameter = _pairedData.xparameter;
			p.yunits = _pairedData.xunits;
			p.numberCurves=1;
			
			return p;
		}
	}

}
