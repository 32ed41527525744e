/*
 * Edits one hydropower schedule rule held by an OpRuleRef: its name and description, a 12-row
 * monthly requirement table or a seasonal table shown on alternate cards, and a small plot of
 * whichever table is showing. setRuleRef saves pending edits to the previous rule, then fillPanel
 * loads the new one, and savePanel writes the tables, name and plant-factor flag back to the rule.
 * The Options dialog can change the requirement type, so monthly values are cached per type in
 * _tableData and swapped in and out of the table around that dialog. Finished cell edits, pastes
 * and cuts lead to monthlyReplot, which rebuilds the plot from the visible card.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.SimpleJTableStepData;
import hec.gfx2d.SimpleSeasonalData;
import hec.gui.NameDescriptionPanel;
import hec.model.SeasonalRecord;
import hec.model.SeasonalRecordTableModel;
import hec.rss.model.DayOfWeekMultiplier;
import hec.rss.model.FirmEnergyOpRule;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.ScheduledHydropowerOpRule;
import hec.rss.model.TimeOfDayMultiplier;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.swing.event.TableChangeListener;
import rma.swing.event.TableUpdateEvent;
import rma.swing.table.RmaTableModel;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Acts as a listener for focus, cell-editor and table-change events. The fields declared at the
 * bottom, such as _data and _firm_choice, are already set when createPanel runs, because all
 * instance field initializers run before the constructor body.
 */
