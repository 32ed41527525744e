/*
 * Provides a dialog to create or edit a reservoir system: a named group of reservoirs picked from
 * the network. The north area holds name and description fields, the center holds a MoverPanel
 * listing candidate reservoirs, and the south holds OK and Cancel buttons. Candidates are the
 * network's reservoir elements that belong to no existing ReservoirSysOp. OK closes the dialog
 * only after validation passes and clears the canceled flag. Callers then read isCanceled,
 * getName, getDescription and getAssignedReservoirs.
 */
package hec.rss.client;

import hec.gui.MoverPanel;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirSysOp;
import hec.rss.model.RssSystem;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import rma.swing.RmaJButton;
import rma.swing.RmaJDialog;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTextField;

/**
 * 
 * Dialog for creating a new reservoir operation group.
 */
public class NewReservoirSystemDialog extends RmaJDialog
{
	//variables
	boolean _controlsCreated = false;
	/**
	 * Only okAction sets this false, so closing the window any other way leaves the dialog
	 * reported as canceled.
	 */
	boolean _isCanceled = true;

	private int 
		VERTICAL_GAP = 5,
		HORIZONTAL_GAP = 5;
	/**
	 * The network
	 */
	RssSystem _rssSystem;
	
	// controls
	private JLabel _nameLabel;
	JTextField _nameField;
	JLabel _descLabel;
	JTextField _descField;
	MoverPanel _moverPanel;
	JButton _okButton, _cancelButton;

	//constructors
	
	public NewReservoirSystemDialog(Dialog parent, boolean modal, RssSystem system)
	{ 
		// _rssSystem is assigned before createControls because building the center panel reads the
		// network's reservoirs from it.
		super(parent, modal);
		setTitle("New Reservoir System");
		_rssSystem = system;
		createControls();
		
	}
	
	/**
	 * Switches the dialog to edit mode. The name is locked, while the description and reservoir
	 * assignment stay editable.
	 */
	public void editReservoir(ReservoirSysOp resSysOp)
	{
		setTitle("Edit Reservoir System");
		_nameField.setText(resSysOp.getName());
		_nameField.setEnabled(false);
		_nameField.setEditable(false);
		_descField.setText(resSysOp.getDescription());
		
		List<ReservoirElement> assignedResElems = resSysOp.getReservoirList();
		// This list excludes reservoirs already in any system, including resSysOp itself, so its
		// members appear only on the assigned side.
		List<ReservoirElement> unassignedResElems = getSystemReservoirList();
		// The mover is cleared first, which drops the empty assignment loaded when the dialog was
		// built.
		_moverPanel.clearForm();
		_moverPanel.setData(unassignedResElems, assignedResElems);
	}

	//operations
	
	protected void createControls()
	{
		// Returns early when _controlsCreated is set.
		if (_controlsCreated)
			return;
		getContentPane().setLayout(new BorderLayout(HORIZONTAL_GAP, 0));
		add(buildNorthPanel(), BorderLayout.NORTH);
		add(buildCenterPanel(), BorderLayout.CENTER);
		add(buildSouthPanel(), BorderLayout.SOUTH);
	}
	
	private JPanel buildNorthPanel()
	{
		_nameLabel = new RmaJLabel("Name:");
		_nameField = new RmaJTextField();
		_descLabel = new RmaJLabel("Description:");
		_descField = new RmaJTextField();
		//these go on the west
		RmaJPanel wp = new RmaJPanel(new BorderLayout(HORIZONTAL_GAP, VERTICAL_GAP));
		wp.setBorder(new EmptyBorder(new Insets(5,5,5,5)));
		GridLayout wl = new GridLayout(2, 1, HORIZONTAL_GAP, VERTICAL_GAP);
		RmaJPanel wlp = new RmaJPanel(wl);
		wlp.add(_nameLabel);
		wlp.add(_descLabel);
		wp.add(wlp, BorderLayout.WEST);
		//these go in the center
		GridLayout cl = new GridLayout(2, 1, HORIZONTAL_GAP, VERTICAL_GAP);
		RmaJPanel clp = new RmaJPanel(cl);
		clp.add(_nameField);
		clp.add(_descField);
		wp.add(clp, BorderLayout.CENTER);
		return wp;
	}

	private JPanel buildCenterPanel()
	{
		_moverPanel = new MoverPanel();
		// The description and up/down controls are hidden, leaving plain selection between the two
		// lists.
		_moverPanel.setDescVisible(false);
		_moverPanel.setMoveUpDownVisible(false);
		TitledBorder border = new TitledBorder("Select the Reservoirs that Operate as a System");
		_moverPanel.setBorder(border);
		// A new dialog starts with every free reservoir on the unselected side and nothing
		// assigned.
		List<ReservoirElement> unassignedResElems = getSystemReservoirList();
		List<ReservoirElement> assignedResElems = new ArrayList<ReservoirElement>();
		_moverPanel.setData(unassignedResElems, assignedResElems);
		 RmaJPanel panel = new RmaJPanel(new BorderLayout());
		 panel.add(_moverPanel, BorderLayout.CENTER);
		 
	    panel.setBorder(new EmptyBorder(new Insets(0,5,0,5)));
	    return panel;
	}
	
