// Stand-in for the maker's hec.model.StreamSegment: the part of a stream between two stations.
package hec.model;

import java.io.Serializable;

public class StreamSegment implements Serializable {
    public StreamElement stream;
    public int streamIndex = -1;
    public String streamName;
    public double upstreamStation;
    public double downstreamStation;
    public double upstreamCoord;
    public double downstreamCoord;
}
