/*
 * Drives an editor dialog for a reservoir-system alternative, which is either given directly or
 * reached from a watershed model alternative and its simulation run, and opens sub-editors for its
 * reservoirs, reaches, junctions and diversions plus editors that belong to the current
 * application mode. A fillForm overload loads the state: it resolves the alternative, its
 * RssSystem and possibly an RssRun that it opens or creates through the run's container, then
 * enables buttons according to what was found. When a run is held, fillForm asks the remote file
 * manager for a lock and registers an RMI callback. Hiding the dialog unloads the run and releases
 * that lock. notify warns the user when another user unlocks the run file. Callers fill the form,
 * show the dialog, then read isCanceled.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.AbstractSimulation;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.ManagerProxyListManager;
import hec.clientapp.model.SimulationRun;
import hec.io.FileLock;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.model.DataList;
import hec.model.DataObject;
import hec.rss.model.ComputeStatus;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirOp;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.RssSimRun;
import hec.rss.model.RssSystem;
import hec.rss.server.DiversionEditorDlg;
import hec.rss.server.JunctionDialog;
import hec.rss.server.ReachDlg;
import hec.watershed.model.Condition;
import hec.watershed.model.ModelAlt;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import mil.army.usace.hec.rmi.client.FileLockInfoJDialog;
import mil.army.usace.hec.rmi.csinterface.CallBackInterface;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.io.HecFileImpl;
import mil.army.usace.hec.rmi.server.RmiFileCallBackImpl;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTextField;
import rma.swing.event.ReflectMultiListener;
import rma.util.LongVector;
import rma.util.RMAIO;

/**
 * Class to expand a SimulationRun to a ReservoirSystemRun and alternative. This
 * will create a RssRun to add to the SimulationRun.<br>
 * This class will display data from a ModelAlt and expands to a RSS alternative
 * and/run for simplicity.
 */
public class RssSimEditDialog extends RmaJDialog implements CallBackInterface {
	// ui items
	private RmaJTextField _idTxt;
	private JLabel _idLabel;
	private RmaJTextField _configurationTxt;
	private JLabel _configurationLabel;
	private RmaJTextField _modelAltTxt;
	private RmaJDescriptionField _descriptionTxt;
	private ReflectMultiListener _listener;
	private ButtonCmdPanel _cmdPanel;
	private JButton _resButton;
	private JButton _juncButton;
	private JButton _reachButton;
	private JButton _divButton;
	private JButton _altButton;

	JButton _overrideButton;
	private JButton _sysOpButton;
	private JButton _stateVarButton;
	private JButton _gvButton;
	private RssSystem _system;
	/**
	 * Sub-editor windows are created on first use and kept for reuse; closeDialog checks each
	 * non-null one for unsaved changes before hiding it.
	 */
	private ReservoirJFrame _resDlg = null;
	private ReachDlg _reachDlg = null;
	private DiversionEditorDlg _divDlg = null;
	private JunctionDialog _juncDlg = null;
	/**
	 * Set only by the ModelAlt form of fillForm, and cleared again when the dialog is hidden.
	 */
	protected ModelAlt _modelAlt;
	protected RssSimRun _simRun;
	protected RssRun _rssRun; // RSS Run
	protected String _rssAltName; // RSS Alternative name
	protected RssAlt _rssAlt; // RSS Alternative
	boolean _canceled; // true if user canceled editing an RSS run
	/**
	 * One-slot holder so that lockManager can hand back the callback it registers;
	 * setVisible(false) reads slot 0 when unlocking. It is allocated once in buildControls, so
	 * each successful lock overwrites the previous callback.
	 */
	private RmiFileCallBackImpl[] _runCallback;

	/**
	 * Constructor with a parent dialog
	 */
	public RssSimEditDialog(JDialog dlg, boolean modal) {
		super(dlg, modal);
		// buildControls must run first: it creates the buttons and the shared ReflectMultiListener
		// that addListeners attaches to.
		buildControls();
		addListeners();
	}

	/**
	 * Constructor with a parent frame
	 */
	public RssSimEditDialog(JFrame frame, boolean modal) {
		super(frame, modal);
		buildControls();
		addListeners();
	}

	/**
	 * set the RSS Alternative
	 * 
	 * @param alt
	 */
	public void setRssAlternative(RssAlt alt) {
		// Only stores the reference; text and buttons are not refreshed until a fillForm call. If
		// it is set before fillForm(ModelAlt, SimulationRun), that overload uses this alternative
		// instead of the one from the model alternative's manager.
		_rssAlt = alt;
	}

