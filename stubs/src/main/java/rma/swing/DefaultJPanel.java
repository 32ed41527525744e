// Stand-in for the maker's UI library: editor panel that marks itself modified on its controls' actions.
package rma.swing;

import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class DefaultJPanel extends AbstractJPanel implements ActionListener, ItemListener {
    public static final Insets INSETS0000 = RmaInsets.INSETS0000;
    public static final Insets INSETS0005 = RmaInsets.INSETS0005;
    public static final Insets INSETS0050 = RmaInsets.INSETS0050;
    public static final Insets INSETS0500 = RmaInsets.INSETS0500;
    public static final Insets INSETS0505 = RmaInsets.INSETS0505;
    public static final Insets INSETS0555 = RmaInsets.INSETS0555;
    public static final Insets INSETS2500 = RmaInsets.INSETS2500;
    public static final Insets INSETS5000 = RmaInsets.INSETS5000;
    public static final Insets INSETS5005 = RmaInsets.INSETS5005;
    public static final Insets INSETS5050 = RmaInsets.INSETS5050;
    public static final Insets INSETS5500 = RmaInsets.INSETS5500;
    public static final Insets INSETS5505 = RmaInsets.INSETS5505;
    public static final Insets INSETS5550 = RmaInsets.INSETS5550;
    public static final Insets INSETS5555 = RmaInsets.INSETS5555;

    public DefaultJPanel() {
    }

    public DefaultJPanel(LayoutManager layout) {
        super(layout);
    }

    /** Fills the controls from what the panel edits; nothing here. */
    public void fillPanel() {
    }

    @Override
    public boolean savePanel() {
        return true;
    }

    /** Saves pending edits when the panel is left. */
    @Override
    public void deselectPanel() {
        if (isModified()) {
            savePanel();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        setModified(true);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        setModified(true);
    }
}
