/*
 * Builds a Swing panel for editing a stage rating, either as a simple flow-stage table or as a
 * function of one or two independent variables. Each form is a card in a CardLayout, with the
 * datum field below and a small plot beside it. fillForm loads a rating object into the table
 * panels and picks a card from the independent variable's type, and storeForm checks the tables
 * and writes them back. The Define button opens a modal dialog whose result goes to
 * setFunctionType, which sets the shared x, y and z parameter fields the inner panels read for
 * labels, switches the current card and replots. While _isFillingTable is true, replots and
 * modification marking are suppressed.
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
import hec.rss.gfx2d.SimpleJTableData;
import hec.rss.model.Element;
import hec.rss.model.IndependentVariable;
import hec.rss.model.RssRatingObject;
import hec.rss.model.RssSystem;
import hec.rss.model.StateVariable;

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
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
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
 * Provides functionality for panel that allows user to choose different types of rating functions: simple rating,
 * or a rating function of one or two independent variables.
 *
 * @see hec.rss.client.IndependentVariableDialog
 */

public class JRatingCurvePanel2 extends DefaultJPanel
{
    /**
     * Read once when the class loads; the inner table panels use it as the table background when
     * disabled.
     */
    static final Color disabledBackgroundColor = UIManager.getColor("TextField.disabledBackground");
    String _xColLabel = "Stage (%S)";
    String _yColLabel = "Discharge (%S)";
    /**
     * A MyG2dPanel, so its popup dialog takes its title from _plotTitle when the popup is shown.
     */
    G2dPanel _ratingCurvePlot = new MyG2dPanel();
    RmaJLabel _datumLabel = new RmaJLabel("Reference Elevation (%S)");
    /**
     * The datum field marks the panel modified on property changes, except while _isFillingTable
     * is true. So values set by fillForm or RatingCurvePanel.setData during a fill do not count as
     * user edits.
     */
    RmaJDecimalField _datumTxt = new RmaJDecimalField(Parameter.PARAMID_ELEV, null, null, 0)
    {
        public void firePropertyChangeEvent(PropertyChangeEvent pce)
        {
            super.firePropertyChangeEvent(pce);
            // fillForm(PairedValues) and fillForm(RssRatingObject) set the flag around their datum
            // updates, so only later changes reach setModified.
            if (!_isFillingTable)
            {
                setModified(true);
            }
        }
    };
    /**
     * Legend name for the simple rating curve, applied in RatingCurvePanel.getPlotObjects on every
     * replot.
     */
    String _plotLegendName = "Stage-Discharge";
    String _plotTitle = "Rating Curve";

    /**
     * Supplies the system (state variables, key-string names, function-of text) and the unit
     * system. It must be set before Define is used or a state-variable or two-variable function
     * type is applied, because those paths dereference it.
     */
    Element _parentElement;
    /**
     * Rebuilt each time Define is pressed; it holds the last dialog shown.
     */
    protected IndependentVariableDialog _independentVariableDialog;
    /**
     * The function's independent variable, replaced by fillForm, by the Define dialog and by
     * clearPanel. Its type picks the card, and its two-variable column values become the
     * two-variable table's curve labels.
     */
    protected IndependentVariable _independentVariable;

    /**
     * Enabled only while the function-of radio is selected; see selectRadioAction and setEnabled.
     */
    JButton _defineButton;

    /**
     * The three card panels. Each has a name that matches its card key, so selectRadioAction can
     * show a card through _currentPanel.getName().
     */
    protected PairedValuesExtPanel _twoVariableStagePanel;
    protected RatingCurvePanel _ratingCurvePanel;
    protected PairedValuesPanel _modelVariablePanel;

    private JPanel _cardPanel;
    protected JPanel _rcPanel;

    /**
     * The function-of card in use: _modelVariablePanel or _twoVariableStagePanel. It stays null
     * until fillForm or setFunctionType sets it, and selectRadioAction dereferences it whenever
     * the function-of radio is selected.
     */
    RatingTablePanel _currentPanel;
    /**
     * Shown only for the two-variable function type. Its action listener is attached by
     * PairedValuesExtPanel's constructor.
     */
    JButton _editColumnValuesButton = new JButton("Edit Column Values");

    private RmaJRadioButton _rcRadio;
    private RmaJRadioButton _functionOfRadio;
    private JPanel _functionNamePanel;
    RmaJTextField _functionOfTxt;
    RmaJCheckBox _outOfRangeCheckBox;
    /**
     * True while a form is being loaded. plotTable returns at once and the datum field skips
     * setModified, so a load gives one plot at the end and leaves the panel unmodified.
     */
    private boolean _isFillingTable = false;

    /**
     * Card keys for the CardLayout. The two function-of keys are also the names given to their
     * panels.
     */
    public final static String RATING_CURVE_TYPE = "Rating Curve";
    public final static String PAIRED_VALUES_TYPE = "Paired Values";
    public final static String TWO_VARIABLE_TYPE = "Two Variable";

    /**
     * Used when a two-variable curve has no labels, so its table still gets one value column with
     * a blank header.
     */
    final static String[] blankCurveLabels = {" "};
    /**
     * -1 means no function type has been set; plotTable then draws nothing when the function-of
     * radio is selected.
     */
    int _currentFunctionType = -1;
    /**
     * Axis parameter ids and label text, written by setFunctionType and read by the plot
     * configuration and the inner panels. An id of -1 means no parameter, and the label then gets
     * "(n/a)" instead of the "%S" units placeholder.
     */
    int _xParamId = -1;
    int _yParamId = Parameter.PARAMID_ELEV;
    int _zParamId = -1;
    String _xParamString = "undef x";
    String _yParamString = "Stage";
    String _zParamString = "undef z";
    /**
     * Location text shown in the two-variable column-group header and in the Edit Column Values
     * dialog title.
     */
    String _zLocationName = "";

