/*
 * Collects a new operating rule's name, the controller whose release it operates, its rule type
 * and, for downstream control rules, a downstream location, then validates them when OK is
 * pressed. Each constructor fills the per-element rule-name lists, builds the grid layout and
 * wires listeners. Callers then pick a mode with setResOpSetRules, setSystemOpSetRules or
 * setDiversionRules before showing the dialog. Selecting a controller makes fillRuleCombo choose a
 * list by release element class and power plant flag, and selecting a rule type shows or hides the
 * location row. Once the dialog is hidden, callers read isCanceled, getName, getRuleType,
 * getSelectedController and getDnstrmNodeIndex.
 */
package hec.rss.client;

import hec.rss.model.AdjustableFlow;
import hec.rss.model.DiversionElement;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.DownstreamOpRule;
import hec.rss.model.Element;
import hec.rss.model.ElementOp;
import hec.rss.model.Function;
import hec.rss.model.OpController;
import hec.rss.model.OpRule;
import hec.rss.model.OutletGroupElement;
import hec.rss.model.PowerPlantFlow;
import hec.rss.model.PumpFlow;
import hec.rss.model.ReservoirDamElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReversiblePumpFlow;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.model.RssTSLocationObject;
import hec.rss.model.SystemOpRuleFactory;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJLabel;
import rma.swing.RmaJTextField;
import rma.swing.list.RmaListModel;
import rma.swing.text.DssPathnamePartDocument;
import java.awt.event.WindowAdapter;

/**
 * Dialog for creating a new operating rule.
 */
@SuppressWarnings("serial")
public class RuleDlg extends RmaJDialog implements ActionListener, FocusListener, ItemListener
{
	/**
	 * Location models that itemStateChanged installs in _locationChoice whenever the matching rule
	 * type is selected; the setters replace these objects, so they must run before the rule type
	 * is chosen for a new list to show.
	 */
	ComboBoxModel<RssNode> _waterQualityDownstreamLocations = new DefaultComboBoxModel<RssNode>();
	ComboBoxModel<RssNode> _reservoirDownstreamLocations = new DefaultComboBoxModel<RssNode>();

	/**
	 * Holds rule type strings; itemStateChanged, getDnstrmNodeIndex and ButtonOk_Action compare
	 * them by exact text, so the list entries and those literals must match.
	 */
	RmaJComboBox<String> _ruleChoice;
	RmaJComboBox<OpControllerWrapper> _controllerChoice;
	/**
	 * Raw-typed because its model is swapped between the two RssNode models; getDnstrmNodeIndex
	 * only accepts a selection that is an RssNode.
	 */
	RmaJComboBox _locationChoice;
	RmaJLabel _nameLbl;
	RmaJLabel _ruleLbl;
	RmaJLabel _controllerLbl;
	RmaJLabel _locationLbl;
	RmaJTextField _nameTxt;
	JButton _cmdOk;
	JButton _cmdCancel;
	/**
	 * Set true by Cancel, Escape or closing the window, and reset to false only when OK passes
	 * every check.
	 */
	private boolean _canceled = false;
	/**
	 * Rule names offered when the release element is a reservoir without a power plant; unlike the
	 * other lists it is created at its declaration, so each constructor only appends to it.
	 */
	List<String> _resRuleVec = new ArrayList<String>();
	/**
	 * Each "WithPower" list is the plain list for the same element kind with four hydropower
	 * entries added before Script.
	 */
	List<String> _resRuleWithPowerVec;
	List<String> _damRuleVec;
	List<String> _damRuleWithPowerVec;
	List<String> _divRuleVec;
	List<String> _divOutletRuleVec;
	List<String> _divOutletRuleWithPowerVec;
	List<String> _grpRuleVec;
	List<String> _grpRuleWithPowerVec;
	List<String> _outRuleVec;
	List<String> _powerRuleVec;
	/**
	 * Operation whose existing rules ButtonOk_Action scans for a clashing name, so it must be set
	 * by the three-argument constructor or setResOpSetRules before OK is pressed.
	 */
	ElementOp _reservoirOp;
	private JPanel _buttonPanel;

