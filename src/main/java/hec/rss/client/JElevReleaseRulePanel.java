/*
 * Edits one elevation-release operation rule: its name, description, limit type, interpolation
 * type, elevation/release table and rising/falling flag. setRuleRef saves any pending edits to the
 * previous rule and then calls fillPanel, which loads the new rule into the widgets. Table edits
 * and interpolation changes call elevReleaseReplot, which copies the table into a scratch
 * PairedValues and redraws a small plot through the shared _elevReleaseData. savePanel writes
 * every widget back to the rule. deselectPanel and setRuleRef call savePanel only when the panel
 * is marked modified.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.SimplePairedValuesData;
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.rss.model.Element;
import hec.rss.model.ElevReleaseOpRule;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJDssPathPartField;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.print.PageText;
import rma.swing.table.RmaTableModel;
import rma.util.RMAIO;

/**
 * Panel for editing an elevation release rule: releases as a function of
 * the reservoir pool elevation.
 */
public class JElevReleaseRulePanel extends DefaultJPanel implements
	ActionListener, FocusListener, ItemListener, CellEditorListener
{

	String xUnits = new String("");
	String yUnits = new String("");
	/**
	 * Holds the rule name as last loaded or saved; focusLost passes it to the parent as the old
	 * name.
	 */
	String _oldRuleName = "";
	/**
	 * One plot data object, built at construction and reused by every replot; both the constructor
	 * and elevReleaseReplot give it to the plot.
	 */
	SimplePairedValuesData _elevReleaseData = getElevReleaseData();

	/**
	 * Null until setRuleRef is called. While it is null, fillPanel, savePanel and the
	 * rising/falling button do nothing.
	 */
	OpRuleRef _currentRuleRef = null;
	/**
	 * Set through setParent. fillPanel and focusLost cast it to JOperationsPanel to read the
	 * reservoir and operation set and to update the tree.
	 */
	DefaultJPanel _parent = null;

	// GUI components
	RmaJComboBox jLimitCombo = new RmaJComboBox();
	RmaJComboBox jInterpCombo = new RmaJComboBox();
	RmaJTextField jRuleTxt = new RmaJDssPathPartField();
	RmaJTextField jRuleDescTxt = new RmaJTextField();

	String[] colLabels = new String[]
	{
		"Elevation (%S)", "Release (%S)"
	};
	boolean[] colEditable = new boolean[]
	{
		true, true
	};
	RmaJTable jElevReleaseTable = new RmaJTable(this);
	G2dPanel jFlowReleasePlot = new G2dPanel();

	JLabel jLimitLabel = new JLabel("Limit Type");
	JLabel jInterpLabel = new JLabel("Interpolation Type");
	JLabel jRuleLabel = new JLabel("Elevation Release Rule");
	JLabel jDescriptionLabel = new JLabel("Description");
	JPanel jNameDescPanel = new JPanel();
	JPanel jRisingFallingOptPanel = new JPanel();
	JCheckBox jRisingFallingCheck = new JCheckBox(
		"Apply Rising / Falling Cond");
	JButton jRisingFallingButton = new JButton("Edit");

	public JElevReleaseRulePanel()
	{
		setLayout(new GridBagLayout());

		// Name panel
		jNameDescPanel.setLayout(new GridBagLayout());
		jNameDescPanel.add(jRuleLabel, new RmaGridBagConstraints(0, 0, 2, 1, 0,
			0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0,
			0));
		jNameDescPanel.add(jDescriptionLabel, new RmaGridBagConstraints(0, 1, 1,
			1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			INSETS5500, 0, 0));
		jNameDescPanel.add(jRuleTxt, new RmaGridBagConstraints(2, 0, 1, 1, 1,
			0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
			INSETS5500, 0, 0));

		jNameDescPanel.add(new JLabel(), new RmaGridBagConstraints(3, 0, 2, 1,
			1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
			INSETS5505, 0, 0));

		jNameDescPanel.add(jRuleDescTxt, new RmaGridBagConstraints(1, 1, 4, 1,
			1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5555,
			0, 0));

		add(jNameDescPanel, new RmaGridBagConstraints(0, 0, 3, 1, 1, 0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
			new Insets(0, 0, 0, 0), 0, 0));

		// Release Panel - i.e. Limit Type and interp type
		JPanel jReleasePanel = new JPanel(new GridBagLayout());
		add(jReleasePanel, new RmaGridBagConstraints(0, 1, 1, 1, 1, 0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
			new Insets(0, 0, 0, 0), 0, 0));
		jReleasePanel.add(jLimitLabel, new RmaGridBagConstraints(0, 0, 1, 1,
			0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500,
			0, 0));
		// The order of these entries is the mapping that fillPanel and savePanel use: index 0 is
		// MIN, 1 is MAX and 2 is SPECIFIED.
		jLimitCombo.addItem("Minimum Flow");
		jLimitCombo.addItem("Maximum Flow");
		jLimitCombo.addItem("Specified Flow");
		jReleasePanel.add(jLimitCombo, new RmaGridBagConstraints(1, 0, 1, 1,
			1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
			INSETS5505, 0, 0));
		jReleasePanel.add(jInterpLabel, new RmaGridBagConstraints(0, 1, 1, 1,
			0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5550,
			0, 0));
		// Entries follow PairedValues.INTERP_STRINGS in order, because the selected index is
		// stored directly as the interpolation type and restored with setSelectedIndex.
		for (int i = 0; i < PairedValues.INTERP_STRINGS.length; i++)
		{
			jInterpCombo.addItem(PairedValues.INTERP_STRINGS[i]);
		}
		jReleasePanel.add(jInterpCombo, new RmaGridBagConstraints(1, 1, 1, 1,
			1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
			INSETS5555, 0, 0));

		// table and flow compare charts
		jElevReleaseTable.setModel(new PairedValuesTableModel(colLabels,
			colEditable));
		jElevReleaseTable.setUnitsHeaderRenderer();
		jElevReleaseTable.setDoubleCellEditor(0, false);
		jElevReleaseTable.setDoubleCellEditor(1, false);
		// The table starts with ten empty rows.
		jElevReleaseTable.setNumRows(10);

		add(jElevReleaseTable.getScrollPane(), new RmaGridBagConstraints(0, 2,
			1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
			INSETS5550, 0, 0));
		// The plot sits in column 1, spanning rows 1 to 3 beside the table, and is padded by 150
		// pixels each way.
		add(jFlowReleasePlot, new RmaGridBagConstraints(1, 1, 1, 3, 0, 0,
			GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5,
				5, 5), 150, 150));
		// The plot is configured before data is attached, so it starts with the still-empty shared
		// data object.
		configureFlowPlot(jFlowReleasePlot);
		Vector plotObjects = new Vector();
		plotObjects.addElement(_elevReleaseData);
		jFlowReleasePlot.setPlotObjects(plotObjects);

		// Add rising/falling panel with options for editing and applying the
		// condition
		jRisingFallingOptPanel.setLayout(new GridBagLayout());
		jRisingFallingOptPanel.add(jRisingFallingCheck,
			new RmaGridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0,
					5, 2, 10), 0, 0));
		jRisingFallingOptPanel.add(jRisingFallingButton,
			new RmaGridBagConstraints(1, 0, 1, 1, 1, 0,
				GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0,
					5, 2, 5), 10, 0));
		add(jRisingFallingOptPanel, new RmaGridBagConstraints(0, 3, 1, 1, 1, 0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
			INSETS0000, 0, 0));

		// add listeners
		jRuleTxt.setModifiable(false);
		jRuleTxt.setEditable(false);
		jElevReleaseTable.addCellEditorListener(this);

		// add focus listener to set the name of the rule
		jRuleTxt.addFocusListener(this);

		// Action listeners
		jRisingFallingButton.addActionListener(this);

		// ItemListeners
		jInterpCombo.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one, so reacting only to SELECTED does the work once. Interpolation changes the
				// drawn curve, so this listener also replots.
				if (evt.getStateChange() == ItemEvent.DESELECTED)
				{
					return;
				}
				setModified(true);
				elevReleaseReplot();
			}
		});
		jLimitCombo.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{
				if (evt.getStateChange() == ItemEvent.DESELECTED)
				{
					return;
				}
				// The limit type is not drawn, so this listener only marks the panel modified.
				setModified(true);
			}
		});

	}

	/**
	 * Required Method by CellEditorListener interface.
	 * 
	 * @param e
	 *            ChangeEvent -- the event object...
	 */
	public void editingCanceled(ChangeEvent e)
	{
	}

	/**
	 * Required Method by CellEditorListener interface.
	 * 
	 * @param e
	 *            ChangeEvent -- the event object...
	 */
	public void editingStopped(ChangeEvent e)
	{
		// Each committed cell edit redraws the plot from the table. A cancelled edit leaves the
		// table unchanged, so editingCanceled does nothing.
		elevReleaseReplot();
	}

	/**
	 * Handle ActionEvents
	 * 
	 * @param e
	 *            ActionEvent -- the event
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		if (source == jRisingFallingButton)
		{
			risingFallingButton_ActionPerformed();
		}

	}

	/**
	 * Opens the rising/falling condition dialog for the current rule.
	 */
	public void risingFallingButton_ActionPerformed()
	{
		Window win = SwingUtilities.windowForComponent(this);
		// Nothing opens unless the panel sits in a ReservoirJFrame and a rule is loaded. That
		// window is then cast to Dialog to own the new dialog.
		if (!(win instanceof ReservoirJFrame))
		{
			return;
		}
		if (_currentRuleRef == null)
		{
			return;
		}
		
		
			
		RisingFallingCondDialog rfCondDlg = new RisingFallingCondDialog(
			(Dialog) win, true);
		rfCondDlg.fillForm(_currentRuleRef.getRule());
		
		

		// The dialog is modal, so this call blocks until it closes; only an OK result marks the
		// panel modified.
		rfCondDlg.setVisible(true);

		if (rfCondDlg.isOk())
		{
			setModified(true);
		}
	}

	/**
	 * Fills the GUI with the applicable data.
	 */
	public void fillPanel()
	{
		if (_currentRuleRef == null)
		{
			return;
		}

		// The combo resets in clearPanel fire the item listeners, which set modified and may
		// replot; the final setModified(false) undoes that.
		clearPanel();
		OpRule rule = _currentRuleRef.getRule();
		// This cast requires the ref to hold an ElevReleaseOpRule; any other rule type throws
		// ClassCastException.
		ElevReleaseOpRule eReleaseRule = (ElevReleaseOpRule) rule;
		_oldRuleName = rule.getName();

		jRuleTxt.setText(rule.getName());
		jRuleDescTxt.setText(rule.getDescription());

		// Any limit type other than MIN or MAX is shown as Specified Flow.
		if (eReleaseRule.getLimitType() == ElevReleaseOpRule.MIN)
		{
			jLimitCombo.setSelectedIndex(0);
		}
		else if (eReleaseRule.getLimitType() == ElevReleaseOpRule.MAX)
		{
			jLimitCombo.setSelectedIndex(1);
		}
		else
		{
			jLimitCombo.setSelectedIndex(2);
		}
		PairedValues pv = eReleaseRule.getElevationRelease();
		((PairedValuesTableModel) jElevReleaseTable.getModel())
			.setPairedValues(pv);

		// create the title for table printing
		ClientApp.app();
		// The print title needs _parent to be set, with a reservoir and an operation set. Each
		// part of the title goes on its own line.
		String printTitle = new String("Workspace: " + ClientApp.Workspace().getTitleName());
		printTitle += "\n PriroVan System: "
			+ ((Element) ((JOperationsPanel) _parent)._reservoir).getSystem().getName();
		printTitle += "\n Reservoir: "
			+ ((JOperationsPanel) _parent)._reservoir.getName();
		printTitle += "\n Operation Set: "
			+ ((JOperationsPanel) _parent)._currentOpSet.getName();
		printTitle += "\n Elevation Release Rule: " + _currentRuleRef.getName()
			+ " \n ";

		PageText tableTitle = new PageText(printTitle, 0);
		jElevReleaseTable.setPrintTitle(tableTitle);

		// The replot runs before the interpolation combo is restored, so it first draws with
		// clearPanel's index 0. If the rule's type differs, the combo's SELECTED event replots
		// with the right type; for example, a stored type of 1 causes a second replot.
		elevReleaseReplot();

		jInterpCombo.setSelectedIndex(eReleaseRule.getInterpolationType());
		// The listener is detached while the box is set from the rule, so loading does not mark
		// the panel modified. It is attached only here, so before the first load the box never
		// changes the modified flag.
		jRisingFallingCheck.removeItemListener(this);
		jRisingFallingCheck.setSelected(rule
			.getEnableRiseFallCondition());
		jRisingFallingCheck.addItemListener(this);

		// The enclosing window must be an RmaJDialog; it refreshes the unit labels for this panel.
		RmaJDialog parent = (RmaJDialog) SwingUtilities
			.windowForComponent(this);
		parent.updateUnitSystem(this);
		setModified(false);
	}

	/**
	 * Clears all fields on the GUI.
	 */
	public void clearPanel()
	{
		jInterpCombo.setSelectedIndex(0);
		jLimitCombo.setSelectedIndex(0); // min is default
		jElevReleaseTable.clearCells();

		// Clear the plot:
		Vector plotObjectsV = new Vector();
		// An empty object list blanks the plot. The name and description fields are left for
		// fillPanel to overwrite.
		jFlowReleasePlot.setPlotObjects(plotObjectsV);
		jFlowReleasePlot.paintGfx();
		jFlowReleasePlot.revalidate();
	}

	/**
	 * Handles itemStateChanged Events.
	 * 
	 * @param event
	 *            java.awt.ItemEvent -- The event.
	 */
	public void itemStateChanged(ItemEvent event)
	{
		Object source = event.getSource();

		if (source == jRisingFallingCheck)
		{
			risingFallingCheck_itemStateChanged();
		}
	}

	public void risingFallingCheck_itemStateChanged()
	{
		setModified(true);
	}

	public void refresh()
	{

	}

	/**
	 * Saves the panel's values to the current rule.
	 */

	public boolean savePanel()
	{

		// Returns false without saving when no rule is loaded, when the name is empty (after
		// posting an error), or when the ref holds no rule.
		if (_currentRuleRef == null)
		{
			return false;
		}

		if (jRuleTxt.getText().equals(""))
		{
			RMAIO
				.postError(this, "Cannot have an empty rule name!");
			return false;
		}
		ElevReleaseOpRule rule = null;

		if ((rule = (ElevReleaseOpRule) _currentRuleRef
			.getRule()) == null)
		{
			return false;
		}

		// The name goes to both the rule and its ref, and becomes the old name for the next rename
		// in the tree.
		_currentRuleRef.getRule().setName(jRuleTxt.getText());
		_currentRuleRef.setName(jRuleTxt.getText());
		_oldRuleName = jRuleTxt.getText();
		rule.setDescription(jRuleDescTxt.getText());

		if (jLimitCombo.getSelectedIndex() == 0)
		{
			rule.setLimitType(ElevReleaseOpRule.MIN);
		}
		else if (jLimitCombo.getSelectedIndex() == 1)
		{
			rule.setLimitType(ElevReleaseOpRule.MAX);
		}
		else
		{
			rule.setLimitType(ElevReleaseOpRule.SPECIFIED);
		}

		// Stored as the combo index; this depends on the INTERP_STRINGS order used in the
		// constructor.
		rule.setInterpolationType(jInterpCombo.getSelectedIndex());
		// Any cell still being edited is committed first; otherwise its value would be missing
		// from storeData.
		jElevReleaseTable.commitEdit(true);
		PairedValuesTableModel model = (PairedValuesTableModel) jElevReleaseTable
			.getModel();
		model.storeData(rule.getElevationRelease());

		// store the enabled state of the rule
		((OpRule) rule).setEnableRiseFallCondition(jRisingFallingCheck
				.isSelected());

		setModified(false);
		return true;
	}

	final void elevReleaseReplot()
	{
		Vector plotObjectsV = new Vector();
		// The table is copied into a fresh PairedValues, so plotting never changes the rule's own
		// data before a save.
		PairedValues pv = new PairedValues();

		// Does nothing when the table model is not a PairedValuesTableModel.
		if (!((RmaTableModel) jElevReleaseTable.getModel() instanceof PairedValuesTableModel))
		{
			return;
		}
		PairedValuesTableModel model = (PairedValuesTableModel) jElevReleaseTable
			.getModel();
		model.storeData(pv);
		PairedValues pvObj = pv;

		String interp = (String) jInterpCombo.getSelectedItem();
		// Interpolation is passed by its display name, which is one of the strings the combo was
		// filled from.
		_elevReleaseData.setInterpolationType(interp);
		_elevReleaseData.setPlotXvsY(true);
		_elevReleaseData.setData(pvObj);
		// Plot arrays are recomputed from the new data before the object is handed to the plot and
		// repainted.
		_elevReleaseData.calcPlotArrays();

		plotObjectsV.addElement(_elevReleaseData);

		jFlowReleasePlot.setPlotObjects(plotObjectsV);
		jFlowReleasePlot.paintGfx();
	}

	/**
	 * Configures the release plot panel.
	 * 
	 * @param panel
	 *            G2dPanel
	 */
	private void configureFlowPlot(G2dPanel panel)
	{
		// Update the Default plot
		PlotDefaults currentDefaults = PlotDefaultsManager
			.getDefaults();

		// The global plot defaults are swapped for HotPlotDefaults only while configuring and
		// restored afterwards, so other plots keep the previous defaults.
		PlotDefaults hotDefaults = new HotPlotDefaults();
		PlotDefaultsManager.setDefaults(hotDefaults);
		G2dPanelProp g2dPanelProp = new G2dPanelProp();

		// A small plot, with no title, toolbar, legend or scroll bars.
		g2dPanelProp.hasTitle = false;
		g2dPanelProp.hasToolbar = false;
		g2dPanelProp.hasLegend = false;
		G2dPlotProp flowPlotProp = new G2dPlotProp();
		flowPlotProp.hasXScroll = false;
		flowPlotProp.hasYScroll = false;
		flowPlotProp.x1AxisProp.name = "Release (%S)";
		flowPlotProp.y1AxisProp.name = "Elevation";
		// Elevation goes on the vertical axis, drawn reversed, and release goes on the horizontal
		// axis.
		flowPlotProp.y1AxisProp.isReversed = true;

		g2dPanelProp.addPlotProp(flowPlotProp);
		panel.configurePanel(g2dPanelProp);
		PlotDefaultsManager.setDefaults(currentDefaults);

	}

	public void setRuleRef(OpRuleRef value)
	{
		// A null ref is ignored, and the current rule stays loaded.
		if (value == null)
		{
			return;
		}
		// Pending edits are saved to the old rule before the ref is replaced. Swapping these steps
		// would write those edits into the newly chosen rule.
		if (isModified())
		{
			savePanel();
		}

		_currentRuleRef = value;
		fillPanel();

	}

	private SimplePairedValuesData getElevReleaseData()
	{
		SimplePairedValuesData flowRelease = new SimplePairedValuesData();
		flowRelease.xunits = "Release (%S)";
		flowRelease.yunits = "Elevation";
		PairedValues pv = new PairedValues();
		pv.setInterpolationType(0);
		flowRelease.setPlotXvsY(true);
		// The data starts empty; elevReleaseReplot fills it from the table.
		flowRelease.resetData();

		return flowRelease;
	}

	public void setParent(JPanel parent)
	{
		// Throws ClassCastException unless the argument is a JOperationsPanel.
		_parent = (JOperationsPanel) parent;
	}

	/**
	 * Handle focus gained events on the text fields.
	 * 
	 * @param e
	 *            java.awt.event.FocusEvent
	 */
	public void focusGained(FocusEvent e)
	{

	}

	/**
	 * Handle focus lost events on the text fields.
	 * 
	 * @param e
	 *            java.awt.event.FocusEvent
	 */

	public void focusLost(FocusEvent e)
	{

		Object source = e.getSource();
		if (source == jRuleTxt)
		{
			// A blank name is rejected: the rule's current name is put back and an error is
			// posted.
			if (jRuleTxt.getText().equals(""))
			{
				jRuleTxt.setText(_currentRuleRef.getRule().getName());
				RMAIO
					.postError(this, "Cannot have a blank Rule Name!");

				return;
			}
			// the panels OpRule AND the RuleRef name must be updated
			_currentRuleRef.getRule().setName(jRuleTxt.getText());
			// After both names change, the parent's treeDataChanged receives the old name and the
			// new one.
			_currentRuleRef.setName(jRuleTxt.getText());
			((JOperationsPanel) _parent).treeDataChanged(
				0, _oldRuleName, jRuleTxt.getText());
		}
	}

	/**
	 * described by interface
	 */
	public void deselectPanel()
	{
		// Leaving the panel saves any unsaved edits; the result of savePanel is not passed back to
		// the caller.
		if (isModified())
		{
			savePanel();
		}
	}
}
