/*
 * Swing panel where the user picks an upper and a lower adjustment limit for a reservoir, each as
 * a storage zone, an elevation or a storage value. Each side has a type combo whose action
 * listener flips a CardLayout panel to the matching card. The elevation and storage cards pair an
 * editable field with a read-only field that shows the value converted to the other parameter
 * through the reservoir's storage function, and document listeners keep that field current while
 * the user types. The constructor builds the controls and wires the listeners; fillPanel then sets
 * the reservoir and loads zones and values, and the package getters read the choices back.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.client.AdjustmentOptions.AdjustmentLimitsType;
import hec.rss.model.Element;
import hec.rss.model.ReservoirElement;
import hec.rss.model.StorageZone;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import rma.services.ServiceLookup;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.swing.list.RmaListModel;

/**
 * Holds both the max and min editors in one GridBagLayout, one row per side, each row ending in a
 * card panel.
 */
public class AdjustmentLimitsPanel extends JPanel
{
	private JPanel _maxCardPanel;
	private JPanel _minCardPanel;
	private RmaJComboBox<StorageZone> _maxZoneCombo;
	RmaJDecimalField _maxElevationDecimalField;
	RmaJDecimalField _maxStorageDecField;
	private RmaJComboBox<StorageZone> _minZoneCombo;
	RmaJDecimalField _minElevationDecField;
	RmaJDecimalField _minStorageDecField;
	private JDialog _parent;
	private RmaJComboBox<AdjustmentLimitTypesAndUnits> _maxTypeCombo;
	private RmaJComboBox<AdjustmentLimitTypesAndUnits> _minTypeCombo;
	/**
	 * Read-only companion fields that show the primary field's value converted to the other
	 * parameter; they are written only by code, never typed into.
	 */
	private RmaJDecimalField _maxElevationOtherDecimalField;
	private RmaJDecimalField _minElevationOtherDecimalField;
	private RmaJDecimalField _maxStorageOtherDecimalField;
	private RmaJDecimalField _minStorageOtherDecimalField;
	/**
	 * Source of the storage function and unit system used for conversions; null until fillPanel is
	 * called, in which case the converters return zero.
	 */
	private ReservoirElement _reservoirElement;

	/**
	 * buildControls must run before addActionListeners, because the listeners attach to combos and
	 * fields that buildControls creates.
	 */
	AdjustmentLimitsPanel(JDialog parent)
	{
		super();
		setLayout(new GridBagLayout());
		this._parent = parent;
		setBorder(new TitledBorder("Adjustment Limits"));
		buildControls();
		addActionListeners();
	}

