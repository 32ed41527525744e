package hec.watershed.client;

import hec.map.LocalPt;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * <p>Title: ObsStationSnapPoint</p>
 * <p>Description: Class to declare the four corner dots associated with a
 * snap to point on a stream.</p>
 */

public final class ObsStationSnapPoint  {
    /**
     * Four dots on the diagonals of a square centred on the snap point. For point (100, 50) and
     * dot size 4 they sit at (104, 54), (96, 46), (104, 46) and (96, 54).
     */
    private Point[] _dots = new Point[4];
    private int _dotSize;
    private LocalPt _snapToStreamPoint;

    public ObsStationSnapPoint(int dotSize) {
        _dotSize = dotSize;
    }

    /**
     * Update the point coordinates and draw the dots for the snap to point on screen
     */
    public void draw(Graphics g, LocalPt snapToStreamPoint) {
        // Positions are recomputed on every draw, so hit testing uses the last drawn position.
        updatePoints(snapToStreamPoint);
        for (Point dot : _dots) {
            g.fillOval(dot.x - _dotSize / 2, dot.y - _dotSize / 2, _dotSize, _dotSize);
        }
    }

    private void updatePoints(LocalPt snapToStreamPoint) {
        _snapToStreamPoint = snapToStreamPoint;

        _dots[0] = new Point(snapToStreamPoint.x + _dotSize, snapToStreamPoint.y + _dotSize);
        _dots[1] = new Point(snapToStreamPoint.x - _dotSize, snapToStreamPoint.y - _dotSize);

        _dots[2] = new Point(snapToStreamPoint.x + _dotSize, snapToStreamPoint.y - _dotSize);
        _dots[3] = new Point(snapToStreamPoint.x - _dotSize, snapToStreamPoint.y + _dotSize);

    }

    /**
     * Tests to see whether the mouse click was inside the snap to point rectangular area.
     *
     * @param e MouseEvent
     * @return boolean
     */
    public boolean isClicked(MouseEvent e) {
        // Dots are null until the first draw or setSnapToStreamPoint, so a click before then is
        // never a hit.
        for (Point dot : _dots) {
            if (dot != null) {
                return isPointInsideRectangle(_dots, e.getPoint());
            }
        }

        return false;
    }

    public LocalPt getSnapToStreamPoint() {
        return _snapToStreamPoint;
    }

    private boolean isPointInsideRectangle(Point[] rectangle, Point point) {
        if (rectangle.length != 4) {
            return false;
        }

        int minX = rectangle[0].x;
        int maxX = rectangle[0].x;
        int minY = rectangle[0].y;
        int maxY = rectangle[0].y;

        for (Point p : rectangle) {
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }

        // Bounds are inclusive and taken from the dot centres. With the example above, a click
        // with x from 96 to 104 counts, while the outer halves of the dots do not.
        return point.x >= minX && point.x <= maxX && point.y >= minY && point.y <= maxY;
    }

    void setSnapToStreamPoint(LocalPt snapPoint) {
        updatePoints(snapPoint);
    }
}
