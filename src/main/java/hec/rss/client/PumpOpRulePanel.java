/*
 * Edits one pump operation rule through a Swing form. setRuleRef accepts a rule reference, builds
 * the storage-zone choices from the rule's operation sets, and calls fillPanel, which copies the
 * rule's values into the controls; savePanel copies the controls back into the same rule and marks
 * it modified. The current rule reference and the name captured at fill or save time are state
 * shared by these methods, and fillPanel, savePanel and focusLost all reach the rule through that
 * reference. Two option combos drive card panels whose card names equal the combo strings, so
 * choosing an item swaps the visible sub-form. Load the reservoirs through
 * setDownstreamReservoirComboModel before a rule is filled, because fillPanel looks up the source
 * reservoir among the combo's current items; call setParent before any name edit, because
 * focusLost reports renames to the parent.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.gui.NameDescriptionPanel;
import hec.model.SeasonalRecord;
import hec.model.SeasonalRecordTableModel;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.OpSet;
import hec.rss.model.PumpOpRule;
import hec.rss.model.ReservoirElement;
import hec.rss.model.StorageZone;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJTable;
import rma.swing.list.RmaListModel;
import rma.swing.table.RmaCellEditor;
import rma.util.RMAIO;

/**
 * Listens for focus on the name field, so leaving that field pushes the new name into the rule and
 * the parent without waiting for savePanel.
 */
public class PumpOpRulePanel extends DefaultJPanel implements FocusListener 
{
	/**
	 * All controls are created and laid out here; no rule is attached until setRuleRef is called.
	 */
	public PumpOpRulePanel()
	{
		buildControls();
	}
	
	/**
	 * These strings are also compared as literals in fillPanel and savePanel, so changing the text
	 * here without changing those comparisons breaks the mapping to the rule's bias values 1, 2
	 * and 3.
	 */
	private static final String biasOptions[] = new String[] {
			"Beginning of Period",
			"Middle of Period",
			"End of Period"
			};

	/**
	 * Index 0 corresponds to rule strategy 0 and index 1 to strategy 1; the listener that enables
	 * the bias combo also tests the first string.
	 */
	private static final String pumpingStrategyOptions[] = new String[] {
			"Use full pump capacity", "Use entire pump period"
			};

	/**
	 * Each string is also the name of a card in the target-fill card panel, so the selected item
	 * can be passed directly to CardLayout.show.
	 */
	private static final String targetFillOptions[] = new String[] {
			"Constant", "Storage Zone", "Seasonally Varying"
			};

	/**
	 * These are also card names; the list puts the fixed range first, but the rule stores it as
	 * daily option 1 and sunset-to-sunrise as 0.
	 */
	private static final String dailyPumpingOptions[] = new String[] {
			"Fixed Hour Range", "Between Sunset and Sunrise"
			};

	/**
	 * The listener on the min-pumping combo checks for this string to disable the hours field.
	 */
	public static final String MINPUMPING_OPTSTR_NONE = "No Required Min";
	public static final String MINPUMPING_OPTSTR_ALWAYS = "At Least Min";
	public static final String MINPUMPING_OPTSTR_IFPUMP = "At Least Min if blw Target";
	public static final String MINPUMPING_OPTSTR_THRESHOLD = "Only if Req'd >= Min";

	//Order of these matches the rule's min pump option index
	private static final String minPumpingOptions[] = new String[] {
			MINPUMPING_OPTSTR_NONE,
			MINPUMPING_OPTSTR_ALWAYS,
			MINPUMPING_OPTSTR_IFPUMP,
			MINPUMPING_OPTSTR_THRESHOLD
			};
	
	/**
	 * Null until setRuleRef accepts a pump rule; savePanel returns early while it is null, but
	 * fillPanel and focusLost dereference it directly.
	 */
	OpRuleRef m_currentRuleRef = null;
	/**
	 * Set by setParent; only focusLost uses it, to report a rename.
	 */
	JOperationsPanel m_parent = null;
	/**
	 * Holds the rule name as of the last fill or save; focusLost passes it to the parent as the
	 * previous name but does not update it.
	 */
	String m_oldRuleName = "";

	//-----Pump Rule Panel
	NameDescriptionPanel m_namePanel;

