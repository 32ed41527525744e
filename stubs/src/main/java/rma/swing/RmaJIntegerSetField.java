// Stand-in for the maker's UI library: field for a set of integers such as "1,3,5-9".
package rma.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.TreeSet;

import javax.swing.JOptionPane;

public class RmaJIntegerSetField extends RmaJTextField {
    private String _chooserTitle = "Numbers";

    public RmaJIntegerSetField() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && isEditable() && isEnabled()) {
                    String s = JOptionPane.showInputDialog(RmaJIntegerSetField.this,
                            "Numbers and ranges, e.g. 1,3,5-9:", _chooserTitle, JOptionPane.PLAIN_MESSAGE);
                    if (s != null) {
                        setText(s);
                        setModified(true);
                    }
                }
            }
        });
    }

    public void setChooserDialogTitle(String title) {
        _chooserTitle = title;
    }

    /** The numbers, in order, each once; unreadable pieces are skipped. */
    public int[] getIntegerSet() {
        TreeSet<Integer> set = new TreeSet<>();
        for (String piece : getText().split("[,;\\s]+")) {
            piece = piece.trim();
            if (piece.isEmpty()) {
                continue;
            }
            try {
                int dash = piece.indexOf('-', 1);
                if (dash > 0) {
                    int a = Integer.parseInt(piece.substring(0, dash).trim());
                    int b = Integer.parseInt(piece.substring(dash + 1).trim());
                    for (int i = Math.min(a, b); i <= Math.max(a, b); i++) {
                        set.add(i);
                    }
                } else {
                    set.add(Integer.parseInt(piece));
                }
            } catch (NumberFormatException e) {
                // not a number or range
            }
        }
        return set.stream().mapToInt(Integer::intValue).toArray();
    }
}
