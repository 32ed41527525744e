/*
 * Provides an abstract Swing panel for choosing a DSS file and a six-part DSS pathname, either by
 * typing into a file field and six part fields or by picking records in a DSSListSelector shown
 * inside a modeless wrapper dialog. When focus leaves a field, a property change is fired under a
 * name each subclass supplies, carrying the last reported value and the current one. A pick in the
 * selector ends in the subclass's setDataContainer, after which the panel is marked modified. The
 * last chosen file sits in a static field shared by every instance.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.dssgui.DSSListSelector;
import hec.dssgui.DSSListSelectorParent;
import hec.heclib.dss.DSSPathname;
import hec.io.DSSIdentifier;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import rma.lang.Modifiable;
import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTextField;
import rma.util.RMAUtil;

/**
 * 
 * Base class for DSS panels. Handles the initial layout and 
 * wiring of various controls. Also handles the selection
 * of a DSS file and path.
 * 
 */
public abstract class BaseDssPanel extends EnabledJPanel implements Modifiable{

	private final JDialog _parent;
	private JButton _fileChooserButton;
	/**
	 * Package-private so the nested static listeners can read it; its text seeds the selector's
	 * folder and file and is reported on focus loss.
	 */
	RmaJTextField _dssFileNameText;
	private RmaJTextField _aPartText;
	private RmaJTextField _bPartText;
	private RmaJTextField _cPartText;
	private RmaJTextField _dPartText;
	private RmaJTextField _ePartText;
	private RmaJTextField _fPartText;


	/**
	 * Last file and path values reported through property changes; both start null, so the first
	 * focus loss on each kind of field always fires an event.
	 */
	String _oldDssPath = null;
	String _oldDssFile = null;
	private boolean _modified;
	
	//Stores the last selected file
	private static String lastSelectedFile;

	public static final String DSS_DATA_PROPERTY = "DssData";
	
	/**
	 * Components are built before listeners because addListeners attaches to the fields built
	 * there; addListeners is overridable and runs inside this constructor, so a subclass override
	 * executes before that subclass's own fields are initialized.
	 */
	public BaseDssPanel(JDialog parent){
		super(new GridBagLayout());
		_parent = parent;// used as parent for the dss selector dialog
		
		buildComponents();
		addListeners();
	}


	protected void addAccessoryFields(int anchor){
		// no-op unless overridden
	}

