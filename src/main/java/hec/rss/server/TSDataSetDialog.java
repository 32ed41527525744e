/*
 * Shows a window for pointing each time-series record of a TSDataSet at a DSS file and pathname.
 * setTSDataSet loads the records into the upper selection table and puts the distinct file names
 * in the file combo box. Choosing or opening a file sets the shared _dssIdentifier, rebuilds the
 * six part filter lists from a DSSManager catalog search, and fills the lower parts table from a
 * wildcard search. Select copies the chosen parts row into the chosen record row, and OK writes
 * every row back into the dataset before hiding the window.
 */
package hec.rss.server;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.TSDataSet;
import hec.heclib.dss.DSSPathname;
import hec.io.DSSIdentifier;
import hec.model.TSRecord;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import mil.army.usace.hec.rmi.client.RmiFileDialog;
import mil.army.usace.hec.rmi.csinterface.DSSManager;

import rma.swing.JComboBoxEx;
import rma.swing.RmaImage;
import rma.swing.RmaInsets;
import rma.swing.list.RmaListModel;
import rma.swing.table.RmaTableModel;
import rma.swing.table.RmaTableSorter;

/**
 * Widget fields are package-private so the TSDataSetDialog$Sym listener classes can compare event
 * sources against them and call the handlers.
 */
public class TSDataSetDialog extends JFrame 
{
	// Used by addNotify
	boolean fComponentsAdjusted = false;
	JPanel jPanelTop;
	JLabel jLabelRiver;
	JLabel jLabelReach;
	JLabel jLabelRS;
	JButton jButtonDelete;
	JButton jButtonAdd;
	JPanel jPanelFile;
	JLabel jLabelFile;
	JButton jButtonUpdate;
	JPanel jPanelFilter;
	JLabel jLabelA;
	JLabel jLabelB;
	JLabel jLabelC;
	JLabel jLabelD;
	JLabel jLabelE;
	JLabel jLabelF;
	JPanel jPanelButtons;
	JButton jButtonSelect;
	JButton jButtonOk;
	JButton jButtonCancel;
	JButton jButtonHelp;
	/**
	 * These three combos sit in the top panel, which is hidden. The River and Reach handlers only
	 * clear the combo below them.
	 */
	JComboBoxEx jComboBoxRiver;
	JComboBoxEx jComboBoxReach;
	JComboBoxEx jComboBoxRS;
	JComboBoxEx jComboBoxFile;
	JComboBoxEx jComboBoxA;
	JComboBoxEx jComboBoxB;
	JComboBoxEx jComboBoxC;
	JComboBoxEx jComboBoxD;
	JComboBoxEx jComboBoxE;
	JComboBoxEx jComboBoxF;
	JButton jButtonOpen;
	/**
	 * Holds catalog search results, one row per pathname with columns A to F. fillPartsTable
	 * appends rows after the current last row, so callers clear it before each search.
	 */
	RmaTableModel dataModelParts;
	/**
	 * Holds one row per loaded TSRecord: name, parameter, DSS file and parts A, B, C, E and F.
	 * There is no D column, and saveForm writes D as empty.
	 */
	RmaTableModel dataModelSelect;
	JTable jTableParts;
	JTable jTableSelect;
	/**
	 * Kept in a field so the code that repopulates combo boxes can detach and reattach this same
	 * listener instance.
	 */
	TSDataSetDialog$SymItem lSymItem;

	String recentDirectory = null;
	/**
	 * When non-null, loadForm loads only the records that getFilteredTSRecords returns for this
	 * list. It must be set before setTSDataSet for it to apply.
	 */
	Vector _tsproxyFilterList = null;
	/**
	 * Shows dataModelParts in header-sorted order. jButtonSelect reads through it so the values it
	 * copies match the row the user selected in the view.
	 */
	RmaTableSorter _sorterParts = null;
	TSDataSet _tsDataSet = null;
	/**
	 * A single identifier whose file name is replaced by Open and by the file combo. Every catalog
	 * search runs against it.
	 */
	DSSIdentifier _dssIdentifier = new DSSIdentifier();
	/**
	 * Computed while the dialog is built, so ClientApp's workspace must exist before construction.
	 * It is the starting folder of the Open dialog unless setDefaultDir replaces it.
	 */
	String _defaultDir = ClientApp.Workspace().getWorkspacePath() + "/shared";
	// variables used to track the state of the dialog
	public boolean isClosing = false;
	/**
	 * ok is set true only on the OK path, which saves the form first. cancel is set only by Cancel
	 * or Escape.
	 */
	public boolean ok = false;
	public boolean cancel = false;

  /**
   * Default Constructor
   */
  public TSDataSetDialog() 
  {      
    // Builds the content pane as one GridBagLayout column: row 0 is the hidden river panel, 1 the
    // selection table, 2 the file row, 3 the filters, 4 the parts table and 5 the buttons.
    setTitle("Set Locations for DSS Connections");
    getContentPane().setLayout(new GridBagLayout());
    // pack() later resizes the frame to its preferred size, so this size does not last.
    setSize(450, 350);    

	GridBagConstraints gbc;
	jPanelTop = new JPanel(new GridBagLayout());
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 100;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(10,10,0,10);
	getContentPane().add(jPanelTop, gbc);

	jLabelRiver = new javax.swing.JLabel();
	jLabelRiver.setText("River:");
	// Explicit bounds like these are replaced when the GridBagLayout lays out the container.
	jLabelRiver.setBounds(-1,6,38,15);		
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 5;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,0,0,0);
	jPanelTop.add(jLabelRiver, gbc);

