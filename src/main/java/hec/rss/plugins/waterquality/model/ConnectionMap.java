/*
 * Reads a shapefile of cross-section lines, each tagged with river, reach, station and a length
 * attribute, and uses it to lay out water-quality cells along reaches. initialize must run first:
 * it fills a length map and an arc map in shape order, then groups the cross sections per river in
 * descending station order. Every later range lookup depends on that grouping. updateXRAS finds
 * where the cross sections between a subdomain's upstream and downstream connections cross the
 * stream, and stores those crossings on the subdomain as fractions of the reach length.
 * getRasStationedCells turns the subdomain's cell faces back into cross-section stations by linear
 * interpolation over those fractions, while the static helpers turn lengths into face ratios,
 * split or merge cells against size limits and place cell centres on a line.
 */
package hec.rss.plugins.waterquality.model;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.io.FilePath;
import hec.map.MapIdentifier;
import hec.map.WorldLine;
import hec.map.WorldPt;
import hec.map.aishape.AiShapeArc;
import hec.map.aishape.AiShapeFieldDescriptor;
import hec.map.aishape.AiShapeMap;
import hec.map.aishape.AiShapeObject;
import hec.map.aishape.Attribute;
import hec.map.aishape.Field;
import hec.model.StreamElement;
import hec.rss.model.Element;
import hec.rss.model.ReachElement;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.wq.model.WqGeometry;
import hec.wqenginecore.WQException;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqengineimpl.geometry.WQGeoSubDomain;
import hec.wqengineimpl.geometry.WQSubDomainRef;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.DoubleAdder;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.Stream;

import mil.army.usace.hec.metadata.UnitUtil;
import mil.army.usace.hec.metadata.UnitsConversionException;
import mil.army.usace.hec.rmi.io.HecFileImpl;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

import org.apache.commons.lang3.ArrayUtils;

import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Instances hold the state that initialize builds; the static helpers need none of it and work on
 * plain lists and arrays.
 */
public class ConnectionMap {
    private static final FluentLogger logger = FluentLogger.forEnclosingClass();
    /**
     * Attribute column that holds each cross section's length; initialize looks up the same
     * literal text.
     */
    public static final String LENGTH_CHA = "Length Cha";
    /**
     * Tolerance of the same size as the 1.0E-7 literal used in the cell-size comparisons below.
     */
    public static final double DELTA = 1e-7;
    /**
     * Column names given to the constructor; initialize matches them exactly against the shapefile
     * field descriptors.
     */
    private final String riverColumnName;
    private final String reachColumnName;
    private final String stationColumnName;
    /**
     * Per river, its cross sections ordered by getComparator with the highest station first; null
     * until initialize runs. A TreeSet treats comparator ties as duplicates, so a second cross
     * section with the same parsed station on one river is not added.
     */
    private Map<String, NavigableSet<Connection>> connectionsByRiver;
    /**
     * Cross sections that carry a parsable length, in shape order; its key set is the source for
     * connectionsByRiver.
     */
    private Map<Connection, Double> lengthsByConnection;
    /**
     * Only those cross sections whose shape is an arc; getStationOfIntersection reads their
     * geometry.
     */
    private Map<Connection, AiShapeArc> arcsByConnection;

    /**
     * Stores column names only; no map exists until initialize is called.
     */
    public ConnectionMap(String riverColumnName, String reachColumnName, String stationColumnName) {
        this.riverColumnName = riverColumnName;
        this.reachColumnName = reachColumnName;
        this.stationColumnName = stationColumnName;
    }

    /**
     * Builds face positions running from 1.0 to 0.0, keeping only ratios strictly between 0 and 1
     * in the given order, without sorting. Example: {0.3, 1.0, 0.7} gives {1.0, 0.3, 0.7, 0.0}; an
     * empty array gives {1.0, 0.5, 0.0}.
     */
    public static double[] findXFace(double[] cellSizeRatios) {
        List<Double> faces = new ArrayList<>();
        faces.add(1.0);
        DoubleStream ratioStream = DoubleStream.of(cellSizeRatios);
        ratioStream.filter((d) -> {
            return d > 0.0 && d < 1.0;
        }).forEach(faces::add);
        // With no interior face there would be a single interval, so a midpoint face is added and
        // the result always has at least two intervals.
        if (faces.size() == 1) {
            faces.add(0.5);
        }

        faces.add(0.0);
        return faces.stream().mapToDouble((d) -> {
            return d;
        }).toArray();
    }

    /**
     * Rebuilds all three maps from the shapefile. If any of the four columns is missing, the
     * length and arc maps stay empty and only a warning is logged.
     */
    public void initialize(AiShapeMap map) {
        Integer riverIndex = findFieldIndex(map, this.riverColumnName);
        Integer reachIndex = findFieldIndex(map, this.reachColumnName);
        Integer stationIndex = findFieldIndex(map, this.stationColumnName);
        Integer lengthIndex = findFieldIndex(map, "Length Cha");
        // Recreated on each call, so calling initialize again discards shapes read earlier.
        this.lengthsByConnection = new LinkedHashMap<>();
        this.arcsByConnection = new LinkedHashMap<>();
        if (riverIndex != null && reachIndex != null && stationIndex != null && lengthIndex != null) {
            this.initializeShapeMaps(map, riverIndex, reachIndex, stationIndex, lengthIndex);
        } else {
            logger.atWarning().log("Could not find one of the specified columns in the AiShapeMap.  riverColumnName:%s:%d, reachColumnName:%s:%d, stationColumnName:%s:%d, lengthCha:%s:%d", this.riverColumnName, riverIndex, this.reachColumnName, reachIndex, this.stationColumnName, stationIndex, "Length Cha", lengthIndex);
        }

        this.connectionsByRiver = new LinkedHashMap<>();
        // Grouping happens after all shapes are read, so each river set sees every cross section
        // of that river regardless of shape order.
        Iterator connectionIterator = this.lengthsByConnection.keySet().iterator();

        while(connectionIterator.hasNext()) {
            Connection connection = (Connection)connectionIterator.next();
            Set<Connection> riverConnections = (Set)this.connectionsByRiver.computeIfAbsent(connection.getRiver(), (key) -> {
                return new TreeSet(this.getComparator());
            });
            riverConnections.add(connection);
        }

    }

