/*
 * Edits a junction's stage rating in one of two modes: a simple flow-stage table, or a rating
 * function whose stage depends on an independent variable, held in either a one-variable paired
 * values table or a two-variable table with one column per column value. The three tables are
 * cards in a CardLayout, and the two radio buttons choose which card shows. fillForm loads a
 * Junction into the cards, the reference elevation field and the vertical datum panel, and
 * storeForm validates the tables and writes them back. The inner table panels read the outer
 * panel's parameter ids, display strings and independent variable through their owner reference,
 * and setFunctionType sets those values. Every committed edit calls owner.plotTable, which redraws
 * the single shared plot unless a fill is in progress.
 */
package hec.rss.server;

import hec.clientapp.client.ClientApp;
import hec.data.DataSetIllegalArgumentException;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.gfx2d.G2dData;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PairedValuesExtData;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.SimplePairedValuesData;
import hec.model.ModelVariable;
import hec.model.PairedValues;
import hec.model.PairedValuesExt;
import hec.model.PairedValuesExtTableModel;
import hec.model.PairedValuesTableModel;
import hec.rss.client.IndependentVariableDialog;
import hec.rss.client.TwoVariableColumnValuesDialog;
import hec.rss.client.datum.VerticalDatumPanel;
import hec.rss.gfx2d.SimpleJTableData;
import hec.rss.model.Element;
import hec.rss.model.IndependentVariable;
import hec.rss.model.Junction;
import hec.rss.model.Junction.JuncRatingType;
import hec.rss.model.JunctionElement;
import hec.rss.model.RssRatingObject;
import hec.rss.model.RssSystem;
import hec.rss.model.StateVariable;
import hec.rss.model.VerticalDatumSettings;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumnModel;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJLabel;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.event.TableChangeListener;
import rma.swing.event.TableUpdateEvent;
import rma.swing.print.PageText;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaTableModel;
import rma.swing.table.UnitsHeaderRenderer;
import rma.util.RMAIO;

/**
 * Holds the state that the inner panels share: x, y and z parameter ids with their display
 * strings, the current function card, and the independent variable. setElement must run before any
 * call that resolves names through the element's system, because buildFunctionOfString,
 * setFunctionType and getVerticalDatumSettings all dereference _parentElement.
 */
public class JRatingCurvePanelWithVerticalDatum extends DefaultJPanel {

	/**
	 * Read once when the class loads and used as the background for disabled fields and tables; a
	 * later look-and-feel change does not update it.
	 */
	static final Color disabledBackground = UIManager.getColor("TextField.disabledBackground");

	String _xColLabel = "Stage (%S)";
	String _yColLabel = "Discharge (%S)";
    /**
     * Created as a field initialiser, so it exists before the constructor body builds
     * RatingCurvePanel, whose constructor configures this plot and gives it its data object.
     */
    G2dPanel _ratingCurvePlot = new MyG2dPanel(this); // subclassed to override showPopupPlot() for parent
	RmaJLabel _datumLabel = new RmaJLabel("Reference Elevation (%S)");
	/**
	 * Reference elevation field. Its value is written into the simple curve's datum and into the
	 * rating object's stage datum. Its setEnabled override only switches the background between
	 * white and the disabled colour.
	 */
	RmaJDecimalField _datumTxt = new RmaJDecimalField(Parameter.PARAMID_ELEV){
		private static final long serialVersionUID = 1L;
		@Override
		public void setEnabled(boolean enabled){
			if(enabled){
		        this.setBackground(Color.white);
			}else{
		        this.setBackground(disabledBackground);
			}		
		}	
	};
	/**
	 * The legend name is applied by RatingCurvePanel.getPlotObjects on each replot, and the title
	 * is read by MyG2dPanel when the popup opens; fillForm sets the title to "Rating Curve: " plus
	 * the function name.
	 */
	String _plotLegendName = "Stage-Discharge";
	String _plotTitle = "Rating Curve";

	// Parent of this function
	Element _parentElement;
	
	// Some variables needed to accept supplied independent Variables
	protected IndependentVariableDialog  _independentVariableDialog;
	/**
	 * Null means no function is defined: the function text then reads "Function Not Defined", and
	 * storeForm skips the rating object entirely.
	 */
	protected IndependentVariable _independentVariable;
	/**
	 * Enabled only while the function radio is selected; selectRadioAction and setEnabled keep it
	 * that way.
	 */
	JButton _defineButton;

	// Rating curve, paired values and paired values ext panels for the
	// CardLayout Areas
	protected PairedValuesExtPanel _twoVariableStagePanel;
	protected RatingCurvePanel _ratingCurvePanel;
	protected PairedValuesPanel _modelVariablePanel;
	private JPanel _cardPanel;
	protected JPanel _rcPanel;
	/**
	 * Either _modelVariablePanel or _twoVariableStagePanel once a function type has been applied,
	 * and null at start and after clearPanel. selectRadioAction and setFunctionType dereference
	 * it, so a function type must be applied before the function radio is chosen.
	 */
	RatingTablePanel _currentPanel;
	/**
	 * Its action listener is attached by PairedValuesExtPanel's constructor. It is visible only
	 * while the two-variable card is the function in use.
	 */
	JButton _editColumnValuesButton = new JButton("Edit Column Values");
	private RmaJRadioButton _rcRadio;
	private RmaJRadioButton _functionOfRadio;
	private JPanel _functionNamePanel;
	RmaJTextField _functionOfTxt;
	/**
	 * Hidden at construction; fillForm reveals it through showOutOfRangeCheckBox.
	 */
	RmaJCheckBox _outOfRangeCheckBox;
	
	// Don't replot while the form is being filled
	private boolean _isFillingTable = false;

	// functionType Variables
	public static final String RATING_CURVE_TYPE      = "Rating Curve";
	/**
	 * These strings are both the CardLayout keys and the component names of the function panels,
	 * so selectRadioAction can show a panel's card from getName alone.
	 */
	public static final String PAIRED_VALUES_TYPE     = "Paired Values";
	public static final String TWO_VARIABLE_TYPE      = "Two Variable";

	// Column labels used when a two variable function has no curve labels
	static final String[] blankCurveLabels = {" "};

	/**
	 * Holds an IndependentVariable type constant, or -1 for none; plotTable draws no function data
	 * while it is -1.
	 */
	int _currentFunctionType = -1;
	/**
	 * An id of -1 marks "no parameter": axis and column labels then carry "(n/a)" instead of the
	 * %S units placeholder. setFunctionType resets _yParamId to PARAMID_STAGE and _zParamId to -1
	 * on every call.
	 */
	int _xParamId=-1;
	int _yParamId = Parameter.PARAMID_ELEV;
	int _zParamId=-1;
	
	String _xParamString = "undef x";
	String _yParamString = "Stage";
	String _zParamString = "undef z";
	
	/**
	 * Appears in the two-variable column-group header ("For <location> <units>") and in the title
	 * of the column values dialog.
	 */
	String _zLocationName = "";

	// Vertical Datum Panel
	VerticalDatumPanel _verticalDatumPanel;
	/**
	 * Replaced by whatever the vertical datum panel returns each time getVerticalDatumSettings is
	 * called.
	 */
	VerticalDatumSettings _verticalDatumSettings;
	
	/**
	 * Constructor: The main layout of the form
	 */
	public JRatingCurvePanelWithVerticalDatum() {

		// Three rows on this panel: radio and function strip at row 0, tables and plot at row 1,
		// and the edit column values button at row 2.
		this.setLayout(new GridBagLayout());

		// A Panel at the top containing the radio buttons
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		this.add(topPanel, gbc);
		// Both radios are built selected. The ButtonGroup added further down deselects the second
		// one added, so the simple rating radio starts selected.
		_rcRadio = new RmaJRadioButton("Simple Rating", true);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5555;
		topPanel.add(_rcRadio, gbc);
		_functionOfRadio = new RmaJRadioButton("Rating Function",true);
		gbc.gridx++;
		gbc.insets = RmaInsets.INSETS5555;
		topPanel.add(_functionOfRadio, gbc);
		// Spans the three top columns below the radios and stays hidden until fillForm shows it.
		_outOfRangeCheckBox=new RmaJCheckBox("Set Stage values to Missing for out of range Flows");
		gbc = new GridBagConstraints();
		gbc.gridy=1;
		gbc.gridx=0;
		gbc.weightx=1.0;
		gbc.gridwidth=3;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets=RmaInsets.INSETS5505;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		topPanel.add(_outOfRangeCheckBox, gbc);
		_outOfRangeCheckBox.setVisible(false);
		_functionNamePanel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 3;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5555;
		topPanel.add(_functionNamePanel, gbc);
		JLabel functionOfLabel = new JLabel("Function Of:");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5555;
		_functionNamePanel.add(functionOfLabel, gbc);
		_functionOfTxt = new RmaJTextField();
		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		_functionNamePanel.add(_functionOfTxt, gbc);
		// Display only; its text always comes from buildFunctionOfString or the fixed simple-curve
		// text.
		_functionOfTxt.setEditable(false);
		_functionOfTxt.setModifiable(false);
		_defineButton = new JButton("Define...");
		gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridx = 3;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 0, 5, 5);
		gbc.anchor = GridBagConstraints.WEST;
		_functionNamePanel.add(_defineButton, gbc);

