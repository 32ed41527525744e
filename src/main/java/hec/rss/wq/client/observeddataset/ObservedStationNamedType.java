/*
 * Adapts a WQObsStation to NamedType, taking its name and description once when it is built.
 */
package hec.rss.wq.client.observeddataset;

import hec.lang.NamedType;
import hec.wqengineimpl.observed.WQObsStation;

public class ObservedStationNamedType extends NamedType {
    
    final WQObsStation _obsStation;

    public ObservedStationNamedType(WQObsStation obsStation) {
        _obsStation = obsStation;
        _name = _obsStation.getName();
        _description = _obsStation.getDescription();
    }

    public WQObsStation getObsStation() {
        return _obsStation;
    }
    
}
