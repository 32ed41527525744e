/*
 * A Swing dialog that edits one junction of a reservoir network at a time, across three tabs:
 * information, local flow and rating curve. The caller sets the network and calls initDlg, which
 * fills the combo box and shows the first junction. Each fill or store copies the junction into a
 * new JunctionElementData, and the panels read from it or write into it. OK and Apply store the
 * form, while Cancel, closing the window and closeDialog all go through handleCancelAction's save
 * prompt.
 */
package hec.rss.server;

import hec.rss.model.JunctionElement;
import hec.rss.model.RssSystem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import rma.swing.ButtonCmdPanel;
import rma.swing.ClosableDialog;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.util.RMAIO;

/**
 * Junction editor dialog. It picks a junction of the network and edits its information, its local
 * flows and its rating curve. OK or Apply writes the edits back.
 */
public class JunctionDialog extends RmaJDialog implements ClosableDialog
{
	private final RmaJComboBox<String> _junctionCmb = new RmaJComboBox<String>();
	private final JnctInfo _infoPanel = new JnctInfo();
	private final JnctLocalFlow _localFlowPanel = new JnctLocalFlow();
	/**
	 * Unlike the other two panels, this one is filled and stored with the junction element itself
	 * as well as the data.
	 */
	private final JRatingCurvePanelWithVerticalDatum _ratingPanel = new JRatingCurvePanelWithVerticalDatum();
	private final ButtonCmdPanel _cmdPanel = new ButtonCmdPanel(
		ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);
	private RssSystem _system;
	private String _currentJunction;

	public JunctionDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		setTitle("Junction Editor");
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Junction"));
		top.add(_junctionCmb);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Junction", _infoPanel);
		tabs.addTab("Local Flow", _localFlowPanel);
		tabs.addTab("Rating Curve", _ratingPanel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(_cmdPanel, BorderLayout.SOUTH);
		// Apply stores and stays open. OK stores and hides without a prompt. Any other button id
		// goes through handleCancelAction.
		_cmdPanel.addCmdPanelListener(e -> {
			switch (e.getID())
			{
			case ButtonCmdPanel.APPLY_BUTTON:
				storeForm();
				break;
			case ButtonCmdPanel.OK_BUTTON:
				storeForm();
				setVisible(false);
				break;
			default:
				handleCancelAction();
			}
		});
		_junctionCmb.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED)
				junctionChanged();
		});
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				handleCancelAction();
			}
		});
		// Closing the window goes through handleCancelAction, so the Cancel answer can keep the
		// dialog open.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Lets callers reach the OK, Cancel and Apply buttons.
	 */
	public ButtonCmdPanel getButtonCmdPanel()
	{
		return _cmdPanel;
	}

	/**
	 * This only changes the network and title. initDlg must be called to refill the form.
	 */
	public void setRssSystem(RssSystem system)
	{
		_system = system;
		setTitle("Junction Editor - Network: " + system.getName());
	}

	public void setAllowJunctionMovement(boolean allow)
	{
		_infoPanel.setAllowJunctionMovement(allow);
	}

	/** Lists the junctions of the network and shows the first; false when there are none. */
	public boolean initDlg()
	{
		if (_system == null)
		{
			RMAIO.postError(this, "Invalid Reservoir Network");
			return false;
		}
		String[] names = _system.getJunctionNames();
		if (names == null || names.length == 0)
		{
			RMAIO.postError(this, "Need to create a Junction first");
			return false;
		}
		// Cleared before items are added, so any selection event that adding them fires runs
		// junctionChanged as a first selection, with no save prompt.
		_currentJunction = null;
		_junctionCmb.removeAllItems();
		for (String name : names)
			_junctionCmb.addItem(name);
		selectJunction(names[0]);
		return true;
	}

	public void selectJunction(String name)
	{
		if (name == null)
			return;
		// Set before the combo box changes, so the item listener's junctionChanged sees the same
		// name and returns early. The form is then filled once, here.
		_currentJunction = name;
		_junctionCmb.setSelectedItem(name);
		fillForm();
	}

	private void junctionChanged()
	{
		String name = (String) _junctionCmb.getSelectedItem();
		// Reselecting the junction already shown does nothing.
		if (name == null || name.equals(_currentJunction))
			return;
		// Offers to save only when there are edits, the dialog is editable and a junction was
		// shown. If the answer is No, the following fillForm overwrites the edits.
		if (isModified() && isEditable() && _currentJunction != null
			&& JOptionPane.showConfirmDialog(this, "Junction " + _currentJunction + " has changed.  Save Changes?",
				"Save Changes to Junction", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			storeForm();
		_currentJunction = name;
		fillForm();
	}

	private void fillForm()
	{
		// Does nothing, and leaves the form as it was, when the network is unset or the name
		// matches no junction.
		JunctionElement junction = (_system == null) ? null : _system.findJunction(_currentJunction);
		if (junction == null)
			return;
		JunctionElementData data = new JunctionElementData();
		junction.getData(data);
		_infoPanel.fillForm(data);
		_localFlowPanel.fillForm(data);
		// Headers are set from the network and data before the rating table is filled.
		_ratingPanel.setTablePrintHeaders(_system, data);
		_ratingPanel.fillForm(junction, data);
		setModified(false);
	}

	/** Writes the form into the junction shown. */
	public void storeForm()
	{
		JunctionElement junction = (_system == null) ? null : _system.findJunction(_currentJunction);
		if (junction == null)
			return;
		JunctionElementData data = new JunctionElementData();
		// Starts from the junction's current data, so values the panels do not write are stored
		// back unchanged.
		junction.getData(data);
		_infoPanel.storeForm(data);
		_localFlowPanel.storeForm(data, _system);
		// The data is written back before the rating panel stores straight into the junction
		// element.
		junction.setData(data);
		_ratingPanel.storeForm(junction);
		// Flags the network as changed and the dialog as saved.
		_system.setModified(true);
		setModified(false);
	}

	/** Closes the dialog, offering to save changes first. */
	public void handleCancelAction()
	{
		if (isModified() && isEditable())
		{
			int answer = JOptionPane.showConfirmDialog(this, "Data Has Changed. Save before closing?", "Save Changes?",
				JOptionPane.YES_NO_CANCEL_OPTION);
			// Cancel leaves the dialog open. No hides it without storing.
			if (answer == JOptionPane.CANCEL_OPTION)
				return;
			if (answer == JOptionPane.YES_OPTION)
				storeForm();
			setModified(false);
		}
		setVisible(false);
	}

	@Override
	public boolean closeDialog()
	{
		handleCancelAction();
		// Returns true only if the dialog ended up hidden. It returns false when the user chose
		// Cancel in the prompt.
		return !isVisible();
	}
}
