/*
 * Provides a Swing dialog for editing the three Monte Carlo scripts (initialization, main,
 * cleanup) held in MCAltPluginData. The constructor's flag picks whether the pre-sample or
 * post-sample script set is read and written. The constructor builds the tabs, buttons and Edit
 * menu. fillPanel must then be called before the user edits or closes the dialog, because
 * closeEditor and saveForm read _data without a null check. Any property change on a script text
 * area makes updateButtons compare the panel text with the stored scripts, and OK/Apply are
 * enabled only while they differ. saveForm writes all three texts back together and flags the
 * parent dialog as modified.
 */
package hec.rss.plugins.montecarlo.client;

import hec.rss.client.AbstractScriptBuilderPanel;
import hec.rss.model.RssAlt;
import hec.rss.plugins.montecarlo.model.MCAltPluginData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.fife.ui.rtextarea.RTextArea;
import org.fife.ui.rtextarea.RecordableTextAction;

import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJDialog;
import rma.swing.event.ReflectMultiListener;

public class MCSampleScriptDialog extends RmaJDialog {

	/**
	 * Tabs are added in a fixed order (0 Initialization, 1 Main, 2 CleanUp); the tooltips are set
	 * by index and fillPanel matches tabs by title, so both depend on this order and these titles.
	 */
	private javax.swing.JTabbedPane _tabbedPane;

	private AbstractScriptBuilderPanel _initScriptPanel;
	private AbstractScriptBuilderPanel _mainScriptPanel;
	private AbstractScriptBuilderPanel _cleanupScriptPanel;

	/**
	 * Passed to every getMCScripts/setMCScripts call, so one dialog instance only ever edits one
	 * of the two script sets.
	 */
	private boolean _preSample;

	private String _title;

	private JMenuItem _undoMenuItem;
	private JMenuItem _cutMenuItem;
	private JMenuItem _copyMenuItem;
	private JMenuItem _pasteMenuItem;
	private ReflectMultiListener _listener;

	/**
	 * Null until fillPanel runs; updateButtons does nothing while it is null.
	 */
	private MCAltPluginData _data;
	/**
	 * Receives setModified(true) after every save so the owner knows the alternative's data
	 * changed.
	 */
	private RmaJDialog _parent;

	private RmaJButton _okButton;
	private RmaJButton _applyButton;
	private RmaJButton _cancelButton;

	public MCSampleScriptDialog(RmaJDialog parent, boolean modal, boolean preSample) {
		super(parent, modal);
		_parent = parent;
		_preSample = preSample;
		// Closing the window does not hide it automatically; the windowClosing listener sends it
		// to closeEditor, which can keep the dialog open if the user picks Cancel.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		buildControls();
	}

