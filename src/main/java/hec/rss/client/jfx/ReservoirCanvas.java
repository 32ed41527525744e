/*
 * Draws a hierarchical layout of reservoir-system elements as JavaFX shapes inside a resizable
 * region. setLayout stores the layout and runs its doLayout. Each later layoutChildren pass clears
 * the children and finds the bounding box of the node coordinates. It then builds two LinearScale
 * mappings from layout to pixel coordinates and rebuilds one shape and two labels per node that
 * has an element, plus one line per edge. Fill colours come from a 100-entry palette indexed by
 * each node's branch number. setLayout must run before the region is laid out at a nonzero size,
 * because layoutChildren reads the layout directly.
 */
package hec.rss.client.jfx;

import hec.rss.client.graph.hierarchical.HierarchicalLayout;
import hec.rss.client.graph.hierarchical.HierarchicalLayout.LayoutEdge;
import hec.rss.client.graph.hierarchical.HierarchicalLayout.LayoutNode;
import hec.rss.model.DiversionElement;
import hec.rss.model.Element;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Shape;
import javafx.scene.text.Text;

public class ReservoirCanvas extends Region
{
    /**
     * Set by setLayout; its node positions are read on every layoutChildren pass.
     */
    private HierarchicalLayout layout;
    /**
     * Palette filled by initColors and indexed by branch modulo 100, so branches 3 and 103 share a
     * colour.
     */
    private Color[] colors = new Color[100];
    /**
     * Rebuilt on every layout pass from the current size; w2l maps a layout coordinate to a pixel
     * coordinate.
     */
    private LinearScale x;
    private LinearScale y;

    public ReservoirCanvas()
    {
        // Fills the palette at construction so layoutChildren finds a colour in every slot.
        initColors(0);
    }

    public void setLayout(HierarchicalLayout layout)
    {
        this.layout = layout;
        this.layout.doLayout();
    }

