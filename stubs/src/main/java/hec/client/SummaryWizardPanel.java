// Stand-in for the maker's UI library: summary wizard panel.
package hec.client;

public class SummaryWizardPanel extends hec.gui.WizardPanel {
}