    /**
     * Writes into the maps that initialize allocates, so it requires initialize to have created
     * them first; null shapes are skipped.
     */
    public void initializeShapeMaps(AiShapeMap map, Integer riverIndex, Integer reachIndex, Integer stationIndex, Integer lengthIndex) {
        Iterator shapeIterator = map.getShapes().iterator();

        while(shapeIterator.hasNext()) {
            AiShapeObject shape;
            if ((shape = (AiShapeObject)shapeIterator.next()) != null) {
                this.addShapeToMaps(riverIndex, reachIndex, stationIndex, lengthIndex, shape);
            }
        }

    }

    /**
     * A shape is kept only if it has attributes and a length that parses to something other than
     * -1.0. The parser falls back to -1.0, so an unreadable length and a literal -1 are both
     * dropped, while river, reach and station may still be null.
     */
    public void addShapeToMaps(Integer riverIndex, Integer reachIndex, Integer stationIndex, Integer lengthIndex, AiShapeObject shape) {
        Attribute reqs;
        if ((reqs = shape.getAttribute()) != null) {
            String river = this.getFieldValueOrNull(reqs, riverIndex);
            String reach = this.getFieldValueOrNull(reqs, reachIndex);
            String station = this.getFieldValueOrNull(reqs, stationIndex);
            String lengthText;
            if ((lengthText = this.getFieldValueOrNull(reqs, lengthIndex)) != null) {
                double lengthVal;
                if ((lengthVal = RMAIO.parseDouble(lengthText, -1.0)) != -1.0) {
                    Connection connection = new Connection(river, reach, station);
                    this.lengthsByConnection.put(connection, lengthVal);
                    // Non-arc shapes keep their length but have no geometry, so
                    // getStationOfIntersection later finds no crossing for them.
                    if (shape instanceof AiShapeArc) {
                        this.arcsByConnection.put(connection, (AiShapeArc)shape);
                    }
                }
            }
        }

    }

    /**
     * Every cross section with a length, in the order of the shape map.
     */
    public Set<Connection> getConnections() {
        return this.lengthsByConnection.keySet();
    }

    /**
     * Orders by parsed station, highest first; cross sections whose station cannot be parsed all
     * map to -1.0, so they sort last and tie with each other.
     */
    public Comparator<Connection> getComparator() {
        return Comparator.comparingDouble(this::getStationing).reversed();
    }

    /**
     * Converts any non-null field value to text with String.valueOf, and returns null when the
     * attribute, index, field or value is missing.
     */
    public String getFieldValueOrNull(Attribute reqs, Integer parameterIndex) {
        String value = null;
        Field field;
        if (reqs != null && parameterIndex != null && (field = reqs.getField(parameterIndex)) != null) {
            Object object;
            if ((object = field.getValue()) != null) {
                value = String.valueOf(object);
            }
        }

        return value;
    }

    /**
     * Returns the position of the first descriptor whose toString equals the name exactly, or null
     * when none does.
     */
    private static Integer findFieldIndex(AiShapeMap map, String targetField) {
        Integer fieldIndex = null;
        List<AiShapeFieldDescriptor> fields = map.getFieldDescriptors();

        for(int i = 0; i < fields.size(); ++i) {
            AiShapeFieldDescriptor field;
            if ((field = fields.get(i)).toString().equals(targetField)) {
                fieldIndex = i;
                break;
            }
        }

        return fieldIndex;
    }

    /**
     * Returns null both when the file does not exist and when loading throws IOException, so
     * callers cannot tell the two cases apart.
     */
    public static AiShapeMap getAiShapeMap(File shpFile) {
        AiShapeMap connections = null;
        if (shpFile.exists()) {
            connections = new AiShapeMap();
            String absolutePath;
            connections.setMapIdentifier(new MapIdentifier(absolutePath = shpFile.getAbsolutePath(), new HecFileImpl(new FilePath(absolutePath))));
            try {
                connections.load();
            } catch (IOException e) {
                connections = null;
            }
        }

        return connections;
    }

    public List<Double> getCellSizes(Connection upstream, Connection downstream) {
        // The set is non-empty only when the first argument has the higher station. Here that
        // means upstream must carry the higher station. n connections yield n-1 lengths.
        NavigableSet<Connection> iterable = this.getConnectionsBetweenInclusive(upstream, downstream);
        return this.getLengthsBetween(iterable);
    }

    /**
     * Looks up the stored length of each connection in iteration order and drops the last one.
     * Example: three connections with lengths 100, 200 and 50 give [100, 200]; a single connection
     * gives an empty list, and a connection missing from the map contributes null.
     */
    public List<Double> getLengthsBetween(Collection<Connection> iterable) {
        List<Double> lengths = Collections.emptyList();
        if (iterable != null && !iterable.isEmpty()) {
            lengths = new ArrayList(iterable.size());
            Iterator connectionIterator = iterable.iterator();

            while(connectionIterator.hasNext()) {
                Connection connection;
                Double length = this.lengthsByConnection.get(connection = (Connection)connectionIterator.next());
                lengths.add(length);
            }

            // The last connection has no cell below it
            if (!iterable.isEmpty()) {
                lengths.remove(lengths.size() - 1);
            }
        }

        return lengths;
    }

