/*
 * Collects a name, description and network for a new geometry in a modal dialog, and reports back
 * whether the user confirmed or cancelled. The constructor builds the form, fills the network list
 * and attaches the button listener. OK runs the validations in turn and hides the dialog only when
 * all pass. Callers then read isCanceled and the getters. _canceled is set to true on every show,
 * so any close other than a successful OK reads as cancelled.
 */
package hec.rss.wq.client.geometry;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.ManagerProxy;
import hec.io.Identifier;
import hec.rss.model.RssSystem;
import hec.rss.wq.model.JsonManager;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTextField;
import rma.swing.list.RmaListModel;
import rma.swing.text.FilenameDocument;

public class SaveGeometryDialog extends RmaJDialog {

	protected RmaJTextField _nameFld;
	protected JLabel _networkLabel;
	protected RmaJComboBox<Identifier> _networkCombo;
	protected RmaJDescriptionField _descFld;
	protected ButtonCmdPanel _cmdPanel;
	protected boolean _canceled = false;
	/**
	 * Must be assigned before buildControls runs, because buildControls calls fillForm, which
	 * reads it.
	 */
	private String _mgrClass;

	public SaveGeometryDialog(Dialog owner, String title, String mgrClass) {
		super(owner, title, true);
		_mgrClass = mgrClass;
		// buildControls must run before addListeners because the listener is attached to
		// _cmdPanel, which buildControls creates.
		buildControls();
		addListeners();
	}

	protected void buildControls() {
		getContentPane().setLayout(new GridBagLayout());
		// name
		JLabel nameLabel = WqI18n.create("Geo.NewGeoDlg.Label.Name").createJLabel();
		// RELATIVE gridx and gridy with gridwidth 1 put each label in the next cell. REMAINDER on
		// the field that follows ends the row, so every label and field pair forms its own row.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		getContentPane().add(nameLabel, c);

		_nameFld = new RmaJTextField(3);
		_nameFld.setEmptyOk(false);
		_nameFld.setDocument(new FilenameDocument());
		nameLabel.setLabelFor(_nameFld);
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5505;
		getContentPane().add(_nameFld, c);

		// description
		JLabel descLabel = WqI18n.create("Geo.NewGeoDlg.Label.Desc").createJLabel();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		getContentPane().add(descLabel, c);

		_descFld = new RmaJDescriptionField("", 20);
		descLabel.setLabelFor(_descFld);
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5505;
		getContentPane().add(_descFld, c);

		// network
		_networkLabel = WqI18n.create("Geo.NewGeoDlg.Label.Network").createJLabel();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		getContentPane().add(_networkLabel, c);

		_networkCombo = new RmaJComboBox<Identifier>(new RmaListModel(true));
		_networkLabel.setLabelFor(_networkCombo);
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5505;
		getContentPane().add(_networkCombo, c);

		// accessories
		addAccessoryPanel();
		// command panel
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
		// A fresh constraints object is used so that no setting from the field rows carries over
		// to the button row.
		c = new java.awt.GridBagConstraints();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.SOUTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5555;
		getContentPane().add(_cmdPanel, c);

		// fill lists
		fillForm();
		pack();
		setLocationRelativeTo(getParent());
		registerEnterKey(true);
		registerEscapeKey(true);
	}

	protected void addAccessoryPanel() {
	}