	jLabelReach = new javax.swing.JLabel();
	jLabelReach.setText("Reach:");
	jLabelReach.setBounds(-1,32,38,15);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.weightx = 5;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,0,0,0);
	jPanelTop.add(jLabelReach, gbc);

	jLabelRS = new javax.swing.JLabel();
	jLabelRS.setText("River Station:");
	jLabelRS.setBounds(164,32,71,15);
	gbc = new GridBagConstraints();
	gbc.gridx = 2;
	gbc.gridy = 1;
	gbc.weightx = 5;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,5,0,0);
	jPanelTop.add(jLabelRS, gbc);

	jButtonDelete = new javax.swing.JButton();
	jButtonDelete.setText("Delete row from table");
	jButtonDelete.setActionCommand("Delete row from table");
	jButtonDelete.setBounds(367,0,164,25);
	gbc = new GridBagConstraints();
	gbc.gridx = 4;
	gbc.gridy = 0;
	gbc.weightx = 100;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,10,2,0);
	jPanelTop.add(jButtonDelete, gbc);

	jButtonAdd = new javax.swing.JButton();
	jButtonAdd.setText("Add selected location to table");
	jButtonAdd.setActionCommand("Add selected location to table");
	jButtonAdd.setBounds(367,27,164,25);
	gbc = new GridBagConstraints();
	gbc.gridx = 4;
	gbc.gridy = 1;
	gbc.weightx = 100;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,10,0,0);
	jPanelTop.add(jButtonAdd, gbc);

	jPanelFile = new JPanel(new GridBagLayout());
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.weightx = 100;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,10,5,10);
	getContentPane().add(jPanelFile, gbc);

	jLabelFile = new javax.swing.JLabel();
	jLabelFile.setDisplayedMnemonic('S');
	jLabelFile.setText("DSS File:");
	jLabelFile.setBounds(0,5,51,15);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 10;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.insets = RmaInsets.insets(0,0,0,0);
	jPanelFile.add(jLabelFile, gbc);

	
	jButtonUpdate = new javax.swing.JButton();
	jButtonUpdate.setText("Update catalog");
	jButtonUpdate.setActionCommand("Update catalog");
	jButtonUpdate.setMnemonic('U');
	gbc = new GridBagConstraints();
	gbc.gridx = 3;
	gbc.gridy = 0;
	gbc.insets = RmaInsets.insets(0,0,0,0);
	jPanelFile.add(jButtonUpdate, gbc);


	jPanelFilter = new JPanel(new GridBagLayout());
	jPanelFilter.setAlignmentX(1.0f);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 3;
	gbc.weightx = 100;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,10,0,10);
	getContentPane().add(jPanelFilter, gbc);

	jLabelA = new javax.swing.JLabel();
	jLabelA.setDisplayedMnemonic('A');
	jLabelA.setText("Filter A");
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 30;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,0,0,0);
	jPanelFilter.add(jLabelA, gbc);

	jLabelB = new javax.swing.JLabel();
	jLabelB.setDisplayedMnemonic('B');
	jLabelB.setText("Filter B");
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.weightx = 30;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,0,0,0);
	jPanelFilter.add(jLabelB, gbc);

	jLabelC = new javax.swing.JLabel();
	jLabelC.setDisplayedMnemonic('C');
	jLabelC.setText("Filter C");
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.weightx = 30;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,0,0,0);
	jPanelFilter.add(jLabelC, gbc);

	jLabelD = new javax.swing.JLabel();
	jLabelD.setDisplayedMnemonic('D');
	jLabelD.setText("Filter D");
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 2;
	gbc.weightx = 100;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,0,0,0);
	jPanelFilter.add(jLabelD, gbc);

	jLabelE = new javax.swing.JLabel();
	jLabelE.setDisplayedMnemonic('E');
	jLabelE.setText("Filter E");
	gbc = new GridBagConstraints();
	gbc.gridx = 2;
	gbc.gridy = 0;
	gbc.weightx = 100;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,0,0,0);
	jPanelFilter.add(jLabelE, gbc);

	jLabelF = new javax.swing.JLabel();
	jLabelF.setDisplayedMnemonic('F');
	jLabelF.setText("Filter F");
	jLabelF.setBounds(353,39,176,15);
	gbc = new GridBagConstraints();
	gbc.gridx = 2;
	gbc.gridy = 2;
	gbc.weightx = 100;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,0,0,0);
	jPanelFilter.add(jLabelF, gbc);

	jPanelButtons = new JPanel(new GridBagLayout());
	jPanelButtons.setAlignmentX(1.0f);
	jPanelButtons.setBounds(10,276,530,52);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 5;
	gbc.weightx = 100;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,10,10,10);
	getContentPane().add(jPanelButtons, gbc);

	jButtonSelect = new javax.swing.JButton();
	jButtonSelect.setText("Select DSS Pathname");
	jButtonSelect.setActionCommand("Select DSS Pathname");
	jButtonSelect.setBounds(0,0,529,25);
	// Stays disabled until both tables have a selected row; the list selection listener further
	// down controls this.
	jButtonSelect.setEnabled(false);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridwidth = 3;
	gbc.weightx = 100;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = RmaInsets.insets(0,0,2,0);
	jPanelButtons.add(jButtonSelect, gbc);

	jButtonOk = new javax.swing.JButton();
	jButtonOk.setText("OK");
	jButtonOk.setActionCommand("OK");
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.weightx = 100;
	gbc.anchor = GridBagConstraints.EAST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = RmaInsets.insets(0,0,0,10);
	jPanelButtons.add(jButtonOk, gbc);

	jButtonCancel = new javax.swing.JButton();
	jButtonCancel.setText("Cancel");
	jButtonCancel.setActionCommand("Cancel");
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = RmaInsets.insets(0,0,0,0);
	jPanelButtons.add(jButtonCancel, gbc);

	jButtonHelp = new javax.swing.JButton();
	jButtonHelp.setText("Help");
	jButtonHelp.setActionCommand("Help");
	jButtonHelp.setVisible(false);
	gbc = new GridBagConstraints();
	gbc.gridx = 2;
	gbc.gridy = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = RmaInsets.insets(0,10,0,0);
	jPanelButtons.add(jButtonHelp, gbc);

	jComboBoxRiver = new rma.swing.JComboBoxEx();
	jComboBoxRiver.setBounds(47,1,112,24);
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.weightx = 40;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,10,0,0);
	jPanelTop.add(jComboBoxRiver, gbc);


	jComboBoxReach = new rma.swing.JComboBoxEx();
	jComboBoxReach.setBounds(47,27,112,24);
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 1;
	gbc.weightx = 40;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,10,0,0);
	jPanelTop.add(jComboBoxReach, gbc);


	jComboBoxRS = new rma.swing.JComboBoxEx();
	jComboBoxRS.setBounds(245,27,112,24);
	gbc = new GridBagConstraints();
	gbc.gridx = 3;
	gbc.gridy = 1;
	gbc.weightx = 40;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,10,0,0);
	jPanelTop.add(jComboBoxRS, gbc);

	// the river/reach/station panel is kept hidden
	jPanelTop.setVisible(false);

	
	jComboBoxA = new rma.swing.JComboBoxEx();
	jLabelA.setLabelFor(jComboBoxA);
	jComboBoxA.setEditable(true);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.weightx = 30;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,0,0,0);
	jPanelFilter.add(jComboBoxA,gbc);

	
	jComboBoxB = new rma.swing.JComboBoxEx();
	jLabelB.setLabelFor(jComboBoxB);
	jComboBoxB.setEditable(true);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 3;
	gbc.weightx = 30;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,0,0,0);
	jPanelFilter.add(jComboBoxB,gbc);
	
	jComboBoxC = new rma.swing.JComboBoxEx();
	jComboBoxC.setEditable(true);
	jLabelC.setLabelFor(jComboBoxC);
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 1;
	gbc.weightx = 30;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,0,0,0);
	jPanelFilter.add(jComboBoxC,gbc);
	
	jComboBoxD = new rma.swing.JComboBoxEx();
	jComboBoxD.setEditable(true);
	jLabelD.setLabelFor(jComboBoxD);
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 3;
	gbc.weightx = 100;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,0,0,0);
	jPanelFilter.add(jComboBoxD,gbc);
	
	jComboBoxE = new rma.swing.JComboBoxEx();
	jComboBoxE.setEditable(true);
	jLabelE.setLabelFor(jComboBoxE);
	gbc = new GridBagConstraints();
	gbc.gridx = 2;
	gbc.gridy = 1;
	gbc.weightx = 100;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,0,0,0);
	jPanelFilter.add(jComboBoxE,gbc);

	jComboBoxF = new rma.swing.JComboBoxEx();
	jLabelF.setLabelFor(jComboBoxF);
	jComboBoxF.setEditable(true);
	gbc = new GridBagConstraints();
	gbc.gridx = 2;
	gbc.gridy = 3;
	gbc.weightx = 100;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,0,0,0);
	jPanelFilter.add(jComboBoxF,gbc);

	jComboBoxFile = new rma.swing.JComboBoxEx();
	jLabelFile.setLabelFor(jComboBoxFile);
	jComboBoxFile.setEditable(true);
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.weightx = 100;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(0,0,0,0);
	jPanelFile.add(jComboBoxFile,gbc);


	// Columns 0 and 1 identify the record and are not editable, because saveForm uses them to find
	// the record again.
	String[] columnNames = {"Location", "Param","DSS File", "Part A", "Part B", "Part C", "Part E", "Part F"};
	boolean[] editable = {false,false,true, true, true, true, true, true};
	dataModelSelect = new RmaTableModel(columnNames,0,editable,"");
	RmaTableSorter sorter = new RmaTableSorter(dataModelSelect);
	jTableSelect  = new JTable(sorter);
	jTableSelect.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	// Single selection gives jButtonSelect exactly one source row and one target row.
	jTableSelect.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	jTableSelect.setBounds(0,328,329,40);

	DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
	renderer.setBackground(Color.lightGray);
	// The grey renderer marks the two read-only identity columns.
	TableColumn col = jTableSelect.getColumn("Location");
	col.setCellRenderer(renderer);

	col = jTableSelect.getColumn("Param");	
	col.setCellRenderer(renderer);

	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.weightx = 100;
	gbc.weighty = 1;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = RmaInsets.insets(10,10,10,10);
	JScrollPane pane = new JScrollPane(jTableSelect);
	// The preferred sizes of both scroll panes decide the window size that pack() computes.
	pane.setPreferredSize(new Dimension(700,100));
	getContentPane().add(pane, gbc);

	columnNames = new String[] {"Part A","Part B","Part C","Part D","Part E","Part F"};
	boolean[] noEdit = {false,false,false,false,false, false};
	dataModelParts = new RmaTableModel(columnNames,0,noEdit,"DSSpaths.dat");
	_sorterParts = new RmaTableSorter(dataModelParts);
	jTableParts  = new JTable(_sorterParts);


	jTableParts.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	jTableParts.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	jTableParts.setBounds(0,328,329,40);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 4;
	gbc.weightx = 100;
	gbc.weighty = 1;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(10,10,10,10);
	// Only the parts table gets header-click sorting, which is why Select reads its values through
	// _sorterParts.
	_sorterParts.addMouseListenerToHeaderInTable(jTableParts);

	pane = new JScrollPane(jTableParts);
	pane.setPreferredSize(new Dimension(700,100));
	getContentPane().add(pane,gbc);

	jButtonOpen = new JButton(RmaImage.getImageIcon("Images/Open.gif"));
	jButtonOpen.setBounds(367, 7, 22, 22);
	jButtonOpen.setFont(new Font("Dialog", Font.PLAIN, 12));
	gbc = new GridBagConstraints();
	gbc.gridx = 2;
	gbc.gridy = 0;
	gbc.weightx = 0;
	gbc.weighty = 0;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = RmaInsets.insets(0,10,0,10);
	jPanelFile.add(jButtonOpen,gbc);

	jComboBoxA.setLightWeightPopupEnabled(false);
	jComboBoxB.setLightWeightPopupEnabled(false);
	jComboBoxC.setLightWeightPopupEnabled(false);
	jComboBoxD.setLightWeightPopupEnabled(false);
	jComboBoxE.setLightWeightPopupEnabled(false);
	jComboBoxF.setLightWeightPopupEnabled(false);
	
    // pack() runs addNotify if the frame is not yet displayable, then sizes the frame to the
    // preferred sizes of its components.
    pack();
    
    TSDataSetDialog$SymWindow aSymWindow = new TSDataSetDialog$SymWindow(this);
	this.addWindowListener(aSymWindow);
	
	TSDataSetDialog$SymAction lSymAction = new TSDataSetDialog$SymAction(this);
    jButtonCancel.addActionListener(lSymAction);
	jButtonOpen.addActionListener(lSymAction);
	lSymItem = new TSDataSetDialog$SymItem(this);
	// jComboBoxA also sends action events to lSymAction, which has no branch for it, so those
	// events are ignored. Its filter changes arrive through the item listener.
	jComboBoxA.addActionListener(lSymAction);
    jButtonUpdate.addActionListener(lSymAction);
    jButtonDelete.addActionListener(lSymAction);
    jButtonAdd.addActionListener(lSymAction);
    jButtonSelect.addActionListener(lSymAction);
    jButtonOk.addActionListener(lSymAction);
	jComboBoxRiver.addItemListener(lSymItem);
    jComboBoxReach.addItemListener(lSymItem);
	jComboBoxFile.addItemListener(lSymItem);
 	jComboBoxA.addItemListener(lSymItem);
    jComboBoxB.addItemListener(lSymItem);
    jComboBoxC.addItemListener(lSymItem);
    jComboBoxD.addItemListener(lSymItem);
    jComboBoxE.addItemListener(lSymItem);
    jComboBoxF.addItemListener(lSymItem);
	
	jButtonAdd.setMnemonic('A');
	jButtonDelete.setMnemonic('D');
	jButtonSelect.setMnemonic('S');
	jButtonUpdate.setMnemonic('U');

	jLabelRiver.setDisplayedMnemonic('i');
	jLabelReach.setDisplayedMnemonic('e');
	jLabelRS.setDisplayedMnemonic('v');
	// Replaces the 'S' mnemonic that was set when the label was built.
	jLabelFile.setDisplayedMnemonic('l');
	jLabelA.setDisplayedMnemonic('A');
	jLabelB.setDisplayedMnemonic('B');
	jLabelC.setDisplayedMnemonic('C');
	jLabelD.setDisplayedMnemonic('D');
	jLabelE.setDisplayedMnemonic('E');
	jLabelF.setDisplayedMnemonic('F');

	jLabelRiver.setLabelFor(jComboBoxRiver);
	jLabelReach.setLabelFor(jComboBoxReach);
	jLabelRS.setLabelFor(jComboBoxRS);
	jLabelFile.setLabelFor(jComboBoxFile);
	jLabelA.setLabelFor(jComboBoxA);
	jLabelB.setLabelFor(jComboBoxB);
	jLabelC.setLabelFor(jComboBoxC);
	jLabelD.setLabelFor(jComboBoxD);
	jLabelE.setLabelFor(jComboBoxE);
	jLabelF.setLabelFor(jComboBoxF);

	
	// Shared by both tables. Select is enabled only while each table has a row selected, since
	// jButtonSelect copies from one table into the other.
	ListSelectionListener rowSelectionListener = new ListSelectionListener()
	{
		public  void valueChanged(ListSelectionEvent lse)
		{
		   	int row1 = jTableParts.getSelectedRow();
			int row2= jTableSelect.getSelectedRow();
			boolean enable = (row1 != -1 && row2 != -1);
			jButtonSelect.setEnabled(enable);
		}
	};

	jTableParts.getSelectionModel().addListSelectionListener(rowSelectionListener);
	jTableSelect.getSelectionModel().addListSelectionListener(rowSelectionListener);


	 ActionListener escapeAction = new ActionListener(){
		 public void actionPerformed(ActionEvent e)	
		 {
			 jButtonCancel_actionPerformed(e);
		 }
	 };
	
	ActionListener enterAction = new ActionListener(){
		public void actionPerformed(ActionEvent e){
			jButtonOk_actionPerformed(e);
		}
	};

	// The true argument binds the key release. WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape act
	// as Cancel wherever focus is inside the window.
	KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
	getRootPane().registerKeyboardAction(escapeAction, escapeKey, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

	// Enter acts as OK, so pressing it also saves the form into the dataset.
	KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,true);
	getRootPane().registerKeyboardAction(enterAction, enterKey, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  }

  /**
   * @param title
   */
  public TSDataSetDialog(String title) 
  {
    this();
    setTitle(title);
  }

  // reset the state flags when the dialog is shown
  public void setVisible(boolean b)
  {
  	// Only showing the window resets the flags. Hiding keeps whatever the closing handler set, so
  	// the caller can read the flags afterward.
  	if (b)
  	{
  		this.isClosing = false;
  		this.ok = false;
  		this.cancel = false;
  	}
  	
  	super.setVisible(b);
  	
  }
    

  /**
   * Main Method
   */
  static public void main(String args[])
  {
  		(new TSDataSetDialog()).setVisible(true);
  }
  
  /**
   * Method addNotify.
   */
  public void addNotify()
  {
    // Record the size of the window prior to calling parents 
    // addNotify method because the parents method will call 
    // validate.
    Dimension size = getSize();
    // The size recorded before this call is enlarged by the frame insets afterward, so the content
    // keeps its requested size inside the decorations. For example, a width of 450 with 4-pixel
    // left and right insets becomes 458.
    super.addNotify();

    // addNotify can run again if the frame is made displayable anew. This flag limits the
    // adjustment to the first time.
    if (fComponentsAdjusted)
      return;
    // Adjust components according to the insets of the frame
    setSize(
      getInsets().left + getInsets().right + size.width,
      getInsets().top + getInsets().bottom + size.height);
    
    // Shifts each top-level content component down and right by the top and left insets.
    Component components[] = getContentPane().getComponents();
    for (int i = 0; i < components.length; i++)
    {
      Point point = components[i].getLocation();
      point.translate(getInsets().left, getInsets().top);
      components[i].setLocation(point);
    }
    
    fComponentsAdjusted = true;
  }

  
  /**
   * Method DSSSelector_WindowClosing.
   * @param event
   */
  void DSSSelector_WindowClosing(WindowEvent event) 
  {
    // Only hides the window. ok and cancel stay false from the last setVisible(true), which tells
    // the caller the window was closed without either button.
    this.setVisible(false);
  }


  /**
   * Method jButtonCancel_actionPerformed
   * @param event
   */
  void jButtonCancel_actionPerformed(ActionEvent event) 
  {
    // Escape also reaches this handler, through the root pane key binding.
    isClosing = true;
	ok = false;
	cancel = true;
	setVisible(false);
  }

  protected void jButtonOpen_actionPerformed(ActionEvent e)
  {
	Vector fileFilters = new Vector();
	fileFilters.addElement("*.dss");
	// The file dialog offers only *.dss files and starts in _defaultDir.
	RmiFileDialog fileDialog = new RmiFileDialog(this, true, _defaultDir, fileFilters);
	
	fileDialog.setOpenTitle();
	fileDialog.setVisible(true);
	

	// Cancelling leaves the file, the filters and both tables as they were.
	if (fileDialog.isCanceled()) return;

	DSSIdentifier dssIdentifier = fileDialog.getIdentifier();
	if (dssIdentifier != null) 
	{
		String selectedFile = dssIdentifier.getPath();
		// The identifier takes the full path before the combo changes, so the searches below run
		// on the new file.
		_dssIdentifier.setFileName(selectedFile);
		JComboBoxEx item = jComboBoxFile;
		Vector items = new Vector();
		boolean alreadyInList = false;
		// check whether the file is already in the combobox list
		 
		for(int index=0; index<item.getItemCount(); index++)
		{
			if (selectedFile.equals(item.getItemAt(index)))
				alreadyInList = true;
		}
		 
		if (!alreadyInList)
			item.addItemExclusive(selectedFile);
		// Selecting a different entry fires the file combo's item handler, which also rebuilds the
		// filters and the table. The direct calls below still refresh when the file was already
		// selected and no item event fires.
		item.setSelectedItem(selectedFile);
		// Cleared first because fillPartsTable appends after the existing rows.
		dataModelParts.clearAll();

		this.fillFilterComboBoxes();
		filterParts();

	}
	
	fileDialog.dispose();
  }

  protected void filterParts()
  {
  		// Without a dataset there is no DSSManager to ask, so the parts table stays as the caller
  		// left it.
  		if (_tsDataSet == null)
  		 	return;

  		Vector parts = null;
  		// The wait cursor is put back in the finally block, even if filling the table throws.
  		setCursor(new Cursor(Cursor.WAIT_CURSOR));
  		try
  		{
	  		// An empty or unselected filter becomes "**", which matches any value of that part.
	  		// For example, a Part C filter of FLOW becomes "*FLOW*".
	  		String aFilter = new String("");
	  		String bFilter = new String("");
	  		String cFilter = new String("");
	  		String dFilter = new String("");
	  		String eFilter = new String("");
	  		String fFilter = new String("");

			if (jComboBoxA.getSelectedItem() != null)
			 	aFilter = jComboBoxA.getSelectedItem().toString();
			  	
			if (jComboBoxB.getSelectedItem() != null)
			  	bFilter = jComboBoxB.getSelectedItem().toString();
			
			if (jComboBoxC.getSelectedItem() != null)		  	
			 	cFilter = jComboBoxC.getSelectedItem().toString();
			 
			if (jComboBoxD.getSelectedItem() != null)		  	
			 	dFilter = jComboBoxD.getSelectedItem().toString();
			  	
			if (jComboBoxE.getSelectedItem() != null)		  	
			 	eFilter = jComboBoxE.getSelectedItem().toString();
		  	
			if (jComboBoxF.getSelectedItem() != null)		  	
			 	fFilter = jComboBoxF.getSelectedItem().toString();
	
			try
			{
				// If the remote call fails, parts stays null and the table stays empty, since
				// every caller clears it before this method runs.
				DSSManager manager= _tsDataSet.getDSSFileManager();
				parts = manager.searchDSSPaths(_dssIdentifier,
	  			 				                  "*" + aFilter + "*",
	  				                              "*" + bFilter + "*",
	  											  "*" + cFilter + "*",
	  											  "*" + dFilter + "*",
	  											  "*" + eFilter + "*",
	  											  "*" + fFilter + "*");
		  	}
		  	catch (RemoteException re)
		  	{
				System.out.println("Error searching DSS Paths  " + re);
		  		re.printStackTrace();	  	
			}
			
			if (parts != null)
				fillPartsTable(parts);
  		}
  		finally
  		{
  			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  		}

  }
  
  protected void fillFilterComboBoxes()
  {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
			// The item listeners come off first so that the model swaps below do not run the
			// filter handlers, each of which would start another catalog search.
			jComboBoxA.removeItemListener(lSymItem);
			jComboBoxB.removeItemListener(lSymItem);
			jComboBoxC.removeItemListener(lSymItem);
			jComboBoxD.removeItemListener(lSymItem);
			jComboBoxE.removeItemListener(lSymItem);
			jComboBoxF.removeItemListener(lSymItem);
	
			Vector parts = new Vector();
		
			try
			{
				DSSManager manager= _tsDataSet.getDSSFileManager();
				// If this remote call fails, parts stays the empty vector, so every filter list
				// ends up holding only the blank entry.
				parts = manager.searchDSSPaths(_dssIdentifier, "");
		  	}
		  	catch (RemoteException re)
		  	{
				System.out.println("Error searching DSS Paths  " + re);
		  		re.printStackTrace();	  	
		  	}
		
				  	
		    int size = parts.size();
		    
			// collect the unique, non-empty value of each pathname part
			long start = System.currentTimeMillis();
			 	
			DSSPathname dssPath = new DSSPathname();
			RmaListModel aModel = new RmaListModel(true);
			RmaListModel bModel = new RmaListModel(true);
			RmaListModel cModel = new RmaListModel(true);
			RmaListModel dModel = new RmaListModel(true);
			RmaListModel eModel = new RmaListModel(true);
			RmaListModel fModel = new RmaListModel(true);

		  	for(int i=0; i<size; i++)
		  	{
				// Each pathname is split into its six parts. Empty parts are skipped and repeated
				// values are added once. For example, /R1/G1/FLOW//1DAY/OBS/ and
				// /R1/G2/FLOW//1DAY/OBS/ give an A list of R1 and a B list of G1 and G2.
				dssPath.setPathname(parts.get(i).toString());
				String tempPath = dssPath.getAPart();
				
				if (tempPath.length() > 0)
				{
					if (!aModel.contains(tempPath))
						aModel.addElement(tempPath);
				}
		
				tempPath = dssPath.getBPart();
				if (tempPath.length() > 0)
				{
					if (!bModel.contains(tempPath))
						bModel.addElement(tempPath);
				}	
			
				tempPath = dssPath.getCPart();
				if (tempPath.length() > 0)
				{
					if (!cModel.contains(tempPath))
						cModel.addElement(tempPath);
				}		

				tempPath = dssPath.getDPart();
				if (tempPath.length() > 0)
				{
					if (!dModel.contains(tempPath))
						dModel.addElement(tempPath);
				}				

				tempPath = dssPath.getEPart();
				if (tempPath.length() > 0)
				{
					if (!eModel.contains(tempPath))
						eModel.addElement(tempPath);
				}
			
				tempPath = dssPath.getFPart();
				if (tempPath.length() > 0)
				{
					if (!fModel.contains(tempPath))
						fModel.addElement(tempPath);
				}			

			}

			// turn off sorting so the blank entry stays first
			aModel.setEnableSort(false);
			// The blank entry lets the user clear a filter. Its handler trims the entry to empty
			// and deselects it, which widens that part back to "**".
			if (!aModel.contains(" "))
				aModel.add(0," ");			
					
			bModel.setEnableSort(false);
			if (!bModel.contains(" "))
				bModel.add(0," ");

			cModel.setEnableSort(false);
			if (!cModel.contains(" "))
				cModel.add(0," ");

			dModel.setEnableSort(false);
			if (!dModel.contains(" "))
				dModel.add(0," ");

			eModel.setEnableSort(false);
			if (!eModel.contains(" "))
				eModel.add(0," ");

			fModel.setEnableSort(false);
			if (!fModel.contains(" "))
				fModel.add(0," ");

			// The models are swapped while lSymItem is detached.
			jComboBoxA.setModel(aModel);	
			jComboBoxB.setModel(bModel);	
			jComboBoxC.setModel(cModel);
			jComboBoxD.setModel(dModel);
			jComboBoxE.setModel(eModel);
			jComboBoxF.setModel(fModel);

			long end = System.currentTimeMillis();

			// The listeners are reattached before the deselection below.
			jComboBoxA.addItemListener(lSymItem);
			jComboBoxB.addItemListener(lSymItem);
			jComboBoxC.addItemListener(lSymItem);
			jComboBoxD.addItemListener(lSymItem);
			jComboBoxE.addItemListener(lSymItem);
			jComboBoxF.addItemListener(lSymItem);
								
			// Every filter starts empty. Any item event this raises reaches a handler that returns
			// at once, because the selection is now null.
			jComboBoxA.setSelectedIndex(-1);
			jComboBoxB.setSelectedIndex(-1);
			jComboBoxC.setSelectedIndex(-1);
			jComboBoxD.setSelectedIndex(-1);
			jComboBoxE.setSelectedIndex(-1);
			jComboBoxF.setSelectedIndex(-1);
	   }
	   finally
	   {
            setCursor(Cursor.getDefaultCursor());
	   }
  }
  

  /**
   * Clears the reach list while lSymItem is detached, so removing items does not call back into
   * this dispatch, then clears the station list through the reach handler.
   */
  void jComboBoxRiver_itemStateChanged(ItemEvent e) 
  {
		// clear the reach list
		JComboBoxEx item = jComboBoxReach;
		item.removeItemListener(lSymItem);
		if (item.getItemCount() > 0)
		 item.removeAllItems();
		item.addItemListener(lSymItem);
		jComboBoxReach_itemStateChanged(e);
	}

	void jComboBoxReach_itemStateChanged(ItemEvent e) 
	{
		// clear the river station list
		JComboBoxEx item = jComboBoxRS;
		item.removeItemListener(lSymItem);
		if (item.getItemCount() > 0)
		 item.removeAllItems();
		item.addItemListener(lSymItem);
	}

  /**
   * Runs for every item event from the file combo, and a change of selection sends both a
   * DESELECTED and a SELECTED event because getStateChange is not checked. Each run rebuilds the
   * filters and the parts table. A null selection keeps the previous file name.
   */
  void jComboBoxFile_itemStateChanged(ItemEvent event)
  {
  		// The items are path strings, both those added by loadForm and Open and text typed into
  		// the editable box.
  		String filename = (String)jComboBoxFile.getSelectedItem();
  		if (filename != null)
		{
			_dssIdentifier.setFileName(filename);
		}
  			
  		fillFilterComboBoxes();
  		jButtonUpdate_actionPerformed();	
		
  }

  /**
   * A null selection means the list was just deselected, so no search runs. A blank pick such as
   * the leading " " entry is turned into no selection, whose own event returns here early, and
   * then one search runs with this filter empty.
   */
  void jComboBoxA_itemStateChanged(ItemEvent event)
  {
  		if(jComboBoxA.getSelectedItem() == null) 
			return;
		if (jComboBoxA.getSelectedItem().toString().trim().length() <= 0)
			jComboBoxA.setSelectedIndex(-1);
		jButtonUpdate_actionPerformed();
		
  }

  /**
   * Follows the same rules as the Part A handler.
   */
  void jComboBoxB_itemStateChanged(ItemEvent event)
  {
  		if(jComboBoxB.getSelectedItem() == null) 
			return;
		if (jComboBoxB.getSelectedItem().toString().trim().length() <= 0)
			jComboBoxB.setSelectedIndex(-1);
		jButtonUpdate_actionPerformed();
  }
  
  /**
   * Follows the same rules as the Part A handler.
   */
  void jComboBoxC_itemStateChanged(ItemEvent event)
  {
  		if(jComboBoxC.getSelectedItem() == null) 
			return;
		if (jComboBoxC.getSelectedItem().toString().trim().length() <= 0)
			jComboBoxC.setSelectedIndex(-1);
		jButtonUpdate_actionPerformed();
  }
  
  
  /**
   * Follows the same rules as the Part A handler.
   */
  void jComboBoxD_itemStateChanged(ItemEvent event)
  {

  		if(jComboBoxD.getSelectedItem() == null) 
			return;
		if (jComboBoxD.getSelectedItem().toString().trim().length() <= 0)
			jComboBoxD.setSelectedIndex(-1);

		jButtonUpdate_actionPerformed();
		
  }
  
  /**
   * Follows the same rules as the Part A handler.
   */
  void jComboBoxE_itemStateChanged(ItemEvent event)
  {
  		if(jComboBoxE.getSelectedItem() == null) 
			return;
		if (jComboBoxE.getSelectedItem().toString().trim().length() <= 0)
			jComboBoxE.setSelectedIndex(-1);
		jButtonUpdate_actionPerformed();
  }
  
  /**
   * Follows the same rules as the Part A handler.
   */
  void jComboBoxF_itemStateChanged(ItemEvent event)
  {
  		 if(jComboBoxF.getSelectedItem() == null) 
			return;
		if (jComboBoxF.getSelectedItem().toString().trim().length() <= 0)
			jComboBoxF.setSelectedIndex(-1);
		jButtonUpdate_actionPerformed();
  }


  /**
   * Called by the Update catalog button and by every file and filter change. The model is cleared
   * first because fillPartsTable appends after the last row.
   */
  void jButtonUpdate_actionPerformed()
  {
  		dataModelParts.clearAll();
		filterParts();
  }

  void jButtonDelete_actionPerformed(ActionEvent e)
  {
  }

  void jButtonAdd_actionPerformed(ActionEvent e)
  {
  }


  void jButtonSelect_actionPerformed(ActionEvent event)
  {
        // Both indexes are view rows. The guards repeat the rule that keeps Select disabled until
        // both tables have a selection.
        int rowSelect = jTableSelect.getSelectedRow();

		if (rowSelect == -1)
			return;

        int rowParts = jTableParts.getSelectedRow();

		if (rowParts == -1)
			return;

        // store the file relative to the workspace
        String dssFilename = jComboBoxFile.getSelectedItem().toString();
        // The file is stored in the form returned by the workspace's getRelativePath, not as it
        // appears in the combo.
        String relBase = ClientApp.Workspace().getRelativePath(dssFilename);

        dataModelSelect.setValueAt(relBase,rowSelect,2);

		// Values are read through _sorterParts with the view row, so a header-sorted parts table
		// still copies the row the user sees selected. Parts-table columns 0, 1 and 2 go to
		// selection columns 3, 4 and 5, and columns 4 and 5 go to 6 and 7. Part D is not copied.
		dataModelSelect.setValueAt(_sorterParts.getValueAt(rowParts,0).toString(),rowSelect,3);
		dataModelSelect.setValueAt(_sorterParts.getValueAt(rowParts,1).toString(),rowSelect,4);
		dataModelSelect.setValueAt(_sorterParts.getValueAt(rowParts,2).toString(),rowSelect,5);
		dataModelSelect.setValueAt(_sorterParts.getValueAt(rowParts,4).toString(),rowSelect,6);
		dataModelSelect.setValueAt(_sorterParts.getValueAt(rowParts,5).toString(),rowSelect,7);
		jTableSelect.repaint();
  }


  void jButtonOk_actionPerformed(ActionEvent event)
  {
   	// Saving happens before the flags change, so ok is true only once the dataset holds the edits.
   	saveForm();	

	this.isClosing = true;
	this.ok = true;
	this.cancel = false;
	setVisible(false); 
  }