    /**
     * Both ends must be non-null and on the same non-null river, otherwise the result is empty.
     * Under the descending comparator a negative compare means start has the higher station, and
     * subSet then returns a view of the river's set from start down to end inclusive; when start
     * has the lower station the result is empty. Requires initialize and a river present in
     * connectionsByRiver.
     */
    public NavigableSet<Connection> getConnectionsBetweenInclusive(Connection startConnection, Connection endConnection) {
        NavigableSet<Connection> connectionsBetween = Collections.emptyNavigableSet();
        String river;
        if (endConnection != null && startConnection != null && (river = endConnection.getRiver()) != null && river.equals(startConnection.getRiver())) {
            NavigableSet<Connection> connections = this.connectionsByRiver.get(river);
            Comparator<Connection> comparator;
            int comparisonResult = (comparator = this.getComparator()).compare(startConnection, endConnection);
            if (comparisonResult < 0) {
                connectionsBetween = connections.subSet(startConnection, true, endConnection, true);
            } else if (comparisonResult == 0) {
                connectionsBetween = new TreeSet<>(comparator);
                ((NavigableSet)connectionsBetween).add(startConnection);
                ((NavigableSet)connectionsBetween).add(endConnection);
            }
        }

        return (NavigableSet)connectionsBetween;
    }

    /**
     * Strips every asterisk before parsing, and text that still does not parse gives -1.0.
     * Example: "1250.5*" gives 1250.5.
     */
    public double getStationing(Connection connection) {
        String stringStation;
        double station = RMAIO.parseDouble((stringStation = connection.getStation()).replace("*", ""), -1.0);
        return station;
    }

    /**
     * Scales each value by desiredTotal / sum. Example: [2, 3, 5] scaled to 1.0 gives [0.2, 0.3,
     * 0.5]. A null list, a zero sum or a zero target returns the input list itself, unscaled.
     */
    public static List<Double> rescale(List<Double> ratios, double desiredTotal) {
        double total;
        if (ratios != null && (total = sum(ratios)) != 0.0 && desiredTotal != 0.0) {
            Double factor = desiredTotal / total;
            return ratios.stream().map((ratio) -> {
                return ratio * factor;
            }).collect(Collectors.toList());
        } else {
            return ratios;
        }
    }

    /**
     * Adds the values through a DoubleAdder; an empty list sums to 0.0.
     */
    public static double sum(List<Double> ratios) {
        DoubleAdder doubleAdder = new DoubleAdder();
        ratios.stream().forEach(doubleAdder::add);
        return doubleAdder.doubleValue();
    }

    /**
     * Recomputes the subdomain's cells from the face ratios and reference line, and logs cell and
     * face counts before and after at fine level. It then places each cell centre on the line at
     * the centre ratio derived from the faces; the counts are read only for the log.
     */
    public static void updateCellDetails(WQGeoSubDomain subDomain, double refline, WorldLine tin, double[] xFace) {
        int numCellsBefore = subDomain.getNumCells();
        int numInternalFacesBefore = subDomain.getNumFacesInternal();
        int numFacesBefore = subDomain.getNumFaces();
        int flowFacesBefore = subDomain.getNumFacesFlow();
        subDomain.updateAndRecalculate(xFace, refline);
        int numCellsAfter = subDomain.getNumCells();
        int numInternalFacesAfter = subDomain.getNumFacesInternal();
        int numFacesAfter = subDomain.getNumFaces();
        int flowFacesAfter = subDomain.getNumFacesFlow();
        logger.atFine().log("sd:%s was:%d, %d, %d, %d now:%d, %d, %d, %d", subDomain.getName(), numCellsBefore, numInternalFacesBefore, numFacesBefore, flowFacesBefore, numCellsAfter, numInternalFacesAfter, numFacesAfter, flowFacesAfter);
        subDomain.setCellCenterCoordinates(getCoordinatesFromRatios(tin, WQGeoSubDomain.centerRatioFromXFace(xFace)));
    }

    /**
     * Maps each ratio to a point along the line through getLocationByCoord, and returns one row
     * per ratio holding easting, northing and a zero third coordinate.
     */
    public static double[][] getCoordinatesFromRatios(WorldLine tin, double[] cellRatios) {
        double[][] locations = new double[cellRatios.length][3];

        for(int i = 0; i < cellRatios.length; ++i) {
            WorldPt worldPt = tin.getLocationByCoord(cellRatios[i]);
            locations[i][0] = worldPt.e;
            locations[i][1] = worldPt.n;
            locations[i][2] = 0.0;
        }

        return locations;
    }

