/*
 * Builds a form with two mutually exclusive radio buttons: one for output at an even time interval
 * picked from a combo box, and one for output every given number of steps entered in an integer
 * field. The constructor builds the nested GridBag panels, then attaches listeners. Both paths
 * call outputRadioAction, so only the sub-panel under the selected radio is enabled. Each
 * sub-panel sits below its radio button and is indented from it. The AlternativePanel methods
 * leave the controls and the alternative untouched, and both savePanel overloads return true, so
 * this tab never stops a save.
 */
package hec.rss.wq.client;

import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.rss.client.AlternativePanel;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.model.TimeStepUtil;
import hec.rss.wq.util.WqI18n;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJIntegerField;

public class AltWqOutputOptionsPanel extends AbstractEditorPanel implements AlternativePanel {

    /**
     * Resolved once when the class loads; this text is both the titled border of the options panel
     * and the value getTabname returns.
     */
    private static final String tabName = WqI18n.create("Alt.OutputOptionsPanel.Tabname").getText();
    private EnabledJPanel _optionsPanel;

    /**
     * Selected by default in buildControls, which is why the even-interval sub-panel starts
     * enabled.
     */
    private JRadioButton _outputEvenRadio;
    /**
     * Holds the interval label and combo box; outputRadioAction sets its enabled state from
     * _outputEvenRadio.
     */
    private EnabledJPanel _outputEvenPanel;
    private RmaJComboBox<TimeStepUtil> _outputEvenCombo;

    private JRadioButton _outputSelectedRadio;
    /**
     * Holds the steps label and integer field; outputRadioAction sets its enabled state from
     * _outputSelectedRadio.
     */
    private EnabledJPanel _outputSelectedPanel;
    private RmaJIntegerField _outputSelectedFld;

    public AltWqOutputOptionsPanel(){
        super(new GridBagLayout());
        // addListeners must run after buildControls because it dereferences the radio buttons that
        // buildControls creates.
        buildControls();
        addListeners();
    }

    protected void buildControls() {

        _optionsPanel = new EnabledJPanel(new GridBagLayout());
        _optionsPanel.setBorder(BorderFactory.createTitledBorder(tabName));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        // A tiny nonzero weighty lets this cell take the leftover vertical space. Because fill is
        // HORIZONTAL, the panel keeps its preferred height, and the NORTHWEST anchor pins the form
        // to the top-left instead of centering it.
        gbc.weighty = 0.0001;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
        add(_optionsPanel, gbc);

        _outputEvenRadio = WqI18n.create("Alt.OutputOptionsPanel.Radio.EvenTimeInterval").createJRadioButton();
        _outputEvenRadio.setSelected(true);
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        // REMAINDER ends the row after each component, so the radio, its sub-panel and the second
        // radio stack vertically in the options panel.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        _optionsPanel.add(_outputEvenRadio, gbc);

        _outputEvenPanel = new EnabledJPanel(new GridBagLayout());
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.001;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        // The larger left inset, 15 against the usual 5, indents the sub-panel under its radio
        // button, and the zero bottom inset keeps it close to the next row.
        gbc.insets = RmaInsets.insets(5, 15, 0, 5);
        _optionsPanel.add(_outputEvenPanel, gbc);

        JLabel outputEvenLabel = WqI18n.create("Alt.OutputOptionsPanel.Label.EvenTimeInterval").createJLabel();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        _outputEvenPanel.add(outputEvenLabel, gbc);

        JLabel outputTimeLabel = WqI18n.create("Alt.OutputOptionsPanel.Label.OutputTimeInterval").createJLabel();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        // A width of 1 leaves the row open, so the combo box added next lands to the right of this
        // label on the same row.
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        _outputEvenPanel.add(outputTimeLabel, gbc);

        // The choices come from TimeStepUtil.getDefinedValues and are read once, when the panel is
        // built.
        _outputEvenCombo = new RmaJComboBox<TimeStepUtil>(TimeStepUtil.getDefinedValues());
        outputTimeLabel.setLabelFor(_outputEvenCombo);
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0001;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        _outputEvenPanel.add(_outputEvenCombo, gbc);

        _outputSelectedRadio = WqI18n.create("Alt.OutputOptionsPanel.Radio.OutputTimeInterval").createJRadioButton();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        _optionsPanel.add(_outputSelectedRadio, gbc);

        _outputSelectedPanel = new EnabledJPanel(new GridBagLayout());
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.001;
        gbc.weighty = 0.001;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, 15, 0, 5);
        _optionsPanel.add(_outputSelectedPanel, gbc);

        JLabel stepsLabel = WqI18n.create("Alt.OutputOptionsPanel.Label.StepsBetweenOutput").createJLabel();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        _outputSelectedPanel.add(stepsLabel, gbc);

        _outputSelectedFld = new RmaJIntegerField(1,10);
        // The field is limited to a minimum of 1 and may not be left empty, so the
        // steps-between-output count stays at least one.
        _outputSelectedFld.setMinValue(1);
        _outputSelectedFld.setEmptyOk(false);
        stepsLabel.setLabelFor(_outputSelectedFld);
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0001;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
        _outputSelectedPanel.add(_outputSelectedFld,gbc);


        // The group makes selecting one radio deselect the other, so after each outputRadioAction
        // exactly one sub-panel is enabled.
        ButtonGroup bg = new ButtonGroup();
        bg.add(_outputEvenRadio);
        bg.add(_outputSelectedRadio);

        // Called here so the initial enabled states match the default selection before any click:
        // the even-interval panel enabled, the steps panel disabled.
        outputRadioAction();
    }

    /**
     * Both radios share one handler because a click on either one changes the selection state of
     * both.
     */
    private void addListeners(){
        //Setting up the listeners
        _outputEvenRadio.addActionListener(evt -> outputRadioAction());
        _outputSelectedRadio.addActionListener(evt -> outputRadioAction());
    }

    /**
     * Each sub-panel's enabled state is set from its own radio's selection rather than toggled, so
     * repeated calls give the same result.
     */
    private void outputRadioAction(){
        _outputEvenPanel.setEnabled(_outputEvenRadio.isSelected());
        _outputSelectedPanel.setEnabled(_outputSelectedRadio.isSelected());
    }

    @Override
    public String getTabname() {
        return tabName;
    }

    @Override
    public void fillPanel(NamedType type) {

    }

    @Override
    public boolean savePanel(NamedType type) {
        return true;
    }

    @Override
    public void setSystem(RssSystem system) {

    }

    @Override
    public boolean savePanel(RssAlt alt) {
        return true;
    }

    @Override
    public void clearPanel() {

    }
}