/**
 * Splits each returned pathname on "/", keeping the delimiters as tokens, and writes parts A to F
 * into one row per pathname, starting after the existing rows.
 */
void fillPartsTable(Vector parts)
{
	  	int counter = dataModelParts.getRowCount();
		for(int i=0; i<parts.size(); i++)
		{
			String record = parts.elementAt(i).toString();
			// Trace for /A1/B1/C1//E1/F1/: the first token is the leading "/", then A1, B1 and C1
			// are each followed by a consumed "/". Next comes a bare "/" stored as an empty D,
			// then E1 and F1.
			StringTokenizer parser = new StringTokenizer(record,"/",true);
			String token = parser.nextToken();

			// the leading "/" was consumed; a blank part shows up as
			// a second consecutive delimiter and is stored as ""
			token="";
			// Stops after six parts or when the tokens run out, so a shorter pathname leaves its
			// later cells unwritten.
			for(int j=0; parser.hasMoreTokens() && j<6; j++)
			{			
			    token = parser.nextToken();

				// A delimiter where a value should be means an empty part. It is itself the
				// separator, so no extra token is skipped after it.
				if (token.equals("/")) token="";
				dataModelParts.setValueAt(token, counter, j);

				// After a real value, the following "/" is consumed so that the next token is the
				// next part.
				if (token.length() > 0)
					token = parser.nextToken();
			}
			
			counter++;
		}
}