public class JFirmEnergyRulePanel
extends DefaultJPanel
implements FocusListener, ItemListener, CellEditorListener, TableChangeListener {

	/**
	 * Twelve-row table. Column 0 holds month names and cannot be edited, and column 1 holds the
	 * requirement for the current type.
	 */
	RmaJTable _monthlyTable;
	/**
	 * Seasonal alternative to the monthly table, backed by m_seasonalTableModel.
	 */
	RmaJTable _seasonalTable;

	/**
	 * Single plot, redrawn by monthlyReplot from whichever card is showing.
	 */
	MyG2dPanel _monthlyPlot;
	/**
	 * Step series that monthlyReplot points at the monthly table's columns 0 and 1 when the
	 * Monthly card is showing.
	 */
	SimpleJTableStepData _firmEnergyData;
	/**
	 * Series given a SeasonalRecord built from the seasonal table when the Seasonal card is
	 * showing.
	 */
	SimpleSeasonalData m_seasonalPlotData;
	JLabel _firmEnergyRuleLabel = new JLabel("Hydropower - Schedule Rule:");
	NameDescriptionPanel jNameDescPanel = new NameDescriptionPanel(8L);
	/**
	 * Rule being edited. It is null until setRuleRef is called, and fillPanel and savePanel return
	 * early while it is null.
	 */
	OpRuleRef _currentRuleRef = null;
	/**
	 * Set by setParent to a JOperationsPanel, whose tree is told of renames in focusLost.
	 */
	DefaultJPanel _parent = null;
	RmaJComboBox _firmEnergyRequirementCombo;
	/**
	 * Rule name as last loaded or saved, passed to the parent's tree as the old name when a rename
	 * is reported.
	 */
	String _oldRuleName="";
	/**
	 * Holds the two table cards, "Monthly" and "Seasonal", and shows one at a time.
	 */
	JPanel _cardPanel = new JPanel(new CardLayout());
	/**
	 * Holds the plant-factor entry note. It is shown for requirement type 10 and hidden for types
	 * 11 to 14.
	 */
	JPanel _notePanel = new JPanel();
	/**
	 * Name of the card last shown. It is kept here because CardLayout has no getter for its
	 * visible card, and monthlyReplot picks its data source from it.
	 */
	String _currentCard = "";

	// store data for 'hidden' tables, such as 'plant factor', 'daily', 'weekly'
	double _plantFacData[];
	double _dailyTotalData[];
	double _weeklyTotalData[];
	double _monthlyTotalData[];
	/**
	 * One cache slot per monthly requirement type: index 0 for type 10 (plant factor), 1 for 11, 2
	 * for 12 and 3 for 13. The slots start out null, because the arrays above have no values yet,
	 * and initMonthlyTables fills them.
	 */
	double _tableData[][] = new double[][]{_plantFacData,_dailyTotalData,_weeklyTotalData, _monthlyTotalData};

	// used for the requirement column labels
	MessageFormat m_labelFormat = new MessageFormat("{0} Total\n(MWh)");
	/**
	 * Two columns, the season start date and a requirement total whose header setTableColumnLabel
	 * later replaces.
	 */
	SeasonalRecordTableModel m_seasonalTableModel =
		new SeasonalRecordTableModel(
			new String[]{" \nDate", m_labelFormat.format(new String[]{"Weekly"})},
			new boolean[]{true, true});

	/**
	 * Builds all components at once. No rule is shown until setRuleRef is called.
	 */
	public JFirmEnergyRulePanel() {
		createPanel();
	}

	/**
	 * Lays out the panel on a grid: the name panel across row 0, the requirement label and Options
	 * button on row 1, the table cards in rows 2 to 6, the plot at column 2 with the pattern
	 * button under it, and the note panel on row 7. It also wires the table listeners that trigger
	 * replotting.
	 */
	public void createPanel() {
		setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new RmaGridBagConstraints();
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		JLabel label1;
		RmaGridBagConstraints gbc1;
		gbc1 = new RmaGridBagConstraints();
		gridBagConstraints = (GridBagConstraints)gbc1;
		gbc1.gridx = 0;
		gbc1.gridy = 0;
		gbc1.gridwidth = 3;
		gbc1.gridheight = 1;
		gbc1.weightx = 0;
		gbc1.weighty = 0;
		gbc1.fill = GridBagConstraints.BOTH;
		gbc1.anchor = GridBagConstraints.NORTHWEST;
		gbc1.insets = RmaInsets.insets(5, 5, 5, 5);
		add(buttonPanel, gridBagConstraints);
		gridBagConstraints = null;

		// The rule name is shown read-only here.
		jNameDescPanel.setNameEditable(false);
		jNameDescPanel.setNameDocument(new DssPathnamePartDocument());
		jNameDescPanel.setNameLabel(_firmEnergyRuleLabel.getText());

		gbc1 = new RmaGridBagConstraints();
		gbc1.gridx = 0;
		gbc1.gridy = 0;
		gbc1.gridwidth = 1;
		gbc1.gridheight = 1;
		gbc1.weightx = 0;
		gbc1.weighty = 0;
		gbc1.insets = RmaInsets.insets(5, 0, 0, 0);
		gbc1.anchor = GridBagConstraints.NORTHWEST;
		buttonPanel.add(jNameDescPanel, gbc1);

		gbc1 = new RmaGridBagConstraints();
		gbc1.gridx = 2;
		gbc1.gridy = 0;
		gbc1.gridwidth = 2;
		gbc1.weightx = 1.0;
		gbc1.weighty = 0;
		gbc1.insets = RmaInsets.insets(5, 5, 0, 5);
		gbc1.anchor = GridBagConstraints.NORTHWEST;
		gbc1.fill = GridBagConstraints.HORIZONTAL;
		buttonPanel.add(new JLabel(), gbc1);

		label1 = new JLabel("Power Generation Requirement");
		gbc1 = new RmaGridBagConstraints();
		gbc1.gridx = 0;
		gbc1.gridy = 1;
		gbc1.weightx = 0;
		gbc1.weighty = 0;
		gbc1.insets = RmaInsets.insets(5, 5, 0, 5);
		gbc1.anchor = GridBagConstraints.NORTHWEST;
		add(label1, gbc1);

		JButton _showOptionsbt = new JButton("Options...");
		gbc1.set(1,1,1,1,1.0,0,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,RmaInsets.INSETS5505,0,0);
		add(_showOptionsbt, gbc1);
		_showOptionsbt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showSystemGenerationReqDialog();
			}
		});

		gbc1 = new RmaGridBagConstraints();
		gbc1.gridx = 0;
		gbc1.gridy = 2;
		gbc1.gridwidth = 2;
		gbc1.gridheight = 5;
		gbc1.weightx = 1.0;
		gbc1.weighty = 1.0;
		gbc1.anchor = GridBagConstraints.NORTHWEST;
		gbc1.fill = GridBagConstraints.BOTH;
		gbc1.insets = RmaInsets.insets(5, 5, 5, 5);
		add(_cardPanel, gbc1);

		// The second header starts as the current unit choice and is replaced by
		// setTableColumnLabel once a rule is loaded.
		String _columnNames[]	= {" \nMonth", _firm_choice};
		_monthlyTable = new RmaJTable(this, _data,_columnNames);

		_monthlyTable.setColumnEnabled(false, 0);
		_monthlyTable.setAddRemoveEnabled(false);

		_monthlyTable.setDoubleCellEditor(1);
		_monthlyTable.setUnitsHeaderRenderer();
		_monthlyTable.clearColors();
		_monthlyTable.setHorizontalAlignment(SwingConstants.CENTER, JLabel.CENTER );
		_cardPanel.setSize(_monthlyTable.getWidth(), _monthlyTable.getHeight());
		Dimension prefSize =_monthlyTable.getPreferredSize();
		// Width is fixed at 250 pixels and height follows the table's preferred height. The
		// seasonal table reuses this size so both cards match.
		_monthlyTable.setPreferredScrollableViewportSize(new Dimension(250, prefSize.height));

		_cardPanel.add(new JScrollPane(_monthlyTable), "Monthly");

		// ************* This is for seasonal ******************
		SeasonalRecord record = new SeasonalRecord();
	    	// The placeholder record takes the workspace unit system, and "01JAN" is the start
	    	// date handed to the model.
	    	record.setUnitSystem(ClientApp.Workspace().getUnitSystem());
	        m_seasonalTableModel.setSeasonalRecord(record, "01JAN");

		_seasonalTable = new RmaJTable(this);
		// Finished edits in the seasonal table redraw the plot.
		_seasonalTable.addCellEditorListener(new CellEditorListener() {
			public void editingCanceled(javax.swing.event.ChangeEvent e) {
			}
			public void editingStopped(javax.swing.event.ChangeEvent e) {
				monthlyReplot();
			}
		});
		_seasonalTable.setPreferredScrollableViewportSize(new Dimension(250, prefSize.height));
		_seasonalTable.setModel(m_seasonalTableModel);
		_seasonalTable.setMlHeaderRenderer();
		_seasonalTable.setDoubleCellEditor(1);
	    // Dates are edited in DDMMM form. Cell (0, 0), the first season start, cannot be changed.
	    _seasonalTable.setDateCellEditor(0, "DDMMM");
	    _seasonalTable.setCellEnabled(false, 0, 0);
	    _seasonalTable.setAddRemoveEnabled(false);
		_seasonalTable.addCellEditorListener(this);
		_seasonalTable.addTableChangeListener(this);
		_cardPanel.add(new JScrollPane(_seasonalTable), "Seasonal");

		JLabel lNonEditable = new JLabel("*Note: Plant Factors should be entered in terms of decimal fractions (e.g., 0.25).");
		gbc1 = new RmaGridBagConstraints();
		gbc1.gridx = 0;
		gbc1.gridy = 0;
		gbc1.weightx = 0;
		gbc1.weighty = 1.0;
		gbc1.insets = RmaInsets.insets(5, 5, 0, 5);
		gbc1.anchor = GridBagConstraints.NORTHWEST;
		_notePanel.add(lNonEditable,gbc1);

		gbc1 = new RmaGridBagConstraints();
		gbc1.gridx = 0;
		gbc1.gridy = 7;
		gbc1.gridwidth = 3;
		gbc1.gridheight = 1;
		gbc1.weightx = 0;
		gbc1.weighty = 1;
		gbc1.insets = RmaInsets.insets(5, 0, 5, 5);
		gbc1.anchor = GridBagConstraints.NORTH;
		gbc1.fill = GridBagConstraints.BOTH;
		add(_notePanel,gbc1);

		((CardLayout) _cardPanel.getLayout()).show(_cardPanel,"Monthly");
		_currentCard = "Monthly";

		_monthlyTable.addCellEditorListener(new CellEditorListener() {
			public void editingCanceled(javax.swing.event.ChangeEvent e) {}
			public void editingStopped(javax.swing.event.ChangeEvent e) {
				monthlyReplot();
			}
		});

		RmaGridBagConstraints c = new RmaGridBagConstraints();
		_monthlyPlot = new MyG2dPanel();
		c.gridx = 2;
		c.gridy = 1;
		c.gridwidth = 2;
		c.gridheight = 2;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		// Internal padding of 100 pixels each way gives the plot its size, since it does not fill
		// its cell.
		c.ipadx = 100;
		c.ipady = 100;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = RmaInsets.insets(0, 0, 0, 0);
		add(_monthlyPlot, c);

		// The data objects are created after the plot is configured, and only the monthly series
		// is plotted until the first monthlyReplot.
		configureMonthlyPlot(_monthlyPlot);
		_firmEnergyData = getMonthlyData();
		m_seasonalPlotData = getSeasonalPlotData();
		Vector<Object> v = new Vector<Object>();
		v.addElement(_firmEnergyData);
		_monthlyPlot.setPlotObjects(v);

		JButton jButton1 = new JButton("Power Generation Pattern...");
		c.set(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NORTH, RmaInsets.INSETS5505, 0, 0);
		add(jButton1, c);
		jButton1.addActionListener(new ActionListener() {
		            public void actionPerformed(ActionEvent e)
		            {
		                    showGenerationPatternDlg();
	            }
	    });
	}

    /**
     * Commits pending cell edits in both tables. Typed edits already replot through
     * editingStopped, so only pastes and cuts replot here.
     */
    public void tableDataChanged(TableUpdateEvent e) {
    	_monthlyTable.commitEdit(true);
    	_seasonalTable.commitEdit(true);
    	if (e.getChangeReason() == TableUpdateEvent.PASTE || e.getChangeReason() == TableUpdateEvent.CUT)
			monthlyReplot();
    }

    /**
     * Opens the power generation pattern dialog on the rule's pattern container. Its owner is the
     * enclosing window, used as a JFrame if it is one and as a JDialog otherwise. A cancel leaves
     * the panel unchanged; otherwise the panel is marked modified only if the dialog reports a
     * change.
     */
    protected void showGenerationPatternDlg()
    {

    	PowerGenerationDialog patDlg;
    	Window parent = SwingUtilities.windowForComponent(this);

		if( parent instanceof JFrame )
		{
			patDlg = new PowerGenerationDialog(
					(JFrame)parent,
                    "Power Generation Pattern",
                    true);
		}
		else
		{
			patDlg = new PowerGenerationDialog(
					(JDialog)parent,
                    "Power Generation Pattern",
                    true);
		}
		patDlg.pack();
		patDlg.setLocationRelativeTo(parent);
        patDlg.fillPanel(((FirmEnergyOpRule)_currentRuleRef.getRule()).getPowerPatternContainer());
        patDlg.setVisible(true);

		if (patDlg.isCanceled()) return;
		if (patDlg.isModified())
			setModified(true);
    }

    /**
     * Opens the requirement options dialog with the rule itself, then reads the type and variation
     * back from the rule. If the type changed, the table is reloaded from the new type's cache, so
     * switching from 13 to 10 and back restores the totals typed under 13. Headers, the visible
     * card and the plot are then refreshed, and OK always marks the panel modified.
     */
    protected void showSystemGenerationReqDialog()
    {

    	PowerGenerationReqDlg reqDlg;
    	FirmEnergyOpRule powerRule;
    	int oldReqSpec;
    	Window parent = SwingUtilities.windowForComponent(this);

		if( parent instanceof JFrame )
		{
			reqDlg = new PowerGenerationReqDlg(
					(JFrame)parent,
                    "Power Generation Requirement",
                    true);
		}
		else
		{
			reqDlg = new PowerGenerationReqDlg(
					(JDialog)parent,
                    "Power Generation Requirement",
                    true);
		}
		reqDlg.pack();
		reqDlg.setLocationRelativeTo(parent);

    	powerRule = (FirmEnergyOpRule)_currentRuleRef.getRule();
    	oldReqSpec = powerRule.getPowerReqSpecification();
		// This must run before the dialog can change the type, so the table values land in the old
		// type's slot.
		saveMonthlyTable(powerRule);
		reqDlg.setHydropowerRule(powerRule);
        reqDlg.fillPanel();
        reqDlg.setVisible(true);

		// On cancel the values stay cached, but the table and headers are left as they were.
		if (reqDlg.isCanceled())
            return;
		// Type 10 means plant factor, and every other type counts as MWh.
		if (powerRule.getPowerReqSpecification() == 10)
			_firm_choice = PLANT_FACTOR_CHOICE;
		else
			_firm_choice = MWH_CHOICE;
        // Type 14 has no cache slot, so switching to it fills the table with zeros.
        if (powerRule.getPowerReqSpecification() != oldReqSpec)
        	setMonthlyTable(powerRule);
		setTableColumnLabel(powerRule.getPowerReqSpecification());
		// Seasonal table vs monthly table
        if (powerRule.getRequirementVariation() == 0) {
            ((CardLayout) _cardPanel.getLayout()).show(_cardPanel,"Monthly");
            _currentCard = "Monthly";
        } else {
        	((CardLayout) _cardPanel.getLayout()).show(_cardPanel,"Seasonal");
            _currentCard = "Seasonal";
        }
		monthlyReplot();
        setModified(true);
    }

    /**
     * Sets the column 1 headers of both tables from the requirement type, and shows the
     * plant-factor note only for type 10. Types 11 to 14 give "Daily", "Weekly", "Monthly" or
     * "Seasonal" through m_labelFormat; for example, 12 gives "Weekly Total\n(MWh)". Any other
     * value leaves the label null.
     */
    protected void setTableColumnLabel(int reqSpec) {
		String label = null;
		String seasonLabel = null;
    	boolean planFactor = false;
		if (reqSpec == 10) {
			label = " \nPlant Factor - Monthly Total*";
			seasonLabel = " \nPlant Factor - Season Total*";
			planFactor= true;
			_notePanel.setVisible(true);
		} else if (reqSpec == 11) {
			label = m_labelFormat.format(new String[]{"Daily"});
			_notePanel.setVisible(false);
		} else if (reqSpec == 14) {
			label = m_labelFormat.format(new String[]{"Seasonal"});
			_notePanel.setVisible(false);
		} else if (reqSpec == 12) {
			label = m_labelFormat.format(new String[]{"Weekly"});
			_notePanel.setVisible(false);
		} else if (reqSpec == 13) {
			label = m_labelFormat.format(new String[]{"Monthly"});
			_notePanel.setVisible(false);
		}
		// Only plant factor uses different wording for the seasonal table, and every other type
		// shares one label. Both the model's column name and the visible header value are set,
		// then both headers are revalidated and repainted.
		if (planFactor)
		{
			((RmaTableModel) _monthlyTable.getModel()).setColumnName(1,label);
            m_seasonalTableModel.setColumnName(1,seasonLabel);
            _monthlyTable.getColumnModel().getColumn(1).setHeaderValue(label);
            _seasonalTable.getColumnModel().getColumn(1).setHeaderValue(seasonLabel);
        }
        else
        {
			((RmaTableModel) _monthlyTable.getModel()).setColumnName(1,label);
            m_seasonalTableModel.setColumnName(1,label);
            _monthlyTable.getColumnModel().getColumn(1).setHeaderValue(label);
            _seasonalTable.getColumnModel().getColumn(1).setHeaderValue(label);
        }
        _monthlyTable.getTableHeader().revalidate();
        _seasonalTable.getTableHeader().revalidate();
        _monthlyTable.getTableHeader().repaint();
        _seasonalTable.getTableHeader().repaint();
	}

	/**
	 * Loads the current rule into the name panel, cards, tables and headers. The panel must sit
	 * inside an RmaJDialog, whose unit system is applied to it here. It is marked unmodified after
	 * loading so that filling the controls does not count as an edit, and the plot is drawn last,
	 * once the card is chosen.
	 */
	public void fillPanel() {

		if(_currentRuleRef == null)
			return;
        clearPanel();
        FirmEnergyOpRule powerRule = (FirmEnergyOpRule)_currentRuleRef.getRule();
        // Remembered as the old name for tree updates on rename.
        _oldRuleName = powerRule.getName();
        jNameDescPanel.setName(powerRule.getName());
        jNameDescPanel.setDescription(powerRule.getDescription());
        // The note is only shown here; setTableColumnLabel below hides it for types 11 to 14.
        if (powerRule.getPowerReqSpecification() == 10) {
        	_firm_choice = PLANT_FACTOR_CHOICE;
        	_notePanel.setVisible(true);
		} else {
			_firm_choice = MWH_CHOICE;
		}
        // Seasonal table vs monthly table
        if (powerRule.getRequirementVariation() == 0) {
            ((CardLayout) _cardPanel.getLayout()).show(_cardPanel,"Monthly");
            _currentCard = "Monthly";
        } else {
        	((CardLayout) _cardPanel.getLayout()).show(_cardPanel,"Seasonal");
            _currentCard = "Seasonal";
        }
        initMonthlyTables(powerRule);
        SeasonalRecord sr = powerRule.getSeasonalPowerRequirement();
        ((SeasonalRecordTableModel)_seasonalTable.getModel()).setSeasonalRecord(sr,"01JAN");
		setTableColumnLabel(powerRule.getPowerReqSpecification());
		RmaJDialog dParent = (RmaJDialog) SwingUtilities.windowForComponent(this);
		dParent.updateUnitSystem(this);
		setModified(false);
		monthlyReplot();
	}

    /**
	 * Save data from monthly requirements table into the cache for the current requirement type.
	 */
	private void saveMonthlyTable(FirmEnergyOpRule powerRule) {
		// Pending edits are committed first so the read includes the value being typed. Types
		// outside 10 to 13 match no case, so nothing is cached for them.
		_monthlyTable.commitEdit(true);
		double[] aData = new double[12];
		int reqSpec;
		for (int i = 0; i < 12; i++) {
			aData[i] = RMAIO.parseDouble(_monthlyTable.getCell(i, 1));
		}
		reqSpec = powerRule.getPowerReqSpecification();
		switch(reqSpec) {
			case 10:
				_tableData[0] = aData;
				break;
			case 11:
				_tableData[1] = aData;
				break;
			case 12:
				_tableData[2] = aData;
				break;
			case 13:
				_tableData[3] = aData;
				break;
		}
	}

    /**
     * Points every cache slot at one shared array of 12 zeros, then stores the rule's monthly
     * requirements in the slot for its type. It fills the table with those values in the rule's
     * unit system, so the rule's array must hold at least 12 values.
     */
    private void initMonthlyTables(FirmEnergyOpRule powerRule) {
	    // initialize _tableData with zeros
	    double[] zeroes = new double[12];
	    for (int i = 0; i < _tableData.length; i++) _tableData[i] = zeroes;
	    // fill table mode with monthly requirements
	    double[] aData = powerRule.getMonthlyEnergyRequirements();
	    int reqSpec;
	    reqSpec = powerRule.getPowerReqSpecification();
		switch(reqSpec) {
			case 10:
				_tableData[0] = aData;
				break;
			case 11:
				_tableData[1] = aData;
				break;
			case 12:
				_tableData[2] = aData;
				break;
			case 13:
				_tableData[3] = aData;
				break;
		}
	    int numEdit = _currentRuleRef.getRule().getUnitSystem();
	    _monthlyTable.commitEdit(true);
		for (int i = 0; i < 12; i++)
		{
			_monthlyTable.setCell(_data[i][0],i,0);
			ParamDouble cellParam = new ParamDouble(aData[i], -1, numEdit);
			_monthlyTable.setCell(cellParam,i,1);
		}
	}

    /**
     * Refills the table from the cache slot for the rule's current type. For a type with no slot,
     * the fresh zero array is used, so all 12 cells show 0.
     */
    private void setMonthlyTable(FirmEnergyOpRule powerRule) {
		_monthlyTable.commitEdit(true);
		int numEdits = ((OpRule)powerRule).getUnitSystem();
	    double[] aData  = new double[12];
	    int reqSpec = powerRule.getPowerReqSpecification();
		switch(reqSpec) {
			case 10:
				aData = _tableData[0];
				break;
			case 11:
				aData = _tableData[1];
				break;
			case 12:
				aData = _tableData[2];
				break;
			case 13:
				aData = _tableData[3];
				break;
		}
		for (int i = 0; i < 12; i++)
		{
			_monthlyTable.setCell(_data[i][0],i,0);
			ParamDouble cellParam = new ParamDouble(aData[i], -1, numEdits);
			_monthlyTable.setCell(cellParam,i,1);
		}
	}

	/**
	 * Writes the panel back to the rule and returns true. It returns false without writing when no
	 * rule is set, when the name is empty (after an error message) or when the rule is null. The
	 * panel is then marked unmodified so that setRuleRef and deselectPanel do not save again.
	 */
	public boolean savePanel() {
		if (_currentRuleRef == null)
			return false;
        if (jNameDescPanel.getName().equals(""))
        {
        	RMAIO.postError(this, "Cannot have an empty rule name!");
        	return false;
        }
        FirmEnergyOpRule powerRule = (FirmEnergyOpRule)_currentRuleRef.getRule();
        if (powerRule == null)
			return false;
        // Both the rule and its reference are renamed so they stay in step, and _oldRuleName then
        // tracks the saved name.
        _currentRuleRef.getRule().setName(jNameDescPanel.getName());
        _currentRuleRef.setName(jNameDescPanel.getName());
        _oldRuleName = jNameDescPanel.getName();

		powerRule.setDescription(jNameDescPanel.getDescription());
		_monthlyTable.commitEdit(true);
		
		double[]amr = new double[12];
		for (int i=0; i<12; ++i)
			amr[i] = RMAIO.parseDouble(_monthlyTable.getCell(i, 1));
		powerRule.setMonthlyEnergyRequirements(amr);
		// Commit seasonal table
		_seasonalTable.commitEdit(true);
		// The seasonal table is copied into a new SeasonalRecord, which replaces the rule's
		// seasonal requirement.
		SeasonalRecord seaRec = new SeasonalRecord();
		SeasonalRecordTableModel model = (SeasonalRecordTableModel)_seasonalTable.getModel();
		// Store data in SeasonalRecord (timeSeries)
		model.storeData(seaRec);
		powerRule.setSeasonalPowerRequirement(seaRec);
		if (_firm_choice.equals(PLANT_FACTOR_CHOICE))
			powerRule.setUsePlantFactor(true);
		else
			powerRule.setUsePlantFactor(false);
		powerRule.setModified(true);
		setModified(false);
		return true;
	}

	private void convertTable(String oldCh, String newCh) {
		if (oldCh.equals(newCh))
			return;
		if(_currentRuleRef == null)
			return;
		_monthlyTable.commitEdit(true);
    	ScheduledHydropowerOpRule r = (FirmEnergyOpRule) _currentRuleRef.getRule();
    	int nUnit = ((OpRule)r).getUnitSystem();
		for (int k=0; k<12; ++k) {
			ParamDouble cellParam;
			double rqv = r.getMonthlyEnergyCapacity(k);
			double val = RMAIO.parseDouble(_monthlyTable.getCell(k, 1));
			if(RMAConst.isValidValue(val) && RMAConst.isValidValue(rqv)) {
				double pf;
				if (oldCh.equals(MWH_CHOICE))
					pf = rqv/100.0;
				else
					pf = 100/rqv;
				cellParam = new ParamDouble(val*pf, -1, nUnit);
			}
			else
				cellParam = new ParamDouble(Double.NEGATIVE_INFINITY, -1, nUnit);
			_monthlyTable.setCell(cellParam, k, 1);
		}
	}

	/**
	 * Initial series for the plot. monthlyReplot later reads it from table columns 0 and 1.
	 */
	private SimpleJTableStepData getMonthlyData() {
		SimpleJTableStepData pd = new SimpleJTableStepData();
		pd.xunits = "minutes";
		pd.yunits = _firm_choice;
		pd.setXAxisType(1);
		pd.setYParameterId(Parameter.PARAMID_ENERGY);
		pd.setData(_monthlyTable, -1, -1);
		return pd;
	}

	/**
	 * Stays empty until monthlyReplot gives it a SeasonalRecord.
	 */
	private SimpleSeasonalData getSeasonalPlotData() {
		SimpleSeasonalData pd = new SimpleSeasonalData();
		pd.xunits = "minutes";
		pd.yunits = _firm_choice;
		pd.setYParameterId(Parameter.PARAMID_ENERGY);
		return pd;
	}

	/**
	 * Configures the plot with no title, toolbar, legend or scroll bars, an x axis of type 1, and
	 * a reversed y axis named after the current choice. The global plot defaults are swapped for
	 * HotPlotDefaults while the properties are built and restored afterwards.
	 */
	private void configureMonthlyPlot(G2dPanel plot) {

		PlotDefaults oldDefaults = PlotDefaultsManager.getDefaults();
		PlotDefaultsManager.setDefaults(new HotPlotDefaults());
		G2dPanelProp pp = new G2dPanelProp();

		pp.hasTitle = false;
		pp.hasToolbar = false;
		pp.hasLegend = false;

		G2dPlotProp pl = new G2dPlotProp();
		pl.hasXScroll = false;
		pl.hasYScroll = false;


		pl.x1AxisProp.name = "minutes";
		pl.x1AxisProp.type = 1;
		pl.y1AxisProp.name = _firm_choice;
		pl.x1AxisProp.numTicLabelLayers = 1;
		pl.hasX1Label = false;

		pl.y1AxisProp.isReversed = true;

		pl.x1AxisProp.isDefaultLimits = false;
		pp.addPlotProp(pl);
		plot.configurePanel(pp);
		PlotDefaultsManager.setDefaults(oldDefaults);
	}

	/**
	 * Returns at once unless the enclosing window is a ReservoirJFrame, and a cancel leaves the
	 * rule untouched. The panel is marked modified unless both the old and new weights are default
	 * or all zero. Default or all-zero weights are stored as null.
	 */
	public void editHourOfDayMultiplier() {

		if (!(SwingUtilities.windowForComponent(this) instanceof ReservoirJFrame))
			return;
		TimeOfDayMultiplierJDialog dlg =
			new TimeOfDayMultiplierJDialog(
				(Dialog) SwingUtilities.windowForComponent(this),
				"Hour of Day Weighting",
				true);

		// Set Data
		OpRule oRule = _currentRuleRef.getRule();
		TimeOfDayMultiplier data = oRule.getTimeOfDayMultiplier();
		boolean oldWasDefault = data == null || data.isDefaults() || data.isAllZeroes();
		if (data == null) data = new TimeOfDayMultiplier();

		dlg.setData(data);
		dlg.setColumnLabels(new String[]{"Time of Day", "Weighting Factor"});
		dlg.setVisible(true);
		if (dlg.isCanceled())return;
		data = dlg.getData();
		if ((!oldWasDefault) || !(data.isDefaults() || data.isAllZeroes()))
			setModified(true);
		if (data.isDefaults() || data.isAllZeroes()) data = null;
		oRule.setTimeOfDayMultiplier(data);

	}
	/**
	 * Works like editHourOfDayMultiplier but tests only isDefaults, and it also returns when the
	 * reference holds no rule.
	 */
	void editDayOfWeekMultiplier() {

		if (!(SwingUtilities.windowForComponent(this) instanceof ReservoirJFrame))
			return;
		DayOfWeekMultiplierJDialog dlg =
			new DayOfWeekMultiplierJDialog(
				(Dialog) SwingUtilities.windowForComponent(this),
				"Day of Week Weighting",
				true);

		// Set Data
		OpRule tRule = _currentRuleRef.getRule();
		if (tRule == null) return;

		DayOfWeekMultiplier data = tRule.getMultiplier();
		boolean oldWasDefault = data == null || data.isDefaults();
		if (data == null) data = new DayOfWeekMultiplier();
		dlg.setData(data);
		dlg.setColumnLabels(new String[]{"Day", "Weighting Factor"});
		dlg.setVisible(true);
		if (dlg.isCanceled())return;
		data = dlg.getData();
		if ((!oldWasDefault) || !data.isDefaults())
			setModified(true);
		if (data.isDefaults()) data = null;
		tRule.setMultiplier(data);

	}

	/**
	 * A null reference is ignored. Pending edits are saved to the old rule before the reference
	 * changes, since savePanel writes to whatever _currentRuleRef holds.
	 */
	public void setRuleRef(OpRuleRef tr){
		if(tr == null)
			return;
		if(isModified())
			savePanel();
		_currentRuleRef = tr;
		fillPanel();

	}

	/**
	 * The parent must be a JOperationsPanel, or the cast fails.
	 */
	public void setParent(JPanel parent){
		_parent = (JOperationsPanel)parent;
	}

	/**
	 * Registered on the seasonal table, so it redraws the plot when an edit there finishes.
	 */
	public void editingStopped(ChangeEvent e) {
		monthlyReplot();
	}
	public void editingCanceled(ChangeEvent e) {
	}
	/**
	 * Invoked when a component gains the keyboard focus.
	 */
	public void focusGained(FocusEvent e)
	{
		// Redraws the plot whenever a component it listens to gains focus.
		monthlyReplot();
	}
	//Called when Name field has focus lost so we can update treeNode.
	public void focusLost(FocusEvent e) {
		Object src = e.getSource();
    	if (src == jNameDescPanel.getName())
    	{
    		// A blank name is rejected by putting back the rule's current name before the error is
    		// shown.
    		if (jNameDescPanel.getName().equals(""))
    		{
    			jNameDescPanel.setName(_currentRuleRef.getRule().getName());
    			RMAIO.postError(this, "Cannot have a blank Rule Name!");
    			return;
    		}

    		// Renames both the rule and its reference, then passes the old and new names to the
    		// parent's tree.
    		_currentRuleRef.getRule().setName(jNameDescPanel.getName());
            _currentRuleRef.setName(jNameDescPanel.getName());
    		((JOperationsPanel)_parent).treeDataChanged(0, _oldRuleName ,jNameDescPanel.getName());
    	}

	}

	/**
	 * Plot whose popup window is titled with the controller's name as looked up by its system,
	 * plus the current name field. Nothing pops up while no rule is set.
	 */
	class MyG2dPanel extends G2dPanel {
		public void showPopupPlot(){
			if(_currentRuleRef == null)
				return;
			OpRule r = _currentRuleRef.getRule();
			if(r == null)
				return;
	       	G2dDialog pw = createPopupPlot();
	       	OpRule tr = _currentRuleRef.getRule();
	       	String ruleType = tr.getOperationsElement().getSystem().getNameForKeyString(tr.getController().getName());
	        pw.setTitle("Hydropower - Schedule Requirement: " + ruleType + "   " + jNameDescPanel.getName());
			pw.setVisible(true);
		}

	}

	/**
	 * The plot is hidden while it is rebuilt and reconfigured, so its y axis name follows the
	 * current _firm_choice. On the Monthly card the step series is cleared and reread from columns
	 * 0 and 1. Otherwise the seasonal table is copied into a new SeasonalRecord and plotted over
	 * one year.
	 */
	final void monthlyReplot() {
		_monthlyPlot.setVisible(false);
		configureMonthlyPlot(_monthlyPlot);
		Vector<Object> pVect = new Vector<Object>();
		if (_currentCard.equals("Monthly")) {
			_firmEnergyData.clearData();
			_firmEnergyData.name = "Energy Requirement";
			_firmEnergyData.lineStyleName = "POWER-REQUIRED";
			_firmEnergyData.setData(_monthlyTable, 0, 1);
			_firmEnergyData.yunits = _firm_choice;
			pVect.add(_firmEnergyData);
		} else {
			SeasonalRecord sr = new SeasonalRecord();
			SeasonalRecordTableModel model = (SeasonalRecordTableModel)_seasonalTable.getModel();
			// Store data in sr
			model.storeData(sr);
			m_seasonalPlotData.setPlotYears(1);
			m_seasonalPlotData.setData(sr);
			pVect.add(m_seasonalPlotData);
		}
		_monthlyPlot.setPlotObjects(pVect);
		_monthlyPlot.setVisible(true);
	}

	/**
	 * Saves pending edits when the panel is left.
	 */
	public void deselectPanel(){
		if(isModified())
			savePanel();
	}

	public void clearPanel() {

	}

	/**
	 * The two unit choices. _firm_choice is set to plant factor for requirement type 10 and to MWH
	 * otherwise, and savePanel compares it with equals.
	 */
	private static final String MWH_CHOICE = new String("MWH");
	private static final String PLANT_FACTOR_CHOICE = new String("Plant Factor");
    private String _firm_choice = new String(MWH_CHOICE);

	/**
	 * Month names for column 0. The empty second column is overwritten with values when a rule is
	 * loaded.
	 */
	private Object _data[][] = new Object[][] {
				{"Jan", ""},
				{"Feb", ""},
				{"Mar", ""},
				{"Apr", ""},
				{"May", ""},
				{"Jun", ""},
				{"Jul", ""},
				{"Aug", ""},
				{"Sep", ""},
				{"Oct", ""},
				{"Nov", ""},
				{"Dec", ""}};

}
