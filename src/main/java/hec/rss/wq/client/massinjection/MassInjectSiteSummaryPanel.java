/*
 * Shows and edits how one mass injection site injects mass, as a Swing panel. It chooses point or
 * along-element injection and, for a reservoir point injection, a depth or an elevation, and below
 * that a card area switches between a summary and a stacked plot. The constructor builds the
 * controls and then attaches listeners. fillPanel stores the set, site, data and constituent
 * references, derives the element type from the site data, and sets the radios and fields from
 * that data. savePanel writes the radio choices and both numeric fields back into site data.
 * Whether the reservoir controls are enabled depends on the element type, so fillPanel must run
 * before they can become active.
 */
package hec.rss.wq.client.massinjection;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.geometry.SubDomainType;
import hec.wqenginecore.massinjection.MassInjectionReservoirType;
import hec.wqenginecore.massinjection.MassInjectionSite;
import hec.wqenginecore.massinjection.MassInjectionSiteData;
import hec.wqenginecore.massinjection.MassInjectionType;
import hec.wqengineimpl.geometry.WQSubDomainJunctionRef;
import hec.wqengineimpl.geometry.WQSubDomainRef;
import hec.wqengineimpl.massInjection.WQMassInjectionSet;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;
import hec.wqengineimpl.massInjection.WQMassInjectionSiteData;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTextField;

/**
 * A panel for Mass Injection Sites.
 */
public class MassInjectSiteSummaryPanel extends JPanel {

    /** The element type field. */
    private RmaJTextField _elementTypeFld;

    /** Point injection radio button. */
    private JRadioButton _pointInjectionRadio;

    /** Along element injection radio button. */
    private JRadioButton _alongElemInjectionRadio;

    /** Reservoir injection point panel. */
    private JPanel _resInjectPanel;

    /** Reservoir depth radio button. */
    private RmaJRadioButton _resDepthRadio;

    /** Reservoir elevation radio button. */
    private RmaJRadioButton _resElevRadio;

    /** Reservoir depth value field. */
    private RmaJDecimalField _resDepthFld;

    /** Reservoir elevation value field. */
    private RmaJDecimalField _resElevFld;

    /**
     * Selects the summary card; it shares a ButtonGroup with the stacked plot radio, so exactly
     * one of the two is selected.
     */
    private JRadioButton _summaryRadio;

    /**
     * Selects the stacked plot card through stackedPlotRadioButtonActionPerformed.
     */
    private JRadioButton _stackedPlotRadio;


    /** The element type, -1 if unknown. */
    private int _elemType = -1;

    /** The site data. */
    private WQMassInjectionSiteData _data;

    /**
     * Set by fillPanel and passed unchanged to both summary cards in fillSummaryPanels.
     */
    private WQMassInjectionSet _miSet;

    /**
     * Set by fillPanel; savePanel uses it as the key to look up site data in a set that a caller
     * supplies.
     */
    private WQMassInjectionSite _site;

    /**
     * Constituent set from the last fillPanel call, handed on to both summary cards.
     */
    private ConstituentSet _cSet;

    /**
     * Owning tree node, handed to both summary cards whenever they are filled.
     */
    private MassInjectSiteTreeNode _node;

    /**
     * Holds the summary and plot cards under the SUMMARY and PLOT keys.
     */
    private JPanel _cardPanel;

    /**
     * Summary card; fillSummaryPanels refills it.
     */
    private SummaryPanel _summaryPanel;

    /**
     * Stacked plot card; fillSummaryPanels refills it.
     */
    private SummaryPlotPanel _summaryPlotPanel;


    /**
     * Construct the panel.
     *
     * @param miSet the mass injection set reference
     * @param site the site reference
     * @param data the mass injection site data reference
     */
    public MassInjectSiteSummaryPanel(WQMassInjectionSet miSet, MassInjectionSite site, MassInjectionSiteData data, MassInjectSiteTreeNode node) {
        // The outer grid stacks, in order, the element row, the injection boxes, the display
        // radios and the card area.
        super(new GridBagLayout());

        // Only the node is kept here; the set, site and data reach the panel later through
        // fillPanel.
        _node = node;

        buildControls();
        // Must follow buildControls, because the listeners attach to radios that buildControls
        // creates.
        addListeners();
    }