    @Override
    protected void layoutChildren()
    {
        double height = getHeight();
        double width = getWidth();
        // ignore invalid width and height
        if (height == 0d || width == 0d)
        {
            return;
        }

        // Each pass rebuilds everything, so shapes from an earlier size are discarded rather than
        // piling up.
        getChildren().clear();

        List nodes = layout.getNodes();

        // Bounding box of all node positions; it defines the domain of both scales.
        double maxX = Double.NEGATIVE_INFINITY;
        double minX = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;

        for (Object node1 : nodes) {
            LayoutNode node = (LayoutNode) node1;
            if (node.x > maxX) {
                maxX = node.x;
            }
            if (node.x < minX) {
                minX = node.x;
            }
            if (node.y > maxY) {
                maxY = node.y;
            }
            if (node.y < minY) {
                minY = node.y;
            }
        }

        // keep a non-empty range when all nodes share a coordinate
        int buffer = 10;
        // Example: a single node at x=5 gives minX=maxX=5, widened to -5..15 so the scale has a
        // nonzero span. The same 10 also serves as the pixel margin below.
        if (minX == maxX) {
            minX -= buffer;
            maxX += buffer;
        }
        if (minY == maxY) {
            minY -= buffer;
            maxY += buffer;
        }

        x = new LinearScale(minX, maxX, buffer, width - 2*buffer);
        // screen y grows downwards, so the y scale is flipped
        y = new LinearScale(maxY, minY, buffer, height - 2*buffer);

        List shapes = new ArrayList();
        List edgeLines = new ArrayList();

        for (Object node1 : nodes) {
            LayoutNode node = (LayoutNode) node1;

            if (node.element != null) {
                Shape shape = null;
                double nX = x.w2l(node.x);
                double nY = y.w2l(node.y);
                double textX;

                // Shape depends on element type, and textX places the labels just right of the
                // shape's right edge.
                if (node.element instanceof ReservoirElement)
                {
                    double rad = 10;

                    // Upward triangle 20 pixels wide and tall, centred on the node.
                    Polygon tri = new Polygon();
                    tri.getPoints().addAll(new Double[]{
                            nX, nY - rad,
                            nX - rad, nY + rad,
                            nX + rad, nY + rad});

                    shape = tri;
                    textX = nX + 15;
                }
                else if (node.element instanceof DiversionElement)
                {
                    double len = 10;

                    // Seven points trace an arrow pointing right: the head spans nY-10..nY+10, and
                    // a 10-pixel tail 10 pixels high extends left of the centre.
                    Polygon diamond = new Polygon();
                    diamond.getPoints().addAll(new Double[]{
                            nX, nY - len,
                            nX + len, nY,
                            nX, nY + len,
                            nX, nY + len/2,
                            nX - len, nY + len/2,
                            nX - len, nY - len/2,
                            nX, nY - len/2
                    });

                    shape = diamond;
                    textX = nX + 15;
                }
                else if (node.element instanceof ReachElement)
                {
                    double len = 10;

                    // Upright bar 10 pixels wide and 20 tall; its label starts at nX+10, 5 pixels
                    // past the right edge.
                    Polygon rect = new Polygon();
                    rect.getPoints().addAll(new Double[]{
                            nX - len/2, nY - len,
                            nX + len/2, nY - len,
                            nX + len/2, nY + len,
                            nX - len/2, nY + len
                    });

                    shape = rect;
                    double halfWidth = len / 2;
                    textX = nX + len;
                }
                else if (node.element instanceof JunctionElement
                        && ((JunctionElement) node.element).isDownstreamControlLocation())
                {
                    double len = 10;

                    Polygon rect = new Polygon();
                    rect.getPoints().addAll(new Double[]{
                            nX - len, nY - len,
                            nX + len, nY - len,
                            nX + len, nY + len,
                            nX - len, nY + len
                    });

                    shape = rect;
                    textX = nX + 15;
                }
                else
                {
                    double len = 10;

                    Circle circle = new Circle();
                    circle.setRadius(len);
                    circle.setCenterX(nX);
                    circle.setCenterY(nY);

                    shape = circle;
                    textX = circle.getCenterX() + len + 5;
                    nY = circle.getCenterY();
                }

                shape.setStrokeWidth(2);
                shape.setStroke(Color.BLUE);
                // The branch number picks the palette colour, and the fill is a copy at alpha 0.8
                // so the edges beneath stay faintly visible.
                int colorIdx = node.branch;
                Color fillColor = colors[colorIdx % 100];
                shape.setFill(new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), 0.8));

                shapes.add(shape);

                Text text = new Text();
                Element element = node.element;
                String name = element != null ? element.getName() : "";
                text.setText(name);
                text.setX(textX);
                // Name sits at the node's centre height; the info line below is 10 pixels lower.
                text.setY(nY);
                shapes.add(text);

                Text textBatch = new Text();
                // For branch 2 and depth 4 this reads "B:2, D:4".
                String infoText = element != null ? "B:" + Integer.toString(colorIdx) + ", D:" + Integer.toString(node.depth) : "";

                textBatch.setText(infoText);
                textBatch.setX(textX);
                textBatch.setY(nY + 10);
                shapes.add(textBatch);
            }

            // Edges are drawn for every node, including nodes with no element, so connections
            // passing through such nodes still appear.
            for (int j = 0; j < node.edges.size(); j++) {
                LayoutEdge edge = node.edges.get(j);

                Line line = new Line();
                line.setStartX(x.w2l(edge.source.x));
                line.setEndX(x.w2l(edge.target.x));
                line.setStartY(y.w2l(edge.source.y));
                line.setEndY(y.w2l(edge.target.y));
                line.setFill(Color.BLACK);
                line.setStrokeWidth(1);
                line.setStroke(Color.BLACK);

                edgeLines.add(line);
            }
        }

        // edges first so the node shapes and labels are drawn on top
        getChildren().addAll(edgeLines);
        getChildren().addAll(shapes);
    }

    /**
     * Fills all 100 slots with opaque colours; 1 - Math.random() keeps each component in (0, 1],
     * so no component is exactly zero.
     */
    public void initColors(long i)
    {
        Random random = new Random(i);

        for (int idx = 0; idx < 100; idx++) {

            double red = 1 - Math.random();
            double green = 1 - Math.random();
            double blue = 1 - Math.random();

            colors[idx] = new Color(red, green, blue, 1.0);
        }
    }
}
