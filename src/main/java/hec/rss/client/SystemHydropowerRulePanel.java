/*
 * Edits one hydropower system-schedule operating rule in a Swing panel. The panel covers the
 * rule's name and description, an energy requirement table (monthly or seasonal) with a plot
 * beside it, the generation pattern choice, the storage-use checkboxes and the reservoir lists the
 * rule covers. setRuleRef hands in an OpRuleRef; fillPanel copies the rule's values into the
 * controls and savePanel copies them back, so switching rules saves pending edits first. Table
 * edits, pastes, cuts and points dragged on the plot all end in plotData, which redraws whichever
 * of the two table cards m_currentCard names. The requirement, generation pattern and
 * contributing-reservoir dialogs act on the rule object itself, outside savePanel.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.SimpleJTableStepData;
import hec.gfx2d.SimpleSeasonalData;
import hec.gfx2d.ViewportLayout;
import hec.gui.MoverDialog;
import hec.heclib.util.HecTime;
import hec.model.SeasonalRecord;
import hec.model.SeasonalRecordTableModel;
import hec.rss.model.Element;
import hec.rss.model.OpRuleRef;
import hec.rss.model.OperationsElement;
import hec.rss.model.PowerGenerationPatternContainer;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssSystem;
import hec.rss.model.RssTSLocationObject;
import hec.rss.model.SystemHydropowerOpRule;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumnModel;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.event.TableChangeListener;
import rma.swing.event.TableUpdateEvent;
import rma.swing.table.RmaTableModel;
import rma.swing.table.RowHeaderRenderer;
import rma.util.RMAIO;

public class SystemHydropowerRulePanel extends DefaultJPanel implements FocusListener, CellEditorListener, TableChangeListener
{
	/**
	 * Owning operations panel, set through setParent. It is told about renames and owns the
	 * operating-reservoir editor, so it must be set before either path runs.
	 */
	JOperationsPanel m_parent = null;
	
	// current data source
	OpRuleRef m_currentRuleRef = null;
	/**
	 * Rule name as of the last fill or save; focusLost passes it to the parent's tree as the name
	 * being replaced.
	 */
	String m_oldRuleName = "";
	
	/**
	 * When checked, the requirement tables are locked because the values come from an external
	 * time series instead.
	 */
	private JCheckBox _useEnergyRequiredTimeSeries;
	/**
	 * This box and the pass-through box are kept mutually exclusive by their action handlers.
	 * fillPanel forces this one on, the other off, and disables both when the operations reservoir
	 * has no power plants.
	 */
	private JCheckBox _useContributeStorageOnly;
	private JCheckBox _usePassThruOnly;
	/**
	 * Header text for the requirement column. {0} takes the period word, such as Weekly, and the
	 * newline gives a two-line header through the multi-line header renderer.
	 */
	MessageFormat m_labelFormat = new MessageFormat("{0} Requirement\n(MWh)");
	// plot times for the months of MONTHLY_DATA
	double[] PLOT_TIME_DATA = new double[12];
	/**
	 * Backing rows for the monthly table. Column 0 holds the fixed month label and column 1, blank
	 * at first, holds the requirement as table text; fillPanel rewrites both columns for each
	 * value of the rule's monthly array.
	 */
	Object[][] MONTHLY_DATA = { 
		{"Jan", ""}, {"Feb", ""}, {"Mar", ""}, {"Apr", ""}, {"May", ""}, {"Jun",  ""},
		{"Jul", ""}, {"Aug", ""}, {"Sep", ""}, {"Oct", ""}, {"Nov", ""}, {"Dec",  ""} 
	};
	RmaJTextField jRuleTxt = new RmaJTextField();
	RmaJTextField jRuleDescTxt = new RmaJTextField();
	JLabel jRuleLabel = new JLabel("Hydropower - System Schedule Rule:");
	JLabel jDescriptionLabel = new JLabel("Description:");
	JPanel jNameDescPanel = new JPanel();
	RmaJTable m_monthlyTable = new RmaJTable(this, MONTHLY_DATA, new String[] { " \nMonth", m_labelFormat.format(new String[] {"Weekly"}) })
	{
		// Column 1 is editable only while the whole table is enabled. Column 0 returns true here
		// but is disabled by setColumnEnabled in createControls.
		public boolean isCellEditable(int row, int col)
		{
			if(col == 1)
			{
				return m_monthlyTable.isEnabled();
			}
			return true;
		}
		// Redraws the plot after each committed cell edit so the curve follows the table.
		public void editingStopped(ChangeEvent e)
		{
			super.editingStopped(e);
			plotData();
		}
		public void editingCanceled(ChangeEvent e)
		{
			super.editingCanceled(e);
		}
	};
	/**
	 * Seasonal requirement table; createControls installs m_seasonalTableModel as its model.
	 */
	RmaJTable m_seasonalTable = new RmaJTable(this)
	{
		public void editingStopped(ChangeEvent e)
		{
			super.editingStopped(e);
			plotData();
		}
		public void editingCanceled(ChangeEvent e)
		{
			super.editingCanceled(e);
		}
	};
	/**
	 * Header strings mirror the monthly table so that setTableColumnLabel can relabel both tables
	 * the same way.
	 */
	SeasonalRecordTableModel m_seasonalTableModel = new SeasonalRecordTableModel(
		new String[] { " \nDate", m_labelFormat.format(new String[] {"Weekly"}) },
		new boolean[]{true, true});
	/**
	 * Holds the two tables as cards named MONTHLY TABLE and SEASONAL TABLE; m_currentCard records
	 * which card is shown.
	 */
	JPanel m_cardPanel = new JPanel(new CardLayout());
	G2dPanel m_plot = new G2dPanel()
	{
		// A point added or dragged on the plot writes its y value into the value column of the
		// matching row of the table on display.
		public void pointAdded(Point point, ArrayList plotobjects)
		{
			super.pointAdded(point, plotobjects);
			// With the external time-series option on, both tables are disabled together, so
			// checking the seasonal value cell also blocks edits in monthly mode; the new point is
			// then removed again.
			if (!m_seasonalTable.isCellEnabled(getClosestPointNumber(), 1)) 
			{
				removePoint();
				return;
			}
			// A negative index means no point is close enough, so nothing is written.
			if(getClosestPointNumber() < 0)
			{
				return;
			}
	
			// Compared by reference; this matches because m_currentCard is only ever assigned
			// these literal strings, which Java interns. Example: dragging the third point to 500
			// in monthly mode writes the formatted 500 into row 2 (Mar), column 1.
			if(m_currentCard == "MONTHLY TABLE")
			{
				((RmaTableModel)m_monthlyTable.getModel()).setValueAt(RMAIO.toTable(getClosestPoint().y), getClosestPointNumber(), 1);
			}
			else
			{
				m_seasonalTable.setValueAt(RMAIO.toTable(getClosestPoint().y), getClosestPointNumber(), 1);
			}
		}
	};
	/**
	 * Monthly curve data, read straight from the monthly table in plotData.
	 */
	SimpleJTableStepData m_monthlyPlotData = new SimpleJTableStepData();
	/**
	 * Seasonal curve data, rebuilt in plotData from a SeasonalRecord snapshot of the seasonal
	 * table.
	 */
	SimpleSeasonalData m_seasonalPlotData = new SimpleSeasonalData();

	/**
	 * Grouped with m_specifyGenPattern in createControls so only one can be selected. fillPanel
	 * maps pattern 0 to this button and 1 to the other; savePanel writes 0 when this one is
	 * selected, else 1.
	 */
	RmaJRadioButton m_useLocalGenPattern  = new RmaJRadioButton("Specify Local Generation Pattern");
	RmaJRadioButton m_specifyGenPattern  = new RmaJRadioButton("Specify System Generation Pattern");

	/**
	 * Card name on display; plotData and the plot's point handler branch on it.
	 */
	String m_currentCard;
	
	/**
	 * Builds every control once; no rule is loaded until setRuleRef is called.
	 */
	public SystemHydropowerRulePanel()
	{
		super();
		createControls();
	}
	/**
	 * Lays out the name row, the requirement header with its Options button, the card tables
	 * beside the plot and pattern box, and the checkboxes with the reservoir buttons. Each button
	 * and checkbox is wired to its dialog or action method.
	 */
	public void createControls()
	{
		setLayout(new GridBagLayout());
		
		//init PLOT_TIME_DATA
		int[] julDay = new int[1];
		for(int i = 0; i < PLOT_TIME_DATA.length; i++)
		{
			// HecTime.datjul writes a Julian day for the month label into julDay[0]. Multiplying
			// by 1440 minutes per day gives times in minutes, the x units the plot data declares.
			HecTime.datjul((String)MONTHLY_DATA[i][0], julDay);
			PLOT_TIME_DATA[i] = julDay[0] *1440;
		}
		
		RmaGridBagConstraints gbc = new RmaGridBagConstraints();
		
		jNameDescPanel.setLayout(new GridBagLayout());
		jNameDescPanel.add(jRuleLabel, new RmaGridBagConstraints(0, 0, 2, 1, 0.0, 0.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0));
		jNameDescPanel.add(jDescriptionLabel, new RmaGridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0, 0));
		jNameDescPanel.add(jRuleTxt, new RmaGridBagConstraints(2, 0, 1, 1, 1.0, 0.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5500, 0, 0));
		jNameDescPanel.add(new JLabel(), new RmaGridBagConstraints(4, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));
		jNameDescPanel.add(jRuleDescTxt, new RmaGridBagConstraints(1, 1, 4, 1, 1.0, 1.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS5555, 0, 0));	

		// Panel row 0 holds the name and description, row 1 the requirement header, and row 2
		// takes all extra height.
		gbc.set(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5505, 0, 0);
		add(jNameDescPanel, gbc);
		
		JPanel reqPanel = new JPanel(new GridBagLayout());
		gbc.set(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.INSETS0000, 0, 0);
		add(reqPanel, gbc);
		JLabel reqLabel = new JLabel("System Generation Requirement");
		gbc.set(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5500, 0, 0);
		reqPanel.add(reqLabel, gbc);
		JButton editReq = new JButton("Options...");
		gbc.set(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5505, 0, 0);
		reqPanel.add(editReq, gbc);
		editReq.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				showSystemGenerationReqDialog();
			}
		});
    
		JPanel req2Panel = new JPanel(new GridBagLayout());
		gbc.set(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, RmaInsets.INSETS0000, 0, 0);
		add(req2Panel, gbc);
		//place table in 1st column
		gbc.set(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, RmaInsets.INSETS5500, 0, 0);
		// The card panel spans two grid rows so the plot and the pattern box stack to its right.
		req2Panel.add(m_cardPanel, gbc);		
		
		//Set up monthly table
		m_monthlyTable.setMlHeaderRenderer();
		final RowHeaderRenderer rhRenderer = new RowHeaderRenderer();
		rhRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		m_monthlyTable.setHorizontalAlignment(SwingConstants.CENTER, 0);
		// Month labels are fixed; only column 1 takes input, through a double editor.
		m_monthlyTable.setColumnEnabled(false, 0);
		m_monthlyTable.setDoubleCellEditor(1);
		// Rows stay fixed at the twelve months.
		m_monthlyTable.setAddRemoveEnabled(false);
		// The panel listens to both tables so stopped edits, pastes and cuts reach plotData.
		m_monthlyTable.addCellEditorListener(this);
		m_monthlyTable.addTableChangeListener(this);
		m_cardPanel.add(new JScrollPane(m_monthlyTable), "MONTHLY TABLE");
		
		//Sets up seasonal table
		SeasonalRecord myTS = new SeasonalRecord();
		// An empty record in the workspace's unit system fills the seasonal table until fillPanel
		// loads the rule's record, with 01JAN as the start date.
		myTS.setUnitSystem(ClientApp.Workspace().getUnitSystem());
		m_seasonalTableModel.setSeasonalRecord(myTS, "01JAN");
		m_seasonalTable.setModel(m_seasonalTableModel);
		m_seasonalTable.setMlHeaderRenderer();
		m_seasonalTable.setDoubleCellEditor(1);
		m_seasonalTable.setDateCellEditor(0, "DDMMM");
		// The first date cell stays locked; useEnergyRequiredTimeSeriesAction locks it again after
		// re-enabling the table.
		m_seasonalTable.setCellEnabled(false, 0, 0);
		m_seasonalTable.setAddRemoveEnabled(false);
		m_seasonalTable.addCellEditorListener(this);
		m_seasonalTable.addTableChangeListener(this);
		m_cardPanel.add(new JScrollPane(m_seasonalTable), "SEASONAL TABLE");
		
		((CardLayout)m_cardPanel.getLayout()).show(m_cardPanel,"MONTHLY TABLE");
		// Monthly is the starting card until fillPanel or the requirement dialog picks one.
		m_currentCard = "MONTHLY TABLE";
		
		//Set up graphics
		PlotLayout layout = new PlotLayout();
		// Only the monthly curve goes into the layout; plotData later swaps the plot objects for
		// the chosen card.
		layout.setHasLegend(false);
		layout.setHasToolbar(false);
		ViewportLayout viewport = layout.addViewport();
		viewport.addCurve("Y1",m_monthlyPlotData);
		m_monthlyPlotData.setYAxisType(0);
		m_monthlyPlotData.setXAxisType(1);
		m_monthlyPlotData.xunits = "minutes";
		m_monthlyPlotData.yunits = "MWH";
		
		m_seasonalPlotData.xunits = "minutes";
		m_seasonalPlotData.yunits = "MWH";

		//Set initial graphic data to Monthly first
		m_plot.buildComponents(layout);
		m_plot.getAxisTics(0).getAxis().setNumTicLabelLevels(1);

		//put graphic in upper right
		gbc.set(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, RmaInsets.INSETS5505, 0, 0);
		req2Panel.add(m_plot, gbc);

		//Add power generation pattern panel
		final JPanel genPatternPanel = new JPanel(new GridBagLayout());
		genPatternPanel.setBorder(BorderFactory.createTitledBorder("Power Generation Pattern"));
		gbc.set(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5505, 0, 0);
		req2Panel.add(genPatternPanel, gbc);
		
		gbc.set(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5505, 0, 0);
		m_useLocalGenPattern.setMargin(RmaInsets.INSETS0000);
		genPatternPanel.add(m_useLocalGenPattern, gbc);
		
		gbc.set(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5500, 0, 0);
		m_specifyGenPattern.setMargin(RmaInsets.INSETS0000);
		genPatternPanel.add(m_specifyGenPattern, gbc);
		
		final JSeparator hybridSep = new JSeparator();
		gbc.set(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5555, 0, 0);
		genPatternPanel.add(hybridSep, gbc);
	   
		final JButton editPatternButton = new JButton("Edit Pattern...");
		gbc.set(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, RmaInsets.INSETS5555, 0, 0);
		genPatternPanel.add(editPatternButton, gbc);

		editPatternButton.addActionListener(new ActionListener()	 
		{
			public void actionPerformed(ActionEvent ae)
			{
				showGenerationPatternDlg();
			}
		});
		
		//Add second lower lower panel for storage and reservoir operations
		JPanel useReservoirsPanel = new JPanel(new GridBagLayout());
		gbc.set(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.INSETS0000, 0, 0);
		req2Panel.add(useReservoirsPanel, gbc);
		
		//Add check boxes
		_useEnergyRequiredTimeSeries = new JCheckBox("Specify Energy Requirement with External Time Series");
		// Checkboxes stack in column 0 of the lower panel; the two reservoir buttons sit to the
		// right of the first two.
		gbc.set(0, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0);
		useReservoirsPanel.add(_useEnergyRequiredTimeSeries, gbc);
		
		_useEnergyRequiredTimeSeries.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				useEnergyRequiredTimeSeriesAction();
			}
		});
		
		_useContributeStorageOnly = new JCheckBox("This reservoir contributes storage only");
		gbc.set(0, 1, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0);
		useReservoirsPanel.add(_useContributeStorageOnly, gbc);
		_useContributeStorageOnly.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				useContributeStorageOnlyAction();
			}
		});
		
		_usePassThruOnly = new JCheckBox("This reservoir does not operate storage for power");
		gbc.set(0, 2, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0);
		useReservoirsPanel.add(_usePassThruOnly, gbc);			
		_usePassThruOnly.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				usePassThruOnlyAction();
			}
		});

		final JButton editReservoirsButton = new JButton("Operating Reservoirs...");
		gbc.set(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS0500, 0, 0);
		useReservoirsPanel.add(editReservoirsButton, gbc);
		editReservoirsButton.addActionListener(new ActionListener()	 
		{
			public void actionPerformed(ActionEvent ae)
			{
				showReservoirSelectionDlg();
			}
		});
		
		final JButton editContribButton = new JButton("Contributing Reservoirs...");
		gbc.set(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS0500, 0, 0);
		useReservoirsPanel.add(editContribButton, gbc);
		
		editContribButton.addActionListener(new ActionListener()	 
		{
			public void actionPerformed(ActionEvent ae)
			{
				showContributingReservoirDlg();
			}
		});
		
		// Grouping makes the two pattern radio buttons exclusive; neither is selected until
		// fillPanel picks one.
		ButtonGroup bg = new ButtonGroup();
		bg.add(m_specifyGenPattern);
		bg.add(m_useLocalGenPattern);		
	}
	/**
	 * Brings up power requirement dialog.
	 * Sets parameters for hydropower system rule.
	 */
	protected void showSystemGenerationReqDialog()
	{
		PowerGenerationReqDlg dlg = null;
		// The owner window is used as a JFrame when it is one, and is otherwise cast to JDialog.
		Window parent = SwingUtilities.windowForComponent(this);
		if(parent instanceof JFrame)
		{
			dlg = new PowerGenerationReqDlg((JFrame)parent, "Power Generation Requirement", true);
		}
		else
		{ //creates a dialog with this as the parent
			dlg = new PowerGenerationReqDlg((JDialog)parent, "Power Generation Requirement", true);
		}
		dlg.pack();
		dlg.setLocationRelativeTo(parent);
		
		// The dialog gets the live rule, not a copy. After it closes, the rule's requirement
		// variation and specification choose the card and column label: variation 0 shows the
		// monthly card, any other value the seasonal card.
		SystemHydropowerOpRule oldRule = (SystemHydropowerOpRule)m_currentRuleRef.getRule();
		dlg.setHydropowerRule(oldRule);
		dlg.fillPanel();
		dlg.setVisible(true);
		
		// Cancel leaves the card, labels and modified flag as they were.
		if(dlg.isCanceled())
		{
			return;
		}
		// 0 = monthly requirement variation
		if(oldRule.getRequirementVariation() == 0)
		{
			((CardLayout)m_cardPanel.getLayout()).show(m_cardPanel,"MONTHLY TABLE");
			m_currentCard = "MONTHLY TABLE";
		}
		else
		{
			((CardLayout)m_cardPanel.getLayout()).show(m_cardPanel,"SEASONAL TABLE");
			m_currentCard = "SEASONAL TABLE";
		}
		setTableColumnLabel(oldRule.getPowerReqSpecification());
		plotData();
		// Any close other than cancel marks the panel modified.
		setModified(true);
	}
	
	/**
	 * Change the column label for the power requirement category specification.
	 * @param cat - new requirement specification category
	 */
	protected void setTableColumnLabel(int cat)
	{
		// Maps the specification code to a header: 10 plant factor, 11 daily, 12 weekly, 13
		// monthly, 14 seasonal MWh. Any other code leaves the label null.
		String newCat = null;
		if (cat == 10)
		{
			newCat = " \nPlant Factor";
		}
		else if ( cat == 11)
		{
			newCat = m_labelFormat.format(new String[] {"Daily"});
		}
		else if ( cat == 13)
		{
			newCat = m_labelFormat.format(new String[] {"Monthly"});
		}
		else if ( cat == 12)
		{
			newCat = m_labelFormat.format(new String[] {"Weekly"});
		}
		else if ( cat == 14)
		{
			newCat = m_labelFormat.format(new String[] {"Seasonal"});
		}
		//change the values in the table models - for reuse if we switch back
		((RmaTableModel)m_monthlyTable.getModel()).setColumnName(1, newCat);
		// Both models keep the name so the hidden card already has the same label when it is
		// shown.
		m_seasonalTableModel.setColumnName(1, newCat);
		//change the headers - for display
		TableColumnModel model = m_monthlyTable.getColumnModel();
		// Visible headers come from the column model, so they are set separately from the models'
		// column names.
		model.getColumn(1).setHeaderValue(newCat);
		model = m_seasonalTable.getColumnModel();
		model.getColumn(1).setHeaderValue(newCat);
		
		//redraw
		m_monthlyTable.getTableHeader().revalidate();
		m_seasonalTable.getTableHeader().revalidate();
		// Both headers are revalidated and then repainted so the new two-line text is laid out and
		// drawn.
		m_monthlyTable.getTableHeader().repaint();
		m_seasonalTable.getTableHeader().repaint();
	}
	/*
	 * Dialog for setting power generation pattern
	 * Can set generation pattern for both the system and local reservoir, depending on the state of
	 * the parent radiobuttons.
	 */	
	protected void showGenerationPatternDlg()
	{
		PowerGenerationDialog dlg = null;
		Window parent = SwingUtilities.windowForComponent(this);
		if(parent instanceof JFrame)
		{
			dlg = new PowerGenerationDialog((JFrame)parent, "Generation Pattern", true);
		}
		else
		{ //creates a dialog with this as the parent
			dlg = new PowerGenerationDialog((JDialog)parent, "Generation Pattern", true);
		}
		dlg.pack();
		dlg.setLocationRelativeTo(parent);
		// The radio choice picks the container to edit. Local uses the container stored under the
		// operations element's index; otherwise the system-wide container is used.
		boolean isLocal = m_useLocalGenPattern.isSelected();

		//set dialog title based on the type of pattern being examined
		SystemHydropowerOpRule rule = (SystemHydropowerOpRule)m_currentRuleRef.getRule(); 
		OperationsElement operationsElement = rule.getOperationsElement();
	
		PowerGenerationPatternContainer cont = null;
		if(isLocal)
		{	
			dlg.setTitle("Local Generation Pattern for "+operationsElement.getName());
			cont = rule.getResPowerPatternContainer(operationsElement.getIndex());
		}
		else
		{
			dlg.setTitle("System Generation Pattern");
			cont = rule.getPowerPatternContainer();
		}

		//peel off a copy to modify in dialog in case user cancels
		PowerGenerationPatternContainer dataContainer = (PowerGenerationPatternContainer)cont.clone();

		// The dialog edits a clone, so cancelling leaves the rule's container untouched. On OK,
		// the clone replaces the original.
		dlg.fillPanel(dataContainer);

		dlg.setVisible(true);
		if (dlg.isCanceled())
			return;
		
		if(isLocal)
		{
			rule.setResPowerPatternContainer(operationsElement.getIndex(), dataContainer);
		}
		else
		{
			rule.setPowerPatternContainer(dataContainer);
		}
		// Keeps any existing modified flag and adds the dialog's own.
		setModified(isModified() || dlg.isModified());
	}

	/**
	 * Locks or unlocks the requirement inputs to match the time-series checkbox. fillPanel also
	 * calls it to bring the tables in line with a freshly loaded rule.
	 */
	final void useEnergyRequiredTimeSeriesAction()
	{
		boolean useTimeSeries = _useEnergyRequiredTimeSeries.isSelected();
		
		if (useTimeSeries)
		{
			// The monthly table keeps its month labels locked and toggles only the value column;
			// the seasonal table locks every column.
			m_monthlyTable.setColumnEnabled(false, 1);
			m_seasonalTable.setAllColumnsEnabled(false);				
		}
		else
		{
			m_monthlyTable.setColumnEnabled(true, 1);
			m_seasonalTable.setAllColumnsEnabled(true);				
			// Enabling all seasonal columns also unlocks the first date cell, so that cell is
			// locked again.
			m_seasonalTable.setCellEnabled(false, 0, 0);		
		}	
		
		// Sets modified even when called from fillPanel, which clears the flag again at its end.
		setModified(true);
		repaint();
	}	
	
	final void useContributeStorageOnlyAction()
	{
		// Mutex between usePassThruOnly and useContribStorageOnly checkboxes
		if(_useContributeStorageOnly.isSelected())
		{
			// Checking this box clears pass-through; unchecking it leaves the other box alone.
			_usePassThruOnly.setSelected(false);
		}
		setModified(true);
	}
	
	final void usePassThruOnlyAction()
	{
		// Mutex between usePassThruOnly and useContribStorageOnly checkboxes
		if(_usePassThruOnly.isSelected())
		{
			// Same rule in mirror: checking pass-through clears contribute-storage-only.
			_useContributeStorageOnly.setSelected(false);
		}
		setModified(true);
	}	

	/**
	 * The Hydropower-System rule can operate on more resevoirs than the operations element.
	 * Shows the reservoirs whose operations use this rule.
	 */
	protected void showReservoirSelectionDlg()
	{
		// Collects the reservoirs whose operation rule lists hold a rule with this rule's name
		// (ignoring case) and shows them in the operating-reservoir editor.
		SystemHydropowerOpRule rule = (SystemHydropowerOpRule)(m_currentRuleRef.getRule());
		RssSystem system =  ((RssTSLocationObject)rule).getSystem();
		// Without a system there is nothing to list, and the method returns quietly.
		if (system == null)
			return;

		//**Now to determine which resevoirs are potential users. We need to look in more than the operations element**//
		Vector resVect = system.getElementVectorByClass(hec.rss.model.ReservoirElement.class); //Gets all the resevoirs
		//Filter out only the resevoirs that use this rule
		Vector validResVect = new Vector();
		OperationsElement operationsElement = rule.getOperationsElement();
		//loop through all resevoirs within the system to find users
		for(int i = 0; i < resVect.size(); i++)
		{
			Element theElement = (Element)resVect.get(i);
			if (theElement instanceof ReservoirElement)
			{
				ReservoirElement xResElem = (ReservoirElement)theElement;
				Vector ruleList = xResElem.getReservoirOp().getRules();
				//loop through list of rules per resevoir
				int ruleSize = ruleList.size();
				for (int j = 0; j < ruleSize; j++)
				{
					// Matching is by display string. A reservoir whose list holds several matching
					// entries is added once per match.
					if(ruleList.get(j).toString().equalsIgnoreCase(rule.toString()))
					{
						validResVect.add(xResElem);
					}
				}
			}
		}
		if(validResVect.size() == 0)
		{
			// When no reservoir matches, a message is shown instead of the editor.
			JOptionPane.showMessageDialog(this, "The current System Hydropower rule has no other reservoirs using it.");
			return;
		}
	    //need a new reservoir selection table
		OperatingReservoirEditor editor = new OperatingReservoirEditor(m_parent._parent);
		// The editor's owner is the operations panel's own parent, so setParent must have run.
		// Nothing is read back afterward and the modified flag is untouched.
		editor.fill(validResVect, rule);
		editor.setVisible(true);

		//no changes made so nothing more to do
		return;	
	}
	
	/**
	 * Brings up reservoir selection dialog.
	 * Sets parameters for hydropower system rule.
	 */
	protected void showContributingReservoirDlg()
	{
		// Builds available and selected lists for the mover dialog, then stores the chosen
		// reservoirs as the rule's reservoir index array.
		MoverDialog dlg = null;
		String dlgTitle = "Hydropower-System Rule: Reservoir List";
		Window parent = SwingUtilities.windowForComponent(this);
		if(parent instanceof JFrame)
		{
			dlg = new MoverDialog((Frame)parent, true, dlgTitle);
		}
		else
		{ //creates a dialog with this as the parent
			dlg = new MoverDialog((JDialog)parent, true, dlgTitle);
		}
		SystemHydropowerOpRule rule = (SystemHydropowerOpRule)m_currentRuleRef.getRule();
		RssSystem system =  ((RssTSLocationObject)rule).getSystem();
		//make sure system exists
		if (system == null)
			return;

		//**Now to determine which resevoirs are potential users. We need to look in more than the operations element**//
		Vector resVect = system.getElementVectorByClass(hec.rss.model.ReservoirElement.class); //Gets all the resevoirs

		String description = "Reservoirs that Contribute to System Power.";
		String note = "* = Reservoir operates for System Hydropower in at least one Operating Set.";
		Vector availVect = new Vector(resVect);
	    Vector selectedVect = new Vector();
		//loop through all resevoirs within the system to find users
		OperationsElement operationsElement = rule.getOperationsElement(); 

		// Reservoir indexes already saved on the rule; together with rule users and the operations
		// element they decide the preselection.
		int[] indexes = rule.getReservoirIndexArray();
		for(int i = 0; i < resVect.size(); i++)
		{
			ReservoirElement xResElem = (ReservoirElement)resVect.get(i);
			//first check against the operations element
			if (operationsElement.getIndex() == xResElem.getIndex())
			{
				// The rule's own operations reservoir is always preselected and skips the checks
				// below.
				availVect.remove(xResElem);
				if(!selectedVect.contains(xResElem))
				{
					selectedVect.add(xResElem);
				}
				continue;
			}
			
			//Filter out only the resevoirs that use this rule
			Vector ruleList = xResElem.getReservoirOp().getRules();
			//loop through list of rules per reservoir
			int ruleSize = ruleList.size();
			// Any reservoir whose rules include this rule by name moves to the selected list.
			for (int j = 0; j < ruleSize; j++)
			{
				if(ruleList.get(j).toString().equalsIgnoreCase(rule.toString()))
				{
					availVect.remove(xResElem);
					if(!selectedVect.contains(xResElem))
					{
						selectedVect.add(xResElem);
					}
				}
			}
			// A reservoir with a power plant is selected when its index is in the saved array and
			// otherwise stays available. One without a power plant is dropped from available but
			// stays selected if an earlier check put it there. Example: saved {3, 7} with
			// reservoir 7 having a plant selects 7, while plantless reservoir 5 with no matching
			// rule appears in neither list.
			if(xResElem.hasPowerPlant())
			{
				//remove from avail and add to selected
				for(int z=0; z<indexes.length; z++)
				{
					if (xResElem.getIndex() ==  indexes[z])
					{
						availVect.remove(xResElem);
						if(!selectedVect.contains(xResElem))
						{
							selectedVect.add(xResElem);
						}
						continue;
					}
				}
			}
			else
			{
				availVect.remove(xResElem);
			}
		}

		//Replace the elements by their display strings, marking those that use this rule
		for(int g = 0; g < availVect.size(); g++)
		{
			// Lists are turned into display strings in place, after all membership tests, because
			// those tests compare element objects.
			ReservoirElement element = (ReservoirElement)availVect.get(g);
			String str = reservoirUseRuleString(element, rule);
			availVect.set(g, str);
		}
		for(int g = 0; g < selectedVect.size(); g++)
		{
			ReservoirElement element = (ReservoirElement)selectedVect.get(g);
			String str = reservoirUseRuleString(element, rule);
			selectedVect.set(g, str);
		}			
				
		
		dlg.setDesc(description);
		dlg.setData(availVect, selectedVect);
		dlg.setNote(note);
		dlg.setNoteVisible(true);
		dlg.setVisible(true);
		
		// Cancel keeps the rule's index array unchanged.
		if(dlg.isCanceled())
		{
			return;
		}
		
		Object[] objs = dlg.getSelectedObjects();
		if (objs == null)
		{
			// A null selection clears the index array; this path returns before setModified.
			rule.setReservoirIndexArray(null);
			return;
		}
		// One index per chosen entry; an entry that matches no reservoir keeps the array's default
		// 0.
		int[] selectedElems = new int[objs.length];
		for (int j=0;j<objs.length;j++)
		{
			String reservoirID =objs[j].toString();
			//strip the * marker
			int starIndex = reservoirID.indexOf("*");
			// Marked entries end in *, so the text before the star is the name; for example, "Lake
			// A*" becomes "Lake A". Only a star after position 0 is cut.
			if(starIndex > 0)
			{
				reservoirID = reservoirID.substring(0, reservoirID.indexOf("*"));
			}
			for(int i=0;i<resVect.size();i++)
			{
				// The name is matched to each reservoir's display string, ignoring case, to
				// recover that reservoir's index.
				if (resVect.get(i).toString().equalsIgnoreCase(reservoirID))
				{
					selectedElems[j] = ((ReservoirElement)resVect.get(i)).getIndex();
					break;
				}
			}
		}
		rule.setReservoirIndexArray(selectedElems);
		setModified(true);
	}
	
	/**
	 * The string returned should add an * if the element uses the current rule type.
	 * @param res - reservoir element
	 * @param rule - hydropower system rule to check against
	 * @return - string representing reservoir element
	 */
	private String reservoirUseRuleString (ReservoirElement res, SystemHydropowerOpRule rule)
	{
		// With an empty rule list, the plain display string is returned at once.
		Vector ruleList = res.getReservoirOp().getRules();
		if (ruleList.size() == 0)
			return res.toString();
		int ruleSize = ruleList.size();
		for (int j = 0; j < ruleSize; j++)
		{
			if(ruleList.get(j).toString().equalsIgnoreCase(rule.toString()))
			{
				// Marked entries are built from getName, while unmarked ones use toString.
				return res.getName() + "*"; //marks element
			}
		}		
		return res.toString();		
	}
		
	// TableChangeListener callback for event of type 'PASTE or 'CUT'
	public void tableDataChanged(TableUpdateEvent evt)
	{
		// Paste and cut change cells without a cell editor stopping, so the plot is redrawn here
		// instead.
		if(evt.getChangeReason() == TableUpdateEvent.PASTE || evt.getChangeReason() == TableUpdateEvent.CUT)
		{
			plotData();
		}
	}
	// CellEditorListener callback for editingStopped
	@Override
	public void editingStopped(ChangeEvent evt)
	{
		// A stopped edit in either table redraws the plot.
		plotData();
	}
	
	// CellEditorListener callback for editingCanceled
	@Override
	public void editingCanceled(ChangeEvent evt)
	{
	
	}	
	
	/** put stored parameters to gui panel
	 */
	public void fillPanel()
	{
		// With no rule set, the controls keep their current content.
		if(m_currentRuleRef == null)
			return;

		SystemHydropowerOpRule rule = (SystemHydropowerOpRule)m_currentRuleRef.getRule();
	
		jRuleTxt.setText(rule.getName());
		jRuleDescTxt.setText(rule.getDescription());
		// Remembered so focusLost can tell the tree which name is being replaced.
		m_oldRuleName = rule.getName();
		
		// 0 = monthly requirement variation
		if(rule.getRequirementVariation() == 0)
		{
			((CardLayout)m_cardPanel.getLayout()).show(m_cardPanel,"MONTHLY TABLE");
			m_currentCard = "MONTHLY TABLE";
		}
		else
		{
			((CardLayout)m_cardPanel.getLayout()).show(m_cardPanel,"SEASONAL TABLE");
			m_currentCard = "SEASONAL TABLE";
		}
		
		// 0 = local generation pattern, 1 = system generation pattern
		switch(rule.getDailyGenerationPattern())
		{
			// Values other than 0 and 1 leave the radio buttons as they were.
			case 0:
				m_useLocalGenPattern.setSelected(true);
				break;
			case 1:
				m_specifyGenPattern.setSelected(true);
				break;
			}
		
		double[] mreq = rule.getMonthlyPowerRequirement();
		// Row i gets its month label back along with the i-th requirement, formatted for the
		// table.
		for(int i = 0; i < mreq.length; i++)
		{
			m_monthlyTable.setValueAt(MONTHLY_DATA[i][0], i, 0);
			m_monthlyTable.setValueAt(RMAIO.toTable(mreq[i]), i, 1);
		}
		// The seasonal table shows the rule's own record from 01JAN.
		SeasonalRecord sreq = rule.getSeasonalPowerRequirement();
		((SeasonalRecordTableModel)m_seasonalTable.getModel()).setSeasonalRecord(sreq, "01JAN");
		
		// The column label is set after both tables are loaded.
		this.setTableColumnLabel(rule.getPowerReqSpecification());

		this._useEnergyRequiredTimeSeries.setSelected(rule.useEnergyRequiredTimeSeries());
		// Applies the lock state for the loaded checkbox value.
		useEnergyRequiredTimeSeriesAction();
			
		ReservoirElement reservoir =  (ReservoirElement)rule.getOperationsElement();
		// A reservoir without power plants can only contribute storage, so that box is forced on,
		// pass-through is forced off, and both are locked. The cast expects the rule's operations
		// element to be a reservoir.
		if(reservoir.getPowerPlants().length <= 0)
		{
			_useContributeStorageOnly.setSelected(true);
			_useContributeStorageOnly.setEnabled(false);
			_usePassThruOnly.setSelected(false);
			_usePassThruOnly.setEnabled(false);
		}
		else
		{
			_useContributeStorageOnly.setSelected(rule.getContributeStorageOnly());			
			_useContributeStorageOnly.setEnabled(true);			
	
			_usePassThruOnly.setSelected(rule.getPassThruOnly());
			_usePassThruOnly.setEnabled(true);
		}
		
		plotData();
		// Runs last so the flag set by the action calls above is cleared and a just-loaded rule
		// does not count as edited.
		setModified(false);
	}

	/** store data in panel controls for this rule
	 */
	@Override
	public boolean savePanel()
	{
		// With no rule there is nothing to store, and the method reports success.
		if(m_currentRuleRef == null)
			return true;

		// Commits any cell still being edited so its value reaches the models read below.
		m_seasonalTable.commitEdit(true);
		m_monthlyTable.commitEdit(true);
		
		SystemHydropowerOpRule rule = (SystemHydropowerOpRule)m_currentRuleRef.getRule();

		// The name field becomes both the rule's name and the new baseline for later renames.
		m_oldRuleName = jRuleTxt.getText();
		rule.setName(m_oldRuleName);
		rule.setDescription(jRuleDescTxt.getText());
		// 0 = local generation pattern, 1 = system generation pattern
		if(m_useLocalGenPattern.isSelected())
		{
			rule.setDailyGenerationPattern(0);
		}
		else
		{
			rule.setDailyGenerationPattern(1);
		}

		//Monthly Power Requirement
		rule.setMonthlyPowerRequirement(getMonthlyPowerReqFromTable());

		//Use Energy Required Time Series
		rule.setUseEnergyRequiredTimeSeries(_useEnergyRequiredTimeSeries.isSelected());

		//Useage
		rule.setContributeStorageOnly(_useContributeStorageOnly.isSelected());
		
		//Useage
		rule.setPassThruOnly(_usePassThruOnly.isSelected());
		
		//seasonal Power Requirement
		SeasonalRecord sreq = new SeasonalRecord();
		((SeasonalRecordTableModel)m_seasonalTable.getModel()).storeData(sreq);
		// A new record is filled from the seasonal table and handed to the rule.
		rule.setSeasonalPowerRequirement(sreq);

		// Requirement variation, specification and generation patterns are not written here; the
		// dialogs set them on the rule directly. The method returns true on every path.
		rule.setModified(true);
		return true;
	}
	
	/**
	 * Gets monthly power requirement from m_monthlyTable
	 * @return double array
	 */
	private double[] getMonthlyPowerReqFromTable()
	{
		m_monthlyTable.commitEdit(true);
		// Length follows the model's row count, twelve rows with MONTHLY_DATA.
		double[] values = new double[m_monthlyTable.getModel().getRowCount()];
		for(int i = 0; i< values.length; i++)
		{
			// Column 1 text is parsed back into a number for each month.
			values[i] = RMAIO.parseDouble(m_monthlyTable.getModel().getValueAt(i, 1));
		}
		return values;
	}

	/**
	 * Rebuilds the plot from whichever table is on display.
	 */
	public void plotData()
	{
		Vector plotObjects = new Vector();
		// The plot is hidden while its objects are swapped and shown again afterward.
		m_plot.setVisible(false);
		if(m_currentCard == "MONTHLY TABLE")
		{
			// The monthly curve reads x from column 0 and y from column 1 of the table.
			m_monthlyPlotData.setData(m_monthlyTable, 0, 1);
			plotObjects.add(m_monthlyPlotData);
		}
		else
		{
			// The seasonal curve is fed a snapshot of the table and drawn over one year.
			SeasonalRecord seasData = new SeasonalRecord();
			((SeasonalRecordTableModel)m_seasonalTable.getModel()).storeData(seasData);
			m_seasonalPlotData.setPlotYears(1);
			m_seasonalPlotData.setData(seasData);
			plotObjects.add(m_seasonalPlotData);
		}
		m_plot.setPlotObjects(plotObjects);
		m_plot.setVisible(true);
	}
	
	/**
	 * A null reference is ignored. Unsaved edits are saved into the current rule before the panel
	 * switches, then the new rule is loaded.
	 */
	public void setRuleRef(OpRuleRef ref)
	{
		if(ref == null)
			return;

		if(isModified())
			savePanel();
	
		m_currentRuleRef =  ref;

		fillPanel();
	}

	public void setParent(JPanel parent)
	{
		// The parent must be a JOperationsPanel, or this cast fails.
		m_parent = (JOperationsPanel)parent;
	}

	// FocusListener methods
	@Override
	public void focusGained(FocusEvent e) {}		
	@Override
	public void focusLost(FocusEvent e)
	{
		// A blank name is refused: the rule's stored name is restored and an error is shown.
		if ( jRuleTxt.getText().equals("") )
		{
			jRuleTxt.setText(m_currentRuleRef.getRule().getName());
			RMAIO.postError(this, "Cannot have a blank Rule Name!");
			return;
		}
		else
		{
			// A non-blank name goes to both the rule and its reference, and the parent's tree is
			// told to rename it. m_oldRuleName is only refreshed by fillPanel and savePanel, so
			// repeated focus losses report the same old name.
			m_currentRuleRef.getRule().setName(jRuleTxt.getText());
			m_currentRuleRef.setName(jRuleTxt.getText());
			m_parent.treeDataChanged(0, m_oldRuleName, jRuleTxt.getText());
		}
	}

	/**
	 * Shows the panel alone in a frame without a rule, so its fields stay empty.
	 */
	public static void launchTestFrame(String[] args)
	{
		JFrame frame = new JFrame();
		frame.getContentPane().add(new SystemHydropowerRulePanel(), BorderLayout.CENTER);
		frame.setLocation(500,500);	
		frame.pack();
		frame.setVisible(true);
	}
}