	/**
	 * Creates the dialog with a dialog owner.
	 */
	public RuleDlg(Dialog owner, boolean modal)
	{
		super(owner, modal);
		
		// Reservoir rules
		_resRuleVec.add("Release Function");
		_resRuleVec.add("Downstream Control Function");
		_resRuleVec.add("Induced Surcharge");
		_resRuleVec.add("Tandem Operation");
		_resRuleVec.add("Flow Rate of Change Limit");
		_resRuleVec.add("Elev Rate of Change Limit");
		_resRuleVec.add("Script");
		_resRuleVec.add("Prescribed Release");
		_resRuleVec.add("Re-Reg Operation");
		_resRuleVec.add("Water Quality Rule");
		

		// When the pool has power produced, these are the valid ops.
		_resRuleWithPowerVec = new ArrayList<String>();
		_resRuleWithPowerVec.add("Release Function");
		_resRuleWithPowerVec.add("Downstream Control Function");
		_resRuleWithPowerVec.add("Induced Surcharge");
		_resRuleWithPowerVec.add("Tandem Operation");
		_resRuleWithPowerVec.add("Flow Rate of Change Limit");
		_resRuleWithPowerVec.add("Elev Rate of Change Limit");
		_resRuleWithPowerVec.add("Hydropower - Power Guide Curve");
		_resRuleWithPowerVec.add("Hydropower - Schedule");
		_resRuleWithPowerVec.add("Hydropower - System Schedule");
		_resRuleWithPowerVec.add("Hydropower - Time Series Requirement");

		_resRuleWithPowerVec.add("Script");
		_resRuleWithPowerVec.add("Prescribed Release");
		_resRuleWithPowerVec.add("Water Quality Rule");
		
		// Dam rules
		_damRuleVec = new ArrayList<String>();
		_damRuleVec.add("Release Function");
		_damRuleVec.add("Flow Rate of Change Limit");
		_damRuleVec.add("Script");
		_damRuleVec.add("Prescribed Release");

		// Dam with power produced
		_damRuleWithPowerVec = new ArrayList<String>();
		_damRuleWithPowerVec.add("Release Function");
		_damRuleWithPowerVec.add("Flow Rate of Change Limit");
		_damRuleWithPowerVec.add("Hydropower - Power Guide Curve");
		_damRuleWithPowerVec.add("Hydropower - Schedule");
		_damRuleWithPowerVec.add("Hydropower - System Schedule");
		_damRuleWithPowerVec.add("Hydropower - Time Series Requirement");

		_damRuleWithPowerVec.add("Script");
		_damRuleWithPowerVec.add("Prescribed Release");

		// Diversions get no Release Function or Prescribed Release, only rate limit, Script and
		// Flow Function.
		_divRuleVec = new ArrayList<String>();
		_divRuleVec.add("Flow Rate of Change Limit");
		_divRuleVec.add("Script");
		_divRuleVec.add("Flow Function");

		// Outlets within a Diversion or Junction
		_divOutletRuleVec = new ArrayList<String>();
		_divOutletRuleVec.add("Release Function");
		_divOutletRuleVec.add("Flow Rate of Change Limit");
		_divOutletRuleVec.add("Script");
		_divOutletRuleVec.add("Flow Function");

		_divOutletRuleWithPowerVec = new ArrayList<String>();
		_divOutletRuleWithPowerVec.add("Release Function");
		_divOutletRuleWithPowerVec.add("Flow Rate of Change Limit");
		_divOutletRuleWithPowerVec.add("Hydropower - Power Guide Curve");
		_divOutletRuleWithPowerVec.add("Hydropower - Schedule");
		_divOutletRuleWithPowerVec.add("Hydropower - System Schedule");
		_divOutletRuleWithPowerVec.add("Hydropower - Time Series Requirement");

		_divOutletRuleWithPowerVec.add("Script");
		_divOutletRuleWithPowerVec.add("Prescribed Release");

		// Group of Outlets
		_grpRuleVec = new ArrayList<String>();
		_grpRuleVec.add("Release Function");
		_grpRuleVec.add("Flow Rate of Change Limit");
		_grpRuleVec.add("Script");
		_grpRuleVec.add("Prescribed Release");

		// Group of Outlets with power produced
		_grpRuleWithPowerVec = new ArrayList<String>();
		_grpRuleWithPowerVec.add("Release Function");
		_grpRuleWithPowerVec.add("Flow Rate of Change Limit");
		_grpRuleWithPowerVec.add("Hydropower - Power Guide Curve");
		_grpRuleWithPowerVec.add("Hydropower - Schedule");
		_grpRuleWithPowerVec.add("Hydropower - System Schedule");
		_grpRuleWithPowerVec.add("Hydropower - Time Series Requirement");

		_grpRuleWithPowerVec.add("Script");
		_grpRuleWithPowerVec.add("Prescribed Release");

		// Single outlets
		_outRuleVec = new ArrayList<String>();
		_outRuleVec.add("Release Function");
		_outRuleVec.add("Flow Rate of Change Limit");
		_outRuleVec.add("Script");
		_outRuleVec.add("Prescribed Release");

		_powerRuleVec = new ArrayList<String>();
		_powerRuleVec.add("Release Function");
		_powerRuleVec.add("Flow Rate of Change Limit");
		_powerRuleVec.add("Hydropower - Power Guide Curve");
		_powerRuleVec.add("Hydropower - Schedule");
		_powerRuleVec.add("Hydropower - System Schedule");
		_powerRuleVec.add("Hydropower - Time Series Requirement");
		
		_powerRuleVec.add("Script");
		_powerRuleVec.add("Prescribed Release");

		// Components must exist before addListeners attaches listeners and key bindings to them.
		createComponents();
		addListeners();
	}

	/**
	 * A constructor with a title.
	 * 
	 * @param owner
	 *            the owning dialog
	 * @param title
	 *            the dialog title
	 * @param isModal
	 *            whether the dialog is modal
	 */
	public RuleDlg(Dialog owner, String title, boolean isModal)
	{
		// The title is set after delegation, so it replaces the "New Operating Rule" title that
		// addListeners sets.
		this(owner, isModal);
		setTitle(title);
	}

