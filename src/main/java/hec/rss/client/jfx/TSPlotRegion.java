/*
 * Lays out four placeholder labels and an embedded Swing G2dPanel chart in a padded vertical box;
 * refresh and setTimestamp do nothing.
 */
package hec.rss.client.jfx;

import hec.gfx2d.G2dPanel;

import java.awt.Dimension;

import javafx.embed.swing.SwingNode;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class TSPlotRegion extends VBox
{
    public void refresh()
    {
    }

    public void buildContent()
    {
        // Each call appends the children again, so calling it twice shows everything twice.
        setPadding(new Insets(5, 5, 5, 5));
        getChildren().add(new Label("Plot 1"));
        getChildren().add(new Label("Plot 2"));
        getChildren().add(new Label("Plot 3"));
        getChildren().add(new Label("Plot 4"));

        // The SwingNode takes its sizes from the panel: 400 by 300 preferred and 200 by 200
        // minimum.
        SwingNode swingNode = new SwingNode();
        G2dPanel g2dPanel = new G2dPanel();
        g2dPanel.buildDefaultComponents();
        g2dPanel.setPreferredSize(new Dimension(400, 300));
        g2dPanel.setMinimumSize(new Dimension(200, 200));
        swingNode.setContent(g2dPanel);

        getChildren().add(swingNode);
    }

    @Override
    protected void layoutChildren()
    {
        super.layoutChildren();
    }

    public void setTimestamp(long time)
    {
    }
}
