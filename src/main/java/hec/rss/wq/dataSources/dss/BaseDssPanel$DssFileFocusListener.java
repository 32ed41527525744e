/*
 * Reports edits of the panel's DSS file field: when the field loses focus it fires a property
 * change from the last recorded file name to the current text.
 */
package hec.rss.wq.dataSources.dss;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class BaseDssPanel$DssFileFocusListener implements FocusListener{
    private BaseDssPanel panel;

    BaseDssPanel$DssFileFocusListener(BaseDssPanel panel) {
        this.panel = panel;
    }

    @Override
    public void focusGained(FocusEvent event) {
    }

    @Override
    public void focusLost(FocusEvent event) {
        this.panel.firePropertyChange(this.panel.getPropertyChangeName(), this.panel._oldDssFile, this.panel._dssFileNameText.getText());
        // Moving the baseline here makes the next focus loss report only changes made after this
        // one.
        this.panel._oldDssFile = this.panel._dssFileNameText.getText();
    }
}
