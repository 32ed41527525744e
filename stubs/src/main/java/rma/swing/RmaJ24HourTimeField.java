// Stand-in for the maker's UI library: 24-hour time field "HHMM"; a short entry is completed when focus
// leaves ("8" becomes "0800", "830" becomes "0830").
package rma.swing;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.Document;

import rma.swing.text.MilitaryTimeDocument;

public class RmaJ24HourTimeField extends RmaJTextField {
    private boolean _displayMsgInQueue = true;

    public RmaJ24HourTimeField() {
        super(4);
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                complete();
            }
        });
    }

    @Override
    protected Document createDefaultModel() {
        return new MilitaryTimeDocument();
    }

    private void complete() {
        String t = getText().trim();
        if (t.length() == 1 || t.length() == 2) {
            setText((t.length() == 1 ? "0" : "") + t + "00");
        } else if (t.length() == 3) {
            setText("0" + t);
        }
    }

    /** Whether messages about the entry wait for the event queue (so a table edit can finish first). */
    public void setDisplayMsgInQueue(boolean inQueue) {
        _displayMsgInQueue = inQueue;
    }
}
