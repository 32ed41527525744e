/*
 * Test driver for the met station set editor. main prints a run of spreadsheet-style column
 * labels, then queues TestMainRunnable on the Swing event thread, which calls showEditor.
 * showEditor builds two station sets, loading them from GeoJSON files in the temp directory when
 * the first file exists or creating sample sets otherwise, and opens a modeless
 * MetStationSetDialog. A TestMainPropertyListener writes both sets back to those files when the
 * dialog reports a nonzero return status, so the next run reloads them. TestMainWindowListener
 * ends the JVM when the dialog closes.
 */
package hec.rss.wq.client.metstation;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import hec.rss.wq.client.DataEditorPanel;
import hec.wqenginecore.metstation.MetStationSet;
import hec.wqengineimpl.metstation.WQMetStation;
import hec.wqengineimpl.metstation.WQMetStationSet;
import hec.wqengineimpl.metstation.variable.AtmosphericPressure;

import java.awt.Dialog;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Mainly used for jFrame testing purposes only
 *
 *
 */
public class TestMain {

    /**
     * Create and show a set of data editors.
     */
    public static void showEditor() throws IOException {

        WQMetStationSet model1;
        WQMetStationSet model2;
        WQMetStationSet model3;
        WQMetStationSet model4;

        // Both start as empty sets, so a failed read below leaves an empty set in place.
        model3 = new WQMetStationSet();
        model4 = new WQMetStationSet();

        File tempDir = new File(System.getProperty("java.io.tmpdir"));
        File file1 = new File(tempDir, "MetStationSet1.geojson" );
        File file2 = new File(tempDir, "MetStationSet2.geojson" );

        ObjectMapper ojm = new ObjectMapper();

        // Registers every Jackson module that ServiceLoader finds on the classpath.
        ojm.registerModules(ObjectMapper.findModules());

        List dataSources = new ArrayList();
        // Only the first file's presence is checked. The second file is read in the same branch,
        // and if it is missing or unreadable the error is logged and model4 stays empty.
        if (file1.exists()) {
            ObjectReader reader = ojm.readerFor(MetStationSet.class);
            ojm.addMixIn(AtmosphericPressure.class, AtmosphericPressure.class);
            try ( InputStream in = new FileInputStream(file1)) {
                model3 = reader.readValue(in);
            } catch (Exception e) { Logger.getLogger(TestMain.class.getName()).log(Level.WARNING, "Error Reading stations set", e);}
             try ( InputStream in = new FileInputStream(file2)) {
                model4 = reader.readValue(in);
            } catch (Exception e) { Logger.getLogger(TestMain.class.getName()).log(Level.WARNING, "Error Reading stations set", e);}
            model1 = model3;
            model2 = model4;
        }
        else{
            // Sample data: set 1 gets two active stations, S1 and S2, and set 2 has no stations.
            model1 = new WQMetStationSet();
            model1.setName("Station Set 1");
            model1.setDescription("Station Set 1");
            model2 = new WQMetStationSet();
            model2.setName("Station Set 2");
            model2.setDescription("Description Station Set 2");
            GeometryFactory gf = new GeometryFactory();
            WQMetStation gage = new WQMetStation();
            gage.setName("S1");
            // Coordinate takes x then y, so S1 is placed at x -121, y 35.
            gage.setGeometry(gf.createPoint(new Coordinate(-121, 35)));
            gage.setActive(true);
            WQMetStation gage2 = new WQMetStation();
            gage2.setName("S2");
            gage2.setGeometry( gf.createPoint( new Coordinate(-120, 34)));
            gage2.setActive( true );
            model1.getStations().add( gage );
            model1.getStations().add( gage2 );
        }

        dataSources.add(model1);
        dataSources.add(model2);

        try {
            // If the system look and feel cannot be set, the failure is logged and Swing keeps its
            // current look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(DataEditorPanel.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(DataEditorPanel.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(DataEditorPanel.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(DataEditorPanel.class.getName()).log(Level.SEVERE, null, ex);
        }

        // create the dialog
        MetStationSetDialog dialog = new MetStationSetDialog(new JFrame(), Dialog.ModalityType.MODELESS);
        dialog.setTitle("Met Dataset Editor");
        dialog.addWindowListener(new TestMainWindowListener());
        dialog.pack();

        final MetStationSet pmodel1 = model1;
        final MetStationSet pmodel2 = model2;

        final File file3 = file1;
        final File file4 = file2;

        // Fires only on "ReturnStatus" changes. The listener then saves the dialog and writes
        // pmodel1 to file1 and pmodel2 to file2.
        dialog.addPropertyChangeListener("ReturnStatus",
                new TestMainPropertyListener(dialog, ojm, file3, pmodel1, file4, pmodel2));

        // show the dialog
        dialog.setVisible(true);
    }

    public static void main(String[] args) {

        StringBuffer sb = new StringBuffer();

        // Prints labels for i from 0 to 255. Below 26 a label is one letter (0 gives "A", 25 gives
        // "Z"); after that a leading letter from i / 26 - 1 is added. So 26 gives "AA", 27 gives
        // "AB", and 255 gives "IV", since 255 % 26 = 21 is V and 255 / 26 - 1 = 8 is I.
        for( int i = 0; i < 256; i++ ) {
            sb.setLength( 0 );

            sb.insert( 0, (char) (i % 26 + 65) );
            if( i / 26 > 0 )
            sb.insert( 0, (char) ( (i / 26 - 1 ) % 26 + 65 ) );
            System.out.println( sb.toString() );
        }
        // Schedule a job for the event dispatching thread:
        // creating and showing this application's GUI.
        SwingUtilities.invokeLater(new TestMainRunnable());
    }
}