	/**
	 * Stacks rows on this panel's GridBagLayout: the file label and field share a row with the
	 * selector button, the two rows of part fields follow, and a blank filler label comes last.
	 */
	private void buildComponents() {
		GridBagConstraints gbc;
		RmaJPanel dssFilePanel = new RmaJPanel(new GridBagLayout());

		JLabel dssFile = new JLabel("DSS File:");
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		dssFilePanel.add(dssFile, gbc);

		_dssFileNameText = new RmaJTextField();
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5500;
		dssFilePanel.add(_dssFileNameText, gbc);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 1.0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5500;
		// RELATIVE width with weight 1 gives the file panel the spare width; the button added next
		// with REMAINDER and weight 0 closes the row at its own size.
		add(dssFilePanel, gbc);

		
		// Create the Select DSS Path... button and add it to the layout
		_fileChooserButton = new JButton("Select DSS Path...");
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(10,5,0,5);
		add(_fileChooserButton, gbc);
		
		_aPartText = new RmaJTextField();
		_bPartText = new RmaJTextField();
		_cPartText = new RmaJTextField();
		_dPartText = new RmaJTextField();
		_ePartText = new RmaJTextField();
		_fPartText = new RmaJTextField();

		RmaJPanel dssPathPanel = new RmaJPanel(new GridBagLayout());
		// Parts are split as A, C, E over B, D, F, so each grid column pairs A with B, C with D
		// and E with F.
		JPanel tempPanel = createDssPathRowPanel("A", "C", "E", _aPartText, _cPartText, _ePartText);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.001;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		dssPathPanel.add(tempPanel, gbc);

		JPanel tempPanel2 = createDssPathRowPanel("B", "D", "F", _bPartText, _dPartText, _fPartText);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.001;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		dssPathPanel.add(tempPanel2, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.001;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS0000;
		add(dssPathPanel, gbc);
		
		// Add a blank line at the very bottom to translate everything up.
		JLabel topOfLabel = new JLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.001;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		add(topOfLabel, gbc);
		
	}

	/**
	 * Only true is passed upward through RMAUtil.setParentModified; false clears just this panel's
	 * flag and leaves ancestors unchanged.
	 */
	public void setModified( boolean modified )
	{
		_modified = modified;
		if ( modified )
		{
			RMAUtil.setParentModified( this );
		}
	}

	public boolean isModified()
	{
		return _modified;
	}

	/**
	 * Builds one row of three equal-width cells from a 1 by 3 GridLayout, each holding a label
	 * with a colon and a field that stretches with weight 1. Labels pair with fields by argument
	 * position, so aLabel labels aField.
	 */
	private JPanel createDssPathRowPanel(String aLabel, String bLabel, String cLabel, RmaJTextField aField, RmaJTextField bField, RmaJTextField cField)
	{
		GridBagConstraints rowPanelBag;
		RmaJPanel rowPanel = new RmaJPanel(new GridLayout(1, 3));

		RmaJPanel panel1 = new RmaJPanel(new GridBagLayout());
		JLabel label = new JLabel(aLabel + ":");
		rowPanelBag = new GridBagConstraints();
		rowPanelBag.gridx = GridBagConstraints.RELATIVE;
		rowPanelBag.gridy = GridBagConstraints.RELATIVE;
		rowPanelBag.gridwidth = GridBagConstraints.RELATIVE;
		rowPanelBag.weightx = 0;
		rowPanelBag.weighty = 0;
		rowPanelBag.anchor = GridBagConstraints.NORTHWEST;
		rowPanelBag.fill = GridBagConstraints.NONE;
		rowPanelBag.insets = RmaInsets.INSETS5505;
		panel1.add(label, rowPanelBag);

		rowPanelBag = new GridBagConstraints();
		rowPanelBag.gridx = GridBagConstraints.RELATIVE;
		rowPanelBag.gridy = GridBagConstraints.RELATIVE;
		rowPanelBag.gridwidth = GridBagConstraints.RELATIVE;
		rowPanelBag.weightx = 1;
		rowPanelBag.weighty = 0;
		rowPanelBag.anchor = GridBagConstraints.NORTHWEST;
		rowPanelBag.fill = GridBagConstraints.HORIZONTAL;
		rowPanelBag.insets = RmaInsets.INSETS5500;
		panel1.add(aField, rowPanelBag);

		RmaJPanel panel2 = new RmaJPanel(new GridBagLayout());
		label = new JLabel(bLabel + ":");
		rowPanelBag = new GridBagConstraints();
		rowPanelBag.gridx = GridBagConstraints.RELATIVE;
		rowPanelBag.gridy = GridBagConstraints.RELATIVE;
		rowPanelBag.gridwidth = GridBagConstraints.RELATIVE;
		rowPanelBag.weightx = 0;
		rowPanelBag.weighty = 0;
		rowPanelBag.anchor = GridBagConstraints.NORTHWEST;
		rowPanelBag.fill = GridBagConstraints.NONE;
		rowPanelBag.insets = RmaInsets.INSETS5505;
		panel2.add(label, rowPanelBag);

		rowPanelBag = new GridBagConstraints();
		rowPanelBag.gridx = GridBagConstraints.RELATIVE;
		rowPanelBag.gridy = GridBagConstraints.RELATIVE;
		rowPanelBag.gridwidth = GridBagConstraints.RELATIVE;
		rowPanelBag.weightx = 1;
		rowPanelBag.weighty = 0;
		rowPanelBag.anchor = GridBagConstraints.NORTHWEST;
		rowPanelBag.fill = GridBagConstraints.HORIZONTAL;
		rowPanelBag.insets = RmaInsets.INSETS5500;
		panel2.add(bField, rowPanelBag);

		RmaJPanel panel3 = new RmaJPanel(new GridBagLayout());
		label = new JLabel(cLabel + ":");
		rowPanelBag = new GridBagConstraints();
		rowPanelBag.gridx = GridBagConstraints.RELATIVE;
		rowPanelBag.gridy = GridBagConstraints.RELATIVE;
		rowPanelBag.gridwidth = GridBagConstraints.RELATIVE;
		rowPanelBag.weightx = 0;
		rowPanelBag.weighty = 0;
		rowPanelBag.anchor = GridBagConstraints.NORTHWEST;
		rowPanelBag.fill = GridBagConstraints.NONE;
		rowPanelBag.insets = RmaInsets.INSETS5505;
		panel3.add(label, rowPanelBag);

		rowPanelBag = new GridBagConstraints();
		rowPanelBag.gridx = GridBagConstraints.RELATIVE;
		rowPanelBag.gridy = GridBagConstraints.RELATIVE;
		rowPanelBag.gridwidth = GridBagConstraints.REMAINDER;
		rowPanelBag.weightx = 1;
		rowPanelBag.weighty = 0;
		rowPanelBag.anchor = GridBagConstraints.NORTHWEST;
		rowPanelBag.fill = GridBagConstraints.HORIZONTAL;
		rowPanelBag.insets = RmaInsets.INSETS5500;
		panel3.add(cField, rowPanelBag);

		rowPanel.add(panel1);
		rowPanel.add(panel2);
		rowPanel.add(panel3);
		return rowPanel;
	}

	/**
	 * One DssPathFocusListener is shared by all six part fields, so leaving any one of them
	 * reports the whole assembled pathname. Setting an empty tool tip registers the panel with
	 * Swing's ToolTipManager, which is what makes getToolTipText(MouseEvent) be consulted.
	 */
	protected void addListeners() {
		_dssFileNameText.addFocusListener(new DssFileFocusListener(this));
		_fileChooserButton.addActionListener(ae -> {
			fileChooserButtonActionPerformed();
		}); //end of actionPerformed method
		DssPathFocusListener dssListener = new DssPathFocusListener(this);
		_aPartText.addFocusListener(dssListener);
		_bPartText.addFocusListener(dssListener);
		_cPartText.addFocusListener(dssListener);
		_dPartText.addFocusListener(dssListener);
		_ePartText.addFocusListener(dssListener);
		_fPartText.addFocusListener(dssListener);
		this.setToolTipText("");
	}
	
	/**
	 * On focus loss, fires the file text against the previously recorded file and then records it
	 * for the next comparison. Swing drops the event when old and new are equal and non-null, so
	 * leaving the field unchanged stays silent after the first time.
	 */
	static class DssFileFocusListener implements FocusListener{
		private BaseDssPanel panel;
		DssFileFocusListener( BaseDssPanel p ){
			super();
			panel = p;
		}
		public void focusGained( FocusEvent e ) {
		}
		public void focusLost( FocusEvent e ) {
			panel.firePropertyChange(panel.getPropertyChangeName(), panel._oldDssFile, panel._dssFileNameText.getText());
			panel._oldDssFile = panel._dssFileNameText.getText();
		}
	}
	/**
	 * Same scheme as the file listener, but the compared value is the pathname rebuilt by
	 * getDssPath from all six parts.
	 */
	static class DssPathFocusListener implements FocusListener{
		private BaseDssPanel panel;
		DssPathFocusListener( BaseDssPanel p ){
			super();
			panel = p;
		}
		public void focusGained( FocusEvent e ){
		}
		public void focusLost( FocusEvent e ){
			panel.firePropertyChange(panel.getPropertyChangeName(), panel._oldDssPath, panel.getDssPath());
			panel._oldDssPath = panel.getDssPath();
		}
	}
	protected abstract String getPropertyChangeName();

	/**
	 * Recreated on every press of the selector button and null before the first one, which
	 * getSelector and both close methods allow for.
	 */
	DSSListSelector _selectFrame;
	private WrapperDialog _wrapperDialog;
	/**
	 * Chooses the selector's starting folder in order: the folder of the typed file name, else
	 * that of the last selected file, else the workspace path. With workspace /ws and file text
	 * data/flow.dss, the folder becomes /ws/data. A non-empty file name also preselects that file,
	 * made absolute against the workspace when relative. The finally block restores the normal
	 * cursor even if a step throws.
	 */
	private void fileChooserButtonActionPerformed()
	{
		try
		{
			this.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
			String selectorTitle = getSelectorTitle();
			_selectFrame = new DSSListSelector(new DssPathSelectionListener(this), selectorTitle, 1, 1, false, false);
			_selectFrame.setTitle(selectorTitle);
			String startingDirectory = ClientApp.Workspace().getWorkspacePath();
			String dssFileName = _dssFileNameText.getText();
			if (dssFileName != null && !dssFileName.isEmpty())
			{
				String aFileName = getDirectoryFromFile(dssFileName);
				if (aFileName != null)
				{
					startingDirectory = aFileName;
				}
			}
			else
			{
				if (lastSelectedFile != null && !lastSelectedFile.isEmpty())
				{
					String aFile = getDirectoryFromFile(lastSelectedFile);
					
					if (aFile != null)
					{
						startingDirectory = aFile;
					}
				}
			}

			_selectFrame.setDirectory(startingDirectory);

			// Reads the same file text again; when it is non-empty the folder is set again from
			// it, replacing the one chosen above.
			Path dssPath	= Paths.get(getDssFilePath());
			
			if (!dssPath.toString().isEmpty())
			{
				String directory = getDirectoryFromFile(dssPath.toString());
				_selectFrame.setDirectory(directory);

				if (!dssPath.isAbsolute())
				{
					dssPath = Paths.get(ClientApp.Workspace().makeAbsolutePath(dssPath.toString()));
				}

				_selectFrame.setDssFilename(dssPath.toString());
			}

			// A new wrapper is built when none exists or the previous one was closed, so a
			// still-open dialog is reused rather than duplicated.
			if (_wrapperDialog == null || !_wrapperDialog.isVisible()){
				_wrapperDialog = new WrapperDialog(this,_parent,_selectFrame.getContentPane());			
			}
			enableRecentFiles();
			_wrapperDialog.setVisible(true);
			//restore if iconified
			if(_selectFrame.getState() == DSSListSelector.ICONIFIED)
			{
				_selectFrame.restore();
			}
		}
		finally
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * Enables each item in the first menu whose text names an existing file; items naming missing
	 * files or text that is not a valid path keep their current state, and nothing is disabled
	 * here.
	 */
	private void enableRecentFiles(){
		//get the first menu of the menu bar
		JMenu menu = _wrapperDialog.getJMenuBar().getMenu(0);
		Component[] menuItems = menu.getMenuComponents();
		for(Component item : menuItems){
			if(item instanceof JMenuItem){
				String fileName = ((JMenuItem)item).getText();
				if(fileName == null){
					continue;
				}
				try{
					if(Paths.get(fileName).toFile().exists()){
						item.setEnabled(true);
					}
				}catch(InvalidPathException ipe){
					//not a valid path - ignore
				}
			}
		}
	}
	//Modeless dialog that hosts the content pane and menu bar of the DSS selector
	static class WrapperDialog extends JDialog{
		final BaseDssPanel owner;
		/**
		 * Title, icon, menu bar and size come from the panel's current _selectFrame, which must
		 * already be set. Installing the selector's content pane and menu bar here moves them into
		 * this dialog, since a Swing component has only one parent.
		 */
		public WrapperDialog(BaseDssPanel dssPanel,JDialog parent, Container content) {
			super(parent,dssPanel._selectFrame.getTitle(), Dialog.ModalityType.MODELESS);
			owner=dssPanel;
			this.setIconImage(dssPanel._selectFrame.getIconImage());
			this.setContentPane(content);
			this.setJMenuBar(dssPanel._selectFrame.getJMenuBar());
			this.setSize(dssPanel._selectFrame.getPreferredSize().width,dssPanel._selectFrame.getPreferredSize().height);
			this.setLocationRelativeTo(parent);
		}

	}
	/**
	 * Runs when the selector closes. The selector's folder is saved under lastDirectory in this
	 * package's user preferences first, whether or not the close was canceled. Only a non-null,
	 * non-empty selection reaches setDataContainer and marks the panel modified.
	 */
	static class DssPathSelectionListener implements DSSListSelectorParent{

		private BaseDssPanel panel;
		DssPathSelectionListener(BaseDssPanel p){
			panel = p;
		}
		public void dssListSelectorClosed(boolean canceled, DSSListSelector dssfs) {
			if (panel._selectFrame != null)
			{
				Preferences prefs = Preferences.userNodeForPackage(this.getClass());
				prefs.put("lastDirectory", panel._selectFrame.getDirectory());
			}

			List[] dataContainers = dssfs.getSelectedDataContainers();
			if(dataContainers == null || dataContainers.length == 0){
				return;
			}
			panel.setDataContainer(dataContainers);
			panel.setModified( true );
		}

	}
	
	protected abstract String getSelectorTitle();
	
	/**
	 * Resolves a relative name against getDefaultDirectory and returns its parent folder, or null.
	 * With workspace /ws, flow.dss gives /ws and data/flow.dss gives /ws/data. The empty-name test
	 * matters because an empty path resolves to /ws itself, whose parent / would otherwise be
	 * returned.
	 */
	private String getDirectoryFromFile(String dssFileName)
	{
		Path dir = Paths.get(dssFileName);
		
		if (!dir.isAbsolute())
		{
			dir	= Paths.get(getDefaultDirectory()).resolve(dir);
		}
		
		//no directory for an empty name or a path without a parent
		if (dir.getParent() == null || dssFileName.isEmpty())
		{
			return null;
		}
		
		return dir.getParent().toString();
	}

	public String getDefaultDirectory()
	{
		return ClientApp.Workspace().getWorkspacePath();
	}

	public void validateData() {
	}

	//Fill the file and path fields from the given DSS identifier
	public void fillPanel(DSSIdentifier dss) {
		// Clearing first means a null identifier leaves every field blank instead of keeping
		// earlier values.
		clearPanel();
		if ( dss == null )
		{
			return;
		}
		_dssFileNameText.setText(dss.getFileName());
		String pathname = dss.getDSSPath();
		DSSPathname dssPathname = new DSSPathname(pathname);
		_aPartText.setText(dssPathname.aPart());
		_bPartText.setText(dssPathname.bPart());
		_cPartText.setText(dssPathname.cPart());
		_dPartText.setText(dssPathname.dPart());
		_ePartText.setText(dssPathname.ePart());
		_fPartText.setText(dssPathname.fPart());
	}

	public String getDssFilePath(){
		return _dssFileNameText.getText();
	}

	/**
	 * Null field text becomes an empty part, so blank fields still yield a pathname built from six
	 * parts.
	 */
	public String getDssPath()
	{		
		String aPart = _aPartText.getText();
		String bPart = _bPartText.getText();
		String cPart = _cPartText.getText();
		String dPart = _dPartText.getText();
		String ePart = _ePartText.getText();
		String fPart = _fPartText.getText();
		
		DSSPathname dssPathname = new DSSPathname();
		dssPathname.setAPart(aPart!=null?aPart:"");
		dssPathname.setBPart(bPart!=null?bPart:"");
		dssPathname.setCPart(cPart!=null?cPart:"");
		dssPathname.setDPart(dPart!=null?dPart:"");
		dssPathname.setEPart(ePart!=null?ePart:"");
		dssPathname.setFPart(fPart!=null?fPart:"");
		return dssPathname.getPathname();
	}

	protected void clearPanel() {
		_dssFileNameText.setText("");
		_aPartText.setText("");
		_bPartText.setText("");
		_cPartText.setText("");
		_dPartText.setText("");
		_ePartText.setText("");
		_fPartText.setText("");
	}
	/**
	 * The tool tip appears only while Alt, Ctrl and Shift are all held and then names the concrete
	 * class and identity hash; null means no tool tip.
	 */
	public String getToolTipText(MouseEvent e)
	{
		if ( e.isAltDown() && e.isControlDown() && e.isShiftDown() )
		{
			return "Class: " + this.getClass().getName() + " hash:" + System.identityHashCode( this );
		}
		return null;
	}


	/**
	 * Saves the current text as the old file before replacing it, so the next focus-loss event
	 * reports the change from that value; setText here fires no property change.
	 */
	protected void setFileName(String str) {
		_oldDssFile=_dssFileNameText.getText();
		_dssFileNameText.setText(str);
		_dssFileNameText.setModified(true);
	}

	/**
	 * Saves the assembled current path as the old value, then overwrites all six fields from the
	 * parsed pathname.
	 */
	protected void setPathName(String pathName) {
		_oldDssPath = getDssPath();
		DSSPathname dssPathname = new DSSPathname(pathName);
		_aPartText.setText(dssPathname.aPart());
		_bPartText.setText(dssPathname.bPart());
		_cPartText.setText(dssPathname.cPart());
		_dPartText.setText(dssPathname.dPart());
		_ePartText.setText(dssPathname.ePart());
		_fPartText.setText(dssPathname.fPart());
	}

	/**
	 * Receives the selector's non-empty selection; it runs just before the panel is marked
	 * modified.
	 */
	protected abstract void setDataContainer(List[] selectedDataContainers);

	protected void closeSelectorFrame() {
		if(_selectFrame == null){
			return;
		}
		_selectFrame.setVisible(false);
		
	}

	/**
	 * Writes the static field, so the value is shared by every panel and seeds the starting folder
	 * whenever a panel's file field is empty.
	 */
	protected void setLastSelectedFile(String dssFilename) {
		lastSelectedFile = dssFilename;
		
	}

	/**
	 * Hiding the panel also hides a selector frame that is still showing.
	 */
	@Override
	public void setVisible(boolean visible){
		super.setVisible(visible);
		if(!visible){
			closeDssSelector();
		}
	}

	protected void closeDssSelector() {
		if (_selectFrame!=null && _selectFrame.isVisible()){
			_selectFrame.setVisible(false);
		}		
	}


	public DSSListSelector getSelector() {
		return _selectFrame;
	}

}
