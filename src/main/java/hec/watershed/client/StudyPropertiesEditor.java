package hec.watershed.client;

import hec.client.ResDrawPropData;

import java.awt.Frame;

/** 
 * This is a minor override of AbstractStudyPropertiesEditor to handle
 * DrawPropData objects that are in the StudySystemMapGlyph for RES-Sim specifics.
 *
 */
public class StudyPropertiesEditor extends AbstractStudyPropertiesEditor
{
    public StudyPropertiesEditor(Frame parent, boolean modal, Runnable postSaveAction) 
    {
        super(parent, modal, postSaveAction);
        // The dialog is packed first so the preferred size reflects the laid-out content. The
        // minimum size then keeps it from shrinking below that.
        this.pack();
        this.setMinimumSize(this.getPreferredSize());
    }

    //Impact area properties
    protected ImpactAreaDrawPropData getStudyImpactAreaDPData() 
    {
        // Each getter returns the shared instance from getData, so the dialog edits the same
        // objects that every other getData caller sees.
        return StudyImpactAreaDPData.getData();
    }
    protected CompPtDrawPropData getStudyCompDPData() 
    {
        return StudyCompPtDPData.getData();
    }

    //Channel modification parameters
    protected ChannelModDrawPropData getStudyChannelModDPData() 
    {
        return StudyChannelModDPData.getData();
    }

    //Diversion parameters
    protected DiversionDrawPropData getStudyDiversionDPData() 
    {
        return StudyDiversionDPData.getData();
    }

    //Project parameters
    protected LeveeDrawPropData getStudyLeveeDPData() 
    {
        return StudyLeveeDPData.getData();
    }

    protected ResDrawPropData getStudyReservoirDPData() 
    {
        return StudyReservoirDPData.getData();
    }


    protected StudyStationSetDPData getStationSetDPData()
    {
    	return StudyStationSetDPData.getData();
    }
}
