/*
 * Appends a row to the end of the habitat table from the Edit menu, first committing any cell
 * still being edited.
 */
package hec.rss.plugins.w2.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HabitatVolumeEditor$3 implements ActionListener {

    private HabitatVolumeEditor owner;

    HabitatVolumeEditor$3(HabitatVolumeEditor editor) {
        this.owner = editor;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner._habitatTable.commitEdit(true);
        this.owner._habitatTable.appendRow();
    }
}
