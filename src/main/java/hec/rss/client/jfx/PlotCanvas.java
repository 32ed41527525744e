/*
 * Draws a stacked system-storage chart in a JavaFX Region, with one horizontal band per reservoir.
 * Each band shows its balance curve, zone markers and a vertical axis, and the chart adds shared
 * zone lines, a bottom axis and a current-storage line. layoutChildren does all the work: it
 * clears the children, picks a display mode from the model's units string, sizes the bands from
 * the region height, and builds a pair of linear scales per band. It then converts curve values
 * through those scales into polygons, paths, lines and axes. The setters only store state for the
 * next layout pass, while setTime and refreshZone pass straight through to the model.
 */
package hec.rss.client.jfx;

import hec.rss.client.graph.hierarchical.HierarchicalLayout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Bounds;
import javafx.geometry.Point3D;
import javafx.geometry.Side;
import javafx.scene.Group;
import javafx.scene.chart.NumberAxis;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Line;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

import rma.lang.RmaMath;

public class PlotCanvas extends Region {
    /**
     * Positions inside each per-reservoir scale list: entry 0 is the horizontal scale and entry 1
     * the vertical one, matching the order in which layoutChildren adds them.
     */
    public static final int X = 0, Y = 1;
    /**
     * One list per reservoir, each holding its horizontal and vertical scale; cleared and rebuilt
     * on every layout pass so indices match reservoir indices.
     */
    private List<List<Scale>> scales = new ArrayList<>();
    private List<Rectangle2D> reservoirBounds = new ArrayList<>();
    private SystemStoragePlotModel model;
    private HierarchicalLayout layout;
    private List<Line> curveLines;
    private List<Ellipse> points;
    private List<Text> reservoirLabels;
    /**
     * For each zone, the index of its last point in a reservoir curve, built as running totals of
     * the model's per-zone point counts.
     */
    private int[] zoneEndIndices;
    private List<Line> zoneLines;
    private List<Text> zoneLabels;
    private double offset = 0, maxLabelWidth = 0, lastLabelWidth = 0, leftMargin = 25;
    /**
     * barHeight is the pixel height of one reservoir band; percentRange is the upper data bound on
     * both axes in percent mode.
     */
    private double barHeight, percentRange, percentScale, topMargin = 0;
    private Rectangle2D.Double plotArea;
    /**
     * Fill colours for the area under each balance curve, used in turn by colorIndex and wrapping
     * after the fourth.
     */
    private Color[] curveColors = new Color[] {Color.AQUA, Color.AQUAMARINE, Color.SKYBLUE, Color.STEELBLUE};
    private int colorIndex;
    private boolean showCurves = true;
    private Color[] zoneColors = new Color[] {Color.DARKBLUE, Color.GREEN, Color.YELLOW, Color.RED, Color.PURPLE};
    /**
     * Chosen in layoutChildren from the model's units; a units string other than "%", "ft" or
     * "ac-ft" leaves the previous mode in place.
     */
    private ZoneDisplayMode displayMode = ZoneDisplayMode.STORAGE;

    /**
     * Runs initialize on the layout as it is stored, so a null layout throws a
     * NullPointerException before the model is set.
     */
    public void setModelAndLayout(SystemStoragePlotModel model, HierarchicalLayout layout) {
        (this.layout = layout).initialize();
        this.model = model;
    }

    /**
     * Only stores the model; the chart is rebuilt from it on the next layout pass.
     */
    public void setModel(SystemStoragePlotModel model) {
        this.model = model;
    }

    /**
     * When false, layoutChildren skips both the green fill up to each reservoir's current value
     * and the current system storage line.
     */
    public void setShowCurves(boolean showCurves) {
        this.showCurves = showCurves;
    }

