/*
 * Opens a JavaFX window of 1000 by 700 pixels that shows a PlotCanvas backed by a
 * SimpleStorageStoragePlotModel.
 */
package hec.rss.client.jfx;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public class NewFXMain extends Application {

    @Override
    public void start(Stage stage) {
        final PlotCanvas ca = new PlotCanvas();
        final ReservoirCanvas resC = new ReservoirCanvas();

        SimpleStorageStoragePlotModel plotModel = new SimpleStorageStoragePlotModel();
        ca.setModel(plotModel);

        StackPane p = new StackPane();
        p.getChildren().add(ca);
        Scene scene = new Scene(p, 1000, 700);
        stage.setTitle("Hello World!");
        stage.setScene(scene);
        stage.show();

    }


    public static void main(String[] args) {
        // launch creates an instance of this class, calls start on the JavaFX application thread,
        // and returns only after the application exits.
        launch(args);
    }
}