	/**
	 * Creates the dialog with a frame owner.
	 */
	public RuleDlg(Frame owner, boolean modal)
	{
		super(owner, modal);
		
		// Reservoir rules
		_resRuleVec.add("Release Function");
		_resRuleVec.add("Downstream Control Function");
		_resRuleVec.add("Induced Surcharge");
		_resRuleVec.add("Tandem Operation");
		_resRuleVec.add("Flow Rate of Change Limit");
		_resRuleVec.add("Elev Rate of Change Limit");
		_resRuleVec.add("Script");
		_resRuleVec.add("Prescribed Release");
		_resRuleVec.add("Re-Reg Operation");
		_resRuleVec.add("Water Quality Rule");
		

		// When the pool has power produced, these are the valid ops.
		_resRuleWithPowerVec = new ArrayList<String>();
		_resRuleWithPowerVec.add("Release Function");
		_resRuleWithPowerVec.add("Downstream Control Function");
		_resRuleWithPowerVec.add("Induced Surcharge");
		_resRuleWithPowerVec.add("Tandem Operation");
		_resRuleWithPowerVec.add("Flow Rate of Change Limit");
		_resRuleWithPowerVec.add("Elev Rate of Change Limit");
		_resRuleWithPowerVec.add("Hydropower - Power Guide Curve");
		_resRuleWithPowerVec.add("Hydropower - Schedule");
		_resRuleWithPowerVec.add("Hydropower - System Schedule");
		_resRuleWithPowerVec.add("Hydropower - Time Series Requirement");
		_resRuleWithPowerVec.add("Script");
		_resRuleWithPowerVec.add("Prescribed Release");
		_resRuleWithPowerVec.add("Water Quality Rule");
		
		// Dam rules
		_damRuleVec = new ArrayList<String>();
		_damRuleVec.add("Release Function");
		_damRuleVec.add("Flow Rate of Change Limit");
		_damRuleVec.add("Script");
		_damRuleVec.add("Prescribed Release");

		// Dam with power produced
		_damRuleWithPowerVec = new ArrayList<String>();
		_damRuleWithPowerVec.add("Release Function");
		_damRuleWithPowerVec.add("Flow Rate of Change Limit");
		_damRuleWithPowerVec.add("Hydropower - Power Guide Curve");
		_damRuleWithPowerVec.add("Hydropower - Schedule");
		_damRuleWithPowerVec.add("Hydropower - System Schedule");
		_damRuleWithPowerVec.add("Hydropower - Time Series Requirement");
		_damRuleWithPowerVec.add("Script");
		_damRuleWithPowerVec.add("Prescribed Release");

		_divRuleVec = new ArrayList<String>();
		_divRuleVec.add("Flow Rate of Change Limit");
		_divRuleVec.add("Script");
		_divRuleVec.add("Flow Function");

		// Outlets within a Diversion or Junction
		_divOutletRuleVec = new ArrayList<String>();
		_divOutletRuleVec.add("Release Function");
		_divOutletRuleVec.add("Flow Rate of Change Limit");
		_divOutletRuleVec.add("Script");
		_divOutletRuleVec.add("Flow Function");

		_divOutletRuleWithPowerVec = new ArrayList<String>();
		_divOutletRuleWithPowerVec.add("Release Function");
		_divOutletRuleWithPowerVec.add("Flow Rate of Change Limit");
		_divOutletRuleWithPowerVec.add("Hydropower - Power Guide Curve");
		_divOutletRuleWithPowerVec.add("Hydropower - Schedule");
		_divOutletRuleWithPowerVec.add("Hydropower - System Schedule");
		_divOutletRuleWithPowerVec.add("Hydropower - Time Series Requirement");

		_divOutletRuleWithPowerVec.add("Script");
		_divOutletRuleWithPowerVec.add("Prescribed Release");

		// Group of Outlets
		_grpRuleVec = new ArrayList<String>();
		_grpRuleVec.add("Release Function");
		_grpRuleVec.add("Flow Rate of Change Limit");
		_grpRuleVec.add("Script");
		_grpRuleVec.add("Prescribed Release");

		// Group of Outlets with power produced
		_grpRuleWithPowerVec = new ArrayList<String>();
		_grpRuleWithPowerVec.add("Release Function");
		_grpRuleWithPowerVec.add("Flow Rate of Change Limit");
		_grpRuleWithPowerVec.add("Hydropower - Power Guide Curve");
		_grpRuleWithPowerVec.add("Hydropower - Schedule");
		_grpRuleWithPowerVec.add("Hydropower - System Schedule");
		_grpRuleWithPowerVec.add("Hydropower - Time Series Requirement");

		_grpRuleWithPowerVec.add("Script");
		_grpRuleWithPowerVec.add("Prescribed Release");

		// Single outlets
		_outRuleVec = new ArrayList<String>();
		_outRuleVec.add("Release Function");
		_outRuleVec.add("Flow Rate of Change Limit");
		_outRuleVec.add("Script");
		_outRuleVec.add("Prescribed Release");

		_powerRuleVec = new ArrayList<String>();
		_powerRuleVec.add("Release Function");
		_powerRuleVec.add("Flow Rate of Change Limit");
		_powerRuleVec.add("Hydropower - Power Guide Curve");
		_powerRuleVec.add("Hydropower - Schedule");
		_powerRuleVec.add("Hydropower - System Schedule");
		_powerRuleVec.add("Hydropower - Time Series Requirement");
		
		_powerRuleVec.add("Script");
		_powerRuleVec.add("Prescribed Release");

		createComponents();
		addListeners();
	}

	/**
	 * A constructor with a title, and isModal flag.
	 * 
	 * @param owner
	 *            the owning frame
	 * @param title
	 *            the dialog title
	 * @param isModal
	 *            whether the dialog is modal
	 */
	public RuleDlg(Frame owner, String title, boolean isModal)
	{
		// setTitle runs after addListeners has set the default title, so the caller's title is the
		// one shown.
		this(owner, isModal);
		setTitle(title);
	}