    /**
     * Rebuilds every child node from scratch on each pass. Steps must stay in order: scales are
     * built before anything is converted through them, and children added later paint over earlier
     * ones.
     */
    @Override
    protected void layoutChildren() {
        if (model == null) {
            return;
        }

        String displayUnits;
        // In percent mode each zone after the first spans 100 units, so with 4 system zones
        // percentRange is 3 * 100 = 300.
        if ((displayUnits = model.getDisplayUnits()).equals("%")) {
            int sysStorageZoneCount = model.getSystemStorageZoneCount() - 1;
            percentScale = 100d;
            percentRange = sysStorageZoneCount * percentScale;
            displayMode = ZoneDisplayMode.PERCENT;
        } else if (displayUnits.equals("ft")) {
            displayMode = ZoneDisplayMode.ELEV;
        } else if (displayUnits.equals("ac-ft")) {
            displayMode = ZoneDisplayMode.STORAGE;
        }

        getChildren().clear();
        scales.clear();

        if (model == null) {
            return;
        }

        int reservoirCount = model.getReservoirCount();
        if (reservoirCount <= 0) {
            return;
        }

        plotArea = new Rectangle2D.Double();
        colorIndex = 0;


        //Find the index of the last point of each zone on
        //the curve.
        int[] numValPerZone = model.getNumValPerZone();
        // Example: per-zone counts {3, 4, 2} give end indices {2, 6, 8}, and index finishes at 9,
        // the total number of points per curve.
        zoneEndIndices = new int[numValPerZone.length];
        int index = 0;
        for (int i = 0, size = zoneEndIndices.length; i < size; i++) {
            index += numValPerZone[i];
            zoneEndIndices[i] = index - 1;
        }

        int sysStorageZoneCount = model.getSystemStorageZoneCount();

        //creates the label text of each system storage zone
        zoneLabels = new ArrayList<>();
        double zoneWidth = 0;
        // Each label's X is set here to the zone's data value at its end index, not to a pixel
        // position; it is turned into pixels later through the first reservoir's horizontal scale.
        for (int i = 0; i < sysStorageZoneCount; i++) {
            String sysStorageZoneNameAt = model.getSystemStorageZoneNameAt(i);
            Text text = new Text(sysStorageZoneNameAt);
            Bounds rect = text.getBoundsInParent();

            if (rect.getWidth() > maxLabelWidth) {
                maxLabelWidth = rect.getWidth();
            }
            if (i == sysStorageZoneCount - 1) {
                lastLabelWidth = rect.getWidth();
            }
            int ii = zoneEndIndices[i];
            double value = model.getSystemStorageZoneValueAt(ii);
            text.setX(value);
            text.setY(5 + rect.getHeight());
            zoneLabels.add(text);
            // Sums label widths plus 5 pixels each so the minimum region width can hold all zone
            // labels with 150 pixels to spare.
            zoneWidth += text.getBoundsInParent().getWidth() + 5.0;
        }
        offset = offset / 2d;
        setMinWidth(zoneWidth + 150);

        // Leaves room above the plot for the slanted zone labels, sized from the widest label
        // seen.
        topMargin = maxLabelWidth * .85 + 5;
        // Each band needs 50 pixels with 15-pixel gaps between bands: 3 reservoirs need 3 * 50 + 2
        // * 15 = 180 pixels, plus topMargin and 55 pixels below for the bottom axis and title.
        double height = 15 * (model.getReservoirCount() - 1) + (50 * model.getReservoirCount());
        // If the region is too short, the minimum height is raised and bands stay 50 pixels;
        // otherwise bands stretch to fill. Example: height 500, topMargin 45, 3 reservoirs gives
        // (500 - 45 - 55 - 30) / 3 ≈ 123.3 pixels per band.
        if (getHeight() < height + topMargin + 55) {
            setMinHeight(height + topMargin + 55);
            barHeight = 50;
        } else {
            barHeight = ((getHeight() - topMargin - 55) - (15 * (model.getReservoirCount() - 1))) / (double) model.getReservoirCount();
            height = getHeight() - topMargin - 55;
        }

        plotArea.y = topMargin;
        plotArea.height = height;
        // 60 pixels past the left margin leave room for the vertical axes drawn to the left of the
        // bands.
        plotArea.x = leftMargin + 60;
        // The right edge stops short by 90% of the last zone label's width so that label, drawn at
        // the last zone line, stays inside the region.
        plotArea.width = getWidth() - (lastLabelWidth * .9 + plotArea.getX());

        //paint text describing axis
        Text t = new Text();
        Text storageTitle = new Text();
        t.setFill(Color.BLACK);
        storageTitle.setFill(Color.BLACK);
        // Horizontal shift of the rotated vertical title, set per mode to fit its text.
        double xOffset = -45;
        switch(displayMode) {
            case ELEV:
                t.setText("Reservoir Elevation (ft)");
                storageTitle.setText("System Storage (ac-ft)");
                xOffset = -40;
                break;
            case PERCENT:
                t.setText("Reservoir Zone Percent Full (%)");
                storageTitle.setText("System Storage (%)");
                xOffset = -62;
                break;
            case STORAGE:
                t.setText("Reservoir Storage (ac-ft)");
                storageTitle.setText("System Storage (ac-ft)");
                xOffset = -45;
                break;
        }

        t.setTextAlignment(TextAlignment.CENTER);
        t.setRotate(-90);
        Group grp = new Group(t);
        grp.setLayoutX(xOffset);
        // Centres the rotated title vertically on the plot area using the group's bounds after
        // rotation.
        grp.setLayoutY(plotArea.getY() + plotArea.getHeight() / 2 - grp.getBoundsInParent().getWidth() / 2);

        storageTitle.setTextAlignment(TextAlignment.CENTER);
        Bounds b = storageTitle.getBoundsInParent();
        double x = (b.getMaxX() - b.getMinX()) / 2.0;
        double y = (b.getMaxY() - b.getMinY()) / 2.0;
        double z = (b.getMaxZ() - b.getMinZ()) / 2.0;
        storageTitle.setRotationAxis(new Point3D(x, y, z));
        storageTitle.setLayoutX(plotArea.getX() + plotArea.getWidth() / 2 - (storageTitle.getBoundsInParent().getWidth() / 2));
        storageTitle.setLayoutY(plotArea.getY() + plotArea.getHeight() + 45);

        getChildren().add(grp);
        getChildren().add(storageTitle);

        //draws the background rectangle of each reservoir and builds its scales

        int reservoirCount1 = model.getReservoirCount();

        for (int i = 0; i < reservoirCount1; i++) {
            //get float values from the model, to use when scaling
            Rectangle2D bounds;
            // Percent mode uses a square data range from 0 to percentRange on both axes for every
            // reservoir; the other modes take each reservoir's bounds from the model.
            switch (displayMode) {
                case ELEV:
                case STORAGE:
                    bounds = model.getReservoirBalanceBoundsAt(i);
                    break;
                case PERCENT:
                    bounds = new Rectangle2D.Double(0, 0, percentRange, percentRange);
                    break;
                default:
                    bounds = model.getReservoirBalanceBoundsAt(i);
                    break;
            }

            //add a generated bounds
            reservoirBounds.add(bounds);

            // Bands stack downward from the top margin, each offset by its height plus the
            // 15-pixel gap.
            double rectY = (i * (barHeight + 15)) + plotArea.y;

            Rectangle bar = new Rectangle(plotArea.x, rectY, plotArea.width, barHeight);
            getChildren().add(bar);
            bar.setStrokeWidth(1);
            bar.setStroke(Color.BLUE);
            bar.setFill(new Color(Color.SKYBLUE.getRed(), Color.SKYBLUE.getGreen(),
                    Color.SKYBLUE.getBlue(), .5d));


            //add all the scales
            List<Scale> scaleList = new ArrayList<>();
            // Horizontal scale relating the data range minX..maxX to the band's left..right edges;
            // w2l turns curve values into pixel positions through it.
            scaleList.add(new LinearScale(bounds.getMinX(), bounds.getMaxX(),
                    bar.getX(), bar.getX() + bar.getWidth()));
            // The pixel range runs from the band's bottom to its top, so larger data values are
            // drawn higher up.
            scaleList.add(new LinearScale(bounds.getMinY(), bounds.getMaxY(),
                    bar.getY() + bar.getHeight(), bar.getY()));
            scales.add(scaleList);
        }

        //draws the vertical zone lines that pass thru each curve on the graph
        zoneLines = new ArrayList<>();
        if (scales.size() > 0) {
            // Zone lines and labels all use the first reservoir's horizontal scale, so one
            // vertical line per zone crosses every band at the same x.
            Scale scale = scales.get(0).get(0);

            for (int i = 0; i < zoneLabels.size(); i++) {
                Color c = getZoneColor(i);
                Text label = zoneLabels.get(i);
                double xLoc = scale.w2l(label.getX());
                double xCopy = xLoc;
                double width = label.getBoundsInParent().getWidth();
                // Shifts the label left by 15% of its width and raises it by 40% of its width,
                // then rotates it to 315 degrees so its end sits near the zone line.
                xLoc -= width * .15;

                label.setX(xLoc);
                label.setY(label.getLayoutY() + topMargin - width * 0.4);
                label.setRotate(315.0); //slanted labels

                //line crossing each plot element
                Line line = new Line();
                line.setStartX(xCopy);
                line.setEndX(xCopy);
                line.setStartY(plotArea.getMinY());
                line.setEndY(plotArea.getMaxY());
                line.setFill(c);
                line.setStrokeWidth(2.5);
                line.setStroke(c);
                zoneLines.add(line);
            }
        }

        //adds the zone labels above the graph
        getChildren().addAll(zoneLabels);


        //number of points on each curve and number of zones
        int pointCount = index;
        int curveCount = numValPerZone.length;

        curveLines = new ArrayList<>();
        points = new ArrayList<>();

        //iterate over the curves and create a curved plot, with Polygons
        for (int i = 0; i < reservoirCount; i++) {
            double[][] curve = getReservoirCurve(i);
            if (curve != null) {
                //a point and a horizontal line at the end of each zone
                int curveLength = curve[0].length;
                for (int j = 0; j < curveCount; j++) {
                    // The marker sits at the curve's last x and at the curve's y at the end of
                    // zone j; the thin line then runs left from it to the curve's first x.
                    double[] zonePoint = {curve[0][curveLength - 1], curve[1][zoneEndIndices[j]]};
                    Scale scaleX = scales.get(i).get(0);
                    Scale scaleY = scales.get(i).get(1);
                    Color c = getZoneColor(j);
                    Ellipse ellipse = new Ellipse();
                    ellipse.setCenterX(scaleX.w2l(zonePoint[0]));
                    ellipse.setCenterY(scaleY.w2l(zonePoint[1]));
                    ellipse.setRadiusX(3.0);
                    ellipse.setRadiusY(2.0);
                    ellipse.setStroke(c);
                    ellipse.setFill(c);
                    points.add(ellipse);
                    ellipse.toFront();
                    Line line = new Line();
                    line.setStartX(scaleX.w2l(zonePoint[0]));
                    line.setEndX(scaleX.w2l(curve[0][0]));
                    line.setStartY(scaleY.w2l(zonePoint[1]));
                    line.setEndY(scaleY.w2l(zonePoint[1]));
                    line.setFill(c);
                    line.setStrokeWidth(0.4);
                    line.setStroke(c);
                    curveLines.add(line);
                }

                //area below the balance curve, closed at the bottom right
                double[] zonePolygon = new double[(pointCount << 1) + 2];
                for (int p = 0; p < pointCount; p++) {
                    zonePolygon[p << 1] = curve[0][p];
                    zonePolygon[(p << 1) + 1] = curve[1][p];
                }
                zonePolygon[zonePolygon.length - 2] = curve[0][pointCount - 1];
                zonePolygon[zonePolygon.length - 1] = curve[1][0];
                // Converts each x,y pair in place from data values to pixels through this
                // reservoir's scales.
                for (int k = 0; k < zonePolygon.length - 1; k += 2) {
                    zonePolygon[k] = scales.get(i).get(0).w2l(zonePolygon[k]);
                    zonePolygon[k + 1] = scales.get(i).get(1).w2l(zonePolygon[k + 1]);
                }
                Polygon zoneArea = new Polygon(zonePolygon);
                zoneArea.setStrokeWidth(0.5);
                zoneArea.setSmooth(true);
                // Each drawn reservoir takes the next curve colour; colorIndex advances only for
                // reservoirs whose curve is not null.
                zoneArea.setStroke(curveColors[colorIndex]);
                zoneArea.setFill(curveColors[colorIndex]);
                getChildren().add(zoneArea);

                if (showCurves) {
                    //area of the curve filled up to the current reservoir value
                    double[] below = new double[2];
                    double[] above = new double[2];
                    double reservoirValue = model.getReservoirValueAt(i);
                    int crossIndex = 0;
                    // Only indices 1 to pointCount - 1 are searched. If none reaches
                    // reservoirValue, crossIndex stays 0 and both bracket points stay (0, 0).
                    for (int k = 1; k < pointCount; k++) {
                        if (curve[1][k] >= reservoirValue) {
                            below[0] = curve[0][k - 1];
                            below[1] = curve[1][k - 1];
                            above[0] = curve[0][k];
                            above[1] = curve[1][k];
                            crossIndex = k;
                            break;
                        }
                    }
                    // The result is used as the x coordinate of the fill's right edge, found
                    // between the two bracketing points at the reservoir's current value.
                    double interpolated = RmaMath.linearInterpolate(below[1], below[0], above[1], above[0],
                            reservoirValue);
                    // Addition binds tighter than the shift, so the length is (crossIndex + 2) *
                    // 2. The loop writes points 0 through crossIndex, and the next two writes
                    // replace point crossIndex with (interpolated, reservoirValue) before closing
                    // at (interpolated, curve[1][0]). With crossIndex 3 the array holds 10 values:
                    // points 0 to 2, the crossing point and the closing corner.
                    double[] filledPolygon = new double[crossIndex + 2 << 1];
                    for (int p = 0; p < crossIndex + 1; p++) {
                        filledPolygon[p << 1] = curve[0][p];
                        filledPolygon[(p << 1) + 1] = curve[1][p];
                    }
                    filledPolygon[filledPolygon.length - 4] = interpolated;
                    filledPolygon[filledPolygon.length - 3] = reservoirValue;
                    filledPolygon[filledPolygon.length - 2] = interpolated;
                    filledPolygon[filledPolygon.length - 1] = curve[1][0];
                    for (int k = 0; k < filledPolygon.length - 1; k += 2) {
                        filledPolygon[k] = scales.get(i).get(0).w2l(filledPolygon[k]);
                        filledPolygon[k + 1] = scales.get(i).get(1).w2l(filledPolygon[k + 1]);
                    }
                    Polygon filledArea = new Polygon(filledPolygon);
                    filledArea.setStrokeWidth(0.5);
                    filledArea.setStroke(Color.LIGHTGREEN);
                    filledArea.setFill(Color.LIGHTGREEN);
                    filledArea.setSmooth(true);
                    getChildren().add(filledArea);
                }

                //outline of the balance curve
                Path path = new Path();
                path.setStrokeWidth(0.2);
                path.setStroke(Color.BLACK);
                path.setSmooth(true);
                Scale scaleX = scales.get(i).get(0);
                Scale scaleY = scales.get(i).get(1);
                // Starts the path at point 0 and adds a LineTo for every point in order, tracing
                // curve x against curve y without closing it.
                for (int k = 0; k < pointCount; k++) {
                    if (k == 0) {
                        path.getElements().add(new MoveTo(scaleX.w2l(curve[0][k]), scaleY.w2l(curve[1][k])));
                    }
                    path.getElements().add(new LineTo(scaleX.w2l(curve[0][k]), scaleY.w2l(curve[1][k])));
                }
                getChildren().add(path);

                //vertical axis of the reservoir
                if (model.getDisplayUnits().equals("%")) {
                    getReservoirCurve(i);
                    model.getReservoirNameAt(i);
                    // bottom plus the i * 15 gap offset gives the band's bottom edge, matching
                    // rectY + barHeight.
                    double bottom = barHeight * (i + 1);
                    int percentZoneCount = model.getSystemStorageZoneCount() - 1;
                    // Example: a 120-pixel band with 4 system zones gives three stacked axes of 40
                    // pixels each.
                    double zoneHeight = barHeight / percentZoneCount;
                    double axisX = plotArea.getX() - 45;
                    double axisY = plotArea.getY() + bottom + i * 15;
                    //one percent axis per zone, stacked from the bottom
                    for (int k = 0; k < percentZoneCount; k++) {
                        String zoneName = model.getSystemStorageZoneNameAt(k + 1);
                        StringBuilder buf = new StringBuilder();
                        buf.append(zoneName);
                        double tickCount = tickCountFor(zoneHeight);
                        // axisY starts at the band's bottom and moves up one slice before each
                        // axis is placed, so axis k covers the k-th slice counted from the bottom.
                        axisY -= zoneHeight;
                        NumberAxis percentAxis = new NumberAxis(buf.toString(), 0, 100d, tickCount);
                        percentAxis.setAutoRanging(false);
                        percentAxis.setSide(Side.LEFT);
                        percentAxis.setLayoutX(axisX);
                        percentAxis.setLayoutY(axisY);
                        percentAxis.setManaged(true);
                        percentAxis.setTickLabelsVisible(true);
                        percentAxis.resize(45, zoneHeight);
                        getChildren().addAll(percentAxis);
                    }
                } else {
                    // Otherwise one axis covers the curve's first to last y value. The fourth
                    // NumberAxis argument is the tick unit, so a span of 1000 to 6000 gives a unit
                    // of 1000 and six ticks.
                    double[][] axisCurve = getReservoirCurve(i);
                    double min = axisCurve[1][0];
                    double max = axisCurve[1][axisCurve[1].length - 1];
                    double tickCount = (max - min) / 5d;
                    NumberAxis axis = new NumberAxis("", min, max, tickCount);
                    axis.setSide(Side.LEFT);
                    axis.setLayoutX(plotArea.getX() - 65);
                    double offsetY = barHeight * i;
                    axis.setLayoutY(plotArea.getY() + offsetY + i * 15);
                    axis.resize(65, barHeight);
                    getChildren().add(axis);
                }

                colorIndex++;
                if (colorIndex == curveColors.length) {
                    colorIndex = 0;
                }
            }
        }

        // Added after the polygons and paths so the zone lines, zone end lines and markers paint
        // over the filled areas.
        getChildren().addAll(zoneLines);
        getChildren().addAll(curveLines);
        getChildren().addAll(points);

        //line, representing current system storage value
        if (reservoirCount > 0) {
            Line l = new Line();
            int reservoirCount2 = model.getReservoirCount();
            Scale scaleX = scales.get(0).get(0);
            Scale scaleY = scales.get(0).get(1);
            // The line runs from the top of the first band to the bottom of the last: reservoir
            // 0's maxY through its own vertical scale, and reservoir 0's minY through the last
            // reservoir's vertical scale.
            Scale lastScaleY = scales.get(reservoirCount2 - 1).get(1);

            double currSysStorage = model.getCurrentSystemStorage();
            // Placed on the shared horizontal scale of the first reservoir, the same one the zone
            // lines use.
            l.setStartX(scaleX.w2l(currSysStorage));
            l.setEndX(scaleX.w2l(currSysStorage));
            l.setStartY(scaleY.w2l(model.getReservoirBalanceBoundsAt(0).getMaxY()));
            l.setEndY(lastScaleY.w2l(model.getReservoirBalanceBoundsAt(0).getMinY()));
            l.setFill(Color.DARKORCHID);
            l.setStrokeWidth(1);
            l.setStroke(Color.DARKORCHID);

            if (showCurves) {
                getChildren().add(l);
            }
        }

        //draw the reservoir name labels inside the left edge of each reservoir plot
        reservoirLabels = new ArrayList<>();
        int reservoirCount2 = model.getReservoirCount();
        for (int i = 0; i < reservoirCount2; i++) {
            Text nameLabel = new Text(model.getReservoirNameAt(i));
            nameLabel.setFill(Color.BLACK);
            reservoirLabels.add(nameLabel);
            nameLabel.setX(plotArea.getX() + 5);
            // Puts each name 15 pixels below the top of its band, using the same band step as
            // rectY.
            nameLabel.setY((i * barHeight) + 15 + topMargin + (i * 15));

        }

        getChildren().addAll(reservoirLabels);

        // In percent mode the bottom axis is split into equal 0 to 100 axes laid end to end, one
        // per zone after the first.
        if (model.getDisplayUnits().equals("%")) {
            double[][] curve = getReservoirCurve(0);

            int percentZoneCount = model.getSystemStorageZoneCount() - 1;
            double width = plotArea.width;

            height = curve[0][percentZoneCount];

            double localWidth = curve[0][0];

            double startX = plotArea.getX();
            double startY = plotArea.getY() + plotArea.getHeight();
            for (int j = 0; j < percentZoneCount; j++) {
                double equalSpacing = (1.0 / percentZoneCount);

                // Example: a 600-pixel plot with 4 system zones gives three 200-pixel axes; 200 is
                // not below 200, so each uses a tick unit of 10.
                localWidth = equalSpacing * width;

                double tickCount = tickCountFor(localWidth);
                //draw the axis for the percent mode
                NumberAxis percentRAxis = new NumberAxis("", 0, 100d, tickCount);

                percentRAxis.setAutoRanging(false);
                percentRAxis.setSide(Side.BOTTOM);
                percentRAxis.setLayoutX(startX);
                percentRAxis.setLayoutY(startY);
                percentRAxis.setManaged(true);
                percentRAxis.setTickLabelsVisible(true);
                percentRAxis.resize(localWidth, 45);
                getChildren().addAll(percentRAxis);

                startX += localWidth; //add incrementally the next offset
            }
        } else {
            // Otherwise one axis spans the first reservoir's first to last x value, with a tick
            // unit of a tenth of that span, which gives eleven ticks.
            double[][] curve = getReservoirCurve(0);
            double start = curve[0][0];
            double end = curve[0][curve[0].length - 1];
            double tickCount = (end - start) / 10d;

            NumberAxis storageAxis = new NumberAxis("", start, end, tickCount);
            storageAxis.setAutoRanging(false);
            storageAxis.setSide(Side.BOTTOM);
            storageAxis.setLayoutX(plotArea.x);
            storageAxis.setLayoutY(plotArea.y + plotArea.height);
            storageAxis.setManaged(true);
            storageAxis.setTickLabelsVisible(true);
            storageAxis.resize(plotArea.width, 45);
            getChildren().addAll(storageAxis);
        }
    }