    /**
     * Constructor
     */
    public JRatingCurvePanel2()
    {
        // The outer grid has three rows: the type selector (p1), the card-and-plot area (p) and
        // the Edit Column Values button.
        this.setLayout(new GridBagLayout());

        JPanel p1 = new JPanel();
        p1.setLayout(new GridBagLayout());
        new GridBagConstraints();
        GridBagConstraints g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 0;
        g.anchor = GridBagConstraints.NORTHWEST;
        g.fill = GridBagConstraints.HORIZONTAL;
        g.weightx = 1.0;
        this.add(p1, g);

        // Both radios are built selected, but the ButtonGroup below keeps only the first one
        // added, so the panel starts on Simple Rating.
        _rcRadio = new RmaJRadioButton("Simple Rating", true);
        GridBagConstraints g2 = new GridBagConstraints();
        g2.gridx = 0;
        g2.gridy = 0;
        g2.weightx = 0.0;
        g2.weighty = 0.0;
        g2.anchor = GridBagConstraints.NORTHWEST;
        g2.fill = GridBagConstraints.NONE;
        g2.insets = RmaInsets.INSETS5555;
        p1.add(_rcRadio, g2);

        _functionOfRadio = new RmaJRadioButton("Rating Function", true);
        g2.gridx = 1;
        g2.insets = RmaInsets.INSETS5555;
        p1.add(_functionOfRadio, g2);

        // Hidden until a caller passes true to showOutOfRangeCheckBox. Its state is still loaded
        // and stored with the rating object either way.
        _outOfRangeCheckBox = new RmaJCheckBox("Set Stage values to Missing for out of range Flows");
        GridBagConstraints g8 = new GridBagConstraints();
        g8.gridy = 1;
        g8.gridx = 0;
        g8.weightx = 1.0;
        g8.gridwidth = 3;
        g8.fill = GridBagConstraints.NONE;
        g8.insets = RmaInsets.INSETS5505;
        g8.anchor = GridBagConstraints.NORTHWEST;
        p1.add(_outOfRangeCheckBox, g8);
        _outOfRangeCheckBox.setVisible(false);

        // Row 2 of the selector spans three columns and holds the read-only function description
        // and the Define button.
        _functionNamePanel = new JPanel(new GridBagLayout());
        GridBagConstraints g1b = new GridBagConstraints();
        g1b.gridx = 0;
        g1b.gridy = 2;
        g1b.weightx = 1.0;
        g1b.weighty = 0.0;
        g1b.gridwidth = 3;
        g1b.anchor = GridBagConstraints.NORTHWEST;
        g1b.fill = GridBagConstraints.HORIZONTAL;
        g1b.insets = RmaInsets.INSETS5555;
        p1.add(_functionNamePanel, g1b);

        JLabel functionOfLbl = new JLabel("Function Of:");

        GridBagConstraints constraintsFOT = new GridBagConstraints();
        constraintsFOT.gridx = 0;
        constraintsFOT.gridy = 0;
        constraintsFOT.weightx = 0.0;
        constraintsFOT.weighty = 0.0;
        constraintsFOT.anchor = GridBagConstraints.WEST;
        constraintsFOT.fill = GridBagConstraints.NONE;
        constraintsFOT.insets = RmaInsets.INSETS5555;
        _functionNamePanel.add(functionOfLbl, constraintsFOT);

        _functionOfTxt = new RmaJTextField();
        constraintsFOT.gridx++;
        constraintsFOT.weightx = 1.0;
        constraintsFOT.fill = GridBagConstraints.HORIZONTAL;
        _functionNamePanel.add(_functionOfTxt, constraintsFOT);
        // Display only. Its text comes from selectRadioAction and setFunctionType through
        // buildFunctionOfString, and plotTable reuses it as the function curve's name.
        _functionOfTxt.setEditable(false);
        _functionOfTxt.setModifiable(false);


        // Opens the independent-variable dialog through displayDefineFunctionDialog.
        _defineButton = new JButton("Define...");
        GridBagConstraints g1c = new GridBagConstraints();
        g1c.gridy = 0;
        g1c.gridx = 3;
        g1c.fill = GridBagConstraints.NONE;
        g1c.insets = new Insets(5, 0, 5, 5);
        g1c.anchor = GridBagConstraints.WEST;
        _functionNamePanel.add(_defineButton, g1c);

        // Plot Panel

        JPanel p = new JPanel(new GridBagLayout());
        // p sits on the outer row 1. Its left cell (pc) holds the cards and the datum row, and its
        // right cell (p2) holds the plot.
        GridBagConstraints g1 = new GridBagConstraints();
        g1.gridx = 0;
        g1.gridy = 1;
        g1.gridwidth = 1;
        g1.gridheight = 1;
        g1.weightx = 1.0;
        g1.weighty = 1.0;
        g1.anchor = GridBagConstraints.NORTHWEST;
        g1.fill = GridBagConstraints.BOTH;
        g1.insets = RmaInsets.insets(5, 5, 5, 0);
        this.add(p, g1);

        JPanel p2 = new JPanel(new GridBagLayout());
        JPanel pc = new JPanel(new GridBagLayout());
        g1 = new GridBagConstraints();
        g1.gridx = 1;
        g1.gridy = 0;
        g1.gridwidth = 1;
        g1.gridheight = 1;
        g1.weightx = 0.0;
        g1.weighty = 1.0;
        g1.anchor = GridBagConstraints.NORTHEAST;
        g1.fill = GridBagConstraints.VERTICAL;
        g1.insets = RmaInsets.insets(0, 0, 0, 0);
        p.add(p2, g1);

        g1 = new GridBagConstraints();
        g1.gridx = 0;
        g1.gridy = 0;
        g1.gridwidth = 1;
        g1.gridheight = 1;
        g1.weightx = 1.0;
        g1.weighty = 1.0;
        g1.anchor = GridBagConstraints.NORTHWEST;
        g1.fill = GridBagConstraints.BOTH;
        g1.insets = RmaInsets.insets(0, 0, 0, 0);
        p.add(pc, g1);

        // One card per rating form. Only the card whose key was last passed to show is visible.
        _cardPanel = new JPanel(new CardLayout());
        GridBagConstraints g1a = new GridBagConstraints();
        g1a.gridx = 0;
        g1a.gridy = 0;
        g1a.gridwidth = 1;
        g1a.gridheight = 1;
        g1a.weightx = 1.0;
        g1a.weighty = 1.0;
        g1a.anchor = GridBagConstraints.NORTHWEST;
        g1a.fill = GridBagConstraints.BOTH;
        g1a.insets = RmaInsets.insets(5, 5, 5, 0);
        pc.add(_cardPanel, g1a);


        g1 = new GridBagConstraints();
        g1.gridx = 1;
        g1.gridy = 0;
        g1.gridwidth = 1;
        g1.gridheight = 1;
        g1.weightx = 0.0;
        g1.weighty = 1.0;
        // The internal padding adds 100 pixels to the plot's minimum width and height, because
        // with fill NONE and zero x-weight the plot would otherwise shrink to its own size.
        g1.ipadx = 100;
        g1.ipady = 100;
        g1.anchor = GridBagConstraints.NORTHWEST;
        g1.fill = GridBagConstraints.NONE;
        g1.insets = RmaInsets.INSETS5555;
        p2.add(_ratingCurvePlot, g1);

        //  making datum panel on ratingCurvePanel card
        _ratingCurvePanel = new RatingCurvePanel();
        // This literal key equals RATING_CURVE_TYPE, the key selectRadioAction shows for the
        // simple rating.
        _cardPanel.add(_ratingCurvePanel, "Rating Curve");

        // The datum row goes under the card area in pc, not inside a card, so it stays visible
        // whichever card is shown.
        JPanel defRatCurvePanel = new JPanel();   //  declare panel
        defRatCurvePanel.setLayout(new GridBagLayout());  //  define layout
        GridBagConstraints g3aa = new GridBagConstraints();
        g3aa.gridx = 0;
        g3aa.gridy = 0;
        g3aa.gridwidth = 1;
        g3aa.gridheight = 1;
        g3aa.weightx = 0.0;
        g3aa.weighty = 0.0;
        g3aa.anchor = GridBagConstraints.WEST;
        g3aa.fill = GridBagConstraints.NONE;
        g3aa.insets = RmaInsets.INSETS0500;
        defRatCurvePanel.add(_datumLabel, g3aa);

        GridBagConstraints g3ab = new GridBagConstraints();
        g3ab.gridx = 1;
        g3ab.gridy = 0;
        g3ab.gridwidth = 1;
        g3ab.gridheight = 1;
        g3ab.weightx = 1.0;
        g3ab.weighty = 0.0;
        g3ab.anchor = GridBagConstraints.WEST;
        g3ab.fill = GridBagConstraints.HORIZONTAL;
        g3ab.insets = new Insets(0, 5, 0, 25);
        defRatCurvePanel.add(_datumTxt, g3ab);
        _datumLabel.setLabelFor(_datumTxt);

        GridBagConstraints g4 = new GridBagConstraints();
        g4.gridx = 0;
        g4.gridy = 1;
        g4.gridwidth = 1;
        g4.gridheight = 1;
        g4.weightx = 1.0;
        g4.weighty = 0.0;
        g4.anchor = GridBagConstraints.NORTHWEST;
        g4.fill = GridBagConstraints.HORIZONTAL;
        g4.insets = RmaInsets.INSETS0000;
        pc.add(defRatCurvePanel, g4);
        // Outer row 2. The button starts hidden and is shown only for the two-variable type.
        add(_editColumnValuesButton, new RmaGridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        _editColumnValuesButton.setVisible(false);
        _defineButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                displayDefineFunctionDialog();
            }

        });

        // ButtonGroup.add deselects a selected button when the group already has a selection, so
        // _functionOfRadio ends up unselected here.
        ButtonGroup sgroup = new ButtonGroup();
        sgroup.add(_rcRadio);
        sgroup.add(_functionOfRadio);

        // One listener serves both radios; selectRadioAction reads the selection state itself, so
        // it does not need to know which button fired.
        ActionListener listener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                selectRadioAction();
            }
        };
        _rcRadio.addActionListener(listener);
        _functionOfRadio.addActionListener(listener);

        // end of panel for selection of rating type

        // create and add other panels panel
        _twoVariableStagePanel = new PairedValuesExtPanel();
        _twoVariableStagePanel.setName(TWO_VARIABLE_TYPE);

        _modelVariablePanel = new PairedValuesPanel();
        _modelVariablePanel.setName(PAIRED_VALUES_TYPE);

        // The cards are added under the same keys that are set as the panels' names just above.
        _cardPanel.add(_modelVariablePanel, PAIRED_VALUES_TYPE);
        _cardPanel.add(_twoVariableStagePanel, TWO_VARIABLE_TYPE);

        ((CardLayout)_cardPanel.getLayout()).show(_cardPanel, RATING_CURVE_TYPE);
    }

    /**
     * Hides the type selector, but the current selection stays as it was, so the visible card
     * still follows whichever radio was last selected.
     */
    public void setRatingFuncOnly()
    {
        _rcRadio.setVisible(false);
        _functionOfRadio.setVisible(false);
        _defineButton.setText("Define...");
    }

    /**
     * Enables or disables the panel and every card's table, then re-applies the radio state.
     */
    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        _ratingCurvePanel.setEnabled(b);
        _twoVariableStagePanel.setEnabled(b);
        _modelVariablePanel.setEnabled(b);
        _datumTxt.setEnabled(b);
        // selectRadioAction enables Define whenever function-of is selected, so the next line
        // overrides that when the panel itself is disabled.
        selectRadioAction();
        _defineButton.setEnabled(b && _functionOfRadio.isSelected());
    }

    /**
     * Builds the page header printed with the simple rating table, from the workspace title, the
     * system name and the junction name.
     */
    public void setTablePrintHeaders(RssSystem ntw, JunctionElementData jed)
    {
        String strHeader = "Workspace: " + ClientApp.Workspace().getTitleName() +
                "\n PriroVan System: " + ntw.getName()
                + "\n Junction: " + jed.name + "\n Rating Curve \n ";
        PageText pageText = new PageText(strHeader, 0);
        _ratingCurvePanel.setPrintTitle(pageText);
    }


    /**
     * Stores the element that gives the system and unit system to the dialog, labels and parameter
     * lookups.
     */
    public void setElement(Element e)
    {
        _parentElement = e;
    }

    /**
     * Replaces the independent variable without relabeling or switching cards; setFunctionType or
     * selectRadioAction must run for the UI to reflect it.
     */
    public void setIndependentVariable(IndependentVariable independentVariable)
    {
        _independentVariable = independentVariable;
    }

    public IndependentVariable getIndependentVariable()
    {
        return _independentVariable;
    }

    /**
     * fills the rating curve form from a PairedValues object
     *
     * @param curve - PairedValues object defining the rating curve
     */
    public void fillForm(PairedValues curve)
    {
        _isFillingTable = true;
        _ratingCurvePanel.setData(curve);
        _isFillingTable = false;
        plotTable();
    }

    /**
     * fills the rating curve form from a RssRatingObject object (hec.rss.model.RssRatingObject)
     *
     * @param rob   RssRatingObject object defining the rating curve
     */
    public void fillForm(RssRatingObject rob)
    {
        if(rob == null)
            return;
        _isFillingTable = true;
        boolean usesIndependentVariable = false;
        int ivType = 0;
        usesIndependentVariable = rob.usesIndependentVariable();
        _independentVariable = rob.getIndependentVariable();
        // The single-variable table is filled or cleared whatever the function type, so it always
        // mirrors the object's single-variable curve.
        PairedValues ratingSurface = rob.getIndependentVariableRatingCurve();
        if(ratingSurface != null)
            _modelVariablePanel.setData(ratingSurface);  //  fill model variable table from rating object
        else
            _modelVariablePanel.clearPanel();

        // With no independent variable, the model-variable layout is assumed.
        ivType = IndependentVariable.MODEL_VARIABLE_TYPE;
        if(_independentVariable != null)
            ivType = _independentVariable.getType();
        // The two-variable function's table is filled only when the object holds an extended
        // curve, but the two-variable card becomes current either way.
        if(ivType == IndependentVariable.TWO_VARIABLE_TYPE)
        {
            PairedValuesExt original = rob.getIndependentVariableRatingCurveExt();
            if(original != null)
            {
                setFunctionType(ivType, original);
                _twoVariableStagePanel.setData(original);
            }
            // For a two-variable object without an extended curve, the two-variable card becomes
            // current but keeps its earlier table contents and labels.
            _currentPanel = _twoVariableStagePanel;
            _editColumnValuesButton.setVisible(true);
        }
        else
        {
            _currentPanel = _modelVariablePanel;
            // setFunctionType relabels the single-variable table and refills it with its own saved
            // contents. It runs under the filling flag, so its plotTable call returns at once. A
            // state-variable type here needs _parentElement and the independent variable set.
            setFunctionType(ivType, _modelVariablePanel.saveTable());
            _editColumnValuesButton.setVisible(false);
        }
        // Repeats what setFunctionType stored, and is also needed when the two-variable branch
        // skipped setFunctionType.
        _currentFunctionType = ivType;
        // The object's uses-independent-variable flag picks the radio, and selectRadioAction below
        // shows the matching card.
        if(usesIndependentVariable)
            _functionOfRadio.setSelected(true);
        else
            _rcRadio.setSelected(true);


        _outOfRangeCheckBox.setSelected(rob.getOutOfRangeValuesToMissing());

        // Runs while the flag is still set, so it switches cards and text but does not plot.
        selectRadioAction();
        ParamDouble pd = new ParamDouble();
        rob.getStageDatum(pd);
        _datumTxt.setValue(pd);

        // Cleared after the datum is set so that loading never leaves the panel marked modified.
        setModified(false);

        // Only the function plot is redrawn after the load. For the simple radio the plot keeps
        // its earlier contents until the next table change.
        _isFillingTable = false;
        if(_functionOfRadio.isSelected())
        {
            plotTable();
        }
    }

    /**
     * Revalidates so the layout reclaims or makes room for the checkbox row.
     */
    public void showOutOfRangeCheckBox(boolean b)
    {
        _outOfRangeCheckBox.setVisible(b);
        revalidate();
    }

    /**
     * Syncs the card, the Define button, the Edit Column Values button and the function text with
     * the radio selection, then replots. For the function-of case _currentPanel must be non-null.
     */
    protected void selectRadioAction()
    {
        if(_rcRadio.isSelected())  //  just simple rating curve
        {
            ((CardLayout)_cardPanel.getLayout()).show(_cardPanel, RATING_CURVE_TYPE);
            _defineButton.setEnabled(false);
            _editColumnValuesButton.setVisible(false);
            _functionOfTxt.setText("Simple Rating Curve");
        }
        else  //  radio for "function of" selected
        {
            ((CardLayout)_cardPanel.getLayout()).show(_cardPanel, _currentPanel.getName());
            _defineButton.setEnabled(true);

            // The Edit Column Values button is shown only when the current card is the
            // two-variable one.
            if(_currentPanel.getName().equals(TWO_VARIABLE_TYPE))
                _editColumnValuesButton.setVisible(true);
            else
                _editColumnValuesButton.setVisible(false);

            String buttonText = buildFunctionOfString(_independentVariable);
            _functionOfTxt.setText(buttonText);

        }
        plotTable();
    }

    /**
     * store the rating curve into the given PairedValues object
     *
     * @param curve - PairedValues object to be filled with the rating curve
     */
    public PairedValues storeForm(PairedValues curve)
    {
        _ratingCurvePanel.saveTable(curve);
        curve.setDatum(_datumTxt.getParamValue());
        setModified(false);
        return curve;
    }

    /**
     * Checks and writes the function tables, the independent variable, the radio state, the
     * out-of-range flag and the datum into the rating object. It returns null after showing a
     * warning if a check fails. By that point the two-variable curve may already have been written
     * when only the single-variable check failed.
     */
    public RssRatingObject storeForm(RssRatingObject rob)
    {
        // saveTable returns null when the table does not have a two-variable model. The
        // two-variable curve is checked and stored only while its card is current.
        Object oTemp = _twoVariableStagePanel.saveTable();
        if(oTemp instanceof PairedValuesExt && _currentPanel == _twoVariableStagePanel)
        {
            PairedValuesExt original = (PairedValuesExt)oTemp;
            // An empty two-variable curve skips all checks but is still stored.
            if(original.getNumberCurves() > 0)
            {
                if(!original.canInterpX())
                {
                    JOptionPane.showMessageDialog(JRatingCurvePanel2.this, "The " + original.getParamXString() + " X values of your function must be a continuously increasing sequence.", "Rating Curve Error", JOptionPane.WARNING_MESSAGE);
                    return null;
                }
                // Column label values must be defined and must not decrease. For example {1, 2, 2}
                // passes, while {1, 3, 2} fails when 2 is compared with the previous 3. A single
                // label skips the loop.
                double[] curveLabelValues = original.getCurveLabelValues();
                double firstval = 0.0;
                if(curveLabelValues == null || curveLabelValues.length == 0)
                {

                   JOptionPane.showMessageDialog(JRatingCurvePanel2.this, "The column label values of your function must be defined through the Edit Column Values button.", "Rating Curve Error", JOptionPane.WARNING_MESSAGE);
                   return null;
                }
                if(curveLabelValues != null && curveLabelValues.length > 1)
                {
                    for(int i=0; i < curveLabelValues.length; i++)
                    {

                        if(i != 0)
                        {
                            if(firstval > curveLabelValues[i])
                            {
                                JOptionPane.showMessageDialog(JRatingCurvePanel2.this, "The column label values of your function must be a continuously increasing sequence.", "Rating Curve Error", JOptionPane.WARNING_MESSAGE);
                                return null;

                            }
                        }
                        firstval = curveLabelValues[i];
                    }

                }


            }
            rob.setIndependentVariableRatingCurveExt(original);
        }

        // The single-variable table is always saved and checked, whichever radio is selected. Its
        // saveTable already shows an error for a non-increasing table of more than one pair, so
        // such a table brings that message and then the warning below.
        oTemp = _modelVariablePanel.saveTable();
        if (oTemp instanceof PairedValues)
        {
            PairedValues original2 = (PairedValues)oTemp;
            // Only a curve with both arrays present and non-empty is checked; an empty curve is
            // stored as is.
            if(original2.getYArray() != null && original2.getXArray() != null)
            {
                if(original2.getYArray().length > 0 && original2.getXArray().length > 0)
                {
                    if(!original2.canInterpX())
                    {
                        JOptionPane.showMessageDialog(JRatingCurvePanel2.this, "The " + original2.getParamXString() + " values of your function must be a continuously increasing sequence.", "Rating Curve Error", JOptionPane.WARNING_MESSAGE);
                        return null;
                    }
                }
            }
            rob.setIndependentVariableRatingCurve(original2);
        }

        // The rest of the object is written only after both tables pass their checks.
        rob.setIndependentVariable(_independentVariable);
        rob.setUsesIndependentVariable(_functionOfRadio.isSelected());
        rob.setOutOfRangeValuesToMissing(_outOfRangeCheckBox.isSelected());
        rob.setStageDatum(_datumTxt.getParamValue());
        return rob;
    }

    /**
     * Extracts contents of the two variable form to a PairedValuesExt object
     *
     * @param pv   PairedValuesExt object returned if the form has no two variable data
     * @return     PairedValuesExt object containing the two variable data
     */
    public PairedValuesExt getIndependentVariableRatingCurveExt(PairedValuesExt pv)
    {
        pv.clearValues();
        Object oTemp = _twoVariableStagePanel.saveTable();
        if(oTemp instanceof PairedValuesExt)
            pv = (PairedValuesExt)oTemp;
        return pv;
    }
    /**
     * The argument is cleared and then replaced by the new PairedValues that the single-variable
     * table's saveTable returns, so the caller's object only matters if that save yields something
     * else.
     */
    public PairedValues getIndependentVariableRatingCurve(PairedValues pv)
    {
        pv.clearValues();
        Object oTemp = _modelVariablePanel.saveTable();
        if(oTemp instanceof PairedValues)
            pv = (PairedValues)oTemp;
        return pv;
    }

    /**
     * Extracts the radio button state, either indicating whether to use:
     *          - simple flow/stage
     *          - external function defined by model variable fields
     *
     * @return return true if the external, model variable function is used
     */
    public boolean getUsesIndependentVariable()
    {
        return _functionOfRadio.isSelected();
    }

    /**
     * Opens the modal independent-variable dialog and applies its result. It keeps table data when
     * the variable's type and parts are unchanged and returns early when nothing relevant changed.
     * Otherwise it switches the function type and marks the panel modified. The window holding
     * this panel must be a Dialog, and _parentElement must be set.
     */
    protected void displayDefineFunctionDialog()
    {
        _independentVariableDialog = new IndependentVariableDialog(
           (Dialog)SwingUtilities.windowForComponent(this),
           true,
           2,
           "Elevation");
        _independentVariableDialog.setNetwork(_parentElement.getSystem());
        _independentVariableDialog.setElement(_parentElement);
        _independentVariableDialog.showTwoVariableEditColumn(false);

        // Preloads the dialog with the current variable so the user edits it instead of starting
        // blank.
        if(_independentVariable != null)
            _independentVariableDialog.setIndependentVariable(_independentVariable);
        _independentVariableDialog.setExternalVariableName(_parentElement.getName());

        _independentVariableDialog.setVisible(true);
        // A cancel leaves the variable, tables and modified state untouched.
        if(_independentVariableDialog.isCanceled())
            return;  //  no need to update anything if they just cancelled out
        // The previous variable is kept to compare with the dialog's result in the branches below.
        IndependentVariable originalIV = _independentVariable;

        _independentVariable = _independentVariableDialog.getIndependentVariable();
        int newIVType = _independentVariable.getType();
        int oldIVType;
        Object saveTableContent= null;
        // For the same time-series type, the current table's contents are saved and passed on so
        // the new setFunctionType keeps them.
        if(originalIV != null)  //  if these are the same type, then don't wipe out the information
        {
            oldIVType = originalIV.getType();
            if(newIVType == IndependentVariable.TIME_SERIES_TYPE && newIVType == oldIVType)
            {
                if(!_currentPanel.isEmpty())
                {
                    saveTableContent = _currentPanel.saveTable();
                }
            }
            else if(oldIVType == IndependentVariable.TWO_VARIABLE_TYPE && newIVType == IndependentVariable.TWO_VARIABLE_TYPE)
            {
                // For two-variable to two-variable, the old column values are first copied onto
                // the new variable so the table's curve labels survive the edit.
                int oldColVarType = originalIV.getColVariable().getType();
                int oldRowVarType = originalIV.getRowVariable().getType();
                int newColVarType = _independentVariable.getColVariable().getType();
                int newRowVarType = _independentVariable.getRowVariable().getType();
                String[] colValues = null;
                colValues = originalIV.getTwoVariableColumnValues();
                if(colValues != null && colValues.length > 0)
                {
                    _independentVariable.setTwoVariableColumnValues(colValues);
                }
                // When the row and column kinds match, the current table data is saved for the
                // payload. If both parts are also the same variables, the method returns without
                // relabeling, and the modified state depends only on whether their time-series
                // options changed.
                if(oldColVarType == newColVarType && oldRowVarType == newRowVarType)
                {
                    //check to see if the old row and old col variables are the same as the new row and new col variables
                    if(!_currentPanel.isEmpty())
                    {
                        saveTableContent = _currentPanel.saveTable();
                    }
                    if(_independentVariable.getRowVariable().areTheSame(originalIV.getRowVariable())
                       && _independentVariable.getColVariable().areTheSame(originalIV.getColVariable()))
                    {
                        // check timeSeries options
                        if(_independentVariable.getRowVariable().timeSeriesOptionsAreTheSame(originalIV.getRowVariable())
                           && _independentVariable.getColVariable().timeSeriesOptionsAreTheSame(originalIV.getColVariable()))
                        {
                            setModified(false);
                            return;
                        }
                        else
                        {
                            setModified(true);
                            return;
                        }
                    }

                }
                // Reaching here means the parts differ. The table is cleared and then rebuilt by
                // setFunctionType from the saved payload, or from an empty curve when the kinds
                // differed and nothing was saved.
                if(_currentPanel instanceof PairedValuesExtPanel)
                {
                    PairedValuesExtPanel cur = (PairedValuesExtPanel)_currentPanel;
                    cur.clearPanel();
                }
            }
            else if(_independentVariable.areTheSame(originalIV))
            {
                // check timeSeries options
                if(_independentVariable.timeSeriesOptionsAreTheSame(originalIV))
                {
                    setModified(false);
                    return;
                }
                else
                {
                    setModified(true);
                    return;
                }
            }
        }
        //  do if they weren't the same type
        setFunctionType(newIVType, saveTableContent);
        setModified(true);
    }

    /**
     * Update panel for selected function type; reset labels and associated panel as applicable
     *
     */
    public void setFunctionType(int ivVariableType, Object oPayload)
    {
        _currentFunctionType = ivVariableType;
        String buttonText = buildFunctionOfString(_independentVariable);
        _functionOfTxt.setText(buttonText);
        // Every call resets y to stage and z to no parameter, so a z setting from an earlier
        // two-variable type never carries into a single-variable one.
        _yParamString = "Stage";
        _yParamId = Parameter.PARAMID_STAGE;
        _zParamString = "";
        _zParamId = -1;

        // Single-variable types share the model-variable card; they differ only in where the x
        // parameter and label come from.
        if(ivVariableType == IndependentVariable.MODEL_VARIABLE_TYPE
                || ivVariableType == IndependentVariable.TIME_SERIES_TYPE
                || ivVariableType == IndependentVariable.STATE_VARIABLE_TYPE)
        {
            _xParamId = -1;
            if(ivVariableType == IndependentVariable.MODEL_VARIABLE_TYPE)
            {
                ModelVariable mv = _independentVariable == null ? null : _independentVariable.getModelVariable();
                if(mv != null)
                {
                    _xParamId = mv.getParamId();
                    _xParamString = Parameter.getParamString(_xParamId);
                }
            }
            else if(ivVariableType == IndependentVariable.STATE_VARIABLE_TYPE)
            {
                // A state variable's parameter type is turned into an id. On failure the id stays
                // -1 and the label keeps the state variable's parameter name, shown with "(n/a)".
                StateVariable sv = _parentElement.getSystem().getStateVariable(_independentVariable.getStateVariableId());
                _xParamString = sv.getParamName();
                try
                {
                    _xParamId = new Parameter(sv.getParamType()).getParameterId();
                }
                catch(DataSetIllegalArgumentException e)
                {
                    System.out.println("setFunctionType:Illegal Parameter " + e);
                    _xParamId = -1;
                }
            }
            else
            {
                // A time series has no parameter id here, so the x label is its name followed by
                // "(n/a)".
                _xParamString = _independentVariable.getTimeSeriesName();
                _xParamId = -1;
            }
            // The payload is loaded before the card is made current. A non-PairedValues payload
            // leaves the table's rows in place.
            _modelVariablePanel.setData(oPayload);
            ((CardLayout)_cardPanel.getLayout()).show(_cardPanel, PAIRED_VALUES_TYPE);
            _currentPanel = _modelVariablePanel;
        }
        else if(ivVariableType == IndependentVariable.TWO_VARIABLE_TYPE)
        {
            // One blank label gives the two-variable table a single value column when the variable
            // has no column values.
            String[] curveLabels = {" "};
            // Only a model, time-series or state row variable rebuilds the two-variable card.
            // Otherwise the previous panel stays current.
            if(_independentVariable.getRowVariable().getType() == IndependentVariable.MODEL_VARIABLE_TYPE
                    || _independentVariable.getRowVariable().getType() == IndependentVariable.TIME_SERIES_TYPE
                    || _independentVariable.getRowVariable().getType() == IndependentVariable.STATE_VARIABLE_TYPE)
            {

                // x is reset to no parameter, then the row variable's type code picks which source
                // supplies the x id and label. A failed parameter lookup leaves the id at -1.
                _xParamId = -1;
                int xint = _independentVariable.getRowVariable().getType();
                if(xint == 2)
                {
                    ModelVariable mv = _independentVariable.getRowVariable().getModelVariable();
                    if(mv != null)
                    {
                        _xParamId = mv.getParamId();
                        _xParamString = Parameter.getParamString(_xParamId);
                    }
                }
                else if(xint == 4)
                {
                    StateVariable sv = _parentElement.getSystem().getStateVariable(_independentVariable.getRowVariable().getStateVariableId());
                    _xParamString = sv.getParamName();
                    try
                    {
                        _xParamId = new Parameter(sv.getParamType()).getParameterId();
                        _xParamString = Parameter.getParamString(_xParamId);
                    }
                    catch(DataSetIllegalArgumentException e)
                    {
                        System.out.println("setFunctionType:Illegal Parameter " + e);
                        _xParamId = -1;
                    }
                }
                else
                {
                    _xParamString = _independentVariable.getRowVariable().getTimeSeriesName();
                    _xParamId = -1;
                }
                // For the two-variable type the payload must be a PairedValuesExt or null. Any other
                // object fails the casts below.
                if(oPayload == null)
                    oPayload = new PairedValuesExt();
                ((PairedValuesExt)oPayload).setParamXId(_xParamId);
                ((PairedValuesExt)oPayload).setParamYId(_yParamId);
                ((PairedValuesExt)oPayload).setUnitSystem(_parentElement.getUnitSystem());

                // Stored column values take the place of the single blank label.
                if(_independentVariable != null && _independentVariable.getTwoVariableColumnValues() != null &&
                   _independentVariable.getTwoVariableColumnValues().length > 0)
                {
                    curveLabels = _independentVariable.getTwoVariableColumnValues();
                }
                {
                    // The column variable supplies z. A model variable sets the id and a location
                    // name looked up from its proxy key; a state variable sets the name, the id
                    // and the parameter text; a time series gives only the name.
                    if(_independentVariable.getColVariable().getType() == IndependentVariable.MODEL_VARIABLE_TYPE)
                    {
                        ModelVariable cmv = _independentVariable.getColVariable().getModelVariable();
                        if(cmv != null)
                        {
                            _zParamId = cmv.getParamId();
                            _zLocationName = _parentElement.getSystem().getNameForKeyString(_independentVariable.getColVariable().getTSProxyName());
                        }
                    }
                    else if(_independentVariable.getColVariable().getType() == IndependentVariable.STATE_VARIABLE_TYPE)
                    {
                        _zLocationName = _independentVariable.getColVariable().getStateVariableName();
                        StateVariable sv = _parentElement.getSystem().getStateVariable(_independentVariable.getColVariable().getStateVariableId());
                        _zParamString = sv.getParamName();
                        try
                        {
                            _zParamId = new Parameter(sv.getParamType()).getParameterId();
                            _zParamString = Parameter.getParamString(_zParamId);
                        }
                        catch(DataSetIllegalArgumentException e)
                        {
                            System.out.println("setFunctionType:Illegal Parameter " + e);
                            _zParamId = -1;
                        }
                    }
                    else if(_independentVariable.getColVariable().getType() == IndependentVariable.TIME_SERIES_TYPE)
                    {
                        _zLocationName = _independentVariable.getColVariable().getTimeSeriesName();
                        _zParamId = -1;
                    }
                }
                ((CardLayout)_cardPanel.getLayout()).show(_cardPanel, TWO_VARIABLE_TYPE);
                // The two-variable card becomes current only in this branch, so the card shown and
                // _currentPanel stay in step.
                _currentPanel = _twoVariableStagePanel;
                // setData must run before rebuildTable, which reads the headers and table that
                // setData stores.
                _twoVariableStagePanel.setData(oPayload);
                _twoVariableStagePanel._pveTableModel = _twoVariableStagePanel.rebuildTable(curveLabels);
            }
        }

        // The button follows the requested type, even when the two-variable branch kept the
        // previous card.
        if(ivVariableType == IndependentVariable.TWO_VARIABLE_TYPE)
        {
            _editColumnValuesButton.setVisible(true);
        }
        else
        {
            _editColumnValuesButton.setVisible(false);
        }
        // For the single-variable card this reloads the table under the new labels; for the
        // two-variable card it is the base no-op.
        _currentPanel.rebuildTableColumnLabels();

        plotTable();
    }

    /**
     * Draw current rating curve, simple or external, or draw clean canvas, if no data
     */
    public void plotTable()
    {
        if(_isFillingTable)
            return;
        // An empty list clears the plot when there is nothing to draw.
        List plotObjectsList = new ArrayList();
        if(_rcRadio.isSelected())  //  just simple rating curve
        {
            // The simple branch reconfigures the axes each time, because the function branch may
            // have relabeled them.
            configureRatingCurvePlot(_ratingCurvePlot);
            G2dData ratingCurveData = (G2dData)_ratingCurvePanel.getPlotObjects();
            ratingCurveData.name = "Rating Curve";
            ratingCurveData.lineStyleName = "Flow";
            if(ratingCurveData != null)
            {
                plotObjectsList.add(ratingCurveData);
            }
        }
        else
        {
            Object plotObjects = null;
            // No function curve is drawn until a function type is set and a card is current, for
            // example right after clearPanel.
            if(_currentFunctionType != -1)
            {
                if(_currentPanel != null)
                {
                    plotObjects = _currentPanel.getPlotObjects();
                    if(plotObjects != null)
                    {
                        G2dData modelVariableData = (G2dData)plotObjects;
                        // Names the curve after the function description, such as "Function of: "
                        // followed by the row and column text for a two-variable function.
                        modelVariableData.name = "Function of: " + _functionOfTxt.getText();  //  update with our selection name
                        modelVariableData.lineStyleName = "Flow";
                        if(modelVariableData != null)
                        {
                            plotObjectsList.add(modelVariableData);
                        }
                    }
                }
            }
            // The function branch clears the plot and then chooses the axis layout by type, so the
            // two-variable curves are not drawn on the single-variable axes.
            _ratingCurvePlot.clearPanel();
            if (_currentFunctionType == IndependentVariable.TWO_VARIABLE_TYPE)
                configurePairedValuesExtPlot(_ratingCurvePlot);
            else
                configurePairedValuesPlot(_ratingCurvePlot);
        }
        // Display units come from the client application's unit system on every replot, so a
        // change in that setting shows on the next redraw.
        int displaySystem = ClientApp.app().getClientUnitSystem();
        _ratingCurvePlot.setPlotObjects(plotObjectsList);
        _ratingCurvePlot.setDisplayUnitsSystem(displaySystem);
        _ratingCurvePlot.paintGfx();
        _ratingCurvePlot.revalidate();
    }

    /**
     * Generate string for indicating independent variable function info, including 2-Variable function information
     *
     * @param iv of type IndependentVariable with or without 2-variable type identifier
     * @return if iv is a two variable function, "rowItem; colItem"; otherwise, iv.buildFunctionOfString
     */
    public String buildFunctionOfString(IndependentVariable iv)
    {
        if(iv == null)
            return "Function Not Defined";
        else
        {
            if(iv.getType() == IndependentVariable.TWO_VARIABLE_TYPE)
            {
                String colString = "***";
                String rowString = "***";
                IndependentVariable icol = iv.getColVariable();
                IndependentVariable irow = iv.getRowVariable();
                if(icol != null)
                    colString = icol.buildFunctionOfString(_parentElement.getSystem());
                if(irow != null)
                    rowString = irow.buildFunctionOfString(_parentElement.getSystem());
                return rowString + "; " + colString;
            }
            else
                return iv.buildFunctionOfString(_parentElement.getSystem());
        }
    }


    /**
     * Clear the rating curve from this panel
     *
     */
    public void clearPanel()
    {
        // Leaves _currentPanel null, so a function type must be set again through fillForm or
        // Define before function-of is selected.
        _currentFunctionType = -1;
        _currentPanel = null;
        _independentVariable = null;
        // The datum field, the radio selection and the modified state are left as they are.
        _ratingCurvePanel.clearPanel();
        _modelVariablePanel.clearPanel();
        _twoVariableStagePanel.clearPanel();
    }

    /**
     * Sets up a plot with no title, toolbar, legend or scrollbars, flow on x and a reversed stage
     * axis on y. The global plot defaults are swapped for HotPlotDefaults only while the panel is
     * configured, and restored afterward so other plots are not affected.
     */
    public void configureRatingCurvePlot(G2dPanel g2dPanel)
    {
        // The cached defaults must be restored after configurePanel, because PlotDefaultsManager
        // holds them globally for every plot.
        PlotDefaults cachedPD = PlotDefaultsManager.getDefaults();
        PlotDefaultsManager.setDefaults(new HotPlotDefaults());
        G2dPanelProp g2dp = new G2dPanelProp();
        g2dp.hasTitle = false;
        g2dp.hasToolbar = false;
        g2dp.hasLegend = false;
        G2dPlotProp g2dpl = new G2dPlotProp();
        g2dpl.hasXScroll = false;
        g2dpl.hasYScroll = false;
        g2dpl.x1AxisProp.name = "Flow (%S)";
        g2dpl.y1AxisProp.name = "Stage (%S)";
        // Reversing y flips the stage axis's direction from the usual bottom-to-top.
        g2dpl.y1AxisProp.isReversed = true;
        g2dp.addPlotProp(g2dpl);
        g2dPanel.configurePanel(g2dp);
        PlotDefaultsManager.setDefaults(cachedPD);
    }

    /**
     * Configure the G2dPanel for Paired Values plot
     *
     * @param g2dPanel  g2dPanel to be configured
     */
    private void configurePairedValuesPlot(G2dPanel g2dPanel)
    {
        // Same setup as the simple plot, but the axis names come from the shared x and y parameter
        // fields, and the y label includes the subclass hooks.
        PlotDefaults cachedPD = PlotDefaultsManager.getDefaults();
        PlotDefaultsManager.setDefaults(new HotPlotDefaults());
        G2dPanelProp g2dp = new G2dPanelProp();
        g2dp.hasTitle = false;
        g2dp.hasToolbar = false;
        g2dp.hasLegend = false;
        G2dPlotProp g2dpl = new G2dPlotProp();
        // With no x parameter id the label shows "(n/a)", since there is no unit to fill the "%S"
        // placeholder with.
        if(_xParamId == -1)
            g2dpl.x1AxisProp.name = _xParamString + "(n/a)";
        else
            g2dpl.x1AxisProp.name = _xParamString + " (%S)";
        g2dpl.y1AxisProp.name = _yParamString + getAdditionalYParamString() + " (%S" + getAdditionalYUnitsString() + ")";
        g2dpl.y1AxisProp.isReversed = true;
        g2dp.addPlotProp(g2dpl);
        g2dPanel.configurePanel(g2dp);
        PlotDefaultsManager.setDefaults(cachedPD);

    }
    /**
     * Configure the G2dPanel for Paired Values Ext plot
     *
     * @param g2dPanel  g2dPanel to be configured
     */
    private void configurePairedValuesExtPlot(G2dPanel g2dPanel)
    {
        // Two-variable version of the axis setup, also reading the shared parameter fields; the
        // curves themselves come from PairedValuesExtData.
        PlotDefaults cachedPD = PlotDefaultsManager.getDefaults();
        PlotDefaultsManager.setDefaults(new HotPlotDefaults());
        G2dPanelProp g2dp = new G2dPanelProp();
        g2dp.hasTitle = false;
        g2dp.hasToolbar = false;
        g2dp.hasLegend = false;
        G2dPlotProp g2dpl = new G2dPlotProp();
        if(_xParamId == -1)
            g2dpl.x1AxisProp.name = _xParamString + " (n/a)";
        else
            g2dpl.x1AxisProp.name = _xParamString + " (%S)";
        g2dpl.y1AxisProp.name = _yParamString + getAdditionalYParamString() + " (%S" + getAdditionalYUnitsString() + ")";
        g2dpl.y1AxisProp.isReversed = true;

        g2dp.addPlotProp(g2dpl);
        g2dp.addPlotProp(g2dpl);
        g2dPanel.configurePanel(g2dp);
        PlotDefaultsManager.setDefaults(cachedPD);

    }


    /**
     * Hook for subclasses to add text after the y parameter name in the plot labels; empty here.
     */
    protected String getAdditionalYParamString()
    {
        return "";
    }

    /**
     * Hook for subclasses to add text inside the y units parentheses, after the "%S" placeholder;
     * empty here.
     */
    protected String getAdditionalYUnitsString()
    {
        return "";
    }

    void cancel()
    {
    }

    /**
     * Read on every replot of the simple rating curve, so a change shows on the next redraw.
     */
    public void setPopupPlotLegendName(String name)
    {
        _plotLegendName = name;
    }

    /**
     * Read each time the popup opens, so a change applies to the next popup.
     */
    public void setPopupPlotTitle(String title)
    {
        _plotTitle = title;
    }

    /**
     * Plot panel whose popup dialog uses the outer panel's title.
     */
    class MyG2dPanel extends G2dPanel
    {
        MyG2dPanel()
        {
            super();
        }

        public void showPopupPlot()
        {
            // createPopupPlot builds the dialog, and the title is set before it is shown.
            G2dDialog g2dDialog = createPopupPlot();
            g2dDialog.setTitle(_plotTitle);
            g2dDialog.setVisible(true);
        }
    }

    /**
     * Base for the card panels. A finished cell edit or a table change calls replot, and the data,
     * save and plot methods default to no data. isEmpty defaults to false, so a subclass that does
     * not override it counts as holding data.
     */
    public class RatingTablePanel extends DefaultJPanel implements CellEditorListener, TableChangeListener
    {
        RatingTablePanel(LayoutManager layoutManager)
        {
            super(layoutManager);
        }

        public void editingCanceled(ChangeEvent e)
        {
        }
        public void editingStopped(ChangeEvent e)
        {
            replot();
        }

        public void tableDataChanged(TableUpdateEvent e)
        {
            replot();
        }

        /**
         * Each card overrides this to load its own payload type.
         */
        void setData(Object oPayload)
        {
        }
        Object getPlotObjects()
        {
            return null;
        }
        Object saveTable()
        {
            return null;
        }
        void replot()
        {
        }
        /**
         * displayDefineFunctionDialog saves the current table only when this returns false.
         */
        boolean isEmpty()
        {
            return false;
        }
        /**
         * Called by setFunctionType after the parameter fields change; a card that does not
         * override it keeps its labels.
         */
        void rebuildTableColumnLabels(){ }
    }


    /**
     * Simple rating table with flow in the first column and stage in the second. It stores
     * PairedValues with stage as x and flow as y, so loading and saving swap the two.
     */
    public class RatingCurvePanel extends RatingTablePanel
    {
        SimpleJTableData _ratingCurveData;
        /**
         * The "%S" placeholders are filled with units by the units header renderer installed
         * below.
         */
        String[] colLabels = {"Flow (%S)", "Stage (%S)"};
        RmaJTable _ratingCurveTable = new RmaJTable(this);

        RatingCurvePanel()
        {
            super(new GridBagLayout());
            // Both columns are editable, and the model adds blank rows so the user can type new
            // pairs.
            _ratingCurveTable.setModel(new PairedValuesTableModel(colLabels, new boolean[]{true, true}));
            _ratingCurveTable.setDoubleCellEditor();
            ((PairedValuesTableModel)_ratingCurveTable.getModel()).setShouldAddBlankRows(true);
            _ratingCurveTable.setPrecision(2);
            _ratingCurveTable.setUnitsHeaderRenderer();
            _ratingCurveTable.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            _ratingCurveTable.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            add(_ratingCurveTable.getScrollPane(), new RmaGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));

            // Edits in this table replot through this listener. The table-change listener is first
            // attached by setData.
            _ratingCurveTable.addCellEditorListener(new CellEditorListener()
            {
                public void editingCanceled(ChangeEvent e)
                {
                }

                public void editingStopped(ChangeEvent e)
                {
                    replot();
                }
            });
            // Configures the shared plot and gives it this panel's data holder, which is not yet
            // bound to a table.
            configureRatingCurvePlot(_ratingCurvePlot);
            List plotObjectsList = new ArrayList();
            _ratingCurveData = getRatingCurveData();
            plotObjectsList.add(_ratingCurveData);
            _ratingCurvePlot.setPlotObjects(plotObjectsList);

        }
        public void setEnabled(boolean b)
        {
            super.setEnabled(b);
            _ratingCurveTable.setBackground(b ? Color.white : disabledBackgroundColor);
        }

        public void setPrintTitle(PageText text)
        {
            _ratingCurveTable.setPrintTitle(text);
        }

        /**
         * Clears the table and, for a PairedValues payload, sets the datum and shows a copy with x
         * and y swapped. The change listener is removed for the fill so loading does not replot
         * row by row. Any other payload leaves the table empty.
         */
        void setData(Object oPayload)
        {
            _ratingCurveTable.removeTableChangeListener(this);
            clearPanel();
            if(oPayload instanceof PairedValues)
            {
                PairedValues pv = (PairedValues)oPayload;
                if(pv == null)
                {
                    _ratingCurveTable.addTableChangeListener(this);
                    return;
                }
                ParamDouble pd = new ParamDouble();
                pv.getDatum(pd);
                // This sets the datum field; whether that marks the panel modified depends on
                // _isFillingTable, which fillForm sets.
                _datumTxt.setValue(pd);

                // The copy keeps the caller's curve unchanged. Its parameter ids and values are
                // swapped, so a curve pair with x 10 and y 500 shows as the row 500 | 10.
                PairedValues pvClone = (PairedValues)pv.clone();  //  prevent overwriting original with swap(xarray, yarray)
                pvClone.setParamXId(pv.getParamYId());
                pvClone.setParamYId(pv.getParamXId());
                pvClone.clearValues();

                int sz = pv.size();
                for(int i = 0; i < sz; ++i)
                {
                    pvClone.addPair(pv.getYValue(i), pv.getXValue(i));
                }

                PairedValuesTableModel pvtm = (PairedValuesTableModel)_ratingCurveTable.getModel();
                pvtm.setPairedValues(pvClone);
            }
            _ratingCurveTable.addTableChangeListener(this);
        }

        public void clearPanel()
        {
            // Commits any cell being edited first, so a half-typed value is not left in the editor
            // over the cleared cells.
            _ratingCurveTable.commitEdit(true);
            _ratingCurveTable.clearCells();
        }

        /**
         * Stores the table rows into the given PairedValues, with the second column as x and the first as y
         */
        public PairedValues saveTable(PairedValues x)
        {
            // Clears the target, then adds one pair per row from the second column (x) and the
            // first (y). For example, the row 500 | 10 is stored as x 10 and y 500.
            x.clearValues();
            _ratingCurveTable.commitEdit(true);
            Vector cells = _ratingCurveTable.getCells();
            for(int i = 0; i < cells.size(); i++)
            {
                double xx, y;
                Object o;
                // Rows with fewer than two cells are skipped.
                if(cells.elementAt(i) != null && ((java.util.Vector)cells.elementAt(i)).size() >= 2)
                {
                    o = ((java.util.Vector)cells.elementAt(i)).elementAt(1);
                    y = RMAIO.parseDouble(o);
                    o = ((java.util.Vector)cells.elementAt(i)).elementAt(0);
                    xx = RMAIO.parseDouble(o);

                    // A row is kept when at least one of its two cells parses to something other
                    // than negative infinity.
                    if(y != Double.NEGATIVE_INFINITY || xx != Double.NEGATIVE_INFINITY)
                    { x.addPair(y, xx); }
                }
            }
            return x;
        }


        /**
         * Creates the plot data with no table and no columns; getPlotObjects binds it to the table
         * before every plot.
         */
        private SimpleJTableData getRatingCurveData()
        {
            SimpleJTableData plotData = new SimpleJTableData();
            plotData.xunits = "Flow (%S)";
            plotData.yunits = "Stage (%S)";
            int xcol = -1, ycol = -1;
            plotData.setData(null, xcol, ycol);
            plotData.addToPairedDataContainerReveresed(false);
            return plotData;
        }


        /**
         * Rebinds the data to the table's current columns: column 0 (flow) as x and column 1
         * (stage) as y.
         */
        Object getPlotObjects()
        {
            _ratingCurveData.setData(_ratingCurveTable, 0, 1);  //  indices for columns containing desired data
            _ratingCurveData.name = _plotLegendName;
            return _ratingCurveData;
        }
        void replot()
        {
            plotTable();
        }
    }

    /**
     * Single-variable function table: x from the independent variable in the first column, stage
     * in the second. It is rebuilt with a new model on every fill.
     */
    class PairedValuesPanel extends  RatingTablePanel
    {
        RmaJTable _pvTable;  //  running with paired values
        /**
         * Column 0 of this array is rewritten on each fill from the shared x fields.
         */
        String[] _colLabels = {"Discharge", "Stage (%S)"};
        PairedValuesPanel()
        {
            super(new GridBagLayout());
            _pvTable = new RmaJTable(this);
            _pvTable.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            add(_pvTable.getScrollPane(), new RmaGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 2), 0, 0));
            // Cell edits and table changes both reach the base class and replot.
            _pvTable.addCellEditorListener(this);

            _pvTable.addTableChangeListener(this);
        }

        /**
         * Commits a pending edit, then clears every cell; the table model stays in place.
         */
        public void clearPanel()
        {
            _pvTable.commitEdit(true);
            _pvTable.clearCells();
        }

        public void setEnabled(boolean b)
        {
            super.setEnabled(b);
            _pvTable.setBackground(b ? Color.white : disabledBackgroundColor);
        }

        /**
         *Fills the table by getting info from the param. A payload can be an object of either pairedvalues or
         * pairedvaluesext
         * @param oPayload
         */
        void setData(Object oPayload)
        {
            // A PairedValues payload is shown as is. A PairedValuesExt handled by the second
            // branch gives only its parameter ids and unit system, so the table starts empty. Any
            // other payload, including null, returns without changing the table.
            PairedValues pv = null;
            if(oPayload instanceof PairedValues)
            {
                pv = (PairedValues)oPayload;
            }
            else if(oPayload instanceof PairedValuesExt)
            {
                PairedValuesExt pve = (PairedValuesExt)oPayload;
                pv = new PairedValues();
                pv.setParamXId(pve.getParamXId());
                pv.setParamYId(pve.getParamYId());
                pv.setUnitSystem(pve.getUnitSystem());
            }
            else
                return;
            // The x label uses the shared fields when there is no parameter, and otherwise the
            // parameter's name from the curve's own x id.
            if(_xParamId == -1)
                _colLabels[0] = _xParamString + " (n/a)";
            else
            {
                _colLabels[0] = Parameter.getParamString(pv.getParamXId());
                _colLabels[0] += "(%S)";
            }
            // Each fill installs a new model, with both columns editable.
            PairedValuesTableModel pvtm = new hec.model.PairedValuesTableModel(_colLabels, pv, new boolean[]{true, true});
            int displaySystem = ClientApp.app().getClientUnitSystem();
            _pvTable.setDisplayUnitsSystem(displaySystem);
            _pvTable.setModel(pvtm);
            ((PairedValuesTableModel)_pvTable.getModel()).setShouldAddBlankRows(true);
            // The listener is removed while padding rows are added, so padding does not trigger a
            // replot.
            _pvTable.removeTableChangeListener(this);
            // Pads to at least 10 rows; for example, 3 pairs get 7 blank rows.
            if(pv.size() < 10)
                _pvTable.appendRows(10 - pv.size());
            _pvTable.setUnitsHeaderRenderer();
            _pvTable.setDoubleCellEditor();
            _pvTable.setEditable(true);
            _pvTable.addTableChangeListener(this);
        }
        /**
         * Returns the table contents as a new PairedValues object
         */
        Object saveTable()
        {
            // Commits a pending edit so the value being typed is included. Each call returns a new
            // PairedValues built from the model.
            _pvTable.commitEdit(true);
            PairedValues pv = new PairedValues();
            ((PairedValuesTableModel)_pvTable.getModel()).storeData(pv);
            // The message is only a notice: the pairs are still returned. isEmpty and
            // getPlotObjects also call this method, so the message can show during a replot too.
            if(pv.size() > 1)  //  if rating has more than one pair, make sure it is a continuously increasing sequence
                if(!pv.canInterpX())
                    JOptionPane.showMessageDialog(PairedValuesPanel.this, "The " + Parameter.getParamString(pv.getParamXId()) + " values of your function must be a continuously increasing sequence.", "Error", JOptionPane.ERROR_MESSAGE);
            return pv;
        }
        /**
         * True when the table was never filled with a PairedValuesTableModel or when the saved
         * table has no pairs.
         */
        boolean isEmpty()
        {
            if(!(_pvTable.getModel() instanceof PairedValuesTableModel))
                return true;
            PairedValues pv = (PairedValues)saveTable();
            if(pv.size() > 0)
                return false;
            else
                return true;
        }

        /**
         * Plots the saved table as x against stage, labeled and tagged with the shared parameter
         * ids. The y label uses this panel's own empty hooks.
         */
        Object getPlotObjects()
        {
            PairedValues pv = (PairedValues)saveTable();
            SimplePairedValuesData g2ddata = new SimplePairedValuesData(false);
            g2ddata.setData(pv);
            if(_xParamId == -1)
                g2ddata.xunits = _xParamString;
            else
                g2ddata.xunits = _xParamString + " (%S)";
            g2ddata.yunits = _yParamString + getAdditionalYParamString() + " (%S" + getAdditionalYUnitsString() + ")";
            g2ddata.setYParameterId(_yParamId);
            g2ddata.setXParameterId(_xParamId);

            return g2ddata;
        }

        void replot()
        {
            plotTable();
        }
        /**
         * Saves the rows, stamps them with the current x and y ids, reloads them through setData,
         * and then overwrites both headers from the shared fields.
         */
        void rebuildTableColumnLabels()
        {
            // The label array is taken before setData replaces the model and is then applied to
            // the new one.
            String[] oldColLabels = _pvTable.getColumnLabels();
            oldColLabels[1] = _yParamString + " (%S)";
            PairedValues pv = (PairedValues)saveTable();  //  get old data
            pv.setParamYId(_yParamId);
            pv.setParamXId(_xParamId);
            setData(pv);
            if(_xParamId == -1)
                oldColLabels[0] = _xParamString + " (n/a)";
            else
                oldColLabels[0] = _xParamString + " (%S)";

            _pvTable.setColumnLabels(oldColLabels);
        }

        /**
         * Calls inside this panel reach this method rather than the outer protected hook of the
         * same name, so its labels do not pick up an outer subclass's additions.
         */
        String getAdditionalYParamString()
        {
            return "";
        }

        String getAdditionalYUnitsString()
        {
            return "";
        }
    }
    /**
     * Two-variable function table: column 0 holds the row variable's x values, and each later
     * column holds stage values for one column-variable label, grouped under one header that names
     * the z location and units.
     */
    class PairedValuesExtPanel extends RatingTablePanel
    {
        RmaJTable _pveTable; //  running two variable table
        int _xInterpolation = 0;
        private GroupableTableHeader _pveTableHeader;

        /**
         * Header text from the last setData. rebuildTable reads its first two entries.
         */
        private String[] _pveHeaders;
        private RmaTableModel _pveTableModel;
        private ColumnGroup _pveColumnGroup;
        /**
         * The model installed by the last setData; rebuildTable replaces the table's model without
         * updating this field.
         */
        private PairedValuesExtTableModel _pveDataModel;
        boolean[] _pveEditable = {true, true};
        String[] _colLabels = {"Discharge", "Stage (%S)"};


        /**
         * Builds the table with two blank columns so that column 1 exists for the first column
         * group.
         */
        PairedValuesExtPanel()
        {
            super(new GridBagLayout());

            String[] headers = new String[]{"", ""};
            _pveTable = new RmaJTable(this, headers);

            _pveTable.setTableHeader(new GroupableTableHeader(_pveTable.getColumnModel()));

            _pveTable.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            add(_pveTable.getScrollPane(), new RmaGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 2), 0, 0));

            TableColumnModel cm = _pveTable.getColumnModel();
            _pveTableHeader = new GroupableTableHeader(cm);
            _pveTable.setTableHeader(_pveTableHeader);
            // The first group covers only column 1. setData and rebuildTable rebuild the groups to
            // span every value column.
            _pveColumnGroup = new ColumnGroup(new twoVariableTableHeaderRender(), _yParamString + getAdditionalYParamString() + " (%S" + getAdditionalYUnitsString() + ")");
            _pveColumnGroup.add(cm.getColumn(1));
            _pveTableHeader.addColumnGroup(_pveColumnGroup);

            _pveTable.addCellEditorListener(this);
            _pveTable.addTableChangeListener(this);
            // Wires the outer Edit Column Values button to this panel.
            addListeners();

        }
        private void addListeners()
        {
            _editColumnValuesButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                editColumnValuesAction();
                }
            });

        }
        /**
         * Lets the user edit the column variable's values in a modal dialog. On OK with at least
         * one value, the values are stored on the independent variable and the table is rebuilt,
         * keeping columns whose label is unchanged. This only runs when the panel's window is an
         * RmaJDialog.
         */
        protected void editColumnValuesAction()
        {
            Window w = SwingUtilities.windowForComponent(this);
            if(!(w instanceof RmaJDialog))
                return;

            String[] curveLabels = getCurveLabels();

            // The dialog title combines the z location name and parameter text set by
            // setFunctionType and setData.
            TwoVariableColumnValuesDialog tvcv = new TwoVariableColumnValuesDialog((RmaJDialog)w, true, _zLocationName + " " + _zParamString);
            tvcv.fillForm(curveLabels, ClientApp.app().getClientUnitSystem(), 0.0, _zParamId);
            tvcv.pack();
            tvcv.setVisible(true);


            if(tvcv.isOk())
            {
                // An empty result leaves both the variable and the table as they were.
                if(tvcv.getTableValues().length > 0) //  only change independent variable info if table actually filled
                {
                    Object[] items = tvcv.getTableValues();

                    String[] itemStrings = new String[items.length];
                    for(int i = 0; i < items.length; i++)
                    {
                        itemStrings[i] = items[i].toString();
                    }
                    // Stored on the variable first, so saveTable, which reads its labels from the
                    // variable, matches the rebuilt headers.
                    _independentVariable.setTwoVariableColumnValues(itemStrings);
                    _pveTableModel = rebuildTable(itemStrings);
                }

            }
        }
        /**
         * Returns the variable's column values, or one blank label when it has none.
         * _independentVariable must be non-null.
         */
        private String[] getCurveLabels()
        {
            String[] curveLabels;
            if(_independentVariable.getTwoVariableColumnValues() == null)
            {
                curveLabels = new String[1];
                curveLabels[0] = " ";
            }
            else
                curveLabels = _independentVariable.getTwoVariableColumnValues();
            return curveLabels;
        }

        String getAdditionalYParamString()
        {
            return "";
        }

        String getAdditionalYUnitsString()
        {
            return "";
        }

        /**
         * Unlike the single-variable card, clearing also replots.
         */
        public void clearPanel()
        {
            _pveTable.commitEdit(true);
            _pveTable.clearCells();
            plotTable();
        }
        public void setEnabled(boolean b)
        {
            super.setEnabled(b);
            _pveTable.setBackground(b ? Color.white : disabledBackgroundColor);
        }


        /**
         *Fills the table by getting info from the param. A payload must be a PairedValuesExt object
         * @param oPayload
         */
        void setData(Object oPayload)
        {
            // Only a PairedValuesExt is loaded; any other payload, including null, leaves the
            // table unchanged.
            PairedValuesExt pve = null;
            if(oPayload instanceof PairedValuesExt)
                pve = (PairedValuesExt)oPayload;
            else
                return;

            int displaySystem = ClientApp.app().getClientUnitSystem();
            // The payload's own unit system is set to the display system, so the caller's object
            // changes too.
            pve.setUnitSystem(displaySystem);
            if(_xParamId == -1)
                _colLabels[0] = _xParamString + " (n/a)";
            else
            {
                _colLabels[0] = Parameter.getParamString(pve.getParamXId());
                _colLabels[0] += " (%S)";
            }
            // Headers are the x label followed by one header per curve label. For example, labels
            // {"100", "200"} give three headers: the x label, "100" and "200".
            String[] curveLabels = pve.getCurveLabels();
            if(curveLabels == null || curveLabels.length <= 0)
                curveLabels = blankCurveLabels;
            String[] headers = new String[curveLabels.length + 1];
            headers[0] = _colLabels[0];
            for(int i = 0; i < curveLabels.length; i++)
            {
                headers[i + 1] = curveLabels[i];
            }
            // Every column, x included, is editable.
            boolean[] incomingEditable = new boolean[headers.length];
            Arrays.fill(incomingEditable, true);
            PairedValuesExtTableModel pvetm = new PairedValuesExtTableModel(headers, pve, incomingEditable);
            _pveHeaders = headers;
            _pveEditable = incomingEditable;
            _pveTable.setDisplayUnitsSystem(displaySystem);
            _pveDataModel = pvetm;
            _pveTable.setModel(_pveDataModel);
            // The listener is removed while blank rows are appended, and added back at the end, so
            // the fill does not replot.
            _pveTable.removeTableChangeListener(this);
            ((PairedValuesExtTableModel)_pveTable.getModel()).setShouldAddBlankRows(true);
            // Pads to at least 10 rows, as the single-variable card does.
            if(pve.size() < 10)
                _pveTable.appendRows(10 - pve.size());
            _pveTable.setUnitsHeaderRenderer();
            _pveTable.setDoubleCellEditor();
            _pveTable.setEditable(true);
            TableColumnModel cm = _pveTable.getColumnModel();
            // Groups are rebuilt because the column count may have changed with the curve labels.
            _pveTableHeader.removeAllColumnGroups();
            // The z units text is "(n/a)" without a z parameter, and otherwise the z parameter's
            // units in the display system.
            if(_zParamId == -1)
                _zParamString = " (n/a)";
            else
                _zParamString = " (" + Parameter.getUnitsStringForSystem(_zParamId, displaySystem) + ")";

            // The group header has two lines: the stage label, then "For" with the z location and
            // units.
            _pveColumnGroup = new ColumnGroup(new twoVariableTableHeaderRender(), _yParamString + " (%S)" + "\nFor " + _zLocationName  + " " + _zParamString);
            // Groups every value column, starting at column 1, so the x column stays outside the
            // group.
            for(int i = 1; i < cm.getColumnCount(); i++)
                _pveColumnGroup.add(cm.getColumn(i));
            _pveTableHeader.addColumnGroup(_pveColumnGroup);
            _pveTable.setTableHeader(_pveTableHeader);
            _pveTable.addTableChangeListener(this);
        }

        /**
         * Builds a new table model for the given curve labels. It copies the x column row by row,
         * and copies each old value column whose header matches a new label ignoring case. For
         * example, old columns x, "100", "200" and labels {"200", "300"} give x, old "200" data,
         * and an empty "300". It then installs the model and regroups the headers.
         */
        private RmaTableModel rebuildTable(String[] itemStrings)
        {
            RmaTableModel pvetm = new RmaTableModel();

            String[] headers = new String[itemStrings.length + 1];

            int displaySystem = ClientApp.app().getClientUnitSystem();
            // Needs the headers from an earlier setData; the later loop overwrites entries from
            // index 1 on.
            headers[0] = _pveHeaders[0];
            headers[1] = _pveHeaders[1];

            for(int i = 0; i < itemStrings.length; i++)
            {
                headers[i + 1] = String.valueOf(itemStrings[i]);
            }
            boolean[] incomingEditable = new boolean[headers.length];
            Arrays.fill(incomingEditable, true);
            pvetm = new PairedValuesExtTableModel(headers, incomingEditable);
            // The blank curve carries the current x, y and z ids, the display unit system, and one
            // y series per label.
            PairedValuesExt pve = new PairedValuesExt();
            pve.setUnitSystem(displaySystem);
            pve.setParamXId(_xParamId);
            pve.setParamYId(_yParamId);
            pve.setParamZId(_zParamId);
            pve.setNumY(itemStrings.length);
            pve.setCurveLabels(itemStrings);
            ((PairedValuesExtTableModel)pvetm).setPairedValues(pve);
            // The x values are copied first, using the old table's row count.
            for(int i = 0; i < _pveTable.getRowCount(); ++i)
            {
                pvetm.setValueAt(_pveTable.getValueAt(i, 0), i, 0);
            }
            //fill data that matches old column labels...
            if(pvetm.getColumnCount() > 1 && _pveTable.getColumnCount() > 1)
            {
                for(int i = 1; i < pvetm.getColumnCount(); i++)
                {
                    String newCol = pvetm.getColumnName(i);
                    for(int j = 1; j < _pveTable.getColumnCount(); j++)
                    {
                        String oldCol = _pveTable.getColumnName(j);
                        // Header text is compared ignoring case, and each new column takes its
                        // values from the first matching old column only.
                        if(newCol.equalsIgnoreCase(oldCol))
                        {
                            for(int k = 0; k < _pveTable.getRowCount(); k++)
                            {
                                pvetm.setValueAt(_pveTable.getValueAt(k, j), k, i);
                            }
                            break;
                        }
                    }
                }
            }
            // Installing the model replaces the columns, so the units renderer and column groups
            // are set again below, as in setData.
            _pveTable.setDisplayUnitsSystem(displaySystem);
            _pveTableModel = pvetm;
            _pveTable.setModel(pvetm);
            _pveTable.setUnitsHeaderRenderer();
            TableColumnModel tcm = _pveTable.getColumnModel();
            _pveTableHeader.removeAllColumnGroups();
            if(_zParamId == -1)
                _zParamString = " (n/a)";
            else
                _zParamString = " (" + Parameter.getUnitsStringForSystem(_zParamId, displaySystem) + ")";

            _pveColumnGroup = new ColumnGroup(new twoVariableTableHeaderRender(), _yParamString + " (%S)" + "\nFor " + _zLocationName  + " " + _zParamString);
            for(int i = 1; i < tcm.getColumnCount(); i++)
                _pveColumnGroup.add(tcm.getColumn(i));
            _pveTableHeader.addColumnGroup(_pveColumnGroup);
            _pveTable.setTableHeader(_pveTableHeader);
            _pveTable.addTableChangeListener(this);
            // The caller also stores this as the panel's model field.
            return pvetm;
        }

        /**
         * Builds a model for the given curve and labels without installing it or touching the
         * table. Like rebuildTable, it needs headers from an earlier setData.
         */
        final RmaTableModel rebuildTableModel(PairedValuesExt pve, String[] curveLabels)
        {
            String[] headers = new String[curveLabels.length + 1];
            headers[0] = _pveHeaders[0];
            headers[1] = _pveHeaders[1];
            for(int i = 0; i < curveLabels.length; i++)
            {
                headers[i + 1] = String.valueOf(curveLabels[i]);
            }
            boolean[] newEditable = new boolean[headers.length];
            Arrays.fill(newEditable, true);
            PairedValuesExtTableModel newTableModel = new PairedValuesExtTableModel(headers, newEditable);
            newTableModel.setPairedValues(pve);
            return newTableModel;
        }

        /**
         * Returns the table contents as a new PairedValuesExt object, or null if the table has no two variable model
         */
        Object saveTable()
        {
            // Commits a pending edit, then copies the model's data into a new curve in the display
            // unit system. It returns null when the table has no two-variable model.
            _pveTable.commitEdit(true);
            RmaTableModel x = (RmaTableModel)_pveTable.getModel();
            int displaySystem = ClientApp.app().getClientUnitSystem();
            PairedValuesExt pve = new PairedValuesExt();
            pve.setUnitSystem(displaySystem);
            if(x instanceof PairedValuesExtTableModel)
                ((PairedValuesExtTableModel)x).storeData(pve);
            else
                return null;
            // Curve labels come from the independent variable's column values, not from the table
            // headers, so the variable must be set when the table holds a two-variable model.
            pve.setCurveLabels(_independentVariable.getTwoVariableColumnValues());
            return pve;
        }

        /**
         * Plots every column of the saved table as a curve against x, labeled and tagged with the
         * shared parameter ids.
         */
        Object getPlotObjects()
        {
            PairedValuesExt pve = (PairedValuesExt)saveTable();
            PairedValuesExtData g2ddata = new PairedValuesExtData(false);
            g2ddata.setData(pve);
            if(_xParamId == -1)
                g2ddata.xunits = _xParamString + " (n/a)";
            else
                g2ddata.xunits = _xParamString + " (%S)";
            g2ddata.yunits = _yParamString + getAdditionalYParamString() + " (%S" + getAdditionalYUnitsString() + ")";
            g2ddata.setXParameterId(_xParamId);
            g2ddata.setYParameterId(_yParamId);

            return g2ddata;

        }

        void replot()
        {
            plotTable();
        }

        // header renderer that fills the units template with elevation units
        class twoVariableTableHeaderRender extends UnitsHeaderRenderer
        {
            /**
             * Built for each column group; the %S replacement below runs when a header is
             * rendered.
             */
            public twoVariableTableHeaderRender()
            {
                super();
            }

            /**
             * The base renderer replaces the template first. Then only the first "%S" left in the
             * result is replaced with elevation units in the display system, and a header with no
             * "%S" is returned unchanged.
             */
            protected String replaceUnitTemplate(JTable t, String oldHeader, int col)
            {
                String newHeader = super.replaceUnitTemplate(t, oldHeader, col);
                int displaySystem = ClientApp.app().getClientUnitSystem();
                String unitReplaceStr = Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, displaySystem);

                int nPos = newHeader.indexOf("%S");
                if(nPos == -1)
                    return newHeader;

                StringBuilder sb = new StringBuilder(newHeader);
                sb.replace(nPos, nPos+2, unitReplaceStr);
                return sb.toString();
            }
        }
    }
}