/**
 * Assigning the dataset reloads the form immediately, so setTSProxyFilterList must be called first
 * for its filter to apply.
 */
public void setTSDataSet(TSDataSet tsData)
{
    _tsDataSet = tsData;
	loadForm();
}


public void clearForm()
{
	// reset the selection table to empty
	dataModelSelect.clearAll();
	// Relays out the selection table after it is emptied.
	jTableSelect.doLayout();

	// Index 0 is the blank entry when the lists came from fillFilterComboBoxes. Selecting it makes
	// that handler clear the filter and run a search.
	if (jComboBoxA.getItemCount() > 0)
		jComboBoxA.setSelectedIndex(0);

	if (jComboBoxB.getItemCount() > 0)
		jComboBoxB.setSelectedIndex(0);		

	if (jComboBoxC.getItemCount() > 0)
		jComboBoxC.setSelectedIndex(0);

	if (jComboBoxD.getItemCount() > 0)
		jComboBoxD.setSelectedIndex(0);					

	if (jComboBoxE.getItemCount() > 0)
		jComboBoxE.setSelectedIndex(0);

	if (jComboBoxF.getItemCount() > 0)
		jComboBoxF.setSelectedIndex(0);			

	// refresh the parts table
	jButtonUpdate_actionPerformed();
}