	private void buildControls() {
		javax.swing.JPanel settingsPanel;
		java.awt.GridBagConstraints gBC;

		_listener = new ReflectMultiListener();
		if(_preSample)
			_title = "Monte Carlo Script Editor (Pre-Sample): ";
		else 
			_title = "Monte Carlo Script Editor (Post-Sample): ";
		setTitle(_title);
		getContentPane().setLayout(new java.awt.GridBagLayout());

		_tabbedPane = new JTabbedPane();
		gBC = new java.awt.GridBagConstraints();
		gBC.gridx = 0;
		gBC.gridy = 0;
		gBC.weightx = 1.0;
		gBC.weighty = 1.0;
		gBC.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gBC.fill = java.awt.GridBagConstraints.BOTH;
		gBC.insets = RmaInsets.INSETS5505;
		getContentPane().add(_tabbedPane, gBC);

		// Every tab is an AbstractScriptBuilderPanel, which is what lets cutText, copyText,
		// pasteText and updateMenus cast the selected tab without a type check.
		_initScriptPanel = new AbstractScriptBuilderPanel();
		_tabbedPane.addTab("Initialization", _initScriptPanel);
		_mainScriptPanel = new AbstractScriptBuilderPanel();
		_tabbedPane.addTab("Main", _mainScriptPanel);
		_cleanupScriptPanel = new AbstractScriptBuilderPanel();
		_tabbedPane.addTab("CleanUp", _cleanupScriptPanel);

		_tabbedPane.setToolTipTextAt(0, "The script that is run during compute initialzation.");
		_tabbedPane.setToolTipTextAt(1, "The script that is run during compute.");
		_tabbedPane.setToolTipTextAt(2, "The script that is run during compute cleanup.");

		// BUTTON SUBPANEL
		settingsPanel = new JPanel(new GridBagLayout());
		// gBC is reused from the tabbed pane, so it keeps INSETS5505. weighty 0 gives the button
		// row no extra height, so the tabbed pane takes all vertical growth.
		gBC.gridx = 0;
		gBC.gridy = 1;
		gBC.weightx = 1.0;
		gBC.weighty = 0.0;
		gBC.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gBC.fill = java.awt.GridBagConstraints.NONE;
		getContentPane().add(settingsPanel, gBC);

		_okButton = new RmaJButton("OK");
		// OK and Apply start disabled; only updateButtons enables them, once some panel text
		// differs from the stored script.
		_okButton.setEnabled(false);
		gBC = new GridBagConstraints();
		gBC.gridx = 0;
		gBC.gridy = 0;
		gBC.weightx = 1.0;
		gBC.weighty = 0.0;
		gBC.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gBC.fill = java.awt.GridBagConstraints.NONE;
		gBC.insets = RmaInsets.INSETS5505;
		settingsPanel.add(_okButton, gBC);

		_applyButton = new RmaJButton("Apply");
		_applyButton.setEnabled(false);
		gBC = new GridBagConstraints();
		gBC.gridx = 1;
		gBC.gridy = 0;
		gBC.weightx = 1.0;
		gBC.weighty = 0.0;
		gBC.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gBC.fill = java.awt.GridBagConstraints.NONE;
		gBC.insets = RmaInsets.INSETS5505;
		settingsPanel.add(_applyButton, gBC);

		_cancelButton = new RmaJButton("Cancel");
		gBC = new GridBagConstraints();
		gBC.gridx = 2;
		gBC.gridy = 0;
		gBC.weightx = 1.0;
		gBC.weighty = 0.0;
		gBC.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gBC.fill = java.awt.GridBagConstraints.NONE;
		gBC.insets = RmaInsets.INSETS5505;
		settingsPanel.add(_cancelButton, gBC);

		buildMenus();
		addActionListeners();
		this.pack();
	}