	//--------Parameters
	private JLabel _reservoirLabel = new JLabel("Source Reservoir:");
	/**
	 * Holds only ReservoirElement items after setDownstreamReservoirComboModel; savePanel stores
	 * an empty selection as reservoir id -1.
	 */
	private	RmaJComboBox _reservoirCombo = new RmaJComboBox();	
	RmaJComboBox m_pumpingStrategyCombo = 
		new RmaJComboBox(new RmaListModel(false,pumpingStrategyOptions));
	RmaJComboBox m_pumpingBiasCombo = 
		new RmaJComboBox(new RmaListModel(false,biasOptions));
	RmaJCheckBox _wholeHourCheckbox = new RmaJCheckBox("Whole Hour Pumping Option");
	RmaJComboBox _minPumpingCombo =
		new RmaJComboBox(new RmaListModel(false,minPumpingOptions));
	/**
	 * Enabled unless "No Required Min" is chosen; savePanel stores its value as the rule's minimum
	 * pump hours whether or not it is enabled.
	 */
	RmaJDecimalField _minPumpingTxt;
	
	//----------Target Fill Elevation
	JPanel m_targetFillCardPanel;
	/**
	 * Its selected string names the card shown in m_targetFillCardPanel.
	 */
	RmaJComboBox m_targetFillOptionCombo;
	
	//----------Seasonal Varying
	RmaJTable m_seasonalTable;
	
	//----------Constant
	RmaJDecimalField m_targetElevationTxt;
	
	//----------Storage Zone
	RmaJComboBox m_targetZoneCombo;
	
	//----------Daily Pumping Period
	RmaJComboBox m_dailyPumpingOptionCombo;
	/**
	 * Cards are keyed by the daily pumping option strings.
	 */
	JPanel m_dailyPumpingCardPanel;
	
	//----------Fixed Hour Range
	RmaJTable m_fixedHourTable;
	
	//----------Between Sunset/Sunrise
	RmaJTable m_sunriseTable;
	RmaJDecimalField m_latitudeTxt;
	RmaJDecimalField m_longitudeTxt;
	