public void loadForm()
{
    // clearForm runs even without a dataset, so a null dataset leaves an empty selection table.
    clearForm();

	if (_tsDataSet == null)
	  return;

	Vector records = null;

	if (_tsproxyFilterList == null)
	  records = _tsDataSet.getTSRecords();
	else
	  records = _tsDataSet.getFilteredTSRecords(_tsproxyFilterList);

	int recordCount = records.size();
	int row = 0;
	TSRecord tempRecord = null;
    Vector stringTS = null;
	String tempStr = null;
	ArrayList uniqueFiles = new ArrayList(recordCount);

	// The row index advances only for non-null records, so skipped entries leave no gaps. Rows
	// start at 0 because clearForm emptied the model.
	for(int i=0; i<recordCount; i++)
	{
		tempRecord = (TSRecord)records.elementAt(i);
		if (tempRecord == null)
				continue;

        // fill some initial data

		dataModelSelect.setValueAt(tempRecord.getName(),row,0);
		dataModelSelect.setValueAt(tempRecord.getParamName(),row,1);
		
		// store the dss filename and remember each distinct one

		tempStr = tempRecord.getDSSFilename();

		dataModelSelect.setValueAt(tempStr,row,2);

		// Empty and null file names are kept out of the file combo, and each distinct name is
		// added once.
		if (!uniqueFiles.contains(tempStr) && 
             tempStr != null && tempStr.length() > 0)
		    uniqueFiles.add(tempRecord.getDSSFilename());

        // break apart the dss parts

        stringTS = DSSPathname.parseDssPath(tempRecord.getDSSPathname());
		
		// Indices 0, 1, 2, 4 and 5 fill the Part A, B, C, E and F columns; index 3 is not shown.
		// When parseDssPath returns null, the part cells of the row are left unset.
		if (stringTS != null)
        {
			dataModelSelect.setValueAt((String)stringTS.elementAt(0),row,3);
			dataModelSelect.setValueAt((String)stringTS.elementAt(1),row,4);
			dataModelSelect.setValueAt((String)stringTS.elementAt(2),row,5);
			dataModelSelect.setValueAt((String)stringTS.elementAt(4),row,6);
			dataModelSelect.setValueAt((String)stringTS.elementAt(5),row,7);							

		}


        // increment to next row to fill

		row++;
	}

	// update gui

	jTableSelect.doLayout();


   	// The file combo gets a new model holding only the distinct names collected above.
   	RmaListModel model = new RmaListModel(true);
	model.addAll(uniqueFiles);
	jComboBoxFile.setModel(model);
}



