/*
 * Holds the reservoir, operation set, location and rule names of one water supply rule that the
 * yield panel lists in its missing-rules warning.
 */
package hec.rss.client;

class MissingInfo
{
    String reservoirName;
    String locationName;
    String operationSetName;
    String ruleName;
   
    public MissingInfo(WaterAccountYieldAnalysisPanel accountPanel, String reservoirName, String locationName, String setName, String ruleName)
    {
        super();

        this.reservoirName = reservoirName;
        this.locationName = locationName;
        this.ruleName = ruleName;
        this.operationSetName = setName;
    }

}