	/**
	 * Also stores the operation used for name checks, but loads no controllers; setResOpSetRules
	 * is what fills the controller combo.
	 */
	public RuleDlg(Dialog owner, boolean modal, ElementOp op)
	{
		super(owner, modal);
		
		// Reservoir rules
		_resRuleVec.add("Release Function");
		_resRuleVec.add("Downstream Control Function");
		_resRuleVec.add("Induced Surcharge");
		_resRuleVec.add("Tandem Operation");
		_resRuleVec.add("Flow Rate of Change Limit");
		_resRuleVec.add("Elev Rate of Change Limit");
		_resRuleVec.add("Script");
		_resRuleVec.add("Prescribed Release");
		_resRuleVec.add("Re-Reg Operation");
		_resRuleVec.add("Water Quality Rule");
		

		// When the pool has power produced, these are the valid ops.
		_resRuleWithPowerVec = new ArrayList<String>();
		_resRuleWithPowerVec.add("Release Function");
		_resRuleWithPowerVec.add("Downstream Control Function");
		_resRuleWithPowerVec.add("Induced Surcharge");
		_resRuleWithPowerVec.add("Tandem Operation");
		_resRuleWithPowerVec.add("Flow Rate of Change Limit");
		_resRuleWithPowerVec.add("Elev Rate of Change Limit");
		_resRuleWithPowerVec.add("Hydropower - Power Guide Curve");
		_resRuleWithPowerVec.add("Hydropower - Schedule");
		_resRuleWithPowerVec.add("Hydropower - System Schedule");
		_resRuleWithPowerVec.add("Hydropower - Time Series Requirement");
		_resRuleWithPowerVec.add("Script");
		_resRuleWithPowerVec.add("Prescribed Release");
		_resRuleWithPowerVec.add("Water Quality Rule");
		
		// Dam rules
		_damRuleVec = new ArrayList<String>();
		_damRuleVec.add("Release Function");
		_damRuleVec.add("Flow Rate of Change Limit");
		_damRuleVec.add("Script");
		_damRuleVec.add("Prescribed Release");

		// Dam with power produced
		_damRuleWithPowerVec = new ArrayList<String>();
		_damRuleWithPowerVec.add("Release Function");
		_damRuleWithPowerVec.add("Flow Rate of Change Limit");
		_damRuleWithPowerVec.add("Hydropower - Power Guide Curve");
		_damRuleWithPowerVec.add("Hydropower - Schedule");
		_damRuleWithPowerVec.add("Hydropower - System Schedule");
		_damRuleWithPowerVec.add("Hydropower - Time Series Requirement");
		_damRuleWithPowerVec.add("Script");
		_damRuleWithPowerVec.add("Prescribed Release");

		_divRuleVec = new ArrayList<String>();
		_divRuleVec.add("Flow Rate of Change Limit");
		_divRuleVec.add("Script");
		_divRuleVec.add("Flow Function");

		// Outlets within a Diversion or Junction
		_divOutletRuleVec = new ArrayList<String>();
		_divOutletRuleVec.add("Release Function");
		_divOutletRuleVec.add("Flow Rate of Change Limit");
		_divOutletRuleVec.add("Script");
		_divOutletRuleVec.add("Flow Function");

		_divOutletRuleWithPowerVec = new ArrayList<String>();
		_divOutletRuleWithPowerVec.add("Release Function");
		_divOutletRuleWithPowerVec.add("Flow Rate of Change Limit");
		_divOutletRuleWithPowerVec.add("Hydropower - Power Guide Curve");
		_divOutletRuleWithPowerVec.add("Hydropower - Schedule");
		_divOutletRuleWithPowerVec.add("Hydropower - System Schedule");
		_divOutletRuleWithPowerVec.add("Hydropower - Time Series Requirement");

		_divOutletRuleWithPowerVec.add("Script");
		_divOutletRuleWithPowerVec.add("Prescribed Release");

		// Group of Outlets
		_grpRuleVec = new ArrayList<String>();
		_grpRuleVec.add("Release Function");
		_grpRuleVec.add("Flow Rate of Change Limit");
		_grpRuleVec.add("Script");
		_grpRuleVec.add("Prescribed Release");

		// Group of Outlets with power produced
		_grpRuleWithPowerVec = new ArrayList<String>();
		_grpRuleWithPowerVec.add("Release Function");
		_grpRuleWithPowerVec.add("Flow Rate of Change Limit");
		_grpRuleWithPowerVec.add("Hydropower - Power Guide Curve");
		_grpRuleWithPowerVec.add("Hydropower - Schedule");
		_grpRuleWithPowerVec.add("Hydropower - System Schedule");
		_grpRuleWithPowerVec.add("Hydropower - Time Series Requirement");

		_grpRuleWithPowerVec.add("Script");
		_grpRuleWithPowerVec.add("Prescribed Release");

		// Single outlets
		_outRuleVec = new ArrayList<String>();
		_outRuleVec.add("Release Function");
		_outRuleVec.add("Flow Rate of Change Limit");
		_outRuleVec.add("Script");
		_outRuleVec.add("Prescribed Release");

		_powerRuleVec = new ArrayList<String>();
		_powerRuleVec.add("Release Function");
		_powerRuleVec.add("Flow Rate of Change Limit");
		_powerRuleVec.add("Hydropower - Power Guide Curve");
		_powerRuleVec.add("Hydropower - Schedule");
		_powerRuleVec.add("Hydropower - System Schedule");
		_powerRuleVec.add("Hydropower - Time Series Requirement");
		
		_powerRuleVec.add("Script");
		_powerRuleVec.add("Prescribed Release");

		// Stored before createComponents and addListeners, although neither of them reads it.
		_reservoirOp = op;
		createComponents();
		addListeners();

	}

	/**
	 * gets the index of the selected downstream location
	 * 
	 * @return the node index, or -1 if the rule type has no downstream
	 *         location or none is selected
	 */
	public int getDnstrmNodeIndex()
	{
		// Only the two rule types that use a location can yield an index; for example "Script"
		// returns -1 whatever the location combo holds.
		String item = (String) _ruleChoice.getSelectedItem();
		if (!item.equals("Downstream Control Function") && !item.equals("Water Quality Rule"))
			return -1;

		Object sel = _locationChoice.getSelectedItem();
		// The instanceof test already rejects null; anything other than an RssNode gives -1.
		if (sel != null && sel instanceof RssNode)
			return (((RssNode) sel).getIndex());

		return -1;
	}

	/**
	 * sets the vector of downstream locations
	 */
	public void setDownstreamLocationVec(List<RssNode> locVec)
	{
		// Copies the list into a Vector for a fresh model; the combo only picks it up the next
		// time "Downstream Control Function" is selected.
		_reservoirDownstreamLocations = new DefaultComboBoxModel<RssNode>(new Vector<RssNode>(locVec));
	}

