// Stand-in for the maker's UI library: wizard dialog stepping through named WizardPanels with Back/Next/Finish/Cancel.
package hec.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import rma.swing.RmaJDialog;

public class WizardDialog extends RmaJDialog {
    private JPanel _cards;
    private CardLayout _cardLayout;
    private final Map<String, WizardPanel> _panels = new LinkedHashMap<>();
    private WizardPanel _current;
    private JButton _backButton;
    private JButton _nextButton;
    private JButton _finishButton;
    private JButton _cancelButton;
    private boolean _validControlsNext;
    private boolean _built;

    public WizardDialog(Frame owner, boolean modal) {
        super(owner, modal);
        buildControls();
    }

    public WizardDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        buildControls();
    }

    /** Builds the card area and the button row; subclasses add their panels after calling this. */
    protected void buildControls() {
        if (_built) {
            return;
        }
        _built = true;
        _cardLayout = new CardLayout();
        _cards = new JPanel(_cardLayout);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(_cards, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        _backButton = new JButton("< Back");
        _nextButton = new JButton("Next >");
        _finishButton = new JButton("Finish");
        _cancelButton = new JButton("Cancel");
        buttons.add(_backButton);
        buttons.add(_nextButton);
        buttons.add(_finishButton);
        buttons.add(_cancelButton);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        _backButton.addActionListener(e -> goTo(_current == null ? null : _current.getBackPanelName(), false));
        _nextButton.addActionListener(e -> goTo(_current == null ? null : _current.getNextPanelName(), true));
        _finishButton.addActionListener(e -> {
            if (_current == null || _current.isValidPanel()) {
                dialogFinished();
            }
        });
        _cancelButton.addActionListener(e -> cancel());
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        setButtonState();
    }

    private void cancel() {
        dialogCanceled();
        setVisible(false);
    }

    private void goTo(String name, boolean forward) {
        if (name == null || !_panels.containsKey(name)) {
            return;
        }
        if (forward && _current != null && !_current.isValidPanel()) {
            return;
        }
        changingPanels(name);
        setCurrentPanel(name);
    }

    /** Adds a step under its panel name; the first one added is shown first. */
    public void addWizardPanel(WizardPanel panel) {
        String name = panel.getPanelName();
        _panels.put(name, panel);
        _cards.add(panel, name);
        if (_current == null) {
            setCurrentPanel(name);
        } else {
            setButtonState();
        }
    }

    public WizardPanel getCurrentPanel() {
        return _current;
    }

    public void setCurrentPanel(String name) {
        WizardPanel panel = _panels.get(name);
        if (panel == null) {
            return;
        }
        _current = panel;
        _cardLayout.show(_cards, name);
        setTitle(getTitle());
        setButtonState();
    }

    /** When set, Next is enabled only while the shown step is valid. */
    public void setValidPanelControlsNextButton(boolean b) {
        _validControlsNext = b;
        setButtonState();
    }

    /** Enables Back/Next/Finish for the shown step. */
    public void setButtonState() {
        if (_backButton == null) {
            return;
        }
        String back = _current == null ? null : _current.getBackPanelName();
        String next = _current == null ? null : _current.getNextPanelName();
        _backButton.setEnabled(back != null && _panels.containsKey(back));
        boolean hasNext = next != null && _panels.containsKey(next);
        _nextButton.setEnabled(hasNext && (!_validControlsNext || _current.isValidPanel()));
        _finishButton.setEnabled(_current != null && !hasNext);
    }

    /** Called before moving from the shown step to the named one. */
    protected void changingPanels(String nextPanelName) {
    }

    /** Finish pressed; closes the wizard. */
    protected void dialogFinished() {
        setVisible(false);
    }

    /** Cancel pressed or window closed. */
    protected void dialogCanceled() {
    }
}