	/**
	 * Fill the form using an RSS Alternative and optional Run for editing.
	 * 
	 * @param alt RSS Alternative to edit
	 * @param run optional Run to edit
	 */
	public void fillForm(RssAlt alt, RssRun run) {
		// Resets the displayed fields and hides the ID and configuration rows, which only the
		// model-alternative form fills. The finally block repacks, centers on the parent and
		// clears the modified flag on every exit, including both early returns.
		try {
			_rssAlt = alt;
			_rssRun = run;
			_system = null;
			_idTxt.setVisible(false);
			_idLabel.setVisible(false);
			_modelAltTxt.setText("");
			_descriptionTxt.setText("");
			_configurationTxt.setVisible(false);
			_configurationLabel.setVisible(false);

			if (alt == null) {
				_resButton.setEnabled(false);
				_juncButton.setEnabled(false);
				_reachButton.setEnabled(false);
				_divButton.setEnabled(false);
				_altButton.setEnabled(false);
				_sysOpButton.setEnabled(false);
				_overrideButton.setEnabled(false);
				_gvButton.setEnabled(false);
				return;
			} else {
				_modelAltTxt.setText(_rssAlt.toString());
				_descriptionTxt.setText(_rssAlt.getDescription());
				_rssAltName = _rssAlt.getName();
			}
			// Overrides need a run: the button is enabled only when one was passed, then turned
			// off again if the run file cannot be locked. The lock attempt may show dialogs and,
			// on success, stores the callback in _runCallback[0].
			_overrideButton.setEnabled(_rssRun != null);
			if (_rssRun != null) {
				// if a system run is passed in, check to see if it is locked. If it is
				// then the override button is disabled
				if (!lockManager(_rssRun, "Failed to lock RssRun ", _runCallback)) {
					_overrideButton.setEnabled(false);
				}
			}
			// Get the system.
			_system = _rssAlt.getSystem();
			// A missing system disables the element editors and overrides; the alternative button
			// keeps whatever state it already had.
			boolean enableControls = (_system != null);
			_resButton.setEnabled(enableControls);
			_juncButton.setEnabled(enableControls);
			_reachButton.setEnabled(enableControls);
			_divButton.setEnabled(enableControls);
			_sysOpButton.setEnabled(enableControls);
			if (!enableControls)
				_overrideButton.setEnabled(enableControls);
			_gvButton.setEnabled(enableControls);
			if (_system == null) {
				System.out.println("editRss: failed to find RssSystem in RssAlt " + _rssAlt);
				return;
			}

		} finally {
			pack();
			setLocationRelativeTo(getParent());
			setModified(false);
		}

	}

	/**
	 * Fill the form using a ModelAlt and run for editing.
	 * 
	 * @param alt The model alternative
	 * @param run The model Run to edit
	 */
	public void fillForm(ModelAlt alt, SimulationRun run) {
		// Loads state from a watershed model alternative and its simulation run. A run that is not
		// an RssSimRun leaves _simRun as it was. The finally block repacks, positions with
		// setLocation() and clears the modified flag on every exit.
		try {
			_modelAlt = alt;
			if (run instanceof RssSimRun)
				_simRun = (RssSimRun) run;

			_system = null;
			_idTxt.setText("");
			_modelAltTxt.setText("");
			_descriptionTxt.setText("");
			_configurationTxt.setText("");

			if (alt == null) {
				_resButton.setEnabled(false);
				_juncButton.setEnabled(false);
				_reachButton.setEnabled(false);
				_divButton.setEnabled(false);
				_altButton.setEnabled(false);
				_sysOpButton.setEnabled(false);
				_overrideButton.setEnabled(false);
				_gvButton.setEnabled(false);
				return;
			}
			alt.getProxyList().getContainer();
			// The alternative field shows the run's name when a run is given, otherwise the model
			// alternative's name.
			if (run != null)
				_modelAltTxt.setText(run.toString());
			else if (alt != null)
				_modelAltTxt.setText(alt.toString());
			_idTxt.setText(alt.getAltId());
			_descriptionTxt.setText(alt.getDescription());

			// Set the configuration
			DataObject obj = null;
			// Configuration text: with the Condition list available and at least one id, the
			// object for the first id is shown, and the field stays empty if that id is not in the
			// list. With no ids it shows "None", and with ids but no list it shows an empty
			// string. For example, ids [42] and a list holding 42 show that Condition's toString.
			LongVector vec = alt.getConfigurationIds();
			DataList list = ClientApp.Workspace().getDataListContainer()
					.getDataList(Condition.class.getName());
			if (list != null && vec.size() > 0) {
				obj = list.getObject(vec.get(0));
				if (obj != null)
					_configurationTxt.setText(obj.toString());
			} else if (vec.size() == 0)
				_configurationTxt.setText("None");
			else
				_configurationTxt.setText("");

			// We have to reference the RSS data
			RssAlt rss = null;
			// An alternative set earlier through setRssAlternative or a previous fill takes
			// precedence. Otherwise the model alternative's manager is cast to RssAlt and cached
			// in _rssAlt, which setVisible(false) does not clear.
			if (_rssAlt != null)
				rss = _rssAlt;
			else if (alt != null) {
				rss = (RssAlt) alt.getManager();
				_rssAlt = rss;
			}
			if (rss == null) {
				// With no alternative found, the reason is printed and every listed editor button
				// is disabled; the finally block still repacks.
				System.out.println("editRss: failed to find RssAlt index=" + alt.getModelRef());
				_resButton.setEnabled(false);
				_juncButton.setEnabled(false);
				_reachButton.setEnabled(false);
				_divButton.setEnabled(false);
				_altButton.setEnabled(false);
				_sysOpButton.setEnabled(false);
				_overrideButton.setEnabled(false);
				_gvButton.setEnabled(false);
				return;
			}
			_rssAltName = rss.getName();
			// See if we can retrieve an RssRun
			_rssRun = getRssRun(run, rss);

			// Override enabling for this form works as follows. With no run the button is
			// disabled. A run whose last compute status is NOT_COMPUTED disables it and sets an
			// explanatory tooltip. Any other status enables it and removes the tooltip, and a
			// failed lock below then disables it.
			boolean enableOverride = _rssRun != null;
			if (_rssRun != null) {
				ComputeStatus status = _rssRun.getLastComputeStatus();
				enableOverride = status != ComputeStatus.NOT_COMPUTED;
				if (status == ComputeStatus.NOT_COMPUTED)
					_overrideButton.setToolTipText(
							"<html>Alternative has not been computed.<br>Overrides are not available until a compute has been run</html>");
				else
					_overrideButton.setToolTipText(null);
			}
			_overrideButton.setEnabled(enableOverride);
			if (_rssRun != null) {
				// if a system run is passed in, check to see if it is locked. If it is
				// then the override button is disabled
				if (!lockManager(_rssRun, "Failed to lock RssRun ", _runCallback)) {
					_overrideButton.setEnabled(false);
				}
			}

			// Get the system.
			_system = rss.getSystem();
			// enableOverride is reused here to mean that a system was found. A null system
			// disables the element editors and overrides but leaves the alternative button as it
			// is.
			enableOverride = _system != null;
			_resButton.setEnabled(enableOverride);
			_juncButton.setEnabled(enableOverride);
			_reachButton.setEnabled(enableOverride);
			_divButton.setEnabled(enableOverride);
			_sysOpButton.setEnabled(enableOverride);
			if (!enableOverride)
				_overrideButton.setEnabled(enableOverride);
			_gvButton.setEnabled(enableOverride);
			if (_system == null) {
				System.out.println("editRss: failed to find RssSystem in RssAlt " + rss);
				return;
			}
		} finally {
			pack();
			setLocation();
			setModified(false);
		}
	}