    /**
     * Handles each geometry reach that is a WQGeoSubDomain tied to a ReachElement in the network,
     * and leaves other subdomains and elements untouched. For each one it finds the cross sections
     * between its upstream and downstream connections that cross the stream, and stores their
     * positions as fractions of the reach together with their river, reach and station names.
     */
    public void updateXRAS(WqGeometry wqGeometry) {
        RssWQGeometry geom = wqGeometry.getRssWqGeometry();
        ConnectionSet connectionSet = geom.getConnectionSet();
        RssSystem network = wqGeometry.getNetwork();
        Collection<SubDomain> reaches = (Collection<SubDomain>) (Collection) geom.getReaches();
        Iterator reachIterator = reaches.iterator();

        while(reachIterator.hasNext()) {
            SubDomain subDomain1;
            if ((subDomain1 = (SubDomain)reachIterator.next()) instanceof WQGeoSubDomain) {
                WQGeoSubDomain subDomain = (WQGeoSubDomain)subDomain1;
                Element element;
                if ((element = network.getElement(subDomain.getElementId())) instanceof ReachElement) {
                    ReachElement reachElement = (ReachElement)element;
                    WQSubDomainRef ref = subDomain.getRef();
                    Connection upstreamCrossSection = connectionSet.getUpstream(ref);
                    Connection downstreamCrossSection = connectionSet.getDownstream(ref);
                    Map<Double, Connection> stationByConnection = this.findIntersectionsBetween(upstreamCrossSection, downstreamCrossSection, reachElement);
                    // Fractions follow the key order of the intersection map, which is the
                    // descending-station order of the cross sections.
                    double[] scaledLengths = getScaledLengths(reachElement, stationByConnection.keySet());
                    // setXRAS is still called in this case, with the empty array and null name
                    // arrays.
                    if (scaledLengths.length == 0) {
                        logger.atInfo().log("Could not find cross-sections for:%s up:%s down:%s", ref, upstreamCrossSection, downstreamCrossSection);
                    }

                    Collection<Connection> connections;

                    String[] rivers = null;
                    // The three name arrays are built from the same values collection in the same
                    // order, so index i in each matches index i of scaledLengths.
                    if ((connections = stationByConnection.values()) != null && !connections.isEmpty()) {
                        rivers = connections.stream().map((connection) -> {
                            return connection.getRiver();
                        }).toArray((size) -> {
                            return new String[size];
                        });
                    }

                    String[] reaches1 = null;
                    if ((connections = stationByConnection.values()) != null && !connections.isEmpty()) {
                        reaches1 = connections.stream().map((connection) -> {
                            return connection.getReach();
                        }).toArray((size) -> {
                            return new String[size];
                        });
                    }

                    String[] stations = null;
                    if ((connections = stationByConnection.values()) != null && !connections.isEmpty()) {
                        stations = connections.stream().map((connection) -> {
                            return connection.getStation();
                        }).toArray((size) -> {
                            return new String[size];
                        });
                    }

                    subDomain.setXRAS(scaledLengths, rivers, reaches1, stations);
                }
            }
        }

    }

    /**
     * Walks the cross sections from highest to lowest station and keys each by the stream station
     * where it crosses the reach's stream; keys are crossing stations, values the cross sections.
     * Cross sections without a crossing are skipped. A later one that lands on exactly the same
     * station as an earlier one is dropped, so each station holds one cross section.
     */
    public Map<Double, Connection> findIntersectionsBetween(Connection upstreamCrossSection, Connection downstreamCrossSection, ReachElement reachElement) {
        Map<Double, Connection> stationByConnection = new LinkedHashMap<>();
        NavigableSet connections;
        if ((connections = this.getConnectionsBetweenInclusive(upstreamCrossSection, downstreamCrossSection)) != null) {
            Iterator connectionIterator = connections.iterator();

            while(connectionIterator.hasNext()) {
                Connection connection = (Connection)connectionIterator.next();
                Double station;
                if ((station = this.getStationOfIntersection(connection, reachElement)) != null) {
                    Connection other;
                    if ((other = stationByConnection.get(station)) != null) {
                        logger.atFine().log("In the list of %d cross sections found between:%s and:%s the cross-section:%s intersects the reach at the same location as:%s.  Cross-section:%s will be skipped.", connections.size(), upstreamCrossSection, downstreamCrossSection, connection, other, connection);
                    } else {
                        stationByConnection.put(station, connection);
                    }
                }
            }
        }

        return stationByConnection;
    }

    /**
     * Turns each station into its distance above the downstream node divided by the absolute reach
     * length. Example: downstream node at 1000, upstream node at 3000 and a crossing at 2500 give
     * (2500 - 1000) / 2000 = 0.75; crossings at the nodes give 0.0 and 1.0.
     */
    public double[] getScaledLengths(ReachElement reachElement, Set<Double> stations) {
        double[] scaledLengths = new double[0];
        RssNode optionalDawnstreamNode = null;
        List<Double> stationsList = new ArrayList(stations);
        double dsStreamStation = ((Element)reachElement).getDownstreamNode().getStreamStation();
        double reachLength = Math.abs(((Element)reachElement).getUpstreamNode().getStreamStation() - dsStreamStation);
        // Distance from the downstream node as a fraction of the reach length
        DoubleStream offsets = stationsList.stream().mapToDouble((i) -> {
            return i - dsStreamStation;
        });
        scaledLengths = offsets.map((i) -> {
            return i / reachLength;
        }).toArray();
        return scaledLengths;
    }

    /**
     * Normalises the lengths to sum to 1, then builds boundaries from 1.0 downward by subtracting
     * the running sum. Example: [1, 1, 2] becomes [0.25, 0.25, 0.5] and then [1.0, 0.75, 0.5,
     * 0.0]. A null or empty input gives an empty list.
     */
    public static List<Double> lengthsToBoundaryRatios(List<Double> cellLengths) {
        List<Double> ratios = rescale(cellLengths, 1.0);
        List<Double> boundaries = new ArrayList();
        if (ratios != null) {
            DoubleAdder cumSum = new DoubleAdder();
            List cumulative;
            // The running sum kept outside the map step relies on this stream being sequential.
            Stream<Double> ratioStream = ratios.stream().sequential();
            if ((cumulative = (List)ratioStream.map((d) -> {
                cumSum.add(d);
                return 1.0 - cumSum.doubleValue();
            }).collect(Collectors.toCollection(ArrayList::new))) != null && !cumulative.isEmpty()) {
                boundaries.add(1.0);
                boundaries.addAll(cumulative);
            }
        }

        // Force the last boundary to exactly zero
        if (!boundaries.isEmpty() && boundaries.get(boundaries.size() - 1) != 0.0) {
            // Rounding in the running sum can leave a tiny residue instead of 0.
            boundaries.set(boundaries.size() - 1, 0.0);
        }

        return boundaries;
    }

