/*
 * Edits one induced surcharge operating rule: a table of elevation and release pairs, an
 * interpolation type and a recession time, with a plot of the curve beside the table. The owner
 * calls setParent and setRuleRef, then fillPanel to copy the rule into the controls. savePanel
 * writes the controls back into the rule and returns whether they pass validation. Table edits and
 * interpolation changes go through elevReleaseReplot, which rebuilds the shared plot data from the
 * table. The option buttons open modal dialogs that need the panel to sit inside a ReservoirJFrame
 * and, except for advanced options, need a rule to be set.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.SimplePairedValuesData;
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.rss.RssRmiWorkspace;
import hec.rss.model.Element;
import hec.rss.model.InducedSurchargeOpRule;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.ReservoirOp;
import hec.rss.server.RssComputeOptions;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJTable;
import rma.swing.event.TableUpdateEvent;
import rma.swing.print.PageText;
import rma.swing.table.RmaTableModel;

/**
 * Acts as the action listener for its own buttons and as the cell editor listener of the curve
 * table.
 */
public class InducedSurchargeFunctionPanel extends DefaultJPanel implements ActionListener, CellEditorListener
{
	JLabel jLimitLabel = new JLabel("Limit Type");
	JLabel jInterpLabel = new JLabel("Interpolation Type:");
	JLabel jTableTitle = new JLabel("Induced Surcharge Envelope Curve");
	JButton jFallingPoolOptionsButton = new JButton("Edit Falling Pool Options...");
	JLabel jRecessionLabel = new JLabel("Time of Recession (hrs):");
	
	/**
	 * Column 0 holds elevation and column 1 release; both are editable and get double cell editors
	 * in buildControls.
	 */
	String[] colLabels = new String[] {"Elevation (%S)", "Release (%S)"};
	boolean[] colEditable = new boolean[] {true, true};
	RmaJTable jSurchargeCurveTable = new RmaJTable(this);
	/**
	 * Built with this panel as owner so the plot's popup can open the full surcharge plot dialog.
	 */
	MyG2dPanel jFlowReleasePlot = new MyG2dPanel(this);
	
	RmaJComboBox jInterpCombo = new RmaJComboBox();
	JButton _inflowTimeSeriesOptionsButton = new JButton("Inflow Time Series Options...");
	JButton _advancedOptionsButton = new JButton("Advanced Options...");
	JButton _outletUsageOptionsButton = new JButton("Outlet Usage Options...");
	JPanel _buttonPanel = new JPanel();
	JPanel _rightPanel = new JPanel();
	
	/**
	 * One plot data object reused by every replot; it is created during field setup so
	 * buildControls can attach it to the plot before any rule is loaded.
	 */
	SimplePairedValuesData _elevReleaseData = getElevReleaseData();
	
	JPanel jConstantsPanel = new JPanel();
	RmaJDecimalField jRecessionTxt = new RmaJDecimalField();
	
	JPanel jOptionsPanel = new JPanel();
	/**
	 * Stays null until setRuleRef gets a non-null reference; every rule-dependent action returns
	 * early while it is null.
	 */
	OpRuleRef _currentRuleRef = null;
	OutletUsageOptionsDialog _outletUsageDialog;
	InflowValuesForSurchargePlot _inflowValuesSurchargeDialog;
	InflowTimeSeriesOptionsDialog _inflowTimeSeriesOptionDialog;
	/**
	 * Set only through setParent; fillPanel reads its reservoir and current operation set for the
	 * print title, so setParent must run before fillPanel.
	 */
	private JOperationsPanel _parent; 
	
	public InducedSurchargeFunctionPanel()
	{
		super(new GridBagLayout());
		buildControls();
	}

	protected void buildControls()
	{
		RmaGridBagConstraints rmaGridBagConstraints;


		setName("InducedSurchargeFunctionPanel");

		// The outer grid has column 0 holding, top to bottom, the interpolation row, the table,
		// the recession field and the options button, and column 1 holding the plot and buttons
		// across four rows; only the table row has vertical weight, so it takes the spare height.
		JPanel panel = new JPanel(new GridBagLayout());
		rmaGridBagConstraints = new RmaGridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0);
		add(panel, rmaGridBagConstraints);
		