	/**
	 * sets the vector of downstream WQ locations
	 */
	public void setDownstreamWQLocations(List<RssNode> locVec)
	{
		// Takes effect only the next time "Water Quality Rule" is selected, when itemStateChanged
		// installs this model.
		_waterQualityDownstreamLocations = new DefaultComboBoxModel<RssNode>(new Vector<RssNode>(locVec));
	}

	/**
	 * changes the location item according to what item is selected in the rule
	 * combobox
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// A selection change fires a DESELECTED and a SELECTED event; filtering keeps the work to
		// one pass per change.
		if (e.getStateChange() != ItemEvent.SELECTED)
			return;
		if (e.getSource() == _controllerChoice)
		{
			// If the controller changes - fill up the rule choice options
			fillRuleCombo();
		}
		else if (e.getSource() == _ruleChoice)
		{
			if (((String) _ruleChoice.getSelectedItem()).equals("Downstream Control Function"))
			{
				_locationLbl.setVisible(true);
				_locationChoice.setVisible(true);
				_locationChoice.setModel(_reservoirDownstreamLocations);
                // Clearing the selection forces an explicit choice; until one is made,
                // getDnstrmNodeIndex returns -1 and OK rejects the rule.
                _locationChoice.setSelectedIndex(-1);
			}
			else if (((String) _ruleChoice.getSelectedItem()).equals("Water Quality Rule"))
			{
				// The water quality model is installed with its selection cleared while the
				// location row stays hidden.
				_locationLbl.setVisible(false);
				_locationChoice.setVisible(false);

				_locationChoice.setModel(_waterQualityDownstreamLocations);
                _locationChoice.setSelectedIndex(-1);
			}
			else
			{
				// Any other rule type hides the row but leaves the last model installed;
				// getDnstrmNodeIndex ignores it because the rule type does not match.
				_locationLbl.setVisible(false);
				_locationChoice.setVisible(false);
			}
		}
	}

	/**
	 * Rebuilds the rule type list for the selected controller from the class of its release
	 * element.
	 */
	void fillRuleCombo()
	{
		// Listeners are detached so removeAllItems and setModel below do not re-enter
		// itemStateChanged; both are re-attached at the end, and the pair must stay balanced.
		_controllerChoice.removeItemListener(this);
		_ruleChoice.removeItemListener(this);

		if (_ruleChoice.getItemCount() > 0)
		{
			_ruleChoice.removeAllItems();
		}

		// Stays null when no controller is selected, so the rule combo is left empty.
		List ruleList = null;
		OpController cntrl = getSelectedController();

		if (cntrl != null)
		{
			// The branches are tested in order and the first matching element class decides the
			// list; a power plant on the element picks the "WithPower" variant.
			if (cntrl.getReleaseElement() instanceof ReservoirElement)
			{
				if ((((ReservoirElement) cntrl.getReleaseElement()).hasPowerPlant()))
				{
					ruleList = _resRuleWithPowerVec;
				}
				else
				{
					ruleList = _resRuleVec;
				}
			}
			else if (cntrl.getReleaseElement() instanceof ReservoirDamElement)
			{
				if ((((ReservoirDamElement) cntrl.getReleaseElement()).hasPowerPlant()))
				{
					ruleList = _damRuleWithPowerVec;
				}
				else
				{
					ruleList = _damRuleVec;
				}
			}
			else if (cntrl.getReleaseElement() instanceof DivertedOutletElement)
			{
				if (((DivertedOutletElement) cntrl.getReleaseElement()).hasPowerPlant())
				{
					ruleList = _divOutletRuleWithPowerVec;
				}
				else
				{
					ruleList = _divOutletRuleVec;
				}
			}
			else if (cntrl.getReleaseElement() instanceof OutletGroupElement)
			{
				if (((OutletGroupElement) cntrl.getReleaseElement()).hasPowerPlant())
				{
					ruleList = _grpRuleWithPowerVec;
				}
				else
				{
					ruleList = _grpRuleVec;
				}
			}
			else if (cntrl.getReleaseElement() instanceof DiversionElement)
			{
				ruleList = _divRuleVec;
			}
			else
			{
				// Other elements get a fresh list built from their release function: PumpFlow
				// gives only "Pump Schedule", ReversiblePumpFlow gives the four outlet rules plus
				// "Pump Schedule", PowerPlantFlow gives the eight power rules, AdjustableFlow
				// gives the outlet rules, and any other function gives an empty list.
				Function func = cntrl.getReleaseElement().getFunction();
				ruleList = new Vector();
				if (func instanceof PumpFlow)
				{
					ruleList.add("Pump Schedule");
				}
				else if (func instanceof ReversiblePumpFlow)
				{
					ruleList.addAll(_outRuleVec);
					ruleList.add("Pump Schedule");
				}
				else if (func instanceof PowerPlantFlow)
				{
					ruleList.addAll(_powerRuleVec);
				}
				else if (func instanceof AdjustableFlow)
				{
					ruleList.addAll(_outRuleVec);
				}
			}
			// In most branches ruleList is one of the shared field lists, so adding or removing
			// "Water Quality Rule" here changes that field for later calls; for example
			// _damRuleVec keeps the entry after a dam with a water control device is shown, until
			// a dam element without one is shown.
			Element releaseElement = cntrl.getReleaseElement();
			if (releaseElement != null)
			{
				if (releaseElement.hasWaterControlDevice())
				{
					// If the controller supports the water quality rule add that
					if (!ruleList.contains("Water Quality Rule"))
						ruleList.add("Water Quality Rule");
				}
				else
				{
					ruleList.remove("Water Quality Rule");
				}
			}
		}
		if (ruleList != null)
		{
			// The rule combo gets a new model built over the chosen list on every controller
			// change.
			RmaListModel listModel = new RmaListModel(false, ruleList);
			_ruleChoice.setModel(listModel);
		}

		// The downstream location stays hidden until a rule that uses it is chosen.
		_locationLbl.setVisible(false);
		_locationChoice.setVisible(false);
		_controllerChoice.addItemListener(this);
		_ruleChoice.addItemListener(this);
	}