public void saveForm()
{
	if (_tsDataSet == null)
		return;

	String name = null;
	String param = null;

	// save all of the records back to the dataset

  	TSRecord tsRecord;
	int rowCount = dataModelSelect.getRowCount();
	for(int i=0; i<rowCount; i++)
	{
		// Rows are matched back to records by the read-only name and parameter columns. A row with
		// no matching record is skipped.
		name  = dataModelSelect.getValueAt(i,0).toString();
		param = dataModelSelect.getValueAt(i,1).toString();
		
		tsRecord = _tsDataSet.getTSRecord(name,param);

		if (tsRecord == null)
		 continue;
			
		Object fileCell = dataModelSelect.getValueAt(i,2);
		String dssFilename = (fileCell == null) ? "" : fileCell.toString();

		// A file under the workspace path loses that path and the separator after it. For example,
		// with workspace /ws, /ws/shared/a.dss becomes shared/a.dss. Other names are kept as they
		// are.
		if (dssFilename.indexOf(ClientApp.Workspace().getWorkspacePath()) == 0)
		{
		dssFilename = dssFilename.substring(ClientApp.Workspace().getWorkspacePath().length()+1, dssFilename.length());
		}
				
		tsRecord.setDSSFilename(dssFilename);
				
		// Rebuilds the pathname with an empty D part, the "//" after C. For example, parts R1, G1,
		// FLOW, 1DAY and OBS give /R1/G1/FLOW//1DAY/OBS/. Each part cell is converted with
		// toString, so none may be null.
		String newPathName = "/" + dataModelSelect.getValueAt(i,3).toString() + "/";
		newPathName = newPathName + dataModelSelect.getValueAt(i,4).toString() + "/";
		newPathName = newPathName + dataModelSelect.getValueAt(i,5).toString() + "//";
		newPathName = newPathName + dataModelSelect.getValueAt(i,6).toString() + "/";
		newPathName = newPathName + dataModelSelect.getValueAt(i,7).toString() + "/";

		tsRecord.setDSSPathname(newPathName);
	}

	// The dataset is flagged modified whenever it exists, even when no row matched a record.
	_tsDataSet.setModified(true);
}

public void setTSProxyFilterList(Vector filter)
{
	_tsproxyFilterList = filter;
}

public void setDefaultDir(String defaultDir)
{
	// Takes effect on the next Open, since each Open builds its file dialog from _defaultDir.
	_defaultDir = defaultDir;
}

private void flashUpdateButton()
{
	// Swaps the Update catalog button's colors for 200 ms. The timer then restores the colors read
	// here, which are taken from jButtonSelect.
	final Color origClr = jButtonSelect.getBackground();
	final Color orig = jButtonSelect.getForeground();
	
	Timer timer =  new Timer(200, new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			jButtonUpdate.setBackground(origClr);
			jButtonUpdate.setForeground(orig);
			return;
		}
	});

	// Non-repeating, so the colors are restored exactly once.
	timer.setRepeats(false);

	jButtonUpdate.setBackground(orig);
	jButtonUpdate.setForeground(origClr);
	timer.start();
}

}