	/**
	 * One GridBagConstraints object is reused for every component, so each block resets every
	 * property it needs. RELATIVE gridx places each component to the right of the last, and
	 * REMAINDER on a card panel ends the row, so the max row is label, combo, label, cards and the
	 * min row repeats that layout.
	 */
	private void buildControls()
	{
		RmaJLabel maxTypeLabel;
		RmaJLabel maxLabel;
		RmaJLabel minTypeLabel;
		RmaJLabel minLabel;

		GridBagConstraints constraints = new GridBagConstraints();
		
		maxTypeLabel = new RmaJLabel("Max Type:");
        constraints.gridx		= GridBagConstraints.RELATIVE; 
        constraints.gridy		= GridBagConstraints.RELATIVE; 
        constraints.gridwidth	= 1;
        constraints.weightx	= 0.0;
        constraints.weighty	= 0.0;
        constraints.anchor	= GridBagConstraints.WEST;
        constraints.fill		= GridBagConstraints.HORIZONTAL;
        constraints.insets		= RmaInsets.insets( 0, 5, 0, 0 );
		this.add( maxTypeLabel, constraints );

		// Both combos list ZONE, ELEVATION and STORAGE at positions 0, 1 and 2, which
		// setSelectedAdjustmentTypes relies on.
		AdjustmentLimitTypesAndUnits[] items = getAdjustmentLimitTypeItems();
		_maxTypeCombo = new RmaJComboBox<AdjustmentLimitTypesAndUnits>(items);
		_maxTypeCombo.setModifiable(true);
		// Listeners are not attached yet, so this selection switches no card; the zone card shows
		// first simply because it is added first.
		_maxTypeCombo.setSelectedItem(items[0]);
        constraints.gridx		= GridBagConstraints.RELATIVE; 
        constraints.gridy		= GridBagConstraints.RELATIVE; 
        constraints.gridwidth	= 1;
        constraints.weightx	= 0.5;
        constraints.weighty	= 1.0;
        constraints.anchor	= GridBagConstraints.WEST;
        constraints.fill		= GridBagConstraints.HORIZONTAL;
        constraints.insets		= RmaInsets.insets( 0, 5, 0, 0 );
		this.add( _maxTypeCombo, constraints );
		
		maxLabel = new RmaJLabel("Max:");
        constraints.gridx		= GridBagConstraints.RELATIVE; 
        constraints.gridy		= GridBagConstraints.RELATIVE; 
        constraints.gridwidth	= 1;
        constraints.weightx	= 0.0;
        constraints.weighty	= 0.0;
        constraints.anchor	= GridBagConstraints.WEST;
        constraints.fill		= GridBagConstraints.HORIZONTAL;
        constraints.insets		= RmaInsets.insets( 0, 5, 0, 0 );
		this.add( maxLabel, constraints );

		_maxCardPanel = new JPanel(new CardLayout());
        constraints.gridx		= GridBagConstraints.RELATIVE; 
        constraints.gridy		= GridBagConstraints.RELATIVE; 
        constraints.gridwidth	= GridBagConstraints.REMAINDER;
        constraints.weightx	= 0.5;
        constraints.weighty	= 0.0;
        constraints.anchor	= GridBagConstraints.WEST;
        constraints.fill		= GridBagConstraints.HORIZONTAL;
        constraints.insets		= RmaInsets.insets( 0, 5, 0, 0 );
		this.add( _maxCardPanel, constraints);
		
		// Cards are named by AdjustmentLimitsType.toString(), the same key maxTypeComboChanged
		// uses to show them.
		_maxCardPanel.add(AdjustmentLimitsType.ZONE.toString(), createMaxZonePanel());
		_maxCardPanel.add(AdjustmentLimitsType.ELEVATION.toString(), createMaxElevationPanel());
		_maxCardPanel.add(AdjustmentLimitsType.STORAGE.toString(), createMaxStoragePanel());

		minTypeLabel = new RmaJLabel("Min Type:");
        constraints.gridx		= GridBagConstraints.RELATIVE; 
        constraints.gridy		= GridBagConstraints.RELATIVE; 
        constraints.gridwidth	= 1;
        constraints.weightx	= 0.0;
        constraints.weighty	= 0.0;
        constraints.anchor	= GridBagConstraints.WEST;
        constraints.fill		= GridBagConstraints.HORIZONTAL;
        constraints.insets		= RmaInsets.insets( 0, 5, 0, 0 );
		this.add( minTypeLabel, constraints );

		// A fresh array gives the min combo its own item instances rather than sharing the max
		// combo's.
		items = getAdjustmentLimitTypeItems();
		_minTypeCombo = new RmaJComboBox<AdjustmentLimitTypesAndUnits>(items);
		_minTypeCombo.setModifiable(true);
		_minTypeCombo.setSelectedItem(items[0]);
        constraints.gridx		= GridBagConstraints.RELATIVE; 
        constraints.gridy		= GridBagConstraints.RELATIVE; 
        constraints.gridwidth	= 1;
        constraints.weightx	= 0.5;
        constraints.weighty	= 0.0;
        constraints.anchor	= GridBagConstraints.WEST;
        constraints.fill		= GridBagConstraints.HORIZONTAL;
        constraints.insets		= RmaInsets.insets( 0, 5, 0, 0 );
		this.add( _minTypeCombo, constraints );
		
		minLabel = new RmaJLabel("Min:");
        constraints.gridx		= GridBagConstraints.RELATIVE; 
        constraints.gridy		= GridBagConstraints.RELATIVE; 
        constraints.gridwidth	= 1;
        constraints.weightx	= 0.0;
        constraints.weighty	= 0.0;
        constraints.anchor	= GridBagConstraints.WEST;
        constraints.fill		= GridBagConstraints.HORIZONTAL;
        constraints.insets		= RmaInsets.insets( 0, 5, 0, 0 );
		this.add( minLabel, constraints );

		_minCardPanel = new JPanel(new CardLayout());
        constraints.gridx		= GridBagConstraints.RELATIVE; 
        constraints.gridy		= GridBagConstraints.RELATIVE; 
        constraints.gridwidth	= GridBagConstraints.REMAINDER;
        constraints.weightx	= 0.5;
        constraints.weighty	= 0.0;
        constraints.anchor	= GridBagConstraints.WEST;
        constraints.fill		= GridBagConstraints.HORIZONTAL;
        constraints.insets		= RmaInsets.insets( 0, 5, 0, 0 );
		this.add( _minCardPanel, constraints);
		
		// These card names are literals, while minTypeComboChanged shows cards by
		// AdjustmentLimitsType.toString(), so the two must yield the same text for the min card to
		// switch.
		_minCardPanel.add("Zone", createMinZonePanel());
		_minCardPanel.add("Elevation", createMinElevationPanel());
		_minCardPanel.add("Storage", createMinStoragePanel());
	}
	
