package hec.rss.client;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
  A class to display the Every Time Step option in the DecisionIntervalPanel class.
 */
class EveryTimeStepPanel extends JPanel {
  final DecisionIntervalPanel decisionPanel;

  EveryTimeStepPanel(DecisionIntervalPanel panel) {
    super();
    decisionPanel = panel;
    createPanel();
  }

  public void createPanel() {
    buildPanel();
  }

  protected void buildPanel() {
    // A dummy label to keep the component off the border
    JLabel currentPanelLabel = new JLabel("");
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.weighty = 1.0;
    gbc.insets = new Insets(5, 5, 0, 5);
    this.add(currentPanelLabel, gbc);
  }

  public void saveForm() {
    // This option stores no settings of its own; saving only records the owner's current card
    // index as the decision interval.
    decisionPanel._decisionSch.setCurrentDecisionInterval(decisionPanel._currentCardPanel);
  }
}
