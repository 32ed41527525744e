/*
 * Shows eight checkboxes split into a hydrodynamic column and a constituent column, and copies
 * their states to and from the OutputVariableOptions inside an alternative's water quality
 * options. fillPanel reads the flags from an RssAlt and remembers that alternative. savePanel
 * writes the checkbox states back to the given alternative or, when passed null, to the remembered
 * one. Alternatives without water quality options are skipped in both directions, and clearPanel
 * only unchecks the boxes. Each checkbox maps to one getter and one setter on
 * OutputVariableOptions.
 */
package hec.rss.wq.client;

import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.rss.client.AlternativePanel;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.wq.model.AltWaterQualityOptions;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.OutputVariableOptions;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;

public class AltWqOutputVariablesPanel extends AbstractEditorPanel implements AlternativePanel{

    private EnabledJPanel _outputPanel;
    private EnabledJPanel _leftPanel; //Hydrodynamic Variables
    private EnabledJPanel _rightPanel; //Constituent Variables

    private JCheckBox _cellVolumeCheck;
    private JCheckBox _cellFlowCheck;
    private JCheckBox _cellVelocityCheck;
    private JCheckBox _cellMassCheck;
    private JCheckBox _heatBudgetTermsCheck;
    private JCheckBox _nsmPathwaysCheck;
    private JCheckBox _nsmDerivedCheck;
    private JCheckBox _generalPathwaysCheck;

    /**
     * Set by fillPanel for any RssAlt, even one without water quality options. savePanel(RssAlt)
     * uses it as the target when passed null, and clearPanel does not reset it.
     */
    private RssAlt _alternative;

    public AltWqOutputVariablesPanel(){
        super(new GridBagLayout());
        buildControls();
    }

    private void buildControls(){
        _outputPanel = new EnabledJPanel(new GridBagLayout());
        String tabName = WqI18n.create("Alt.OutputVarPanel.Title").getText();
        _outputPanel.setBorder(BorderFactory.createTitledBorder(tabName));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        // Weights of 1.0 with fill BOTH let the titled panel grow with the tab in both directions.
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5505;
        add(_outputPanel, gbc);

        //Hydrodynamic Variables
        _leftPanel = new EnabledJPanel(new GridBagLayout());
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        // A width of 1 leaves the row open, so the right panel is placed beside this one, giving
        // two columns.
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0001;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
        _outputPanel.add(_leftPanel, gbc);

        _rightPanel = new EnabledJPanel(new GridBagLayout());
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // Only the right column has a nonzero weightx, so spare width goes to its cell and the
        // left column keeps its preferred width.
        gbc.weightx = 0.0001;
        gbc.weighty = 0.0001;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
        _outputPanel.add(_rightPanel,gbc);

        buildLeftPanel();
        buildRightPanel();
    }

    private void buildLeftPanel(){
        JLabel leftLabel = WqI18n.create("Alt.OutputVarPanel.Label.HydroVariables").createJLabel();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        // Each label and checkbox ends its row, so the entries stack vertically under the column
        // heading.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
        _leftPanel.add(leftLabel,gbc);

        _cellVolumeCheck = WqI18n.create("Alt.OutputVarPanel.Check.CellVolume").createJCheckBox();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        _leftPanel.add(_cellVolumeCheck, gbc);

        _cellFlowCheck = WqI18n.create("Alt.OutputVarPanel.Check.CellFlow").createJCheckBox();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        _leftPanel.add(_cellFlowCheck, gbc);

        _cellVelocityCheck = WqI18n.create("Alt.OutputVarPanel.Check.CellVelocity").createJCheckBox();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        _leftPanel.add(_cellVelocityCheck, gbc);

    }

    protected void buildRightPanel(){
        JLabel rightLabel = WqI18n.create("Alt.OutputVarPanel.Label.ConstituentVariables").createJLabel();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
        _rightPanel.add(rightLabel, gbc);

        _cellMassCheck  = WqI18n.create("Alt.OutputVarPanel.Check.CellMass").createJCheckBox();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        _rightPanel.add(_cellMassCheck, gbc);

        _heatBudgetTermsCheck = WqI18n.create("Alt.OutputVarPanel.Check.HeatBudget").createJCheckBox();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        _rightPanel.add(_heatBudgetTermsCheck, gbc);

        _nsmPathwaysCheck = WqI18n.create("Alt.OutputVarPanel.Check.NsmPathways").createJCheckBox();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        _rightPanel.add(_nsmPathwaysCheck, gbc);

        _nsmDerivedCheck = WqI18n.create("Alt.OutputVarPanel.Check.NsmVariables").createJCheckBox();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        _rightPanel.add(_nsmDerivedCheck, gbc);

        _generalPathwaysCheck = WqI18n.create("Alt.OutputVarPanel.Check.GeneralPathways").createJCheckBox();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        // The small weighty on the last checkbox takes the spare height below it, keeping the
        // column packed against the top.
        gbc.weighty = 0.0001;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        _rightPanel.add(_generalPathwaysCheck, gbc);

    }

