/*
 * Builds and runs an editor tab for each reservoir's vertical dispersion settings: the alternate
 * mixing method (stability, wind or Munk-Anderson) with its coefficients, per-inflow entrainment,
 * envelope height limits and a mixed layer tolerance. fillPanel(NamedType) loads a
 * DispersionSetManager and fills the reservoir combo. Each reservoir selection saves the on-screen
 * values of the reservoir being left into _settingsMap, then fills the controls from that map,
 * from the stored set or from new defaults. Within a reservoir, the inflow combo swaps entrainment
 * values through _inflowIdToSettingMap, and stream slope and entrainment rate can be recalculated
 * from the geometry as fields change. savePanel(NamedType) saves the shown reservoir and copies
 * every map entry into the set. The E-crit field, and the mixed layer tolerance field when a
 * system property allows it, rewrite their text on focus loss between two tracked unit systems.
 */
package hec.rss.wq.client.dispersionCoeff.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.ManagerProxy;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.model.JsonManager;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.model.dispersionCoeff.DispersionSetManager;
import hec.rss.wq.ui.TruncatedZerosDecimalField;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.dispersion.AlternateMixingMethod;
import hec.wqenginecore.dispersion.EntrainmentCalculationType;
import hec.wqenginecore.dispersion.MunkAndersonDispersionData;
import hec.wqenginecore.dispersion.ReservoirDispersionEntrainmentSettings;
import hec.wqenginecore.dispersion.ReservoirDispersionSettings;
import hec.wqenginecore.dispersion.ReservoirEntrainmentInflowSetting;
import hec.wqenginecore.dispersion.StabilityDispersionData;
import hec.wqenginecore.dispersion.VerticalMixingType;
import hec.wqenginecore.dispersion.WindDispersionData;
import hec.wqenginecore.geometry.Geometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqengineimpl.dispersion.WQDispersionCoefSettings;
import hec.wqengineimpl.dispersion.WQReservoirDispersionEntrainmentSettingsBuilder;
import hec.wqengineimpl.dispersion.WQReservoirDispersionSettings;
import hec.wqengineimpl.dispersion.WQReservoirEntrainmentInflowSettingBuilder;
import hec.wqengineimpl.geometry.WQGeoSubDomain;
import hec.wqengineimpl.geometry.WQGeoSubDomainBoundary;
import hec.wqengineimpl.geometry.WQGeometry;
import hec.wqengineimpl.geometry.WQSubDomainBoundaryRef;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import mil.army.usace.hec.metadata.UnitUtil;
import mil.army.usace.hec.metadata.UnitsConversionException;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaNavigationPanel;
import rma.swing.list.RmaListModel;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Contains the dispersion controls for each reservoir.
 * 
 */
public class ReservoirPanel extends AbstractEditorPanel
{
	/**
	 * Java property to control whether the mixed layer tolerance units conversion feature is enabled
	 */
	public static final String MIXED_LAYER_TOLERANCE_ALLOW_UNIT_CONVERSION_PROPERTY = "Dispersion.ReservoirPanel.MixedLayerTolerance.AllowUnitConversion";
	/**
	 * Shared logger for image-loading failures and unit-conversion warnings; it is named after
	 * DispersionCoefEditor, so its records appear under that class's logger name.
	 */
	private static final Logger logger = Logger.getLogger(DispersionCoefEditor.class.getName());
	/**
	 * Parameter id looked up once, at class load, from the "deg" units string. The stream
	 * cross-section half-angle field and the values loaded into it carry this id, so they are
	 * handled as angles.
	 */
	private static final int degreesParamId = Parameter.getParameterForUnitsString("deg").getParameterId();
	public static final String MIXED_TOL_UNITS_NUMERATOR_SI = "kgs";
	public static final String MIXED_TOL_UNITS_NUMERATOR_ENGLISH = "lbs";
	/**
	 * Read once in the constructor from the system property above; Boolean.getBoolean gives true
	 * only when the property exists and equals "true", ignoring case. It picks the mixed layer
	 * tolerance label and field class, and the load and save paths for that value.
	 */
	private final boolean _allowMixedLayerToleranceUnitConversion;
	private String _tabName;
	/**
	 * Owning editor; this panel uses it only to show or clear the error message that
	 * calculateStreamSlope sets when the geometry, network or reservoir lookup fails.
	 */
	private DispersionCoefEditor _editor;
	// top of form that allows the user to select the reservoir to edit
	private RmaJComboBox<SubDomain> _reservoirCombo;
	private JRadioButton _fromProfileRadio;
	private JRadioButton _alternateRadio;
	private EnabledJPanel _alternatePanel;
	private RmaJComboBox<String> _methodCombo;
	private JPanel _stabilityPanel;
	private RmaJDecimalField _stabilityEcritFld;
	private RmaJDecimalField _stabilityA1Fld;
	private RmaJDecimalField _stabilityA3Fld;
	private JPanel _windPanel;
	private RmaJDecimalField _windDzminFld;
	private RmaJDecimalField _windA1Fld;
	private RmaJDecimalField _windAzFld;
	private RmaJCheckBox _useWindDzmaxFlgCheckBox;
	private RmaJDecimalField _windDzmaxFld;
	private JPanel _munkAndersonPanel;
	private RmaJDecimalField _munkAndersonAFld;
	private RmaJDecimalField _munkAndersonBFld;
	private RmaJDecimalField _munkAndersonCFld;
	private RmaJDecimalField _munkAndersonDzminFld;
	/**
	 * Dispersion set loaded by fillPanel(NamedType). It supplies the geometry, the stored
	 * per-reservoir settings and the unit system that saveStabilityPanel converts from. It stays
	 * null until a ManagerProxyWrapper is loaded.
	 */
	private DispersionSetManager _currentDispersionSet;
	/**
	 * Decimal places for several fields, from the integer system property
	 * Dispersion.Reservoir.Precision; Integer.getInteger falls back to 3 when the property is
	 * unset or not an integer.
	 */
	private Integer _defaultPrecision;
	/**
	 * Reservoir whose values the controls now show. fillPanel(WQGeoSubDomain) saves the controls
	 * under it before switching, and savePanel(NamedType) does the same before writing out; null
	 * means there is nothing to save.
	 */
	private WQGeoSubDomain _currentRes;
	/**
	 * Edited settings per reservoir, built from the controls by savePanel(WQGeoSubDomain).
	 * fillPanel(WQGeoSubDomain) prefers an entry here over the stored set, so switching reservoirs
	 * keeps edits that are not yet saved, and savePanel(NamedType) copies every entry into the
	 * set. Cleared whenever a new dispersion set is loaded.
	 */
	private Map<WQGeoSubDomain, WQReservoirDispersionSettings> _settingsMap = new HashMap<>();
	private RmaNavigationPanel _resNavPanel;
	/**
	 * Use this for determing when convert to the new Unit system.
	 */
	int _newUnitSystem = ClientApp.Workspace().getUnitSystem();
	/**
	 * Unit system that the E-crit and mixed layer tolerance texts were last expressed in. The
	 * conversion helpers act only while it differs from _newUnitSystem; fillPanel(WQGeoSubDomain)
	 * sets both to the workspace unit system, which turns conversion off until other code changes
	 * one of them.
	 */
	int _prevSystemUsed = ClientApp.Workspace().getUnitSystem();
	private RmaJCheckBox _sameSettingsForAllInflowsCheckbox;
	private RmaJComboBox<ReservoirPanel$WQSubDomainBoundaryRefWrapper> _inflowComboBox;
	private RmaNavigationPanel _inflowNavPanel;
	private RmaJRadioButton _useEntrainmentRadioButton;
	private RmaJRadioButton _dontUseEntrainmentRadioButton;
	private RmaJDecimalField _entrainmentInitialMixingRatioField;
	private RmaJDecimalField _entrainmentRateField;
	private RmaJDecimalField _entrainmentStreamSlopeField;
	private RmaJDecimalField _entrainmentStreamCrossSectionHalfAngleField;
	private RmaJCheckBox _useMaxInflowEnvelopeHeightCheckBox;
	private RmaJCheckBox _useMaxOutflowEnvelopeHeightCheckBox;
	private RmaJDecimalField _maxInflowEnvelopeHeightField;
	private RmaJDecimalField _maxOutflowEnvelopeHeightField;
	private RmaJComboBox<EntrainmentCalculationType> _entrainementRateCalculationTypeCombobox;
	private RmaJComboBox<EntrainmentCalculationType> _streamSlopeRateCalculationTypeCombobox;
	/**
	 * Unique upstream boundaries of _currentRes, found from the geometry in
	 * fillPanel(WQGeoSubDomain). Its order sets the order of the inflow settings written by
	 * saveEntrainmentPanel, and id lookups in it turn the inflow combo's selected ref back into a
	 * boundary.
	 */
	private List<WQGeoSubDomainBoundary> _currentInflows;
	/**
	 * Per-inflow entrainment settings keyed by boundary id. The inflow combo stores the leaving
	 * inflow's controls here and reloads the arriving one's, and saveEntrainmentPanel reads it to
	 * build the list. It is not cleared when the reservoir or data set changes, so an id's entry
	 * is replaced only by a later put.
	 */
	private Map<Integer, ReservoirEntrainmentInflowSetting> _inflowIdToSettingMap = new HashMap<>();
	private EnabledJPanel _lowerPanel;
	private EnabledJPanel _equationPanel;
	/**
	 * Built in buildMixedLayerTolerancePanel; which class of field it holds depends on
	 * _allowMixedLayerToleranceUnitConversion.
	 */
	private TruncatedZerosDecimalField _mixedLayerToleranceField;

	/**
	 * Builds every control first and attaches listeners afterwards, so the default selections made
	 * while building do not run any handler; buildControls calls the handlers it needs itself. The
	 * panel shows nothing useful until fillPanel(NamedType) loads a dispersion set.
	 */
	public ReservoirPanel(DispersionCoefEditor editor)
	{
		super(new GridBagLayout());
		_editor = editor;
		_allowMixedLayerToleranceUnitConversion = Boolean.getBoolean(MIXED_LAYER_TOLERANCE_ALLOW_UNIT_CONVERSION_PROPERTY);
		buildControls();
		addListeners();
	}

	private void buildControls()
	{
		// Lays out five rows in the panel's GridBagLayout: reservoir selector, vertical diffusion
		// method, entrainment, envelope heights and mixed layer tolerance. Each row after the
		// first spans the full width with REMAINDER, and the last two take the extra height
		// through weighty 1.0 and BOTH fill.
		_tabName = WqI18n.create("Dispersion.ReservoirPanel.TabName").getText();
		_defaultPrecision = Integer.getInteger("Dispersion.Reservoir.Precision", 3);
		
		// #1 row : reservoir selection
		JLabel lbl = WqI18n.create("Dispersion.ReservoirPanel.Label.Reservoir").createJLabel();
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5555;
		add(lbl, c);
		
		_reservoirCombo = new RmaJComboBox<>();
		lbl.setLabelFor(_reservoirCombo);
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5555;
		add(_reservoirCombo,c);
		
		// Navigation buttons for stepping through the reservoir combo; fillForm at the end of
		// buildControls binds them to the combo once it exists.
		_resNavPanel = new RmaNavigationPanel();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5555;
		add(_resNavPanel,c);
		
		// The blank label ends the first row with REMAINDER and shares the spare width with the
		// combo, so the navigation buttons stay next to the combo instead of being pushed to the
		// right edge.
		JLabel blankLbl = new JLabel(" ");
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5555;
		add(blankLbl,c);

		// #2 row : vertical diffusion and calculation method panel
		RmaJPanel vertDiffusionPanel = buildVertDiffusionPanel();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0.001;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5505;
		add(vertDiffusionPanel,c);
		
		RmaJPanel entrainmentPanel = buildEntrainmentPanel();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0.001;
		c.weighty = 0.5;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS5505;
		add(entrainmentPanel,c);
		
		// max inflow / max outflow envelope heights
		RmaJPanel envelopeHeightLimitsPanel = buildEnvelopeHeightLimitsPanel();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0.001;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.INSETS5555;
		add(envelopeHeightLimitsPanel,c);
		
		// mixing tolerance panel
		RmaJPanel mixedLayerTolerancePanel = buildMixedLayerTolerancePanel();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0.001;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.INSETS5555;
		add(mixedLayerTolerancePanel,c);
		
		// Listeners are not attached yet, so the initial method card and the enabled state of
		// _lowerPanel are set by calling the handlers directly.
		methodComboChanged();
		radioAction();
		_resNavPanel.fillForm(_reservoirCombo);
	}

