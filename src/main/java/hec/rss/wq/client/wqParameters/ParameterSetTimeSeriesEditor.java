/*
 * Modal dialog that lets the user pick a parameter's time series source, either a DSS record or a
 * state variable, and returns the choice through one of two callbacks. A combo box of
 * WQParameterTimeSeriesType values drives a CardLayout panel whose cards are keyed by each type's
 * toString, so changing the combo changes the visible card. The fill methods can preselect a type
 * and its value. On OK, the callback for the selected type receives either a new DssData built
 * from the DSS panel or the selected StateVariable. Both OK and Cancel dispose the dialog.
 */
package hec.rss.wq.client.wqParameters;

import hec.rss.model.StateVariable;
import hec.rss.wq.dataSources.dss.DssPlotPanel;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.StateVariableIdentifier;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.parameter.WQParameterTimeSeriesType;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJPanel;

final class ParameterSetTimeSeriesEditor extends RmaJDialog {
    private final List<StateVariable> _stateVariables;
    /**
     * Called on OK only when DSS is the selected type, with a fresh DssData each time.
     */
    private final Consumer<DssData> _dssSelectedAction;
    /**
     * Called on OK only when StateVariable is the selected type; the argument is null if no table
     * row is selected.
     */
    private final Consumer<StateVariable> _stateVariableSelectedAction;
    private RmaJComboBox<WQParameterTimeSeriesType> _typeComboBox;
    private ButtonCmdPanel _okCancelPanel;
    private DssPlotPanel _dssPanel;
    private RmaJPanel _cardPanel;
    private StateVariablePanel _stateVariablePanel;

    ParameterSetTimeSeriesEditor(Window owner, List<StateVariable> stateVariables, Consumer<DssData> dssSelectedAction, Consumer<StateVariable> stateVariableSelectedAction) {
        super(owner, WqI18n.create("Parameter.TimeSeriesEditor.Title").getText(), true);
        this.setSize(730, 500);
        this.setMinimumSize(new Dimension(440, 220));
        this._dssSelectedAction = dssSelectedAction;
        this._stateVariableSelectedAction = stateVariableSelectedAction;
        this._stateVariables = stateVariables;
        // buildComponents must run first, because the listeners dereference _typeComboBox,
        // _cardPanel and _okCancelPanel, which stay null until it has run.
        this.buildComponents();
        this.addListeners();
    }

    private void addListeners() {
        this._typeComboBox.addActionListener(evt -> {
            CardLayout layout = (CardLayout) this._cardPanel.getLayout();
            // The card name is the selected type's toString, which matches the names given in
            // buildCardPanel; requireNonNull throws if the combo has no selection.
            layout.show(this._cardPanel, Objects.requireNonNull(this._typeComboBox.getSelectedItem()).toString());
        });
        this._okCancelPanel.getButton(ButtonCmdPanel.OK_BUTTON).addActionListener(evt -> {
            // Enum constants are singletons, so identity comparison is enough. If neither type
            // matches, no callback runs but the dialog still closes.
            if (this._typeComboBox.getSelectedItem() == WQParameterTimeSeriesType.DSS) {
                DssData data = new DssData();
                data.setDssPath(this._dssPanel.getDssPath());
                data.setDssFilePath(this._dssPanel.getDssFilePath());
                this._dssSelectedAction.accept(data);
            } else if (this._typeComboBox.getSelectedItem() == WQParameterTimeSeriesType.StateVariable) {
                this._stateVariableSelectedAction.accept(this._stateVariablePanel.getSelectedStateVariable());
            }

            // Runs after either branch, so OK always closes the dialog once the callback returns.
            this.dispose();
        });
        this._okCancelPanel.getButton(ButtonCmdPanel.CANCEL_BUTTON).addActionListener(evt -> {
            this.dispose();
        });
    }

    private void buildComponents() {
        this.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        RmaJPanel typePanel = new RmaJPanel(new GridBagLayout());
        JLabel typeLabel = WqI18n.create("Parameter.TimeSeriesEditor.TypeLabel").createJLabel();
        // RELATIVE makes each component follow the previous one.
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        typePanel.add(typeLabel, gbc);
        this._typeComboBox = new RmaJComboBox();
        this._typeComboBox.setModel(new DefaultComboBoxModel<>(WQParameterTimeSeriesType.values()));
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        // REMAINDER ends the row. The tiny weightx gives the combo the spare
        // width while the label keeps its size.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.001;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        typePanel.add(this._typeComboBox, gbc);
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS0000;
        // The type row takes a whole grid row with no weight, so it keeps its preferred size and
        // gets no extra space.
        this.add(typePanel, gbc);
        this._cardPanel = this.buildCardPanel();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // The card panel takes all extra space.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5505;
        this.add(this._cardPanel, gbc);
        this._okCancelPanel = new ButtonCmdPanel();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        // The tiny weighty, set against the card panel's 1.0, gives nearly all extra height to the
        // cards and keeps the buttons at the bottom right.
        gbc.weighty = 0.001;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5555;
        this.add(this._okCancelPanel, gbc);
        // The combo has no listener yet, so this fires nothing; DSS is also the first card added,
        // and CardLayout shows the first card by default, so the combo and the cards agree.
        this._typeComboBox.setSelectedItem(WQParameterTimeSeriesType.DSS);
        this.setModified(false);
    }

    private RmaJPanel buildCardPanel() {
        CardLayout layout = new CardLayout();
        RmaJPanel panel = new RmaJPanel(layout);
        this._dssPanel = new DssPlotPanel(false, false);
        this._stateVariablePanel = new StateVariablePanel(this._stateVariables);
        // Card names must equal the enum toString values that the combo listener passes to
        // CardLayout.show.
        panel.add(this._dssPanel, WQParameterTimeSeriesType.DSS.toString());
        panel.add(this._stateVariablePanel, WQParameterTimeSeriesType.StateVariable.toString());
        return panel;
    }

    /**
     * The dialog is already built, so changing the combo fires the listener and shows the state
     * variable card. The matching row is then selected by name; if no row matches, the selection
     * is left as it was.
     */
    final void fill(StateVariableIdentifier stateVariable) {
        this._typeComboBox.setSelectedItem(WQParameterTimeSeriesType.StateVariable);
        this._stateVariablePanel.setSelectedStateVariable(stateVariable);
    }

    /**
     * Shows the DSS card through the combo listener, then loads the given data into the DSS panel.
     */
    final void fill(DssData data) {
        this._typeComboBox.setSelectedItem(WQParameterTimeSeriesType.DSS);
        this._dssPanel.fillPanel(data);
    }
}