	/**
	 * Returns the network's reservoir elements that are not members of any existing reservoir
	 * system. For example, a network with A, B, C and D plus one system holding B and C yields [A,
	 * D]. The result is a new ArrayList.
	 */
	private List<ReservoirElement> getSystemReservoirList()
	{
		Vector unassignedResList = _rssSystem.getElementVectorByClass(ReservoirElement.class);
		List<ReservoirElement> assignedResElems = new ArrayList<ReservoirElement> ();
		ReservoirSysOp[] resSysOps = _rssSystem.getReservoirSysOps();
		for( int i = 0; i < resSysOps.length; i++ )
		{
			ReservoirSysOp resSysOp = resSysOps[i];
			List<ReservoirElement> resList = resSysOp.getReservoirList();
			resList.forEach(resElem -> {
				// Vector.remove(Object) removes the first element equal to resElem. It does
				// nothing if the reservoir is not in the vector.
				unassignedResList.remove(resElem);
			});
		}
		assignedResElems.addAll(unassignedResList);
		return assignedResElems;
	}

	public List<ReservoirElement> getAssignedReservoirs()
	{
		List<ReservoirElement> assignedRes = new ArrayList<ReservoirElement>();
		// Copies the mover's selected side into a new list, so later changes to the mover do not
		// alter it.
		assignedRes.addAll(_moverPanel.getSelectedObjectsVector());
		return assignedRes;
	}
	
	/**
	 * creates the ok/cancel buttons and adds action listeners to them
	 * @return JPanel
	 */
	private JPanel buildSouthPanel()
	{
			_okButton = new RmaJButton("OK");
			_cancelButton = new RmaJButton("Cancel");
			_okButton.addActionListener(event -> okAction());
			_cancelButton.addActionListener(event -> cancelAction());
			//space the buttons evenly
			GridLayout bl = new GridLayout(1, 2);
			bl.setVgap(VERTICAL_GAP);
			bl.setHgap(HORIZONTAL_GAP);
			RmaJPanel bp = new RmaJPanel(bl);
			bp.add(_okButton);
			bp.add(_cancelButton);
			//shift the buttons to the right side of the control
			RmaJPanel spp = new RmaJPanel(new BorderLayout(HORIZONTAL_GAP, VERTICAL_GAP));
			spp.setBorder(new EmptyBorder(new Insets(5,5,5,5)));
			spp.add(bp, BorderLayout.EAST);
			return spp;
	}
	
	private void okAction()
	{
		if (!isValidData())
			return;
		// The flag is cleared before hiding, so code waiting on a modal setVisible sees the final
		// state once it returns.
		_isCanceled = false;
		setVisible(false);
		this.dispose();
	}
	
	/**
	 * Overrides Component.getName to return the trimmed text from the name field.
	 */
	@Override
	public String getName()
	{
		return _nameField.getText().trim();
	}
	
	public String getDescription()
	{
		String desc = "";
		// An empty field yields ""; otherwise the text is trimmed, so "  " also becomes "".
		if (!_descField.getText().isEmpty()) {
            desc = _descField.getText().trim();
        }
		return desc;
	}
	
	private void cancelAction()
	{
		_isCanceled = true;
		setVisible(false);
		this.dispose();
	}
		
	/**
	 * Needed to validate before the dialog can be closed.
	 * Call it from okAction.
	 * @return boolean
	 */
	protected boolean isValidData()
	{
		// The name must be non-blank after trimming. On failure a warning is shown and the name
		// field gets focus.
		String sn = _nameField.getText().trim();
		if (sn.length() == 0)
		{
			JOptionPane.showMessageDialog(this, "Please enter a name", "Empty Name", JOptionPane.WARNING_MESSAGE);
			_nameField.requestFocus();
			return false;
		}
		Object[] selectedReservoirs = _moverPanel.getSelectedObjects();
		// A system needs at least two reservoirs. A selection of just one, or a null result, is
		// rejected with a warning.
		if (selectedReservoirs == null || selectedReservoirs.length < 2)
		{
			JOptionPane.showMessageDialog(this, "At least 2 reservoirs should be selected to create a Reservoir System", "Empty Name", JOptionPane.WARNING_MESSAGE);
			_nameField.requestFocus();
			return false;		
		}
		else
		{
			return true;
		}
		
	}
	
	public boolean isCanceled()
	{
		return _isCanceled;
	}
}