	// mixed layer tolerance
	private RmaJPanel buildMixedLayerTolerancePanel()
	{
		int unitSystem = ClientApp.Workspace().getUnitSystem();
		RmaJPanel mixedLayerTolerancePanel = new RmaJPanel(new GridBagLayout());
		mixedLayerTolerancePanel.setBorder(new TitledBorder(WqI18n.create("Dispersion.ReservoirPanel.MixedLayerTolerance.Border.Title").getText()));
		GridBagConstraints gbc = new GridBagConstraints();
		RmaJPanel mixedTolPnlX = new RmaJPanel(new GridBagLayout());
		JLabel minMixTolLbl = WqI18n.create("Dispersion.ReservoirPanel.MixedLayerTolerance.DefaultLabel").createJLabel();
		// With conversion enabled, the plain label is replaced by a
		// ReservoirPanel$MixedLayerToleranceConvertableUnitsLabel built from a different message
		// key.
		if (_allowMixedLayerToleranceUnitConversion)
		{
			minMixTolLbl = new ReservoirPanel$MixedLayerToleranceConvertableUnitsLabel(WqI18n.create("Dispersion.ReservoirPanel.MixedLayerTolerance.Label").getText());
		}
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5555;
		mixedTolPnlX.add(minMixTolLbl, gbc);

		_mixedLayerToleranceField = new TruncatedZerosDecimalField();
		// When conversion is allowed, the field is replaced by a subclass that converts its text
		// on focus loss; otherwise the plain TruncatedZerosDecimalField created above is kept,
		// with no initial value set here.
		if (_allowMixedLayerToleranceUnitConversion)
		{
			_mixedLayerToleranceField = new TruncatedZerosDecimalField()
			{
				private static final long serialVersionUID = 1;
				
				@Override
				public void focusLost(FocusEvent e)
				{
					super.focusLost(e); // important; saves the current value

					String newValue = _mixedLayerToleranceField.getText();
					String oldValue = _mixedLayerToleranceField.getPreviousText();

					// Nothing is converted when both the new and the previous text fail
					// isValidValue; if either is valid, the new text is converted, with an empty
					// text counting as 0.0.
					if (!isValidValue(newValue) && !isValidValue(oldValue))
					{
						return;
					}
					// The conversion also rewrites the text with four decimals, so "2.5" becomes
					// "2.5000" even while the unit systems match. The panel is marked modified
					// only when the resulting text differs from the stored previous text.
					_mixedLayerToleranceField.setText(convertMixedLayerToleranceText(newValue, 0.0));
					String newText = _mixedLayerToleranceField.getText();
					String prevText = _mixedLayerToleranceField.getPreviousText();
					if (!newText.equals(prevText))
					{
						_mixedLayerToleranceField.setPreviousText(prevText); // to prevent the decimal precision from changing incorrectly
						setModified(true);
					}
				}
			};

			// Starts at 0.0 with three decimals, tagged as an area parameter in the workspace unit
			// system.
			_mixedLayerToleranceField.setValue(new ParamDouble(0.0, Parameter.PARAMID_AREA, unitSystem, 3));
		}
		_mixedLayerToleranceField.setName(minMixTolLbl.getName());
		minMixTolLbl.setLabelFor(_mixedLayerToleranceField);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.001;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5555;
		mixedTolPnlX.add(_mixedLayerToleranceField, gbc);

		// mixedTolPnlX gets weight 0.25 and the blank label after it 0.5, so extra width is split
		// 1:2 and the label and field stay in the left part of the titled border.
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.25;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0000;
		mixedLayerTolerancePanel.add(mixedTolPnlX, gbc);

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.5;
		gbc.weighty = 0.001;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5555;
		mixedLayerTolerancePanel.add(new JLabel(""), gbc);
		return mixedLayerTolerancePanel;
	}

	// contains calulation method panel
	private RmaJPanel buildVertDiffusionPanel()
	{
		RmaJPanel vertDiffusionPanel = new RmaJPanel(new GridBagLayout());
		vertDiffusionPanel.setBorder(new TitledBorder(WqI18n.create("Dispersion.ReservoirPanel.VertDiffusion.Border.Title").getText()));
		GridBagConstraints gbc = new GridBagConstraints();
		
		// _lowerPanel holds the method combo, the method cards and the equation images;
		// radioAction enables or disables it as a whole.
		_lowerPanel = new EnabledJPanel(new GridBagLayout());
		JPanel leftPanel = new EnabledJPanel(new GridBagLayout());
		
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		vertDiffusionPanel.add(_lowerPanel, gbc);

		// calculation method combo box with image(s)
		JLabel methodLbl = WqI18n.create("Dispersion.ReservoirPanel.Label.Method").createJLabel();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		leftPanel.add(methodLbl, gbc);
		
		// left panel that contains the method combo box
		String[] methodChoices = { 
				WqI18n.create("Dispersion.ReservoirPanel.Method.Stability").getText(), 
				WqI18n.create("Dispersion.ReservoirPanel.Method.Wind").getText(), 
				WqI18n.create("Dispersion.ReservoirPanel.Method.MunkAnderson").getText() 
		};
		// The order of these three texts is the index contract shared with
		// fillPanel(WQGeoSubDomain) and savePanel(WQGeoSubDomain): 0 stability, 1 wind, 2
		// Munk-Anderson. The same texts name the cards in _alternatePanel and _equationPanel.
		_methodCombo = new RmaJComboBox<>(methodChoices);
		_methodCombo.setModifiable(true);
		methodLbl.setLabelFor(_methodCombo);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		leftPanel.add(_methodCombo, gbc);
		
		// add in alternate Panel
		_alternatePanel = new EnabledJPanel(new CardLayout());
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS0500;
		leftPanel.add(_alternatePanel, gbc);
		
		// equation image panel for stability, wind , and MunkAnderson.
		_equationPanel = new EnabledJPanel(new CardLayout());
		// Each equation card is named with the same message text as the matching combo choice, so
		// one string selects both cards. The image resource path comes from a message key; if
		// loading fails, the card is an empty label.
		String stabilityEquationImgName = WqI18n.create("Dispersion.ReservoirPanel.StabilityEquation").getText();
		_equationPanel.add(WqI18n.create("Dispersion.ReservoirPanel.Method.Stability").getText(), buildEquationPanel(stabilityEquationImgName));
		String windEquationImgName = WqI18n.create("Dispersion.ReservoirPanel.Label.WindEquation").getText();
		_equationPanel.add(WqI18n.create("Dispersion.ReservoirPanel.Method.Wind").getText(), buildEquationPanel(windEquationImgName));
		String maEquationImgName = WqI18n.create("Dispersion.ReservoirPanel.Label.MAEquation").getText();
		_equationPanel.add(WqI18n.create("Dispersion.ReservoirPanel.Method.MunkAnderson").getText(), buildEquationPanel(maEquationImgName));

		// These calls assign _stabilityPanel, _windPanel and _munkAndersonPanel, so they must run
		// before those panels are added as cards below.
		buildStabilityPanel();
		buildWindPanel();
		buildMunkAndersonPanel();
		
		// add left/right panels to layout
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS0000;
		_lowerPanel.add(leftPanel, gbc);
		
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS0000;
		_lowerPanel.add(_equationPanel, gbc);
		
		// add method panels
		_alternatePanel.add(methodChoices[0], _stabilityPanel);
		_alternatePanel.add(methodChoices[1], _windPanel);
		_alternatePanel.add(methodChoices[2], _munkAndersonPanel);
		
		// set up radio buttons
		_fromProfileRadio = WqI18n.create("Dispersion.ReservoirPanel.Radio.FromProfile").createJRadioButton();
		_alternateRadio = WqI18n.create("Dispersion.ReservoirPanel.Radio.Alternate").createJRadioButton();
		_alternateRadio.setSelected(true);
		ButtonGroup group = new ButtonGroup();
		group.add(_alternateRadio);
		group.add(_fromProfileRadio);

		return vertDiffusionPanel;
	}
	
	private RmaJPanel buildEntrainmentPanel()
	{
		// entrainmentFieldsPanel carries the titled border. entrainmentPanel holds the
		// same-settings checkbox, the inflow selector and the use or don't-use radios, and the
		// per-inflow fields panel is added beside it.
		RmaJPanel entrainmentFieldsPanel = new RmaJPanel(new GridBagLayout());
		RmaJPanel entrainmentPanel = new RmaJPanel(new GridBagLayout());
		entrainmentFieldsPanel.setBorder(new TitledBorder(WqI18n.create("Dispersion.ReservoirPanel.Entrainment.Border.Title").getText()));
		_sameSettingsForAllInflowsCheckbox = new RmaJCheckBox(
				WqI18n.create("Dispersion.ReservoirPanel.Entrainment.SameSettings.Label").getText());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		entrainmentPanel.add(_sameSettingsForAllInflowsCheckbox, gbc);
		
		RmaJPanel inflowPanel = new RmaJPanel(new GridBagLayout());
		JLabel lbl = WqI18n.create("Dispersion.ReservoirPanel.Entrainment.Inflow.Label").createJLabel();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		entrainmentPanel.add(lbl, gbc);
		
		// Holds ReservoirPanel$WQSubDomainBoundaryRefWrapper items; fillEntrainmentPanel replaces
		// its model for each reservoir, and fillForm below binds the inflow navigation buttons to
		// it.
		_inflowComboBox = new RmaJComboBox<>();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		inflowPanel.add(_inflowComboBox, gbc);
		
		_inflowNavPanel = new RmaNavigationPanel();
		_inflowNavPanel.fillForm(_inflowComboBox);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		inflowPanel.add(_inflowNavPanel, gbc);
		
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0000;
		entrainmentPanel.add(inflowPanel, gbc);
		
		RmaJPanel useRadioButtonPanel = new RmaJPanel(new GridBagLayout());
		_useEntrainmentRadioButton = new RmaJRadioButton(
				WqI18n.create("Dispersion.ReservoirPanel.Entrainment.UseEntrainment.Label").getText());
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		// A RELATIVE width makes this the next-to-last cell in its row.
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		useRadioButtonPanel.add(_useEntrainmentRadioButton, gbc);
		
		_dontUseEntrainmentRadioButton = new RmaJRadioButton(
				WqI18n.create("Dispersion.ReservoirPanel.Entrainment.DontUseEntrainment.Label").getText());
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.001;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		useRadioButtonPanel.add(_dontUseEntrainmentRadioButton, gbc);
		
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.001;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0000;
		entrainmentPanel.add(useRadioButtonPanel, gbc);
		// Use and don't-use entrainment are exclusive, and use starts selected. clearInflowPanel
		// and fillInflowEntrainmentPanel select one with doClick, so useEntrainmentChanged runs.
		ButtonGroup useEntrainmentGroup = new ButtonGroup();
		useEntrainmentGroup.add(_useEntrainmentRadioButton);
		useEntrainmentGroup.add(_dontUseEntrainmentRadioButton);
		_useEntrainmentRadioButton.setSelected(true);
			
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.001;
		gbc.weighty = 0.001;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS0000;
		entrainmentFieldsPanel.add(entrainmentPanel, gbc);

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.001;
		gbc.weighty = 0.001;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS0000;
		entrainmentFieldsPanel.add(new JLabel(""), gbc);
		
		RmaJPanel inflowEntrainmentFieldsPanel = buildInflowEntrainmentFieldsPanel();
		
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth =GridBagConstraints.REMAINDER;
		gbc.weightx = 0.001;
		gbc.weighty = 0.001;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS0000;
		entrainmentFieldsPanel.add(inflowEntrainmentFieldsPanel,gbc);

		return entrainmentFieldsPanel;
	}

