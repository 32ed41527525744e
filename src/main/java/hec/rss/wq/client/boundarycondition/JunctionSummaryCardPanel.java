/*
 * Shows one junction either as a summary table or as a stacked plot, two cards in a CardLayout
 * that two radio buttons switch between. fillPanel stores the junction and manager and refills
 * both cards. Choosing the plot button refills the plot again from those stored values before
 * showing it. Nothing appears in either card until fillPanel is called, since the constructor only
 * stores its arguments. validateData and save do nothing.
 */
package hec.rss.wq.client.boundarycondition;

import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.geometry.SubDomainBoundary;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import rma.swing.RmaInsets;

/**
 * Junction Summary panel
 */
public class JunctionSummaryCardPanel extends JPanel {

    /**
     * Card panel
     */
    private JPanel _cardPanel;
    /**
     * The two cards, registered as "SUMMARY" and "PLOT". The show calls must use these same
     * strings.
     */
    private JunctionSummaryPanel _junctionSummaryPanel;
    private JunctionSummaryPlotPanel _junctionSummaryPlotPanel;

    /**
     * Top radio buttons
     */
    private JRadioButton _summaryRadioButton;
    private JRadioButton _stackedPlotRadioButton;
    /**
     * Manager and boundary from the constructor or the latest fillPanel. The plot button reads
     * them.
     */
    private BoundaryConditionSetManager _wqSet;
    private SubDomainBoundary _boundary;

    /**
     * JunctionSummaryCardPanel Constructor.
     */
    public JunctionSummaryCardPanel(BoundaryConditionSetManager setManager, SubDomainBoundary boundary) {
        // initComponents runs before the fields are assigned, so it must not read _wqSet or
        // _boundary.
        initComponents();
        this._boundary = boundary;
        this._wqSet = setManager;
    }


    /**
     * initComponents
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        _cardPanel = new JPanel();
        _cardPanel.setLayout(new CardLayout());

        _junctionSummaryPanel = new JunctionSummaryPanel();
        _junctionSummaryPlotPanel = new JunctionSummaryPlotPanel();
        // CardLayout first shows the card added first, the summary, which matches the summary
        // button being preselected.
        _cardPanel.add(_junctionSummaryPanel, "SUMMARY");
        _cardPanel.add(_junctionSummaryPlotPanel, "PLOT");


        // Grouping makes the two buttons mutually exclusive.
        ButtonGroup topButtonGroup = new ButtonGroup();

        _summaryRadioButton = new JRadioButton(WqI18n.create("BC.BoundaryConditionsEditor.JunctionSummaryCardPanel.Summary").getText());
        _summaryRadioButton.setSelected(true);
        _stackedPlotRadioButton = new JRadioButton(WqI18n.create("BC.BoundaryConditionsEditor.JunctionSummaryCardPanel.StackedPlot").getText());

        topButtonGroup.add(_summaryRadioButton);
        topButtonGroup.add(_stackedPlotRadioButton);

        // Radio buttons fire an action on every click, so clicking the already selected plot
        // button refills the plot again.
        _stackedPlotRadioButton.addActionListener((java.awt.event.ActionEvent evt) -> {
            stackedPlotRadioButtonActionPerformed();
        });

        _summaryRadioButton.addActionListener((java.awt.event.ActionEvent evt) -> {
            summaryRadioButtonActionPerformed(evt);
        });


        setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        // The top row ends the grid row. Fill NONE anchored northwest keeps the buttons at their
        // natural size on the left, and a weighty of 0 gives this row no extra height.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        add(buildTopRadioButtonsPanel(), gridBagConstraints);

        // The same constraints object is reused, and each field is reset explicitly so that no
        // setting carries over from the top row. A weighty of 1 with fill BOTH gives the card
        // panel all remaining space.
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.INSETS5555;
        add(_cardPanel, gridBagConstraints);

    }

    /**
     * Builds the panel holding the summary and stacked plot radio buttons.
     */
    private JPanel buildTopRadioButtonsPanel() {
        // The default FlowLayout places the two buttons side by side.
        JPanel radioPanel = new JPanel();
        radioPanel.add(_summaryRadioButton);
        radioPanel.add(_stackedPlotRadioButton);
        return radioPanel;
    }

    private void summaryRadioButtonActionPerformed(ActionEvent evt) {
        CardLayout cl = (CardLayout) _cardPanel.getLayout();
        cl.show(_cardPanel, "SUMMARY");
    }

    private void stackedPlotRadioButtonActionPerformed() {
        // The plot is refilled from the most recent manager and boundary each time this button
        // is chosen. fillPanel updates them from its arguments.
        _junctionSummaryPlotPanel.fillPanel(_wqSet, _boundary);
        CardLayout cl = (CardLayout) _cardPanel.getLayout();
        cl.show(_cardPanel, "PLOT");
    }

    /**
     * Both fields are updated first, so a later plot click refills with this junction and manager.
     * The two cards' fillPanel methods take their arguments in opposite order.
     */
    public void fillPanel(SubDomainBoundary junction, BoundaryConditionSetManager wqManager) {
        _boundary = junction;
        _wqSet = wqManager;
        _junctionSummaryPanel.fillPanel(junction, wqManager);
        _junctionSummaryPlotPanel.fillPanel(wqManager, junction);
    }

    /**
     * validateData
     */
    public void validateData() {
    }

    /**
     * save
     */
    public void save() {
    }
}