    /**
     * Picks a colour by the zone index modulo one less than the array length, so only the first
     * four colours are used: zone index 4 maps to 0 and gets DARKBLUE.
     */
    public Color getZoneColor(int i) {
        return zoneColors[i % (zoneColors.length - 1)];
    }

    /**
     * Each branch asks the model for the same balance curve, so the result does not depend on
     * displayMode. Row 0 holds the x values and row 1 the y values, as layoutChildren reads them.
     */
    private double[][] getReservoirCurve(int rsLoc) {
        double[][] curve;
        switch (displayMode) {
            case ELEV:
            case STORAGE:
                curve = model.getReservoirBalanceCurveAt(rsLoc);
                break;
            case PERCENT:
                curve = model.getReservoirBalanceCurveAt(rsLoc);
                break;
            default:
                curve = model.getReservoirBalanceCurveAt(rsLoc);
                break;
        }
        return curve;
    }

    /**
     * The value is passed to NumberAxis as its tick unit. On a 0 to 100 axis, a length under 200
     * pixels gives a unit of 25 and five ticks, and any longer one a unit of 10 and eleven ticks.
     */
    private static double tickCountFor(double localWidth) {
        //sets the size of each tick on the axis
        double tickCount = 10;
        if (localWidth < 200) {
            tickCount = 25;
        }
        return tickCount;
    }

    /**
     * Passes the zone straight to the model; nothing here requests a new layout, so the chart
     * changes only on the next layout pass.
     */
    public void refreshZone(int zone) {
        model.refreshZoneValues(zone);
    }

    /**
     * Ignored until a model is set; the long is narrowed with an int cast, so values outside the
     * int range wrap.
     */
    public void setTime(long time) {
        if (model == null) {
            return;
        }
        model.setTime((int) time);
    }

}
