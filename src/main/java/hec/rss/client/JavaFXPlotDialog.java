/*
 * Shows a JavaFX plot inside a Swing JFrame through a JFXPanel. initAndShowGUI sizes and shows the
 * frame on the calling thread, then queues initScene on the JavaFX application thread. There, a
 * PlotCanvas with a SimpleStorageStoragePlotModel is placed in a StackPane scene with an
 * alice-blue fill.
 */
package hec.rss.client;

import hec.rss.client.jfx.PlotCanvas;
import hec.rss.client.jfx.ReservoirCanvas;
import hec.rss.client.jfx.SimpleStorageStoragePlotModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import javax.swing.JFrame;

public class JavaFXPlotDialog extends JFrame implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
	// Any action event delivered to this listener throws UnsupportedOperationException.
	throw new UnsupportedOperationException("Not supported yet.");
    }

    public void initAndShowGUI() {
	final JFXPanel fxPanel = new JFXPanel();
	add(fxPanel);
	setSize(1000, 500);
	setLocationByPlatform(true);
	setVisible(true);
	setAlwaysOnTop(true);
	// JavaFX scene objects must be built on the JavaFX application thread, so scene creation is
	// queued with Platform.runLater instead of running on the Swing thread.
	Platform.runLater(new Runnable() {
	    @Override public void run() {
		initScene(fxPanel);
	    }
	});
    }
    
	static void initScene(JFXPanel fxPanel) {
		// This method is invoked on Platform thread
		PlotCanvas cw = new PlotCanvas();
		cw.setModel(new SimpleStorageStoragePlotModel());
		ReservoirCanvas rc = new ReservoirCanvas();
		StackPane sPane = new StackPane();
		sPane.getChildren().add(cw);
		Scene scene = new Scene(sPane, Color.ALICEBLUE);
		fxPanel.setScene(scene);
	
	}
}