	/**
	 * Builds a two-column grid: the name panel across the top, the target-fill and daily-pumping
	 * boxes side by side in row 1, and a row of strategy, bias, reservoir and minimum-pumping
	 * controls across the bottom. One RmaGridBagConstraints object is reset with set before each
	 * add that uses it.
	 */
	private void buildControls()
	{
		setLayout(new GridBagLayout());
		
		RmaGridBagConstraints c = new RmaGridBagConstraints();
		
		m_namePanel = new NameDescriptionPanel(8L);
		c.set(0,0,2,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,
			RmaInsets.INSETS5505,0,0);
		add(m_namePanel,c);
		m_namePanel.addNameFocusListener(this);
		m_namePanel.setNameLabel("Pump Rule:");
		
		JPanel targetFillPanel = new JPanel(new GridBagLayout());
		targetFillPanel.setBorder(BorderFactory.createTitledBorder("Target Fill Elevation"));
		c.set(0,1,1,1,1,1,GridBagConstraints.NORTHEAST,GridBagConstraints.BOTH,
			RmaInsets.INSETS5500,0,0);
		add(targetFillPanel,c);
		
		JLabel label = new JLabel("Option");
		c.set(0,0,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
			RmaInsets.INSETS0500,0,0);
		targetFillPanel.add(label,c);

		// The listener added below switches the target-fill card whenever this combo changes.
		m_targetFillOptionCombo = new RmaJComboBox(new RmaListModel(false, targetFillOptions));
		m_targetFillOptionCombo.setSelectedIndex(0);
		m_targetFillOptionCombo.setModifiable(true);
		c.set(1,0,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,
			RmaInsets.INSETS0505,0,0);
		targetFillPanel.add(m_targetFillOptionCombo,c);
				
		JSeparator separator = new JSeparator();
		c.set(0,1,2,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,
			RmaInsets.INSETS5505,0,0);
		targetFillPanel.add(separator,c);

		m_targetFillCardPanel = new JPanel(new CardLayout());
		
		c.set(0,2,2,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,
			RmaInsets.INSETS5555,0,0);
		targetFillPanel.add(m_targetFillCardPanel,c);
		
		JLabel zoneLabel = new JLabel("Zone");
		JPanel zonePanel = new JPanel(new GridBagLayout());
		c.set(0,0,1,1,0,1,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
			RmaInsets.INSETS0000,0,0);
		zonePanel.add(zoneLabel,c);
		
		m_targetZoneCombo = new RmaJComboBox();
		m_targetZoneCombo.setModifiable(true);
		c.set(1,0,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,
				RmaInsets.INSETS0500,0,0);
		zonePanel.add(m_targetZoneCombo,c);
		// The card name must match the "Storage Zone" entry in targetFillOptions exactly, because
		// CardLayout.show does nothing for a name it does not hold.
		m_targetFillCardPanel.add("Storage Zone",zonePanel);

		JPanel constantPanel = new JPanel(new GridBagLayout());
		JLabel targetElevationLabel = new RmaJLabel("Target Elevation (%S)");
		c.set(0,0,1,1,0,1,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
			RmaInsets.INSETS0000,0,0);
		constantPanel.add(targetElevationLabel,c);
		m_targetElevationTxt = new RmaJDecimalField();
		m_targetElevationTxt.setPrecision(2);
		c.set(1,0,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,
				RmaInsets.INSETS0500,0,0);
		constantPanel.add(m_targetElevationTxt,c);
		// Starts at negative infinity, the same default savePanel passes to RMAIO.parseDouble for
		// this field.
		m_targetElevationTxt.setValue(new ParamDouble(Double.NEGATIVE_INFINITY,
			Parameter.PARAMID_ELEV,1));
		targetElevationLabel.setLabelFor(m_targetElevationTxt);
		m_targetFillCardPanel.add("Constant",constantPanel);
		
		// Edits date and elevation pairs of a seasonal record; the first row's date is locked, so
		// the table cannot change the start date given to setSeasonalRecord.
		m_seasonalTable = new RmaJTable(this);
		SeasonalRecordTableModel model = 
			new SeasonalRecordTableModel()
		{
			// Only column 1 reports the elevation parameter, which the units header renderer uses;
			// every other column returns -1.
			public int getColumnParameter(int col)
			{
				if ( col == 1 )
					return Parameter.PARAMID_ELEV;
				else
					return -1;
			}
			// Every cell is editable except the first row's date.
			public boolean isCellEditable(int row, int col)
			{
				if ( row == 0 && col == 0 ) return false;
				else return true;
			}
		};
		model.setColumnNames( new String[] { "Date", "Elevation(%S)" } );
		model.setSeasonalRecord( new SeasonalRecord(), "01Jan" );
		m_seasonalTable.setModel(model);
		m_seasonalTable.setDateCellEditor(0,"DDMMM",true);
		m_seasonalTable.setDoubleCellEditor(1,true);
		m_seasonalTable.setUnitsHeaderRenderer();
		m_seasonalTable.setCellEnabled(false,0,0); //disable first date cell
		m_seasonalTable.setNumRows(10);
		m_seasonalTable.setAddRemoveEnabled(true);
		m_targetFillCardPanel.add("Seasonally Varying",new JScrollPane(m_seasonalTable));

		// The selection is made before the listener is attached, so the matching card must be
		// shown by hand here.
		m_targetFillOptionCombo.setSelectedItem("Constant");
		((CardLayout)( m_targetFillCardPanel.getLayout())).show(m_targetFillCardPanel,"Constant");
		
		// Shows the card whose name equals the chosen option string.
		m_targetFillOptionCombo.addActionListener(
		    new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					((CardLayout)( m_targetFillCardPanel.getLayout())).show(m_targetFillCardPanel,
						(String) m_targetFillOptionCombo.getSelectedItem() );
				}
			}
		);

		JPanel dailyPumpingPanel = new JPanel(new GridBagLayout());
		dailyPumpingPanel.setBorder(BorderFactory.createTitledBorder("Daily Pumping Period"));
		c.set(1,1,1,1,1,1,GridBagConstraints.NORTHEAST,GridBagConstraints.BOTH,
			RmaInsets.INSETS5505,0,0);
		add(dailyPumpingPanel,c);

		label = new JLabel("Option");
		c.set(0,0,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
			RmaInsets.INSETS0500,0,0);
		dailyPumpingPanel.add(label,c);

		m_dailyPumpingOptionCombo = new RmaJComboBox(new RmaListModel(false, dailyPumpingOptions));
		m_dailyPumpingOptionCombo.setModifiable(true);
		c.set(1,0,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,
			RmaInsets.INSETS0505,0,0);
		dailyPumpingPanel.add(m_dailyPumpingOptionCombo,c);
				
		separator = new JSeparator();
		c.set(0,1,2,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,
			RmaInsets.INSETS5505,0,0);
		dailyPumpingPanel.add(separator,c);

		m_dailyPumpingCardPanel = new JPanel(new CardLayout());
		
		c.set(0,2,2,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,
			RmaInsets.INSETS5555,0,0);
		dailyPumpingPanel.add(m_dailyPumpingCardPanel,c);
		
		// Column 0 edits dates in day-month form, columns 1 and 2 edit times, and column 3 takes
		// whole numbers.
		m_fixedHourTable = new RmaJTable(this); 
		m_fixedHourTable.setModel(new PumpingHourRangeTableModel());
		m_fixedHourTable.setDateCellEditor(0,"DDMMM",true);
		m_fixedHourTable.setTimeCellEditor(1);
		m_fixedHourTable.setTimeCellEditor(2);
		m_fixedHourTable.getColumnModel().getColumn(3).setCellEditor(
			new RmaCellEditor(new RmaJIntegerField()));
		m_fixedHourTable.setNumRows(10);
		m_dailyPumpingCardPanel.add("Fixed Hour Range",new JScrollPane(m_fixedHourTable));
		
		JPanel betweenSunsetPanel = new JPanel(new GridBagLayout());
		m_dailyPumpingCardPanel.add("Between Sunset and Sunrise",betweenSunsetPanel);

		// Column 0 edits dates, columns 1 and 2 edit decimal values and column 3 takes whole
		// numbers; the latitude and longitude fields sit below this table on the same card.
		m_sunriseTable = new RmaJTable(this); 
		m_sunriseTable.setModel(new SunriseSunsetTableModel());
		m_sunriseTable.setDateCellEditor(0,"DDMMM",true);
		m_sunriseTable.setDoubleCellEditor(1,true);
		m_sunriseTable.setDoubleCellEditor(2,true);
		m_sunriseTable.getColumnModel().getColumn(3).setCellEditor(
			new RmaCellEditor(new RmaJIntegerField()));
		m_sunriseTable.setHorizontalAlignment(4,3);
		
		c.set(0,0,2,1,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,
				RmaInsets.INSETS0000,0,0);
		betweenSunsetPanel.add(new JScrollPane(m_sunriseTable),c);
		
		JLabel latitudeLabel = new JLabel("Latitude");
		c.set(0,1,1,1,0,0,GridBagConstraints.SOUTHWEST,GridBagConstraints.NONE,
			RmaInsets.INSETS0000,0,0);
		betweenSunsetPanel.add(latitudeLabel,c);
		m_latitudeTxt = new RmaJDecimalField();
		c.set(1,1,1,1,1,0,GridBagConstraints.SOUTHWEST,GridBagConstraints.HORIZONTAL,
				RmaInsets.INSETS5500,0,0);
		betweenSunsetPanel.add(m_latitudeTxt,c);		
		
		((CardLayout)( m_dailyPumpingCardPanel.getLayout())).show(
			m_dailyPumpingCardPanel,"Fixed Hour Range");
		// Index 0 is Fixed Hour Range, which matches the card shown just above; the listener is
		// not attached yet, so the card must be shown by hand.
		m_dailyPumpingOptionCombo.setSelectedIndex(0);
		
		// Switches cards the same way as the target-fill combo, keyed by the daily option string.
		m_dailyPumpingOptionCombo.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					String selected = (String) m_dailyPumpingOptionCombo.getSelectedItem();
					((CardLayout)( m_dailyPumpingCardPanel.getLayout())).show(m_dailyPumpingCardPanel,
						selected );				
				}
			}
		);
		
		JLabel longitudeLabel = new JLabel("Longitude");
		c.set(0,2,1,1,0,0,GridBagConstraints.SOUTHWEST,GridBagConstraints.NONE,
			RmaInsets.INSETS0000,0,0);
		betweenSunsetPanel.add(longitudeLabel,c);
		m_longitudeTxt = new RmaJDecimalField();
		c.set(1,2,1,1,1,0,GridBagConstraints.SOUTHWEST,GridBagConstraints.HORIZONTAL,
				RmaInsets.INSETS5500,0,0);
		betweenSunsetPanel.add(m_longitudeTxt,c);
		
		// Bottom block spanning both columns; its own grid holds label and field pairs in columns
		// 0-1 and 2-3.
		JPanel panel = new JPanel(new GridBagLayout());
		c.set(0,2,2,1,1,0,GridBagConstraints.SOUTHWEST,GridBagConstraints.HORIZONTAL,
			RmaInsets.INSETS0000,0,0);
		add(panel,c);
		

		label = new JLabel("Pumping Strategy");
		c.set(0,0,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
			RmaInsets.INSETS5500,0,0);
		panel.add(label,c);

		c.set(1,0,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,
				RmaInsets.INSETS5500,0,0);
		panel.add(m_pumpingStrategyCombo,c);
		m_pumpingStrategyCombo.setSelectedIndex(0);
		m_pumpingStrategyCombo.setModifiable(true);
		label = new JLabel("Pumping Bias");
		c.set(2,0,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
				RmaInsets.INSETS5500,0,0);
		panel.add(label,c);
		c.set(3,0,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,
				RmaInsets.INSETS5500,0,0);
		panel.add(m_pumpingBiasCombo,c);
		m_pumpingBiasCombo.setSelectedIndex(0);
		m_pumpingBiasCombo.setModifiable(true);
		// The checkbox takes row 1 under the bias controls and spans columns 2 and 3; columns 0
		// and 1 of that row hold the reservoir controls added at the end.
		c.set(2,1,2,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
				RmaInsets.INSETS5500,0,0);
		panel.add(_wholeHourCheckbox,c);
		
		JLabel minPumpingLabel = new JLabel("Minimum Pumping");
		c.set(0,2,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
			RmaInsets.INSETS5500,0,0);
		panel.add(minPumpingLabel,c);

		c.set(1,2,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,
				RmaInsets.INSETS5500,0,0);
		panel.add(_minPumpingCombo,c);
		_minPumpingCombo.setSelectedIndex(0);
		_minPumpingCombo.setModifiable(true);

		JLabel minPumpUnitHrsLabel = new JLabel("Min. Pump Unit Hrs");
		c.set(2,2,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
				RmaInsets.INSETS5500,0,0);
		panel.add(minPumpUnitHrsLabel,c);
		
		_minPumpingTxt = new RmaJDecimalField();
		c.set(3,2,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,
				RmaInsets.INSETS5500,0,0);
		panel.add(_minPumpingTxt,c);

		// Pumping bias applies only to the full-capacity strategy, so the bias combo is disabled
		// for the entire-period strategy.
		m_pumpingStrategyCombo.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					Object selectedObj = m_pumpingStrategyCombo.getSelectedItem();
					m_pumpingBiasCombo.setEnabled( 
						selectedObj.equals("Use full pump capacity"));
				}
			}
		);
		
		// No hours value is needed when no minimum is required, so the field is disabled for that
		// option.
		_minPumpingCombo.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					Object selectedObj = _minPumpingCombo.getSelectedItem();
					_minPumpingTxt.setEnabled( 
						!selectedObj.equals(MINPUMPING_OPTSTR_NONE));
				}
			}
		);
		
		
		// The reservoir label and combo fill row 1, columns 0 and 1, using fresh standard
		// constraints instead of the shared object.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill   = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5550;
		panel.add(_reservoirLabel, gbc);

		_reservoirCombo.setModifiable(true);		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill   = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5550;
		panel.add(_reservoirCombo, gbc);

	}
	
	/**
	 * Keeps only the ReservoirElement entries, in their original order; other element types are
	 * dropped. For example, reservoir A, a non-reservoir element and reservoir B give a combo of A
	 * then B.
	 */
	public void setDownstreamReservoirComboModel(Vector operations_elements) 
	{
		Vector reservoirs = new Vector();
		for (int i = 0; i < operations_elements.size(); i++) {
			Object op_element = operations_elements.get(i);
			if (op_element instanceof ReservoirElement) {
				reservoirs.add(op_element);
			}
		}
		// This panel's item listener is detached while the model is replaced, so the swap fires no
		// item events to the panel.
		_reservoirCombo.removeItemListener(this);
		_reservoirCombo.setModel(new DefaultComboBoxModel(reservoirs));
		_reservoirCombo.addItemListener(this);
	}

	/**
	 * Throws ClassCastException if the panel passed in is not a JOperationsPanel.
	 */
	public void setParent(JPanel parent)
	{ m_parent = (JOperationsPanel) parent; }
	
	/**
	 * A null reference, or a rule that is not a PumpOpRule, is ignored, and the panel keeps
	 * showing the previous rule.
	 */
	public void setRuleRef(OpRuleRef ruleRef)
	{
		if ( ruleRef == null ) return;
		OpRule rule = ruleRef.getRule();
		if ( !(rule instanceof PumpOpRule) ) return;
		m_currentRuleRef = ruleRef;
		PumpOpRule pumpRule = (PumpOpRule) rule;
		// Creates one combo entry for each storage zone of each operation set and skips null sets
		// and zones; two sets of three zones give six entries.
		List opSets = pumpRule.getOperationsElement().getElementOp().getOperationSets();
		List zoneOpSets = new Vector();
		for ( int i = 0; opSets != null && i < opSets.size(); ++i )
		{
			OpSet opSet = (OpSet) opSets.get(i);
			if ( opSet == null ) continue;
			List storageZones = opSet.getZoneVector();
			for ( int j = 0; storageZones != null && j < storageZones.size(); ++j )
			{
				StorageZone storageZone = (StorageZone) storageZones.get(j);
				if ( storageZone == null ) continue;
				zoneOpSets.add( new ZoneOpSet(this,opSet,storageZone) );
			}
		}
		// The zone model is replaced before fillPanel runs, because fillPanel selects the rule's
		// zone from this model.
		m_targetZoneCombo.setModel( new RmaListModel(false,zoneOpSets) );
		fillPanel();
	}
	
	/**
	 * Requires a current rule reference. Each option code from the rule is translated into its
	 * combo string; a code outside the handled cases leaves the previous selection in place.
	 */
	public void fillPanel()
	{
		PumpOpRule pumpRule = (PumpOpRule) m_currentRuleRef.getRule();
		m_namePanel.setName(pumpRule.getName());
		m_namePanel.setDescription(pumpRule.getDescription());
		m_oldRuleName = pumpRule.getName();
		
		int pumpingStrategy = pumpRule.getPumpingStrategy();
		switch( pumpingStrategy )
		{
		case 0:
			m_pumpingStrategyCombo.setSelectedItem("Use full pump capacity");
			break;
		case 1:
			m_pumpingStrategyCombo.setSelectedItem("Use entire pump period");
			break;
		}

		int pumpingBias = pumpRule.getPumpingBias();
		switch( pumpingBias )
		{
		case 1:
			m_pumpingBiasCombo.setSelectedItem("Beginning of Period");
			break;
		case 2:
			m_pumpingBiasCombo.setSelectedItem("Middle of Period");
			break;
		case 3:
			m_pumpingBiasCombo.setSelectedItem("End of Period");
			break;
		}
		
		_wholeHourCheckbox.setSelected(pumpRule.isWholeHourOption());
		
		int targetElevationOption = pumpRule.getTargetElevationOption();
		switch( targetElevationOption )
		{
		case 0:
			m_targetFillOptionCombo.setSelectedItem("Constant");
			break;
		case 1:
			m_targetFillOptionCombo.setSelectedItem("Storage Zone");
			break;
		case 2:
			m_targetFillOptionCombo.setSelectedItem("Seasonally Varying");
			break;
		}
		int dailyPumpingOption = pumpRule.getDailyPumpingOption();
		// Rule code 0 means sunset-to-sunrise and 1 means fixed hours, the reverse of the combo's
		// list order.
		switch( dailyPumpingOption )
		{
		case 0:
			m_dailyPumpingOptionCombo.setSelectedItem("Between Sunset and Sunrise");
			break;
		case 1:
			m_dailyPumpingOptionCombo.setSelectedItem("Fixed Hour Range");
			break;
		}
	
		// The constant elevation is wrapped as an elevation parameter in the rule's unit system.
		m_targetElevationTxt.setValue(
			new ParamDouble(pumpRule.getConstantTargetElevation(),
			Parameter.PARAMID_ELEV,pumpRule.getUnitSystem()) );
		
		SeasonalRecord seasonalRecord = pumpRule.getSeasonalTargetElevation();
		SeasonalRecordTableModel tableModel =
			(SeasonalRecordTableModel) m_seasonalTable.getModel();
		tableModel.setSeasonalRecord(seasonalRecord,"01JAN");
		
		int opSetId = pumpRule.getOpSetId();
		int storageZoneId = pumpRule.getStorageZoneId();
		// Selects the entry whose op set index and zone index both equal the ids stored in the
		// rule; if nothing matches, this loop leaves the selection unchanged.
		RmaListModel zoneCombModel = (RmaListModel) m_targetZoneCombo.getModel();
		for ( int i = 0; i<zoneCombModel.size(); ++i )
		{
			ZoneOpSet zoneOpSet = (ZoneOpSet) zoneCombModel.elementAt(i);
			if ( zoneOpSet.opSet.getIndex() == opSetId
				&& zoneOpSet.storageZone.getIndex() == storageZoneId )
			{
				m_targetZoneCombo.setSelectedItem(zoneOpSet);
				break;	
			}
		}
		m_latitudeTxt.setValue(pumpRule.getLatitude());
		m_longitudeTxt.setValue(pumpRule.getLongitude());

		SunriseSunsetTableModel sunriseModel = 
			(SunriseSunsetTableModel) m_sunriseTable.getModel();
		// Both pumping-period tables load from models held by the rule, and savePanel later writes
		// back into those same models.
		sunriseModel.setData(pumpRule.getSuriseSunsetModel());

		PumpingHourRangeTableModel hourRangeModel =
			(PumpingHourRangeTableModel) m_fixedHourTable.getModel();
		hourRangeModel.setData(pumpRule.getPumpingRangeModel());
		
		// The rule's option number is used directly as the list index.
		_minPumpingCombo.setSelectedIndex(pumpRule.getMinPumpOption());
		_minPumpingTxt.setValue(pumpRule.getMinPumpHours());

		// A negative id clears the selection, which savePanel turns back into -1.
		int reservoirId = pumpRule.getSourceReservoirId();
		if (reservoirId < 0) {
			_reservoirCombo.setSelectedIndex(-1);
		} else {
			// The search starts at index 1, and when nothing matches the loop ends with i equal to
			// count, so index 0 is selected. With items whose ids are 4, 7 and 9, rule id 9
			// selects index 2 and rule id 5 selects index 0.
			int count = _reservoirCombo.getItemCount();
			int i;
			// no match selects the first entry
			for (i = 1; i < count; i++) {
				ReservoirElement reservoir = (ReservoirElement) _reservoirCombo.getItemAt(i);
				if (reservoir.getIndex() == reservoirId) {
					_reservoirCombo.setSelectedIndex(i);
					break;
				}
			}
			if (i == count)
				_reservoirCombo.setSelectedIndex(0);
		}
	}

	/**
	 * Saves the form only when isModified reports a change; the result of savePanel is discarded.
	 */
	public void deselectPanel()
	{
		if ( isModified() == true )
			savePanel();
	}
	
	/**
	 * Copies the controls into the current rule, matching each selected option against the same
	 * string literals that fill the combos. Does nothing and returns true when no rule is
	 * attached.
	 */
	public boolean savePanel()
	{
		if ( m_currentRuleRef == null ) 
			return true;
		PumpOpRule pumpRule = (PumpOpRule) m_currentRuleRef.getRule();
		pumpRule.setName(m_namePanel.getName());
		pumpRule.setDescription(m_namePanel.getDescription());
		m_oldRuleName = m_namePanel.getName();

		Object selectedObj = m_pumpingStrategyCombo.getSelectedItem();
		// Any selection other than full capacity, including none, saves strategy 1.
		if ( selectedObj == "Use full pump capacity" )
		{	
			pumpRule.setPumpingStrategy(0);
		}
		else pumpRule.setPumpingStrategy(1);
		
		selectedObj = m_pumpingBiasCombo.getSelectedItem();
		// Beginning maps to 1 and Middle to 2; anything else, including no selection, maps to 3.
		if ( selectedObj == "Beginning of Period" )
		{
			pumpRule.setPumpingBias(1);	
		}
		else if ( selectedObj == "Middle of Period" )
		{
			pumpRule.setPumpingBias(2);
		}
		else pumpRule.setPumpingBias(3);
		
		pumpRule.setWholeHourOption(_wholeHourCheckbox.isSelected());
		
		// Constant saves 0 and Seasonally Varying saves 2; any other selection saves 1, the
		// storage-zone code.
		selectedObj = m_targetFillOptionCombo.getSelectedItem();
		if ( selectedObj == "Constant" )
			pumpRule.setTargetElevationOption(0);
		else if ( selectedObj == "Seasonally Varying" )
			pumpRule.setTargetElevationOption(2);
		else pumpRule.setTargetElevationOption(1);
		
		// Only Fixed Hour Range saves 1; anything else saves 0, sunset to sunrise.
		selectedObj = m_dailyPumpingOptionCombo.getSelectedItem();
		if ( selectedObj == "Fixed Hour Range" )
			pumpRule.setDailyPumpingOption(1);
		else pumpRule.setDailyPumpingOption(0);
	
		// Passes negative infinity as the default to RMAIO.parseDouble, matching the field's
		// starting value.
		pumpRule.setConstantTargetElevation(RMAIO.parseDouble(
			m_targetElevationTxt.getParamValue(),Double.NEGATIVE_INFINITY));

		// A new record is filled from the table and replaces the rule's seasonal target instead of
		// editing the old record in place.
		SeasonalRecord seasonalRecord = new SeasonalRecord();
		m_seasonalTable.commitEdit(true); //stows pending cell edits
		SeasonalRecordTableModel tableModel = 
			(SeasonalRecordTableModel) m_seasonalTable.getModel();
		tableModel.storeData(seasonalRecord);
		pumpRule.setSeasonalTargetElevation(seasonalRecord);

		// With no zone selected, the rule keeps its previous storage-zone target.
		ZoneOpSet zoneOpSet = (ZoneOpSet) m_targetZoneCombo.getSelectedItem();
		if ( zoneOpSet != null )
			pumpRule.setStorageZoneTargetElevation(zoneOpSet.opSet,zoneOpSet.storageZone);
		
		pumpRule.setLatitude(m_latitudeTxt.getValue());
		pumpRule.setLongitude(m_longitudeTxt.getValue());

		// Pending cell edits are committed first; otherwise a value still being typed would be
		// missing from the data copied into the rule's models.
		m_sunriseTable.commitEdit(true);
		m_fixedHourTable.commitEdit(true);
		SunriseSunsetTableModel sunriseModel = 
			(SunriseSunsetTableModel) m_sunriseTable.getModel();
		sunriseModel.commitData(pumpRule.getSuriseSunsetModel());

		PumpingHourRangeTableModel hourRangeModel =
			(PumpingHourRangeTableModel) m_fixedHourTable.getModel();
		hourRangeModel.commitData(pumpRule.getPumpingRangeModel());

		// Anything that is not a reservoir, including no selection, stores -1, which fillPanel
		// reads back as no selection.
		Object item = _reservoirCombo.getSelectedItem();
		if (item instanceof ReservoirElement) {
			ReservoirElement reservoir = (ReservoirElement) item;
			pumpRule.setSourceReservoirId(reservoir.getIndex());
		} else {
			pumpRule.setSourceReservoirId(-1);
		}
		
		// Stores the list index as the option number, which relies on the order of the option
		// array.
		pumpRule.setMinPumpOption(_minPumpingCombo.getSelectedIndex());
		pumpRule.setMinPumpHours(_minPumpingTxt.getValue());

		// The rule is marked modified after every save, whether or not any value changed, and the
		// method always returns true.
		pumpRule.setModified(true);
		return true;
	}

	/**
	 * Only loss of focus on the name field is acted on.
	 */
	public void focusGained(FocusEvent e) 
	{	
	}

	/**
	 * Requires both a current rule and a parent, since both are dereferenced without checks.
	 */
	public void focusLost(FocusEvent e) 
	{
		// A blank name is rejected: the field is reset to the rule's current name, an error is
		// shown, and nothing else changes.
		if ( m_namePanel.getName().equals("") == true )
		{
			m_namePanel.setName(m_currentRuleRef.getRule().getName());
			RMAIO.postError(this,"Cannot have a blank Rule Name!");
			return;
		}
		// Sets the name on both the rule and its reference so they agree, then passes the old and
		// new names to the parent's treeDataChanged.
		m_currentRuleRef.getRule().setName(m_namePanel.getName());
		m_currentRuleRef.setName(m_namePanel.getName());
		m_parent.treeDataChanged(0,m_oldRuleName,m_namePanel.getName());
	}

	/**
	 * Pairs an operation set with one of its storage zones, so a combo selection gives back both
	 * objects.
	 */
	static class ZoneOpSet //for combo displays
	{
		OpSet opSet;
		StorageZone storageZone;
		
		public ZoneOpSet(PumpOpRulePanel parent,OpSet opSet,StorageZone storageZone)
		{
			this.opSet = opSet;
			this.storageZone = storageZone;
		}
		
		/**
		 * For example, an op set named Summer and a zone named Flood Control display as "Summer -
		 * Flood Control".
		 */
		public String toString()
		{ return opSet.getName()+" - "+storageZone.getName(); }
	}
}