	/**
	 * Maps an elevation to a storage through the reservoir's storage function and wraps it as a
	 * storage parameter in the reservoir's unit system; with no reservoir it returns a zero
	 * storage.
	 */
	private ParamDouble convertElevationToStorage(double elevation)
	{
		if(_reservoirElement != null)
		{
			double stor = _reservoirElement.getStorageFunction().elevationToStorage(elevation);
			return new ParamDouble(stor, Parameter.PARAMID_STOR, ((Element)_reservoirElement).getUnitSystem(),1);
		}
		else
		{
			return new ParamDouble(0.0, Parameter.PARAMID_STOR);
		}
	}

	/**
	 * Inverse of convertElevationToStorage: storage in, elevation parameter out, with a zero
	 * elevation when no reservoir is set.
	 */
	private ParamDouble convertStorageToElevation(double storage)
	{
		if(_reservoirElement != null)
		{
			double elev = _reservoirElement.getStorageFunction().storageToElevation(storage);
			return new ParamDouble(elev, Parameter.PARAMID_ELEV, ((Element)_reservoirElement).getUnitSystem(),3);
		}
		else
		{
			return new ParamDouble(0.0, Parameter.PARAMID_ELEV);
		}
	}

	/**
	 * Loads saved options into the controls. The reservoir is stored first because the conversions
	 * below read it.
	 */
	public void fillPanel(AdjustmentOptions adjOpts, List<StorageZone> allZones, ReservoirElement re)
	{
		_reservoirElement = re;
		// Setting the type combos here also lets their action listeners switch each side to the
		// saved card.
		setSelectedAdjustmentTypes(adjOpts);

		// Each combo gets its own model over the same zone list. An empty list skips zone
		// selection and leaves both combos with nothing to select.
		_minZoneCombo.setModel( new RmaListModel(false, allZones));
		_maxZoneCombo.setModel( new RmaListModel(false, allZones));
		if(!allZones.isEmpty())
		{
			int minZoneIndex = adjOpts.getMinZone();
			int maxZoneIndex = adjOpts.getMaxZone();
			selectTheCorrectZone(_minZoneCombo, minZoneIndex);
			selectTheCorrectZone(_maxZoneCombo, maxZoneIndex);
		}

		// The unit-system calls below dereference the reservoir directly, so re is expected to be
		// non-null here even though the converters accept null.
		double minvalue = adjOpts.getMinElevation();
		// Each of the four limits is written twice: once to its editable field in the reservoir's
		// unit system, and once converted into its read-only companion.
		_minElevationDecField.setValue(new ParamDouble(minvalue, Parameter.PARAMID_ELEV, ((Element)_reservoirElement).getUnitSystem()));
		_minElevationOtherDecimalField.setValue(convertElevationToStorage(minvalue));

		double maxvalue = adjOpts.getMaxElevation();
		_maxElevationDecimalField.setValue(new ParamDouble(maxvalue, Parameter.PARAMID_ELEV, ((Element)_reservoirElement).getUnitSystem()));
		_maxElevationOtherDecimalField.setValue(convertElevationToStorage(maxvalue));

		minvalue = adjOpts.getMinStorage();
		_minStorageDecField.setValue(new ParamDouble(minvalue, Parameter.PARAMID_STOR, ((Element)_reservoirElement).getUnitSystem()));
		_minStorageOtherDecimalField.setValue(convertStorageToElevation(minvalue));

		maxvalue = adjOpts.getMaxStorage();
		_maxStorageDecField.setValue(new ParamDouble(maxvalue, Parameter.PARAMID_STOR, ((Element)_reservoirElement).getUnitSystem()));
		_maxStorageOtherDecimalField.setValue(convertStorageToElevation(maxvalue));
	}

