/*
 * Edits user report templates, each kept as a file in a report directory reached through the
 * application's remote file manager. setReportDirectory lists the directory into the selector, and
 * each selection change runs saveForm and then fillForm, which loads the report lazily and fills
 * the four tabs. The first edit reported through setModified tries to lock the report file and
 * attaches a callback, so notify can hear when another user unlocks it. Saving pushes the tab
 * contents into the report and writes it through a BufferedWriter. Cut, copy and paste are passed
 * on to whichever tab is showing.
 */
package hec.rss.client.reports;

import hec.clientapp.client.ClientApp;
import hec.gui.NameDialog;
import hec.gui.SelectorPanel;
import hec.io.FileLock;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.rss.model.ReportIntervalManager;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import mil.army.usace.hec.rmi.client.FileLockInfoJDialog;
import mil.army.usace.hec.rmi.csinterface.CallBackInterface;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.io.HecFileImpl;
import mil.army.usace.hec.rmi.server.RemoteWrapper;
import mil.army.usace.hec.rmi.server.RmiFileCallBackImpl;

import rma.swing.RmaImage;
import rma.swing.RmaInsets;
import rma.swing.RmaJTabbedPane;
import rma.util.RMAIO;

public class UserReportEditor extends ReportDialog implements CallBackInterface {
	/**
	 * Holds the UserReport templates found in the report directory; its item events drive saving
	 * and refilling the form.
	 */
	SelectorPanel _selectorPanel;
	private RmaJTabbedPane _tabbedPane;
	private ReportsOptionsTab _optionsTab;
	private ReportsHeaderFooterTab _headerFooterTab;
	private ReportsContentsTab _contentsTab;
	private ReportPageHeaderFooterTab _pageHeaderFooterTab;
	private Action _newAction,_deleteAction;
	private Action _renameAction;
	private Action _saveAction,_saveAsAction; 	
	private Action _displayReportAction;
	private Action _closeAction;
	private Action _undoChangesAction;
	private Action _cutAction;
	private Action _copyAction;
	private Action _pasteAction;
	private Action _defineIntervalAction;
	/**
	 * Report currently shown in the tabs; only fillForm assigns it, so save, undo and lock calls
	 * all act on this object.
	 */
	UserReport _selectedReport;
	/**
	 * Created on the first fillForm or defineIntervalAction call and then reused;
	 * setReportDirectory never resets it.
	 */
	private ReportIntervalManager _intervalManager;
	/**
	 * Non-null while this editor holds a lock with a callback attached; lockReport sets it,
	 * unlockReport clears it only after both unlock and callback removal succeed, and notify
	 * ignores messages while it is null.
	 */
	RmiFileCallBackImpl _reportCallback;
	private RssRun _run;
	private String _reportDir;
	/**
	 * Component that had focus just before a cut, copy or paste toolbar button took it, so the
	 * action can hand focus back.
	 */
	protected Component _lastComponent;
	RssSystem _network;
	//================================================================================
	// Constructors
	//================================================================================	
	//The owner can be a Frame or Dialog
	public UserReportEditor(Frame owner) {
		// Modal dialog; the Dialog overload below builds the same controls.
		super(owner, true);
		buildControls();
	}
	public UserReportEditor(Dialog owner) {
		super(owner, true);
		buildControls();
	}
	/**
	 * Actions must exist before setEditable(false) runs near the end, because the override enables
	 * and disables the cut and paste actions.
	 */
	protected void buildControls() {
		super.setTitle("User Report Editor");
		getContentPane().setLayout(new BorderLayout());
//build the Main panel		
		JPanel editorPanel = new JPanel(new GridBagLayout());
		getContentPane().add(editorPanel,BorderLayout.CENTER);		
        GridBagConstraints gbc = new GridBagConstraints();
//Add the SelectorPanel        
		_selectorPanel = new SelectorPanel(1);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL; 		
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5); 			
		editorPanel.add(_selectorPanel, gbc);		
//Add the tabbed pane		
		_tabbedPane = new RmaJTabbedPane();
		gbc.gridy = 1;		
		gbc.fill = GridBagConstraints.BOTH; 
		gbc.weighty = 1.0;		
		editorPanel.add(_tabbedPane, gbc);
		_optionsTab = new ReportsOptionsTab();
		_headerFooterTab = new ReportsHeaderFooterTab();
		_contentsTab = new ReportsContentsTab();
		_pageHeaderFooterTab = new ReportPageHeaderFooterTab();
		_tabbedPane.addTab("Contents",_contentsTab);
		_tabbedPane.addTab("Options", _optionsTab);
		_tabbedPane.addTab("Report Header/Footer", _headerFooterTab);
		_tabbedPane.addTab("Page Header/Footer", _pageHeaderFooterTab);		
//Add the menu bar and toolbar		
		createActions();
		buildMenuBar();
		buildToolBar();

