/*
 * Panel that shows an object's toString in one centered label, or "<null>" when the object is
 * null.
 */
package hec.rss.wq.client.metstation;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TempNamedJPanel extends JPanel {
    public TempNamedJPanel(Object obj) {
        setLayout(new BorderLayout());
        add(new JLabel(obj != null ? obj.toString(): "<null>"), BorderLayout.CENTER);
    }
}