    @Override
    public String getTabname() {
        return "Output Variables";
    }

    @Override
    public void fillPanel(NamedType type) {
        // Anything other than an RssAlt leaves both the remembered alternative and the checkboxes
        // unchanged.
        if (!(type instanceof RssAlt)){
            return;
        }
        _alternative = (RssAlt)type;
        // Returning here leaves the checkboxes as the last fill or clear set them; they are not
        // reset for an alternative without water quality options.
        if (!_alternative.hasWaterQualityOptions()){
            return;
        }

        AltWaterQualityOptions options = _alternative.getWaterQualityOptions();
        OutputVariableOptions outputOptions = options.getOutputVariableOptions();

        // Each box is set from its matching flag. For example, if an alternative's options report
        // cell flow but not cell volume, the Cell Flow box ends up checked and the Cell Volume box
        // unchecked.
        _cellVolumeCheck.setSelected(outputOptions.shouldOutputCellVolume());
        _cellFlowCheck.setSelected(outputOptions.shouldOutputCellFlow());
        _cellVelocityCheck.setSelected(outputOptions.shouldOutputCellVelocity());
        _cellMassCheck.setSelected(outputOptions.shouldOutputCellMass());
        _heatBudgetTermsCheck.setSelected(outputOptions.shouldOutputHeatBudget());
        _nsmPathwaysCheck.setSelected(outputOptions.shouldOutputNsmPathways());
        _nsmDerivedCheck.setSelected(outputOptions.shouldOutputNsmVaribles());
        _generalPathwaysCheck.setSelected(outputOptions.shouldOutputGeneralPathways());
    }

    @Override
    public boolean savePanel(NamedType type) {
        // A non-RssAlt is ignored and reported as a successful save.
        if (type instanceof RssAlt){
            return savePanel((RssAlt)type);
        }
        return true;
    }

    @Override
    public void setSystem(RssSystem system) {

    }

    @Override
    public boolean savePanel(RssAlt alt) {

        RssAlt ralt;
        // When passed null, the alternative last given to fillPanel is written instead. If
        // fillPanel has never received an RssAlt, both are null and nothing is written.
        if (alt == null) ralt = _alternative;
        else ralt = alt;

        if (ralt != null) {
            // Without water quality options there is no OutputVariableOptions to update, so the
            // boxes are not saved and the method still returns true.
            if (ralt.hasWaterQualityOptions()) {
                AltWaterQualityOptions options = ralt.getWaterQualityOptions();
                OutputVariableOptions outputOptions = options.getOutputVariableOptions();
                // The setters mirror the getters read in fillPanel one for one, so a fill followed
                // by a save with no clicks writes back the same flags.
                outputOptions.setOutputCellVolume(_cellVolumeCheck.isSelected());
                outputOptions.setOutputCellFlow(_cellFlowCheck.isSelected());
                outputOptions.setOutputCellVelocity(_cellVelocityCheck.isSelected());
                outputOptions.setOutputCellMass(_cellMassCheck.isSelected());
                outputOptions.setOutputHeatBudget(_heatBudgetTermsCheck.isSelected());
                outputOptions.setOutputNsmPathways(_nsmPathwaysCheck.isSelected());
                outputOptions.setOutputNsmVaribles(_nsmDerivedCheck.isSelected());
                outputOptions.setOutputGeneralPathways(_generalPathwaysCheck.isSelected());
            }
        }
        // Every path returns true, so this panel never makes a save fail.
        return true;
    }

    @Override
    public void clearPanel() {
        // Only the checkboxes are reset; _alternative still refers to the last filled alternative,
        // so a later savePanel(null) writes all-false flags to it.
        _cellVolumeCheck.setSelected(false);
        _cellFlowCheck.setSelected(false);
        _cellVelocityCheck.setSelected(false);
        _cellMassCheck.setSelected(false);
        _heatBudgetTermsCheck.setSelected(false);
        _nsmPathwaysCheck.setSelected(false);
        _nsmDerivedCheck.setSelected(false);
        _generalPathwaysCheck.setSelected(false);
    }
}
