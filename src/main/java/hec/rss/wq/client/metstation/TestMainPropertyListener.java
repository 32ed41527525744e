/*
 * Writes the two met station sets edited in TestMain's dialog back to their GeoJSON files when the
 * dialog's ReturnStatus property changes. It holds the dialog, the shared ObjectMapper, and each
 * file paired with its set: file1 receives model1 and file2 receives model2.
 */
package hec.rss.wq.client.metstation;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;

import hec.rss.wq.ui.OkApplyCancelDialog;
import hec.wqenginecore.metstation.MetStationSet;
import hec.wqengineimpl.metstation.variable.AtmosphericPressure;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

class TestMainPropertyListener implements PropertyChangeListener{
    private MetStationSetDialog dialog;
    private ObjectMapper ojm;
    private File file1;
    private MetStationSet model1;
    private File file2;
    private MetStationSet model2;

    TestMainPropertyListener(MetStationSetDialog dialog, ObjectMapper imapper, File file3, MetStationSet pmodel1,
            File file4, MetStationSet pmodel2) {
        this.dialog = dialog;
        ojm = imapper;
        file1 = file3;
        model1 = pmodel1;
        file2 = file4;
        model2 = pmodel2;
    }

            @Override
    public void propertyChange( PropertyChangeEvent evt ) {
    // A new status of 0 skips everything. Any other status first commits the dialog's edits into
    // the models, then writes them. The cast requires the dialog to be an OkApplyCancelDialog.
    if( (Integer)evt.getNewValue() != 0 ) {

    ((OkApplyCancelDialog) dialog).saveDialog();

    // This changes the shared mapper itself, so the writer created next pretty-prints the JSON.
    ojm.enable( SerializationFeature.INDENT_OUTPUT );
    
    ObjectWriter writer = ojm.writerFor(MetStationSet.class);
    ojm.addMixIn(AtmosphericPressure.class, AtmosphericPressure.class);
    // Each file is written in its own try, so a failure on the first is logged and the second is
    // still attempted. FileOutputStream creates the file or truncates an existing one.
    try (OutputStream out = new FileOutputStream(file1)) { writer.writeValue(out, model1); }
    catch (Exception e){ Logger.getLogger(TestMain.class.getName()).log(Level.WARNING, "Error Reading stations set", e);}
   
    try (OutputStream out = new FileOutputStream(file2)) { writer.writeValue(out, model2); }
    catch (Exception e){ Logger.getLogger(TestMain.class.getName()).log(Level.WARNING, "Error Reading stations set", e);}
    }
    }
}
