/*
 * Inserts a habitat table row from the Edit menu, first committing any cell still being edited so
 * its value is stored.
 */
package hec.rss.plugins.w2.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HabitatVolumeEditor$2 implements ActionListener {

    private HabitatVolumeEditor owner;

    HabitatVolumeEditor$2(HabitatVolumeEditor editor) {
        this.owner = editor;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner._habitatTable.commitEdit(true);
        this.owner._habitatTable.insertRow();
    }
}