    /**
     * Element-wise list1 minus list2, with a null list2 or entries past its end taken as 0; the
     * result has list1's length. Example: [5, 3, 2] minus [1] gives [4, 3, 2].
     */
    public static List<Double> subtract(List<Double> list1, List<Double> list2) {
        List<Double> difference = new ArrayList();

        for(int i = 0; i < list1.size(); ++i) {
            Double v1 = list1.get(i);
            Double v2 = 0.0;
            if (list2 != null && list2.size() > i) {
                v2 = list2.get(i);
            }

            difference.add(v1 - v2);
        }

        return difference;
    }

    /**
     * Uses the reach's own line when it has points; otherwise cuts the segment of the upstream
     * node's stream between the downstream and upstream stream coordinates.
     */
    public static WorldLine getWorldLine(ReachElement reachElement) {
        WorldLine line;
        if ((line = reachElement.getLine()) == null || line.pts.isEmpty()) {
            RssNode upstreamNode = ((Element)reachElement).getUpstreamNode();
            RssNode downstreamNode = ((Element)reachElement).getDownstreamNode();
            double upstreamCoord = upstreamNode.getStreamCoord();
            double downstreamCoord = downstreamNode.getStreamCoord();
            StreamElement stream;
            line = (stream = upstreamNode.getStream()).getLineSegment(downstreamCoord, upstreamCoord);
        }

        return line;
    }

    /**
     * Absolute difference of the node stream stations, with no unit conversion, unlike
     * getReachElemLength.
     */
    public static double getLength(ReachElement reachElement) {
        RssNode upstreamNode = ((Element)reachElement).getUpstreamNode();
        RssNode downstreamNode = ((Element)reachElement).getDownstreamNode();
        double reachLength = Math.abs(upstreamNode.getStreamStation() - downstreamNode.getStreamStation());
        return reachLength;
    }

    /**
     * Chooses a strategy by which limits are non-null and pass RMAConst.isValidValue. With both,
     * adjustCells uses minCellLength as the chunk size and maxCellLength as the merge threshold.
     * With minCellLength alone, it becomes the split limit for divideLargeCells; with
     * maxCellLength alone, it becomes the merge threshold for carryToNext. The result is then
     * widened to at least two cells.
     */
    public static List<Double> adjustLengths(List<Double> cellLengthRatios, Double maxCellLength, Double minCellLength) {
        if (maxCellLength != null && RMAConst.isValidValue(maxCellLength) && minCellLength != null && RMAConst.isValidValue(minCellLength)) {
            cellLengthRatios = adjustCells(cellLengthRatios, maxCellLength, minCellLength);
        } else if (minCellLength != null && RMAConst.isValidValue(minCellLength)) {
            cellLengthRatios = divideLargeCells(cellLengthRatios, minCellLength);
        } else if (maxCellLength != null && RMAConst.isValidValue(maxCellLength)) {
            cellLengthRatios = carryToNext(cellLengthRatios, maxCellLength);
        }

        return atLeastTwoCells(cellLengthRatios);
    }

    /**
     * Splits every cell longer than the limit plus 1e-7 into ceil(length / limit) equal parts,
     * keeping the total. Example: 2.5 with limit 1.0 becomes three cells of about 0.833, while 1.0
     * stays whole. Null input returns null.
     */
    public static List<Double> divideLargeCells(List<Double> cellLengthRatios, Double maxCellLength) {
        List<Double> resizedRatios = null;
        if (cellLengthRatios != null) {
            resizedRatios = new ArrayList(cellLengthRatios.size());

            for(int i = 0; i < cellLengthRatios.size(); ++i) {
                Double cellLengthRatio;
                if ((cellLengthRatio = cellLengthRatios.get(i)) > maxCellLength + 1.0E-7) {
                    // Split into equal parts no longer than the maximum
                    double numberOfCellsBetweenConnections = Math.ceil(cellLengthRatio / maxCellLength);
                    double dividedLength = cellLengthRatio / numberOfCellsBetweenConnections;

                    for(int j = 0; (double)j < numberOfCellsBetweenConnections; ++j) {
                        resizedRatios.add(dividedLength);
                    }
                } else {
                    resizedRatios.add(cellLengthRatio);
                }
            }
        }

        return resizedRatios;
    }

    /**
     * Cuts each cell, together with any length carried from the previous one, into chunks of
     * minCellLength while more than that remains. A remainder shorter than maxCellLength is
     * carried forward instead of emitted, so the total length is kept.
     */
    public static List<Double> adjustCells(List<Double> cellLengthRatios, Double maxCellLength, Double minCellLength) {
        List<Double> resizedRatios = null;
        if (cellLengthRatios != null) {
            resizedRatios = new ArrayList(cellLengthRatios.size());
            double carriedLength = 0.0;

            for(int i = 0; i < cellLengthRatios.size(); ++i) {
                double cellLengthRatio;
                // The carry is folded into this cell, so it is cleared here and set again only if
                // this cell's remainder is short.
                Double newCellLength = cellLengthRatios.get(i).doubleValue() + carriedLength;
                carriedLength = 0.0;

                while((double)newCellLength > minCellLength + 1.0E-7) {
                    resizedRatios.add(minCellLength);
                    newCellLength -= minCellLength;
                }

                cellLengthRatio = newCellLength;
                // Example with min 1.0 and max 0.8: [2.5, 0.3] emits 1.0 and 1.0 and carries 0.5.
                // Then 0.3 + 0.5 = 0.8 is not below 0.8 and is emitted, giving [1.0, 1.0, 0.8].
                if ((double)newCellLength < maxCellLength - 1.0E-7) {
                    carriedLength = newCellLength;
                } else {
                    resizedRatios.add(cellLengthRatio);
                }
            }

            // A remainder left after the last cell is added to the last emitted cell, or becomes
            // the only cell when nothing was emitted.
            if (carriedLength != 0.0) {
                if (resizedRatios.isEmpty()) {
                    resizedRatios.add(carriedLength);
                } else {
                    int lastIndex = resizedRatios.size() - 1;
                    Double currentValue = resizedRatios.get(lastIndex);
                    resizedRatios.set(lastIndex, currentValue + carriedLength);
                }
            }
        }

        return resizedRatios;
    }