    /**
     * Build the panel.
     */
    private void buildControls() {

        // ELEMENT TYPE
        JLabel lbl = WqI18n.create("MI.MassInjectionSitePanel.Label.Element").createJLabel();

        GridBagConstraints con = new GridBagConstraints();
        // With a RELATIVE gridx/gridy each component follows the previous
        // one, and a REMAINDER gridwidth ends the row. GridBagLayout copies the constraints on
        // add, so this one object is reused and every field is reset before each add.
        con.gridx = GridBagConstraints.RELATIVE;
        con.gridy = GridBagConstraints.RELATIVE;
        con.gridwidth = 1;
        con.weightx = 0;
        con.weighty = 0;
        con.anchor = GridBagConstraints.WEST;
        con.fill = GridBagConstraints.NONE;
        con.insets = RmaInsets.insets( 10, 10, 0, 5 );
        add( lbl, con );

        _elementTypeFld = new RmaJTextField();
        // Read-only; fillPanel writes the element kind and name into it.
        _elementTypeFld.setEditable( false );
        con.gridx = GridBagConstraints.RELATIVE;
        con.gridy = GridBagConstraints.RELATIVE;
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.weightx = 1;
        con.weighty = 0;
        con.anchor = GridBagConstraints.WEST;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.insets = RmaInsets.INSETS5505;
        add( _elementTypeFld, con );

        // Nested grid that places the injection type box and the reservoir box side by side on one
        // row of the outer panel.
        JPanel container = new JPanel(new GridBagLayout());
        con.gridx = GridBagConstraints.RELATIVE;
        con.gridy = GridBagConstraints.RELATIVE;
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.weightx = 1;
        con.weighty = 0;
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.insets = RmaInsets.insets( 0, 5, 0, 0 );
        add( container, con );


        //INJECTION POINTS (LEFT)

        JPanel injectionPointsPanel = new JPanel(new GridBagLayout());
        injectionPointsPanel.setBorder(BorderFactory.createTitledBorder(WqI18n.create("MI.MassInjectionSitePanel.Title.Type").getText()));

        con.gridx = GridBagConstraints.RELATIVE;
        con.gridy = GridBagConstraints.RELATIVE;
        con.gridwidth = 1;
        con.weightx = 0;
        con.weighty = 0;
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.NONE;
        con.insets = RmaInsets.INSETS5505;
        // A gridwidth of 1 leaves room so the reservoir box goes to the right on the same row.
        container.add(injectionPointsPanel, con);

        _pointInjectionRadio = WqI18n.create("MI.MassInjectionSitePanel.Radio.PointInjection").createJRadioButton();
        // Initial default only; fillPanel reselects from the stored injection type.
        _pointInjectionRadio.setSelected( true );
        con.gridx = GridBagConstraints.RELATIVE;
        con.gridy = GridBagConstraints.RELATIVE;
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.weightx = 0.001D;
        con.weighty = 0;
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.NONE;
        con.insets = RmaInsets.INSETS5505;
        injectionPointsPanel.add( _pointInjectionRadio, con );

        _alongElemInjectionRadio = WqI18n.create("MI.MassInjectionSitePanel.Radio.AlongElemInjection").createJRadioButton();

        con.gridx = GridBagConstraints.RELATIVE;
        con.gridy = GridBagConstraints.RELATIVE;
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.weightx = 0.001D;
        con.weighty = 0;
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.NONE;
        con.insets = RmaInsets.INSETS5505;
        injectionPointsPanel.add( _alongElemInjectionRadio, con );

        //RESERVOIR INJECTION (RIGHT)

        _resInjectPanel = new EnabledJPanel( new GridBagLayout() );
        String txt = WqI18n.create("MI.MassInjectionSitePanel.Title.ResInjection").getText();
        _resInjectPanel.setBorder( BorderFactory.createTitledBorder( txt) );

        con.gridx = GridBagConstraints.RELATIVE;
        con.gridy = GridBagConstraints.RELATIVE;
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.weightx = 1;
        con.weighty = 0;
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.insets = RmaInsets.INSETS5505;
        // REMAINDER closes the container row, and weightx 1 gives this box the spare width.
        container.add( _resInjectPanel, con );


        // The cast requires the factory to return an RmaJRadioButton; any other JRadioButton would
        // throw ClassCastException.
        _resDepthRadio = (RmaJRadioButton) WqI18n.create("MI.MassInjectionSitePanel.Radio.ResDepth").createJRadioButton();
        _resDepthRadio.setSelected( true );
        _resDepthRadio.setParameterId( Parameter.PARAMID_ELEV );
        con.gridx = GridBagConstraints.RELATIVE;
        con.gridy = GridBagConstraints.RELATIVE;
        con.gridwidth = 1;
        con.weightx = 0;
        con.weighty = 0;
        con.anchor = GridBagConstraints.WEST;
        con.fill = GridBagConstraints.NONE;
        con.insets = RmaInsets.INSETS5505;
        _resInjectPanel.add( _resDepthRadio, con );

        // fillPanel fills it with a ParamDouble built from the stored depth and the workspace unit
        // system.
        _resDepthFld = new RmaJDecimalField();
        con.gridx = GridBagConstraints.RELATIVE;
        con.gridy = GridBagConstraints.RELATIVE;
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.weightx = 1;
        con.weighty = 0;
        con.anchor = GridBagConstraints.WEST;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.insets = RmaInsets.INSETS5505;
        _resInjectPanel.add( _resDepthFld, con );

        _resElevRadio = (RmaJRadioButton)WqI18n.create("MI.MassInjectionSitePanel.Radio.ResElevation").createJRadioButton();
        _resElevRadio.setParameterId( Parameter.PARAMID_ELEV );
        con.gridx = GridBagConstraints.RELATIVE;
        con.gridy = GridBagConstraints.RELATIVE;
        con.gridwidth = 1;
        con.weightx = 0;
        con.weighty = 0;
        con.anchor = GridBagConstraints.WEST;
        con.fill = GridBagConstraints.NONE;
        con.insets = RmaInsets.INSETS5505;
        _resInjectPanel.add( _resElevRadio, con );

        _resElevFld = new RmaJDecimalField();
        con.gridx = GridBagConstraints.RELATIVE;
        con.gridy = GridBagConstraints.RELATIVE;
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.weightx = 1;
        con.weighty = 0;
        con.anchor = GridBagConstraints.WEST;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.insets = RmaInsets.INSETS5505;
        _resInjectPanel.add( _resElevFld, con );

        //SUMMARY RADIOS


        JPanel summaryPanel = new JPanel(new GridBagLayout());
        con.gridx = GridBagConstraints.RELATIVE;
        con.gridy = GridBagConstraints.RELATIVE;
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.weightx = 0;
        con.weighty = 0;
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.NONE;
        con.insets = RmaInsets.INSETS0000;
        add(summaryPanel, con);

        _summaryRadio = new JRadioButton(WqI18n.create("BC.BoundaryConditionsEditor.JunctionSummaryCardPanel.Summary").getText());
        _summaryRadio.setSelected(true);
        con.gridx = GridBagConstraints.RELATIVE;
        con.gridy = GridBagConstraints.RELATIVE;
        con.gridwidth = 1;
        con.weightx = 0;
        con.weighty = 0;
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.NONE;
        con.insets = RmaInsets.INSETS5505;
        summaryPanel.add(_summaryRadio, con);

        _stackedPlotRadio = new JRadioButton(WqI18n.create("BC.BoundaryConditionsEditor.JunctionSummaryCardPanel.StackedPlot").getText());
        con.gridx = GridBagConstraints.RELATIVE;
        con.gridy = GridBagConstraints.RELATIVE;
        con.gridwidth =GridBagConstraints.REMAINDER;
        con.weightx = 0;
        con.weighty = 0;
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.NONE;
        con.insets = RmaInsets.INSETS5505;
        summaryPanel.add(_stackedPlotRadio, con);

        // CardLayout first shows the first card added, SUMMARY, which matches _summaryRadio
        // starting out selected.
        _summaryPanel = new SummaryPanel();
        _summaryPlotPanel = new SummaryPlotPanel();

        _cardPanel = new JPanel(new CardLayout());
        _cardPanel.add(_summaryPanel, SUMMARY);
        _cardPanel.add(_summaryPlotPanel, PLOT);


        con.gridx = GridBagConstraints.RELATIVE;
        con.gridy = GridBagConstraints.RELATIVE;
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.weightx = 1;
        // weighty 1 lets the card area take all the spare vertical space, so the grid rows above
        // keep their natural height.
        con.weighty = 1;
        con.anchor = GridBagConstraints.NORTHWEST;
        con.fill = GridBagConstraints.BOTH;
        con.insets = RmaInsets.INSETS5555;
        add(_cardPanel, con);

        // Grouping makes the summary and plot choices exclusive.
        ButtonGroup summaryRadios = new ButtonGroup();
        summaryRadios.add(_summaryRadio);
        summaryRadios.add(_stackedPlotRadio);

        // RADIO BUTTON GROUPS

        ButtonGroup injectionTypeRadios = new ButtonGroup();
        injectionTypeRadios.add( _pointInjectionRadio );
        injectionTypeRadios.add( _alongElemInjectionRadio );

        ButtonGroup resInjectionRadios = new ButtonGroup();
        resInjectionRadios.add( _resDepthRadio );
        resInjectionRadios.add( _resElevRadio );

        // POPULATE THE UI
        injectionTypeRadioAction();
        // Sets the initial enabled states. At this point _elemType is -1, so resInjection is
        // false, the reservoir box is disabled, and useDepth is false, which disables both value
        // fields.
        resInjectionPointRadioAction();
    }