		// A Panel with a split down the middle
		JPanel splitPanel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1;  gbc.gridheight = 1;
		gbc.weightx = 1.0; gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(5,5,5,0);
		this.add(splitPanel, gbc);
		JPanel leftPanel = new JPanel(new GridBagLayout());
		JPanel rightPanel = new JPanel(new GridBagLayout());
		// leftPanel goes into grid column 1 and rightPanel into column 0, so the tables appear on
		// the left of the plot, and rightPanel takes all extra width.
		gbc = new GridBagConstraints();
		gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1;  gbc.gridheight = 1;
		gbc.weightx = 0.0; gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = RmaInsets.insets(0,0,0,0);
		splitPanel.add(leftPanel, gbc);
		gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1;  gbc.gridheight = 1;
		gbc.weightx = 1.0; gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(0,0,0,0);
		splitPanel.add(rightPanel, gbc);

		// The Left Panel
		_cardPanel = new JPanel(new CardLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1;  gbc.gridheight = 1;
		gbc.weightx = 1.0; gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(5,5,5,0);
		rightPanel.add(_cardPanel, gbc);

		// The Right Panel
		// the rating curve plot
	    boolean plotHasVerticalDatum = Boolean.getBoolean("PriroVan.UsesVerticalDatum");
		gbc = new GridBagConstraints();
		gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1;  gbc.gridheight = 1;
		gbc.weightx = 0.0; gbc.weighty = plotHasVerticalDatum ? 0.0 : 0.1;
		// Adds 100 pixels in each direction to the plot's minimum size, because its fill is NONE
		// and it would otherwise shrink to its preferred size.
		gbc.ipadx = 100;gbc.ipady = 100;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5555;
		leftPanel.add(_ratingCurvePlot, gbc);

		// The Vertical Datum Panel
		_verticalDatumPanel = new VerticalDatumPanel();
		_verticalDatumPanel.setBorder(BorderFactory.createTitledBorder("Native Vertical Datum"));
		GridBagConstraints gbagc = new GridBagConstraints();
		gbagc.gridx = 1; gbagc.gridy = 1; gbagc.gridwidth = 1; gbagc.gridheight = 1;
		gbagc.weightx = 1.0;gbagc.weighty = 1.0;
		gbagc.anchor = GridBagConstraints.NORTHWEST;
		gbagc.fill = GridBagConstraints.HORIZONTAL;
		gbagc.insets = RmaInsets.INSETS0000;
		_verticalDatumPanel.setMinimumSize(_verticalDatumPanel.getPreferredSize());// so can toggle on 
		leftPanel.add(_verticalDatumPanel, gbagc);
		_verticalDatumPanel.setVisible(plotHasVerticalDatum);

		// -------------------------------------------------------------------------------------

		// The Rating Curve Panel
		_ratingCurvePanel = new RatingCurvePanel(this);
		_cardPanel.add(_ratingCurvePanel, RATING_CURVE_TYPE);


		// The Elevation Edit Box
		JPanel elevTxtPanel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1;  gbc.gridheight = 1;
		gbc.weightx = 0.0; gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS0500;
		elevTxtPanel.add(_datumLabel, gbc);
		gbc = new GridBagConstraints();
		gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1;  gbc.gridheight = 1;
		gbc.weightx = 1.0; gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 5, 0, 25);
		elevTxtPanel.add(_datumTxt, gbc);
		_datumLabel.setLabelFor(_datumTxt);

		
		gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1;  gbc.gridheight = 1;
		gbc.weightx = 1.0; gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0000;
		rightPanel.add(elevTxtPanel, gbc);
		// -------------------------------------------------------------------------------------		

		// The Paired Values Panel
		_modelVariablePanel = new PairedValuesPanel(this);
		_modelVariablePanel.setName(PAIRED_VALUES_TYPE);
	
		_cardPanel.add(_modelVariablePanel, PAIRED_VALUES_TYPE);

		// The Two Variable Panel
		_twoVariableStagePanel = new PairedValuesExtPanel(this);
		_twoVariableStagePanel.setName(TWO_VARIABLE_TYPE);

		_cardPanel.add(_twoVariableStagePanel, TWO_VARIABLE_TYPE);

		// The Edit Column Values Button
		this.add(_editColumnValuesButton, new RmaGridBagConstraints(0, 2, 1, 
				1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 
				new Insets(5, 5, 5, 5), 0, 0));
		_editColumnValuesButton.setVisible(false);
		
