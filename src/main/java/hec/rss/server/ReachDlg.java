/*
 * Swing dialog that edits the reaches of an RssSystem: a combo picks a reach, and that reach's
 * description, fill color and per-model tab panels are loaded from and written back to the
 * matching ReachElement. The caller sets the system with setSystem and then calls initDlg or
 * selectReach to fill the combo and load a reach. Changing the combo offers to save the reach
 * being left before the new one is loaded. Apply saves in place and OK saves and disposes. Cancel,
 * the Close menu item and closing the window share one path that may prompt before disposing and
 * records the outcome for isCanceled.
 */
package hec.rss.server;

import hec.clientapp.client.ClientApp;
import hec.rss.client.ObsDataPanel;
import hec.rss.model.ReachElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.server.routing.RoutingDialogParent;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.ClosableDialog;
import rma.swing.RmaInsets;
import rma.swing.RmaJColorComboBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaNavigationPanel;
import rma.util.RMAIO;

public class ReachDlg extends RoutingDialogParent
implements ActionListener, ItemListener, ClosableDialog
{

	JTabbedPane 	_tabbedPane;
	JPanel 			jPanel2;
	JLabel 			nameLbl;
	JLabel 			descriptionLbl;
	RmaJDescriptionField 	descriptionTxt;
	RmaJComboBox<String> 		reachCmb;
	ButtonCmdPanel 	_cmdPanel;
	
	private JMenu _reachMenu = new JMenu("Reach");
	private JMenuItem _closeReachMenuItem =
	new JMenuItem("Close", 99);
	
	/**
	 * Created only for the "Rss" model in addTabPanels and otherwise left null, which is why every
	 * use of this and obsDataPanel is null-checked.
	 */
	private LossesPanel lossesPanel = null;
	private ObsDataPanel obsDataPanel = null;
	private RssSystem _system = null;
	/**
	 * Name of the reach whose data the form shows; during reachChoice_StateChange it still names
	 * the previous reach, so a pending save goes to the reach being left.
	 */
	private String _currentReach = null;
	/**
	 * Set true by the cancel path and false by OK; callers read it through isCanceled once the
	 * dialog closes.
	 */
	private boolean _canceled = false;
	private String _modelName = "Rss";
	private RmaJColorComboBox _fillColorCombo;
	/**
	 * Color/name pair added as the combo's "Default" entry; fillForm selects it when a reach has
	 * no fill color, and saveForm turns the "Default" name back into a null color, so the default
	 * round-trips as null.
	 */
	private Object[] _defaultFillColor;
	
	public ReachDlg(Frame parent, boolean modal, String modelName) {

		super(parent, modal);
		_modelName = modelName;
		// initLayout must run before buildGui so the content pane already uses GridBagLayout when
		// the constraint-based adds happen, and buildGui must precede addTabPanels, which needs
		// _tabbedPane.
		buildMenus();
		initLayout();
		buildGui();
		this.setTitle("Reach Editor");
		addTabPanels(modelName);
		// Listeners are attached only after the tabs exist, so the selection change fired when the
		// first tab is added doesn't reach tabChanged.
		addListeners();
		setLocationRelativeTo(getParent());
		// Closing the window does nothing by itself; the window listener routes it to
		// buttonCancelAction, which keeps the dialog open if the user picks Cancel in its save
		// prompt.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}
	
	private void addTabPanels(String modelName)
	{
		// Model names compare case-insensitively: "Rss" gets Routing, Losses and Observed Data
		// tabs, "RssLp" gets only Routing, and any other name leaves the tabbed pane empty.
		if (modelName.equalsIgnoreCase("Rss")){
			//Add Routing Panel
			lossesPanel = new LossesPanel();
			obsDataPanel = new ObsDataPanel();
			_tabbedPane.addTab("Routing",null,_routingPanel);
			_tabbedPane.addTab("Losses",null,lossesPanel);
			_tabbedPane.addTab("Observed Data",null,obsDataPanel);
		}
		else if (modelName.equalsIgnoreCase("RssLp")){
			_tabbedPane.addTab("Routing",null,_routingPanel);
		}
	}

	private void addListeners()
	{
		addWindowListener();
		addCommandPanelListeners();
		addReachListener();
		addTabChangeListener();
	}

	private void addReachListener()
	{
		reachCmb.addItemListener(this);
	}

	private void addWindowListener()
	{
		this.addWindowListener(new WindowAdapter(){

			public void windowClosing(WindowEvent e){
				buttonCancelAction();
			}
		});
	}

	private void addCommandPanelListeners()
	{

		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener(){

			public void buttonCmdActionPerformed(ActionEvent e){
				// The event id tells which button was pressed; ids of other buttons match no case
				// and are ignored.
				switch(e.getID()){
				case ButtonCmdPanel.APPLY_BUTTON:
					buttonApplyAction();
					break;
				case ButtonCmdPanel.CANCEL_BUTTON:
					buttonCancelAction();
					break;
				case ButtonCmdPanel.OK_BUTTON:
					buttonOkAction();
					break;
				}
			}
		});
	}

	private void buildGui()
	{
		jPanel2 = new JPanel(new GridBagLayout());
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0; gridBagConstraints2.gridy = 0;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.insets = new Insets(5, 5, 0, 5);
		// The content pane stacks four rows: this name/description panel at gridy 0, the tabs at
		// 1, the fill color row at 2 and the command buttons at 3.
		getContentPane().add(jPanel2, gridBagConstraints2);
		nameLbl = new JLabel("Reach Name");
		nameLbl.setDisplayedMnemonic('R');
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0; gridBagConstraints3.gridy = 0;
		gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;						   
		gridBagConstraints3.fill = GridBagConstraints.NONE;						  	  		
		gridBagConstraints3.insets = new Insets(5, 5, 0, 0);
		jPanel2.add(nameLbl, gridBagConstraints3); 
		
		descriptionLbl = new JLabel("Description");
		descriptionLbl.setDisplayedMnemonic('D');
		GridBagConstraints gridBagConstraints3a = new GridBagConstraints();
		gridBagConstraints3a.gridx = 0; gridBagConstraints3a.gridy = 1;
		gridBagConstraints3a.weighty = 1;
		gridBagConstraints3a.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints3a.fill = GridBagConstraints.NONE; 			
		gridBagConstraints3a.insets = new Insets(7, 5, 0, 0);
		jPanel2.add(descriptionLbl, gridBagConstraints3a); 
		
		descriptionTxt = new RmaJDescriptionField();				
		descriptionLbl.setLabelFor(descriptionTxt);
		descriptionTxt.setMargin(new Insets(0, 0, 0, 0));
		descriptionTxt.setLineWrap(true);
		descriptionTxt.setWrapStyleWord(true);
		
		GridBagConstraints gridBagConstraints3b = new GridBagConstraints();
		gridBagConstraints3b.gridx = 1; gridBagConstraints3b.gridy = 1;
		gridBagConstraints3b.weightx = 1.0;
		gridBagConstraints3b.weighty = 1.0;
		gridBagConstraints3b.gridwidth = 2;
		gridBagConstraints3b.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints3b.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints3b.insets = new Insets(5, 5, 0, 10);
		gridBagConstraints3b.ipadx = 200;
		jPanel2.add(descriptionTxt, gridBagConstraints3b); 		

		reachCmb = new RmaJComboBox<String>();
		nameLbl.setLabelFor(reachCmb);
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 1; gridBagConstraints4.gridy = 0;
		gridBagConstraints4.weightx = 1.0;
		gridBagConstraints4.anchor = GridBagConstraints.WEST;
		gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints4.insets = new Insets(5, 5, 0, 0);
		jPanel2.add(reachCmb, gridBagConstraints4);
				
		RmaNavigationPanel navPanel = new RmaNavigationPanel();
		navPanel.fillForm(reachCmb);
		GridBagConstraints gridBagConstraints4n = new GridBagConstraints();
		gridBagConstraints4n.gridx = 2; gridBagConstraints4n.gridy = 0;
		gridBagConstraints4n.anchor = GridBagConstraints.EAST; 
		gridBagConstraints4n.fill = java.awt.GridBagConstraints.NONE;
		gridBagConstraints4n.insets = new Insets(5, 5, 0, 10);
		jPanel2.add(navPanel, gridBagConstraints4n);		
		
		_tabbedPane = new JTabbedPane();
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0; gridBagConstraints5.gridy = 1;
		gridBagConstraints5.weightx = 1.0;
		gridBagConstraints5.weighty = 1.0;
		gridBagConstraints5.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints5.insets = new Insets(12, 5, 0, 5);
		gridBagConstraints5.ipadx = 499;
		gridBagConstraints5.ipady = 223;
		getContentPane().add(_tabbedPane, gridBagConstraints5);

		// color fill panel
		JPanel panelLevel6 = new JPanel(new GridBagLayout());					
		panelLevel6.setOpaque(true);
		// gridBagConstraints5 is reused after _tabbedPane was added; GridBagLayout keeps its own
		// copy of the constraints at add time, so changing every field here, including resetting
		// ipadx and ipady, doesn't affect the tabs.
		gridBagConstraints5.gridx = 0; gridBagConstraints5.gridy = 2; 
		gridBagConstraints5.gridwidth=GridBagConstraints.REMAINDER; 
		gridBagConstraints5.weightx=0; gridBagConstraints5.weighty=0;
		gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;						   
		gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;						  	  		
		gridBagConstraints5.insets = RmaInsets.INSETS5505;
		gridBagConstraints5.ipadx = 0; gridBagConstraints5.ipady = 0;
		getContentPane().add(panelLevel6, gridBagConstraints5);
		
		// add label
		JLabel text = new JLabel("Reach Fill Color:");
		// RELATIVE places the label and then the combo one after another in panelLevel6's row,
		// with the combo taking the REMAINDER of it.
		gridBagConstraints5.gridx = GridBagConstraints.RELATIVE; 
		gridBagConstraints5.gridy = GridBagConstraints.RELATIVE; 
		gridBagConstraints5.gridwidth=1;
		gridBagConstraints5.weightx=0; gridBagConstraints5.weighty=0;
		gridBagConstraints5.anchor = GridBagConstraints.WEST;						   
		gridBagConstraints5.fill = GridBagConstraints.NONE;						  	  		
		gridBagConstraints5.insets = RmaInsets.INSETS5505;				
		panelLevel6.add(text, gridBagConstraints5);			

		// add color combo
		_fillColorCombo = new RmaJColorComboBox();
		_fillColorCombo.setModifiable(true);
		_defaultFillColor = new Object[] {Color.white, "Default"};
		_fillColorCombo.addItem(_defaultFillColor);
		gridBagConstraints5.gridx = GridBagConstraints.RELATIVE; 
		gridBagConstraints5.gridy = GridBagConstraints.RELATIVE; 							
		gridBagConstraints5.gridwidth=GridBagConstraints.REMAINDER; 
		gridBagConstraints5.weightx=.5; gridBagConstraints5.weighty=0;
		gridBagConstraints5.anchor = GridBagConstraints.WEST;						   
		gridBagConstraints5.fill = GridBagConstraints.NONE;				
		gridBagConstraints5.insets = RmaInsets.INSETS5505;
		panelLevel6.add(_fillColorCombo,gridBagConstraints5);

		// The same button ids are handled in addCommandPanelListeners.
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 0; gridBagConstraints6.gridy = 3;
		gridBagConstraints6.weightx = 1.0;
		gridBagConstraints6.anchor = GridBagConstraints.SOUTHEAST;
		gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(_cmdPanel, gridBagConstraints6);
		
	}
	
	private void initLayout(){
		
		getContentPane().setLayout(new GridBagLayout());
		this.setVisible(false);
		this.setSize(550, 630);
	}
	
	private void buildMenus()
	{
		buildReachMenu();
		addMenu(_reachMenu, 0);
	}
	
	private void buildReachMenu()
	{
		_reachMenu.add(_closeReachMenuItem);
		_closeReachMenuItem.addActionListener(this);
		_reachMenu.setMnemonic('R');		
	}
	private void addTabChangeListener()
	{
		_tabbedPane.addChangeListener(
			(e) -> tabChanged());
	}
	private void tabChanged()
	{
		// The Routing menu is present only while the tab titled "Routing" is selected; any other
		// tab removes it.
		String title = _tabbedPane.getTitleAt(_tabbedPane.getSelectedIndex());
		if ("Routing".equals(title))
			addRoutingMenu();
		else
			removeRoutingMenu();					
	}
	public void addNotify()
	{
		super.addNotify(); 
		// Clears the root pane's default button once the dialog is realized, so Enter in a field
		// doesn't press a button through the root pane.
		getRootPane().setDefaultButton(null);
	}
	
	public ReachDlg(Frame parent, boolean modal) {
		
		// Defaults to the "Rss" model, which gives all three tabs.
		this(parent, modal, "Rss");
		setLocationRelativeTo(getParent());
	}
	
	public ReachDlg(Frame owner, String title, boolean modal) 
	{
		this(owner, modal);
		// The given title replaces "Reach Editor", though setSystem later sets its own network
		// title.
		setTitle(title);	
		setLocationRelativeTo(getParent());
	}	

	public boolean closeDialog()
	{
		// Only hides the dialog: it neither disposes it, prompts about unsaved edits, nor changes
		// the canceled flag.
		this.setVisible(false);
		return true;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) 
	{				
		if(e.getSource()== _closeReachMenuItem){
			buttonCancelAction();
		}		
	}

	public  void itemStateChanged(ItemEvent e){ 
		// A combo change fires DESELECTED for the old item and SELECTED for the new one; skipping
		// DESELECTED handles each change once.
		if (e.getStateChange() == ItemEvent.DESELECTED)
			return;		
		Object source = e.getSource();
		if( source == reachCmb ){
			reachChoice_StateChange();
		}
	}
	void buttonOkAction()
	{
		// saveForm returns at once when the dialog is hidden, so it must run before
		// setVisible(false).
		saveForm(_currentReach);
		setVisible(false);
		setCanceled(false);
		dispose();
	}
	void buttonApplyAction()
	{
		saveForm(_currentReach);
	}	
	void buttonCancelAction()
	{	
		int answer = 0;
		// The prompt appears only when there are edits and the form is editable. Cancel keeps the
		// dialog open, Yes saves while the dialog is still visible as saveForm requires, and any
		// other answer, including closing the prompt, drops the edits; either way the modified
		// flag is then cleared.
		if(isModified()  && isEditable()){
			answer = JOptionPane.showConfirmDialog(this,
				"Data Has Changed. Save before closing?", "Save Changes?",
				JOptionPane.YES_NO_CANCEL_OPTION);
			if(answer == JOptionPane.CANCEL_OPTION) return; //user canceled
			if(answer == JOptionPane.YES_OPTION) saveForm();	//user says save	
			setModified(false);
		}

		setVisible(false);
		// The dialog counts as canceled even when the user chose to save in the prompt.
		setCanceled(true);
		dispose();
	}
	void setCanceled(boolean state)
	{
		_canceled = state;
	}
	public boolean isCanceled()
	{
		return _canceled;
	}
	public void saveForm(){
		saveForm(_currentReach);
	}
	public void saveForm(String reachName)
	{
		// Saving needs a visible dialog, a system, a reach name and a matching ReachElement; if
		// any is missing it returns without writing anything.
		if (!isVisible())
			return;
			
		if(_system == null)return;
		if(reachName == null) return;
		ReachElement re = _system.findReach(reachName);
		if(re == null) return;
		_routingPanel.savePanel(re);
		if(lossesPanel != null) lossesPanel.savePanel(re);
		if(obsDataPanel != null) obsDataPanel.savePanel(re);
		String colorName = _fillColorCombo.getSelectedColorName();
		// The "Default" entry maps back to a null color name, matching what fillForm selects for a
		// null color.
		if ("Default".equals(colorName))
			colorName = null;
		re.setFillColorName(colorName);
		re.setDescription(descriptionTxt.getText());
		// Marks the whole system dirty, clears this form's modified flag, and repaints the map so
		// a new fill color shows at once.
		_system.setModified(true);
		setModified(false);
		ClientApp.frame().getMapPanel().paintMap();
	}
	/**
	 * Unlike initForm this posts an error and returns false when no system is set or it has no
	 * reaches; otherwise it fills the combo, loads the selected reach and returns true.
	 */
	public boolean initDlg()
	{
		if(_system == null)
		{
			RMAIO.postError(this,"Invalid Reservoir Network");
			return false;
		}
		String [] reachNames = _system.getReachNames();
		if(reachNames == null || reachNames.length == 0)
		{
			RMAIO.postError(this,"Need to create a Reach first");
			return false;
		}
		reachCmb.removeAllItems();
		// The listener is detached while the names are added, so selections fired by addItem don't
		// reach reachChoice_StateChange; it is reattached afterwards.
		reachCmb.removeItemListener(this);

		for(int i=0; i<reachNames.length; i++)
			reachCmb.addItem(reachNames[i]);
			
		addReachListener();
		// After repopulation whichever item the combo reports as selected becomes the current
		// reach and is loaded.
		_currentReach = (String) reachCmb.getSelectedItem();
		fillForm(_currentReach);
		return true;
	}
	@Deprecated
	public void initForm()
	{
		// Silent variant of initDlg: it returns without a message when there is no system or name
		// list, and reports nothing back to the caller.
		if(_system == null)return;
		String [] reachNames = _system.getReachNames();
		if(reachNames == null)return;
		reachCmb.removeAllItems();
		reachCmb.removeItemListener(this);

		for(int i=0; i<reachNames.length; i++)
			reachCmb.addItem(reachNames[i]);
			
		addReachListener();
		_currentReach = (String) reachCmb.getSelectedItem();
		fillForm(_currentReach);
	}
	public void selectReach(String reachName){
		if (reachName == null) return;
		// setSelectedItem may fire the item listener, which can prompt to save the reach being
		// left and load the new one before this method loads it again directly.
		reachCmb.setSelectedItem(reachName);
		_currentReach = reachName;
		fillForm(_currentReach);
	}
	public void fillForm(String reachName){

		// Nothing changes when the name, the system or the ReachElement is missing, so the form
		// keeps its previous contents.
		if(reachName == null)return;
		if(_system == null)return;
		ReachElement re = _system.findReach(reachName);
		if(re == null) return;

		descriptionTxt.setText(re.getDescription());
		String colorName = re.getFillColorName();
		if (colorName == null)
			_fillColorCombo.setSelectedItem(_defaultFillColor);
		else
			_fillColorCombo.setSelectedColorName(colorName);
		
		// For the RssLp model the routing panel is reconfigured before every fill.
		if(_modelName.equalsIgnoreCase("RssLp")){
			_routingPanel.setupForRssLp();
		}
		_routingPanel.setTablePrintHeaders(_system, re);
		_routingPanel.fillPanel(re);
		if(lossesPanel != null) lossesPanel.setTablePrintHeaders(_system, re);
		if(lossesPanel != null) lossesPanel.fillPanel(re);
		if(obsDataPanel != null) obsDataPanel.fillPanel(re);
		// Clearing the flag after loading makes the freshly shown reach start unmodified, so the
		// next switch or close doesn't prompt about the load itself.
		setModified(false);
	}
	public  void clearForm(){
		descriptionTxt.setText("");
		_routingPanel.clearPanel();
		if(lossesPanel != null) lossesPanel.clearPanel();
		if(obsDataPanel != null) obsDataPanel.clearPanel();
	}
	
	public void setSystem(RssSystem system)
	{
		_system = system;
		// system must not be null, since its name goes into the title.
		this.setTitle("Reach Editor - Network: " + system.getName()); 
	}
	public void reachChoice_StateChange(){ 
		int answer = 0;
		String retStr;
		//----save form contents before letting user choose new reach
		if(isModified()  && isVisible() && _currentReach != null){
			answer = JOptionPane.showConfirmDialog(this,
				"Reach "+_currentReach+" has changed.  Save Changes?",
				"Save Changes to Reach", JOptionPane.YES_NO_OPTION);
			if(answer == JOptionPane.YES_OPTION) saveForm(_currentReach);
		}
		// A null selection leaves the current reach and the form unchanged.
		if( (retStr = (String)reachCmb.getSelectedItem()) == null)
			return;
		_currentReach = retStr; //assign selected reach
		fillForm(_currentReach);			
	}
	public void setAlternative(RssAlt rssAlt)
	{
		_routingPanel.setAlternative(rssAlt);
	}
}