    /**
     * Only a one-element list changes: it is split into two equal halves, so [0.6] becomes [0.3,
     * 0.3]. Null, empty and longer lists are returned as given.
     */
    public static List<Double> atLeastTwoCells(List<Double> cellLengthRatios) {
        List<Double> adjustedRatios;
        if (cellLengthRatios != null && cellLengthRatios.size() == 1) {
            Double cellLength;
            if (cellLengthRatios.isEmpty()) {
                cellLength = 0.0;
            } else {
                cellLength = cellLengthRatios.get(0);
            }

            adjustedRatios = new ArrayList(2);
            adjustedRatios.add(cellLength * 0.5);
            adjustedRatios.add(cellLength * 0.5);
        } else {
            adjustedRatios = cellLengthRatios;
        }

        return adjustedRatios;
    }

    /**
     * Accumulates consecutive cells until the running length reaches maxCellLength less 1e-7, then
     * emits that sum, so the total length is kept. Example with max 0.5: [0.2, 0.3, 0.6, 0.1]
     * emits 0.5 and then 0.6, and the trailing 0.1 is added to the last cell, giving [0.5, 0.7].
     */
    public static List<Double> carryToNext(List<Double> cellLengthRatios, Double maxCellLength) {
        List<Double> resizedRatios = null;
        if (cellLengthRatios != null) {
            double carriedLength = 0.0;
            resizedRatios = new ArrayList(cellLengthRatios.size());

            for(int i = 0; i < cellLengthRatios.size(); ++i) {
                Double newCellLength = cellLengthRatios.get(i).doubleValue() + carriedLength;
                if ((double)newCellLength < maxCellLength - 1.0E-7) {
                    carriedLength = newCellLength;
                } else {
                    resizedRatios.add(newCellLength);
                    carriedLength = 0.0;
                }
            }

            if (carriedLength != 0.0) {
                if (resizedRatios.isEmpty()) {
                    resizedRatios.add(carriedLength);
                } else {
                    int lastIndex = resizedRatios.size() - 1;
                    Double currentValue = resizedRatios.get(lastIndex);
                    resizedRatios.set(lastIndex, currentValue + carriedLength);
                }
            }
        }

        return resizedRatios;
    }

    /**
     * Intersects the cross section's arc with the whole line of the stream that the reach's
     * upstream node lies on, not only the reach's segment, and converts the crossing point to a
     * station on that stream. Returns null when the cross section has no arc or does not cross.
     */
    public Double getStationOfIntersection(Connection connection, ReachElement reachElement) {
        Double stationing = null;
        AiShapeArc arc = this.arcsByConnection.get(connection);
        RssNode upstreamNode;
        StreamElement stream;
        WorldLine reachLine = (stream = (upstreamNode = ((Element)reachElement).getUpstreamNode()).getStream()).getLine();
        WorldPt intersection = this.getIntersectionOrNull(reachLine, arc);
        if (intersection != null) {
            stationing = stream.getStationByLocation(intersection);
        }

        return stationing;
    }

    /**
     * Tests each segment of the arc against the line and returns the point object passed to the
     * first intersects call that reports true. Returns null when there is no arc, no segment list
     * or no crossing.
     */
    public WorldPt getIntersectionOrNull(WorldLine worldLine, AiShapeArc aiShapeArc) {
        WorldPt intersection = null;
        List lineSegments;
        if (aiShapeArc != null && (lineSegments = aiShapeArc.getArcLines()) != null) {
            // One point object is reused for every test, and only the one from the successful test
            // is returned.
            WorldPt pt = new WorldPt();
            Iterator segmentIterator = lineSegments.iterator();

            // Stop at the first arc segment that crosses the line
            WorldLine segment;
            do {
                if (!segmentIterator.hasNext()) {
                    return intersection;
                }
            } while(!(segment = (WorldLine)segmentIterator.next()).intersects(worldLine, pt));

            intersection = pt;
        }

        return intersection;
    }