    /**
     * Add listeners for the UI components.
     */
    protected void addListeners() {

        // Each injection type and reservoir radio recomputes the enabled states when clicked.
        _pointInjectionRadio.addActionListener( e -> injectionTypeRadioAction() );

        _alongElemInjectionRadio.addActionListener( e -> injectionTypeRadioAction() );

        _resDepthRadio.addActionListener( e -> resInjectionPointRadioAction() );

        _resElevRadio.addActionListener( e -> resInjectionPointRadioAction() );

        // The method reference receives the event; the plot handler takes none.
        _summaryRadio.addActionListener(this::summaryRadioButtonActionPerformed);

        _stackedPlotRadio.addActionListener( e -> stackedPlotRadioButtonActionPerformed());

    }


    /**
     * Card key for the summary view, used both when the card is added and when it is shown.
     */
    private static final String SUMMARY = "SUMMARY";

    /**
     * Card key for the stacked plot view.
     */
    private static final String PLOT = "PLOT";

    /**
     * Action listener for summary radio button.
     * Shows the summary.
     * @param event
     */
    private void summaryRadioButtonActionPerformed(ActionEvent event) {
        ((CardLayout)_cardPanel.getLayout()).show(_cardPanel, SUMMARY);
    }

    /**
     * Action listener for plot radio button.
     * Shows the plot.
     */
    private void stackedPlotRadioButtonActionPerformed() {
        ((CardLayout)_cardPanel.getLayout()).show(_cardPanel, PLOT);
    }

