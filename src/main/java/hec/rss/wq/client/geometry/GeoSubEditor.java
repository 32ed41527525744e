/*
 * Base for modal geometry-editing dialogs: a subclass supplies its form through addPanel, loads
 * data with fillForm and stores it with saveForm, while this class adds OK and Cancel and records
 * in _canceled how the dialog ended. OK hides the dialog only after a successful save; Cancel and
 * the window's close box go through editorClosing, which offers to save modified data before
 * hiding.
 */
package hec.rss.wq.client.geometry;

import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;

/**
 * Base editor class for editing geometry manager data.
 */
public abstract class GeoSubEditor extends RmaJDialog {

	private ButtonCmdPanel _cmdPanel;
	/**
	 * Read through isCanceled once the dialog is hidden; it stays false until OK or a closing path
	 * sets it.
	 */
	protected boolean _canceled;

	public GeoSubEditor(Window parentWindow) {
		super(parentWindow, true);

		// buildControls calls addPanel while this constructor runs, before the subclass's own
		// field initializers and constructor body, so addPanel must not rely on them; pack
		// afterwards sizes the dialog to the added panel.
		buildControls();
		addListeners();

		pack();
		setLocationRelativeTo(parentWindow);
	}

	private void buildControls() {
		// Closing from the window frame is left to the windowClosing listener, so it passes
		// through the save prompt in editorClosing.
		setDefaultCloseOperation(RmaJDialog.DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(new GridBagLayout());

		addPanel();

		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5555;
		getContentPane().add(_cmdPanel, gbc);
	}

	protected void addListeners() {
		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
			@Override
			public void buttonCmdActionPerformed(ActionEvent e) {
				switch ( e.getID() ) {
					case ButtonCmdPanel.OK_BUTTON:
						// The dialog stays open when saveForm rejects the data.
						if ( !saveForm() ) {
							break;
						}
						_canceled = false;
						setVisible(false);
						break;
					case ButtonCmdPanel.CANCEL_BUTTON:
						// This is set before editorClosing. If the user then chooses to save, the
						// flag is cleared there.
						_canceled = true;
						editorClosing();
						setVisible(false);
						break;
				}
			}
		});
		addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent evt){
				editorClosing();
			}});
	}

	/**
	 * Prompts the user to save if the content has been modified,
	 * then hides the editor.
	 */
	protected void editorClosing() {
		// A hidden dialog is not prompted again. After Yes, a failed save leaves _canceled true,
		// and the dialog is hidden either way.
		if ( isModified() && isVisible() ) {
			int retval = JOptionPane.showConfirmDialog(GeoSubEditor.this, WqI18n.create("Geo.Editors.Msg.DataChanged").getText(), WqI18n.create("Geo.Editors.Msg.DataChanged.Title").getText(), JOptionPane.YES_NO_OPTION);
			if ( retval == JOptionPane.YES_OPTION ) {
				_canceled = !saveForm();
			}
			else {
				_canceled = true;
			}
		}
		else {
			_canceled = true;
		}
		setVisible(false);
	}

	protected abstract void addPanel();

	protected abstract boolean saveForm();

	public abstract void fillForm(WqGeometry geometry);

	/**
	 * Returns whether the editor was canceled.
	 */
	public boolean isCanceled() {
		return _canceled;
	}

	@Override
	public void setModified( boolean modified ){
		super.setModified( modified );
		// A trailing "*" in the title marks unsaved changes.
		if( modified )
			setTitle( getEditorTitle() + "*");
		else
			setTitle( getEditorTitle() );
	}

	protected abstract String getEditorTitle();
}