	/**
	 * Get the RssRun referenced by the SimulationRun passed in.
	 * 
	 * @param run the simulation run
	 * @param alt the RSS alternative
	 * @return the RssRun, or null if none was found
	 */
	protected RssRun getRssRun(SimulationRun run, RssAlt alt) {
		// Resolves the RSS run for the simulation run. It takes the first model name registered
		// under "rss", builds a .rssrun path under the container's rss folder, and asks the
		// container for an already-open manager. If none is open, it creates one, reads the file
		// through the remote file manager and saves it into the container, so that the container
		// holds this instance.
		if (run == null)
			return null;
		ManagerProxyListContainer container = run.getProxyList().getContainer();
		System.out.println("simRun's workspace = " + container.getClass().getName());
		Vector names;
		// No "rss" model names means there is no RSS run to edit; when there are several, only the
		// first is used.
		if ((names = run.getModelNames("rss")) == null || names.isEmpty()) {
			System.out.println("getRssRun: failed to find RssRun in " + run.getName());
			return null;
		}
		String modelName = (String) names.get(0);
		// Get the path of the workspace
		String wsPath = null;
		// The container must be either a ClientWorkspace or an AbstractSimulation; any other type
		// fails the cast with a ClassCastException.
		if (container instanceof ClientWorkspace)
			wsPath = ((ClientWorkspace) container).getWorkspacePath();
		else
			wsPath = ((AbstractSimulation) container).getSimulationPath();

		// For example, container path W and model name N give W/rss/ plus the file-name form of N
		// plus .rssrun; the identifier's name keeps N unchanged.
		Identifier id = new Identifier(wsPath + "/rss/" + RMAIO.userNameToFileName(modelName) + ".rssrun");
		id.setName(modelName);

		RssRun rssRun;
		if ((rssRun = (RssRun) container.openManager("rss", id)) == null) {
			// Open it using the container. This will ensure that we are referencing
			// the open manager
			rssRun = (RssRun) container.newManager("rss", RssRun.class.getName());
			rssRun.getIdentifier().setPath(id.getPath());
			Identifier fid;

			RmiFileManager fm = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
			// A failed read is logged and no run is returned, so nothing is saved over the file.
			try {
				// A null file id from openFile skips the read, and the unread run still goes
				// through the save step below.
				if ((fid = fm.openFile(ClientApp.app().getUser(), id)) != null)
					rssRun.readFile(fid);
			} catch (Exception e) {
				System.out.println("getRssRun: error reading Run file " + id.getPath() + " Error:" + e);
				return null;
			}
			// If saveManager returns false, the run is saved under the explicit identifier. The
			// ManagerProxyListManager form is used when the container is one, and otherwise the
			// container is treated as a ClientWorkspace.
			if (!container.saveManager("rss", rssRun)) {
				// Save it using the container. This will ensure that we are
				// referencing the open manager
				if (container instanceof ManagerProxyListManager) {
					ManagerProxyListManager rs = (ManagerProxyListManager) container;
					rs.saveManagerAs("rss", rssRun, id);
				} else {
					ClientWorkspace ws = (ClientWorkspace) container;
					ws.saveManagerAs("rss", rssRun, id);
				}
			}

			System.out.println("rssRun's path is now " + rssRun.getIdentifier().getPath());

		}
		if (rssRun != null) {
			// retrieve the Time window from the run, watch for
			// null
			String runWindow = rssRun.getTimeWindowString();
			if (runWindow == null || runWindow.length() <= 1) {
				runWindow = null;
			} else {
				String timeWindow = ((AbstractSimulation) run.getSimulation()).getTimeWindowString();
				if (runWindow.equals(timeWindow)) {
					runWindow = null;
				}
			}
			if (runWindow == null)
				rssRun.setTimeWindow(((AbstractSimulation) run.getSimulation()).getRunTimeWindow());

			if (rssRun.getName().equals(modelName))
				rssRun.setName(modelName);
			// A run with no resolvable alternative is pointed at the given alternative's file
			// path, so alt must be non-null when that happens.
			if (rssRun.getAlternative() == null)
				rssRun.setAltPath(alt.getIdentifier().getPath());
		}
		return rssRun;
	}

