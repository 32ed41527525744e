package hec.rss.model;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;

import hec.map.WorldLine;
import hec.map.WorldPt;

/**
 * <p>Implementation of <code>CoordinateSequence</code> backed by the points of a WorldLine.</p>
 * <p/>
 * <p>Only the X (easting) and Y (northing) ordinates of the points are exposed.
 * </p>
 *
 */
public class WorldLineCoordinateSequence implements CoordinateSequence {

    /**
     * The GeometryFactory used to create the geometry
     */
    private final GeometryFactory geometryFactory;

    /**
     * Points are read and written in place, so setOrdinate changes the WorldPt objects of this
     * line.
     */
    private final WorldLine worldLine;

    public WorldLineCoordinateSequence(WorldLine worldLine, GeometryFactory geometryFactory) {
        this.worldLine = worldLine;
        this.geometryFactory = geometryFactory;
    }

    public int getDimension() {
        return 2;
    }


    /**
     * Returns a new Coordinate built from the i'th point of the line,
     * or null if there is no such point.
     */
    public Coordinate getCoordinate(int i) {
        // Only indexes at or past the end give null here; a negative index goes straight to the
        // list.
        if (worldLine.pts == null || worldLine.pts.isEmpty() || worldLine.pts.size() <= i) {
            return null;
        }
        WorldPt pt = ((WorldPt) worldLine.pts.get(i));
        Coordinate result;
        // Only easting and northing are copied; Z keeps the Coordinate default.
        result = new Coordinate(pt.e, pt.n);
        return result;
    }

    /**
     * Returns a copy of the i'th coordinate in this sequence.
     * Since getCoordinate already creates a new Coordinate object, no further copy is needed.
     */
    public Coordinate getCoordinateCopy(int i) {
        return getCoordinate(i);
    }

    public void getCoordinate(int i, Coordinate coord) {
        Coordinate out;
        out = getCoordinate(i);
        if (out != null) {
            // When there is no point at i, coord is left unchanged.
            coord.setCoordinate(out);
        }
    }

    public double getX(int index) {
        // Unlike getCoordinate, there is no null or bounds check, so an out-of-range index goes to
        // the list.
        WorldPt pt = ((WorldPt) worldLine.pts.get(index));
        return pt.e;
    }

    public double getY(int index) {
        WorldPt pt = ((WorldPt) worldLine.pts.get(index));
        return pt.n;
    }

    public double getOrdinate(int index, int ordinateIndex) {
        switch (ordinateIndex) {
            case 0:
                return getX(index);
            case 1:
                return getY(index);
        }
        // Any ordinate index other than 0 or 1, including Z, reads as NaN, while setOrdinate
        // throws for the same index.
        return Double.NaN;
    }

    public int size() {
        if (worldLine.pts != null) {
            return worldLine.pts.size();
        } else {
            return 0;
        }
    }

    public void setOrdinate(int index, int ordinateIndex, double value) {
        switch (ordinateIndex) {
            case 0:
                ((WorldPt) worldLine.pts.get(index)).e = value;
                break;
            case 1:
                ((WorldPt) worldLine.pts.get(index)).n = value;
                break;
            default:
                throw new IllegalArgumentException("invalid ordinateIndex");
        }
    }


    public Coordinate[] toCoordinateArray() {
        Coordinate[] coord = new Coordinate[size()];
        for (int i = 0; i < coord.length; i++) {
            // Each entry is a new Coordinate, so editing the array leaves the line unchanged.
            coord[i] = getCoordinate(i);
        }
        return coord;
    }

    public Envelope expandEnvelope(Envelope env) {
        WorldPt pt = null;
        // Assumes pts is non-null, unlike size().
        for (int i = 0; i < worldLine.pts.size(); i++) {
            pt = (WorldPt) worldLine.pts.get(i);
            env.expandToInclude(pt.e, pt.n);
        }
        return env;
    }

    @Override
    public Object clone() {
        // The clone shares this WorldLine, so setOrdinate through either sequence changes both.
        return new WorldLineCoordinateSequence(worldLine, geometryFactory);
    }

}