		// Listeners for the Radio Buttons and Define Button
		_defineButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				displayDefineFunctionDialog();
			}
		});
		// Grouping makes the radios exclusive; both share one listener that swaps the card and
		// replots.
		ButtonGroup bg = new ButtonGroup();
		bg.add(_rcRadio);
		bg.add(_functionOfRadio);
		ActionListener radioListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectRadioAction();

			}
		};
		_rcRadio.addActionListener(radioListener);
		_functionOfRadio.addActionListener(radioListener);	

		// Show the Rating Curve Table
		((CardLayout)_cardPanel.getLayout()).show(_cardPanel, RATING_CURVE_TYPE);
	}

	/**
	 * Hides both radios so the mode cannot change; the selected radio, and therefore the card
	 * shown, stays as it is.
	 */
	public void setRatingFuncOnly(){
		_rcRadio.setVisible(false);
		_functionOfRadio.setVisible(false);
		_defineButton.setText("Define...");
	}
	/**
	 * Passes the state down to the tables and the datum field. selectRadioAction re-enables
	 * _defineButton whenever the function radio is selected, so the last line must follow it to
	 * turn the button off again when disabling.
	 */
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		_ratingCurvePanel.setEnabled(enabled);
		_twoVariableStagePanel.setEnabled(enabled);
		_modelVariablePanel.setEnabled(enabled);
		_datumTxt.setEnabled(enabled);
		selectRadioAction();
		_defineButton.setEnabled(enabled && _functionOfRadio.isSelected());
	}
	
	/**
	 * set the title for printing the rating curve.
	 */
	public void setTablePrintHeaders(RssSystem system, JunctionElementData jData) {
		// Builds a four-line print header from the workspace title, the system name and the
		// junction name, and passes it to the rating curve table's printing.
		ClientApp app = ClientApp.app();
        String printTitle = new String("Workspace: " + app.Workspace().getTitleName());
        printTitle += "\n PriroVan System: " + system.getName();
        printTitle += "\n Junction: " + jData.name;
        printTitle += "\n Rating Curve \n ";
        PageText headerText= new PageText(printTitle, 0); 
        _ratingCurvePanel.setPrintTitle(headerText);
	}

	/**
	 * Set the current element for FillForm().
	 */
	public void setElement(Element element) {
		// Must precede fillRatingObject, setFunctionType, the define dialog and
		// getVerticalDatumSettings, which all read the element or its system.
		_parentElement = element;	
	}
		 
	/**
	 * Set the independent variable information of the function 
	 */
	public void setIndependentVariable(IndependentVariable independentVariable) {
		_independentVariable = independentVariable;
	}
	
	/**
	 * Return the current independent variable
	 */
	public IndependentVariable getIndependentVariable(){
		return _independentVariable;
	}
	
	/**
	 * Set the VerticalDatumSettings so the panel is full filled using this object.
	 * use savePanel() to retrieve data from panel. 
	 * @param verticalDatumSettings
	 */
	public void setVerticalDatumSettings(VerticalDatumSettings verticalDatumSettings) {
		// Keeps the reference and fills the panel from it; the getter replaces the reference with
		// the panel's saved copy.
		_verticalDatumSettings = verticalDatumSettings;
		_verticalDatumPanel.fillPanel(verticalDatumSettings);

	}
	
	/**
	 * Read the vertical datum settings from the panel, in the units of the element's unit system.
	 */
	public VerticalDatumSettings getVerticalDatumSettings() {
		// The units are overwritten with the elevation units of the element's unit system, so the
		// returned settings always carry the element's units whatever the panel reports.
		_verticalDatumSettings = _verticalDatumPanel.savePanel();
		int unitSystem = _parentElement.getUnitSystem();
		String units = Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, unitSystem);
		_verticalDatumSettings.setUnits(units);
		return _verticalDatumSettings;
	}
	
	/**
	 * Fill (or enable) the form.
	 */
	public void fillForm(JunctionElement element, JunctionElementData jData) {
		
		// don't replot while filling the form
		_isFillingTable=true;

		// The cast requires the element's function to be a Junction.
		Junction jFunction = (Junction)element.getFunction();

		// Set the title for printing the rating curve
		setTablePrintHeaders(element.getSystem(), jData);
		setPopupPlotTitle("Rating Curve: " + jFunction.getName());

		// Fill the vertical datum panel
		setVerticalDatumSettings(jFunction.getVerticalDatumSettings());

		// Set the Element
		setElement(element);

		// Fill the rating curve data
		_ratingCurvePanel.setData(jFunction.getRatingCurve());

		// Fill the rating object data
		RssRatingObject ratingObject = jFunction.getRatingObject();
		// Later lines call methods on ratingObject directly, so fillForm needs a non-null rating
		// object even though fillRatingObject tolerates null.
		fillRatingObject(ratingObject);
		showOutOfRangeCheckBox(true);

		// RATINGOBJECT selects the function radio and any other type selects the simple rating.
		// setSelected fires no ActionEvent, so selectRadioAction is called explicitly to switch
		// the card.
		JuncRatingType jType=jFunction.getRatingType();
		if(jType==JuncRatingType.RATINGOBJECT){
			_functionOfRadio.setSelected(true);
		}else{
			_rcRadio.setSelected(true);
		}
		_outOfRangeCheckBox.setSelected(ratingObject.getOutOfRangeValuesToMissing());
		selectRadioAction();

		//display stageDatum
		ParamDouble stageDatum = new ParamDouble();
		ratingObject.getStageDatum(stageDatum);
		_datumTxt.setValue(stageDatum);
		
		// Set modified to false
		setModified(false);
    	// allow replotting again
		_isFillingTable=false;		
		plotTable();
	}
	
	/**
	 * Fill (or enable) the rating function portion of the form.
	 */
	public void fillRatingObject(RssRatingObject ratingObject) {

		// Loads the function side: the one-variable table is always refreshed, and the card and
		// function type follow the independent variable's type.
		if (ratingObject == null)
			return;

		// Set the independent variable
		_independentVariable = ratingObject.getIndependentVariable();

		// Set the paired values rating function
		PairedValues pvRatingCurve = ratingObject.getIndependentVariableRatingCurve();
		if (pvRatingCurve != null)
			_modelVariablePanel.setData(pvRatingCurve);
		else
			_modelVariablePanel.clearPanel();

		// Set the paired values extended rating curve
		int type = IndependentVariable.MODEL_VARIABLE_TYPE;
		if (_independentVariable != null)
			type = _independentVariable.getType();
		// The two variable type uses the extended table. The edit column values button is shown
		// even when the rating object holds no extended curve.
		if (type == IndependentVariable.TWO_VARIABLE_TYPE) {
			// When no extended curve is stored, setFunctionType is skipped: the table and
			// parameter fields keep their previous contents, and only the current panel and the
			// button visibility change.
			PairedValuesExt pvExt = ratingObject.getIndependentVariableRatingCurveExt();
			if (pvExt != null) {
				setFunctionType(type, pvExt);
				_twoVariableStagePanel.setData(pvExt);
			}
			_currentPanel = _twoVariableStagePanel; 
			_editColumnValuesButton.setVisible(true);
		} else {
			// Reads back the table just loaded so setFunctionType can reload it with updated
			// labels. saveTable may show an error dialog if the stored x values are not
			// increasing.
			Object pv = _modelVariablePanel.saveTable();
			_currentPanel = _modelVariablePanel; 
			setFunctionType(type, pv);
			_editColumnValuesButton.setVisible(false);
			
		}
		// Also set here because the two-variable branch can skip setFunctionType, which would
		// otherwise be the one to assign it.
		_currentFunctionType = type;

	}

	/**
	 * revalidate re-runs the layout so showing or hiding the checkbox moves the rows below it.
	 */
	public void showOutOfRangeCheckBox(boolean show){
		_outOfRangeCheckBox.setVisible(show);
		revalidate();
	}
	/**
	 * Shows the simple curve card, or the current function panel's card found by its name, updates
	 * the button states and function text, then replots. In the function case _currentPanel must
	 * be non-null.
	 */
	protected void selectRadioAction() {

		// Show the appropriate card if a radio button was selected
		if (_rcRadio.isSelected()) {
			((CardLayout)_cardPanel.getLayout()).show(_cardPanel, RATING_CURVE_TYPE);
			_defineButton.setEnabled(false);
			_editColumnValuesButton.setVisible(false);
			// change the label for _functionOfTxt
			_functionOfTxt.setText("Simple Rating Curve");
		} else {
			((CardLayout)_cardPanel.getLayout()).show(_cardPanel, _currentPanel.getName());
			_defineButton.setEnabled(true);
			if (_currentPanel.getName() == TWO_VARIABLE_TYPE) {
				_editColumnValuesButton.setVisible(true);
			} else {
				_editColumnValuesButton.setVisible(false);
			}
			
			// change the label for _functionOfTxt
			String buildStr=buildFunctionOfString(_independentVariable);
			_functionOfTxt.setText(buildStr);
		}
		
		// Show the results in the plot
		plotTable();
	}

	/** 
	 * Store  the form back into the element
	 */
	public boolean storeForm(JunctionElement element) {

		// Checks do not stop the store. A rejected simple curve keeps the junction's existing
		// curve, but the rating object, vertical datum and rating type are still written, and
		// false is returned.
		boolean result = true;
		
		Junction jFunction = (Junction)element.getFunction();
		
		PairedValues rc=storePairedValuesRating(jFunction.getRatingCurve());
		// Empty curves pass. A curve with at least one pair is stored only if both its x and y
		// sequences pass the library's interpolation checks; otherwise a warning is shown.
		if(rc.getPairCount()>0 && !(rc.canInterpX() && rc.canInterpY())){
			JOptionPane.showMessageDialog(this, "Flow and Stage values of your function must be a continuously increasing sequence.", "Rating Curve Error", JOptionPane.WARNING_MESSAGE);
			result=false;
		}else{
			jFunction.setRatingCurve(rc);
		}
		// With no independent variable the rating object is not touched at all, so the
		// out-of-range setting and stage datum are not saved for it.
		IndependentVariable iv=getIndependentVariable();
		if(iv!=null){
			RssRatingObject rObj=storeRatingObject(jFunction.getRatingObject());
			if(rObj==null){
				result = false;
			}else{
				jFunction.setRatingObject(rObj);
			}
		}
		jFunction.setVerticalDatumSettings(getVerticalDatumSettings());
		
		// The rating type follows the radio even when a check failed.
		if (_rcRadio.isSelected())
			jFunction.setRatingType(JuncRatingType.PAIREDVALUES);
		else
			jFunction.setRatingType(JuncRatingType.RATINGOBJECT);

		// model is no longer modified
		if (result)
			setModified(false);
		return result;
	}

	/**
	 * saveTable clears the given curve and refills it from the table, then the datum field's value
	 * is attached; the same object is returned.
	 */
	public PairedValues storePairedValuesRating(PairedValues pvRatingCurve) {
		_ratingCurvePanel.saveTable(pvRatingCurve);
		pvRatingCurve.setDatum(_datumTxt.getParamValue());
		return pvRatingCurve;
	}
	
	/**
	 * Returns null after showing a warning at the first failed check. The extended curve is set on
	 * the object before the one-variable check runs, so a null return can still leave the argument
	 * holding the new extended curve.
	 */
	public RssRatingObject storeRatingObject(RssRatingObject ratingObject) {
		
		Object pvTable;
		PairedValuesExt pvExt;

		// Get and store the Paired Values Ext Table
		pvTable = _twoVariableStagePanel.saveTable();
		if (pvTable instanceof PairedValuesExt) {
			pvExt = (PairedValuesExt)pvTable;
			if(_currentPanel == _twoVariableStagePanel){
				// An extended curve with no curves skips all checks and is stored as it is.
				if(pvExt.getNumberCurves()>0){
					if(!pvExt.canInterpX()){
						JOptionPane.showMessageDialog(this, "The " + pvExt.getParamXString() + " X values of your function must be a continuously increasing sequence.", "Rating Curve Error", JOptionPane.WARNING_MESSAGE);
						return null;
					}
					double []cCurves=pvExt.getCurveLabelValues();
					double yPrev=0;
			        
			        // A non-empty table needs at least one column value.
			        if((cCurves==null) || (cCurves.length==0)){
			        	JOptionPane.showMessageDialog(this, "The column label values of your function must be defined through the Edit Column Values button.", "Rating Curve Error", JOptionPane.WARNING_MESSAGE);
			        	return null;
			        }
			
					// Column values may not decrease: 1, 2, 2, 5 passes, while 1, 3, 2 fails at
					// index 2 because yPrev is 3. A single value never enters the loop.
					if((cCurves!=null) && cCurves.length>1){
			            for (int i=0;i<cCurves.length;i++){
			                if(i!=0 && yPrev>cCurves[i] ){
			                    JOptionPane.showMessageDialog(this, "The column label values of your function must be a continuously increasing sequence.", "Rating Curve Error", JOptionPane.WARNING_MESSAGE);
			                    return null;
			                }
			                yPrev=cCurves[i]; // equal neighbouring values are allowed
			            }
			        }

				}
				ratingObject.setIndependentVariableRatingCurveExt(pvExt);
			}
		}
		// Get and store the paired values studied rating function
		pvTable = _modelVariablePanel.saveTable();
		if (pvTable instanceof PairedValues) {
			PairedValues pv = (PairedValues)pvTable;
			if((pv.getYArray()!=null) && (pv.getXArray()!=null)
			  && pv.getYArray().length>0 && pv.getXArray().length>0 && !pv.canInterpX()){  
			  JOptionPane.showMessageDialog(this, "The " + pv.getParamXString() + " values of your function must be a continuously increasing sequence.", "Rating Curve Error", JOptionPane.WARNING_MESSAGE);
			  return null;				
			}
			ratingObject.setIndependentVariableRatingCurve(pv);
		}

		// The remaining fields come straight from the form: the variable, whether the function
		// radio is selected, the checkbox, and the datum field.
		ratingObject.setIndependentVariable(_independentVariable);
		ratingObject.setUsesIndependentVariable(_functionOfRadio.isSelected());
		ratingObject.setOutOfRangeValuesToMissing(_outOfRangeCheckBox.isSelected());		
		ratingObject.setStageDatum(_datumTxt.getParamValue());
		return ratingObject;

	}

	/**
	* Returns the extended paired values of this stage-flow rating function
	* as shown in the two variable table.
	*
	* @return The extended paired values from the table, or the cleared
	* argument if the table has none.
	*/
	public PairedValuesExt getIndependentVariableRatingCurveExt(PairedValuesExt pvExt) {

		pvExt.clearValues();
		Object pvTable = _twoVariableStagePanel.saveTable();
		if (pvTable instanceof PairedValuesExt) 
			return (PairedValuesExt)pvTable;
		return pvExt;
	}
	
	/**
	*Returns a paired values object containing the X-Y values for the independent 
	*variable rating function studied.  
	*@return Paired values object containing the X-Y values for the independent
	*variable rating functions studied, or the cleared argument if the table
	*has none.
	*/
	public PairedValues getIndependentVariableRatingCurve(PairedValues pv) {
	
		// PairedValuesPanel.saveTable returns a new PairedValues, so the result is that new object
		// and the argument is only cleared.
		pv.clearValues();
		Object pvTable = _modelVariablePanel.saveTable();
		if (pvTable instanceof PairedValues) 
			return (PairedValues)pvTable;
		return pv;	

	}

	/**
	*Tells whether or not to use the rating function specified.
	*@return True if the specified function is to be used, false otherwise
	*/			 
	public boolean getUsesIndependentVariable() {
		return _functionOfRadio.isSelected();
	}

	
	/**
	 * Casts the panel's window to Dialog, so the panel must sit inside a Dialog. The dialog's
	 * result is read as soon as setVisible returns.
	 */
	protected void displayDefineFunctionDialog() {

		// Show the define independent variable dialog
		 _independentVariableDialog = new IndependentVariableDialog(
			 (Dialog)SwingUtilities.windowForComponent(this), true, 2, "Elevation");
		_independentVariableDialog.setNetwork(_parentElement.getSystem());
		_independentVariableDialog.setElement(_parentElement);
		_independentVariableDialog.showTwoVariableEditColumn(false);

		// Use Current values if they exist
		if (_independentVariable != null)
			_independentVariableDialog.setIndependentVariable(_independentVariable);
		_independentVariableDialog.setExternalVariableName(_parentElement.getName());
		_independentVariableDialog.setVisible(true);

		// Return if the dialog was canceled
		if (_independentVariableDialog.isCanceled())
			return;
		
		// t is the table data carried into setFunctionType, and it stays null for a fresh table.
		// It is null when there was no previous variable, when the type changed, or when a
		// two-variable's row or column types changed. For example, a model variable replaced by a
		// time series matches no branch and starts empty.
		IndependentVariable oldIndependentVariable = _independentVariable; 	
		_independentVariable =  _independentVariableDialog.getIndependentVariable();
		int type = _independentVariable.getType();
		
		// table data of the current panel to keep, if any
		Object t = null;
		//if type has not changed ,then get current panel
		if(oldIndependentVariable==null){
		
		}else if((type==IndependentVariable.TIME_SERIES_TYPE)&&(type==oldIndependentVariable.getType())){
			if(!_currentPanel.isEmpty()){
				t = _currentPanel.saveTable();
			}		
			
		}else if ((oldIndependentVariable.getType()==IndependentVariable.TWO_VARIABLE_TYPE)&&(type==IndependentVariable.TWO_VARIABLE_TYPE)){
			int colVariableType = oldIndependentVariable.getColVariable().getType();
			int rowVariableType = oldIndependentVariable.getRowVariable().getType();
			int newColVariableType = _independentVariable.getColVariable().getType();
			int newRowVariableType = _independentVariable.getRowVariable().getType();
			
			// keep the previous column values
			String[] cValues=oldIndependentVariable.getTwoVariableColumnValues();
			if((cValues!=null) && (cValues.length>0)){

				_independentVariable.setTwoVariableColumnValues(cValues);
			}
			
			//if the variable types did not change then keep the table data
			if((colVariableType==newColVariableType)&&(rowVariableType==newRowVariableType)){
				
				// The data is saved before the possible clear below, so it survives in t and is
				// reloaded by setFunctionType.
				if(!_currentPanel.isEmpty()){
					t = _currentPanel.saveTable();
				}

				// If both the row and column variables are unchanged, nothing is rebuilt; only the
				// modified flag reflects whether the time-series options differ.
				if (_independentVariable.getRowVariable().areTheSame(oldIndependentVariable.getRowVariable()) &&
				   _independentVariable.getColVariable().areTheSame(oldIndependentVariable.getColVariable())){
					//see if timeseries selection info is the same, only for the same time series variables
					if (_independentVariable.getRowVariable().timeSeriesOptionsAreTheSame(
						oldIndependentVariable.getRowVariable()) &&
					_independentVariable.getColVariable().timeSeriesOptionsAreTheSame(
											oldIndependentVariable.getColVariable()))
					{
						setModified(false);
				}
				else{
					setModified(true);
				}					
					//independent variables are basically the same
					return;
				}
			}
			// the variables changed, clear the two variable table
			if(_currentPanel instanceof PairedValuesExtPanel) 
				((PairedValuesExtPanel)_currentPanel).clearPanel();

		}else if (_independentVariable.areTheSame(oldIndependentVariable)) {
			//see if timeseries selection info is the same, only for the same time series variables
			if (_independentVariable.timeSeriesOptionsAreTheSame(
				                                  oldIndependentVariable))
			{
				setModified(false);
			}
			else{
				setModified(true);
			}
			//independent variables are basically the same
			return;
		}
		
		// Applies the new type with any carried data, then marks the form modified.
		setFunctionType(type, t);
		setModified(true);
	}

	/*
	 * Configure the Table, Plot, Paired Values Panel and Editor 
	 * Column Labels for a given function type
	 * (2: model variable, 3: time series, 4: state variable, 5: two variable)
	 */
	public void setFunctionType(int type, Object dataForPanels) {

		_currentFunctionType = type;

		// Update the function of label in the function of panel
		String buildStr=buildFunctionOfString(_independentVariable);
		_functionOfTxt.setText(buildStr);
		
		// Configure the paired values panel and dialog ,plot then table
		_yParamString="Stage";
		_yParamId=Parameter.PARAMID_STAGE;
		_zParamString="";
		_zParamId=-1;
		// For model variables, x takes the variable's parameter id and name; with no model
		// variable the id is -1 and the previous name stays. State variables take the parameter
		// name, with the id from a Parameter built from its type, or -1 if that throws. Time
		// series use the series name with id -1.
		if ((type == IndependentVariable.MODEL_VARIABLE_TYPE) || 
			(type == IndependentVariable.TIME_SERIES_TYPE) ||
			(type == IndependentVariable.STATE_VARIABLE_TYPE)) {
			_xParamId=-1;
			if(type==IndependentVariable.MODEL_VARIABLE_TYPE){
				ModelVariable mv=_independentVariable==null?null:_independentVariable.getModelVariable();
				if(mv!=null){
					_xParamId=mv.getParamId();
					_xParamString=Parameter.getParamString(mv.getParamId());
				}

			}else if ((type == IndependentVariable.STATE_VARIABLE_TYPE)) {
					// The state and time-series branches dereference _independentVariable, so it
					// must be set for those types.
					StateVariable ss = _parentElement.getSystem().getStateVariable(_independentVariable.getStateVariableId());
					_xParamString=ss.getParamName();
					try{
						Parameter pp= new Parameter(ss.getParamType());
						_xParamId=pp.getParameterId();
					}catch (DataSetIllegalArgumentException dex){
						System.out.println("setFunctionType:Illegal Parameter " + dex);
						_xParamId=-1;
					}
					
			
			}else{ // time series
				_xParamString=_independentVariable.getTimeSeriesName();
				_xParamId=-1;
			}
			_modelVariablePanel.setData(dataForPanels);
			((CardLayout)_cardPanel.getLayout()).show(_cardPanel, PAIRED_VALUES_TYPE);
			_currentPanel = _modelVariablePanel;
		}else if (type == IndependentVariable.TWO_VARIABLE_TYPE) {

			// A single blank label gives one value column until column values are saved on the
			// variable.
			String[] cValues={" "};
			
			// The table is rebuilt only when the row variable is a model, time series or state
			// variable. Otherwise _currentPanel is left as it was.
			if ((_independentVariable.getRowVariable().getType() == IndependentVariable.MODEL_VARIABLE_TYPE) ||
				(_independentVariable.getRowVariable().getType() == IndependentVariable.TIME_SERIES_TYPE) ||
				(_independentVariable.getRowVariable().getType() == IndependentVariable.STATE_VARIABLE_TYPE)){
				_xParamId=-1;
				int vType = _independentVariable.getRowVariable().getType();
				if(vType==IndependentVariable.MODEL_VARIABLE_TYPE){
					ModelVariable mv=_independentVariable.getRowVariable().getModelVariable();
					if(mv!=null){
						_xParamId=mv.getParamId();
						_xParamString=Parameter.getParamString(_xParamId);
					}

				}else if (vType == IndependentVariable.STATE_VARIABLE_TYPE) {
						StateVariable ss = _parentElement.getSystem().getStateVariable(_independentVariable.getRowVariable().getStateVariableId());						
						// Unlike the one-variable branch, a successful Parameter lookup replaces
						// the state variable's name with the standard parameter string.
						_xParamString=ss.getParamName();
						try{
							Parameter pp= new Parameter(ss.getParamType());
							_xParamId=pp.getParameterId();							
							_xParamString=Parameter.getParamString(_xParamId);
						}catch (DataSetIllegalArgumentException dex){
							System.out.println("setFunctionType:Illegal Parameter " + dex);
							_xParamId=-1;
						}
				}else{ // time series
					_xParamString=_independentVariable.getRowVariable().getTimeSeriesName();
					_xParamId=-1;
				}

				// A null value becomes an empty PairedValuesExt. Any other value must already be a
				// PairedValuesExt, because it is cast for the id and unit stamping.
				if(dataForPanels==null) 
					dataForPanels=new PairedValuesExt();
				((PairedValuesExt)dataForPanels).setParamXId(_xParamId);
				((PairedValuesExt)dataForPanels).setParamYId(_yParamId);
				((PairedValuesExt)dataForPanels).setUnitSystem(_parentElement.getUnitSystem());
				// set the column list to saved type if one
				if((_independentVariable!=null) && (_independentVariable.getTwoVariableColumnValues()!=null)
				&& (_independentVariable.getTwoVariableColumnValues().length>0)){
					cValues=_independentVariable.getTwoVariableColumnValues();
				}
				// The column variable supplies z. A model variable gives the id and a location
				// resolved from its proxy key. A state variable gives a location, parameter name
				// and id. A time series gives the series name with id -1. The extended panel later
				// overwrites _zParamString with a units suffix.
				int cType=_independentVariable.getColVariable().getType();
				if(cType==IndependentVariable.MODEL_VARIABLE_TYPE){
					ModelVariable mv=_independentVariable.getColVariable().getModelVariable();
					if(mv!=null){
						_zParamId=mv.getParamId();
						_zLocationName=_parentElement.getSystem().getNameForKeyString(_independentVariable.getColVariable().getTSProxyName());
					}
					
				}else if (cType == IndependentVariable.STATE_VARIABLE_TYPE) {
						_zLocationName=_independentVariable.getColVariable().getStateVariableName();
						StateVariable ss = _parentElement.getSystem().getStateVariable(_independentVariable.getColVariable().getStateVariableId());							
						_zParamString=ss.getParamName();
						try{
							Parameter pp= new Parameter(ss.getParamType());
							_zParamId=pp.getParameterId();
							_zParamString=Parameter.getParamString(_zParamId);
						}catch (DataSetIllegalArgumentException dex){
							System.out.println("setFunctionType:Illegal Parameter " + dex);
							_zParamId=-1;
						}
				}else if (cType==IndependentVariable.TIME_SERIES_TYPE){
					_zLocationName=_independentVariable.getColVariable().getTimeSeriesName();
					_zParamId=-1;
				}			

				((CardLayout)_cardPanel.getLayout()).show(_cardPanel, TWO_VARIABLE_TYPE);
				_currentPanel = _twoVariableStagePanel;
				_twoVariableStagePanel.setData(dataForPanels);
				_twoVariableStagePanel._pveTableModel=_twoVariableStagePanel.rebuildTable(cValues);
			}
		}

		// Set visibility of the Edit column values button
		if (type == IndependentVariable.TWO_VARIABLE_TYPE) {
			_editColumnValuesButton.setVisible(true);
		} else {
			_editColumnValuesButton.setVisible(false);
		}
		// Rebuild labels of column in current panel for any changes
		_currentPanel.rebuildTableColumnLabels();
		
		// Update the plotting area
		plotTable();
		
	}

	/**
	 * Update data shown in plot graph when the dialog/table is updated
	 */
	public void plotTable() {
		
		// don't replot while filling the form
		if(_isFillingTable) return;
		
		Vector tableVect = new Vector();
		
		// First check to see which card is showing
		if (_rcRadio.isSelected()) {
			configureRatingCurvePlot(_ratingCurvePlot);
			G2dData data = null;
			// The simple curve's plot data is the same SimpleJTableData each time, refreshed from
			// the table.
			data = (G2dData)_ratingCurvePanel.getPlotObjects();
			data.name = RATING_CURVE_TYPE;
			data.lineStyleName = "Flow";
			if (data != null)
				tableVect.add(data);
		} else {
			// No function data is drawn until a type is set and a panel chosen; the axes are still
			// configured.
			if (_currentFunctionType != -1 && _currentPanel != null) {
				Object plotObj = _currentPanel.getPlotObjects();		
				if(plotObj!=null) {
					G2dData data = (G2dData)plotObj;
					data.name="Function of: " + _functionOfTxt.getText();
					data.lineStyleName = "Flow";
					if (data != null)
						tableVect.add(data);
				}
			}
			// Function axes depend on the current parameters, so the plot is cleared and
			// reconfigured on each replot.
			_ratingCurvePlot.clearPanel();
			if (_currentFunctionType == IndependentVariable.TWO_VARIABLE_TYPE) {
				configurePairedValuesExtPlot(_ratingCurvePlot);
			} else {
				configurePairedValuesPlot(_ratingCurvePlot);
			}
		}
		
		// Plot units follow the client application's unit system, not the element's.
		int unitSystem = ClientApp.app().getClientUnitSystem();
		_ratingCurvePlot.setPlotObjects(tableVect);
		_ratingCurvePlot.setDisplayUnitsSystem(unitSystem);
		_ratingCurvePlot.paintGfx();
		_ratingCurvePlot.revalidate();
	}	
	
	/**
	 * Build the string to describe the current independent variable in
	 * common GUI syntax
	 */	
	public String buildFunctionOfString(IndependentVariable iv) {
		// Null gives "Function Not Defined". A two-variable joins its parts as "row; column",
		// putting "***" for a missing side, for example "A; ***" when only the row is set. Other
		// types use the variable's own text. The system comes from _parentElement.
		if (iv==null) return "Function Not Defined";
		
		if(iv.getType()==IndependentVariable.TWO_VARIABLE_TYPE){
            String one="***", two="***";
            IndependentVariable colVar= iv.getColVariable();
            IndependentVariable rowVar= iv.getRowVariable();
            if(colVar!= null) {
                one= colVar.buildFunctionOfString(_parentElement.getSystem());
            }
            if(rowVar!= null) {
                two= rowVar.buildFunctionOfString(_parentElement.getSystem());
            }
            return two+"; "+one;
		}else{
			return iv.buildFunctionOfString(_parentElement.getSystem());
		}
	}
	
	/**
	 * Clear the form
	 */
	public void clearPanel() {
		// reset the current function type as well
		_currentFunctionType = -1;
		_currentPanel=null;

		_independentVariable = null;
		_ratingCurvePanel.clearPanel();
		_modelVariablePanel.clearPanel();
		_twoVariableStagePanel.clearPanel();
	}
	
	void cancel() {
		
	}	
	
	/**
	 * Swaps the global plot defaults to HotPlotDefaults only around configurePanel, then restores
	 * the previous ones. The plot has no title, toolbar, legend or scrollbars, and its Stage axis
	 * is reversed; %S in the axis names is the units placeholder.
	 */
	public void configureRatingCurvePlot(G2dPanel plot){
	        
    	//default is actually not HotPlotDefaults 
        PlotDefaults defaults = PlotDefaultsManager.getDefaults();
        // and then apply my version
        PlotDefaultsManager.setDefaults(new HotPlotDefaults());
        G2dPanelProp panelProp = new G2dPanelProp();
        panelProp.hasTitle = false;
        panelProp.hasToolbar = false;
        panelProp.hasLegend = false;
    	G2dPlotProp plotProp = new G2dPlotProp();
        plotProp.hasXScroll = false;
        plotProp.hasYScroll = false;
        
        plotProp.x1AxisProp.name = "Flow (%S)";
        plotProp.y1AxisProp.name = "Stage (%S)";
		plotProp.y1AxisProp.isReversed = true;
        panelProp.addPlotProp( plotProp );
        plot.configurePanel(panelProp);
        PlotDefaultsManager.setDefaults(defaults);

	}
	
    /**
     * Same default swap as the rating curve plot, with axis names built from the current x and y
     * parameter strings.
     */
    private void configurePairedValuesPlot(G2dPanel plot){
        
    	// default is actually not HotPlotDefaults 
        PlotDefaults defaults = PlotDefaultsManager.getDefaults();
        // and then apply my version
        PlotDefaultsManager.setDefaults(new HotPlotDefaults());
        G2dPanelProp panelProp = new G2dPanelProp();
        panelProp.hasTitle = false;
        panelProp.hasToolbar = false;
        panelProp.hasLegend = false;
        G2dPlotProp plotProp = new G2dPlotProp();
 
        // The x axis gets the units placeholder only when an x parameter id is known.
        if(_xParamId==-1) plotProp.x1AxisProp.name =_xParamString + "(n/a)";
        else plotProp.x1AxisProp.name =_xParamString + " (%S)";
        // With both hooks returning empty strings, this yields for example "Stage (%S)".
        plotProp.y1AxisProp.name =_yParamString + getAdditionalYParamString() + " (%S" + getAdditionalYUnitsString() + ")";
		plotProp.y1AxisProp.isReversed = true;

        panelProp.addPlotProp( plotProp );
        plot.configurePanel(panelProp);
        PlotDefaultsManager.setDefaults(defaults);
    }
	
	/**
	 * Same setup as the paired values plot, used when the current function is two-variable.
	 */
	private void configurePairedValuesExtPlot(G2dPanel plot){
        
    	// default is actually not HotPlotDefaults 
        PlotDefaults defaults = PlotDefaultsManager.getDefaults();
        // and then apply my version
        PlotDefaultsManager.setDefaults(new HotPlotDefaults());
        G2dPanelProp panelProp = new G2dPanelProp();
        panelProp.hasTitle = false;
        panelProp.hasToolbar = false;
        panelProp.hasLegend = false;
        G2dPlotProp plotProp = new G2dPlotProp();
 
        if(_xParamId==-1) plotProp.x1AxisProp.name =_xParamString + " (n/a)";
        else plotProp.x1AxisProp.name =_xParamString + " (%S)";
        plotProp.y1AxisProp.name =_yParamString + getAdditionalYParamString() + " (%S" + getAdditionalYUnitsString() + ")";
		plotProp.y1AxisProp.isReversed = true;

        panelProp.addPlotProp( plotProp );
        panelProp.addPlotProp( plotProp );
        plot.configurePanel(panelProp);
        PlotDefaultsManager.setDefaults(defaults);
    }


   // This takes additional descriptions (like Operation Level) of _yParamString
    // there is not such thing for rating curve.
    protected String getAdditionalYParamString() {
	    return "";
    }

   // This adds units (like wet-dry interpolation) for the _yParamString.
    // there is no such thing for rating curve.
    protected String getAdditionalYUnitsString() {
	    return "";
    }
	/**
	 * Titles the popup with the owner's _plotTitle as it is when the popup opens, so a title set
	 * after construction still applies.
	 */
	static class MyG2dPanel extends G2dPanel {
		final JRatingCurvePanelWithVerticalDatum owner;
		MyG2dPanel( final JRatingCurvePanelWithVerticalDatum owner) {
			this.owner = owner;
		}
	    public void showPopupPlot() {
	    	G2dDialog dialog = createPopupPlot();
	        dialog.setTitle(owner._plotTitle);
	        dialog.setVisible(true);
	    }	
	}
	/**
	 * Takes effect on the next replot of the simple rating curve.
	 */
	public void setPopupPlotLegendName(String name){
		_plotLegendName=name;
	}
	public void setPopupPlotTitle(String name){
		_plotTitle=name;
	}
	/**
	 * Base for the three cards. Committed cell edits and table data changes trigger replot. The
	 * data methods are no-ops returning null or false unless a subclass overrides them.
	 */
	static public class RatingTablePanel extends DefaultJPanel implements CellEditorListener, TableChangeListener {
		final JRatingCurvePanelWithVerticalDatum owner;
		RatingTablePanel( final JRatingCurvePanelWithVerticalDatum owner, LayoutManager mgr) {
			super(mgr);
			this.owner = owner;
		}
		public void editingCanceled(ChangeEvent e) {
			
		}

		public void editingStopped(ChangeEvent e) {
			
			replot();
		}
		
		public void tableDataChanged(TableUpdateEvent tableUpdateEvent) {
			replot();
		}		

		void setData(Object tsdbox) {};
		Object getPlotObjects(){return null;};
		Object saveTable(){return null;};
		void replot() {};
	    boolean isEmpty(){return false;}
	    void rebuildTableColumnLabels() {};
	}
	
	/**
	 * Inner Class for the Rating Curve
	 *
	 */
	public static class RatingCurvePanel extends RatingTablePanel {
		/**
		 * The stored curve's y values are shown in column 0, labelled Flow, and its x values in
		 * column 1, labelled Stage; saveTable swaps them back.
		 */
		SimpleJTableData _ratingCurveData;
		String[] colLabels = { "Flow (%S)", "Stage (%S)" };
		RmaJTable _ratingCurveTable = new RmaJTable(this);
		final JRatingCurvePanelWithVerticalDatum owner;
		RatingCurvePanel( final JRatingCurvePanelWithVerticalDatum owner) {
			super(owner, new GridBagLayout());
			this.owner = owner;

			// Configure the Rating Curve Table and Listeners
			boolean[] colTypes = { true, true };
			_ratingCurveTable.setModel(new PairedValuesTableModel(colLabels, colTypes));
			_ratingCurveTable.setDoubleCellEditor();
			((PairedValuesTableModel)_ratingCurveTable.getModel()).setShouldAddBlankRows(true);
			_ratingCurveTable.setPrecision(2);
			_ratingCurveTable.setUnitsHeaderRenderer();
			_ratingCurveTable.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        	_ratingCurveTable.getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);		
			this.add(_ratingCurveTable.getScrollPane(),
					new RmaGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
			// This listener makes a committed cell edit replot at once; the panel itself is
			// registered only as a table change listener, in setData.
			_ratingCurveTable.addCellEditorListener(new CellEditorListener() {
				public void editingCanceled(ChangeEvent e) {
				}

				public void editingStopped(ChangeEvent e) {
					replot();
					
				}
			});
			// Gives the shared plot the rating curve axes and this panel's data object, so the
			// plot has something to draw before any data is loaded.
			owner.configureRatingCurvePlot(owner._ratingCurvePlot);

			// Add the data rather than just the Vector so the x and y units can be differ
			// from the parameter units
            Vector pairedData = new Vector();
            _ratingCurveData = getRatingCurveData();
            pairedData.addElement(_ratingCurveData);
            owner._ratingCurvePlot.setPlotObjects(pairedData);

		}
		/**
		 * Only the table background changes here; the base class handles the panel's own enabled
		 * state.
		 */
		public void setEnabled(boolean enabled){
			super.setEnabled(enabled);
			_ratingCurveTable.setBackground(enabled ? Color.white:disabledBackground);
		}
		public void setPrintTitle(PageText printTitle){
	        _ratingCurveTable.setPrintTitle(printTitle);
		}
		/**
		 * Set the Table from a PairedValues Object
		 */
		void setData(Object obj) {

			PairedValues pv = null;
			// The change listener is removed so that clearing and reloading do not replot once per
			// change; both exit paths re-add it.
			_ratingCurveTable.removeTableChangeListener(this);

			clearPanel();
			if (obj instanceof PairedValues) {
				pv = (PairedValues)obj;
				if (pv == null) {
					_ratingCurveTable.addTableChangeListener(this);
					return;
				}
				// Copies the curve's datum into the owner's reference elevation field.
				ParamDouble stageDatum = new ParamDouble();
				pv.getDatum(stageDatum); 
				owner._datumTxt.setValue(stageDatum);

				// reverse the PairedValues order to display stage in the first column
				PairedValues pvr = (PairedValues)pv.clone();
				pvr.setParamXId(pv.getParamYId());
				pvr.setParamYId(pv.getParamXId());
				pvr.clearValues();
				int size= pv.size();
				for(int i=0; i< size;i++){
					pvr.addPair(pv.getYValue(i), pv.getXValue(i));
				}
				((PairedValuesTableModel)_ratingCurveTable.getModel()).setPairedValues(pvr);

			}
			_ratingCurveTable.addTableChangeListener(this);
		}

		/**
		 * Clear the Rating Curve Table
		 */
		public void clearPanel() {

			// Get the Table Ready
			_ratingCurveTable.commitEdit(true);
			_ratingCurveTable.clearCells();
		}

		/**
		 * Save/Store the Rating Curve Table into a PairedValues Object
		 */
		public PairedValues saveTable(PairedValues pv) {

			pv.clearValues();

			// Get the table cells
			_ratingCurveTable.commitEdit(true);
			Vector rowVector = _ratingCurveTable.getCells();
			
			// The table shows the columns swapped, so add them back in reverse order
			for (int i = 0; i < rowVector.size(); i++) {
				if(rowVector.elementAt(i)==null || ((Vector)rowVector.elementAt(i)).size() < 2)
					continue;
				Object xObject = ((Vector)rowVector.elementAt(i)).elementAt(0);
				Object yObject = ((Vector)rowVector.elementAt(i)).elementAt(1);
				double xValue = RMAIO.parseDouble(yObject);
				double yValue = RMAIO.parseDouble(xObject);
				if (!(xValue == Double.NEGATIVE_INFINITY && yValue == Double.NEGATIVE_INFINITY))
					pv.addPair(xValue, yValue);
			}
			return pv;
		}
		
		/**
		* Build the plot data for the rating curve table
		*/
		private SimpleJTableData getRatingCurveData() {
			SimpleJTableData data = new SimpleJTableData();
			
			data.xunits = "Flow (%S)";
			data.yunits = "Stage (%S)";
			data.setData(null, -1, -1); // the other variables are not important
			data.addToPairedDataContainerReveresed(false);			
			return data;
		}
		
		/**
		 * Get the data objects needed to plot
		 */
		Object getPlotObjects() {
			// Update _ratingCurveData from RmaTable
			_ratingCurveData.setData(_ratingCurveTable, 0, 1);
			_ratingCurveData.name = owner._plotLegendName;
			return _ratingCurveData;
		}
		/**
		 * Plot the table
		 */

		void replot() {
			owner.plotTable();
		}
	}
	
	/**
	 * Inner class for the Paired Values Table used for the Functions Studied
	 */
	static class PairedValuesPanel extends RatingTablePanel {
		/**
		 * One-variable card: column 0 holds the independent variable's values and column 1 the
		 * stage.
		 */
		RmaJTable _pvTable;
		final JRatingCurvePanelWithVerticalDatum owner;
		/**
		 * setData overwrites element 0 of this array and hands it to each new table model.
		 */
		String[] _colLabels={"Discharge", "Stage (%S)"};
		PairedValuesPanel( final JRatingCurvePanelWithVerticalDatum owner ) {
			super(owner, new GridBagLayout());
			this.owner = owner;

			_pvTable = new RmaJTable(this);
			_pvTable.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			this.add(_pvTable.getScrollPane(), new RmaGridBagConstraints(
				0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 0, 5, 2), 0, 0));
			_pvTable.addCellEditorListener(this);
	        _pvTable.addTableChangeListener( this );
		}
		
		/**
		 * Clear Paired Values Panel
		 */
		public void clearPanel() {

			_pvTable.commitEdit(true);
			_pvTable.clearCells();
		}
		public void setEnabled(boolean enabled){
			super.setEnabled(enabled);
			_pvTable.setBackground(enabled ? Color.white:disabledBackground);
		}
		/**
		 * Set the paired values table
		 */
		void setData(Object obj) {

			// Ensure this is type paired values
			PairedValues pv = null;
			// A PairedValues is used as it is. A PairedValuesExt supplies only its ids and unit
			// system to an empty PairedValues, so its values are not shown. Any other argument,
			// including null, leaves the table unchanged.
			if (obj instanceof PairedValues) {
				pv = (PairedValues)obj;
			} else if (obj instanceof PairedValuesExt) {
				PairedValuesExt pvExt = (PairedValuesExt)obj;
				pv = new PairedValues();
				pv.setParamXId(pvExt.getParamXId());
				pv.setParamYId(pvExt.getParamYId());
				pv.setUnitSystem(pvExt.getUnitSystem());
			} else
				return;

			// The "(n/a)" case follows the owner's x id; otherwise the label uses the parameter
			// string of pv's own x id with the units placeholder.
			if(owner._xParamId==-1) _colLabels[0]=owner._xParamString + " (n/a)";
			else{
				_colLabels[0]=Parameter.getParamString(pv.getParamXId());
				_colLabels[0] += "(%S)";
			}
			PairedValuesTableModel model = new PairedValuesTableModel(_colLabels, pv, new boolean[] { true, true });
			int unitSystem=ClientApp.app().getClientUnitSystem();
			_pvTable.setDisplayUnitsSystem(unitSystem);
			_pvTable.setModel(model);
			((PairedValuesTableModel)_pvTable.getModel()).setShouldAddBlankRows(true);
			// The listener is off while rows are appended and the editor is set, so these steps do
			// not trigger replots.
			_pvTable.removeTableChangeListener( this ); 
			// Pads the table to ten rows; three pairs gain seven blank rows.
			if (pv.size() < 10) _pvTable.appendRows(10 - pv.size());
			_pvTable.setUnitsHeaderRenderer();
			_pvTable.setDoubleCellEditor();
			_pvTable.setEditable(true);
			_pvTable.addTableChangeListener( this );
		}
		
		/**
		 * Builds a new PairedValues from the model on every call. With more than one pair whose x
		 * values fail the interpolation check, an error dialog is shown, but the data is still
		 * returned.
		 */
		Object saveTable() {
			_pvTable.commitEdit(true);
			PairedValues pv = new PairedValues();
			((PairedValuesTableModel)_pvTable.getModel()).storeData(pv);
			// check if the x values are continuously increasing
			if((pv.size()>1) && !pv.canInterpX()){
				JOptionPane.showMessageDialog(this, "The " + Parameter.getParamString(pv.getParamXId()) + " values of your function must be a continuously increasing sequence.", "Error",JOptionPane.ERROR_MESSAGE);
			}
			return pv;
		}
		
	    /**
	     * Empty when the model is not a PairedValuesTableModel, or when storing it gives no pairs;
	     * the check runs saveTable and so may show its dialog.
	     */
	    boolean isEmpty(){
	    	
	    	if(!(_pvTable.getModel() instanceof PairedValuesTableModel ) ) 
	    		return true; //table empty
	    	PairedValues pv=(PairedValues) saveTable();
	    	if(pv.size()<=0) return true;
	    	return false;
	    }
		/**
		 * Builds plot data from a fresh save, with axis labels and ids taken from the owner's
		 * current parameters.
		 */
		Object getPlotObjects() {
			PairedValues pv = (PairedValues)saveTable();
			SimplePairedValuesData data = new SimplePairedValuesData(false); // this is not a time series
			data.setData(pv);
			if(owner._xParamId==-1) data.xunits = owner._xParamString;
			else data.xunits = owner._xParamString + " (%S)";
			data.yunits = owner._yParamString + getAdditionalYParamString() + " (%S" + getAdditionalYUnitsString() +")";
			data.setYParameterId(owner._yParamId);
			data.setXParameterId(owner._xParamId);
			return data;
		}

		void replot() {
			owner.plotTable();
		}
		/**
		 * The label array is fetched before setData replaces the model and is set back afterwards,
		 * so the headers end as these labels. A time series x named "Inflow" with id -1 gives
		 * "Inflow (n/a)" and "Stage (%S)".
		 */
		void rebuildTableColumnLabels() {
			String[] labels = _pvTable.getColumnLabels();
			labels[1] = owner._yParamString + " (%S)";
			PairedValues pv = (PairedValues)saveTable();
			pv.setParamYId(owner._yParamId);
			pv.setParamXId(owner._xParamId);
			setData(pv);
			if(owner._xParamId==-1) labels[0] = owner._xParamString + " (n/a)";
			else labels[0] = owner._xParamString + " (%S)";
			_pvTable.setColumnLabels(labels);
		}
		// This takes additional descriptions (like Operation Level) of _yParamString
	    String getAdditionalYParamString() {
		    return "";
	    }
		// This adds units (like wet-dry interpolation) for the _yParamString.
	    String getAdditionalYUnitsString() {
		    return "";
	    }
	}
	/**
	 * Inner class for the Paired Values Extended Table
	 */
	static class PairedValuesExtPanel extends RatingTablePanel {
		RmaJTable _pveTable;
		final JRatingCurvePanelWithVerticalDatum owner;
		int _xInterpolation = 0;
		private GroupableTableHeader _pveTableHeader;
		private String[] _pveHeaders;
		private RmaTableModel _pveTableModel;
		private ColumnGroup _pveColumnGroup;
        private PairedValuesExtTableModel _pveDataModel;
		boolean[] _pveEditable = {true, true};
		String[] _colLabels={"Discharge", "Stage (%S)"};
		PairedValuesExtPanel(final JRatingCurvePanelWithVerticalDatum  owner) {
			super(owner, new GridBagLayout());
			this.owner = owner;

			// A placeholder two-column table lets the column group header be built before any data
			// exists; setData and rebuildTable later replace its model.
			String[] tempHeaders = new String[] {"",""};
			_pveTable = new RmaJTable( this, tempHeaders );  
			_pveTable.setTableHeader(new GroupableTableHeader(_pveTable.getColumnModel()));
			_pveTable.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			this.add(_pveTable.getScrollPane(),
				new RmaGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 0, 5, 2), 0, 0));
			TableColumnModel cm = _pveTable.getColumnModel();
			_pveTableHeader = new GroupableTableHeader(cm);
			_pveTable.setTableHeader(_pveTableHeader);
			_pveColumnGroup = new ColumnGroup(new twoVariableTableHeaderRender(this), owner._yParamString  + getAdditionalYParamString() + " (%S" + getAdditionalYUnitsString() + ")");
			_pveColumnGroup.add(cm.getColumn(1));
			_pveTableHeader.addColumnGroup(_pveColumnGroup);
			_pveTable.addCellEditorListener( this );
	        _pveTable.addTableChangeListener( this );
	        addListeners();
			
		}
		private void addListeners(){
			// Wires the owner's button, so its action always edits this panel's columns.
			owner._editColumnValuesButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					editColumnValuesAction();
				}
			});

		}
		/**
		 * Does nothing unless the panel sits in an RmaJDialog window. The column values dialog is
		 * filled with the current labels. On OK with at least one value, the values are saved on
		 * the owner's independent variable, which must be non-null, and the table is rebuilt,
		 * keeping columns whose header matches.
		 */
		protected void editColumnValuesAction() {
			Window parent = SwingUtilities.windowForComponent(this);
			if (!(parent instanceof RmaJDialog)) return;
			RmaJDialog dialog = (RmaJDialog)SwingUtilities.windowForComponent(this);
			String[] cType=getCurveLabels();
			TwoVariableColumnValuesDialog vdialog= new TwoVariableColumnValuesDialog(dialog, true, owner._zLocationName + " " + owner._zParamString);
			vdialog.fillForm(cType, ClientApp.app().getClientUnitSystem(),0.0, owner._zParamId);
			vdialog.pack();
			vdialog.setVisible(true);
			if ((vdialog.isOk()) && (vdialog.getTableValues().length > 0)) {
				String[] tableType = vdialog.getTableValues();
				// Copies the values into a new array before storing them on the variable.
				String[] cValues = new String[tableType.length];
				for (int i = 0; i < tableType.length; i++) {
					cValues[i] = tableType[i].toString();
				}		
				owner._independentVariable.setTwoVariableColumnValues(cValues);
				_pveTableModel =  rebuildTable(cValues);

			}
		}

		/**
		 * With no saved values, a single blank label gives the dialog one entry.
		 */
		private String[] getCurveLabels() {
			if(owner._independentVariable.getTwoVariableColumnValues()==null) {
				return new String[]{" "};
			}
			return owner._independentVariable.getTwoVariableColumnValues();
		}

		// This takes additional descriptions (like Operation Level) of _yParamString
	    String getAdditionalYParamString() {
		    return "";
	    }
		// This adds units (like wet-dry interpolation) for the _yParamString.
	    String getAdditionalYUnitsString() {
		    return "";
	    }
	    
		/**
		 * Clear the Paired Values Extended Panel
		 */
		public void clearPanel() {

			_pveTable.commitEdit(true);
			_pveTable.clearCells();
			owner.plotTable();
		}

		public void setEnabled(boolean enabled){
			super.setEnabled(enabled);
			_pveTable.setBackground(enabled ? Color.white:disabledBackground);
		}
		
		/**
		 * Set the paired values ext table
		 */
		void setData(Object obj) {

			if (!(obj instanceof PairedValuesExt))
				return;
			PairedValuesExt pveObj = (PairedValuesExt)obj;
			int unitSystem=ClientApp.app().getClientUnitSystem();
			pveObj.setUnitSystem(unitSystem);
			if(owner._xParamId==-1) _colLabels[0]=owner._xParamString + " (n/a)";
			else{
				_colLabels[0]=Parameter.getParamString(pveObj.getParamXId());
				_colLabels[0] += " (%S)";
			}
			String[] cValues=pveObj.getCurveLabels();
			if((cValues==null) || (cValues.length<=0)) cValues=blankCurveLabels;
			String[] headers = new String[cValues.length + 1];
			headers[0] = _colLabels[0];
    		for (int i = 0; i < cValues.length; i++) {
    			headers[i+1] = cValues[i];
    		}
			boolean[] editable = new boolean[headers.length];
			Arrays.fill(editable, true);
           	PairedValuesExtTableModel model = new PairedValuesExtTableModel(headers, pveObj, editable);
			_pveHeaders=headers;
			_pveEditable=editable;
			_pveTable.setDisplayUnitsSystem(unitSystem);
     		_pveDataModel = model;
    		_pveTable.setModel(_pveDataModel);
    		_pveTable.removeTableChangeListener( this );
			((PairedValuesExtTableModel)_pveTable.getModel()).setShouldAddBlankRows(true);
			// Pads the table to ten rows, as the one-variable card does.
			if (pveObj.size() < 10) _pveTable.appendRows(10 - pveObj.size());
			_pveTable.setUnitsHeaderRenderer();
			_pveTable.setDoubleCellEditor();
			_pveTable.setEditable(true);
			
			// add the rating curve column group
	        TableColumnModel cm = _pveTable.getColumnModel();
			// Groups are rebuilt so the single group spans columns 1 through the last column of
			// the new model. Its title is the y string with a placeholder, then a new line with
			// "For", the location and the z units suffix set just above.
			_pveTableHeader.removeAllColumnGroups();
			if(owner._zParamId==-1) owner._zParamString =" (n/a)";
			else owner._zParamString = " (" +
	  		Parameter.getUnitsStringForSystem(owner._zParamId, unitSystem) + ")";
			_pveColumnGroup = new ColumnGroup(new twoVariableTableHeaderRender(this), owner._yParamString +
		    " (%S)\nFor " + owner._zLocationName + " " + owner._zParamString);
	        for(int i=1;i<cm.getColumnCount();i++) {
	        	_pveColumnGroup.add(cm.getColumn(i));
	        }
			_pveTableHeader.addColumnGroup(_pveColumnGroup);
			_pveTable.setTableHeader(_pveTableHeader);
	        
			_pveTable.addTableChangeListener( this );
		}
 
		/**
		 * Rebuild the table for the selected column values, keeping matching data
		 * @param cValues Column Values Selected
		 * @return Data for the Table
		 */
		private RmaTableModel rebuildTable(String[] cValues) { 

			int i = 0;
			RmaTableModel newPairedValuesExtTableModel = new RmaTableModel();
			String[] headers = new String[cValues.length + 1];
			int unitSystem = ClientApp.app().getClientUnitSystem();
			
			headers[0] = _pveHeaders[0];
			headers[1] = _pveHeaders[1];
    		for (i = 0; i < cValues.length; i++) {
    			headers[i+1] = String.valueOf(cValues[i]);
    		}
			boolean[] editable = new boolean[headers.length];
			Arrays.fill(editable, true);

			newPairedValuesExtTableModel = new PairedValuesExtTableModel(headers, editable);
			// An empty extended curve carrying the owner's x, y and z ids and the new curve labels
			// backs the new model.
			PairedValuesExt pvExt = new PairedValuesExt();
			pvExt.setUnitSystem(unitSystem);
	        pvExt.setParamXId(owner._xParamId);
	        pvExt.setParamYId(owner._yParamId);
	        pvExt.setParamZId(owner._zParamId);
			pvExt.setNumY(cValues.length);
			pvExt.setCurveLabels(cValues);
		    ((PairedValuesExtTableModel)newPairedValuesExtTableModel).setPairedValues(pvExt);
		    for (i = 0; i < _pveTable.getRowCount(); i++) {
			    newPairedValuesExtTableModel.setValueAt(_pveTable.getValueAt(i, 0), i, 0);
		    }
		    if (newPairedValuesExtTableModel.getColumnCount() > 1 &&
		    	_pveTable.getColumnCount() > 1) {
			    for (i = 1; i < newPairedValuesExtTableModel.getColumnCount(); i++) {
				    String newColName = newPairedValuesExtTableModel.getColumnName(i);
				    for (int j = 1; j < _pveTable.getColumnCount(); j++) {
					    String origColName = _pveTable.getColumnName(j);
					    if (newColName.equalsIgnoreCase(origColName)) {
						    for (int k = 0; k < _pveTable.getRowCount(); k++) {
						    	newPairedValuesExtTableModel.setValueAt(_pveTable.getValueAt(k, j), k, i);
							}
						    break;
						}    	
					}
				}
			}
			
			_pveTable.setDisplayUnitsSystem(unitSystem);
			_pveTableModel = newPairedValuesExtTableModel;
    		_pveTable.setModel(newPairedValuesExtTableModel);

			_pveTable.setUnitsHeaderRenderer();
	        TableColumnModel cm = _pveTable.getColumnModel();
			_pveTableHeader.removeAllColumnGroups();
			// Refreshes the units suffix and the column group for the new columns, as setData
			// does.
			if(owner._zParamId==-1) owner._zParamString =" (n/a)";
			else {
				owner._zParamString = " (" +
				Parameter.getUnitsStringForSystem(owner._zParamId, unitSystem) + ")";
			}
			_pveColumnGroup = new ColumnGroup(new twoVariableTableHeaderRender(this), owner._yParamString +
			     	" (%S)\nFor " + owner._zLocationName + " " + owner._zParamString);
	        for(i=1;i<cm.getColumnCount();i++) {
	        	_pveColumnGroup.add(cm.getColumn(i));
	        }
			_pveTableHeader.addColumnGroup(_pveColumnGroup);	        	        
			_pveTable.setTableHeader(_pveTableHeader);
			
			_pveTable.addTableChangeListener( this );

			return newPairedValuesExtTableModel;
		}
		
		/**
		 * Builds a model over the given curve with headers from _pveHeaders and cValues, without
		 * copying any table data; cValues must hold at least one value.
		 */
		final RmaTableModel rebuildTableModel(PairedValuesExt pvExt, String[] cValues) { 

			int i;
			String[] headers = new String[cValues.length + 1];
			headers[0] = _pveHeaders[0];
			headers[1] = _pveHeaders[1];
    		for (i = 0; i < cValues.length; i++) {
    			headers[i+1] = String.valueOf(cValues[i]);
    		}
			boolean[] editable = new boolean[headers.length];
			Arrays.fill(editable, true);
			PairedValuesExtTableModel model = new PairedValuesExtTableModel(headers, editable);
			model.setPairedValues(pvExt);
			return model;
		}
		
		
		/**
		 * Save/Store the Paired Values Table into a PairedValuesExt Object
		 * @return PairedValuesExt Object
		 */
		Object saveTable() {

			PairedValuesExt pve = null;
			RmaTableModel model = null;
			
			// Get the table cells
			_pveTable.commitEdit(true);

			model = (RmaTableModel)_pveTable.getModel();
			int unitSystem=ClientApp.app().getClientUnitSystem();
			pve = new PairedValuesExt();
			pve.setUnitSystem(unitSystem);

			if (!(model instanceof PairedValuesExtTableModel))
				return null;	
			((PairedValuesExtTableModel)model).storeData(pve);
			
			pve.setCurveLabels(owner._independentVariable.getTwoVariableColumnValues());
			return pve;
		}

		/**
		 * Get the data objects needed to plot
		 */
		Object getPlotObjects() {
			PairedValuesExtData data = new PairedValuesExtData(false);
	        data.setData((PairedValuesExt)saveTable());
	        if(owner._xParamId==-1) data.xunits =owner._xParamString + " (n/a)";
	         else data.xunits =owner._xParamString + " (%S)";
			data.yunits =owner._yParamString + getAdditionalYParamString() + " (%S" + getAdditionalYUnitsString() + ")";
			data.setXParameterId(owner._xParamId);
			data.setYParameterId(owner._yParamId);
	        return data;

		}
		
		void replot() {
			owner.plotTable();
		}

	    /**
	     * Group header renderer for the two-variable table.
	     */
	    static class twoVariableTableHeaderRender extends UnitsHeaderRenderer {
			final PairedValuesExtPanel owner;
	    	
	    	twoVariableTableHeaderRender( final PairedValuesExtPanel owner){
				this.owner = owner;
	    	} 
		    /**
		     * After the superclass pass, only the first "%S" still present is replaced by the
		     * elevation units of the client unit system. Text with no placeholder left is returned
		     * unchanged.
		     */
		    protected String replaceUnitTemplate(JTable table, String displayValue, int colCount){
	    		//we have to re-write this function so that the units will be replaced with current client
	        	//unit, not the field's storage unit.When the value is stored, it's stored using storage unit.
	    		displayValue = super.replaceUnitTemplate(table, displayValue, colCount);
	    	    int unitSystem=ClientApp.app().getClientUnitSystem();
	    		String unit = Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, unitSystem);
		        int index = displayValue.indexOf("%S");
	    		if (index == -1) return displayValue;
	    		StringBuffer str = new StringBuffer(displayValue);
	    		str.replace(index, index + 2, unit);
	    		return str.toString();
	    	}
		}
	}
}
