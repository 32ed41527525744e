/*
 * Edits the reverse reservoir yield settings of an alternative. It shows a demand-rule panel above
 * a maximum-iterations row that also holds the inherited clear-all button. fillPanel loads values
 * from the RssAlt's ReverseReservoirYieldAnalysis, with iterations defaulting to 25 when there is
 * none. savePanel builds a new analysis from the panel, puts it on the alternative and returns
 * true. _demPanel, _maxIterationFld, _clearAll and _editor are inherited fields.
 */
package hec.rss.client;

import hec.lang.NamedType;
import hec.rss.model.ReverseReservoirYieldAnalysis;
import hec.rss.model.RssAlt;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJIntegerField;

public class ReverseReservoirYieldAnalysisPanel extends YieldAnalysisPanelBase {

    ReverseReservoirYieldAnalysisPanel(AlternativeEditor alternativeEditor) {
        super(alternativeEditor);
        // The editor is stored before buildControls runs, because the demand-rule panel is built
        // with it.
        _editor = alternativeEditor;
        buildControls();
        super.addClearAllActionListener();
    }

    private void buildControls() {
        GridBagConstraints c;

        // The casts in fillPanel and savePanel depend on _demPanel being this subtype.
        _demPanel = new ReverseYieldDemandRulePanel(_editor);
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = RmaInsets.INSETS5505;
        add(_demPanel, c);

        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        // This tiny weight gives almost all extra height to the demand panel above.
        c.weighty = 0.001;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5, 5, 5, 5);
        add(createMaxIterationsPanel(), c);
    }

    private JPanel createMaxIterationsPanel() {
        GridBagConstraints c = new GridBagConstraints();
        JPanel p = new JPanel(new GridBagLayout());

        // label
        JLabel label = new JLabel("Maximum Iterations:");
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.INSETS0000;
        p.add(label, c);

        // input field
        _maxIterationFld = new RmaJIntegerField();
        // Negative iteration counts are refused by the field.
        _maxIterationFld.setMinValue(0);
        label.setLabelFor(_maxIterationFld);
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5, 5, 0, 5);
        p.add(_maxIterationFld, c);

        // Clear All starts disabled. The constructor attaches its listener only after
        // buildControls has added it.
        _clearAll.setEnabled(false);
        c = new GridBagConstraints();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0.0;
        c.weighty = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.insets(5, 5, 0, 0);
        p.add(_clearAll, c);

        return p;
    }


    public void fillPanel(NamedType alternative) {
        // Any other alternative type is ignored, and the panel keeps its current values.
        if (!(alternative instanceof RssAlt)) {
            return;
        }
        RssAlt alt = (RssAlt) alternative;
        ReverseReservoirYieldAnalysis yield = alt.getReverseReservoirYieldAnalysis();
        ((ReverseYieldDemandRulePanel) _demPanel).fillPanel(yield, alt);

        // max iterations
        if (yield != null) {
            _maxIterationFld.setValue(yield.getMaxIterations());
        } else {
            _maxIterationFld.setValue(25);  // default value
        }
    }

    public boolean savePanel(RssAlt alternative) {
        // The alternative's existing analysis is replaced by a new one built from the panel
        // values.
        ReverseReservoirYieldAnalysis yield = new ReverseReservoirYieldAnalysis(alternative);
        yield.setMaxIterations(_maxIterationFld.getValue());
        ((ReverseYieldDemandRulePanel) _demPanel).savePanel(yield);
        alternative.setReverseReservoirYieldAnalysis(yield);
        return true;
    }

    public void clearPanel() {
        // Clearing resets the iterations to the same default of 25 that fillPanel uses when there
        // is no analysis.
        _demPanel.clearPanel();
        _maxIterationFld.setValue(25);  // default value
    }
}