	private RmaJPanel buildInflowEntrainmentFieldsPanel()
	{
		RmaJPanel panel = new RmaJPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
	
		RmaJPanel entrainmentInitialMixingRegionPanel = new RmaJPanel(new GridBagLayout());
		JLabel initialMixingLabel = WqI18n.create("Dispersion.ReservoirPanel.Entrainment.InitialMixingRatio.Label").createJLabel();
		
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		entrainmentInitialMixingRegionPanel.add(initialMixingLabel, gbc);
		
		// The initial mixing ratio has no range limits; buildInflowSetting saves it through
		// getHecDouble only when entrainment is used.
		_entrainmentInitialMixingRatioField = new RmaJDecimalField();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.001;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		entrainmentInitialMixingRegionPanel.add(_entrainmentInitialMixingRatioField, gbc);
		
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.001;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0000;
		panel.add(entrainmentInitialMixingRegionPanel, gbc);
		
		RmaJPanel streamingSlopePanel = new RmaJPanel(new GridBagLayout());
		RmaJPanel streamingSlopeTypePanel = new RmaJPanel(new GridBagLayout());
		JLabel streamSlopeTypeLabel = new JLabel(WqI18n.create("Dispersion.ReservoirPanel.Entrainment.StreamSlope.Label").getText() + "   ");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		streamingSlopeTypePanel.add(streamSlopeTypeLabel, gbc);
		
		// Stream slope type: CALCULATED derives the slope from the reservoir elevations and the
		// inflow's distance to the dam, and USER_DEFINED leaves the field editable. The prototype
		// value sizes the combo by the USER_DEFINED text.
		_streamSlopeRateCalculationTypeCombobox = new RmaJComboBox<>();
		_streamSlopeRateCalculationTypeCombobox.setModifiable(true);
		_streamSlopeRateCalculationTypeCombobox.setPrototypeDisplayValue(EntrainmentCalculationType.USER_DEFINED);
		RmaListModel<EntrainmentCalculationType> streamSlopeRateCalculationTypesModel = new RmaListModel<>();
		streamSlopeRateCalculationTypesModel.addAll(EntrainmentCalculationType.values());
		_streamSlopeRateCalculationTypeCombobox.setModel(streamSlopeRateCalculationTypesModel);
		_streamSlopeRateCalculationTypeCombobox.setSelectedItem(EntrainmentCalculationType.CALCULATED);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.001;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5005;
		streamingSlopeTypePanel.add(_streamSlopeRateCalculationTypeCombobox, gbc);
		
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0000;
		streamingSlopePanel.add(streamingSlopeTypePanel, gbc);
		
		// The limits 0.0001 to 0.1 match the clamp in
		// calculateStreamSlope(WQGeoSubDomainBoundary), and 0.0001 is also the fallback used by
		// validateStreamSlope and fillInflowEntrainmentPanel.
		_entrainmentStreamSlopeField = new RmaJDecimalField();
		_entrainmentStreamSlopeField.setMinValue(0.0001);
		_entrainmentStreamSlopeField.setMaxValue(0.1);
		_entrainmentStreamSlopeField.setPrecision(4);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.001;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		streamingSlopePanel.add(_entrainmentStreamSlopeField, gbc);
		
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.001;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0000;
		panel.add(streamingSlopePanel, gbc);
		
		RmaJPanel entrainmentRatePanel = new RmaJPanel(new GridBagLayout());
		RmaJPanel entrainmentRateTypePanel = new RmaJPanel(new GridBagLayout());
		JLabel entrainmentRateTypeLabel = WqI18n.create("Dispersion.ReservoirPanel.Entrainment.EntrainmentRate.Label").createJLabel();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		entrainmentRateTypePanel.add(entrainmentRateTypeLabel, gbc);
		
		// The entrainment rate type works like the slope type: CALCULATED fills the rate from
		// calculateEntrainmentRate, and USER_DEFINED enables the field for typing.
		_entrainementRateCalculationTypeCombobox = new RmaJComboBox<>();
		_entrainementRateCalculationTypeCombobox.setModifiable(true);
		_entrainementRateCalculationTypeCombobox.setPrototypeDisplayValue(EntrainmentCalculationType.USER_DEFINED);
		RmaListModel<EntrainmentCalculationType> entrainmentRateCalculationTypesModel = new RmaListModel<>();
		entrainmentRateCalculationTypesModel.addAll(EntrainmentCalculationType.values());
		_entrainementRateCalculationTypeCombobox.setModel(entrainmentRateCalculationTypesModel);
		_entrainementRateCalculationTypeCombobox.setSelectedItem(EntrainmentCalculationType.CALCULATED);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		entrainmentRateTypePanel.add(_entrainementRateCalculationTypeCombobox, gbc);
		
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0000;
		entrainmentRatePanel.add(entrainmentRateTypePanel, gbc);
		
		// Six decimals keep calculated rates readable: a 10 degree half-angle with slope 0.001
		// gives about 0.0000573.
		_entrainmentRateField = new RmaJDecimalField();
		_entrainmentRateField.setPrecision(6);
		_entrainmentRateField.setMinValue(0.0);
		_entrainmentRateField.setMaxValue(0.1);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.001;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		entrainmentRatePanel.add(_entrainmentRateField, gbc);
		
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.001;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0050;
		panel.add(entrainmentRatePanel, gbc);
		
		RmaJPanel streamCrossSectionPanel = new RmaJPanel(new GridBagLayout());
		RmaJLabel streamCrossSectionLbl = new RmaJLabel(WqI18n.create("Dispersion.ReservoirPanel.Entrainment.StreamCrossSection.Label").getText());
		streamCrossSectionLbl.setLabelFor(_entrainmentStreamCrossSectionHalfAngleField);
		
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5555;
		streamCrossSectionPanel.add(streamCrossSectionLbl, gbc);

		// Half-angle in degrees, limited to 10 to 89. It starts at -Float.MAX_VALUE, the same
		// value validateDouble gives for missing data, tagged with the degrees parameter in the
		// workspace unit system.
		_entrainmentStreamCrossSectionHalfAngleField = new RmaJDecimalField();
		_entrainmentStreamCrossSectionHalfAngleField.setMinValue(10.0);
		_entrainmentStreamCrossSectionHalfAngleField.setMaxValue(89.0);
		streamCrossSectionLbl.setLabelFor(_entrainmentStreamCrossSectionHalfAngleField);
		_entrainmentStreamCrossSectionHalfAngleField.setValue(new ParamDouble(-Float.MAX_VALUE, degreesParamId, ClientApp.Workspace().getUnitSystem(), _defaultPrecision));
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.001;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5555;
		streamCrossSectionPanel.add(_entrainmentStreamCrossSectionHalfAngleField, gbc);
		
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.001;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0050;
		panel.add(streamCrossSectionPanel, gbc);
		
		return panel;
	}
	
	// max inflow / max outflow envelope heights
	private RmaJPanel buildEnvelopeHeightLimitsPanel()
	{
		// Each height field starts at -Float.MAX_VALUE and is enabled only while its checkbox is
		// ticked, through the listeners in addListeners and the deferred calls in
		// fillEnvelopeHeightsPanel.
		RmaJPanel panel = new RmaJPanel(new GridBagLayout());
		panel.setBorder(new TitledBorder(WqI18n.create("Dispersion.ReservoirPanel.EnvelopeHeightLimits.Border.Title").getText()));
		
		RmaJPanel minInflowPanel = new RmaJPanel(new GridBagLayout());
		_useMaxInflowEnvelopeHeightCheckBox = new RmaJCheckBox(WqI18n.create("Dispersion.ReservoirPanel.EnvelopeHeightLimits.MaxInflow.Label").getText());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		minInflowPanel.add(_useMaxInflowEnvelopeHeightCheckBox, gbc);

		_maxInflowEnvelopeHeightField = new RmaJDecimalField();
		_useMaxInflowEnvelopeHeightCheckBox.setLabelFor(_maxInflowEnvelopeHeightField);
		_maxInflowEnvelopeHeightField.setValue(new ParamDouble(-Float.MAX_VALUE, Parameter.PARAMID_ELEV, ClientApp.Workspace().getUnitSystem(), _defaultPrecision));
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.001;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		minInflowPanel.add(_maxInflowEnvelopeHeightField, gbc);
		
		RmaJPanel maxOutflowPanel = new RmaJPanel(new GridBagLayout());
		_useMaxOutflowEnvelopeHeightCheckBox = new RmaJCheckBox(WqI18n.create("Dispersion.ReservoirPanel.EnvelopeHeightLimits.MaxOutflow.Label").getText());
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		maxOutflowPanel.add(_useMaxOutflowEnvelopeHeightCheckBox, gbc);

		_maxOutflowEnvelopeHeightField = new RmaJDecimalField();
		_useMaxOutflowEnvelopeHeightCheckBox.setLabelFor(_maxOutflowEnvelopeHeightField);
		_maxOutflowEnvelopeHeightField.setValue(new ParamDouble(-Float.MAX_VALUE, Parameter.PARAMID_ELEV, ClientApp.Workspace().getUnitSystem(), _defaultPrecision));
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.001;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		maxOutflowPanel.add(_maxOutflowEnvelopeHeightField, gbc);
		
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0.5;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0000;
		panel.add(minInflowPanel, gbc);
		
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.5;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0000;
		panel.add(maxOutflowPanel, gbc);
		return panel;
	}

	// Stability Method
	private void buildStabilityPanel()
	{
		// Builds the stability card: a sub-panel with rows for E-crit, a1 and a3, and a blank
		// label at the bottom with a small weighty that takes the spare height, so the rows stay
		// at the top.
		_stabilityPanel = new JPanel(new GridBagLayout());
		int unitSystem = ClientApp.Workspace().getUnitSystem();
		// everything in the border
		JPanel subPanel = new JPanel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS0505;
		_stabilityPanel.add(subPanel, gbc);

		//E-Crit NatFreqCrit
		JLabel lbl = WqI18n.create("Dispersion.ReservoirPanel.Label.StabilityEcrit").createJLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(lbl, gbc);
		
		// The E-crit field converts its text between the previous and the new unit system whenever
		// it loses focus, using convertStabilityECritText with 0.0 for empty text; it has the same
		// validity guard and modified check as the mixed layer tolerance field.
		_stabilityEcritFld = new TruncatedZerosDecimalField()
		{
			private static final long serialVersionUID = 1;
			
			@Override
			public void focusLost(FocusEvent e)
			{
				super.focusLost(e); // important; saves the current value
				
				String newValue = _stabilityEcritFld.getText();
				String oldValue = _stabilityEcritFld.getPreviousText();
				
				if (!isValidValue(newValue) && !isValidValue(oldValue))
				{
					return;
				}
				_stabilityEcritFld.setText(convertStabilityECritText(newValue, 0.0));
				
				String newText = _stabilityEcritFld.getText();
				String prevText = _stabilityEcritFld.getPreviousText();
				if (!newText.equals(prevText))
				{
					_stabilityEcritFld.setPreviousText(prevText); // to prevent the decimal precision from changing incorrectly
					setModified(true);
				}
			}
		};
		// Starts at 0.0 as a length in the workspace unit system and is limited to 0 to 0.0002;
		// fillStabilityPanel later reloads it with 7, not _defaultPrecision, as the ParamDouble's
		// last argument.
		_stabilityEcritFld.setValue(new ParamDouble(0.0d, Parameter.PARAMID_LENGTH, unitSystem, _defaultPrecision));
		_stabilityEcritFld.setName(lbl.getName());
		_stabilityEcritFld.setMinValue(0.0);
		_stabilityEcritFld.setMaxValue(0.0002);
		lbl.setLabelFor(_stabilityEcritFld);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(_stabilityEcritFld, gbc);

		// stability a1
		lbl = WqI18n.create("Dispersion.ReservoirPanel.Label.StabilityA1").createJLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(lbl, gbc);
		// a1 is limited to 0 to 0.003, and a3 below to 0 to 4; a3 starts as a plain double with no
		// parameter id.
		_stabilityA1Fld = new TruncatedZerosDecimalField();
		_stabilityA1Fld.setValue(new ParamDouble(0.0d, Parameter.PARAMID_STAGE, unitSystem, _defaultPrecision));
		_stabilityA1Fld.setName(lbl.getName());
		_stabilityA1Fld.setMinValue(0d);
		_stabilityA1Fld.setMaxValue(0.003d);
		lbl.setLabelFor(_stabilityA1Fld);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0555;
		subPanel.add(_stabilityA1Fld, gbc);

		// stability a3
		lbl = WqI18n.create("Dispersion.ReservoirPanel.Label.StabilityA3").createJLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(lbl, gbc);
		_stabilityA3Fld = new TruncatedZerosDecimalField();
		_stabilityA3Fld.setValue(0.0);
		_stabilityA3Fld.setName(lbl.getName());
		_stabilityA3Fld.setMinValue(0d);
		_stabilityA3Fld.setMaxValue(4d);
		lbl.setLabelFor(_stabilityA3Fld);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(_stabilityA3Fld, gbc);

		// Blank space at bottom
		lbl = new JLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.001;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(lbl, gbc);
		
	}
	