		rmaGridBagConstraints = new RmaGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5500, 35, 0);
		panel.add(jInterpLabel, rmaGridBagConstraints);
		// Stops one short of the array's end, so the last interpolation name is never offered and
		// combo index i matches interpolation type i.
		for (int i = 0; i < PairedValues.INTERP_STRINGS.length-1; i++)
			jInterpCombo.addItem(PairedValues.INTERP_STRINGS[i]);
		rmaGridBagConstraints = new RmaGridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5550, 0, 0);
		panel.add(jInterpCombo, rmaGridBagConstraints);
		
		rmaGridBagConstraints = new RmaGridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5500, 0, 0);
		panel.add(jTableTitle, rmaGridBagConstraints);
		
		jSurchargeCurveTable.setModel(new PairedValuesTableModel(colLabels, colEditable));
		jSurchargeCurveTable.setUnitsHeaderRenderer();
		 ((PairedValuesTableModel)jSurchargeCurveTable.getModel()).setShouldAddBlankRows(true);
		jSurchargeCurveTable.setDoubleCellEditor(0, false);
		jSurchargeCurveTable.setDoubleCellEditor(1, false);
		// The table starts with ten rows before any rule is loaded.
		jSurchargeCurveTable.setNumRows(10);
		rmaGridBagConstraints = new RmaGridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, RmaInsets.INSETS5550, 0, 0);
		add(jSurchargeCurveTable.getScrollPane(), rmaGridBagConstraints);
		
		_rightPanel.setLayout(new GridBagLayout());
		_rightPanel.add(jFlowReleasePlot, new RmaGridBagConstraints(0, 0, 1, 3, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0));		
		
		_buttonPanel.setLayout(new GridBagLayout());
		_buttonPanel.add(_inflowTimeSeriesOptionsButton, new RmaGridBagConstraints(0, 1 , 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
		_buttonPanel.add(_advancedOptionsButton, new RmaGridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5), 0,0));
		_rightPanel.add(_buttonPanel, new RmaGridBagConstraints(0,3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0,0));
		add(_rightPanel, new RmaGridBagConstraints(1, 1, 1, 4, 0.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.VERTICAL, new Insets(5,5,5,5), 0,0));		
		
		// The plot starts with the still empty curve object; later replots replace the plot
		// objects with this same object.
		configureFlowPlot(jFlowReleasePlot);
		Vector v= new Vector();
		v.addElement(_elevReleaseData);
		jFlowReleasePlot.setPlotObjects(v);
		
		jConstantsPanel.setLayout(new GridBagLayout());
		jConstantsPanel.add(jRecessionLabel, new RmaGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
												RmaInsets.insets(2,5,0,0), 0, 0));
		jConstantsPanel.add(jRecessionTxt, new RmaGridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
												RmaInsets.insets(2,5,0,0), 20, 0));
		
		
		jOptionsPanel.setLayout(new GridBagLayout());
		jOptionsPanel.add(jFallingPoolOptionsButton, 
			new RmaGridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, RmaInsets.INSETS0555, 0, 0));

	
	
	add(jConstantsPanel, new RmaGridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,6,0), 0,0));

	add(jOptionsPanel, new RmaGridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0));


		// Listeners are added only after the combo is filled, since adding the first item to an
		// empty combo selects it and would otherwise mark the panel modified and replot during
		// construction.
		jSurchargeCurveTable.addCellEditorListener(this);
		jFallingPoolOptionsButton.addActionListener(this);
		_inflowTimeSeriesOptionsButton.addActionListener(this);
		_advancedOptionsButton.addActionListener(this);
		_outletUsageOptionsButton.addActionListener(this);

		jInterpCombo.addItemListener(new java.awt.event.ItemListener()
		{
			//
			// Required by the ItemListener interface
			//
			public void itemStateChanged(ItemEvent e)
			{
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one, so returning on the first gives one replot per change; programmatic changes
				// in clearPanel and fillPanel also arrive here when the item differs.
				if (e.getStateChange() == ItemEvent.DESELECTED)
					return;

				setModified(true);
				elevReleaseReplot();
			}
		});
	}

	
	
	private void configureFlowPlot(G2dPanel plot)
	{		
		// The global plot defaults are swapped for HotPlotDefaults only while configurePanel runs,
		// then restored, so other plots keep the previous defaults.
		PlotDefaults savePlotDefaults = PlotDefaultsManager.getDefaults();
		PlotDefaultsManager.setDefaults(new HotPlotDefaults());
		G2dPanelProp g2dPanelProp = new G2dPanelProp();
		g2dPanelProp.hasTitle=false;
		g2dPanelProp.hasToolbar=false;
		g2dPanelProp.hasLegend=false;
		G2dPlotProp dataConfig = new G2dPlotProp();

		dataConfig.hasXScroll=false;
		dataConfig.hasYScroll=false;
		dataConfig.x1AxisProp.name = "Release (%S)";
		dataConfig.y1AxisProp.name = "Elevation (%S)";
		
		// Elevation is on the y axis with that axis flagged reversed, plotted against release on
		// the x axis.
		dataConfig.y1AxisProp.isReversed = true;

		g2dPanelProp.addPlotProp(dataConfig);
		
		plot.configurePanel(g2dPanelProp);
		PlotDefaultsManager.setDefaults(savePlotDefaults);
	}
	
	/**
	 * Builds the empty curve object with release on x and elevation on y; after resetData it has
	 * no points until elevReleaseReplot supplies table values.
	 */
	private SimplePairedValuesData getElevReleaseData()
	{
		SimplePairedValuesData d = new SimplePairedValuesData();
		d.xunits = "Release (%S)";
		d.yunits = "Elevation (%S)";
		PairedValues p = new PairedValues();
		p.setInterpolationType(0);
		d.setPlotXvsY(true);
		d.resetData();
		return d;
	}
	
	public void editingCanceled(ChangeEvent e) {}
	
	/**
	 * Replots once a cell edit is committed; cancelling an edit changes no data, so it does
	 * nothing.
	 */
	public void editingStopped(ChangeEvent e)
	{
		elevReleaseReplot();
	}
	public void tableDataChanged(TableUpdateEvent evt)
	{
		elevReleaseReplot();
	}
	
    /**
     * Dispatches by comparing the event source with each button reference.
     */
    public void actionPerformed(ActionEvent event)
    {
    	Object obj = event.getSource();
    	if(obj == jFallingPoolOptionsButton)
    	{
    		fallingPoolOptionsButton_ActionPerformed();
    	}
    	else if(obj == _inflowTimeSeriesOptionsButton)
    	{
    		inflowTimeSeriesOption_ActionPerformed();
    	}
    	else if(obj == _outletUsageOptionsButton)
    	{
    		outletUsageOptions_ActionPerformed();
    	}
    	else if (obj == _advancedOptionsButton)
    	{
    		advancedOption_ActionPerformed();
    	}
    }
    /**
     * Needs both a ReservoirJFrame ancestor and a current rule; otherwise the click does nothing.
     */
    public void fallingPoolOptionsButton_ActionPerformed()
	{
		Window parent = SwingUtilities.windowForComponent(this);
		if(!(parent instanceof ReservoirJFrame))
			return;
		if (_currentRuleRef == null) return;

		// The dialog is modal, so setVisible blocks until it closes, and only an OK close marks
		// the panel modified.
		ISFallingPoolDialog dlg = new ISFallingPoolDialog((Dialog)parent, true);
		dlg.setData((hec.rss.model.InducedSurchargeOpRule)_currentRuleRef.getRule());
		dlg.setVisible(true);
		if (!dlg.isOk()) return;

		setModified(true);
	}

	/**
	 * Unlike the falling pool dialog, its result is not checked and the panel is not marked
	 * modified.
	 */
	private void inflowTimeSeriesOption_ActionPerformed()
	{
		Window parent = SwingUtilities.windowForComponent(this);
		if(!(parent instanceof ReservoirJFrame))
			return;
		if (_currentRuleRef == null) return;
		_inflowTimeSeriesOptionDialog = new InflowTimeSeriesOptionsDialog((Dialog)parent,true);
		InducedSurchargeOpRule rule = (InducedSurchargeOpRule)_currentRuleRef.getRule();
		_inflowTimeSeriesOptionDialog.fillForm(rule);
		_inflowTimeSeriesOptionDialog.setVisible(true);
	}
	
	/**
	 * Needs no current rule: the options come from the "rss" child workspace, and the method
	 * returns quietly if the workspace or child is missing.
	 */
	private void advancedOption_ActionPerformed()
	{
		Window parent = SwingUtilities.windowForComponent(this);
		if(!(parent instanceof ReservoirJFrame))
			return;
		
		ClientWorkspace workspace = ClientApp.Workspace();
		if (workspace == null) return;
		
		RssRmiWorkspace rssWorkspace = (RssRmiWorkspace)workspace.getChildWorkspace("rss");
		if (rssWorkspace == null) return;
		
		RssComputeOptions options = null;
		try
		{
			options = rssWorkspace.getRssComputeOptions();
		}
		catch (RemoteException e)
		{
			// A remote failure shows the exception message and returns before any dialog opens.
			StringBuffer text = new StringBuffer("An error occurred while trying to get the PriroVan Compute Options to the server.\n");
			text.append(e.getMessage());
			JOptionPane.showMessageDialog(this, text.toString(), "Error!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		InducedSurchargeAdvanceOptDialog dlg = new InducedSurchargeAdvanceOptDialog((Dialog)parent,true);
		dlg.fill(options);
		dlg.setVisible(true);
		// Disposed right after the modal dialog returns, so each click builds a new one.
		dlg.dispose();
	}
	
	private void inflowValuesSurchargePlot_ActionPerformed()
	{
		Window parent = SwingUtilities.windowForComponent(this);
		if(!(parent instanceof ReservoirJFrame))
			return;
		if (_currentRuleRef == null) return;
		_inflowValuesSurchargeDialog = new InflowValuesForSurchargePlot((Dialog)parent,true);
		InducedSurchargeOpRule rule = (InducedSurchargeOpRule)_currentRuleRef.getRule();
		_inflowValuesSurchargeDialog.fillForm(rule);
		_inflowValuesSurchargeDialog.setVisible(true);
	}
	
	/**
	 * The dialog gets the reservoir operation reached through the rule's operations element as
	 * well as the rule itself.
	 */
	private void outletUsageOptions_ActionPerformed()
	{
		Window parent = SwingUtilities.windowForComponent(this);
		if(!(parent instanceof ReservoirJFrame))
			return;
		if (_currentRuleRef == null) return;
		_outletUsageDialog = new OutletUsageOptionsDialog((Dialog)parent,true);
		_outletUsageDialog.setReservoirOp((ReservoirOp)_currentRuleRef.getRule().getOperationsElement().getElementOp());
		InducedSurchargeOpRule rule = (InducedSurchargeOpRule)_currentRuleRef.getRule();
		_outletUsageDialog.fillForm(rule);
		_outletUsageDialog.setVisible(true);
	}
	
	/**
	 * Rebuilds the plot from the table's current rows rather than from the rule, so unsaved edits
	 * show at once.
	 */
	final void elevReleaseReplot()
	{
		Vector v = new Vector();
	
		PairedValues p = new PairedValues();
		RmaTableModel tm = (RmaTableModel)jSurchargeCurveTable.getModel();

		if(tm instanceof PairedValuesTableModel)
		{
			PairedValuesTableModel pvtm = (PairedValuesTableModel)jSurchargeCurveTable.getModel();
			// storeData copies the table rows into a fresh PairedValues, so the rule's curve is
			// not written here; that happens only in savePanel.
			pvtm.storeData(p);
		
			PairedValues pv = p;
			String interpString = (String)jInterpCombo.getSelectedItem();
			_elevReleaseData.setInterpolationType(interpString);
			_elevReleaseData.setPlotXvsY(true);
			// The combo's interpolation name is set before the points, and calcPlotArrays then
			// recomputes the drawn arrays from both.
			_elevReleaseData.setData(pv);
			_elevReleaseData.calcPlotArrays();
			_elevReleaseData.name = "Induced Surcharge Envelope";
			v.addElement(_elevReleaseData);
			
			jFlowReleasePlot.setPlotObjects(v);
			jFlowReleasePlot.paintGfx();
		}
	}

	/**
	 * Reached from the plot's popup; the dialog is owned by the frame above the ReservoirJFrame's
	 * parent.
	 */
	final void plotSurchargeButton_ActionPerformed()
	{
		Window parent = SwingUtilities.windowForComponent(this);
		if(!(parent instanceof ReservoirJFrame))
			return;
		if (_currentRuleRef == null) return;
		
		OpRule rule = _currentRuleRef.getRule();
		
		// The controller's name is resolved through the system before the rule name is appended,
		// giving a title like "Induced Surcharge Curves for: Pool A   Rule 1".
		String name = rule.getOperationsElement().getSystem().getNameForKeyString(rule.getController().getName());
		String title = "Induced Surcharge Curves for: " + name + "   " + rule.getName();
		InducedSurchargePlotDialog p = new InducedSurchargePlotDialog((Frame)parent.getParent(), 
			this, title, true);
		p.setInducedSurchargeOpRule((InducedSurchargeOpRule)_currentRuleRef.getRule());
		p.setVisible(true);
	}
	public void setRuleRef(OpRuleRef ruleRef)
	{
		// A null reference is ignored, so the previously set rule stays current.
		if (ruleRef == null) return;
		_currentRuleRef = ruleRef;
	}

	/**
	 * Plot subclass whose popup request opens the larger surcharge plot dialog for the owning
	 * panel.
	 */
	static class MyG2dPanel extends G2dPanel
	{
		final InducedSurchargeFunctionPanel owner;
		MyG2dPanel(InducedSurchargeFunctionPanel p)
		{
			owner = p;
		}
		public void showPopupPlot()
		{
			owner.plotSurchargeButton_ActionPerformed();
		}
	}
	
	/**
	 * Returns false with no rule, or when a shown check fails; the recession constant and curve
	 * are written to the rule before the checks run.
	 */
	@Override
	public  boolean savePanel()
	{
		if (_currentRuleRef == null) return false;
		
		InducedSurchargeOpRule rule = (InducedSurchargeOpRule)_currentRuleRef.getRule();
		if (rule == null) return false;
		
		rule.setRecessionConstant(jRecessionTxt.getValue());
		
		// make sure edit is committed
		jSurchargeCurveTable.commitEdit(true);
					
		PairedValuesTableModel pvtm = (PairedValuesTableModel)jSurchargeCurveTable.getModel();
		
		// storeData fills the PairedValues returned by getSurchargeCurve, and the combo's
		// interpolation name is then set on it.
		PairedValues inducedSurchargePairedValues = rule.getSurchargeCurve();
		pvtm.storeData(inducedSurchargePairedValues);
		inducedSurchargePairedValues.setInterpolationType((String)jInterpCombo.getSelectedItem());
		
		// A curve with at least 2 values must be interpolable in x
		if (isVisible() && inducedSurchargePairedValues.size() > 1 
			&& !inducedSurchargePairedValues.canInterpX())
		{
			JOptionPane.showMessageDialog(this, "Induced Surcharge rule, " + rule.getName() + "'s elevation values must be a continuously increasing sequence.", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// This check uses isShowing while the curve check uses isVisible, so a panel not on screen
		// skips this error; a one-row curve, with size 1, skips the curve check at any time.
		if (!rule.fallingPoolOptionsValid() && isShowing())
		{
		 	 JOptionPane.showMessageDialog(this, "Induced Surcharge rule, " + rule.getName() +
		 		"'s Falling Pool Options are not defined.", "Error",JOptionPane.ERROR_MESSAGE);
		 	return false;
		 }
		
		return true;
	}
	
	/**
	 * Clears first so a null rule leaves empty controls instead of the previous rule's values.
	 */
	public void fillPanel()
	{
		clearPanel();
		if (_currentRuleRef == null) return;
		InducedSurchargeOpRule rule = (InducedSurchargeOpRule)_currentRuleRef.getRule();

		jRecessionTxt.setValue(rule.getRecessionConstant());

		rule.getUnitSystem();

		PairedValues inducedSurchargePairedValues = rule.getSurchargeCurve();

		PairedValuesTableModel pvtm = (PairedValuesTableModel)jSurchargeCurveTable.getModel();
		pvtm.setPairedValues(inducedSurchargePairedValues);
		// Picks the combo item by indexing INTERP_STRINGS with the curve's interpolation type;
		// setSelectedItem fires the combo listener only if this differs from the cleared
		// selection.
		jInterpCombo.setSelectedItem(PairedValues.INTERP_STRINGS[inducedSurchargePairedValues.getInterpolationType()]);

		//
		//  Create print title here
		//

		PageText printTitle;


		//  Workspace:  ________
		String printTitleText = new String("Workspace: " + ClientApp.Workspace().getTitleName());


		//  PriroVan System:  __________

		printTitleText +=
			"\n PriroVan System: " + ((Element)_parent._reservoir).getSystem().getName();

		//  Reservoir:  __________

		printTitleText += "\n Reservoir: " + _parent._reservoir.getName();


		//  Operation Set:  __________

		printTitleText += "\n Operation Set: " + _parent._currentOpSet.getName();


		//  Induced Surcharge Rule:  __________

		printTitleText += "\n Induced Surcharge Rule: " + _currentRuleRef.getName() + " \n ";


		//    Build title
		printTitle = new PageText(printTitleText, 0);

		// The title has five lines: workspace, system, reservoir, operation set and rule name, and
		// is attached to the table for printing.
		jSurchargeCurveTable.setPrintTitle(printTitle);

		// Replots from the freshly loaded table so the plot matches the rule.
		elevReleaseReplot();
	}
	/**
	 * The cast throws ClassCastException if the given panel is not a JOperationsPanel.
	 */
	public void setParent(JPanel parent)
	{
		_parent =(JOperationsPanel) parent;
	}
	/**
	 * Resets the combo to its first entry, which can fire the combo listener, empties the table
	 * and gives the plot an empty object list before repainting.
	 */
	public void clearPanel()
	{
		jInterpCombo.setSelectedIndex(0);
		jSurchargeCurveTable.clearCells();
		Vector v = new Vector();
		jFlowReleasePlot.setPlotObjects(v);
		jFlowReleasePlot.paintGfx();
		jFlowReleasePlot.revalidate();
	}
}