	protected void buildMenus() {
		JMenuBar menuBar;
		JMenu editMenu;
		menuBar = new JMenuBar();
		editMenu = new JMenu("Edit");
		editMenu.setMnemonic(KeyEvent.VK_E);
		menuBar.add(editMenu);
		// Selection and clipboard contents change without any notice to this dialog, so the Edit
		// item states are recomputed each time the menu opens.
		editMenu.addMenuListener(new MenuListener() {
			public void menuCanceled(MenuEvent e) {
			}

			public void menuSelected(MenuEvent e) {
				updateMenus();
			}

			public void menuDeselected(MenuEvent e) {
			}
		});
		_undoMenuItem = new JMenuItem("Undo", KeyEvent.VK_U);
		_undoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
				ActionEvent.CTRL_MASK));
		_undoMenuItem.addActionListener(_listener.add(this, _undoMenuItem,
				"undoText"));

		editMenu.add(_undoMenuItem);

		editMenu.addSeparator();
		// The char mnemonic 't' gives Cut a different letter from Copy's C.
		_cutMenuItem = new JMenuItem("Cut", 't');
		_cutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
				ActionEvent.CTRL_MASK));
		_cutMenuItem.addActionListener(_listener.add(this, _cutMenuItem,
				"cutText"));
		editMenu.add(_cutMenuItem);

		_copyMenuItem = new JMenuItem("Copy", KeyEvent.VK_C);
		_copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
				ActionEvent.CTRL_MASK));
		_copyMenuItem.addActionListener(_listener.add(this, _copyMenuItem,
				"copyText"));
		editMenu.add(_copyMenuItem);

		_pasteMenuItem = new JMenuItem("Paste", KeyEvent.VK_P);
		_pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
				ActionEvent.CTRL_MASK));
		_pasteMenuItem.addActionListener(_listener.add(this, _pasteMenuItem,
				"pasteText"));
		editMenu.add(_pasteMenuItem);

		setJMenuBar(menuBar);

		// Menu enable states are computed here, at the end of fillPanel and when the Edit menu opens.
		updateMenus();
	}

	private void addActionListeners() {
		_okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MCSampleScriptDialog.this.okButtonAction();
			}
		});
		_applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MCSampleScriptDialog.this.applyAction();
			}
		});
		_cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				MCSampleScriptDialog.this.cancelAction();
			}
		});
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent event) {
				MCSampleScriptDialog.this.closeEditor();
			}
		});
		// Any property change on a text area, not only a text change, triggers a full three-way
		// comparison. That is cheap, and it keeps the buttons in step however the text was
		// changed.
		_initScriptPanel.getScriptTextArea().addPropertyChangeListener(
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent e) {

						updateButtons();
					}
				});
		_mainScriptPanel.getScriptTextArea().addPropertyChangeListener(
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent e) {

						updateButtons();
					}
				});
		_cleanupScriptPanel.getScriptTextArea().addPropertyChangeListener(
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent e) {

						updateButtons();
					}
				});

	}
	/**
	 * Each stored script is compared with equals against its panel text, so stored scripts must be
	 * non-null. Example: stored main "x=1", panel "x=2" enables OK and Apply; editing the panel
	 * back to "x=1" disables both again.
	 */
	final void updateButtons(){
		if (_data != null) {
			if(!_data.getMCScripts(_preSample).getInitScript().equals(_initScriptPanel.getScriptText())
					|| !_data.getMCScripts(_preSample).getMainScript().equals(_mainScriptPanel.getScriptText())
					|| !_data.getMCScripts(_preSample).getCleanupScript().equals(_cleanupScriptPanel.getScriptText())) {
				_okButton.setEnabled(true);	
				_applyButton.setEnabled(true);
			} else {
				_okButton.setEnabled(false);	
				_applyButton.setEnabled(false);
			}
		}
	}

	/**
	 * Saves first, then disposes, so the data is written before the window goes away.
	 */
	public void okButtonAction() {
		saveForm();
		dispose();
	}

	public void applyAction() {
		saveForm();
	}

	/**
	 * Cancel does not simply discard edits: it runs the same unsaved-changes check as closing the
	 * window.
	 */
	public void cancelAction() {
		closeEditor();
	}

	/**
	 * Repeats updateButtons' comparison. With no differences it hides the dialog without asking.
	 * With differences, YES saves and NO clears this dialog's modified flag; in both cases the
	 * dialog is hidden, not disposed, so it can be shown again. Edits kept after NO stay in the
	 * panels until fillPanel reloads them. Dismissing the confirm box returns CLOSED_OPTION, which
	 * matches no branch, so the dialog is hidden without saving.
	 */
	public void closeEditor() {
		if (!_data.getMCScripts(_preSample).getInitScript().equals(_initScriptPanel.getScriptText())
				|| !_data.getMCScripts(_preSample).getMainScript().equals(_mainScriptPanel.getScriptText())
				|| !_data.getMCScripts(_preSample).getCleanupScript().equals(_cleanupScriptPanel.getScriptText())) {
			int r;
			r = JOptionPane.showConfirmDialog(this, "Save Changes?",
					"Save Changes", JOptionPane.YES_NO_CANCEL_OPTION);
			// In YESNOCANCEL, 0 means yes 1 means no and 2 is for cancel.
			if (r == JOptionPane.CANCEL_OPTION) {
				return;
			} else if (r == JOptionPane.YES_OPTION) {
				saveForm();
			} else if (r == JOptionPane.NO_OPTION) {
				setModified(false);
			}
		}
		setVisible(false);
	}

	/**
	 * Acts on whichever tab is selected, so the edit commands only ever touch the visible script.
	 */
	public void cutText() {
		AbstractScriptBuilderPanel scriptBuilderPanel = (AbstractScriptBuilderPanel) _tabbedPane
				.getSelectedComponent();
		scriptBuilderPanel.cut();
	}

	public void copyText() {
		AbstractScriptBuilderPanel scriptBuilderPanel = (AbstractScriptBuilderPanel) _tabbedPane
				.getSelectedComponent();
		scriptBuilderPanel.copy();
	}

	public void pasteText() {
		AbstractScriptBuilderPanel scriptBuilderPanel = (AbstractScriptBuilderPanel) _tabbedPane
				.getSelectedComponent();
		scriptBuilderPanel.paste();
	}

	/**
	 * Points the Undo item at RTextArea's shared undo action. Cut and Copy are enabled only when
	 * the selected tab has selected text. Paste is enabled whenever the system clipboard returns
	 * any contents, without checking their data flavor.
	 */
	private void updateMenus() {
		AbstractScriptBuilderPanel scriptBuilderPanel = (AbstractScriptBuilderPanel) _tabbedPane
				.getSelectedComponent();
		scriptBuilderPanel.getScriptTextArea();
		RecordableTextAction undoAction = RTextArea
				.getAction(RTextArea.UNDO_ACTION);
		_undoMenuItem.setAction(undoAction);
		if (scriptBuilderPanel.getScriptTextArea().getSelectedText() != null) {
			_cutMenuItem.setEnabled(true);
			_copyMenuItem.setEnabled(true);
		} else {
			_cutMenuItem.setEnabled(false);
			_copyMenuItem.setEnabled(false);
		}
		Clipboard systemClipboard = Toolkit.getDefaultToolkit()
				.getSystemClipboard();
		Transferable clipboardContent = systemClipboard.getContents(null);
		if (clipboardContent != null) {
			_pasteMenuItem.setEnabled(true);
		} else {
			_pasteMenuItem.setEnabled(false);
		}
	}
	/**
	 * Stores data, then loads each tab. Without an alternative, every tab's tree gets the same
	 * empty root node. With one, each tab gets the alternative's system and loads the script tree
	 * from the XML resource. The script text is picked by tab title, and the Edit menu states are
	 * refreshed at the end.
	 */
	public void fillPanel(MCAltPluginData data, RssAlt alt) {

		_data = data;
		String temp = null;
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
			
			for(int i=0;i<_tabbedPane.getComponentCount();i++){
				// With no alternative, each tab's tree is given an empty root; the script text is
				// still loaded.
				if(alt == null){
					((DefaultTreeModel) ((AbstractScriptBuilderPanel)(_tabbedPane.getComponentAt(i))).getTree().getModel()).setRoot(root);
				}
				else{
					((AbstractScriptBuilderPanel)(_tabbedPane.getComponentAt(i))).setNetwork(alt.getSystem());
					((AbstractScriptBuilderPanel)(_tabbedPane.getComponentAt(i))).loadTree("hec/rss/plugins/montecarlo/client/MCScriptTree.xml");
				}
				// These title strings must match those given to addTab in buildControls, or the
				// tab gets no script of its own.
				if(_tabbedPane.getTitleAt(i).equals("Initialization"))
					temp = data.getMCScripts(_preSample).getInitScript();
				else if(_tabbedPane.getTitleAt(i).equals("Main"))
					temp = data.getMCScripts(_preSample).getMainScript();
				else if(_tabbedPane.getTitleAt(i).equals("CleanUp"))
					temp = data.getMCScripts(_preSample).getCleanupScript();
				
				((AbstractScriptBuilderPanel)_tabbedPane.getComponent(i)).setScriptText(temp);
			}
		updateMenus();
	}

	/**
	 * Reads all three panels and writes them in one setMCScripts call, so the stored scripts never
	 * mix old and new text. It then disables OK and Apply, because panel and stored text now
	 * match.
	 */
	protected void saveForm() {
		
		String initScript = _initScriptPanel.getScriptText();
		String mainScript = _mainScriptPanel.getScriptText();
		String cleanupScript = _cleanupScriptPanel.getScriptText();
		
		_data.setMCScripts(initScript, mainScript, cleanupScript, _preSample);

		_okButton.setEnabled(false);
		_applyButton.setEnabled(false);
		setModified(false);
		// Only the parent is flagged; this dialog's own flag was cleared on the line before.
		_parent.setModified(true);
	}

}