    /**
     * Listener - injection point radio button method.
     */
    private void injectionTypeRadioAction() {
        // The reservoir box is enabled only for point injection on element type 0. For example,
        // point on a reservoir enables it, while along-element on a reservoir, or point on a
        // reach, disables it. The depth and elevation fields are recomputed here only when the box
        // becomes enabled.
        boolean point = _pointInjectionRadio.isSelected();
        // element type 0 is a reservoir
        boolean resInjection = point && (getElementType() == 0);
        _resInjectPanel.setEnabled( resInjection );
        if (resInjection) {
            resInjectionPointRadioAction();
        }
    }

    /**
     * Get the boundary condition location element type, -1, unknown,
     * 0, Reservoir, 1, Reach, 2, Junction.
     *
     * @return 0, 1 or 2 for Reservoir, Reach or Junction, -1 if unknown.
     */
    private int getElementType() {
        // Holds -1 until fillPanel sees a junction or subdomain reference.
        return _elemType;
    }

    /**
     * Listener - reservoir point injection radio button method.
     */
    private void resInjectionPointRadioAction() {
        // With the box enabled, depth selected turns on the depth field and elevation selected
        // turns on the elevation field. With the box disabled, both fields are turned off
        // whichever radio is chosen.
        boolean useDepth = _resDepthRadio.isSelected() && _resInjectPanel.isEnabled();
        _resDepthFld.setEnabled( useDepth && _resInjectPanel.isEnabled() );
        _resElevFld.setEnabled( (!useDepth) && _resInjectPanel.isEnabled() );
    }

