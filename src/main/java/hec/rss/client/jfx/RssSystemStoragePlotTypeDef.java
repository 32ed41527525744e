/*
 * Collects the system's reservoir elements into an array and, from them, builds a system storage
 * definition through ReservoirSysOp. The label is what toString returns, and it defaults to the
 * all-implicit balance text.
 */
package hec.rss.client.jfx;

import hec.rss.model.OpRule;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirSysOp;
import hec.rss.model.RssSystem;
import hec.rss.model.SystemStorageDefinition;

import java.util.List;

public class RssSystemStoragePlotTypeDef
{
    public static final int TYPE_ALLIMPLICT = 0;
    public static final int TYPE_EXPLCIT = 1;
    public static final int TYPE_SYSRULE = 2;

    private int type = TYPE_ALLIMPLICT;
    private String label = "All Reservoirs Implicit Balance";
    private OpRule opRule;
    /**
     * opRule and sysOp are set only by the four-argument constructor and stay null otherwise.
     */
    private ReservoirSysOp sysOp;

    public RssSystemStoragePlotTypeDef()
    {

    }

    public RssSystemStoragePlotTypeDef(String label, int type, OpRule opRule, ReservoirSysOp sysOp)
    {
        this.label = label;
        this.opRule = opRule;
        this.sysOp = sysOp;
    }

    @Override
    public String toString()
    {
        return label;
    }

    /**
     * Returns null when the system gives no element list; otherwise every ReservoirElement, in
     * list order, goes into the definition.
     */
    public SystemStorageDefinition createStorageDefinition(RssSystem rssSystem)
    {
        SystemStorageDefinition storageDefinition = null;
        ReservoirElement[] reservoirElements = null;
        int plotType = this.type;
        List elements;
        elements = rssSystem.getElementVectorByClass(ReservoirElement.class);

        if (elements == null)
            return null;

            reservoirElements = new ReservoirElement[elements.size()];
            for (int elementId = 0; elementId < elements.size(); elementId++)
            {
                reservoirElements[elementId] = (ReservoirElement) elements.get(elementId);
            }

        storageDefinition = ReservoirSysOp.getSystemStorageDefinition(rssSystem, reservoirElements);

        return storageDefinition;
    }

    /**
     * Gathers the same elements as createStorageDefinition and returns the array itself; null when
     * the system has no element list, empty when that list is empty.
     */
    public ReservoirElement[] createReservoirElements(RssSystem rssSystem)
    {
        ReservoirElement[] reservoirElements = null;
        int plotType = this.type;
        List elements;
        elements = rssSystem.getElementVectorByClass(ReservoirElement.class);

        if (elements == null)
        {
            return null;
        }
        reservoirElements = new ReservoirElement[elements.size()];
        for (int elementId = 0; elementId < elements.size(); elementId++)
        {
            reservoirElements[elementId] = (ReservoirElement) elements.get(elementId);
        }


        return reservoirElements;
    }

}