	@Override
	public void setVisible(boolean status)
	{
		// Each time the dialog is shown the name field is cleared; the focus request is queued
		// with invokeLater so it runs after the window is actually visible.
		if (status == true)
		{
			_nameTxt.setText("");
			EventQueue.invokeLater(() -> _nameTxt.requestFocusInWindow());
		}
		// Hiding skips the reset, so the name and selections stay readable after OK hides the
		// dialog.
		super.setVisible(status);
	}

	public OpController getSelectedController()
	{
		// Returns null when the combo is empty or has no selection, as happens after
		// setResOpSetRules loads several controllers.
		if (_controllerChoice.getItemCount() > 0)
		{
			OpControllerWrapper cntW = (OpControllerWrapper) _controllerChoice.getSelectedItem();
			if (cntW != null)
			{
				return cntW.getController();
			}
		}
		return null;
	}

	/**
	 * Empties both combos and loads nothing back into either.
	 */
	public void setResOpsRules()
	{
		if (_controllerChoice.getItemCount() > 0)
		{
			_controllerChoice.removeAllItems();
		}
		if (_ruleChoice.getItemCount() > 0)
		{
			_ruleChoice.removeAllItems();
		}
	}

	public void setResOpSetRules(ElementOp op)
	{
		this._reservoirOp = op;

		_controllerLbl.setVisible(true);
		_controllerChoice.setVisible(true);

		if (_controllerChoice.getItemCount() > 0)
		{
			_controllerChoice.removeAllItems();
		}

		// updateControllerTree runs before getControllers is read, so the controllers listed are
		// those present after that update; keep this order.
		op.getController().updateControllerTree((Element) op.getOperationsElement());
		List controllerVec = op.getControllers();
		Vector cntrlVec = new Vector();
		for (int i = 0; i < controllerVec.size(); i++)
		{

			OpController cnt = (OpController) controllerVec.get(i);
			// Null and uncontrolled controllers are left out; each remaining one is wrapped so the
			// combo shows its label with the "-Pool" suffix where it applies.
			if (cnt != null && !cnt.isUncontrolled())
			{
				cntrlVec.add(new OpControllerWrapper(this,cnt));
			}
		}

		RmaListModel listModel = new RmaListModel(false, cntrlVec);
		_controllerChoice.setModel(listModel);
		int size = listModel.size();
		// A lone controller is preselected so its rules appear at once; with zero or several
		// controllers the selection is -1 and the rule combo stays empty until the user chooses.
		if (size == 1)
		{
			_controllerChoice.setSelectedIndex(0);
		}
		else
		{
			_controllerChoice.setSelectedIndex(-1);
		}
		// Called directly so the rule list matches the selection even when no SELECTED event
		// fired, as with index -1.
		fillRuleCombo();
	}

	/**
	 * The controller row is shown but no controllers are loaded here; the rule types come from the
	 * system rule factory's array.
	 */
	public void setSystemOpSetRules()
	{
		_controllerLbl.setVisible(true);
		_controllerChoice.setVisible(true);

		if (_controllerChoice.getItemCount() > 0)
		{
			_controllerChoice.removeAllItems();
		}

		if (_ruleChoice.getItemCount() > 0)
		{
			_ruleChoice.removeAllItems();
		}
		// Items are added one by one while the item listener is attached, so adding the first item
		// can fire itemStateChanged.
		for (int i = 0; i < SystemOpRuleFactory.RULESTRARRAY.length; i++)
		{
			_ruleChoice.addItem(SystemOpRuleFactory.RULESTRARRAY[i]);
		}
	}

	/**
	 * Hides the controller row and offers a fixed set of seven diversion rule types.
	 */
	public void setDiversionRules()
	{
		_controllerLbl.setVisible(false);
		_controllerChoice.setVisible(false);
		if (_ruleChoice.getItemCount() > 0)
		{
			_ruleChoice.removeAllItems();
		}
		_ruleChoice.addItem("Constant");
		_ruleChoice.addItem("Monthly Varying");
		_ruleChoice.addItem("Seasonal");
		_ruleChoice.addItem("Function of Flow");
		_ruleChoice.addItem("Function of Pool Elevation");
		_ruleChoice.addItem("Time-Series");
		_ruleChoice.addItem("Min Max");
	}

	/**
	 * This overload only clears the rule type list.
	 */
	public void setDiversionRules(String divName)
	{
		if (_ruleChoice.getItemCount() > 0)
		{
			_ruleChoice.removeAllItems();
		}
	}

	public boolean isCanceled()
	{
		return _canceled;
	}

	public String getRuleType()
	{
		return (String) _ruleChoice.getSelectedItem();
	}

	/**
	 * Overrides Component.getName, so any caller asking this dialog for its name gets the rule
	 * name text, untrimmed, not the component name.
	 */
	@Override
	public String getName()
	{
		return _nameTxt.getText();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		// OK and Cancel are told apart by source identity; events from any other source are
		// ignored.
		if (src == _cmdOk)
		{
			ButtonOk_Action();
		}
		else if (src == _cmdCancel)
		{
			ButtonCancel_Action();
		}
	}

	@Override
	public void focusGained(FocusEvent e)
	{
		// Whenever the dialog itself gains focus, focus is passed on to the name field.
		_nameTxt.requestFocus();
	}

	@Override
	public void focusLost(FocusEvent e)
	{
	}