	protected void addListeners() {
		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
			@Override
			public void buttonCmdActionPerformed(ActionEvent evt) {
				// The event id is compared against the button flags that were used to build the
				// panel.
				switch (evt.getID()) {
				case ButtonCmdPanel.OK_BUTTON:
					saveAndCloseDialog();
					break;

				case ButtonCmdPanel.CANCEL_BUTTON:
					// _canceled is already true from setVisible(true). Setting it again keeps
					// Cancel reporting a cancel.
					setVisible(false);
					_canceled = true;
					break;
				}
			}
		});
	}

	public boolean isCanceled() {
		return _canceled;
	}

	/**
	 * Checks run in order: non-empty trimmed name, unique name, chosen network, then subclass
	 * checks. Each failure shows a message and returns with the dialog still open and _canceled
	 * left true.
	 */
	public void saveAndCloseDialog() {
		String name = _nameFld.getText().trim();
		if (name.length() == 0) {
			JOptionPane.showMessageDialog(this, WqI18n.create("Geo.NewGeoDlg.Msg.EnterName").getText(),
					WqI18n.create("Geo.NewGeoDlg.Msg.EnterName.Title").getText(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// does alt already exist?
		if (!isUniqueAltName(name)) {
			JOptionPane.showMessageDialog(this, WqI18n.create("Geo.NewGeoDlg.Msg.NotUniqueName").format(name),
					WqI18n.create("Geo.NewGeoDlg.Msg.NotUniqueName.Title").getText(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (_networkCombo.getSelectedIndex() == -1) {
			JOptionPane.showMessageDialog(this, WqI18n.create("Geo.NewGeoDlg.Msg.SelectNetwork").getText(),
					WqI18n.create("Geo.NewGeoDlg.Msg.SelectNetwork.Title").getText(),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (!additionalValidation()) {
			return;
		}
		// The dialog is hidden first and _canceled is cleared after. setVisible(false) leaves the
		// flag alone, so this is the only path that reports a confirmed save.
		setVisible(false);
		_canceled = false;
	}

	/**
	 * Subclasses can override this to add checks. Returning false keeps the dialog open.
	 */
	protected boolean additionalValidation() {
		return true;
	}

	/**
	 * Returns false as soon as any existing manager of _mgrClass has the same name, ignoring case.
	 * Null entries in the list are skipped.
	 */
	protected boolean isUniqueAltName(String name) {
		List altList = ClientApp.Workspace().getManagerIDList("rss", _mgrClass);
		for (int idx = 0; idx < altList.size(); idx++) {
			Identifier altID = (Identifier) altList.get(idx);
			if (altID != null) {
				String altName = altID.getName();
				if (altName.equalsIgnoreCase(name)) {
					return false;
				}
			}
		}
		return true;
	}

	public void fillForm() {
		// The model is cleared first, so repeated calls never duplicate entries.
		RmaListModel<Identifier> networkModel = (RmaListModel<Identifier>) _networkCombo.getModel();
		networkModel.clear();
		ClientWorkspace clientWorkspace = ClientApp.Workspace();
		// When _mgrClass is null, the list stays empty and no network can be chosen.
		if (_mgrClass != null)
			networkModel.addAll(clientWorkspace.getManagerIDList(ClientApp.app().getAppType(), RssSystem.class.getName()));
		// Nothing is preselected, so the user has to pick a network before OK passes validation.
		_networkCombo.setSelectedIndex(-1);
	}

	public void setSelectedNetwork(Identifier networkId) {
		_networkCombo.setSelectedItem(networkId);
		// The combo is disabled so the network passed in by the caller cannot be changed.
		_networkCombo.setEnabled(false);
	}

	public void setDescription(String description) {
		_descFld.setText(description);
	}

	public String getManagerName() {
		// Trimmed the same way as in saveAndCloseDialog, so the returned name matches the one that
		// was validated.
		return _nameFld.getText().trim();
	}

	public String getManagerDesc() {
		return _descFld.getText();
	}

	public RssSystem getSelectedNetwork() {
		Identifier id = (Identifier) _networkCombo.getSelectedItem();
		ManagerProxy proxy = ClientApp.Workspace().getManagerProxy("rss", id);
		// The chosen RssSystem is loaded through its workspace proxy, with null passed for both
		// arguments.
		return (RssSystem) proxy.loadManager(null, null);
	}

	public void setGeometry(WqGeometry geo) {
		if (geo == null) {
			return;
		}

		// The geometry must also be a JsonManager, because its name and description come through
		// that cast.
		_nameFld.setText(((JsonManager) geo).getName());
		_descFld.setText(((JsonManager) geo).getDescription());
		int networkId = geo.getNetworkId();
		// The stored network id is looked up among RssSystem managers. If no proxy is found, the
		// combo is left with no selection.
		ManagerProxy proxy = ClientApp.Workspace().getManagerProxy("rss",
				RssSystem.class.getName(), networkId);
		if (proxy != null) {
			_networkCombo.setSelectedItem(proxy.getId());
		} else {
			_networkCombo.setSelectedIndex(-1);
		}
	}

	@Override
	public void setVisible(final boolean visible) {
		if (visible) {
			// Resetting _canceled on each show means a window close or Escape counts as a cancel
			// unless OK succeeds.
			_canceled = true;
			// The focus request is queued so it runs after the dialog is showing. A modal show
			// blocks the call below, but queued events keep running while the dialog is up.
			EventQueue.invokeLater(() -> _nameFld.requestFocusInWindow());
		}
		super.setVisible(visible);
	}
}