	/**
	 * Converts the stability E-critical text between the previous and the new unit system.
	 * @param ecritStr text to convert; the default value is used when it is empty
	 * @param defaultValue value used when the text is empty
	 * @return the converted text, or an empty string if the text is not a number
	 */
	final String convertStabilityECritText(String ecritStr, double defaultValue)
	{
		String retVal = "";
		
		// Empty or null text becomes the default written with seven decimals, for example 0.0
		// gives "0.0000000", and is then parsed like typed text.
		if(ecritStr == null || ecritStr.isEmpty())
		{
			ecritStr = String.format("%.7f",defaultValue);
		}

		double dblValue = RMAIO.parseDouble(ecritStr);
		// A NEGATIVE_INFINITY parse result is taken as text that did not parse and yields an empty
		// string.
		if(dblValue == Double.NEGATIVE_INFINITY)
		{
			retVal = "";
		}
		else
		{
			try
			{
				// Only a change of unit system converts; the result, a length, is rewritten with
				// seven decimals. With matching systems the input text is returned unchanged,
				// including a default filled in above.
				if(_prevSystemUsed != _newUnitSystem)
				{
					double convertedValue = UnitUtil.convertUnits(dblValue, Parameter.PARAMID_LENGTH, _newUnitSystem, _prevSystemUsed);
					retVal = String.format("%.7f", convertedValue);
				}
				else // must already be the correct value if unit systems haven't changed.
				{
					retVal = ecritStr;
				}
			}
			catch (UnitsConversionException ex)
			{
				// On failure the text is kept as given and a warning names both unit strings; the
				// lambda builds that message only when WARNING is actually logged.
				retVal = ecritStr;
				String newStr = Parameter.getUnitsStringForSystem(Parameter.PARAMID_LENGTH,_newUnitSystem);
				String oldStr = Parameter.getUnitsStringForSystem(Parameter.PARAMID_LENGTH,_prevSystemUsed);
				logger.log(Level.WARNING, ex, () -> "Failed to convert units from " + newStr + " to " + oldStr);
			}
		}
		
		
		return retVal;
	}

	final String convertMixedLayerToleranceText(String minTolStr, double defaultValue)
	{
		String retVal = "";
		
		// Empty or null text becomes the default with four decimals, for example "0.0000" for 0.0.
		if(minTolStr == null || minTolStr.isEmpty())
		{
			minTolStr = String.format("%.4f",defaultValue);
		}
		// As in the E-crit conversion, a NEGATIVE_INFINITY parse result yields an empty string.
		double minTolValue = RMAIO.parseDouble(minTolStr);
		if(minTolValue == Double.NEGATIVE_INFINITY)
		{
			retVal = "";
		}
		else
		{
			double convertedValue = minTolValue;
			// The factors used here are reciprocals: 4.882423653736196 × 0.2048163106933103 ≈ 1.
			// With system 2, 1.0 becomes "4.8824". Otherwise 4.8824 becomes "1.0000". Like the
			// E-crit conversion, a factor is applied only while the unit systems differ.
			if(_prevSystemUsed != _newUnitSystem && _newUnitSystem == 2)
			{
				convertedValue = convertedValue * 4.882423653736196;
			}
			else if(_prevSystemUsed != _newUnitSystem)
			{
				convertedValue = convertedValue * 0.2048163106933103;
			}
		
			// The result is rewritten with four decimals even when no factor applies, so "3"
			// becomes "3.0000".
			retVal = String.format("%.4f", convertedValue);
		}
		
		return retVal;
	}