	/**
	 * Matches on StorageZone.getIndex(), not list position: for zones with indices 3, 5 and 7 and
	 * currentZone 5, position 1 is selected. The first match wins, and with no match the selection
	 * is left as it was.
	 */
	private void selectTheCorrectZone(RmaJComboBox<StorageZone> zoneCombo, int currentZone) 
	{
		StorageZone zone;
		for(int i=0; i<zoneCombo.getItemCount(); ++i)
		{
			if((zone = zoneCombo.getItemAt(i)).getIndex() == currentZone)
			{
				zoneCombo.setSelectedIndex(i);
				break;
			}
		}
	}

	/**
	 * Type combos drive the card panels, and document listeners drive the converted read-only
	 * fields.
	 */
	private void addActionListeners()
	{
		_minTypeCombo.addActionListener( e -> minTypeComboChanged() );
		_maxTypeCombo.addActionListener( e -> maxTypeComboChanged() );
		addDecimalFieldDocumentListeners();
	}

	/**
	 * Inserts and removals both recompute the companion field, so typing, deleting and replaced
	 * text all stay in sync. Removals also mark the field modified. changedUpdate reports only
	 * attribute changes, which do not alter the number, so it does nothing.
	 */
	private void addDecimalFieldDocumentListeners()
	{
		_minElevationDecField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateMinElevationText();
			}
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				_minElevationDecField.setModified(true);
				updateMinElevationText();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		_maxElevationDecimalField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateMaxElevationText();
			}
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				_maxElevationDecimalField.setModified(true);
				updateMaxElevationText();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		_maxStorageDecField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateMaxStorageText();
			}
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				_maxStorageDecField.setModified(true);
				updateMaxStorageText();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		_minStorageDecField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateMinStorageText();
			}
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				_minStorageDecField.setModified(true);
				updateMinStorageText();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	/**
	 * Each of these four methods reads the edited field's current value, converts it, and writes
	 * the result into that field's read-only companion; they run on every document edit.
	 */
	final void updateMinStorageText()
	{
		double storage = _minStorageDecField.getValue();
		_minStorageOtherDecimalField.setValue(convertStorageToElevation(storage));
	}

	final void updateMaxStorageText()
	{
		double storage = _maxStorageDecField.getValue();
		_maxStorageOtherDecimalField.setValue(convertStorageToElevation(storage));
	}
	
	final void updateMaxElevationText()
	{
		double elevation = _maxElevationDecimalField.getValue();
		_maxElevationOtherDecimalField.setValue(convertElevationToStorage(elevation));
	}
	
	final void updateMinElevationText()
	{
		double elevation = _minElevationDecField.getValue();
		_minElevationOtherDecimalField.setValue(convertElevationToStorage(elevation));
	}
	
	/**
	 * Returns the enum carried by the selected combo item rather than the item itself, since the
	 * item also holds a display units suffix.
	 */
	AdjustmentLimitsType getMaxLimitType()
	{
		return ((AdjustmentLimitTypesAndUnits)_maxTypeCombo.getSelectedItem()).getLimitType();
	}
	
	AdjustmentLimitsType getMinLimitType()
	{
		return ((AdjustmentLimitTypesAndUnits)_minTypeCombo.getSelectedItem()).getLimitType();
	}

	public double getMaxElevation(){return(_maxElevationDecimalField.getValue());}
	public double getMinElevation() {return (_minElevationDecField.getValue());}
	public double getMaxStorage() {return (_maxStorageDecField.getValue());}
	double getMinStorage() {return(_minStorageDecField.getValue());}
	/**
	 * Returns null when no zone is selected, for example after fillPanel with an empty zone list.
	 */
	StorageZone getMinZone() {return ((StorageZone)_minZoneCombo.getSelectedItem());}
	StorageZone getMaxZone() {return ((StorageZone)_maxZoneCombo.getSelectedItem());}

	/**
	 * Shows the min card named after the selected limit type; a null type leaves the current card
	 * in place.
	 */
	private void minTypeComboChanged()
	{
		AdjustmentOptions.AdjustmentLimitsType adjustmentLimitsType = ((AdjustmentLimitTypesAndUnits)_minTypeCombo.getSelectedItem()).getLimitType();
		if (adjustmentLimitsType != null)
		{
			CardLayout cardLayout = (CardLayout)_minCardPanel.getLayout();
			cardLayout.show(_minCardPanel, adjustmentLimitsType.toString());
		}
	}

	/**
	 * Same as minTypeComboChanged for the max side, whose card names come from the same enum
	 * toString.
	 */
	private void maxTypeComboChanged()
	{
		AdjustmentOptions.AdjustmentLimitsType adjustmentLimitsType = ((AdjustmentLimitTypesAndUnits)_maxTypeCombo.getSelectedItem()).getLimitType();
		if (adjustmentLimitsType != null)
		{
			CardLayout cardLayout = (CardLayout)_maxCardPanel.getLayout();
			cardLayout.show(_maxCardPanel, adjustmentLimitsType.toString());
		}
	}

	/**
	 * Creates the combo as a side effect, so _maxZoneCombo exists only once buildControls has run;
	 * fillPanel fills its model later.
	 */
	private JPanel createMaxZonePanel()
	{
		_maxZoneCombo = new RmaJComboBox<StorageZone>();
		_maxZoneCombo.setModifiable(true);
		return createZonePanel(_maxZoneCombo);
	}

	private JPanel createMinZonePanel()
	{
		_minZoneCombo = new RmaJComboBox<StorageZone>();
		_minZoneCombo.setModifiable(true);
		return createZonePanel(_minZoneCombo);
	}

	/**
	 * Wraps a zone combo in its own panel so it can be a CardLayout card; the combo takes all
	 * horizontal space.
	 */
	private JPanel createZonePanel(RmaJComboBox<StorageZone> cb)
	{
		JPanel panel = new RmaJPanel( new GridBagLayout() );
		GridBagConstraints constraints;

		constraints = new GridBagConstraints();
        constraints.gridx		= GridBagConstraints.RELATIVE; 
        constraints.gridy		= GridBagConstraints.RELATIVE; 
        constraints.gridwidth	= GridBagConstraints.RELATIVE;
        constraints.weightx	= 1.0;
        constraints.weighty	= 0.0;
        constraints.anchor	= GridBagConstraints.WEST;
        constraints.fill		= GridBagConstraints.HORIZONTAL;
        constraints.insets		= RmaInsets.insets( 5, 0, 5, 5 );
		panel.add(cb, constraints);

		return panel;
	}

	/**
	 * Lays out one card as a row: the editable field with full horizontal weight, then the
	 * converted read-only field with half weight, then a label tied to it. The read-only field
	 * loses its border and editability so it reads as display text.
	 */
	private JPanel createDecimalFieldWithOtherUnitsPanel(RmaJDecimalField dField, RmaJDecimalField dOtherField) 
	{
		JPanel panel = new RmaJPanel( new GridBagLayout() );
		GridBagConstraints constraints;

		constraints = new GridBagConstraints();
        constraints.gridx		= GridBagConstraints.RELATIVE; 
        constraints.gridy		= GridBagConstraints.RELATIVE; 
        constraints.gridwidth	= 1;
        constraints.weightx	= 1.0;
        constraints.weighty	= 0.0;
        constraints.anchor	= GridBagConstraints.WEST;
        constraints.fill		= GridBagConstraints.HORIZONTAL;
        constraints.insets		= RmaInsets.insets( 5, 5, 5, 5 );
		panel.add(dField, constraints);

		// read-only field showing the value converted to the other parameter
		dOtherField.setBorder(null);
		dOtherField.setEditable(false);
		constraints.gridx		= GridBagConstraints.RELATIVE; 
		constraints.gridy		= GridBagConstraints.RELATIVE; 
		constraints.gridwidth	= 1; 
		constraints.weightx	= 0.5;
		constraints.weighty	= 0.0;
		constraints.anchor	= GridBagConstraints.EAST;
		constraints.fill		= GridBagConstraints.HORIZONTAL;
		constraints.insets		= RmaInsets.insets( 5, 5, 5, 5 );
		panel.add(dOtherField, constraints);

		RmaJLabel label = new RmaJLabel("(%S)");
		label.setLabelFor(dOtherField);
		constraints.gridx		= GridBagConstraints.RELATIVE; 
		constraints.gridy		= GridBagConstraints.RELATIVE; 
		constraints.gridwidth	= GridBagConstraints.REMAINDER; 
		constraints.weightx	= 0.0;
		constraints.weighty	= 0.0;
		constraints.anchor	= GridBagConstraints.EAST;
		constraints.fill		= GridBagConstraints.NONE;
		constraints.insets		= RmaInsets.insets( 5, 0, 5, 5 );
		panel.add( label, constraints);

		return panel;

	}
	
	/**
	 * Elevation fields set no minimum, while the storage fields below set a minimum of 0.0.
	 */
	private JPanel createMaxElevationPanel()
	{
		_maxElevationDecimalField = new RmaJDecimalField();
		_maxElevationDecimalField.setEmptyOk(false);
		_maxElevationOtherDecimalField = new RmaJDecimalField();
		return createDecimalFieldWithOtherUnitsPanel(_maxElevationDecimalField, _maxElevationOtherDecimalField);
	}

	/**
	 * Storage cards pair a storage field with an elevation companion, the reverse of the elevation
	 * cards.
	 */
	private JPanel createMaxStoragePanel()
	{
		_maxStorageDecField = new RmaJDecimalField();
		_maxStorageDecField.setMinValue(0.0);
		_maxStorageDecField.setEmptyOk(false);
		_maxStorageOtherDecimalField = new RmaJDecimalField();
		return createDecimalFieldWithOtherUnitsPanel(_maxStorageDecField, _maxStorageOtherDecimalField);
	}

	private JPanel createMinElevationPanel()
	{
		_minElevationDecField = new RmaJDecimalField();
		_minElevationDecField.setEmptyOk(false);
		_minElevationOtherDecimalField = new RmaJDecimalField();
		return createDecimalFieldWithOtherUnitsPanel(_minElevationDecField, _minElevationOtherDecimalField);
	}
	
	private JPanel createMinStoragePanel()
	{
		_minStorageDecField = new RmaJDecimalField();
		_minStorageDecField.setMinValue(0.0);
		_minStorageDecField.setEmptyOk(false);
		_minStorageOtherDecimalField = new RmaJDecimalField();
		return createDecimalFieldWithOtherUnitsPanel(_minStorageDecField, _minStorageOtherDecimalField);
	}
	
	/**
	 * The order here sets the combo indices that setSelectedAdjustmentTypes maps enum values onto.
	 */
	private AdjustmentLimitTypesAndUnits[] getAdjustmentLimitTypeItems()
	{
		AdjustmentLimitTypesAndUnits[] items = new AdjustmentLimitTypesAndUnits[3];
		items[0] = new AdjustmentLimitTypesAndUnits(AdjustmentLimitsType.ZONE);
		items[1] = new AdjustmentLimitTypesAndUnits(AdjustmentLimitsType.ELEVATION);
		items[2] = new AdjustmentLimitTypesAndUnits(AdjustmentLimitsType.STORAGE);
		return items;
	}

	/**
	 * Maps each saved limit type to its fixed combo position. A value matching none of the three
	 * branches, such as null, leaves that combo's selection unchanged.
	 */
	private void setSelectedAdjustmentTypes(AdjustmentOptions adjOpts)
	{
		AdjustmentLimitsType at = adjOpts.getMaxLimitType();
		if (at == AdjustmentLimitsType.ZONE)
		{
			_maxTypeCombo.setSelectedIndex(0);
		}
		else if (at == AdjustmentLimitsType.ELEVATION)
		{
			_maxTypeCombo.setSelectedIndex(1);
		}
		else if (at == AdjustmentLimitsType.STORAGE)
		{
			_maxTypeCombo.setSelectedIndex(2);
		}

		at = adjOpts.getMinLimitType();
		if (at == AdjustmentLimitsType.ZONE)
		{
			_minTypeCombo.setSelectedIndex(0);
		}
		else if (at == AdjustmentLimitsType.ELEVATION)
		{
			_minTypeCombo.setSelectedIndex(1);
		}
		else if (at == AdjustmentLimitsType.STORAGE)
		{
			_minTypeCombo.setSelectedIndex(2);
		}
	}

	/**
	 * Combo item pairing a limit type with a units suffix taken from the current display unit
	 * system, so the combo can show units next to the type name.
	 */
	static class AdjustmentLimitTypesAndUnits 
	{
		private AdjustmentLimitsType limitType;
		private String unitsSuffix;
		
		AdjustmentLimitTypesAndUnits(AdjustmentLimitsType type)
		{
			this.limitType = type;
			// The unit system is read once at construction, so items built before a change of
			// display units keep the old suffix.
			int displaysys = ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem();
			if(limitType == AdjustmentLimitsType.ZONE)
			{
				// Zone has no units, so its label is just the type name.
				unitsSuffix = "";
			}
			else if(limitType == AdjustmentLimitsType.ELEVATION)
			{
				int id = Parameter.PARAMID_ELEV;
				String units = Parameter.getUnitsStringForSystem( id, displaysys );
				unitsSuffix = " ("+units+")";
			}
			else if(limitType == AdjustmentLimitsType.STORAGE)
			{
				int id = Parameter.PARAMID_STOR;
				String units = Parameter.getUnitsStringForSystem( id, displaysys );
				unitsSuffix = " (" + units + ")";
			}
		}

		/**
		 * Combo display text: the enum's text followed by " (units)" for elevation and storage, or
		 * the bare text for zone.
		 */
		@Override
		public String toString()
		{
			return limitType.toString() + unitsSuffix;
		}
		
		public AdjustmentLimitsType getLimitType()
		{
			return limitType;
		}
	}


}