		// fillForm runs on every state change, not only on selection, so it must cope with being
		// called again for the report already shown; the DESELECTED check gives the outgoing
		// report a chance to be saved first.
		_selectorPanel.addItemListener(
			new ItemListener(){
				public void itemStateChanged(ItemEvent evt) {
					if (evt.getStateChange() == ItemEvent.DESELECTED){
						saveForm();
					}					
					UserReport Report = (UserReport) _selectorPanel.getSelectedItem();
					fillForm(Report);
				}
		});
		
		// Window closing is routed through closeAction so the user can still cancel when there are
		// unsaved changes.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeAction();
			}
		});		
		pack();		
		setLocationRelativeTo(getParent());
		setEditable(false);
		setSizeAndLocation();

		// Widens the combo box by 70 pixels beyond its preferred width, e.g. 150 becomes 220.
		Dimension dim = _selectorPanel.getComboBox().getPreferredSize();
		dim.width = dim.width + 70;
		_selectorPanel.getComboBox().setPreferredSize(dim);
	}
	//================================================================================
	// Actions and UI Components
	//================================================================================	
	protected void createActions() {
		// Save, Save As, display and undo start disabled; fillForm and setModified enable them
		// once a report is loaded or edited.
		_newAction = new AbstractAction("New", RmaImage.getImageIcon("Images/New.gif")) {
			public void actionPerformed(ActionEvent evt) {
				newReportAction();
			}
		};
		_newAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_N);
		_newAction.putValue(Action.SHORT_DESCRIPTION, "Create a New Report Template");
		_newAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK));
				
		_renameAction = new AbstractAction("Rename...", RmaImage.getImageIcon("Images/empty18.gif") ){
			public void actionPerformed(ActionEvent evt) {
				renameReportAction();
			}
		};
		_renameAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_R);
		_renameAction.putValue(Action.SHORT_DESCRIPTION, "Rename the current Report Template");	

		_deleteAction = new AbstractAction("Delete", RmaImage.getImageIcon("Images/delete.gif") ){
			public void actionPerformed(ActionEvent evt) {
				deleteReportAction();
			}
		};
		_deleteAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_D);
		_deleteAction.putValue(Action.SHORT_DESCRIPTION, "Delete the current Report Template");		
		
		_saveAction = new AbstractAction("Save Report Settings", RmaImage.getImageIcon("Images/Save.gif")) {
			public void actionPerformed(ActionEvent evt) {
				saveReportAction();
			}
		};
		_saveAction.setEnabled(false);
		_saveAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_S);
		_saveAction.putValue(Action.SHORT_DESCRIPTION, "Save the current Report Template");
		_saveAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK));
				
		_saveAsAction = new AbstractAction("SaveAs...", RmaImage.getImageIcon("Images/saveAs.gif")) {
			public void actionPerformed(ActionEvent evt) {
				saveReportAsAction();
			}
		};
		_saveAsAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_A);
		_saveAsAction.putValue(Action.SHORT_DESCRIPTION, "Save the current Report Template under a new name");		
		_saveAsAction.setEnabled(false);		
		
		_displayReportAction = new AbstractAction("Save and View Report", RmaImage.getImageIcon("Images/rss/report.gif")) {
			public void actionPerformed(ActionEvent evt) {
				displayReportAction();
			}
		};
		_displayReportAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_D);
		_displayReportAction.putValue(Action.SHORT_DESCRIPTION, "Save and View Report");		
		_displayReportAction.setEnabled(false);			
		
		_closeAction = new AbstractAction("Close", RmaImage.getImageIcon("Images/empty18.gif")) {
			public void actionPerformed(ActionEvent evt) {
				closeAction();
			}
		};
		_closeAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);
		
		_undoChangesAction = new AbstractAction("Undo Changes", RmaImage.getImageIcon("Images/undo.gif")) {
			public void actionPerformed(ActionEvent evt) {
				undoChangesAction();
			}
		};
		_undoChangesAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_U);
		_undoChangesAction.putValue(Action.SHORT_DESCRIPTION, "Undo all changes since last save");		
		_undoChangesAction.setEnabled(false);
		
		_cutAction = new AbstractAction("Cut", RmaImage.getImageIcon("Images/Cut.gif")) {
			public void actionPerformed(ActionEvent evt) {
				cutAction();
			}
		};
		_cutAction.putValue(Action.SHORT_DESCRIPTION, "Cut");
		_cutAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_T);
		
		_copyAction = new AbstractAction("Copy", RmaImage.getImageIcon("Images/Copy.gif")) {
			public void actionPerformed(ActionEvent evt) {
				copyAction();
			}
		};
		_copyAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);
		_copyAction.putValue(Action.SHORT_DESCRIPTION, "Copy");
				
		_pasteAction = new AbstractAction("Paste", RmaImage.getImageIcon("Images/Past.gif")) {
			public void actionPerformed(ActionEvent evt) {
				pasteAction();
			}
		};
		_pasteAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_P);
		_pasteAction.putValue(Action.SHORT_DESCRIPTION, "Paste");	
		
		_defineIntervalAction = new AbstractAction("Define Custom Interval...") {
			public void actionPerformed(ActionEvent e) {
				defineIntervalAction();
			}
		};
		_defineIntervalAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_I);
		_defineIntervalAction.putValue(Action.SHORT_DESCRIPTION, "Define a custom interval");
		_defineIntervalAction.setEnabled(true);		
		
	}	
	/**
	 * Delete and Rename are added as Actions, so JMenu builds their menu items; the others are
	 * wrapped explicitly.
	 */
	protected void buildMenuBar(){
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		JMenu menu = new JMenu("Report");
		menu.setMnemonic('R');
		menuBar.add(menu);
		menu.add( new JMenuItem(_newAction));
		menu.add(_deleteAction);
		menu.add(_renameAction);
		menu.add( new JMenuItem(_saveAction) );	
		menu.add( new JMenuItem(_saveAsAction) );
				
		menu.addSeparator();
		menu.add( new JMenuItem(_displayReportAction) );
		menu.addSeparator();		
		menu.add(new JMenuItem(_closeAction));		
		JMenu editMenu = new JMenu("Edit");
		menuBar.add(editMenu);
		editMenu.setMnemonic('E');
		
		editMenu.add( new JMenuItem(_undoChangesAction) );
		editMenu.addSeparator();
		editMenu.add( new JMenuItem(_defineIntervalAction));
		editMenu.addSeparator();
		editMenu.add( new JMenuItem(_cutAction) );
		editMenu.add( new JMenuItem(_copyAction) );
		editMenu.add( new JMenuItem(_pasteAction) );		
	}
	protected void buildToolBar(){
		JToolBar toolBar = new JToolBar();
		toolBar.add(_newAction);
		toolBar.add(_saveAction);
		toolBar.add(_saveAsAction);
		toolBar.addSeparator();
		toolBar.add(_displayReportAction);
		toolBar.addSeparator();
		toolBar.add(_undoChangesAction);
		
		// The three edit buttons are kept so a shared focus listener can be attached to them.
		JButton button = toolBar.add(_cutAction);
		JButton button1 = toolBar.add(_copyAction);
		JButton button2 = toolBar.add(_pasteAction);
		getContentPane().add(toolBar,BorderLayout.NORTH);		
		
		FocusAdapter focusListener = 
		new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// The opposite component is the one losing focus to the button, usually a text
				// field inside a tab.
				Component opposite = e.getOppositeComponent();
				_lastComponent = opposite;
			}				
		};
		button.addFocusListener(focusListener);
		button1.addFocusListener(focusListener);
		button2.addFocusListener(focusListener);		
	}
	/**
	 * Prompts only when a report is shown and marked modified; OK_OPTION has the same value as
	 * YES_OPTION, so Yes saves. On No the tab edits are never pushed into the report, and the next
	 * fillForm refills the widgets from it.
	 */
	protected void saveForm(){
		if (_selectedReport != null && isModified()){
			String msg = "<html>Report <b>" + _selectedReport + "</b> has changed.<br><br> Save Changes?</html>";
			int select = JOptionPane.showConfirmDialog(this, msg, "Save Changes", JOptionPane.YES_NO_OPTION);
			if ( select == JOptionPane.OK_OPTION){
				saveReportAction();
			}
		}			
	}
	public void setReportDirectory( String reportDir){
		_reportDir = reportDir;
		// Clearing the combo can fire a deselection event, which goes through saveForm and
		// fillForm before the new list is read.
		_selectorPanel.getComboBox().removeAllItems();
		// A null or empty directory leaves the selector empty; on a remote failure the method
		// returns with the selector also empty.
		if ( _reportDir != null && _reportDir.length() > 0 ){
			RmiFileManager fm = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
			Vector fileIDs;
			try {
				fileIDs = fm.getRemoteFileIDList(UserId.getUserId(), _reportDir, "*.*");
			} catch (RemoteException e) {
				System.out.println("setReportDirectory:RemoteException occurred " + e);
				return;
			}
		    for ( int index=0; index<fileIDs.size(); ++index ){
		    	Identifier id = (Identifier) fileIDs.get(index);	
		    	// Backup, temporary and interval definition files share the directory but are not
		    	// report templates.
		    	if (id.getPath().endsWith(".bak") || id.getPath().endsWith(".tmp") || id.getPath().endsWith("ReportIntervals.xml"))
		    		continue; //skip these files
		    	// Each report starts unloaded; its content is read from the file only when
		    	// fillForm first shows it.
		    	UserReport Report = new UserReport(id.getName());		    	
		    	Report.setIdentifer(id);
		    	_selectorPanel.getComboBox().addItem(Report);
			}
		    if (_selectorPanel.getComboBox().getItemCount() > 0){
		    	// Selecting the first entry fires the item listener, which loads and displays that
		    	// report.
		    	_selectorPanel.getComboBox().setSelectedIndex(0);
		    }
		}
	}
	/**
	 * A null Report still fills the tabs with null and ends with the form editable; the save
	 * actions are only enabled for a non-null report.
	 */
	protected void fillForm(UserReport Report) {
		//unlock the old report
		if ( Report != _selectedReport && _reportCallback != null && _selectedReport != null){
			unlockReport(_selectedReport);
		}
		// Filling the tabs can fire modified events; ignoring them stops setModified from locking
		// the file just because the form was loaded.
		setIgnoreModifiedEvents(true);
		_selectedReport = Report;
		//load the report from disk if needed.
		if ( _selectedReport != null && !_selectedReport.isLoaded() ){
			loadUserReport(_selectedReport);
		}
		// Opens the interval file in the report directory, creating it if openFile returns null;
		// the path is built from _reportDir, so the directory should already be set.
		if ( _intervalManager == null ){
			String path = _reportDir + "/" + RMAIO.userNameToFileName(ReportIntervalManager.intervalsFileName);
			Identifier id = new Identifier(path);
			id.setName(ReportIntervalManager.intervalsFileName);
			RmiFileManager fileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
			Identifier reportId = null;
			try {
				reportId = fileManager.openFile(UserId.getUserId(), id);
				if (reportId == null ){
					reportId = fileManager.newFile(UserId.getUserId(), id);
				}
			} catch (RemoteException e) {
				System.out.println("getReportIdentifier:RMI Error opening file " + 
						id.getPath() + " Error:" + e);
			}
			_intervalManager = new ReportIntervalManager();
			_intervalManager.reLoadFile(reportId);
			_intervalManager.setIdentifier(reportId);
		}
		// The interval list is refreshed before the options tab is filled, so the report's chosen
		// interval can be found in the combo box.
		_optionsTab.updateIntervalComboBox(this._intervalManager);
		_optionsTab.fillPanel(Report);		
		_headerFooterTab.fillPanel(Report);
		_contentsTab.fillPanel(Report);
		_pageHeaderFooterTab.fillPanel(Report);
		if ( Report != null ){
			this._saveAction.setEnabled(true);
			this._saveAsAction.setEnabled(true);
			this._displayReportAction.setEnabled(true);
		}
		setIgnoreModifiedEvents(false);
		// Clears the modified flag after loading, so the title loses its asterisk and undo is
		// disabled.
		setModified(false);
		setEditable(true);
	}
	/**
	 * Works on _selectedReport rather than the argument; each caller here passes that same object.
	 * Returns true only when the file opened and was read.
	 */
	protected boolean loadUserReport( UserReport report ){
		Identifier reportId = _selectedReport.getIdentifier();
		RmiFileManager fileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();		
		Identifier localFileId;
		try {
			localFileId = fileManager.openFile(UserId.getUserId(), reportId);
		} catch (RemoteException e) {
			System.out.println("loadUserReport:RMI Error reading report " + 
					reportId.getName() + " Error:" + e);
			return false;
		}					
		BufferedReader br = null;
		if ( localFileId != null ){
			br = localFileId.getFile().getBufferedReader();
			// Replacing the identifier with the opened one lets saveReportAction write straight to
			// it, since getFile is then non-null.
			_selectedReport.setIdentifer(localFileId);
			System.out.println("loadUserReport:reading " + reportId.getPath());
			_selectedReport.readReport(br);
			try {
				if ( br != null){
					br.close();
				}
			} catch (IOException e) {				
			}
			return true;
		}
		else{
			System.out.println("loadUserReport:failed to open report file " + reportId.getPath());
		}
		return false;
	}
	protected void newReportAction(){
		// Gives the current report its save prompt before the new one becomes the selection.
		saveForm();
		NameDialog dlg = new NameDialog(this, "Create New Report Template", true);
		dlg.setExistingNames(_selectorPanel.getSelectorItems() );
		dlg.setVisible(true);
		if (dlg.isCanceled() )
			return;

		UserReport Report = new UserReport(dlg.getName(), dlg.getDescription());
		// getReportIdentifier opens or creates the file at once, so the new template exists on
		// disk before its first save.
		Report.setIdentifer(getReportIdentifier(Report));
		//Create the new report with at least one empty block
		Report.getBlockList().add(new UserReportBlock());
		//Add it to the SelectorPanel
		_selectorPanel.addSelectionItem( Report, true);
	}
	protected void deleteReportAction(){
		UserReport Report = (UserReport) (_selectorPanel.getSelectedItem());
		if (Report == null)
			return;
		Identifier id = Report.getIdentifier();
		int result = JOptionPane.showConfirmDialog(this, 
				"Are you sure you want to delete Report "+ Report.getName() + "?", 
				"Confirm Report Delete", JOptionPane.YES_NO_OPTION);
		// OK_OPTION equals YES_OPTION, so Yes confirms the delete.
		if (result == JOptionPane.OK_OPTION){
			//Delete the report file
			RmiFileManager fileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
			try{
				boolean fileDeleted = fileManager.deleteFile(id.getPath());
				// The entry leaves the selector only if the remote delete reports success; the
				// first remaining report is then selected.
				if (fileDeleted){		
					//Remove the template from the SelectorPanel
					_selectorPanel.getComboBox().removeItem(Report);
					int numItems = _selectorPanel.getComboBox().getItemCount();
					if ( numItems > 0 ){
						_selectorPanel.setSelectedIndex(0);
					}
				}
			} catch (RemoteException e){
				System.out.println("deleteReportAction:Exception occurred deleting file " +
					id.getPath() + " Error:" + e);
			}
		}
	}		
	protected void renameReportAction(){
		UserReport Report = (UserReport) (_selectorPanel.getSelectedItem());
		if (Report == null)
			return;
		NameDialog dlg = new NameDialog(this, "Rename Report Template", true);
		dlg.setName(Report.getName());
		dlg.setDescription(Report.getDescription());
		dlg.setExistingNames(_selectorPanel.getSelectorItems() );
		dlg.setVisible(true);
		if (dlg.isCanceled() )
			return;
		// Marking the form modified goes through setModified, which tries to lock the report
		// before its file is renamed.
		setModified(true);
		Report.setName(dlg.getName());
		Report.setDescription(dlg.getDescription());
		_selectorPanel.getComboBox().repaint();
		// The new name yields a new file path; the old file's content is copied there and then
		// deleted. If the copy fails, the report keeps its new name but its old identifier.
		Identifier newId = getReportIdentifier(Report);
		Identifier oldId = Report.getIdentifier();
		RmiFileManager fileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		try {
			boolean copied = fileManager.copyFile(oldId, newId);
			if ( copied ){
				fileManager.deleteFile(oldId.getPath());
				Report.setIdentifer( newId );
			}
		} catch (RemoteException e) {
			System.out.println("renameReportAction: Error updating report file " + e);
		}
		
	}
	/**
	 * Uses the same lazy open-or-create of the interval file as fillForm, so intervals can be
	 * edited before any report is shown.
	 */
	protected void defineIntervalAction(){
		CustomIntervalEditor dlg = new CustomIntervalEditor(this);
		if ( _intervalManager == null ){
			String path = _reportDir + "/" + RMAIO.userNameToFileName(ReportIntervalManager.intervalsFileName);
			Identifier id = new Identifier(path);
			id.setName(ReportIntervalManager.intervalsFileName);
			RmiFileManager fileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
			Identifier reportId = null;
			try {
				reportId = fileManager.openFile(UserId.getUserId(), id);
				if (reportId == null ){
					reportId = fileManager.newFile(UserId.getUserId(), id);
				}
			} catch (RemoteException e) {
				System.out.println("getReportIdentifier:RMI Error opening file " + 
						id.getPath() + " Error:" + e);
			}
			_intervalManager = new ReportIntervalManager();
			_intervalManager.reLoadFile(reportId);
			_intervalManager.setIdentifier(reportId);
		}
		dlg.fillForm(_intervalManager);
		dlg.setVisible(true);
		// After setVisible returns, the options tab reloads its intervals so any new custom
		// interval can be chosen.
		_optionsTab.updateIntervalComboBox( this._intervalManager );
	}
	/**
	 * Builds the path as directory plus the file name RMAIO derives from the report name, opens
	 * the file or creates it if missing, and returns the open identifier.
	 */
	protected Identifier getReportIdentifier(UserReport rpt){
		//generate file name
		String path = _reportDir + "/" + RMAIO.userNameToFileName(rpt.getName());
		Identifier id = new Identifier(path);
		id.setName(rpt.getName());
		RmiFileManager fileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		Identifier reportId = null;
		try {
			reportId = fileManager.openFile(UserId.getUserId(), id);
			if (reportId == null ){
				reportId = fileManager.newFile(UserId.getUserId(), id);
			}
			return reportId;
		} catch (RemoteException e) {
			System.out.println("getReportIdentifier:RMI Error opening file " + id.getPath() + " Error:" + e);
		}
		// On a remote error the identifier has no open file; saveReportAction handles that case by
		// opening the file again.
		return id; //return a non-open file.
	}
	protected void saveReportAction(){
		if (_selectedReport == null)
			return;
		// Description and tab contents are pushed into the report before writing, so the file
		// matches what the form shows.
		_selectedReport.setDescription(_selectorPanel.getDescription());
		_optionsTab.savePanel();
		_headerFooterTab.savePanel();		
		_contentsTab.savePanel();
		_pageHeaderFooterTab.savePanel();
		Identifier reportId = null;
		RmiFileManager fileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		Identifier id = _selectedReport.getIdentifier();
		System.out.println("saveReportAction:saving report " + id.getPath() );
		// An identifier without an open file is opened or created here before writing; one already
		// opened by load or create is used directly.
		if ( id.getFile() == null ){
			try {
				reportId = fileManager.openFile(UserId.getUserId(), id);
				if (reportId == null)
					reportId = fileManager.newFile(UserId.getUserId(), id);
			} catch (RemoteException e) {
				System.out.println("saveReportAction: RMI Error opening report file " + 
						id.getPath() + " Error:" + e);
			}
		}
		else{
			reportId = id;
		}
		BufferedWriter bw = null;
		if ( reportId != null ){
			bw = reportId.getFile().getBufferedWriter();
			try {
				_selectedReport.writeReport(bw);
			} catch (IOException e) {
				System.out.println("saveReportAction:IOException occurred writing " + 
						reportId.getPath() + " Error:" + e);				
				JOptionPane.showMessageDialog(this,
					"<html>Error saving report <b>" + _selectedReport.getName() + 
					"</b> to disk.<br>  Error " + e + 
					"</html>", "Save Error",
					JOptionPane.ERROR_MESSAGE);
			}
			finally{
				if ( bw != null){
					try {
						bw.close();
					} catch (IOException e) {
						//Do Nothing
					}
				}
			}
		}
		else{
			System.out.println("saveReportAction:failed to open file " + id.getPath());
			JOptionPane.showMessageDialog(this,
				"<html>Error saving report <b>" + _selectedReport.getName() + 
				"</b> to disk.</html>", "Save Error",
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		setModified(false);
	}
	protected void saveReportAsAction(){	
		UserReport Report = (UserReport) (_selectorPanel.getSelectedItem());
		if (Report == null)
			return;
		NameDialog dlg = new NameDialog(this, "Save Report Template As", true);		
		dlg.setName(Report.getName());
		dlg.setDescription(Report.getDescription());
		dlg.setExistingNames(_selectorPanel.getSelectorItems() );
		dlg.setVisible(true);
		if (dlg.isCanceled() )
			return;		
		//Create a new report
		UserReport original = (UserReport) Report.clone();
		_optionsTab.savePanel();
		_headerFooterTab.savePanel();
		_contentsTab.savePanel();
		_pageHeaderFooterTab.savePanel();
		UserReport copiedReport = (UserReport) Report.clone();
		// The edits go to the copy; the original keeps what it held before Save As.
		Report.setOptions(original.getOptions());
		Report.setHeaderFooter(original.getHeaderFooter());
		Report.setPageHeaderFooter(original.getPageHeaderFooter());
		Report.setBlockList(original.getBlockList());
		Report.setColumnStats(original.getColumnSummary());
		// Cleared before the copy is selected, so the selection change does not trigger saveForm's
		// prompt for the original.
		setModified(false);
		copiedReport.setName(dlg.getName());
		copiedReport.setDescription(dlg.getDescription());
		// The copy gets its own file, opened or created from its new name.
		copiedReport.setIdentifer(getReportIdentifier(copiedReport));
		//Add the copied report to the SelectorPanel list and select it.
		_selectorPanel.addSelectionItem(copiedReport, true);
		//write the report to disk
		BufferedWriter br = null;
		// Catching Exception also covers a copy whose identifier has no open file, as when
		// getReportIdentifier hit a remote error.
		try {
			br = (copiedReport.getIdentifier().getFile().getBufferedWriter());
			copiedReport.writeReport(br);
		} catch (Exception e) {
			System.out.println("saveReportAsAction: Error saving report " + 
					copiedReport + " Error:" +
					e);				
			JOptionPane.showMessageDialog(this,
				"<html>Error saving report <b>" + copiedReport.getName() + 
				"</b> to disk.</html>", "Save Error",
				JOptionPane.ERROR_MESSAGE);			
		}
		finally{
			if (br != null){
				try {
					br.close();
				} catch (IOException e) {
					//Do Nothing
				}
			}
		}		
	}
	protected void displayReportAction(){	
		if ( _selectedReport == null ){
			JOptionPane.showMessageDialog(this,
				"No Report Template Selected" );
			return;
		}
		// Saving first lets the viewer work from the current template on disk.
		saveReportAction();
		UserReportViewerDialog dlg = new UserReportViewerDialog(this, _selectedReport, _run);	
		dlg.setVisible(true);
		if ( loadUserReport(this._selectedReport) ){ //Reload the report in case it was changed
			fillForm(this._selectedReport);
		}
	}
	protected void closeAction(){
		Object selectedObject;
		// The prompt appears only when a report is selected and the form is modified.
		if (isModified() && (selectedObject = _selectorPanel.getSelectedItem()) != null){
			String msg = "<html>Report <b>" + selectedObject + "</b> has changed.<br><br> Save Changes?</html>";
			int select = JOptionPane.showConfirmDialog(this,msg, "Save Changes",
							JOptionPane.YES_NO_CANCEL_OPTION);
			// Cancel keeps the dialog open. OK_OPTION equals YES_OPTION, so Yes saves; No, or
			// dismissing the prompt, which returns CLOSED_OPTION, closes without saving.
			if(select == JOptionPane.CANCEL_OPTION ){
				return;
			}
			else if ( select == JOptionPane.OK_OPTION){
				saveReportAction();
			}
		}	
		// The lock is released on close, whether or not the report was saved.
		if (_reportCallback != null && _selectedReport != null ){
			unlockReport(_selectedReport);
		}
		setVisible(false);
	}
	protected void undoChangesAction(){
		if ( _selectedReport == null )
			return;
		String msg = "<html>This will undo <b>all</b> changes to <b>" 
			+ _selectedReport.getName() + "</b> since the last save.<br> Do you want to lose your changes?";
		int select = JOptionPane.showConfirmDialog(this, msg, "Undo All Changes?", JOptionPane.YES_NO_OPTION);
		if ( select == JOptionPane.OK_OPTION ){
			// Reloads the file and refills the tabs; fillForm keeps the lock, because the report
			// is the same object.
			if ( loadUserReport(this._selectedReport) ){ 
				fillForm(this._selectedReport);
			}
		}
	}
	protected void cutAction(){
		// Assumes each tab in the pane implements CutCopyPastePanel; the cast fails otherwise.
		final CutCopyPastePanel panel = (CutCopyPastePanel) _tabbedPane.getSelectedComponent();
		if (_lastComponent != null){
			// Hands focus back to the field the toolbar button took it from; the cut is queued
			// with invokeLater so it runs after that focus request has been handled.
			_lastComponent.requestFocus();
			_lastComponent = null;
		}
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				panel.cut();
			}			
		});		
	}
	/**
	 * Same focus-restore and deferred call as cutAction, applied to copy.
	 */
	final void copyAction(){
		final CutCopyPastePanel panel = (CutCopyPastePanel) _tabbedPane.getSelectedComponent();
		if (_lastComponent != null){
			_lastComponent.requestFocus();
			_lastComponent = null;
		}
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				panel.copy();
			}			
		});		
	}
	/**
	 * Same focus-restore and deferred call as cutAction, applied to paste.
	 */
	final void pasteAction(){
		final CutCopyPastePanel panel = (CutCopyPastePanel) _tabbedPane.getSelectedComponent();
		if (_lastComponent != null){
			_lastComponent.requestFocus();
			_lastComponent = null;
		}
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				panel.paste();
			}			
		});
	}	
	//================================================================================
	// Getters and Setters
	//================================================================================
	public void setVisible(boolean show){
		// Hiding the dialog, including through closeAction, stores its size and location first.
		if ( !show )
			saveSizeAndLocation();
		super.setVisible(show);
	}
	/**
	 * Property prefix returned to the superclass.
	 */
	public String getPropPrefix() {
		return "PriroVan.reports.editor";
	}
	public void setModified(boolean modified){
		// On each call with modified true, while events are not ignored and a report is shown, the
		// file lock is tried again; if it fails, the form goes read-only.
		if (!isIgnoreModifiedEvents() && modified && _selectedReport != null ){
			if ( !lockReport( _selectedReport) ){
				setEditable(false);
			}
		}
		super.setModified(modified);		
		// A read-only form never shows the asterisk and keeps undo disabled, even when modified is
		// true.
		if (modified && isEditable()){	
			this.setTitle("User Report Editor*");			
			_saveAction.setEnabled(true);
			_saveAsAction.setEnabled(true);
			_undoChangesAction.setEnabled(true);
		}
		else{
			this.setTitle("User Report Editor");
			_undoChangesAction.setEnabled(false);
		}
	}
	/**
	 * Copy stays enabled in read-only mode, because copying does not change the report.
	 */
	public void setEditable(boolean editable){		
		super.setEditable(editable);
		_cutAction.setEnabled(editable);
		_pasteAction.setEnabled(editable);
	}
	private boolean lockReport( UserReport report ){		
		RmiFileManager fm = (RmiFileManager)ClientApp.app().getFileManager().getRemote();		
		Identifier id = report.getIdentifier();
		// The lock is sent to the file manager; a false result from lockFile means another holder
		// kept it.
		FileLock lock = new FileLock(UserId.getUserId(), 6 );
		try {
			boolean set = fm.lockFile(id, lock);
			if ( !set){
				String msg = "Failed to lock User Report " + report.getName();
				String[] buttons = {"OK", "More Info"};
				// Button index 0 is OK; any other result, including CLOSED_OPTION (-1) from
				// closing the prompt, opens the lock information dialog listing the current
				// lockers.
				int chosenButton = JOptionPane.showOptionDialog(this, msg, "Lock Failed",
						JOptionPane.OK_OPTION, JOptionPane.WARNING_MESSAGE, null,
						buttons, buttons[0]);
				if (chosenButton == 0)
					return false;
				FileLockInfoJDialog dlg = new FileLockInfoJDialog(this);
				dlg.setFileManager(fm);
				dlg.setUserId(UserId.getUserId());
				Vector FileLocks = null;
				try{
					FileLocks = fm.getLockers(id);
				}
				catch(RemoteException e){
					System.out.println("lockReport:Failed to get Lock info for UserReport " + e);
				}
				dlg.fillForm(id, FileLocks);
			    dlg.setVisible(true);
				return false;
			}
			else{
				// A successful lock attaches the callback through which notify hears about this
				// file.
				_reportCallback = setCallback(report);				
			}
		} catch (RemoteException e) {
			System.out.println("lockReport:RemoteException occurred locking " + 
				id.getPath() + " Error:" + e);
		}
		// A RemoteException while locking is also reported as true, so the form stays editable.
		return true;
	}
	/**
	 * Returns true when no lock is held or the report is null, and false after any unlock attempt;
	 * callers here ignore the result.
	 */
	private boolean unlockReport( UserReport report){
		if ( _reportCallback == null || report == null)
			return true;
		
		RmiFileManager fm = (RmiFileManager)ClientApp.app().getFileManager().getRemote();		
		Identifier id = report.getIdentifier();
		FileLock lock = new FileLock(UserId.getUserId(), 2 );
		System.out.println("unlockReport:unlocking " + id.getPath());
		try {
			boolean unlocked = fm.unlockFile(id, lock);
			if ( unlocked ){
				if ( removeCallback(_reportCallback, report.getIdentifier() ) ){
					_reportCallback = null;
				}				
			}
		} catch (RemoteException e) {
			System.out.println("unlockFile:RemoteException occurred unlocking " + id.getPath() +
				" Error:" + e);			
		}
		return false;
	}
	// CallBack methods ====================================================================================
	  protected RmiFileCallBackImpl setCallback(UserReport report) {
		Identifier id = report.getIdentifier();
		// Without an open file there is nothing to attach to, and null is returned, so
		// _reportCallback stays unset.
		if (id == null || id.getFile() == null) {
			System.out.println("setCallback:setCallback failed missing id or file");
			return null;
		}
		RmiFileCallBackImpl callBack = null;		
		try {
			// The callback wraps this editor, so remote file events arrive through notify.
			callBack = new RmiFileCallBackImpl(this);
		} catch (RemoteException e) {
			System.out.println("Error creating callback exception: " + e);
			e.printStackTrace(System.out);
			return null;  // couldn't create rmi callback object
		}		
	    RemoteWrapper wrapper = new RemoteWrapper( callBack );
		HecFile file = id.getFile();
		// Only HecFileImpl files take the wrapper; for any other file the callback is still
		// returned but never attached.
		if (file instanceof HecFileImpl ) {
			((HecFileImpl)file).setCallBack(wrapper);
		}
		return callBack;
	}
	
	/**
	 * Returns false for a missing identifier, file or callback, and for files that are not
	 * HecFileImpl, so unlockReport keeps _reportCallback set.
	 */
	protected boolean removeCallback(RmiFileCallBackImpl callBack, Identifier remoteId) {
		if (remoteId == null || remoteId.getFile() == null || callBack == null) {
			System.out.println("removeCallback:remove callback failed missing id, file or callback");
			return false;
		}
		RemoteWrapper wrapper = new RemoteWrapper( callBack );
		HecFile file = remoteId.getFile();
		if (file instanceof HecFileImpl) {
			((HecFileImpl) file).removeCallBack(wrapper);
		} else {
			return false;
		}
		return true;
	}	
	/**
	 * The run is kept for the report viewer and passed to the contents tab.
	 */
	public void setRun(RssRun run ){
		_run = run;
		_contentsTab.setRun(run);
	}
	public void setNetwork(RssSystem network){
		_network = network;
		_contentsTab.setNetwork(_network);		
	}
	
    /**
     * Expects messages of the form path|action|user, for example "C:/rpts/a|unlocked|user2";
     * messages with fewer than three tokens are ignored.
     */
    public void notify(final String message) { 
    	if ( _reportCallback == null )
    		return;
		System.out.println(message);
		StringTokenizer tkz = new StringTokenizer(message, "|");
		if (tkz.countTokens() < 3) {
			return;
		}
		final String path = tkz.nextToken();
		String action = tkz.nextToken();
		final String user = tkz.nextToken();
		// Reacts only when another user unlocked a file; this editor's own unlocks carry the
		// current user's name.
		if ( action.equalsIgnoreCase("unlocked") && !user.equals( ClientApp.app().getUser())){
			// The callback does not run on the event thread, so the dialog and form updates are
			// posted there.
			SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				boolean _dprRevoked = false;//Tell the user if the current report is unlocked
				// Backslashes are turned into slashes before comparing, so "C:\rpts\a" matches
				// "C:/rpts/a". The check also requires a network to have been set.
				if (_network != null && _selectedReport.getIdentifier().getPath().replace('\\', '/').equals(path.replace('\\', '/'))) {
					System.out.println("UserReport " + _selectedReport + " has been unlocked");
					_dprRevoked = true;
				}
				if ( _dprRevoked ){
					String msg = "UserReport " + _selectedReport.getName() + " has been unlocked by " + user;
					JOptionPane.showMessageDialog(UserReportEditor.this, msg, "Warning",JOptionPane.WARNING_MESSAGE);
					// Detaches the callback without clearing _reportCallback.
					removeCallback(_reportCallback, _selectedReport.getIdentifier());
					fillForm(_selectedReport);
					// Must follow fillForm, because fillForm ends with setEditable(true).
					setEditable(false);
				}
				}
				
			});
		}
    }
}