	private void buildWindPanel()
	{
		// Builds the wind card with rows for dzmin, a1, a2 and an optional dzmax whose field is
		// switched on by _useWindDzmaxFlgCheckBox.
		_windPanel = new JPanel(new GridBagLayout());
		int unitSystem = ClientApp.Workspace().getUnitSystem();
		JPanel subPanel = new JPanel(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS0505;
		_windPanel.add(subPanel, gbc);

		// wind dzmin
		JLabel lbl = WqI18n.create("Dispersion.ReservoirPanel.Label.WindDzmin").createJLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(lbl, gbc);
		// dzmin has a lower bound of 0 and no upper bound; a1 below is limited to 0 to 0.01.
		_windDzminFld = new TruncatedZerosDecimalField();
		_windDzminFld.setValue(new ParamDouble(0.0, Parameter.PARAMID_STAGE, unitSystem));
		_windDzminFld.setName(lbl.getName());
		_windDzminFld.setMinValue(0d);
		_windDzminFld.setPrecision(_defaultPrecision);
		lbl.setLabelFor(_windDzminFld);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(_windDzminFld, gbc);

		// wind a1
		lbl = WqI18n.create("Dispersion.ReservoirPanel.Label.WindA1").createJLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(lbl, gbc);
		_windA1Fld = new TruncatedZerosDecimalField();
		_windA1Fld.setValue(new ParamDouble(0.0d, Parameter.PARAMID_STAGE, unitSystem));
		_windA1Fld.setMinValue(0.0d);
		_windA1Fld.setMaxValue(0.01d);
		_windA1Fld.setName(lbl.getName());
		_windA1Fld.setPrecision(_defaultPrecision);
		lbl.setLabelFor(_windA1Fld);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(_windA1Fld, gbc);

		// wind a2
		lbl = WqI18n.create("Dispersion.ReservoirPanel.Label.WindA2").createJLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(lbl, gbc);
		// _windAzFld holds the a2 coefficient: it is labelled WindA2 and saved through setA2.
		_windAzFld = new TruncatedZerosDecimalField();
		_windAzFld.setValue(0.0);
		_windAzFld.setMinValue(0.0);
		_windAzFld.setName(lbl.getName());
		lbl.setLabelFor(_windAzFld);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(_windAzFld, gbc);
		
		// some additional options
		_useWindDzmaxFlgCheckBox = new RmaJCheckBox(WqI18n.create("Dispersion.ReservoirPanel.Label.WindDzmax").getText());
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(_useWindDzmaxFlgCheckBox, gbc);
		
		// dzmax starts at 0.0; its enabled state is not set here, so it follows the checkbox only
		// after a click or a fillWindPanel call.
		_windDzmaxFld = new TruncatedZerosDecimalField();
		_windDzmaxFld.setValue(new ParamDouble(0.0, Parameter.PARAMID_STAGE, unitSystem));
		_windDzmaxFld.setMinValue(0.0);
		_useWindDzmaxFlgCheckBox.setLabelFor(_windDzmaxFld);
		lbl.setLabelFor(_windDzmaxFld);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(_windDzmaxFld, gbc);
		
		// Blank space at bottom
		lbl = new JLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.001;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(lbl, gbc);
		
		String imageResourceName = WqI18n.create("Dispersion.ReservoirPanel.Label.WindEquation").getText();
		
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0555;
	}
	
	//Munk anderson method labels and panel.
	private void buildMunkAndersonPanel()
	{
		// Defaults before any data is loaded: a 3.33, b 1.5, c 0.03 with five decimals, and dzmin
		// 0.0 with seven decimals. a and b carry parameter id -1, and every field has a lower
		// bound of 0.
		_munkAndersonPanel = new JPanel(new GridBagLayout());
		int unitSystem = ClientApp.Workspace().getUnitSystem();
		JPanel subPanel = new JPanel(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS0505;
		_munkAndersonPanel.add(subPanel, gbc);

		// coefficient a
		JLabel lbl = WqI18n.create("Dispersion.ReservoirPanel.Label.MunkAndersonA").createJLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(lbl, gbc);
		_munkAndersonAFld = new TruncatedZerosDecimalField();
		_munkAndersonAFld.setValue(new ParamDouble(3.33, -1, unitSystem, _defaultPrecision));
		_munkAndersonAFld.setName(lbl.getName());
		_munkAndersonAFld.setMinValue(0.0);
		lbl.setLabelFor(_munkAndersonAFld);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(_munkAndersonAFld, gbc);

		// coefficient b
		lbl = WqI18n.create("Dispersion.ReservoirPanel.Label.MunkAndersonB").createJLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(lbl, gbc);
		_munkAndersonBFld = new TruncatedZerosDecimalField();
		_munkAndersonBFld.setValue(new ParamDouble(1.5, -1, unitSystem, _defaultPrecision));
		_munkAndersonBFld.setMinValue(0.0);
		_munkAndersonBFld.setName(lbl.getName());
		lbl.setLabelFor(_munkAndersonBFld);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(_munkAndersonBFld, gbc);

		// coefficient c
		lbl = WqI18n.create("Dispersion.ReservoirPanel.Label.MunkAndersonC").createJLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(lbl, gbc);
		_munkAndersonCFld = new TruncatedZerosDecimalField();
		_munkAndersonCFld.setValue(new ParamDouble(.03, Parameter.PARAMID_ELEV, unitSystem, 5));
		_munkAndersonCFld.setMinValue(0.0);
		_munkAndersonCFld.setName(lbl.getName());
		lbl.setLabelFor(_munkAndersonCFld);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(_munkAndersonCFld, gbc);

		// dzmin
		lbl = WqI18n.create("Dispersion.ReservoirPanel.Label.MunkAndersonDzmin").createJLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(lbl, gbc);
		_munkAndersonDzminFld = new TruncatedZerosDecimalField();
		_munkAndersonDzminFld.setValue(new ParamDouble(0.0, Parameter.PARAMID_STAGE, unitSystem, 7));
		_munkAndersonDzminFld.setMinValue(0.0);
		lbl.setLabelFor(_munkAndersonDzminFld);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(_munkAndersonDzminFld, gbc);

		// Blank space pinned to bottom
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		subPanel.add(new JLabel(""), gbc);
	}
	
	/**
	 * Loads the named image resource into a label. The label has no icon if loading fails.
	 */
	private JLabel buildEquationPanel(String imageResourceName)
	{
	    BufferedImage img = null;
	    ImageIcon icon = null;
	    try
	    {
	    	// getResource returns null for a missing resource, and ImageIO.read then throws
	    	// IllegalArgumentException, which is why that exception is caught with IOException. In
	    	// both cases the label is built with a null icon and shows nothing.
	    	URL resURL = this.getClass().getClassLoader().getResource(imageResourceName);
	        img = ImageIO.read(resURL);
	        icon = new ImageIcon(img);
	    }
	    catch (IOException|IllegalArgumentException ex)
	    {
	        logger.log(Level.SEVERE, "Exception loading image " + imageResourceName, ex);
	    }
	    return new JLabel(icon);
	}
	

	/**
	 * Loads the named image resource scaled to 75% into a label.
	 */
	private JLabel buildEquationIconLabel (String imageResourceName)
	{
		JLabel iconLabel = new JLabel();
	    BufferedImage img = null;
	    ImageIcon icon = null;
	    try
	    {
	    	URL resURL = this.getClass().getClassLoader().getResource(imageResourceName);
	        img = ImageIO.read(resURL);
	        // Both sides are scaled by 0.75 and truncated, so a 201 by 80 image becomes 150 by 60,
	        // drawn into a new ARGB image.
	        int scaledWidth = (int) (img.getWidth() * .75);
	        int scaledHeight = (int) (img.getHeight() * .75);
	        BufferedImage scaledImg = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
	        Graphics g = scaledImg.getGraphics();
	        g.drawImage(img, 0, 0, scaledWidth, scaledHeight, null);
	        icon = new ImageIcon(scaledImg);
	    }
	    catch (IOException|IllegalArgumentException ex)
	    {
	        logger.log(Level.SEVERE, "Exception loading image " + imageResourceName, ex);
	    }
	    // A failed load leaves the plain empty label created at the start.
	    if (icon != null)
	    {
	    	iconLabel = new JLabel(icon);
	    }
	    return iconLabel;
	}
	
	private void addListeners()
	{
		// A combo fires one item event for the item losing selection and one for the new item;
		// returning on DESELECTED makes the handler run once per change.
		_reservoirCombo.addItemListener(event -> {
			if (event.getStateChange() == ItemEvent.DESELECTED)
			{
				return; // executed on the newly selected item
			}
			reservoirComboChanged();
		});
		
		_fromProfileRadio.addActionListener(event -> radioAction());
		_alternateRadio.addActionListener(event -> radioAction());
	
		_methodCombo.addItemListener(event -> {
			if (event.getStateChange() == ItemEvent.DESELECTED)
			{
				return; // executed on the newly selected item
			}
			methodComboChanged();
		});

		// The dzmax field follows its checkbox only on user clicks; fillWindPanel sets its enabled
		// state directly after loading.
		_useWindDzmaxFlgCheckBox.addActionListener(event -> _windDzmaxFld.setEnabled(_useWindDzmaxFlgCheckBox.isSelected()));

		// The type combos use action listeners, and setSelectedItem fires an action event, so
		// clearInflowPanel and fillInflowEntrainmentPanel trigger these updates as well.
		_entrainementRateCalculationTypeCombobox.addActionListener(event -> updateEntrainment());

		// The envelope checkboxes only toggle their field; saveEnvelopeHeightsPanel reads the
		// checkbox itself for the stored flag.
		_useMaxInflowEnvelopeHeightCheckBox.addActionListener(event -> _maxInflowEnvelopeHeightField.setEnabled(_useMaxInflowEnvelopeHeightCheckBox.isSelected()));
		_useMaxOutflowEnvelopeHeightCheckBox.addActionListener(event -> _maxOutflowEnvelopeHeightField.setEnabled(_useMaxOutflowEnvelopeHeightCheckBox.isSelected()));

		_streamSlopeRateCalculationTypeCombobox.addActionListener(event -> updateStreamSlope());

		_sameSettingsForAllInflowsCheckbox.addActionListener(event -> sameSettingsForAllInflowsChanged());

		_useEntrainmentRadioButton.addActionListener(event -> useEntrainmentChanged());
		_dontUseEntrainmentRadioButton.addActionListener(event -> useEntrainmentChanged());

		// Inflow changes take the full event, since both the DESELECTED half (store) and the
		// SELECTED half (load) are needed.
		_inflowComboBox.addItemListener(this::inflowComboChanged);

		// Each released key recalculates the slope and then the entrainment rate, so a calculated
		// rate follows the half-angle as it is typed.
		_entrainmentStreamCrossSectionHalfAngleField.addKeyListener(new KeyListener()
		{
			
			@Override
			public void keyTyped(KeyEvent e)
			{
			}
			
			@Override
			public void keyReleased(KeyEvent e)
			{
				updateStreamSlope();
				updateEntrainment();
			}
			
			@Override
			public void keyPressed(KeyEvent e)
			{
			}
		});
		
		// Typing a slope updates a calculated entrainment rate at once, because the rate is
		// derived from the slope.
		_entrainmentStreamSlopeField.addKeyListener(new KeyListener()
		{
			
			@Override
			public void keyTyped(KeyEvent e)
			{
			}
			
			@Override
			public void keyReleased(KeyEvent e)
			{
				updateEntrainment();
			}
			
			@Override
			public void keyPressed(KeyEvent e)
			{
			}
		});
		
		// Leaving either field repairs a value that no longer passes RMAConst.isValidValue, for
		// example one the user emptied.
		_entrainmentRateField.addFocusListener(new FocusListener()
		{
			
			@Override
			public void focusLost(FocusEvent e)
			{
				validateEntrainment();
			}
			
			@Override
			public void focusGained(FocusEvent e)
			{
			}
		});
		
		_entrainmentStreamSlopeField.addFocusListener(new FocusListener()
		{
			
			@Override
			public void focusLost(FocusEvent e)
			{
				validateStreamSlope();
			}
			
			@Override
			public void focusGained(FocusEvent e)
			{
			}
		});
	}
	
	final void validateEntrainment()
	{
		// An invalid rate becomes 0.0 when the type is user-defined; otherwise it is recalculated
		// from the current slope and half-angle.
		double entrainmentRateDbl = _entrainmentRateField.getHecDouble().value();
		if(!RMAConst.isValidValue(entrainmentRateDbl))
		{
			if(_entrainementRateCalculationTypeCombobox.getSelectedItem() == EntrainmentCalculationType.USER_DEFINED)
			{
				_entrainmentRateField.setValue(0.0d);
			}
			else
			{
				_entrainmentRateField.setValue(calculateEntrainmentRate());
			}
		}
	}

	final void validateStreamSlope()
	{
		// An invalid user-defined slope falls back to the field minimum 0.0001; otherwise the
		// slope is recalculated for the selected inflow. The rate is refreshed afterwards because
		// it is derived from the slope.
		double streamSlopeDbl = _entrainmentStreamSlopeField.getHecDouble().value();
		if(!RMAConst.isValidValue(streamSlopeDbl))
		{
			if(_streamSlopeRateCalculationTypeCombobox.getSelectedItem() == EntrainmentCalculationType.USER_DEFINED)
			{
				_entrainmentStreamSlopeField.setValue(0.0001d);
			}
			else
			{
				_entrainmentStreamSlopeField.setValue(calculateStreamSlope());
			}
			updateEntrainment();
		}
	}
	
	private double calculateStreamSlope()
	{
		// Returns 0.0001 when no inflow is selected or when the selected ref's id matches no
		// boundary in _currentInflows; otherwise the per-boundary calculation gives the value.
		double retVal = 0.0001d;
		ReservoirPanel$WQSubDomainBoundaryRefWrapper item = (ReservoirPanel$WQSubDomainBoundaryRefWrapper) _inflowComboBox.getSelectedItem();
		if(item != null)
		{
			WQSubDomainBoundaryRef inflowRef = item.getBoundaryRef();
			WQGeoSubDomainBoundary inflow = _currentInflows.stream().filter( i -> i.getId() == inflowRef.getId()).findFirst().orElse(null);
			if(inflow != null)
			{
				retVal = calculateStreamSlope(inflow);
			}
		}
		return retVal;
	}

	final void updateEntrainment()
	{
		// Only the CALCULATED type overwrites the field; the field is editable only for
		// USER_DEFINED, so a user-defined value stays as typed.
		if(_entrainementRateCalculationTypeCombobox.getSelectedItem() == EntrainmentCalculationType.CALCULATED)
		{
			double entrainmentRate = calculateEntrainmentRate();
			_entrainmentRateField.setValue(entrainmentRate);
			
		}
		_entrainmentRateField.setEnabled( _entrainementRateCalculationTypeCombobox.getSelectedItem() == EntrainmentCalculationType.USER_DEFINED);
	}

	private void inflowComboChanged(ItemEvent event)
	{
		// A combo sends DESELECTED for the old item before SELECTED for the new one, so the
		// leaving inflow's controls reach _inflowIdToSettingMap before the arriving inflow's
		// stored setting is shown.
		if (event.getStateChange() == ItemEvent.DESELECTED)
		{
			// store the panel values for the inflow being left
			Object eventSource = event.getItem();
			if(eventSource instanceof ReservoirPanel$WQSubDomainBoundaryRefWrapper)
			{
				ReservoirPanel$WQSubDomainBoundaryRefWrapper refWrapper = (ReservoirPanel$WQSubDomainBoundaryRefWrapper)eventSource;
				WQSubDomainBoundaryRef ref = refWrapper.getBoundaryRef();
				
				_currentInflows.stream()
					.filter(i -> i.getId() == ref.getId())
					.findFirst()
					.ifPresent(inflow -> {
						ReservoirEntrainmentInflowSetting setting = buildInflowSetting(inflow);
						_inflowIdToSettingMap.put(ref.getId(), setting);
					});
				
			}
		}
		else if (event.getStateChange() == ItemEvent.SELECTED)
		{
			Object eventSource = event.getItem();
			if(eventSource instanceof ReservoirPanel$WQSubDomainBoundaryRefWrapper)
			{
				ReservoirPanel$WQSubDomainBoundaryRefWrapper refWrapper = (ReservoirPanel$WQSubDomainBoundaryRefWrapper)eventSource;
				WQSubDomainBoundaryRef ref = refWrapper.getBoundaryRef();
				
				ReservoirEntrainmentInflowSetting setting = _inflowIdToSettingMap.get(ref.getId());
				
				// With no stored setting for the arriving inflow, the controls keep the values of
				// the previous inflow.
				if(setting != null)
				{
					fillInflowEntrainmentPanel(setting);
				}
			}
		}
	}

	private void useEntrainmentChanged()
	{
		// Not using entrainment disables the rate type combo, the initial mixing ratio and the
		// rate field; the rate field also needs USER_DEFINED to be editable.
		boolean shouldUseEntrainment = _useEntrainmentRadioButton.isSelected();
		_entrainementRateCalculationTypeCombobox.setEnabled(shouldUseEntrainment);
		_entrainmentInitialMixingRatioField.setEnabled(shouldUseEntrainment);
		
		_entrainmentRateField.setEnabled(shouldUseEntrainment && _entrainementRateCalculationTypeCombobox.getSelectedItem() == EntrainmentCalculationType.USER_DEFINED);
	}

	private void sameSettingsForAllInflowsChanged()
	{
		// With one setting for all inflows, the inflow selector is locked. setEnabled on a Swing
		// container does not reach its children, so each navigation button is disabled as well.
		boolean useSettingsForAllInflows = _sameSettingsForAllInflowsCheckbox.isSelected();
		_inflowComboBox.setEnabled(!useSettingsForAllInflows);
		_inflowNavPanel.setEnabled(!useSettingsForAllInflows);
		for (Component comp : _inflowNavPanel.getComponents())
		{
			comp.setEnabled(!useSettingsForAllInflows);
		}
	}

	final void updateStreamSlope()
	{
		// Same pattern as updateEntrainment: CALCULATED refreshes the slope for the selected
		// inflow, and only USER_DEFINED leaves the field editable.
		if(_streamSlopeRateCalculationTypeCombobox.getSelectedItem() == EntrainmentCalculationType.CALCULATED)
		{
			_entrainmentStreamSlopeField.setValue(calculateStreamSlope());
		}
		_entrainmentStreamSlopeField.setEnabled(_streamSlopeRateCalculationTypeCombobox.getSelectedItem() == EntrainmentCalculationType.USER_DEFINED);
	}

	private void reservoirComboChanged()
	{
		fillPanel((WQGeoSubDomain) _reservoirCombo.getSelectedItem());
	}
	
	private void methodComboChanged()
	{
		// The selected text names a card in both card panels, so one lookup switches the parameter
		// fields and the equation image together.
		String methodStr = (String) _methodCombo.getSelectedItem();
		((CardLayout)(_alternatePanel.getLayout())).show(_alternatePanel, methodStr);
        ((CardLayout)_equationPanel.getLayout()).show(_equationPanel, methodStr);
	}
	
	private void radioAction()
	{
		// _lowerPanel, with the method combo and cards, is usable only while the alternate radio
		// is selected.
		boolean alternateSelected = _alternateRadio.isSelected();
		_lowerPanel.setEnabled(alternateSelected);
	}
	
	@Override
	public String getTabname()
	{
		return _tabName;
	}
	
	public void fillPanel(NamedType data)
	{
		// Resetting _currentRes to null first means loading new data does not save the current
		// controls into the freshly cleared _settingsMap. Data other than a ManagerProxyWrapper
		// leaves the panel in this cleared state with the old combo contents.
		_currentDispersionSet = null;
		_settingsMap.clear();
		_currentRes = null;
		if(data instanceof ManagerProxyWrapper)
		{
			setEnabled(true);
			ManagerProxyWrapper mpw = (ManagerProxyWrapper)data;
			ManagerProxy mp = mpw.getManagerProxy();
			// The proxy loads the dispersion set; fillReservoirCombo then selects the first
			// reservoir, whose item event fills the controls, and the modified flag is reset
			// afterwards so that fill does not count as an edit.
			DispersionSetManager dsm = (DispersionSetManager) mp.loadManager(null, null);
			
			WqGeometry geom = dsm.getGeometry();
			_currentDispersionSet = dsm;
			fillReservoirCombo(geom);
			setModified(false);
		}
		
	}

	private void fillPanel(WQGeoSubDomain sd)
	{
		if(sd == null)
		{
			return;  // nothing to do
		}
		WQDispersionCoefSettings set = _currentDispersionSet.getSet();
		
		// catch previous form changes before we change things up
		if(_currentRes != null)
		{
			// Skipped right after fillPanel(NamedType), which resets _currentRes, so values from
			// the previous data set never reach the new map.
			savePanel(_currentRes);
		}
		
		// Modified events are ignored while the controls are filled by code and turned back on in
		// the finally block, even if filling throws.
		setIgnoreModifiedEvents(true);
		try
		{
			_currentRes = sd;
	
			final Geometry geometry = _currentRes.getGeometry();
			// Inflows are recomputed only when the geometry is a WQGeometry; otherwise
			// _currentInflows keeps its previous list. A null upstream result gives an empty list.
			if(geometry instanceof WQGeometry)
			{
				RssWQGeometry rssWQGeometry = (RssWQGeometry)geometry;
				List<WQGeoSubDomainBoundary> upstreamBoundaries = rssWQGeometry.findUniqueUpstreamBoundaries(_currentRes.getId());
				_currentInflows= new ArrayList<>();
				if(upstreamBoundaries != null)
				{
					_currentInflows.addAll(upstreamBoundaries);
				}
			}
			if(set != null)
			{
				// Lookup order: settings not yet saved in _settingsMap, then the set's stored
				// settings for this reservoir ref, then new defaults in the workspace unit system.
				ReservoirDispersionSettings settings = _settingsMap.get(_currentRes);
				if(settings == null)
				{
					settings = set.getReservoirSettings(sd.getRef());
				}
				if(settings == null)
				{
					int unitSystem = ClientApp.Workspace().getUnitSystem();
					settings = new WQReservoirDispersionSettings(unitSystem);
				}
				
				ReservoirDispersionEntrainmentSettings entrainmentSettings = settings.getEntrainmentSettings();
				List<ReservoirEntrainmentInflowSetting> inflowSettings = entrainmentSettings.getEntrainmentInflowSettings();
				
				// A reservoir without inflow settings gets a default setting for each inflow whose
				// ref is a WQSubDomainBoundaryRef, added to the list the settings returned.
				if(inflowSettings.isEmpty())
				{
					for (WQGeoSubDomainBoundary inflow : _currentInflows)
					{
						if(inflow.getRef() instanceof WQSubDomainBoundaryRef)
						{
							ReservoirEntrainmentInflowSetting inflowSetting = 
									new WQReservoirEntrainmentInflowSettingBuilder()
										.withWQSubDomainBoundaryRef((WQSubDomainBoundaryRef)inflow.getRef())
										.build();
							inflowSettings.add(inflowSetting);
						}
					}
				}
				// If the settings still report no inflow settings after those additions, they get
				// rebuilt entrainment settings that carry the locally built list.
				if(entrainmentSettings.getEntrainmentInflowSettings().isEmpty())
				{
					entrainmentSettings = new WQReservoirDispersionEntrainmentSettingsBuilder()
							.fromExisting(entrainmentSettings)
							.withInflowSettings(inflowSettings)
							.build();
					settings.setEntrainmentSettings(entrainmentSettings);
				}
				// Registering every setting by inflow id lets the inflow combo's SELECTED handler
				// find it.
				for (ReservoirEntrainmentInflowSetting inflowSetting : inflowSettings)
				{
					_inflowIdToSettingMap.put(inflowSetting.getInflowId(), inflowSetting);
				}
					
				
				
				//settings exist
				StabilityDispersionData stabData = settings.getStabilityData();
				// Both unit-system fields are set equal before filling, so the E-crit and mixed
				// layer tolerance texts are taken as already in the current system.
				_newUnitSystem = ClientApp.Workspace().getUnitSystem();
				_prevSystemUsed = _newUnitSystem;  
				fillStabilityPanel(stabData);
				
				WindDispersionData windData = settings.getWindData();
				fillWindPanel(windData);
				
				MunkAndersonDispersionData munkAndersonData = settings.getMunkAndersonData();
				fillMunkAndersonPanel(munkAndersonData);
				
				// doClick(0) fires the radio's action listener, which runs radioAction and enables
				// _lowerPanel.
				_alternateRadio.doClick(0);  // always use alternate mixing now
				AlternateMixingMethod alternateMixingMethod = settings.getAlternateMixingMethod();
				// Anything other than STABILITY or WIND, including null, selects Munk-Anderson at
				// index 2.
				if(AlternateMixingMethod.STABILITY == alternateMixingMethod)
				{
					_methodCombo.setSelectedIndex(0);
				}
				else if(AlternateMixingMethod.WIND == alternateMixingMethod)
				{
					_methodCombo.setSelectedIndex(1);
				}
				else // MunkAnderson
				{
					_methodCombo.setSelectedIndex(2);
				}
				
				/// re-fill controls due to lack of events
				methodComboChanged();
	
	
				settings.getWindData();
				// Entrainment, envelope heights and mixed layer tolerance are filled last, from
				// the same settings object.
				fillEntrainmentPanel(entrainmentSettings);
				
				fillEnvelopeHeightsPanel(settings);
				fillMixedLayerTolerancePanel(settings);
			}
		}
		finally
		{
			setIgnoreModifiedEvents(false);
		}
	}

	private void fillMixedLayerTolerancePanel(ReservoirDispersionSettings settings)
	{
		// A missing tolerance becomes -Float.MAX_VALUE through validateDouble.
		double mixedLayerTolerance = validateDouble(settings.getMixedLayerTolerance());
		
		if (_allowMixedLayerToleranceUnitConversion)
		{
			int unitSystem = ClientApp.Workspace().getUnitSystem();
			// In unit system 2 the stored value is scaled by the factor that
			// saveMixedLayerTolerancePanel removes again, so 1.0 shows as 4.8824. Formatting with
			// Locale.ROOT keeps a period as the decimal mark, so Double.parseDouble can read the
			// rounded text.
			if (unitSystem == 2)
			{
				mixedLayerTolerance = mixedLayerTolerance * 4.882423653736196;
			}
			
			String mixedLayerToleranceStr = String.format(Locale.ROOT, "%.4f", mixedLayerTolerance);
			
			// round to four decimals
			mixedLayerTolerance = Double.parseDouble(mixedLayerToleranceStr);
			ParamDouble mixedLayerToleranceParamDouble = new ParamDouble(mixedLayerTolerance, Parameter.PARAMID_AREA, unitSystem);
			_mixedLayerToleranceField.setValue(mixedLayerToleranceParamDouble);
		}
		else
		{
			_mixedLayerToleranceField.setValue(mixedLayerTolerance);
		}
	}
	
	private double calculateEntrainmentRate()
	{
		// The slope and half-angle come from the fields, so a calculated slope must be refreshed
		// first, as the half-angle key listener does.
		double slope = _entrainmentStreamSlopeField.getHecDouble().value();
		
		double halfAngle = _entrainmentStreamCrossSectionHalfAngleField.getHecDouble().value();
		EntrainmentCalculationType entrainmentCalculationType = (EntrainmentCalculationType) _entrainementRateCalculationTypeCombobox.getSelectedItem();
		return calculateEntrainmentRate(slope, halfAngle, entrainmentCalculationType);
	}

	private double calculateEntrainmentRate(double slope, double halfAngle, EntrainmentCalculationType entrainmentCalculationType)
	{
		Double result = null;
		// Only CALCULATED with both inputs valid computes a rate; otherwise the result stays null
		// and validateDouble returns -Float.MAX_VALUE.
		if(entrainmentCalculationType == EntrainmentCalculationType.CALCULATED && 
				RMAConst.isValidValue(slope) && 
				RMAConst.isValidValue(halfAngle))
		{
			// Worked example: a 10 degree half-angle is 0.17453 rad with sine 0.17365, and slope
			// 0.001 has tangent 0.001. y = 0.17365 × 0.001 / 0.04 / (1 − 0.85 × 0.2 × 0.17365) =
			// 0.0043412 / 0.97048 = 0.0044733, and the rate is 1.6 × 0.04^1.5 × y = 1.6 × 0.008 ×
			// 0.0044733 ≈ 0.0000573.
			double semiAngleRad = (halfAngle / 180.d) * Math.PI;
			double wf = 0.04d;
			double beta = 0.85d;
			double y = Math.sin(semiAngleRad)*Math.tan(slope) / wf / (1.d-beta*Math.sqrt(wf)*Math.sin(semiAngleRad));

			double kap = 1.6d * Math.pow(wf, 1.5d) * y;
			result = kap;
		}
		
		return validateDouble(result);
	}

	private double calculateStreamSlope(WQGeoSubDomainBoundary inflow)
	{
		Double result = null;
		
		// The slope is the reservoir's maximum minus minimum elevation over the inflow's distance
		// to the dam, clamped to 0.0001 to 0.1. For example, 110 and 100 over 5000 gives 0.002;
		// over 50 it gives 0.2, clamped to 0.1; a zero distance with differing elevations gives
		// infinity, also clamped to 0.1.
		double distToResDam = inflow.getDistToResDam();
		WqGeometry geom = _currentDispersionSet.getGeometry();
		if(geom != null && _streamSlopeRateCalculationTypeCombobox.getSelectedItem() == EntrainmentCalculationType.CALCULATED)
		{
			RssSystem network = geom.getNetwork();
			if(network != null)
			{
				ReservoirElement reservoirElement = (ReservoirElement) network.getElement(_currentRes.getElementId());
				if(reservoirElement != null)
				{
					double reservoirMin = RssWQGeometry.getReservoirMinElevation(reservoirElement);
					double reservoirMax = RssWQGeometry.getReservoirMaxElevation(reservoirElement);
					result = ((reservoirMax - reservoirMin) / distToResDam);
					result = Math.max(0.0001d, result);
					result = Math.min(0.1d, result);
					
					// A successful calculation clears the editor's error message, and each failed
					// lookup sets one and leaves the result null. With a geometry present and a
					// type other than CALCULATED, no message changes and -Float.MAX_VALUE is
					// returned.
					_editor.setErrorMessage(null);
				}
				else
				{
					String msg = WqI18n.create("Dispersion.Editor.Msg.FailedToFindNetworkReservoir").format(_currentRes.getName());
					_editor.setErrorMessage(msg);
				}
			}
			else
			{
				String msg = WqI18n.create("Dispersion.Editor.Msg.FailedToFindNetwork").format(((JsonManager)geom).getName());
				_editor.setErrorMessage(msg);
			}
		}
		else if(geom == null)
		{
			String msg = WqI18n.create("Dispersion.Editor.Msg.FailedToFindGeometry").format(((JsonManager)_currentDispersionSet).getName());
			_editor.setErrorMessage(msg);
		}
		
		
		return validateDouble(result);
	}

	private void fillEnvelopeHeightsPanel(ReservoirDispersionSettings settings)
	{
		// Stored heights are in unit system 1 and are converted to _newUnitSystem for display;
		// saveEnvelopeHeightsPanel converts them back to 1. An unused height shows
		// -Float.MAX_VALUE.
		_useMaxInflowEnvelopeHeightCheckBox.setSelected(settings.useMaxInflowEnvelopeHeight());
		if(_useMaxInflowEnvelopeHeightCheckBox.isSelected())
		{
			double maxInflowHeight = validateDouble(settings.getMaxInflowEnvelopeHeight());
			ParamDouble pd = new ParamDouble(maxInflowHeight, Parameter.PARAMID_ELEV, 1);
			pd.convertToUnitSystem(_newUnitSystem);
			_maxInflowEnvelopeHeightField.setValue(pd);
		}
		else
		{
			_maxInflowEnvelopeHeightField.setValue(new ParamDouble(-Float.MAX_VALUE, Parameter.PARAMID_ELEV, _newUnitSystem));
		}
		// setSelected fires no action event, so the checkbox listener does not run; the field's
		// enabled state is therefore set here, queued on the event thread.
		SwingUtilities.invokeLater(() -> _maxInflowEnvelopeHeightField.setEnabled(settings.useMaxInflowEnvelopeHeight()));

		_useMaxOutflowEnvelopeHeightCheckBox.setSelected(settings.useMaxOutflowEnvelopeHeight());
		if(_useMaxOutflowEnvelopeHeightCheckBox.isSelected())
		{
			double maxOutflowHeight = validateDouble(settings.getMaxOutflowEnvelopeHeight());
			ParamDouble pd = new ParamDouble(maxOutflowHeight, Parameter.PARAMID_ELEV, 1);
			pd.convertToUnitSystem(_newUnitSystem);
			_maxOutflowEnvelopeHeightField.setValue(pd);
		}
		else
		{
			_maxOutflowEnvelopeHeightField.setValue(new ParamDouble(-Float.MAX_VALUE, Parameter.PARAMID_ELEV, _newUnitSystem));
		}
		SwingUtilities.invokeLater(() -> _maxOutflowEnvelopeHeightField.setEnabled(settings.useMaxOutflowEnvelopeHeight()));
	}

	private void fillEntrainmentPanel(ReservoirDispersionEntrainmentSettings entrainmentSettings)
	{
		// A new combo model is built for this reservoir's inflows. Selecting index 0 fires the
		// inflow item listener, and then the controls are refilled from the given settings for
		// that inflow.
		_sameSettingsForAllInflowsCheckbox.setSelected(entrainmentSettings.useSameSettingsForAllInflows());
		
		RmaListModel<ReservoirPanel$WQSubDomainBoundaryRefWrapper> inflowRefs = new RmaListModel<>(true);
		for(WQGeoSubDomainBoundary inflow : _currentInflows)
		{
			if(inflow.getRef() instanceof WQSubDomainBoundaryRef)
			{
				inflowRefs.addElement(new ReservoirPanel$WQSubDomainBoundaryRefWrapper((WQSubDomainBoundaryRef) inflow.getRef()));
			}
		}
		_inflowComboBox.setModel(inflowRefs);
		if(!inflowRefs.isEmpty())
		{
			_inflowComboBox.setSelectedIndex(0);
		}
		
		fillInflowEntrainmentPanel(entrainmentSettings);
		
		// Enabled states are refreshed later on the event queue, after the fills above have
		// settled the checkbox, radios and combos.
		SwingUtilities.invokeLater(() -> sameSettingsForAllInflowsChanged());
		SwingUtilities.invokeLater(() -> useEntrainmentChanged());
		
	}

	private void fillInflowEntrainmentPanel(ReservoirDispersionEntrainmentSettings entrainmentSettings)
	{
		// Clearing first means an inflow with no setting in these settings shows defaults rather
		// than the previous inflow's values.
		ReservoirPanel$WQSubDomainBoundaryRefWrapper selectedItem = (ReservoirPanel$WQSubDomainBoundaryRefWrapper)_inflowComboBox.getSelectedItem();
		
		// clear panel first
		clearInflowPanel();
		
		if(selectedItem != null)
		{
			entrainmentSettings.getInflowSetting(selectedItem.getBoundaryRef()).ifPresent(setting -> fillInflowEntrainmentPanel(setting));
		}
		
	}

	private void clearInflowPanel()
	{
		// Both types go to CALCULATED and the fields to -Float.MAX_VALUE, then the use radio is
		// clicked and both values recalculated, so the slope and rate shown come from the selected
		// inflow's geometry when it can be found.
		_entrainementRateCalculationTypeCombobox.setSelectedItem(EntrainmentCalculationType.CALCULATED);
		_entrainmentStreamSlopeField.setValue(-Float.MAX_VALUE);
		_entrainmentStreamCrossSectionHalfAngleField.setValue(-Float.MAX_VALUE);
		_entrainmentInitialMixingRatioField.setValue(-Float.MAX_VALUE);
		_streamSlopeRateCalculationTypeCombobox.setSelectedItem(EntrainmentCalculationType.CALCULATED);
		_useEntrainmentRadioButton.doClick(0);
		updateEntrainment();
		updateStreamSlope();
	}
	
	private void fillInflowEntrainmentPanel(ReservoirEntrainmentInflowSetting inflowSetting)
	{
		Double streamSlopeObj = inflowSetting.getStreamSlope();
		// Missing or invalid values get defaults: slope 0.0001, rate 0.0 and half-angle 10
		// degrees. The initial mixing ratio has no default and can show -Float.MAX_VALUE.
		Double streamSlope = validateDouble(streamSlopeObj);
		if(streamSlope == null || !RMAConst.isValidValue(streamSlope))
		{
			streamSlope = 0.0001d;
		}
		Double entrainmentRateObj = inflowSetting.getEntrainmentRate();
		Double entrainmentRate = validateDouble(entrainmentRateObj);
		if(entrainmentRate == null || !RMAConst.isValidValue(entrainmentRate))
		{
			entrainmentRate = 0.0d;
		}
		
		Double entrainmentMixingRatioObj = inflowSetting.getInitialMixingRatio();
		Double entrainmentMixingRatio = validateDouble(entrainmentMixingRatioObj);
		
		Double streamCrossSectionHalfAngleObj = inflowSetting.getStreamCrossSectionHalfAngle();
		Double streamCrossSectionHalfAngle = validateDouble(streamCrossSectionHalfAngleObj);
		if(streamCrossSectionHalfAngle == null || !RMAConst.isValidValue(streamCrossSectionHalfAngle)) // assume a default of 10 if empty
		{
			streamCrossSectionHalfAngle = 10.0d;
		}
		
		// Setting the type combos fires their action listeners, which recalculate from fields not
		// yet filled; the queued call at the end recalculates once all fields are set.
		_entrainementRateCalculationTypeCombobox.setSelectedItem(inflowSetting.getEntrainmentRateType());
		_entrainmentStreamSlopeField.setValue(streamSlope.doubleValue());
		_entrainmentRateField.setValue(entrainmentRate.doubleValue());
		_entrainmentInitialMixingRatioField.setValue(entrainmentMixingRatio.doubleValue());
		// The half-angle is tagged as degrees in unit system 1.
		_entrainmentStreamCrossSectionHalfAngleField.setValue(new ParamDouble(streamCrossSectionHalfAngle.doubleValue(), degreesParamId, 1));
		_streamSlopeRateCalculationTypeCombobox.setSelectedItem(inflowSetting.getStreamSlopeType());
		if(inflowSetting.useEntrainment())
		{
			// doClick fires the radio's action listener, so useEntrainmentChanged updates the
			// enabled fields for the loaded flag.
			_useEntrainmentRadioButton.doClick(0);
		}
		else
		{
			_dontUseEntrainmentRadioButton.doClick(0);
		}
		SwingUtilities.invokeLater(() -> { updateEntrainment();updateStreamSlope(); });
	}

	private Double validateDouble(Double obj)
	{
		// Maps null to -Float.MAX_VALUE, the same value the fields start with; several callers
		// then test the result with RMAConst.isValidValue or show it as it is.
		return obj == null? -Float.MAX_VALUE: obj.doubleValue();
	}

	// populates reservoir dropdown from values from geometry
	private void fillReservoirCombo(WqGeometry geometry)
	{
		// Only reservoirs from the RSS WQ geometry are listed, and a missing geometry gives an
		// empty combo. Selecting index 0 fires the reservoir item listener, which fills the
		// controls for that reservoir.
		RmaListModel<SubDomain> model = new RmaListModel<>(true);

		if(geometry != null)
		{
			RssWQGeometry rssWqGeometry = geometry.getRssWqGeometry();
			if(rssWqGeometry != null)
			{
				model.addAll(geometry.getRssWqGeometry().getReservoirs());
			}
		}
		_reservoirCombo.setModel(model);
		if(model.size() > 0)
		{
			_reservoirCombo.setSelectedIndex(0);
		}
	}

	private void fillStabilityPanel(StabilityDispersionData data)
	{
		// Values are shown in the workspace unit system with 7 as the ParamDouble's last argument;
		// a3 gets parameter id -1 and no such argument.
		int unitSystem = ClientApp.Workspace().getUnitSystem();
		_stabilityEcritFld.setValue(new ParamDouble(data.getEcrit(), Parameter.PARAMID_LENGTH, unitSystem, 7));
		_stabilityA1Fld.setValue(new ParamDouble(data.getA1(), Parameter.PARAMID_AREA, unitSystem, 7));
		_stabilityA3Fld.setValue(new ParamDouble(data.getA3(), -1, unitSystem));
	}

	private void fillWindPanel(WindDispersionData data)
	{
		int unitSystem = ClientApp.Workspace().getUnitSystem();
		// Loaded values are shown in the workspace unit system. The dzmax field is enabled on the
		// event queue because setSelected on the checkbox fires no action event.
		_windDzminFld.setValue(new ParamDouble(data.getDzmin(), Parameter.PARAMID_AREA, unitSystem, 7));
		_windA1Fld.setValue(new ParamDouble(data.getA1(), Parameter.PARAMID_LENGTH, unitSystem, 7));
		_windAzFld.setValue(new ParamDouble(data.getA2(), -1, unitSystem));
		_windDzmaxFld.setValue(new ParamDouble(data.getDzmax(), Parameter.PARAMID_AREA, unitSystem, 7));
		_useWindDzmaxFlgCheckBox.setSelected(data.useDzMax());
		SwingUtilities.invokeLater(() -> _windDzmaxFld.setEnabled(data.useDzMax()));
	}

	private void fillMunkAndersonPanel(MunkAndersonDispersionData data)
	{
		int unitSystem = ClientApp.Workspace().getUnitSystem();
		_munkAndersonAFld.setValue(new ParamDouble(data.getACoeff(), -1, unitSystem));
		_munkAndersonBFld.setValue(new ParamDouble(data.getBCoeff(), -1, unitSystem));
		_munkAndersonCFld.setValue(new ParamDouble(data.getCCoeff(), Parameter.PARAMID_LENGTH, unitSystem, 5));
		_munkAndersonDzminFld.setValue(new ParamDouble(data.getDzmin(), Parameter.PARAMID_AREA, unitSystem, 7));
	}
	
	@Override
	public boolean savePanel(NamedType data)
	{
		// Writes to the given DispersionSetManager when one is passed, else to the loaded set;
		// with neither there is nothing to save, and true is returned.
		DispersionSetManager dsm = _currentDispersionSet;
		if(data instanceof DispersionSetManager)
		{
			dsm = (DispersionSetManager)data;
		}
		if(dsm == null)
		{
			return true;
		}
		
		// catch results from the currently selected reservoir
		if(_currentRes != null)
		{
			// Saving the current reservoir first puts the on-screen values into _settingsMap, so
			// the loop below also writes the reservoir being shown.
			savePanel(_currentRes);
		}
		
		// now all values are stored back in our _settingsMap
		Set<WQGeoSubDomain> resTabs = _settingsMap.keySet();
		Iterator<WQGeoSubDomain> iter = resTabs.iterator();
		
		// get the lone set from the dispersion manager
		WQDispersionCoefSettings set = dsm.getSet();
		
		while(iter.hasNext())
		{
			WQGeoSubDomain sd = iter.next();
			if(sd != null)
			{
				WQReservoirDispersionSettings settings = _settingsMap.get(sd);
				// Any reservoir visited since loading is in the map, because switching away saves
				// it, so each one is written back even if nothing was edited.
				set.setReservoirSettings(sd.getRef(), settings);
			}
		}
		// This panel's modified flag is cleared and the set is marked modified, so the set records
		// that it must be written.
		setModified(false);
		dsm.setModified(true);
		return true;
	}

	private void savePanel(WQGeoSubDomain sd)
	{
		// A fresh settings object is built from the controls in the workspace unit system;
		// anything the panel does not edit keeps the constructor's defaults. The entry replaces
		// any earlier one for this reservoir.
		int unitSystem = ClientApp.Workspace().getUnitSystem();
		
		WQReservoirDispersionSettings rds = new WQReservoirDispersionSettings(unitSystem);
		rds.setVerticalMixingType(VerticalMixingType.ALTERNATE_METHOD);  // choose alternate always
		
		// The index mapping mirrors fillPanel(WQGeoSubDomain): 0 stability, 1 wind, anything else
		// Munk-Anderson.
		int idx = _methodCombo.getSelectedIndex();
		if(idx == 0)
		{
			rds.setAlternateMixingMethod(AlternateMixingMethod.STABILITY);
		}
		else if(idx == 1)
		{
			rds.setAlternateMixingMethod(AlternateMixingMethod.WIND);
		}
		else // MunkAnderson
		{
			rds.setAlternateMixingMethod(AlternateMixingMethod.MUNK_ANDERSON);
		}
		
		saveStabilityPanel(rds.getStabilityData());
		
		saveWindPanel(rds.getWindData());
		
		saveMunkAndersonPanel(rds.getMunkAndersonData());
		
		saveEnvelopeHeightsPanel(rds);
		
		saveEntrainmentPanel(rds);
		
		saveMixedLayerTolerancePanel(rds);
		
		_settingsMap.put(sd, rds);
	}

	private void saveMixedLayerTolerancePanel(ReservoirDispersionSettings settings)
	{
		double mixedLayerTolerance;
		
		if (_allowMixedLayerToleranceUnitConversion)
		{
			// The text is read rather than the value, because the focus-lost handler rewrites the
			// text. In unit system 2 it is scaled back by the reciprocal factor and rounded to
			// four decimals, for example 4.8824 × 0.2048163 ≈ 0.999995, which is saved as 1.0.
			String mixedTolStr = _mixedLayerToleranceField.getText();
			mixedLayerTolerance = RMAIO.parseDouble(mixedTolStr);
	
			int unitSystem = _newUnitSystem;
			if(unitSystem == 2)
			{
				mixedLayerTolerance = Double.parseDouble(String.format(Locale.ROOT, "%.4f",mixedLayerTolerance * 0.2048163106933103));
			}
		}
		else
		{
			mixedLayerTolerance = _mixedLayerToleranceField.getValue();
		}
		
		settings.setMixedLayerTolerance(mixedLayerTolerance);
	}

	private void saveEntrainmentPanel(ReservoirDispersionSettings settings)
	{
		WQReservoirDispersionEntrainmentSettingsBuilder builder = new WQReservoirDispersionEntrainmentSettingsBuilder()
			.withUseSameSettingsForAllInflows(_sameSettingsForAllInflowsCheckbox.isSelected());
		
		// With one setting for all inflows, each inflow gets a setting built from the shared
		// controls, with a calculated slope and rate computed for that inflow. Otherwise only the
		// selected inflow is rebuilt; the others were stored when the combo left them.
		if(_sameSettingsForAllInflowsCheckbox.isSelected())
		{
			// need to cycle through all inflows, not just the selected one
			for (WQGeoSubDomainBoundary inflow : _currentInflows)
			{
				ReservoirEntrainmentInflowSetting setting = buildInflowSetting(inflow);
				_inflowIdToSettingMap.put(inflow.getId(), setting);
			}
		}
		else
		{
			ReservoirPanel$WQSubDomainBoundaryRefWrapper selectedItem = (ReservoirPanel$WQSubDomainBoundaryRefWrapper)_inflowComboBox.getSelectedItem();
			
			if(selectedItem != null)
			{
				WQSubDomainBoundaryRef ref = selectedItem.getBoundaryRef();
				_currentInflows.stream()
					.filter(inflow -> inflow.getId() == ref.getId())
					.findFirst()
					.ifPresent(inflow -> 
					{
						ReservoirEntrainmentInflowSetting setting = buildInflowSetting(inflow);
						_inflowIdToSettingMap.put(ref.getId(), setting);
					});
			}
		}
		
		// The list follows _currentInflows order, taking each inflow's entry from the map.
		List<ReservoirEntrainmentInflowSetting> inflowSettings = new ArrayList<>();
		for (WQGeoSubDomainBoundary inflow : _currentInflows)
		{
			inflowSettings.add(_inflowIdToSettingMap.get(inflow.getId()));
		}

		builder.withInflowSettings(inflowSettings);
		
		settings.setEntrainmentSettings(builder.build());
	}

	private ReservoirEntrainmentInflowSetting buildInflowSetting(WQGeoSubDomainBoundary inflow)
	{
		// When entrainment is off, only the ref and the flag are set; the rate, slope, angle and
		// types are left to the builder.
		WQReservoirEntrainmentInflowSettingBuilder baseBuilder = new WQReservoirEntrainmentInflowSettingBuilder()
			.withWQSubDomainBoundaryRef((WQSubDomainBoundaryRef)inflow.getRef());
		boolean useEntrainment = _useEntrainmentRadioButton.isSelected();
		baseBuilder.withUseEntrainment(useEntrainment);
		
		if(useEntrainment)
		{
			baseBuilder
				.withEntrainmentRateType((EntrainmentCalculationType) _entrainementRateCalculationTypeCombobox.getSelectedItem())
				.withEntrainmentRate(getEntrainmentRateForInflow(inflow, _sameSettingsForAllInflowsCheckbox.isSelected()))
				.withInitialMixingRatio(_entrainmentInitialMixingRatioField.getHecDouble().value())
				.withStreamSlopeType((EntrainmentCalculationType) _streamSlopeRateCalculationTypeCombobox.getSelectedItem())
				.withStreamSlope(getStreamSlopeForInflow(inflow, _sameSettingsForAllInflowsCheckbox.isSelected()))
				.withStreamCrossSectionHalfAngle(_entrainmentStreamCrossSectionHalfAngleField.getHecDouble().value());
		}
		
		return baseBuilder.build();
	}

	private double getStreamSlopeForInflow(WQGeoSubDomainBoundary inflow, boolean useSameSettingsForAllInflows)
	{
		// With separate settings per inflow, the slope shown is used as it is. With shared
		// settings and CALCULATED, the slope is recomputed from this inflow's own distance to the
		// dam, because the field shows the selected inflow's value.
		double streamSlope = _entrainmentStreamSlopeField.getHecDouble().value();
		if(useSameSettingsForAllInflows && _streamSlopeRateCalculationTypeCombobox.getSelectedItem() == EntrainmentCalculationType.CALCULATED)
		{
			streamSlope = calculateStreamSlope(inflow);
		}
		return streamSlope;
	}

	private double getEntrainmentRateForInflow(WQGeoSubDomainBoundary inflow, boolean useSameSettingsForAllInflows)
	{
		// In the same shared CALCULATED case, the rate is recomputed from this inflow's slope and
		// the shared half-angle; with 10 degrees, slopes of 0.002 and 0.001 give about 0.000115
		// and 0.0000573.
		double entrainmentRate = _entrainmentRateField.getHecDouble().value();
		if(useSameSettingsForAllInflows && _entrainementRateCalculationTypeCombobox.getSelectedItem() == EntrainmentCalculationType.CALCULATED)
		{
			entrainmentRate = calculateEntrainmentRate(getStreamSlopeForInflow(inflow, useSameSettingsForAllInflows), _entrainmentStreamCrossSectionHalfAngleField.getHecDouble().value(), EntrainmentCalculationType.CALCULATED);
		}
		return entrainmentRate;
	}

	private void saveEnvelopeHeightsPanel(ReservoirDispersionSettings settings)
	{
		// Heights are converted to unit system 1 before storage, matching
		// fillEnvelopeHeightsPanel; an unticked box stores null.
		settings.setUseMaxInflowEnvelopeHeight(_useMaxInflowEnvelopeHeightCheckBox.isSelected());
		if(_useMaxInflowEnvelopeHeightCheckBox.isSelected())
		{
			ParamDouble paramDbl = _maxInflowEnvelopeHeightField.getParamValue();
			paramDbl.convertToUnitSystem(1);
			settings.setMaxInflowEnvelopeHeight(paramDbl.getValue());
		}
		else
		{
			settings.setMaxInflowEnvelopeHeight(null);
		}

		settings.setUseMaxOutflowEnvelopeHeight(_useMaxOutflowEnvelopeHeightCheckBox.isSelected());
		if(_useMaxOutflowEnvelopeHeightCheckBox.isSelected())
		{
			ParamDouble paramDbl = _maxOutflowEnvelopeHeightField.getParamValue();
			paramDbl.convertToUnitSystem(1);
			settings.setMaxOutflowEnvelopeHeight(paramDbl.getValue());
		}
		else
		{
			settings.setMaxOutflowEnvelopeHeight(null);
		}

	}

	private void saveWindPanel(WindDispersionData data)
	{
		// The wind values are copied as shown, with no unit conversion.
		data.setDzmin(_windDzminFld.getValue());
		data.setA1(_windA1Fld.getValue());
		data.setA2(_windAzFld.getValue());
		data.setDzmax(_windDzmaxFld.getValue());
	}

	private void saveStabilityPanel(StabilityDispersionData data)
	{
		try
		{
			// E-crit is read from the field text and converted between the dispersion set's unit
			// system and _newUnitSystem before storing. If the conversion fails, setEcrit is
			// skipped and a warning is logged; a1 and a3 are copied as shown.
			double ecritInMetricUnits = UnitUtil.convertUnits(RMAIO.parseDouble(_stabilityEcritFld.getText()), Parameter.PARAMID_LENGTH, _currentDispersionSet.getUnitSystem(), _newUnitSystem);
			data.setEcrit(ecritInMetricUnits);
		}
		catch (UnitsConversionException ex)
		{
			logger.log(Level.WARNING, ex, () -> "Error converting stability E-critical value to new unit system");
		}
		data.setA1(_stabilityA1Fld.getValue());
		data.setA3(_stabilityA3Fld.getValue());
	}
	
	private void saveMunkAndersonPanel(MunkAndersonDispersionData data)
	{
		data.setACoeff(_munkAndersonAFld.getValue());
		data.setBCoeff(_munkAndersonBFld.getValue());
		data.setCCoeff(_munkAndersonCFld.getValue());
		data.setDzmin(_munkAndersonDzminFld.getValue());
	}
	
	/**
	 * {@inheritDoc}
	 * <br>When enabling, also refreshes the state of the inner components.
	 * @param value
	 */
	@Override
	public void setEnabled(boolean value)
	{
		// Enabling reapplies radioAction and the card selection, so _lowerPanel and the shown
		// cards match the controls again; disabling only calls the superclass.
		super.setEnabled(value);
		if(value)
		{
			radioAction();
			methodComboChanged();
		}
	}


}