	public void enterPressed()
	{
		// The default button is _cmdOk, set in addListeners, so Enter ends up in ButtonOk_Action
		// through actionPerformed.
		JButton defButton = this.getRootPane().getDefaultButton();
		if (defButton != null)
		{
			defButton.doClick();
		}
	}

	void JDialog1_WindowClosing(WindowEvent event)
	{
		// Closing the window counts as a cancel and also disposes the dialog.
		_canceled = true;
		this.dispose();
	}

	/**
	 * Checks run in a fixed order (blank name, controller, rule type, name clashes, downstream
	 * location); each failure shows a message and returns with the dialog still open and _canceled
	 * unchanged.
	 */
	void ButtonOk_Action()
	{

		// Tests the raw text length; trimming happens only for the uniqueness checks below.
		if (_nameTxt.getText().length() == 0)
		{
			JOptionPane.showMessageDialog(this, "A blank rule name is not allowed. Please enter a new name.",
					"Cannot Create New Rule", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		OpController cntrl = getSelectedController();
		if (cntrl == null)
		{
			JOptionPane.showMessageDialog(this, "No Release Location selected for Rule.", "Cannot Create New Rule",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if (_ruleChoice.getSelectedItem() == null)
		{
			JOptionPane.showMessageDialog(this, "No Rule Type selected for Rule.", "Cannot Create New Rule",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		String str = getName().trim();
		// The first name clash check asks the selected controller for a rule with the trimmed
		// name.
		OpRule rl = cntrl.getRule(str);
		if (rl != null)
		{
			JOptionPane.showMessageDialog(this,
					"The rule name has to be unique among the rules defined for this reservoir and all downstream "
							+ "rules.\nPlease enter a new name.",
					"Cannot Create New Rule", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// Second clash check: compares the trimmed name against each existing rule's toString with
		// exact, case-sensitive equality, e.g. "Min Flow" clashes with "Min Flow" but not with
		// "min flow".
		Vector rules = _reservoirOp.getRules();
		for (int i = 0; i < rules.size(); i++)
		{
			String ruleStr;
			ruleStr = ((OpRule) (rules.get(i))).toString();
			if (ruleStr.equals(str))
			{
				JOptionPane.showMessageDialog(this,
						"The rule name has to be unique among the rules defined for this reservoir and all downstream "
								+ "rules.\nPlease enter a new name.",
						"Cannot Create New Rule", JOptionPane.INFORMATION_MESSAGE);
				return;
			}

		}

		// Downstream control rules must also be unique among the system's downstream rules and
		// need a location.
		if (((String) _ruleChoice.getSelectedItem()).equals("Downstream Control Function"))
		{
			// Casts the controller to RssTSLocationObject, so for this rule type the selected
			// controller must implement it; with no system the system-wide check is skipped.
			RssSystem sys = ((RssTSLocationObject) cntrl).getSystem();
			if (sys != null)
			{
				DownstreamOpRule dRule = sys.getDownstreamOpRule(str);
				if (dRule != null)
				{
					JOptionPane.showMessageDialog(this,
							"The rule name has to be unique among the rules defined for this "
									+ "reservoir and all downstream rules.\nPlease enter a new name.",
							"Cannot Create New Rule", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}

			// Returns -1 until a location is chosen, because itemStateChanged clears the selection
			// when this rule type is picked.
			int dnstrmNodeIndex = getDnstrmNodeIndex();

			if (dnstrmNodeIndex < 0)
			{
				JOptionPane.showMessageDialog(this, "Downstream Rules must have a Downstream Location selected.",
						"Cannot Create New Rule", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
		if (_ruleChoice.getSelectedItem().equals("Water Quality Rule"))
		{
			getDnstrmNodeIndex();
		}
		// OK only hides the dialog, unlike Cancel which also disposes it, so the caller can still
		// read the entered values.
		_canceled = false;
		this.setVisible(false);
	}

	void ButtonCancel_Action()
	{
		_canceled = true;
		this.setVisible(false);
		dispose();
	}

	private void createComponents()
	{
		// The content pane uses a two-column grid: rows 0 to 3 hold label and field pairs for
		// name, controller, rule type and location, and row 4 holds the button panel across both
		// columns.
		getContentPane().setLayout(new GridBagLayout());
		setSize(450, 200);
		setLocation();

		_nameLbl = new RmaJLabel("Rule Name:");
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.NONE;
		gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.insets = new Insets(5, 10, 0, 0);
		gridBagConstraints2.weightx = 0;
		gridBagConstraints2.weighty = 0;
		gridBagConstraints2.gridheight = 1;
		gridBagConstraints2.gridwidth = 1;
		getContentPane().add(_nameLbl, gridBagConstraints2);

		_nameTxt = new RmaJTextField("");
		_nameTxt.setDocument(new DssPathnamePartDocument());
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.insets = new Insets(5, 10, 0, 5);
		// Only the right-hand field column has weightx, so widening the dialog stretches the
		// fields while the labels keep their width.
		gridBagConstraints1.weightx = 1;
		gridBagConstraints1.weighty = 0;
		gridBagConstraints1.gridheight = 1;
		gridBagConstraints1.gridwidth = 1;
		getContentPane().add(_nameTxt, gridBagConstraints1);

		_controllerLbl = new RmaJLabel("Operates Release From:");
		GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
		gridBagConstraints16.fill = GridBagConstraints.NONE;
		gridBagConstraints16.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints16.gridx = 0;
		gridBagConstraints16.gridy = 1;
		gridBagConstraints16.insets = new Insets(5, 10, 0, 0);
		gridBagConstraints16.weightx = 0.0;
		gridBagConstraints16.weighty = 0.0;
		gridBagConstraints16.gridheight = 1;
		gridBagConstraints16.gridwidth = 1;
		getContentPane().add(_controllerLbl, gridBagConstraints16);

		_controllerChoice = new RmaJComboBox();
		GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints15.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints15.gridx = 1;
		gridBagConstraints15.gridy = 1;
		gridBagConstraints15.insets = new Insets(5, 10, 0, 5);
		gridBagConstraints15.weightx = 1.0;
		gridBagConstraints15.weighty = 0;
		gridBagConstraints15.gridheight = 1;
		gridBagConstraints15.gridwidth = 1;
		getContentPane().add(_controllerChoice, gridBagConstraints15);

		_ruleLbl = new RmaJLabel("Rule Type:");
		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.fill = GridBagConstraints.NONE;
		gridBagConstraints14.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints14.gridx = 0;
		gridBagConstraints14.gridy = 2;
		gridBagConstraints14.insets = new Insets(5, 10, 0, 0);
		gridBagConstraints14.weightx = 0;
		gridBagConstraints14.weighty = 0;
		gridBagConstraints14.gridheight = 1;
		gridBagConstraints14.gridwidth = 1;
		getContentPane().add(_ruleLbl, gridBagConstraints14);

		_ruleChoice = new RmaJComboBox();
		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints13.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints13.gridx = 1;
		gridBagConstraints13.gridy = 2;
		gridBagConstraints13.insets = new Insets(5, 10, 0, 5);
		gridBagConstraints13.weightx = 1;
		gridBagConstraints13.weighty = 0;
		gridBagConstraints13.gridheight = 1;
		gridBagConstraints13.gridwidth = 1;
		getContentPane().add(_ruleChoice, gridBagConstraints13);

		_locationLbl = new RmaJLabel("Downstream Location:");
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.fill = GridBagConstraints.NONE;
		gridBagConstraints12.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints12.gridx = 0;
		gridBagConstraints12.gridy = 3;
		gridBagConstraints12.insets = new Insets(5, 10, 0, 0);
		gridBagConstraints12.weightx = 0;
		gridBagConstraints12.weighty = 0;
		gridBagConstraints12.gridheight = 1;
		gridBagConstraints12.gridwidth = 1;
		getContentPane().add(_locationLbl, gridBagConstraints12);

		_locationChoice = new RmaJComboBox();
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints11.gridx = 1;
		gridBagConstraints11.gridy = 3;
		gridBagConstraints11.insets = new Insets(5, 10, 0, 5);
		gridBagConstraints11.weightx = 1;
		gridBagConstraints11.weighty = 0;
		gridBagConstraints11.gridheight = 1;
		gridBagConstraints11.gridwidth = 1;
		getContentPane().add(_locationChoice, gridBagConstraints11);

		_buttonPanel = new JPanel();
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints5.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 4;
		gridBagConstraints5.insets = new Insets(0, 5, 5, 5);
		gridBagConstraints5.weightx = 1;
		// weighty 1 gives all extra height to the button row, keeping the field rows packed at the
		// top.
		gridBagConstraints5.weighty = 1;
		gridBagConstraints5.gridheight = 1;
		gridBagConstraints5.gridwidth = 2;
		getContentPane().add(_buttonPanel, gridBagConstraints5);

		_cmdOk = new JButton("OK");
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.fill = GridBagConstraints.NONE;
		gridBagConstraints3.anchor = GridBagConstraints.CENTER;
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 0;
		gridBagConstraints3.insets = new Insets(5, 10, 0, 0);
		gridBagConstraints3.weightx = 0;
		gridBagConstraints3.weighty = 0;
		gridBagConstraints3.gridheight = 1;
		gridBagConstraints3.gridwidth = 1;
		_buttonPanel.add(_cmdOk, gridBagConstraints3);

		_cmdCancel = new JButton("Cancel");
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.fill = GridBagConstraints.NONE;
		gridBagConstraints4.anchor = GridBagConstraints.CENTER;
		gridBagConstraints4.gridx = 1;
		gridBagConstraints4.gridy = 0;
		gridBagConstraints4.insets = new Insets(5, 10, 0, 0);
		gridBagConstraints4.weightx = 0;
		gridBagConstraints4.weighty = 1;
		gridBagConstraints4.gridheight = 1;
		gridBagConstraints4.gridwidth = 1;
		_buttonPanel.add(_cmdCancel, gridBagConstraints4);

	}

	protected void addListeners()
	{
		// Closing the window goes through SymWindow into JDialog1_WindowClosing, which marks the
		// dialog canceled.
		addWindowListener(new SymWindow(this));
		_cmdCancel.addActionListener(this);
		_cmdOk.addActionListener(this);
		this.addFocusListener(this);
		// Making OK the default button is what enterPressed relies on to find something to click.
		this.getRootPane().setDefaultButton(_cmdOk);
		// Enter and Escape act on key release (the true flag) while focus is anywhere inside the
		// button panel, and route to enterPressed and ButtonCancel_Action.
		_buttonPanel.registerKeyboardAction(new EnterKeyActionOne(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		_buttonPanel.registerKeyboardAction(new EnterKeyActionTwo(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		_buttonPanel.registerKeyboardAction(new EscapeKeyActionOne(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		_buttonPanel.registerKeyboardAction(new EscapeKeyActionTwo(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		// Later setTitle calls in the title-taking constructors replace this default.
		setTitle("New Operating Rule");
		// Item listeners are attached last, so building the components fires no itemStateChanged
		// calls.
		_controllerChoice.addItemListener(this);
		_ruleChoice.addItemListener(this);
		registerEnterKey(true);
		registerEscapeKey(true);
	}

/**
 * Forwards windowClosing to the dialog only when the event's source is that same dialog.
 */
static class SymWindow extends WindowAdapter
{
	private RuleDlg dialog;

	SymWindow(RuleDlg dialog)
	{
		super();
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent event)
	{
		Object object = event.getSource();
		if (object == dialog)
			dialog.JDialog1_WindowClosing(event);
	}
}
}
