// Stand-in for the maker's UI library: grid bag constraints built in one call.
package rma.swing;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class RmaGridBagConstraints extends GridBagConstraints {
    public RmaGridBagConstraints() {
    }

    public RmaGridBagConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx,
            double weighty, int anchor, int fill, Insets insets, int ipadx, int ipady) {
        set(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx, ipady);
    }

    public void set(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty,
            int anchor, int fill, Insets insets, int ipadx, int ipady) {
        this.gridx = gridx;
        this.gridy = gridy;
        this.gridwidth = gridwidth;
        this.gridheight = gridheight;
        this.weightx = weightx;
        this.weighty = weighty;
        this.anchor = anchor;
        this.fill = fill;
        this.insets = insets == null ? new Insets(0, 0, 0, 0) : (Insets) insets.clone();
        this.ipadx = ipadx;
        this.ipady = ipady;
    }
}
