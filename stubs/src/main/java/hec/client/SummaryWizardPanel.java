// Stand-in for the maker's UI library: last wizard step showing a summary text.
package hec.client;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SummaryWizardPanel extends hec.gui.WizardPanel {
    private final JLabel _title = new JLabel("Summary");
    private final JTextArea _text = new JTextArea();

    public SummaryWizardPanel() {
        super(new BorderLayout(5, 5));
        _title.setFont(_title.getFont().deriveFont(Font.BOLD));
        _text.setEditable(false);
        add(_title, BorderLayout.NORTH);
        add(new JScrollPane(_text), BorderLayout.CENTER);
    }

    @Override
    public String getPanelName() {
        return "Summary";
    }

    @Override
    public boolean isValidPanel() {
        return true;
    }

    public void setPanelTitle(String title) {
        _title.setText(title);
    }

    public void setSummaryText(String text) {
        _text.setText(text);
        _text.setCaretPosition(0);
    }
}
