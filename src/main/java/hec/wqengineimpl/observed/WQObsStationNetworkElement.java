/*
 * Maps a station to one element of one network as a pair of integer ids, both -1 when built by the
 * no-arg constructor. Jackson writes the annotated fields, and the getters are ignored.
 */
package hec.wqengineimpl.observed;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public final class WQObsStationNetworkElement
{
    @JsonProperty("elementId")
    private int _elementId;
    @JsonProperty("networkId")
    private int _networkId;

    /**
     * No-args constructor. Used by Jackson.
     */
    public WQObsStationNetworkElement()
    {
        // WQObsStation.getNetworkElement compares network ids, so an element left at -1 matches
        // only a lookup for -1.
        _elementId = -1;
        _networkId = -1;
    }

    public WQObsStationNetworkElement(int networkElementId, int networkId)
    {
        _elementId = networkElementId;
        _networkId = networkId;
    }

    public void setElementId(int elementId)
    {
        _elementId = elementId;
    }

    @JsonIgnore
    public int getElementId()
    {
        return _elementId;
    }

    public void setNetworkId(int networkId)
    {
        _networkId = networkId;
    }

    @JsonIgnore
    public int getNetworkId()
    {
        return _networkId;
    }
}
