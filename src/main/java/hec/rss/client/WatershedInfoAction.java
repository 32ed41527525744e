package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.io.WatershedInfoFile;
import hec.io.Identifier;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import rma.util.RMAIO;

public class WatershedInfoAction extends AbstractAction{
    private WatershedInfoDialog _editor;
    private Identifier _openId;
    
    public WatershedInfoAction() {
        super("Watershed Info...");
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Must run before the reuse check so a dialog for a different watershed is never reshown.
        checkForSameWatershed();

        // if dialog is already open, just reactivate it
        if (_editor != null) {
            _editor.setVisible(true);
            return;
        }

        // if this is the first time or the watershed file changed, locate it
        if (_openId == null) {
            _openId = ClientApp.Workspace().getWatershedInfoFile().getWatershedInfoIdentifier();
            // With no watershed info identifier nothing opens, and _editor stays null, so the next
            // invocation tries again.
            if(_openId == null){
                return;
            }
        }

        // create a new watershed file editor for this watershed
        _editor = new WatershedInfoDialog(ClientApp.frame(), true, _openId);
        _editor.setLocationRelativeTo(ClientApp.frame());
        _editor.setVisible(true);
    }

    /**
     * invoke to determine if watershed file changed. If watershead directory changed, then a new editor must be invoked,
     * otherwise just reactivate the old one
     * 
     */
    private void checkForSameWatershed() {
        if (_openId == null) {
            return;
        }

        WatershedInfoFile wsFile = ClientApp.Workspace().getWatershedInfoFile();
        Identifier id = wsFile.getWatershedInfoIdentifier();
        // A missing current identifier is treated as a change and resets the editor.
        if (id != null) {
            if (RMAIO.pathsEqual(id.getPath(), _openId.getPath())) {
                return;
            }
        }

        // path has changed, need to open a new file
        _openId = null;
        _editor = null;
    }

}
