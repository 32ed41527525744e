/*
 * Modal dialog for editing the settings of one RssRun: lookback, start and end dates and times,
 * time step, log level, and two compute flags. The constructors build the whole form once through
 * buildControls. Showing the dialog calls fillForm, which fetches the run's RunDataRecord and
 * copies its fields into the controls; validateAndSet copies the controls back into that record
 * and hands it to the run. Both return at once until setRunObj has supplied a run, so setRunObj
 * must be called before the dialog is shown. OK writes, refreshes, hides and asks the client
 * application's current mode to update its manager maps; Apply only writes; Cancel hides and
 * disposes; Close and the window's close box only hide.
 */
package hec.rss.server;

import hec.clientapp.client.ClientApp;
import hec.rss.model.RssRun;
import hec.rss.model.RunDataRecord;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

import rma.swing.RmaFrame;
import rma.swing.RmaInsets;
import rma.swing.RmaJ24HourTimeField;
import rma.swing.RmaJCalendarField;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTextField;

/**
 * The dialog is its own ActionListener, registered on the Close menu item and on the OK, Apply and
 * Cancel buttons.
 */
public	class RssComputeFrame extends RmaJDialog
	implements ActionListener
{ 
	private RmaFrame			_rmaFrame	= null;
	/**
	 * The record the form reads from and writes to; fillForm replaces it with the run's own
	 * record, and validateAndSet needs it to be non-null whenever a run is set, so fillForm or
	 * setDataRecord must have run first.
	 */
	private RunDataRecord 		_runDataRecord = null;
	/**
	 * Null until setRunObj; while null, both fillForm and validateAndSet leave the form and the
	 * record untouched.
	 */
	private RssRun				_run		= null;
	private String				_system		= new String();
	private	String				_dataSet	= new String();
	
	/**
	 * Package-visible control fields, all created in buildControls and read by fillForm and
	 * validateAndSet.
	 */
	JTabbedPane 	tabPanel1;
	JPanel 		panel1;
	RmaJTextField 	_systemTxt;
	RmaJTextField 	_dataSetTxt;
	RmaJTextField 	_startDateTxt;
	RmaJTextField 	_endDateTxt;
	RmaJTextField 	_lookbackDateTxt;
	RmaJTextField 	_startTimeTxt;
	RmaJTextField 	_endTimeTxt;
	RmaJTextField 	_lookbackTimeTxt;
	JLabel 		labelSystem;
	JLabel 		labelDataSet;
	JLabel 		labelStartDate;
	JLabel		labelEndDate;
	JLabel		labelLookBackDate;
	JLabel 		labelStartingTime;
	JLabel 		labelEndingTime;
	JLabel 		lablelLookBackTime;
	JComboBox 	_timeIntervalChoice;
	JComboBox	_logLevelChoice;
	JLabel 		labelTimeInterval;
	JLabel 		labelLogLevel;
	JButton 		_runCmd;
	JButton 		_viewCmd;
	JCheckBox 	_computeFlow;
	JCheckBox 	_computeHoldouts;
	JPanel 		panel2;
	JButton 		_cmdApply;
	JButton 		_cmdCancel;
	JButton 		_cmdOK;
	JMenuBar 	menuBar1;
	JMenu 			_fileMnu;
	JMenuItem 			menuItem7;
	JMenuItem 			_closeCmd;
	JMenu 			_helpMnu;
	JMenuItem 			menuItem9;
	
    public void init()
    {
    }
    
    /**
     * Builds the form with the given frame as the dialog's owner.
     */
    public RssComputeFrame(Frame parent)
    {
    	super(parent);
    	buildControls();
    }

    public RssComputeFrame()
    {
	super();
    	buildControls();
    }

    /**
     * Lays out the content pane as a grid: the tabbed pane in row 0 across three columns,
     * OK/Apply/Cancel in row 1. The tab uses rows 0 (alternative), 2 (lookback), 3 (start), 4
     * (end), 5 (time interval), 6 (log level) and 7 (options and the two extra buttons).
     */
    private void buildControls()
    { 	
    	// Because the dialog is modal, a call to setVisible(true) blocks its caller until the
    	// dialog is hidden again.
    	setModal(true);
		GridBagLayout layout = new GridBagLayout();
		getContentPane().setLayout(layout);
		// This calls the overridden setVisible; with false it skips fillForm, so construction
		// never reads the run.
		setVisible(false);
		setSize(541,380);
		setLocation();
		tabPanel1 = new JTabbedPane();
		GridBagConstraints constraints;
		constraints = new GridBagConstraints();
		constraints.gridx  = 0;
		constraints.gridy  = 0;
		constraints.gridwidth = 3;
		constraints.weightx = 1.0D;
		constraints.weighty = 1.0D;
		constraints.fill   = GridBagConstraints.BOTH;
		constraints.insets = RmaInsets.insets (12,12,2,8);
		getContentPane().add(tabPanel1, constraints);
		panel1 = new JPanel();
		GridBagLayout layout1 = new GridBagLayout();
		panel1.setLayout(layout1);
		panel1.setVisible(false);
		panel1.setBounds(12,33,497,244);
		tabPanel1.add("Run Specification", panel1);
		_systemTxt = new RmaJTextField();
		_systemTxt.setEditable(false);
		// These bounds are replaced by panel1's GridBagLayout, which places the field from the
		// constraints below.
		_systemTxt.setBounds(113,15,376,23);
		GridBagConstraints constraints1;
		constraints1 = new GridBagConstraints();
		constraints1.gridx  = 1;
		constraints1.gridy  = 0;
		constraints1.gridwidth = 4;		
		constraints1.weightx = 100.0D;
		constraints1.anchor = GridBagConstraints.NORTHWEST;
		constraints1.fill   = GridBagConstraints.HORIZONTAL;
		constraints1.insets = RmaInsets.insets (15,0,0,8);
		panel1.add(_systemTxt, constraints1);
		// A displayed mnemonic together with setLabelFor makes Alt plus the letter move focus to
		// the labelled field.
		labelLookBackDate = new JLabel ("Lookback Date");	
		labelLookBackDate.setDisplayedMnemonic('D');
		GridBagConstraints constraints2;
		constraints2 = new GridBagConstraints();
		constraints2.gridx  = 0;
		constraints2.gridy  = 2;
		constraints2.anchor = GridBagConstraints.NORTHWEST;
		constraints2.fill   = GridBagConstraints.NONE;
		constraints2.insets = RmaInsets.insets (5,12,0,0);
		panel1.add(labelLookBackDate, constraints2);
		// Date fields use the DDMMMYYYY pattern and are held in RmaJTextField variables, so they
		// are text fields whose getText and setText feed the record strings directly.
		_lookbackDateTxt = new RmaJCalendarField ("DDMMMYYYY","");
		labelLookBackDate.setLabelFor(_lookbackDateTxt);
		GridBagConstraints constraints3;
		constraints3 = new GridBagConstraints();
		constraints3.gridx  = 1;
		constraints3.gridy  = 2;
		constraints3.weightx = 1.0D;
		constraints3.anchor = GridBagConstraints.NORTHWEST;
		constraints3.fill   = GridBagConstraints.HORIZONTAL;
		constraints3.insets = RmaInsets.insets (5,0,0,0);
		panel1.add(_lookbackDateTxt, constraints3);
		lablelLookBackTime = new JLabel ("Lookback Time");
		lablelLookBackTime.setDisplayedMnemonic('T');
		GridBagConstraints constraints4;
		constraints4 = new GridBagConstraints();
		constraints4.gridx  = 2;
		constraints4.gridy  = 2;
		constraints4.anchor = GridBagConstraints.NORTHWEST;
		constraints4.fill   = GridBagConstraints.NONE;
		constraints4.insets = RmaInsets.insets (5,12,0,0);
		panel1.add(lablelLookBackTime, constraints4);
		// Time fields are 24-hour time entry fields, also read and written as plain text by
		// fillForm and validateAndSet.
		_lookbackTimeTxt = new RmaJ24HourTimeField();
		lablelLookBackTime.setLabelFor(_lookbackTimeTxt);
		GridBagConstraints constraints5;
		constraints5 = new GridBagConstraints();
		constraints5.gridx  = 3;
		constraints5.gridy  = 2;
		constraints5.weightx = 1.0D;
		constraints5.anchor = GridBagConstraints.NORTHWEST;
		constraints5.fill   = GridBagConstraints.HORIZONTAL;
		constraints5.insets = RmaInsets.insets (5,0,0,8);
		panel1.add(_lookbackTimeTxt, constraints5);
		labelStartDate = new JLabel ("Starting Date");	
		labelStartDate.setDisplayedMnemonic('e');
		GridBagConstraints constraints6;
		constraints6 = new GridBagConstraints();
		constraints6.gridx  = 0;
		constraints6.gridy  = 3;
		constraints6.anchor = GridBagConstraints.NORTHWEST;
		constraints6.fill   = GridBagConstraints.NONE;
		constraints6.insets = RmaInsets.insets (5,12,0,0);
		panel1.add(labelStartDate, constraints6);
		_startDateTxt = new RmaJCalendarField ("DDMMMYYYY","");
		labelStartDate.setLabelFor(_startDateTxt);
		GridBagConstraints constraints7;
		constraints7 = new GridBagConstraints();
		constraints7.gridx  = 1;
		constraints7.gridy  = 3;
		constraints7.weightx = 1.0D;
		constraints7.anchor = GridBagConstraints.NORTHWEST;
		constraints7.fill   = GridBagConstraints.HORIZONTAL;
		constraints7.insets = RmaInsets.insets (5,0,0,0);
		panel1.add(_startDateTxt, constraints7);
		labelStartingTime = new JLabel ("Starting Time");
		labelStartingTime.setDisplayedMnemonic('i');
		GridBagConstraints constraints8;
		constraints8 = new GridBagConstraints();
		constraints8.gridx  = 2;
		constraints8.gridy  = 3;
		constraints8.gridwidth = 2;		
		constraints8.anchor = GridBagConstraints.NORTHWEST;
		constraints8.fill   = GridBagConstraints.NONE;
		constraints8.insets = RmaInsets.insets (5,12,0,0);
		panel1.add(labelStartingTime, constraints8);
		_startTimeTxt = new RmaJ24HourTimeField();
		labelStartingTime.setLabelFor(_startTimeTxt);
		GridBagConstraints constraints9;
		constraints9 = new GridBagConstraints();
		constraints9.gridx  = 3;
		constraints9.gridy  = 3;
		constraints9.weightx = 1.0D;
		constraints9.anchor = GridBagConstraints.NORTHWEST;
		constraints9.fill   = GridBagConstraints.HORIZONTAL;
		constraints9.insets = RmaInsets.insets (5,0,0,8);
		panel1.add(_startTimeTxt, constraints9);
		labelEndDate = new JLabel ("Ending Date");	
		labelEndDate.setDisplayedMnemonic('n');
		GridBagConstraints constraints10;
		constraints10 = new GridBagConstraints();
		constraints10.gridx  = 0;
		constraints10.gridy  = 4;
		constraints10.anchor = GridBagConstraints.NORTHWEST;
		constraints10.fill   = GridBagConstraints.NONE;
		constraints10.insets = RmaInsets.insets (5,12,0,0);
		panel1.add(labelEndDate, constraints10);
		_endDateTxt = new RmaJCalendarField ("DDMMMYYYY","");
		labelEndDate.setLabelFor(_endDateTxt);
		GridBagConstraints constraints11;
		constraints11 = new GridBagConstraints();
		constraints11.gridx  = 1;
		constraints11.gridy  = 4;
		constraints11.weightx = 1.0D;
		constraints11.anchor = GridBagConstraints.NORTHWEST;
		constraints11.fill   = GridBagConstraints.HORIZONTAL;
		constraints11.insets = RmaInsets.insets (5,0,0,0);
		panel1.add(_endDateTxt, constraints11);
		labelEndingTime = new JLabel ("Ending Time");
		labelEndingTime.setDisplayedMnemonic('m');
		GridBagConstraints constraints12;
		constraints12 = new GridBagConstraints();
		constraints12.gridx  = 2;
		constraints12.gridy  = 4;
		constraints12.anchor = GridBagConstraints.NORTHWEST;
		constraints12.fill   = GridBagConstraints.NONE;
		constraints12.insets = RmaInsets.insets (5,12,0,0);
		panel1.add(labelEndingTime, constraints12);
		_endTimeTxt = new RmaJ24HourTimeField();
		labelEndingTime.setLabelFor(_endTimeTxt);
		GridBagConstraints constraints13;
		constraints13 = new GridBagConstraints();
		constraints13.gridx  = 3;
		constraints13.gridy  = 4;
		constraints13.weightx = 1.0D;
		constraints13.anchor = GridBagConstraints.NORTHWEST;
		constraints13.fill   = GridBagConstraints.HORIZONTAL;
		constraints13.insets = RmaInsets.insets (5,0,0,8);
		panel1.add(_endTimeTxt, constraints13);
		// Added after the field it labels, but GridBagLayout places components by gridx and gridy,
		// not by the order they are added.
		labelSystem = new JLabel ("Alternative");
		labelSystem.setDisplayedMnemonic('A');
		labelSystem.setLabelFor(_systemTxt);
		GridBagConstraints constraints14;
		constraints14 = new GridBagConstraints();
		constraints14.gridx  = 0;
		constraints14.gridy  = 0;
		constraints14.gridwidth = 4;		
		constraints14.anchor = GridBagConstraints.NORTHWEST;
		constraints14.fill   = GridBagConstraints.NONE;
		constraints14.insets = RmaInsets.insets (15,12,0,0);
		panel1.add(labelSystem, constraints14);
		_timeIntervalChoice = new RmaJComboBox();
		GridBagConstraints constraints15;
		constraints15 = new GridBagConstraints();
		constraints15.gridx  = 1;
		constraints15.gridy  = 5;
		constraints15.anchor = GridBagConstraints.NORTHWEST;
		constraints15.fill   = GridBagConstraints.HORIZONTAL;
		constraints15.insets = RmaInsets.insets (5,0,0,0);
		panel1.add(_timeIntervalChoice, constraints15);
		_logLevelChoice = new RmaJComboBox();
		GridBagConstraints constraints16;
		constraints16 = new GridBagConstraints();
		constraints16.gridx  = 1;
		constraints16.gridy  = 6;
		constraints16.anchor = GridBagConstraints.NORTHWEST;
		constraints16.fill   = GridBagConstraints.HORIZONTAL;
		constraints16.insets = RmaInsets.insets (5,0,0,0);
		panel1.add(_logLevelChoice, constraints16);
		labelTimeInterval = new JLabel ("Time Interval");
		labelTimeInterval.setDisplayedMnemonic('v');
		labelTimeInterval.setLabelFor(_timeIntervalChoice);
		GridBagConstraints constraints17;
		constraints17 = new GridBagConstraints();
		constraints17.gridx  = 0;
		constraints17.gridy  = 5;
		constraints17.anchor = GridBagConstraints.NORTHWEST;
		constraints17.fill   = GridBagConstraints.NONE;
		constraints17.insets = RmaInsets.insets (5,12,0,0);
		panel1.add(labelTimeInterval, constraints17);
		labelLogLevel = new JLabel ("Log Level");
		labelLogLevel.setDisplayedMnemonic('L');
		labelLogLevel.setLabelFor(_logLevelChoice);
		GridBagConstraints constraints18;
		constraints18 = new GridBagConstraints();
		constraints18.gridx  = 0;
		constraints18.gridy  = 6;
		// Rows 6 and 7 both carry weighty 1.0, so they share any extra vertical space of the tab.
		constraints18.weighty = 1.0D;
		constraints18.anchor = GridBagConstraints.NORTHWEST;
		constraints18.fill   = GridBagConstraints.NONE;
		constraints18.insets = RmaInsets.insets (5,12,0,0);
		panel1.add(labelLogLevel, constraints18);
		
		// Nested grid with a titled border that stacks the two compute checkboxes in its rows 0
		// and 1.
		JPanel subPanel = new JPanel();
		subPanel.setLayout(new GridBagLayout());
		subPanel.setBorder(new TitledBorder("Compute Options"));
		GridBagConstraints constraints19;
		constraints19 = new GridBagConstraints();
		constraints19.gridx  = 0;
		constraints19.gridy  = 7;
		constraints19.gridwidth = 2;		
		constraints19.weighty = 1.0D;
		constraints19.anchor = GridBagConstraints.NORTHWEST;
		constraints19.fill   = GridBagConstraints.NONE;
		constraints19.insets = RmaInsets.insets (5,12,0,0);
		panel1.add(subPanel, constraints19);
		_computeFlow = new JCheckBox ("Compute Unregulated Flow");
		_computeFlow.setMnemonic('U');
		GridBagConstraints constraints20;
		constraints20 = new GridBagConstraints();
		constraints20.gridx  = 0;
		constraints20.gridy  = 0;
		constraints20.anchor = GridBagConstraints.NORTHWEST;
		constraints20.fill   = GridBagConstraints.NONE;
		constraints20.insets = RmaInsets.insets (0,0,0,0);
		subPanel.add(_computeFlow, constraints20);
		_computeHoldouts = new JCheckBox ("Compute Reservoir Holdouts");
		_computeHoldouts.setMnemonic('R');
		GridBagConstraints constraints21;
		constraints21 = new GridBagConstraints();
		constraints21.gridx  = 0;
		constraints21.gridy  = 1;
		constraints21.anchor = GridBagConstraints.NORTHWEST;
		constraints21.fill   = GridBagConstraints.NONE;
		constraints21.insets = RmaInsets.insets (0,0,0,0);
		subPanel.add(_computeHoldouts, constraints21);
		_runCmd = new JButton ("Run RSS");
		_runCmd.setActionCommand ("button");
		GridBagConstraints constraints22;
		constraints22 = new GridBagConstraints();
		constraints22.gridx  = 1;
		constraints22.gridy  = 7;
		constraints22.weighty = 1.0D;
		constraints22.anchor = GridBagConstraints.SOUTH;
		constraints22.fill   = GridBagConstraints.HORIZONTAL;
		constraints22.insets = RmaInsets.insets (17,20,14,0);
		panel1.add(_runCmd, constraints22);
		_viewCmd = new JButton ("View Output");
		_viewCmd.setActionCommand ("button");
		GridBagConstraints constraints23;
		constraints23 = new GridBagConstraints();
		constraints23.gridx  = 2;
		constraints23.gridy  = 7;
		constraints23.anchor = GridBagConstraints.SOUTH;
		constraints23.fill   = GridBagConstraints.HORIZONTAL;
		constraints23.insets = RmaInsets.insets (17,12,14,0);
		panel1.add(_viewCmd, constraints23);
		_cmdOK = new JButton ("OK");
		GridBagConstraints constraints24;
		constraints24 = new GridBagConstraints();
		constraints24.gridx  = 0;
		constraints24.gridy  = 1;
		constraints24.weightx = 1.0D;
		constraints24.anchor = GridBagConstraints.EAST;
		constraints24.fill   = GridBagConstraints.NONE;
		constraints24.insets = RmaInsets.insets (5,5,5,5);
		// ipadx widens OK by 45 pixels beyond its preferred width (Apply and Cancel get 20).
		// weightx 1.0 with an EAST anchor lets OK's column take the spare width and pushes the
		// button row to the right.
		constraints24.ipadx = 45;
		getContentPane().add(_cmdOK, constraints24);
		_cmdApply = new JButton ("Apply");
		GridBagConstraints constraints25;
		constraints25 = new GridBagConstraints();
		constraints25.gridx  = 1;
		constraints25.gridy  = 1;
		constraints25.anchor = GridBagConstraints.EAST;
		constraints25.fill   = GridBagConstraints.HORIZONTAL;
		constraints25.insets = RmaInsets.insets (5,0,5,0);
		constraints25.ipadx = 20;
		getContentPane().add(_cmdApply, constraints25);
		_cmdCancel = new JButton ("Cancel");
		GridBagConstraints constraints26;
		constraints26 = new GridBagConstraints();
		constraints26.gridx  = 2;
		constraints26.gridy  = 1;
		constraints26.anchor = GridBagConstraints.NORTHEAST;
		constraints26.fill   = GridBagConstraints.NONE;
		constraints26.insets = RmaInsets.insets (5,5,5,10);
		constraints26.ipadx = 20;
		getContentPane().add(_cmdCancel, constraints26);
		setTitle("PriroVan Run Editor");
		
		menuBar1 = new JMenuBar ();
		_fileMnu = new JMenu ("File");
		_fileMnu.setMnemonic('F');
		menuItem7 = new JMenuItem ("Print Run File");
		menuItem7.setMnemonic('P');
		menuItem7.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK, false)); 

		_fileMnu.add(menuItem7);
		_fileMnu.addSeparator();
		_closeCmd = new JMenuItem ("Close");
		_closeCmd.setMnemonic('C');
		// Ctrl+W fires the Close item, which only hides the dialog.
		_closeCmd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK, false)); 
		_fileMnu.add(_closeCmd);
		menuBar1.add(_fileMnu);
		_helpMnu = new JMenu ("Help");
		_helpMnu.setMnemonic('H');
		// The About item gets A as its mnemonic through the constructor and starts disabled.
		menuItem9 = new JMenuItem ("About",KeyEvent.VK_A );
		menuItem9.setEnabled(false);
		_helpMnu.add(menuItem9);
		menuBar1.add(_helpMnu);
		setJMenuBar(menuBar1);

		// The close box is routed through SymWindow to Frame1_WindowClosing, which hides rather
		// than disposes.
		addWindowListener(new SymWindow (this)); 
		_closeCmd.addActionListener(this);
		_cmdApply.addActionListener(this);
		_cmdCancel.addActionListener(this);
		_cmdOK.addActionListener(this);
		registerEnterKey(true);//allows enter key to do stuff
		registerEscapeKey(true);//allows escape key to do stuff

		// Both buttons stay in the grid, but GridBagLayout gives no space to components that are
		// not visible.
		_runCmd.setVisible(false);
		_viewCmd.setVisible(false);

		// The time step is kept in the record as one of these exact strings: validateAndSet stores
		// the selected string, and fillForm selects it again by equality. The default index 2 is
		// "1 HOUR".
		_timeIntervalChoice.addItem(new String("15 MINUTE"));
		_timeIntervalChoice.addItem(new String("30 MINUTE"));
		_timeIntervalChoice.addItem(new String("1 HOUR"));
		_timeIntervalChoice.addItem(new String("3 HOUR"));
		_timeIntervalChoice.addItem(new String("6 HOUR"));
		_timeIntervalChoice.addItem(new String("8 HOUR"));
		_timeIntervalChoice.addItem(new String("12 HOUR"));
		_timeIntervalChoice.addItem(new String("1 DAY"));
		_timeIntervalChoice.setSelectedIndex(2);

		// Log level N sits at index N-1. validateAndSet stores index+1 and fillForm selects
		// level-1; for example level 5 is index 4, shown as "5". The default index 2 means level
		// 3.
		_logLevelChoice.addItem(new String("1"));
		_logLevelChoice.addItem(new String("2"));
		_logLevelChoice.addItem(new String("3"));
		_logLevelChoice.addItem(new String("4"));
		_logLevelChoice.addItem(new String("5"));
		_logLevelChoice.addItem(new String("6"));
		_logLevelChoice.addItem(new String("7"));
		_logLevelChoice.addItem(new String("8"));
		_logLevelChoice.addItem(new String("9"));
		_logLevelChoice.addItem(new String("10"));
		_logLevelChoice.setSelectedIndex(2);
	
		 // Makes the dialog displayable, creating its native peer, before it is first shown.
		 addNotify();
	}
    
    /**
     * Runs the no-argument constructor, then replaces the title it set.
     */
    public RssComputeFrame(String title)
    {
        this();
        setTitle(title);
    }

    /**
     * Shows or hides the component depending on the value of parameter b.
     * @param b If true, shows the component; otherwise, hides the component.
     * @see java.awt.Component#isVisible
     */
    public void setVisible(boolean b)
    {
        // fillForm has to run before super.setVisible, because for a modal dialog that call blocks
        // until the dialog closes. So every showing reloads from the run's record and drops edits
        // that were never applied.
        if(b)
        {
        	//fill form with stuff
        	fillForm();
        }
        super.setVisible(b);
    }

	/**
	 * Dispatches by the identity of the event source. Sources other than the four registered
	 * components fall through and do nothing.
	 */
	public void actionPerformed(ActionEvent event) 
	{
		Object object = event.getSource();
		if (object == _closeCmd) 
			CloseCmd_Action(event);
		else if (object == _cmdApply) 
			ApplyCmd_Action(event);
		else if (object == _cmdCancel) 
			CancelCmd_Action(event);
		else if (object == _cmdOK) 
			OKCmd_Action(event);
	}
	
	/**
	 * Only hides the dialog, so unlike Cancel it stays usable for the next showing.
	 */
	void Frame1_WindowClosing(WindowEvent event) 
	{
		hide();
	}
	
	/**
	 * Hides without writing the form back, so the record keeps its last applied values, then
	 * dispose releases the dialog's native resources.
	 */
	void CancelCmd_Action(ActionEvent event) 
	{		
		this.setVisible(false);
		this.dispose();
	}	



	/**
	 * The order matters: validateAndSet writes the form into the record and the run, fillForm
	 * reloads from the run so the controls show what it now holds, hiding releases the caller
	 * blocked in setVisible(true), and the current mode's manager maps are updated last. With no
	 * run set, the first two steps do nothing but the dialog still hides and the maps are still
	 * updated.
	 */
	void OKCmd_Action(ActionEvent event) 
	{		
		validateAndSet();
		fillForm();
		//now dismiss itself
		this.setVisible(false);
		//update the manager maps of the current mode
		ClientApp.app();
		ClientApp.frame().getCurrentMode().updateManagerMaps();
	
	}



	/**
	 * Writes the form into the run but neither closes nor refreshes the dialog.
	 */
	void ApplyCmd_Action(ActionEvent event) 
	{		
		validateAndSet();
	}

		
	void CloseCmd_Action(ActionEvent event) 
	{		
		this.setVisible(false);
	}
	
	public void setParent(RmaFrame  rmaFrame)
	{
		_rmaFrame = rmaFrame;
	}
	
	/**
	 * Sets the record that validateAndSet will fill. The next fillForm replaces it with the record
	 * obtained from the run.
	 */
	public void setDataRecord(RunDataRecord record)
	{
		_runDataRecord = record;
	}
	
	/**
	 * Copies the controls into the record: date and time text as entered, the time step as its
	 * selected string, the log level as selected index plus one, and the checkboxes as booleans.
	 * It then passes the record to the run.
	 */
	public void validateAndSet()
	{	
		if (_run == null)
			return; //nothing to validate and set?
			
		//copy the form into the data record
		_runDataRecord._startDate = _startDateTxt.getText();
		_runDataRecord._endDate = _endDateTxt.getText();
		_runDataRecord._lookbackDate = _lookbackDateTxt.getText();
		_runDataRecord._lookbackTime = _lookbackTimeTxt.getText();
		_runDataRecord._startTimeString = _startTimeTxt.getText();
		_runDataRecord._endTimeString = _endTimeTxt.getText();
		_runDataRecord._timeStepString = (String)_timeIntervalChoice.getSelectedItem();		
		// Selected index 0 ("1") gives level 1, and index 9 ("10") gives level 10.
		_runDataRecord.logLevel = _logLevelChoice.getSelectedIndex()+1;
		_runDataRecord._computeUnregFlow = _computeFlow.isSelected();
		_runDataRecord._computeResHoldouts = _computeHoldouts.isSelected();
		//now set it.
		_run.setDataRecord(_runDataRecord);
	}
	
	/**
	 * Afterwards _runDataRecord is the object the run returned, so a later validateAndSet writes
	 * into that same object before passing it back to the run.
	 */
	public void fillForm()
	{
		if (_run == null)
			return; //nothing to fill from?
			
		//get the data from the data record
		_runDataRecord=_run.getDataRecord();
	
		// The read-only Alternative field shows the run's alternative path converted by the run's
		// getRelativePath.
		_systemTxt.setText(_run.getRelativePath(_run.getAltPath()));
		_startDateTxt.setText(_runDataRecord._startDate);
		_endDateTxt.setText(_runDataRecord._endDate);
		_lookbackDateTxt.setText(_runDataRecord._lookbackDate);
		_lookbackTimeTxt.setText(_runDataRecord._lookbackTime);
		_startTimeTxt.setText(_runDataRecord._startTimeString);
		_endTimeTxt.setText(_runDataRecord._endTimeString);
		// The combo box is not editable, so a string that is not in the interval list leaves the
		// current selection unchanged.
		_timeIntervalChoice.setSelectedItem(_runDataRecord._timeStepString);
		_logLevelChoice.setSelectedIndex(_runDataRecord.logLevel-1);
		_computeFlow.setSelected(_runDataRecord._computeUnregFlow);
		_computeHoldouts.setSelected(_runDataRecord._computeResHoldouts);
	}
	
	public void setRunObj(RssRun run)
	{
		_run = run;
	}

	/**
	 * A null system is stored as an empty string, so _system is never null after this call.
	 */
	public void setSystem(String system) 
	{
		if (system ==null)
		{
			_system = new String("");
			return;
		}
		_system = system;
	}
	/**
	 * A null data set is likewise stored as an empty string.
	 */
	public void setDataSet(String dataset) 
	{
		if (dataset ==null)
		{
			_dataSet = new String("");
			return;
		}
		_dataSet = dataset;
	}	

	/**
	 * Window listener that forwards closing events to the dialog's close handler.
	 */
	class SymWindow extends WindowAdapter
	{
	    private RssComputeFrame targetFrame;

	    SymWindow(RssComputeFrame frame)
	    {
	        targetFrame = frame;
	    }

	    /**
	     * Acts only when the event comes from the dialog this adapter was built for.
	     */
	    public void windowClosing(WindowEvent event)
	    {
	        Object object = event.getSource();
	        if(object == targetFrame)
	            targetFrame.Frame1_WindowClosing(event);
	    }
	}
}