	/**
	 * Opens the reservoir editor on the first reservoir of the current system. It does nothing
	 * when no system is loaded and shows a message when the system has no reservoirs. The window
	 * is created once, parented to this dialog's JFrame parent or else the application frame, and
	 * it receives the current editable state and system on every call. The wait cursor is reset
	 * and the dialog repainted in finally.
	 */
	public void editReservoirs() {
		if (_system == null)
			return;
		String[] resNames = _system.getReservoirNames();

		if (resNames == null || resNames.length == 0) {
			JOptionPane.showMessageDialog(this, "No Reservoirs in RES System " + _system.getName());
			return;
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {

			boolean centerResDlg = false;
			if (_resDlg == null) {
				JFrame parentFrame;
				Container parent = this.getParent();
				if (parent instanceof JFrame) {
					parentFrame = (JFrame) parent;
				} else {
					parentFrame = ClientApp.frame();
				}

				_resDlg = new ReservoirJFrame(parentFrame, this.isModal());
				centerResDlg = true;
			}
			_resDlg.setEditable(this.isEditable());
			_resDlg.setSystem(_system);
			// If the editor cannot initialise, the method returns early, and the finally block
			// still restores the cursor.
			boolean success = _resDlg.initDlg();
			if (!success)
				return;

			_resDlg.selectReservoir(resNames[0]);

			// Highlight the Operation set
			RssAlt alt = null;
			if (_simRun != null) {
				alt = _simRun.getRssAlt();
			} else if (_rssAlt != null) {
				alt = _rssAlt;
			}
			if (_system != null && alt != null) {
				// Get the selected opset for the selected reservoir
				ReservoirElement res = _system.findReservoir(resNames[0]);
				ReservoirOp op = null;
				if (res != null)
					op = res.getReservoirOp();
				if (op != null) {
					op.getOperationSets();
					OpSet set = op.getOperationSet(alt.getResOpSetSelection(res.getIndex()));
					_resDlg.setSelectedOpSet(set);
				}

			}
			_resDlg.setVisible(true);
			// This resizing runs only when the window was created during this call; later calls
			// skip it.
			if (centerResDlg) {
				// trick the size to be correct for centering
				Dimension prefSize = _resDlg.getSize(); // get the opt size
				_resDlg.setMinimumSize(prefSize); // min guaranteed to be good
				_resDlg.setSize(prefSize);
			}
		} finally {
			setCursor(Cursor.getDefaultCursor());
			this.repaint();
		}
	}

	/**
	 * Same pattern as editReservoirs, for reaches. The dialog is created once against the
	 * application frame, then reinitialised with the editable state and system on each call and
	 * opened on the first reach. It returns silently with no system and shows a message when there
	 * are no reaches.
	 */
	public void editReaches() {
		if (_system == null)
			return;
		String[] reaches = _system.getReachNames();

		if (reaches == null || reaches.length == 0) {
			JOptionPane.showMessageDialog(this, "No Reaches in RES System " + _system.getName());
			return;
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			if (_reachDlg == null) {
				_reachDlg = new ReachDlg(ClientApp.frame(), this.isModal());
			}
			_reachDlg.setEditable(this.isEditable());
			_reachDlg.setSystem(_system);
			_reachDlg.initForm();

			_reachDlg.selectReach(reaches[0]);
			_reachDlg.setVisible(true);
			_reachDlg.isCanceled();

		} finally {
			setCursor(Cursor.getDefaultCursor());
		}

	}

	/**
	 * The junction editor follows the same pattern, with moving junction locations turned off in
	 * this view. The fixed 650 by 700 size and centering on its parent are applied after
	 * setVisible on every call. When the editor is modal, setVisible blocks, so these lines only
	 * run after the user closes it.
	 */
	public void editJunctions() {
		if (_system == null)
			return;
		String[] juncs = _system.getJunctionNames();
		if (juncs == null || juncs.length == 0) {
			JOptionPane.showMessageDialog(this, "No Junctions in RES System " + _system.getName());
			return;
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			if (_juncDlg == null) {
				_juncDlg = new JunctionDialog(ClientApp.frame(), this.isModal());
			}
			_juncDlg.setEditable(this.isEditable());
			_juncDlg.setRssSystem(_system);
			_juncDlg.setAllowJunctionMovement(false); // make sure the user
														// can't change the
														// xy location
														// in this view
			_juncDlg.selectJunction(juncs[0]);
			_juncDlg.setVisible(true);
			Dimension junctionSize = new Dimension(650, 700);
			_juncDlg.setSize(junctionSize);
			_juncDlg.setPreferredSize(junctionSize);
			_juncDlg.setMinimumSize(junctionSize);
			_juncDlg.setLocationRelativeTo(_juncDlg.getParent());
			_juncDlg.setAlwaysOnTop(false);

		} finally {
			setCursor(Cursor.getDefaultCursor());
		}

	}

	/**
	 * The diversion editor follows the same pattern. It is only shown if it is not already
	 * visible, so a repeated click while it is open just updates its system and selection.
	 */
	public void editDiversions() {
		if (_system == null)
			return;
		String[] divs = _system.getDiversionNames();
		if (divs == null || divs.length == 0) {
			JOptionPane.showMessageDialog(this, "No Diversions in RES System " + _system.getName());
			return;
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			if (_divDlg == null) {
				_divDlg = new DiversionEditorDlg(ClientApp.frame(), this.isModal());
			}
			_divDlg.setEditable(this.isEditable());
			_divDlg.setRssSystem(_system);
			_divDlg.selectDiversion(divs[0]);
			if (!_divDlg.isVisible())
				_divDlg.setVisible(true);

		} finally {
			setCursor(Cursor.getDefaultCursor());
		}

	}

	/**
	 * close any dialog
	 */
	public void closeDialog() {
		// Hides each open sub-editor, in the order reservoir, reach, diversion, junction. When an
		// editor is editable and modified, the user is asked first: Yes saves, No discards, and
		// Cancel stops the whole close at that point. After a Cancel, editors already handled stay
		// hidden and this dialog stays open; this dialog is hidden only after all four checks
		// pass.
		if (_resDlg != null && _resDlg.isVisible()) {
			if (_resDlg.isModified() && _resDlg.isEditable()) {
				int response = RMAIO.postYesNoCancelWarning(this, "Reservoir Data Has Changed! Save before continuing?");
				if (response == JOptionPane.CANCEL_OPTION) {
					// Cancel button selected
					return;
				} else if (response == JOptionPane.YES_OPTION) {
					_resDlg.saveForm();
				}
			}
			_resDlg.setVisible(false);
		}
		if (_reachDlg != null && _reachDlg.isVisible()) {
			if (_reachDlg.isModified() && _reachDlg.isEditable()) {
				int response = RMAIO.postYesNoCancelWarning(this, "Reach Data Has Changed! Save before continuing?");
				if (response == JOptionPane.CANCEL_OPTION) {
					// Cancel button selected
					return;
				} else if (response == JOptionPane.YES_OPTION) {
					_reachDlg.saveForm();
				}
			}
			_reachDlg.setVisible(false);
		}

		if (_divDlg != null && _divDlg.isVisible()) {
			if (_divDlg.isModified() && _divDlg.isEditable()) {
				int response = RMAIO.postYesNoCancelWarning(this, "Diversion Data Has Changed! Save before continuing?");
				if (response == JOptionPane.CANCEL_OPTION) {
					// Cancel button selected
					return;
				} else if (response == JOptionPane.YES_OPTION) {
					_divDlg.saveForm();
				}
			}
			_divDlg.setVisible(false);
		}

		if (_juncDlg != null && _juncDlg.isVisible()) {
			if (_juncDlg.isModified() && _juncDlg.isEditable()) {
				int response = RMAIO.postYesNoCancelWarning(this, "Junction Data Has Changed! Save before continuing?");
				if (response == JOptionPane.CANCEL_OPTION) {
					// Cancel button selected
					return;
				} else if (response == JOptionPane.YES_OPTION) {
					// The junction dialog saves through storeForm rather than saveForm.
					_juncDlg.storeForm();
				}
			}
			_juncDlg.setVisible(false);
		}
		this.setVisible(false);
	}

	/**
	 * Lays out the content pane in rows. Row 0 holds the alternative and ID fields, row 1 the
	 * configuration, row 2 the description spanning three columns, row 4 the Editors panel and row
	 * 5 the OK/Cancel panel. All text fields are read-only. The four element-editor buttons are
	 * wired here, and the rest in addListeners.
	 */
	private void buildControls() {
		getContentPane().setLayout(new GridBagLayout());
		setTitle("PriroVan Editor");
		_runCallback = new RmiFileCallBackImpl[1];

		JLabel label = new JLabel("Alternative:", SwingConstants.RIGHT);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		getContentPane().add(label, gbc);
		_modelAltTxt = new RmaJTextField();
		_modelAltTxt.setEditable(false);
		_modelAltTxt.setModifiable(false);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		getContentPane().add(_modelAltTxt, gbc);

		_idLabel = new JLabel("ID:", SwingConstants.RIGHT);
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		getContentPane().add(_idLabel, gbc);
		_idTxt = new RmaJTextField();
		_idTxt.setEditable(false);
		_idTxt.setModifiable(false);
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.weightx = 1.;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		getContentPane().add(_idTxt, gbc);

		_configurationLabel = new JLabel("Configuration:", SwingConstants.RIGHT);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		getContentPane().add(_configurationLabel, gbc);
		_configurationTxt = new RmaJTextField();
		_configurationTxt.setEditable(false);
		_configurationTxt.setModifiable(false);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 1.;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		getContentPane().add(_configurationTxt, gbc);

		label = new JLabel("Description:", SwingConstants.RIGHT);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		getContentPane().add(label, gbc);
		_descriptionTxt = new RmaJDescriptionField();
		_descriptionTxt.setEditable(false);
		_descriptionTxt.setModifiable(false);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 3;
		gbc.weightx = 1.;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		getContentPane().add(_descriptionTxt, gbc);

		JPanel editorPanel = new JPanel(new GridBagLayout());
		editorPanel.setBorder(BorderFactory.createTitledBorder("Editors"));
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 4;
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so this panel spans the rest of its
		// row; the nested panels below use the same setting.
		gbc.gridwidth = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 5, 5, 5);
		getContentPane().add(editorPanel, gbc);

		_resButton = new JButton("Reservoirs...");
		_resButton.setMnemonic('R');
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 5, 0, 0);
		editorPanel.add(_resButton, gbc);
		// Each string names a method of this class that the button triggers, so renaming one of
		// those methods means changing its string as well.
		_listener = new ReflectMultiListener();
		_resButton.addActionListener(_listener.add(this, _resButton, "editReservoirs"));
		_juncButton = new JButton("Junctions...");
		_juncButton.setMnemonic('J');
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 5, 0, 0);
		editorPanel.add(_juncButton, gbc);
		_juncButton.addActionListener(_listener.add(this, _juncButton, "editJunctions"));
		_reachButton = new JButton("Reaches...");
		_reachButton.setMnemonic('E');
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 5, 0, 0);
		editorPanel.add(_reachButton, gbc);
		_reachButton.addActionListener(_listener.add(this, _reachButton, "editReaches"));
		_divButton = new JButton("Diversions...");
		_divButton.setMnemonic('D');
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 5, 0, 5);
		editorPanel.add(_divButton, gbc);
		_divButton.addActionListener(_listener.add(this, _divButton, "editDiversions"));

		JPanel rssOpPanel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 0;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 0, 0, 5);
		editorPanel.add(rssOpPanel, gbc);
		_stateVarButton = new JButton("State Variables...");
		_stateVarButton.setMnemonic('V');
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		rssOpPanel.add(_stateVarButton, gbc);
		_sysOpButton = new JButton("Reservoir Systems...");
		_sysOpButton.setMnemonic('S');
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		rssOpPanel.add(_sysOpButton, gbc);

		JPanel rssEditPanel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 0;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0, 0, 0, 5);
		editorPanel.add(rssEditPanel, gbc);
		_altButton = new JButton("Alternative Editor...");
		_altButton.setMnemonic('E');
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		rssEditPanel.add(_altButton, gbc);
		_gvButton = new JButton("Global Variables...");
		_gvButton.setMnemonic('E');
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		rssEditPanel.add(_gvButton, gbc);
		_overrideButton = new JButton("Overrides...");
		_overrideButton.setMnemonic('O');
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		gbc.insets = RmaInsets.insets(5, 5, 0, 0);
		rssEditPanel.add(_overrideButton, gbc);

		// This constraints object carries over from the override button: gridx, gridy, gridwidth,
		// anchor, fill and insets are reset, and its weightx of 1.0 remains.
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.gridwidth = 4;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 5, 5, 5);
		getContentPane().add(_cmdPanel, gbc);

		// Sizes the empty form; each fillForm repacks once real text is present.
		pack();
		setLocation();
	}

	/**
	 * Add listeners to the buttons, the command panel and the window.
	 */
	protected void addListeners() {
		// Binds the remaining buttons by method name, then handles OK, Cancel and window closing.
		// Cancel marks the dialog canceled and hides it. OK hides only when saveForm reports
		// success, and then clears the canceled flag. Hiding goes through setVisible(false), which
		// releases the run.
		_overrideButton.addActionListener(_listener.add(this, _overrideButton, "releaseOverride"));
		_altButton.addActionListener(_listener.add(this, _altButton, "altEditor"));
		_sysOpButton.addActionListener(_listener.add(this, _sysOpButton, "sysOpEditor"));
		_stateVarButton.addActionListener(_listener.add(this, _stateVarButton, "stateVariableEditor"));
		_gvButton.addActionListener(_listener.add(this, _gvButton, "globalVariableEditor"));

		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
			@Override
			public void buttonCmdActionPerformed(ActionEvent e) {
				switch (e.getID()) {
				case ButtonCmdPanel.CANCEL_BUTTON:
					_canceled = true;
					setVisible(false);
					break;
				case ButtonCmdPanel.OK_BUTTON:
					boolean saved = saveForm();
					if (!saved)
						break;
					_canceled = false;
					setVisible(false);
					break;

				}
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window with unsaved changes asks Yes or No: No returns without
				// saving, and Yes saves. This handler neither hides the dialog nor changes
				// _canceled.
				if (isModified()) {
					int response = JOptionPane.showConfirmDialog(RssSimEditDialog.this,
							"Compute Options have changed. Save Changes?", "Save Changes", JOptionPane.YES_NO_OPTION);
					if (response == JOptionPane.NO_OPTION) {
						return;
					}
					// Save changes
					saveForm();
				}
			}
		});
	}

	/**
	 * Release any overrides in the associated RssRun;
	 */
	protected void releaseOverride() {
		// Delegates to the simulation mode; in any other mode, or with no run held, nothing
		// happens.
		ClientMode mode = ClientApp.frame().getCurrentMode();
		if ((mode instanceof RSimSimulationMode) && (_rssRun != null)) {
			((RSimSimulationMode) mode).releaseOverride(_rssRun);
		}
	}

	/**
	 * Edit the Global Variables for this RSS system.
	 */
	protected void globalVariableEditor() {
		// Dispatches on the application's current mode; modes other than the two RSim modes are
		// ignored.
		ClientMode mode = ClientApp.frame().getCurrentMode();
		// See which mode we are in.
		if (mode instanceof RSimSimulationMode) {
			((RSimSimulationMode) mode).editGlobalVariables();
		} else if (mode instanceof RSimNetworkMode) {
			((RSimNetworkMode) mode).editGlobalVariables();
		}
	}

	/**
	 * Edit the State variables for this RSS system.
	 */
	protected void stateVariableEditor() {
		// Same dispatch as globalVariableEditor; other modes do nothing.
		ClientMode mode = ClientApp.frame().getCurrentMode();
		// See which mode we are in.
		if (mode instanceof RSimSimulationMode) {
			((RSimSimulationMode) mode).editStateVariables();
		} else if (mode instanceof RSimNetworkMode) {
			((RSimNetworkMode) mode).editStateVariables();
		}
	}

	/**
	 * Display the Alternative editor
	 */
	protected void altEditor() {
		// In simulation mode, the single-alternative editor opens on the model alternative's name,
		// or on null when none is held. In network mode, the full alternative editor opens with
		// _rssAlt selected, so _rssAlt must be non-null there.
		ClientMode mode = ClientApp.frame().getCurrentMode();
		AlternativeEditor dlg = null;
		// See which mode we are in.
		if (mode instanceof RSimSimulationMode) {
			String altName = null;
			if (_modelAlt != null)
				altName = _modelAlt.getName();
			((RSimSimulationMode) mode).displaySingleAlternativeEditor(altName);
		} else if (mode instanceof RSimNetworkMode) {
			dlg = ((RSimNetworkMode) mode).displayAlternativeEditor();
			((AbstractAlternativeEditor) dlg).setSelectedAlternative(_rssAlt.getName());

		}
	}

	/**
	 * Edit the reservoir system operations sets - not reservoir specific.
	 */
	protected void sysOpEditor() {
		// Network mode is handed the system of _rssAlt, so _rssAlt must be set; simulation mode
		// takes no argument.
		ClientMode mode = ClientApp.frame().getCurrentMode();
		// See which mode we are in.
		if (mode instanceof RSimSimulationMode) {
			((RSimSimulationMode) mode).editReservoirSysOps();
		} else if (mode instanceof RSimNetworkMode) {
			((RSimNetworkMode) mode).editReservoirSysOps(_rssAlt.getSystem());
		}
	}

	/**
	 * Save any changes to the underlying data
	 * 
	 * @return always true
	 */
	public boolean saveForm() {
		// Saves only the RSS run, through its proxy list under the current user id; with no run
		// held nothing is written. It returns true in every case, so OK always goes on to hide the
		// dialog.
		if (_rssRun != null)
			_rssRun.getProxyList().saveManager(UserId.getUserId(), _rssRun);
		return true;
	}

	/**
	 * Check to see if user canceled the operation
	 * 
	 * @return true if canceled. False otherwise.
	 */
	public boolean isCanceled() {
		return _canceled;
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		// Hiding clears the model alternative, simulation run and system. It also unloads the run
		// from its container and unlocks its file using the callback in _runCallback[0]. _rssAlt
		// and _canceled are kept, so isCanceled can still be read after the dialog closes.
		if (!b) {
			// destroy the alternative reference and unlock the RssRun
			_modelAlt = null;
			_simRun = null;
			_system = null;
			if (_rssRun != null) {
				// Unload the Run now.
				_rssRun.getProxyList().getContainer().unloadManager("rss", _rssRun.getIdentifier());
				unlockManager(_rssRun, "Failed to unlock RssRun ", _runCallback[0]);
			}
			_rssRun = null;
		}
	}

	/**
	 * Lock a manager and handle any failure.
	 * 
	 * @param mgr      the manager to lock
	 * @param message  message shown when the lock fails
	 * @param callBack receives the callback set on the manager
	 * @return true if successful, false otherwise.
	 */
	public boolean lockManager(Manager mgr, String message, RmiFileCallBackImpl[] callBack) {
		// Requests a file lock on the manager's identifier from the remote file manager, and on
		// success registers the change callback in callBack[0]. On refusal, the user picks OK,
		// which returns false, or More Info, which opens a modal dialog listing the current
		// lockers. If that dialog reports an unlock, the whole request is retried recursively.
		// Remote errors are printed and return false.
		RmiFileManager fileMgr = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		if (mgr == null)
			return false;
		try {
			Identifier id = mgr.getIdentifier();
			FileLock lr = new FileLock(ClientApp.app().getUser(), 6);
			boolean success = fileMgr.lockFile(id, lr);
			System.out.println("lockManager: lockRequest for " + id.getPath() + " " + lr + " was "
					+ (success ? "successful" : "denied"));
			if (!success) {
				// Something went wrong. Did we lock the Manager?
				System.out.println(message + mgr.getName());
				Object[] options = { "OK", "More Info" };
				int result = JOptionPane.showOptionDialog(this, message + mgr.getName(), "Lock Failed",
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
				// Only result 0, the OK choice, returns straight away. More Info and closing the
				// option dialog, which returns -1, both go on to the lock-information dialog.
				if (result == 0)
					return false;

				// options[1] - more info
				FileLockInfoJDialog dlg = new FileLockInfoJDialog(this);
				dlg.setModal(true);

				RmiFileManager fm = (RmiFileManager) ClientApp.app().getFileManager().getRemote();

				dlg.setFileManager(fm);
				dlg.setUserId(ClientApp.app().getUser());

				// Get the users who are locking it
				Vector lockers = null;
				try {
					// A failure to list lockers is printed, and the dialog is then filled with a
					// null list.
					lockers = fileMgr.getLockers(id);
				} catch (RemoteException er) {
					System.out.println("Failed to get Lock info for Manager " + er);
				}
				dlg.fillForm(id, lockers);
				dlg.pack();
				dlg.setVisible(true);
				boolean unlocked = dlg.wasUnlocked();
				if (unlocked)
					// try to lock it again
					return lockManager(mgr, message, callBack);
				return false;
			}
			// The callback may be null when the identifier has no file or the file is not an
			// HecFileImpl; the lock still counts as successful.
			callBack[0] = setCallback(mgr);

		} catch (RemoteException er) {
			System.out.println("RMI Error with FileManager locking manager " + mgr.getName() + " error " + er);
			return false;
		}
		return true;
	}

	/**
	 * Unlock a manager and handle any failure.
	 * 
	 * @param mgr      the manager to unlock
	 * @param message  message printed when the unlock fails
	 * @param callBack the callback to remove
	 * @return true if successful, false otherwise.
	 */
	public boolean unlockManager(Manager mgr, String message, RmiFileCallBackImpl callBack) {
		// Releases the lock through the remote file manager, and only when the server accepts the
		// release removes the callback from the file. A refused release is printed and returns
		// false with the callback left in place; remote errors also return false.
		if (mgr == null)
			return false;
		RmiFileManager fileMgr = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		FileLock lr = new FileLock(ClientApp.app().getUser(), 7);
		try {
			Identifier id = mgr.getIdentifier();
			boolean success = fileMgr.unlockFile(id, lr);
			if (!success) {
				// Something went wrong. Did we lock the Manager?
				System.out.println(message + mgr.getName());
				return false;
			}
			removeCallback(callBack, id);
		} catch (RemoteException er) {
			System.out.println("RMI Error with FileManager unlocking " + mgr.getName() + " " + er);
			return false;
		}
		return true;
	}

	/**
	 * Set a callback on a Manager.
	 * 
	 * @param mgr the manager
	 * @return the callback, or null if none was set
	 */
	protected RmiFileCallBackImpl setCallback(Manager mgr) {
		// Makes this dialog the receiver of file messages: an RMI callback wrapping this instance
		// is created, and its remote reference is set on the file. Only an identifier whose file
		// is an HecFileImpl gets one. Otherwise, or if the callback cannot be created, null is
		// returned.
		Identifier id;
		if ((id = mgr.getIdentifier()) == null || id.getFile() == null)
			return null;
		HecFile file = id.getFile();
		RmiFileCallBackImpl cb = null;
		if (!(file instanceof HecFileImpl)) {
			return null;
		}
		try {
			cb = new RmiFileCallBackImpl(this);
		} catch (RemoteException re) {
			System.out.println("Error creating callback exception: " + re);
			re.printStackTrace(System.out);
			return null;
		}
		((HecFileImpl) file).setCallBack(cb.getRemoteReference());
		return cb;
	}

	/**
	 * Remove a callback on a Manager.
	 * 
	 * @param callBack
	 * @param id
	 */
	protected void removeCallback(RmiFileCallBackImpl callBack, Identifier id) {
		// Reverses setCallback: removes the callback's remote reference from the identifier's file
		// when both exist and the file is an HecFileImpl; in any other case it does nothing.
		HecFile rf;
		if (id == null || id.getFile() == null)
			return;
		if (callBack != null) {
			rf = id.getFile();
			if (rf instanceof HecFileImpl) {
				((HecFileImpl) rf).removeCallBack(callBack.getRemoteReference());
			}
		}
	}

	@Override
	/** Override to handle CallBackInterface messages.
	 * @param message messages as described in RmiFileCallBack
	 */
	public void notify(String message) {
		// Messages are split on '|' into path, event and user name; fewer than three tokens are
		// ignored, and extra tokens are never read. For example,
		// "D:\ws\rss\a.rssrun|unlocked|otherUser" for the run held here disables overrides and
		// warns the user. The same message with this client's own user, or any event other than
		// unlocked, is ignored.
		System.out.println(message);
		StringTokenizer st = new StringTokenizer(message, "|");
		if (st.countTokens() < 3)
			return;
		String path = st.nextToken();
		String msg = st.nextToken();
		String userName = st.nextToken();
		if (msg.equalsIgnoreCase("unlocked") && !userName.equals(ClientApp.app().getUser())) {
			// The check and the warning are posted to the Swing event thread. The path comparison
			// treats backslashes and forward slashes alike, and _rssRun is read only when the task
			// runs, so a run released in the meantime is not matched.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					boolean found = false;
					if (_rssRun != null && _rssRun.getIdentifier().getPath().replace('\\', '/')
							.equals(path.replace('\\', '/'))) {
						System.out.println("Rss Run has been unlocked");
						found = true;
					}
					if (found) {
						_overrideButton.setEnabled(false);
						JOptionPane.showMessageDialog(RssSimEditDialog.this, "Run has been unlocked by " + userName,
								"Warning", JOptionPane.WARNING_MESSAGE);
					}
				}
			});
			return;
		}
	}

}
