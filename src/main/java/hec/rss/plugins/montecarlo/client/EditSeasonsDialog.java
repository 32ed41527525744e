/*
 * Modal dialog, owned by a newly created frame, that keeps the season times passed to it;
 * buildControls adds no components.
 */
package hec.rss.plugins.montecarlo.client;

import hec.heclib.util.HecTime;

import java.awt.Frame;

import rma.swing.RmaJDialog;

public class EditSeasonsDialog extends  RmaJDialog {

    private HecTime[] _hecTime;
    public EditSeasonsDialog(HecTime[] hecTimes) {
        super(new Frame(), true);
        _hecTime=hecTimes;
        buildControls();
    }

    public void buildControls() {
    }
}