    /**
     * Builds one StationedCell per pair of consecutive faces of the subdomain, giving each cell
     * the cross-section stations of its two faces and its length in network units. The stations
     * come from the cross sections that cross the reach, matched one-to-one with the subdomain's
     * xRAS fractions. Returns an empty list when there are fewer than two faces, when the counts
     * do not match, or when interpolation fails.
     */
    public List<StationedCell> getRasStationedCells(ConnectionSet connectionSet, WQGeoSubDomain subDomain, ReachElement reachElement, RssSystem rssSys) throws WQException {
        List<StationedCell> rasStationedCells = new ArrayList();
        WQSubDomainRef ref = subDomain.getRef();
        Connection upstreamConnection = connectionSet.getUpstream(ref);
        Connection downstreamConnection = connectionSet.getDownstream(ref);
        // Cross sections whose station text does not parse are left out, which can make this map
        // smaller than xRAS and send the call to the mismatch branch.
        Map<Connection, Double> stationByConnection = new LinkedHashMap();
        Map<Double, Connection> connectionsByStation = this.findIntersectionsBetween(upstreamConnection, downstreamConnection, reachElement);
        Collection connections;
        if ((connections = connectionsByStation.values()) != null) {
            Iterator connectionIterator = connections.iterator();

            while(connectionIterator.hasNext()) {
                Connection connection = (Connection)connectionIterator.next();
                double stationing;
                if ((stationing = this.getStationing(connection)) != -1.0) {
                    stationByConnection.put(connection, stationing);
                }
            }
        }

        // Signed, unit-converted reach length; each cell's length is its face-ratio width times
        // this value.
        double elementLength = getReachElemLength(reachElement, rssSys);
        Double[] xface;
        // ArrayUtils.toObject returns null for a null array, which leads to the
        // fewer-than-two-cells branch.
        if ((xface = ArrayUtils.toObject(subDomain.getXFace())) != null && xface.length >= 2) {
            Double[] xras;
            if ((xras = ArrayUtils.toObject(subDomain.getXRAS())) != null && xras.length != 0) {
                boolean isUpstreamInBC;
                boolean isDownstreamInBC;
                // Example: xRAS {0.4} and faces {1.0, 0.5, 0.0} give cells whose first and second
                // stations are (0.4001, 0.4000) and (0.4002, 0.4001), with both flags true.
                if (xras.length == 1) {
                    logger.atFine().log("For reach %s, only one RAS cross section was provided.  Found:%s", reachElement.getName(), Arrays.toString(xras));

                    // Offset each cell slightly so the stations stay distinct
                    for(int i = 0; i < xface.length - 1; ++i) {
                        Double bcLength = xface[i] - xface[i + 1];
                        Double downstreamStation = xras[0] + 1.0E-4 * (double)(i + 1);
                        Double upstreamStation = xras[0] + 1.0E-4 * (double)i;
                        isUpstreamInBC = true;
                        isDownstreamInBC = true;
                        rasStationedCells.add(new StationedCell(downstreamStation, upstreamStation, isUpstreamInBC, isDownstreamInBC, bcLength * elementLength));
                    }
                } else if (stationByConnection.size() == xras.length) {
                    // Face values are compared with xRAS values by exact equality, so a flag is
                    // false only when its face coincides exactly with a cross-section position.
                    Set boundaryConditions = DoubleStream.of(subDomain.getXRAS()).boxed().collect(Collectors.toSet());
                    // Stations are taken in the order of the intersection map values, which is the
                    // same order updateXRAS uses when writing the fractions.
                    Double[] sourceStations = stationByConnection.entrySet().stream().map(Map.Entry::getValue).toArray((size) -> {
                        return new Double[size];
                    });

                    // interpLinear requires strictly descending xRAS values; a violation is caught
                    // below before any cell is added, so the list stays empty.
                    try {
                        Double[] interpedXFace = interpLinear(xras, sourceStations, xface);

                        for(int i = 0; i < xface.length - 1; ++i) {
                            double upstreamStationx = interpedXFace[i];
                            double downstreamStationx = interpedXFace[i + 1];
                            double cellLengthRatio = xface[i] - xface[i + 1];
                            isUpstreamInBC = !boundaryConditions.contains(xface[i]);
                            isDownstreamInBC = !boundaryConditions.contains(xface[i + 1]);
                            rasStationedCells.add(new StationedCell(upstreamStationx, downstreamStationx, isUpstreamInBC, isDownstreamInBC, cellLengthRatio * elementLength));
                        }
                    } catch (IllegalArgumentException e) {
                        logger.atWarning().withCause(e).log("Could not calculate the stationing of the RAS cross-section for reach %s", reachElement.getName());
                    }
                } else {
                    logger.atWarning().log("For reach %s the xRAS field contained:%d items but only %d connections were found.  It is unclear how to match these collections.", reachElement.getName(), xras.length, stationByConnection.size());
                }
            } else {
                // With no xRAS values, the cells keep their lengths but carry null stations and
                // both flags true.
                logger.atFine().log("For reach %s, at least two RAS cross sections are needed to determine RAS stationing. Found:%s", reachElement.getName(), Arrays.toString(xras));

                for(int i = 0; i < xface.length - 1; ++i) {
                    double cellLengthRatio = xface[i] - xface[i + 1];
                    rasStationedCells.add(new StationedCell((Double)null, (Double)null, true, true, cellLengthRatio * elementLength));
                }
            }
        } else {
            logger.atInfo().log("For reach %s, at least two cells are needed: xFace: %s", reachElement.getName(), Arrays.toString(xface));
        }

        return rasStationedCells;
    }

    /**
     * Unlike getLength, this is signed, upstream minus downstream station, and is multiplied by
     * the alignment-to-network unit factor.
     */
    public static double getReachElemLength(ReachElement reach, RssSystem rssSys) throws WQException {
        double conversionFactor = getStreamAlignLenConversionFactor(rssSys);
        double elemLength = (((Element)reach).getUpstreamNode().getStreamStation() - ((Element)reach).getDownstreamNode().getStreamStation()) * conversionFactor;
        return elemLength;
    }