    /**
     * Fill the UI with data.
     *
     * @param miSet mass injection set reference
     * @param site the site reference
     * @param data the site data
     * @param cset the known constituents
     */
    public void fillPanel(WQMassInjectionSet miSet, WQMassInjectionSite site, WQMassInjectionSiteData data, ConstituentSet cset) {
        // References are stored before the null check, so later calls to fillSummaryPanels use
        // them even when no data was given.
        _miSet = miSet;
        _site = site;
        _data = data;
        _cSet = cset;

        // With null data the controls keep their previous values and the summary cards are not
        // refilled.
        if( data == null )
            return;
        WQSubDomainRef sdr;
        WQSubDomainJunctionRef jct;
        // POPULATE ELEMENT TYPE (0 reservoir, 1 reach, 2 junction)
        if ((jct = (WQSubDomainJunctionRef) data.getSubDomainJunctionRef()) != null) {
            _elementTypeFld.setText("Junction - ".concat( jct.getName() ) );
            _elemType = 2;
            _pointInjectionRadio.setSelected( true );
            _alongElemInjectionRadio.setEnabled( false);
        }
        else if ((sdr = (WQSubDomainRef) data.getSubDomainRef()) != null) {
            String name = "Reach";
            _elemType = 1;
            // Only a RESERVOIR_1DV subdomain counts as a reservoir (0); every other subdomain type
            // is labelled Reach (1).
            if (sdr.getType() == SubDomainType.RESERVOIR_1DV) {
                name = "Reservoir";
                _elemType = 0;
            }
            _elementTypeFld.setText(name.concat(" - ").concat(sdr.getName()));
            // The panel is reused across fillPanel calls, so the radio is re-enabled in case an
            // earlier fill came from a junction.
            _alongElemInjectionRadio.setEnabled( true);
        }
        else if ((jct = (WQSubDomainJunctionRef) data.getSubDomainJunctionRef()) != null) {
            _elementTypeFld.setText("Junction - " + jct.getName());
            _elemType = 2;
            _pointInjectionRadio.setSelected( true );
            _alongElemInjectionRadio.setEnabled( false);
        }

        // If neither reference is present, _elemType keeps its previous value.
        MassInjectionType ft = data.getMassInjectionType();
        MassInjectionReservoirType rt = data.getMassInjectionReservoirType();
        double depth = data.getReservoirInjectionDepth();
        double elev = data.getReservoirInjectionElevation();
        // For example, stored Distrbuted on a reach selects along-element, while stored Distrbuted
        // on a junction falls through to point.
        if( ft == MassInjectionType.Distrbuted && _elemType != 2 ) {
            _alongElemInjectionRadio.setSelected( true );
        }else{
            _pointInjectionRadio.setSelected( true );
        }
        // Any type other than Elevation, including null, selects depth.
        if( rt == MassInjectionReservoirType.Elevation ) {
            _resElevRadio.setSelected( true );
        } else {
            _resDepthRadio.setSelected( true );
        }

        // Both values are wrapped with the elevation parameter id and the current workspace unit
        // system.
        int uSystem = ClientApp.Workspace().getUnitSystem();
        _resDepthFld.setValue( new ParamDouble( depth, Parameter.PARAMID_ELEV, uSystem, 3 ) );
        _resElevFld.setValue( new ParamDouble( elev, Parameter.PARAMID_ELEV, uSystem, 3 ) );
        // The summary cards are filled first, and then the enabled states are recomputed because
        // the element type and radios may have changed above.
        fillSummaryPanels();
        injectionTypeRadioAction();
        resInjectionPointRadioAction();
    }

    /**
     * Update all UI components on this panel with the data.
     */
    private void fillSummaryPanels() {
        // Both cards receive the same five references; the node lets them reach the tree node that
        // owns this panel.
        _summaryPanel.fillPanel(_miSet, _site, _data, _cSet, _node);
        _summaryPlotPanel.fillPanel(_miSet, _site, _data, _cSet, _node);
    }

    /**
     * Save the data in the UI.
     */
    public void savePanel(WQMassInjectionSet miSet) {

        // By default it writes into the data from the last fillPanel call. With a set given, it
        // writes into that set's data for _site, and it returns with nothing written if no data is
        // found.
        WQMassInjectionSet set = _miSet;
        WQMassInjectionSiteData siteData = _data;

        if (miSet != null) {
            siteData = miSet.getMassInjectionSiteData(_site);
        }
        if (siteData == null) {
            return;
        }

        // Point is the default; Distrbuted is written only when along-element is selected.
        MassInjectionType ft = MassInjectionType.Point;
        if( _alongElemInjectionRadio.isSelected() ) {
            ft = MassInjectionType.Distrbuted;
        }

        MassInjectionReservoirType rt = MassInjectionReservoirType.Depth;
        if( _resElevRadio.isSelected() ) {
            rt = MassInjectionReservoirType.Elevation;
        }
        // Both values are saved whichever reservoir radio is chosen and whether or not the fields
        // are enabled.
        double depth = _resDepthFld.getValue();
        double elev = _resElevFld.getValue();
        siteData.setMassInjectionType( ft );
        siteData.setMassInjectionReservoirType(rt);
        siteData.setReservoirInjectionDepth( depth );
        siteData.setReservoirInjectionElevation(elev);
    }

    public void updatePanel() {
        // Refreshes only the two summary cards; the radios and fields keep what the user entered.
        fillSummaryPanels();
    }
}