    /**
     * Returns how many network length units one stream-alignment unit holds. Network unit system 1
     * maps to feet and 2 to meter, and anything else falls back to feet with a warning. The
     * alignment units come from the workspace over RMI; a remote failure, a conversion failure, or
     * missing or empty units all end in WQException.
     */
    public static double getStreamAlignLenConversionFactor(RssSystem rssSys) throws WQException {
        int networkLengthUnit = rssSys.getUnitSystem();
        String networkLengthUnitCore;
        if (networkLengthUnit == 1) {
            networkLengthUnitCore = "feet";
        } else if (networkLengthUnit == 2) {
            networkLengthUnitCore = "meter";
        } else {
            logger.atWarning().log("Network unit system is not recognized.  Using feet.");
            networkLengthUnitCore = "feet";
        }

        RmiWorkspace workspace = null;
        String alignmentUnits = null;
        RemoteWrapper workspaceWrapper;
        if ((workspaceWrapper = rssSys.getWorkspace()) != null) {
            workspace = (RmiWorkspace)workspaceWrapper.getRemote();

            try {
                alignmentUnits = workspace.getStreamAlignmentUnits();
            } catch (RemoteException e) {
                logger.atSevere().withCause(e).log("Could not get stream alignment units from workspace.");
                throw new WQException("Could not get stream alignment units from workspace.");
            }
        }

        if (alignmentUnits != null && !alignmentUnits.isEmpty()) {
            // Singular unit name, e.g. "Feet" -> "feet", "Meters" -> "meter"
            if (alignmentUnits.endsWith("s")) {
                alignmentUnits = alignmentUnits.substring(0, alignmentUnits.length() - 1);
            }

            alignmentUnits = alignmentUnits.toLowerCase();
            // The array is converted in place and element 0 is read back, so converting 1.0 yields
            // the factor directly. Example: alignment in feet and network in meter give about
            // 0.3048.
            double[] conversionFactor = new double[]{1.0};

            try {
                UnitUtil.convertUnits(conversionFactor, alignmentUnits, networkLengthUnitCore);
            } catch (UnitsConversionException e) {
                logger.atSevere().withCause(e).log("Could not convert stream alignment units from:%s to:%s", alignmentUnits, networkLengthUnitCore);
                throw new WQException("Could not convert stream alignment units from:" + alignmentUnits + " to:" + networkLengthUnitCore);
            }

            return conversionFactor[0];
        } else {
            throw new WQException("Watershed Stream Alignment Units are not defined. Could not create WQ Geometry. \n Please define Stream Alignment Units using Watershed Properties in the Watershed Module.");
        }
    }

    /**
     * Uses descending order, so x must be strictly decreasing, as the xRAS fractions are.
     */
    public static Double[] interpLinear(Double[] x, Double[] y, Double[] xout) {
        return interpLinear(x, y, xout, Collections.reverseOrder(Double::compare));
    }

    /**
     * Piecewise-linear interpolation of y over x at each xout, ordered by the comparator; a null
     * xout returns null. x and y must have equal length above one, and x must be strictly
     * increasing under the comparator, else IllegalArgumentException. Points beyond either end are
     * extrapolated from the nearest segment.
     */
    public static final Double[] interpLinear(Double[] x, Double[] y, Double[] xout, Comparator<Double> comparator) throws IllegalArgumentException {
        Double[] yout = null;
        if (xout != null) {
            if (x.length != y.length) {
                throw new IllegalArgumentException("X and Y must be the same length. " + x.length + " !=" + y.length);
            }

            if (x.length <= 1) {
                throw new IllegalArgumentException("X must contain more than one value. Length=" + x.length);
            }

            // Slope and offset for each of the x.length - 1 segments, so that y = slope * x +
            // offset on segment i.
            double[] slope = new double[x.length - 1];
            double[] offset = new double[x.length - 1];
            double[] offsetOut = offset;
            double[] slopeOut = slope;
            Comparator<Double> xComparator = comparator;
            Double[] yValues = y;
            Double[] xValues = x;
            double[] dx = new double[x.length - 1];
            double[] dy = new double[xValues.length - 1];

            for(int i = 0; i < xValues.length - 1; ++i) {
                int compareValue;
                if ((compareValue = xComparator.compare(xValues[i + 1], xValues[i])) == 0) {
                    String message = String.format("X must be monotonic. A duplicate x-value (%s) was found at index:%d and index:%d", xValues[i], i, i + 1);
                    throw new IllegalArgumentException(message);
                }

                if (compareValue < 0) {
                    String message = String.format("X must be sorted. Item %d and %d were:%s and:%s", i, i + 1, xValues[i], xValues[i + 1]);
                    throw new IllegalArgumentException(message);
                }

                dx[i] = xValues[i + 1] - xValues[i];
                dy[i] = yValues[i + 1] - yValues[i];
                slopeOut[i] = dy[i] / dx[i];
                offsetOut[i] = yValues[i] - xValues[i] * slopeOut[i];
            }

            yout = new Double[xout.length];

            for(int i = 0; i < xout.length; ++i) {
                int backIndexMoreThanSource = comparator.compare(xout[i], x[x.length - 1]);
                int frontIndexLessThanSource = comparator.compare(xout[i], x[0]);
                int sourceIndex;
                // In range under the comparator, an exact hit returns the matching y. Otherwise
                // binarySearch encodes the insertion point as -(insertion) - 1, so the segment
                // below is -sourceIndex - 2. Example: x {0.9, 0.1} descending and xout 0.5 give
                // -2, so segment 0.
                if (backIndexMoreThanSource <= 0 && frontIndexLessThanSource >= 0) {
                    if ((sourceIndex = Arrays.binarySearch(x, xout[i], comparator)) < -1) {
                        int lowerBinarySearchIndex = -sourceIndex - 2;
                        double slopeAtIndex;
                        double offsetAtIndex;
                        double newY = (slopeAtIndex = slope[lowerBinarySearchIndex]) * xout[i] + (offsetAtIndex = offset[lowerBinarySearchIndex]);
                        yout[i] = newY;
                    } else {
                        yout[i] = y[sourceIndex];
                    }
                } else {
                    // Outside the range of x: extrapolate from the nearest segment
                    if ((sourceIndex = Arrays.binarySearch(x, xout[i], comparator)) < 0) {
                        sourceIndex = -1 - sourceIndex;
                    }

                    // A point past the last x has insertion point x.length, which is clamped to
                    // the last segment; a point before the first x uses segment 0.
                    if (sourceIndex >= slope.length) {
                        sourceIndex = slope.length - 1;
                    }

                    yout[i] = slope[sourceIndex] * xout[i] + offset[sourceIndex];
                }
            }
        }

        return yout;
    }
}
